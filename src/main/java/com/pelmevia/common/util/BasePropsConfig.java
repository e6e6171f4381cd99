/*
 * Loads server settings when the class is initialised, from a portal-ext.properties file found by
 * walking up from the classpath root to the folder above the Tomcat directory, and exposes them as
 * static fields. The static block fills the database and Redis fields, and getPortalExtProp reads
 * any other key. The final constants below are set in declaration order after that block, so the
 * properties are already loaded when they are read. getTomcatPort depends on PORTAL_PATH having
 * been assigned just before it.
 */
package com.pelmevia.common.util;

import com.pelmevia.common.handler.CommonErrorHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class BasePropsConfig {
	
	public static String CONFIGMODE = "";
	public static String jdbc_default_driverClassName = "";
	public static String jdbc_default_url = "";
	public static String jdbc_default_username = "";
	public static String jdbc_default_password = "";
	public static String redis_default_host = "";
	public static int redis_default_port = 0;
	
	private static Properties props = new Properties();
	static{
		try {
			// 由YXXS本地配置文件中获得服务地址
			File file = new File(getPortalPath() + "portal-ext.properties");
	        // A missing file leaves props empty, so every field below becomes null rather than the
	        // empty string it starts as.
	        if(file.exists()){
				try (FileInputStream in = new FileInputStream(file)) {
					props.load(in);
				}
	        }
	        
			CONFIGMODE = props.getProperty("configMode");
			jdbc_default_driverClassName = props.getProperty("jdbc.default.driverClassName");
			jdbc_default_url = props.getProperty("jdbc.default.url");
			jdbc_default_username = props.getProperty("jdbc.default.username");
			jdbc_default_password = props.getProperty("jdbc.default.password");
			redis_default_host = props.getProperty("redis.default.host");
			
			String port = props.getProperty("redis.default.port");
			// A missing or non-numeric port makes parseInt throw NumberFormatException, which
			// leaves redis_default_port at 0.
			try{
				redis_default_port = Integer.parseInt(port);
			}catch(Exception e){
				
			}
			
		} catch (IOException e) {
			CommonErrorHandler.printException(e);
		}
	}
	
    public static String getPortalExtProp(String key){
    	return props.getProperty(key);
    }
    

	/**
	 * 服务器名称(ip地址)
	 */
	public static final String SERVER_HOST = getPortalExtProp("config.server.host");
	/**
	 * soap服务器地址
	 */
	public static final String SOAP_SERVER_HOST = getPortalExtProp("config.soap.server.host");
	/**
	 * 服务启动路径
	 */
	public static final String PORTAL_PATH = getPortalPath();
	/**
	 * 服务启动端口
	 */
	public static final String SOAP_CURRENT_PORT = getTomcatPort();
	/**
	 * soap服务器工程访问地址
	 */
	public static final String SOAP_CURRENT_IP = getPortalExtProp("config.soap.current.ip");
		
	/**
	 * 启动时间
	 */
	public static final Long STARTUP_TS = (new Date()).getTime();
	
	/**
	 * 获取当前项目路径
	 * @return
	 */
	private static String getPortalPath(){
		String path = BasePropsConfig.class.getResource("/").getPath();
		// Inside a jar the resource path carries a '!' separator. Cutting at the last one leaves
		// the jar file path, and the next step trims it to its folder, so file:/x/lib/a.jar!/
		// becomes file:/x/lib/.
		if(path.lastIndexOf("!") != -1){
			path = path.substring(0,path.lastIndexOf("!"));
		}
		path = path.substring(0, path.lastIndexOf("/"))+"/";
		String tomcatDir = "tomcat-7.0.23";
		int subIndex = -1;
		if(path.endsWith("/WEB-INF/lib/")||path.endsWith("/WEB-INF/classes/")){
			subIndex = path.lastIndexOf("/"+tomcatDir+"/webapps/");
			if(subIndex == -1){
				subIndex = path.lastIndexOf("/"+tomcatDir+"/temp/");
			}
		}
		// A path under the yxxsExt library folder overrides any webapps or temp match found above.
		if(path.contains("/"+tomcatDir+"/lib/yxxsExt/")){
			subIndex = path.lastIndexOf("/"+tomcatDir+"/lib/yxxsExt/");
		}
		// Everything after the marker's leading slash is removed, so
		// /srv/tomcat-7.0.23/webapps/app/WEB-INF/classes/ gives /srv/. When no marker matches,
		// subIndex stays -1, the whole path is removed and the result is the empty string, so file
		// names resolve against the working directory.
		String nPath = path.replace(path.substring(subIndex+1),"");
		System.out.println("BasePropsConfig.getPortalPath["+path+"]:"+nPath);
		return nPath;
	}
	
	private static String getTomcatPort(){
		// Reads Tomcat's server.xml under PORTAL_PATH. Any parse or read failure leaves xml null,
		// so the method returns null.
		File file = new File(PORTAL_PATH+"tomcat-7.0.23/conf/server.xml");
		Document xml = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// 禁止加载外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			xml = factory.newDocumentBuilder().parse(file);
		} catch (ParserConfigurationException | SAXException | IOException e) {
		}
		if(xml == null){
			return null;
		}
		Node connector = null;
		try {
			// xpath表达式
			XPathExpression expr =XPathFactory.newInstance().newXPath().compile("//Service[@name='Catalina']/Connector[@protocol='HTTP/1.1']"); 
			// Evaluating with NODE returns only the first matching connector in document order, or
			// null when none matches, which leaves port null.
			connector = (Node) expr.evaluate(xml, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
		}
		String port = null;
		if(connector != null){
			port = connector.getAttributes().getNamedItem("port").getNodeValue();  
		}
		System.out.println("BasePropsConfig.getTomcatPort():"+port);
		return port;
	}
}
