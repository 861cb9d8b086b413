package com.ellaza.filedwork.records;

import static com.ellaza.filedwork.support.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.filedwork.MBApplication;
import com.ellaza.filedwork.MBCollectActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.CollectClassifyBean;
import com.ellaza.filedwork.support.App;
import com.ellaza.filedwork.ui.custom.RoundImageView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.FieldServer;

/**
 * Customer records and data collection: the records of a kind (客户信息, 店面信息, 竞品信息),
 * one record, adding and editing one with the form built from its type's metadata, and the
 * collection module, each from the home screen against the backend stand-in. The records used are
 * the seed's of 王建国 (wangjg), whose competitors no other test changes.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	@Before
	public void freshDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the forms' photo folders (the edit form empties its own only when it closes)
		for (String folder : new String[] { "/sdcard/filedwork/client/add", "/sdcard/filedwork/client/edit" }) {
			File[] files = new File(folder).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
		// the add and edit forms cache the type metadata in statics, which outlive a test
		MBCollectActivity.subClassifyCustomer = null;
		MBCollectActivity.subClassifyStore = null;
		MBCollectActivity.subClassifyCompetitive = null;
		MBApplication.longitude = 0;
		MBApplication.latitude = 0;
	}

	@Test
	public void browseSearchSortFilterAndPageOn() {
		// at 国贸, so the distances show and the nearest sort can be asked for
		MBApplication.longitude = 116.46;
		MBApplication.latitude = 39.91;
		Activity home = App.home("wangjg", "manager123").get();
		final Activity list = App.openModule(home, "竞品信息");
		ListView rows = (ListView) list.findViewById(R.id.list_customer_msg);
		waitForPage(list, "第1/2页");
		assertEquals(10, names(rows).size());
		assertEquals("雅士专柜(国贸)", names(rows).get(0));
		list.findViewById(R.id.btn_next_page).performClick();
		waitForPage(list, "第2/2页");
		assertEquals(list("明辉专柜(天通苑)", "明辉专柜(天津)"), names(rows));

		list.findViewById(R.id.linear_customer_msg_sorttask).performClick();
		pick(list, "最新创建");
		waitForPage(list, "第1/2页");
		assertEquals("明辉专柜(天津)", names(rows).get(0));

		list.findViewById(R.id.linear_customer_msg_sorttask).performClick();
		pick(list, "竞品名称");
		App.waitFor("the names in order", () -> isSorted(names(rows)) && names(rows).size() == 10);
		assertEquals(wangjgsCompetitors().get(0), names(rows).get(0));

		// the nearest first, within 75 km: 天津 is left out
		list.findViewById(R.id.linear_customer_msg_sorttask).performClick();
		pick(list, "离我最近");
		App.waitFor("the nearest first", () -> names(rows).size() == 10 && names(rows).get(0).equals("雅士专柜(国贸)"));
		assertEquals("第1/2页", text(list, R.id.text_page_index));
		assertEquals("0.12km", texts(rows, R.id.text_distance).get(0));
		List<Double> km = new ArrayList<Double>();
		for (String distance : texts(rows, R.id.text_distance)) {
			km.add(Double.valueOf(distance.replace("km", "")));
		}
		List<Double> sorted = new ArrayList<Double>(km);
		Collections.sort(sorted);
		assertEquals(sorted, km);

		list.findViewById(R.id.linear_customer_msg_selecttask).performClick();
		pick(list, "竞品门店");
		waitForPage(list, "第1/1页");
		assertEquals(list("博远门店(望京)", "博远门店(亦庄)", "博远门店(中关村)", "博远门店(通州)"), names(rows));
		assertEquals(Collections.nCopies(4, "竞品门店"), texts(rows, R.id.text_customer_type));

		// a search keeps the type and the sort
		list.findViewById(R.id.linear_customer_msg_searchtask).performClick();
		EditText search = (EditText) list.findViewById(R.id.customer_msg_edit_name);
		search.setText("亦庄");
		// the field has the focus, as the tap that typed into it gives it (Robolectric keeps the
		// activity's focus apart)
		shadowOf(list).setCurrentFocus(search);
		search.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, 66));
		App.waitFor("the search result", () -> names(rows).equals(list("博远门店(亦庄)")));
	}

	@Test
	public void typeFilterAfterTheSortPickerWasLeftWithBackFilters() {
		Activity home = App.home("wangjg", "manager123").get();
		final Activity list = App.openModule(home, "竞品信息");
		ListView rows = (ListView) list.findViewById(R.id.list_customer_msg);
		waitForPage(list, "第1/2页");
		list.findViewById(R.id.linear_customer_msg_sorttask).performClick();
		shadowOf(list).receiveResult(App.started(list), Activity.RESULT_CANCELED, null);

		list.findViewById(R.id.linear_customer_msg_selecttask).performClick();
		pick(list, "竞品门店");
		waitForPage(list, "第1/1页");
		assertEquals(4, names(rows).size());
	}

	@Test
	public void aListOpenedOfflineSortsOnceTheNetworkIsBack() {
		Activity home = App.home("wangjg", "manager123").get();
		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		final Activity list = App.openModule(home, "竞品信息");
		shadowOf(connectivity).setActiveNetworkInfo(online);
		list.findViewById(R.id.linear_customer_msg_sorttask).performClick();
		pick(list, "最新创建");
		waitForPage(list, "第1/2页");
		assertEquals("明辉专柜(天津)", names((ListView) list.findViewById(R.id.list_customer_msg)).get(0));
	}

	@Test
	public void aRecordShowsItsDataTasksAndFilesAndCallsItsPhone() {
		Activity home = App.home("wangjg", "manager123").get();
		Activity record = open(openRow(App.openModule(home, "客户信息"), "京客隆(国贸店)"));
		final ListView tasks = (ListView) record.findViewById(R.id.list_customer_task);
		final ListView files = (ListView) record.findViewById(R.id.list_customer_file);
		App.waitFor("the record, its tasks and its photo", () -> tasks.getAdapter() != null
				&& files.getAdapter().getCount() == 1 && hasPicture(images(record.findViewById(R.id.layout_content)).get(0)));
		assertEquals("重点客户", text(record, R.id.customer_message_classify_text));
		assertEquals("朝阳区建国门外大街20号", text(record, R.id.customer_message_address_text));
		assertEquals(list("联系人", "吴经理", "客户等级", "A", "门头照片"), texts(record.findViewById(R.id.layout_content)));
		assertEquals(list("回访京客隆"), texts(tasks, R.id.text_name));
		assertEquals(list("门头照片"), texts(files, R.id.customer_filename));
		View file = row(files, 0);
		assertEquals(View.VISIBLE, file.findViewById(R.id.customer_file_open).getVisibility());

		ListView contacts = (ListView) record.findViewById(R.id.list_contacts_visit);
		View contact = row(contacts, 0);
		assertEquals("吴经理", ((TextView) contact.findViewById(R.id.text_contacts_name)).getText().toString());
		contact.findViewById(R.id.image_contacts_call).performClick();
		Intent call = App.started(record);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-65000005", call.getDataString());
	}

	@Test
	public void aRecordIsAddedWithItsTypesFormAPickedPointAndAPhoto() {
		MBApplication.longitude = 116.47;
		MBApplication.latitude = 39.99;
		Activity home = App.home("wangjg", "manager123").get();
		final Activity list = App.openModule(home, "客户信息");
		list.findViewById(R.id.btn_main_customer_msg_addmsg).performClick();
		Intent addIntent = App.started(list);
		final Activity add = open(addIntent);
		App.waitFor("the types", () -> text(add, R.id.btn_sub_type).equals("客户"));
		add.findViewById(R.id.btn_sub_type).performClick();
		pick(add, "重点客户");
		ViewGroup form = (ViewGroup) add.findViewById(R.id.layout_info_area);
		assertEquals(list("联系人", "客户等级", "门头照片", "营业执照"), texts(form));
		((EditText) add.findViewById(R.id.edit_name)).setText("物美便利(望京店)");
		((EditText) add.findViewById(R.id.edit_contacts_phone)).setText("13912345678");

		add.findViewById(R.id.btn_collect_again).performClick();
		pickPoint(add);
		assertEquals("已定位!", text(add, R.id.text_address));
		images(form).get(1).performClick();
		App.takePhotoInDialog(add);
		assertTrue(hasPicture(images(form).get(1)));

		// the form refuses a missing required field
		App.tap(add.findViewById(R.id.btn_submit));
		assertEquals("联系人为必填项", ShadowToast.getTextOfLatestToast());
		editTexts(form).get(0).setText("秦经理");
		App.tap(add.findViewById(R.id.btn_submit));
		App.waitFor("the record to be made", () -> add.isFinishing());
		assertEquals(100, shadowOf(add).getResultCode());

		JsonObject made = record("物美便利(望京店)");
		assertEquals("cl-customer-key", made.get("classifyId").getAsString());
		assertEquals("审核中", made.get("geoStatus").getAsString());
		assertEquals("m-1001", made.get("executorId").getAsString());
		assertEquals(116.47, made.get("lon").getAsDouble(), 1e-4);
		assertEquals(39.99, made.get("lat").getAsDouble(), 1e-4);
		JsonObject props = made.getAsJsonObject("props");
		assertEquals("秦经理", props.get("contact").getAsString());
		assertTrue(props.getAsJsonObject("license").get("attUrl").getAsString().contains("download"));
		assertFalse(props.has("doorPhoto"));

		shadowOf(list).receiveResult(addIntent, 100, null);
		ListView rows = (ListView) list.findViewById(R.id.list_customer_msg);
		App.waitFor("the new record in the list", () -> names(rows).contains("物美便利(望京店)"));

		// a name that is there already is refused
		list.findViewById(R.id.btn_main_customer_msg_addmsg).performClick();
		final Activity again = open(App.started(list));
		App.waitFor("the types", () -> text(again, R.id.btn_sub_type).equals("客户"));
		((EditText) again.findViewById(R.id.edit_name)).setText("物美便利(望京店)");
		again.findViewById(R.id.btn_collect_again).performClick();
		pickPoint(again);
		editTexts((ViewGroup) again.findViewById(R.id.layout_info_area)).get(0).setText("秦经理");
		App.tap(again.findViewById(R.id.btn_submit));
		App.waitFor("the refusal", () -> "客户名称已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void aRecordIsEditedWithAnotherTypeAndPosition() {
		MBApplication.longitude = 116.33;
		MBApplication.latitude = 39.97;
		Activity home = App.home("wangjg", "manager123").get();
		final Activity record = open(openRow(App.openModule(home, "客户信息"), "超市发(双榆树店)"));
		App.waitFor("the record", () -> text(record, R.id.customer_message_classify_text).equals("客户"));
		record.findViewById(R.id.btn_edit).performClick();
		Intent editIntent = App.started(record);
		final Activity edit = open(editIntent);
		final ViewGroup form = (ViewGroup) edit.findViewById(R.id.layout_info_area);
		openSubTypes(edit);
		App.waitFor("the form", () -> editTexts(form).size() > 0);
		assertEquals("客户", text(edit, R.id.btn_sub_type));
		assertEquals("郑店长", editTexts(form).get(0).getText().toString());

		pick(edit, "重点客户");
		assertEquals("重点客户", text(edit, R.id.btn_sub_type));
		assertEquals(list("联系人", "客户等级", "门头照片", "营业执照"), texts(form));
		assertEquals("郑店长", editTexts(form).get(0).getText().toString());
		edit.findViewById(R.id.btn_collect_again).performClick();
		pickPoint(edit);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_collect_again).getVisibility());
		edit.findViewById(R.id.btn_save).performClick();
		App.waitFor("the edit to be saved", () -> edit.isFinishing());

		JsonObject saved = record("超市发(双榆树店)");
		assertEquals("cl-customer-key", saved.get("classifyId").getAsString());
		assertEquals(116.33, saved.get("lon").getAsDouble(), 1e-4);
		assertEquals("海淀区双榆树东里1号", saved.get("address").getAsString());
		assertFalse(saved.has("geoStatus"));
		shadowOf(record).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
		App.waitFor("the record again", () -> text(record, R.id.customer_message_classify_text).equals("重点客户"));
	}

	@Test
	public void theCollectionShowsTheReviewStateAndResubmitsARejectedRecordWithItsPhotos() {
		Activity home = App.home("wangjg", "manager123").get();
		final MBCollectActivity collect = (MBCollectActivity) App.openModule(home, "采集");
		final ListView rows = (ListView) collect.findViewById(R.id.list_collect);
		App.waitFor("the collected customers", () -> texts(rows, R.id.text_name).contains("华普超市(安贞店)"));
		int position = texts(rows, R.id.text_name).indexOf("华普超市(安贞店)");
		assertEquals("审核未通过", texts(rows, R.id.customer_result_status).get(position));
		rows.performItemClick(null, position, 0);
		Intent detailIntent = App.started(collect);
		final Activity detail = open(detailIntent);
		// the 门头照片 file is gone from the server; the 营业执照 photo comes
		final ViewGroup content = (ViewGroup) detail.findViewById(R.id.layout_content);
		App.waitFor("the photo", () -> images(content).size() == 2 && hasPicture(images(content).get(1)));
		assertFalse(hasPicture(images(content).get(0)));
		assertEquals("冯经理", text(detail, R.id.text_customer_contacts));

		detail.findViewById(R.id.btn_edit).performClick();
		Intent editIntent = App.started(detail);
		assertEquals("2", editIntent.getStringExtra("UPLOAD"));
		final Activity edit = open(editIntent);
		final ViewGroup form = (ViewGroup) edit.findViewById(R.id.layout_info_area);
		App.waitFor("the form", () -> images(form).size() == 2);
		// each photo under its own field
		assertFalse(hasPicture(images(form).get(0)));
		assertTrue(hasPicture(images(form).get(1)));
		edit.findViewById(R.id.btn_save).performClick();
		App.waitFor("the re-submission", () -> edit.isFinishing());

		JsonObject saved = record("华普超市(安贞店)");
		assertEquals("审核中", saved.get("geoStatus").getAsString());
		JsonObject props = saved.getAsJsonObject("props");
		assertEquals("att-3007a", props.getAsJsonObject("doorPhoto").get("attId").getAsString());
		assertFalse("att-3007b".equals(props.getAsJsonObject("license").get("attId").getAsString()));
		shadowOf(detail).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
		assertEquals("审核中", text(detail, R.id.customer_monitor_name));
		settle();
	}

	@Test
	public void theTypeMetadataIsFetchedOnceAndThenNotModified() {
		Activity home = App.home("wangjg", "manager123").get();
		Activity list = App.openModule(home, "客户信息");
		list.findViewById(R.id.btn_main_customer_msg_addmsg).performClick();
		final Activity add = open(App.started(list));
		App.waitFor("the types", () -> text(add, R.id.btn_sub_type).equals("客户"));
		CollectClassifyBean fetched = MBCollectActivity.subClassifyCustomer;
		assertNotNull(fetched);
		assertNotNull(App.prefs().getString("Etag"));
		add.finish();

		Activity record = open(openRow(list, "京客隆(国贸店)"));
		App.waitFor("the record", () -> text(record, R.id.customer_message_classify_text).length() > 0);
		record.findViewById(R.id.btn_edit).performClick();
		Activity edit = open(App.started(record));
		Intent picker = openSubTypes(edit);
		assertEquals(list("客户", "重点客户"), picker.getStringArrayListExtra("spinner_list"));
		// answered 304: the cached metadata stays (a fresh answer would replace it)
		assertSame(fetched, MBCollectActivity.subClassifyCustomer);
		settle();
	}

	// ------------------------------------------------------------------ helpers

	private static Activity open(Intent intent) {
		return App.open(intent).get();
	}

	/** Waits for the record on the list's first page, taps it and returns the intent it starts. */
	private static Intent openRow(final Activity list, final String name) {
		final ListView rows = (ListView) list.findViewById(R.id.list_customer_msg);
		App.waitFor(name + " in the list", () -> names(rows).contains(name));
		// row 0 is the pull list's header
		rows.performItemClick(null, names(rows).indexOf(name) + 1, 0);
		return App.started(list);
	}

	/** Runs the picker (MBSingleSpinner or MBSingleIdSpinner) the screen opened: taps option. */
	private static void pick(final Activity screen, String option) {
		// the type filter asks the server for the types first
		App.waitFor("the picker", () -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent intent = App.started(screen);
		Activity picker = open(intent);
		ListView options = (ListView) picker.findViewById(R.id.lv);
		int position = intent.getStringArrayListExtra("spinner_list").indexOf(option);
		assertTrue(option + " is not offered", position >= 0);
		options.performItemClick(options.getAdapter().getView(position, null, options), position, position);
		App.returnResult(screen, picker);
	}

	/** Taps the middle of the map of the opened MBCollectMapActivity and submits the point. */
	private static void pickPoint(Activity screen) {
		Intent intent = App.started(screen);
		final Activity map = open(intent);
		final View mapView = map.findViewById(R.id.glView_mapview);
		App.waitFor("the map", () -> mapView.getWidth() > 0);
		App.idle();
		long now = SystemClock.uptimeMillis();
		float x = mapView.getWidth() / 2f;
		float y = mapView.getHeight() / 2f;
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		App.idle();
		map.findViewById(R.id.btn_submit_positon).performClick();
		App.returnResult(screen, map);
	}

	/** Clicks the edit form's sub-type button until its list has come; returns the picker's intent. */
	private static Intent openSubTypes(final Activity edit) {
		final Intent[] picker = new Intent[1];
		App.waitFor("the sub-types", () -> {
			edit.findViewById(R.id.btn_sub_type).performClick();
			picker[0] = shadowOf(edit).getNextStartedActivity();
			return picker[0] != null && picker[0].getStringArrayListExtra("spinner_list") != null;
		});
		// the last click opened the picker for the test to use
		shadowOf(edit).receiveResult(picker[0], Activity.RESULT_CANCELED, null);
		edit.findViewById(R.id.btn_sub_type).performClick();
		return picker[0];
	}

	/**
	 * Waits until no request of the screens runs (their waiting dialog is gone), so that none
	 * answers into the next test.
	 */
	private static void settle() {
		App.waitFor("the screens' requests", () -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				|| !ShadowDialog.getLatestDialog().isShowing());
	}

	private static void waitForPage(final Activity list, final String page) {
		App.waitFor(page, () -> text(list, R.id.text_page_index).equals(page));
	}

	/** The seed's record of wangjg of this name, as the server holds it now. */
	private static JsonObject record(String name) {
		for (JsonElement element : FieldServer.state().site("main").customers) {
			if (element.getAsJsonObject().get("geoName").getAsString().equals(name)) {
				return element.getAsJsonObject();
			}
		}
		throw new AssertionError("no record " + name);
	}

	private static List<String> wangjgsCompetitors() {
		List<String> names = new ArrayList<String>();
		for (JsonElement element : FieldServer.state().site("main").competitors) {
			if (element.getAsJsonObject().get("executorId").getAsString().equals("m-1001")) {
				names.add(element.getAsJsonObject().get("geoName").getAsString());
			}
		}
		Collections.sort(names);
		return names;
	}

	private static List<String> names(ListView rows) {
		return texts(rows, R.id.text_name);
	}

	/** The text of the view id in each row of the list (without a pull list's header). */
	private static List<String> texts(ListView rows, int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = rows.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			texts.add(((TextView) adapter.getView(i, null, rows).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static View row(ListView rows, int position) {
		return rows.getAdapter().getView(position, null, rows);
	}

	/** The texts of the text views (not edit fields) inside the view, in order. */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && !(view instanceof EditText) && !(view instanceof android.widget.Button)) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	private static List<EditText> editTexts(View view) {
		List<EditText> found = new ArrayList<EditText>();
		collect(view, EditText.class, found);
		return found;
	}

	private static List<RoundImageView> images(View view) {
		List<RoundImageView> found = new ArrayList<RoundImageView>();
		collect(view, RoundImageView.class, found);
		return found;
	}

	private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), type, found);
			}
		}
	}

	private static boolean hasPicture(ImageView image) {
		return image.getDrawable() != null;
	}

	private static boolean isSorted(List<String> texts) {
		for (int i = 1; i < texts.size(); i++) {
			if (texts.get(i - 1).compareTo(texts.get(i)) > 0) {
				return false;
			}
		}
		return true;
	}

	private static List<String> list(String... texts) {
		List<String> list = new ArrayList<String>();
		Collections.addAll(list, texts);
		return list;
	}
}
