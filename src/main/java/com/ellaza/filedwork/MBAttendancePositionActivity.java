/*
 * Runs the attendance check-in screen: a map shows the user's position and the attendance points
 * of the current rule, and two buttons send a check-in or check-out. onCreate loads the user's
 * settings row and asks for today's records. The map view then posts message 1 to handler, which
 * fetches the renderer, draws the user, and requests the rule; the rule's reply (message 3) sets
 * the photo flags and draws the points. Every network reply arrives through one of the MBCallBack
 * handler methods and is re-posted to ahandler or handler on the main thread, where the buttons
 * and the "monitor_attendance" preference are updated. Fields set on a button click (workFlag,
 * currentAttendanceState, inTakePhoto) are read later by dialogs, onActivityResult and the
 * callbacks, so they must be set before the request goes out.
 */
package com.ellaza.filedwork;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.util.Log;
import com.google.gson.Gson;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.http.MBHttpAttendancePicSave;
import com.ellaza.filedwork.http.upload.FormFile;
import com.ellaza.filedwork.model.bean.SetBean;
import com.ellaza.filedwork.model.bean.parser.AttendanceBean;
import com.ellaza.filedwork.model.bean.parser.AttendanceDetailBean;
import com.ellaza.filedwork.model.bean.parser.AttendanceListBean;
import com.ellaza.filedwork.model.bean.parser.AttendanceRuleBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.dao.DBManager;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.resource.DemoMapView;
import com.ellaza.filedwork.util.CalendarUtil;
import com.ellaza.filedwork.util.DateUtils;
import com.ellaza.filedwork.util.FileSaveUtil;
import com.ellaza.filedwork.util.ToolUtil;
import com.ellaza.map.CalloutStyle;
import com.ellaza.map.CircleOverlay;
import com.ellaza.map.CustomAnnotation;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.Vector2D;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * 考勤打卡
 */
public class MBAttendancePositionActivity extends BaseActivity implements View.OnClickListener, BaseActivity.MBCallBack {

	private ImageButton btnBack;			// 返回按钮
	private ImageView mZoomInImageView = null;		// 放大按钮
	private ImageView mZoomOutImageView = null;	    // 缩小按钮
	private Button btnWork = null;		// 上班签到
	private Button btnRest = null;		// 下班签到
	/**
	 * Tapping this area opens the attendance list screen.
	 */
	private RelativeLayout layoutMsg = null;
	/**
	 * Opens MBAttendanceActivity with the rule values under request code 1000, whose return
	 * refetches the records and the rule.
	 */
	private ImageButton btnCalender = null;

	private DemoMapView mDemoMapView = null;	// 自定义MapView

	private MapRenderer mRenderer = null;
	/**
	 * One overlay serves both roles: it starts on the user's point, then each enabled attendance
	 * point recenters it and sets its radius, so after a rule reply it sits on the last enabled
	 * point.
	 */
	private CircleOverlay mCircle = null;		// 圆点覆盖物
	private int mMonthViewCurrentYear = 0;
	private TextView textName, textCurrentMonth;

	/**
	 * Taken when the activity is built; only used for the month header text.
	 */
	private Calendar calStartDate = Calendar.getInstance();
	/**
	 * Becomes true after the first usable location reaches update(); later locations are then
	 * ignored.
	 */
	private boolean firstLocation;
	/**
	 * 1 when the rule reply has result true, 0 when there is no rule; passed to the calendar
	 * screen.
	 */
	private int flag;
	private boolean takePhotoFlag, takeOutPhotoFlag;
	/**
	 * Markers of the attendance points currently on the map, kept so a new rule reply can remove
	 * them before drawing again.
	 */
	private List<CustomAnnotation> mPointList = new ArrayList<CustomAnnotation>();

	private DBManager dbManager;
	private MGisSharedPreference share;
	/**
	 * Settings row of the logged-in user; getHint() == 1 starts ClockService after a check result.
	 */
	private SetBean querySetting;
	/**
	 * Bounds of the user's point and the drawn attendance points, in the same integer units as
	 * mPoint (degrees × 100000).
	 */
	private int xMin = 0, xMax = 0, yMin = 0, yMax = 0;
	/**
	 * Either the rule's name or "无考勤规则"; passed to the calendar screen.
	 */
	private String checkHour = "";

