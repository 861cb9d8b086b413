package com.ellaza.filedwork.http;

import android.content.Context;
import android.os.Looper;

import com.ellaza.filedwork.BaseActivity;
import com.ellaza.filedwork.http.upload.FileUtil;
import com.ellaza.filedwork.http.upload.FormFile;

import java.util.Map;

/**
 * 考勤照片上传
 *
 */
public class MBHttpAttendancePicSave extends Thread {
    /**
     * Posts the form fields and files on its own thread and hands the raw post result to the
     * callback.
     */
    private FileUtil fileUtil;

    private Map<String, String> params;

    private FormFile[] files;

    private String url;

    private BaseActivity.MBCallBack callback;

    private Object value;

    public MBHttpAttendancePicSave(Context context,
                                   Map<String, String> params, FormFile[] files, String url,
                                   BaseActivity.MBCallBack callBack) {
        this.fileUtil = new FileUtil(context);
        this.params = params;
        this.files = files;
        this.callback = callBack;
        this.url = url;
    }

    /**
     * Clearing the callback first means a post that finishes after cancel reports nothing.
     */
    public void cancel() {
        callback = null;
        fileUtil.cancel();
    }

    public void run() {
        // Prepares a Looper on this thread before the callback runs, and loops after it, so the
        // thread keeps running after the callback returns.
        Looper.prepare();
        try {
            value = fileUtil.post(url, params, files);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.handler(value);
        }
        Looper.loop();
    }

}
