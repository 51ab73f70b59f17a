/*
 * Scheduled job that, when level-one caching is on, walks every cache held by CacheManager and
 * reads each key reported as expired from that cache's EhCache local tier, so that the read makes
 * Ehcache drop the key. config sets the id, the name, an immediate start and a schedule from
 * getEverySecondSchedule(1); doWork does the sweep.
 */
package com.eldero.common.cache;

import com.eldero.common.task.BaseTask;
import com.eldero.common.task.TaskScheduleBuilder;
import com.eldero.common.util.json.Type;
import com.eldero.common.util.log.LogWriter;

import java.util.Collection;
import java.util.Set;

import org.quartz.JobDataMap;

// 缓存过期任务，剔除过期的缓存
public class ExpiredCheckTask extends BaseTask
{

	protected void config()
	{
		setTaskId("ExpiredCheckTask");
		setTaskName("一级缓存过期监测");
		setStartNow(true);
		setTaskSchedule(TaskScheduleBuilder.getEverySecondSchedule(1));
	}

	protected void doWork(JobDataMap paraMap)
	{
		LogWriter.debug("ExpiredCheckTask start");
		// 获取缓存对象
		Collection<Cache> caches=CacheManager.getCaches().values();
		LogWriter.debug("caches" + caches);
		for (Cache cache : caches)
		{
			// 缓存对象的level1缓存为Ehcache才进行对过期缓存的处理
			if (cache.getLevel1Cache() instanceof EhCache)
			{
				EhCache level1cache=(EhCache) cache.getLevel1Cache();
				// 获取过期的key列表
				Set<String> keys=((AbstractCache) cache).getExpiredKeys();
				LogWriter.debug("cache:" + level1cache.getCache().getName() + "\tkeys:" + keys);
				for (String key : keys)
				{
					// 访问level1中过期的key，使其被剔除
					cache.getLevel1Cache().get(key, new Type<String>()
					{
					});
				}
			}
		}
	}
}
