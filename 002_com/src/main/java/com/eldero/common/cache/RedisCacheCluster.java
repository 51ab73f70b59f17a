/*
 * Implements the cache contract on a Redis Cluster: every instance, whatever its cache name, sends
 * commands through one static JedisCluster client that the first constructor builds from
 * CacheManager.config and the last close() shuts down. Keys are name-prefixed by getKeyName, and
 * values, hash fields and set members are turned into bytes by serializeJson. Single-key get, put,
 * remove and the incr/decr family keep a level-1 copy in step, but only after the Redis call
 * succeeds; list, hash and set operations go to Redis alone. Whole-cache work in keys() and
 * clear() walks each node's pool directly. Nearly every method logs failures and returns false,
 * null or 0 instead of throwing.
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
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.util.JedisClusterCRC16;

/**
 * Cache backend that RedisClusterFactory returns when redis.clusterHosts is set and
 * redis.clusterType resolves to 0.
 */
public class RedisCacheCluster extends AbstractCache{

    /**
     * Shared by every cache name. Only the first instance's properties configure it; the lazy init
     * and the count of open instances are guarded by the class lock.
     */
    private static JedisCluster jedisCluster = null;
    /**
     * Counts constructed instances not yet closed; close() takes one off per instance and closes
     * the shared client when it reaches zero.
     */
    private static int openCount = 0;
    /**
     * Makes close() count this instance only once, so a repeated call cannot push openCount down
     * for other instances.
     */
    private boolean closed = false;

    /**
     * A default expiry of 0 means put(key, value) stores entries with no TTL.
     */
    public RedisCacheCluster(String name){
        this(name,0);
    }

    /**
     * The base constructor runs first, then the class lock makes the null check, the build and the
     * count atomic, so two threads cannot both build a client. If initCluster throws, the
     * exception leaves the constructor before openCount is incremented.
     */
    public RedisCacheCluster(String name,int second){
        super(name,second,"redis");
        synchronized (RedisCacheCluster.class) {
            if(jedisCluster==null) {
                initCluster();
            }
            openCount++;
        }
    }

