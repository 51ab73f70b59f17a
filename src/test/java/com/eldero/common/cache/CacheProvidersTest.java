/*
 * Exercises each cache provider through CacheManager against local Redis and memcached servers:
 * store, expiry and remove, Redis structures, a level-1 Ehcache in front of Redis, the Redis
 * fallback, cluster and sentinel modes, and the cache-handle and MIME-type helpers. The provider
 * is chosen by writing cache.type into CacheManager's shared config before getInstance. restore()
 * runs after every test: it puts redis back, clears the cluster hosts and turns level-1 off. Cache
 * names carry a per-run suffix so that keys left on the same servers by earlier runs do not
 * collide.
 */
package com.eldero.common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldero.common.TestWebRoot;
import com.eldero.common.test.BaseTest;
import com.eldero.common.util.cache.CacheHandle;
import com.eldero.common.util.cache.EhCacheHandle;
import com.eldero.common.util.json.Type;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.bravevel.j2cache.CacheChannel;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.util.Pool;

/**
 * Caches against the real servers: Redis on 127.0.0.1:6379 and memcached on 127.0.0.1:11211
 * (both memcache and ocs; started with -o no_lru_maintainer, so that MemCache.keys() sees fresh
 * items through stats cachedump). cache.properties comes from the classpath (WEB-INF/classes); each test
 * switches cache.type on CacheManager's own config, as the file would.
 */
public class CacheProvidersTest extends BaseTest {
	/**
	 * The anonymous subclass captures String as the type argument for typed reads.
	 */
	private static final Type<String> STRING = new Type<String>() {
	};
	/**
	 * Start time in base 36; it is part of every cache name, so each run gets fresh names.
	 */
	private static final String RUN = Long.toString(System.currentTimeMillis(), 36);

	@BeforeClass
	public static void start() {
		initApp(TestWebRoot.copy(CacheProvidersTest.class), "");
	}

	@After
	public void restore() {
		CacheManager.getConfig().setProperty("cache.type", "redis");
		CacheManager.getConfig().setProperty("redis.clusterHosts", "");
		CacheManager.setLevel1Cache(false);
	}

	/**
	 * The type must be written before getInstance; the name becomes cache_<name>_<RUN>.
	 */
	private static Cache cache(String type, String name) {
		CacheManager.getConfig().setProperty("cache.type", type);
		return CacheManager.getInstance("cache_" + name + "_" + RUN);
	}

	@Test
	public void eachProviderStoresExpiresAndRemoves() throws Exception {
		String[] types = { "ehcache", "redis", "memcache", "ocs" };
		Class<?>[] classes = { EhCache.class, RedisCache.class, MemCache.class, OCSCache.class };
		Map<String, Object> value = new HashMap<String, Object>();
		value.put("name", "eldero");
		value.put("n", 7);
		Cache[] caches = new Cache[types.length];
		for (int i = 0; i < types.length; i++) {
			Cache c = caches[i] = cache(types[i], types[i]);
			assertEquals(types[i], classes[i], c.getClass());
			assertTrue(types[i], c.put("k", value));
			// short expires after 1 second, so the 3 second sleep below leaves it gone on every
			// provider.
			assertTrue(types[i], c.put("short", "s", 1));
			assertEquals(types[i], value, c.get("k", new Type<Map<String, Object>>() {
			}));
			assertTrue(types[i], c.exists("short"));
			if (c instanceof OCSCache) {
				continue;// OCS lists no keys
			}
			assertTrue(types[i], c.keys().containsAll(Arrays.asList("k", "short")));
		}
		Thread.sleep(3000);
		for (int i = 0; i < types.length; i++) {
			Cache c = caches[i];
			assertNull(types[i], c.get("short", STRING));
			assertTrue(types[i], c.remove("k"));
			assertNull(types[i], c.get("k", STRING));
		}

		// closing one redis or memcache cache leaves the shared pool to the others
		for (int i : new int[] { 1, 2 }) {
			Cache other = cache(types[i], types[i] + "2");
			assertTrue(caches[i].close());
			assertTrue(types[i], other.put("k", "v"));
			assertEquals(types[i], "v", other.get("k", STRING));
		}

		// An unknown type gives NoneCache, which refuses puts and answers null.
		Cache none = cache("nothing", "none");
		assertEquals(NoneCache.class, none.getClass());
		assertFalse(none.put("k", "v"));
		assertNull(none.get("k", STRING));
	}

