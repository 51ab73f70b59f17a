/*
 * Reflection helpers that look up annotations on a class, one of its public no-argument methods,
 * or its fields, and read annotation attribute values through Spring's AnnotationUtils. Field
 * scans wrap each hit in an AnnotationBean that holds the name, type, annotation and Field, and
 * can walk up the superclass chain. The single-lookup methods log a reflection failure and return
 * null instead of throwing.
 */
package com.eldero.common.util;

import com.eldero.common.annotation.AnnotationBean;
import com.eldero.common.util.log.LogWriter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * 标注操作工具类
 *
 */
public class AnnotationUtil {
	
	/**
	 * clazz.getMethod(name) finds only public methods with no parameters, including inherited
	 * ones; a missing method is logged and null is returned.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Annotation> T findAnnotationFromMethod(Class<?> clazz,String methodName,Class<T> annotationClass) {
		
		Annotation annotation = null;
		try {
			Method method = clazz.getMethod(methodName);
			annotation = method.getAnnotation(annotationClass);
		} catch (Exception e) {
			LogWriter.error("获得方法的注释出错", e);
		}
		return (T)annotation;
	}
	
	
	/**
	 * getDeclaredField sees only fields declared on clazz itself, not inherited ones, so a
	 * superclass field gives a logged error and null.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Annotation> T findAnnotationFromField(Class<?> clazz,String fieldName,Class<T> annotationClass) {
		
		Annotation annotation = null;
		try {
			Field field = clazz.getDeclaredField(fieldName);
			annotation = field.getAnnotation(annotationClass);
		} catch (Exception e) {
			LogWriter.error("获得属性的注释出错", e);
		}
		return (T)annotation;
	}
	
	
	/**
	 * 获得类的注释
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Annotation> T findAnnotationFromClass(Class<?> clazz,Class<T> annotationClass) {
		
		Annotation annotation = null;
		try {
			// Class.getAnnotation also returns annotations inherited from a superclass when their
			// type is marked @Inherited.
			annotation = clazz.getAnnotation(annotationClass);
		} catch (Exception e) {
			LogWriter.error("获得属性的注释出错", e);
		}
		return (T)annotation;
	}
	
	
	
	/**
	 * 获得属性的注释，递归
	 */
	public static <T extends Annotation> List<AnnotationBean<T>> findAnnotationFromFields(Class<?> clazz,Class<T> annotationClass) {
		// Recursion is on by default, so fields from every superclass below Object are included.
		return findAnnotationFromFields(clazz, annotationClass, true);
	}
	
	
	/**
	 * 获得属性的注释，递归
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Annotation> List<AnnotationBean<T>> findAnnotationFromFields(Class<?> clazz,Class<T> annotationClass,boolean recursion) {
		
		// The result is never null; a class with no matching fields gives an empty list.
		List<AnnotationBean<T>> list = new ArrayList<AnnotationBean<T>>();
		Field[] fields = clazz.getDeclaredFields();
		if (fields!=null) {
			Annotation annotation = null;
			AnnotationBean<T> annotationBean = null;
			for (Field field : fields) {
				annotation = field.getAnnotation(annotationClass);
				if(annotation!=null){
					annotationBean = new AnnotationBean<T>();
					annotationBean.setName(field.getName());
					annotationBean.setFieldType(field.getType());
					annotationBean.setAnnotation((T)annotation);
					annotationBean.setField(field);
					list.add(annotationBean);
				}
			}
		}
		
		// Subclass fields come first, then each superclass's, in order up to but not including
		// Object.
		if(recursion){
			Class<?> superClass = clazz.getSuperclass();
			
			if(superClass!=null && superClass!=Object.class){
				List<AnnotationBean<T>> superAnnotationList = findAnnotationFromFields(superClass, annotationClass,recursion);
				for (AnnotationBean<T> item : superAnnotationList) {
					// Duplicates are filtered with List.contains, which relies on
					// AnnotationBean.equals.
					if(!list.contains(item)){
						list.add(item);
					}
				}
				superAnnotationList.clear();
				superAnnotationList = null;
			}
		}
		
		return list;
	}
	
	
	/**
	 * 得到无注解的属性
	 */
	public static List<Field> findNoAnnotationFields(Class<?> clazz) {
		
		// getDeclaredFields never returns null, so the list is always created and is empty when
		// every field carries an annotation.
		List<Field> list = null;
		Field[] fields = clazz.getDeclaredFields();
		Annotation[] annotations = null;
		if (fields!=null) {
			list = new ArrayList<Field>();
			for (Field field : fields) {
				annotations = field.getAnnotations();
				// A field with any annotation at all is skipped, not only with a particular type.
				if(ArrayUtils.isEmpty(annotations)){
					list.add(field);
				}
			}
		}
		return list;
	}
	
	
	
	
	/**
	 * 获得属性的注释
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Annotation> AnnotationBean<T> findAnnotationFromField(Class<?> clazz,Class<T> annotationClass) {
		// Returns the first annotated field that getDeclaredFields yields, or null; inherited
		// fields are not searched.
		AnnotationBean<T> annotationBean = null;
		Field[] fields = clazz.getDeclaredFields();
		if (fields!=null) {
			Annotation annotation = null;
			for (Field field : fields) {
				annotation = field.getAnnotation(annotationClass);
				if(annotation!=null){
					annotationBean = new AnnotationBean<T>();
					annotationBean.setName(field.getName());
					annotationBean.setFieldType(field.getType());
					annotationBean.setAnnotation((T)annotation);
					annotationBean.setField(field);
					break;
				}
			}
		}
		return annotationBean;
	}
	
	
	/**
	 * 判断方法或者类中是否包含相应的注释
	 */
	public static <T extends Annotation> boolean isThisAnnotation(Class<?> clazz,Class<T> annotationClass) {
		// Only checks the class, not its methods, and counts an @Inherited annotation from a
		// superclass as present.
		return clazz.isAnnotationPresent(annotationClass);
	}
	
	
	/**
	 * 获得注释的属性值
	 */
	public static Object getValue(Annotation annotation,String key) {
		// Returns null when the annotation has no attribute with that name.
		return AnnotationUtils.getValue(annotation, key);
	}
	
	
	/**
	 * 判断注释是否存在某个值
	 */
	public static boolean hasValue(Annotation annotation,String key) {
		// An attribute that is declared with a default value returns the default, so it counts as
		// present even when not set explicitly.
		Object value = AnnotationUtil.getValue(annotation, key);
		if(value==null){
			return false;
		}else{
			return true;
		}
	}
	
}
