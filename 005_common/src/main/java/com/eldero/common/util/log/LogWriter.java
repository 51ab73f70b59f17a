/*
 * Static logging facade over SLF4J that picks the logger from the calling class, plus a Logback
 * converter that prints the caller's line number. Every public level method formats its text if
 * needed and passes it to log. log first makes sure the thread has a trace id through
 * ThreadLocalHolder, then decides how much of a throwable to keep and hands off to write. write
 * picks the level and gets its logger from callerLogger, which reads a fixed stack depth. The
 * chain from public method to log to write to callerLogger must therefore keep exactly this depth.
 */
package com.eldero.common.util.log;

import ch.qos.logback.classic.pattern.LineOfCallerConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

import com.eldero.common.BaseInfo;
import com.eldero.common.util.StringUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Extends Logback's line-of-caller converter only to override convert; none of the static logging
 * methods use instance state.
 */
public class LogWriter extends LineOfCallerConverter {

	public static LogStopWatch getLogStopWatch() {
		return new LogStopWatch();
	}

	// 日志记录最后汇总方法
	private static void log(final Level level, Object message, final Throwable throwable) {
		// 设置系统默认traceid值--追踪用
		ThreadLocalHolder.createTraceId(null);

		// Any throwable whose class name contains ClientAbortException is logged as the bare
		// message, with neither stack trace nor exception text, whatever the detail setting.
		if (isClientAbort(throwable)) { // 检测是否为客户端异常
			// 上传中断属于客户端问题
			write(level, message, null);
		} else { // 非客户端异常
			if (throwable != null) {
				// With detailed logging off, the throwable is folded into one line and no stack
				// trace is passed on: a null message at ERROR with an IOException gives "SYSTEM
				// ERROR , java.io.IOException: ...".
				if (BaseInfo.isDetailErrorLog()) {
					// 开启详细记录
					write(level, message, throwable);
				} else {
					// 未开启详细记录，只记录异常信息
					final StringBuffer sb = new StringBuffer();
					if (message == null) {
						sb.append("SYSTEM ").append(level.toString());
					} else {
						sb.append(String.valueOf(message));
					}
					sb.append(" , ").append(String.valueOf(throwable));
					write(level, sb.toString(), null);
				}
			} else {
				write(level, message, throwable);
			}
		}
	}

	// 实际输出控制函数
	private static void write(final Level level, Object message, final Throwable throwable) {
		// Each level maps to the same-named SLF4J call, and the message is turned into text by
		// StringUtil.getString. The throwable is passed through as given, so it is null on the
		// collapsed paths in log.
		switch (level) {
		case DEBUG:
			callerLogger().debug(StringUtil.getString(message), throwable);
			break;
		case ERROR:
			callerLogger().error(StringUtil.getString(message), throwable);
			break;
		case INFO:
			callerLogger().info(StringUtil.getString(message), throwable);
			break;
		case TRACE:
			callerLogger().trace(StringUtil.getString(message), throwable);
			break;
		case WARN:
			callerLogger().warn(StringUtil.getString(message), throwable);
			break;
		default:
			break;
		}
	}

	// 转换日志参数
	private static String format(String format, Object... arguments) {
		// An empty format would lose the argument values, so one indexed placeholder per argument
		// is built: two arguments give "log format is empty,log values:{0} {1} ". An empty format
		// with null arguments goes straight to messageFormat.
		if (StringUtil.isEmpty(format) && arguments != null) {
			final StringBuffer sbf = new StringBuffer();
			for (int i = 0; i < arguments.length; i++) {
				sbf.append("{").append(i).append("}").append(" ");
			}
			format = new StringBuilder("log format is empty,log values:").append(sbf.toString()).toString();
		}
		return StringUtil.messageFormat(format, arguments);
	}

	/**
	 * All twenty level wrappers follow one pattern: Object forms pass the message as is,
	 * String-with-varargs forms format first, and any Throwable goes to log. A call with one
	 * String resolves to the Object overload and is not formatted. A call with a String and a
	 * Throwable resolves to the (Object, Throwable) overload.
	 */
	@Deprecated
	public static void trace(final Object message) {
		log(Level.TRACE, message, null);
	}

	@Deprecated
	public static void trace(final String format, final Object... arguments) {
		log(Level.TRACE, format(format, arguments), null);
	}

	@Deprecated
	public static void trace(final Object message, final Throwable throwable) {
		log(Level.TRACE, message, throwable);
	}

	@Deprecated
	public static void trace(final Throwable throwable, final String format, final Object... arguments) {
		log(Level.TRACE, format(format, arguments), throwable);
	}

	@Deprecated
	public static void debug(final Object message) {
		log(Level.DEBUG, message, null);
	}

