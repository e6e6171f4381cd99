package com.pelmevia.common.util;

import com.pelmevia.common.handler.CommonErrorHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TmplResourceUtil {

	private static final String CLASSPATH_PREFIX = "classpath:";

	/**
	 * The UTF-8 text of a template resource, or null when there is none. "classpath:x/y.tmpl" is read from the
	 * classpath root; any other path resolves as clz.getResource resolves it.
	 */
	@SuppressWarnings("rawtypes")
	public static String getTmplResource(Class clz, String path) {
		InputStream is = null;
		if (path.startsWith(CLASSPATH_PREFIX)) {
			String p = path.substring(CLASSPATH_PREFIX.length());
			// ClassLoader resource names take no leading slash, so "classpath:/x.tmpl" and
			// "classpath:x.tmpl" name the same resource.
			if (p.startsWith("/")) {
				p = p.substring(1);
			}
			is = clz.getClassLoader().getResourceAsStream(p);
		} else {
			is = clz.getResourceAsStream(path);
		}
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (IOException e) {
			CommonErrorHandler.printException(e);
		}
		return null;
	}
}
