/*
 * Builds and submits a new customer-visit, shop-inspection or business-area task, then stores the
 * tasks the server returns. onCreate reads taskModule from the launching intent and uses it to
 * pick the visible section, the module string sent to the server and the database type used for
 * saving. Picker buttons start other activities for a result, and onActivityResult copies the
 * chosen ids and names into fields. startAddTask validates those fields in order and posts them
 * through HttpLoader, whose reply reaches handler(Object). Date picking goes through
 * dateandtimeHandler and managed dialogs that share mYear/mMonth/mDay, and dateFlag decides which
 * date button a picked date fills.
 */
package com.ellaza.filedwork;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.TaskBean;
import com.ellaza.filedwork.model.bean.parser.TaskMessageBean;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;
import com.ellaza.filedwork.model.dao.MBTaskManager;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.ui.custom.spinner.MBSingleSpinner;
import com.ellaza.filedwork.util.RegexpUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * 创建巡店，拜访，管理的任务
 */
public class MBCustomerVisitAddTaskActivity extends BaseActivity implements View.OnClickListener, BaseActivity.MBCallBack {

	// 返回按钮
	private ImageButton btnBack;
	// 申请人
	private TextView exectorName;
	// 置顶
	private CheckBox btnTop;
	// 回执单模板
	private Button btnReceiptTemplet;
	// 任务名称
	private EditText taskName;
	// 任务类型
	private Button btnTaskType;
	// 选择客户按钮（巡店、拜访、管理）
	private Button btnSelectCustomer;
	// 任务描述
	private EditText taskDescribe;
	// 开始日期
	private Button btnStartDate;
	// 结束日期
	private Button btnEndDate;
	// 选定围栏
	private Button btnFenceSelect;
	// 提交按钮
	private Button btnAddTask;

	// 布局
	private LinearLayout customerSelLayout;
	private LinearLayout storeSpeLayout;
	private LinearLayout workSpLayout;

	// 判断按钮是否置顶
	private boolean topFlag = true;
	// 客户id
	private String customerID = "";

	/**
	 * Preference store read in onCreate for monitorName, shown as the applicant, and in
	 * startAddTask for monitorId, sent as executorId.
	 */
	private MGisSharedPreference share;

	/**
	 * Each button click posts one of the SHOW_* codes to dateandtimeHandler, which opens the
	 * matching DATE_*_ID managed dialog.
	 */
	private final static int SHOW_STARTDATAPICK = 0;
	private final static int DATE_STARTDIALOG_ID = 1;
	private final static int SHOW_ENDDATAPICK = 4;
	private final static int DATE_ENDDIALOG_ID = 5;

	// 月份从0开始，显示时需要加1
	private int mYear;
	/**
	 * These three fields are shared by the start and end pickers, so each picker opens on
	 * whichever date was set last.
	 */
	private int mMonth;
	private int mDay;

	private TextView customerNameTextView;

	/**
	 * Used as the result code passed to setResult after a successful creation, not as a request
	 * code.
	 */
	public final static int REQUESTCODE = 100000;
	/**
	 * The request codes below are the keys onActivityResult switches on to tell picker results
	 * apart.
	 */
	public final static int REQUESTCODE_TASK_TYPE = 1000;
	public final static int REQUESTCODE_STORE_TYPE = 1001;
	public final static int REQUESTCODE_TEMPLET_SELECT = 10001;
	public final static int REQUESTCODE_CUSTOMER_SELECT = 10002;
	public final static int REQUESTCODE_STORE_SELECT = 10003;

	private ArrayList<String> taskTypeList;
	private ArrayList<String> storeTypeList;
	private String customerName = "";
	private String storeName = "";
	private String templetName = "";
	private String templetID = "";
	private String taskType = "";
	private String storeType = "";

	/**
	 * True sends the next displayed date to the start button and false sends it to the end button.
	 * Because it is static, all instances of this activity share it, so onCreate resets it.
	 */
	private static boolean dateFlag = true;
	/**
	 * Set from the intent: 100 visit, 101 inspection, 102 business area; 104, 105 and 106 fix the
	 * client, store or competitor in advance from CLIENT_ID/CLIENT_NAME extras.
	 */
	private int taskModule;
	/**
	 * Sent as task.module and passed to the template picker as task_type.
	 */
	private String taskModuleStr;
	// 1：客户，2：店面，3：竞品
	private int currentClientType = 1;

