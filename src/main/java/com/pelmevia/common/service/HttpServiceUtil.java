/*
 * Lets one portlet call static methods of another portlet's service classes, either by posting
 * JSON over HTTP or through XFire SOAP, and runs such calls on the receiving side by reflection. A
 * method is named by a key string of name, return class and parameter classes joined by "!", which
 * both sides parse back into classes; resolved classes and methods are kept in static synchronized
 * maps shared by all threads. On the calling side call or xfireBaseCall encodes the arguments as
 * JSON and sends them to an address chosen by getServerAddress; on the serving side invoke or
 * xfireInvoke decodes them by declared type, invokes the method and hands back the result.
 * ClassGener subclasses wrap entity objects, are unwrapped before the real method runs, and are
 * wrapped again around its result.
 */
package com.pelmevia.common.service;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.liferay.portal.NoSuchModelException;
import com.pelmevia.common.handler.CommonErrorHandler;
import com.pelmevia.common.servlet.SoapServerRegisterServlet;
import com.pelmevia.common.util.BasePropsConfig;
import com.pelmevia.common.util.HttpUtil;
import com.pelmevia.common.util.JsonUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.client.Client;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;

public class HttpServiceUtil {
	/**
	 * Return class comes before the arguments, and a null class is written as "null"; for example
	 * "find" returning List with (long, String) gives "find!java.util.List!long!java.lang.String".
	 */
	public static String getMethodKey(String name, Class[] argTypes, Class rtType) {
		String key = name;
		key = key + "!" + (rtType == null ? "null" : rtType.getName());
		for (Class cls : argTypes) {
			key = key + "!" + (cls == null ? "null" : cls.getName());
		}
		return key;
	}

	/**
	 * Caches the return class per key; the put runs even when the name did not resolve, so a null
	 * result is cached too.
	 */
	private static Map<String, Class> _methodReturnClassHash = Collections.synchronizedMap(new HashMap<String, Class>());

	/**
	 * Segment 1 is the return class, so a key needs at least a name and a return segment.
	 */
	public static Class key2MethodReturnClasse(String methodKey) {
		if (_methodReturnClassHash.containsKey(methodKey)) {
			return _methodReturnClassHash.get(methodKey);
		}

		String[] ks = methodKey.split("[!]");

		Class clz = getMethodParamClassByName(ks[1]);

		_methodReturnClassHash.put(methodKey, clz);

		return clz;
	}

	private static Map<String, Class[]> _methodParamClassesHash = Collections.synchronizedMap(new HashMap<String, Class[]>());

	/**
	 * Segments from index 2 on are the parameters, so "count!int" yields an empty array; the array
	 * is built anew on each call, and callers such as key2Method change its elements in place.
	 */
	public static Class[] key2MethodParamClasses(String methodKey) {
		if (_methodParamClassesHash.containsKey(methodKey)) {
			return _methodParamClassesHash.get(methodKey);
		}

		String[] ks = methodKey.split("[!]");

		Class parameterTypes[] = new Class[ks.length - 2];
		for (int i = 2; i < ks.length; i++) {
			parameterTypes[i - 2] = getMethodParamClassByName(ks[i]);
		}

		return parameterTypes;
	}

	/**
	 * Primitive names go through the table because Class.forName cannot load them, while array
	 * names from Class.getName such as "[Ljava.lang.String;" do load through Class.forName; an
	 * unloadable name is logged and gives null.
	 */
	private static Class getMethodParamClassByName(String name) {
		if ("null".equals(name)) {
			return null;
		}
		if (_primitiveClasses.containsKey(name)) {
			return _primitiveClasses.get(name);
		}

		Class sClz = null;
		try {
			sClz = Class.forName(name);
		} catch (ClassNotFoundException e) {
			System.out.println("key2MethodParamClasses:" + e.toString());
			return null;
		}

		return sClz;
	}

	public static Map<String, Class<?>> _primitiveClasses = new HashMap<String, Class<?>>() {
		{
			put("byte", byte.class);
			put("boolean", boolean.class);
			put("char", char.class);
			put("double", double.class);
			put("float", float.class);
			put("int", int.class);
			put("long", long.class);
			put("short", short.class);
		}
	};

	/**
	 * Holds loaded service classes by full class name; only successful loads are stored.
	 */
	private static Map<String, Class> _serviceUtilHash = Collections.synchronizedMap(new HashMap<String, Class>());

	/**
	 * Keyed by service class name plus "." plus the method key; only found methods are stored.
	 */
	private static Map<String, Method> _serviceMethodHash = Collections.synchronizedMap(new HashMap<String, Method>());

