/*
 * Maps rows of task_calendars: a scheduler name and a calendar name identify each row, and
 * calendar holds the serialized calendar as a required BLOB. Field names follow the column names,
 * underscores included, and so do the accessors.
 */
package com.eldero.common.task.entity;

import com.eldero.common.annotation.Column;
import com.eldero.common.annotation.ColumnType;
import com.eldero.common.annotation.Table;

import java.io.Serializable;

/**
 * 实体类 : QRTZ_CALENDARS 日历
 * 
 */
@Table(name="task_calendars")
public class QrtzCalendars 
        implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(type=ColumnType.VARCHAR, length=120, notNull=true)
    private String sched_name;    // Scheduler名称
    
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String calendar_name; // Calendar名称
    
    @Column(type=ColumnType.BLOB, notNull=true)
    private byte[] calendar;      // 序列化的Calendar

    public String getSched_name() {
        return sched_name;
    }

    public void setSched_name(String sched_name) {
        this.sched_name = sched_name;
    }

    public String getCalendar_name() {
        return calendar_name;
    }

    public void setCalendar_name(String calendar_name) {
        this.calendar_name = calendar_name;
    }

    public byte[] getCalendar() {
        return calendar;
    }

    /**
     * The setter keeps the caller's array, not a copy, so later writes to that array show up in
     * the entity.
     */
    public void setCalendar(byte[] calendar) {
        this.calendar = calendar;
    }

}
