package com.ellaza.filedwork;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.AttendanceListBean;
import com.ellaza.filedwork.model.bean.parser.AttendanceListBean.ItemInfo;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.ui.adapter.CalendarGridViewAdapter;
import com.ellaza.filedwork.ui.adapter.WeekGridViewAdapter;
import com.ellaza.filedwork.util.CalendarUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * A colleague's attendance, opened from MBAttendanceListActivity with the colleague's "id" and
 * "name": a month calendar that marks each day with a record as normal, exception or overtime.
 * The arrows change the month; a marked day opens MBAttendanceDetailActivity for that colleague
 * and day.
 */
public class MBAttendanceOtherDetail extends BaseActivity implements View.OnClickListener,
		BaseActivity.MBCallBack, AdapterView.OnItemClickListener {

	private String id;
	private String name;
	/**
	 * A day of the month shown.
	 */
	private Calendar calStartDate = Calendar.getInstance();
	private TextView textCurrentMonth;
	private GridView gridCalendar;
	private HttpLoader taskAttendance;
	private AttendanceListBean listBean;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				gridCalendar.setAdapter(new CalendarGridViewAdapter(MBAttendanceOtherDetail.this, calStartDate,
						listBean.getData()));
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_other);
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		((TextView) findViewById(R.id.text_monitor_name)).setText(name);
		findViewById(R.id.btn_provious_page).setOnClickListener(this);
		findViewById(R.id.btn_next_page).setOnClickListener(this);
		textCurrentMonth = (TextView) findViewById(R.id.text_current_month);
		((GridView) findViewById(R.id.week_layout)).setAdapter(new WeekGridViewAdapter(this));
		gridCalendar = (GridView) findViewById(R.id.gridview);
		gridCalendar.setOnItemClickListener(this);
		showMonth();
	}

	/**
	 * Shows the month of calStartDate without marks and asks for its records.
	 */
	private void showMonth() {
		String month = calStartDate.get(Calendar.YEAR) + "-"
				+ CalendarUtil.LeftPad_Tow_Zero(calStartDate.get(Calendar.MONTH) + 1);
		textCurrentMonth.setText(calStartDate.get(Calendar.YEAR) + "年"
				+ CalendarUtil.LeftPad_Tow_Zero(calStartDate.get(Calendar.MONTH) + 1) + "月");
		gridCalendar.setAdapter(new CalendarGridViewAdapter(this, calStartDate));
		if (taskAttendance != null) {
			taskAttendance.cancel();
		}
		if (!isNetworkConnected(this)) {
			showToast("网络不可用!");
			return;
		}
		showProgress();
		Map<String, String> param = new HashMap<String, String>();
		param.put("month", month);
		param.put("id", id);
		taskAttendance = new HttpLoader(MBHttpURL.getAttendanceListUrl(), InterfaceType.ATTENDANCE_LIST, this, this,
				param);
		taskAttendance.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_provious_page:
			calStartDate.set(Calendar.DAY_OF_MONTH, 1);
			calStartDate.add(Calendar.MONTH, -1);
			showMonth();
			break;
		case R.id.btn_next_page:
			calStartDate.set(Calendar.DAY_OF_MONTH, 1);
			calStartDate.add(Calendar.MONTH, 1);
			showMonth();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		// Only days with a record carry their ItemInfo as the cell's tag.
		if (view.getTag() instanceof ItemInfo) {
			ItemInfo item = (ItemInfo) view.getTag();
			Bundle bundle = new Bundle();
			bundle.putString("Date", item.getDate());
			bundle.putString("name", name);
			bundle.putString("id", id);
			switchView(this, MBAttendanceDetailActivity.class, bundle);
		}
	}

	@Override
	public void handler(Object object) {
		dismissProgress();
		AttendanceListBean bean = (AttendanceListBean) object;
		if (bean == null) {
			return;
		}
		String message = bean.getMessage();
		checkMessageState(message);
		if ("0".equals(message) && bean.getData() != null) {
			listBean = bean;
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void handler(int state, Object object) {
	}

	@Override
	public void handler(int code, int state) {
	}

	@Override
	public void handler(String error) {
		dismissProgress();
		showDialog(error);
	}

	@Override
	protected void dialogDismissHandler() {
		if (taskAttendance != null) {
			taskAttendance.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (taskAttendance != null) {
			taskAttendance.cancel();
		}
	}

}
