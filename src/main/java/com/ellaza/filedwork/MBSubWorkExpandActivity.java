/*
 * Shows one field task, loads its check state and geo fence from the server, and lets the user
 * check in, check out, write or view feedback, collect data, and open the history and fence
 * screens. onCreate reads the task and sends the state and fence requests, plus a
 * finished-feedback request for tasks opened only for viewing. Each HttpLoader reply arrives
 * through one of the handler overloads, which dismiss the progress dialog and post a Message whose
 * what code picks the branch in the Handler. Those branches update the shared task flags, save the
 * task and redraw the buttons. Check-in, check-out and feedback clicks are refused until the state
 * reply has set isFeedbackStateUpdate.
 */
package com.ellaza.filedwork;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.util.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.CheckBean;
import com.ellaza.filedwork.model.bean.parser.GeoFenceBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.TaskFeedbackHistoryBean;
import com.ellaza.filedwork.model.bean.parser.TaskFeedbackHistorySubBean;
import com.ellaza.filedwork.model.bean.parser.TaskStateBean;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;
import com.ellaza.filedwork.model.dao.MBTaskManager;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.util.CommonUtils;
import com.ellaza.filedwork.util.RegexpUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * 任务详情界面.
 */
public class MBSubWorkExpandActivity extends BaseActivity implements View.OnClickListener, BaseActivity.MBCallBack {
	// 签到、签出状态
	private static final int STATE_CHECKIN = 1001;
	/**
	 * The STATE_ codes are passed to HttpLoader and come back as Message.what; the
	 * finished-feedback list uses the separate code 4, posted from handler(Object).
	 */
	private static final int STATE_CHECKOUT = 1002;
	private static final int STATE_TASK_STATE = 1003;
	private static final int STATE_GEO_INFO = 1004;
	private static final int STATE_FEEDBACK = 1005;
	private static final int STATE_CHECKIN_MONITOR = 1006;
	private static final int STATE_CHECKOUT_MONITOR = 1007;

