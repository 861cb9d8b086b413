/*
 * Lets a user confirm a product purchase, optionally fill in invoice details and attach three
 * certificate photos, then submits the order and on success opens MBAlipayActivity with the order
 * number. Product fields arrive in the launching Intent's extras and are shown on screen. Invoice
 * choices come back from MBSingleSpinner through onActivityResult and are kept both in fields and
 * in button labels. Photos from the gallery, the system camera or MBCameraActivity are saved as
 * JPEG files under rootPath, named by certificate key, and getFileList collects them for upload.
 * Submission runs through MBHttpOrderSave, and its outcome arrives in the handler callbacks, which
 * dismiss progress and clear the request.
 */
package com.ellaza.filedwork;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.filedwork.http.MBHttpOrderSave;
import com.ellaza.filedwork.http.upload.FormFile;
import com.ellaza.filedwork.model.bean.parser.OrderBean;
import com.ellaza.filedwork.model.bean.parser.ResultBean;
import com.ellaza.filedwork.ui.adapter.MBCompanyAertificateAdapter;
import com.ellaza.filedwork.ui.custom.spinner.MBSingleSpinner;
import com.ellaza.filedwork.util.CommonUtils;
import com.ellaza.filedwork.util.GraphicsUtil;
import com.ellaza.filedwork.util.RegexpUtil;
import com.ellaza.filedwork.util.ToolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * Also serves as the MBCallBack that MBHttpOrderSave reports to; handler(Object) and
 * handler(String) are the two callbacks that end a submission.
 */
