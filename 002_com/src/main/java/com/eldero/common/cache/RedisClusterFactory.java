/*
 * Chooses the Redis cache implementation for a cache name. With no redis.clusterHosts it builds a
 * RedisCache. With hosts, a redis.clusterType of 0 (the fallback passed to NumberUtil.getInt)
 * builds RedisCacheCluster, and any other value builds RedisCache.
 */
package com.eldero.common.cache;

import com.eldero.common.util.NumberUtil;
import com.eldero.common.util.Properties;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.LogWriter;

public class RedisClusterFactory {
	
	public static Cache getRedisCluster(String name,int second){
		Properties properties = CacheManager.config;
		String clusterHosts = properties.getString("redis.clusterHosts","");
		LogWriter.debug("clusterHosts:"+clusterHosts);
		if(StringUtil.isEmpty(clusterHosts)){
			return new RedisCache(name,second);
		}
		int clusterType = NumberUtil.getInt(properties.getString("redis.clusterType"),0);
		LogWriter.debug("clusterType:"+clusterType);
		if(clusterType==0){
			return new RedisCacheCluster(name,second);
		}else{
			return new RedisCache(name,second);
		}
	}
}
