/*
 * Callback interface that receives a sync outcome flag and a message.
 */
package com.talnodex.sync;

public interface ISync {
	public void SyncResult(boolean result, String msg);
}
