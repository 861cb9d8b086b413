package com.ellaza.filedwork.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellaza.filedwork.util.FileSaveUtil;

/**
 * Notes in the behaviour log when the user leaves the app with the home key (a short press) or
 * opens the recent apps (a long press). MBMainActivity registers it for
 * ACTION_CLOSE_SYSTEM_DIALOGS, whose "reason" extra tells which key closed the dialogs.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
				FileSaveUtil.getInstance().init(context).saveBehavior("按下Home键");
			} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
				FileSaveUtil.getInstance().init(context).saveBehavior("长按Home键");
			}
		}
	}

}
