/*
 * Wraps a named cache obtained from CacheManager behind Object keys and typed reads. Each handle
 * holds the Cache that CacheManager.getInstance returns for its name. Keys are turned into strings
 * with StringUtil.getString before put, get and remove, so all access must use that same
 * conversion. Pattern lookups and removals list every key with cache.keys(), filter them in memory
 * with case-sensitive startsWith, endsWith or contains, and then fetch or delete the matches in a
 * second step. The static close shuts down the shared CacheManager for every handle.
 */
package com.eldero.common.util.cache;

import com.eldero.common.BaseInfo;
import com.eldero.common.cache.Cache;
import com.eldero.common.cache.CacheManager;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.json.Type;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * desc:Cache操作类
 * 
 */

public class CacheHandle {
	
	/**
	 * Computed once at class load from the application name, so later changes to that name do not
	 * affect it.
	 */
	private static String defaultCacheName = "eldero_" + BaseInfo.getAppName();
	private Cache cache = null;
	
	/**
	 * 创建缓存
	 * 
	 * @param cacheName
	 * @param maxEntriesLocalHeap
	 * @param persistent
	 * @param eternal
	 * @param timeToLiveSeconds
	 * @param timeToIdleSeconds
	 */
	@Deprecated
	public static void createCache(String cacheName, int maxEntriesLocalHeap, boolean persistent, boolean eternal,
			int timeToLiveSeconds, int timeToIdleSeconds) {
		CacheHandle.createCache(cacheName, maxEntriesLocalHeap, persistent, eternal, timeToLiveSeconds, timeToIdleSeconds, null);
	}

	@Deprecated
	public static void createCache(String cacheName, int maxEntriesLocalHeap, boolean persistent, boolean eternal,
			int timeToLiveSeconds, int timeToIdleSeconds, ICacheSearchAttr propsConfigurer) {

		// Passes only the name and the time-to-live to CacheManager.getInstance.
		CacheManager.getInstance(cacheName,timeToLiveSeconds);

	}

	public static boolean isExist(String cacheName) {
		boolean result = true;
		return result;
	}

	/**
	 * Every getInstance call builds a new handle; handles with the same name share whatever Cache
	 * the manager returns for it.
	 */
	private CacheHandle(String name) {
		cache = CacheManager.getInstance(name);
	}

	public static CacheHandle getInstance(String name) {
		return new CacheHandle(name);
	}

	public static CacheHandle getInstanceDefault() {
		return new CacheHandle(defaultCacheName);
	}

	/**
	 * A null key is ignored silently; the value is stored without an expiry argument.
	 */
	public void addValue(Object key, Object value) {
		if (key != null) {
			String keyStr = StringUtil.getString(key);
			cache.put(keyStr, value);
		}
	}

	/**
	 * 缓存指定时间后失效
	 * 
	 * @param key
	 * @param value
	 * @param livesSeconds
	 */
	public void addValue(Object key, Object value, int livesSeconds) {
		if (key != null) {
			cache.put(StringUtil.getString(key), value, livesSeconds);
		}
	}

	/**
	 * The Type token tells the cache which type to convert the stored value into.
	 */
	public <T> T getValue(Object key,Type<T> type) {
		String keyStr = StringUtil.getString(key);
		return cache.get(keyStr,type);
	}

	public List<String> getAllKey() {
		return cache.keys();
	}

	/**
	 * 获取缓存中key是否存在
	 * 
	 * @param key
	 * @return 存在为true
	 */
	public boolean isKeyExsit(Object key) {
		// Existence is inferred from the value, so a key whose value comes back as null reports
		// false; the anonymous subclass is what captures the generic type for the token.
		return  getValue(key,new Type<Object>(){}) == null ? false : true;
	}

	/**
	 * 已废弃，始终返回false
	 * 
	 * @param value
	 * @return false
	 */
	@Deprecated
	public boolean isValueExsit(Object value) {
		return false;
	}

	/**
	 * delete by specified key
	 * 
	 * @param key
	 */
	public boolean remove(Object key) {
		String keyStr = StringUtil.getString(key);
		return cache.remove(keyStr);
	}
	
