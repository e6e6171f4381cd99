/*
 * Turns a single SELECT statement into clause texts and an alias-to-expression column map, and
 * rebuilds SQL text from that map. An ANTLR-generated lexer and parser build a tree; parseSql
 * walks only its top-level children, and toStr flattens each clause subtree back into text. A
 * second grammar lists the tokens of a statement with their line and column, either in order or
 * grouped by text. getLineSql splits a statement into lines.
 */
package com.pelmevia.common.util;

import com.pelmevia.common.util.sql.output.SelectSqlLexer;
import com.pelmevia.common.util.sql.output.SelectSqlParser;
import com.pelmevia.common.util.sql.output.SqlParamLexer;
import com.pelmevia.common.util.sql.output.SqlParamParser;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonErrorNode;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.Tree;

public class SqlParser {
	/**
	 * Holds the text of each clause without its leading keyword; a clause that never appeared
	 * stays null. columns maps alias to expression, so a repeated alias keeps only the last one.
	 */
	public static class SelectSqlObject {
		public String where = null;
		public String orderBy = null;
		public String groupBy = null;
		public String limit = null;
		public String table = null;
		public HashMap<String, String> columns = new HashMap<String, String>();
	}

	public static class Position {
		int line;
		int position;

		public Position(int line, int position) {
			this.line = line;
			this.position = position;
		}

		@Override
		public String toString() {
			return this.position + "@" + this.line;
		}
	}

	public static class PositionParam {
		public Position position;
		public String param;

		public PositionParam(String param, Position position) {
			this.param = param;
			this.position = position;
		}

	}

	private static String MODE_SELECT = "select";
	private static String MODE_FROM = "from";
	private static String MODE_WHERE = "where";
	private static String MODE_ORDER = "order";
	private static String MODE_GROUP = "group";
	private static String MODE_LIMIT = "limit";

	/**
	 * Top-level child tokens whose lowercased text is not in this list are skipped by parseSql.
	 */
	private static String[] modeArr = { MODE_SELECT, MODE_FROM, MODE_WHERE, MODE_ORDER, MODE_GROUP, MODE_LIMIT, };

