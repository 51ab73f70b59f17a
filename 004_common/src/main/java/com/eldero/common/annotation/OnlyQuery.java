package com.eldero.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于描述Bean中 那个字段的 值是只能显示 不能修改
 *
 *	用法 为 @OnlyQuery(name="显示") private String title;
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface OnlyQuery {
	// Display label for the field; empty by default.
	public String name() default "";
	
}
