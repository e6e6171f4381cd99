/*
 * Extends the reflective row mapping with a primary key. getAllColumnFields puts the key columns
 * from getPKColumn ahead of getColumnFields, so rows and maps carry the key too. A comma in
 * getPKColumn is split into several columns only when multiPkColumn is true, which also turns
 * pkAutoIncrease off. getPkHashMapper gives a Spring RowMapper that reads only the key columns of
 * each row into a map.
 */
package com.pelmevia.common.dao.mapper;

import com.pelmevia.common.service.HttpServiceUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

public abstract class BaseMapper <T> extends RBaseMapper<T>
	implements IBaseMapper{

	protected abstract T getPojo();

	public boolean pkAutoIncrease(){
		if(this.multiPkColumn()) return false;
		return true;
	}
	
	public boolean multiPkColumn(){
		return false;
	}
	
	public String getAllLangCulumn(){
		return null;
	}
	
	public String getDefaultLangColumn(){
		return null;
	}

	public List<String> getMultiLangColumnFields(){
		return new ArrayList<String>();
	}
	
	public abstract Hashtable<String, String> getDbColumnFieldMapping();
	
	@Override
	public List<String> getAllColumnFields() {
		List<String> fields = new ArrayList<String>();
		if(this.multiPkColumn()){
			// Example: "id,lang" gives "id" and "lang" ahead of the other columns; the names are
			// not trimmed.
			fields.addAll(Arrays.asList(this.getPKColumn().split(",")));
		}else{
			fields.add(this.getPKColumn());
		}
		fields.addAll(this.getColumnFields());
		return fields;
	}
	
	/**
	 * Static and keyed by the key column text, so every mapper whose key text matches shares one
	 * RowMapper.
	 */
	private static Hashtable<String, RowMapper> mapperCache = new Hashtable<>();
	public RowMapper<HashMap<String, Object>> getPkHashMapper(){
		final String pkColumn = getPKColumn();
		if(!mapperCache.containsKey(pkColumn)){
			mapperCache.put(pkColumn, new RowMapper<HashMap<String, Object>>(){

				@Override
				public HashMap<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
					HashMap<String, Object> data = new HashMap<>();
					String[] pkColumns = pkColumn.split(",");
					for(String k: pkColumns){
						try{
							// A key column missing from the row throws here and is left out of the
							// map.
							data.put(k, rs.getObject(k));
						}catch(Exception e){
						}
					}
					return data;
				}
			});
		}
		return mapperCache.get(pkColumn);
	}
	public static class KeyHashListMapperGener extends HttpServiceUtil.ClassGener<List<HashMap<String, Object>>>{}
}
