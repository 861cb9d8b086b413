package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateListener (the Umeng SDKs are not served by any
 * registry): told on the main thread how an update check ended, with one of the status codes of
 * UmengUpdateAgent; updateInfo is set only for UmengUpdateAgent.STATUS_UPDATE.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
