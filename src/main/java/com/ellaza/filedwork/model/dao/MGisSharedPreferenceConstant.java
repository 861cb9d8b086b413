/*
 * Collects the string keys under which the app's stored settings are kept: login and session
 * details, work sign-in times, monitoring, sound and vibration switches, HTTP cache validators,
 * cached coordinates and per-category task counts. Only the string values matter to stored data. A
 * field can be renamed freely, but changing a value makes anything saved under the old string
 * unreachable.
 */
package com.ellaza.filedwork.model.dao;

public class MGisSharedPreferenceConstant {

	public static final String LOGIN_REMIND = "login_remind"; 
	public static final String LOGIN_NAME = "login_name";  
	public static final String LOGIN_PASSWORD = "login_password";
	public static final String USER_ID = "user_id"; 
	public static final String COMPANY_NAME = "companyName";
	public static final String SESSION_ID = "session_id"; 
	public static final String PHONE = "phone";
	public final static String BATTARY = "battary"; 
	public final static String EXPERIENCE_FLAG = "experience_flag"; 
	public final static String REPORT_CACHE = "report_cache";
	public static final String PERMISSIONID = "permissionid";
	public static final String LAYOUT_FLAG = "layout_flag";
	public static final String GUIDE_SHOW = "guide_show";
	/**
	 * Sign-in times are kept as separate hour and minute entries, four keys in all.
	 */
	public static final String WORKON_HOUR = "workon_hour";//上班签到时
	public static final String WORKON_MINUTER = "workon_minuter";//上班签到分
	public static final String WORKOFF_HOUR = "workoff_hour";//下班签到时
	public static final String WORKOFF_MINUTER = "workoff_minuter";//下班签到分
	public static final String NEW_NOTIFICATION = "new_notification";
	public static final String MONITOR_ID = "monitorId";//监控考勤uid
	public static final String MONITOR_NAME = "monitorName";//监控考勤name
	public static final String MONITOR_STATE = "monitorState";//监控考勤开启状态
	public static final String MONITOR_ATTENDANCE = "monitor_attendance";//开启监控考勤界面
	public static final String HINTCARD = "hintcard"; //提示卡片
	/**
	 * These values match the HTTP header names ETag and Last-Modified, and header names are
	 * case-insensitive.
	 */
	public static final String ETAG = "Etag";
	public static final String LAST_MODIFIED = "Last-Modified";
	public static final String LOCATION_CACHE_TIME = "chche_time";
	public static final String BASEURL = "base_url";  
	public static final String TOKEN = "token";  
	public static final String LONGITUDE_CACHE = "longitude_cache";
	public static final String LATITUDE_CACHE = "latitude_cache";
	/**
	 * 提示音开关
	 */
	public final static String SOUND = "sound"; 
	/**
	 *震动开关
	 */
	public final static String VIBRATE = "vibrate"; 
	
	
	/**
	 * 客户拜访任务数目
	 */
	public final static String SIZE_CUSTOMER="size_customer";
	/**
	 * 工作任务拓展任务数据
	 */
	public final static String SIZE_WORK_EXPAND="size_work_expand";
	
	
	/**
	 * Third of the SIZE_ keys, one per task category as named by the STATE_DB_ constants in
	 * MBTaskManager; the TOTAL_ keys below follow the same three categories.
	 */
	public final static String SIZE_STORE_INSPECTION="size_store_inspection";
	
	
	public final static String TOTAL_CUSTOMER="total_customer";
	/**
	 * 工作任务拓展任务数据
	 */
	public final static String TOTAL_WORK_EXPAND="total_work_expand";
	
	
	public final static String TOTAL_STORE_INSPECTION="total_store_inspection";
	
	
	
	
}
