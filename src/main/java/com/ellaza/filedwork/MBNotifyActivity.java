/*
 * Lets a user set the daily sign-in reminder times for going on and off duty. On start it makes
 * sure a settings row exists for the user id kept in shared preferences, loads the stored reminder
 * times and shows them as labels. Tapping either time row reveals a picker overlay with hour,
 * minute and on/off-duty wheels. Saving writes the chosen hour and minute to whichever slot the
 * status wheel shows, reloads that slot from the database to refresh its label, hides the overlay,
 * and starts ClockService when the hint flag is 1.
 */
package com.ellaza.filedwork;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.filedwork.model.bean.SetBean;
import com.ellaza.filedwork.model.bean.WeekBean;
import com.ellaza.filedwork.model.dao.DBManager;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.ui.custom.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 签到提醒设置
 *
 */
public class MBNotifyActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton btnback;//返回按钮
	private ImageButton ibclocksave;//保存时间按钮
	/**
	 * Both time rows only reveal the picker overlay; which time gets changed is decided by the
	 * status wheel at save time.
	 */
	private RelativeLayout rlclockstart;//选择上班时间
	private RelativeLayout rlclockend;//选择下班时间
	private TextView textclockstart;//签到提醒上班时间
	private TextView textclockend;//签到提醒下班时间
	private PickerView amhourpv;//上午小时时间
	private PickerView amminuterpv;//上午分钟时间
	private PickerView daystatupv;//上班状态
	private DBManager dbManager;//操作数据库
	/**
	 * Settings row for the current user; its hint flag decides whether saving starts ClockService.
	 */
	private SetBean querySetting;//判断是否第一次使用
	private WeekBean queryWeek;//签到提醒时间
	private String amworkon;//拼接上班打卡时间
	private String pmworkoff;//拼接下班打卡时间
	private String daystatu;//获取选择的上班状态
	private FrameLayout llclockstatu;//上班下班选择状态window
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clocknotify);//设置加载布局
		btnback = (ImageButton) findViewById(R.id.btn_back);//返回
		btnback.setOnClickListener(this);
		ibclocksave = (ImageButton) findViewById(R.id.ib_clock_save);//保存
		ibclocksave.setOnClickListener(this);
		rlclockstart = (RelativeLayout) findViewById(R.id.rl_clock_start);//选择上班时间
		rlclockstart.setOnClickListener(this);
		rlclockend = (RelativeLayout) findViewById(R.id.rl_clock_end);//选择下班时间
		rlclockend.setOnClickListener(this);
		textclockstart = (TextView) findViewById(R.id.text_clock_start);//签到提醒上班时间
		textclockend = (TextView) findViewById(R.id.text_clock_end);//签到提醒下班时间
		amhourpv = (PickerView) findViewById(R.id.am_hour_pv);//小时时间
		amminuterpv = (PickerView) findViewById(R.id.am_minuter_pv);//分钟时间
		daystatupv = (PickerView) findViewById(R.id.day_statu);//上班或者下班状态
		llclockstatu = (FrameLayout) findViewById(R.id.ll_clock_statu);//选择上班下班状态背景
		MGisSharedPreference share = MGisSharedPreference.getInstance(this);
		dbManager = new DBManager(this);
		// A null user id is treated as no stored settings yet, so a row is added for this user
		// before the reminder times are read.
		querySetting = dbManager.query(share.getString("user_id"));//查询是否第一次使用签到提醒
		if (querySetting.getUserid() == null) {
			querySetting.setUserid(share.getString("user_id"));
			dbManager.add(querySetting);
		}
		queryWeek = dbManager.queryWeek(share.getString("user_id"));//查询是否设置过签到提醒时间
		setSelectTime();//滚动选择时间
		
		//拼接上班打卡时间
		if (queryWeek.getWeekonhour() >= 0 && queryWeek.getWeekonhour() < 12) {
			amworkon = "上午" + queryWeek.getWeekonhour()+":";
		} else {
			amworkon = "下午" + queryWeek.getWeekonhour()+":";
		}
		// Minutes under 10 get a leading zero, so 5 becomes "05".
		if (queryWeek.getWeekonminute() >=0 && queryWeek.getWeekonminute() < 10) {
			amworkon+="0"+queryWeek.getWeekonminute();
		} else {
			amworkon+=queryWeek.getWeekonminute();
		}
		textclockstart.setText(amworkon);
		//拼接下班打卡时间
		if (queryWeek.getWeekoffhour() >= 0 && queryWeek.getWeekoffhour() < 12) {
			pmworkoff = "上午" + queryWeek.getWeekoffhour()+":";
		} else {
			pmworkoff = "下午" + queryWeek.getWeekoffhour()+":";
		}
		if (queryWeek.getWeekoffminute() >=0 && queryWeek.getWeekoffminute() < 10) {
			pmworkoff+="0"+queryWeek.getWeekoffminute();
		} else {
			pmworkoff+=queryWeek.getWeekoffminute();
		}
		textclockend.setText(pmworkoff);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.btn_back://返回按钮
			llclockstatu.setVisibility(View.GONE);
			MBNotifyActivity.this.finish();
			break;
		case R.id.ib_clock_save://保存设置
			WeekBean bean = new WeekBean();
			MGisSharedPreference share = MGisSharedPreference.getInstance(this);
			// The status wheel's current text chooses which slot is saved, not the row the user
			// tapped.
			daystatu = daystatupv.getCurrentText();//获取上班选择状态
			if(TextUtils.equals(daystatu, "上班")){
				//设置上班时间
				bean.setWeekonhour(Integer.parseInt(amhourpv.getCurrentText()));//获取当前小时时间
				bean.setWeekonminute(Integer.parseInt(amminuterpv.getCurrentText()));//获取当前分钟数据
				// Only the on-duty fields of bean are set here; the label is then rebuilt from a
				// fresh queryWeek so it shows what the database now holds.
				dbManager.updateWeekOn(bean, share
						.getString("user_id"));
				queryWeek = dbManager.queryWeek(share
						.getString("user_id"));
				//拼接上班时间
				if (queryWeek.getWeekonhour() >= 0 && queryWeek.getWeekonhour() < 12) {
					amworkon = "上午" + queryWeek.getWeekonhour()+":";
				} else {
					amworkon = "下午" + queryWeek.getWeekonhour()+":";
				}
				if (queryWeek.getWeekonminute() >=0 && queryWeek.getWeekonminute() < 10) {
					amworkon+="0"+queryWeek.getWeekonminute();
				} else {
					amworkon+=queryWeek.getWeekonminute();
				}
				textclockstart.setText(amworkon);
			}else if(TextUtils.equals(daystatu, "下班")){
				//设置下班时间
				bean.setWeekoffhour(Integer.parseInt(amhourpv.getCurrentText()));
				bean.setWeekoffminute(Integer.parseInt(amminuterpv.getCurrentText()));
				dbManager.updateWeekOff(bean, share
						.getString("user_id"));
				queryWeek = dbManager.queryWeek(share
						.getString("user_id"));
				//拼接下班时间
				if (queryWeek.getWeekoffhour() >= 0 && queryWeek.getWeekoffhour() < 12) {
					pmworkoff = "上午" + queryWeek.getWeekoffhour()+":";
				} else {
					pmworkoff = "下午" + queryWeek.getWeekoffhour()+":";
				}
				if (queryWeek.getWeekoffminute() >=0 && queryWeek.getWeekoffminute() < 10) {
					pmworkoff+="0"+queryWeek.getWeekoffminute();
				} else {
					pmworkoff+=queryWeek.getWeekoffminute();
				}
				textclockend.setText(pmworkoff);
			}
			// If the status text matches neither value, nothing is written, but the overlay is
			// still hidden.
			llclockstatu.setVisibility(View.GONE);
			
			// ClockService is started only when the stored hint flag equals 1.
			if (querySetting.getHint() == 1) {
				intent = new Intent(this,
						ClockService.class);
				startService(intent);
			}
			break;
		case R.id.rl_clock_start://选择上班时间
			llclockstatu.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_clock_end://选择下班时间
			llclockstatu.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * 
	 * @describe 滚动时间选择
	 */
	public void setSelectTime(){
		List<String> data = new ArrayList<String>();
		List<String> seconds = new ArrayList<String>();
		List<String> dayonstatus = new ArrayList<String>();
		// Hour entries are unpadded ("0" to "23"), unlike the minute entries built below.
		for (int i = 0; i < 24; i++) {
			data.add(String.valueOf(i));
		}
		for (int j = 0; j < 60; j ++) {
			String item = (j < 10) ? "0" + j : "" + j;
			seconds.add(item);
		}
		// Each pass inserts four items at the front, so the list ends with 16 entries alternating
		// 上班 and 下班, starting with 上班.
		for(int i = 0; i < 4; i ++){
			dayonstatus.add(0, "上班");
			dayonstatus.add(1, "下班");
			dayonstatus.add(2, "上班");
			dayonstatus.add(3, "下班");
		}
		amhourpv.setData(data);
		// The hour and minute listeners do nothing; their values are read with getCurrentText only
		// when saving.
		amhourpv.setOnSelectListener(new PickerView.OnSelectListener() {
			@Override
			public void onSelect(String text) {
			}
		});
		amminuterpv.setData(seconds);
		amminuterpv.setOnSelectListener(new PickerView.OnSelectListener() {
			@Override
			public void onSelect(String text) {
			}
		});
		daystatupv.setData(dayonstatus);
		// Keeps the latest status in daystatu, though saving reassigns it from getCurrentText
		// anyway.
		daystatupv.setOnSelectListener(new PickerView.OnSelectListener() {
			@Override
			public void onSelect(String text) {
				daystatu = text;
			}
		});
	}
	/**
	 * Left empty because this screen starts no background request.
	 */
	@Override
	protected void dialogDismissHandler() {
		
	}
	
}
