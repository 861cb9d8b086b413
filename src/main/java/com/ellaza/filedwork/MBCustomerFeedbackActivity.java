/*
 * Builds a feedback form at run time from a field list fetched from the server. The user fills
 * text, select, multi-select, date, date-time and photo fields, then either uploads the answers
 * with the photo files or saves them locally as a draft. Every input view is kept in feedbackMap
 * by field key, while dynamicsStrMap holds the value to send for each key; pickers, date listeners
 * and activity results write into it, and createUpdateData validates the views and turns the map
 * into JSON. A saved draft is read into cacheMap once, when the form is built, to prefill each
 * field. Network callbacks are forwarded as Messages to the handler, which builds the form or
 * finishes after a successful submit.
 */
package com.ellaza.filedwork;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.ellaza.filedwork.http.HttpLoader;
import com.ellaza.filedwork.http.MBHttpCollectPicSave;
import com.ellaza.filedwork.http.upload.FormFile;
import com.ellaza.filedwork.model.bean.parser.FeedBackFieldBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.ResultBean;
import com.ellaza.filedwork.model.bean.parser.TaskSubBean;
import com.ellaza.filedwork.model.dao.MBFeedbackManager;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;
import com.ellaza.filedwork.model.datebase.FeedbackBean;
import com.ellaza.filedwork.model.json.JSONException;
import com.ellaza.filedwork.model.json.JSONObject;
import com.ellaza.filedwork.ui.adapter.MBFeedbackPhotoAdapter;
import com.ellaza.filedwork.ui.custom.MBSpinnerPopWindow;
import com.ellaza.filedwork.ui.custom.spinner.MBMultipleSpinner;
import com.ellaza.filedwork.ui.custom.spinner.MBSingleSpinner;
import com.ellaza.filedwork.util.CommonUtils;
import com.ellaza.filedwork.util.DateUtils;
import com.ellaza.filedwork.util.GraphicsUtil;
import com.ellaza.filedwork.util.RegexpUtil;
import com.ellaza.filedwork.util.ToolUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener and as the callback target for both HTTP loaders. The starting
 * intent must carry NAME, used as the title and to choose analytics events, and TASK, a
 * TaskSubBean; onCreate reads both without null checks.
 */
public class MBCustomerFeedbackActivity extends BaseActivity implements View.OnClickListener, MBSpinnerPopWindow.IOnItemSelectListener, BaseActivity.MBCallBack {

	/**
	 * Used as the request code for the single-select picker, not for a camera; onActivityResult
	 * matches it to store the chosen option.
	 */
	public static final int REQ_CODE_CAMERA = 1000;
	public static final int REQ_IMAGE_FINISH = 1002;
	public static final int REQ_SELECT_PHONE = 1003;
	/**
	 * Passed to the field loader as its state, so the reply comes back through handler(int,
	 * Object) with this value as the Message what.
	 */
	private static final int STATE_FEEDBACK_FIELD = 1004; // 获取反馈单字段
	private static final int STATE_FEEDBACK_SUBMIT = 1005; // 反馈提交
	private static final int STATE_FEEDBACK_IMAGE = 1006; // 反馈图片
	/** 必需 */
	private static final int STATE_NEED = 1000;
	/** 系统相机拍照输出路径 */
	static String photo_path;

	/**
	 * A view whose id is 0 is treated as the date button in onClick, which opens dialog 0.
	 */
	private static final int DATE_BUTTON_ID = 0;

	/** 返回按钮 */
	private ImageButton btnBack;
	/** 提交按钮 */
	private Button btnSubmit;
	private Button btnCacheSubmit;
	/** 标题 */
	private TextView textFeedbackTitle;
	private ImageButton btnWorkTime;
	private ImageButton btnWorkDec;
	private TextView textWorkName;
	private TextView textWorkTime;
	private TextView textWorkDec;

	private LinearLayout layoutFeedback;
	/**
	 * Maps each field key to its input view: an EditText for text and number fields, a Button for
	 * single and multiple selects. Each view carries its field bean under the tag_need tag key,
	 * which validation reads.
	 */
	private HashMap<String, View> feedbackMap = new HashMap<String, View>();
	/**
	 * Maps photo field keys to thumbnail ImageViews; this class only reads it and hands it to the
	 * photo adapter in createView. Each ImageView's plain tag is the photo id used as the JPEG
	 * file name, and tag_need holds its field bean.
	 */
	private HashMap<String, ImageView> photoMap = new HashMap<String, ImageView>();
	private ArrayList<String> keyArray = new ArrayList<String>();
	/**
	 * Maps field key to the value to submit: an Integer, Double or URL-encoded String for single
	 * values; a String[], int[] or double[] for multiple selects; a formatted date string; or a
	 * photo file name or File.
	 */
	private HashMap<String, Object> dynamicsStrMap = new HashMap<String, Object>();
	/**
	 * Holds the raw strings of the locally saved draft, keyed by field key, filled in createView
	 * before any field view is built.
	 */
	private final HashMap<String, String> cacheMap = new HashMap<String, String>();
	/** bean */
	private FeedbackBean feedbackBean;

