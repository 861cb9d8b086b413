/*
 * Reminds the user to clock in and out by scheduling or cancelling two alarms based on today's
 * attendance. Each start command with a non-null intent loads the user's settings row, creating it
 * if none exists, and then asks the server whether today is a workday. If the reply's first
 * element is "1", a second request fetches today's attendance records. Their count goes into size,
 * and isOpenService then sets or cancels the on-duty and off-duty alarms through MBApplication.
 * Both HTTP replies arrive in handler(int, Object), which posts them to the Handler keyed by
 * request code 1 or 2. onFlag and offFlag record which alarms are currently set, so an alarm is
 * always cancelled before it is set again.
 */
package com.ellaza.filedwork;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.SetBean;
import com.ellaza.filedwork.model.bean.WeekBean;
import com.ellaza.filedwork.model.bean.parser.AttendanceDetailBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.UserWeekBean;
import com.ellaza.filedwork.model.dao.DBManager;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClockService extends Service implements BaseActivity.MBCallBack {


	public ClockService() {

	}

	private HttpLoader currentuser,taskAttendance;
	private String workonTime, workoffTime, hourMinuteon;
	private AlarmManager onWorkAlarmManager, offWorkAlarmManager;
	private PendingIntent onWorkPendingIntent, offWorkPendingIntent;
	private boolean onFlag;
	private boolean offFlag;
	private int size;
	private SetBean querySetting;
	private DBManager dbManager;
	private MGisSharedPreference share;
	
	
	/**
	 * Acts only when the hint setting is 1. Each alarm time is today's date plus the week row's
	 * zero-padded hour and minute; for example, hour 9 and minute 5 give "09:05:00". A time that
	 * has already passed gives a negative delta and is not scheduled. With 0 records, both
	 * reminders are set; with 1 record, only the off-duty one; with 2, both are cancelled.
	 */
	public void isOpenService() {
		try {
			int hint = querySetting.getHint();
			if (hint == 1) {
				WeekBean queryWeek = dbManager.queryWeek(share
						.getString("user_id"));

				String workonofhour = String.valueOf(queryWeek
						.getWeekonhour());
				String workonofminuter = String.valueOf(queryWeek
						.getWeekonminute());
				String workoffofhour = String.valueOf(queryWeek
						.getWeekoffhour());
				String workoffofminuter = String.valueOf(queryWeek
						.getWeekoffminute());

				// The hour and minute must each be two digits to match the yyyy-MM-dd HH:mm:ss
				// pattern parsed below.
				if (workonofhour.length() == 1) {
					workonofhour = "0" + workonofhour;
				}
				if (workonofminuter.length() == 1) {
					workonofminuter = "0" + workonofminuter;
				}
				if (workoffofhour.length() == 1) {
					workoffofhour = "0" + workoffofhour;
				}
				if (workoffofminuter.length() == 1) {
					workoffofminuter = "0" + workoffofminuter;
				}
				String onWorkTime = DateUtils.getTime();
				workonTime = onWorkTime + " " + workonofhour + ":"
						+ workonofminuter + ":" + "00";

				workoffTime = onWorkTime + " " + workoffofhour + ":"
						+ workoffofminuter + ":" + "00";

				String remindOnTime = DateUtils.dateTimeFormat(workonTime);
				String remindOffTime = DateUtils.dateTimeFormat(workoffTime);
				long now = System.currentTimeMillis();
				String aa = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(now));
				System.err.println(aa);
				long workOn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.parse(remindOnTime).getTime();
				long workOff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.parse(remindOffTime).getTime();

				int workOnValue = 0;
				int workOffValue = 0;

				// A delta above Integer.MAX_VALUE (about 24.8 days) leaves the value at 0, which
				// still passes the >= 0 checks. Example: now 08:00 and on-duty 09:00 gives
				// 3,600,000 ms.
				if (workOn - now <= Integer.MAX_VALUE) {
					workOnValue = (int) (workOn - now);
				}

				if (workOff - now <= Integer.MAX_VALUE) {
					workOffValue = (int) (workOff - now);
				}
				if (workOffValue >= 0 && size < 2) {
					Log.d("服务开启标签", "下班服务开启");
						if (offFlag) {
							offFlag = false;
							((MBApplication)getApplication()).cancelOffCardAlarm();
						}
						offFlag = true;
						((MBApplication)getApplication()).remindOffCardAlarm(workOff);
				}
					if (workOnValue >= 0 && size <= 0) {
						if (onFlag) {
							onFlag = false;
							((MBApplication)getApplication()).cancelOnCardAlarm();
						}
						onFlag = true;
						((MBApplication)getApplication()).remindOnCardAlarm(workOn);
					}
				// One record means clock-in is already done, so any on-duty alarm set earlier is
				// cancelled.
				if (size == 1 && onFlag) {
					onFlag = false;
					((MBApplication)getApplication()).cancelOnCardAlarm();
				}
				if (size == 2) {
					if (onFlag) {
						onFlag = false;
						((MBApplication)getApplication()).cancelOnCardAlarm();
					}
					if (offFlag) {
						offFlag = false;
						((MBApplication)getApplication()).cancelOffCardAlarm();
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	public void onDestroy() {
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			share = MGisSharedPreference.getInstance(this);
			dbManager = new DBManager(this);
			querySetting = dbManager.query(share.getString("user_id"));
			// A row without a user id means nothing is stored for this user yet. The row is tagged
			// with the id and inserted so later queries find it.
			if (querySetting.getUserid() == null) {
				querySetting.setUserid(share.getString("user_id"));
				dbManager.add(querySetting);
			}
			isWeekOn();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	

	@Override
	public void onCreate() {
		super.onCreate();
	}
	

	
	
	
	
	/**
	 * Request code 1 routes the reply to case 1 of the Handler.
	 */
	public void isWeekOn() {
		String time = DateUtils.getTime();
		Map<String,String> map = new HashMap<String, String>();
		map.put("date", time);
		currentuser = new HttpLoader(MBHttpURL.getCurrentUserUrl(),
			    InterfaceType.USER_DAILIY, this, this,map,1);
		currentuser.start();
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// check date
			case 1:
				UserWeekBean userWeek = (UserWeekBean) msg.obj;
				if (userWeek.getData() != null) {
					// Reads element 0 without a size check, so a non-null data list is assumed to
					// have at least one entry.
					if (TextUtils.equals(userWeek.getData().get(0), "1")) {
						startAttendanceDetail(DateUtils.getTime());
					}
				}
				break;
			case 2:
				AttendanceDetailBean detailBean = (AttendanceDetailBean) msg.obj;
				if (detailBean != null) {
					List<AttendanceDetailBean.AttendanceDetailSubBean> detailList = detailBean
							.getData();
					if (detailList != null) {
						// The record count drives which alarms isOpenService keeps.
						size = detailList.size();
						isOpenService();
					}
				}
				break;
			}
		};
	};
	
	
	//根据当前日期查询具体某天签到数据
		private void startAttendanceDetail(String date) {
			// Request code 2 routes the reply to case 2 of the Handler.
			Map<String, String> map = new HashMap<String, String>();
			map.put("date", date);
			HttpLoader taskAttendance = new HttpLoader(
					MBHttpURL.getAttendanceDetailUrl(),
					InterfaceType.ATTENDANCE_DETAIL, this, this, map, 2);
			taskAttendance.start();
		}
	
	@Override
	public void handler(int state, Object object) {
		// Null results are dropped, so neither case of the Handler ever receives a null obj.
		if (object != null) {
			Message message = new Message();
			message.what = state;
			message.obj = object;
			handler.sendMessage(message);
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
