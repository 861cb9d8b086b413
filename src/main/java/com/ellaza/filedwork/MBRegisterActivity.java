/*
 * Runs the enterprise registration screen. On creation it downloads a captcha image in a
 * background task, which also saves the JSESSIONID and token cookie values from the response into
 * shared preferences. The submit button checks the form in a fixed order and stops at the first
 * failed rule with a toast. If every rule passes, it posts the form through an HttpLoader whose
 * result comes back to this activity through the handler methods. On success it opens the
 * registration-success screen with the e-mail and password.
 */
package com.ellaza.filedwork;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.util.Log;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.CheckRegister;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.util.RegexpUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MBRegisterActivity extends BaseActivity implements View.OnClickListener,
		BaseActivity.MBCallBack {
	private EditText mobilePhoneEdt, passwordEdt;
	private EditText mailEdt, repasswordEdt;
	private EditText codeEdt, companyNameEdt, nameEdt;
	private ImageView codeImgView;
	private Button submitBtn;
	private ImageButton btnBack;
	/**
	 * Kept in a field so dialogDismissHandler can cancel the request that is running; null until
	 * the first valid submission.
	 */
	private HttpLoader register;
	private TextView nextCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_user);
		companyNameEdt = (EditText) findViewById(R.id.register_org_text);
		nameEdt = (EditText) findViewById(R.id.register_name_text);
		mobilePhoneEdt = (EditText) findViewById(R.id.register_mobile_text);
		mailEdt = (EditText) findViewById(R.id.register_mail_text);
		passwordEdt = (EditText) findViewById(R.id.register_psw_text);
		repasswordEdt = (EditText) findViewById(R.id.register_repsw_text);
		codeEdt = (EditText) findViewById(R.id.register_code_text);
		codeImgView = (ImageView) findViewById(R.id.register_code);
		submitBtn = (Button) findViewById(R.id.btn_sub);
		submitBtn.setOnClickListener(this);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		nextCode = (TextView) findViewById(R.id.text_next);
		nextCode.setOnClickListener(this);
		// When offline, no captcha is fetched and the image stays empty until the user taps
		// text_next.
		if (!isNetworkConnected(this)) {
			showToast("网络异常，请检查网络!");
		} else {
			DownloadBitmapTask downloadTask = new DownloadBitmapTask(this,
					codeImgView);
			downloadTask
					.execute("http://field.example/fieldwork-market/regenterprise/!getYzm.action");
		}
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	@Override
	protected void dialogDismissHandler() {
		// Dismissing the progress dialog cancels the pending registration request; the null check
		// covers a dismissal before any submission.
		if (register != null)
			register.cancel();
		// 取消操作
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		// Each tap starts a new task, so the captcha image and the stored session and token values
		// are replaced by those of the latest response.
		case R.id.text_next:
			DownloadBitmapTask downloadTask = new DownloadBitmapTask(this,
					codeImgView);
			downloadTask
					.execute("http://field.example/fieldwork-market/regenterprise/!getYzm.action");
			break;
		case R.id.btn_sub:

			// Only the first failing rule shows a toast, so the order decides the message; for
			// example, a two-character company name is reported even if every other field is also
			// wrong. Lengths are counted in Java chars.
			if (companyNameEdt.getText().toString().length() < 3
					|| companyNameEdt.getText().toString().length() > 30
					|| !RegexpUtil.checkNameCheseNumChar(companyNameEdt
							.getText().toString())) {
				Toast.makeText(this, "公司名称必须为3-30个汉字,英文或数字!",
						Toast.LENGTH_LONG).show();
			} else if (nameEdt.getText().toString().length() < 1
					|| nameEdt.getText().toString().length() > 6
					|| !RegexpUtil.checkNameChese(nameEdt.getText().toString())) {
				Toast.makeText(this, "真实姓名必须为1-6个汉字!", Toast.LENGTH_LONG)
						.show();
			} else if (!RegexpUtil.isMobile(mobilePhoneEdt.getText().toString())) {
				Toast.makeText(this, "手机号码格式不正确!", Toast.LENGTH_LONG).show();
			} else if (!RegexpUtil.isEmail(mailEdt.getText().toString())) {
				Toast.makeText(this, "邮箱格式不正确!", Toast.LENGTH_LONG).show();
			} else if (passwordEdt.getText().toString().length() < 6
					|| passwordEdt.getText().toString().length() > 30) {
				Toast.makeText(this, "密码位数必须介于6-30之间!", Toast.LENGTH_LONG)
						.show();
			} else if (!RegexpUtil.isPsw(passwordEdt.getText().toString())) {
				Toast.makeText(this, "密码必须为字母，数字和特殊字符!",
						Toast.LENGTH_LONG).show();
			} else if (!passwordEdt.getText().toString()
					.equals(repasswordEdt.getText().toString())) {
				Toast.makeText(this, "密码和重复密码不一致!", Toast.LENGTH_LONG)
						.show();
			} else if (!RegexpUtil.isPsw(repasswordEdt.getText().toString())) {
				Toast.makeText(this, "重复密码必须为字母，数字和特殊字符!",
						Toast.LENGTH_LONG).show();
			} else if (repasswordEdt.getText().toString().length() < 6
					|| repasswordEdt.getText().toString().length() > 30) {
				Toast.makeText(this, "重复密码位数必须介于6-30之间!",
						Toast.LENGTH_LONG).show();
			} else if (codeEdt.getText().toString().equals("")) {
				Toast.makeText(this, "验证码不能为空!", Toast.LENGTH_LONG).show();
			} else {
				if (!isNetworkConnected(this)) {
					showToast("网络异常，请检查网络!");
				} else {
					startTask();
				}

			}

			break;
		default:
			break;
		}
	}

	/**
	 * Shows the progress dialog first; handler(Object) or handler(String) dismisses it when the
	 * loader reports back.
	 */
	private void startTask() {
		try {
			showProgress();
			// Map keys are the form parameter names the register action receives, including the
			// repeated password as rpassWord.
			Map<String, String> map = new HashMap<String, String>();
			map.put("organize", companyNameEdt.getText().toString());
			map.put("name", nameEdt.getText().toString());
			map.put("phone", mobilePhoneEdt.getText().toString());
			map.put("mail", mailEdt.getText().toString());
			map.put("passWord", passwordEdt.getText().toString());
			map.put("rpassWord", repasswordEdt.getText().toString());
			map.put("vcode", codeEdt.getText().toString());
			// The activity is passed to the loader as the MBCallBack, so its outcome arrives in
			// the handler methods below.
			register = new HttpLoader(
					"http://field.example/fieldwork-market/regenterprise/!register.action",
					InterfaceType.REGISTER, this, this, map);
			register.start();
			// 开启任务
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void handler(int state, Object object) {
	}

	@Override
	public void handler(Object object) {
		// Runs for every response, so the progress dialog closes even when the object is null and
		// nothing else happens.
		dismissProgress();
		if (object != null) {
			CheckRegister result = (CheckRegister) object;
			String message = result.getMessage();
			boolean flag = result.isResult();
			// The server message is shown on both branches; only a true result moves on to the
			// success screen.
			if (flag) {
				// share is the preference store inherited from BaseActivity.
				share.putString("experience_flag", "0");
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				Intent intent = new Intent(MBRegisterActivity.this,
						MBRegisterSucessActivity.class);
				// The e-mail, not the phone number, is passed on as the user name used for the
				// later login.
				intent.putExtra("userName", mailEdt.getText().toString());
				intent.putExtra("password", passwordEdt.getText().toString());
				startActivity(intent);
			} else {
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void handler(String msg) {
		// Error path: closes the progress dialog and shows the text in a dialog.
		dismissProgress();
		showDialog(msg);
	}

	@Override
	public void handler(int requestCode, int responseCode) {
	}

	/*
	 * 从URL读取图片
	 */
	class DownloadBitmapTask extends AsyncTask<String, Integer, Bitmap> {
		/**
		 * Target view for the decoded captcha; written only in onPostExecute on the UI thread.
		 */
		private ImageView imageView;

		public DownloadBitmapTask(Context context, ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Each run creates its own client and shuts its connection manager down in the outer
			// finally block.
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet getRequest = new HttpGet(params[0]);
				MGisSharedPreference share = MGisSharedPreference
						.getInstance(MBRegisterActivity.this);
				String cookieJsession = share
						.getString("session_id");
				String cookieToken = share
						.getString("token");
				HttpResponse response = httpClient.execute(getRequest);
				response.getStatusLine().getStatusCode();
				// cookie

				Header[] header = response.getHeaders("Set-Cookie");

				// The value between the first '=' and the first ';' is stored for each JSESSIONID
				// or token header; for example, "JSESSIONID=abc12; Path=/" stores "abc12".
				for (int i = 0; i < header.length; i++) {
					String str_cookie = header[i].getValue();
					if (str_cookie.startsWith("JSESSIONID")) {
						String[] _temp = str_cookie.split(";");
						String _cookie = _temp[0];
						String[] _cook = _cookie.split("=");
						String sessionId = _cook[1];
						share.putString("session_id",
								sessionId);
					} else if (str_cookie.startsWith("token")) {
						String[] _temp = str_cookie.split(";");
						String _tokenCookie = _temp[0];
						String[] _tokenCook = _tokenCookie.split("=");
						String tokenId = _tokenCook[1];
						share.putString("token", tokenId);
					}
				}
				// The whole body is buffered in memory in 1024-byte chunks before decoding, and
				// both streams are closed in finally even if reading fails.
				HttpEntity entity = response.getEntity();
				InputStream inputStream = null;
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				try {
					inputStream = entity.getContent();
					byte[] buffer = new byte[1024];
					int length = -1;
					while ((length = inputStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, length);
					}
				} finally {
					if (outStream != null) {
						outStream.close();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				}
				byte[] data = outStream.toByteArray();
				// decodeByteArray returns null when the bytes are not a decodable image, which
				// leaves the current image in place.
				return BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (Exception e) {
				// Any failure is only logged, and the task returns null.
				Log.d(getClass().getSimpleName(), e.toString());
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return null;

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result, from an error or an undecodable body, keeps whatever image was shown
			// before.
			if (result != null) {
				imageView.setImageBitmap(result);
			}
		}
	}
}
