package com.ellaza.filedwork;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.DownLoadFileBean;
import com.ellaza.filedwork.model.bean.parser.GeoBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.TaskBean;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;
import com.ellaza.filedwork.ui.adapter.MBCustomerContactsListAdapter;
import com.ellaza.filedwork.ui.adapter.MBCustomerMsgFileListAdapter;
import com.ellaza.filedwork.ui.adapter.MBCustomerMsgTaskListAdapter;
import com.ellaza.filedwork.ui.custom.RoundImageView;
import com.ellaza.filedwork.util.GraphicsUtil;
import com.ellaza.filedwork.util.ToolUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * One customer, store or competitor record (taskModule 104, 105 or 106) from
 * MBCustomerMsgActivity, in three tabs: its information (classify, name, address, contact with a
 * call button, and the classify's further properties with their pictures), the tasks made for it,
 * and its attached files. With the "修改" permission the edit button opens
 * MBCustomerEditMessageActivity, which finds the downloaded pictures in bitmapTemp; a saved edit
 * reloads the record. Back returns result 5 with the record's name as "customerName".
 */
public class MBSubCustomerMsgActivity extends BaseActivity implements View.OnClickListener,
		BaseActivity.MBCallBack {
	/**
	 * The record's downloaded pictures, each as a map from its attachment id to the bitmap; read
	 * by the edit screen.
	 */
	static List<Map<String, Bitmap>> bitmapTemp = new ArrayList<Map<String, Bitmap>>();

	private static final int STATE_DETAIL = 2;
	private static final int STATE_TASK = 3;
	private static final int REQUEST_EDIT = 100;

	private String permission;
	private String customerName;
	private String geoId;
	private String geoText;
	private int taskModule;
	private String classifyId;
	private String contactName = "";
	private String contactPhone = "";

	private TextView textTitle;
	private TextView[] tabs;
	private View[] sections;
	private LinearLayout layoutContent;
	private ListView listContacts;
	private ListView listTask;
	private ListView listFile;
	private Button btnEdit;
	private HttpLoader httpDetail;
	private HttpLoader httpTask;
	private GeoBean geoBean;
	private TaskBean taskBean;

	/**
	 * Attachment ids in the order they appear and the files shown for them.
	 */
	private List<String> attachmentIds = new ArrayList<String>();
	private List<DownLoadFileBean> fileList = new ArrayList<DownLoadFileBean>();
	private List<DownloadBitmapTask> downloads = new ArrayList<DownloadBitmapTask>();
	private MBCustomerMsgFileListAdapter fileAdapter;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_DETAIL:
				if (geoBean.getData() != null && geoBean.getData().size() > 0) {
					showGeoInfo(geoBean.getData().get(0));
				}
				break;
			case STATE_TASK:
				showTasks(taskBean.getData() != null ? taskBean.getData().getRows() : null);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_message);
		Bundle bundle = getIntent().getExtras();
		permission = bundle.getString("PERMISSION");
		customerName = bundle.getString("CUSTOMER_NAME");
		geoId = bundle.getString("GEO_ID");
		geoText = bundle.getString("GEO_TEXT");
		taskModule = bundle.getInt("taskModule", 104);
		// The list shared with the edit screen is emptied, so pictures of another record are not
		// offered there.
		bitmapTemp.clear();

		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		textTitle = (TextView) findViewById(R.id.text_customer_message_title);
		textTitle.setText(customerName);
		btnEdit = (Button) findViewById(R.id.btn_edit);
		btnEdit.setOnClickListener(this);
		btnEdit.setVisibility("修改".equals(permission) ? View.VISIBLE : View.GONE);
		tabs = new TextView[] { (TextView) findViewById(R.id.tv_table_customer_message),
				(TextView) findViewById(R.id.tv_table_task), (TextView) findViewById(R.id.tv_table_file) };
		sections = new View[] { findViewById(R.id.layout_custmer_message), findViewById(R.id.list_customer_task),
				findViewById(R.id.list_customer_file) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		if (taskModule == 105) {
			tabs[0].setText("店面信息");
			((TextView) findViewById(R.id.customer_message_classify)).setText("店面分类");
			((TextView) findViewById(R.id.customer_message_name)).setText("店面名称");
			((TextView) findViewById(R.id.customer_message_address)).setText("店面地址");
		} else if (taskModule == 106) {
			tabs[0].setText("竞品信息");
			((TextView) findViewById(R.id.customer_message_classify)).setText("竞品分类");
			((TextView) findViewById(R.id.customer_message_name)).setText("竞品名称");
			((TextView) findViewById(R.id.customer_message_address)).setText("竞品地址");
		}
		layoutContent = (LinearLayout) findViewById(R.id.layout_content);
		listContacts = (ListView) findViewById(R.id.list_contacts_visit);
		listTask = (ListView) findViewById(R.id.list_customer_task);
		listFile = (ListView) findViewById(R.id.list_customer_file);
		fileAdapter = new MBCustomerMsgFileListAdapter(this, fileList);
		listFile.setAdapter(fileAdapter);
		selectTab(0);
		if (!isNetworkConnected(this)) {
			showToast("网络不可用!");
		} else {
			startDetail();
			startTask();
		}
	}

	private void selectTab(int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == index ? Color.rgb(0x1e, 0x88, 0xe5) : Color.rgb(0x50, 0x50, 0x50));
			sections[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
	}

	private void startDetail() {
		showProgress();
		Map<String, String> map = new HashMap<String, String>();
		map.put("clientId", geoId);
		httpDetail = new HttpLoader(MBHttpURL.getCustomerMsgFileListUrl(), InterfaceType.GEO_INFO, this, this, map,
				STATE_DETAIL);
		httpDetail.start();
	}

	private void startTask() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("clientId", geoId);
		httpTask = new HttpLoader(MBHttpURL.getCustomerMsgTaskListUrl(), InterfaceType.TASK, this, this, map,
				STATE_TASK);
		httpTask.start();
	}

	private void showGeoInfo(GeoBean.GeoSubBean bean) {
		classifyId = bean.getClassifyId();
		customerName = bean.getGeoName();
		textTitle.setText(customerName);
		((TextView) findViewById(R.id.customer_message_classify_text)).setText(bean.getClassifyName());
		((TextView) findViewById(R.id.customer_message_name_text)).setText(bean.getGeoName());
		((TextView) findViewById(R.id.customer_message_address_text)).setText(bean.getAddress());
		contactName = bean.getNameCn() != null ? bean.getNameCn() : "";
		contactPhone = bean.getPhone() != null ? bean.getPhone() : "";
		List<Map<String, Object>> contacts = new ArrayList<Map<String, Object>>();
		if (contactName.length() > 0 || contactPhone.length() > 0) {
			Map<String, Object> contact = new HashMap<String, Object>();
			contact.put("name", contactName);
			contact.put("phone", contactPhone);
			contacts.add(contact);
		}
		listContacts.setAdapter(new MBCustomerContactsListAdapter(this, contacts));

		for (DownloadBitmapTask task : downloads) {
			task.cancel(true);
		}
		downloads.clear();
		layoutContent.removeAllViews();
		attachmentIds.clear();
		fileList.clear();
		bitmapTemp.clear();
		Map<String, Object> more = bean.getMore();
		if (more != null) {
			for (Map.Entry<String, Object> entry : more.entrySet()) {
				Object value = entry.getValue();
				// Blank texts are left out; a list shows as its items, a map is an attachment.
				if (value == null || (value instanceof String && ((String) value).trim().length() == 0)) {
					continue;
				}
				LinearLayout row = new LinearLayout(this);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setPadding(GraphicsUtil.dip2px(this, 20), GraphicsUtil.dip2px(this, 10), 0,
						GraphicsUtil.dip2px(this, 10));
				TextView label = new TextView(this);
				label.setLayoutParams(new LinearLayout.LayoutParams(GraphicsUtil.dip2px(this, 90),
						ViewGroup.LayoutParams.WRAP_CONTENT));
				label.setText(entry.getKey());
				label.setTextColor(Color.parseColor("#a0a0a0"));
				row.addView(label);
				if (value instanceof String || value instanceof List) {
					TextView text = new TextView(this);
					String str = value.toString();
					if (value instanceof List) {
						str = str.substring(1, str.length() - 1);
					}
					text.setText(str);
					text.setTextColor(Color.parseColor("#505050"));
					row.addView(text);
				} else if (value instanceof Map) {
					@SuppressWarnings("unchecked")
					Map<String, Object> attachment = (Map<String, Object>) value;
					String attId = (String) attachment.get("attId");
					String url = (String) attachment.get("attUrl");
					RoundImageView image = new RoundImageView(this);
					image.setBackgroundResource(R.drawable.btn_photo);
					image.setLayoutParams(new LinearLayout.LayoutParams(GraphicsUtil.dip2px(this, 100),
							GraphicsUtil.dip2px(this, 100)));
					row.addView(image);
					attachmentIds.add(attId);
					DownLoadFileBean file = new DownLoadFileBean();
					file.setFileName(entry.getKey());
					fileList.add(file);
					if (url != null) {
						DownloadBitmapTask task = new DownloadBitmapTask(image, attId, file);
						downloads.add(task);
						task.execute(url);
					}
				}
				layoutContent.addView(row);
			}
		}
		fileAdapter.refresh(fileList);
	}

	private void showTasks(List<TaskSubBean> rows) {
		List<TaskSubBean> tasks = rows != null ? rows : new ArrayList<TaskSubBean>();
		// The distance from here shows only once the device has a position; -1 hides it.
		Point here = null;
		if (MBApplication.latitude > 0 && MBApplication.longitude > 0) {
			here = new Point((int) (MBApplication.longitude * 1e5), (int) (MBApplication.latitude * 1e5));
		}
		for (TaskSubBean task : tasks) {
			if (here != null && (task.getLon() != 0 || task.getLat() != 0)) {
				Point point = new Point((int) (task.getLon() * 1e5), (int) (task.getLat() * 1e5));
				task.setDistance(ToolUtil.distance(here, point) / 1000);
			} else {
				task.setDistance(-1);
			}
		}
		listTask.setAdapter(new MBCustomerMsgTaskListAdapter(this, tasks));
	}

	/**
	 * Downloads one attachment picture (the session token appended to its address), shows it
	 * cropped and marks its file as downloaded.
	 */
	class DownloadBitmapTask extends AsyncTask<String, Integer, Bitmap> {
		private ImageView imageView;
		private String attId;
		private DownLoadFileBean file;

		DownloadBitmapTask(ImageView imageView, String attId, DownLoadFileBean file) {
			this.imageView = imageView;
			this.attId = attId;
			this.file = file;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet get = new HttpGet(params[0] + "&token=" + share.getString("token"));
				HttpResponse response = httpClient.execute(get);
				InputStream in = response.getEntity().getContent();
				ByteArrayOutputStream content = new ByteArrayOutputStream();
				try {
					byte[] buf = new byte[1024];
					int read;
					while ((read = in.read(buf)) != -1) {
						content.write(buf, 0, read);
					}
				} finally {
					in.close();
				}
				byte[] bytes = content.toByteArray();
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} catch (Exception e) {
				return null;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				Bitmap thumbnail = GraphicsUtil.imageCrop(result);
				imageView.setImageBitmap(thumbnail);
				Map<String, Bitmap> map = new HashMap<String, Bitmap>();
				map.put(attId, thumbnail);
				bitmapTemp.add(map);
				file.setFinish(true);
				fileAdapter.refresh(fileList);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Intent intent = new Intent();
			intent.putExtra("customerName", customerName);
			setResult(5, intent);
			finish();
			break;
		case R.id.tv_table_customer_message:
			selectTab(0);
			break;
		case R.id.tv_table_task:
			selectTab(1);
			break;
		case R.id.tv_table_file:
			selectTab(2);
			break;
		case R.id.btn_edit:
			StringBuilder fileIds = new StringBuilder();
			for (String attId : attachmentIds) {
				if (attId != null) {
					if (fileIds.length() > 0) {
						fileIds.append(",");
					}
					fileIds.append(attId);
				}
			}
			Bundle bundle = new Bundle();
			bundle.putString("CLIENT_NAME", customerName);
			bundle.putString("GEO_TEXT", geoText);
			bundle.putString("CLIENT_ID", geoId);
			bundle.putString("PHONE_NAME", contactName);
			bundle.putString("PHONE", contactPhone);
			bundle.putString("CLASSIFY_ID", classifyId);
			bundle.putString("FILE_IdS", fileIds.toString());
			bundle.putInt("taskModule", taskModule);
			bundle.putString("UPLOAD", "1");
			onResultSwitchView(this, MBCustomerEditMessageActivity.class, bundle, REQUEST_EDIT);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The edit screen answers REQ_SAVE_FINISH (100) once the change is saved.
		if (requestCode == REQUEST_EDIT && resultCode == MBCustomerEditMessageActivity.REQ_SAVE_FINISH
				&& isNetworkConnected(this)) {
			startDetail();
		}
	}

	@Override
	public void handler(int state, Object object) {
		if (state == STATE_DETAIL) {
			dismissProgress();
			GeoBean bean = (GeoBean) object;
			if (bean != null && !checkMessageState(bean.getMessage())) {
				geoBean = bean;
				handler.sendEmptyMessage(STATE_DETAIL);
			}
		} else if (state == STATE_TASK) {
			TaskBean bean = (TaskBean) object;
			if (bean != null && !checkMessageState(bean.getMessage())) {
				taskBean = bean;
				handler.sendEmptyMessage(STATE_TASK);
			}
		}
	}

	@Override
	public void handler(Object object) {
	}

	@Override
	public void handler(int code, int state) {
	}

	@Override
	public void handler(String error) {
		dismissProgress();
		showDialog(error);
	}

	@Override
	protected void dialogDismissHandler() {
		if (httpDetail != null) {
			httpDetail.cancel();
		}
		for (DownloadBitmapTask task : downloads) {
			task.cancel(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpDetail != null) {
			httpDetail.cancel();
		}
		if (httpTask != null) {
			httpTask.cancel();
		}
		for (DownloadBitmapTask task : downloads) {
			task.cancel(true);
		}
	}

}