	/**
	 * Builds the service class name, for example "com.x", "Order", "Local" giving
	 * "com.x.service.OrderLocalServiceUtil", then finds the public method named by segment 0 of
	 * the key; returns null when the class or method is not found.
	 */
	public static Method key2Method(String packagePath, String modelName, String sessionTypeName, String methodKey) {
		Method m = null;
		Class sClz = null;

		String cName = packagePath + ".service." + modelName + sessionTypeName + "ServiceUtil";

		if (_serviceMethodHash.containsKey(cName + "." + methodKey)) {
			m = _serviceMethodHash.get(cName + "." + methodKey);
			if (m != null) {
				return m;
			}
		}

		if (_serviceUtilHash.containsKey(cName)) {
			sClz = _serviceUtilHash.get(cName);
		}

		if (sClz == null) {
			try {
				sClz = Class.forName(cName);
			} catch (ClassNotFoundException e) {
				System.out.println("key2Method[" + cName + "]," + e.getMessage());
			}

			if (sClz != null) {
				_serviceUtilHash.put(cName, sClz);
			}
		}

		if (sClz != null) {
			String[] ks = methodKey.split("[!]");

			Class[] parameterTypes = key2MethodParamClasses(methodKey);

			for (int i = 0; i < parameterTypes.length; i++) {
				// The real method takes the entity, so a direct ClassGener subclass in the key is
				// swapped for its type argument before the lookup.
				if (parameterTypes[i] != null && ClassGener.class.equals(parameterTypes[i].getSuperclass())) {
					parameterTypes[i] = getEntityClass(parameterTypes[i]);
				}
			}

			try {
				// On failure m stays null and nothing is cached, so a later call tries the lookup
				// again.
				m = sClz.getMethod(ks[0], parameterTypes);
			} catch (SecurityException e) {
				System.out.println(e.getMessage());
			} catch (NoSuchMethodException e) {
				System.out.println(e.getMessage());
			}

		}

		if (m != null) {
			_serviceMethodHash.put(cName + "." + methodKey, m);
		}

		return m;
	}

	/**
	 * Sends the call over HTTP and decodes the reply into type; a null type returns null without
	 * decoding.
	 */
	public static <T> T call(String portletName, String sessionTypeName, String modelName, String methodKey, Object[] paramArr, Class<T> type) {
		T obj = null;

		Class[] parameterTypes = key2MethodParamClasses(methodKey);

		String[] paramJsonArr = new String[paramArr.length];

		for (int i = 0; i < parameterTypes.length; i++) {
			if (parameterTypes[i] != null && ClassGener.class.equals(parameterTypes[i].getSuperclass())) {
				// ClassGener arguments serialize themselves; every other argument goes through
				// JsonUtil.
				paramJsonArr[i] = ((ClassGener) paramArr[i]).toJson();
			} else {
				paramJsonArr[i] = toJsonString(paramArr[i]);
			}
		}

		HashMap params = new HashMap();

		params.put("methodKey", methodKey);

		// Each argument is already a JSON string, so the posted array is JSON of JSON strings,
		// which invoke decodes in two steps.
		params.put("paramJsonArrJson", toJsonString(paramJsonArr));

		String url = "http://" + getServerAddress(portletName) + "/" + portletName + "/api/soap/call_" + modelName + "_" + sessionTypeName + "_service";

		HttpUtil.HttpResult result = null;

		try {
			// A transport error is only logged, leaving result and rt null.
			result = HttpUtil.post_HttpResult(url, params);
		} catch (Exception e) {
			System.out.println("HttpServiceUtil.call error:" + e.toString() + "\nurl:" + url + ",param:" + params);
		}

		String rt = null;
		if (result != null) {
			// A non-200 reply throws, using the "message" field of a JSON error body if present,
			// otherwise the raw body.
			if (result.responseCode != HttpURLConnection.HTTP_OK) {
				System.out.println("HttpServiceUtil.call response not 200 ok:" + result.responseCode + "," + result.content);

				Map map = JsonUtil.Json2Map(result.content);

				String message = null;

				if (map != null && map.containsKey("message")) {
					message = map.get("message").toString();
				}
				throw new RuntimeException(message != null ? message : result.content);

			} else {
				rt = result.content;
			}
		}

		// Decoding errors, including those from a null rt, are logged and give null; for a
		// ClassGener type a null rt instead gives a wrapper whose target is null, because fromJson
		// returns early.
		try {
			if (type != null) {

				if (ClassGener.class.equals(type.getSuperclass())) {
					ClassGener cg = (ClassGener) type.newInstance();
					cg = cg.fromJson(rt);
					obj = (T) cg;
				} else {
					obj = toObject(rt, type);
				}
			}
		} catch (Exception e) {
			System.out.println("HttpServiceUtil.call error:" + e.toString() + "\nurl:" + url + ",param:" + params);
		}

		return obj;

	}

