/*
 * Maps one row of the task_job_details table to a serializable bean, with a plain getter and
 * setter for each field. Each private field carries a @Column annotation giving its SQL type,
 * width and not-null rule, and the field names match the snake_case column names.
 * QrtzJobDetailsDAO is typed over this class with a String key, and the entity itself holds no
 * logic.
 */
package com.eldero.common.task.entity;

import com.eldero.common.annotation.Column;
import com.eldero.common.annotation.ColumnType;
import com.eldero.common.annotation.Table;

import java.io.Serializable;

/**
 * 实体类 : QRTZ_JOB_DETAILS 任务详情
 * 
 */
@Table(name="task_job_details")
public class QrtzJobDetails 
        implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * Declared not null, as are job_name, job_group, job_class_name and the four flag columns;
     * only description and job_data may be left null.
     */
    @Column(type=ColumnType.VARCHAR, length=120, notNull=true)
    private String sched_name;              // Scheduler名称
    
    /**
     * Together with job_group this forms the Quartz JobKey, which identifies the job within one
     * scheduler name.
     */
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String job_name;                // Job名称（使用JobKey）
    
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String job_group;               // Job分组（使用JobKey）
    
    @Column(type=ColumnType.VARCHAR, length=250)
    private String description;             // 描述
    
    /**
     * Holds the job class name as text of up to 250 characters. Renaming or moving a job class
     * leaves existing rows pointing at a name that no longer resolves.
     */
    @Column(type=ColumnType.VARCHAR, length=250, notNull=true)
    private String job_class_name;          // Job类的地址
    
    /**
     * Each flag column is a one-character VARCHAR rather than a boolean type, so a flag is read
     * and written as a String.
     */
    @Column(type=ColumnType.VARCHAR, length=1, notNull=true)
    private String is_durable;              // 任务是否持久化
    
    @Column(type=ColumnType.VARCHAR, length=1, notNull=true)
    private String is_nonconcurrent;        // 任务是否不可并发
    
    @Column(type=ColumnType.VARCHAR, length=1, notNull=true)
    private String is_update_data;          
    
    @Column(type=ColumnType.VARCHAR, length=1, notNull=true)
    private String requests_recovery;       // 任务是否可恢复
    
    /**
     * Nullable binary column; the bytes are produced and read by whatever writes the row, not by
     * this class.
     */
    @Column(type=ColumnType.BLOB)
    private byte[] job_data;                // 任务基本属性和参数信息

    public String getSched_name() {
        return sched_name;
    }

    public void setSched_name(String sched_name) {
        this.sched_name = sched_name;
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

    public String getJob_class_name() {
        return job_class_name;
    }

    public void setJob_class_name(String job_class_name) {
        this.job_class_name = job_class_name;
    }

    public String getIs_durable() {
        return is_durable;
    }

    public void setIs_durable(String is_durable) {
        this.is_durable = is_durable;
    }

    public String getIs_nonconcurrent() {
        return is_nonconcurrent;
    }

    public void setIs_nonconcurrent(String is_nonconcurrent) {
        this.is_nonconcurrent = is_nonconcurrent;
    }

    public String getIs_update_data() {
        return is_update_data;
    }

    public void setIs_update_data(String is_update_data) {
        this.is_update_data = is_update_data;
    }

    public String getRequests_recovery() {
        return requests_recovery;
    }

    public void setRequests_recovery(String requests_recovery) {
        this.requests_recovery = requests_recovery;
    }

    /**
     * Returns the held array itself, not a copy, so changing its bytes changes the entity.
     */
    public byte[] getJob_data() {
        return job_data;
    }

    /**
     * Keeps the caller's array reference, so later changes to that array show up in the entity.
     */
    public void setJob_data(byte[] job_data) {
        this.job_data = job_data;
    }
    
}
