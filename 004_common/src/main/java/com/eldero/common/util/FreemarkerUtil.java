/*
 * Renders FreeMarker templates from the web application's /WEB-INF/templates folder into strings
 * through one shared static Configuration. initFreemarker must run first and builds that
 * configuration only once. setDebug changes how often templates are rechecked, and only after
 * init. processFTL looks a template up through the configuration and returns the rendered text, or
 * null on any failure; its second overload wraps a single key/value pair into the data map.
 */
package com.eldero.common.util;

import com.eldero.common.util.log.LogWriter;

import freemarker.cache.MruCacheStorage;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;

public class FreemarkerUtil {
	/**
	 * Stays null until initFreemarker runs; a processFTL call before that fails inside its try
	 * block and returns null.
	 */
	private static Configuration configuration = null;

	/**
	 * Being synchronized, together with the null check, means repeated or concurrent calls build
	 * at most one configuration.
	 */
	public static synchronized void initFreemarker(ServletContext servletContext) {
		if (configuration != null) return;
		configuration = new Configuration();
		configuration.setDefaultEncoding("utf-8");
		configuration.setOutputEncoding("utf-8");
		configuration.setServletContextForTemplateLoading(servletContext, "/WEB-INF/templates");
		configuration.setEncoding(Locale.getDefault(), "utf-8");
		// Keeps up to 20 templates strongly referenced and up to 10000 softly referenced before
		// they can be evicted.
		configuration.setCacheStorage(new MruCacheStorage(20, 10000));

		// A failing setting is only logged, and the settings after it in this block are skipped,
		// while the encodings and template loader above stay applied.
		try {
			// Numbers print with no grouping and at most two decimals, e.g. 1234.567 renders as
			// 1234.57 and 3.0 as 3.
			configuration.setNumberFormat("0.##");
			configuration.setSetting(Configuration.TEMPLATE_UPDATE_DELAY_KEY, "3600");
			configuration.setSetting(Configuration.WHITESPACE_STRIPPING_KEY, "true");
			configuration.setSetting(Configuration.URL_ESCAPING_CHARSET_KEY, "utf-8");
			configuration.setSetting(Configuration.DATE_FORMAT_KEY, "yyyy-MM-dd");
			configuration.setSetting(Configuration.TIME_FORMAT_KEY, "HH:mm:ss");
			// Missing or null values render as empty text instead of stopping the template with an
			// error.
			configuration.setClassicCompatible(true);
			configuration.setSetting(Configuration.DATETIME_FORMAT_KEY, "yyyy-MM-dd HH:mm:ss");

		} catch (TemplateException e) {
			LogWriter.error(e);
		}
	}

	/**
	 * A delay of 0 rechecks the template source on every getTemplate call, so edits show at once;
	 * false restores the 3600-second delay.
	 */
	public static void setDebug(boolean debug) {
		try {
			if(configuration != null){
				if (debug) {
					configuration.setSetting(Configuration.TEMPLATE_UPDATE_DELAY_KEY, "0");
				}
				else {
					configuration.setSetting(Configuration.TEMPLATE_UPDATE_DELAY_KEY, "3600");
				}
			}
		} catch (TemplateException e) {
			LogWriter.error(e);
		}
	}

	public static String processFTL(String name, Map<String, ?> data) {
		StringWriter out = new StringWriter();
		String ret = null;
		try {
			Template template = configuration.getTemplate(name);
			template.process(data, out);
			ret = out.toString();
		} catch (Exception e) {
			LogWriter.error(e);
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				LogWriter.warn(e);
			}
		}
		return ret;
	}

	/**
	 * Exposes one value under key, e.g. key "user" makes ${user} available to the template.
	 */
	public static String processFTL(String name, String key, Object object) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, object);
		return processFTL(name, map);
	}
}
