/*
 * The task states onto which TaskManager.getTriggerState maps Quartz trigger states.
 */
package com.eldero.common.task;

/**
 * 任务状态
 */
public enum TaskState {
	RUNNING, COMPLETE, ERROR, NONE, WATTING, PAUSED
}
