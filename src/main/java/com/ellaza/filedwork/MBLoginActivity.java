/*
 * Decides at start-up between three screens: a user already marked as logged in goes straight to
 * the main activity, a user who has never reached the end of the guide gets a swipeable guide, and
 * everyone else gets the login form. A login sends the trimmed name and password through an
 * HttpLoader, and the result comes back into handler(Object) or handler(String). On a "0" message
 * the account fields are written to MGisSharedPreference, and local task, collect, feedback and
 * location data are wiped if a different user id logs in. Services are started through a queued
 * hander message, and then the main activity opens. The shared preference object is the state that
 * all of these steps read and write.
 */
package com.ellaza.filedwork;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.util.Log;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.LoginBean;
import com.ellaza.filedwork.model.bean.parser.ResponseCode;
import com.ellaza.filedwork.model.dao.MBCollectCacheManager;
import com.ellaza.filedwork.model.dao.MBCollectListManager;
import com.ellaza.filedwork.model.dao.MBFeedbackManager;
import com.ellaza.filedwork.model.dao.MBLocationManager;
import com.ellaza.filedwork.model.dao.MBTaskManager;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.service.LocationService;
import com.ellaza.filedwork.service.UploadTrackOnceService;
import com.ellaza.filedwork.util.CommonUtils;
import com.ellaza.filedwork.util.FileSaveUtil;
import com.ellaza.filedwork.util.ToolUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * 用户登陆界面
 */
