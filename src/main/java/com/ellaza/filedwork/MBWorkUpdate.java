/*
 * Broadcast receiver that, on each broadcast, asks the server how many tasks exist for three
 * modules and posts a notification for each module whose count exceeds the locally cached count.
 * onReceive stores the context and preferences, then starts three HttpLoader requests, each tagged
 * with a type constant. handler(int, Object) takes the state and the parsed result and passes
 * positive counts to createNotification. createNotification broadcasts the count and, if
 * notifications are enabled in preferences, builds a module-specific notification whose id is the
 * type constant.
 */
package com.ellaza.filedwork;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.TaskSizeBean;
import com.ellaza.filedwork.model.dao.MBTaskManager;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;

import java.util.HashMap;
import java.util.Map;

public class MBWorkUpdate extends BroadcastReceiver implements BaseActivity.MBCallBack {

	Context context;
	/**
	 * Each value serves as loader tag, notification id and module selector at once, so the three
	 * must stay distinct.
	 */
	private static final int STATE_CUSTOMER = 1001;
	private static final int STATE_STORE_INSPECTION = 1002;
	private static final int STATE_WORK_EXPAND = 1003;
	MGisSharedPreference share;
	private int currentState;

	@Override
	public void onReceive(Context context, Intent intent) {
		// share and context must be set before startTask, which reads the executor id from share
		// and gives context to each loader.
		share = MGisSharedPreference.getInstance(context);			
		this.context = context;
		// Sends a cancel broadcast with TYPE 0 to other receivers before the new checks are
		// issued.
		Intent myIntent = new Intent("SMS_ACTION_CANCEL");
		myIntent.putExtra("TYPE", 0);
		context.sendBroadcast(myIntent);
		startTask(STATE_CUSTOMER);
		startTask(STATE_STORE_INSPECTION);
		startTask(STATE_WORK_EXPAND);
	}

	@SuppressWarnings("deprecation")
	private synchronized void createNotification(int type, int size) {
		// The size broadcast goes out even when the notification preference below is off.
		if (size > 0) {
			Intent  myIntent = new Intent("UPDATE_NEW_SIZE");
			myIntent.putExtra("SIZE", size);
			myIntent.putExtra("TYPE", type);
			context.sendBroadcast(myIntent);
		}
		
		if (share.getBoolean("new_notification")) {
			String ns = Context.NOTIFICATION_SERVICE;
			int icon = R.drawable.img_notificatioin_businessfind;

			if (type == STATE_CUSTOMER) {
				
				icon = R.drawable.img_notificatioin_customer;
			} else if (type == STATE_STORE_INSPECTION) {
				icon = R.drawable.img_notificatioin_shopinspect;
			} else if (type == STATE_WORK_EXPAND) {
				icon = R.drawable.img_notificatioin_businessfind;
			}

			CharSequence tickerText = "标题";
			long when = System.currentTimeMillis();
			CharSequence contentTitle = "";
			CharSequence contentText = "";
			switch (type) {
			case STATE_CUSTOMER:
				 
				int cacheSize =new MBTaskManager(STATE_CUSTOMER).getSize();
				// Notifies only when the server reports more tasks than are cached; e.g. 5 from
				// the server and 3 cached stores 2 and shows 2 new tasks.
				if (size > cacheSize) {
					
					NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
					// The notification id equals the type, so this module's earlier notice is
					// removed before the new one is posted.
					mNotificationManager.cancel(STATE_CUSTOMER);
					Notification notificationCustomer = new Notification(icon, tickerText, when);
					contentTitle = "您有新的客户拜访任务";
                  
					currentState = STATE_CUSTOMER;
					share.putInt("size_customer", size - cacheSize);
					Intent notificationIntentCustomer = new Intent(context, MBCustomerVisitActivity.class);
					notificationIntentCustomer.putExtra("taskModule", 100);
					contentText = "新任务" + (size - cacheSize) + "条";
					// Request codes 1, 2 and 3 differ per module, so FLAG_UPDATE_CURRENT does not
					// overwrite another module's taskModule extra.
					PendingIntent contentIntent = PendingIntent.getActivity(context, 1, notificationIntentCustomer, PendingIntent.FLAG_UPDATE_CURRENT);
					
					// Vibration and sound are added to the defaults only when enabled in
					// preferences.
					if (share.getBoolean("vibrate")) {
						notificationCustomer.defaults |= Notification.DEFAULT_VIBRATE;
					} 
					if (share.getBoolean("sound")) {
						notificationCustomer.defaults |= Notification.DEFAULT_SOUND;
					}
					notificationCustomer.setLatestEventInfo(context, contentTitle, contentText, contentIntent);	
					notificationCustomer.contentIntent = contentIntent;
					mNotificationManager.notify(currentState, notificationCustomer);
				}
				break;
			case STATE_STORE_INSPECTION:
				
				int cacheSizeStore =new MBTaskManager(STATE_STORE_INSPECTION).getSize();
				if (size > cacheSizeStore) {

					NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
					mNotificationManager.cancel(STATE_STORE_INSPECTION);
					Notification notificationStore = new Notification(icon, tickerText, when);
					contentTitle = "您有新的店面巡检任务";			
					currentState = STATE_STORE_INSPECTION;
					share.putInt("size_store_inspection", size - cacheSizeStore);
					Intent notificationIntentStore = new Intent(context, MBCustomerVisitActivity.class);
					notificationIntentStore.putExtra("taskModule", 101);
					contentText = "新任务" + (size - cacheSizeStore) + "条";
					PendingIntent contentIntent = PendingIntent.getActivity(context, 2, notificationIntentStore, PendingIntent.FLAG_UPDATE_CURRENT);
					if (share.getBoolean("vibrate")) {
						notificationStore.defaults |= Notification.DEFAULT_VIBRATE;
					} 
					if (share.getBoolean("sound")) {
						notificationStore.defaults |= Notification.DEFAULT_SOUND;
					}
					notificationStore.setLatestEventInfo(context, contentTitle, contentText, contentIntent);	
					notificationStore.contentIntent = contentIntent;
					mNotificationManager.notify(currentState, notificationStore);
				}
				break;
			case STATE_WORK_EXPAND:
				
				int cacheSizeWork =new MBTaskManager(STATE_WORK_EXPAND).getSize();
				if (size > cacheSizeWork) {
					NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
					mNotificationManager.cancel(STATE_WORK_EXPAND);
					Notification notificationWork = new Notification(icon, tickerText, when);
					contentTitle = "您有新的业务拓展任务";
				
					currentState = STATE_WORK_EXPAND;
					share.putInt("size_work_expand", size - cacheSizeWork);
					Intent notificationIntentWork = new Intent(context, MBCustomerVisitActivity.class);
					notificationIntentWork.putExtra("taskModule", 102);
					contentText = "新任务" + (size - cacheSizeWork) + "条";
					PendingIntent contentIntent = PendingIntent.getActivity(context, 3, notificationIntentWork, PendingIntent.FLAG_UPDATE_CURRENT);
					if (share.getBoolean("vibrate")) {
						notificationWork.defaults |= Notification.DEFAULT_VIBRATE;
					}
					if (share.getBoolean("sound")) {
						notificationWork.defaults |= Notification.DEFAULT_SOUND;
					}
					notificationWork.setLatestEventInfo(context, contentTitle, contentText, contentIntent);	
					notificationWork.contentIntent = contentIntent;
					mNotificationManager.notify(currentState, notificationWork);
				}
				break;
			}	
		}
	}

