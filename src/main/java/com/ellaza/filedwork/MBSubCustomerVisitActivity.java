/*
 * Shows one customer-visit task and lets the user check in, check out and fill in feedback for it.
 * The task is loaded from MBTaskManager by the TASK_ID extra, or else taken from the TASK parcel,
 * and its fields fill the static views. Requests for the feedback state, the client's details and,
 * for finished tasks, the feedback history then start. Each reply comes back through an MBCallBack
 * method and is posted as a Message to the inner Handler, which updates the task's flags, saves it
 * and sets the buttons. The client's extra fields become rows, and image attachments are fetched
 * by DownloadBitmapTask. Loaders and downloads are cancelled on dialog dismissal and on destroy.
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

public class MBSubCustomerVisitActivity extends BaseActivity implements View.OnClickListener,BaseActivity.MBCallBack{
	/**
	 * The task on screen. Its check-in, check-out and feedback flags and its status change as
	 * replies arrive and are persisted with save(), and it is passed as the TASK parcel to every
	 * screen opened from here.
	 */
	private TaskSubBean task;
	private ImageButton btnBack,btnPoi;
	private MGisSharedPreference share;
	/**
	 * Loaders are kept in fields so that cancelConnect can cancel any that were created.
	 */
	private HttpLoader socketCheckIn,socketCheckOut,socketTaskState,socketGeoInfo,monitor;
	private Button btnCheckIn,btnCheckOut,btnFeedback;
	private TextView textTitle,customerAddressText;
	/**
	 * isFeedbackStateUpdate stays false until updateState accepts a state reply, and until then
	 * the check-in, check-out and open-task feedback clicks only show a wait toast.
	 * isFeedbackWrite makes the feedback click report that the form was already sent.
	 */
	private boolean isFeedbackStateUpdate,isFeedbackWrite;
	private String taskID,geoID;
	/**
	 * Feedback history rows for a finished task; the feedback click reads the first row's detail.
	 */
	private ArrayList<TaskFeedbackHistorySubBean> taskBeanList;
	/**
	 * Values for Message.what, passed to HttpLoader so each reply comes back tagged with its
	 * request. They start at 1001, so none clashes with the literal 4 used for history replies.
	 */
	private static final int STATE_CHECKIN = 1001,
							 STATE_CHECKOUT= 1002,
							 STATE_TASK_STATE= 1003,
							 STATE_GEO_INFO= 1004,
							 STATE_FEEDBACK = 1005,
							 STATE_CHECKIN_MONITOR = 1006,
							 STATE_CHECKOUT_MONITOR = 1007;
	private LinearLayout layoutContent,layoutHistory;
	/**
	 * Every attachment download started by showGeoInfo. Entries are never removed, so each one can
	 * still be cancelled later.
	 */
	private ArrayList<DownloadBitmapTask> downMapList = new ArrayList<DownloadBitmapTask>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_visit_sub);
		share = MGisSharedPreference.getInstance(this);
		// The intent must carry extras, or this line throws. A stored task found by TASK_ID takes
		// precedence over the parceled TASK, which is only the fallback.
		Bundle bundle = this.getIntent().getExtras();
		taskID = bundle.getString("TASK_ID");
		if(taskID !=null){
			MBTaskManager manager = new MBTaskManager(1001);
			task = manager.getTask(taskID);
		}
		if(task == null)
			task = (TaskSubBean) bundle.getParcelable("TASK");
		textTitle = (TextView) findViewById(R.id.text_title);
		textTitle.setText("任务详情");
		
		TextView textDate = (TextView) findViewById(R.id.text_date);
		// The end time must contain a space. The part before the first space is kept, and without
		// a space indexOf returns -1 and substring throws.
		String endDate = task.getEndTime();
		endDate = endDate.substring(0,endDate.indexOf(" "));
		textDate.setText("至"+endDate);
		
		TextView textNumber = (TextView) findViewById(R.id.text_number);
		int times = task.getTaskType();
		layoutHistory = (LinearLayout) findViewById(R.id.layout_history);
		layoutHistory.setOnClickListener(this);
		boolean oneTime = times==1?false:true;
		if(oneTime){
			textNumber.setBackgroundResource(R.drawable.textview_style_number_once);
			textNumber.setText("单次");
			layoutHistory.setVisibility(View.GONE);
		}else{
			textNumber.setBackgroundResource(R.drawable.textview_style_number_repeat);
			textNumber.setText("重复");
		}
	
		this.customerAddressText = (TextView) findViewById(R.id.customer_message_address_text);
		MobclickAgent.onEvent(this, "click_visit_entrance");
		String geoName = task.getClientName();
		TextView textCustomerName = (TextView) findViewById(R.id.text_customer_name);
		textCustomerName.setText(geoName);

		String name = task.getName();
		String description = task.getDescription();
		
		TextView textName  = (TextView) findViewById(R.id.text_work_name);
		textName.setText(name);
		TextView textDescription = (TextView) findViewById(R.id.text_customer_description);
		textDescription.setText(description);
		
		TextView textDistance = (TextView) findViewById(R.id.text_distance);
		double distance = task.getDistance();
		// Two decimals in the default locale; for example, 3.14159 is shown as "3.14km".
		String result = String.format("%.2f",distance);
		textDistance.setText(result+"km");
		
		btnFeedback = (Button) findViewById(R.id.btn_feedback);
		btnFeedback.setOnClickListener(this);
		
		// The stored flags set only the initial clickability; updateState later sets enabled state
		// and background from the server reply.
		if(task.isFeedback()){
			btnFeedback.setClickable(false);
		}else{
			btnFeedback.setClickable(true);
		}
		
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnPoi = (ImageButton) findViewById(R.id.btn_poi);
		btnPoi.setOnClickListener(this);
		btnCheckIn = (Button) findViewById(R.id.btn_checkin);
		btnCheckIn.setOnClickListener(this);
		
		if(task.isCheckIn()){
			btnCheckIn.setClickable(false);
		}else{
			btnCheckIn.setClickable(true);
		}
		
		btnCheckOut = (Button) findViewById(R.id.btn_checkout);
		btnCheckOut.setOnClickListener(this);
		
		if(task.isCheckOut()){
			btnCheckOut.setClickable(false);
		}else{
			btnCheckOut.setClickable(true);
		}
		
		// taskID is read back from the task, so a task that came only as a parcel still has an id
		// for the requests below.
		this.taskID= task.getTaskID();
		
		this.geoID = task.getClientId();
		try{
			// && binds tighter than ||. History is fetched for a calendar entry with status 3, or
			// for a list entry whose current tab type is 3 and whose task type is 0. Both requests
			// below start in every case, and an exception, such as one from missing extras, is
			// swallowed so the screen stays open.
			boolean isCalendar = this.getIntent().getExtras().getBoolean("Calendar");
			if(isCalendar&&task.getStatus()==3||
				!isCalendar&&MBCustomerVisitActivity.getCurrentTaskType()==3&&task.getTaskType()==0){
				startTask();
			}
			this.startGetState();
			this.startGetInfo();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Asks for this executor's finished feedback for the task, newest check-in first. This
	 * HttpLoader is built without a state, so its reply reaches handler(Object), which forwards
	 * the list as message 4. Every callback dismisses the progress dialog shown here.
	 */
	private void startTask(){
		showProgress();
		String monitorID = share.getString("monitorId");
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("module", "customervisit");
			map.put("checkinTime", "DESC");
			map.put("executorId", monitorID);
			// The local HttpLoader below is named task, but it is declared after this line, so
			// getTaskID here still reads the field.
			map.put("taskId", task.getTaskID());
			HttpLoader task = new HttpLoader(MBHttpURL.getFeedBackFinishedListUrl(),
					InterfaceType.FEEDBACK_FINISHED_lIST, this, this, map);
			task.start();
		} catch (Exception e) {
			Log.d(getClass().getSimpleName(), e.toString());
		}
	}
	
	
	
	/**
	 * The reply is posted as STATE_GEO_INFO, and its first record is drawn by showGeoInfo.
	 */
	private void startGetInfo(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("clientId", geoID);
		this.socketGeoInfo = new HttpLoader(MBHttpURL.getGeoInfoUrl(), InterfaceType.GEO_INFO, this, this, map, STATE_GEO_INFO);
		this.socketGeoInfo.start();
	}
	
    /**
     * The reply is posted as STATE_TASK_STATE and handed to updateState. The retry dialog in
     * updateState calls this again.
     */
    private void startGetState(){
    	String monitorID = share.getString("monitorId");
		Map<String, String> taskMap = new HashMap<String,String>();
		taskMap.put("taskId", taskID);
		taskMap.put("executorId", monitorID);
    	this.socketTaskState = new HttpLoader(MBHttpURL.getFeedbackStateUrl(), InterfaceType.TASK_STATE, this, this, taskMap, STATE_TASK_STATE);
    	this.socketTaskState.start();
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		case R.id.btn_poi:
			Bundle cameraBundle = new Bundle();
			cameraBundle.putInt("taskModule", 1001);
			cameraBundle.putParcelable("TASK", task);
			MobclickAgent.onEvent(this, "click_detailmap");
			onResultSwitchView(this, MBCustomerVisitMapActivity.class, cameraBundle, 0);
			break;
		case R.id.btn_checkin:
			// Fast repeat taps are dropped. The checks then run in order: network, state loaded,
			// not already checked in. Only after all three are progress shown and the request
			// sent.
			if(!(CommonUtils.isFastDoubleClick())){
				if(!isNetworkConnected(this)){
					this.showToast("网络不可用!");
					return;
				}
				
				if(!this.isFeedbackStateUpdate){
					this.showToast("状态更新中,请等待!");
					return;
				}
				
				if(task.isCheckIn()){
					showDialog("重复签到!");
					return;
				}
			  MobclickAgent.onEvent(this, "click_visit_signin");
			  showProgress();
			  try{
				  String monitorID = share.getString("monitorId");
				  Map<String, String> taskMap = new HashMap<String,String>();
				  taskMap.put("taskId", this.taskID);
				  taskMap.put("executorId", monitorID);
				  // Position is sent only when both coordinates are above zero, as longitude then
				  // latitude; for example, 116.4 and 39.9 give "116.4,39.9". Accuracy is sent only
				  // when positive.
				  if(MBApplication.latitude>0&&MBApplication.longitude>0){
					  taskMap.put("lonlat", MBApplication.longitude + "," + MBApplication.latitude);
				  }
				  if(MBApplication.accuracy>0){
					  taskMap.put("accuracy", ""+MBApplication.accuracy);
				  }
				  this.socketCheckOut = new HttpLoader(MBHttpURL.getCheckOutUrl(), InterfaceType.CHECK_IN, this, this, taskMap, STATE_CHECKIN);
				  this.socketCheckOut.start();
			  }catch (Exception e) {
				  e.printStackTrace();
			  }
			}
			break;
		case R.id.btn_feedback:
			if(!isNetworkConnected(this)){
				showToast("网络不可用!");
				return;
			}
			// Finished tasks are handled first, with the same test as in onCreate but without the
			// task type. Task type 0 opens the single feedback detail; any other type opens the
			// history list. Both then return before the state and check-in checks.
			boolean isCalendar = this.getIntent().getExtras().getBoolean("Calendar");
			if(isCalendar&&task.getStatus()==3||
					!isCalendar&&MBCustomerVisitActivity.getCurrentTaskType()==3){
				if(task.getTaskType()==0){
					if (taskBeanList == null || taskBeanList.isEmpty()) {
						showToast("状态更新中,请等待!");
						return;
					}
					// The detail JSON of the first history row becomes one map. It is wrapped as a
					// list holding a list of that map, or an empty inner list if parsing failed,
					// under the key "list".
					Bundle bundle = new Bundle();
					List<Map<String, Object>>feedBackId = new ArrayList<Map<String,Object>>();
					Gson gson = new Gson();
					try {
						// taskBeanList is filled only by message 4 from the history request. A parse
						// error is caught, and an empty list is then passed on.
						Map<String,Object>map = gson.fromJson(taskBeanList.get(0).getDetail(),new TypeToken<Map<String, Object>>(){}.getType());
						feedBackId.add(map);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ArrayList bundlelist = new ArrayList();
					bundlelist.add(feedBackId);
					bundle.putParcelableArrayList("list", bundlelist);
					bundle.putParcelable("TASK", task);
					switchView(this, MBFinishFBDetailActivity.class, bundle);
				}else{
					Bundle bundle = new Bundle();
					bundle.putInt("taskModule", 100);
					bundle.putParcelable("TASK", task);
					switchView(this, MBTaskHistoryActivity.class, bundle);
				}
				
				return;
			}
			
			
			// For open tasks, the state must be loaded, feedback must not be written yet and the
			// task must be checked in; only then does the feedback form open.
			if(!this.isFeedbackStateUpdate){
				this.showToast("状态更新中,请等待!");
				return;
			}
			
			if(this.isFeedbackWrite){
				this.showToast("反馈单已经提交成功!");
				return;
			}
			
			if(task.isCheckIn()){
				Bundle bundle = new Bundle();
				bundle.putString("NAME", "客户拜访");
				bundle.putParcelable("TASK", task);
				// Request code 0: the form's answer returns through onActivityResult.
				onResultSwitchView(this, MBCustomerFeedbackActivity.class, bundle, 0);
			}else{
				this.showToast("请先签到!");
			}
			break;
		case R.id.btn_checkout:
			if(!(CommonUtils.isFastDoubleClick())){
				if(!isNetworkConnected(this)){
					this.showToast("网络不可用!");
					return;
				}
				// Check-out requires the state to be loaded and the task to be checked in, and it
				// refuses a second check-out.
				if(!this.isFeedbackStateUpdate){
					this.showToast("状态更新中,请等待!");
					return;
				}
				if(!task.isCheckIn()){
					this.showToast("请先签到!");
					return;
				}
				
				if(task.isCheckOut()){
					showDialog("重复签出!");
					return;
				}
				MobclickAgent.onEvent(this, "click_visit_signoff");
				showProgress();
				try{
					String monitorID = share.getString("monitorId");
					Map<String, String> taskMap = new HashMap<String,String>();
					taskMap.put("taskId", this.taskID);
					taskMap.put("executorId", monitorID);
					if(MBApplication.latitude>0&&MBApplication.longitude>0){
					  taskMap.put("lonlat", MBApplication.longitude + "," + MBApplication.latitude);
					 }
					 if(MBApplication.accuracy>0){
					  taskMap.put("accuracy", ""+MBApplication.accuracy);
					 }
					this.socketCheckIn = new HttpLoader(MBHttpURL.getCheckInUrl(), InterfaceType.CHECK_OUT, this, this, taskMap, STATE_CHECKOUT);
					this.socketCheckIn.start();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		break;
		case R.id.layout_history:
			Bundle bundle = new Bundle();
			bundle.putInt("taskModule", 100);
			bundle.putParcelable("TASK", task);
			switchView(this, MBTaskHistoryActivity.class, bundle);
		break;
		default:
		break;
		}
		
	}
	
	/**
	 * Open tasks return RESULT_OK with their TASK_ID to the caller. Finished-task views finish
	 * without a result, so the caller receives RESULT_CANCELED.
	 */
	private void goBack(){
				
		Intent intent =new Intent();
		Bundle backBundle = new Bundle();
		backBundle.putString("TASK_ID", taskID);
		intent.putExtras(backBundle);
		boolean isCalendar = this.getIntent().getExtras().getBoolean("Calendar");
		if(isCalendar&&task.getStatus()==3||
				!isCalendar&&MBCustomerVisitActivity.getCurrentTaskType()==3){
			finish();
		}else{
			setResult(RESULT_OK, intent);
			finish();
		}
	
	}
	
	@SuppressWarnings("unused")
	public void updateState(TaskStateBean taskState){
		if(taskState==null){
			new AlertDialog.Builder(this)
			.setTitle("状态更新失败,请重试!")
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
		}else{
			// The reply's message must not be null here.
			if(taskState.getMessage().equals("0")){
				boolean isNegative = this.getIntent().getExtras().getBoolean("Negative");
				boolean isCalendar = this.getIntent().getExtras().getBoolean("Calendar");
				if(isCalendar&&task.getStatus()==4&&isNegative){
					 Log.d("");
				}else{
					isFeedbackStateUpdate = true;
					// Each returned time drives one button. An empty time enables it with the
					// normal background. A filled time sets a task flag and status 2, saves, and
					// disables the button.
					if(taskState.getData()!=null){
						String checkInTime = taskState.getData().getCheckinTime();
						String checkOutTime = taskState.getData().getCheckoutTime();
						Object writeTime = taskState.getData().getWriteTime();
						if(checkOutTime==null||checkOutTime.equals("")){
							btnCheckIn.setBackgroundResource(R.drawable.btn_bottom_bg);
							btnCheckIn.setEnabled(true);
						}else{
							task.setCheckIn(true);
							task.setStatus(2);
							task.save();
							btnCheckIn.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
							btnCheckIn.setEnabled(false);
						}
						
						if(checkInTime==null||checkInTime.equals("")){
							btnCheckOut.setBackgroundResource(R.drawable.btn_bottom_bg);
							btnCheckOut.setEnabled(true);
						}else{
							task.setCheckOut(true);
							task.setStatus(2);
							task.save();
							btnCheckOut.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
							btnCheckOut.setEnabled(false);
						}
						
						// writeTime is an Object, so equals("") is true only for an empty String.
						if(writeTime==null||writeTime.equals("")){
							btnFeedback.setBackgroundResource(R.drawable.btn_bottom_bg);
							btnFeedback.setEnabled(true);
						}else{
							isFeedbackWrite = true;
							task.setStatus(2);
							task.setFeedback(true);
							task.save();
							btnFeedback.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
							btnFeedback.setEnabled(false);
						}
					}
				}
			}else if(taskState.getMessage().equals("202")){
				boolean isNegative = this.getIntent().getExtras().getBoolean("Negative");
				boolean isCalendar = this.getIntent().getExtras().getBoolean("Calendar");
				boolean isCustomerMsg = this.getIntent().getExtras().getBoolean("CustomerMsg");
				boolean oneTime = task.getTaskType()==1?false:true;
				if(isCalendar&&task.getStatus()==4&&isNegative){
					 Log.d("");
				}else if(isCalendar&&oneTime&&task.getStatus()==3||
						 (!isCustomerMsg)&&
							!isCalendar&&MBCustomerVisitActivity.getCurrentTaskType()==3
								
						 ){
					btnCheckIn.setEnabled(false);
					btnCheckOut.setEnabled(false);
					btnCheckIn.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
					btnCheckOut.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
					btnFeedback.setText("查看回执单");
					btnFeedback.setBackgroundResource(R.drawable.btn_bottom_bg);
					btnFeedback.setEnabled(true);
				}else{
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
		if(data!=null){
			boolean result = data.getBooleanExtra("result", false);
			task.setFeedback(result);
			task.save();
			handler.sendEmptyMessage(STATE_FEEDBACK);
		}
		
	}

	
	
	/**
	 * A Handler built without a Looper uses the thread that creates the activity, so every case
	 * below runs on the UI thread and may touch views.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			CheckBean checkIn;String checkMsg;
			switch(msg.what){
				// Both "0" and "204" count as success, after checkMessageState has seen the
				// message. Unlike the state and geo cases, a null object here would throw.
				case STATE_CHECKIN:
					 checkIn = (CheckBean) msg.obj;
					 checkMsg = checkIn.getMessage();
					 checkMessageState(checkMsg);
					 if(checkMsg.equals("0")||checkMsg.equals("204")){
						task.setCheckIn(true);
						task.setStatus(2);
						task.save();
						btnCheckIn.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
						btnCheckIn.setEnabled(false);
					    MBSubCustomerVisitActivity.this.showDialog("签到成功!"); 
					 }
					 break;
				case STATE_CHECKOUT:
					 checkIn = (CheckBean) msg.obj;
					 checkMsg = checkIn.getMessage();
					 checkMessageState(checkMsg);
					 if(checkMsg.equals("0")||checkMsg.equals("204")){
						 task.setCheckOut(true);
						 task.setStatus(2);
						 task.save();
						 btnCheckOut.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
						 btnCheckOut.setEnabled(false);
						 // If feedback was already done when check-out succeeds, the task is
						 // completed. It gets status 1 with its flags cleared, is saved, and the
						 // screen closes through goBack.
						 if(task.isCheckIn()&&task.isFeedback()){
							 task.setFinish(true);
							 task.setStatus(1);
							 task.setCheckIn(false);
							 task.setCheckOut(false);
							 task.setFeedback(false);
							 task.save();
							 showToast("任务已经完成!");
							 goBack();
						 }else{
							 MBSubCustomerVisitActivity.this.showDialog("签出成功!"); 
						 }
						 
					 }
					 break;
				// These states carry no reply object and only show a failure dialog.
				case STATE_CHECKIN_MONITOR:
					MBSubCustomerVisitActivity.this.showDialog("签到失败!"); 
					break;
				case STATE_CHECKOUT_MONITOR:
					MBSubCustomerVisitActivity.this.showDialog("签出失败!"); 
					break;
				case STATE_TASK_STATE:
					 TaskStateBean taskState =(TaskStateBean) msg.obj;
					 if (taskState != null) {
						 String stateMessage = taskState.getMessage();
						 checkMessageState(stateMessage);
					 }
					 MBSubCustomerVisitActivity.this.updateState(taskState);
					 break;
				case STATE_GEO_INFO:
					 GeoBean geoBean = (GeoBean) msg.obj;
					 if(geoBean!=null){
						 checkMessageState(geoBean.getMessage());
						 if(geoBean.getMessage().equals("0")){
							 if(geoBean.getData().size()>0){
								 GeoBean.GeoSubBean geoSubBean = (GeoBean.GeoSubBean) geoBean.getData().get(0);
								 MBSubCustomerVisitActivity.this.showGeoInfo(geoSubBean); 
							 }
						 }
					 }
					 break;
				// Sent only by handler(Object) after a history reply with message "0".
				case 4:
					taskBeanList = (ArrayList<TaskFeedbackHistorySubBean>) msg.obj;
					break;
				// Once feedback is written, the button is disabled. When check-in, check-out and
				// feedback are all set, the task is completed and closed the same way as in the
				// check-out case.
				case STATE_FEEDBACK:
					if(task.isFeedback()){
						btnFeedback.setEnabled(false);
						btnFeedback.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
						isFeedbackWrite = true;
					}
					if(task.isCheckIn()&&task.isCheckOut()&&task.isFeedback()){
						task.setFinish(true);
						task.setCheckIn(false);
						task.setCheckOut(false);
						task.setFeedback(false);
						task.setStatus(1);
						task.save();
						goBack();
					}
					break;
					
			}
			
		}
	};
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			goBack();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	
	
	@Override
	protected void dialogDismissHandler() {
		this.cancelConnect();
		for(DownloadBitmapTask downTask:downMapList){
			downTask.cancel(true);
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.cancelConnect();
		for(DownloadBitmapTask task:downMapList){
			task.cancel(true);
		}
	}
	
	
	@Override
	public void handler(Object object) {
		dismissProgress();
		if(object!=null){
			
			String msg = ((TaskFeedbackHistoryBean)object).getMessage();
			checkMessageState(msg);
			if(msg.equals("0")){
				ArrayList<TaskFeedbackHistorySubBean> taskBeanList = ((TaskFeedbackHistoryBean)object).getData();
				Message message = new Message();
				message.what = 4;
				message.obj = taskBeanList;
				handler.sendMessage(message);
			}
			
		}
		
	}
	
	@Override
	public void handler(int state,Object object) {
		dismissProgress();
		Message message = new Message();
		message.what = state;
		message.obj = object;
		handler.sendMessage(message);
	}
	
	@Override
	public void update(Observable observable, Object data) {}
	@Override
	public void handler(String error) {
		dismissProgress();
		showDialog(error);
		
	}

	@Override
	public void handler(int code, int state) {
		dismissProgress();
		Message message = new Message();
		message.what = state;
		message.arg1 = code;
		handler.sendMessage(message);
	}


	
	private void cancelConnect(){
		if(this.socketCheckIn!=null)
			this.socketCheckIn.cancel();
		if(this.socketCheckOut!=null)
			this.socketCheckOut.cancel();
		if(this.socketTaskState!=null)
			this.socketTaskState.cancel();
		if(this.socketGeoInfo!=null)
			this.socketGeoInfo.cancel();
		if(this.monitor!=null)
			this.monitor.cancel();
	
		
	}
	/**
	 * Fills the contact fields and sets up the call button. It then appends one row per entry of
	 * the extra map, skipping null keys, null values and blank strings, each row after a divider
	 * line. Rows are appended, not replaced.
	 */
	private void showGeoInfo(GeoBean.GeoSubBean geoBean){
		if(geoBean!=null){
			
			TextView textCustomerGrade = (TextView) findViewById(R.id.text_customer_grade);
			TextView textCustomerContacts = (TextView) findViewById(R.id.text_customer_contacts);
			TextView textCustomerPhone = (TextView) findViewById(R.id.text_customer_phone);
			textCustomerGrade.setText(geoBean.getClassifyName());
		    final String phone = geoBean.getPhone();
			textCustomerPhone.setText(phone);
			textCustomerContacts.setText(geoBean.getNameCn());
			customerAddressText.setText(geoBean.getAddress());
			
			ImageButton phoneBtn = (ImageButton) findViewById(R.id.btn_phone);
			if(phone!=null&&!phone.trim().equals("")){
				
				phoneBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try{
							 // ACTION_CALL dials at once. Any failure, such as a denied call
							 // permission, is caught and shown as a toast.
							 Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));  
	                         startActivity(intent);  
						}catch (Exception e) {
							Log.d(getClass().getSimpleName(), e.toString());
							showToast("拨打电话失败");
						}
						
					}
				});
			
			}else{
				phoneBtn.setEnabled(false);
			}
			
			
			layoutContent = (LinearLayout) findViewById(R.id.layout_content);
			Map<String,Object> contentMap = geoBean.getMore();
			if(contentMap!=null){
				Iterator<String> it = contentMap.keySet().iterator();
				while(it.hasNext()){
					String key = it.next();
					if(key!=null){
						
						Object value = contentMap.get(key);
						
						if(value!=null){
							boolean isBlank =false;;
							if(value instanceof String){
								if(((String) value).trim().equals(""))
									isBlank = true;
							}
							if(!isBlank){
								
								LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, GraphicsUtil.dip2px(this, 1f));
								layoutParam.setMargins(GraphicsUtil.dip2px(this, 20f),0, GraphicsUtil.dip2px(this, 20f),0);
								
								ImageView imgLine = new ImageView(this);
								imgLine.setBackgroundResource(R.drawable.line1);
								imgLine.setLayoutParams(layoutParam);
								
								layoutContent.addView(imgLine);
								
								//content
								android.widget.LinearLayout.LayoutParams layoutParam1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
								layoutParam1.setMargins(GraphicsUtil.dip2px(this, 20f),GraphicsUtil.dip2px(this, 10f),0, GraphicsUtil.dip2px(this, 10f));
								
								LinearLayout layout = new LinearLayout(this);
								layout.setLayoutParams(layoutParam1);
								layout.setOrientation(LinearLayout.HORIZONTAL);
								
								TextView titleText = new TextView(this);
								ViewGroup.LayoutParams layoutParam2 = new ViewGroup.LayoutParams(GraphicsUtil.dip2px(this, 90f),ViewGroup.LayoutParams.WRAP_CONTENT);
								titleText.setLayoutParams(layoutParam2);
								titleText.setGravity(Gravity.CENTER_VERTICAL);
								titleText.setText(key);
								titleText.setTextSize(15f);
								titleText.setTextColor(Color.parseColor("#a0a0a0"));
								
								layout.addView(titleText);
								
								// Scalars are shown through String.valueOf; for example, Boolean
								// true shows "true".
								if(value instanceof String || value instanceof Number || value instanceof Boolean){
									TextView contentText = new TextView(this);
									ViewGroup.LayoutParams layoutParam3 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
									contentText.setLayoutParams(layoutParam3);
									contentText.setGravity(Gravity.CENTER_VERTICAL);
									contentText.setText(String.valueOf(value));
									contentText.setTextSize(15f);
									contentText.setTextColor(Color.parseColor("#505050"));
									
									layout.addView(contentText);
								}else if(value instanceof ArrayList){
									TextView contentText = new TextView(this);
									ViewGroup.LayoutParams layoutParam3 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
									contentText.setLayoutParams(layoutParam3);
									contentText.setGravity(Gravity.CENTER_VERTICAL);
									// The list's brackets are cut off; for example, "[a, b]"
									// becomes "a, b".
									String v = value.toString();
									 v = v.substring(1, v.length()-1);
									contentText.setText(v);
									contentText.setTextSize(15f);
									contentText.setTextColor(Color.parseColor("#505050"));
									
									layout.addView(contentText);
								}else if(value instanceof LinkedTreeMap){
									// A map value is taken to be a Gson object map holding an
									// attachment; another type shows its title alone.
									LinkedTreeMap<String, String> treeMap = (LinkedTreeMap<String, String>) value;
									RoundImageView imageView = new RoundImageView(this);
									imageView.setBackgroundResource(R.drawable.btn_photo);
									android.widget.LinearLayout.LayoutParams layoutParam4 = new android.widget.LinearLayout.LayoutParams(GraphicsUtil.dip2px(this, 100f),GraphicsUtil.dip2px(this, 100f));
									imageView.setLayoutParams(layoutParam4);
									
									layout.addView(imageView);
									
									// A missing attUrl gives a null URL. The request then throws
									// inside doInBackground and is caught, the bitmap stays null,
									// and the placeholder background remains.
									if(treeMap !=null){
										String url = treeMap.get("attUrl");
										DownloadBitmapTask downloadTask = new DownloadBitmapTask(this,imageView);
										downMapList.add(downloadTask);
										downloadTask.execute(new String[]{url});
									}
									
								}
								layoutContent.addView(layout);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * True only when scheme and host match the geo info URL, ignoring case, and the ports are
	 * equal; when neither URL names a port, both report -1. A null or unparsable URL gives false.
	 */
	private boolean isServerUrl(String url){
		if(url==null)
			return false;
		try{
			Uri target = Uri.parse(url);
			Uri server = Uri.parse(String.valueOf(MBHttpURL.getGeoInfoUrl()));
			return target.getHost()!=null
					&& target.getHost().equalsIgnoreCase(server.getHost())
					&& target.getScheme()!=null
					&& target.getScheme().equalsIgnoreCase(server.getScheme())
					&& target.getPort()==server.getPort();
		}catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Fetches one image URL on a background thread and shows a cropped copy in the given view.
	 */
	class DownloadBitmapTask extends AsyncTask<String,Integer,Bitmap> {
		private ImageView imageView;
		
		public DownloadBitmapTask(Context context,ImageView imageView){
			super();
			this.imageView = imageView;
		}
		
		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected void onProgressUpdate(Integer... values) { }

		@Override
		protected Bitmap doInBackground(String...params) {
			   Bitmap bitmap = null;
			   DefaultHttpClient client = new DefaultHttpClient();
			   try {
		    	   String url = params[0];
		    	   if(isServerUrl(url)){
		    		   // The token is added only for URLs on the server's own host, so other hosts
		    		   // never receive it.
		    		   url = url+"&token="+share.getString("token");
		    	   }
		    	   HttpGet getRequest = new HttpGet(url);
		    	   HttpResponse response = client.execute(getRequest);
		    	   response.getStatusLine().getStatusCode();
		    	   final HttpEntity entity = response.getEntity();
		           InputStream is = null;
		           ByteArrayOutputStream  baos = new ByteArrayOutputStream();
		           try {
		                is = entity.getContent();
		                // The whole body is read into memory in 1024-byte chunks before decoding.
		                byte[] buf= new byte[1024];
		                int readBytes = -1;
		                while((readBytes = is.read(buf)) != -1) {
		                	baos.write(buf, 0, readBytes);
		                }
		            } finally {
		                if (baos != null) {
		                    baos.close();
		                }
		                if(is != null) {
		                    is.close();
		                }
		            }
		            byte[] imageArray = baos.toByteArray();
		            // decodeByteArray returns null for a body that is not an image, and the view
		            // then keeps its placeholder.
		            bitmap =  BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);
				} catch (Exception e) {
					Log.d(getClass().getSimpleName(), e.toString());
				} finally {
					// The connection manager is shut down on success and on every failure.
					client.getConnectionManager().shutdown();
				}
				return bitmap;
		}
		

		@Override
		protected void onPostExecute(Bitmap result) {
			// imageCrop may return the same bitmap. The original is recycled only when a new one
			// was made, so the bitmap shown is never recycled here.
			if(result!=null){
				Bitmap bitmapThumbnail = GraphicsUtil.imageCrop(result);
				if(bitmapThumbnail!=result){
					result.recycle();
				}
				imageView.setImageBitmap(bitmapThumbnail);
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
