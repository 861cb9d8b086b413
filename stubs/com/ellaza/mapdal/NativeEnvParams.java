/*
 * Stand-in for com.ellaza.mapdal.NativeEnvParams of the maker's map SDK: what NativeEnv.init is
 * given (data path, application name, screen density, SDK key and the callback that hears the
 * result of the key check).
 */
package com.ellaza.mapdal;

public class NativeEnvParams {
	public String appPath;
	public String appName;
	public int dpi;
	public String sdkAuthKey;
	public NativeEnv.AuthCallback authCallback;

	public NativeEnvParams(String appPath, String appName, int dpi, String sdkAuthKey,
			NativeEnv.AuthCallback authCallback) {
		this.appPath = appPath;
		this.appName = appName;
		this.dpi = dpi;
		this.sdkAuthKey = sdkAuthKey;
		this.authCallback = authCallback;
	}
}
