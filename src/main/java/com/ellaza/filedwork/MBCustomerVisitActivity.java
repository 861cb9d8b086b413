/*
 * Shows the paged task list for one of three modules picked by the taskModule extra (100, 101 or
 * 102), with a normal view and a search view that keep separate page indexes, totals and page
 * counts. Not-started, in-progress and unfiltered tasks are downloaded in one request into local
 * storage through MBTaskManager and paged from there. Finished and expired tasks are fetched page
 * by page from a history service and cached in memory lists. Server responses reach
 * handler(Object), which updates totals and posts a message to the Handler field; that Handler
 * rebuilds the visible page, and updateListView draws it and recomputes the page count. The
 * filter, sort, detail and add-task screens report back through onActivityResult, and the static
 * current list and type hold what is on screen.
 */
package com.ellaza.filedwork;

import android.app.NotificationManager;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.TaskBean;
import com.ellaza.filedwork.model.bean.parser.TaskMessageBean;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;
import com.ellaza.filedwork.model.dao.MBTaskManager;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.ui.adapter.MBCustomerVisitListAdapter;
import com.ellaza.filedwork.ui.custom.RTPullListView;
import com.ellaza.filedwork.ui.custom.spinner.MBSingleSpinner;
import com.ellaza.filedwork.util.ToolUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * 客户拜访
 *
 */
public class MBCustomerVisitActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        BaseActivity.MBCallBack, View.OnClickListener {

    /**
     * Rows per page; every offset is the page index times this value, so page 2 starts at row 20.
     * updateListView computes the page count with a literal 10, so both must change together.
     */
    private final static int MAX_ROW = 10;

    /**
     * Sort codes held in currentTaskSort. startHistoryTask sends endTime ascending for 1 and
     * assignTime descending for 3, and sends no sort parameter at all for 2.
     */
    public final static int TASK_SORT_ENDTIME = 1;

    /**
     * Nearest-first sorting is offered only in the three-item sort menu, which is not built for
     * module 102 or for finished and expired tasks.
     */
    public final static int TASK_SORT_DISTANCE = 2;

    public final static int TASK_SORT_ASSIGNTIME = 3;

    /**
     * Status codes held in currentTaskType, where -1 means no filter. Codes 3 and 4 are sent as
     * the status parameter of history requests, while -1, 1 and 2 are answered from local storage.
     */
    public final static int TASK_UN_BEGIN = 1;

    public final static int TASK_PROCESS = 2;

    public final static int TASK_FINISHED = 3;

    public final static int TASK_TIME_LIMIT = 4;

    /**
     * Supplies the executor id, the stored per-module page totals and the per-module counts
     * checked in onCreate.
     */
    private MGisSharedPreference share;

    /**
     * Loader for the full-list download, kept so that pull-to-refresh and dismissing the progress
     * dialog can cancel it.
     */
    private HttpLoader task;// 获取任务列表

    /**
     * Loader for one page of finished or expired tasks; cancelled on refresh, on dialog dismissal
     * and in onDestroy.
     */
    private HttpLoader taskHistory;

    /**
     * Options for the sort picker, rebuilt on every open because the choices depend on the module
     * and the current filter.
     */
    private ArrayList<String> taskSort;

    private ArrayList<String> taskTypeList;

    private RTPullListView customerListview;

    private MBCustomerVisitListAdapter adapter;

    private TextView textTitle;

    private EditText editSearch;

    private TextView textSearchCancel;

    private RelativeLayout layoutSelect;

    private RelativeLayout layoutSearch;

    private RelativeLayout layoutSort;

    private ImageButton btnBack;

    private ImageButton btnAddtask;

    /**
     * Latest text of the search box, copied by mTextWatcher after every edit; null until the first
     * edit.
     */
    private String search;

    private LinearLayout layoutSearchView;

    private LinearLayout layoutControl;

    private ImageButton buttonProviousPage;

    private ImageButton buttonNextPage;

    private ImageButton btnPoi;

    private TextView textPageIndex;

    private ImageView imgSearchCancel;

    /**
     * Rows currently on screen, static so it is shared by all instances. Pages sliced from the
     * history caches are subList views backed by those caches, not copies.
     */
    static List<TaskSubBean> currentTaskList;

    /**
     * History rows seen while searching; seeded from the matching cache when the search view opens
     * and extended as search pages arrive.
     */
    private List<TaskSubBean> taskSearchList;

    /**
     * Finished tasks in the order pages were received. Slicing assumes page n starts at index n *
     * MAX_ROW, which holds when pages are appended in order.
     */
    private ArrayList<TaskSubBean> taskFinishedList;

    /**
     * Expired tasks, filled and sliced the same way as taskFinishedList.
     */
    private ArrayList<TaskSubBean> taskTimeLimitList;

    /**
     * Total rows for the normal view: a local count for stored types, or the size reported by the
     * server for finished and expired tasks.
     */
    private int taskSize;

    /**
     * Total rows for the search view, drawn from a local search count or from the server size
     * while the search view is shown.
     */
    private int taskSearchSize;

    /**
     * Label last chosen in the filter picker, passed back to it as the preselected entry.
     */
    private String taskProgress = "";

    /**
     * Label last chosen in the sort picker; cleared whenever a new filter is chosen.
     */
    private String taskSortSelect = "";

    /**
     * Both pickers return on request code 1000; this flag, raised when the sort picker opens,
     * tells onActivityResult which picker answered.
     */
    boolean sortFlag = false;

    /**
     * 100, 101 or 102 from the launching intent, or -1 if the extra is missing; drives the title,
     * analytics events, the module request parameter and databaseType.
     */
    private int taskModule;

    /**
     * Set to 1001, 1002 or 1003 for modules 100, 101 and 102 and passed to every MBTaskManager
     * created here.
     */
    private int databaseType;

    /**
     * Page count of the normal view; seeded from the stored total in onCreate and recomputed by
     * updateListView on each redraw.
     */
    private int pageCount = 0;

    /**
     * Page count of the search view, copied from pageCount when search opens and recomputed by
     * updateListView while searching.
     */
    private int pageSearchCount = 0;

    private int currentPageIndex = 0;

    private int currentSearchPageIndex = 0;

    private int currentTaskSort = 1;

    /**
     * Static so getCurrentTaskType works without an instance; -1 means all tasks. Several branches
     * assign both this field and setCurrentTaskType, which write the same variable.
     */
    private static int currentTaskType = -1;

    /**
     * Message that rebuilds the visible page after a response has been stored.
     */
    private static final int STATE_UPDATE_TASK_LIST = 0;

    /**
     * Message that wipes local tasks and downloads the whole list again.
     */
    private static final int STATE_GET_CURRENT_LIST = 1;

    private String permisssionId;

    /**
     * Names of permission entries under this module's parent id; whether it contains 新增 decides if
     * the add-task button is shown.
     */
    private ArrayList<String> permisssionList;

    /**
     * Device position as longitude and latitude multiplied by 100000; x stays 0 until a positive
     * fix arrives, and distances are not computed while it is 0.
     */
    private Point currentPoint;

