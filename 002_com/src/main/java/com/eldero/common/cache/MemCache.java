/*
 * Keeps JSON-serialized objects in memcached through one static whalin client and socket pool that
 * every instance shares. The constructor builds the pool on first use and counts open instances
 * under the class lock, and close shuts the pool down when that count drops to zero. Writes and
 * deletes go to the server first and touch the level-1 helpers of AbstractCache only when the
 * server call succeeds. get tries getLevel1 before the server and copies a server hit back with
 * putLevel1Only. The list, map, set and counter operations are not supported here and return
 * false, null or 0.
 */
package com.eldero.common.cache;

import com.whalin.MemCached.MemCachedClient;
import com.whalin.MemCached.SockIOPool;
import com.eldero.common.util.Properties;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.json.Type;
import com.eldero.common.util.log.LogWriter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

public class MemCache extends AbstractCache {
    /**
     * Shared by all instances; set by init and cleared by the last close, so getCache returns null
     * after that.
     */
    private static MemCachedClient client = null;
    private static SockIOPool pool = null;
    /**
     * Number of instances constructed and not yet closed; read and changed only under the MemCache
     * class lock.
     */
    private static int openCount = 0;
    /**
     * Per-instance guard so that closing the same instance twice decrements openCount only once.
     */
    private boolean closed = false;

    public MemCache(String name) {
        // Uses 0 for the seconds value, which put treats like any other value above -1.
        this(name, 0);
    }

    public MemCache(String name, int second) {
        super(name, second, "memcache");
        // Only the first instance builds the pool, and later instances reuse it whatever their own
        // settings say. The check and the count of open instances are guarded by the class lock.
        synchronized (MemCache.class) {
            if (client == null || pool == null) {
                init();
            }
            openCount++;
        }
    }

    private void init() {
        Properties properties = CacheManager.config;
        String host = properties.getString(getPropKeyName("host"), "127.0.0.1");
        int port = properties.getInt(getPropKeyName("port"), 11211);

        List<String> hostList = new ArrayList<String>();
        List<Integer> weightList = new ArrayList<Integer>();
        String clusterHosts = properties.getString(getPropKeyName("clusterHosts"), "");
        if (StringUtil.isEmpty(clusterHosts)) {
            hostList.add(host + ":" + port);
            weightList.add(3);
        } else {
            String[] hosts = clusterHosts.split(",");
            if (ArrayUtils.isNotEmpty(hosts)) {
                int weight = 1;
                for (String t : hosts) {
                    hostList.add(t);
                    weightList.add(weight++);
                }
            }
        }
        // getInstance without a name returns the library's default pool, which the no-argument
        // MemCachedClient created below uses. Every setting has to be applied before initialize,
        // and the client is created only after it.
        pool = SockIOPool.getInstance();
        pool.setServers(hostList.toArray(new String[hostList.size()]));
        pool.setWeights(weightList.toArray(new Integer[weightList.size()]));
        pool.setInitConn(properties.getInt(getPropKeyName("initConn"), 5));
        pool.setMinConn(properties.getInt(getPropKeyName("minConn"), 5));
        pool.setMaxConn(properties.getInt(getPropKeyName("maxConn"), 5));
        // Maximum idle time in milliseconds: 1000 * 60 * 60 * 6 = 21,600,000, which is six hours.
        pool.setMaxIdle(1000 * 60 * 60 * 6);
        pool.setMaintSleep(properties.getInt(getPropKeyName("maintSleep"), 30));
        pool.setNagle(properties.getBoolean(getPropKeyName("nagle"), false));
        pool.setSocketTO(3000);
        pool.setSocketConnectTO(0);
        pool.initialize();
        client = new MemCachedClient();
    }

    @Override
    public boolean exists(String key) {
        boolean exists = false;
        if (StringUtil.isEmpty(key)) return exists;
        try {
            exists = client.keyExists(getKeyName(key));
        } catch (Exception e) {
            LogWriter.error("exists error", e);
        }
        return exists;
    }

    @Override
    public boolean put(String key, Object object) {
        return put(key, object, second);
    }

