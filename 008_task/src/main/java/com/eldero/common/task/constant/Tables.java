package com.eldero.common.task.constant;

/**
 * 数据库表名常量
 * 
 */
public class Tables {
    
    public static final String QRTZ_JOB_DETAILS = "task_job_details";               // quartz Job详情
    public static final String QRTZ_TRIGGERS = "task_triggers";                     // quartz trigger详情
    public static final String QRTZ_SIMPLE_TRIGGERS = "task_simple_triggers";       // quartz trigger Simple
    public static final String QRTZ_CRON_TRIGGERS = "task_cron_triggers";           // quartz trigger Cron
    public static final String QRTZ_SIMPROP_TRIGGERS = "task_simprop_triggers";         // quartz trigger 的配置参数
    public static final String QRTZ_BLOB_TRIGGERS = "task_blob_triggers";               // quartz trigger BLOB
    public static final String QRTZ_CALENDARS = "task_calendars";                       // quartz Calendar详情
    public static final String QRTZ_PAUSED_TRIGGER_GRPS = "task_paused_trigger_grps";   // quartz 暂停trigger组
    public static final String QRTZ_FIRED_TRIGGERS = "task_fired_triggers";             // quartz 已触发的trigger
    public static final String QRTZ_SCHEDULER_STATE = "task_scheduler_state";           // quartz scheduler 状态
    public static final String QRTZ_LOCKS = "task_locks";                               // quartz 锁
    
}