	/**
	 * Handles one child per clause, chosen by its lowercased token text, so "SELECT" and "select"
	 * are treated alike.
	 */
	private static SelectSqlObject parseSql(CommonTree tree) {
		SelectSqlObject sql = new SelectSqlObject();
		if (tree.getChildCount() == 0) {
			return sql;

		}
		for (int i = 0; i < tree.getChildCount(); i++) {
			CommonTree cTree = (CommonTree) tree.getChild(i);
			String txt = cTree.getToken().getText();
			if (txt == null) {
				continue;
			}
			String mode = txt.toLowerCase();
			if (!Arrays.asList(modeArr).contains(mode)) {
				continue;
			}
			if (MODE_SELECT.equals(mode)) {
				List<String> cs = new ArrayList<String>();
				String column = "";
				// Tracks how deep the walk is inside parentheses, so commas in "count(a,b)" or in
				// a subselect do not split a column.
				int areaCnt = 0;
				for (int j = 0; j < cTree.getChildCount(); j++) {
					String str = cTree.getChild(j).toString();
					if ("(".equals(str)) {
						areaCnt += 1;
					}
					if (")".equals(str)) {
						areaCnt -= 1;
					}
					// The depth is updated before this check, so a comma between "(" and ")" is
					// kept as part of the column text.
					if (areaCnt == 0 && ",".equals(str)) {
						cs.add(column.trim());
						column = "";
					} else {
						column += toStr(cTree.getChild(j));
					}
				}
				// The last column has no trailing comma, so it is added once the loop ends.
				cs.add(column.trim());
				for (String s : cs) {
					// The alias is the last space-separated word with quotes and any table prefix
					// removed: `u.userId "userId"` gives userId, and `u.*` (no space) gives "*"
					// while its expression stays `u.*`.
					String alias = s.substring(s.lastIndexOf(" ") + 1);
					alias = alias.replace("\"", "").replace("'", "");
					alias = alias.substring(alias.lastIndexOf(".") + 1);
					String c = s;
					// The expression is cut only when there are at least two words; a trailing
					// "as" is then removed as well, so "count(*) as cnt" gives "count(*)".
					if (c.split(" ").length > 1) {
						c = c.substring(0, c.lastIndexOf(" ")).trim();
						if (c.toLowerCase().endsWith(" as")) {
							c = c.substring(0, c.lastIndexOf(" ")).trim();
						}
					}
					sql.columns.put(alias, c);
				}
			}
			if (MODE_FROM.equals(mode)) {
				String from = toStr(cTree);
				// toStr lowercases keywords, so the leading keyword is always written "from" and
				// can be removed by plain text match.
				from = from.replaceFirst("from", "");
				sql.table = from;
			}
			if (MODE_WHERE.equals(mode)) {
				String where = toStr(cTree).replaceFirst("where", "");
				sql.where = where;
			}
			if (MODE_GROUP.equals(mode)) {
				String group = null;
				for (int j = 0; j < cTree.getChildCount(); j++) {
					// Only children that come after the "by" token are collected; if there is no
					// "by", groupBy stays null.
					if ("by".equalsIgnoreCase(cTree.getChild(j).getText())) {
						group = "";
					} else if (group != null) {
						group += toStr(cTree.getChild(j));
					}
				}
				sql.groupBy = group;
			}
			if (MODE_ORDER.equals(mode)) {
				String order = null;
				for (int j = 0; j < cTree.getChildCount(); j++) {
					if ("by".equalsIgnoreCase(cTree.getChild(j).getText())) {
						order = "";
					} else if (order != null) {
						order += toStr(cTree.getChild(j));
					}
				}
				sql.orderBy = order;
			}
			if (MODE_LIMIT.equals(mode)) {
				String limit = toStr(cTree);
				// Drops the first five characters, the lowercased "limit" that toStr wrote at the
				// start.
				limit = limit.substring(MODE_LIMIT.length());
				sql.limit = limit;
			}
		}

		return sql;
	}

	/**
	 * Walks the whole tree and gathers every error node it finds. The key is "line:column", so two
	 * errors at the same spot keep only one message.
	 */
	private static HashMap<String, String> getErrorMsg(Tree tree) {
		HashMap<String, String> errors = new HashMap<String, String>();
		for (int i = 0; i < tree.getChildCount(); i++) {
			Tree t = tree.getChild(i);
			// The class must match exactly; subclasses of CommonErrorNode are not counted.
			if (CommonErrorNode.class.equals(t.getClass())) {
				CommonErrorNode et = (CommonErrorNode) t;
				String p = et.trappedException.line + ":" + et.trappedException.charPositionInLine;
				String msg = "line " + p + ", " + et.trappedException.getClass().getSimpleName() + ", " + "input:" + et.getText();
				errors.put(p, msg);
			}
			errors.putAll(getErrorMsg(t));
		}

		return errors;
	}

	/**
	 * toStr writes these words in lowercase so that parseSql can match clause prefixes and "by"
	 * case-insensitively.
	 */
	private static String[] keywords = { MODE_SELECT, MODE_FROM, MODE_WHERE, MODE_ORDER, MODE_GROUP, MODE_LIMIT, "left", "right", "inner", "outer", "join", "by", };
	private static Pattern ws_p = Pattern.compile("([\\n\\t\\r ]{1,})");
	public static String[] str_flags = new String[] { "\"", "'" };

	private static String toStr(Tree tree) {
		return toStr(tree, false);
	}

