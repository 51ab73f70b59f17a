/*
 * Supplies under plain Spring what a Boot host would: application.properties is added to the
 * Environment and one MeterRegistry bean is built. meterRegistry creates a SimpleMeterRegistry,
 * hands it to every MeterRegistryCustomizer bean, and only then adds it to the global Metrics
 * registry.
 */
package com.eldero.common;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Metrics;
import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import java.util.List;

import org.springframework.boot.actuate.autoconfigure.metrics.MeterRegistryCustomizer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

/**
 * 启动（BaseListener、BaseTest.initApp）不在Spring Boot中运行，由component-scan找到本配置，代替Boot宿主：
 * <ul>
 * <li>application.properties 加入Environment（应用名spring.application.name，ConfigManager、SpringUtil、PrometheusMonitoringConfig读取）</li>
 * <li>micrometer的SimpleMeterRegistry，应用各MeterRegistryCustomizer后加入Metrics.globalRegistry（PrometheusMonitoring记录于此）</li>
 * </ul>
 */
@Configuration
@PropertySource("classpath:application.properties")
public class StartConfiguration {

	@Bean
	public MeterRegistry meterRegistry(List<MeterRegistryCustomizer<MeterRegistry>> customizers) {
		SimpleMeterRegistry registry = new SimpleMeterRegistry();
		for (MeterRegistryCustomizer<MeterRegistry> customizer : customizers) {
			customizer.customize(registry);
		}
		// The registry joins the global registry only after the customizers ran, so meters
		// recorded through Metrics are created on an already customized registry.
		Metrics.addRegistry(registry);
		return registry;
	}
}
