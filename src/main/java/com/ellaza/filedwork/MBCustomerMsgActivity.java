/*
 * Lists the records of one of three modules, picked by the taskModule extra (104, 105 or 106), ten
 * rows per page. Rows are fetched from the server through HttpLoader, with an optional
 * classification filter, sort order and name search. Requests go out through startCustomerMsg or
 * startSelectMsg, and the handler callbacks post to the activity's Handler. There the rows are
 * built into currentMsgList and appended to cacheMsgList or cacheSearchMsgList. The previous and
 * next buttons slice those caches and call the server only when the next page is not cached yet.
 * Sort and filter choices come back from MBSingleSpinner through onActivityResult, which clears
 * the cache and fetches page 0 again, while search mode keeps its own page index, count and cache
 * beside the browsing ones.
 */
package com.ellaza.filedwork;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.CustomerMsgBean;
import com.ellaza.filedwork.model.bean.parser.CustomerMsgSelectBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.MessageSubBean;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.ui.adapter.MBCustomerMsgListAdapter;
import com.ellaza.filedwork.ui.custom.RTPullListView;
import com.ellaza.filedwork.ui.custom.spinner.MBSingleSpinner;
import com.ellaza.filedwork.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * Handles list item clicks, button clicks and HttpLoader callbacks itself, and is passed as both
 * context and callback to each HttpLoader it creates.
 */
public class MBCustomerMsgActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, BaseActivity.MBCallBack {
	/**
	 * Index into currentMsgList of the row last opened, kept so result code 5 can rename that row
	 * when the detail screen returns.
	 */
	private static int selectPos;
	/**
	 * Rows on screen, static so they can be read through getCurrentTaskList without holding this
	 * activity; each page change or response replaces it.
	 */
	static List<MessageSubBean> currentTaskList;
	/**
	 * Backing list of the adapter; it is cleared and refilled in place for each page shown.
	 */
	private static List<MessageSubBean> currentMsgList;
	/**
	 * Every row fetched while browsing, in server order; page n occupies indices n*10 to n*10+9,
	 * so paging back slices it instead of calling the server.
	 */
	private static List<MessageSubBean> cacheMsgList;
	/**
	 * Same layout as cacheMsgList for search mode; seeded from cacheMsgList when search opens and
	 * cleared when a new term is submitted.
	 */
	private static List<MessageSubBean> cacheSearchMsgList;
	private static final int MSG_SORT_DISTANCE = 1;// 离我最近
	private static final int MSG_SORT_CREATETIME = 2;// 最新创建
	private static final int MSG_SORT_CLIENTNAME = 3;// 客户名称
	/**
	 * -1 matches none of the three sorts, so startCustomerMsg adds no sort or geoText parameter
	 * and uses the plain list URL.
	 */
	private int currentMsgSort = -1;
	private String selectTypename;
	/**
	 * Classification id whose name in selectList equals selectTypename; null sends no
	 * classification filter.
	 */
	private String selectKey;
	/**
	 * Total pages while browsing, count / 10 rounded up, e.g. a count of 23 gives 3.
	 */
	private int pageCount;
	private int pageSearchCount;

	private CustomerMsgBean customerMsgBean;
	private CustomerMsgSelectBean customerMsgSelectBean;
	private List<CustomerMsgBean.CustomerMsgData> customerMsgCurlist;
	private List<CustomerMsgBean.CustomerMsgData> customerSearchMsgCurlist;
	private RTPullListView customerMsgListview;
	private MBCustomerMsgListAdapter adapter;
	private RelativeLayout layoutSearch;
	private RelativeLayout layoutSelect;
	private RelativeLayout layoutSort;

	private ImageButton btnCancel;
	private ImageButton btnAddMsg;
	private LinearLayout layoutSearchView;

	private ArrayList<String> msgSort;
	private List<MessageSubBean> msgSearchList;
	private LinearLayout layoutControl;
	private EditText editSearch;
	private TextView textTitle;
	private TextView textSearchCancel;
	private TextView textPageIndex;
	private ImageButton btnPoi;
	private ImageButton btnPreviousPage;
	private ImageButton btnNextPage;
	private ArrayList<String> msgTypeList;
	private int taskModule;
	private String moduleId;
	private String search;
	/**
	 * Total record count from the last browse response, kept as the server's string and parsed
	 * where needed.
	 */
	private String msgSize;
	private int msgSearchSize;
	private ImageButton btnBack;
	private HttpLoader msg;
	/**
	 * Page size: both the limit sent to the server and the slice width over the caches.
	 */
	private final int iMAXCOUNT = 10;
	private int currentSearchPageIndex = 0;// 第一页为0
	private int currentPageIndex = 0;// 第一页为0
	private String msgSortSelect = "";
	/**
	 * Set when the sort spinner opens, so the result that comes back under the shared code 1000 is
	 * read as a sort label rather than a classification.
	 */
	boolean sortFlag;
	/**
	 * While true, opening the filter fetches the classification list first; otherwise the stored
	 * msgTypeList is shown directly.
	 */
	private boolean selectFlag;
	private MGisSharedPreference share;
	/**
	 * Names of the permission entries whose parentId is this module's id; "新增" enables adding and
	 * "修改" is passed on to the detail screen.
	 */
	private ArrayList<String> permisssion;
	/**
	 * Latest text of the search box, updated by mTextWatcher and read when Enter is pressed.
	 */
	private String searchText;
	/**
	 * Classification id to display name, filled from the classification response.
	 */
	private Map<String, String> selectList;
	/**
	 * Device position as longitude and latitude scaled by 1e5 into ints (x longitude, y latitude);
	 * it stays 0,0 until a positive fix is known, and x > 0 is how the code tests for a fix.
	 */
	private Point currentPoint;

