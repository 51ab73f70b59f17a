/*
 * Mutable holder read by the function timer from PrometheusMonitoring.functionTimer: longValue
 * supplies the call count and doubleValue supplies the total time, in the unit given at
 * registration.
 */
package com.eldero.common.monitoring.prometheus;

/**
 * @Description: 内置监控中的函数计时器类，用于获取应用中的一些必要运行值
 */
public class PrometheusMonitoringFunctionTimer {
    private Long longValue = 0L;
    private Double doubleValue = 0.0D;

    public Long getLongValue() {
        return longValue;
    }

    public void setLongValue(Long longValue) {
        this.longValue = longValue;
    }

    public Double getDoubleValue() {
        return doubleValue;
    }

    public void setDoubleValue(Double doubleValue) {
        this.doubleValue = doubleValue;
    }
}