    /**
     * Reads every setting through getPropKeyName, so the instance that first gets here decides
     * pool size and node list for all cache names that share the client. An empty password is
     * normalised to null.
     */
    private void initCluster(){
        JedisPoolConfig config = new JedisPoolConfig();
        Properties properties  = CacheManager.config;
        String password = properties.getString(getPropKeyName("password"),null);
        if(StringUtil.isEmpty(password)){
            password = null;
        }
        String clusterHosts = properties.getString(getPropKeyName("clusterHosts"),"");

        // 连接耗尽时是否阻塞, false报异常, ture阻塞直到超时, 默认true
        int whenExhaustedAction = properties.getInt(getPropKeyName("whenExhaustedAction"),1);
        if(whenExhaustedAction==1){
            config.setBlockWhenExhausted(true);
        }else{
            config.setBlockWhenExhausted(false);
        }
        // 最大空闲连接数, 默认10个
        config.setMaxIdle(properties.getInt(getPropKeyName("maxIdle"),10));
        // 最小空闲连接数, 默认5个
        config.setMinIdle(properties.getInt(getPropKeyName("minIdle"),5));
        // 最大连接数, 默认50个
        config.setMaxTotal(properties.getInt(getPropKeyName("maxActive"),50));
        // 获取连接时的超时时间毫秒,小于零: 阻塞不确定的时间,默认100毫秒
        config.setMaxWaitMillis(properties.getInt(getPropKeyName("maxWait"),100));
        // 空闲时是否进行连接扫描
        config.setTestWhileIdle(properties.getBoolean(getPropKeyName("testWhileIdle"),false));
        // 是否进行有效性检查
        config.setTestOnBorrow(properties.getBoolean(getPropKeyName("testOnBorrow"),true));
        // 是否进行有效性检查
        config.setTestOnReturn(properties.getBoolean(getPropKeyName("testOnReturn"),false));
        // 每次空闲连接回收器线程运行时检查的连接数量,默认10
        config.setNumTestsPerEvictionRun(properties.getInt(getPropKeyName("numTestsPerEvictionRun"),10));
        // 连接的最小空闲时间毫秒,达到此值后空闲连接将被移除,默认1000
        config.setMinEvictableIdleTimeMillis(properties.getInt(getPropKeyName("minEvictableIdleTimeMillis"),1000));
        // 连接空闲多久后被移除, 默认10
        config.setSoftMinEvictableIdleTimeMillis(properties.getInt(getPropKeyName("softMinEvictableIdleTimeMillis"),10));
        // 空闲连接回收器的运行周期,默认10
        config.setTimeBetweenEvictionRunsMillis(properties.getInt(getPropKeyName("timeBetweenEvictionRunsMillis"),10));

        // 获得连接的顺序是否按照先进后出进行, 默认false
        config.setLifo(properties.getBoolean(getPropKeyName("lifo"),false));

        // Each entry must be host:port. Malformed entries are only logged and skipped; a
        // CacheException is thrown only when the list is empty or no entry survives. For example,
        // entries "hostA:7000", "hostB" and "hostC:x" produce one node, and the other two are
        // logged.
        List<String> clusterHostList = StringUtil.toStringList(clusterHosts);
        if(CollectionUtils.isNotEmpty(clusterHostList)){
            Set<HostAndPort> jedisClusterNodes = new HashSet<HostAndPort>();
            for(String host:clusterHostList){
                if(StringUtil.contains(host,":")){
                    // Only the first two colon-separated parts are read, so "hostA:7000:x" still
                    // yields port 7000.
                    String hosto = host.split(":")[0];
                    String port = host.split(":")[1];
                    if(NumberUtil.isNumeric(port)){
                        jedisClusterNodes.add(new HostAndPort(hosto, NumberUtil.getInt(port)));
                    }else{
                        LogWriter.warn("clusterHost port must be int,"+host);
                    }
                }else{
                    LogWriter.warn("clusterHost must ip:port,"+host);
                }
            }
            if(CollectionUtils.isNotEmpty(jedisClusterNodes)){
                jedisCluster = new JedisCluster(jedisClusterNodes,config);
                // Sends one command right away, so a connection problem surfaces here and
                // propagates out of the constructor rather than on first use.
                jedisCluster.exists(getKeyName("key"));
            }else{
                throw new CacheException("clusterHosts not valid");
            }
        }else{
            throw new CacheException("clusterHosts is null");
        }
    }

    /**
     * Checks Redis only, not the level-1 copy. An empty key returns false, and so does a Redis
     * error after it is logged.
     */
    @Override
    public boolean exists(String key) {
        boolean b = false;
        if(StringUtil.isEmpty(key)){
            return b;
        }
        try{
            b =jedisCluster.exists(getKeyName(key).getBytes(charSet));
        }catch(Exception e){
            LogWriter.error("exists error",e);
        } finally{
            returnResource(jedisCluster);
        }
        return b;
    }

    @Override
    public boolean put(String key, Object value) {
        return this.put(key, value, second);
    }

    /**
     * A null value becomes a delete through remove, which also drops the level-1 entry.
     * Serialisation happens inside the try, so a value that cannot be serialised is logged and
     * reported as false.
     */
    @Override
    public boolean put(String key, Object value, int expire) {
        boolean b = false;
        if(StringUtil.isEmpty(key)){
            return b;
        }
        if(value==null){
            b = this.remove(key);
        }else{
            try{
                if(detail){
                    printDetail("put key:"+key+",length="+serializeJson(value).length+"bytes");
                }
                // A positive expire uses SETEX; 0 or a negative value stores with no TTL.
                if(NumberUtil.getLong(expire)>0){
                    jedisCluster.setex(getKeyName(key).getBytes(charSet),expire,serializeJson(value));
                }else{
                    jedisCluster.set(getKeyName(key).getBytes(charSet),serializeJson(value));
                }
                b = true;
            }catch(Exception e){
                LogWriter.error("put error",e);
            } finally{
                returnResource(jedisCluster);
            }
        }

        // Level 1 is written only after Redis accepted the value, so level 1 never gains an entry
        // that this write did not also store in Redis.
        if(b){//写成功后再更新一级缓存
            putLevel1(key, value, expire);
        }
        return b;
    }
    
