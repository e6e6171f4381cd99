/*
 * Keeps one in-process Ehcache cache named "local" that the static get, set and remove calls
 * share. getCache builds it on first use, reusing a manager already registered under that name or
 * creating one from an empty Configuration. It then adds a memory-only cache with a 24-hour
 * lifetime and an idle timeout taken from CACHE_EXPIRE_TIME_MIN. shutDown drops the cache and the
 * manager, so the next access rebuilds both empty.
 */
package com.pelmevia.common.util;

import java.util.HashMap;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.exceptionhandler.CacheExceptionHandler;
import net.sf.ehcache.statistics.StatisticsGateway;

/**
 * 本地缓存，存放一些基础可复用数据。 不建议大量缓存数据
 */
public class EhCacheUtil {

	/* 缓存闲置有效期，分 */
	public static int CACHE_EXPIRE_TIME_MIN = 30;
	/**
	 * Maximum element count held in memory; like the idle minutes above, it is read only when
	 * getCache first builds the cache, so later changes have no effect until shutDown.
	 */
	private static int CACHE_CAPACITY = 1000000; // 容量
	private static String CACHE_NAME = "local";

	// CacheManager实例，首次使用时创建
	private static CacheManager _cm = null;

	private static synchronized Cache getCache() {
		if (_cm == null) {
			// The singleton's return value is discarded; the lookup by name on the next line
			// decides whether a new manager must be built.
			CacheManager.getInstance();
			_cm = CacheManager.getCacheManager(CACHE_NAME);
			if (_cm == null) {
				Configuration config = new Configuration();
				config.setName(CACHE_NAME); // 给cachemanager服务的命名
				_cm = new CacheManager(config); // 实例CacheManager并初始化
			}
			// Using the CacheManager should be straightforward, that is, library
			// clients create it, optionally change its configuration and then
			// add caches.
			// CacheManager接管Cache
			Cache _c = new Cache(CACHE_NAME, // 缓存的服务名称
					CACHE_CAPACITY, // 缓存最大容量
					false, // 是否溢出到磁盘
					false, // 元素是否永不过期
					60 * 60 * 24, // 定义元素在内存中的生存时间
					EhCacheUtil.CACHE_EXPIRE_TIME_MIN * 60); // 定义元素的闲置时间
			// Installs a handler whose onException body takes no action.
			_c.setCacheExceptionHandler(new CacheExceptionHandler() {
				@Override
				public void onException(Ehcache cache, Object element, Exception exception) {
				}
			});
			// With the defaults, entries live at most 86400 s and expire after 30*60 = 1800 s
			// without access.
			_cm.addCache(_c);
		}
		// Looked up by name because _c exists only on the call that creates the cache.
		return _cm.getCache(CACHE_NAME);
	}

	/**
	 * 关闭
	 */
	public static void shutDown() {
		// Clearing _cm makes the next getCache call create a new manager and an empty cache.
		if (_cm != null) {
			_cm.removeCache(CACHE_NAME);
			_cm.shutdown();
			_cm = null;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(String key) {
		// Null covers both a key never set and one that has expired.
		Element e = getCache().get(key);
		if (e == null) {
			return null;
		}
		// The cast is unchecked, so a wrong T fails only at the caller's assignment.
		return (T) e.getObjectValue();
	}

	public static <T> void set(String key, T value) {
		// Putting an existing key replaces its value and restarts its timers.
		Element e = new Element(key, value);
		getCache().put(e);
	}

	/**
	 * An empty keys array removes nothing.
	 */
	public static void remove(String... keys) {
		for (String k : keys) {
			getCache().remove(k);
		}
	}

	/**
	 * Keys are "size", "localHeapSizeInBytes" and "localHeapSize".
	 */
	public static HashMap getCacheStatistics() {
		HashMap hash = new HashMap();
		StatisticsGateway sg = getCache().getStatistics();
		hash.put("size", sg.getSize());
		hash.put("localHeapSizeInBytes", sg.getLocalHeapSizeInBytes());
		hash.put("localHeapSize", sg.getLocalHeapSize());
		return hash;
	}

	public static void main(String[] args) {

	}

}
