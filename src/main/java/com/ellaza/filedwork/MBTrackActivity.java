/*
 * Shows on a map either the device's own location or the last reported position of another monitor
 * chosen from a list screen, with name, address and time beneath the map. Network replies and map
 * callbacks become messages on the activity's handler, which fills the text fields and moves a
 * single marker. The device location goes through getCurrentTrack, which draws currentPoint and
 * starts a reverse address lookup. Another monitor goes through startTrackPositon, whose reply
 * arrives in handler(Object). currentMonitorID, read from preferences, is compared with the chosen
 * monitorID to pick between the two paths.
 */
package com.ellaza.filedwork;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.ResultBean;
import com.ellaza.filedwork.model.bean.parser.TrackPositonBean;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.resource.DemoMapView;
import com.ellaza.filedwork.util.DateUtils;
import com.ellaza.map.CustomAnnotation;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.Vector2D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * @Description: 车辆轨迹
 */

public class MBTrackActivity extends BaseActivity implements View.OnClickListener,
		BaseActivity.MBCallBack {

	private ImageButton btnLocatoin, btnChange;
	private TextView textTime, textAddress, textName;
	private Button layoutShowTrack;

	/** 地图 */
	private DemoMapView mDemoMapView;
	private MapRenderer mRenderer;
	private ImageButton btnBack;
	private ImageButton mZoomInImageView;
	private ImageButton mZoomOutImageView;
	/**
	 * Position of the chosen monitor, in degrees times 100000; kept apart from currentPoint, which
	 * holds the device's own position.
	 */
	private Point mPoint;

	/**
	 * Handler code for a reply to the last-position request, sent from handler(Object).
	 */
	private static final int TRACK_POSITION = 1000;

	/**
	 * State handed to the loader of the reverse address lookup.
	 */
	private static final int INVERSE_LOCATION = 11111;

	/** 当前监控ID */
	private String currentMonitorID = null;
	/** 跳转过去的监控ID */
	private String monitorID = null;

	/**
	 * The only marker on the map; showPosition removes it before adding the next one, so at most
	 * one is drawn.
	 */
	private CustomAnnotation customerPointAnnotation;

	private MGisSharedPreference share;

	/**
	 * Request code for the monitor list screen; onActivityResult acts on this code only.
	 */
	public static final int REQUEST_CODE = 10001;

	/**
	 * Extra key used both when opening the track show screen and when reading the monitor chosen
	 * on the list screen.
	 */
	public static final String MONITOR_ID = "monitor_id";

	HttpLoader httpTrack;
	HttpLoader httpInverse;
	
	/**
	 * Device position in degrees times 100000, truncated to int, so longitude 116.25 becomes
	 * 11625000; an x above 1 means a position has been set.
	 */
	private Point currentPoint = new Point();
	
	/**
	 * Created on the main thread, so every case below runs there and may touch views. Code 100
	 * carries the zoom-button states, 555555 an address, TRACK_POSITION another monitor's
	 * position, 4 clears the text fields, and 1 draws the device position.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				Bundle bundle = msg.getData();
				mZoomInImageView.setEnabled(bundle.getBoolean("zoomIn"));
				mZoomOutImageView.setEnabled(bundle.getBoolean("zoomOut"));
				break;

			// The address comes from the reverse lookup, while the name and time come from
			// preferences; if no cached time exists, the time field keeps its old text.
			case 555555:
				String address = (String) msg.obj;
				String monitorName = share
						.getString("monitorName");
				textName.setText(monitorName);
				textAddress.setText(address);

				String time = share.getString("chche_time");
				if (time != null) {
					textTime.setText(time);
				}

				break;
			// 获取轨迹信息
			case TRACK_POSITION:
				TrackPositonBean.TrackPositonSubBean subPositionBean = (TrackPositonBean.TrackPositonSubBean) msg.obj;
				// Cleared first so that a failed or empty reply leaves no stale values; when the
				// chosen monitor is the current one, nothing is filled back in.
				textName.setText(null);
				textAddress.setText(null);
				textTime.setText(null);
				if (!TextUtils.equals(currentMonitorID, monitorID)) {
					// A longitude of 1 or less is taken as no fix and reported as missing data; a
					// null bean, which handler(Object) sends when the result flag is false, takes
					// the same branch.
					if (subPositionBean != null
							&& subPositionBean.getMonitorRealTimeInfo()
									.getLongitude() > 1) {

						textName.setText(subPositionBean.getProperties()
								.getName());
						textAddress.setText(subPositionBean.getProperties()
								.getAddress());

						String lastTime = subPositionBean.getProperties()
								.getLasttime();
						// The value is parsed as a long and formatted by DateUtils.msToDate; a
						// non-numeric string throws NumberFormatException here.
						if (lastTime != null && lastTime.length() > 0) {
							long lastTimel = Long.valueOf(lastTime);
							String lastTime2 = DateUtils.msToDate(lastTimel);
							textTime.setText(lastTime2);
						}

						double currentLongitude = subPositionBean
								.getMonitorRealTimeInfo().getLongitude();
						double currentLatitude = subPositionBean
								.getMonitorRealTimeInfo().getLatitude();
						// Scaled the same way as currentPoint, so latitude 39.5 becomes 3950000.
						mPoint.set((int) (currentLongitude * 100000),
								(int) (currentLatitude * 100000));
						// The renderer is fetched here if message 1 has not set it yet; if the map
						// has none, the position is stored in mPoint but not drawn.
						if (mRenderer == null) {
							mRenderer = mDemoMapView.getMapRenderer();
						}
						if (mRenderer != null) {
							showPosition(mRenderer, mPoint);
						}
					} else {
						showToast("没有轨迹数据!");
					}

				}
				break;
			case 4:
				textName.setText(null);
				textAddress.setText(null);
				textTime.setText(null);
				break;
			case 1:
				// Sent by getCurrentTrack; the renderer is looked up again, and the device
				// position is drawn only once currentPoint has been set.
				mRenderer = mDemoMapView.getMapRenderer();
				if (mRenderer != null && currentPoint.x > 1) {
					showPosition(mRenderer, currentPoint);
				}
				break;
			}
		}

		// Centres the map on the point and replaces the marker with a new one there; the caller
		// must pass a non-null renderer.
		private void showPosition(MapRenderer mRenderer2, Point mPoint2) {
			mRenderer2.setWorldCenter(mPoint2);
			Vector2D pivot = new Vector2D(0.4f, 1f);
			if (customerPointAnnotation != null) {
				mRenderer2.removeAnnotation(customerPointAnnotation);
			}
			customerPointAnnotation = new CustomAnnotation(2, mPoint2, 10000,
					pivot, BitmapFactory.decodeResource(getResources(),
							R.drawable.img_track_position));
			customerPointAnnotation.setClickable(false);
			mRenderer2.addAnnotation(customerPointAnnotation);
		}
	};

	/**
	 * Views must be bound before getCurrentTrack runs, because its queued message and the lookup
	 * reply write to them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track);

		share = MGisSharedPreference.getInstance(this);
		((MBApplication) getApplication()).detach(this);
		((MBApplication) getApplication()).attach(this);

		mDemoMapView = (DemoMapView) findViewById(R.id.mapview_detail);

		// The map view reports the zoom-button states to the handler as message 100, which enables
		// or disables both buttons.
		mDemoMapView.setZoomHandler(handler);
		btnLocatoin = (ImageButton) findViewById(R.id.btn_location);
		btnLocatoin.setOnClickListener(this);
		mZoomInImageView = (ImageButton) findViewById(R.id.btn_zoom_in);
		mZoomOutImageView = (ImageButton) findViewById(R.id.btn_zoom_out);
		mZoomInImageView.setOnClickListener(this);
		mZoomOutImageView.setOnClickListener(this);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		textAddress = (TextView) findViewById(R.id.text_track_address);
		textName = (TextView) findViewById(R.id.text_track_name);
		textTime = (TextView) findViewById(R.id.text_track_time);
		layoutShowTrack = (Button) findViewById(R.id.btn_show_track);
		layoutShowTrack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// With no monitor chosen yet, the show screen receives an empty bundle.
				if (monitorID != null) {
					bundle.putString(MONITOR_ID, monitorID);
				}
				MBTrackActivity.this.switchView(MBTrackActivity.this,
						MBTrackShowActivity.class, bundle);
			}
		});

		btnChange = (ImageButton) findViewById(R.id.btn_track_change);
		btnChange.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opened for a result, so the chosen monitor comes back through onActivityResult
				// under REQUEST_CODE.
				MBTrackActivity.this.onResultSwitchView(MBTrackActivity.this,
						MBPersonTrackListActivity.class, new Bundle(),
						REQUEST_CODE);
			}
		});

		mPoint = new Point();

		// 显示小人
		mDemoMapView.showCarIcon(true);

		// 显示当前位置的轨迹
		if (MBApplication.longitude > 1 && MBApplication.latitude > 1) {
			// Runs only when both device coordinates exceed 1, the same no-fix test used elsewhere
			// in this class.
			getCurrentTrack(MBApplication.longitude, MBApplication.latitude);
		}

		// Read after the first draw is queued; message 1 does not use this value, so the order
		// does not matter.
		currentMonitorID = share.getString("monitorId");
	}

	/**
	 * 获取一个监控最近一次定位位置
	 * 
	 * @param monitorID
	 */
	private void startTrackPositon(String monitorID) {
		// The progress indicator is dismissed in handler(Object) when the reply arrives.
		showProgress();
		// Any earlier position request is cancelled before the new one starts.
		if (httpTrack != null) {
			httpTrack.cancel();
		}
		try {
			Map<String, String> map = new HashMap<String, String>();
			// The monitor ID is sent as definitionIds, and the reply is read as a TrackPositonBean
			// in handler(Object).
			map.put("definitionIds", monitorID);
			httpTrack = new HttpLoader(MBHttpURL.getTrackPosInfoUrl(),
					InterfaceType.TRACK_POSITION_INFO, this, this, map);
			httpTrack.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 逆向查询
	 * 
	 * @param lonlat
	 */
	private void startInverseLocation(String lonlat) {
		// Any earlier lookup is cancelled before the new one starts.
		if (httpInverse != null) {
			httpInverse.cancel();
		}
		try {
			Map<String, String> map = new HashMap<String, String>();
			// The value is built by getCurrentTrack as longitude, then latitude, for example
			// "116.25,39.5".
			map.put("latlon", lonlat);
			httpInverse = new HttpLoader(MBHttpURL.getInverseLocationUrl(),
					InterfaceType.INVERSE_LOCATION, this, this, map,
					INVERSE_LOCATION);
			httpInverse.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both requests are cancelled and queued messages are dropped, so no reply or message reaches
	 * the views after the map view is released.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (mDemoMapView != null)
			mDemoMapView.onDestroy();
		((MBApplication) getApplication()).detach(this);
		if (httpTrack != null) {
			httpTrack.cancel();
		}
		if (httpInverse != null) {
			httpInverse.cancel();
		}
		handler.removeCallbacksAndMessages(null);
		mDemoMapView = null;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_location:
			// If another monitor is chosen, its last position is fetched again. Otherwise the map
			// returns to the device location, but only when the zoom level is not already 0.
			if (monitorID != null && !TextUtils.equals(currentMonitorID, monitorID)) {
				startTrackPositon(monitorID);
			} else {
				if (mRenderer == null) {
					mRenderer = mDemoMapView.getMapRenderer();
				}
				if (MBApplication.longitude > 1 && MBApplication.latitude > 1
						&& mRenderer != null && mRenderer.getZoomLevel() != 0.0F) {
					// Resetting to zoom 0 is followed by redrawing the device marker and
					// refreshing its address.
					mRenderer.setZoomLevel(0);
					// 显示小人
					mDemoMapView.showCarIcon(true);
					getCurrentTrack(MBApplication.longitude,
							MBApplication.latitude);
				}

			}
			break;
		case R.id.btn_zoom_in:
			mDemoMapView.mapZoomIn(mZoomInImageView, mZoomOutImageView);
			break;
		case R.id.btn_zoom_out:
			mDemoMapView.mapZoomOut(mZoomInImageView, mZoomOutImageView);
			break;
		}

	}

	public void update(Observable observable, Object data) {

	}

	/**
	 * Stores the device position, queues message 1 to draw it, and starts the address lookup; for
	 * example, 116.25, 39.5 gives currentPoint (11625000, 3950000) and the query "116.25,39.5".
	 */
	private void getCurrentTrack(double lon, double lat) {
		currentPoint.set((int) (lon * 100000),
				(int) (lat * 100000));
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
		startInverseLocation(lon + "," + lat);
	}

	protected void dialogDismissHandler() {

	}

	/**
	 * Reads the reverse lookup reply: success needs the result flag set and an empty message, and
	 * the string form of the data is handed on as the address. A null object is ignored without
	 * any toast.
	 */
	public void handler(int state, Object object) {
		if (object != null) {
			ResultBean resultBean = (ResultBean) object;
			if (resultBean.isResult() && resultBean.getMessage().equals("")) {
				String address = resultBean.getData().toString();
				Message msg = new Message();
				msg.what = 555555;
				msg.obj = address;
				handler.sendMessage(msg);
			} else {
				showToast("获取位置失败!");
			}

		}
	}

	public void handler(int code, int state) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE:
			// The text fields are cleared first, and the chosen monitor is kept in monitorID for
			// the location button and the show screen; choosing the current monitor shows the
			// device location instead of fetching a position.
			if (data != null) {
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
				monitorID = data.getStringExtra(MONITOR_ID);
				if (!TextUtils.equals(currentMonitorID, monitorID)) {
					startTrackPositon(monitorID);
				} else {
					getCurrentTrack(MBApplication.longitude,
							MBApplication.latitude);
				}
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Reads the startTrackPositon reply. Nothing more happens when checkMessageState returns true;
	 * a false result flag sends a null bean, which clears the texts; a good reply sends only the
	 * first row.
	 */
	public void handler(Object object) {
		dismissProgress();
		if (object != null) {
			TrackPositonBean trackPositonBean = (TrackPositonBean) object;
			trackPositonBean.getMessage();
			boolean trackPositionState = trackPositonBean.isResult();
			boolean messageState = checkMessageState(trackPositonBean
					.getMessage());
			if (!messageState) {
				if (!trackPositionState) {
					Message msg = new Message();
					msg.obj = null;
					msg.what = TRACK_POSITION;
					handler.sendMessage(msg);
					showToast("没有轨迹数据!");
				} else {
					ArrayList<TrackPositonBean.TrackPositonSubBean> beans = trackPositonBean
							.getRows();
					if (beans != null && beans.size() > 0) {
						TrackPositonBean.TrackPositonSubBean subPositionBeans = trackPositonBean
								.getRows().get(0);
						Message msg = new Message();
						msg.obj = subPositionBeans;
						msg.what = TRACK_POSITION;
						handler.sendMessage(msg);
					} else {
						showToast("没有轨迹数据!");
					}
				}
			}
		}
	}

	@Override
	public void handler(String message) {

	}

}
