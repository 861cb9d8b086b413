package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * Stand-in for the Umeng social SDK's share controller (the Umeng SDKs are not served by any
 * registry): keeps the text and link to share and the platforms to offer, and openShare only counts
 * that the share was asked for; nothing is sent and nothing outside the app is opened.
 */
public class UMSocialService {
	private final SocializeConfig mConfig = new SocializeConfig();
	private String mShareContent;
	private String mTargetUrl;
	private int mOpenCount;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public String getShareContent() {
		return mShareContent;
	}

	/**
	 * The link the shared content points to.
	 */
	public void setTargetUrl(String url) {
		mTargetUrl = url;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}

	/**
	 * Asks for the share panel with the current content and platforms; forceLogin is not used.
	 */
	public void openShare(Context context, boolean forceLogin) {
		mOpenCount++;
	}

	/**
	 * How many times openShare was called.
	 */
	public int getOpenCount() {
		return mOpenCount;
	}
}
