/*
 * Carries one validation failure message up through the common BaseException type.
 */
package com.eldero.common.validation;

import com.eldero.common.exception.BaseException;

/**
 * 对象校验异常类
 *
 */
public class ValidationException extends BaseException {

    public ValidationException(String message) {
        super(message);
    }
}
