package com.ellaza.filedwork.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellaza.filedwork.MonitorNewService;
import com.ellaza.filedwork.util.ToolUtil;

/**
 * MBMainActivity registers it for the wifi and connectivity changes. When the device is online
 * again, the positions kept while it was offline are handed to MonitorNewService, which uploads
 * them if monitoring is on.
 */
public class NetworkConnectChangedReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ToolUtil.isNetworkConnected(context)) {
			context.sendBroadcast(new Intent(context, MonitorNewService.class));
		}
	}

}
