/*
 * Parses a token stream holding a SELECT-like statement into a tree, using recursive-descent
 * methods that run from program down through statement, expression and sql to the clause, cell,
 * column, unit and str rules. sql reads the select clause and then the K_FROM, K_WHERE, K_GROUP,
 * K_ORDER and K_LIMIT clauses in that fixed order, each only when its keyword is the next token.
 * Every method builds its subtree through the shared adaptor field, starting from a nil list and
 * lifting clause keywords or opening quotes to roots. Errors are reported and recovered inside
 * each method, which then returns an error node instead of throwing.
 */
package com.pelmevia.common.util.sql.output;

import org.antlr.runtime.BaseRecognizer;
import org.antlr.runtime.BitSet;
import org.antlr.runtime.DFA;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.Parser;
import org.antlr.runtime.ParserRuleReturnScope;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;
import org.antlr.runtime.tree.CommonTreeAdaptor;
import org.antlr.runtime.tree.TreeAdaptor;

/**
 * 由 ANTLR 生成的 SELECT 语句解析器
 */

@SuppressWarnings("all")
public class SelectSqlParser extends Parser {
	/**
	 * Indexed by token type: each constant below is the slot holding its own name, so
	 * tokenNames[K_SELECT] is "K_SELECT", and T__21 through T__24 are the literal tokens '*', '.',
	 * a single quote and a double quote. Slots 0 to 3 hold the runtime's reserved names.
	 * Reordering this array without renumbering the constants would make error messages name the
	 * wrong token.
	 */
	public static final String[] tokenNames = new String[] { "<invalid>", "<EOR>", "<DOWN>", "<UP>", "SWS", "K_SELECT",
			"K_FROM", "K_WHERE", "K_GROUP", "K_BY", "K_ORDER", "K_LIMIT", "NUM", "SPLIT", "LEFT_BRACKETS",
			"RIGHT_BRACKETS", "VAR", "CODE_PARAM", "PARAM", "K_OP", "UNEXPECTED_CHAR", "'*'", "'.'", "'\\''", "'\"'" };
	/**
	 * These values must match the types carried by the tokens in the input stream. Several methods
	 * compare against bare numbers instead of the names: 4 for SWS, 12 for NUM, 13 for SPLIT, and
	 * 21, 23 and 24 for '*' and the two quotes. Any renumbering has to change those literals as
	 * well.
	 */
	public static final int RIGHT_BRACKETS = 15;
	public static final int T__24 = 24;
	public static final int T__23 = 23;
	public static final int T__22 = 22;
	public static final int T__21 = 21;
	public static final int SPLIT = 13;
	public static final int PARAM = 18;
	public static final int K_BY = 9;
	public static final int SWS = 4;
	/**
	 * This is the runtime's end-of-stream type. It falls outside every range tested in str, so
	 * reaching the end inside a quoted run stops the scan, and the closing-quote match then fails.
	 */
	public static final int EOF = -1;
	public static final int K_SELECT = 5;
	public static final int UNEXPECTED_CHAR = 20;
	public static final int K_LIMIT = 11;
	public static final int NUM = 12;
	public static final int K_FROM = 6;
	public static final int K_WHERE = 7;
	public static final int K_OP = 19;
	public static final int CODE_PARAM = 17;
	public static final int VAR = 16;
	public static final int LEFT_BRACKETS = 14;
	public static final int K_GROUP = 8;
	public static final int K_ORDER = 10;

	/**
	 * Starts with a fresh RecognizerSharedState, so the follow stack and the error-recovery flag
	 * begin empty for this parser.
	 */
	public SelectSqlParser(TokenStream input) {
		this(input, new RecognizerSharedState());
	}

	/**
	 * A caller-supplied state is used as is, so recognizers given the same object share one follow
	 * stack and one set of error flags.
	 */
	public SelectSqlParser(TokenStream input, RecognizerSharedState state) {
		super(input, state);

	}

	/**
	 * Every rule method reads this field for each node it creates, links or finishes. It defaults
	 * to CommonTreeAdaptor, whose nodes wrap the stream's own Token objects.
	 */
	protected TreeAdaptor adaptor = new CommonTreeAdaptor();

	/**
	 * Replace the adaptor before calling program(). Each node operation reads the field again, so
	 * changing it mid-parse would build one tree from two adaptors.
	 */
	public void setTreeAdaptor(TreeAdaptor adaptor) {
		this.adaptor = adaptor;
	}

	public TreeAdaptor getTreeAdaptor() {
		return adaptor;
	}

	/**
	 * The runtime's error reporting uses this array to turn token types into readable names.
	 */
	public String[] getTokenNames() {
		return tokenNames;
	}

	/**
	 * Returns a fixed string naming the grammar source; nothing in this class reads it.
	 */
	public String getGrammarFileName() {
		return "D:\\CODE\\yxxs-sdk\\portlets\\yxxs-common-portlet\\docroot\\WEB-INF\\src\\com\\pelmevia\\common\\util\\sql\\SelectSql.g";
	}

	/**
	 * Result of program(). start and stop are the first and last tokens the rule covered, and tree
	 * is the finished subtree, or an error node after a failure. Every other *_return class below
	 * has this same shape for its own rule.
	 */
	public static class program_return extends ParserRuleReturnScope {
		Object tree;

		public Object getTree() {
			return tree;
		}
	}

	/**
	 * Entry point that parses one statement and returns its tree. No end-of-input match follows,
	 * so tokens after the statement stay unread and raise no error. For example, a K_FROM that
	 * appears after a WHERE clause simply ends the parse there.
	 */
	public final SelectSqlParser.program_return program() throws RecognitionException {
		SelectSqlParser.program_return retval = new SelectSqlParser.program_return();
		// LT(1) is the first token not yet consumed. It is recorded before anything is matched so
		// that the tree's token span begins here.
		retval.start = input.LT(1);

		Object root_0 = null;

		SelectSqlParser.statement_return statement1 = null;

		try {
			// nil() makes a flat list node. rulePostProcessing later collapses it: a list with one
			// child becomes that child, and an empty list becomes null.
			root_0 = adaptor.nil();

			// pushFollow records which tokens may come after the callee, so recovery inside it can
			// resync. The _fsp-- right after the call must stay paired with it; otherwise the
			// follow stack drifts for every later rule.
			pushFollow(FOLLOW_statement_in_program50);
			statement1 = statement();
			state._fsp--;

			// Adding a nil-rooted subtree adds its children rather than the list node itself,
			// which keeps the final tree flat.
			adaptor.addChild(root_0, statement1.getTree());

			// LT(-1) is the last consumed token. For a rule that consumed nothing, it is the token
			// before start.
			retval.stop = input.LT(-1);

			// Post-processing decides whether the caller receives a single node, a flat list, or
			// null for an empty match.
			retval.tree = adaptor.rulePostProcessing(root_0);
			adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

		}
		catch (RecognitionException re) {
			// reportError stays silent while the parser is already recovering. recover then skips
			// tokens until one that an enclosing rule can accept. The rule returns an error node
			// spanning start to the last consumed token instead of throwing, so callers keep
			// building around it. Exceptions other than RecognitionException are not caught and
			// propagate.
			reportError(re);
			recover(input, re);
			retval.tree = (Object) adaptor.errorNode(input, retval.start, input.LT(-1), re);

		}
		return retval;
	}

	// $ANTLR end program

	public static class statement_return extends ParserRuleReturnScope {
		Object tree;

		public Object getTree() {
			return tree;
		}
	}

	/**
	 * Only wraps expression, so after post-processing the statement's tree is exactly the
	 * expression's tree.
	 */
	public final SelectSqlParser.statement_return statement() throws RecognitionException {
		SelectSqlParser.statement_return retval = new SelectSqlParser.statement_return();
		retval.start = input.LT(1);

		Object root_0 = null;

		SelectSqlParser.expression_return expression2 = null;

		try {
			root_0 = adaptor.nil();

			pushFollow(FOLLOW_expression_in_statement62);
			expression2 = expression();
			state._fsp--;

			adaptor.addChild(root_0, expression2.getTree());

			retval.stop = input.LT(-1);

			retval.tree = adaptor.rulePostProcessing(root_0);
			adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
			retval.tree = (Object) adaptor.errorNode(input, retval.start, input.LT(-1), re);

		}
		return retval;
	}

	// $ANTLR end statement

	public static class expression_return extends ParserRuleReturnScope {
		Object tree;

		public Object getTree() {
			return tree;
		}
	}

