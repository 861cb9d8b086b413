/*
 * Lets the user edit an existing collected point (a customer, store or competitor): it loads the
 * point's stored properties, rebuilds the matching input form, and uploads the edited record with
 * its photos. onCreate calls startDetail; the loader reply reaches handler(Object), which posts it
 * to the main-thread Handler. Case 0 keeps geoType and propertiesMap and then calls startConnect.
 * Case 1 passes the classify definition to createView, which builds one control per property,
 * prefilled from propertiesMap and registered in dynamicsMap under its inputIdName. On save,
 * saveCollectInfo and getSaveHashmap read and check those controls, and startUpload posts them;
 * case 2 reports the upload result. currentSpinnerButton and currentPhoto record which dynamic
 * control launched a picker, so onActivityResult can write the picked value back into it.
 */
package com.ellaza.filedwork;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.http.MBHttpCollectPicSave;
import com.ellaza.filedwork.http.upload.FormFile;
import com.ellaza.filedwork.model.bean.GeoinfoModel;
import com.ellaza.filedwork.model.bean.parser.CollectClassifyBean;
import com.ellaza.filedwork.model.bean.parser.CollectClassifyOnceBean;
import com.ellaza.filedwork.model.bean.parser.CollectClassifyOnceBean.CollectClassifySubBean;
import com.ellaza.filedwork.model.bean.parser.CollectClassifyOnceBean.CollectClassifySubBean.PropInfo;
import com.ellaza.filedwork.model.bean.parser.GeoDetailBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.ResponseCode;
import com.ellaza.filedwork.model.bean.parser.ResultBean;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.ui.custom.RoundImageView;
import com.ellaza.filedwork.util.DateUtils;
import com.ellaza.filedwork.util.GraphicsUtil;
import com.ellaza.filedwork.util.RegexpUtil;
import com.ellaza.filedwork.util.ToolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;

import org.json.JSONObject;

/**
 * 收藏点-修改界面
 * 
 */