	/**
	 * Rebuilds text depth first. Once a quote token is reached, every descendant is written
	 * verbatim, with no lowercasing and no whitespace collapsing, and the quote is written again
	 * after them to close the string literal.
	 */
	private static String toStr(Tree tree, boolean directAppend) {
		String s = "";
		String txt = tree.getText();

		boolean isStr = Arrays.asList(str_flags).contains(txt);
		if (!directAppend) {
			boolean iskeyword = Arrays.asList(keywords).contains(txt.toLowerCase());
			if (iskeyword) {
				s += txt.toLowerCase();
			} else {
				// Any token that holds a whitespace run becomes a single space, so "group  by"
				// comes out as "group by".
				if (ws_p.matcher(txt).find()) {
					s += " ";
				} else {
					s += tree.getText();
				}
			}
		} else {
			s += tree.getText();
		}

		for (int j = 0; j < tree.getChildCount(); j++) {
			s += toStr(tree.getChild(j), isStr || directAppend);
		}
		if (isStr) {
			s += txt;
		}
		return s;
	}

	/**
	 * 解析SQL，组成对象，忽略嵌套select
	 * 
	 * @param sql
	 * @return
	 * @throws RecognitionException
	 */
	public static SelectSqlObject parseSql(String sql) throws RecognitionException {
		// getBytes uses the platform default charset to turn the SQL into bytes for the ANTLR
		// stream.
		InputStream is = new ByteArrayInputStream(sql.getBytes());
		ANTLRInputStream input = null;
		try {
			input = new ANTLRInputStream(is);
		} catch (IOException e) {
		}
		// 创建词法分析器
		SelectSqlLexer lexer = new SelectSqlLexer(input);
		// 创建词法符号缓冲流对象
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		// 创建语法分析器
		SelectSqlParser parser = new SelectSqlParser(tokens);
		// 调用语法分析器的 program()方法，开始解析过程
		SelectSqlParser.program_return p = parser.program();
		CommonTree tree = (CommonTree) p.getTree();
		// Any syntax error throws, and the message lists the positions of the error nodes, so a
		// partial tree is never walked.
		if (parser.getNumberOfSyntaxErrors() > 0) {
			HashMap<String, String> errors = getErrorMsg(tree);
			throw new RuntimeException("parse SelectSqlObject error, errors[" + parser.getNumberOfSyntaxErrors() + "]:" + errors);
		}
		return parseSql(tree);
	}

	/**
	 * Writes "select", one "expression as alias" line per column, then from, and each of where,
	 * group by, order by and limit only when it is non-null. Column order follows HashMap
	 * iteration, not the original order.
	 */
	public static String toSql(SelectSqlObject sql) {
		StringBuilder sb = new StringBuilder();
		sb.append("select");
		sb.append("\n");
		String[] alias = sql.columns.keySet().toArray(new String[] {});
		for (int i = 0; i < alias.length; i++) {
			if (i != 0) {
				sb.append(",");
			}
			sb.append(" ").append(sql.columns.get(alias[i])).append(" ");
			sb.append("as").append(" ").append(alias[i]).append(" ");
			sb.append("\n");
		}
		sb.append("from").append(" ").append(sql.table);
		sb.append("\n");
		if (sql.where != null) {
			sb.append("where").append(" ").append(sql.where);
			sb.append("\n");
		}
		if (sql.groupBy != null) {
			sb.append("group by").append(" ").append(sql.groupBy);
			sb.append("\n");
		}
		if (sql.orderBy != null) {
			sb.append("order by").append(" ").append(sql.orderBy);
			sb.append("\n");
		}
		if (sql.limit != null) {
			sb.append("limit").append(" ").append(sql.limit);
			sb.append("\n");
		}

		return sb.toString();
	}

