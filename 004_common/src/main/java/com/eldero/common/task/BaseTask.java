/*
 * Base class for Quartz jobs that describe themselves and count their runs. Each subclass sets its
 * id, name, start policy, pause and remove permissions and schedule in config, which the
 * constructor calls, so TaskManager can read them from a new instance. On each run, the fire
 * counter in the job's stored data is raised before doWork, and a failed run also raises the error
 * counter. The annotations make Quartz save these counters after each run and block concurrent
 * runs of the same job.
 */
package com.eldero.common.task;

import com.eldero.common.util.log.LogWriter;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.PersistJobDataAfterExecution;
import org.quartz.ScheduleBuilder;
import org.quartz.Trigger;

/**
 * 任务基类：子类在config中声明任务编号、名称、执行计划，在doWork中执行任务
 * <p>执行次数与出错次数记在任务数据JOB_FIRE_COUNT、JOB_FIRE_COUNT_ERROR中</p>
 */
@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public abstract class BaseTask implements Job {

	public static final String JOB_FIRE_COUNT = "JOB_FIRE_COUNT";
	public static final String JOB_FIRE_COUNT_ERROR = "JOB_FIRE_COUNT_ERROR";
	/**
	 * These flags are stored in the job data so TaskManager can check permissions from the
	 * JobDetail alone.
	 */
	public static final String JOB_CAN_PAUSE = "JOB_CAN_PAUSE";
	public static final String JOB_CAN_REMOVE = "JOB_CAN_REMOVE";

	private String taskId;
	private String taskName;
	private boolean startNow = false;
	private boolean canPause = true;
	private boolean canRemove = true;
	private ScheduleBuilder<? extends Trigger> taskSchedule;

	public BaseTask() {
		// config runs inside the superclass constructor, before subclass field initializers.
		// Subclasses should therefore set values only through the setters here.
		config();
	}

	/**
	 * 声明任务
	 */
	protected abstract void config();

	/**
	 * 执行任务
	 */
	protected abstract void doWork(JobDataMap paraMap) throws Exception;

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		JobDataMap data = context.getJobDetail().getJobDataMap();
		// getInt reads counters that TaskManager.addTask seeds with 0 when it schedules the job.
		data.put(JOB_FIRE_COUNT, data.getInt(JOB_FIRE_COUNT) + 1);
		try {
			// doWork gets the merged map, where trigger data overrides job data with the same key.
			// The counters, by contrast, are written to the persisted JobDetail map.
			doWork(context.getMergedJobDataMap());
		} catch (Exception e) {
			// The exception is counted and logged, not rethrown, so Quartz sees a normal
			// completion.
			data.put(JOB_FIRE_COUNT_ERROR, data.getInt(JOB_FIRE_COUNT_ERROR) + 1);
			LogWriter.error("task " + taskId + " error", e);
		}
	}

	public String getTaskId() {
		return taskId;
	}

	protected void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	protected void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public boolean isStartNow() {
		return startNow;
	}

	protected void setStartNow(boolean startNow) {
		this.startNow = startNow;
	}

	public boolean isCanPause() {
		return canPause;
	}

	protected void setCanPause(boolean canPause) {
		this.canPause = canPause;
	}

	public boolean isCanRemove() {
		return canRemove;
	}

	protected void setCanRemove(boolean canRemove) {
		this.canRemove = canRemove;
	}

	public ScheduleBuilder<? extends Trigger> getTaskSchedule() {
		return taskSchedule;
	}

	protected void setTaskSchedule(ScheduleBuilder<? extends Trigger> taskSchedule) {
		this.taskSchedule = taskSchedule;
	}
}
