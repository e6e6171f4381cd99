/*
 * Implements the portal EntityCache as a two-tier cache: Redis, reached through JedisUtil, is the
 * shared store, and a per-class Ehcache on each node holds live model objects. For classes in the
 * portal's own model impl package, Redis holds only a random UUID token, and the object stays in
 * the local cache next to that token; a read returns the local object only while the two tokens
 * match. For other classes, Redis holds the JSON of the generated CacheModel, which is parsed back
 * into an entity on read. loadResult reads through getResult, falls back to a session load from
 * the SessionFactory, and stores what it loads with putResult. A daemon thread evicts local
 * entries whose token no longer matches Redis.
 */
package com.pelmevia.common.util.liferayExt;

import com.liferay.portal.kernel.dao.orm.EntityCache;
import com.liferay.portal.kernel.dao.orm.Session;
import com.liferay.portal.kernel.dao.orm.SessionFactory;
import com.liferay.portal.model.BaseModel;
import com.liferay.portal.model.CacheModel;
import com.pelmevia.common.handler.CommonErrorHandler;
import com.pelmevia.common.util.JedisUtil;
import com.pelmevia.common.util.JsonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.statistics.StatisticsGateway;

public class LiferayEntityCacheUtil implements EntityCache {

	/**
	 * Holds one lazily built CacheManager and a registry of the cache names it has created. Every
	 * accessor goes through getCache, so reading or writing a name never seen before creates its
	 * cache.
	 */
	public static class EhCacheUtil {
		private static int CACHE_CAPACITY = 10000;
		private static int CACHE_EXPIRE_TIME_MIN = com.pelmevia.common.util.EhCacheUtil.CACHE_EXPIRE_TIME_MIN;

		/**
		 * Used as a set of cache names, since every value put is null, so that shutDown,
		 * clearCache and the sweep can enumerate the caches this class created.
		 */
		private static Map<String, String> cacheNames = Collections.synchronizedMap(new HashMap<String, String>());

		private static String cmName = "LiferayEntityCache";
		private static CacheManager _cm = null;
		/**
		 * Synchronized so that two threads cannot build two managers or race to add the same cache
		 * name.
		 */
		private static synchronized Cache getCache(String name) {
			if (_cm == null) {
				// The default manager is made first, then the named one is taken if it exists;
				// otherwise a new manager with that name is built.
				CacheManager.getInstance();
				_cm = CacheManager.getCacheManager(cmName);
				if (_cm == null) {
					Configuration config = new Configuration();
					config.setName(cmName);
					_cm = new CacheManager(config);
				}
			}

			if (!_cm.cacheExists(name)) {
				// Ehcache arguments: at most 10000 entries in memory, no disk overflow and not
				// eternal. Entries live at most 86400 seconds (one day) and are dropped after
				// CACHE_EXPIRE_TIME_MIN*60 seconds idle; for example, a value of 30 gives 1800
				// seconds.
				Cache _c = new Cache(name, CACHE_CAPACITY,false,false,86400,CACHE_EXPIRE_TIME_MIN*60);
				cacheNames.put(name, null);
				_cm.addCache(_c);
			}
			return _cm.getCache(name);
		}
		/**
		 * Removes every registered cache, shuts the manager down and resets it to null, so the
		 * next getCache builds a fresh manager and starts an empty registry.
		 */
		public static void shutDown() {
			if (_cm != null) {
				for (String k:cacheNames.keySet()) {
					_cm.removeCache(k);
				}
				cacheNames.clear();
				_cm.shutdown();
				_cm = null;
			}
		}
		/**
		 * Goes through getCache, so a name not yet registered is first created, empty, before
		 * flush is called.
		 */
		private static void clearCache(String name) {
			Cache c = getCache(name);
			c.flush();
		}
		private static void clearCache() {
			for (String k:cacheNames.keySet()) {
				clearCache(k);
			}
		}

