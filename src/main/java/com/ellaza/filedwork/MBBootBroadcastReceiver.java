/*
 * On a broadcast, clears the cached monitor profile and, when a login name and password were
 * saved, logs in again with them. The receiver passes itself as the MBCallBack, so the response
 * comes back to handler(Object). That method uses the Context kept from onReceive to mark the
 * application logged in and store the returned profile in MGisSharedPreference.
 */
package com.ellaza.filedwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.LoginBean;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;

import java.util.HashMap;
import java.util.Map;

public class MBBootBroadcastReceiver extends BroadcastReceiver implements BaseActivity.MBCallBack {
	private Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		// The context is kept in a field because the login callback runs later and needs it to
		// reach the preferences and the application object.
		this.context = context;
		startLogin();
	}
	
	private void startLogin(){
		MGisSharedPreference share = MGisSharedPreference.getInstance(context);
		String name = share.getString("login_name");
		String password = share.getString("login_password");
		// The profile fields are cleared before the credential check, so they stay empty when no
		// credentials are saved or the login does not succeed.
		share.putString("monitorState",null);
    	share.putString("monitorId",null);
    	share.putString("monitorName",null);
    	share.putString("monitorState",null);
    	share.putString("phone",null);
    	share.putString("companyName",null);
		Log.d(getClass().getSimpleName(), "name=" + name);
		if(name != null && password != null){
			// A new login takes the new session's cookie, as the login form does.
			share.putString("session_id", null);
			share.putString("token", null);
			try{
				Map<String, String> map = new HashMap<String, String>();
		    	map.put("loginId", name);
		    	map.put("loginPwd", password);
				// Only loginId and loginPwd are sent. Any exception while building or starting the
				// request is caught and printed, and no login is then in progress.
				HttpLoader h1 = new HttpLoader(MBHttpURL.getLoginUrl(), InterfaceType.LOGIN, context, this , map);
				h1.start();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void handler(int state, Object object) {
		
	}

	@Override
	public void handler(int code, int state) {
		
	}

	@Override
	public void handler(Object obj) {
		if(obj != null && obj instanceof LoginBean){
			LoginBean lb = (LoginBean) obj;
			String message = lb.getMessage();
    		// A message of "0" is the success case. Any other message leaves the application state
    		// and the preferences as startLogin left them.
    		if(message.equals("0")){
    			((MBApplication)context.getApplicationContext()).setLogin(true);
    			MGisSharedPreference share = MGisSharedPreference.getInstance(context);
    			String monitorID = lb.getData().getMonitorId();
    			String monitorName = lb.getData().getMonitorName();
    			String phone = lb.getData().getPhone();
    			String userID = lb.getData().getAccount().getId();
    			String monitorState = lb.getData().getMode().getModeRole();
    			String companyName = lb.getData().getCompanyName();
    			share.putString("monitorId", monitorID);
    			share.putString("companyName", companyName);
    			share.putString("monitorName", monitorName);
    			share.putString("monitorState", monitorState);
    			share.putString("user_id", userID);
    			share.putString("phone", phone);
    		}
		}
		
	}

	@Override
	public void handler(String error) {
		
	}

}
