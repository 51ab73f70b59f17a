/*
 * Servlet listener that sets the APP_NAME system property to the servlet context name, loads log4j
 * through Spring's Log4jConfigListener, and then configures the jdbc.sqltiming logger.
 */
package com.eldero.common.log;

import com.eldero.common.util.LogUtil;

import javax.servlet.ServletContextEvent;

import org.springframework.web.util.Log4jConfigListener;

/**
 *@desc log4j监听类，加载log4j配置
 */
public class Log4jListener extends Log4jConfigListener {

    /**
     * 初始化log4j
     * 
     * @param event
     */
    @Override
    public void contextInitialized(ServletContextEvent event) {
        //设置应用名
        System.setProperty("APP_NAME", event.getServletContext().getServletContextName());

        // APP_NAME is set before this call so the configuration loaded here can already read it.
        super.contextInitialized(event);

        //配置慢sql日志
        configureSlowSqlLog(event);
    }

    /**
     * 配置慢sql日志
     * 
     * @param event
     */
    private void configureSlowSqlLog(ServletContextEvent event) {
        LogUtil.setLogLevel("jdbc.sqltiming", "warn",
                LogUtil.createDailyFileLog("slowsql", event.getServletContext().getRealPath("") + "/WEB-INF/logs/slow_sql/sql",
                        event.getServletContext().getServletContextName()), false);
    }

}
