/*
 * Lists the days on which a monitor has history, fetched in date windows that move backward from
 * the date passed in, and hands a tapped day back to the caller. Pull-to-refresh reloads the first
 * window from startDate and replaces the list. Loading more continues from currentDate and appends
 * to the list. Each request's state, 0 or 1, comes back as the handler message code, so the reply
 * picks replace or append.
 */
package com.ellaza.filedwork;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.TrackHistoryBean;
import com.ellaza.filedwork.ui.adapter.MBTrackHistoryAdapter;
import com.ellaza.filedwork.ui.custom.AutoListView;
import com.ellaza.filedwork.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 车辆历史轨迹页面
 */

public class MBTrackHistoryActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, BaseActivity.MBCallBack, View.OnClickListener,
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	private AutoListView customerListview;

	/**
	 * 历史轨迹数据列表
	 */
	private ArrayList<TrackHistoryBean.TrackHistorySubBean> trackHistoryList = new ArrayList<TrackHistoryBean.TrackHistorySubBean>();

	/**
	 * 返回按钮
	 */
	private ImageButton btnBack;
	private MBTrackHistoryAdapter adapter;

	/**
	 * 当前加载的起始日期
	 */
	private String startDate;

	/**
	 * 当前加载的结束日期
	 */
	private String endDate;

	/**
	 * 当前请求需要加载的日期
	 */
	private String currentDate;

	private static final int TRACK_HISTORY = 10;

	/**
	 * 当前数据的起始索引
	 */
	private int startIndex = 0;

	/**
	 * 当前组的索引
	 */
	private int currentIndex = 0;

	/**
	 * Runs on the main thread: code 0 replaces the list and 1 appends to it, then the whole list
	 * is re-sorted newest day first and the adapter is refreshed.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			ArrayList<TrackHistoryBean.TrackHistorySubBean> val = (ArrayList<TrackHistoryBean.TrackHistorySubBean>) msg.obj;
			switch (msg.what) {
			case 0:
				customerListview.onRefreshComplete();
				trackHistoryList.clear();
				trackHistoryList.addAll(val);
				break;
			case 1:
				customerListview.onLoadComplete();
				trackHistoryList.addAll(val);
				break;
			}
			// 按日期降序排序
			Collections.sort(trackHistoryList, new SortByDate());
			// The list view is told how many rows this page brought.
			customerListview.setResultSize(val.size());
			adapter.notifyDataSetChanged();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_track);

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		// The caller must pass a date extra; it is the day from which the first window counts
		// back.
		startDate = getIntent().getExtras().getString("date");
		this.currentDate = startDate;

		customerListview = (AutoListView) findViewById(R.id.list_customer_visit);
		customerListview.setOnItemClickListener(this);
		adapter = new MBTrackHistoryAdapter(this, trackHistoryList);
		customerListview.setAdapter(adapter);

		customerListview.setOnRefreshListener(this);
		customerListview.setOnLoadListener(this);

		// 开始加载
		startTrackHistory(this.currentDate, 0);
	}

	/**
	 * 历史轨迹
	 * 
	 * @param state
	 *            0.下拉刷新 : 1.上拉加载
	 */
	private void startTrackHistory(String endTime, int state) {
		// The progress indicator is dismissed when the reply reaches handler(int, Object).
		showProgress();
		// 设置查询的 起始时间和结束时间
		String endDate = DateUtils.getPreviousDate("yyyy-MM-dd",
				endTime);
		// currentDate becomes the start of this window, 19 steps before endDate, and the next
		// onLoad passes it back in as endTime, so the pages never overlap.
		this.currentDate = DateUtils.getPreviousDate("yyyy-MM-dd",
				endDate, 19);
		try {
			// The person whose track the show screen shows.
			String monitorID = getIntent().getExtras().getString("monitor_id");
			Map<String, String> map = new HashMap<String, String>();
			map.put("definitionIds", monitorID);
			map.put("startDateStr", this.currentDate);
			map.put("endDateStr", endDate);
			HttpLoader httpTrack = new HttpLoader(
					MBHttpURL.getTrackHistoryUrl(),
					InterfaceType.TRACK_HISTORY, this, this, map, state);
			httpTrack.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		}
	}

	/**
	 * A successful page is passed on as a message whose code is the request state, so the handler
	 * picks replace or append.
	 */
	public void handler(final int state, Object object) {
		dismissProgress();
		if (object != null) {
			TrackHistoryBean bean = (TrackHistoryBean) object;
			String message = bean.getMessage();
			boolean messageState = checkMessageState(message);
			if (!messageState) {
				List<TrackHistoryBean.TrackHistorySubBean> currentTrackList = bean.getData();
				Message msg = new Message();
				msg.what = state;
				msg.obj = currentTrackList;
				handler.sendMessage(msg);

			} else {
				// A failed page ends the refresh or the load, so the list can be pulled or
				// loaded again; a failed load moves the window back, so the next load asks for
				// the same 20 days again.
				if (state == 1) {
					this.currentDate = DateUtils.getPreviousDate("yyyy-MM-dd", this.currentDate, -20);
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (state == 0) {
							customerListview.onRefreshComplete();
						} else {
							customerListview.onLoadComplete();
						}
					}
				});
			}
		}
	}

	public void handler(int code, int state) {

	}

	@Override
	public void handler(Object object) {

	}

	@Override
	public void handler(String message) {

	}

	public void onItemClick(AdapterView<?> parent, View view, int postion,
			long id) {
		Intent intent = new Intent();
		// The position is shifted down by one, so position 1 maps to the first entry of
		// trackHistoryList; result code 1000 carries the day back in the date extra.
		intent.putExtra("date", trackHistoryList.get(postion - 1)
				.getDay());
		setResult(1000, intent);
		finish();
	}

	/**
	 * Compares the day strings in reverse, so later days sort first when days use a fixed format
	 * such as yyyy-MM-dd.
	 */
	class SortByDate implements Comparator {

		@Override
		public int compare(Object arg0, Object arg1) {
			TrackHistoryBean.TrackHistorySubBean t0 = (TrackHistoryBean.TrackHistorySubBean) arg0;
			TrackHistoryBean.TrackHistorySubBean t1 = (TrackHistoryBean.TrackHistorySubBean) arg1;
			return t1.getDay().compareTo(t0.getDay());
		}
	}

	@Override
	protected void dialogDismissHandler() {

	}

	public void onRefresh() {
		// Always restarts from the original date, so a refresh returns to the first window.
		startTrackHistory(startDate, 0);
	}

	public void onLoad() {
		// Continues from the start of the last window that was requested.
		startTrackHistory(this.currentDate, 1);
	}
}
