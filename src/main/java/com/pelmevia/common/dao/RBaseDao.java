/*
 * Gives subclasses ready-made select and count queries built by string concatenation from a
 * mapper's table name and column list, run through one JdbcTemplate over a single shared DBCP
 * pool. Subclasses name a mapper class. One instance of that class is cached per class, and its
 * column list and joined column string are cached per mapper. The public list, column and paging
 * methods all lead to two protected select methods. One takes start/end row indexes. The other
 * takes a PagerInfo and then runs a matching count query. Condition and order text is inserted
 * verbatim, while params are bound by JdbcTemplate. Any query over the slow threshold and any
 * failure prints the SQL and params to stdout.
 */
package com.pelmevia.common.dao;

import com.pelmevia.common.dao.mapper.IRBaseMapper;
import com.pelmevia.common.dao.mapper.RBaseMapper;
import com.pelmevia.common.dto.PagerInfo;
import com.pelmevia.common.dto.PagerResult;
import com.pelmevia.common.handler.CommonErrorHandler;
import com.pelmevia.common.util.BasePropsConfig;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * simplet spring dao
 * 非DataAccessObject
 *
 * @param <T>
 */
public abstract class RBaseDao<T> {
	/**
	 * Threshold in milliseconds. A query that takes longer prints its time and SQL but still
	 * returns normally.
	 */
	private static int SLOW_SQL_TIME = 200;

	protected static BasicDataSource _datasource = null;

	/**
	 * Creates the pool on first call and returns the same one afterwards, so every subclass and
	 * instance shares one pool. It is synchronized so concurrent first calls build only one pool.
	 */
	protected static synchronized BasicDataSource getDs() {

		if (_datasource == null) {
			_datasource = new BasicDataSource();
			_datasource.setDriverClassName(BasePropsConfig.jdbc_default_driverClassName);
			_datasource.setUrl(BasePropsConfig.jdbc_default_url);
			_datasource.setUsername(BasePropsConfig.jdbc_default_username);
			_datasource.setPassword(BasePropsConfig.jdbc_default_password);

			// 设定JDBC的Connection对象在取出连接池之前的检测项目
			_datasource.setTestOnBorrow(true);

			// 空闲连接的回收检测间隔
			_datasource.setTimeBetweenEvictionRunsMillis(300000);

			// This query is what testOnBorrow runs to validate each connection as it is taken from
			// the pool.
			_datasource.setValidationQuery("SELECT 1");

			// The pool opens 5 connections up front, keeps at least 5 idle and allows at most 15
			// open at once.
			_datasource.setMinIdle(5);
			_datasource.setInitialSize(5);
			_datasource.setMaxActive(15);
			System.out.println("************************BaseDao datasource, maxActive:" + _datasource.getMaxActive() + ",");
		}

		return _datasource;
	}

	/**
	 * Field initializers run before the constructor body, so ds_ is already set when the
	 * constructor builds the template from it.
	 */
	protected DataSource ds_ = getDs();

    protected JdbcTemplate jt_ ;

	public RBaseDao() {

		jt_ = new JdbcTemplate(ds_);
	}



	public JdbcTemplate getTemplate() {
		return jt_;
	}

	/**
	 * The same mapper supplies both the column list and the row mapping.
	 */
	public T singlePojo(String condition, Object[] params) {
		RBaseMapper<T> mapper = getMapper();
		return singlePojo(condition, params, mapper);
	}

	public List<T> searchPojo(String condition, Object[] params, int start, int end) {
		return searchPojo(condition, params, null, start, end);
	}

	/**
	 * end is an exclusive row index. start 10 with end 20 becomes "limit 10,10".
	 */
	public List<T> searchPojo(String condition, Object[] params, String order, int start, int end) {
		RBaseMapper<T> mapper = getMapper();
		return select(getFieldsStr(mapper), mapper, condition, params, order, start, end, mapper);
	}

	public List<T> listPojo() {
		return listPojo(null, null);
	}

