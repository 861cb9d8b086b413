/*
 * Shows report history for the user id stored in shared preferences, in pages of ten rows fetched
 * from the server, with an optional start and end date search. Fetched rows are appended in page
 * order to one cache for plain history and a second cache for search results. The paging buttons
 * slice a page from a cache when it already holds that page, and otherwise request it. Server
 * replies come back through handler(Object) and are posted to a Handler that turns the rows into
 * list beans. searchFlag chooses which cache, which counters and which request parameters are in
 * use.
 */
package com.ellaza.filedwork;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.ReportHistoryBean;
import com.ellaza.filedwork.model.bean.parser.ReportHistoryListBean;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.ui.adapter.MBHistoryReportAdapter;
import com.ellaza.filedwork.ui.custom.RTPullListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * Acts as its own click listener, item-click listener and loader callback, so replies to every
 * request come back into the handler methods below.
 */
public class MBReportHistoryActivity extends BaseActivity implements
		View.OnClickListener, BaseActivity.MBCallBack, AdapterView.OnItemClickListener {
	private TextView startDate;
	private TextView endDate;
	private Button searchBtn;
	private MGisSharedPreference share;
	/**
	 * Holds every history row fetched so far, in page order: page n occupies indices (n-1)*10 up
	 * to n*10, and the paging code relies on this when it slices pages.
	 */
	private ArrayList<ReportHistoryListBean> historyList;
	/**
	 * Plays the same role as historyList for date-search results; it is cleared whenever a search
	 * starts or the list is refreshed.
	 */
	private ArrayList<ReportHistoryListBean> searchList;
	/**
	 * Holds the rows of the page on screen; the adapter is built on this list and onItemClick
	 * indexes into it. It is static, so it is shared across instances and replaced in each
	 * onCreate.
	 */
	private static List<ReportHistoryListBean> currentReportList;
	private ImageButton btnBack;
	private ImageButton btnNextPage;
	private ImageButton btnPreviousPage;
	private RTPullListView listView;
	private MBHistoryReportAdapter adapter;
	private TextView textPageIndex;
	/**
	 * True while search results are shown; it selects searchList, the search counters and the date
	 * parameters sent by startGetReport.
	 */
	private boolean searchFlag;
	/**
	 * Set from the last history reply; pageCount is totalSize divided by ten and rounded up, so 25
	 * rows give 3 pages.
	 */
	private int totalSize;
	private int pageCount;
	private int searchSize;
	private int pageSearchCount;
	/**
	 * Page number for the first request of a new search; it is only ever set to 1.
	 */
	private int currentSearchPage;
	private int currentSearchPageIndex = 1;
	private int currentPageIndex = 1;
	/**
	 * Holds the last request started, so that a newer request or a refresh can cancel it.
	 */
	private HttpLoader getReport;
	private String startDateText;
	private String endDateText;
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog.
	 */
	private final int sSTARTDIALOG01 = 1;
	private final int endDIALOG02 = 2;
	/**
	 * Set to today in onCreate and overwritten by each picked date; the dialogs themselves open on
	 * the calendar's date.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	Calendar calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_history);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		startDate = (TextView) findViewById(R.id.start_date);
		startDate.setOnClickListener(this);
		endDate = (TextView) findViewById(R.id.end_date);
		endDate.setOnClickListener(this);
		searchBtn = (Button) findViewById(R.id.btn_search_report);
		searchBtn.setOnClickListener(this);
		listView = (RTPullListView) findViewById(R.id.list_report);
		listView.setOnItemClickListener(this);
		btnPreviousPage = (ImageButton) findViewById(R.id.btn_provious_page);
		btnNextPage = (ImageButton) findViewById(R.id.btn_next_page);
		textPageIndex = (TextView) findViewById(R.id.text_page_index);
		btnPreviousPage.setOnClickListener(this);
		btnNextPage.setOnClickListener(this);
		listView.setDivider(null);
		share = MGisSharedPreference.getInstance(this);
		historyList = new ArrayList<ReportHistoryListBean>();
		searchList = new ArrayList<ReportHistoryListBean>();
		currentReportList = new ArrayList<ReportHistoryListBean>();
		searchFlag = false;
		// Pull-to-refresh drops the cached history, or the cached search while a search is shown,
		// and reloads its page 1; the list is blanked first by passing a null list, which
		// updateListView ignores, so the old rows stay until the reply arrives.
		listView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!searchFlag) {
					historyList.clear();
					currentPageIndex = 1;
				}
				updateListView(null, 0, 0);
				if (getReport != null) {
					getReport.cancel();
				}
				if (!isNetworkConnected(MBReportHistoryActivity.this)) {
					showToast("网络不可用!");
					listView.onRefreshComplete();
				} else {
					// Only the online branch resets the search page and cache before requesting
					// page 1 with the parameters of the current mode.
					currentSearchPageIndex = 1;
					searchList.clear();
					listView.onRefreshComplete();
					startGetReport(10, 1);
				}
			}
		});
		// calendar is read once here, and both date pickers later open on this day.
		calendar = Calendar.getInstance();
		// 取得当前年、月、日
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		// Loads history page 1 when the screen opens; searchFlag is still false, so no dates are
		// sent.
		startGetReport(10, 1);
		currentSearchPage = 1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back while searching leaves search mode and redraws the history page that was open,
			// using the same cached-page test as next page; an empty result redraws nothing.
			// Outside search mode it closes the screen.
			if (searchFlag) {
				searchList.clear();
				currentSearchPageIndex = 1;
				startDate.setText("");
				endDate.setText("");
				searchFlag = false;
				List<ReportHistoryListBean> pageMsgList = new ArrayList<ReportHistoryListBean>();
				int mod2;
				// mod2 is the length of the last cached page: 10 when the cache size is a multiple
				// of ten, otherwise the remainder, so 25 rows give 5.
				if (historyList.size() % 10 == 0) {
					mod2 = 10;
				} else {
					mod2 = historyList.size() % 10;
				}
				// The page is sliced only if the cache holds it, meaning rows exist beyond it or
				// the cache ends exactly at this page's end.
				if (historyList.size() > (currentPageIndex) * 10
						|| historyList.size() == ((currentPageIndex - 1) * 10)
								+ mod2) {
					if (currentPageIndex < pageCount) {
						pageMsgList = historyList.subList(
								(currentPageIndex - 1) * 10,
								(currentPageIndex - 1) * 10 + 10);
					} else {
						pageMsgList = historyList.subList(
								(currentPageIndex - 1) * 10, (currentPageIndex - 1) * 10
										+ mod2);
					}
				}
				if (pageMsgList != null && pageMsgList.size() > 0) {
					updateListView(pageMsgList, currentPageIndex, totalSize);
				}
			} else {
				// 返回按钮
				finish();
			}
			break;
		case R.id.btn_provious_page:
			if (searchFlag) {
				// Previous page makes no request; the earlier page is sliced from the cache as a
				// fixed block of ten rows.
				if (currentSearchPageIndex == 1) {
					// 已是第一页
					showToast("第一页");
				} else if (currentSearchPageIndex > 1) {
					// 上一页查看
					List<ReportHistoryListBean> pageSearchReportList = new ArrayList<ReportHistoryListBean>();
					currentSearchPageIndex--;
					if (searchList.size() > 0) {
						pageSearchReportList = searchList.subList(
								(currentSearchPageIndex - 1) * 10,
								(currentSearchPageIndex - 1) * 10 + 10);
					}
					if (pageSearchReportList != null
							&& pageSearchReportList.size() > 0) {
						updateListView(pageSearchReportList,
								currentSearchPageIndex, searchSize);
					}
				}
			} else {
				if (currentPageIndex == 1) {
					// 已是第一页
					showToast("第一页");
				} else if (currentPageIndex > 1) {
					// 上一页查看
					List<ReportHistoryListBean> pageReportList = new ArrayList<ReportHistoryListBean>();
					currentPageIndex--;
					if (historyList.size() > 0) {
						pageReportList = historyList.subList(
								(currentPageIndex - 1) * 10, (currentPageIndex - 1)
										* 10 + 10);
					}
					if (pageReportList != null && pageReportList.size() > 0) {
						updateListView(pageReportList, currentPageIndex,
								totalSize);
					}
				}
			}
			break;
		case R.id.btn_next_page:
			if (searchFlag) {
				// At the last page only a toast is shown. Before any search reply pageSearchCount
				// is 0, so neither branch runs.
				if (currentSearchPageIndex == pageSearchCount) {
					// 最后一页
					showToast("最后一页");
				} else if (currentSearchPageIndex < pageSearchCount) {
					// 下一页
					List<ReportHistoryListBean> pageSearchReportList = new ArrayList<ReportHistoryListBean>();
					// The index is advanced first so that the cache test below checks the target
					// page.
					currentSearchPageIndex++;
					int mod;
					if (searchList.size() % 10 == 0) {
						mod = 10;
					} else {
						mod = searchList.size() % 10;
					}
					// 已缓存的页直接显示，否则从服务器获取
					if (searchList.size() > (currentSearchPageIndex) * 10
							|| searchList.size() == ((currentSearchPageIndex - 1) * 10)
									+ mod) {
						if (currentSearchPageIndex < pageSearchCount) {
							pageSearchReportList = searchList.subList(
									(currentSearchPageIndex - 1) * 10,
									(currentSearchPageIndex - 1) * 10 + 10);
						} else {
							pageSearchReportList = searchList.subList(
									(currentSearchPageIndex - 1) * 10,
									(currentSearchPageIndex - 1) * 10 + mod);
						}
						if (pageSearchReportList != null
								&& pageSearchReportList.size() > 0) {
							updateListView(pageSearchReportList,
									currentSearchPageIndex, searchSize);
						}
					} else {
						// Not cached: the index is put back and only the reply moves it, to cache
						// size / 10 + 1, which is the requested page when pages arrive in order.
						currentSearchPageIndex--;
						if (getReport != null) {
							getReport.cancel();
						}
						startGetReport(10, currentSearchPageIndex + 1);
					}
				}
			} else {
				if (currentPageIndex == pageCount) {
					// 已是最后一页
					showToast("最后一页");
				} else if (currentPageIndex < pageCount) {
					List<ReportHistoryListBean> pageMsgList = new ArrayList<ReportHistoryListBean>();
					currentPageIndex++;
					int mod;
					if (historyList.size() % 10 == 0) {
						mod = 10;
					} else {
						mod = historyList.size() % 10;
					}
					// This is the same test as in the search branch. With 10 rows cached out of
					// 25, moving to page 2 gives mod 10, and both 10 > 20 and 10 == 20 are false,
					// so page 2 is requested.
					if (historyList.size() > (currentPageIndex) * 10
							|| historyList.size() == ((currentPageIndex - 1) * 10)
									+ mod) {
						if (currentPageIndex < pageCount) {
							pageMsgList = historyList.subList(
									(currentPageIndex - 1) * 10,
									(currentPageIndex - 1) * 10 + 10);
						} else {
							pageMsgList = historyList.subList(
									(currentPageIndex - 1) * 10, (currentPageIndex - 1) * 10
											+ mod);
						}
						if (pageMsgList != null && pageMsgList.size() > 0) {
							updateListView(pageMsgList, currentPageIndex,
									totalSize);
						}
					} else {
						// Restoring the index first means a failed or cancelled request leaves the
						// shown page number unchanged.
						currentPageIndex--;
						if (getReport != null) {
							getReport.cancel();
						}
						startGetReport(10, currentPageIndex + 1);
					}
				}
			}
			break;
		// The date fields open pickers created by onCreateDialog, which write the chosen date as
		// yyyy-MM-dd.
		case R.id.start_date:
			showDialog(sSTARTDIALOG01);
			break;
		case R.id.end_date:
			showDialog(endDIALOG02);
			break;
		// The checks run in order: network, empty start, empty end, then start after end. Equal
		// dates pass.
		case R.id.btn_search_report:
			if (!isNetworkConnected(this)) {
				showToast("网络不可用!");
			} else {
			if (startDate.getText().toString().equals("")) {
				showToast("开始日期不能为空");
			} else if (endDate.getText().toString().equals("")) {
				showToast("结束日期不能为空");
			} else {
				int date = compareDate(startDate.getText().toString(), endDate
						.getText().toString());
				if (date > 0) {
					showToast("结束日期不能比开始时间早!");
				} else {
					// A new search drops old results and sets searchFlag before the request, so
					// startGetReport adds the dates.
					searchList.clear();
					currentSearchPage = 1;
					currentSearchPageIndex = 1;
					startDateText = startDate.getText().toString();
					endDateText = endDate.getText().toString();
					searchFlag = true;
					startGetReport(10, currentSearchPage);
				}
			}
			}
			break;
		default:
			break;
		}
	}

	// 比较两日期的大小，前者大返回一个正数，后者大，返回一个负数，相等则返回0
	private int compareDate(String date1, String date2) {
		// A parse failure leaves i at 0, so unparseable text counts as equal dates and the search
		// goes ahead.
		int i = 0;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Date dt1;
		try {
			dt1 = df.parse(date1);
			Date dt2 = df.parse(date2);
			if (dt1.getTime() > dt2.getTime()) {
				i = 1;
			} else if (dt1.getTime() < dt2.getTime()) {
				i = -1;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return i;
	}

	/**
	 * Sends a page request with the stored user id and with the page number and page size as
	 * strings, adding both dates in search mode. Offline it only shows a toast, and no progress is
	 * shown. The loader reports back through this activity's handler methods.
	 */
	private void startGetReport(int pageSize, int page) {
		if (!isNetworkConnected(this)) {
			showToast("网络不可用!");
		} else {
		showProgress();
		String userID = share.getString("user_id");
		Map<String, String> map = new HashMap<String, String>();
		map.put("userid", userID);
		map.put("page", page + "");
		map.put("rows", pageSize + "");
		if (searchFlag) {
			map.put("startdate", startDateText);
			map.put("enddate", endDateText);
		}
		getReport = new HttpLoader(MBHttpURL.getReportHistoryUrl(),
				InterfaceType.GET_REPORT_LIST, this, this, map);
		getReport.start();
		}
	}

	/**
	 * Of the callbacks, only handler(Object) and handler(String) do any work; this override and
	 * the next three are empty.
	 */
	@Override
	public void update(Observable observable, Object data) {

	}

	@Override
	protected void dialogDismissHandler() {

	}

	@Override
	public void handler(int state, Object object) {

	}

	@Override
	public void handler(int code, int state) {

	}

	/**
	 * Receives a parsed reply; a null reply only hides the progress. The reply is posted as
	 * message 0 to the handler field, whose no-argument Handler runs on the looper of the thread
	 * that created the activity.
	 */
	@Override
	public void handler(Object object) {
		dismissProgress();
		if (object != null) {
			Message message = new Message();
			message.obj = object;
			message.what = 0;
			handler.sendMessage(message);
		}
	}

	@Override
	public void handler(String error) {
		dismissProgress();
		showDialog(error);
	}

	/**
	 * The clicked position is one higher than the row's index in currentReportList, so position 1
	 * opens the first row; the report id is passed as the extra reportId.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, MBReportDetailActivity.class);
		intent.putExtra("reportId", currentReportList.get(position - 1)
				.getReportId());
		startActivity(intent);
	}

	/**
	 * With showDialog ids the framework calls this once per id and reuses the dialog. Both pickers
	 * open on the calendar's date and pad month and day to two digits, so month index 2 and day 7
	 * become -03-07.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case sSTARTDIALOG01:
			DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year,
						int monthOfYear, int dayOfMonth) {
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					String month = "";
					String day = "";
					// DatePicker months are 0-based, hence the +1 before padding.
					if (mMonth + 1 <= 9) {
						month = "0" + (mMonth + 1);
					} else {
						month = "" + (mMonth + 1);
					}
					if (mDay <= 9) {
						day = "0" + mDay;
					} else {
						day = "" + mDay;
					}
					startDate.setText(new StringBuilder().append(mYear)
							.append("-").append(month).append("-").append(day));
				}
			};
			dialog = new DatePickerDialog(this, dateListener,
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			break;
		case endDIALOG02:
			DatePickerDialog.OnDateSetListener dateEndListener = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year,
						int monthOfYear, int dayOfMonth) {
					mYear = year;
					mMonth = monthOfYear;
					mDay = dayOfMonth;
					String month = "";
					String day = "";
					if (mMonth + 1 <= 9) {
						month = "0" + (mMonth + 1);
					} else {
						month = "" + (mMonth + 1);
					}
					if (mDay <= 9) {
						day = "0" + mDay;
					} else {
						day = "" + mDay;
					}
					endDate.setText(new StringBuilder().append(mYear)
							.append("-").append(month).append("-").append(day));
				}
			};
			dialog = new DatePickerDialog(this, dateEndListener,
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			break;
		}
		return dialog;
	}

	/**
	 * Applies server replies. The reply's total sets the page count, and its rows are converted to
	 * list beans, appended to the cache of the current mode and shown as the current page.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (searchFlag) {
					if (msg.obj != null) {
						ReportHistoryBean historySearchBean = (ReportHistoryBean) msg.obj;
						// Rows are used only when checkMessageState returns false for the reply's
						// message.
						if (!checkMessageState(historySearchBean.getMessage())) {
							List<ReportHistoryBean.ChildInfo> childInfo = historySearchBean
									.getData().getRows();
							if (childInfo != null) {
								searchSize = historySearchBean.getData()
										.getTotal();
								// Rounded-up page count: 25 results give 2 + 1 = 3 pages.
								pageSearchCount = (searchSize / 10)
										+ ((searchSize % 10) != 0 ? 1 : 0);
								if (childInfo.size() > 0) {
									// This is taken before the new rows are appended, so with 10
									// results cached the reply becomes page 10 / 10 + 1 = 2.
									currentSearchPageIndex = searchList.size() / 10 + 1;
									currentReportList.clear();
									for (int i = 0; i < childInfo.size(); i++) {
										ReportHistoryListBean reportBean = new ReportHistoryListBean();
										reportBean.setReportContent(childInfo
												.get(i).getContext());
										reportBean.setReportDate(childInfo
												.get(i).getReporttimestart());
										reportBean.setReportId(childInfo.get(i)
												.getId());
										reportBean
												.setReportScore(""
														+ childInfo.get(i)
																.getScore());
										reportBean.setReportType(childInfo
												.get(i).getReporttype());
										currentReportList.add(reportBean);
										searchList.add(reportBean);
									}
									if (pageSearchCount > 1) {
										textPageIndex.setText("第"
												+ currentSearchPageIndex + "/"
												+ pageSearchCount + "页");
									} else {
										textPageIndex.setText("第 1/1页");
									}
									adapter = new MBHistoryReportAdapter(
											MBReportHistoryActivity.this,
											currentReportList);
									listView.setAdapter(adapter);
								} else {
									// An empty search result clears the shown list and rebuilds
									// the adapter, so the previous rows disappear.
									currentReportList.clear();
									adapter = new MBHistoryReportAdapter(
											MBReportHistoryActivity.this,
											currentReportList);
									listView.setAdapter(adapter);
								}
							}
						}
					}
				} else {
					if (msg.obj != null) {
						ReportHistoryBean historyBean = (ReportHistoryBean) msg.obj;
						if (!checkMessageState(historyBean.getMessage())) {
							List<ReportHistoryBean.ChildInfo> childInfoList = historyBean
									.getData().getRows();
							if (childInfoList != null) {
								totalSize = historyBean.getData().getTotal();
								pageCount = (totalSize / 10)
										+ ((totalSize % 10) != 0 ? 1 : 0);
								// The shown list is cleared even when the reply has no rows; in
								// that case no new adapter is set.
								currentReportList.clear();
								if (childInfoList.size() > 0) {
									currentPageIndex = historyList.size() / 10 + 1;
									for (int i = 0; i < childInfoList.size(); i++) {
										ReportHistoryListBean reportBean = new ReportHistoryListBean();
										reportBean.setReportContent(childInfoList
												.get(i).getContext());
										reportBean.setReportDate(childInfoList
												.get(i).getReporttimestart());
										reportBean.setReportId(childInfoList
												.get(i).getId());
										reportBean
												.setReportScore(""
														+ childInfoList.get(i)
																.getScore());
										reportBean.setReportType(childInfoList
												.get(i).getReporttype());
										historyList.add(reportBean);
										currentReportList.add(reportBean);
									}
									if (pageCount > 1) {
										textPageIndex.setText("第"
												+ currentPageIndex + "/"
												+ pageCount + "页");
									} else {
										textPageIndex.setText("第 1/1页");
									}
									adapter = new MBHistoryReportAdapter(
											MBReportHistoryActivity.this,
											currentReportList);
									listView.setAdapter(adapter);
								}
							}
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * Shows a cached page by copying each row into a new bean in currentReportList, then setting
	 * the page label and a new adapter. The label reads the index fields of the current mode, not
	 * the currentPage or taskSize arguments, so callers set those fields first. A null list does
	 * nothing.
	 */
	private void updateListView(List<ReportHistoryListBean> list,
			int currentPage, int taskSize) {
		if (list != null) {
			currentReportList.clear();
			for (int i = 0; i < list.size(); i++) {
				ReportHistoryListBean reportBean = new ReportHistoryListBean();
				reportBean.setReportContent(list.get(i).getReportContent());
				reportBean.setReportDate(list.get(i).getReportDate());
				reportBean.setReportId(list.get(i).getReportId());
				reportBean.setReportScore(list.get(i).getReportScore());
				reportBean.setReportType(list.get(i).getReportType());
				currentReportList.add(reportBean);
			}
			if (searchFlag) {
				if (pageSearchCount > 1) {
					textPageIndex.setText("第" + currentSearchPageIndex + "/"
							+ pageSearchCount + "页");
				} else {
					textPageIndex.setText("第1/1页");
				}
			} else {
				if (pageCount > 1) {
					textPageIndex.setText("第" + currentPageIndex + "/"
							+ pageCount + "页");
				} else {
					textPageIndex.setText("第1/1页");
				}
			}
			adapter = new MBHistoryReportAdapter(this, currentReportList);
			listView.setAdapter(adapter);

		}
	}
}
