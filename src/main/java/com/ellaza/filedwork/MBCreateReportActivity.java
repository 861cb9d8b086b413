/*
 * Builds and submits a work report (daily, weekly or monthly summary plus next plan) and can save
 * a draft locally. onCreate wires the widgets, restores a saved draft if there is one and requests
 * the superior-leader list. Picker buttons open spinner activities, and onActivityResult maps their
 * choices back into the id fields sent on upload. The HttpLoader callbacks pass results to the
 * Handler, which fills the leader list (what 0) or resets the form after a successful submit (what
 * 1). The emoji guards on both text boxes share one pattern: save the text before each edit, then
 * restore it if an emoji arrives.
 */
package com.ellaza.filedwork;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.GetLeaderListBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.ReportCacheBean;
import com.ellaza.filedwork.model.dao.MBReportCacheManger;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.ui.custom.spinner.MBSingleIdSpinner;
import com.ellaza.filedwork.ui.custom.spinner.MBSingleSpinner;
import com.ellaza.filedwork.util.CommonUtils;
import com.ellaza.filedwork.util.RegexpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.regex.Pattern;

public class MBCreateReportActivity extends BaseActivity implements View.OnClickListener, BaseActivity.MBCallBack {
	
	private Button reportTime;
	private Button reportType;
	private Button leaderBtn;
	private Button subBtn;
	private Button cacheBtn;
	private ImageButton btnBack;
	/**
	 * Guard for the plan box's emoji watcher; while true, the next edit is the restore itself and
	 * is not checked.
	 */
	private boolean planFlag;
	/**
	 * Same guard as planFlag, for the report box.
	 */
	private boolean resetText;
	private MGisSharedPreference share;
	private ArrayList<String> reportTypeList;
	private ArrayList<String> reportTimeList;
	private ArrayList<String> leaderList;
	private ArrayList<String> leaderIdList;
	private ArrayList<String> permisssionList;
	private HttpLoader httpLeader;
	private HttpLoader createReport;
	private EditText reportContent;
	private EditText planContent;
	/**
	 * Maps leader id to display name. The list activity returns an id, and this map turns it back
	 * into the name shown on leaderBtn.
	 */
	private Map<String,String> leaderMap;
	private ReportCacheBean reportBean;