	public List<T> listPojo(String condition, Object[] params) {
		// With start 0 and end Integer.MAX_VALUE, the limit becomes "limit 0,2147483647", which in
		// effect means no limit.
		return searchPojo(condition, params, null, 0, Integer.MAX_VALUE);
	}

	public PagerResult<List<T>> pageListPojo(int pageNum, int pageSize) {
		return searchPojo(null, null, null, new PagerInfo().setPageNumber(pageNum).setPageSize(pageSize));
	}

	public PagerResult<List<T>> searchPojo(String condition, Object[] params, PagerInfo pager) {
		return searchPojo(condition, params, null, pager);
	}

	public PagerResult<List<T>> searchPojo(String condition, Object[] params, String orderCnd, PagerInfo pager) {
		RBaseMapper<T> mapper = getMapper();
		return select(getFieldsStr(mapper), condition, params, orderCnd, pager, mapper);
	}

	/**
	 * columnName goes into the select list verbatim, and singleMapper keeps only the first column
	 * of the first row.
	 */
	public Object singleColumn(String columnName, String condition, Object[] params) {
		List<Object> list = select(columnName, condition, params, null, 0, 1, singleMapper);
		if (list == null || list.size() == 0)
			return null;
		return list.get(0);
	}

	public List<Object> listColumn(String columnName, String condition, Object[] params) {
		return select(columnName, condition, params, null, 0, Integer.MAX_VALUE, singleMapper);
	}

	public PagerResult<List<Object>> searchColumn(String columnName, String condition, Object[] params, String orderCnd, PagerInfo pager) {
		return select(columnName, condition, params, orderCnd, pager, singleMapper);
	}

	/**
	 * Uses the subclass mapper only for the table name, while rmapper decides how each row is
	 * turned into a result.
	 */
	private <M> List<M> select(String columnNames, String condition, Object[] params, String orderCnd, int start, int end, RowMapper<M> rmapper) {
		RBaseMapper<T> mapper = getMapper();
		return select(columnNames, mapper, condition, params, orderCnd, start, end, rmapper);
	}

	private <M> PagerResult<List<M>> select(String columnNames, String condition, Object[] params, String orderCnd, PagerInfo pager, RowMapper<M> rmapper) {
		RBaseMapper<T> mapper = getMapper();
		return select(columnNames, mapper, condition, params, orderCnd, pager, rmapper);
	}

	public RBaseMapper<T> getMapper() {
		return getMapper(getMapperClass());
	}

