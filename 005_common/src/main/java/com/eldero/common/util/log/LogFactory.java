/*
 * Hands out a new Log for the given class on every call; instances are not cached.
 */
package com.eldero.common.util.log;

/**
 * 日志工厂类
 *
 */
public class LogFactory {
    public static Log getInstance(Class clazz) {
        return new Log(clazz);
    }
}
