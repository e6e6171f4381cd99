/*
 * Tests the Widget persistence layer with its Jedis-backed cache turned off and on. It also covers
 * a persistence built with PkDao, composite keys through Pair and PairMapper, and the reflective
 * ServiceUtil entry points. schema builds both tables once through the DAO's JdbcTemplate. Before
 * each test, clean empties the tables, deletes matching cache keys, and resets the static
 * persistence used by WidgetLocalServiceImpl. Cache state is checked by counting Jedis keys by
 * pattern, so key names such as entity_t.ps_widget_key_<id> and the count. and find. prefixes are
 * part of what these tests fix in place.
 */
package com.pelmevia.common.service;

import static org.junit.Assert.*;

import com.liferay.portal.NoSuchModelException;
import com.pelmevia.common.dao.PkGetBaseDao;
import com.pelmevia.common.dto.PagerInfo;
import com.pelmevia.common.dto.PagerResult;
import com.pelmevia.common.util.EncryptorUtil;
import com.pelmevia.common.util.JedisUtil;
import com.pelmevia.common.util.JsonUtil;
import com.pelmevia.testportlet.model.Widget;
import com.pelmevia.testportlet.service.WidgetLocalServiceUtil;
import com.pelmevia.testportlet.service.dao.mapper.WidgetMapper;
import com.pelmevia.testportlet.service.impl.WidgetLocalServiceImpl;
import com.pelmevia.testportlet.service.persistence.WidgetPersistenceImpl;

