/*
 * A multi-select screen that loads a list of clients, stores or business areas from the server,
 * lets the user tick entries one by one, all at once, or within a literal-text search, and returns
 * the ticked names and IDs to the caller. onCreate picks the request from the "taskModule" extra.
 * HttpLoader then calls handler(Object), which posts the parsed list to the UI Handler; that
 * Handler builds the adapter and pre-ticks the IDs passed in "btnID". Each bean keeps its own
 * flag, and searchList holds the same bean objects as clientList, so a tick made in either view
 * shows in both. checkNum, num and selectNum keep the count and drive the select-all box.
 */
package com.ellaza.filedwork;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.ClientListBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.ui.adapter.MBMultipleListAdapter;
import com.ellaza.filedwork.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 客户、店面或业务区域的多选界面
 *
 */
public class MBCustomerSelectActivity extends BaseActivity implements BaseActivity.MBCallBack,
        View.OnClickListener {
    private TextView textView;
    private ImageButton imgBtnBack;
    /**
     * Running count of ticked entries, shown in textCount and compared with list sizes for the
     * select-all box; it is adjusted step by step by each action rather than recounted from the
     * flags.
     */
    private int checkNum;
    private MGisSharedPreference share;
    private String search;//搜索框中的内容
    private ListView listview;
    private ArrayList<ClientListBean.ClientListSubBean> clientList;
    private ArrayList<ClientListBean.ClientListSubBean> searchList;
    private MBMultipleListAdapter adapter;
    private CheckBox cBox;
    private Button bunSub;
    private EditText editText;//搜索框
    private ImageButton imgCelBtn;
    private TextView textCount;
    private HttpLoader task;
    private int taskModule;
    private int clientType;
    /**
     * True while the list shows searchList instead of clientList; item clicks and the select-all
     * box act on whichever list this picks.
     */
    private boolean searchFlag;
    private String customerName = "";
    private String customerID = "";
    /**
     * num is how many clientList entries were flagged when the last search ran, and selectNum how
     * many of those fell inside the result; getSearchList resets both on every search.
     */
    private int num = 0;
    private int selectNum;

    /**
     * Created on the main thread, so messages are handled there; message 0 carries the loaded
     * list, which replaces clientList, gets a new adapter and then has the "btnID" pre-selection
     * applied.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    clientList = (ArrayList<ClientListBean.ClientListSubBean>) msg.obj;
                    adapter = new MBMultipleListAdapter(clientList, MBCustomerSelectActivity.this);
                    listview.setAdapter(adapter);
                    setCheckBoxState();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_select);
        share = MGisSharedPreference.getInstance(this);
        searchFlag = false;
        Bundle bundle = getIntent().getExtras();
        taskModule = bundle.getInt("taskModule");
        clientType = bundle.getInt("client_type");
        textView = (TextView) findViewById(R.id.text_feedback_title);
        listview = (ListView) findViewById(R.id.listview);
        imgBtnBack = (ImageButton) findViewById(R.id.btn_back);
        imgBtnBack.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.edit_name);
        editText.addTextChangedListener(mTextWatcher);
        // Enter runs the search on the text that mTextWatcher last stored; the select-all box is
        // cleared before the filtered adapter is shown, and dataChanged then recomputes it;
        // returning false lets the key go on to default handling.
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (search != null && !search.equals("")) {
                        searchList = getSearchList(search);
                        cBox.setChecked(false);
                        adapter = new MBMultipleListAdapter(searchList, MBCustomerSelectActivity.this);
                        searchFlag = true;
                        listview.setAdapter(adapter);
                    } else {
                        showToast("搜索内容不能为空!");
                    }
                    dataChanged();
                }
                return false;
            }
        });
        imgCelBtn = (ImageButton) findViewById(R.id.img_cancel);
        textCount = (TextView) findViewById(R.id.text_count);
        imgCelBtn.setOnClickListener(this);
        cBox = (CheckBox) findViewById(R.id.item_cb);
        cBox.setOnClickListener(this);
        bunSub = (Button) findViewById(R.id.btn_submit);
        bunSub.setOnClickListener(this);
        // Read again with -1 as default: 102 loads business areas, 100 loads clients, and any
        // other value loads stores using the "client_type" classify id; when offline no request is
        // sent and the list stays empty.
        taskModule = getIntent().getIntExtra("taskModule", -1);
        if (taskModule == 102) {
            textView.setText("业务区域选择");
            if (!isNetworkConnected(this)) {
                showToast("网络不可用!");
            } else {
                startGetFenceList();
            }
        } else {
            if (taskModule == 100) {
                textView.setText("客户选择");
            } else {
                textView.setText("店面选择");
            }
            if (!isNetworkConnected(this)) {
                showToast("网络不可用!");
            } else {
                startGetClientList(clientType);
            }
        }
        // An empty adapter is set at once so the list view and dataChanged have an adapter before
        // the server response arrives.
        adapter = new MBMultipleListAdapter(null, this);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row's own checkbox is toggled and its state written to the bean at the same
                // position in the list being shown, so positions must match the adapter's current
                // list.
                MBMultipleListAdapter.ViewHolder holder = (MBMultipleListAdapter.ViewHolder) view.getTag();
                holder.cb.toggle();
                if (searchFlag) {
                    searchList.get(position).setFlag(holder.cb.isChecked());
                } else {
                    clientList.get(position).setFlag(holder.cb.isChecked());
                }
                // These checks compare against the full clientList size even in search view;
                // dataChanged right after recomputes the select-all box using num and selectNum as
                // well.
                if (holder.cb.isChecked()) {
                    checkNum++;
                    if (clientList.size() == checkNum) {
                        cBox.setChecked(true);
                    }

                } else {
                    checkNum--;
                    if (checkNum < clientList.size()) {
                        cBox.setChecked(false);
                    }

                }
                dataChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            // isFastDoubleClick drops repeated taps; at least one tick is required, and the result
            // goes back with code 10002 carrying "customerName" and "customerID".
            case R.id.btn_submit:
                if (!CommonUtils.isFastDoubleClick()) {
                    if (checkNum == 0) {
                        Toast.makeText(this, "请选择区域！", Toast.LENGTH_SHORT).show();
                    } else {
                        getCustomerName();
                        Intent intent = new Intent();
                        intent.putExtra("customerName", customerName);
                        intent.putExtra("customerID", customerID);
                        setResult(10002, intent);
                        finish();
                    }
                }
                break;
            // Cancel clears the search text, copies search ticks back to clientList, and shows the
            // full list again.
            case R.id.img_cancel:
                if (editText.getText().length() != 0) {
                    editText.setText("");
                }
                searchFlag = false;
                setCheckBox();
                adapter = new MBMultipleListAdapter(clientList, this);
                listview.setAdapter(adapter);
                dataChanged();
                break;
            // In full view, ticking select-all flags every entry and sets checkNum to the list
            // size. In search view it flags every result and sets checkNum to result size plus num
            // minus selectNum. For example, with 10 clients of which 3 are flagged (num 3), and a
            // search matching 4 of which 1 is flagged (selectNum 1), the count becomes 4 + 3 - 1 =
            // 6.
            case R.id.item_cb:
                if (cBox.isChecked()) {
                    if (clientList != null && !searchFlag) {
                        for (int i = 0; i < clientList.size(); i++) {
                            clientList.get(i).setFlag(true);
                        }
                        checkNum = clientList.size();
                    } else if (searchFlag && searchList != null) {
                        for (int i = 0; i < searchList.size(); i++) {
                            searchList.get(i).setFlag(true);
                        }
                        checkNum = (searchList.size() + num) - selectNum;
                    }
                    dataChanged();
                } else {
                    if (clientList != null && !searchFlag) {
                        for (int i = 0; i < clientList.size(); i++) {
                            if (clientList.get(i).getFlag()) {
                                clientList.get(i).setFlag(false);
                                checkNum--;

                            }
                        }
                    } else if (searchFlag && searchList != null) {
                        for (int i = 0; i < searchList.size(); i++) {
                            if (searchList.get(i).getFlag()) {
                                searchList.get(i).setFlag(false);
                                checkNum--;
                            }
                        }
                    }
                    dataChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The watcher only records the text; filtering happens when Enter is pressed.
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
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 数据变化时改变相关的变量
     */
    private void dataChanged() {
        // Rows are refreshed first. The select-all box is set only once a search has created
        // searchList. It is checked when checkNum equals the full list size, or, in search view,
        // when checkNum + selectNum - num equals the result size. For example, with num 3,
        // selectNum 1, 4 results and checkNum 6, the sum is 6 + 1 - 3 = 4, so the box is checked.
        adapter.notifyDataSetChanged();
        if (clientList != null && searchList != null) {
            if (checkNum == clientList.size() || (searchFlag && searchList != null && searchList.size() > 0
                    && checkNum + selectNum - num == searchList.size())) {
                cBox.setChecked(true);
            } else {
                cBox.setChecked(false);
            }
        }
        textCount.setText("已选中" + checkNum + "项");
    }

    /**
     * 获取客户相关信息
     */
    private void getCustomerName() {
        // Search ticks are synced first so they count. Names are joined with ";" and each ID is
        // followed by ",", so two ticked entries give "A;B" and "7,9,". customerID is appended to
        // its current value.
        setCheckBox();
        if (clientList != null) {
            customerName = "";
            for (int i = 0; i < clientList.size(); i++) {
                if (clientList.get(i).getFlag()) {
                    if (customerName.equals("")) {
                        customerName = customerName + clientList.get(i).getText();
                    } else {
                        customerName = customerName + ";" + clientList.get(i).getText();
                    }
                    customerID = customerID + clientList.get(i).getId() + ",";
                }
            }
        }
    }

    private void setCheckBoxState() {
        // "btnID" holds comma-separated IDs; each clientList entry whose id string equals one of
        // them is flagged and counted, so "3,8" matching two entries gives checkNum 2.
        String clientId = getIntent().getStringExtra("btnID");
        if (clientId != null && !clientId.equals("")) {
            String[] btnTextArray = clientId.split(",");
            if (clientList != null) {
                for (int i = 0; i < clientList.size(); i++) {
                    for (int j = 0; j < btnTextArray.length; j++) {
                        if (clientList.get(i).getId().toString().equals(btnTextArray[j])) {
                            checkNum++;
                            clientList.get(i).setFlag(true);
                        }
                    }
                }
                dataChanged();
            }
        }
    }

    /**
     * 将搜索结果中的选中状态同步到clientList
     */
    private void setCheckBox() {
        // For each search result, the entry with the same ID in clientList takes its flag; the
        // inner loop stops at the first ID match.
        if (clientList != null && searchList != null) {
            for (int j = 0; j < searchList.size(); j++) {
                for (int i = 0; i < clientList.size(); i++) {
                    if (clientList.get(i).getId().equals(searchList.get(j).getId())) {
                        clientList.get(i).setFlag(searchList.get(j).getFlag());
                        break;
                    }
                }
            }
        }
    }

    /**
     * 客户选择
     */
    private void startGetClientList(int type) {
        showProgress();
        String monitorID = share.getString("monitorId");
        Map<String, String> map = new HashMap<String, String>();
        // The classify id is sent under two keys, and the executor is the "monitorId" kept in
        // shared preferences; the reply comes back through handler(Object).
        map.put("rootClassifyId", "" + type);
        map.put("executorId", monitorID);
        map.put("geobaseinfo.classify.classifyId", "" + type);
        task = new HttpLoader(MBHttpURL.getCustomerClientListUrl(),
                InterfaceType.CUSTOMER_Client_SELECT_LIST, this, this, map
        );
        task.start();
    }

    /**
     * 业务区域选择
     */
    private void startGetFenceList() {
        // Same flow as the client request, but only the executor is sent and the reply type is the
        // fence list.
        showProgress();
        String monitorID = share.getString("monitorId");
        Map<String, String> map = new HashMap<String, String>();
        map.put("executorId", monitorID);
        task = new HttpLoader(MBHttpURL.getCustomerFenceListUrl(),
                InterfaceType.CUSTOMER_FENCE_LIST, this, this, map
        );
        task.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handler(Object object) {
        // The progress dialog is dismissed before parsing. checkMessageState sees every message,
        // and only message "0" passes the list to the UI Handler for display.
        dismissProgress();
        if (object != null) {
            String msg = ((ClientListBean) object).getMessage();
            checkMessageState(msg);
            if (msg.equals("0")) {
                ArrayList<ClientListBean.ClientListSubBean> taskBeanList = ((ClientListBean) object).getData();
                Message message = new Message();
                message.what = 0;
                message.obj = taskBeanList;
                handler.sendMessage(message);
            }
        }
    }

    @Override
    public void handler(String error) {

    }

    @Override
    public void handler(int code, int state) {
    }

    @Override
    public void handler(int state, Object object) {
    }

    @Override
    protected void dialogDismissHandler() {
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    /**
     * 模糊查询结果集
     */
    private ArrayList<ClientListBean.ClientListSubBean> getSearchList(String search) {
        // getSearchList returns null when no list has loaded. Otherwise it walks every client
        // once. It counts all flagged entries into num, and adds an entry to the result when its
        // text contains the search text anywhere, since find looks for a substring. Flagged
        // entries among the matches are counted into selectNum.
        if (clientList != null) {
            ArrayList<ClientListBean.ClientListSubBean> list = new ArrayList<ClientListBean.ClientListSubBean>();
            // 按字面内容匹配，避免输入中的正则特殊字符导致异常
            Pattern pattern = Pattern.compile(Pattern.quote(search));
            selectNum = 0;
            num = 0;
            for (ClientListBean.ClientListSubBean sub : clientList) {
                Matcher matcher = pattern.matcher(sub.getText());
                if (sub.getFlag()) {
                    num++;
                }
                if (matcher.find()) {
                    if (sub.getFlag()) {
                        selectNum++;
                    }
                    list.add(sub);
                }
            }
            return list;
        }
        return null;
    }
}
