package com.eldero.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 实体类字段注解
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Column {
	//列名，为空时取字段名小写
	String name() default "";
	//字段类型
	ColumnType type() default ColumnType.VARCHAR;
	//长度，0时按类型取默认长度
	int length() default 0;
	//小数位
	int decimalLenght() default 2;
	//非空
	boolean notNull() default false;
	//唯一索引
	boolean unique() default false;
	//是否更新
	boolean update() default true;
	//默认值
	String defaultVal() default "";
	//注释
	String comment() default "";
}
