/*
 * Lets the user pick a point on a map and returns it to the calling activity as longitude and
 * latitude extras. Positions are held in mPoint as integer degrees times 100000, so 116.39712
 * becomes 11639712. The map view posts messages to the handler: message 1 means the renderer is
 * ready, 6 carries a touch, and 100 updates the zoom buttons. The start position is tried in
 * order: the coordinates in the intent, then the coordinates stored on MBApplication, then the
 * first location delivered to update(). Each placement swaps one marker, and submit writes the
 * chosen point back to MBApplication before finishing.
 */
package com.ellaza.filedwork;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ellaza.filedwork.resource.DemoMapView;
import com.ellaza.map.CustomAnnotation;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.Vector2D;

import java.util.Observable;

/**
 * 采集选择地图
 * */
public class MBCollectMapActivity extends BaseActivity implements View.OnClickListener {
	/* 地图View */
	private DemoMapView mDemoMapView;
	/**
	 * Null until the handler receives message 1, so every click and update path checks it before
	 * use.
	 */
	private MapRenderer mRenderer;
	/**
	 * The one position marker; each path removes the old one before adding its replacement, so at
	 * most one is shown.
	 */
	private CustomAnnotation customerPointAnnotation;
	/* 地图放大 */
	private ImageView mZoomInImageView = null;
	/* 地图缩小 */
	private ImageView mZoomOutImageView = null;
	/* 定位 */
	private ImageButton btnPosition;
	/* 提交位置 */
	private Button btnSubmitPosition;
	/* 返回 */
	private ImageButton btnBack;

	/* 地图中心位置 */
	private Point mPoint;
	/* 是否缩放级别 */
	private boolean isZoom;
	/* 是否首次定位 */
	private boolean firstLocation;
	
	/**
	 * Latitude from the intent; 0 means none was supplied, and update() then may centre on the
	 * device location.
	 */
	private double latitudeCache;
	
	private double longitudeCache;

