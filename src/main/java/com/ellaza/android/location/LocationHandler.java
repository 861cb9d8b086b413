/*
 * Relays numbered messages to a LocationEngine on the thread whose Looper was current when the
 * handler was built, as the no-argument Handler constructor requires. Codes 3 to 6 go to
 * engine.onMessage. Code 7 processes the engine's current location and, when LOCATION logging is
 * on, logs the system, NTP and server times. Any other code is ignored.
 */
package com.ellaza.android.location;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

final class LocationHandler extends Handler {
	private LocationEngine engine;
	
	LocationHandler(LocationEngine engine) {
		super();
		this.engine = engine;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 3:
		case 4:
		case 5:
		case 6:
			engine.onMessage(msg.what);
			break;

		case 7: // 定位通知
			// Nothing is done after stop, or before the engine has a location.
			if (!engine.stopped && engine.location != null) {
				engine.processLocation(engine.location);
				CellLocator.CellLocatorListener listener = null;
				if (listener != null) {
					listener.onCellLocated();
				}
				if (Logger.isCategoryEnabled(Logger.LogCategory.LOCATION)) {
					final StringBuilder builder = new StringBuilder();
					long serverTime = -1L;
					// serverTime stays -1 unless serverTimeBase is positive. In that case it is
					// serverTimeOffset plus the time since boot.
					if (engine.serverTimeBase > 0) {
						serverTime = engine.serverTimeOffset+SystemClock.elapsedRealtime();
					}
					builder.append("基站定位：").append("系统时间")
					.append(TimeFormatter.format(System.currentTimeMillis()))
					.append("ntp时间：")
					// 获得网络时间
					.append(TimeFormatter.format(NtpClock
							.getInstance(engine.context).currentTime()))
					.append("gps时间：").append("暂无")
					.append("服务器时间：")
					.append(TimeFormatter.format(serverTime));
					Logger.log(Logger.LogCategory.LOCATION, builder.toString());
				}
			}
			break;
		}
	}

}
