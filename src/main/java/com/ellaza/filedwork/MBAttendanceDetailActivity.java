/*
 * Shows one day's check-in and check-out for one person. The date, id and name come from the
 * Intent, and an HttpLoader request to the attendance-detail URL fetches the records. The result
 * is posted to a main-thread Handler that fills the check-in and check-out halves of the layout.
 * Each record with photos starts a DownloadBitmapTask that fetches its first photo in the
 * background and shows a cropped bitmap. The tasks are kept in fields so that onDestroy can cancel
 * them.
 */
package com.ellaza.filedwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.util.Log;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.AttendanceDetailBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.util.GraphicsUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MBAttendanceDetailActivity extends BaseActivity implements
		BaseActivity.MBCallBack, View.OnClickListener {

	private ImageButton btnBack;
	private TextView textDate;
	private TextView textCheckInDate;
	private TextView textCheckOutDate;
	private TextView textCheckInAddress;
	private TextView textCheckOutAddress;
	private TextView textCheckOutCause;
	private TextView textCheckInCause;
	private ImageView imgCheckInPhoto;
	private ImageView imgCheckOutPhoto;

	private String id;
	private String name;
	private TextView textMonitorName;

	/**
	 * Only the latest task for each half is held; onDestroy cancels both, so a late download never
	 * reaches a destroyed activity's views.
	 */
	private DownloadBitmapTask checkInCauseTask;
	private DownloadBitmapTask checkOutCauseTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_detail);

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		textCheckInDate = (TextView) findViewById(R.id.text_checkin_date);
		textCheckOutDate = (TextView) findViewById(R.id.text_checkout_date);
		textCheckInAddress = (TextView) findViewById(R.id.text_checkin_address);
		textCheckOutAddress = (TextView) findViewById(R.id.text_checkout_address);
		textCheckInCause = (TextView) findViewById(R.id.checkin_cause);
		textCheckOutCause = (TextView) findViewById(R.id.text_checkout_cause);
		imgCheckInPhoto = (ImageView) findViewById(R.id.img_checkin_photo);
		imgCheckOutPhoto = (ImageView) findViewById(R.id.img_checkout_photo);

		textDate = (TextView) findViewById(R.id.attendance_date);
		Bundle bundle = this.getIntent().getExtras();
		String date = bundle.getString("Date");
		id = bundle.getString("id");
		name = bundle.getString("name");
		textDate.setText(date);

		MGisSharedPreference.getInstance(this).getString("monitorName");
		textMonitorName = (TextView) findViewById(R.id.text_monitor_name);
		// The greeting uses the name passed in the Intent.
		textMonitorName.setText("您好," + name);

		// Without a network the request is never sent, and every detail field stays blank.
		if (!isNetworkConnected(this)) {
			showToast("网络不可用!");
		} else {

			startAttendanceDetail(date);
		}

	}

	private void startAttendanceDetail(String date) {
		showProgress();
		// Query parameters date and id. The parsed bean returns through handler(Object) and an
		// error message through handler(String).
		Map<String, String> map = new HashMap<String, String>();
		map.put("date", date);
		map.put("id", id);
		HttpLoader taskAttendance = new HttpLoader(
				MBHttpURL.getAttendanceDetailUrl(),
				InterfaceType.ATTENDANCE_DETAIL, this, this, map);
		taskAttendance.start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}

	}

	@Override
	protected void dialogDismissHandler() {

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
		// The bean is forwarded through the Handler, which was created with the activity on the
		// main thread, so the views are always changed in handleMessage on that thread.
		Message message = new Message();
		message.obj = object;
		handler.sendMessage(message);

	}

	@Override
	public void handler(String error) {
		dismissProgress();
		showDialog(error);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			AttendanceDetailBean checkBean = (AttendanceDetailBean) msg.obj;
			if (checkBean == null)
				return;
			// Message -1 goes to checkMessageState and nothing is shown; any other message is read
			// as data.
			if (checkBean != null && checkBean.getMessage().equals("-1")) {
				checkMessageState("-1");

			} else {

				List<AttendanceDetailBean.AttendanceDetailSubBean> list = checkBean
						.getData();
				if (list != null) {
					Iterator<AttendanceDetailBean.AttendanceDetailSubBean> iterator = list
							.iterator();
					// Check type 0 fills the check-in half and type 1 the check-out half. A
					// one-item list fills only the half its type names. With two items each one is
					// routed by its own type, so their order does not matter. Lists of any other
					// size show nothing.
					if (list.size() == 1) {
						AttendanceDetailBean.AttendanceDetailSubBean bean = iterator.next();
						if (bean.getCheckType() == 0) {

							textCheckInDate.setText(bean.getCheckTime());
							textCheckInAddress.setText(bean.getAddress());
							textCheckInCause.setText(bean.getWhyDetail());
							if (bean.getPhotos() != null
									&& !bean.getPhotos().equals("")) {
								checkInCauseTask = new DownloadBitmapTask(
										MBAttendanceDetailActivity.this,
										imgCheckInPhoto);
								// photos is comma-separated and only the first URL is downloaded;
								// for example, "a,b" loads a.
								String[] urls = bean.getPhotos().split(",");
								checkInCauseTask.execute(urls[0]);
							}
						} else if (bean.getCheckType() == 1) {
							textCheckOutDate.setText(bean.getCheckTime());
							textCheckOutAddress.setText(bean.getAddress());
							textCheckOutCause.setText(bean.getWhyDetail());
							if (bean.getPhotos() != null
									&& !bean.getPhotos().equals("")) {
								checkOutCauseTask = new DownloadBitmapTask(
										MBAttendanceDetailActivity.this,
										imgCheckOutPhoto);
								String[] urls = bean.getPhotos().split(",");
								checkOutCauseTask.execute(urls[0]);
							}

						}

					} else if (list.size() == 2) {
						while (iterator.hasNext()) {
							AttendanceDetailBean.AttendanceDetailSubBean bean = iterator.next();
							if (bean.getCheckType() == 0) {
								textCheckInDate.setText(bean.getCheckTime());
								textCheckInAddress.setText(bean.getAddress());
								textCheckInCause.setText(bean.getWhyDetail());
								if (bean.getPhotos() != null
										&& !bean.getPhotos().equals("")) {
									checkInCauseTask = new DownloadBitmapTask(
											MBAttendanceDetailActivity.this,
											imgCheckInPhoto);
									String[] urls = bean.getPhotos()
											.split(",");
									checkInCauseTask.execute(urls[0]);
								}
							} else if (bean.getCheckType() == 1) {
								textCheckOutDate.setText(bean.getCheckTime());
								textCheckOutAddress.setText(bean.getAddress());
								textCheckOutCause.setText(bean.getWhyDetail());
								if (bean.getPhotos() != null
										&& !bean.getPhotos().equals("")) {
									checkOutCauseTask = new DownloadBitmapTask(
											MBAttendanceDetailActivity.this,
											imgCheckOutPhoto);
									String[] urls = bean.getPhotos()
											.split(",");
									checkOutCauseTask.execute(urls[0]);
								}

							}
						}
					}
				}
			}
		}
	};

	/**
	 * An inner class, so doInBackground can reach the activity's share preferences and
	 * isServerUrl.
	 */
	class DownloadBitmapTask extends AsyncTask<String, Integer, Bitmap> {
		private ImageView imageView;

		public DownloadBitmapTask(Context context, ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bmp = null;
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				String url = params[0];
				// The token is appended only for URLs with the same scheme, host and port as the
				// attendance-detail URL; photos on other hosts are fetched without it.
				if (isServerUrl(url)) {
					url = url + "&token=" + share.getString("token");
				}
				HttpGet getRequest = new HttpGet(url);
				MGisSharedPreference.getInstance(
						MBAttendanceDetailActivity.this);
				HttpResponse response = client.execute(getRequest);
				response.getStatusLine().getStatusCode();

				HttpEntity entity = response.getEntity();

				InputStream is = null;
				// The whole body is buffered in memory in 1 KB reads before decoding. Any
				// exception leaves bmp null.
				ByteArrayOutputStream outPutStream = new ByteArrayOutputStream();
				try {
					is = entity.getContent();
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = is.read(buffer)) != -1) {
						outPutStream.write(buffer, 0, len);
					}
				} finally {

					if (outPutStream != null) {
						outPutStream.close();
					}
					if (is != null) {
						is.close();
					}
				}
				byte[] imageByte = outPutStream.toByteArray();
				// decodeByteArray returns null for bytes that are not an image, and onPostExecute
				// ignores that.
				bmp = BitmapFactory.decodeByteArray(imageByte, 0,
						imageByte.length);
			} catch (Exception e) {
				Log.d(this.getClass().getSimpleName(), e.toString());
			} finally {
				client.getConnectionManager().shutdown();
			}
			return bmp;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			// As in the cause screen, the source is recycled only when imageCrop returned a new
			// bitmap.
			if (result != null) {
				Bitmap imageBitmap = GraphicsUtil.imageCrop(result);
				if (imageBitmap != result)
					result.recycle();
				imageView.setImageBitmap(imageBitmap);
			}

		}

	}

	private boolean isServerUrl(String url) {
		Uri target = Uri.parse(url);
		Uri server = Uri.parse(String.valueOf(MBHttpURL.getAttendanceDetailUrl()));
		return target.getScheme() != null
				&& target.getScheme().equalsIgnoreCase(server.getScheme())
				&& target.getHost() != null
				&& target.getHost().equalsIgnoreCase(server.getHost())
				&& target.getPort() == server.getPort();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) also interrupts a download in progress, and a cancelled task never runs
		// onPostExecute.
		if (checkInCauseTask != null)
			checkInCauseTask.cancel(true);
		if (checkOutCauseTask != null)
			checkOutCauseTask.cancel(true);
	}

	@Override
	public void update(Observable observable, Object data) {

	}
}
