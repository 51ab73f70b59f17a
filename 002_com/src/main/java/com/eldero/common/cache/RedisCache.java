/*
 * Stores and reads cache entries in Redis, backing the AbstractCache operations with Redis
 * strings, lists, hashes and sets. All instances share one static Jedis pool, built by the first
 * constructor and destroyed only when the last open instance closes, with openCount tracking how
 * many are open. Each operation borrows a connection through getCache and hands it back in a
 * finally block through returnResource, so a failed command still returns its connection. Keys
 * pass through getKeyName and values through serializeJson and deserializeJson. Errors are logged
 * and reported as false, null or zero rather than thrown, and plain get, put, remove and incr
 * calls keep the superclass's level-1 copy in step.
 */
package com.eldero.common.cache;

import com.eldero.common.util.NumberUtil;
import com.eldero.common.util.Properties;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.json.Type;
import com.eldero.common.util.log.LogWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisSentinelPool;
import redis.clients.util.Pool;

public class RedisCache extends AbstractCache {

	// redis pool
	private static Pool<Jedis> pool = null;
	/**
	 * Number of constructed instances not yet closed. It is read and changed only while holding
	 * the RedisCache class lock, and close destroys the pool when it reaches zero.
	 */
	private static int openCount = 0;
	/**
	 * Makes close idempotent per instance, so calling close twice cannot decrement openCount twice
	 * and destroy a pool other instances still use.
	 */
	private boolean closed = false;

	public RedisCache(String name) {
		// A default of 0 seconds means put(key, value) stores entries with no expiry, because put
		// only uses SETEX when the time is above zero.
		this(name, 0);
	}

	/**
	 * The pool is static and shared by every RedisCache; only the first constructor call builds
	 * it. The check and the count of open instances are guarded by the class lock.
	 */
	public RedisCache(String name, int second) {
		super(name, second, "redis");
		synchronized (RedisCache.class) {
			if (pool == null) {
				initPool();
			}
			openCount++;
		}
	}

