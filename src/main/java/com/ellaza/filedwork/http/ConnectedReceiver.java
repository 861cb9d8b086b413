package com.ellaza.filedwork.http;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * 连网监听
 */
public class ConnectedReceiver {
	private Context mContext;

	private ConnectivityManager mConnMgr;

	private BroadcastReceiver mNetworkStateIntentReceiver;

	private IntentFilter mNetworkStateChangedFilter;

	private ConnectionListener mConnectionListener;

	private static ConnectedReceiver mConnectedReceiver;

	private boolean isStartFeature = false;

	private boolean isReceiverRun = false;

	/**
	 * Keeps the given context for the lifetime of the single static instance.
	 */
	private ConnectedReceiver(Context context) {
		mContext = context;
		mConnMgr = (ConnectivityManager) this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * The first caller's context is the one kept; later contexts are ignored.
	 */
	public static ConnectedReceiver getInstance(Context context) {
		if (mConnectedReceiver == null) {
			mConnectedReceiver = new ConnectedReceiver(context);
		}
		return mConnectedReceiver;
	}

	/**
	 * 设置连网回调监听
	 * 
	 * @param connectionListener
	 */
	public void setConnectionListener(ConnectionListener connectionListener) {
		// Only one listener is held; a new one replaces the old.
		this.mConnectionListener = null;
		this.mConnectionListener = connectionListener;
	}

	/**
	 * @return true if the network feature has been requested
	 */
	public boolean isStartFeature() {
		return isStartFeature;
	}

	public ConnectivityManager getConnectivityManager() {
		return mConnMgr;
	}

	/**
	 * 连网
	 */
	public void startUsingNetworkFeature() {
		// Registers the connectivity receiver once per instance, however often this is called.
		if (!isReceiverRun) {
			isReceiverRun = true;
			registerReceiver();
		}
		// Releases any earlier request first so each start keeps at most one request open.
		stopUsingNetworkFeature();
		isStartFeature = true;
			mConnMgr.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "wap");
	}

	/**
	 * 释放
	 */
	public void stopUsingNetworkFeature() {
		// Does nothing unless a start is outstanding, so repeated calls are harmless.
		if (isStartFeature) {
			isStartFeature = false;
				mConnMgr.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE, "wap");
		}
	}

	/**
	 * 注册广播
	 */
	private void registerReceiver() {
		if (mContext != null) {
			mNetworkStateChangedFilter = new IntentFilter();
			mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mNetworkStateIntentReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					// Broadcasts are dropped while no listener is set.
					if (mConnectionListener != null) {
						mConnectionListener.onReceive(context, intent);
					}
				}
			};
			mContext.registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
		}
	}

	/**
	 * 销毁对象
	 */
	public void destroy() {
		// Unregister errors, such as a receiver already gone, are printed and ignored so the
		// release below still runs.
		if (isReceiverRun) {
			try {
				if (mContext != null) {
					mContext.unregisterReceiver(mNetworkStateIntentReceiver);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs even when the receiver was never registered.
		stopUsingNetworkFeature();
	}
}