	private void startTask(int type) {
		// monitorId from preferences identifies the executor whose tasks are counted; a new map is
		// built per call, so the loaders do not share one.
		String monitorID = share.getString("monitorId");
		Map<String, String> map = new HashMap<String, String>();
		switch (type) {
		case STATE_CUSTOMER:
			map.put("module", "customervisit");
			break;
		case STATE_STORE_INSPECTION:
			map.put("module", "shopinspect");
			break;
		case STATE_WORK_EXPAND:
			map.put("module", "businessfind");
			break;
		}
		map.put("executorId", monitorID);
		try {
			// The type is passed to each loader so that the callback can tell the three requests
			// apart.
			if (type == STATE_CUSTOMER) {
				HttpLoader socketCustomer = new HttpLoader(MBHttpURL.getTaskNewUrl(), InterfaceType.TASK_SIZE, context, this, map, STATE_CUSTOMER);
				socketCustomer.start();
			} else if (type == STATE_STORE_INSPECTION) {
				HttpLoader socketStoreInspectoin = new HttpLoader(MBHttpURL.getTaskNewUrl(),InterfaceType.TASK_SIZE, context, this, map, STATE_STORE_INSPECTION);
				socketStoreInspectoin.start();
			} else if (type == STATE_WORK_EXPAND) {
				HttpLoader socketWorkExpand = new HttpLoader(MBHttpURL.getTaskNewUrl(), InterfaceType.TASK_SIZE, context, this, map, STATE_WORK_EXPAND);
				socketWorkExpand.start();
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}

	@Override
	public void handler(int state, Object object) {
		// A message of "-1" or a count of zero is skipped, so then neither a notification nor a
		// size broadcast follows.
		TaskSizeBean taskSize = (TaskSizeBean) object;
		if (taskSize != null) {
			if (!taskSize.getMessage().equals("-1")) {
				int size = taskSize.getSize();			
				if (size > 0) {			
					createNotification(state, size);
				}
			}
		}
	}

	@Override
	public void handler(int code, int state) {

	}

	@Override
	public void handler(Object object) {
		
	}

	@Override
	public void handler(String error) {
		
	}

}
