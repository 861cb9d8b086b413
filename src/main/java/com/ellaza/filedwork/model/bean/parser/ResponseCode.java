/*
 * Maps the integer status codes returned by the backend to the Chinese message text shown for
 * them. Each code and its message are an int and a String constant in ResponseConstant;
 * getCodeHashMap builds a lookup table from those pairs, and getCode parses a code string and
 * looks it up there. Since the table is rebuilt inside every lookup, nothing is shared between
 * calls and no initialization order is needed.
 */
package com.ellaza.filedwork.model.bean.parser;

import android.util.Log;

import java.util.HashMap;

/**
 * <b>类描述</b>：后台返回值对应状态码
 */
public final class ResponseCode {

	/**
	 * Each code is an int constant followed by a String constant with the same name plus _STR. A
	 * new code needs both constants and a matching put in getCodeHashMap, or getCode returns the
	 * unknown-status text for it. The divider comments split the codes into groups by leading
	 * digits, and four-digit codes such as 2013–2018, 4020–4025 and 4041 extend the three-digit
	 * groups.
	 */
	public interface ResponseConstant{
		/**
		 * Codes 0 to 4 form the general group; 0 is mapped like any other code, so getCode("0")
		 * returns the success text rather than null.
		 */
		int   B_SUCCESS    = 0;
		String  B_SUCCESS_STR        = "成功";
		int   B_NO_LOGIN   = 1;
		String	B_NO_LOGIN_STR  = "尚未登录";
		int   B_ILLEGAL_ARG= 2;
		String	B_ILLEGAL_ARG_STR = "参数非法";
		int   B_NO_PERMISSION=3;
		String	B_NO_PERMISSION_STR ="无权限访问指定记录";
		int   B_SESSION_EXPIRES=4;
		String	B_SESSION_EXPIRES_STR ="会话过期";  
		//-------------------------------------------------------------------
		int   LOGIN_VALIDATION_ERROR=101;
		String	LOGIN_VALIDATION_ERROR_STR ="验证失败";
		int   LOGIN_NOT_INITIALIZED=102;
		String	LOGIN_NOT_INITIALIZED_STR ="尚未初始化";
		int   LOGIN_ACTIVATION_ERROR=103;
		String	LOGIN_ACTIVATION_ERROR_STR ="激活失败 ";
		//-----------------------------------------------------------------
		int   TASK_NOT_EXIST=201;
		String	TASK_NOT_EXIST_STR ="指定任务不存在";
		int   TASK_FEEDBACK_NOT_EXIST=202;
		String	TASK_FEEDBACK_NOT_EXIST_STR ="指定任务回执单不存在"; 
		int   TASK_FEEDBACK_ERROR=203;
		String	TASK_FEEDBACK_ERROR_STR ="指定任务回执单错误(数据错误)";
		int   TASK_STATUS_ILLEGAL=204;
		String	TASK_STATUS_ILLEGAL_STR ="任务状态非法";
		int   TASK_UPDATE_FAILD=205;
		String	TASK_UPDATE_FAILD_STR ="任务更新失败 ";
		int   TASK_FEEDBACK_UPDATE_FAILD=206;
		String	TASK_FEEDBACK_UPDATE_FAILD_STR ="回执单更新失败";  
		int   TASK_ID_NOT_NULL=207;
		String	TASK_ID_NOT_NULL_STR ="任务id不能为空"; 
		int   FEEDBACK_DETAIL_NOT_NULL=208;
		String	FEEDBACK_DETAIL_NOT_NULL_STR ="回执单内容不能为空";
		int   FEEDBACK_MODELID_NOT_NULL=209;
		/**
		 * The message constant is spelled FEEDBACK_MODEILD_NOT_NULL_STR; the put for code 209
		 * pairs it explicitly with FEEDBACK_MODELID_NOT_NULL, so the two spellings still line up.
		 */
		String	FEEDBACK_MODEILD_NOT_NULL_STR ="模板id不能为空";
		/**
		 * Codes from 2013 on continue the task group with four digits; map keys are whole ints, so
		 * 2013 and 201 are separate entries and never collide.
		 */
		int   TASK_IS_NULL=2013;
		String	TASK_IS_NULL_STR ="表单为空";
		int   TASK_OVERLAYIDS_IS_NULL=2014;
		String	TASK_OVERLAYIDS_IS_NULL_STR ="任务目标地物不存在"; 
		int   TASK_PARAMETER_STATUS_ERROR=2015;
		String	TASK_PARAMETER_STATUS_ERROR_STR ="任务目标地物不存在"; 
		int   TASK_PARAMETER_TASKTYPE_ERROR=2016;
		String	TASK_PARAMETER_TASKTYPE_ERROR_STR ="任务类型参数不正确"; 
		int   TASK_SAVE_ERROR=2017;
		String	TASK_SAVE_ERROR_STR ="任务保存失败"; 
		
