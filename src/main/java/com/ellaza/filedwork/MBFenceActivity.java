/*
 * Draws a fence outline, given as text in the FENCE extra, as a polyline on a map, with zoom
 * buttons and the current position. onCreate parses the text into integer Points in arrayPoint.
 * Nothing is drawn until message 1 arrives, when handleMessage takes the MapRenderer and calls
 * showFence. update receives Location objects and stores them in currentPoint. Once a renderer
 * exists, update also re-centres the map, moves the car marker and calls showFence, so the fitted
 * area covers the current position too.
 */
package com.ellaza.filedwork;

import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.ellaza.filedwork.resource.DemoMapView;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.PolylineOverlay;

import java.util.ArrayList;
import java.util.Observable;

/**
 * 地图界面<br>
 */
public class MBFenceActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Current position in the same scaled units as the fence points. Its x stays 0 until the first
	 * update, and showFence reads 0 as no position yet.
	 */
	private Point currentPoint = new Point();
	private ImageButton btnBack;
	private ArrayList<Point> arrayPoint;
	private DemoMapView mDemoMapView;
	private MapRenderer mRenderer;
	private ImageButton mZoomInImageView;
	private ImageButton mZoomOutImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_expand_fence);
		((MBApplication) getApplication()).detach(this);
		((MBApplication) getApplication()).attach(this);
		mDemoMapView = (DemoMapView) findViewById(R.id.mapview_detail);
		// Gives the map view the Handler whose message 100 sets the zoom buttons and whose message
		// 1 starts drawing.
		mDemoMapView.setZoomHandler(handler);
		mZoomInImageView = (ImageButton) findViewById(R.id.btn_zoom_in);
		mZoomOutImageView = (ImageButton) findViewById(R.id.btn_zoom_out);
		mZoomInImageView.setOnClickListener(this);
		mZoomOutImageView.setOnClickListener(this);
		btnBack=(ImageButton)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		String fence = this.getIntent().getExtras().getString("FENCE");
		// Without a FENCE value, arrayPoint stays null and showFence draws nothing.
		if (fence != null) {
			arrayPoint=getPointes(fence);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDemoMapView != null) {
			mDemoMapView.onDestroy();
		}
		((MBApplication) getApplication()).detach(this);
		mDemoMapView = null;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_zoom_in:// 放大
			mDemoMapView.mapZoomIn(mZoomInImageView, mZoomOutImageView);
			break;
		case R.id.btn_zoom_out// 缩小
		:
			mDemoMapView.mapZoomOut(mZoomInImageView, mZoomOutImageView);
			break;
		}
	}

	/**
	 * Parses comma-separated "lon lat" pairs into Points, scaled by 100000 and truncated toward
	 * zero, with x as longitude and y as latitude. For example, "116.5 39.25, 116.75 39.5" gives
	 * (11650000, 3925000) and (11675000, 3950000).
	 */
	private ArrayList<Point> getPointes(String geoText) {

		TextUtils.StringSplitter spinnerSplitter = new TextUtils.SimpleStringSplitter(',');
		spinnerSplitter.setString(geoText);
		ArrayList<Point> pointArray = new ArrayList<Point>();
		for (String str : spinnerSplitter) {
			Point point = new Point();
			TextUtils.StringSplitter valueSplitter = new TextUtils.SimpleStringSplitter(
					' ');
			// Trimming drops the space after each comma, so the first token is the longitude.
			valueSplitter.setString(str.trim());
			ArrayList<String> pointList = new ArrayList<String>();
			for (String ss : valueSplitter) {
				pointList.add(ss);
			}
			int lon = (int) (Double.valueOf(pointList.get(0).trim()) * 100000.0);
			int lat = (int) (Double.valueOf(pointList.get(1).trim()) * 100000.0);
			point.x = lon;
			point.y = lat;
			pointArray.add(point);
		}
		return pointArray;

	}

	/**
	 * Fits the renderer to the bounding box of the points, widened to the current position when
	 * one is known, then adds the points as a polyline. It is only reached after message 1 has set
	 * mRenderer.
	 */
	private void showFence(ArrayList<Point> arrayPoint) {
		int xMin=0;
		int xMax=0;
		int yMin=0;
		int yMax=0;
		if (arrayPoint != null&&arrayPoint.size()>0) {
			int size = arrayPoint.size();
			Point[] point = new Point[size];
			for (int i = 0; i < size; i++) {
				point[i] = arrayPoint.get(i);
				 // The first point seeds all four bounds, so the starting zeros never enter the
				 // min/max.
				 if(i==0){
					 xMin=point[i].x;
					 xMax=point[i].x;
					 yMin=point[i].y;
					 yMax=point[i].y;
				 }else{
					 xMin = Math.min(xMin, point[i].x);
					 xMax = Math.max(xMax, point[i].x);
					 yMin = Math.min(yMin, point[i].y);
					 yMax = Math.max(yMax, point[i].y);
				 }
			}
			 // An x of 0 means no position yet. For example, fence x values 100..200 and a
			 // position x of 300 widen xMax to 300.
			 if(currentPoint.x!=0){
				 xMin = Math.min(xMin, currentPoint.x);
				 xMax = Math.max(xMax, currentPoint.x);
				 yMin = Math.min(yMin, currentPoint.y);
				 yMax = Math.max(yMax, currentPoint.y);
			 }
			 // Rect takes left, top, right, bottom, so yMin becomes the top edge.
			 Rect area = new Rect(xMin,yMin,xMax,yMax);
			 mRenderer.fitWorldArea(area);
			PolylineOverlay pl2 = new PolylineOverlay(point, true);
			// ARGB colour, fully opaque red.
			pl2.setColor(0xffAA0000);
			pl2.setStrokeStyle(3);
			pl2.setWidth(10);
			mRenderer.addOverlay(pl2);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Bundle b = msg.getData();
				int arg1 = Integer.valueOf(msg.arg1);
				mZoomInImageView.setEnabled(b.getBoolean("zoomIn")
						);
				mZoomOutImageView.setEnabled(b.getBoolean("zoomOut")
						);
				break;
			// Message 1 is the point where the renderer is fetched; update() only stores the
			// location until then.
			case 1:
				mRenderer = mDemoMapView.getMapRenderer();
				showFence(arrayPoint);
				break;
			default:
				break;
			}
		}
	};


	@Override
	public void update(Observable observable, Object data) {
		Location location = (Location) data;
		// Scaled the same way as the fence points, so both share one coordinate space.
		currentPoint.set((int) (location.getLongitude()*100000.0), (int) (location.getLatitude()*100000.0));
		// Before message 1 the position is only stored; showFence includes it once the renderer
		// arrives.
		if (mRenderer == null) {
			return;
		}
		mRenderer.setWorldCenter(currentPoint);
		mDemoMapView.setCarPosition(currentPoint);
		showFence(arrayPoint);
	}

	@Override
	protected void dialogDismissHandler() {
		
	}

}
