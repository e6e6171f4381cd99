/*
 * Turns condition text such as a>1 and d='x' into a tree, then renders or evaluates it.
 * parseCondition(String) runs the generated CommandLexer and CommandParser, and the private
 * overload walks the resulting CommonTree into Condition nodes. Each node holds an Op and children
 * that are nested Conditions or Ceil leaves typed through the TOKENS table. ConditionToString
 * renders the tree, with a Dealer choosing the text of leaves and operators for the plain, SQL or
 * script form. testCondition substitutes parameter values into the script form and runs it in the
 * JavaScript engine to get a boolean.
 */
package com.pelmevia.common.util;

import com.pelmevia.common.util.command.output.CommandLexer;
import com.pelmevia.common.util.command.output.CommandParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.antlr.runtime.ANTLRInputStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.tree.CommonTree;

public class ConditionParserUtil {

	public static final String OP_SQL_AND = "and";
	public static final String OP_SQL_OR = "or";
	public static final String OP_SCRIPT_AND = "&&";
	public static final String OP_SCRIPT_OR = "||";
	
	public enum CeilType {
		String,Num,Var
	}
	
	public enum Op {
		AND,OR,EQ,NOT,GT,LT,GTE,LTE
	}
	
	/**
	 * Operator spellings. getOp accepts any entry and Dealer renders the first one. All ten
	 * spellings are distinct, so a lookup matches at most one operator.
	 */
	public static HashMap<Op, String[]> OP_FLAGS = new HashMap<Op, String[]>(){
		{
			this.put(Op.AND, new String[]{"and","&&"});
			this.put(Op.OR, new String[]{"or","||"});
			this.put(Op.EQ, new String[]{"="});
			this.put(Op.NOT, new String[]{"!="});
			this.put(Op.GT, new String[]{">"});
			this.put(Op.LT, new String[]{"<"});
			this.put(Op.GTE, new String[]{">="});
			this.put(Op.LTE, new String[]{"<="});
		}
	};
	/**
	 * Maps lexer token type numbers to leaf types. Only the NUM and VAR names from Command.tokens
	 * are kept, filled in the static block below.
	 */
	private static HashMap<Integer, CeilType> TOKENS = new HashMap<Integer, CeilType>(); 
	private static HashMap<String, CeilType> TokenTypeMapping = new HashMap<String, CeilType>() {
		{ put("NUM", CeilType.Num);put("VAR", CeilType.Var); }
	};
	private static Dealer defaultDealer = new Dealer();
	
	static { 
		TOKENS.clear();
		Properties tokens = new Properties();
		try {
			// Command.tokens holds NAME=number lines. A read failure is ignored and leaves TOKENS
			// empty, so later number and variable leaves get a null type.
			tokens.load(ConditionParserUtil.class.getClassLoader().getResourceAsStream("com/pelmevia/common/util/command/output/Command.tokens"));
		} catch (IOException e) {
			
		}
		for (String k : tokens.stringPropertyNames()) {
			if(TokenTypeMapping.containsKey(k)){
				TOKENS.put(Integer.parseInt(tokens.getProperty(k)),
						TokenTypeMapping.get(k));
			}
		}
		System.out.println("ConditionParserUtil:" + TOKENS);
	}
	
	/**
	 * Splits comparison operators from logical ones. parseCondition descends only into nodes whose
	 * operator is in either list, and ConditionToString puts parentheses only around nested
	 * logical groups.
	 */
	private static Op[] compOpArr = new Op[]{Op.EQ,Op.NOT,Op.GT,Op.LT,Op.GTE,Op.LTE};
	private static Op[] cndOpArr = new Op[]{Op.AND,Op.OR};

	public static class Condition {
		
		public static class Ceil{
			public Ceil(CeilType type,String v){
				this.type = type;
				this.v = v;
			}
			public CeilType type = null;
			public String v = null;
			public String toString(){
				return type+":"+v;
			}
		}
		
		public Op opration = null;
		/**
		 * 元素 列表[
		 * <br>
		 * 可以是Condition or Ceil
		 * ]
		 */
		public List children = new ArrayList();
		
		/**
		 * Produces a nested map keyed by the operator. Its single value lists child maps for
		 * nested conditions and the Ceil objects themselves for leaves.
		 */
		public HashMap toHash() {
			final List l = new ArrayList();
			for (Object o : this.children) {
				if (o.getClass().equals(Condition.class)) {
					l.add(((Condition) o).toHash());
				} else if (o.getClass().equals(Ceil.class)){
					Ceil c = (Ceil)o;
					l.add(c);
				}else {
					l.add(o);
				}
			}
			return new HashMap() {
				{ this.put(opration, l); }
			};
		}
	}

