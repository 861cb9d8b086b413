/*
 * Builds and submits a form that creates one of three kinds of located record, chosen by the
 * "taskModule" extra. Classification metadata comes either from a static cache on
 * MBCollectActivity or from an HttpLoader request. Handler message 0 turns it into the sub-type
 * picker and calls createView, which builds one input view per property and registers it in
 * dynamicsMap. Picker, camera and map activities report back through onActivityResult. On submit,
 * saveCollectInfo and getSaveHashmap read the registered views into a GeoinfoModel, which
 * startUpload posts with the photo files. The upload outcome reaches handler(Object) and is shown
 * through Handler message 2.
 */
package com.ellaza.filedwork;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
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
import com.ellaza.filedwork.model.bean.parser.CollectClassifyBean.CollectClassifySubBean;
import com.ellaza.filedwork.model.bean.parser.CollectClassifyBean.CollectClassifySubBean.PropInfo;
import com.ellaza.filedwork.model.bean.parser.CollectClassifyBean.CollectClassifySubBean.ValidatesInfo;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.ResponseCode;
import com.ellaza.filedwork.model.bean.parser.ResultBean;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.ui.custom.RoundImageView;
import com.ellaza.filedwork.ui.custom.spinner.MBMultipleSpinner;
import com.ellaza.filedwork.ui.custom.spinner.MBSingleIdSpinner;
import com.ellaza.filedwork.util.CommonUtils;
import com.ellaza.filedwork.util.DateUtils;
import com.ellaza.filedwork.util.GraphicsUtil;
import com.ellaza.filedwork.util.NumberValidationUtils;
import com.ellaza.filedwork.util.RegexpUtil;
import com.ellaza.filedwork.util.ToolUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class MBCustomerAddMsgActivity extends BaseActivity implements
		View.OnClickListener, BaseActivity.MBCallBack {
	/**
	 * Directory that holds this screen's photos; set in onCreate and shared statically. Photo
	 * paths are built from it, and getSaveHashmap strips its prefix to store relative file names.
	 */
	private static File rootPath;
	/**
	 * URI of temp.png under rootPath, used as the output target when the system camera is launched
	 * directly.
	 */
	private String photoPath;
	public static final int REQ_CODE_CAMERA = 1000;
	public static final int REQ_IMAGE_FINISH = 1002;

	private ImageButton btnBack;
	private ImageButton btnCollectCustomer;
	private TextView textAddressCustomer;

	private Button btnSubTypeCustomer;

	/**
	 * Classification id of the selected sub-type; stays null until classification data has been
	 * applied, and submit refuses to proceed while it is null.
	 */
	private String currentSubTypeIdCustomer;
	private EditText editNameCustomer;
	private EditText editContactsNameCustomer;
	private EditText editContactsPhoneCustomer;
	private LinearLayout layoutCollectCustomer;
	private RelativeLayout layoutCollectAgainCustomer;
	private ImageButton btnCollectAgainCustomer;

	/**
	 * Coordinates returned by the map picker (request 200001); both stay 0 until then, and submit
	 * requires at least one to be positive.
	 */
	private double longitudeCustomer;
	private double latitudeCustomer;

	private LinearLayout layoutAreaCurrent;
	private ImageView currentPhoto;

	/**
	 * Registry of the dynamic input views, keyed by the property's inputIdName; createView clears
	 * and refills it, and its insertion order follows the property order.
	 */
	private LinkedHashMap<String, View> dynamicsMap;
	/**
	 * Shallow copy of dynamicsMap taken at the end of createView; getFileList and saveCollectInfo
	 * read this copy, not dynamicsMap.
	 */
	private LinkedHashMap<String, View> dynamicsMapCustomer;
	/**
	 * Record kind sent as geoType and used to pick which static cache on MBCollectActivity is read
	 * and written; 104, 105 and 106 map to "1", "2" and "3".
	 */
	private String currentTypeId = "1";
	private CollectClassifyBean subClassifyCustomer = null;
	/**
	 * Id-to-display-text map of the single-choice option whose picker is open, set on click and
	 * read when request 1000 returns.
	 */
	private Map<String, String> subClassifymap;
	/**
	 * Id chosen in the most recent single-choice picker; it is passed back as the preselection to
	 * the next single-choice picker, whichever field that is.
	 */
	private String singleName;
	/**
	 * Button whose picker result is pending; requests 1000 and 10001 write their text into it.
	 */
	private Button currentSpinnerButton;

	private MGisSharedPreference share;
	private Button btnSubmit;
	private HttpLoader httpCollectInfo;
	private HttpLoader httpCollectUpload;
	private MBHttpCollectPicSave collect;
	private TextView textCustomerAddressAgainTitle;

	/**
	 * Sub-type beans keyed by classification id; filled in Handler message 0 and read when the
	 * sub-type picker returns.
	 */
	HashMap<String, CollectClassifySubBean> subClassifyMapCustomer;

	ArrayList<String> subIdArrayCustomer;
	ArrayList<String> subNameArrayCustomer;

	private String taskID;
	/**
	 * Id of the selected sub-type, passed to the sub-type picker as its preselection.
	 */
	private String idFlag;
	private ResultBean resultBean;
	private static final String INFO = "重新加载内容";
	public static final int REQUEST_CODE = 100;
	/**
	 * Static map from classification id to display name, rebuilt on each message 0, used to label
	 * the sub-type button.
	 */
	static Map<String, String> nameIdMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_msg_add);
		share = MGisSharedPreference.getInstance(this);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);

		btnSubTypeCustomer = (Button) findViewById(R.id.btn_sub_type);
		btnSubTypeCustomer.setOnClickListener(this);



		editNameCustomer = (EditText) findViewById(R.id.edit_name);
		layoutCollectAgainCustomer = (RelativeLayout) findViewById(R.id.layout_collect_again);
		btnCollectAgainCustomer = (ImageButton) findViewById(R.id.btn_collect_again);
		btnCollectAgainCustomer.setOnClickListener(this);
		textAddressCustomer = (TextView) findViewById(R.id.text_address);
		textCustomerAddressAgainTitle = (TextView) findViewById(R.id.text_collect_again_title);
		editContactsNameCustomer = (EditText) findViewById(R.id.edit_contacts_name);
		editContactsPhoneCustomer = (EditText) findViewById(R.id.edit_contacts_phone);
		// Fixed photo directory; it is created if missing before any file is written into it.
		rootPath = new File("/sdcard/filedwork/client/add");
		if (!rootPath.exists()) {
			rootPath.mkdirs();
		}
		// Earlier photos are removed only when the SD card check passes, so a new form does not
		// upload stale images that share a file name.
		if (!ToolUtil.checkSDCard()) {
			showToast("请检查SD卡");
		} else {
			deleteFiles();
		}

		photoPath = "file:///" + rootPath.getAbsolutePath() + "/temp.png";
		initInverseCode();
		String monitorName = MGisSharedPreference.getInstance(this).getString(
				"monitorName");
		TextView textOwner = (TextView) findViewById(R.id.text_owner);
		textOwner.setText(monitorName);

		TextView textTypeName = (TextView) findViewById(R.id.text_type_name);
		TextView textCustomerName = (TextView) findViewById(R.id.text_customer_name);
		TextView textCustomerAddress = (TextView) findViewById(R.id.text_collect_again_title);
		TextView textTitle = (TextView) findViewById(R.id.text_customer_title);
		// When the extras are missing or taskModule is not 104, 105 or 106, currentTypeId stays
		// "1" and subClassifyCustomer stays null, so startConnect fetches classification "1".
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			int type = bundle.getInt("taskModule");
			taskID = bundle.getString("TASK_ID");
			if (type == 104) {
				currentTypeId = "1";
				subClassifyCustomer = MBCollectActivity.subClassifyCustomer;
				textTypeName.setText("客户分类");
				textCustomerName.setText("客户名称");
				textCustomerAddress.setText("客户地址");
				textTitle.setText("创建客户");
			} else if (type == 105) {
				currentTypeId = "2";
				subClassifyCustomer = MBCollectActivity.subClassifyStore;
				textTypeName.setText("店面分类");
				textCustomerName.setText("店面名称");
				textCustomerAddress.setText("店面地址");
				textTitle.setText("创建店面");
			} else if (type == 106) {
				currentTypeId = "3";
				subClassifyCustomer = MBCollectActivity.subClassifyCompetitive;
				textTypeName.setText("竞品分类");
				textCustomerName.setText("竞品名称");
				textCustomerAddress.setText("竞品地址");
				textTitle.setText("创建竞品");
			}

		}

		layoutAreaCurrent = (LinearLayout) findViewById(R.id.layout_info_area);
		// Without a network, no classification is loaded at all. With cached data, startConnect
		// only posts message 0 to this thread's looper, so it runs after onCreate returns, once
		// the maps below exist.
		if (!this.isNetworkConnected(MBCustomerAddMsgActivity.this)) {
			showToast("网络不可用!");
		} else {
			startConnect(currentTypeId);
		}
		dynamicsMap = new LinkedHashMap<String, View>();
		dynamicsMapCustomer = new LinkedHashMap<String, View>();
	}

	/**
	 * Gallery selection uses request 1. Camera capture uses request 1001, with two paths. On model
	 * M040 the system camera writes straight to photoPath. Every other model opens
	 * MBCameraActivity, whose result carries the image bytes under "camera_photo".
	 */
	private void showPickDialog() {
		new AlertDialog.Builder(this).setTitle("图片")
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent, 1);
					}
				}).setPositiveButton("拍照", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						if (!ToolUtil.checkSDCard()) {
							showToast("请检查SD卡");
							return;
						}

						String model = Build.MODEL;
						if (model != null && model.equalsIgnoreCase("M040")) {
							// M040 uses the system camera and writes the photo to photoPath
							Intent intent = new Intent(
									"android.media.action.IMAGE_CAPTURE");
							intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.parse(photoPath));
							startActivityForResult(intent, 1001);
						} else {
							Intent intent = new Intent(
									MBCustomerAddMsgActivity.this,
									MBCameraActivity.class);
							startActivityForResult(intent, 1001);
						}
					}
				}).show();
	}

	/**
	 * Dispatches by request code; each branch acts only on non-null data, except the M040 camera
	 * fallback, which acts only on an OK resultCode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Gallery result: the chosen image is decoded in compressed form and saved into the
		// current photo slot; running out of memory only shows a toast.
		case 1:
			if (data != null) {
				Uri uri = data.getData();
				try {
					Bitmap bitmap = GraphicsUtil.compressImageFromFile(this,
							uri);
					setPicToView(bitmap);
				} catch (OutOfMemoryError e) {
					showToast("内存溢出，请释放内存!");
				}

			}
			break;
		// Single-choice option result: the returned id is mapped to display text through
		// subClassifymap, which the clicked button's listener filled.
		case 1000:
			if (data != null) {
				singleName = data.getStringExtra("spinner_select");
				String name = subClassifymap.get(singleName);
				currentSpinnerButton.setText(name);
			}
			break;
		// Camera result with data: M040 returns a URI to decode, while MBCameraActivity returns
		// bytes handled by setPicToView(Intent).
		case 1001: {
			if (data != null) {
				String model = Build.MODEL;
				if (model != null && model.equalsIgnoreCase("M040")) {
					Uri uri = data.getData();
					if (uri != null) {
						Bitmap bitmap = GraphicsUtil.compressImageFromFile(
								this, uri);
						setPicToView(bitmap);
					}
				} else {
					try {
						setPicToView(data);
					} catch (OutOfMemoryError e) {
						showToast("内存溢出，请释放内存!");
					}

				}
			} else {
				String model = Build.MODEL;
				if (resultCode == RESULT_OK && model != null && model.equalsIgnoreCase("M040")) {
					Bitmap bitmap = GraphicsUtil
							.compressImageFromFile(
									rootPath.getAbsolutePath() + "/"
											+ "temp.png", 480,
									800);
					setPicToView(bitmap);
				}
			}
			break;
		}
		// Multi-choice result: each returned entry is URL-decoded as UTF-8 and joined with commas.
		// For example, ["a","b"] becomes "a,b,", and the trailing comma is cut below. An entry
		// that fails to decode is skipped.
		case 10001:

			if (data != null) {
				String[] keyStr = data.getStringArrayExtra("spinner_select");
				String key = data.getStringExtra("spinner_key");
				String name = "";
				if (keyStr != null && keyStr.length > 0) {
					for (int i = 0; i < keyStr.length; i++) {
						try {
							String str = URLDecoder.decode(keyStr[i], "UTF-8");
							name += str + ",";
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
				if (name.length() > 0) {
					name = name.substring(0, name.length() - 1);
				}
				currentSpinnerButton.setText(name);
			}
			break;
		// Sub-type result: the button label comes from nameIdMap and the dynamic form is rebuilt
		// for the chosen sub-type. An unknown id passes null, which only clears the form area.
		case 100001:
			
			if (data != null) {
				idFlag = data.getStringExtra("spinner_select");
				String name = nameIdMap.get(idFlag);
				btnSubTypeCustomer.setText(name);
				CollectClassifySubBean subBean = subClassifyMapCustomer
						.get(idFlag);
				if (subBean != null) {
					currentSubTypeIdCustomer = subBean.getClassifyId();
				}
				createView(subBean);
			}
			break;
		// Map result: missing extras default to -1, and the label switches to the located text
		// only when both values are positive.
		case 200001:
			if (data != null) {
				latitudeCustomer = data.getDoubleExtra("latitude", -1);
				longitudeCustomer = data.getDoubleExtra("longitude", -1);
				Log.d(getClass().getSimpleName(), "latitude back="
						+ latitudeCustomer);
				Log.d(getClass().getSimpleName(), "longitude back="
						+ longitudeCustomer);
				if (latitudeCustomer > 0 && longitudeCustomer > 0) {
					textAddressCustomer.setText("已定位!");
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Writes the camera bytes as JPEG at quality 50 to the path stored as currentPhoto's plain
	 * tag, then shows a cropped thumbnail. currentPhoto must have been set by tapping an image
	 * field first. A failed write is only logged, so the view can show a photo whose file does not
	 * exist.
	 */
	private void setPicToView(Intent picdata) {
		if (picdata == null)
			return;
		byte[] b = picdata.getByteArrayExtra("camera_photo");
		if (b == null) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);

		try {
			String path = (String) currentPhoto.getTag();

			FileOutputStream outStreamz = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStreamz);
			outStreamz.close();
		} catch (Exception e) {
			e.printStackTrace();
			new File((String) currentPhoto.getTag()).delete();
			showToast("图片保存失败");
			return;
		}
		Bitmap bitmapThumbnail = GraphicsUtil.imageCrop(bitmap);
		if (bitmapThumbnail != bitmap) {
			bitmap.recycle();
		}
		currentPhoto.setImageBitmap(bitmapThumbnail);
	}

	/**
	 * Same save-and-thumbnail step for an already decoded bitmap. The source is recycled only when
	 * imageCrop returned a different bitmap, because recycling the bitmap being displayed would
	 * break the image view.
	 */
	private void setPicToView(Bitmap bitmap) {
		if (bitmap == null)
			return;
		try {
			String path = (String) currentPhoto.getTag();
			FileOutputStream outStreamz = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStreamz);
			outStreamz.close();
		} catch (Exception e) {
			e.printStackTrace();
			new File((String) currentPhoto.getTag()).delete();
			showToast("图片保存失败");
			return;
		}
		Bitmap bitmapThumbnail = GraphicsUtil.imageCrop(bitmap);
		if (bitmapThumbnail != bitmap) {
			bitmap.recycle();
		}
		currentPhoto.setImageBitmap(bitmapThumbnail);
	}

	/**
	 * Deletes the plain files directly inside rootPath; subdirectories are not descended into.
	 */
	private void deleteFiles() {
		File file = new File(rootPath.getAbsolutePath());
		File[] subFile = file.listFiles();
		if (subFile == null)
			return;
		for (int i = 0; i < subFile.length; i++) {
			if (subFile[i].exists()) {
				subFile[i].delete();
			}
		}
	}

	/** 返回当前文件数组 **/
	public FormFile[] getFileList() {
		FormFile[] formFiles = null;
		HashMap<String, View> customerMap = dynamicsMapCustomer;
		if (customerMap == null || customerMap.size() <= 0)
			return formFiles;
		ArrayList<FormFile> formList = new ArrayList<FormFile>();
		for (Map.Entry<String, View> entry : customerMap.entrySet()) {
			try {
				View view = entry.getValue();
				// RoundImageView fields pass this check, and their plain tag holds the target file
				// path set in createView.
				if (view instanceof ImageView) {
					String imgPath = (String) view.getTag();
					File file = new File(imgPath);
					if (file.exists()) {
						FormFile formFile = new FormFile(file.getName(), file,
								null, null);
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
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			// Rapid repeated taps are ignored so the same record is not submitted twice.
			if (CommonUtils.isFastDoubleClick()) {
				return;
			}
			String nameStr;

			// A null sub-type id means classification data never arrived, so the user is asked to
			// reload instead of submitting.
			if (currentSubTypeIdCustomer == null) {

				Toast.makeText(this, INFO, Toast.LENGTH_LONG).show();
				return;
			}
			nameStr = editNameCustomer.getEditableText().toString();

			String contactsName = editContactsNameCustomer.getEditableText()
					.toString();
			String contactsPhone = editContactsPhoneCustomer.getEditableText()
					.toString();

			MobclickAgent.onEvent(this, "click_collection_clientsubmit");
			if (nameStr == null || nameStr.length() == 0) {
				Toast.makeText(this, "名称不能为空!", Toast.LENGTH_LONG).show();
				return;
			}
			if (nameStr.trim().equals("")) {
				Toast.makeText(this, "名称不能全为空格!", Toast.LENGTH_LONG).show();
				return;
			}
			// The contact phone is optional, but a non-empty value must pass the mobile or
			// landline pattern.
			if (contactsPhone != null && !contactsPhone.equals("")
					&& !RegexpUtil.isMobileAndTel(contactsPhone)) {
				showToast("电话号码格式错误!");
				return;
			}

			// Either coordinate being positive is accepted; the map picker normally sets both
			// together.
			if (longitudeCustomer > 0 || latitudeCustomer > 0) {

			} else {
				Toast.makeText(this, "请点击信息采集,获取当前位置!", Toast.LENGTH_LONG).show();
				return;
			}

			if (!isNetworkConnected(MBCustomerAddMsgActivity.this)) {
				showToast("网络连接异常,设置网络!");
				return;
			}

			// Any upload still running is cancelled before a new one starts.
			if (collect != null) {
				collect.cancel();
			}
			// A null model means a dynamic field failed validation; getSaveHashmap has already
			// shown the reason.
			GeoinfoModel geoModel = saveCollectInfo();
			if (geoModel != null) {
				startUpload(geoModel);
			}
			break;
		// The picker receives parallel name and id lists plus the current id, and replies under
		// request 100001.
		case R.id.btn_sub_type:
			if (subNameArrayCustomer != null) {
				Intent intentCustomer = new Intent();
				intentCustomer.putStringArrayListExtra("spinner_list",
						subNameArrayCustomer);
				intentCustomer.putStringArrayListExtra("spinner_id_list",
						subIdArrayCustomer);
				intentCustomer.setClass(MBCustomerAddMsgActivity.this,
						MBSingleIdSpinner.class);
				intentCustomer.putExtra("spinner_selected", idFlag);
				startActivityForResult(intentCustomer, 100001);
			} else {
				showToast("没有可选择的分类!");
			}
			break;
		// Both location buttons open the map with the current coordinates (0 before the first fix)
		// and expect a reply under request 200001.
		case R.id.btn_collect_again:
		case R.id.btn_collect:
			Bundle bCustomer = new Bundle();
			bCustomer.putDouble("longitude", longitudeCustomer);
			bCustomer.putDouble("latitude", latitudeCustomer);
			onResultSwitchView(MBCustomerAddMsgActivity.this,
					MBCollectMapActivity.class, bCustomer,
					200001);
			break;
		}
	}

	/**
	 * 保存客户信息
	 */
	private GeoinfoModel saveCollectInfo() {
		// Packs the fixed fields and the dynamic values into a GeoinfoModel. The point is written
		// longitude first, so longitude 116.3 and latitude 39.9 give "POINT(116.3 39.9)". The
		// owner name and id come from shared preferences. It returns null when getSaveHashmap
		// rejects the form.
		GeoinfoModel model;
		String name = editNameCustomer.getEditableText().toString();

		String contactsName = editContactsNameCustomer.getEditableText()
				.toString();
		String contactsPhone = editContactsPhoneCustomer.getEditableText()
				.toString();
		String classifyId = currentSubTypeIdCustomer;

		String geoPoint = "POINT(" + longitudeCustomer + " " + latitudeCustomer
				+ ")";
		String geoType = currentTypeId;
		String address = "";
		String geoName = name;
		String geoText[] = { geoPoint };
		String monitorName = share.getString("monitorName");
		String monitorID = share.getString("monitorId");
		HashMap<String, Object> saveHashMap = getSaveHashmap(dynamicsMapCustomer);
		if (saveHashMap == null) {
			return null;
		}

		model = new GeoinfoModel(address, classifyId, geoName, geoText,
				saveHashMap, taskID, monitorID, monitorName, null);
		model.setSource(-6);
		// currentTypeId is always "1", "2" or "3", so this integer parse cannot fail.
		model.setGeoType(new Integer(geoType));
		model.setGeoName(geoName);
		model.setNameCn(contactsName);
		model.setPhone(contactsPhone);
		return model;
	}

	/**
	 * 获取保存的数据
	 */
	private HashMap<String, Object> getSaveHashmap(
			HashMap<String, View> customerMap) {
		HashMap<String, Object> saveHashMap = new HashMap<String, Object>();
		for (String element : customerMap.keySet()) {
			View view = customerMap.get(element);
			if (view instanceof EditText) {
				EditText editText = (EditText) view;
				String edit = editText.getText().toString();
				PropInfo proBean = (PropInfo) editText
						.getTag(R.id.tag_need);
				String validate = proBean.getValidate();
				String propertyName = proBean.getPropertyName();
				// Required status is checked first, so a blank optional field skips all format
				// checks.
				if (edit == null || edit.trim().equals("")) {
					if (proBean.getIsMustInput().equals("1")) {
						showToast(proBean.getPropertyName() + "为必填项");
						return null;
					} else {
						continue;
					}

				}
				// This property is matched by its literal display name and must be a real number,
				// whatever its validate rule says.
				if (TextUtils.equals(propertyName, "账目流水金额（日）")) {
					boolean b = NumberValidationUtils.isRealNumber(edit);
					if (b == false) {
						showToast(proBean.getPropertyName() + "输入有误!");
						return null;
					}
				}
				// The validate rule comes from the first validates entry, copied onto PropInfo by
				// createView; only "isTell" and "email" are enforced here.
				if (validate != null && !validate.trim().equals("")) {

					if (validate.equals("isTell")) {
						boolean b = RegexpUtil.isMobileAndTel(edit);
						if (b == false) {
							showToast(proBean.getPropertyName() + "手机号码输入错误!");
							return null;
						}
					} else if (validate.equals("email")) {
						boolean b = ToolUtil.checkEmail(edit);
						if (b == false) {
							showToast(proBean.getPropertyName() + "邮箱格式输入错误!");
							return null;
						}
					}
				}
				saveHashMap.put(proBean.getInputIdName(), edit);
			}else if (view instanceof Button) {
				Button button = (Button) view;
				String buttonStr = button.getText().toString();
				PropInfo proBean = (PropInfo) button
						.getTag(R.id.tag_need);
				if (buttonStr == null || buttonStr.trim().equals("")) {
					if (proBean.getIsMustInput().equals("1")) {
						showToast(proBean.getPropertyName() + "为必填项");
						return null;
					} else {
						continue;
					}

				}
				saveHashMap.put(proBean.getInputIdName(), buttonStr);
				
			} else if (view instanceof DatePicker) {
				DatePicker datePicker = (DatePicker) view;
				PropInfo proBean = (PropInfo) datePicker
						.getTag(R.id.tag_need);
				String dateStr = new StringBuffer()
						.append(datePicker.getYear())
						.append("-")
						.append((datePicker.getMonth() + 1))
						.append("-")
						.append(datePicker.getDayOfMonth())
						.toString();
				dateStr = DateUtils.dateFormat(dateStr);
				saveHashMap.put(proBean.getInputIdName(), dateStr);
			} else if (view instanceof RoundImageView) {
				ImageView imageView = (ImageView) view;
				PropInfo proBean = (PropInfo) imageView
						.getTag(R.id.tag_need);
				String path = (String) imageView.getTag();
				if (proBean.getIsMustInput().equals("1")) {
					File file = new File(path);
					if (!file.exists()) {
						showToast(proBean.getPropertyName() + "为必填项");
						return null;
					}
				}
				File file = new File(path);
				if (file.exists()) {
					saveHashMap.put(proBean.getInputIdName(),
							path.substring(rootPath.getAbsolutePath().length() + 1,
									path.length()));
				}
			}
		}
		return saveHashMap;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void createView(CollectClassifySubBean collectBean) {
		layoutAreaCurrent.removeAllViews();
		dynamicsMap.clear();
		final LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.setMargins(0, 10, 10, 10);
		if (collectBean != null) {
			for (int i = 0; i < collectBean.getProps().size(); i++) {
				final PropInfo proBean = (PropInfo) collectBean.getProps()
						.get(i);
				ValidatesInfo validateInfo = (ValidatesInfo) collectBean.getValidates()
						.get(i);
				ArrayList<LinkedTreeMap<String, String>> validateDetailList = (ArrayList) validateInfo
						.getList();

				String type = proBean.getObType();
				String isMust = proBean.getIsMustInput();
				String isMutilSelect = proBean.getIsMutilSelect();
				String voType = proBean.getObType();
				String unite = proBean.getUnite();
				String validate = null;
				int length = 0;
				// Only the first validation entry is used: its "length" becomes a max-length
				// filter and its "name" becomes the validate rule.
				if (validateDetailList != null && validateDetailList.size() > 0) {
					LinkedTreeMap<String, String> map = validateDetailList
							.get(0);
					String str = map.get("length");
					validate = map.get("name");
					proBean.setValidate(validate);
					if (str != null && !str.equals("") && str.length() > 0) {
						// A non-numeric length is logged and leaves length at 0, which means no
						// filter is added.
						try {
							length = Integer.valueOf(str);
						} catch (Exception e) {
							Log.d(getClass().getSimpleName(), e.toString());
						}

					}

				}
				final String propertyName = proBean.getPropertyName();
				LinearLayout layout = new LinearLayout(this);
				layout.setLayoutParams(layoutParam);
				layout.setOrientation(LinearLayout.VERTICAL);

				LinearLayout layoutTitle = new LinearLayout(this);
				LinearLayout.LayoutParams layoutParamTitle = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				layoutTitle.setLayoutParams(layoutParamTitle);
				layoutTitle.setOrientation(LinearLayout.HORIZONTAL);
				TextView titleText = new TextView(this);
				titleText.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				titleText.setText(propertyName);
				titleText.setTextSize(17);
				titleText.setTextColor(Color.parseColor("#505050"));
				layoutTitle.addView(titleText);
				if (isMust.equals("1")) {
					ImageView needView = new ImageView(this);
					LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					imageParams.gravity = Gravity.CENTER_VERTICAL;
					needView.setBackgroundResource(R.drawable.img_required);
					needView.setLayoutParams(imageParams);
					layoutTitle.addView(needView);
				}
				layout.addView(layoutTitle);
				// An option whose isMutilSelect is neither "0" nor "1" gets a title row only; its
				// layout is never added and no view is registered.
				if (type.equals("option")) {
					if (isMutilSelect.equals("0")) {
						final Button spinnerTV = new Button(this);
						spinnerTV.setBackgroundResource(R.drawable.input_select);
						spinnerTV.setTextColor(Color.parseColor("#505050"));

						spinnerTV.setText("");
						spinnerTV.setHint("请选择");
						spinnerTV.setTag(R.id.tag_need, proBean);
						dynamicsMap.put(proBean.getInputIdName(), spinnerTV);

						spinnerTV.setPadding(10, 0, 20, 0);
						spinnerTV.setGravity(Gravity.CENTER_VERTICAL);
						spinnerTV.setSingleLine(true);
						spinnerTV.setEllipsize(TextUtils.TruncateAt.END);
						// Opening the single-choice picker records this button and its id-to-text
						// map, so the shared request-1000 branch knows where to write the result.
						spinnerTV.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								currentSpinnerButton = spinnerTV;
								intent.putStringArrayListExtra("spinner_list",
										proBean.getPropList());
								intent.putStringArrayListExtra(
										"spinner_id_list",
										proBean.getPropIdList());
								intent.setClass(
										MBCustomerAddMsgActivity.this,
										MBSingleIdSpinner.class);
								
								subClassifymap = new HashMap<String, String>();
								subClassifymap = proBean.getPropIdValList();
								intent.putExtra("spinner_selected", singleName);
								startActivityForResult(intent, 1000);

							}
						});
						layout.addView(spinnerTV);
						layoutAreaCurrent.addView(layout);
					} else if (isMutilSelect.equals("1")) {

						final Button multiSpinner = new Button(this);
						multiSpinner.setBackgroundResource(R.drawable.input_select);
						multiSpinner.setPadding(10, 0, 20, 0);
						multiSpinner.setTextColor(Color.parseColor("#505050"));
						multiSpinner.setTag(R.id.tag_need, proBean);
						dynamicsMap.put(proBean.getInputIdName(), multiSpinner);
						multiSpinner.setSingleLine(true);
						multiSpinner.setEllipsize(TextUtils.TruncateAt.END);
						multiSpinner.setGravity(Gravity.CENTER_VERTICAL);
						multiSpinner.setText("");
						multiSpinner.setHint("请选择");
						// The current selection is sent as "cache" with commas turned into
						// semicolons, so "a,b" is sent as "a;b". The picker replies under request
						// 10001 with URL-encoded entries.
						multiSpinner.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								currentSpinnerButton = multiSpinner;
								intent.putExtra("spinner_key",
										proBean.getInputIdName());
								String name = multiSpinner.getText().toString();
								if (!name.equals("请选择")) {
									String selectStr = name.replace(',', ';');
									intent.putExtra("cache", selectStr);
								}

								intent.putExtra("spinner_date_type", 0);
								intent.putStringArrayListExtra("spinner_list",
										proBean.getPropList());
								intent.setClass(
										MBCustomerAddMsgActivity.this,
										MBMultipleSpinner.class);
								startActivityForResult(intent, 10001);
							}
						});
						layout.addView(multiSpinner);
						layoutAreaCurrent.addView(layout);

					}

				} else if (proBean.getObType().equals("file")) {
					// Each photo field owns the fixed file rootPath/<inputIdName>.jpg, stored as
					// its plain tag; setPicToView writes there and getSaveHashmap and getFileList
					// read it back.
					final RoundImageView imageView = new RoundImageView(this);
					imageView.setBackgroundResource(R.drawable.btn_photo);
					imageView.setLayoutParams(new LinearLayout.LayoutParams(
							GraphicsUtil.dip2px(
									MBCustomerAddMsgActivity.this, 100),
							GraphicsUtil.dip2px(
									MBCustomerAddMsgActivity.this, 100)));
					imageView.setTag(rootPath.getAbsolutePath()
							+ "/"
							+ proBean.getInputIdName()
							+ ".jpg");
					imageView.setTag(R.id.tag_need, proBean);

					dynamicsMap.put(proBean.getInputIdName(), imageView);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog returns at once and its choice comes back later through
							// onActivityResult, so currentPhoto is set before any image result
							// arrives.
							showPickDialog();
							currentPhoto = imageView;
						}
					});
					layout.addView(imageView);
					layoutAreaCurrent.addView(layout);
				} else if (proBean.getObType().equals("date")) {
					// The picker starts at its own default date. The listener's formatted string
					// is not stored anywhere; getSaveHashmap reads the picker's current values at
					// save time.
					DatePicker datePicker = new DatePicker(this);
					datePicker.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT));
					StringBuffer sb = new StringBuffer();
					String hintString = sb.append(datePicker.getYear())
							.append("-").append((datePicker.getMonth() + 1))
							.append("-").append(datePicker.getDayOfMonth())
							.toString();
					hintString = DateUtils.dateFormat(hintString);
					dynamicsMap.put(proBean.getInputIdName(), datePicker);
					datePicker.setTag(R.id.tag_need, proBean);
					datePicker.init(datePicker.getYear(),
							datePicker.getMonth(),
							datePicker.getDayOfMonth(),
							new DatePicker.OnDateChangedListener() {
								@Override
								public void onDateChanged(DatePicker view,
										int year, int monthOfYear,
										int dayOfMonth) {
									StringBuffer sb = new StringBuffer();
									String dateStr = sb.append(year)
											.append("-")
											.append((monthOfYear + 1))
											.append("-").append(dayOfMonth)
											.toString();
									dateStr = DateUtils.dateFormat(dateStr);
								}
							});
					layout.addView(datePicker);
					layoutAreaCurrent.addView(layout);
				}  else {
					RelativeLayout relativeLayout = new RelativeLayout(this);
					final EditText editText = new EditText(this);
					editText.setTextSize(15);
					editText.setTextColor(Color.parseColor("#a0a0a0"));
					// "integer" and "float" limit the keyboard, and an "isTell" rule then switches
					// to plain numeric input, overriding the float setting.
					if (voType.equals("integer")) {
						editText.setInputType(InputType.TYPE_CLASS_NUMBER);
					} else if (voType.equals("float")) {
						editText.setInputType(InputType.TYPE_CLASS_NUMBER
								| InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}
					if (length > 0) {
						editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								length) });
					}
					if (validate != null && validate.equals("isTell")) {
						editText.setInputType(InputType.TYPE_CLASS_NUMBER);
					}
					if (unite != null && !unite.trim().equals("")) {
						TextView textUnite = new TextView(this);
						textUnite.setText(unite);
						textUnite.setTextSize(17);
						// The unit label gets id 1 so the edit box can be placed LEFT_OF it; -1 is
						// RelativeLayout's TRUE value for the verb rules.
						textUnite.setId(1);
						textUnite.setTextColor(Color.parseColor("#505050"));
						RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						textParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						textParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
						relativeLayout.addView(textUnite, textParams);
					}
					editText.setTag(R.id.tag_need, proBean);
					editText.setBackgroundResource(R.drawable.input_collect);
					RelativeLayout.LayoutParams editParams = new RelativeLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					editParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					editParams.addRule(RelativeLayout.LEFT_OF, 1);
					editParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
					relativeLayout.addView(editText, editParams);
					layout.addView(relativeLayout);
					dynamicsMap.put(proBean.getInputIdName(), editText);
					layoutAreaCurrent.addView(layout);
				}
			}
			dynamicsMapCustomer = (LinkedHashMap<String, View>) dynamicsMap
					.clone();
		}
	}

	@Override
	protected void dialogDismissHandler() {
		dismissProgress();
		if (httpCollectInfo != null) {
			httpCollectInfo.cancel();
		}
		if (httpCollectUpload != null) {
			httpCollectUpload.cancel();
		}
		if (collect != null) {
			collect.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpCollectInfo != null) {
			httpCollectInfo.cancel();
		}
		if (httpCollectUpload != null) {
			httpCollectUpload.cancel();
		}
		if (collect != null) {
			collect.cancel();
		}

	}

	@Override
	public void handler(Object object) {
		dismissProgress();
		resultBean = (ResultBean) object;
		if (resultBean != null) {
			String message = resultBean.getMessage();
			checkMessageState(message);
			// "5": the name already exists
			if (message.equals("5")) {
				if (currentTypeId.equals("1")) {
					showToast("客户名称已存在");
				} else if (currentTypeId.equals("2")) {
					showToast("店面名称已存在");
				} else if (currentTypeId.equals("3")) {
					showToast("竞品名称已存在");
				}

				return;
			}
			if (message.equals("0")) {
				dismissProgress();
				handler.sendEmptyMessage(2);
			}
		}
	}

	/**
	 * Message 0 turns subClassifyCustomer into parallel name and id lists, preselects the first
	 * sub-type and builds its form; missing data shows a toast asking for an admin. Message 2
	 * reports the upload result from resultBean.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (subClassifyCustomer != null) {
					 CollectClassifyBean.CollectClassify classify =subClassifyCustomer.getData();
					if (classify != null) {
						if (classify.getClassifyMeta()!=null&& classify
								.getClassifyMeta().size() > 0) {

							subNameArrayCustomer = new ArrayList<String>();
							subIdArrayCustomer = new ArrayList<String>();
							subClassifyMapCustomer = new HashMap<String, CollectClassifySubBean>();
							nameIdMap = new HashMap<String, String>();

							List<CollectClassifySubBean> customerSubList = classify
									.getClassifyMeta();

							for (CollectClassifySubBean subBean : customerSubList) {
								String name = subBean.getClassifyName();
								String id = subBean.getClassifyId();
								
								nameIdMap.put(id, name);
								subNameArrayCustomer.add(name);
								subIdArrayCustomer.add(id);
								subClassifyMapCustomer.put(id, subBean);
							}
							String customerSubDefaultText = subNameArrayCustomer
									.get(0);
							btnSubTypeCustomer.setText(customerSubDefaultText);
							CollectClassifySubBean classifySubBean = subClassifyMapCustomer
									.get(subIdArrayCustomer.get(0));
							currentSubTypeIdCustomer = classifySubBean
									.getClassifyId();
							// The copy is emptied before createView rebuilds it, so views from an
							// earlier sub-type are not submitted.
							dynamicsMapCustomer.clear();
							createView(classifySubBean);

						} else {
							Toast.makeText(MBCustomerAddMsgActivity.this,
									"请联系管理员，创建分类", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					Toast.makeText(MBCustomerAddMsgActivity.this, "请联系管理员，创建分类",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				if (resultBean != null) {
					boolean result = resultBean.isResult();
					String message = resultBean.getMessage();
					if (result) {
						Toast.makeText(MBCustomerAddMsgActivity.this, "创建成功!",
								Toast.LENGTH_LONG).show();
						// On success, REQUEST_CODE (100) is returned as the result code before the
						// screen closes.
						setResult(REQUEST_CODE);
						finish();
					} else {
						// A failure message code is translated through ResponseCode for the dialog
						// text.
						String error = ResponseCode.getCode(message);
						showDialog("创建失败:" + error);
					}
				}else {
					showDialog("网络异常");
				}
				break;
			}
		};
	};

	@Override
	@SuppressWarnings("deprecation")
	public void handler(int state, Object object) {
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

	@Override
	public void update(Observable observable, Object data) {
	}

	/**
	 * Serialises the model with Gson, sends it as the "geoinfo" form field together with the
	 * existing photo files, and keeps the request in collect so it can be cancelled. A failure
	 * here is only logged.
	 */
	private void startUpload(GeoinfoModel infoModel) {
		showProgress();
		try {
			JSONObject jsonObject = new JSONObject(new Gson().toJson(infoModel));
			String geoJson = jsonObject.toString();
			Map<String, String> geoMap = new HashMap<String, String>();
			geoMap.put("geoinfo", geoJson);
			collect = new MBHttpCollectPicSave(this, geoMap, getFileList(),
					MBHttpURL.getCollectSaveUrl(), this);
			collect.start();
		} catch (Exception e) {
			Log.d(getClass().getSimpleName(), e.toString());
		}

	}

	/**
	 * Cached classification is applied at once through message 0. Otherwise the stored Etag and
	 * Last-Modified values are cleared and a classification request for classifyId starts, showing
	 * progress.
	 */
	private void startConnect(String classifyId) {
		if (subClassifyCustomer != null) {
			handler.sendEmptyMessage(0);

		} else {
			share.putString("Etag", null);
			share.putString("Last-Modified",
					null);
			try {
				showProgress();
				Map<String, String> map = new HashMap<String, String>();
				map.put("classifyId", classifyId);
				httpCollectInfo = new HttpLoader(MBHttpURL.getClassifyUrl(),
						InterfaceType.COLLECT_CLASSIFY, this, this, map,
						1);
				httpCollectInfo.start();
			} catch (Exception e) {
				Log.d(getClass().getSimpleName(), e.toString());
			}

		}
	}

	@Override
	public void handler(int code, int state) {
	}

	/**
	 * Request error callback: "304" is handled like fresh data by posting message 0, which falls
	 * back to a toast when nothing is cached; any other text is shown in a dialog.
	 */
	@Override
	public void handler(String error) {
		dismissProgress();
		if (error != null && error.equals("304")) {
			handler.sendEmptyMessage(0);
		}

		 else {
			showDialog(error);
		}
	
	}

	private void initInverseCode() {
	}
}
