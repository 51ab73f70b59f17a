/*
 * Wraps Ehcache with one static CacheManager shared by every instance. Static methods create and
 * check named caches, while each instance binds to one cache looked up by name at construction and
 * offers put, get, remove and wildcard key searches. Spring runs init after the ConfigManager
 * bean, swapping in a manager built from the user ehcache.xml when it has content. Key-pattern
 * methods query the built-in "key" attribute, so they work on searchable caches, which createCache
 * makes only when overflowToDisk is false.
 */
package com.eldero.common.util.cache;

import com.eldero.common.ConfigManager;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.PostConstruct;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.ConfigurationFactory;
import net.sf.ehcache.config.PersistenceConfiguration;
import net.sf.ehcache.config.Searchable;
import net.sf.ehcache.search.Attribute;
import net.sf.ehcache.search.Direction;
import net.sf.ehcache.search.Query;
import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.Results;

import org.apache.commons.io.IOUtils;
import org.springframework.context.annotation.DependsOn;
import org.springframework.stereotype.Component;

/**
 * 内容摘要：ehcache缓存数据处理
 */
@Component("com.eldero.common.util.cache.EhCacheHandle")
@DependsOn("ConfigManager")
public class EhCacheHandle {
    private static Log log = LogFactory.getInstance(EhCacheHandle.class);
    /**
     * The manager starts from the default configuration; init replaces it only when a non-empty
     * ehcache.xml is found, so caches created before init are shut down with the replaced manager.
     */
    private static CacheManager cacheManager = CacheManager.create();
    /**
     * Name of the cache getInstanceDefault creates on first use.
     */
    private static String defaultCacheName = "eldero";
    /**
     * Bound once in the private constructor; it is null when no cache of that name existed at that
     * moment.
     */
    private Cache cache = null;

    public EhCacheHandle() {
    }

    @PostConstruct
    public void init() {
        System.out.println("init EhCacheHandle");
        // 读取用户配置的ehcache.xml
        try {
            // Empty content skips the swap, and any failure reading or parsing is logged and
            // leaves the current manager in place.
            String ehcachecontent = ConfigManager.getInstance().getContent("/data/config/ehcache.xml");
            if (StringUtil.isNotEmpty(ehcachecontent)) {
                Configuration userConfig = ConfigurationFactory.parseConfiguration(IOUtils.toInputStream(ehcachecontent, "utf-8"));
                cacheManager.shutdown();
                cacheManager = CacheManager.create(userConfig);
            }
        } catch (Exception e) {
            log.error("EhCacheHandle init error", e);
        }
    }

    /*
     * 创建缓存
     */
    public static void createCache(String cacheName, int maxElementInMemory, boolean overflowToDisk, boolean eternal,
                                   long timeToLiveSeconds, long timeToIdleSeconds) {
        // Delegates with no attribute hook, so a heap-only cache is still made searchable, with
        // default settings.
        createCache(cacheName, maxElementInMemory, overflowToDisk, eternal, timeToLiveSeconds, timeToIdleSeconds, null);
    }

    public static void createCache(String cacheName, int maxElementInMemory, boolean overflowToDisk, boolean eternal,
                                   long timeToLiveSeconds, long timeToIdleSeconds, ICacheSearchAttr attr) {
        CacheConfiguration configuration = new CacheConfiguration();
        configuration.setName(cacheName);
        configuration.setMaxEntriesLocalHeap(maxElementInMemory);
        PersistenceConfiguration persistenceConfiguration = new PersistenceConfiguration();
        // LOCALTEMPSWAP lets entries spill to a temporary disk store, while NONE keeps them on
        // heap only.
        if (overflowToDisk) {
            persistenceConfiguration.strategy(PersistenceConfiguration.Strategy.LOCALTEMPSWAP);
            configuration.persistence(persistenceConfiguration);
        } else {
            persistenceConfiguration.strategy(PersistenceConfiguration.Strategy.NONE);
            configuration.persistence(persistenceConfiguration);
        }
        configuration.setEternal(eternal);
        configuration.setTimeToLiveSeconds(timeToLiveSeconds);
        configuration.setTimeToIdleSeconds(timeToIdleSeconds);

        // 查询
        if (!overflowToDisk) {
            Searchable searchable = new Searchable();
            // The hook may add attributes to searchable before it is attached to the
            // configuration.
            if (attr != null) {
                attr.configSearchAttr(searchable);
            }
            configuration.searchable(searchable);
        }

        Cache cache = new Cache(configuration);
        // Ehcache throws when the name is already registered, so callers check isExist first, as
        // getInstanceDefault does.
        cacheManager.addCache(cache);
    }

    public static boolean isExist(String cacheName) {
        boolean exist = false;
        if (cacheManager.getCache(cacheName) != null) {
            exist = true;
        }
        return exist;
    }

    private EhCacheHandle(String cacheName) {
        cache = cacheManager.getCache(cacheName);
    }

    public static EhCacheHandle getInstance(String cacheName) {
        // Each call builds a new handle and resolves the cache now, so a handle made before
        // createCache for that name stays unbound.
        return new EhCacheHandle(cacheName);
    }

    public static EhCacheHandle getInstanceDefault() {
        if (!isExist(defaultCacheName)) {
            // The default cache is heap-only, eternal and searchable, with zero passed for the
            // size limit and both timeouts.
            createCache(defaultCacheName, 0, false, true, 0, 0);
        }
        return new EhCacheHandle(defaultCacheName);
    }

