package com.ellaza.filedwork;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import billing.PaymentService;

/**
 * Pays an order that MBConfirmBuyActivity has saved: it shows the package, its price and the order
 * number, and the pay button hands the order to the payment service. The answer is shown: a paid
 * order closes the screen, an unpaid one shows why in a dialog and can be paid again.
 */
public class MBAlipayActivity extends BaseActivity implements View.OnClickListener {

	private String productPrice;
	private String productName;
	private String packageStandard;
	private String orderNumber;
	private PaymentService payment;
	private Button btnPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			productPrice = bundle.getString("productPrice");
			productName = bundle.getString("productName");
			packageStandard = bundle.getString("packageStandard");
			orderNumber = bundle.getString("orderNumber");
		}
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		((TextView) findViewById(R.id.text_product_name)).setText(productName);
		((TextView) findViewById(R.id.text_product_desc)).setText(packageStandard);
		((TextView) findViewById(R.id.text_product_price)).setText("￥" + productPrice);
		((TextView) findViewById(R.id.product_subject)).setText(orderNumber);
		btnPay = (Button) findViewById(R.id.pay);
		btnPay.setOnClickListener(this);
		payment = new PaymentService(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.pay:
			pay();
			break;
		default:
			break;
		}
	}

	private void pay() {
		// The package name is the order's subject at the payment service.
		PaymentService.PayResult result = payment.pay(orderNumber, productName, productPrice);
		if (result.isPaid()) {
			showToast("支付成功!");
			finish();
		} else {
			showDialog("支付未完成: " + result.getMessage());
		}
	}

	@Override
	protected void dialogDismissHandler() {
	}

}
