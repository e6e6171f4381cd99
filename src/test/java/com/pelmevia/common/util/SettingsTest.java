/*
 * Compares the loaded configuration fields with portal-ext.properties, and checks lookups in the
 * service properties; unknown keys give null in both.
 */
package com.pelmevia.common.util;

import static org.junit.Assert.*;

import java.io.FileReader;
import java.util.Properties;

import org.junit.Test;

public class SettingsTest {
	@Test
	public void portalExtAndTomcatPort() throws Exception {
		Properties p = new Properties();
		// The path is relative, so the test must run from the directory that holds the file.
		p.load(new FileReader("portal-ext.properties"));
		// The portal path is expected to be empty here.
		assertEquals("", BasePropsConfig.PORTAL_PATH);
		assertEquals(p.getProperty("jdbc.default.driverClassName"), BasePropsConfig.jdbc_default_driverClassName);
		assertEquals(p.getProperty("jdbc.default.url"), BasePropsConfig.jdbc_default_url);
		assertEquals(p.getProperty("jdbc.default.username"), BasePropsConfig.jdbc_default_username);
		assertEquals(p.getProperty("jdbc.default.password"), BasePropsConfig.jdbc_default_password);
		assertEquals(p.getProperty("redis.default.host"), BasePropsConfig.redis_default_host);
		assertEquals(Integer.parseInt(p.getProperty("redis.default.port")), BasePropsConfig.redis_default_port);
		assertEquals(p.getProperty("configMode"), BasePropsConfig.CONFIGMODE);
		assertEquals(p.getProperty("config.server.host"), BasePropsConfig.SERVER_HOST);
		assertEquals(p.getProperty("config.soap.server.host"), BasePropsConfig.SOAP_SERVER_HOST);
		assertEquals(p.getProperty("config.soap.current.ip"), BasePropsConfig.SOAP_CURRENT_IP);
		assertNull(BasePropsConfig.getPortalExtProp("no.such.key"));
		// The SOAP port is a fixed expected value, not one read from the file.
		assertEquals("8080", BasePropsConfig.SOAP_CURRENT_PORT);
	}

	@Test
	public void servicePropertiesAtClasspathRoot() {
		// This needs settings.test.key to resolve to "classpath root".
		assertEquals("classpath root", BaseServicePropsUtil.get("settings.test.key"));
		assertNull(BaseServicePropsUtil.get("no.such.key"));
	}
}
