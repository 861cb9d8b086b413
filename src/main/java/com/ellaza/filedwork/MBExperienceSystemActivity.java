/*
 * Runs a trial login that uses a phone number and an SMS code. Pressing the code button starts a
 * 60-second TimeCount that locks the button and sends the SMS request. Its result comes to
 * handler(Object) and then to hander, which unlocks the button on failure. Pressing the submit
 * button checks the inputs, uses loginFlag to block double submission, switches the base URL and
 * sends the login. handler(int, Object) stores the profile, clears local caches when a different
 * user signs in, and opens MBMainActivity. loginFlag must be reset on every path that ends a login
 * attempt.
 */
package com.ellaza.filedwork;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.activeandroid.util.Log;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.CheckRegister;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.LoginBean;
import com.ellaza.filedwork.model.dao.MBCollectCacheManager;
import com.ellaza.filedwork.model.dao.MBCollectListManager;
import com.ellaza.filedwork.model.dao.MBFeedbackManager;
import com.ellaza.filedwork.model.dao.MBLocationManager;
import com.ellaza.filedwork.model.dao.MBTaskManager;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.service.UploadTrackOnceService;
import com.ellaza.filedwork.util.RegexpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * @Description 体验版块
 *
 */
public class MBExperienceSystemActivity extends BaseActivity implements View.OnClickListener, BaseActivity.MBCallBack {
  private ImageButton btnBack;
  private Button getCodeBtn, subBtn;
  private EditText mobileNum, codeText;
  private HttpLoader smsSend;
  /**
   * Countdown shared by the send click, the failure branch in hander and the error path, all of
   * which cancel it or restart it.
   */
  private TimeCount time;
  /**
   * True while a login request is in flight; it is reset on network failure, on empty input, in
   * both result handlers and when the dialog is dismissed.
   */
  private boolean loginFlag;
  private HttpLoader login;
  private String userName;
  private String password;
  private MGisSharedPreference share;

