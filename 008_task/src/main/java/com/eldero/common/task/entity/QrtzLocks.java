/*
 * Maps a task_locks row, made of a scheduler name and a lock name, both not null, to a
 * serializable bean with getters and setters. QrtzLocksDAO is typed over this class with a String
 * key.
 */
package com.eldero.common.task.entity;

import com.eldero.common.annotation.Column;
import com.eldero.common.annotation.ColumnType;
import com.eldero.common.annotation.Table;

import java.io.Serializable;

/**
 * 实体类 : QRTZ_LOCKS 数据库锁
 * 
 */
@Table(name = "task_locks")
public class QrtzLocks 
        implements Serializable {

    private static final long serialVersionUID = 1L;
    
    @Column(type=ColumnType.VARCHAR, length=120, notNull=true)
    private String sched_name;          // Scheduler名称
    
    /**
     * Only 40 characters wide, much narrower than the 200-character job name column.
     */
    @Column(type=ColumnType.VARCHAR, length=40, notNull=true)
    private String lock_name;           // 锁名称

    public String getSched_name() {
        return sched_name;
    }

    public void setSched_name(String sched_name) {
        this.sched_name = sched_name;
    }

    public String getLock_name() {
        return lock_name;
    }

    public void setLock_name(String lock_name) {
        this.lock_name = lock_name;
    }
    

}
