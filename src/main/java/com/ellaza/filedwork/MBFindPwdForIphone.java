/*
 * Lets a user reset a forgotten password for the phone number passed in the launching intent's
 * "iphoneNumber" extra. Tapping the get-code button starts a 60-second countdown that locks the
 * button, and asks the server to send a verification code for that number and the device id.
 * Tapping finish validates the code and the new password locally, then submits both. Both requests
 * report back through handler(int, Object), which forwards each result to a Handler that switches
 * on the request flag. A successful reset stores the phone number as the saved login name, clears
 * the saved password and returns to the login screen.
 */
package com.ellaza.filedwork;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.NewLoginBean;
import com.ellaza.filedwork.model.bean.parser.VerifyCodeBean;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.util.RegexpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 重设密码
 */
public class MBFindPwdForIphone extends BaseActivity implements View.OnClickListener,BaseActivity.MBCallBack{
	private ImageButton btnback;
	private TextView textIphoneNumber;
	private Button btnfindpwdgetcode;
	private Button btnfindpwdfinish;
	private EditText etfindpwdcheckcode;
	private EditText etfindpwdsetcode;
	private LinearLayout llvisiblepwd;
	private ImageView ivpwdstatu;
	/**
	 * Phone number from the intent extra; it is shown on screen and sent as loginName in both
	 * requests.
	 */
	private String iphoneNumber;
	/**
	 * Device id from TelephonyManager, sent as imei with both requests.
	 */
	private String imei;
	private TimeCount time;
	private MGisSharedPreference share;
	/**
	 * False while the new password is masked; each tap on the eye area flips it.
	 */
	private boolean pwdDisplayFlag=false;
	private HttpLoader iponeCode;
	private HttpLoader newLogin;
	private boolean isResult;
	/**
	 * Request flags passed to HttpLoader and matched as msg.what in the Handler switch.
	 */
	private static final int GETVERIFYCODEFLAG=1;
	private static final int NEWLOGINFLAG=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd_iphone);
		share=MGisSharedPreference.getInstance(this);
		textIphoneNumber=(TextView)findViewById(R.id.tv_findpwd_iphone);
		btnback=(ImageButton)findViewById(R.id.btn_back);
		btnfindpwdgetcode=(Button)findViewById(R.id.btn_findpwd_getcode);
		btnfindpwdfinish=(Button)findViewById(R.id.btn_findpwd_finish);
		etfindpwdcheckcode=(EditText)findViewById(R.id.et_findpwd_checkcode);
		etfindpwdsetcode=(EditText)findViewById(R.id.et_findpwd_setcode);	
		llvisiblepwd=(LinearLayout)findViewById(R.id.ll_visible_pwd);
		ivpwdstatu=(ImageView)findViewById(R.id.iv_pwd_statu);
		iphoneNumber = getIntent().getStringExtra("iphoneNumber");
		
		textIphoneNumber.setText(iphoneNumber);
		// Countdown of 60 s that ticks every second and drives the resend button's label and lock.
		time=new TimeCount(60000,1000);	
		TelephonyManager telephonyMgr =(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		imei=telephonyMgr.getDeviceId();
		btnback.setOnClickListener(this);
		btnfindpwdgetcode.setOnClickListener(this);
		btnfindpwdfinish.setOnClickListener(this);
		llvisiblepwd.setOnClickListener(this);
	}
	
	/**
	 * Created with the activity, so its handleMessage runs on the main thread, where the toasts
	 * and view changes below have to happen.
	 */
	private Handler handler = new Handler() {
	
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case GETVERIFYCODEFLAG:
				VerifyCodeBean verifyCode=(VerifyCodeBean)msg.obj;
				if(verifyCode!=null){					
					// Only a failed result is reported, since the tap already showed a "code sent"
					// toast.
					isResult=verifyCode.isResult();
					if(!isResult){
						Toast.makeText(MBFindPwdForIphone.this,"获取验证码失败" ,Toast.LENGTH_LONG).show();
					}
				}
				break;
				
			case NEWLOGINFLAG:
				NewLoginBean newLoginBean=(NewLoginBean)msg.obj;
				if(newLoginBean!=null){					
					if(newLoginBean.isResult()){
						// The phone number becomes the remembered login name, and the stored
						// password is set to null because it no longer matches.
						share.putString("login_name",textIphoneNumber.getText().toString());	
						share.putString("login_password",null);	
						Toast.makeText(MBFindPwdForIphone.this, "重置成功，请重新登录", Toast.LENGTH_LONG).show();
						switchView(MBFindPwdForIphone.this, MBLoginActivity.class);
					}else{
						Toast.makeText(MBFindPwdForIphone.this, "验证码错误" ,Toast.LENGTH_LONG).show();
					}
				}
				break;

			}
		}

	};
	

	@Override
	protected void onDestroy() {
		// Cancels the countdown so onTick and onFinish stop touching the views of a destroyed
		// activity.
		time.cancel();
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see com.ellaza.filedwork.BaseActivity#dialogDismissHandler()
	 */
	@Override
	protected void dialogDismissHandler() {
		
	}

	/* (non-Javadoc)
	 * @see com.ellaza.filedwork.BaseActivity.MBCallBack#handler(int, int)
	 */
	@Override
	public void handler(int code, int state) {
		
	}

	/* (non-Javadoc)
	 * @see com.ellaza.filedwork.BaseActivity.MBCallBack#handler(java.lang.Object)
	 */
	@Override
	public void handler(Object object) {
		
	}

	/* (non-Javadoc)
	 * @see com.ellaza.filedwork.BaseActivity.MBCallBack#handler(java.lang.String)
	 */
	@Override
	public void handler(String object) {
		
	}

	/* (non-Javadoc)
	 * @see com.ellaza.filedwork.BaseActivity.MBCallBack#handler(int, java.lang.Object)
	 */
	@Override
	public void handler(int state, Object object) {
		// Progress is dismissed even for a null result, but then no message is posted and nothing
		// is shown.
		dismissProgress();
		if(object!=null){			
			Message msg=new Message();
			// state is the flag given to the HttpLoader, so it picks the branch in handleMessage.
			msg.what=state;
			msg.obj=object;
			handler.sendMessage(msg);
		}
	}
	
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			switchView(MBFindPwdForIphone.this, MBLoginActivity.class);
			finish();
			break;
			
			
		case R.id.btn_findpwd_getcode:
		    // The timer starts before the request and whatever its outcome, so the button stays
		    // locked for 60 s even if sending fails.
		    time.start();		    
		    Toast.makeText(MBFindPwdForIphone.this, "验证码发送到手机上", Toast.LENGTH_LONG).show();	
		    //获取验证码
		    Map<String,String> map=new HashMap<String,String>();
		    map.put("loginName", iphoneNumber);//登录名
		    map.put("imei", imei);//终端唯一标识
		    iponeCode = new HttpLoader(MBHttpURL.getVerifyPhoneCodeUrl(),InterfaceType.GET_VERIFI_CODE,
			        			       MBFindPwdForIphone.this, MBFindPwdForIphone.this, map,GETVERIFYCODEFLAG);
			iponeCode.start();
			break;
			
			
		case R.id.ll_visible_pwd:
			
		   // From hidden, HideReturnsTransformationMethod shows plain text; from shown,
		   // PasswordTransformationMethod masks it again, and the icon is swapped to match.
		   if(!pwdDisplayFlag){
			   etfindpwdsetcode.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			   ivpwdstatu.setBackgroundResource(R.drawable.btn_show_psw);
		   }else{
			   etfindpwdsetcode.setTransformationMethod(PasswordTransformationMethod.getInstance());
		 	   ivpwdstatu.setBackgroundResource(R.drawable.btn_hide_psw);
		   }
		   pwdDisplayFlag=!pwdDisplayFlag;
		   etfindpwdsetcode.postInvalidate();  
		   
		 break; 
			
			
		case R.id.btn_findpwd_finish:
			
		  String newPwd=etfindpwdsetcode.getText().toString().trim();
    	  String checkcode=etfindpwdcheckcode.getText().toString().trim();
    	  // Checks run in order and stop at the first failure: code present, code numeric,
    	  // password present, 6 to 14 characters, no space. For example, "abc12" fails the length
    	  // check with 5 characters, and "abc 123" passes length but fails the space check. The
    	  // tests read the raw field text, while the values sent are trimmed.
    	  if("".equals(etfindpwdcheckcode.getText().toString())){
   		     Toast.makeText(MBFindPwdForIphone.this,"请输入验证码",Toast.LENGTH_LONG).show();	
		     break;
    	  }
    	  if(!RegexpUtil.isNumber(etfindpwdcheckcode.getText().toString())){
	    	 Toast.makeText(MBFindPwdForIphone.this, "验证码输入有误",Toast.LENGTH_LONG).show();	
	    	 break;
	      }
	      if("".equals(etfindpwdsetcode.getText().toString())){//检验密码是否为空
	    	 Toast.makeText(MBFindPwdForIphone.this,"密码不能为空",Toast.LENGTH_LONG).show();	
	    	 break;
	      }else if((etfindpwdsetcode.getText().toString().length()<6) ||(etfindpwdsetcode.getText().toString().length()>14)){//检验密码长度
  			 Toast.makeText(MBFindPwdForIphone.this, "请输入6-14位的密码",Toast.LENGTH_LONG).show();	
  			 break;
  		  }else if(etfindpwdsetcode.getText().toString().contains(" ")){//检验密码是否有空格
  			 Toast.makeText(MBFindPwdForIphone.this, "密码中不能有空格",Toast.LENGTH_LONG).show();	
  			 break;	    	 
  		  }    		
	      
	      //提交数据
		  Map<String,String> loginMap=new HashMap<String,String>();
		  loginMap.put("loginName", iphoneNumber);
		  loginMap.put("phoneCode", checkcode);
		  loginMap.put("newPwd", newPwd);
		  loginMap.put("imei", imei);
		  newLogin = new HttpLoader(MBHttpURL.getNewLoginUrl(),InterfaceType.GET_NEW_LOGIN,
	        			       MBFindPwdForIphone.this, MBFindPwdForIphone.this, loginMap,NEWLOGINFLAG);
          newLogin.start();
				  
		 break;
		 
		}
		
	}
    
	/**
	 * Countdown that keeps the get-code button disabled while it runs and re-enables it with a
	 * resend label when it finishes.
	 */
	class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
        	btnfindpwdgetcode.setText("重新发送");
        	btnfindpwdgetcode.setClickable(true);
        	btnfindpwdgetcode.setBackgroundResource(R.drawable.btn_request_normal);
        }
        @Override
        public void onTick(long millisUntilFinished){//计时过程显示

        	btnfindpwdgetcode.setClickable(false);
        	btnfindpwdgetcode.setBackgroundResource(R.drawable.btn_login_bg_pressed);
        	// Integer division floors the remaining time, so 42500 ms left shows 42.
        	btnfindpwdgetcode.setText("重新发送(" + millisUntilFinished / 1000 + ")");
        }
    }
	
}
