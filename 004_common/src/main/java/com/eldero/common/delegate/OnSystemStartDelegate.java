/*
 * Callback pair run when the system starts and when it is destroyed.
 */
package com.eldero.common.delegate;

public abstract interface OnSystemStartDelegate {

	public abstract void onStart();

	public abstract void onDestroyed();
}