public class MBConfirmBuyActivity extends BaseActivity implements View.OnClickListener,
		BaseActivity.MBCallBack {
	private String productPrice;
	private String productName;
	private ImageButton btnBack;
	private android.app.AlertDialog.Builder serviceMsgAlert;
	private String packageStandard;
	private String productId;
	private String orgID, orgName;
	private MBHttpOrderSave httpOrderSave;
	private Button btnConfirmBuy;
	/**
	 * All three invoice selectors use this one request code, so onActivityResult tells them apart
	 * by currentButton rather than by code.
	 */
	private static final int NEED_RECEIPT_REQUEST = 1000;
	private EditText editReceiptName, editPostAddress, editPostCode,
			editContacts, editPhone;
	private Button btnReceiptType, btnNeedReceipt, btnReceiptContent;
	private GridView gridViewPhoto;
	private LinearLayout layoutReceipt;
	/**
	 * These three labels hold the current selector choices and are passed back to MBSingleSpinner
	 * as the preselected entry.
	 */
	private String needReceipt = "不需要发票";
	private String receiptType = "增值税普通发票";
	private String receiptContent = "地图平台服务费";
	private Button currentButton;
	/**
	 * One single-entry map per certificate, from display label to key; list order decides which
	 * grid position stands for which certificate.
	 */
	private ArrayList<Map<String, String>> photoArray = new ArrayList<Map<String, String>>();
	private HashMap<String, ImageView> photoMap = new HashMap<String, ImageView>();

	/**
	 * Static, so every instance of this activity shares the same directory and the same saved
	 * photo files.
	 */
	private static File rootPath;
	static String photo_path;
	/**
	 * setPicToView stores the cropped bitmap here, and handler message 3 puts it into
	 * currentPhotoView.
	 */
	private Bitmap currentPhoto;
	private ImageView currentPhotoView;
	/**
	 * Each key is also a file name (<key>.jpg under rootPath), and this list's order is the order
	 * of the uploaded files.
	 */
	private ArrayList<String> aertificateList;
	int photoItemWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_buy);

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();

		// Holds both the certificate photos and the system camera's temp.png; it is created when
		// absent.
		rootPath = new File("/sdcard/filedwork/buy");
		if (!rootPath.exists()) {
			rootPath.mkdirs();
		}
		// URI string given to the system camera as EXTRA_OUTPUT; onActivityResult later reads the
		// same temp.png through its plain path.
		photo_path = "file:///" + rootPath.getAbsolutePath() + "/temp.png";

		aertificateList = new ArrayList<String>() {
			{
				add("taxCertificate");
				add("businessLicense");
				add("qualificationCertificate");
			}
		};

		// Needs rootPath and aertificateList set first; it removes photos left from an earlier
		// visit, so getFileList only finds pictures taken on this screen.
		deletePhotoCache();

		if (bundle != null) {
			productPrice = bundle.getString("productPrice");
			productName = bundle.getString("productName");
			packageStandard = bundle.getString("packageStandard");
			productId = bundle.getString("productId");
			orgID = bundle.getString("orgID");
			orgName = bundle.getString("orgName");
			TextView textProductName = (TextView) findViewById(R.id.text_productName);
			TextView textStandard = (TextView) findViewById(R.id.text_standard);
			TextView textPrice = (TextView) findViewById(R.id.text_price);
			TextView textPriceBottom = (TextView) findViewById(R.id.text_price_bottom);
			textPriceBottom.setText(productPrice);
			String s = productName + ":";
			textProductName.setText(s);
			textStandard.setText(packageStandard);
			textPrice.setText("￥" + productPrice);
			TextView textUserName = (TextView) findViewById(R.id.text_user_name);
			TextView textOrgName = (TextView) findViewById(R.id.text_org_name);
			textOrgName.setText(orgName);
			String name = share.getString("monitorName");
			textUserName.setText(name);
		}

		editReceiptName = (EditText) findViewById(R.id.edit_receipt_name);
		editPostAddress = (EditText) findViewById(R.id.edit_post_address);
		editPostCode = (EditText) findViewById(R.id.edit_post_code);
		editContacts = (EditText) findViewById(R.id.edit_contacts);
		editPhone = (EditText) findViewById(R.id.edit_phone);

		btnConfirmBuy = (Button) findViewById(R.id.btn_confirm_buy);
		btnConfirmBuy.setOnClickListener(this);

		btnReceiptContent = (Button) findViewById(R.id.btn_receipt_content);
		btnReceiptContent.setOnClickListener(this);
		btnReceiptContent.setText(receiptContent);

		btnNeedReceipt = (Button) findViewById(R.id.btn_need_receipt);
		btnNeedReceipt.setOnClickListener(this);

		btnReceiptType = (Button) findViewById(R.id.btn_receipt_type);
		btnReceiptType.setOnClickListener(this);
		btnReceiptType.setText(receiptType);

		gridViewPhoto = (GridView) findViewById(R.id.gridview_photo);

		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("税务登记证", "taxCertificate");

		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("营业执照", "businessLicense");

		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("一般纳税人资格证书", "qualificationCertificate");

		photoArray.add(map1);
		photoArray.add(map2);
		photoArray.add(map3);

		if (photoArray != null && photoArray.size() > 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenW = dm.widthPixels;

			// Screen width minus two 18dp margins, split into three columns; for example, on a
			// 1080 px screen where dip2px gives 54, (1080 − 108) / 3 = 324 px per item.
			int photoItemWidth = (screenW - GraphicsUtil.dip2px(this, 18) * 2) / 3;

			int itemHight = photoItemWidth + 30;
			// With three certificates this is 3/3 + 3%3 = 1 row.
			int rows = photoArray.size() / 3 + photoArray.size() % 3;

			MBCompanyAertificateAdapter adapter = new MBCompanyAertificateAdapter(
					this, photoArray, photoItemWidth, null);

			gridViewPhoto.setAdapter(adapter);
			// The grid gets a fixed height, equal to item height plus 15dp spacing for each row;
			// for example, (354 + 45) × 1 = 399 px when dip2px gives 45.
			int i = (itemHight + GraphicsUtil.dip2px(this, 15)) * rows;
			LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, i);
			gridViewPhoto.setLayoutParams(photoParams);
			gridViewPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					ImageView imageView = (ImageView) view
							.findViewById(R.id.img_photo);
					// the tag holds the certificate key used as the photo file name
					Map<String, String> map = photoArray.get(position);
					for (String key : map.keySet()) {
						imageView.setTag(map.get(key));
					}

					// The tapped view is remembered, because the picked or taken image arrives
					// later in onActivityResult and is written to the file named by this view's
					// tag.
					currentPhotoView = imageView;
					handler.sendEmptyMessage(2);
				}
			});
		}
	}

	/**
	 * Only one order request runs at a time: while httpOrderSave is set, later taps do nothing;
	 * its reply or error clears it.
	 */
	private void startSubmitOrder() {
		if (httpOrderSave == null) {
			try {
				Map<String, String> map = getMap();
				map.put("noRedirect", "android");
				if (map != null) {
					showProgress();

					// getFileList returns null unless all three photo files exist, and that value
					// is passed on unchanged.
					httpOrderSave = new MBHttpOrderSave(this, map,
							getFileList(), MBHttpURL.getSaveOrderUrl(),
							MBConfirmBuyActivity.this);
					httpOrderSave.start();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the order form, or shows a toast and returns null at the first invoice field that is
	 * missing or badly formatted.
	 */
	private Map<String, String> getMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("noRedirect", "android");

		map.put("orgId", orgID);
		map.put("payFrom", "alipay_client");
		map.put("productId", productId);
		map.put("productName", productName);
		map.put("productPrice", productPrice);
		// Invoice choices are read from the button labels, which onActivityResult keeps in step
		// with the selector results.
		String receiptType = btnReceiptType.getText().toString();
		String needReipt = btnNeedReceipt.getText().toString();

		// The invoice type label is sent even when no invoice is requested.
		map.put("invoice", receiptType);

		if (needReipt != null) {
			if (needReipt.equals("不需要发票")) {
				map.put("invoiceNeed", "0");
			} else if (needReipt.equals("需要发票")) {
				map.put("invoiceNeed", "1");

				if (receiptType.equals("增值税普通发票")) {
					map.put("invoiceType", "0");
				} else if (receiptType.equals("增值税专用发票")) {
					map.put("invoiceType", "1");
				}

				// When an invoice is requested, fields are checked in this order: title, address,
				// postcode, contact, phone.
				String receiptName = editReceiptName.getText().toString();
				if (receiptName == null || receiptName.trim().length() == 0) {
					showToast("发票抬头不能为空!");
					return null;
				}
				map.put("invoiceTitle", receiptName);

				String postAddress = editPostAddress.getText().toString()
						.trim();
				if (postAddress == null || postAddress.length() == 0) {
					showToast("邮寄地址不能为空!");
					return null;
				}
				map.put("invoiceDeliveryAddress", postAddress);

				String code = editPostCode.getText().toString().trim();
				if (code == null || code.length() == 0) {
					showToast("邮编不能为空!");
					return null;
				} else {
					if (!RegexpUtil.checkPostCode(code)) {
						showToast("邮编格式错误!");
						return null;
					}
				}
				// The trimmed value that was validated is the one sent.
				map.put("postcode", code);
				String name = editContacts.getText().toString().trim();
				if (name == null || name.length() == 0) {
					showToast("联系人不能为空!");
					return null;
				}
				map.put("linkMan", name);
				String phoneNum = editPhone.getText().toString().trim();
				if (phoneNum == null || phoneNum.length() == 0) {
					showToast("电话号码不能为空!");
					return null;
				} else {
					if (!RegexpUtil.isMobileAndTel(phoneNum)) {
						showToast("电话号码格式错误!");
						return null;
					}
				}
				map.put("phoneNumber", phoneNum);

				String receiptContent = btnReceiptContent.getText().toString();
				// Stays 0 when the label matches none of the three content options.
				int invoiceContent = 0;
				if (receiptContent != null) {
					if (receiptContent.equals("地图平台服务费")) {
						invoiceContent = 0;
					} else if (receiptContent.equals("电子地图服务费")) {
						invoiceContent = 1;
					}
					if (receiptContent.equals("技术服务费")) {
						invoiceContent = 2;
					}
				}
				map.put("invoiceContent", invoiceContent + "");
			}
		}

		// A special VAT invoice also requires all three certificate photos; getFileList returns
		// null if any is missing.
		if (needReipt.equals("需要发票")
				&& receiptType.equals("增值税专用发票")) {
			FormFile[] formFile = getFileList();
			if (formFile == null || formFile.length == 0) {
				showToast("增值税专用发票,证件必须上传!");
				return null;
			}
		}

		map.put("packageStandard", packageStandard);
		map.put("tenancyWay", "1");
		map.put("orgName", orgName);

		// These keys go as empty strings; the images themselves travel as FormFile parts from
		// getFileList.
		map.put("taxCertificate", "");
		map.put("businessLicense", "");
		map.put("qualificationCertificate", "");
		map.put("terminalType", "mobile");
		return map;
	}

	private final static int MB_ALITAKEPHOTO_REQUEST = 1001;
	private final static int TAKEPHOTO_REQUEST = 1;

	/**
	 * Offers gallery or camera; each path returns through onActivityResult under its own request
	 * code.
	 */
	private void showPickDialog() {
		new AlertDialog.Builder(this)
				.setTitle("上传图片")
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						/* 开启Pictures画面Type设定为image */
						intent.setType("image/*");
						/* 使用Intent.ACTION_GET_CONTENT这个Action */
						intent.setAction(Intent.ACTION_GET_CONTENT);
						/* 取得相片后返回本画面 */
						startActivityForResult(intent, TAKEPHOTO_REQUEST);

					}
				})
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						if (ToolUtil.checkSDCard() == false) {
							showToast("请检查SD卡");
							return;
						}
						// M040 devices use the system camera, others the in-app camera
						String model = android.os.Build.MODEL;
						if (model != null && model.equalsIgnoreCase("M040")) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
							// The system camera writes straight to temp.png; when it returns no
							// data, the result is read back from that file.
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.parse(photo_path));
							startActivityForResult(intent,
									MB_ALITAKEPHOTO_REQUEST);
						} else {
							Intent intent = new Intent(
									MBConfirmBuyActivity.this,
									MBCameraActivity.class);
							startActivityForResult(intent,
									MB_ALITAKEPHOTO_REQUEST);
						}

					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_confirm_buy:
			// A quick repeated tap is ignored here, and startSubmitOrder ignores taps while a
			// request is in flight.
			if (!CommonUtils.isFastDoubleClick()) {
				startSubmitOrder();
			}
			break;
		case R.id.btn_need_receipt:
			currentButton = btnNeedReceipt;

			ArrayList<String> receuptList = new ArrayList<String>() {
				{
					add("不需要发票");
					add("需要发票");
				}
			};
			// The current value goes out as "spinner_selected", and the answer comes back under
			// "spinner_select".
			Intent taskTypeSelect = new Intent();
			taskTypeSelect.putStringArrayListExtra("spinner_list", receuptList);
			taskTypeSelect.putExtra("spinner_selected", needReceipt);
			taskTypeSelect.setClass(this, MBSingleSpinner.class);

			startActivityForResult(taskTypeSelect, NEED_RECEIPT_REQUEST);
			break;
		case R.id.btn_receipt_type:
			currentButton = btnReceiptType;
			ArrayList<String> receuptType = new ArrayList<String>() {
				{
					add("增值税普通发票");
					add("增值税专用发票");
				}
			};
			Intent typeIntent = new Intent();
			typeIntent.putStringArrayListExtra("spinner_list", receuptType);
			typeIntent.putExtra("spinner_selected", receiptType);
			typeIntent.setClass(this, MBSingleSpinner.class);

			startActivityForResult(typeIntent, NEED_RECEIPT_REQUEST);
			break;
		case R.id.btn_receipt_content:
			currentButton = btnReceiptContent;

			ArrayList<String> receuptContent = new ArrayList<String>() {
				{
					add("地图平台服务费");
					add("电子地图服务费");
					add("技术服务费");
				}
			};
			Intent contentIntent = new Intent();
			contentIntent.putStringArrayListExtra("spinner_list",
					receuptContent);
			contentIntent.putExtra("spinner_selected", receiptContent);
			contentIntent.setClass(this, MBSingleSpinner.class);

			startActivityForResult(contentIntent, NEED_RECEIPT_REQUEST);
			break;
		default:
			break;
		}
	}

	@Override
	protected void dialogDismissHandler() {
		if (httpOrderSave != null) {
			httpOrderSave.cancel();
		}
	}

	@Override
	public void update(Observable observable, Object data) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case NEED_RECEIPT_REQUEST:
			if (data != null) {
				String name = data.getStringExtra("spinner_select");
				// currentButton, set when a selector was opened, decides which field and label the
				// returned choice updates.
				if (name != null && currentButton != null) {
					if (currentButton == btnNeedReceipt) {
						needReceipt = name;
						btnNeedReceipt.setText(name);
						// Choosing an invoice shows the invoice form and choosing none hides it;
						// any other label leaves visibility as it was.
						if (name.equals("需要发票")) {
							layoutReceipt = (LinearLayout) this
									.findViewById(R.id.layout_receipt);
							layoutReceipt.setVisibility(View.VISIBLE);
						} else if (name.equals("不需要发票")) {
							layoutReceipt = (LinearLayout) this
									.findViewById(R.id.layout_receipt);
							layoutReceipt.setVisibility(View.GONE);
						}
					} else if (currentButton == btnReceiptType) {
						receiptType = name;
						btnReceiptType.setText(name);
					} else if (currentButton == btnReceiptContent) {
						receiptContent = name;
						btnReceiptContent.setText(name);
					}
				}
			}

			break;
		// Camera result: on the M040 model it comes as a Uri, from other devices as JPEG bytes
		// from MBCameraActivity.
		case MB_ALITAKEPHOTO_REQUEST:
			if (data != null) {

				String model = android.os.Build.MODEL;

				if (model != null && model.equalsIgnoreCase("M040")) {
					Uri uri = (Uri) data.getData();
					if (uri != null) {
						Bitmap bitmap = GraphicsUtil.compressImageFromFile(this, uri);
						setPicToView(bitmap);
					}
				} else {
					// Decoding full-size camera bytes can run out of memory; that case only shows
					// a toast and keeps no photo.
					try {
						setPicToView(data);
					} catch (OutOfMemoryError e) {
						showToast("内存溢出，请释放内存!");
					}

				}

			} else {
				// the system camera wrote the photo to temp.png without returning data
				String model = android.os.Build.MODEL;
				if (resultCode == RESULT_OK && model != null && model.equalsIgnoreCase("M040")) {
					// No data but RESULT_OK on M040 means the photo is only in temp.png, which is
					// loaded with 480 and 800 as the size arguments.
					Bitmap bitmap = GraphicsUtil
							.compressImageFromFile(rootPath.getAbsolutePath() + "/" + "temp.png", 480, 800);
					setPicToView(bitmap);
				}
			}
			break;
		// Gallery pick: the returned content Uri is compressed and then saved like a camera photo.
		case TAKEPHOTO_REQUEST:
			if (data != null) {
				Uri uri = data.getData();
				try {
					Bitmap bitmap = GraphicsUtil
							.compressImageFromFile(this, uri);
					setPicToView(bitmap);
				} catch (OutOfMemoryError e) {
					showToast("内存溢出，请释放内存!");
				}
			}
			break;
		// Results under request code 3 are treated like in-app camera bytes.
		case 3:
			if (data != null) {
				try {
					setPicToView(data);
				} catch (OutOfMemoryError e) {
					showToast("内存溢出，请释放内存!");
				}
			}
		}
	}

	/**
	 * Decodes the "camera_photo" bytes and then does the same save, crop and display steps as the
	 * Bitmap overload.
	 */
	private void setPicToView(Intent picdata) {
		if (picdata != null) {
			/* 取得相片 */
			byte[] b = picdata.getByteArrayExtra("camera_photo");
			if (b != null) {
				Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
				try {
					String id = (String) currentPhotoView.getTag();
					FileOutputStream outStream = new FileOutputStream(rootPath
							.getAbsolutePath()
							+ "/"
							+ id + ".jpg");
					// Saved as JPEG at quality 50 under the tapped certificate's key, which is
					// where getFileList looks.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
					outStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					// A partly written file is removed on failure, so getFileList won't count that
					// certificate as present.
					new File(rootPath.getAbsolutePath() + "/" + currentPhotoView.getTag() + ".jpg").delete();
					showToast("图片保存失败");
					return;
				}
				// The full bitmap is recycled only when imageCrop returned a different bitmap,
				// since the crop is still shown afterwards.
				Bitmap bitmapThumbnail = GraphicsUtil.imageCrop(bitmap);
				if (bitmapThumbnail != bitmap) {
					bitmap.recycle();
				}

				currentPhoto = bitmapThumbnail;
				handler.sendEmptyMessage(3);
			}

		}
	}

	private void setPicToView(Bitmap bitmap) {
		if (bitmap != null) {
			try {
				// The file name comes from the tag set on item click, so currentPhotoView must
				// already be set.
				String id = (String) currentPhotoView.getTag();
				FileOutputStream outStream = new FileOutputStream(rootPath
						.getAbsolutePath()
						+ "/"
						+ id + ".jpg");
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
				outStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				new File(rootPath.getAbsolutePath() + "/" + currentPhotoView.getTag() + ".jpg").delete();
				showToast("图片保存失败");
				return;
			}
			Bitmap bitmapThumbnail = GraphicsUtil.imageCrop(bitmap);
			if (bitmapThumbnail != bitmap) {
				bitmap.recycle();
			}

			currentPhoto = bitmapThumbnail;
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Message 2 opens the pick dialog and message 3 shows currentPhoto in currentPhotoView; both
	 * run on the thread that created this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				showPickDialog();
				break;
			case 3:
				android.widget.LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				param.setMargins(GraphicsUtil.dip2px(MBConfirmBuyActivity.this,
						6), 0, 0, 0);
				currentPhotoView.setImageBitmap(currentPhoto);
				break;
			}
		}
	};

	/**
	 * Deletes <key>.jpg for each certificate key; failures are only logged.
	 */
	public void deletePhotoCache() {
		try {

			for (String aertificate : aertificateList) {
				String path = rootPath.getAbsolutePath() + "/" + aertificate
						+ ".jpg";
				File file = new File(path);
				if (file != null && file.exists() && file.isFile()) {
					file.delete();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns one FormFile per certificate, in aertificateList order, or null as soon as any of
	 * the three files is missing; for example, with only two photos saved, the result is null
	 * rather than two entries.
	 */
	public FormFile[] getFileList() {
		ArrayList<FormFile> formList = new ArrayList<FormFile>();

		FormFile[] formFiles = null;
		for (String name : aertificateList) {
			String path = rootPath.getAbsolutePath() + "/" + name + ".jpg";
			File file = new File(path);
			if (!file.exists()) {
				return formFiles;
			}
			FormFile formFile = new FormFile(file.getName(), file, null, null);
			formList.add(formFile);
		}

		formFiles = new FormFile[formList.size()];
		for (int i = 0; i < formList.size(); i++) {
			formFiles[i] = formList.get(i);
		}

		return formFiles;
	}

	@Override
	public void handler(int code, int state) {

	}

	/**
	 * Success callback: it always clears httpOrderSave so another submission can start.
	 */
	@Override
	public void handler(Object object) {
		dismissProgress();
		httpOrderSave = null;
		if (object != null) {

			String message = null;
			boolean result = false;
			if (object instanceof ResultBean) {
				message = ((ResultBean) object).getMessage();
				result = ((ResultBean) object).isResult();
			} else if (object instanceof OrderBean) {
				message = ((OrderBean) object).getMessage();
				result = ((OrderBean) object).isResult();
			}

			// A non-empty server message takes priority and goes to checkMessageState; only an
			// empty message with result true moves on to payment.
			if (message != null && message.length() > 0) {
				checkMessageState(message);
				return;
			} else if (result) {
				// The order number from the OrderBean reply is passed to MBAlipayActivity together
				// with the product fields.
				String orderNumber = ((OrderBean) object).getData().getOrderNumber();
				Bundle bundle = new Bundle();
				bundle.putString("productPrice", productPrice);
				bundle.putString("productName", productName);
				bundle.putString("packageStandard", packageStandard);
				bundle.putString("productId", productId);
				bundle.putString("orderNumber", orderNumber);
				switchView(this, MBAlipayActivity.class, bundle);
			}

		}
	}

	@Override
	public void handler(int state, Object object) {
		dismissProgress();
	}

	/**
	 * Failure callback: it clears the request so the user can retry, then shows the error text in
	 * a dialog.
	 */
	@Override
	public void handler(String error) {
		dismissProgress();
		httpOrderSave = null;
		showDialog(error);
	}

}
