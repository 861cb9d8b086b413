/*
 * Collects a written reason and one photo for an attendance record, then posts both to the
 * attendance-cause URL. The photo comes from the system camera on model M040, which writes
 * temp.png, or from MBCameraActivity on every other model, which returns JPEG bytes in the
 * camera_photo extra. Every route ends in setPicToView, which saves update.jpg under rootPath and
 * shows a cropped preview. startUploadCause sends nothing until both the reason and update.jpg
 * exist. handler(Object) deletes update.jpg only after the server answers 0, so a file left from
 * an earlier visit is previewed again in onCreate.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.activeandroid.util.Log;
import com.ellaza.filedwork.http.MBHttpCollectPicSave;
import com.ellaza.filedwork.http.upload.FormFile;
import com.ellaza.filedwork.model.bean.parser.ResultBean;
import com.ellaza.filedwork.util.CommonUtils;
import com.ellaza.filedwork.util.GraphicsUtil;
import com.ellaza.filedwork.util.ToolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class MBAttendanceCauseActivity extends BaseActivity implements
		BaseActivity.MBCallBack, View.OnClickListener {

	private Context context = this;

	private ImageButton btnBack;
	private Button btnSubmit;

	private EditText editCause;
	private ImageView imgPhoto;

	private String id;

	/**
	 * Static and assigned in onCreate; every other method builds its paths from it, so none of
	 * them may run before onCreate.
	 */
	private static File rootPath;

	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_cause);

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		editCause = (EditText) findViewById(R.id.edit_cause);

		imgPhoto = (ImageView) findViewById(R.id.img_photo);
		imgPhoto.setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		// Sent as record.id with the upload; the starting Intent must carry an ID extra.
		id = bundle.getString("ID");

		rootPath = new File("/sdcard/filedwork/attendance");
		if(!rootPath.exists())
			rootPath.mkdirs();
		photoPath = "file:///"+ rootPath.getAbsolutePath() + "/" + "temp.png";
		
		// A photo picked earlier but not yet uploaded survives in update.jpg, so it is decoded
		// within 480x800 bounds and previewed again.
		String filePath = rootPath.getAbsolutePath() + "/" + "update.jpg";
		File file = new File(filePath);
		if(file.exists()) {
			Bitmap photoBitmap = GraphicsUtil.compressImageFromFile(
					filePath, 480, 800);
			Bitmap imageBitmap = GraphicsUtil.imageCrop(photoBitmap);
			// imageCrop may return its own input, so the source is recycled only when a different
			// bitmap came back, keeping the displayed one usable.
			if(imageBitmap != photoBitmap)
				photoBitmap.recycle();	
			imgPhoto.setImageBitmap(imageBitmap);
		}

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
		ResultBean bean = (ResultBean) object;
		if (bean != null) {
			String message = bean.getMessage();
			checkMessageState(message);
			// Only message 0 counts as success: the staged photo is removed so the next record
			// starts empty, result code 0 goes to the caller, and the activity closes. Any other
			// message leaves update.jpg in place for a retry.
			if (message.equals("0")) {

				if (!ToolUtil.checkSDCard())
					showToast("请检查SD卡");
				else
					deleteFile();
				showToast("提交成功!");
				setResult(0);
				finish();
			}
		}

	}

	// 返回需要上传的图片路径
	private FormFile[] getFileList() {
		try {
			String filePath = rootPath.getAbsolutePath() + "/" + "update.jpg";

			// update.jpg is the only file ever uploaded. The method returns null when that file is
			// absent or on any exception, which startUploadCause treats as no photo chosen.
			FormFile[] files = new FormFile[1];
			File file = new File(filePath);

			if (file.exists()) {
				FormFile formfile = new FormFile(file.getName(), file, null,
						null);
				files[0] = formfile;
				return files;
			}
		} catch (Exception e) {

			Log.d(this.getClass().getSimpleName(), e.toString());
		}
		return null;
	}

	// 删除已上传的文件
	private void deleteFile() {
		String filePath = rootPath.getAbsolutePath() + "/" + "update.jpg";
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

	// 提交考勤原因及照片
	private void startUploadCause() {
		if (!isNetworkConnected(this))
			showToast("网络不可用!");
		else {
			String cause = editCause.getText().toString();
			// Whitespace-only text counts as empty. Both checks run before showProgress, so a
			// rejected submit never leaves a spinner showing.
			if (cause == null || cause.trim().equals("")) {
				showToast("请填写原因!");
				return;
			}
			if(getFileList() == null){
				showToast("请选择照片!");
				return;
			}				
			showProgress();
			try {
				Map<String, String> textParams = new HashMap<String, String>();
				
				// The response arrives through handler(Object) on success or handler(String) with
				// an error message.
				textParams.put("record.id", id);
				textParams.put("record.whyDetail", cause);

				MBHttpCollectPicSave connectFeedbackSubmit = new MBHttpCollectPicSave(
						this, textParams, getFileList(),
						MBHttpURL.getAttendanceCauseUrl(), this);
				connectFeedbackSubmit.start();

			} catch (Exception e) {
				Log.d(this.getClass().getSimpleName(), e.toString());
			}

		}
	}

	@Override
	public void handler(String error) {
		dismissProgress();
		showDialog(error);
	}

	@Override
	protected void dialogDismissHandler() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			// isFastDoubleClick filters rapid repeat taps so that one record is not submitted
			// twice.
			if (!CommonUtils.isFastDoubleClick())
				startUploadCause();
			break;
		case R.id.img_photo:
			showPickDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择照片
		switch (requestCode) {
		// Request 1 returns a content Uri in data. An OutOfMemoryError while decoding is shown as
		// a toast instead of ending the activity.
		case 1:
			if (data != null) {
				Uri uri = data.getData();
				try {
					Bitmap photoBitmap = GraphicsUtil.compressImageFromFile(
							this, uri);
					setPicToView(photoBitmap);
				} catch (OutOfMemoryError e) {
					showToast("内存溢出，请释放内存!");
				}
			}
			break;
		// On M040 the camera may return a Uri, or no data at all, in which case only the file
		// written to temp.png is read. Other models return bytes from MBCameraActivity, handled by
		// setPicToView(Intent).
		case 1001:

			if (data != null) {
				String model = android.os.Build.MODEL;
				if (model != null&& model.equalsIgnoreCase("M040")) {
					Uri uri = data.getData();
					if (uri != null) {
						Bitmap photoBitmap = GraphicsUtil.compressImageFromFile(
								this, uri);
						setPicToView(photoBitmap);
					}
					break;
				}
				
				
				try {
					setPicToView(data);
				} catch (OutOfMemoryError e) {
					showToast("内存溢出，请释放内存!");
				}
				
			} else {
				String model = android.os.Build.MODEL;		
				if (resultCode == RESULT_OK && model != null&& model.equalsIgnoreCase("M040")) {
					String filePath = rootPath.getAbsolutePath() + "/" + "temp.png";
					Bitmap photoBitmap = GraphicsUtil.compressImageFromFile(filePath, 480, 800);
					setPicToView(photoBitmap);
				} 
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	 private void setPicToView(Intent picdata) {
		 if(picdata != null) {
			 // Missing bytes leave both the preview and update.jpg unchanged.
			 byte[] mContent = picdata.getByteArrayExtra("camera_photo");
			 if(mContent != null) {
				 Bitmap photoBitmap = BitmapFactory.decodeByteArray(mContent, 0,
							mContent.length);
				 
				 try {
					 FileOutputStream outStream = new FileOutputStream(
							 rootPath.getAbsolutePath() + "/" + "update.jpg");
					 // A quality-50 JPEG overwrites update.jpg, the file getFileList uploads. A
					 // write failure removes the file and leaves the preview unchanged.
					 photoBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
					 outStream.close();
				 } catch (Exception e) {
					 e.printStackTrace();
					 deleteFile();
					 showToast("照片保存失败，请重新拍照");
					 return;
				 }
				 
				 Bitmap imageBitmap = GraphicsUtil.imageCrop(photoBitmap);
				 if (imageBitmap != photoBitmap) {
					 photoBitmap.recycle();
				 }
				 imgPhoto.setImageBitmap(imageBitmap);
				 
			 }
		 }
	 }
	
	/**
	 * Same save-then-preview path for an already decoded bitmap; a null bitmap from a failed
	 * decode is ignored.
	 */
	private void setPicToView(Bitmap photoBitmap) {
		if(photoBitmap != null) {
			try {
				FileOutputStream outStream = new FileOutputStream(
						rootPath.getAbsolutePath() + "/" + "update.jpg");
				photoBitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
				outStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				deleteFile();
				showToast("照片保存失败，请重新拍照");
				return;
			}
			
			Bitmap imageBitmap = GraphicsUtil.imageCrop(photoBitmap);
    		if(imageBitmap != photoBitmap)
    			photoBitmap.recycle();				
			imgPhoto.setImageBitmap(imageBitmap);			
		}
		
	}	
	
	// 弹出选择来源的对话框
	private void showPickDialog() {
		new AlertDialog.Builder(this)
				.setTitle("图片")
				.setPositiveButton("拍照", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						if (!ToolUtil.checkSDCard()) {
							showToast("请检查SD卡");

						} else {
							
                            String model = android.os.Build.MODEL;		
                            // Both branches use request code 1001 so that onActivityResult handles
                            // their results together; the M040 branch passes the output Uri so the
                            // picture lands in temp.png.
                            if (model != null&& model.equalsIgnoreCase("M040")) { 

    							Intent pickIntent = new Intent(
    									"android.media.action.IMAGE_CAPTURE");
    							pickIntent
    									.setAction("android.media.action.IMAGE_CAPTURE");
    							pickIntent.putExtra("output", Uri.parse(photoPath));
    							startActivityForResult(pickIntent, 1001);
                            	
                            	
                            }else{

      							Intent intent = new Intent(context, MBCameraActivity.class);
    							startActivityForResult(intent, 1001);	
                            	
                            }
								
								
						}

					}
				}).show();

	}

	@Override
	public void update(Observable observable, Object data) {

	}

}
