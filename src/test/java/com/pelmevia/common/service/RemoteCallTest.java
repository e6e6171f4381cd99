/*
 * Calls the example Demo service remotely, both through HttpServiceUtil.call and through the xfire
 * entry points, once ExampleLauncher has started and registered() holds. A remote method is named
 * by a key built from its name, parameter types and return type, and its arguments travel as an
 * Object array. ADD and HELLO are built once and reused.
 */
package com.pelmevia.common.service;

import static com.pelmevia.example.ExampleLauncher.*;
import static org.junit.Assert.*;

import com.pelmevia.common.dao.mapper.BaseMapper.KeyHashListMapperGener;
import com.pelmevia.common.util.JsonUtil;
import com.pelmevia.example.service.DemoLocalServiceUtil.Demo;
import com.pelmevia.example.service.DemoLocalServiceUtil.DemoImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class RemoteCallTest {
	static final String ADD = HttpServiceUtil.getMethodKey("add", new Class[] { int.class, int.class }, int.class);
	static final String HELLO = HttpServiceUtil.getMethodKey("hello", new Class[] { String.class }, String.class);

	@BeforeClass
	public static void up() throws Exception {
		start();
		// Waits up to 20 seconds for registered() to become true before any test runs.
		assertTrue(await(() -> registered(), 20000));
	}

	/**
	 * Shortcut for one-argument calls to the Local Demo service under PORTLET.
	 */
	static <T> T call(String method, Class<?> arg, Class<T> rt, Object param) {
		return HttpServiceUtil.call(PORTLET, "Local", "Demo", HttpServiceUtil.getMethodKey(method, new Class[] { arg }, rt), new Object[] { param }, rt);
	}

	@Test
	public void httpCall() {
		assertEquals(Integer.valueOf(5), HttpServiceUtil.call(PORTLET, "Local", "Demo", ADD, new Object[] { 2, 3 }, Integer.class));
		assertEquals("hi, x", call("hello", String.class, String.class, "x"));
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		rows.add(new HashMap<String, Object>());
		KeyHashListMapperGener g = new KeyHashListMapperGener();
		g.setTarget(rows);
		// A mapper carrying one row is sent. The reply holds a second row with n = 1, so the
		// object crosses the call in both directions.
		KeyHashListMapperGener r = call("addRow", KeyHashListMapperGener.class, KeyHashListMapperGener.class, g);
		assertEquals(2, r.getTarget().size());
		assertEquals(1, r.getTarget().get(1).get("n"));
		// A remote exception comes back as a RuntimeException whose message is the remote
		// exception's toString.
		assertEquals("java.lang.IllegalStateException: fail x", assertThrows(RuntimeException.class, () -> call("fail", String.class, String.class, "x")).getMessage());
		// A call declared to return the Demo interface yields null until addJsonModelMapping maps
		// Demo to DemoImpl. After that, the reply is built as a DemoImpl.
		assertNull(call("getDemo", String.class, Demo.class, "d"));
		HashMap<Class, Class> m = new HashMap<Class, Class>();
		m.put(Demo.class, DemoImpl.class);
		HttpServiceUtil.addJsonModelMapping(m);
		assertEquals("d", call("getDemo", String.class, Demo.class, "d").getName());
	}

	@Test
	public void xfire() {
		// xfireBaseCall takes the same method key and argument array as call.
		assertEquals(9, (int) HttpServiceUtil.xfireBaseCall(PORTLET, "Local", "Demo", ADD, new Object[] { 4, 5 }, Integer.class));
		HttpServiceUtil.addJsonModelMapping(new HashMap<Class, Class>(Map.of(Demo.class, DemoImpl.class)));
		String getDemo = HttpServiceUtil.getMethodKey("getDemo", new Class[] { String.class }, Demo.class);
		assertEquals("d", HttpServiceUtil.xfireBaseCall(PORTLET, "Local", "Demo", getDemo, new Object[] { "d" }, Demo.class).getName());
		// callXfire takes the arguments already encoded as a JSON string and returns the result as
		// JSON, so the String comes back quoted.
		String params = JsonUtil.toJsonString(new Object[] { "x" });
		assertEquals("\"hi, x\"", HttpServiceUtil.xfireCall(PORTLET, BaseXfireService.class, "callXfire", new Object[] { "Local", "Demo", HELLO, params }, String.class));
		assertEquals("\"hi, x\"", HttpServiceUtil.createXfireBaseService(PORTLET).callXfire("Local", "Demo", HELLO, params));
		DemoImpl d = new DemoImpl();
		d.name = "d";
		String describe = HttpServiceUtil.getMethodKey("describe", new Class[] { Demo.class, Date.class }, String.class);
		// A Demo object and a Date both cross as arguments. The reply d@5 joins the name with the
		// Date's millisecond value.
		assertEquals("d@5", HttpServiceUtil.xfireBaseCall(PORTLET, "Local", "Demo", describe, new Object[] { d, new Date(5) }, String.class));
		String fail = HttpServiceUtil.getMethodKey("fail", new Class[] { String.class }, String.class);
		assertThrows(RuntimeException.class, () -> HttpServiceUtil.xfireBaseCall(PORTLET, "Local", "Demo", fail, new Object[] { "x" }, String.class));
	}
}