		//-----------------------------------------------------------------
		int   GEOM_COLLECT_SAVE_FAILD=301;
		String	GEOM_COLLECT_SAVE_FAILD_STR ="创建失败";
		int   GEOM_CLASSMATE_ERROR=302;
		String	GEOM_CLASSMATE_ERROR_STR ="获取分类失败";
		int   GEOM_LIST_ERROR=303;
		String	GEOM_LIST_ERROR_STR ="获取地物列表失败";
		//-----------------------------------------------------------------
		int   LBS_SEARCH_ERROR=401;
		String	LBS_SEARCH_ERROR_STR ="查询周边伙伴失败";
		int   LBS_UPDATE_ERROR=402;
		String	LBS_UPDATE_ERROR_STR ="客户端更新失败";
		int   LBS_CONTACT_ERROR=403;
		String	LBS_CONTACT_ERROR_STR ="客户端获取联系人失败";
		int   LBS_FENCE_ERROR=404;
		String	LBS_FENCE_ERROR_STR ="获取围栏失效";
		int   LBS_FENCE_FENCEID_NOT_NULL=4041;
		/**
		 * 4041 and 4020–4025 below use four digits inside the 40x group; getCode("4041") reaches
		 * this message, while "404" is looked up as a different key.
		 */
		String	LBS_FENCE_FENCEID_NOT_NULL_STR ="业务区编号不能为空";
		
		int   LBS_UPDATE_ID_NOT_NULL=4020;
		String	LBS_UPDATE_ID_NOT_NULL_STR ="id不可为空";
		int   LBS_UPDATE_NEWPWD_NOT_NULL=4021;
		String	LBS_UPDATE_NEWPWD_NOT_NULL_STR ="新密码不可为空";
		int   LBS_UPDATE_PHONE_NOT_NULL=4022;
		String	LBS_UPDATE_PHONE_NOT_NULL_STR ="电话不可为空";
		int   LBS_UPDATE_OLDPWD_NOT_NULL=4023;
		String	LBS_UPDATE_OLDPWD_NOT_NULL_STR ="当前密码不可为空";
		int   LBS_UPDATE_OLDPWD_ERROR=4024;
		String	LBS_UPDATE_OLDPWD_ERROR_STR ="当前密码输入不正确";
		int   LBS_UPDATE_EXCEPTION=4025;
		String	LBS_UPDATE_EXCEPTION_STR ="更新异常";
		
		//-----------------------------------------------------------------
		int   LBS_MONITOR_ERROR=601;
		String	LBS_MONITOR_ERROR_STR ="查询伙伴失败";
		//-----------------------------------------------------------------
		int   EXEUTOR_ID_NOT_NULL=701;
		/**
		 * The message text is the constant's own name, so getCode("701") returns that literal
		 * identifier rather than a sentence.
		 */
		String	EXEUTOR_ID_NOT_NULL_STR ="EXEUTOR_ID_NOT_NULL";
		//-----------------------------------------------------------------
		int   CANNOT_FIND_VERSION_FILE=501;
		String	CANNOT_FIND_VERSION_FILE_STR ="无法找到配置文件";

