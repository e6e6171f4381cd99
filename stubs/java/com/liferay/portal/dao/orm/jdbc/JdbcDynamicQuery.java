// Stands in for the Liferay 6.1 portal's Hibernate DynamicQuery and DynamicQueryFactory: a query over the whole
// table of a model's implementation class (the interface com.x.model.Foo maps to com.x.model.impl.FooImpl), with
// the row-count projection and a row range. Criteria and orders are not supported.
package com.liferay.portal.dao.orm.jdbc;

import com.liferay.portal.kernel.dao.orm.Criterion;
import com.liferay.portal.kernel.dao.orm.DynamicQuery;
import com.liferay.portal.kernel.dao.orm.DynamicQueryFactory;
import com.liferay.portal.kernel.dao.orm.ORMException;
import com.liferay.portal.kernel.dao.orm.Order;
import com.liferay.portal.kernel.dao.orm.Projection;
import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.dao.orm.Session;

import java.util.Collections;
import java.util.List;

public class JdbcDynamicQuery implements DynamicQuery {

	public static class Factory implements DynamicQueryFactory {
		public DynamicQuery forClass(Class<?> clazz) {
			return forClass(clazz, clazz.getClassLoader());
		}

		public DynamicQuery forClass(Class<?> clazz, ClassLoader classLoader) {
			if (!clazz.isInterface()) return new JdbcDynamicQuery(clazz);
			try {
				return new JdbcDynamicQuery(Class.forName(
						clazz.getPackage().getName() + ".impl." + clazz.getSimpleName() + "Impl", true, classLoader));
			} catch (ClassNotFoundException e) {
				throw new ORMException(e);
			}
		}

		public DynamicQuery forClass(Class<?> clazz, String alias) {
			throw new UnsupportedOperationException();
		}

		public DynamicQuery forClass(Class<?> clazz, String alias, ClassLoader classLoader) {
			throw new UnsupportedOperationException();
		}
	}

	private final Class<?> clazz;
	private Projection projection;
	private int start = QueryUtil.ALL_POS;
	private int end = QueryUtil.ALL_POS;
	private JdbcSession session;

	JdbcDynamicQuery(Class<?> clazz) {
		this.clazz = clazz;
	}

	public void compile(Session session) {
		this.session = (JdbcSession) session;
	}

	public DynamicQuery setProjection(Projection projection) {
		this.projection = projection;
		return this;
	}

	public void setLimit(int start, int end) {
		this.start = start;
		this.end = end;
	}

	public List list() {
		return list(true);
	}

	public List list(boolean unmodifiable) {
		String table = JdbcSession.table(clazz);
		List<Object> list;
		if (projection == JdbcSessionFactory.ROW_COUNT) {
			list = session.query("SELECT COUNT(*) FROM " + table, Collections.emptyList(), 0, -1, rs -> rs.getLong(1));
		} else {
			boolean all = start == QueryUtil.ALL_POS && end == QueryUtil.ALL_POS;
			list = session.query("SELECT * FROM " + table, Collections.emptyList(), start, all ? -1 : end - start,
					rs -> JdbcSession.toEntity(clazz, rs));
		}
		return unmodifiable ? Collections.unmodifiableList(list) : list;
	}

	/**
	 * Throws here, whereas the portal's DynamicQuery adds the criterion to its Hibernate criteria;
	 * addOrder and the alias forms of forClass throw in the same way.
	 */
	public DynamicQuery add(Criterion criterion) {
		throw new UnsupportedOperationException();
	}

	public DynamicQuery addOrder(Order order) {
		throw new UnsupportedOperationException();
	}
}
