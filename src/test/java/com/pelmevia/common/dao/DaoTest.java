/*
 * Integration tests for the DAO layer, run through the JdbcTemplate an ItemDao provides. Fixture
 * classes describe the tables: Item over dao_item with an auto-increment key, Link over dao_link
 * with the composite key a,b, a plain row mapper and a view mapper that reads select expressions
 * into fields. The schema is created once per class, and every test starts from dao_item rows with
 * ids 1 to 3 and an empty dao_link. Tests cover ranged and paged reads, type conversion, saves
 * with generated and given keys, composite-key lookups and key-first reads.
 */
package com.pelmevia.common.dao;

import static org.junit.Assert.*;

import com.pelmevia.common.dao.mapper.BaseMapper;
import com.pelmevia.common.dao.mapper.BaseViewMapper;
import com.pelmevia.common.dao.mapper.RBaseMapper;
import com.pelmevia.common.dao.pk.entity.BasePkObject;
import com.pelmevia.common.dto.PagerInfo;
import com.pelmevia.common.dto.PagerResult;
import java.util.*;
import org.junit.*;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

public class DaoTest {
	/**
	 * Fields carry a leading underscore the columns lack; the assertions expect, for example,
	 * column qty to arrive in _qty.
	 */
	public static class Item { long _id; String _name; int _qty; float _price; long _total; boolean _flag; }
	public static class ItemMapper extends BaseMapper<Item> {
		public String getTableName() { return "dao_item"; }
		/**
		 * Only the non-key columns; the key column comes from getPKColumn.
		 */
		public List<String> getColumnFields() { return new ArrayList<>(List.of("name", "qty", "price", "total", "flag")); }
		public String getPKColumn() { return "id"; }
		protected Item getPojo() { return new Item(); }
		/**
		 * Maps column id to itemId; pkGetBaseDaoReadsKeysFirst expects key maps under itemId,
		 * while BaseDao.searchPkHash returns them under id.
		 */
		public Hashtable<String, String> getDbColumnFieldMapping() { return new Hashtable<>(Map.of("id", "itemId")); }
	}
	public static class ItemDao extends BaseDao<Item> { protected Class<?> getMapperClass() { return ItemMapper.class; } }
	public static class ItemPkDao extends PkGetBaseDao<Item> { protected Class<?> getMapperClass() { return ItemMapper.class; } }

	public static class Link { int _a; String _b; String _note; }
	public static class LinkKey extends BasePkObject<Link> {
		int a; String b;
		LinkKey(int a, String b) { this.a = a; this.b = b; }
		/**
		 * Gives the column-to-value map that MultiPkSqlCommand.parseHash reads for the two key
		 * columns.
		 */
		public HashMap<String, Object> toPKHash() { return new HashMap<>(Map.of("a", a, "b", b)); }
	}
	public static class LinkMapper extends BaseMapper<Link> {
		public String getTableName() { return "dao_link"; }
		public List<String> getColumnFields() { return new ArrayList<>(List.of("note")); }
		public String getPKColumn() { return "a,b"; }
		public boolean multiPkColumn() { return true; }
		protected Link getPojo() { return new Link(); }
		public Hashtable<String, String> getDbColumnFieldMapping() { return new Hashtable<>(); }
	}
	public static class LinkDao extends BaseDao<Link> { protected Class<?> getMapperClass() { return LinkMapper.class; } }

	/**
	 * class is a Java keyword, so the column class is expected to land in class_.
	 */
	public static class Loose { long _id; String name; String class_; }
	public static class LooseMapper extends RBaseMapper<Loose> {
		public String getTableName() { return "dao_item"; }
		public List<String> getColumnFields() { return List.of("id", "name", "class"); }
		protected Loose getPojo() { return new Loose(); }
	}

	public static class ItemView { String title; String shout; }
	public static class ItemViewMapper extends BaseViewMapper<ItemView> {
		/**
		 * Keys are select expressions and values are fields, so upper(name) fills shout, "B" for
		 * row 2.
		 */
		protected Hashtable<String, String> getColumnFieldMap() { return new Hashtable<>(Map.of("name", "title", "upper(name)", "shout")); }
		public String getTableName() { return "dao_item"; }
		protected ItemView getPojo() { return new ItemView(); }
	}
	public static class ItemViewDao extends RBaseDao<ItemView> { protected Class<?> getMapperClass() { return ItemViewMapper.class; } }

	static JdbcTemplate jt;

	@BeforeClass
	public static void schema() {
		jt = new ItemDao().getTemplate();
		jt.execute("drop table if exists dao_item");
		// The class column is not in ItemMapper; only LooseMapper reads it.
		jt.execute("create table dao_item (id bigint auto_increment primary key, name varchar(40), qty bigint,"
				+ " price decimal(8,2), total int, flag tinyint(1), class varchar(5))");
		jt.execute("drop table if exists dao_link");
		jt.execute("create table dao_link (a int, b varchar(5), note varchar(10), primary key (a,b))");
	}

