/*
 * Shows the details of one collected geo record and lets the user open it for editing. onCreate
 * takes the id, name, text and status from the launching intent, then startDetail requests the
 * record; the reply comes back through handler(int, Object) and the Handler to showGeoInfo on the
 * main thread. showGeoInfo fills the fixed fields and adds one row per extra field, starting a
 * DownloadBitmapTask for each attachment map. Finished downloads append to the parallel lists
 * urlTemp and bitmapT, which the edit button copies into the static bitmapTemp before opening the
 * edit screen. Downloads are cancelled on dialog dismiss and on destroy.
 */
package com.ellaza.filedwork;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activeandroid.util.Log;
import com.google.gson.internal.LinkedTreeMap;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.GeoBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.ui.custom.RoundImageView;
import com.ellaza.filedwork.util.GraphicsUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MBCollectResultDetail extends BaseActivity implements BaseActivity.MBCallBack, AdapterView.OnItemClickListener, View.OnClickListener{
	private MGisSharedPreference share;
	private ImageButton btnBack;
	private Button btnEdit;
	private TextView customerMsgName;
	private TextView geoTextStatus;
	/**
	 * Starts as the intent's CUSTOMER_NAME, is replaced by the loaded geo name in showGeoInfo, and
	 * is sent to the edit screen as CLIENT_NAME.
	 */
	private String customerName;//标题
	private String geoStatus;
	private String geoText;
	private String geoId;
	private HttpLoader msg;
	private LinearLayout layoutContent;
	
	private TextView textCustomerContacts;
	private TextView textCustomerPhone;
	private TextView customerClassify;
	private TextView customerMessageName;
	private TextView customerAddress;
	private TextView customerClassifyText;
	private TextView customerMessageNameText;
	private TextView customerAddressText;
	
	/**
	 * Thumbnails in the order their downloads finished, not the order the rows were added; index i
	 * belongs to urlTemp index i.
	 */
	private ArrayList<Bitmap> bitmapT = new ArrayList<Bitmap>();
	/**
	 * Static, so its contents outlive this instance and are reachable as
	 * MBCollectResultDetail.bitmapTemp within the package; each element holds a single
	 * attachment-id to thumbnail entry.
	 */
	static List<Map<String, Bitmap>> bitmapTemp = new ArrayList<Map<String, Bitmap>>();
	
	private ArrayList<String> urlTemp = new ArrayList<String>();
	/**
	 * Every download task started by showGeoInfo is kept here so that dialogDismissHandler and
	 * onDestroy can cancel them; entries are only ever added.
	 */
	private ArrayList <DownloadBitmapTask> downMapList = new ArrayList<DownloadBitmapTask>();
	private String classifyID;
	private int messageModule;
	private static File rootPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_result_detail);
		share = MGisSharedPreference.getInstance(this);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		// Defaults to -1; only 104, 105 and 106 change the three field labels in showGeoInfo, and
		// any other value keeps the layout's own labels.
		messageModule = getIntent().getIntExtra("taskModule",-1);
		geoId = getIntent().getStringExtra("GEO_ID");
		customerName = getIntent().getStringExtra("CUSTOMER_NAME");
		geoText = getIntent().getStringExtra("GEO_TEXT");
		geoStatus = getIntent().getStringExtra("GEO_STATUS");
		// The upload directory is created only when external storage is mounted; otherwise
		// rootPath keeps any value set by an earlier instance.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			rootPath = new File(Environment.getExternalStorageDirectory() + "/mapbar/upload");
		    if (!rootPath.exists())
		    	rootPath.mkdirs();
		    
		}
		// Cleared at start so thumbnails collected by an earlier detail screen are not handed to
		// the edit screen for this record.
		bitmapTemp.clear();
		customerMsgName = (TextView)findViewById(R.id.customer_message_place);
		customerMsgName.setText(customerName);
		geoTextStatus = (TextView)findViewById(R.id.customer_monitor_name);
		geoTextStatus.setText(geoStatus);
		btnEdit = (Button)findViewById(R.id.btn_edit);
		btnEdit.setOnClickListener(this);
		//审核通过
		if(geoStatus.equals("审核通过")){
			geoTextStatus.setTextColor(Color.GREEN);
			btnEdit.setVisibility(View.GONE);
		}
		// 审核未通过
		else if(geoStatus.equals("审核未通过")){
			geoTextStatus.setTextColor(Color.RED);
			
		}
		customerClassify = (TextView)findViewById(R.id.customer_message_classify);
		customerMessageName = (TextView)findViewById(R.id.customer_message_name);
		customerAddress = (TextView)findViewById(R.id.customer_message_address);
		customerClassifyText = (TextView)findViewById(R.id.customer_message_classify_text);
		customerMessageNameText = (TextView)findViewById(R.id.customer_message_name_text);
		customerAddressText = (TextView)findViewById(R.id.customer_message_address_text);
		// Without a network no request is made, and the screen shows only the name and status
		// passed in the intent.
		if (!isNetworkConnected(this)) {
			showToast("网络不可用!");
		} else {
			startDetail();
		}
	}
	
	/**
	 * The request carries the single parameter clientId = geoId; the progress indicator shown here
	 * is dismissed in handler(int, Object) or handler(String).
	 */
	private void startDetail(){
		showProgress();
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("clientId", geoId);
			msg = new HttpLoader(MBHttpURL.getCustomerMsgFileListUrl(), InterfaceType.GEO_INFO, this, this, map, 2);
			msg.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				GeoBean geoBeanDetail = (GeoBean)msg.obj;
				if (geoBeanDetail != null) {
					checkMessageState(geoBeanDetail.getMessage());
					// Only a message of "0" with at least one data element is shown, and only the
					// first element is used; anything else leaves the screen as it was, apart from
					// what checkMessageState does.
					if (geoBeanDetail.getMessage().equals("0") && geoBeanDetail.getData().size()>0) {
						GeoBean.GeoSubBean bean = (GeoBean.GeoSubBean) geoBeanDetail.getData().get(0);
						classifyID = bean.getClassifyId();
						showGeoInfo(bean);
					}
				}
				break;
			}
		}

	}; 
	
	private void showGeoInfo(GeoBean.GeoSubBean bean){
		if(bean != null){
			layoutContent = (LinearLayout) findViewById(R.id.layout_content);
			// Clearing the dynamic rows first keeps a reload (after editing) from adding a second
			// copy of every field.
			layoutContent.removeAllViews();
			textCustomerContacts = (TextView)findViewById(R.id.text_customer_contacts);
			textCustomerPhone = (TextView)findViewById(R.id.text_customer_phone);
			if(messageModule == 104){
				customerClassify.setText("客户分类 ");
				customerMessageName.setText("客户名称");
				customerAddress.setText("客户地址");											
			}
			else if(messageModule == 105){
				customerClassify.setText("店面分类 ");
				customerMessageName.setText("店面名称");
				customerAddress.setText("店面地址");
			}
			else if(messageModule == 106){
				customerClassify.setText("竞品分类 ");
				customerMessageName.setText("竞品名称");
				customerAddress.setText("竞品地址");
			}
			final String phone = bean.getPhone();
			textCustomerPhone.setText(phone);
			textCustomerContacts.setText(bean.getNameCn());
			customerMsgName.setText(bean.getGeoName());
			customerName = bean.getGeoName();
			textCustomerPhone.setText(bean.getPhone());
			customerClassifyText.setText(bean.getClassifyName());
			customerMessageNameText.setText(bean.getGeoName());
			customerAddressText.setText(bean.getAddress());
			ImageButton phoneBtn = (ImageButton) findViewById(R.id.btn_phone);
			// The call button works only for a non-blank phone number; " " or an empty string
			// disables it.
			if(bean.getPhone()!=null&&!phone.trim().equals("")){
				phoneBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + phone));
							startActivity(intent);
						} catch (Exception e) {
							Log.d(this
									.getClass().getSimpleName(),
									e.toString());
							showToast("拨打电话失败");
						}

					}
				});
			}
			else
				phoneBtn.setEnabled(false);
			// Each entry of the extra-field map becomes a divider line plus a row holding the key
			// as a grey label and a value view chosen by the value's type.
			Map <String,Object> con = bean.getMore();
			if(con!=null){
				Iterator <String> k = con.keySet().iterator();
				LinearLayout.LayoutParams layout = null;
				//每次添加图片都要先清空内容
				bitmapTemp.clear();
				urlTemp.clear();
				bitmapT.clear();
				while(k.hasNext()){
					String str = k.next();
					if(str!=null){
						Object  o = con.get(str);
						// Non-string values always pass, while strings pass only when not blank
						// after trimming; for example, "  " is skipped but the number 0 or Boolean
						// false is shown.
						if(o!=null&&((o instanceof String)==false||((String)o).trim().equals("")==false)){
							layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									GraphicsUtil.dip2px(this, 1));
							layout.setMargins(GraphicsUtil.dip2px(this, 20), 0, GraphicsUtil.dip2px(this, 20), 0);
							/**line */
							ImageView imgLine = new ImageView(this);
							imgLine.setBackgroundResource(R.drawable.line1);
							imgLine.setLayoutParams(layout);
							layoutContent.addView(imgLine);
							/** lay */
							layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							layout.setMargins(GraphicsUtil.dip2px(this, 20),GraphicsUtil.dip2px(this, 10), 
									0, GraphicsUtil.dip2px(this, 10));
							LinearLayout layMsg = new LinearLayout(this);
							layMsg.setLayoutParams(layout);
							layMsg.setOrientation(LinearLayout.HORIZONTAL);
							/**text1 */
							TextView text = new TextView(this);
							text.setLayoutParams(new ViewGroup.LayoutParams(GraphicsUtil.dip2px(this, 90),
									ViewGroup.LayoutParams.WRAP_CONTENT));
							text.setGravity(Gravity.CENTER_VERTICAL);
							text.setText(str);
							text.setTextSize(15);
							text.setTextColor(Color.parseColor("#a0a0a0"));
							layMsg.addView(text);
							/**text2 */
							//如果是一个数组的话，要显示成数组的形式
							if(o instanceof String || o instanceof Number || o instanceof Boolean) {
								TextView text1 = new TextView(this);
								text1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT));
								text1.setGravity(Gravity.CENTER_VERTICAL);
								text1.setText(String.valueOf(o));
								text1.setTextSize(15);
								text1.setTextColor(Color.parseColor("#505050"));
								layMsg.addView(text1);
							}
							else if(o instanceof ArrayList){
								TextView text1 = new TextView(this);
								text1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
										ViewGroup.LayoutParams.WRAP_CONTENT));
								text1.setGravity(Gravity.CENTER_VERTICAL);
								String str1 = o.toString();
								// Removes the brackets from ArrayList.toString: a list of "a" and
								// "b" gives "[a, b]" and then "a, b", and an empty list gives "".
								str1 = str1.substring(1, str1.length()-1);
								text1.setText(str1);
								text1.setTextSize(15);
								text1.setTextColor(Color.parseColor("#505050"));
								layMsg.addView(text1);
							}
							else if(o instanceof LinkedTreeMap) {
								// A map value is taken to be an attachment map with "attUrl" and
								// "attId" keys; another type shows its label alone.
								LinkedTreeMap<String, String> linked = (LinkedTreeMap<String, String>) o;
								RoundImageView rImg = new RoundImageView(this);
								rImg.setBackgroundResource(R.drawable.btn_photo);
								rImg.setLayoutParams(new LinearLayout.LayoutParams(
										GraphicsUtil.dip2px(this, 100), GraphicsUtil.dip2px(this, 100)));
								layMsg.addView(rImg);
								String url = linked.get("attUrl");
								if(url!=null){
									// The task writes into rImg once it finishes and records attId
									// beside the thumbnail; an attachment without attUrl keeps the
									// placeholder background and is never handed to the edit
									// screen.
									DownloadBitmapTask myTask = new DownloadBitmapTask(this,rImg,linked.get("attId"));
									downMapList.add(myTask);
									myTask.execute(new String [] {url});
								}
							}
							layoutContent.addView(layMsg);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Downloads one attachment image in the background, decodes it, and on the main thread crops
	 * it, shows it in its row and records it with its attachment id.
	 */
	class DownloadBitmapTask extends AsyncTask<String, Integer, Bitmap> {
		private ImageView imageView;
		private String attId;

		public DownloadBitmapTask(Context context, ImageView img, String attId) {
			imageView = img;
			this.attId = attId;
		}

		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			try{
				// The token from shared preferences is appended with '&', so it joins the query
				// string that attUrl already carries.
				HttpGet getRequest = new HttpGet(new StringBuilder(String.valueOf(params[0])).append("&token=").append(share.getString("token")).toString());
				HttpResponse response = httpClient.execute(getRequest);
		        // The status code is not checked; whatever body arrives is decoded, and a body
		        // that is not an image makes decodeByteArray return null.
		        response.getStatusLine().getStatusCode();
		        HttpEntity entity = response.getEntity();
		        InputStream inputStream = null;
		        ByteArrayOutputStream content = new ByteArrayOutputStream();
		        try {
		            inputStream = entity.getContent();
		            byte[] buf = new byte[1024];
		            int readBytes;
		            // Copies the body in 1 KB chunks until read returns -1.
		            while (-1 != (readBytes = inputStream.read(buf))) {
		            	content.write(buf, 0, readBytes);
		            }
		        } finally {
		            if (null != content) {
		                content.close();
		            }
		            if (null != inputStream) {
		            	inputStream.close();
		            }
		        }
		        byte[] imageArray = content.toByteArray();
		        bitmap = BitmapFactory.decodeByteArray(imageArray, 0, imageArray.length);
			} catch (Exception e) {
				Log.d(this.getClass().getSimpleName(), e.toString());
			} finally {
				// Each task owns its own client and shuts its connection manager down whether or
				// not the download succeeded.
				httpClient.getConnectionManager().shutdown();
			}

			return bitmap;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				Bitmap bitmapThumbnail = GraphicsUtil.imageCrop(result);
				// imageCrop may hand back the same bitmap; the original is recycled only when a
				// new one was made, so the displayed bitmap is never recycled.
				if(bitmapThumbnail != result){
					result.recycle();
				}
				// The attachment id goes in with its bitmap, so urlTemp and bitmapT pair by index.
				urlTemp.add(attId);
				bitmapT.add(bitmapThumbnail);
				imageView.setImageBitmap(bitmapThumbnail);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// Returns result code 5 with the name and status as currently displayed, which may differ
		// from the intent's values after a load or an edit.
		case R.id.btn_back:
			Intent intent = new Intent();
			intent.putExtra("customerName", customerMsgName.getText().toString());
			intent.putExtra("status", geoTextStatus.getText().toString());
			setResult(5,intent);
			finish();
			break;
		case R.id.btn_edit:
			// Editing happens only while the button reads "编辑"; with any other text the button
			// just closes the screen.
			if (btnEdit.getText().toString().equals("编辑")) {
				bitmapTemp.clear();
				// Builds one single-entry map per finished download in completion order; downloads
				// still running at this moment are left out.
				for(int i = 0 ; i<bitmapT.size() ;i++){
					Map<String,Bitmap> map = new LinkedHashMap<String, Bitmap>();
					map.put(urlTemp.get(i).toString(), bitmapT.get(i));
					bitmapTemp.add(map);
				}
				Bundle bundle = new Bundle();
				bundle.putString("CLIENT_NAME", customerName);
				bundle.putString("GEO_TEXT", geoText);
				bundle.putString("CLIENT_ID", geoId);
				bundle.putString("PHONE_NAME", textCustomerContacts.getText().toString());
				bundle.putString("PHONE", textCustomerPhone.getText().toString());
				bundle.putString("CLASSIFY_ID", classifyID);
				bundle.putInt("taskModule", messageModule);
				bundle.putString("UPLOAD", "2");
				// Opened with request code 100; onActivityResult looks only at the result code.
				onResultSwitchView(this, MBCustomerEditMessageActivity.class, bundle, 100);
			} else {
				finish();
			}
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A result code of 100 marks the record as under review in grey and reloads it from the
	    // server, which rebuilds every row and restarts the image downloads.
	    if (resultCode == 100) {
            geoTextStatus.setText("审核中");
            geoTextStatus.setTextColor(getResources().getColor(R.color.gray));
	    	startDetail();
        }
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void handler(int type, Object obj) {
		dismissProgress();
		Message message = new Message();
		message.what = type;
		message.obj = obj;
		handler.sendMessage(message);
	}

	@Override
	public void handler(int code, int state) {
		
	}
	
	@Override
	public void handler(Object obj) {
		
	}

	@Override
	public void handler(String message) {
		dismissProgress();
		showDialog(message);
		
	}

	@Override
	protected void dialogDismissHandler() {
		for(DownloadBitmapTask downClass :downMapList){
			downClass.cancel(true);
		}
	}
	
	protected void onDestroy() {
		// Cancels every download still listed so no finished task writes into views of a destroyed
		// activity.
		super.onDestroy();
		for(DownloadBitmapTask downClass :downMapList){
			downClass.cancel(true);
		}
	}

}
