/*
 * Tests the two-level entity cache against a live Redis and a JDBC session. Liferay models keep a
 * token in Redis and the object locally, while Note models are stored as JSON in Redis. The tables
 * and the cache are rebuilt and emptied once in setUp and are then shared by the tests.
 */
package com.pelmevia.common.util.liferayExt;

import static org.junit.Assert.*;

import com.liferay.portal.dao.orm.jdbc.JdbcSessionFactory;
import com.liferay.portal.kernel.dao.orm.ObjectNotFoundException;
import com.liferay.portal.kernel.dao.orm.Session;
import com.liferay.portal.model.User;
import com.liferay.portal.model.impl.UserImpl;
import com.pelmevia.common.util.JedisUtil;
import com.pelmevia.model.Note;
import com.pelmevia.model.impl.NoteCacheModel;
import com.pelmevia.model.impl.NoteImpl;

import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class LiferayEntityCacheUtilTest {
	static LiferayEntityCacheUtil cache = new LiferayEntityCacheUtil();
	static JdbcSessionFactory sf = new JdbcSessionFactory();
	/**
	 * These are the Redis keys for note 1 and user 7.
	 */
	static final String NOTE = "liferay_" + NoteImpl.class.getName() + "_{1}", USER = "liferay_" + UserImpl.class.getName() + "_{7}";

	@BeforeClass
	public static void setUp() {
		sql(NoteImpl.TABLE_SQL_DROP, NoteImpl.TABLE_SQL_CREATE, UserImpl.TABLE_SQL_DROP, UserImpl.TABLE_SQL_CREATE,
				"INSERT INTO lr_note VALUES (1, 'a', NOW())", "INSERT INTO lr_user (userId, emailAddress) VALUES (7, 'u@x.org')");
		cache.invalidate();
	}

	/**
	 * Runs each statement in one session, then closes it.
	 */
	static void sql(String... sql) {
		Session s = sf.openSession();
		for (String q : sql)
			s.createSQLQuery(q).executeUpdate();
		sf.closeSession(s);
	}

	static Object size(Class<?> c) {
		// Returns the local entry count for one entity class.
		return ((Map) LiferayEntityCacheUtil.EhCacheUtil.getCacheStatistics().get(c.getName())).get("size");
	}

	static UserImpl user() {
		UserImpl u = new UserImpl();
		u.setUserId(7);
		return u;
	}

	@Test
	public void liferayModelTokenInRedisModelLocal() {
		UserImpl u = user();
		cache.putResult(true, UserImpl.class, 7L, u);
		// A Liferay model puts only a 36-character token in Redis.
		assertTrue(JedisUtil.get(USER).matches("[0-9a-f-]{36}"));
		assertSame(u, cache.getResult(true, UserImpl.class, 7L));
		assertEquals(1L, size(UserImpl.class));
		JedisUtil.set(USER, "other");
		// Once the Redis token differs, the local copy is dropped: get returns null and the count
		// falls to 0.
		assertNull(cache.getResult(true, UserImpl.class, 7L));
		assertEquals(0L, size(UserImpl.class));
		// A miss loads the row from the database and caches it.
		User loaded = (User) cache.loadResult(true, UserImpl.class, 7L, sf);
		assertEquals("u@x.org", loaded.getEmailAddress());
		assertSame(loaded, cache.getResult(true, UserImpl.class, 7L));
		cache.removeResult(true, UserImpl.class, 7L);
		assertEquals(0L, size(UserImpl.class));
		assertNull(JedisUtil.get(USER));
		assertNull(cache.getResult(true, UserImpl.class, 7L));
	}

	@Test
	public void pelmeviaModelAsJsonAndCachingOff() {
		assertEquals("a", ((Note) cache.loadResult(true, NoteImpl.class, 1L, sf)).getTitle());
		assertTrue(JedisUtil.get(NOTE).contains("\"title\":\"a\""));
		sql("UPDATE lr_note SET title = 'z' WHERE noteId = 1");
		Note cached = (Note) cache.loadResult(true, NoteImpl.class, 1L, sf);
		// The stale title shows that the read came from Redis, rebuilt as a cached model.
		assertEquals("a", cached.getTitle());
		assertTrue(cached.isCachedModel());
		// Passing false bypasses the cache for reads, and for writes below.
		assertEquals("z", ((Note) cache.loadResult(false, NoteImpl.class, 1L, sf)).getTitle());
		assertNull(cache.getResult(false, NoteImpl.class, 1L));
		cache.removeResult(true, NoteImpl.class, 1L);
		cache.putResult(false, NoteImpl.class, 1L, cached);
		assertNull(JedisUtil.get(NOTE));
		assertEquals("z", ((Note) cache.loadResult(true, NoteImpl.class, 1L, sf)).getTitle());
		assertEquals(NoteCacheModel.class, LiferayEntityCacheUtil.getCacheModelClass(NoteImpl.class));
		assertNull(LiferayEntityCacheUtil.getCacheModelClass(UserImpl.class));
		assertThrows(ObjectNotFoundException.class, () -> cache.loadResult(true, NoteImpl.class, 99L, sf));
	}

	@Test
	public void clearForms() {
		UserImpl u = user();
		Note n = (Note) cache.loadResult(true, NoteImpl.class, 1L, sf);
		cache.putResult(true, UserImpl.class, 7L, u);
		cache.clearLocalCache();
		assertNotNull(JedisUtil.get(USER));
		// After clearLocalCache, the user's token is still in Redis but its object is gone, while
		// the note comes back from its JSON.
		assertNull(cache.getResult(true, UserImpl.class, 7L));
		assertNotNull(cache.getResult(true, NoteImpl.class, 1L));
		cache.putResult(true, UserImpl.class, 7L, u);
		// clearCache removes the Redis keys of one class only.
		cache.clearCache(NoteImpl.class.getName());
		assertNull(JedisUtil.get(NOTE));
		assertNotNull(JedisUtil.get(USER));
		// removeCache also empties the local entries.
		cache.removeCache(UserImpl.class.getName());
		assertNull(JedisUtil.get(USER));
		assertEquals(0L, size(UserImpl.class));
		cache.putResult(true, UserImpl.class, 7L, u);
		cache.putResult(true, NoteImpl.class, 1L, n);
		cache.invalidate();
		assertNull(JedisUtil.get(USER));
		assertNull(JedisUtil.get(NOTE));
		// invalidate clears both levels.
		assertEquals(0L, LiferayEntityCacheUtil.EhCacheUtil.getCacheStatistics().get("size"));
	}
}
