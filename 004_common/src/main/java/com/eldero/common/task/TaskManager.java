/*
 * Wraps one shared Quartz scheduler behind static methods that add, list, inspect, pause, resume,
 * remove and stop jobs. Every operation goes through getScheduler, which creates the scheduler
 * from the default factory and starts it, so any call may start it. A call made after stopAllTask
 * builds a new scheduler. Each job and its trigger are named by the task id in the default group.
 * The pause and remove permissions are copied into job data, and pauseTask and removeTask read
 * them back. Scheduler errors are logged and turned into empty, null or NONE results.
 */
package com.eldero.common.task;

import com.eldero.common.util.log.LogWriter;

import java.util.ArrayList;
import java.util.List;

import org.quartz.DateBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobBuilder;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.impl.matchers.GroupMatcher;

/**
 * 系统任务管理(Quartz)：添加、查询、暂停、恢复、移除、停止
 * <p>调度器按classpath中的quartz.properties创建，首次添加任务时启动</p>
 */
public class TaskManager {

	/**
	 * Shared by all methods; it is created or shut down only while holding the class lock.
	 */
	private static Scheduler scheduler = null;

	private static synchronized Scheduler getScheduler() throws SchedulerException {
		if (scheduler == null || scheduler.isShutdown()) {
			// A Quartz scheduler cannot be restarted after shutdown, so a new one is requested
			// from the factory.
			scheduler = new StdSchedulerFactory().getScheduler();
		}
		if (!scheduler.isStarted()) {
			scheduler.start();
		}
		return scheduler;
	}

	/**
	 * 添加任务，同编号的任务已存在时替换
	 */
	public static void addTask(BaseTask task) {
		// Counters start at 0 on every add, so replacing an existing task resets its run and error
		// counts.
		JobDetail job = JobBuilder.newJob(task.getClass()).withIdentity(task.getTaskId())
				.withDescription(task.getTaskName())
				.usingJobData(BaseTask.JOB_FIRE_COUNT, 0)
				.usingJobData(BaseTask.JOB_FIRE_COUNT_ERROR, 0)
				.usingJobData(BaseTask.JOB_CAN_PAUSE, task.isCanPause())
				.usingJobData(BaseTask.JOB_CAN_REMOVE, task.isCanRemove()).build();
		TriggerBuilder<Trigger> builder = TriggerBuilder.newTrigger().withIdentity(task.getTaskId())
				.withDescription(task.getTaskName());
		if (task.isStartNow()) {
			builder.startNow();
		} else {
			// Without startNow, the first run waits for the start of the next whole minute; a task
			// added 20 seconds into a minute first fires 40 seconds later.
			builder.startAt(DateBuilder.evenMinuteDateAfterNow());
		}
		Trigger trigger = builder.withSchedule(task.getTaskSchedule()).build();
		try {
			// With replace set to true, a job and trigger with the same key are overwritten
			// instead of causing an error.
			getScheduler().scheduleJob(job, java.util.Collections.singleton(trigger), true);
		} catch (SchedulerException e) {
			LogWriter.error("addTask error", e);
		}
	}

	/**
	 * 所有任务的触发器
	 */
	public static List<Trigger> getAllTask() {
		List<Trigger> list = new ArrayList<Trigger>();
		try {
			Scheduler s = getScheduler();
			// Walks every trigger group, so any trigger in the scheduler is listed, not only those
			// added here.
			for (String group : s.getTriggerGroupNames()) {
				for (TriggerKey key : s.getTriggerKeys(GroupMatcher.triggerGroupEquals(group))) {
					// A trigger removed between listing and lookup comes back null and is skipped.
					Trigger trigger = s.getTrigger(key);
					if (trigger != null) {
						list.add(trigger);
					}
				}
			}
		} catch (SchedulerException e) {
			LogWriter.error("getAllTask error", e);
		}
		return list;
	}

	public static JobDetail getJobDetail(JobKey jobKey) {
		try {
			return getScheduler().getJobDetail(jobKey);
		} catch (SchedulerException e) {
			LogWriter.error("getJobDetail error", e);
			return null;
		}
	}

	/**
	 * 触发器状态；正在执行的任务为RUNNING
	 */
	public static TaskState getTriggerState(String triggerName, String triggerGroup) {
		try {
			Scheduler s = getScheduler();
			TriggerKey key = new TriggerKey(triggerName, triggerGroup);
			// Executing jobs are checked first so that a firing trigger reports RUNNING, whatever
			// its stored state.
			for (JobExecutionContext context : s.getCurrentlyExecutingJobs()) {
				if (key.equals(context.getTrigger().getKey())) {
					return TaskState.RUNNING;
				}
			}
			switch (s.getTriggerState(key)) {
			case NORMAL:
				return TaskState.WATTING;
			case BLOCKED:
				// BLOCKED means a non-concurrent job is held back by its own running execution, so
				// it is also shown as RUNNING.
				return TaskState.RUNNING;
			case PAUSED:
				return TaskState.PAUSED;
			case COMPLETE:
				return TaskState.COMPLETE;
			case ERROR:
				return TaskState.ERROR;
			default:
				// NONE covers a trigger that does not exist.
				return TaskState.NONE;
			}
		} catch (SchedulerException e) {
			LogWriter.error("getTriggerState error", e);
			return TaskState.NONE;
		}
	}

	/**
	 * 暂停任务（任务声明为不可暂停时不处理）
	 */
	public static void pauseTask(String taskId, String taskGroup) {
		try {
			JobKey key = new JobKey(taskId, taskGroup);
			// A missing job, or one whose flag is false, is silently left as it is.
			if (canDo(key, BaseTask.JOB_CAN_PAUSE)) {
				getScheduler().pauseJob(key);
			}
		} catch (SchedulerException e) {
			LogWriter.error("pauseTask error", e);
		}
	}

	public static void resumeTask(String taskId, String taskGroup) {
		try {
			// Resume has no permission check and applies to any job key.
			getScheduler().resumeJob(new JobKey(taskId, taskGroup));
		} catch (SchedulerException e) {
			LogWriter.error("resumeTask error", e);
		}
	}

	/**
	 * 移除任务（任务声明为不可移除时不处理）
	 */
	public static void removeTask(String taskId, String taskGroup) {
		try {
			JobKey key = new JobKey(taskId, taskGroup);
			if (canDo(key, BaseTask.JOB_CAN_REMOVE)) {
				getScheduler().deleteJob(key);
			}
		} catch (SchedulerException e) {
			LogWriter.error("removeTask error", e);
		}
	}

	private static boolean canDo(JobKey key, String flag) throws SchedulerException {
		JobDetail job = getScheduler().getJobDetail(key);
		// Both conditions must hold: the job exists, and the flag stored by addTask is true.
		return job != null && job.getJobDataMap().getBoolean(flag);
	}

	/**
	 * 停止所有任务
	 */
	public static synchronized void stopAllTask() {
		try {
			if (scheduler != null && !scheduler.isShutdown()) {
				// shutdown(true) waits for running jobs to finish; the next getScheduler call then
				// creates a new scheduler.
				scheduler.shutdown(true);
			}
		} catch (SchedulerException e) {
			LogWriter.error("stopAllTask error", e);
		}
	}
}
