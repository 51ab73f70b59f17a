/*
 * Carries one annotation together with the field it was read from, that field's type and a name,
 * as a single value for reflection-based code. Equality and hashing look only at the name, so
 * beans sharing a name count as duplicates in sets and maps.
 */
package com.eldero.common.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

/**
 * 注解信息
 */
public class AnnotationBean<T extends Annotation> {
    private String name;
    private T annotation;
    private Class<?> fieldType;
    private Field field;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public T getAnnotation() {
        return annotation;
    }

    public void setAnnotation(T annotation) {
        this.annotation = annotation;
    }

    public Class<?> getFieldType() {
        return fieldType;
    }

    public void setFieldType(Class<?> fieldType) {
        this.fieldType = fieldType;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    @Override
    public boolean equals(Object obj) {

        // Objects of any other type fall back to identity comparison from Object.
        if (obj instanceof AnnotationBean) {
            if (((AnnotationBean<?>) obj).getName().equals(name)) {
                return true;
            }
            return false;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {

        return name == null ? 0 : name.hashCode();
    }
}
