/*
 * Handles placeholders written as `[$name$]` in templates. Parameter maps are copied with
 * bare-name aliases or filtered down to placeholder keys, and placeholders are either rewritten as
 * EJS output tags or replaced literally. getJsonTmplContent renders a base JSON template and, when
 * a config mode is set, a mode template whose top-level keys override the base ones.
 */
package com.pelmevia.common.util;

import com.liferay.portal.kernel.util.StringUtil;
import com.pelmevia.common.script.EjsEngine;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptException;

public class TmplDealingUtil {

	/**
	 * Matches `[$name$]`, where name is one or more word characters and group 1 is the bare name.
	 */
	public static final Pattern KEY_PATTERN = Pattern.compile("\\[\\$([\\w]{1,})\\$\\]");

	public static HashMap<String, String> dealParamHash(Map<String, String> params) {
		HashMap<String, String> hash = new HashMap<String, String>();
		if (params != null) {
			for (String k : params.keySet()) {
				hash.put(k, params.get(k));
				Matcher matcher = KEY_PATTERN.matcher(k);
				if (matcher.find() && k.equals(matcher.group()) && !hash.containsKey(matcher.group(1))) {
					hash.put(matcher.group(1), params.get(k));
				}
			}
			return hash;

		}
		return hash;
	}

	public static HashMap<String, String> filterParamsHash4Replace(Map<String, String> params) {
		HashMap<String, String> $params = new HashMap<String, String>();
		for (String k : params.keySet()) {
			Matcher matcher = KEY_PATTERN.matcher(k);
			// find() keeps any key that contains a placeholder anywhere, not only keys that are
			// exactly one.
			if (matcher.find()) {
				$params.put(k, params.get(k));
			}

		}
		return $params;
	}

	/**
	 * getTmplPath("") must return the base template path, and getTmplPath(mode) returns the path
	 * for that mode. The hook runs on each rendered template before it is parsed as JSON.
	 */
	abstract public static class TmplDealer {
		abstract public String getTmplPath(String mode);

		public String dealContentBeforeJsonParse(String content) {
			return content;
		}
	}

	/**
	 * Renders the base template and, if a config mode is set, merges the
	 * mode-specific template over it.
	 * 
	 * @param params
	 * @return
	 * @throws ScriptException
	 */
	public static String getJsonTmplContent(Class clz, Map<String, String> params, TmplDealer dealer) throws ScriptException {
		HashMap<String, String> hash = dealParamHash(params);
		String tmplLocation = dealer.getTmplPath("");
		String tmpl = TmplResourceUtil.getTmplResource(clz, "classpath:" + tmplLocation);
		tmpl = new EjsEngine().setTmpl(tmpl).render(hash);
		tmpl = dealer.dealContentBeforeJsonParse(tmpl);
		if ("".equals(BasePropsConfig.CONFIGMODE)) {
			return tmpl;
		}
		String modeTmplLocation = dealer.getTmplPath(BasePropsConfig.CONFIGMODE);
		String modeTmpl = TmplResourceUtil.getTmplResource(clz, "classpath:" + modeTmplLocation);
		// When a mode template is missing, the rendered base is returned unmerged.
		if (modeTmpl == null) {
			return tmpl;
		}
		modeTmpl = new EjsEngine().setTmpl(modeTmpl).render(hash);
		modeTmpl = dealer.dealContentBeforeJsonParse(modeTmpl);

		Map tmplMap = JsonUtil.Json2Map(tmpl);
		Map modeTmplMap = JsonUtil.Json2Map(modeTmpl);
		// The merge is shallow: base {a:1,b:2} with mode {b:3} gives {a:1,b:3}, and nested objects
		// are not combined.
		for (Object k : tmplMap.keySet()) {
			if (!modeTmplMap.containsKey(k)) {
				modeTmplMap.put(k, tmplMap.get(k));
			}
		}
		return JsonUtil.toJsonString(modeTmplMap);
	}

	public static String getEjsTmplContent(String content) {
		Matcher matcher = KEY_PATTERN.matcher(content);
		while (matcher.find()) {
			// replace changes every copy of that exact placeholder, so "[$id$]" becomes "<%=id%>"
			// throughout.
			content = content.replace(matcher.group(), "<%=" + matcher.group(1) + "%>");
		}
		return content;
	}

	public static String dealTmplContent(Map<String, String> params, String content) {
		Map<String, String> $params = filterParamsHash4Replace(params);
		// keySet and values of the same unmodified HashMap iterate in matching order, so each key
		// lines up with its own value.
		String[] pkeys = $params.keySet().toArray(new String[] {});
		String[] pvalues = $params.values().toArray(new String[] {});
		return StringUtil.replace(content, pkeys, pvalues);
	}

}
