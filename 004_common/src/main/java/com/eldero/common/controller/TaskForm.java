/*
 * Holds the task id and group that Spring binds from request parameters for the pause, resume and
 * remove actions; each stays null when its parameter is absent.
 */
package com.eldero.common.controller;

public class TaskForm {
    private String taskId = null;

    private String taskGroup = null;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskGroup() {
        return taskGroup;
    }

    public void setTaskGroup(String taskGroup) {
        this.taskGroup = taskGroup;
    }

}