	/**
	 * Serving side of call: decodes each argument by the key's parameter types, runs the static
	 * method and returns its result; returns null when the method cannot be resolved.
	 */
	public static Object invoke(String portletName, String packagePath, String sessionTypeName, String modelName, String methodKey, String paramJsonArrJson) {
		String methodFullName = modelName + sessionTypeName + "Service." + methodKey;

		Object obj = null;

		Method m = key2Method(packagePath, modelName, sessionTypeName, methodKey);

		Class rtc = key2MethodReturnClasse(methodKey);

		if (m != null) {
			// Outer decoding step: the JSON array of JSON strings becomes one JSON string per
			// parameter.
			String[] paramJsonArr = toObject(paramJsonArrJson, String[].class);

			Class[] parameterTypes = key2MethodParamClasses(methodKey);
			Object[] paramArr = new Object[parameterTypes.length];
			for (int i = 0; i < parameterTypes.length; i++) {
				if (parameterTypes[i] != null) {
					// Arguments declared as a ClassGener subclass are decoded by that wrapper and
					// passed as its target, matching the entity parameter that key2Method looked
					// up.
					if (ClassGener.class.equals(parameterTypes[i].getSuperclass())) {
						ClassGener cg = null;
						try {
							cg = (ClassGener) parameterTypes[i].newInstance();
						} catch (InstantiationException e) {
						} catch (IllegalAccessException e) {
						}

						cg = cg.fromJson(paramJsonArr[i]);

						paramArr[i] = cg.getTarget();

					} else {
						paramArr[i] = toObject(paramJsonArr[i], parameterTypes[i]);
					}
				}
			}

			try {
				// The null receiver works only because the service methods are static.
				obj = m.invoke(null, paramArr);

				// When the key's return class is a wrapper, the result is put in a new instance;
				// setTargetObject returns the wrapper itself, so cg ends up as the wrapper.
				if (rtc != null && ClassGener.class.equals(rtc.getSuperclass())) {

					Object cg = null;

					try {
						cg = rtc.newInstance();

						Method sm = rtc.getMethod("setTargetObject", Object.class);

						cg = sm.invoke(cg, obj);

					} catch (IllegalArgumentException e) {

						System.out.println("HttpServiceUtil.invoke set ClassGener error:" + e.toString());
					} catch (InstantiationException e) {
						System.out.println("HttpServiceUtil.invoke set ClassGener error:" + e.toString());
					} catch (SecurityException e) {
						System.out.println("HttpServiceUtil.invoke set ClassGener error:" + e.toString());
					} catch (NoSuchMethodException e) {
						System.out.println("HttpServiceUtil.invoke set ClassGener error:" + e.toString());
					} catch (InvocationTargetException e) {
						System.out.println("HttpServiceUtil.invoke set ClassGener error:" + e.toString());
						Throwable t = e.getTargetException();
						CommonErrorHandler.printException(t);
					}

					obj = cg;
				}

			} catch (IllegalArgumentException e) {
				System.out.println("HttpServiceUtil.invoke method key:" + methodKey + ",param:" + paramJsonArrJson + " error:" + e.toString());
				throw e;
			} catch (IllegalAccessException e) {
				System.out.println("HttpServiceUtil.invoke method key:" + methodKey + ",param:" + paramJsonArrJson + " error:" + e.toString());
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				System.out.println("HttpServiceUtil.invoke method key:" + methodFullName + ",param:" + paramJsonArrJson + " error:" + e.toString());
				Throwable t = e.getTargetException();

				// NoSuchModelException is not printed, but it is still thrown like any other
				// cause.
				if (!NoSuchModelException.class.isAssignableFrom(t.getClass())) {
					CommonErrorHandler.printException(t);
				}

				// The cause, not the reflection wrapper, is passed on, so callers see the
				// service's own exception inside the RuntimeException.
				throw new RuntimeException(t);
			}

		}

		return obj;
	}