	private List<GeoFenceBean.GeoFenceSubBean> data;
	private Button btnCheckIn, btnCheckOut, btnFeedback;
	private ImageButton btnBack,btnCollect, btnFence, btnDrop;
	private Point currentPoint = new Point();
	boolean feedbackResult;
	/**
	 * isFeedbackStateUpdate gates the check-in, check-out and feedback clicks until a state reply
	 * is handled; isFeedbackWrite marks feedback as already written, so the feedback click only
	 * shows a toast.
	 */
	private boolean isCheckOut,isCheckIn, isFeedbackStateUpdate , isFeedbackWrite,collectFlag;
	/**
	 * The loaders are kept in fields so that cancelConnect can cancel any that are still running
	 * when the screen is left or the progress dialog is dismissed.
	 */
	private HttpLoader socketTaskState, socketGeoInfo, monitor, socketCheckIn, socketCheckOut;
	/**
	 * pointsStr stays null until a fence reply with message "0" and at least one fence arrives, so
	 * the fence screen can receive null.
	 */
	private String pointsStr, permisssionId, geoID;
	private TextView textWorkDec, textFenceName, textFenceDec, textTitle;
	/**
	 * Filled only by message 4; in viewing mode the feedback button for a task of type 0 needs
	 * this list to be non-empty.
	 */
	private ArrayList<TaskFeedbackHistorySubBean> taskBeanList;
	private MGisSharedPreference share;
	private LinearLayout layoutDec, layoutHistory;
	private TaskSubBean task;
	private ArrayList<String> permisssionList;
	/**
	 * Read from the "finished" extra; a value of 3 hides the collect button.
	 */
	private int taskProcess;
	static String TASK_ID;
	String taskID;
	/**
	 * The intent must carry extras, because getExtras() is used without a null check here and in
	 * several later methods.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.work_expand_sub);
		share = MGisSharedPreference.getInstance(this);
		Bundle extra = getIntent().getExtras();
			taskProcess = extra.getInt("finished");
		taskID = extra.getString("TASK_ID");
		if (taskID != null) {
			// A stored task found by ID is preferred; the parcelled TASK extra is used when no ID
			// is given or the lookup returns null, and task must be non-null from here on.
			task = new MBTaskManager(1003).getTask(taskID);
		}
		if (task == null) {
			 task = extra.getParcelable("TASK");
		}
		collectFlag = false;
			textFenceName = (TextView) findViewById(R.id.text_fence_name);
			textFenceDec = (TextView) findViewById(R.id.text_fence_dec);
			String name = task.getName();
			String description = task.getDescription();

			TextView textName = (TextView) findViewById(R.id.text_work_name);
			textName.setText(name);
			
			permisssionList = new ArrayList<String>();
			// collectFlag turns true when the saved permission list contains this ID, and
			// permisssionList gathers the names of child entries whose parentId equals it.
			permisssionId = "3a1f9508-535b-475e-b927-5927f075e953";//获取权限id
			String strPermissionId = share.getString("permissionid");
			
			ArrayList<String> listPermissionId = (ArrayList<String>) RegexpUtil.string2SceneList(strPermissionId);
			// The contains check sits inside the loop, so when childDataMap is empty collectFlag
			// stays false even if the permission is present.
			for (int i = 0; i < MBMainActivity.childDataMap.size(); i++) {
				if(listPermissionId.contains(permisssionId))
				{
					collectFlag = true;
				}
				// equals is called on each entry's parentId, so every child entry must carry that
				// key.
				if (MBMainActivity.childDataMap.get(i).get("parentId").equals(permisssionId)) {
					// 判断子节点的父节点是否与当前的节点相等，parentId
					permisssionList.add((String) MBMainActivity.childDataMap.get(i).get("name"));
				}
			}						
			TextView textDescription = (TextView) findViewById(R.id.text_customer_description);
			textDescription.setText(description);

			btnFeedback = (Button) findViewById(R.id.btn_feedback);
			btnFeedback.setOnClickListener(this);
			if (task.isFeedback()) {
				btnFeedback.setClickable(false);
			} else {
				btnFeedback.setClickable(true);
			}

			btnBack = (ImageButton) findViewById(R.id.btn_back);
			btnBack.setOnClickListener(this);

			btnCollect = (ImageButton) findViewById(R.id.btn_collect);
			btnCollect.setOnClickListener(this);
			btnFence = (ImageButton) findViewById(R.id.btn_fence);
			btnFence.setOnClickListener(this);

			layoutHistory = (LinearLayout) findViewById(R.id.work_layout_history);
			layoutHistory.setOnClickListener(this);
			// oneTime is true for any task type other than 1, and the history row is hidden for
			// those tasks.
			boolean oneTime = (task.getTaskType() == 1) ? false : true;
			if (oneTime) {
				layoutHistory.setVisibility(View.GONE);
			}

			btnCheckIn = (Button) findViewById(R.id.btn_checkin);
			//签到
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

			textFenceName = (TextView) findViewById(R.id.text_fence_name);
			textFenceDec = (TextView) findViewById(R.id.text_fence_dec);

			// All three buttons start with the disabled background; updateState replaces them once
			// the state reply arrives.
			btnCheckIn.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
			btnCheckOut.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
			btnFeedback.setBackgroundResource(R.drawable.btn_bottom_disable_bg);

			// taskID is replaced by the task's own ID, and the client ID is used as the fence ID
			// for the fence request.
			taskID = task.getTaskID();
			geoID = task.getClientId();
			try {
				// getBoolean returns false when "Calendar" is absent. By operator precedence
				// startTask runs for a calendar task with status 3, or for a non-calendar task
				// when the current task type is 3 and this task's type is 0. For example, Calendar
				// false, current type 3 and task type 0 start it.
				boolean isCalendar = getIntent().getExtras().getBoolean("Calendar");
				if ((isCalendar && task.getStatus() == 3) || !isCalendar && MBCustomerVisitActivity.getCurrentTaskType() == 3
						&& task.getTaskType() == 0) {
					//开始任务
					startTask();
				}
				//获取状态
				startGetState();
				//获取信息
				startGetInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(collectFlag){
			btnCollect.setVisibility(View.VISIBLE);
			}
			if(task.getStatus()==4){
				btnCollect.setVisibility(View.GONE);
			}	
			// These visibility rules run in order and the later ones win. The taskProcess check
			// always sets visibility and applies collectFlag and status 4 again; the
			// final rule hides the button for an intent status of 3 or above.
			if(taskProcess==3){
				btnCollect.setVisibility(View.GONE);
			}else{
				btnCollect.setVisibility(collectFlag && task.getStatus() != 4 ? View.VISIBLE : View.GONE);
			}
			// getInt returns 0 when "status" is absent, so this rule only hides the button when
			// the extra is present and is 3 or more.
			if(extra.getInt("status")>=3){
				btnCollect.setVisibility(View.GONE);
			}			
	}
	/**
	 * 开始任务, 获取已完成的反馈列表.
	 */
	private void startTask() {
		// The progress dialog shown here is dismissed by whichever handler callback delivers the
		// reply.
		showProgress();
		String monitorID = share.getString("monitorId");
		Map<String, String> map = new HashMap<String, String>();
		// This loader is built without a STATE_ code; handler(Object) reads a
		// TaskFeedbackHistoryBean and forwards its list as message 4.
		try {
			
			map.put("module", "businessfind");
			map.put("checkinTime", "DESC");
			map.put("executorId", monitorID);
			map.put("taskId", task.getTaskID());
			// The local named task shadows the field only from this declaration on, so the
			// getTaskID call above still reads the field.
			HttpLoader task = new HttpLoader(MBHttpURL.getFeedBackFinishedListUrl(), InterfaceType.FEEDBACK_FINISHED_lIST,
					this, this, map);
			task.start();
		} catch (Exception e) {
			com.activeandroid.util.Log.d(getClass().getSimpleName(), e.toString());
		}
	}

