/*
 * Static helpers that build Micrometer meters with the given name and tags and register them in
 * the global registry. Counters and timers come back wrapped so that callers can update them
 * directly. Gauges and function timers instead read their values from a holder object that the
 * caller owns, each time the registry is sampled. The caller therefore keeps that holder and
 * updates it.
 */
package com.eldero.common.monitoring.prometheus;

import io.micrometer.core.instrument.Counter;
import io.micrometer.core.instrument.FunctionTimer;
import io.micrometer.core.instrument.Gauge;
import io.micrometer.core.instrument.Metrics;
import io.micrometer.core.instrument.Timer;

import java.util.concurrent.TimeUnit;

/**
 * 内置监控
 */
public final class PrometheusMonitoring {

        /**
         * 计数器（只能增加的整数）
         */
        public static PrometheusMonitoringCounter counter(String name, String... tags) {
                // Tags are alternating key and value strings; for example "method", "GET" makes
                // one tag.
                Counter counter = Counter.builder(name)
                                .tags(tags)
                                .register(Metrics.globalRegistry);
                return new PrometheusMonitoringCounter(counter);
        }

        /**
         * 仪表（可增可减的值，比如温度）
         */
        public static void gauge(String name, PrometheusMonitoringGuage guage, String... tags) {

                // Micrometer holds the gauge's object only weakly, so the holder must stay
                // referenced elsewhere or the gauge reports NaN.
                Gauge.builder(name, guage, g -> g.getValue())
                                .tags(tags)
                                .register(Metrics.globalRegistry);
        }

        /**
         * 计时器，用于RecordCallable
         */
        public static PrometheusMonitoringTimer timer(String name, String... tags) {
                Timer timer = Timer.builder(name)
                                .tags(tags)
                                .register(Metrics.globalRegistry);
                return new PrometheusMonitoringTimer(timer);
        }

        /**
         * 函数计时器，每次执行会记录方法执行次数和方法执行时间
         */
        public static void functionTimer(String name, PrometheusMonitoringFunctionTimer timer, TimeUnit timeUnit,
                        String... tags) {
                FunctionTimer.builder(name, timer,
                                pmft -> pmft.getLongValue(),
                                pmft -> pmft.getDoubleValue(),
                                timeUnit)
                                .tags(tags)
                                .register(Metrics.globalRegistry);
        }

        private PrometheusMonitoring() {
        }
}
