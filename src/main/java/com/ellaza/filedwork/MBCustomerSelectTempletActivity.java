/*
 * Shows the feedback templates for a task type, fetched from the server, with the template whose
 * ID arrived in "btnTempletId" marked. onCreate reads the extras and, when online, startTask sends
 * the request. handler(Object) marks the matching bean and posts the list to the UI Handler, which
 * builds the adapter. The back button and back key finish the screen, and dismissing the progress
 * dialog cancels the running request.
 */
package com.ellaza.filedwork;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.FeedBackTemplateBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.ui.adapter.MBSelectTempletListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * 用于显示客户反馈模板的实现类
 *
 */
public class MBCustomerSelectTempletActivity extends BaseActivity implements View.OnClickListener,
		BaseActivity.MBCallBack {
	private ImageButton btnBack;
	private String templetSelectId;// 获得传递的模板名的ID
	private String taskType;// 获得传递的任务类型
	private MGisSharedPreference share;
	private ListView listview;
	private HttpLoader task;
	private ArrayList<FeedBackTemplateBean.FeedBackTemplateSubBean> listArray;
	private MBSelectTempletListAdapter adapter;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				listArray = (ArrayList<FeedBackTemplateBean.FeedBackTemplateSubBean>) msg.obj;
				// A missing selected ID is passed as an empty string, so the adapter never
				// receives null.
				adapter = new MBSelectTempletListAdapter(listArray, templetSelectId == null ? "" : templetSelectId, MBCustomerSelectTempletActivity.this);
				listview.setAdapter(adapter);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		share = MGisSharedPreference.getInstance(this);
		setContentView(R.layout.receipt_templet);
		templetSelectId = getIntent().getStringExtra("btnTempletId");
		taskType = getIntent().getStringExtra("task_type");
		listview = (ListView) findViewById(R.id.receipt_templet_listview);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		if (!isNetworkConnected(this)) {
			showToast("网络不可用!");
		} else {
			startTask(taskType);
		}
	}

	/**
	 * The task type goes as "module" and the stored "monitorId" as "executorId"; any exception
	 * while building the request is only printed, so the progress dialog opened before it may stay
	 * shown.
	 */
	private void startTask(String type) {
		showProgress();
		String monitorID = share.getString("monitorId");
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("module", type);
			map.put("executorId", monitorID);
			task = new HttpLoader(MBHttpURL.getFeedbackTempletListUrl(),
					InterfaceType.FEEDBACK_TEMPLET_LIST, this, this, map);
			task.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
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
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The screen finishes on key release of back; super is still called with the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void handler(Object object) {
		dismissProgress();
		if (object != null) {
			// An empty template list only raises a toast; with message "0" the empty list is still
			// posted and shown.
			if (((FeedBackTemplateBean) object).getData() != null && ((FeedBackTemplateBean) object).getData().size()< 1) {
				Toast.makeText(MBCustomerSelectTempletActivity.this, "当前无可用模板", Toast.LENGTH_SHORT).show();
			}
			String msg = ((FeedBackTemplateBean) object).getMessage();
			checkMessageState(msg);
			if (msg.equals("0")) {
				ArrayList<FeedBackTemplateBean.FeedBackTemplateSubBean> taskBeanList = ((FeedBackTemplateBean) object)
						.getData();
				// The list is shown whenever data is present; without btnTempletId nothing is
				// pre-checked.
				if (taskBeanList != null) {
					for (FeedBackTemplateBean.FeedBackTemplateSubBean bean : taskBeanList) {
						// A bean is marked only when its ID equals the passed template ID exactly.
						if (templetSelectId != null && templetSelectId.equals(bean.getId())) {
							bean.setCheck(true);
						}
					}
					Message message = new Message();
					message.what = 0;
					message.obj = taskBeanList;
					handler.sendMessage(message);
				}
			}
		}
	}

	@Override
	public void handler(String error) {

	}

	@Override
	public void handler(int code, int state) {
	}

	@Override
	public void handler(int state, Object object) {
	}

	@Override
	protected void dialogDismissHandler() {
		// task is null when no request was started, for example when offline at launch.
		if (task != null) {
			task.cancel();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
	}
}
