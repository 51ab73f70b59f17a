package com.eldero.common.util;

import java.math.BigDecimal;

import org.apache.commons.lang.RandomStringUtils;

/**
 * 数学工具类
 */
public class MathUtil
{
	// 默认除法运算精度
	public static final int DEFAULT_DIV_SCALE = 2;

	/**
	 * 生成随机数
	 * 
	 * @param numLength
	 *            生成随机数的位数
	 * @return 返回生成的一串随机数字
	 */
	public static String randomNumeric(Integer numLength)
	{
		// A null length throws on unboxing. The digits come from a non-cryptographic random
		// source.
		return RandomStringUtils.randomNumeric(numLength);
	}

	/**
	 * 提供（相对）精确的加法运算。
	 * 
	 * @param double1
	 *            被加数
	 * @param double2
	 *            加数
	 * @return 两个参数的和
	 */
	public static double add(double double1, double double2)
	{
		// Going through Double.toString avoids binary noise, for example 0.1 + 0.2 gives 0.3
		// rather than 0.30000000000000004.
		BigDecimal b1 = new BigDecimal(Double.toString(double1));
		BigDecimal b2 = new BigDecimal(Double.toString(double2));
		return b1.add(b2).doubleValue();
	}
	
	/**
	 * 提供（相对）精确的加法运算。
	 * 
	 * @param s1
	 *            被加数
	 * @param s2
	 *            加数
	 * @return 两个参数的和
	 */
	public static String add(String s1,String s2)
	{
		// Throws NumberFormatException for a null or non-numeric string.
		BigDecimal b1 = new BigDecimal(s1);
		BigDecimal b2 = new BigDecimal(s2);
		// The result keeps the larger scale of the two inputs, for example "1.10" + "2" gives
		// "3.10".
		return b1.add(b2).toString();
	}

	/**
	 * 提供（相对）精确的减法运算。
	 * 
	 * @param double1
	 *            被减数
	 * @param double2
	 *            减数
	 * @return 两个参数的差
	 */
	public static double subtract(double double1, double double2)
	{
		BigDecimal b1 = new BigDecimal(Double.toString(double1));
		BigDecimal b2 = new BigDecimal(Double.toString(double2));
		return b1.subtract(b2).doubleValue();
	}
	
	/**
	 * 提供（相对）精确的减法运算。
	 * 
	 * @param s1
	 *            被减数
	 * @param s2
	 *            减数
	 * @return 两个参数的差
	 */
	public static String subtract(String s1,String s2)
	{
		BigDecimal b1 = new BigDecimal(s1);
		BigDecimal b2 = new BigDecimal(s2);
		return b1.subtract(b2).toString();
	}

	/**
	 * 提供（相对）精确的乘法运算。
	 * 
	 * @param double1
	 *            被乘数
	 * @param double2
	 *            乘数
	 * @return 两个参数的积
	 */
	public static double multiply(double double1, double double2)
	{
		BigDecimal b1 = new BigDecimal(Double.toString(double1));
		BigDecimal b2 = new BigDecimal(Double.toString(double2));
		return b1.multiply(b2).doubleValue();
	}
	
	/**
	 * 提供（相对）精确的乘法运算。
	 * 
	 * @param s1
	 *            被乘数
	 * @param s2
	 *            乘数
	 * @return 两个参数的积
	 */
	public static String multiply(String s1,String s2)
	{
		BigDecimal b1 = new BigDecimal(s1);
		BigDecimal b2 = new BigDecimal(s2);
		// The scale of the product is the sum of the input scales, for example "1.5" * "2.25"
		// gives "3.375".
		return b1.multiply(b2).toString();
	}

	/**
	 * 提供（相对）精确的除法运算，当发生除不尽的情况时，精度默认2，以后的数字按银行家舍入法舍入。
	 * 
	 * @param double1
	 *            被除数
	 * @param double2
	 *            除数
	 * @return 两个参数的商
	 */
	public static double divide(double double1, double double2)
	{
		return divide(double1, double2, DEFAULT_DIV_SCALE);
	}

	/**
	 * 提供（相对）精确的除法运算，当发生除不尽的情况时，由scale参数指 定精度，以后的数字按银行家舍入法舍入。
	 * 
	 * @param double1
	 *            被除数
	 * @param double2
	 *            除数
	 * @param scale
	 *            表示表示需要精确到小数点以后几位
	 * @return 两个参数的商
	 */
	public static double divide(double double1, double double2, int scale)
	{
		// Uses half-even rounding, for example 2.345 at scale 2 gives 2.34, while 2.355 gives
		// 2.36.
		return divide(double1, double2, scale, BigDecimal.ROUND_HALF_EVEN);
	}
	