	/**
	 * pool init
	 * 
	 */
	private void initPool() {

		// All settings come from CacheManager.config under keys built by getPropKeyName, each with
		// the default shown beside it.
		JedisPoolConfig config = new JedisPoolConfig();

		Properties props = CacheManager.config;

		/**
		 * clusterHosts 为空时使用 host+port 创建连接池, 否则使用哨兵连接池
		 */
		String host = props.getString(getPropKeyName("host"), "127.0.0.1");
		String password = props.getString(getPropKeyName("password"), null);
		// An empty configured password becomes null, so the pool connects without sending AUTH
		// instead of authenticating with an empty string.
		if (StringUtil.isEmpty(password)) {
			password = null;
		}

		int port = props.getInt(getPropKeyName("port"), 6379);
		int timeout = props.getInt(getPropKeyName("timeout"), 2000);
		int database = props.getInt(getPropKeyName("database"), 0);
		String clusterName = props.getString(getPropKeyName("clusterName"), "");
		String clusterHosts = props.getString(getPropKeyName("clusterHosts"), "");

		// A value of 1 (the default) makes borrowers wait up to maxWait milliseconds for a free
		// connection; any other value makes the borrow fail at once when the pool is exhausted.
		if (props.getInt(getPropKeyName("whenExhaustedAction"), 1) == 1) {
			config.setBlockWhenExhausted(true);
		} else {
			config.setBlockWhenExhausted(false);
		}

		/**
		 * 连接池中最大空闲的连接数
		 */
		config.setMaxIdle(props.getInt(getPropKeyName("maxIdle"), 10));

		/**
		 * 连接池中最少空闲的连接数
		 */
		config.setMinIdle(props.getInt(getPropKeyName("minIdle"), 5));

		/**
		 * 连接池最大连接数
		 */
		config.setMaxTotal(props.getInt(getPropKeyName("maxActive"), 50));

		/**
		 * 获取连接时的最大等待毫秒数
		 */
		config.setMaxWaitMillis(props.getInt(getPropKeyName("maxWait"), 100));

		config.setTestWhileIdle(props.getBoolean(getPropKeyName("testWhileIdle"), false));

		config.setTestOnBorrow(props.getBoolean(getPropKeyName("testOnBorrow"), true));

		config.setTestOnReturn(props.getBoolean(getPropKeyName("testOnReturn"), false));

		/**
		 * 表示idle object evitor每次扫描的最多的对象数
		 */
		config.setNumTestsPerEvictionRun(props.getInt(getPropKeyName("numTestsPerEvictionRun"), 10));

		/**
		 * 表示一个对象至少停留在idle状态的最短时间，然后才能被idle object evitor扫描并驱逐
		 */
		config.setMinEvictableIdleTimeMillis(props.getInt(getPropKeyName("minEvictableIdleTimeMillis"), 1000));

		/**
		 * 表示一个对象至少停留在idle状态的最短时间，然后才能被idle object evitor扫描并驱逐
		 * 这一项只有在timeBetweenEvictionRunsMillis大于0时才有意义
		 */
		config.setSoftMinEvictableIdleTimeMillis(props.getInt(getPropKeyName("softMinEvictableIdleTimeMillis"), 10));

		/**
		 * 表示idle object evitor两次扫描之间要sleep的毫秒数
		 */
		config.setTimeBetweenEvictionRunsMillis(props.getInt(getPropKeyName("timeBetweenEvictionRunsMillis"), 10));

		/**
		 * 空闲连接是否按后进先出的顺序取用
		 */
		config.setLifo(props.getBoolean(getPropKeyName("lifo"), false));

		// A local variable, so the static field is only set after the new pool has handed out a
		// working connection below.
		Pool<Jedis> pool = null;

		// With no clusterHosts a single-node JedisPool is used; otherwise clusterName names the
		// sentinel master set and the hosts list points to the sentinels.
		if (StringUtil.isEmpty(clusterHosts)) {
			pool = new JedisPool(config, host, port, timeout, password, database);
		} else {
			String jedisClusterName = StringUtil.getString(clusterName, "redis_default_cluster_name");
			// The comma-separated list goes into a HashSet, so duplicate entries collapse. A value
			// such as "," splits into an empty array, leaving pool null and reaching the exception
			// below.
			String[] hostArray = clusterHosts.split(",");
			if (ArrayUtils.isNotEmpty(hostArray)) {
				Set<String> hosts = new HashSet<>();
				for (String ta : hostArray) {
					hosts.add(ta);
				}
				pool = new JedisSentinelPool(jedisClusterName, hosts, config, timeout, password, database);
			}
		}

		if (pool != null) {
			// Borrowing and returning one connection makes a bad host or password fail here,
			// inside the constructor, instead of on the first cache call.
			returnResource(pool.getResource());
			RedisCache.pool = pool;
		} else {
			throw new CacheException("create redis pool exception");
		}
	}

	@Override
	public boolean exists(String key) {

		boolean isExists = false;

		// An empty key returns false without borrowing a connection.
		if (StringUtil.isEmpty(key)) {
			return isExists;
		}

		Jedis jedis = getCache();

		try {
			isExists = jedis.exists(getKeyName(key).getBytes(charSet));
		} catch (Exception e) {
			LogWriter.error("exists error", e);
		} finally {
			returnResource(jedis);
		}

		return isExists;
	}

	@Override
	public boolean put(String key, Object value) {
		// Uses the instance's default expiry, which is the constructor's second argument.
		return put(key, value, second);
	}

