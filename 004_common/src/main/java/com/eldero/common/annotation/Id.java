/*
 * Runtime field annotation for an entity's key. By default it uses the NATIVE generation type, and
 * generator names a BaseIdGenerator subclass, which defaults to DefaultIdGenerator, for code that
 * builds key values.
 */
package com.eldero.common.annotation;

import com.eldero.common.basedao.BaseIdGenerator;
import com.eldero.common.basedao.DefaultIdGenerator;

import java.io.Serializable;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Id {

	public GeneratorType generatorType() default GeneratorType.NATIVE;

	public Class<? extends BaseIdGenerator<? extends Serializable>> generator() default DefaultIdGenerator.class;

}
