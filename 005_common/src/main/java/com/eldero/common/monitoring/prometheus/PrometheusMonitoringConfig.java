/*
 * Registers a customizer that Spring Boot applies to its meter registries, so every meter is
 * tagged with server set to spring.application.name. The placeholder has no default, so the
 * context fails to start if that property is unset.
 */
package com.eldero.common.monitoring.prometheus;

import io.micrometer.core.instrument.MeterRegistry;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.actuate.autoconfigure.metrics.MeterRegistryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @Description: 内置监控配置
 */
@Configuration
public class PrometheusMonitoringConfig {

    /**
     * 此设置保证了所有后续注册的指标（默认）都包含appName，以标识系列。
     */
    @Bean
    public MeterRegistryCustomizer<MeterRegistry> configurer(@Value("${spring.application.name}") String applicationName) {
        return registry -> registry.config().commonTags("server", applicationName);
    }

}
