/*
 * Collects every scheduled trigger from TaskManager, turns each one into a map of job key, trigger
 * times, fire counters and flags, and splits the maps into running and non-running lists. Those
 * lists, plus JVM memory figures, the temp directory and a snapshot of live threads, are rendered
 * through systeminfo.ftl and returned as the response body. pause, resume and remove pass the task
 * id and group bound into a TaskForm on to TaskManager and return an empty body.
 */
package com.eldero.common.controller;

import com.eldero.common.BaseInfo;
import com.eldero.common.annotation.Permission;
import com.eldero.common.permission.Allowed;
import com.eldero.common.task.TaskManager;
import com.eldero.common.task.TaskState;
import com.eldero.common.util.DateUtil;
import com.eldero.common.util.FreemarkerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Trigger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller("core_system_info")
@Permission(allowedAdmin = Allowed.YES)
@RequestMapping("manager/system")
public class SystemInfoController {
    @RequestMapping("info")
    @ResponseBody
    public String list() {
        List<Trigger> list = TaskManager.getAllTask();
        List<Map<String, Object>> runningTaskList = new ArrayList<Map<String, Object>>(5);
        List<Map<String, Object>> waitingTaskList = new ArrayList<Map<String, Object>>(10);
        Map<String, Object> map = null;
        JobDetail jobDetail = null;
        JobDataMap jobDataMap = null;
        TaskState state = null;
        for (Trigger trigger : list) {
            map = new HashMap<String, Object>();
            // The job detail is looked up by the trigger's job key, while the state is looked up
            // by the trigger's own key; the two keys can differ.
            jobDetail = TaskManager.getJobDetail(trigger.getJobKey());
            state = TaskManager.getTriggerState(trigger.getKey().getName(), trigger.getKey().getGroup());
            jobDataMap = jobDetail.getJobDataMap();
            map.put("group", trigger.getJobKey().getGroup());
            map.put("id", trigger.getJobKey().getName());
            map.put("triggerid", trigger.getKey().getName());
            map.put("desc", trigger.getDescription());
            map.put("start_time", DateUtil.dateToString(trigger.getStartTime(), "yyyy-MM-dd HH:mm:ss"));
            map.put("pre_fire_time", DateUtil.dateToString(trigger.getPreviousFireTime(), "yyyy-MM-dd HH:mm:ss"));
            map.put("next_fire_time", DateUtil.dateToString(trigger.getNextFireTime(), "yyyy-MM-dd HH:mm:ss"));
            // These data-map keys are read without a default, so each job's data map is expected
            // to hold them.
            map.put("fire_count", "" + jobDataMap.getInt("JOB_FIRE_COUNT"));
            map.put("fire_count_error", "" + jobDataMap.getInt("JOB_FIRE_COUNT_ERROR"));
            map.put("pause", jobDataMap.getBoolean("JOB_CAN_PAUSE"));
            map.put("remove", jobDataMap.getBoolean("JOB_CAN_REMOVE"));
            map.put("priority", trigger.getPriority());
            // Only RUNNING goes to runningTaskList; every other state, including unknown ones,
            // goes to waitingTaskList with a display label.
            switch (state) {
                case RUNNING:
                    map.put("state", "运行中");
                    runningTaskList.add(map);
                    break;
                case COMPLETE:
                    map.put("state", "完成");
                    waitingTaskList.add(map);
                    break;
                case ERROR:
                    map.put("state", "出错");
                    waitingTaskList.add(map);
                    break;
                case NONE:
                    map.put("state", "无状态");
                    waitingTaskList.add(map);
                    break;
                case WATTING:
                    map.put("state", "等待中");
                    waitingTaskList.add(map);
                    break;
                case PAUSED:
                    map.put("state", "暂停中");
                    waitingTaskList.add(map);
                    break;
                default:
                    map.put("state", "未知状态");
                    waitingTaskList.add(map);
                    break;
            }
        }
        Map<String, Object> params = new HashMap<String, Object>();
        // Builds a script tag for the template that points at jQuery under the application's
        // context path.
        params.put("jslib",
                "<script type=\"text/javascript\" src=\"" + BaseInfo.getContextPath() + "/ui/lib/jquery/jquery.min.js"
                        + "\"></script>");
        params.put("runningTask", runningTaskList);
        params.put("waitingTask", waitingTaskList);
        params.put("current_date", DateUtil.getCurrDate("yyyy-MM-dd HH:mm"));
        params.put("tmp_dir", System.getProperty("java.io.tmpdir"));
        // Integer division truncates bytes to whole megabytes; for example, 1,610,612,736 bytes
        // gives 1536MB and 1,500,000 bytes gives 1MB. freeMemory is measured within the currently
        // allocated heap, not against the maximum heap.
        params.put("jvm_remain", "" + Runtime.getRuntime().freeMemory() / 1024 / 1024 + "MB");
        params.put("jvm_occupy", "" + Runtime.getRuntime().totalMemory() / 1024 / 1024 + "MB");
        params.put("jvm_max", "" + Runtime.getRuntime().maxMemory() / 1024 / 1024 + "MB");
        // activeCount is only an estimate. If threads end before enumerate runs, trailing slots
        // stay null; if more threads start, the extra ones are left out. The template must
        // therefore accept null entries.
        Thread[] threads = new Thread[Thread.activeCount()];
        Thread.enumerate(threads);
        params.put("threads", Arrays.asList(threads));
        return FreemarkerUtil.processFTL("systeminfo.ftl", params);
    }

    @RequestMapping("pause")
    @ResponseBody
    public String pause(TaskForm form) {
        TaskManager.pauseTask(form.getTaskId(), form.getTaskGroup());
        // With @ResponseBody, a null return gives the client an empty response body.
        return null;
    }

    @RequestMapping("resume")
    @ResponseBody
    public String resume(TaskForm form) {
        TaskManager.resumeTask(form.getTaskId(), form.getTaskGroup());
        return null;
    }

    @RequestMapping("remove")
    @ResponseBody
    public String remove(TaskForm form) {
        TaskManager.removeTask(form.getTaskId(), form.getTaskGroup());
        return null;
    }
}
