package com.pelmevia.common.dao;

import com.pelmevia.common.dao.mapper.BaseMapper;
import com.pelmevia.common.dao.mapper.RBaseMapper;
import com.pelmevia.common.dao.pk.entity.BasePkObject;
import com.pelmevia.common.dto.PagerInfo;
import com.pelmevia.common.dto.PagerResult;
import com.pelmevia.common.handler.CommonErrorHandler;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.ArgumentPreparedStatementSetter;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * DAO for tables with a primary key: reads and writes rows by key. A composite key
 * (getPKColumn like "a,b") comes as a BasePkObject or as a map of column to value.
 *
 * @param <T>
 */
public abstract class BaseDao<T> extends RBaseDao<T> {

	/**
	 * The cast to BaseMapper is checked at run time, so a subclass whose mapper is only an
	 * RBaseMapper fails here with ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public BaseMapper<T> getMapper() {
		return (BaseMapper<T>) super.getMapper();
	}

	/**
	 * @return the row with that key, or null
	 */
	public T getPojo(Serializable primaryKey) {
		BaseMapper<T> mapper = getMapper();
		MultiPkSqlCommand cmd = new MultiPkSqlCommand(primaryKey, mapper);
		return singlePojo(cmd.getCondition(), cmd.getParams(), mapper);
	}

	/**
	 * Updates the row with t's key, or inserts it when there is none. With an auto-increased key
	 * and no key value (null or 0) the row is inserted without the key column and the generated
	 * key is set on t.
	 */
	public boolean savePojo(final T t) {
		BaseMapper<T> mapper = getMapper();
		// Relies on the key columns coming first in fields, in getPKColumn order, with values in
		// the same order. getPKColumn is split on "," with no trimming, so it must hold no spaces.
		List<String> fields = getAllFields(mapper);
		Object[] values = getFieldsValues(fields, t);
		String[] pkColumns = mapper.getPKColumn().split(",");
		int pkCnt = pkColumns.length;
		String SQL = null;
		Object[] params = null;
		try {
			Object pk = values[0];
			// Zero counts as no key, so a pojo whose long id was never set is inserted. Only the
			// first key column is checked.
			if (mapper.pkAutoIncrease() && (pk == null || (pk instanceof Number && ((Number) pk).longValue() == 0))) {
				// The key column is dropped from both the columns and the values, so the database
				// generates it.
				SQL = insertSql(mapper, fields.subList(1, fields.size()));
				params = Arrays.copyOfRange(values, 1, values.length);
				final String sql = SQL;
				final Object[] ps = params;
				KeyHolder keyHolder = new GeneratedKeyHolder();
				jt_.update(new PreparedStatementCreator() {
					@Override
					public PreparedStatement createPreparedStatement(Connection con) throws SQLException {
						PreparedStatement st = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
						new ArgumentPreparedStatementSetter(ps).setValues(st);
						return st;
					}
				}, keyHolder);
				HashMap<String, Object> key = new HashMap<String, Object>();
				// The generated key is always taken as a long and set on t's first field under the
				// key column's name.
				key.put(fields.get(0), keyHolder.getKey().longValue());
				RBaseMapper.copyData(key, t, fields.subList(0, 1));
				return true;
			}
			HashMap<String, Object> pkHash = new HashMap<String, Object>();
			// One entry per key column, taken from the leading values.
			for (int i = 0; i < pkCnt; i++) {
				pkHash.put(pkColumns[i], values[i]);
			}
			MultiPkSqlCommand cmd = new MultiPkSqlCommand(pkHash, mapper);
			// Counting first decides between insert and update, as two statements rather than one
			// upsert.
			SQL = "select count(*) from " + mapper.getTableName() + " where " + cmd.getCondition();
			params = cmd.getParams();
			int cnt = jt_.queryForObject(SQL, params, Integer.class);
			if (cnt == 0) {
				SQL = insertSql(mapper, fields);
				params = values;
			} else if (fields.size() > pkCnt) {
				List<String> columns = fields.subList(pkCnt, fields.size());
				StringBuffer set = new StringBuffer();
				for (int i = 0; i < columns.size(); i++) {
					set.append(i == 0 ? "" : ",").append(columns.get(i)).append("=?");
				}
				SQL = "update " + mapper.getTableName() + " set " + set + " where " + cmd.getCondition();
				// The params follow the placeholders: non-key values first, then the key. For
				// fields [id,name,qty] and values [4,"n",5] the params are ["n",5,4].
				params = new Object[values.length];
				System.arraycopy(values, pkCnt, params, 0, values.length - pkCnt);
				System.arraycopy(cmd.getParams(), 0, params, values.length - pkCnt, pkCnt);
			} else {
				return true;
			}
			jt_.update(SQL, params);
			return true;
		} catch (Exception ex) {
			CommonErrorHandler.printException(ex);
			showSql(SQL, params);
			return false;
		}
	}

