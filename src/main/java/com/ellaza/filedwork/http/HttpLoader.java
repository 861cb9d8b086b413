/*
 * Sends one form-encoded HTTP POST on its own thread, turns the JSON reply into a bean class
 * chosen by the request's InterfaceType, and passes the bean, or a message string, to the page
 * callback. The constructors copy the stored session id and token from shared preferences. run()
 * sends them as a Cookie header, saves any new ones from Set-Cookie, and keeps Last-Modified and
 * Etag values so COLLECT_CLASSIFY can make a conditional request. Failure paths go through
 * createError, which switches interfaceType to ERRO_INFO, so the callback receives plain text
 * instead of a bean. cancel() clears the callback so a late result is dropped.
 */
package com.ellaza.filedwork.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.Gson;
import com.ellaza.filedwork.http.ConnectedReceiver;
import com.ellaza.filedwork.BaseActivity;
import com.ellaza.filedwork.model.bean.parser.AllMealBean;
import com.ellaza.filedwork.model.bean.parser.AttendanceBean;
import com.ellaza.filedwork.model.bean.parser.AttendanceContactListBean;
import com.ellaza.filedwork.model.bean.parser.AttendanceDetailBean;
import com.ellaza.filedwork.model.bean.parser.AttendanceListBean;
import com.ellaza.filedwork.model.bean.parser.AttendanceRuleBean;
import com.ellaza.filedwork.model.bean.parser.CalendarListBean;
import com.ellaza.filedwork.model.bean.parser.CheckBean;
import com.ellaza.filedwork.model.bean.parser.CheckRegister;
import com.ellaza.filedwork.model.bean.parser.ClientListBean;
import com.ellaza.filedwork.model.bean.parser.CollectClassifyBean;
import com.ellaza.filedwork.model.bean.parser.CollectClassifyOnceBean;
import com.ellaza.filedwork.model.bean.parser.CollectResultBean;
import com.ellaza.filedwork.model.bean.parser.ContactsBean;
import com.ellaza.filedwork.model.bean.parser.CreateReportBean;
import com.ellaza.filedwork.model.bean.parser.CustomerMsgBean;
import com.ellaza.filedwork.model.bean.parser.CustomerMsgSelectBean;
import com.ellaza.filedwork.model.bean.parser.DeleteOrderBean;
import com.ellaza.filedwork.model.bean.parser.FeedBackFieldBean;
import com.ellaza.filedwork.model.bean.parser.FeedBackTemplateBean;
import com.ellaza.filedwork.model.bean.parser.GeoBean;
import com.ellaza.filedwork.model.bean.parser.GeoDetailBean;
import com.ellaza.filedwork.model.bean.parser.GeoFenceBean;
import com.ellaza.filedwork.model.bean.parser.GetLeaderListBean;
import com.ellaza.filedwork.model.bean.parser.GetPermissionBean;
import com.ellaza.filedwork.model.bean.parser.GetVersionBean;
import com.ellaza.filedwork.model.bean.parser.InterfaceType;
import com.ellaza.filedwork.model.bean.parser.LocatoinPartnerBean;
import com.ellaza.filedwork.model.bean.parser.LoginBean;
import com.ellaza.filedwork.model.bean.parser.LoginIDBean;
import com.ellaza.filedwork.model.bean.parser.NewLoginBean;
import com.ellaza.filedwork.model.bean.parser.OrderBean;
import com.ellaza.filedwork.model.bean.parser.OrderListBean;
import com.ellaza.filedwork.model.bean.parser.ReportDetailBean;
import com.ellaza.filedwork.model.bean.parser.ReportHistoryBean;
import com.ellaza.filedwork.model.bean.parser.ReportTaskBean;
import com.ellaza.filedwork.model.bean.parser.ResultBean;
import com.ellaza.filedwork.model.bean.parser.ResultBean2;
import com.ellaza.filedwork.model.bean.parser.ShareTrackBean;
import com.ellaza.filedwork.model.bean.parser.TaskBean;
import com.ellaza.filedwork.model.bean.parser.TaskCalendarBean;
import com.ellaza.filedwork.model.bean.parser.TaskFeedbackHistoryBean;
import com.ellaza.filedwork.model.bean.parser.TaskSizeBean;
import com.ellaza.filedwork.model.bean.parser.TaskStateBean;
import com.ellaza.filedwork.model.bean.parser.TrackContactsBean;
import com.ellaza.filedwork.model.bean.parser.TrackDetailBean;
import com.ellaza.filedwork.model.bean.parser.TrackHistoryBean;
import com.ellaza.filedwork.model.bean.parser.TrackPositonBean;
import com.ellaza.filedwork.model.bean.parser.UserOrderStateBean;
import com.ellaza.filedwork.model.bean.parser.UserWeekBean;
import com.ellaza.filedwork.model.bean.parser.VerifyCodeBean;
import com.ellaza.filedwork.model.dao.MGisSharedPreference;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;