	@Test
	public void redisListsMapsSetsAndCounters() {
		Cache c = cache("redis", "struct");
		// Cleared first so that leftovers under the same name cannot change the sizes below.
		c.clear();
		assertTrue(c.push("list", "a") && c.push("list", "b") && c.push("list", "c"));
		assertEquals(3, c.getListSize("list"));
		// Indexes 1 to -1 run from the second element to the end, and pop then returns a, so push
		// appends at the tail and pop takes from the head.
		assertEquals(Arrays.asList("b", "c"), c.getList("list", STRING, 1, -1));
		assertEquals("a", c.pop("list", STRING));

		assertTrue(c.putMapValue("map", "f", "v"));
		assertEquals("v", c.getMapValue("map", "f", STRING));
		// A missing field counts from 0, so adding 5 gives 5, and the map then holds f and count.
		assertEquals(Long.valueOf(5), c.incrMapValue("map", "count", 5));
		assertEquals(2, c.getMapSize("map"));

		// The counter goes 0 to 1, plus 10 to 11, minus 1 to 10.
		assertEquals(Long.valueOf(1), c.incr("counter"));
		assertEquals(Long.valueOf(11), c.incr("counter", 10));
		assertEquals(Long.valueOf(10), c.decr("counter"));

		// x is added twice but stored once; sAdd still reports true.
		assertTrue(c.sAdd("set", "x", "y", "x"));
		assertEquals(new HashSet<String>(Arrays.asList("x", "y")), c.sValues("set", STRING));
		assertTrue(c.sContains("set", "y"));
		assertTrue(c.sRemove("set", "y"));
		assertFalse(c.sContains("set", "y"));

		assertTrue(c.clear());
		assertTrue(c.keys().isEmpty());
	}

	@Test
	public void level1CacheInFrontOfRedisFollowsBroadcasts() throws Exception {
		CacheManager.setLevel1Cache(true);
		// With level-1 on, the Redis cache keeps an Ehcache copy in front of Redis.
		RedisCache c = (RedisCache) cache("redis", "level1");
		assertTrue(c.getLevel1Cache() instanceof EhCache);
		assertTrue(c.put("k", "v"));
		Jedis jedis = new Jedis("127.0.0.1", 6379);
		try {
			// removed from redis behind the cache: the level-1 copy still answers, and this node's
			// own broadcast of the put has not dropped it
			jedis.del(c.getKeyName("k"));
			// The 300 ms pause gives this node's own broadcast time to arrive before the read.
			Thread.sleep(300);
			assertEquals("v", c.get("k", STRING));

			// another node changed the key: its broadcast drops the level-1 copy here
			jedis.publish(CacheManager.getRegion() + ":" + AbstractCache.LEVEL1_CACHE_NAME + "broadcast",
					"{\"node\":\"other\",\"name\":\"" + c.originalName + "\",\"keys\":[\"k\"]}");
			// Polls for up to 5 seconds until the listener drops the level-1 copy; Redis no longer
			// holds k, so the read then returns null.
			for (int i = 0; i < 50 && c.getLevel1Cache().get("k", STRING) != null; i++) {
				Thread.sleep(100);
			}
			assertNull(c.get("k", STRING));

			// an expired level-1 entry stays in Ehcache until ExpiredCheckTask touches it
			assertTrue(c.put("e", "v", 1));
			net.sf.ehcache.Cache level1 = ((EhCache) c.getLevel1Cache()).getCache();
			// 1.5 s after a 1 s TTL the entry is past its expiry; doWork with a null context is
			// what removes it.
			Thread.sleep(1500);
			assertEquals(1, level1.getSize());
			new ExpiredCheckTask().doWork(null);
			assertEquals(0, level1.getSize());

			// a counter changed in redis is not answered from a stale level-1 copy
			assertTrue(c.put("n", 1L));
			assertEquals(Long.valueOf(1), c.get("n", new Type<Long>() {
			}));
			// The increment happens in Redis, and the next get must return 2, not the cached 1.
			assertEquals(Long.valueOf(2), c.incr("n"));
			assertEquals(Long.valueOf(2), c.get("n", new Type<Long>() {
			}));
		} finally {
			jedis.close();
		}
	}

