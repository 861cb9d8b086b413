/*
 * Checks for a newer app version through UmengUpdateAgent, lets the user confirm it in
 * MBUpdateDialog, then downloads the package on a background thread and offers it for
 * installation. The update button calls forceUpdate, and the listener set in onCreate opens the
 * dialog for a result. onActivityResult then starts a DownFile thread with the returned path. The
 * thread writes to a fixed file on external storage and posts progress, finish or error messages
 * to the activity's Handler, which drives the progress dialog and calls update(). update() passes
 * the file to the package installer only when its package name and signing certificates match the
 * running app.
 */
package com.ellaza.filedwork;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.filedwork.util.ToolUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Observable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MBUpdateVersionActivity extends BaseActivity implements View.OnClickListener, BaseActivity.MBCallBack {
	/**
	 * Fixed file name under the external storage root; the download thread writes it and update()
	 * reads it back, so both must use this constant.
	 */
	private static final String UPDATE_SERVERAPK = "ApkUpdateAndroid.apk";
	public static final String UPDATE_URL = "url";
	private ImageButton btnBack;
	private Button btnUpdate;
	private ProgressDialog progressBar;
	/**
	 * Doubles as the request code for the confirmation dialog; the other three values are Handler
	 * message codes.
	 */
	private static final int STATE_START = 1000;
	private static final int STATE_PROCESS = 1002;
	private static final int STATE_DOWN_FINISH = 1003;
	private static final int STATE_DOWN_ERROR = 1004;
	private TextView contactPhone;
	private TextView contactQQ;
	private DownFile downFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_update);
		// The agent's own popup is turned off, so the listener below decides what to show for each
		// result.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		contactPhone = (TextView) findViewById(R.id.contact_phone);
		contactPhone.setOnClickListener(this);
		contactQQ = (TextView) findViewById(R.id.contact_qq);
		contactQQ.setOnClickListener(this);
		contactPhone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		contactQQ.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Hides the progress started by the update button, whatever status comes back.
				dismissProgress();
				switch (updateStatus) {
				case 0: // has update
					Intent intent = new Intent(MBUpdateVersionActivity.this, MBUpdateDialog.class);
					intent.putExtra(MBUpdateDialog.UPDATE_INFO, updateInfo);
					// STATE_START is matched in onActivityResult to begin the download.
					startActivityForResult(intent, STATE_START);
					break;
				case 1: // has no update
					Toast.makeText(MBUpdateVersionActivity.this, "目前是最新的版本!", Toast.LENGTH_SHORT).show();
					break;
				case 2: // none wifi
					Toast.makeText(MBUpdateVersionActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(MBUpdateVersionActivity.this, "网络超时", Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(MBUpdateVersionActivity.this, "正在更新...", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btnUpdate = (Button) findViewById(R.id.btn_update);
		btnUpdate.setOnClickListener(this);

		TextView textVerion = (TextView) findViewById(R.id.text_version);
		String versoin = ToolUtil.getVerName(this);
		textVerion.setText("V" + versoin);

	}

	/**
	 * Created with the activity on the main thread, so messages from the download thread are
	 * handled where the progress dialog may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_PROCESS:// 处理中状态

				int count = msg.arg1;

				if (progressBar != null) {
					progressBar.setProgress(count);
					// Truncating division in the thread can report 99 just before the end (e.g.
					// 1023 of 1024 bytes gives 99), so 99 or more is shown as full.
					if (count >= 99) {
						progressBar.setProgress(100);
					}
				}

				break;
			case STATE_DOWN_FINISH: // 下载完成状态

				progressBar.dismiss();
				// Runs only after the thread has flushed and closed the file, so the installer
				// sees the whole package.
				update();

				break;
			case STATE_DOWN_ERROR: // 下载有问题

				progressBar.dismiss();
				showDialog("下载失败，请重新下载!");

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void update(Observable observable, Object data) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_update:
			showProgress();
			// The result arrives in the listener registered in onCreate, which dismisses the
			// progress shown here.
			UmengUpdateAgent.forceUpdate(this);
			break;
		case R.id.contact_qq:
			String url11 = "mqqwpa://im/chat?chat_type=wpa&uin=" + "10000000" + "&version=1";
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url11)));
			break;
		case R.id.contact_phone:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + "010-00000000"));
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void dialogDismissHandler() {
		dismissProgress();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The dialog sets result data only from its update button; cancel finishes without data,
		// so no download starts then.
		if (requestCode == STATE_START && data != null) {
			String path = data.getStringExtra(UPDATE_URL);
			// The dialog is created before the thread runs, since the thread's progress messages
			// update it.
			showProgressDialog(100);
			downFile = new DownFile(this, path);
			downFile.start();
		}
	}

	public void update() {
		// Same location that DownFile writes to.
		File apk = new File(Environment.getExternalStorageDirectory(), UPDATE_SERVERAPK);
		// A file that fails the signature check is treated like a failed download and never
		// reaches the installer.
		if (!isSignedLikeThisApp(apk)) {
			showDialog("下载失败，请重新下载!");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			// Reads the archive's package name and certificates without installing it; null means
			// the file could not be parsed as a package.
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			// Sets make the comparison ignore order and duplicates; e.g. a package signed by A and
			// B matches an install signed by B and A, but one signed by A alone does not.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			Log.d(getClass().getSimpleName(), e.toString());
			return false;
		}
	}

	/**
	 * Builds a 0 to 100 percent bar whose Back key, cancel and dismiss events all call
	 * downFile.cancel().
	 */
	public void showProgressDialog(long size) {
		progressBar = new ProgressDialog(this);
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setTitle("提示");
		progressBar.setMessage("正在下载安装包，请等待!!!");
		progressBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					downFile.cancel();
				}
				return false;
			}
		});
		progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				downFile.cancel();
			}
		});
		// Dismiss fires on every close, including the Handler's dismiss after finish or error, so
		// cancel() runs then as well.
		progressBar.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				downFile.cancel();
			}
		});
		progressBar.setMax(100);
		progressBar.setIndeterminate(false);
		progressBar.setCanceledOnTouchOutside(false);
		// Cancelable so Back can abort the download, but touches outside the dialog do not.
		progressBar.setCancelable(true);
		progressBar.show();
	}

	@Override
	public void handler(int state, Object object) {

	}

	@Override
	public void handler(Object object) {

	}

	@Override
	public void handler(int code, int state) {

	}

	@Override
	public void handler(String error) {
		// Hides any progress before showing the error text in a dialog.
		dismissProgress();
		showDialog(error);
	}

	/**
	 * Downloads one URL into the fixed package file; cancel() may be called from the UI thread
	 * while run() is still in progress.
	 */
	public class DownFile extends Thread {
		private String url;
		private DefaultHttpClient client;
		private MBCallBack callback;

		public DownFile(MBCallBack callback, String url) {
			this.url = url;
			this.callback = callback;
		}

		/**
		 * Shuts down the HTTP connection and drops the callback.
		 */
		public void cancel() {
			// Shutting down the connection manager closes its connections, which ends a transfer
			// in progress.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
			if (callback != null) {
				// With the reference cleared, this thread holds the activity no longer than
				// needed.
				callback = null;
			}
		}

		private void closeQuietly(Closeable c) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException e) {
					Log.d(getClass().getSimpleName(), e.toString());
				}
			}
		}

		@Override
		public void run() {
			try {
				// Downloads only when external storage is mounted, since the target file lives
				// there.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					InputStream is = null;
					FileOutputStream fileOutputStream = null;
					try {
						HttpResponse response = client.execute(get);
						HttpEntity entity = response.getEntity();
						// May be -1 or 0 when the server sends no length; progress then stays at
						// 0.
						long length = entity.getContentLength();
						is = entity.getContent();
						if (is != null) {
							File file = new File(Environment.getExternalStorageDirectory(), UPDATE_SERVERAPK);
							fileOutputStream = new FileOutputStream(file);
							byte[] buf = new byte[1024];
							int ch = -1;
							int count = 0;
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								count += ch;
								// Widening to long keeps count * 100 from overflowing int; e.g.
								// 512000 of 1024000 bytes gives 50.
								int process = length > 0 ? (int) (count * 100L / length) : 0;
								Message message = new Message();
								message.what = STATE_PROCESS;
								message.arg1 = process;
								handler.sendMessage(message);
								Log.d(getClass().getSimpleName(), "count=" + count);
							}
						}
						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						if (is != null) {
							is.close();
						}
						// Sent only after both streams are closed, so update() reads a complete
						// file.
						Message message = new Message();
						message.what = STATE_DOWN_FINISH;
						handler.sendMessage(message);
					} catch (IOException e) {
						Message message = new Message();
						message.what = STATE_DOWN_ERROR;
						handler.sendMessage(message);
					} finally {
						// Closes the streams when an exception skipped the explicit closes; for
						// streams already closed the second close has no effect.
						closeQuietly(fileOutputStream);
						closeQuietly(is);
					}

				}
			} catch (Exception e) {
				Log.d(getClass().getSimpleName(), e.toString());
				handler.sendEmptyMessage(STATE_DOWN_ERROR);
			} finally {
				// The connection manager is shut down on every exit path, even if cancel() already
				// did so.
				if (client != null) {
					client.getConnectionManager().shutdown();
				}

			}
		}

	}

}
