/*
 * Tests LiferayServiceUtil's generic model access against the lr_note and lr_user tables, using a
 * NoteLocalServiceImpl and its JDBC persistence. setUp starts the JDBC session factory and
 * initialises the cache loader servlet. It then recreates both tables with fixed rows in one
 * session and clears the entity cache. The tests share these rows and the cache: countListUpdate
 * rewrites note 3's title and sqlThroughSessionAndDialect rewrites note 2's, and cached notes are
 * looked up directly through JedisUtil under the key built by key().
 */
package com.pelmevia.common.service;

import static org.junit.Assert.*;

import com.liferay.portal.dao.orm.jdbc.JdbcPersistenceImpl;
import com.liferay.portal.dao.orm.jdbc.JdbcSessionFactory;
import com.liferay.portal.kernel.dao.orm.EntityCacheUtil;
import com.liferay.portal.kernel.dao.orm.QueryUtil;
import com.liferay.portal.kernel.dao.orm.Session;
import com.liferay.portal.model.BaseModel;
import com.liferay.portal.model.User;
import com.liferay.portal.model.impl.UserImpl;
import com.pelmevia.common.servlet.cache.CacheLoaderServlet;
import com.pelmevia.common.util.JedisUtil;
import com.pelmevia.model.Note;
import com.pelmevia.model.impl.NoteImpl;
import com.pelmevia.model.impl.NoteLocalServiceImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class LiferayServiceUtilTest {
	static NoteLocalServiceImpl svc = new NoteLocalServiceImpl();
	static JdbcPersistenceImpl<Note> p = svc.getNotePersistence();

	@BeforeClass
	public static void setUp() throws Exception {
		JdbcSessionFactory.start();
		// The cache loader is started before any model read, because clearCacheForms expects reads
		// to leave entries under the key() names.
		new CacheLoaderServlet().init(null);
		Session s = p.openSession();
		for (String q : new String[] {NoteImpl.TABLE_SQL_DROP, NoteImpl.TABLE_SQL_CREATE, UserImpl.TABLE_SQL_DROP, UserImpl.TABLE_SQL_CREATE,
				"INSERT INTO lr_note VALUES (1, 'a', NOW()), (2, 'b', NOW()), (3, 'c', NOW())",
				"INSERT INTO lr_user VALUES (7, 'u@x.org', 'Ann', 'Lee', NOW(), 'secret', 1, 1, 'dg', 'blue', 5, 1)"})
			s.createSQLQuery(q).executeUpdate();
		p.closeSession(s);
		// Clearing after the inserts makes each test's first getModel go to the database.
		EntityCacheUtil.clearCache();
	}

	/**
	 * Builds the cache key the tests expect for a Note: the "liferay_" prefix, the implementation
	 * class name, and the id in braces.
	 */
	static String key(long id) {
		return "liferay_" + NoteImpl.class.getName() + "_{" + id + "}";
	}

	@Test
	public void getModelsAndHash() {
		Note n = (Note) LiferayServiceUtil.getModel(Note.class, 1L, svc);
		assertEquals("a", n.getTitle());
		// An unknown id gives null. Passing a plain Object in place of the service also gives null
		// instead of throwing.
		assertNull(LiferayServiceUtil.getModel(Note.class, 99L, svc));
		assertNull(LiferayServiceUtil.getModel(Note.class, 1L, new Object()));
		// The hash holds each field by name, with the date stored as epoch milliseconds.
		assertEquals(Map.of("noteId", 1L, "title", "a", "createDate", n.getCreateDate().getTime()), LiferayServiceUtil.getModelHash(Note.class, n));
		assertTrue(LiferayServiceUtil.getModelHash(Note.class, null).isEmpty());
		// getModels keeps the input order and puts null where an id has no row, so the result is
		// as long as the id list.
		List<Note> list = LiferayServiceUtil.getModels(Note.class, Arrays.asList(2L, 99L, 1L), svc);
		assertEquals(2L, list.get(0).getNoteId());
		assertNull(list.get(1));
		assertEquals(1L, list.get(2).getNoteId());
	}

	@Test
	public void countListUpdate() {
		assertEquals(3, LiferayServiceUtil.cntModel(Note.class, svc));
		assertEquals(0, LiferayServiceUtil.cntModel(Note.class, new Object()));
		// Bounds 1 and 3 return two rows, ids 2 and 3. That matches a start index of 1 and an
		// exclusive end of 3 over ids 1, 2, 3.
		List<HashMap> l = LiferayServiceUtil.listModel(Note.class, 1, 3, svc);
		assertEquals(2, l.size());
		assertEquals(Arrays.asList(2L, 3L), Arrays.asList(l.get(0).get("noteId"), l.get(1).get("noteId")));
		Note n = (Note) LiferayServiceUtil.getModel(Note.class, 3L, svc);
		n.setTitle("c2");
		LiferayServiceUtil.updateModel(Note.class, n, svc);
		assertEquals("c2", LiferayServiceUtil.findObjectSql("SELECT title FROM lr_note WHERE noteId = ?", Arrays.asList(3L), p));
		n.setTitle("x".repeat(100));
		// A 100-character title must make updateModel throw a RuntimeException rather than be
		// written.
		assertThrows(RuntimeException.class, () -> LiferayServiceUtil.updateModel(Note.class, n, svc));
	}

	@Test
	public void clearCacheForms() {
		BaseModel n1 = LiferayServiceUtil.getModel(Note.class, 1L, svc);
		LiferayServiceUtil.getModel(Note.class, 2L, svc);
		// Each getModel stores the note under its key(), so the two reads leave two entries.
		assertNotNull(JedisUtil.get(key(1)));
		// Passing a model clears only that model's entry. Passing null clears every Note entry.
		// The overload that takes the persistence clears them too.
		LiferayServiceUtil.clearCache(Note.class, n1, svc);
		assertNull(JedisUtil.get(key(1)));
		assertNotNull(JedisUtil.get(key(2)));
		LiferayServiceUtil.clearCache(Note.class, null, svc);
		assertNull(JedisUtil.get(key(2)));
		LiferayServiceUtil.getModel(Note.class, 2L, svc);
		LiferayServiceUtil.clearCache(p);
		assertNull(JedisUtil.get(key(2)));
	}

	@Test
	public void sqlThroughSessionAndDialect() {
		// executeSql returns the number of rows changed, and returns 0 for a missing table rather
		// than throwing.
		assertEquals(1, LiferayServiceUtil.executeSql("UPDATE lr_note SET title = ? WHERE noteId = ?", Arrays.asList("b2", 2L), p));
		assertEquals(0, LiferayServiceUtil.executeSql("UPDATE lr_nowhere SET x = 1", null, p));
		// Start 0 and end 1 keep one row. Multi-column rows come back as Object arrays. ALL_POS
		// for both bounds returns every key.
		List rows = LiferayServiceUtil.findSql("SELECT noteId, title FROM lr_note WHERE noteId >= ? ORDER BY noteId", Arrays.asList(2L), 0, 1, p);
		assertEquals(1, rows.size());
		assertArrayEquals(new Object[] {2L, "b2"}, (Object[]) rows.get(0));
		assertEquals(Arrays.asList(1L, 2L, 3L), LiferayServiceUtil.findPKSql("SELECT noteId FROM lr_note ORDER BY noteId", null, QueryUtil.ALL_POS, QueryUtil.ALL_POS, p));
		assertEquals("b2", LiferayServiceUtil.findObjectSql("SELECT title FROM lr_note WHERE noteId = ?", Arrays.asList(2L), p));
		// No matching row gives null from findObjectSql, and a query that fails gives null from
		// findSql.
		assertNull(LiferayServiceUtil.findObjectSql("SELECT title FROM lr_note WHERE noteId = ?", Arrays.asList(99L), p));
		assertNull(LiferayServiceUtil.findSql("SELECT x FROM lr_nowhere", null, 0, 1, p));
	}

	@Test
	public void liferayUserThroughSoap() {
		// Reads the user row inserted in setUp. An unknown id gives null.
		User u = (User) LiferayServiceUtil.getLiferayModel(User.class, 7L);
		assertEquals("u@x.org", u.getEmailAddress());
		assertNull(LiferayServiceUtil.getLiferayModel(User.class, 99L));
		HashMap h = LiferayServiceUtil.getLiferayModelHash(User.class, u);
		// The hash exposes the address, the names, and both boolean flags as false. The loop below
		// checks that the password, digest, password date and reminder answer are left out.
		assertEquals(Arrays.asList("u@x.org", "Ann", false, false), Arrays.asList(h.get("emailAddress"), h.get("firstName"), h.get("passwordEncrypted"), h.get("passwordReset")));
		for (String k : new String[] {"password", "digest", "passwordModifiedDate", "reminderQueryAnswer"})
			assertFalse(k, h.containsKey(k));
		assertTrue(LiferayServiceUtil.getLiferayModelHash(User.class, null).isEmpty());
		// listLiferayModel with a null argument must throw.
		assertThrows(Exception.class, () -> LiferayServiceUtil.listLiferayModel(User.class, null));
	}
}
