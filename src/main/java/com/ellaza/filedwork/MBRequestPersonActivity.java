/*
 * Lets the user invite someone by mobile number. The send button validates the number and checks
 * the network, then asks the server for an invitation code through HttpLoader. The loader answers
 * through handler(Object), which passes the parsed CheckRegister to the main-thread Handler as
 * success or failure. On success the code becomes a registration link, which is shortened and sent
 * by SMS. The sendMessage receiver then reacts to the send result, records the number and copies
 * the text into the device's sent box.
 */
package com.ellaza.filedwork;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.CheckRegister;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.dao.MBSendPhoneNum;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.model.datebase.SendPhoneNumBean;
import com.ellaza.filedwork.util.RegexpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * 手机邮箱请求验证-页面
 */
public class MBRequestPersonActivity extends BaseActivity implements
		BaseActivity.MBCallBack, View.OnClickListener {

	private EditText phoneNumText;
	private String emailMobileFlag;
	private Button sendText;
	private MGisSharedPreference share;
	private HttpLoader httpCode;
	private ImageButton btnBack;
	private ImageButton btnContact, btnClear;

	private SendPhoneNumBean phoneNum;

	/**
	 * urlShort and phoneText are captured when the SMS goes out, so the receiver can rebuild the
	 * same body for the sent box after the input field has been cleared.
	 */
	private String urlShort = "";
	private String phoneText = "";
	/**
	 * Set to true per send so that only the first RESULT_OK callback shows the success toast and
	 * saves the record. Both the sent and the delivered broadcasts reach the same receiver, and
	 * each part of a multipart message fires its own callback.
	 */
	private boolean flag;// 广播接收器成功发送所需标记
	/**
	 * Limits failure toasts to one per send, whether the failure comes from an exception in
	 * sendSMS or from a broadcast result code.
	 */
	private boolean failFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.request_person);
		phoneNum = new SendPhoneNumBean();
		initViews();
		share = MGisSharedPreference.getInstance(this);
		flag = false;
		failFlag = false;
		// Keeps the clear button visible only while the field holds text; initViews hides it
		// first, so an empty field starts without it.
		phoneNumText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					btnClear.setVisibility(View.VISIBLE);
				} else {
					btnClear.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initViews() {
		// 手机号输入框
		phoneNumText = (EditText) findViewById(R.id.phone_number);
		// 发送邀请
		sendText = (Button) findViewById(R.id.btn_send);
		sendText.setOnClickListener(this);

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btnContact = (ImageButton) findViewById(R.id.btn_contact);
		btnContact.setOnClickListener(this);
		btnClear = (ImageButton) findViewById(R.id.mobile_email_clear);
		btnClear.setOnClickListener(this);
		btnClear.setVisibility(View.GONE);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			finish();
			break;
		case R.id.btn_send:// 发送
			// Empty input is rejected before the mobile-number regex check, each with its own
			// toast.
			if (phoneNumText.getText().toString().length() < 1) {
				showToast("手机号码不能为空");
				break;
			}
			if (!RegexpUtil.isMobile(phoneNumText.getText().toString())) {
				showToast("请填写正确的手机号");
				break;
			}
			// "1" selects mobile invitation, both in the server request and in the Handler branch
			// that builds and sends the SMS.
			emailMobileFlag = "1"; 
			if (isNetworkConnected(MBRequestPersonActivity.this)) {
				startTask();
			} else {
				showToast("网络异常，请检查网络!");
			}
			break;
		case R.id.btn_contact://跳转到联系人列表
			switchView(MBRequestPersonActivity.this,
					MBRequstContactActivity.class);
			break;
		case R.id.mobile_email_clear://手机号清空
			phoneNumText.setText("");
			break;
		default:
			break;
		}
	}

	private void startTask() {
		showProgress();
		share.getString("user_id");
		// The entered number travels as requestLoginId and the invite type as requestType. This
		// activity is passed as the callback, so the result returns through handler(Object) or
		// handler(String).
		Map<String, String> map = new HashMap<String, String>();
		map.put("requestLoginId", phoneNumText.getText().toString());
		map.put("requestType", emailMobileFlag);
		// 初始化方式
		httpCode = new HttpLoader(MBHttpURL.getEmailMobileRequestCodeUrl(),
				InterfaceType.GETMOBILEEMAILREQUESTCODE, this, this, map);
		httpCode.start();
	}

	/**
	 * Created on the main thread, so the toasts and the SMS step run there; what 0 means the
	 * server reported success and 1 failure, as chosen in handler(Object).
	 */
	private Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0://请求邀请码发送邀请成功
				if (msg.obj != null) {
					CheckRegister requestCode = (CheckRegister) msg.obj;
					String checkMessage = requestCode.getMessage();
					// A message of "-1" goes to checkMessageState instead of being treated as a
					// sent invitation.
					if (requestCode != null && checkMessage.equals("-1")) {
						checkMessageState("-1");
					} else {
						if (emailMobileFlag.equals("1")) {
							share.getString("user_id");
							String code = requestCode.getData();
							// A missing or empty code stops here with a toast, and no SMS is sent.
							if (code == null || code.equals("")) {
								Toast.makeText(MBRequestPersonActivity.this,
										"获取邀请码失败,请重新邀请!", 1).show();
							} else {
								// With code "abc" the link is the registration URL plus
								// "?code=abc". It is posted as the "url" parameter, and the
								// returned short link is placed at the end of the SMS text.
								String url = MBHttpURL.getMobileRegistorCodeUrl()
										+ "?code=" + code;
								Map<String, String> params = new HashMap<String, String>();
								params.put("url", url);
								urlShort = RegexpUtil.sendPOSTRequestHttpClient(params);
								
								// Read before sendSMS clears the field; otherwise the sent-box
								// copy would have no address.
								phoneText = phoneNumText.getText().toString();
								sendSMS(
										phoneNumText.getText().toString(),
										"【星途办公】尊敬的用户："
												+ share.getString("companyName")
												+ "的"
												+ share.getString("monitorName")
												+ "邀请您使用星途办公，请点击链接接受邀请："
												+ urlShort);
							}
						} else {
							Toast.makeText(MBRequestPersonActivity.this,
									"邮件邀请已发送成功，请去查看邮箱！", 1).show();
						}
					}
				}
				break;
			case 1://请求邀请码发送邀请失败
				// On failure the server's own message is shown as the toast.
				CheckRegister requestCode = (CheckRegister) msg.obj;
				String message = requestCode.getMessage();
				Toast.makeText(MBRequestPersonActivity.this, message, 1).show();
				break;
			}
		};
	};

	public void update(Observable observable, Object data) {

	}

	protected void dialogDismissHandler() {

	}

	public void handler(int state, Object object) {

	}

	public void handler(int code, int state) {

	}

	/**
	 * Always hides the progress first; a null result sends no message. An object whose isResult()
	 * is true becomes what 0, and any other object becomes what 1.
	 */
	public void handler(Object object) {
		dismissProgress();
		if (object != null) {
			CheckRegister register = (CheckRegister) object;
			Message message = new Message();
			boolean result = register.isResult();
			if (result) {
				message.what = 0;
				message.obj = object;
			} else {
				message.what = 1;
				message.obj = object;
			}
			hander.sendMessage(message);
		}
	}

	/**
	 * 发送短信
	 */
	public void sendSMS(String phoneNumber, String message) {
		// Clearing the field also hides the clear button through the text watcher.
		phoneNumText.setText("");
		// 短信发送的时候重新赋值
		flag = true;
		failFlag = true;

		SmsManager msg = SmsManager.getDefault();
		Intent sentIntent = new Intent("SENT_SMS_ACTION");
		// One PendingIntent per action is reused for every part, so each part's outcome is
		// broadcast to sendMessage.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, sentIntent,
				0);
		Intent deliveryIntent = new Intent("DELIVERED_SMS_ACTION");
		PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0,
				deliveryIntent, 0);
		// register the Broadcast Receivers
		registerReceiver(sendMessage, new IntentFilter("SENT_SMS_ACTION"));
		registerReceiver(sendMessage,
				new IntentFilter("DELIVERED_SMS_ACTION"));
		// divideMessage splits text too long for one SMS into parts. The sent and delivered lists
		// get one entry per part, matching what sendMultipartTextMessage expects.
		ArrayList<String> messageArray = msg.divideMessage(message);
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> recIntents = new ArrayList<PendingIntent>();
		for (int i = 0; i < messageArray.size(); i++) {
			sentIntents.add(sentPI);
			recIntents.add(deliverPI);
		}
		// The recipient is stored in phoneNum so that the receiver can save it through
		// MBSendPhoneNum.saveCollect once sending succeeds.
		phoneNum.setPhoneNum(phoneNumber);
		try {
			msg.sendMultipartTextMessage(phoneNumber, null, messageArray,
					sentIntents, recIntents);
		} catch (Exception e) {
			// An exception while sending counts as a failure; failFlag keeps a later broadcast
			// from showing a second failure toast.
			if (failFlag) {
				failFlag = false;
				Toast.makeText(this, "短信发送失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	BroadcastReceiver sendMessage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The result code carries the sending status. Every non-OK code is handled the same
			// way: one failure toast per send.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				if (flag) {
					flag = false;
					Toast.makeText(MBRequestPersonActivity.this, "短信发送成功!",
							Toast.LENGTH_SHORT).show();
					MBSendPhoneNum.saveCollect(phoneNum);
					// 保存到本地短信发件箱
					try {
						ContentValues values = new ContentValues();
						values.put("address", phoneText);
						values.put("body", "【星途办公】尊敬的用户："
								+ share.getString("companyName") + "的"
								+ share.getString("monitorName") + "邀请您使用星途办公，请点击链接接受邀请："
								+ urlShort);
						getContentResolver()
								.insert(Uri.parse("content://sms/sent"), values);
						Toast.makeText(MBRequestPersonActivity.this, "短信已保存到发件箱",
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(MBRequestPersonActivity.this, "短信未保存到发件箱", 
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				if (failFlag) {
					failFlag = false;
					Toast.makeText(MBRequestPersonActivity.this, "短信发送失败!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				if (failFlag) {
					failFlag = false;
					Toast.makeText(MBRequestPersonActivity.this, "短信发送失败!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				if (failFlag) {
					failFlag = false;
					Toast.makeText(MBRequestPersonActivity.this, "短信发送失败!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				if (failFlag) {
					failFlag = false;
					Toast.makeText(MBRequestPersonActivity.this, "短信发送失败!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * Any loader error hides the progress and shows the error text in a dialog.
	 */
	public void handler(String error) {
		dismissProgress();
		showDialog(error);
	}

}
