/*
 * Single-method callback taking one value and returning a result.
 */
package com.eldero.common.advice;

public interface Function<T,R> {
    R execute(T t);
}
