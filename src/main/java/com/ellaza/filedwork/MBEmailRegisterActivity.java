/*
 * Runs enterprise sign-up by email in two network steps. initView() wires the form, and field
 * watchers show each clear button only while its field has text. When the register button is
 * pressed, onClick() validates all inputs and then calls startLoginId(), which asks the server
 * whether the email is free. That answer reaches handler(int, Object) and is posted to hander,
 * which calls startTask() to send the full registration. The registration result arrives in
 * handler(Object), which stores the login details on success. Errors show a dialog through
 * handler(String), and closing that dialog cancels both loaders.
 */
package com.ellaza.filedwork;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.CheckRegister;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.util.RegexpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册页面
 */
public class MBEmailRegisterActivity extends BaseActivity implements View.OnClickListener, BaseActivity.MBCallBack {
	/**
	 * Kept as a field, like loginIdJudge, so that dialogDismissHandler() can cancel a request that
	 * is still running.
	 */
	private HttpLoader emailRegister;
	private TextView backText;
	private EditText emailText, companyText, contactNameText;
	private EditText userPswText;
	private ImageButton btnBack, emailCancel, companyNameCancel, contactNameCancel, seePswBtn;
	private Button registerBtn;
	/**
	 * True while the password is masked, which matches the PasswordTransformationMethod set in
	 * initView(); the email_psw_cancel click flips it.
	 */
	private boolean isHidden = true;
	private TextView pretocolText;
	private MGisSharedPreference share;
	private HttpLoader loginIdJudge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emai_register);

		initView();

	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		share = MGisSharedPreference.getInstance(this);
		emailText = (EditText) findViewById(R.id.email_txt);
		companyText = (EditText) findViewById(R.id.company_name);
		contactNameText = (EditText) findViewById(R.id.contact_name);
		userPswText = (EditText) findViewById(R.id.email_psw);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		emailCancel = (ImageButton) findViewById(R.id.email_cancel);
		emailCancel.setOnClickListener(this);
		emailCancel.setVisibility(View.GONE);
		companyNameCancel = (ImageButton) findViewById(R.id.company_name_cancel);
		companyNameCancel.setOnClickListener(this);
		companyNameCancel.setVisibility(View.GONE);
		contactNameCancel = (ImageButton) findViewById(R.id.contact_name_cancel);
		contactNameCancel.setOnClickListener(this);
		contactNameCancel.setVisibility(View.GONE);
		seePswBtn = (ImageButton) findViewById(R.id.email_psw_cancel);
		seePswBtn.setOnClickListener(this);
		registerBtn = (Button) findViewById(R.id.btn_email_register);
		registerBtn.setOnClickListener(this);
		pretocolText = (TextView) findViewById(R.id.protocol_text);
		pretocolText.setOnClickListener(this);
		// 默认隐藏密码
		userPswText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		// Each of the three watchers decides visibility from the length after the edit, so
		// pasting, deleting or setText("") all keep the clear button in step with the field.
		emailText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					emailCancel.setVisibility(View.VISIBLE);
				} else {
					emailCancel.setVisibility(View.GONE);
				}
			}
		});

		companyText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
		contactNameText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.email_cancel:
				// Clearing the field makes its watcher see length 0, which hides this clear button
				// again.
				emailText.setText("");
				break;
			case R.id.company_name_cancel:
				companyText.setText("");
				break;
			case R.id.contact_name_cancel:
				contactNameText.setText("");
				break;
			case R.id.email_psw_cancel:
				// When isHidden is true the password is currently masked, so this click reveals it
				// and switches the icon to the show state.
				if (isHidden) {
					userPswText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					seePswBtn.setBackgroundResource(R.drawable.btn_show_psw);
				} else {
					userPswText.setTransformationMethod(PasswordTransformationMethod.getInstance());
					seePswBtn.setBackgroundResource(R.drawable.btn_hide_psw);
				}
				// Flips the flag only after the new transformation is applied, so the next click
				// takes the other branch.
				isHidden = isHidden ? false : true;
				userPswText.postInvalidate();
				// 切换后将EditText光标置于末尾
				CharSequence charSequence = userPswText.getText();
				// Changing the transformation method moves the cursor, so it is put back at the
				// end of the text; an EditText's text is normally an Editable, which is Spannable.
				if (charSequence instanceof Spannable) {
					Spannable spanText = (Spannable) charSequence;
					Selection.setSelection(spanText, charSequence.length());
				}
				break;
			case R.id.btn_email_register:
				// Checks run in order and only the first failure shows a toast; the request starts
				// only when every check passes.
				if ("".equals(emailText.getText().toString())) {
					Toast.makeText(this, "邮箱不能为空", Toast.LENGTH_LONG).show();
				} else if (!RegexpUtil.isEmail(emailText.getText().toString())) {
					Toast.makeText(this, "请输入正确的邮箱格式", Toast.LENGTH_LONG).show();
				} else if ("".equals(companyText.getText().toString().trim())) {
					Toast.makeText(this, "企业名称不能为空", Toast.LENGTH_LONG).show();
				} else if (companyText.getText().length() < 3 || companyText.getText().length() > 50) {
					Toast.makeText(this, "请输入3-50位的企业名称", Toast.LENGTH_LONG).show();
				} else if ("".equals(contactNameText.getText().toString().trim())) {
					Toast.makeText(this, "联系人不能为空", Toast.LENGTH_LONG).show();
				} else if (contactNameText.getText().length() < 2 || contactNameText.getText().length() > 20) {
					Toast.makeText(this, "请输入2-20位的联系人姓名", Toast.LENGTH_LONG).show();
				} else if ("".equals(userPswText.getText().toString())) {
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
				} else if (userPswText.getText().length() < 6 || userPswText.getText().length() > 14) {
					Toast.makeText(this, "请输入6-14位的密码", Toast.LENGTH_LONG).show();
				} else if (userPswText.getText().toString().contains(" ")) {
					Toast.makeText(this, "密码中不能有空格！", Toast.LENGTH_LONG).show();
				} else {
					if (!isNetworkConnected(this)) {
						showToast("网络异常，请检查网络!");
						return;
					}
					// Registration is not sent here; the email's availability is checked first and
					// startTask() runs only from hander.
					startLoginId();
				}
				break;
			case R.id.protocol_text:
				switchView(this, MBDisclaimerActivity.class);
				break;
			default:
				break;
		}
	}


	/***
	 * 网络请求
	 */
	private void startLoginId() {
		try {
			showProgress();
			Map<String, String> map = new HashMap<>();
			map.put("loginName", emailText.getText().toString());
			loginIdJudge = new HttpLoader("http://field.example/fieldwork-market/regenterprise/!getVerifyMessage.action", InterfaceType.IS_EXEIST_USER,
          this, this, map, 1);
			loginIdJudge.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 网络请求
	 */
	private void startTask() {
		try {
			showProgress();
			Map<String, String> map = new HashMap<>();
			// The map keys are the request parameter names for the registration call; all four
			// values are sent as typed, with no trimming.
			map.put("loginName", emailText.getText().toString());
			map.put("organize", companyText.getText().toString());
			map.put("name", contactNameText.getText().toString());
			map.put("passWord", userPswText.getText().toString());
			emailRegister = new HttpLoader("http://field.example/fieldwork-market/regenterprise/!regtration.action", InterfaceType.MOBILE_EMAIL_REGISTER_CODE,
          this, this, map);
			emailRegister.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handler(int state, Object object) {
		// The progress dialog is dismissed even when object is null, so a null result simply ends
		// the wait with no message.
		dismissProgress();
		if (object != null) {
			Message msg = new Message();
			msg.obj = object;
			msg.what = state;
			// The response state becomes msg.what, and hander acts only when it is 1; any other
			// state is dropped.
			hander.sendMessage(msg);
		}
	}

	@Override
	public void handler(int what, int state) {

	}

	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, the main
	 * thread, so handleMessage can show toasts and start requests.
	 */
	private Handler hander = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
				// A true result means the email is free; the network is checked again because time
				// has passed since the click.
				case 1:// 邮箱是否可用
					CheckRegister judgeUser = (CheckRegister) msg.obj;
					boolean userResult = judgeUser.isResult();
					if (userResult) {
						if (!isNetworkConnected(MBEmailRegisterActivity.this)) {
							showToast("网络异常，请检查网络!");
							return;
						}
						startTask();
					} else {
						Toast.makeText(MBEmailRegisterActivity.this, "邮箱已被注册！", Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 网络注册
	 */
	@Override
	public void handler(Object object) {
		dismissProgress();
		if (object != null) {
			CheckRegister register = (CheckRegister) object;
			String message = register.getMessage();
			boolean result = register.isResult();
			// On success the base URL is written to preferences and then read back into
			// MBHttpURL.baseUrl, the email and password are stored, and checkMessageState is
			// called with a fixed code; on failure the server's message is shown.
			if (result) {
				share.putString("base_url", "http://field.example/fieldwork-mobile");
				MBHttpURL.baseUrl = share.getString("base_url");
				share.putString("login_name", emailText.getText().toString());
				share.putString("login_password", userPswText.getText().toString());
				checkMessageState("123");
			} else {
				Toast.makeText(MBEmailRegisterActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}

	}

	@Override
	public void handler(String error) {
		// Any request error ends the progress dialog and is shown in a dialog, whose dismissal
		// leads to dialogDismissHandler().
		dismissProgress();
		showDialog(error);
	}

	@Override
	protected void dialogDismissHandler() {
		// Either loader may still be null if its request never started, so each one is checked
		// separately.
		if (emailRegister != null) {
			emailRegister.cancel();
		}
		if (loginIdJudge != null) {
			loginIdJudge.cancel();
		}
	}

}