	/**
	 * An optional leading SWS followed by sql. column and cell also call this inside brackets,
	 * which is how a nested K_SELECT in parentheses gets the full clause set.
	 */
	public final SelectSqlParser.expression_return expression() throws RecognitionException {
		SelectSqlParser.expression_return retval = new SelectSqlParser.expression_return();
		retval.start = input.LT(1);

		Object root_0 = null;

		Token SWS3 = null;
		SelectSqlParser.sql_return sql4 = null;

		Object SWS3_tree = null;

		try {
			root_0 = adaptor.nil();

			// alt1 stays 2 unless the next token is type 4 (SWS), so the SWS is consumed only when
			// present, and nothing is consumed otherwise.
			int alt1 = 2;
			int LA1_0 = input.LA(1);

			if ((LA1_0 == 4)) {
				alt1 = 1;
			}
			switch (alt1) {
				case 1:
				// SWS
				{
					SWS3 = (Token) match(input, 4, FOLLOW_SWS_in_expression76);
					SWS3_tree = (Object) adaptor.create(SWS3);
					// The leading SWS stays in the tree as a sibling placed before the sql
					// subtree.
					adaptor.addChild(root_0, SWS3_tree);

					break;
				}
			}

			// sql must begin with K_SELECT. If it does not, select_area reports the problem and
			// yields an error node, and sql still goes on to check the optional clauses.
			pushFollow(FOLLOW_sql_in_expression81);
			sql4 = sql();
			state._fsp--;

			adaptor.addChild(root_0, sql4.getTree());

			retval.stop = input.LT(-1);

			retval.tree = adaptor.rulePostProcessing(root_0);
			adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
			retval.tree = (Object) adaptor.errorNode(input, retval.start, input.LT(-1), re);

		}
		return retval;
	}

	// $ANTLR end expression

	public static class sql_return extends ParserRuleReturnScope {
		Object tree;

		public Object getTree() {
			return tree;
		}
	}

	/**
	 * Each optional clause is tried once, and only when its keyword is the next token. Example:
	 * K_SELECT VAR K_WHERE VAR K_FROM VAR parses the select and where clauses, then finds K_FROM
	 * where only K_GROUP, K_ORDER or K_LIMIT may come next, and returns with K_FROM unread.
	 */
	public final SelectSqlParser.sql_return sql() throws RecognitionException {
		SelectSqlParser.sql_return retval = new SelectSqlParser.sql_return();
		retval.start = input.LT(1);

		Object root_0 = null;

		SelectSqlParser.select_area_return select_area5 = null;

		SelectSqlParser.from_area_return from_area6 = null;

		SelectSqlParser.where_area_return where_area7 = null;

		SelectSqlParser.groupBy_area_return groupBy_area8 = null;

		SelectSqlParser.orderBy_area_return orderBy_area9 = null;

		SelectSqlParser.limit_area_return limit_area10 = null;

		try {
			root_0 = adaptor.nil();

			pushFollow(FOLLOW_select_area_in_sql94);
			// select_area is mandatory and its result is added even when it is an error node, so
			// the clause trees that follow keep their positions.
			select_area5 = select_area();
			state._fsp--;

			adaptor.addChild(root_0, select_area5.getTree());

			// No SWS is tested between clauses. The columns or cell before a keyword absorb
			// trailing SWS tokens, so the next token here is the keyword itself.
			int alt2 = 2;
			int LA2_0 = input.LA(1);

			if ((LA2_0 == K_FROM)) {
				alt2 = 1;
			}
			switch (alt2) {
				case 1:
				// from_area
				{
					pushFollow(FOLLOW_from_area_in_sql98);
					from_area6 = from_area();
					state._fsp--;

					adaptor.addChild(root_0, from_area6.getTree());

					break;
				}
			}

			int alt3 = 2;
			int LA3_0 = input.LA(1);

			// A single K_WHERE token of lookahead is enough because the where clause is the only
			// one starting with that type.
			if ((LA3_0 == K_WHERE)) {
				alt3 = 1;
			}
			switch (alt3) {
				case 1:
				// where_area
				{
					pushFollow(FOLLOW_where_area_in_sql103);
					where_area7 = where_area();
					state._fsp--;

					adaptor.addChild(root_0, where_area7.getTree());

					break;
				}
			}

			int alt4 = 2;
			int LA4_0 = input.LA(1);

			// Only K_GROUP opens this clause. The SWS? K_BY part is checked inside groupBy_area,
			// so K_GROUP without K_BY fails there rather than being skipped here.
			if ((LA4_0 == K_GROUP)) {
				alt4 = 1;
			}
			switch (alt4) {
				case 1:
				// groupBy_area
				{
					pushFollow(FOLLOW_groupBy_area_in_sql108);
					groupBy_area8 = groupBy_area();
					state._fsp--;

					adaptor.addChild(root_0, groupBy_area8.getTree());

					break;
				}
			}

			int alt5 = 2;
			int LA5_0 = input.LA(1);

			// Tested after the group check, so a K_ORDER clause written before K_GROUP ends the
			// statement and leaves the K_GROUP unread.
			if ((LA5_0 == K_ORDER)) {
				alt5 = 1;
			}
			switch (alt5) {
				case 1:
				// orderBy_area
				{
					pushFollow(FOLLOW_orderBy_area_in_sql113);
					orderBy_area9 = orderBy_area();
					state._fsp--;

					adaptor.addChild(root_0, orderBy_area9.getTree());

					break;
				}
			}

			int alt6 = 2;
			int LA6_0 = input.LA(1);

			// After the limit clause nothing else is tried, so any tokens that remain end the
			// statement.
			if ((LA6_0 == K_LIMIT)) {
				alt6 = 1;
			}
			switch (alt6) {
				case 1:
				// limit_area
				{
					pushFollow(FOLLOW_limit_area_in_sql118);
					limit_area10 = limit_area();
					state._fsp--;

					adaptor.addChild(root_0, limit_area10.getTree());

					break;
				}
			}

			// stop spans the whole statement, including the last clause that matched.
			retval.stop = input.LT(-1);

			retval.tree = adaptor.rulePostProcessing(root_0);
			adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
			retval.tree = (Object) adaptor.errorNode(input, retval.start, input.LT(-1), re);

		}
		return retval;
	}

	// $ANTLR end sql

	public static class select_area_return extends ParserRuleReturnScope {
		Object tree;

		public Object getTree() {
			return tree;
		}
	}

	/**
	 * K_SELECT becomes the root, and the columns' flattened children hang under it. Example:
	 * K_SELECT VAR SPLIT VAR gives a K_SELECT node with the three children VAR, SPLIT and VAR.
	 */
	public final SelectSqlParser.select_area_return select_area() throws RecognitionException {
		SelectSqlParser.select_area_return retval = new SelectSqlParser.select_area_return();
		retval.start = input.LT(1);

		Object root_0 = null;

		Token K_SELECT11 = null;
		SelectSqlParser.columns_return columns12 = null;

		Object K_SELECT11_tree = null;

		try {
			root_0 = adaptor.nil();

			// On a mismatch, match may first repair by dropping one unexpected token or assuming
			// the missing one, using the FOLLOW set given as the last argument. Only if neither
			// works does it throw.
			K_SELECT11 = (Token) match(input, K_SELECT, FOLLOW_K_SELECT_in_select_area133);
			K_SELECT11_tree = (Object) adaptor.create(K_SELECT11);
			// becomeRoot makes the keyword node the parent of what root_0 already holds, an empty
			// list here, so later addChild calls attach under the keyword.
			root_0 = (Object) adaptor.becomeRoot(K_SELECT11_tree, root_0);

			pushFollow(FOLLOW_columns_in_select_area139);
			// columns needs at least one column. An immediate K_FROM after K_SELECT ends in an
			// error node under K_SELECT.
			columns12 = columns();
			state._fsp--;

			adaptor.addChild(root_0, columns12.getTree());

			retval.stop = input.LT(-1);

			retval.tree = adaptor.rulePostProcessing(root_0);
			adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
			retval.tree = (Object) adaptor.errorNode(input, retval.start, input.LT(-1), re);

		}
		return retval;
	}

	// $ANTLR end select_area

	public static class from_area_return extends ParserRuleReturnScope {
		Object tree;

		public Object getTree() {
			return tree;
		}
	}

