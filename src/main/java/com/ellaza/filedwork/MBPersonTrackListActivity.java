/*
 * Shows contacts' track records grouped in an expandable list. onCreate checks the network, shows
 * a progress dialog and starts an HttpLoader request with this activity as its callback.
 * handler(Object) takes the parsed TrackContactsBean, turns its map keys into group titles, builds
 * the adapter and posts message 0 so the Handler attaches it to the list. Errors arrive in
 * handler(String), and dismissing the progress dialog cancels the request.
 */
package com.ellaza.filedwork;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.activeandroid.util.Log;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.TrackContactsBean;
import com.ellaza.filedwork.ui.adapter.MBPersonTrackListAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * 
 * @describe 联系人track列表
 * 
 */
public class MBPersonTrackListActivity extends BaseActivity implements
		View.OnClickListener ,BaseActivity.MBCallBack{
	/**
	 * 返回按钮
	 */
	private ImageButton btnBack;

	/**
	 * 联系人Track信息列表
	 */
	private ExpandableListView listContacts;

	private MBPersonTrackListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_person_list);

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		listContacts=(ExpandableListView) findViewById(R.id.list_contacts_visit);
		// Passing null removes the built-in expand/collapse indicator.
		listContacts.setGroupIndicator(null);
		// Without a network the list stays empty and no request is made.
		if (!isNetworkConnected(this)) {
			showToast("网络不可用!");
			return;
		}
		showProgress();
		startTask();
	}
	private HttpLoader task;
	private void startTask(){
		try {
			// The request is sent with no parameters.
			Map<String, String> map = new HashMap<String, String>();
			task = new HttpLoader(
					MBHttpURL.getTrackContactUrl(), InterfaceType.TRACK_CONTACT,
					this, this, map);
			task.start();
		} catch (Exception e) {
			Log.d(e.toString());
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		}
	}
	@Override
	protected void dialogDismissHandler() {
		if(task!=null){
			task.cancel();
		}
		
	}
	@Override
	public void handler(Object object) {
		this.dismissProgress();
		if(object!=null){
			TrackContactsBean contactsBean=(TrackContactsBean) object;
			String message=contactsBean.getMessage();
			// When checkMessageState returns true, no list is built.
			if (checkMessageState(message)) {
				return;
			}
			
			Map<String,List<TrackContactsBean.ChildBean> > map=contactsBean.getData();
			// Group titles are the map keys in the map's own iteration order; the adapter gets the
			// same map to look up each group's children.
			String[] arrayGroup=new String[map.size()];  
			
			Iterator<String> it = map.keySet().iterator();  
	        int i=0;  
	        while (it.hasNext()) {  
	        	String key = (String) it.next();  
	        	arrayGroup[i]=key;
	        	i++;
	        }  
	 
			adapter=new MBPersonTrackListAdapter(this,
					arrayGroup, map);
			// The adapter is attached through the Handler, so setAdapter runs on that Handler's
			// looper thread.
			handler.sendEmptyMessage(0);
		}
		
	}
	@Override
	public void handler(int type, Object object) {
		
		
	}
	@Override
	public void handler(int type, int count) {
		
		
	}
	@Override
	public void handler(String error) {
		this.dismissProgress();
		this.showDialog(error);
		
	}
	@Override
	public void update(Observable observable, Object data) {
		
		
	}
	
	/**
	 * Created during field initialisation with the no-argument constructor, so it is bound to the
	 * looper of the thread that constructs the activity.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				listContacts.setAdapter(adapter);
				break;
			}
			
		}
		
	};

}
