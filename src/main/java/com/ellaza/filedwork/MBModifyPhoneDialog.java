/*
 * Runs a phone-number change form: the user enters a new mobile number twice and confirm validates
 * it. On success the number goes back to the caller under PHONE_NEW with RESULT_OK and the dialog
 * closes, while cancel closes it with no result.
 */
package com.ellaza.filedwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ellaza.filedwork.util.RegexpUtil;

public class MBModifyPhoneDialog extends Activity {

    public static final String PHONE_OLD = "old_phone";
    public static final String PHONE_NEW = "new_phone";

    private Button btnConfirm;
    private Button btnCancel;
    private EditText editNewPhone;
    private EditText editNewPhoneAgain;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_modify_phone);

        // 获取控件
        editNewPhone = (EditText) findViewById(R.id.edit_new_phone);
        editNewPhoneAgain = (EditText) findViewById(R.id.edit_new_again_phone);

        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backAccountInfo();
            }
        });

        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelDialog();
            }
        });
    }

    /**
     * Stops at the first failed check with a long toast and keeps the dialog open: the first entry
     * must be non-blank, both entries must pass RegexpUtil.isMobile, and then they must be equal.
     * Formats are checked before equality, so two identical but badly formatted numbers report a
     * format error rather than a mismatch.
     */
    private void backAccountInfo() {

        String newStr = editNewPhone.getText().toString();
        String newAgaigStr = editNewPhoneAgain.getText().toString();

        if (newStr == null || newStr.trim().length() <= 0) {
            Toast.makeText(this, "新手机号码不能为空!", Toast.LENGTH_LONG).show();
        } else if (!RegexpUtil.isMobile(newStr)) {
             Toast.makeText(this, "新手机号码格式不正确!", Toast.LENGTH_LONG).show();
        } else if (!RegexpUtil.isMobile(newAgaigStr)) {
            Toast.makeText(this, "新手机号码格式不正确!", Toast.LENGTH_LONG).show();
        }else {
            // 确认新手机输入一致
            if (!newStr.equals(newAgaigStr)) {
                Toast.makeText(this, "新手机号码两次输入不一致!", Toast.LENGTH_LONG).show();
                return;
            }

            // setResult is called before finish so the caller receives RESULT_OK together with the
            // number.
            Intent resultIntent = new Intent(this,
                    MBModifyPasswordDialog.class);
            resultIntent.putExtra(MBModifyPhoneDialog.PHONE_NEW, newStr);
            setResult(RESULT_OK, resultIntent);

            this.finish();
        }
    }

    /**
     * No result is set, so the caller gets the default RESULT_CANCELED.
     */
    private void cancelDialog() {
        this.finish();
    }
}