		//-----------------------------------------------------------------
		

		/**登录相关*/
		int LOGIN_ISEXIST = 104;
		/**
		 * Login codes 104–109 continue 101–103 from the earlier login group; 1011, 1013 and 1014
		 * below are separate four-digit keys.
		 */
		String LOGIN_ISEXIST_STR = "账户已经处于登录状态";
		int LOGIN_IDORPWD_NOTNULL = 105;
		String LOGIN_IDORPWD_NOTNULL_STR = "用户名、密码不能为空";
		int LOGIN_IDORPWD_ERROR = 106;
		String LOGIN_IDORPWD_ERROR_STR = "用户名或密码错误,请重新输入";
		int LOGIN_EXPIRES = 107;
		String LOGIN_EXPIRES_STR = "指定账户已经过期";
		int IS_NOT_FIELD_USER = 108;
		String IS_NOT_FIELD_USER_STR = "不是外勤人员 ";
		int ACCOUNT_NOT_INIT = 109;
		String ACCOUNT_NOT_INIT_STR = "账户尚未初始化";
		//1011	账户已经注销或过期
		int ACCOUNT_LOGOUT_OR_EXPIRES = 1011;
		String ACCOUNT_LOGOUT_OR_EXPIRES_STR = "账户已经注销或过期";
		//1014	账号被禁用
		int LOGIN_DISABLED= 1014;
		String LOGIN_DISABLED_STR = "账号被禁用";
		//1013	所在公司已过期
		int COMPANY_OVERDUE= 1013;
		String COMPANY_OVERDUE_STR = "所在公司已过期";


		/**
		 * -2 is the only negative code; Integer.valueOf accepts a leading minus, so getCode("-2")
		 * reaches this entry.
		 */
		int  NO_PERMISSION=-2;
		String	NO_PERMISSION_STR ="您的账号没有该模块的使用权限，如有需要，请联系您公司的账号管理员。"; 
		
