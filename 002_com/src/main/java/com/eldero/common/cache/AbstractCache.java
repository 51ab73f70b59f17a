/*
 * Base for cache implementations that turns a cache name into a key prefix and optional
 * property-name prefixes, and converts values to and from JSON bytes in the configured charset.
 * For redis, OCS and memcache types, when CacheManager enables it, it also keeps a local EhCache
 * as a level-1 cache. Writes and removals through putLevel1 and level1Remove update that local
 * cache, then send an invalidation for the key through CacheBroadcast, tagged with the unprefixed
 * cache name. expiredKeys is a shared, synchronized record of level-1 keys stored with a timeout,
 * and it is trimmed on every level-1 removal, clear or close.
 */
package com.eldero.common.cache;

import com.eldero.common.util.JsonUtil;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.json.Type;
import com.eldero.common.util.log.LogWriter;
import com.eldero.complat.entity.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract class AbstractCache implements Cache{
	public static final String LEVEL1_CACHE_NAME = "level1_cache:";//一级缓存的前缀
	/*一级缓存，使用ehcache*/
	protected EhCache level1Cache = null;
	
	/**是否输出堆栈信息， 可以在调试时使用*/
	protected boolean detail = false;
	protected String charSet = "utf-8";
	
	/**
	 * 指的是实现类别。如memcache，redis，ocs等，用作配置属性名的前缀
	 */
	private String cacheType = null;
	protected String originalName = null;//指定的缓存名称，不带名称前缀
	protected String name,namePrefix;
	protected int second = -1;
	/**广播事件类*/
	private CacheBroadcast broadcast = null;
	
	/*一级缓存中带超时时间的key,注意多线程操作*/
	private Set<String> expiredKeys = Collections.synchronizedSet(new HashSet<String>());
	
	protected AbstractCache(String name,String type) {
		this(name, 0, type);
	}
	
	/**
	 * 构造函数
	 * @param name cache名称
	 * @param second 超时时间
	 * @param type 指的是实现类别。如memcache，redis，ocs等
	 */
	protected AbstractCache(String name,int second,String type) {
		// An empty or null name falls back to the manager's default cache name.
		if(StringUtil.isEmpty(name)){
			name=CacheManager.getDefaultCacheName();
		}
		this.name = name;
		
		// Takes the text after the last colon, so "a:b" gives "b". A name without a colon gives
		// the whole name, because lastIndexOf returns -1 and the substring then starts at 0.
		this.originalName = name.substring(name.lastIndexOf(":")+1,name.length());
		// For "a:b" the prefix is "a:b:", which getKeyName puts in front of every key.
		this.namePrefix = name+ ":";
		this.second = second;
		
		this.cacheType = type;
		
		/*初始化一级缓存,如果应用层指定不使用一级缓存，则不初始化*/
		if(
			(StringUtil.equalsIgnoreCase(type, "redis") || 
			StringUtil.equalsIgnoreCase(type, "OCS") || 
			StringUtil.equalsIgnoreCase(type, "memcache"))
			&& CacheManager.isLevel1Cache()
		){
			// The local cache is named from the unprefixed name, such as "level1_cache:b", and
			// uses the same timeout as this cache.
			level1Cache = new EhCache(LEVEL1_CACHE_NAME+this.originalName,second);
			// broadcast stays null whenever level1Cache is null, so the broadcast methods do
			// nothing in that case.
			broadcast = CacheBroadcast.getInstance();
			level1Cache.registerListener(broadcast);
		}
	}
	
	/**
	 * 获得key名称，便于其它方法调用
	 * @param key 缓存key
	 * @return key 最终key名称
	 */
	protected String getKeyName(Object key){
		// Key 42 in cache "a:b" becomes "a:b:42".
		return this.namePrefix+key;
	}
	
	/**
	 * 将对象通过json框架转成byte数组
	 * @param value
	 * @return
	 * @throws IOException
	 */
	protected byte[] serializeJson(Object value) throws IOException{
		byte[] result = null;
		if(value != null) {
			String temp =  JsonUtil.objectToString(value);
			
			// A null value or an empty JSON string yields null, not an empty array.
			if(StringUtil.isNotEmpty(temp)){
				result = temp.getBytes(this.charSet);
			}
		}

		return result;
	}
	
	/**
	 * 反序列化json框架内容成对象
	 * @param objBytes
	 * @return
	 * @throws IOException
	 */
	protected <T> T deserializeJson(byte[] objBytes,Type<T> type) throws IOException{
		// Null or zero-length input gives null without calling the JSON parser.
		return objBytes !=null && objBytes.length != 0 ? JsonUtil.StringToObject(new String(objBytes, charSet),type):null;
	}
	
	/**
	 * 获得配置里定义的属性缓存名称，如timeout，name等
	 * @param key
	 * @return
	 */
	protected String getPropKeyName(String key){
		// With cacheType "redis" and key "timeout" this returns "redis.timeout". If either one is
		// empty, the key comes back unchanged.
		if(StringUtil.isNotEmpty(this.cacheType) && StringUtil.isNotEmpty(key)){
			key = this.cacheType + "." + key;
		}
		return key;
	}
	
	public void detail(boolean detail) {
		this.detail = detail;
	}
	
	public void printDetail(String message){
		// Prints the whole current-thread stack to standard output, without checking the detail
		// flag.
		StackTraceElement[] se = Thread.currentThread().getStackTrace();
		System.out.println("===============stack=start===============");
		System.out.println(message);
		for(StackTraceElement s : se) {
			System.out.println(s);
		}
		System.out.println("---------------stack-end---------------");
	}
	
	/**
	 * 保存数据到一级缓存中去,并向集群机器广播改键值的数据失效信息。
	 * @param key 缓存key
	 * @param value 缓存值
	 * @param second 超时时间
	 */
	protected void putLevel1(String key,Object value,int second){
		if(level1Cache!=null){
			LogWriter.debug("putLevel1:"+key+"\tvalue:"+value+"\tsecond:"+second);
			// A timeout of 0 or more is stored with expiry and recorded in expiredKeys. Any
			// negative value is stored without a timeout.
			if(second>-1){
				level1Cache.put(key, value,second);
				
				/*记录带超时时间的key*/
				expiredKeys.add(key);
			}else{
				level1Cache.put(key, value);
			}
			//广播此一级缓存的数据失效
			broadcast(key);
		}
	}
	
	protected <T>T getLevel1(String key,Type<T> type){
		Object t = null;
		if(level1Cache!=null){
			t= level1Cache.get(key,type);
			LogWriter.debug("getLevel1:"+key+"\tvalue:"+t);
		}else{
			LogWriter.debug("level1Cache is null,level1Cache may be disabled");
		}
		// Returns null both when level 1 is disabled and when the key is missing.
		return (T)t;
	}
	@SuppressWarnings("unchecked")
	protected List<String> getLevel1Keys(){
		List<String> keys = null;
		if(level1Cache!=null){
			// Returns null, not an empty list, when level 1 is disabled.
			keys = (List<String>)level1Cache.keys();
			LogWriter.debug("getLevel1Keys:"+keys);
		}else{
			LogWriter.debug("level1Cache is null,level1Cache may be disabled");
		}
		
		return keys;
	}
	protected void level1Remove(String key){
		if(level1Cache!=null){
			LogWriter.debug("level1Remove:"+key);
			level1Cache.remove(key);
			/*一级缓存改动后需要删除过期key的信息*/
			this.expiredKeys.remove(key);
			broadcast(key);
		}
	}
	protected void level1Remove(List<String> keys){
		if(level1Cache!=null){
			LogWriter.debug("level1Remove:"+keys);
			level1Cache.remove(keys);
			/*一级缓存改动后需要删除过期key的信息*/
			this.expiredKeys.removeAll(keys);
			broadcast(keys);
		}
	}
	
	/**
	 * Unlike level1Remove, clearing sends no broadcast.
	 */
	protected void level1Clear() {
		if(level1Cache!=null){
			LogWriter.debug("level1Clear");

			/*一级缓存改动后需要删除过期key的信息*/
			this.expiredKeys.clear();
			level1Cache.clear();
		}
	}

	protected void level1Close() {
		if(level1Cache!=null){
			LogWriter.debug("level1Cache");

			/*一级缓存改动后需要删除过期key的信息*/
			this.expiredKeys.clear();
			level1Cache.close();
		}
	}
	
	/**
	 * 广播key数据失效消息给集群
	 * @param key
	 */
	protected void broadcast(String key){
		if(broadcast!=null){
			LogWriter.debug("broadcast:name is "+this.originalName+"\tkey is "+key);
			// Receivers get the unprefixed name, for example "b" rather than "a:b".
			broadcast.broadcast(this.originalName, key);
		}
	}
	
	/**
	 * 广播key数据失效消息给集群
	 * @param keys
	 */
	protected void broadcast(List<String> keys){
		if(broadcast!=null){
			LogWriter.debug("broadcast:name is "+this.originalName+"\tkeys are "+keys);
			broadcast.broadcast(this.originalName, keys);
		}
	}

	public Cache getLevel1Cache() {
		// When level 1 is disabled, each call returns a new NoneCache instead of null.
		return (level1Cache == null)? new NoneCache(LEVEL1_CACHE_NAME) :level1Cache;
	}

	public void putLevel1Only(String key, Object value) {
		// -1 selects the put without a timeout.
		this.putLevel1Only(key, value, -1);
	}

	/**保存数据到一级缓存，保存完成后并不发送广播信息
	 * @param key
	 * @param value
	 * @param second
	 */
	public void putLevel1Only(String key, Object value,int second) {
		// Unlike putLevel1, this neither broadcasts nor records the key in expiredKeys.
		if(level1Cache != null){
			LogWriter.debug("putLevel1 only:"+key+"\tvalue:"+value+"\tsecond:"+second);
			if(second>-1){
				level1Cache.put(key, value,second);
			}else{
				level1Cache.put(key, value);
			}
		}
	}
	
	/**
	 * Round-trips a list of users, a list of strings and a plain string through JsonUtil. The
	 * anonymous Type subclasses carry the generic target type.
	 */
	public static void main(String[] args){
		List<User> list = new ArrayList<User>();
		User user = new User();
		user.setIid(1);
		list.add(user);
		String str = JsonUtil.objectToString(list);
		List<User> list2 = JsonUtil.StringToObject(str,new Type<List<User>>(){});
		for(User u : list2){
			System.out.println(u);
		}
		List<String> list3 = new ArrayList<String>();
		list3.add("ssss");
		String str1 = JsonUtil.objectToString(list3);
		List<String> list4 = JsonUtil.StringToObject(str1,new Type<List<String>>(){});
		System.out.println(list4);
		
		String str5 = JsonUtil.objectToString("ssss");
		String str6 = JsonUtil.StringToObject(str5,new Type<String>(){});
		System.out.println(str6);
	}

	/**
	 * Returns the live synchronized set, so iteration must synchronize on it, as
	 * Collections.synchronizedSet requires.
	 */
	public Set<String> getExpiredKeys() {
		return expiredKeys;
	}

}
