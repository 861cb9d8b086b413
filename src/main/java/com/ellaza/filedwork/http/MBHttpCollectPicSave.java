package com.ellaza.filedwork.http;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.ellaza.filedwork.BaseActivity;
import com.ellaza.filedwork.http.upload.FileUtil;
import com.ellaza.filedwork.http.upload.FormFile;
import com.ellaza.filedwork.model.bean.parser.ResultBean;

import java.util.Map;

/**
 * 通知图片上传到服务器接口
 */
public class MBHttpCollectPicSave extends Thread {
    /**
     * Posts fields and files, parses the reply as a ResultBean, and falls back to the raw reply
     * when parsing gives nothing.
     */
    private FileUtil fileUtil;

    private Map<String, String> params;

    private FormFile[] files;

    private String url;

    private BaseActivity.MBCallBack callback;

    public MBHttpCollectPicSave(Context context, Map<String, String> params,
                                FormFile[] files, String url, BaseActivity.MBCallBack callBack) {
        this.fileUtil = new FileUtil(context);
        this.params = params;
        this.files = files;
        this.callback = callBack;
        this.url = url;
    }

    public void cancel() {
        callback = null;
        fileUtil.cancel();
    }

    public void run() {
        Looper.prepare();
        Object result = null;
        String str = null;
        try {
            str = fileUtil.post(url, params, files);
            Gson gson = new Gson();
            // Empty or malformed text leaves result null, so the string branch below is used.
            result = gson.fromJson(str, ResultBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (callback != null) {
            if (result != null) {
                callback.handler((ResultBean) result);
            } else {
                // Receives null if the post itself threw.
                callback.handler(str);
            }
        }
        Looper.loop();
    }

}
