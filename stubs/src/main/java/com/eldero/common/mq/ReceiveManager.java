package com.eldero.common.mq;

import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;

/**
 * 消息接收管理
 * <p>
 * Stand-in for the MQ module, which is not part of this library: OnSystemStart (007) stops it at
 * shutdown before the connections close, but no broker or receiver is named in the tree, so
 * destroy only logs the end of receiving.
 */
public class ReceiveManager {
	private static Log log = LogFactory.getInstance(ReceiveManager.class);

	public static void destroy() {
		log.info("mq ReceiveManager destroy");
	}
}
