/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which Maven Central does not serve.
 * Called members only.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
