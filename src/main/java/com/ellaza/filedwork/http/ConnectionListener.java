package com.ellaza.filedwork.http;

import android.content.Context;
import android.content.Intent;

/**
 * 链接监听
 * 
 * 
 */
public interface ConnectionListener {

	/**
	 * 返回结果
	 * 
	 * @param context
	 * @param intent
	 */
	void onReceive(Context context, Intent intent);
}
