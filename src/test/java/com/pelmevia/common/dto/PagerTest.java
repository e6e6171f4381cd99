/*
 * Checks PagerInfo page counts, including a zero page size, and PagerResult's copy of a pager, its
 * toHash map and its defaults when built from null.
 */
package com.pelmevia.common.dto;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PagerTest {
	@Test
	public void pageCountCopyAndHash() {
		PagerInfo pi = new PagerInfo().setPageNumber(2).setPageSize(10).setTotalCount(25);
		// 25 rows at 10 per page round up to 3 pages; 30 rows give exactly 3.
		assertEquals(3, pi.getPageCount());
		assertEquals(3, pi.setTotalCount(30).getPageCount());
		assertEquals(0, new PagerInfo().setPageSize(0).setTotalCount(5).getPageCount());
		PagerResult<String> r = new PagerResult<String>(pi.setPageSize(7));
		r.setObj("rows");
		// 30 rows at 7 per page round up to 5 pages.
		assertEquals(new HashMap<>(Map.of("pageNumber", 2, "pageSize", 7, "pageCount", 5, "totalCount", 30, "obj", "rows")), r.toHash());
		PagerResult<String> empty = new PagerResult<String>(null);
		assertArrayEquals(new int[] {1, 10, 0, 0}, new int[] {empty.getPageNumber(), empty.getPageSize(), empty.getTotalCount(), empty.getPageCount()});
	}
}
