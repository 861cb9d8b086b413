/*
 * Runs the home screen: it asks the server for the user's menu permissions, and the handler turns
 * that reply into a grid of tiles sorted by "theorder". It then saves the permission ids to shared
 * preferences and starts three task-count requests. Each count reply flags a tile with the number
 * of tasks above the locally cached count. A timer posts the date and time every second through
 * the same handler, so all view updates happen on the main thread. Broadcasts and returning visit
 * screens adjust the tile data, and tapping a tile opens the screen matched to its id.
 */
package com.ellaza.filedwork;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.ellaza.filedwork.broadcast.HomeWatcherReceiver;
import com.ellaza.filedwork.broadcast.PhoneStateReceiver;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.SetBean;
import com.ellaza.filedwork.model.bean.parser.GetPermissionBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.TaskSizeBean;
import com.ellaza.filedwork.model.dao.DBManager;
import com.ellaza.filedwork.model.dao.MBTaskManager;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.service.NetworkConnectChangedReceiver;
import com.ellaza.filedwork.ui.adapter.MBGirdViewAdapter;
import com.ellaza.filedwork.util.DateUtils;
import com.ellaza.filedwork.util.GraphicsUtil;
import com.ellaza.filedwork.util.RegexpUtil;
import com.ellaza.filedwork.util.ToolUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

