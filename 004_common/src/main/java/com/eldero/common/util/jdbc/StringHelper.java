/*
 * Builds pieces of SQL text: short numbered column aliases and separator-joined lists, through
 * static methods that keep no state.
 */
package com.eldero.common.util.jdbc;

import java.util.Iterator;

/**
 * SQL片段字符串工具：分页时为查询列生成别名、拼接别名列表
 */
public class StringHelper {

	/**
	 * 生成唯一的列别名：描述小写、去掉非字母数字字符（最多10个字符），后接序号和下划线，如 page0_
	 */
	public static String generateAlias(String description, int unique) {
		// Underscores survive the filter, so "Page Info" with 0 gives "pageinfo0_". A null
		// description throws.
		String root = description.toLowerCase().replaceAll("[^a-z0-9_]", "");
		if (root.length() > 10) {
			root = root.substring(0, 10);
		}
		return new StringBuilder(root).append(unique).append('_').toString();
	}

	/**
	 * 以分隔符拼接各元素
	 */
	public static String join(String separator, Iterator<?> objects) {
		// An empty iterator yields "", and the separator is placed only between elements.
		StringBuilder buf = new StringBuilder();
		if (objects.hasNext()) {
			buf.append(objects.next());
		}
		while (objects.hasNext()) {
			buf.append(separator).append(objects.next());
		}
		return buf.toString();
	}
}