public class MBLoginActivity extends BaseActivity implements View.OnClickListener,	
		ViewPager.OnPageChangeListener, BaseActivity.MBCallBack {
	private EditText editUserName, editPassword;
	private Button btnLogin, registerBtn,systemBtn;
	private TextView pswView;
	private MGisSharedPreference share;
	/**
	 * Codes for hander's switch, which acts on SUCCESS and ERROR.
	 */
	private static final int SUCCESS = 0;
	private static final int MESSAGE = 1;
	private static final int ERROR = 2;
	private HttpLoader login;
	private TextView version;
	/**
	 * Captured when the login button is clicked and saved to preferences after a successful login,
	 * so the stored values are the ones that were sent, not later edits.
	 */
	private String userName, password;
	private CheckBox remindCheckBox;
	private ViewPagerAdapter vpAdapter;
	private ViewPager vp;
	private List<View> views;

	private static String mAppPath = null;// 应用工作目录
	private static String mAppName = null; // 程序工作目录
	private static int mDensityDpi = 0;// 屏幕像素密度

	// 记录当前选中位置
	private int currentIndex;
	private final String tag = getClass().getSimpleName();

	private LinearLayout ll;
	/**
	 * One indicator per guide page; an enabled dot is unselected and a disabled dot marks the
	 * current page.
	 */
	private ImageView dots[];

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("login"); // 统计页面
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("login");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.updateOnlineConfig(this);// 设置集成友盟最新代码
		share = MGisSharedPreference.getInstance(this);

		// A logged-in user skips both the guide and the login form.
		if (((MBApplication) getApplication()).isLogin()) {
			((MBApplication) getApplication()).workUpdateAlarm();
			switchView(this, MBMainActivity.class);
		} else {
			// "guide_show" is set to true only in setCurrentDot, once the last guide page is
			// reached, so the guide appears until the user swipes to its end.
			if (!share.getBoolean("guide_show")) {
				initViews();
				initDots();
			} else {
				showLogin();
			}
		}

	}

	/*
	 * 显示登陆界面
	 */
	private void showLogin() {
		setContentView(R.layout.login);		
		version = (TextView) findViewById(R.id.text_version);
		version.setText(ToolUtil.getVerName(this));
		// Monitor, phone and company values from an earlier login are cleared every time the form
		// is shown; only a successful login writes them again.
		share.putString("monitorState", null);
		share.putString("monitorId", null);
		share.putString("monitorName", null);
		share.putString("monitorState", null);
		share.putString("phone", null);
		share.putString("companyName", null);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnLogin.setOnClickListener(this);
		registerBtn = (Button) findViewById(R.id.btn_register);
		registerBtn.setOnClickListener(this);
		systemBtn = (Button)findViewById(R.id.btn_system);
		systemBtn.setOnClickListener(this);
		pswView = (TextView) findViewById(R.id.text_password_btn);
		pswView.setOnClickListener(this);
		share.putString("base_url", "http://fieldwork.example/fieldwork-mobile");

		editUserName = (EditText) findViewById(R.id.edit_username);
		editPassword = (EditText) findViewById(R.id.edit_password);
		boolean isRemind = share.getBoolean("login_remind");
		// With "remember" on, both name and password are prefilled; otherwise only the last name
		// is.
		if (isRemind) {
			String name = share.getString("login_name");
			if (name != null) {
				editUserName.setText(name);

			}
			String pwd = share.getString("login_password");
			if (pwd != null) {
				editPassword.setText(pwd);

			}
		} else {
			String name = share.getString("login_name");
			if (name != null) {
				editUserName.setText(name);

			}
		}
		// This watcher is attached after the prefill above, so the remembered password survives
		// setup, but any later edit of the name clears the password field.
		editUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				editPassword.setText("");
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		remindCheckBox = (CheckBox) findViewById(R.id.check_remind);
		// The checkbox writes "login_remind" immediately on every toggle, not only on a successful
		// login.
		remindCheckBox.setChecked(share.getBoolean("login_remind"));
		remindCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						share.putBoolean("login_remind", isChecked);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 用户注册
		case R.id.btn_register:
			this.switchView(MBLoginActivity.this, MBMobileRegisterActivity.class);
			break;
		case R.id.btn_login: // 用户登录
			// Guards against a second request being started by a quick double tap.
			if (CommonUtils.isFastDoubleClick()) {
				Log.d(getClass().getSimpleName(), "重复点击");
				return;

			}
			if (isNetworkConnected(MBLoginActivity.this)) {
				userName = editUserName.getText().toString().trim();
				password = editPassword.getText().toString().trim();
				if (userName == null || userName.equals("") || password == null || password.equals("")) {
					showDialog("用户名或密码不能为空!");
				} else {
					// Any stored session id and token are cleared before each attempt, so they are
					// empty from this point on.
					share.putString("session_id", null);
					share.putString("token", null);
					showProgress();					
					try {
						
						 share.putInt("layout_flag", 0);
						share.putString("base_url", "http://fieldwork.example/fieldwork-mobile");
						MBHttpURL.baseUrl=share.getString("base_url");
						Map<String, String> map = new HashMap<String, String>();
						map.put("loginId", userName);
						map.put("loginPwd", password);
						// The activity is passed both as context and as the MBCallBack, whose
						// handler overloads below receive the parsed LoginBean or an error string.
						login = new HttpLoader(MBHttpURL.getLoginUrl(),
								InterfaceType.LOGIN, MBLoginActivity.this,
								MBLoginActivity.this, map);
						login.start();
					} catch (Exception e) {
						Log.d(getClass().getSimpleName(), e.toString());
					}
				}
			} else {
				showToast("网络不可用!");
			}
			break;
		case R.id.text_password_btn: // 找回密码
			this.switchView(this, MBFindPswByActivity.class);
			break;
		case R.id.btn_company_apply: // 公司申请开户
			// ACTION_VIEW on an http URI needs an installed app that can open it; without one,
			// startActivity throws ActivityNotFoundException, which becomes a toast.
			try {
				Intent intent = new Intent();
				intent.setData(Uri.parse("http://fieldwork.example/fieldwork-market/regenterprise/!gomregEnterprise.action?invitationCode="));
				intent.setAction(Intent.ACTION_VIEW);
				this.startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				showToast("请检查浏览器是否安装!");
			}
			break;
		case R.id.btn_system:
			this.switchView(MBLoginActivity.this, MBExperienceSystemActivity.class);
			break;
		default:
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a request still in flight when the screen goes away.
		if (login != null) {
			login.cancel();
		}
		dismissProgress();
	}

	/*
	 * 取消登录对话框的处理
	 */
	@Override
	protected void dialogDismissHandler() {
		// Nulling the reference after cancelling keeps onDestroy from cancelling the same loader
		// again.
		if (login != null) {
			login.cancel();
			login = null;
		}
	}

	/**
	 * Runs on the main looper. SUCCESS starts the location and track-upload services after a
	 * login; ERROR maps a response code to display text through ResponseCode.
	 */
	private Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				Intent intent = new Intent(MBLoginActivity.this,LocationService.class);
				startService(intent);
				((MBApplication) getApplication()).workUpdateAlarm();
				// handler(Object) writes false for this key and then posts SUCCESS; because the
				// message runs later, true is the final value.
				share.putBoolean("monitor_attendance", true);
				Intent i=new Intent(MBLoginActivity.this,UploadTrackOnceService.class);
				i.setAction("login");
				startService(i);
				break;			
			case ERROR:
				String code = (String) msg.obj;
				code = ResponseCode.getCode(code);
				showDialog(code);
				break;
			}
		}
	};

	@Override
	public void handler(Object bean) {
		dismissProgress();
		if (bean != null) {
			if (bean instanceof LoginBean) {
				LoginBean result = (LoginBean) bean;
				String message = result.getMessage();
				boolean results = result.isResult();
				// monitorId is stored whenever data is present, including responses whose message
				// is not "0".
				if(result.getData()!=null){
					String monitorId = result.getData().getMonitorId();
					share.putString("monitorId",monitorId);
				}
				
				FileSaveUtil.getInstance().init(MBLoginActivity.this)
						.saveBehavior("登录结果:message="+message+" result="+results);
				checkMessageState(message);
				// A message of "0" is treated as success, and this branch then expects data,
				// account and mode to be non-null.
				if (message.equals("0")) {
						String name = result.getData().getMonitorName();						
						String phone = result.getData().getPhone();						
						String id = result.getData().getAccount().getId();
						String company = result.getData().getCompanyName();
						String monitorState = result.getData().getMode()
								.getModeRole();						
						share.putInt("battary", 100);
						share.putBoolean("monitor_attendance", false);
						share.putString("companyName", company);
						share.putString("monitorName", name);
						share.putString("monitorState", monitorState);
						share.putString("phone", phone);
						String oldUserId = share.getString("user_id");
						// Wipes local data only when a previous user id exists and differs. For
						// example, stored "A" and new "B" clears all of it; no stored id (first
						// login) or the same id keeps it.
						if (oldUserId != null && !oldUserId.equals(id)) {
							new MBTaskManager(1001)
									.deleteAll();
							new MBTaskManager(1002)
									.deleteAll();
							new MBTaskManager(1003)
									.deleteAll();
							MBCollectCacheManager.deleteAll();
							MBCollectListManager.deleteAll();
							MBFeedbackManager.deleteAll();
							new MBLocationManager().deleteAll();
						}
						share.putString("user_id", id);					
						share.putString("login_name", userName);
						// The password is saved whatever the checkbox says; "login_remind" only
						// decides whether showLogin prefills it.
						share.putString("login_password", password);
						share.putString("experience_flag", "0");
						hander.sendEmptyMessage(SUCCESS);
						Intent i = new Intent(MBLoginActivity.this,
								MBMainActivity.class);
						i.putExtra("flag", "0");
						share.putInt("layout_flag", 0);
						startActivity(i);
						// Dropped before finish() so onDestroy does not cancel a loader that has
						// already completed.
						login = null;
						finish();
				}
			}
		}

	}

	@Override
	public void handler(int cmd, Object bean) {
	}

	@Override
	public void handler(int cmd, int postion) {
	}

	@Override
	public void handler(String error) {
		dismissProgress();
		FileSaveUtil.getInstance().init(MBLoginActivity.this)
				.saveBehavior("error=" + error);
		showDialog(error);

	}

	// 初始化引导页
	private void initViews() {
		// Four pages in order, the last being the login layout, which acts as the point where the
		// guide ends.
		setContentView(R.layout.guide);
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.guide_one, null));
		views.add(inflater.inflate(R.layout.guide_two, null));
		views.add(inflater.inflate(R.layout.guide_four, null));
		views.add(inflater.inflate(R.layout.login, null));
		vpAdapter = new ViewPagerAdapter(views);
		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);
	}

	/**
	 * 初始化小圆点
	 */
	private void initDots() {
		ll = (LinearLayout) findViewById(R.id.layout_dot);
		// Expects layout_dot to have at least as many child ImageViews as there are pages; dots[i]
		// is read from child i.
		dots = new ImageView[views.size()];

		// 循环取得小点图片
		for (int i = 0; i < views.size(); i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);// 都设为未选中

		}

		currentIndex = 0;
		dots[currentIndex].setEnabled(false);// 设置为选中状态
	}

	/**
	 * 设置当前的引导页
	 */
	private void setCurrentDot(int position) {
		// Reaching the last page (index 3 with four pages) records the guide as seen and replaces
		// the whole pager with the working login form from showLogin.
		if (position == views.size() - 1) {
			share.putBoolean("guide_show", true);
			this.showLogin();
			return;
		} else if (position < 0 || position > views.size() - 1
				|| currentIndex == position) {
			return;
		}

		// Swaps the selected state from the old dot to the new one before currentIndex moves.
		dots[position].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = position;

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		setCurrentDot(arg0);
	}

	/**
	 * Serves the fixed page list to the pager; each page view is its own key object.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		// 界面列表
		private List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		// 销毁arg1位置的界面
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			if (views != null) {
				return views.size();
			}

			return 0;
		}

		// 初始化arg1位置的界面
		@Override
		public Object instantiateItem(View arg0, int arg1) {

			((ViewPager) arg0).addView(views.get(arg1), 0);

			return views.get(arg1);
		}

		// 标记引导页已显示
		@SuppressWarnings("unused")
		private void setGuided() {
			share.putBoolean("guide_show", true);

		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return (arg0 == arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

	}

	@Override
	public void update(Observable observable, Object data) {

	}
}
