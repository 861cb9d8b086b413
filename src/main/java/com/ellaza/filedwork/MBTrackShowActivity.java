/*
 * Shows one monitored person's movement for a single day on a map, and lets the user step to the
 * previous or next day, pick a date, open a summary, or request a share link. Each load clears the
 * collected point lists and requests that day from 00:00:00 to 23:59:59. The response reaches
 * handler(Object), which removes earlier drawings, converts each segment into integer map points
 * and posts TRACK_SHOW to the Handler. Drawing needs both the renderer, which Handler case 1 takes
 * from the map view, and parsed points, so whichever arrives second triggers it. The static
 * trackList and trackLocateList keep the last parsed day for the summary screen.
 */
package com.ellaza.filedwork;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.ShareTrackBean;
import com.ellaza.filedwork.model.bean.parser.TrackDetailBean;
import com.ellaza.filedwork.resource.DemoMapView;
import com.ellaza.filedwork.util.DateUtils;
import com.ellaza.map.Annotation;
import com.ellaza.map.CustomAnnotation;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.Overlay;
import com.ellaza.map.PolylineOverlay;
import com.ellaza.map.Vector2D;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class MBTrackShowActivity extends BaseActivity implements View.OnClickListener, BaseActivity.MBCallBack {
	/**
	 * The zoom-in button acts only while the renderer's zoom level is greater than this value.
	 */
	private static final int MAX_ZOOM_LEVEL = 3;
	public static final int HISTORY_REQUEST_CODE = 1000;
	private String currentMonitorID;
	private DemoMapView mDemoMapView;
	private MapRenderer mRenderer;
	private ImageButton btnBack, btnTrackSummary, btnNextTrack, btnProviousTrack, btnClose;
	private ImageButton mZoomInImageView;
	private ImageButton mZoomOutImageView;
	private TextView textHistoryTrack;
	private PopupWindow popupWindow;
	private String currentDate;
	/**
	 * Raw rows of the last track response; each row is expected to be a list of Gson maps, one map
	 * per point.
	 */
	static List<Object> trackList;

	HttpLoader httpTrack;

	private Point currentPoint = new Point();

	private ArrayList<Point> stayPointList = new ArrayList<Point>();// 停顿点集合（大于5分钟点）
	/**
	 * Static so MBTrackSummaryActivity can read it directly; index k holds the Locate objects of
	 * segment k, in the same order as trackPointList.
	 */
	static ArrayList<ArrayList<TrackDetailBean.Locate>> trackLocateList = new ArrayList<ArrayList<TrackDetailBean.Locate>>();

	/**
	 * One list per segment, in points whose x is longitude and y is latitude, each multiplied by
	 * 100000 and truncated to int.
	 */
	ArrayList<ArrayList<Point>> trackPointList = new ArrayList<ArrayList<Point>>();

	/**
	 * Every overlay handed to the renderer is recorded here so it can be removed before another
	 * day is drawn.
	 */
	private ArrayList<Overlay> overlayList = new ArrayList<Overlay>();

	private ArrayList<Annotation> annotationList = new ArrayList<Annotation>();
	/**
	 * Bounding box of the drawn points in map units; reset in showTrack and widened in
	 * showStartEndPointes before the map is fitted to it.
	 */
	int xMin = 0;
	int xMax = 0;
	int yMin = 0;
	int yMax = 0;

	private Point pointStart;
	private Point pointEnd;
	private HttpLoader shareTrack;
	private ImageButton ibsharetrack;
	private String monitorName;
	private static final int TRACK_SHOW = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_show);
		((MBApplication)getApplication()).detach(this);
		((MBApplication)getApplication()).attach(this);
		mDemoMapView = (DemoMapView) findViewById(R.id.mapview_detail);
		mDemoMapView.setTrack(true);
		mDemoMapView.setZoomHandler(handler);// 地图下的放大缩小处理
		mZoomInImageView = (ImageButton) findViewById(R.id.btn_zoom_in);
		mZoomOutImageView = (ImageButton) findViewById(R.id.btn_zoom_out);
		mZoomInImageView.setOnClickListener(this);
		mZoomOutImageView.setOnClickListener(this);

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		ibsharetrack = (ImageButton)findViewById(R.id.ib_share_track);
		ibsharetrack.setOnClickListener(this);
		btnTrackSummary = (ImageButton) findViewById(R.id.btn_track_summary);
		btnTrackSummary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("DATE", currentDate);
				switchView(MBTrackShowActivity.this, MBTrackSummaryActivity.class, bundle);
			}
		});

		textHistoryTrack = (TextView) findViewById(R.id.text_time);// 时间
		btnProviousTrack = (ImageButton) findViewById(R.id.btn_provious_track);
		btnNextTrack = (ImageButton) findViewById(R.id.btn_next_track);

		textHistoryTrack.setOnClickListener(this);
		btnProviousTrack.setOnClickListener(this);
		btnNextTrack.setOnClickListener(this);
		textHistoryTrack.setOnClickListener(this);

		// An id passed in the Intent takes priority; without one, the stored monitorId from share
		// is used.
		String monitorid = getIntent().getExtras().getString("monitor_id");
		monitorName = share.getString("monitorName");
		if(monitorid!=null){
			currentMonitorID = monitorid;
		}else{
			currentMonitorID = share.getString("monitorId");
		}
		// The yyyy-MM-dd format must match what getPreviousDate, getNextDate and the request time
		// range expect.
		currentDate = DateUtils.getCurrentDate("yyyy-MM-dd");// 当天
		textHistoryTrack.setText(currentDate);// 设置显示当天时间
		// With no network, no request is sent and the map stays empty.
		if (!isNetworkConnected(MBTrackShowActivity.this)) {// 网络连接失败处理
			showToast("网络不可用!");
		} else {
			startTrackPositon(currentMonitorID, currentDate);// 监控人轨迹显示
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDemoMapView != null) {
			mDemoMapView.onDestroy();
		}
		((MBApplication)getApplication()).detach(this);
		// Cancels a track request still running, so no callback arrives after the activity is
		// gone.
		if (httpTrack != null) {
			httpTrack.cancel();
		}
		mDemoMapView = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回关闭当前页面
			finish();
			break;
		case R.id.btn_zoom_in:// 放大地图
			if(mRenderer.getZoomLevel()>MAX_ZOOM_LEVEL){
			mDemoMapView.mapZoomIn(mZoomInImageView, mZoomOutImageView);
			}
			break;
		case R.id.btn_zoom_out:// 缩小地图
			mDemoMapView.mapZoomOut(mZoomInImageView, mZoomOutImageView);
			break;
		case R.id.text_time:// 选择时间按钮点击弹出日历
			Bundle bundle = new Bundle();
			bundle.putString("date", currentDate);
			bundle.putString("monitor_id", currentMonitorID);
			onResultSwitchView(this, MBTrackHistoryActivity.class, bundle, HISTORY_REQUEST_CODE);
			break;
		case R.id.btn_provious_track:// 前一天轨迹回放
		    // Drawings of the current day are removed before the previous day is requested.
		    for (Overlay overlay : overlayList) {
				mRenderer.removeOverlay(overlay);
			}
			overlayList.clear();
			for (Annotation annotation : annotationList) {
				mRenderer.removeAnnotation(annotation);
			}
			annotationList.clear();
			currentDate = DateUtils.getPreviousDate("yyyy-MM-dd", currentDate);
			textHistoryTrack.setText(currentDate);
			startTrackPositon(currentMonitorID, currentDate);
			break;
		case R.id.btn_next_track:// 后一天轨迹回放
			// The overlay and annotation lists are cleared again in handler(Object) when the new
			// response arrives.
			for (Overlay overlay : overlayList) {
				mRenderer.removeOverlay(overlay);
			}
			for (Annotation annotation : annotationList) {
				mRenderer.removeAnnotation(annotation);
			}
			currentDate = DateUtils.getNextDate("yyyy-MM-dd", currentDate);
			textHistoryTrack.setText(currentDate);
			startTrackPositon(currentMonitorID, currentDate);
			break;
		case R.id.ib_share_track:
			// Asks for a share id covering the whole current day; handler(int, Object) forwards
			// the state as the message what, and case 2 of the Handler reads the result as a
			// ShareTrackBean.
			showProgress();
			Map<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("shareName", monitorName);
			mapParams.put("definitionIds", currentMonitorID);
			mapParams.put("startTime", currentDate + " 00:00:00");
			mapParams.put("endTime", currentDate + " 23:59:59");
			shareTrack = new HttpLoader(
					MBHttpURL.getShareTrackUrl(),
					InterfaceType.SHARE_TRACK,
					this, MBTrackShowActivity.this, mapParams, 2);
			shareTrack.start();
			break;
		}
	}

	/**
	 * 该页面轨迹数据获取接口
	 * 
	 * @param monitorId
	 * @param date
	 */
	private void startTrackPositon(String monitorId, String date) {
		showProgress();
		// Without these clears, points of the new day would be appended to those of the previous
		// one.
		stayPointList.clear();// 停顿点切换时集合要清空
		dottedList.clear();
		trackLocateList.clear();
		trackPointList.clear();
		try {
			Map<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("definitionIds", monitorId);
			// For a date D the request covers D 00:00:00 to D 23:59:59.
			mapParams.put("startTime", date + " 00:00:00");
			mapParams.put("endTime", date + " 23:59:59");
			// The parsed result comes back through handler(Object).
			httpTrack = new HttpLoader(MBHttpURL.getTrackDetailUrl(), InterfaceType.TRACK_DETAIL, this,
					MBTrackShowActivity.this, mapParams);
			httpTrack.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 轨迹显示
	 * 
	 * @param trackPointList
	 */
	private void showTrack(ArrayList<ArrayList<Point>> trackPointList) {
		// Draws one polyline per segment while recomputing the bounding box from all points.
		for (ArrayList<Point> list : trackPointList) {
			Point[] pointes = new Point[list.size()];
			for (int i = 0; i < list.size(); i++) {
				pointes[i] = list.get(i);
				// Identity comparison: the box is reset only at the very first point of the first
				// segment, and every later point widens it.
				if (pointes[i] == trackPointList.get(0).get(0)) {
					xMin = pointes[i].x;
					xMax = pointes[i].x;
					yMin = pointes[i].y;
					yMax = pointes[i].y;
				} else {
					xMin = Math.min(xMin, pointes[i].x);
					xMax = Math.max(xMax, pointes[i].x);
					yMin = Math.min(yMin, pointes[i].y);
					yMax = Math.max(yMax, pointes[i].y);
				}
			}
			PolylineOverlay pl2 = new PolylineOverlay(pointes, false);// 在地图上划线
			pl2.setColor(0xffcbe6fb);
			pl2.setStrokeStyle(0);// 点的显示类型
			pl2.setWidth((float) 20);
			pl2.setOutlineColor(0xff39a7ff);
			overlayList.add(pl2);
			mRenderer.addOverlay(pl2);
		}
	}

	/**
	 * 停顿点
	 * 
	 * @param stayList
	 */
	private void showStayPointes(ArrayList<Point> stayList) {
		// Each stay point gets the id 2000 + i, so the third one gets 2002, which keeps their ids
		// distinct.
		Vector2D pivot = new Vector2D(0.5f, 0.5f);
		for (int i = 0; i < stayList.size(); i++) {
			CustomAnnotation asset = new CustomAnnotation(2000 + i, stayList.get(i), 2000 + i, pivot, BitmapFactory.decodeResource(getResources(), R.drawable.img_stay));
			asset.setClickable(false);
			annotationList.add(asset);
			mRenderer.addAnnotation(asset);
		}
	}

	/**
	 * 始终点
	 * 
	 * @param start
	 * @param end
	 */
	private void showStartEndPointes(Point start, Point end) {
		// Start and end markers use the fixed ids 3001 and 3002.
		Vector2D pivotStrat = new Vector2D(0.7f, 0.5f);
		Vector2D pivotEnd = new Vector2D(0.1f, 0.5f);

		if (start != null) {
			xMin = Math.min(xMin, start.x);
			xMax = Math.max(xMax, start.x);
			yMin = Math.min(yMin, start.y);
			yMax = Math.max(yMax, start.y);
			CustomAnnotation asset = new CustomAnnotation(3001, start, 3001, pivotStrat, BitmapFactory.decodeResource(getResources(), R.drawable.img_track_start));
			asset.setClickable(false);
			annotationList.add(asset);
			mRenderer.addAnnotation(asset);
		}
		if (end != null) {
			xMin = Math.min(xMin, end.x);
			xMax = Math.max(xMax, end.x);
			yMin = Math.min(yMin, end.y);
			yMax = Math.max(yMax, end.y);
			CustomAnnotation asset = new CustomAnnotation(3002, end, 3002, pivotEnd, BitmapFactory.decodeResource(getResources(), R.drawable.img_track_end));
			asset.setClickable(false);
			annotationList.add(asset);
			mRenderer.addAnnotation(asset);
		}
		// Pads the box by 1200 units on each side, which is 0.012 degrees at the 100000 scale; an
		// xMin of 11600000 gives a left edge of 11598800.
		Rect area = new Rect(xMin - 1200, yMin - 1200, xMax + 1200, yMax + 1200);
		mRenderer.fitWorldArea(area);
		mDemoMapView.zoomChange();// 手动触发zoom变化
	}

	/**
	 * 虚线点
	 */
	private ArrayList<Point> dottedList = new ArrayList<Point>();

	/**
	 * Pairs the entries at indexes 1–2, 3–4 and so on, which joins the end of one segment to the
	 * start of the next. For segments A and B the list is [a0, aN, b0, bM]; i=1 draws aN→b0, and
	 * at i=3 there is no i+1, so nothing more is drawn.
	 */
	private void showDollPointes(ArrayList<Point> trackPointList) {
		for (int i = 1; i < trackPointList.size(); i = i + 2) {
			if ((i + 1) < trackPointList.size()) {
				Point[] pointArray = new Point[2];
				pointArray[0] = trackPointList.get(i);
				pointArray[1] = trackPointList.get(i + 1);
				PolylineOverlay pl2 = new PolylineOverlay(pointArray, false);
				pl2.setColor(0xffaa0000);
				pl2.setStrokeStyle(3);
				pl2.setWidth((float) 20);
				overlayList.add(pl2);
				mRenderer.addOverlay(pl2);
			}
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int count = Integer.valueOf(msg.arg1);
			switch (msg.what) {
			case TRACK_SHOW:
				// Runs only once case 1 has stored the renderer; otherwise case 1 draws later.
				if (mRenderer != null && trackPointList.size() > 0) {
					// The order matters: showTrack resets the bounding box and showStartEndPointes
					// extends it and fits the map, so the latter must run last.
					mRenderer.setZoomLevel(3);//定下初始的zoom层级
					// 1.停顿点
					showStayPointes(stayPointList);
					// 2.虚线点
					showDollPointes(dottedList);
					// 3.轨迹画线
					showTrack(trackPointList);
					// 4.始终点
					showStartEndPointes(pointStart, pointEnd);

				}
				break;
			// Stores the renderer and draws right away if the response has already been parsed.
			case 1:
				mRenderer = mDemoMapView.getMapRenderer();
				if (trackPointList.size() > 0&&dottedList.size() > 0) {
					mRenderer.setZoomLevel(3);//定下初始的zoom层级
					// 1.停顿点
					showStayPointes(stayPointList);
					// 2.虚线点
					showDollPointes(dottedList);
					// 3.轨迹画线
					showTrack(trackPointList);
					// 4.始终点
					showStartEndPointes(pointStart, pointEnd);

				}
				break;
			case 100:
				// Enables or disables the zoom buttons from the zoomIn and zoomOut flags.
				Bundle b = msg.getData();
				mZoomInImageView.setEnabled(b.getBoolean("zoomIn"));
				mZoomOutImageView.setEnabled(b.getBoolean("zoomOut"));
				break;
			case 2:
				ShareTrackBean shareTrackBean = (ShareTrackBean) msg.obj;
				if(shareTrackBean.isResult()){
					// The returned data is used as the track id for the share link.
					String trackId = shareTrackBean.getData();
					if(trackId!=null){
						setShareUrl(trackId, 1);
						addSharePlatforms(1);
						mController.openShare(mContext, false);
					}else{
						Toast.makeText(MBTrackShowActivity.this, "当前无轨迹可分享", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(MBTrackShowActivity.this, "当前无内容可分享", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	@Override
	protected void dialogDismissHandler() {
		// Only the track request is cancelled when the progress dialog is dismissed.
		if (httpTrack != null) {
			httpTrack.cancel();
		}

	}

	@Override
	public void handler(int state, Object object) {
		// Null results are dropped; the state becomes the message what that selects the Handler
		// case.
		dismissProgress();
		if (object != null) {
			Message message = new Message();
			message.what = state;
			message.obj = object;
			handler.sendMessage(message);
		}
	}

	
	
	@Override
public void handler(int code, int state) {
		
	}

	@Override
	public void handler(Object object) {
		// Earlier drawings are removed first, so even a failed or empty response leaves a blank
		// map.
		dismissProgress();

		for (Overlay overlay : overlayList) {
			mRenderer.removeOverlay(overlay);
		}
		overlayList.clear();
		for (Annotation annotation : annotationList) {
			mRenderer.removeAnnotation(annotation);
		}
		annotationList.clear();
		if (object != null) {
			TrackDetailBean trackDetail = (TrackDetailBean) object;
			// Rows are parsed only when checkMessageState returns false for the response message.
			if(!checkMessageState(trackDetail.getMessage())){
				trackList = trackDetail.getRows();// 获取轨迹点集合
				if(trackList!=null&&trackList.size()>0){
				// First point of the first row and last point of the last row; in the loop below
				// they are matched by identity to set pointStart and pointEnd.
				ArrayList<LinkedTreeMap<String,String>> startList = (ArrayList<LinkedTreeMap<String, String>>) trackList.get(0);//第一个的集合
				ArrayList<LinkedTreeMap<String,String>> endList = (ArrayList<LinkedTreeMap<String, String>>) trackList.get(trackList.size()-1);
				LinkedTreeMap<String, String> startMap = startList.get(0);
				LinkedTreeMap<String, String> endMap = endList.get(endList.size()-1);

				for (Object listObject : trackList) {
					// Rows that are not lists are skipped.
					if (listObject instanceof ArrayList<?>) {
						ArrayList<Point> tempList = new ArrayList<Point>();
						ArrayList<TrackDetailBean.Locate> tempLocateList = new ArrayList<TrackDetailBean.Locate>();
						ArrayList<LinkedTreeMap<String, String>> subList = (ArrayList<LinkedTreeMap<String, String>>) listObject;
						for (int i = 0; i < subList.size(); i++) {
							LinkedTreeMap<String, String> mapList = subList.get(i);//集合中的点Map
							Object objectLocate = mapList.get("locate");//单点对象
							// The point's locate entry is turned into a string and parsed by Gson
							// into a Locate.
							TrackDetailBean.Locate locate = new Gson().fromJson(objectLocate.toString(), TrackDetailBean.Locate.class);
							double lat = locate.getLat();
							double lon = locate.getLon();
							long stopTime = locate.getStopTime();//停顿时间
							tempLocateList.add(locate);
							Point point = new Point();
							// Example: longitude 116.39712 becomes x = 11639712; the cast
							// truncates toward zero.
							point.x = (int) (lon * 100000);
							point.y = (int) (lat * 100000);
							tempList.add(point);
							if (i == 0) {
								dottedList.add(point);
							}else if(i == subList.size()-1){
								dottedList.add(point);
							}
							if(subList.size()==1){//在当天只有一个点的情况下，用同一点来做一个闭合的虚线点
								dottedList.add(point);
							}
							// 300000 ms is five minutes, the same threshold that the summary
							// screen writes as 5 * 60 * 1000.
							if (stopTime >= 300000) {// 计算停顿点坐标
								stayPointList.add(point);
							}
							if(mapList == startMap){
								pointStart = point;//始点
							}
							if(mapList == endMap){
								pointEnd = point;//终点
							}
						}
						trackPointList.add(tempList);
						trackLocateList.add(tempLocateList);
					}
				}
				// Posted to the Handler rather than drawn here; TRACK_SHOW checks for a renderer
				// before drawing.
				Message m = new Message();
				m.obj = trackPointList;
				m.what = TRACK_SHOW;
				handler.sendMessage(m);
			}else{
				// Shown when there are no rows or the row list is empty.
				showToast("此用户无轨迹");
			}
		  }
		}

	}

	@Override
	public void handler(String object) {

	}

	@Override
	public void update(Observable observable, Object data) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case HISTORY_REQUEST_CODE:
			if(data!=null){
			// The date returned by the history screen becomes the current day; when no data comes
			// back, the date is kept.
			currentDate = data.getStringExtra("date");
			textHistoryTrack.setText(currentDate);
			startTrackPositon(currentMonitorID, currentDate);
			}
			break;

		}
	};

}
