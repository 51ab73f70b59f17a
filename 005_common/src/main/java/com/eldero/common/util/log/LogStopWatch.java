/*
 * Wraps Spring's StopWatch: callers time named tasks with start and stop in turn, then log a table
 * of each task's milliseconds and share of the total at a chosen level through the static Log.
 */
package com.eldero.common.util.log;

import java.text.NumberFormat;

import org.springframework.util.StopWatch;

/**
 * 耗时分析
 *
 */
public class LogStopWatch {
    private static Log log = LogFactory.getInstance(LogStopWatch.class);
    private StopWatch stopWatch = null;

    /**
     * Package-private, so only classes in this package can create one.
     */
    LogStopWatch() {
        stopWatch = new StopWatch();
    }

    /**
     * Spring's StopWatch runs one task at a time; calling start again before stop throws.
     */
    public void start() {
        this.start("default");
    }

    public void start(String taskName) {
        stopWatch.start(taskName);
    }

    public void stop() {
        stopWatch.stop();
    }

    private String buildReport() {
        String id = stopWatch.getId();
        long millis = stopWatch.getTotalTimeMillis();
        StringBuilder sb = new StringBuilder(new StringBuilder(68).append("StopWatch '").append(id).append("': running time = ").append(millis).append(" ms").toString());
        sb.append('\n');
        sb.append("---------------------------------------------\n");
        sb.append("ms         %     Task name\n");
        sb.append("---------------------------------------------\n");
        // Percent format with at least three integer digits and no grouping; for example, 25 ms of
        // a 200 ms total prints as 012%.
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMinimumIntegerDigits(3);
        nf.setGroupingUsed(false);
        StopWatch.TaskInfo[] tasks = stopWatch.getTaskInfo();
        for (StopWatch.TaskInfo task : tasks) {
            sb.append(task.getTimeMillis()).append("  ");
            sb.append(nf.format((double) task.getTimeMillis() / stopWatch.getTotalTimeMillis())).append("  ");
            sb.append(task.getTaskName()).append("\n");
        }

        return sb.toString();
    }

    public void debug() {
        log.debug(this.buildReport());
    }

    public void error() {
        log.error(this.buildReport());
    }

    public void info() {
        log.info(this.buildReport());
    }

    public void warn() {
        log.warn(this.buildReport());
    }

    public void trace() {
        log.trace(this.buildReport());
    }
}
