/*
 * Starts password recovery from a phone number or email entered by the user. onClick checks the
 * input locally, then sends it as loginName through HttpLoader. handler(Object) receives the
 * LoginIDBean and opens the phone page or the email page, depending on the message returned.
 * dialogDismissHandler and onDestroy both cancel a pending request.
 */
package com.ellaza.filedwork;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.LoginIDBean;
import com.ellaza.filedwork.ui.custom.EditTextWithDel;
import com.ellaza.filedwork.util.RegexpUtil;

import java.util.HashMap;
import java.util.Map;

public class MBFindPswByActivity extends BaseActivity implements
View.OnClickListener, BaseActivity.MBCallBack {
	private EditTextWithDel etpswformobile;
	private Button btnnext;
	private String iphoneOrEmail;
	private ImageButton btnback;
	private HttpLoader loginId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires this before setContentView, otherwise it throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findpassword);
		etpswformobile = (EditTextWithDel) findViewById(R.id.et_findpwdformobile);
		btnnext = (Button) findViewById(R.id.btn_get);
		btnback = (ImageButton) findViewById(R.id.btn_back);
		btnback.setOnClickListener(this);
		btnnext.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_get:
			iphoneOrEmail = etpswformobile.getText().toString();
			// Empty input gets its own toast. Input that RegexpUtil accepts as neither a phone
			// number nor an email gets the second toast, and no request is sent.
			if ("".equals(iphoneOrEmail)) {
				Toast.makeText(MBFindPswByActivity.this, "请输入手机号或邮箱",
						Toast.LENGTH_LONG).show();
			} else if (!RegexpUtil.isMobileAndTel(iphoneOrEmail)
					&& !RegexpUtil.isEmail(iphoneOrEmail)) {
				Toast.makeText(MBFindPswByActivity.this, "请输入正确的手机号或邮箱",
						Toast.LENGTH_LONG).show();
			} else {
				showProgress();
				Map<String, String> map = new HashMap<String, String>();
				// The server looks the account up by the raw text under the key loginName.
				map.put("loginName", iphoneOrEmail);
				loginId = new HttpLoader(MBHttpURL.getLoginIdUrl(),
						InterfaceType.LOGIN_ID, this, this, map);
				loginId.start();
			}
			break;
		}
	}

	@Override
	protected void dialogDismissHandler() {
		if (loginId != null) {
			loginId.cancel();
		}
	}

	@Override
	public void handler(int state, Object object) {

	}

	@Override
	public void handler(int code, int state) {

	}

	@Override
	public void handler(Object object) {
		dismissProgress();
		if (object != null) {

			LoginIDBean loginBean = (LoginIDBean) object;
			String message = loginBean.getMessage();
			boolean result = loginBean.isResult();
			// A false result means the login name is unknown. When the result is true, the message
			// picks the next page, and any message other than the two handled here opens nothing.
			if (result) {
				if ("手机号".equals(message)) {
					Intent intent = new Intent(MBFindPswByActivity.this,
							MBFindPwdForIphone.class);
					// The entered value travels on to the next page as an extra, under a key that
					// differs between the phone and email paths.
					intent.putExtra("iphoneNumber", iphoneOrEmail);
					startActivity(intent);
				} else if ("邮箱".equals(message)) {
					dismissProgress();
					Intent intent = new Intent(MBFindPswByActivity.this,
							MBForgetPswSucessActivity.class);
					intent.putExtra("email", iphoneOrEmail);
					startActivity(intent);
				}
			} else {
				Toast.makeText(MBFindPswByActivity.this, "用户不存在!",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void handler(String error) {
		// Only hides the progress indicator; the error text is not shown to the user here.
		dismissProgress();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a request that may still be running when the activity is destroyed.
		if (loginId != null) {
			loginId.cancel();
		}
		dismissProgress();
	}

}