	/**
	 * 1 when the rule requires a photo for check-in or check-out; decides whether a click opens
	 * the photo upload screen or sends the check directly.
	 */
	private int isInTakePhoto, isOutTakePhoto;

	/**
	 * These codes are also passed to HttpLoader as the request type, so each reply comes back to
	 * ahandler carrying the same value as Message.what. Code 1 also picks the check-in URL in
	 * startAttendance.
	 */
	public static final int ATTENDANCE_CHECKIN = 1;
	private static final int ATTENDANCE_CHECKOUT = 2;
	private static final int ATTENDANCE_CURRENT_STATE = 3;

	/**
	 * 0 after a check-in click, 1 after a check-out click; the "不提交" dialog button and
	 * onActivityResult case 1 read it to decide which button to mark.
	 */
	private int workFlag;
	/**
	 * Name and precision of the first drawn attendance point, e.g. "A(200.0)".
	 */
	private String workName = "";
	/**
	 * Passed as check_type to the photo screen and reused as the message code when that screen's
	 * result is replayed into ahandler.
	 */
	private int currentAttendanceState;

	private ImageButton btnPosition;
	/**
	 * The user's position in map units, mutated in place by location updates, the locate button
	 * and the map-ready message.
	 */
	private Point mPoint;

	/**
	 * The single marker for the user's position; each redraw removes the old one first so only one
	 * is on the map.
	 */
	private CustomAnnotation customerPointAnnotation = null;

