/*
 * Shows one inspection task's details and drives its check-in, check-out and feedback steps
 * against the server. The task is read from local storage by TASK_ID, or taken from the parcelable
 * TASK extra. onCreate greys out all three action buttons and starts two requests: task state and
 * client details. For some calendar or list launches it also fetches the finished feedback list.
 * Every reply arrives through the MBCallBack handler methods, which post a Message to the
 * main-thread Handler. That Handler enables buttons, saves task flags and unlocks the click
 * handlers by setting isFeedbackStateUpdate.
 */
package com.ellaza.filedwork;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.util.Log;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.CheckBean;
import com.ellaza.filedwork.model.bean.parser.GeoBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.TaskFeedbackHistoryBean;
import com.ellaza.filedwork.model.bean.parser.TaskFeedbackHistorySubBean;
import com.ellaza.filedwork.model.bean.parser.TaskStateBean;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;
import com.ellaza.filedwork.model.dao.MBTaskManager;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.ui.custom.RoundImageView;
import com.ellaza.filedwork.util.CommonUtils;
import com.ellaza.filedwork.util.GraphicsUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Serves as its own click listener and as the HttpLoader callback, so every request started here
 * reports back through the handler methods at the end of the class.
 */
public class MBSubStoreInspectionActivity extends BaseActivity implements View.OnClickListener, BaseActivity.MBCallBack {
	private TextView textTitle;
	private ImageButton btnBack;
	private Button btnCheckIn;// 签到
	private Button btnCheckOut;// 签出
	private Button btnFeedback;// 反馈
	private ImageButton btnPoi;
	private ImageButton btnDrop;
	/**
	 * Supplies the logged-in executor's monitorId for every request and the token appended to
	 * image URLs.
	 */
	private MGisSharedPreference share;// 获取本地存储的信息
	// 任务信息
	private TaskSubBean task;
	/**
	 * Also doubles as a shortcut to the history screen; it is hidden for tasks that show the
	 * one-time badge.
	 */
	private LinearLayout layoutHistory;
	private LinearLayout layoutMore;
	private LinearLayout layoutContent;

