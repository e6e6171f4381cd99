// Stands in for the Liferay 6.1 portal's Hibernate SessionFactory, its MySQL Dialect and the portal's wiring of
// DynamicQueryFactoryUtil, ProjectionFactoryUtil, WebServerServletTokenUtil and UserLocalServiceUtil: every
// session is a plain JDBC connection to the database named in portal-ext.properties (jdbc.default.*).
package com.liferay.portal.dao.orm.jdbc;

import com.liferay.portal.kernel.dao.orm.Dialect;
import com.liferay.portal.kernel.dao.orm.DynamicQueryFactoryUtil;
import com.liferay.portal.kernel.dao.orm.ORMException;
import com.liferay.portal.kernel.dao.orm.Projection;
import com.liferay.portal.kernel.dao.orm.ProjectionFactory;
import com.liferay.portal.kernel.dao.orm.ProjectionFactoryUtil;
import com.liferay.portal.kernel.dao.orm.Session;
import com.liferay.portal.kernel.dao.orm.SessionFactory;
import com.liferay.portal.model.User;
import com.liferay.portal.model.impl.UserImpl;
import com.liferay.portal.service.UserLocalService;
import com.liferay.portal.service.UserLocalServiceUtil;
import com.liferay.portal.webserver.WebServerServletToken;
import com.liferay.portal.webserver.WebServerServletTokenUtil;
import com.pelmevia.common.util.BasePropsConfig;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JdbcSessionFactory implements SessionFactory {

	/** The row-count projection handed out by ProjectionFactoryUtil.rowCount(). */
	public static final Projection ROW_COUNT = new Projection() {};

	private static final Dialect MYSQL = new Dialect() {
		public boolean supportsLimit() {
			return true;
		}
	};

	private static boolean started;

	/** Wires the portal's static utilities the way the portal's Spring context does at startup. */
	public static synchronized void start() {
		if (started) return;
		started = true;
		new DynamicQueryFactoryUtil().setDynamicQueryFactory(new JdbcDynamicQuery.Factory());
		// Only rowCount is provided, and any other ProjectionFactory method throws, whereas the
		// portal's factory builds the matching Hibernate projection.
		new ProjectionFactoryUtil().setProjectionFactory(proxy(ProjectionFactory.class, (p, m, a) -> {
			if (m.getName().equals("rowCount")) return ROW_COUNT;
			throw new UnsupportedOperationException(m.getName());
		}));
		Map<Long, String> tokens = new ConcurrentHashMap<>();
		new WebServerServletTokenUtil().setWebServerServletToken(new WebServerServletToken() {
			public String getToken(long imageId) {
				return tokens.computeIfAbsent(imageId, k -> String.valueOf(System.currentTimeMillis()));
			}
			public void resetToken(long imageId) {
				tokens.remove(imageId);
			}
		});
		JdbcPersistenceImpl<User> users = new JdbcPersistenceImpl<User>(UserImpl.class, new JdbcSessionFactory());
		// Only getUser is served, by primary key through the persistence above; any other
		// UserLocalService method throws, unlike the portal's service.
		new UserLocalServiceUtil().setService(proxy(UserLocalService.class, (p, m, a) -> {
			if (m.getName().equals("getUser")) return users.findByPrimaryKey((Long) a[0]);
			throw new UnsupportedOperationException(m.getName());
		}));
	}

	@SuppressWarnings("unchecked")
	static <T> T proxy(Class<T> type, InvocationHandler h) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
			if (m.getDeclaringClass() == Object.class) {
				if (m.getName().equals("equals")) return p == a[0];
				if (m.getName().equals("hashCode")) return System.identityHashCode(p);
				return type.getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(p));
			}
			return h.invoke(p, m, a);
		});
	}

	public Session openSession() throws ORMException {
		try {
			Connection con = DriverManager.getConnection(BasePropsConfig.jdbc_default_url,
					BasePropsConfig.jdbc_default_username, BasePropsConfig.jdbc_default_password);
			return new JdbcSession(con);
		} catch (Exception e) {
			throw new ORMException(e);
		}
	}

	public Session openNewSession(Connection connection) throws ORMException {
		return new JdbcSession(connection);
	}

	public void closeSession(Session session) throws ORMException {
		if (session != null) session.close();
	}

	public Dialect getDialect() throws ORMException {
		return MYSQL;
	}
}