	/**
	 * Wires the views and derives the module id and permissions. The first page request is started
	 * only when the network is up, and the pull-refresh listener, item-click listener and
	 * add-button check are also set only in that branch.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_message_main);
		share = MGisSharedPreference.getInstance(this);
		currentPoint = new Point();
		// Only positive coordinates count as a fix; e.g. latitude 31.23 and longitude 121.47
		// become y 3123000 and x 12147000.
		if (MBApplication.latitude > 0 && MBApplication.longitude > 0) {
			currentPoint.set((int) (MBApplication.longitude * 1e5), (int) (MBApplication.latitude * 1e5));
		}
		textTitle = (TextView) findViewById(R.id.text_customer_title);
		taskModule = getIntent().getIntExtra("taskModule", -1);
		if (taskModule == 104) {
			moduleId = "4ac82e51-3421-4d7a-a2a6-9458dbd4bb7f";
		} else if (taskModule == 105) {
			moduleId = "820175dc-edfc-4d90-a7a1-2c3edbb3d9fd";
		} else if (taskModule == 106) {
			moduleId = "f38200dc-c4ec-4f2f-85e7-1a696362dfa1";
		}
		permisssion = new ArrayList<String>();
		// A null map leaves the permission list empty, so neither "新增" nor "修改" is granted.
		if (MBMainActivity.childDataMap != null) {
			for (int i = 0; i < MBMainActivity.childDataMap.size(); i++) {
				if (MBMainActivity.childDataMap.get(i).get("parentId")
						.equals(moduleId)) {
					permisssion.add((String) MBMainActivity.childDataMap.get(i).get(
							"name"));
				}
			}
		}
		if (taskModule == 104) {
			textTitle.setText("客户信息");
		} else if (taskModule == 105) {
			textTitle.setText("店面信息");
		} else if (taskModule == 106) {
			textTitle.setText("竞品信息");
		}
		selectFlag = true;
		msgTypeList = new ArrayList<String>();
		customerMsgListview = (RTPullListView) findViewById(R.id.list_customer_msg);
		layoutSearch = (RelativeLayout) findViewById(R.id.linear_customer_msg_searchtask);
		layoutSearch.setOnClickListener(this);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnAddMsg = (ImageButton) findViewById(R.id.btn_main_customer_msg_addmsg);
		layoutControl = (LinearLayout) findViewById(R.id.linear_customer_msg_control);
		layoutSearchView = (LinearLayout) findViewById(R.id.linear_customer_msg_searchview);
		layoutSearchView.setOnClickListener(this);
		setCurrentTaskList(new ArrayList<MessageSubBean>());
		textSearchCancel = (TextView) findViewById(R.id.customer_msg_text_cancel);
		btnCancel = (ImageButton) findViewById(R.id.customer_msg_img_cancel);
		editSearch = (EditText) findViewById(R.id.customer_msg_edit_name);
		editSearch.addTextChangedListener(mTextWatcher);
		editSearch.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 66 is KeyEvent.KEYCODE_ENTER; any other key only returns false and lets the
				// EditText handle it.
				if (keyCode == 66) {
					btnAddMsg.setVisibility(View.GONE);
					// A blank term returns here, after the add button has already been hidden.
					if (searchText == null || searchText.trim().length() <= 0) {
						return false;
					}
					String str = searchText;
					search = str;
					// 隐藏输入法
					InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// A new term restarts search paging: the index, the count and the search cache
					// are reset, and any request still running is cancelled before page 0 is
					// requested.
					currentSearchPageIndex = 0;
					msgSearchSize = 0;
					msgSearchList.clear();
					cacheSearchMsgList.clear();
					updateListView(null, 0, 0);
					if (msg != null) {
						msg.cancel();
					}
					if (!isNetworkConnected(MBCustomerMsgActivity.this)) {
						showToast("网络不可用!");
					} else {
						// Passes selectKey and currentMsgSort, so search results keep the current
						// filter and sort.
						startCustomerMsg(taskModule, selectKey, currentMsgSort, currentSearchPageIndex * iMAXCOUNT, iMAXCOUNT, search);
					}
				}
				return false;
			}
		});
		layoutSelect = (RelativeLayout) findViewById(R.id.linear_customer_msg_selecttask);
		layoutSort = (RelativeLayout) findViewById(R.id.linear_customer_msg_sorttask);
		layoutSort.setOnClickListener(this);
		layoutSelect.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		textSearchCancel.setOnClickListener(this);
		btnAddMsg.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		msgSearchList = new ArrayList<MessageSubBean>();
		btnPoi = (ImageButton) findViewById(R.id.btn_poi);
		btnPoi.setOnClickListener(this);
		btnPreviousPage = (ImageButton) findViewById(R.id.btn_previous_page);
		btnNextPage = (ImageButton) findViewById(R.id.btn_next_page);
		textPageIndex = (TextView) findViewById(R.id.text_page_index);
		btnPreviousPage.setOnClickListener(this);
		btnNextPage.setOnClickListener(this);
		customerMsgListview.setDivider(null);
		cacheSearchMsgList = new ArrayList<MessageSubBean>();
		// The list and caches are created before the network check, so later paging and
		// result handlers can rely on them.
		currentMsgList = new ArrayList<MessageSubBean>();
		cacheMsgList = new ArrayList<MessageSubBean>();
		// Empty until the classification list arrives; until then any spinner result resolves
		// selectKey to null.
		selectList = new HashMap<String, String>();
		// The adapter wraps currentMsgList; later steps set a new adapter instead of notifying
		// this one.
		adapter = new MBCustomerMsgListAdapter(MBCustomerMsgActivity.this, currentMsgList);
		customerMsgListview.setAdapter(adapter);
		if (!isNetworkConnected(this)) {
			showToast("网络不可用!");
		} else {
			startCustomerMsg(taskModule, selectKey, currentMsgSort, currentPageIndex * iMAXCOUNT, iMAXCOUNT, null);
			// Pull to refresh drops the browse cache and reloads page 0; it is switched off with
			// setOnRefreshList(false) while the search view is shown.
			customerMsgListview.setonRefreshListener(new RTPullListView.OnRefreshListener() {
				public void onRefresh() {
					cacheMsgList.clear();
					currentPageIndex = 0;
					updateListView(null, 0, 0);
					if (msg != null) {
						msg.cancel();
					}
					if (!isNetworkConnected(MBCustomerMsgActivity.this)) {
						showToast("网络不可用!");
					} else {
						currentSearchPageIndex = 0;
						customerMsgListview.onRefreshComplete();
						startCustomerMsg(taskModule, selectKey, currentMsgSort, currentPageIndex * iMAXCOUNT, iMAXCOUNT, null);
					}
				}
			});
			customerMsgListview.setOnItemClickListener(this);
			if (!permisssion.contains("新增")) {
				btnAddMsg.setVisibility(View.GONE);
			}
		}
	}

	protected void dialogDismissHandler() {
	}

	/**
	 * Opens the detail screen with request code 5, passing the row's name, geo id, geo text, the
	 * module and the permission.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Bundle bundle = new Bundle();
		boolean b = true;
		// The click position is shifted down by one before indexing currentMsgList, and the same
		// index is stored for the rename in onActivityResult.
		selectPos = position - 1;
		MessageSubBean bean = currentMsgList.get(position - 1);
		// PERMISSION becomes "修改" when that entry is present, otherwise the empty string.
		for (int i = 0; i < permisssion.size(); i++) {
			if (permisssion.get(i).equals("修改")) {
				bundle.putString("PERMISSION", permisssion.get(i));
				b = false;
			}
		}
		if (b) {
			bundle.putString("PERMISSION", "");
		}
		bundle.putString("CUSTOMER_NAME", bean.getCustomerName());
		bundle.putString("GEO_ID", bean.getGeoID());
		bundle.putString("GEO_TEXT", bean.getGeoText());
		bundle.putInt("taskModule", taskModule);
		onResultSwitchView(this, MBSubCustomerMsgActivity.class, bundle, 5);
	}

	/**
	 * Page buttons act on the search state when the search view is visible and on the browse state
	 * otherwise.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_poi:
			Bundle bundle = new Bundle();
			bundle.putInt("taskModule", taskModule);
			switchView(this, MBCustomerVisitMapActivity.class, bundle);
			break;
		case R.id.btn_previous_page:
			if (layoutSearchView.getVisibility() == View.VISIBLE) {
				// Going back lands on a page that is already cached and full, so exactly ten items
				// from index*10 are sliced; e.g. moving from page 2 to page 1 shows items 10 to
				// 19.
				if (currentSearchPageIndex == 0) {
					showToast("第一页");
				} else if (currentSearchPageIndex > 0) {
					List<MessageSubBean> pageSearchMsgList = new ArrayList<MessageSubBean>();
					currentSearchPageIndex--;
					if (cacheSearchMsgList.size() > 0) {
						pageSearchMsgList = cacheSearchMsgList.subList(currentSearchPageIndex * iMAXCOUNT, currentSearchPageIndex * iMAXCOUNT + iMAXCOUNT);
					}

					if (pageSearchMsgList != null && pageSearchMsgList.size() > 0) {
						setCurrentTaskList(pageSearchMsgList);
						updateListView(pageSearchMsgList, currentSearchPageIndex, msgSearchSize);
					}
				}
			} else {
				if (currentPageIndex == 0) {
					showToast("第一页");
				} else if (currentPageIndex > 0) {
					List<MessageSubBean> pageMsgList = new ArrayList<MessageSubBean>();
					currentPageIndex--;
					if (cacheMsgList.size() > 0) {
						pageMsgList = cacheMsgList.subList(currentPageIndex * iMAXCOUNT, currentPageIndex * iMAXCOUNT + iMAXCOUNT);
					}
					if (pageMsgList != null && pageMsgList.size() > 0) {
						setCurrentTaskList(pageMsgList);
						updateListView(pageMsgList, currentPageIndex, Integer.parseInt(msgSize));
					}
				}
			}
			break;
		case R.id.btn_next_page:
			if (layoutSearchView.getVisibility() == View.VISIBLE) {
				if (currentSearchPageIndex == pageSearchCount - 1) {
					showToast("最后一页");
				} else if (currentSearchPageIndex < pageSearchCount - 1) {
					List<MessageSubBean> pageSearchMsgList = new ArrayList<MessageSubBean>();
					currentSearchPageIndex++;
					// If the cache already reaches the next page, it is sliced, and only the last
					// page uses the remainder width mod. E.g. with 23 cached rows, mod is 3 and
					// page 2 shows items 20 to 22. Otherwise the page is requested, and the
					// Handler appends it to the cache.
					if (cacheSearchMsgList.size() > currentSearchPageIndex * iMAXCOUNT) {
						int mod;
						// A cache size that is a multiple of ten means the last page is full, so
						// mod becomes 10 rather than 0.
						if (cacheSearchMsgList.size() % iMAXCOUNT == 0) {
							mod = iMAXCOUNT;
						} else {
							mod = cacheSearchMsgList.size() % iMAXCOUNT;
						}
						if (currentSearchPageIndex < pageSearchCount - 1) {
							pageSearchMsgList = cacheSearchMsgList.subList(currentSearchPageIndex * iMAXCOUNT, currentSearchPageIndex * iMAXCOUNT + iMAXCOUNT);
						} else {
							pageSearchMsgList = cacheSearchMsgList.subList(currentSearchPageIndex * iMAXCOUNT, currentSearchPageIndex * iMAXCOUNT + mod);
						}
						if (pageSearchMsgList != null && pageSearchMsgList.size() > 0) {
							setCurrentTaskList(pageSearchMsgList);
							updateListView(pageSearchMsgList, currentSearchPageIndex, msgSearchSize);
						}
					} else {
						startCustomerMsg(taskModule, selectKey, currentMsgSort, currentSearchPageIndex * iMAXCOUNT, iMAXCOUNT, search);
					}
				}
			} else {
				if (currentPageIndex == pageCount - 1) {
					showToast("最后一页");
				} else if (currentPageIndex < pageCount - 1) {
					List<MessageSubBean> pageMsgList = new ArrayList<MessageSubBean>();
					currentPageIndex++;
					// Same rules as the search branch, over cacheMsgList and pageCount.
					if (cacheMsgList.size() > currentPageIndex * iMAXCOUNT) {
						int mod;
						if (cacheMsgList.size() % iMAXCOUNT == 0) {
							mod = iMAXCOUNT;
						} else {
							mod = cacheMsgList.size() % iMAXCOUNT;
						}
						if (currentPageIndex < pageCount - 1) {
							pageMsgList = cacheMsgList.subList(currentPageIndex * iMAXCOUNT, currentPageIndex * iMAXCOUNT + iMAXCOUNT);
						} else {
							pageMsgList = cacheMsgList.subList(currentPageIndex * iMAXCOUNT, currentPageIndex * iMAXCOUNT + mod);
						}
						if (pageMsgList != null && pageMsgList.size() > 0) {
							setCurrentTaskList(pageMsgList);
							updateListView(pageMsgList, currentPageIndex, Integer.parseInt(msgSize));
						}
					} else {
						startCustomerMsg(taskModule, selectKey, currentMsgSort, currentPageIndex * iMAXCOUNT, iMAXCOUNT, null);
					}
				}
			}
			break;
		// Leaves search mode and shows the browse page that was current before it.
		case R.id.customer_msg_text_cancel:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = getCurrentFocus();
			if (view != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			layoutControl.setVisibility(View.VISIBLE);
			layoutSearchView.setVisibility(View.GONE);
			customerMsgListview.setOnRefreshList(true);
			if (!permisssion.contains("新增")) {
				btnAddMsg.setVisibility(View.GONE);
			} else {
				btnAddMsg.setVisibility(View.VISIBLE);
			}
			editSearch.setText("");
			List<MessageSubBean> messageList;
			// Takes a full ten-row slice unless the current page is the cache's partial tail. E.g.
			// with 23 cached rows, page 1 gives 10+3=13, not 23, so items 10 to 19 are shown,
			// while page 2 gives 20+3=23 and takes items 20 to 22.
			if (cacheMsgList.size() != currentPageIndex * iMAXCOUNT + cacheMsgList.size() % iMAXCOUNT) {
				messageList = cacheMsgList.subList(currentPageIndex * iMAXCOUNT, currentPageIndex * iMAXCOUNT + iMAXCOUNT);
			} else {
				messageList = cacheMsgList.subList(currentPageIndex * iMAXCOUNT, currentPageIndex * iMAXCOUNT + cacheMsgList.size() % iMAXCOUNT);
			}
			setCurrentTaskList(messageList);
			// msgSize is null until the first browse response; the count passed is then 0.
			updateListView(messageList, currentPageIndex, msgSize == null ? 0 : Integer.parseInt(msgSize));
			break;
		case R.id.customer_msg_img_cancel:
			editSearch.setText("");
			break;
		// Search mode starts from the browse position: the page index, page count and cache are
		// copied, and pull refresh is turned off.
		case R.id.linear_customer_msg_searchtask:
			layoutControl.setVisibility(View.GONE);
			customerMsgListview.setOnRefreshList(false);
			layoutSearchView.setVisibility(View.VISIBLE);
			currentSearchPageIndex = currentPageIndex;
			pageSearchCount = pageCount;
			cacheSearchMsgList.clear();
			cacheSearchMsgList.addAll(cacheMsgList);
			break;
		case R.id.linear_customer_msg_selecttask:
			sortFlag = false;
			if (!isNetworkConnected(this)) {
				showToast("网络不可用!");
			} else {
				// The classification spinner is opened from the Handler's message 2 after a fetch,
				// or here from the stored names.
				if (selectFlag) {
					startSelectMsg(taskModule);
				} else {
					Intent msgMsgSelect = new Intent();
					msgMsgSelect.putStringArrayListExtra("spinner_list", msgTypeList);
					msgMsgSelect.putExtra("spinner_selected", selectTypename);
					msgMsgSelect.setClass(this, MBSingleSpinner.class);
					startActivityForResult(msgMsgSelect, 1000);
				}
			}
			break;
		// The first two sort labels are fixed and the third depends on the module;
		// onActivityResult maps the chosen label back to a sort constant.
		case R.id.linear_customer_msg_sorttask:
			msgSort = new ArrayList<String>() {
				{
					add("离我最近");
					add("最新创建");
				};
			};
			if (taskModule == 104) {
				msgSort.add("客户名称");
			} else if (taskModule == 105) {
				msgSort.add("店面名称");
			} else if (taskModule == 106) {
				msgSort.add("竞品名称");
			}
			sortFlag = true;

			Intent msgMsgSort = new Intent();
			msgMsgSort.putStringArrayListExtra("spinner_list", msgSort);
			msgMsgSort.putExtra("spinner_selected", msgSortSelect);
			msgMsgSort.setClass(this, MBSingleSpinner.class);
			startActivityForResult(msgMsgSort, 1000);
			break;
		// Opens the add screen with request code 100 when "新增" is among the permissions; otherwise
		// a toast asks for that permission.
		case R.id.btn_main_customer_msg_addmsg:
			boolean bln = true;
			for (int i = 0; i < permisssion.size(); i++) {
				if (permisssion.get(i).equals("新增")) {
					Bundle addMsgBundle = new Bundle();
					addMsgBundle.putInt("taskModule", taskModule);
					bln = false;
					onResultSwitchView(this, MBCustomerAddMsgActivity.class, addMsgBundle, 100);
				}
			}
			if (bln) {
				showToast("请联系管理员，增加新增信息权限!");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Requests up to 1000 classifications of the module for the current executor; handler(Object)
	 * expects the CustomerMsgSelectBean that comes back.
	 */
	private void startSelectMsg(int type) {
		showProgress();
		String monitorID = share.getString("monitorId");
		Map<String, String> map = new HashMap<String, String>();
		try {
			// A module other than 104, 105 or 106 sends no classifyId.
			if (type == 104) {
				map.put("classifyId", "1");
			} else if (type == 105) {
				map.put("classifyId", "2");
			} else if (type == 106) {
				map.put("classifyId", "3");
			}
			map.put("executorId", monitorID);
			map.put("start", "0");
			map.put("max", "1000");
			msg = new HttpLoader(MBHttpURL.getCustomerMsgSelectListUrl(), InterfaceType.CUSTOMER_MSG_SELECT_LIST, this, this, map);
			msg.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the paged list query from the module's root classification, the optional filter, the
	 * sort, the name pattern, the executor and start/limit. Distance sorting instead adds a module
	 * name and the current position and goes to a separate URL.
	 */
	private void startCustomerMsg(int type, String selectType, int srotType, int start, int limit, String search) {
		showProgress();
		String monitorID = share.getString("monitorId");
		Map<String, String> map = new HashMap<String, String>();
		try {
			if (type == 104) {
				map.put("rootClassifyId", "1");
			} else if (type == 105) {
				map.put("rootClassifyId", "2");
			} else if (type == 106) {
				map.put("rootClassifyId", "3");
			}
			if (selectType != null) {
				map.put("geobaseinfo.classify.classifyId", selectType);
			}
			if (srotType == MSG_SORT_DISTANCE) {
				if (taskModule == 104) {
					map.put("module", "customer");
				} else if (taskModule == 105) {
					map.put("module", "store");
				} else if (taskModule == 106) {
					map.put("module", "competitive");
				}
				// geoText is longitude@latitude@75000, each coordinate scaled back from the 1e5
				// ints; e.g. x 12147000 gives 121.47.
				map.put("geoText", currentPoint.x / 1e5 + "@" + currentPoint.y / 1e5 + "@" + 75000);
			} else if (srotType == MSG_SORT_CREATETIME) {
				map.put("sort", "createTime,desc");
			} else if (srotType == MSG_SORT_CLIENTNAME) {
				map.put("sort", "geoName,asc");
			}
			if (search != null && search.length() > 0) {
				// The name filter is sent as "7_%term%", with the term wrapped in % on both sides.
				map.put("geobaseinfo.geoName", "7_" + "%" + search + "%");
			}
			map.put("executorId", monitorID);
			map.put("start", "" + start);
			map.put("limit", ""+limit);
			// Only the distance sort uses the distance URL; -1 and the other two sorts use the
			// plain list URL.
			if(srotType != MSG_SORT_DISTANCE){
				msg = new HttpLoader(MBHttpURL.getCustomerMsgListUrl(), InterfaceType.CUSTOMER_MSG_LIST, this, this, map, 3);
			}else {
				msg = new HttpLoader(MBHttpURL.getCustomerMsgDistanceListUrl(), InterfaceType.CUSTOMER_MSG_LIST, this, this, map, 3);
			}
			msg.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps searchText in step with the box, including the reset to "" by either cancel control.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			searchText = s.toString();
		}
	};

	/**
	 * List response: progress is dismissed and the message goes to checkMessageState. A message of
	 * "0" posts 0 so the rows are built on the Handler, and a null bean only dismisses progress.
	 */
	public void handler(int state, Object object) {
		dismissProgress();
		customerMsgBean = (CustomerMsgBean) object;
		if (customerMsgBean != null) {
			String message = customerMsgBean.getMessage();
			checkMessageState(message);
			if (message.equals("0")) {
				handler.sendEmptyMessage(0);
			}
		}
	}

	public void handler(int code, int state) {
	}

	/**
	 * Classification response: posts 2 only when the result flag is true and the message is empty;
	 * any other outcome goes to checkMessageState.
	 */
	public void handler(Object object) {
		dismissProgress();
		if (object != null) {
			customerMsgSelectBean = (CustomerMsgSelectBean) object;
			if (customerMsgSelectBean != null) {
				String msg = customerMsgSelectBean.getMessage();
				boolean resutlt = customerMsgSelectBean.isResult();
				if (resutlt == true && msg.equals("")) {
					handler.sendEmptyMessage(2);
				} else {
					checkMessageState(msg);
				}
			}
		}
	}

	/**
	 * Switches on resultCode, not requestCode: 5 renames the opened row, 1000 applies a spinner
	 * choice and 100 reloads after an add.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 5:
			String name = data.getStringExtra("customerName");
			// The cache shares this bean only when the page was built directly by the Handler;
			// pages shown through updateListView hold copies.
			currentMsgList.get(selectPos).setCustomerName(name);
			setCurrentTaskList(currentMsgList);
			adapter = new MBCustomerMsgListAdapter(MBCustomerMsgActivity.this, currentMsgList);
			customerMsgListview.setAdapter(adapter);
			break;
		case 1000:
			if (data != null) {
				// A classification choice empties msgSortSelect, which matches no label, so
				// currentMsgSort keeps its last value.
				if (sortFlag) {
					msgSortSelect = data.getStringExtra("spinner_select");
					sortFlag = false;
				} else {
					selectTypename = data.getStringExtra("spinner_select");
					msgSortSelect = "";
				}
				// Finds the id whose name equals selectTypename; no match, or a null name, leaves
				// selectKey null and drops the filter.
				Iterator<String> iterator = selectList.keySet().iterator();
				selectKey = null;
				while (iterator.hasNext()) {
					Object key = iterator.next();
					if (selectList.get(key).equals(selectTypename)) {
						selectKey = (String) key;
						break;
					}
				}
				if (msgSortSelect.equals("离我最近")) {
					currentMsgSort = MSG_SORT_DISTANCE;
				} else if (msgSortSelect.equals("最新创建")) {
					currentMsgSort = MSG_SORT_CREATETIME;
				} else if (msgSortSelect.equals("客户名称") || msgSortSelect.equals("店面名称") || msgSortSelect.equals("竞品名称")) {
					currentMsgSort = MSG_SORT_CLIENTNAME;
				}
			}
			// Also runs when data is null, reloading page 0 with unchanged settings.
			currentPageIndex = 0;
			cacheMsgList.clear();
			startCustomerMsg(taskModule, selectKey, currentMsgSort, currentPageIndex * iMAXCOUNT, iMAXCOUNT, null);
			break;
		case 100:
			// 判断网络是否可用
			if (!isNetworkConnected(MBCustomerMsgActivity.this)) {
				showToast("网络不可用!");
			} else {
				if (layoutSearchView.getVisibility() == View.VISIBLE) {
					layoutSearchView.setVisibility(View.GONE);
					layoutControl.setVisibility(View.VISIBLE);
					// After an add, search mode is closed. Off the last page, everything reloads
					// from page 0; on the last page only the cached rows from this page on are
					// dropped and the page is fetched again. E.g. page index 2 of 3 with 23 cached
					// rows trims the cache to 20 and requests start 20.
					if (currentPageIndex < pageCount - 1) {
						currentPageIndex = 0;
						cacheSearchMsgList.clear();
						cacheMsgList.clear();
						layoutSearchView.setVisibility(View.GONE);
						layoutControl.setVisibility(View.VISIBLE);
					} else if (cacheMsgList.size() > currentPageIndex * iMAXCOUNT) {
						// Clearing the subList view removes those elements from cacheMsgList
						// itself.
						cacheMsgList.subList(currentPageIndex * iMAXCOUNT, cacheMsgList.size()).clear();
					}
				} else {
					if (currentPageIndex < pageCount - 1) {
						currentPageIndex = 0;
						cacheMsgList.clear();
					} else if (cacheMsgList.size() > currentPageIndex * iMAXCOUNT) {
						cacheMsgList.subList(currentPageIndex * iMAXCOUNT, cacheMsgList.size()).clear();
					}
				}
				startCustomerMsg(taskModule, selectKey, currentMsgSort, currentPageIndex * iMAXCOUNT, iMAXCOUNT, null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reads longitude then latitude, separated by a space, from the text between the first "(" and
	 * the first ")", and stores them on the bean. It returns the ToolUtil.distance result divided
	 * by 1000 with two decimals; null or empty text, or no fix, gives "".
	 */
	private String pointDistance(MessageSubBean bean, String geoText) {
		String distanceStr = "";
		if (geoText != null && geoText.length() > 0) {
			int startIndex = geoText.indexOf("(") + 1;
			int endIndex = geoText.indexOf(")");
			String str = geoText.substring(startIndex, endIndex);
			String[] splitStr = str.split(" ");
			double longitude = Double.valueOf(splitStr[0]);
			double latitude = Double.valueOf(splitStr[1]);
			bean.setLat(latitude);
			bean.setLon(longitude);
			Point point = new Point((int) (longitude * 1e5), (int) (latitude * 1e5));

			if (point != null && currentPoint.x > 0) {
				double distance = ToolUtil.distance(currentPoint, point);
				distance = distance / 1000;
				distanceStr = String.format("%.2f", distance);
			}
		}
		return distanceStr;
	}

	/**
	 * Runs queued work on the activity's Handler: what 0 turns a list response into rows, and what
	 * 2 turns a classification response into spinner entries.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The search or browse state is chosen by whether the search view is visible when
				// the message runs, not when the request was made.
				if (layoutSearchView.getVisibility() == View.VISIBLE) {
					msgSearchSize = Integer.parseInt(customerMsgBean.getData().getCount());
					// Count / 10 rounded up, e.g. 23 gives 3 pages.
					pageSearchCount = msgSearchSize / iMAXCOUNT + (msgSearchSize % iMAXCOUNT != 0 ? 1 : 0);
					customerSearchMsgCurlist = customerMsgBean.getData().getResult();
					currentMsgList.clear();
					for (int i = 0; i < customerSearchMsgCurlist.size(); i++) {
						MessageSubBean msgBean = new MessageSubBean();
						msgBean.setCustomerName(customerSearchMsgCurlist.get(i).getGeoName());
						msgBean.setGeoID(customerSearchMsgCurlist.get(i).getGeoId());
						msgBean.setCustomerType(customerSearchMsgCurlist.get(i).getClassifyName());
						msgBean.setGeoText(customerSearchMsgCurlist.get(i).getGeoText());
						// Rows get a "km" distance only when a fix exists; without one the
						// distance stays unset.
						if(currentPoint.x > 0){
							String distance = pointDistance(msgBean, customerSearchMsgCurlist.get(i).getGeoText());
							msgBean.setDistance(distance+"km");
						}
						msgBean.setExecutor(customerSearchMsgCurlist.get(i).getResponsibleName());
						currentMsgList.add(msgBean);
						// Rows are appended at the end, and the index*10 slicing in onClick
						// depends on pages arriving in order.
						cacheSearchMsgList.add(msgBean);
					}
					if (pageSearchCount > 0) {
						textPageIndex.setText("第" + (currentSearchPageIndex + 1) + "/" + pageSearchCount + "页");
					} else {
						textPageIndex.setText("第 1/1页");
					}
					setCurrentTaskList(currentMsgList);
					adapter = new MBCustomerMsgListAdapter(MBCustomerMsgActivity.this, currentMsgList);
					customerMsgListview.setAdapter(adapter);
				} else {
					msgSize = customerMsgBean.getData().getCount();
					pageCount = Integer.parseInt(msgSize) / iMAXCOUNT + (Integer.parseInt(msgSize) % iMAXCOUNT != 0 ? 1 : 0);
					customerMsgCurlist = customerMsgBean.getData().getResult();
					currentMsgList.clear();
					for (int i = 0; i < customerMsgCurlist.size(); i++) {
						MessageSubBean msgBean = new MessageSubBean();
						msgBean.setCustomerName(customerMsgCurlist.get(i).getGeoName());
						msgBean.setGeoText(customerMsgCurlist.get(i).getGeoText());
						msgBean.setGeoID(customerMsgCurlist.get(i).getGeoId());
						msgBean.setCustomerType(customerMsgCurlist.get(i).getClassifyName());
						if(currentPoint.x > 0){
							String distance = pointDistance(msgBean, customerMsgCurlist.get(i).getGeoText());
							msgBean.setDistance(distance+"km");
						}
						msgBean.setExecutor(customerMsgCurlist.get(i).getResponsibleName());
						currentMsgList.add(msgBean);
						cacheMsgList.add(msgBean);
						// Browse rows also go into the search cache.
						cacheSearchMsgList.add(msgBean);
					}
					// A count of 0 shows 第 1/1页.
					if (pageCount > 0) {
						textPageIndex.setText("第" + (currentPageIndex + 1) + "/" + pageCount + "页");
					} else {
						textPageIndex.setText("第 1/1页");
					}
					setCurrentTaskList(currentMsgList);
					adapter = new MBCustomerMsgListAdapter(MBCustomerMsgActivity.this, currentMsgList);
					customerMsgListview.setAdapter(adapter);
				}
				break;
			case 2:
				if (customerMsgSelectBean != null) {
					msgTypeList.clear();
					// selectList is replaced by the server's map, and msgTypeList takes its names
					// in the map's iteration order.
					selectList = customerMsgSelectBean.getData().getClassify();
					Iterator<String> iterator = selectList.keySet().iterator();
					Object key = null;
					while (iterator.hasNext()) {
						key = iterator.next();
						msgTypeList.add(selectList.get(key));
					}
				}
				// With no names, no spinner opens and a module-specific toast is shown instead.
				if (msgTypeList.size() > 0 && msgTypeList != null) {
					Intent msgMsgSelect = new Intent();
					msgMsgSelect.putStringArrayListExtra("spinner_list", msgTypeList);
					msgMsgSelect.putExtra("spinner_selected", selectTypename);
					msgMsgSelect.setClass(MBCustomerMsgActivity.this, MBSingleSpinner.class);
					MBCustomerMsgActivity.this.startActivityForResult(msgMsgSelect, 1000);
				} else {
					selectFlag = true;
					if (taskModule == 104) {
						showToast("没有客户分类");
					} else if (taskModule == 105) {
						showToast("没有店面分类");
					} else if (taskModule == 106) {
						showToast("没有竞品分类");
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Error callback: dismisses progress and shows the text in a dialog.
	 */
	public void handler(String string) {
		dismissProgress();
		showDialog(string);
	}

	/**
	 * Shows one cached page by copying each bean into a new one in currentMsgList, setting the
	 * page label from the search or browse fields, and setting a new adapter scrolled to the top.
	 * Callers pass null on reset paths, which returns with the rows unchanged.
	 */
	private void updateListView(List<MessageSubBean> list, int currentPage, int taskSize) {
		if (list != null) {
			currentMsgList.clear();
			for (int i = 0; i < list.size(); i++) {
				MessageSubBean msgBean = new MessageSubBean();
				msgBean.setGeoID(list.get(i).getGeoID());
				msgBean.setCustomerName(list.get(i).getCustomerName());
				msgBean.setGeoText(list.get(i).getGeoText());
				msgBean.setCustomerType(list.get(i).getCustomerType());
				msgBean.setDistance(list.get(i).getDistance());
				msgBean.setLat(list.get(i).getLat());
				msgBean.setLon(list.get(i).getLon());
				msgBean.setExecutor(list.get(i).getExecutor());
				currentMsgList.add(msgBean);
			}
			if (layoutSearchView.getVisibility() == View.VISIBLE) {
				if (pageSearchCount > 0) {
					textPageIndex.setText("第" + (currentSearchPageIndex + 1) + "/" + pageSearchCount + "页");
				} else {
					textPageIndex.setText("第1/1页");
				}
			} else {
				if (pageCount > 0) {
					textPageIndex.setText("第" + (currentPageIndex + 1) + "/" + pageCount + "页");
				} else {
					textPageIndex.setText("第1/1页");
				}
			}
			setCurrentTaskList(currentMsgList);
			adapter = new MBCustomerMsgListAdapter(MBCustomerMsgActivity.this, currentMsgList);
			customerMsgListview.setAdapter(adapter);
			customerMsgListview.setSelection(0);
		} else {
			return;
		}
	}

	/**
	 * Detaches from MBApplication, cancels any running request and drops queued Handler messages,
	 * so no response is applied after the activity is gone.
	 */
	protected void onDestroy() {
		super.onDestroy();
		((MBApplication) getApplication()).detach(this);
		if (msg != null) {
			msg.cancel();
		}
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Location observer callback: stores the new fix scaled by 1e5, which later requests and rows
	 * use, while rows already built keep their distance.
	 */
	public void update(Observable observable, Object data) {
		Location location = (Location) data;
		currentPoint.set((int)(location.getLongitude()*1e5), (int)(location.getLatitude()*1e5));
	}

	/**
	 * Replaces the shared reference without copying; the list passed is currentMsgList or a
	 * subList view of a cache.
	 */
	public static void setCurrentTaskList(List<MessageSubBean> currentTaskList) {
		MBCustomerMsgActivity.currentTaskList = currentTaskList;
	}

	public static List<MessageSubBean> getCurrentTaskList() {
		return currentTaskList;
	}
}
