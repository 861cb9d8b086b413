/*
 * Shows the user's version status (free, trial or paid) and offers a trial or a purchase. On
 * create it requests the user order state. The reply comes back through handler(int, Object) with
 * the request code, and its status data is posted as a Message to the UI Handler. The UI Handler
 * stores the status in the state field and adjusts the buttons and labels. The try button starts a
 * trial request only once that status has arrived and equals "free". The order-deletion path sends
 * orderNumber to the server and clears it when the server confirms success.
 */
package com.ellaza.filedwork;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.DeleteOrderBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.OrderListBean;
import com.ellaza.filedwork.model.bean.parser.ResultBean;
import com.ellaza.filedwork.model.bean.parser.ResultBean2;
import com.ellaza.filedwork.model.bean.parser.UserOrderStateBean;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class MBSystemUpdateActivity extends BaseActivity implements View.OnClickListener, BaseActivity.MBCallBack {
	private Button btnTry, btnBuy;
	private ImageButton btnBack;
	/**
	 * Sent as the orderId parameter when deleting an order, and set back to null after a
	 * successful delete.
	 */
	private String orderNumber;
	/**
	 * httpTrack is reused for both the order-state request and the trial request, so it only ever
	 * refers to the most recently started of the two.
	 */
	private HttpLoader httpTrack, httpOrderList;
	/**
	 * Status string from the last order-state reply; it stays null until that reply is handled in
	 * the UI Handler.
	 */
	private String state;
	/**
	 * Maps server status values to the label shown as the current version; a status not in the map
	 * yields null, so the label is cleared.
	 */
	private HashMap<String, String> stateMap;
	private TextView textExpireTime, textCurrentVersion, textName;
	private LinearLayout layoutExpireTime;
	/**
	 * Request codes passed to HttpLoader and returned as the state argument of handler(int,
	 * Object); STATE_ORDER is also used as the Message.what value.
	 */
	private static final int STATE_ORDER = 1;
	private static final int STATE_TRY = 2;
	private static final int STATE_ORDERED_LIST = 3;
	private static final int STATE_DELETE_ORDER = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_update);
		btnTry = (Button) findViewById(R.id.btn_try);
		textExpireTime = (TextView) findViewById(R.id.text_expire_time);
		textCurrentVersion = (TextView) findViewById(R.id.text_version);
		btnTry.setOnClickListener(this);
		btnBuy = (Button) findViewById(R.id.btn_update);
		btnBuy.setOnClickListener(this);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		textName = (TextView) findViewById(R.id.text_name);
		stateMap = new HashMap<String, String>();
		layoutExpireTime = (LinearLayout) findViewById(R.id.layout_expire_time);
		// 用户版本状态
		stateMap.put("free", "免费版");
		stateMap.put("tryout", "试用版");
		stateMap.put("freeAfterTried", "免费版(试用到期)");
		stateMap.put("payed", "付费版");
		// Both "free" and "freeAfterPayed" map to the same plain free-version label.
		stateMap.put("freeAfterPayed", "免费版");
		String name = share.getString("monitorName");
		textName.setText(name + ":您好!");
		// With no network, no request is made, so state stays null and the try button does
		// nothing.
		if (!isNetworkConnected(this)) {
			showToast("网络不可用!");
		} else {
			startUserOrderState();
		}
	}

	@Override
	public void update(Observable observable, Object data) {

	}

	@Override
	public void handler(int state, Object object) {
		// The progress indicator is dismissed for every reply before it is dispatched by request
		// code.
		dismissProgress();
		if (object != null) {
			if (state == STATE_TRY) {
				String message = null;
				boolean result = false;
				if (object instanceof ResultBean) {
					message = ((ResultBean) object).getMessage();
					result = ((ResultBean) object).isResult();
				} else if (object instanceof ResultBean2) {
					message = ((ResultBean2) object).getMsg();
					result = ((ResultBean2) object).isResult();
				}
				// A non-empty message takes precedence over the result flag and is passed to
				// checkMessageState instead.
				if (message != null && message.length() > 0) {
					checkMessageState(message);
				} else if (result) {
					switchView(this, MBUpdateSuccessActivity.class);
				}
			} else if (state == STATE_ORDER) {
				String message = null;
				boolean result = false;
				if (object instanceof ResultBean) {
					message = ((ResultBean) object).getMessage();
					result = ((ResultBean) object).isResult();
				} else if (object instanceof UserOrderStateBean) {
					message = ((UserOrderStateBean) object).getMsg();
					result = ((UserOrderStateBean) object).isResult();
				}
				if (message != null && message.length() > 0) {
					checkMessageState(message);
				} else if (result) {
					// The status data is not applied here; it is posted to the UI Handler, which
					// updates the views.
					UserOrderStateBean.Data data = ((UserOrderStateBean) object).getDate();
					Message msg = new Message();
					msg.what = STATE_ORDER;
					msg.obj = data;
					handler.sendMessage(msg);
				}
			} else if (state == STATE_ORDERED_LIST) {
				if (object != null) {
					if (object instanceof ResultBean) {
						String message = ((ResultBean) object).getMessage();
						boolean result = ((ResultBean) object).isResult();
					} else if (object instanceof OrderListBean) {
						String message = ((OrderListBean) object).getMessage();
						boolean result = ((OrderListBean) object).isResult();
					}
				}
			} else if (state == STATE_DELETE_ORDER) {
				if (object != null) {
					String message = null;
					boolean result = false;
					if (object instanceof ResultBean) {
						message = ((ResultBean) object).getMessage();
						result = ((ResultBean) object).isResult();
					} else if (object instanceof DeleteOrderBean) {
						message = ((DeleteOrderBean) object).getMessage();
						result = ((DeleteOrderBean) object).isResult();;
					}
					if (message != null && message.length() > 0) {
						checkMessageState(message);
					} else if (result) {
						// Clearing orderNumber means a later delete would send no order id until a
						// new one is set.
						orderNumber = null;
						showToast("订单已经取消,请购买!");
					}
				}
			}
		}
	}

	@Override
	public void handler(int code, int state) {

	}

	@Override
	public void handler(Object object) {

	}

	@Override
	public void handler(String error) {
		// Request failures arrive here as a text that is shown in a dialog.
		dismissProgress();
		showDialog(error);
	}

	/**
	 * Each request here sends noRedirect=android and shows progress before the loader starts;
	 * exceptions while building the loader are only printed.
	 */
	private void startOrderedList() {
		showProgress();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("noRedirect", "android");
			httpOrderList = new HttpLoader(MBHttpURL.getOrderListUrl(), InterfaceType.ORDER_LIST_STATE, this, this, map, STATE_ORDERED_LIST);
			httpOrderList.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startUserOrderState() {
		showProgress();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("noRedirect", "android");
			// The STATE_ORDER code routes the reply to the STATE_ORDER branch of handler(int,
			// Object).
			httpTrack = new HttpLoader(MBHttpURL.getUserOrderStateUrl(), InterfaceType.USER_ORDER_STATE, this, this, map, STATE_ORDER);
			httpTrack.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startUseTry() {
		showProgress();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("noRedirect", "android");
			// Overwrites httpTrack, so a pending order-state request can no longer be cancelled
			// through this field.
			httpTrack = new HttpLoader(MBHttpURL.getTryUrl(), InterfaceType.TRY, this, this, map, STATE_TRY);
			httpTrack.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_update:
			switchView(this, MBBuyActivity.class);
			break;
		case R.id.btn_try:
			// For example, a state of "tryout", or null before the status has loaded, makes the
			// tap do nothing.
			if (state != null && state.equals("free")) {
				startUseTry();
			}
			break;
		}
	}

	private void startDeleteOrder() {
		showProgress();
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("noRedirect", "android");
			map.put("orderId", orderNumber);
			// Uses a local loader rather than the field, so dialogDismissHandler does not cancel
			// this request.
			HttpLoader httpTrack = new HttpLoader(MBHttpURL.getDeleteOrderUrl(), InterfaceType.USER_DELETE_ORDER_STATE, this, this, map, STATE_DELETE_ORDER);
			httpTrack.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a single confirm button; confirming starts deletion of the order held in orderNumber.
	 */
	public void dialogDeleteOrder() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您有未完成订单,请先取消!");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startDeleteOrder();
			}
		});
		builder.create().show();
	}
	@Override
	protected void dialogDismissHandler() {
		if (httpTrack != null) {
			httpTrack.cancel();
		}
		if (httpOrderList != null) {
			httpOrderList.cancel();
		}
	}

	/**
	 * Created while the activity is constructed, so its messages are handled on the main thread,
	 * where view updates are allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE_ORDER:
				UserOrderStateBean.Data data = (UserOrderStateBean.Data) msg.obj;
				if (data != null) {
					String expireTime = data.getExpireTime();
					state = data.getStatus();
					// With "payed", the try button is hidden. With "free" or "freeAfterPayed", the
					// expiry row is hidden. Any other non-null status, such as "tryout" or
					// "freeAfterTried", disables the try button and gives it the disabled
					// background.
					if (state != null && state.equals("payed")) {
						btnTry.setVisibility(View.GONE);
					} else if (state != null && (state.equals("free") || state.equals("freeAfterPayed"))) {
						layoutExpireTime.setVisibility(View.GONE);
					} else if (state != null && !state.equals("free")) {
						btnTry.setBackgroundResource(R.drawable.btn_bottom_disable_bg);
						btnTry.setEnabled(false);
					}
					// The expiry text and version label are set for every status, including those
					// whose expiry row was hidden.
					textExpireTime.setText(expireTime);
					textCurrentVersion.setText(stateMap.get(state));
				}
				break;

			default:
				break;
			}
		}

	};
}
