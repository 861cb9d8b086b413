/*
 * Runs a password-change form: the caller passes the current password in the PASSWORD_OLD extra,
 * and the user types the old password and the new one twice. Confirm validates the entries in a
 * fixed order and returns the new password under PASSWORD_NEW with RESULT_OK only when every check
 * passes. Cancel just closes the screen.
 */
package com.ellaza.filedwork;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class MBModifyPasswordDialog extends Activity {

    /**
     * Extra key the caller uses to pass in the current password; it is read once in onCreate.
     */
    public static final String PASSWORD_OLD = "old_password";
    /**
     * Extra key under which the accepted new password goes back in the result Intent.
     */
    public static final String PASSWORD_NEW = "new_password";

    private Button btnConfirm;
    private Button btnCancel;
    private EditText editOldPassword;
    private EditText editNewPassword;
    private EditText editNewPasswordAgain;
    /**
     * Password supplied by the caller; if the extra is absent this is null and the old-password
     * check can never match.
     */
    private String passwordOld;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_modify_password);

        // 读取原始密码
        passwordOld = getIntent()
                .getStringExtra(MBModifyPasswordDialog.PASSWORD_OLD);

        // 获取控件
        editOldPassword = (EditText) findViewById(R.id.edit_old_password);
        editNewPassword = (EditText) findViewById(R.id.edit_new_password);
        editNewPasswordAgain = (EditText) findViewById(R.id.edit_new_again_password);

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
     * Checks stop at the first failure, which shows a long toast and leaves the dialog open: old
     * password present, old password equal to passwordOld after trimming, new password present,
     * trimmed length 6 to 14, no space characters, then both new entries identical. For example
     * "abc12" trims to length 5 and fails the length check.
     */
    private void backAccountInfo() {

        String oldStr = editOldPassword.getText().toString();
        String newStr = editNewPassword.getText().toString();
        String newAgaigStr = editNewPasswordAgain.getText().toString();

        if (oldStr == null || oldStr.trim().length() <= 0) {
            Toast.makeText(this, "原始密码不能为空!", Toast.LENGTH_LONG).show();
        } else if (!oldStr.trim().equals(passwordOld)) {
            Toast.makeText(this, "原始密码输入错误!", Toast.LENGTH_LONG).show();
        } else if (newStr == null || newStr.trim().length() <= 0) {
            Toast.makeText(this, "新密码不能为空!", Toast.LENGTH_LONG).show();
        } else if (newStr == null || newStr.trim().length() < 6) {
            Toast.makeText(this, "请输入6-14位的密码", Toast.LENGTH_LONG).show();
        } else if (newStr == null || newStr.trim().length() > 14) {
            Toast.makeText(this, "请输入6-14位的密码", Toast.LENGTH_LONG).show();
        } else if (newStr.contains(" ")) {
            Toast.makeText(this, "新密码中不能有空格", Toast.LENGTH_LONG).show();
        } else {
            // 确认新密码输入一致
            if (!newStr.equals(newAgaigStr)) {
                Toast.makeText(this, "新密码两次输入不一致!", Toast.LENGTH_LONG).show();
                return;
            }

            // The untrimmed new text is returned; setResult comes before finish so the caller sees
            // RESULT_OK with the extra.
            Intent resultIntent = new Intent(this,
                    MBModifyPasswordDialog.class);
            resultIntent.putExtra(MBModifyPasswordDialog.PASSWORD_NEW, newStr);
            setResult(RESULT_OK, resultIntent);

            this.finish();
        }
    }

    /**
     * Finishing without setResult leaves the default RESULT_CANCELED for the caller.
     */
    private void cancelDialog() {
        this.finish();
    }
}
