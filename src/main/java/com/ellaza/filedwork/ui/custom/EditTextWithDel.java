/*
 * Compound text field that inflates an EditText and a clear icon into this LinearLayout. A text
 * watcher shows the icon while the text is non-empty and hides it when the text is empty. Tapping
 * the icon empties the field, and getText returns the trimmed contents.
 */
package com.ellaza.filedwork.ui.custom;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellaza.filedwork.R;

public class EditTextWithDel extends LinearLayout implements EdtInterface {
    private EditText etwd;
    private ImageView ewdcancel;

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated views become children of this layout and init can
        // find them by id.
        LayoutInflater.from(context).inflate(R.layout.edittext_cancel, this, true);
        init();
    }

    public EditTextWithDel(Context context) {
        super(context);
    }

    private void init() {
        ewdcancel = (ImageView) findViewById(R.id.ewd_cancel);
        etwd = (EditText) findViewById(R.id.etwd);
        etwd.addTextChangedListener(tw);
        ewdcancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires afterTextChanged with length 0, which calls hideBtn
                // again; that second call finds the icon not shown and does nothing.
                hideBtn();
                etwd.setText("");
            }
        });
    }

    TextWatcher tw = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() == 0) {
                hideBtn();
            } else {
                showBtn();
            }
        }
    };


    public void hideBtn() {
        // isShown is also false while an ancestor is hidden or the view is detached, so hiding
        // then leaves visibility as it is.
        if (ewdcancel.isShown()) {
            ewdcancel.setVisibility(GONE);
        }
    }

    public void showBtn() {
        if (!ewdcancel.isShown()) {
            ewdcancel.setVisibility(VISIBLE);
        }
    }

    public String getText() {
        // Surrounding whitespace is dropped: "  ab " returns "ab", and an all-space entry returns
        // "".
        String string = etwd.getText().toString().trim();
        return string;
    }
}