    /**
     * Appends at the tail with RPUSH while pop takes from the head with LPOP, so push and pop
     * together act as a FIFO queue. Unlike put, a null value is not filtered here; it goes to
     * serializeJson as is, and level 1 is not touched.
     */
    @Override
    public boolean push(String key, Object value) {
        boolean b = false;
        if(StringUtil.isEmpty(key)){
            return b;
        }
        try{
            if(detail){
                printDetail("push key:"+key+",length="+serializeJson(value).length+"bytes");
            }
            jedisCluster.rpush(getKeyName(key).getBytes(charSet),serializeJson(value));
            b = true;
        }catch(Exception e){
            LogWriter.error("push error",e);
        } finally{
            returnResource(jedisCluster);
        }
        return b;
    }
    
    /**
     * When level 1 supplies a key list, Redis is not queried. Otherwise each node is scanned with
     * the raw pattern name + ":*", and namePrefix is cut from the front of each match; if
     * namePrefix were "user:", the stored key "user:42" would come back as "42".
     */
    @Override
    public List<String> keys() {
    	List<String> keys = getLevel1Keys();
		if(keys!=null){
			return keys;
		}
    	try{
            LogWriter.debug("Start getting keys...");
            // Runs KEYS on every node in the cluster map, replicas included, and gathers the keys
            // of all nodes in one list.
            Map<String,JedisPool> jedisNodes = ((JedisCluster)jedisCluster).getClusterNodes();
            keys = new ArrayList<String>();
            for(String key:jedisNodes.keySet()){
                LogWriter.debug("Getting keys from:" + key);
                JedisPool jedisPool = jedisNodes.get(key);
                // Each node connection is borrowed from that node's pool, and the close in finally
                // hands it back even when KEYS fails.
                Jedis jedis = jedisPool.getResource();
                try{
                    Set<String> nodeKeys = jedis.keys(name+":*");
                    if(nodeKeys!=null){
                    	for(String ks:nodeKeys){
                    		keys.add(StringUtil.trim(ks).substring(namePrefix.length()));
                    	}
                    }
                }catch(Exception exc){
                    // An error on one node is logged and the loop moves on, so the returned list
                    // may hold only the keys of the nodes that answered.
                    LogWriter.error("Getting keys error: {}", exc);
                }finally{
                    LogWriter.debug("Connection closed.");
                    if(jedis != null){
                        //关闭连接
                        jedis.close();
                    }
                }
            }
            LogWriter.debug("Keys gotten!");
            return keys;
        } catch (Exception exc) {
            LogWriter.error("keys error",exc);
            return keys;
        } finally{
            this.returnResource(jedisCluster);
        }
    }

    /**
     * Deleting a key that does not exist still counts as success. The level-1 entry is dropped
     * only after DEL returned without an exception.
     */
    @Override
    public boolean remove(String key) {
        boolean b = false;
        if(StringUtil.isEmpty(key)){
            return b;
        }
        try{
            jedisCluster.del(getKeyName(key));
            b = true;
        }catch(Exception e){
            LogWriter.error("remove error",e);
        } finally{
            returnResource(jedisCluster);
        }

        if(b){//写成功后再清空一级缓存
            level1Remove(key);
        }
        return b;
    }
    
    /**
     * Delegates key by key; each single remove catches its own Redis errors, so one failing key is
     * logged there and neither stops the loop nor changes the true result.
     */
    @Override
    public boolean remove(List<String> keys) {
        boolean b = false;
        if(CollectionUtils.isEmpty(keys)){
            return b;
        }
        try{
        	for(String key:keys){
        		this.remove(key);
        	}
            b = true;
        }catch(Exception e){
            LogWriter.error("remove error",e);
        } finally{
            returnResource(jedisCluster);
        }
        return b;
    }

