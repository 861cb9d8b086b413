/*
 * Final screen after an update, where the reset button and the Back key both clear application
 * state, restore the default server address and return to the login screen. Most callback hooks
 * are empty; only handler(Object) reacts, by closing the progress indicator and showing an error
 * dialog when no result arrives.
 */
package com.ellaza.filedwork;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.ellaza.filedwork.model.bean.parser.ResultBean;

import java.util.Observable;

public class MBUpdateSuccessActivity extends BaseActivity implements View.OnClickListener, BaseActivity.MBCallBack {

	private Button btnResetLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_success);
		btnResetLogin = (Button) findViewById(R.id.btn_reset_login);
		btnResetLogin.setOnClickListener(this);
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
	public void handler(Object object) {
		// Progress is hidden first so it disappears on both the result path and the failure path.
		dismissProgress();
		ResultBean resultBean = (ResultBean) object;
		if (resultBean != null) {
			String message = resultBean.getMessage();
			checkMessageState(message);
			if (message.equals("0")) {
				Log.d("","");
				
			}
		} else {
			showDialog("操作失败!");
		}
	}

	@Override
	public void handler(String error) {

	}

	@Override
	protected void dialogDismissHandler() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reset_login:
			((MBApplication) getApplication()).cleanAll();
			// The default address is written to preferences and then read back, so the static base
			// URL and the stored value agree before login starts.
			share.putString("base_url", "http://fieldwork.example/fieldwork-mobile");
			MBHttpURL.baseUrl = share.getString("base_url");
			switchView(this, MBLoginActivity.class);
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back repeats the reset-login path, so leaving this screen by Back also ends at the login
		// screen with cleared state.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
			((MBApplication) getApplication()).cleanAll();
			share.putString("base_url", "http://fieldwork.example/fieldwork-mobile");
			MBHttpURL.baseUrl = share.getString("base_url");
			switchView(this, MBLoginActivity.class);
			finish();
		}
		return false;
	}
	
	

}