/**
 * Each instance serves a single request: start() runs run() on the new thread, and a Thread can
 * only be started once.
 */
public class HttpLoader extends Thread{
	/**服务器地址*/
	private String url;
	/**页面回调接口*/
	private com.ellaza.filedwork.BaseActivity.MBCallBack callback;
	/**判断请求的任务类型*/
	private InterfaceType interfaceType;
	/**
	 * Created inside run() and kept in a field so cancel(), called from another thread, can shut
	 * it down; it is still null if cancel() comes before run() starts.
	 */
	private DefaultHttpClient client;
	/**请求参数map*/
	private Map<String,String> params;
	/**sharedPreferences*/
	private MGisSharedPreference share;
	/** 解析的对象 */
	private Object beanObject;
	/**
	 * -1 means no state was given; any other value makes run() deliver handler(state, bean)
	 * instead of handler(bean).
	 */
	private int state = -1;
	/** The session's cookie values when the request is made: a logout forgets them right after. */
	private String sessionId;
	/**
	 * Paired with sessionId: the full Cookie header is sent only when both are non-null, and the
	 * Set-Cookie scan in run() happens only while either one is null.
	 */
	private String token;
	private ConnectedReceiver mConnectedReceiver;
	/**
	 * Used at the start of run() to check for an active network before any connection is opened.
	 */
	private ConnectivityManager mConnMgr;
	/**
	 * Leaves state at -1, so a parsed bean is handed to the one-argument handler.
	 */
	public HttpLoader(String url,InterfaceType interfaceType,Context context,BaseActivity.MBCallBack callback,Map<String,String> params) {
		this.url = url;
		this.callback = callback;
		this.interfaceType = interfaceType;
		this.params = params;
		share = MGisSharedPreference.getInstance(context);
		sessionId = share.getString("session_id");
		token = share.getString("token");
		mConnectedReceiver = ConnectedReceiver.getInstance(context);
		mConnMgr = mConnectedReceiver.getConnectivityManager();
	}
	
	/**
	 * Same setup as the other constructor, but the given state is passed back with the bean;
	 * passing -1 behaves like the constructor without it.
	 */
	public HttpLoader(String url,InterfaceType interfaceType,Context context,BaseActivity.MBCallBack callback,Map<String,String> params,int state) {
		this.url = url;
		share = MGisSharedPreference.getInstance(context);
		sessionId = share.getString("session_id");
		token = share.getString("token");
		this.params = params;
		this.callback = callback;
		this.interfaceType = interfaceType;
		this.state = state;
		mConnectedReceiver = ConnectedReceiver.getInstance(context);
		mConnMgr = mConnectedReceiver.getConnectivityManager();

	}
	
