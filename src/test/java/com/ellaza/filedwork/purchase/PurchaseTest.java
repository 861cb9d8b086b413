package com.ellaza.filedwork.purchase;

import static com.ellaza.filedwork.support.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.ellaza.filedwork.MBAlipayActivity;
import com.ellaza.filedwork.MBBuyActivity;
import com.ellaza.filedwork.MBConfirmBuyActivity;
import com.ellaza.filedwork.MBLoginActivity;
import com.ellaza.filedwork.MBSystemUpdateActivity;
import com.ellaza.filedwork.MBUpdateSuccessActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.support.App;
import com.ellaza.filedwork.ui.custom.spinner.MBSingleSpinner;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import server.FieldServer;
import server.ServerState;

/** Purchase jobs: the edition, the refused trial and buying a package, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	private static final String BASIC = "1200 基础版 10用户/12个月";
	private static final String PRO = "3600 专业版 50用户/12个月";

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	@Test
	public void theUnpaidCompanySeesTheFreeEdition() {
		MBSystemUpdateActivity update = systemUpdate();
		assertEquals("免费版", text(update, R.id.text_version));
		assertEquals("李娜:您好!", text(update, R.id.text_name));
		assertEquals(View.GONE, update.findViewById(R.id.layout_expire_time).getVisibility());
	}

	@Test
	public void aTrialIsRefusedAndTheEditionStays() {
		MBSystemUpdateActivity update = systemUpdate();
		update.findViewById(R.id.btn_try).performClick();
		App.waitFor("the answer to the trial", () -> App.dialogMessage() != null);
		assertEquals("星途示范商贸有限公司的试用申请未通过:授权服务器无法连接,请稍后再试", App.dialogMessage());
		assertEquals("免费版", text(update, R.id.text_version));
		assertNull(shadowOf(update).getNextStartedActivity());
		assertEquals("free", company().enterprise.get("status").getAsString());
	}

	@Test
	public void aPackageIsOrderedWithoutAnInvoiceAndStaysUnpaid() {
		MBConfirmBuyActivity confirm = confirm(PRO, Arrays.asList(BASIC, PRO));
		App.tap(confirm.findViewById(R.id.btn_confirm_buy));
		Intent payIntent = ordered(confirm);
		JsonObject order = order(payIntent);
		assertEquals("unpaid", order.get("status").getAsString());
		assertEquals("meal-pro", order.get("productId").getAsString());
		assertEquals("0", order.get("invoiceNeed").getAsString());
		MBAlipayActivity pay = App.<MBAlipayActivity>open(payIntent).get();
		assertEquals(order.get("orderNumber").getAsString(), text(pay, R.id.product_subject));
		pay.findViewById(R.id.pay).performClick();
		assertEquals("支付未完成: 支付服务暂不可用,订单未支付", App.dialogMessage());
		assertFalse(pay.isFinishing());
		assertEquals("unpaid", order.get("status").getAsString());
	}

	@Test
	public void aVatInvoiceNeedsAValidFormAndTheThreeCertificates() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MBConfirmBuyActivity confirm = confirm(BASIC, Arrays.asList(BASIC, PRO));
		pick(confirm, R.id.btn_need_receipt, "需要发票");
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.layout_receipt).getVisibility());
		pick(confirm, R.id.btn_receipt_type, "增值税专用发票");
		fill(confirm, R.id.edit_receipt_name, "星途示范商贸有限公司");
		fill(confirm, R.id.edit_post_address, "北京市海淀区中关村大街1号");
		fill(confirm, R.id.edit_contacts, "李娜");
		refused(confirm, R.id.edit_post_code, "10008", "邮编格式错误!");
		// the code is checked without the spaces around it, and sent so
		fill(confirm, R.id.edit_post_code, " 100080 ");
		refused(confirm, R.id.edit_phone, "13800", "电话号码格式错误!");
		refused(confirm, R.id.edit_phone, "13800000012", "增值税专用发票,证件必须上传!");
		for (int i = 0; i < 3; i++) {
			takePhoto(confirm, i);
		}
		App.tap(confirm.findViewById(R.id.btn_confirm_buy));
		JsonObject order = order(ordered(confirm));
		assertEquals("1", order.get("invoiceType").getAsString());
		assertEquals("100080", order.get("postcode").getAsString());
		List<String> photos = new ArrayList<String>();
		for (JsonElement photo : order.getAsJsonArray("photos")) {
			photos.add(photo.getAsJsonObject().get("fileName").getAsString());
		}
		assertEquals(Arrays.asList("taxCertificate.jpg", "businessLicense.jpg", "qualificationCertificate.jpg"), photos);
	}

	@Test
	public void onlyPackagesAboveTheHeldOneAreOffered() {
		JsonObject enterprise = company().enterprise;
		enterprise.addProperty("packageId", "meal-basic");
		try {
			MBSystemUpdateActivity update = systemUpdate();
			MBBuyActivity buy = buy(update, PRO);
			assertEquals(Collections.singletonList(PRO), pick(buy, R.id.btn_select_setmeal, PRO));
			enterprise.addProperty("packageId", "meal-pro");
			final MBBuyActivity top = buy(update, null);
			App.waitFor("the packages", () -> {
				top.findViewById(R.id.btn_submit_order).performClick();
				return "您的套餐为最高套餐,无需购买!".equals(ShadowToast.getTextOfLatestToast());
			});
			top.findViewById(R.id.btn_select_setmeal).performClick();
			assertNull(shadowOf(top).getNextStartedActivity());
		} finally {
			enterprise.remove("packageId");
		}
	}

	@Test
	public void aRefusedOrderCanBeSentAgain() {
		MBConfirmBuyActivity confirm = confirm(BASIC, Arrays.asList(BASIC, PRO));
		JsonObject enterprise = company().enterprise;
		enterprise.addProperty("packageId", "meal-pro");
		try {
			App.tap(confirm.findViewById(R.id.btn_confirm_buy));
			App.waitFor("the refusal", () -> App.dialogMessage() != null);
			assertEquals("该套餐不可购买", App.dialogMessage());
		} finally {
			enterprise.remove("packageId");
		}
		App.tap(confirm.findViewById(R.id.btn_confirm_buy));
		assertEquals("meal-basic", order(ordered(confirm)).get("productId").getAsString());
	}

	@Test
	public void afterATrialTheUserLogsInAgain() {
		App.home("lina", "staff123");
		final String session = App.prefs().getString("session_id");
		final String token = App.prefs().getString("token");
		MBUpdateSuccessActivity success = Robolectric.buildActivity(MBUpdateSuccessActivity.class).setup().get();
		success.findViewById(R.id.btn_reset_login).performClick();
		assertNull(App.prefs().getString("session_id"));
		App.waitFor("the end of the session",
				() -> FieldServer.state().session(ServerState.MAIN, session, token) == null);
		Intent login = App.started(success);
		assertEquals(MBLoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(success.isFinishing());
		assertNotNull(App.logIn(App.open(login).get(), "lina", "staff123"));
	}

	private static ServerState.Company company() {
		return FieldServer.state().site(ServerState.MAIN).company;
	}

	/** 系统升级 on the home screen, once it shows the edition. */
	private static MBSystemUpdateActivity systemUpdate() {
		Activity home = App.home("lina", "staff123").get();
		final MBSystemUpdateActivity update = App.openModule(home, "系统升级");
		App.waitFor("the edition", () -> text(update, R.id.text_version).length() > 0);
		return update;
	}

	/** The buy screen, once it shows the preselected package (null: none). */
	private static MBBuyActivity buy(MBSystemUpdateActivity update, final String preselected) {
		update.findViewById(R.id.btn_update).performClick();
		final MBBuyActivity buy = App.<MBBuyActivity>open(App.started(update)).get();
		if (preselected != null) {
			App.waitFor("the packages", () -> preselected.equals(text(buy, R.id.btn_select_setmeal)));
		}
		return buy;
	}

	/** Buys the package from the offered ones: the order form. */
	private static MBConfirmBuyActivity confirm(String pack, List<String> offered) {
		MBBuyActivity buy = buy(systemUpdate(), offered.get(0));
		assertEquals(offered, pick(buy, R.id.btn_select_setmeal, pack));
		buy.findViewById(R.id.btn_submit_order).performClick();
		return App.<MBConfirmBuyActivity>open(App.started(buy)).get();
	}

	/** Taps the button and answers as the picker does; returns the offered list. */
	private static List<String> pick(Activity screen, int button, String choice) {
		screen.findViewById(button).performClick();
		Intent picker = App.started(screen);
		shadowOf(screen).receiveResult(picker, MBSingleSpinner.REQUESTCODE,
				new Intent().putExtra(MBSingleSpinner.SPINNER_SELECT, choice));
		return picker.getStringArrayListExtra(MBSingleSpinner.SPINNER_LIST);
	}

	private static void fill(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	private static void refused(MBConfirmBuyActivity confirm, int field, String text, String why) {
		fill(confirm, field, text);
		App.tap(confirm.findViewById(R.id.btn_confirm_buy));
		assertEquals(why, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(confirm).peekNextStartedActivity());
	}

	/** Taps the certificate's cell, chooses 拍照 and answers as the camera screen does. */
	private static void takePhoto(MBConfirmBuyActivity confirm, int cell) {
		GridView grid = (GridView) confirm.findViewById(R.id.gridview_photo);
		grid.performItemClick(grid.getAdapter().getView(cell, null, grid), cell, cell);
		App.idle();
		App.takePhotoInDialog(confirm);
	}

	/** Waits for the stored order's payment screen. */
	private static Intent ordered(final MBConfirmBuyActivity confirm) {
		App.waitFor("the order's number", () -> shadowOf(confirm).peekNextStartedActivity() != null);
		Intent pay = App.started(confirm);
		assertEquals(MBAlipayActivity.class.getName(), pay.getComponent().getClassName());
		return pay;
	}

	/** The server's order of the payment screen's number. */
	private static JsonObject order(Intent pay) {
		String number = pay.getStringExtra("orderNumber");
		for (JsonElement order : FieldServer.state().site(ServerState.MAIN).orders) {
			if (order.getAsJsonObject().get("orderNumber").getAsString().equals(number)) {
				return order.getAsJsonObject();
			}
		}
		throw new AssertionError("no order " + number);
	}
}
