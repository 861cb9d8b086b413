/*
 * Runs the attendance screen: a swipeable month calendar, check-in and check-out buttons, and
 * links to the rules, list and day-detail screens. Requests to HttpLoader and
 * MBHttpAttendancePicSave report back through the MBCallBack handler methods. Those methods wrap
 * each reply in a Message for the Handler field, which switches on what: 1 or 2 is a check reply,
 * 3 is today's state, and anything else is the month's record list. calStartDate and
 * iMonthViewCurrentMonth/Year decide which month is shown and fetched. currentAttendanceState,
 * workFlag and inTakePhoto record which check is in progress, so the reply updates the right
 * button.
 */
package com.ellaza.filedwork;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.http.MBHttpAttendancePicSave;
import com.ellaza.filedwork.http.upload.FormFile;
import com.ellaza.filedwork.model.bean.SetBean;
import com.ellaza.filedwork.model.bean.parser.AttendanceBean;
import com.ellaza.filedwork.model.bean.parser.AttendanceDetailBean;
import com.ellaza.filedwork.model.bean.parser.AttendanceDetailBean.AttendanceDetailSubBean;
import com.ellaza.filedwork.model.bean.parser.AttendanceListBean;
import com.ellaza.filedwork.model.bean.parser.AttendanceListBean.ItemInfo;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.dao.DBManager;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.ui.adapter.CalendarGridViewAdapter;
import com.ellaza.filedwork.ui.adapter.WeekGridViewAdapter;
import com.ellaza.filedwork.ui.custom.CalendarGridView;
import com.ellaza.filedwork.ui.custom.WeekGridView;
import com.ellaza.filedwork.util.CalendarUtil;
import com.ellaza.filedwork.util.DateUtils;
import com.ellaza.filedwork.util.ToolUtil;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class MBAttendanceActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, BaseActivity.MBCallBack {
	/**
	 * Id given to the ViewFlipper and to each grid; the one-pixel strip in generateContetView is
	 * placed below whatever view carries this id.
	 */
	private static final int CAL_LAYOUT_ID = 55;
	/**
	 * Swipe limits in pixels: horizontal travel must exceed 120, vertical drift must stay within
	 * 250, and horizontal speed must exceed 200 per second.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	/**
	 * Value 1 serves at once as the HttpLoader request type, the Handler message what, and the
	 * cardType extra for check-in.
	 */
	public static final int ATTENDANCE_CHECKIN = 1;
	
	private static final int ATTENDANCE_CHECKOUT = 2;
	/**
	 * Message what for today's check state; what values other than 1, 2 and 3 fall to the
	 * Handler's default branch as a month list.
	 */
	private static final int ATTENDANCE_CURRENT_STATE = 3;
	//记录当前签到状态
	private int currentAttendanceState;
	private ImageButton btnBack;
	private Button btnWorkStart;
	private Button btnWorkEnd;
	private ImageButton btnAttendencePos;
	private RelativeLayout mCalendarMainLayout;
	private TextView textCurrentMonth;
	private ViewFlipper viewFlipper;
	private GridView firstGridView;
	private GridView lastGridView;
	private GridView currentGridView;
	private Animation slideLeftIn;
	private Animation slideLeftOut;
	private Animation slideRightIn;
	private Animation slideRightOut;
	/**
	 * Built near the end of onCreate; onTouch forwards every grid touch to it.
	 */
	private GestureDetector mGesture = null;
	private Context mContext = this;
	/**
	 * Date inside the month shown by the centre grid; setPrevViewItem and setNextViewItem move it
	 * to the 1st of the neighbouring month.
	 */
	private Calendar calStartDate = Calendar.getInstance();
	private Calendar calSelected = Calendar.getInstance(); // 选择的日期
	private Calendar calToday = Calendar.getInstance(); // 今日

	/**
	 * Displayed month, 0 to 11 as in Calendar, kept in step with calStartDate by the navigation
	 * methods.
	 */
	private int iMonthViewCurrentMonth = 0;

	private int iMonthViewCurrentYear = 0;

	/**
	 * Weeks start on Monday, both for the leading-day count in updateStartDateForMonth and for the
	 * calendars in getCalendarStartDate.
	 */
	private int iFirstDayOfWeek = Calendar.MONDAY;
	
	private RelativeLayout layoutMsg;
	// 姓名
	private TextView textName;
	private DBManager dbManager;

	/**
	 * Intent extras, default -1; a value of 1 means check-in (or check-out) must go through the
	 * photo upload screen.
	 */
	private int takeInFlag;
	private int takeOutFlag;
	private MGisSharedPreference share;
	private TextView attendanceText;
	private ImageView arrowImgview;
	/**
	 * Per-user settings row; when getHint() is 1, ClockService is started after a check reply.
	 */
	private SetBean querySetting;
	private String workHour;
	/**
	 * From the intent; 0 hides the arrow and makes the rules row unclickable.
	 */
	private int flag;
    /**
     * 0 while checking in, 1 while checking out; set in onClick and read by onActivityResult and
     * the "do not submit" dialog button.
     */
    private int  workFlag;
	
    
    private  CalendarGridViewAdapter firstGridAdapter;
	private  CalendarGridViewAdapter currentGridAdapter;
	private  CalendarGridViewAdapter lastGridAdapter;
	private RelativeLayout 	layoutList;

	/**
	 * 0 for a check-in photo and 1 for a check-out photo; handler(Object) turns it into message
	 * what 1 or 2.
	 */
	private int inTakePhoto;
	/**
	 * Last list or check loader started; dialogDismissHandler cancels only this one.
	 */
	HttpLoader taskAttendance;
	MBHttpAttendancePicSave photoAttendanceSubmit;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns whatever the detector returns: onFling gives true only when it flipped, and
		// onSingleTapUp always gives false.
		return mGesture.onTouchEvent(event);
	}

	/**
	 * Turns flings into month changes and single taps on marked days into the day-detail screen.
	 */
	class GestureListener extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean bFlip = false;
			try {
				// Vertical drift is checked first, so a mostly diagonal fling is ignored whatever
				// its horizontal speed.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return bFlip;

				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// For example, a fling from x 400 to x 200 at speed 300 moves 200 > 120, so
					// the next month is shown; the grids are rebuilt when the animation ends.
					viewFlipper.setInAnimation(slideLeftIn);
					viewFlipper.setOutAnimation(slideLeftOut);
					viewFlipper.showNext();
					setNextViewItem();
					bFlip = true;

				} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
					// The mirror case: a left-to-right fling goes to the previous month.
					viewFlipper.setInAnimation(slideRightIn);
					viewFlipper.setOutAnimation(slideRightOut);
					viewFlipper.showPrevious();
					setPrevViewItem();
					bFlip = true;
				}
			} catch (Exception e) {
				// Any exception during a fling is logged and the fling is reported as not handled.
				Log.d(getClass().getSimpleName(), e.toString());
		
			}
			return bFlip;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// pointToPosition gives -1 when the tap misses every cell; the cell is then looked up
			// by id 5000 plus that position, and a miss finds no layout.
			int itemPos = currentGridView.pointToPosition((int) e.getX(),
					(int) e.getY());
			LinearLayout layout = (LinearLayout) currentGridView
					.findViewById(5000 + itemPos);
			 
					// Only cells tagged with an ItemInfo open the detail screen, and only when
					// that item has a date.
					if (layout != null && layout.getTag()!=null) {
					  ItemInfo item = (ItemInfo) layout.getTag();
					  int status=item.getCheckStatus();
					  String date=item.getDate();
					if(date!=null){
						// The detail screen gets the tapped date plus the monitor name and id
						// stored in shared preferences.
						Bundle bundle = new Bundle();
				        bundle.putString("Date", date);
				        bundle.putString("name", share.getString("monitorName"));
				        bundle.putString("id",share.getString("monitorId"));
						switchView(MBAttendanceActivity.this, MBAttendanceDetailActivity.class,bundle);
					}
				}

			return false;
		}
	}
	
	/**
	 * Removes the fixed photo file after a check is finished, so getFileList will not send it with
	 * a later upload.
	 */
	private void deleteFile() {
		String strDirPicture = "/sdcard/filedwork/attendance/update.jpg";
		File deleteFilePath = new File(strDirPicture);
		if (deleteFilePath.exists()) {
			deleteFilePath.delete();
		}
	}

	/**
	 * Shown when there is no position fix; confirming opens the photo screen with request code
	 * 10001, whose reply onActivityResult handles.
	 */
	private void showPhotoAttendanceDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage("当前未获得位置信息,请选择拍照打卡!");
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Bundle bundle = new Bundle();
				// currentAttendanceState was set by onClick just before this dialog, so the photo
				// screen knows whether this is check-in or check-out.
				bundle.putInt("check_type", currentAttendanceState);
				onResultSwitchView(mContext, MBAttendancePhotoActivity.class,
						bundle, 10001);
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create().show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attendance);

		share = MGisSharedPreference.getInstance(this);
		dbManager = new DBManager(this);
		// A settings row with no user id means none is stored for this user yet, so one is created
		// with the id and saved.
		querySetting = dbManager.query(share.getString("user_id"));

      if (querySetting.getUserid() == null) {
			
			querySetting.setUserid(share.getString("user_id"));
			dbManager.add(querySetting);
		}
		
        workHour=getIntent().getStringExtra("checkHour");
        flag=getIntent().getIntExtra("flag", -1);
		takeInFlag = getIntent().getIntExtra("takeInPhoto", -1);
		takeOutFlag = getIntent().getIntExtra("takeOutPhoto", -1);

		// initView must come first: createGirdView, reached through generateContetView, writes
		// into textCurrentMonth.
		initView();
		// 更新日期
		updateStartDateForMonth();

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.week_layout);

		// 上方需要显示的星期标题
		RelativeLayout.LayoutParams paramsCal = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		WeekGridView weekGridView = new WeekGridView(this);
		WeekGridViewAdapter weekAdapter = new WeekGridViewAdapter(this);
		weekGridView.setAdapter(weekAdapter);
		layout.addView(weekGridView, paramsCal);

		// Builds the three month grids inside a new ViewFlipper under the calendar layout.
		generateContetView(mCalendarMainLayout);

		// 动画设置
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
		slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		slideRightOut = AnimationUtils.loadAnimation(this,
				R.anim.slide_right_out);

		// All four animations share one listener, so the incoming and outgoing animation of a flip
		// each trigger a rebuild and a list fetch when they end.
		slideLeftIn.setAnimationListener(animationListener);
		slideLeftOut.setAnimationListener(animationListener);
		slideRightIn.setAnimationListener(animationListener);
		slideRightOut.setAnimationListener(animationListener);

		btnAttendencePos = (ImageButton) findViewById(R.id.btn_poi);
		btnAttendencePos.setOnClickListener(this);
		layoutList= (RelativeLayout) findViewById(R.id.data_layout);
		layoutList.setOnClickListener(this);
		// Created after the grids already forward touches here.
		mGesture = new GestureDetector(this, new GestureListener());
		attendanceText = (TextView) findViewById(R.id.attendance_name);
		arrowImgview = (ImageView) findViewById(R.id.line);
		attendanceText.setText(workHour);
		
         if(flag==0){
        	 arrowImgview.setVisibility(View.GONE);
        	 layoutMsg.setClickable(false);
         }else{
        	 arrowImgview.setVisibility(View.VISIBLE);
        	 layoutMsg.setClickable(true);
         }
		// When offline, only the toast is shown and neither the month list nor today's state is
		// requested.
		if (!isNetworkConnected(this)) {
			showToast("网络不可用!");
		} else {
			startGetAttendanceList();
			//获取当前日期签到签退状态
			startAttendanceDetail(DateUtils.getTime());
			
		}
	}

	/**
	 * Request 1 comes back from the explanation screen and marks the button from workFlag,
	 * whatever the resultCode. Request 10001 carries the photo check reply as JSON.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			
			if (!ToolUtil.checkSDCard()) {
				showToast("请检查SD卡");
			} else {
				deleteFile();
			}
			// workFlag 0 marks the check-in button as done, otherwise the check-out button.
			if (workFlag == 0) {
				
				share.putBoolean("monitor_attendance", true);
				btnWorkStart.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
				btnWorkStart.setEnabled(true);
				btnWorkStart.setText("已打卡");
				btnWorkStart.setTextColor(Color.GRAY);
			} else {
				share.putBoolean("monitor_attendance", false);
				btnWorkEnd.setEnabled(true);
				btnWorkEnd.setText("已打卡");
			}

			break;
		case 10001:
			// The reply is parsed into an AttendanceBean and posted with what set to
			// currentAttendanceState, so the Handler treats it like a direct check reply.
			if(data!=null){
				String result=data.getStringExtra("result");
				if(result!=null){
					Gson gson=new Gson();
					AttendanceBean attendanceBean=gson.fromJson(result, AttendanceBean.class);
					Message msg=new Message();
					msg.what=currentAttendanceState;
					  msg.obj=attendanceBean;
		              handler.sendMessage(msg);	
				}
			}
			
			break;

		default:
			break;
		}
		// Checked apart from requestCode: resultCode 100 comes from the photo upload screen, whose
		// cardType extra (default 1) picks the check type.
		if(resultCode==100){
			if(data.getIntExtra("cardType", 1)==ATTENDANCE_CHECKIN){
   				// Recorded so that handler(Object) routes the upload reply as message 1 or 2.
   				inTakePhoto=0;
   			}else{
   				inTakePhoto=1;
   			}
   			startAttendancePhoto(data.getIntExtra("cardType", 1));
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 
	 * @param type
	 *            1-签到 2-签退
	 */
	private void startAttendancePhoto(int type) {
		// Uploads the fixed photo file with the encoded position; without the file it only shows a
		// toast.
		if(getFileList()==null){
			showToast("请选择图片!");
		}else {
			showProgress();
			Map<String,String> map=new HashMap<String,String>();
			
			// Both coordinates exactly 0.0 count as no fix and send an empty geoText. Otherwise
			// "longitude latitude" is encoded with a key made of DateUtils.getTime() and monitorId
			// with every hyphen removed, so date text "x-y" and id "7" give key "xy7".
			if(MBApplication.longitude==0.0&& MBApplication.latitude ==0.0){
				   map.put("record.geoText","");
			   }else{
			String data = MBApplication.longitude + " "
					+ MBApplication.latitude ;
			String keyCode = DateUtils.getTime()
					+ share.getString("monitorId");
			keyCode = keyCode.replaceAll("-", "");
			// If encoding throws, geoText is left out of the map and the upload still goes ahead.
			try {
				String encode = ToolUtil.encode(data, keyCode);
				 map.put("record.geoText", encode);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
			// The check type picks the check-in or the check-out photo URL; this activity receives
			// the reply as the callback.
			photoAttendanceSubmit =new MBHttpAttendancePicSave(this, map, getFileList(), type==ATTENDANCE_CHECKIN?MBHttpURL.getAttendanceTakePhotoInUrl():MBHttpURL.getAttendanceTakePhotoOutUrl(), this);
			photoAttendanceSubmit.start();
		}
		
	}
	
	/**
	 * Returns a one-element array holding the fixed photo path when that file exists, and null
	 * when it is missing or an exception occurs.
	 */
	private FormFile[] getFileList() {
		
		try {
			String strDirPicture ="/sdcard/filedwork/attendance/update.jpg";
			FormFile[] fileArrays = new FormFile[1];
			FormFile fileTemp = null;
			File file = null;
			file = new File(strDirPicture);
			if (file.exists()) {
				fileTemp = new FormFile(file.getName(), file, null, null);
				fileArrays[0] = fileTemp;
				return fileArrays;

			} else {
				return null;
			}
		} catch (Exception e) {
			Log.d(getClass().getSimpleName(), e.toString());
		
		}
		return null;
	}
	/**
	 * Binds the header buttons, the greeting built from the stored monitor name, the month title
	 * and the rules row to this activity.
	 */
	private void initView() {
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnWorkStart = (Button) findViewById(R.id.btn_work_start);
		btnWorkStart.setOnClickListener(this);
		btnWorkEnd = (Button) findViewById(R.id.btn_work_end);
		btnWorkEnd.setOnClickListener(this);
		textName = (TextView) findViewById(R.id.text_monitor_name);
		String monitorName = MGisSharedPreference.getInstance(this).getString(
				"monitorName");
		textName.setText("您好," + monitorName);
		textCurrentMonth = (TextView) findViewById(R.id.text_current_month);
		mCalendarMainLayout = (RelativeLayout) findViewById(R.id.calendar_main);
		
		 layoutMsg=(RelativeLayout)findViewById(R.id.layout_detail);
		layoutMsg.setOnClickListener(this);
	}

	/**
	 * getCalendarStartDate resets calStartDate to calSelected's time, so the grids are built from
	 * that date and not from the week start that updateStartDateForMonth computed.
	 */
	private void generateContetView(RelativeLayout mainLayout) {
		viewFlipper = new ViewFlipper(this);
		viewFlipper.setId(CAL_LAYOUT_ID);

		calStartDate = getCalendarStartDate();

		createGirdView(null);
		
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mainLayout.addView(viewFlipper, rParams);

		// A one-pixel white strip placed below the view with CAL_LAYOUT_ID.
		LinearLayout blankItem = new LinearLayout(this);
		RelativeLayout.LayoutParams rllayout = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 1);
		rllayout.addRule(RelativeLayout.BELOW, CAL_LAYOUT_ID);
		blankItem.setBackgroundColor(Color.WHITE);
		mainLayout.addView(blankItem, rllayout);
	}

	/**
	 * @param attendanceMap
	 *            签到数据 
	 * 生成日历
	 */
	private void createGirdView(Map<String, ItemInfo> attendanceMap) {
		// Three separate copies are needed because add() changes a Calendar in place: one moves
		// back a month, one moves forward a month, and the centre one stays.
		Calendar firstCal = Calendar.getInstance();
		Calendar currentCal = Calendar.getInstance();
		Calendar lastCal = Calendar.getInstance();
		firstCal.setTime(calStartDate.getTime());
		currentCal.setTime(calStartDate.getTime());
		lastCal.setTime(calStartDate.getTime());
		
		firstGridView = new CalendarGridView(mContext);
		firstCal.add(Calendar.MONTH, -1);
		firstGridAdapter = new CalendarGridViewAdapter(this,
				firstCal);
		firstGridView.setAdapter(firstGridAdapter);
		firstGridView.setId(CAL_LAYOUT_ID);

		currentGridView = new CalendarGridView(mContext);
		// Only the centre month gets attendance data; the neighbouring months are always built
		// without it.
		if (attendanceMap == null) {
			currentGridAdapter = new CalendarGridViewAdapter(
					this, currentCal);
		} else {
			currentGridAdapter = new CalendarGridViewAdapter(
					this, currentCal, attendanceMap);
		}

		currentGridView.setAdapter(currentGridAdapter);
		currentGridView.setId(CAL_LAYOUT_ID);

		lastGridView = new CalendarGridView(mContext);
		lastCal.add(Calendar.MONTH, 1);
		lastGridAdapter = new CalendarGridViewAdapter(this,
				lastCal);
		lastGridView.setAdapter(lastGridAdapter);
		lastGridView.setId(CAL_LAYOUT_ID);

		currentGridView.setOnTouchListener(this);
		firstGridView.setOnTouchListener(this);
		lastGridView.setOnTouchListener(this);

		if (viewFlipper.getChildCount() != 0) {
			viewFlipper.removeAllViews();
		}

		// Added in the order current, next, previous: showNext from current lands on the next
		// month, and showPrevious wraps round to the last child, the previous month.
		viewFlipper.addView(currentGridView);
		viewFlipper.addView(lastGridView);
		viewFlipper.addView(firstGridView);

		// The title uses month + 1 because Calendar months start at 0: MONTH 2 is passed as 3 to
		// CalendarUtil.LeftPad_Tow_Zero.
		String date = calStartDate.get(Calendar.YEAR) + "年"
				+ CalendarUtil.LeftPad_Tow_Zero(calStartDate.get(Calendar.MONTH) + 1)
				+ "月";
		textCurrentMonth.setText(date);
	}

	private View.OnClickListener onTodayClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			calStartDate = Calendar.getInstance();
			updateStartDateForMonth();
			generateContetView(mCalendarMainLayout);
		}
	};

	/**
	 * 计算上一个月份的日历-
	 */
	private void setPrevViewItem() {
		// Steps back one month and wraps across the year: month 0 of year Y becomes month 11 of
		// year Y - 1.
		iMonthViewCurrentMonth--;

		if (iMonthViewCurrentMonth == -1) {
			iMonthViewCurrentMonth = 11;
			iMonthViewCurrentYear--;
		}
		// The day is set to 1 first, so a date such as the 31st cannot roll into the following
		// month once the new month is applied.
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
	}

	/**
	 * 计算下个月份的日历
	 */
	private void setNextViewItem() {
		// Steps forward one month: month 11 of year Y becomes month 0 of year Y + 1.
		iMonthViewCurrentMonth++;

		if (iMonthViewCurrentMonth == 12) {
			iMonthViewCurrentMonth = 0;
			iMonthViewCurrentYear++;
		}
		calStartDate.set(Calendar.DAY_OF_MONTH, 1);
		calStartDate.set(Calendar.MONTH, iMonthViewCurrentMonth);
		calStartDate.set(Calendar.YEAR, iMonthViewCurrentYear);
	}

	/* 日历控件上边的点击事件 */
	// 上个月
	private View.OnClickListener onPreMonthClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			viewFlipper.setInAnimation(slideRightIn);
			viewFlipper.setOutAnimation(slideRightOut);
			viewFlipper.showPrevious();
			setPrevViewItem();
		}
	};
	// 下个月
	private View.OnClickListener onNextMonthClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			viewFlipper.setInAnimation(slideLeftIn);
			viewFlipper.setOutAnimation(slideLeftOut);
			viewFlipper.showNext();
			setNextViewItem();
		}
	};

    /* 日历控件动画变化监听 */
	AnimationListener animationListener = new AnimationListener() {

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		// 动画结束后重新生成日历
		public void onAnimationEnd(Animation animation) {
			// The grids are rebuilt without data and the month's list is requested; when it
			// arrives, the Handler's default branch rebuilds them again with the records.
			createGirdView(null);
			// 获取该月所有需要修改签到状态的数据
			startGetAttendanceList();
		}
	};

	/**
	 * 按月建立起始日期 对应 calStartDate
	 */
	private void updateStartDateForMonth() {
		
		calStartDate.set(Calendar.DATE, 1); // 设置成当月第一天
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);// 得到当前日历显示的月
		iMonthViewCurrentYear = calStartDate.get(Calendar.YEAR);// 得到当前日历显示的年

		// 星期一是2 星期天是1 填充剩余天数
		int iDay = 0;
		int iStartDay = iFirstDayOfWeek;
		// For example, a month starting on a Wednesday (DAY_OF_WEEK 4) gives 4 - 2 = 2, moving
		// back two days to Monday. One starting on a Sunday (1) gives -1, which becomes 6, moving
		// back six days.
		if (iStartDay == Calendar.MONDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
			if (iDay < 0)
				iDay = 6;
		}
		if (iStartDay == Calendar.SUNDAY) {
			iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			if (iDay < 0)
				iDay = 6;
		}
		// Moves the date back by iDay days, landing on the first day of the week that holds the
		// 1st.
		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);

	}

	/**
	 * 返回日历控件开始日期
	 */
	private Calendar getCalendarStartDate() {
		// calSelected is set when the activity is created and is never changed here, so unless its
		// time is zero the start date becomes that moment. The calStartDate field itself is
		// returned, not a copy.
		calToday.setTimeInMillis(System.currentTimeMillis());
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);

		if (calSelected.getTimeInMillis() == 0) {
			calStartDate.setTimeInMillis(System.currentTimeMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		} else {
			calStartDate.setTimeInMillis(calSelected.getTimeInMillis());
			calStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		}

		return calStartDate;
	}

	@Override
	public void update(Observable arg0, Object arg1) {
	}

	/**
	 * Cancels only the loader held in taskAttendance; the today-state request in
	 * startAttendanceDetail is kept in a local variable.
	 */
	@Override
	protected void dialogDismissHandler() {
		if (taskAttendance != null) {
			taskAttendance.cancel();
		}
	}

	@Override
	public void handler(int state, Object object) {
		dismissProgress();
		Message msg=new Message();
		msg.what=state;
		msg.obj=object;
		handler.sendMessage(msg);
	}

	@Override
	public void handler(int type, int result) {
	}

	@Override
	public void handler(Object object) {
		dismissProgress();
		Message msg=new Message();
		if (object instanceof AttendanceListBean) {
			AttendanceListBean attendanceListBean=(AttendanceListBean) object;
			if(attendanceListBean!=null){
				String attendMessage = attendanceListBean.getMessage();
				if (attendMessage.equals("-1")) {
					checkMessageState(attendMessage);
				} else {
					msg.obj=object;
					handler.sendMessage(msg);
				}
			}else{
				showToast("获取数据失败!");
			}
		} else {
			Gson gson=new Gson();
			String jsonRes=object.toString();
			AttendanceBean attendanceBean=gson.fromJson(jsonRes, AttendanceBean.class);
		    if(inTakePhoto==0){
		    	msg.what=1;
		    }else {
		    	msg.what=2;
			}
		    msg.obj=attendanceBean;
		     handler.sendMessage(msg);	
		}
	}

	/**
	 * Created with the default constructor, so it runs on the activity's main thread and may touch
	 * the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ATTENDANCE_CHECKIN:
			case ATTENDANCE_CHECKOUT:
				// Reply outcomes: result and data both true means the check was accepted; result
				// true with data false offers an explanation dialog; result false only shows the
				// message.
				AttendanceBean checkBean = (AttendanceBean) msg.obj;
				if (checkBean != null) {
					boolean result = checkBean.isResult();
					boolean data = checkBean.isData();
					final String id = checkBean.getId();
					String message = checkBean.getMessage();
					 if(checkBean!=null){
						   // A "-1" message goes to checkMessageState and leaves the switch, so
						   // the buttons stay unchanged and ClockService is not started.
						   if (message.equals("-1")) {
							 checkMessageState(message);
							 break;   
						}
					}
				   if(result) {
						
						if (data) {
							if (!ToolUtil.checkSDCard()) {
								showToast("请检查SD卡");
							} else {
								deleteFile();
							}
							// A successful check-in stores true and disables the start button; a
							// successful check-out stores false under the same key.
							if (msg.what == ATTENDANCE_CHECKIN) {
								
								share.putBoolean("monitor_attendance", true);
								btnWorkStart.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
								btnWorkStart.setTextColor(Color.GRAY);
								btnWorkStart.setText("已打卡");
								btnWorkStart.setEnabled(false);
							} else if (msg.what == ATTENDANCE_CHECKOUT) {
								share.putBoolean("monitor_attendance", false);
								btnWorkEnd.setText("已打卡");
								btnWorkEnd.setEnabled(true);
							}
							showDialog(message);
						} else {
						
							// "Do not submit" marks the button from workFlag as if the check had
							// succeeded. "Submit" opens MBAttendanceCauseActivity with the record
							// id under request code 1, which onActivityResult handles.
							AlertDialog.Builder dlg = new AlertDialog.Builder(
									MBAttendanceActivity.this);
							dlg.setMessage("你的考勤时间或地点不符合公司要求，是否提交照片或文字说明？");
							dlg.setNegativeButton("不提交",new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													dialog.dismiss();
													if (!ToolUtil.checkSDCard()) {
														showToast("请检查SD卡");
													} else {
														deleteFile();
													}
													if (MBAttendanceActivity.this.workFlag == 0) {
														MBAttendanceActivity.this.share.putBoolean(
																		"monitor_attendance",true);
														btnWorkStart.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
														btnWorkStart.setEnabled(true);
														btnWorkStart.setText("已打卡");
														btnWorkStart.setTextColor(Color.GRAY);
													} else {
														MBAttendanceActivity.this.share.putBoolean(
																		"monitor_attendance",false);
														btnWorkEnd
																.setEnabled(true);
														btnWorkEnd
																.setText("已打卡");
													}
												}
											});
							dlg.setPositiveButton("提交",new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													Bundle message = new Bundle();
													message.putString("ID", id);
													onResultSwitchView(mContext,
															MBAttendanceCauseActivity.class,
															message,
															1);
												}

											});
							dlg.create().show();
						}
					} else {
						showDialog(message);
					}
				   //如果开启了签到提醒 启动签到服务
				   if(querySetting.getHint()==1){
						Intent pendingIntent=new Intent(MBAttendanceActivity.this,ClockService.class);
						startService(pendingIntent);
				      }
				}
				break;
			case ATTENDANCE_CURRENT_STATE:
				AttendanceDetailBean detailBean = (AttendanceDetailBean) msg.obj;
				if (detailBean != null) {
					List<AttendanceDetailSubBean> detailList = detailBean.getData();
					if(detailList!=null){
						// One record means only check-in is done; two mean both checks are done. A
						// check status of 1 on the first record greys out the start button. Zero
						// records, or more than two, leave the buttons as they are.
						if (detailList.size() == 1) {
							share.putBoolean("monitor_attendance", true);
							btnWorkStart.setText("已打卡");
							if (detailList.get(0).getCheckStatus() == 1) {
								btnWorkStart.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
								btnWorkStart.setTextColor(Color.GRAY);
								btnWorkStart.setEnabled(false);
							}else{
								btnWorkStart.setEnabled(true);
							}
						} else if (detailList.size() == 2) {
							share.putBoolean("monitor_attendance", false);
							if (detailList.get(0).getCheckStatus() == 1) {
								btnWorkStart.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
								btnWorkStart.setTextColor(Color.GRAY);
								btnWorkStart.setEnabled(false);
								
							}else{
								btnWorkStart.setEnabled(true);
							}
							btnWorkStart.setText("已打卡");
							btnWorkEnd.setText("已打卡");
							btnWorkEnd.setEnabled(true);
						}
				 
					}

				}
				break;
			default:
				// Reached with what 0 from handler(Object); the list's data rebuilds the grids so
				// the centre month shows its records.
				AttendanceListBean list = (AttendanceListBean) msg.obj;
				if (list != null) {
					createGirdView(list.getData());
				}
				break;
			}
			
		}
	};

	@Override
	public void handler(String message) {
		// Failure text from a loader is shown in a dialog once the progress indicator is closed.
		dismissProgress();
		showDialog(message);
	}

	/**
	 * Sends a direct check with the position encoded as in startAttendancePhoto. There is no zero
	 * check here because onClick calls this only when both coordinates are positive.
	 */
	private void startAttendance(int type) {
		if (!isNetworkConnected(this)) {
			showToast("网络不可用!");
		} else {
			showProgress();
			Map<String, String> param = new HashMap<String, String>();
			String data = MBApplication.longitude + " "
					+ MBApplication.latitude ;
			String keyCode = DateUtils.getTime()
					+ share.getString("monitorId");
			keyCode = keyCode.replaceAll("-", "");
			try {
				String encode = ToolUtil.encode(data, keyCode);
				param.put("record.geoText", encode);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			// The type goes in as the last loader argument and the type also picks the check-in or
			// check-out URL.
			taskAttendance = new HttpLoader(
					type==ATTENDANCE_CHECKIN?MBHttpURL.getAttendanceCheckInUrl():MBHttpURL.getAttendanceCheckOutUrl(),
					InterfaceType.ATTENDANCE_CHECK, this, this, param, type);
			taskAttendance.start();
		}
	}

	/**
	 * 获取出勤记录列表
	 */
	private void startGetAttendanceList() {
		showProgress();
		Map<String, String> param = new HashMap<String, String>();
		// The month is sent as year plus a padded month, e.g. year Y with MONTH 2 gives "Y-03";
		// the year comes from iMonthViewCurrentYear and the month from calStartDate, which the
		// navigation methods keep in step.
		param.put("month", iMonthViewCurrentYear + "-"
				+ CalendarUtil.LeftPad_Tow_Zero(calStartDate.get(Calendar.MONTH) + 1));
		taskAttendance = new HttpLoader(MBHttpURL.getAttendanceListUrl(),
				InterfaceType.ATTENDANCE_LIST, this, this, param);
		taskAttendance.start();
	}

	/**
	 * 获取当天签到状态
	 */
	private void startAttendanceDetail(String date) {
		showProgress();
		Map<String, String> param = new HashMap<String, String>();
		param.put("date", date);
		// Stored in a local variable that hides the field, so dialogDismissHandler cannot cancel
		// this request; ATTENDANCE_CURRENT_STATE routes its reply to case 3.
		HttpLoader taskAttendance = new HttpLoader(MBHttpURL.getAttendanceDetailUrl(),
				InterfaceType.ATTENDANCE_DETAIL, this, this, param,
				ATTENDANCE_CURRENT_STATE);
		taskAttendance.start();
	}
	@Override
	public void onClick(View arg0) {
		// The secure ALLOW_MOCK_LOCATION setting, default 0; 1 blocks both check buttons and shows
		// showPosPage. This local hides the field of the same name.
		int flag = Settings.Secure.getInt(getContentResolver(),  				 
				 Settings.Secure.ALLOW_MOCK_LOCATION, 0);
		
		switch (arg0.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_poi:
			// Closes the screen and reports RESULT_CANCELED to the caller.
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_work_start:
			if (flag == 1) {
				showPosPage();
			}else {
				// State and workFlag are set before any branch, so the dialogs and activity
				// results that follow know which check is running.
				currentAttendanceState = 1;
				workFlag = 0;
				if (MBApplication.longitude > 0.0
						&& MBApplication.latitude > 0.0) {
					// takeInFlag 1 opens the photo upload screen with request code 100; its
					// resultCode 100 reply then starts startAttendancePhoto.
					if(takeInFlag==1){
						Intent intent = new Intent(this,MBAttendancePhotoUploadActivity.class);
						intent.putExtra("cardType", currentAttendanceState);
						startActivityForResult(intent, 100);
						
					}else {
						startAttendance(ATTENDANCE_CHECKIN);
					}
				} else {
					
					showPhotoAttendanceDialog();
				}
			}
			break;
		case R.id.btn_work_end:
			if (flag == 1) {
				showPosPage();
			}else {
				// Check-out mirrors check-in, using takeOutFlag and ATTENDANCE_CHECKOUT.
				currentAttendanceState = 2;
				workFlag = 1;
				if (MBApplication.longitude > 0.0
						&& MBApplication.latitude > 0.0) {
					if(takeOutFlag==1){
						Intent intent = new Intent(this,MBAttendancePhotoUploadActivity.class);
						intent.putExtra("cardType", currentAttendanceState);
						startActivityForResult(intent, 100);
					}else{
						startAttendance(ATTENDANCE_CHECKOUT);
					}
				} else {
		
					showPhotoAttendanceDialog();
				}
			
			}
			break;
		case R.id.data_layout:
			switchView(this, MBAttendanceListActivity.class);
			break;
		case R.id.layout_detail:
			Intent intent2=new Intent(this, MBAttendanceRuleActivity.class);
			intent2.putExtra("id", share.getString("monitorId"));
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	/**
	 * Confirming opens the system developer settings, where mock locations are switched.
	 */
	private void showPosPage() {
		AlertDialog.Builder dialog=new AlertDialog.Builder(this);
		dialog.setMessage("您当前已开启模拟定位，请关闭后再打卡！");
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton("好", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(
						Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
			}
		});
		dialog.create().show();

	}
}
