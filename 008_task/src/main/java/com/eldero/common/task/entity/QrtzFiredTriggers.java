/*
 * Maps rows of task_fired_triggers, one per firing record. entry_id names the record, and each row
 * ties a trigger name and group to the scheduler instance that fired it, with fired and scheduled
 * times, priority and a state text. Job name, job group and the two one-character flags may be
 * null; all other columns are declared not null. Times are BigInteger to match BIGINT columns, and
 * priority is a boxed Integer.
 */
package com.eldero.common.task.entity;

import com.eldero.common.annotation.Column;
import com.eldero.common.annotation.ColumnType;
import com.eldero.common.annotation.Table;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * 实体类 : QRTZ_FIRED_TRIGGERS 已触发的触发器
 * 
 */
@Table(name="task_fired_triggers")
public class QrtzFiredTriggers 
        implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized copies readable across compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    @Column(type=ColumnType.VARCHAR, length=120, notNull=true)
    private String sched_name;    // Scheduler名称
    
    @Column(type=ColumnType.VARCHAR, length=95, notNull=true)
    private String entry_id;      // 触发记录ID
    
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String trigger_name;  // Trigger名称
    
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String trigger_group; // Trigger分组
    
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String instance_name; // Scheduler实例名称
    
    /**
     * The time is held as a BigInteger, so time arithmetic needs a conversion such as longValue()
     * first.
     */
    @Column(type=ColumnType.BIGINT, length=13, notNull=true)
    private BigInteger fired_time; // 触发时间（毫秒）
    
    @Column(type=ColumnType.BIGINT, length=13, notNull=true)
    private BigInteger sched_time; // 计划时间（毫秒）
    
    @Column(type=ColumnType.INT, notNull=true)
    private Integer priority;     // 优先级
    
    @Column(type=ColumnType.VARCHAR, length=16, notNull=true)
    private String state;         // 状态
    
    @Column(type=ColumnType.VARCHAR, length=200)
    private String job_name;      // Job名称
    
    @Column(type=ColumnType.VARCHAR, length=200)
    private String job_group;     // Job分组
    
    /**
     * Both flags are one-character text columns and, unlike the rest of the firing record, may be
     * null.
     */
    @Column(type=ColumnType.VARCHAR, length=1)
    private String is_nonconcurrent; // 任务是否不可并发
    
    @Column(type=ColumnType.VARCHAR, length=1)
    private String requests_recovery; // 任务是否可恢复

    public String getSched_name() {
        return sched_name;
    }

    public void setSched_name(String sched_name) {
        this.sched_name = sched_name;
    }

    public String getEntry_id() {
        return entry_id;
    }

    public void setEntry_id(String entry_id) {
        this.entry_id = entry_id;
    }

    public String getTrigger_name() {
        return trigger_name;
    }

    public void setTrigger_name(String trigger_name) {
        this.trigger_name = trigger_name;
    }

    public String getTrigger_group() {
        return trigger_group;
    }

    public void setTrigger_group(String trigger_group) {
        this.trigger_group = trigger_group;
    }

    public String getInstance_name() {
        return instance_name;
    }

    public void setInstance_name(String instance_name) {
        this.instance_name = instance_name;
    }

    /**
     * BigInteger is immutable, so returning the field hands out no mutable state.
     */
    public BigInteger getFired_time() {
        return fired_time;
    }

    public void setFired_time(BigInteger fired_time) {
        this.fired_time = fired_time;
    }

    public BigInteger getSched_time() {
        return sched_time;
    }

    public void setSched_time(BigInteger sched_time) {
        this.sched_time = sched_time;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getJob_name() {
        return job_name;
    }

    public void setJob_name(String job_name) {
        this.job_name = job_name;
    }

    public String getJob_group() {
        return job_group;
    }

    public void setJob_group(String job_group) {
        this.job_group = job_group;
    }

    public String getIs_nonconcurrent() {
        return is_nonconcurrent;
    }

    public void setIs_nonconcurrent(String is_nonconcurrent) {
        this.is_nonconcurrent = is_nonconcurrent;
    }

    public String getRequests_recovery() {
        return requests_recovery;
    }

    public void setRequests_recovery(String requests_recovery) {
        this.requests_recovery = requests_recovery;
    }

}