public class MBMainActivity extends BaseActivity implements BaseActivity.MBCallBack,
		AdapterView.OnItemClickListener {

	private final String tag = getClass().getSimpleName();
	private Button registerBtn;
	private MGisSharedPreference share;
	private ImageButton btnMore;
	private PopupWindow popupWindow;
	private GridView gridview;
	private RelativeLayout layout;
	private MBGirdViewAdapter adapter;
	/**
	 * Tile data read by the adapter; each map has itemimage, itemname, theorder and itemid, and
	 * the three counted tiles also carry tasksize, newSize and isVisible ("1" when set up, "2"
	 * once more tasks than cached are reported).
	 */
	private ArrayList<HashMap<String, Object>> meumList;
	private int screenWidth;
	private TextView textUnFinishSize, textYearMonth, textDayOfWeek, textTime;
	private DBManager dbManager;
	private SetBean querySetting;
	private Button exitExperienceBtn;
	private HttpLoader httpCustomerSize, httpStoreInspectoinSize,
			httpWorkExpandSize, httpPermission;
	private Timer timer;
	/**
	 * Latest server counts per module; the unfinished-task label shows their sum, with a module
	 * that has not replied yet counting as 0.
	 */
	private int customerSize, storeInspectionSize, workExpandSize;
	/**
	 * Running total added to by every TaskSizeReceiver broadcast and set back to 0 by a cancel
	 * broadcast with TYPE 0.
	 */
	private int taskNewSize;
	private HomeWatcherReceiver homeWatcherReceiver;
	private BatteryReceiver batteryReceiver;
	private TaskSizeReceiver smsUpdateReceiver;
	private TaskCancelReceiver smsCancelReceiver;
	private NetworkConnectChangedReceiver wifiChanger;
	/**
	 * Every id from the permission reply in reply order, including ids that get no tile; it is
	 * saved to preferences as one string.
	 */
	private List<String> permissionId;
	/**
	 * True when the reply contains the 沟通 id; the popup is then taller and shows its contact row.
	 */
	private boolean contactFlag;
	/**
	 * Locally cached task counts for modules 1001, 1002 and 1003, reread in onResume, when the
	 * menu is built and in onActivityResult.
	 */
	private int sizeExpand, sizeStore, sizeCustomer;
	/**
	 * Index in meumList of the three counted tiles, or -1 when the reply has no such tile;
	 * recorded while tiles are appended, before sorting.
	 */
	private int posCustomer = -1, posExpand = -1, posStore = -1;
	public static final String SMS_ACTION_UPDATE = "UPDATE_NEW_SIZE";
	public static final String SMS_ACTION_CANCEL = "SMS_ACTION_CANCEL";
	private static final String KEY_YEAR_MONTH = "YearMonth";
	private static final String KEY_DAY = "Day";
	private static final String KEY_DAY_OF_WEEK = "DayOfWeek";
	private static final String KEY_HOUR_MINUTE = "hour_minute";

	/**
	 * Message codes for the handler; 1001 to 1003 are also handed to HttpLoader as the state,
	 * which comes back through handler(int, Object) as msg.what.
	 */
	private static final int STATE_DATE_UPDATE = 1000;
	private static final int STATE_CUSTOMER_SIZE = 1001;
	private static final int STATE_STORE_INSPECTION_SIZE = 1002;
	private static final int STATE_WORK_EXPAND_SIZE = 1003;
	/**
	 * Collects the children of every permission entry; a fresh list replaces it each time a
	 * permission reply is processed.
	 */
	static ArrayList<LinkedTreeMap<String, Object>> childDataMap;
	PhoneStateReceiver phoneStateReceiver;
	/**
	 * Created on the main thread during activity construction, so every message below, including
	 * those sent from the timer thread, is handled on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0: // 获取菜单数据
				GetPermissionBean getPermission = (GetPermissionBean) msg.obj;

				// The reply's data is used only when checkMessageState returns false for its
				// message.
				boolean checkMessageState = checkMessageState(getPermission
						.getMessage());

				if (!checkMessageState) {
					List<GetPermissionBean.DataInfo> dataList = getPermission.getData();
					if (dataList != null) {
						int size = dataList.size();
						// A reply with no entries builds no menu at all, and the
						// progress dialog has already been dismissed.
						if (size > 0) {
							int center = 0;
							int contact = 0;

							// Cached counts are read here so the counted tiles start out showing
							// the local task totals.
							sizeCustomer = new MBTaskManager(1001).getSize();
							sizeStore = new MBTaskManager(1002).getSize();
							sizeExpand = new MBTaskManager(1003).getSize();
							childDataMap = new ArrayList<LinkedTreeMap<String, Object>>();
							int position = 0;
							for (int i = 0; i < size; i++) {
								String id = dataList.get(i).getId();
								// Ids are recorded before the tile lookup, so ids that produce no
								// tile (the 沟通 one and the last unlabelled one) are still saved.
								permissionId.add(id);
								// Children are taken only when present and not equal to the empty
								// string, then appended to childDataMap as a list of maps.
								if (dataList.get(i).getChildren() != null
										&& !dataList.get(i).getChildren()
												.equals("")) {
									ArrayList<LinkedTreeMap<String, Object>> list = (ArrayList<LinkedTreeMap<String, Object>>) dataList
											.get(i).getChildren();
									childDataMap.addAll(list);
								}

								String name = dataList.get(i).getName();
								int theorder = dataList.get(i).getTheorder();
								HashMap<String, Object> map = new HashMap<String, Object>();

								// Each recognised id fills map with a tile; an unrecognised id
								// leaves map empty, and it is skipped below.
								if (id.equals("6ea8bf68-18ef-4da0-8ce4-4fd1479f5c3c")) { // 业务拓展

									map.put("itemimage",
											R.drawable.btn_gridview_competitive);// 添加图像资源的ID
									map.put("itemname", name);
									map.put("theorder", theorder);
									map.put("itemid", id);
									map.put("tasksize", sizeExpand);
									map.put("isVisible", "1");
									map.put("newSize", 0);
									// position equals the number of tiles added so far, which is
									// the index this tile will get in meumList.
									posExpand = position;
								} else if (id
										.equals("3b026d12-f499-4857-a7f8-5a6fa16e84bd")) {// 店面巡检

									map.put("itemimage",
											R.drawable.gridview_btn_gridview_store);// 添加图像资源的ID
									map.put("itemname", name);
									map.put("theorder", theorder);
									map.put("itemid", id);
									map.put("tasksize", sizeStore);
									map.put("isVisible", "1");
									map.put("newSize", 0);
									posStore = position;
								} else if (id.equals("820175dc-edfc-4d90-a7a1-2c3edbb3d9fd")) { // 申报

									map.put("itemimage",
											R.drawable.btn_gridview_store);// 添加图像资源的ID
									map.put("itemname", name);
									map.put("theorder", theorder);
									map.put("itemid", id);

								} else if (id.equals("bf7f7965-73b4-4782-926a-77dc48887b8d")) { // 轨迹

									map.put("itemimage",
											R.drawable.btn_girdview_trace);// 添加图像资源的ID
									map.put("itemname", name);
									map.put("theorder", theorder);
									map.put("itemid", id);
								} else if (id.equals("0fc5203c-ca2a-4991-8bf7-e4a712d49868")) { // 找人
									map.put("itemimage",
											R.drawable.girdview_request);// 添加图像资源的ID
									map.put("itemname", name);
									map.put("theorder", theorder);
									map.put("itemid", id);

								} else if (id
										.equals("3a1f9508-535b-475e-b927-5927f075e953")) { // 采集
									map.put("itemimage",
											R.drawable.btn_gridview_collect);// 添加图像资源的ID
									map.put("itemname", name);
									map.put("theorder", theorder);
									map.put("itemid", id);

								} else if (id.equals("5bbe94f1-f591-4883-a628-2ca06c939864")) { // 升级
									map.put("itemimage",
											R.drawable.btn_girdview_system);// 添加图像资源的ID
									// The upgrade tile shows a fixed label instead of the name
									// sent by the server.
									map.put("itemname", "系统升级");
									map.put("theorder", theorder);
									map.put("itemid", id);

								} else if (id.equals("f38200dc-c4ec-4f2f-85e7-1a696362dfa1")) { // 竞品
									map.put("itemimage",
											R.drawable.btn_gridview_competing);// 添加图像资源的ID
									map.put("itemname", name);
									map.put("theorder", theorder);
									map.put("itemid", id);

								} else if (id.equals("5513545c-a376-4ddd-a6ce-97982dba3be9")) { // 考勤
									map.put("itemimage",
											R.drawable.btn_gridview_attendance);// 添加图像资源的ID
									map.put("itemname", name);
									map.put("theorder", theorder);
									map.put("itemid", id);
 
								} else if (id.equals("5292a79c-d066-43fc-b882-203c4b5fe43c")) { // 日报

									map.put("itemimage",
											R.drawable.btn_gridview_report);// 添加图像资源的ID
									map.put("itemname", name);
									map.put("theorder", theorder);
									map.put("itemid", id);

								} else if (id.equals("4ac82e51-3421-4d7a-a2a6-9458dbd4bb7f")) { // 客户信息
									map.put("itemimage",
											R.drawable.btn_gridview_customer);// 添加图像资源的ID
									map.put("itemname", name);
									map.put("theorder", theorder);
									map.put("itemid", id);

								} else if (id
										.equals("294a3b83-5c64-4248-b4ef-c1c359a13680")) {// 客户拜访

									map.put("itemimage",
											R.drawable.btn_gridview_customer_visit);// 添加图像资源的ID
									map.put("itemname", name);
									map.put("itemid", id);
									map.put("theorder", theorder);
									map.put("tasksize", sizeCustomer);
									map.put("isVisible", "1");
									map.put("newSize", 0);
									posCustomer = position;

								} else if (id
										.equals("09f0ae59-ad55-42c2-b5ef-988873ffe033")) {

									// This id adds no tile; it only lowers the count used for the
									// row calculation.
									center = 1;
								} else if (id
										.equals("4b851819-b4c8-49df-86d2-c889ae1ea718")) { // 沟通

									// This id adds no tile either; it lowers the row count and
									// enables the contact row in the popup.
									contact = 1;
									contactFlag = true;

								} else if (id.equals("7b0dc3bd-e767-4857-b23a-b410ff3c1075")) {// 日历
									map.put("itemimage",
											R.drawable.btn_gridview_calender);// 添加图像资源的ID
									map.put("itemname", name);
									map.put("theorder", theorder);
									map.put("itemid", id);
								}

								// position advances only when a tile is added, so the recorded
								// positions stay in step with meumList indexes.
								if (map.size() > 0) {
									position++;

									meumList.add(map);
								}
							}
							// 把菜单id都保存到配置文件里
							String liststr = RegexpUtil
									.sceneList2String(permissionId);
							share.putString("permissionid", liststr);

							// Grid rows: nine or fewer entries always give 3 rows; otherwise the
							// entries minus the two no-tile ids are rounded up to whole rows of 3.
							// Example: 12 entries with both ids present gives 10, and 10 / 3 + 1 =
							// 4 rows.
							int rows;
							if (size <= 9) {
								rows = 3;
							} else {
								int num = size - contact - center;

								if (num % 3 == 0) {
									rows = num / 3;
								} else {
									rows = num / 3 + 1;
								}
							}
							// The recorded positions are used here, before the sort below reorders
							// the list and makes them stale.
							if (posCustomer >= 0) ((HashMap) meumList.get(posCustomer)).put(
									"tasksize", sizeCustomer);
							if (posExpand >= 0) ((HashMap) meumList.get(posExpand)).put("tasksize",
									sizeExpand);
							if (posStore >= 0) ((HashMap) meumList.get(posStore)).put("tasksize",
									sizeStore);
							// Rows are square, screenWidth / 3 high; on a 1080-pixel-wide screen,
							// 4 rows give a grid height of 360 * 4 = 1440 pixels.
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									screenWidth / 3 * rows);
							gridview.setLayoutParams(params);

							// Bubble sort ascending by theorder; it swaps only on strictly
							// greater, so tiles with equal order keep their reply order. Example:
							// orders 3, 1, 2 end as 1, 2, 3.
							for (int i = 0; i < meumList.size() - 1; i++) {
								for (int j = 0; j < meumList.size() - i - 1; j++) {
									if ((int) (meumList.get(j).get("theorder")) > (int) (meumList
											.get(j + 1).get("theorder"))) { // 相邻元素两两对比

										HashMap<String, Object> temp = (HashMap) meumList
												.get(j + 1); // 元素交换
										meumList.set(j + 1, meumList.get(j));
										meumList.set(j, temp);
									}
								}
							}
							// The ids are read back from preferences; the unfinished-task label is
							// shown only if any of the three counted modules is among them.
							ArrayList<String> listPermissionId = (ArrayList<String>) RegexpUtil
									.string2SceneList(share
											.getString("permissionid"));

							if (listPermissionId
									.contains("6ea8bf68-18ef-4da0-8ce4-4fd1479f5c3c")
									|| listPermissionId
											.contains("294a3b83-5c64-4248-b4ef-c1c359a13680")
									|| listPermissionId
											.contains("3b026d12-f499-4857-a7f8-5a6fa16e84bd")) {
								textUnFinishSize.setVisibility(View.VISIBLE);
							} else {
								textUnFinishSize.setVisibility(View.GONE);
							}
							// The adapter gets the sorted list and a column width of one third of
							// the screen.
							adapter = new MBGirdViewAdapter(MBMainActivity.this,
									meumList, screenWidth / 3);// 配置适配器
							gridview.setAdapter(adapter);
							// The count requests start only after the adapter exists, because
							// their replies call notifyDataSetChanged on it.
							startTask(100);
							startTask(101);
							startTask(102);
							// ClockService is started only when the stored setting's hint value is
							// 1.
							if (querySetting.getHint() == 1) {
								Intent intent = new Intent(MBMainActivity.this,
										ClockService.class);
								startService(intent);
							}

						}
					}
				}
				break;
			// Customer visit count reply: the label is updated first, then the tile is flagged if
			// the server count exceeds the cached count.
			case STATE_CUSTOMER_SIZE: // 客户拜访
				TaskSizeBean customerBean = (TaskSizeBean) msg.obj;
				customerSize = customerBean.getSize();
				textUnFinishSize
						.setText("当前未完成任务"
								+ (customerSize + storeInspectionSize + workExpandSize)
								+ "条");
				// Example: server 5, cache 3 gives a new size of 2, saved as size_customer and
				// shown on the tile with isVisible "2". If the server count is not above the
				// cache, the tile is left as it was.
				if (customerSize > 0) {
					int cacheSize = new MBTaskManager(1001).getSize();
					if (customerSize > cacheSize) {
						share.putInt("size_customer", customerSize - cacheSize);
						// The tile is found by its display name, which comes from the server
						// reply, so it matches only when the server names it exactly 客户拜访.
						for (int i = 0; i < meumList.size(); i++) {
							if (((HashMap) meumList.get(i)).get("itemname")
									.toString().equals("客户拜访")) {
								((HashMap) meumList.get(i)).put("isVisible", "2");
								((HashMap) meumList.get(i)).put("newSize",
										customerSize - cacheSize);
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case STATE_STORE_INSPECTION_SIZE: // 店面巡检
				TaskSizeBean storeInspectionBean = (TaskSizeBean) msg.obj;
				storeInspectionSize = storeInspectionBean.getSize();
				textUnFinishSize
						.setText("当前未完成任务"
								+ (customerSize + storeInspectionSize + workExpandSize)
								+ "条");
				// Same steps as the customer case, for the store-inspection module and its cache
				// (1002).
				if (storeInspectionSize > 0) {
					int cacheSize = new MBTaskManager(1002).getSize();
					if (storeInspectionSize > cacheSize) {
						share.putInt("size_store_inspection",
								storeInspectionSize - cacheSize);
						for (int i = 0; i < meumList.size(); i++) {
							if (((HashMap) meumList.get(i)).get("itemname")
									.toString().equals("店面巡检")) {
								((HashMap) meumList.get(i)).put("isVisible", "2");
								((HashMap) meumList.get(i)).put("newSize",
										storeInspectionSize - cacheSize);
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case STATE_WORK_EXPAND_SIZE: // 业务拓展

				TaskSizeBean workExpandBean = (TaskSizeBean) msg.obj;
				workExpandSize = workExpandBean.getSize();
				// For this module the cache is read before the label update, and the comparison
				// with the cache is the only check.
				int cacheSize = new MBTaskManager(1003).getSize();
				textUnFinishSize
						.setText("当前未完成任务"
								+ (customerSize + storeInspectionSize + workExpandSize)
								+ "条");
				if (workExpandSize > cacheSize) {
					share.putInt("size_work_expand", workExpandSize - cacheSize);
					for (int i = 0; i < meumList.size(); i++) {
						if (((HashMap) meumList.get(i)).get("itemname")
								.toString().equals("业务拓展")) {
							((HashMap) meumList.get(i)).put("isVisible", "2");
							((HashMap) meumList.get(i)).put("newSize",
									workExpandSize - cacheSize);
						}
					}
					adapter.notifyDataSetChanged();
				}
				break;
			// Date and time strings built by DateTask; the day value is read from the map but is
			// not shown.
			case STATE_DATE_UPDATE:
				@SuppressWarnings("unchecked")
				HashMap<String, String> dateMap = (HashMap<String, String>) msg.obj;
				String yearMonthStr = dateMap.get(KEY_YEAR_MONTH);
				String s = dateMap.get(KEY_DAY);
				String dayOfWeekStr = dateMap.get(KEY_DAY_OF_WEEK);
				String hourMinuteStr = dateMap.get(KEY_HOUR_MINUTE);
				textYearMonth.setText(yearMonthStr);
				textDayOfWeek.setText(dayOfWeekStr);
				textTime.setText(hourMinuteStr);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gridview);
		// Allows the update check on any network connection, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		share = MGisSharedPreference.getInstance(this);
		layout = (RelativeLayout) findViewById(R.id.layout_bottom);
		contactFlag = false;

		// layout_flag 0 hides the bottom layout; any other stored value shows it.
		int layoutflag = share.getInt("layout_flag");
		if (layoutflag == 0) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
		}
		dbManager = new DBManager(this);
		// The settings row is loaded by user id, and a row is added when none exists yet;
		// querySetting is assigned only here, so it stays null when no user id is stored.
		String userID = share.getString("user_id");
		if (userID != null) {

			querySetting = dbManager.query(userID);
			if (querySetting.getUserid() == null) {

				querySetting.setUserid(userID);
				dbManager.add(querySetting);
			}
		}

		btnMore = (ImageButton) findViewById(R.id.btn_more);
		// 注册按钮
		registerBtn = (Button) findViewById(R.id.btn_register);
		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MBMainActivity.this,
						MBRegisterActivity.class);
				startActivity(intent);

			}
		});
		// 退出体验系统
		exitExperienceBtn = (Button) findViewById(R.id.btn_exit_experience);
		exitExperienceBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Confirming clears the application state and resets the stored base URL and the
				// static MBHttpURL.baseUrl before opening login, so later requests go to that
				// address.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MBMainActivity.this);
				builder.setMessage("退出 体验系统!").setTitle("提示")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int which) {

								((MBApplication) getApplication()).cleanAll();

								if (popupWindow != null
										&& popupWindow.isShowing()) {
									popupWindow.dismiss();
								}
								share.putString("base_url",
										"http://app-server.example/mobile");
								MBHttpURL.baseUrl = share.getString("base_url");
								Intent intent = new Intent(MBMainActivity.this,
										MBLoginActivity.class);
								startActivity(intent);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								if (popupWindow != null
										&& popupWindow.isShowing()) {
									popupWindow.dismiss();
								}
							}
						});

				builder.create().show();
			}
		});

		// The button toggles the popup; a new popup is built each time it opens.
		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (popupWindow != null && popupWindow.isShowing()) {

					popupWindow.dismiss();
				} else {
					initPopWindow();
				}

			}
		});
		// Screen width in pixels drives both the tile width and the grid height.
		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		meumList = new ArrayList<HashMap<String, Object>>();
		// The first run is immediate, then one every 1000 ms on the timer's own thread; it is
		// cancelled in onDestroy.
		timer = new Timer();
		timer.schedule(new DateTask(), 0, 1000);
		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnItemClickListener(this);
		permissionId = new ArrayList<String>();
		textUnFinishSize = (TextView) findViewById(R.id.text_un_finish_size);
		textYearMonth = (TextView) findViewById(R.id.text_year_month);
		textDayOfWeek = (TextView) findViewById(R.id.text_week);
		textTime = (TextView) findViewById(R.id.text_time);

		// Each receiver registered here is unregistered in onDestroy.
		smsUpdateReceiver = new TaskSizeReceiver();
		IntentFilter updateFilter = new IntentFilter();
		updateFilter.addAction(SMS_ACTION_UPDATE);
		registerReceiver(smsUpdateReceiver, updateFilter);

		smsCancelReceiver = new TaskCancelReceiver();
		IntentFilter cancelFilter = new IntentFilter();
		cancelFilter.addAction(SMS_ACTION_CANCEL);
		registerReceiver(smsCancelReceiver, cancelFilter);

		// 注册广播
		homeWatcherReceiver = new HomeWatcherReceiver();
		IntentFilter homeFilter = new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		registerReceiver(homeWatcherReceiver, homeFilter);

		batteryReceiver = new BatteryReceiver();
		registerReceiver(batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		phoneStateReceiver = new PhoneStateReceiver();
		IntentFilter phoneFilter = new IntentFilter(
				TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		registerReceiver(phoneStateReceiver, phoneFilter);

		// Shows the progress dialog and sends the permission request; its reply arrives through
		// handler(Object).
		startPermission();
		regisgerWifiChanger();

		// When GPS is off, a dialog offers to open the system location settings in a new task.
		if (!ToolUtil.isOpenGps(this)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("打开GPS定位服务来允许“星途助手”更好地确定您的位置，以帮助您考勤打卡和位置服务。")
					.setPositiveButton("确认",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									Intent intent = new Intent();
									intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}

							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.dismiss();

								}

							});
			builder.create().show();

		}

	}

	/**
	 * Listens for Wi-Fi state and connectivity changes with the platform's action strings.
	 */
	private void regisgerWifiChanger() {

		wifiChanger = new NetworkConnectChangedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(wifiChanger, filter);

	}

	/**
	 * Only the cached counts are refreshed here; the tiles are not updated until a count reply, a
	 * broadcast or an activity result arrives.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		sizeCustomer = new MBTaskManager(1001).getSize();
		sizeStore = new MBTaskManager(1002).getSize();
		sizeExpand = new MBTaskManager(1003).getSize();

	}

	/**
	 * Types 100, 101 and 102 pick the module name and reply state (1001, 1002, 1003) for a
	 * task-count request; any other type sends nothing. An exception while creating or starting a
	 * loader is printed and not passed on.
	 */
	private void startTask(int type) {

		String monitorID = share.getString("monitorId");
		Exception e;
		Map<String, String> map = new HashMap<String, String>();
		switch (type) {
		case 100:
			map.put("module", "customervisit");
			break;
		case 101:
			map.put("module", "shopinspect");
			break;
		case 102:
			map.put("module", "businessfind");
			break;

		default:
			break;
		}

		map.put("executorId", monitorID);

		if (type == 100) {
			try {
				httpCustomerSize = new HttpLoader(MBHttpURL.getTaskNewUrl(),
						InterfaceType.TASK_SIZE, this, this, map,
						STATE_CUSTOMER_SIZE);
				httpCustomerSize.start();

			} catch (Exception e1) {
				e = e1;
				e.printStackTrace();
			}
		} else if (type == 101) {
			try {
				httpStoreInspectoinSize = new HttpLoader(
						MBHttpURL.getTaskNewUrl(), InterfaceType.TASK_SIZE,
						this, this, map, STATE_STORE_INSPECTION_SIZE);
				httpStoreInspectoinSize.start();
			} catch (Exception e1) {
				e = e1;
				e.printStackTrace();
			}

		} else if (type == 102) {
			try {
				httpWorkExpandSize = new HttpLoader(MBHttpURL.getTaskNewUrl(),
						InterfaceType.TASK_SIZE, this, this, map,
						STATE_WORK_EXPAND_SIZE);
				httpWorkExpandSize.start();
			} catch (Exception e1) {
				e = e1;
				e.printStackTrace();
			}
		}

	}

	/**
	 * Runs on the timer thread, so it only builds the strings and hands them to the handler, which
	 * updates the views.
	 */
	private class DateTask extends TimerTask {

		@Override
		public void run() {
			String yearMonthStr = DateUtils.getYearMonth();
			String dayStr = DateUtils.getDay();
			String dayOfWeekStr = DateUtils.getDayOfWeek();
			String hourMinuteStr = DateUtils.getHourMinute();
			Message message = new Message();
			HashMap<String, String> hash = new HashMap<String, String>();
			hash.put(KEY_YEAR_MONTH, yearMonthStr);
			hash.put(KEY_DAY, dayStr);
			hash.put(KEY_DAY_OF_WEEK, dayOfWeekStr);
			hash.put(KEY_HOUR_MINUTE, hourMinuteStr);
			message.obj = hash;
			message.what = STATE_DATE_UPDATE;
			handler.sendMessage(message);
		}
	}

	/**
	 * The progress dialog opened here is dismissed by whichever handler callback runs first.
	 */
	private void startPermission() {

		showProgress();
		String monitorID = share.getString("monitorId");
		Map<String, String> map = new HashMap<String, String>();
		map.put("executorId", monitorID);
		httpPermission = new HttpLoader(MBHttpURL.getPermissionUrl(),
				InterfaceType.GET_PERMISSION, this, this, map);
		httpPermission.start();

	}

	/**
	 * Height is 140 dp when the contact row is shown and 100 dp without it; width is 160 dp either
	 * way.
	 */
	private void initPopWindow() {

		View contentView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.grid_popup, null);
		if (contactFlag) {
			popupWindow = new PopupWindow(contentView,
					GraphicsUtil.dip2px(this, 160),
					GraphicsUtil.dip2px(this, 140));
		} else {

			popupWindow = new PopupWindow(contentView,
					GraphicsUtil.dip2px(this, 160),
					GraphicsUtil.dip2px(this, 100));
		}
		// A background drawable is set so that, together with outside-touchable, a touch outside
		// the popup closes it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setContentView(contentView);

		RelativeLayout layoutContact = (RelativeLayout) contentView
				.findViewById(R.id.layout_home_contact);
		if (contactFlag) {
			layoutContact.setVisibility(View.VISIBLE);
		} else {
			layoutContact.setVisibility(View.GONE);
		}
		layoutContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (popupWindow != null && popupWindow.isShowing()) {

					popupWindow.dismiss();
				}
				switchView(MBMainActivity.this, MBContactsActivity.class);

			}
		});
		RelativeLayout layoutSetting = (RelativeLayout) contentView
				.findViewById(R.id.layout_home_setting);
		layoutSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (popupWindow != null && popupWindow.isShowing()) {

					popupWindow.dismiss();
				}
				switchView(MBMainActivity.this, MBSettingActivity.class);

			}
		});

		// mController comes from the base activity; this removes one platform from its share
		// configuration each time the popup opens.
		mController.getConfig().removePlatform(SHARE_MEDIA.TENCENT);
		RelativeLayout layout = (RelativeLayout) contentView
				.findViewById(R.id.layout_home_share);
		RelativeLayout layoutExit = (RelativeLayout) contentView
				.findViewById(R.id.layout_home_exit);
		// Logging out does the same as leaving the trial system but keeps the current base URL.
		layoutExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MBMainActivity.this);
				builder.setMessage("退出到登录界面").setTitle("提示")
						.setPositiveButton("确认", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int which) {

								((MBApplication) getApplication()).cleanAll();

								if (popupWindow != null
										&& popupWindow.isShowing()) {
									popupWindow.dismiss();
								}

								Intent intent = new Intent(MBMainActivity.this,
										MBLoginActivity.class);
								startActivity(intent);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								if (popupWindow != null
										&& popupWindow.isShowing()) {
									popupWindow.dismiss();
								}
							}
						});

				builder.create().show();

			}
		});

		// 设置窗口是否聚集
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 在某个控件的下方显示
		popupWindow.showAsDropDown(btnMore, 0, 2);
	}

	public void updateSize() {
	}

	@Override
	protected void dialogDismissHandler() {

	}

	/**
	 * Permission reply callback: it dismisses progress, and a non-null reply is forwarded as
	 * message 0; a null reply only dismisses the dialog.
	 */
	@Override
	public void handler(Object object) {

		dismissProgress();

		if (object != null) {

			Message message = new Message();
			message.what = 0;
			message.obj = object;
			handler.sendMessage(message);
		}

	}

	/**
	 * Task-count reply callback: the state given to HttpLoader becomes msg.what, which selects the
	 * matching handler case.
	 */
	@Override
	public void handler(int state, Object object) {

		dismissProgress();

		if (object != null) {

			Message message = new Message();
			message.what = state;
			message.obj = object;
			handler.sendMessage(message);
		}

	}

	@Override
	public void handler(int code, int state) {

	}

	/**
	 * Any request error dismisses progress and shows the error text in a dialog.
	 */
	@Override
	public void handler(String error) {

		dismissProgress();
		showDialog(error);
	}

	/**
	 * Back sends the user to the home screen instead of finishing, so this activity, its timer and
	 * its receivers stay alive.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// returning true instead of calling super
			ret = true;
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	@Override
	protected void onPause() {

		super.onPause();
		if (popupWindow != null && popupWindow.isShowing()) {

			popupWindow.dismiss();
		}

	}

	/**
	 * The timer is cancelled so no more date messages are posted, and the six receivers registered
	 * in onCreate are unregistered.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		if (popupWindow != null && popupWindow.isShowing()) {

			popupWindow.dismiss();
		}
		if (timer != null) {
			timer.cancel();
		}

		unregisterReceiver(smsUpdateReceiver);
		unregisterReceiver(smsCancelReceiver);
		unregisterReceiver(batteryReceiver);
		unregisterReceiver(wifiChanger);
		unregisterReceiver(homeWatcherReceiver);
		unregisterReceiver(phoneStateReceiver);

	}

	/**
	 * Applies broadcast task sizes (TYPE 1001 to 1003) with the same new-count logic as the
	 * handler. Every broadcast's SIZE, whatever its TYPE, is added to taskNewSize, and the label
	 * shows that running total; for example, sizes 2 then 3 show 5.
	 */
	public class TaskSizeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Both extras default to 0 when absent, which adds nothing and matches no module.
			int size = intent.getExtras().getInt("SIZE", 0);
			int type = intent.getExtras().getInt("TYPE", 0);

			if (type == 1001) {

				if (size > 0) {
					int cacheSize = new MBTaskManager(1001).getSize();
					if (size > cacheSize) {
						share.putInt("size_customer", size - cacheSize);
						for (int i = 0; i < meumList.size(); i++) {
							if (((HashMap) meumList.get(i)).get("itemname")
									.toString().equals("客户拜访")) {
								((HashMap) meumList.get(i)).put("isVisible", "2");
								((HashMap) meumList.get(i)).put("newSize", size
										- cacheSize);
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			} else if (type == 1002) {
				if (size > 0) {
					int cacheSize = new MBTaskManager(1002).getSize();
					if (size > cacheSize) {
						share.putInt("size_store_inspection", size - cacheSize);
						for (int i = 0; i < meumList.size(); i++) {
							if (((HashMap) meumList.get(i)).get("itemname")
									.toString().equals("店面巡检")) {
								((HashMap) meumList.get(i)).put("isVisible", "2");
								((HashMap) meumList.get(i)).put("newSize", size
										- cacheSize);
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			} else if (type == 1003) {
				if (size > 0) {
					int cacheSize = new MBTaskManager(1003).getSize();
					if (size > cacheSize) {
						share.putInt("size_work_expand", size - cacheSize);
						for (int i = 0; i < meumList.size(); i++) {
							if (((HashMap) meumList.get(i)).get("itemname")
									.toString().equals("业务拓展")) {
								((HashMap) meumList.get(i)).put("isVisible", "2");
								((HashMap) meumList.get(i)).put("newSize", size
										- cacheSize);
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
			taskNewSize = taskNewSize + size;

			textUnFinishSize.setText("当前未完成任务"
					+ taskNewSize + "条");

		}

	}

	/**
	 * TYPE 100, 101 or 102 sets the matching tile's isVisible back to "1"; TYPE 0 clears
	 * taskNewSize, and the label keeps its text until the next size broadcast.
	 */
	public class TaskCancelReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// getInt without a default returns 0 when TYPE is missing, which takes the reset
			// branch.
			int type = intent.getExtras().getInt("TYPE");

			if (type == 100) {

				for (int i = 0; i < meumList.size(); i++) {
					if (((HashMap) meumList.get(i)).get("itemname").toString()
							.equals("客户拜访")) {
						((HashMap) meumList.get(i)).put("isVisible", "1");
					}
				}
				adapter.notifyDataSetChanged();
			} else if (type == 101) {

				for (int i = 0; i < meumList.size(); i++) {
					if (((HashMap) meumList.get(i)).get("itemname").toString()
							.equals("店面巡检")) {
						((HashMap) meumList.get(i)).put("isVisible", "1");
					}
				}
				adapter.notifyDataSetChanged();

			} else if (type == 102) {

				for (int i = 0; i < meumList.size(); i++) {
					if (((HashMap) meumList.get(i)).get("itemname").toString()
							.equals("业务拓展")) {
						((HashMap) meumList.get(i)).put("isVisible", "1");
					}
				}
				adapter.notifyDataSetChanged();

			} else if (type == 0) {
				taskNewSize = 0;
			}

		}

	}

	/**
	 * Only result code 1 is handled; the "module" extra picks which tile gets its tasksize from
	 * the freshly read cache, and the request code is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		switch (resultCode) {
		case 1:
			int module = intent.getIntExtra("module", -1);
			sizeCustomer = new MBTaskManager(1001).getSize();
			sizeStore = new MBTaskManager(1002).getSize();
			sizeExpand = new MBTaskManager(1003).getSize();
			if (module == 102) {

				for (int i = 0; i < meumList.size(); i++) {
					if (meumList.get(i).get("itemname").toString()
							.equals("业务拓展")) {
						meumList.get(i).put("tasksize", sizeExpand);
					}
				}

			} else if (module == 101) {
				for (int i = 0; i < meumList.size(); i++) {
					if (meumList.get(i).get("itemname").toString()
							.equals("店面巡检")) {
						meumList.get(i).put("tasksize", sizeStore);
					}
				}
			} else if (module == 100) {
				for (int i = 0; i < meumList.size(); i++) {
					if (meumList.get(i).get("itemname").toString()
							.equals("客户拜访")) {
						meumList.get(i).put("tasksize", sizeCustomer);
					}
				}
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}

	}

	@Override
	public void update(Observable observable, Object data) {

	}

	/**
	 * position indexes the sorted meumList, the same list the adapter displays, so the clicked
	 * tile's itemid picks the screen to open.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {

		String menuId = meumList.get(position).get("itemid").toString();
		// Business expansion, store inspection and customer visit are started for a result with
		// taskModule 102, 101 and 100, the values onActivityResult checks; the other tiles are
		// started without one.
		if (menuId.equals("6ea8bf68-18ef-4da0-8ce4-4fd1479f5c3c")) { // 业务拓展
			MobclickAgent.onEvent(MBMainActivity.this, "click_BD");
			Bundle bundleWork = new Bundle();
			bundleWork.putInt("taskModule", 102);
			bundleWork.putString("id", menuId);
			onResultSwitchView(MBMainActivity.this, MBCustomerVisitActivity.class,
					bundleWork, 0);
		} else if (menuId.equals("3b026d12-f499-4857-a7f8-5a6fa16e84bd")) {// 店面巡检
			MobclickAgent.onEvent(MBMainActivity.this, "click_patrol");
			Bundle bundleStore = new Bundle();
			bundleStore.putInt("taskModule", 101);
			bundleStore.putString("id", menuId);
			onResultSwitchView(MBMainActivity.this, MBCustomerVisitActivity.class,
					bundleStore, 0);
		} else if (menuId.equals("820175dc-edfc-4d90-a7a1-2c3edbb3d9fd")) {// 申报

			Bundle bundleStoreMsg = new Bundle();
			bundleStoreMsg.putInt("taskModule", 105);
			bundleStoreMsg.putString("id", menuId);
			switchView(MBMainActivity.this, MBCustomerMsgActivity.class,
					bundleStoreMsg);
		} else if (menuId.equals("3a1f9508-535b-475e-b927-5927f075e953")) {// 采集
			MobclickAgent.onEvent(MBMainActivity.this, "click_collection");
			Bundle bundleCollect = new Bundle();
			bundleCollect.putString("id", menuId);
			switchView(MBMainActivity.this, MBCollectActivity.class,
					bundleCollect);
		} else if (menuId.equals("f38200dc-c4ec-4f2f-85e7-1a696362dfa1")) { // 竞品
			Bundle bundleCompetitiveGood = new Bundle();
			bundleCompetitiveGood.putString("id", menuId);
			bundleCompetitiveGood.putInt("taskModule", 106);
			switchView(MBMainActivity.this, MBCustomerMsgActivity.class,
					bundleCompetitiveGood);

		} else if (menuId.equals("5513545c-a376-4ddd-a6ce-97982dba3be9")) { // 考勤

			// Attendance, report and calendar receive an empty bundle; track, upgrade and
			// find-person receive none.
			Class cls = MBAttendancePositionActivity.class;
			Bundle bundleAttendance = new Bundle();
			switchView(MBMainActivity.this, cls, bundleAttendance);

		} else if (menuId.equals("4ac82e51-3421-4d7a-a2a6-9458dbd4bb7f")) { // 终端客户信息

			Bundle bundleCustomerMsg = new Bundle();
			bundleCustomerMsg.putString("id", menuId);
			bundleCustomerMsg.putInt("taskModule", 104);
			switchView(MBMainActivity.this, MBCustomerMsgActivity.class,
					bundleCustomerMsg);

		} else if (menuId.equals("294a3b83-5c64-4248-b4ef-c1c359a13680")) {// 客户拜访
			MobclickAgent.onEvent(MBMainActivity.this, "click_visit");
			Bundle bundleCustomer = new Bundle();
			bundleCustomer.putString("id", menuId);
			bundleCustomer.putInt("taskModule", 100);
			onResultSwitchView(MBMainActivity.this, MBCustomerVisitActivity.class,
					bundleCustomer, 0);

		} else if (menuId.equals("5292a79c-d066-43fc-b882-203c4b5fe43c")) { // 日报
			Class cls = MBCreateReportActivity.class;
			Bundle bundleReport = new Bundle();
			switchView(MBMainActivity.this, cls, bundleReport);
		} else if (menuId.equals("7b0dc3bd-e767-4857-b23a-b410ff3c1075")) { // 日历
			Class cls = MBCalendarActivity.class;
			Bundle calendar = new Bundle();
			switchView(MBMainActivity.this, cls, calendar);
		} else if (menuId.equals("bf7f7965-73b4-4782-926a-77dc48887b8d")) {// 轨迹
			switchView(MBMainActivity.this, MBTrackActivity.class);
		} else if (menuId.equals("5bbe94f1-f591-4883-a628-2ca06c939864")) {// 升级
			switchView(MBMainActivity.this, MBSystemUpdateActivity.class);
		} else if (menuId.equals("0fc5203c-ca2a-4991-8bf7-e4a712d49868")) {// 找人
			switchView(MBMainActivity.this, MBRequestPersonActivity.class);
		}

	}
}
