package com.ellaza.filedwork.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ellaza.filedwork.BaseActivity;
import com.ellaza.filedwork.MBHttpURL;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.LocationBean;
import com.ellaza.filedwork.model.bean.parser.ResultBean;
import com.ellaza.filedwork.model.dao.MBLocationManager;
import com.ellaza.filedwork.util.ToolUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Started with the action "login" after every login: uploads the positions kept on the device
 * (the track recorded since the last upload) once, to the track upload address, and then stops.
 * The kept positions are deleted only after the server has taken them.
 */
public class UploadTrackOnceService extends Service implements BaseActivity.MBCallBack {

	public static final String ACTION_LOGIN = "login";

	private HttpLoader upload;
	private List<LocationBean> list;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_LOGIN.equals(intent.getAction()) && upload == null
				&& ToolUtil.isNetworkConnected(this)) {
			list = new MBLocationManager().getLocationList();
			if (list != null && list.size() > 0) {
				Map<String, String> params = new HashMap<String, String>();
				// LocationBean.toString gives each position's upload JSON, so the list's text is a
				// JSON array of them.
				params.put("locationJson", list.toString());
				upload = new HttpLoader(MBHttpURL.getUploadTrackUrl(), InterfaceType.UPLOAD_MUITI_MONITOR, this,
						this, params);
				upload.start();
				return START_NOT_STICKY;
			}
		}
		if (upload == null) {
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void handler(Object object) {
		ResultBean resultBean = (ResultBean) object;
		// Same success rule as MonitorNewService: result true with an empty message; the positions
		// kept since the list was read stay for the next upload.
		if (resultBean != null && resultBean.isResult() && "".equals(resultBean.getMessage())) {
			for (LocationBean bean : list) {
				bean.delete();
			}
		}
		upload = null;
		stopSelf();
	}

	@Override
	public void handler(int state, Object object) {
	}

	@Override
	public void handler(int code, int state) {
	}

	@Override
	public void handler(String error) {
		upload = null;
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
