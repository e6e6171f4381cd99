/*
 * Supplies a table name and the column lists that mappers read.
 */
package com.pelmevia.common.dao.mapper;

import java.util.List;

public interface IRBaseMapper {
	String getTableName();
	List<String> getColumnFields();
	List<String> getAllColumnFields();
}