	private String reportTypeId;
	private String reportTimeId;
	/**
	 * Id of the chosen leader. It stays empty until the leader list loads, and submitting or
	 * opening the leader picker is refused while it is empty.
	 */
	private String leaderText = "";
	private String date;
	/**
	 * "1" or "0" mirroring reportCb; sent as isglrl1 and saved in the draft.
	 */
	private String isglrl1;
	/**
	 * "1" or "0" mirroring planCb; sent as isglrl2.
	 */
	private String isglrl2;
	private String reportTypeText = "";
	private String reportTimeText;
	private String permisssionId;
	/**
	 * Static name of the first leader in the loaded list, used to restore leaderBtn when the form
	 * is reset after a submit.
	 */
	private static String leaderStr;
	/**
	 * Id of that first leader, put back into leaderText when the form is reset.
	 */
	private String leaderId;
	private ImageButton historyBtn;
	private EditText shareText;
	private RelativeLayout taskRelation;
	private RelativeLayout planRelation;
	private int cursorPos;
	private int planPos;
	private String tmpReport;
	private String tmpPlan;
	private CheckBox reportCb;
	private CheckBox planCb;
	private final String reg = "^([a-z]|[A-Z]|[0-9]|[\u2e80-\u9fff]){3,}|@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?|[wap.]{4}|[www.]{4}|[blog.]{5}|[bbs.]{4}|[.com]{4}|[.cn]{3}|[.net]{4}|[.org]{4}|[http://]{7}|[ftp://]{6}$";
	private Pattern pattern = Pattern.compile(reg);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.create_report);
		share = MGisSharedPreference.getInstance(this);
		historyBtn = (ImageButton) findViewById(R.id.btn_history);
		taskRelation = (RelativeLayout) findViewById(R.id.task_relation);
		planRelation = (RelativeLayout) findViewById(R.id.plan_relation);
		taskRelation.setVisibility(View.GONE);
		planRelation.setVisibility(View.GONE);
		permisssionList = new ArrayList<String>();
		// Fixed permission id; the task and plan relation rows are shown only if the stored
		// permission list contains it.
		permisssionId = "7b0dc3bd-e767-4857-b23a-b410ff3c1075";
		
		/**
		 * 权限校验
		 */
		String strPermissionId = share.getString("permissionid");
		ArrayList<String> listPermissionId = (ArrayList<String>) RegexpUtil.string2SceneList(strPermissionId);
		if(listPermissionId.contains(permisssionId)){
			taskRelation.setVisibility(View.VISIBLE);
			planRelation.setVisibility(View.VISIBLE);
			
		}
		
		historyBtn.setOnClickListener(this);
		reportTime = (Button) findViewById(R.id.btn_report_time);
		reportTime.setOnClickListener(this);
		reportType = (Button) findViewById(R.id.btn_report_type);
		reportType.setOnClickListener(this);
		reportCb = (CheckBox) findViewById(R.id.report_cb);
		// Defaults match a daily report for today: type id "1", time offset "0", both relation
		// boxes unchecked.
		isglrl1 = "0";
		isglrl2 = "0";
		reportTypeId = "1";
		reportTimeId = "0";
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		reportCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 if(isChecked){
					 isglrl1 = "1";
				 }else{
					 isglrl1 = "0";
				 }
			}
		});
		reportContent = (EditText) findViewById(R.id.report_content);
		planCb = (CheckBox) findViewById(R.id.next_plan_cb);
		planCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 if(isChecked){
					 isglrl2 = "1";
				 }else{
					 isglrl2 = "0";
				 }
			}
		});
		leaderMap = new LinkedTreeMap<String, String>();
		leaderList = new ArrayList<String>();
		leaderIdList = new ArrayList<String>();
		planContent = (EditText) findViewById(R.id.next_plan_content);
		leaderBtn = (Button) findViewById(R.id.btn_superior_leader);
		leaderBtn.setOnClickListener(this);
		shareText = (EditText) findViewById(R.id.share_someone);
		subBtn = (Button) findViewById(R.id.btn_submit);
		subBtn.setOnClickListener(this);
		cacheBtn = (Button) findViewById(R.id.btn_cache_phone);
		cacheBtn.setOnClickListener(this);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		date = sdf.format(new Date());
		reportTime.setText(date);
		// A saved draft replaces the defaults; the leader list is requested either way.
		if(share.getBoolean("report_cache")){
			reportBean = MBReportCacheManger.getReport();
			if(reportBean != null){
				isglrl1 = reportBean.getIsglrl1();
				isglrl2 = reportBean.getIsglrl2();
				if(isglrl1.equals("1")){
					reportCb.setChecked(true);
				}
				if(isglrl2.equals("1")){
					planCb.setChecked(true);
				}
				reportTime.setText(reportBean.getReportTime());
				reportType.setText(reportBean.getReportType());
				leaderBtn.setText(reportBean.getLeader());
				shareText.setText(reportBean.getShare());
				reportTypeId = reportBean.getReportTypeId();
				reportTimeId = reportBean.getReportTimeId();
				planContent.setText(reportBean.getPlanContent());
				reportContent.setText(reportBean.getReportContent());
			}
			
		}
		if(!isNetworkConnected(this)){
			showToast("网络不可用!");
		}else{
			startLeader();
		}
		
		reportContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(!resetText){
					// Checks the whole current text, not just the inserted run, whenever two or
					// more chars are inserted at once.
					if(count >= 2){//表情符号的字符长度最小为2
						CharSequence input = s.toString();
						if(containsEmoji(input.toString())){
							resetText = true;
							Toast.makeText(mContext, "不支持表情输入", Toast.LENGTH_SHORT).show();
							//是表情符号就将文本还原为输入表情符号之前的内容
							reportContent.setText(tmpReport);
							CharSequence text = reportContent.getText();
							if(text instanceof Spannable){
								Spannable spanText = (Spannable)text;
								// Moves the cursor to the end of the restored text.
								Selection.setSelection(spanText, text.length());
							}
						}
					}
				}else{
					resetText = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Saves the pre-edit text so an emoji insert can be rolled back to it.
				if(!resetText){
					cursorPos = reportContent.getSelectionEnd();
					tmpReport = s.toString();
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		planContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same rollback scheme as the report box, using planFlag and tmpPlan.
				if(!planFlag){
					if(count >= 2){//表情符号的字符长度最小为2
						CharSequence input = s.toString();
						if(containsEmoji(input.toString())){
							planFlag = true;
							Toast.makeText(mContext, "不支持表情输入", Toast.LENGTH_SHORT).show();
							//是表情符号就将文本还原为输入表情符号之前的内容
							planContent.setText(tmpPlan);
							CharSequence text = planContent.getText();
							if(text instanceof Spannable){
								Spannable spanText = (Spannable)text;
								Selection.setSelection(spanText, text.length());
							}
						}
					}
				}else{
					planFlag = false;
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if(!planFlag){
					planPos = planContent.getSelectionEnd();
					tmpPlan = s.toString();
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * 检验是否含有表情符号
	 * @param source
	 * @return 是表情符号返回true
	 */
	public static boolean containsEmoji(String source) {
		// Walks UTF-16 chars one by one. Each half of a surrogate pair (0xD800 to 0xDFFF) falls
		// outside the accepted ranges, so any supplementary-plane character, which covers most
		// emoji, makes this return true.
		int len = source.length();
		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);
			if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true for chars in the accepted ranges (NUL, tab, LF, CR, 0x20 to 0xD7FF, 0xE000 to
	 * 0xFFFD); containsEmoji treats any other char as an emoji.
	 */
	private static boolean isEmojiCharacter(char codePoint) {
		return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD)
				|| ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
				|| ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 左上角的返回按键
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			// Validation runs in order, and the first failure shows a toast and stops: report not
			// blank, report at most 500 chars, plan not blank, plan at most 500 chars, then share
			// addresses.
			if(!CommonUtils.isFastDoubleClick()){
				if(reportContent.getText().toString().trim().equals("")){
					showToast("工作总结内容不能为空");
					break;
				}
				
				if(reportContent.getText().toString().length() > 500){
					showToast("工作总结内容字数不能超过500");
					break;
				}
				if(planContent.getText().toString().trim().equals("")){
					showToast("下个计划内容不能为空");
					break;
				}
				
				if(planContent.getText().toString().length() > 500){
					showToast("下个计划内容字数不能为超过500");
					break;
				}
				String email = shareText.getText().toString();
				if(!email.equals("")){
					boolean isEmailFlag = false;
					if(email.contains(";")){
						String[] emails = email.split(";");
						for(int i=0;i<emails.length;i++){
							isEmailFlag = RegexpUtil.isEmail(emails[i]);
							if(!isEmailFlag){
								break;
							}
						}
					}else{
						isEmailFlag = RegexpUtil.isEmail(email);
					}
					if(!isEmailFlag){
						showToast("邮箱格式不正确!");
						break;
					}
				}
				startUpload();
			}
			break;
		case R.id.btn_history:
			switchView(getApplicationContext(), MBReportHistoryActivity.class);
			break;
			
		case R.id.btn_cache_phone:
			// Refuses to save only when every input is empty or unchecked; any single filled field
			// is enough.
			if(reportContent.getText().toString().trim().equals("")
					&&planContent.getText().toString().trim().equals("")
					&&!reportCb.isChecked()&&!planCb.isChecked()
					&&shareText.getText().toString().trim().equals("")){
				showToast("输入报告内容后才可保存!");
				break;
			}
			// 如果是第二次及以后，先删除原先的
			if(share.getBoolean("report_cache")){
				MBReportCacheManger.deleteAll();
			}
			reportBean = new ReportCacheBean();
			reportBean.setIsglrl1(isglrl1);
			reportBean.setIsglrl2(isglrl2);
			reportBean.setLeader(leaderBtn.getText().toString());
			reportBean.setPlanContent(planContent.getText().toString());
			reportBean.setReportContent(reportContent.getText().toString());
			reportBean.setReportTime(reportTime.getText().toString());
			reportBean.setReportTimeId(reportTimeId);
			reportBean.setReportType(reportType.getText().toString());
			reportBean.setReportTypeId(reportTypeId);
			reportBean.setShare(shareText.getText().toString());
			reportBean.setSave(true);
			MBReportCacheManger.saveReport(reportBean);
			// This flag makes the next onCreate restore the draft.
			share.putBoolean("report_cache",true);
			showToast("保存成功");
			break;
		case R.id.btn_report_type:
			reportTypeList = new ArrayList<String>();
			reportTypeList.add("日报");
			reportTypeList.add("周报");
			reportTypeList.add("月报");
			Intent intentReportType = new Intent();
			reportTypeText = reportType.getText().toString();
			intentReportType.putStringArrayListExtra("spinner_list", reportTypeList);
			intentReportType.putExtra("spinner_selected", reportTypeText);
			intentReportType.setClass(this, MBSingleSpinner.class);
			// Request code 0 is handled as a report-type result in onActivityResult.
			startActivityForResult(intentReportType, 0);
			break;
		case R.id.btn_report_time:
			reportTimeList = new ArrayList<String>();
			// The time choices depend on the current type text: for a daily report, today plus the
			// seven days before it; for a weekly report, this week and last week; for a monthly
			// report, this month and last month. Request code 1.
			if(reportType.getText().toString().equals("日报")){
				reportTimeList.add(date);
				for(int i=1;i<=7;i++){
					String beforeDate = getDate(date, i);
					reportTimeList.add(beforeDate);
				}
			}else if(reportType.getText().toString().equals("周报")){
				reportTimeList.add("本周");
				reportTimeList.add("上周");
			}else if(reportType.getText().toString().equals("月报")){
				reportTimeList.add("本月");
				reportTimeList.add("上月");
			}
			Intent intentReportTime = new Intent();
			reportTimeText = reportTime.getText().toString();
			intentReportTime.putStringArrayListExtra("spinner_list", reportTimeList);
			intentReportTime.putExtra("spinner_selected", reportTimeText);
			intentReportTime.setClass(this, MBSingleSpinner.class);
			startActivityForResult(intentReportTime, 1);
			break;
		case R.id.btn_superior_leader:
			// An empty leaderText means no leader was loaded, so the picker is not opened.
			if(leaderText.equals("")){
				showToast("您已是最高管理者");
				break;
			}
			Intent intentLeader = new Intent();
			intentLeader.putStringArrayListExtra("spinner_list", leaderList);
			// Names and ids are passed as parallel lists; the picker returns the chosen id as
			// spinner_select.
			intentLeader.putStringArrayListExtra("spinner_id_list", leaderIdList);
			intentLeader.setClass(this, MBSingleIdSpinner.class);
			intentLeader.putExtra("spinner_selected", leaderText);
			startActivityForResult(intentLeader, 2);
			break;
		default:
			break;
		}
	
	}
	
	
	private void startUpload(){
		if(!isNetworkConnected(this)){
			showToast("网络不可用!");
		}else{
			showProgress();
			Map<String,String> map = new HashMap<String, String>();
			map.put("reportType", reportTypeId);
			map.put("reportTime", reportTimeId);
			map.put("isglrl1", isglrl1);
			map.put("context", reportContent.getText().toString());
			map.put("isglrl2", isglrl2);
			map.put("nextcontext", planContent.getText().toString());
			// The progress dialog is already showing, so it must be dismissed before returning
			// when there is no leader.
			if(leaderText.equals("")){
				dismissProgress();
				showToast("您已是最高管理者，没有领导不能提交报告");
				return;
			}else{
				map.put("leader", leaderText);
			}
			// The communion parameter is sent only when share addresses were entered.
			if(!shareText.getText().toString().equals("")){
				map.put("communion", shareText.getText().toString());
			}
			createReport = new HttpLoader(MBHttpURL.getCreateReportUrl(),InterfaceType.CREATE_REPORT, 
					this,this, map,1);
			createReport.start();
		}
	}
	
	/**
	 * Asks the server for the leaders of the user whose monitorId is stored in preferences; the
	 * reply reaches handler(Object) and is then parsed under what 0.
	 */
	private void startLeader(){
		showProgress();
		String monitorID = share.getString("monitorId");
		Map<String,String> map = new HashMap<String, String>();
		map.put("executorId", monitorID);
		httpLeader = new HttpLoader(MBHttpURL.getLeaderListUrl(),InterfaceType.GET_LEADER, 
				this,this, map);
		httpLeader.start();
	}
	
	/**
	 * Parses a yyyy-MM-dd string and moves it back beforeDays days by lowering DAY_OF_YEAR. The
	 * default lenient Calendar rolls an out-of-range day into the previous year, so going back 2
	 * days from the first day of a year gives the second-to-last day of the previous year.
	 */
	public String getDate(String date, int beforeDays){
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
		Calendar cal = null; 
		try {
			Date date0 = formatter.parse(date);
			cal = Calendar.getInstance();
			cal.setTime(date0);
			cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - beforeDays);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatter.format(cal.getTime());
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 0:
			if(data != null){
				// A type change also resets the time to its first choice, offset "0": today, this
				// week or this month. The type ids are "1" for daily, "2" for weekly and "3" for
				// monthly.
				reportTypeText = data.getStringExtra("spinner_select");
				reportType.setText(reportTypeText);
				if(reportTypeText.equals("日报")){
					reportTypeId = "1";
					reportTimeId = "0";
					reportTime.setText(date);
				}else if(reportTypeText.equals("周报")){
					reportTypeId = "2";
					reportTimeId = "0";
					reportTime.setText("本周");
				}else if(reportTypeText.equals("月报")){
					reportTypeId = "3";
					reportTimeId = "0";
					reportTime.setText("本月");
				}
			}
			break;
		case 1:
			if(data != null){
				reportTimeText = data.getStringExtra("spinner_select");
				// "Last week" and "last month" both map to offset "1".
				if(reportTimeText.equals("上周")){
					reportTimeId = "1";
				}else if(reportTimeText.equals("上月")){
					reportTimeId = "1";
				}else{
					// A daily choice is matched against the same seven previous dates the picker
					// was built from, so the date i days back becomes reportTimeId i. For example,
					// two days before today gives "2".
					reportTimeId = "0";
					for(int i=1;i<=7;i++){
						String beforeDate = getDate(date, i);
						if(reportTimeText.equals(beforeDate)){
							reportTimeId = i+"";
							break;
						}
					}
				}
				reportTime.setText(reportTimeText);
			}
			break;
		case 2:
			if(data != null){
				// The picker returns the leader id; the name for the button is looked up in
				// leaderMap.
				leaderText = data.getStringExtra("spinner_select");
				String name = leaderMap.get(leaderText);
				leaderBtn.setText(name);
			}
			break;
		default:
			break;
		}
	
	}

	@Override
	public void update(Observable observable, Object data) {
	}

	@Override
	protected void dialogDismissHandler() {
		
	}

	@Override
	public void handler(int state, Object object) {
		// On a non-null result, any saved draft is cleared and the cache flag turned off before
		// the form is reset through the Handler (what 1).
		dismissProgress();
		if(object != null){
			//删除上一次的提交成功后地数据
			if(share.getBoolean("report_cache")){
				MBReportCacheManger.deleteAll();
			}
			share.putBoolean("report_cache", false);
			Message message = new Message();
			showToast("提交成功");
			message.what = 1;
			message.obj = object;
			handler.sendMessage(message);
		}
	}
	@Override
	public void handler(int code, int state) {
		
	}

	@Override
	public void handler(Object object) {
		// Passes the leader-list result to the Handler (what 0) so it is parsed and shown in
		// handleMessage.
		dismissProgress();
		if(object != null){
			Message message = new Message();
			message.what = 0;
			message.obj = object;
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Created on the activity's thread, so handleMessage runs there and can touch the views,
	 * whichever thread posted the message.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				GetLeaderListBean getLeader = (GetLeaderListBean) msg.obj;
				// checkMessageState is given the server's message; the list is processed only when
				// it returns false.
				if(!checkMessageState(getLeader.getMessage())){
					List<GetLeaderListBean.DataInfo> dataInfo = getLeader.getData();
					if(dataInfo != null && dataInfo.size()>0){
						for(int i=0;i<dataInfo.size();i++){
							// Only entries whose isEnable is "0" go into the picker lists and
							// leaderMap.
							if(dataInfo.get(i).getIsEnable().equals("0")){
								leaderMap.put(dataInfo.get(i).getId(), dataInfo.get(i).getName());
								leaderList.add(dataInfo.get(i).getName());
								leaderIdList.add(dataInfo.get(i).getId());
							}
						}
						// The default selection is the first entry of the raw data, whatever its
						// isEnable value. Its name is kept in leaderStr for later resets.
						leaderText = getLeader.getData().get(0).getId();
						leaderStr = getLeader.getData().get(0).getName();
						leaderId = leaderText;
						leaderBtn.setText(getLeader.getData().get(0).getName());
						// A restored draft keeps its leader (the draft holds the name) while the list has it.
						if(reportBean != null && leaderList.contains(reportBean.getLeader())){
							leaderText = leaderIdList.get(leaderList.indexOf(reportBean.getLeader()));
							leaderBtn.setText(reportBean.getLeader());
						}
					}
				}
				break;
			case 1:
				// Returns the form to the onCreate defaults (daily, today, unchecked, empty texts)
				// after a successful submit, and puts the default leader name back on the button.
				isglrl1 = "0";
				isglrl2 = "0";
				reportCb.setChecked(false);
				planCb.setChecked(false);
				leaderBtn.setText(leaderStr);
				leaderText = leaderId;
				shareText.setText("");
				reportType.setText("日报");
				reportTime.setText(date);
				reportTypeId = "1";
				reportTimeId = "0";
				planContent.setText("");
				reportContent.setText("");
				break;
			default:
				break;
			}
			
		};
		
	};
	
	@Override
	public void handler(String error) {
		// Error path for either request: hide the progress dialog and show the error text.
		dismissProgress();
		showDialog(error);
	}
}