	@Override
	public boolean put(String key, Object value, int second) {

		boolean isSuccess = false;

		if (StringUtil.isEmpty(key)) {
			return isSuccess;
		}

		// Storing null is treated as a delete, so a null value never reaches serializeJson or
		// Redis.
		if (value == null) {
			isSuccess = remove(key);
		} else {

			Jedis jedis = getCache();

			try {

				if (detail) {
					printDetail("put key:" + key + ",length=" + serializeJson(value).length + "bytes");
				}

				// A positive second uses SETEX; 0 or a negative value stores with no expiry.
				if (NumberUtil.getLong(second) > 0) {
					// The local second parameter hides the field here. For example, put(k, v, 60)
					// writes with a 60-second TTL, while put(k, v, 0) or put(k, v, -5) goes to SET
					// with no expiry.
					jedis.setex(getKeyName(key).getBytes(charSet), second, serializeJson(value));
				} else {
					jedis.set(getKeyName(key).getBytes(charSet), serializeJson(value));
				}
				isSuccess = true;

			} catch (Exception e) {
				LogWriter.error("put error", e);
			} finally {
				returnResource(jedis);
			}
		}

		// The level-1 copy is updated only after Redis accepted the write, so a failed write does
		// not leave a local value Redis does not hold.
		if (isSuccess) {
			putLevel1(key, value, second);
		}

		return isSuccess;
	}

	@Override
	public boolean push(String key, Object value) {

		boolean isSuccess = false;

		if (StringUtil.isEmpty(key)) {
			return isSuccess;
		}

		Jedis jedis = getCache();

		try {

			if (detail) {
				printDetail("push key:" + key + ",length=" + serializeJson(value).length + "bytes");
			}

			// RPUSH appends at the tail and pop uses LPOP at the head, so push and pop together
			// behave as a FIFO queue. For example, pushing a then b makes the first pop return a.
			jedis.rpush(getKeyName(key).getBytes(charSet), new byte[][] { serializeJson(value) });
			isSuccess = true;

		} catch (Exception e) {
			LogWriter.error("push error", e);
		} finally {
			returnResource(jedis);
		}

		return isSuccess;
	}

	@Override
	public List<String> keys() {

		// A non-null level-1 key list is returned as is, without asking Redis.
		List<String> keys = getLevel1Keys();
		if (keys != null) {
			return keys;
		}
		Jedis jedis = getCache();

		try {

			// KEYS with the pattern name:* scans the whole keyspace on the server, and every other
			// command on it waits while the scan runs.
			Set<String> setKeys = jedis.keys(name + ":*");
			if (setKeys != null) {
				keys = new ArrayList<String>();
				for (String key : setKeys) {
					// Each returned key is trimmed, then its first namePrefix.length() characters
					// are dropped before it is added to the list.
					keys.add(StringUtil.trim(key).substring(namePrefix.length()));
				}
				return keys;
			}

		} catch (Exception e) {
			LogWriter.error("keys error", e);
		} finally {
			returnResource(jedis);
		}

		return keys;
	}

	@Override
	public boolean remove(String key) {

		boolean isSuccess = false;

		if (StringUtil.isEmpty(key)) {
			return isSuccess;
		}

		Jedis jedis = getCache();

		try {

			// The key is sent as a String here, while most other methods encode it with charSet.
			jedis.del(getKeyName(key));
			isSuccess = true;

		} catch (Exception e) {
			LogWriter.error("remove error", e);
		} finally {
			returnResource(jedis);
		}

		if (isSuccess) {
			level1Remove(key);
		}

		return isSuccess;
	}

	@Override
	public boolean remove(List<String> keys) {

		boolean isSuccess = false;

		if (CollectionUtils.isEmpty(keys)) {
			return isSuccess;
		}

		Jedis jedis = getCache();

		try {

			// Every key is mapped through getKeyName first, and all of them go to Redis in a
			// single DEL call.
			String[] ks = new String[keys.size()];
			int i = 0;
			for (String key : keys) {
				ks[i] = getKeyName(key);
				i++;
			}
			jedis.del(ks);
			isSuccess = true;

		} catch (Exception e) {
			LogWriter.error("remove error", e);
		} finally {
			returnResource(jedis);
		}

		if (isSuccess) {
			level1Remove(keys);
		}

		return isSuccess;
	}