	@Before
	public void rows() {
		jt.execute("truncate dao_item");
		jt.execute("truncate dao_link");
		// With ids 1 to 3 inserted explicitly, the next generated key is expected to be 4, as
		// baseDaoSingleKey checks.
		jt.update("insert into dao_item (id,name,qty,price,total,flag,class) values"
				+ " (1,'a',10,1.5,100,1,'x'),(2,'b',20,2.5,200,0,'y'),(3,'c',30,3.5,300,1,'z')");
	}

	static List<Long> ids(List<Item> l) { return l.stream().map(i -> i._id).toList(); }

	static PagerInfo page(int n, int size) { return new PagerInfo().setPageNumber(n).setPageSize(size); }

	@Test
	public void rbaseDaoReads() {
		ItemDao d = new ItemDao();
		Object[] p = {5};
		assertEquals(List.of(1L, 2L, 3L), ids(d.listPojo()));
		// All three rows match qty > 5; start 1 and end 3 skip the first and return the next two.
		assertEquals(List.of(2L, 3L), ids(d.searchPojo("qty>?", p, "id", 1, 3)));
		PagerResult<List<Item>> r = d.searchPojo("qty>?", p, "id desc", page(2, 2));
		// Page 2 of size 2 over ids 3, 2, 1 holds only id 1, with 3 rows in 2 pages.
		assertEquals(List.of(1L), ids(r.getObj()));
		assertEquals(3, r.getTotalCount());
		assertEquals(2, r.getPageCount());
		// With paging disabled all rows come back and totalCount stays 0.
		r = d.searchPojo(null, null, "id", page(1, 2).setEnabled(false));
		assertEquals(List.of(1L, 2L, 3L), ids(r.getObj()));
		assertEquals(0, r.getTotalCount());
		r = d.pageListPojo(1, 2);
		assertEquals(2, r.getObj().size());
		assertEquals(3, r.getTotalCount());
		assertEquals(2L, d.singlePojo("name=?", new Object[]{"b"})._id);
		assertNull(d.singlePojo("name=?", new Object[]{"q"}));
		assertEquals(2, d.count("qty>?", new Object[]{15}));
		assertEquals("c", d.singleColumn("name", "id=?", new Object[]{3}));
		assertEquals(List.of("a", "b", "c"), d.listColumn("name", null, null));
		PagerResult<List<Object>> c = d.searchColumn("name", null, null, "id desc", page(1, 2));
		assertEquals(List.of("c", "b"), c.getObj());
		assertEquals(2, c.getPageCount());
		// Read errors propagate as DataAccessException, unlike savePojo and removePojo, which
		// catch them.
		assertThrows(DataAccessException.class, () -> d.searchPojo("nosuch>?", p, "id", 0, 3));
		assertThrows(DataAccessException.class, () -> d.searchPojo("nosuch>?", p, page(1, 2)));
	}

	@Test
	public void mapperConversionsLookupAndHash() {
		Item i = new ItemDao().getPojo(1L);
		// Column and field types differ: bigint into int, decimal into float, int into long,
		// tinyint(1) into boolean.
		assertEquals(10, i._qty);
		assertEquals(1.5f, i._price, 0);
		assertEquals(100L, i._total);
		assertTrue(i._flag);
		assertFalse(new ItemDao().getPojo(2L)._flag);
		Loose l = jt.query("select id,name,class from dao_item where id=1", new LooseMapper()).get(0);
		assertEquals("a", l.name);
		assertEquals("x", l.class_);
		ItemMapper m = new ItemMapper();
		Map<String, Object> h = m.toHash(i);
		assertEquals("a", h.get("name"));
		Item back = m.parseFromHash(h);
		assertEquals(List.of(1L, "a", 10, 1.5f, 100L, true), List.of(back._id, back._name, back._qty, back._price, back._total, back._flag));
		// The string "7" is expected to be converted to the int field.
		Item c = new ItemDao().copyData(new HashMap<>(Map.of("name", "z", "qty", "7")), new Item());
		assertEquals("z", c._name);
		assertEquals(7, c._qty);
	}

