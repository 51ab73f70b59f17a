/*
 * Builds and hands out named Cache instances, one per region-prefixed name, keeping them in a
 * shared concurrent map. A static block runs once on first use: it reads cache.properties from the
 * web application's classes folder, sets the region prefix and the level-one flag, and schedules
 * ExpiredCheckTask when that flag is on. Every getInstance overload funnels into the two-argument
 * form, which creates the backend lazily under a lock and stores it. destory closes entries and
 * drops them from the same map, which ExpiredCheckTask also walks.
 */
package com.eldero.common.cache;

import com.eldero.common.BaseInfo;
import com.eldero.common.task.TaskManager;
import com.eldero.common.util.ClassPathUtil;
import com.eldero.common.util.Properties;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.LogWriter;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;

// 系统缓存管理器
public class CacheManager
{
	// 超时时间默认为-1
	public static final int DEFAULT_TIME_TO_LIVE = -1;

	// 缓存的前缀
	private static String region;

	// 缓存配置，来自cache.properties
    static Properties config=null;

	public static String getDefaultCacheName() {
		return defaultCacheName;
	}
	public static void setDefaultCacheName(String defaultCacheName) {
		CacheManager.defaultCacheName = defaultCacheName;
	}
	public static String getRegion() {
		return region;
	}
	public static void setRegion(String region) {
		CacheManager.region = region;
	}
	/**
	 * Package-private so that ExpiredCheckTask can iterate the live map; the map itself is
	 * returned, not a copy.
	 */
	static Map<String, Cache> getCaches() {
		return caches;
	}

	// 默认的缓存名称
	private static String defaultCacheName="eldero_cache";
	
	/**
	 * Read once from the "level1" key at startup; changing it later with setLevel1Cache does not
	 * start or stop the expiry task, which is only added in the static block.
	 */
	private static boolean level1Cache=false;

	// 同步锁，重要！
	private static byte[] lock=new byte[0];

	// 缓存集合 key为区域名+缓存名称 value 为Cache
	private static final Map<String, Cache> caches=new ConcurrentHashMap<String, Cache>();

	// 静态块 加载配置文件
	static
	{
		// When the file is not found, config stays null, so region and level1 keep their defaults
		// and getInstance uses ehcache.
		InputStream in=ClassPathUtil.getContentPossibleAsStream(BaseInfo.getRealPath()+"/WEB-INF/classes/cache.properties");
		if(in!=null)
		{
			try
			{
				config=new Properties();
				// load方式加载的propertie
				config.load(in);
			}
			catch (Exception e)
			{
				// A file that fails to load leaves an empty Properties, so the lookups below find
				// nothing and fall back to defaults.
				LogWriter.debug("CacheManager init error,use ehcache",e);
				config=new Properties();
			}
		}
		if(config!=null)
		{
			// 获取region
			region=config.getString("cache.region");
			// 获取level1的配置 null则默认为false
			level1Cache=config.getBoolean("level1", false);
		}
		// region为空 使用Application的Name作为前缀
		if(StringUtil.isEmpty(region))
		{
			region=BaseInfo.getAppName();
		}
		// 启用一级缓存时需监测过期
		if(level1Cache)
		{
			// 添加缓存过期任务EXPIREDCHECKTASK
			TaskManager.addTask(new ExpiredCheckTask());
		}
		LogWriter.debug("region:"+region+"\tlevel1Cache:"+level1Cache);
	}
	