    /**
     * Works node by node. Nodes whose INFO replication reports role:slave are skipped, because
     * their data mirrors a master. On each master, the keys matching getKeyName("*") are grouped
     * by hash slot so that each DEL carries keys of a single slot, which Redis Cluster needs for
     * multi-key commands.
     */
    @Override
    public boolean clear(){
        boolean b = false;
        try{
        	Map<String,JedisPool> clusterNodes = jedisCluster.getClusterNodes();
        	Set<Entry<String,JedisPool>> nodeEntries = clusterNodes.entrySet();
    		for(Entry<String,JedisPool> nodeEntry : nodeEntries){
    			Jedis jedis = nodeEntry.getValue().getResource();
    			try{
    			String replinfo = jedis.info("replication");
    	        if (!replinfo.contains("role:slave")){
    	        	Set<String> mSetKeys = jedis.keys(getKeyName("*"));
    	        	if (mSetKeys.size() > 0){
    	        		// 6600 is only the initial capacity of the grouping map, not a limit on
    	        		// the number of slots.
    	        		Map<Integer,List<String>> slotMap = new HashMap<Integer,List<String>>(6600);
    	        		for (String mSetKey : mSetKeys) {
                            // Keys that share a hash tag, such as "a:{u1}:x" and "a:{u1}:y", get
                            // the same slot and are removed by one DEL.
                            int slot = JedisClusterCRC16.getSlot(mSetKey);
                            if (slotMap.containsKey(slot)) {
                                slotMap.get(slot).add(mSetKey);
                            } else {
                            	List<String> slotList = new ArrayList<String>();
                            	slotList.add(mSetKey);
                            	slotMap.put(slot, slotList);
                            }
                        }
    	        		Set<Entry<Integer,List<String>>> entries = slotMap.entrySet();
                        for(Entry<Integer,List<String>> entry : entries){
                        	// The Jedis taken from each node's pool is closed once this node is done.
                        	jedis.del(entry.getValue().toArray(new String[entry.getValue().size()]));
                        }
    	        	}
    	        }
    			}finally{
    				jedis.close();
    			}
    		}
            // Reached only if every node was handled without an exception. A failure part way
            // leaves earlier nodes already cleared, returns false and leaves level 1 untouched.
            b = true;
        } catch (Exception e) {
        	LogWriter.error("clear keys error",e);
        } finally{
            returnResource(jedisCluster);
        }

        if(b){//写成功后再清空一级缓存
            level1Clear();
        }
        return b;
    }

    @Override
    public boolean close() {
        boolean b = false;
        try{
            // The shared static cluster is closed only when the last open instance closes. The
            // field is cleared then, so a later constructor rebuilds it.
            synchronized (RedisCacheCluster.class) {
                if (!closed) {
                    closed = true;
                    if (--openCount == 0) {
                        JedisCluster c = jedisCluster;
                        jedisCluster = null;
                        c.close();
                    }
                }
            }
            b = true;
        }catch(Exception e){
            LogWriter.error("close error",e);
        }
        // A repeated close() on the same instance skips the counter but still returns true, so
        // level1Close runs again.
        if(b){//关闭成功后再关闭一级缓存
            level1Close();
        }
        return b;
    }
    
    /**
     * Writes go straight to Redis, so there is nothing to flush and success is always reported.
     */
    public boolean flush() {
        return true;
    }

    /**集群模式下无需归还连接**/
    public void returnResource(JedisCluster jedisCluster){
    }

    /**
     * There is no empty-key check here. LLEN of a missing key is 0, the same value returned after
     * a logged error.
     */
    @Override
    public long getListSize(String key){
        long l = 0;
        try{
            l = jedisCluster.llen(getKeyName(key).getBytes(charSet));
        }catch(Exception e){
            LogWriter.error("getListSize error",e);
        } finally{
            returnResource(jedisCluster);
        }
        return l;
    }

    /**
     * Returns the number of fields in the hash, 0 for a missing key and also 0 after a logged
     * error.
     */
    @Override
    public long getMapSize(String key){
        long l = 0;
        try{
            l = jedisCluster.hlen(getKeyName(key).getBytes(charSet));
        }catch(Exception e){
            LogWriter.error("getListSize error",e);
        } finally{
            returnResource(jedisCluster);
        }
        return l;
    }

