/*
 * Converts objects to and from JSON text with one shared Jackson mapper, configured once and used
 * by every method. Each Jackson failure is turned into an unchecked IllegalArgumentException.
 */
package com.eldero.common.util;

import com.eldero.common.util.json.Type;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

/**
 * JSON工具类(Jackson)
 */
public class JsonUtil {

	/**
	 * Unknown JSON properties are ignored instead of causing a failure, so extra fields in the
	 * input do not break binding to a class.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static String objectToString(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static <T> T StringToObject(String json, Type<T> type) {
		try {
			// Type<T> lets callers ask for a full generic type, as CacheBroadcast does for
			// Map<String, Object>.
			return MAPPER.readValue(json, type);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static <T> T StringToObject(String json, Class<T> clazz) {
		try {
			return MAPPER.readValue(json, clazz);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static <T> List<T> StringToList(String json, Class<T> clazz) {
		try {
			// The collection type keeps the element class, so items bind to clazz instead of to
			// generic maps.
			return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, clazz));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
