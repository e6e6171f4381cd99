/*
 * Tests the static SQL helpers in CommonViewUtil against a real table, dao_view. The table is
 * recreated once per class and refilled with three rows before every test. A query is passed in
 * parts: select list, table, a where clause with ? placeholders plus a parameter array, and an
 * order clause. Results come back as scalars, mapped objects, raw rows or hashes with renamed
 * keys, paged through PagerInfo where one is given.
 */
package com.pelmevia.common.serv;

import static com.pelmevia.common.serv.CommonViewUtil.*;
import static org.junit.Assert.*;

import com.pelmevia.common.dto.PagerInfo;
import com.pelmevia.common.dto.PagerResult;
import java.util.*;
import org.junit.*;
import org.springframework.jdbc.core.RowMapper;

public class CommonViewUtilTest {
	/**
	 * Maps each select expression to the key it gets in the result hash. "qty*2" is used as a
	 * column expression and appears under q2, as the value 40 for row b shows.
	 */
	static final CommonViewMapper M = new CommonViewMapper() {
		protected Hashtable<String, String> getColumnFieldMap() { return new Hashtable<>(Map.of("name", "n", "qty*2", "q2")); }
		public String getTableName() { return "dao_view"; }
	};
	/**
	 * Joins the first two columns: name 'c' with qty 30 gives "c30".
	 */
	static final RowMapper<String> RM = (rs, i) -> rs.getString(1) + rs.getInt(2);

	@BeforeClass
	public static void schema() {
		executeSql("drop table if exists dao_view", null);
		executeSql("create table dao_view (id int primary key, name varchar(20), qty int)", null);
	}

	@Before
	public void rows() {
		executeSql("delete from dao_view", null);
		executeSql("insert into dao_view values (1,'a',10),(2,'b',20),(3,'c',30)", null);
	}

	@Test
	public void selectObjAndSearchObjList() {
		// Page size 2 over 3 matching rows gives the first two names, a total of 3, and 2 pages,
		// since 3 rows at 2 per page round up.
		PagerResult<List<String>> p = selectObj("name", "dao_view", "qty>?", new Object[]{5}, "id", new PagerInfo().setPageSize(2), String.class);
		assertEquals(List.of("a", "b"), p.getObj());
		assertEquals(3, p.getTotalCount());
		assertEquals(2, p.getPageCount());
		// Ordering by an alias taken from the select list is accepted, here in descending order.
		p = selectObj("name as t", "dao_view", null, null, "t desc", new PagerInfo().setPageSize(2), String.class);
		assertEquals(List.of("c", "b"), p.getObj());
		assertEquals(3, p.getTotalCount());
		assertEquals(List.of("c30"), selectObj("name,qty", "dao_view", "id=?", new Object[]{3}, null, new PagerInfo(), String.class, RM).getObj());
		assertEquals(List.of(20, 30), searchObjList("qty", "dao_view", "id>?", new Object[]{1}, "id", Integer.class));
		assertEquals(List.of("a10"), searchObjList("name,qty", "dao_view", "id=?", new Object[]{1}, null, String.class, RM));
		assertEquals(List.of("a10", "b20"), searchObjList("concat(name,qty)", "dao_view", "id<?", new Object[]{3}, "id"));
		// Without a target type, each multi-column row comes back as an Object array in select
		// order.
		List<?> rows = searchObjList("name,qty", "dao_view", null, null, "id desc");
		assertEquals(3, rows.size());
		assertArrayEquals(new Object[]{"c", 30}, (Object[]) rows.get(0));
		assertEquals(Integer.valueOf(30), getObject("max(qty)", "dao_view", null, null, null, Integer.class));
	}

	@Test
	public void viewMapperSearches() {
		// Page size 1 over the 2 rows with id>1 gives 2 pages. The first page holds row b, whose
		// qty 20 doubles to 40.
		PagerResult<List<HashMap<String, Object>>> p = search(M, "id>?", new Object[]{1}, "id", new PagerInfo().setPageSize(1));
		assertEquals("b", p.getObj().get(0).get("n"));
		assertEquals(40, ((Number) p.getObj().get(0).get("q2")).intValue());
		assertEquals(2, p.getPageCount());
		assertEquals(List.of("c", "b", "a"), searchList(M, null, null, "id desc").stream().map(h -> h.get("n")).toList());
		// The two trailing numbers bound the rows returned. Over ids 1 to 3 in ascending order,
		// they select only the second row, b.
		assertEquals(List.of("b"), searchList(M, null, null, "id", 1, 2).stream().map(h -> h.get("n")).toList());
		assertEquals("c", getHash(M, "id=?", new Object[]{3}).get("n"));
		// An id with no row gives an empty hash, not null.
		assertTrue(getHash(M, "id=?", new Object[]{9}).isEmpty());
	}

	@Test
	public void executeSqlAndTableColumns() {
		assertEquals(1, executeSql("update dao_view set qty=? where id=?", new Object[]{99, 3}));
		assertEquals(Integer.valueOf(99), getObject("qty", "dao_view", "id=?", new Object[]{3}, null, Integer.class));
		// An update against a table that does not exist returns 0 instead of throwing, and
		// getTableColumns returns null for that table.
		assertEquals(0, executeSql("update dao_nosuch set x=1", null));
		assertEquals(Set.of("id", "name", "qty"), new HashSet<>(getTableColumns("dao_view")));
		assertNull(getTableColumns("dao_nosuch"));
	}
}
