/*
 * Mutable holder whose value the gauge from PrometheusMonitoring.gauge reads at each sample.
 */
package com.eldero.common.monitoring.prometheus;

public class PrometheusMonitoringGuage {
    private Double value = 0.0D;

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }
}