	@Override
	public boolean putMapValue(String key, Object field, Object value) {

		boolean isSuccess = false;

		// A null field is rejected, because the field itself is serialized to form the hash field
		// name.
		if (StringUtil.isEmpty(key) || field == null) {
			return isSuccess;
		}

		if (value == null) {
			// As in put, a null value removes the hash field instead of storing it.
			isSuccess = removeMapValue(key, field);
		} else {
			Jedis jedis = getCache();
			try {
				// Both field and value are JSON-serialized, so getMapValue, removeMapValue and
				// incrMapValue must serialize the field the same way to address the same entry.
				jedis.hset(getKeyName(key).getBytes(charSet), serializeJson(field), serializeJson(value));
				isSuccess = true;
			} catch (Exception e) {
				LogWriter.error("putMapValue error", e);
			} finally {
				returnResource(jedis);
			}
		}

		return isSuccess;
	}

	@Override
	public boolean removeMapValue(String key, Object field) {

		boolean isSuccess = false;

		if (StringUtil.isEmpty(key) || field == null) {
			return isSuccess;
		}

		Jedis jedis = getCache();
		try {
			jedis.hdel(getKeyName(key).getBytes(charSet), serializeJson(field));
			isSuccess = true;
		} catch (Exception e) {
			LogWriter.error("removeMapValue error", e);
		} finally {
			returnResource(jedis);
		}

		return isSuccess;
	}

	@Override
	public boolean clear() {

		Jedis jedis = getCache();

		boolean isSuccess = false;

		try {

			// Only keys matching name:* are deleted; an empty match skips DEL, since DEL needs at
			// least one key, and still counts as success.
			Set<String> keys = jedis.keys(name + ":*");
			if (keys != null && keys.size() > 0) {
				jedis.del(keys.toArray(new String[keys.size()]));
			}
			isSuccess = true;

		} catch (Exception e) {
			LogWriter.error("clear error", e);
		} finally {
			returnResource(jedis);
		}

		if (isSuccess) {
		    // The level-1 copy is cleared only after the Redis deletion succeeded.
		    level1Clear();
		}

		return isSuccess;
	}

	@Override
	public boolean close() {

		boolean isSuccess = false;

		try {
			// The static pool is destroyed only when the last open RedisCache instance closes. The
			// field is cleared then, so a later constructor rebuilds it.
			synchronized (RedisCache.class) {
				if (!closed) {
					closed = true;
					if (--openCount == 0) {
						Pool<Jedis> p = pool;
						pool = null;
						// The pool is taken into a local and the field nulled before destroy.
						// After that, getCache on any instance has no pool until a new constructor
						// builds one.
						p.destroy();
					}
				}
			}
			isSuccess = true;
		} catch (Exception e) {
			LogWriter.error("close error", e);
		}

		if (isSuccess) {
			level1Close();
		}

		return isSuccess;
	}

	public boolean flush() {

		boolean isSuccess = false;

		Jedis jedis = getCache();

		try {

			// FLUSHDB deletes every key in the selected database, not only those under this
			// cache's name, and it leaves the level-1 copy untouched.
			jedis.flushDB();

			isSuccess = true;

		} catch (Exception e) {
			LogWriter.error("flush error", e);
		} finally {
			returnResource(jedis);
		}

		return isSuccess;
	}

	/**
	 * return connect to pool
	 * 
	 * @param jedis
	 */
	public void returnResource(Jedis jedis) {
		if (jedis == null) {
			return;
		}
		// For a connection taken from a pool, Jedis.close returns it to that pool instead of
		// closing the socket.
		jedis.close();
	}

	/**
	 * get jedis from pool
	 */
	public Jedis getCache() {
		// Each call borrows a new connection, and every caller must hand it back through
		// returnResource.
		return pool.getResource();
	}

