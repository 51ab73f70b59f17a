/*
 * Reflection helpers that read annotations from a class's methods, fields, the class itself and
 * its direct superclass; only attribute values are read through Spring's AnnotationUtils. The
 * single lookups catch any exception, log it and return null. The field scans wrap each match in
 * an AnnotationBean holding the field's name, type, annotation and Field. The list scan can climb
 * the superclass chain recursively and stops at Object.
 */
package com.eldero.common.util;

import com.eldero.common.annotation.AnnotationBean;
import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * 注解工具类
 *
 */
public class AnnotationUtil {

    /**
     * Logger shared by the static methods for the errors they catch.
     */
    private static Log log = LogFactory.getInstance(AnnotationUtil.class);





    /**
     * 从方法上面根据注解类型查找注解
     */
    public static <T extends Annotation> T findAnnotationFromMethod(Class<?> clazz, String methodName,
                                                               Class<T> annotationClass) {
        T annotation = null;
        try {
            // getMethod finds only public methods, inherited ones included, that take no
            // parameters; a method that needs arguments is not found, and the exception is caught
            // and null returned.
            Method method = clazz.getMethod(methodName);
            annotation = method.getAnnotation(annotationClass);
        } catch (Exception e) {
            log.error("\u83b7\u5f97\u65b9\u6cd5\u7684\u6ce8\u91ca\u51fa\u9519", e);
        }
        return annotation;
    }

    /**
     * 从属性上面根据注解类型查找注解
     */
    public static <T extends Annotation> T findAnnotationFromField(Class<?> clazz, String attributeName,
                                                             Class<T> annotationClass) {
        T annotation = null;
        try {
            // getDeclaredField sees fields of any visibility, but only those declared in this
            // class and not inherited ones.
            Field f1 = clazz.getDeclaredField(attributeName);
            annotation = f1.getAnnotation(annotationClass);
        } catch (Exception e) {
            log.error("\u83b7\u5f97\u5c5e\u6027\u7684\u6ce8\u91ca\u51fa\u9519", e);
        }
        return annotation;
    }

    /**
     * 从类上面根据注解类型查找注解
     */
    public static <T extends Annotation> T findAnnotationFromClass(Class<?> clazz,Class<T> annotationClass){
        T annotation = null;
        try {
            // Class.getAnnotation also returns annotations marked @Inherited that are present on a
            // superclass.
            annotation = clazz.getAnnotation(annotationClass);
        } catch (Exception e) {
            log.error("\u83b7\u5f97\u5c5e\u6027\u7684\u6ce8\u91ca\u51fa\u9519", e);
        }
        return annotation;
    }

    public static <T extends Annotation> T findAnnotationFromSuperClass(Class<?> clazz,
                                                                       Class<T> annotationClass) {
        T annotation = null;
        try {
            // Only the immediate superclass is checked. For Object or an interface, getSuperclass
            // returns null, and the resulting exception is caught and logged, so the result is
            // null.
            annotation = clazz.getSuperclass().getAnnotation(annotationClass);
        } catch (Exception e) {
            log.error("\u83b7\u5f97\u5c5e\u6027\u7684\u6ce8\u91ca\u51fa\u9519", e);
        }
        return annotation;
    }

    public static <T extends Annotation> List<AnnotationBean<T>> findAnnotationFromFields(
            Class<?> clazz, Class<T> annotationClass) {
        // The two-argument form includes the fields of superclasses by default.
        return findAnnotationFromFields(clazz, annotationClass, true);
    }

