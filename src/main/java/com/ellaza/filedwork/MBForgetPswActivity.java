/*
 * Runs the password-recovery screen. A background task fetches a captcha image, and the activity
 * checks the typed email and code before sending them through an HttpLoader, then reacts to the
 * server's answer. The captcha download saves the session and token cookies into shared
 * preferences before it decodes the image, so it should finish before a submit is useful. The
 * request loader is kept in a field so that dismissing the progress dialog can cancel it. The
 * outcome comes back through handler(Object) or handler(String).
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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MBForgetPswActivity extends BaseActivity implements View.OnClickListener,
BaseActivity.MBCallBack {

	private ImageButton btnBack;
	private ImageView codeImgView;
	private Button submitBtn;
	private TextView nextCode;
	private EditText mailEdt;
	private EditText codeEdt;
	/**
	 * Current recovery request; it is null until the first submit and is replaced on each later
	 * submit.
	 */
	private HttpLoader pswGet;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_psw);
		
		mailEdt  = (EditText) findViewById(R.id.register_mail_text);
		codeEdt  = (EditText) findViewById(R.id.register_code_text);
		codeImgView = (ImageView) findViewById(R.id.register_code);
		
		submitBtn = (Button) findViewById(R.id.btn_get);
		submitBtn.setOnClickListener(this);
		
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		nextCode = (TextView) findViewById(R.id.text_next);
		nextCode.setOnClickListener(this);
		
		// The captcha loads as soon as the screen opens; tapping text_next repeats the same
		// download to get a fresh image.
		DownloadBitmapTask downloadTask = new DownloadBitmapTask(MBForgetPswActivity.this, codeImgView);
		downloadTask.execute(MBHttpURL.getPswCodeUrl());
	}
	
	@Override
	public void update(Observable observable, Object data) {
		
	}

	@Override
	public void handler(int state, Object object) {
		
	}

	@Override
	public void handler(int code, int state) {
		
	}

	@Override
	public void handler(Object obj) {
		// On success the progress closes first, and a CheckRegister with result true opens the
		// success screen carrying the typed email. On failure only message codes "0" (mailbox not
		// found) and "1" (wrong captcha) show a toast; any other message shows nothing.
		dismissProgress();
		if(obj!=null){
			CheckRegister chReg = (CheckRegister)obj;
			String message = chReg.getMessage();
			boolean result = chReg.isResult();
			if(result){
				Intent intent = new Intent(MBForgetPswActivity.this, MBForgetPswSucessActivity.class);
				intent.putExtra("email", mailEdt.getText().toString());
				startActivity(intent);
			}else{
				if(message.equals("0")){
					Toast.makeText(MBForgetPswActivity.this, "邮箱不存在!",  Toast.LENGTH_LONG).show();
				}else if(message.equals("1")){
					Toast.makeText(MBForgetPswActivity.this, "验证码错误，请重新输入!",  Toast.LENGTH_LONG).show();
				}
				
			}
		}
	}

	@Override
	protected void dialogDismissHandler() {
		// Runs when the progress dialog is dismissed; cancelling stops the pending request so its
		// answer is not handled.
		if(pswGet!=null){
			pswGet.cancel();
		}
	}

	@Override
	public void handler(String errorMsg) {
		// On error the progress closes and the error text is shown in a dialog.
		dismissProgress();
		showDialog(errorMsg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_get:
			// Checks run in order, email format first and then a non-empty captcha; the first
			// failure shows a toast and sends nothing.
			if(!isEmail(mailEdt.getText().toString())){
				Toast.makeText(MBForgetPswActivity.this, "邮箱格式不正确!",  Toast.LENGTH_LONG).show();
				return;
			}
			if(codeEdt.getText().toString().equals("")){
				Toast.makeText(MBForgetPswActivity.this, "验证码不能为空!",  Toast.LENGTH_LONG).show();
				return;
			}
			startTask();
			break;
		case R.id.text_next:
			DownloadBitmapTask downloadTask = new DownloadBitmapTask(MBForgetPswActivity.this, codeImgView);
			downloadTask.execute(MBHttpURL.getPswCodeUrl());
			break;
		default:
			break;
		}
		
	}
	
	private void startTask() {
		try {
			showProgress();
			// The server fields are named email and vcode; the activity is passed twice to the
			// loader, and its handler methods receive the outcome.
			Map<String, String> map = new HashMap<String, String>();
			map.put("email", mailEdt.getText().toString());
			map.put("vcode", codeEdt.getText().toString());
			pswGet = new HttpLoader(MBHttpURL.getPswUrl(), InterfaceType.GETPSW, this, this, map);
			pswGet.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the captcha URL off the main thread, saves cookies from the response, and returns
	 * the decoded image or null.
	 */
	class DownloadBitmapTask extends
			AsyncTask<String, Integer, Bitmap> {

		private ImageView imageView;

		public DownloadBitmapTask(Context context, ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			InputStream is = null;
			Bitmap bm = null;
			ByteArrayOutputStream baos = null;
			DefaultHttpClient client = null;
			try {
				client = new DefaultHttpClient();

				HttpGet getRequest = new HttpGet(params[0]);
				MGisSharedPreference share = MGisSharedPreference.getInstance(MBForgetPswActivity.this);
				HttpResponse response = client.execute(getRequest);

		          response.getStatusLine().getStatusCode();
		          // Keep the session and token cookies for the later password request
		          Header[] head = response.getHeaders("Set-Cookie");
		          for (int i=0;i<head.length;i++) {
		        	String temp = head[i].getValue();
		        	// Example: a header "JSESSIONID=abc; Path=/" is cut at ";" to "JSESSIONID=abc"
		        	// and then at "=" to "abc", which is stored as session_id; token headers are
		        	// cut the same way.
		        	if (temp.startsWith("JSESSIONID")) {
		        		temp = temp.split(";")[0];
		        		temp = temp.split("=")[1];
		        		String sess = temp;
		        		share.putString("session_id", sess);
		        	} else if (temp.startsWith("token")) {
		        		temp = temp.split(";")[0];
		        		temp = temp.split("=")[1];
		        		String token = temp;
		        		share.putString("token", token);
		        	}

		          }

				
				HttpEntity entity = response.getEntity();
				// The body is copied into memory in reads of up to 1024 bytes until read returns
				// -1.
				baos = new ByteArrayOutputStream();
				try {
					is = entity.getContent();
					byte[] buf = new byte[1024];
					int ch = -1;
					while ((ch = is.read(buf)) != -1) {
						baos.write(buf, 0, ch);
					}
				} finally {
					if (null != baos) {
						baos.close();
					}
					if (null != is) {
						is.close();
					}
				}
				// Closing a ByteArrayOutputStream leaves its contents intact, so the bytes are
				// still available here; decodeByteArray yields null when they are not an image.
				byte[] imageArray = baos.toByteArray();
				bm = BitmapFactory.decodeByteArray(imageArray, 0,imageArray.length);
			} catch (Exception e) {
				// Any failure is only logged, and the method then returns null.
				Log.d(this.getClass().getSimpleName(), e.toString());
			} finally {
				if (null != client) {
					// Shutting down the connection manager releases the client's connections
					// whether or not the download worked.
					client.getConnectionManager().shutdown();
				}
			}
			return bm;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// On null the previous captcha image stays in place.
			if(result!=null){
				imageView.setImageBitmap(result);
			}
		}
	}
	
	public static boolean isEmail(String email) {
		  final String str = "^([a-zA-Z0-9]*[-_.]?[a-zA-Z0-9]+)*@([a-zA-Z0-9]*[-_]?[a-zA-Z0-9]+)+[\\.][A-Za-z]{2,}([\\.][A-Za-z]{2})?$";
	      Pattern p = Pattern.compile(str);
	      Matcher m = p.matcher(email);
	      return m.matches();
	}

	



}