	/**
	 * Kept as fields so cancelConnect can cancel any request still running when the dialog is
	 * dismissed or the activity is destroyed.
	 */
	private HttpLoader socketCheckIn;
	private HttpLoader socketCheckOut;
	private HttpLoader socketGeoInfo;
	private HttpLoader socketTaskState;
	private HttpLoader monitor;
	// 服务器状态常量
	private static final int STATE_CHECKIN = 1001;
	/**
	 * These values double as Message.what codes; handleMessage switches on the same constants that
	 * are passed to each HttpLoader.
	 */
	private static final int STATE_CHECKOUT = 1002;
	private static final int STATE_TASK_STATE = 1003;
	private static final int STATE_GEO_INFO = 1004;
	private static final int STATE_FEEDBACK = 1005;
	private static final int STATE_CHECKIN_MONITOR = 1006;
	private static final int STATE_CHECKOUT_MONITOR = 1007;
	/**
	 * Every image download started by showGeoInfo is added here so it can be cancelled later;
	 * entries are never removed.
	 */
	private ArrayList<DownloadBitmapTask> downMapList = new ArrayList<DownloadBitmapTask>();
	private String taskID;
	private String geoID;
	private TextView customerAddressText;
	/**
	 * Gate for the check-in, check-out and feedback clicks. It becomes true only once updateState
	 * accepts a reply with message "0" or "202", and it stays false on a null reply or any other
	 * message.
	 */
	private boolean isFeedbackStateUpdate;
	/**
	 * Set once the server reports a write time or a returned feedback is saved; after that the
	 * feedback button only shows a toast.
	 */
	private boolean isFeedbackWrite;
	/**
	 * Filled by the Message with what 4, posted from handler(Object) after the finished feedback
	 * list loads; it stays null until then.
	 */
	private ArrayList<TaskFeedbackHistorySubBean> taskBeanList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_inspection_sub);
		share = MGisSharedPreference.getInstance(this);
		Bundle bundle = this.getIntent().getExtras();
		taskID = bundle.getString("TASK_ID");
		if (taskID != null) {
			// A locally stored copy is preferred over the TASK parcelable, so flags saved by
			// earlier visits win.
			task = new MBTaskManager(1002).getTask(taskID);
		}
		textTitle = (TextView) this.findViewById(R.id.text_title);
		// 获得当前点击的TASK
		if (task == null) {
			// If neither source yields a task, the task.getEndTime() call below throws a
			// NullPointerException.
			task = bundle.getParcelable("TASK");
		}

		// 标题设置为title
		textTitle.setText("巡检详情");

		// 控件赋值
		layoutHistory = (LinearLayout) findViewById(R.id.layout_history);
		layoutHistory.setOnClickListener(this);
		// 完成日期
		TextView textDate = (TextView) this.findViewById(R.id.text_date);
		String endDate = task.getEndTime();

		// Keeps only the text before the first space, so "A B" becomes "A". An end time with no
		// space gives indexOf -1, and substring(0, -1) throws.
		endDate = endDate.substring(0, endDate.indexOf(" "));
		textDate.setText("至" + endDate);

		// 客户名称
		TextView textCustomerName = (TextView) this.findViewById(R.id.text_customer_name);
		// 显示单次重复
		TextView textNumber = (TextView) this.findViewById(R.id.text_number);
		int times = task.getTaskType();
		boolean oneTime;
		// A task type of 1 shows the repeat badge and keeps the history row. Any other value, such
		// as 0, shows the one-time badge and hides history.
		if (times == 1) {
			oneTime = false;
		} else {
			oneTime = true;
		}
		layoutHistory = (LinearLayout) findViewById(R.id.layout_history);
		layoutHistory.setOnClickListener(this);

		if (oneTime) {
			textNumber.setBackgroundResource(R.drawable.textview_style_number_once);
			textNumber.setText("单次");
			layoutHistory.setVisibility(View.GONE);
		} else {
			textNumber.setBackgroundResource(R.drawable.textview_style_number_repeat);
			textNumber.setText("重复");
		}

		customerAddressText = (TextView) this.findViewById(R.id.customer_message_address_text);
		// 设置客户名称\城市\地址

		String geoName = task.getClientName();

		textCustomerName.setText(geoName);
		// 设置标题
		String name = task.getName();
		String description = task.getDescription();
		TextView textName = (TextView) this.findViewById(R.id.text_work_name);
		textName.setText(name);
		// 训检信息

		TextView textDescription = (TextView) this.findViewById(R.id.text_customer_description);
		textDescription.setText(description);

		TextView textDistance = (TextView) this.findViewById(R.id.text_distance);
		double distance = task.getDistance();
		// Rounds to two decimals, so 3.14159 is shown as "3.14km"; the separator follows the
		// default locale.
		String result = String.format("%.2f", distance);
		textDistance.setText(result + "km");

		// 回执
		btnFeedback = (Button) findViewById(R.id.btn_feedback);
		btnFeedback.setOnClickListener(MBSubStoreInspectionActivity.this);
		// Clickability only mirrors the stored flag; the enabled state and background set later by
		// updateState decide what the user can actually press.
		if (task.isFeedback()) {
			btnFeedback.setClickable(false);
		} else {
			btnFeedback.setClickable(true);
		}

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(MBSubStoreInspectionActivity.this);

		btnPoi = (ImageButton) findViewById(R.id.btn_poi);
		btnPoi.setOnClickListener(MBSubStoreInspectionActivity.this);

		// 签到
		btnCheckIn = (Button) findViewById(R.id.btn_checkin);
		btnCheckIn.setOnClickListener(this);
		if (task.isCheckIn()) {
			btnCheckIn.setClickable(false);
		} else {
			btnCheckIn.setClickable(true);
		}

		// 签出
		btnCheckOut = (Button) findViewById(R.id.btn_checkout);
		btnCheckOut.setOnClickListener(this);
		if (task.isCheckOut()) {
			btnCheckOut.setClickable(false);
		} else {
			btnCheckOut.setClickable(true);
		}

		// All three buttons start with the disabled background until the state reply repaints
		// them.
		btnCheckOut.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
		btnCheckIn.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
		btnFeedback.setBackgroundResource(R.drawable.btn_bottom_disable_bg);

		// Overwrites taskID from the task itself, which matters when the task came from the
		// parcelable and the TASK_ID extra was absent.
		taskID = task.getTaskID();
		geoID = task.getClientId();

		try {
			boolean isCalendar = this.getIntent().getExtras().getBoolean("Calendar");
			// The finished feedback list is needed only in these two cases: a calendar launch with
			// status 3, or a non-calendar launch where the visit screen's current type is 3 and
			// this task's type is 0. The feedback button checks the same conditions before it
			// reads taskBeanList.
			if (isCalendar && task.getStatus() == 3) {
				startTask();
			}else if(!isCalendar && MBCustomerVisitActivity.getCurrentTaskType() == 3 &&task.getTaskType() == 0){
				startTask();
			}
			// The state request is started before the client details; neither waits for the other,
			// and a throw from any call in this block is only printed.
			startGetState();
			// 获取细节信息
			startGetInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the executor's finished feedback records for this task in the shopinspect module,
	 * sorted by check-in time descending. This loader is given no state constant; its reply
	 * arrives in handler(Object), which posts what 4 to fill taskBeanList.
	 */
	private void startTask() {
		showProgress();
		String monitorID = share.getString("monitorId");
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("module", "shopinspect");
			map.put("checkinTime", "DESC");
			map.put("executorId", monitorID);
			// The local HttpLoader below is also named task, so the field must be reached through
			// this.task here.
			map.put("taskId", this.task.getTaskID());
			HttpLoader task = new HttpLoader(MBHttpURL.getFeedBackFinishedListUrl(),
					InterfaceType.FEEDBACK_FINISHED_lIST, this, this, map);
			task.start();
		} catch (Exception e) {
			Log.d(this.getClass().getSimpleName(), e.toString());
		}
	}

	/**
	 * Asks for the client record by clientId; the reply arrives as STATE_GEO_INFO and, on message
	 * "0", fills the contact views through showGeoInfo.
	 */
	private void startGetInfo() {
		// 获取细节信息
		Map<String, String> map = new HashMap<String, String>();
		map.put("clientId", geoID);

		socketGeoInfo = new HttpLoader(MBHttpURL.getGeoInfoUrl(), InterfaceType.GEO_INFO, this, this, map,
				STATE_GEO_INFO);
		socketGeoInfo.start();
	}

	/**
	 * Requests this executor's check-in, check-out and write times for the task; the reply is
	 * routed to updateState, which unlocks the buttons.
	 */
	private void startGetState() {
		String monitorID = share.getString("monitorId");
		Map<String, String> taskMap = new HashMap<String, String>();
		taskMap.put("taskId", taskID);
		taskMap.put("executorId", monitorID);
		socketTaskState = new HttpLoader(MBHttpURL.getFeedbackStateUrl(), InterfaceType.TASK_STATE, this, this, taskMap,
				STATE_TASK_STATE);
		socketTaskState.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		case R.id.btn_poi:
			Bundle bundle = new Bundle();
			bundle.putInt("taskModule", 1011);
			bundle.putParcelable("TASK", task);
			MobclickAgent.onEvent(this, "click_detailmap");
			onResultSwitchView(this, MBCustomerVisitMapActivity.class, bundle, 0);
			break;
		case R.id.btn_checkin:
			// isFastDoubleClick drops a repeated tap, so one press cannot start two requests.
			if (!CommonUtils.isFastDoubleClick()) {
				if (!isNetworkConnected(this)) {
					showToast("网络不可用!");
					break;
				}
				if (!isFeedbackStateUpdate) {
					showToast("状态更新中,请等待!");
				} else if (task.isCheckIn()) {
					showDialog("重复签到!");
				} else {
					MobclickAgent.onEvent(this, "click_patrol_signin");
					showProgress();
					try {
						String monitorID = share.getString("monitorId");// 获取当前登陆监察员的ID
						Map<String, String> taskMap = new HashMap<String, String>();
						taskMap.put("taskId", taskID);
						taskMap.put("executorId", monitorID);
						// Coordinates are sent only when both are positive, as
						// "longitude,latitude", for example "116.4,39.9"; a position with a zero
						// or negative coordinate is left out.
						if (MBApplication.latitude > 0 && MBApplication.longitude > 0) {
							taskMap.put("lonlat", MBApplication.longitude + "," + MBApplication.latitude);
						}

						// Accuracy is added only when positive and is sent as its string form.
						if (MBApplication.accuracy > 0) {
							taskMap.put("accuracy", MBApplication.accuracy + "");
						}
						socketCheckOut = new HttpLoader(MBHttpURL.getCheckOutUrl(), InterfaceType.CHECK_IN, this, this,
								taskMap, STATE_CHECKIN);
						socketCheckOut.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case R.id.btn_feedback:
			if (!isNetworkConnected(this)) {
				showToast("网络不可用!");
				break;
			}
			boolean isCalendar = this.getIntent().getExtras().getBoolean("Calendar");
			// The view branch opens either the saved feedback detail for a type-0 task or the
			// history list. The other branch sends the user to write a feedback, but only after
			// check-in.
			if((isCalendar && task.getStatus() == 3) || !isCalendar && MBCustomerVisitActivity.getCurrentTaskType() == 3){
				if(task.getTaskType() == 0){
					// The finished list arrives asynchronously from startTask, so until it is
					// filled the user is asked to wait.
					if (taskBeanList == null || taskBeanList.isEmpty()) {
						showToast("状态更新中,请等待!");
						break;
					}
					Bundle feedBackId = new Bundle();
					List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
					try {
						Gson gson = new Gson();
						// Only the first record's detail JSON is parsed into a map. If parsing
						// fails, the list stays empty and the detail screen still opens.
						Map<String, Object> map = gson.fromJson(taskBeanList.get(0).getDetail(),
						  new TypeToken<Map<String, Object>>(){}.getType());
						list.add(map);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ArrayList bundlelist = new ArrayList();
					bundlelist.add(list);
					feedBackId.putParcelableArrayList("list", bundlelist);
					feedBackId.putParcelable("TASK", task);
					switchView(this, MBFinishFBDetailActivity.class, feedBackId);
				}else{
					Bundle historyTask = new Bundle();
					historyTask.putInt("taskModule", 101);
					historyTask.putParcelable("TASK",  task);
					switchView(this, MBTaskHistoryActivity.class, historyTask);
				}
			}else {
				// The order of checks matters: state loaded, then not already submitted, then
				// checked in. Each failing check shows its own toast and stops.
				if(!isFeedbackStateUpdate){
					showToast("状态更新中,请等待!");
					break;
				}
				if(isFeedbackWrite){
					showToast("反馈单已经提交成功!");
					break;
				}
				if(task.isCheckIn()){
					Bundle bundle2 = new Bundle();
					bundle2.putString("NAME", "店面巡检");
					bundle2.putParcelable("TASK", task);
					// Started for a result so onActivityResult can record whether the feedback was
					// submitted.
					onResultSwitchView(this, MBCustomerFeedbackActivity.class, bundle2, 0);
					break;
				}
				showToast("请先签到!");
			}
			break;
		case R.id.btn_checkout:
			if (!CommonUtils.isFastDoubleClick()) {
				if (!isNetworkConnected(this)) {
					showToast("网络不可用!");
					break;
				}
				// Check-out needs the state loaded, a prior check-in and no earlier check-out,
				// checked in that order.
				if (!isFeedbackStateUpdate) {
					showToast("状态更新中,请等待!");
				} else if (!task.isCheckIn()) {
					showToast("请先签到!");
				} else if (task.isCheckOut()) {
					showDialog("重复签出!");
				} else {
					MobclickAgent.onEvent(this, "click_patrol_signoff");
					showProgress();
					try {
						String monitorID = share.getString("monitorId");// 获取当前登陆监察员的ID
						Map<String, String> taskMap = new HashMap<String, String>();
						taskMap.put("taskId", taskID);
						taskMap.put("executorId", monitorID);

						// Location fields follow the same positive-only rule as check-in.
						if (MBApplication.latitude > 0 && MBApplication.longitude > 0) {
							taskMap.put("lonlat", MBApplication.longitude + "," + MBApplication.latitude);
						}

						if (MBApplication.accuracy > 0) {
							taskMap.put("accuracy", MBApplication.accuracy + "");
						}
						socketCheckIn = new HttpLoader(MBHttpURL.getCheckInUrl(), InterfaceType.CHECK_OUT, this, this,
								taskMap, STATE_CHECKOUT);
						socketCheckIn.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case R.id.layout_history:
			Bundle history = new Bundle();
			history.putInt("taskModule", 101);
			history.putParcelable("TASK", task);
			switchView(this, MBTaskHistoryActivity.class, history);
			break;
		}
	}

	/**
	 * Always finishes. RESULT_OK with the TASK_ID extra is set only outside the view cases, so the
	 * caller refreshes that task only when it could have changed.
	 */
	private void goBack(){
		Intent intent = new Intent();
		Bundle backBundle = new Bundle();
		backBundle.putString("TASK_ID", taskID);
		intent.putExtras(backBundle);
		boolean isCalendar = this.getIntent().getExtras().getBoolean("Calendar");
		if ((isCalendar && task.getStatus() == 3)||!isCalendar && MBCustomerVisitActivity.getCurrentTaskType() == 3) {
			finish();
		}else{
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Applies the server's view of the task to the buttons and the saved task. A null state offers
	 * a retry dialog that calls startGetState again. Message "0" applies the three times. Message
	 * "202" either switches to view-only mode or resets all flags and enables every button.
	 */
	public void updateState(TaskStateBean taskState) {
		if (taskState == null) {
			new android.app.AlertDialog.Builder(this).setTitle("状态更新失败,请重试!")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								startGetState();
							} catch (Exception e) {
								Log.d(getClass().getSimpleName(), e.toString());
							}
						}
					}).show();

		} else {
			if (taskState.getMessage().equals("0")) {
				boolean isNegative = this.getIntent().getExtras().getBoolean("Negative");
				boolean isCalendar = this.getIntent().getExtras().getBoolean("Calendar");
				// A calendar launch with the Negative flag and status 4 leaves every button
				// disabled and isFeedbackStateUpdate false, so all three click handlers keep
				// asking the user to wait.
				if (isCalendar && task.getStatus() == 4 && isNegative) {
					Log.d("");
				} else {
					// 更新反馈单状态
					isFeedbackStateUpdate = true;
					if (taskState.getData() != null) {
						String checkInTime = taskState.getData().getCheckinTime();
						String checkOutTime = taskState.getData().getCheckoutTime();
						Object writeTime = taskState.getData().getWriteTime();
						// 签出时间为空时允许签到
						if (checkOutTime == null || checkOutTime.equals("")) {
							btnCheckIn.setBackgroundResource(R.drawable.btn_bottom_bg);
							btnCheckIn.setEnabled(true);
						} else {
							task.setCheckIn(true);
							task.setStatus(2);
							task.save();
							btnCheckIn.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
							btnCheckIn.setEnabled(false);
						}

						// 签到时间为空时允许签出
						if (checkInTime == null || checkInTime.equals("")) {
							btnCheckOut.setBackgroundResource(R.drawable.btn_bottom_bg);
							btnCheckOut.setEnabled(true);
						} else {
							task.setCheckOut(true);
							task.setStatus(2);
							task.save();
							btnCheckOut.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
							btnCheckOut.setEnabled(false);
						}

						// 如果交单时间不空 说明已经交单
						if (writeTime == null || writeTime.equals("")) {
							btnFeedback.setBackgroundResource(R.drawable.btn_bottom_bg);
							btnFeedback.setEnabled(true);
						} else {
							isFeedbackWrite = true;
							task.setStatus(2);
							task.setFeedback(true);
							task.save();
							btnFeedback.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
							btnFeedback.setEnabled(false);
						}
					}
				}
			} else if (taskState.getMessage().equals("202")) {
				boolean isNegative = this.getIntent().getExtras().getBoolean("Negative");
				boolean isCalendar = this.getIntent().getExtras().getBoolean("Calendar");
				boolean isCustomerMsg = this.getIntent().getExtras().getBoolean("CustomerMsg");
				boolean oneTime;
				if (task.getTaskType() == 1) {
					oneTime = false;
				} else {
					oneTime = true;
				}
				if (isCalendar && task.getStatus() == 4 && isNegative) {
					Log.d("");
				} else if ((isCalendar && oneTime && task.getStatus() == 3)
						|| (!isCustomerMsg && !isCalendar && MBCustomerVisitActivity.getCurrentTaskType() == 3)) {
					btnCheckIn.setEnabled(false);
					btnCheckOut.setEnabled(false);
					btnCheckIn.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
					btnCheckOut.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
					btnFeedback.setText("查看回执单");
					btnFeedback.setBackgroundResource(R.drawable.btn_bottom_bg);
					btnFeedback.setEnabled(true);
				} else {
					// Otherwise the stored flags are cleared but not saved, and all three actions
					// are opened.
					task.setCheckIn(false);
					task.setCheckOut(false);
					task.setFeedback(false);
					btnCheckIn.setEnabled(true);
					btnCheckOut.setEnabled(true);
					btnFeedback.setEnabled(true);
					btnCheckIn.setBackgroundResource(R.drawable.btn_bottom_bg);
					btnFeedback.setBackgroundResource(R.drawable.btn_bottom_bg);
					btnCheckOut.setBackgroundResource(R.drawable.btn_bottom_bg);
					isFeedbackStateUpdate = true;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent counts; a missing result extra reads as false and overwrites the
		// saved feedback flag before the completion check runs.
		if (data != null) {
			boolean result = data.getBooleanExtra("result", false);
			task.setFeedback(result);
			task.save();
			handler.sendEmptyMessage(STATE_FEEDBACK);
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// 4 is Android's KEYCODE_BACK, so releasing back goes through goBack to set the result
		// before the default handling.
		if (keyCode == 4) {
			goBack();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Cancels every pending request and image download together.
	 */
	protected void dialogDismissHandler() {
		cancelConnect();
		for (DownloadBitmapTask task : downMapList) {
			task.cancel(true);
		}
	}

	/**
	 * Cancels the same work as dialogDismissHandler, so callbacks and downloads do not outlive the
	 * screen.
	 */
	protected void onDestroy() {
		super.onDestroy();
		cancelConnect();
		for (DownloadBitmapTask task : downMapList) {
			task.cancel(true);
		}
	}

	/**
	 * Created without an explicit Looper, so it runs on the thread that builds the activity. Every
	 * callback below reaches the views only through this Handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_CHECKIN: {
				CheckBean checkIn = (CheckBean) msg.obj;
				String checkMsg = checkIn.getMessage();
				checkMessageState(checkMsg);
				// Both "0" and "204" count as a successful check-in; checkMessageState has already
				// handled the message before this test.
				if (checkMsg.equals("0") || checkMsg.equals("204")) {
					task.setCheckIn(true);
					task.setStatus(2);
					task.save();
					btnCheckIn.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
					btnCheckIn.setEnabled(false);
					showDialog("签到成功!");
				}
				break;
			}
			case STATE_CHECKOUT: {
				CheckBean checkOut = (CheckBean) msg.obj;
				String checkOutMsg = checkOut.getMessage();
				checkMessageState(checkOutMsg);
				if (checkOutMsg.equals("0") || checkOutMsg.equals("204")) {
					task.setCheckOut(true);
					task.setStatus(2);
					task.save();
					btnCheckOut.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
					btnCheckOut.setEnabled(false);

					// 签到和反馈都完成
					if (task.isCheckIn() && task.isFeedback()) {
						task.setFinish(true);
						task.setStatus(1);
						task.setCheckIn(false);
						task.setCheckOut(false);
						task.setFeedback(false);
						task.save();
						showToast("任务已经完成!");
						goBack();
					} else {
						showDialog("签出成功!");
					}
				}
				break;
			}
			case STATE_TASK_STATE: {
				TaskStateBean taskState = (TaskStateBean) msg.obj;
				// A null state skips checkMessageState but still goes to updateState, which shows
				// the retry dialog.
				if (taskState != null) {
					String stateMessage = taskState.getMessage();
					checkMessageState(stateMessage);
				}
				updateState(taskState);
				break;
			}

			case STATE_GEO_INFO: {
				GeoBean geoBean = (GeoBean) msg.obj;
				if (geoBean != null) {
					checkMessageState(geoBean.getMessage());
					if (geoBean.getMessage().equals("0")) {
						// Only the first client record is shown; an empty list leaves the contact
						// views blank.
						if (geoBean.getData().size() > 0) {
							GeoBean.GeoSubBean geoSubBean = (GeoBean.GeoSubBean) geoBean.getData().get(0);
							showGeoInfo(geoSubBean);
						}
					}
				}

				break;
			}

			case STATE_FEEDBACK: {
				if (task.isFeedback()) {
					btnFeedback.setEnabled(false);
					btnFeedback.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
					isFeedbackWrite = true;
				}

				// Reached after a feedback result; when all three steps are done it applies the
				// same finish-and-reset as a successful check-out and closes the screen.
				if (task.isCheckIn() && task.isCheckOut() && task.isFeedback()) {
					task.setFinish(true);
					task.setFeedback(false);
					task.setStatus(1);
					task.setCheckIn(false);
					task.setCheckOut(false);
					task.save();
					goBack();
				}
				break;
			}

			case STATE_CHECKIN_MONITOR:
				showDialog("签到失败!");
				break;

			case STATE_CHECKOUT_MONITOR: {
				showDialog("签出失败!");
				break;
			}
			// 已完成反馈单列表
			case 4: {
				taskBeanList = (ArrayList<TaskFeedbackHistorySubBean>) msg.obj;
				break;
			}
			}
		}
	};

	/**
	 * Cancels each loader that has been created; loaders never started are still null and are
	 * skipped.
	 */
	private void cancelConnect() {
		if (socketCheckIn != null) {
			socketCheckIn.cancel();
		}

		if (socketCheckOut != null) {
			socketCheckOut.cancel();
		}
		if (socketTaskState != null) {
			socketTaskState.cancel();
		}
		if (socketGeoInfo != null) {
			socketGeoInfo.cancel();
		}
		if (monitor != null) {
			monitor.cancel();
		}
	}

	/**
	 * 查店信息设置
	 * 
	 * @param geoBean
	 */
	private void showGeoInfo(GeoBean.GeoSubBean geoBean) {
		if (geoBean != null) {
			TextView textCustomerGrade = (TextView) this.findViewById(R.id.text_customer_grade);// 客户等级
			TextView textCustomerContacts = (TextView) this.findViewById(R.id.text_shopinspection_contacts);// 客户联系人
			TextView textCustomerPhone = (TextView) this.findViewById(R.id.text_shopinspection_phone);// 客户手机号
			textCustomerGrade.setText(geoBean.getClassifyName());
			final String phone = geoBean.getPhone();
			textCustomerPhone.setText(phone);
			textCustomerContacts.setText(geoBean.getNameCn());
			customerAddressText.setText(geoBean.getAddress());
			// 拨打电话
			ImageButton phoneBtn = (ImageButton) this.findViewById(R.id.btn_phone);
			// A blank or missing number disables the call button instead of attaching a listener.
			// ACTION_CALL can fail, for example without call permission, and that failure is
			// caught and shown as a toast.
			if (phone != null && !phone.trim().equals("")) {
				phoneBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
							startActivity(intent);
						} catch (Exception e) {
							Log.d(getClass().getSimpleName(), e.toString());
							showToast("拨打电话失败");
						}
					}
				});
			} else {
				phoneBtn.setEnabled(false);
			}

			// 客户自定义内容
			layoutContent = (LinearLayout) this.findViewById(R.id.layout_content);
			// Builds one row per entry of the client's custom fields, in the map's iteration
			// order, under the fixed contact views.
			Map<String, Object> contentMap = geoBean.getMore();
			if (contentMap != null) {
				Iterator<String> it = contentMap.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();
					if (key == null) {
						continue;
					}
					Object value = contentMap.get(key);
					if (value == null) {
						continue;
					}

					// The 1dp divider is added before the blank-string test, so an entry whose
					// value is only whitespace leaves a divider with no row after it.
					LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(-1, GraphicsUtil.dip2px(this, 1));
					layoutParam.setMargins(GraphicsUtil.dip2px(this, 20), 0, GraphicsUtil.dip2px(this, 20), 0);
					ImageView imgLine = new ImageView(this);
					imgLine.setBackgroundResource(R.drawable.line1);
					imgLine.setLayoutParams(layoutParam);
					layoutContent.addView(imgLine);

					if (value instanceof String) {
						if (((String) value).trim().equals("")) {
							continue;
						}
					}

					// Each row is horizontal: a fixed 90dp grey title holding the key, then the
					// value, with 20dp left and 10dp vertical margins.
					LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(-1, -2);
					layoutParam1.setMargins(GraphicsUtil.dip2px(this, 20), GraphicsUtil.dip2px(this, 10), 0,
							GraphicsUtil.dip2px(this, 10));
					LinearLayout layout = new LinearLayout(this);
					layout.setLayoutParams(layoutParam1);
					layout.setOrientation(LinearLayout.HORIZONTAL);

					TextView titleText = new TextView(this);
					titleText.setLayoutParams(new ViewGroup.LayoutParams(GraphicsUtil.dip2px(this, 90),
							ViewGroup.LayoutParams.WRAP_CONTENT));
					titleText.setGravity(Gravity.CENTER_VERTICAL);
					titleText.setText(key);
					titleText.setTextSize(15);
					titleText.setTextColor(Color.parseColor("#a0a0a0"));
					layout.addView(titleText);

					if (value instanceof String || value instanceof Number || value instanceof Boolean) {
						TextView contentText = new TextView(this);
						contentText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						contentText.setGravity(Gravity.CENTER_VERTICAL);
						contentText.setText(String.valueOf(value));
						contentText.setTextSize(15);
						contentText.setTextColor(Color.parseColor("#505050"));
						layout.addView(contentText);
					} else if (value instanceof ArrayList) {
						TextView contentText = new TextView(this);
						contentText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						contentText.setGravity(Gravity.CENTER_VERTICAL);
						String v = value.toString();
						// Strips the brackets from the list's text form, so "[a, b]" is shown as
						// "a, b".
						v = v.substring(1, v.length() - 1);
						contentText.setText(v);
						contentText.setTextSize(15);
						contentText.setTextColor(Color.parseColor("#505050"));
						layout.addView(contentText);
					} else if (value instanceof LinkedTreeMap) {
						@SuppressWarnings("unchecked")
						LinkedTreeMap<String, String> treeMap = (LinkedTreeMap<String, String>) value;
						RoundImageView imageView = new RoundImageView(this);
						imageView.setBackgroundResource(R.drawable.btn_photo);
						imageView.setLayoutParams(new LinearLayout.LayoutParams(GraphicsUtil.dip2px(this, 100),
								GraphicsUtil.dip2px(this, 100)));
						layout.addView(imageView);
						if (treeMap != null) {
							String url = treeMap.get("attUrl");
							DownloadBitmapTask downloadTask = new DownloadBitmapTask(this, imageView);
							downMapList.add(downloadTask);
							downloadTask.execute(url);// 下载图片
						}
					}
					layoutContent.addView(layout);

				}
			}

		}

	}

	/**
	 * Downloads one image on a background thread and shows it cropped in the given view; a failure
	 * leaves the placeholder.
	 */
	class DownloadBitmapTask extends AsyncTask<String, Integer, Bitmap> {
		private ImageView imageView;

		public DownloadBitmapTask(Context context, ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				// The token is appended with "&", so attUrl is expected to carry a query string
				// already.
				HttpGet getRequest = new HttpGet(params[0] + "&token=" + share.getString("token"));
				HttpResponse response = httpClient.execute(getRequest);
				response.getStatusLine().getStatusCode();
				HttpEntity entity = response.getEntity();
				InputStream is = null;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					is = entity.getContent();
					byte[] buf = new byte[1024];
					int readBytes = -1;
					// Reads the whole body into memory in 1 KB chunks before decoding, so the full
					// image bytes must fit in memory.
					while ((readBytes = is.read(buf)) != -1) {
						baos.write(buf, 0, readBytes);
					}
				} finally {
					if (baos != null)
						baos.close();
					if (is != null)
						is.close();
				}
				byte[] imageArray = baos.toByteArray();
				// decodeByteArray returns null for bytes it cannot decode, and any exception also
				// leaves bitmap null.
				bitmap = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);
			} catch (Exception e) {
				Log.d(this.getClass().getSimpleName(), e.toString());
			} finally {
				// The client is shut down whether the download succeeds or fails.
				httpClient.getConnectionManager().shutdown();
			}
			return bitmap;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				Bitmap bitmapThumbnail = GraphicsUtil.imageCrop(result);
				// The original bitmap is recycled only when imageCrop returned a different object,
				// so a bitmap still shown is never recycled.
				if (bitmapThumbnail != result) {
					result.recycle();
				}
				imageView.setImageBitmap(bitmapThumbnail);
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {
	}
	@Override
	public void handler(String error) {
		dismissProgress();
		showDialog(error);
	}

	@Override
	public void handler(Object object) {
		dismissProgress();
		if(object != null){
		       String msg = ((TaskFeedbackHistoryBean)object).getMessage();
				checkMessageState(msg);
				if (msg.equals("0")) {
					ArrayList<TaskFeedbackHistorySubBean> taskBeanList = ((TaskFeedbackHistoryBean)object).getData();
					Message message = new Message();
					message.what = 4;
					message.obj = taskBeanList;
					handler.sendMessage(message);
				}
		}
	}
	@Override
	public void handler(int state, Object object) {
		dismissProgress();
		Message message = new Message();
		message.what = state;
		message.obj = object;
		handler.sendMessage(message);
	}
	@Override
	public void handler(int code, int state) {
		dismissProgress();
		Message message = new Message();
		message.what = state;
		message.arg1 = code;
		handler.sendMessage(message);
	}

}
