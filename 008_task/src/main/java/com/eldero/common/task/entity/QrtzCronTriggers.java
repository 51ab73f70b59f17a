/*
 * Maps rows of task_cron_triggers to a serializable bean. The scheduler, trigger name and trigger
 * group columns identify a trigger, cron_expression holds its schedule text and time_zone_id an
 * optional zone. The three identifying columns have the same types, widths (120, 200, 200) and
 * not-null flags as in the other trigger entities here.
 */
package com.eldero.common.task.entity;

import com.eldero.common.annotation.Column;
import com.eldero.common.annotation.ColumnType;
import com.eldero.common.annotation.Table;

import java.io.Serializable;

/**
 * 实体类 : QRTZ_CRON_TRIGGERS Cron触发器
 * 
 */
@Table(name="task_cron_triggers")
public class QrtzCronTriggers 
        implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(type=ColumnType.VARCHAR, length=120, notNull=true)
    private String sched_name;    // Scheduler名称
    
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String trigger_name;  // Trigger名称
    
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String trigger_group; // Trigger分组
    
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String cron_expression; // Cron表达式
    
    /**
     * time_zone_id is the only column in this entity without notNull, so a row may leave the zone
     * unset and the field then reads null.
     */
    @Column(type=ColumnType.VARCHAR, length=80)
    private String time_zone_id;  // 时区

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

    public String getCron_expression() {
        return cron_expression;
    }

    public void setCron_expression(String cron_expression) {
        this.cron_expression = cron_expression;
    }

    public String getTime_zone_id() {
        return time_zone_id;
    }

    public void setTime_zone_id(String time_zone_id) {
        this.time_zone_id = time_zone_id;
    }

}
