package com.ellaza.filedwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import com.ellaza.filedwork.model.bean.parser.ResponseCode;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.util.ToolUtil;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NativeEnvParams;
import com.ellaza.mapdal.WorldManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.Observable;
import java.util.Observer;

/**
 * The base of the app's screens: the settings (share), the share controller, switching screens,
 * the progress and message dialogs, and the handling of the server's message codes. As an Observer
 * a screen can attach to MBApplication for location fixes.
 */
public abstract class BaseActivity extends Activity implements Observer {

	/**
	 * How HttpLoader, the upload threads and other requests answer.
	 */
	public interface MBCallBack {
		/** The parsed reply of a request started without a state. */
		void handler(Object object);

		/** The parsed reply of a request started with this state. */
		void handler(int state, Object object);

		void handler(int code, int state);

		/** An error text ("网络不可用", a timeout or server error), or a reply that was not parsed. */
		void handler(String error);
	}

	/** The code the server and the screens use when the session is gone. */
	private static final String CODE_SESSION_LOST = "-1";
	/** The code MBEmailRegisterActivity passes once the account is registered. */
	private static final String CODE_REGISTERED = "123";
	private static final String SHARE_DESCRIPTOR = "com.umeng.share";
	/** Where the map engine keeps its data, under the external storage. */
	private static final String MAP_DATA_PATH = "/mapbar/mlwdemo";
	/** The link that type 1 shares: the page that shows a shared track. */
	private static final String SHARE_TRACK_PAGE = "/locus/locus!showShareLocus.action?id=";

	protected MGisSharedPreference share;
	protected Context mContext;
	/** The share panel (Umeng) that setShareUrl and addSharePlatforms prepare. */
	protected UMSocialService mController;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		share = MGisSharedPreference.getInstance(this);
		mController = UMServiceFactory.getUMSocialService(SHARE_DESCRIPTOR);
	}

	/**
	 * Called when the user cancels the progress dialog (back key): the screen stops its request.
	 */
	protected abstract void dialogDismissHandler();

	/**
	 * Location fixes from MBApplication, for screens that attach; nothing by default.
	 */
	@Override
	public void update(Observable observable, Object data) {
	}

	public void switchView(Context context, Class<?> cls) {
		switchView(context, cls, null);
	}

	/**
	 * Opens the screen, with the bundle as its extras when there is one.
	 */
	public void switchView(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * Opens the screen for a result that comes back to onActivityResult with requestCode.
	 */
	public void onResultSwitchView(Context context, Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivityForResult(intent, requestCode);
	}

	public boolean isNetworkConnected(Context context) {
		return ToolUtil.isNetworkConnected(context);
	}

	/**
	 * A short toast; may be called from any thread.
	 */
	public void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * A message dialog with one button; may be called from any thread. Nothing shows once the
	 * screen is closing.
	 */
	public void showDialog(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				new AlertDialog.Builder(BaseActivity.this).setTitle("提示").setMessage(message)
						.setPositiveButton("确定", null).show();
			}
		});
	}

	/**
	 * The waiting dialog while a request runs; cancelling it (back key) calls
	 * dialogDismissHandler. May be called from any thread.
	 */
	public void showProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing() || (progressDialog != null && progressDialog.isShowing())) {
					return;
				}
				progressDialog = new ProgressDialog(BaseActivity.this);
				progressDialog.setMessage("正在加载,请稍候...");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialogDismissHandler();
					}
				});
				progressDialog.show();
			}
		});
	}

	/**
	 * Closes the waiting dialog; may be called from any thread.
	 */
	public void dismissProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				progressDialog = null;
			}
		});
	}

	/**
	 * Acts on a message code of the server and tells whether the caller has to stop:
	 * <ul>
	 * <li>none (null or "") or "0" (success): false, nothing happens;</li>
	 * <li>"-1", 1 (尚未登录) or 4 (会话过期): the session is gone; the user is logged out and sent
	 * to the login screen, this screen closes; true;</li>
	 * <li>"123" (registered): the user is sent to the login screen to log in; true;</li>
	 * <li>any other code: its ResponseCode text (a text that is no number as it is) shows in a
	 * dialog; true.</li>
	 * </ul>
	 * May be called from any thread.
	 */
	public boolean checkMessageState(String message) {
		if (message == null || message.length() == 0 || message.equals("0")) {
			return false;
		}
		if (message.equals(CODE_SESSION_LOST)
				|| message.equals(String.valueOf(ResponseCode.ResponseConstant.B_NO_LOGIN))
				|| message.equals(String.valueOf(ResponseCode.ResponseConstant.B_SESSION_EXPIRES))) {
			final String text = message.equals(CODE_SESSION_LOST) ? "登录已失效,请重新登录!" : ResponseCode.getCode(message)
					+ ",请重新登录!";
			((MBApplication) getApplication()).cleanAll();
			backToLogin(text);
			return true;
		}
		if (message.equals(CODE_REGISTERED)) {
			backToLogin("注册成功,请登录!");
			return true;
		}
		showDialog(ResponseCode.getCode(message));
		return true;
	}

	/**
	 * Shows the text, opens the login screen as the only screen and closes this one.
	 */
	private void backToLogin(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				Toast.makeText(BaseActivity.this, text, Toast.LENGTH_LONG).show();
				Intent intent = new Intent(BaseActivity.this, MBLoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Starts the map engine's environment: its data under the external storage, this app's name,
	 * the screen density and the SDK key; a refused licence is shown as a toast.
	 */
	public void nativeEnvironmentInit(String appName, String authCodeString) {
		String appPath = Environment.getExternalStorageDirectory().getPath() + MAP_DATA_PATH;
		NativeEnvParams params = new NativeEnvParams(appPath, appName, getResources().getDisplayMetrics().densityDpi,
				authCodeString,
				new NativeEnv.AuthCallback() {
					@Override
					public void onDataAuthComplete(int errorcode) {
						if (errorcode != 0) {
							showToast("地图数据授权失败(" + errorcode + ")");
						}
					}

					@Override
					public void onSdkAuthComplete(int errorcode) {
						if (errorcode != 0) {
							showToast("地图SDK授权失败(" + errorcode + ")");
						}
					}
				});
		NativeEnv.init(getApplicationContext(), params);
		WorldManager.getInstance().init();
	}

	/**
	 * Prepares what the share panel sends. Type 1: value is the id of a shared track, and the
	 * link opens that track; type 2: value is the link to download the app.
	 */
	public void setShareUrl(String value, int type) {
		String url;
		if (type == 1) {
			url = MBHttpURL.baseUrl + SHARE_TRACK_PAGE + value;
			mController.setShareContent("我的外勤轨迹，点击查看: " + url);
		} else {
			url = value;
			mController.setShareContent("推荐一款好用的外勤办公应用，点击下载: " + url);
		}
		mController.setTargetUrl(url);
	}

	/**
	 * Adds QQ and WeChat (friends and moments) to the share panel, for a track (type 1) as for the
	 * app (type 2).
	 */
	public void addSharePlatforms(int type) {
		mController.getConfig().addPlatform(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
	}
}
