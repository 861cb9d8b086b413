package com.ellaza.filedwork;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.MBResponseKeyCode;
import com.ellaza.filedwork.model.bean.parser.CollectClassifyBean;
import com.ellaza.filedwork.model.bean.parser.CollectResultBean;
import com.ellaza.filedwork.model.bean.parser.CollectSubResultBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.ui.adapter.MBCollectResultListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The collection module (采集), from the home menu or a business-expansion task: the points the
 * user has collected, one tab each for customers (taskModule 104), stores (105) and competitors
 * (106), newest first, ten a page, each with its review state. A row opens MBCollectResultDetail;
 * the add button, shown with the module's "新增" permission, opens MBCustomerAddMsgActivity for
 * the tab's kind. The classify definitions that the add and edit screens load are cached here,
 * one per kind.
 */
public class MBCollectActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, BaseActivity.MBCallBack {
	/**
	 * Classify definitions of the three kinds, cached by MBCustomerAddMsgActivity and
	 * MBCustomerEditMessageActivity; null until loaded.
	 */
	public static CollectClassifyBean subClassifyCustomer;
	public static CollectClassifyBean subClassifyStore;
	public static CollectClassifyBean subClassifyCompetitive;

	private static final int TYPE_CUSTOMER = 104;
	private static final int TYPE_STORE = 105;
	private static final int TYPE_COMPETITIVE = 106;
	private static final int REQUEST_DETAIL = 5;
	private static final int REQUEST_ADD = 100;
	private static final int MAX_ROW = 10;