	@Override
	public long getListSize(String key) {

		long size = 0L;
		Jedis jedis = getCache();

		try {
			// LLEN answers 0 for a missing key, and the same 0 is returned when the command fails.
			size = jedis.llen(getKeyName(key).getBytes(charSet));
		} catch (Exception e) {
			LogWriter.error("getListSize error", e);
		} finally {
			returnResource(jedis);
		}

		return size;
	}

	@Override
	public long getMapSize(String key) {

		long size = 0L;
		Jedis jedis = getCache();

		try {
			size = jedis.hlen(getKeyName(key).getBytes(charSet));
		} catch (Exception e) {
			LogWriter.error("getListSize error", e);
		} finally {
			returnResource(jedis);
		}

		return size;
	}

	@Override
	public <T> T get(String key, Type<T> type) {

		Object obj = null;

		if (StringUtil.isEmpty(key)) {
			return (T) obj;
		}

		// Level 1 is checked first, and Redis is contacted only on a level-1 miss.
		obj = getLevel1(key, type);
		if (obj != null) {
			return (T) obj;
		}

		LogWriter.debug("get from redis");

		Jedis jedis = getCache();

		try {

			byte[] data = jedis.get(getKeyName(key).getBytes(charSet));
			if (data != null) {
				if (detail) {
					printDetail("get key:" + key + ",length=" + data.length + "bytes");
				}
				obj = deserializeJson(data, type);
			}

			if (obj != null) {
				// The level-1 copy is given the key's remaining Redis TTL so it does not outlive
				// the Redis entry. For example, 30 seconds left gives 30, while a key with no
				// expiry reports -1 from TTL.
				putLevel1Only(key, obj, NumberUtil.getInt(jedis.ttl(getKeyName(key).getBytes(charSet))));
			}

		} catch (Exception e) {
			LogWriter.error("get error", e);
		} finally {
			returnResource(jedis);
		}

		return (T) obj;
	}

	@Override
	public <T> T pop(String key, Type<T> type) {

		Object obj = null;

		if (StringUtil.isEmpty(key)) {
			return (T) obj;
		}

		Jedis jedis = getCache();

		try {

			// LPOP removes the head element, so a value that fails to deserialize is still gone
			// from the list.
			byte[] data = jedis.lpop(getKeyName(key).getBytes(charSet));
			if (data != null) {
				if (detail) {
					printDetail("pop key:" + key + ",length=" + data.length + "bytes");
				}
				obj = deserializeJson(data, type);
			}

		} catch (Exception e) {
			LogWriter.error("pop error", e);
		} finally {
			returnResource(jedis);
		}

		return (T) obj;
	}

	@Override
	public <T> List<T> getList(String key, Type<T> type) {
		// Indexes 0 to -1 cover the whole list, since -1 means the last element in LRANGE.
		return getList(key, type, 0L, -1L);
	}

	@Override
	public <T> T getMapValue(String key, Object field, Type<T> type) {

		Object obj = null;

		if (StringUtil.isEmpty(key) || field == null) {
			return (T) obj;
		}

		Jedis jedis = getCache();
		try {
			// A missing hash or field gives null data, so the method returns null.
			byte[] data = jedis.hget(getKeyName(key).getBytes(charSet), serializeJson(field));
			if (data != null) {
				obj = deserializeJson(data, type);
			}
		} catch (Exception e) {
			LogWriter.error("getMapValue error", e);
		} finally {
			returnResource(jedis);
		}

		return (T) obj;
	}