    public void addValue(Object key, Object value) {
        Element e = new Element(key, value);
        cache.put(e);
    }

    public <T> T getValue(Object key) {
        Element e = this.cache.get(key);
        // Returns null for a missing key. The unchecked cast means a wrong T only fails where the
        // caller uses the value.
        return e == null ? null : (T) e.getObjectValue();
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getAllKey() {
        // The cast only retypes the key list returned by Ehcache.
        return (List<T>) cache.getKeys();
    }

    public boolean isKeyExsit(Object key) {
        return this.cache.isKeyInCache(key);
    }

    public boolean isValueExsit(Object value) {
        return this.cache.isValueInCache(value);
    }

    public boolean remove(Object key) {
        return this.cache.remove(key);
    }

    public boolean remove(Collection<?> keys) {
        // Reports true regardless; the outcome of the removal is not checked.
        cache.removeAll(keys);
        return true;
    }

    public boolean removeKeyContains(String key) {
        boolean success = false;
        if (StringUtil.isNotEmpty(key)) {
            // Wraps the key in * wildcards for a contains match; an empty key skips the search and
            // returns false.
            success = this.removeByKeyPattern(new StringBuilder(18).append("*").append(key).append("*").toString());
        }
        return success;
    }

    public boolean removeKeyStartsWith(String key) {
        boolean success = false;
        if (StringUtil.isNotEmpty(key)) {
            success = this.removeByKeyPattern(new StringBuilder(17).append(key).append("*").toString());
        }
        return success;
    }

    public boolean removeKeyEndsWith(String key) {
        boolean success = false;
        if (StringUtil.isNotEmpty(key)) {
            success = this.removeByKeyPattern(new StringBuilder(17).append("*").append(key).toString());
        }
        return success;
    }

    public <T> Attribute<T> createSearchAttribute(String attrName) {
        return (Attribute<T>) cache.getSearchAttribute(attrName);
    }

    private boolean removeByKeyPattern(String keyPattern) {
        boolean success = false;
        if (StringUtil.isNotEmpty(keyPattern)) {
            Attribute<String> key = createSearchAttribute("key");
            Query query = createQuery(true, true);
            // ilike matches the built-in key attribute case-insensitively with * wildcards.
            // success becomes true only when at least one entry matched.
            Results result = query.addCriteria(key.ilike(keyPattern)).execute();
            if (result != null && result.hasKeys()) {
                List<Result> list = result.all();
                for (Result r : list) {
                    // Matched entries are removed one by one by key.
                    cache.remove(r.getKey());
                }
                success = true;
            }
        }
        return success;
    }

    private Query createQuery(boolean includeKeys, boolean includeValues) {
        Query query = cache.createQuery();
        if (includeKeys) {
            query.includeKeys();
        }
        if (includeValues) {
            query.includeValues();
        }
        return query;
    }

    public <T> List<T> search(ICacheSearch<T> s) {
        // Hands this handle to the callback, which can run its own query through getCache or
        // createSearchAttribute.
        return s.search(this);
    }

    public <T> List<T> getKeyContains(String key) {
        List<T> values = null;
        // Returns null, not an empty list, for an empty key or when nothing matches.
        if (StringUtil.isNotEmpty(key)) {
            values = getValuesByKeyPattern(new StringBuilder(18).append("*").append(key).append("*").toString());
        }
        return values;
    }

    public <T> List<T> getKeyEndsWith(String key) {
        List<T> values = null;
        if (StringUtil.isNotEmpty(key)) {
            values = getValuesByKeyPattern(new StringBuilder(17).append("*").append(key).toString());
        }
        return values;
    }

    public <T> List<T> getKeyStartsWith(String key) {
        List<T> values = null;
        if (StringUtil.isNotEmpty(key)) {
            values = getValuesByKeyPattern(new StringBuilder(17).append(key).append("*").toString());
        }
        return values;
    }

    private <T> List<T> getValuesByKeyPattern(String keyPattern) {
        Query query = this.createQuery(true, true);
        Attribute<String> key = this.createSearchAttribute("key");
        // Results are ordered by key ascending, so the values come back in key order.
        Results results = query.addCriteria(key.ilike(keyPattern)).addOrderBy(key, Direction.ASCENDING).execute();
        List<T> values = null;
        if (results != null && results.hasKeys()) {
            values = new ArrayList<T>();
            List<Result> list = results.all();
            for (Result r : list) {
                // Each value is cast unchecked to T.
                values.add((T) r.getValue());
            }
        }
        return values;
    }

    public Cache getCache() {
        return this.cache;
    }

    public boolean removeAll() {
        // Always returns true.
        this.cache.removeAll();
        return true;
    }

    public static void close() {
        log.info("shutdown cache start");
        // All caches are removed before shutdown, and the shared static manager then stops for
        // every handle.
        cacheManager.removeAllCaches();
        cacheManager.shutdown();
        log.info("shutdown cache finish");
    }

    public static void main(String[] args) {
        // Demonstrates creating a disk-overflow cache named xx and running a prefix lookup through
        // a handle to it.
        createCache("xx", 200, true, false, 500000L, 50000L);

        EhCacheHandle cache = EhCacheHandle.getInstance("xx");
        cache.getKeyStartsWith("aa");
    }
}