  public void update(Observable observable, Object data) {
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.experience_system);
    share = MGisSharedPreference.getInstance(this);
    initView();
  }

  // 初始化控件
  private void initView() {
    btnBack = (ImageButton) findViewById(R.id.btn_back);
    btnBack.setOnClickListener(this);
    mobileNum = (EditText) findViewById(R.id.mobile_phone_num);
    getCodeBtn = (Button) findViewById(R.id.btn_code);
    // Totals 60000 ms with a 1000 ms tick, so the button counts down about 60 seconds before
    // onFinish re-enables it.
    time = new TimeCount(60000, 1000);
    getCodeBtn.setOnClickListener(this);
    codeText = (EditText) findViewById(R.id.experience_code_text);
    subBtn = (Button) findViewById(R.id.btn_experience);
    subBtn.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.btn_back:
      finish();
      break;
    case R.id.btn_code:
      if (!RegexpUtil.isMobile(mobileNum.getText().toString())) {
        Toast.makeText(this, "手机号码格式不正确!", Toast.LENGTH_LONG).show();
      } else {
        // The countdown starts before the request, so the button locks at once; a failure later
        // unlocks it through hander case 1 or handler(String).
        time.start();
        startTask();
      }
      break;
    case R.id.btn_experience:
      if (!RegexpUtil.isMobile(mobileNum.getText().toString())) {
        Toast.makeText(this, "手机号码格式不正确!", Toast.LENGTH_LONG).show();
      } else if (codeText.getText().toString().equals("")) {
        Toast.makeText(this, " 请输入短信验证码!", Toast.LENGTH_LONG).show();
      } else {
        // A second tap while a login is pending returns here without sending another request.
        if (!loginFlag) {// 是否正在登陆
          loginFlag = true;
        } else {
          return;
        }
        if (!isNetworkConnected(MBExperienceSystemActivity.this)) {
          loginFlag = false;
          showToast("网络不可用!");
          return;
        }
        userName = mobileNum.getText().toString().trim();
        password = codeText.getText().toString().trim();
        // Values are trimmed only here, so a code of "  " passes the earlier empty check but is
        // stopped at this point, and loginFlag is reset.
        if (userName == null || userName.equals("") || password == null || password.equals("")) {
          loginFlag = false;
          showDialog("手机号或验证码不能为空!");
          return;
        }
        // The stored session id and token are cleared before this login is sent, so values from an
        // earlier session are not kept alongside it.
        share.putString("session_id", null);
        share.putString("token", null);
        showProgress();
        try {
          share.putString("base_url", "http://fielddemo.example/fieldwork-mobile");
          // baseUrl is set from the stored value just before getLoginUrl() builds the login
          // request.
          MBHttpURL.baseUrl = share.getString("base_url");
          Map<String, String> map = new HashMap<String, String>();
          map.put("loginId", userName);
          map.put("loginPwd", password);
          login = new HttpLoader(MBHttpURL.getLoginUrl(), InterfaceType.LOGIN, this, this, map, 1);
          login.start();
        } catch (Exception e) {
          Log.d(this.getClass().getSimpleName(), e.toString());
        }
      }

      break;
    default:
      break;
    }

  }

  private void startTask() {
    try {
      showProgress();
      share.putString("base_url", "http://fielddemo.example/fieldwork-mobile");
      MBHttpURL.baseUrl = share.getString("base_url");
      Map<String, String> map = new HashMap<String, String>();
      map.put("phone", mobileNum.getText().toString());
      smsSend = new HttpLoader(MBHttpURL.getSmsCodeUrl(), InterfaceType.GETSMSCODE, this, this, map);
      smsSend.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // 验证码发送结果
  public void handler(Object object) {
    // Handles the SMS send result: true becomes message 0 and false becomes message 1, and both go
    // through hander on the main thread.
    dismissProgress();
    if (object != null) {
      CheckRegister register = (CheckRegister) object;
      Message message = new Message();
      boolean result = register.isResult();
      if (result) {
        message.what = 0;
      } else {
        message.what = 1;
      }
      hander.sendMessage(message);
    }
  }

  public void handler(String error) {
    dismissProgress();
    loginFlag = false;
    // CountDownTimer.cancel() does not call onFinish, so onFinish is called on the UI thread to
    // restore the button's text, clickability and color.
    time.cancel();
    runOnUiThread(new Runnable() {
      public void run() {
        time.onFinish();
      }
    });
    showDialog(error);
  }

  public void handler(int state, Object object) {
    dismissProgress();
    loginFlag = false;
    // The flag is reset first, so a null or unexpected result still allows another login attempt.
    if (object == null || !(object instanceof LoginBean)) {
      return;
    }
    LoginBean bean = (LoginBean) object;
    String message = bean.getMessage();
    // These two codes get their own toasts and skip checkMessageState; any other code goes to
    // checkMessageState, and only "0" goes on to store the session.
    if (message.equals("106")) {
      showToast("手机号或验证码错误，请重新输入!");
      return;
    }
    if (message.equals("107")) {
      showToast("验证码错误，请重新输入!");
      return;
    }
    checkMessageState(message);
    if (message.equals("0")) {
      String monitorID = bean.getData().getMonitorId();
      String monitorName = bean.getData().getMonitorName();
      String phone = bean.getData().getPhone();
      String userID = bean.getData().getAccount().getId();
      String companyName = bean.getData().getCompanyName();
      String monitorState = bean.getData().getMode().getModeRole();
      share.putBoolean("monitor_attendance", false);
      share.putString("companyName", companyName);
      share.putString("monitorId", monitorID);
      share.putString("monitorName", monitorName);
      share.putString("monitorState", monitorState);
      share.putString("phone", phone);

      // 判断上一次登录人是否与当前登录人是同一人
      if ((share.getString("user_id")) == null || (share.getString("user_id").equals(userID))) {
        // 不需要删除数据库任何数据
      } else {
        // 删除任务和采集种类缓存中的所有数据
        new MBTaskManager(1001).deleteAll();
        new MBTaskManager(1002).deleteAll();
        new MBTaskManager(1003).deleteAll();
        // 删除图片采集缓存中的所有数据
        MBCollectCacheManager.deleteAll();
        // 删除采集列表中的所有数据
        MBCollectListManager.deleteAll();
        // 删除意见反馈中的数据
        MBFeedbackManager.deleteAll();
        // 删除个人足迹数据
        new MBLocationManager().deleteAll();
      }
      // Written after the comparison, so the next login is compared against this user.
      share.putString("user_id", userID);
      // The message is queued and handled on the main thread after this method returns; case 2
      // schedules the work alarm and starts UploadTrackOnceService with action "login".
      hander.sendEmptyMessage(2);
      Intent intent = new Intent(MBExperienceSystemActivity.this, MBMainActivity.class);
      share.putInt("layout_flag", 1);
      share.putString("experience_flag", "1");
      startActivity(intent);
      finish();
    }
  }

  public void handler(int what, int state) {

  }

  private Handler hander = new Handler() {
    public void handleMessage(Message msg) {
      switch (msg.what) {
      case 0: // 获取验证码
        Toast.makeText(MBExperienceSystemActivity.this, "获取验证码成功!", Toast.LENGTH_LONG).show();
        break;
      case 2:
        ((MBApplication) getApplication()).workUpdateAlarm();
        Intent intent = new Intent(MBExperienceSystemActivity.this, UploadTrackOnceService.class);
        intent.setAction("login");
        startService(intent);
        break;
      case 1:// 验证码获取后
        Toast.makeText(MBExperienceSystemActivity.this, "获取验证码失败,请重新发送!", Toast.LENGTH_LONG).show();
        // Stops the countdown early and applies the same button state as onFinish, so the user can
        // ask for a new code at once.
        time.cancel();
        getCodeBtn.setText("重新发送");
        getCodeBtn.setClickable(true);
        getCodeBtn.setBackgroundColor(0xff67cb8d);

        break;
      default:
        break;
      }
    }
  };

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancels the loaders and the timer so that no callback or tick runs after the screen is gone.
    if (login != null) {
      login.cancel();
    }
    if (smsSend != null) {
      smsSend.cancel();
    }
    if (time != null) {
      time.cancel();
    }
    dismissProgress();
  }

  @Override
  protected void dialogDismissHandler() {
    // Closing the error dialog abandons any running request and allows a new login attempt.
    loginFlag = false;
    if (login != null) {
      login.cancel();
    }
    if (smsSend != null) {
      smsSend.cancel();
    }
  }

  // 获取验证码
  class TimeCount extends CountDownTimer {
    public TimeCount(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
    }

    @Override
    public void onFinish() {// 计时完毕时触发
      getCodeBtn.setText("重新发送");
      getCodeBtn.setClickable(true);
      getCodeBtn.setBackgroundColor(0xff67cb8d);
    }

    @Override
    public void onTick(long millisUntilFinished) {// 计时过程显示
      getCodeBtn.setClickable(false);
      // Integer division drops the remainder, so 59400 ms left shows as "59秒".
      getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
      getCodeBtn.setBackgroundColor(0xffc9cbcd);
    }
  }
}
