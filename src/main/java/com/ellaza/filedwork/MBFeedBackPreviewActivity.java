/*
 * Requests the field list of one feedback template and shows it as a read-only preview of each
 * field's name and input kind. onCreate binds the views and calls onlineGetData, which sends the
 * template id to HttpLoader with STATE_FEEDBACK_FIELD as the state code. handler(int, Object)
 * posts that state and result to the main-thread Handler. When the response message is "0",
 * createView turns the rows into key/value maps in arrayList, which back the list adapter.
 */
package com.ellaza.filedwork;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.FeedBackFieldBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.ui.adapter.MBFeedbackPriviewAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class MBFeedBackPreviewActivity extends BaseActivity implements BaseActivity.MBCallBack ,View.OnClickListener{
	private ImageButton btnBack;
	private LinearLayout layoutFeedback;  
	private ListView listView;
	private TextView textView;//反馈模板名字
	private HttpLoader connectFeedbackField;
	private FeedBackFieldBean feedbackFieldBean;
	/**
	 * Each map holds "key" (the field name) and "value" (a label for its form type). Rows are only
	 * appended, never cleared here, so a second successful response would add its rows after the
	 * first.
	 */
	ArrayList<Map<String,String>> arrayList=new ArrayList<Map<String,String>>();
	private String feedbackId;
	private String feedbackName;
	private static final int STATE_FEEDBACK_FIELD = 1004;
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_FEEDBACK_FIELD:
				FeedBackFieldBean feedbackFieldList=(FeedBackFieldBean) msg.obj;
				if (feedbackFieldList!=null) {
					String message=feedbackFieldList.getMessage();
					checkMessageState(message);
					// checkMessageState sees every non-null response first. The list is built only
					// when the message is exactly "0"; any other message leaves it empty.
					if (message.equals("0")) {
						createView(feedbackFieldList);
						// A new adapter is set over the whole arrayList each time, after
						// createView has appended the new rows.
						MBFeedbackPriviewAdapter adapter=new MBFeedbackPriviewAdapter(arrayList,MBFeedBackPreviewActivity.this);
						listView.setAdapter(adapter);
					}
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_preview);
		// Records an analytics event for opening the preview before any data is loaded.
		MobclickAgent.onEvent(this, "click_receiptpreview");
		layoutFeedback=(LinearLayout) findViewById(R.id.layout_customer_feedback);
		listView=(ListView)findViewById(R.id.feedback_listview);
		textView=(TextView)findViewById(R.id.layout_feedback_name);
		btnBack=(ImageButton)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		onlineGetData();
	}
	/**
	 * 根据字段类型生成预览列表数据
	 * @param list
	 */
	public void createView(FeedBackFieldBean list){
		feedbackFieldBean=list;
		if (feedbackFieldBean!=null) {
			
			// Walks the rows by index and makes one map per row. For example, a row with formtype
			// 4 and name "A" gives key "A" and value "日期".
			for(int i=0;i<feedbackFieldBean.getRows().size();i++){
				Map<String,String> map=new HashMap<String,String>();
				FeedBackFieldBean.FeedBackFieldSubBean fb=(FeedBackFieldBean.FeedBackFieldSubBean) feedbackFieldBean.getRows().get(i);
				int formType=fb.getFormtype();
				String name=fb.getName();
				map.put("key", name);
				switch (formType) {
				case 0://0:文本    
					map.put("value", "文本输入");
					break;									      
				case 1://1.大文本   
					map.put("value", "大文本");
					break;
				case 2://2单选
					map.put("value", "单选");
					break;
				case 3://3.多选
							map.put("value", "多选");
					break;
				case 4://4.日期
					map.put("value", "日期");
					break;
				case 5://5.图片
					map.put("value", "图片");
					break;
					
				// Any formtype outside 0 to 5 is still listed, labelled 未知, rather than skipped.
				default:
					map.put("value", "未知");
					break;
				}
				
				arrayList.add(map);
			}
		}
	}
	/**
	 * 网络请求自定义反馈模板数据
	 */
	private void onlineGetData(){
		// Reading the feedbackId and feedbackName extras happens inside this try. If the extras
		// Bundle is missing, the exception is only printed and no request is started, although
		// showProgress has already run.
		try {
			showProgress();
			Map<String, String> map = new HashMap<String, String>();
			feedbackId=getIntent().getExtras().getString("feedbackId");
			feedbackName=getIntent().getExtras().getString("feedbackName");
			textView.setText(feedbackName);
			// The server receives the template id under the key modelId.
			map.put("modelId", feedbackId);
			connectFeedbackField= new HttpLoader(MBHttpURL.getFeedBackFieldUrl(), InterfaceType.FEEDBACK_FIELD,
					this, 
					this, map, STATE_FEEDBACK_FIELD);
			connectFeedbackField.start();
		} catch (Exception e) {
			e.printStackTrace();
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
		dismissProgress();
		// Posting moves the result onto the Handler's thread, where the list is changed; msg.what
		// carries the state code that was given to HttpLoader.
		Message m = new Message();
		m.what = state;
		m.obj = object;
		handler.sendMessage(m);
	}
	@Override
	public void handler(int code, int state) {
		// Only hides the progress indicator; nothing is shown to the user for this case.
		dismissProgress();
	}
	@Override
	public void handler(Object object) {
		dismissProgress();
		// No what is set, so it stays 0 and handleMessage drops the object in its default branch.
		Message m = new Message();
		m.obj = object;
		handler.sendMessage(m);

	}
	@Override
	public void handler(String error) {
		dismissProgress();
		showDialog(error);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
		
	}
	
}
