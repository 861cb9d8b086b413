/*
 * Shows the visit targets of the task module named by the launching intent on a map. The user can
 * pick a start point, a destination and waypoints, then plan car or walking routes through the
 * navigation session; bus routing is handed to a separate screen. Map, GPS, session, HTTP and
 * reverse-geocoder callbacks all meet in the activity handler and in shared fields: mCurrentPoint,
 * mEndPoint, the two parallel waypoint lists and mNaviTypeIndex (1 bus, 2 car, 3 walk). onCreate
 * must wire the views, the navigation session and the geocoders before handler message 1 arrives;
 * that message then draws the points and registers for GPS. Client, store and nearby-peer lists
 * come from a local cache or from HTTP, and their responses come back to showPois through handler
 * messages 1001 to 1003.
 */
package com.ellaza.filedwork;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.LocatoinPartnerBean;
import com.ellaza.filedwork.model.bean.parser.MessageSubBean;
import com.ellaza.filedwork.model.bean.parser.TaskBean;
import com.ellaza.filedwork.model.bean.parser.TaskMessageBean;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;
import com.ellaza.filedwork.model.dao.MBTaskManager;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.resource.DemoMapView;
import com.ellaza.filedwork.resource.NaviManager;
import com.ellaza.filedwork.resource.NaviSetting;
import com.ellaza.filedwork.ui.adapter.MBNavDetailListAdapter;
import com.ellaza.filedwork.ui.custom.spinner.MBSingleSpinner;
import com.ellaza.filedwork.util.GraphicsUtil;
import com.ellaza.filedwork.util.MNaviElements;
import com.ellaza.map.CalloutStyle;
import com.ellaza.map.CustomAnnotation;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.PolylineOverlay;
import com.ellaza.map.Vector2D;
import com.ellaza.mapdal.GpsTracker;
import com.ellaza.mapdal.NaviCoreUtil;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.navi.CameraSystem;
import com.ellaza.navi.NaviSession;
import com.ellaza.navi.NaviSessionData;
import com.ellaza.navi.NaviSessionParams;
import com.ellaza.navi.NaviSpeaker;
import com.ellaza.navi.RouteBase;
import com.ellaza.navi.RouteCollection;
import com.ellaza.navi.RouteDescriptionItem;
import com.ellaza.navi.RouterErrorInfo;
import com.ellaza.poiquery.PoiQuery;
import com.ellaza.poiquery.PoiQueryInitParams;
import com.ellaza.poiquery.ReverseGeocoder;
import com.ellaza.poiquery.ReverseGeocoderDetail;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * Acts as the listener for clicks, touches, navigation session events, HTTP callbacks,
 * reverse-geocode results and GPS events. onCreate registers the instance with NaviManager, and
 * carRoute and walkRoute write mode changes back through that registration.
 */
public class MBCustomerVisitMapActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener, NaviSession.EventHandler, BaseActivity.MBCallBack, ReverseGeocoder.EventHandler, GpsTracker.GPSEventHandler {
	/**
	 * 数据测试
	 */
	private static final boolean ISSIM = false;
	/**
	 * 地图级别按钮
	 */
	private ImageButton mZoomOutImageView;
	/**
	 * Both zoom buttons are enabled or disabled from handler message 100, whose bundle carries the
	 * booleans zoomIn and zoomOut.
	 */
	private ImageButton mZoomInImageView;
	/**
	 * 地图对象
	 */
	private DemoMapView mDemoMapView;
	/**
	 * 渲染对象
	 */
	private MapRenderer mRenderer;
	/**
	 * 导航对象
	 */
	private NaviSession mNaviSession;
	/**
	 * 导航设置对象
	 */
	private NaviSetting mNaviSetting = null;
	/**
	 * 路线集合对象
	 */
	private RouteCollection mRouteCollection = null;
	/**
	 * 路线详细集合
	 */
	private ArrayList<RouteDescriptionItem> mRouteDetailItems = new ArrayList<RouteDescriptionItem>();
	/**
	 * 路线详细
	 */
	private MBNavDetailListAdapter mRouteDetailAdapter;
	/**
	 * 判断是我的位置还是选择的位置
	 */
	private int mPositionIndex = 1;
	/**
	 * 默认导航方式
	 */
	int mNaviTypeIndex = 1;
	/**
	 * 判断路线：0-系统推荐、1-路线最短、2-用时最少、3-花费最少。
	 */
	private int mCarNaviIndex = 0;
	/**
	 * 是否回避
	 */
	private boolean isAvoid = false;
	/**
	 * 路线对象
	 */
	private RouteBase mRouteBase = null;
	/**
	 * 电话管理
	 */
	private TelephonyManager tele;
	/**
	 * 电话监听
	 */
	private PhoneStateListener phoneListener;
	/**
	 * 是否TMC
	 */
	private boolean isTmc = false;
	/**
	 * 跳转前是否第一次导航（步行）
	 */
	private boolean isFirstNavi = true;
	/**
	 * 定位点当前的经纬度。
	 */
	private Point mCurrentPoint;
	/**
	 * 记录原有点
	 */
	private Point mOldCurrentPoint;
	/**
	 * Destination in world units (degrees times 100000). It is set by handler messages 3 and 4 and
	 * by ib_route_plan, and setCarRoute plans nothing while it is null.
	 */
	private Point mEndPoint;
	/**
	 * 定位点的反向地理编码对象
	 */
	private ReverseGeocoder mCurrentReverseGeocoder;
	/**
	 * 地图上选取的点到POI的反向地理编码。
	 */
	private ReverseGeocoder mPointReverseGeocoder;
	/**
	 * 当前位置的名称
	 */
	private String mCurrentPointName = "当前位置";
	/**
	 * 结束点名称
	 */
	private String mEndPointName;
	/**
	 * 终点名称文本
	 */
	private String mEndText;
	/**
	 * 判断是否定位
	 */
	private boolean isLoc = true;
	/**
	 * 定位progressBar
	 */
	private ProgressBar mLocProgressBar;

	/**
	 * 终点图标
	 */
	private CustomAnnotation mAnnot;
	/**
	 * 算路进度对话框
	 */
	private ProgressDialog myDialog;

	/**
	 * POI图标列表
	 */
	private List<CustomAnnotation> mPointList = new ArrayList<CustomAnnotation>();
	/**
	 * 任务请求
	 */
	private HttpLoader task;
	/**
	 * 当前加载状态
	 */
	private int currentState = -1;
	/**
	 * 最大行数
	 */
	private static final int MAX_ROW = 10;
	/**
	 * 当前加载状态 客户
	 */
	private static final int STATE_CUSTOMER = 1001;
	/**
	 * 当前加载状态 店面
	 */
	private static final int STATE_STORE = 1002;
	/**
	 * 当前加载状态 同行
	 */
	private static final int STATE_PARTNER = 1003;
	/**
	 * 任务列表
	 */
	private List<TaskSubBean> taskList;
	/**
	 * 导航类型
	 */
	private static ArrayList<String> mNaviTypeList = null;
	/**
	 * 我的位置或选择的位置显示对象
	 */
	private TextView textCurrent;
	/**
	 * 标题
	 */
	private TextView textTitle;
	/**
	 * pop布局
	 */
	private PopupWindow pwMyPopWindow;
	/**
	 * 自定义pop列表
	 */
	private ListView lvPopupList;
	List<Map<String, String>> moreList;
	/**
	 * 道路地址
	 */
	private TextView mTvCutomAddress, mTvCutomName;

	/**
	 * Spinner shown while the tapped point's address is being reverse-geocoded; any successful
	 * geocode result hides it again.
	 */
	private ProgressBar mCustomAddressProgressBar;
	/**
	 * 显示路线详情的列表
	 */
	private ListView listNavDetail;
	/**
	 * Route detail panel. While it is visible, the back key and btn_back close it and return to
	 * the map instead of leaving the screen.
	 */
	private LinearLayout layoutNavDetail;
	/**
	 *map 布局
	 */
	private RelativeLayout layoutNavMap, layoutNavPriority, layoutNoService,
			layoutService;
	/**
	 * Panels for the start-point label, the tapped point's name and address, and the bus/car/walk
	 * chooser. The info panel is dismissed through inRangeOfView by touches that fall outside it.
	 */
	RelativeLayout layoutCurrentPosition, layoutCustomPostionInfo, layoutNaviType;
	/**
	 * Touch layer shown while a custom start is being picked; its listener in initView places the
	 * start marker and geocodes it.
	 */
	private LinearLayout layoutSettingPoi;
	/**
	 * 返回道路详情
	 */
	ImageButton btnNavList;
	/**
	 * btnStartPoi is hidden while a route exists. btnSave is visible only in start-picking mode,
	 * and its visibility serves as that mode's flag in the touch listener and in
	 * showOrHiddenDelNavBtn.
	 */
	private ImageButton btnStartPoi, btnBackMap, btnSave;
	/**
	 * 当前任务模块类型
	 */
	private int currentCustomerType;
	/**
	 * 路线规划、途经点按钮
	 */
	private ImageButton mBtnRoutePlan, mBtnWay;
	/**
	 * 当前任务
	 */
	private TaskSubBean currentTask;
	/**
	 * 导航预览与TMC
	 */
	private ImageView mNaviPreview, mNaviTmc;
	/**
	 * 导航方式按钮
	 */
	private ImageButton mNaviBus, mNaviCar, mNaviWalk;
	/**
	 * 途径点
	 */
	private PoiFavorite mWayPointFav;
	/**
	 * 当前标题栏状态
	 */
	private int mTitleIndex = 1;

	/**
	 * 途径地址List
	 */
	private List<PoiFavorite> mWayPointList = new ArrayList<PoiFavorite>();
	/**
	 * Type tags of the waypoints, kept in step with mWayPointList: every add or remove changes
	 * both lists. A contains check on this list decides whether a tapped point is toggled off or
	 * on.
	 */
	private List<Integer> mWayTagList = new ArrayList<Integer>();
	/**
	 * 结束点列表的下标
	 */
	private int naviAnnotIndex = 0;
	/**
	 * 自定义起点图标
	 */
	private CustomAnnotation customerPointAnnotation;
	/**
	 * 共享配置
	 */
	private MGisSharedPreference share;
	/**
	 * HTTP请求
	 */
	private HttpLoader socketPartner;
	/**
	 * 附近同行
	 */
	private LocatoinPartnerBean locationPartnerBean = null;

