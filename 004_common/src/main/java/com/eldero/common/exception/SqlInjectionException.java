/*
 * Unchecked exception whose message is looked up from a message key through SpringUtil.getMessage,
 * with optional arguments; getMessageKey returns the raw key.
 */
package com.eldero.common.exception;

import com.eldero.common.util.SpringUtil;

public class SqlInjectionException extends RuntimeException {
	private String messageKey;

	public SqlInjectionException(String messageKey) {
		super(SpringUtil.getMessage(messageKey));
		this.messageKey = messageKey;
	}

	public SqlInjectionException(String messageKey, Object... args) {
		super(SpringUtil.getMessage(messageKey, args));
		this.messageKey = messageKey;
	}

	public String getMessageKey() {
		return this.messageKey;
	}
}
