/*
 * Facade over SLF4J that classes obtain through LogFactory. Each call resolves the SLF4J logger
 * for the stored class, checks the effective logback level itself, creates a trace id on the
 * thread, and forwards to the matching SLF4J method. Messages with {n} placeholders are built by
 * format before the level check. A stack trace is printed only when BaseInfo.isDetailErrorLog() is
 * true; otherwise the exception is appended as text, and client-abort exceptions are reduced to
 * the message alone. Extending LineOfCallerConverter also lets a logback pattern use this class to
 * print a caller's line number.
 */
package com.eldero.common.util.log;

import ch.qos.logback.classic.pattern.LineOfCallerConverter;
import ch.qos.logback.classic.spi.ILoggingEvent;

import com.eldero.common.BaseInfo;
import com.eldero.common.util.StringUtil;

import org.apache.commons.lang3.EnumUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * 日志实体类
 *
 */
public class Log extends LineOfCallerConverter {
    /**
     * The class whose name selects the SLF4J logger; the logger is looked up again on every call.
     */
    private Class clazz;

    public Log(Class clazz) {
        this.clazz = clazz;
    }

    /**
     * Level filtering happens here only when SLF4J is backed by logback; with any other backend,
     * filtering is left to that backend's logger methods.
     */
    private void log(Level level, Object message, Throwable e) {
        Logger logger = this.getLogger();
        if (logger instanceof ch.qos.logback.classic.Logger) {
            ch.qos.logback.classic.Logger lbLog = (ch.qos.logback.classic.Logger) logger;
            // A logback level with no slf4j counterpart, such as OFF, drops the message; ALL logs everything.
            if (!EnumUtils.isValidEnumIgnoreCase(Level.class, lbLog.getEffectiveLevel().levelStr)
                    && lbLog.getEffectiveLevel() != ch.qos.logback.classic.Level.ALL) {
                return;
            }
            // ALL maps to TRACE so everything passes, and any other valid level maps by name. For
            // example, an effective INFO (20) with a DEBUG (10) call gives 20 > 10, so the call
            // returns.
            Level curLevel = lbLog.getEffectiveLevel() == ch.qos.logback.classic.Level.ALL
                    ? Level.TRACE : Level.valueOf(lbLog.getEffectiveLevel().levelStr);

            if (curLevel == null || curLevel.toInt() > level.toInt()) {
                return;
            }
        }
        // Runs only after filtering, so suppressed messages never reach it.
        ThreadLocalHolder.createTraceId(null);
        // The exception is matched by class name alone, so a client disconnect logs one line
        // without a stack trace whatever the detail setting.
        if (this.isClientAbort(e)) {
            this.log(logger, level, message, null);
        } else if (e != null) {
            if (BaseInfo.isDetailErrorLog()) {
                this.log(logger, level, message, e);
            } else {
                // Compact form: the message, or "SYSTEM <LEVEL>" if it is null, then " , " and the
                // exception's toString, e.g. "save failed , java.io.IOException: disk full".
                StringBuffer msg = new StringBuffer();
                if (message == null) {
                    msg.append("SYSTEM ").append(level.toString());
                } else {
                    msg.append(String.valueOf(message));
                }
                msg.append(" , ").append(String.valueOf(e));
                this.log(logger, level, msg.toString(), null);
            }
        } else {
            this.log(logger, level, message, e);
        }
    }

    /**
     * Maps each SLF4J level to its logger method after converting the message with
     * StringUtil.getString; a null throwable logs no stack trace.
     */
    private void log(Logger logger, Level level, Object message, Throwable e) {
        switch (level) {
            case DEBUG:
                logger.debug(StringUtil.getString(message), e);
                break;
            case ERROR:
                logger.error(StringUtil.getString(message), e);
                break;
            case INFO:
                logger.info(StringUtil.getString(message), e);
                break;
            case TRACE:
                logger.trace(StringUtil.getString(message), e);
                break;
            case WARN:
                logger.warn(StringUtil.getString(message), e);
                break;
            default:
                break;
        }
    }

    /**
     * Fills {0}-style indexes with StringUtil.messageFormat. An empty pattern with arguments gets
     * a generated pattern that lists every index; for example, two values give "log format is
     * empty,log values:{0} {1} ".
     */
    private String format(String context, Object... variables) {
        if (StringUtil.isEmpty(context) && variables != null) {
            StringBuffer msg = new StringBuffer();
            for (int i = 0; i < variables.length; i++) {
                msg.append("{").append(i).append("}").append(" ");
            }
            context = "log format is empty,log values:" + msg.toString();
        }
        return StringUtil.messageFormat(context, variables);
    }

