/*
 * Exercises shared helpers: JSON conversion with abstract-type mapping, EJS rendering, HTTP GET
 * and form POST against an in-process server, digests, midnight truncation and template loading.
 * The HTTP test owns its server and stops it in a finally block before it checks the failure path.
 */
package com.pelmevia.common.util;

import static org.junit.Assert.*;

import com.pelmevia.common.script.EjsEngine;
import com.pelmevia.common.servlet.service.WsSoapConfigServlet;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.junit.Test;

public class CommonUtilsTest {

	public interface Shape { String getName(); }

	public static class Circle implements Shape {
		public String name;
		public String getName() { return name; }
	}

	@Test
	public void jsonRoundTripsServerHashAndMapsAbstractTypes() {
		WsSoapConfigServlet.ServerHash hash = new WsSoapConfigServlet.ServerHash();
		hash.put("portlet-a", new ArrayList<String>(Arrays.asList("127.0.0.1:8080", "127.0.0.1:8081")));
		WsSoapConfigServlet.ServerHash back = JsonUtil.toObject(JsonUtil.toJsonString(hash), WsSoapConfigServlet.ServerHash.class);
		assertEquals(hash, back);

		HashMap<Class, Class> mapping = new HashMap<Class, Class>();
		mapping.put(Shape.class, Circle.class);
		// The mapping builds the Shape as a Circle, and the extra "unknown" property must be
		// ignored rather than cause a failure.
		Shape s = JsonUtil.toObject("{\"name\":\"c\",\"unknown\":1}", Shape.class, mapping);
		assertEquals("c", s.getName());
		// Truncated JSON and null input both yield null, not exceptions.
		assertNull(JsonUtil.toObject("{\"name\":", Circle.class));
		assertNull(JsonUtil.toObject(null, Circle.class));

		Map m = JsonUtil.Json2Map("{\"a\":1}");
		m.put("b", 2);
		assertEquals(2, m.size());
		assertNull(JsonUtil.Json2Map("not json"));
	}

	@Test
	public void ejsRendersTextStatementsAndValues() throws Exception {
		String tmpl = "select id from table where 1=1"
				+ " <%if(keyword){%> and userName = @keyword<%}%>"
				+ "<%if(typeof type != 'undefined' && null != type){%> and type in (<%=type%>)<%}%>";
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("keyword", "haha");
		params.put("type", "0");
		// Both clauses render because "haha" is truthy and type is set; the double space is the
		// literal space before the first tag plus the clause's own leading space.
		assertEquals("select id from table where 1=1  and userName = @keyword and type in (0)",
				new EjsEngine().setTmpl(tmpl).render(params));
		// Without type, the typeof guard avoids an undefined-name error, and "" is falsy, so only
		// the base text and one trailing space remain.
		params.remove("type");
		params.put("keyword", "");
		assertEquals("select id from table where 1=1 ", new EjsEngine().setTmpl(tmpl).render(params));
		// A null parameter map is accepted, null prints as nothing, and the loop emits 0 then 1.
		assertEquals("it's\n\\ [] 01", new EjsEngine().setTmpl("it's\n\\ [<%= null %>] <% for(var i=0;i<2;i++){ %><%= i %><% } %>").render(null));
	}

	@Test
	public void httpGetAndPostAgainstALocalServer() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = ex.getRequestURI().getPath().equals("/empty") ? new byte[0]
					: ex.getRequestURI().getPath().equals("/fail") ? "{\"message\":\"boom\"}".getBytes()
					: ex.getRequestBody().readAllBytes();
			// A length of -1 sends no body, so /empty returns nothing; /fail answers 500 with a
			// JSON message, and every other path echoes the request body.
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, body.length == 0 ? -1 : body.length);
			OutputStream os = ex.getResponseBody();
			os.write(body);
			os.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			assertEquals("", HttpUtil.sendGet(base + "/empty"));
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("k", "v 值&=");
			HttpUtil.HttpResult r = HttpUtil.post_HttpResult(base + "/echo", params);
			assertEquals(200, r.responseCode);
			// The form encoding uses UTF-8 percent escapes, with a space as plus and with & and =
			// escaped inside the value.
			assertEquals("k=v+%E5%80%BC%26%3D", r.content);
			r = HttpUtil.post_HttpResult(base + "/fail", params);
			assertEquals(500, r.responseCode);
			assertEquals("boom", JsonUtil.Json2Map(r.content).get("message"));
		} finally {
			server.stop(0);
		}
		// With the server stopped, the GET cannot connect and returns a JSON object with an
		// "error" key instead of throwing.
		assertTrue(JsonUtil.Json2Map(HttpUtil.sendGet(base + "/empty")).containsKey("error"));
	}

	@Test
	public void digestDateAndTemplateLookup() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptorUtil.encode("MD5", "abc"));
		Calendar c = Calendar.getInstance();
		c.setTime(DateUtil.getZeroTimeDate(new Date()));
		// Every field is non-negative, so a zero sum means the time was cut to midnight.
		assertEquals(0, c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) + c.get(Calendar.SECOND) + c.get(Calendar.MILLISECOND));

		String text = "héllo <%= name %>\n";
		// The same resource loads by a classpath: path and by a name relative to the class,
		// decoded as UTF-8.
		assertEquals(text, TmplResourceUtil.getTmplResource(CommonUtilsTest.class, "classpath:com/pelmevia/common/util/utf8.tmpl"));
		assertEquals(text, TmplResourceUtil.getTmplResource(CommonUtilsTest.class, "utf8.tmpl"));
		assertNull(TmplResourceUtil.getTmplResource(CommonUtilsTest.class, "missing.tmpl"));
	}
}
