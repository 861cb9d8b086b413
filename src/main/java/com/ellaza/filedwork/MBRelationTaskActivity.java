/*
 * Shows the tasks linked to one report: either the report's own tasks or the items of its
 * next-period plan, chosen by the "reportFlag" extra. onCreate reads the "reportId" and
 * "reportFlag" extras, then startGetReport posts the id through an HttpLoader. The loader's result
 * arrives in handler(Object), which forwards it as a what=0 Message to the Handler field. That
 * Handler turns each entry into a ReportRelationTaskBean, appends it to taskList and binds the
 * list to a new adapter; when there are no entries it shows the reportTitle text instead of the
 * list. Errors go to handler(String), which closes the progress indicator and shows a dialog.
 */
package com.ellaza.filedwork;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.ReportRelationTaskBean;
import com.ellaza.filedwork.model.bean.parser.ReportTaskBean;
import com.ellaza.filedwork.ui.adapter.MBReportRelationTaskAdapter;
import com.ellaza.filedwork.ui.custom.RTPullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * 显示日报、计划相关联的任务的Activity。
 * */
public class MBRelationTaskActivity extends BaseActivity implements View.OnClickListener,
		BaseActivity.MBCallBack{
	
	private ImageButton btnBack;
	private RTPullListView listView;
	private String reportId;
	private HttpLoader getReport;
	/**
	 * Rows shown by the adapter; it is created once in onCreate and only appended to, so every
	 * delivered result adds to what is already there.
	 */
	private ArrayList<ReportRelationTaskBean> taskList;
	private ReportTaskBean taskBean;
	private MBReportRelationTaskAdapter adapter;
	private TextView reportTitle;
	/**
	 * "0" selects the report's task list (getListtask); any other value selects the plan list
	 * (getNextlisttask).
	 */
	private String reportFlag;
	
	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper and the
	 * view updates below run on the main thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
			case 0:
				taskBean = (ReportTaskBean) msg.obj;
				// Stops here when checkMessageState flags the response message, leaving the views
				// as onCreate set them.
				if(checkMessageState(taskBean.getMessage()))return;
				if (reportFlag.equals("0")) {
					List<ReportTaskBean.TaskInfo> taskInfo = taskBean.getData().getListtask();
					// A null list keeps the initial state: list visible, title hidden.
					if(taskInfo == null)return;
					int length = taskInfo.size();
					if(length>0){
						reportTitle.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						for(int i=0;i<length;i++){
							// Each row copies five fields from the task: client name as aim,
							// description, name, status, and module as type.
							ReportRelationTaskBean reportBean = new ReportRelationTaskBean();
							reportBean.setTaskAim(taskInfo.get(i).getClientName());
							reportBean.setTaskDescripte(taskInfo.get(i).getDescription());
							reportBean.setTaskName(taskInfo.get(i).getName());
							reportBean.setTaskStatus(taskInfo.get(i).getStatus());
							reportBean.setTaskType(taskInfo.get(i).getModule());
							taskList.add(reportBean);
						}
						adapter = new MBReportRelationTaskAdapter(MBRelationTaskActivity.this,taskList);
						listView.setAdapter(adapter);
					}else if(length == 0){
						// Empty result: hide the list and show the reportTitle view in its place.
						reportTitle.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				} else {
					// The plan branch mirrors the task branch but reads the next-period list.
					List<ReportTaskBean.PlanInfo> planInfo = taskBean.getData().getNextlisttask();
					if(planInfo == null)return;
					int length0 = planInfo.size();
					if(length0>0){
						reportTitle.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						for(int i=0;i<length0;i++){
							ReportRelationTaskBean reportBean = new ReportRelationTaskBean();
							reportBean.setTaskAim(planInfo.get(i).getClientName());
							reportBean.setTaskDescripte(planInfo.get(i).getDescription());
							reportBean.setTaskName(planInfo.get(i).getName());
							reportBean.setTaskStatus(planInfo.get(i).getStatus());
							reportBean.setTaskType(planInfo.get(i).getModule());
							taskList.add(reportBean);
						}
						adapter = new MBReportRelationTaskAdapter(MBRelationTaskActivity.this,taskList);
						listView.setAdapter(adapter);
					}else if(length0 == 0){
						reportTitle.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relation_task);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		listView = (RTPullListView) findViewById(R.id.list_report);
		reportId = getIntent().getStringExtra("reportId");
		reportFlag = getIntent().getStringExtra("reportFlag");
		reportTitle = (TextView) findViewById(R.id.task_relation);
		taskList = new ArrayList<ReportRelationTaskBean>();
		taskBean = new ReportTaskBean();
		// Start with the list visible; the Handler may swap in the title once the result turns out
		// to have no entries.
		reportTitle.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		startGetReport();
	}

	@Override
	public void update(Observable observable, Object data) {
		
	}

	@Override
	protected void dialogDismissHandler() {
		
	}

	@Override
	public void handler(int state, Object object) {
		
	}

	@Override
	public void handler(int code, int state) {
		
	}

	/**
	 * Success callback: the progress indicator is closed first, and a null result is dropped, so
	 * nothing changes on screen.
	 */
	@Override
	public void handler(Object object) {
		dismissProgress();
		if(object!=null){
			// Hands the parsed bean to the Handler with what=0, the only code it acts on.
			Message msgMessage = new Message();
			msgMessage.obj = object;
			msgMessage.what = 0;
			handler.sendMessage(msgMessage);
		}
	}

	/**
	 * Failure path: the error text is shown in a dialog.
	 */
	@Override
	public void handler(String error) {
		dismissProgress();
		showDialog(error);
	}
	
	/**
	 * 开始请求那个关联任务、计划的数据
	 */
	private void startGetReport() {
		showProgress();
		Map<String, String> paramsPosting = new HashMap<String, String>();
		// The id is sent under the lowercase key "reportid".
		paramsPosting.put("reportid", reportId);
		getReport = new HttpLoader(MBHttpURL.getRelationTaskUrl(),
				InterfaceType.RELATION_TASK, this, this,
				paramsPosting);
		getReport.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// The back button only closes this screen.
			finish();
			break;
		default:
			break;
		}
	}

}