	private Button storeButton;
	private Button storeSelectButton;
	private TextView tvStoreName;

	/**
	 * Passed to MBTaskManager so saved tasks go to the table kind for this module.
	 */
	private int databaseType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_visit_addtask);
		// The launching intent must carry extras holding taskModule; any value other than the
		// listed codes leaves every section visible and taskModuleStr null.
		Bundle bundle = getIntent().getExtras();
		taskModule = bundle.getInt("taskModule");

		customerSelLayout = (LinearLayout) findViewById(R.id.linear_customer_visit_addtask_area);
		storeSpeLayout = (LinearLayout) findViewById(R.id.linear_store_inspection_addtask_area);
		workSpLayout = (LinearLayout) findViewById(R.id.linear_work_expand_addtask_area);
		customerNameTextView = (TextView) findViewById(R.id.customer_name);
		// 初始化客户类型选择按钮
		btnSelectCustomer = (Button) findViewById(R.id.btn_customer_visit_addtask_select_customer);

		// 巡店
		storeButton = (Button) findViewById(R.id.btn_store_inspection_addtask_type_customer);
		tvStoreName = (TextView) findViewById(R.id.tv_select_store);
		storeSelectButton = (Button) findViewById(R.id.btn_store_inspection_addtask_type_muban);

		// Each branch hides the two sections that don't apply and wires only the pickers the
		// module needs.
		if (taskModule == 100) {
			MobclickAgent.onEvent(this, "click_visit_add");
			taskModuleStr = "customervisit";
			databaseType = 1001;
			storeSpeLayout.setVisibility(View.GONE);
			workSpLayout.setVisibility(View.GONE);
			btnSelectCustomer.setOnClickListener(this);
		} else if (taskModule == 101) {
			MobclickAgent.onEvent(this, "click_patrol_add");
			currentClientType = 2;
			taskModuleStr = "shopinspect";
			databaseType = 1002;
			customerSelLayout.setVisibility(View.GONE);
			workSpLayout.setVisibility(View.GONE);
			// 店面竞品选择按钮
			storeButton.setOnClickListener(this);
			storeSelectButton.setOnClickListener(this);
		} else if (taskModule == 102) {
			MobclickAgent.onEvent(this, "click_BD_add");
			taskModuleStr = "businessfind";
			databaseType = 1003;
			storeSpeLayout.setVisibility(View.GONE);
			customerSelLayout.setVisibility(View.GONE);
		} else if (taskModule == 104) {
			taskModuleStr = "customervisit";
			databaseType = 1001;
			storeSpeLayout.setVisibility(View.GONE);
			workSpLayout.setVisibility(View.GONE);

			customerNameTextView.setText("    客户名称");
			// The button text gets two leading spaces, and customerName is read back from it, so
			// it keeps those spaces.
			btnSelectCustomer.setText("  " + getIntent().getStringExtra("CLIENT_NAME"));
			btnSelectCustomer.setClickable(false);
			customerID = getIntent().getStringExtra("CLIENT_ID");
			customerName = btnSelectCustomer.getText().toString();
		} else if (taskModule == 105) {
			// 某个客户下直接巡店
			currentClientType = 2;
			taskModuleStr = "shopinspect";
			databaseType = 1002;
			customerSelLayout.setVisibility(View.GONE);
			workSpLayout.setVisibility(View.GONE);
			storeButton.setText("  店面");
			storeButton.setClickable(false);

			tvStoreName.setText("    店面名称");
			storeSelectButton.setText("  "+getIntent().getStringExtra("CLIENT_NAME"));
			storeSelectButton.setClickable(false);
		} else if (taskModule == 106) {
			// 某个客户下直接巡竞品
			currentClientType = 3;
			taskModuleStr = "shopinspect";
			databaseType = 1002;
			customerSelLayout.setVisibility(View.GONE);
			workSpLayout.setVisibility(View.GONE);
			storeButton.setText("  竞品");
			storeButton.setClickable(false);

			tvStoreName.setText("    竞品名称");
			storeSelectButton.setText("  "+getIntent().getStringExtra("CLIENT_NAME"));
			storeSelectButton.setClickable(false);
		}
		
		// For the preset store or competitor, storeName and storeType are copied from button text,
		// so they also start with two spaces.
		if(taskModule == 105 || taskModule  == 106){
			customerID = getIntent().getStringExtra("CLIENT_ID");
			storeName = storeSelectButton.getText().toString();
			storeType = storeButton.getText().toString();
		}

		// 初始化页面上所有的控件
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		exectorName = (TextView) findViewById(R.id.customer_visit_addtask_workername);
		btnTop = (CheckBox) findViewById(R.id.customer_visit_addtask_select);

		// 初始化回执单模板按钮
		btnReceiptTemplet = (Button) findViewById(R.id.btn_customer_visit_addtask_select_muban);
		btnReceiptTemplet.setOnClickListener(this);

		taskName = (EditText) findViewById(R.id.customer_visit_addtask_edit_taskname);
		// 初始化任务类型按钮
		btnTaskType = (Button) findViewById(R.id.btn_customer_visit_addtask_select_tasktype);
		btnTaskType.setOnClickListener(this);
		taskDescribe = (EditText) findViewById(R.id.customer_visit_addtask_edit_taskdepict);

		btnAddTask = (Button) findViewById(R.id.btn_customer_visit_addtask_submit);
		btnAddTask.setOnClickListener(this);

		btnFenceSelect = (Button) findViewById(R.id.btn_work_expand_addtask_type_customer);
		btnFenceSelect.setOnClickListener(this);

		btnStartDate = (Button) findViewById(R.id.btn_customer_visit_addtask_select_startdate);
		btnStartDate.setOnClickListener(this);
		btnEndDate = (Button) findViewById(R.id.btn_customer_visit_addtask_select_enddate);
		btnEndDate.setOnClickListener(this);

		// 初始化申请人
		share = MGisSharedPreference.getInstance(this);
		String name = share.getString("monitorName");
		exectorName.setText(name);

		// 初始化是否置顶按钮
		if (btnTop.isChecked()) {
			topFlag = true;
			MobclickAgent.onEvent(this, "click_top");
		} else {
			topFlag = false;
			MobclickAgent.onEvent(this, "click_top");
		}

		// 获得开始和结束时间
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		// Setting dateFlag first makes setDateTime write today into the start button, while the
		// end button keeps its layout text until the user picks.
		dateFlag = true;
		setDateTime();
	}

	@Override
	protected void dialogDismissHandler() {
	}

	@Override
	public void onClick(View v) {
		// Every click is handled here. Pickers report back through onActivityResult and date
		// buttons go through dateandtimeHandler.
		switch (v.getId()) {
		case R.id.btn_customer_visit_addtask_submit:
			if (taskModule == 100) {
				MobclickAgent.onEvent(this, "click_visit_creation");
			} else if (taskModule == 101) {
				MobclickAgent.onEvent(this, "click_patrol_creation");
			} else if (taskModule == 102) {
				MobclickAgent.onEvent(this, "click_BD_creation");
			}

			// The analytics event depends on the module, but all modules submit through the same
			// validation path.
			startAddTask(-1);
			break;

		case R.id.btn_back:
			this.finish();
			break;

		// 店面，竞品。
		case R.id.btn_store_inspection_addtask_type_customer:
			// The list is rebuilt on each click, and the current storeType is passed so the
			// spinner can mark it as selected.
			storeTypeList = new ArrayList<String>();
			storeTypeList.add("店面");
			storeTypeList.add("竞品");
			Intent storeIntent = new Intent();
			storeIntent.putStringArrayListExtra("spinner_list", storeTypeList);
			storeIntent.putExtra("spinner_selected", storeType);
			storeIntent.setClass(this, MBSingleSpinner.class);
			startActivityForResult(storeIntent, REQUESTCODE_STORE_TYPE);

			break;

		// All three selection buttons fall through to one customer picker. currentClientType tells
		// it which kind of client to list, and the result comes back under
		// REQUESTCODE_CUSTOMER_SELECT.
		case R.id.btn_work_expand_addtask_type_customer:
			// 业务区域
		case R.id.btn_store_inspection_addtask_type_muban:
			// 店面
		case R.id.btn_customer_visit_addtask_select_customer:
			// 客户
			Intent intentCustomer = new Intent(this, MBCustomerSelectActivity.class);
			intentCustomer.putExtra("taskModule", taskModule);
			intentCustomer.putExtra("btnText", customerName);
			intentCustomer.putExtra("btnID", customerID);
			intentCustomer.putExtra("client_type", currentClientType);
			startActivityForResult(intentCustomer, REQUESTCODE_CUSTOMER_SELECT);
			break;
		case R.id.btn_customer_visit_addtask_select_muban:
			Intent intentTemplet = new Intent(this, MBCustomerSelectTempletActivity.class);
			intentTemplet.putExtra("btnTempletName", templetName);
			intentTemplet.putExtra("task_type", taskModuleStr);
			intentTemplet.putExtra("client_type", currentClientType);
			intentTemplet.putExtra("btnTempletId", templetID);
			startActivityForResult(intentTemplet, REQUESTCODE_TEMPLET_SELECT);
			break;
		case R.id.btn_customer_visit_addtask_select_tasktype:
			taskTypeList = new ArrayList<String>();
			taskTypeList.add("单次");
			taskTypeList.add("重复");
			Intent intentTaskType = new Intent();
			intentTaskType.putStringArrayListExtra("spinner_list", taskTypeList);
			intentTaskType.putExtra("spinner_selected", taskType);
			intentTaskType.setClass(MBCustomerVisitAddTaskActivity.this, MBSingleSpinner.class);
			startActivityForResult(intentTaskType, REQUESTCODE_TASK_TYPE);
			break;
		case R.id.btn_customer_visit_addtask_select_startdate:
			// A fresh Message has what = 0, which equals SHOW_STARTDATAPICK. Posting to the
			// handler opens the dialog after this click finishes.
			Message msgStartDate = new Message();
			if (btnStartDate.equals((Button) v)) {
				msgStartDate.what = SHOW_STARTDATAPICK;
			}
			dateandtimeHandler.sendMessage(msgStartDate);
			break;
		case R.id.btn_customer_visit_addtask_select_enddate:

			MobclickAgent.onEvent(this, "click_endtime");
			Message msgEndDate = new Message();
			if (btnEndDate.equals((Button) v)) {
				msgEndDate.what = SHOW_ENDDATAPICK;
			}
			dateandtimeHandler.sendMessage(msgEndDate);
			break;
		}
	}

	/**
	 * Checks run in a fixed order, and the first failure shows a toast and returns without a
	 * request. Only modules 100, 101 and 102 reject an empty customerID here, so for 104 to 106 an
	 * empty id doesn't stop submission at this step.
	 */
	private void startAddTask(int type) {
		// 判断客户是否存在
		if (customerID == null || customerID.equals("")) {
			if (taskModule == 102) {
				showToast("业务区域不能为空!");
				return;
			} else if (taskModule == 101) {
				showToast("店面不能为空!");
				return;
			} else if (taskModule == 100) {
				showToast("客户不能为空!");
				return;
			}
		}

		// 判断回执单模版是否存在
		if (templetID == null || templetID.equals("")) {
			showToast("回执单模板不能为空!");
			return;
		}

		// 判断任务名称是否存在
		String name = taskName.getText().toString().trim();
		// The name is trimmed, must be non-empty and at most 30 characters, and must then pass
		// RegexpUtil.checkNameCheseNumChar.
		if (name == null || name.trim().equals("")) {
			showToast("任务名称不能为空!");
			return;
		}
		if (name == null || name.length() > 30) {
			showToast("任务名称过长!");
			return;
		}
		if (!RegexpUtil.checkNameCheseNumChar(name)) {
			showToast("任务名称不能输入特殊字符!");
			return;
		}

		// 判断描述是否存在
		String describe = taskDescribe.getText().toString().trim();
		// An empty description passes the length check, and anything over 100 characters after
		// trimming is rejected.
		if (describe == null || describe.length() > 100) {
			showToast("任务描述过长!");
			return;
		}
		if (!RegexpUtil.checkNameCheseNumChar(describe)) {
			showToast("任务描述不能输入特殊字符!");
			return;
		}

		// 初始化开始日期，结束日期，当前日期的格式
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());
		String currentTime = formatter.format(curDate);

		// 获取开始日期
		String dateStart = btnStartDate.getText().toString().trim();
		// 获取结束日期
		String dateEnd = btnEndDate.getText().toString().trim();
		// The button text is trimmed first to drop the two leading spaces updateDateDisplay adds.
		// A start date equal to today is accepted.
		if (dateStart.compareTo(currentTime) < 0) {
			showToast("开始时间不能小于当前时间!");
			return;
		}
		if (dateEnd == null || dateEnd.equals("")) {
			showToast("结束日期不能为空!");
			return;
		}
		// An end date on the same day as the start is allowed; only an earlier end date is
		// refused.
		if (dateEnd.compareTo(dateStart) < 0) {
			showToast("结束时间不能小于开始时间!");
			return;
		}
		// The progress indicator is dismissed at the top of handler(Object).
		showProgress();
		String monitorID = share.getString("monitorId");
		Map<String, String> map = new HashMap<String, String>();

		map.put("executorId", monitorID);
		// The top flag comes from the checkbox's state at submit time, as "1" or "0".
		map.put("task.isTop", btnTop.isChecked() ? "1" : "0");
		map.put("task.module", taskModuleStr);
		map.put("task.clientId", "1");
		// Only "重复" maps to "1". Anything else, including an unset taskType, is sent as "0".
		map.put("task.taskType", taskType.equals("重复") ? "1" : "0");
		// The selected client, store or area id is sent as overlayIds, while task.clientId is
		// always "1".
		map.put("overlayIds", customerID);
		map.put("task.name", name);
		map.put("task.description", describe);
		map.put("task.feedbackModelId", templetID);
		map.put("task.startTime", dateStart);
		map.put("task.endTime", dateEnd);
		// A childModule is added only for store (2) or competitor (3) tasks; customer tasks (1)
		// omit it.
		if (currentClientType != 1) {
			map.put("task.childModule", currentClientType == 2 ? "store" : "competitive");
		}

		// This activity is passed as both callback arguments, and the reply is handled in
		// handler(Object).
		HttpLoader task = new HttpLoader(MBHttpURL.getTaskAddUrl(), InterfaceType.TASK_ADD, this, this, map);
		task.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored. A null data intent leaves every field unchanged, so backing out
		// of a picker keeps the earlier choice.
		switch (requestCode) {
		case REQUESTCODE_TASK_TYPE:
			if (data != null) {
				taskType = data.getStringExtra("spinner_select");
				btnTaskType.setText("  " + taskType);
			}
			break;
		case REQUESTCODE_STORE_TYPE:
			// Switching between store and competitor resets the store and template choices to
			// their prompts, since templates are requested per client_type.
			if (data != null) {
				storeSelectButton.setText("  请选择店面");
				btnReceiptTemplet.setText("  请选择回执单模板");
				customerID = customerName = templetID = templetName = "";
				storeType = data.getStringExtra("spinner_select");

				// A value other than the two known labels leaves currentClientType as it was.
				if (storeType != null && storeType.equals("店面")) {
					currentClientType = 2;
				} else if (storeType != null && storeType.equals("竞品")) {
					currentClientType = 3;
				}
				
				storeButton.setText("  " + storeType);
			}
			break;
		case REQUESTCODE_TEMPLET_SELECT:
			if (data != null) {
				// The template picker must return both extras, because templetName is dereferenced
				// without a null check.
				templetName = data.getStringExtra("templetName");
				templetID = data.getStringExtra("templetID");
				if (templetName.equals("")) {
					btnReceiptTemplet.setText("  请选择回执单模板");
				} else {
					btnReceiptTemplet.setText("  " + templetName);
				}
			}
			break;
		case REQUESTCODE_CUSTOMER_SELECT:
			if (data != null) {
				// The same name goes to all three selection buttons. Only one of them is visible
				// for any module, so the visible one always shows the choice.
				customerID = data.getStringExtra("customerID");
				customerName = data.getStringExtra("customerName");
				if (customerName.equals("")) {
					btnSelectCustomer.setText("  请选择客户");
					btnFenceSelect.setText("  请选择业务区域");
					storeSelectButton.setText("  请选择店面");
				} else {
					btnSelectCustomer.setText("  " + customerName);
					btnFenceSelect.setText("  " + customerName);
					storeSelectButton.setText("  " + customerName);
				}
			}
			break;
		case REQUESTCODE_STORE_SELECT:
			if (data != null) {
				customerID = data.getStringExtra("customerID");
				storeName = data.getStringExtra("customerName");
				if (storeName.equals("")) {
					btnSelectCustomer.setText("  请选择店面");
				} else {
					btnSelectCustomer.setText("  " + customerName);
				}
			}
			break;
		}

	}

	// 获取当前日期
	private void setDateTime() {
		// Resets the shared date fields to today and writes them to the button that dateFlag
		// selects.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	// 显示选中的日期
	private void updateDateDisplay() {
		// The month is stored 0-based, so month index 2 with day 5 renders as "-03-05" after the
		// year. The leading two spaces are trimmed again in startAddTask.
		if (dateFlag) {
			btnStartDate.setText(new StringBuilder().append("  ").append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-").append((mDay < 10) ? "0" + mDay : mDay));
		} else {
			btnEndDate.setText(new StringBuilder().append("  ").append(mYear).append("-").append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-").append((mDay < 10) ? "0" + mDay : mDay));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once per id and reused. Both ids share mDateSetListener, so
		// the listener can't tell them apart and relies on dateFlag instead.
		Dialog dialog = null;
		switch (id) {
		case DATE_STARTDIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		case DATE_ENDDIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// onPrepareDialog runs before every showing, so this is where dateFlag switches between
		// start and end and the picker is reset to the shared date fields.
		switch (id) {
		case DATE_STARTDIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			dateFlag = true;
			break;
		case DATE_ENDDIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			dateFlag = false;
			break;
		}
	}

	/**
	 * Stores the picked date in the shared fields and refreshes whichever button dateFlag
	 * currently names.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/**
	 * Turns posted SHOW_* codes into showDialog calls. Unknown codes are ignored.
	 */
	Handler dateandtimeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_STARTDATAPICK:
				showDialog(DATE_STARTDIALOG_ID);
				break;
			case SHOW_ENDDATAPICK:
				showDialog(DATE_ENDDIALOG_ID);
				break;
			}
		}
	};

	@Override
	public void handler(int state, Object object) {
	}

	@Override
	public void handler(Object object) {
		// The progress is dismissed before the null check, so it closes even when no bean arrives.
		dismissProgress();
		// 1.数据非空处理
		if (object != null) {
			TaskBean taskBean = (TaskBean) object;
			// 状态码解析
			String msg = taskBean.getMessage();
			// msg is passed to checkMessageState first, and only the code "0" continues to parsing
			// and saving.
			checkMessageState(msg);
			// 0表示成功
			if (msg.equals("0")) {

				// 获取数据
				TaskMessageBean taskBeanList = taskBean.getData();
				if (taskBeanList == null) {
					finish();
					return;
				}
				ArrayList<TaskSubBean> taskList = taskBeanList.getRows();
				// For non-business-area tasks, coordinates are parsed from the text between the
				// first parentheses, longitude first. For example, "X(10.5 20.25)" yields lon 10.5
				// and lat 20.25.
				if (taskModule != 102) {
					for (TaskSubBean taskSubBean : taskList) {
						String geoText = taskSubBean.getClientGeo();
						if (geoText != null && geoText.length() > 0) {
							int startIndex = geoText.indexOf("(") + 1;
							int endIndex = geoText.indexOf(")");
							String[] splitStr = geoText.substring(startIndex, endIndex).split(" ");
							double lon = Double.valueOf(splitStr[0]);
							double lat = Double.valueOf(splitStr[1]);
							taskSubBean.setLat(lat);
							taskSubBean.setLon(lon);
						}
					}
				}
				// All returned rows are saved under this module's databaseType before the screen
				// closes.
				new MBTaskManager(taskList, databaseType).saveTasks();
				// The caller gets REQUESTCODE as the result only when the server reported a size
				// above zero. Otherwise the screen finishes without setting a result.
				if (taskBeanList != null && taskBeanList.getSize() > 0) {
					setResult(MBCustomerVisitAddTaskActivity.REQUESTCODE);
					finish();
				} else {
					finish();
				}
			}
		}
	}

	@Override
	public void handler(int code, int state) {
	}

	@Override
	public void handler(String error) {
	}

	/**
	 * Overrides update(Observable, Object); this screen takes no action on such notifications.
	 */
	@Override
	public void update(Observable observable, Object data) {
	}
}
