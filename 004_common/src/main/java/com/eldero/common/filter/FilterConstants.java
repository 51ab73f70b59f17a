package com.eldero.common.filter;

/**
 *@desc 过滤器常量类
 */
public class FilterConstants {
    /**
     * request中开启xss的标识字段名
     */
    public static final String XSS = "_xss_filter_";
    /**
     * request中不过滤字段表
     */
    public static final String XSS_EXCLUDEFIELDS = "_xss_filter_excludeFields_";
}
