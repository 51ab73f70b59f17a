/*
 * Builds simple Quartz schedules that repeat at a fixed interval of seconds with no end.
 */
package com.eldero.common.task;

import org.quartz.SimpleScheduleBuilder;

/**
 * 任务执行计划
 */
public class TaskScheduleBuilder {

	/**
	 * 每隔seconds秒执行一次，一直重复
	 */
	public static SimpleScheduleBuilder getEverySecondSchedule(int seconds) {
		return SimpleScheduleBuilder.repeatSecondlyForever(seconds);
	}
}
