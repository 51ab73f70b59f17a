/*
 * Thin wrapper returned by PrometheusMonitoring.counter; both increment forms add directly to the
 * registered Micrometer counter, either by one or by the given amount.
 */
package com.eldero.common.monitoring.prometheus;

import io.micrometer.core.instrument.Counter;

public class PrometheusMonitoringCounter {
    private Counter counter;

    public PrometheusMonitoringCounter(Counter counter) {
        this.counter = counter;
    }

    public void increment() {
        counter.increment();
    }

    public void increment(double amount) {
        counter.increment(amount);
    }

    public Counter getCounter() {
        return counter;
    }

    public void setCounter(Counter counter) {
        this.counter = counter;
    }
}