		/**
		 * The cast trusts the caller's target type; a wrong type fails with ClassCastException
		 * where the result is used, not here.
		 */
		@SuppressWarnings("unchecked")
		private static <T> T get(String name,String key) {
			Cache c = getCache(name);
			Element e = c.get(key);
			if (e == null) return null;
			return (T)e.getObjectValue();
		}
		private static <T> void set(String name, String key, T value) {
			Element e = new Element(key,value);
			Cache c = getCache(name);
			c.put(e);
		}
		private static void remove(String name, String... keys) {
			Cache c = getCache(name);
			for (String k:keys) {
				c.remove(k);
			}
		}
		/**
		 * Returns one entry per cache name holding its size, heap bytes and heap entry count, plus
		 * totals under the top-level keys "size" and "localHeapSizeInBytes". With caches of 3 and
		 * 5 entries, the top-level size is 8.
		 */
		public static HashMap getCacheStatistics() {
			HashMap hash = new HashMap();
			long size = 0L;
			long heapByteSize = 0L;
			for (String k:cacheNames.keySet()) {
				HashMap sHash = new HashMap();
				StatisticsGateway sg = getCache(k).getStatistics();
				size += sg.getSize();
				heapByteSize += sg.getLocalHeapSizeInBytes();
				sHash.put("size",sg.getSize());
				sHash.put("localHeapSizeInBytes",sg.getLocalHeapSizeInBytes());
				sHash.put("localHeapSize",sg.getLocalHeapSize());
				hash.put(k, sHash);
			}
			hash.put("size", size);
			hash.put("localHeapSizeInBytes", heapByteSize);
			return hash;
		}
	}
	/**
	 * Local cache value: the live model plus the token written to Redis for the same key. The
	 * setters return this so that putResult can build it in one expression.
	 */
	private static class CacheData  {
		public BaseModel<?> model = null;
		public String token;
		public CacheData() {
			
		}
		public CacheData setToken(String token) {
			this.token = token;
			return this;
		}
		public CacheData setData(BaseModel<?> model) {
			this.model = model;
			return this;
		}
	}
	/**
	 * Started by the static block as soon as the class loads, so all instances share one sweep
	 * thread.
	 */
	private static Thread sweeper = null;
	static {
		startSweep();
	}
	/**
	 * Starts the background sweep, once a minute, that evicts local entries whose token no longer
	 * matches Redis, so other nodes' putResult or removeResult calls take effect here. A daemon
	 * thread, ended by stopSweep (CacheLoaderServlet.destroy) and started again by CacheLoaderServlet.init.
	 */
	public static synchronized void startSweep() {
		if (sweeper != null) return;
		sweeper = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						//清理本地缓存thread
						Thread.sleep(60000);
					} catch (InterruptedException e) {
						// An interrupt from stopSweep ends the thread here. An interrupt that
						// arrives mid-sweep leaves the flag set, so the next sleep throws at once
						// and the thread still exits.
						return;
					}
					// The cache-name registry is a synchronized map also written by getCache;
					// copying the key set to an array before iterating lets the sweep run while
					// other threads register caches.
					if (EhCacheUtil.cacheNames.size() == 0) continue;
					int cnt = 0;
					for (String cName:EhCacheUtil.cacheNames.keySet().toArray(new String[EhCacheUtil.cacheNames.size()])) {
						Cache cache = EhCacheUtil.getCache(cName);
						List<String> keys = cache.getKeys();
						for (String k:keys) {
							CacheData d = (CacheData) EhCacheUtil.get(cName, k);
							//判断对象内的token,和redis是否一致
							if (d != null && d.token != null && d.token.equals(JedisUtil.get(k))) continue;
							EhCacheUtil.remove(cName, k);
							cnt ++;
						}
					}
					if (cnt != 0) System.out.println("LiferayCacheUtil clear task, "+cnt+" cache removed");
				}
			}
		});
		sweeper.setDaemon(true);
		sweeper.start();
	}
	/**
	 * Clearing the field lets a later startSweep create a new thread instead of returning early.
	 */
	public static synchronized void stopSweep() {
		if (sweeper != null) sweeper.interrupt();
		sweeper = null;
	}
	/**
	 * Empties every registered local cache on this node, then deletes all Redis keys with the
	 * liferay_ prefix. Other nodes' local entries then fail the token check and are evicted on
	 * their next read or sweep.
	 */
	public void clearCache() {
		clearLocalCache();
		JedisUtil.removeKeyByPattern("liferay_*");
	}
	/**
	 * className must be the full class name, because local caches are named by clazz.getName() and
	 * Redis keys embed the same name.
	 */
	public void clearCache(String className) {
		EhCacheUtil.clearCache(className);
		JedisUtil.removeKeyByPattern("liferay_"+className+"_"+"*");
	}
	public void clearLocalCache() {
		EhCacheUtil.clearCache();
	}
	@Override
    public void invalidate() {
		clearCache();
    }
	@Override
	public void removeCache(String className) {
		clearCache(className);
	}

	@Override
    public Object getResult(boolean entityCacheEnabled, Class<?> clazz,
            Serializable primaryKey) {
		if (!entityCacheEnabled) return null;
		long st = System.currentTimeMillis();
		String key = getCacheKey(clazz, primaryKey);
		Object result = null;

		String cv = JedisUtil.get(key);//从redis中取 data_{token}或者 data是判断key是否存在
		if (cv != null) {
			BaseModel<?> entityModel = null;
			// For portal impl classes, cv is a token, not data.
			if (isBaseLiferayModel(clazz)) {
				CacheData d = EhCacheUtil.get(clazz.getName(), key);//从本地缓存取Model
				// A local miss leaves entityModel null even though Redis has the key, because the
				// object itself lives only on the node that wrote it; loadResult then reloads it
				// and issues a new token.
				if (d != null) {
					String localKey = d.token;//取出对象本地缓存noce值

					// Example: this node stored token t locally and in Redis, and another node has
					// since written t'. The values differ, so the local copy is dropped and null
					// is returned.
					if (cv.equals(localKey)) {
						entityModel = d.model;
					} else {
						System.out.println("LiferayCacheUtil.getResult[key:"+key+"], redis token changed, removed from local");
						EhCacheUtil.remove(clazz.getName(), key);
						// Resetting cv makes the log below report -1, as for a Redis miss.
						cv = null;
					}
				}
			} else {
				// For other classes, cv is CacheModel JSON. Classes outside
				// com.pelmevia.model.impl have no cache model class, so their result stays null.
				Class cacheModelClz = getCacheModelClass(clazz);
				if (cacheModelClz != null) {
					CacheModel<?> cacheModel = (CacheModel<?>)JsonUtil.toObject(cv,cacheModelClz);
					if (cacheModel != null) {
						entityModel = (BaseModel<?>) cacheModel.toEntityModel();
						entityModel.setCachedModel(true);
					}
				}
			}
			result = entityModel;
		}

		// The redis hit figure is the length of the Redis value: 36 for a UUID token, or -1 when
		// the key is absent or the token is stale.
		System.out.println("LiferayCacheUtil.getResult[key:"+key+
				"][redis hit:"+(cv == null? -1 : cv.length())+"][cost:"+(System.currentTimeMillis() - st)
				+"][return hit:"+(result != null)+"]");
		return result;
    }
	@Override
    public Object loadResult(boolean entityCacheEnabled, Class<?> clazz,
            Serializable primaryKey, SessionFactory sessionFactory) {
    	// Bypasses both caches; the finally block closes the session even if load throws.
    	if (!entityCacheEnabled) {
    		Session session = null;
    		try {
    			session = sessionFactory.openSession();
    			return session.load(clazz, primaryKey);
    		} finally {
    			sessionFactory.closeSession(session);
    		}
    	}

    	Object result = getResult(entityCacheEnabled,clazz,primaryKey);
    	if (result == null) {

    		System.out.println("Load "+clazz+ " "+primaryKey+" from session");
    		Object v =null;
    		Session session = null;
    		try {
    			session = sessionFactory.openSession();
    			v = session.load(clazz, primaryKey);
    		} finally {
    			// Runs in finally: if load throws, v stays null, so nothing is cached, the session
    			// is closed and the exception propagates. Only a non-null loaded value is written
    			// to the caches.
    			if (v != null) {
    				result = v;

    				//放入缓存
    				putResult(entityCacheEnabled, clazz, primaryKey, v);
    			}

    			sessionFactory.closeSession(session);
    		}
    	}
    	return result;
    }
    @Override
    public void putResult(boolean entityCacheEnabled, Class<?> clazz,
            Serializable primaryKey, Object result) {
		if (!entityCacheEnabled) return ;
		long st = System.currentTimeMillis();
		String key = getCacheKey(clazz, primaryKey);
		String json = null;
		if (isBaseLiferayModel(clazz)) {
			((BaseModel<?>) result).toCacheModel();
			// Each put makes a new random token, so every write to a portal-class key invalidates
			// the copies held on other nodes, even when the data is unchanged.
			String token = UUID.randomUUID().toString();
			EhCacheUtil.set(clazz.getName(),key,new CacheData().setData((BaseModel<?>)result).setToken(token));
			json = token;
		} else {
			// getResult parses this JSON back using the class found by getCacheModelClass.
			json = JsonUtil.toJsonString(((BaseModel<?>) result).toCacheModel());
		}
		System.out.println("LiferayCacheUtil.putResult[key:"+key+"][cost:"+(System.currentTimeMillis() - st)
				+"][data.length:"+(json == null?-1:json.length())+"]");
		JedisUtil.set(key, json);
    }
	@Override
    public void removeResult(boolean entityCacheEnabled, Class<?> clazz,
            Serializable primaryKey) {

		if (!entityCacheEnabled) return ;
		String key = getCacheKey(clazz, primaryKey);
		// Entries of other classes live only in Redis, so for them only the Redis key is deleted.
		if (isBaseLiferayModel(clazz)) {
			EhCacheUtil.remove(clazz.getName(),key);
		}
		JedisUtil.remove(key);
    }

    private static Map<Class,Boolean> baseLiferayModel = Collections.synchronizedMap(new HashMap());
    /**
     * True only when the package is exactly com.liferay.portal.model.impl; subpackages do not
     * match.
     */
    private static boolean isBaseLiferayModel(Class clz) {
    	Boolean rt = baseLiferayModel.get(clz);
    	if (rt != null) return rt;
    	rt = false;
		String pName = clz.getPackage().getName();
		if ("com.liferay.portal.model.impl".equals(pName)) {
			rt = true;
		}
		// Result is memoised per class in a synchronized map shared by all callers.
		baseLiferayModel.put(clz, rt);
		return rt;
    }


	private static Map<Class, Class<CacheModel<?>>> classMapping = Collections.synchronizedMap(new HashMap());
    @SuppressWarnings("unchecked")
	public static Class getCacheModelClass(Class clz) {
    	//clz should be xxxImpl
    	if (clz == null) return null;
    	// A null stored at the end reads back as null here, so classes without a cache model class
    	// are resolved again on every call.
    	Class<CacheModel<?>> cacheModelClz = classMapping.get(clz);
    	if (cacheModelClz != null) return cacheModelClz;

		String pName = clz.getPackage().getName();
		String mName = clz.getSimpleName();
		// Assumes the simple name ends in "Impl"; for example FooImpl becomes Foo and then
		// com.pelmevia.model.impl.FooCacheModel. A shorter name makes substring throw.
		mName = mName.substring(0,mName.length() - "Impl".length());
		String clzName = null;
		// Only classes in com.pelmevia.model.impl get a candidate name; others yield null. A
		// failed Class.forName is logged and also yields null.
		if ("com.pelmevia.model.impl".equals(pName)) {
			clzName = pName +"."+mName+"CacheModel";
		}

		if (clzName != null){
			try {
				cacheModelClz = (Class<CacheModel<?>>) Class.forName(clzName);
			} catch (Exception e) {
				System.out.println("LiferayEntityCacheUtil getCacheModelClass["+clz.getName()+"] err");
				CommonErrorHandler.printException(e);
			}
		}

		classMapping.put(clz, cacheModelClz);
		return cacheModelClz;
    }


	/**
	 * Key format is liferay_<class name>_{<primary key>}, for example
	 * liferay_com.pelmevia.model.impl.FooImpl_{42}; clearCache(String) relies on the liferay_<class>_
	 * prefix to pattern-delete.
	 */
	private String getCacheKey(Class<?> clazz, Serializable primaryKey) {
		StringBuilder sb = new StringBuilder();
		sb.append(CACHE_PREFIX + clazz.getName())
				.append(TOKEN_SEPARATOR);
		sb.append("{")
				.append(primaryKey)
				.append("}");
		return sb.toString();
	}
	
	private static final String CACHE_PREFIX = "liferay_";
	private static final String TOKEN_SEPARATOR = "_";
	/**
	 * Uses Java serialization; an IOException is swallowed and null is returned.
	 */
	private static byte[] toByteArray(Object obj) {
		byte[] bytes = null;
		try {
			 // object to bytearray
			 ByteArrayOutputStream bos = new ByteArrayOutputStream();
			 ObjectOutputStream oos = new ObjectOutputStream(bos);
			 oos.writeObject(obj);
			 oos.flush();
			 bytes = bos.toByteArray();
			 oos.close();
			 bos.close();
		} catch (IOException ex) {
		}
		return bytes;
	}
	/**
	 * Reverses toByteArray; I/O and class-not-found errors are logged and null is returned.
	 */
	private static Object toObject(byte[] bytes) {
		 Object obj = null;
		 try {
			 // bytearray to object
			 ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			 ObjectInputStream ois = new ObjectInputStream(bis);
			 obj = ois.readObject();
			 ois.close();
			 bis.close();
		} catch (IOException ex) {
			System.out.println("LiferayCacheUtil.toObject error");
			CommonErrorHandler.printException(ex);
		} catch (ClassNotFoundException ex) {
			System.out.println("LiferayCacheUtil.toObject error");
			CommonErrorHandler.printException(ex);
		}
		return obj;
	}

	public static void main(String[] args) {
	}

}
