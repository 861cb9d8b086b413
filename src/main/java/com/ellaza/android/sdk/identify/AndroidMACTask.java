package com.ellaza.android.sdk.identify;

/**
 * 初始化MAC标识的任务。
 */
public class AndroidMACTask {

	/**
	 * MAC初始化完成的监听，每个进程最多通知一次。
	 */
	public interface MACInitedListener {
		/**
		 * @param mainThread 是否在主线程上完成初始化
		 * @param mac 格式化后的MAC标识
		 */
		void onMacInited(boolean mainThread, String mac);
	}
}
