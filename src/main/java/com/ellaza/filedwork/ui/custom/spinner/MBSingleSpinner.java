/*
 * Activity for picking one label from a list and returning it. onCreate reads the labels, a key, a
 * data type and a URL-encoded current selection from the starting intent, and builds the adapter
 * around the decoded selection. A row click rebuilds the adapter with the clicked label marked and
 * records an analytics event for known labels. It then returns key, label, position and type as
 * the result and finishes.
 */
package com.ellaza.filedwork.ui.custom.spinner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.ui.adapter.MBSingleSpinnerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Description: 数据流转 ： 从列表 -- 进入-- 下拉列表-- 退出-- 列表 *
 *
 */
public class MBSingleSpinner extends Activity {

    /**
     * Labels read from the intent; rows and click positions index into this list.
     */
    private ArrayList<String> list;
    private ListView listview;
    private MBSingleSpinnerAdapter mAdapter;
    private String spinnerKey;
    public static final String SPINNER_KEY = "spinner_key";
    public static final String SPINNER_DATE_TYPE = "spinner_date_type";
    public static final String SPINNER_SELECTED = "spinner_selected";
    /**
     * 外层结果字符串拼接数组
     */
    public static final String SPINNER_SELECT = "spinner_select";
    public static final String SPINNER_SELECT_INDEX = "spinner_select_index";
    public static final String SPINNER_LIST = "spinner_list";
    public static final int REQUESTCODE_SUB_CUSTOMER = 100001;
    public static final int REQUESTCODE_SUB_STORE = 100002;
    public static final int REQUESTCODE_SUB_COMPETITIVE = 100003;
    public static final int REQUESTCODE = 1000;
    public static final int REQUESTWALKNAVICODE = 9999;
    private String selected;
    private int dataType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_single);
        listview = (ListView) findViewById(R.id.lv);
        list = getIntent().getStringArrayListExtra("spinner_list");
        spinnerKey = getIntent().getStringExtra(SPINNER_KEY);
        selected = getIntent().getStringExtra(SPINNER_SELECTED);
        if (selected != null) {
            try {
                // Catching Exception also covers the IllegalArgumentException that decode throws
                // on a malformed escape such as a trailing %, which leaves selected as received.
                selected = URLDecoder.decode(selected, "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // -1 when absent; the type is not used here, only echoed in the result.
        dataType = getIntent().getIntExtra(SPINNER_DATE_TYPE, -1);
        mAdapter = new MBSingleSpinnerAdapter(list, MBSingleSpinner.this, selected);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                MBSingleSpinnerAdapter.ViewHolder tag = (MBSingleSpinnerAdapter.ViewHolder) view.getTag();
                String name = list.get(pos);
                // A fresh adapter with the clicked label as selected redraws the mark before the
                // activity closes.
                mAdapter = new MBSingleSpinnerAdapter(list, MBSingleSpinner.this, name);
                listview.setAdapter(mAdapter);
                // Seven fixed labels each map to an analytics event name through MobclickAgent,
                // and any other label records no event. The comparisons are exact, so a label with
                // extra spaces matches none of them.
                if (list.get(pos).equals("已过期")) {
                    MobclickAgent.onEvent(MBSingleSpinner.this, "click_fliter_expired");
                } else if (list.get(pos).equals("进行中")) {
                    MobclickAgent.onEvent(MBSingleSpinner.this, "click_fliter_underway");
                } else if (list.get(pos).equals("未开始")) {
                    MobclickAgent.onEvent(MBSingleSpinner.this, "click_fliter_DNS");
                } else if (list.get(pos).equals("已完成")) {
                    MobclickAgent.onEvent(MBSingleSpinner.this, "click_fliter_done");
                } else if (list.get(pos).equals("按到期日期")) {
                    MobclickAgent.onEvent(MBSingleSpinner.this, "click_sortdate");
                } else if (list.get(pos).equals("按离我最近")) {
                    MobclickAgent.onEvent(MBSingleSpinner.this, "click_sortdistance");
                } else if (list.get(pos).equals("按派发时间")) {
                    MobclickAgent.onEvent(MBSingleSpinner.this, "click_sort_createtime");
                }
                Intent intent = new Intent();
                intent.putExtra(SPINNER_KEY, spinnerKey);
                // The label itself is returned, and pos goes under SPINNER_SELECT_INDEX for
                // callers that need the row.
                intent.putExtra(SPINNER_SELECT, name);
                intent.putExtra(SPINNER_SELECT_INDEX, pos);
                intent.putExtra(SPINNER_DATE_TYPE, dataType);
                // REQUESTCODE is the result code the caller receives.
                setResult(REQUESTCODE, intent);
                finish();
            }
        });
    }


}
