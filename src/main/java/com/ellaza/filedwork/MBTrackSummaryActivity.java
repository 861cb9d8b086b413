/*
 * Lists the key points of the day last loaded on the track screen. It reads the static per-segment
 * Locate lists from MBTrackShowActivity and keeps, for each segment, the first point flagged as
 * start, the last point flagged as end, and interior points stopped for at least five minutes.
 * This flattened list feeds MBTrackSummaryAdapter. The date text comes from the "DATE" extra, and
 * no request is made here.
 */
package com.ellaza.filedwork;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.TrackDetailBean;
import com.ellaza.filedwork.ui.adapter.MBTrackSummaryAdapter;

import java.util.ArrayList;
import java.util.Observable;

public class MBTrackSummaryActivity extends BaseActivity implements View.OnClickListener, BaseActivity.MBCallBack {

	private ImageButton btnBack;
	private ImageButton btnPoi;
	private ListView listContacts;
	private TextView textTitle;
	private HttpLoader task;
	private MBTrackSummaryAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_summary_list);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnPoi = (ImageButton) findViewById(R.id.btn_poi);
		btnBack.setOnClickListener(this);
		btnPoi.setOnClickListener(this);
		listContacts = (ListView) findViewById(R.id.list_contacts_visit);// 联系人listview数据
		String date = getIntent().getStringExtra("DATE");
		TextView textDate = (TextView) findViewById(R.id.text_date);
		textDate.setText(date);
		// Reads the static list directly, so the content is whatever MBTrackShowActivity parsed
		// last.
		ArrayList<TrackDetailBean.Locate> trackLocateList = handlerTrackDate(MBTrackShowActivity.trackLocateList);
		MBTrackSummaryAdapter adapter = new MBTrackSummaryAdapter(this, listContacts, trackLocateList);
		listContacts.setAdapter(adapter);
	}

	/**
	 * Flags are set on the Locate objects held in the shared list, not on copies. Example: stop
	 * times [0, 400000, 10000, 0] yield entries for points 0 (start), 1 (stay) and 3 (end).
	 */
	private ArrayList<TrackDetailBean.Locate> handlerTrackDate(ArrayList<ArrayList<TrackDetailBean.Locate>> trackLocateList) {
		ArrayList<TrackDetailBean.Locate> list = new ArrayList<TrackDetailBean.Locate>();
		if (trackLocateList != null) {
			for (ArrayList<TrackDetailBean.Locate> tempList : trackLocateList) {
				for (int i = 0; i < tempList.size(); i++) {
					TrackDetailBean.Locate locate = tempList.get(i);
					if (i == 0) {
						locate.setStartPoint(true);
						list.add(locate);
					} else if (i == tempList.size() - 1) {
						locate.setEndPoint(true);
						list.add(locate);
					} else if (locate.getStopTime() >= 5 * 60 * 1000) {
						list.add(locate);
					}
					// A lone point becomes both a start entry and a cloned end entry, so each
					// segment still shows a start and an end.
					if(tempList.size()==1){//如果只有一个点，就第一个为始点充当终点
						// Cloned so that the end flags do not overwrite the start entry already in
						// the list.
						TrackDetailBean.Locate l = (TrackDetailBean.Locate) locate.clone();
						l.setEndPoint(true);
						l.setStartPoint(false);
						list.add(l);
					}
				}
			}
			return list;
		} else {
			return list;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons fall through to finish.
		case R.id.btn_back:
		case R.id.btn_poi:
			finish();
			break;
		}
	}

	@Override
	protected void dialogDismissHandler() {
		if (task != null) {
			task.cancel();
		}

	}

	@Override
	public void handler(Object object) {
	}

	@Override
	public void handler(int code, Object object) {
		
	}

	@Override
public void handler(int code, int state) {
		
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				listContacts.setAdapter(adapter);
			}
		};
	};

	@Override
	public void handler(String error) {
		// Error callback: hides the progress indicator and shows the error text in a dialog.
		dismissProgress();
		showDialog(error);
	}

	@Override
	public void update(Observable observable, Object data) {
		
	}

}