    @Override
    public boolean put(String key, Object object, int second) {
        boolean bool = false;
        if (StringUtil.isEmpty(key)) return bool;
        if (object == null) {
            bool = remove(key);
        } else {
            try {
                if (detail) printDetail("put key:" + key + ",length=" + serializeJson(object).length + "bytes");
                // second * 1000 is int arithmetic, so values above 2,147,483 wrap before reaching
                // the Date. For second = 60 the Date holds 60,000 ms. Any value of -1 or below
                // stores without an expiry argument.
                if (second > -1) {
                    bool = client.set(getKeyName(key), serializeJson(object), new Date(second * 1000));
                } else {
                    bool = client.set(getKeyName(key), serializeJson(object));
                }
            } catch (Exception e) {
                LogWriter.error("put error", e);
            }
        }
        if (bool) putLevel1(key, object, second);
        return bool;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> keys() {
        List<String> list = new ArrayList<String>();
        List<String> levelList = getLevel1Keys();
        if (levelList != null) return levelList;
        Map<String, Map<String, String>> items = (Map<String, Map<String, String>>) client.statsItems();
        for (String key1 : items.keySet()) {
            Map<String, String> colMap = items.get(key1);
            for (String key2 : colMap.keySet()) {
                String value = colMap.get(key2);
                if (key2.endsWith("number")) { //取出slab号
                    int slab = Integer.valueOf(key2.split(":")[1].trim());
                    int limit = Integer.valueOf(value.trim());
                    Map<String, Map<String, String>> cacheDump = (Map<String, Map<String, String>>) client.statsCacheDump(slab, limit);
                    for (String key3 : cacheDump.keySet()) {
                        Map<String, String> dataMap = cacheDump.get(key3);
                        for (Object keyEnc : dataMap.keySet()) {
                            String keyObject = StringUtil.decoder(StringUtil.getString(keyEnc).trim());
                            if (keyObject.startsWith(namePrefix))
                                list.add(keyObject.substring(namePrefix.length()));
                        }
                    }
                }
            }
        }
        return list;
    }

    @Override
    public boolean remove(String key) {
        boolean bool = false;
        if (StringUtil.isEmpty(key)) return bool;
        try {
            bool = client.delete(getKeyName(key));
        } catch (Exception e) {
            LogWriter.error("remove error", e);
        }
        if (bool) level1Remove(key);
        return bool;
    }

    @Override
    public boolean remove(List<String> keyList) {
        boolean bool = true;
        if (CollectionUtils.isEmpty(keyList)) return false;
        for (Object key : keyList) {
            try {
                client.delete(getKeyName(key));
            } catch (Exception e) {
                LogWriter.error("remove list error", e);
                bool = false;
            }
        }
        if (bool) level1Remove(keyList);
        return bool;
    }

    @Override
    public boolean clear() {
        boolean bool = false;
        try {
            List<String> keys = keys();
            if (keys != null) {
                bool = remove(keys);
            } else {
                bool = true;
            }
        } catch (Exception e) {
            LogWriter.error("clear error", e);
        }
        if (bool) level1Clear();
        return bool;
    }

    /**
     * Unlike clear, flushAll drops every item on every server in the pool, including keys of other
     * caches, and leaves level 1 untouched.
     */
    public boolean flush() {
        boolean bool = false;
        try {
            bool = client.flushAll();
        } catch (Exception e) {
            LogWriter.error("flush error", e);
        }
        return bool;
    }

    @Override
    public boolean close() {
        boolean bool = false;
        try {
            // The static pool is shut down only when the last open MemCache instance closes. The
            // fields are cleared then, so a later constructor rebuilds them.
            synchronized (MemCache.class) {
                if (!closed) {
                    closed = true;
                    if (--openCount == 0) {
                        SockIOPool p = pool;
                        client = null;
                        pool = null;
                        p.shutDown();
                    }
                }
            }
            bool = true;
        } catch (Exception e) {
            LogWriter.error("close error", e);
        }
        if (bool) level1Close();
        return bool;
    }

    /**
     * Returns the shared client, which is null once the last instance has closed.
     */
    public MemCachedClient getCache() {
        return client;
    }

    /**
     * Push and the list, map, set and counter methods below are not supported here; each returns
     * false, null or 0 without contacting the server.
     */
    @Override
    public boolean push(String key, Object object) {
        return false;
    }

    @Override
    public <T> T get(String key, Type<T> type) {
        T d = null;
        if (key == null) return d;
        d = getLevel1(key, type);
        if (d != null) return d;
        LogWriter.debug("get from memcache");
        try {
            byte[] bytes = (byte[]) client.get(getKeyName(key));
            if (bytes != null) {
                d = deserializeJson(bytes, type);
            }
        } catch (Exception e) {
            LogWriter.error("get error", e);
        }
        if (d != null) putLevel1Only(key, d);
        return d;
    }

    @Override
    public <T> T pop(String key, Type<T> type) {
        return null;
    }

    @Override
    public <T> List<T> getList(String key, Type<T> type) {
        return null;
    }

    @Override
    public long getListSize(String key) {
        return 0;
    }

    @Override
    public boolean putMapValue(String key, Object mapKey, Object mapValue) {
        return false;
    }

    @Override
    public <T> T getMapValue(String key, Object mapKey, Type<T> type) {
        return null;
    }

    @Override
    public <T, P> Map<T, P> getMap(String key, Type<T> keyType, Type<P> valType) {
        return null;
    }

    @Override
    public long getMapSize(String key) {
        return 0;
    }

    @Override
    public boolean removeMapValue(String key, Object mapKey) {
        return false;
    }

    /**
     * Every incr and decr variant returns null, because counters are not supported.
     */
    @Override
    public Long incr(String key) {
        return null;
    }

    @Override
    public Long incr(String key, long delta) {
        return null;
    }

    @Override
    public Double incr(String key, double delta) {
        return null;
    }

    @Override
    public Long decr(String key) {
        return null;
    }

    @Override
    public Long decr(String key, long delta) {
        return null;
    }

    @Override
    public Long incrMapValue(String key, String mapKey, long delta) {
        return null;
    }

    @Override
    public Double incrMapValue(String key, String mapKey, double delta) {
        return null;
    }

    @Override
    public boolean sAdd(String key, Object... values) {
        return false;
    }

    @Override
    public <T> Set<T> sValues(String key, Type<T> type) {
        return null;
    }

    @Override
    public boolean sRemove(String key, Object... values) {
        return false;
    }

    @Override
    public <T> T sPop(String key, Type<T> type) {
        return null;
    }

    @Override
    public boolean sContains(String key, Object value) {
        return false;
    }

    /**
     * Range reads and list edits return null or false, like the other unsupported methods.
     */
    @Override
    public <T> List<T> getList(String key, Type<T> type, long start, long end) {
        return null;
    }

    @Override
    public boolean subList(String key, long start, long end) {
        return false;
    }

    @Override
    public boolean removeListValue(String key, Object value) {
        return false;
    }

    @Override
    public boolean setListValue(String key, Object value, long index) {
        return false;
    }

    @Override
    public <T> T getListValue(String key, Type<T> type, long index) {
        return null;
    }

}
