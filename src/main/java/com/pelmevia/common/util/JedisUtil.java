/*
 * Reads and writes Redis string and hash values that expire CACHE_EXPIRE_TIME_MIN minutes after
 * their last use. The pool* methods borrow connections from one lazily created JedisPool on the
 * BasePropsConfig host and port. They turn a JedisException into a null or false result and hand
 * the failed connection back as broken. The unprefixed methods open a new connection through
 * getJedis on each call, disconnect it in finally and let exceptions propagate. main times 10,000
 * GETs over new connections, a single connection and a pool.
 */
package com.pelmevia.common.util;

import java.util.Map;
import java.util.Set;

import org.apache.commons.pool.impl.GenericObjectPool;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.exceptions.JedisException;

/**
 * Redis访问工具集
 */
public class JedisUtil {

	/* 缓存有效期，分 */
	public static int CACHE_EXPIRE_TIME_MIN = 30;

	/**
	 * Created once, under the lock in getJedisPool, using default pool settings.
	 */
	private static JedisPool _pool = null;

	private static synchronized JedisPool getJedisPool() {
		if (_pool == null) {
			GenericObjectPool.Config cfg = new GenericObjectPool.Config();
			_pool = new JedisPool(cfg, BasePropsConfig.redis_default_host, BasePropsConfig.redis_default_port);
		}
		return _pool;
	}

	public static String poolGet(String key) {
		Jedis jedis = null;
		try {
			jedis = getJedisPool().getResource();
			String v = jedis.get(key);
			// Each read pushes expiry back to 30*60 = 1800 s by default; on a missing key v is
			// null and expire changes nothing.
			jedis.expire(key, CACHE_EXPIRE_TIME_MIN * 60);
			return v;
		} catch (JedisException e) {
			if (null != jedis) {
				getJedisPool().returnBrokenResource(jedis);
				// Nulling jedis keeps the finally block from also returning the same connection as
				// healthy.
				jedis = null;
			}
			return null;
		} finally {
			if (null != jedis)
				getJedisPool().returnResource(jedis);
		}

	}

	public static boolean poolSet(String key, String value) {
		Jedis jedis = null;
		try {
			jedis = getJedisPool().getResource();
			// SETEX writes the value and its TTL in one command, so the key is never left without
			// expiry.
			jedis.setex(key, CACHE_EXPIRE_TIME_MIN * 60, value);
		} catch (JedisException e) {
			if (null != jedis) {
				getJedisPool().returnBrokenResource(jedis);
				jedis = null;
			}
			return false;
		} finally {
			if (null != jedis)
				getJedisPool().returnResource(jedis);
		}
		return true;
	}

	public static boolean poolRemove(String... keys) {
		Jedis jedis = null;
		try {
			jedis = getJedisPool().getResource();
			// Returns true whether or not any key existed; false means only that a JedisException
			// occurred.
			jedis.del(keys);
		} catch (JedisException e) {
			if (null != jedis) {
				getJedisPool().returnBrokenResource(jedis);
				jedis = null;
			}
			return false;
		} finally {
			if (null != jedis)
				getJedisPool().returnResource(jedis);
		}
		return true;
	}

	public static void poolRemoveKeyByPattern(String pattern) {
		Jedis jedis = null;
		try {
			jedis = getJedisPool().getResource();
			// KEYS walks the whole key space; all matches are then removed with a single DEL, and
			// failures are swallowed without a result.
			Set<String> keys = jedis.keys(pattern);
			String[] arr = keys.toArray(new String[0]);
			jedis.del(arr);
		} catch (JedisException e) {
			if (null != jedis) {
				getJedisPool().returnBrokenResource(jedis);
				jedis = null;
			}
		} finally {
			if (null != jedis)
				getJedisPool().returnResource(jedis);
		}
	}

