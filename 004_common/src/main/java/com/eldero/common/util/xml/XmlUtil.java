/*
 * Replaces characters that XML does not permit with spaces. Optionally this happens only when the
 * text carries MsoNormal classes or mso- style properties.
 */
package com.eldero.common.util.xml;

import java.util.regex.Pattern;

public class XmlUtil {

	/**
	 * 过滤XML不合法字符
	 * 
	 * @param content
	 */
	public static String filterIllegalCharacter(String content) {
		return filterIllegalCharacter(content, false);
	}

	/**
	 * 过滤XML不合法字符
	 * 
	 * @param content
	 * @param removeWordCss
	 *            为true时仅过滤含Word样式的内容
	 */
	public static String filterIllegalCharacter(String content, boolean removeWordCss) {
		if (removeWordCss) {
			if (isMsoContent(content)) {
				return removeIllegalChars(content);
			}
		} else {
			return removeIllegalChars(content);
		}
		return content;
	}

	private static boolean isMsoContent(String content) {
		// Matches an opening tag whose attributes contain class MsoNormal or an mso- style
		// property.
		if (Pattern.compile("((?i)<\\w[^>]*(( class=\"?MsoNormal\"?)|(=\"mso-)|( mso-)))", Pattern.CASE_INSENSITIVE).matcher(content).find()) {
			return true;
		} else {
			return false;
		}
	}

	private static String removeIllegalChars(String s) {
		// Null or whitespace-only input returns "" rather than the original text.
		if ((s == null) || (s.trim().length() == 0)) {
			return "";
		}
		// 按码点检查，保留合法的代理对字符
		for (int i = 0; i < s.length();) {
			int c = s.codePointAt(i);
			if (!isValidChar(c)) {
				s = s.substring(0, i) + " " + s.substring(i + 1);
				i++;
			} else {
				i += Character.charCount(c);
			}
		}
		return s;
	}

	private static boolean isValidChar(int c) {
		// Allowed are tab, LF, CR, U+0020 to U+D7FF, U+E000 to U+FFFD and U+10000 to U+10FFFF.
		if (((c >= 32) && (c <= 55295)) || (c == 10) || (c == 9) || (c == 13) || ((c >= 57344) && (c <= 65533)) || ((c >= 65536) && (c <= 1114111))) {
			return true;
		}
		return false;
	}
}
