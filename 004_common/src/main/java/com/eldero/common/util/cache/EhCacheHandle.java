/*
 * Manages Ehcache caches in one process-wide CacheManager: createCache registers a cache by name,
 * and handles look it up and read, write or remove elements. Keys are stored as given, without
 * string conversion. Pattern lookups and removals run an Ehcache search query with
 * case-insensitive ilike on the built-in key attribute. That search works only on caches created
 * as non-persistent, because createCache turns search on only for those. The static close drops
 * every cache and shuts the manager down, so it must be the last call.
 */
package com.eldero.common.util.cache;

import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.LogWriter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.PersistenceConfiguration;
import net.sf.ehcache.config.Searchable;
import net.sf.ehcache.search.Attribute;
import net.sf.ehcache.search.Direction;
import net.sf.ehcache.search.Query;
import net.sf.ehcache.search.Result;
import net.sf.ehcache.search.Results;

/**
 * Ehcache缓存操作类
 * 
 */
public class EhCacheHandle {
	/**
	 * Created once at class load; every cache is registered and looked up here, and after close
	 * this class has no way to create a new one.
	 */
	private static CacheManager cacheManager = CacheManager.create();
	
	private static String defaultCacheName = "eldero";
	private Cache cache = null;

	public static void createCache(String cacheName, int maxEntriesLocalHeap, boolean persistent, boolean eternal,
			long timeToLiveSeconds, long timeToIdleSeconds) {
		createCache(cacheName, maxEntriesLocalHeap, persistent, eternal, timeToLiveSeconds, timeToIdleSeconds, null);
	}

	/**
	 * Persistent caches swap to local temporary storage and get no search configuration.
	 * Non-persistent caches become searchable, and the optional configurer can add attributes
	 * before searching is attached. The cache is only usable once addCache has registered it.
	 */
	public static void createCache(String cacheName, int maxEntriesLocalHeap, boolean persistent, boolean eternal,
			long timeToLiveSeconds, long timeToIdleSeconds, ICacheSearchAttr propsConfigurer) {
		CacheConfiguration config = new CacheConfiguration();
		config.setName(cacheName);
		config.setMaxEntriesLocalHeap(maxEntriesLocalHeap);
		// 设置缓存保存策略
		PersistenceConfiguration pc = new PersistenceConfiguration();
		if(persistent){
			config.persistence(pc.strategy(PersistenceConfiguration.Strategy.LOCALTEMPSWAP));
		}else{
			config.persistence(pc.strategy(PersistenceConfiguration.Strategy.NONE));
		}
		// 设置是否永久缓存
		config.setEternal(eternal);
		// 设置缓存有效时间
		config.setTimeToLiveSeconds(timeToLiveSeconds);
		// 设置缓存空闲过期时间
		config.setTimeToIdleSeconds(timeToIdleSeconds);
		// 仅非持久化缓存开启搜索
		if(!persistent){
			Searchable searchabale = new Searchable();
			if(propsConfigurer !=null){
				propsConfigurer.configSearchAttr(searchabale);
			}
			config.searchable(searchabale);
		}
		
		Cache cache = new Cache(config);
		// 缓存管理
		cacheManager.addCache(cache);
	}
	public static boolean isExist(String cacheName) {
		boolean result = false;
		if (cacheManager.getCache(cacheName) != null) {
			result = true;
		}
		return result;
	}
	/**
	 * The cache must already exist through createCache; otherwise the handle holds null and every
	 * instance method fails.
	 */
	private EhCacheHandle(String name) {
		cache = cacheManager.getCache(name);
	}

	public static EhCacheHandle getInstance(String name) {
		return new EhCacheHandle(name);
	}
	public static EhCacheHandle getInstanceDefault() {
		// The default cache is created lazily on first request, as non-persistent (hence
		// searchable) and eternal, with 0 for heap size and both timeouts. The existence check
		// comes first because the manager rejects a second cache under a registered name.
		if(!isExist(defaultCacheName)){
			createCache(defaultCacheName,0,false,true,0,0);
		}
		return new EhCacheHandle(defaultCacheName);
	}

	public void addValue(Object key, Object value) {
		Element element = new Element(key, value);
		cache.put(element);
	}

	/**
	 * Unchecked cast: a wrong T shows up as a ClassCastException where the caller assigns the
	 * result, not here.
	 */
	public <T> T getValue(Object key) {
		Element ele = cache.get(key);
		if (ele == null) {
			return null;
		}
		Object value = ele.getObjectValue();
		return (T)value;
	}

	public <T> List<T> getAllKey() {
		return (List<T>) cache.getKeys();
	}

	/**
	 * 获取缓存中key是否存在 return 存在为true
	 */
	public boolean isKeyExsit(Object key) {
		return cache.isKeyInCache(key);
	}

	/**
	 * 获取缓存中value是否存在 return 存在为true
	 */
	public boolean isValueExsit(Object value) {
		return cache.isValueInCache(value);
	}

	/**
	 * delete by specified key
	 * 
	 * @param key
	 */
	public boolean remove(Object key) {
		return this.cache.remove(key);
	}
	/**
	 * delete by specified key batches
	 * 
	 * @param keys
	 */
	public boolean remove(Collection<?> keys) {
		// Reports true whatever the keys were or whether they existed.
		cache.removeAll(keys);
		return true;
	}
	
