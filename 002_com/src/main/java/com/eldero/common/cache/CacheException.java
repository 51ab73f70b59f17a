/*
 * Unchecked exception carrying only a message, for cache failures.
 */
package com.eldero.common.cache;

public class CacheException extends RuntimeException {

	public CacheException(String s) {
		super(s);
	}

}
