/*
 * Maps rows of task_simple_triggers, one per repeating trigger identified by scheduler, name and
 * group, with its repeat count, repeat interval and count of firings so far. All six columns are
 * declared not null. The three counters are BigInteger for BIGINT columns with declared widths 7,
 * 12 and 10.
 */
package com.eldero.common.task.entity;

import com.eldero.common.annotation.Column;
import com.eldero.common.annotation.ColumnType;
import com.eldero.common.annotation.Table;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * 实体类 : QRTZ_SIMPLE_TRIGGERS 简单触发器
 * 
 */
@Table(name="task_simple_triggers")
public class QrtzSimpleTriggers 
        implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(type=ColumnType.VARCHAR, length=120, notNull=true)
    private String sched_name;    // Scheduler名称
    
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String trigger_name;  // Trigger名称
    
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String trigger_group; // Trigger分组
    
    @Column(type=ColumnType.BIGINT, length=7, notNull=true)
    private BigInteger repeat_count; // 重复次数
    
    /**
     * A declared width of 12 digits of milliseconds reaches 999,999,999,999 ms, about 31.7 years.
     */
    @Column(type=ColumnType.BIGINT, length=12, notNull=true)
    private BigInteger repeat_interval; // 重复间隔（毫秒）
    
    @Column(type=ColumnType.BIGINT, length=10, notNull=true)
    private BigInteger times_triggered; // 已触发次数

    public String getSched_name() {
        return sched_name;
    }

    public void setSched_name(String sched_name) {
        this.sched_name = sched_name;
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

    /**
     * Getters return the stored BigInteger; because it is immutable, callers can share it without
     * a copy.
     */
    public BigInteger getRepeat_count() {
        return repeat_count;
    }

    public void setRepeat_count(BigInteger repeat_count) {
        this.repeat_count = repeat_count;
    }

    public BigInteger getRepeat_interval() {
        return repeat_interval;
    }

    public void setRepeat_interval(BigInteger repeat_interval) {
        this.repeat_interval = repeat_interval;
    }

    public BigInteger getTimes_triggered() {
        return times_triggered;
    }

    public void setTimes_triggered(BigInteger times_triggered) {
        this.times_triggered = times_triggered;
    }

}