	// 获取缓存对象
	public static Cache getInstance(String name, int timeToLiveSeconds)
	{

		// An empty name falls back to defaultCacheName before the prefix is added.
		if (StringUtil.isEmpty(name))
		{
			name=defaultCacheName;
		}
		if (StringUtil.isNotEmpty(region))
		{
			// Example: region "shop" and name "user" give the map key "shop:user", and that
			// prefixed string is also the name handed to the backend.
			name=region+":"+name;
		}

		// 获取缓存对象
		Cache cache=caches.get(name);
		// 为空则初始化
		if (cache == null)
		{
			// 为了解决高并发带来的问题 加入同步锁 重要！！
			synchronized (lock)
			{
				// 双空检测 第二次检测
				cache=caches.get(name);
				// Re-reading inside the lock stops two threads that both missed the first lookup
				// from creating two backends for one name; the lookup outside the lock lets
				// existing caches return without blocking.
				if (cache == null)
				{
					// 获取缓存类型
					String cacheType="ehcache";
					// cache.type wins over cache.L2.provider_class, and with neither the type is
					// ehcache. timeToLiveSeconds only matters on creation: a later call with
					// another value gets the stored instance.
					if(config!=null){
						if(config.containsKey("cache.type")){
							cacheType=config.getString("cache.type", "ehcache");
						}else if(config.containsKey("cache.L2.provider_class")){
							cacheType=config.getString("cache.L2.provider_class", "ehcache");
						}
					}
					// cacheType默认为ehcache
					cache=createCache(name, timeToLiveSeconds, cacheType);
					caches.put(name, cache);
				}
			}
		}
		return cache;
	}
	
	// 获取默认缓存
	public static Cache getInstance(int timeToLiveSeconds)
	{
		return getInstance(defaultCacheName,timeToLiveSeconds);
	}

	// 根据名字获取缓存，默认ttl为-1
	public static Cache getInstance(String name)
	{
		return getInstance(name,DEFAULT_TIME_TO_LIVE);
	}
	
	// 获取默认缓存
	public static Cache getInstance()
	{
		return getInstance(DEFAULT_TIME_TO_LIVE);
	}

	// 根据缓存类型初始化具体的缓存对象，失败时使用EhCache
	private static Cache createCache(String name, int timeToLiveSeconds, String cacheType)
	{
		Cache cache=null;
		try
		{
			// Type names match case-insensitively; any name not listed gets a NoneCache.
			if (StringUtil.equalsIgnoreCase(cacheType, "ehcache"))
			{
				cache=new EhCache(name, timeToLiveSeconds);
			}
			else if (StringUtil.equalsIgnoreCase(cacheType, "memcache"))
			{
				cache=new MemCache(name, timeToLiveSeconds);
			}
			else if (StringUtil.equalsIgnoreCase(cacheType, "redis"))
			{
				// 获取Redis集群的实例
				cache=RedisClusterFactory.getRedisCluster(name, timeToLiveSeconds);
			}
			else if (StringUtil.equalsIgnoreCase(cacheType, "ocs"))
			{
				cache=new OCSCache(name, timeToLiveSeconds);
			}
			else
			{
				cache=new NoneCache(name, timeToLiveSeconds);
			}
		}
		catch (Exception ex)
		{
			// An exception from any backend constructor falls back to a local EhCache under the
			// same name, so the map still receives an instance.
			cache=new EhCache(name, timeToLiveSeconds);
			System.out.println("init "+cacheType+" cache name is "+name+" failed,use EhCache, because:"+ex.getMessage());
		}
		return cache;
	}

	// 根据名字销毁指定缓存对象
	public static boolean destory(String name)
	{
		boolean result=false;
		// An empty name counts as success and an unknown name returns false. The name must be the
		// full map key, including the region prefix, since no prefix is added here.
		if(StringUtil.isEmpty(name)) 
		{
			return true;
		}
		Cache cache=caches.get(name);
		if (null != cache)
		{
			// 为防止高并发 同样加入同步锁　重要！！
			synchronized (lock)
			{
				// Close runs before removal; its result is ignored, so this returns true whenever
				// the entry was found.
				cache.close();
				caches.remove(name);
				result=true;
			}
		}
		return result;
	}
	
	// 销毁全部的缓存对象
	public static boolean destory()
	{
		// 复制一份key，避免遍历时删除导致并发修改异常
		Set<String> keys = new HashSet<String>(caches.keySet());
		if (CollectionUtils.isNotEmpty(keys)){
			for (String key : keys) {
				destory(key);
			}
		}else{
			// Both branches return true; the per-key results of destory(name) are not collected.
			return true;
		}
		return true;
	}

	// get set方法
	public static Properties getConfig()
	{
		return config;
	}

	public static boolean isLevel1Cache()
	{
		return level1Cache;
	}

	public static void setLevel1Cache(boolean level1cache)
	{
		level1Cache=level1cache;
	}

}
