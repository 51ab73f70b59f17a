/*
 * Formats dates as text with a pattern through Commons Lang, using the default time zone and
 * locale.
 */
package com.eldero.common.util;

import java.util.Date;

import org.apache.commons.lang.time.DateFormatUtils;

/**
 * 日期工具类
 */
public class DateUtil {

	/**
	 * 按格式输出日期，null返回空串
	 */
	public static String dateToString(Date date, String pattern) {
		return date == null ? "" : DateFormatUtils.format(date, pattern);
	}

	/**
	 * 按格式输出当前时间
	 */
	public static String getCurrDate(String pattern) {
		return dateToString(new Date(), pattern);
	}
}
