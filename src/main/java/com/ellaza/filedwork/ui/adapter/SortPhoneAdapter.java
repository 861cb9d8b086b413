/*
 * Lists contacts grouped by the first letter of their sort key and gives each row a button that
 * sends an invitation SMS. A click checks the row's number and calls startTask, which asks the
 * server for an invitation code through HttpLoader. The callback handler(int, Object) posts the
 * reply to the Handler, where a good code is turned into a registration link, shortened by a POST
 * request and sent by sendSMS. The broadcast receiver then records the number and copies the text
 * into the sent box. The adapter's fields carry state from one step to the next: isChecked,
 * phoneNum, phoneText, urlShort, flag and failFlag.
 */
package com.ellaza.filedwork.ui.adapter;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.filedwork.BaseActivity;
import com.ellaza.filedwork.MBHttpURL;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.CheckRegister;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.SortModel;
import com.ellaza.filedwork.model.dao.MBSendPhoneNum;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.model.datebase.SendPhoneNumBean;
import com.ellaza.filedwork.util.RegexpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the list adapter, as the section index for fast scrolling, and as the callback that
 * HttpLoader reports to.
 */
public class SortPhoneAdapter extends BaseAdapter implements SectionIndexer, BaseActivity.MBCallBack {
	private List<SortModel> list = null;
	private Context mContext;
	ViewHolder viewHolder = null;
	/**
	 * sendSMS sets both flags to true, and the receiver clears each one at its first report, so a
	 * send gives at most one success toast and one failure toast.
	 */
	private boolean flag = false;
	private boolean failFlag = false;
	/**
	 * These keep the link and number of the latest invitation so the receiver can write the same
	 * text to the sent box.
	 */
	private String urlShort = "";
	private String phoneText = "";
	private MGisSharedPreference share;
	/**
	 * The map is static, so every instance shares it, keyed by row position; a true value gives
	 * the button its resend look.
	 */
	static Map<Integer, Boolean> isChecked;
	private SendPhoneNumBean phoneNum;
	private HttpLoader httpCode;

	public SortPhoneAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		this.list = list;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		share = MGisSharedPreference.getInstance(mContext);

