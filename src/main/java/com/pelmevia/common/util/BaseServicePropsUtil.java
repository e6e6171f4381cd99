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
			// Uses the class loader with "/", which some loaders resolve to null, making getPath
			// throw during class initialization.
			String path = BaseServicePropsUtil.class.getClassLoader().getResource("/").getPath();
			props.load(new FileInputStream(new File(path+"service.properties")));
		} catch (IOException e) {
			
		}
	}
	
	public static String get(String key){
		return props.getProperty(key);
	}
}
