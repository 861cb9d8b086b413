/*
 * Stand-in for the payment service (the online payment SDK and its servers) that the order screen
 * hands an order to. The real service cannot be reached from here, so this stand-in never takes
 * money: every order it is given stays unpaid, and the answer says why.
 */
package billing;

import android.content.Context;

/**
 * Pays one order. pay answers at once with the order's state after the attempt.
 */
public class PaymentService {

	public PaymentService(Context context) {
	}

	/**
	 * Hands the order to the payment service. An order without a number or with a price that is
	 * no positive amount is refused; any other order is left unpaid, since no payment can be
	 * made through this stand-in.
	 */
	public PayResult pay(String orderNumber, String subject, String price) {
		if (orderNumber == null || orderNumber.trim().length() == 0) {
			return new PayResult(orderNumber, false, "订单号无效");
		}
		double amount;
		try {
			amount = Double.parseDouble(price);
		} catch (RuntimeException e) {
			amount = 0;
		}
		if (!(amount > 0)) {
			return new PayResult(orderNumber, false, "订单金额无效");
		}
		return new PayResult(orderNumber, false, "支付服务暂不可用,订单未支付");
	}

	/**
	 * The state of an order after a payment attempt.
	 */
	public static class PayResult {
		private final String orderNumber;
		private final boolean paid;
		private final String message;

		PayResult(String orderNumber, boolean paid, String message) {
			this.orderNumber = orderNumber;
			this.paid = paid;
			this.message = message;
		}

		public String getOrderNumber() {
			return orderNumber;
		}

		public boolean isPaid() {
			return paid;
		}

		public String getMessage() {
			return message;
		}
	}
}
