/*
 * Maps a task_paused_trigger_grps row to a serializable bean: a scheduler name and a trigger
 * group, both declared not null, each with a getter and setter.
 */
package com.eldero.common.task.entity;

import com.eldero.common.annotation.Column;
import com.eldero.common.annotation.ColumnType;
import com.eldero.common.annotation.Table;

import java.io.Serializable;

/**
 * 实体类 : QRTZ_PAUSED_TRIGGER_GRPS
 * 
 */
@Table(name="task_paused_trigger_grps")
public class QrtzPausedTriggerGrps 
        implements Serializable {

    private static final long serialVersionUID = 1L;
    
    @Column(type=ColumnType.VARCHAR, length=120, notNull=true)
    private String sched_name;          
    
    /**
     * Holds a group name with no trigger name, so a row refers to a whole trigger group rather
     * than to one trigger.
     */
    @Column(type=ColumnType.VARCHAR, length=200, notNull=true)
    private String trigger_group;

    public String getSched_name() {
        return sched_name;
    }

    public void setSched_name(String sched_name) {
        this.sched_name = sched_name;
    }

    public String getTrigger_group() {
        return trigger_group;
    }

    public void setTrigger_group(String trigger_group) {
        this.trigger_group = trigger_group;
    }

}
