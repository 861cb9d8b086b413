/*
 * Shows the tasks for the calendar day passed in the "Date" extra and lets the user open or add
 * tasks. onCreate reads the date, builds the list of modules the user may add tasks to, and calls
 * startTask. startTask sends an HttpLoader request whose reply comes back through handler(Object).
 * That callback posts the rows to the inner Handler, which stores them in the static
 * currentTaskList and calls updateListView to sort them, compute distances and refresh the
 * adapter. Pull-to-refresh, screen results and list taps all feed back into startTask or
 * startHistoryTask. currentTaskList and currentTaskType are static and exposed through static
 * accessors.
 */
package com.ellaza.filedwork;

import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.TaskCalendarBean;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;
import com.ellaza.filedwork.model.dao.MBTaskManager;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.ui.adapter.MBCalendarTaskListAdapter;
import com.ellaza.filedwork.ui.custom.RTPullListView;
import com.ellaza.filedwork.ui.custom.spinner.MBSingleSpinner;
import com.ellaza.filedwork.util.DateUtils;
import com.ellaza.filedwork.util.RegexpUtil;
import com.ellaza.filedwork.util.ToolUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class MBCalendarMsgActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, BaseActivity.MBCallBack, View.OnClickListener {
	/**
	 * The "what" codes handled by the inner Handler: the first replaces the shown rows, the second
	 * wipes local data and reloads.
	 */
	private static final int STATE_UPDATE_TASK_LIST = 0;// 更新当前任务列表
	private static final int STATE_GET_CURRENT_LIST = 1;// 重新加载任务列表
	/** 未开始 **/
	public static final int TASK_UN_BEGIN = 1;
	/** 进行中 **/
	public static final int TASK_PROCESS = 2;
	/** 已完成 **/
	public static final int TASK_FINISHED = 3;

	/**
	 * Starts at -1, which the refresh listener treats like the unbegun and in-progress states and
	 * reloads the calendar list. In the shown code only setCurrentTaskType changes it.
	 */
	private static int currentTaskType = -1;
	private MBCalendarTaskListAdapter adapter;
	private RTPullListView customerListview;
	/**
	 * Rows as currently displayed; onItemClick indexes into this list, so it must match what the
	 * adapter shows.
	 */
	static List<TaskSubBean> currentTaskList;
	/**
	 * Position in integer units of 1/100000 degree, with x as longitude and y as latitude; a
	 * longitude of 105.35529 becomes 10535529. It stays at (0,0) until a location is known, and
	 * updateListView skips distances while x is not positive.
	 */
	private Point currentPoint;
	private ImageButton btnPoi;
	public static final int TASK_SORT_ENDTIME = 1; // 结束时间排序
	public static final int TASK_SORT_DISTANCE = 2; // 距离排序
	public static final int TASK_SORT_ASSIGNTIME = 3; // 分配时间排序
	public static final int TASK_TIME_LIMIT = 4; // 时限超时
	/**
	 * Name of the module last picked in the spinner; it is sent back as the preselected entry the
	 * next time the spinner opens.
	 */
	private String taskProgress = ""; // 过滤条件
	private LinearLayout layoutSearchView;
	private MGisSharedPreference share;
	/**
	 * Maps module display names to the module codes 100, 101 and 102 used by startHistoryTask and
	 * the add-task screen.
	 */
	Map<String, Integer> taskTypeMap;
	private HttpLoader task, taskHistory;
	private int taskSize;
	private int taskModule;
	private int databaseType;
	private ArrayList<String> taskTypeList;
	private List<TaskSubBean> taskSearchList;
	boolean sortFlag = false;
	private ImageButton buttonProviousPage;
	private ImageButton buttonNextPage;
	private ImageButton btnBack;
	private int pageCount = 0, pageSearchCount = 0;
	private TextView textPageIndex;
	private TextView textDate;

	private int currentPageIndex = 0; // 当前页索引
	private int currentSearchPageIndex = 0; // 搜索时当前页的索引
	private static final int MAX_ROW = 10;
	private int currentTaskSort = TASK_SORT_ENDTIME;

	// 已完成工单
	private ArrayList<TaskSubBean> taskFinishedList;
	// 时限超时工单
	private ArrayList<TaskSubBean> taskTimeLimitList;
	/**
	 * True when the viewed date is earlier than today; forwarded to the detail screens as
	 * "Negative".
	 */
	private boolean isNegative;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_msg);
		share = MGisSharedPreference.getInstance(this);
		currentPoint = new Point();
		// Both coordinates must be positive or the point keeps (0,0), which disables distance
		// calculation.
		if (MBApplication.latitude > 0 && MBApplication.longitude > 0) {
			currentPoint.set((int) (MBApplication.longitude * 100000),
					(int) (MBApplication.latitude * 100000));
		}
		String date = getIntent().getStringExtra("Date");

		textDate = (TextView) findViewById(R.id.text_date);
		textDate.setText(date);

		customerListview = (RTPullListView) findViewById(R.id.list_customer_visit);
		customerListview.setDivider(null);

		// 初始化列表
		setCurrentTaskList(new ArrayList<TaskSubBean>());

		// Ends the pull animation at once, clears the rows and cancels both loaders before
		// reloading. State -1 falls through to the unbegun and in-progress branch, which empties
		// the local table for databaseType and calls startTask. Finished and time-limit states
		// fetch the first 10 rows through startHistoryTask.
		customerListview.setonRefreshListener(new RTPullListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				customerListview.onRefreshComplete();
				currentPageIndex = 0;
				setCurrentTaskList(new ArrayList<TaskSubBean>());
				// With an adapter already present, this pushes the just-emptied current list so
				// the screen clears before the reload.
				updateListView(null, 0, 0);
				if (task != null) {
					task.cancel();
				}
				if (taskHistory != null) {
					taskHistory.cancel();
				}
				if (!isNetworkConnected(MBCalendarMsgActivity.this)) {
					showToast("网络不可用!");
					return;
				}

				switch (currentTaskType) {
				case -1: // 工单状态改变后需要刷新操作
				case TASK_UN_BEGIN:
				case TASK_PROCESS:
					currentPageIndex = 0;
					new MBTaskManager(databaseType).deleteAll();
					startTask();
					break;
				case TASK_FINISHED:
					currentSearchPageIndex = 0;
					taskFinishedList.clear();
					startHistoryTask(taskModule, TASK_FINISHED,
							currentTaskSort, null, 0, 10);
					break;
				case TASK_TIME_LIMIT:
					currentSearchPageIndex = 0;
					taskTimeLimitList.clear();
					startHistoryTask(taskModule, TASK_TIME_LIMIT,
							currentTaskSort, null, 0, 10);
					break;
				}
			}
		});

		btnPoi = (ImageButton) findViewById(R.id.btn_poi);
		btnPoi.setOnClickListener(this);

		String currentDate = DateUtils.getTime();
		// Plain string comparison, so it only orders dates correctly when both strings use the
		// same fixed-width format. A positive result means today is after the viewed date, and
		// adding tasks is hidden.
		if (currentDate.compareTo(date) > 0) {
			btnPoi.setVisibility(View.GONE);
			isNegative=true;
		}

		customerListview.setOnItemClickListener(this);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		textPageIndex = (TextView) findViewById(R.id.text_page_index);

		List<Integer> workTypeList = new ArrayList<Integer>();
		List<String> workTypeNameList = new ArrayList<String>();

		List<String> workList = new ArrayList<String>();
		taskTypeList = new ArrayList<String>();
		String customerId = "294a3b83-5c64-4248-b4ef-c1c359a13680";// 客户拜访权限ID
		String storeId = "3b026d12-f499-4857-a7f8-5a6fa16e84bd";// 巡点模块权限ID
		String workId = "6ea8bf68-18ef-4da0-8ce4-4fd1479f5c3c";// 业务模块权限ID

		// For each permission entry whose parentId is one of the three module IDs and whose name
		// is "新增", adds that module's display name. A name is added once per matching entry.
		if (MBMainActivity.childDataMap != null) {
			for (int i = 0; i < MBMainActivity.childDataMap.size(); i++) {
				if (MBMainActivity.childDataMap.get(i).get("parentId")
						.equals(customerId)) { // 客户拜访
					if (MBMainActivity.childDataMap.get(i).get("name")
							.equals("新增")) { // 客户拜访里面有新增权限
						taskTypeList.add("客户拜访");
					}
				}
				if (MBMainActivity.childDataMap.get(i).get("parentId")
						.equals(storeId)) { // 巡店盘点
					if (MBMainActivity.childDataMap.get(i).get("name")
							.equals("新增")) { // 巡店盘点里面有新增权限
						taskTypeList.add("店面巡检");
					}
				}
				if (MBMainActivity.childDataMap.get(i).get("parentId")
						.equals(workId)) { // 业务拓展
					if (MBMainActivity.childDataMap.get(i).get("name")
							.equals("新增")) { // 业务拓展里面有新增权限
						taskTypeList.add("业务拓展");
					}
				}
			}
		}
		// With no module the user may add to, the add button is hidden.
		if (taskTypeList.size() == 0) {
			btnPoi.setVisibility(View.GONE);
		}
		// Keys must equal the names added to taskTypeList, because onActivityResult unboxes the
		// lookup for the selected name.
		taskTypeMap = new HashMap<String, Integer>();
		taskTypeMap.put("客户拜访", 100);
		taskTypeMap.put("店面巡检", 101);
		taskTypeMap.put("业务拓展", 102);

		layoutSearchView = (LinearLayout) findViewById(R.id.linear_customer_visit_searchview);
		taskSearchList = new ArrayList<TaskSubBean>();

		taskFinishedList = new ArrayList<TaskSubBean>();
		taskTimeLimitList = new ArrayList<TaskSubBean>();

		startTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bundle = new Bundle();
		// Row positions are offset by one from currentTaskList indices.
		TaskSubBean task = getCurrentTaskList().get(position - 1);
		int status = task.getStatus();
		bundle.putInt("status", status);
		bundle.putBoolean("Calendar", true);
		String currentDate = DateUtils.getTime();
		bundle.putBoolean("Negative", isNegative);
		bundle.putParcelable("TASK", task);
		// The module string selects the detail screen and sets databaseType, which
		// onActivityResult later uses to read the task back. An unrecognized module opens nothing.
		String module = task.getModule();
		if (module.equals("customervisit")) {

			databaseType = MBTaskManager.STATE_DB_CUSTOMER;
			// 进入客户拜访子模块
			onResultSwitchView(this, MBSubCustomerVisitActivity.class, bundle,
					0);

		} else if (module.equals("shopinspect")) {

			databaseType = MBTaskManager.STATE_DB_STORE_INSPECTION;
			// 进入店面巡检子模块
			onResultSwitchView(this, MBSubStoreInspectionActivity.class,
					bundle, 0);

		} else if (module.equals("businessfind")) {

			databaseType = MBTaskManager.STATE_DB_WORK_EXPAND;
			// 进入业务拓展子模块
			onResultSwitchView(this, MBSubWorkExpandActivity.class, bundle, 0);

		}
	}

	/**
	 * Only btn_poi is handled. It logs an analytics event for the current taskModule and opens the
	 * spinner with the allowed module names and the current selection. The spinner's answer
	 * arrives in onActivityResult with result code 1000.
	 */
	public void onClick(int viewID) {
		switch (viewID) {
		case R.id.btn_poi:
			if (taskModule == 100) {
				MobclickAgent.onEvent(this, "click_visit_filter");
			} else if (taskModule == 102) {
				MobclickAgent.onEvent(this, "click_BD_fliter");
			} else if (taskModule == 101) {
				MobclickAgent.onEvent(this, "click_patrol_fliter");
			}
			Intent taskTypeSelect = new Intent();
			taskTypeSelect.putStringArrayListExtra("spinner_list", taskTypeList);
			taskTypeSelect.putExtra("spinner_selected", taskProgress);
			taskTypeSelect.setClass(this, MBSingleSpinner.class);
			startActivityForResult(taskTypeSelect, 1000);

			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Every click first goes through onClick(int); the back button then finishes with result
		// 10001.
		onClick(v.getId());
		switch (v.getId()) {
		case R.id.btn_back:
			setResult(10001);
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		((MBApplication) getApplication()).detach(MBCalendarMsgActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode, not requestCode. RESULT_OK from a detail screen rereads the task
		// by TASK_ID from the databaseType table. A taskType of 1 counts as not one-time; any
		// other type that is finished is deleted locally. The day is then reloaded.
		if (resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			String taskID = data.getExtras().getString("TASK_ID");
			TaskSubBean taskUpdate = new MBTaskManager(
					databaseType).getTask(taskID);
			if (taskUpdate == null)
				return;
			int times = taskUpdate.getTaskType();
			boolean oneTime = true;
			if (times == 1) {
				oneTime = false;
			}

			// 一次性工单完成后从本地删除
			if (oneTime && taskUpdate.isFinish()) {
				new MBTaskManager(databaseType).delete(taskID);
			}
			startTask();
		} else if (resultCode == 1000) {
			if (data != null) {
				taskProgress = data.getStringExtra("spinner_select");

				if (!isNetworkConnected(this)) {
					showToast("网络不可用!");
					return;
				}

				if (taskProgress == null || taskProgress.equals("")) {
					showToast("请选择模块!");
				} else {
					taskModule = (Integer) taskTypeMap.get(taskProgress);
					Bundle addTaskBundle = new Bundle();
					addTaskBundle.putInt("taskModule", taskModule);
					onResultSwitchView(this,
							MBCustomerVisitAddTaskActivity.class,
							addTaskBundle, 100000);
				}
			}
		} else if (resultCode == 100000) {
			startTask();
		}
	}

	@Override
	protected void dialogDismissHandler() {
		if (task != null) {
			task.cancel();
		}
		if (taskHistory != null) {
			taskHistory.cancel();
		}
	}

	@Override
	public void handler(Object object) {
		dismissProgress();
		if (object != null) {
			String msg = ((TaskCalendarBean) object).getMessage();
			boolean result = ((TaskCalendarBean) object).isResult();
			checkMessageState(msg);
			if (result || msg.equals("0")) {

				Message message = new Message();
				message.obj = ((TaskCalendarBean) object).getRows();
				message.what = STATE_UPDATE_TASK_LIST;
				handler.sendMessage(message);
			}
		}
	}

	private void startTask() {
		// 用于提交给服务器的参数
		String moduleCustomerVisit = "294a3b83-5c64-4248-b4ef-c1c359a13680";// 客户拜访
		String mouuleStoreInspection = "3b026d12-f499-4857-a7f8-5a6fa16e84bd";// 店面巡检
		String moduleWorkExpand = "6ea8bf68-18ef-4da0-8ce4-4fd1479f5c3c";// 业务拓展
		String parameter = "";

		// 已保存的权限ID
		String strPermissionId = share.getString("permissionid");
		// 把string转成list
		ArrayList<String> listPermissionId = (ArrayList<String>) RegexpUtil
				.string2SceneList(strPermissionId);
		// Each stored permission ID that matches a module appends that module's keyword and a
		// comma. For example, the customer-visit and work-expand IDs give
		// "customervisit,businessfind,".
		if (listPermissionId != null) {
			for (String permisssion : listPermissionId) {
				if (permisssion.equals(moduleCustomerVisit)) {
					parameter += "customervisit" + ",";
				} else if (permisssion.equals(mouuleStoreInspection)) {
					parameter += "shopinspect" + ",";
				} else if (permisssion.equals(moduleWorkExpand)) {
					parameter += "businessfind" + ",";
				}
			}
		}

		// The trailing comma is trimmed, giving "customervisit,businessfind". With no matching
		// permission, no request is sent, no progress is shown and the list stays as it is.
		if (parameter.length() > 0) {
			parameter = parameter.substring(0, parameter.length() - 1);

			showProgress();
			String monitorID = share.getString("monitorId");
			String date = getIntent().getStringExtra("Date");
			Map<String, String> map = new HashMap<String, String>();
			try {
				map.put("module", parameter);
				map.put("calendarTime", date);
				map.put("executorId", monitorID);
				// The request carries the module list, the calendar date and the executor id; its
				// reply arrives in handler(Object).
				task = new HttpLoader(MBHttpURL.getCalendarTaskUrl(),
						InterfaceType.TASK_CALENDAR, this, this, map);
				task.start();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	// 查询历史记录
	private void startHistoryTask(int taskType, int taskStatus, int sort,
			String name, int start, int max) {
		// Maps taskType 100, 101 and 102 to a module keyword; other values send no module. Sort 1
		// sends endTime ascending and 3 sends assignTime descending; other values, such as
		// distance, send no sort. start and max select the page window. The reply goes through the
		// same handler(Object) as the calendar request.
		showProgress();
		String monitorID = share.getString("monitorId");
		Map<String, String> map = new HashMap<String, String>();
		try {
			if (taskType == 100) {// 客户拜访
				map.put("module", "customervisit");
			} else if (taskType == 101) {
				map.put("module", "shopinspect");// 店面巡检
			} else if (taskType == 102) {
				map.put("module", "businessfind");// 业务拓展
			}
			map.put("executorId", monitorID);
			if (name != null) {
				map.put("name", name);
			}
			if (sort == 1) {
				map.put("sorts", "endTime,asc");
			} else if (sort == 3) {
				map.put("sorts", "assignTime,desc");
			}
			map.put("status", "" + taskStatus);
			map.put("start", "" + start);
			map.put("max", "" + max);
			taskHistory = new HttpLoader(MBHttpURL.getTaskListHistoryUrl(),
					InterfaceType.TASK_CALENDAR, this, this, map);
			taskHistory.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void handler(int code, Object object) {

	}

	@Override
	public void handler(int code, int state) {

	}

	@Override
	public void handler(String error) {
		// Network or parse errors close the progress dialog and show the error text.
		dismissProgress();
		showDialog(error);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_UPDATE_TASK_LIST:
				@SuppressWarnings("unchecked")
				ArrayList<TaskSubBean> taskList = (ArrayList<TaskSubBean>) msg.obj;
				// The current list is set before updateListView, which reads it back when the
				// adapter already exists.
				setCurrentTaskList(taskList);
				updateListView(taskList, currentPageIndex, taskSize);
				break;
			// 清空本地数据后重新加载
			case STATE_GET_CURRENT_LIST:
				updateListView(null, 0, 0);
				currentPageIndex = 0;
				currentSearchPageIndex = 0;
				new MBTaskManager(databaseType).deleteAll();
				startTask();
				break;
			}
		};
	};

	private void updateListView(List<TaskSubBean> list, int currentPage,
			int taskSize) {
		if (list != null) {
			// Rows with a higher isTop value come first. Collections.sort is stable, so rows with
			// equal values keep the server's order.
			Collections.sort(list, new SortByTop());
			// For modules other than 102, each row with a non-empty clientGeo gets coordinates
			// and, if the device position is known, a distance. POLYGON shapes are skipped.
			if (taskModule != 102) {// 业务拓展不需要计算
				for (TaskSubBean taskSubBean : list) {
					String geoText = taskSubBean.getClientGeo();
					if (geoText == null) {
						continue;
					}
					if (geoText.length() > 0) {// 根据gis，客户的位置
												// (POINT
												// (105.35529,40.12673))
						if (geoText.indexOf("POLYGON") != -1) {
							continue;
						}
						// Takes the text between the first "(" and the first ")". For "POINT
						// (105.35529 40.12673)" this gives lon 105.35529 and lat 40.12673, and the
						// point becomes (10535529, 4012673).
						int startIndex = geoText.indexOf("(") + 1;
						int endIndex = geoText.indexOf(")");

						String content = geoText.substring(startIndex,
								endIndex);
						String[] splitStr = content.split(" ");
						// lon,105.35529,lat,40.12673
						double lon = Double.valueOf(splitStr[0]);
						double lat = Double.valueOf(splitStr[1]);
						taskSubBean.setLat(lat);
						taskSubBean.setLon(lon);
						// 转换为整数坐标(1/100000度)
						Point point = new Point((int) (100000 * lon),
								(int) (100000 * lat));
						if (point != null) {
							// The distance is computed only once a device position has been set.
							// The ToolUtil.distance result is divided by 1000, stored on the row
							// and persisted with save().
							if (currentPoint.x > 0) {
								double d = ToolUtil
										.distance(currentPoint, point) / 1000.0;
								taskSubBean.setDistance(d);
								taskSubBean.save();
							}
						}

					}
				}
			}
		}
		// The first call builds the adapter from the list argument, which may be null. Later calls
		// push getCurrentTaskList() instead, so callers must update the current list first.
		if (adapter == null) {
			adapter = new MBCalendarTaskListAdapter(this, currentTaskType, list);
			customerListview.setAdapter(adapter);
		} else {
			adapter.setUpdateDate(currentTaskType, getCurrentTaskList());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void update(Observable alocation, Object data) {
		// Location observer callback; it converts the fix into the same 1/100000-degree units as
		// currentPoint, so later list refreshes use the new position.
		Location location = (Location) data;
		currentPoint.set((int) (location.getLongitude() * 100000),
				(int) (location.getLatitude() * 100000));
	}

	/**
	 * Orders rows by isTop in descending order, so higher values come first.
	 */
	class SortByTop implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			TaskSubBean user1 = (TaskSubBean) o1;
			TaskSubBean user2 = (TaskSubBean) o2;
			Integer l1 = new Integer(user1.getIsTop());
			Integer l2 = new Integer(user2.getIsTop());
			return l2.compareTo(l1);
		}
	}

	/**
	 * Replaces the shared row list that onItemClick and updateListView read.
	 */
	public static void setCurrentTaskList(List<TaskSubBean> currentTaskList) {
		MBCalendarMsgActivity.currentTaskList = currentTaskList;
	}

	public static List<TaskSubBean> getCurrentTaskList() {
		return currentTaskList;
	}

	public static int getCurrentTaskType() {
		return currentTaskType;
	}

	public static void setCurrentTaskType(int currentTaskType) {
		MBCalendarMsgActivity.currentTaskType = currentTaskType;
	}

}
