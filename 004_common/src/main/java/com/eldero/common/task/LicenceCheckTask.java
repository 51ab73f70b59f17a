/*
 * Declares a job that starts immediately, reloads the system configuration every hour, and can be
 * neither paused nor removed.
 */
package com.eldero.common.task;

import com.eldero.common.BaseInfo;

import org.quartz.JobDataMap;

/**
 * 注册检查任务：定时重新读取系统配置与注册状态
 */
public class LicenceCheckTask extends BaseTask {

	protected void config() {
		setTaskId("LicenceCheckTask");
		setTaskName("系统注册检查");
		setStartNow(true);
		// 注册检查不可暂停、不可移除
		setCanPause(false);
		setCanRemove(false);
		// 60 * 60 seconds gives one run per hour.
		setTaskSchedule(TaskScheduleBuilder.getEverySecondSchedule(60 * 60));
	}

	protected void doWork(JobDataMap paraMap) {
		BaseInfo.loadSystemConfig();
	}
}