	/**
	 * Same shape as select_area, with K_FROM as the root. The body is a table_cell, which accepts
	 * SPLIT and may be empty, so a K_FROM with nothing usable after it parses without error and
	 * has no children.
	 */
	public final SelectSqlParser.from_area_return from_area() throws RecognitionException {
		SelectSqlParser.from_area_return retval = new SelectSqlParser.from_area_return();
		retval.start = input.LT(1);

		Object root_0 = null;

		Token K_FROM13 = null;
		SelectSqlParser.table_cell_return table_cell14 = null;

		Object K_FROM13_tree = null;

		try {
			root_0 = adaptor.nil();

			K_FROM13 = (Token) match(input, K_FROM, FOLLOW_K_FROM_in_from_area147);
			K_FROM13_tree = (Object) adaptor.create(K_FROM13);
			root_0 = (Object) adaptor.becomeRoot(K_FROM13_tree, root_0);

			// The table list is not split into names. It stays the flat token sequence that cell
			// accepts, with SPLIT tokens kept between entries.
			pushFollow(FOLLOW_table_cell_in_from_area151);
			table_cell14 = table_cell();
			state._fsp--;

			adaptor.addChild(root_0, table_cell14.getTree());

			retval.stop = input.LT(-1);

			retval.tree = adaptor.rulePostProcessing(root_0);
			adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
			retval.tree = (Object) adaptor.errorNode(input, retval.start, input.LT(-1), re);

		}
		return retval;
	}

	// $ANTLR end from_area

	public static class where_area_return extends ParserRuleReturnScope {
		Object tree;

		public Object getTree() {
			return tree;
		}
	}

	/**
	 * K_WHERE is the root over where_cell. The condition is not broken into comparisons, only into
	 * the flat tokens cell accepts, including bracketed groups and nested selects.
	 */
	public final SelectSqlParser.where_area_return where_area() throws RecognitionException {
		SelectSqlParser.where_area_return retval = new SelectSqlParser.where_area_return();
		retval.start = input.LT(1);

		Object root_0 = null;

		Token K_WHERE15 = null;
		SelectSqlParser.where_cell_return where_cell16 = null;

		Object K_WHERE15_tree = null;

		try {
			root_0 = adaptor.nil();

			K_WHERE15 = (Token) match(input, K_WHERE, FOLLOW_K_WHERE_in_where_area159);
			K_WHERE15_tree = (Object) adaptor.create(K_WHERE15);
			root_0 = (Object) adaptor.becomeRoot(K_WHERE15_tree, root_0);

			// Operators arrive as K_OP units inside the cell, so they sit level with the operands
			// instead of becoming parents.
			pushFollow(FOLLOW_where_cell_in_where_area163);
			where_cell16 = where_cell();
			state._fsp--;

			adaptor.addChild(root_0, where_cell16.getTree());

			retval.stop = input.LT(-1);

			retval.tree = adaptor.rulePostProcessing(root_0);
			adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
			retval.tree = (Object) adaptor.errorNode(input, retval.start, input.LT(-1), re);

		}
		return retval;
	}

	// $ANTLR end where_area

	public static class groupBy_area_return extends ParserRuleReturnScope {
		Object tree;

		public Object getTree() {
			return tree;
		}
	}

	/**
	 * K_GROUP is the root, followed by an optional SWS and a required K_BY, both kept as children
	 * ahead of the column list. Example: K_GROUP SWS K_BY SWS VAR gives K_GROUP with children SWS,
	 * K_BY, SWS and VAR.
	 */
	public final SelectSqlParser.groupBy_area_return groupBy_area() throws RecognitionException {
		SelectSqlParser.groupBy_area_return retval = new SelectSqlParser.groupBy_area_return();
		retval.start = input.LT(1);

		Object root_0 = null;

		Token K_GROUP17 = null;
		Token SWS18 = null;
		Token K_BY19 = null;
		SelectSqlParser.groupBy_cell_return groupBy_cell20 = null;

		Object K_GROUP17_tree = null;
		Object SWS18_tree = null;
		Object K_BY19_tree = null;

		try {
			root_0 = adaptor.nil();

			K_GROUP17 = (Token) match(input, K_GROUP, FOLLOW_K_GROUP_in_groupBy_area171);
			K_GROUP17_tree = (Object) adaptor.create(K_GROUP17);
			root_0 = (Object) adaptor.becomeRoot(K_GROUP17_tree, root_0);

			int alt7 = 2;
			int LA7_0 = input.LA(1);

			// Only one SWS may sit between K_GROUP and K_BY. A second one reaches the K_BY match
			// and goes through its mismatch handling.
			if ((LA7_0 == 4)) {
				alt7 = 1;
			}
			switch (alt7) {
				case 1:
				// SWS
				{
					SWS18 = (Token) match(input, 4, FOLLOW_SWS_in_groupBy_area175);
					SWS18_tree = (Object) adaptor.create(SWS18);
					adaptor.addChild(root_0, SWS18_tree);

					break;
				}
			}

			// K_BY is required. It is added as a plain child, not a root, so K_GROUP stays the
			// node that identifies the clause.
			K_BY19 = (Token) match(input, K_BY, FOLLOW_K_BY_in_groupBy_area180);
			K_BY19_tree = (Object) adaptor.create(K_BY19);
			adaptor.addChild(root_0, K_BY19_tree);

			// The group list may be empty, because cell allows zero pieces.
			pushFollow(FOLLOW_groupBy_cell_in_groupBy_area182);
			groupBy_cell20 = groupBy_cell();
			state._fsp--;

			adaptor.addChild(root_0, groupBy_cell20.getTree());

			retval.stop = input.LT(-1);

			retval.tree = adaptor.rulePostProcessing(root_0);
			adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
			retval.tree = (Object) adaptor.errorNode(input, retval.start, input.LT(-1), re);

		}
		return retval;
	}

	// $ANTLR end groupBy_area

	public static class orderBy_area_return extends ParserRuleReturnScope {
		Object tree;

		public Object getTree() {
			return tree;
		}
	}

	/**
	 * Same layout as groupBy_area, with K_ORDER as the root. The list goes through orderBy_cell,
	 * so it accepts exactly the tokens any other cell accepts.
	 */
	public final SelectSqlParser.orderBy_area_return orderBy_area() throws RecognitionException {
		SelectSqlParser.orderBy_area_return retval = new SelectSqlParser.orderBy_area_return();
		retval.start = input.LT(1);

		Object root_0 = null;

		Token K_ORDER21 = null;
		Token SWS22 = null;
		Token K_BY23 = null;
		SelectSqlParser.orderBy_cell_return orderBy_cell24 = null;

		Object K_ORDER21_tree = null;
		Object SWS22_tree = null;
		Object K_BY23_tree = null;

		try {
			root_0 = adaptor.nil();

			K_ORDER21 = (Token) match(input, K_ORDER, FOLLOW_K_ORDER_in_orderBy_area190);
			K_ORDER21_tree = (Object) adaptor.create(K_ORDER21);
			root_0 = (Object) adaptor.becomeRoot(K_ORDER21_tree, root_0);

			int alt8 = 2;
			int LA8_0 = input.LA(1);

			if ((LA8_0 == 4)) {
				alt8 = 1;
			}
			switch (alt8) {
				case 1:
				// SWS
				{
					SWS22 = (Token) match(input, 4, FOLLOW_SWS_in_orderBy_area194);
					SWS22_tree = (Object) adaptor.create(SWS22);
					adaptor.addChild(root_0, SWS22_tree);

					break;
				}
			}

			// As in groupBy_area, K_BY must follow, after at most one SWS.
			K_BY23 = (Token) match(input, K_BY, FOLLOW_K_BY_in_orderBy_area199);
			K_BY23_tree = (Object) adaptor.create(K_BY23);
			adaptor.addChild(root_0, K_BY23_tree);

			pushFollow(FOLLOW_orderBy_cell_in_orderBy_area201);
			orderBy_cell24 = orderBy_cell();
			state._fsp--;

			adaptor.addChild(root_0, orderBy_cell24.getTree());

			retval.stop = input.LT(-1);

			retval.tree = adaptor.rulePostProcessing(root_0);
			adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
			retval.tree = (Object) adaptor.errorNode(input, retval.start, input.LT(-1), re);

		}
		return retval;
	}

	// $ANTLR end orderBy_area

	public static class limit_area_return extends ParserRuleReturnScope {
		Object tree;

		public Object getTree() {
			return tree;
		}
	}

