/*
 * Each test runs against the static Cache facade, which start() sets up once for the class with
 * CacheAdapterRedis. emptyDatabase() wipes the server before every test, so no test sees another's
 * keys. The tests expect values to come back with their Java class, so 7, 7L and "7" stay
 * distinct. failedScriptReturnsItsConnection also depends on the two-connection pool that props()
 * configures.
 */
package com.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.exceptions.JedisConnectionException;
import redis.clients.jedis.exceptions.JedisDataException;

/**
 * Runs every Cache job against the throwaway Redis that run-tests.sh starts.
 */
public class CacheTest {
	/**
	 * Must match the port the Redis server listens on; the redis.port system property overrides
	 * the default 6399.
	 */
	private static final int PORT = Integer.parseInt(System.getProperty("redis.port", "6399"));

	/**
	 * With max_total 2 and a 1000 ms wait, a call that kept its connection after failing would use
	 * up the pool within three tries. With test_on_borrow false, a connection the server has
	 * closed is handed out unchecked and fails once.
	 */
	private static Properties props() {
		Properties pro = new Properties();
		pro.setProperty("adapter", CacheAdapterRedis.class.getName());
		pro.setProperty("port", Integer.toString(PORT));
		pro.setProperty("max_total", "2");
		pro.setProperty("max_wait_ms", "1000");
		pro.setProperty("test_on_borrow", "false");
		return pro;
	}

	@BeforeClass
	public static void start() throws Exception {
		Cache.start(props());
	}

	@Before
	public void emptyDatabase() {
		// Uses a separate Jedis connection rather than Cache, so clearing keys doesn't depend on
		// the code under test; flushAll empties every database.
		Jedis jedis = new Jedis("127.0.0.1", PORT);
		jedis.flushAll();
		jedis.close();
	}

	/**
	 * Gives an order-free value for comparing against set results.
	 */
	private static Set<Object> set(Object... members) {
		return new HashSet<Object>(Arrays.asList(members));
	}

	/**
	 * Keeps iteration order, so range results can be compared by rank order while their scores are
	 * ignored.
	 */
	private static List<Object> keys(Set<ICacheAdapter.ScorePair> pairs) {
		List<Object> keys = new ArrayList<Object>();
		for (ICacheAdapter.ScorePair pair : pairs) {
			keys.add(pair.getKey());
		}
		return keys;
	}

	/**
	 * A missing adapter property is expected to end in NullPointerException, and an unknown class
	 * name in ClassNotFoundException; an empty catch is the pass path.
	 */
	@Test
	public void startNeedsAnExistingAdapterClass() throws Exception {
		Properties pro = props();
		pro.remove("adapter");
		try {
			Cache.start(pro);
			fail();
		} catch (NullPointerException e) {
		}
		pro.setProperty("adapter", "com.common.cache.NoSuchAdapter");
		try {
			Cache.start(pro);
			fail();
		} catch (ClassNotFoundException e) {
		}
	}

	@Test
	public void typedValuesOnKeys() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("n", 1);
		// Integer 7 and Long 7L must both come back with their own class, and the map must survive
		// as a whole.
		Object[] values = {"text", 7, -7, 7L, 1.5, true, map};
		for (Object value : values) {
			assertTrue(Cache.set("k", value));
			assertEquals(value, Cache.get("k"));
			assertEquals(value.getClass(), Cache.get("k").getClass());
		}
		assertNull(Cache.get("missing"));

		// "k" still holds the loop's last value, so setNX must refuse it, while "n" is new.
		assertFalse(Cache.setNX("k", 1));
		assertTrue(Cache.setNX("n", 1));
		assertTrue(Cache.setEX("e", "v", 100));
		assertTrue(Cache.ttl("e") > 0 && Cache.ttl("e") <= 100);

