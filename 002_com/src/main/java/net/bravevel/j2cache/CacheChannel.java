/*
 * Static-style access to named caches: each call looks the cache up through CacheManager and
 * passes the operation on to it, with keys turned into strings by StringUtil.getString. A missing
 * cache makes reads return null and makes writes and removals do nothing. The class holds no
 * state, and getInstance builds a new object on each call.
 */
package net.bravevel.j2cache;

import com.eldero.common.cache.Cache;
import com.eldero.common.cache.CacheManager;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.json.Type;

import java.util.List;

@Deprecated
public class CacheChannel {
	private CacheChannel(){}

	/**
	 * 获取实例
	 * 
	 * @return CacheChannel
	 */
	public final static CacheChannel getInstance() {
		return new CacheChannel();
	}
	/**
	 * 从指定的缓存中提取指定key的内容
	 * @param name
	 * @param key
	 * @return
	 */
	public <T> T getValue(String name, Object key,Type<T> type) {
		T t = null;
		Cache c = CacheManager.getInstance(name);
		if(c != null){
			// The key is converted to a string, so callers can pass numbers or other objects.
			t =  c.get(StringUtil.getString(key),type);
		}
		return t;
	}
	/**
	 * 设置缓存
	 * @param name
	 * @param key
	 * @param value
	 * @param second 过期时间，单位：秒
	 */
	public void set(String name, Object key, Object value, int second){
		Cache c = CacheManager.getInstance(name);
		if(c != null){
			c.put(StringUtil.getString(key), value,second);
		}
	}
	public void set(String name, Object key, Object value) {
		// Passes 0 as the timeout to the four-argument set.
		this.set(name, key, value, 0);
	}
	
	/**
	 * 删除指定缓存内容
	 * @param name
	 * @param key
	 */
	public void evict(String name,Object key) {
		Cache c = CacheManager.getInstance(name);
		if(c != null){
			c.remove(StringUtil.getString(key));
		}
	}
	public void batchEvict(String name,List<String> keys) {
		Cache c = CacheManager.getInstance(name);
		if(c != null){
			// The key list is passed unchanged, without string conversion.
			c.remove(keys);
		}
	}
	/**
	 * 清空指定缓存中所有内容。
	 *
	 * @param name
	 */
	public void clear(String name) {
		Cache c = CacheManager.getInstance(name);
		if(c != null){
			c.clear();
		}
	}
	
	public List<String> keys(String name) {
		// Stays null when no cache exists under that name.
		List<String> keys = null;
		Cache c = CacheManager.getInstance(name);
		if(c != null){
			keys= c.keys();
		}
		return keys;
	}
}