    public static <T extends Annotation> List<AnnotationBean<T>> findAnnotationFromFields(
            Class<?> clazz, Class<T> annotationClass, boolean pullSuperClassAnnotation) {
        List<AnnotationBean<T>> annotationBeens = new ArrayList<>();
        // Only fields declared on this class are scanned, and reflection does not guarantee their
        // order.
        Field[] attributeArray = clazz.getDeclaredFields();
        T currentAnnotation = null;
        AnnotationBean<T> annotationBean = null;
        if (attributeArray != null) {
            for (Field field : attributeArray) {
                currentAnnotation = field.getAnnotation(annotationClass);
                if (currentAnnotation != null) {
                    annotationBean = new AnnotationBean<>();
                    annotationBean.setName(field.getName());
                    annotationBean.setFieldType(field.getType());
                    annotationBean.setAnnotation(currentAnnotation);
                    annotationBean.setField(field);
                    annotationBeens.add(annotationBean);
                }
            }
        }
        // Each recursive call climbs one level until the superclass is null or Object. Matches
        // from the subclass come first, and superclass matches are added only when contains, which
        // relies on AnnotationBean's equals, does not find them already.
        if (pullSuperClassAnnotation) {
            Class<?> superClass = clazz.getSuperclass();
            if (superClass != null && superClass != Object.class) {
                List<AnnotationBean<T>> superClassAnnotationBeans = findAnnotationFromFields(
                        superClass, annotationClass, pullSuperClassAnnotation);
                for (AnnotationBean<T> bean : superClassAnnotationBeans) {
                    if (!annotationBeens.contains(bean)) {
                        annotationBeens.add(bean);
                    }
                }
                // Clearing only empties the temporary list after its beans have been copied
                // across.
                superClassAnnotationBeans.clear();
            }
        }


        return annotationBeens;
    }
    /**
     * Returns the declared fields that carry no runtime-visible annotation; for example a class
     * with an annotated id and a plain name gives only name. Annotations not retained at runtime
     * are invisible here, so fields with only those count as unannotated.
     */
    public static List<Field> findNoAnnotationFields(Class<?> clazz) {
        List<Field> annotationBeens = null;

        Field[] attributeArray = clazz.getDeclaredFields();
        Annotation[] currentAnnotations = null;
        if (attributeArray != null) {
            annotationBeens = new ArrayList<>();
            for (Field field : attributeArray) {
                currentAnnotations = field.getAnnotations();
                if(ArrayUtils.isEmpty(currentAnnotations)){
                    //说明不存在任何注解
                    annotationBeens.add(field);
                }
            }
        }

        return annotationBeens;
    }
    /**
     * Returns the first declared field with the annotation, or null if there is none. Since field
     * order is not guaranteed, which field wins when several match is not fixed.
     */
    public static <T extends Annotation> AnnotationBean<T> findAnnotationFromField(
            Class<?> clazz, Class<T> annotationClass) {
        AnnotationBean<T> annotationBean = null;
        Field[] attributeArray = clazz.getDeclaredFields();
        T currentAnnotation = null;
        if (attributeArray != null) {
            for (Field attribute : attributeArray) {
                currentAnnotation = attribute.getAnnotation(annotationClass);
                if (currentAnnotation != null) {
                    annotationBean = new AnnotationBean<T>();
                    annotationBean.setName(attribute.getName());
                    annotationBean.setFieldType(attribute.getType());
                    annotationBean.setAnnotation(currentAnnotation);
                    annotationBean.setField(attribute);
                    break;
                }
            }
        }
        return annotationBean;
    }


    /**
     * 判断类是否被指定类型注释修饰
     */
    public static <T extends Annotation> boolean isThisAnnotation(Class<?> clazz, Class<T> annotationClass) {
        // isAnnotationPresent also reports annotations marked @Inherited that come from a
        // superclass.
        return clazz.isAnnotationPresent(annotationClass);
    }

    /**
     * 实际是调用AnnotationUtils的 getValue(annotation, attributeName)
     */
	public static Object getValue(Annotation annotation, String attributeName) {
		// Spring returns null when the annotation has no attribute with this name.
		return AnnotationUtils.getValue(annotation, attributeName);
	}

	/**
	 * 判断注释的该属性是否有值
	 */
	public static boolean hasValue(Annotation annotation,String attributeName){
		// Any non-null attribute value counts, including a default declared on the annotation
		// type, so only a missing attribute gives false.
		Object value=getValue(annotation, attributeName);
		return (value==null?false:true);
	}

}
