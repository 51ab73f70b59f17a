package com.eldero.common.mq.delegate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import com.eldero.common.ConfigManager;
import com.eldero.common.delegate.OnSystemStartDelegate;
import com.eldero.common.test.BaseTest;
import com.eldero.common.util.SpringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.slf4j.LoggerFactory;

/**
 * The library's start (BaseTest.initApp on the exploded web root) creates the 005/007 components,
 * and the MQ start delegate is called as BaseListener calls it (after its licence gate) at start
 * and shutdown.
 */
public class OnSystemStartContextTest extends BaseTest {

	@Test
	public void contextStartsAndDelegateOpensThenClosesInOrder() {
		Logger root = ((LoggerContext) LoggerFactory.getILoggerFactory()).getLogger(Logger.ROOT_LOGGER_NAME);
		ListAppender<ILoggingEvent> events = new ListAppender<ILoggingEvent>();
		events.start();
		root.addAppender(events);
		try {
			initApp(new File("target/eldero").getAbsolutePath(), "");
			assertNotNull(SpringUtil.getBean(ConfigManager.class).getPlatformProperties());
			OnSystemStartDelegate mq = null;
			for (OnSystemStartDelegate d : SpringUtil.getBeans(OnSystemStartDelegate.class)) {
				if (d instanceof OnSystemStart) {
					mq = d;
				}
			}
			assertNotNull(mq);
			mq.onStart();
			mq.onDestroyed();
			List<String> mqLog = new ArrayList<String>();
			for (ILoggingEvent e : events.list) {
				if (e.getLoggerName().startsWith("com.eldero.common.mq.")) {
					mqLog.add(e.getFormattedMessage());
				}
			}
			assertEquals("[mq ConnectionManager init, mq ReceiveManager destroy, mq ConnectionManager destroy]",
					mqLog.toString());
		} finally {
			root.detachAppender(events);
		}
	}
}
