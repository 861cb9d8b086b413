/*
 * Drives phone-number sign-up: the user enters a mobile number, company, contact name, password
 * and SMS code, and the screen registers the account and then logs straight in. Sending a code
 * first asks the server whether the number is free (request 3). If it is free, the screen requests
 * the SMS (request 5), while a 60-second TimeCount locks the send button. Registering posts every
 * field (request 4); on success it logs in with the same credentials, and when a LoginBean with
 * message "0" arrives it stores the session data in MGisSharedPreference and opens MBMainActivity.
 * Results tagged with a request code are relayed as Messages to the hander field, so the UI work
 * runs on that handler's thread.
 */
package com.ellaza.filedwork;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.util.Log;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.CheckRegister;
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
import com.ellaza.filedwork.util.RegexpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机注册
 */
public class MBMobileRegisterActivity extends BaseActivity implements
		View.OnClickListener, BaseActivity.MBCallBack {

	/**
	 * Clear buttons for three fields; initView hides each one until its field has text. seePswBtn
	 * instead toggles whether the password is masked.
	 */
	private ImageButton btnBack, seePswBtn, mobileCancel, companyNameCancel,
			contactNameCancel;
	private Button registerBtn, sendCodeBtn;
	private TextView pretocolText, emailRegister;
	private EditText mobileText, companyText, contactNameText, userPswText,
			mobileCodeText;
	/**
	 * One loader per request. Each stays null until its first request, and dialogDismissHandler
	 * cancels whichever exist.
	 */
	private HttpLoader mobileRegister, loginIdJudge, login, getSmsCode;
	/**
	 * Message codes for hander. They share msg.what with the request codes 3, 4 and 5 that
	 * handler(int, Object) passes through, so any new code must avoid those numbers.
	 */
	private static final int MESSAGE = 1;
	private static final int SUCCESS = 0;
	private static final int ERROR = 2;

	/**
	 * True while the password is masked; flipped on each tap of seePswBtn.
	 */
	private boolean isHidden = true;

	/**
	 * Created in initView with 60000 ms in total and 1000 ms ticks. It is started when a code is
	 * requested and cancelled on a failed check, a failed send or in onDestroy.
	 */
	private TimeCount time;
	private boolean resetText;// 是否恢复上一”字符串“
	private String tmpReport;// 临时字符串，用于存储之前一个"字符串"
	private int cursorPos; // 光标位置
	private MGisSharedPreference share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_register);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Stops pending ticks so they don't update sendCodeBtn after the activity is gone.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 这里重写返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back ends this screen directly and returns true, so the superclass key handling is
			// skipped for it.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private	void initView() {
		share = MGisSharedPreference.getInstance(this);
		mobileText = (EditText) findViewById(R.id.phone_num);
		companyText = (EditText) findViewById(R.id.company_name);
		contactNameText = (EditText) findViewById(R.id.contact_name);
		userPswText = (EditText) findViewById(R.id.mobile_psw);
		mobileCodeText = (EditText) findViewById(R.id.moile_code);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		time = new TimeCount(60000, 1000);
		mobileCancel = (ImageButton) findViewById(R.id.mobile_num_cancel);
		mobileCancel.setOnClickListener(this);
		mobileCancel.setVisibility(View.GONE);
		companyNameCancel = (ImageButton) findViewById(R.id.company_name_cancel);
		companyNameCancel.setOnClickListener(this);
		companyNameCancel.setVisibility(View.GONE);
		contactNameCancel = (ImageButton) findViewById(R.id.contact_name_cancel);
		contactNameCancel.setOnClickListener(this);
		contactNameCancel.setVisibility(View.GONE);

		seePswBtn = (ImageButton) findViewById(R.id.mobile_psw_cancel);
		seePswBtn.setOnClickListener(this);
		sendCodeBtn = (Button) findViewById(R.id.moile_code_cancel);
		sendCodeBtn.setOnClickListener(this);
		registerBtn = (Button) findViewById(R.id.btn_mobile_register);
		registerBtn.setOnClickListener(this);
		pretocolText = (TextView) findViewById(R.id.protocol_text);
		pretocolText.setOnClickListener(this);
		emailRegister = (TextView) findViewById(R.id.email_register);
		emailRegister.setOnClickListener(this);
		// 密码默认隐藏
		userPswText.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		// Shows the clear button only while the field is non-empty; the company watcher below does
		// the same for its field.
		mobileText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					mobileCancel.setVisibility(View.VISIBLE);
				} else {
					mobileCancel.setVisibility(View.GONE);
				}
			}
		});
		companyText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					companyNameCancel.setVisibility(View.VISIBLE);
				} else {
					companyNameCancel.setVisibility(View.GONE);
				}
			}
		});
		// Blocks emoji in the contact name by restoring the text saved before the edit. setText
		// inside onTextChanged fires this watcher again at once. resetText makes that nested pass
		// skip saving and checking, and the nested onTextChanged clears the flag.
		contactNameText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (resetText) {
					resetText = false;
				} else {
					if (count >= 2) {// 表情符号的字符长度最小为2
						CharSequence input = s.toString();
						// Checks the whole current text, not just the inserted range.
						if (containsEmoji(input.toString())) {
							resetText = true;
							Toast.makeText(mContext, "不支持表情输入", Toast.LENGTH_SHORT)
									.show();
							contactNameText.setText(tmpReport);// 是编辑框的字符串显示上一个有效字符串
							// Puts the cursor at the end of the restored text.
							Editable text = contactNameText.getText();
							if (text instanceof Spannable) {
								Spannable spanText = (Spannable) text;
								Selection.setSelection(spanText, text.length());
							}
						}
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Skipped during the restore pass, because the text it would save there still
				// contains the emoji and would overwrite the copy taken before it.
				if (!resetText) {
					cursorPos = contactNameText.getSelectionEnd();
					tmpReport = s.toString();// 这里用s.toString()而不直接是s是因为如果用s
												// 那么，tmpReport和s内容是一样，一改全改
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					contactNameCancel.setVisibility(View.VISIBLE);
				} else {
					contactNameCancel.setVisibility(View.GONE);
				}
			}

		});
		// Clears the previous login's monitor and company data and fixes the service base URL,
		// which is also mirrored into the static MBHttpURL.baseUrl.
		share.putString("monitorState", null);
		share.putString("monitorId", null);
		share.putString("monitorName", null);
		share.putString("monitorState", null);
		share.putString("companyName", null);
		share.putString("base_url", "http://field.example/fieldwork-mobile");
		MBHttpURL.baseUrl = share.getString("base_url");
	}

	/**
	 * 检测是否有emoji表情
	 * 
	 * @param source
	 * @return
	 */
	public static boolean containsEmoji(String source) {
		// Scans UTF-16 units one at a time. An emoji such as U+1F600 is stored as the surrogate
		// pair D83D DE00. Both halves lie in D800–DFFF, outside every range isEmojiCharacter
		// accepts, so the first unit returns true. An empty string returns false.
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isEmojiCharacter(codePoint)) { // 如果不能匹配,则该字符是Emoji表情
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否是Emoji
	 * 
	 * @param codePoint
	 *            比较的单个字符
	 * @return
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		// Returns true for the allowed characters: 0x0, tab, newline, carriage return, 0x20–0xD7FF
		// and 0xE000–0xFFFD. So true means the character is acceptable, and containsEmoji treats
		// false as an emoji.
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
				|| (codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
				|| ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}
	@Override
	protected void dialogDismissHandler() {
		// Cancels each loader created so far. The null checks cover requests that were never
		// started.
		if (mobileRegister != null) {
			mobileRegister.cancel();
		}
		if (login != null) {
			login.cancel();
		}
		if (loginIdJudge != null) {
			loginIdJudge.cancel();
		}
		if (getSmsCode != null) {
			getSmsCode.cancel();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.company_name_cancel:
			companyText.setText("");
			break;
		case R.id.contact_name_cancel:
			contactNameText.setText("");
			break;
		case R.id.protocol_text:
			switchView(MBMobileRegisterActivity.this,
					MBDisclaimerActivity.class);
			break;
		case R.id.mobile_num_cancel:
			mobileText.setText("");
			break;
		case R.id.mobile_psw_cancel:
			// Switches between plain and masked display and swaps the button image to match.
			// isHidden is flipped afterwards for the next tap.
			if (isHidden) {
				// 显示密码
				userPswText
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				seePswBtn.setBackgroundResource(R.drawable.btn_show_psw);
			} else {
				// 隐藏密码
				userPswText
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				seePswBtn.setBackgroundResource(R.drawable.btn_hide_psw);
			}
			isHidden = !isHidden;
			userPswText.postInvalidate();
			// Puts the cursor back at the end of the password after the transformation changes.
			CharSequence charSequence = userPswText.getText();
			if (charSequence instanceof Spannable) {
				Spannable spanText = (Spannable) charSequence;
				Selection.setSelection(spanText, charSequence.length());
			}
			break;
		case R.id.moile_code_cancel:
			// The send-code path needs only a valid number and a network. The timer starts before
			// the request so the button locks at once, and the handler unlocks it if the number is
			// taken or sending fails.
			if ("".equals(mobileText.getText().toString())) {
				Toast.makeText(MBMobileRegisterActivity.this, "手机号不能为空",
						Toast.LENGTH_LONG).show();
			} else if (!RegexpUtil.isMobile(mobileText.getText().toString())) {
				Toast.makeText(MBMobileRegisterActivity.this, "请输入正确的手机号",
						Toast.LENGTH_LONG).show();
			} else if (!isNetworkConnected(this)) {
				showToast("网络异常，请检查网络!");
			} else {
				time.start();
				startLoginId();
			}

			break;
		case R.id.btn_mobile_register:
			// Checks run in order, and only the first failure is shown. Emptiness uses trim() but
			// lengths use the raw text, so a company name of "  a " (length 4) passes both checks.
			// The verification code is only checked for being non-empty.
			if ("".equals(mobileText.getText().toString())) {
				Toast.makeText(MBMobileRegisterActivity.this, "手机号不能为空",
						Toast.LENGTH_LONG).show();
			} else if (!RegexpUtil.isMobile(mobileText.getText().toString())) {
				Toast.makeText(MBMobileRegisterActivity.this, "请输入正确的手机号",
						Toast.LENGTH_LONG).show();
			} else if ("".equals(companyText.getText().toString().trim())) {
				Toast.makeText(MBMobileRegisterActivity.this, "企业名称不能为空",
						Toast.LENGTH_LONG).show();
			} else if (companyText.getText().length() < 3
					|| companyText.getText().length() > 50) {
				Toast.makeText(this, "请输入3-50位的企业名称", Toast.LENGTH_LONG)
						.show();
			} else if ("".equals(contactNameText.getText().toString().trim())) {
				Toast.makeText(MBMobileRegisterActivity.this, "联系人不能为空",
						Toast.LENGTH_LONG).show();
			}
			else if (contactNameText.getText().length() < 2
					|| contactNameText.getText().length() > 20) {
				Toast.makeText(this, "请输入2-20位的联系人姓名", Toast.LENGTH_LONG)
						.show();
			} else if ("".equals(userPswText.getText().toString())) {
				Toast.makeText(MBMobileRegisterActivity.this, "密码不能为空",
						Toast.LENGTH_LONG).show();
			} else if (userPswText.getText().length() < 6
					|| userPswText.getText().length() > 14) {
				Toast.makeText(this, "请输入6-14位的密码", Toast.LENGTH_LONG).show();
			} else if (userPswText.getText().toString().contains(" ")) {
				Toast.makeText(this, "密码中不能有空格！", Toast.LENGTH_LONG).show();
			} else if (mobileCodeText.getText().toString().equals("")) {
				Toast.makeText(this, "验证码不能为空!", Toast.LENGTH_LONG).show();
			} else if (!isNetworkConnected(this)) {
				showToast("网络异常，请检查网络!");
			} else {
				newPostTask();
			}
			break;
		case R.id.email_register:
			Intent intent = new Intent(
					MBMobileRegisterActivity.this,
					MBEmailRegisterActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Countdown for the send-code button: while it runs, each tick keeps the button unclickable
	 * and shows the seconds left. When it ends, the button is re-enabled and labelled for
	 * resending.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() { // 计时结束时调用此方法
			sendCodeBtn.setText("重新发送");
			sendCodeBtn.setClickable(true);
			sendCodeBtn.setBackgroundResource(R.drawable.bg_code_normal);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeBtn.setClickable(false);
			// Integer division: with 42500 ms left, the button shows "42秒".
			sendCodeBtn.setText(millisUntilFinished / 1000 + "秒");
			sendCodeBtn.setBackgroundResource(R.drawable.bg_code_press);
		}
	}

	/**
	 * Asks the server whether the number can be registered (request 3). The progress indicator
	 * shown here stays up through the SMS request that follows, since handler skips dismissal for
	 * code 3.
	 */
	private void startLoginId() {
		try {
			showProgress();
			Map<String, String> map = new HashMap<String, String>();
			map.put("loginName", mobileText.getText().toString());
			loginIdJudge = new HttpLoader(
					"http://field.example/fieldwork-market/regenterprise/!getVerifyMessage.action",
					InterfaceType.IS_EXEIST_USER, this, this, map, 3);
			loginIdJudge.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getIMEI() {
		// Falls back to "0" if reading the device id throws. The value fills the imei parameter of
		// the SMS and registration requests.
		String mDeviceId = "0";
		try {
			TelephonyManager mTelephonyMgr;
			mTelephonyMgr = (TelephonyManager) this
					.getSystemService(TELEPHONY_SERVICE);
			mDeviceId = mTelephonyMgr.getDeviceId();
		} catch (Exception e) {
			mDeviceId = "0";
		}
		return mDeviceId;
	}

	/**
	 * 获取验证码
	 */
	private void startGetSmsCode() {
		// Request 5. It has no showProgress call because the indicator from startLoginId is still
		// showing, and handler dismisses it when this reply arrives.
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("loginName", mobileText.getText().toString());
			map.put("imei", getIMEI());
			getSmsCode = new HttpLoader(
					"http://field.example/fieldwork-market/regenterprise/!getVerifyPhoneinfo.action",
					InterfaceType.GET_SMS_CODE, this, this, map, 5);
			getSmsCode.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Request 4 posts all form fields plus the device id; the reply is read as a CheckRegister in
	 * case 4 of hander.
	 */
	private void newPostTask() {
		try {
			showProgress();
			Map<String, String> map = new HashMap<String, String>();
			map.put("loginName", mobileText.getText().toString());
			map.put("organize", companyText.getText().toString());
			map.put("name", contactNameText.getText().toString());
			map.put("passWord", userPswText.getText().toString());
			map.put("phoneCode", mobileCodeText.getText().toString());
			map.put("imei", getIMEI());
			mobileRegister = new HttpLoader(
					"http://field.example/fieldwork-market/regenterprise/!regtration.action",
					InterfaceType.MOBILE_EMAIL_REGISTER_CODE, this, this, map,
					4);
			mobileRegister.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handler(int requestCode, Object object) {
		// Request 3 keeps the indicator up because a free number leads straight to the SMS
		// request; the case 3 branch dismisses it itself on its other paths. Results are posted to
		// hander rather than handled here, and a null object posts nothing.
		if (requestCode!=3) {
			dismissProgress();
		}
		if (object != null) {
			Message msg = new Message();
			msg.obj = object;
			msg.what = requestCode;
			hander.sendMessage(msg);
		}

	}

	/**
	 * Bound to the thread that created the activity, and dispatches on msg.what, which is either a
	 * request code or SUCCESS, MESSAGE or ERROR.
	 */
	private Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE:
				break;
			case SUCCESS:
				((MBApplication) getApplication()).workUpdateAlarm();
				Intent intent = new Intent(MBMobileRegisterActivity.this,
						UploadTrackOnceService.class);
				intent.setAction("login");
				startService(intent);
				break;
			case ERROR:
				// Expects a String code, mapped through ResponseCode.getCode to the text shown in
				// the dialog.
				String code1 = (String) msg.obj;
				code1 = ResponseCode.getCode(code1);
				showDialog(code1);
				break;
			case 3:
				CheckRegister judgeUser = (CheckRegister) msg.obj;
				boolean userResult = judgeUser.isResult();
				// true means the number is free, so the SMS request follows if the network is up.
				// false stops the countdown and restores the button's first label so another
				// number can be tried.
				if (userResult) {
					// 发送验证码
					if (!isNetworkConnected(MBMobileRegisterActivity.this)) {
						dismissProgress();
						showToast("网络异常，请检查网络!");
					} else {
						startGetSmsCode();
					}
				} else {
					dismissProgress();
					Toast.makeText(MBMobileRegisterActivity.this,
							"手机号已被注册,请更换手机号注册！", Toast.LENGTH_LONG).show();
					time.cancel();
					sendCodeBtn.setText("获取验证码");
					sendCodeBtn.setClickable(true);
					sendCodeBtn.setBackgroundResource(R.drawable.bg_code_normal);
				}
				break;
			case 4:
				CheckRegister register = (CheckRegister) msg.obj;
				String message = register.getMessage();
				boolean result = register.isResult();
				if (result) {
					// After registering, logs in with the same number and password. The old
					// session id and token are cleared and the base URL is reset first. This
					// loader gets no request code; handler(Object) is the method here that takes a
					// LoginBean.
					share.putString("experience_flag", "0");
					Toast.makeText(MBMobileRegisterActivity.this, message,
							Toast.LENGTH_LONG).show();
					if (!isNetworkConnected(MBMobileRegisterActivity.this)) {
						showToast("网络不可用!");
					} else {
						share.putString("session_id", null);
						share.putString("token", null);
						showProgress();
						try {
							share.putString("base_url", "http://field.example/fieldwork-mobile");
							MBHttpURL.baseUrl = share.getString("base_url");
							Map<String, String> map = new HashMap<String, String>();
							map.put("loginId",mobileText.getText().toString());
							map.put("loginPwd",userPswText.getText().toString());
							login = new HttpLoader(MBHttpURL.getLoginUrl(),
									InterfaceType.LOGIN,
									MBMobileRegisterActivity.this,
									MBMobileRegisterActivity.this, map);
							login.start();
						} catch (Exception e) {
							Log.d(getClass().getSimpleName(), e.toString());
						}
					}
				} else {
					Toast.makeText(MBMobileRegisterActivity.this, message,
							Toast.LENGTH_LONG).show();
				}
				break;
			case 5:// 获取短信验证码
				CheckRegister getCode=(CheckRegister) msg.obj;
				String messageCode=getCode.getMessage();
				boolean resultCode=getCode.isResult();
				if (resultCode) {
					Toast.makeText(MBMobileRegisterActivity.this, "验证码已发送到手机上",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(MBMobileRegisterActivity.this, messageCode,
							Toast.LENGTH_LONG).show();
					// Stops the countdown and relabels the button so another code can be requested
					// at once.
					time.cancel();
					sendCodeBtn.setText("重新发送");
					sendCodeBtn.setClickable(true);
					sendCodeBtn.setBackgroundResource(R.drawable.bg_code_normal);
				}
				break;
			}
		}

	};

	/**
	 * Empty, so this callback has no effect on this screen.
	 */
	@Override
	public void handler(int requestCode, int errorCode) {

	}

	@Override
	public void handler(Object object) {
		// Login reply: message "0" means success, and checkMessageState runs on every message
		// before that check.
		dismissProgress();
		if (object != null && object instanceof LoginBean) {
			LoginBean loginBean = (LoginBean) object;
			String message = loginBean.getMessage();
			checkMessageState(message);
			if (message.equals("0")) {
				String companyName = loginBean.getData().getCompanyName();
				String monitorID = loginBean.getData().getMonitorId();
				String monitorName = loginBean.getData().getMonitorName();
				String phone = loginBean.getData().getPhone();
				String userID = loginBean.getData().getAccount().getId();
				String monitorState = loginBean.getData().getMode()
						.getModeRole();
				share.putBoolean("monitor_attendance", false);
				share.putString("monitorId", monitorID);
				share.putString("companyName", companyName);
				share.putString("monitorName", monitorName);
				share.putString("monitorState", monitorState);
				share.putString("phone", phone);
				String oldUserId = share.getString("user_id");
				// Only when a different user logs in are the cached tasks of kinds 1001–1003, the
				// collections, the feedback and the locations wiped. With no stored user_id, as on
				// first use, nothing is deleted.
				if (oldUserId != null && !oldUserId.equals(userID)) {
					new MBTaskManager(1001).deleteAll();
					new MBTaskManager(1002).deleteAll();
					new MBTaskManager(1003).deleteAll();
					MBCollectCacheManager.deleteAll();
					MBCollectListManager.deleteAll();
					MBFeedbackManager.deleteAll();
					new MBLocationManager().deleteAll();
				}
				share.putString("user_id", userID);
				// Keeps the number and password used for this login.
				share.putString("login_name", mobileText.getText().toString());
				share.putString("login_password", userPswText.getText()
						.toString());
				// Queued, so the alarm and upload service start only after this method has opened
				// MBMainActivity and called finish.
				hander.sendEmptyMessage(SUCCESS);
				Intent intent = new Intent(MBMobileRegisterActivity.this,
						MBMainActivity.class);
				share.putInt("layout_flag", 0);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void handler(String error) {
		// A failed request's error text is shown in a dialog after the indicator is dismissed.
		dismissProgress();
		showDialog(error);
	}

}
