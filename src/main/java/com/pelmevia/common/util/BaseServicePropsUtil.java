package com.pelmevia.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Loads service.properties from the classpath root once; a read failure leaves every key null.
 */
public class BaseServicePropsUtil {
	private static Properties props = new Properties();
	static{
		try {
			// Class.getResource("/") gives the classpath root (a webapp's WEB-INF/classes); a plain
			// class loader asked for "/" itself answers null.
			String path = BaseServicePropsUtil.class.getResource("/").getPath();
			try (FileInputStream in = new FileInputStream(new File(path+"service.properties"))) {
				props.load(in);
			}
		} catch (IOException e) {
			
		}
	}
	
	public static String get(String key){
		return props.getProperty(key);
	}
}
