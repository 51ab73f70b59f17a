/*
 * Maps rows of task_blob_triggers to a serializable bean, one field per column, with @Column
 * giving each column's type, length and not-null flag. Each row is named by scheduler, trigger
 * name and trigger group, and carries a trigger as serialized bytes in blob_data. blob_data is the
 * only column here that may be null.
 */
package com.eldero.common.task.entity;

import com.eldero.common.annotation.Column;
import com.eldero.common.annotation.ColumnType;
import com.eldero.common.annotation.Table;

import java.io.Serializable;

/**
 * 实体类 : QRTZ_BLOB_TRIGGERS 自定义（序列化）触发器
 * 
 */
@Table(name="task_blob_triggers")
public class QrtzBlobTriggers 
        implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances be read back after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    @Column(type=ColumnType.VARCHAR, length=120, notNull=true)
    private String sched_name;    // Scheduler名称
    
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String trigger_name;  // Trigger名称
    
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String trigger_group; // Trigger分组
    
    @Column(type=ColumnType.BLOB)
    private byte[] blob_data;     // 序列化的触发器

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
     * Returns the stored array itself, not a copy, so a caller's writes change this entity.
     */
    public byte[] getBlob_data() {
        return blob_data;
    }

    public void setBlob_data(byte[] blob_data) {
        this.blob_data = blob_data;
    }

}