	/**
	 * SOAP counterpart of invoke: the arguments arrive as one JSON array of plain values and the
	 * result goes back as a JSON string; an unresolved method gives the JSON form of null.
	 */
	public static String xfireInvoke(String portletName, String packagePath, String sessionTypeName, String modelName, String methodKey, String paramArrJson) {

		Object[] paramArr = fromXfireJson(paramArrJson, Object[].class);

		Object obj = null;

		Method m = key2Method(packagePath, modelName, sessionTypeName, methodKey);

		if (m != null) {
			// each argument is read again as the type the method declares, as invoke does for the HTTP call
			Class[] parameterTypes = m.getParameterTypes();
			for (int i = 0; i < parameterTypes.length; i++) {
				paramArr[i] = toObject(toJsonString(paramArr[i]), parameterTypes[i]);
			}
			try {
				obj = m.invoke(null, paramArr);
			} catch (IllegalArgumentException e) {
				System.out.println("HttpServiceUtil.xfireInvoke error:" + e.toString());
				throw e;
			} catch (IllegalAccessException e) {
				System.out.println("HttpServiceUtil.xfireInvoke error:" + e.toString());
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				CommonErrorHandler.printException(e);
				System.out.println("HttpServiceUtil.xfireInvoke error:" + e.toString());
				// As in invoke, the service's own exception is passed on inside a
				// RuntimeException.
				throw new RuntimeException(e.getTargetException());
			}

		}

		return toXfireJson(obj);
	}

	/**
	 * Typed proxy for BaseXfireService on the portlet's server.
	 */
	public static BaseXfireService createXfireBaseService(String portletName) {
		return createXfireService(portletName, BaseXfireService.class);
	}

	/**
	 * Sends session, model, key and JSON arguments to the "callXfire" operation and decodes the
	 * returned JSON string into type.
	 */
	public static <T> T xfireBaseCall(String portletName, String sessionTypeName, String modelName, String methodKey, Object[] paramArr, Class<T> type) {
		String dataJson = xfireCall(portletName, BaseXfireService.class, "callXfire", new Object[] { sessionTypeName, modelName, methodKey, toXfireJson(paramArr) }, String.class);
		return fromXfireJson(dataJson, type);
	}

	public static <T> T createXfireService(String portletName, Class<T> serviceType) {

		Service service = new ObjectServiceFactory().create(serviceType);
		XFireProxyFactory factory = new XFireProxyFactory(XFireFactory.newInstance().getXFire());

		String url = "http://" + getServerAddress(portletName) + "/" + portletName + "/xfireServices/" + serviceType.getSimpleName();

		Object s = null;
		try {
			s = factory.create(service, url);
		} catch (MalformedURLException e) {
			System.out.println("HttpServiceUtil.createXfireService error:" + e.toString());
		}

		return (T) s;
	}

	/**
	 * Builds a dynamic client from the service's WSDL and calls the operation by name; the client
	 * is closed in every case.
	 */
	public static <T> T xfireCall(String portletName, Class serviceClz, String methodName, Object[] paramArr, Class<T> type) {
		T obj = null;

		String url = "http://" + getServerAddress(portletName) + "/" + portletName + "/xfireServices/" + serviceClz.getSimpleName() + "?wsdl";

		Client client = null;
		try {
			client = new Client(new URL(url));
			Object[] results = client.invoke(methodName, paramArr);

			if (type != null) {
				// Only the first returned value is used.
				obj = (T) results[0];
			}
		} catch (MalformedURLException e) {
			System.out.println("HttpServiceUtil.xfireCall error:" + e.toString());
		} catch (Exception e) {
			CommonErrorHandler.printException(e);
			System.out.println("HttpServiceUtil.xfireCall error:" + e.toString());
			throw new RuntimeException(e);
		} finally {
			if (client != null) {
				client.close();
			}
		}

		return obj;
	}

	/**
	 * Passed to JsonUtil.toObject on each decode; not synchronized.
	 */
	private static HashMap<Class, Class> _jsonClassMapping = new HashMap<Class, Class>();

	/**
	 * The first mapping stored for a class is kept, and later ones for the same key are ignored.
	 */
	public static void addJsonModelMapping(HashMap<Class, Class> classMapping) {
		for (Class c : classMapping.keySet()) {
			if (!_jsonClassMapping.containsKey(c)) {
				_jsonClassMapping.put(c, classMapping.get(c));
			}
		}
	}

	private static String toXfireJson(Object obj) {
		return toJsonString(obj);
	}

	private static <T> T fromXfireJson(String json, Class<T> cla) {
		return toObject(json, cla);
	}

	private static String toJsonString(Object obj) {
		return JsonUtil.toJsonString(obj);
	}

	/**
	 * When the target is String, text that neither starts nor ends with a double quote is taken as
	 * it is, so "abc" stays abc and "null" gives null; quoted text goes through JsonUtil; str must
	 * not be null for String.
	 */
	private static <T> T toObject(String str, Class<T> cla) {
		if (String.class.equals(cla)) {
			if (str.length() < 2 || (str.charAt(0) != '"' && str.charAt(str.length() - 1) != '"')) {
				if ("null".equals(str)) {
					return null;
				}

				return (T) str;
			}
		}

		return JsonUtil.toObject(str, cla, _jsonClassMapping);
	}