	/**
	 * K_LIMIT is the root, followed by an optional SWS and then limit_cell, which must begin with
	 * NUM.
	 */
	public final SelectSqlParser.limit_area_return limit_area() throws RecognitionException {
		SelectSqlParser.limit_area_return retval = new SelectSqlParser.limit_area_return();
		retval.start = input.LT(1);

		Object root_0 = null;

		Token K_LIMIT25 = null;
		Token SWS26 = null;
		SelectSqlParser.limit_cell_return limit_cell27 = null;

		Object K_LIMIT25_tree = null;
		Object SWS26_tree = null;

		try {
			root_0 = adaptor.nil();

			K_LIMIT25 = (Token) match(input, K_LIMIT, FOLLOW_K_LIMIT_in_limit_area209);
			K_LIMIT25_tree = (Object) adaptor.create(K_LIMIT25);
			root_0 = (Object) adaptor.becomeRoot(K_LIMIT25_tree, root_0);

			int alt9 = 2;
			int LA9_0 = input.LA(1);

			if ((LA9_0 == 4)) {
				alt9 = 1;
			}
			switch (alt9) {
				case 1:
				// SWS
				{
					SWS26 = (Token) match(input, 4, FOLLOW_SWS_in_limit_area213);
					SWS26_tree = (Object) adaptor.create(SWS26);
					adaptor.addChild(root_0, SWS26_tree);

					break;
				}
			}

			// The count tokens are added flat under K_LIMIT, so one NUM child means a single
			// count, and NUM SPLIT NUM means two.
			pushFollow(FOLLOW_limit_cell_in_limit_area218);
			limit_cell27 = limit_cell();
			state._fsp--;

			adaptor.addChild(root_0, limit_cell27.getTree());

			retval.stop = input.LT(-1);

			retval.tree = adaptor.rulePostProcessing(root_0);
			adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
			retval.tree = (Object) adaptor.errorNode(input, retval.start, input.LT(-1), re);

		}
		return retval;
	}

	// $ANTLR end limit_area

	public static class table_cell_return extends ParserRuleReturnScope {
		Object tree;

		public Object getTree() {
			return tree;
		}
	}

	/**
	 * Adds no node of its own: the cell's tree passes straight through. In the result, the clause
	 * body can be identified only by its parent keyword node.
	 */
	public final SelectSqlParser.table_cell_return table_cell() throws RecognitionException {
		SelectSqlParser.table_cell_return retval = new SelectSqlParser.table_cell_return();
		retval.start = input.LT(1);

		Object root_0 = null;

		SelectSqlParser.cell_return cell28 = null;

		try {
			root_0 = adaptor.nil();

			pushFollow(FOLLOW_cell_in_table_cell230);
			cell28 = cell();
			state._fsp--;

			adaptor.addChild(root_0, cell28.getTree());

			retval.stop = input.LT(-1);

			retval.tree = adaptor.rulePostProcessing(root_0);
			adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
			retval.tree = (Object) adaptor.errorNode(input, retval.start, input.LT(-1), re);

		}
		return retval;
	}

	// $ANTLR end table_cell

	public static class where_cell_return extends ParserRuleReturnScope {
		Object tree;

		public Object getTree() {
			return tree;
		}
	}

	/**
	 * Same pass-through as table_cell, used only by where_area.
	 */
	public final SelectSqlParser.where_cell_return where_cell() throws RecognitionException {
		SelectSqlParser.where_cell_return retval = new SelectSqlParser.where_cell_return();
		retval.start = input.LT(1);

		Object root_0 = null;

		SelectSqlParser.cell_return cell29 = null;

		try {
			root_0 = adaptor.nil();

			pushFollow(FOLLOW_cell_in_where_cell238);
			cell29 = cell();
			state._fsp--;

			adaptor.addChild(root_0, cell29.getTree());

			retval.stop = input.LT(-1);

			retval.tree = adaptor.rulePostProcessing(root_0);
			adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
			retval.tree = (Object) adaptor.errorNode(input, retval.start, input.LT(-1), re);

		}
		return retval;
	}

	// $ANTLR end where_cell

	public static class groupBy_cell_return extends ParserRuleReturnScope {
		Object tree;

		public Object getTree() {
			return tree;
		}
	}

	/**
	 * Same pass-through as table_cell, used only by groupBy_area.
	 */
	public final SelectSqlParser.groupBy_cell_return groupBy_cell() throws RecognitionException {
		SelectSqlParser.groupBy_cell_return retval = new SelectSqlParser.groupBy_cell_return();
		retval.start = input.LT(1);

		Object root_0 = null;

		SelectSqlParser.cell_return cell30 = null;

		try {
			root_0 = adaptor.nil();

			pushFollow(FOLLOW_cell_in_groupBy_cell246);
			cell30 = cell();
			state._fsp--;

			adaptor.addChild(root_0, cell30.getTree());

			retval.stop = input.LT(-1);

			retval.tree = adaptor.rulePostProcessing(root_0);
			adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
			retval.tree = (Object) adaptor.errorNode(input, retval.start, input.LT(-1), re);

		}
		return retval;
	}

	// $ANTLR end groupBy_cell

	public static class orderBy_cell_return extends ParserRuleReturnScope {
		Object tree;

		public Object getTree() {
			return tree;
		}
	}

	/**
	 * Same pass-through as table_cell, used only by orderBy_area.
	 */
	public final SelectSqlParser.orderBy_cell_return orderBy_cell() throws RecognitionException {
		SelectSqlParser.orderBy_cell_return retval = new SelectSqlParser.orderBy_cell_return();
		retval.start = input.LT(1);

		Object root_0 = null;

		SelectSqlParser.cell_return cell31 = null;

		try {
			root_0 = adaptor.nil();

			pushFollow(FOLLOW_cell_in_orderBy_cell254);
			cell31 = cell();
			state._fsp--;

			adaptor.addChild(root_0, cell31.getTree());

			retval.stop = input.LT(-1);

			retval.tree = adaptor.rulePostProcessing(root_0);
			adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
			retval.tree = (Object) adaptor.errorNode(input, retval.start, input.LT(-1), re);

		}
		return retval;
	}

	// $ANTLR end orderBy_cell

	public static class limit_cell_return extends ParserRuleReturnScope {
		Object tree;

		public Object getTree() {
			return tree;
		}
	}

	/**
	 * Accepts NUM, or NUM SPLIT NUM, with an optional SWS after the first NUM and after SPLIT.
	 * Example: NUM SWS SPLIT SWS NUM yields five flat children in that order. A SPLIT not followed
	 * by NUM fails at the second NUM match.
	 */
	public final SelectSqlParser.limit_cell_return limit_cell() throws RecognitionException {
		SelectSqlParser.limit_cell_return retval = new SelectSqlParser.limit_cell_return();
		retval.start = input.LT(1);

		Object root_0 = null;

		Token NUM32 = null;
		Token SWS33 = null;
		Token SPLIT34 = null;
		Token SWS35 = null;
		Token NUM36 = null;

		Object NUM32_tree = null;
		Object SWS33_tree = null;
		Object SPLIT34_tree = null;
		Object SWS35_tree = null;
		Object NUM36_tree = null;

		try {
			root_0 = adaptor.nil();

			NUM32 = (Token) match(input, NUM, FOLLOW_NUM_in_limit_cell262);
			NUM32_tree = (Object) adaptor.create(NUM32);
			adaptor.addChild(root_0, NUM32_tree);

			int alt10 = 2;
			int LA10_0 = input.LA(1);

			// Only one SWS is taken here. With NUM SWS SWS SPLIT, the second SWS is not SPLIT, so
			// the optional part is skipped and both it and SPLIT stay unread.
			if ((LA10_0 == 4)) {
				alt10 = 1;
			}
			switch (alt10) {
				case 1:
				// SWS
				{
					SWS33 = (Token) match(input, 4, FOLLOW_SWS_in_limit_cell265);
					SWS33_tree = (Object) adaptor.create(SWS33);
					adaptor.addChild(root_0, SWS33_tree);

					break;
				}
			}

			int alt12 = 2;
			int LA12_0 = input.LA(1);

			// The second number is optional and is recognised only by a SPLIT appearing right
			// after the first NUM or its single SWS.
			if ((LA12_0 == SPLIT)) {
				alt12 = 1;
			}
			switch (alt12) {
				case 1:
				// SPLIT ( SWS )? NUM
				{
					SPLIT34 = (Token) match(input, SPLIT, FOLLOW_SPLIT_in_limit_cell272);
					SPLIT34_tree = (Object) adaptor.create(SPLIT34);
					adaptor.addChild(root_0, SPLIT34_tree);

					int alt11 = 2;
					int LA11_0 = input.LA(1);

					if ((LA11_0 == 4)) {
						alt11 = 1;
					}
					switch (alt11) {
						case 1:
						// SWS
						{
							SWS35 = (Token) match(input, 4, FOLLOW_SWS_in_limit_cell275);
							SWS35_tree = (Object) adaptor.create(SWS35);
							adaptor.addChild(root_0, SWS35_tree);

							break;
						}
					}

					// A trailing SWS after this NUM is not consumed by any rule, so it stays in
					// the stream after the statement.
					NUM36 = (Token) match(input, NUM, FOLLOW_NUM_in_limit_cell280);
					NUM36_tree = (Object) adaptor.create(NUM36);
					adaptor.addChild(root_0, NUM36_tree);

					break;
				}
			}

			retval.stop = input.LT(-1);

			retval.tree = adaptor.rulePostProcessing(root_0);
			adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
			retval.tree = (Object) adaptor.errorNode(input, retval.start, input.LT(-1), re);

		}
		return retval;
	}

