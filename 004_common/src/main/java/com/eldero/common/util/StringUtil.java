/*
 * Extends Commons Lang StringUtils with extra helpers for conversion, replacement, splitting,
 * escaping and UTF-8 URL coding, so callers reach both sets of methods through one class. Helpers
 * here either check for null themselves or call Commons methods that accept null.
 */
package com.eldero.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.StringEscapeUtils;

/**
 * 字符串工具类，通用方法沿用commons-lang的StringUtils
 */
public class StringUtil extends StringUtils {

	private static final String UTF8 = "UTF-8";

	/**
	 * 取字符串，null返回空串
	 */
	public static String getString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 取字符串，为空时返回默认值
	 */
	public static String getString(Object obj, String defaultValue) {
		String str = getString(obj);
		// Empty means null or zero length, so a value made only of spaces is kept; getString(null,
		// "x") gives "x".
		return isEmpty(str) ? defaultValue : str;
	}

	/**
	 * 清空StringBuffer
	 */
	public static void cleanStringBuffer(StringBuffer buffer) {
		if (buffer != null) {
			buffer.setLength(0);
		}
	}

	/**
	 * 路径统一为"/"分隔，去掉重复的"/"；isDir为true时保证以"/"结尾
	 */
	public static String convertPath(String path, boolean isDir) {
		if (path == null) {
			return null;
		}
		// Backslashes become slashes first, then runs of slashes are collapsed; a\b//c becomes
		// a/b/c.
		String result = path.replace('\\', '/').replaceAll("/{2,}", "/");
		if (isDir && !result.endsWith("/")) {
			result = result + "/";
		}
		return result;
	}

	public static String getUUIDString() {
		// Gives the 32 hex digits of a random UUID with the dashes removed.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static boolean equalsIgnoreCase(String str1, String str2) {
		return StringUtils.equalsIgnoreCase(str1, str2);
	}

	/**
	 * 替换，ignoreCase为true时不区分大小写
	 */
	public static String replace(String text, String searchString, String replacement, boolean ignoreCase) {
		if (!ignoreCase) {
			// The case-sensitive path uses Commons Lang replace, which replaces every occurrence.
			return replace(text, searchString, replacement);
		}
		return org.apache.commons.lang3.StringUtils.replaceIgnoreCase(text, searchString, replacement);
	}

	/**
	 * 替换第一个匹配的字符串（非正则）
	 */
	public static String replaceFirst(String text, String searchString, String replacement) {
		// A max of 1 stops after the first match. replaceFirst("a.a", ".", "-") gives "a-a",
		// because the dot is taken literally and not as a regex.
		return replace(text, searchString, replacement, 1);
	}

	public static String removeString(String str, String remove) {
		return remove(str, remove);
	}

	public static String removeWhitespace(String str) {
		return deleteWhitespace(str);
	}

	/**
	 * 去掉回车换行
	 */
	public static String removeEnter(String str) {
		return str == null ? null : str.replaceAll("[\r\n]", "");
	}

	/**
	 * 去掉HTML标签
	 */
	public static String removeHTML(String str) {
		return str == null ? null : str.replaceAll("<[^>]*>", "");
	}

	/**
	 * 以逗号分隔为列表
	 */
	public static List<String> toStringList(String str) {
		return toStringList(str, ",");
	}

	public static List<String> toStringList(String str, String separator) {
		// The Commons split drops empty tokens, so "a,,b" gives [a, b]. Null gives an empty list,
		// and the result is an ArrayList that callers can modify.
		String[] arr = split(str, separator);
		return arr == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(arr));
	}

	/**
	 * 按行拆分
	 */
	public static List<String> toLines(String str) {
		List<String> lines = new ArrayList<String>();
		if (str != null) {
			// Handles both \n and \r\n line endings; an empty string gives one empty line.
			lines.addAll(Arrays.asList(str.split("\r?\n")));
		}
		return lines;
	}

	public static String messageFormat(String format, Object... arguments) {
		// With no arguments, the format is returned untouched, so its quotes and braces are not
		// processed by MessageFormat.
		if (arguments == null || arguments.length == 0) {
			return format;
		}
		return MessageFormat.format(format, arguments);
	}

	/**
	 * JS字符串转义：引号、反斜杠、斜杠和控制字符，中文等非ASCII字符保持原样
	 */
	public static String escapeJS(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (char c : str.toCharArray()) {
			switch (c) {
			case '\'':
			case '"':
			case '\\':
			case '/':
				// Each of these characters gets a backslash in front; it's becomes it\'s, and </
				// becomes <\/.
				sb.append('\\').append(c);
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				if (c < 32) {
					// Other control characters become a backslash, u and four hex digits;
					// character 1 becomes backslash-u0001.
					sb.append(String.format("\\u%04X", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	public static String escapeHTML(String str) {
		return StringEscapeUtils.escapeHtml4(str);
	}

	public static String escapeXml(String str) {
		return StringEscapeUtils.escapeXml10(str);
	}

	public static String escapeXSS(String str) {
		// XSS escaping reuses XML 1.0 escaping.
		return escapeXml(str);
	}

	/**
	 * 可安全输出到页面的字符串，null返回空串
	 */
	public static String getSafeString(String str) {
		// null becomes an empty string before escaping, so the result is never null.
		return escapeXml(getString(str));
	}

	/**
	 * URL编码(UTF-8)
	 */
	public static String encoder(String str) {
		try {
			return str == null ? null : URLEncoder.encode(str, UTF8);
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * URL解码(UTF-8)
	 */
	public static String decoder(String str) {
		try {
			return str == null ? null : URLDecoder.decode(str, UTF8);
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * 只编码URL中的非ASCII字符（如中文）
	 */
	public static String encodeChineseUrl(String url) {
		if (url == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			// Spaces become %20, not the + that URLEncoder produces. Each non-ASCII character is
			// encoded on its own as UTF-8, so 中 becomes %E4%B8%AD.
			if (c > 0x7f || c == ' ') {
				sb.append(c == ' ' ? "%20" : encoder(String.valueOf(c)));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
