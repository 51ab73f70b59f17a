/*
 * Decodes a URL-encoded value as UTF-8 and then passes it to StringUtil.escapeXSS; null input is
 * returned as null.
 */
package com.eldero.common.filter;

import com.eldero.common.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 *@desc 过滤器工具类
 */
public class FilterUtil {
    /**
     * 转码和特殊字符转换,防止xss
     * @param src
     * @return
     */
    public static String escapeXSS(String src) {
        if (src != null) {
            try {
                // Plus signs become %2B first so decoding keeps them: "a+b" stays "a+b" rather
                // than turning into "a b".
                src = src.replace("+", "%2B");
                src = URLDecoder.decode(src, "utf-8");
            } catch (UnsupportedEncodingException e) {
              
            } catch (IllegalArgumentException e) {
               
            }
            src = StringUtil.escapeXSS(src);
        }
        return src;
    }
}
