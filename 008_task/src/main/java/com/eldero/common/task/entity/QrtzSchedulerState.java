/*
 * Maps a task_scheduler_state row to a serializable bean with a getter and setter for each field.
 * It holds a scheduler name, an instance name and two BIGINT values, and all four are declared not
 * null.
 */
package com.eldero.common.task.entity;

import com.eldero.common.annotation.Column;
import com.eldero.common.annotation.ColumnType;
import com.eldero.common.annotation.Table;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * 实体类 : QRTZ_SCHEDULER_STATE
 * 
 */
@Table(name="task_scheduler_state")
public class QrtzSchedulerState 
        implements Serializable {

    private static final long serialVersionUID = 1L;
    
    @Column(type=ColumnType.VARCHAR, length=120, notNull=true)
    private String sched_name;
    
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String instance_name;
    
    /**
     * BIGINT is carried as BigInteger rather than long, so an unset value is null instead of 0.
     * Arithmetic needs a conversion such as longValue().
     */
    @Column(type=ColumnType.BIGINT, notNull=true)
    private BigInteger last_checkin_time;
    
    /**
     * Compared with last_checkin_time, so both must be in the same time unit; this class does not
     * record which unit that is.
     */
    @Column(type=ColumnType.BIGINT, notNull=true)
    private BigInteger checkin_interval;

    public String getSched_name() {
        return sched_name;
    }

    public void setSched_name(String sched_name) {
        this.sched_name = sched_name;
    }

    public String getInstance_name() {
        return instance_name;
    }

    public void setInstance_name(String instance_name) {
        this.instance_name = instance_name;
    }

    public BigInteger getLast_checkin_time() {
        return last_checkin_time;
    }

    public void setLast_checkin_time(BigInteger last_checkin_time) {
        this.last_checkin_time = last_checkin_time;
    }

    public BigInteger getCheckin_interval() {
        return checkin_interval;
    }

    public void setCheckin_interval(BigInteger checkin_interval) {
        this.checkin_interval = checkin_interval;
    }

}
