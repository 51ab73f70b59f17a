/*
 * Adapts a net.sf.ehcache cache to the Cache interface for plain key-value storage. All instances
 * share one static Ehcache manager fetched as "complat_cache", and each constructor reuses the
 * named cache if that manager already has it, otherwise registering a new one. Reads, writes, key
 * listing and removal go straight to that cache, and most of them log failures instead of
 * throwing. List, map, set and counter calls return false, null or 0 without touching the cache.
 * close removes the named cache from the shared manager, and evictExpiredElements and
 * registerListener expose Ehcache's own expiry and event hooks.
 */
package com.eldero.common.cache;

import com.eldero.common.util.StringUtil;
import com.eldero.common.util.json.Type;
import com.eldero.common.util.log.LogWriter;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.event.CacheEventListener;

import org.apache.commons.collections.CollectionUtils;

public class EhCache extends AbstractCache
{

	private static net.sf.ehcache.CacheManager cacheManager=null;

	private net.sf.ehcache.Cache cache=null;

	static
	{
		cacheManager=net.sf.ehcache.CacheManager.getCacheManager("complat_cache");
		if (cacheManager == null)
		{
			cacheManager=new net.sf.ehcache.CacheManager();
		}
		cacheManager=net.sf.ehcache.CacheManager.getCacheManager("complat_cache");
	}

	public EhCache(String name)
	{
		// A lifetime of 0 becomes the instance default, so put passes 0 to each element's
		// setTimeToLive.
		this(name, 0);
	}

	public EhCache(String name, int timeToLiveSeconds)
	{
		super(name, timeToLiveSeconds, "ehcache");
		cache=cacheManager.getCache(name);
		if (cache == null)
		{
			CacheConfiguration config=new CacheConfiguration();
			config.setName(name);
			// For Ehcache, a max heap entry count of 0 means no entry-count limit.
			config.setMaxEntriesLocalHeap(0);
			config.setEternal(true);
			cache=new net.sf.ehcache.Cache(config);
			cacheManager.addCache(cache);
		}
	}

	public boolean exists(String key)
	{
		boolean result=false;
		// A null or empty key counts as absent without querying Ehcache.
		if (StringUtil.isEmpty(key)){
			return result;
		}
		try
		{
			result=cache.isKeyInCache(key);
		}
		catch (Exception e)
		{
			LogWriter.error("exists error", e);
		}
		return result;
	}
	
	public boolean put(String key, Object value)
	{
		// second is the default lifetime given at construction and held by AbstractCache.
		return put(key, value, second);
	}
	
	public boolean put(String key, Object value, int second)
	{
		boolean result=false;	
		if (StringUtil.isEmpty(key)){
			return result;
		}
		Element element=new Element(key, value);
		// Example: second 30 gives the element a 30-second lifetime; -1, CacheManager's default,
		// leaves it without one.
		if (second > -1)
		{
			element.setTimeToLive(second);
		}
		cache.put(element);
		// Ehcache errors are not caught here, so they reach the caller; any non-empty key
		// otherwise returns true.
		return true;
	}

	public List<String> keys()
	{
		// Ehcache's raw key list is returned as List<String> without checking element types.
		return cache.getKeys();
	}

	public boolean remove(String key)
	{
		boolean result=false;
		if (StringUtil.isEmpty(key)){
			return result;
		}
		try
		{
			// The result says whether Ehcache held the key; a logged failure leaves it false.
			result=cache.remove(key);
		}
		catch (Exception e)
		{
			LogWriter.error("remove error", e);
		}
		return result;
	}

	public boolean remove(List<String> keys)
	{
		boolean result=true;
		// A null or empty list returns false without calling Ehcache; otherwise the result is true
		// unless removeAll throws.
		if (CollectionUtils.isEmpty(keys))
		{
			return false;
		}
		try
		{
			cache.removeAll(keys);
		}
		catch (Exception e)
		{
			result=false;
			LogWriter.error("remove error", e);
		}
		return result;
	}

	public boolean clear()
	{
		boolean result=true;
		try
		{
			cache.removeAll();
		}
		catch (Exception e)
		{
			result=false;
			LogWriter.error("clear error", e);
		}
		return result;
	}

	public boolean close()
	{
		try
		{
			// Only this named cache is dropped from the shared manager. This method returns false
			// in every case, and CacheManager.destory ignores the result.
			cacheManager.removeCache(name);
		}
		catch (Exception e)
		{
			LogWriter.error("close error", e);
		}
		return false;
	}

	public net.sf.ehcache.Cache getCache()
	{
		return cache;
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String key, Type<T> type)
	{
		// Only null short-circuits, so an empty key is still looked up. The type token is unused:
		// the stored object is cast unchecked, so a wrong type fails at the caller's assignment,
		// and a logged error returns null.
		if (key == null)
		{
			return null;
		}
		Object value=null;
		try
		{
			Element element=cache.get(key);
			if (element == null)
			{
				return null;
			}
			value=element.getObjectValue();
		}
		catch (Exception e)
		{
			LogWriter.error("get error", e);
		}
		return (T) value;
	}

	public boolean push(String key, Object value){
		return false;
	}

	public <T> T pop(String key, Type<T> type){
		return null;
	}

	public <T> List<T> getList(String key, Type<T> type){
		return null;
	}

	public long getListSize(String key){
		return 0;
	}

	public boolean putMapValue(String key, Object field, Object value){
		return false;
	}

	public <T> T getMapValue(String key, Object field, Type<T> type){
		return null;
	}

	public <T, P> Map<T, P> getMap(String key, Type<T> fieldType, Type<P> valueType){
		return null;
	}

	public long getMapSize(String key){
		return 0;
	}

	public boolean removeMapValue(String key, Object field){
		return false;
	}

	public Long incr(String key){
		return null;
	}

	public Long incr(String key, long delta){
		return null;
	}

	public Double incr(String key, double delta){
		return null;
	}

	public Long decr(String key){
		return null;
	}

    public Long decr(String key, long delta){
		return null;
	}

	public Long incrMapValue(String key,String field, long delta){
		return null;
	}

	public Double incrMapValue(String key,String field, double delta){
		return null;
	}

    public boolean sAdd(String key, Object... value){
		return false;
	}

    public <T> Set<T> sValues(String key, Type<T> type){
		return null;
	}

    public boolean sRemove(String key, Object... value){
		return false;
	}

    public <T> T sPop(String key, Type<T> type){
		return null;
	}

    public boolean sContains(String key, Object value){
		return false;
	}
    
	/**
	 * Listeners receive Ehcache's notifications for this one cache only.
	 */
	public void registerListener(CacheEventListener listener)
	{
		cache.getCacheEventNotificationService().registerListener(listener);
	}

	public void evictExpiredElements()
	{
		// Drops every expired element of this cache in one call.
		cache.evictExpiredElements();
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
