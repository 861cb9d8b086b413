package com.ellaza.filedwork;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Shows the user agreement (服务条款) that the registration screens link to and the settings
 * screen lists; the text is the string resource service_detail.
 */
public class MBDisclaimerActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclaimer);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		TextView textTitle = (TextView) findViewById(R.id.text_title);
		textTitle.setText(R.string.service_title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void dialogDismissHandler() {
	}

}
