/*
 * Static query helpers that build SQL by joining caller-supplied column, table, condition and
 * order text, bind params, and run it through short-lived private RBaseDao subclasses, one new
 * instance per call. Paging is done with MySQL-style "limit offset,count", and a paged call also
 * runs a count(*) with the same condition. Mapper-based calls hand a CommonViewMapper to the
 * inherited select methods and get one HashMap per row. Query and update failures are logged with
 * the SQL and turn into null or 0 rather than exceptions.
 */
package com.pelmevia.common.serv;

import com.pelmevia.common.dao.RBaseDao;
import com.pelmevia.common.dao.mapper.BaseViewMapper;
import com.pelmevia.common.dto.PagerInfo;
import com.pelmevia.common.dto.PagerResult;
import com.pelmevia.common.handler.CommonErrorHandler;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.jdbc.support.rowset.SqlRowSetMetaData;

@SuppressWarnings("all")
public class CommonViewUtil {

    public static <T> PagerResult<List<T>> selectObj(
            String columnNames, String table, String condition, Object[] params, String orderCnd, PagerInfo pager, Class<T> clz
    ){
        return selectObj(columnNames, table, condition, params, orderCnd, pager, clz, null);
    }
    public static <T> PagerResult<List<T>> selectObj(
            String columnNames, String table, String condition, Object[] params, String orderCnd, PagerInfo pager, Class<T> clz, RowMapper<T> mapper
    ) {
        // Page bounds come from the pager as stored in the result; for example, page 3 of size 10
        // gives start 20 and end 30, that is "limit 20,10".
        PagerResult<List<T>> result = new PagerResult<List<T>>(pager);
        int start = (result.getPageNumber() - 1) * result.getPageSize();
        int end = (result.getPageNumber()) * result.getPageSize();
        List<T> list = searchObjList(columnNames, table, condition, params, orderCnd, start, end, clz, mapper);
        // The count reuses the condition and params but no order, and goes through getObject, so
        // it is itself a "limit 0,1" query.
        int cnt = getObject("count(*)", table, condition, params, null, Integer.class);
        result.setObj(list);
        result.setTotalCount(cnt);
        return result;
    }

    public static PagerResult<List<HashMap<String,Object>>> search(
    		CommonViewMapper mapper,
            String condition,
            Object[] params,
            String orderCnd,
            PagerInfo pager
    ){
        return new CommonViewDao().search(mapper, condition, params, orderCnd, pager);
    }
    
    public static <T> List<T> searchObjList(
    		String columnNames, 
    		String table,
    		String condition, 
    		Object[] params, 
    		String orderCnd,   		
    		int start,
    		int end,
    		Class<T> clz
    ){
    	return searchObjList(columnNames, table, condition, params, orderCnd, start, end, clz, null);
    }
    public static <T> List<T> searchObjList(
    		String columnNames, 
    		String table,
    		String condition, 
    		Object[] params, 
    		String orderCnd,    		
    		int start,
    		int end,
    		Class<T> clz,
    		RowMapper<T> mapper
    ) {
    	List<T> list = new ArrayList<T>();
    	// A value of -1 means no bound: from the first row, or up to Integer.MAX_VALUE.
    	if(start == -1){
    		start = 0;
    	}
    	if(end == -1){
    		end = Integer.MAX_VALUE;
    	}
		// An empty range returns an empty list without querying.
		if(start == end){
			return list;
		}
    	String SQL = "select "+columnNames+" from "+table;
    	
		if(condition!=null && !"".equals(condition)){
			SQL += " where "+condition;
		}
		if(orderCnd!=null && !"".equals(orderCnd)){
			SQL += " order by "+orderCnd;
		}
		// The second limit number is a row count, not an end index: start 0 with end
		// Integer.MAX_VALUE gives "limit 0,2147483647".
		SQL += " limit "+start+","+(end-start);
		// querySql returns null when the query fails, so callers can get null here instead of the
		// empty list.
		list = new CommonViewDao().querySql(SQL, params, clz, mapper);
        return list;
    }
    public static <T> List<T> searchObjList(
    		String columnNames, 
    		String table,
    		String condition, 
    		Object[] params, 
    		String orderCnd, 
    		Class<T> clz
    ){
    	return searchObjList(columnNames, table, condition, params, orderCnd, 0, Integer.MAX_VALUE, clz);
    }
    public static <T> List<T> searchObjList(
    		String columnNames, 
    		String table,
    		String condition, 
    		Object[] params, 
    		String orderCnd, 
    		Class<T> clz,
    		RowMapper<T> mapper
    ){
    	return searchObjList(columnNames, table, condition, params, orderCnd, 0, Integer.MAX_VALUE, clz, mapper);
    }
    public static List searchObjList(
    		String columnNames, 
    		String table,
    		String condition, 
    		Object[] params, 
    		String orderCnd,    		
    		int start,
    		int end
    ){
    	String str = columnNames;
    	// The pattern matches one parenthesised group with no parentheses inside, so the loop
    	// strips groups from the innermost out: "id,f(g(a,b),c)" becomes "id,f(,c)" and then
    	// "id,f".
    	Pattern p=Pattern.compile("\\([^\\(\\)]{1,}\\)");//region function group pattern
    	while(p.matcher(str).find()){
			str = str.replaceFirst(p.pattern(), "");//replace region function group
		}
    	// After stripping, only top-level commas remain, so "id,f" has two columns and each row
    	// becomes an Object[], while "count(*)" becomes "count" and each row is a single Object.
    	return searchObjList(columnNames, table, condition, params, orderCnd, start, end, 
    			str.split(",").length>1?Object[].class:Object.class
    			);
    }
    public static List searchObjList(
    		String columnNames, 
    		String table,
    		String condition, 
    		Object[] params, 
    		String orderCnd
    ){
    	return searchObjList(columnNames, table, condition, params, orderCnd, 0, Integer.MAX_VALUE);
    }

