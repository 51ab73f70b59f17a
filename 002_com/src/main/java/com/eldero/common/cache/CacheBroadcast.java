/*
 * Keeps first-level caches consistent across nodes by publishing changed keys on a Redis channel
 * and deleting them when a message arrives. The singleton is built lazily from
 * CacheManager.config. Only a redis cache type opens a Jedis pool, derives the channel name and
 * starts a daemon subscriber thread; for any other type, pool stays null and broadcast does
 * nothing. broadcast sends a JSON map holding the node id, cache name and keys. receive runs on
 * the subscriber thread, drops messages carrying this node's id, and removes the keys from the
 * local Ehcache named by the level-one prefix plus the cache name.
 */
package com.eldero.common.cache;

import com.eldero.common.util.JsonUtil;
import com.eldero.common.util.Properties;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.json.Type;
import com.eldero.common.util.log.LogWriter;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.event.CacheEventListener;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisPubSub;

/**
 * 一级缓存失效广播：缓存类型为redis时，通过redis的发布/订阅把一级缓存中改动的key通知集群中的其它节点，
 * 其它节点收到后删除自己一级缓存中的这些key；本节点发出的消息由节点标识过滤掉。
 * 其它缓存类型没有广播通道，一级缓存只在本节点内有效。
 */
public class CacheBroadcast implements CacheEventListener {
	/**
	 * Created on the first getInstance call; the synchronized accessor ensures only one instance
	 * is built.
	 */
	private static CacheBroadcast instance = null;

	/*本节点标识，用来忽略自己发出的消息*/
	private final String node = UUID.randomUUID().toString();
	/**
	 * channel and pool stay null when the cache type is not redis, and broadcast checks pool
	 * before publishing.
	 */
	private String channel = null;
	private JedisPool pool = null;

	public static synchronized CacheBroadcast getInstance() {
		if (instance == null) {
			instance = new CacheBroadcast();
		}
		return instance;
	}

	private CacheBroadcast() {
		Properties props = CacheManager.config;
		// cache.L2.provider_class is passed as the fallback value for cache.type, and the
		// comparison with redis ignores case.
		if (props == null || !StringUtil.equalsIgnoreCase(props.getString("cache.type", props.getString("cache.L2.provider_class")), "redis")) {
			LogWriter.debug("CacheBroadcast: cache type is not redis, level1 cache is not broadcast");
			return;
		}
		String password = props.getString("redis.password", null);
		// An empty password is passed as null. Timeout and database default to 2000 and 0.
		pool = new JedisPool(new JedisPoolConfig(), props.getString("redis.host", "127.0.0.1"), props.getInt("redis.port", 6379),
				props.getInt("redis.timeout", 2000), StringUtil.isEmpty(password) ? null : password, props.getInt("redis.database", 0));
		// The region prefix keeps different regions on separate channels; for example, region app
		// gives app:, then the level-one cache name, then broadcast.
		channel = CacheManager.getRegion() + ":" + AbstractCache.LEVEL1_CACHE_NAME + "broadcast";
		Thread subscriber = new Thread("CacheBroadcast") {
			public void run() {
				subscribe();
			}
		};
		// A daemon thread, so the blocking subscription does not keep the JVM alive.
		subscriber.setDaemon(true);
		subscriber.start();
	}

	/**
	 * 订阅广播通道，连接断开后1秒重连
	 */
	private void subscribe() {
		// The same listener object is reused on every reconnect.
		JedisPubSub listener = new JedisPubSub() {
			public void onMessage(String channel, String message) {
				receive(message);
			}
		};
		while (true) {
			Jedis jedis = null;
			try {
				jedis = pool.getResource();
				// subscribe blocks this thread until the connection drops or the subscription
				// ends, so the loop only moves on after a disconnect.
				jedis.subscribe(listener, channel);
			} catch (Exception e) {
				LogWriter.error("CacheBroadcast subscribe error", e);
			} finally {
				if (jedis != null) {
					jedis.close();
				}
			}
			try {
				// The one-second pause stops a failing Redis connection from being retried in a
				// tight loop; an interrupt ends the thread for good.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * 广播缓存name中key的数据失效
	 */
	public void broadcast(String name, String key) {
		broadcast(name, Collections.singletonList(key));
	}

	/**
	 * 广播缓存name中多个key的数据失效
	 */
	public void broadcast(String name, List<String> keys) {
		// With no Redis pool there is no channel, so the change stays local to this node.
		if (pool == null) {
			return;
		}
		// The message shape is {node, name, keys}, and receive reads the same three entries.
		Map<String, Object> message = new HashMap<String, Object>();
		message.put("node", node);
		message.put("name", name);
		message.put("keys", keys);
		Jedis jedis = null;
		try {
			jedis = pool.getResource();
			// A publish failure is logged and not rethrown, so the caller's own cache change still
			// completes.
			jedis.publish(channel, JsonUtil.objectToString(message));
		} catch (Exception e) {
			LogWriter.error("CacheBroadcast publish error", e);
		} finally {
			if (jedis != null) {
				jedis.close();
			}
		}
	}

	/**
	 * 收到其它节点的消息后删除本节点一级缓存中的这些key
	 */
	void receive(String text) {
		// Malformed JSON makes JsonUtil throw IllegalArgumentException. The null check covers a
		// message that is literally null.
		Map<String, Object> message = JsonUtil.StringToObject(text, new Type<Map<String, Object>>() {
		});
		// Messages carrying the id set when this instance was built came from this node and are
		// skipped.
		if (message == null || node.equals(message.get("node"))) {
			return;
		}
		LogWriter.debug("CacheBroadcast receive:" + text);
		// The Ehcache manager and cache are looked up on every message; if either is missing, the
		// message is ignored.
		net.sf.ehcache.CacheManager manager = net.sf.ehcache.CacheManager.getCacheManager("complat_cache");
		Ehcache level1 = manager == null ? null : manager.getEhcache(AbstractCache.LEVEL1_CACHE_NAME + message.get("name"));
		if (level1 != null) {
			// The keys are removed exactly as they were decoded from the JSON array.
			level1.removeAll((List<?>) message.get("keys"));
		}
	}

	/*一级缓存的事件不需另行处理，失效消息由AbstractCache改动一级缓存时发出*/
	public void notifyElementRemoved(Ehcache cache, Element element) throws CacheException {
	}

	public void notifyElementPut(Ehcache cache, Element element) throws CacheException {
	}

	public void notifyElementUpdated(Ehcache cache, Element element) throws CacheException {
	}

	public void notifyElementExpired(Ehcache cache, Element element) {
	}

	public void notifyElementEvicted(Ehcache cache, Element element) {
	}

	public void notifyRemoveAll(Ehcache cache) {
	}

	public void dispose() {
	}

	/**
	 * Cloning is refused so the singleton cannot be copied through the Cloneable listener
	 * contract.
	 */
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException("CacheBroadcast is a singleton");
	}
}
