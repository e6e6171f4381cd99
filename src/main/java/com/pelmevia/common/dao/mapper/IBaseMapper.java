/*
 * Adds primary key details to the read-only mapper contract.
 */
package com.pelmevia.common.dao.mapper;

public interface IBaseMapper extends IRBaseMapper{
	boolean multiPkColumn();
	boolean pkAutoIncrease();
	String getPKColumn();
}