	// 取结果集第一列的值
	protected static RowMapper<Object> singleMapper = new RowMapper<Object>() {
		@Override
		public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
			return rs.getObject(1);
		}
	};

	/**
	 * The class must be an RBaseMapper with a no-argument constructor, because newMapper
	 * instantiates it reflectively and casts the result.
	 */
	protected abstract Class<?> getMapperClass();
	
	/**
	 * One mapper instance is kept per class and shared by all DAOs. If instantiation fails, the
	 * call throws with the cause and nothing is cached.
	 */
	private static Hashtable<Class,RBaseMapper> mapperCache = new Hashtable<Class, RBaseMapper>();
	private RBaseMapper newMapper(Class clz) {
		
		RBaseMapper mapper = null;
		try{
			mapper = (RBaseMapper)clz.newInstance();
		}catch(Exception e){
			throw new RuntimeException("mapper " + clz + " cannot be made", e);
		}
		return mapper;
	}
	
	/**
	 * Repeat calls for the same class return the cached instance, so the mapper also works as a
	 * stable key for the field caches below.
	 */
	private RBaseMapper getMapper(Class clz){
		if(!mapperCache.containsKey(clz)){
			mapperCache.put(clz, newMapper(clz));
		}
		return mapperCache.get(clz);
	}

	protected <M> PagerResult<List<M>> select(String columnNames, IRBaseMapper mapper, String condition, Object[] params, String orderCnd, PagerInfo pager, RowMapper<M> rmapper) {
		PagerResult<List<M>> result = new PagerResult<List<M>>(pager);

		// The count query shares the condition and params but gets no order or limit.
		String cntSQL = "select count(*) as cnt from " + mapper.getTableName();
		String SQL = "select " + columnNames + " from " + mapper.getTableName();
		if (condition != null && !"".equals(condition)) {
			cntSQL = cntSQL + " where " + condition;
			SQL = SQL + " where " + condition;
		}
		if (orderCnd != null && !"".equals(orderCnd)) {
			SQL = SQL + " order by " + orderCnd;
		}
		// The offset is (pageNumber - 1) * pageSize: page 3 of size 20 gives "limit 40,20". When
		// paging is disabled, all matching rows are fetched and cnt skips the count.
		if (result.isEnabled()) {
			SQL = SQL + " limit " + ((result.getPageNumber() - 1) * result.getPageSize()) + "," + result.getPageSize();
		}
		try {
			long st = System.currentTimeMillis();
			List<M> list = jt_.query(SQL, params, rmapper);
			if (System.currentTimeMillis() - st > SLOW_SQL_TIME) {
				System.out.println("query too slow, cost:" + (System.currentTimeMillis() - st));
				showSql(SQL, params);
			}
			result.setObj(list);
		} catch (Exception ex) {
			CommonErrorHandler.printException(ex);
			showSql(SQL, params);
			// The caught Exception can be rethrown without a throws clause because nothing in the
			// try block throws a checked exception.
			throw ex;
		}
		// The count runs only after the row query succeeds, and it fills in the total on the same
		// result object.
		return cnt(cntSQL, params, result);
	}

	protected <M> List<M> select(String columnNames, IRBaseMapper mapper, String condition, Object[] params, String orderCnd, int start, int end, RowMapper<M> rmapper) {
		// A value of -1 for either bound means open: start becomes 0 and end becomes
		// Integer.MAX_VALUE.
		if (start == -1)
			start = 0;
		if (end == -1)
			end = Integer.MAX_VALUE;
		List<M> list = null;
		String SQL = "select " + columnNames + " from " + mapper.getTableName();
		if (condition != null && !"".equals(condition)) {
			SQL = SQL + " where " + condition;
		}
		if (orderCnd != null && !"".equals(orderCnd)) {
			SQL = SQL + " order by " + orderCnd;
		}
		// MySQL-style "limit offset,count". start 5 with end 15 gives "limit 5,10", that is, rows
		// 5 through 14.
		SQL = SQL + " limit " + start + "," + (end - start);
		try {
			long st = System.currentTimeMillis();
			list = jt_.query(SQL, params, rmapper);
			if (System.currentTimeMillis() - st > SLOW_SQL_TIME) {
				System.out.println("query too slow, cost:" + (System.currentTimeMillis() - st));
				showSql(SQL, params);
			}
		} catch (Exception ex) {
			CommonErrorHandler.printException(ex);
			showSql(SQL, params);
			throw ex;
		}
		return list;
	}

	/**
	 * Works with any mapper type, so callers can fetch a different entity than T. It asks for at
	 * most one row.
	 */
	protected <M> M singlePojo(String condition, Object[] params, RBaseMapper<M> mapper) {
		List<M> list = select(getFieldsStr(mapper), mapper, condition, params, null, 0, 1, mapper);
		if (list == null || list.size() == 0)
			return null;
		return list.get(0);
	}

	/*
	 * @return 返回符合条件的记录数
	 */
	protected int count(IRBaseMapper mapper, String condition, Object[] params) {
		String cntSQL = "select count(*) as cnt from " + mapper.getTableName();
		if (condition != null && !"".equals(condition)) {
			cntSQL = cntSQL + " where " + condition;
		}
		long st = System.currentTimeMillis();
		int cnt = jt_.queryForObject(cntSQL, params, Integer.class);
		if (System.currentTimeMillis() - st > SLOW_SQL_TIME) {
			System.out.println("query too slow, cost:" + (System.currentTimeMillis() - st));
			showSql(cntSQL, params);
		}
		return cnt;

	}

	/*
	 * @return 返回符合条件的记录数
	 */
	public int count(String cnd, Object[] params) {
		return count(getMapper(), cnd, params);
	}

	/**
	 * Counting is skipped when paging is disabled. Count errors are printed and thrown, like the
	 * row query's.
	 */
	private PagerResult cnt(String sql, Object[] params, PagerResult result) {
		try {
			if (result.isEnabled()) {
				long st = System.currentTimeMillis();
				int cnt = jt_.queryForObject(sql, params, Integer.class);
				if (System.currentTimeMillis() - st > SLOW_SQL_TIME) {
					System.out.println("query too slow, cost:" + (System.currentTimeMillis() - st));
					showSql(sql, params);
				}
				result.setTotalCount(cnt);
			}
		} catch (Exception e) {
			CommonErrorHandler.printException(e);
			showSql(sql, params);
			throw e;
		}
		return result;
	}

	public T copyData(Map<String, Object> dataHash, T t) {
		return copyData(dataHash, t, getMapper());
	}

	public static <M> M copyData(Map<String, Object> dataHash, M m, RBaseMapper<M> mapper) {
		return mapper.copyData(dataHash, m);
	}

	/**
	 * Keyed by mapper instance. Because mappers are cached per class, there is in effect one entry
	 * per mapper class.
	 */
	protected static Hashtable<IRBaseMapper, List<String>> allFieldsCache = new Hashtable<IRBaseMapper, List<String>>();

	protected static List<String> getAllFields(IRBaseMapper mapper) {
		if (!allFieldsCache.containsKey(mapper)) {
			List<String> fields = new ArrayList<String>(mapper.getAllColumnFields());
			allFieldsCache.put(mapper, fields);
		}
		// Returns a fresh copy, so callers can modify the list without changing the cache.
		return new ArrayList<String>(allFieldsCache.get(mapper));
	}

	protected static Hashtable<IRBaseMapper, String> allFieldStrCache = new Hashtable<IRBaseMapper, String>();

	/**
	 * Caches the column list joined with commas, which is the select list used by searchPojo and
	 * singlePojo.
	 */
	protected static String getFieldsStr(IRBaseMapper mapper) {
		if (!allFieldStrCache.containsKey(mapper)) {
			List<String> fields = getAllFields(mapper);
			allFieldStrCache.put(mapper, getFieldsStr(fields));
		}
		return allFieldStrCache.get(mapper);
	}

	/**
	 * ["id", "name"] becomes "id,name", and an empty list gives "".
	 */
	protected static String getFieldsStr(List<String> fields) {
		StringBuffer fieldStr = new StringBuffer();
		for (int i = 0; i < fields.size(); i++) {
			fieldStr.append(fields.get(i));
			if (i != fields.size() - 1)
				fieldStr.append(",");
		}
		return fieldStr.toString();
	}

	/**
	 * Values come out in the same order as fields, so they can be bound as positional parameters.
	 */
	protected static <M> Object[] getFieldsValues(List<String> fields, M t) {
		Object[] params = new Object[fields.size()];
		for (int i = 0; i < fields.size(); i++) {
			params[i] = getFieldValue(fields.get(i), t);
		}
		return params;
	}

	/**
	 * Reads the field named with a leading underscore, so "name" reads "_name". Any lookup or
	 * access failure is printed and gives null.
	 */
	protected static <M> Object getFieldValue(String field, M t) {
		Object o = null;
		try {
			Field f = getField("_" + field, t.getClass());
			o = f.get(t);
		} catch (Exception e) {
			System.out.println("get field error:_" + field + ", ex:" + e.toString());
		}
		return o;
	}

	private static Field getField(String field, Class<?> clz) {
		return RBaseMapper.getField(field, clz);
	}

	/**
	 * Prints the SQL and then each parameter on its own line. With null params only the SQL is
	 * printed.
	 */
	protected static void showSql(String sql, Object[] params) {
		String str = sql;
		str = str + "\n";
		if (params != null) {
			for (Object o : params) {
				str = str + o + "\n";
			}
		}
		System.out.println("showSql:" + str);
	}

}
