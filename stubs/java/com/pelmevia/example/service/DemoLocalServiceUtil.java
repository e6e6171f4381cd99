// Stands in for a portlet's generated service util (<packagePath>.service.<Model><Session>ServiceUtil,
// model "Demo", session "Local"): the static methods that HttpServiceUtil.invoke / xfireInvoke reach.
package com.pelmevia.example.service;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Computes each result in place, whereas a ServiceBuilder-generated util forwards every static
 * call to the service from getService().
 */
public class DemoLocalServiceUtil {
	public interface Demo {
		String getName();
	}

	public static class DemoImpl implements Demo {
		public String name;

		public String getName() {
			return name;
		}
	}

	public static int add(int a, int b) {
		return a + b;
	}

	public static String hello(String name) {
		return "hi, " + name;
	}

	public static List<HashMap<String, Object>> addRow(List<HashMap<String, Object>> rows) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("n", rows.size());
		rows.add(row);
		return rows;
	}

	public static String fail(String s) {
		throw new IllegalStateException("fail " + s);
	}

	public static String describe(Demo d, Date at) {
		return d.getName() + "@" + at.getTime();
	}

	public static Demo getDemo(String name) {
		DemoImpl d = new DemoImpl();
		d.name = name;
		return d;
	}
}
