/*
 * Persistence for Widget whose cache switch and DAO are fixed at construction; the shorter
 * constructors default the DAO to one built on WidgetMapper.
 */
package com.pelmevia.testportlet.service.persistence;

import com.pelmevia.common.dao.BaseDao;
import com.pelmevia.common.service.BasePersistenceImpl;
import com.pelmevia.testportlet.model.Widget;
import com.pelmevia.testportlet.service.dao.mapper.WidgetMapper;

public class WidgetPersistenceImpl extends BasePersistenceImpl<Widget> {
	/**
	 * A DAO whose mapper class is passed in, so tests can swap mappers.
	 */
	public static class Dao extends BaseDao<Widget> {
		private final Class<?> mapper;
		public Dao(Class<?> mapper) { this.mapper = mapper; }
		protected Class<?> getMapperClass() { return mapper; }
	}

	private final boolean cache;
	private final BaseDao<Widget> dao;

	public WidgetPersistenceImpl(boolean cache) { this(cache, WidgetMapper.class); }
	public WidgetPersistenceImpl(boolean cache, Class<?> mapper) { this(cache, new Dao(mapper)); }
	public WidgetPersistenceImpl(boolean cache, BaseDao<Widget> dao) { this.cache = cache; this.dao = dao; }
	/**
	 * Reports the flag given to the constructor.
	 */
	public boolean entityCacheEnabled() { return cache; }
	protected BaseDao<Widget> getDao() { return dao; }
}
