/*
 * Activity for picking one entry from a list of labels and returning the id at the same position
 * in a parallel id list. onCreate reads the labels, ids, a key, a data type and a URL-encoded
 * current selection from the starting intent. It builds the adapter around the decoded selection.
 * A row click rebuilds the adapter with the clicked id marked, puts key, id, position and type
 * into the result, and finishes.
 */
package com.ellaza.filedwork.ui.custom.spinner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.ui.adapter.MBSingleSpinnerIdAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class MBSingleIdSpinner extends Activity {

    private ArrayList<String> list;
    private ListView listview;
    private MBSingleSpinnerIdAdapter mAdapter;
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
    public static final String SPINNER_ID_LIST = "spinner_id_list";
    public static final int REQUESTCODE_SUB_CUSTOMER = 100001;
    public static final int REQUESTCODE_SUB_STORE = 100002;
    public static final int REQUESTCODE_SUB_COMPETITIVE = 100003;
    public static final int REQUESTCODE = 1000;
    public static final int REQUESTWALKNAVICODE = 9999;
    private String selected;
    /**
     * Parallel to list and indexed by the same row position, so it must be at least as long.
     */
    private ArrayList<String> listId;
    private int dataType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_single);
        listview = (ListView) findViewById(R.id.lv);
        list = getIntent().getStringArrayListExtra("spinner_list");
        listId = getIntent().getStringArrayListExtra("spinner_id_list");
        spinnerKey = getIntent().getStringExtra(SPINNER_KEY);
        selected = getIntent().getStringExtra(SPINNER_SELECTED);
        if (selected != null) {
            try {
                // The selection arrives URL-encoded; a+b, for example, decodes to a b before the
                // adapter compares it with the ids.
                selected = URLDecoder.decode(selected, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // -1 when the caller passes no type; the value is only echoed back in the result.
        dataType = getIntent().getIntExtra(SPINNER_DATE_TYPE, -1);
        mAdapter = new MBSingleSpinnerIdAdapter(list, MBSingleIdSpinner.this, selected, listId);
        listview.setAdapter(mAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // name holds listId's entry at pos, not the label; that id is what the adapter
                // marks and what the caller receives as SPINNER_SELECT.
                String name = listId.get(pos);
                mAdapter = new MBSingleSpinnerIdAdapter(list, MBSingleIdSpinner.this, name, listId);
                listview.setAdapter(mAdapter);
                Intent intent = new Intent();
                intent.putExtra(SPINNER_KEY, spinnerKey);
                intent.putExtra(SPINNER_SELECT, name);
                intent.putExtra(SPINNER_SELECT_INDEX, pos);
                intent.putExtra(SPINNER_DATE_TYPE, dataType);
                // REQUESTCODE, 1000, is the result code the caller receives.
                setResult(REQUESTCODE, intent);
                finish();
            }
        });
    }


}