	@Deprecated
	public static void debug(final String format, final Object... arguments) {
		log(Level.DEBUG, format(format, arguments), null);
	}

	@Deprecated
	public static void debug(final Object message, final Throwable throwable) {
		log(Level.DEBUG, message, throwable);
	}

	@Deprecated
	public static void debug(final Throwable throwable, final String format, final Object... arguments) {
		log(Level.DEBUG, format(format, arguments), throwable);
	}

	@Deprecated
	public static void info(final Object message) {
		log(Level.INFO, message, null);
	}

	@Deprecated
	public static void info(final String format, final Object... arguments) {
		log(Level.INFO, format(format, arguments), null);
	}

	@Deprecated
	public static void info(final Object message, final Throwable throwable) {
		log(Level.INFO, message, throwable);
	}

	@Deprecated
	public static void info(final Throwable throwable, final String format, final Object... arguments) {
		log(Level.INFO, format(format, arguments), throwable);
	}

	@Deprecated
	public static void warn(final Object message) {
		log(Level.WARN, message, null);
	}

	@Deprecated
	public static void warn(final String format, final Object... arguments) {
		log(Level.WARN, format(format, arguments), null);
	}

	@Deprecated
	public static void warn(final Object message, final Throwable throwable) {
		log(Level.WARN, message, throwable);
	}

	@Deprecated
	public static void warn(final Throwable throwable, final String format, final Object... arguments) {
		log(Level.WARN, format(format, arguments), throwable);
	}

	@Deprecated
	public static void error(final Object message) {
		log(Level.ERROR, message, null);
	}

	@Deprecated
	public static void error(final String format, final Object... arguments) {
		log(Level.ERROR, format(format, arguments), null);
	}

	@Deprecated
	public static void error(final Object message, final Throwable throwable) {
		log(Level.ERROR, message, throwable);
	}

	@Deprecated
	public static void error(final Throwable throwable, final String format, final Object... arguments) {
		log(Level.ERROR, format(format, arguments), throwable);
	}

	// 判断是否是客户端异常
	private static boolean isClientAbort(final Throwable throwable) {
		boolean isa = false;
		if (throwable != null) {
			// The check matches a substring of the fully qualified name, so a class of that name
			// in any package counts, while subclasses with other names do not.
			isa = StringUtil.contains(throwable.getClass().getName(), "ClientAbortException");
		}
		return isa;
	}

	// 获取调用方类对应的日志记录器
	private static Logger callerLogger() {
		String className = "";
		try {
			// Frame 0 is getStackTrace, followed by callerLogger, write, log and the public level
			// method, so index 5 is the class that called LogWriter.
			className = Thread.currentThread().getStackTrace()[5].getClassName();
		} catch (final Exception e1) {
			// A stack too shallow for index 5 throws, and the logger named after LogWriter is used
			// instead.
			className = LogWriter.class.getName();
		}
		return LoggerFactory.getLogger(className);
	}

	/**
	 * These checks use the logger of the given class rather than the caller-derived one, so they
	 * match what write does only when that class is the caller.
	 */
	public static boolean isDebug(Class<?> clazz) {
		return LoggerFactory.getLogger(clazz).isDebugEnabled();
	}

	public static boolean isWarn(Class<?> clazz) {
		return LoggerFactory.getLogger(clazz).isWarnEnabled();
	}

	public static boolean isInfo(Class<?> clazz) {
		return LoggerFactory.getLogger(clazz).isInfoEnabled();
	}

	public static boolean isError(Class<?> clazz) {
		return LoggerFactory.getLogger(clazz).isErrorEnabled();
	}

	public static boolean isTrace(Class<?> clazz) {
		return LoggerFactory.getLogger(clazz).isTraceEnabled();
	}

	@Override
	public String convert(final ILoggingEvent event) {
		// The search finds the first frame whose class equals the logger name, which for loggers
		// from callerLogger is the calling class, so the caller's line is printed instead of
		// LogWriter's. With no match eof stays 0 and frame 0's line is used; with no caller data
		// the result is "?".
		final StackTraceElement[] cda = event.getCallerData();
		if (cda != null && cda.length > 0) {
			int eof = 0;
			for (int i = 0; i < cda.length; i++) {
				if (cda[i].getClassName().equals(event.getLoggerName())) {
					eof = i;
					break;
				}
			}
			return Integer.toString(cda[eof].getLineNumber());
		} else {
			return "?";
		}
	}

	/**
	 * Sets both the bean's user and the opruser MDC key for the current thread.
	 */
	public static void setOprUser(String oprUser){
		ThreadLocalHolder.setLocalOprUser(oprUser);
	}
}