	private TaskSubBean task;
	/** 反馈单模板ID */
	private String feedbackId;
	/** 反馈单字段 */
	private FeedBackFieldBean feedbackFieldBean;
	/** 反馈单提交是否成功标识 */
	private boolean feedbackResult;
	private String taskID;
	private String name;
	/**
	 * The thumbnail of the photo cell tapped last; its tag names the file that the next picked or
	 * taken picture is written to.
	 */
	private ImageView currentPhotoView;
	/**
	 * Cropped thumbnail passed from setPicToView to the handler's message 3, which puts it into
	 * currentPhotoView.
	 */
	private Bitmap currentPhoto;
	private LinearLayout layoutPhoto;
	private GridView gridViewPhoto;
	private ArrayList<HashMap<String, Object>> photoList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Static and reset in every onCreate; all photo files and the temp.png used by the system
	 * camera sit directly in this directory.
	 */
	private static File rootPath;
	/** 请求服务器 */
	private HttpLoader connectFeedbackField;
	private MBHttpCollectPicSave connectFeedbackSubmit;
	/** 当前选择的Button */
	private Button currentSpinnerButton;
	/**
	 * Together with isCheckOut, decides after a successful submit whether the task is also marked
	 * finished.
	 */
	private boolean isCheckIn;
	private boolean isCheckOut;
	private MGisSharedPreference share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_feedback);
		share = MGisSharedPreference.getInstance(this);
		// The directory is created before any photo path is built, so later writes under rootPath
		// have a parent; a false result from mkdirs is not checked.
		rootPath = new File("/sdcard/filedwork/feedback");
		if (!rootPath.exists()) {
			rootPath.mkdirs();
		}
		photo_path = "file:///" + rootPath.getAbsolutePath() + "/temp.png";
		layoutFeedback = (LinearLayout) findViewById(R.id.layout_customer_feedback);
		layoutPhoto = (LinearLayout) findViewById(R.id.layout_photo);
		gridViewPhoto = (GridView) findViewById(R.id.gridview_photo);

		textFeedbackTitle = (TextView) findViewById(R.id.text_feedback_title);

		Bundle bundle = getIntent().getExtras();

		name = bundle.getString("NAME");
		textFeedbackTitle.setText(name);

		// TASK must be present; feedbackId, taskID and both check flags come from it, so a missing
		// extra fails here.
		task = (TaskSubBean) bundle.get("TASK");
		feedbackId = task.getFeedbackModelId();
		taskID = task.getTaskID();
		feedbackBean = MBFeedbackManager.getFeedback(taskID);
		isCheckIn = task.isCheckIn();
		isCheckOut = task.isCheckOut();

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		btnCacheSubmit = (Button) findViewById(R.id.btn_cache_submit);
		btnCacheSubmit.setOnClickListener(this);
		// The progress dialog stays up until one of the handler callbacks calls dismissProgress.
		showProgress();
		// 网络请求
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("modelId", feedbackId);
			// The field list comes back asynchronously as a FeedBackFieldBean through handler(int,
			// Object) with state STATE_FEEDBACK_FIELD, and the main handler then calls createView.
			connectFeedbackField = new HttpLoader(MBHttpURL.getFeedBackFieldUrl(), InterfaceType.FEEDBACK_FIELD, this, this, map, STATE_FEEDBACK_FIELD);
			connectFeedbackField.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onItemClick(String content) {
		textWorkDec.setText(content);
		textWorkName.setText(content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case DATE_BUTTON_ID:

			showDialog(DATE_BUTTON_ID);
			break;
		case R.id.btn_back:
			// Returns whether the feedback was submitted in this session; leaving by the back
			// button never saves a draft.
			Intent intent = new Intent();
			intent.putExtra("result", feedbackResult);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_submit:
			// Guards against a second tap starting a second upload while the first is still
			// running.
			if (!CommonUtils.isFastDoubleClick()) { // 防重复点击
				// Only these three titles send an analytics event; any other title goes straight
				// to the checks.
				if (name.equals("客户拜访")) {
					MobclickAgent.onEvent(this, "click_visit_submit");
				}else if (name.equals("店面巡检")) {
					MobclickAgent.onEvent(this, "click_patrol_submit");
				}else if (name.equals("业务拓展")) {
					MobclickAgent.onEvent(this, "click_BD_submit");
				}
				// Once a submit has succeeded, the form stays locked and another upload is
				// refused.
				if (feedbackResult) {
					Toast.makeText(this, "反馈单已经提交成功!", Toast.LENGTH_LONG).show();
					return;
				}
				// Stops here when a required photo has no file on disk; getNeedPhoto has already
				// shown the toast.
				boolean b = getNeedPhoto();
				if (b) {
					// Passing true stores only each photo's file name in dynamicsStrMap, the same
					// name getFileList attaches to the upload. It must run before
					// createUpdateData, which copies dynamicsStrMap into the JSON.
					getFilePathList(true);

					// Null means a validation toast was shown or the field list never arrived, so
					// nothing is sent and the form stays open.
					JSONObject value = createUpdateData();
					if (value == null) {
						return;
					} else {
						showProgress();
						try {
							// The executor id is whatever was stored under monitorId in shared
							// preferences.
							String monitorID = share
									.getString("monitorId");

							Map<String, String> taskMap = new HashMap<String, String>();
							taskMap.put("taskId", taskID);
							taskMap.put("executorId", monitorID);
							taskMap.put("detail", value.toString());
							// The reply comes back through handler(Object), which posts it as
							// STATE_FEEDBACK_SUBMIT. getFileList returns null when a required
							// photo file is missing, which getNeedPhoto has checked just before.
							connectFeedbackSubmit = new MBHttpCollectPicSave(this, taskMap, getFileList(),
									MBHttpURL.getFeedBackSubmitUrl(), this);
							connectFeedbackSubmit.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					return;
				}

			}
			break;
		case R.id.btn_cache_submit:
			// 缓存提交按钮
			if (name.equals("客户拜访")) {
				MobclickAgent.onEvent(this, "click_visit_save");
			}else if (name.equals("店面巡检")) {
				MobclickAgent.onEvent(this, "click_patrol_save");
			}else if (name.equals("业务拓展")) {
				MobclickAgent.onEvent(this, "click_BD_save");
			}
			if (feedbackResult) {
				Toast.makeText(this, "反馈单已经提交成功!", Toast.LENGTH_LONG).show();
				return;
			}
			boolean b = getNeedPhoto();
			if (b) {
				// Passing false stores each photo as its absolute File, so the draft JSON keeps
				// the full path that createView later cuts the photo id out of.
				getFilePathList(false);
				JSONObject submitValue = createUpdateData();
				if (submitValue != null) {
					String submitStr = submitValue.toString();
					FeedbackBean feedbackBean = null;
					String cache = null;
					// A stored record that already holds a draft is overwritten in place. With no
					// record, or a record whose draft is null, a new record keyed by the task id
					// is saved.
					feedbackBean = MBFeedbackManager.getFeedback(taskID);
					if (feedbackBean != null) {
						cache = feedbackBean.getFeedbackCache();
					}
					if (cache != null) {
						feedbackBean.setFeedbackCache(submitStr);
						MBFeedbackManager.saveCollect(feedbackBean);
					} else {
						FeedbackBean feedback = new FeedbackBean();
						feedback.setFeedbackID(taskID);
						feedback.setFeedbackCache(submitStr);
						MBFeedbackManager.saveCollect(feedback);
					}
					// Saving a draft always closes the screen; the photo files stay on disk so the
					// draft's paths still point at them.
					finish();
					Toast toast = Toast.makeText(this, "保存成功!", Toast.LENGTH_LONG);
					toast.show();
				}
			}
			break;
		default:
			break;
		}

	}

	/** 组装提交数据 */
	private JSONObject createUpdateData() {
		// Stays null, and null is returned, when the field list has not arrived yet; callers treat
		// that the same as a failed check.
		JSONObject json = null;
		if (feedbackFieldBean != null) {
			String key = null;
			try {
				// Walks the input views in HashMap order, so when several fields fail, the error
				// shown first does not follow the screen order.
				for (Iterator<String> it = feedbackMap.keySet().iterator(); it.hasNext();) {
					key = it.next();
					View v = feedbackMap.get(key);
					if (v instanceof EditText) {
						EditText edit = (EditText) feedbackMap.get(key);
						// Values are trimmed, so input of only spaces counts as empty for the
						// required check.
						String value = edit.getEditableText().toString().trim();
						FeedBackFieldBean.FeedBackFieldSubBean subBean = (FeedBackFieldBean.FeedBackFieldSubBean) edit.getTag(R.id.tag_need);
						int need = subBean.getIsNull();
						String name = subBean.getName();
						String validStr = subBean.getValidatorReg();
						// Checks run in this order: required but empty, then email format, then
						// the customer-name character rule and mobile format. An empty optional
						// field is skipped, leaving any earlier value for its key in
						// dynamicsStrMap.
						if (need == 1 && (value == null || value.equals(""))) {
							showToast(name + "不能为空!");
							return null;
						} else if (validStr != null && validStr.equals("email") && value != null && value.length() > 0) {
							if (!checkEmail(value)) {
								showToast("邮箱格式错误!");
								return null;
							}
						} else {
							if (name != null) {
								// The field named 客户名称 must pass
								// RegexpUtil.isLetterDigitOrChinese; an empty value passes here
								// and is then skipped as empty.
								if (name.equals("客户名称")) {
									if (value != null && !RegexpUtil.isLetterDigitOrChinese(value)) {
										showToast(name + "存在非法字符!");
										return null;
									}
								}
							}

							if (validStr != null && validStr.equals("mobilephone") && value != null && value.length() > 0) {
								if (!RegexpUtil.isMobile(value)) {
									showToast("请输入手机号!");
									return null;
								}
							} else if (value == null || value.equals("")) {
								continue;
							}
						}
						// The plain tag set in createView picks the conversion: TYPE_CLASS_NUMBER
						// gives an Integer, TYPE_NUMBER_FLAG_DECIMAL gives a Double, and anything
						// else gives a URL-encoded string.
						int tag = (Integer) edit.getTag();
						if (tag == InputType.TYPE_CLASS_NUMBER) {
							Integer value1 = null;
							try {
								// Text such as 12.5, or a number past the int range such as
								// 3000000000, fails here and stops the whole build with a toast.
								value1 = Integer.valueOf(value);
							} catch (Exception e) {
								showToast("请输入-2147483648到2147483647之间的数字");
								return null;
							}
							dynamicsStrMap.put(key, value1);
						} else if (tag == InputType.TYPE_NUMBER_FLAG_DECIMAL) {
							// A value Double.valueOf cannot read stops the whole build with a
							// toast.
							Double value1 = null;
							try {
								value1 = Double.valueOf(value);
							} catch (Exception e) {
								showToast("请输入数字");
								return null;
							}
							dynamicsStrMap.put(key, value1);
						} else {
							// Line breaks become spaces before encoding, so a value typed as a,
							// new line, b is stored as a+b, because URLEncoder writes a space as
							// +.
							String value2 = value.replace('\n', ' ');
							value2 = value2.replace('\r', ' ');
							value2 = URLEncoder.encode(value2, "UTF-8");
							dynamicsStrMap.put(key, value2);
						}
					} else if (v instanceof Button) {
						// Buttons are only checked for being required, and one still showing 请选择
						// fails. Their values were already put into dynamicsStrMap when the picker
						// returned or the draft was loaded.
						Button button = (Button) feedbackMap.get(key);
						String value = button.getText().toString();
						FeedBackFieldBean.FeedBackFieldSubBean subBean = (FeedBackFieldBean.FeedBackFieldSubBean) button.getTag(R.id.tag_need);
						int need = subBean.getIsNull();
						String name = subBean.getName();
						if (need == 1 && (value == null || value.equals("请选择"))) {
							showToast(name + "不能为空!");
							return null;
						}

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Every key in dynamicsStrMap goes into the JSON, not only the keys checked above;
			// this includes dates set by the pickers and photo entries set by getFilePathList.
			json = new JSONObject();
			for (Iterator<String> it = dynamicsStrMap.keySet().iterator(); it.hasNext();) {
				key = it.next();
				try {
					if (dynamicsStrMap.get(key) instanceof Object[]) {
						Object[] value = (Object[]) dynamicsStrMap.get(key);
						json.put(key, value);
					} else {
						json.put(key, dynamicsStrMap.get(key));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
		return json;
	}

	/**
	 * 根据反馈单字段生成界面。FormType 控件类型: 0 Text, 1 TextArea, 2 Select 单选框, 3 Checkbox 多选框,
	 * 4 日期, 5 Photo。DataType 数据类型: 0 字符型数据, 1 数值型数据, 2 单精度或者双精度, 3 年月日, 4 年月日时分秒。
	 * IsNull 是否必填(1:必填)。Length 字段长度(仅当字段类型为0时使用)。ValidatorReg 验证类型。
	 * 
	 * @param list
	 */
	public void createView(FeedBackFieldBean list) {

		// Kept so that createUpdateData can tell the form has been built.
		feedbackFieldBean = list;
		String value = null;
		FeedbackBean feedback = null;
		// The draft is read fresh from storage; each of its values is fetched with getString and
		// kept in cacheMap as a String.
		feedback = MBFeedbackManager.getFeedback(taskID);

		if (feedback != null) {
			value = feedback.getFeedbackCache();
		}
		JSONObject pathJson = null;
		if (value != null) {
			try {
				pathJson = new JSONObject(value);
				String key = null;
				for (Iterator it = pathJson.keys(); it.hasNext();) {
					key = (String) it.next();
					String cache = null;
					cache = (String) pathJson.getString(key);
					cacheMap.put(key, cache);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (list != null) {
			// Each field gets its own vertical block with a 6dp top margin, appended to
			// layoutFeedback in server order; photo fields go to the separate grid instead.
			for (int i = 0; i < list.getRows().size(); i++) {
				FeedBackFieldBean.FeedBackFieldSubBean field = (FeedBackFieldBean.FeedBackFieldSubBean) list.getRows().get(i);

				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParam.setMargins(0, GraphicsUtil.dip2px(this, 6), 0, 0);
				LinearLayout layout = new LinearLayout(this);
				layout.setLayoutParams(layoutParam);
				layout.setOrientation(LinearLayout.VERTICAL);
				LinearLayout layoutTitle = new LinearLayout(this);
				layoutTitle.setLayoutParams(layoutParam);
				layoutTitle.setOrientation(LinearLayout.HORIZONTAL);
				int formType = field.getFormtype(); // 控件类型
				String vaild = field.getValidatorReg();
				// Photo fields get no title row; their name reaches the grid through the photo
				// list.
				if (formType != 5) {
					TextView titleText = new TextView(this);
					ViewGroup.LayoutParams layoutTitleName = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					titleText.setLayoutParams(layoutTitleName);
					titleText.setGravity(Gravity.CENTER_VERTICAL);
					String name = field.getName();
					titleText.setText(name + " ");
					titleText.setTextSize(15);
					titleText.setTextColor(Color.parseColor("#505050"));
					int need = field.getIsNull();
					ImageView needView = new ImageView(this);
					LinearLayout.LayoutParams needParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					needParam.gravity = Gravity.CENTER_VERTICAL;
					needView.setLayoutParams(needParam);
					// Required fields show the required marker image next to the title.
					if (need == 1) {
						needView.setBackgroundResource(R.drawable.img_required);
					}
					layoutTitle.addView(titleText);
					layoutTitle.addView(needView);
					layout.addView(layoutTitle);
				}

				int dataType = field.getDatatype();// 数据类型
				final String feedbackKey = field.getKey();
				int len = field.getLength(); // 仅当FormType为0时才使用长度
				switch (formType) {
				case 0: // 0 Text
				case 1: // 1 TextArea
					EditText editText = new EditText(this);
					String text = null;
					// 控件默认值
					String cacheValue = null;
					text = field.getFormvalue();
					// A draft value wins over the server default; text was URL-encoded when the
					// draft was saved, so it is decoded here for display.
					cacheValue = (String) cacheMap.get(feedbackKey);
					if (cacheValue != null) {
						try {
							cacheValue = URLDecoder.decode(cacheValue, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						editText.setText(cacheValue);
					} else if (!TextUtils.isEmpty(text)) {
						editText.setText(text);
					}
					if (formType == 1) {
						// Text areas are a fixed 250 pixels high, with text starting at the top.
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 250);
						editText.setGravity(Gravity.TOP);
						editText.setLayoutParams(layoutParams);
					} else {
						editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					}

					switch (dataType) {
					case 0: // 0 字符型数据
						// The server length limits typing only for character fields; numeric
						// fields get no length filter.
						editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(len) });
						if (vaild != null && vaild.equals("email")) {
							editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS + InputType.TYPE_CLASS_TEXT);
						}
						// The plain tag tells createUpdateData how to convert the text, while the
						// field bean goes under tag_need below, so the two tags coexist.
						editText.setTag(InputType.TYPE_CLASS_TEXT);
						break;
					case 1: // 1 数值型数据
						editText.setSingleLine(true);
						editText.setInputType(InputType.TYPE_CLASS_NUMBER);
						editText.setTag(InputType.TYPE_CLASS_NUMBER);
						break;
					case 2: // 2 单精度或者双精度
						String model = Build.MODEL;
						if (model != null) {
							// On the GT-S5830i the decimal keyboard is replaced with the plain
							// number one and the field is tagged as an integer, so a decimal field
							// there is parsed with Integer.valueOf on submit.
							if (model.equalsIgnoreCase("GT-S5830i")) {
								editText.setInputType(InputType.TYPE_CLASS_NUMBER);
								editText.setTag(InputType.TYPE_CLASS_NUMBER);
								break;
							}

						}
						editText.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL);

						editText.setTag(InputType.TYPE_NUMBER_FLAG_DECIMAL);
						break;
					default:
						break;
					}
					editText.setTextSize(15);
					editText.setTextColor(Color.parseColor("#a0a0a0"));
					editText.setPadding(GraphicsUtil.dip2px(this, 6), GraphicsUtil.dip2px(this, 6), GraphicsUtil.dip2px(this,
							6), GraphicsUtil.dip2px(this, 6));
					editText.setBackgroundResource(R.drawable.input_collect);

					editText.setTag(R.id.tag_need, field);
					feedbackMap.put(feedbackKey, editText);

					layout.addView(editText);

					layoutFeedback.addView(layout);
					break;

				case 2: // 单选 Select
					String spinnerValue = field.getFormvalue();
					// Options come as one string separated by ';'; for example, A;B;C gives three
					// entries in that order.
					TextUtils.StringSplitter spinnerSplitter = new TextUtils.SimpleStringSplitter(';');
					spinnerSplitter.setString(spinnerValue);
					final ArrayList<String> spinnerKeyList = new ArrayList<String>();
					for (String s : spinnerSplitter) // 解析
					{
						spinnerKeyList.add(s);
					}
					final Button spinnerTV = new Button(this);
					spinnerTV.setTag(R.id.tag_need, field);

					feedbackMap.put(feedbackKey, spinnerTV);

					spinnerTV.setSingleLine();
					spinnerTV.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
					spinnerTV.setBackgroundResource(R.drawable.input_select);
					spinnerTV.setTextColor(Color.parseColor("#505050"));
					// This first option text is always replaced below, by either the draft choice
					// or 请选择.
					spinnerTV.setText(spinnerKeyList.get(0).toString());
					spinnerTV.setPadding(20, 0, 30, 0);
					spinnerTV.setGravity(Gravity.CENTER_VERTICAL);

					// The click remembers the button in currentSpinnerButton, because the picker's
					// result carries only the key, data type and value; the current stored value
					// is passed as the preselected entry.
					spinnerTV.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							currentSpinnerButton = spinnerTV;
							intent.putExtra("spinner_key", feedbackKey);
							intent.putExtra("spinner_date_type", dataType);
							intent.putExtra("spinner_selected", java.util.Objects.toString(dynamicsStrMap.get(feedbackKey), null));
							intent.putStringArrayListExtra("spinner_list", spinnerKeyList);
							intent.setClass(MBCustomerFeedbackActivity.this, MBSingleSpinner.class);
							startActivityForResult(intent, REQ_CODE_CAMERA);
						}
					});
					String spinnerIndex = null;
					spinnerIndex = (String) cacheMap.get(feedbackKey);
					// The draft value stays URL-encoded in dynamicsStrMap, matching the form a
					// picker result is stored in, and is decoded only for the button text.
					if (spinnerIndex != null) {
						try {
							String cacheStr = URLDecoder.decode(spinnerIndex, "UTF-8");
							spinnerTV.setText(cacheStr);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						dynamicsStrMap.put(feedbackKey, spinnerIndex);
					} else {
						spinnerTV.setText("请选择");
					}

					layout.addView(spinnerTV);
					layoutFeedback.addView(layout);
					break;

				case 3: // 多选 Checkbox
					createMultipleView(field, layout, dataType, feedbackKey);

					break;
				case 4: // 4 日期
					// Date fields render only for data types 3 and 4; for any other type the block
					// is neither built nor added.
					switch (dataType) {
					case 3: // 3 年月日
						switchMethod(layout, feedbackKey);
						break;
					case 4: // 4 年月日时分秒
						switchFMethod(layout, feedbackKey);
						break;

					default:
						break;
					}
					break;
				case 5:

					// Each photo entry carries the field name and bean for the adapter, plus path
					// and tag when the draft already has a picture.
					HashMap<String, Object> hashPhoto = new HashMap<String, Object>();
					hashPhoto.put("name", field.getName());
					hashPhoto.put("bean", field);
					String path = (String) cacheMap.get(feedbackKey);
					if (path != null) {
						// Cuts the photo id out of a draft path that was saved as a File. For
						// example, root/f3.jpg yields f3: the id starts right after the root
						// directory and its slash, and ends before .jpg.
						int startIndex = path.indexOf(rootPath.getAbsolutePath() + "/") + (rootPath.getAbsolutePath() + "/").length();
						int endIndex = path.indexOf(".jpg");
						String picID = path.substring(startIndex, endIndex);
						hashPhoto.put("path", path);
						hashPhoto.put("tag", picID);
					} else {
						// Without a draft, any leftover JPEG for this key is deleted, so it can
						// neither count as taken nor be uploaded.
						String tempPath = rootPath.getAbsolutePath() + "/" + feedbackKey + ".jpg";
						File file = new File(tempPath);
						if (file != null && file.exists() && file.isFile()) {
							file.delete();
						}
					}
					photoList.add(hashPhoto);
					break;
				default:
					break;
				}
				// Runs after every field once a photo field has been seen, so the adapter and grid
				// height are rebuilt each time and end up matching the final list.
				if (photoList != null && photoList.size() > 0) {
					layoutPhoto.setVisibility(View.VISIBLE);
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int screenW = dm.widthPixels;
					// Three cells fit across after a 25dp margin on each side: on a 1080-pixel
					// screen at density 3 that is (1080 - 150) / 3 = 310 pixels, and each item is
					// 30 pixels taller, 340.
					photoItemWidth = (screenW - GraphicsUtil.dip2px(this, 25) * 2) / 3;
					int itemHight = photoItemWidth + 30;
					// For 4 photos this gives (4 + 2) / 3 = 2 rows; each row reserves 15dp plus
					// the item height, so at density 3 the grid is fixed at (45 + 340) * 2 = 770
					// pixels.
					int rows = (photoList.size() + 2) / 3;
					MBFeedbackPhotoAdapter adapter = new MBFeedbackPhotoAdapter(this, photoList, photoItemWidth, photoMap);
					gridViewPhoto.setAdapter(adapter);
					LinearLayout.LayoutParams photoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (GraphicsUtil
							.dip2px(this, 15) + itemHight)
							* rows);
					gridViewPhoto.setLayoutParams(photoParams);
					gridViewPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
							// Stores the tapped thumbnail as the target for the incoming picture,
							// then opens the gallery-or-camera choice through handler message 2.
							ImageView imageView = (ImageView) view.findViewById(R.id.img_photo);
							currentPhotoView = imageView;
							handler.sendEmptyMessage(2);
						}
					});

				}
			}
		}
	}

	/**
	 * Builds a multiple-select button for a field whose options are separated by ';'. A draft
	 * value is restored both as button text and as a typed array in dynamicsStrMap, and tapping
	 * opens MBMultipleSpinner with request code 10001.
	 */
	private void createMultipleView(FeedBackFieldBean.FeedBackFieldSubBean field, LinearLayout layout, final int dataType, final String feedbackKey) {
		String listValue = field.getFormvalue();
		TextUtils.StringSplitter listSplitter = new TextUtils.SimpleStringSplitter(';');
		listSplitter.setString(listValue);
		final ArrayList<String> muitKeyList = new ArrayList<String>();
		for (String s : listSplitter) // 解析
		{
			muitKeyList.add(s);
		}
		final Button multipleButton = new Button(this);
		multipleButton.setTag(R.id.tag_need, field);

		multipleButton.setSingleLine();
		multipleButton.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		multipleButton.setBackgroundResource(R.drawable.input_select);
		multipleButton.setTextColor(Color.parseColor("#505050"));
		String selectValue = null;
		selectValue = (String) cacheMap.get(feedbackKey);

		if (selectValue != null) {
			ArrayList<String> checkArray = new ArrayList<String>();

			// Expects the bracketed, comma-separated form of a saved array. For ["a","b"], the
			// brackets are cut off, the text is split on commas and the quotes are removed, giving
			// a and b.
			String cahceValue = selectValue.substring(1, selectValue.length() - 1);

			TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(',');
			splitter.setString(cahceValue);
			for (String s : splitter) {
				s = s.replaceAll("\"", "");
				checkArray.add(s);

			}
			// Each item is decoded for display and followed by ';', then the last ';' is removed,
			// so the button reads a;b.
			String multipleStr = "";
			for (int j = 0; j < checkArray.size(); j++) {
				try {
					multipleStr += URLDecoder.decode(checkArray.get(j), "UTF-8") + ";";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			multipleStr = multipleStr.substring(0, multipleStr.length() - 1);
			multipleButton.setText(multipleStr);

			// The array kept for submission uses the undecoded items; numeric types are parsed, so
			// an item that is not a number throws here.
			switch (dataType) {
			case 0: // 0 字符型数据
				String[] strArray = new String[checkArray.size()];
				for (int j = 0; j < checkArray.size(); j++) {
					strArray[j] = checkArray.get(j);
				}
				dynamicsStrMap.put(feedbackKey, strArray);
				break;
			case 1: // 1 数值型数据
				int[] intArray = new int[checkArray.size()];
				for (int j = 0; j < checkArray.size(); j++) {
					intArray[j] = Integer.valueOf(checkArray.get(j));
				}
				dynamicsStrMap.put(feedbackKey, intArray);
				break;
			// 小数
			case 2: // 2 单精度或者双精度
				double[] douArray = new double[checkArray.size()];
				for (int j = 0; j < checkArray.size(); j++) {
					douArray[j] = Double.valueOf(checkArray.get(j)).doubleValue();
				}
				dynamicsStrMap.put(feedbackKey, douArray);
				break;
			default:
				break;
			}

		} else {
			multipleButton.setText("请选择");
		}
		feedbackMap.put(feedbackKey, multipleButton);
		multipleButton.setPadding(20, 0, 30, 0);
		multipleButton.setGravity(Gravity.CENTER_VERTICAL);

		multipleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				currentSpinnerButton = multipleButton;
				intent.putExtra("spinner_key", feedbackKey);
				intent.putExtra("spinner_date_type", dataType);
				// The current button text, unless it is the placeholder, is passed as cache so the
				// picker can show the existing choice.
				String name = multipleButton.getText().toString();
				if (!name.equals("请选择")) {
					intent.putExtra("cache", name);
				}
				intent.putStringArrayListExtra("spinner_list", muitKeyList);
				intent.setClass(MBCustomerFeedbackActivity.this, MBMultipleSpinner.class);
				startActivityForResult(intent, 10001);
			}
		});

		layout.addView(multipleButton);

		layoutFeedback.addView(layout);
	}

	/** 日期控件(年月日) */
	private void switchMethod(LinearLayout layout, final String feedbackKey) {
		LinearLayout.LayoutParams dateLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dateLayoutParam.setMargins(0, 0, 10, 10);
		LinearLayout dateLayout = new LinearLayout(this);
		dateLayout.setOrientation(LinearLayout.VERTICAL);

		dateLayout.setLayoutParams(dateLayoutParam);
		DatePicker datePicker = new DatePicker(MBCustomerFeedbackActivity.this);

		datePicker.setFocusable(false);
		datePicker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// DatePicker months start at 0, so one is added: month index 0 becomes 1 in the string
		// before it goes through DateUtils.dateFormat.
		String dateStr = new StringBuffer().append(datePicker.getYear()).append("-").append(datePicker.getMonth() + 1).append("-")
				.append(datePicker.getDayOfMonth()).toString();
		dateStr = DateUtils.dateFormat(dateStr);
		// The field always gets a value, either the draft's date or the picker's current one, so
		// an untouched date picker still submits a date.
		String date = (String) cacheMap.get(feedbackKey);
		if (date != null) {
			dynamicsStrMap.put(feedbackKey, date);
		} else {
			dynamicsStrMap.put(feedbackKey, dateStr);
		}
		if (date != null) {
			TextUtils.StringSplitter dateSplitter = new TextUtils.SimpleStringSplitter('-');
			dateSplitter.setString(date);
			final ArrayList<Integer> dateList = new ArrayList<Integer>();
			for (String s : dateSplitter) // 解析
			{
				// A draft date is split on '-' into year, month and day, and the month is lowered
				// by one for init; a non-numeric part throws.
				dateList.add(Integer.valueOf(s));
			}
			datePicker.init(dateList.get(0), dateList.get(1) - 1, dateList.get(2), new DatePicker.OnDateChangedListener() {

				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					String dateStr = new StringBuffer().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth).toString();

					dateStr = DateUtils.dateFormat(dateStr);
					dynamicsStrMap.put(feedbackKey, dateStr);

				}
			});
		} else {
			datePicker.init(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), new DatePicker.OnDateChangedListener() {

				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					String dateStr = new StringBuffer().append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth).toString();
					dateStr = DateUtils.dateFormat(dateStr);
					dynamicsStrMap.put(feedbackKey, dateStr);

				}
			});
		}
		dateLayout.addView(datePicker);
		layout.addView(dateLayout);
		layoutFeedback.addView(layout);
	}

	/** 日期时间控件(年月日时分秒) */
	private void switchFMethod(LinearLayout layout, final String feedbackKey) {
		// These three buffers are shared by the date and time listeners. Each listener rewrites
		// its own part and then rebuilds dateTimeStr from both, so changing only the date keeps
		// the chosen time.
		final StringBuffer date2Str = new StringBuffer();
		final StringBuffer timeStr = new StringBuffer();
		final StringBuffer dateTimeStr = new StringBuffer();
		LinearLayout dateLayout2 = new LinearLayout(this);
		LinearLayout.LayoutParams dateTimeLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		dateLayout2.setOrientation(LinearLayout.VERTICAL);

		dateLayout2.setLayoutParams(dateTimeLayoutParam);
		DatePicker datePicker2 = new DatePicker(MBCustomerFeedbackActivity.this);
		datePicker2.setFocusable(false);
		String dateTimeCache = (String) cacheMap.get(feedbackKey);
		String dateCache = null;
		String timeCache = null;
		if (dateTimeCache != null) {
			TextUtils.StringSplitter dateTimeSplitter = new TextUtils.SimpleStringSplitter(' ');
			dateTimeSplitter.setString(dateTimeCache);
			ArrayList<String> dateTimeList = new ArrayList<String>();
			for (String s : dateTimeSplitter) // 解析
			{
				dateTimeList.add(s);
			}
			// The draft value is split at the space into a date part and a time part; a value
			// without a space throws at get(1).
			dateCache = dateTimeList.get(0);
			timeCache = dateTimeList.get(1);
		}

		if (dateCache != null) {
			date2Str.append(dateCache);
		} else {
			date2Str.append(datePicker2.getYear()).append("-").append(datePicker2.getMonth() + 1).append("-")
					.append(datePicker2.getDayOfMonth()).toString();
		}

		datePicker2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		if (dateCache != null) {
			TextUtils.StringSplitter dateSplitter = new TextUtils.SimpleStringSplitter('-');
			dateSplitter.setString(dateCache);
			final ArrayList<Integer> dateList = new ArrayList<Integer>();
			for (String s : dateSplitter) // 解析
			{
				dateList.add(Integer.valueOf(s));
			}
			datePicker2.init(dateList.get(0), dateList.get(1) - 1, dateList.get(2), new DatePicker.OnDateChangedListener() {

				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					date2Str.setLength(0);
					date2Str.append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth).toString();

					dateTimeStr.setLength(0);
					dateTimeStr.append(date2Str).append(" ").append(timeStr);

					String dateTime = DateUtils.dateTimeFormat(dateTimeStr.toString());

					Log.d(getClass().getSimpleName(), dateTime);

					dynamicsStrMap.put(feedbackKey, dateTime);

				}
			});
		} else {
			datePicker2.init(datePicker2.getYear(), datePicker2.getMonth(), datePicker2.getDayOfMonth(), new DatePicker.OnDateChangedListener() {

				@Override
				public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					date2Str.setLength(0);
					date2Str.append(year).append("-").append(monthOfYear + 1).append("-").append(dayOfMonth).toString();

					dateTimeStr.setLength(0);
					dateTimeStr.append(date2Str).append(" ").append(timeStr);

					String dateTime = DateUtils.dateTimeFormat(dateTimeStr.toString());
					Log.d(getClass().getSimpleName(), dateTime);

					dynamicsStrMap.put(feedbackKey, dateTime);
				}
			});
		}
		dateLayout2.addView(datePicker2);
		LinearLayout.LayoutParams timeLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TimePicker timePicker = new TimePicker(this);
		timePicker.setLayoutParams(timeLayoutParam);
		timePicker.setIs24HourView(true);

		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		// The clock is set before the listener is attached, so neither this nor the draft time
		// applied below fires onTimeChanged.
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);

		if (timeCache != null) {
			timeStr.append(timeCache);
		} else {
			// Without a draft, the time part is built from the current clock as hour:minute:00,
			// for example 9:5:00, before DateUtils.dateTimeFormat formats the whole value.
			timeStr.append(timePicker.getCurrentHour()).append(":").append(timePicker.getCurrentMinute()).append(":00").toString();
		}

		dateTimeStr.append(date2Str).append(" ").append(timeStr);
		String dateTime = DateUtils.dateTimeFormat(dateTimeStr.toString());
		Log.d(getClass().getSimpleName(), dateTime);
		// The field gets a value at once, so an untouched date-time field still submits the
		// current or draft moment.
		dynamicsStrMap.put(feedbackKey, dateTime);
		dateTimeStr.append(timeStr);

		if (timeCache != null) {
			TextUtils.StringSplitter dateSplitter = new TextUtils.SimpleStringSplitter(':');
			dateSplitter.setString(timeCache);
			final ArrayList<Integer> timeList = new ArrayList<Integer>();
			for (String s : dateSplitter) // 解析
			{
				timeList.add(Integer.valueOf(s));
			}
			// Only the hour and minute of a draft h:m:s time are applied to the picker; timeStr
			// keeps the draft text as it was.
			timePicker.setCurrentHour(timeList.get(0));
			timePicker.setCurrentMinute(timeList.get(1));
		}
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				timeStr.setLength(0);

				timeStr.append(hourOfDay).append(":").append(minute).append(":00").toString();
				dateTimeStr.setLength(0);
				dateTimeStr.append(date2Str).append(" ").append(timeStr);
				String dateTime = DateUtils.dateTimeFormat(dateTimeStr.toString());

				Log.d(getClass().getSimpleName(), dateTime);
				dynamicsStrMap.put(feedbackKey, dateTime);
			}
		});
		dateLayout2.addView(timePicker);

		layout.addView(dateLayout2);
		layoutFeedback.addView(layout);
	}

	/**
	 * Offers the gallery, with request code 1, or the camera, with 1001. On the M040 the system
	 * camera writes to photo_path; every other model uses MBCameraActivity, whose picture is read
	 * from the camera_photo byte extra.
	 */
	private void showPickDialog() {
		new AlertDialog.Builder(this)
				.setTitle("上传图片").setNegativeButton("相册", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent, 1);
					}
				}).setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						// Without an SD card the camera is not started, because the photo files
						// are kept under the SD card directory.
						if (!ToolUtil.checkSDCard()) {
							showToast("请检查SD卡");
						} else {
							String model = Build.MODEL;
							if (model != null) {
								if (model.equalsIgnoreCase("M040")) {
									Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
									intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(photo_path));
									startActivityForResult(intent, 1001);
									return;
								}
							}
							Intent intent = new Intent(MBCustomerFeedbackActivity.this, MBCameraActivity.class);
							startActivityForResult(intent, 1001);
						}
					}
				}).show();
	}

	/**
	 * Cell width in pixels, set each time createView lays out the photo grid.
	 */
	int photoItemWidth;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each branch only tests for a null intent, so a picker that returns no data is ignored,
		// except for the M040 camera branch, which checks for an OK result code instead.
		switch (requestCode) {
		case 1: // 相册
			if (data != null) {
				Uri uri = data.getData();
				try {
					// The gallery image is loaded through GraphicsUtil.compressImageFromFile;
					// running out of memory shows a toast instead of crashing.
					Bitmap bitmap = GraphicsUtil.compressImageFromFile(this, uri);
					setPicToView(bitmap);
				} catch (java.lang.OutOfMemoryError e) {
					showToast("内存溢出，请释放内存!");
				}
			}
			break;
		case 3:
			if (data != null) {
				try {
					setPicToView(data);
				} catch (java.lang.OutOfMemoryError e) {
					showToast("内存溢出，请释放内存!");
				}
			}
			break;
		case REQ_CODE_CAMERA: // 单选

			if (data != null) {
				// currentSpinnerButton was set when the picker opened. The value is stored by data
				// type, with text URL-encoded the same way createUpdateData encodes text fields.
				String name = data.getStringExtra("spinner_select");
				String feedbackKey = data.getStringExtra("spinner_key");
				int dataType = data.getIntExtra("spinner_date_type", -1);
				currentSpinnerButton.setText(name);
				switch (dataType) {
				case 0: // 0 字符型数据
					try {
						dynamicsStrMap.put(feedbackKey, URLEncoder.encode(name, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				case 1: // 1 数值型数据
					// Numeric option text that does not parse throws here.
					dynamicsStrMap.put(feedbackKey, Integer.valueOf(name));
					break;
				case 2: // 单精度或者双精度
					dynamicsStrMap.put(feedbackKey, Double.valueOf(name));
					break;
				default:
					break;
				}
			}
			break;
		case 10001: // 多选 返回参照单选
			if (data != null) {
				String feedbackKey = data.getStringExtra("spinner_key");
				// Drops the draft entry for this key; the new selection lives in dynamicsStrMap.
				cacheMap.put(feedbackKey, null);
				int dataType = data.getIntExtra("spinner_date_type", -1);
				String name = "";
				// A missing or empty array leaves the earlier value in dynamicsStrMap, and the
				// button falls back to the placeholder.
				switch (dataType) {
				case 0: // 0 字符型数据
					String[] keyStr = data.getStringArrayExtra("spinner_select");
					if (keyStr != null && keyStr.length > 0) {
						for (int i = 0; i < keyStr.length; i++) {
							name += keyStr[i] + ";";
						}
						dynamicsStrMap.put(feedbackKey, keyStr);
					}
					break;
				case 1: // 1 数值型数据
					int[] keyInt = data.getIntArrayExtra("spinner_select");
					if (keyInt != null && keyInt.length > 0) {
						for (int i = 0; i < keyInt.length; i++) {
							name += keyInt[i] + ";";
						}
						dynamicsStrMap.put(feedbackKey, keyInt);
					}
					break;
				case 2: // 单精度或者双精度
					double[] keyDouble = data.getDoubleArrayExtra("spinner_select");
					if (keyDouble != null && keyDouble.length > 0) {
						for (int i = 0; i < keyDouble.length; i++) {
							name += keyDouble[i] + ";";
						}
						dynamicsStrMap.put(feedbackKey, keyDouble);
					}
					break;
				default:
					break;
				}

				// Values are joined with ';' and the trailing ';' is removed, so 1 and 3 give 1;3;
				// the text is then decoded for display.
				if (name != null && name.length() > 0) {
					name = name.substring(0, name.length() - 1);
					try {
						name = URLDecoder.decode(name, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					currentSpinnerButton.setText(name);
				} else {
					currentSpinnerButton.setText("请选择");
				}

			}
			break;
		case 1001: // 拍照
			if (data != null) {

				// On the M040 a returned URI is loaded and compressed. With no intent at all, the
				// system camera has written photo_path, so temp.png is read back at 480 by 800.
				String model = Build.MODEL;
				if (model != null) {
					if (model.equalsIgnoreCase("M040")) {
						Uri uri = data.getData();
						if (uri != null) {
							Bitmap bitmap = GraphicsUtil.compressImageFromFile(this, uri);
							setPicToView(bitmap);
						}

						break;
					}

				}
				try {
					setPicToView(data);
				} catch (java.lang.OutOfMemoryError e) {
					showToast("内存溢出，请释放内存!");
				}
			} else {
				String model = Build.MODEL;
				if (resultCode == RESULT_OK && model != null) {
					if (model.equalsIgnoreCase("M040")) {
						Bitmap bitmap = GraphicsUtil.compressImageFromFile(rootPath.getAbsolutePath() + "/" + "temp.png", 480, 800);
						setPicToView(bitmap);
					}

				}
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Built without a Looper argument on the activity's thread; the callbacks post here so that
	 * createView and the thumbnail update run on that thread. Message 2 opens the picture-source
	 * dialog and message 3 shows the new thumbnail.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: // 弹出选择图片
				showPickDialog();
				break;
			case 3: // 设置UI
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				param.setMargins(GraphicsUtil.dip2px(MBCustomerFeedbackActivity.this, 6), 0, 0, 0);
				currentPhotoView.setImageBitmap(currentPhoto);
				break;
			case STATE_FEEDBACK_FIELD: // 获取反馈单列表
				FeedBackFieldBean feedbackFieldList = (FeedBackFieldBean) msg.obj;

				if (feedbackFieldList != null) {
					String message = feedbackFieldList.getMessage();
					// checkMessageState handles the reply code, and only "0" builds the form; a
					// null message would throw at equals.
					checkMessageState(message);
					if (message.equals("0")) {
						createView(feedbackFieldList);
					}
				}
				break;
			case STATE_FEEDBACK_SUBMIT: // 反馈单提交
				ResultBean bean = (ResultBean) msg.obj;

				if (bean != null) {
					String message = bean.getMessage();
					checkMessageState(message);
					// On success the draft record and photo files are deleted and the screen
					// closes; the check-in and check-out flags only decide whether the task is
					// also marked finished and which toast appears.
					if (message.equals("0")) {
						feedbackResult = true;
						MBFeedbackManager.delete(taskID);
						if (isCheckIn && isCheckOut) {
							Intent intent = new Intent();
							intent.putExtra("result", feedbackResult);
							setResult(RESULT_OK, intent);
							task.setFinish(true);
							deletePhotoCache();
							showToast("任务已经完成!");
							finish();
						} else {
							Intent intent = new Intent();
							intent.putExtra("result", feedbackResult);
							setResult(RESULT_OK, intent);
							MBFeedbackManager.delete(taskID);
							deletePhotoCache();
							showToast("回执单提交成功!");
							finish();
						}

					}
				}
				break;
			default:
				break;
			}
		}

	};

	/** 保存拍照返回的图片并显示 */
	private void setPicToView(Intent picdata) {
		if (picdata != null) {

			// Only the camera_photo byte extra is read; an intent without it does nothing, and the
			// cell keeps its old picture.
			byte[] b = picdata.getByteArrayExtra("camera_photo");

			Bitmap bitmap = null;
			if (b != null) {
				bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
				try {
					String id = (String) currentPhotoView.getTag();
					// The full picture is written as a quality-50 JPEG to root/<tag>.jpg,
					// replacing any earlier picture for that cell; getFilePathList and getFileList
					// work from this file.
					FileOutputStream outStreamz = new FileOutputStream(rootPath.getAbsolutePath() + "/" + id + ".jpg");
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStreamz);
					outStreamz.close();
				} catch (Exception e) {
					e.printStackTrace();
					new File(rootPath.getAbsolutePath() + "/" + currentPhotoView.getTag() + ".jpg").delete();
					showToast("图片保存失败");
					return;
				}
				Bitmap bitmapThumbnail = GraphicsUtil.imageCrop(bitmap);

				// The full bitmap is recycled right after cropping unless imageCrop returned it;
				// only the thumbnail is kept for display.
				if (bitmapThumbnail != bitmap)
					bitmap.recycle();
				currentPhoto = bitmapThumbnail;

				handler.sendEmptyMessage(3);
			}
		}
	}

	/** 保存图片并显示 */
	private void setPicToView(Bitmap bitmap) {
		if (bitmap != null) {
			try {
				String id = (String) currentPhotoView.getTag();
				FileOutputStream outStreamz = new FileOutputStream(rootPath.getAbsolutePath() + "/" + id + ".jpg");
				bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStreamz);
				outStreamz.close();
			} catch (Exception e) {
				e.printStackTrace();
				new File(rootPath.getAbsolutePath() + "/" + currentPhotoView.getTag() + ".jpg").delete();
				showToast("图片保存失败");
				return;
			}
			Bitmap bitmapThumbnail = GraphicsUtil.imageCrop(bitmap);
			// The source is recycled only when imageCrop returned a different bitmap, since
			// recycling the same object would leave the thumbnail unusable.
			if (bitmapThumbnail != bitmap)
				bitmap.recycle();
			currentPhoto = bitmapThumbnail;
			handler.sendEmptyMessage(3);
		}
	}

	/** 将已保存的图片文件写入提交数据 */
	public void getFilePathList(boolean submit) {
		File[] files2 = rootPath.listFiles();

		if (files2 != null) {
			String imageName = null;
			// A file matches when its name contains the cell's tag. With no match nothing is
			// stored for that key, so an optional photo that was never taken is left out of the
			// JSON.
			for (String key : photoMap.keySet()) {
				ImageView image = photoMap.get(key);
				imageName = (String) image.getTag();
				if (imageName != null) {
					for (int i = 0; i < files2.length; i++) {
						String name = files2[i].getName();

						if (name.indexOf(imageName) != -1) {
							if (submit) {
								dynamicsStrMap.put(key, files2[i].getName());
							} else {
								dynamicsStrMap.put(key, files2[i].getAbsoluteFile());
							}
						}
					}
				}
			}

		}
	}

	/** 判断必拍照片是否拍摄完成 */
	private boolean getNeedPhoto() {
		// Starts true, so a form with no photo fields, or only optional ones, passes.
		boolean isNull = true;
		if (photoMap != null && photoMap.size() > 0) {
			for (Map.Entry<String, ImageView> entry : photoMap.entrySet()) {
				FeedBackFieldBean.FeedBackFieldSubBean subBean = (FeedBackFieldBean.FeedBackFieldSubBean) entry.getValue().getTag(R.id.tag_need);
				int need = subBean.getIsNull();
				String key = subBean.getKey();
				String name = subBean.getName();
				if (need == 1) {
					// The required check looks for root/<field key>.jpg while pictures are saved
					// under the cell's tag, so a taken photo counts only when the two names are
					// the same.
					String path = rootPath.getAbsolutePath() + "/" + key + ".jpg";
					File file = new File(path);
					if (file != null && file.exists()) {

					} else {
						showToast("(" + name + ")图片为必填!");
						return false;
					}
				}
			}
		}
		return isNull;
	}

	/** 删除图片缓存 */
	public void deletePhotoCache() {
		// Deletes each cell's JPEG by its tag. It runs after a successful submit.
		if (photoMap != null && photoMap.size() > 0) {
			for (Map.Entry<String, ImageView> entry : photoMap.entrySet()) {
				try {
					ImageView imageView = entry.getValue();
					String imgPath = (String) imageView.getTag();
					String path = rootPath.getAbsolutePath() + "/" + imgPath + ".jpg";
					File file = new File(path);
					if (file != null && file.exists() && file.isFile()) {
						file.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/** 获取缓存图片列表 */
	public FormFile[] getFileList() {
		FormFile[] files = null;
		// Returns null when there are no photo fields, and also when a required photo file is
		// missing; optional cells without a file are simply left out.
		if (photoMap != null && photoMap.size() > 0) {
			ArrayList<FormFile> formList = new ArrayList<FormFile>();
			for (Map.Entry<String, ImageView> entry : photoMap.entrySet()) {
				try {
					ImageView imageView = entry.getValue();
					String imgPath = (String) imageView.getTag();
					String path = rootPath.getAbsolutePath() + "/" + imgPath + ".jpg";

					FeedBackFieldBean.FeedBackFieldSubBean subBean = (FeedBackFieldBean.FeedBackFieldSubBean) imageView.getTag(R.id.tag_need);
					int need = subBean.getIsNull();
					File file = new File(path);
					if (need == 1) {
						if (file != null && file.exists()) {

						} else {
							return null;
						}

					}
					if (file.exists()) {
						// Each file is attached under its own file name, the same name
						// getFilePathList(true) put into the JSON.
						FormFile formFile = new FormFile(file.getName(), file, null, null);
						formList.add(formFile);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			files = new FormFile[formList.size()];
			for (int i = 0; i < formList.size(); i++)
				files[i] = formList.get(i);
		}
		return files;
	}

	@Override
	protected void dialogDismissHandler() {
		// Cancels any field or submit request that is running, then closes the screen.
		if (connectFeedbackField != null)
			connectFeedbackField.cancel();
		if (connectFeedbackSubmit != null)
			connectFeedbackSubmit.cancel();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The progress dialog is dismissed and both requests are cancelled along with the screen.
		dismissProgress();
		if (connectFeedbackField != null)
			connectFeedbackField.cancel();
		if (connectFeedbackSubmit != null)
			connectFeedbackSubmit.cancel();
	}

	@Override
	public void update(Observable observable, Object data) {

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * A result that arrives without a state is treated as the submit reply and posted as
	 * STATE_FEEDBACK_SUBMIT.
	 */
	@Override
	public void handler(Object object) {
		dismissProgress();
		Message message = new Message();
		message.what = STATE_FEEDBACK_SUBMIT;
		message.obj = object;
		handler.sendMessage(message);
	}

	@Override
	public void handler(int state, Object object) {
		// Forwards the loader's state unchanged as the message code; this is how the field list
		// reaches the STATE_FEEDBACK_FIELD case.
		dismissProgress();
		Message message = new Message();
		message.what = state;
		message.obj = object;
		handler.sendMessage(message);
	}

	@Override
	public void handler(int code, int state) {

	}

	@Override
	public void handler(String error) {
		// On a request error the error is shown; the photo files are kept.
		dismissProgress();
		showDialog(error);
	}

	/** 对输入的邮箱进行验证，符合返回true，否则返回false */
	private boolean checkEmail(String email) {
		boolean flag = false;
		try {
			String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			flag = matcher.matches();
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

}
