package com.ellaza.filedwork;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import java.io.IOException;

/**
 * Takes one photo with the device camera: a full-screen preview and a shutter button. The JPEG
 * bytes go back to the caller as the byte array extra "camera_photo" (result RESULT_OK); leaving
 * with the back key returns RESULT_CANCELED and no data.
 */
public class MBCameraActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
	public static final String EXTRA_PHOTO = "camera_photo";

	private SurfaceView surfaceView;
	private Button photoButton;
	private Camera camera;
	/**
	 * Set while a picture is being taken, so a second tap does not call takePicture again.
	 */
	private boolean taking;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		surfaceView = (SurfaceView) findViewById(R.id.mSurfaceView1);
		surfaceView.getHolder().addCallback(this);
		photoButton = (Button) findViewById(R.id.photoButton);
		photoButton.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			showToast("无法打开相机");
			return;
		}
		// The surface survives a pause, so the preview is restarted on it here; the first time,
		// surfaceCreated starts it.
		if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
			startPreview(surfaceView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			showToast("无法打开相机");
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		taking = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photoButton:
			if (camera != null && !taking) {
				taking = true;
				camera.takePicture(null, null, jpegCallback);
			}
			break;
		default:
			break;
		}
	}

	private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_PHOTO, data);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	protected void dialogDismissHandler() {
	}

}
