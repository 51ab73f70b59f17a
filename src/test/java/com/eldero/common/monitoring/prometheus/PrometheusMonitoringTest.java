/*
 * Starts the application on its own web-root copy, then registers a counter, a timer, a gauge and
 * a function timer through PrometheusMonitoring's static helpers. It reads each one back from the
 * MeterRegistry bean, which shows they land in the started registry with its common tags.
 */
package com.eldero.common.monitoring.prometheus;

import static org.junit.Assert.assertEquals;

import com.eldero.common.TestWebRoot;
import com.eldero.common.test.BaseTest;
import com.eldero.common.util.SpringUtil;

import io.micrometer.core.instrument.MeterRegistry;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** Meters registered through PrometheusMonitoring after the start, tagged by PrometheusMonitoringConfig, read back. */
public class PrometheusMonitoringTest extends BaseTest {

	@BeforeClass
	public static void start() {
		initApp(TestWebRoot.copy(PrometheusMonitoringTest.class), "");
	}

	@Test
	public void metersCarryTheApplicationTagAndRecord() throws Exception {
		// the start's registry, with the application name of application.properties as tag
		MeterRegistry registry = SpringUtil.getBean(MeterRegistry.class);
		PrometheusMonitoringCounter counter = PrometheusMonitoring.counter("test.requests", "uri", "/a");
		counter.increment();
		counter.increment(2);
		// One increment plus two gives 3.0, and the lookup also requires the server tag holding
		// the application name and the uri tag passed in.
		assertEquals(3.0, registry.get("test.requests").tags("server", "eldero", "uri", "/a").counter().count(), 0);

		PrometheusMonitoringTimer timer = PrometheusMonitoring.timer("test.work");
		assertEquals("done", timer.recordCallable(() -> "done"));
		timer.record(40, TimeUnit.MILLISECONDS);
		// recordCallable returns the callable's value and counts as one recording, and the
		// explicit record counts as a second.
		assertEquals(2, registry.get("test.work").timer().count());
		assertEquals(40.0, timer.max(TimeUnit.MILLISECONDS), 1.0);

		PrometheusMonitoringGuage guage = new PrometheusMonitoringGuage();
		PrometheusMonitoring.gauge("test.temperature", guage);
		guage.setValue(21.5);
		assertEquals(21.5, registry.get("test.temperature").gauge().value(), 0);

		PrometheusMonitoringFunctionTimer ft = new PrometheusMonitoringFunctionTimer();
		PrometheusMonitoring.functionTimer("test.calls", ft, TimeUnit.SECONDS);
		ft.setLongValue(4L);
		ft.setDoubleValue(2.0);
		assertEquals(4.0, registry.get("test.calls").functionTimer().count(), 0);
		// The double value is read in the given unit of seconds, so 2.0 s reads back as 2000 ms,
		// and the long value is the call count.
		assertEquals(2000.0, registry.get("test.calls").functionTimer().totalTime(TimeUnit.MILLISECONDS), 0.001);
	}
}