	/**
	 * java.util.Random is thread-safe, so one instance serves all callers.
	 */
	private static Random _r = new Random();

	/**
	 * Spreads calls by picking a random registered address for the portlet each time, for example
	 * one of two hosts at random; with none registered it falls back to the configured host.
	 */
	public static String getServerAddress(String portletName) {
		List<String> l = (List<String>) SoapServerRegisterServlet.serverHash.get(portletName);

		if (l != null && l.size() > 0) {
			return l.get(_r.nextInt(l.size()));
		}
		return BasePropsConfig.SOAP_SERVER_HOST;
	}

	/**
	 * Subclasses name their entity type as the type argument; the checks in this class compare
	 * getSuperclass with ClassGener, so only direct subclasses are treated as wrappers.
	 */
	public static class ClassGener<T> {
		T target;

		public ClassGener() {
		}

		@JsonIgnore
		public Class<?> getEntityClass() {
			return HttpServiceUtil.getEntityClass(getClass());
		}

		/**
		 * Serializes the wrapper itself, whose getter exposes a "target" property; getEntityClass
		 * is skipped by JsonIgnore, and a failure gives null.
		 */
		public String toJson() {
			ObjectMapper mapper = new ObjectMapper();
			String json = null;
			try {
				json = mapper.writeValueAsString(this);
			} catch (JsonProcessingException e) {
				System.out.println(e.getMessage());
			}
			return json;
		}

		public ClassGener<T> fromJson(String json) {
			// Cleared first, so empty, null or failing input leaves the target null.
			setTargetObject(null);

			if (json == null || "".equals(json)) {
				return this;
			}
			ObjectMapper mapper = new ObjectMapper();

			SimpleModule module = addMapping(new SimpleModule());

			mapper.registerModule(module);

			// Extra properties in the JSON are ignored instead of failing the read.
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

			try {
				// Jackson reads into a new instance of the runtime subclass, and only its target
				// is copied into this object.
				Object obj = ((ClassGener) mapper.readValue(json, getClass())).getTarget();
				setTargetObject(obj);
			} catch (Exception e) {
				CommonErrorHandler.printException(e);
				System.out.println("ClassGener.fromJson(" + getClass() + ") error:" + e.toString() + "\njson:" + json);
			}

			return this;
		}

		/**
		 * Hook for subclasses to register serializers or deserializers before fromJson reads; the
		 * base returns the module unchanged.
		 */
		public SimpleModule addMapping(SimpleModule module) {
			return module;
		}

		public ClassGener<T> setTarget(T t) {
			target = t;
			return this;
		}

		public ClassGener<T> setTargetObject(Object obj) {
			return setTarget((T) obj);
		}

		public T getTarget() {
			return target;
		}

	}

	/**
	 * Reads the first type argument of the direct superclass, for example
	 * ClassGener<Map<String,Foo>> gives Map.class; the superclass must be parameterized, otherwise
	 * the cast fails.
	 */
	public static Class<?> getEntityClass(Class<?> clz) {
		Type genType = clz.getGenericSuperclass();
		Type tType = ((ParameterizedType) genType).getActualTypeArguments()[0];

		if (tType instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) tType).getRawType();
		}

		return (Class<?>) tType;
	}

	/**
	 * Turns a type name into an identifier, for example "java.util.List<java.lang.String>" becomes
	 * "java_util_List_L_java_lang_String_R_".
	 */
	public static String parseClassTypeName(String typeName) {
		String s = typeName.replace(".", "_");

		s = s.replace("<", "_L_").replace(">", "_R_");
		s = s.replace("[", "_LL_").replace("]", "_RR_");
		s = s.replace(",", "_Q_").replace(" ", "_S_");

		return s;
	}

	/**
	 * The leading "-" makes the first letter capital as well: "my-plugin" becomes "-my-plugin",
	 * then "My-plugin", then "MyPlugin"; a hyphen before a non-letter stays.
	 */
	public static String pluginName2Camel(String pluginName) {
		String s = "-" + pluginName;

		s = s.toLowerCase();

		Pattern p = Pattern.compile("-[a-z]");

		Matcher mc = p.matcher(s);

		// The matcher scans the original lowercased text while replacements change s, and replace
		// changes every occurrence of the matched pair at once.
		while (mc.find()) {
			s = s.replace(mc.group(), mc.group().toUpperCase().replace("-", ""));
		}

		return s;
	}

}
