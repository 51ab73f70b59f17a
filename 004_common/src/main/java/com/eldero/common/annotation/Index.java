/*
 * Runtime class annotation describing one index over the listed fieldNames, which are required.
 * indexName defaults to an empty string.
 */
package com.eldero.common.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Index {
	public String indexName() default "";
	public String[] fieldNames();
}
