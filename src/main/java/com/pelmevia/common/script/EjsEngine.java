/*
 * Renders templates by compiling them into one JavaScript program: toScript turns each stretch of
 * text into a quoted append to __out and copies each tag body into the program, and render
 * evaluates it on the shared engine with the params as fresh bindings. The program ends with
 * "__out;", so eval returns the rendered text.
 */
package com.pelmevia.common.script;

import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * EJS templates on the JavaScript engine: text is copied as it is, <% js %> runs statements and
 * <%= expr %> writes the value (nothing for null or undefined). Each param is a script variable.
 */
public class EjsEngine {

	private static ScriptEngine engine = new ScriptEngineManager().getEngineByName("javascript");

	private String tmpl = null;

	public EjsEngine setTmpl(String tmpl) {
		this.tmpl = tmpl;
		return this;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String render(Map params) throws ScriptException {
		Bindings bindings = engine.createBindings();
		if (params != null) {
			bindings.putAll(params);
		}
		Object rt = engine.eval(toScript(tmpl), bindings);
		return rt == null ? null : rt.toString();
	}

	private static String toScript(String tmpl) throws ScriptException {
		// The prelude declares the accumulator and __v, whose loose "== null" check turns both
		// null and undefined into an empty string.
		StringBuilder sb = new StringBuilder("var __out = '';\nfunction __v(v){ return v == null ? '' : String(v); }\n");
		int i = 0;
		while (i < tmpl.length()) {
			int st = tmpl.indexOf("<%", i);
			if (st == -1) {
				appendText(sb, tmpl.substring(i));
				break;
			}
			appendText(sb, tmpl.substring(i, st));
			int end = tmpl.indexOf("%>", st + 2);
			if (end == -1) {
				throw new ScriptException("ejs tag not closed at " + st);
			}
			// For example "a<%= x %>b" with x = 1 becomes appends of 'a', __v( x ) and 'b',
			// rendering "a1b".
			if (tmpl.charAt(st + 2) == '=') {
				sb.append("__out += __v(").append(tmpl.substring(st + 3, end)).append(");\n");
			} else {
				sb.append(tmpl.substring(st + 2, end)).append("\n");
			}
			i = end + 2;
		}
		return sb.append("__out;").toString();
	}

	private static void appendText(StringBuilder sb, String text) {
		if (text.length() == 0) {
			return;
		}
		// Text goes inside a single-quoted JavaScript literal, so backslashes, quotes and
		// line-break characters are escaped to keep the literal on one line.
		sb.append("__out += '");
		for (char ch : text.toCharArray()) {
			switch (ch) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(ch);
			}
		}
		sb.append("';\n");
	}
}