	// $ANTLR end limit_cell

	public static class columns_return extends ParserRuleReturnScope {
		Object tree;

		public Object getTree() {
			return tree;
		}
	}

	/**
	 * One column, then zero or more SPLIT column pairs. SPLIT separates columns here because
	 * column never consumes SPLIT, unlike cell. The SPLIT tokens stay in the tree between the
	 * column children.
	 */
	public final SelectSqlParser.columns_return columns() throws RecognitionException {
		SelectSqlParser.columns_return retval = new SelectSqlParser.columns_return();
		retval.start = input.LT(1);

		Object root_0 = null;

		Token SPLIT38 = null;
		SelectSqlParser.column_return column37 = null;

		SelectSqlParser.column_return column39 = null;

		Object SPLIT38_tree = null;

		try {
			root_0 = adaptor.nil();

			pushFollow(FOLLOW_column_in_columns290);
			column37 = column();
			state._fsp--;

			adaptor.addChild(root_0, column37.getTree());

			// The loop stops at the first token that is not SPLIT, such as K_FROM. A trailing
			// SPLIT followed by K_FROM makes the next column call find nothing and fail with
			// EarlyExitException.
			loop13: while (true) {
				int alt13 = 2;
				int LA13_0 = input.LA(1);

				if ((LA13_0 == SPLIT)) {
					alt13 = 1;
				}

				switch (alt13) {
					case 1:
					// ( SPLIT column )*
					{
						SPLIT38 = (Token) match(input, SPLIT, FOLLOW_SPLIT_in_columns293);
						SPLIT38_tree = (Object) adaptor.create(SPLIT38);
						adaptor.addChild(root_0, SPLIT38_tree);

						// Each later column is parsed exactly like the first, so bracketed groups
						// and nested selects are allowed in any position.
						pushFollow(FOLLOW_column_in_columns295);
						column39 = column();
						state._fsp--;

						adaptor.addChild(root_0, column39.getTree());

						break;
					}

					default:
						break loop13;
				}
			}

			retval.stop = input.LT(-1);

			retval.tree = adaptor.rulePostProcessing(root_0);
			adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
			retval.tree = (Object) adaptor.errorNode(input, retval.start, input.LT(-1), re);

		}
		return retval;
	}

	// $ANTLR end columns

	public static class column_return extends ParserRuleReturnScope {
		Object tree;

		public Object getTree() {
			return tree;
		}
	}

	/**
	 * One or more pieces, each a unit, an SWS or a bracketed group. cnt15 counts them so the loop
	 * may stop only after at least one. Because SWS is a piece, VAR SWS VAR stays inside one
	 * column, producing three children.
	 */
	public final SelectSqlParser.column_return column() throws RecognitionException {
		SelectSqlParser.column_return retval = new SelectSqlParser.column_return();
		retval.start = input.LT(1);

		Object root_0 = null;

		Token SWS41 = null;
		Token LEFT_BRACKETS42 = null;
		Token RIGHT_BRACKETS45 = null;
		SelectSqlParser.unit_return unit40 = null;

		SelectSqlParser.cell_return cell43 = null;

		SelectSqlParser.expression_return expression44 = null;

		Object SWS41_tree = null;
		Object LEFT_BRACKETS42_tree = null;
		Object RIGHT_BRACKETS45_tree = null;

		try {
			root_0 = adaptor.nil();

			int cnt15 = 0;
			loop15: while (true) {
				// alt15 starts at 4, the exit choice. Any type not listed, including SPLIT, K_FROM
				// and the other clause keywords, leaves it there.
				int alt15 = 4;
				switch (input.LA(1)) {
					case VAR:
					case CODE_PARAM:
					case PARAM:
					// 12 is NUM, and 21, 23 and 24 are '*' and the two quote tokens. These are the
					// types, with VAR, CODE_PARAM, PARAM and K_OP, that can start a unit.
					case 12:
					case K_OP:
					case 21:
					case 23:
					case 24: {
						alt15 = 1;
						break;
					}
					case SWS: {
						alt15 = 2;
						break;
					}
					case LEFT_BRACKETS: {
						alt15 = 3;
						break;
					}

				}

				switch (alt15) {
					case 1:
					// unit
					{
						pushFollow(FOLLOW_unit_in_column305);
						unit40 = unit();
						state._fsp--;

						adaptor.addChild(root_0, unit40.getTree());

						break;
					}
					case 2:
					// SWS
					{
						SWS41 = (Token) match(input, SWS, FOLLOW_SWS_in_column307);
						SWS41_tree = (Object) adaptor.create(SWS41);
						adaptor.addChild(root_0, SWS41_tree);

						break;
					}
					case 3:
					// LEFT_BRACKETS ( cell | ( SWS )? expression ) RIGHT_BRACKETS
					{
						// The opening bracket is kept as a child, so the group stays visible as
						// bracket tokens inside the flat list, not as a subtree.
						LEFT_BRACKETS42 = (Token) match(input, LEFT_BRACKETS, FOLLOW_LEFT_BRACKETS_in_column310);
						LEFT_BRACKETS42_tree = (Object) adaptor.create(LEFT_BRACKETS42);
						adaptor.addChild(root_0, LEFT_BRACKETS42_tree);

						// After LEFT_BRACKETS, a K_SELECT, or an SWS followed by K_SELECT, means a
						// nested statement parsed by expression. Anything a cell can start with,
						// including an immediate RIGHT_BRACKETS for an empty pair, goes to cell.
						// Example: LEFT_BRACKETS SWS K_SELECT takes alt 2, while LEFT_BRACKETS SWS
						// VAR takes alt 1.
						int alt14 = 2;
						switch (input.LA(1)) {
							case VAR:
							case CODE_PARAM:
							case LEFT_BRACKETS:
							case PARAM:
							case RIGHT_BRACKETS:
							case 12:
							case 13:
							case K_OP:
							case 21:
							case 23:
							case 24: {
								alt14 = 1;
								break;
							}
							case SWS: {
								// SWS can begin either choice, so the second token decides. An SWS
								// followed by anything else, such as K_FROM, has no valid choice
								// and throws.
								int LA14_2 = input.LA(2);

								if ((LA14_2 == K_SELECT)) {
									alt14 = 2;
								} else if ((LA14_2 == SWS || (LA14_2 >= NUM && LA14_2 <= K_OP) || LA14_2 == 21
										|| (LA14_2 >= 23 && LA14_2 <= 24))) {
									alt14 = 1;
								} else {
									// This exception is caught by the method's own handler, so the
									// whole column, not just the group, becomes an error node.
									NoViableAltException nvae = new NoViableAltException("", 14, 2, input);

									throw nvae;
								}
								break;
							}
							case K_SELECT: {
								alt14 = 2;
								break;
							}
							default:
								NoViableAltException nvae = new NoViableAltException("", 14, 0, input);

								throw nvae;
						}

						switch (alt14) {
							case 1:
							// cell
							{
								pushFollow(FOLLOW_cell_in_column313);
								cell43 = cell();
								state._fsp--;

								adaptor.addChild(root_0, cell43.getTree());

								break;
							}
							case 2:
							// ( SWS )? expression
							{
								// expression consumes the optional SWS itself, which is why the
								// branch starts at expression even when an SWS comes first.
								pushFollow(FOLLOW_expression_in_column315);
								expression44 = expression();
								state._fsp--;

								adaptor.addChild(root_0, expression44.getTree());

								break;
							}
						}

						// The closing bracket is required after either choice. A nested select
						// with clauses ends here because its inner cells stop at RIGHT_BRACKETS.
						RIGHT_BRACKETS45 = (Token) match(input, RIGHT_BRACKETS, FOLLOW_RIGHT_BRACKETS_in_column318);
						RIGHT_BRACKETS45_tree = (Object) adaptor.create(RIGHT_BRACKETS45);
						adaptor.addChild(root_0, RIGHT_BRACKETS45_tree);

						break;
					}

					// cnt15 is 0 only when the very first token fits none of the three pieces. In
					// that case EarlyExitException reports an empty column.
					default:
						if (cnt15 >= 1)
							break loop15;
						EarlyExitException eee = new EarlyExitException(15, input);
						throw eee;
				}
				// Counted only after a piece was actually consumed, so the exit test above sees
				// how many pieces are already in the column.
				cnt15++;
			}

			retval.stop = input.LT(-1);

			retval.tree = adaptor.rulePostProcessing(root_0);
			adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
			retval.tree = (Object) adaptor.errorNode(input, retval.start, input.LT(-1), re);

		}
		return retval;
	}