	/**
	 * remove key like '*key*'
	 * @param key
	 */
	public boolean removeKeyContains(String key) {
		// An empty search text returns false without running a query.
		boolean result = false;
		if(StringUtil.isNotEmpty(key)){
			result = removeKeysLike("*"+key+"*");
		}
		return result;
	}
	/**
	 * remove key like 'key*'
	 * @param key
	 */
	public boolean removeKeyStartsWith(String key) {
		boolean result = false;
		if(StringUtil.isNotEmpty(key)){
			result = removeKeysLike(key+"*");
		}
		return result;
	}
	/**
	 * remove key like '*key'
	 * @param key
	 */
	public boolean removeKeyEndsWith(String key) {
		boolean result = false;
		if(StringUtil.isNotEmpty(key)){
			result = removeKeysLike("*"+key);
		}
		return result;
	}
	
	/**
	 * The name must be a search attribute of this cache; "key" is Ehcache's built-in key
	 * attribute, which the pattern methods use.
	 */
	public <T> Attribute<T> createSearchAttribute(String name){
		return (Attribute<T>) cache.getSearchAttribute(name);
	}
	/**
	 * @param likePattern
	 *            具体匹配参照 ehcache search api .ilike()方法
	 * @return boolean
	 */
	private boolean removeKeysLike(String likePattern) {
		// Runs a case-insensitive ilike search on keys, where * matches any run of characters and
		// ? matches one. Example: "*user*" removes both "USER_1" and "a_user"; a search text
		// containing * or ? acts as a wildcard too. Returns true only when at least one key
		// matched.
		boolean result = false;
		if(StringUtil.isNotEmpty(likePattern)){
			Attribute<String> attribute = cache.getSearchAttribute("key");
			Results queryResult = buildQuery(true, true).addCriteria(attribute.ilike(likePattern)).execute();
			
			if(queryResult != null && queryResult.hasKeys()){
				for(Result row :queryResult.all()){
					cache.remove(row.getKey());
				}
				return true;
			}
		}
		return result;
		
	}

	/**
	 * Keys must be included for Result.getKey and values for Result.getValue to return data;
	 * without them the search rows do not carry them.
	 */
	private Query buildQuery(boolean includeKeys, boolean includeValues) {
		Query query = cache.createQuery();
		if (includeKeys) {
			query.includeKeys();
		}
		if (includeValues) {
			query.includeValues();
		}
		return query;
	}
	public <T> List<T> search(ICacheSearch<T> cacheSearch){
		return cacheSearch.search(this);
	}
	/**
	 * get values whose key like '*key*'
	 * @param key
	 */
	public <T> List<T> getKeyContains(String key) {
		List<T> result = null;
		if(StringUtil.isNotEmpty(key)){
			result = queryKeysLike("*"+key+"*");
		}
		return result;
	}
	/**
	 * get values whose key like '*key'
	 * @param key
	 */
	public <T> List<T> getKeyEndsWith(String key) {
		List<T> result = null;
		if(StringUtil.isNotEmpty(key)){
			result = queryKeysLike("*"+key);
		}
		return result;
	}
	/**
	 * get values whose key like 'key*'
	 * @param key
	 */
	public <T> List<T> getKeyStartsWith(String key) {
		List<T> result = null;
		if(StringUtil.isNotEmpty(key)){
			result = queryKeysLike(key+"*");
		}
		return result;
	}
	/**
	 * Same ilike search, with results sorted by key in ascending order. Returns null, not an empty
	 * list, when nothing matches, and each value is cast unchecked to T.
	 */
	private <T> List<T> queryKeysLike(String likePattern) {
		Query query = this.buildQuery(true, true);

		Attribute<String> key = this.<String> createSearchAttribute("key");
		Results queryResult = query.addCriteria(key.ilike(likePattern)).addOrderBy(key, Direction.ASCENDING).execute();
		List<T> resultList = null;
		if (queryResult != null && queryResult.hasKeys()) {
			resultList = new ArrayList<T>();
			for (Result result : queryResult.all()) {
				resultList.add((T) result.getValue());
			}
			return resultList;
		}
		return resultList;
	}

	public Cache getCache() {
		return this.cache;
	}

	/**
	 * delete all cache
	 */
	public boolean removeAll() {
		// Clears this cache's entries only; the cache stays registered with the manager.
		this.cache.removeAll();
		return true;
	}

	/**
	 * removalAll drops every registered cache before shutdown, so all existing handles stop
	 * working afterwards.
	 */
	public static void close() {
		LogWriter.info("shutdown cache start");
		cacheManager.removalAll();
		cacheManager.shutdown();
		LogWriter.info("shutdown cache finish");
	}
	public static CacheManager getManager(){
		return cacheManager;
	}

	public static void main(String[] args) {
		EhCacheHandle.createCache("xx", 200, true, false, 500000, 50000);
		EhCacheHandle cache = EhCacheHandle.getInstance("xx");
		cache.getKeyStartsWith("aa");
	}

}
