/*
 * Spring configuration, created only when logging.pattern.console is set, that after construction
 * sets that property as the pattern of the root logger's CONSOLE appender. It requires logback,
 * with a ConsoleAppender named CONSOLE whose encoder wraps a PatternLayout; otherwise the lookups
 * or casts fail at startup.
 */
package com.eldero.common.util.log;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.PatternLayout;
import ch.qos.logback.core.ConsoleAppender;
import ch.qos.logback.core.encoder.LayoutWrappingEncoder;

import javax.annotation.PostConstruct;

import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

@Configuration
@ConditionalOnProperty(value = "logging.pattern.console")
@Order(Ordered.HIGHEST_PRECEDENCE)
public class LogConfiguration {
    @Value("${logging.pattern.console}")
    private String pattern;

    @PostConstruct
    public void initLog() {
        LoggerContext loggerContext = (LoggerContext) LoggerFactory.getILoggerFactory();
        ch.qos.logback.classic.Logger logger = loggerContext.getLogger("ROOT");
        ConsoleAppender appender = (ConsoleAppender) logger.getAppender("CONSOLE");
        LayoutWrappingEncoder encoder = (LayoutWrappingEncoder) appender.getEncoder();
        PatternLayout layout = (PatternLayout) encoder.getLayout();
        // The new pattern takes effect only after start() parses it again.
        layout.setPattern(pattern);
        layout.start();
    }
}