	/**
	 * 提供（相对）精确的除法运算，当发生除不尽的情况时，由scale参数指 定精度，以后的数字根据ly指定的模式舍入。
	 * 
	 * @param double1
	 *            被除数
	 * @param double2
	 *            除数
	 * @param scale
	 *            表示表示需要精确到小数点以后几位
	 * @param ly
	 *            表示采用何种模式舍入
	 * @return 两个参数的商
	 */
	public static double divide(double double1, double double2, int scale, int ly)
	{
		// A negative scale is rejected before BigDecimal is built.
		if (scale < 0)
		{
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		BigDecimal b1 = new BigDecimal(Double.toString(double1));
		BigDecimal b2 = new BigDecimal(Double.toString(double2));
		// A zero divisor throws ArithmeticException. The ly argument must be one of the
		// BigDecimal.ROUND_* constants.
		return b1.divide(b2, scale, ly).doubleValue();
	}
	
	/**
	 * 提供（相对）精确的除法运算，当发生除不尽的情况时，精度默认2，以后的数字按银行家舍入法舍入。
	 * 
	 * @param s1
	 *            被除数
	 * @param s2
	 *            除数
	 * @return 两个参数的商
	 */
	public static String divide(String s1,String s2)
	{
		return divide(s1, s2, DEFAULT_DIV_SCALE);
	}

	/**
	 * 提供（相对）精确的除法运算，当发生除不尽的情况时，由scale参数指 定精度，以后的数字按银行家舍入法舍入。
	 * 
	 * @param s1
	 *            被除数
	 * @param s2
	 *            除数
	 * @param scale
	 *            表示表示需要精确到小数点以后几位
	 * @return 两个参数的商
	 */
	public static String divide(String s1, String s2, int scale )
	{
		return divide(s1, s2, scale, BigDecimal.ROUND_HALF_EVEN);
	}
	
	/**
	 * 提供（相对）精确的除法运算，当发生除不尽的情况时，由scale参数指 定精度，以后的数字根据ly指定的模式舍入。
	 * 
	 * @param s1
	 *            被除数
	 * @param s2
	 *            除数
	 * @param scale
	 *            表示表示需要精确到小数点以后几位
	 * @param ly
	 *            表示采用何种模式舍入
	 * @return 两个参数的商
	 */
	public static String divide(String s1, String s2, int scale, int ly)
	{
		if (scale < 0)
		{
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		BigDecimal b1 = new BigDecimal(s1);
		BigDecimal b2 = new BigDecimal(s2);
		// The result always has exactly scale digits after the point, for example "1" / "3" gives
		// "0.33".
		return b1.divide(b2, scale, ly).toString();
	}

	/**
	 * 提供（相对）精确的舍入处理功能（银行家舍入法）。
	 * 
	 * @param value 需要舍入的数字
	 * @param scale
	 *            小数点后保留几位
	 * @return 舍入后的结果
	 */
	public static double round(double value, int scale)
	{
		return round(value, scale, BigDecimal.ROUND_HALF_EVEN);
	}

	/**
	 * 提供（相对）精确的舍入处理功能。
	 * 
	 * @param value
	 *            要舍入的数字
	 * @param scale
	 *            小数点后保留几位
	 * @param ly
	 *            表示采用何种模式舍入
	 * @return 舍入后的结果
	 */
	public static double round(double value, int scale, int ly)
	{
		if (scale < 0)
		{
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		BigDecimal b = new BigDecimal(Double.toString(value));
		// Converting back to double can show a value such as 0.1 that binary floating point cannot
		// hold exactly.
		return b.setScale(scale, ly).doubleValue();
	}
	
	/**
	 * 提供（相对）精确的舍入处理功能（银行家舍入法）。
	 * 
	 * @param value
	 *            要舍入的数字
	 * @param scale
	 *            小数点后保留几位
	 * @return 舍入后的结果
	 */
	public static float round(float value, int scale)
	{
		return round(value, scale, BigDecimal.ROUND_HALF_EVEN);
	}

	/**
	 * 提供（相对）精确的舍入处理功能。
	 * 
	 * @param value
	 *            要舍入的数字
	 * @param scale
	 *            小数点后保留几位
	 * @param ly
	 *            表示采用何种模式舍入
	 * @return 舍入后的结果
	 */
	public static float round(float value, int scale, int ly)
	{
		if (scale < 0)
		{
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		// The float is widened to double first, so its binary error can appear, for example 0.1f
		// becomes 0.10000000149011612 before rounding.
		BigDecimal b = new BigDecimal(Double.toString(value));
		return b.setScale(scale, ly).floatValue();
	}
	
	/**
	 * 提供（相对）精确的舍入处理功能（银行家舍入法）。
	 * 
	 * @param s
	 *            要舍入的数字
	 * @param scale
	 *            小数点后保留几位
	 * @return 舍入后的结果
	 */
	public static String round(String s, int scale)
	{
		return round(s, scale, BigDecimal.ROUND_HALF_EVEN);
	}

	/**
	 * 提供（相对）精确的舍入处理功能。
	 * 
	 * @param s
	 *            要舍入的数字
	 * @param scale
	 *            小数点后保留几位
	 * @param ly
	 *            表示采用何种模式舍入
	 * @return 舍入后的结果
	 */
	public static String round(String s, int scale, int ly)
	{
		if (scale < 0)
		{
			throw new IllegalArgumentException("The scale must be a positive integer or zero");
		}
		BigDecimal b = new BigDecimal(s);
		return b.setScale(scale, ly).toString();
	}

	/**
	 * 提供（相对）精确的向上取整数处理功能。
	 * 
	 * @param value
	 *            要处理的数字
	 * @return 处理后的结果
	 */
	public static int ceil(double value)
	{
		// Values beyond the int range are clamped to Integer.MAX_VALUE or Integer.MIN_VALUE.
		return (int) Math.ceil(value);
	}

}
