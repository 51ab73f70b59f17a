/*
 * Attaches a list appender to logback's root logger before the start, so every event logged during
 * initApp is captured. It then checks that the MQ OnSystemStart delegate is among the
 * OnSystemStartDelegate beans while BaseInfo is not prepared. It also checks that no captured
 * event came from a com.eldero.common.mq logger.
 */
package com.eldero.common.mq.delegate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.eldero.common.BaseInfo;
import com.eldero.common.ConfigManager;
import com.eldero.common.TestWebRoot;
import com.eldero.common.delegate.OnSystemStartDelegate;
import com.eldero.common.test.BaseTest;
import com.eldero.common.util.SpringUtil;

import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The library's start (BaseTest.initApp on the exploded web root) creates the 005/007 components
 * and registers the MQ start delegate, but calls no delegate while unregistered.
 */
public class OnSystemStartContextTest extends BaseTest {

	@Test
	public void startRegistersTheDelegateButRunsItNotWhileUnregistered() {
		// Casting to LoggerContext assumes logback is the SLF4J binding on the test classpath.
		Logger root = ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger(Logger.ROOT_LOGGER_NAME);
		ListAppender<ILoggingEvent> events = new ListAppender<ILoggingEvent>();
		// A logback appender records nothing until it is started.
		events.start();
		root.addAppender(events);
		try {
			initApp(TestWebRoot.copy(OnSystemStartContextTest.class), "");
			assertNotNull(SpringUtil.getBean(ConfigManager.class).getPlatformProperties());
			boolean registered = false;
			for (OnSystemStartDelegate d : SpringUtil.getBeans(OnSystemStartDelegate.class)) {
				registered |= d instanceof OnSystemStart;
			}
			assertTrue(registered);
			assertFalse(BaseInfo.isPrepared());
			for (ILoggingEvent e : events.list) {
				assertFalse(e.getFormattedMessage(), e.getLoggerName().startsWith("com.eldero.common.mq."));
			}
		} finally {
			// Detaching the appender keeps later tests' events out of this list.
			root.detachAppender(events);
		}
	}
}