	/**
	 * Besides loading the layout and settings, this detaches and re-attaches the activity to
	 * MBApplication, whose notifications arrive in update() as Location objects.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance_pos);
		share = MGisSharedPreference.getInstance(this);
		dbManager = new DBManager(this);
		// A missing row comes back with a null user id; it is then filled with the current id and
		// stored so later reads of the hint setting find it.
		querySetting = dbManager.query(share.getString("user_id"));
		if (querySetting.getUserid() == null) {
			querySetting.setUserid(share.getString("user_id"));
			dbManager.add(querySetting);
		}
		layoutMsg = (RelativeLayout) findViewById(R.id.data_layout);
		layoutMsg.setOnClickListener(this);
		btnWork = (Button) findViewById(R.id.btn_work_start);
		btnWork.setOnClickListener(this);
		btnRest = (Button) findViewById(R.id.btn_work_end);
		btnRest.setOnClickListener(this);

		((MBApplication) getApplication()).detach(this);
		((MBApplication) getApplication()).attach(this);

		mPoint = new Point();
		textName = (TextView) findViewById(R.id.text_attendence_name);
		String monitorName = share.getString("monitorName");
		textName.setText("您好," + monitorName);
		textCurrentMonth = (TextView) findViewById(R.id.text_attendence_month);
		// Calendar.MONTH is zero-based, hence the +1: March gives index 2, shown as month 3.
		String text = calStartDate.get(Calendar.YEAR) + "年"
				+ CalendarUtil.LeftPad_Tow_Zero(calStartDate.get(Calendar.MONTH) + 1) + "月";
		textCurrentMonth.setText(text);
		initMap();
		initView();
		// Only today's records are requested here; the rule request waits until the map renderer
		// exists.
		if (!isNetworkConnected(this)) {
			showToast("网络不可用!");
		} else {
			startAttendanceDetail(DateUtils.getTime());
		}
	}

	private void initMap() {
		mDemoMapView = (DemoMapView) findViewById(R.id.glView_mapview);
		mDemoMapView.showCarIcon(false);
		// The map view posts its ready message (case 1) and zoom state (case 100) to this handler.
		mDemoMapView.setZoomHandler(handler);
	}

	/**
	 * mCircle is created around mPoint while it is still unset; it only reaches the renderer in
	 * handler case 1, after mPoint has been filled.
	 */
	private void initView() {
		mZoomInImageView = (ImageView) findViewById(R.id.btn_zoom_in);
		mZoomOutImageView = (ImageView) findViewById(R.id.btn_zoom_out);
		mZoomInImageView.setOnClickListener(this);
		mZoomOutImageView.setOnClickListener(this);

		btnCalender = (ImageButton) findViewById(R.id.btn_calender);
		btnCalender.setOnClickListener(this);

		btnPosition = (ImageButton) findViewById(R.id.btn_location);
		btnPosition.setOnClickListener(this);
		// 添加当前位置的圆点覆盖物
		mCircle = new CircleOverlay(mPoint, 1.5f);
		mCircle.setColor(1334236159);
		mCircle.setBorderColor(1869001727);
		mCircle.setLayer(3);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Secure setting for mock locations, 0 when absent. When it is 1, both check buttons only
		// show the warning dialog; other buttons ignore it.
		int poiflag = Settings.Secure.getInt(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0);
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_work_start:
			if (poiflag == 1) {
				showPosPage();
			} else {
				// The click is logged before any checks on position or network.
				FileSaveUtil.getInstance().init(this).saveBehavior("上班打卡");
				workFlag = 0;
				currentAttendanceState = ATTENDANCE_CHECKIN;
				// A longitude or latitude of 0 means no fix yet, so the user is offered a photo
				// check instead.
				if (MBApplication.longitude > 0 && MBApplication.latitude > 0) {
					if (isInTakePhoto == 1) {
						Intent intentTakePhoto = new Intent(MBAttendancePositionActivity.this,
								MBAttendancePhotoUploadActivity.class);
						intentTakePhoto.putExtra("cardType", ATTENDANCE_CHECKIN);
						// The upload screen's reply is handled by the resultCode 100 branch of
						// onActivityResult, which reads cardType back.
						startActivityForResult(intentTakePhoto, 100);
					} else {
						startAttendance(ATTENDANCE_CHECKIN);
					}
				} else {
					showPhotoAttendanceDialog();
				}
			}
			break;
		case R.id.btn_work_end:
			if (poiflag == 1) {
				showPosPage();
			} else {
				FileSaveUtil.getInstance().init(this).saveBehavior("下班打卡");
				workFlag = 1;
				currentAttendanceState = ATTENDANCE_CHECKOUT;
				if (MBApplication.longitude > 0 && MBApplication.latitude > 0) {

					if (isOutTakePhoto == 1) {
						Intent intentTakePhoto = new Intent(MBAttendancePositionActivity.this,
								MBAttendancePhotoUploadActivity.class);
						intentTakePhoto.putExtra("cardType", ATTENDANCE_CHECKOUT);
						startActivityForResult(intentTakePhoto, 100);
					} else {
						startAttendance(ATTENDANCE_CHECKOUT);
					}
				} else {
					showPhotoAttendanceDialog();
				}
			}
			break;
		case R.id.data_layout:
			// Opens the attendance list screen.
			Intent intentList = new Intent(MBAttendancePositionActivity.this, MBAttendanceListActivity.class);
			startActivity(intentList);
			break;
		case R.id.btn_calender:
			Intent intent = new Intent(MBAttendancePositionActivity.this, MBAttendanceActivity.class);
			intent.putExtra("checkHour", checkHour);
			intent.putExtra("flag", flag);
			intent.putExtra("takeInPhoto", isInTakePhoto);
			intent.putExtra("takeOutPhoto", isOutTakePhoto);
			startActivityForResult(intent, 1000);
			break;
		case R.id.btn_location:
			if (mRenderer != null) {
				// Degrees are scaled by 100000 and truncated: 116.397128 becomes 11639712.
				mPoint.set((int) (MBApplication.longitude * 100000), (int) (MBApplication.latitude * 100000));
				// A point with x of 0 means no position, so the map is not recentered on it.
				if (null != mPoint && mPoint.x > 0) {
					mRenderer.setWorldCenter(mPoint);
				}
				Vector2D pivot = new Vector2D(0.4f, 1.0f);

				// The old marker is removed before a new one is added so repeated taps do not
				// stack markers.
				if (customerPointAnnotation != null) {
					mRenderer.removeAnnotation(customerPointAnnotation);
				}
				customerPointAnnotation = new CustomAnnotation(2, mPoint, 10000, pivot,
						BitmapFactory.decodeResource(getResources(), R.drawable.person_position));
				customerPointAnnotation.setClickable(false);
				mRenderer.addAnnotation(customerPointAnnotation);
				// The circle is moved back onto the user's point, away from any attendance point.
				mCircle.setCenter(mPoint);
			}
			break;
		case R.id.btn_zoom_in:
			if (mDemoMapView != null && (mRenderer != null)) {
				// Zoom buttons do nothing until the renderer has been fetched in handler case 1.
				mDemoMapView.mapZoomIn(mZoomInImageView, mZoomOutImageView);
			}
			break;
		case R.id.btn_zoom_out:
			if (mDemoMapView != null && (mRenderer != null)) {
				mDemoMapView.mapZoomOut(mZoomInImageView, mZoomOutImageView);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Warns that mock locations are on; the positive button opens the developer settings screen,
	 * where that option is switched.
	 */
	private void showPosPage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您当前已开启模拟定位，请关闭后再打卡！");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("好", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new android.content.Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS"));
			}
		});
		builder.create().show();
	}

	/**
	 * 考勤详情
	 * @param date
	 */
	private void startAttendanceDetail(String date) {
		// The request type ATTENDANCE_CURRENT_STATE (3) routes the reply to ahandler case 3, which
		// is separate from handler case 3 used for the rule.
		showProgress();
		Map<String, String> map = new HashMap<String, String>();
		map.put("date", date);
		HttpLoader taskAttendance = new HttpLoader(MBHttpURL.getAttendanceDetailUrl(), InterfaceType.ATTENDANCE_DETAIL,this, 
				this, map, ATTENDANCE_CURRENT_STATE);
		taskAttendance.start();
	}

	/**
	 * Kept as a field so dialogDismissHandler can cancel a pending check-in or check-out.
	 */
	HttpLoader taskAttendance;

	/**
	 * 签入，签出打卡
	 * @param type
	 */
	private void startAttendance(int type) {
		// Sends the position as "lon lat" text, e.g. "116.39712 39.90923", encoded with a key made
		// of the current time plus monitorId with every hyphen removed. If encoding throws, the
		// request goes out without record.geoText.
		if (!isNetworkConnected(this)) {
			showToast("网络不可用!");
		} else {
			showProgress();
			Map<String, String> map = new HashMap<String, String>();

			String geoText = MBApplication.longitude + " " + MBApplication.latitude;
			String keyValue = DateUtils.getTime() + share.getString("monitorId");
			keyValue = keyValue.replaceAll("-", "");
			String desPsw;
			try {
				desPsw = ToolUtil.encode(geoText, keyValue);
				map.put("record.geoText", desPsw);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Type 1 selects the check-in URL and any other value the check-out URL; the type also
			// becomes the reply's message code.
			taskAttendance = new HttpLoader(type == 1 ? MBHttpURL.getAttendanceCheckInUrl() : MBHttpURL.getAttendanceCheckOutUrl(),
					InterfaceType.ATTENDANCE_CHECK, this, this, map, type);
			taskAttendance.start();
		}
	}

	HttpLoader attendanceRule;
	/**
	 * 获取考勤规则
	 */
	private void startAttendanceRule() {
		// The rule is requested by executorId, the stored monitorId. With no type argument, the
		// reply arrives in handler(Object) as an AttendanceRuleBean.
		if (!isNetworkConnected(this)) {
			dismissProgress();
			showToast("网络不可用!");
		} else {
			String monitorID = share.getString("monitorId");
			Map<String, String> map = new HashMap<String, String>();
			map.put("executorId", monitorID);
			attendanceRule = new HttpLoader(MBHttpURL.getAttendanceRuleUrl(), InterfaceType.GETATTENDANCERULE, this, this, map);
			attendanceRule.start();
		}
	}

	/**
	 * Handles today's records (code 3) and check replies (codes 1 and 2) on the main thread.
	 */
	private Handler ahandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ATTENDANCE_CURRENT_STATE:
				AttendanceDetailBean detailBean = (AttendanceDetailBean) msg.obj;
				String message = detailBean.getMessage();
				if (detailBean != null && message.equals("-1")) {
					checkMessageState("-1");
				} else if (detailBean != null) {
					List<AttendanceDetailBean.AttendanceDetailSubBean> detailList = detailBean.getData();
					if (null != detailList) {
						// One record means only the check-in exists, so "monitor_attendance"
						// becomes true. checkStatus 1 (normal) disables the check-in button; 0
						// (abnormal) leaves it enabled.
						if (detailList.size() == 1) {
							share.putBoolean("monitor_attendance", true);
							if (detailList.get(0).getCheckStatus() == 1) {
								btnWork.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
								btnWork.setTextColor(Color.GRAY);
								btnWork.setEnabled(false);
							} else { // 0位签到异常，1为签到正常
								btnWork.setEnabled(true);
							}
							btnWork.setText("已打卡");
						} else if (detailList.size() == 2) {
							share.putBoolean("monitor_attendance", false);
							if (detailList.get(0).getCheckStatus() == 1) {
								btnWork.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
								btnWork.setTextColor(Color.GRAY);
								btnWork.setEnabled(false);
							} else { // 0位签到异常，1为签到正常
								btnWork.setEnabled(true);
							}
							btnWork.setText("已打卡");
							btnRest.setEnabled(true);
							btnRest.setText("已打卡");
						}
					}
				}
				break;
			case ATTENDANCE_CHECKIN:
			case ATTENDANCE_CHECKOUT:
				AttendanceBean checkBean = (AttendanceBean) msg.obj;
				if (checkBean != null) {
					// result tells whether the check was accepted; data false means it fell
					// outside the rule's time or place, which opens the explanation dialog.
					boolean checkResult = checkBean.isResult();
					boolean dataException = checkBean.isData();
					final String id = checkBean.getId();
					final String checkMessage = checkBean.getMessage().trim();
					// Logged as, e.g., "state=1 result=true data=false msg=…".
					final String result = "state=" + msg.what + " result=" + checkResult + " data=" + dataException + " msg=" + checkMessage;
					FileSaveUtil.getInstance().init(MBAttendancePositionActivity.this).saveBehavior(result);
					if (checkBean != null && checkMessage.equals("-1")) {
						checkMessageState("-1");
					} else {
						if (checkResult) {
							if (dataException) {
								if (!ToolUtil.checkSDCard()) {
									showToast("请检查SD卡");
								} else {
									// The local photo is deleted after an accepted check so the
									// next photo upload does not resend it.
									deleteFile();
								}
								// The button updated here follows msg.what, while the dialog
								// branches below follow workFlag.
								if (msg.what == ATTENDANCE_CHECKIN) {
									share.putBoolean("monitor_attendance", true);
									btnWork.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
									btnWork.setTextColor(Color.GRAY);
									btnWork.setText("已打卡");
									btnWork.setEnabled(false);
								} else if (msg.what == ATTENDANCE_CHECKOUT) {
									share.putBoolean("monitor_attendance", false);
									btnRest.setText("已打卡");
									btnRest.setEnabled(true);
								}
								showDialog(checkMessage);
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(MBAttendancePositionActivity.this);
								builder.setMessage("你的考勤时间或地点不符合公司要求，是否提交照片或文字说明？");
								// Declining finishes the same way as an accepted check: delete the
								// photo and mark the button chosen by workFlag.
								builder.setNegativeButton("不提交", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										if (!ToolUtil.checkSDCard()) {
											showToast("请检查SD卡");
										} else {
											deleteFile();
										}
										dialog.dismiss();
										if (workFlag == 0) {
											share.putBoolean("monitor_attendance", true);
											btnWork.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
											btnWork.setText("已打卡");
											btnWork.setTextColor(Color.GRAY);
										} else {
											share.putBoolean("monitor_attendance", false);
											btnRest.setText("已打卡");
										}
									}
								});
								builder.setPositiveButton("提交", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										Bundle bundle = new Bundle();
										bundle.putString("ID", id);
										// Opens the explanation screen for this record id; its
										// return (request 1) marks the buttons as the decline path
										// does.
										onResultSwitchView(mContext, MBAttendanceCauseActivity.class, bundle, 1);
									}
								});
								builder.create().show();
							}
						} else {
							showDialog(checkMessage);
						}
						// Runs after any reply except "-1", whether the check was accepted or not.
						if (querySetting.getHint() == 1) {
							Intent intent = new Intent(MBAttendancePositionActivity.this, ClockService.class);
							startService(intent);
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * 0 when the last photo upload was a check-in, 1 for a check-out. handler(Object) uses it to
	 * pick the message code, since the upload reply does not carry the type.
	 */
	private int inTakePhoto;

	/**
	 * Offered when there is no position fix; the photo screen gets the pending check type and
	 * returns its JSON result under request code 10001.
	 */
	private void showPhotoAttendanceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("当前未获得位置信息,请选择拍照打卡!");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle bundle = new Bundle();
				bundle.putInt("check_type", currentAttendanceState);
				onResultSwitchView(MBAttendancePositionActivity.this, MBAttendancePhotoActivity.class, bundle, 10001);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void startAttendancePhoto(int type) {
		// The upload needs the saved photo; without it nothing is sent.
		if (getFileList() == null) {
			showToast("请选择图片!");
		} else {
			showProgress();
			Map<String, String> map = new HashMap<String, String>();
			// With no position at all, an empty geoText is sent instead of the encoded one;
			// otherwise the encoding matches startAttendance.
			if (MBApplication.longitude == 0 && MBApplication.latitude == 0) {
				map.put("record.geoText", "");
			} else {
				String geoText = MBApplication.longitude + " " + MBApplication.latitude;
				String keyValue = DateUtils.getTime() + share.getString("monitorId");
				keyValue = keyValue.replaceAll("-", "");
				String desPsw;
				try {
					desPsw = ToolUtil.encode(geoText, keyValue);
					map.put("record.geoText", desPsw);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Type 1 uploads to the check-in photo URL, anything else to the check-out one.
			photoAttendanceSubmit = new MBHttpAttendancePicSave(this, map, getFileList(), type == 1 ? MBHttpURL.getAttendanceTakePhotoInUrl()
					: MBHttpURL.getAttendanceTakePhotoOutUrl(), this);
			photoAttendanceSubmit.start();
		}
	}

	MBHttpAttendancePicSave photoAttendanceSubmit;

	/**
	 * Returns a one-element array holding the fixed photo file, or null when the file is absent or
	 * an exception occurs.
	 */
	private FormFile[] getFileList() {
		try {
			String fileName = "/sdcard/filedwork/attendance/update.jpg";
			FormFile fileList[] = new FormFile[1];
			File file = new File(fileName);
			if (file.exists()) {
				fileList[0] = new FormFile(file.getName(), file, null, null);
				return fileList;
			}
		} catch (Exception e) {
			Log.d(getClass().getSimpleName(), e.toString());
		}
		return null;
	}

	/**
	 * Removes the same fixed photo file that getFileList uploads.
	 */
	private void deleteFile() {
		String fileName = "/sdcard/filedwork/attendance/update.jpg";
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Forwards resume to the map view, which may be null after onDestroy.
		if (null != mDemoMapView) {
			mDemoMapView.onResume();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		// Detaching stops MBApplication from calling update() on a destroyed activity; the map
		// view is released first.
		super.onDestroy();
		if (null != mDemoMapView) {
			mDemoMapView.onDestroy();
		}
		((MBApplication) getApplication()).detach(this);
		mDemoMapView = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 returns from the explanation screen, 1000 from the calendar, and 10001 from
		// the photo check screen.
		switch (requestCode) {
		case 1:
			if (!ToolUtil.checkSDCard()) {
				showToast("请检查SD卡");
			} else {
				deleteFile();
			}
			if (workFlag == 0) {
				share.putBoolean("monitor_attendance", true);
				btnWork.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
				btnWork.setText("已打卡");
				btnWork.setTextColor(Color.GRAY);
			} else {
				share.putBoolean("monitor_attendance", false);
				btnRest.setText("已打卡");
			}
			break;
		case 1000: // 刷新考勤记录
			if (!isNetworkConnected(this)) {
				showToast("网络不可用!");
			} else {
				startAttendanceDetail(DateUtils.getTime());
				startAttendanceRule();
			}
			break;
		case 10001:
			if (data != null) {
				String value = data.getStringExtra("result");
				if (value != null) {
					Gson gson = new Gson();
					// The returned JSON is replayed through ahandler with the pending check type,
					// so it is handled like a direct check reply.
					AttendanceBean checkBean = gson.fromJson(value, AttendanceBean.class);
					Message message = new Message();
					message.what = currentAttendanceState;
					message.obj = checkBean;
					ahandler.sendMessage(message);
				}
			}
			break;
		default:
			break;
		}
		// Checked for every request code. cardType defaults to 1: cardType 2 sets inTakePhoto to 1
		// and uploads to the check-out URL, so the reply is handled as ATTENDANCE_CHECKOUT.
		if (resultCode == 100) {
			if (data.getIntExtra("cardType", 1) == 1) {
				inTakePhoto = 0;
			} else {
				inTakePhoto = 1;
			}
			startAttendancePhoto(data.getIntExtra("cardType", 1));
		}
	}

	@Override
	protected void dialogDismissHandler() {
		// Only the check-in/check-out loader is cancelled here.
		if (taskAttendance != null) {
			taskAttendance.cancel();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		Location location = (Location) data;
		// Only the first location with positive coordinates is used, and only once the renderer
		// exists; until then firstLocation stays false and the next update tries again.
		if (!firstLocation && location.getLongitude() > 0.0 && location.getLatitude() > 0.0) {
			if (null != mRenderer) {
				mPoint.set((int) (location.getLongitude() * 100000), (int) (location.getLatitude() * 100000));
				mRenderer.setWorldCenter(mPoint);
				mDemoMapView.showCarIcon(false);
				// The zoom level is set only on the first usable fix.
				mRenderer.setZoomLevel(0.0f);
				firstLocation = true;

				Vector2D pivot = new Vector2D(0.4f, 1.0f);
				if (customerPointAnnotation != null) {
					mRenderer.removeAnnotation(customerPointAnnotation);
				}
				customerPointAnnotation = new CustomAnnotation(2, mPoint, 10000, pivot,
						BitmapFactory.decodeResource(getResources(), R.drawable.person_position));
				customerPointAnnotation.setClickable(false);
				mRenderer.addAnnotation(customerPointAnnotation);
				mCircle.setCenter(mPoint);
			}
		}
	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The map is ready; its renderer is fetched here, and every other renderer use
				// waits for this.
				mRenderer = mDemoMapView.getMapRenderer();
				if (mRenderer != null) {
					if (MBApplication.longitude > 0 && MBApplication.latitude > 0) {
						mPoint.set((int) (MBApplication.longitude * 100000), (int) (MBApplication.latitude * 100000));
						// Both bounds start on the user's point, so min and max are equal until
						// attendance points widen them.
						xMin = Math.min(mPoint.x, mPoint.x);
						xMax = Math.max(mPoint.x, mPoint.x);
						yMin = Math.min(mPoint.y, mPoint.y);
						yMax = Math.max(mPoint.y, mPoint.y);

						mRenderer.setWorldCenter(mPoint);
						Vector2D pivot = new Vector2D(0.4f, 1.0f);
						if (customerPointAnnotation != null) {
							mRenderer.removeAnnotation(customerPointAnnotation);
						}
						customerPointAnnotation = new CustomAnnotation(2, mPoint, 10000, pivot,
								BitmapFactory.decodeResource(getResources(), R.drawable.person_position));
						customerPointAnnotation.setClickable(false);
						mRenderer.addAnnotation(customerPointAnnotation);
					}
					mCircle.setCenter(mPoint);
					// The circle is added only now, and the rule is requested after it so the
					// points are drawn on a live renderer.
					mRenderer.addOverlay(mCircle);
					if (!isNetworkConnected(MBAttendancePositionActivity.this)) {
						showToast("网络不可用!");
					} else {
						startAttendanceRule();
					}
				}
				break;
			case 3:
				AttendanceRuleBean attendanceRule = (AttendanceRuleBean) msg.obj;
				String message1 = attendanceRule.getMessage();
				if (attendanceRule != null && message1.equals("-1")) {
					checkMessageState("-1");
				} else {
					if (attendanceRule.getData() != null) {
						// Photo flags are reset on every reply, so a rule change takes effect
						// without restarting the screen.
						List<AttendanceRuleBean.LocalData> localDataList = attendanceRule.getData().getLocates();
						String attendanceName = attendanceRule.getData().getName();
						boolean result = attendanceRule.isResult();
						if (!result) {
							checkHour = "无考勤规则";
							flag = 0;
						} else {
							checkHour = attendanceName;
							if (attendanceRule.getData().getIsCheckinTakePhoto() == 1) {
								takePhotoFlag = true;
								isInTakePhoto = 1;
							} else {
								takePhotoFlag = false;
								isInTakePhoto = 0;
							}
							if (attendanceRule.getData().getIsCheckoutTakePhoto() == 1) {
								takeOutPhotoFlag = true;
								isOutTakePhoto = 1;
							} else {
								takeOutPhotoFlag = false;
								isOutTakePhoto = 0;
							}
							flag = 1;
						}
						if (localDataList != null) {
							int size = localDataList.size();
							// Old point markers are removed before the list is cleared, so
							// refreshes from the calendar screen do not stack markers.
							for (CustomAnnotation info : mPointList) {
								mRenderer.removeAnnotation(info);
							}
							if (mPointList != null) {
								mPointList.clear();
							}
							boolean isFirst = false;
							for (int i = 0; i < size; i++) {
								AttendanceRuleBean.LocalData local = localDataList.get(i);
								// Only points whose getIsEnable() is 0 are drawn.
								if (local.getIsEnable() == 0) {
									if (mRenderer != null) {
										float precision = local.getCheckPrecision();
										// 获取经纬度
										String geoText = local.getGeoText();
										// Takes the text between the first "(" and the first ")"
										// and splits it on a space: "(116.39712 39.90923)" gives
										// point (11639712, 3990923).
										int startIndex = geoText.indexOf("(") + 1;
										int endIndex = geoText.indexOf(")");
										geoText = geoText.substring(startIndex, endIndex);
										String name = local.getName();
										// 坐标
										String[] split = geoText.split(" ");

										double lon = Double.valueOf(split[0]);
										double lat = Double.valueOf(split[1]);

										Point point = new Point();
										point.set((int) (lon * 100000), (int) (lat * 100000));
										if (isFirst == false) {
											isFirst = true;
											workName = name + "(" + precision + ")";
										}
										xMin = Math.min(xMin, point.x);
										xMax = Math.max(xMax, point.x);
										yMin = Math.min(yMin, point.y);
										yMax = Math.max(yMax, point.y);

										Vector2D pivot = new Vector2D(0.4f, 1.0f);
										// The point's index in the rule list is passed as the
										// annotation's third argument.
										CustomAnnotation mCustomAnnotation = new CustomAnnotation(3, point,
												i, pivot, BitmapFactory.decodeResource(getResources(), R.drawable.card_place));
										final CalloutStyle style = mCustomAnnotation.getCalloutStyle();
										style.leftIcon = 0;
										style.rightIcon = 0;
										style.titleColor = 0xFFFFFFFF;
										style.anchor = new Vector2D(0.4f, 0.2f);
										mCustomAnnotation.setCalloutStyle(style);
										mCustomAnnotation.setHidden(false);
										mCustomAnnotation.setSelected(true);
										mCustomAnnotation.setTitle("考勤点");
										mRenderer.addAnnotation(mCustomAnnotation);
										mPointList.add(mCustomAnnotation);

										mCircle.setCenter(point);
										mCircle.setColor(1336711935);
										mCircle.setBorderColor(1873582847);
										// The circle's radius is the point's check precision.
										mCircle.setRadius(local.getCheckPrecision());
										mRenderer.addOverlay(mCircle);
									}
								}
							}
						}
					} else {
						checkHour = "无考勤规则";
						flag = 0;
					}
				}
				break;
			case 100:
				// The map view sends the zoom limits, and each zoom button is enabled or disabled
				// to match.
				Bundle bundle = msg.getData();
				mZoomInImageView.setEnabled(bundle.getBoolean("zoomIn"));
				mZoomOutImageView.setEnabled(bundle.getBoolean("zoomOut"));
				break;
			}
		};
	};

	/**
	 * Status-only callbacks are ignored.
	 */
	@Override
	public void handler(int code, int status) {
	}

	@Override
	public void handler(int type, Object object) {
		// Loaders started with a type arrive here; that type becomes the message code, so 1 and 2
		// go to the check branch and 3 to today's records.
		dismissProgress();
		Message message = new Message();
		message.what = type;
		message.obj = object;
		ahandler.sendMessage(message);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void handler(Object object) {
		dismissProgress();
		if (object != null) {
			Message message;
			if (object instanceof AttendanceListBean) {
				message = new Message();
				AttendanceListBean attendanceListBean = (AttendanceListBean) object;
				if (null != attendanceListBean) {
					if (attendanceListBean.getMessage().equals("-1")) {
						checkMessageState("-1");
					} else {
						message.obj = object;
						handler.sendMessage(message);
					}
				} else {
					showToast("获取数据失败!");
				}
			} else if (object instanceof AttendanceRuleBean) {
				message = new Message();
				message.what = 3;
				message.obj = object;
				handler.sendMessage(message);
			} else {
				Gson gson = new Gson();
				String json = object.toString();
				AttendanceBean beanObject = gson.fromJson(json, AttendanceBean.class);
				message = new Message();
				if (inTakePhoto == 0) {
					message.what = ATTENDANCE_CHECKIN;
				} else {
					message.what = ATTENDANCE_CHECKOUT;
				}
				message.obj = beanObject;
				ahandler.sendMessage(message);
			}
		}
	}

	@Override
	public void handler(String error) {
		// Every failed request is logged with its error text and shown in a dialog.
		dismissProgress();
		FileSaveUtil.getInstance().init(this).saveBehavior("error=" + error);
		showDialog(error);
	}
}
