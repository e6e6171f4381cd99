/*
 * Converts between objects and JSON with Jackson. One shared mapper handles writing and plain
 * reads; a read with a non-empty class mapping builds its own mapper for that call. Failures are
 * logged and come back as null instead of exceptions.
 */
package com.pelmevia.common.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.pelmevia.common.handler.CommonErrorHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * JSON conversion over Jackson; reading ignores unknown properties and gives null for text it cannot parse.
 */
public class JsonUtil {

	/**
	 * Built once with unknown properties ignored and no type mappings.
	 */
	private static ObjectMapper mapper = newMapper(null);

	/**
	 * The class mapping is registered as abstract type mappings, so an interface type reads as its implementation.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static ObjectMapper newMapper(HashMap<Class, Class> classMapping) {
		ObjectMapper m = new ObjectMapper();
		m.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		if (classMapping != null) {
			SimpleModule module = new SimpleModule();
			for (Class c : classMapping.keySet()) {
				module.addAbstractTypeMapping(c, classMapping.get(c));
			}
			m.registerModule(module);
		}
		return m;
	}

	public static String toJsonString(Object obj) {
		try {
			return mapper.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			CommonErrorHandler.printException(e);
		}
		return null;
	}

	public static <T> T toObject(String json, Class<T> clz) {
		return toObject(json, clz, null);
	}

	@SuppressWarnings("rawtypes")
	public static <T> T toObject(String json, Class<T> clz, HashMap<Class, Class> classMapping) {
		if (json == null) {
			return null;
		}
		try {
			// A per-call mapper keeps the mapping out of the shared one, at the cost of building a
			// mapper on each such read.
			return (classMapping == null || classMapping.isEmpty() ? mapper : newMapper(classMapping)).readValue(json, clz);
		} catch (Exception e) {
			// Parse errors go to standard output, not CommonErrorHandler; the caller sees only
			// null.
			System.out.println("JsonUtil.toObject(" + clz + ") error:" + e.toString());
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	public static Map Json2Map(String json) {
		// Nested objects come back as maps and arrays as lists.
		return toObject(json, HashMap.class);
	}
}