	/**
	 * Pre-order walk that records each node with a token as its text plus line and column. A quote
	 * token returns at once, before its children are visited, so the contents of string literals
	 * are never reported. A root without a token is skipped, but its children are still visited.
	 */
	private static List<PositionParam> parseSqlPositionParams(CommonTree tree) {
		List<PositionParam> params = new ArrayList<PositionParam>();
		if (tree == null) {
			return params;
		}
		if (tree.getToken() != null) {

			String txt = tree.getToken().getText();
			if ("\"".equals(txt) || "'".equals(txt)) {
				return params;
			}
			params.add(new PositionParam(txt, new Position(tree.getToken().getLine(), tree.getToken().getCharPositionInLine())));
		}
		if (tree.getChildCount() == 0) {
			return params;
		}
		for (int i = 0; i < tree.getChildCount(); i++) {
			CommonTree cTree = (CommonTree) tree.getChild(i);
			params.addAll(parseSqlPositionParams(cTree));
		}

		return params;
	}

	/**
	 * Groups the ordered list by token text; each list keeps its positions in the order of the
	 * walk.
	 */
	private static HashMap<String, List<Position>> parseSqlParams(CommonTree tree) {
		HashMap<String, List<Position>> params = new HashMap<String, List<Position>>();
		List<PositionParam> list = parseSqlPositionParams(tree);
		for (PositionParam pp : list) {
			String txt = pp.param;
			if (!params.containsKey(txt)) {
				params.put(txt, new ArrayList<Position>());
			}
			params.get(txt).add(pp.position);
		}
		return params;
	}

	private static CommonTree getCommonTree_SqlParams(String sql) throws RecognitionException {
		InputStream is = new ByteArrayInputStream(sql.getBytes());
		ANTLRInputStream input = null;
		try {
			input = new ANTLRInputStream(is);
		} catch (IOException e) {
		}
		// 创建词法分析器
		SqlParamLexer lexer = new SqlParamLexer(input);
		// 创建词法符号缓冲流对象
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		// 创建语法分析器
		SqlParamParser parser = new SqlParamParser(tokens);
		// 调用语法分析器的 program()方法，开始解析过程
		SqlParamParser.program_return p = parser.program();
		return (CommonTree) p.getTree();

	}

	public static HashMap<String, List<Position>> parseSqlParams_Position(String sql) throws RecognitionException {
		CommonTree tree = getCommonTree_SqlParams(sql);
		return parseSqlParams(tree);
	}

	public static List<PositionParam> parseSqlParams_PositionParamList(String sql) throws RecognitionException {
		CommonTree tree = getCommonTree_SqlParams(sql);
		return parseSqlPositionParams(tree);
	}

	/**
	 * 按行拆分SQL
	 * 
	 * @param sql
	 * @return
	 * @throws IOException
	 */
	public static List<String> getLineSql(String sql) throws IOException {
		List<String> lines = new ArrayList<String>();
		// Encodes and decodes as UTF-8, and readLine splits on \n, \r or \r\n; an empty string
		// gives an empty list.
		BufferedReader br = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(sql.getBytes(Charset.forName("utf8"))), Charset.forName("utf8")));
		String line = null;
		while ((line = br.readLine()) != null) {
			lines.add(line);
		}

		return lines;

	}

	/**
	 * Demo that parses a sample query with a subselect, aliases and a string literal, then prints
	 * the columns, the rebuilt SQL and the token positions.
	 */
	public static void main(String[] args) throws RecognitionException, IOException {
		String sqlStr = "select u.*,(select count(*) from topic where topic.userId = u.userId) as cnt,u.userId \"userId\",concat(u.firstName,u.lastName,\"^你好- @china !\") fullName "

		+ "from user_ u left join userExt ue on u.userId=ue.userId " + "where loginTime is not null and ue.type_=@userType " + "group  by u.userId " + "order  by u.userId " + "limit 1 , 1";

		SelectSqlObject sql = SqlParser.parseSql(sqlStr);
		System.out.println(sql.columns);

		System.out.println(SqlParser.toSql(sql));

		HashMap<String, List<Position>> paramsPosition = SqlParser.parseSqlParams_Position(sqlStr);
		System.out.println(paramsPosition);

	}

}
