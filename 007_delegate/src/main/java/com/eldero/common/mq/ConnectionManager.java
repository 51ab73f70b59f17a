package com.eldero.common.mq;

import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;

/**
 * 消息队列连接管理
 * <p>
 * Opened at system start and closed at shutdown by OnSystemStart. No broker or connection type is
 * named anywhere in the library, so there are no connections to open here: init and destroy only
 * mark the start and the end of the connection lifetime in the log.
 */
public class ConnectionManager {
	private static Log log = LogFactory.getInstance(ConnectionManager.class);

	public static void init() {
		log.info("mq ConnectionManager init");
	}

	public static void destroy() {
		log.info("mq ConnectionManager destroy");
	}
}
