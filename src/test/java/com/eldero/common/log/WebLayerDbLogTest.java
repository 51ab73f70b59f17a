/*
 * Builds a throwaway log table in a local database, wires a Log4jService to it by reflection, and
 * installs the custom DB appender on the com.eldero logger. It first checks that an error logged
 * before BaseInfo is prepared leaves the table empty. It then hands the appender's statement for a
 * hand-made event straight to the service and checks the stored columns, including values with
 * apostrophes. The finally block removes the MDC keys and the appender so later tests in the same
 * JVM are unaffected.
 */
package com.eldero.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.eldero.common.BaseInfo;
import com.eldero.common.service.Log4jService;

import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * DB logging (MariaDB on 127.0.0.1, database eldero_weblayer): nothing is written while the
 * licence gate is closed; behind it, the statement the appender builds goes in through
 * Log4jService.
 */
public class WebLayerDbLogTest {

	private static final String URL = "jdbc:mysql://127.0.0.1:3306/%s?useSSL=false&useUnicode=true&characterEncoding=utf8";

	@Test
	public void dbLogWritesOnlyBehindTheLicenceGate() throws Exception {
		// This connects without a database name first, since the test database may not exist yet.
		new JdbcTemplate(new DriverManagerDataSource(String.format(URL, ""), "root", ""))
				.execute("create database if not exists eldero_weblayer default character set utf8mb4");
		JdbcTemplate jdbc = new JdbcTemplate(new DriverManagerDataSource(String.format(URL, "eldero_weblayer"), "root", ""));
		jdbc.execute("drop table if exists log");
		jdbc.execute("create table log (logname varchar(64), username varchar(64), class varchar(255), mothod varchar(64),"
				+ " createtime datetime, loglevel varchar(16), msg varchar(1000))");
		Log4jService service = new Log4jService();
		// The service is created with new rather than injected, so its private jdbcHelp field is
		// set directly.
		ReflectionTestUtils.setField(service, "jdbcHelp", new NamedParameterJdbcTemplate(jdbc));

		Log4jCustomAppender.initLog4jDb();
		Logger root = Logger.getLogger("com.eldero");
		// This assumes initLog4jDb leaves the custom appender as the first appender on this
		// logger.
		Log4jCustomAppender appender = (Log4jCustomAppender) root.getAllAppenders().nextElement();
		try {
			assertFalse(BaseInfo.isPrepared());
			Logger.getLogger("com.eldero.weblayer").error("dropped while unlicensed");
			assertEquals(0, jdbc.queryForObject("select count(*) from log", Integer.class).intValue());

			// behind the gate: what execute hands to the log4jService bean once prepared
			MDC.put("userId", "u1");
			// An apostrophe in the user name and in the message checks that the stored values keep
			// their quotes.
			MDC.put("userName", "O'Neil");
			LoggingEvent event = new LoggingEvent(Logger.class.getName(), root, Level.WARN, "it's saved", null);
			service.addLogs(appender.getLogStatement(event));
			Map<String, Object> row = jdbc.queryForMap("select * from log");
			assertEquals("u1", row.get("logname"));
			assertEquals("O'Neil", row.get("username"));
			assertEquals("WARN", row.get("loglevel"));
			assertEquals("it's saved", row.get("msg"));
		} finally {
			MDC.remove("userId");
			MDC.remove("userName");
			root.removeAppender(appender);
		}
	}
}