	// $ANTLR end column

	public static class cell_return extends ParserRuleReturnScope {
		Object tree;

		public Object getTree() {
			return tree;
		}
	}

	/**
	 * Zero or more units, SPLIT tokens, SWS tokens or bracketed groups. Unlike column, it can be
	 * empty and it absorbs SPLIT. It ends without error at the first other token, such as a clause
	 * keyword or RIGHT_BRACKETS.
	 */
	public final SelectSqlParser.cell_return cell() throws RecognitionException {
		SelectSqlParser.cell_return retval = new SelectSqlParser.cell_return();
		retval.start = input.LT(1);

		Object root_0 = null;

		Token SPLIT47 = null;
		Token SWS48 = null;
		Token LEFT_BRACKETS49 = null;
		Token RIGHT_BRACKETS52 = null;
		SelectSqlParser.unit_return unit46 = null;

		SelectSqlParser.cell_return cell50 = null;

		SelectSqlParser.expression_return expression51 = null;

		Object SPLIT47_tree = null;
		Object SWS48_tree = null;
		Object LEFT_BRACKETS49_tree = null;
		Object RIGHT_BRACKETS52_tree = null;

		try {
			root_0 = adaptor.nil();

			loop17: while (true) {
				// alt17 starts at 5, the exit choice, so an unlisted type, EOF included, ends the
				// loop and the cell.
				int alt17 = 5;
				switch (input.LA(1)) {
					case VAR:
					case CODE_PARAM:
					case PARAM:
					case 12:
					case K_OP:
					case 21:
					case 23:
					case 24: {
						alt17 = 1;
						break;
					}
					// Accepting SPLIT here is what lets a single cell hold lists, such as several
					// tables after K_FROM or several names after K_BY.
					case SPLIT: {
						alt17 = 2;
						break;
					}
					case SWS: {
						alt17 = 3;
						break;
					}
					case LEFT_BRACKETS: {
						alt17 = 4;
						break;
					}

				}

				switch (alt17) {
					case 1:
					// unit
					{
						pushFollow(FOLLOW_unit_in_cell330);
						unit46 = unit();
						state._fsp--;

						adaptor.addChild(root_0, unit46.getTree());

						break;
					}
					case 2:
					// SPLIT
					{
						SPLIT47 = (Token) match(input, SPLIT, FOLLOW_SPLIT_in_cell332);
						SPLIT47_tree = (Object) adaptor.create(SPLIT47);
						adaptor.addChild(root_0, SPLIT47_tree);

						break;
					}
					case 3:
					// SWS
					{
						SWS48 = (Token) match(input, SWS, FOLLOW_SWS_in_cell334);
						SWS48_tree = (Object) adaptor.create(SWS48);
						adaptor.addChild(root_0, SWS48_tree);

						break;
					}
					case 4:
					// LEFT_BRACKETS ( cell | ( SWS )? expression ) RIGHT_BRACKETS
					{
						LEFT_BRACKETS49 = (Token) match(input, LEFT_BRACKETS, FOLLOW_LEFT_BRACKETS_in_cell337);
						LEFT_BRACKETS49_tree = (Object) adaptor.create(LEFT_BRACKETS49);
						adaptor.addChild(root_0, LEFT_BRACKETS49_tree);

						// This is the same decision as in column, with the tests in a different
						// order. The token sets do not overlap, so the choice is the same for any
						// input.
						int alt16 = 2;
						switch (input.LA(1)) {
							case VAR:
							case CODE_PARAM:
							case LEFT_BRACKETS:
							case PARAM:
							case RIGHT_BRACKETS:
							case 12:
							case 13:
							case K_OP:
							case 21:
							case 23:
							case 24: {
								alt16 = 1;
								break;
							}
							case SWS: {
								int LA16_2 = input.LA(2);

								if ((LA16_2 == SWS || (LA16_2 >= NUM && LA16_2 <= K_OP) || LA16_2 == 21
										|| (LA16_2 >= 23 && LA16_2 <= 24))) {
									alt16 = 1;
								} else if ((LA16_2 == K_SELECT)) {
									alt16 = 2;
								} else {
									NoViableAltException nvae = new NoViableAltException("", 16, 2, input);

									throw nvae;
								}
								break;
							}
							case K_SELECT: {
								alt16 = 2;
								break;
							}
							default:
								NoViableAltException nvae = new NoViableAltException("", 16, 0, input);

								throw nvae;
						}

						switch (alt16) {
							case 1:
							// cell
							{
								pushFollow(FOLLOW_cell_in_cell340);
								// A bracketed cell can hold further bracketed groups. Each nesting
								// level adds Java call frames, so depth is bounded only by the
								// call stack.
								cell50 = cell();
								state._fsp--;

								adaptor.addChild(root_0, cell50.getTree());

								break;
							}
							case 2:
							// ( SWS )? expression
							{
								pushFollow(FOLLOW_expression_in_cell342);
								expression51 = expression();
								state._fsp--;

								adaptor.addChild(root_0, expression51.getTree());

								break;
							}
						}

						RIGHT_BRACKETS52 = (Token) match(input, RIGHT_BRACKETS, FOLLOW_RIGHT_BRACKETS_in_cell345);
						RIGHT_BRACKETS52_tree = (Object) adaptor.create(RIGHT_BRACKETS52);
						adaptor.addChild(root_0, RIGHT_BRACKETS52_tree);

						break;
					}

					// Leaving on the first unlisted token, rather than throwing, is what allows
					// empty clause bodies and lets the caller's keyword checks take over.
					default:
						break loop17;
				}
			}

			// For an empty cell, stop is the token before start, and the post-processed tree is
			// null, so the caller adds nothing.
			retval.stop = input.LT(-1);

			retval.tree = adaptor.rulePostProcessing(root_0);
			adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
			retval.tree = (Object) adaptor.errorNode(input, retval.start, input.LT(-1), re);

		}
		return retval;
	}

	// $ANTLR end cell

	public static class unit_return extends ParserRuleReturnScope {
		Object tree;

		public Object getTree() {
			return tree;
		}
	}

