package com.ellaza.filedwork.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ellaza.filedwork.MBCustomerFeedbackActivity;
import com.ellaza.filedwork.MBCustomerVisitActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.dao.MBFeedbackManager;
import com.ellaza.filedwork.support.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Feedback form job: the receipt form of a checked-in customer visit (template fb-full), filled,
 * checked, kept as a draft and submitted; the submitted receipt in the task's history.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Before
	public void setUp() {
		App.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void aFilledReceiptIsListedInTheTasksHistoryWithItsPhotos() {
		MBCustomerVisitActivity list = Feedback.visits();
		Activity visit = Feedback.task(list, "回访华普超市(每周)");
		Activity form = Feedback.form(visit);
		Feedback.<EditText>field(form, "联系人").setText("王经理");
		Feedback.<EditText>field(form, "拜访记录").setText("货架已补齐\n下周再来");
		Feedback.choose(form, "合作意向", "高");
		Feedback.choose(form, "关注品类", "饮料", "日化");
		ViewGroup date = Feedback.field(form, "下次拜访");
		((DatePicker) date.getChildAt(0)).updateDate(2024, 5, 17);
		ViewGroup dateTime = Feedback.field(form, "到店时间");
		((DatePicker) dateTime.getChildAt(0)).updateDate(2024, 5, 10);
		((TimePicker) dateTime.getChildAt(1)).setHour(9);
		((TimePicker) dateTime.getChildAt(1)).setMinute(30);
		Feedback.photo(form, 0);
		Feedback.photo(form, 1);
		App.tap(form.findViewById(R.id.btn_submit));
		App.waitFor("the receipt to be sent", form::isFinishing);
		assertEquals("任务已经完成!", ShadowToast.getTextOfLatestToast());
		App.returnResult(visit, form);

		Activity again = Feedback.task(list, "回访华普超市(每周)");
		again.findViewById(R.id.layout_history).performClick();
		Activity history = App.open(App.started(again)).get();
		final ListView rounds = (ListView) history.findViewById(R.id.list_customer_visit);
		App.waitFor("the round", () -> rounds.getAdapter() != null && rounds.getAdapter().getCount() == 2);
		rounds.performItemClick(rounds.getAdapter().getView(1, null, rounds), 1, 1);
		final LinearLayout fields = (LinearLayout) App.open(App.started(history)).get().findViewById(R.id.layout_content);
		App.waitFor("the receipt's fields", () -> fields.getChildCount() == 11);
		String[] values = { "王经理", "", "", "货架已补齐 下周再来", "高", "", "[饮料, 日化]", "2024-06-17", "2024-06-10 09:30:00" };
		for (int i = 0; i < values.length; i++) {
			assertEquals(values[i], ((TextView) ((LinearLayout) fields.getChildAt(i)).getChildAt(1)).getText().toString());
		}
		final ImageView storefront = (ImageView) ((LinearLayout) fields.getChildAt(9)).getChildAt(1);
		final ImageView counter = (ImageView) ((LinearLayout) fields.getChildAt(10)).getChildAt(1);
		App.waitFor("the photos", () -> storefront.getDrawable() != null && counter.getDrawable() != null);
	}

	@Test
	public void theFormsChecksRefuseAMissingFieldABadMobileAndABadEmail() {
		Activity form = Feedback.form(Feedback.task(Feedback.visits(), "拜访华普超市(校验)"));
		submitRefused(form, "(门店外观)图片为必填!");
		Feedback.photo(form, 0);
		Feedback.choose(form, "合作意向", "中");
		submitRefused(form, "联系人不能为空!");
		Feedback.<EditText>field(form, "联系人").setText("王经理");
		Feedback.<EditText>field(form, "联系电话").setText("1234567");
		submitRefused(form, "请输入手机号!");
		Feedback.<EditText>field(form, "联系电话").setText("");
		Feedback.<EditText>field(form, "邮箱").setText("wang@");
		submitRefused(form, "邮箱格式错误!");
		assertNull(Feedback.server("t-2402").round.get("detail"));
	}

	private static void submitRefused(Activity form, String toast) {
		App.tap(form.findViewById(R.id.btn_submit));
		App.idle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the draft's photo file for real
	public void aDraftFillsTheFormAgainAndIsGoneAfterTheSubmit() {
		Activity visit = Feedback.task(Feedback.visits(), "拜访华普超市(草稿)");
		Activity form = Feedback.form(visit);
		Feedback.<EditText>field(form, "联系人").setText("李店长");
		Feedback.choose(form, "合作意向", "中");
		Feedback.choose(form, "关注品类", "零食");
		Feedback.photo(form, 0);
		form.findViewById(R.id.btn_cache_submit).performClick();
		assertTrue(form.isFinishing());
		assertEquals("保存成功!", ShadowToast.getTextOfLatestToast());

		final Activity again = Feedback.form(visit);
		assertEquals("李店长", Feedback.<EditText>field(again, "联系人").getText().toString());
		assertEquals("中", Feedback.<TextView>field(again, "合作意向").getText().toString());
		assertEquals("零食", Feedback.<TextView>field(again, "关注品类").getText().toString());
		App.tap(again.findViewById(R.id.btn_submit));
		App.waitFor("the receipt to be sent", again::isFinishing);
		assertNull(MBFeedbackManager.getFeedback("t-2403"));
		JsonObject detail = JsonParser.parseString(Feedback.server("t-2403").round.get("detail").getAsString()).getAsJsonObject();
		assertEquals("李店长", detail.get("contact").getAsString());
		assertEquals("[\"零食\"]", detail.get("goods").toString());
		assertTrue(detail.get("storefront").getAsString().contains("geom!download.action?attId="));
	}

	@Test
	public void aNumericChoiceOpensItsPickerAgain() {
		Activity form = Feedback.form(Feedback.task(Feedback.visits(), "拜访华普超市(校验)"));
		Feedback.choose(form, "满意度", "4");
		Intent again = Feedback.choose(form, "满意度", "5");
		assertEquals("4", again.getStringExtra("spinner_selected"));
		assertEquals("5", Feedback.<TextView>field(form, "满意度").getText().toString());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aNumericMultipleChoiceIsWrittenAsAJsonArray() throws Exception {
		Activity form = Feedback.form(Feedback.task(Feedback.visits(), "拜访华普超市(校验)"));
		Feedback.<EditText>field(form, "联系人").setText("李店长");
		Feedback.choose(form, "合作意向", "中");
		Feedback.photo(form, 0);
		Field values = MBCustomerFeedbackActivity.class.getDeclaredField("dynamicsStrMap");
		values.setAccessible(true);
		((Map<String, Object>) values.get(form)).put("counts", new int[] { 1, 3 });
		Method create = MBCustomerFeedbackActivity.class.getDeclaredMethod("createUpdateData");
		create.setAccessible(true);
		assertEquals("[1,3]", JsonParser.parseString(create.invoke(form).toString()).getAsJsonObject().get("counts").toString());
	}
}