	/**
	 * delete by specified key batches
	 * 
	 * @param keys
	 */
	public boolean remove(List<String> keys) {
		// Null or empty input returns true without touching the cache, so a pattern removal that
		// matches nothing still reports success.
		if(CollectionUtils.isEmpty(keys)){
			return true;
		}
		return cache.remove(keys);
	}
	/**
	 * remove key like '*key*'
	 * @param key
	 */
	public boolean removeKeyContains(String key) {
		// Example: with keys "user_1", "admin" and "xuserx", removeKeyContains("user") deletes
		// "user_1" and "xuserx" in one batch; "USER_1" would not match because matching is
		// case-sensitive.
		return remove(matchKeys(key, MATCH_KEY_CONTAIN));
	}
	/**
	 * remove key like 'key*'
	 * @param key
	 */
	public boolean removeKeyStartsWith(String key) {
		return remove(matchKeys(key, MATCH_KEY_START));
	}
	/**
	 * remove key like '*key'
	 * @param key
	 */
	public boolean removeKeyEndsWith(String key) {
		return remove(matchKeys(key, MATCH_KEY_END));
	}
	
	/**
	 * Returns null, not an empty list, when the search text is empty or no key matches; otherwise
	 * it returns one value per matching key, in keys() order.
	 */
	public <T> List<T> getKeyContains(String key,Type<T> type){
		List<T> values = null;
		List<String> keys = matchKeys(key, MATCH_KEY_CONTAIN);
		if(CollectionUtils.isNotEmpty(keys)){
			values = new ArrayList<T>();
			for(String matchKey:keys){
				values.add(getValue(matchKey,type));
			}
			return values;
		}
		return values;
	}
	
	public <T> List<T> getKeyEndsWith(String key,Type<T> type){
		List<T> values = null;
		List<String> keys = matchKeys(key, MATCH_KEY_END);
		if(CollectionUtils.isNotEmpty(keys)){
			values = new ArrayList<T>();
			for(String matchKey:keys){
				values.add(getValue(matchKey,type));
			}
			return values;
		}
		return values;
	}
	
	public <T> List<T> getKeyStartsWith(String key,Type<T> type){
		List<T> values = null;
		List<String> keys = matchKeys(key, MATCH_KEY_START);
		if(CollectionUtils.isNotEmpty(keys)){
			values = new ArrayList<T>();
			for(String matchKey:keys){
				values.add(getValue(matchKey,type));
			}
			return values;
		}
		return values;
	}
	private static final int MATCH_KEY_START = 0;
	private static final int MATCH_KEY_END = 1;
	private static final int MATCH_KEY_CONTAIN = 2;

	/**
	 * Returns null for an empty search text or a cache with no keys, and an empty list when keys
	 * exist but none match. Empty keys are skipped, and an unknown matchType also yields an empty
	 * list.
	 */
	private List<String> matchKeys(String key, int matchType) {
		List<String> keys = cache.keys();
		List<String> matchingKeys = null;
		if(StringUtil.isEmpty(key)){
			return matchingKeys;
		}
		if (CollectionUtils.isNotEmpty(keys)) {
			matchingKeys = new ArrayList<String>();
			for (String eleKey : keys) {
				if(!StringUtil.isNotEmpty(eleKey)){
					continue;
				}
				switch(matchType){
					case MATCH_KEY_START:
						if(eleKey.startsWith(key)){
							matchingKeys.add(eleKey);
						}
						break;
					case MATCH_KEY_END:
						if(eleKey.endsWith(key)){
							matchingKeys.add(eleKey);
						}
						break;
					case MATCH_KEY_CONTAIN:
						if(eleKey.contains(key)){
							matchingKeys.add(eleKey);
						}
						break;
					default:
						break;
				}
			}
			return matchingKeys;
		}else{
			return matchingKeys;
		}
	}
	
	
	public Cache getCache(){
		return this.cache;
	}

	/**
	 * delete all cache
	 * 
	 */
	public boolean removeAll() {
		return cache.clear();
	}

	/**
	 * Static and global: it shuts down the CacheManager behind every handle, not only this one.
	 */
	public static void close() {
		CacheManager.destory();
	}


}
