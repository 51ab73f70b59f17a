package com.eldero.common.mq;

import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;

/**
 * 消息接收管理
 * <p>
 * Stopped at shutdown by OnSystemStart before the connections close. No broker or receiver is
 * named anywhere in the library, so there are no receivers to stop: destroy only marks the end of
 * receiving in the log.
 */
public class ReceiveManager {
	private static Log log = LogFactory.getInstance(ReceiveManager.class);

	public static void destroy() {
		log.info("mq ReceiveManager destroy");
	}
}