	/**
	 * 地图及点选事件的消息处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dispatches on msg.what. The map view receives this handler in initNavi; inside this
			// class only the reload messages 1001 to 1003 are posted here, by handler(int,
			// Object).
			switch (msg.what) {
			// The renderer and the car position are only available once the map is ready, so
			// drawing points and registering for GPS wait for this message. Module 103 also starts
			// the nearby-peer request here.
			case 1:// 地图初始化完成
				mRenderer = mDemoMapView.getMapRenderer();
				NaviManager.getNaviManager().setmMapView(mDemoMapView);
				mCurrentPoint = mDemoMapView.getCarPosition();
				showPois();
				initGps();
				if (currentCustomerType == 103) {
					partnerBtn();
				}
				break;
			// Toggles a waypoint. If its tag is already listed, the point is removed from both
			// lists and the route replanned. Otherwise it is added, unless three waypoints already
			// exist or one sits at the same position.
			case 2: {// 添加或删除途经点
				PoiFavorite lfav = (PoiFavorite) msg.obj;
				Point wayPoint = lfav.pos;
				if (mWayTagList.contains(lfav.type)) {
					for (PoiFavorite info : mWayPointList) {
						if (info.pos.x == wayPoint.x && info.pos.y == wayPoint.y) {
							mWayPointList.remove(info);
							break;
						}
					}
					// remove(i) is given an int, so it removes by index, at the position where the
					// matching tag was found, not by value.
					for (int i = 0; i < mWayTagList.size(); i++) {
						if (lfav.type == mWayTagList.get(i)) {
							mWayTagList.remove(i);
							break;
						}
					}
					setCarRoute();
				} else if (mWayPointList.size() < 3) {
					boolean isContain = false;
					for (PoiFavorite info : mWayPointList) {
						if (info.pos.x == wayPoint.x && info.pos.y == wayPoint.y) {
							isContain = true;
							break;
						}
					}
					if (isContain) {
						Toast.makeText(MBCustomerVisitMapActivity.this,
								"此点已经加为途经点", Toast.LENGTH_LONG).show();
					} else {
						mWayPointList.add(lfav);
						mWayTagList.add(lfav.type);
						setCarRoute();
					}
				} else {
					Toast.makeText(MBCustomerVisitMapActivity.this,
							"最多添加三个途经点", Toast.LENGTH_LONG).show();
				}
				break;
			}
			case 3: {// 设置终点
				PoiFavorite rfav = (PoiFavorite) msg.obj;
				naviAnnotIndex = rfav.type;
				mEndPoint = rfav.pos;
				mEndPointName = rfav.name;
				// A new destination makes the earlier waypoints meaningless, so both lists are
				// cleared together.
				if (mWayPointList != null && mWayTagList != null) {
					mWayPointList.clear();
					mWayTagList.clear();
				}
				mEndText = rfav.name;
				break;
			}
			case 4:// 显示选中点的信息
				// Point details are handled only while navigation is paused, which is the state
				// initNavi leaves the session in.
				if (mNaviSession.isNaviPaused()) {
					mWayPointFav = (PoiFavorite) msg.obj;
					naviAnnotIndex = mWayPointFav.type;
					// With no route yet, the tapped point simply becomes the destination and the
					// waypoint button stays hidden.
					if (mNaviSession.getRoute() == null) {
						mEndPoint = mWayPointFav.pos;
						mEndPointName = mWayPointFav.name;
						mTvCutomName.setText(mWayPointFav.name);
						mTvCutomAddress.setText(mWayPointFav.address);
						mBtnWay.setVisibility(View.GONE);
					} else {
						// On an existing route the destination itself cannot be a waypoint. For
						// any other point the button shows the delete icon if its tag is already a
						// waypoint, and the add icon otherwise.
						if (mEndPoint.x == mWayPointFav.pos.x
								&& mEndPoint.y == mWayPointFav.pos.y) {
							mBtnWay.setVisibility(View.GONE);
						} else {
							mBtnWay.setVisibility(View.VISIBLE);
							if (mWayTagList.contains(naviAnnotIndex)) {
								mBtnWay.setBackgroundResource(R.drawable.icon_way_del);
							} else {
								mBtnWay.setBackgroundResource(R.drawable.icon_way);
							}
						}
						mTvCutomName.setText(mWayPointFav.name);
						mTvCutomAddress.setText(mWayPointFav.address);
						layoutCustomPostionInfo.setFocusable(true);
						layoutCustomPostionInfo.setFocusableInTouchMode(true);
						layoutCustomPostionInfo.requestFocus();
						layoutCustomPostionInfo.requestFocusFromTouch();
					}
					mCustomAddressProgressBar.setVisibility(View.VISIBLE);
					layoutCustomPostionInfo.setVisibility(View.VISIBLE);
					// Index 3 marks the info-panel state. The address arrives later through
					// onReverseGeoRequest under the point tag.
					mPositionIndex = 3;
					mPointReverseGeocoder.start(mWayPointFav.pos);
				}
				break;
			case 5: {// 地图触摸
				MotionEvent event = (MotionEvent) msg.obj;
				// Map touches dismiss the info panel when they land outside it.
				if (layoutCustomPostionInfo.getVisibility() == View.VISIBLE) {
					inRangeOfView(layoutCustomPostionInfo, event);
				}
				break;
			}
			case 100: {// 缩放按钮状态
				Bundle b = msg.getData();
				mZoomInImageView.setEnabled(b.getBoolean("zoomIn"));
				mZoomOutImageView.setEnabled(b.getBoolean("zoomOut"));
				break;
			}
			// Reload messages redraw only if their data has arrived; showPois then reads
			// currentState to choose which list to draw.
			case STATE_CUSTOMER:
				if (taskList != null) {
					showPois();
				}
				break;
			case STATE_STORE:
				if (taskList != null) {
					showPois();
				}
				break;
			case STATE_PARTNER:
				if (locationPartnerBean != null) {
					showPois();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The window feature must be requested before setContentView, and the layout must be set
		// before initView runs any findViewById.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customer_navi);
		share = MGisSharedPreference.getInstance(this);
		NaviManager.getNaviManager().setmMapActivity(this);
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras. taskModule chooses the showPois branch (100,
		// 101, 103, 104 to 106, 1001, 1011, 2001 to 2003), and TASK supplies the client geometry
		// for 1001 and 1011.
		currentCustomerType = bundle.getInt("taskModule");
		textTitle = (TextView) findViewById(R.id.text_title);
		layoutNoService = (RelativeLayout) findViewById(R.id.layout_no_location_service);
		layoutService = (RelativeLayout) findViewById(R.id.layout_location_service);
		currentTask = bundle.getParcelable("TASK");
		((MBApplication) getApplication()).detach(this);
		((MBApplication) getApplication()).attach(this);
		// Order matters here. initView wires the views, initNavi finds the map view and hands it
		// the handler, and initInverseCode creates the geocoders that the start-picking listener
		// calls.
		initView();
		initNavi();
		initInverseCode();
		// Only prompts the user; alertDialog index 3 opens the system location settings.
		if (!mDemoMapView.isOpenGps()) {
			alertDialog("提示", "导航功能需要开启GPS设备，是否开启？", 3);
		}
		tele = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		phoneListener = new MyPhoneLis();
		// The labels line up by index with mCarNaviIndex. The spinner returns the chosen position,
		// and onActivityResult makes it the route preference.
		mNaviTypeList = new ArrayList<String>();
		mNaviTypeList.add("系统推荐");
		mNaviTypeList.add("路线最短");
		mNaviTypeList.add("用时最少");
		mNaviTypeList.add("花费最少");

	}

	/**
	 * 在地图上显示当前模块的点，并调整视野
	 */
	public void showPois() {
		// The bounds start at zero. Zero in all four means nothing was collected, and the refit at
		// the end is then skipped.
		int xMin = 0;
		int xMax = 0;
		int yMin = 0;
		int yMax = 0;

		// Module 103 redraws from scratch: annotations from the previous list are removed and
		// forgotten before the list chosen by currentState is drawn.
		if (currentCustomerType == 103) {
			for (CustomAnnotation info : mPointList) {
				mRenderer.removeAnnotation(info);
			}
			if (mPointList != null) {
				mPointList.clear();
			}
			switch (currentState) {
			case STATE_CUSTOMER:
				if (taskList != null) {
					boolean flag = false;
					for (int i = 0; i < taskList.size(); i++) {
						TaskSubBean task = taskList.get(i);
						double lon = task.getLon();
						double lat = task.getLat();
						// World units are degrees times 100000, truncated to int. For example, lon
						// 120.5 and lat 30.25 become (12050000, 3025000).
						Point point = new Point((int) (lon * 100000),
								(int) (lat * 100000));
						// The first point seeds all four bounds, and each later point widens them.
						if (!flag) {
							flag = true;
							xMin = point.x;
							xMax = point.x;
							yMin = point.y;
							yMax = point.y;
						} else {
							xMin = Math.min(xMin, point.x);
							xMax = Math.max(xMax, point.x);
							yMin = Math.min(yMin, point.y);
							yMax = Math.max(yMax, point.y);
						}
						poiAnnotation(i, point, R.drawable.poi_customer_0, task,
								null, null);
					}
					// The current position joins the box only once it is known. x equal to 0 means
					// no fix, since initNavi starts mCurrentPoint as new Point().
					if (mCurrentPoint != null && mCurrentPoint.x != 0) {
						xMin = Math.min(xMin, mCurrentPoint.x);
						xMax = Math.max(xMax, mCurrentPoint.x);
						yMin = Math.min(yMin, mCurrentPoint.y);
						yMax = Math.max(yMax, mCurrentPoint.y);
					}
				}
				break;
			case STATE_STORE:
				if (taskList != null) {
					boolean flag = false;
					for (int i = 0; i < taskList.size(); i++) {
						TaskSubBean task = taskList.get(i);
						double lon = task.getLon();
						double lat = task.getLat();
						Point point = new Point((int) (lon * 100000),
								(int) (lat * 100000));
						if (!flag) {
							flag = true;
							xMin = point.x;
							xMax = point.x;
							yMin = point.y;
							yMax = point.y;
						} else {
							xMin = Math.min(xMin, point.x);
							xMax = Math.max(xMax, point.x);
							yMin = Math.min(yMin, point.y);
							yMax = Math.max(yMax, point.y);
						}
						// The icon argument is a fixed base plus i, so each row passes a different
						// value.
						poiAnnotation(i, point, 2130838000 + i,
								task, null, null);
					}
					if (mCurrentPoint != null && mCurrentPoint.x != 0) {
						xMin = Math.min(xMin, mCurrentPoint.x);
						xMax = Math.max(xMax, mCurrentPoint.x);
						yMin = Math.min(yMin, mCurrentPoint.y);
						yMax = Math.max(yMax, mCurrentPoint.y);
					}
				}
				break;
			case STATE_PARTNER:
				if (locationPartnerBean != null) {
					boolean flag = false;
					int maxSize = 0;
					// At most ten peer rows are drawn: with 14 rows maxSize is 10, with 6 rows it
					// is 6.
					if (locationPartnerBean.getRows().size() >= 10) {
						maxSize = 10;
					} else {
						maxSize = locationPartnerBean.getRows().size();
					}
					for (int i = 0; i < maxSize; i++) {
						LocatoinPartnerBean.LocatoinPartnerSubBean sub = locationPartnerBean
								.getRows().get(i);
						double lat = sub.getMonitorRealTimeInfo()
								.getLatitude();
						double lon = sub.getMonitorRealTimeInfo()
								.getLongitude();
						Point point = new Point((int) (lon * 100000),
								(int) (lat * 100000));
						if (!flag) {
							flag = true;
							xMin = point.x;
							xMax = point.x;
							yMin = point.y;
							yMax = point.y;
						} else {
							xMin = Math.min(xMin, point.x);
							xMax = Math.max(xMax, point.x);
							yMin = Math.min(yMin, point.y);
							yMax = Math.max(yMax, point.y);
						}
						poiPartnerAnnotation(i, point, 2130837990
								+ i, sub);
					}
					if (mCurrentPoint != null && mCurrentPoint.x != 0) {
						xMin = Math.min(xMin, mCurrentPoint.x);
						xMax = Math.max(xMax, mCurrentPoint.x);
						yMin = Math.min(yMin, mCurrentPoint.y);
						yMax = Math.max(yMax, mCurrentPoint.y);
					}
				}
				break;
			}

		} else if (currentCustomerType == 100) {
			boolean flag = false;
			// Modules 100 and 101 draw the list held statically by MBCustomerVisitActivity;
			// modules 104 to 106 draw MBCustomerMsgActivity's list.
			if (MBCustomerVisitActivity.getCurrentTaskList() != null) {
				for (int i = 0; i < MBCustomerVisitActivity
						.getCurrentTaskList().size(); i++) {
					TaskSubBean task = MBCustomerVisitActivity
							.getCurrentTaskList().get(i);
					double lon = task.getLon();
					double lat = task.getLat();

					Point point = new Point((int) (lon * 100000),
							(int) (lat * 100000));
					if (!flag) {
						flag = true;
						xMin = point.x;
						xMax = point.x;
						yMin = point.y;
						yMax = point.y;
					} else {
						xMin = Math.min(xMin, point.x);
						xMax = Math.max(xMax, point.x);
						yMin = Math.min(yMin, point.y);
						yMax = Math.max(yMax, point.y);
					}
					poiAnnotation(i, point, 2130837980 + i, task,
							null, null);
				}
				if (mCurrentPoint != null && mCurrentPoint.x != 0) {
					xMin = Math.min(xMin, mCurrentPoint.x);
					xMax = Math.max(xMax, mCurrentPoint.x);
					yMin = Math.min(yMin, mCurrentPoint.y);
					yMax = Math.max(yMax, mCurrentPoint.y);
				}
			}
		} else if (currentCustomerType == 101) {
			boolean flag = false;
			if (MBCustomerVisitActivity.getCurrentTaskList() != null) {
				for (int i = 0; i < MBCustomerVisitActivity
						.getCurrentTaskList().size(); i++) {
					TaskSubBean task = MBCustomerVisitActivity
							.getCurrentTaskList().get(i);
					double lon = task.getLon();
					double lat = task.getLat();
					Point point = new Point((int) (lon * 100000),
							(int) (lat * 100000));
					if (!flag) {
						flag = true;
						xMin = point.x;
						xMax = point.x;
						yMin = point.y;
						yMax = point.y;
					} else {
						xMin = Math.min(xMin, point.x);
						xMax = Math.max(xMax, point.x);
						yMin = Math.min(yMin, point.y);
						yMax = Math.max(yMax, point.y);
					}
					poiAnnotation(i, point, 2130837970 + i,
							task, null, null);
				}
				if (mCurrentPoint != null && mCurrentPoint.x != 0) {
					xMin = Math.min(xMin, mCurrentPoint.x);
					xMax = Math.max(xMax, mCurrentPoint.x);
					yMin = Math.min(yMin, mCurrentPoint.y);
					yMax = Math.max(yMax, mCurrentPoint.y);
				}
			}
		} else if (currentCustomerType == 104 || currentCustomerType == 105||currentCustomerType==106) {
			boolean flag = false;
			if (MBCustomerMsgActivity.getCurrentTaskList() != null) {
				for (int i = 0; i < MBCustomerMsgActivity.getCurrentTaskList()
						.size(); i++) {
					MessageSubBean message = MBCustomerMsgActivity
							.getCurrentTaskList().get(i);
					double lon = message.getLon();
					double lat = message.getLat();
					Point point = new Point((int) (lon * 100000),
							(int) (lat * 100000));
					if (!flag) {
						flag = true;
						xMin = point.x;
						xMax = point.x;
						yMin = point.y;
						yMax = point.y;
					} else {
						xMin = Math.min(xMin, point.x);
						xMax = Math.max(xMax, point.x);
						yMin = Math.min(yMin, point.y);
						yMax = Math.max(yMax, point.y);
					}
					poiAnnotation(i, point, 2130837970 + i,
							null, message, null);
				}
				if (mCurrentPoint != null && mCurrentPoint.x != 0) {
					xMin = Math.min(xMin, mCurrentPoint.x);
					xMax = Math.max(xMax, mCurrentPoint.x);
					yMin = Math.min(yMin, mCurrentPoint.y);
					yMax = Math.max(yMax, mCurrentPoint.y);
				}
			}
		} else if (currentCustomerType == 1001) {
			// Single-client mode. The geometry text is cut between the first '(' and the first ')'
			// and split on a space into longitude, then latitude. Text ending in (120.5 30.25)
			// gives lon 120.5 and lat 30.25.
			String geoText = currentTask.getClientGeo();
			Point point = null;
			if (geoText != null && geoText.length() > 0) {
				int startIndex = geoText.indexOf("(") + 1;
				int endIndex = geoText.indexOf(")");
				String content = geoText.substring(startIndex, endIndex);
				String[] splitStr = content.split(" ");
				double lon = Double.valueOf(splitStr[0]);
				double lat = Double.valueOf(splitStr[1]);
				point = new Point((int) (lon * 100000), (int) (lat * 100000));
			}

			// Missing geometry leaves no point, so the method returns without drawing or moving
			// the map.
			if (point == null) {
				return;
			}
			xMin = point.x;
			xMax = point.x;
			yMin = point.y;
			yMax = point.y;
			if (mCurrentPoint != null && mCurrentPoint.x != 0) {
				xMin = Math.min(xMin, mCurrentPoint.x);
				xMax = Math.max(xMax, mCurrentPoint.x);
				yMin = Math.min(yMin, mCurrentPoint.y);
				yMax = Math.max(yMax, mCurrentPoint.y);
			}
			poiAnnotation(0, point, R.drawable.poi_customer_0, currentTask,
					null, null);

		} else if (currentCustomerType == 1011) {
			String geoText = currentTask.getClientGeo();
			Point point = null;
			if (geoText != null && geoText.length() > 0) {
				int startIndex = geoText.indexOf("(") + 1;
				int endIndex = geoText.indexOf(")");
				String content = geoText.substring(startIndex, endIndex);
				String[] splitStr = content.split(" ");
				double lon = Double.valueOf(splitStr[0]);
				double lat = Double.valueOf(splitStr[1]);
				point = new Point((int) (lon * 100000), (int) (lat * 100000));
			}

			if (point == null) {
				return;
			}
			xMin = point.x;
			xMax = point.x;
			yMin = point.y;
			yMax = point.y;
			if (mCurrentPoint != null && mCurrentPoint.x != 0) {
				xMin = Math.min(xMin, mCurrentPoint.x);
				xMax = Math.max(xMax, mCurrentPoint.x);
				yMin = Math.min(yMin, mCurrentPoint.y);
				yMax = Math.max(yMax, mCurrentPoint.y);
			}
			poiAnnotation(0, point, R.drawable.poi_competition_0, currentTask,
					null, null);
		} else if (currentCustomerType == 2001 || currentCustomerType == 2002
				|| currentCustomerType == 2003) {
			// Modules 2001 to 2003 take the geometry and the name from intent extras, and the name
			// becomes the callout title.
			String geoText = getIntent().getStringExtra("GEO_TEXT");
			String clientName = getIntent().getStringExtra("CUSTOMER_NAME");
			Point point = null;
			if (geoText != null && geoText.length() > 0) {
				int startIndex = geoText.indexOf("(") + 1;
				int endIndex = geoText.indexOf(")");
				String content = geoText.substring(startIndex, endIndex);
				String[] splitStr = content.split(" ");
				double lon = Double.valueOf(splitStr[0]);
				double lat = Double.valueOf(splitStr[1]);
				point = new Point((int) (lon * 100000), (int) (lat * 100000));
			}

			if (point == null) {
				return;
			}
			xMin = point.x;
			xMax = point.x;
			yMin = point.y;
			yMax = point.y;
			if (mCurrentPoint != null && mCurrentPoint.x != 0) {
				xMin = Math.min(xMin, mCurrentPoint.x);
				xMax = Math.max(xMax, mCurrentPoint.x);
				yMin = Math.min(yMin, mCurrentPoint.y);
				yMax = Math.max(yMax, mCurrentPoint.y);
			}
			poiAnnotation(0, point, R.drawable.poi_competition_0, null, null,
					clientName);
		}

		// Fits the collected box plus 400 world units on each side. With x from 12050000 to
		// 12060000, the area spans 12049600 to 12060400. Any bound equal to zero skips the refit.
		if (Math.abs(xMin) > 0 && Math.abs(xMax) > 0 && Math.abs(yMin) > 0
				&& Math.abs(yMax) > 0) {
			Log.d(getClass().getSimpleName(), "xMin=" + xMin + "yMin=" + yMin
					+ "xMax=" + xMax + "yMax=" + yMax);
			Rect area = new Rect(xMin - 400, yMin - 400, xMax + 400, yMax + 400);
			mRenderer.fitWorldArea(area);
			mDemoMapView.zoomChange();
		}
	}

