/*
 * Loads one report and shows its details: type, date range, content, next plan, leader, shared
 * notes, score, comment and attendance. onCreate binds the views and calls startGetReport, which
 * posts "reportid" through an HttpLoader only when the network is connected and otherwise just
 * shows a toast. The result returns through handler(Object) as a what=0 Message, and the Handler
 * field fills the views from the ReportDetailBean. The two relation buttons open
 * MBRelationTaskActivity with the same report id, passing reportFlag "0" for tasks or "1" for
 * plans. Each button is hidden when the report has no linked items of its kind.
 */
package com.ellaza.filedwork;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.ReportDetailBean;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

/**
 * 显示日报详情的Activity
 * */
public class MBReportDetailActivity extends BaseActivity implements
		View.OnClickListener, BaseActivity.MBCallBack {

	private ImageButton btnBack;
	private TextView reportType;
	private TextView reportTime;
	private TextView reportContext;
	private TextView reportPlan;
	private TextView reportLeader;
	private TextView sharePlan;
	private TextView reportPingJia;
	private Button taskBtn;
	private Button planBtn;
	private String reportId;
	private TextView attdenceCondition;
	private TextView leaderScore;
	private HttpLoader reportDetail;
	private MGisSharedPreference share;
	private LinearLayout planLine;
	private LinearLayout contentLine;

	/**
	 * Bound to the looper of the thread that constructs the activity, so the setText calls run on
	 * the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ReportDetailBean reportDetail = (ReportDetailBean) msg.obj;
				// A message flagged by checkMessageState ends handling before any view is filled.
				if (checkMessageState(reportDetail.getMessage()))
					return;
				if (reportDetail != null) {
					// Report type codes: "1" daily, "2" weekly, "3" monthly; any other code leaves
					// reportType with the text the layout gave it.
					if (reportDetail.getData().getReport().getReporttype()
							.equals("1")) {
						reportType.setText("日报");
					} else if (reportDetail.getData().getReport()
							.getReporttype().equals("2")) {
						reportType.setText("周报");
					} else if (reportDetail.getData().getReport()
							.getReporttype().equals("3")) {
						reportType.setText("月报");
					}
					// Both buttons are made visible first, so that only a zero link count hides
					// one; each count is checked on its own.
					taskBtn.setVisibility(View.VISIBLE);
					planBtn.setVisibility(View.VISIBLE);
					// A zero content-link count hides the task button and the whole content area.
					if (reportDetail.getData().getReport()
							.getContextlinkcalendar() == 0) {
						taskBtn.setVisibility(View.GONE);
						contentLine.setVisibility(View.GONE);
					}
					// Likewise, a zero next-content link count hides the plan button and the plan
					// area.
					if (reportDetail.getData().getReport()
							.getNextcontextlinkcalendar() == 0) {
						planBtn.setVisibility(View.GONE);
						planLine.setVisibility(View.GONE);
					}
					// Only the part before the first space is kept, so a start of "d1 t1" and an
					// end of "d2 t2" display as "d1至d2".
					String timeStart = reportDetail.getData().getReport()
							.getReporttimestart().split(" ")[0].toString();
					String timeEnd = reportDetail.getData().getReport()
							.getReporttimeend().split(" ")[0].toString();
					reportTime.setText(timeStart + "至" + timeEnd);
					reportContext.setText(reportDetail.getData().getReport()
							.getContext());
					reportPlan.setText(reportDetail.getData().getReport()
							.getNextcontext());
					reportLeader.setText(reportDetail.getData().getLeaderName());
					sharePlan.setText(reportDetail.getData().getReport()
							.getCommunion());
					// The score is shown with the 分 (points) suffix; for example, a score of 85
					// shows as "85分".
					leaderScore.setText(reportDetail.getData().getReport()
							.getScore()
							+ "分");
					// The comment is converted to text by concatenation before it is displayed.
					reportPingJia.setText(""
							+ reportDetail.getData().getReport().getComment());
					// The attendance text is read from the kaoqin map under "attendanceRecord" and
					// cast to String.
					String attendance = ((String) reportDetail.getData()
							.getKaoqinmap().get("attendanceRecord")).toString();
					attdenceCondition
							.setText(attendance);
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_report);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		// The report id is this screen's only input; it is sent to the server and passed on to
		// MBRelationTaskActivity.
		reportId = getIntent().getStringExtra("reportId");
		reportType = (TextView) findViewById(R.id.report_type);
		reportTime = (TextView) findViewById(R.id.report_time);
		reportContext = (TextView) findViewById(R.id.report_content);
		reportPlan = (TextView) findViewById(R.id.report_plant);
		reportLeader = (TextView) findViewById(R.id.report_leader);
		sharePlan = (TextView) findViewById(R.id.report_share);
		attdenceCondition = (TextView) findViewById(R.id.report_attdence);
		leaderScore = (TextView) findViewById(R.id.report_score);
		taskBtn = (Button) findViewById(R.id.btn_task_relation);
		planLine = (LinearLayout) findViewById(R.id.layout_plan_area);
		contentLine = (LinearLayout) findViewById(R.id.layout_content_area);
		taskBtn.setOnClickListener(this);
		reportPingJia = (TextView) findViewById(R.id.report_pingjia);
		planBtn = (Button) findViewById(R.id.btn_plan_relation);
		planBtn.setOnClickListener(this);
		startGetReport();
	}

	@Override
    public void update(Observable observable, Object data) {
        
    }

    @Override
    protected void dialogDismissHandler() {
        
    }

    @Override
    public void handler(int state, Object object) {
        
    }

    @Override
    public void handler(int code, int state) {
        
    }
    
    /**
     * Success callback: closes the progress indicator, then forwards a non-null result to the
     * Handler; a null result leaves the screen unchanged.
     */
    @Override
    public void handler(Object object) {
        dismissProgress();
        if (object != null) {
            Message msgMessage = new Message();
            msgMessage.obj = object;
            msgMessage.what = 0;
            handler.sendMessage(msgMessage);
        }
    }

    /**
     * Error callback: closes the progress indicator and shows the error text in a dialog.
     */
    @Override
    public void handler(String error) {
        dismissProgress();
        showDialog(error);
    }
    /**
	 * 获取日报的详情
	 */
	private void startGetReport() {
		// Without a network connection only a toast appears; no progress indicator or request is
		// started.
		if (!isNetworkConnected(this)) {
			showToast("网络不可用!");
		} else {
			showProgress();
			Map<String, String> paramsPosting = new HashMap<String, String>();
			// Uses the same "reportid" key as the relation request, but is sent to the detail URL.
			paramsPosting.put("reportid", reportId);
			reportDetail = new HttpLoader(MBHttpURL.getShowReportDetailUrl(),
					InterfaceType.REPORT_DETAIL, this, this,
					paramsPosting);
			reportDetail.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_task_relation:
			Intent intentTask = new Intent(this,
					MBRelationTaskActivity.class);
			intentTask.putExtra("reportId", reportId);
			// "0" makes the relation screen list the report's own tasks.
			intentTask.putExtra("reportFlag", "0");
			startActivity(intentTask);
			break;
		case R.id.btn_plan_relation:
			Intent intentPlan = new Intent(this,
					MBRelationTaskActivity.class);
			intentPlan.putExtra("reportId", reportId);
			// "1" makes the relation screen list the plan's tasks.
			intentPlan.putExtra("reportFlag", "1");
			startActivity(intentPlan);
		default:
			break;
		}
	}

}
