/*
 * Stand-in for the Baidu map SDK's initializer (com.baidu.mapapi.SDKInitializer), which Maven
 * Central does not serve. The stand-in map needs no native engine or key, so there is nothing to
 * set up. Called members only.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