	/**
	 * 隐藏地图上的点
	 */
	private void hidePois() {
		// Removes the annotations from the map but keeps mPointList, so a later module-103 redraw
		// removes the same entries again before clearing the list.
		for (CustomAnnotation info : mPointList) {
			mRenderer.removeAnnotation(info);
		}
	}

	/**
	 * 创建结束标识
	 *
	 * @param point
	 */
	private void createEndIcon(Point point, String pointName) {
		// Builds the destination marker drawn when guidance starts. The centered pivot puts the
		// icon's middle on the point, and the callout shows the name without side icons. The
		// marker is kept in mAnnot so that route changes can hide its callout and a confirmed
		// cancel during guidance can remove it.
		Vector2D pivot = new Vector2D(0.5f, 0.5f);
		mAnnot = new CustomAnnotation(2, point, 1,
				pivot,
				BitmapFactory.decodeResource(getResources(), R.drawable.hotel));
		mAnnot.setClickable(true);
		mAnnot.setSelected(true);
		CalloutStyle calloutStyle = mAnnot.getCalloutStyle();
		calloutStyle.leftIcon = 0;
		calloutStyle.rightIcon = 0;
		mAnnot.setCalloutStyle(calloutStyle);
		mAnnot.setTitle(pointName);
		mAnnot.showCallout(true);
		mRenderer.addAnnotation(mAnnot);
	}

	/**
	 * 创建点图标
	 *
	 * @param point
	 */
	private void poiAnnotation(int index, Point point, int icon,
							   TaskSubBean task, MessageSubBean message, String clientN) {
		// Adds one list point with id index+100 and tag index+1, so the first row gets id 100 and
		// tag 1. The title comes from the task, else from the message, else from clientN, and the
		// callout starts hidden. Every annotation added here is recorded in mPointList.
		Vector2D pivot = new Vector2D(0.5f, 0.5f);
		CustomAnnotation mCustomAnnotation = new CustomAnnotation(
				3, point, index + 100, pivot,
				BitmapFactory.decodeResource(getResources(), icon));
		CalloutStyle style = mCustomAnnotation.getCalloutStyle();
		style.leftIcon = 0;
		style.rightIcon = 0;
		style.anchor = new Vector2D(.4f, .2f);
		style.titleColor = Color.WHITE;
		mCustomAnnotation.setCalloutStyle(style);
		mCustomAnnotation.setClickable(true);
		mCustomAnnotation.setTag(index + 1);
		String name = "";
		if (task != null) {
			name = task.getClientName();
		} else if (message != null) {
			name = message.getCustomerName();
		} else {
			name = clientN;
		}
		mCustomAnnotation.setTitle(name);
		mCustomAnnotation.showCallout(false);
		mRenderer.addAnnotation(mCustomAnnotation);
		mPointList.add(mCustomAnnotation);
	}

	/**
	 * 创建同行点图标
	 *
	 * @param point
	 */
	private void poiPartnerAnnotation(int index, Point point, int icon,
									  LocatoinPartnerBean.LocatoinPartnerSubBean sub) {
		// Works like poiAnnotation, except that the id is the plain index and the title is the
		// peer's name; showCallout is not called here.
		Vector2D pivot = new Vector2D(0.5f, 0.5f);
		CustomAnnotation mCustomAnnotation = new CustomAnnotation(
				3, point, index, pivot,
				BitmapFactory.decodeResource(getResources(), icon));
		CalloutStyle style = mCustomAnnotation.getCalloutStyle();
		style.leftIcon = 0;
		style.rightIcon = 0;
		style.titleColor = Color.WHITE;
		style.anchor = new Vector2D(.4f, .2f);
		mCustomAnnotation.setCalloutStyle(style);
		mCustomAnnotation.setClickable(true);
		mCustomAnnotation.setTag(index + 1);
		String name = "";
		name = sub.getProperties().getName();
		mCustomAnnotation.setTitle(name);
		mRenderer.addAnnotation(mCustomAnnotation);
		mPointList.add(mCustomAnnotation);
	}

	/**
	 * 恢复原来显示， 去掉地址等信息
	 */
	private void recoverPoiStyle() {
		// Resets each list point's callout anchor and side icons to the values poiAnnotation sets;
		// delRoute, delRouteByBus and a planning failure call this.
		for (CustomAnnotation info : mPointList) {
			CalloutStyle style = info.getCalloutStyle();
			if (style != null) {
				style.anchor = new Vector2D(.4f, .2f);
				style.leftIcon = 0;
				style.rightIcon = 0;
				info.setCalloutStyle(style);
			}
		}
	}

	/**
	 * 初始化界面
	 */
	public void initView() {
		mZoomInImageView = (ImageButton) findViewById(R.id.btn_zoom_in);
		mZoomOutImageView = (ImageButton) findViewById(R.id.btn_zoom_out);
		mZoomInImageView.setOnClickListener(this);
		mZoomOutImageView.setOnClickListener(this);
		findViewById(R.id.btn_zoom_in_location).setOnClickListener(this);
		findViewById(R.id.btn_zoom_out_location).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_navi_lock).setOnClickListener(this);
		findViewById(R.id.btn_navi_lock_location).setOnClickListener(this);
		mNaviBus = (ImageButton) findViewById(R.id.ibtn_bus);
		mNaviBus.setOnClickListener(this);
		mNaviCar = (ImageButton) findViewById(R.id.ibtn_car);
		mNaviCar.setOnClickListener(this);
		mNaviWalk = (ImageButton) findViewById(R.id.ibtn_walk);
		mNaviWalk.setOnClickListener(this);
		findViewById(R.id.tv_navi_route_type).setOnClickListener(this);
		findViewById(R.id.btn_start_navi).setOnClickListener(this);
		findViewById(R.id.ib_del_navi).setOnClickListener(this);
		mNaviPreview = (ImageView) findViewById(R.id.btn_map_preview);
		mNaviPreview.setOnClickListener(this);
		mNaviTmc = (ImageView) findViewById(R.id.btn_map_tmc);// tmc
		mNaviTmc.setOnClickListener(this);
		mLocProgressBar = (ProgressBar) findViewById(R.id.psb_loc);
		mCustomAddressProgressBar = (ProgressBar) findViewById(R.id.pb_custom_address);
		layoutNaviType = (RelativeLayout) findViewById(R.id.layout_nav_type);
		layoutNavPriority=(RelativeLayout) findViewById(R.id.layout_nav_priority);
		textCurrent = (TextView) findViewById(R.id.text_current_position);
		btnStartPoi = (ImageButton) findViewById(R.id.btn_start_poi);
		btnStartPoi.setOnClickListener(this);
		layoutNavMap = (RelativeLayout) findViewById(R.id.layout_nav_map);
		listNavDetail = (ListView) findViewById(R.id.list_nav_detail);
		btnNavList = (ImageButton) findViewById(R.id.btn_nav_list);
		btnNavList.setOnClickListener(this);
		findViewById(R.id.iv_route_detail_list).setOnClickListener(this);
		findViewById(R.id.customer_navi_attr_1).setOnClickListener(this);

