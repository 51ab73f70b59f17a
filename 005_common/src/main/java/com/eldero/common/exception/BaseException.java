/*
 * Unchecked exception whose message is resolved from a message key through SpringUtil.getMessage,
 * optionally filled with arguments, while the raw key stays available to callers that need another
 * language.
 */
package com.eldero.common.exception;

import com.eldero.common.util.SpringUtil;

public class BaseException extends RuntimeException {
    /**
     * 国际化消息中的key,获取不同语言
     */
    private String messageKey;

    public BaseException(String messageKey) {
        super(SpringUtil.getMessage(messageKey));
        this.messageKey = messageKey;
    }

    public BaseException(String messageKey, Object... args) {
        super(SpringUtil.getMessage(messageKey, args));
        this.messageKey = messageKey;
    }

    public String getMessageKey() {
        return messageKey;
    }
}
