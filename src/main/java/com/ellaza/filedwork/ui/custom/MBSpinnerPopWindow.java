/*
 * Popup that lists a fixed string array and reports the tapped entry. The constructor stores the
 * context, array and listener, then init inflates the content view and sizes the window to its
 * content. init also binds an adapter over the same array to the ListView, with this window as the
 * click handler. A tap dismisses the popup and passes the tapped string to the listener.
 */
package com.ellaza.filedwork.ui.custom;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.ui.adapter.MBSpinnerListAdapter;

public class MBSpinnerPopWindow extends PopupWindow implements AdapterView.OnItemClickListener {
    private Context mContext;
    private ListView mListView;
    private String[] strArray;
    private IOnItemSelectListener listener;

    public MBSpinnerPopWindow(Context context, String[] strArray, IOnItemSelectListener listener) {
        super(context);
        this.mContext = context;
        this.strArray = strArray;
        this.listener = listener;
        init();
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popup_window_layout, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // ARGB value with zero alpha, so the popup's background is fully transparent.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        MBSpinnerListAdapter adapter = new MBSpinnerListAdapter(mContext, strArray);
        mListView = (ListView) view.findViewById(R.id.listview);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        dismiss();
        // i indexes strArray directly, so the adapter must show the same array in the same order;
        // dismiss runs first, so the popup is gone before the listener reacts.
        listener.onItemClick(strArray[i]);
    }

    public interface IOnItemSelectListener {
        void onItemClick(String alarmSpinnerName);
    }
}
