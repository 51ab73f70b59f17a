/*
 * Maps rows of task_triggers, the main trigger record. Each row is identified by scheduler,
 * trigger name and group, points at its job by job name and group, and carries schedule times,
 * priority, state, type, an optional calendar name, a misfire policy code and a job_data BLOB. The
 * other trigger entities here share the same three identifying columns, with matching types and
 * widths.
 */
package com.eldero.common.task.entity;

import com.eldero.common.annotation.Column;
import com.eldero.common.annotation.ColumnType;
import com.eldero.common.annotation.Table;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * 实体类 : QRTZ_TRIGGERS 任务触发器
 * 
 */
@Table(name="task_triggers")
public class QrtzTriggers 
        implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(type=ColumnType.VARCHAR, length=120, notNull=true)
    private String sched_name;    // Scheduler名称
    
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String trigger_name;  // Trigger名称（使用TriggerKey）
    
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String trigger_group; // Trigger分组（使用TriggerKey）
    
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String job_name;      // 所属Job名称
    
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String job_group;     // 所属Job分组
    
    @Column(type=ColumnType.VARCHAR, length=250)
    private String description;   // 描述
    
    /**
     * Unlike start_time, both fire times are nullable, so a null BigInteger stands for no value.
     */
    @Column(type=ColumnType.BIGINT, length=13)
    private BigInteger next_fire_time; // 下次触发时间（毫秒）
    
    @Column(type=ColumnType.BIGINT, length=13)
    private BigInteger prev_fire_time; // 上次触发时间（毫秒）
    
    /**
     * priority may be null here, while the same column in task_fired_triggers is declared not
     * null.
     */
    @Column(type=ColumnType.INT)
    private Integer priority;     // 优先级
    
    @Column(type=ColumnType.VARCHAR, length=16, notNull=true)
    private String trigger_state; // 触发器状态
    
    @Column(type=ColumnType.VARCHAR, length=8, notNull=true)
    private String trigger_type;  // 触发器类型（SIMPLE、CRON、BLOB等）
    
    @Column(type=ColumnType.BIGINT, length=13, notNull=true)
    private BigInteger start_time; // 开始时间（毫秒）
    
    @Column(type=ColumnType.BIGINT, length=13)
    private BigInteger end_time;  // 结束时间（毫秒）
    
    @Column(type=ColumnType.VARCHAR, length=200)
    private String calendar_name; // Calendar名称
    
    /**
     * misfire_instr is an INT of declared width 2 holding a numeric policy code, and it may be
     * null.
     */
    @Column(type=ColumnType.INT, length=2)
    private Integer misfire_instr; // 错过触发的处理策略
    
    /**
     * job_data is the only BLOB in this entity and may be null. getJob_data returns the stored
     * array itself, so a caller's writes change the entity.
     */
    @Column(type=ColumnType.BLOB)
    private byte[] job_data;      // 触发器参数信息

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public BigInteger getNext_fire_time() {
        return next_fire_time;
    }

    public void setNext_fire_time(BigInteger next_fire_time) {
        this.next_fire_time = next_fire_time;
    }

    public BigInteger getPrev_fire_time() {
        return prev_fire_time;
    }

    public void setPrev_fire_time(BigInteger prev_fire_time) {
        this.prev_fire_time = prev_fire_time;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getTrigger_state() {
        return trigger_state;
    }

    public void setTrigger_state(String trigger_state) {
        this.trigger_state = trigger_state;
    }

    public String getTrigger_type() {
        return trigger_type;
    }

    public void setTrigger_type(String trigger_type) {
        this.trigger_type = trigger_type;
    }

    public BigInteger getStart_time() {
        return start_time;
    }

    public void setStart_time(BigInteger start_time) {
        this.start_time = start_time;
    }

    public BigInteger getEnd_time() {
        return end_time;
    }

    public void setEnd_time(BigInteger end_time) {
        this.end_time = end_time;
    }

    public String getCalendar_name() {
        return calendar_name;
    }

    public void setCalendar_name(String calendar_name) {
        this.calendar_name = calendar_name;
    }

    public Integer getMisfire_instr() {
        return misfire_instr;
    }

    public void setMisfire_instr(Integer misfire_instr) {
        this.misfire_instr = misfire_instr;
    }

    public byte[] getJob_data() {
        return job_data;
    }

    public void setJob_data(byte[] job_data) {
        this.job_data = job_data;
    }

}
