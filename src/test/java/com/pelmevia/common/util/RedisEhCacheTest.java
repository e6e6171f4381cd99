/*
 * Runs the Redis helpers against a live server through both the pooled and the per-call APIs,
 * checks that they fail softly when the pool points at a closed port, and checks the local Ehcache
 * helper's counts and shutdown. Keys start with ps_, so pattern removal touches only test data.
 */
package com.pelmevia.common.util;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.ehcache.CacheManager;

import org.junit.Test;

import redis.clients.jedis.Jedis;

public class RedisEhCacheTest {

	static HashMap<String, Object> hash() {
		HashMap<String, Object> h = new HashMap<String, Object>();
		h.put("a", 1);
		h.put("b", "x");
		return h;
	}

	/**
	 * Reads the connected-client count from the INFO reply.
	 */
	static int clients(Jedis j) {
		Matcher m = Pattern.compile("connected_clients:(\\d+)").matcher(j.info());
		assertTrue(m.find());
		return Integer.parseInt(m.group(1));
	}

	@Test
	public void jedisPoolAndDirectCallsExpireAndRemove() throws Exception {
		Jedis j = JedisUtil.getJedis();
		JedisUtil.poolRemoveKeyByPattern("ps_j*");
		assertTrue(JedisUtil.poolSet("ps_j1", "v"));
		assertTrue(JedisUtil.poolSet("ps_j2", "w"));
		// The expiry is cut to 5 seconds, so a TTL over 1700 afterwards shows that poolGet reset
		// it.
		j.expire("ps_j1", 5);
		assertEquals("v", JedisUtil.poolGet("ps_j1"));
		assertTrue(j.ttl("ps_j1") > 1700);
		assertTrue(JedisUtil.poolRemove("ps_j1"));
		assertNull(JedisUtil.poolGet("ps_j1"));
		JedisUtil.poolRemoveKeyByPattern("ps_j*");
		// The repeat checks that removing a pattern with no matching keys does not throw.
		JedisUtil.poolRemoveKeyByPattern("ps_j*");
		assertNull(JedisUtil.poolGet("ps_j2"));

		JedisUtil.poolSetHash("ps_jh", hash());
		assertTrue(j.ttl("ps_jh") > 1700);
		HashMap<String, Object> s = new HashMap<String, Object>();
		s.put("a", "1");
		s.put("b", "x");
		// Hash values come back as strings, so 1 returns as "1".
		assertEquals(s, JedisUtil.poolgetHash("ps_jh"));

		JedisUtil.set("ps_jd1", "d");
		JedisUtil.set("ps_jd2", "e");
		assertEquals("d", JedisUtil.get("ps_jd1"));
		assertTrue(j.ttl("ps_jd1") > 1700);
		JedisUtil.remove("ps_jd1");
		assertNull(JedisUtil.get("ps_jd1"));
		JedisUtil.removeKeyByPattern("ps_jd*");
		JedisUtil.removeKeyByPattern("ps_jd*");
		assertNull(JedisUtil.get("ps_jd2"));
		int before = clients(j);
		for (int i = 0; i < 10; i++) {
			JedisUtil.set("ps_jd3", "f");
			JedisUtil.get("ps_jd3");
			JedisUtil.remove("ps_jd3");
			JedisUtil.removeKeyByPattern("ps_jd*");
		}
		// Waits up to 3 seconds for the client count to fall back, showing that each direct call
		// releases its connection.
		for (long end = System.currentTimeMillis() + 3000; clients(j) > before && System.currentTimeMillis() < end; Thread.sleep(50));
		assertEquals(before, clients(j));

		JedisUtil.main(new String[0]);
		assertEquals("test", j.get("test"));
	}

	@Test
	public void jedisPoolCallsGiveNullOrFalseWhenRedisIsDown() throws Exception {
		// The static pool is cleared and the port is pointed at a socket that was just closed, so
		// the next call builds a pool that cannot connect; the finally block restores both for the
		// other tests.
		Field f = JedisUtil.class.getDeclaredField("_pool");
		f.setAccessible(true);
		Object pool = f.get(null);
		int port = BasePropsConfig.redis_default_port;
		ServerSocket ss = new ServerSocket(0);
		BasePropsConfig.redis_default_port = ss.getLocalPort();
		ss.close();
		f.set(null, null);
		try {
			assertNull(JedisUtil.poolGet("ps_k"));
			assertFalse(JedisUtil.poolSet("ps_k", "v"));
			assertFalse(JedisUtil.poolRemove("ps_k"));
			assertNull(JedisUtil.poolgetHash("ps_k"));
			// These void calls only need to return without throwing.
			JedisUtil.poolSetHash("ps_k", hash());
			JedisUtil.poolRemoveKeyByPattern("ps_k*");
		} finally {
			f.set(null, pool);
			BasePropsConfig.redis_default_port = port;
		}
	}

	@Test
	public void ehCacheSetGetRemoveStatisticsShutDown() {
		EhCacheUtil.set("ps_a", 1);
		EhCacheUtil.set("ps_b", "x");
		assertEquals(Integer.valueOf(1), EhCacheUtil.get("ps_a"));
		assertEquals(2L, EhCacheUtil.getCacheStatistics().get("size"));
		EhCacheUtil.remove("ps_a", "ps_b");
		assertNull(EhCacheUtil.get("ps_b"));
		assertEquals(0L, EhCacheUtil.getCacheStatistics().get("size"));
		assertNotNull(CacheManager.getCacheManager("local"));
		EhCacheUtil.shutDown();
		// shutDown removes the cache manager named "local".
		assertNull(CacheManager.getCacheManager("local"));
	}
}