    /**
     * Level 1 answers first. On a miss the Redis bytes are deserialised into the requested type,
     * and a non-null result is copied into level 1 with the TTL Redis reports. That TTL is -1 for
     * a key with no expiry, or -2 if the key vanished between the two calls, and it is passed to
     * putLevel1Only unchanged. A value that deserialises to null is not cached.
     */
    @Override
    public <T> T get(String key,Type<T> type){
        T r = null;
        if(StringUtil.isEmpty(key)){
            return r;
        }
        r = getLevel1(key, type);
        if(r!=null){
        	return r;
        }
        LogWriter.debug("get from redis");
        try{
            byte[] bt =  jedisCluster.get(getKeyName(key).getBytes(charSet));
            if(bt!=null){
                if(detail){
                    printDetail("get key:"+key+",length="+bt.length+"bytes");
                }
                r = deserializeJson(bt, type);
            }
            if(r!=null){
            	putLevel1Only(key, r,NumberUtil.getInt(jedisCluster.ttl(getKeyName(key).getBytes(charSet))));
            }
        }catch(Exception e){
            LogWriter.error("get error",e);
        }finally {
            returnResource(jedisCluster);
        }
        return r;
    }
    
    /**
     * LPOP removes the head element, so each element is returned to one caller only; level 1 is
     * not consulted.
     */
    @Override
    public <T> T pop(String key,Type<T> type){
        T r = null;
        if(StringUtil.isEmpty(key)){
            return r;
        }
        try{
            byte[] bt =  jedisCluster.lpop(getKeyName(key).getBytes(charSet));
            if(bt!=null){
                if(detail){
                    printDetail("pop key:"+key+",length="+bt.length+"bytes");
                }
                r = deserializeJson(bt, type);
            }
        }catch(Exception e){
            LogWriter.error("pop error",e);
        }finally {
            returnResource(jedisCluster);
        }
        return r;
    }

    /**
     * The range 0 to -1 asks LRANGE for the whole list, since -1 means the last element.
     */
    @Override
    public <T> List<T> getList(String key,Type<T> type){
        return getList(key,type,0,-1);
    }

    /**
     * mapKey is serialised with the same serializeJson call putMapValue uses, so a lookup finds
     * only a field whose key serialises to identical bytes. A null key or mapKey returns null
     * without a Redis call.
     */
    @Override
    public <T> T getMapValue(String key, Object mapKey,Type<T> type) {
        T r = null;
        if(StringUtil.isEmpty(key)){
            return r;
        }
        if(mapKey==null){
            return r;
        }
        try{
            byte[] bt =  jedisCluster.hget(getKeyName(key).getBytes(charSet), serializeJson(mapKey));
            if(bt!=null){
                r = deserializeJson(bt, type);
            }
        }catch(Exception e){
            LogWriter.error("getMapValue error",e);
        }finally {
            returnResource(jedisCluster);
        }
        return r;
    }

    /**
     * HGETALL returns an empty map for a missing key, so a missing hash yields an empty map; null
     * comes back only for an empty key or after an error. Entries whose field bytes are null are
     * skipped.
     */
    @Override
    public <T,P> Map<T, P> getMap(String key, Type<T> typek,Type<P> typev) {
        Map<T,P> r = null;
        if(StringUtil.isEmpty(key)){
            return r;
        }
        try{
            Map<byte[],byte[]> map = jedisCluster.hgetAll(getKeyName(key).getBytes(charSet));
            if(map!=null){
                r = new HashMap<T, P>();
                Set<Entry<byte[], byte[]>> entrys = map.entrySet();
                byte[] mapKeyByte;
                byte[] mapValue;
                for(Entry<byte[], byte[]> entry :entrys){
                    mapKeyByte = entry.getKey();
                    mapValue = entry.getValue();
                    if(mapKeyByte==null){
                        continue;
                    }
                    r.put(deserializeJson(mapKeyByte, typek), deserializeJson(mapValue, typev));
                }
            }
        }catch(Exception e){
            LogWriter.error("getMap error",e);
        }finally {
            returnResource(jedisCluster);
        }
        return r;
    }

