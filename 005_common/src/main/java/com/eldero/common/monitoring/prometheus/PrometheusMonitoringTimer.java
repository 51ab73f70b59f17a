/*
 * Wraps a Micrometer Timer from PrometheusMonitoring.timer, forwarding recordings to it and
 * reading statistics back.
 */
package com.eldero.common.monitoring.prometheus;

import io.micrometer.core.instrument.Timer;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * @Description: 内置监控中的计时器类
 */
public class PrometheusMonitoringTimer {
    private Timer timer;

    public PrometheusMonitoringTimer() {
    }

    public PrometheusMonitoringTimer(Timer timer) {
        this.timer = timer;
    }

    public void record(long amount, TimeUnit timeUnit) {
        timer.record(amount, timeUnit);
    }

    public void record(Duration duration) {
        // The duration is converted to nanoseconds so it goes through the same amount-and-unit
        // path; for example, 2 seconds becomes 2000000000 ns.
        this.record(duration.toNanos(), TimeUnit.NANOSECONDS);
    }

    public void record(Runnable f) {// 记录一个Runnable类型函数的执行次数和时间
        timer.record(f);
    }

    public <T> T recordCallable(Callable<T> f) throws Exception {// 记录一个Callable类型函数的执行次数和时间
        // Returns the callable's result, or rethrows its exception, after its run time has been
        // recorded.
        return timer.recordCallable(f);
    }

    public double max(TimeUnit timeUnit) {// 获取一个执行时间的最大值
        return timer.max(timeUnit);
    }

    public double mean(TimeUnit timeUnit) {// 获取一个执行时间的平均值
        return timer.mean(timeUnit);
    }
}
