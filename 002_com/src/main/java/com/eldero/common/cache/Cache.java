/*
 * Declares the one contract every cache backend exposes: plain key-value reads and writes,
 * optionally with a lifetime in seconds, plus list, hash-map, counter and set operations addressed
 * by a string key. Typed reads take a Type token so that a backend storing converted data can
 * rebuild the value, while the EhCache backend simply casts what it holds. CacheManager picks a
 * backend from configuration and hands callers this interface, so calling code does not depend on
 * which store is in use.
 */
package com.eldero.common.cache;

import com.eldero.common.util.json.Type;

import java.util.List;
import java.util.Map;
import java.util.Set;

// 高层缓存接口定义
public abstract interface Cache
{
	/**
	 * 每操作是否输出日志
	 * 
	 * @param debug
	 */
	public abstract void detail(boolean debug);

	/**
	 * 检测key是否存在
	 * 
	 * @param key
	 * @return
	 */
	public abstract boolean exists(String key);

	/**
	 * 获取对象类型的缓存
	 * 
	 * @param key
	 * @return
	 */
	public abstract <T> T get(String key, Type<T> type);

	/**
	 * The two-argument form leaves the lifetime to the backend; EhCache passes the instance's
	 * default seconds on to the three-argument form.
	 */
	public abstract boolean put(String key, Object value);

	/**
	 * In EhCache a value of -1 or below stores the entry without setting a lifetime, while 0 and
	 * above are set on the element.
	 */
	public abstract boolean put(String key, Object value, int second);

	public abstract boolean push(String key, Object value);
	
	public <T> T pop(String key, Type<T> type);

	public abstract <T> List<T> getList(String key, Type<T> type);
	
	public <T> List<T> getList(String key, Type<T> type, long start, long end);

	public abstract boolean subList(String key,long start,long end);

	public abstract boolean removeListValue(String key, Object value);
	
	public abstract boolean setListValue(String key,Object value,long index);
	
	public abstract <T> T getListValue(String key,Type<T> type,long index);

	public abstract long getListSize(String key);

	public abstract boolean putMapValue(String key,Object field, Object value);

	public abstract Long incrMapValue(String key,String field, long delta);

	public abstract Double incrMapValue(String key,String field, double delta);

	public abstract <T> T getMapValue(String key, Object field, Type<T> type);

	public abstract <T, P> Map<T, P> getMap(String key, Type<T> fieldType, Type<P> valueType);
	
	public abstract long getMapSize(String key);
	
	public abstract boolean removeMapValue(String key, Object field);

	public abstract Long incr(String key);

	public abstract Long incr(String key, long delta);

	public abstract Double incr(String key, double delta);

	public abstract Long decr(String key);

	public abstract Long decr(String key, long delta);

	/**
	 * 添加元素,自动去掉重复的值
	 * 
	 * @param key
	 * @param values
	 * @return
	 */
	public abstract boolean sAdd(String key, Object... values);

	public abstract <T> Set<T> sValues(String key, Type<T> fieldType);

	/**
	 * 移除
	 * 
	 * @param key
	 * @param values
	 * @return
	 */
	public abstract boolean sRemove(String key, Object... values);

	public abstract <T> T sPop(String key, Type<T> fieldType);
	
	/**
	 * 检测集合中是否存在此键
	 * 
	 * @return
	 */
	public abstract boolean sContains(String key, Object value);
	
	/**
	 * 当前缓存的所有KEY值
	 * 
	 * @return
	 */
	public abstract List<String> keys();

	/**
	 * 删除单个KEY值
	 * 
	 * @param key
	 * @return
	 */
	public abstract boolean remove(String key);

	/**
	 * 删除多个KEY值
	 * 
	 * @param key
	 * @return
	 */
	public abstract boolean remove(List<String> key);

	public abstract boolean clear();

	public abstract boolean close();

	/**
	 * Returns the local tier behind this cache; ExpiredCheckTask acts only when it is an EhCache,
	 * and then also casts this cache to AbstractCache.
	 */
	public abstract Cache getLevel1Cache();
}
