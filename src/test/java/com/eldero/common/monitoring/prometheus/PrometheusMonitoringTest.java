package com.eldero.common.monitoring.prometheus;

import static org.junit.Assert.assertEquals;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Metrics;
import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.springframework.boot.actuate.autoconfigure.metrics.MeterRegistryCustomizer;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/** Meters registered through PrometheusMonitoring, tagged by PrometheusMonitoringConfig, read back. */
public class PrometheusMonitoringTest {

	@Test
	@SuppressWarnings("unchecked")
	public void metersCarryTheApplicationTagAndRecord() throws Exception {
		SimpleMeterRegistry registry = new SimpleMeterRegistry();
		try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			ctx.getEnvironment().getPropertySources().addFirst(new MapPropertySource("t",
					Collections.<String, Object>singletonMap("spring.application.name", "demo-app")));
			ctx.register(PrometheusMonitoringConfig.class);
			ctx.refresh();
			ctx.getBean(MeterRegistryCustomizer.class).customize(registry);
		}
		Metrics.addRegistry(registry);
		try {
			PrometheusMonitoringCounter counter = PrometheusMonitoring.counter("i11b.requests", "uri", "/a");
			counter.increment();
			counter.increment(2);
			assertEquals(3.0, registry.get("i11b.requests").tags("server", "demo-app", "uri", "/a").counter().count(), 0);

			PrometheusMonitoringTimer timer = PrometheusMonitoring.timer("i11b.work");
			assertEquals("done", timer.recordCallable(() -> "done"));
			timer.record(40, TimeUnit.MILLISECONDS);
			assertEquals(2, registry.get("i11b.work").timer().count());
			assertEquals(40.0, timer.max(TimeUnit.MILLISECONDS), 1.0);

			PrometheusMonitoringGuage guage = new PrometheusMonitoringGuage();
			PrometheusMonitoring.gauge("i11b.temperature", guage);
			guage.setValue(21.5);
			assertEquals(21.5, registry.get("i11b.temperature").gauge().value(), 0);

			PrometheusMonitoringFunctionTimer ft = new PrometheusMonitoringFunctionTimer();
			PrometheusMonitoring.functionTimer("i11b.calls", ft, TimeUnit.SECONDS);
			ft.setLongValue(4L);
			ft.setDoubleValue(2.0);
			assertEquals(4.0, registry.get("i11b.calls").functionTimer().count(), 0);
			assertEquals(2000.0, registry.get("i11b.calls").functionTimer().totalTime(TimeUnit.MILLISECONDS), 0.001);
		} finally {
			Metrics.removeRegistry(registry);
		}
	}
}