	@Override
	public <T, P> Map<T, P> getMap(String key, Type<T> keyType, Type<P> valType) {

		Map<T, P> modelMap = null;

		if (StringUtil.isEmpty(key)) {
			return modelMap;
		}

		Jedis jedis = getCache();

		try {

			// Redis answers a missing hash with no fields, so a missing key yields an empty map
			// and not null.
			Map<byte[], byte[]> map = jedis.hgetAll(getKeyName(key).getBytes(charSet));
			if (map != null) {
				modelMap = new HashMap<T, P>();
				for (Map.Entry<byte[], byte[]> entry : map.entrySet()) {
					byte[] keyObj = entry.getKey();
					byte[] valObj = entry.getValue();
					// Entries with a null field are skipped; values are deserialized even when
					// their bytes are null.
					if (keyObj == null) {
						continue;
					}
					T k = deserializeJson(keyObj, keyType);
					P v = deserializeJson(valObj, valType);
					modelMap.put(k, v);
				}
				return modelMap;
			}

		} catch (Exception e) {
			LogWriter.error("getMap error", e);
		} finally {
			returnResource(jedis);
		}

		return modelMap;
	}

	@Override
	public Long incr(String key) {

		if (StringUtil.isEmpty(key)) {
			return null;
		}

		Jedis jedis = getCache();

		try {
			Long value = jedis.incr(getKeyName(key).getBytes(charSet));
			// INCR changes the value only in Redis, so any level-1 copy is dropped to keep the
			// next get from returning the old number.
			level1Remove(key);
			return value;
		} catch (Exception e) {
			LogWriter.error("incr error", e);
		} finally {
			returnResource(jedis);
		}

		return null;
	}

	@Override
	public Long incr(String key, long num) {

		if (StringUtil.isEmpty(key)) {
			return null;
		}

		Jedis jedis = getCache();

		try {
			// INCRBY with a negative num decreases the value. For example, a stored 10 with num -3
			// returns 7.
			Long value = jedis.incrBy(getKeyName(key).getBytes(charSet), num);
			level1Remove(key);
			return value;
		} catch (Exception e) {
			LogWriter.error("incr error", e);
		} finally {
			returnResource(jedis);
		}

		return null;
	}

	@Override
	public Double incr(String key, double num) {

		if (StringUtil.isEmpty(key)) {
			return null;
		}

		Jedis jedis = getCache();

		try {
			// INCRBYFLOAT fails on a value that is not a number, and the method then logs and
			// returns null.
			Double value = jedis.incrByFloat(getKeyName(key).getBytes(charSet), num);
			level1Remove(key);
			return value;
		} catch (Exception e) {
			LogWriter.error("incr error", e);
		} finally {
			returnResource(jedis);
		}

		return null;
	}

	@Override
	public Long decr(String key) {

		if (StringUtil.isEmpty(key)) {
			return null;
		}

		Jedis jedis = getCache();

		try {
			// A missing key starts from 0, so the first DECR returns -1.
			Long value = jedis.decr(getKeyName(key).getBytes(charSet));
			level1Remove(key);
			return value;
		} catch (Exception e) {
			LogWriter.error("decr error", e);
		} finally {
			returnResource(jedis);
		}

		return null;
	}

	@Override
	public Long decr(String key, long num) {

		if (StringUtil.isEmpty(key)) {
			return null;
		}

		Jedis jedis = getCache();

		try {
			Long value = jedis.decrBy(getKeyName(key).getBytes(charSet), num);
			level1Remove(key);
			return value;
		} catch (Exception e) {
			LogWriter.error("decr error", e);
		} finally {
			returnResource(jedis);
		}

		return null;
	}

	@Override
	public Long incrMapValue(String key, String field, long num) {

		if (StringUtil.isEmpty(key)) {
			return null;
		}

		Jedis jedis = getCache();

		try {
			// The field goes through serializeJson, matching how putMapValue writes hash fields.
			// The level-1 copy is not touched here.
			return jedis.hincrBy(getKeyName(key).getBytes(charSet), serializeJson(field), num);
		} catch (Exception e) {
			LogWriter.error("incr error", e);
		} finally {
			returnResource(jedis);
		}

		return null;
	}

