/*
 * Checks the example host started by ExampleLauncher. This covers the registry formed by
 * SoapServerRegisterServlet's WebSocket client and WsSoapConfigServlet's server, and also the task
 * loader and cache loader servlets. Servlets are unloaded and reloaded through their Tomcat
 * wrappers to check what they set up and tear down. Private static fields are read by reflection
 * to reach the live client, the connection map and the sweeper thread. The registry tests wait for
 * registered() to hold again after tearing something down.
 */
package com.pelmevia.common.servlet;

import static com.pelmevia.example.ExampleLauncher.*;
import static org.junit.Assert.*;

import com.liferay.portal.kernel.dao.orm.EntityCacheUtil;
import com.pelmevia.common.quartz.QuartzManager;
import com.pelmevia.common.service.HttpServiceUtil;
import com.pelmevia.common.servlet.service.WsSoapConfigServlet;
import com.pelmevia.common.util.BasePropsConfig;
import com.pelmevia.common.util.JsonUtil;
import com.pelmevia.common.util.liferayExt.LiferayEntityCacheUtil;
import com.pelmevia.example.servlet.ExampleTaskLoaderServlet;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.sf.ehcache.CacheManager;

import org.apache.catalina.Wrapper;
import org.apache.catalina.core.StandardWrapper;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExampleHostTest {
	@BeforeClass
	public static void up() throws Exception {
		start();
		assertTrue(await(() -> registered(), 20000));
	}

	/**
	 * Reads a private field. f.get(null) works only for static fields.
	 */
	static Object field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static boolean serverHolds() {
		// True only when the config server lists this host's ADDRESS under PORTLET.
		List<String> l = WsSoapConfigServlet.serverHash.get(PORTLET);
		return l != null && l.contains(ADDRESS);
	}

	@Test
	public void registry() throws Exception {
		assertEquals(ADDRESS, HttpServiceUtil.getServerAddress(PORTLET));
		// An unknown portlet falls back to the configured SOAP server host.
		assertEquals(BasePropsConfig.SOAP_SERVER_HOST, HttpServiceUtil.getServerAddress("no-such-portlet"));
		Object client = field(SoapServerRegisterServlet.class, "client");
		// After four seconds the client must be the same object and still open, so the register
		// side does not reconnect while its link is healthy.
		Thread.sleep(4000);
		assertSame(client, field(SoapServerRegisterServlet.class, "client"));
		assertTrue(((WebSocketClient) client).isOpen());

		Wrapper config = servlet("wsSoapConfig");
		// Unloading the config servlet must empty both serverHash maps within five seconds.
		// Loading it again must let registration come back.
		config.unload();
		assertTrue(await(() -> WsSoapConfigServlet.serverHash.isEmpty() && SoapServerRegisterServlet.serverHash.isEmpty(), 5000));
		config.load();
		assertTrue(await(() -> registered(), 20000));

		Wrapper register = servlet("soapRegister");
		// Unloading the register servlet must remove this host from the server's list. It must
		// still be absent three seconds later, so nothing registers it again after the unload.
		register.unload();
		assertTrue(await(() -> !serverHolds(), 5000));
		Thread.sleep(3000);
		assertFalse(serverHolds());
		register.load();
		assertTrue(await(() -> registered(), 20000));
	}

	@Test
	public void registryTakesOnlyTheSendersOwnHost() throws Exception {
		CountDownLatch echo = new CountDownLatch(1);
		// A bare client connects to the config endpoint and claims, for a new portlet name, an
		// address other than its own host.
		WebSocketClient c = new WebSocketClient(URI.create("ws://127.0.0.1:" + WsSoapConfigServlet.getServerPort() + "/yxxs-soap-serv-portlet/soapConfig")) {
			public void onOpen(ServerHandshake h) {}
			public void onMessage(String m) { if (m.contains("\"type\":" + WsSoapConfigServlet.TYPE_HEART_BEAT)) echo.countDown(); }
			public void onClose(int code, String reason, boolean remote) {}
			public void onError(Exception e) {}
		};
		assertTrue(c.connectBlocking());
		c.send(JsonUtil.toJsonString(Map.of("type", WsSoapConfigServlet.TYPE_CONNECT, "portletName", "h16-portlet", "serverAddress", "127.0.0.2:8080")));
		c.send(JsonUtil.toJsonString(Map.of("type", WsSoapConfigServlet.TYPE_HEART_BEAT)));
		// Waiting for the reply to the heartbeat, which was sent after the connect message, gives
		// the server time to handle the connect before the check.
		assertTrue(echo.await(5, TimeUnit.SECONDS));
		// No entry is recorded, because the claimed address is not the sender's own host.
		assertNull(WsSoapConfigServlet.serverHash.get("h16-portlet"));
		c.closeBlocking();
	}

	@Test
	public void watchdogKeepsOneConnection() throws Exception {
		Map<?, ?> conns = (Map<?, ?>) field(WsSoapConfigServlet.class, "connections");
		WebSocketClient client = (WebSocketClient) field(SoapServerRegisterServlet.class, "client");
		int n = conns.size();
		// Calling init again while connected must keep the same client and must not add a
		// connection.
		SoapServerRegisterServlet.init();
		Thread.sleep(1500);
		assertSame(client, field(SoapServerRegisterServlet.class, "client"));
		assertEquals(n, conns.size());

		// Setting the heartbeat counter to 10 again and again, until the client object changes or
		// 5 seconds pass, drives the watchdog to close the client.
		Field beats = SoapServerRegisterServlet.class.getDeclaredField("HEART_BEAT_CNT");
		beats.setAccessible(true);
		for (long end = System.currentTimeMillis() + 5000; field(SoapServerRegisterServlet.class, "client") == client && System.currentTimeMillis() < end; Thread.sleep(50))
			beats.setInt(null, 10);
		assertTrue(await(client::isClosed, 5000));
		// A new connection must take the old one's place, leaving the connection count as it was.
		assertTrue(await(() -> registered() && conns.size() == n, 20000));
	}

	@Test
	public void registerMainUsesConfiguredAddress() throws Exception {
		Map<?, ?> conns = (Map<?, ?>) field(WsSoapConfigServlet.class, "connections");
		int n = conns.size();
		// main must open exactly one more connection within five seconds.
		SoapServerRegisterServlet.main(null);
		assertTrue(await(() -> conns.size() == n + 1, 5000));
	}

	@Test
	public void taskLoader() throws Exception {
		StandardWrapper w = (StandardWrapper) servlet("taskLoader");
		// Unloading removes the loader's task from Quartz, and loading adds it back.
		w.unload();
		assertFalse(QuartzManager.hasJob(ExampleTaskLoaderServlet.TASK));
		w.load();
		assertTrue(QuartzManager.hasJob(ExampleTaskLoaderServlet.TASK));
		BaseTaskLoaderServlet s = (BaseTaskLoaderServlet) w.getServlet();
		// With the example.* filter, one segment after example matches but two do not, and other
		// prefixes never match.
		assertTrue(s.testTaskName("example.tick"));
		assertFalse(s.testTaskName("example.a.b") || s.testTaskName("other.tick"));
		try {
			// With example.# deeper names match, and with no filter any name matches. The finally
			// block restores example.* and reloads, so later tests see the starting setup.
			w.addInitParameter("taskNameFilter", "example.#");
			w.unload();
			w.load();
			s = (BaseTaskLoaderServlet) w.getServlet();
			assertTrue(s.testTaskName("example.a.b"));
			assertFalse(s.testTaskName("other.tick"));
			w.removeInitParameter("taskNameFilter");
			w.unload();
			w.load();
			assertTrue(((BaseTaskLoaderServlet) w.getServlet()).testTaskName("any.thing.at.all"));
		} finally {
			w.addInitParameter("taskNameFilter", "example.*");
			w.unload();
			w.load();
		}
	}

	@Test
	public void cacheLoader() throws Exception {
		new LiferayEntityCacheUtil().removeCache("h6");
		assertNotNull(CacheManager.getCacheManager("LiferayEntityCache"));
		Thread sweep = (Thread) field(LiferayEntityCacheUtil.class, "sweeper");
		// A daemon sweeper does not keep the JVM alive.
		assertTrue(sweep.isDaemon());
		Wrapper w = servlet("cacheLoader");
		// Unloading must shut down the named cache manager and let the sweeper thread end within
		// five seconds.
		w.unload();
		assertNull(CacheManager.getCacheManager("LiferayEntityCache"));
		sweep.join(5000);
		assertFalse(sweep.isAlive());
		// Clearing the entity cache first shows that loading installs a LiferayEntityCacheUtil
		// again, together with a new live sweeper.
		new EntityCacheUtil().setEntityCache(null);
		w.load();
		assertTrue(EntityCacheUtil.getEntityCache() instanceof LiferayEntityCacheUtil);
		assertTrue(((Thread) field(LiferayEntityCacheUtil.class, "sweeper")).isAlive());
	}
}
