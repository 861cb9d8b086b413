/*
 * Confirms that recovery mail was sent and shows the address from the email extra in blue. The
 * resend button opens the webmail page for a few known mail domains in a browser. Both the
 * on-screen back button and the hardware back key reset the stored base URL before returning to
 * the login screen.
 */
package com.ellaza.filedwork;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Observable;

public class MBForgetPswSucessActivity extends BaseActivity implements View.OnClickListener{
	private TextView pswsendstatu;
	private TextView mailText;
	private ImageButton btnBack;
	private Button btnMail;
	/**
	 * Address from the email extra set by the recovery screen.
	 */
	private String email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retrieve_psw_sucess);
		pswsendstatu = (TextView) findViewById(R.id.psw_send_statu);
		
		btnMail = (Button) findViewById(R.id.btn_resend);
		btnMail.setOnClickListener(this);
		
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		mailText = (TextView) findViewById(R.id.psw_send_detailmsg);
		email = getIntent().getStringExtra("email");
		pswsendstatu.setText("发送成功");
		SpannableStringBuilder spansb = new SpannableStringBuilder("您的验证信息已成功发送至您所绑定的账号邮箱("+ email + ")!请注意查收!");
		// The prefix before the address, up to and including the "(", is 22 characters. So the
		// span from 22 to 22 + email.length() colors exactly the address.
		spansb.setSpan(new ForegroundColorSpan(Color.BLUE), 22, 22 + email.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //setText的时候，把SpannableStringBuilder对象传给它
		mailText.setText(spansb);
		
	}
	
	@Override
	public void update(Observable observable, Object data) {
		
	}

	@Override
	protected void dialogDismissHandler() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Back resets the base_url preference and the shared MBHttpURL.baseUrl to the fixed
			// default, then opens login and closes this screen; onKeyDown does the same for the
			// hardware key.
			share.putString("base_url", "http://field.example/fieldwork-mobile");
			MBHttpURL.baseUrl = share.getString("base_url");
			switchView(this, MBLoginActivity.class);
			finish();
			break;
		case R.id.btn_resend:
			String mail = email.split("@")[1];
			String address = "";
			if(mail.equals("gmail.com")){
				address = "http://gmail.google.com/";
			}else if(mail.equals("yahoo.com")){
				address = "https://login.yahoo.com/";
			}else if(mail.equals("msn.com")){
				address = "https://login.live.com/";
			}else if(mail.equals("hotmail.com")){
				address = "https://login.live.com/";
			}else if(mail.equals("live.com")){
				address = "https://login.live.com/";
			}else if(mail.equals("qq.com")){
				address = "https://mail.qq.com/";
			}else if(mail.equals("163.com")){
				address = "http://mail.163.com/";
			}else if(mail.equals("yeah.net")){
				address = "http://www.yeah.net/";
			}else if(mail.equals("126.com")){
				address = "http://www.126.com/";	
			}else if(mail.equals("sina.com")){
				address = "http://mail.sina.com.cn/";
			}else{
				showToast("您的邮箱格式不支持，请自行登录查看!");
				break;
			}
			Intent intent = new Intent();        
            intent.setAction("android.intent.action.VIEW");    
            Uri content_url = Uri.parse(address);   
            intent.setData(content_url);  
            // Starting the view intent can throw when nothing on the device handles it; the
            // exception is only printed.
            try{
				startActivity(intent);
            }catch(Exception ex){
            	ex.printStackTrace();
            }	
			break;
		default:
			break;
		}
	}
	
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Only the first back key event is handled here; repeats and other keys get the
	        // default handling.
	        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {   
	        	share.putString("base_url", "http://field.example/fieldwork-mobile");
				MBHttpURL.baseUrl = share.getString("base_url");
				switchView(this, MBLoginActivity.class);
				finish();
				return true;
	        } else {
	            return super.onKeyDown(keyCode, event);
	        }
	}

}
