package com.eldero.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体类表名注解
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Table {
    //表名
    String name();
    //是否创建
    boolean create() default true;
    //是否允许拓展
    boolean extend() default true;
    //表注释
    String comment() default "";
}