import java.io.Serializable;
import java.util.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class PersistenceServiceTest {

	/**
	 * Pair makes the primary key a map of id and name, matching the two-column key of ps_pair.
	 */
	public static class Pair extends Widget {
		public Pair() {}
		public Pair(int id, String name, int qty) { super(id, name, qty); }
		public Serializable getPrimaryKeyObj() {
			HashMap<String, Object> k = new HashMap<String, Object>();
			k.put("id", getId());
			k.put("name", getName());
			return k;
		}
	}

	/**
	 * Points the Widget mapper at ps_pair, with a composite key over widget_id and name and with
	 * qty as the only non-key field.
	 */
	public static class PairMapper extends WidgetMapper {
		protected Widget getPojo() { return new Pair(); }
		public String getTableName() { return "ps_pair"; }
		public String getPKColumn() { return "widget_id,name"; }
		public boolean multiPkColumn() { return true; }
		public List<String> getColumnFields() { return new ArrayList<String>(Arrays.asList("qty")); }
	}

	/**
	 * PkDao only supplies WidgetMapper as its mapper class. The tests check that a persistence
	 * built with it returns the same findByCnd result as the default one.
	 */
	public static class PkDao extends PkGetBaseDao<Widget> {
		protected Class<?> getMapperClass() { return WidgetMapper.class; }
	}

	/**
	 * A fixed timestamp used to check that the made column survives updates and decoding.
	 */
	static final Date MADE = new Date(1709798400000L);
	static JdbcTemplate jt = new WidgetPersistenceImpl.Dao(WidgetMapper.class).getTemplate();

	@BeforeClass
	public static void schema() {
		jt.execute("DROP TABLE IF EXISTS ps_widget, ps_pair");
		jt.execute("CREATE TABLE ps_widget (widget_id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(40), qty INT, made DATETIME)");
		jt.execute("CREATE TABLE ps_pair (widget_id INT, name VARCHAR(40), qty INT, PRIMARY KEY (widget_id, name))");
	}

	@Before
	public void clean() {
		jt.update("DELETE FROM ps_widget");
		jt.update("DELETE FROM ps_pair");
		// Removes every cache key containing t.ps_, so the key counts in each test start from
		// zero.
		JedisUtil.poolRemoveKeyByPattern("*t.ps_*");
		// A cache-off persistence replaces whatever an earlier test set or nulled, so that change
		// does not carry into the next test.
		WidgetLocalServiceImpl.persistence = new WidgetPersistenceImpl(false);
	}

	static String names(List<Widget> l) {
		List<String> s = new ArrayList<String>();
		// Keeps null entries, so missing rows appear as "null" in the list string.
		for (Widget w : l) s.add(w == null ? null : w.getName());
		return s.toString();
	}

	static int keys(String pattern) {
		return JedisUtil.getJedis().keys(pattern).size();
	}

	/**
	 * Builds key maps that hold only "id", the shape listPojoByPkHash takes.
	 */
	static List<HashMap<String, Object>> pks(int... ids) {
		List<HashMap<String, Object>> l = new ArrayList<HashMap<String, Object>>();
		for (int id : ids) {
			HashMap<String, Object> k = new HashMap<String, Object>();
			k.put("id", id);
			l.add(k);
		}
		return l;
	}

	@Test
	public void persistenceJobsWithCacheOffAndOn() throws Exception {
		// The same sequence runs with the cache off and then on. Every assertion must hold in both
		// modes, except the listPojoByPkHash result.
		for (boolean cache : new boolean[] { false, true }) {
			WidgetPersistenceImpl p = new WidgetPersistenceImpl(cache);
			// An id of 0 lets AUTO_INCREMENT assign the id, and update returns the widget carrying
			// it.
			Widget a = p.update(new Widget(0, "a", 1, MADE));
			Widget b = p.update(new Widget(0, "b", 2, MADE));
			Widget c = p.update(new Widget(0, "c", 3, MADE));
			assertEquals(2, p.fetchByPrimaryKey(b.getId()).getQty());
			assertEquals(JsonUtil.toJsonString(b), JsonUtil.toJsonString(p.fetchByPrimaryKey(b.getId())));
			String bc = JsonUtil.toJsonString(Arrays.asList(b, c));
			// Running twice makes the second pass read whatever the first pass may have cached.
			for (int i = 0; i < 2; i++) {
				assertEquals(bc, JsonUtil.toJsonString(p.findByCnd("qty>?", new Object[] { 1 }, "qty", 0, 10)));
				assertEquals(bc, JsonUtil.toJsonString(new WidgetPersistenceImpl(cache, new PkDao()).findByCnd("qty>=?", new Object[] { 2 }, "qty", 0, 10)));
			}
			WidgetLocalServiceImpl.persistence = p;
			// A read and write round trip through ServiceUtil must keep the stored made value.
			ServiceUtil.updateModel(Widget.class, ServiceUtil.getModel(Widget.class, c.getId()));
			assertEquals(MADE, jt.queryForObject("SELECT made FROM ps_widget WHERE widget_id=?", Date.class, c.getId()));
			assertEquals("c", p.findByPrimaryKey(c.getId()).getName());
			for (int i = 0; i < 2; i++) {
				// This runs twice, so a repeated miss behaves like the first: fetch gives null and
				// find throws NoSuchModelException.
				assertNull(p.fetchByPrimaryKey(-1));
				try {
					p.findByPrimaryKey(-1);
					fail();
				} catch (NoSuchModelException e) {
				}
			}
			assertEquals(3, p.countAll());
			assertEquals(2, p.count("qty>?", new Object[] { 1 }));
			assertEquals("[c]", names(p.findByCnd("qty>?", new Object[] { 1 }, "qty desc", 0, 1)));
			assertEquals("[b, c]", names(p.findByCnd("qty>?", new Object[] { 1 }, 0, 10)));
			assertEquals("[a, b, c]", names(p.findAll()));
			// Out of a, b and c, findAll(1, 2) yields only b, which fits a start of 1 and an
			// exclusive end of 2.
			assertEquals("[b]", names(p.findAll(1, 2)));
			assertEquals("a2", p.update(new Widget(a.getId(), "a2", 9)).getName());
			// With the cache on, the missing id -1 keeps a null slot in the result. With the cache
			// off, it is simply skipped.
			assertEquals(cache ? "[c, null, a2]" : "[c, a2]", names(p.listPojoByPkHash(pks(c.getId(), -1, a.getId()))));
			// Removing by id returns null here, and the row can no longer be fetched.
			assertNull(p.remove(a.getId()));
			assertNull(p.fetchByPrimaryKey(a.getId()));
			p.remove(b);
			assertEquals("[c]", names(p.findAll()));
			p.removeAll();
			// removeAll also deletes every ps_widget cache key.
			assertEquals(0, keys("*t.ps_widget_*"));
			assertEquals(0, p.countAll());
		}
	}

	@Test
	public void entityCacheKeysServeReadsUntilWritesOrClearCache() {
		WidgetPersistenceImpl p = new WidgetPersistenceImpl(true);
		Widget a = p.update(new Widget(0, "a", 1));
		Widget b = p.update(new Widget(0, "b", 2));
		// Each update stores the entity as JSON under entity_t.ps_widget_key_<id>.
		assertTrue(JedisUtil.poolGet("entity_t.ps_widget_key_" + a.getId()).contains("\"name\":\"a\""));
		assertEquals(2, p.countAll());
		assertEquals("[a, b]", names(p.findAll()));
		// countAll and findAll each leave one cached result, under a key carrying cnd_md5_.
		assertEquals(1, keys("count.count_t.ps_widget_cnd_md5_*"));
		assertEquals(1, keys("find.ids_t.ps_widget_cnd_md5_*"));

		// These writes go around the persistence, so the cached entity, count and id list are
		// still served and the reads below return the old values.
		jt.update("UPDATE ps_widget SET name='x'");
		jt.update("INSERT INTO ps_widget (name, qty) VALUES ('z', 3)");
		assertEquals("a", p.fetchByPrimaryKey(a.getId()).getName());
		assertEquals(2, p.countAll());
		assertEquals("[a, b]", names(p.findAll()));

		// Any update drops every count. and find. key for the table. Count and list then see the
		// direct insert, giving 3 rows including z, while a's cached entity still reports the name
		// a.
		p.update(b);
		assertEquals(0, keys("count.*t.ps_widget_*") + keys("find.*t.ps_widget_*"));
		assertEquals(3, p.countAll());
		assertEquals("[a, b, z]", names(p.findAll()));
		// clearCache(a) drops only a's entity key, so the next fetch reads x, the name from the
		// direct update.
		p.clearCache(a);
		assertEquals("x", p.fetchByPrimaryKey(a.getId()).getName());
		// Clearing a and b leaves one entity key, which by then can only be z's.
		p.clearCache(Arrays.asList(a, b));
		assertEquals(1, keys("entity_t.ps_widget_key_*"));
		// clearCache() with no argument removes every key for the table.
		p.clearCache();
		assertEquals(0, keys("*t.ps_widget_*"));

		WidgetPersistenceImpl q = new WidgetPersistenceImpl(true, PairMapper.class);
		q.update(new Pair(1, "k", 5));
		// A composite key is cached under an md5 of the key values as a JSON array in column
		// order, here [1,"k"].
		assertNotNull(JedisUtil.poolGet("entity_t.ps_pair_key_md5_" + EncryptorUtil.encode("MD5", "[1,\"k\"]")));
		// Fetching by the map key returns a Pair, because PairMapper creates Pair instances.
		Widget k = q.fetchByPrimaryKey(new Pair(1, "k", 0).getPrimaryKeyObj());
		assertTrue(k instanceof Pair);
		assertEquals(5, k.getQty());
	}

	@Test
	public void serviceUtilFindsClassesByNamingRules() {
		ServiceUtil.updateModel(Widget.class, new Widget(0, "s", 4));
		List<HashMap> l = ServiceUtil.listModel(Widget.class, 0, 10);
		// listModel rows are hashes keyed by column name, so the id is read from widget_id.
		int id = (Integer) l.get(0).get("widget_id");
		assertEquals(1, ServiceUtil.cntModel(Widget.class));
		Widget w = (Widget) ServiceUtil.getModel(Widget.class, id);
		assertEquals(w.toHash(), l.get(0));
		assertEquals(w.toHash(), ServiceUtil.getModelHash(Widget.class, w));
		assertTrue(ServiceUtil.getModelHash(Widget.class, null).isEmpty());
		// As with the persistence lists, the missing id -1 keeps a null slot and the order follows
		// the input.
		List<Widget> ms = ServiceUtil.getModels(Widget.class, Arrays.asList(-1, id));
		assertEquals("[null, s]", names(ms));

		PagerResult<List<Integer>> ids = new PagerResult<List<Integer>>(new PagerInfo().setPageNumber(3).setPageSize(1));
		ids.setObj(Arrays.asList(id));
		ids.setTotalCount(5);
		// The result keeps page 3, and a total of 5 at 1 per page gives 5 pages. Each id is turned
		// into its model hash.
		PagerResult<List<HashMap>> r = ServiceUtil.getModelHashRtFromIdResult(ids, Widget.class);
		assertEquals(3, r.getPageNumber());
		assertEquals(5, r.getPageCount());
		assertEquals(Arrays.asList(w.toHash()), r.getObj());

		// The encoded form is a JSON array of field values in mapper order, with null for an unset
		// made.
		String enc = "[" + id + ",\"s\",4,null]";
		assertEquals(enc, ServiceUtil.encodeModel(Widget.class, w));
		assertEquals(enc, ServiceUtil.encodeModel(new WidgetMapper(), w.toHash()));
		assertEquals(w.toHash(), ServiceUtil.decodeModel(new WidgetMapper(), enc));
		assertEquals(w.toHash(), ServiceUtil.decodeModel(Widget.class, enc).toHash());
		// An array shorter than the field list decodes to null.
		assertNull(ServiceUtil.decodeModel(new WidgetMapper(), "[1]"));
		// made decodes from epoch milliseconds.
		assertEquals(MADE, ((Widget) ServiceUtil.decodeModel(Widget.class, "[2,\"birch\",16,1709798400000]")).getMade());

		// With the persistence nulled, updateModel reaches WidgetLocalServiceUtil, which records
		// the model. A widget with no name makes it throw a RuntimeException whose cause reads "no
		// name".
		WidgetLocalServiceImpl.persistence = null;
		ServiceUtil.updateModel(Widget.class, w);
		assertSame(w, WidgetLocalServiceUtil.updated);
		assertEquals("no name", assertThrows(RuntimeException.class, () -> ServiceUtil.updateModel(Widget.class, new Widget(0, null, 1))).getCause().getMessage());
	}
}
