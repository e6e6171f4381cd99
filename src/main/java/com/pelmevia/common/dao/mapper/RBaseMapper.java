/*
 * Fills objects from JDBC rows and maps by reflection. mapRow asks getPojo for an object once per
 * row and copies into it each column named by getAllColumnFields. getDbField matches each column
 * to a field, and int, float and long fields are parsed from the value's text. copyData and
 * parseFromHash do the same from a map, and toHash goes the other way. A failure on one column
 * never stops the others.
 */
package com.pelmevia.common.dao.mapper;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

public abstract class RBaseMapper<T> implements IRBaseMapper, RowMapper<T>{

	protected abstract T getPojo();

	@Override
	public T mapRow(ResultSet rs, int rowNum) throws SQLException {
		return convert(rs, getPojo());
	}
	
	private T convert(ResultSet rs, T t) throws SQLException{
		List<String> fields= getAllColumnFields();
		return convert(rs, t, fields);
	}
	
	
	/**
	 * A null value is set as it is; on a primitive field that throws and is only logged, so the
	 * field keeps its old value. Numbers are parsed from text, so a value such as 2.5 for an int
	 * field fails and is logged.
	 */
	protected T convert(ResultSet rs, T t, List<String> fields) throws SQLException{
		for(int i=0;i<fields.size();i++){
			try{
				Field f = getDbField(fields.get(i), t.getClass());
				Object ob = rs.getObject(fields.get(i));
				if(ob!=null){
					if(f.getType().getName().equals("int")){
						f.set(t, Integer.valueOf(ob.toString()));
					}else if(f.getType().getName().equals("float")){
						f.set(t, Float.valueOf(ob.toString()));
					}else if(f.getType().getName().equals("long")){
						f.set(t, Long.valueOf(ob.toString()));
					}else if(f.getType().getName().equals("boolean")){
						// A text value of "1" or "true" (the driver's Boolean for TINYINT(1)/BIT)
						// counts as true; anything else gives false.
						f.set(t, "1".equals(ob.toString()) || "true".equals(ob.toString()));
					}else{
						f.set(t, ob);
					}
				}else{
					f.set(t, ob);
				}
			}catch(Exception e){
				System.out.println("RBaseMapper.convert filed["+fields.get(i)+"] get error:"+e.toString());
			}
		}
		return t;
	}
	
	/**
	 * Tries "_name", then "name", then "name_". For column id the first of the fields _id, id and
	 * id_ that exists wins, and null means none does.
	 */
	private static Field getDbField(String field, Class<?> clz){
		Field f = getField("_"+field, clz);
		if(f == null){
			f = getField(field, clz);
		}
		if(f == null){
			f = getField(field+"_", clz);
		}
		return f;
	}
	/**
	 * Looks in the class, then in each superclass in turn, and opens private fields for access;
	 * returns null if no class declares the name.
	 */
	public static Field getField(String field, Class<?> clz) {
		Field f = null;
		try {
			f = clz.getDeclaredField(field);
			f.setAccessible(true);
		} catch (Exception e) {
		}
		if (f == null && clz.getSuperclass() != null) {
			f = getField(field, clz.getSuperclass());
		}
		return f;
	}
	public T copyData(Map<String, Object> dataHash, T t) {
		List<String> fields = getAllColumnFields();
		return copyData(dataHash, t, fields);
	}
	/**
	 * Unlike convert, this handles only int, float and a number for a Date (its milliseconds), and
	 * drops failures without any message.
	 */
	public static <T> T copyData(Map<String, Object> dataHash,T t, List<String> fields){
		for (int i = 0; i < fields.size(); i++) {
			try {
				Field f = getDbField(fields.get(i), t.getClass());
				Object ob = null;
				// A column with no key in the map counts as null, so an object field is cleared.
				if (dataHash.containsKey(fields.get(i))) {
					ob = dataHash.get(fields.get(i));
				}
				if (ob != null) {
					if (f.getType().getName().equals("int")) {
						f.set(t, Integer.valueOf(ob.toString()));
					} else if (f.getType().getName().equals("float")) {
						f.set(t, Float.valueOf(ob.toString()));
					} else if (f.getType().getName().equals("java.util.Date") && ob instanceof Number) {
						// Example: 1000 becomes a Date one second after the epoch.
						f.set(t, new Date(((Number) ob).longValue()));
					} else {
						f.set(t, ob);
					}
				} else {
					f.set(t, ob);
				}
			} catch (Exception e) {
			}
		}
		return t;
	}
	public Map<String, Object> toHash(T t){
		List<String> fields= getAllColumnFields();
		return toHash(t, fields);
	}
	
	protected Map<String, Object> toHash(T t,List<String> fields){
		Map<String, Object> dataHash = new HashMap<>();
		for(int i=0; i<fields.size(); i++){
			try{
				Field f = getDbField(fields.get(i), t.getClass());
				// The key is the column name, as copyData and parseFromHash read it.
				dataHash.put(fields.get(i), f.get(t));
			}catch(Exception e){
			}
		}
		return dataHash;
	}
	/**
	 * Returns a new list, so callers may change it; BaseMapper overrides it to put the key columns
	 * first.
	 */
	public List<String> getAllColumnFields() {
		return new ArrayList<String>(this.getColumnFields());
	}
	
	public T parseFromHash(Map<String, Object> hash){
		return copyData(hash, getPojo());
	}
}