		//-----------------------------10开头的异常指针说明---------------------------
		int   SERVICE_CONNECT_ERROR=10000;
		/**
		 * 10000 is the largest code and lies outside every three-digit group, so it cannot clash
		 * with them.
		 */
		String	SERVICE_CONNECT_ERROR_STR ="连接服务器失败!";
		
		
		int   ERROR=801;
		String	ERROR_STR ="系统异常";
		//-----------------------------------------------------------------
		int TASK_TIME_ERROR = 2018;
		String TASK_TIME_ERROR_STR = "时间不符合逻辑";
		
	}
	/**返回码对应HashMap*/
	private static HashMap<Integer, String> getCodeHashMap() {
		// A new HashMap is filled with 47 entries on each call, so every lookup pays that cost,
		// but callers never share or change one table.
		HashMap<Integer, String> codeHashMap = new HashMap<Integer, String>();
		// Every key here is distinct, so put order does not matter; if two constants ever shared a
		// value, the later put would replace the earlier message without warning.
		codeHashMap.put(ResponseConstant.B_SUCCESS,ResponseConstant.B_SUCCESS_STR);
		codeHashMap.put(ResponseConstant.B_NO_LOGIN, ResponseConstant.B_NO_LOGIN_STR);
		codeHashMap.put(ResponseConstant.B_ILLEGAL_ARG, ResponseConstant.B_ILLEGAL_ARG_STR);
		codeHashMap.put(ResponseConstant.B_NO_PERMISSION, ResponseConstant.B_NO_PERMISSION_STR);
		codeHashMap.put(ResponseConstant.B_SESSION_EXPIRES, ResponseConstant.B_SESSION_EXPIRES_STR);
		codeHashMap.put(ResponseConstant.LOGIN_VALIDATION_ERROR, ResponseConstant.LOGIN_VALIDATION_ERROR_STR);
		codeHashMap.put(ResponseConstant.LOGIN_NOT_INITIALIZED, ResponseConstant.LOGIN_NOT_INITIALIZED_STR);
		codeHashMap.put(ResponseConstant.LOGIN_ACTIVATION_ERROR, ResponseConstant.LOGIN_ACTIVATION_ERROR_STR);
		codeHashMap.put(ResponseConstant.TASK_NOT_EXIST, ResponseConstant.TASK_NOT_EXIST_STR);
		codeHashMap.put(ResponseConstant.TASK_FEEDBACK_NOT_EXIST, ResponseConstant.TASK_FEEDBACK_NOT_EXIST_STR);
		codeHashMap.put(ResponseConstant.TASK_STATUS_ILLEGAL, ResponseConstant.TASK_STATUS_ILLEGAL_STR);
		codeHashMap.put(ResponseConstant.TASK_UPDATE_FAILD, ResponseConstant.TASK_UPDATE_FAILD_STR);
		codeHashMap.put(ResponseConstant.TASK_FEEDBACK_UPDATE_FAILD, ResponseConstant.TASK_FEEDBACK_UPDATE_FAILD_STR);
		codeHashMap.put(ResponseConstant.LBS_UPDATE_ID_NOT_NULL, ResponseConstant.LBS_UPDATE_ID_NOT_NULL_STR);
		codeHashMap.put(ResponseConstant.LBS_UPDATE_NEWPWD_NOT_NULL, ResponseConstant.LBS_UPDATE_NEWPWD_NOT_NULL_STR);
		codeHashMap.put(ResponseConstant.LBS_UPDATE_PHONE_NOT_NULL, ResponseConstant.LBS_UPDATE_PHONE_NOT_NULL_STR);
		codeHashMap.put(ResponseConstant.LBS_UPDATE_OLDPWD_NOT_NULL, ResponseConstant.LBS_UPDATE_OLDPWD_NOT_NULL_STR);
		codeHashMap.put(ResponseConstant.LBS_UPDATE_OLDPWD_ERROR, ResponseConstant.LBS_UPDATE_OLDPWD_ERROR_STR);
		codeHashMap.put(ResponseConstant.LBS_UPDATE_EXCEPTION, ResponseConstant.LBS_UPDATE_EXCEPTION_STR);
		codeHashMap.put(ResponseConstant.GEOM_COLLECT_SAVE_FAILD, ResponseConstant.GEOM_COLLECT_SAVE_FAILD_STR);
		codeHashMap.put(ResponseConstant.LBS_CONTACT_ERROR, ResponseConstant.LBS_CONTACT_ERROR_STR);
		codeHashMap.put(ResponseConstant.LBS_SEARCH_ERROR, ResponseConstant.LBS_SEARCH_ERROR_STR);
		codeHashMap.put(ResponseConstant.LBS_UPDATE_ERROR, ResponseConstant.LBS_UPDATE_ERROR_STR);
		codeHashMap.put(ResponseConstant.LBS_MONITOR_ERROR, ResponseConstant.LBS_MONITOR_ERROR_STR);
		codeHashMap.put(ResponseConstant.EXEUTOR_ID_NOT_NULL, ResponseConstant.EXEUTOR_ID_NOT_NULL_STR);
		codeHashMap.put(ResponseConstant.CANNOT_FIND_VERSION_FILE, ResponseConstant.CANNOT_FIND_VERSION_FILE_STR);
		codeHashMap.put(ResponseConstant.FEEDBACK_MODELID_NOT_NULL, ResponseConstant.FEEDBACK_MODEILD_NOT_NULL_STR);
		codeHashMap.put(ResponseConstant.LOGIN_ISEXIST, ResponseConstant.LOGIN_ISEXIST_STR);
		codeHashMap.put(ResponseConstant.LOGIN_IDORPWD_NOTNULL, ResponseConstant.LOGIN_IDORPWD_NOTNULL_STR);
		codeHashMap.put(ResponseConstant.LOGIN_IDORPWD_ERROR, ResponseConstant.LOGIN_IDORPWD_ERROR_STR);
		codeHashMap.put(ResponseConstant.LOGIN_EXPIRES, ResponseConstant.LOGIN_EXPIRES_STR);
		codeHashMap.put(ResponseConstant.IS_NOT_FIELD_USER, ResponseConstant.IS_NOT_FIELD_USER_STR);
		codeHashMap.put(ResponseConstant.ACCOUNT_NOT_INIT, ResponseConstant.ACCOUNT_NOT_INIT_STR);
		codeHashMap.put(ResponseConstant.ACCOUNT_LOGOUT_OR_EXPIRES, ResponseConstant.ACCOUNT_LOGOUT_OR_EXPIRES_STR);
		codeHashMap.put(ResponseConstant.SERVICE_CONNECT_ERROR, ResponseConstant.SERVICE_CONNECT_ERROR_STR);
		codeHashMap.put(ResponseConstant.NO_PERMISSION, ResponseConstant.NO_PERMISSION_STR);
		codeHashMap.put(ResponseConstant.ERROR, ResponseConstant.ERROR_STR);
		codeHashMap.put(ResponseConstant.TASK_IS_NULL, ResponseConstant.TASK_IS_NULL_STR);
		codeHashMap.put(ResponseConstant.LBS_FENCE_FENCEID_NOT_NULL, ResponseConstant.LBS_FENCE_FENCEID_NOT_NULL_STR);
		codeHashMap.put(ResponseConstant.TASK_OVERLAYIDS_IS_NULL, ResponseConstant.TASK_OVERLAYIDS_IS_NULL_STR);
		codeHashMap.put(ResponseConstant.TASK_PARAMETER_STATUS_ERROR, ResponseConstant.TASK_PARAMETER_STATUS_ERROR_STR);
		codeHashMap.put(ResponseConstant.TASK_PARAMETER_TASKTYPE_ERROR, ResponseConstant.TASK_PARAMETER_TASKTYPE_ERROR_STR);
		codeHashMap.put(ResponseConstant.TASK_SAVE_ERROR, ResponseConstant.TASK_SAVE_ERROR_STR);
		codeHashMap.put(ResponseConstant.GEOM_LIST_ERROR, ResponseConstant.GEOM_LIST_ERROR_STR);
		codeHashMap.put(ResponseConstant.TASK_TIME_ERROR, ResponseConstant.TASK_TIME_ERROR_STR);
		codeHashMap.put(ResponseConstant.LOGIN_DISABLED, ResponseConstant.LOGIN_DISABLED_STR);
		codeHashMap.put(ResponseConstant.COMPANY_OVERDUE, ResponseConstant.COMPANY_OVERDUE_STR);
		return codeHashMap;
	}
	/**获取返回码提示*/
	public static String getCode(String code) {
		// The result is one of three things: the mapped message, the fixed unknown-status text for
		// a numeric code not in the table, or the input string itself when it does not parse.
		try {
			// Integer.valueOf throws NumberFormatException for null, empty, space-padded or
			// non-numeric text and for numbers outside the int range; for example "abc", " 106" or
			// "99999999999" all jump to the catch.
			Integer integer = Integer.valueOf(code);
			String str = getCodeHashMap().get(integer);
			// A code that parses but has no entry, such as "999", gets the fixed unknown-status
			// text instead of null.
			if(str == null)
				return "未知状态";
			else
				return str;
		} catch (Exception e) {
			// The exception is only logged at debug level under an empty tag and is not rethrown,
			// so callers never see a parse failure.
			Log.d("", e.toString());
		}
		// Reached only after a parse failure, so the caller gets its own input back:
		// getCode("abc") returns "abc" and getCode(null) returns null.
		return code;
	}

}
