/*
 * Shows a full-screen, title-less dialog that asks the user to take a check-in or check-out photo
 * and saves it as update.jpg. The take-photo layer shows first and is replaced by the preview
 * layer once a capture returns with extras, or on M040 with an OK result. Nothing is uploaded
 * here and the callbacks are empty.
 * Submit returns result code 100 with the launching intent, and Back returns 101, so the caller
 * learns the outcome from the result code and finds the photo on disk.
 */
package com.ellaza.filedwork;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.filedwork.util.GraphicsUtil;
import com.ellaza.filedwork.util.ToolUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 首页拍照上传照片页面
 * 
 */
public class MBAttendancePhotoUploadActivity extends BaseActivity implements View.OnClickListener, BaseActivity.MBCallBack {
	/**
	 * 拍照Activity启动请求码
	 */
	private static final int CAMERA_WITH_DATA = 1001;

	/**
	 * Set in onCreate, so every method that builds the photo path needs onCreate to have run
	 * first.
	 */
	private static File rootPath;

	/**
	 * Different from the photo.jpg used by MBAttendancePhotoActivity, so the two screens never
	 * overwrite each other's photo.
	 */
	private String photoName = "update.jpg";

	private LinearLayout takePhotoLayout;
	private ImageButton takePhotoBtn;

	// 显示照片层
	private LinearLayout showPhotoLayout;
	private ImageView showPhotoImv;
	private Button submitPhotoBtn;

	private String photoPath;

	private TextView textView;

	private int cardType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 定义全屏参数
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		// 获得窗口对象
		Window myWindow = this.getWindow();
		// 设置Activity全屏
		myWindow.setFlags(flag, flag);
		// 设置Activity去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 将对话框背景透明
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.take_photo_dialog);
		textView = (TextView) findViewById(R.id.title_show);

		takePhotoLayout = (LinearLayout) findViewById(R.id.take_photo);
		showPhotoLayout = (LinearLayout) findViewById(R.id.layout_show_photo_show);
		takePhotoLayout.setVisibility(View.VISIBLE);
		showPhotoLayout.setVisibility(View.GONE);
		// Defaults to 1 when the extra is missing. Value 1 shows the start-of-day prompt and any
		// other value the end-of-day prompt.
		cardType = getIntent().getIntExtra("cardType", 1);
		if (cardType == 1) {
			textView.setText("新的一天，从拍照打卡开始！");
		} else {
			textView.setText("忙了一天，拍照打卡后休息吧！");
		}
		takePhotoBtn = (ImageButton) findViewById(R.id.take_photo_btn);
		takePhotoBtn.setOnClickListener(this);

		showPhotoImv = (ImageView) findViewById(R.id.show_photo_imv);
		submitPhotoBtn = (Button) findViewById(R.id.show_photo_submit_btn);
		submitPhotoBtn.setOnClickListener(this);

		rootPath = new File("/sdcard/filedwork/attendance");
		if (!rootPath.exists()) {
			rootPath.mkdirs();
		}

		if (!ToolUtil.checkSDCard()) {
			showToast("请检查SD卡");
		} else {
			// Deletes any earlier update.jpg so the caller never reads a photo left over from a
			// previous run.
			deleteFile();
		}
		photoPath = "file:///" + rootPath.getAbsolutePath() + "/" + photoName;
	}

	@Override
	protected void dialogDismissHandler() {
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

	private void showSaveFailed() {
		deleteFile();
		showToast("照片保存失败，请重新拍照");
		takePhotoLayout.setVisibility(View.VISIBLE);
		showPhotoLayout.setVisibility(View.GONE);
	}

	@Override
	public void handler(int code, int state) {
	}

	@Override
	public void handler(int state, Object object) {
	}

	@Override
	public void handler(Object object) {
	}

	@Override
	public void handler(String error) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo_btn:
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
					Intent it = new Intent(this, MBCameraActivity.class);
					startActivityForResult(it, CAMERA_WITH_DATA);
				}
			}
			break;

		case R.id.show_photo_submit_btn:
			// The incoming intent is returned unchanged. The photo is not attached and stays only
			// in the saved file.
			setResult(100, getIntent());
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets 101 before finishing. The method returns false for every key, including Back,
		// and does not call the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(101);
			finish();
		}
		return false;
	}

	/**
	 * 拍照Activity启动回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CAMERA_WITH_DATA:
			// Requires both data and extras to be present, except for an M040 capture that
			// returned OK. The layers switch before decoding, so a failed decode leaves the preview
			// empty.
			if ((data != null && data.getExtras() != null) || (resultCode == RESULT_OK && "M040".equalsIgnoreCase(Build.MODEL))) {
				takePhotoLayout.setVisibility(View.GONE);
				showPhotoLayout.setVisibility(View.VISIBLE);
				String model = Build.MODEL;
				if (model != null && model.equalsIgnoreCase("M040")) {
					Uri uri = (data != null && data.getData() != null) ? data.getData() : Uri.parse(photoPath);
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
			}
			break;
		default:
			break;
		}
	}

	private void setPicToView(Intent picdata) {
		if (picdata != null) {
			// Encoded image bytes are expected under "camera_photo". If they are missing, no file
			// is written and the preview stays blank.
			byte[] b = picdata.getByteArrayExtra("camera_photo");
			if (b != null) {
				Bitmap mBitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
				try {
					FileOutputStream outStreamz = new FileOutputStream(rootPath.getAbsolutePath() + "/" + photoName);
					// Writes update.jpg as a quality-50 JPEG, which is the copy the caller will
					// find on disk.
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStreamz);
					outStreamz.close();
				} catch (Exception e) {
					e.printStackTrace();
					showSaveFailed();
					return;
				}

				// The preview is a cropped copy, and the full bitmap is recycled after cropping
				// unless imageCrop returned it.
				Bitmap bitmapPhoto = GraphicsUtil.imageCrop(mBitmap);
				if (bitmapPhoto != mBitmap) {
					mBitmap.recycle();
				}
				showPhotoImv.setImageBitmap(bitmapPhoto);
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
				showSaveFailed();
				return;
			}
			Bitmap bitmapPhoto = GraphicsUtil.imageCrop(bitmap);
			// Recycles only when a new bitmap came back, because the same instance may be the one
			// now displayed.
			if (bitmapPhoto != bitmap) {
				bitmap.recycle();
			}
			showPhotoImv.setImageBitmap(bitmapPhoto);
		}
	}

}
