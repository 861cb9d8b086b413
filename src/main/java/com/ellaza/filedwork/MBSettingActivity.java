/*
 * Settings screen that reads the current user's SetBean through DBManager, creating a row if none
 * exists. Four switches are initialised from it, and each change is written to the shared
 * preferences and back to the database. The reminder switch also starts or stops ClockService, and
 * turning it off cancels the application's on/off card alarms. Other rows open further screens,
 * share a link, exit the app after logging the exit, or upload the log archive in the background
 * with UpLaodTask. dialogDismissHandler cancels that task, and onPostExecute dismisses its
 * progress dialog.
 */
package com.ellaza.filedwork;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellaza.filedwork.model.bean.SetBean;
import com.ellaza.filedwork.model.dao.DBManager;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.util.FileSaveUtil;

import java.io.File;
import java.util.Observable;

/**
 * 设置-页面
 */
public class MBSettingActivity extends BaseActivity implements
		View.OnClickListener, BaseActivity.MBCallBack {

	private ImageButton btnBack;
	private LinearLayout layoutInfo;
	private LinearLayout layoutUpdate;
	private LinearLayout layoutFeedback;
	private LinearLayout layoutDisclaimer;
	private LinearLayout layoutExit;
	private ImageView ivShare;// 分享
	private RelativeLayout rlhintcard; // 定时提醒打卡
	/**
	 * One SetBean instance is shared by all switch listeners; each listener changes one field and
	 * writes the whole object back, so the bean always mirrors the last saved row.
	 */
	private DBManager dbManager;
	private SetBean querySetting;
	private UpLaodTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);
		layoutInfo = (LinearLayout) findViewById(R.id.layout_info);
		layoutInfo.setOnClickListener(this);
		layoutUpdate = (LinearLayout) findViewById(R.id.layout_update_version);
		layoutUpdate.setOnClickListener(this);
		layoutFeedback = (LinearLayout) findViewById(R.id.layout_feedback);
		layoutFeedback.setOnClickListener(this);
		layoutDisclaimer = (LinearLayout) findViewById(R.id.layout_disclaimer);
		layoutDisclaimer.setOnClickListener(this);
		layoutExit = (LinearLayout) findViewById(R.id.layout_exit);
		layoutExit.setOnClickListener(this);

		btnBack = (ImageButton) findViewById(R.id.btn_back);// 返回
		btnBack.setOnClickListener(this);

		ivShare = (ImageView) findViewById(R.id.iv_share);// 分享
		ivShare.setOnClickListener(this);
		rlhintcard = (RelativeLayout) findViewById(R.id.rl_hintcard); // 定时提醒打卡
		rlhintcard.setOnClickListener(this);

		final MGisSharedPreference share = MGisSharedPreference
				.getInstance(this);

		// 读取当前用户的设置，没有则新建
		dbManager = new DBManager(this);
		// query is expected to return a bean whose userid is null when the user has no row. The id
		// is then filled in and the row inserted, so the later update calls have a row to change.
		querySetting = dbManager.query(share.getString("user_id"));
		if (querySetting.getUserid() == null) {
			querySetting.setUserid(share.getString("user_id"));
			dbManager.add(querySetting);
		}

		// A stored value of 1 means on; any other value shows the switch as off.
		CheckBox checkNotification = (CheckBox) findViewById(R.id.check_new_notification);
		if (querySetting.getNotify() == 1) {
			checkNotification.setChecked(true);
		} else {
			checkNotification.setChecked(false);
		}

		// The listener is attached after setChecked, so setting the initial state does not write
		// it back to storage.
		checkNotification
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton paramCheckBox,
							boolean check) {
						// Each switch is stored twice: as a boolean in preferences under its own
						// key and as 1/0 in the database.
						share.putBoolean("new_notification", check);
						if (check) {
							querySetting.setNotify(1);
							dbManager.update(querySetting);
						} else {
							querySetting.setNotify(0);
							dbManager.update(querySetting);
						}
					}
				});

		CheckBox checkSound = (CheckBox) findViewById(R.id.check_sound);
		if (querySetting.getSound() == 1) {
			checkSound.setChecked(true);
		} else {
			checkSound.setChecked(false);
		}
		checkSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton paramCheckBox,
					boolean check) {
				share.putBoolean("sound", check);
				if (check) {
					querySetting.setSound(1);
					dbManager.update(querySetting);
				} else {
					querySetting.setSound(0);
					dbManager.update(querySetting);
				}

			}
		});

		CheckBox checkVibrate = (CheckBox) findViewById(R.id.check_vibrate);
		if (querySetting.getVibrate() == 1) {
			checkVibrate.setChecked(true);
		} else {
			checkVibrate.setChecked(false);
		}
		checkVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton paramCheckBox,
					boolean check) {
				share.putBoolean("vibrate", check);
				if (check) {
					querySetting.setVibrate(1);
					dbManager.update(querySetting);
				} else {
					querySetting.setVibrate(0);
					dbManager.update(querySetting);
				}
			}
		});

		CheckBox checkhintcard = (CheckBox) findViewById(R.id.check_hintcard);
		if (querySetting.getHint() == 1) {
			checkhintcard.setChecked(true);
		} else {
			checkhintcard.setChecked(false);
		}
		checkhintcard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton paramCheckBox,
					boolean check) {
				share.putBoolean("hintcard", check);
				if (check) {
					querySetting.setHint(1);
					dbManager.update(querySetting);
					// 开启定时提醒
					Intent intent = new Intent(MBSettingActivity.this,
							ClockService.class);
					// Turning reminders on starts ClockService.
					startService(intent);
				} else {
					querySetting.setHint(0);
					dbManager.update(querySetting);
					// 关闭定时提醒
					Intent intent = new Intent(MBSettingActivity.this,
							ClockService.class);
					// Stopping the service is followed by cancelling both the off-card and on-card
					// alarms held by MBApplication.
					stopService(intent);
					((MBApplication) getApplication()).cancelOffCardAlarm();
					((MBApplication) getApplication()).cancelOnCardAlarm();
				}

			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			finish();
			break;
		case R.id.iv_share:// 分享 
			// The share link and the platforms are set first, then the share panel opens; both
			// calls receive the same mode value 2.
			setShareUrl("http://app.example/app/iphone/index.html", 2);
			addSharePlatforms(2);
			mController.openShare(mContext, false);
			break;
		case R.id.rl_hintcard:
			switchView(MBSettingActivity.this, MBNotifyActivity.class);
			break;
		case R.id.layout_info://个人信息
			 // An experience_flag of "1" marks a trial account, which may not open account info.
			 if (TextUtils.equals(share.getString("experience_flag"),"1")) {// 判断是否是体验账号
				 Toast.makeText(MBSettingActivity.this, "该账号为体验账号，无法查看个人信息", Toast.LENGTH_SHORT).show();
			} else {
				switchView(MBSettingActivity.this,MBAccountInfoActivity.class);
			}
			break;
		case R.id.layout_update_version:// 更新版本
			switchView(MBSettingActivity.this,MBUpdateVersionActivity.class);
			break;
		case R.id.layout_disclaimer://免责声明
			switchView(MBSettingActivity.this,MBDisclaimerActivity.class);
			break;
		case R.id.layout_feedback://反馈
			AlertDialog.Builder feedbackBuilder = new AlertDialog.Builder(MBSettingActivity.this);
			feedbackBuilder.setMessage("立即反馈外勤异常日志，帮助优化产品!");
			feedbackBuilder.setTitle("提示");
			feedbackBuilder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Progress is shown before the upload starts. It is dismissed in
							// onPostExecute, and dismissing it early runs dialogDismissHandler,
							// which cancels the task.
							showProgress();
							task = new UpLaodTask(MBSettingActivity.this);
							task.execute("");
						}
					});
			feedbackBuilder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			feedbackBuilder.create().show();
			break;
		case R.id.layout_exit://退出应用
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("退出应用程序!");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The exit is recorded in the behavior log before the application
							// exits and this screen finishes.
							FileSaveUtil.getInstance().init(MBSettingActivity.this).saveBehavior("正常退出!");
							((MBApplication) getApplication()).exit();
							finish();
						}
					});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
			builder.create().show();
			break;
		default:
			break;
		}
	}

	public void update(Observable observable, Object data) {

	}

	protected void dialogDismissHandler() {
		// cancel(true) may interrupt doInBackground; when cancelled, onPostExecute is not called.
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
		}
	}

	public void handler(Object object) {

	}

	public void handler(int code, Object object) {

	}

	public void handler(int code, int state) {

	}

	public void handler(String error) {
		dismissProgress();
		showDialog(error);
	}

	/**
	 * 上传日志文件
	 */
	class UpLaodTask extends AsyncTask<String, Integer, Boolean> {

		private Context context;
		private String monitorID;
		private String userName;

		public UpLaodTask(Context context) {
			this.context = context;
			final MGisSharedPreference share = MGisSharedPreference
					.getInstance(context);
			// Dashes in monitorId become underscores, and the result names both the archive and
			// the remote folder. Example: monitorId "a-b" and login "u" give file "a_b.zip" and
			// remote path "/android/u_a_b".
			monitorID = share.getString("monitorId").replace("-", "_");
			userName = share.getString("login_name");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Any exception during upload leaves the result false.
			boolean resulut = false;
			String remotePath = "/android/" + userName + "_" + monitorID;
			try {
				resulut = FileSaveUtil
						.getInstance()
						.init(MBSettingActivity.this)
						.ftpUpload(System.getProperty("feedback.ftp.host", "203.0.113.10"),
								System.getProperty("feedback.ftp.port", "8080"), "FTP_USER",
								"FTP_PASSWORD", remotePath,
								getFilesDir() + "/log/",
								monitorID + ".zip");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resulut;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissProgress();
			// Only a successful upload deletes the local archive and thanks the user; a failed
			// upload just dismisses the progress without a message.
			if (result) {
				File file = new File(getFilesDir() + "/log/",
						monitorID + ".zip");
				if (file.exists()) {
					file.delete();
				}
				showToast("日志上传成功,谢谢参与!");
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

}
