/*
 * Package-private callback notified when a dispatch fails or succeeds.
 */
package com.tencent.stat;

interface StatDispatchCallback {

	public void onDispatchFailure();

	public void onDispatchSuccess();

}
