// Stands in for the persistence classes that the Liferay 6.1 portal's ServiceBuilder generates (FooPersistenceImpl
// on the shipped BasePersistenceImpl): fetch through EntityCacheUtil and then the session, update by merge and the
// clearCache forms, over a JdbcSessionFactory.
package com.liferay.portal.dao.orm.jdbc;

import com.liferay.portal.NoSuchModelException;
import com.liferay.portal.kernel.dao.orm.Dialect;
import com.liferay.portal.kernel.dao.orm.EntityCacheUtil;
import com.liferay.portal.kernel.dao.orm.Session;
import com.liferay.portal.kernel.dao.orm.SessionFactory;
import com.liferay.portal.kernel.exception.SystemException;
import com.liferay.portal.model.BaseModel;
import com.liferay.portal.service.persistence.impl.BasePersistenceImpl;

import java.io.Serializable;

public class JdbcPersistenceImpl<T extends BaseModel<T>> extends BasePersistenceImpl<T> {

	private final Class<?> implClass;
	private final SessionFactory sessionFactory;

	public JdbcPersistenceImpl(Class<?> implClass, SessionFactory sessionFactory) {
		this.implClass = implClass;
		this.sessionFactory = sessionFactory;
	}

	@Override
	public Session openSession() {
		return sessionFactory.openSession();
	}

	@Override
	public void closeSession(Session session) {
		sessionFactory.closeSession(session);
	}

	@Override
	public Dialect getDialect() {
		return sessionFactory.getDialect();
	}

	@Override
	@SuppressWarnings("unchecked")
	public T fetchByPrimaryKey(Serializable primaryKey) throws SystemException {
		T model = (T) EntityCacheUtil.getResult(true, implClass, primaryKey);
		if (model != null) return model;
		Session session = null;
		try {
			session = openSession();
			model = (T) session.get(implClass, primaryKey);
		} catch (Exception e) {
			throw processException(e);
		} finally {
			closeSession(session);
		}
		// A missing row leaves no null marker in the entity cache here, unlike the generated
		// persistence, so every miss queries again.
		if (model != null) EntityCacheUtil.putResult(true, implClass, primaryKey, model);
		return model;
	}

	@Override
	public T findByPrimaryKey(Serializable primaryKey) throws NoSuchModelException, SystemException {
		T model = fetchByPrimaryKey(primaryKey);
		if (model == null) throw new NoSuchModelException("No " + implClass.getSimpleName() + " exists with the primary key " + primaryKey);
		return model;
	}

	@Override
	protected T updateImpl(T model, boolean merge) throws SystemException {
		Session session = null;
		try {
			session = openSession();
			// The merge flag is ignored and the model is always merged; generated code chooses
			// merge or saveOrUpdate by that flag.
			session.merge(model);
		} catch (Exception e) {
			throw processException(e);
		} finally {
			closeSession(session);
		}
		model.setNew(false);
		EntityCacheUtil.putResult(true, implClass, model.getPrimaryKeyObj(), model);
		return model;
	}

	@Override
	public void clearCache() {
		EntityCacheUtil.clearCache(implClass.getName());
	}

	@Override
	public void clearCache(T model) {
		EntityCacheUtil.removeResult(true, implClass, model.getPrimaryKeyObj());
	}
}
