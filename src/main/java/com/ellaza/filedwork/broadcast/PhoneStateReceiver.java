package com.ellaza.filedwork.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/**
 * Keeps in one static flag whether the current call is incoming, shared by every instance.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

	/**
	 * 来去电标示
	 */
	private static boolean incomingFlag = false;

	public static boolean isIncomingFlag() {
		return incomingFlag;
	}

	public static void setIncomingFlag(boolean incomingFlag) {
		PhoneStateReceiver.incomingFlag = incomingFlag;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// An outgoing call clears the flag; every other broadcast reads the call state instead.
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			incomingFlag = false;
		} else {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) {
			// Only ringing sets the flag; offhook and idle leave it as it was.
			case TelephonyManager.CALL_STATE_RINGING: {
				incomingFlag = true;
			}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK: {
			}
				break;
			case TelephonyManager.CALL_STATE_IDLE: {
			}
				break;
			}
		}
	}

}
