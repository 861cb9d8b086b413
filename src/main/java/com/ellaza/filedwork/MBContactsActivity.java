/*
 * Shows the user's contacts as an expandable list grouped by the keys of the server's reply.
 * onCreate wires the buttons and list, and when a network is available shows progress and calls
 * startTask, which sends a request with no parameters. The reply arrives in handler(Object), which
 * builds the adapter from the map's keys and lists, then posts to the Handler so the adapter is
 * set on the main thread. Tapping any child opens the attendance screen, and the map button opens
 * the visit map with task module 103.
 */
package com.ellaza.filedwork;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.ContactsBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.ui.adapter.MBExpandableAdapter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class MBContactsActivity extends BaseActivity implements
		View.OnClickListener, BaseActivity.MBCallBack , ExpandableListView.OnChildClickListener{
	private ExpandableListView listContacts ;
	private ImageButton btnBack;
	private ImageButton btnPoi;
	
	MBExpandableAdapter adapter;
	HttpLoader task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_contacts);
		btnBack = (ImageButton)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnPoi = (ImageButton)findViewById(R.id.btn_poi);
		btnPoi.setOnClickListener(this);
		listContacts = (ExpandableListView)findViewById(R.id.list_contacts_visit);
		// Removes the default expand arrow from each group header.
		listContacts.setGroupIndicator(null);
		listContacts.setOnChildClickListener(this);
		// Returns before showing progress, so with no network the list stays empty and no task is
		// created.
		if(!isNetworkConnected(this)){
			showToast("网络不可用!");
			return;
		}
		showProgress();
		startTask();
	}

	private void startTask() {
		MGisSharedPreference share = MGisSharedPreference.getInstance(this);
		share.getString("monitorId");
		try{
			Map <String,String> map = new HashMap<String, String>();
			task = new HttpLoader(MBHttpURL.getGetContactUrl(),InterfaceType.CONTACTS, this, this, map);
			task.start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_poi://进入地图监控展示界面
			Bundle bundle = new Bundle();
			bundle.putInt("taskModule", 103);
			switchView(this, MBCustomerVisitMapActivity.class,bundle);
			break;
		}
	}
	@Override
	protected void dialogDismissHandler() {
		if (task != null) {
			task.cancel();
		}
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0://联系人列表显示
				listContacts.setAdapter(adapter);
				break;
			}
		}
	}; 
	@Override
	public void handler(Object obj) {
		// Group names are copied in the map's key order, so name[i] is the key of group i; keys
		// "A" and "B" give {"A", "B"}. Only a message of "0" builds the adapter.
		dismissProgress();
		if(obj != null){
			ContactsBean contact = (ContactsBean) obj;
			String str = contact.getMessage();
			checkMessageState(str);
			if (str.equals("0")) {
				Map<String, List<ContactsBean.ChildBean>> listMap = contact.getData();
				
				String [] name = new String [listMap.size()];
				Iterator <String> k = listMap.keySet().iterator();
				int j = 0;
				while(k.hasNext()){
					String s = k.next();
					name[j] =  s;
					j++;
				}
				adapter = new MBExpandableAdapter(this,name, listMap);
				handler.sendEmptyMessage(0);
			}
		}
		
	}

	@Override
	public void handler(int code, int state) {

	}
	
	@Override
	public void handler(int code, Object obj) {
		
	}

	@Override
	public void handler(String message) {
		dismissProgress();
		showDialog(message);
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int group,int child, long id) {
		switch (parent.getId()) {
		case R.id.list_contacts_visit:
			switchView(this, MBAttendanceActivity.class);
			break;
		}
		return false;
	}

}
