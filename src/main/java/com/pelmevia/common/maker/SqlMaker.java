/*
 * Loads a SQL template through TmplResourceUtil for the concrete subclass, renders it with
 * EjsEngine and the caller's parameters, and passes the rendered text with the same parameters to
 * SqlMakerUtil to build a command. Templates are cached in one static map shared by every subclass
 * and kept until clearAllTmplSqls empties it.
 */
package com.pelmevia.common.maker;

import com.pelmevia.common.handler.CommonErrorHandler;
import com.pelmevia.common.script.EjsEngine;
import com.pelmevia.common.util.SqlMakerUtil;
import com.pelmevia.common.util.TmplResourceUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptException;

public abstract class SqlMaker {

	private static Map<String, String> tmpls = Collections.synchronizedMap(new HashMap<String, String>());
	public SqlMakerUtil.SimpleSqlCommand makeCommand(
			String filePath, HashMap paramHash){
		String key = this.getClass().getName() + ":" + filePath;
		// The key includes the subclass name, so two subclasses using the same path get separate
		// entries; a null result is cached too, so a missing template keeps returning null until
		// the cache is cleared.
		if(!tmpls.containsKey(key)){
			String content = TmplResourceUtil.getTmplResource(
					this.getClass(), filePath);
			tmpls.put(key, content);
		}
		String tmpl = tmpls.get(key);
		if(tmpl==null){
			return null;
		}
		String table_cnd = null;
		try {
			table_cnd = new EjsEngine().setTmpl(tmpl).render(paramHash);
		} catch (ScriptException e) {
			// A rendering failure is only logged, and the caller gets null just as for a missing
			// template.
			CommonErrorHandler.printException(e);
			return null;
		}
		return SqlMakerUtil.makeCommand(
				table_cnd, paramHash);
	}

	public static void clearAllTmplSqls(){
		tmpls.clear();
	}
}
