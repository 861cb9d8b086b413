/*
 * Activity for checking several entries in a list and returning them to the caller. onCreate reads
 * the option labels, a key, a data type (0 string, 1 integer, 2 double) and an optional cache of
 * earlier picks from the starting intent. The cache seeds the checked lists. Each row click
 * toggles that row's checkbox and rebuilds the result array for the current type. The confirm
 * button returns that array with the key and type as the activity result, then finishes.
 */
package com.ellaza.filedwork.ui.custom.spinner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.ui.adapter.MBMultipleSpinnerAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

public class MBMultipleSpinner extends Activity {


    private ArrayList<String> arrayFeedback;
    private ListView lv;
    private Button confirmButton;
    /**
     * Selects the branch in every switch below; any value other than 0, 1 or 2, including the -1
     * default, matches no case.
     */
    private int dataType;
    /**
     * One result array per type; each is rebuilt whole on a row click, and only the one matching
     * dataType is sent back.
     */
    private String[] keyStr;
    private int[] keysInt;
    private double[] keysDouble;
    private String spinnerKey;
    public static final String SPINNER_KEY = "spinner_key";
    public static final String SPINNER_DATE_TYPE = "spinner_date_type";
    /**
     * 外层结果字符串拼接数组
     */
    public static final String SPINNER_SELECT = "spinner_select";
    public static final String SPINNER_LIST = "spinner_list";
    public static final String CACHE_STR = "cache";
    public static final int REQUEST_CODE = 10001;
    private MBMultipleSpinnerAdapter mAdapter;


    /**
     * Checked labels in pick order; remove matches with equals and drops the first equal entry.
     */
    private ArrayList<String> arrayStr = new ArrayList<String>();
    private ArrayList<Integer> arrayInt = new ArrayList<Integer>();
    private ArrayList<Double> arrayDouble = new ArrayList<Double>();
    /**
     * Decoded cache entries, in cache order.
     */
    private ArrayList<String> checkArray = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_multiple);
        lv = (ListView) findViewById(R.id.listview);
        // Same key as SPINNER_LIST; row positions index into this list.
        arrayFeedback = getIntent().getStringArrayListExtra("spinner_list");
        spinnerKey = getIntent().getStringExtra(SPINNER_KEY);
        dataType = getIntent().getIntExtra(SPINNER_DATE_TYPE, -1);
        // Same key as CACHE_STR. Entries are split on ';', stripped of every double quote and
        // URL-decoded. For example, "x%3By";"z" yields x;y and z, so a ';' inside a value must
        // arrive encoded.
        String cacheStr = getIntent().getStringExtra("cache");
        if (cacheStr != null) {
            TextUtils.StringSplitter listSplitter = new TextUtils.SimpleStringSplitter(';');
            listSplitter.setString(cacheStr);
            for (String s : listSplitter) {
                s = s.replaceAll("\"", "");
                try {
                    s = URLDecoder.decode(s, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                checkArray.add(s);
            }
            // Prior selections seed the checked list and the result keys for every type; arrayStr
            // feeds the adapter's checked state.
            switch (dataType) {
                case 0:
                    keyStr = new String[checkArray.size()];
                    for (int i = 0; i < checkArray.size(); i++) {
                        arrayStr.add(checkArray.get(i));
                        try {
                            // Re-encodes the decoded value, so keyStr holds encoded forms: a b
                            // becomes a+b.
                            keyStr[i] = URLEncoder.encode(arrayStr.get(i), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 1:
                    keysInt = new int[checkArray.size()];
                    for (int i = 0; i < checkArray.size(); i++) {
                        arrayStr.add(checkArray.get(i));
                        // Each cached entry must parse as an int, or valueOf throws
                        // NumberFormatException.
                        keysInt[i] = Integer.valueOf(checkArray.get(i));
                        arrayInt.add(keysInt[i]);
                    }
                    break;
                case 2:
                    keysDouble = new double[checkArray.size()];
                    for (int i = 0; i < checkArray.size(); i++) {
                        arrayStr.add(checkArray.get(i));
                        keysDouble[i] = Double.valueOf(checkArray.get(i));
                        arrayDouble.add(keysDouble[i]);
                    }
                    break;
            }
        }
        mAdapter = new MBMultipleSpinnerAdapter(arrayFeedback, arrayStr, MBMultipleSpinner.this);
        lv.setAdapter(mAdapter);
        confirmButton = (Button) findViewById(R.id.button_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(SPINNER_KEY, spinnerKey);
                intent.putExtra(SPINNER_DATE_TYPE, dataType);
                // Type 0 sends a String[], 1 an int[] and 2 a double[] under SPINNER_SELECT; any
                // other type sends no selection.
                switch (dataType) {
                    case 0:
                        intent.putExtra(MBMultipleSpinner.SPINNER_SELECT, keyStr);
                        break;
                    case 1:
                        intent.putExtra(MBMultipleSpinner.SPINNER_SELECT, keysInt);
                        break;
                    case 2:
                        intent.putExtra(MBMultipleSpinner.SPINNER_SELECT, keysDouble);
                        break;
                }
                // REQUEST_CODE is passed as the result code the caller receives.
                setResult(REQUEST_CODE, intent);
                finish();
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's ViewHolder comes from the view tag, so the adapter must set it.
                // Toggling the checkbox here flips the row, and the new state decides between add
                // and remove.
                MBMultipleSpinnerAdapter.ViewHolder holder = (MBMultipleSpinnerAdapter.ViewHolder) view.getTag();
                holder.getCb().toggle();
                boolean isChecked = holder.getCb().isChecked();
                // The raw label is used, so unchecking removes a cache-seeded entry only when that
                // label equals the decoded cache value.
                String key = arrayFeedback.get(position);
                switch (dataType) {
                    case 0:
                        if (isChecked) {
                            arrayStr.add(key);
                        } else {
                            arrayStr.remove(key);
                        }
                        keyStr = new String[arrayStr.size()];
                        for (int i = 0; i < arrayStr.size(); i++) {
                            try {
                                keyStr[i] = URLEncoder.encode(arrayStr.get(i), "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 1:
                        // keyInt is boxed, so remove(keyInt) below calls remove(Object) and drops
                        // that value; an int argument would instead remove by index.
                        Integer keyInt = Integer.valueOf(key);
                        if (isChecked) {
                            arrayStr.add(key);
                            arrayInt.add(keyInt);
                        } else {
                            arrayStr.remove(key);
                            arrayInt.remove(keyInt);
                        }
                        // Built in selection order: picking 3, then 7, then unpicking 3 gives [7].
                        keysInt = new int[arrayInt.size()];
                        for (int i = 0; i < arrayInt.size(); i++) {
                            keysInt[i] = arrayInt.get(i);
                        }
                        break;
                    case 2:
                        // Boxed for the same reason, so remove matches by value.
                        Double keyDouble = Double.valueOf(key);
                        if (isChecked) {
                            arrayStr.add(key);
                            arrayDouble.add(keyDouble);
                        } else {
                            arrayStr.remove(key);
                            arrayDouble.remove(keyDouble);
                        }
                        keysDouble = new double[arrayDouble.size()];
                        for (int i = 0; i < arrayDouble.size(); i++) {
                            keysDouble[i] = arrayDouble.get(i);
                        }
                        break;
                }
            }
        });
    }
}
