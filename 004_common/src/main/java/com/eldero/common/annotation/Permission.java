/*
 * Runtime annotation for classes or methods that records a permission entry. It holds the root
 * path (default "/manager"), module and function names, and two Allowed switches that default to
 * DEFAULT. It also holds indexed request parameters and dynamic parameter names, whose request
 * values are joined into the permission key.
 */
package com.eldero.common.annotation;

import com.eldero.common.permission.Allowed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
  * 权限标签
  * 用于记录模块，功能和标识符
  */
@Target({ElementType.METHOD,ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Permission {
	String rootPath() default "/manager";//站群路径
	String module() default "";//模块名称
	String function() default "";//功能名称
	Allowed allowedAdmin() default Allowed.DEFAULT;//开启部门权限
	Allowed allowedGroup() default Allowed.DEFAULT;//是否操作自己资源(流水写null)
	String params() default "";//使用数字下标获取请求参数的权限字段参数(多个,分割)，参数必须是实体或者id
	String[] dynamic() default {};//动态权限参数名，取这些请求参数的值拼入权限key
}
