package com.ellaza.filedwork.reports;

import static com.ellaza.filedwork.support.App.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.filedwork.MBCreateReportActivity;
import com.ellaza.filedwork.MBMainActivity;
import com.ellaza.filedwork.MBRelationTaskActivity;
import com.ellaza.filedwork.MBReportDetailActivity;
import com.ellaza.filedwork.MBReportHistoryActivity;
import com.ellaza.filedwork.R;
import com.ellaza.filedwork.support.App;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.FieldServer;
import server.Outbox;
import server.ReportApi;
import server.ServerState;

/**
 * Work reports: writing, checking, drafting and submitting a report from the home
 * screen's 日报, its history, its detail and its linked calendar tasks, against the backend
 * stand-in (lina reports to 王建国 and 张伟; wangjg reports to nobody).
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	@BeforeClass
	public static void startServer() {
		App.startServer();
	}

	@Test
	public void aDailyAndAWeeklyReportAreSubmittedAndListed() {
		MBMainActivity home = App.<MBMainActivity>home("lina", "staff123").get();
		MBCreateReportActivity form = reportForm(home);
		assertEquals("王建国", text(form, R.id.btn_superior_leader));

		write(form, "走访望京三家门店", "回访华联超市");
		pick(form, R.id.btn_superior_leader, "张伟");
		assertEquals("张伟", text(form, R.id.btn_superior_leader));
		setText(form, R.id.share_someone, "boss@fieldwork.example");
		submit(form);
		ReportApi.Report daily = report("1", LocalDate.now());
		assertEquals("走访望京三家门店", daily.context);
		assertEquals("m-1003", daily.leaderId);
		assertEquals("boss@fieldwork.example", daily.communion);
		assertTrue(Outbox.lastMail("boss@fieldwork.example").body.contains("走访望京三家门店"));
		// the reset form shows the default leader again, and sends to that one
		assertEquals("王建国", text(form, R.id.btn_superior_leader));
		assertEquals("", text(form, R.id.report_content));

		pick(form, R.id.btn_report_type, "周报");
		assertEquals("本周", text(form, R.id.btn_report_time));
		pick(form, R.id.btn_report_time, "上周");
		write(form, "上周完成巡检两店", "本周开拓望京商圈");
		submit(form);
		ReportApi.Report weekly = report("2", LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(1));
		assertEquals("上周完成巡检两店", weekly.context);
		assertEquals("m-1001", weekly.leaderId);

		// 本周 picked again after 上周 is this week
		pick(form, R.id.btn_report_type, "周报");
		pick(form, R.id.btn_report_time, "上周");
		pick(form, R.id.btn_report_time, "本周");
		write(form, "本周巡检三店", "下周回访华联");
		submit(form);
		assertEquals("本周巡检三店", report("2", LocalDate.now().with(DayOfWeek.MONDAY)).context);

		form.findViewById(R.id.btn_history).performClick();
		MBReportHistoryActivity history = App.<MBReportHistoryActivity>open(App.started(form)).get();
		ListView list = (ListView) history.findViewById(R.id.list_report);
		App.waitFor("the history", () -> rows(list, R.id.text_report_content).contains("走访望京三家门店"));
		assertTrue(rows(list, R.id.text_report_content).contains("上周完成巡检两店"));
	}

	@Test
	public void theFormRefusesLongTextsABadAddressAndAMissingLeader() {
		MBMainActivity home = App.<MBMainActivity>home("lina", "staff123").get();
		MBCreateReportActivity form = reportForm(home);
		int stored = reports().size();
		String long501 = new String(new char[501]).replace('\0', '字');

		write(form, long501, "计划");
		assertEquals("工作总结内容字数不能超过500", refusal(form));
		write(form, "总结", long501);
		assertEquals("下个计划内容字数不能为超过500", refusal(form));
		write(form, "总结", "计划");
		setText(form, R.id.share_someone, "boss@fieldwork");
		assertEquals("邮箱格式不正确!", refusal(form));
		setText(form, R.id.share_someone, "boss@fieldwork.example;zhang@");
		assertEquals("邮箱格式不正确!", refusal(form));
		assertEquals(stored, reports().size());

		// wangjg has no leader: neither the picker nor the submit goes on
		MBMainActivity top = App.<MBMainActivity>home("wangjg", "manager123").get();
		MBCreateReportActivity topForm = reportForm(top);
		write(topForm, "总结", "计划");
		topForm.findViewById(R.id.btn_superior_leader).performClick();
		assertEquals("您已是最高管理者", ShadowToast.getTextOfLatestToast());
		assertEquals("您已是最高管理者，没有领导不能提交报告", refusal(topForm));
		assertEquals(stored, reports().size());
	}

	@Test
	public void aSavedDraftFillsTheFormAgainAndCanBeSubmitted() {
		MBMainActivity home = App.<MBMainActivity>home("lina", "staff123").get();
		MBCreateReportActivity form = reportForm(home);
		pick(form, R.id.btn_report_type, "月报");
		write(form, "本月新增意向客户两家", "下月重点跟进意向客户");
		((CheckBox) form.findViewById(R.id.report_cb)).setChecked(true);
		setText(form, R.id.share_someone, "boss@fieldwork.example");
		pick(form, R.id.btn_superior_leader, "张伟");
		form.findViewById(R.id.btn_cache_phone).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.btn_back).performClick();
		assertTrue(form.isFinishing());

		MBCreateReportActivity again = reportForm(home);
		assertEquals("本月新增意向客户两家", text(again, R.id.report_content));
		assertEquals("下月重点跟进意向客户", text(again, R.id.next_plan_content));
		assertEquals("月报", text(again, R.id.btn_report_type));
		assertEquals("本月", text(again, R.id.btn_report_time));
		assertTrue(((CheckBox) again.findViewById(R.id.report_cb)).isChecked());
		assertEquals("boss@fieldwork.example", text(again, R.id.share_someone));
		assertEquals("张伟", text(again, R.id.btn_superior_leader));
		submit(again);
		ReportApi.Report monthly = report("3", LocalDate.now().withDayOfMonth(1));
		assertEquals("本月新增意向客户两家", monthly.context);
		assertEquals("m-1003", monthly.leaderId);
		assertEquals(1, monthly.contextlinkcalendar);
		assertFalse(App.prefs().getBoolean("report_cache"));
	}

	@Test
	public void savingAnEmptyFormKeepsTheDraft() {
		MBMainActivity home = App.<MBMainActivity>home("lina", "staff123").get();
		MBCreateReportActivity form = reportForm(home);
		write(form, "草稿总结", "草稿计划");
		form.findViewById(R.id.btn_cache_phone).performClick();
		write(form, "", "");
		form.findViewById(R.id.btn_cache_phone).performClick();
		assertEquals("输入报告内容后才可保存!", ShadowToast.getTextOfLatestToast());

		MBCreateReportActivity again = reportForm(home);
		assertEquals("草稿总结", text(again, R.id.report_content));
	}

	@Test
	public void theHistoryPagesSearchesADateRangeAndOpensADetail() {
		MBMainActivity home = App.<MBMainActivity>home("lina", "staff123").get();
		MBReportHistoryActivity history = history(home);
		ListView list = (ListView) history.findViewById(R.id.list_report);
		int total = 0;
		for (ReportApi.Report report : reports()) {
			total += report.monitorId.equals("m-1002") ? 1 : 0;
		}
		int pages = (total + 9) / 10;
		assertTrue(pages > 1);
		assertEquals("第1/" + pages + "页", text(history, R.id.text_page_index));
		assertEquals(10, rows(list, R.id.text_report_content).size());
		List<String> first = rows(list, R.id.text_report_content);

		history.findViewById(R.id.btn_next_page).performClick();
		App.waitFor("page 2", () -> text(history, R.id.text_page_index).equals("第2/" + pages + "页"));
		assertFalse(rows(list, R.id.text_report_content).contains(first.get(0)));
		history.findViewById(R.id.btn_provious_page).performClick();
		assertEquals(first, rows(list, R.id.text_report_content));

		// newest period first; the week starting on the 6th before that day's report
		search(history, "2024-05-06", "2024-05-10");
		assertEquals("第 1/1页", text(history, R.id.text_page_index));
		assertEquals(Arrays.asList("2024-05-10", "2024-05-09", "2024-05-08", "2024-05-07", "2024-05-06", "2024-05-06"),
				rows(list, R.id.text_report_date));
		assertEquals("周报", rows(list, R.id.text_report_type).get(4));

		MBReportDetailActivity detail = detail(history, "拜访华联超市，了解本月进货计划");
		assertEquals("日报", text(detail, R.id.report_type));
		assertEquals("2024-05-06至2024-05-06", text(detail, R.id.report_time));
		assertEquals("回访美廉美，确认促销排期", text(detail, R.id.report_plant));
		assertEquals("王建国", text(detail, R.id.report_leader));
		assertEquals("92分", text(detail, R.id.report_score));
		assertEquals("进货计划跟进及时", text(detail, R.id.report_pingjia));
		assertEquals("2024-05-06 08:47:05 签到 正常\n2024-05-06 17:20:44 签退 异常(拜访客户提前离开)",
				text(detail, R.id.report_attdence));

		// back leaves the search for the history page it came from
		history.findViewById(R.id.btn_back).performClick();
		assertFalse(history.isFinishing());
		assertEquals(first, rows(list, R.id.text_report_content));
	}

	@Test
	public void aPullToRefreshDuringASearchReloadsItsFirstPage() {
		MBMainActivity home = App.<MBMainActivity>home("lina", "staff123").get();
		MBReportHistoryActivity history = history(home);
		ListView list = (ListView) history.findViewById(R.id.list_report);
		search(history, "2024-04-01", "2024-05-31");
		assertEquals("第1/2页", text(history, R.id.text_page_index));
		List<String> first = rows(list, R.id.text_report_content);

		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 3000, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 3000, 0));
		answered(history);
		assertEquals(first, rows(list, R.id.text_report_content));

		history.findViewById(R.id.btn_next_page).performClick();
		answered(history);
		assertEquals("第2/2页", text(history, R.id.text_page_index));
		List<String> second = rows(list, R.id.text_report_content);
		assertEquals(5, second.size());
		assertFalse(first.contains(second.get(0)));
	}

	@Test
	public void aDetailOpensItsLinkedTasksAndItsLinkedPlan() {
		MBMainActivity home = App.<MBMainActivity>home("lina", "staff123").get();
		MBReportHistoryActivity history = history(home);
		search(history, "2024-05-06", "2024-05-06");
		MBReportDetailActivity detail = detail(history, "拜访华联超市，了解本月进货计划");

		detail.findViewById(R.id.btn_task_relation).performClick();
		Intent tasks = App.started(detail);
		assertEquals(MBRelationTaskActivity.class.getName(), tasks.getComponent().getClassName());
		MBRelationTaskActivity linked = App.<MBRelationTaskActivity>open(tasks).get();
		ListView list = (ListView) linked.findViewById(R.id.list_report);
		App.waitFor("the linked tasks", () -> !rows(list, R.id.task_name).isEmpty());
		assertEquals(names("m-1002", "2024-05-06"), rows(list, R.id.task_name));
		assertTrue(rows(list, R.id.task_aim).contains("(客户)华联超市(朝阳店)"));

		detail.findViewById(R.id.btn_plan_relation).performClick();
		MBRelationTaskActivity plan = App.<MBRelationTaskActivity>open(App.started(detail)).get();
		ListView planList = (ListView) plan.findViewById(R.id.list_report);
		App.waitFor("the linked plan", () -> !rows(planList, R.id.task_name).isEmpty());
		assertEquals(names("m-1002", "2024-05-07"), rows(planList, R.id.task_name));

		// a weekly report whose plan links nothing shows no plan button
		search(history, "2024-05-06", "2024-05-12");
		MBReportDetailActivity weekly = detail(history, "本周拜访两家、巡检一店，开拓望京商圈");
		assertEquals(View.VISIBLE, weekly.findViewById(R.id.btn_task_relation).getVisibility());
		assertEquals(View.GONE, weekly.findViewById(R.id.btn_plan_relation).getVisibility());
	}

	/** Opens 日报 from the home screen and waits for its leader list. */
	private static MBCreateReportActivity reportForm(MBMainActivity home) {
		MBCreateReportActivity form = App.openModule(home, "日报");
		answered(form);
		return form;
	}

	/** The history screen, opened from the report form, with its first page. */
	private static MBReportHistoryActivity history(MBMainActivity home) {
		MBCreateReportActivity form = reportForm(home);
		form.findViewById(R.id.btn_history).performClick();
		MBReportHistoryActivity history = App.<MBReportHistoryActivity>open(App.started(form)).get();
		answered(history);
		return history;
	}

	private static void search(MBReportHistoryActivity history, String from, String to) {
		setText(history, R.id.start_date, from);
		setText(history, R.id.end_date, to);
		history.findViewById(R.id.btn_search_report).performClick();
		answered(history);
	}

	/** Taps the history row with this content and opens the detail it starts. */
	private static MBReportDetailActivity detail(MBReportHistoryActivity history, String content) {
		ListView list = (ListView) history.findViewById(R.id.list_report);
		int row = rows(list, R.id.text_report_content).indexOf(content);
		list.performItemClick(null, row + list.getHeaderViewsCount(), 0);
		MBReportDetailActivity detail = App.<MBReportDetailActivity>open(App.started(history)).get();
		answered(detail);
		return detail;
	}

	private static void write(Activity form, String report, String plan) {
		setText(form, R.id.report_content, report);
		setText(form, R.id.next_plan_content, plan);
	}

	/** Taps 提交 and waits until the server took the report and the form is reset. */
	private static void submit(MBCreateReportActivity form) {
		App.tap(form.findViewById(R.id.btn_submit));
		App.waitFor("the submit", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast())
				&& text(form, R.id.report_content).isEmpty());
	}

	/** Taps 提交 and returns the toast that refuses it. */
	private static String refusal(Activity form) {
		ShadowToast.reset();
		App.tap(form.findViewById(R.id.btn_submit));
		App.idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Taps the picker button, chooses the entry in the list screen it opens and hands that
	 * screen's result back to the form.
	 */
	private static void pick(Activity form, int button, String choice) {
		form.findViewById(button).performClick();
		Intent request = App.started(form);
		Activity picker = App.open(request).get();
		ListView list = (ListView) picker.findViewById(R.id.lv);
		int position = request.getStringArrayListExtra("spinner_list").indexOf(choice);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Runs the main looper until the screen's waiting dialog is gone. */
	private static void answered(Activity screen) {
		App.waitFor("the answer on " + screen.getClass().getSimpleName(), () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return !(dialog instanceof ProgressDialog && dialog.isShowing());
		});
		// the answer is posted right after the dialog's dismissal
		SystemClock.sleep(50);
		App.idle();
	}

	/** The texts of the view id in each row that the list shows. */
	private static List<String> rows(ListView list, int id) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** The names of the user's tasks that run on the day, by start time. */
	private static List<String> names(String monitorId, String day) {
		List<ServerState.Task> tasks = new ArrayList<ServerState.Task>();
		for (ServerState.Task task : FieldServer.state().site(ServerState.MAIN).tasks) {
			if (task.executorId.equals(monitorId) && task.startTime.substring(0, 10).compareTo(day) <= 0
					&& task.endTime.substring(0, 10).compareTo(day) >= 0) {
				tasks.add(task);
			}
		}
		tasks.sort((a, b) -> a.startTime.compareTo(b.startTime));
		List<String> names = new ArrayList<String>();
		for (ServerState.Task task : tasks) {
			names.add(task.name);
		}
		return names;
	}

	/** The server's reports. */
	private static List<ReportApi.Report> reports() {
		List<ReportApi.Report> reports = FieldServer.state().site(ServerState.MAIN).reports;
		assertNotNull(reports);
		return reports;
	}

	/** lina's report of the type whose period starts on the day. */
	private static ReportApi.Report report(String type, LocalDate start) {
		for (ReportApi.Report report : reports()) {
			if (report.monitorId.equals("m-1002") && report.reporttype.equals(type)
					&& report.reporttimestart.startsWith(start.toString())) {
				return report;
			}
		}
		throw new AssertionError("no report of type " + type + " from " + start);
	}

	private static void setText(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}
}
