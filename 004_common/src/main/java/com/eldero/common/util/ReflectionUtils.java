/*
 * Reads and writes bean properties and fields and calls methods by name through reflection, built
 * on Spring's ReflectionUtils. Getter and setter calls derive the method name from the property
 * and go through invokeMethod. invokeMethod searches the class hierarchy, forces access, and
 * throws IllegalArgumentException when nothing matches.
 */
package com.eldero.common.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;

/**
 * 反射工具类，调用getter/setter、读写字段、调用方法
 */
public class ReflectionUtils {

	public static Object invokeGetterMethod(Object obj, String propertyName) {
		// For property name this calls getName(); is-style getters are not tried.
		return invokeMethod(obj, "get" + StringUtils.capitalize(propertyName), new Class[] {}, new Object[] {});
	}

	public static void invokeSetterMethod(Object obj, String propertyName, Object value, Class<?> propertyType) {
		// Lookup matches exact parameter types, so propertyType must be given when value is null
		// or when the setter takes a primitive or a supertype of the value's class.
		Class<?> type = propertyType != null ? propertyType : value.getClass();
		invokeMethod(obj, "set" + StringUtils.capitalize(propertyName), new Class[] { type }, new Object[] { value });
	}

	public static void setFieldValue(Object obj, String fieldName, Object value) {
		Field field = org.springframework.util.ReflectionUtils.findField(obj.getClass(), fieldName);
		if (field == null) {
			throw new IllegalArgumentException("Could not find field [" + fieldName + "] on target [" + obj + "]");
		}
		org.springframework.util.ReflectionUtils.makeAccessible(field);
		// Fields found by findField, including private and inherited ones, can be written after
		// makeAccessible.
		org.springframework.util.ReflectionUtils.setField(field, obj, value);
	}

	public static Object invokeMethod(Object obj, String methodName, Class<?>[] parameterTypes, Object[] args) {
		Method method = org.springframework.util.ReflectionUtils.findMethod(obj.getClass(), methodName,
				parameterTypes == null ? new Class[] {} : parameterTypes);
		if (method == null) {
			throw new IllegalArgumentException("Could not find method [" + methodName + "] on target [" + obj + "]");
		}
		org.springframework.util.ReflectionUtils.makeAccessible(method);
		return org.springframework.util.ReflectionUtils.invokeMethod(method, obj, args == null ? new Object[] {} : args);
	}
}
