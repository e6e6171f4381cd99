/*
 * Covers the SQL parser, which splits a select into columns, table, where, group by, order by and
 * limit, along with its round trip and case handling. Also covers the positions of @ parameters
 * outside quotes, and SqlMaker turning @ parameters into ? placeholders with bound values,
 * including template caching and reload.
 */
package com.pelmevia.common.util;

import static org.junit.Assert.*;

import com.pelmevia.common.maker.SqlMaker;
import com.pelmevia.testportlet.service.dao.WidgetSqlMaker;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class SqlParserTest {

	/**
	 * The fixture mixes a subquery column, a quoted alias, an alias without "as", and @ and spaces
	 * inside a string literal, with doubled spaces before "by".
	 */
	static final String SQL = "select u.*,(select count(*) from topic where topic.userId = u.userId) as cnt,u.userId \"userId\","
			+ "concat(u.firstName,u.lastName,\"^你好- @china !\") fullName from user_ u left join userExt ue on u.userId=ue.userId "
			+ "where loginTime is not null and ue.type_=@userType group  by u.userId order  by u.userId limit 1 , 1";

	public static class UserSqlMaker extends SqlMaker {
	}

	/**
	 * Columns are keyed by alias, with "*" for u.*; the other parts may carry surrounding spaces.
	 */
	private static void assertParts(SqlParser.SelectSqlObject o) {
		HashMap<String, String> cols = new HashMap<String, String>();
		cols.put("*", "u.*");
		cols.put("cnt", "(select count(*) from topic where topic.userId = u.userId)");
		cols.put("userId", "u.userId");
		cols.put("fullName", "concat(u.firstName,u.lastName,\"^你好- @china !\")");
		assertEquals(cols, o.columns);
		assertEquals("user_ u left join userExt ue on u.userId=ue.userId", o.table.trim());
		assertEquals("loginTime is not null and ue.type_=@userType", o.where.trim());
		assertEquals("u.userId", o.groupBy.trim());
		assertEquals("u.userId", o.orderBy.trim());
		assertEquals("1 , 1", o.limit.trim());
	}

	@Test
	public void parseSqlAndToSql() throws Exception {
		SqlParser.SelectSqlObject o = SqlParser.parseSql(SQL);
		assertParts(o);
		// The output of toSql must parse back to the same parts.
		assertParts(SqlParser.parseSql(SqlParser.toSql(o)));
		assertParts(SqlParser.parseSql(SQL.replace("select", "SELECT").replace("from", "FROM").replace("where", "WHERE")
				.replace("group", "GROUP").replace(" by", " BY").replace("order", "ORDER").replace("limit", "LIMIT")));
		try {
			SqlParser.parseSql("select a from t where (b = 1");
			fail();
		} catch (RuntimeException e) {
			// An unclosed parenthesis raises a parse error.
			assertTrue(e.getMessage(), e.getMessage().startsWith("parse SelectSqlObject error"));
		}
		HashMap<String, String> cols = SqlParser.parseSql("select d.areas region, o.net + o.extras gross, u.name as n from d").columns;
		assertEquals("d.areas", cols.get("region"));
		assertEquals("o.net + o.extras", cols.get("gross").trim());
		assertEquals("u.name", cols.get("n"));
	}

	@Test
	public void paramPositions() throws Exception {
		// Only @userType counts; the @ inside the string literal is skipped.
		assertEquals("{@userType=[248@1]}", SqlParser.parseSqlParams_Position(SQL).toString());
		String sql = "a = @a1 and b = 'x\\' @x' and c=@c1\r\nor d in (@a1, \"@y\", 'it''s @z', @d1)";
		StringBuilder sb = new StringBuilder();
		for (SqlParser.PositionParam p : SqlParser.parseSqlParams_PositionParamList(sql)) {
			sb.append(p.param).append(p.position).append(' ');
		}
		assertEquals("@a14@1 @c131@1 @a19@2 @d132@2 ", sb.toString());
		// Lines split on \r\n or \n, and the empty piece after the final newline is dropped.
		assertEquals(Arrays.asList("a", "", "b 你好"), SqlParser.getLineSql("a\r\n\nb 你好\n"));
	}

	@Test
	public void makeCommand() throws Exception {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("p1", 1);
		p.put("p2", "x");
		SqlMakerUtil.SimpleSqlCommand cmd = SqlMakerUtil.makeCommand("a = @p1 and b = '@p2' and c=@p2 or e=@p1\nor d = @p2", p);
		// Only unquoted @ names become ?, values follow their order of use with repeats, and each
		// line gains a trailing newline.
		assertEquals("a = ? and b = '@p2' and c=? or e=?\nor d = ?\n", cmd.sql);
		assertEquals(Arrays.asList(1, "x", 1, "x"), cmd.params);
	}

	@Test
	public void sqlMakerTemplates() throws Exception {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("name", "ann");
		p.put("type", 2);
		UserSqlMaker maker = new UserSqlMaker();
		SqlMakerUtil.SimpleSqlCommand cmd = maker.makeCommand("i4_user.sql", p);
		assertEquals("select id from user_ where 1=1 and name = ? and type = ?\n", cmd.sql);
		assertEquals(Arrays.asList("ann", 2), cmd.params);
		// The same file name resolves to a different template for WidgetSqlMaker.
		assertEquals("select id from widget where type = ?\n", new WidgetSqlMaker().makeCommand("i4_user.sql", p).sql);

		// The file is written next to i4_user.sql, so the resources must be plain files.
		File f = new File(new File(UserSqlMaker.class.getResource("i4_user.sql").toURI()).getParentFile(), "i4_late.sql");
		f.delete();
		try {
			assertNull(maker.makeCommand("i4_late.sql", p));
			FileOutputStream out = new FileOutputStream(f);
			out.write("select @type".getBytes("UTF-8"));
			out.close();
			// The result is still null because the earlier miss stays cached until
			// clearAllTmplSqls.
			assertNull(maker.makeCommand("i4_late.sql", p));
			SqlMaker.clearAllTmplSqls();
			assertEquals("select ?\n", maker.makeCommand("i4_late.sql", p).sql);
			out = new FileOutputStream(f);
			out.write("select <%= nosuch.type %>".getBytes("UTF-8"));
			out.close();
			SqlMaker.clearAllTmplSqls();
			// A template that fails to render also yields null.
			assertNull(maker.makeCommand("i4_late.sql", p));
		} finally {
			f.delete();
		}
	}
}
