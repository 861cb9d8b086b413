/*
 * Loads an attendance list grouped by name into an expandable list and opens a detail screen for a
 * tapped member. onCreate sets up the views and, only when the network is connected, starts an
 * HttpLoader request with this activity as its callback. A parsed response reaches
 * handler(Object), which splits the data map into group names and a company name, builds the
 * adapter and sends Handler message 0 to fill the header and attach the adapter. onChildClick
 * reads the same name array and map, so it relies on a completed successful load.
 */
package com.ellaza.filedwork;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.AttendanceContactListBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.ui.adapter.MBAttendanceExpandAdapter;
import com.ellaza.filedwork.util.CalendarUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * 考勤规则--->选择显示考勤列表
 */
public class MBAttendanceListActivity extends BaseActivity implements
		View.OnClickListener, BaseActivity.MBCallBack, ExpandableListView.OnChildClickListener {
	private MGisSharedPreference share;
	private ImageButton btnBack;
	private String companyName;
	/**
	 * 显示公司的名称
	 */
	private TextView companyNameTxv;
	/**
	 * 显示当前月年份与月份
	 */
	private Calendar calStartDate = Calendar.getInstance();
	private ExpandableListView listContacts;
	private Map<String, List<AttendanceContactListBean.ChildBean>> listMap;
	private MBAttendanceExpandAdapter expandAdapter;
	private String[] name;
	private TextView textCurrentMonth;
	/**
	 * Built at field initialisation with no looper argument, so it binds to the looper of the
	 * thread creating the activity, and message 0 applies the view updates there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				companyNameTxv.setText(companyName);
				// Calendar months are zero-based, so one is added before padding; the month index
				// 0 is shown as month 1.
				String yearAndmonth = calStartDate.get(Calendar.YEAR) + "年"
						+ CalendarUtil.LeftPad_Tow_Zero(calStartDate.get(Calendar.MONTH) + 1) + "月";
				textCurrentMonth.setText(yearAndmonth);
				listContacts.setAdapter(expandAdapter);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_list);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		share = MGisSharedPreference.getInstance(this);
		btnBack.setOnClickListener(this);
		listContacts = (ExpandableListView) findViewById(R.id.list_org_name);
		listContacts.setGroupIndicator(null);
		listContacts.setDivider(null);
		listContacts.setOnChildClickListener(this);
		companyNameTxv = (TextView) findViewById(R.id.company_name);
		textCurrentMonth = (TextView) findViewById(R.id.company_month);
		// Without a connection no request is sent, and the list and header stay empty.
		if (!isNetworkConnected(this)) {
			showToast("网络异常，请检查网络!");
			return;
		}
		startAttendanceList();

	}

	private void startAttendanceList() {
		showProgress();
		// The stored monitor id is sent as the executorId parameter.
		String monitorID = share.getString("monitorId");
		Map<String, String> parames = new HashMap<String, String>();
		parames.put("executorId", monitorID);
		HttpLoader taskAttendance = new HttpLoader(MBHttpURL.getListAttendanceUrl(),
				InterfaceType.ATTENDANCE_RULE_LIST, this, this, parames);
		taskAttendance.start();
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	@Override
	protected void dialogDismissHandler() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void handler(int state, Object object) {
	}

	@Override
	public void handler(int code, int state) {
	}

	@Override
	public void handler(Object object) {
		dismissProgress();
		if (object == null) {
			return;
		}
		AttendanceContactListBean listBean = (AttendanceContactListBean) object;
		String message = listBean.getMessage();
		checkMessageState(message);
		// checkMessageState sees every message, but only "0" goes on to build the list.
		if (!message.equals("0"))
			return;
		listMap = listBean.getData();
		// The array is sized one short of the map when the key "companyName" is present, because
		// that key is excluded from the group names; otherwise every key is a group name.
		name = new String[listMap.containsKey("companyName") ? listMap.size() - 1 : listMap.size()];// 初始化一级组员的名称
		int index = 0;
		for (String key : listMap.keySet()) {
			if (!(key.equals("companyName"))) {
				name[index] = key;
				index++;
			} else {
				// The company name comes from the first child of the "companyName" entry.
				companyName = listMap.get(key).get(0).getCompanyName();
			}
		}
		// After removal the map keys match the name array, so a group position indexes both the
		// same way.
		listMap.remove("companyName");
		expandAdapter = new MBAttendanceExpandAdapter(this, name, listMap);
		handler.sendEmptyMessage(0);

	}

	@Override
	public void handler(String error) {
		dismissProgress();
		showDialog(error);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		Intent intent = new Intent(this, MBAttendanceOtherDetail.class);
		// The group position picks a key from name, and the child position picks the bean within
		// that key's list.
		intent.putExtra("id", listMap.get(name[groupPosition]).get(childPosition).getAccountId());
		intent.putExtra("name", listMap.get(name[groupPosition]).get(childPosition).getAccountName());
		startActivity(intent);
		return false;
	}

}
