/*
 * Runs the screen shown after a successful registration and can log the new user in directly. On
 * creation it sets up the native map environment with callbacks that toast a message for known
 * authorization error codes. It also takes the credentials from the launching intent, clears
 * stored monitor profile values and fixes the base URL. The start button sends a login through an
 * HttpLoader, with loginFlag blocking a second request until an outcome or a dialog dismissal
 * resets it. A login whose message is "0" saves the profile, wipes local data when a different
 * user id was stored, starts track uploading through the handler and opens the main screen. The
 * back button or back key instead saves the credentials and switches to the login screen.
 */
package com.ellaza.filedwork;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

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
import com.ellaza.filedwork.service.UploadTrackOnceService;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NativeEnvParams;
import com.ellaza.mapdal.WorldManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class MBRegisterSucessActivity extends BaseActivity implements
		View.OnClickListener, BaseActivity.MBCallBack {
	private MGisSharedPreference share;
	private Button btnStart;
	private ImageButton btnBack;
	private HttpLoader login;
	/**
	 * True while a login request is outstanding; reset in dialogDismissHandler, both outcome
	 * handlers and the early returns in onClick.
	 */
	private boolean loginFlag;
	private String userName, password;// 保存注册用户的用户名和密码
	/**
	 * Created with the no-argument Handler during activity construction, so messages run on the
	 * main thread after the sending method returns.
	 */
	private Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS: // 启动轨迹上传服务
				((MBApplication) getApplication()).workUpdateAlarm();
				Intent intent3 = new Intent(MBRegisterSucessActivity.this,
						UploadTrackOnceService.class);
				intent3.setAction("login");
				startService(intent3);
				break;
			case ERROR:
				String msg1 = (String) msg.obj;
				// ERROR expects a String code in msg.obj, which ResponseCode.getCode turns into
				// the dialog text.
				msg1 = ResponseCode.getCode(msg1);
				showDialog(msg1);
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_sucess);
		btnStart = (Button) findViewById(R.id.btn_start);
		btnStart.setOnClickListener(this);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		share = MGisSharedPreference.getInstance(this);
		try {
			// These static values must be set before nativeEnvironmentInit reads them; if any step
			// throws, the exception is printed and native init is skipped.
			mAppPath = (Environment.getExternalStorageDirectory()).getPath()
					+ "/mapbar/mlwdemo";
			mAppName = "qyfw";
			Display mDisplay = getWindowManager().getDefaultDisplay();
			DisplayMetrics dm = new DisplayMetrics();
			mDisplay.getMetrics(dm);
			mDensityDpi = dm.densityDpi;
			// SDK授权码
			String authCodeString = "YOUR_SDK_AUTH_KEY";
			nativeEnvironmentInit(mAppName, authCodeString);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Extras come from MBRegisterActivity, where userName is the registered e-mail; both are
		// null if absent, and the start button then shows the empty-credentials dialog.
		userName = getIntent().getStringExtra("userName");
		password = getIntent().getStringExtra("password");
		// Clears monitor profile values from any earlier login; a successful login writes new ones
		// in handler(Object).
		share.putString("monitorState", null);
		share.putString("monitorId", null);
		share.putString("monitorName", null);
		share.putString("monitorState", null);
		share.putString("companyName", null);
		// The stored base URL is copied into the static MBHttpURL.baseUrl so both hold the same
		// value.
		share.putString("base_url",
				"http://field.example/fieldwork-mobile");
		MBHttpURL.baseUrl=share.getString("base_url");
	}

	@Override
	public void update(Observable observable, Object data) {
		
	}
	

	// ==========初始化模块授权===============
	private static String mAppPath = null;
	private static String mAppName = null;
	private static int mDensityDpi = 0;
	private static final int MESSAGE = 1;
	/**
	 * Matches the sendEmptyMessage(0) call in handler(Object).
	 */
	private static final int SUCCESS = 0;
	private static final int ERROR = 2;

	@Override
	public void nativeEnvironmentInit(String appName, String authCodeString) {
		// Both callbacks turn an error code into a message and toast it; a code that has no case
		// leaves the string null and nothing is shown.
		NativeEnvParams params = new NativeEnvParams(mAppPath, appName,
				mDensityDpi, authCodeString, new NativeEnv.AuthCallback() {
					
					@Override
					public void onDataAuthComplete(int errorcode) {
						String string = null;
						switch (errorcode) {
						case 1:
							string = "设备ID读取错误";
							break;
						case 2:
							string = "授权文件IO错误";
							break;
						case 3:
							string = "授权文件格式错误";
							break;
						case 4:
							string = "授权文件不存在";
							break;
						case 5:
							string = "授权文件存在且有效，但是不是针对当前应用程序产品的";
							break;
						case 6:
							string = "授权文件与当前设备不匹配";
							break;
						case 7:
							string = "数据文件权限已经过期";
							break;
						case 8:
							string = "数据未授权";
							break;
						case 9:
							string = "其他错误";
							break;
						default:
							break;
						}
						if (string != null) {
							// 授权失败 ,提示授权错误信息
							Toast.makeText(MBRegisterSucessActivity.this,
									string, Toast.LENGTH_SHORT).show();
						}
					}
					
					@Override
					public void onSdkAuthComplete(int errorcode) {
						String string= null; 
						switch (errorcode) {
						case 201:
							string="授权KEY不匹配";
							break;
						case 301:
							string="网络不可用，无法请求SDK验证";
							break;
						case 302:
							string = "授权KEY已经过期";
							break;
						case 303:
							string = "授权KEY是无效值，已经被注销";
							break;
						case 304:
							string = "模块没有权限";
							break;
						case 305:
							string = "SDK授权文件没有准备好";
							break;
						case 306:
							string = "授权设备ID读取错误";
							break;
						case 307:
							string = "SDK授权文件读取错误";
							break;
						case 308:
							string = "SDK授权文件格式错误";
							break;
						case 309:
							string = "设备码不匹配";
							break;
						case 400:
							string = "其他错误";
							break;
						case 401:
							string = "网络返回信息格式错误";
							break;
						case 402:
							string = "授权KEY到达激活上线";
							break;
						default:
							break;
						}
						if (string != null) {
							// 授权失败 ,提示授权错误信息
							Toast.makeText(MBRegisterSucessActivity.this,
									string, Toast.LENGTH_SHORT).show();
						}
					}
				});
		 // Runs in this order: environment init with the params, then SDK auth is disabled, then
		 // the world manager is initialized.
		 NativeEnv.init(getApplicationContext(), params);
		 NativeEnv.enableSdkAuth(false);
		WorldManager.getInstance().init();
	}

	@Override
	protected void dialogDismissHandler() {
		// Clearing the flag on dismissal lets the user press start again after cancelling the
		// request.
		loginFlag = false;
		if (login != null)
			login.cancel();
		// 取消操作
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btn_back:
			// Saves the registered credentials and base URL before switching to the login screen,
			// the same steps as the back key in onKeyDown.
			share.putString("login_name", userName);
			share.putString("login_password", password);
			share.putString("base_url",
					"http://field.example/fieldwork-mobile");
			MBHttpURL.baseUrl=share.getString("base_url");
			switchView(this, MBLoginActivity.class);
			finish();
			break;
		case R.id.btn_start:
			// Setting the flag before the checks blocks repeated taps; each early return clears it
			// again.
			if (!loginFlag) {
				loginFlag = true;
				if (!isNetworkConnected(this)) {
					loginFlag = false;
					showToast("网络不可用!");
					return;
				} else if (userName == null || userName.equals("")
						|| password == null || password.equals("")) {
					loginFlag = false;
					showDialog("用户名或密码不能为空!");
					return;
				} else {
					// Removes the session and token values saved by the captcha download before
					// the login request is sent.
					share.putString("session_id", null);
					share.putString("token", null);
					showProgress();
					try {
						share.putString("base_url",
								"http://field.example/fieldwork-mobile");
						MBHttpURL.baseUrl=share.getString("base_url");
						Map<String, String> map = new HashMap<String, String>();
						map.put("loginId", userName);
						map.put("loginPwd", password);

						// The activity receives the login outcome as the MBCallBack through
						// handler(Object) or handler(String).
						login = new HttpLoader(MBHttpURL.getLoginUrl(),
								InterfaceType.LOGIN, this, this, map);
						login.start();
						// 开启任务
					} catch (Exception e) {
						Log.d(getClass().getSimpleName(), e.toString());
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕捉返回事件按钮

		// A repeat count of 0 means a held key acts only once, and returning true consumes the
		// event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			share.putString("login_name", userName);
			share.putString("login_password", password);
			share.putString("base_url",
					"http://field.example/fieldwork-mobile");
			MBHttpURL.baseUrl=share.getString("base_url");
			switchView(this, MBLoginActivity.class);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void handler(int state, Object object) {

	}

	@Override
	public void handler(Object object) {
		dismissProgress();
		// The flag is cleared before the type check, so a null or non-LoginBean result just ends
		// the request silently.
		loginFlag = false;
		if (object != null && object instanceof LoginBean) {
			LoginBean result = (LoginBean) object;
			String state = result.getMessage();
			checkMessageState(state);
			if (state.equals("0")) {
				// These chained getters are reached only for message "0" and need getData,
				// getAccount and getMode to be non-null.
				String companyName = result.getData().getCompanyName();
				String monitorId = result.getData().getMonitorId();
				String monitorName = result.getData().getMonitorName();
				String phone = result.getData().getPhone();
				String uid = result.getData().getAccount().getId();
				String monitorState = result.getData().getMode().getModeRole();
				// ---监理考勤 会在登陆更新状态-----
				share.putBoolean("monitor_attendance", false);
				share.putString("monitorId", monitorId);
				share.putString("companyName", companyName);
				share.putString("monitorName", monitorName);
				share.putString("monitorState", monitorState);
				share.putString("phone", phone);
				// 切换账号，删除之前所有的监理数据任务草稿箱
				String user_id = share
						.getString("user_id");
				// Local data is wiped only when a previous user id exists and differs; for
				// example, a stored "12" and a new uid "34" delete the three task stores, the
				// collect caches, feedback and locations, while a first login with no stored id
				// keeps everything.
				if (user_id != null) {
					if (!user_id.equals(uid)) {
						MBTaskManager manager = new MBTaskManager(1001);
						manager.deleteAll();
						MBTaskManager manager1 = new MBTaskManager(1002);
						manager1.deleteAll();
						MBTaskManager manager2 = new MBTaskManager(1003);
						manager2.deleteAll();
						// 删除草稿箱采集
						MBCollectCacheManager.deleteAll();
						MBCollectListManager.deleteAll();
						// 删除反馈
						MBFeedbackManager.deleteAll();

						new MBLocationManager().deleteAll();
					}
				}
				// Written after the comparison, so the next login is compared against this user.
				share.putString("user_id", uid);
				share.putString("login_name", userName);
				share.putString("login_password", password);
				// ================启动上传定位轨迹线程===================
				hander.sendEmptyMessage(0);
				Intent intent = new Intent(MBRegisterSucessActivity.this,
						MBMainActivity.class);
				share.putInt("layout_flag", 0);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void handler(String msg) {
		// Error path: resets the guard, closes the progress dialog and shows the message.
		loginFlag = false;
		dismissProgress();
		showDialog(msg);
	}

	@Override
	public void handler(int requestCode, int responseCode) {
		
	}

}