	public static class Dealer{
		/**
		 * Default leaf text: strings are wrapped in single quotes without escaping, while numbers
		 * and variable names pass through unchanged.
		 */
		public String dealDeil(Condition.Ceil c){
			String s = c.v;
			if(c.type == CeilType.String){
				s = "'"+c.v+"'";
			}
			return s;
		}
		public String dealCndFlag(Op opration){
			// Uses the first spelling, so AND renders as and and EQ as =.
			return OP_FLAGS.get(opration)[0];
		}
	}
	
	public static class SqlDealer extends Dealer{
		@Override
		public String dealCndFlag(Op opration){
			if(Op.AND.equals(opration)){
				return OP_SQL_AND;
			}else if(Op.OR.equals(opration)){
				return OP_SQL_OR;
			}
			return super.dealCndFlag(opration);
		}
	}

	/**
	 * Script form for JavaScript: strings become escaped literals, = becomes ==, and the logical
	 * operators become && and ||. The other comparisons are already valid there.
	 */
	public static class CndDealer extends Dealer{
		@Override
		public String dealDeil(Condition.Ceil c){
			if(c.type == CeilType.String){
				return scriptString(c.v);
			}
			return super.dealDeil(c);
		}
		@Override
		public String dealCndFlag(Op opration){
			if(Op.AND.equals(opration)){
				return OP_SCRIPT_AND;
			}else if(Op.OR.equals(opration)){
				return OP_SCRIPT_OR;
			}else if (Op.EQ.equals(opration)){
				return "==";
			}
			return super.dealCndFlag(opration);
		}
	}
	