	@Test
	public void baseDaoSingleKey() {
		ItemDao d = new ItemDao();
		Item n = new Item();
		n._name = "new";
		n._qty = 5;
		// _id is 0, which savePojo treats like null for an auto-increment key: the row is inserted
		// without id and the generated 4 is set on n.
		assertTrue(d.savePojo(n));
		assertEquals(4L, n._id);
		assertEquals("new", d.getPojo(4L)._name);
		Item g = new Item();
		g._id = 100;
		g._name = "given";
		// Key 100 is given and no row has it, so the first save inserts with the key and the
		// second updates.
		assertTrue(d.savePojo(g));
		assertEquals("given", d.getPojo(100L)._name);
		g._name = "upd";
		assertTrue(d.savePojo(g));
		assertEquals("upd", d.getPojo(100L)._name);
		// Three fixture rows plus ids 4 and 100.
		assertEquals(5, d.count(null, null));
		assertNull(d.getPojo(99L));
		n._name = "x".repeat(50);
		// n now has key 4, so this is an update; a 50-character name does not fit varchar(40), and
		// the caught failure makes savePojo return false.
		assertFalse(d.savePojo(n));

		// qty < 25 matches id 1 (10), 2 (20), 4 (5) and 100 (qty left at 0).
		List<HashMap<String, Object>> keys = d.searchPkHash("qty<?", new Object[]{25}, "id desc", 0, 10);
		assertEquals("[{id=100}, {id=4}, {id=2}, {id=1}]", keys.toString());
		// Page 2 of size 3 by id: 1, 2, 4 then 100, with 4 in total.
		PagerResult<List<HashMap<String, Object>>> pk = d.searchPkHash("qty<?", new Object[]{25}, "id", page(2, 3));
		assertEquals("[{id=100}]", pk.getObj().toString());
		assertEquals(4, pk.getTotalCount());
		// Rows follow the order of the keys given, not the query's order.
		assertEquals(List.of(100L, 4L, 2L, 1L), ids(d.listPojoByPkHash(keys)));
		assertTrue(d.listPojoByPkHash(new ArrayList<>()).isEmpty());

		assertTrue(d.removePojo(100L));
		// The row is already gone, so no row is deleted and the result is false.
		assertFalse(d.removePojo(100L));
		// Deletes ids 2 and 3 (qty 20 and 30), leaving 1 and 4.
		assertTrue(d.removePojo("qty>?", new Object[]{15}));
		assertEquals(List.of(1L, 4L), ids(d.listPojo()));
		// The SQL error is caught and reported as false.
		assertFalse(d.removePojo("nosuch=?", new Object[]{1}));
	}

	@Test
	public void baseDaoCompositeKey() {
		LinkDao d = new LinkDao();
		// The third save with b "x" finds row (1,x) and updates it; each note is b plus the row
		// count before the save, giving x0, y1, then x2.
		for (String b : new String[]{"x", "y", "x"}) {
			Link l = new Link();
			l._a = 1;
			l._b = b;
			l._note = b + d.count(null, null);
			assertTrue(d.savePojo(l));
		}
		assertEquals(2, d.count(null, null));
		assertEquals("x2", d.getPojo(new LinkKey(1, "x"))._note);
		assertEquals("y1", d.getPojo(new HashMap<>(Map.of("a", 1, "b", "y")))._note);
		// LinkMapper's column mapping is empty, so parseHash takes each value by column name.
		assertEquals(Map.of("a", 1, "b", "x"), BaseDao.MultiPkSqlCommand.parseHash(new LinkKey(1, "x"), new LinkMapper()));
		List<HashMap<String, Object>> keys = d.searchPkHash(null, null, "b desc", 0, 10);
		assertEquals("[{a=1, b=y}, {a=1, b=x}]", keys.toString());
		assertEquals(List.of("y1", "x2"), d.listPojoByPkHash(keys).stream().map(l -> l._note).toList());
		assertTrue(d.removePojo(new LinkKey(1, "y")));
		assertNull(d.getPojo(new LinkKey(1, "y")));
		assertEquals(1, d.count(null, null));
	}

	@Test
	public void pkGetBaseDaoReadsKeysFirst() {
		ItemPkDao d = new ItemPkDao();
		assertEquals("[{itemId=3}, {itemId=2}]", d.searchPkHash(null, null, "id desc", 0, 2).toString());
		assertEquals(List.of(3L, 2L), ids(d.searchPojo(null, null, "id desc", 0, 2)));
		// qty descending puts ids 3 and 2 on the first page of size 2, with 3 rows in total.
		PagerResult<List<Item>> r = d.searchPojo(null, null, "qty desc", page(1, 2));
		assertEquals(List.of(3L, 2L), ids(r.getObj()));
		assertEquals(3, r.getTotalCount());
		assertEquals(2L, d.singlePojo("name=?", new Object[]{"b"})._id);
	}

	@Test
	public void viewMapperFillsPojoByAlias() {
		ItemView v = new ItemViewDao().singlePojo("id=?", new Object[]{2});
		assertEquals("b", v.title);
		assertEquals("B", v.shout);
	}
}
