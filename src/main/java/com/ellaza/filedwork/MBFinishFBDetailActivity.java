/*
 * Shows the saved values of a finished feedback form as read-only rows. onCreate merges the maps
 * from the intent's "list" extra into one key-to-value map, takes the TASK bean and requests the
 * field definitions for the task's feedback model. The reply comes back through handler(int,
 * Object) and the Handler. When its message is "0", showGeoInfo adds one row per field, with the
 * field name as a label and either the merged value as text or, for form type 5, an image
 * downloaded from that value. Every download task is recorded so that onDestroy can cancel it.
 */
package com.ellaza.filedwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.FeedBackFieldBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.ui.custom.RoundImageView;
import com.ellaza.filedwork.util.GraphicsUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MBFinishFBDetailActivity extends BaseActivity implements
		BaseActivity.MBCallBack, View.OnClickListener {
	private ImageButton btnBack;
	private MGisSharedPreference share;
	private HttpLoader connectFeedbackField;

	private TaskSubBean task;// 接收参数

	/**
	 * Folder created at start-up if absent; photo_path is built under it.
	 */
	private static File rootPath;
	static String photo_path;

	/**
	 * Every started image download, so that onDestroy can cancel all of them.
	 */
	private ArrayList<DownloadBitmapTask> downMapList = new ArrayList<DownloadBitmapTask>();

	// 规则数据
	LinearLayout feedBackLayout;
	/**
	 * Merged values of all passed maps, keyed by field key and looked up when a row is built.
	 */
	private Map<String, Object> mapValue;

	private List<Map<String, Object>> lists;

	/**
	 * case 0 matches the state 0 passed to HttpLoader in startGetState.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			FeedBackFieldBean feedbackFieldList;
			switch (msg.what) {
			case 0:
				feedbackFieldList = (FeedBackFieldBean) msg.obj;
				if (feedbackFieldList != null) {
					String message = feedbackFieldList.getMessage();
					// The message goes to checkMessageState first; rows are built only when it
					// equals "0".
					checkMessageState(message);
					if (message.equals("0")) {
						showGeoInfo(feedbackFieldList);
					}
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finish_feedback_detail);

		share = MGisSharedPreference.getInstance(this);

		// 保存反馈信息图片
		rootPath = new File("/sdcard/filedwork/feedback");
		if (!rootPath.exists()) {
			rootPath.mkdirs();
		}

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		Bundle bundle = getIntent().getExtras();
		// The "list" extra holds a list whose element 0 is itself the list of value maps; only
		// that element is read.
		lists = (List<Map<String, Object>>) bundle.getParcelableArrayList("list").get(0);
		
		// 合并所有反馈字段的值
		mapValue = new HashMap<String, Object>();
		// Null maps are skipped, and later maps win on duplicate keys: [{a=1}, {a=2, b=3}] merges
		// to {a=2, b=3}.
		for (Map<String, Object> m : lists) {
			if(m!=null){
				for (String k : m.keySet()) {
					mapValue.put(k, m.get(k));
				}
			}	
		}

		task = (TaskSubBean) bundle.get("TASK");
		photo_path = "file:///" + rootPath.getAbsolutePath() + "/temp.png";

		feedBackLayout = (LinearLayout) findViewById(R.id.layout_content);
		startGetState();
	}

	/**
	 * Shows a progress dialog that handler(int, Object) dismisses when the field request answers;
	 * the request carries the task's feedback model id.
	 */
	private void startGetState() {
		showProgress();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("modelId", task.getFeedbackModelId());
			connectFeedbackField = new HttpLoader(
					MBHttpURL.getFeedBackFieldUrl(),
					InterfaceType.FEEDBACK_FIELD, this, this, map, 0);

			connectFeedbackField.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void update(Observable observable, Object data) {

	}

	@Override
	protected void dialogDismissHandler() {

	}

	@Override
	public void handler(int state, Object object) {
		// The result is posted even when it is null; handleMessage checks for null.
		dismissProgress();
		Message msg = new Message();
		msg.what = state;
		msg.obj = object;
		handler.sendMessage(msg);
	}

	@Override
	public void handler(int code, int state) {

	}

	@Override
	public void handler(Object object) {
	}

	@Override
	public void handler(String object) {
	}

	private void showGeoInfo(FeedBackFieldBean feedBackBean) {

		if (feedBackBean != null) {
			feedBackLayout = (LinearLayout) findViewById(R.id.layout_content);

			// Rows are added in the order the server lists the fields.
			for (int i = 0; i < feedBackBean.getRows().size(); i++) {
				FeedBackFieldBean.FeedBackFieldSubBean field = (FeedBackFieldBean.FeedBackFieldSubBean) feedBackBean.getRows().get(i);
				if (field != null) {
					int type = field.getFormtype();
					String name = field.getName();
					String key = field.getKey();
					// A key absent from mapValue leaves the value empty. That gives a blank text
					// row, or an image download of an empty URL, which fails inside doInBackground
					// and leaves the photo placeholder.
					String value = "";
					for (String keyMap : mapValue.keySet()) {
						if (keyMap.equals(key)) {
							value = mapValue.get(keyMap).toString();
							break;
						}
					}
					LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Each row is horizontal, with a 20dp left margin and 10dp top and bottom
					// margins; the label is 90dp wide and right-aligned so the values line up.
					layoutParam.setMargins(GraphicsUtil.dip2px(this, 20), GraphicsUtil.dip2px(this, 10), 0,
							GraphicsUtil.dip2px(this, 10));
					LinearLayout layout = new LinearLayout(this);
					layout.setLayoutParams(layoutParam);
					layout.setOrientation(LinearLayout.HORIZONTAL);

					TextView titleText = new TextView(this);
					titleText
							.setLayoutParams(new ViewGroup.LayoutParams(
									GraphicsUtil.dip2px(this, 90),
									ViewGroup.LayoutParams.WRAP_CONTENT));
					titleText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					titleText.setPadding(0, 0, GraphicsUtil.dip2px(this, 10), 0);
					titleText.setText(name);
					titleText.setTextSize(17);
					titleText.setTextColor(Color.parseColor("#a0a0a0"));
					layout.addView(titleText);

					// Form type 5 marks a photo field whose value is the image URL; every other
					// type is shown as plain text.
					if (type != 5) {						
						TextView contentText = new TextView(this);
						contentText.setLayoutParams(new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));
						contentText.setGravity(Gravity.CENTER_VERTICAL);
						contentText.setText(value);
						contentText.setTextSize(17);
						contentText.setTextColor(Color.parseColor("#505050"));
						layout.addView(contentText);
					} else {
						RoundImageView imageView = new RoundImageView(this);
						// btn_photo stays as the placeholder until the download finishes.
						imageView.setBackgroundResource(R.drawable.btn_photo);
						imageView.setLayoutParams(new LinearLayout.LayoutParams(GraphicsUtil.dip2px(this, 100),
								GraphicsUtil.dip2px(this, 100)));
						layout.addView(imageView);

						DownloadBitmapTask downloadTask = new DownloadBitmapTask(
								this, imageView);
						// Tasks are kept in downMapList and cancelled in onDestroy.
						downMapList.add(downloadTask);
						downloadTask.execute(value); // 下载图片
					}

					feedBackLayout.addView(layout);
				}
			}
		}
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
	protected void onDestroy() {
		// cancel(true) interrupts running downloads, and a cancelled AsyncTask skips
		// onPostExecute, so no image is set on a destroyed screen.
		for (DownloadBitmapTask t : downMapList) {
			t.cancel(true);
		}
		downMapList.clear();
		super.onDestroy();
	}

	/**
	 * True only when the url's host (ignoring case), scheme and port equal those of the feedback
	 * service URL. getPort() returns -1 when no port is written, so a URL without a port and one
	 * with an explicit :80 do not match. A URL that does not parse gives false.
	 */
	private static boolean isServiceUrl(String url) {
		try {
			URI target = new URI(url);
			URI service = new URI(MBHttpURL.getFeedBackFieldUrl());
			return target.getHost() != null
					&& target.getHost().equalsIgnoreCase(service.getHost())
					&& target.getScheme() != null
					&& target.getScheme().equalsIgnoreCase(service.getScheme())
					&& target.getPort() == service.getPort();
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Downloads one image per task and sets it, cropped, on the given view; the context argument
	 * is not kept.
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
			Bitmap bitmap = null;

			DefaultHttpClient client = new DefaultHttpClient();
			try {
				// The session token from shared preferences is appended as an extra parameter only
				// for URLs on the service's own host, scheme and port.
				String url = params[0];
				if (isServiceUrl(url)) {
					url = url + "&token=" + share.getString("token");
				}
				HttpGet getRequest = new HttpGet(url);
				HttpResponse response = client.execute(getRequest);

				response.getStatusLine().getStatusCode();
				HttpEntity entity = response.getEntity();

				// The body is copied into memory in 1024-byte chunks and then decoded; any failure
				// is logged and leaves the result null.
				ByteArrayOutputStream baos = null;
				InputStream is = null;
				try {
					is = entity.getContent();
					baos = new ByteArrayOutputStream();
					int readBytes;
					byte[] buf = new byte[1024];
					while ((readBytes = is.read(buf)) != -1) {
						baos.write(buf, 0, readBytes);
					}
				} finally {
					if (baos != null) {
						baos.close();
					}
					if (is != null) {
						is.close();
					}
				}

				byte[] imageArray = baos.toByteArray();
				bitmap = BitmapFactory.decodeByteArray(imageArray, 0,
						imageArray.length);
			} catch (Exception e) {
				Log.d(getClass().getSimpleName(), e.toString());
			} finally {
				// The client is shut down on every path, after success or failure.
				client.getConnectionManager().shutdown();
			}

			return bitmap;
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

			// A null result leaves the placeholder background in place.
			if (result != null) {
				// imageCrop may return the same bitmap, so the source is recycled only when a new
				// one comes back; the bitmap that is displayed is never recycled.
				Bitmap bitmapThumbnail = GraphicsUtil.imageCrop(result);
				if (bitmapThumbnail != result) {
					result.recycle();
				}
				imageView.setImageBitmap(bitmapThumbnail);
			}

		}

	}

}