	/**
	 * redis.clusterHosts chooses the mode: an unreachable host falls back to Ehcache, clusterType 0
	 * gives a Redis Cluster (three nodes started here), another clusterType a sentinel pool (one
	 * sentinel started here, watching 127.0.0.1:6379). The shared connections are static, so each
	 * mode is built afresh as at a start with that configuration.
	 */
	@Test
	public void redisModesAsConfigured() throws Exception {
		File dir = new File("target/redis-cachetest");
		FileUtils.deleteQuietly(dir);
		dir.mkdirs();
		List<Process> servers = new ArrayList<Process>();
		// The shared pool and cluster statics are saved and cleared so each mode is built afresh;
		// finally puts the saved ones back.
		Object pool = swapStatic(RedisCache.class, "pool", null);
		Object cluster = swapStatic(RedisCacheCluster.class, "jedisCluster", null);
		try {
			// Binding port 0 and closing again gives a local port with nothing listening, used as
			// the unreachable host.
			ServerSocket s = new ServerSocket(0);
			int closedPort = s.getLocalPort();
			s.close();
			CacheManager.getConfig().setProperty("redis.clusterHosts", "127.0.0.1:" + closedPort);
			Cache c = cache("redis", "fallback");
			assertEquals(EhCache.class, c.getClass());
			assertTrue(c.put("k", "v"));
			assertEquals("v", c.get("k", STRING));

			String[] nodes = { "127.0.0.1:7101", "127.0.0.1:7102", "127.0.0.1:7103" };
			for (String node : nodes) {
				String port = node.substring(10);
				servers.add(start(dir, "redis-server", "--port", port, "--bind", "127.0.0.1", "--cluster-enabled", "yes",
						"--cluster-config-file", "nodes-" + port + ".conf", "--save", "", "--appendonly", "no"));
			}
			FileUtils.writeStringToFile(new File(dir, "sentinel.conf"),
					"port 26479\nbind 127.0.0.1\nsentinel monitor eldero_sentinel 127.0.0.1 6379 1\n", "UTF-8");
			servers.add(start(dir, "redis-server", "sentinel.conf", "--sentinel"));
			for (String n : new String[] { nodes[0], nodes[1], nodes[2], "127.0.0.1:26479" }) {
				// Waits up to 10 seconds for each server's port to accept a connection.
				for (int i = 0; i < 100; i++) {
					try (Socket probe = new Socket("127.0.0.1", Integer.parseInt(n.substring(10)))) {
						break;
					} catch (IOException e) {
						Thread.sleep(100);
					}
				}
			}
			// redis-cli spreads all slots over the three nodes without replicas and must exit with
			// 0.
			assertEquals(0, start(dir, "redis-cli", "--cluster", "create", nodes[0], nodes[1], nodes[2], "--cluster-replicas", "0",
					"--cluster-yes").waitFor());
			for (String n : nodes) {
				Jedis node = new Jedis("127.0.0.1", Integer.parseInt(n.substring(10)));
				// Polls each node for cluster_state:ok, for up to 10 seconds.
				for (int i = 0; i < 100 && !node.clusterInfo().contains("cluster_state:ok"); i++) {
					Thread.sleep(100);
				}
				node.close();
			}

			// Cleared again so the cluster client is built from the hosts set next.
			swapStatic(RedisCacheCluster.class, "jedisCluster", null);
			CacheManager.getConfig().setProperty("redis.clusterHosts", nodes[0] + "," + nodes[1] + "," + nodes[2]);
			c = cache("redis", "cluster");
			assertEquals(RedisCacheCluster.class, c.getClass());
			assertTrue(c.put("a", "1") && c.put("b", "2", 60));
			assertEquals("2", c.get("b", STRING));
			assertEquals(new HashSet<String>(Arrays.asList("a", "b")), new HashSet<String>(c.keys()));
			assertTrue(c.remove("a"));
			assertNull(c.get("a", STRING));
			// A second cluster cache is opened before the first is closed and must still write, so
			// closing one cache leaves the shared cluster client working.
			Cache other = cache("redis", "cluster2");
			c.close();
			assertTrue(other.put("k", "v"));
			other.close();

			// the first sentinel of the list is down, the second answers
			CacheManager.getConfig().setProperty("redis.clusterHosts", "127.0.0.1:" + closedPort + ",127.0.0.1:26479");
			// A non-zero clusterType together with a cluster name selects a sentinel pool for the
			// master that sentinel.conf names eldero_sentinel.
			CacheManager.getConfig().setProperty("redis.clusterType", "1");
			CacheManager.getConfig().setProperty("redis.clusterName", "eldero_sentinel");
			c = cache("redis", "sentinel");
			assertEquals(RedisCache.class, c.getClass());
			assertTrue(c.put("k", "via sentinel", 60));
			Jedis master = new Jedis("127.0.0.1", 6379);
			// Read straight from the master, the value appears as JSON text, a quoted string.
			assertEquals("\"via sentinel\"", master.get(((RedisCache) c).getKeyName("k")));
			master.close();
			assertTrue(c.remove("k"));
		} finally {
			// Resets the mode settings; restore() then clears the hosts.
			CacheManager.getConfig().setProperty("redis.clusterType", "0");
			CacheManager.getConfig().setProperty("redis.clusterName", "");
			// swapStatic hands back whatever this test built: a sentinel pool is destroyed and a
			// cluster client closed, before the servers are stopped.
			Object sentinelPool = swapStatic(RedisCache.class, "pool", pool);
			if (sentinelPool != null) {
				((Pool<?>) sentinelPool).destroy();
			}
			Object jedisCluster = swapStatic(RedisCacheCluster.class, "jedisCluster", cluster);
			if (jedisCluster != null) {
				((JedisCluster) jedisCluster).close();
			}
			for (Process p : servers) {
				p.destroy();
			}
		}
	}