	/**
	 * Builds a single-quoted JavaScript literal. It escapes backslashes, both quote kinds, line
	 * breaks and the two line separators that would end or break the literal, so it's becomes
	 * 'it\'s'.
	 */
	private static String scriptString(String v) {
		StringBuilder sb = new StringBuilder("'");
		for (char ch : v.toCharArray()) {
			switch (ch) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(ch);
			}
		}
		return sb.append("'").toString();
	}

	/**
	 * Numbers and booleans go in bare so comparisons stay numeric. Anything else is quoted, so 2
	 * stays 2 and haha becomes 'haha'.
	 */
	private static String scriptValue(Object v) {
		if (v instanceof Number || v instanceof Boolean) {
			return v.toString();
		}
		return scriptString(v.toString());
	}

	public static String ConditionToString(Condition cnd) {
		return ConditionToString(cnd,null);
	}
	
	public static String ConditionToSqlString(Condition cnd) {
		return ConditionToString(cnd,new SqlDealer());
	}
	
	public static String ConditionToScriptString(Condition cnd) {
		return ConditionToString(cnd,new CndDealer());
	}

	/**
	 * Renders the children first, recursing into nested conditions, and joins them with the node's
	 * operator. A nested and/or group is parenthesised and a comparison is not, so AND[GT[a,1],
	 * OR[LT[b,0], EQ[e,0]]] gives a > 1 and (b < 0 or e = 0). A null dealer falls back to the
	 * shared default.
	 */
	public static String ConditionToString(Condition cnd,Dealer dealer) {
		String str = "";
		List<String> l = new ArrayList<String>();
		for (Object o : cnd.children) {
			if (o.getClass().equals(Condition.class)) {
				Condition cd = (Condition) o;
				String s = ConditionToString(cd,dealer);
				if (Arrays.asList(cndOpArr).contains(cd.opration)) {
					s = "(" + s + ")";
				}
				l.add(s);
			} else if (o.getClass().equals(Condition.Ceil.class)) {
				Condition.Ceil c = (Condition.Ceil)o;
				l.add((dealer!=null?dealer:defaultDealer).dealDeil(c));
			}else{
				l.add(o.toString());
			}
		}
		
		for (int i = 0; i < l.size(); i++) {
			// The separator goes only between items. A node without an operator concatenates its
			// children with nothing between them.
			if (cnd.opration != null && i != 0) {
				String flagStr = (dealer!=null?dealer:defaultDealer).dealCndFlag(cnd.opration);
				str += " " + flagStr + " ";
			}
			str += l.get(i);
		}
		return str;
	}

	/**
	 * Returns null for any token that is not an operator spelling, which parseCondition then
	 * treats as a leaf.
	 */
	private static Op getOp(String opStr) {
		for (Op op : OP_FLAGS.keySet()) {
			if(Arrays.asList(OP_FLAGS.get(op)).contains(opStr)){
				return op;
			}
		}
		return null;
	}

	private static Condition parseCondition(CommonTree tree) {
		Condition cnd = new Condition();

		Op op = getOp(tree.getToken().getText());
		cnd.opration = op;

		// A token without children yields a Condition with no children and an operator that may be
		// null.
		if (tree.getChildCount() == 0) {
			return cnd;
		}
		
		if (!Arrays.asList(cndOpArr).contains(op)&&!Arrays.asList(compOpArr).contains(op)) {
			return cnd;
		}

		for (int i = 0; i < tree.getChildCount(); i++) {
			CommonTree cTree = (CommonTree) tree.getChild(i);
			Op cop = getOp(cTree.getToken().getText());

			if (cop != null) {
				Condition cCnd = parseCondition(cTree);
				// 相同的逻辑运算符合并为同一层
				if (Arrays.asList(cndOpArr).contains(op) && cCnd.opration.equals(op)) {
					cnd.children.addAll(cCnd.children);
				}else{
					cnd.children.add(cCnd);
				}
			} else {
				Condition.Ceil s = null;
				// A quote token carries the literal text as its first child, which becomes a
				// String leaf without its quotes.
				if ("'".equals(cTree.getToken().getText())) {
					CommonTree vTree = (CommonTree) cTree.getChild(0);
					s = new Condition.Ceil(CeilType.String,vTree.getToken().getText());
				} else {
					// Other leaves take their type from TOKENS by token type. A type other than
					// NUM or VAR gives a null type, which the dealers render unquoted.
					s = new Condition.Ceil(TOKENS.get(cTree.getToken().getType()),
							cTree.getToken().getText());
				}
				cnd.children.add(s);
			}
		}
		return cnd;
	}

	public static Condition parseCondition(String cnd)
			throws RecognitionException {
		// getBytes uses the platform default charset. Recognition errors from the parser propagate
		// to the caller.
		InputStream is = new ByteArrayInputStream(cnd.getBytes());
		ANTLRInputStream input = null;
		try {
			input = new ANTLRInputStream(is);
		} catch (IOException e) {

		}
		CommandLexer lexer = new CommandLexer(input);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		CommandParser parser = new CommandParser(tokens);

		CommandParser.program_return p = parser.program();
		CommonTree tree = (CommonTree) p.getTree();

		return parseCondition(tree);
	}

	/**
	 * Every variable is checked before anything is thrown, so one exception names all the missing
	 * ones. With params holding only a, the condition a>1 and b<0 fails with vars b are not found
	 * in params.
	 */
	public static String getTestScriptCondition(Condition cnd,
			final Map<String, ?> params) {
		final List missingParams = new ArrayList();
		String condition = ConditionToString(cnd,new CndDealer(){
			@Override
			public String dealDeil(Condition.Ceil c){
				String s = super.dealDeil(c);
				if (c.type == CeilType.Var) {
					if (!params.containsKey(s)) {
						missingParams.add(s);
					}
					if (params.containsKey(s)) {
						s = scriptValue(params.get(s));
					}
				}
				return s;
			}
		});
		if (missingParams.size() != 0) {
			throw new RuntimeException("vars " 
					+ ConversUtil.strFormStrList(missingParams)
					+ " are not found in params");
		}
		return condition;
	}

	/**
	 * Assigns the expression to t and returns true only when t is defined and evaluates to Boolean
	 * true. Script errors become a RuntimeException that carries the condition text.
	 */
	public static boolean testBooleanScriptCondition(String condition) {
		boolean rt = false;
		ScriptEngine se = (new ScriptEngineManager()).getEngineByName("javascript");
		try {
			se.eval("var t = "+condition+";");
			String type = (String)se.eval("typeof t");
			if(!"undefined".equals(type)&&(Boolean)se.eval("t")){
				rt = true;
			}
		} catch (ScriptException e) {
			throw new RuntimeException("cnd run error["+e.toString()+"]:"+condition);
		}
		return rt;
	}
	
	public static boolean testCondition(Condition cnd,Map<String, ?> params){
		return testBooleanScriptCondition(getTestScriptCondition(cnd,params));
	}
	
	public static void main(String[] args) throws IOException,
			RecognitionException {
		// Demo: with the values below, every comparison holds except c >= 1.2, and the or group
		// still holds through b < 0, so the last line prints true.
		Condition c = parseCondition("a>1 and (b<0 or c >= 1.2) and d='haha' or e=0");
		System.out.println(c.toHash());
		System.out.println(ConditionToString(c));
		System.out.println(ConditionToSqlString(c));
		System.out.println(ConditionToScriptString(c));
		System.out.println(testCondition(c,new HashMap(){
			{
				this.put("a", 2);
				this.put("b", -1);
				this.put("c", 1);
				this.put("d", "haha");
				this.put("e", 0);
			}
		}));
	}
}
