/*
 * Delegates the emptiness check to Commons Collections, where a null collection counts as empty.
 */
package com.eldero.common.util;

import java.util.Collection;

import org.apache.commons.collections.CollectionUtils;

/**
 * 集合工具类
 */
public class CollectionUtil {

	public static boolean isNotEmpty(Collection<?> collection) {
		return CollectionUtils.isNotEmpty(collection);
	}
}
