/*
 * Spring component that starts the message-queue connection manager on system start and, on
 * shutdown, tears down receiving and then connections, ordered second among delegates.
 */
package com.eldero.common.mq.delegate;

import com.eldero.common.delegate.OnSystemStartDelegate;
import com.eldero.common.mq.ConnectionManager;
import com.eldero.common.mq.ReceiveManager;

import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component("com.eldero.common.mq.delegate.OnSystemStart")
@Order(2)
public class OnSystemStart implements OnSystemStartDelegate {

	@Override
	public void onStart() {
		ConnectionManager.init();
	}

	@Override
	public void onDestroyed() {
		// Receivers are shut down before the connections they use are destroyed.
		ReceiveManager.destroy();
		ConnectionManager.destroy();
	}

}