    /**
     * INCR treats a missing key as 0, so the first call returns 1. The level-1 entry is dropped
     * because it would still hold the old number.
     */
    @Override
    public Long incr(String key){
        Long value = null;
        if(StringUtil.isEmpty(key)){
            return value;
        }
        try{
            value = jedisCluster.incr(getKeyName(key).getBytes(charSet));
            level1Remove(key);
        }catch(Exception e){
            LogWriter.error("incr error",e);
        } finally{
            returnResource(jedisCluster);
        }
        return value;
    }

    /**
     * Same as incr(key) but adds delta with INCRBY; a negative delta counts down.
     */
    @Override
    public Long incr(String key,long delta){
        Long value = null;
        if(StringUtil.isEmpty(key)){
            return value;
        }
        try{
            value = jedisCluster.incrBy(getKeyName(key).getBytes(charSet), delta);
            level1Remove(key);
        }catch(Exception e){
            LogWriter.error("incr error",e);
        } finally{
            returnResource(jedisCluster);
        }
        return value;
    }
    
    /**
     * Floating-point form using INCRBYFLOAT; the level-1 entry is dropped in the same way as for
     * the integer counters.
     */
    @Override
    public Double incr(String key,double delta){
        Double value = null;
        if(StringUtil.isEmpty(key)){
            return value;
        }
        try{
            value = jedisCluster.incrByFloat(getKeyName(key).getBytes(charSet), delta);
            level1Remove(key);
        }catch(Exception e){
            LogWriter.error("incr error",e);
        } finally{
            returnResource(jedisCluster);
        }
        return value;
    }

    /**
     * DECR treats a missing key as 0, so the first call returns -1; the level-1 copy is dropped
     * afterwards.
     */
    @Override
    public Long decr(String key){
        Long value = null;
        if(StringUtil.isEmpty(key)){
            return value;
        }
        try{
            value = jedisCluster.decr(getKeyName(key).getBytes(charSet));
            level1Remove(key);
        }catch(Exception e){
            LogWriter.error("decr error",e);
        } finally{
            returnResource(jedisCluster);
        }
        return value;
    }

    /**
     * Subtracts delta with DECRBY; for example, 10 with delta 3 gives 7.
     */
    @Override
    public Long decr(String key,long delta){
        Long value = null;
        if(StringUtil.isEmpty(key)){
            return value;
        }
        try{
            value = jedisCluster.decrBy(getKeyName(key).getBytes(charSet), delta);
            level1Remove(key);
        }catch(Exception e){
            LogWriter.error("decr error",e);
        } finally{
            returnResource(jedisCluster);
        }
        return value;
    }
    
    /**
     * Counts on a hash field whose name is the serialised mapKey; HINCRBY starts a missing field
     * at 0. Level 1 is not touched.
     */
    @Override
    public Long incrMapValue(String key,String mapKey,long delta){
        Long value = null;
        if(StringUtil.isEmpty(key)){
            return value;
        }
        try{
            value = jedisCluster.hincrBy(getKeyName(key).getBytes(charSet),serializeJson(mapKey),delta);
        }catch(Exception e){
            LogWriter.error("incr error",e);
        } finally{
            returnResource(jedisCluster);
        }
        return value;
    }
    
    /**
     * Floating-point form using HINCRBYFLOAT, with the same field naming as the long version.
     */
    @Override
    public Double incrMapValue(String key,String mapKey,double delta){
        Double value = null;
        if(StringUtil.isEmpty(key)){
            return value;
        }
        try{
            value = jedisCluster.hincrByFloat(getKeyName(key).getBytes(charSet),serializeJson(mapKey),delta);
        }catch(Exception e){
            LogWriter.error("incr error",e);
        } finally{
            returnResource(jedisCluster);
        }
        return value;
    }

    /**
     * A null mapKey returns false without a Redis call; a null mapValue turns the call into
     * removeMapValue.
     */
    @Override
    public boolean putMapValue(String key,Object mapKey,Object mapValue){
        boolean b = false;
        if(StringUtil.isEmpty(key)){
            return b;
        }
        if(mapKey==null){
            return b;
        }
        if(mapValue==null){
            b = this.removeMapValue(key, mapKey);
        }else{
            try{
                jedisCluster.hset(getKeyName(key).getBytes(charSet),serializeJson(mapKey),serializeJson(mapValue));
                b = true;
            }catch(Exception e){
                LogWriter.error("putMapValue error",e);
            } finally{
                returnResource(jedisCluster);
            }
        }
        return b;
    }