	/**
	 * Output goes to a log named after the command and the current file count in dir, so repeated
	 * commands get separate logs.
	 */
	private static Process start(File dir, String... command) throws Exception {
		return new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
				.redirectOutput(new File(dir, command[0] + "-" + dir.list().length + ".log")).start();
	}

	/**
	 * Sets a private static field by reflection and returns its previous value, so the caller can
	 * restore it.
	 */
	private static Object swapStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		Object old = field.get(null);
		field.set(null, value);
		return old;
	}

	@Test
	public void handlesAndMimeTypes() {
		// Prefix reads return only the values of user:1 and user:2, and removing by prefix leaves
		// role:1 in place.
		CacheHandle handle = CacheHandle.getInstance("cache_handle_" + RUN);
		handle.addValue("user:1", "a");
		handle.addValue("user:2", "b", 60);
		handle.addValue("role:1", "r");
		assertEquals("a", handle.getValue("user:1", STRING));
		List<String> users = handle.getKeyStartsWith("user:", STRING);
		assertEquals(new HashSet<String>(Arrays.asList("a", "b")), new HashSet<String>(users));
		assertTrue(handle.removeKeyStartsWith("user:"));
		assertFalse(handle.isKeyExsit("user:2"));
		assertTrue(handle.isKeyExsit("role:1"));
		assertTrue(handle.removeAll());

		CacheChannel channel = CacheChannel.getInstance();
		channel.set("cache_channel_" + RUN, 7, "seven", 60);
		// The key is set as the number 7 and read as the string "7", so both forms must name the
		// same entry.
		assertEquals("seven", channel.getValue("cache_channel_" + RUN, "7", STRING));
		channel.evict("cache_channel_" + RUN, 7);
		assertNull(channel.getValue("cache_channel_" + RUN, 7, STRING));

		// The Ehcache region is created before getInstance looks it up by name.
		EhCacheHandle.createCache("cache_eh", 100, false, true, 0, 0);
		EhCacheHandle eh = EhCacheHandle.getInstance("cache_eh");
		eh.addValue("doc_1", "x");
		eh.addValue("doc_2", "y");
		eh.addValue("img_1", "z");
		// doc_ returns x and y in that order; removing keys ending in _1 drops doc_1 and img_1 and
		// leaves doc_2.
		assertEquals(Arrays.asList("x", "y"), eh.<String> getKeyStartsWith("doc_"));
		assertTrue(eh.removeKeyEndsWith("_1"));
		assertEquals(Arrays.asList("doc_2"), eh.<String> getAllKey());

		// An unknown extension gives null.
		assertEquals("application/pdf", MimeTypeCache.getMimeType("pdf"));
		assertNull(MimeTypeCache.getMimeType("nosuchext"));
	}
}
