package com.ellaza.filedwork.http;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.ellaza.filedwork.BaseActivity;
import com.ellaza.filedwork.http.upload.FileUtil;
import com.ellaza.filedwork.http.upload.FormFile;
import com.ellaza.filedwork.model.bean.parser.OrderBean;
import com.ellaza.filedwork.model.bean.parser.ResultBean;

import java.util.Map;

/**
 * 提交图片、上传电子签名接口
 */
public class MBHttpOrderSave extends Thread {
    /**
     * Posts fields and files, then picks the reply type by content: ResultBean or OrderBean.
     */
    private FileUtil fileUtil;

    private Map<String, String> params;

    private FormFile[] files;

    private String url;

    private BaseActivity.MBCallBack callback;

    /**
     * Stored but never read.
     */
    @SuppressWarnings("unused")
    private Context context;

    public MBHttpOrderSave(Context context, Map<String, String> params, FormFile[] files, String url,
                           BaseActivity.MBCallBack callBack) {
        this.fileUtil = new FileUtil(context);
        this.params = params;
        this.files = files;
        this.callback = callBack;
        this.context = context;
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
            if (str != null) {
                // Any reply containing the text "message" anywhere is taken as a ResultBean;
                // everything else is parsed as an OrderBean.
                if (str.indexOf("message") != -1) {
                    result = gson.fromJson(str, ResultBean.class);
                } else {
                    result = gson.fromJson(str, OrderBean.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A parsed bean goes to the object handler; otherwise the raw string, possibly null, goes
        // to the string handler.
        if (callback != null) {
            if (result != null) {
                callback.handler(result);
            } else {
                callback.handler(str);
            }
        }
        // Keeps the thread alive after the callback by running its Looper.
        Looper.loop();
    }

}