	/**
	 * Parses one leaf token, a dotted VAR pair, or a quoted string. Alternatives 3 and 5 both
	 * start with VAR, so one token cannot choose between them, and dfa18.predict makes the choice.
	 * A token that starts no alternative makes predict throw NoViableAltException, which the
	 * handler below catches.
	 */
	public final SelectSqlParser.unit_return unit() throws RecognitionException {
		SelectSqlParser.unit_return retval = new SelectSqlParser.unit_return();
		retval.start = input.LT(1);

		Object root_0 = null;

		Token char_literal53 = null;
		Token NUM54 = null;
		Token VAR55 = null;
		Token char_literal56 = null;
		Token set57 = null;
		Token CODE_PARAM58 = null;
		Token VAR59 = null;
		Token PARAM60 = null;
		Token K_OP61 = null;
		SelectSqlParser.str_return str62 = null;

		Object char_literal53_tree = null;
		Object NUM54_tree = null;
		Object VAR55_tree = null;
		Object char_literal56_tree = null;
		Object set57_tree = null;
		Object CODE_PARAM58_tree = null;
		Object VAR59_tree = null;
		Object PARAM60_tree = null;
		Object K_OP61_tree = null;

		try {
			int alt18 = 8;
			// The returned number is the position of the alternative in the rule text held by
			// DFA18, and the switch relies on that order.
			alt18 = dfa18.predict(input);
			switch (alt18) {
				case 1:
				// '*'
				{
					// Each branch creates its own nil list because the choice is only known after
					// prediction.
					root_0 = (Object) adaptor.nil();

					char_literal53 = (Token) match(input, 21, FOLLOW_21_in_unit356);
					char_literal53_tree = (Object) adaptor.create(char_literal53);
					adaptor.addChild(root_0, char_literal53_tree);

					break;
				}
				case 2:
				// NUM
				{
					root_0 = (Object) adaptor.nil();

					NUM54 = (Token) match(input, NUM, FOLLOW_NUM_in_unit358);
					NUM54_tree = (Object) adaptor.create(NUM54);
					adaptor.addChild(root_0, NUM54_tree);

					break;
				}
				case 3:
				// ( VAR '.' ( VAR | '*' ) )
				{
					root_0 = (Object) adaptor.nil();

					// Dotted pair: VAR, '.', and then VAR or '*'. Example: VAR '.' '*' gives three
					// flat children, not a single qualified-name node.
					VAR55 = (Token) match(input, VAR, FOLLOW_VAR_in_unit361);
					VAR55_tree = (Object) adaptor.create(VAR55);
					adaptor.addChild(root_0, VAR55_tree);

					char_literal56 = (Token) match(input, 22, FOLLOW_22_in_unit362);
					char_literal56_tree = (Object) adaptor.create(char_literal56);
					adaptor.addChild(root_0, char_literal56_tree);

					// The last part of the pair is a set match. VAR or type 21 ('*') is consumed
					// and added, and errorRecovery is cleared as a successful match would clear
					// it. Anything else throws MismatchedSetException, with none of the
					// single-token repair that match offers.
					set57 = input.LT(1);
					if (input.LA(1) == VAR || input.LA(1) == 21) {
						input.consume();
						adaptor.addChild(root_0, (Object) adaptor.create(set57));
						state.errorRecovery = false;
					} else {
						MismatchedSetException mse = new MismatchedSetException(null, input);
						throw mse;
					}

					break;
				}
				case 4:
				// CODE_PARAM
				{
					root_0 = (Object) adaptor.nil();

					CODE_PARAM58 = (Token) match(input, CODE_PARAM, FOLLOW_CODE_PARAM_in_unit370);
					CODE_PARAM58_tree = (Object) adaptor.create(CODE_PARAM58);
					adaptor.addChild(root_0, CODE_PARAM58_tree);

					break;
				}
				case 5:
				// VAR
				{
					root_0 = (Object) adaptor.nil();

					VAR59 = (Token) match(input, VAR, FOLLOW_VAR_in_unit372);
					VAR59_tree = (Object) adaptor.create(VAR59);
					adaptor.addChild(root_0, VAR59_tree);

					break;
				}
				case 6:
				// PARAM
				{
					root_0 = (Object) adaptor.nil();

					PARAM60 = (Token) match(input, PARAM, FOLLOW_PARAM_in_unit374);
					PARAM60_tree = (Object) adaptor.create(PARAM60);
					adaptor.addChild(root_0, PARAM60_tree);

					break;
				}
				case 7:
				// K_OP
				{
					root_0 = (Object) adaptor.nil();

					K_OP61 = (Token) match(input, K_OP, FOLLOW_K_OP_in_unit376);
					K_OP61_tree = (Object) adaptor.create(K_OP61);
					adaptor.addChild(root_0, K_OP61_tree);

					break;
				}
				case 8:
				// str
				{
					root_0 = (Object) adaptor.nil();

					// Strings are the only unit that can return a rooted subtree rather than a
					// single leaf.
					pushFollow(FOLLOW_str_in_unit378);
					str62 = str();
					state._fsp--;

					adaptor.addChild(root_0, str62.getTree());

					break;
				}
			}
			retval.stop = input.LT(-1);

			retval.tree = adaptor.rulePostProcessing(root_0);
			adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
			retval.tree = (Object) adaptor.errorNode(input, retval.start, input.LT(-1), re);

		}
		return retval;
	}

	// $ANTLR end unit

	public static class str_return extends ParserRuleReturnScope {
		Object tree;

		public Object getTree() {
			return tree;
		}
	}

	/**
	 * A quoted run. The opening quote becomes the root, every token up to the next quote of the
	 * same kind becomes a child, and the closing quote is matched but left out of the tree. No
	 * escape is recognised, so the first matching quote ends the string. Example: single quote,
	 * VAR, double quote, VAR, single quote gives a single-quote root with children VAR, double
	 * quote and VAR.
	 */
	public final SelectSqlParser.str_return str() throws RecognitionException {
		SelectSqlParser.str_return retval = new SelectSqlParser.str_return();
		retval.start = input.LT(1);

		Object root_0 = null;

		Token char_literal63 = null;
		Token wildcard64 = null;
		Token char_literal65 = null;
		Token char_literal66 = null;
		Token wildcard67 = null;
		Token char_literal68 = null;

		Object char_literal63_tree = null;
		Object wildcard64_tree = null;
		Object char_literal65_tree = null;
		Object char_literal66_tree = null;
		Object wildcard67_tree = null;
		Object char_literal68_tree = null;

		try {
			root_0 = adaptor.nil();

			int alt21 = 2;
			int LA21_0 = input.LA(1);

			// Only the two quote types can start a string. Anything else throws here, although
			// unit's prediction normally prevents that.
			if ((LA21_0 == 23)) {
				alt21 = 1;
			} else if ((LA21_0 == 24)) {
				alt21 = 2;
			} else {
				NoViableAltException nvae = new NoViableAltException("", 21, 0, input);

				throw nvae;
			}
			switch (alt21) {
				case 1:
				// '\\'' ( . )* '\\''
				{
					char_literal63 = (Token) match(input, 23, FOLLOW_23_in_str422);
					char_literal63_tree = (Object) adaptor.create(char_literal63);
					root_0 = (Object) adaptor.becomeRoot(char_literal63_tree, root_0);

					loop19: while (true) {
						int alt19 = 2;
						int LA19_0 = input.LA(1);

						// Inside single quotes, any type from SWS through '.' counts as content,
						// and so does the double quote. The single quote ends the loop, and so do
						// EOF and the reserved types below SWS, which leaves the closing match to
						// fail.
						if ((LA19_0 == 23)) {
							alt19 = 2;
						} else if (((LA19_0 >= SWS && LA19_0 <= T__22) || LA19_0 == T__24)) {
							alt19 = 1;
						}

						switch (alt19) {
							case 1:
							// .
							{
								wildcard64 = (Token) input.LT(1);
								// matchAny consumes the next token without returning it, so the
								// token is read with LT(1) first in order to build its node.
								matchAny(input);
								wildcard64_tree = (Object) adaptor.create(wildcard64);
								adaptor.addChild(root_0, wildcard64_tree);

								break;
							}

							default:
								break loop19;
						}
					}

					// The matched token is not added to the tree, so the string node ends at its
					// last content token. Its span, set below, still includes the closing quote.
					char_literal65 = (Token) match(input, 23, FOLLOW_23_in_str428);

					break;
				}
				case 2:
				// '\"' ( . )* '\"'
				{
					char_literal66 = (Token) match(input, 24, FOLLOW_24_in_str433);
					char_literal66_tree = (Object) adaptor.create(char_literal66);
					root_0 = (Object) adaptor.becomeRoot(char_literal66_tree, root_0);

					loop20: while (true) {
						int alt20 = 2;
						int LA20_0 = input.LA(1);

						// Mirror of the single-quote loop: types SWS through the single quote are
						// content, and the double quote ends it.
						if ((LA20_0 == 24)) {
							alt20 = 2;
						} else if (((LA20_0 >= SWS && LA20_0 <= 23))) {
							alt20 = 1;
						}

						switch (alt20) {
							case 1:
							// .
							{
								wildcard67 = (Token) input.LT(1);
								matchAny(input);
								wildcard67_tree = (Object) adaptor.create(wildcard67);
								adaptor.addChild(root_0, wildcard67_tree);

								break;
							}

							default:
								break loop20;
						}
					}

					char_literal68 = (Token) match(input, 24, FOLLOW_24_in_str439);

					break;
				}
			}
			// stop is the closing quote, so the span includes both quotes even though only the
			// opening one is a node.
			retval.stop = input.LT(-1);

			retval.tree = adaptor.rulePostProcessing(root_0);
			adaptor.setTokenBoundaries(retval.tree, retval.start, retval.stop);

		}
		catch (RecognitionException re) {
			reportError(re);
			recover(input, re);
			retval.tree = (Object) adaptor.errorNode(input, retval.start, input.LT(-1), re);

		}
		return retval;
	}

	// $ANTLR end str

	protected DFA18 dfa18 = new DFA18(this);
	/**
	 * Packed tables read by the runtime DFA class, which unpackEncodedString expands into arrays.
	 * They must stay in step with the unit alternatives; editing one without the other
	 * desynchronises prediction from the switch in unit().
	 */
	static final String DFA18_eotS = "\n\uffff";
	static final String DFA18_eofS = "\3\uffff\1\11\6\uffff";
	static final String DFA18_minS = "\1\f\2\uffff\1\4\6\uffff";
	static final String DFA18_maxS = "\1\30\2\uffff\1\30\6\uffff";
	static final String DFA18_acceptS = "\1\uffff\1\1\1\2\1\uffff\1\4\1\6\1\7\1\10\1\3\1\5";
	static final String DFA18_specialS = "\n\uffff}>";
	static final String[] DFA18_transitionS = { "\1\2\3\uffff\1\3\1\4\1\5\1\6\1\uffff\1\1\1\uffff\2\7", "", "",
			"\1\11\1\uffff\3\11\1\uffff\12\11\1\uffff\1\11\1\10\2\11", "", "", "", "", "", "" };

