/*
 * Switches log4j levels at runtime for this application and lists or reconfigures individual
 * loggers. getLogLevel turns a name into its index in levelNames, and that number drives
 * changeLogLevel and getLogLevelName. createDailyFileLog builds an appender that the four-argument
 * setLogLevel can make a logger's only output.
 */
package com.eldero.common.util;

import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * 通用的切换日志级别Util
 */
public class LogUtil
{
	/**
	 * Each name's index is its level number, from 0 for none to 4 for debug, and both number-based
	 * methods depend on this order.
	 */
	private static String[] levelNames = {"none","error","warn","info","debug"};

	/**
	 * 根据日志级别名称获得日志级别
	 * @param levelName
	 * @return 级别值
	 */
	public static Integer getLogLevel(String levelName)
	{
		// An unknown name, including one in upper case, yields -1, which changeLogLevel handles
		// like its default, ERROR.
		return ArrayUtils.indexOf(levelNames, levelName);
	}

	/**
	 * 根据日志级别值获取对应的级别名称
	 * @param level 级别
	 * @param mode 模式
	 * @return 级别名称
	 */
	public static String getLogLevelName(Integer level,Integer mode)
	{

		//普通模式,日志级别none,error,warn,info,debug
		if (mode == 1)
		{
			// The level must be 0 to 4 here, or the array access throws.
			return levelNames[level];
		}
		else if (mode == 2)
		{
			//精简模式,默认是error,info
			if (level >= 3)
			{
				// Levels 3 and 4 give "info" and 0 to 2 give "error", so warn reports as error.
				return "info";
			}
			else
			{
				return "error";
			}
		}

		return "";

	}


	/**
	 * 切换日志基本级别
	 * @param logLevel
	 */
	public static void changeLogLevel(Integer logLevel)
	{
		// The SQL logger reaches INFO only at level 3 or 4; for example, 2 sets com.eldero to WARN
		// but keeps SQL at ERROR.
		switch (logLevel)
		{
			case 1:
				Logger.getLogger("com.eldero").setLevel(Level.ERROR);
				Logger.getLogger("jdbc.sqlonly").setLevel(Level.ERROR);
				break;
			case 2:
				Logger.getLogger("com.eldero").setLevel(Level.WARN);
				Logger.getLogger("jdbc.sqlonly").setLevel(Level.ERROR);
				break;
			case 3:
				Logger.getLogger("com.eldero").setLevel(Level.INFO);
				Logger.getLogger("jdbc.sqlonly").setLevel(Level.INFO);
				break;
			case 4:
				Logger.getLogger("com.eldero").setLevel(Level.DEBUG);
				Logger.getLogger("jdbc.sqlonly").setLevel(Level.INFO);
				break;
			default:
				Logger.getLogger("com.eldero").setLevel(Level.ERROR);
				Logger.getLogger("jdbc.sqlonly").setLevel(Level.ERROR);
				break;
		}
	}

	/**
	 * 切换某个日志的级别
	 * @param name 名称
	 * @param level 级别
	 * @param appender 输出目标
	 * @param logLevel 是否继承父级输出(additivity)
	 */
	public static void setLogLevel(String name,String level,Appender appender,boolean logLevel)
	{
		// Clearing first leaves the given appender as the only one on this logger, though parents
		// still receive events when additivity is true.
		Logger log = Logger.getLogger(name);
		log.removeAllAppenders();
		log.addAppender(appender);
		log.setAdditivity(logLevel);
		// An unrecognised level name falls back to OFF.
		log.setLevel(Level.toLevel(level,Level.OFF));
	}

	/**
	 * 创建日志文件
	 * @param name 名称
	 * @param filePath 路径
	 * @param prefixTag 标签
	 * @return Appender
	 */
	public static Appender createDailyFileLog(String name, String filePath, String prefixTag) {
		DailyRollingFileAppender fappender = new DailyRollingFileAppender();
		PatternLayout layout = new PatternLayout();
		String conversionPattern = "%d{yyyy-MM-dd HH:mm:ss} [" + prefixTag + "] %5p %c{1}:%L - %m (ACME Corp.)%n";
		layout.setConversionPattern(conversionPattern);
		fappender.setName(name);
		fappender.setFile(filePath);
		// Rolls once a day, renaming the finished file to the path plus an underscore, the date
		// and ".log".
		fappender.setDatePattern("'_'yyyy-MM-dd'.log'");
		fappender.setLayout(layout);
		fappender.activateOptions();
		return fappender;
	}

	/**
	 * 获得所有以prefixes之一开头的logger的日志名和级别列表
	 */
	public static Map<String,Level> getAllLog(String ...prefixes)
	{
		Map<String,Level> logMap=null;
		//取得所有的日志
		@SuppressWarnings("rawtypes")
		Enumeration currentLoggers = LogManager.getCurrentLoggers();
		if(currentLoggers!=null)
		{
			logMap=new TreeMap<String, Level>();
			//遍历日志列表
			while(currentLoggers.hasMoreElements())
			{
				Logger fooLog = (Logger)currentLoggers.nextElement();
				if(prefixes!=null)
				{
					//遍历前缀
					for(String prefix:prefixes)
					{
						if(StringUtil.isNotEmpty(prefix)&&fooLog.getName().startsWith(prefix))
						{
							// getLevel is null for a logger without its own level, so such entries
							// map to null; a logger matching several prefixes is stored once.
							logMap.put(fooLog.getName(), fooLog.getLevel());
						}
					}
				}
			}
		}

		return logMap;
	}

	/**
	 * 以空前缀调用getAllLog(String...)
	 */
	public static Map<String,Level> getAllLog()
	{
		return getAllLog("");
	}

	public static void setLogLevel(String logName,String levelStr)
	{
		// Unlike the four-argument overload, this keeps the logger's appenders and additivity and
		// changes only the level.
		Logger.getLogger(logName).setLevel(Level.toLevel(levelStr,Level.OFF));
	}

}
