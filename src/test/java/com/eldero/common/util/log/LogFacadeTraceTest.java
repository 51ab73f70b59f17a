/*
 * Captures every event that reaches the logback root logger in a ListAppender that is attached
 * before and detached after each test. With it, the tests check the LogWriter and Log facades, the
 * trace id kept by ThreadLocalHolder and copied into the MDC, and how that id is handed to async
 * tasks. The hooks also clear the thread-local trace state and restore detailed error logging,
 * because both are static and would otherwise carry over between tests. The last test starts the
 * application through BaseTest and shuts its listener down again.
 */
package com.eldero.common.util.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.encoder.LayoutWrappingEncoder;
import ch.qos.logback.core.read.ListAppender;

import com.eldero.common.BaseInfo;
import com.eldero.common.BaseListener;
import com.eldero.common.TestWebRoot;
import com.eldero.common.test.BaseTest;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.ServletContextEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.mock.web.MockServletContext;

/** Log facade on logback, trace id in the MDC and across CompletableFutureHandler tasks. */
public class LogFacadeTraceTest extends BaseTest {
	/**
	 * JUnit 4 creates one instance per test, so each test starts with an empty events.list that
	 * holds its events in order.
	 */
	private final ListAppender<ILoggingEvent> events = new ListAppender<ILoggingEvent>();
	private Logger root;

	@Before
	public void attach() {
		// The cast relies on slf4j being bound to logback.
		root = ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger(Logger.ROOT_LOGGER_NAME);
		events.start();
		root.addAppender(events);
		ThreadLocalHolder.clearLocal();
	}

	@After
	public void detach() {
		root.detachAppender(events);
		BaseInfo.setDetailErrorLog(true);
		ThreadLocalHolder.clearLocal();
	}

	@Test
	public void logWriterNamesTheCallerFormatsAndCarriesTraceId() {
		ThreadLocalHolder.createTraceId("trace-1");
		LogWriter.info("user {0} logged in", "alice");
		ILoggingEvent e = events.list.get(0);
		// The logger name is the test class, so LogWriter logs under the calling class rather than
		// under its own name.
		assertEquals(getClass().getName(), e.getLoggerName());
		// The {0} placeholder is already filled when the event reaches logback.
		assertEquals("user alice logged in", e.getFormattedMessage());
		assertEquals("trace-1", e.getMDCPropertyMap().get(ThreadLocalHolder.TRACEID_NAME));
	}

	@Test
	public void withoutDetailedErrorsTheThrowableIsReducedToText() {
		BaseInfo.setDetailErrorLog(false);
		LogWriter.error(null, new IOException("disk"));
		ILoggingEvent e = events.list.get(0);
		// With detailed logging off, the exception is flattened into the message after a fixed
		// prefix, and no throwable is attached.
		assertEquals("SYSTEM ERROR , java.io.IOException: disk", e.getFormattedMessage());
		assertNull(e.getThrowableProxy());
	}

	@Test
	public void logHonoursTheEffectiveLevelAndStopWatchReports() {
		Logger logger = (Logger) LoggerFactory.getLogger(LogFacadeTraceTest.class);
		// WARN on this class's logger means info calls are dropped, so the facade has to honour
		// the effective level.
		logger.setLevel(Level.WARN);
		try {
			Log log = LogFactory.getInstance(LogFacadeTraceTest.class);
			log.info("dropped");
			log.warn("kept {0}", 1);
			assertEquals(1, events.list.size());
			assertEquals("kept 1", events.list.get(0).getFormattedMessage());
		} finally {
			// A null level makes the logger inherit from its parent again.
			logger.setLevel(null);
		}
		LogStopWatch watch = LogWriter.getLogStopWatch();
		watch.start("load");
		watch.stop();
		watch.info();
		// The index is 1 because the kept warn event is still at index 0.
		String report = events.list.get(1).getFormattedMessage();
		assertTrue(report, report.contains("load") && report.startsWith("StopWatch"));
	}

	@Test
	public void traceIdReachesAsyncTasksOfBothHandlers() throws Exception {
		ThreadLocalHolder.createTraceId("trace-async");
		ExecutorService pool = Executors.newSingleThreadExecutor();
		try {
			// This handler takes an explicit executor, while the one in the concurrent package is
			// called without one.
			assertEquals("trace-async", com.eldero.common.util.CompletableFutureHandler
					.supplyAsyncWithTrace(() -> MDC.get(ThreadLocalHolder.TRACEID_NAME), pool).get());
			assertEquals("trace-async", com.eldero.common.concurrent.CompletableFutureHandler
					.supplyAsyncWithTrace(ThreadLocalHolder::getTraceId).get());
			// the pool thread keeps the id it was given until the next task replaces it
			ThreadLocalHolder.createTraceId("trace-next");
			// The pool's single thread has already run a task under trace-async, so an event
			// carrying trace-next shows that each task installs the caller's current id.
			com.eldero.common.util.CompletableFutureHandler.runAsyncWithTrace(() -> LogWriter.info("async"), pool).get();
			assertEquals("trace-next", events.list.get(0).getMDCPropertyMap().get(ThreadLocalHolder.TRACEID_NAME));
		} finally {
			pool.shutdown();
		}
	}

	/** With logging.pattern.console set, the start's LogConfiguration gives the shipped CONSOLE appender that pattern. */
	@Test
	public void logConfigurationSetsTheConsolePattern() {
		// Set before initApp so that the start sees it, and cleared in finally so other tests keep
		// the default pattern.
		System.setProperty("logging.pattern.console", "[%level] %msg%n");
		try {
			initApp(TestWebRoot.copy(LogFacadeTraceTest.class), "");
			ConsoleAppender<ILoggingEvent> console = (ConsoleAppender<ILoggingEvent>) root.getAppender("CONSOLE");
			assertEquals("[%level] %msg%n", ((PatternLayout) ((LayoutWrappingEncoder<ILoggingEvent>) console.getEncoder()).getLayout()).getPattern());
		} finally {
			System.clearProperty("logging.pattern.console");
			// stop the start's tasks, so that they log nothing into the other tests' events
			new BaseListener().contextDestroyed(new ServletContextEvent(new MockServletContext()));
		}
	}
}