    /**
     * Built with no looper argument while the activity is constructed, so posted messages run on
     * the thread that created the activity and can update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // msg.obj carries the rows of the last response. In the search view the stored types
            // ignore those rows and rerun the search query from page 0, because the rows were
            // already saved locally.
            case STATE_UPDATE_TASK_LIST:
                ArrayList<TaskSubBean> taskList = (ArrayList<TaskSubBean>) msg.obj;
                if (layoutSearchView.getVisibility() == View.VISIBLE) {
                    if (currentTaskType == TASK_UN_BEGIN) {
                        // Blank text only changes how the total is counted; the page query still
                        // receives search as it is.
                        if (search != null && !search.trim().equals("")) {
                            taskSearchSize = new MBTaskManager(databaseType).getSearchTaskSize(search, currentTaskType);
                        } else {
                            taskSearchSize = new MBTaskManager(databaseType).getSearchTaskSize(currentTaskType);
                        }
                        currentSearchPageIndex = 0;
                        setCurrentTaskList(new MBTaskManager(databaseType).getSearchTasks(search, TASK_UN_BEGIN,
                                currentSearchPageIndex * MAX_ROW, MAX_ROW));
                        updateListView(getCurrentTaskList(), currentSearchPageIndex, taskSearchSize, taskModule);
                    } else if (currentTaskType == TASK_PROCESS) {
                        if (search != null && !search.trim().equals("")) {
                            taskSearchSize = new MBTaskManager(databaseType).getSearchTaskSize(search, currentTaskType);
                        } else {
                            taskSearchSize = new MBTaskManager(databaseType).getSearchTaskSize(currentTaskType);
                        }
                        currentSearchPageIndex = 0;
                        setCurrentTaskList(new MBTaskManager(databaseType).getSearchTasks(search, TASK_PROCESS,
                                currentSearchPageIndex * MAX_ROW, MAX_ROW));
                        updateListView(getCurrentTaskList(), currentSearchPageIndex, taskSearchSize, taskModule);
                    } else if (currentTaskType == -1) {
                        if (search != null && !search.trim().equals("")) {
                            taskSearchSize = new MBTaskManager(databaseType).getSearchTaskSize(search, -1);
                        } else {
                            taskSearchSize = new MBTaskManager(databaseType).getSearchTaskSize(-1);
                        }
                        currentSearchPageIndex = 0;
                        setCurrentTaskList(new MBTaskManager(databaseType).getSearchTasks(search, currentSearchPageIndex
                                * MAX_ROW, MAX_ROW));
                        updateListView(getCurrentTaskList(), currentSearchPageIndex, taskSearchSize, taskModule);
                    } else {
                        // Finished and expired searches show the received rows directly and append
                        // them to taskSearchList so later paging can slice them without another
                        // request.
                        setCurrentTaskList(taskList);
                        for (TaskSubBean task : taskList) {
                            taskSearchList.add(task);
                        }
                        updateListView(getCurrentTaskList(), currentPageIndex, taskSearchSize, taskModule);
                    }

                } else {
                    // In the normal view, history rows are shown as received and appended to the
                    // cache for their status.
                    if (currentTaskType == TASK_FINISHED) {
                        setCurrentTaskList(taskList);
                        for (TaskSubBean task : taskList) {
                            taskFinishedList.add(task);
                        }
                    } else if (currentTaskType == TASK_TIME_LIMIT) {
                        setCurrentTaskList(taskList);
                        for (TaskSubBean task : taskList) {
                            taskTimeLimitList.add(task);
                        }
                    } else {
                        // Stored types re-read the current page from local storage with the
                        // current sort instead of using the received rows.
                        setCurrentTaskList(new MBTaskManager(databaseType).getTasks(currentTaskType, currentTaskSort,
                                currentPageIndex * MAX_ROW, MAX_ROW));
                    }
                    if (getCurrentTaskList() != null && getCurrentTaskList().size() >= 0) {
                        updateListView(getCurrentTaskList(), currentPageIndex, taskSize, taskModule);
                    }

                }
                break;
            case STATE_GET_CURRENT_LIST:
                // Full reload: empty the list, reset both page indexes, wipe the module's local
                // tasks and download them again.
                updateListView(null, 0, 0, taskModule);
                currentPageIndex = 0;
                currentSearchPageIndex = 0;
                new MBTaskManager(databaseType).deleteAll();
                startTask(taskModule);
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_visit);
        share = MGisSharedPreference.getInstance(this);
        currentPoint = new Point();
        // Both coordinates must be positive, otherwise the point stays at 0,0. Example: latitude
        // 39.91 and longitude 116.39 give the point (11639000, 3991000).
        if (MBApplication.latitude > 0 && MBApplication.longitude > 0) {
            currentPoint.set((int) (MBApplication.longitude * 100000), (int) (MBApplication.latitude * 100000));
        }

        textTitle = (TextView) findViewById(R.id.text_customer_title);

        taskModule = getIntent().getIntExtra("taskModule", -1);

        permisssionList = new ArrayList<String>();
        // Each module reads its permissions under its own parent id.
        if (taskModule == 100) {
            permisssionId = "294a3b83-5c64-4248-b4ef-c1c359a13680";// 客户拜访
        } else if (taskModule == 101) {
            permisssionId = "3b026d12-f499-4857-a7f8-5a6fa16e84bd";// 店面巡检
        } else if (taskModule == 102) {
            permisssionId = "6ea8bf68-18ef-4da0-8ce4-4fd1479f5c3c";// 业务拓展
        }
        // Scans childDataMap for entries whose parentId equals the module's id and keeps each
        // match's name for permission checks.
        for (int i = 0; i < MBMainActivity.childDataMap.size(); i++) {
            if (MBMainActivity.childDataMap.get(i).get("parentId").equals(permisssionId)) {
                permisssionList.add((String) MBMainActivity.childDataMap.get(i).get("name"));
            }
        }
        // Each module sets its storage type, title and stored page total, cancels its notification
        // (whose id equals databaseType) and broadcasts SMS_ACTION_CANCEL with the module code as
        // TYPE.
        if (taskModule == 100) {
            databaseType = 1001;
            textTitle.setText("客户拜访");
            pageCount = share.getInt("total_customer");
            String ns = Context.NOTIFICATION_SERVICE;
            Intent myIntent = new Intent("SMS_ACTION_CANCEL");
            myIntent.putExtra("TYPE", 100);
            sendBroadcast(myIntent);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
            mNotificationManager.cancel(1001);
        } else if (taskModule == 101) {
            databaseType = 1002;
            textTitle.setText("店面巡检");
            pageCount = share.getInt("total_store_inspection");
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager2 = (NotificationManager) getSystemService(ns);

            mNotificationManager2.cancel(1002);
            Intent myIntent = new Intent("SMS_ACTION_CANCEL");
            myIntent.putExtra("TYPE", 101);
            sendBroadcast(myIntent);
        } else if (taskModule == 102) {
            databaseType = 1003;
            textTitle.setText("业务拓展");
            pageCount = share.getInt("total_work_expand");
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager mNotificationManager3 = (NotificationManager) getSystemService(ns);

            mNotificationManager3.cancel(1003);
            Intent myIntent = new Intent("SMS_ACTION_CANCEL");
            myIntent.putExtra("TYPE", 102);
            sendBroadcast(myIntent);
        }
        customerListview = (RTPullListView) findViewById(R.id.list_customer_visit);
        customerListview.setDivider(null);
        // Starts with an empty list so reads of the current list before the first load see a list
        // rather than null.
        setCurrentTaskList(new ArrayList<TaskSubBean>());
        // Pull-to-refresh ends the spinner at once, clears the view and cancels both loaders
        // before starting the fetch that matches the current filter.
        customerListview.setonRefreshListener(new RTPullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                customerListview.onRefreshComplete();
                currentPageIndex = 0;
                setCurrentTaskList(new ArrayList<TaskSubBean>());
                updateListView(null, 0, 0, taskModule);
                if (task != null) {
                    task.cancel();
                }
                if (taskHistory != null) {
                    taskHistory.cancel();
                }
                // Without a network only a toast is shown, and the view stays empty.
                if (!isNetworkConnected(MBCustomerVisitActivity.this)) {
                    showToast("网络不可用!");
                } else {
                    switch (currentTaskType) {
                    // All, not-started and in-progress share one path: wipe local storage and
                    // download the full list again.
                    case -1:
                        currentPageIndex = 0;

                        new MBTaskManager(databaseType).deleteAll();
                        startTask(taskModule);
                        break;
                    case TASK_UN_BEGIN:
                    case TASK_PROCESS:
                        currentPageIndex = 0;

                        new MBTaskManager(databaseType).deleteAll();
                        startTask(taskModule);
                        break;
                    // History types clear their cache and fetch the first 10 rows again with the
                    // current sort.
                    case TASK_FINISHED:
                        currentSearchPageIndex = 0;

                        taskFinishedList.clear();
                        startHistoryTask(taskModule, TASK_FINISHED, currentTaskSort, null, 0, 10);
                        break;
                    case TASK_TIME_LIMIT:
                        currentSearchPageIndex = 0;

                        taskTimeLimitList.clear();
                        startHistoryTask(taskModule, TASK_TIME_LIMIT, currentTaskSort, null, 0, 10);
                        break;
                    }
                }
            }
        });
        btnPoi = (ImageButton) findViewById(R.id.btn_poi);
        btnPoi.setOnClickListener(this);
        // Module 102 gets no map button.
        if (taskModule == 102) {
            btnPoi.setVisibility(View.GONE);
        }

        customerListview.setOnItemClickListener(this);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        buttonProviousPage = (ImageButton) findViewById(R.id.btn_provious_page);
        buttonNextPage = (ImageButton) findViewById(R.id.btn_next_page);
        textPageIndex = (TextView) findViewById(R.id.text_page_index);
        buttonProviousPage.setOnClickListener(this);
        buttonNextPage.setOnClickListener(this);

        editSearch = (EditText) findViewById(R.id.customer_visit_edit_name);
        // Keeps the search field current on every edit, so the Enter handler and paging read the
        // latest text.
        editSearch.addTextChangedListener(mTextWatcher);
        editSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts once per Enter press, on key down; returning false below lets the key event
                // continue to other listeners.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The add button stays hidden while a search is shown and is restored on
                    // cancel according to permissions.
                    btnAddtask.setVisibility(View.GONE);
                    if (search != null && search.trim().length() > 0) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(MBCustomerVisitActivity.this.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        // History searches reset the search cache, totals and view, then ask the
                        // server for the first page filtered by name; rows are drawn when the
                        // Handler receives them.
                        if (currentTaskType == TASK_FINISHED) {
                            currentSearchPageIndex = 0;
                            taskSearchSize = 0;
                            taskSearchList.clear();
                            updateListView(null, 0, 0, taskModule);
                            startHistoryTask(taskModule, TASK_FINISHED, currentTaskSort, search, 0, MAX_ROW);

                        } else if (currentTaskType == TASK_TIME_LIMIT) {
                            taskSearchList.clear();
                            currentSearchPageIndex = 0;
                            taskSearchSize = 0;
                            updateListView(null, 0, 0, taskModule);
                            startHistoryTask(taskModule, TASK_TIME_LIMIT, currentTaskSort, search, 0, MAX_ROW);

                        } else if (currentTaskType == TASK_UN_BEGIN) {
                            // Stored types search locally and show page 0 at once with the local
                            // match count.
                            taskSearchSize = new MBTaskManager(databaseType).getSearchTaskSize(search, currentTaskType);
                            currentSearchPageIndex = 0;
                            setCurrentTaskList(new MBTaskManager(databaseType).getSearchTasks(search, TASK_UN_BEGIN,
                                    currentSearchPageIndex * MAX_ROW, MAX_ROW));
                            updateListView(getCurrentTaskList(), currentSearchPageIndex, taskSearchSize, taskModule);
                        } else if (currentTaskType == TASK_PROCESS) {
                            taskSearchSize = new MBTaskManager(databaseType).getSearchTaskSize(search, currentTaskType);
                            currentSearchPageIndex = 0;
                            setCurrentTaskList(new MBTaskManager(databaseType).getSearchTasks(search, TASK_PROCESS,
                                    currentSearchPageIndex * MAX_ROW, MAX_ROW));
                            updateListView(getCurrentTaskList(), currentSearchPageIndex, taskSearchSize, taskModule);
                        } else {
                            // The unfiltered type counts with -1 and uses the search query without
                            // a status.
                            taskSearchSize = new MBTaskManager(databaseType).getSearchTaskSize(search, -1);
                            currentSearchPageIndex = 0;
                            setCurrentTaskList(new MBTaskManager(databaseType).getSearchTasks(search, currentSearchPageIndex
                                    * MAX_ROW, MAX_ROW));
                            updateListView(getCurrentTaskList(), currentSearchPageIndex, taskSearchSize, taskModule);
                        }
                    } else {
                        // Blank or whitespace-only text is refused with a toast and no query runs.
                        showToast("搜索关键字不能为空!");
                    }
                }
                return false;
            }
        });

        textSearchCancel = (TextView) findViewById(R.id.customer_visit_text_cancel);
        textSearchCancel.setOnClickListener(this);
        imgSearchCancel = (ImageView) findViewById(R.id.customer_visit_img_cancel);
        imgSearchCancel.setOnClickListener(this);

        layoutSearch = (RelativeLayout) findViewById(R.id.linear_customer_visit_searchtask);
        layoutSearch.setOnClickListener(this);
        layoutSelect = (RelativeLayout) findViewById(R.id.linear_customer_visit_selecttask);
        layoutSelect.setOnClickListener(this);
        layoutSort = (RelativeLayout) findViewById(R.id.linear_customer_visit_sorttask);
        layoutSort.setOnClickListener(this);
        btnAddtask = (ImageButton) findViewById(R.id.btn_main_customer_visit_addtask);
        btnAddtask.setOnClickListener(this);

        layoutControl = (LinearLayout) findViewById(R.id.linear_customer_visit_control);
        layoutSearchView = (LinearLayout) findViewById(R.id.linear_customer_visit_searchview);

        // Caches exist before any load starts, since the Handler and paging append to and slice
        // them.
        taskSearchList = new ArrayList<TaskSubBean>();
        taskFinishedList = new ArrayList<TaskSubBean>();
        taskTimeLimitList = new ArrayList<TaskSubBean>();

        int customerSize = 0;
        // Every start begins unfiltered.
        setCurrentTaskType(-1);
        // A positive stored count for the module forces a fresh download; the local tasks are
        // wiped and the count reset to 0 so the next start reads local storage instead.
        if (taskModule == 100) {
            customerSize = share.getInt("size_customer");
        } else if (taskModule == 101) {
            customerSize = share.getInt("size_store_inspection");
        } else if (taskModule == 102) {
            customerSize = share.getInt("size_work_expand");
        }
        if (customerSize > 0) {
            if (!isNetworkConnected(this)) {
                showToast("网络不可用!");
            } else {
                new MBTaskManager(databaseType).deleteAll();
                if (taskModule == 100) {
                    share.putInt("size_customer", 0);
                } else if (taskModule == 101) {
                    share.putInt("size_store_inspection", 0);
                } else if (taskModule == 102) {
                    share.putInt("size_work_expand", 0);
                }
                startTask(taskModule);
            }

        } else {
            // Otherwise the first page and the total come from local storage; a null page triggers
            // a download if the network is up.
            taskSize = new MBTaskManager(databaseType).getSize();

            setCurrentTaskList(new MBTaskManager(databaseType).getTasks(currentTaskType, currentTaskSort, 0, MAX_ROW));
            if (getCurrentTaskList() != null) {
                updateListView(getCurrentTaskList(), 0, taskSize, taskModule);
            } else {
                if (!isNetworkConnected(this)) {
                    showToast("网络不可用!");
                } else {
                    startTask(taskModule);
                }
            }
        }

        // Hides the add button unless the module's permission names include 新增.
        if (!permisssionList.contains("新增")) {
            btnAddtask.setVisibility(View.GONE);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

        Bundle bundle = new Bundle();
        // List positions are one ahead of the current list, so position 1 opens index 0.
        TaskSubBean task = getCurrentTaskList().get(position - 1);
        bundle.putString("TASK_ID", task.getTaskID());

        // Finished tasks travel whole as a parcelable; other types pass only the task id.
        if (currentTaskType == TASK_FINISHED) {
            bundle.putParcelable("TASK", task);
        }
        // Expired tasks open nothing; other types start the module's detail screen with request
        // code 0, and its RESULT_OK answer is handled in onActivityResult.
        switch (taskModule) {
        case 100:
            if (currentTaskType != TASK_TIME_LIMIT) {
                MobclickAgent.onEvent(this, "click_visit_entrance");
                onResultSwitchView(this, MBSubCustomerVisitActivity.class, bundle, 0);
            }

            break;
        case 101:
            if (currentTaskType != TASK_TIME_LIMIT) {
                MobclickAgent.onEvent(this, "click_patrol_enter");
                onResultSwitchView(this, MBSubStoreInspectionActivity.class, bundle, 0);
            }
            break;
        case 102:
            if (currentTaskType != TASK_TIME_LIMIT) {
                MobclickAgent.onEvent(this, "click_BD_entrance");
                // Module 102 also receives the current status under the key finished.
                bundle.putInt("finished", currentTaskType);
                onResultSwitchView(this, MBSubWorkExpandActivity.class, bundle, 0);

            }
            break;
        }
    }

    /**
     * 功能简述:按 viewID 处理地图与翻页的点击事件
     * 
     * @param viewID
     */
    public void onClick(int viewID) {

        // Called first for every click by onClick(View); ids not matched here fall through with no
        // effect.
        switch (viewID) {
        case R.id.btn_poi:
            if (taskModule == 100) {
                MobclickAgent.onEvent(this, "click_visit_map");
            } else if (taskModule == 102) {
                MobclickAgent.onEvent(this, "click_BD_map");
            } else if (taskModule == 101) {
                MobclickAgent.onEvent(this, "click_patrol_map");
            }
            Bundle bundle = new Bundle();
            // The map screen receives 100 for module 100 and 101 otherwise; module 102 hides this
            // button in onCreate.
            if (taskModule == 100) {
                bundle.putInt("taskModule", 100);
            } else {
                bundle.putInt("taskModule", 101);
            }

            switchView(MBCustomerVisitActivity.this, MBCustomerVisitMapActivity.class, bundle);
            break;
        case R.id.btn_provious_page:
            // Previous page in the search view: page 0 only shows a toast, otherwise the index
            // drops and the page is re-read.
            if (layoutSearchView.getVisibility() == View.VISIBLE) {
                if (currentSearchPageIndex == 0) {
                    showToast("第一页");
                } else if (currentSearchPageIndex > 0) {
                    currentSearchPageIndex--;
                    if (currentTaskType == TASK_UN_BEGIN) {
                        setCurrentTaskList(new MBTaskManager(databaseType).getSearchTasks(search, TASK_UN_BEGIN,
                                currentSearchPageIndex * MAX_ROW, MAX_ROW));
                    } else if (currentTaskType == TASK_PROCESS) {
                        setCurrentTaskList(new MBTaskManager(databaseType).getSearchTasks(search, TASK_PROCESS,
                                currentSearchPageIndex * MAX_ROW, MAX_ROW));
                    } else if (currentTaskType == TASK_FINISHED || currentTaskType == TASK_TIME_LIMIT) {
                        // History searches slice the search cache; page 1 is subList(10, 20).
                        setCurrentTaskList(taskSearchList.subList(currentSearchPageIndex * MAX_ROW, currentSearchPageIndex
                                * MAX_ROW + MAX_ROW));
                    } else {
                        setCurrentTaskList(new MBTaskManager(databaseType).getSearchTasks(search, currentSearchPageIndex
                                * MAX_ROW, MAX_ROW));
                    }

                }
                // Redraws only when the new page holds rows.
                if (getCurrentTaskList() != null && getCurrentTaskList().size() > 0) {
                    updateListView(getCurrentTaskList(), currentSearchPageIndex, taskSearchSize, taskModule);
                }
            } else {
                // Previous page in the normal view; page 0 shows a toast and returns without
                // redrawing.
                if (currentPageIndex == 0) {
                    showToast("第一页");
                    return;
                } else if (currentPageIndex > 0) {
                    currentPageIndex--;
                    List<TaskSubBean> taskList = new ArrayList<TaskSubBean>();
                    if (currentTaskType == TASK_FINISHED) {
                        // History types slice their cache, so page 2 becomes subList(20, 30), a
                        // view backed by the cache.
                        setCurrentTaskList(taskFinishedList.subList(currentPageIndex * MAX_ROW, currentPageIndex * MAX_ROW
                                + MAX_ROW));

                    } else if (currentTaskType == TASK_TIME_LIMIT) {
                        setCurrentTaskList(taskTimeLimitList.subList(currentPageIndex * MAX_ROW, currentPageIndex
                                * MAX_ROW + MAX_ROW));

                    } else {
                        // Stored types re-read the earlier page from local storage with the
                        // current sort.
                        setCurrentTaskList(new MBTaskManager(databaseType).getTasks(currentTaskType, currentTaskSort,
                                currentPageIndex * MAX_ROW, MAX_ROW));

                    }
                    if (getCurrentTaskList() != null && getCurrentTaskList().size() > 0) {
                        updateListView(getCurrentTaskList(), currentPageIndex, taskSize, taskModule);
                    }
                }
            }
            break;
        case R.id.btn_next_page:
            if (layoutSearchView.getVisibility() == View.VISIBLE) {
                // The last page shows a toast. The index is raised before loading; handler(String)
                // or dismissing the progress dialog lowers it again if a request fails or is
                // cancelled.
                if (currentSearchPageIndex == (pageSearchCount - 1)) {
                    showToast("最后一页");
                    return;
                } else if (currentSearchPageIndex < (pageSearchCount - 1)) {
                    currentSearchPageIndex++;
                    if (currentTaskType == TASK_FINISHED || currentTaskType == TASK_TIME_LIMIT) {
                        // A page fully held in the search cache is sliced; otherwise that page is
                        // requested with the search text, and the method returns so the Handler
                        // draws it on arrival.
                        if (taskSearchList.size() >= (currentSearchPageIndex * MAX_ROW + MAX_ROW)) {
                            // The remainder is taken from taskSearchList in the search branch.
                            int count = Math.min(taskSearchList.size() - currentSearchPageIndex * MAX_ROW, MAX_ROW) % MAX_ROW;
                            if (count == 0) {
                                setCurrentTaskList(taskSearchList.subList(currentSearchPageIndex * MAX_ROW,
                                        currentSearchPageIndex * MAX_ROW + MAX_ROW));
                            } else {
                                setCurrentTaskList(taskSearchList.subList(currentSearchPageIndex * MAX_ROW,
                                        currentSearchPageIndex * MAX_ROW + count));
                            }
                        } else {
                            startHistoryTask(
                                    taskModule,
                                    currentTaskType == TASK_FINISHED ? TASK_FINISHED : TASK_TIME_LIMIT,
                                    currentTaskSort,
                                    search,
                                    currentSearchPageIndex * MAX_ROW,
                                    MAX_ROW);
                            return;
                        }

                    } else if (currentTaskType == TASK_UN_BEGIN || currentTaskType == TASK_PROCESS) {
                        // Stored types query the next search page locally with the current status.
                        setCurrentTaskList(new MBTaskManager(databaseType).getSearchTasks(search, currentTaskType,
                                currentSearchPageIndex * MAX_ROW, MAX_ROW));
                    } else {
                        setCurrentTaskList(new MBTaskManager(databaseType).getSearchTasks(search, currentSearchPageIndex
                                * MAX_ROW, MAX_ROW));
                    }
                    if (getCurrentTaskList() != null && getCurrentTaskList().size() > 0) {
                        updateListView(getCurrentTaskList(), currentSearchPageIndex, taskSearchSize, taskModule);
                    }

                }
            } else {
                // Next page in the normal view, limited by pageCount from the last redraw.
                if (currentPageIndex == (pageCount - 1)) {
                    showToast("最后一页");
                    return;
                } else if (currentPageIndex < (pageCount - 1)) {
                    currentPageIndex++;

                    if (currentTaskType == TASK_FINISHED) {
                        // Cached rows past this page's start are sliced, at most 10. With 25
                        // cached rows, page 2 gives min(5, 10) % 10 = 5 and subList(20, 25); with
                        // 30 rows the remainder is 0 and subList(20, 30) is used.
                        if (taskFinishedList.size() > (currentPageIndex * MAX_ROW)) {
                            int count = Math.min(taskFinishedList.size() - currentPageIndex * MAX_ROW, MAX_ROW) % MAX_ROW;
                            if (count == 0) {
                                setCurrentTaskList(taskFinishedList.subList(currentPageIndex * MAX_ROW, currentPageIndex
                                        * MAX_ROW + MAX_ROW));
                            } else {
                                setCurrentTaskList(taskFinishedList.subList(currentPageIndex * MAX_ROW, currentPageIndex
                                        * MAX_ROW + count));
                            }
                        }
                        else {
                            // Rows not cached yet are requested from row page × 10 and the method
                            // returns; the Handler appends them to the cache and shows them.
                            startHistoryTask(taskModule, TASK_FINISHED, currentTaskSort, null, currentPageIndex
                                    * MAX_ROW, MAX_ROW);
                            return;
                        }

                    } else if (currentTaskType == TASK_TIME_LIMIT) {
                        // Expired tasks page through their cache in the same way as finished
                        // tasks.
                        if (taskTimeLimitList.size() > (currentPageIndex * MAX_ROW)) {
                            int count = Math.min(taskTimeLimitList.size() - currentPageIndex * MAX_ROW, MAX_ROW) % MAX_ROW;
                            if (count == 0) {
                                setCurrentTaskList(taskTimeLimitList.subList(currentPageIndex * MAX_ROW, currentPageIndex
                                        * MAX_ROW + MAX_ROW));
                            } else {
                                setCurrentTaskList(taskTimeLimitList.subList(currentPageIndex * MAX_ROW, currentPageIndex
                                        * MAX_ROW + count));
                            }
                        } else {
                            startHistoryTask(taskModule, TASK_TIME_LIMIT, currentTaskSort, null, currentPageIndex
                                    * MAX_ROW, MAX_ROW);
                            return;
                        }

                    } else {
                        // Stored types read the next page from local storage with the current
                        // sort.
                        setCurrentTaskList(new MBTaskManager(databaseType).getTasks(currentTaskType, currentTaskSort,
                                currentPageIndex * MAX_ROW, MAX_ROW));
                    }
                    if (getCurrentTaskList() != null && getCurrentTaskList().size() > 0) {
                        updateListView(getCurrentTaskList(), currentPageIndex, taskSize, taskModule);
                    }

                }
            }
            break;
        }
    }

