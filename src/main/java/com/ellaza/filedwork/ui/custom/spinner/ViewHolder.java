/*
 * Holds one public TextView reference for a list row.
 */
package com.ellaza.filedwork.ui.custom.spinner;

import android.widget.TextView;

public class ViewHolder {
    public TextView textView;

}