    /**
     * HDEL of a field that is not present still counts as success.
     */
    @Override
    public boolean removeMapValue(String key, Object mapKey) {
        boolean b = false;
        if(StringUtil.isEmpty(key)){
            return b;
        }
        if(mapKey==null){
            return b;
        }
        try{
            jedisCluster.hdel(getKeyName(key).getBytes(charSet),serializeJson(mapKey));
            b = true;
        }catch(Exception e){
            LogWriter.error("removeMapValue error",e);
        } finally{
            returnResource(jedisCluster);
        }
        return b;
    }

    /**
     * Each member is serialised on its own and all of them go out in one SADD. A null or empty
     * args array returns false without contacting Redis.
     */
    @Override
    public boolean sAdd(String key, Object... args){
        boolean b = false;
        if(StringUtil.isEmpty(key)){
            return b;
        }
        if(ArrayUtils.isNotEmpty(args)){
            try{
                byte[][] argBytes = new byte[args.length][];
                for(int i=0;i<args.length;i++){
                    argBytes[i] = serializeJson(args[i]);
                }
                jedisCluster.sadd(getKeyName(key).getBytes(charSet),argBytes);
                b = true;
            }catch(Exception e){
                LogWriter.error("sAdd error",e);
            } finally{
                returnResource(jedisCluster);
            }
        }
        return b;
    }

    /**
     * Members are deserialised into a HashSet, so members that deserialise to equal objects merge
     * into one entry. SMEMBERS of a missing key yields an empty set.
     */
    @Override
    public <T> Set<T> sValues(String key, Type<T> type){
        Set<T> r = null;
        if(StringUtil.isEmpty(key)){
            return r;
        }
        try{
            Set<byte[]> set = jedisCluster.smembers(getKeyName(key).getBytes(charSet));
            if(set!=null){
                r = new HashSet<T>();
                for(byte[] bt : set){
                    r.add(deserializeJson(bt, type));
                }
            }
        }catch(Exception e){
            LogWriter.error("sValues error",e);
        }finally {
            returnResource(jedisCluster);
        }
        return r;
    }

    /**
     * Removes all the given members with one SREM; members that are not present are ignored, and a
     * null or empty array returns false.
     */
    @Override
    public boolean sRemove(String key, Object... value) {
        boolean b = false;
        if(StringUtil.isEmpty(key)){
            return b;
        }
        if(ArrayUtils.isNotEmpty(value)){
            try{
                byte[][] argBytes = new byte[value.length][];
                for(int i=0;i<value.length;i++){
                    argBytes[i] = serializeJson(value[i]);
                }
                jedisCluster.srem(getKeyName(key).getBytes(charSet),argBytes);
                b = true;
            }catch(Exception e){
                LogWriter.error("sRemove error",e);
            } finally{
                returnResource(jedisCluster);
            }
        }
        return b;
    }

    /**
     * SPOP removes and returns a random member, or null when the set is empty or missing.
     */
    @Override
    public <T> T sPop(String key, Type<T> type) {
        T r = null;
        if(StringUtil.isEmpty(key)){
            return r;
        }
        try{
            byte[] bt =  jedisCluster.spop(getKeyName(key).getBytes(charSet));
            if(bt!=null){
                r = deserializeJson(bt, type);
            }
        }catch(Exception e){
            LogWriter.error("pop error",e);
        }finally {
            returnResource(jedisCluster);
        }
        return r;
    }

    /**
     * The value is serialised the same way as in sAdd, so membership matches only members that
     * serialise to identical bytes.
     */
    @Override
    public boolean sContains(String key, Object value) {
        boolean b = false;
        if(StringUtil.isEmpty(key)){
            return b;
        }
        try{
            b = jedisCluster.sismember(getKeyName(key).getBytes(charSet),serializeJson(value));
        }catch(Exception e){
            LogWriter.error("sContains error",e);
        } finally{
            returnResource(jedisCluster);
        }
        return b;
    }