public class MBCustomerEditMessageActivity extends BaseActivity implements
		View.OnClickListener, BaseActivity.MBCallBack {

	/** 提示 */
	private static final String INFO = "点击标题或左右滑动加载内容";
	public static final int REQUEST_CODE = 100;
	/** 保存完成后返回的结果码 */
	public static final int REQ_SAVE_FINISH = 100;
	/** 单选下拉框请求码 */
	public static final int REQ_CODE_CAMERA = 1000;
	public static final int REQ_IMAGE_FINISH = 1002;
	/** 根目录(显示图片/生成图片目录) */
	private static File rootPath;
	/** 返回按钮 */
	private ImageButton btnBack;
	/** 提交按钮 */
	private Button btnSubmit;
	/** 点击搜索 跳到搜索界面 */
	private ImageButton btnPoi;
	/** 保存按钮 */
	private Button btnSave;
	// 子分类(客户)
	private Button btnSubTypeCustomer;
	// 子分类(店面)
	private Button btnSubTypeStore;
	// 子分类(竞品)
	private Button btnSubTypeCompetitive;
	// 采集按钮(客户)
	private ImageButton btnCollectCustomer;
	// 地址文字说明(客户)
	private TextView textAddressCustomer;
	// 联系人电话(非必填)
	private EditText phoneText;

	// 客户经纬度
	private double latitudeCustomer, longitudeCustomer;

	// 当前分类编号
	private String currentTypeId = "1";
	// 当前小分类编号
	private String currentSubTypeIdCustomer;
	private String collectSubTypeCustomer;
	// 网络连接
	private HttpLoader httpCollectInfo;
	// 子类hashmap(客户)
	LinkedHashMap<String, CollectClassifyOnceBean.CollectClassifySubBean> subClassifyMapCustomer;
	// 当前点击的下拉按钮
	private Button currentSpinnerButton;
	// 动态添加区域
	private LinearLayout layoutAreaCurrent;
	// 动态生成控件
	private LinkedHashMap<String, View> dynamicsMap;
	// 保存用的动态控件集合(客户)
	private LinkedHashMap<String, View> dynamicsMapCustomer;
	// 当前图片
	private ImageView currentPhoto;
	// 拍照photopath
	private String photoPath;
	// 父类customer
	private CollectClassifyBean subClassifyCustomer = null;
	// 上传类
	private MBHttpCollectPicSave collect;
	private String collectTime;

	// 联系人、联系电话、名称(客户)
	private EditText editContactsNameCustomer, editContactsPhoneCustomer,
			editNameCustomer;
	// 客户地址layout
	private RelativeLayout layoutCollectAgainCustomer;
	// 地址--客户
	private TextView textCustomerAddressAgainTitle;
	// 再次采集(经纬度)
	private double latitudeStore;
	// 再次采集(经纬度)
	private double longitudeStore;
	// 再次采集(经纬度)
	private double longitudeCompetitive;
	private double latitudeCompetitive;
	// 再次采集(地址)
	private ImageButton btnCollectAgainCustomer;

	// 客户子分类名称数组
	ArrayList<String> subNameArrayCustomer;

	// 店面hashmap
	LinkedHashMap<String, CollectClassifyOnceBean.CollectClassifySubBean> subClassifyMapStore;
	// 店面数组
	ArrayList<String> subNameArrayStore;

	// 竞品hashmap
	LinkedHashMap<String, CollectClassifyOnceBean.CollectClassifySubBean> subClassifyMapCompetitive;
	// 竞品数组
	ArrayList<String> subNameArrayCompetitive;
	/**
	 * Name field, prefilled from the CLIENT_NAME extra; saveCollectInfo sends its text as geoName
	 * and rejects an empty value.
	 */
	private EditText taskName;

	private ResultBean resultBean;
	// 任务ID
	private String taskID;
	private MGisSharedPreference share;
	/**
	 * Bound to the same view id as editContactsNameCustomer, so both fields read the same
	 * contact-name text.
	 */
	private EditText contactText;
	/**
	 * Id of the point being edited. It is sent as "id" in the detail request and copied into the
	 * GeoinfoModel on save, so the server updates this record.
	 */
	private String geoId;
	private HttpLoader msg;
	/**
	 * Stored property values from the detail reply, keyed by inputIdName. It starts as an empty
	 * map, so lookups before the reply return null instead of failing.
	 */
	private Map<String, String> propertiesMap;
	/**
	 * Existing geometry text from the intent. saveCollectInfo falls back to it when no new
	 * coordinate was picked on the map.
	 */
	private String geoText;
	private String classifyID;
	/**
	 * Geometry type taken from the detail reply and passed unchanged into the saved model.
	 */
	private int geoType;
	/**
	 * A value of "1" sends the upload to the edit-update URL; any other value sends it to the
	 * Shenhe update URL.
	 */
	private String upload;
	private String customerName;
	/**
	 * Ids of files attached earlier. When non-empty, they are posted as reAttIds with the upload.
	 */
	private String fileIdS;
	/**
	 * Set in onCreate from taskModule (2001, 2002 or 2003 by type) and forwarded as taskModule
	 * when the POI map is opened.
	 */
	private int messageSubModule;
	/** 提交实体 */
	private HttpLoader httpCollectUpload;
	private String exectorName;
	private String exectorId;
	
	// 控制信息(客户)
	private Handler handler = new Handler() {

		// Runs on the main thread and receives what-codes set by handler(Object): 0 is the detail
		// reply, 1 the classify definition, 2 the upload result.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The Handler also gets an empty message 0 (obj null), from handler(String) on
				// "304" and from handler(int, Object): the sub-types, cached or just loaded, then
				// fill the sub-type button's list.
				GeoDetailBean geoBean = (GeoDetailBean) msg.obj;
				if (geoBean != null) {
					checkMessageState(geoBean.getMessage());
					if (geoBean.getData() != null) {
						geoType = geoBean.getData().getGeoType();
						if (geoBean.getData().getProperties() != null) {
							propertiesMap = geoBean.getData().getProperties();
						}
						// The classify request starts only after propertiesMap holds the stored
						// values, so createView can prefill every control it builds.
						startConnect();
						startSubClassify();
					}
				} else if (subClassifyCustomer != null) {
					subNameArrayCustomer = new ArrayList<String>();
					subClassifyMapCustomer = new LinkedHashMap<String, CollectClassifyOnceBean.CollectClassifySubBean>();
					Gson gson = new Gson();
					for (CollectClassifyBean.CollectClassifySubBean subBean : subClassifyCustomer.getData()
							.getClassifyMeta()) {
						subNameArrayCustomer.add(subBean.getClassifyName());
						// The list holds the add form's bean type; createView takes the
						// single-classify type, which has the same fields.
						subClassifyMapCustomer.put(subBean.getClassifyName(), gson.fromJson(gson.toJson(subBean),
								CollectClassifyOnceBean.CollectClassifySubBean.class));
					}
				}
				break;
			case 1:
				CollectClassifyOnceBean classifyBean = (CollectClassifyOnceBean) msg.obj;
				checkMessageState(classifyBean.getMessage());
				// A message of "-1" counts as failure even when isResult is true; only a
				// successful reply rebuilds the form from getData().
				if (classifyBean != null
						&& classifyBean.isResult()
						&& !classifyBean.getMessage().equals("-1")) {
					btnSubTypeCustomer.setText(classifyBean.getData().getClassifyName());
					createView(classifyBean.getData());
				} else {
					checkMessageState(classifyBean.getMessage());
				}
				break;

			case 2:
				ResultBean resultBean = (ResultBean) msg.obj;
				if (resultBean != null) {
					boolean result = resultBean.isResult();
					String message2 = resultBean.getMessage();
					if (result) {

						Toast.makeText(MBCustomerEditMessageActivity.this,
								"提交成功!", 1).show();
						// REQ_SAVE_FINISH tells the calling activity that the record changed
						// before this screen closes.
						setResult(REQ_SAVE_FINISH);
						finish();

					} else {
						// ResponseCode turns the server's message code into readable text for the
						// failure dialog.
						String toast = ResponseCode.getCode(message2);
						
						showDialog("上传失败:" + toast);
					}
				} else {
					showDialog("网络异常");
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads the intent extras, binds the fixed views and picks the type-specific labels, then
	 * starts the detail request. dynamicsMap and dynamicsMapCustomer are created after
	 * startDetail. This works only because the reply is delivered later through the main-thread
	 * Handler, after onCreate has returned.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_message_edit);

		// 地址
				taskName = (EditText)findViewById(R.id.customer_message_place);

		// 设置客户名称
		customerName = getIntent().getStringExtra("CLIENT_NAME");
		taskName.setText(customerName);
		
		// Must be assigned before startDetail, because createView and createEditView call get on
		// this map for every property.
		propertiesMap = new HashMap<String, String>();
		// 获取客户id
		geoId = getIntent().getStringExtra("CLIENT_ID");
		// 获取客户classfyID
		classifyID = getIntent().getStringExtra("CLASSIFY_ID");
		// 获得点线面
		geoText = getIntent().getStringExtra("GEO_TEXT");
		// 客服或商户
		upload = getIntent().getStringExtra("UPLOAD");
		// 得到客户上次图片id
		fileIdS = getIntent().getStringExtra("FILE_IdS");
		// 执行人id name
		exectorName = getIntent().getStringExtra("exectorName");
		exectorId = getIntent().getStringExtra("exectorId");
		share = MGisSharedPreference.getInstance(this);
		// 联系人名称
		contactText = (EditText) findViewById(R.id.customer_message_phone_name);
		// 联系人电话
		phoneText = (EditText) findViewById(R.id.customer_message_phone);
		contactText.setText(getIntent().getStringExtra("PHONE_NAME"));
		phoneText.setText(getIntent().getStringExtra("PHONE"));
		// 返回
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		// 保存
		btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);
		
		// POI
		btnPoi = (ImageButton) findViewById(R.id.btn_poi);
		btnPoi.setOnClickListener(this);

		// --------客户专属控件---------//
		layoutCollectAgainCustomer = (RelativeLayout) findViewById(R.id.layout_collect_again);
		btnSubTypeCustomer = (Button) findViewById(R.id.btn_sub_type);
		btnSubTypeCustomer.setOnClickListener(this);
		btnCollectAgainCustomer = (ImageButton) findViewById(R.id.btn_collect_again);
		btnCollectAgainCustomer.setOnClickListener(this);
		textCustomerAddressAgainTitle = (TextView) findViewById(R.id.text_collect_again_title);

		// 图片临时文件
		rootPath = new File("/sdcard/filedwork/client/edit");
		if (!rootPath.exists()) {
			rootPath.mkdirs();
		}
		// URI form of rootPath/temp.png. The system camera writes its picture here for the model
		// branch in showPickDialog, and onActivityResult reads the same file back when no result
		// intent arrives.
		photoPath = "file:///" + rootPath.getAbsolutePath() + "/temp.png";
		MGisSharedPreference.getInstance(this);

		// 得到客户名称
		TextView customerName = (TextView) findViewById(R.id.customer_message_customer_name);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// taskModule selects the type. It sets currentTypeId ("1", "2" or "3"), the name
			// label, messageSubModule, and which static classify list from MBCollectActivity is
			// reused.
			int type = bundle.getInt("taskModule");
			// 客户
			if (type == 104) {
				currentTypeId = "1";
				subClassifyCustomer = MBCollectActivity.subClassifyCustomer;
				customerName.setText("客户名称");
				messageSubModule = 2001;
			}
			// 店面
			else if (type == 105) {
				subClassifyCustomer = MBCollectActivity.subClassifyStore;
				customerName.setText("店面名称");
				currentTypeId = "2";
				messageSubModule = 2002;
			}
			// 竞品
			else if (type == 106) {
				currentTypeId = "3";
				subClassifyCustomer = MBCollectActivity.subClassifyCompetitive;
				customerName.setText("竞品名称");
				messageSubModule = 2003;
			}
		}
		// 联系人
		editContactsNameCustomer = (EditText) findViewById(R.id.customer_message_phone_name);
		// 联系人号码
		editContactsPhoneCustomer = (EditText) findViewById(R.id.customer_message_phone);
		// 动态添加区域
		layoutAreaCurrent = (LinearLayout) findViewById(R.id.layout_info_area);

		// 获取客户
		startDetail();
		// 客服的动态创建控件map
		dynamicsMap = new LinkedHashMap<String, View>();
		// 客服的保存map
		dynamicsMapCustomer = new LinkedHashMap<String, View>();

	}

	// 删除临时文件(关闭程序时)
	private void deleteFiles() {
		// Deletes only the files directly inside rootPath, such as the prefilled images and camera
		// captures written for upload. Nothing is deleted when the SD card check fails.
		if (ToolUtil.checkSDCard()) {
			File f = new File(rootPath.getAbsolutePath());
			// 删除文件夹下所有文件
			File[] subFile = f.listFiles(); // 列出所有文件
			for (int i = 0; subFile != null && i < subFile.length; i++) {
				// 判断文件是否存在
				if (subFile[i].exists()) {
					// 删除文件
					subFile[i].delete();
				}
			}
		} else {
			showToast("请检查SD卡");
		}
	}

	// 分类查询
	private void startConnect() {
		// Requests the property definitions for classifyID. The reply comes back as a
		// CollectClassifyOnceBean through handler(Object) and is handled as what 1. Failures are
		// only printed.
		try {
			showProgress();
			Map<String, String> connectMap = new LinkedHashMap<String, String>();
			connectMap.put("classifyId", classifyID);
			msg = new HttpLoader(
					MBHttpURL.getClassifyOnceUrl(),
					InterfaceType.COLLECT_ONCE_CLASSIFY, this, this, connectMap);
			msg.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 子分类查询
	private void startSubClassify() {
		// Loads the sub-types of the record's kind for the sub-type button, as the add form does.
		// The stored Etag and Last-Modified are sent only while the sub-types are cached, so a
		// "not modified" (304) answer always finds them.
		if (subClassifyCustomer == null) {
			share.putString("Etag", null);
			share.putString("Last-Modified", null);
		}
		Map<String, String> connectMap = new HashMap<String, String>();
		connectMap.put("classifyId", currentTypeId);
		httpCollectInfo = new HttpLoader(MBHttpURL.getClassifyUrl(),
				InterfaceType.COLLECT_CLASSIFY, this, this, connectMap, 1);
		httpCollectInfo.start();
	}

	/**
	 * 获取详情
	 */
	private void startDetail() {
		// Requests the stored details of geoId. The reply is a GeoDetailBean, handled as what 0,
		// which then starts the classify request.
		showProgress();
		Map<String, String> connectMap = new LinkedHashMap<String, String>();
		try {
			connectMap.put("id", geoId);

			msg = new HttpLoader(MBHttpURL.getCustomerMsgFileLisAlltUrl(),
					InterfaceType.GEO_DETAIL_INFO, this, this, connectMap);
			msg.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点击相机按钮,出现的dialog
	 */
	private void showPickDialog() {
		// Offers the gallery (request 1) or the camera (request 1001). The camera choice needs the
		// SD card, because the captured image is saved under rootPath.
		new AlertDialog.Builder(this)
				.setTitle("图片")
				.setNegativeButton("相册",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(intent, 1);
							}

						})
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						
						if (!ToolUtil.checkSDCard()) {
							showToast("请检查SD卡");
							return;
						} else {
							String model = android.os.Build.MODEL;// 型号
							// When the device model equals "M040" (case-insensitive), the system
							// camera is used with EXTRA_OUTPUT set to photoPath; every other model
							// uses MBCameraActivity, which returns the image bytes in the result
							// intent.
							if (model != null && model.equalsIgnoreCase("M040")) {// 不同MK
								Intent cameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								cameraIntent
										.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
								// 设置图片路径
								cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.parse(photoPath));
								startActivityForResult(cameraIntent, 1001);
							} else {
								Intent intent = new Intent(
										MBCustomerEditMessageActivity.this,
										MBCameraActivity.class);
								startActivityForResult(intent, 1001);
							}
						}
					}
				}).show();
	}

	/**
	 * Routes results by request code: 1 is the gallery, REQ_CODE_CAMERA (1000) the single spinner,
	 * 1001 the camera, 10001 the multi spinner, 100001 the subtype list and 200001 the map
	 * location. The picked value goes into the control recorded before launch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch ((requestCode)) {
		case 1:
			// 相册取图片
			if (data != null) {
				Uri uri = data.getData();
				try {
					// Decodes the picked image from its URI with compression; setPicToView then
					// saves it to currentPhoto's tag path. An out-of-memory error only shows a
					// toast.
					Bitmap picture = GraphicsUtil
							.compressImageFromFile(this, uri);
					setPicToView(picture);
				} catch (OutOfMemoryError e) {
					showToast("内存溢出，请释放内存!");
				}
			}
			break;
		
		case REQ_CODE_CAMERA:
			if (data != null) {
				String str = data.getStringExtra("spinner_select");
				data.getStringExtra("spinner_key");
				// currentSpinnerButton was set by the button's click listener just before launch,
				// so the chosen text lands on the button that opened the picker.
				currentSpinnerButton.setText(str);
			}
			break;
		case 1001:
			// Result intents differ by camera. For the "M040" model the intent carries a URI;
			// MBCameraActivity puts the bytes in a "camera_photo" extra, which
			// setPicToView(Intent) decodes.
			if (data != null) {
				String model = android.os.Build.MODEL;// 型号
				if (model != null && model.equalsIgnoreCase("M040")) {
					Uri uri = data.getData();
					if(uri!=null){
					Bitmap picture = GraphicsUtil
							.compressImageFromFile(this, uri);
					setPicToView(picture);
					}
				} else {
					// 不同MK可能有异常发生
					try {
						setPicToView(data);
					} catch (OutOfMemoryError e) {
						showToast("内存溢出，请释放内存!");
					}
				}
			}else {
				String model = android.os.Build.MODEL;// 型号
				if (resultCode == RESULT_OK && model != null && model.equalsIgnoreCase("M040")) {
					// When the system camera returns no intent, the photo is read back from
					// rootPath/temp.png, the same file named by photoPath.
					String path = rootPath.getAbsolutePath()
							+ "/" + "temp.png";
					Bitmap picture = GraphicsUtil.compressImageFromFile(
							path, 480, 800);
					setPicToView(picture);// 设置照片
				}
			}
			break;
		case 10001:
			if (data != null) {
				// Each selected value is URL-decoded as UTF-8 and the values are joined with
				// commas, dropping the trailing one. For example {"a","b%20c"} becomes "a,b c".
				String[] str = data.getStringArrayExtra("spinner_select");
				data.getStringExtra("spinner_key");
				String decode = "";
				if(str!=null&&str.length>0){
					for (int i = 0; i < str.length; i++) {
						try {
							decode += URLDecoder.decode(str[i],"UTF-8") + ",";
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				if(decode.length()>0){
					decode = decode.substring(0,decode.length()-1);
				}
				currentSpinnerButton.setText(decode);
			}
			break;
		// 客户
		case 100001:
			if (data != null) {
				String name = data.getStringExtra("spinner_select");
				btnSubTypeCustomer.setText(name);
				// Maps the chosen display name to its sub-classify bean. currentSubTypeIdCustomer
				// is updated only when a match is found, and the form is rebuilt from that bean
				// either way.
				CollectClassifyOnceBean.CollectClassifySubBean subBean = subClassifyMapCustomer
						.get(name);
				if (subBean != null) {
					currentSubTypeIdCustomer = subBean.getClassifyId();
				}
				createView(subBean);
			}
			break;
		case 200001:
			if (data != null) {
				// Missing extras default to -1. saveCollectInfo uses these coordinates only when
				// both are above 0, so a failed pick falls back to geoText.
				latitudeCustomer = data.getDoubleExtra("latitude", -1);
				longitudeCustomer = data.getDoubleExtra("longitude", -1);
				Log.d(getClass().getSimpleName(), "latitude back="+latitudeCustomer);
				Log.d(getClass().getSimpleName(), "longitude back="+longitudeCustomer);
				Point point = new Point((int) (longitudeCustomer * 100000.0),(int) (latitudeCustomer * 100000.0));
				if (currentTypeId.equals("1")) {
					textCustomerAddressAgainTitle.setText("客户地址");
				} else if (currentTypeId.equals("2")) {
					textCustomerAddressAgainTitle.setText("店面地址");
				} else if (currentTypeId.equals("3")) {
					textCustomerAddressAgainTitle.setText("竞品地址");
				}
				// Shows the re-collected address row, titled for the current type.
				layoutCollectAgainCustomer.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 图像展示裁减处理
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		if (picdata != null) {
				// Saves the decoded camera bytes to currentPhoto's tag path as JPEG at quality 50,
				// so the upload finds the file, and then shows a cropped copy in the view.
				byte[] bis = picdata.getByteArrayExtra("camera_photo");
				if (bis != null) {
				// 获取拍摄的图片数据
				Bitmap picture = BitmapFactory.decodeByteArray(bis, 0,
						bis.length);
					try {
						// 保存文件
						String path = (String) currentPhoto.getTag();
						FileOutputStream outStream = new FileOutputStream(path);
						picture.compress(Bitmap.CompressFormat.JPEG, 50,
								outStream);
						outStream.close();
					} catch (Exception e) {
						e.printStackTrace();
						new File((String) currentPhoto.getTag()).delete();
						showToast("图片保存失败");
						return;
					}
					Bitmap bitmap = GraphicsUtil.imageCrop(picture);
					// 回收源bitmap
					if (bitmap != picture) {
						picture.recycle();
					}
					currentPhoto.setImageBitmap(bitmap);
			}

		}
	}

	/**
	 * Writes the bitmap to the path stored in currentPhoto's tag. That is the same path
	 * getFileList and getSaveHashmap check, so a picked photo becomes part of the upload.
	 */
	private void setPicToView(Bitmap picture) {
		if (picture != null) {
			String path = (String) currentPhoto.getTag();
			FileOutputStream outStream = null;
			try {
				// 保存文件
				outStream = new FileOutputStream(path);
				if (!picture.compress(Bitmap.CompressFormat.JPEG, 50, outStream)) {
					throw new IOException("compress failed");
				}
				outStream.close();
				outStream = null;
			} catch (Exception e) {
				e.printStackTrace();
				if (outStream != null) {
					try {
						outStream.close();
					} catch (Exception ignored) {
					}
					new File(path).delete();
				}
				showToast("图片保存失败");
				return;
			}
			// imageCrop may return the same bitmap; recycling is skipped in that case so the
			// bitmap being displayed stays valid.
			Bitmap bitmap = GraphicsUtil.imageCrop(picture);
			// 回收源bitmap
			if (bitmap != picture) {
				picture.recycle();
			}
			currentPhoto.setImageBitmap(bitmap);
		}
	}

	// 获取所有的附加图片(客户与商户分开)
	public FormFile[] getFileList() {
		// Builds the upload attachments from every ImageView in the form snapshot whose tag path
		// exists on disk. It returns null when the snapshot is empty; otherwise it returns an
		// array, possibly of length 0.
		FormFile[] formFiles = null;
		// 客户与商户分开
		LinkedHashMap<String, View> map = dynamicsMapCustomer;
		if (map != null && map.size() > 0) {
			FormFile formFile = null;
			ArrayList<FormFile> formList = new ArrayList<FormFile>();
			// Iteration follows LinkedHashMap insertion order, so attachments keep the order of
			// the form's properties. A failing entry is logged and skipped.
			for (java.util.Map.Entry<String, View> entry : map.entrySet()) {
				try {
					View entryView = entry.getValue();
					if (entryView instanceof ImageView) {
						String path = (String) entryView.getTag();
						File file = new File(path);
						if (file.exists()) {
							// 表单提交
							formFile = new FormFile(file.getName(), file, null,
									null);
							formList.add(formFile);
						}
					}
				} catch (Exception e) {
					Log.d(getClass().getSimpleName(), e.toString());
				}
			}
			formFiles = new FormFile[formList.size()];
			for (int i = 0; i < formList.size(); i++) {
				formFiles[i] = formList.get(i);
			}
			return formFiles;
		} else {
			return formFiles;
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks on the fixed views. Dynamic controls have their own listeners, set up
		// in createView.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_poi:
			Bundle bundle = new Bundle();
			// The map screen receives the type's sub-module code together with the current
			// geometry and name.
			bundle.putInt("taskModule", messageSubModule);
			bundle.putString("GEO_TEXT", geoText);
			bundle.putString("CUSTOMER_NAME", customerName);
			switchView(MBCustomerEditMessageActivity.this, MBCustomerVisitMapActivity.class,bundle);
			break;
		case R.id.btn_save:
			if(isNetworkConnected(this)){
				// Cancels any earlier upload still running before a new one starts, so two uploads
				// never run at once.
				if(collect!=null){
					collect.cancel();
				}
				GeoinfoModel geoInfoModel = saveCollectInfo();
				if (geoInfoModel != null) {
					startUpload(geoInfoModel);
				}
			}else{
				showToast("网络连接异常,设置网络!");
			}
			break;
		case R.id.btn_sub_type:
			Intent intent = new Intent();
			intent.putStringArrayListExtra("spinner_list", subNameArrayCustomer);
			intent.setClass(this, com.ellaza.filedwork.ui.custom.spinner.MBSingleSpinner.class);
			startActivityForResult(intent, 100001);
			break;
		// 经纬度
		case R.id.btn_collect:
		// Both collect buttons open the map at the last picked coordinates; the result returns
		// with request code 200001.
		case R.id.btn_collect_again:
			Bundle bCustomer = new Bundle();
				bCustomer.putDouble("longitude", longitudeCustomer);
				bCustomer.putDouble("latitude", latitudeCustomer);
			onResultSwitchView(this, MBCollectMapActivity.class, bCustomer,
					200001);
			break;
		default:
			break;
		}
	}

	/**
	 * 保存收藏点信息
	 * 
	 * @return 收藏点保存实体
	 */
	private GeoinfoModel saveCollectInfo() {
		// 设置提交体
		String name = contactText.getText().toString();
		String phone = phoneText.getText().toString();
		String subType = currentSubTypeIdCustomer;
		String collectInfo = "";
		// 经纬度不为空
		if (longitudeCustomer > 0&& latitudeCustomer > 0) {
			// Builds WKT with longitude first. For example, longitude 116.4 and latitude 39.9 give
			// "POINT(116.4 39.9)".
			collectInfo = "POINT(" + longitudeCustomer + " " + latitudeCustomer
					+ ")";
		} else {
			collectInfo = geoText;
		}
		// 点（客户，竞品，店面）
		String collectPoint = collectInfo;
		// 地址为空
		String collectAddress = "";
		// 名称
		String collect = taskName.getText().toString();
		String classifyID2 = subType != null ? subType : classifyID;
		String geoName = collect;
		// 点线面
		String[] geoText = { collectPoint };
		// 执行人id name
		String exectorName = this.exectorName;
		String exectorId = this.exectorId;
		// Returns null when the name is empty; the save click then does nothing further.
		if (collect == null || collect.length() == 0) {
			Toast.makeText(this, "名称不能为空!", 1).show();
			return null;
		}
		String nameCustomer = editContactsNameCustomer.getEditableText()
				.toString();
		String phoneCustomer = editContactsPhoneCustomer.getEditableText()
				.toString();
		// The contact phone is checked only when it contains non-blank text, so leaving it empty
		// is accepted.
		if (nameCustomer!=null&&phoneCustomer != null && phoneCustomer.trim().length() > 0
				&& !RegexpUtil.isMobileAndTel(phoneCustomer)) {
			showToast("电话号码格式错误!");
			return null;
		}

		// A null map means a dynamic field failed validation and a toast has already been shown.
		LinkedHashMap<String, Object> linkedHashMap = getSaveHashmap(dynamicsMapCustomer);
		if (linkedHashMap == null)
			return null;

		GeoinfoModel geoInfoModel = new GeoinfoModel(collectAddress,
				classifyID2, geoName, geoText, linkedHashMap,
				taskID, exectorId,
				exectorName,null);
		// The source value -6 matches the "source" form field that startUpload sends alongside
		// this model.
		geoInfoModel.setSource(-6);
		geoInfoModel.setGeoType(new Integer(geoType));
		geoInfoModel.setGeoName(geoName);
		geoInfoModel.setNameCn(nameCustomer);
		geoInfoModel.setGeoId(geoId);
		geoInfoModel.setPhone(phoneCustomer);
		return geoInfoModel;

	}

	/**
	 * 提交保存信息
	 * 
	 * @param dynamicsMap2
	 * @return
	 */
	private LinkedHashMap<String, Object> getSaveHashmap(
			LinkedHashMap<String, View> dynamicsMap2) {
		// Turns the form into inputIdName to value pairs, checking each control against the
		// PropInfo stored under R.id.tag_need. It stops at the first invalid or missing mandatory
		// field, shows a toast and returns null.
		LinkedHashMap<String, Object> typeMap = new LinkedHashMap<String, Object>();
		for (String strKey : dynamicsMap2.keySet()) {
			View view = dynamicsMap2.get(strKey);
			if (view instanceof EditText) {
				EditText edit = (EditText) view;
				// 得到内容
				String strEdit = edit.getText().toString();
				// 得到属性
				CollectClassifySubBean.PropInfo proBeanEdit = (PropInfo) edit
						.getTag(R.id.tag_need);
				// 验证码判断
				String validate = proBeanEdit.getValidate();
				// Only non-blank text is validated and stored. Blank text is rejected only when
				// isMustInput is "1"; otherwise the key is left out.
				if (!TextUtils.isEmpty(strEdit) && strEdit.trim().length() > 0) {
					if (!TextUtils.isEmpty(validate)
							&& validate.trim().length() > 0) {
						// The validate rule comes from createView. "isTell" requires a mobile or
						// landline number and "email" an email address; any other rule accepts any
						// text.
						if (validate.equals("isTell")) {
							boolean result = RegexpUtil
									.isMobileAndTel(strEdit);
							if (!result) {
								showToast(proBeanEdit.getPropertyName()
										+ "电话号码输入错误!");
								return null;
							}
						} else if (validate.equals("email")) {
							boolean resultEmail = ToolUtil.checkEmail(strEdit);
							if (!resultEmail) {
								showToast(proBeanEdit.getPropertyName()
										+ "邮箱格式输入错误!");
								return null;
							}
						}
					}
					typeMap.put(proBeanEdit.getInputIdName(), strEdit);
				} else {
					// 只有为1 才要判断
					if (proBeanEdit.getIsMustInput().equals("1")) {
						showToast(proBeanEdit.getPropertyName() + "为必填项");
						return null;
					}
				}
			} else if (view instanceof Button) {
				Button button = (Button) view;
				// 得到内容
				String strButton = button.getText().toString();
				// 得到属性
				CollectClassifySubBean.PropInfo proBeanButton = (PropInfo) button
						.getTag(R.id.tag_need);
				if (!TextUtils.isEmpty(strButton)
						&& strButton.trim().length() > 0) {
					typeMap.put(proBeanButton.getInputIdName(), strButton);
				} else {
					// 只有为1 才要判断
					if (proBeanButton.getIsMustInput().equals("1")) {
						showToast(proBeanButton.getPropertyName() + "为必填项");
						return null;
					}
				}
			} else if (view instanceof DatePicker) {
				DatePicker dp = (DatePicker) view;
				// 得到属性
				CollectClassifySubBean.PropInfo proBeanDate = (PropInfo) dp
						.getTag(R.id.tag_need);
				StringBuffer sbDate = new StringBuffer();
				// DatePicker months start at 0, so 1 is added; DateUtils.dateFormat then
				// normalises the string. A date value is always stored and is never treated as
				// missing.
				String strDate = sbDate.append(dp.getYear()).append("-")
						.append(dp.getMonth() + 1).append("-")
						.append(dp.getDayOfMonth()).toString();
				strDate = DateUtils.dateFormat(strDate);
				typeMap.put(proBeanDate.getInputIdName(), strDate);
			} else if (view instanceof RoundImageView) {
				ImageView imageView = (ImageView) view;
				// 得到属性
				CollectClassifySubBean.PropInfo proBeanImage = (PropInfo) imageView
						.getTag(R.id.tag_need);
				// 得到路径
				String strPath = (String) imageView.getTag();
				// 只有为1 才要判断
				if (proBeanImage.getIsMustInput().equals("1")) {
					File file = new File(strPath);
					if (!file.exists()) {
						showToast(proBeanImage.getPropertyName() + "为必填项");
						return null;
					}
				}
				File f = new File(strPath);
				if (f.exists()) {

					// Stores the path relative to rootPath. For example, rootPath "/r/edit" and
					// tag "/r/edit/p1.jpg" give "p1.jpg", the same name getFileList uses for the
					// uploaded file.
					typeMap.put(
							proBeanImage.getInputIdName(),
							strPath.substring(rootPath.getAbsolutePath()
									.length() + 1, strPath.length()));
				}
			}
		}
		return typeMap;
	}

	/**
	 *创建界面
	 * 
	 * @param collectBean
	 */
	public void createView(CollectClassifySubBean collectBean) {
		// Rebuilds the form from scratch and then snapshots the controls into dynamicsMapCustomer,
		// which saving and file collection read. With a null bean the form is cleared but the
		// earlier snapshot is kept.
		layoutAreaCurrent.removeAllViews();
		// 清空集合
		dynamicsMap.clear();
		// 线性布局参数
		LinearLayout.LayoutParams wParams = new LinearLayout.LayoutParams(-1,
				-2);
		wParams.setMargins(0, 10, 10, 10);
		if (collectBean != null) {
			int size = collectBean.getProps().size();
			for (int i = 0; i < size; i++) {
				final CollectClassifySubBean.PropInfo proBean = (CollectClassifySubBean.PropInfo) collectBean
						.getProps().get(i);
				LinkedTreeMap<String, String> linkedTreeMap = null;
				String isMutilSelect = proBean.getIsMutilSelect();
				// Validation entries are matched to properties by index, so the validates list
				// must be at least as long as the props list.
				CollectClassifySubBean.ValidatesInfo validaBeans = (CollectClassifySubBean.ValidatesInfo) collectBean
						.getValidates().get(i);
				ArrayList<LinkedTreeMap<String, String>> validateDetailList = (ArrayList<LinkedTreeMap<String, String>>) validaBeans
						.getList();
				String obType = proBean.getObType();
				String isMust = proBean.getIsMustInput();
				String voType = proBean.getObType();
				String unite = proBean.getUnite();
				int pSize = 0;
				String validate = null;
				if (validateDetailList != null && validateDetailList.size() > 0) {
					linkedTreeMap = validateDetailList.get(0);
					// Only the first validation entry is used: its "name" becomes the rule and its
					// "length" the maximum input length.
					String lengthStr = linkedTreeMap.get("length");
					if (linkedTreeMap != null) {
						validate = linkedTreeMap.get("name");
						proBean.setValidate(validate);
					}
					if (lengthStr != null && lengthStr.length() > 0) {
						try {
							// A non-numeric length is logged and leaves pSize at 0, which means no
							// length limit.
							pSize = Integer.valueOf(lengthStr);
						} catch (Exception e) {
							Log.d(getClass().getSimpleName(), e.toString());
						}
					}
				}

				// The property name is only the visible label; controls are keyed and saved under
				// getInputIdName.
				String inputIdName = proBean.getPropertyName();
				final LinearLayout linearLayout = new LinearLayout(this);
				linearLayout.setLayoutParams(wParams);
				linearLayout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout linearLayout2 = new LinearLayout(this);
				{
					LinearLayout.LayoutParams wParams2 = new LinearLayout.LayoutParams(
							-1, -2);
					linearLayout2.setLayoutParams(wParams2);
					linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
					// 属性名称
					TextView textView = new TextView(this);
					ViewGroup.LayoutParams wParamsTextView = new ViewGroup.LayoutParams(
							-2, -2);
					textView.setLayoutParams(wParamsTextView);
					textView.setText(inputIdName);
					textView.setTextSize(17);
					textView.setTextColor(Color.parseColor("#505050"));
					linearLayout2.addView(textView);
					// 是否必填
					if (isMust.equals("1")) {
						ImageView image = new ImageView(this);
						LinearLayout.LayoutParams wImageParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						wImageParams.gravity = Gravity.CENTER_VERTICAL;
						image.setBackgroundResource(R.drawable.img_required);
						image.setLayoutParams(wImageParams);
						linearLayout2.addView(image);
					}
					linearLayout.addView(linearLayout2);
				}

				// 下拉框
				if (obType.equals("option")) {
					// 单选
					if (isMutilSelect.equals("0")) {
						// 定义button
						final Button spinnerTV = new Button(this);
						spinnerTV
								.setBackgroundResource(R.drawable.input_select);
						spinnerTV.setTextColor(Color.parseColor("#505050"));
						// Prefills the stored value. A missing value gives empty text, which shows
						// the "请选择" hint instead.
						spinnerTV.setText(propertiesMap
								.get(proBean.getInputIdName()));
						if (spinnerTV.getText().equals("")
								|| spinnerTV.getText().equals(null)) {
							spinnerTV.setHint("请选择");
						}
						// The PropInfo tag lets getSaveHashmap find the key, mandatory flag and
						// validation rule for this control.
						spinnerTV.setTag(R.id.tag_need, proBean);
						dynamicsMap.put(proBean.getInputIdName(), spinnerTV);
						spinnerTV.setPadding(10, 0, 20, 0);
						spinnerTV.setSingleLine(true);
						spinnerTV.setEllipsize(TruncateAt.END);
						spinnerTV.setGravity(Gravity.CENTER_VERTICAL);
						spinnerTV.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								// Recorded before launch so onActivityResult(REQ_CODE_CAMERA)
								// knows which button receives the selection.
								currentSpinnerButton = spinnerTV;
								intent.putExtra("spinner_key",
										proBean.getInputIdName());// 属性key
								intent.putExtra("spinner_selected", spinnerTV
										.getText().toString());
								intent.putStringArrayListExtra("spinner_list",
										proBean.getPropList());// 参数值list

								intent.setClass(
										MBCustomerEditMessageActivity.this,
										com.ellaza.filedwork.ui.custom.spinner.MBSingleSpinner.class);
								startActivityForResult(intent,
										REQ_CODE_CAMERA);
							}
						});
						linearLayout.addView(spinnerTV);
						layoutAreaCurrent.addView(linearLayout);
						// 多选
					} else if (isMutilSelect.equals("1")) {
						final Button multiSpinner = new Button(this);
						multiSpinner
								.setBackgroundResource(R.drawable.input_select);
						multiSpinner.setPadding(10, 0, 20, 0);
						multiSpinner.setTextColor(Color.parseColor("#505050"));
						multiSpinner.setTag(R.id.tag_need, proBean);
						dynamicsMap.put(proBean.getInputIdName(), multiSpinner);
						multiSpinner.setSingleLine(true);
						multiSpinner.setEllipsize(TruncateAt.END);
						multiSpinner.setGravity(Gravity.CENTER_VERTICAL);
						multiSpinner.setText(propertiesMap.get(proBean
								.getInputIdName()));
						if (multiSpinner.getText().equals("")
								|| multiSpinner.getText().equals(null)) {
							multiSpinner.setHint("请选择");
						}
						multiSpinner.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								currentSpinnerButton = multiSpinner;
								intent.putExtra("spinner_key",
										proBean.getInputIdName());// 属性key
								String str = multiSpinner.getText().toString();
								// Sends the current selection back to the picker as "cache", with
								// commas replaced by semicolons, so already chosen values start
								// selected.
								if (!str.equals("请选择")) {
									String replace = str.replace(',', ';');
									intent.putExtra("cache", replace);// 已选值
								}
								intent.putExtra("spinner_date_type", 0);
								intent.putStringArrayListExtra("spinner_list",
										proBean.getPropList());
								intent.setClass(
										MBCustomerEditMessageActivity.this,
										com.ellaza.filedwork.ui.custom.spinner.MBMultipleSpinner.class);
								startActivityForResult(intent, 10001);
							}
						});
						linearLayout.addView(multiSpinner);
						layoutAreaCurrent.addView(linearLayout);
					}

				} else {
					// 多媒体
					if (proBean.getObType().equals("file")) {
						final RoundImageView imageView = new RoundImageView(
								this);
						imageView.setBackgroundResource(R.drawable.btn_photo);
						LinearLayout.LayoutParams wParamsImage = new LinearLayout.LayoutParams(
								GraphicsUtil.dip2px(this, 100),
								GraphicsUtil.dip2px(this, 100));
						imageView.setLayoutParams(wParamsImage);
						// Looks up the bitmap fetched earlier for this property's stored value (in
						// MBSubCustomerMsgActivity.bitmapTemp here, and in
						// MBCollectResultDetail.bitmapTemp below). The image is shown and written
						// to rootPath/<inputIdName>.jpg, so an unchanged photo still exists on
						// disk for validation and upload.
						for (int j = 0; j < MBSubCustomerMsgActivity.bitmapTemp
								.size(); j++) {
							if (MBSubCustomerMsgActivity.bitmapTemp.get(j)
									.containsKey(
											propertiesMap.get(proBean
													.getInputIdName()))) {
								Bitmap bitmap = MBSubCustomerMsgActivity.bitmapTemp
										.get(j).get(
												propertiesMap.get(proBean
														.getInputIdName()));
								imageView.setImageBitmap(bitmap);
								File files = new File(
										rootPath.getAbsolutePath(),
										proBean.getInputIdName() + ".jpg");
								try {
									FileOutputStream out = new FileOutputStream(
											files);
									bitmap.compress(Bitmap.CompressFormat.PNG,
											100, out);
									out.flush();
									out.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						}
						for (int j = 0; j < MBCollectResultDetail.bitmapTemp
								.size(); j++) {
							if (MBCollectResultDetail.bitmapTemp.get(j)
									.containsKey(
											propertiesMap.get(proBean
													.getInputIdName()))) {
								final Bitmap bitmap = MBCollectResultDetail.bitmapTemp
										.get(j).get(
												propertiesMap.get(proBean
														.getInputIdName()));
								imageView.setImageBitmap(bitmap);
								File files = new File(
										rootPath.getAbsolutePath(),
										proBean.getInputIdName() + ".jpg");
								try {
									FileOutputStream out = new FileOutputStream(
											files);
									bitmap.compress(Bitmap.CompressFormat.PNG,
											100, out);
									out.flush();
									out.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
						}
						// This tag path is where the prefill above and later camera or gallery
						// picks write, and where getFileList and getSaveHashmap look for the file.
						StringBuilder addFilePath = new StringBuilder()
								.append(rootPath.getAbsolutePath()).append("/")
								.append(proBean.getInputIdName())
								.append(".jpg");
						imageView.setTag(addFilePath.toString());
						imageView.setTag(R.id.tag_need, proBean);
						dynamicsMap.put(proBean.getInputIdName(), imageView);
						// 点击图片动态集合到当前
						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// 显示相机组件
								
							 showPickDialog();
							// 记录点击的图片
							currentPhoto = imageView;
						}
					});
						linearLayout.addView(imageView);
						layoutAreaCurrent.addView(linearLayout);
					} else if (proBean.getObType().equals("date")) {
						Date date = DateUtils
								.getFormatDateTime(
										propertiesMap.get(proBean
												.getInputIdName()), "yyyy-MM-dd");
						DatePicker datePicker = new DatePicker(this);
						ViewGroup.LayoutParams dParams = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						datePicker.setLayoutParams(dParams);
						if (date != null) {
							// Date.getYear counts from 1900 and getMonth from 0, which matches
							// DatePicker's zero-based month.
							datePicker.init(date.getYear() + 1900,
									date.getMonth(), date.getDate(), null);
							StringBuffer sbDate = new StringBuffer();
							String strDate = DateUtils
									.dateFormat(sbDate
											.append(datePicker.getYear())
											.append("-")
											.append(datePicker.getMonth() + 1)
											.append("-")
											.append(datePicker
													.getDayOfMonth())
											.toString());
						} else {
							// Without a stored date, the picker keeps the date it starts with.
							datePicker
									.init(datePicker.getYear(),
											datePicker.getMonth(),
											datePicker.getDayOfMonth(),
											new DatePicker.OnDateChangedListener() {

												@Override
												public void onDateChanged(
														DatePicker view,
														int year, int monthOfYear,
														int dayOfMonth) {
													StringBuffer sbDate = new StringBuffer();
													String strDate = DateUtils
															.dateFormat(sbDate
																	.append(year)
																	.append("-")
																	.append(monthOfYear + 1)
																	.append("-")
																	.append(dayOfMonth)
																	.toString());
												}
											});
						}
						dynamicsMap.put(proBean.getInputIdName(), datePicker);
						datePicker.setTag(R.id.tag_need, proBean);
						linearLayout.addView(datePicker);
						layoutAreaCurrent.addView(linearLayout);
					} else {

						createEditView(proBean, voType, unite, pSize,
								validate, linearLayout);
					}
				}
			}
			// Snapshot of the rebuilt controls; getSaveHashmap and getFileList read this copy
			// rather than dynamicsMap.
			dynamicsMapCustomer = (LinkedHashMap<String, View>) dynamicsMap
					.clone();
		}
	}

	private void createEditView(final PropInfo proBean, String voType,
			String unite, int pSize,
			String validate,
			LinearLayout linearLayout) {
		// Builds a text input row, optionally with a unit label on the right, and registers the
		// field under its inputIdName.
		RelativeLayout dlayoutButton = new RelativeLayout(this);
		// 文本框
		final EditText editText = new EditText(this);
		editText.setTextSize(15);
		editText.setTextColor(Color.parseColor("#a0a0a0"));
		// 根据数据库配置数据数值来设置
		if (voType.equals("integer")) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (voType.equals("float")) {
			editText.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		String proGT = propertiesMap.get(proBean.getInputIdName());
		editText.setText(proGT);
		if (pSize > 0) {
			// Limits input to pSize characters when the validation entry gave a positive length.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					pSize) });
		}
		// 电话号码使用数字键盘
		if (validate != null && validate.equals("isTell")) {
			// Applied after the type-based setting, so a phone rule always ends with a numeric
			// keyboard.
			editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		// 单位
		if (unite != null && !unite.trim().equals("")) {
			// 文本
			TextView textUnite = new TextView(this);
			RelativeLayout.LayoutParams rlParamsTextTTextView = new RelativeLayout.LayoutParams(
					-2, -2);
			textUnite.setText(unite);
			textUnite.setTextSize(17);
			// Id 1 is what the edit text's LEFT_OF rule points to, which keeps the field left of
			// the unit label.
			textUnite.setId(1);
			textUnite.setTextColor(Color.parseColor("#505050"));
			rlParamsTextTTextView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlParamsTextTTextView.addRule(RelativeLayout.CENTER_VERTICAL,
					RelativeLayout.TRUE);
			dlayoutButton.addView(textUnite, rlParamsTextTTextView);
		}
		editText.setTag(R.id.tag_need, proBean);
		editText.setBackgroundResource(R.drawable.input_collect);

		RelativeLayout.LayoutParams rlParamsText = new RelativeLayout.LayoutParams(
				-1, -2);
		rlParamsText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlParamsText.addRule(RelativeLayout.LEFT_OF, 1);
		rlParamsText.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		dlayoutButton.addView(editText, rlParamsText);
		linearLayout.addView(dlayoutButton);
		dynamicsMap.put(proBean.getInputIdName(), editText);
		layoutAreaCurrent.addView(linearLayout);
	}

	@Override
	protected void dialogDismissHandler() {
		// Called when the progress dialog is dismissed; it cancels any request or upload still
		// running along with it.
		dismissProgress();
		if (msg != null) {
			msg.cancel();
		}
		if (httpCollectInfo != null) {
			httpCollectInfo.cancel();
		}
		if (httpCollectUpload != null) {
			httpCollectUpload.cancel();
		}
		
		if(collect!=null){
			collect.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the temporary photos and cancels loaders, so no callback runs against this
		// finished activity.
		super.onDestroy();
		// 删除临时文件
		deleteFiles();
		if (msg != null) {
			msg.cancel();
		}
		if (httpCollectInfo != null) {
			httpCollectInfo.cancel();
		}
		if (httpCollectUpload != null) {
			httpCollectUpload.cancel();
		}
		if(collect!=null){
			collect.cancel();
		}
	}

	private void cancelInverseCode() {
	}

	@Override
	public void update(Observable observable, Object data) {
		
	}

	@Override
	public void handler(Object object) {
		// Loader callback. It tags the reply by type (GeoDetailBean 0, CollectClassifyOnceBean 1,
		// ResultBean 2) and posts it so the UI work runs in handleMessage on the main thread.
		dismissProgress();
		if(object!=null){
			Message msg = new Message();
			msg.obj = object;
			if(object instanceof GeoDetailBean){
				msg.what = 0;
			}else if(object instanceof CollectClassifyOnceBean){
				msg.what = 1;
			}else if(object instanceof ResultBean){
				msg.what = 2;
			}
			handler.sendMessage(msg );
		}
	}

	@Override
	public void handler(String object) {
		dismissProgress();
		// "304" is forwarded as an empty message 0, which handleMessage ignores because its obj is
		// null; any other text is shown in a dialog.
		if (object != null && object.equals("304")) {
			handler.sendEmptyMessage(0);
		} else {
			showDialog(object);
		}
	}

	@Override
	public void handler(int module, int subModule) {
		
	}

	@Override
	public void handler(int subModuleprogress, Object object) {
		// When the reply's message is "0", stores the fetched classify list in the static
		// MBCollectActivity slot for the current type, so other screens can reuse it.
		dismissProgress();
		CollectClassifyBean classifyBean = (CollectClassifyBean) object;
		if (classifyBean != null) {
			String message = classifyBean.getMessage();
			checkMessageState(message);
			if (message.equals("0")) {
				subClassifyCustomer = classifyBean;
				if (currentTypeId.equals("1")) {
					MBCollectActivity.subClassifyCustomer = subClassifyCustomer;
				} else if (currentTypeId.equals("2")) {
					MBCollectActivity.subClassifyStore = subClassifyCustomer;
				} else if (currentTypeId.equals("3")) {
					MBCollectActivity.subClassifyCompetitive = subClassifyCustomer;
				}
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * 上传收藏和查找到的数据
	 */
	private void startUpload(GeoinfoModel geoInfoModel) {
		// Serialises the model with Gson and posts it as the "geoinfo" form field, along with
		// source -6, the earlier attachment ids and the files from getFileList. The reply returns
		// as a ResultBean through handler(Object), what 2.
		showProgress();
		try {
			String toJson = new Gson().toJson(geoInfoModel);
			JSONObject jsonObject = new JSONObject(toJson);
			String geoinfoString = jsonObject.toString();
			Map<String, String> kvMap = new LinkedHashMap<String, String>();
			kvMap.put("geoinfo", geoinfoString);
			kvMap.put("source", "-6");
			if(fileIdS!=null&&fileIdS.length()>0){
				kvMap.put("reAttIds", fileIdS);
			}
			/** 上传httpLoader */
			if(upload.equals("1")){
				collect = new MBHttpCollectPicSave(this, kvMap, getFileList(), MBHttpURL.getCustomerEditUpdateUrl(),
						this);
			}else{
				collect = new MBHttpCollectPicSave(this, kvMap, getFileList(), MBHttpURL.getCustomerShenheUpdateUrl(),
						this);
			}
			collect.start();
		} catch (Exception e) {
			Log.d(getClass().getSimpleName(), e.toString());
		}
	}
}
