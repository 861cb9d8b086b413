/*
 * Shows the logged-in account's name, password, phone and monitoring upload mode from shared
 * preferences, and lets the user change the password or phone. Each change is made in a dialog
 * activity started for a result. New values are held in the password and phone fields until
 * Submit. If either differs from the stored preference, Submit posts the change to the
 * modify-user-info URL through HttpLoader. A "0" reply asks the user to log in again. Confirming
 * that clears application state, resets the base URL, stores the new phone and switches to the
 * login screen. Server errors arrive through handler(String) and are shown in a dialog.
 */
package com.ellaza.filedwork;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.activeandroid.util.Log;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.ResultBean;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.model.json.JSONObject;
import com.ellaza.filedwork.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class MBAccountInfoActivity extends BaseActivity implements
		View.OnClickListener, BaseActivity.MBCallBack {

	private HttpLoader task;
	private ImageButton btnBack, btnPasswordModify, btnPhoneModify, btnSubmit;
	private EditText editPhone;
	private String password;
	private String phone = "";
	private MGisSharedPreference share;
	private TextView textPassword, textMonitor;
	public static final int MODIFY_PASSWORD = 1;
	public static final int MODIFY_PHONE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_info);
		share = MGisSharedPreference.getInstance(this);

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btnPasswordModify = (ImageButton) findViewById(R.id.btn_modify_password);
		btnPasswordModify.setOnClickListener(this);

		btnPhoneModify = (ImageButton) findViewById(R.id.btn_modify_phone);
		btnPhoneModify.setOnClickListener(this);

		textPassword = (TextView) findViewById(R.id.text_password);
		password = share.getString("login_password");
		textPassword.setText(password);

		editPhone = (EditText) findViewById(R.id.edit_phone);
		phone = share.getString("phone");
		editPhone.setText(phone);
		editPhone.setEnabled(false);

		btnSubmit = (ImageButton) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);

		String userName = share.getString("login_name");
		TextView textUserName = (TextView) findViewById(R.id.text_user_name);
		textUserName.setText(userName);

		textMonitor = (TextView) findViewById(R.id.text_monitor_type);
		String monitorState = share.getString("monitorState");

		// Maps "0", "1" and "2" to labels meaning upload while logged in, upload during
		// attendance, and no upload. Any other value leaves the layout's default text.
		if (monitorState.equals("0")) {
			textMonitor.setText("登录期间上传");
		} else if (monitorState.equals("1")) {
			textMonitor.setText("考勤期间上传");
		} else if (monitorState.equals("2")) {
			textMonitor.setText("不上传");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			// Ignores rapid repeated taps so that one tap sends only one request.
			if (!CommonUtils.isFastDoubleClick()) {
				if (!isNetworkConnected(this)) {
					showToast("网络不可用!");
				} else {
					showProgress();

					String pwd = share.getString("login_password");
					String pho = share.getString("phone");
					// Compares the stored preferences with the values held from the dialogs. If
					// nothing changed, the progress indicator is closed and no request is sent.
					if (TextUtils.equals(pwd, password)
							&& TextUtils.equals(pho, phone)) {
						showDialog("个人信息未做修改!");
						dismissProgress();
					} else
						startTask(phone, password);
				}
			}
			break;
		case R.id.btn_modify_password:
			// Submit becomes visible once either edit dialog has been opened.
			btnSubmit.setVisibility(View.VISIBLE);
			Intent passwordIntent = new Intent(this,
					MBModifyPasswordDialog.class);
			passwordIntent.putExtra("old_password", password);
			startActivityForResult(passwordIntent, MODIFY_PASSWORD);
			break;
		case R.id.btn_modify_phone:
			btnSubmit.setVisibility(View.VISIBLE);
			Intent phoneIntent = new Intent(this, MBModifyPhoneDialog.class);
			phoneIntent.putExtra("old_phone", phone);
			startActivityForResult(phoneIntent, MODIFY_PHONE);
			break;
		}
	}

	private void startTask(String phone, String newPassword) {

		MGisSharedPreference share = MGisSharedPreference.getInstance(this);
		String monitorID = share.getString("monitorId");
		String oldPassword = share.getString("login_password");
		String sessionID = share.getString("session_id");

		try {
			new JSONObject().put("opcode", 401)
					.put("token", sessionID)
					.put("message",
							new JSONObject()
									.put("definitionIds", monitorID)
									.put("newPhone", phone)
									.put("oldCipher", oldPassword)
									.put("newCipher", newPassword)).toString();
			// The old cipher is the password currently stored in preferences, not the one held in
			// the field, so the server sees both the old and the new value.
			Map<String, String> map = new HashMap<String, String>();
			map.put("definitionIds", monitorID);
			map.put("newPhone", phone);
			map.put("oldCipher", oldPassword);
			map.put("newCipher", newPassword);
			task = new HttpLoader(MBHttpURL.getModifyUserInfoUrl(),
					InterfaceType.MODIFY_INFO, this, this, map);
			task.start();
		} catch (Exception e) {
			Log.d(getClass().getSimpleName(), e.toString());
		}
	}

	@Override
	protected void dialogDismissHandler() {
		// Cancels the modify request only if one has been started.
		if (task != null) {
			task.cancel();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case MODIFY_PASSWORD:
			// A null result means the dialog closed without returning a value, so the previous
			// value is kept.
			if (data != null) {
				password = data.getStringExtra("new_password");
				textPassword.setText(password);
			}
			break;
		case MODIFY_PHONE:
			if (data != null) {
				phone = data.getStringExtra("new_phone");
				editPhone.setText(phone);
			}
			break;
		}
	}

	@Override
	public void handler(Object object) {
		dismissProgress();
		ResultBean resultBean = (ResultBean) object;
			if (resultBean != null) {
				String message = resultBean.getMessage();
				// checkMessageState runs for every reply before the "0" check.
				checkMessageState(message);
				if(message.equals("0")){
					new AlertDialog.Builder(this)
					.setTitle("信息变更,请重新登录!")
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									((MBApplication)getApplication()).cleanAll();
									// The base URL is reset and then copied into
									// MBHttpURL.baseUrl, so later requests use it.
									share.putString("base_url", "http://field.example/fieldwork-mobile");
									MBHttpURL.baseUrl = share.getString("base_url");
									switchView(MBAccountInfoActivity.this,
											MBLoginActivity.class);
									// The new phone is written after cleanAll and the screen
									// switch, so it is the value saved once the dialog is
									// confirmed.
									share.putString(
											"phone",
											phone);
								}

							}).show();
				}
			} else {
				showDialog("操作失败!");
			}
	}

	private void showPickDialog() {
	}

	@Override
	public void handler(int code, Object object) {

	}

	@Override
	public void handler(int code, int state) {
	}

	@Override
	public void handler(String error) {
		// Closes the progress indicator opened on Submit and shows the error text.
		dismissProgress();
		showDialog(error);
	}

	@Override
	public void update(Observable observable, Object data) {
	}

}