    /**
     * 功能简述:点击事件
     * 
     * @param v
     *            View
     */
    @Override
    public void onClick(View v) {
        // Every id goes to onClick(int) first, so map and paging clicks are handled there and the
        // switch below handles the rest.
        onClick(v.getId());
        switch (v.getId()) {
        case R.id.btn_back:
            // Returns result code 1 with the module to the main screen, the same result the
            // hardware back key sends.
            Intent intent = new Intent(MBCustomerVisitActivity.this, MBMainActivity.class);
            intent.putExtra("module", taskModule);
            setResult(1, intent);
            finish();
            break;
        case R.id.linear_customer_visit_searchtask:
            // Opening search copies the normal view's total, page and page count into the search
            // fields, seeds the search cache from the matching history cache and turns
            // pull-to-refresh off while searching.
            layoutControl.setVisibility(View.GONE);
            layoutSearchView.setVisibility(View.VISIBLE);
            taskSearchSize = taskSize;
            currentSearchPageIndex = currentPageIndex;
            pageSearchCount = pageCount;
            if (currentTaskType == TASK_FINISHED) {
                taskSearchList.clear();
                taskSearchList.addAll(taskFinishedList);
            } else if (currentTaskType == TASK_TIME_LIMIT) {
                taskSearchList.clear();
                taskSearchList.addAll(taskTimeLimitList);
            }
            customerListview.setOnRefreshList(false);
            if (taskModule == 100) {
                MobclickAgent.onEvent(this, "click_visit_search");
            } else if (taskModule == 102) {
                MobclickAgent.onEvent(this, "click_BD_searh");
            } else if (taskModule == 101) {
                MobclickAgent.onEvent(this, "click_patrol_searh");
            }
            break;
        case R.id.btn_main_customer_visit_addtask:
            // 下一步为新增任务页面
            Bundle addTaskBundle = new Bundle();
            addTaskBundle.putInt("taskModule", taskModule);
            // Request code 100000; onActivityResult reacts to a result code of 100000 by resetting
            // the filter and reloading page 0.
            onResultSwitchView(MBCustomerVisitActivity.this, MBCustomerVisitAddTaskActivity.class, addTaskBundle,
                    100000);
            break;
        case R.id.customer_visit_text_cancel:
            // Leaving search hides the keyboard if a view has focus, restores pull-to-refresh, the
            // control bar and the permission-based add button, clears the text and redraws the
            // normal page.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            customerListview.setOnRefreshList(true);
            MobclickAgent.onEvent(this, "click_searchcancel");
            layoutControl.setVisibility(View.VISIBLE);
            if (!permisssionList.contains("新增")) {
                btnAddtask.setVisibility(View.GONE);
            } else {
                btnAddtask.setVisibility(View.VISIBLE);
            }
            layoutSearchView.setVisibility(View.GONE);
            editSearch.setText("");
            List<TaskSubBean> taskList;
            if (currentTaskType == TASK_FINISHED) {
                // Rebuilds the normal page from the cached history: a full page, or the rows left on the last one.
                if (taskFinishedList.size() == (currentPageIndex * MAX_ROW + MAX_ROW)) {
                    taskList = taskFinishedList.subList(currentPageIndex * MAX_ROW, currentPageIndex * MAX_ROW + MAX_ROW);
                } else {
                    // With 25 finished rows on page 2, the size differs from 30, so the slice is
                    // subList(20, 20 + min(5, 10)) = subList(20, 25).
                    taskList = taskFinishedList.subList(currentPageIndex * MAX_ROW, currentPageIndex * MAX_ROW
                            + Math.min(taskFinishedList.size() - currentPageIndex * MAX_ROW, MAX_ROW));
                }

            } else if (currentTaskType == TASK_TIME_LIMIT) {
                if (taskTimeLimitList.size() == (currentPageIndex * MAX_ROW + MAX_ROW)) {
                    taskList = taskTimeLimitList.subList(currentPageIndex * MAX_ROW, currentPageIndex * MAX_ROW + MAX_ROW);
                } else {
                    taskList = taskTimeLimitList.subList(currentPageIndex * MAX_ROW, currentPageIndex * MAX_ROW
                            + Math.min(taskTimeLimitList.size() - currentPageIndex * MAX_ROW, MAX_ROW));
                }

            } else {
                // Stored types re-read the normal page from local storage.
                taskList = new MBTaskManager(databaseType).getTasks(currentTaskType, currentTaskSort, currentPageIndex
                        * MAX_ROW, MAX_ROW);
            }
            setCurrentTaskList(taskList);
            updateListView(getCurrentTaskList(), currentPageIndex, taskSize, taskModule);
            break;
        case R.id.customer_visit_img_cancel:
            // Clearing the text also clears search through the text watcher.
            editSearch.setText("");
            break;
        case R.id.linear_customer_visit_selecttask:
            // Opens the single-choice picker with four status labels and the previous choice;
            // sortFlag stays false, so the answer is read as a filter.
            if (taskModule == 100) {
                MobclickAgent.onEvent(this, "click_visit_filter");
            } else if (taskModule == 102) {
                MobclickAgent.onEvent(this, "click_BD_fliter");
            } else if (taskModule == 101) {
                MobclickAgent.onEvent(this, "click_patrol_fliter");
            }
            taskTypeList = new ArrayList<String>() {
                {
                    add("进行中");
                    add("未开始");
                    add("已完成");
                    add("已过期");
                }
            };
            Intent taskTypeSelect = new Intent();
            taskTypeSelect.putStringArrayListExtra("spinner_list", taskTypeList);
            taskTypeSelect.putExtra("spinner_selected", taskProgress);
            taskTypeSelect.setClass(MBCustomerVisitActivity.this, MBSingleSpinner.class);
            startActivityForResult(taskTypeSelect, 1000);
            break;
        case R.id.linear_customer_visit_sorttask:
            // Finished and expired tasks, and module 102, get due-time and assign-time sorting
            // only; other cases also offer nearest-first.
            if (taskModule == 102 || currentTaskType == TASK_FINISHED
                    || currentTaskType == TASK_TIME_LIMIT) {
                taskSort = new ArrayList<String>() {
                    {
                        add("按到期时间");
                        add("按派发时间");
                    }
                };
            } else {
                if (taskModule == 102) {
                    taskSort = new ArrayList<String>() {
                        {
                            add("按到期时间");
                            add("按派发时间");
                        }
                    };
                } else {
                    taskSort = new ArrayList<String>() {
                        {
                            add("按到期时间");
                            add("按离我最近");
                            add("按派发时间");
                        }
                    };
                }
            }
            if (taskModule == 100) {
                MobclickAgent.onEvent(this, "click_visit_rank");
            } else if (taskModule == 102) {
                MobclickAgent.onEvent(this, "click_BD_rank");
            } else if (taskModule == 101) {
                MobclickAgent.onEvent(this, "click_patrol_rank");
            }
            Intent taskTypeSort = new Intent();
            taskTypeSort.putStringArrayListExtra("spinner_list", taskSort);
            taskTypeSort.putExtra("spinner_selected", taskSortSelect);
            // Marks the pending picker answer as a sort choice.
            sortFlag = true;
            taskTypeSort.setClass(MBCustomerVisitActivity.this, MBSingleSpinner.class);
            startActivityForResult(taskTypeSort, 1000);

            break;
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches from the application and cancels a pending history request.
        super.onDestroy();
        ((MBApplication) getApplication()).detach(this);
        if (taskHistory != null) {
            taskHistory.cancel();
        }
    }

    /**
     * 功能简述:处理任务详情、筛选排序及新增任务页面返回的结果
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK comes from a detail screen with TASK_ID; the task is re-read locally. Type 1
        // is treated as repeating, any other type as one-time.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String taskID = data.getExtras().getString("TASK_ID");
                TaskSubBean taskUpdate = new MBTaskManager(databaseType).getTask(taskID);
                boolean oneTime;
                if (taskUpdate.getTaskType() == 1) {
                    oneTime = false;
                } else {
                    oneTime = true;
                }
                // A finished one-time task triggers a full reload through STATE_GET_CURRENT_LIST;
                // otherwise the current page is re-queried in place.
                if (oneTime && taskUpdate.isFinish()) {
                    handler.sendEmptyMessage(STATE_GET_CURRENT_LIST);
                } else {
                    // In the search view only not-started, in-progress and unfiltered types have
                    // branches; blank search text falls back to the plain status query and count.
                    if (layoutSearchView.getVisibility() == View.VISIBLE) {
                        if (currentTaskType == TASK_UN_BEGIN) {
                            if (search != null && !search.equals("")) {
                                taskSearchSize = new MBTaskManager(databaseType).getSearchTaskSize(search, currentTaskType);

                                setCurrentTaskList(new MBTaskManager(databaseType).getSearchTasks(search, TASK_UN_BEGIN,
                                        currentSearchPageIndex * MAX_ROW, MAX_ROW));
                            } else {
                                taskSearchSize = new MBTaskManager(databaseType).getUnBeginTaskSize();

                                setCurrentTaskList(new MBTaskManager(databaseType).getTasks(currentTaskType,
                                        currentTaskSort, currentSearchPageIndex * MAX_ROW, MAX_ROW));
                            }
                            updateListView(getCurrentTaskList(), currentSearchPageIndex, taskSearchSize, taskModule);
                        } else if (currentTaskType == TASK_PROCESS) {
                            if (search != null && !search.equals("")) {
                                taskSearchSize = new MBTaskManager(databaseType).getSearchTaskSize(search, currentTaskType);
                                setCurrentTaskList(new MBTaskManager(databaseType).getSearchTasks(search, TASK_PROCESS,
                                        currentSearchPageIndex * MAX_ROW, MAX_ROW));
                            } else {
                                taskSearchSize = new MBTaskManager(databaseType).getProcressTaskSize();

                                setCurrentTaskList(new MBTaskManager(databaseType).getTasks(currentTaskType,
                                        currentTaskSort, currentSearchPageIndex * MAX_ROW, MAX_ROW));
                            }
                            updateListView(getCurrentTaskList(), currentSearchPageIndex, taskSearchSize, taskModule);

                        } else if (currentTaskType == -1) {
                            if (search != null && !search.equals("")) {
                                taskSearchSize = new MBTaskManager(databaseType).getSearchTaskSize(search, -1);
                                setCurrentTaskList(new MBTaskManager(databaseType).getSearchTasks(search,
                                        currentSearchPageIndex * MAX_ROW, MAX_ROW));
                            } else {
                                taskSearchSize = new MBTaskManager(databaseType).getSize();
                                setCurrentTaskList(new MBTaskManager(databaseType).getTasks(currentTaskType,
                                        currentTaskSort, currentSearchPageIndex * MAX_ROW, MAX_ROW));
                            }
                            updateListView(getCurrentTaskList(), currentSearchPageIndex, taskSearchSize, taskModule);
                        }

                    } else {
                        // The normal view re-reads its current page and keeps the existing total.
                        setCurrentTaskList(new MBTaskManager(databaseType).getTasks(currentTaskType, currentTaskSort,
                                currentPageIndex * MAX_ROW, MAX_ROW));
                        updateListView(getCurrentTaskList(), currentPageIndex, taskSize, taskModule);
                    }
                }
            }
        }
        else if (resultCode == 1000) {
            if (data != null) {
                String name = data.getStringExtra("spinner_select");
                if (!isNetworkConnected(this) && (name.equals("已完成") || name.equals("已过期"))) {
                    showToast("网络不可用!");
                } else {
                    // sortFlag decides which label is remembered; a new filter clears the
                    // remembered sort label.
                    if (sortFlag) {
                        taskSortSelect = data.getStringExtra("spinner_select");
                        sortFlag = false;
                    } else {
                        taskProgress = data.getStringExtra("spinner_select");
                        taskSortSelect = "";
                    }
                    // Sort labels change the sort code; for history types they also reset to page
                    // 0 and total 0, since a new request follows below.
                    if (name.equals("按到期时间")) {
                        currentTaskSort = TASK_SORT_ENDTIME;
                        if (currentTaskType == TASK_FINISHED || currentTaskType == TASK_TIME_LIMIT) {
                            currentPageIndex = 0;
                            taskSize = 0;
                        }
                    } else if (name.equals("按离我最近")) {
                        currentTaskSort = TASK_SORT_DISTANCE;
                    } else if (name.equals("按派发时间")) {
                        currentTaskSort = TASK_SORT_ASSIGNTIME;
                        if (currentTaskType == TASK_FINISHED || currentTaskType == TASK_TIME_LIMIT) {
                            currentPageIndex = 0;
                            taskSize = 0;
                        }
                    } else if (name.equals("进行中")) {
                        currentTaskType = TASK_PROCESS;
                        setCurrentTaskType(TASK_PROCESS);
                        currentPageIndex = 0;
                        taskSize = 0;
                    } else if (name.equals("未开始")) {
                        currentTaskType = TASK_UN_BEGIN;
                        setCurrentTaskType(TASK_UN_BEGIN);
                        currentPageIndex = 0;
                        taskSize = 0;
                    } else if (name.equals("已完成")) {
                        // Choosing finished or expired also resets the sort to due time, the first
                        // entry of their two-item sort menu.
                        currentTaskType = TASK_FINISHED;
                        setCurrentTaskType(TASK_FINISHED);
                        currentPageIndex = 0;
                        currentTaskSort = 1;
                        taskSize = 0;
                    } else if (name.equals("已过期")) {
                        currentTaskType = TASK_TIME_LIMIT;
                        setCurrentTaskType(TASK_TIME_LIMIT);
                        currentPageIndex = 0;
                        currentTaskSort = 1;
                        taskSize = 0;
                    }
                    // Stored types reload at once with their own totals; history types clear their
                    // cache and fetch the first page, which the Handler draws later.
                    switch (currentTaskType) {
                    case TASK_PROCESS:
                        taskSize = new MBTaskManager(databaseType).getProcressTaskSize();
                        setCurrentTaskList(new MBTaskManager(databaseType).getTasks(currentTaskType, currentTaskSort,
                                currentPageIndex * MAX_ROW, MAX_ROW));

                        updateListView(getCurrentTaskList(), currentPageIndex, taskSize, taskModule);
                        break;
                    case TASK_FINISHED:
                        taskFinishedList.clear();
                        startHistoryTask(taskModule, TASK_FINISHED, currentTaskSort, null, 0, MAX_ROW);
                        break;
                    case TASK_TIME_LIMIT:
                        taskTimeLimitList.clear();
                        startHistoryTask(taskModule, TASK_TIME_LIMIT, currentTaskSort, null, 0, MAX_ROW);
                        break;
                    case TASK_UN_BEGIN:
                        taskSize = new MBTaskManager(databaseType).getUnBeginTaskSize();
                        setCurrentTaskList(new MBTaskManager(databaseType).getTasks(currentTaskType, currentTaskSort,
                                currentPageIndex * MAX_ROW, MAX_ROW));

                        updateListView(getCurrentTaskList(), currentPageIndex, taskSize, taskModule);
                        break;
                    default:
                        taskSize = new MBTaskManager(databaseType).getSize();
                        setCurrentTaskList(new MBTaskManager(databaseType).getTasks(currentTaskType, currentTaskSort,
                                currentPageIndex * MAX_ROW, MAX_ROW));

                        updateListView(getCurrentTaskList(), currentPageIndex, taskSize, taskModule);
                        break;
                    }
                }
            }
        } else if (resultCode == 100000) {
            // Back from add-task: reset to all tasks, clear both picker labels, sort by due time,
            // leave the search view and show page 0 from local storage.
            currentTaskType = -1;
            setCurrentTaskType(-1);
            taskProgress = "";
            taskSortSelect = "";
            currentTaskSort = 1;

            layoutControl.setVisibility(View.VISIBLE);
            layoutSearchView.setVisibility(View.GONE);
            taskSize = new MBTaskManager(databaseType).getSize();
            currentPageIndex = 0;
            setCurrentTaskList(new MBTaskManager(databaseType).getTasks(currentTaskType, currentTaskSort, currentPageIndex
                    * MAX_ROW, MAX_ROW));
            updateListView(getCurrentTaskList(), currentPageIndex, taskSize, taskModule);
        }
    }

    /**
     * Only afterTextChanged acts, copying the box text into search.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable edit) {
            search = edit.toString();
        }
    };

    @Override
    protected void dialogDismissHandler() {
        // Runs when the progress dialog is dismissed: undoes the page step taken before a load and
        // cancels both loaders. The index stops at 0, so a cancelled first-page load leaves it at
        // 0.
        if (layoutSearchView.getVisibility() == View.VISIBLE) {

            if (currentSearchPageIndex > 0) {
                currentSearchPageIndex--;
            }
        } else {

            if (currentPageIndex > 0) {
                currentPageIndex--;
            }
        }
        if (task != null) {
            task.cancel();
        }
        if (taskHistory != null) {
            taskHistory.cancel();
        }
    }

    @Override
    public void handler(Object object) {
        // Success path of a list request; checkMessageState sees every message, and only the
        // message 0 is processed further.
        dismissProgress();
        if (object != null) {
            String msg = ((TaskBean) object).getMessage();
            checkMessageState(msg);
            if (msg.equals("0")) {
                TaskMessageBean taskBeanList = ((TaskBean) object).getData();
                if (taskBeanList != null) {

                    // Server total for the request; it becomes the search total in the search view
                    // and the normal total only for history types.
                    int size = taskBeanList.getSize();
                    if (layoutSearchView.getVisibility() == View.VISIBLE) {
                        taskSearchSize = size;
                        // Only stored types are saved locally; history rows live in the memory
                        // caches.
                        if (currentTaskType != TASK_FINISHED && currentTaskType != TASK_TIME_LIMIT) {
                            new MBTaskManager(taskBeanList.getRows(), databaseType).saveTasks();
                        }

                    } else {
                        if (currentTaskType != TASK_FINISHED && currentTaskType != TASK_TIME_LIMIT) {
                            new MBTaskManager(taskBeanList.getRows(), databaseType).saveTasks();
                        }
                        // Normal-view totals for stored types are recounted locally after saving,
                        // so they reflect everything stored for the status.
                        if (currentTaskType == TASK_UN_BEGIN) {
                            taskSize = new MBTaskManager(databaseType).getUnBeginTaskSize();
                        } else if (currentTaskType == TASK_PROCESS) {
                            taskSize = new MBTaskManager(databaseType).getProcressTaskSize();
                        } else if (currentTaskType == TASK_FINISHED || currentTaskType == TASK_TIME_LIMIT) {
                            taskSize = size;
                        } else {
                            taskSize = new MBTaskManager(databaseType).getSize();
                        }
                    }
                    // Hands the rows to the Handler so the page is rebuilt through
                    // STATE_UPDATE_TASK_LIST.
                    Message message = new Message();
                    message.obj = taskBeanList.getRows();
                    message.what = STATE_UPDATE_TASK_LIST;
                    handler.sendMessage(message);

                }
            }
        }

    }

    private void startTask(int type) {
        // Downloads the module's whole task list in one request, from row 0 with a maximum of
        // 1000, filtered by the executor id from preferences; exceptions while building the
        // request are only printed.
        showProgress();
        String monitorID = share.getString("monitorId");
        Map<String, String> map = new HashMap<String, String>();

        try {
            if (type == 100) {
                map.put("module", "customervisit");

            } else if (type == 101) {
                map.put("module", "shopinspect");

            } else if (type == 102) {
                map.put("module", "businessfind");

            }
            map.put("executorId", monitorID);
            map.put("start", "0");
            map.put("max", 1000 + "");
            // Kept in task so refresh and dialog dismissal can cancel it.
            task = new HttpLoader(MBHttpURL.getTaskListUrl(), InterfaceType.TASK, this, this, map);
            task.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void startHistoryTask(int taskType, int taskStatus, int sort, String name, int start, int max) {
        // Requests one page of history tasks for a status, with the offset, page size and an
        // optional name filter.
        showProgress();
        String monitorID = share.getString("monitorId");
        Map<String, String> map = new HashMap<String, String>();
        try {
            if (taskType == 100) {
                map.put("module", "customervisit");

            } else if (taskType == 101) {
                map.put("module", "shopinspect");

            } else if (taskType == 102) {
                map.put("module", "businessfind");

            }
            map.put("executorId", monitorID);
            if (name != null) {
                map.put("name", name);
            }

            // Sort 1 sends endTime ascending and sort 3 sends assignTime descending; any other
            // code sends no sort parameter.
            if (sort == 1) {
                map.put("sorts", "endTime" + "," + "asc");
            } else if (sort == 3) {
                map.put("sorts", "assignTime" + "," + "desc");
            }
            map.put("status", taskStatus + "");
            map.put("start", start + "");
            map.put("max", max + "");
            // Kept in taskHistory so refresh, dialog dismissal and onDestroy can cancel it.
            taskHistory = new HttpLoader(MBHttpURL.getTaskListHistoryUrl(), InterfaceType.TASK, this, this, map);
            taskHistory.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handler(int code, Object object) {
    }

    @Override
    public void handler(int code, int state) {
    }

    @Override
    public void handler(String error) {
        // Failure path: closes the progress dialog, undoes the page step in the same way as
        // dialogDismissHandler and shows the error text.
        dismissProgress();
        if (layoutSearchView.getVisibility() == View.VISIBLE) {
            if (currentSearchPageIndex > 0) {
                currentSearchPageIndex--;
            }
        } else {
            if (currentPageIndex > 0) {
                currentPageIndex--;
            }
        }
        showDialog(error);
    }

    /**
     * 
     * updateListView(更新视图)
     * 
     * @param list
     * @param currentPage
     * @param taskSize
     * @param module
     */
    private void updateListView(List<TaskSubBean> list, int currentPage, int taskSize, int module) {
        // Module 102 skips location work. For other modules, each task's clientGeo text between
        // the first ( and ) is split on a space into longitude then latitude; '(116.39 39.91)'
        // gives lon 116.39, lat 39.91 and the point (11639000, 3991000).
        if (list != null && taskModule != 102) {
            for (TaskSubBean taskSubBean : list) {
                String geoText = taskSubBean.getClientGeo();
                if (geoText != null && geoText.length() > 0) {
                    int startIndex = geoText.indexOf("(");
                    int endIndex = geoText.indexOf(")");
                    String content = geoText.substring(startIndex + 1, endIndex);
                    String[] splitStr = content.split(" ");
                    double lon = Double.valueOf(splitStr[0]);
                    double lat = Double.valueOf(splitStr[1]);
                    taskSubBean.setLat(lat);
                    taskSubBean.setLon(lon);
                    Point point = new Point((int) (lon * 100000), (int) (lat * 100000));
                    // Distance is computed only after currentPoint has a positive x; the result is
                    // divided by 1000, stored on the task and saved.
                    if (point != null && currentPoint.x > 0) {
                        double d = ToolUtil.distance(currentPoint, point) / 1000.0;
                        taskSubBean.setDistance(d);
                        taskSubBean.save();
                    }

                }
            }
        }

        // The adapter is built once from the list argument; later calls pass getCurrentTaskList()
        // instead, so callers must set the current list before calling.
        if (adapter == null) {
            adapter = new MBCustomerVisitListAdapter(this, currentTaskType, list, module);
            customerListview.setAdapter(adapter);

        } else {

            adapter.setUpdateDate(currentTaskType, getCurrentTaskList());
            adapter.notifyDataSetChanged();
        }

        customerListview.setSelection(0);

        // Page count is taskSize divided by 10, rounded up: 23 gives 2 + 1 = 3 pages and 30 gives
        // 3. A total of 0 gives 0 pages and the label reads 1/1.
        if (layoutSearchView.getVisibility() == View.VISIBLE) {
            if (taskSize == 0) {
                pageSearchCount = 0;
            } else {
                pageSearchCount = taskSize / 10 + (taskSize % 10 == 0 ? 0 : 1);
            }
            if (pageSearchCount > 0) {
                // The search label reads currentSearchPageIndex rather than the currentPage
                // argument.
                textPageIndex.setText("第" + (currentSearchPageIndex + 1) + "/" + pageSearchCount + "页");
            } else {
                textPageIndex.setText("第1/1页");
            }
        } else {
            if (taskSize == 0) {
                pageCount = 0;
            } else {
                pageCount = taskSize / 10 + (taskSize % 10 == 0 ? 0 : 1);
            }
            if (pageCount > 0) {
                textPageIndex.setText("第" + (currentPage + 1) + "/" + (pageCount) + "页");
            } else {
                textPageIndex.setText("第1/1页");
            }
        }
    }

    /**
     * 
     * 重写onKeyDown(int keyCode, KeyEvent event) <br>
     * 功能简述:获取物理按键
     * 
     * @param keyCode
     * @param event
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press, not auto-repeats, returns result 1 with the module to the
        // main screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent intent = new Intent(MBCustomerVisitActivity.this, MBMainActivity.class);
            intent.putExtra("module", taskModule);
            setResult(1, intent);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void update(Observable observable, Object data) {
        // The data is cast to Location and stored scaled by 100000, so the next updateListView
        // measures distances from it.
        Location location = (Location) data;
        currentPoint.set((int) (location.getLongitude() * 100000), (int) (location.getLatitude() * 100000));
    }

    public static void setCurrentTaskList(List<TaskSubBean> currentTaskList) {

        // Stores the reference itself, so a subList slice stays tied to the cache it came from.
        MBCustomerVisitActivity.currentTaskList = currentTaskList;
    }

    public static List<TaskSubBean> getCurrentTaskList() {
        return currentTaskList;
    }

    public static int getCurrentTaskType() {
        // Returns the shared status filter, -1 when unfiltered.
        return currentTaskType;
    }

    public static void setCurrentTaskType(int currentTaskType) {
        MBCustomerVisitActivity.currentTaskType = currentTaskType;
    }
    
}
