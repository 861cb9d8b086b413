/*
 * Lets the user photograph themselves for a check-in or check-out, then uploads that photo with
 * the current coordinates and hands the server's reply back to the caller. onCreate clears any
 * leftover photo. Tapping the image opens showPickDialog, which starts a camera activity.
 * onActivityResult passes the returned image to setPicToView, which writes it to
 * rootPath/photoName and shows a cropped preview. Submit runs startAttendance, which reads that
 * same file through getFileList and starts MBHttpAttendancePicSave. The success callback
 * handler(Object) ends the screen. The file on disk is the only link between capture and upload,
 * so its name and directory must stay in step across these methods.
 */
package com.ellaza.filedwork;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.activeandroid.util.Log;
import com.ellaza.filedwork.http.MBHttpAttendancePicSave;
import com.ellaza.filedwork.http.upload.FormFile;
import com.ellaza.filedwork.util.CommonUtils;
import com.ellaza.filedwork.util.DateUtils;
import com.ellaza.filedwork.util.GraphicsUtil;
import com.ellaza.filedwork.util.ToolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class MBAttendancePhotoActivity extends BaseActivity implements BaseActivity.MBCallBack, View.OnClickListener {
	/**
	 * 传递出去的返回值
	 */
	public static final String RESULT = "result";
	/**
	 * 判断是签到还是签退
	 */
	public static final String CHECK_TYPE = "check_type";
	/**
	 * 请求码
	 */
	public static final int REQUEST_CODE = 10001;
	/**
	 * 拍照图片返回值
	 */
	private static final int CAMERA_WITH_DATA = 1001;

	/**
	 * Set in onCreate, so every method that builds the photo path depends on onCreate having run
	 * first.
	 */
	private static File rootPath;
	/**
	 * 上下文
	 */
	private Context context = this;
	/**
	 * 照片的路径
	 */
	private String photoPath;
	/**
	 * 照片名字
	 */
	private String photoName = "photo.jpg";
	/**
	 * 返回
	 */
	private ImageButton btnBack;
	/**
	 * 提交
	 */
	private Button btnSubmit;
	/**
	 * 照片
	 */
	private ImageView imgPhoto;
	/**
	 * 签到请求对象
	 */
	private MBHttpAttendancePicSave connectAttendanceSubmit;

	/**
	 * 签到类型
	 */
	private int checkType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_photo);
		imgPhoto = (ImageView) findViewById(R.id.img_photo);
		imgPhoto.setOnClickListener(this);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		// getExtras() must be non-null, so the caller has to send extras. A missing CHECK_TYPE
		// reads as 0, and startAttendance treats any value other than 1 as a check-out.
		checkType = getIntent().getExtras().getInt(CHECK_TYPE);
		rootPath = new File("/sdcard/filedwork/attendance");
		if (!rootPath.exists()) {
			rootPath.mkdirs();
		}

		if (!ToolUtil.checkSDCard()) {
			showToast("请检查SD卡");
		} else {
			// Removing the previous photo means getFileList returns null until a new photo is
			// taken, so Submit cannot upload a stale image from an earlier run.
			deleteFile();
		}
		// A file URI for the photo file. It is passed as EXTRA_OUTPUT to the system camera on the
		// M040 model.
		photoPath = "file:///" + rootPath.getAbsolutePath() + "/" + photoName;
	}

	/***
	 * 签到失败
	 */
	@Override
	public void handler(String error) {
	}

	/***
	 * 签到成功
	 */
	@Override
	public void handler(Object result) {
		// Success path: result must be a String or the cast throws. REQUEST_CODE (10001) is used
		// as the result code, so the caller matches on that value.
		dismissProgress();
		Intent it = new Intent();
		it.putExtra(RESULT, (String) result);
		setResult(REQUEST_CODE, it);
		finish();
	}

	@Override
	public void handler(int code, int state) {
	}

	@Override
	public void handler(int state, Object object) {
	}

	/***
	 * 获取文件
	 */
	private FormFile[] getFileList() {
		// Returns a one-element array only when the photo file exists. It returns null when the
		// file is absent or an exception is caught, and startAttendance uses that null as "no
		// photo chosen".
		try {
			String path = rootPath.getAbsolutePath() + "/" + photoName;
			FormFile[] fileList = new FormFile[1];
			File f = new File(path);
			if (f.exists()) {
				FormFile file = new FormFile(f.getName(), f, null, null);
				fileList[0] = file;
				return fileList;
			}
		} catch (Exception e) {
			Log.d(getClass().getSimpleName(), e.toString());
		}
		return null;
	}

	/**
	 * 删除文件
	 */
	private void deleteFile() {
		String path = rootPath.getAbsolutePath() + "/" + photoName;
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
	}

	/***
	 * 上传签到信息
	 */
	private void startAttendance(int type) {
		if (getFileList() == null) {
			showToast("请选择图片!");
		} else {
			showProgress();
			Map<String, String> parmas = new HashMap<String, String>();
			String geoText = "";
			// Both coordinates exactly 0 are treated as having no position, and an empty geoText
			// is sent.
			if (MBApplication.longitude == 0 && MBApplication.latitude == 0) {
				parmas.put("record.geoText", geoText);
			} else {
				geoText = MBApplication.longitude + " " + MBApplication.latitude;
				// Key is the time string followed by monitorId, with every hyphen removed. For
				// example, "a-b" + "c-d" becomes "abcd".
				String key = DateUtils.getTime() + share.getString("monitorId");
				key = key.replaceAll("-", "");
				try {
					geoText = ToolUtil.encode(geoText, key);
					parmas.put("record.geoText", geoText);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// type 1 selects the check-in URL and any other value the check-out URL. getFileList
			// is called again here to build the upload list.
			connectAttendanceSubmit = new MBHttpAttendancePicSave(this, parmas, getFileList(), (type == 1 ? MBHttpURL
					.getAttendanceCheckInUrl() : MBHttpURL.getAttendanceCheckOutUrl()), this);
			connectAttendanceSubmit.start();
		}
	}

	@Override
	protected void dialogDismissHandler() {
		// Null until the first submit. Cancelling stops an upload still running when the progress
		// dialog is dismissed.
		if (connectAttendanceSubmit != null) {
			connectAttendanceSubmit.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			// Skips rapid repeat taps so one press does not start two uploads.
			if (!CommonUtils.isFastDoubleClick()) {
				startAttendance(checkType);
			}
			break;
		case R.id.img_photo:
			showPickDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * 拍照Activity启动回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. The branch depends only on whether data is present and on the
		// device model.
		switch (requestCode) {
		case CAMERA_WITH_DATA:// 带有data返回的照片数据
			if (data != null) {
				String model = Build.MODEL;
				// On M040 the system camera was used, so the image is read back from the returned
				// URI instead of a byte extra.
				if (model != null && model.equalsIgnoreCase("M040")) {
					Uri uri = data.getData();
					if (uri != null) {
						Bitmap bitmap = GraphicsUtil.compressImageFromFile(this, uri);
						setPicToView(bitmap);
					}

				} else {
					try {
						setPicToView(data);
					} catch (OutOfMemoryError ee) {
						this.showToast("内存溢出，请释放内存!");
					}
				}
			} else {
				// With no data, only M040 is handled. The file at rootPath/photoName is loaded at
				// a 480 by 800 target and saved again. On other models nothing happens, for
				// example when capture was cancelled.
				String model = Build.MODEL;
				if (model != null && model.equalsIgnoreCase("M040")) {
					Bitmap bitmap = GraphicsUtil.compressImageFromFile(rootPath.getAbsolutePath() + "/" + photoName, 480, 800);
					setPicToView(bitmap);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param picdata
	 */
	private void setPicToView(Intent picdata) {
		if (picdata != null) {
			// Encoded image bytes are expected under the "camera_photo" extra. If they are absent,
			// nothing is saved or shown.
			byte[] b = picdata.getByteArrayExtra("camera_photo");
			if (b != null) {
				Bitmap mBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
				try {
					FileOutputStream outStreamz = new FileOutputStream(rootPath.getAbsolutePath() + "/" + photoName);
					// Overwrites photoName as a quality-50 JPEG. This file, not the preview, is
					// what getFileList uploads.
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStreamz);
					outStreamz.close();
				} catch (Exception e) {
					e.printStackTrace();
					deleteFile();
					showToast("照片保存失败，请重新拍照");
					return;
				}

				// The preview is a cropped copy, and the full bitmap is recycled once the crop has
				// been taken.
				Bitmap bitmapPhoto = GraphicsUtil.imageCrop(mBitmap);
				if (bitmapPhoto != mBitmap) {
					mBitmap.recycle();
				}
				imgPhoto.setImageBitmap(bitmapPhoto);
			}

		}
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param bitmap
	 */
	private void setPicToView(Bitmap bitmap) {
		if (bitmap != null) {
			try {
				FileOutputStream outStreamz = new FileOutputStream(rootPath.getAbsolutePath() + "/" + photoName);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStreamz);
				outStreamz.close();
			} catch (Exception e) {
				e.printStackTrace();
				deleteFile();
				showToast("照片保存失败，请重新拍照");
				return;
			}
			Bitmap bitmapPhoto = GraphicsUtil.imageCrop(bitmap);
			// Recycles only when imageCrop returned a new bitmap, since recycling the one being
			// displayed would break the ImageView.
			if (bitmapPhoto != bitmap) {
				bitmap.recycle();
			}
			imgPhoto.setImageBitmap(bitmapPhoto);
		}

	}

	/**
	 * 弹出拍照或者选择的对话框
	 */
	private void showPickDialog() {
		new AlertDialog.Builder(this).setTitle("图片").setPositiveButton("拍照", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				// SD card is checked again because it may have been removed since onCreate.
				if (!ToolUtil.checkSDCard()) {
					showToast("请检查SD卡");
				} else {
					String model = Build.MODEL;
					if (model != null && model.equalsIgnoreCase("M040")) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// set file path & format
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(photoPath));
						startActivityForResult(intent, CAMERA_WITH_DATA);
					} else {
						Intent it = new Intent(context, MBCameraActivity.class);
						startActivityForResult(it, CAMERA_WITH_DATA);
					}
				}
			}
		}).show();
	}

	@Override
	public void update(Observable observable, Object data) {

	}
}
