/*
 * Shows the details of an available update passed in by the launching activity and, when the user
 * confirms, returns the download path as its result. Cancelling finishes without result data, and
 * the caller reads that as a refusal.
 */
package com.ellaza.filedwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.update.UpdateResponse;

public class MBUpdateDialog extends Activity{
	private Button btnUpdate;
	private Button btnCancel;

	private TextView textVersion;
	private TextView textSize;
	private TextView textUpdateContent;
	private UpdateResponse updateInfo;
	public static final String UPDATE_INFO="updateInfo";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog);
		// Precondition: the launching intent carries this extra, as MBUpdateVersionActivity
		// supplies it; every field shown below is read from it.
		updateInfo = (UpdateResponse)getIntent().getSerializableExtra(UPDATE_INFO);
		textVersion = (TextView) findViewById(R.id.umeng_update_version);
		textSize = (TextView) findViewById(R.id.umeng_update_size);
		textUpdateContent = (TextView) findViewById(R.id.umeng_update_content);
		textVersion.setText("最新版本:"+updateInfo.version);
		
		// target_size holds the byte count as text; e.g. 3145728 bytes divided by 1024 twice gives
		// 3.00, shown with two decimals.
		double mb =Double.valueOf(updateInfo.target_size);
		mb = (double)mb / (double)1024 / (double)1024;
		String mbStr = String.format("%.2f", mb);
		textSize.setText("新版本大小:"+mbStr+"M");
		
		textUpdateContent.setText("更新内容\n"+updateInfo.updateLog);
		
		btnUpdate = (Button)findViewById(R.id.umeng_update_id_ok);
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent resultIntent = new Intent();
				// The caller's onActivityResult starts the download only when result data is
				// present, so setting this extra is what triggers it.
				resultIntent.putExtra(MBUpdateVersionActivity.UPDATE_URL, updateInfo.path);
				setResult(RESULT_OK, resultIntent);
				finish();
				
			}
		});
		
		btnCancel = (Button)findViewById(R.id.umeng_update_id_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				finish();
			}
		});
	}
	
	
}
