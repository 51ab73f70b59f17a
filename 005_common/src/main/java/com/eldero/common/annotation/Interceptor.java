package com.eldero.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * 拦截器配置
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface Interceptor {
    /**
     * 要拦截的路径 path格式为/或/**
     * 
     * @return path 路径
     */
    String[] paths();

    /**
     * 要排除的路径配置 path格式为/或/**
     * 
     * @return 排除path 路径
     */
    String[] excludePaths() default {};

    /**
     * 多个拦截器时拦截器的顺序，从小到大，默认为0，如果先后顺序要保持一致，值要设成一样即可
     */
    int order() default 0;
}
