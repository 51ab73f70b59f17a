package com.eldero.common.mq;

import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;

/**
 * 消息队列连接管理
 * <p>
 * Stand-in for the MQ module, which is not part of this library: OnSystemStart (007) opens it at
 * system start and closes it at shutdown, but no broker, its settings or any receiver is named in
 * the tree, so init and destroy only log the connection lifetime.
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
