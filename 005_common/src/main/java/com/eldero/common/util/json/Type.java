/*
 * Jackson TypeReference that is also Serializable; subclass it anonymously to capture a generic
 * type.
 */
package com.eldero.common.util.json;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.Serializable;

public abstract class Type<T> extends TypeReference<T> implements Serializable {
}
