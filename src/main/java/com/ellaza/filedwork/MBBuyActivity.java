/*
 * Lets the user pick a service package and passes it on to an order confirmation screen. onCreate
 * starts the product query, and its response goes through handler(Object) to handleOrgQuery. That
 * method keeps the selectable products as text labels and picks the server default, then posts it
 * to the Handler, which shows it on the selection button. Picking happens in MBSingleSpinner,
 * whose returned label is matched back to a product in onActivityResult. Submitting sends the
 * chosen product and the organisation details to MBConfirmBuyActivity.
 */
package com.ellaza.filedwork;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.AllMealBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.ResultBean;
import com.ellaza.filedwork.model.bean.parser.ResultBean2;
import com.ellaza.filedwork.ui.custom.spinner.MBSingleSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * 购买服务
 * 
 */
public class MBBuyActivity extends BaseActivity implements View.OnClickListener, BaseActivity.MBCallBack {

	/**
	 * 返回
	 */
	private ImageButton btnBack;
	/**
	 * 选择套餐
	 */
	private Button btnSelectSetMeal;
	/**
	 * 提交订单
	 */
	private Button btnSubmitOrder;
	/**
	 * allMealList is the full product list from the server. setmealList holds only the labels of
	 * selectable products, and seleted and seletedMeal hold the label and the product currently
	 * chosen.
	 */
	private List<AllMealBean.AllMealSubBean> allMealList;
	private ArrayList<String> setmealList = new ArrayList<String>();
	private String seleted = null;
	private AllMealBean.AllMealSubBean seletedMeal;
	private String orgID,orgName;
	/**
	 * 查询服务网络请求框架
	 */
	private HttpLoader httpTrack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy);
		
		btnBack = (ImageButton) this.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		btnSelectSetMeal = (Button) this.findViewById(R.id.btn_select_setmeal);
		btnSelectSetMeal.setOnClickListener(this);
		
		btnSubmitOrder = (Button) this.findViewById(R.id.btn_submit_order);
		btnSubmitOrder.setOnClickListener(this);
		
		startAllMeal();
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = null;
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;

		case R.id.btn_select_setmeal:
			// If the product list has loaded but no entry is selectable, the user already has the
			// top package and the picker is not opened.
			if (allMealList != null && allMealList.size() > 0) {
				if (setmealList.size() == 0) {
					showToast("您的套餐为最高套餐,无需购买!");
					return;
				}
			}
	        // The picker gets the labels and the current label, and is started with request code
	        // 1000.
	        intent = new Intent();
	        intent.putStringArrayListExtra("spinner_list", setmealList);
	        intent.putExtra("spinner_selected", seleted);
	        intent.setClass(this, MBSingleSpinner.class);
			startActivityForResult(intent, 1000);
			break;

		case R.id.btn_submit_order:
			bundle = new Bundle();
			if (allMealList != null && allMealList.size() > 0) {
				if (setmealList.size() == 0) {
					showToast("您的套餐为最高套餐,无需购买!");
					return;
				}
			}
			// Submitting needs a chosen product, either the server default or one the user picked.
			// Its fields, plus the organisation id and name taken from the product response, are
			// passed to MBConfirmBuyActivity.
			if (seletedMeal == null) {
				showToast("请选择套餐!");
				return;
			}
			String productPrice = seletedMeal.getProductPrice();
			String productName = seletedMeal.getProductName();
			String packageStandard = seletedMeal.getPackageStandard();
			String productId = seletedMeal.getProductId();
			bundle.putString("productPrice", productPrice);
			bundle.putString("productName", productName);
			bundle.putString("packageStandard", packageStandard);
			bundle.putString("productId", productId);
			bundle.putString("orgID",orgID);
			bundle.putString("orgName",orgName);
			switchView(this,MBConfirmBuyActivity.class,bundle);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 网络连接
	 */
	private void startAllMeal() {
		showProgress();
		try {
			// The product query is sent with an empty parameter map, and the response arrives in
			// handler(Object).
			Map<String, String> map = new HashMap<String, String>();
			httpTrack = new HttpLoader(MBHttpURL.getAllMealUrl(),
					InterfaceType.ALL_MEAL, this, this, map);
			httpTrack.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void dialogDismissHandler() {
		if (httpTrack != null) {
			httpTrack.cancel();
		}
	}
	
	@Override
	public void update(Observable observable, Object data) {


	}

	@Override
	public void handler(int state, Object object) {

	}

	@Override
	public void handler(int code, int state) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker's result code, not the request code, is compared with 1000. The returned
		// label is matched against labels built the same way as in handleOrgQuery, so changing the
		// label format in only one place would leave seletedMeal unchanged.
		if (resultCode == 1000 && data != null) {
			String spinnerSelect = data.getStringExtra("spinner_select");
			btnSelectSetMeal.setText(spinnerSelect);
			if (spinnerSelect != null) {
				for (AllMealBean.AllMealSubBean meal : allMealList) {
					String mealName = meal.getProductPrice() + " " + meal.getProductName() + " " + meal.getPackageStandard();
					if (spinnerSelect.equals(mealName)) {
						seletedMeal = meal;
						break;
					}
				}
			}
		}
	}

	/**
	 * 处理结果
	 */
	private void handleOrgQuery(AllMealBean b) {
		if (b == null) {
			showDialog("操作失败!");
			return;
		}
		// 刷新界面
		b.isResult();
		if (checkMessageState(b.getMsg())) {
			return;
		}
		allMealList = b.getDate().getListProduct();
		// Only products with isCanSelect "1" are offered. Each is labelled as price, name and
		// package standard joined by spaces, so "99", "Pro" and "50" give "99 Pro 50". If several
		// products are marked as the default, the last one wins.
		for (AllMealBean.AllMealSubBean meal : allMealList) {
			if (meal.getIsCanSelect().equals("1")) {
				String mealName = meal.getProductPrice() + " " + meal.getProductName() + " " + meal.getPackageStandard();
				if (meal.getDefaultselect().equals("1")) {
					seletedMeal = meal;
					seleted = mealName;
				}
				setmealList.add(mealName);
			}
		}
		orgID = b.getDate().getOrgId();
		orgName = b.getDate().getOrgName();
		// The default label is posted as message 1, and the Handler stores it and shows it on the
		// selection button.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = seleted;
		handler.sendMessage(msg);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				seleted = (String) msg.obj;
				btnSelectSetMeal.setText(seleted);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void handler(Object obj) {
		dismissProgress();
		// The message text is taken from a ResultBean or a ResultBean2 response. If
		// checkMessageState reports it as handled, the products are not processed; otherwise the
		// response is treated as an AllMealBean.
		String message = "";
		if (obj instanceof ResultBean) {
			ResultBean result = (ResultBean) obj;
			message = result.getMessage();
		} else if (obj instanceof ResultBean2) {
			ResultBean2 result = (ResultBean2) obj;
			message = result.getMsg();
		}
		if (checkMessageState(message)) {
			return;
		}
		AllMealBean r = (AllMealBean) obj;
		handleOrgQuery(r);
	}

	@Override
	public void handler(String error) {

	}

}
