/*
 * Runs ready-built log insert statements against the application database through a Spring JDBC
 * template.
 */
package com.eldero.common.service;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 日志入库服务，Log4jCustomAppender通过bean名log4jService取得本服务，执行其生成的日志insert语句
 */
@Service("log4jService")
public class Log4jService {

	@Autowired
	private NamedParameterJdbcTemplate jdbcHelp;

	/**
	 * 执行一条日志insert语句
	 */
	public void addLogs(String sql) {
		// The SQL runs exactly as given, with no bound parameters.
		jdbcHelp.getJdbcOperations().update(sql);
	}
}