    /**********
     * trace **
     **********/

    /*
     * 跟踪
     *
     * */
    public void trace(Object message) {
        this.log(Level.TRACE, message, null);
    }

    /*
     * 跟踪
     *
     * */
    public void trace(String message, Object... args) {
        // The message is formatted even when TRACE turns out to be disabled.
        this.log(Level.TRACE, this.format(message, args), null);
    }

    /*
     * 跟踪
     *
     * */
    public void trace(Object message, Throwable t) {
        this.log(Level.TRACE, message, t);
    }

    /*
     * 跟踪
     *
     * */
    public void trace(Throwable t, String message, Object... args) {
        // Putting the Throwable first keeps this varargs overload distinct from trace(Object,
        // Throwable); the same holds for the other levels.
        this.log(Level.TRACE, this.format(message, args), t);
    }

    /**********
     * debug **
     **********/

    /*
     * 调试
     *
     * */
    public void debug(Object message) {
        this.log(Level.DEBUG, message, null);
    }

    /*
     * 调试
     *
     * */
    public void debug(String message, Object... args) {
        this.log(Level.DEBUG, this.format(message, args), null);
    }

    /*
     * 调试
     *
     * */
    public void debug(Object message, Throwable t) {
        this.log(Level.DEBUG, message, t);
    }

    /*
     * 调试
     *
     * */
    public void debug(Throwable t, String message, Object... args) {
        this.log(Level.DEBUG, this.format(message, args), t);
    }

    /*********
     * info **
     *********/

    /*
     * 信息
     *
     * */
    public void info(Object message) {
        this.log(Level.INFO, message, null);
    }

    /*
     * 信息
     *
     * */
    public void info(String message, Object... args) {
        this.log(Level.INFO, this.format(message, args), null);
    }

    /*
     * 信息
     *
     * */
    public void info(Object message, Throwable t) {
        this.log(Level.INFO, message, t);
    }

    /*
     * 信息
     *
     * */
    public void info(Throwable t, String message, Object... args) {
        this.log(Level.INFO, this.format(message, args), t);
    }

    /*********
     * warn **
     *********/

    /*
     * 警告
     *
     * */
    public void warn(Object message) {
        this.log(Level.WARN, message, null);
    }

    /*
     * 警告
     *
     * */
    public void warn(String message, Object... args) {
        this.log(Level.WARN, this.format(message, args), null);
    }

    /*
     * 警告
     *
     * */
    public void warn(Object message, Throwable t) {
        this.log(Level.WARN, message, t);
    }

    /*
     * 警告
     *
     * */
    public void warn(Throwable t, String message, Object... args) {
        this.log(Level.WARN, this.format(message, args), t);
    }

    /**********
     * error **
     **********/

    /*
     * 错误
     *
     * */
    public void error(Object message) {
        this.log(Level.ERROR, message, null);
    }

    /*
     * 错误
     *
     * */
    public void error(String message, Object... args) {
        this.log(Level.ERROR, this.format(message, args), null);
    }

    /*
     * 错误
     *
     * */
    public void error(Object message, Throwable t) {
        this.log(Level.ERROR, message, t);
    }

    /*
     * 错误
     *
     * */
    public void error(Throwable t, String message, Object... args) {
        this.log(Level.ERROR, this.format(message, args), t);
    }

    private boolean isClientAbort(Throwable e) {
        boolean result = false;
        if (e != null) {
            result = StringUtil.contains(e.getClass().getName(), "ClientAbortException");
        }
        return result;
    }

    private Logger getLogger() {
        return LoggerFactory.getLogger(this.clazz);
    }

    /**
     * These static checks let callers skip building a costly message when a level is off for that
     * class.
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

    /**
     * As a logback pattern converter, returns the line number of the first stack frame whose class
     * name equals the logger name, or of the first frame if none matches, and "?" when there is no
     * caller data. Because loggers here are named after their class, this finds the calling line
     * rather than a line in this facade.
     */
    @Override
    public String convert(ILoggingEvent event) {
        int index = 0;
        StackTraceElement[] ste = event.getCallerData();
        if (ste != null && ste.length > 0) {
            for (int i = 0; i < ste.length; i++) {
                if (ste[i].getClassName().equals(event.getLoggerName())) {
                    index = i;
                    break;
                }
            }

            return Integer.toString(ste[index].getLineNumber());
        }
        return "?";
    }

    /**
     * Stores the operator user for the current thread only.
     */
    public static void setOprUser(String oprUser) {
        ThreadLocalHolder.setLocalOprUser(oprUser);
    }
}
