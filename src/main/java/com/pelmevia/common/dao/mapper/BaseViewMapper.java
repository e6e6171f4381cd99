/*
 * Maps view rows where getColumnFieldMap pairs each column with a field name. getColumnFields
 * emits "column as field" select items, and mapRow reads each result by that field name and sets
 * the field of the same name, searching superclasses, with no type conversion.
 */
package com.pelmevia.common.dao.mapper;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class BaseViewMapper<T> extends RBaseMapper<T>
{
	@Override
	public T mapRow(ResultSet rs, int rowNum) throws SQLException {
		return convert(rs, getPojo());
	}
	
	private T convert(ResultSet rs, T t) throws SQLException{
		Hashtable<String, String> mapperHash = getColumnFieldMap();
		for(String v: mapperHash.values()){
			try{
				Field f = getField(v, t.getClass());
				// A field that is missing or of the wrong type throws here and is skipped without
				// a message.
				f.set(t, rs.getObject(v));
			}catch(Exception e){
			}
		}
		return t;
	}


	@Override
	public final List<String> getColumnFields() {
		return columnMap2Fields(getColumnFieldMap());
	}
	
	private List<String> columnMap2Fields(Hashtable<String, String> mapper){
		List<String> list = new ArrayList<>();
		for(String k: mapper.keySet()){
			list.add(k+" as "+mapper.get(k));
		}
		return list;
	}
	
	protected abstract  Hashtable<String, String> getColumnFieldMap();
}
