/*
 * Sends GET and form-encoded POST requests over HttpURLConnection and decodes bodies as UTF-8
 * through the shared read helper. sendGet folds any IOException into a JSON error string;
 * post_HttpResult returns the status with the body and lets failures propagate.
 */
package com.pelmevia.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Plain HTTP calls over HttpURLConnection.
 */
public class HttpUtil {

	public static class HttpResult {
		public int responseCode;
		public String content;
	}

	/**
	 * Returns the body; when the server cannot be reached or answers with an error, a JSON object
	 * {"error": message}, never null.
	 */
	public static String sendGet(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// HttpURLConnection throws an IOException here for status 400 and above, so error
			// answers also reach the catch.
			return read(conn.getInputStream());
		} catch (IOException e) {
			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put("error", e.toString());
			return JsonUtil.toJsonString(hash);
		}
	}

	/**
	 * Posts the params form-encoded in UTF-8; the content is the body also for a non-200 answer.
	 */
	@SuppressWarnings("rawtypes")
	public static HttpResult post_HttpResult(String url, HashMap params) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Pairs are joined with '&' in the map's iteration order; a null value is sent as an empty
		// string, e.g. {q: "a b"} gives "q=a+b".
		for (Object k : params.keySet()) {
			if (sb.length() > 0) {
				sb.append("&");
			}
			Object v = params.get(k);
			sb.append(URLEncoder.encode(String.valueOf(k), "UTF-8")).append("=")
					.append(URLEncoder.encode(v == null ? "" : v.toString(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream os = conn.getOutputStream();
		os.write(sb.toString().getBytes("UTF-8"));
		os.close();

		HttpResult result = new HttpResult();
		result.responseCode = conn.getResponseCode();
		// From status 400 on the body is on the error stream, which can be null; read then gives
		// "".
		result.content = read(result.responseCode < 400 ? conn.getInputStream() : conn.getErrorStream());
		return result;
	}

	/**
	 * Drains the whole stream and closes it even when reading fails.
	 */
	private static String read(InputStream is) throws IOException {
		if (is == null) {
			return "";
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		try {
			while ((n = is.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
		} finally {
			is.close();
		}
		return bos.toString("UTF-8");
	}
}