		findViewById(R.id.iv_route_detail_list2).setOnClickListener(this);
		findViewById(R.id.tv_route_detail_list2).setOnClickListener(this);

		findViewById(R.id.iv_route_detail_list3).setOnClickListener(this);
		findViewById(R.id.tv_route_detail_list3).setOnClickListener(this);
		btnBackMap = (ImageButton) findViewById(R.id.btn_back_map);
		btnBackMap.setOnClickListener(this);
		layoutNavDetail = (LinearLayout) findViewById(R.id.layout_nav_detail);
		layoutCurrentPosition = (RelativeLayout) findViewById(R.id.layout_current_position);
		layoutCustomPostionInfo = (RelativeLayout) findViewById(R.id.layout_custom_position_info);
		// Returns false, so this listener does not consume touches on the info panel.
		layoutCustomPostionInfo.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
		mTvCutomName = (TextView) findViewById(R.id.custom_name);
		mTvCutomAddress = (TextView) findViewById(R.id.custom_address);
		layoutSettingPoi = (LinearLayout) findViewById(R.id.layout_setting_poi);
		btnSave = (ImageButton) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		mBtnRoutePlan = (ImageButton) findViewById(R.id.ib_route_plan);
		mBtnRoutePlan.setOnClickListener(this);
		mBtnWay = (ImageButton) findViewById(R.id.ib_way_point);
		mBtnWay.setOnClickListener(this);
		// While start-picking mode is active (btnSave visible), a press converts the screen point
		// to world units, makes it the new start and replaces the start marker. Every event is
		// consumed.
		layoutSettingPoi.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (btnSave.getVisibility() == View.VISIBLE) {
						PointF coordinate = new PointF(ev.getX(), ev.getY());
						Point point = mRenderer.screen2World(coordinate);
						mCurrentPoint = point;
						Vector2D pivot = new Vector2D(0.4f, 1.0f);

						if (customerPointAnnotation != null) {
							mRenderer
									.removeAnnotation(customerPointAnnotation);
						}
						customerPointAnnotation = new CustomAnnotation(
								2, point, 10000,
								pivot, BitmapFactory.decodeResource(
										getResources(),
										R.drawable.img_setting_start));
						customerPointAnnotation.setClickable(false);
						mRenderer.addAnnotation(customerPointAnnotation);

					}
					break;
				case MotionEvent.ACTION_UP:
					// Runs on every release, even when no marker was placed, so the current start
					// is reverse-geocoded again under the curr tag.
					mCurrentReverseGeocoder.start(mCurrentPoint);
					break;
				}

				return true;
			}
		});
		// Starts in the searching state: the GPS icon animates until navigation updates report a
		// fix.
		gpsChange(1);
	}

	/**
	 * 初始化导航对象
	 */
	private void initNavi() {
		// A zero point stands for "no fix yet"; showPois skips positions whose x is 0.
		mCurrentPoint = new Point();
		try {
			mDemoMapView = (DemoMapView) findViewById(R.id.glView_navi);
			mDemoMapView.setZoomHandler(handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mNaviSetting = NaviSetting.getInstance();
		NaviSessionParams params = new NaviSessionParams();
		params.modules = 63;
		params.expandViewHeight = 512;
		params.expandViewWidth = params.expandViewHeight;
		params.expandViewSmallFontSize = 22;
		params.expandViewBigFontSize = 30;
		params.useNaviCoreGPS = true;
		params.autoTakeRoute = true;
		params.autoReroute = true;
		params.allowManualStartMode = true;
		params.debugGPSMode = false;
		// The session is a shared instance. It is initialized with this activity as its event
		// handler and paused at once, so isNaviPaused stays true until btn_start_navi resumes it;
		// many checks in this class read that as "no active guidance".
		mNaviSession = NaviSession.getInstance();
		try {
			// 初始化
			mNaviSession.init(this, this, params);
			mNaviSession.pauseNavi();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 设置导航模式
		mNaviSession.setNaviMode(1);
		mNaviSetting.setRouteDirectionsFlag(0);
		// 设置导航方式
		mNaviSetting.setRouteMethod(1);
		// 设置搜索模式
		mNaviSetting.setPoiQueryMode(0);
		mNaviSession.enableDestinationOrientation(true);
		CameraSystem.setFilterMode(1);

		// debugGPSMode is set to false above, so this replay block is skipped.
		if (params.debugGPSMode) /* 用于调试查看 */ {
			mNaviSession.GPSDebuggerLoad("gps_log2.info");
			Log.d("[GPSDebugger]",
					"frames = " + mNaviSession.GPSDebuggerGetFrameNumber());
			mNaviSession.GPSDebuggerGetFrameNumber();
			mNaviSession.GPSDebuggerGetFrameNumber();
			mNaviSession.GPSDebuggerSetSpeed(2);
			mNaviSession.GPSDebuggerPlay();
		}
	}

	/**
	 * 初始化反向地理编码位置的搜索
	 */
	private void initInverseCode() {
		PoiQueryInitParams param = new PoiQueryInitParams();
		try {
			PoiQuery.getInstance().init(param);
			// The user-data strings curr and point come back in onReverseGeoRequest and tell the
			// two geocoders apart. If init throws, the error is only logged, and the geocoders may
			// stay null.
			mCurrentReverseGeocoder = new ReverseGeocoder(this, "curr");
			mCurrentReverseGeocoder
					.setMode(0);
			mPointReverseGeocoder = new ReverseGeocoder(this, "point");
			mPointReverseGeocoder
					.setMode(0);
		} catch (Exception e) {
			Log.e("[MBCCustomerVisitMapActivity]",
					"Error on initializing the PoiQuery Environment -> Reason: "
							+ e.getMessage());
		}
	}

	/**
	 * 初始化位置服务
	 */
	private void initGps() {
		// Called from handler message 1, once the map is ready.
		GpsTracker.getInstance().registerGpsTrackerListener(this, null);
	}

	/**
	 * GPS状态改变的时候，回调
	 */
	public void onGPSEvent(int event, Object arg1) {
		// Event 0 marks a fix and event 1 a lost fix. The shared gpsLocationed flag set here is
		// read by navigation updates to pick the GPS icon.
		switch (event) {
			case 0:
				NaviManager.getNaviManager().gpsLocationed = true;
				mDemoMapView.showCarIcon(true);
				break;
			case 1:// 掉卫星
				NaviManager.getNaviManager().gpsLocationed = false;
				mDemoMapView.showCarIcon(false);
				Toast.makeText(MBCustomerVisitMapActivity.this, "卫星失去连接",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}

	/**
	 * 初始化pop对象
	 */
	private void initPopWindow() {
		// A new popup is built on every open; btn_start_poi dismisses it instead when it is
		// already showing.
		View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.grid_navi_popup,null);
		pwMyPopWindow = new PopupWindow(contentView,GraphicsUtil.dip2px(this, 130), GraphicsUtil.dip2px(this, 105));
		pwMyPopWindow.setBackgroundDrawable(new BitmapDrawable());
		pwMyPopWindow.setContentView(contentView);
		RelativeLayout layoutContact = (RelativeLayout) contentView
				.findViewById(R.id.layout_navi_curr);
		layoutContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keeps the GPS position as the route start.
				mPositionIndex = 1;
				pwMyPopWindow.dismiss();
			}
		});

		RelativeLayout layoutSetting = (RelativeLayout) contentView
				.findViewById(R.id.layout_navi_start);// 导航列表
		layoutSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Enters start-picking mode: the save button and the touch layer appear and the
				// route controls hide, until btn_save restores them.
				mPositionIndex = 2;
				btnNavList.setVisibility(View.GONE);
				btnSave.setVisibility(View.VISIBLE);
				layoutSettingPoi.setVisibility(View.VISIBLE);
				layoutNavPriority.setVisibility(View.GONE);
				layoutCurrentPosition.setVisibility(View.GONE);
				pwMyPopWindow.dismiss();
			}
		});

		// A focusable, outside-touchable popup with a background drawable is dismissed by a tap
		// outside it.
		pwMyPopWindow.setFocusable(true);
		pwMyPopWindow.setOutsideTouchable(true);
		pwMyPopWindow.showAsDropDown(btnStartPoi, 0, 2);
	}

	/**
	 * 设置驾车路线导航
	 */
	private void setCarRoute() {
		// Plans only when both a start and an end exist; otherwise nothing happens. The walk
		// setting chooses walking (type 3) or car (type 2) before setRoute plans, and isFirstNavi
		// is cleared on the first walking plan.
		if (mCurrentPoint != null && mEndPoint != null) {
			if (mNaviSetting.getWalkRoute()) {
				if (isFirstNavi) {
					isFirstNavi = false;
					mNaviSetting.setWalkRoute(true);
					mNaviTypeIndex = 3;
					setRoute();
				} else {
					if (mNaviSetting.getWalkRoute()) {
						mNaviSetting.setWalkRoute(true);
						mNaviTypeIndex = 3;
						setRoute();
					} else {
						alertDialog("提示", "起终点距离较近，建议启用步行导航。",
								1);
					}
				}
			} else {
				mNaviSetting.setWalkRoute(false);
				mNaviTypeIndex = 2;
				setRoute();
			}
		}
	}

	/**
	 * 设置路线
	 */
	private void setRoute() {
		// Bus overlays and any previous route are cleared first, so the new plan does not draw
		// over old ones. mRouteBase and mRouteCollection stay null until the session reports a
		// result.
		delBusRoute();
		if (mNaviSession != null && mDemoMapView != null) {
			mNaviSession.removeRoute();
			mDemoMapView.removeRoute();
		}
		mRouteBase = null;
		mRouteCollection = null;
		if (mAnnot != null) {
			mAnnot.showCallout(false);
		}
		// The start, the destination and up to three waypoints go to the map view; then planning
		// starts with the current route preference.
		mDemoMapView.setStartPoint(mCurrentPoint, mCurrentPointName);
		mDemoMapView.setDestination(mEndPoint, mEndPointName);
		if (mWayPointList != null && mWayPointList.size() > 0) {
			for (PoiFavorite info : mWayPointList) {
				mDemoMapView.setWayPoint(info);
			}
		}
		// onNaviSessionEvent dismisses the dialog on success (event 3) or failure (event 5); it is
		// dismissed here if planning cannot start.
		progressDialog();
		boolean rflag = mDemoMapView.startRoute(mCarNaviIndex);
		if (!rflag) {
			Toast.makeText(MBCustomerVisitMapActivity.this, "请设置起终点",
					Toast.LENGTH_SHORT).show();
			myDialog.dismiss();
		}
	}

	@Override
	public void onNaviSessionEvent(int event, Object data) {
		switch (event) {
			// Planning finished. The route matching mCarNaviIndex is taken from the collection and
			// the start selector is hidden. Type 2 then shows the car controls, and type 3 shows
			// the detail button.
			case 3:// 路线规划完成
				NaviSpeaker.enqueue("路线规划完毕");
				mRouteCollection = (RouteCollection) data;
				changeRoute(mRouteCollection.routes[mCarNaviIndex]);
				showOrHiddenDelNavBtn(true);
				mNaviPreview.setVisibility(View.VISIBLE);
				mNaviTmc.setVisibility(View.VISIBLE);
				if (mNaviTypeIndex == 2) {
					findViewById(R.id.layout_car_route).setVisibility(
							View.VISIBLE);
					findViewById(R.id.layout_walkNavi).setVisibility(
							View.GONE);
					btnNavList.setVisibility(View.GONE);
				} else if (mNaviTypeIndex == 3) {
					findViewById(R.id.layout_car_route).setVisibility(
							View.GONE);
					findViewById(R.id.layout_walkNavi).setVisibility(
							View.GONE);
					btnNavList.setVisibility(View.VISIBLE);
				}
				if (myDialog != null) {
					myDialog.dismiss();
				}
				layoutCurrentPosition.setVisibility(View.GONE);
				layoutCustomPostionInfo.setVisibility(View.GONE);
				break;
			// Reroute: isReroute makes the next event 25 only clear the flag instead of removing
			// the route.
			case 4:// 重新规划完成
				isReroute = true;
				mRouteBase = (RouteBase) data;
				changeRoute(mRouteBase);
				break;
			// On failure, delRoute resets the route screen and errCode 1 to 13 becomes a toast;
			// any other code shows nothing.
			case 5:// 路线规划失败
				isReroute = false;
				RouterErrorInfo re = (RouterErrorInfo) data;
				mRouteDetailItems.clear();
				NaviSpeaker.enqueue("路线规划失败");
				delRoute();
				recoverPoiStyle();
				if (myDialog != null) {
					myDialog.dismiss();
				}
				String msg = null;

				switch (re.errCode) {
					case 1:
						msg = "起点和终点距离太近";
						break;
					case 2:
						msg = "设置起点失败";
						break;
					case 3:
						msg = "设置终点失败";
						break;
					case 4:
						msg = "路线计算失败";
						break;
					case 5:
						msg = "缺少途径省份数据";
						break;
					case 6:
						msg = "没有足够的内存可以使用";
						break;
					case 7:
						msg = "网络连接错误";
						break;
					case 8:
						msg = "起点所在位置没有数据";
						break;
					case 9:
						msg = "重点所在位置没有数据";
						break;
					case 10:
						msg = "途经点所在位置没有数据";
						break;
					case 11:
						msg = "起点所在位置数据授权错误";
						break;
					case 12:
						msg = "终点所在位置数据授权错误";
						break;
					case 13:
						msg = "途经点所在位置数据授权错误";
						break;
				}
				if (msg != null) {
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}
				break;
			case 8:// 导航位置更新
				NaviSessionData d = (NaviSessionData) data;
				float ori = 0;
				// Turns the heading by -90 degrees within 0 to 360: 30 becomes 300, and 180
				// becomes 90.
				if (d.carOri < 90) {
					ori = d.carOri + 270f;
				} else {
					ori = d.carOri - 90f;
				}
				mDemoMapView.showCarIcon(true);
				if (NaviManager.getNaviManager().gpsLocationed) {
					gpsChange(0);
					mDemoMapView.showCarIcon(true);
				} else {
					gpsChange(1);
					mDemoMapView.showCarIcon(false);
				}
				if (mDemoMapView == null) {
					return;
				}
				if (mDemoMapView.isInited()) {
					// The bar value is turnIconProgress/128 scaled to 10,000,000; a progress of 64
					// gives 0.5 and a bar value of 5,000,000.
					double b = ((double) d.turnIconProgress / 128);
					int distanceToTurn = d.distanceToTurn;
					boolean hasTurn = d.hasTurn;
					if (hasTurn) {
						ProgressBar bar = (ProgressBar) findViewById(R.id.pb_navi_progress_bar);
						bar.setProgress((int) (10000000 * b)); // 图标进度
						String turnDistanceStr = NaviCoreUtil
								.distance2String(distanceToTurn,
										1,
										false).distanceString;
						((TextView) findViewById(R.id.tv_carDistance))
								.setText(turnDistanceStr);
						((TextView) findViewById(R.id.tv_route_name))
								.setText(d.nextRoadName);
						findViewById(R.id.carOri).setBackgroundResource(
								MNaviElements.imgActions[d.turnIcon]);
					}
					// Remaining kilometres are (length - travelled)/1000: 12500 and 2500 give 10
					// and the text 10千米. remainingTime/60 is integer division, so 125 seconds
					// shows 2分钟. The car position also becomes the start for any later replanning.
					if (mRouteBase != null) {
						double len = mRouteBase.getLength(); // 路程总长
						double flen = (len - d.travelledDistance) / 1000;
						DecimalFormat df = new DecimalFormat("#.##千米");
						((TextView) findViewById(R.id.btn_car_dis)).setText(df
								.format(flen));
						((TextView) findViewById(R.id.btn_car_time))
								.setText(d.remainingTime / 60 + "分钟");
						((TextView) findViewById(R.id.tv_car_start_name))
								.setText(d.roadName);
						mDemoMapView.setCarOriented(ori);
						mDemoMapView.setCarPosition(d.carPos);
						mCurrentPoint = d.carPos;
						mDemoMapView.drawArrow(mRouteBase);
						mDemoMapView.drawCameras(CameraSystem.getCameras());
					}
				}

				break;
			// Redraws the session's route with the current preference index and the TMC flag.
			case 14:// TMC路线更新
				if (mNaviSession != null) {
					mDemoMapView.setRoute(mNaviSession.getRoute(),
							mCarNaviIndex, isTmc);
				}
				break;
			// Event 25 removes the route, unless a replan has set isReroute; in that case one
			// event is absorbed and the flag cleared.
			case 25:
				if (!isReroute) {
					delRoute();
				} else {
					isReroute = false;
				}
				break;
			case 28:
				mDemoMapView.delArrow();
				break;
			default:
				break;
		}
	}

	/**
	 * gps状态改变
	 */
	private void gpsChange(int status) {
		// Status 0 shows the fixed GPS icon. Any other value switches to the animated drawable and
		// starts it if it is not already running.
		if (status == 0) {
			findViewById(R.id.carOri).setBackgroundResource(
					R.drawable.gps_state_4);
		} else {
			findViewById(R.id.carOri).setBackgroundResource(R.anim.anim_gps);
			AnimationDrawable anim = (AnimationDrawable) findViewById(
					R.id.carOri).getBackground();
			if (!anim.isRunning()) {
				anim.start();
			}
		}
	}

	/**
	 * Set by a reroute, by carRoute and walkRoute when a route exists, and by spinner replanning;
	 * cleared by a planning failure or by an absorbed event 25.
	 */
	boolean isReroute = false;

	/**
	 * 更改路线
	 */
	private void changeRoute(RouteBase routeBase) {
		// A null route is ignored, so an unmatched walking choice leaves the current route
		// unchanged. Walking routes (type 3) are drawn but not taken by the session.
		if (routeBase != null) {
			mRouteBase = routeBase;
			if (mNaviTypeIndex != 3) {
				mNaviSession.takeRoute((RouteBase) mRouteBase);
			}
			// Fits the route's bounding box, padded by 400 world units on each side.
			Rect area = new Rect(mRouteBase.getBoundingBox().left - 400,
					mRouteBase.getBoundingBox().top - 400,
					mRouteBase.getBoundingBox().right + 400,
					mRouteBase.getBoundingBox().bottom + 400);
			mRenderer.fitWorldArea(area);

			int num = mRouteBase.getDescriptionNumber();
			// The list is refilled in place because the detail adapter is built on this same list
			// object.
			mRouteDetailItems.clear();
			for (int i = 0; i < num; i++) {
				mRouteDetailItems.add((RouteDescriptionItem) mRouteBase
						.getDescriptionItem(i, Integer.MAX_VALUE));
			}
			if (mRouteDetailAdapter != null) {
				mRouteDetailAdapter.notifyDataSetChanged();
			}
			// 刷新出行信息
			double flen = mRouteBase.getLength();
			flen = flen / 1000;
			DecimalFormat df = new DecimalFormat("#.##千米");
			((TextView) findViewById(R.id.tv_car_des)).setText(mRouteBase
					.getEstimatedTime() / 60 + "分钟" + File.separator + df.format(flen));
			((TextView) findViewById(R.id.btn_car_des)).setText(mRouteBase
					.getEstimatedTime() / 60 + "分钟" + File.separator + df.format(flen));
			((TextView) findViewById(R.id.btn_car_dis)).setText(df
					.format(flen));
			((TextView) findViewById(R.id.btn_car_time)).setText(mRouteBase
					.getEstimatedTime() / 60 + "分钟");
			((TextView) findViewById(R.id.tv_car_start_name)).setText("定位中……");
			// Header state 2 shows the detail-list button and the route preference bar.
			changeShowHead(2);
			mDemoMapView.setRoute(mRouteBase, 0, isTmc);

		}
	}

	/**
	 * 格式化文本
	 */
	public static void customFormat(String pattern, double value) {
		DecimalFormat myFormatter = new DecimalFormat(pattern);
		myFormatter.format(value);
	}

	/**
	 * 显示对话框
	 */
	private void progressDialog() {
		// Each call replaces myDialog with a new dialog; it is cancelable, so the user can close
		// it while planning runs.
		myDialog = new ProgressDialog(this);
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.setMessage("算路中，请稍后");
		myDialog.setIndeterminate(false);
		myDialog.setCancelable(true);
		myDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors btn_back: during guidance the title is hidden, an open detail panel is closed,
		// and otherwise goBack asks before leaving. The back key is always consumed; other keys
		// return false.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (!mNaviSession.isNaviPaused())
				findViewById(R.id.layout_title).setVisibility(View.GONE);
			if (layoutNavDetail.getVisibility() == View.VISIBLE) {
				btnBackMap.setVisibility(View.GONE);
				layoutNavMap.setVisibility(View.VISIBLE);
				layoutNaviType.setVisibility(View.VISIBLE);
				btnNavList.setVisibility(View.VISIBLE);
				layoutNavDetail.setVisibility(View.GONE);
			} else {
				goBack();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onReverseGeoRequest(ReverseGeocoder mReverseGeocoder,
			int event, int errorNo, Object userData) {
		// Event 2 is success and event 3 failure. On success both spinners hide, whichever
		// geocoder answered.
		switch (event) {
			case 2:// 反向地理编码完成
				mLocProgressBar.setVisibility(View.GONE);
				mCustomAddressProgressBar.setVisibility(View.GONE);
				// A curr result labels the start: index 0 or 1 as the current position, index 2 as
				// a picked position, and the name also becomes the route start name. A point
				// result fills the info panel's address.
				if ("curr".equals(String.valueOf(userData))) {
					if (mPositionIndex == 0) {
						ReverseGeocoderDetail result = mCurrentReverseGeocoder
								.getResult();
						textCurrent.setText("当前位置：" + result.poiName);
						mCurrentPointName = result.poiName;
					}
					if (mPositionIndex == 1) {
						ReverseGeocoderDetail result = mCurrentReverseGeocoder
								.getResult();
						textCurrent.setText("当前位置：" + result.poiName);
						mCurrentPointName = result.poiName;
					} else if (mPositionIndex == 2) {
						ReverseGeocoderDetail result = mCurrentReverseGeocoder
								.getResult();
						textCurrent.setText("选取位置：" + result.poiName);
						mCurrentPointName = result.poiName;
					}
				} else if ("point".equals(String.valueOf(userData))) {
					ReverseGeocoderDetail result = mPointReverseGeocoder
							.getResult();
					mTvCutomAddress.setText(result.poiAddress);
				}
				break;
			case 3:// 反向地理编码失败
				String msg = null;
				// Codes 0 to 5 map to messages; any other code shows a generic failure toast
				// directly.
				switch (errorNo) {
					case 0:
						msg = "无错误";
						break;
					case 1:
						msg = "取消搜索操作";
						break;
					case 2:
						msg = "获取位置信息失败";
						break;
					case 3:
						msg = "没有本地离线数据";
						break;
					case 4:
						msg = "网络错误";
						break;
					case 5:
						msg = "没有权限";
						break;
					default:
						Toast.makeText(MBCustomerVisitMapActivity.this,
								"获取位置信息失败", Toast.LENGTH_SHORT).show();
				}
				if (msg != null) {
					Toast.makeText(MBCustomerVisitMapActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mDemoMapView != null) {
			mDemoMapView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Index 0 makes the first fix applied by update redraw the points, and makes curr geocode
		// results label the current position.
		mPositionIndex = 0;
		if (mDemoMapView != null) {
			mDemoMapView.onResume();
		}
	}

	@Override
	public void onDestroy() {
		// Teardown releases the map view, the application registration, the call listener and the
		// shared session, in that order. mNaviSession is null afterwards, so nothing may use it
		// later.
		super.onDestroy();
		if (mDemoMapView != null) {
			mDemoMapView.onDestroy();
		}
		((MBApplication) getApplication()).detach(this);
		mDemoMapView = null;
		phoneEndListener();
		mNaviSession.cleanup();
		mNaviSession = null;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		// On each release, adds a fixed, non-clickable annotation at a fixed world point. Every
		// event is consumed.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				Vector2D pivot = new Vector2D(0, 0);
				CustomAnnotation mCustomAnnotation = new CustomAnnotation(
						2, new Point(11643492,
						3993833), 10000, pivot,
						BitmapFactory.decodeResource(getResources(),
								R.drawable.poi_competition_1));
				CalloutStyle style = mCustomAnnotation.getCalloutStyle();
				style.leftIcon = 0;
				style.rightIcon = 0;
				style.anchor = new Vector2D(.5f, 0);
				mCustomAnnotation.setCalloutStyle(style);
				mCustomAnnotation.setClickable(false);
				mCustomAnnotation.setTitle("姓名：王五 \n电话：13000000000");
				mRenderer.addAnnotation(mCustomAnnotation);
				break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// If the detail panel is open, back closes it; otherwise goBack confirms before
			// finishing.
			case R.id.btn_back:
				if (!mNaviSession.isNaviPaused())
					findViewById(R.id.layout_title).setVisibility(View.GONE);
				if (layoutNavDetail.getVisibility() == View.VISIBLE) {
					btnBackMap.setVisibility(View.GONE);
					layoutNavMap.setVisibility(View.VISIBLE);
					layoutNaviType.setVisibility(View.VISIBLE);
					btnNavList.setVisibility(View.VISIBLE);
					layoutNavDetail.setVisibility(View.GONE);
				} else {
					goBack();
				}
				break;
			case R.id.ibtn_bus:// 公交导航
				busRoute();
				break;
			case R.id.ibtn_car:
				// The car and walk buttons reset the route preference to 0 before replanning.
				mCarNaviIndex = 0;// 重置驾车路线偏好
				carRoute();// 驾车导航
				break;
			case R.id.ibtn_walk:
				mCarNaviIndex = 0;// 重置驾车路线偏好
				walkRoute();// 步行导航
				break;
			// The zoom-in cases fall through, so both buttons share one action; the map view
			// updates the enabled state of both zoom buttons.
			case R.id.btn_zoom_in: // 放大

			case R.id.btn_zoom_in_location:
				mDemoMapView.mapZoomIn(mZoomInImageView, mZoomOutImageView);
				break;
			case R.id.btn_zoom_out:// 缩小
			case R.id.btn_zoom_out_location:
				mDemoMapView.mapZoomOut(mZoomInImageView, mZoomOutImageView);
				break;

			// Leaves start-picking mode and restores the header state recorded in mTitleIndex; the
			// priority bar returns only if the detail button is showing.
			case R.id.btn_save:// 设置选取的位置点
				changeShowHead(mTitleIndex);
				layoutSettingPoi.setVisibility(View.GONE);
				btnSave.setVisibility(View.GONE);
				if (btnNavList.getVisibility() == View.VISIBLE) {
					layoutNavPriority.setVisibility(View.VISIBLE);
				}
				layoutCurrentPosition.setVisibility(View.VISIBLE);
				break;
			// These two also show the title, then fall through into the shared detail action.
			case R.id.iv_route_detail_list:
			case R.id.customer_navi_attr_1:
				findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
			case R.id.btn_nav_list:
			case R.id.iv_route_detail_list2:
			case R.id.tv_route_detail_list2:
			case R.id.iv_route_detail_list3:
			case R.id.tv_route_detail_list3:
				// In bus mode, this opens the bus screen, with show/detail if bus results exist
				// and init otherwise. Car and walk modes show the detail list, which needs a route
				// with at least one step.
				if (mNaviTypeIndex == 1) {
					Intent busIntent = new Intent(MBCustomerVisitMapActivity.this, MBBusActivity.class);
					intentParam(busIntent);
					if (NaviManager.getNaviManager().getmResultObjects() != null && NaviManager.getNaviManager().getmResultObjects().length > 0) {
						busIntent.putExtra("_form", "show");
						busIntent.putExtra("_data", "detail");
					} else {
						busIntent.putExtra("_form", "init");
					}

					startActivity(busIntent);
				} else {
					if (mRouteBase != null) {
						if (mRouteDetailItems.size() > 0) {
							showRouteDetail(true);
							mRouteDetailAdapter = new MBNavDetailListAdapter(MBCustomerVisitMapActivity.this, mRenderer, mRouteDetailItems);
							listNavDetail.setAdapter(mRouteDetailAdapter);
							layoutNaviType.setVisibility(View.GONE);
						} else {
							Toast.makeText(MBCustomerVisitMapActivity.this, "没有路线信息",Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(MBCustomerVisitMapActivity.this, "请先规划路线", Toast.LENGTH_SHORT).show();
					}
				}

				break;
			// Like back, but never leaves the screen: it only closes the detail panel if it is
			// open.
			case R.id.btn_back_map:
                if (!mNaviSession.isNaviPaused())
                    findViewById(R.id.layout_title).setVisibility(View.GONE);
                if (layoutNavDetail.getVisibility() == View.VISIBLE) {
                    btnBackMap.setVisibility(View.GONE);
                    layoutNavMap.setVisibility(View.VISIBLE);
                    layoutNaviType.setVisibility(View.VISIBLE);
                    layoutNavDetail.setVisibility(View.GONE);
                }
                break;
			case R.id.tv_navi_route_type:// 切换路线面板
				// Car mode offers the four fixed preferences (request 1000); walking mode lists
				// one label for each non-null route in the collection (request 9999).
				if (mNaviTypeIndex == 2) {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("spinner_list", mNaviTypeList);
					intent.setClass(MBCustomerVisitMapActivity.this, MBSingleSpinner.class);
					startActivityForResult(intent, 1000);
				}else if(mNaviTypeIndex == 3){
					if(mRouteCollection!=null && mRouteCollection.num!=0){
						ArrayList<String> walkTypes = new ArrayList<String>();
						for(int i=0;i<mRouteCollection.routes.length;i++) {
							RouteBase rb = mRouteCollection.routes[i];
							if(rb!= null) {
								String str = "方案" + (i + 1);
								walkTypes.add(str);
							}
						}
						Intent intent = new Intent();
						intent.putStringArrayListExtra("spinner_list", walkTypes);
						intent.setClass(
								MBCustomerVisitMapActivity.this, MBSingleSpinner.class);
						startActivityForResult(intent, 9999);
					}
				}
				break;
			case R.id.ib_del_navi:// 删除路线
				goBack();

				break;
			// Starting guidance needs GPS enabled; otherwise the settings prompt appears. On
			// start, the list points are hidden, the destination marker is drawn, manual start
			// ends, and a paused session resumes with call monitoring.
			case R.id.btn_start_navi:// 开始导航
				mDemoMapView.lockCar(false);
				if (!mDemoMapView.isOpenGps()) {
					alertDialog("提示", "导航必需要开启GPS设备，是否开启？", 3);
				} else {
					findViewById(R.id.layout_title).setVisibility(View.GONE);
					findViewById(R.id.btn_map_preview).setVisibility(View.GONE);
					findViewById(R.id.layout_car_route).setVisibility(View.GONE);
					findViewById(R.id.layout_car_navi).setVisibility(View.VISIBLE);
					findViewById(R.id.layout_navi_top_info).setVisibility(View.VISIBLE);
					hidePois();
					// 绘制终点图标
					createEndIcon(mEndPoint, mEndPointName);
					mNaviSession.endManeualStartState();

					if (mNaviSession.isNaviPaused()) {
						mNaviSession.resumeNavi();
						phoneStartListener();
					}

				}
				break;
			case R.id.ib_route_plan:// 重新规划路线
				Intent busIntent = new Intent(MBCustomerVisitMapActivity.this,MBBusActivity.class);
				// When a route exists, the last tapped point (mWayPointFav from message 4) becomes
				// the destination, so mWayPointFav must already be set. Waypoints are cleared
				// before the bus screen opens.
				if (mNaviSession.getRoute() != null) {
					mEndPoint = mWayPointFav.pos;
					mEndPointName = mWayPointFav.name;
				}
				if (mWayPointList != null && mWayTagList != null) {
					mWayPointList.clear();
					mWayTagList.clear();
				}
				intentParam(busIntent);
				busIntent.putExtra("_form", "init");
				startActivity(busIntent);
				break;
			case R.id.ib_way_point:// 添加途径点
				// Same toggle as handler message 2, applied to the tapped point; afterwards the
				// route controls are shown again.
				if (mWayTagList.contains(mWayPointFav.type)) {
					for (PoiFavorite info : mWayPointList) {
						if (info.pos.x == mWayPointFav.pos.x
								&& info.pos.y == mWayPointFav.pos.y) {
							mWayPointList.remove(info);
							break;
						}
					}
					for (int i = 0; i < mWayTagList.size(); i++) {
						if (mWayPointFav.type == mWayTagList.get(i)) {
							mWayTagList.remove(i);
							break;
						}
					}
					setCarRoute();
				} else {
					if (mWayPointList.size() < 3) {
						boolean isContain = false;
						for (PoiFavorite info : mWayPointList) {
							if (info.pos.x == mWayPointFav.pos.x
									&& info.pos.y == mWayPointFav.pos.y) {
								isContain = true;
								break;
							}
						}
						if (isContain) {
							Toast.makeText(MBCustomerVisitMapActivity.this,
									"此点已经加为途经点", Toast.LENGTH_LONG).show();
						} else {
							mWayPointList.add(mWayPointFav);
							mWayTagList.add(mWayPointFav.type);
							setCarRoute();
						}
					} else {
						Toast.makeText(MBCustomerVisitMapActivity.this,
								"最多添加三个途经点", Toast.LENGTH_LONG).show();
					}
				}
				btnNavList.setVisibility(View.VISIBLE);
				layoutNaviType.setVisibility(View.VISIBLE);
				layoutCurrentPosition.setVisibility(View.VISIBLE);
				findViewById(R.id.layout_car_route).setVisibility(View.VISIBLE);

				break;
			case R.id.btn_navi_lock:
			case R.id.btn_navi_lock_location:
				// Locking needs a network connection; the map recentres on the car and the lock
				// state flips.
				if (!isNetworkConnected(MBCustomerVisitMapActivity.this)) {
					showToast("请开启网络服务!");
				} else {
					mRenderer.setWorldCenter(mDemoMapView.getCarPosition()); // 锁车
					boolean islock = mDemoMapView.carIsLocked();
					if (islock) { // 取消锁车
						mDemoMapView.lockCar(false);
					} else {
						mDemoMapView.lockCar(true);
					}
				}
				break;
			case R.id.btn_map_tmc: // TMC信息
				// TMC can be turned off at any time, but only turned on while the session mode is
				// not 0.
				if (isTmc) {
					isTmc = false;
					mNaviTmc.setBackgroundResource(R.drawable.btn_tmc_close_bg);
					mDemoMapView.setRouteTmc(isTmc);
				} else {
					if (mNaviSession.getNaviMode() == 0) {// 离线
						Toast.makeText(MBCustomerVisitMapActivity.this,
								"离线模式不能开启TMC", Toast.LENGTH_SHORT).show();
					} else {
						isTmc = true;
						mNaviTmc.setBackgroundResource(R.drawable.btn_tmc_open_bg);
						mDemoMapView.setRouteTmc(isTmc);
					}
				}
				break;
			case R.id.btn_map_preview: // 导航预览
				// Bus preview fits the area NaviManager stores; car and walk fit the route's box.
				if (mRenderer != null) {
					if (mNaviTypeIndex == 1) {
						mRenderer.fitWorldArea(NaviManager.getNaviManager()
								.getmRect());
					} else if (mNaviTypeIndex == 2
							|| mNaviTypeIndex == 3) {
						mRenderer.fitWorldArea(mRouteBase.getBoundingBox());
					}
				}
				break;
			case R.id.btn_start_poi:// 开始地址下拉显示
				if (pwMyPopWindow != null && pwMyPopWindow.isShowing()) {
					pwMyPopWindow.dismiss();
				} else {
					initPopWindow();
				}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that come back without data are ignored.
		if (data != null) {
			switch (requestCode) {
				case 1000:// 驾车方案
					// The chosen preference triggers a replan, and isReroute keeps the following
					// event 25 from clearing the route. A missing index arrives as -1.
					int index = data.getIntExtra("spinner_select_index", -1);
					mCarNaviIndex = index;
					isReroute = true;
					boolean rflag = mDemoMapView.startRoute(mCarNaviIndex);
					progressDialog();
					if (!rflag) {
						Toast.makeText(MBCustomerVisitMapActivity.this,
								"请设置起终点", Toast.LENGTH_SHORT).show();
						myDialog.dismiss();
					}
					break;
				case 9999:// 步行方案
					// Example: routes [r0, null, r2] gave the labels 方案1 and 方案3. Choosing
					// position 1 skips the null without counting it and picks r2. An index of -1
					// matches nothing, and changeRoute ignores the resulting null.
					int routeIndex = data.getIntExtra("spinner_select_index", -1);
					// Labels were built only for non-null routes, so the index counts those routes.
					RouteBase rb = null;
					for (int i = 0, n = 0; i < mRouteCollection.routes.length; i++) {
						if (mRouteCollection.routes[i] != null && n++ == routeIndex) {
							rb = mRouteCollection.routes[i];
							break;
						}
					}
					changeRoute(rb);
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 公交导航
	 */
	public void busRoute() {
		mNaviSetting.setRouteMethod(1); // 设置当前模式为公交想要查找的类型
		// During guidance, a confirm dialog (index 10) opens the bus screen in init mode.
		// Otherwise existing bus results are shown (show/parent), and the start and info panels
		// are cleared.
		if (!mNaviSession.isNaviPaused()) {
			alertDialog("提示", "当前正在导航过程中，是否切换为公交导航？", 10);
		} else {
			Intent busIntent = new Intent(MBCustomerVisitMapActivity.this,
					MBBusActivity.class);
			intentParam(busIntent);
			if (NaviManager.getNaviManager().getmResultObjects() != null&& NaviManager.getNaviManager().getmResultObjects().length > 0) {
				busIntent.putExtra("_form", "show");
				busIntent.putExtra("_data", "parent");
			} else {
				busIntent.putExtra("_form", "init");
			}
			startActivity(busIntent);
			layoutCurrentPosition.setVisibility(View.GONE);
			layoutCustomPostionInfo.setVisibility(View.GONE);
			mTvCutomName.setText("");
			mTvCutomAddress.setText("");
			layoutCurrentPosition.setVisibility(View.GONE);
			findViewById(R.id.layout_walkNavi).setVisibility(View.GONE);
		}
	}

	/**
	 * 驾车导航
	 */
	public void carRoute() {
		// An existing route sets isReroute, which makes the next event 25 skip delRoute. During
		// guidance a confirm dialog (index 5) does the switch. Otherwise type 2 is set on the
		// registered map activity, the buttons are refreshed, the session is paused and a car plan
		// starts.
		if (mNaviSession.getRoute() != null) {
			isReroute = true;
		}
		if (!mNaviSession.isNaviPaused()) {
			alertDialog("提示", "当前正在导航过程中，是否切换为驾车导航？",
					5);
		} else {
			NaviManager.getNaviManager().getmMapActivity().mNaviTypeIndex = 2;
			changeNaviType();
			mNaviSetting.setWalkRoute(false);
			pauseNavi();
			layoutNaviType.setVisibility(View.VISIBLE);
			setCarRoute();
		}
	}

	/**
	 * 步行导航
	 */
	public void walkRoute() {
		// Always sets route method 2, and isReroute when a route exists. If not already walking,
		// it switches like carRoute, with confirm index 4 during guidance.
		if (mNaviSession.getRoute() != null) {
			isReroute = true;
		}
		mNaviSetting.setRouteMethod(2); // 设置当前路线规划模式为步行类型
		if (mNaviTypeIndex != 3) {
			if (!mNaviSession.isNaviPaused()) {
				alertDialog("提示", "当前正在导航过程中，是否切换为步行导航？",
						4);
			} else {
				NaviManager.getNaviManager().getmMapActivity().mNaviTypeIndex = 3;
				changeNaviType();
				mNaviSetting.setWalkRoute(true);
				pauseNavi();
				layoutNaviType.setVisibility(View.VISIBLE);
				setCarRoute();
			}
		}
	}

	/**
	 * 暂停导航
	 */
	private void pauseNavi() {
		// Pauses only a running session; unlike myPauseNavi, it leaves the call listener and the
		// sound setting alone.
		if (!mNaviSession.isNaviPaused()) {
			mNaviSession.pauseNavi();
		}
	}

	/**
	 * 导航出行详情界面跳转
	 *
	 * @param flag
	 */
	public void showRouteDetail(boolean flag) {

		// true swaps the map for the detail list; false restores the map with the info panel
		// visible.
		if (flag) {
			btnNavList.setVisibility(View.GONE);
			btnBackMap.setVisibility(View.VISIBLE);
			layoutNavMap.setVisibility(View.GONE);
			layoutCustomPostionInfo.setVisibility(View.GONE);
			layoutNavDetail.setVisibility(View.VISIBLE);
		} else {
			btnNavList.setVisibility(View.VISIBLE);
			btnBackMap.setVisibility(View.GONE);
			layoutNavMap.setVisibility(View.VISIBLE);
			layoutCustomPostionInfo.setVisibility(View.VISIBLE);
			layoutNavDetail.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示删除导航的button
	 *
	 * @param flag
	 */
	private void showOrHiddenDelNavBtn(boolean flag) {
		// true hides the start selector while a route exists. false returns to the no-route state:
		// if start-picking was active, the picked marker is removed, the start reverts to the GPS
		// fix saved by update and is geocoded again. The header then goes back to state 1.
		if (flag) {
			btnStartPoi.setVisibility(View.GONE);
		} else {
			if (mAnnot != null) {
				mAnnot.showCallout(false);
			}
			if (btnSave.getVisibility() == View.VISIBLE) {
				if (customerPointAnnotation != null) {
					mRenderer.removeAnnotation(customerPointAnnotation);
				}
				mCurrentPoint = mOldCurrentPoint;
				mPositionIndex = 1;
				mCurrentReverseGeocoder.start(mCurrentPoint);
			}
			btnNavList.setVisibility(View.GONE);
			btnStartPoi.setVisibility(View.VISIBLE);

			mNaviPreview.setVisibility(View.GONE);
			mNaviTmc.setVisibility(View.GONE);
			naviAnnotIndex = 0;
			recoverPoiStyle();
			changeShowHead(1);
		}
	}

	/**
	 * Hides the list button, the save button and the priority bar, then shows what the requested
	 * state needs. Only states 1 and 2 are remembered in mTitleIndex, so btn_save can restore them
	 * after state 3.
	 */
	private void changeShowHead(int index) {
		btnNavList.setVisibility(View.GONE);
		btnSave.setVisibility(View.GONE);
		layoutNavPriority.setVisibility(View.GONE);
		switch (index) {
			case 1:// 目前位置
				mTitleIndex = index;
				break;
			case 2:// 设置位置
				mTitleIndex = index;
				btnNavList.setVisibility(View.VISIBLE);
				layoutNavPriority.setVisibility(View.VISIBLE);
				break;
			case 3:// 设置起点
				btnSave.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * 改变导航类型
	 */
	public void changeNaviType() {
		// Resets all three mode buttons, then highlights the one for mNaviTypeIndex. The
		// route-type selector is shown for car and hidden for bus; walking leaves it as it was.
		findViewById(R.id.ibtn_bus).setBackgroundResource(
				R.drawable.btn_bus_normal);
		findViewById(R.id.ibtn_car).setBackgroundResource(
				R.drawable.btn_car_normal);
		findViewById(R.id.ibtn_walk).setBackgroundResource(
				R.drawable.btn_walk_normal);
		switch (mNaviTypeIndex) {
			case 1:
				findViewById(R.id.ibtn_bus).setBackgroundResource(
						R.drawable.btn_bus_pressed);
				findViewById(R.id.tv_navi_route_type).setVisibility(View.GONE);
				break;
			case 2:
				findViewById(R.id.ibtn_car).setBackgroundResource(
						R.drawable.btn_car_pressed);
				findViewById(R.id.tv_navi_route_type).setVisibility(
						View.VISIBLE);
				break;
			case 3:
				findViewById(R.id.ibtn_walk).setBackgroundResource(
						R.drawable.btn_walk_pressed);
				break;
		}
	}

	/**
	 * Passes start and end to the bus screen as world units under "sx", "sy", "ex", "ey", with the
	 * end name under "en". The end is passed only once it is set.
	 */
	private void intentParam(Intent busIntent) {
		busIntent.putExtra("sx", mCurrentPoint.x);
		busIntent.putExtra("sy", mCurrentPoint.y);
		if (mEndPoint != null) {
			busIntent.putExtra("ex", mEndPoint.x);
			busIntent.putExtra("ey", mEndPoint.y);
			busIntent.putExtra("en", mEndPointName);
		}
	}

	/**
	 * 开始监听来电状态
	 */
	private void phoneStartListener() {
		// Registered only when guidance starts, and removed by myPauseNavi and onDestroy.
		tele
				.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	private void phoneEndListener() {
		tele.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Mutes guidance speech while the phone rings and restores it on idle; other call states leave
	 * the sound unchanged. Nothing happens when NaviManager holds no map activity.
	 */
	private class MyPhoneLis extends PhoneStateListener {

		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			if (NaviManager.getNaviManager().getmMapActivity() != null) {
				switch (state) {
					case TelephonyManager.CALL_STATE_IDLE:
						mNaviSession.enableSound(true);
						break;
					case TelephonyManager.CALL_STATE_RINGING:
						mNaviSession.enableSound(false);
						break;
				}
			}
		}
	}

	/**
	 * The index selects the positive action: 1 plans walking, 2 cancels the route and waypoints, 3
	 * opens location settings, 4 and 5 switch to walking or car, 6 cancels and closes, 7 to 9 load
	 * clients, stores or peers, and 10 opens bus planning. Only index 1 also acts on cancel, where
	 * it plans by car instead.
	 */
	private void alertDialog(String title, String content, final int index) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (index) {
							case 1:
								mNaviSetting.setWalkRoute(true);
								mNaviTypeIndex = 3;
								setRoute();

								break;
							case 2:
								// During guidance, the list points hidden at start are restored
								// and the destination marker removed before the route is cleared.
								if (!mNaviSession.isNaviPaused()) {
									showPois();
									mRenderer.removeAnnotation(mAnnot);
								}
								delRoute();
								if (mWayPointList != null && mWayTagList != null) {
									mWayPointList.clear();
									mWayTagList.clear();
								}
								break;
							case 3:
								Intent intent = new Intent();
								intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								break;
							case 4:
								mNaviTypeIndex = 3;
								mNaviSetting.setWalkRoute(true);
								pauseNavi();
								setCarRoute();
								break;
							case 5:
								mNaviTypeIndex = 2;
								mNaviSetting.setWalkRoute(false);
								pauseNavi();
								setCarRoute();
								break;

							case 6:
								delRoute();
								finish();
								break;
							case 7:
								customerBtn();
								break;
							case 8:
								storeBtn();
								break;
							case 9:
								partnerBtn();
								break;
							case 10:// 公交导航
								Intent busIntent = new Intent(
										MBCustomerVisitMapActivity.this,
										MBBusActivity.class);
								intentParam(busIntent);
								busIntent.putExtra("_form", "init");
								startActivity(busIntent);
								break;

						}

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (index) {
					case 1:
						mNaviSetting.setWalkRoute(false);
						mNaviTypeIndex = 2;
						setRoute();
						break;
				}

			}
		}).show();
	}

	/**
	 * 取消当前设置的路线，恢复默认显示界面
	 */
	public void delRoute() {
		// Restores the no-route screen. Guidance is stopped with myPauseNavi before the route is
		// removed; then bus overlays are cleared and the start selector comes back.
		findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_car_navi).setVisibility(View.GONE);
		findViewById(R.id.layout_car_route).setVisibility(View.GONE);
		findViewById(R.id.layout_walkNavi).setVisibility(View.GONE);
		findViewById(R.id.layout_navi_top_info).setVisibility(View.GONE);
		layoutCurrentPosition.setVisibility(View.VISIBLE);
		layoutNaviType.setVisibility(View.GONE);
		myPauseNavi();
		if (mNaviSession != null && mDemoMapView != null) {
			mNaviSession.removeRoute();
			mDemoMapView.removeRoute();
		}
		mRouteBase = null;
		mRouteCollection = null;

		delBusRoute();
		showOrHiddenDelNavBtn(false);
	}

	/**
	 * 公交回掉时调用
	 */
	public void delRouteByBus() {
		// Switches to bus mode and drops the car or walking route, the waypoints and the TMC
		// button, leaving the other panels as they are.
		mNaviTypeIndex = 1;
		pauseNavi();
		if (mNaviSession != null && mDemoMapView != null) {
			mNaviSession.removeRoute();
			mDemoMapView.removeRoute();
		}
		mRouteBase = null;
		mRouteCollection = null;
		if (mAnnot != null) {
			mAnnot.showCallout(false);
		}
		mNaviTmc.setVisibility(View.GONE);
		if (mWayPointList != null && mWayTagList != null) {
			mWayPointList.clear();
			mWayTagList.clear();
		}
		recoverPoiStyle();
	}

	/**
	 * 删除公交绘制的路线
	 */
	public void delBusRoute() {
		// Bus overlays are kept in NaviManager. After they are removed, both lists are nulled, and
		// goBack reads a null polyline list as "no bus route".
		if (NaviManager.getNaviManager().getPolyLineList() != null) {
			for (PolylineOverlay info : NaviManager.getNaviManager()
					.getPolyLineList()) {
				info.setHidden(true);
				NaviManager.getNaviManager().getmMapView().getMapRenderer()
						.removeOverlay(info);
			}
			NaviManager.getNaviManager().getPolyLineList().clear();
			NaviManager.getNaviManager().setPolyLineList(null);
		}
		if (NaviManager.getNaviManager().getCustomAnnotList() != null) {
			for (CustomAnnotation info : NaviManager.getNaviManager()
					.getCustomAnnotList()) {
				info.showCallout(false);
				mRenderer.removeAnnotation(info);
			}
			NaviManager.getNaviManager().getCustomAnnotList().clear();
			NaviManager.getNaviManager().setCustomAnnotList(null);
		}
	}

	private void myPauseNavi() {
		// Stops running guidance fully: it pauses, stops call monitoring, and re-enables sound
		// that a ringing call may have muted. Any simulation is ended too.
		if (!mNaviSession.isNaviPaused()) {
			mNaviSession.pauseNavi();
			phoneEndListener();
			mNaviSession.enableSound(true);
		}
		if (mNaviSession.isInSimulation()) {
			mNaviSession.endSimulation();
		}
	}

	private void goBack() {
		// With a session route or bus overlays, cancelling needs confirmation (index 2) and the
		// screen stays; with neither, the activity finishes.
		if (mNaviSession.getRoute() != null) {
			if (mNaviSession.isNaviPaused()) {
				alertDialog("提示", "确定取消当前规划的路线？",
						2);
			} else {
				alertDialog("提示", "当前正在导航中确定取消导航？",
						2);
			}
		} else {
			if (NaviManager.getNaviManager().getPolyLineList() != null) {
			alertDialog("提示", "确定取消当前规划的路线？",
					2);
			} else {
				finish();
			}
		}
	}

	/**
	 * 加载 客户
	 */
	private void customerBtn() {
		// Clears any route, then draws up to ten cached client tasks. With no cache it shows
		// progress and requests the first ten, whose response reaches handler(int, Object).
		delRoute();
		currentState = STATE_CUSTOMER;
		taskList = new MBTaskManager(1001).getTasks(-1, -1, 0, 10);
		if (taskList != null && taskList.size() > 0) {
			showPois();
		} else {
			showProgress();
			startTask(1001, 0, 10);
		}
	}

	public void walk() {
		// Works like walkRoute, but without changing the route method, the button highlight or
		// isReroute.
		if (mNaviTypeIndex != 3) {
			if (!mNaviSession.isNaviPaused()) {
				alertDialog("提示", "当前正在导航过程中，是否切换为步行导航？",
						4);
			} else {
				mNaviTypeIndex = 3;
				mNaviSetting.setWalkRoute(true);
				pauseNavi();
				setCarRoute();
			}
		}
	}

	/**
	 * 加载 店面
	 */
	private void storeBtn() {
		// Same flow as customerBtn, for store tasks under type 1002.
		delRoute();
		currentState = STATE_STORE;
		taskList = new MBTaskManager(1002).getTasks(-1, -1, 0, 10);
		if (taskList != null && taskList.size() > 0) {
			showPois();
		} else {
			showProgress();
			startTask(1002, 0, 10);
		}

	}

	/**
	 * 加载 附近同行
	 */
	private void partnerBtn() {
		// Draws the cached peers if any rows exist. Otherwise it requests them for the stored
		// monitorId with includeSelf false, and the response reaches handler(int, Object).
		currentState = STATE_PARTNER;
		if (locationPartnerBean != null&& locationPartnerBean.getRows().size() > 0) {
			showPois();
		} else {
			showProgress();
			String definitionID = share.getString("monitorId");
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("definitionIds", definitionID);
				map.put("includeSelf", "false");
				socketPartner = new HttpLoader(MBHttpURL.getGetPartnerUrl(),
						InterfaceType.LOCATION_PARTNER,
						MBCustomerVisitMapActivity.this,
						MBCustomerVisitMapActivity.this, map,
						STATE_PARTNER);
				socketPartner.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void dialogDismissHandler() {
		// Cancels whichever requests exist when the progress dialog is dismissed.
		if (task != null) {
			task.cancel();
		}
		if (socketPartner != null) {
			socketPartner.cancel();
		}
	}

	@Override
	public void handler(Object object) {
	}

	@Override
	public void handler(int state, Object object) {
		// currentState, not the state argument, decides how the response is read. A message of 0
		// counts as success; every message is also passed to checkMessageState.
		dismissProgress();
		TaskMessageBean taskBeanList = null;
		if (object != null) {
			if (currentState != STATE_PARTNER) {
				TaskBean taskBean = (TaskBean) object;
				String message = taskBean.getMessage();
				checkMessageState(message);
				if (message.equals("0")) {
					taskBeanList = ((TaskBean) object).getData();
					// Each row's geometry is parsed between the first '(' and ')' into a point, so
					// every row needs non-null geometry holding two space-separated numbers.
					for (TaskSubBean taskSubBean : taskBeanList.getRows()) {
						String geoText = taskSubBean.getClientGeo();
						int startIndex = geoText.indexOf("(") + 1;
						int endIndex = geoText.indexOf(")");
						String content = geoText.substring(startIndex, endIndex);
						String[] splitStr = content.split(" ");
						double lon = Double.valueOf(splitStr[0]);
						double lat = Double.valueOf(splitStr[1]);
						Point point = new Point((int) (lon * 100000),
								(int) (lat * 100000));
						taskSubBean.setPoint(point);
					}
				}
			} else {
				locationPartnerBean = (LocatoinPartnerBean) object;
				String message = locationPartnerBean.getMessage();
				checkMessageState(message);
				if (message.equals("0")) {
					// Peer success posts 1003, so showPois runs on the handler.
					handler.sendEmptyMessage(1003);
				}
			}
			// Client and store results store the total under a key for their type and set lat, lon
			// and point on each row. They then save the rows to the local cache read by
			// customerBtn or storeBtn, and post the matching reload message.
			if (currentState == STATE_CUSTOMER && taskBeanList != null) {
				int size = taskBeanList.getSize();
				share.putInt("total_customer", size);
				taskList = taskBeanList.getRows();
				for (TaskSubBean taskSubBean : taskList) {
					String geoText = taskSubBean.getClientGeo();
					int startIndex = geoText.indexOf("(") + 1;
					int endIndex = geoText.indexOf(")");
					String content = geoText.substring(startIndex, endIndex);
					String[] splitStr = content.split(" ");
					double lon = Double.valueOf(splitStr[0]);
					double lat = Double.valueOf(splitStr[1]);
					taskSubBean.setLat(lat);
					taskSubBean.setLon(lon);
					Point point = new Point((int) (lon * 100000),
							(int) (lat * 100000));
					taskSubBean.setPoint(point);
				}

				new MBTaskManager(taskBeanList.getRows(), 1001).saveTasks();
				handler.sendEmptyMessage(1001);
			} else if (currentState == STATE_STORE && taskBeanList != null) {
				int size = taskBeanList.getSize();
				share.putInt("total_store_inspection", size);
				taskList = taskBeanList.getRows();
				for (TaskSubBean taskSubBean : taskList) {
					String geoText = taskSubBean.getClientGeo();
					int startIndex = geoText.indexOf("(") + 1;
					int endIndex = geoText.indexOf(")");
					String content = geoText.substring(startIndex, endIndex);
					String[] splitStr = content.split(" ");
					double lon = Double.valueOf(splitStr[0]);
					double lat = Double.valueOf(splitStr[1]);
					Point point = new Point((int) (lon * 100000),
							(int) (lat * 100000));
					taskSubBean.setLat(lat);
					taskSubBean.setLon(lon);
					taskSubBean.setPoint(point);
				}
				new MBTaskManager(taskBeanList.getRows(), 1002).saveTasks();
				handler.sendEmptyMessage(1002);
			}
		}
	}

	/**
	 * 请求任务列表
	 *
	 */
	private void startTask(int type, int start, int max) {
		// Builds the task-list request: type 1001 asks for module customervisit and type 1002 for
		// shopinspect, paged by start and max. The type is passed to HttpLoader together with this
		// activity as callback.
		String monitorID = share.getString("monitorId");
		Map<String, String> map = new HashMap<String, String>();
		try {
			switch (type) {
				case 1001:
					map.put("module", "customervisit");
					break;
				case 1002:
					map.put("module", "shopinspect");
					break;
			}
			map.put("executorId", monitorID);
			map.put("start", start + "");
			map.put("max", max + "");
			task = new HttpLoader(MBHttpURL.getTaskListUrl(),
					InterfaceType.TASK, MBCustomerVisitMapActivity.this,
					MBCustomerVisitMapActivity.this, map, type);
			task.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handler(int code, int state) {

	}

	@Override
	public void handler(String error) {
		// Request errors close the progress dialog and show the error text.
		dismissProgress();
		showDialog(error);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches that reach the activity also dismiss the info panel when they fall outside it.
		if (layoutCustomPostionInfo.getVisibility() == View.VISIBLE) {
			inRangeOfView(layoutCustomPostionInfo, ev);
		}
		return super.onTouchEvent(ev);
	}

	// 是否正在执行隐藏动画
	boolean isAnit = false;

	/**
	 * 判断触摸点是否在view范围内，不在则隐藏信息面板
	 */
	private boolean inRangeOfView(View view, MotionEvent ev) {
		// While the hide animation runs (isAnit), touches are ignored and false is returned. A
		// touch outside the view's screen rectangle starts the fade and returns false; when the
		// animation ends, the panel goes GONE and the guard clears. A touch inside returns true.
		if (!isAnit) {
			boolean flag = false;
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			// Screen position is compared against the event's screen coordinates.
			if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth())
					|| ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())) {
				isAnit = true;
				Animation anim1 = AnimationUtils.loadAnimation(this,
						R.anim.top_fade_in);
				anim1.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						layoutCustomPostionInfo.setVisibility(View.GONE);
						isAnit = false;
					}
				});
				layoutCustomPostionInfo.startAnimation(anim1);
			} else {
				flag = true;
			}
			return flag;
		}
		return false;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only the first location is applied (isLoc). isLoc clears only once mRenderer exists, so
		// fixes that arrive before the map is ready are retried.
		Location location = (Location) data;
		if (location != null) {
			try {
				if (isLoc) {
					// set changes the existing Point in place, and mOldCurrentPoint then refers to
					// that same object. A later start pick assigns a new Point to mCurrentPoint,
					// so mOldCurrentPoint keeps the GPS fix that showOrHiddenDelNavBtn restores.
					mCurrentPoint.set(
							(int) (location.getLongitude() * 100000),
							(int) (location.getLatitude() * 100000));
					mOldCurrentPoint = mCurrentPoint;
					if (customerPointAnnotation != null && mNaviSession != null && mNaviSession.isNaviPaused()) {
						mRenderer.removeAnnotation(customerPointAnnotation);
					}

					if (mRenderer != null) {
						isLoc = false;
						mRenderer.setZoomLevel(0);
						mDemoMapView.showCarIcon(true);
						mRenderer.setWorldCenter(mCurrentPoint);
						mCurrentReverseGeocoder.start(mCurrentPoint);
						mDemoMapView.setCarPosition(mCurrentPoint);
						// The points are redrawn unless the screen is in the current-position or
						// picked-start state (1 or 2); onResume sets 0, so the first fix after a
						// resume redraws them.
						if (mPositionIndex != 1 && mPositionIndex != 2) {
							showPois();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

}
