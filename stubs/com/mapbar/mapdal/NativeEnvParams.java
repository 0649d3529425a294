/*
 * Stand-in for the Mapbar map SDK (com.mapbar.mapdal), which Maven Central does not serve.
 * Called members only.
 */
package com.mapbar.mapdal;

public class NativeEnvParams {
	final String appPath;
	final String appName;
	final int dpi;
	final String key;
	final NativeEnv.AuthCallback authCallback;

	public NativeEnvParams(String appPath, String appName, int dpi, String key, NativeEnv.AuthCallback authCallback) {
		this.appPath = appPath;
		this.appName = appName;
		this.dpi = dpi;
		this.key = key;
		this.authCallback = authCallback;
	}
}
