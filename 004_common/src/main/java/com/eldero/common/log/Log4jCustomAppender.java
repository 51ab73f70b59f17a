/*
 * Log4j appender that renders each event on the com.eldero loggers as an insert into the log table
 * and sends it to the Spring bean log4jService rather than over a JDBC connection. Values are
 * quote-escaped before rendering, and nothing is written until BaseInfo is prepared.
 */
package com.eldero.common.log;

import com.eldero.common.BaseInfo;
import com.eldero.common.service.Log4jService;
import com.eldero.common.util.SpringUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.jdbc.JDBCAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 *@desc log4j自定义附加器，保存日志处理需要入数据库的日志
 */
public class Log4jCustomAppender extends JDBCAppender {

    private Log4jService logService;

    private Log4jCustomAppender(){}

    /**
     * Registers one appender on the "com.eldero" logger; calling this twice adds a second appender
     * and each event is written twice.
     */
    public static void initLog4jDb(){
        Log4jCustomAppender appender = new Log4jCustomAppender();
        String sql = "insert into log (logname,username,class,mothod,createtime,loglevel,msg) " +
                     "values ('%X{userId}','%X{userName}','%C','%M','%d{yyyy-MM-dd HH:mm:ss}','%p','%m')";
        // In log4j's JDBCAppender the SQL also becomes the pattern layout, so the %X, %C, %M, %d,
        // %p and %m placeholders are filled for each event.
        appender.setSql(sql);

        // A buffer of one writes each event as soon as it is appended.
        appender.setBufferSize(1);
        Logger logger = Logger.getLogger("com.eldero");
        logger.addAppender(appender);
    }

    @Override
    protected String getLogStatement(LoggingEvent event) {
        Map<?, ?> properties = event.getProperties();
        Map<Object, Object> escapedProperties = new HashMap<>();
        if (properties != null) {
            for (Map.Entry<?, ?> entry : properties.entrySet()) {
                Object value = entry.getValue();
                escapedProperties.put(entry.getKey(), value == null ? null : escapeSqlLiteral(value.toString()));
            }
        }
        // The layout formats a copy that carries the escaped message and MDC values.
        LoggingEvent escapedEvent = new LoggingEvent(event.getFQNOfLoggerClass(), event.getLogger(), event.getTimeStamp(),
                event.getLevel(), escapeSqlLiteral(event.getRenderedMessage()), event.getThreadName(),
                event.getThrowableInformation(), event.getNDC(), event.getLocationInformation(), escapedProperties);
        return getLayout().format(escapedEvent);
    }

    private static String escapeSqlLiteral(String value) {
        // Doubles each single quote, so the message it's becomes it''s and stays inside its quoted
        // value.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    protected void execute(String sql) {
        // The service bean is looked up by name on first use and then cached.
        if (BaseInfo.isPrepared()) {
            if (logService == null) {
                logService = SpringUtil.getBean("log4jService", Log4jService.class);
            }
            try {
                logService.addLogs(sql);
            } catch (Exception ex) {
               
            }
        }
    }

    @Override
    protected void closeConnection(Connection con) {
        
    }

    @Override
    protected Connection getConnection() throws SQLException {
        return null;
    }

}
