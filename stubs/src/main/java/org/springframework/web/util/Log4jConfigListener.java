package org.springframework.web.util;

import java.io.FileNotFoundException;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.log4j.LogManager;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;
import org.springframework.util.ResourceUtils;
import org.springframework.util.SystemPropertyUtils;

/**
 * Stand-in for Spring 4's org.springframework.web.util.Log4jConfigListener, which Spring 5 no
 * longer ships (com.eldero.common.log.Log4jListener extends it). Does what that listener did for
 * log4j 1.2: at start, configures log4j from the file named by the context parameter
 * "log4jConfigLocation" (a URL, "classpath:" location or path in the web application; ${...}
 * system properties resolved; ".xml" read as DOM configuration, else as properties); without the
 * parameter log4j keeps its own default configuration. At stop, shuts log4j down.
 */
public class Log4jConfigListener implements ServletContextListener {

	public static final String CONFIG_LOCATION_PARAM = "log4jConfigLocation";

	/**
	 * Unlike Spring 4's listener, this stub never sets the web-app root system property and
	 * ignores log4jRefreshInterval.
	 */
	@Override
	public void contextInitialized(ServletContextEvent event) {
		ServletContext servletContext = event.getServletContext();
		String location = servletContext.getInitParameter(CONFIG_LOCATION_PARAM);
		if (location == null) {
			return;
		}
		location = SystemPropertyUtils.resolvePlaceholders(location.trim());
		try {
			if (!ResourceUtils.isUrl(location)) {
				location = WebUtils.getRealPath(servletContext, location);
			}
			if (location.toLowerCase().endsWith(".xml")) {
				DOMConfigurator.configure(ResourceUtils.getURL(location));
			} else {
				PropertyConfigurator.configure(ResourceUtils.getURL(location));
			}
		} catch (FileNotFoundException ex) {
			throw new IllegalArgumentException("Invalid '" + CONFIG_LOCATION_PARAM + "' parameter: " + ex.getMessage());
		}
	}

	@Override
	public void contextDestroyed(ServletContextEvent event) {
		LogManager.shutdown();
	}
}
