package com.ellaza.filedwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;
import com.ellaza.filedwork.model.dao.MBTaskManager;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonitorService extends BroadcastReceiver implements BaseActivity.MBCallBack {
	private MGisSharedPreference share;

	@Override
	public void onReceive(Context context, Intent intent) {
		share = MGisSharedPreference.getInstance(context);
		String monitorState = share.getString("monitorState");
		boolean attendance = share.getBoolean("monitor_attendance");
		// Same gate as the batch receiver: state "0", or state containing "1" while
		// monitor_attendance is set.
		if ((monitorState != null && (monitorState.equals("0") || (monitorState.contains("1") && attendance)))) {
			// A latitude or longitude of exactly 0 is taken as no fix yet, so nothing is sent.
			if (MBApplication.latitude != 0 && MBApplication.longitude != 0) {
				String definitionID = share.getString("monitorId");
				String userID = share.getString("user_id");
				Map<String, String> params = new HashMap<String, String>();
				// Coordinates go as their Java string form, for example 116.3 becomes "116.3".
				params.put("longitude", MBApplication.longitude + "");
				params.put("latitude", MBApplication.latitude + "");
				params.put("id", definitionID);
				params.put("equipNum", userID);
				HttpLoader upload = new HttpLoader(MBHttpURL.getUploadMonitorUrl(), InterfaceType.UPLOAD_MONITOR, context, this, params);
				upload.start();
			}
		}
	}

	@Override
	public void handler(int code, int state) {

	}

	@Override
	public void handler(int state, Object object) {

	}

	@Override
	public void handler(Object object) {

	}

	@Override
	public void handler(String error) {

	}

	/**
	 * 判断当前是否在监控中
	 * 
	 * @return true:在监控中；false:不在监控中
	 */
	private boolean isMonitor() {
		// Checks the three task kinds 1001, 1002 and 1003 in order and stops at the first one with
		// a monitoring task.
		List<TaskSubBean> subBeanList = null;
		// 客户监控
		MBTaskManager customTaskManage = new MBTaskManager(1001);
		subBeanList = customTaskManage.getProcessState();
		if (!isMonitor(subBeanList)) {
			// 门店监控
			MBTaskManager storeTaskManage = new MBTaskManager(1002);
			subBeanList = storeTaskManage.getProcessState();
			if (!isMonitor(subBeanList)) {
				// 工单监控
				MBTaskManager orderTaskManage = new MBTaskManager(1003);
				subBeanList = orderTaskManage.getProcessState();
				if (!isMonitor(subBeanList)) {
					return false;
				} else {
					return true;
				}
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * 判断当前指定任务列表是否有监控任务
	 * 
	 * @param subBeans
	 *            任务列表
	 * @return true:有监控任务；false:没有监控任务
	 */
	private boolean isMonitor(List<TaskSubBean> subBeans) {
		// Status 2 marks a task as monitoring; a null list throws here, and an empty list gives
		// false.
		for (TaskSubBean subBean : subBeans) {
			if (subBean.getStatus() == 2) {
				return true;
			}
		}
		return false;

	}

}
