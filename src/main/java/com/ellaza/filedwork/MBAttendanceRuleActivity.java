/*
 * Shows the attendance rule for the id passed in the launching intent: company, work calendar, the
 * time or hour requirement for the rule type, and the enabled check-in locations. onCreate binds
 * the views and calls startAttendanceRule, which sends the request with this activity as its
 * callback. handler(Object) hands an AttendanceRuleBean to the Handler as message 3, and the
 * Handler fills the views and the location list. Dismissing the progress dialog cancels a pending
 * request through dialogDismissHandler.
 */
package com.ellaza.filedwork;

import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.AttendanceRuleBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.ui.adapter.MBAttendanceRuleAdapter;
import com.ellaza.filedwork.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class MBAttendanceRuleActivity extends BaseActivity implements BaseActivity.MBCallBack, View.OnClickListener{

	private String id;
	
	private TextView companyName;
	private LinearLayout layoutTime;
	private TextView attendanceDayMode;
	private TextView attendanceMode;
	private TextView attendanceTime;
	private TextView attendanceHour;
	private LinearLayout layoutAttTime;
	HttpLoader attendanceRule;
	private ListView listView;
	private ImageButton btnBack;
	private ArrayList<String> placeList;
	private MBAttendanceRuleAdapter adapter;
	private MGisSharedPreference share;
	
	/**
	 * The Handler is created while the activity is being constructed, so handleMessage runs on the
	 * main thread. It only acts on message 3, which carries the AttendanceRuleBean forwarded by
	 * handler(Object).
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				AttendanceRuleBean attendanceRule = (AttendanceRuleBean)msg.obj;
				
				if(attendanceRule != null){
					// A message of "-1" is handed to checkMessageState, and nothing on screen is
					// filled in.
					if(attendanceRule.getMessage().equals("-1")){
						checkMessageState("-1");
						break;
					}
					if(attendanceRule.getData() != null){
						List<AttendanceRuleBean.LocalData> localDataList = attendanceRule.getData().getLocates();
						String company = attendanceRule.getData().getCompanyName();
						companyName.setText(company);
						String mode = attendanceRule.getData().getType();
						String workMode = attendanceRule.getData().getCalendarCardName();
						attendanceDayMode.setText(workMode);
						// The rule type picks which detail rows show: "without" hides both, "long"
						// shows only the hours row, "interval" only the time row, and "float"
						// both. Any other type leaves the mode text and row visibility as laid
						// out.
						if(mode.equals("without")){
							attendanceMode.setText("无时间考勤");
							layoutTime.setVisibility(View.GONE);
							layoutAttTime.setVisibility(View.GONE);
						}else if(mode.equals("long")){
							layoutTime.setVisibility(View.GONE);
							layoutAttTime.setVisibility(View.VISIBLE);
							attendanceMode.setText("时长考勤");
							attendanceHour.setText(attendanceRule.getData().getWorkInterval()+"小时");
							
						}else if(mode.equals("interval")){
							attendanceMode.setText("时段考勤");
							layoutTime.setVisibility(View.VISIBLE);
							layoutAttTime.setVisibility(View.GONE);
							String checkIn = attendanceRule.getData().getCheckin();
							String checkOut = attendanceRule.getData().getCheckout();
							String checkHour = checkIn+"-"+checkOut;
	
							// Builds a date prefix so that the server's time-of-day strings can be
							// parsed with a full date pattern; both times share the same prefix,
							// so they fall on the same day.
							Calendar cal = Calendar. getInstance();
							String getTime = cal.get(Calendar. YEAR ) + "-" +
				                   cal.get(Calendar. MONTH ) + "-" +
				                   cal.get(Calendar. DAY_OF_MONTH ) + " ";
	
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
							Date d1;
							try {
								// If check-in or check-out is not in HH:mm:ss form, the parse
								// throws, the exception is caught below, and the attendance time
								// text is not set.
								d1 = sdf.parse(getTime+checkIn);
								Date d2;
								d2 = sdf.parse(getTime+checkOut);  
								
					       		long tl1 = d1.getTime();
					       		long tl2 = d2.getTime();
					       		
					       		// The late and leave-early allowances are minutes turned into
					       		// milliseconds. A late allowance of 15 adds 900000 ms to the
					       		// check-in instant, and the leave-early allowance is subtracted
					       		// from check-out; the two results are shown as the absence cut-off
					       		// times.
					       		long l1 = attendanceRule.getData().getBelate()*60*1000;
					       		long l2 = attendanceRule.getData().getLeaveEarly()*60*1000;
					       		String msTo24Time = DateUtils.msTo24Time(tl1+l1);
					       		String msTo24Time2 = DateUtils.msTo24Time(tl2-l2);
					       		attendanceTime.setText(checkHour+"\n"+msTo24Time+"以后打卡为缺勤"+"\n"+msTo24Time2+"以前打卡为缺勤");
							} catch (ParseException e) {
								e.printStackTrace();
							} catch (java.text.ParseException e) {
								e.printStackTrace();
							}
							
						}else if(mode.equals("float")){
							attendanceMode.setText("弹性考勤");
							layoutTime.setVisibility(View.VISIBLE);
							layoutAttTime.setVisibility(View.VISIBLE);
							String checkIn = attendanceRule.getData().getCheckin();
							String checkOut = attendanceRule.getData().getCheckout();
							String checkHour = checkIn+"-"+checkOut;
							String attendTime = attendanceRule.getData().getWorkInterval()+"小时";
							attendanceHour.setText(attendTime);
							attendanceTime.setText(checkHour);
						}
						// Only locations whose isEnable is 0 are listed, each as its name plus
						// radius: name "A" with precision 200 becomes "A(200.0米)". placeList is
						// created once in onCreate and appended to here, and a new adapter is then
						// set over it.
						if(localDataList != null){
							int size = localDataList.size();
							for(int i = 0;i < size;i++){
								AttendanceRuleBean.LocalData localData = localDataList.get(i);
								
								if(localData.getIsEnable() == 0){
									String name = localData.getName();
									float checkPrecision = localData.getCheckPrecision();
									String pl = name+"("+checkPrecision+"米)";
									placeList.add(pl);
								}
							}
							adapter = new MBAttendanceRuleAdapter(MBAttendanceRuleActivity.this, placeList);
							listView.setAdapter(adapter);
						}
					}
				}
				
				break;

			default:
				break;
			}
		}
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_rule);
		share = MGisSharedPreference.getInstance(MBAttendanceRuleActivity.this);
		id =this.getIntent().getStringExtra("id");
		btnBack = (ImageButton) this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		attendanceMode = (TextView) this.findViewById(R.id.text_attendance_mode);
		attendanceTime = (TextView) this.findViewById(R.id.text_attendance_time);
		attendanceDayMode = (TextView) this.findViewById(R.id.text_attendance_work_mode);
		companyName = (TextView) this.findViewById(R.id.text_company_name);
		layoutTime = (LinearLayout) this.findViewById(R.id.time_mode_layout);
		attendanceHour = (TextView) this.findViewById(R.id.text_att_time);
		layoutAttTime = (LinearLayout) this.findViewById(R.id.att_time_layout);
		listView = (ListView) this.findViewById(R.id.place_list);
		listView.setDivider(null);
		placeList = new ArrayList<String>();
		startAttendanceRule();
	}

	/**
	 * With no network, only a toast is shown and attendanceRule stays null. Otherwise the progress
	 * dialog is shown and the request reports back through this activity's MBCallBack methods.
	 */
	private void startAttendanceRule() {
		if (isNetworkConnected(this)) {
			showProgress();
			share.getString("monitorId");
			Map<String, String> map = new HashMap<String, String>();
			map.put("id", id);
			attendanceRule = new HttpLoader(MBHttpURL.getAttendanceRuleUrl(),
					InterfaceType.GETATTENDANCERULE, this, this, map);
			attendanceRule.start();
		} else {
			showToast("网络不可用!");
		}
	}

	@Override
	public void update(Observable observable, Object data) {

	}

	@Override
	protected void dialogDismissHandler() {
		if (attendanceRule != null) {
			attendanceRule.cancel();
		}
	}

	@Override
	public void handler(int state, Object object) {

	}

	@Override
	public void handler(int code, int state) {

	}

	@Override
	public void handler(Object obj) {
		dismissProgress();
	if(obj != null && obj instanceof AttendanceRuleBean){
			Message msg = new Message();
			msg.what = 3;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void handler(String error) {
		dismissProgress();
		showDialog(error);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;

		default:
			break;
		}
		
	}

}