	/**
	 * The callback is cleared first, so the delivery step at the end of run() finds it null.
	 * Shutting the connection manager down closes its connections, so a pending execute can end
	 * early. The catch in run() then sets an error string, which is only handed on if a callback
	 * is still set.
	 */
	public void cancel() {
		this.callback = null;
		if (client != null) {
			try {
				client.getConnectionManager().shutdown();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
	
	/**
	 * Copies the map into name/value pairs in the map's iteration order. A null map returns null,
	 * and run() then posts with no body; an empty map gives an empty list and an empty form body.
	 */
	public List<NameValuePair> getParams(Map<String, String> params2) {
		if (params2 != null) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : params2.entrySet()) {
			      String key = entry.getKey();
			      String value = entry.getValue();
			      params.add(new BasicNameValuePair(key, value));

			    }
			return params;
		}
		return null;
	}
	
	@Override
	public void run() {
		// Gives this worker thread its own Looper. prepare() may be called only once per thread,
		// and both normal exits of run() end in Looper.loop().
		Looper.prepare();
		// With no active network the request is skipped entirely, and the callback gets the text
		// "网络不可用" instead of a bean.
		NetworkInfo networkInfo = mConnMgr.getActiveNetworkInfo();
		if (networkInfo != null) {
			HttpResponse response = null;
			// Never reassigned, so paser() always receives 0 and the TASK_STATE branch always
			// parses.
			int code = 0;
			String result = null;
			client = new DefaultHttpClient();
			// 设置连接超时和 Socket 超时
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);
			// Both timeouts are 60000 ms, i.e. 60 s. A connect timeout raises
			// ConnectTimeoutException and is caught with its own message. A socket read timeout is
			// not that type, so it falls into the general catch.
			client.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 60000);
			HttpPost httpPost = new HttpPost(url);
			// setCookie
			if (sessionId != null && token != null) {
				// With both values stored, the header reads, for example,
				// "JSESSIONID=abc;token=xyz".
				httpPost.setHeader("Cookie", "JSESSIONID=" + sessionId + ";"
						+ "token=" + token);
			}
			// For these two types setHeader replaces the Cookie header set above, so only the
			// session id is sent and the token is left out.
			if(interfaceType==InterfaceType.REGISTER||interfaceType==InterfaceType.GETPSW){
				httpPost.setHeader("Cookie", "JSESSIONID=" + sessionId );
			}
			if (InterfaceType.COLLECT_CLASSIFY== interfaceType) {
				String lastModified = null;
				String etag = null;
				etag = share.getString("Etag");
				lastModified = share.getString("Last-Modified");
				// The stored pair is saved from any earlier response (see below), not only from
				// COLLECT_CLASSIFY replies, and both values must exist before either header is
				// sent.
				if (etag != null && lastModified != null) {
					httpPost.setHeader("If-Modified-Since", lastModified);
					httpPost.setHeader("If-None-Match", etag);
				}
			}
			// Gzip is requested here, but decoding below does not read Content-Encoding: it checks
			// the first two body bytes for the gzip signature.
			httpPost.setHeader("Accept-Encoding", "gzip"); // 使用 gzip 压缩传输数据
			httpPost.setHeader("Connection", "keep-alive");
			httpPost.setHeader("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			List<NameValuePair> nameValuePairs = getParams(params);
			try {

				// A null list, from a null params map, leaves the POST without an entity.
				if (nameValuePairs != null) {
					UrlEncodedFormEntity uefEntity = new UrlEncodedFormEntity(
							nameValuePairs, "UTF-8");
					httpPost.setEntity(uefEntity);
				}
				response = client.execute(httpPost);
				// 获取Last-Modified和Etag
				Header lastModifiedHeader[] = response.getHeaders("Last-Modified");
				// Only the first header of each kind is kept, and it overwrites the stored value
				// for every request type that returns one.
				Header etagHeader[] = response.getHeaders("Etag");
				if (lastModifiedHeader != null && lastModifiedHeader.length > 0) {
					String lastModified = lastModifiedHeader[0].getValue();
					share.putString("Last-Modified", lastModified);
				}
				if (etagHeader != null && etagHeader.length > 0) {
					String etag = etagHeader[0].getValue();
					share.putString("Etag", etag);

				}
				// Cookies are read from the response only while the session id or the token
				// is not stored yet. Once both are saved, later Set-Cookie headers are not
				// picked up here.
				if (sessionId == null || token == null) {
					// Example: "JSESSIONID=ABC123; Path=/" splits on ";" into "JSESSIONID=ABC123",
					// and then on "=" into the value "ABC123". A token cookie is handled the same
					// way. Both are stored in the field and in preferences for later loaders.
					Header[] headers = response.getHeaders("Set-Cookie");
					for (int i = 0; i < headers.length; i++) {
						String cookie = headers[i].getValue();
						if (cookie.startsWith("JSESSIONID")) {
							String[] cookievalues = cookie.split(";");
							String[] values = cookievalues[0].split("=");
							sessionId = values[1];
							share.putString("session_id", sessionId);

						} else if (cookie.startsWith("token")) {
							String[] cookievalues = cookie.split(";");
							String[] values = cookievalues[0].split("=");
							token = values[1];
							share.putString("token", token);
						}
					}
				}
				HttpEntity httpEntity = response.getEntity();
				int statusCode = response.getStatusLine().getStatusCode();
				// 200 reads the body. 304 is handled only for COLLECT_CLASSIFY; for other types
				// result stays null and goes on to parsing. Every other status becomes an error
				// message.
				if (statusCode == 200) {
					InputStream stream = httpEntity.getContent();
					BufferedInputStream bufferedInputStream = new BufferedInputStream(
							stream);
					// mark(2) lets reset() rewind after the two bytes are peeked, so the decoder
					// chosen below still sees the whole body.
					bufferedInputStream.mark(2);

					// 取前两个字节
					byte[] header = new byte[2];
					int result1 = bufferedInputStream.read(header);
					// reset输入流到开始位置
					bufferedInputStream.reset();
					// 判断是否是GZIP格式
					int headerData = getShort(header);
					InputStream inputStream;
					// Gzip 流 的前两个字节是 0x1f8b
					if (result1 != -1 && headerData == 0x1f8b) {
						inputStream = new GZIPInputStream(bufferedInputStream);
					} else {
						inputStream = bufferedInputStream;
					}

					// readLine() drops the line breaks, so a multi-line reply is joined into a
					// single line. JSON treats those breaks as whitespace, so parsing is
					// unaffected.
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));
					StringBuffer buffer = new StringBuffer(100);
					String line = null;
					while ((line = reader.readLine()) != null) {
						buffer.append(line);
					}
					// On Android the default charset is UTF-8, so the reader and this re-encoding
					// both use UTF-8 and the text comes out unchanged.
					result = new String(buffer.toString().getBytes(),
							"UTF-8");
				} else if (statusCode == 304) {
					if (interfaceType == InterfaceType.COLLECT_CLASSIFY) {
						// Passes the string "304" instead of a bean, telling the page the server
						// reports no change since the stored Etag and Last-Modified.
						callback.handler("304");
						// The 304 path returns early, so it runs the looper itself, matching the
						// end of run(). The connection manager is shut down before the looper
						// starts, since the looper blocks this thread.
						client.getConnectionManager().shutdown();
						Looper.loop();
						return;
					}
				} else {
					
					// For example, status 500 gives "服务器内部错误(500)" and switches the type to
					// ERRO_INFO.
					result = createError("服务器内部错误(" + statusCode + ")");
				}

			} catch (ConnectTimeoutException e) {
				result = createError("连接服务器超时,请稍后再试!");
			} catch (Exception e) {
				// Catches read timeouts, I/O errors, and index errors from a cookie without "=".
				result = createError("连接服务器失败,请稍后再试!");
			} finally {
				// Runs on the success, error, and timeout paths alike, so each request's
				// connections are released before parsing.
				client.getConnectionManager().shutdown();
			}
			Gson gson = new Gson();
			try {
				// Parsing runs even for error text: ERRO_INFO has no case in paser(), so
				// beanObject stays null and the message string is delivered instead.
				paser(code, result, gson);
			} catch (Exception e) {
				// Malformed JSON makes Gson throw. This line turns it into an error message and
				// the ERRO_INFO type, so the page still gets a reply.
				result = createError("连接服务器失败,请稍后再试!");
			}
			// A local copy, so a cancel() from another thread between the null check and the call
			// cannot cause a NullPointerException.
			BaseActivity.MBCallBack currentCallback = callback;
			if (currentCallback != null) {
				// Order: an error type delivers the string, then a bean with state, then a bean
				// alone. If the bean is null and the type is not an error, nothing is delivered.
				if (interfaceType == InterfaceType.ERRO_INFO) {
					currentCallback.handler(result);
				} else if (beanObject != null&&state!=-1) {
					currentCallback.handler(state,beanObject);
				}else if(beanObject!=null){
					currentCallback.handler(beanObject);
				}
			}

		} else {
			BaseActivity.MBCallBack currentCallback = callback;
			if (currentCallback != null) {
				currentCallback.handler("网络不可用");
			}
		}
		// Keeps the thread in its message loop after delivery; nothing in this class stops the
		// loop.
		Looper.loop();
	}

	/**
	 * Maps each request type to the bean class Gson fills; several types share a class, for
	 * example CheckRegister and ResultBean. stateCode is read only by TASK_STATE.
	 */
	private void paser(int stateCode, String result, Gson gson) {
		switch (interfaceType) {
		case LOGIN:
			beanObject = gson.fromJson(result, LoginBean.class);
			break;
		case TASK:
		case TASK_ADD:
			beanObject = gson.fromJson(result, TaskBean.class);
			break;
		case TASK_CALENDAR:
			beanObject = gson.fromJson(result, TaskCalendarBean.class);
			break;
		case TASK_SIZE:
			beanObject = gson.fromJson(result, TaskSizeBean.class);
			break;
		/**获得写报告权限*/
		case GET_PERMISSION:
			beanObject = gson.fromJson(result, GetPermissionBean.class);
			break;
		/**获得领导身份*/
		case GET_LEADER:
			beanObject = gson.fromJson(result, GetLeaderListBean.class);
			break;
		/**创建报告*/
		case CREATE_REPORT:
			beanObject = gson.fromJson(result, CreateReportBean.class);
			break;
		/**获得创建报告历史列表*/
		case GET_REPORT_LIST:
			beanObject = gson.fromJson(result, ReportHistoryBean.class);
			break;
		case RELATION_TASK:
			beanObject = gson.fromJson(result, ReportTaskBean.class);
			break;
		case REPORT_DETAIL:
			beanObject = gson.fromJson(result, ReportDetailBean.class);
			break;
		case TASK_STATE:
			if (stateCode == 0) {
				beanObject = gson.fromJson(result, TaskStateBean.class);
			}
			break;
		case GEO_INFO:
			beanObject = gson.fromJson(result, GeoBean.class);
			break;
		case GEO_DETAIL_INFO:
			beanObject = gson.fromJson(result, GeoDetailBean.class);
			break;
		case GEO_FENCE:
			beanObject = gson.fromJson(result, GeoFenceBean.class);
			break;
		case CUSTOMER_FENCE_LIST:
		case CUSTOMER_Client_SELECT_LIST:
			beanObject = gson.fromJson(result, ClientListBean.class);
			break;
		case CHECK_IN:
		case CHECK_OUT:
		case FEEDBACK_SUBMIT:
			beanObject = gson.fromJson(result, CheckBean.class);
			break;
		case FEEDBACK_FIELD:
			beanObject = gson.fromJson(result, FeedBackFieldBean.class);
			break;
		case FEEDBACK_TEMPLET_LIST:
			beanObject = gson.fromJson(result, FeedBackTemplateBean.class);
			break;
		case FEEDBACK_FINISHED_lIST:
			beanObject = gson.fromJson(result, TaskFeedbackHistoryBean.class);
			break;
		case COLLECT_CLASSIFY:
			beanObject = gson.fromJson(result, CollectClassifyBean.class);
			break;
		case COLLECT_ONCE_CLASSIFY:
			beanObject = gson.fromJson(result, CollectClassifyOnceBean.class);
			break;
		case COLLECT_SAVE:
			beanObject = gson.fromJson(result, ResultBean.class);
			break;
		case LOCATION_PARTNER:
			beanObject = gson.fromJson(result, LocatoinPartnerBean.class);
			break;
		case UPLOAD_MUITI_MONITOR:
			beanObject =gson.fromJson(result, ResultBean.class);
			break;
		case CONTACTS:
			beanObject = gson.fromJson(result, ContactsBean.class);
			break;
		/**修改个人信息*/
		case MODIFY_INFO:
			beanObject = gson.fromJson(result, ResultBean.class);
			break;
		case GET_VERSION_INFO:
			beanObject = gson.fromJson(result, GetVersionBean.class);
			break;
		case ATTENDANCE_CHECK:
			beanObject = gson.fromJson(result, AttendanceBean.class);
			break;
		case ATTENDANCE_LIST:
			beanObject = gson.fromJson(result, AttendanceListBean.class);
			break;
		case CALENDAR_LIST:
			beanObject = gson.fromJson(result, CalendarListBean.class);
			break;
		case ATTENDANCE_DETAIL:
			beanObject = gson.fromJson(result, AttendanceDetailBean.class);
			break;
		case CUSTOMER_MSG_LIST:
			beanObject = gson.fromJson(result, CustomerMsgBean.class);
			break;
		case CUSTOMER_MSG_SELECT_LIST:
			beanObject = gson.fromJson(result, CustomerMsgSelectBean.class);
			break;
		case REGISTER:
			beanObject = gson.fromJson(result, CheckRegister.class);
			break;
		case GETPSW:
			beanObject = gson.fromJson(result, CheckRegister.class);
			break;
		case GETSMSCODE:
			beanObject = gson.fromJson(result, CheckRegister.class);
			break;
		case GETREQUESTCODE:
			beanObject = gson.fromJson(result, CheckRegister.class);
			break;
		case GETATTENDANCERULE:
			beanObject = gson.fromJson(result, AttendanceRuleBean.class);
			break;
		case ATTENDANCE_RULE_LIST:
			beanObject = gson.fromJson(result, AttendanceContactListBean.class);
			break;
			/*检测手机号是否存在*/
		case IS_EXEIST_USER:
			beanObject = gson.fromJson(result, CheckRegister.class);
			break;
			/*发送验证码*/
		case GET_SMS_CODE:
			beanObject = gson.fromJson(result, CheckRegister.class);
			break;
			
		case MOBILE_EMAIL_REGISTER_CODE:
			beanObject = gson.fromJson(result, CheckRegister.class);
			break;
			
		case GETMOBILEEMAILREQUESTCODE:
			beanObject = gson.fromJson(result, CheckRegister.class);
			break;
			
		case COLLECT_RESULT_LIST:
			beanObject = gson.fromJson(result, CollectResultBean.class);
			break;
			
		case TRACK_POSITION_INFO:
			beanObject = gson.fromJson(result, TrackPositonBean.class);
			break;
			
		case INVERSE_LOCATION:
			beanObject = new Gson().fromJson(result, ResultBean.class);
			break;
		case TRACK_DETAIL:
			beanObject = gson.fromJson(result, TrackDetailBean.class);
			break;
		case TRACK_CONTACT:
			beanObject = gson.fromJson(result, TrackContactsBean.class);
			break;
		case TRACK_HISTORY:
			beanObject = gson.fromJson(result, TrackHistoryBean.class);
			break;
		case TRY:
			// The check is a plain substring search: a body containing "message" anywhere, even
			// inside a value, is parsed as ResultBean, and anything else as the specific bean. The
			// same rule is used for the order and meal cases below.
			if(result.indexOf("message")!=-1){
				beanObject = gson.fromJson(result, ResultBean.class);
			}else{
				beanObject = gson.fromJson(result, ResultBean2.class);
			}
			break;
		case ALL_MEAL:
			if(result.indexOf("message")!=-1){
				beanObject = gson.fromJson(result, ResultBean.class);
			}else{
				beanObject = gson.fromJson(result, AllMealBean.class);
			}
			break;
		case ORDER:
			if(result.indexOf("message")!=-1){
				beanObject = gson.fromJson(result, ResultBean.class);
			}else{
				beanObject = gson.fromJson(result, OrderBean.class);
			}
			break;
		case USER_ORDER_STATE:
			if(result.indexOf("message")!=-1){
				beanObject = gson.fromJson(result, ResultBean.class);
			}else{
				beanObject = gson.fromJson(result, UserOrderStateBean.class);
			}
			break;
		case USER_DELETE_ORDER_STATE:
			if(result.indexOf("message")!=-1){
				beanObject = gson.fromJson(result, ResultBean.class);
			}else{
				beanObject = gson.fromJson(result, DeleteOrderBean.class);
			}
			break;
		case ORDER_LIST_STATE:
			if(result.indexOf("message")!=-1){
				beanObject = gson.fromJson(result, ResultBean.class);
			}else{
				beanObject = gson.fromJson(result, OrderListBean.class);
			}
			break;
		case USER_DAILIY:
			beanObject = gson.fromJson(result, UserWeekBean.class);
			break;
		case LOGIN_ID:
			beanObject = gson.fromJson(result, LoginIDBean.class);
			break;
		case GET_VERIFI_CODE:
			beanObject = gson.fromJson(result, VerifyCodeBean.class);
			break;
		case GET_NEW_LOGIN:
			beanObject = gson.fromJson(result, NewLoginBean.class);
			break;
		case SHARE_TRACK:
			beanObject = gson.fromJson(result, ShareTrackBean.class);
			break;
		// Covers ERRO_INFO and every type not listed, leaving beanObject unset so no bean is
		// delivered.
		default:
			break;
		}

	}
	
	/**
	 * The type change is permanent for this instance, so run() delivers the returned message as a
	 * string.
	 */
	private String createError(String result) {
		interfaceType = InterfaceType.ERRO_INFO;
		return result;
	}
	
	/**
	 * Example: bytes 0x1f and 0x8b give 0x1f00 | 0x8b = 0x1f8b. The second byte is masked because
	 * it would otherwise sign-extend to -117 and spoil the OR. A first byte with its high bit set
	 * gives a negative value, which never matches.
	 */
	private int getShort(byte[] data) {
		return (int) ((data[0] << 8) | data[1] & 0xff);
	}
}