	@Override
	public Double incrMapValue(String key, String field, double num) {

		if (StringUtil.isEmpty(key)) {
			return null;
		}

		Jedis jedis = getCache();

		try {
			return jedis.hincrByFloat(getKeyName(key).getBytes(charSet), serializeJson(field), num);
		} catch (Exception e) {
			LogWriter.error("incr error", e);
		} finally {
			returnResource(jedis);
		}

		return null;
	}

	@Override
	public boolean sAdd(String key, Object... values) {

		boolean isSuccess = false;

		if (StringUtil.isEmpty(key)) {
			return isSuccess;
		}

		// A null or empty values array returns false without contacting Redis.
		if (ArrayUtils.isNotEmpty(values)) {
			Jedis jedis = getCache();
			try {

				// Each value is serialized on its own, and all of them are added in one SADD call.
				byte[][] valArray = new byte[values.length][];
				for (int i = 0; i < values.length; i++) {
					valArray[i] = serializeJson(values[i]);
				}

				jedis.sadd(getKeyName(key).getBytes(charSet), valArray);
				isSuccess = true;

			} catch (Exception e) {
				LogWriter.error("sAdd error", e);
			} finally {
				returnResource(jedis);
			}
		}

		return isSuccess;
	}

	@Override
	public <T> Set<T> sValues(String key, Type<T> type) {

		Set<T> modelSet = null;

		if (StringUtil.isEmpty(key)) {
			return modelSet;
		}

		Jedis jedis = getCache();

		try {

			Set<byte[]> values = jedis.smembers(getKeyName(key).getBytes(charSet));
			// A set's order is not kept, and members that deserialize to equal objects collapse
			// into one.
			if (values != null) {
				modelSet = new HashSet<T>();
				for (byte[] byteArray : values) {
					modelSet.add(deserializeJson(byteArray, type));
				}
				return modelSet;
			}

		} catch (Exception e) {
			LogWriter.error("sValues error", e);
		} finally {
			returnResource(jedis);
		}

		return modelSet;
	}

	@Override
	public boolean sRemove(String key, Object... values) {

		boolean isSuccess = false;

		if (StringUtil.isEmpty(key)) {
			return isSuccess;
		}

		if (ArrayUtils.isNotEmpty(values)) {
			Jedis jedis = getCache();
			try {

				byte[][] valArray = new byte[values.length][];
				for (int i = 0; i < values.length; i++) {
					valArray[i] = serializeJson(values[i]);
				}

				// Values are serialized the same way as in sAdd, since SREM only removes members
				// whose bytes match exactly.
				jedis.srem(getKeyName(key).getBytes(charSet), valArray);
				isSuccess = true;

			} catch (Exception e) {
				LogWriter.error("sRemove error", e);
			} finally {
				returnResource(jedis);
			}
		}

		return isSuccess;
	}

	@Override
	public <T> T sPop(String key, Type<T> type) {

		Object obj = null;

		if (StringUtil.isEmpty(key)) {
			return (T) obj;
		}

		Jedis jedis = getCache();

		try {

			// SPOP removes and returns a random member, so repeated calls do not follow insertion
			// order.
			byte[] data = jedis.spop(getKeyName(key).getBytes(charSet));
			if (data != null) {
				obj = deserializeJson(data, type);
			}

		} catch (Exception e) {
			LogWriter.error("pop error", e);
		} finally {
			returnResource(jedis);
		}

		return (T) obj;
	}

	@Override
	public boolean sContains(String key, Object field) {

		boolean bool = false;

		if (StringUtil.isEmpty(key)) {
			return bool;
		}

		Jedis jedis = getCache();

		try {
			// The field is serialized like the values in sAdd, so membership is tested on
			// identical bytes.
			bool = jedis.sismember(getKeyName(key).getBytes(charSet), serializeJson(field));
		} catch (Exception e) {
			LogWriter.error("sContains error", e);
		} finally {
			returnResource(jedis);
		}

		return bool;
	}

	@Override
	public void detail(boolean detail) {
		this.detail = detail;
	}

