/*
 * Runs Log4jListener against a mock servlet context rooted in a temporary folder and checks its
 * effect on the jdbc.sqltiming logger. The context name reaches the APP_NAME property and the log
 * lines. A warning lands in WEB-INF/logs/slow_sql/sql, and an info line does not.
 */
package com.eldero.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletContextEvent;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockServletContext;

public class WebLayerLog4jListenerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void slowSqlWarningsGoToADailyFileUnderWebInf() throws Exception {
		File root = folder.newFolder("web");
		MockServletContext servletContext = new MockServletContext("file:" + root.getAbsolutePath());
		servletContext.setServletContextName("weblayer");
		new Log4jListener().contextInitialized(new ServletContextEvent(servletContext));
		Logger sqlTiming = Logger.getLogger("jdbc.sqltiming");
		try {
			assertEquals("weblayer", System.getProperty("APP_NAME"));
			// Only the warn line below is expected in the file; this info line must not appear
			// there.
			sqlTiming.info("select 1 {executed in 2 msec}");
			sqlTiming.warn("select 2 {executed in 3000 msec}");
			String text = FileUtils.readFileToString(new File(root, "WEB-INF/logs/slow_sql/sql"), StandardCharsets.UTF_8);
			assertTrue(text, text.contains("[weblayer]") && text.contains("select 2 {executed in 3000 msec}"));
			assertFalse(text, text.contains("select 1"));
		} finally {
			// Removes this logger's appenders so later logging does not target the temporary
			// folder, which the rule deletes after the test.
			sqlTiming.removeAllAppenders();
		}
	}
}
