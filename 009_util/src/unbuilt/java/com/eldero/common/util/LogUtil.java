/*
 * Reads and changes logback logger levels at runtime through the LoggerContext behind SLF4J, which
 * the casts require to be logback. Level numbers are positions in levelNames, 0 for none up to 4
 * for debug, and the same numbering drives getLogLevelName and changeLogLevel.
 */
package com.eldero.common.util;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.slf4j.LoggerFactory;

/**
 * 日志调试
 */
public class LogUtil {

	/**
	 * Order matters: getLogLevel returns the position, and changeLogLevel's cases 1 to 4 assume
	 * error, warn, info, debug in that order.
	 */
	private static String[] levelNames = { "none", "error", "warn", "info", "debug" };

	/**
	 * 获取日志级别
	 * 
	 * @param levelName
	 *            日志级别
	 * @return
	 */
	public static Integer getLogLevel(final String levelName) {
		// Returns -1 for a name not in the array, including upper-case names; e.g. "warn" gives 2.
		return ArrayUtils.indexOf(levelNames, levelName);
	}

	/**
	 * 获取日志级别
	 * 
	 * @param logLevel
	 *            日志级别
	 * @param logType
	 *            日志类型 1:logback日志系统 2:jdbc日志系统
	 * @return
	 */
	public static String getLogLevelName(final Integer logLevel, final Integer logType) {

		// 根据日志类型获取日志级别，jdbc日志只区分info和error
		if (logType == 1) {
			return levelNames[logLevel];
		} else if (logType == 2) {
			// The jdbc logger has only two settings: 3 (info) and 4 (debug) map to info, and every
			// lower number maps to error.
			if (logLevel >= 3) {
				return "info";
			} else {
				return "error";
			}
		}
		return "";
	}

	/**
	 * 更改日志等级
	 * 
	 * @param logLevel
	 *            日志等级
	 */
	public static void changeLogLevel(final Integer logLevel) {
		// 获取logback实例
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		// The com.eldero loggers follow the requested level while jdbc.sqlonly is held at ERROR
		// for error and warn and at INFO for info and debug; 0 or any other value sets both to
		// ERROR. A null argument throws NullPointerException on unboxing.
		switch (logLevel) {
		case 1: // error
			loggerContext.getLogger("com.eldero").setLevel(Level.ERROR);
			loggerContext.getLogger("jdbc.sqlonly").setLevel(Level.ERROR); // jdbc日志
			break;
		case 2: // warn
			loggerContext.getLogger("com.eldero").setLevel(Level.WARN);
			loggerContext.getLogger("jdbc.sqlonly").setLevel(Level.ERROR);
			break;
		case 3: // info
			loggerContext.getLogger("com.eldero").setLevel(Level.INFO);
			loggerContext.getLogger("jdbc.sqlonly").setLevel(Level.INFO);
			break;
		case 4: // debug
			loggerContext.getLogger("com.eldero").setLevel(Level.DEBUG);
			loggerContext.getLogger("jdbc.sqlonly").setLevel(Level.INFO);
			break;
		default:
			loggerContext.getLogger("com.eldero").setLevel(Level.ERROR);
			loggerContext.getLogger("jdbc.sqlonly").setLevel(Level.ERROR);
			break;

		}

	}

	/**
	 * 查询所有logger
	 * 
	 * @return
	 */
	public static Map<String, Level> getAllLog() {
		return getAllLog("");
	}

	/**
	 * 查询所有logger
	 * 
	 * @return
	 */
	public static Map<String, Level> getAllLog(String... filters) {
		// 获取logback实例
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		List<Logger> loggerList = loggerContext.getLoggerList();
		Map<String, Level> logMap = null;

		if (CollectionUtils.isNotEmpty(loggerList)) {
			logMap = new TreeMap<String, Level>();
			for (Logger logger : loggerList) {
				// getLevel is null for loggers that inherit their level, so such entries map to
				// null; the TreeMap keeps entries sorted by logger name.
				logMap.put(logger.getName(), logger.getLevel());
			}
		}

		return logMap;
	}

	/**
	 * 设置日志级别
	 * 
	 * @param logger
	 *            日志
	 * @param level
	 *            日志级别
	 */
	public static void setLogLevel(final String logger, final String level) {
		// 获取logback实例
		LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
		// Unrecognised level names fall back to OFF, e.g. "verbose" silences that logger.
		loggerContext.getLogger(logger).setLevel(Level.toLevel(level, Level.OFF));
	}

}
