package com.ellaza.filedwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.LocationBean;
import com.ellaza.filedwork.model.bean.parser.ResultBean;
import com.ellaza.filedwork.model.dao.MBLocationManager;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.util.ToolUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads every stored location in one request when monitoring is active and a network is up; the
 * stored points are cleared only after a successful reply.
 */
public class MonitorNewService extends BroadcastReceiver implements BaseActivity.MBCallBack {
	private MGisSharedPreference share;
	private List<LocationBean> list;

	@Override
	public void onReceive(Context context, Intent intent) {
		share = MGisSharedPreference.getInstance(context);
		String monitorState = share.getString("monitorState");
		boolean attendance = share.getBoolean("monitor_attendance");
		// Uploads when monitorState is exactly "0", or contains "1" while monitor_attendance is
		// set; a null state never uploads.
		if ((monitorState != null && (monitorState.equals("0") || (monitorState.contains("1") && attendance)))) {
			if (ToolUtil.isNetworkConnected(context)) {
				MBLocationManager manager = new MBLocationManager();
				list = manager.getLocationList();
				// An empty or null list sends nothing, so no request goes out with no points.
				if (list != null && list.size() > 0) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("locationJson", list.toString());
					HttpLoader upload = new HttpLoader(MBHttpURL.getUploadMuitiMonitorUrl(), InterfaceType.UPLOAD_MUITI_MONITOR, context, this, params);
					upload.start();
				}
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
		ResultBean resultBean = (ResultBean) object;
		if (resultBean != null) {
			boolean result = resultBean.isResult();
			String message = resultBean.getMessage();
			// Deletes the stored points only when the result is true and the message is an empty
			// string; a null message keeps them for the next broadcast.
			if (result && message != null && message.equals("")) {
				for (LocationBean bean : list) {
					bean.delete();
				}
			}
		}
	}

	@Override
	public void handler(String error) {

	}

}
