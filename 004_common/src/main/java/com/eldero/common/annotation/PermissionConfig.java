/*
 * Runtime annotation for classes or methods that overrides the module's validation mode and
 * adapter. ValidModal.NULL and an empty adapter are its defaults, and it is separate from
 * permission.PermissionConfig.
 */
package com.eldero.common.annotation;

import com.eldero.common.permission.ValidModal;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
  * 权限覆盖性配置
  * 用于覆盖模块层的权限配置
  */
@Target({ElementType.METHOD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface PermissionConfig {
	ValidModal validModal() default ValidModal.NULL;//覆盖验证模式
	String adapter() default "";//覆盖权限适配器
}