	/**
	 * 获取信息.
	 */
	private void startGetInfo() {
		// The fence reply arrives as STATE_GEO_INFO and fills pointsStr and the two fence text
		// views.
		Map<String, String> map = new HashMap<String, String>();
		map.put("fenceIds", geoID);
		socketGeoInfo = new HttpLoader(MBHttpURL.getFenceUrl(), InterfaceType.GEO_FENCE, this, this, map, STATE_GEO_INFO);
		socketGeoInfo.start();
	}

	/**
	 * 获取状态.
	 */
	private void startGetState() {
		// The state reply arrives as STATE_TASK_STATE and is passed to updateState, which decides
		// which buttons are enabled.
		String monitorID = share.getString("monitorId");
		Map<String, String> taskMap = new HashMap<String, String>();
		taskMap.put("taskId", taskID);
		taskMap.put("executorId", monitorID);
		socketTaskState = new HttpLoader(MBHttpURL.getFeedbackStateUrl(), InterfaceType.TASK_STATE, this,
				this, taskMap, STATE_TASK_STATE);
		socketTaskState.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		case R.id.btn_checkin:
			// Rapid repeat taps are ignored. A check-in is only sent once the state is loaded and
			// the task is not already checked in.
			if (!CommonUtils.isFastDoubleClick()) {
			// 签到
			if (!isNetworkConnected(this)) {
				showToast("网络不可用!");
			} else {
				if (!isFeedbackStateUpdate) {
					showToast("状态更新中,请等待!");
				} else if (task.isCheckIn()) {
					showDialog("重复签到!");
				} else {
					MobclickAgent.onEvent(this, "click_BD_signin");
					showProgress();
					try {
						String monitorID = share.getString("monitorId");
						Map<String, String> taskMap = new HashMap<String, String>();
						taskMap.put("taskId", taskID);
						taskMap.put("executorId", monitorID);

						// lonlat is added only when both coordinates are positive and is written
						// longitude first; for example, longitude 116.4 and latitude 39.9 give
						// "116.4,39.9". Zero or negative coordinates leave the key out.
						if (MBApplication.latitude > 0 && MBApplication.longitude > 0) {
							taskMap.put("lonlat", MBApplication.longitude + "," + MBApplication.latitude);
						}

						// Accuracy is sent only when it is positive; otherwise the key is left
						// out.
						if (MBApplication.accuracy > 0) {
							taskMap.put("accuracy", "" + MBApplication.accuracy);
						}
						socketCheckOut = new HttpLoader(MBHttpURL.getCheckOutUrl(), InterfaceType.CHECK_IN, this, this,
								taskMap, STATE_CHECKIN);
						socketCheckOut.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		 }
			break;
		case R.id.btn_feedback:
			if (!isNetworkConnected(this)) {
				showToast("网络不可用!");
			} else {
				// This is the same viewing-mode test as in goBack. In viewing mode a type 0 task
				// opens the detail of its first finished feedback, and other types open the
				// history screen.
				boolean isCalendar = getIntent().getExtras().getBoolean("Calendar");
				if ((isCalendar && task.getStatus() == 3) || !isCalendar && MBCustomerVisitActivity.getCurrentTaskType() == 3) {
					if (task.getTaskType() == 0) {
						// The list is null until the startTask reply is handled; break leaves the
						// switch without opening anything.
						if (taskBeanList == null || taskBeanList.isEmpty()) {
							showToast("状态更新中,请等待!");
							break;
						}
						Bundle extra = new Bundle();
						List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
						Gson gson = new Gson();
						try {
							// A parse error is caught, so the detail screen is then opened
							// with an empty list.
							Map<String, Object> map = gson.fromJson(taskBeanList.get(0).getDetail(),
									new TypeToken<Map<String, Object>>() {
									}.getType());
							list.add(map);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The list of parsed maps is stored as the single element of a raw list
						// under "list".
						ArrayList bundlelist = new ArrayList();
						bundlelist.add(list);
						extra.putParcelableArrayList("list", bundlelist);
						extra.putParcelable("TASK", task);
						switchView(this, MBFinishFBDetailActivity.class, extra);
					} else {
						Bundle extra = new Bundle();
						extra.putInt("taskModule", 102);
						extra.putParcelable("TASK", task);
						switchView(this, MBTaskHistoryActivity.class, extra);
					}
				} else {
					// Writing feedback needs a loaded state, no feedback written yet and a
					// completed check-in; the form's result comes back through onActivityResult
					// with request code 0.
					if (!isFeedbackStateUpdate) {
						showToast("状态更新中,请等待!");
					} else {
						if (isFeedbackWrite) {
							showToast("反馈单已经提交成功!");
						} else {
							if (task.isCheckIn()) {
								Bundle bundle = new Bundle();
								bundle.putString("NAME", "业务拓展");
								bundle.putParcelable("TASK", task);
								onResultSwitchView(this, MBCustomerFeedbackActivity.class, bundle, 0);
							} else {
								showToast("请先签到!");
							}
						}
					}
				}
			}

			break;
		case R.id.btn_checkout:
			// A check-out needs a loaded state and a prior check-in, and it is refused when the
			// task is already checked out.
			if (!CommonUtils.isFastDoubleClick()) {
			// 签出
			if (!isNetworkConnected(this)) {
				showToast("网络不可用!");
			} else {
				if (!isFeedbackStateUpdate) {
					showToast("状态更新中,请等待!");
				} else if (!task.isCheckIn()) {
					showToast("请先签到!");
				} else if (task.isCheckOut()) {
					showDialog("重复签出!");
				} else {
					MobclickAgent.onEvent(this, "click_BD_signoff");
					showProgress();
					try {
						String monitorID = share.getString("monitorId");
						Map<String, String> taskMap = new HashMap<String, String>();
						taskMap.put("taskId", taskID);
						taskMap.put("executorId", monitorID);

						if (MBApplication.latitude > 0 && MBApplication.longitude > 0) {
							taskMap.put("lonlat", MBApplication.longitude + "," + MBApplication.latitude);
						}

						if (MBApplication.accuracy > 0) {
							taskMap.put("accuracy", "" + MBApplication.accuracy);
						}

						socketCheckIn = new HttpLoader(MBHttpURL.getCheckInUrl(), InterfaceType.CHECK_OUT, this, this,
								taskMap, STATE_CHECKOUT);
						socketCheckIn.start();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
			break;
		case R.id.btn_collect:
			// Collecting needs a check-in; pending loaders are cancelled before the collect screen
			// is opened.
			if (!task.isCheckIn()) {
				showToast("请先签到!");
			} else {
				cancelConnect();
				Bundle bundle = new Bundle();
					bundle.putString("TASK_ID", taskID);
				String id;
				id = "3a1f9508-535b-475e-b927-5927f075e953";
				bundle.putString("id", id);
				switchView(this, MBCollectActivity.class, bundle);
			}
			break;
		case R.id.work_layout_history:
			Bundle bundle = new Bundle();
			bundle.putInt("taskModule", 102);
			bundle.putParcelable("TASK", task);
			switchView(this, MBTaskHistoryActivity.class, bundle);
			break;
		case R.id.btn_fence:
			MobclickAgent.onEvent(this, "click_BD_map");
			cancelConnect();
			Bundle bundleFence = new Bundle();
			// pointsStr is null when no fence reply has arrived yet.
			bundleFence.putString("FENCE", pointsStr);
			switchView(this, MBFenceActivity.class, bundleFence);
			break;
		}
	}

	/**
	 * 返回上一界面, 用户点击返回按钮或手机键盘的返回.
	 */
	private void goBack() {
		// Outside viewing mode the caller gets RESULT_OK with the task ID. In viewing mode the
		// activity finishes without setting a result, so the caller sees RESULT_CANCELED.
		Intent intent = new Intent();
		Bundle backBundle = new Bundle();
		backBundle.putString("TASK_ID", taskID);
		intent.putExtras(backBundle);
		boolean isCalendar = getIntent().getExtras().getBoolean("Calendar");
		if ((isCalendar && task.getStatus() == 3) || !isCalendar && MBCustomerVisitActivity.getCurrentTaskType() == 3) {
			finish();
		} else {

			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * 更新状态.
	 * 
	 * @param taskState
	 */
	public void updateState(TaskStateBean taskState) {
		// A null state shows a dialog whose button sends the state request again.
		if (taskState == null) {
			new AlertDialog.Builder(this).setTitle("状态更新失败,请重试!")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							try {
								startGetState();
							} catch (Exception e) {
								com.activeandroid.util.Log.d(getClass().getSimpleName(), e.toString());
							}
						}
					}).show();
		} else if (taskState.getMessage().equals("0")) {
			// For a calendar task with status 4 opened with Negative set, nothing is updated, so
			// isFeedbackStateUpdate stays false.
			boolean isNegative = getIntent().getExtras().getBoolean("Negative");
			boolean isCalendar = getIntent().getExtras().getBoolean("Calendar");
			if (isCalendar && task.getStatus() == 4 && isNegative) {
				Log.d("");
			} else {
			isFeedbackStateUpdate = true;
			// With null data the flag is still set, but the buttons keep the disabled background
			// drawn in onCreate.
			if (taskState.getData() != null) {
				String checkInTime = taskState.getData().getCheckinTime();
				String checkOutTime = taskState.getData().getCheckoutTime();
				Object writeTime = taskState.getData().getWriteTime();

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
				// writeTime is an Object, so equals("") only matches an empty String. Any other
				// non-null value marks the feedback as written, and the task is saved with status
				// 2.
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
			boolean isNegative = getIntent().getExtras().getBoolean("Negative");
			boolean isCalendar = getIntent().getExtras().getBoolean("Calendar");
			boolean isCustomerMsg = getIntent().getExtras().getBoolean("CustomerMsg");
			boolean oneTime = (task.getTaskType() == 1) ? false : true;
			if (isCalendar && task.getStatus() == 4 && isNegative) {
				Log.d("");
			} else if (isCalendar && oneTime && task.getStatus() == 3
					|| (!isCustomerMsg && !isCalendar && MBCustomerVisitActivity.getCurrentTaskType() == 3)) {
				btnCheckIn.setEnabled(false);
				btnCheckOut.setEnabled(false);
				btnCheckIn.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
				btnCheckOut.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
				btnFeedback.setText("查看回执单");
				btnFeedback.setBackgroundResource(R.drawable.btn_bottom_bg);
				btnFeedback.setEnabled(true);
			} else {
			 btnCollect.setVisibility(View.VISIBLE);
				// These flag resets are made in memory only; no save call follows in this branch.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any returned intent, whatever its request code, sets the feedback flag from the "result"
		// extra (false when absent), saves the task and lets STATE_FEEDBACK decide whether the
		// task is finished.
		if (data != null) {
			boolean result = data.getBooleanExtra("result", false);
			task.setFeedback(result);
			task.save();
			handler.sendEmptyMessage(STATE_FEEDBACK);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// goBack finishes the activity, and the key event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void dialogDismissHandler() {
		// Dismissing the progress dialog cancels all loaders, so a reply that has not yet arrived
		// is dropped.
		cancelConnect();
	}

	/**
	 * 取消连接.
	 */
	private void cancelConnect() {
		// Each loader is null until its request is first sent, hence the checks.
		if (socketCheckIn != null)
			socketCheckIn.cancel();
		if (socketCheckOut != null)
			socketCheckOut.cancel();
		if (socketTaskState != null)
			socketTaskState.cancel();
		if (socketGeoInfo != null)
			socketGeoInfo.cancel();
		if (monitor != null)
			monitor.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelConnect();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code = Integer.valueOf(msg.arg1);
			switch (msg.what) {
			case STATE_CHECKIN: {
				CheckBean checkIn = (CheckBean) msg.obj;
				String checkMsg = checkIn.getMessage();
				checkMessageState(checkMsg);
				// checkMessageState sees every message first; "0" and "204" both count as a
				// successful check-in.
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
					btnCheckOut.setEnabled(false);
					btnCheckOut.setBackgroundResource(R.drawable.btn_bottom_disable_bg);

					// When check-in and feedback are already done, checking out completes the
					// task: it is marked finished with status 1, its three flags are cleared and
					// saved, and the screen returns.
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
			case STATE_TASK_STATE:
				TaskStateBean taskState = (TaskStateBean) msg.obj;
				// A null state still reaches updateState, which then offers the retry dialog.
				if (taskState != null) {
					String stateMessage = taskState.getMessage();
					checkMessageState(stateMessage);
				}
				updateState(taskState);
				break;
			case STATE_GEO_INFO: {
				GeoFenceBean geoBean = (GeoFenceBean) msg.obj;
				if (geoBean != null) {
					String message = geoBean.getMessage();
					checkMessageState(message);
					// Only the first fence of a "0" reply is shown; any other message leaves
					// pointsStr and the texts unchanged.
					if (message.equals("0")) {
						if (geoBean.getData().size() > 0) {
							GeoFenceBean.GeoFenceSubBean fenceBean = geoBean.getData().get(0);
							pointsStr = fenceBean.getLonlat();
							textFenceName.setText(fenceBean.getFenceName());
							textFenceDec.setText(fenceBean.getGeoText());
						}
					}
				}
				break;
			}
			case STATE_FEEDBACK:
				if (task.isFeedback()) {
					btnFeedback.setEnabled(false);
					btnFeedback.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
					isFeedbackWrite = true;
				}
				// When all three steps are done the task is marked finished with status 1, its
				// step flags are cleared before saving, and the screen returns to the caller.
				if (task.isCheckIn() && task.isCheckOut() && task.isFeedback()) {
					task.setFinish(true);// 总状态 为完成
					task.setFeedback(false);
					task.setStatus(1);
					task.setCheckIn(false);
					task.setCheckOut(false);
					task.save();
					goBack();
				}
				break;
			case STATE_CHECKIN_MONITOR:
				showDialog("签到失败!");
				break;
			case STATE_CHECKOUT_MONITOR:
				showDialog("签出失败!");
				break;
			// Code 4 carries the finished-feedback list posted by handler(Object).
			case 4:
				// 已完成的反馈列表
				taskBeanList = (ArrayList<TaskFeedbackHistorySubBean>) msg.obj;
				break;
			}
		}
	};

	@Override
	public void update(Observable observable, Object data) {

	}

	@Override
	public void handler(int state, Object object) {
		// Every callback dismisses the progress dialog and then posts the reply to the Handler.
		// The Handler is built while the activity is constructed, so it runs on that thread's
		// looper.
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

	@Override
	public void handler(Object object) {
		dismissProgress();
		// Only a reply with message "0" forwards its list; for any other reply taskBeanList keeps
		// its previous value.
		if (object != null) {
			String msg = ((TaskFeedbackHistoryBean) object).getMessage();
			checkMessageState(msg);
			if (msg.equals("0")) {
				ArrayList<TaskFeedbackHistorySubBean> taskBeanList = ((TaskFeedbackHistoryBean) object).getData();
				Message message = new Message();
				message.what = 4;
				message.obj = taskBeanList;
				handler.sendMessage(message);
			}
		}
	}

	@Override
	public void handler(String error) {
		// The error text from the loader is shown in a dialog after the progress is dismissed.
		dismissProgress();
		showDialog(error);
	}
}
