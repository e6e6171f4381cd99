/*
 * Checks the school-term date helpers against the current date and fixed years. Also checks the
 * string, array and list conversions, including how they treat null, empty and non-numeric input.
 */
package com.pelmevia.common.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

public class SmallUtilsTest {
	/**
	 * Gives local midnight of y/m/d; clear() zeroes the time fields, and m is zero-based as in
	 * Calendar.
	 */
	static Date day(int y, int m, int d) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m, d);
		return c.getTime();
	}

	static Date add(Date d, int field, int n) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.add(field, n);
		return c.getTime();
	}

	@Test
	public void terms() {
		Date start = DateTermUtil.getCurrentTermStartDate(), now = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(start);
		// Terms start on August 1 (term 0) or February 1 (term 1).
		int term = c.get(Calendar.MONTH) == Calendar.AUGUST ? 0 : 1;
		assertEquals(day(c.get(Calendar.YEAR), term == 0 ? Calendar.AUGUST : Calendar.FEBRUARY, 1), start);
		assertTrue(start.before(now) && now.before(add(start, Calendar.MONTH, 6)));
		assertEquals(add(add(start, Calendar.MONTH, 6), Calendar.DATE, -1), DateTermUtil.getCurrentTermEndDate());
		assertEquals(term, DateTermUtil.getCurrentTerm());
		assertEquals(add(start, Calendar.MONTH, -6), DateTermUtil.getLastTermStartDate());
		assertEquals(add(start, Calendar.DATE, -1), DateTermUtil.getLastTermEndDate());
		// Both terms of one school year give the same value: a start in August 2024 gives 2024 - 0
		// + 2 = 2026, and a start in February 2025 gives 2025 - 1 + 2 = 2026.
		assertEquals(c.get(Calendar.YEAR) - term + 2, DateTermUtil.getSchoolYear(1003));
		assertEquals(DateTermUtil.getSchoolYear(1001), DateTermUtil.getGradeStartYear());
		assertEquals(day(2017, Calendar.AUGUST, 1), DateTermUtil.getTermStartDate(2017, 0));
		assertEquals(day(2018, Calendar.FEBRUARY, 1), DateTermUtil.getTermStartDate(2017, 2));
		assertEquals(day(2023, Calendar.FEBRUARY, 1), DateTermUtil.getTermStartDate(2017, 13));
		assertEquals(day(2000, Calendar.JANUARY, 1), DateTermUtil.getMinDate());
		assertEquals(day(2100, Calendar.JANUARY, 1), DateTermUtil.getMaxDate());
	}

	@Test
	public void conversions() {
		assertTrue(ConversUtil.isNumberArray("1,2.5,30"));
		// Spaces, a minus sign or a trailing comma make the check fail.
		assertFalse(ConversUtil.isNumberArray("1, 2") || ConversUtil.isNumberArray("-1") || ConversUtil.isNumberArray("1,"));
		assertEquals(Arrays.asList("a", "b"), ConversUtil.arr2List(new String[] {"a", "b"}));
		assertEquals(Arrays.asList(1L, 2L), ConversUtil.arr2List(new long[] {1, 2}));
		assertEquals(Arrays.asList(1, 2), ConversUtil.arr2List(new int[] {1, 2}));
		assertEquals("1, 2", ConversUtil.strFromArray(new int[] {1, 2}));
		assertEquals("1, 2", ConversUtil.strFromArray(new long[] {1, 2}));
		assertEquals("a, b", ConversUtil.strFromArray(new String[] {"a", "b"}));
		// A null array yields an empty string.
		assertEquals("", ConversUtil.strFromArray((int[]) null));
		assertEquals("1,2,3", ConversUtil.strFormLongList(Arrays.asList(1L, 2L, 3L)));
		assertEquals("1,2,3", ConversUtil.strFormIntList(Arrays.asList(1, 2, 3)));
		assertEquals("a,b,c", ConversUtil.strFormStrList(Arrays.asList("a", "b", "c")));
		assertEquals("", ConversUtil.strFormStrList(Collections.<String>emptyList()));
		// Entries that fail to parse become 0, and null gives an empty list.
		assertEquals(Arrays.asList(5L, 0L), ConversUtil.str2longList("5,x"));
		assertTrue(ConversUtil.str2longList(null).isEmpty());
		assertArrayEquals(new long[] {5, 0}, ConversUtil.str2longArray("5,x"));
		// A value outside int range also becomes 0.
		assertEquals(Arrays.asList(5, 0), ConversUtil.str2intList("5,99999999999"));
		assertArrayEquals(new int[] {5, 0}, ConversUtil.str2intArray("5,x"));
	}
}
