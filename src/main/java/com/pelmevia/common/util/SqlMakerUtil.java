/*
 * Turns SQL text containing @name parameters, such as the output of an EJS template, into SQL with
 * ? placeholders plus an ordered list of values. makeCommand delegates to makeCommand_sqlParser,
 * which gets the SQL's lines and each parameter's position from SqlParser and replaces the
 * parameters from last to first. Each value is looked up in paramHash by its name without the "@".
 * An IOException or RecognitionException makes makeCommand return an empty command whose sql is
 * null.
 */
package com.pelmevia.common.util;

import com.pelmevia.common.script.EjsEngine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.script.ScriptException;

import org.antlr.runtime.RecognitionException;

/**
 * 将模版渲染后的@参数sql转化成?占位传参sql，并按顺序收集参数值。
 * <br>main中提供ejs模版的样例
 */
public class SqlMakerUtil {
	
	public static class SimpleSqlCommand {
		public String sql = null;
		/**
		 * Values appear in the same order as the ? marks in sql.
		 */
		public List params = new ArrayList();
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("SimpleSqlCommand.sql:"+sql);
			sb.append("\n");
			sb.append("SimpleSqlCommand.params:"+params);
			return sb.toString();
		}
	}

	/*
	 * 参考SqlParser
	 * 该方法不会改变原sql，解析失败时返回空的命令。
	 */
	public static SimpleSqlCommand makeCommand(String sql, HashMap paramHash){
		// Stays the result only when the parser throws.
		SimpleSqlCommand cmd = new SimpleSqlCommand();
		
		// 使用sqlparser做替换
		try {
			cmd = makeCommand_sqlParser(sql, paramHash);
		} catch (IOException e) {
		} catch (RecognitionException e) {
		} 
		
		return cmd;
	}
	
	
	private static SimpleSqlCommand makeCommand_sqlParser(String sql, HashMap paramHash) 
			throws IOException, RecognitionException{
		SimpleSqlCommand cmd = new SimpleSqlCommand();
		
		List<String> lines = SqlParser.getLineSql(sql);
		List<SqlParser.PositionParam> pos = SqlParser.parseSqlParams_PositionParamList(sql);
		
		// 从后往前替换，保证同一行前面参数的位置不变
		for (int i=pos.size()-1; i>=0; i--) {
			SqlParser.Position p = pos.get(i).position;
			// Positions carry a 1-based line number and a 0-based column within that line.
			String line = lines.get(p.line-1);
			// For "a=@k and b=@kk", @kk is replaced first so @k's column is still valid;
			// "@keyword" (8 chars) shrinks to one "?".
			line = line.substring(0, p.position)+"?"+line.substring(p.position+pos.get(i).param.length());
			lines.set(p.line-1, line);
			
			// Inserting at the front while walking backwards leaves the values in left-to-right
			// order; a name absent from paramHash adds null.
			cmd.params.add(0, paramHash.get(pos.get(i).param.replaceFirst("@", "")));
		}
		
		StringBuilder sb = new StringBuilder();
		// Every line, including the last, gets a trailing "\n".
		for (String l : lines) sb.append(l).append("\n");
		
		cmd.sql = sb.toString();
		return cmd;
	}
	
	
	public static void main(String[] args) throws ScriptException {
		String tmpl = "select id from table where 1=1" +
				" <%if(keyword){%> and userName = @keyword<%}%>"+
				"<%if(typeof type != 'undefined' && null != type){%> and type in (<%=type%>)<%}%>";
		HashMap paramHash = new HashMap();
		paramHash.put("keyword", "haha");
		paramHash.put("type", ConversUtil.strFromArray(new int[1]));
		
		// type is spliced into the text by <%=type%>, so only @keyword becomes a ? and "haha" the
		// single parameter.
		String table_cnd = new EjsEngine().setTmpl(tmpl).render(paramHash);
		SimpleSqlCommand cmd = makeCommand(table_cnd, paramHash);
		System.out.println(cmd.sql);
		System.out.println(cmd.params);
	}
	
}