	static final short[] DFA18_eot = DFA.unpackEncodedString(DFA18_eotS);
	static final short[] DFA18_eof = DFA.unpackEncodedString(DFA18_eofS);
	static final char[] DFA18_min = DFA.unpackEncodedStringToUnsignedChars(DFA18_minS);
	static final char[] DFA18_max = DFA.unpackEncodedStringToUnsignedChars(DFA18_maxS);
	static final short[] DFA18_accept = DFA.unpackEncodedString(DFA18_acceptS);
	static final short[] DFA18_special = DFA.unpackEncodedString(DFA18_specialS);
	static final short[][] DFA18_transition;

	static {
		int numStates = DFA18_transitionS.length;
		DFA18_transition = new short[numStates][];
		for (int i = 0; i < numStates; i++) {
			DFA18_transition[i] = DFA.unpackEncodedString(DFA18_transitionS[i]);
		}
	}

	/**
	 * Connects the shared tables to the runtime's prediction loop. decisionNumber 18 matches the
	 * alt18 decision in unit and is reported in error messages.
	 */
	class DFA18 extends org.antlr.runtime.DFA {
		public DFA18(BaseRecognizer recognizer) {
			this.recognizer = recognizer;
			this.decisionNumber = 18;
			this.eot = DFA18_eot;
			this.eof = DFA18_eof;
			this.min = DFA18_min;
			this.max = DFA18_max;
			this.accept = DFA18_accept;
			this.special = DFA18_special;
			this.transition = DFA18_transition;
		}

		/**
		 * The text reported when prediction fails. It lists the rule's eight alternatives in the
		 * order whose positions predict returns and the switch in unit uses.
		 */
		public String getDescription() {
			return "63:1: unit : ( '*' | NUM | ( VAR '.' ( VAR | '*' ) ) | CODE_PARAM | VAR | PARAM | K_OP | str );";
		}
	}

	/**
	 * Follow sets: each lists the token types that may come after the named element. They are
	 * passed to match or pushFollow so error recovery knows where it can resume, and they must be
	 * kept in step with the rule methods that use them.
	 */
	public static final BitSet FOLLOW_statement_in_program50 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_expression_in_statement62 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_SWS_in_expression76 = new BitSet(new long[] { 0x0000000000000020L });
	public static final BitSet FOLLOW_sql_in_expression81 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_select_area_in_sql94 = new BitSet(new long[] { 0x0000000000000DC2L });
	public static final BitSet FOLLOW_from_area_in_sql98 = new BitSet(new long[] { 0x0000000000000D82L });
	public static final BitSet FOLLOW_where_area_in_sql103 = new BitSet(new long[] { 0x0000000000000D02L });
	public static final BitSet FOLLOW_groupBy_area_in_sql108 = new BitSet(new long[] { 0x0000000000000C02L });
	public static final BitSet FOLLOW_orderBy_area_in_sql113 = new BitSet(new long[] { 0x0000000000000802L });
	public static final BitSet FOLLOW_limit_area_in_sql118 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_K_SELECT_in_select_area133 = new BitSet(new long[] { 0x0000000001AF5010L });
	public static final BitSet FOLLOW_columns_in_select_area139 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_K_FROM_in_from_area147 = new BitSet(new long[] { 0x0000000001AF7010L });
	public static final BitSet FOLLOW_table_cell_in_from_area151 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_K_WHERE_in_where_area159 = new BitSet(new long[] { 0x0000000001AF7010L });
	public static final BitSet FOLLOW_where_cell_in_where_area163 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_K_GROUP_in_groupBy_area171 = new BitSet(new long[] { 0x0000000000000210L });
	public static final BitSet FOLLOW_SWS_in_groupBy_area175 = new BitSet(new long[] { 0x0000000000000200L });
	public static final BitSet FOLLOW_K_BY_in_groupBy_area180 = new BitSet(new long[] { 0x0000000001AF7010L });
	public static final BitSet FOLLOW_groupBy_cell_in_groupBy_area182 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_K_ORDER_in_orderBy_area190 = new BitSet(new long[] { 0x0000000000000210L });
	public static final BitSet FOLLOW_SWS_in_orderBy_area194 = new BitSet(new long[] { 0x0000000000000200L });
	public static final BitSet FOLLOW_K_BY_in_orderBy_area199 = new BitSet(new long[] { 0x0000000001AF7010L });
	public static final BitSet FOLLOW_orderBy_cell_in_orderBy_area201 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_K_LIMIT_in_limit_area209 = new BitSet(new long[] { 0x0000000000001010L });
	public static final BitSet FOLLOW_SWS_in_limit_area213 = new BitSet(new long[] { 0x0000000000001010L });
	public static final BitSet FOLLOW_limit_cell_in_limit_area218 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_cell_in_table_cell230 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_cell_in_where_cell238 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_cell_in_groupBy_cell246 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_cell_in_orderBy_cell254 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_NUM_in_limit_cell262 = new BitSet(new long[] { 0x0000000000002012L });
	public static final BitSet FOLLOW_SWS_in_limit_cell265 = new BitSet(new long[] { 0x0000000000002002L });
	public static final BitSet FOLLOW_SPLIT_in_limit_cell272 = new BitSet(new long[] { 0x0000000000001010L });
	public static final BitSet FOLLOW_SWS_in_limit_cell275 = new BitSet(new long[] { 0x0000000000001000L });
	public static final BitSet FOLLOW_NUM_in_limit_cell280 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_column_in_columns290 = new BitSet(new long[] { 0x0000000000002002L });
	public static final BitSet FOLLOW_SPLIT_in_columns293 = new BitSet(new long[] { 0x0000000001AF5010L });
	public static final BitSet FOLLOW_column_in_columns295 = new BitSet(new long[] { 0x0000000000002002L });
	public static final BitSet FOLLOW_unit_in_column305 = new BitSet(new long[] { 0x0000000001AF5012L });
	public static final BitSet FOLLOW_SWS_in_column307 = new BitSet(new long[] { 0x0000000001AF5012L });
	public static final BitSet FOLLOW_LEFT_BRACKETS_in_column310 = new BitSet(new long[] { 0x0000000001AFF030L });
	public static final BitSet FOLLOW_cell_in_column313 = new BitSet(new long[] { 0x0000000000008000L });
	public static final BitSet FOLLOW_expression_in_column315 = new BitSet(new long[] { 0x0000000000008000L });
	public static final BitSet FOLLOW_RIGHT_BRACKETS_in_column318 = new BitSet(new long[] { 0x0000000001AF5012L });
	public static final BitSet FOLLOW_unit_in_cell330 = new BitSet(new long[] { 0x0000000001AF7012L });
	public static final BitSet FOLLOW_SPLIT_in_cell332 = new BitSet(new long[] { 0x0000000001AF7012L });
	public static final BitSet FOLLOW_SWS_in_cell334 = new BitSet(new long[] { 0x0000000001AF7012L });
	public static final BitSet FOLLOW_LEFT_BRACKETS_in_cell337 = new BitSet(new long[] { 0x0000000001AFF030L });
	public static final BitSet FOLLOW_cell_in_cell340 = new BitSet(new long[] { 0x0000000000008000L });
	public static final BitSet FOLLOW_expression_in_cell342 = new BitSet(new long[] { 0x0000000000008000L });
	public static final BitSet FOLLOW_RIGHT_BRACKETS_in_cell345 = new BitSet(new long[] { 0x0000000001AF7012L });
	public static final BitSet FOLLOW_21_in_unit356 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_NUM_in_unit358 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_VAR_in_unit361 = new BitSet(new long[] { 0x0000000000400000L });
	public static final BitSet FOLLOW_22_in_unit362 = new BitSet(new long[] { 0x0000000000210000L });
	public static final BitSet FOLLOW_set_in_unit363 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_CODE_PARAM_in_unit370 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_VAR_in_unit372 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_PARAM_in_unit374 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_K_OP_in_unit376 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_str_in_unit378 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_23_in_str422 = new BitSet(new long[] { 0x0000000001FFFFF0L });
	public static final BitSet FOLLOW_23_in_str428 = new BitSet(new long[] { 0x0000000000000002L });
	public static final BitSet FOLLOW_24_in_str433 = new BitSet(new long[] { 0x0000000001FFFFF0L });
	public static final BitSet FOLLOW_24_in_str439 = new BitSet(new long[] { 0x0000000000000002L });

}
