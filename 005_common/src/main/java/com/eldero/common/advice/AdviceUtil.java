/*
 * Fetches one advice argument by index, cast to the caller's type; null for an empty array.
 */
package com.eldero.common.advice;

import org.apache.commons.lang.ArrayUtils;

public class AdviceUtil {
	@SuppressWarnings("unchecked")
	public static <T>T getMethodArg(Object[] args, int index) {
		Object arg = null;
		if (ArrayUtils.isNotEmpty(args)) {
			arg = args[index];
		}
		return (T) arg;
	}
}