    public static List<HashMap<String,Object>> searchList(
    		CommonViewMapper mapper,
            String condition,
            Object[] params,
            String orderCnd,
            int start,
            int end
    ){
        return new CommonViewDao().searchList(mapper, condition, params, orderCnd, start, end);
    }
    public static List<HashMap<String,Object>> searchList(
    		CommonViewMapper mapper,
            String condition,
            Object[] params,
            String orderCnd
    ){
    	return searchList(mapper, condition, params, orderCnd, 0, Integer.MAX_VALUE);
    }
    public static HashMap<String,Object> getHash(
            CommonViewMapper mapper,
            String condition,
            Object[] params
    ){
        return new CommonViewDao().getHash(mapper, condition, params);
    }
    public static <T> T getObject(
    		String columnName, 
    		String table,
    		String condition, 
    		Object[] params, 
    		String orderCnd, 
    		Class<T> clz
    ){
    	// Fetches with start 0 and end 1, so at most one row is read; no row and a failed query
    	// both give null.
    	List<T> list = searchObjList(columnName, table, condition, params, orderCnd, 0, 1, clz);
    	return list==null || list.size()==0?null:list.get(0);
    }
    public static int executeSql(
            String SQL,
            Object[] params
    ){
        // Returns the updated row count, or 0 when the statement fails.
        return new CommonViewDao().executeSql(SQL, params);
    }
    public static List<String> getTableColumns(String tableName){
        return new MetaViewDao().getTableColumns(tableName);
    }

    private static class MetaViewDao extends RBaseDao<Object> {
        @Override
        protected Class<?> getMapperClass() {
            return null;
        }
        public List<String> getTableColumns(String tableName) {
           SqlRowSet set = null;
            try{
                // LIMIT 0 returns no rows but still carries the column metadata; any failure
                // leaves set null, so the method returns null.
                set = jt_.queryForRowSet("SELECT * FROM "+tableName+" LIMIT 0");
            } catch (Exception e){
            }
            if(set == null){
                return null;
            }
            List<String> columns = new ArrayList<String>();
            SqlRowSetMetaData sqlRowSetMetaData = set.getMetaData();
            // Columns are read from last to first, so a table with columns a, b, c yields [c, b,
            // a].
            for(int i=sqlRowSetMetaData.getColumnCount();i>=1;i--) {
                columns.add(sqlRowSetMetaData.getColumnName(i));
            }
            return columns;
        }
    }
    private static class CommonViewDao extends RBaseDao<HashMap<String,Object>> {

