/*
 * Stores JSON-serialized objects in memcached through one static xmemcached client that all
 * instances share. Every read, write and delete runs inside withNamespace(name, ...), so keys are
 * scoped by this cache's name. For the same reason, clear can invalidate the namespace instead of
 * listing keys, which this class cannot do. As in MemCache, level 1 is updated only after a
 * successful server call, and get tries getLevel1 before the server. The client is built once and
 * never shut down here; close only clears this cache's namespace.
 */
package com.eldero.common.cache;

import com.eldero.common.util.Properties;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.json.Type;
import com.eldero.common.util.log.LogWriter;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientBuilder;
import net.rubyeye.xmemcached.MemcachedClientCallable;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.auth.AuthInfo;
import net.rubyeye.xmemcached.command.BinaryCommandFactory;
import net.rubyeye.xmemcached.exception.MemcachedException;
import net.rubyeye.xmemcached.impl.KetamaMemcachedSessionLocator;
import net.rubyeye.xmemcached.utils.AddrUtil;

import org.apache.commons.collections.CollectionUtils;

/**
 * 分布式缓存
 */
public class OCSCache extends AbstractCache {
    /**
     * Built by the first constructor that finds it null. If the build fails, it stays null and
     * each later constructor retries init. Operations in between hit a NullPointerException inside
     * their try blocks, which is logged and turned into false or null.
     */
    private static MemcachedClient client = null;

    /**
     * Protected, so instances are created from this package or from subclasses; 0 is used for the
     * seconds value.
     */
    protected OCSCache(String name) {
        this(name, 0);
    }

    protected OCSCache(String name, int second) {
        super(name, second, "OCS");
        if (client == null) init();
    }

    private void init() {
        Properties properties = CacheManager.config;
        String host = properties.getString(getPropKeyName("host"), "127.0.0.1");
        int port = properties.getInt(getPropKeyName("port"), 11211);
        int haveauth = properties.getInt(getPropKeyName("haveauth"), 0);
        // No defaults here; the credentials are used only when haveauth is 1.
        String username = properties.getString(getPropKeyName("username"));
        String password = properties.getString(getPropKeyName("password"));
        String hostport = host + ":" + port;

        String clusterHosts = properties.getString(getPropKeyName("clusterHosts"), "");
        if (StringUtil.isEmpty(clusterHosts)) {
            clusterHosts = host + ":" + port;
        } else {
            clusterHosts = StringUtil.replace(clusterHosts, ",", " ");
        }
        MemcachedClientBuilder builder = new XMemcachedClientBuilder(AddrUtil.getAddresses(clusterHosts));
        // Auth is used only when haveauth is exactly 1. The plain credentials are attached to
        // every address in the list, and SASL auth needs the binary protocol, which is why the
        // command factory changes too.
        if (haveauth == 1) {
            for (InetSocketAddress address : AddrUtil.getAddresses(clusterHosts)) {
                builder.addAuthInfo(address, AuthInfo.plain(username, password));
            }
            builder.setCommandFactory(new BinaryCommandFactory());
        }
        // maxConn becomes the connection pool size (default 5), and the connect timeout defaults
        // to 2000.
        builder.setConnectionPoolSize(properties.getInt(getPropKeyName("maxConn"), 5));
        builder.setConnectTimeout(properties.getLong(getPropKeyName("timeout"), 2000));
        // The operation timeout is set only when the key is present; otherwise the builder keeps
        // its own default.
        if (properties.containsKey(getPropKeyName("oprtimeout"))) {
            builder.setOpTimeout(properties.getLong(getPropKeyName("oprtimeout")));
        }
        // Ketama consistent hashing picks the server for each key, so adding or removing one
        // server remaps only part of the keys.
        builder.setSessionLocator(new KetamaMemcachedSessionLocator());
        try {
            client = builder.build();
        } catch (Exception e) {
            LogWriter.error("memcache init error", e);
        }
    }

