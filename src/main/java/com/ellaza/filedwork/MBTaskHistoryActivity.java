/*
 * Lists the finished feedback entries for one task and opens the detail of a tapped entry. On
 * create it reads the task and module code from the intent extras and shows the task's times. It
 * then requests the finished-feedback list, filtered by module, executor and task. The reply
 * arrives in handler(Object) and is posted to the UI Handler, which binds it to the list adapter.
 * A tap parses that entry's detail JSON into a map and passes it, with the task, to the detail
 * screen.
 */
package com.ellaza.filedwork;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.activeandroid.util.Log;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.TaskFeedbackHistoryBean;
import com.ellaza.filedwork.model.bean.parser.TaskFeedbackHistorySubBean;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.ui.adapter.MBHistoryListAdapter;
import com.ellaza.filedwork.ui.custom.RTPullListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class MBTaskHistoryActivity extends BaseActivity implements BaseActivity.MBCallBack, View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Supplies the monitorId that is sent as the executorId filter.
	 */
	private MGisSharedPreference share;
	private TaskSubBean task;
	private ArrayList<TaskFeedbackHistorySubBean> taskBeanList;
	private RTPullListView customerListview;
	private ImageButton btnBack;
	private TextView textAssignTime,textEndTime;
	/**
	 * Module code from the extras: 100, 101 and 102 each select a module name in startTask.
	 */
	private int taskModule;
	static final int STATE_UPDATE_TASK_LIST = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_history);
		share = MGisSharedPreference.getInstance(this);
		Bundle bundle = getIntent().getExtras();
		// The extras must contain TASK and taskModule; the task's assign and end times are read
		// right away.
		task = (TaskSubBean) bundle.get("TASK");
		taskModule = bundle.getInt("taskModule");
		textAssignTime =(TextView)findViewById(R.id.text_assign_time);
		textEndTime =(TextView)findViewById(R.id.text_end_time);
		textAssignTime.setText(task.getAssignTime());
		textEndTime.setText(task.getEndTime());
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		customerListview = (RTPullListView) findViewById(R.id.list_customer_visit);
		customerListview.setOnItemClickListener(this);
		MobclickAgent.onEvent(this, "click_executehistory");
		if (!isNetworkConnected(this)) {
			showToast("网络不可用!");
		} else {
			startTask(taskModule);
		}
	}

	/**
	 * A requestState other than 100, 101 or 102 sends the request with no module parameter.
	 */
	private void startTask(int requestState) {
		showProgress();
		String monitorID=share.getString("monitorId");
		Map<String,String> map = new HashMap<String,String>();
		try{
			if(requestState==100){
				map.put("module", "customervisit");
			}else if(requestState==101){
				map.put("module", "shopinspect");
			}else if(requestState==102){
				map.put("module", "businessfind");
			}
			map.put("checkinTime", "DESC");//查询条件
			map.put("executorId", monitorID);
			map.put("taskId", this.task.getTaskID());
			// This constructor takes no request code, so the reply is delivered to
			// handler(Object), not handler(int, Object).
			HttpLoader task = new HttpLoader(MBHttpURL.getFeedBackFinishedListUrl(),InterfaceType.FEEDBACK_FINISHED_lIST,this,this,map);
			task.start();
		}catch(Exception e){
			Log.d(getClass().getSimpleName(), e.toString());
		}
	}
	@Override
	public void update(Observable observable, Object data) {

	}

	@Override
	public void handler(int state, Object object) {
	}

	@Override
	public void handler(int code, int Codestate) {

	}

	@Override
	public void handler(Object object) {
		dismissProgress();
		if (object != null) {
			String msg = ((TaskFeedbackHistoryBean) object).getMessage();
			// The list is used only when checkMessageState returns false and the message is
			// exactly "0"; any other message is dropped.
			if(!checkMessageState(msg)){
				if(msg.equals("0")){
					// This local shadows the field; the field is set only later, in the UI
					// Handler.
					ArrayList<TaskFeedbackHistorySubBean> taskBeanList = ((TaskFeedbackHistoryBean) object).getData();
					Message message = new Message();
					message.what = STATE_UPDATE_TASK_LIST;
					message.obj = taskBeanList;
					handler.sendMessage(message);
				}
			}
		}
	}

	@Override
	public void handler(String error) {
		dismissProgress();
		showDialog(error);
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
    	}
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_UPDATE_TASK_LIST:
				// Assigning the field here is what lets onItemClick work; until then, taps return
				// early.
				taskBeanList = (ArrayList<TaskFeedbackHistorySubBean>) msg.obj;
	    		MBHistoryListAdapter adapter = new MBHistoryListAdapter(MBTaskHistoryActivity.this, taskBeanList);
	    		customerListview.setAdapter(adapter);
				break;
			}
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Also ignores position 0, which sits above the first data entry.
		if (taskBeanList == null || position < 1) {
			return;
		}
		Bundle feedBackId = new Bundle();
		List<Map<String,Object>> list =new ArrayList<Map<String, Object>>();
		Gson gson = new Gson();
		// If the detail JSON fails to parse, the list stays empty but the detail screen still
		// opens.
		try{
			// position - 1 skips the list header row
			Map<String, Object> map = gson.fromJson(taskBeanList.get(position-1).getDetail(), new TypeToken<Map<String, Object>>() {
			}.getType());
			list.add(map);
		}catch(Exception e){
			e.printStackTrace();
		}
		// The extra "list" is a one-element list wrapping the list of parsed maps, which holds at
		// most one map.
		ArrayList bundlelist = new ArrayList();
		bundlelist.add(list);
		feedBackId.putParcelableArrayList("list", bundlelist);
		feedBackId.putParcelable("TASK", task);
		switchView(this, MBFinishFBDetailActivity.class,feedBackId);
	}
}
