/*
 * Renders a FreeMarker template supplied as text against a map of variables and returns the
 * output. Every call parses the text anew against one shared static Configuration.
 */
package com.eldero.common.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Map;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

/**
 * 解析字符串模板(FreeMarker语法)
 */
public class TemplateParser {

	private static final Configuration CONFIGURATION = new Configuration(Configuration.VERSION_2_3_32);

	public static String parserTemplate(String templateContent, Map<String, Object> vars) {
		try {
			// StringUtil.getString normalizes the content before parsing. Any parse or render
			// failure below is rethrown as an unchecked IllegalArgumentException wrapping the
			// cause, so callers handle no checked exceptions.
			Template template = new Template("template", new StringReader(StringUtil.getString(templateContent)), CONFIGURATION);
			StringWriter writer = new StringWriter();
			template.process(vars, writer);
			return writer.toString();
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		} catch (TemplateException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
