/*
 * Re-encodes text between the named charsets listed in the Charsets enum. Each toXxx shortcut
 * passes one enum constant to changeCharset. changeCharset turns the enum into a JDK charset name
 * through convert, encodes the string to bytes and decodes those bytes under the target name. Null
 * or empty input, a null charset, or a decoding error leaves the input string unchanged.
 */
package com.eldero.common.util;

import com.eldero.common.util.log.LogWriter;

/**
 * 文本编码转换工具类
 *
 */
public class CharsetUtil {

    /**
     * Standard JDK charset names; convert maps each Charsets constant to one of these.
     */
    public static final String US_ASCII = "US-ASCII";
    public static final String ISO_8859_1 = "ISO-8859-1";
    public static final String UTF_8 = "UTF-8";
    public static final String UTF_16BE = "UTF-16BE";
    public static final String UTF_16LE = "UTF-16LE";
    public static final String UTF_16 = "UTF-16";
    public static final String GBK = "GBK";
    public static final String GB2312 = "GB2312";
    
    /**
     * Covers the same eight charsets as the string constants above; ASCII maps to US_ASCII.
     */
    public enum Charsets {
        ASCII, ISO_8859_1, UTF_8, UTF_16BE, UTF_16LE, UTF_16, GBK,GB2312;
    }

    /**
     * 转化为 US_ASCII 
     */
    public static String toASCII(String string) {
        return changeCharset(string, Charsets.ASCII);
    }

    /**
     * 转化为 ISO_8859_1
     */
    public static String toISO_8859_1(String string) {
        return changeCharset(string, Charsets.ISO_8859_1);
    }

    /**
     * 转化为 UTF_8
     */
    public static String toUTF_8(String string) {
        return changeCharset(string, Charsets.UTF_8);
    }

    /**
     * 转化为 UTF_16BE
     */
    public static String toUTF_16BE(String string) {
        return changeCharset(string, Charsets.UTF_16BE);
    }

    /**
     * 转化为 UTF_16LE
     */
    public static String toUTF_16LE(String string) {
        return changeCharset(string, Charsets.UTF_16LE);
    }

    /**
     * 转化为 UTF_16
     */
    public static String toUTF_16(String string) {
        return changeCharset(string, Charsets.UTF_16);
    }
    
    /**
     * 转化为 GBK
     */
    public static String toGBK(String string) {
        return changeCharset(string, Charsets.GBK);
    }

    /**
     * 转化为 GB2312
     */
    public static String toGB2312(String string) {
        return changeCharset(string, Charsets.GB2312);
    }
    
    /**
     * 编码转换
     * @param string 文本内容
     * @param toCharset 目标编码
     */
    public static String changeCharset(String string, Charsets toCharset) {
   
    	String toName = convert(toCharset);
    	
    	if(StringUtil.isNotEmpty(string) && StringUtil.isNotEmpty(toName)){
    		
			// getBytes() uses the platform default charset, so the bytes depend on the JVM; with a
			// UTF-8 default, "é" becomes two bytes that ISO-8859-1 decodes as "Ã©".
			byte[] bs = string.getBytes();
			
			try {
				// An unsupported charset name throws; the exception is logged and the original
				// string is returned.
				string = new String(bs, toName);
			} catch (Exception e) {
				LogWriter.error("changeCharset error", e);
			}
    	}
    	
		return string;
    }

    /**
     * 编码转换
     * @param string 文本内容
     * @param fromCharset 源编码
     * @param toCharset 目标编码
     */
    public static String changeCharset(String string, Charsets fromCharset, Charsets toCharset) {
    	
    	String fromName = convert(fromCharset);
    	String toName = convert(toCharset);
    	
    	// Null or empty text, or a null charset on either side, returns the input untouched.
    	if(StringUtil.isNotEmpty(string) && StringUtil.isNotEmpty(fromName) && StringUtil.isNotEmpty(toName)){
    		
    		try {
				byte[] bs;

				// Encodes with the source charset and decodes with the target, so the text keeps
				// its characters only when both charsets map them to the same bytes.
				bs = string.getBytes(fromName);
				string = new String(bs, toName);
			} catch (Exception e) {
				LogWriter.error("changeCharset error", e);
			}
    	}
		
		return string;
    }

    /**
     * A null argument yields null, which the callers treat as "no conversion".
     */
    public static String convert(Charsets charsets) {
        String cs = null;
        if(charsets!=null){
            switch (charsets) {
                case ASCII:
                    cs = US_ASCII;
                    break;
                case ISO_8859_1:
                    cs = ISO_8859_1;
                    break;
                case UTF_8:
                    cs = UTF_8;
                    break;
                case UTF_16BE:
                    cs = UTF_16BE;
                    break;
                case UTF_16LE:
                    cs = UTF_16LE;
                    break;
                case UTF_16:
                    cs = UTF_16;
                    break;
                case GBK:
                    cs = GBK;
                    break;
                case GB2312:
                    cs = GB2312;
                    break;
            }
        }
        return cs;
    }

}