	/**
	 * One "?" per column, so [name,qty] gives "values (?,?)".
	 */
	private static String insertSql(BaseMapper<?> mapper, List<String> columns) {
		StringBuffer marks = new StringBuffer();
		for (int i = 0; i < columns.size(); i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		return "insert into " + mapper.getTableName() + " (" + getFieldsStr(columns) + ") values (" + marks + ")";
	}

	/**
	 * @return true when a row was deleted
	 */
	public boolean removePojo(Serializable primaryKey) {
		MultiPkSqlCommand cmd = new MultiPkSqlCommand(primaryKey, getMapper());
		return removePojo(cmd.getCondition(), cmd.getParams());
	}

	/**
	 * A null or empty condition deletes every row in the table. An error also gives false, the
	 * same as no row deleted.
	 */
	public boolean removePojo(String condition, Object[] params) {
		String SQL = "delete from " + getMapper().getTableName();
		if (condition != null && !"".equals(condition)) {
			SQL = SQL + " where " + condition;
		}
		try {
			return jt_.update(SQL, params) > 0;
		} catch (Exception ex) {
			CommonErrorHandler.printException(ex);
			showSql(SQL, params);
			return false;
		}
	}

	/**
	 * Selects only the key columns, one map per row, through getPkMapper.
	 */
	public List<HashMap<String, Object>> searchPkHash(String condition, Object[] params, String order, int start, int end) {
		RBaseMapper<HashMap<String, Object>> pkMapper = getPkMapper();
		return select(getFieldsStr(pkMapper.getAllColumnFields()), pkMapper, condition, params, order, start, end, pkMapper);
	}

	public PagerResult<List<HashMap<String, Object>>> searchPkHash(String condition, Object[] params, String order, PagerInfo pager) {
		RBaseMapper<HashMap<String, Object>> pkMapper = getPkMapper();
		return select(getFieldsStr(pkMapper.getAllColumnFields()), pkMapper, condition, params, order, pager, pkMapper);
	}

	/**
	 * Reads the key columns keyed by column name, through BaseMapper.getPkHashMapper.
	 */
	protected RBaseMapper<HashMap<String, Object>> getPkMapper() {
		final BaseMapper<T> mapper = getMapper();
		return new RBaseMapper<HashMap<String, Object>>() {
			@Override
			public HashMap<String, Object> mapRow(ResultSet rs, int rowNum) throws SQLException {
				return mapper.getPkHashMapper().mapRow(rs, rowNum);
			}

			@Override
			public String getTableName() {
				return mapper.getTableName();
			}

			@Override
			protected HashMap<String, Object> getPojo() {
				return new HashMap<String, Object>();
			}

			@Override
			public List<String> getColumnFields() {
				return new ArrayList<String>(Arrays.asList(mapper.getPKColumn().split(",")));
			}
		};
	}

	/**
	 * Reads the rows for those keys in one query and returns them in the order of the keys; keys
	 * without a row are left out. No keys, no query.
	 */
	public List<T> listPojoByPkHash(List<HashMap<String, Object>> keys) {
		List<T> list = new ArrayList<T>();
		if (keys == null || keys.size() == 0) {
			return list;
		}
		BaseMapper<T> mapper = getMapper();
		String[] pkColumns = mapper.getPKColumn().split(",");
		StringBuffer condition = new StringBuffer();
		List<Object> params = new ArrayList<Object>();
		List<String> keyStrs = new ArrayList<String>();
		for (int i = 0; i < keys.size(); i++) {
			MultiPkSqlCommand cmd = new MultiPkSqlCommand(keys.get(i), mapper);
			condition.append(i == 0 ? "(" : " or (").append(cmd.getCondition()).append(")");
			params.addAll(Arrays.asList(cmd.getParams()));
			// Keys and rows are matched by the toString of their values, e.g. "[1, x]". An Integer
			// 1 and a Long 1 therefore match, since both print "1".
			keyStrs.add(Arrays.asList(cmd.getParams()).toString());
		}
		// Reads from 0 to Integer.MAX_VALUE, so every matching row comes back.
		List<T> rows = select(getFieldsStr(mapper), mapper, condition.toString(), params.toArray(), null, 0, Integer.MAX_VALUE, mapper);
		if (rows == null) {
			return list;
		}
		HashMap<String, T> rowHash = new HashMap<String, T>();
		for (T t : rows) {
			List<Object> values = new ArrayList<Object>();
			for (String column : pkColumns) {
				values.add(getFieldValue(column, t));
			}
			// If two rows print the same key, the later one wins. A key repeated in keys adds its
			// row twice.
			rowHash.put(values.toString(), t);
		}
		for (String key : keyStrs) {
			if (rowHash.containsKey(key)) {
				list.add(rowHash.get(key));
			}
		}
		return list;
	}

	/**
	 * A key as column to value and as the condition "a=? and b=?" with its params.
	 */
	public static class MultiPkSqlCommand {
		private String condition;
		private Object[] params;

		/**
		 * A key column with no value in the key gets a null param. In SQL "col=?" with null
		 * matches no row.
		 */
		public MultiPkSqlCommand(Serializable primaryKey, BaseMapper mapper) {
			String[] columns = mapper.getPKColumn().split(",");
			HashMap<String, Object> hash = parseHash(primaryKey, mapper);
			StringBuffer cnd = new StringBuffer();
			params = new Object[columns.length];
			for (int i = 0; i < columns.length; i++) {
				cnd.append(i == 0 ? "" : " and ").append(columns[i]).append("=?");
				params[i] = hash.get(columns[i]);
			}
			condition = cnd.toString();
		}

		/**
		 * A BasePkObject or a map gives a value per key column, looked up by column name or else
		 * by the name getDbColumnFieldMapping gives the column; any other value is the single key.
		 */
		public static HashMap<String, Object> parseHash(Serializable primaryKey, BaseMapper mapper) {
			Map<?, ?> keyHash = null;
			if (primaryKey instanceof BasePkObject) {
				keyHash = ((BasePkObject<?>) primaryKey).toPKHash();
			} else if (primaryKey instanceof Map) {
				keyHash = (Map<?, ?>) primaryKey;
			}
			Hashtable<String, String> mapping = mapper.getDbColumnFieldMapping();
			HashMap<String, Object> hash = new HashMap<String, Object>();
			for (String column : mapper.getPKColumn().split(",")) {
				// A key that is neither a map nor a BasePkObject is used as the value of every key
				// column.
				if (keyHash == null) {
					hash.put(column, primaryKey);
				} else if (keyHash.containsKey(column) || mapping == null || !mapping.containsKey(column)) {
					hash.put(column, keyHash.get(column));
				} else {
					hash.put(column, keyHash.get(mapping.get(column)));
				}
			}
			return hash;
		}

		public String getCondition() {
			return condition;
		}

		public Object[] getParams() {
			return params;
		}
	}
}
