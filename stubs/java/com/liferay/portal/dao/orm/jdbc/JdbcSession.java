// Stands in for the Liferay 6.1 portal's Hibernate Session and SQLQuery over one JDBC connection. Entities are
// mapped the way the portal's *ModelImpl classes describe their table: TABLE_NAME and TABLE_COLUMNS
// ({column, java.sql.Types}; the first column is the primary key, a trailing "_" is not part of the property).
package com.liferay.portal.dao.orm.jdbc;

import com.liferay.portal.kernel.dao.orm.LockMode;
import com.liferay.portal.kernel.dao.orm.ORMException;
import com.liferay.portal.kernel.dao.orm.ObjectNotFoundException;
import com.liferay.portal.kernel.dao.orm.Query;
import com.liferay.portal.kernel.dao.orm.SQLQuery;
import com.liferay.portal.kernel.dao.orm.Session;
import com.liferay.portal.model.BaseModel;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class JdbcSession implements Session {

	interface Row {
		Object map(ResultSet rs) throws Exception;
	}

	private final Connection con;

	JdbcSession(Connection con) {
		this.con = con;
	}

	public SQLQuery createSQLQuery(String sql) {
		Map<Integer, Object> params = new TreeMap<Integer, Object>();
		int[] range = {0, -1};
		return JdbcSessionFactory.proxy(SQLQuery.class, (p, m, a) -> {
			String n = m.getName();
			if (n.startsWith("set") && a != null && a.length == 2 && a[0] instanceof Integer) {
				params.put((Integer) a[0], a[1]);
				return p;
			}
			switch (n) {
			// An offset is applied only with setMaxResults, because LIMIT is added only when max
			// is at least 0; Hibernate applies setFirstResult on its own.
			case "setFirstResult":
				range[0] = (Integer) a[0];
				return p;
			case "setMaxResults":
				range[1] = (Integer) a[0];
				return p;
			case "executeUpdate":
				return update(sql, new ArrayList<Object>(params.values()));
			case "list":
				List<Object> list = query(sql, new ArrayList<Object>(params.values()), range[0], range[1], JdbcSession::scalars);
				return a != null && a.length > 0 && (Boolean) a[0] ? Collections.unmodifiableList(list) : list;
			}
			throw new UnsupportedOperationException(n);
		});
	}

	public SQLQuery createSQLQuery(String sql, boolean strictName) {
		return createSQLQuery(sql);
	}

	public Object get(Class<?> clazz, Serializable primaryKey) {
		List<Object> list = query("SELECT * FROM " + table(clazz) + " WHERE " + columns(clazz)[0][0] + " = ?",
				Collections.<Object>singletonList(primaryKey), 0, -1, rs -> toEntity(clazz, rs));
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Queries at once and throws at once, whereas Hibernate's load may return an uninitialized
	 * proxy that throws only when first used.
	 */
	public Object load(Class<?> clazz, Serializable primaryKey) {
		Object model = get(clazz, primaryKey);
		if (model == null) throw new ObjectNotFoundException("No row with the given identifier exists: [" + clazz.getName() + "#" + primaryKey + "]");
		return model;
	}

	/**
	 * Writes at once with REPLACE INTO, whereas Hibernate's saveOrUpdate schedules the write for
	 * flush; flush itself throws here.
	 */
	public void saveOrUpdate(Object model) {
		StringBuilder names = new StringBuilder(), marks = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		try {
			for (Object[] col : columns(model.getClass())) {
				names.append(names.length() == 0 ? "" : ",").append(col[0]);
				marks.append(marks.length() == 0 ? "?" : ",?");
				values.add(model.getClass().getMethod("get" + property(col)).invoke(model));
			}
		} catch (Exception e) {
			throw new ORMException(e);
		}
		update("REPLACE INTO " + table(model.getClass()) + " (" + names + ") VALUES (" + marks + ")", values);
	}

	/**
	 * Returns the argument itself, whereas Hibernate's merge returns the session's managed
	 * instance.
	 */
	public Object merge(Object model) {
		saveOrUpdate(model);
		return model;
	}

	// This session keeps no first-level cache, so there is nothing to clear.
	public void clear() {
	}

	public Connection close() {
		try {
			con.close();
		} catch (SQLException e) {
			throw new ORMException(e);
		}
		return con;
	}

	List<Object> query(String sql, List<Object> params, int first, int max, Row row) {
		if (max >= 0) {
			sql += " LIMIT ?, ?";
			params = new ArrayList<Object>(params);
			params.add(first);
			params.add(max);
		}
		try (PreparedStatement ps = prepare(sql, params); ResultSet rs = ps.executeQuery()) {
			List<Object> list = new ArrayList<Object>();
			while (rs.next()) list.add(row.map(rs));
			return list;
		} catch (Exception e) {
			throw new ORMException(e);
		}
	}

	int update(String sql, List<Object> params) {
		try (PreparedStatement ps = prepare(sql, params)) {
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new ORMException(e);
		}
	}

	private PreparedStatement prepare(String sql, List<Object> params) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			Object v = params.get(i);
			ps.setObject(i + 1, v instanceof Date ? new Timestamp(((Date) v).getTime()) : v);
		}
		return ps;
	}

	private static Object scalars(ResultSet rs) throws SQLException {
		int n = rs.getMetaData().getColumnCount();
		if (n == 1) return rs.getObject(1);
		Object[] row = new Object[n];
		for (int i = 0; i < n; i++) row[i] = rs.getObject(i + 1);
		return row;
	}

	static Object toEntity(Class<?> clazz, ResultSet rs) throws Exception {
		BaseModel<?> model = (BaseModel<?>) clazz.getDeclaredConstructor().newInstance();
		for (Object[] col : columns(clazz)) {
			String name = (String) col[0];
			Object v;
			Class<?> type;
			switch ((Integer) col[1]) {
			case Types.BIGINT: v = rs.getLong(name); type = long.class; break;
			case Types.INTEGER: v = rs.getInt(name); type = int.class; break;
			case Types.BOOLEAN: v = rs.getBoolean(name); type = boolean.class; break;
			case Types.TIMESTAMP: v = rs.getTimestamp(name); type = Date.class; break;
			default: v = rs.getString(name); type = String.class;
			}
			if (!rs.wasNull()) clazz.getMethod("set" + property(col), type).invoke(model, v);
		}
		model.setNew(false);
		return model;
	}

	static String table(Class<?> clazz) {
		try {
			return (String) clazz.getField("TABLE_NAME").get(null);
		} catch (Exception e) {
			throw new ORMException("Unknown entity: " + clazz.getName());
		}
	}

	static Object[][] columns(Class<?> clazz) {
		try {
			return (Object[][]) clazz.getField("TABLE_COLUMNS").get(null);
		} catch (Exception e) {
			throw new ORMException("Unknown entity: " + clazz.getName());
		}
	}

	private static String property(Object[] col) {
		String name = ((String) col[0]).replaceAll("_$", "");
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	public boolean contains(Object object) {
		throw new UnsupportedOperationException();
	}

	public Query createQuery(String queryString) {
		throw new UnsupportedOperationException();
	}

	public Query createQuery(String queryString, boolean strictName) {
		throw new UnsupportedOperationException();
	}

	public void delete(Object object) {
		throw new UnsupportedOperationException();
	}

	public void evict(Object object) {
		throw new UnsupportedOperationException();
	}

	public void flush() {
		throw new UnsupportedOperationException();
	}

	public Object get(Class<?> clazz, Serializable id, LockMode lockMode) {
		throw new UnsupportedOperationException();
	}

	public Object getWrappedSession() {
		throw new UnsupportedOperationException();
	}

	public Serializable save(Object object) {
		throw new UnsupportedOperationException();
	}
}