    @Override
    public boolean exists(String key) {
        boolean exists = false;
        if (StringUtil.isEmpty(key)) return exists;
        try {
            String ret = get(key, new Type<String>() {
            });
            if (ret != null) exists = true;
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
    public boolean put(final String key, final Object object, final int second) {
        boolean bool = false;
        if (StringUtil.isEmpty(key)) return bool;
        if (object == null) {
            bool = remove(key);
        } else {
            try {
                if (detail)
                    printDetail("put key:" + key + ",length=" + serializeJson(object).length + "bytes");
                bool = client.withNamespace(name, new MemcachedClientCallable<Boolean>() {
                    @Override
                    public Boolean call(MemcachedClient client)
                            throws MemcachedException, InterruptedException, TimeoutException {
                        try {
                            // xmemcached treats an expiry of 0 as never expiring; a negative
                            // second also means no expiry, as in MemCache.
                            return client.set(key, second > -1 ? second : 0, serializeJson(object));
                        } catch (Exception e) {
                            LogWriter.error("put error", e);
                            return false;
                        }
                    }
                });
            } catch (Exception e) {
                LogWriter.error("put error", e);
            }
        }
        if (bool) putLevel1(key, object, second);
        return bool;
    }

    @Override
    public List<String> keys() {
        List<String> list = null;
        LogWriter.error("OCS not support this method");
        return list;
    }

    @Override
    public boolean remove(String key) {
        boolean bool = false;
        if (StringUtil.isEmpty(key)) return bool;
        try {
            final String key1 = key;
            bool = client.withNamespace(name, new MemcachedClientCallable<Boolean>() {
                @Override
                public Boolean call(MemcachedClient client)
                        throws MemcachedException, InterruptedException, TimeoutException {
                    return client.delete(key1);
                }
            });
        } catch (Exception e) {
            LogWriter.error("remove error", e);
        }
        if (bool) level1Remove(key);
        return bool;
    }

    @Override
    public boolean remove(final List<String> keyList) {
        boolean bool = true;
        if (CollectionUtils.isEmpty(keyList)) return false;
        try {
            bool = client.withNamespace(name, new MemcachedClientCallable<Boolean>() {
                @Override
                public Boolean call(MemcachedClient client)
                        throws MemcachedException, InterruptedException, TimeoutException {
                    boolean ret = true;
                    for (String key : keyList) {
                        try {
                            if (client.delete(key) == false) ret = false;
                            else
                                level1Remove(key);
                        } catch (Exception e) {
                            LogWriter.error("remove list error", e);
                            ret = false;
                        }
                    }
                    return ret;
                }
            });
        } catch (Exception e) {
            LogWriter.error("remove list error", e);
            bool = false;
        }

        if (bool) level1Remove(keyList);
        return bool;
    }

    @Override
    public boolean clear() {
        boolean bool = false;
        try {
            client.invalidateNamespace(name);
            bool = true;
        } catch (Exception e) {
            LogWriter.error("clear error", e);
        }
        if (bool) level1Clear();
        return bool;
    }

    @Override
    public boolean close() {
        return clear();
    }

    /**
     * Push and the list, map, set and counter methods below are unsupported; each returns false,
     * null or 0 without contacting the server.
     */
    @Override
    public boolean push(String key, Object object) {
        return false;
    }

    @Override
    public <T> T get(final String key, final Type<T> type) {
        T rst = null;
        if (key == null) return rst;
        rst = getLevel1(key, type);
        if (rst != null) return rst;
        try {
            rst = client.withNamespace(name, new MemcachedClientCallable<T>() {
                @Override
                public T call(MemcachedClient client) throws MemcachedException, InterruptedException, TimeoutException {
                    byte[] bytes = (byte[]) client.get(key);
                    if (bytes != null) {
                        try {
                            if (detail) printDetail("get key:" + key + ",length=" + bytes.length + "bytes");
                            return deserializeJson(bytes, type);
                        } catch (Exception e) {
                            LogWriter.error("get error", e);
                            return null;
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            LogWriter.error("get error", e);
        }
        if (rst != null) putLevel1Only(key, rst);
        return rst;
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
    public <T> Set<T> sValues(String key, Type<T> type) {
        return null;
    }

    @Override
    public boolean sAdd(String key, Object... values) {
        return false;
    }

    @Override
    public boolean sContains(String key, Object value) {
        return false;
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
    public <T> List<T> getList(String key, Type<T> type, long start, long end) {
        return null;
    }

    @Override
    public boolean subList(String key, long start, long end) {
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

    /**
     * Like the other unsupported list operations, this returns false without a server call.
     */
    @Override
    public boolean removeListValue(String key, Object value) {
        return false;
    }
}