	private String moduleId;
	private String taskId;
	private int currentType = TYPE_CUSTOMER;
	private int currentPageIndex;
	private int pageCount;
	private int selectPos;
	private ListView listCollect;
	private TextView textPageIndex;
	private TextView[] tabs;
	private Button btnAdd;
	private HttpLoader httpCollectList;
	private CollectResultBean resultBean;
	private List<CollectResultBean.CollectData> currentList = new ArrayList<CollectResultBean.CollectData>();
	private List<CollectSubResultBean> rowList = new ArrayList<CollectSubResultBean>();
	private MBCollectResultListAdapter adapter;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showPage(resultBean.getData());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect);
		moduleId = getIntent().getStringExtra("id");
		taskId = getIntent().getStringExtra("TASK_ID");
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnAdd = (Button) findViewById(R.id.btn_collect);
		btnAdd.setOnClickListener(this);
		if (!hasPermission("新增")) {
			btnAdd.setVisibility(View.GONE);
		}
		tabs = new TextView[] { (TextView) findViewById(R.id.tv_table_customer),
				(TextView) findViewById(R.id.tv_table_store), (TextView) findViewById(R.id.tv_table_competitive) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		listCollect = (ListView) findViewById(R.id.list_collect);
		listCollect.setOnItemClickListener(this);
		adapter = new MBCollectResultListAdapter(this, rowList);
		listCollect.setAdapter(adapter);
		textPageIndex = (TextView) findViewById(R.id.text_page_index);
		findViewById(R.id.btn_previous_page).setOnClickListener(this);
		findViewById(R.id.btn_next_page).setOnClickListener(this);
		selectTab(TYPE_CUSTOMER);
	}

	/**
	 * Whether the collection module's sub permissions that the home menu loaded hold this name.
	 */
	private boolean hasPermission(String name) {
		if (MBMainActivity.childDataMap != null && moduleId != null) {
			for (int i = 0; i < MBMainActivity.childDataMap.size(); i++) {
				if (moduleId.equals(MBMainActivity.childDataMap.get(i).get("parentId"))
						&& name.equals(MBMainActivity.childDataMap.get(i).get("name"))) {
					return true;
				}
			}
		}
		return false;
	}

	private void selectTab(int type) {
		currentType = type;
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(TYPE_CUSTOMER + i == type ? Color.rgb(0x1e, 0x88, 0xe5) : Color.rgb(0x50, 0x50, 0x50));
		}
		currentPageIndex = 0;
		pageCount = 0;
		startCollectList();
	}

	/**
	 * Asks for the page currentPageIndex of the current kind; the reply comes back with the kind
	 * as its state, so a late reply for another tab is dropped.
	 */
	private void startCollectList() {
		rowList.clear();
		currentList.clear();
		adapter.notifyDataSetChanged();
		textPageIndex.setText("");
		if (httpCollectList != null) {
			httpCollectList.cancel();
		}
		if (!isNetworkConnected(this)) {
			showToast("网络不可用!");
			return;
		}
		showProgress();
		Map<String, String> map = new HashMap<String, String>();
		map.put("rootClassifyId", String.valueOf(currentType - TYPE_CUSTOMER + 1));
		map.put(MBResponseKeyCode.EXECUTOR_ID, share.getString("monitorId"));
		map.put("sort", MBResponseKeyCode.CREATE_TIME + ",desc");
		map.put("start", String.valueOf(currentPageIndex * MAX_ROW));
		map.put("limit", String.valueOf(MAX_ROW));
		httpCollectList = new HttpLoader(MBHttpURL.getCustomerMsgListUrl(), InterfaceType.COLLECT_RESULT_LIST, this,
				this, map, currentType);
		httpCollectList.start();
	}

	private void showPage(CollectResultBean.CollectResultData data) {
		int count = Integer.parseInt(data.getCount());
		// 23 records give 3 pages; none gives 0, shown as page 1/1.
		pageCount = count / MAX_ROW + (count % MAX_ROW != 0 ? 1 : 0);
		rowList.clear();
		currentList.clear();
		if (data.getResult() != null) {
			for (CollectResultBean.CollectData item : data.getResult()) {
				currentList.add(item);
				rowList.add(toRow(item));
			}
		}
		adapter.notifyDataSetChanged();
		if (pageCount > 0) {
			textPageIndex.setText("第" + (currentPageIndex + 1) + "/" + pageCount + "页");
		} else {
			textPageIndex.setText("第1/1页");
		}
	}

	private CollectSubResultBean toRow(CollectResultBean.CollectData item) {
		CollectSubResultBean row = new CollectSubResultBean();
		row.setCollectName(item.getGeoName());
		row.setCollectType(item.getClassifyName());
		row.setCollectStatus(item.getGeoStatus());
		row.setCreateTime(item.getCreateTime());
		return row;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.tv_table_customer:
			selectTab(TYPE_CUSTOMER);
			break;
		case R.id.tv_table_store:
			selectTab(TYPE_STORE);
			break;
		case R.id.tv_table_competitive:
			selectTab(TYPE_COMPETITIVE);
			break;
		case R.id.btn_previous_page:
			if (currentPageIndex == 0) {
				showToast("第一页");
			} else {
				currentPageIndex--;
				startCollectList();
			}
			break;
		case R.id.btn_next_page:
			if (currentPageIndex >= pageCount - 1) {
				showToast("最后一页");
			} else {
				currentPageIndex++;
				startCollectList();
			}
			break;
		case R.id.btn_collect:
			Bundle bundle = new Bundle();
			bundle.putInt("taskModule", currentType);
			bundle.putString("TASK_ID", taskId);
			onResultSwitchView(this, MBCustomerAddMsgActivity.class, bundle, REQUEST_ADD);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectPos = position;
		CollectResultBean.CollectData item = currentList.get(position);
		Bundle bundle = new Bundle();
		bundle.putInt("taskModule", currentType);
		bundle.putString("GEO_ID", item.getGeoId());
		bundle.putString("CUSTOMER_NAME", item.getGeoName());
		bundle.putString("GEO_TEXT", item.getGeoText());
		bundle.putString("GEO_STATUS", item.getGeoStatus());
		onResultSwitchView(this, MBCollectResultDetail.class, bundle, REQUEST_DETAIL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen gives back result 5 with the record's name and state, which may have
		// changed there; a new record (result 100) shows on the first page.
		if (requestCode == REQUEST_DETAIL && resultCode == 5 && data != null && selectPos < rowList.size()) {
			CollectResultBean.CollectData item = currentList.get(selectPos);
			item.setGeoName(data.getStringExtra("customerName"));
			item.setGeoStatus(data.getStringExtra("status"));
			rowList.set(selectPos, toRow(item));
			adapter.notifyDataSetChanged();
		} else if (requestCode == REQUEST_ADD && resultCode == REQUEST_ADD) {
			currentPageIndex = 0;
			startCollectList();
		}
	}

	@Override
	public void handler(int state, Object object) {
		dismissProgress();
		CollectResultBean bean = (CollectResultBean) object;
		if (bean == null || state != currentType) {
			return;
		}
		String message = bean.getMessage();
		checkMessageState(message);
		if ("0".equals(message) && bean.getData() != null) {
			resultBean = bean;
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void handler(Object object) {
	}

	@Override
	public void handler(int code, int state) {
	}

	@Override
	public void handler(String error) {
		dismissProgress();
		showDialog(error);
	}

	@Override
	protected void dialogDismissHandler() {
		if (httpCollectList != null) {
			httpCollectList.cancel();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpCollectList != null) {
			httpCollectList.cancel();
		}
	}

}