	public static void poolSetHash(String key, Map<String, Object> hash) {
		Jedis jedis = null;
		try {
			jedis = getJedisPool().getResource();
			// One HSET per entry; values pass through String.valueOf, so 5 is stored as "5" and
			// null as "null".
			for (String k : hash.keySet()) {
				jedis.hset(key, k, String.valueOf(hash.get(k)));
			}
			// The expiry is set after all fields are written, covering the whole hash.
			jedis.expire(key, CACHE_EXPIRE_TIME_MIN * 60);
		} catch (JedisException e) {
			if (null != jedis) {
				getJedisPool().returnBrokenResource(jedis);
				jedis = null;
			}
		} finally {
			if (null != jedis)
				getJedisPool().returnResource(jedis);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map<String, Object> poolgetHash(String key) {
		Jedis jedis = null;
		try {
			jedis = getJedisPool().getResource();
			// A missing key yields an empty map, and all values come back as strings.
			Map map = jedis.hgetAll(key);
			jedis.expire(key, CACHE_EXPIRE_TIME_MIN * 60);
			return map;
		} catch (JedisException e) {
			if (null != jedis) {
				getJedisPool().returnBrokenResource(jedis);
				jedis = null;
			}
			return null;
		} finally {
			if (null != jedis)
				getJedisPool().returnResource(jedis);
		}
	}

	public static String get(String key) {
		// Opens a new TCP connection for this single call.
		Jedis jedis = getJedis();
		try {
			String v = jedis.get(key);
			jedis.expire(key, CACHE_EXPIRE_TIME_MIN * 60);
			return v;
		} finally {
			// Disconnects even when the command throws.
			jedis.disconnect();
		}
	}

	public static void set(String key, String value) {
		Jedis jedis = getJedis();
		try {
			jedis.setex(key, CACHE_EXPIRE_TIME_MIN * 60, value);
		} finally {
			jedis.disconnect();
		}
	}

	public static void remove(String... keys) {
		Jedis jedis = getJedis();
		try {
			jedis.del(keys);
		} finally {
			jedis.disconnect();
		}
	}

	public static void removeKeyByPattern(String pattern) {
		Jedis jedis = getJedis();
		Set<String> keys = null;
		try {
			// The connection is closed before deleting; remove opens a second connection for the
			// DEL.
			keys = jedis.keys(pattern);
		} finally {
			jedis.disconnect();
		}
		// An empty match set skips the delete call.
		if (keys.size() != 0) {
			String[] arr = new String[keys.size()];
			keys.toArray(arr);
			remove(arr);
		}
	}

	public static Jedis getJedis() {
		// The connection is not pooled; callers must disconnect it themselves.
		return new Jedis(BasePropsConfig.redis_default_host, BasePropsConfig.redis_default_port);
	}

	public static void main(String[] args) {
		int cnt = 10000;
		String host = "127.0.0.1";
		new Jedis(host, 6379).set("test", "test");

		long st = System.currentTimeMillis();
		for (int i = 0; i < cnt; i++) {
			new Jedis(host, 6379).get("test");
		}
		// pv is calls per second, e.g. 2000 ms over 10000 calls gives avg 0.2 ms and pv 5000.
		long t = System.currentTimeMillis() - st;
		System.out.println("total " + cnt + ", cost " + t + "ms, avg:" + (t * 1.0 / cnt) + "ms, pv:"
				+ (1000 / (t * 1.0 / cnt)));

		long st1 = System.currentTimeMillis();
		Jedis jedis = new Jedis(host, 6379);
		for (int i = 0; i < cnt; i++) {
			jedis.get("test");
		}
		long t1 = System.currentTimeMillis() - st1;
		System.out.println("total " + cnt + ", cost " + t1 + "ms, avg:" + (t1 * 1.0 / cnt) + "ms, pv:"
				+ (1000 / (t1 * 1.0 / cnt)));

		long st2 = System.currentTimeMillis();
		// Pool built with default settings; each connection goes back to the pool after its GET.
		JedisPool pool = new JedisPool(host, 6379);
		for (int i = 0; i < cnt; i++) {
			Jedis jedis1 = pool.getResource();
			jedis1.get("test");
			pool.returnResource(jedis1);
		}
		long t2 = System.currentTimeMillis() - st2;
		System.out.println("total " + cnt + ", cost " + t2 + "ms, avg:" + (t2 * 1.0 / cnt) + "ms, pv:"
				+ (1000 / (t2 * 1.0 / cnt)));

	}

}
