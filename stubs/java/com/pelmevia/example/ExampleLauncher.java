// Stands in for the host (the portal's Tomcat): an embedded Tomcat on 127.0.0.1 at the port of
// tomcat-7.0.23/conf/server.xml (BasePropsConfig.SOAP_CURRENT_PORT), serving example/webapp at "/".
// That one root context answers every path the code calls: /html/common/null.html,
// the soap-serv portlet's wsServerInfo API and /example-portlet/... (the stubs of web.xml).
package com.pelmevia.example;

import com.pelmevia.common.service.HttpServiceUtil;
import com.pelmevia.common.servlet.SoapServerRegisterServlet;
import com.pelmevia.common.servlet.service.WsSoapConfigServlet;
import com.pelmevia.common.util.BasePropsConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.servlets.DefaultServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

public class ExampleLauncher {
	public static final String PORTLET = "example-portlet";
	public static final String ADDRESS = BasePropsConfig.SOAP_CURRENT_IP + ":" + BasePropsConfig.SOAP_CURRENT_PORT;
	private static Tomcat tomcat = null;

	public static synchronized void start() throws Exception {
		if (tomcat != null) return;
		Tomcat t = new Tomcat();
		t.setBaseDir(Files.createTempDirectory("example-tomcat").toString());
		t.setPort(Integer.parseInt(BasePropsConfig.SOAP_CURRENT_PORT));
		t.getConnector().setProperty("address", "127.0.0.1");
		t.setAddDefaultWebXmlToWebapp(false);
		Context ctx = t.addWebapp("", new File("example/webapp").getAbsolutePath());
		ctx.setParentClassLoader(ExampleLauncher.class.getClassLoader());
		((StandardJarScanner) ctx.getJarScanner()).setScanClassPath(false);
		Tomcat.addServlet(ctx, "default", new DefaultServlet());
		ctx.addServletMappingDecoded("/", "default");
		t.start();
		tomcat = t;
	}

	public static Wrapper servlet(String name) {
		return (Wrapper) tomcat.getHost().findChild("").findChild(name);
	}

	/** True when the config server and the portlet's client both hold PORTLET at ADDRESS. */
	public static boolean registered() {
		List<String> s = WsSoapConfigServlet.serverHash.get(PORTLET);
		List<String> c = SoapServerRegisterServlet.serverHash.get(PORTLET);
		return s != null && s.contains(ADDRESS) && c != null && c.contains(ADDRESS);
	}

	public static boolean await(BooleanSupplier cond, long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; !cond.getAsBoolean(); Thread.sleep(100)) {
			if (System.currentTimeMillis() > end) return false;
		}
		return true;
	}

	public static void main(String[] args) throws Exception {
		start();
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				tomcat.stop();
				tomcat.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));
		boolean ok = await(ExampleLauncher::registered, 20000);
		System.out.println("[example] registered:" + ok + ", config server:" + WsSoapConfigServlet.serverHash
				+ ", client:" + SoapServerRegisterServlet.serverHash + ", address:" + HttpServiceUtil.getServerAddress(PORTLET));
		String addKey = HttpServiceUtil.getMethodKey("add", new Class[] { int.class, int.class }, int.class);
		System.out.println("[example] HTTP call add(2,3)=" + HttpServiceUtil.call(PORTLET, "Local", "Demo", addKey, new Object[] { 2, 3 }, Integer.class)
				+ ", XFire call add(4,5)=" + HttpServiceUtil.xfireBaseCall(PORTLET, "Local", "Demo", addKey, new Object[] { 4, 5 }, Integer.class));
		System.out.println("[example] up at http://" + ADDRESS + "/ (Ctrl-C stops it)");
		tomcat.getServer().await();
	}
}
