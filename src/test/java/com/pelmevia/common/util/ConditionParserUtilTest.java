/*
 * Checks that the condition parser builds an AND/OR tree, prints it as plain, SQL and script text,
 * and evaluates it against a parameter map. The tests also cover escaping of string values and the
 * error raised for missing variables.
 */
package com.pelmevia.common.util;

import static org.junit.Assert.*;

import com.pelmevia.common.util.ConditionParserUtil.Condition;

import java.util.HashMap;

import org.junit.Test;

public class ConditionParserUtilTest {

	/**
	 * "and" binds tighter than "or", so the tree is an OR of the and-chain and e=0.
	 */
	static final String CND = "a>1 and (b<0 or c >= 1.2) and d='haha' or e=0";

	@Test
	public void parseAndRender() throws Exception {
		Condition c = ConditionParserUtil.parseCondition(CND);
		assertEquals("{OR=[{AND=[{GT=[Var:a, Num:1]}, {OR=[{LT=[Var:b, Num:0]}, {GTE=[Var:c, Num:1.2]}]}, {EQ=[Var:d, String:haha]}]}, {EQ=[Var:e, Num:0]}]}",
				c.toHash().toString());
		assertEquals("(a > 1 and (b < 0 or c >= 1.2) and d = 'haha') or e = 0", ConditionParserUtil.ConditionToString(c));
		assertEquals("(a > 1 and (b < 0 or c >= 1.2) and d = 'haha') or e = 0", ConditionParserUtil.ConditionToSqlString(c));
		assertEquals("(a > 1 && (b < 0 || c >= 1.2) && d == 'haha') || e == 0", ConditionParserUtil.ConditionToScriptString(c));
		// Dotted names, !=, <=, || and negative numbers are accepted as input too.
		assertEquals("user.id != 2 || x <= -1.5", ConditionParserUtil.ConditionToScriptString(ConditionParserUtil.parseCondition("user.id!=2 || x<=-1.5")));
		ConditionParserUtil.main(null);
	}

	@Test
	public void testConditionWithParams() throws Exception {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("s", "a\"b\\c'\n");
		p.put("user.n", 2);
		Condition c = ConditionParserUtil.parseCondition("s = 'a\"b\\c' && user.n > 1");
		// Parameter values are inlined: strings as escaped single-quoted literals, numbers as
		// written.
		assertEquals("'a\\\"b\\\\c\\'\\n' == 'a\\\"b\\\\c' && 2 > 1", ConditionParserUtil.getTestScriptCondition(c, p));
		p.put("s", "a\"b\\c");
		assertTrue(ConditionParserUtil.testCondition(c, p));

		c = ConditionParserUtil.parseCondition(CND);
		p.put("a", 2);
		p.put("b", 1);
		p.put("c", 1.5);
		p.put("d", "haha");
		p.put("e", 1);
		// a>1, c 1.5>=1.2 and d='haha' all hold, so the and-chain is true; with a set to 0 only
		// e=0 is left, and e is 1, so the result is false.
		assertTrue(ConditionParserUtil.testCondition(c, p));
		p.put("a", 0);
		assertFalse(ConditionParserUtil.testCondition(c, p));
		p.remove("e");
		try {
			ConditionParserUtil.testCondition(c, p);
			fail();
		} catch (RuntimeException e) {
			assertEquals("vars e are not found in params", e.getMessage());
		}
	}

	@Test
	public void testBooleanScriptCondition() {
		assertTrue(ConditionParserUtil.testBooleanScriptCondition("1 < 2 && 'a' == 'a'"));
		assertFalse(ConditionParserUtil.testBooleanScriptCondition("1 > 2"));
		// An expression that yields undefined counts as false, not as an error.
		assertFalse(ConditionParserUtil.testBooleanScriptCondition("undefined"));
		try {
			ConditionParserUtil.testBooleanScriptCondition("1 >");
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("cnd run error["));
		}
	}
}