		// Holds one entry per row of the list given to the constructor; getView adds the entry of a
		// later position.
		isChecked = new HashMap<Integer, Boolean>();
		for (int i = 0; i < list.size(); i++) {
			isChecked.put(i, false);// 初始化checkbox都未选择
		}
	}

	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * 
	 * @param list
	 */
	public void updateListView(List<SortModel> list) {
		// isChecked is not rebuilt here; getView adds an entry for a position that has none.
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	/**
	 * 请求邀请码
	 * @param position
	 */
	private void startTask(int position) {
		((BaseActivity) mContext).showProgress();
		Map<String, String> map = new HashMap<String, String>();
		// The row position is passed to HttpLoader and comes back as the int argument of handler,
		// which uses it to find the row again.
		map.put("requestLoginId", list.get(position).getPhoneNum());
		map.put("requestType", "1");
		httpCode = new HttpLoader(MBHttpURL.getEmailMobileRequestCodeUrl(), InterfaceType.GETMOBILEEMAILREQUESTCODE,
				mContext, this, map,position);
		httpCode.start();
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SortModel mContent = list.get(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.request_contact_item, null);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
		
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A header shows only on the first row of a letter group: for rows Amy, Anna and Bob, the
		// headers are on rows 0 and 2, and row 1 hides its header.
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getSortLetters());
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		viewHolder.sendMsg = (Button) convertView.findViewById(R.id.btn_send);
		// Contacts already marked as sent always show as sent. Otherwise any click recorded
		// earlier in isChecked is kept, and a position with no entry starts unchecked.
		if(list.get(position).isSend()){
			isChecked.put(position, true);
		}else{
			if(isChecked.get(position) == null){
				isChecked.put(position, false);
			}
		}
		// Each bind creates a new listener that captures this row's position, because a recycled
		// view may now show a different row.
		viewHolder.sendMsg.setOnClickListener(new BtClick(position));
		if (isChecked.get(position)) {
			viewHolder.sendMsg.setText("重新发送");
			viewHolder.sendMsg.setTextColor(0xFF505050);
			viewHolder.sendMsg.setBackgroundResource(R.drawable.btn_already_send_bg);
		} else {
			viewHolder.sendMsg.setText("发送邀请短信");
			viewHolder.sendMsg.setBackgroundResource(R.drawable.btn_send_bg);
			viewHolder.sendMsg.setTextColor(0xFFFFFFFF);
		}

		viewHolder.tvTitle.setText(this.list.get(position).getName());

		return convertView;

	}

	class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		Button sendMsg;
	}

	public int getSectionForPosition(int position) {
		// The section number is the char code of the first sort letter; for example, 'B' gives 66.
		return list.get(position).getSortLetters().charAt(0);
	}
	//获得该分类首字母第一次出现的位置
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		// A return of -1 matches no position, so getView hides the header.
		return -1;
	}

	public Object[] getSections() {
		return null;
	}

	/**
	 * 点击发送短信
	 */
	class BtClick implements View.OnClickListener {
		private int position;

		public BtClick(int position) {
			this.position = position;

		}

		public void onClick(View v) {
			int vid = v.getId();
			// All row buttons share one id, so this test matches any send button. The row is
			// marked as sent before its number is checked.
			if (vid == viewHolder.sendMsg.getId()) {
				isChecked.put(position, true);
				if (list.get(position).getPhoneNum().length() < 1) {
					Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				} else if (RegexpUtil.isMobile(list.get(position).getPhoneNum().replace(" ", "")) == false) {
					Toast.makeText(mContext, "手机号码格式不正确", Toast.LENGTH_SHORT).show();
				} else {
					startTask(position);
					
				}

			}
		}
	}

	/**
	 * 发送短信
	 * 
	 * @param phone
	 * @param body
	 */
	public void sendSMS(String phone, String body) {
		flag = true;
		failFlag = true;
		// The receiver saves this bean through MBSendPhoneNum when it gets a success report.
		phoneNum = new SendPhoneNumBean();
		phoneNum.setPhoneNum(phone);
		SmsManager msg = SmsManager.getDefault();
		Intent send = new Intent("SENT_SMS_ACTION");

		// Both PendingIntents use request code 0 and no flags.
		PendingIntent sendPI = PendingIntent.getBroadcast(mContext, 0, send, 0);
		Intent delive = new Intent("DELIVERED_SMS_ACTION");

		PendingIntent deliverPI = PendingIntent.getBroadcast(mContext, 0, delive, 0);

		// One receiver handles both the sent action and the delivered action.
		mContext.registerReceiver(sendMessage, new IntentFilter("SENT_SMS_ACTION"));

		mContext.registerReceiver(sendMessage, new IntentFilter("DELIVERED_SMS_ACTION"));
		// A long body is split into parts, and each part carries the same two intents, so the
		// receiver can fire several times for one message; the flags reduce this to one toast.
		ArrayList<String> messageArray = msg.divideMessage(body);
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> recIntents = new ArrayList<PendingIntent>();
		for (int i = 0; i < messageArray.size(); i++) {
			sentIntents.add(sendPI);
			recIntents.add(deliverPI);
		}
		try {
			msg.sendMultipartTextMessage(phone, null, messageArray, sentIntents, recIntents);
		} catch (Exception e) {
			// An exception thrown at send time is reported like a failed send, once.
			if (failFlag) {
				failFlag = false;
				Toast.makeText(mContext, "短信发送失败!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Case 0 means the code request succeeded: obj is the CheckRegister and arg1 is
				// the row.
				case 0:
					if (msg.obj != null) {
						CheckRegister requestCode = (CheckRegister) msg.obj;
						String checkMessage = requestCode.getMessage();
						// A message of "-1" is handed to the activity's checkMessageState, and no
						// SMS is sent.
						if ((requestCode != null) && (checkMessage.equals("-1"))) {
							((BaseActivity) mContext).checkMessageState("-1");
						} else {
							share.getString("user_id");
							String code = requestCode.getData();
							// A null code, an empty code or the literal text "null" stops the
							// invitation and shows a retry toast.
							if ((code == null) || (code.equals("null")) || (code.equals(""))) {
								Toast.makeText(mContext, "获取邀请码失败,请重新邀请!", Toast.LENGTH_LONG).show();
							} else {// 获得到邀请码调用服务器去获得短链接
								String url = MBHttpURL.getMobileRegistorCodeUrl()+ "?code="
										+ code;
								Map<String, String> params = new HashMap<String, String>();
								params.put("url", url);
								// The shortened link from this POST goes into the SMS body; the
								// request runs inside handleMessage.
								urlShort = RegexpUtil.sendPOSTRequestHttpClient(params);
								phoneText = list.get(msg.arg1).getPhoneNum();
								sendSMS(list.get(msg.arg1).getPhoneNum(), "【图吧外勤】尊敬的用户：" + share.getString("companyName")
										+ "的" + share.getString("monitorName") + "邀请您使用图吧外勤，请点击链接接受邀请："
										+ urlShort);
								// Redraws the list so the row shows the resend state that was set
								// at click.
								SortPhoneAdapter.this.notifyDataSetChanged();
							}
						}
					}

					break;
				// Case 1 means the server refused, and its message is shown unchanged.
				case 1:
					CheckRegister requestCode = (CheckRegister) msg.obj;
					String checkMessage = requestCode.getMessage();
					Toast.makeText(mContext, checkMessage, Toast.LENGTH_LONG).show();
					break;
					
			}

		};
	};

	@Override
	public void handler(int isResult, Object obj) {
		((BaseActivity)mContext).dismissProgress();
		// A null reply only dismisses the progress dialog.
		if(obj != null){
			CheckRegister register = (CheckRegister) obj;
			Message message = new Message();
			boolean result = register.isResult();
			if(result){
				//获取邀请码成功
				message.what = 0;
				message.obj = obj;
				// isResult is the position that startTask gave to HttpLoader.
				message.arg1 = isResult;
			}else{
				message.obj = obj;
				message.what = 1;
			}

			hander.sendMessage(message);
		}
	
	}
	BroadcastReceiver sendMessage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			switch (getResultCode()) {
			case Activity.RESULT_OK:
				// Only the first OK report of a send saves the number and writes the sent-box
				// copy.
				if (flag) {
					flag = false;
					MBSendPhoneNum.saveCollect(phoneNum);
					Toast.makeText(mContext, "短信发送成功!", Toast.LENGTH_SHORT).show();
					try {
						ContentValues values = new ContentValues();
						// The text is rebuilt from phoneText and urlShort to match what was sent;
						// a failed insert is reported by toast.
						values.put("address", phoneText);
						values.put("body", "【图吧外勤】尊敬的用户：" + share.getString("companyName")
								+ "的" + share.getString("monitorName") + "邀请您使用图吧外勤，请点击链接接受邀请："
								+ urlShort);
						mContext.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
						Toast.makeText(mContext, "短信已保存到发件箱", Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, "短信未保存到发件箱", Toast.LENGTH_LONG).show();
					}
				}
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			case SmsManager.RESULT_ERROR_NO_SERVICE:
			case SmsManager.RESULT_ERROR_NULL_PDU:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
			// Every result code other than OK, whether listed or not, counts as a failure.
			default:
				if (failFlag) {
					failFlag = false;
					Toast.makeText(mContext, "短信发送失败!", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	/**
	 * This adapter does nothing with the other callback forms.
	 */
	@Override
	public void handler(Object respObj) {
		
	}

	@Override
	public void handler(String promptInterfaceName) {
		
	}

	@Override
	public void handler(int interfaceName, int isResult) {
		
	}
}
