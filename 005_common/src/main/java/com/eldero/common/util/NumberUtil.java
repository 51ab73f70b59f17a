/*
 * Converts arbitrary objects to primitive numbers by turning them into text through
 * StringUtil.getString and parsing that text with Commons Lang NumberUtils. Text that does not
 * parse gives 0, or the supplied default, instead of throwing. The comparison helpers compare
 * through doubleValue and return false when either side is null.
 */
package com.eldero.common.util;

import org.apache.commons.lang.math.NumberUtils;

/**
 * 数字工具类
 */
public class NumberUtil {
	
	/**
	 * 获取float类型数字
	 */
	public static float getFloat(Object obj) {
		return NumberUtils.toFloat(StringUtil.getString(obj));
	}
	
	/**
	 * 获取long类型数字
	 */
	public static long getLong(Object obj) {
		return NumberUtils.toLong(StringUtil.getString(obj));
	}
	
	/**
	 * 获取double类型数字
	 */
	public static double getDouble(Object obj) {
		return NumberUtils.toDouble(StringUtil.getString(obj));
	}
	
	/**
	 * 获取int类型数字
	 */
	public static int getInt(Object obj){
		String stringData = StringUtil.getString(obj);
		// NumberUtils.toInt would reject decimal text and return 0, so the fraction is cut off
		// first; "12.7" becomes "12" and then 12, and "-3.9" gives -3. The two-argument getInt
		// does no cutting, so "12.7" there returns the default.
		if (stringData.contains(".")) {
			stringData = stringData.split("\\.")[0];
		}

		return NumberUtils.toInt(stringData);
	}
	
	/**
	 * 获取float类型数字
	 */
	public static float getFloat(Object obj,float defaultValue) {
		String stringData = StringUtil.getString(obj);
		if (stringData.contains(".")) {
			stringData = stringData.split("\\.")[0];
		}

		return NumberUtils.toFloat(StringUtil.getString(obj),defaultValue);
	}
	
	/**
	 * 获取long类型数字
	 */
	public static long getLong(Object obj,long defaultValue) {
		return NumberUtils.toLong(StringUtil.getString(obj),defaultValue);
	}
	
	/**
	 * 获取double类型数字
	 */
	public static double getDouble(Object obj,double defaultValue) {
		return NumberUtils.toDouble(StringUtil.getString(obj),defaultValue);
	}
	
	/**
	 * 获取int类型数字
	 */
	public static int getInt(Object obj,int defaultValue){
		return NumberUtils.toInt(StringUtil.getString(obj),defaultValue);
	}
	
	/**
	 * 判断字符串是否为数字（支持科学计数法）（支持16进制）
	 */
	public static boolean isNumeric(String str) {
		// Returns false for null or empty input.
		return NumberUtils.isNumber(str);
	}
	
	/**
	 * 判断字符串是否不为数字（支持科学计数法）（支持16进制）
	 */
	public static boolean isNotNumeric(String str) {
		return !isNumeric(str);
	}
	
	/**
	 * 判断两个数是否相等
	 */
	public static boolean equals(Number number1, Number number2) {
		if(number1 == null || number2 == null){
			return false;
		}
		// Comparing as double means two longs above 2^53 can compare equal; 9007199254740993L and
		// 9007199254740992L both become 9007199254740992.0. NaN is never equal to anything, itself
		// included.
		if (number1.doubleValue() == number2.doubleValue()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 判断number1是否比number2大
	 */
	public static boolean great(Number number1,Number number2) {
		// Because null gives false here and in less, both great and less can be false for the same
		// pair.
		if(number1 == null || number2 == null){
			return false;
		}
		if (number1.doubleValue() > number2.doubleValue()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 判断number1是否比number2小
	 */
	public static boolean less(Number number1,Number number2) {
		if(number1 == null || number2 == null){
			return false;
		}
		if (number1.doubleValue() < number2.doubleValue()) {
			return true;
		} else {
			return false;
		}
	}
}