        @Override
        protected Class getMapperClass() {
            return null;
        }

        public PagerResult<List<HashMap<String,Object>>> search(
        		CommonViewMapper mapper,
                String condition,
                Object[] params,
                String orderCnd,
                PagerInfo pager
        ){
        	// The column list is built from the mapper's column fields, and the mapper is passed
        	// both in the table position and as the row mapper.
        	return select(getFieldsStr(mapper.getColumnFields()), mapper, condition, params, orderCnd, pager, mapper);
        }
        public List<HashMap<String,Object>> searchList(
        		CommonViewMapper mapper,
                String condition,
                Object[] params,
                String orderCnd,
                int start,
                int end
        ){
        	return select(getFieldsStr(mapper.getColumnFields()), mapper, condition, params, orderCnd, start, end, mapper);
        }
        public List<HashMap<String,Object>> searchList(
        		CommonViewMapper mapper,
                String condition,
                Object[] params,
                String orderCnd
        ){
        	// Page 1 with size Integer.MAX_VALUE fetches every matching row through the paged
        	// search and keeps only the row list.
        	return search(mapper, condition, params, orderCnd, new PagerInfo().setPageNumber(1).setPageSize(Integer.MAX_VALUE)).getObj();
        }
        public HashMap<String,Object> getHash(
                CommonViewMapper mapper,
                String condition,
                Object[] params
        ){
        	List<HashMap<String,Object>> list = searchList(mapper, condition, params, null);
        	// Gives the first matching row, or a new empty map when nothing matches.
        	return list.size()==0? new HashMap<String,Object>():list.get(0);
        }
        public int executeSql(
                String SQL,
                Object[] params
        ){
            try {
                return jt_.update(SQL, params);
            } catch (Exception ex) {
                CommonErrorHandler.printException(ex);
                // Logs the failing SQL and params after the exception so the statement can be
                // traced.
                showSql(SQL, params);
                return 0;
            }
        }
        public <T> List<T> querySql(
                String SQL,
                Object[] params,
                Class<T> clz
        ){
            if(clz == Object[].class){
                // several columns: one Object[] per row, which queryForList's single-column mapper refuses
                return (List<T>) jt_.query(SQL, params, new RowMapper<Object[]>(){
                    @Override
                    public Object[] mapRow(ResultSet rs, int rowNum) throws SQLException {
                        Object[] row = new Object[rs.getMetaData().getColumnCount()];
                        for(int i=0;i<row.length;i++){
                            row[i] = rs.getObject(i+1);
                        }
                        return row;
                    }
                });
            }
            // This path expects a single column per row, converted to clz.
            return jt_.queryForList(SQL, params, clz);
        }
        public <T> List<T> querySql(
                String SQL,
                Object[] params,
                RowMapper<T> mapper
        ){
        	return jt_.query(SQL, params, mapper);
        }
        public <T> List<T> querySql(
                String SQL,
                Object[] params,
                Class<T> clz,
                RowMapper<T> mapper
        ){
            List<T> list = null;
            try {
            	// A mapper takes precedence over clz; any exception from either path is logged
            	// with the SQL and the method returns null.
            	if(mapper != null){
	            	list = querySql(SQL, params, mapper);
            	}else{
            		list = querySql(SQL, params, clz);
            	}
            } catch (Exception ex) {
                CommonErrorHandler.printException(ex);
                showSql(SQL, params);
            }
            return list;
        }
    }
    /**
     * Maps a row to a new HashMap by reading each column named in the values of getColumnFieldMap
     * and storing it under that same name.
     */
    public abstract static class CommonViewMapper extends BaseViewMapper<HashMap<String, Object>>{
		@Override
		public HashMap<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
			HashMap<String, Object> data = getPojo();
			Hashtable<String, String> mapperHash = getColumnFieldMap();
			for(String v : mapperHash.values()){
				try{
					// A column that is absent from the result set throws; the catch skips it, so
					// the map only holds the columns the query returned.
					data.put(v, rs.getObject(v));
				}catch(Exception e){
					//column not exist
				}
			}
			return data;
		}

		@Override
		public HashMap<String, Object> getPojo() {
			return new HashMap<String, Object>();
		}
	}
}