	public static final int REQUEST_CODE_CUSTOMER = 200001;
	public static final int REQUEST_CODE_STORE = 200002;
	public static final int REQUEST_CODE_COMPETITIVE = 200003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collect_map);
		
		Bundle bundle  = getIntent().getExtras();
		// getDouble returns 0.0 for a missing key, which sends the handler to its fallback
		// coordinates.
		latitudeCache = bundle.getDouble("latitude");
		longitudeCache = bundle.getDouble("longitude");
		
		((MBApplication) this.getApplication()).detach(this);
		((MBApplication) this.getApplication()).attach(this);
		// Starts at (0,0), which submit treats as no position chosen.
		mPoint = new Point();
		initMap();
		initView();
	}

	private void initMap() {
		mDemoMapView = (DemoMapView) findViewById(R.id.glView_mapview);
		mDemoMapView.showCarIcon(false);
		// The handler receives readiness, touch and zoom-state messages from the map view.
		mDemoMapView.setZoomHandler(handler);
	}

	private void initView() {
		mZoomInImageView = (ImageView) findViewById(R.id.btn_zoom_in);
		mZoomOutImageView = (ImageView) findViewById(R.id.btn_zoom_out);
		mZoomInImageView.setOnClickListener(this);
		mZoomOutImageView.setOnClickListener(this);
		
		btnPosition = (ImageButton) findViewById(R.id.btn_location);
		btnPosition.setOnClickListener(this);
		
		btnSubmitPosition = (Button) findViewById(R.id.btn_submit_positon);
		btnSubmitPosition.setOnClickListener(this);
		
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		case R.id.btn_location:
			// Marks the location as handled, so later update() calls no longer recentre the map.
			firstLocation = true;
			if (mRenderer != null) {
				// Scales degrees to the integer world units used everywhere in this class; the
				// cast truncates.
				mPoint.set((int) (MBApplication.longitude * 100000), (int) (MBApplication.latitude * 100000));
				if (null != mPoint && mPoint.x > 0) {
					mRenderer.setWorldCenter(mPoint);
				} else {
					// A non-positive x means no usable stored longitude, so the car position is
					// used and the centre is left unchanged.
					mPoint = mDemoMapView.getCarPosition();
				}
				// Pivot 0.4, 1.0 is the phone anchor used everywhere except the pad branch of the
				// touch case.
				Vector2D pivot = new Vector2D(0.4f, 1.0f);
				if (null != customerPointAnnotation) {
					mRenderer.removeAnnotation(customerPointAnnotation);
				}
				customerPointAnnotation = new CustomAnnotation(2, mPoint, 10000, pivot,
						BitmapFactory.decodeResource(getResources(), R.drawable.img_setting_start));
				customerPointAnnotation.setClickable(false);
				mRenderer.addAnnotation(customerPointAnnotation);
			}
			break;
		case R.id.btn_zoom_in:
			if ((mDemoMapView != null) && (mRenderer != null)) {
				mDemoMapView.mapZoomIn(mZoomInImageView, mZoomOutImageView);
			}
			// Recorded so that update() will not reset the zoom level the user picked.
			isZoom = true;
			break;
		case R.id.btn_zoom_out:
			if ((mDemoMapView != null) && (mRenderer != null)) {
				mDemoMapView.mapZoomOut(mZoomInImageView, mZoomOutImageView);
			}
			isZoom = true;
			break;
		case R.id.btn_submit_positon:
			// Ignores submit while no point has been set, for example before any position or
			// touch.
			if (null == mPoint || (mPoint.x == 0 && mPoint.y == 0)) {
				break;
			}
			Intent data = new Intent();
			// Undoes the times-100000 scaling, e.g. 11639712 / 100000.0 = 116.39712, and also
			// stores the result on the application.
			MBApplication.longitude = mPoint.x / 100000.0;
			MBApplication.latitude = mPoint.y / 100000.0;
			data.putExtra("longitude", MBApplication.longitude);
			data.putExtra("latitude", MBApplication.latitude);
			this.setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	/* 缩放级别的处理 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Message 1 arrives once the renderer exists; it is fetched here and kept for all
				// later calls.
				mRenderer = mDemoMapView.getMapRenderer();
				if(null != mRenderer) {
					// 设置缩放大小
					if(longitudeCache > 0 && latitudeCache > 0) {
						Vector2D pivot = new Vector2D(0.4f, 1.0f);
						if (null != customerPointAnnotation) {
							mRenderer.removeAnnotation(customerPointAnnotation);
						}
						mPoint.set((int) (longitudeCache * 100000), (int) (latitudeCache * 100000));
						mRenderer.setWorldCenter(mPoint);
						int left = Math.min(mPoint.x, mPoint.x);
						int right = Math.max(mPoint.x, mPoint.x);
						int top = Math.min(mPoint.y, mPoint.y);
						int bottom = Math.max(mPoint.y, mPoint.y);
						customerPointAnnotation = new CustomAnnotation(2, mPoint, 10000, pivot,
								BitmapFactory.decodeResource(getResources(), R.drawable.img_setting_start));
						customerPointAnnotation.setClickable(false);
						mRenderer.addAnnotation(customerPointAnnotation);
						// fitWorldArea runs only when all four edges are nonzero.
						if (Math.abs(left) > 0 && Math.abs(right) > 0 && Math.abs(top) > 0 && Math.abs(bottom) > 0) {
							Rect area = new Rect(left, top, right, bottom);
							mRenderer.fitWorldArea(area);
						}
						return;
					}
					
					if(MBApplication.longitude > 0 && MBApplication.latitude > 0) {
						mPoint.set((int) (MBApplication.longitude * 100000), (int) (MBApplication.latitude * 100000));
						mRenderer.setWorldCenter(mPoint);
						Vector2D pivot = new Vector2D(0.4f, 1.0f);
						if (null != customerPointAnnotation) {
							mRenderer.removeAnnotation(customerPointAnnotation);
						}
						customerPointAnnotation = new CustomAnnotation(2, mPoint, 10000, pivot,
								BitmapFactory.decodeResource(getResources(), R.drawable.img_setting_start));
						customerPointAnnotation.setClickable(false);
						mRenderer.addAnnotation(customerPointAnnotation);
					}
				}
				break;
			case 6:
				// The touch event is carried in obj; its screen position is converted to world
				// units and becomes the chosen point.
				MotionEvent event = (MotionEvent) msg.obj;
				PointF mPointF = new PointF(event.getX(), event.getY());
				if(null != mRenderer) {
					mPoint = mRenderer.screen2World(mPointF);
					WindowManager wm = getWindowManager();
					Display display = wm.getDefaultDisplay();
					display.getWidth();
					int mH = display.getHeight();
					//注记的位置动态调整
					Vector2D pivot = null;
					// Screens 900 pixels tall or more get a larger vertical pivot, 2.4 instead of
					// 1.0, for the marker.
					if( (int)mH >= 900){
						//PAD
						pivot = new Vector2D(0.4f,2.4f);
					}else {
						//PHONE
						pivot = new Vector2D(0.4f,1.0f);
					}
					if (null != customerPointAnnotation) {
						mRenderer.removeAnnotation(customerPointAnnotation);
					}
					customerPointAnnotation = new CustomAnnotation(2, mPoint, 10000, pivot,
							BitmapFactory.decodeResource(getResources(), R.drawable.img_setting_start));
					customerPointAnnotation.setClickable(false);
					mRenderer.addAnnotation(customerPointAnnotation);
				}
				break;
			case 100:
				// The map view sends whether each zoom direction is still possible, so the buttons
				// can be disabled at the limits.
				Bundle b = msg.getData();
				mZoomInImageView.setEnabled(b.getBoolean("zoomIn"));
				mZoomOutImageView.setEnabled(b.getBoolean("zoomOut"));
				break;
			}
		};
	};

	@Override
	public void onPause() {
		super.onPause();
		// Forwards the lifecycle to the map view, whose rendering follows the activity's pause and
		// resume.
		if (null != mDemoMapView) {
			mDemoMapView.onPause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null != mDemoMapView) {
			mDemoMapView.onResume();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != mDemoMapView) {
			mDemoMapView.onDestroy();
		}
		((MBApplication) this.getApplication()).detach(this);
		// Cleared after its onDestroy so no later call reaches the destroyed view.
		mDemoMapView = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void dialogDismissHandler() {
	}

	@Override
	public void update(Observable observable, Object data) {
		// The data is cast to Location without a check, so any other payload would throw
		// ClassCastException.
		Location bdLocation = (Location) data;
		// Centres on the device only once, only with positive coordinates, only when the intent
		// gave no latitude and only after the renderer exists.
		if(!firstLocation && bdLocation.getLongitude() > 0f && bdLocation.getLatitude() > 0f
				&& latitudeCache == 0 && null != mRenderer) {
			mPoint.set((int) (bdLocation.getLongitude() * 100000), (int) (bdLocation.getLatitude() * 100000));
			mRenderer.setWorldCenter(mPoint);
			// Zoom level 0 is applied only if the user has not yet zoomed.
			if(!isZoom) {
				mRenderer.setZoomLevel(0.0f);
			}
			mDemoMapView.showCarIcon(false);
			// Blocks further recentring by later location updates.
			firstLocation = true;
			Vector2D pivot = new Vector2D(0.4f, 1.0f);
			if (null != customerPointAnnotation) {
				mRenderer.removeAnnotation(customerPointAnnotation);
			}
			customerPointAnnotation = new CustomAnnotation(2, mPoint, 10000, pivot,
					BitmapFactory.decodeResource(getResources(), R.drawable.img_setting_start));
			customerPointAnnotation.setClickable(false);
			mRenderer.addAnnotation(customerPointAnnotation);
		}
	}

}
