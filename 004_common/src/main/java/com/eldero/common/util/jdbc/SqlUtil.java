/*
 * Holds stateless SQL helpers: a regex screen for injection patterns, wildcard wrapping for LIKE
 * values, truncation of timestamps to DATE values, and default column lengths. resolvingLength
 * feeds fixLengthAndDecimal, which turns a ColumnType and an optional length into the text inside
 * a DDL type's parentheses.
 */
package com.eldero.common.util.jdbc;

import com.eldero.common.annotation.ColumnType;
import com.eldero.common.basedao.LikeType;
import com.eldero.common.util.StringUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.commons.lang.time.DateUtils;

/**
 * SQL工具类：注入检查、like值、日期参数、字段长度
 */
public class SqlUtil {

	/**
	 * 注入特征：多语句、注释、union查询、恒真条件、延时/文件函数
	 */
	private static final Pattern[] INJECTION_PATTERNS = new Pattern[] {
			Pattern.compile(";\\s*\\S"),
			Pattern.compile("--|/\\*"),
			Pattern.compile("\\bunion\\b(\\s+all)?\\s+select\\b", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\bor\\b\\s*(['\"]?)(\\w+)\\1\\s*=\\s*(['\"]?)\\2\\3(\\s|$|\\))", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\b(sleep|benchmark|load_file|xp_cmdshell)\\s*\\(", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\binto\\s+(outfile|dumpfile)\\b", Pattern.CASE_INSENSITIVE) };

	/**
	 * 检查SQL是否安全（不含注入特征）
	 */
	public static boolean isSafeSql(String sql) {
		if (StringUtil.isEmpty(sql)) {
			return true;
		}
		String text = sql.trim();
		// 语句末尾的分号不算多语句
		if (text.endsWith(";")) {
			text = text.substring(0, text.length() - 1);
		}
		// A hit from any one pattern rejects the text. For "id=1 or 1=1" the fourth pattern
		// matches because the same token, 1, sits on both sides of the equals sign.
		for (Pattern pattern : INJECTION_PATTERNS) {
			if (pattern.matcher(text).find()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 按like类型加%
	 */
	public static String getLikeValue(String value, LikeType likeType) {
		if (value == null || likeType == null) {
			return value;
		}
		// A null value or a null type comes back unchanged before this switch. For "ab", L gives
		// "%ab", R gives "ab%", and any other LikeType gives "%ab%".
		switch (likeType) {
		case L:
			return "%" + value;
		case R:
			return value + "%";
		default:
			return "%" + value + "%";
		}
	}

	/**
	 * 日期时间转为日期（去掉时分秒），用于DATE类型字段
	 */
	public static Date DateTimeToDate(Date date) {
		if (date == null) {
			return null;
		}
		// DateUtils.truncate zeroes the time fields in the default time zone, so 13:45 becomes
		// 00:00 of the same day. Returning a java.sql.Date lets JDBC bind the value as a DATE.
		return new java.sql.Date(DateUtils.truncate(date, Calendar.DATE).getTime());
	}

	/**
	 * 字段类型的默认长度与精度：{长度, 小数位}
	 */
	public static int[] resolvingLength(ColumnType type, int decimalLength) {
		// Types not listed get {0, 0}, which fixLengthAndDecimal reads as taking no length.
		// decimalLength only reaches the result for NUMERIC, DOUBLE and FLOAT.
		switch (type) {
		case INT:
			return new int[] { 11, 0 };
		case BIGINT:
			return new int[] { 20, 0 };
		case NUMERIC:
		case DOUBLE:
		case FLOAT:
			return new int[] { 18, decimalLength };
		case VARCHAR:
			return new int[] { 255, 0 };
		case CHAR:
			return new int[] { 1, 0 };
		default:
			return new int[] { 0, 0 };
		}
	}

	/**
	 * DDL中括号内的长度：不带长度的类型返回空串，未给长度时取默认值
	 */
	public static String fixLengthAndDecimal(ColumnType type, String length) {
		// Passing 2 as the decimal count means a NUMERIC, DOUBLE or FLOAT with no length becomes
		// "18,2" and a VARCHAR becomes "255". A type whose default is 0 returns "" even when a
		// length is given.
		int[] defaults = resolvingLength(type, 2);
		if (defaults[0] == 0) {
			return "";
		}
		if (StringUtil.isNotEmpty(length)) {
			return length.trim();
		}
		if (type == ColumnType.NUMERIC || type == ColumnType.DOUBLE || type == ColumnType.FLOAT) {
			return defaults[0] + "," + defaults[1];
		}
		return String.valueOf(defaults[0]);
	}
}