		assertTrue(Cache.mset(new Object[]{"a", 1, "b", 2L}));
		assertEquals(Arrays.<Object>asList(1, 2L, null), Cache.mget(new Object[]{"a", "b", "missing"}));
		// "a" already exists, so nothing is written, not even the new key "c"; the next two
		// asserts check that.
		assertFalse(Cache.msetNX(new Object[]{"c", 3, "a", 9}));
		assertNull(Cache.get("c"));
		assertEquals(1, Cache.get("a"));
		assertTrue(Cache.msetNX(new Object[]{"c", 3, "d", 4}));
		assertEquals(Arrays.<Object>asList(3, 4), Cache.mget(new Object[]{"c", "d"}));
	}

	@Test
	public void hashFields() {
		assertTrue(Cache.set("h", "f", 1.5));
		assertEquals(1.5, Cache.get("h", "f"));
		assertFalse(Cache.setNX("h", "f", 2));
		assertTrue(Cache.setNX("h", "g", 2));
		assertTrue(Cache.exists("h", "g"));
		assertFalse(Cache.exists("h", "missing"));

		Map<Object, Object> fields = new LinkedHashMap<Object, Object>();
		fields.put("x", "one");
		fields.put(2, 2L);
		assertTrue(Cache.mset("h", fields));
		assertEquals(Arrays.<Object>asList("one", 2L, null), Cache.mget("h", new Object[]{"x", 2, "missing"}));

		assertFalse(Cache.msetNX("h", new Object[]{"y", 1, "x", 1}));
		assertFalse(Cache.exists("h", "y"));
		assertTrue(Cache.msetNX("h", new Object[]{"y", 1, "z", 2}));
		assertEquals(Arrays.<Object>asList(1, 2), Cache.mget("h", new Object[]{"y", "z"}));

		// Only y and z existed, so the count is 2, not 3.
		assertEquals(2, Cache.delFields("h", "y", "z", "missing"));
		assertFalse(Cache.exists("h", "y"));
		// g was set to 2 by setNX above, so adding 3 gives 5.
		assertEquals(5, Cache.incrby("h", "g", 3));

		assertTrue(Cache.setEX("he", "f", 1, 100));
		assertTrue(Cache.ttl("he") > 0 && Cache.ttl("he") <= 100);
		// The 1000-second call still leaves the key's ttl at 100 or less, while field g is stored.
		assertTrue(Cache.setEX("he", "g", 2, 1000));
		assertTrue(Cache.ttl("he") <= 100);
		assertEquals(2, Cache.get("he", "g"));
	}

	@Test
	public void failedScriptReturnsItsConnection() {
		// The odd-length array leaves "b" without a value and is expected to raise
		// JedisDataException. Three failures on a two-connection pool only pass if each failed
		// call gives its connection back.
		for (int i = 0; i < 3; i++) {
			try {
				Cache.msetNX("h", new Object[]{"a", 1, "b"});
				fail();
			} catch (JedisDataException e) {
			}
		}
		assertTrue(Cache.set("k", 1));

		// Every pooled connection is closed by the server, so each one fails once.
		for (int i = 0; i < 2; i++) {
			Jedis admin = new Jedis("127.0.0.1", PORT);
			admin.clientSetname("admin");
			for (String client : admin.clientList().split("\n")) {
				if (!client.contains(" name=admin ")) {
					// The second space-separated field of a CLIENT LIST line is addr=host:port;
					// stripping the prefix leaves the address CLIENT KILL takes.
					admin.clientKill(client.split(" ")[1].substring("addr=".length()));
				}
			}
			admin.close();
			int failures = 0;
			while (true) {
				try {
					assertEquals(1, Cache.get("k"));
					break;
				} catch (JedisConnectionException e) {
					// At most one failure per pooled connection, so two in all.
					assertTrue(++failures <= 2);
				}
			}
		}
	}

	@Test
	public void keys() {
		Cache.set("a", 1);
		Cache.set("b", 2);
		assertEquals(2, Cache.delKeys("a", "b", "missing"));
		assertFalse(Cache.exists("a"));
		// incrby on a missing key starts from 0: 0+5=5, then 5-2=3.
		assertEquals(5, Cache.incrby("n", 5));
		assertEquals(3, Cache.incrby("n", -2));
		assertTrue(Cache.exists("n"));
		// -1 marks a key that exists but has no expiry.
		assertEquals(-1, Cache.ttl("n"));
		assertTrue(Cache.expire("n", 100));
		assertTrue(Cache.ttl("n") > 0 && Cache.ttl("n") <= 100);
		assertFalse(Cache.expire("missing", 100));
	}

	@Test
	public void lists() {
		// The EX pushes only add to an existing list: on a missing key they return 0 and create
		// nothing.
		assertEquals(0, Cache.lpushEX("l", "a"));
		assertEquals(0, Cache.rpushEX("l", "a"));
		assertFalse(Cache.exists("l"));

		assertEquals(1, Cache.rpush("l", "b"));
		assertEquals(2, Cache.rpush("l", 3));
		assertEquals(3, Cache.lpush("l", "a"));
		assertEquals(4, Cache.rpushEX("l", 4L));
		assertEquals(5, Cache.lpushEX("l", "z"));
		// Built as [b], [b,3], [a,b,3], [a,b,3,4L], then [z,a,b,3,4L].
		assertEquals(Arrays.<Object>asList("z", "a", "b", 3, 4L), Cache.lrange("l", 0, -1));
		assertEquals(5, Cache.llen("l"));
		assertEquals(4, Cache.lexists("l", 3));
		assertEquals(-1, Cache.lexists("l", "missing"));

		assertEquals("b", Cache.lindex("l", 2));
		assertTrue(Cache.lset("l", 2, "B"));
		// Inserting "c" after, then before, "B" gives z,a,c,B,c,3,4L. lrem with count 0 then
		// removes both copies, and ltrim from 1 drops "z".
		assertEquals(6, Cache.linsertAfter("l", "B", "c"));
		assertEquals(7, Cache.linsertBefore("l", "B", "c"));
		assertEquals(-1, Cache.linsertBefore("l", "missing", "c"));
		assertEquals(Arrays.<Object>asList("z", "a", "c", "B", "c", 3, 4L), Cache.lrange("l", 0, -1));
		assertEquals(2, Cache.lrem("l", 0, "c"));
		assertTrue(Cache.ltrim("l", 1, -1));
		assertEquals(Arrays.<Object>asList("a", "B", 3, 4L), Cache.lrange("l", 0, -1));

		assertEquals("a", Cache.lpop("l"));
		assertEquals(4L, Cache.rpop("l"));
		// After the pops the list is [B,3], so 3 moves from its tail to "m".
		assertEquals(3, Cache.rpoplpush("l", "m"));
		assertEquals(Arrays.<Object>asList(3), Cache.lrange("m", 0, -1));
		assertNull(Cache.rpoplpush("missing", "m"));
	}

	@Test
	public void sets() {
		assertEquals(3, Cache.sadd("s", new Object[]{"a", 1, 2L}));
		assertEquals(set("a", 1, 2L), Cache.smembers("s"));
		assertTrue(Cache.sismember("s", 1));
		// Members keep their type, so the string "1" doesn't match the stored integer 1.
		assertFalse(Cache.sismember("s", "1"));
		assertEquals(3, Cache.scount("s"));

		Cache.sadd("t", new Object[]{"a", "b"});
		assertEquals(set(1, 2L), Cache.sdiff(new Object[]{"s", "t"}));
		assertEquals(set("a", 1, 2L, "b"), Cache.sunion(new Object[]{"s", "t"}));
		assertEquals(set("a"), Cache.sinter(new Object[]{"s", "t"}));
		// The store forms return the size of the result and replace "d" each time: 2, then 4, then
		// 1.
		assertEquals(2, Cache.sdiff("d", new Object[]{"s", "t"}));
		assertEquals(set(1, 2L), Cache.smembers("d"));
		assertEquals(4, Cache.sunion("d", new Object[]{"s", "t"}));
		assertEquals(set("a", 1, 2L, "b"), Cache.smembers("d"));
		assertEquals(1, Cache.sinter("d", new Object[]{"s", "t"}));
		assertEquals(set("a"), Cache.smembers("d"));

		assertEquals(1, Cache.srem("s", "a", "missing"));
		assertTrue(Cache.smove("s", "t", 1));
		assertFalse(Cache.smove("s", "t", "missing"));
		assertEquals(set("a", "b", 1), Cache.smembers("t"));
		// After removing "a" and moving 1 away, only 2L is left, so a second spop finds nothing.
		assertEquals(2L, Cache.spop("s"));
		assertNull(Cache.spop("s"));
		assertTrue(set("a", "b", 1).contains(Cache.srandMember("t")));
		assertEquals(3, Cache.scount("t"));
		// Asking for 3 members of a 3-member set must return every member.
		assertEquals(set("a", "b", 1), new HashSet<Object>(Cache.srandMember("t", 3)));
	}

	@Test
	public void sortedSets() {
		assertTrue(Cache.zadd("z", 1, "a"));
		// The second zadd only updates an existing member, so it reports false.
		assertFalse(Cache.zadd("z", 1, "a"));
		Map<Object, Double> members = new HashMap<Object, Double>();
		members.put(2, 2.0);
		members.put("c", 3.0);
		assertEquals(2, Cache.zadd("z", members));
		assertEquals(3, Cache.zcount("z"));
		assertEquals(2, Cache.zcount("z", 1.5, 3));
		// "a" goes from 1 to 4, which leaves rank order 2 (2.0), c (3.0), a (4.0).
		assertEquals(4.0, Cache.zincreBy("z", 3, "a"), 0);
		assertEquals(Double.valueOf(4.0), Cache.zscore("z", "a"));
		assertNull(Cache.zscore("z", "missing"));
		assertEquals(Long.valueOf(0), Cache.zrank("z", 2));
		assertEquals(Long.valueOf(0), Cache.zrevrank("z", "a"));
		assertNull(Cache.zrank("z", "missing"));

		List<Object> order = Arrays.<Object>asList(2, "c", "a");
		List<Object> reverse = Arrays.<Object>asList("a", "c", 2);
		assertEquals(order, new ArrayList<Object>(Cache.zrange("z", 0, -1)));
		assertEquals(order, keys(Cache.zrangeWithScores("z", 0, -1)));
		assertEquals(reverse, new ArrayList<Object>(Cache.zrevrange("z", 0, -1)));
		assertEquals(reverse, keys(Cache.zrevrangeWithScores("z", 0, -1)));
		assertEquals(Double.valueOf(4.0), Cache.zrevrangeWithScores("z", 0, 0).iterator().next().getValue());

		assertEquals(order.subList(0, 2), new ArrayList<Object>(Cache.zrangeByScore("z", 2, 3)));
		assertEquals(order.subList(0, 2), keys(Cache.zrangeByScoreWithScores("z", 2, 3)));
		assertEquals(reverse.subList(1, 3), new ArrayList<Object>(Cache.zrevrangeByScore("z", 2, 3)));
		assertEquals(reverse.subList(1, 3), keys(Cache.zrevrangeByScoreWithScores("z", 2, 3)));

		Cache.zadd("y", 5, "c");
		Cache.zadd("y", 1, "d");
		// The union of {a:4, 2:2, c:3} and {c:5, d:1} has 4 members, and c's scores add up: 3+5=8.
		assertEquals(4, Cache.zunionStore("u", "z", "y"));
		assertEquals(Double.valueOf(8.0), Cache.zscore("u", "c"));
		assertEquals(1, Cache.zinterStore("i", "z", "y"));
		assertEquals(Arrays.<Object>asList("c"), new ArrayList<Object>(Cache.zrange("i", 0, -1)));

		assertEquals(1, Cache.zrem("z", "a", "missing"));
		// After "a" is removed, rank 0 of "z" is member 2, which leaves only "c".
		assertEquals(1, Cache.zremRangeByRank("z", 0, 0));
		// Only d (score 1) lies in 0..1.5, which leaves 2, a, c by score 2, 4, 8.
		assertEquals(1, Cache.zremRangeByScore("u", 0, 1.5));
		assertEquals(Arrays.<Object>asList(2, "a", "c"), new ArrayList<Object>(Cache.zrange("u", 0, -1)));
		assertEquals(Arrays.<Object>asList("c"), new ArrayList<Object>(Cache.zrange("z", 0, -1)));
	}
}
