package com.eldero.common.validation.validate;

/**
 * 自定义验证
 * @param <T> 字段类型
 */
public abstract class BaseValidate<T> {

    /**
     * 验证
     * @param  value 需要验证的字段值
     * @return   验证结果
     */
    public abstract boolean validate(T value);
}