	/**
	 * get Jedis
	 */
	public Jedis getJedis() {
		// Borrows a connection just as getCache does, and the caller must return it through
		// returnResource.
		return pool.getResource();
	}

	@Override
	public <T> List<T> getList(String key, Type<T> type, long start, long end) {

		List<T> modelList = null;

		if (StringUtil.isEmpty(key)) {
			return modelList;
		}

		Jedis jedis = getCache();

		try {

			// Both indexes are inclusive and may be negative to count from the end. For example, 0
			// and 1 read the first two elements.
			List<byte[]> list = jedis.lrange(getKeyName(key).getBytes(charSet), start, end);
			if (list != null) {
				modelList = new ArrayList<T>();
				long length = 0;
				for (byte[] byteArray : list) {
					// The byte total is added up only for the detail log line.
					length += byteArray.length;
					modelList.add(deserializeJson(byteArray, type));
				}
				if (detail) {
					printDetail("key:" + key + ",length=" + length + "bytes");
				}
				return modelList;
			}

		} catch (Exception e) {
			LogWriter.error("getList error", e);
		} finally {
			returnResource(jedis);
		}

		return modelList;
	}

	@Override
	public boolean subList(String key, long start, long end) {

		boolean isSuccess = false;

		if (StringUtil.isEmpty(key)) {
			return isSuccess;
		}

		Jedis jedis = getCache();

		try {

			// LTRIM keeps only the elements from start to end inclusive and answers OK, which the
			// case-insensitive compare checks. Trimming outside the list's range leaves it empty.
			if (StringUtil.equalsIgnoreCase(jedis.ltrim(getKeyName(key).getBytes(charSet), start, end), "ok")) {
				isSuccess = true;
			}

		} catch (Exception e) {
			LogWriter.error("subList error", e);
		} finally {
			returnResource(jedis);
		}

		return isSuccess;
	}

	@Override
	public boolean removeListValue(String key, Object field) {

		boolean isSuccess = false;

		if (StringUtil.isEmpty(key)) {
			return isSuccess;
		}

		Jedis jedis = getCache();
		try {
			// A count of 0 tells LREM to remove every element equal to the serialized field, not
			// just the first.
			jedis.lrem(getKeyName(key).getBytes(charSet), 0, serializeJson(field));
			isSuccess = true;
		} catch (Exception e) {
			LogWriter.error("removeListValue error", e);
		} finally {
			returnResource(jedis);
		}

		return isSuccess;
	}

	@Override
	public boolean setListValue(String key, Object field, long index) {

		boolean isSuccess = false;

		if (StringUtil.isEmpty(key)) {
			return isSuccess;
		}

		Jedis jedis = getCache();

		try {

			// LSET raises an error for an index outside the list, which ends in the catch block
			// and returns false.
			if (StringUtil.equalsIgnoreCase(jedis.lset(getKeyName(key).getBytes(charSet), index, serializeJson(field)), "ok")) {
				isSuccess = true;
			}

 		} catch (Exception e) {
			LogWriter.error("setListValue error", e);
		} finally {
			returnResource(jedis);
		}

		return isSuccess;
	}

	@Override
	public <T> T getListValue(String key, Type<T> type, long index) {

		Object obj = null;

		if (StringUtil.isEmpty(key)) {
			return (T) obj;
		}

		Jedis jedis = getCache();

		try {

			// A negative index counts from the tail, so -1 reads the last element; an index out of
			// range gives null.
			byte[] data = jedis.lindex(getKeyName(key).getBytes(charSet), index);
			if (data != null) {
				if (detail) {
					printDetail("getListValue key:" + key + ",index=" + index + ",length=" + data.length + "bytes");
				}
				obj = deserializeJson(data, type);
			}

 		} catch (Exception e) {
			LogWriter.error("getListValue error", e);
		} finally {
			returnResource(jedis);
		}

		return (T) obj;
	}
}