    /**
     * Turns on the size logging through printDetail done by put, push, get, pop, getList and
     * getListValue.
     */
    @Override
    public void detail(boolean detail) {
        this.detail = detail;
    }
    
    /**
     * Returns the client shared by every instance; it is null once the last open instance has been
     * closed.
     */
    public JedisCluster getJedis(){
    	return jedisCluster;
    }
    
    /**
     * start and end are inclusive LRANGE indexes, and negative ones count from the tail; for
     * example, 0 and 2 return the first three elements. With detail on, the logged length is the
     * sum of the element byte counts.
     */
    @Override
    public <T> List<T> getList(String key, Type<T> type, long start, long end) {
    	List<T> r = null;
    	if(StringUtil.isEmpty(key)){
    		return r;
    	}
    	try{
    		List<byte[]> bs =  jedisCluster.lrange(getKeyName(key).getBytes(charSet),start,end);
    		if(bs!=null){
    			r = new ArrayList<T>();
    			long l = 0L;
    			for(byte[] bt:bs){
    				l += bt.length;
    				r.add(deserializeJson(bt, type));
    			}
    			if(detail){
    				printDetail("key:"+key+",length="+l+"bytes");
    			}
    		}
    	}catch(Exception e){
    		LogWriter.error("getList error",e);
    	}finally {
    		returnResource(jedisCluster);
    	}
    	return r;
    }
    
    /**
     * LTRIM keeps only the elements from start to end inclusive and deletes the rest; true only
     * when Redis replies OK.
     */
    @Override
    public boolean subList(String key, long start, long end) {
    	boolean b = false;
        if(StringUtil.isEmpty(key)){
            return b;
        }
        try{
            if(StringUtil.equalsIgnoreCase(jedisCluster.ltrim(getKeyName(key).getBytes(charSet),start,end), "ok")){
            	b = true;
            }
        }catch(Exception e){
            LogWriter.error("subList error",e);
        } finally{
            returnResource(jedisCluster);
        }
        return b;
    }
    
	/**
	 * Success means LREM ran without error; the count of removed elements is not checked, so a
	 * value that was not in the list still returns true.
	 */
	@Override
	public boolean removeListValue(String key, Object value) {
		boolean b = false;
        if(StringUtil.isEmpty(key)){
            return b;
        }
        try{
        	//count：移除的个数
			//count > 0 ，表示从头至尾移除value相同的元素
			//count < 0 ，表示从尾至头移除value相同的元素
			//count = 0 ，表示移除所有value相同的元素。
			jedisCluster.lrem(getKeyName(key).getBytes(charSet),0, serializeJson(value));
        	b = true;
        }catch(Exception e){
            LogWriter.error("removeListValue error",e);
        } finally{
            returnResource(jedisCluster);
        }
        return b;
	}
    
    /**
     * LSET raises an error for an index out of range or a missing key; it is caught, so the result
     * is false.
     */
    @Override
    public boolean setListValue(String key,Object value, long index) {
        boolean b = false;
        if(StringUtil.isEmpty(key)){
            return b;
        }
        try{
            if(StringUtil.equalsIgnoreCase(jedisCluster.lset(getKeyName(key).getBytes(charSet), index,serializeJson(value)), "ok")){
                b = true;
            }
        }catch(Exception e){
            LogWriter.error("setListValue error",e);
        } finally{
            returnResource(jedisCluster);
        }
        return b;
    }

    /**
     * A negative index counts from the tail, so -1 is the last element; an index out of range
     * returns null.
     */
    @Override
    public <T> T getListValue(String key, Type<T> type, long index) {
        T r = null;
        if(StringUtil.isEmpty(key)){
            return r;
        }
        try{
            byte[] bs =  jedisCluster.lindex(getKeyName(key).getBytes(charSet),index);
            if(bs!=null){
                if(detail){
                    printDetail("getListValue key:"+key+",index="+index+",length="+bs.length+"bytes");
                }
                r = deserializeJson(bs, type);
            }
        }catch(Exception e){
            LogWriter.error("getListValue error",e);
        }finally {
            returnResource(jedisCluster);
        }
        return r;
    }
}
