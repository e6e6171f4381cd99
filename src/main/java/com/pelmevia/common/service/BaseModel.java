/*
 * Contract for persistable model objects: primary key access, attribute map, new-record flag,
 * original-value reset, escaped copies, and XML or hash export. Getters marked with JsonIgnore are
 * left out of Jackson JSON output.
 */
package com.pelmevia.common.service;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 对象模型基类
 */
public interface BaseModel<T> extends Cloneable, Comparable<T>, Serializable {

    @JsonIgnore
	public Class<?> getModelClass();

    @JsonIgnore
	public String getModelClassName();

    @JsonIgnore
	public Serializable getPrimaryKeyObj();

	public void setPrimaryKeyObj(Serializable primaryKeyObj);

	public Object clone();
	
	@JsonIgnore
	public Map<String, Object> getModelAttributes();

	public void setModelAttributes(Map<String, Object> attributes);
	
	public boolean isNew();

	public void setNew(boolean n);

	public void resetOriginalValues();

	@JsonIgnore
	public boolean isEscapedModel();
	
	/**
	 * Returns a model of the same type T, as fixed by the interface's own type parameter.
	 */
	public T toEscapedModel();

	public String toXmlString();
	
	public HashMap toHash();
}
