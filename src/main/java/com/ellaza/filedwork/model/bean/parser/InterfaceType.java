/*
 * Lists the interface codes the program uses, one constant per call, each paired with a numeric
 * code held as a string. The code is what toString returns, so concatenating a constant into a
 * request yields its code rather than its constant name.
 */
package com.ellaza.filedwork.model.bean.parser;

public enum InterfaceType 
{
	/**
	 * Codes are strings, so leading zeros count: GET_PERMISSION's 099 is a different code from
	 * UPLOAD_MUITI_MONITOR's 99.
	 */
	UPLOAD_MONITOR("100"),UPLOAD_MUITI_MONITOR("99"),
	LOGIN("101"),LOGIN_CLEAN("102"),
    TASK("201"), TASK_CALENDAR("210"),TASK_SIZE("207"),
    GET_PERMISSION("099"),GET_LEADER("901"),CREATE_REPORT("009"),GET_REPORT_LIST("902"),RELATION_TASK("904"),REPORT_DETAIL("903"),
    TASK_ADD("230"), TASK_STATE("202"),
    GEO_INFO("303"),
    GEO_DETAIL_INFO("304"),
	GEO_FENCE("404"),CUSTOMER_FENCE_LIST("406"),CUSTOMER_Client_SELECT_LIST("405"),
	CHECK_IN("204"),CHECK_OUT("203"),
	FEEDBACK_FIELD("206"),FEEDBACK_SUBMIT("205"),FEEDBACK_TEMPLET_LIST("208"),FEEDBACK_FINISHED_lIST("209"),
    COLLECT_CLASSIFY("301"),COLLECT_ONCE_CLASSIFY("308"),COLLECT_SAVE("302"), 
    CONTACTS("402"),MODIFY_INFO("401"),LOCATION_PARTNER("403"),//联系人以及更改个人信息  
    GET_VERSION_INFO("501"),//更新软件
    ERRO_INFO("1000"),
    ATTENDANCE_CHECK("1001"),ATTENDANCE_LIST("1003"),CALENDAR_LIST("1002"),ATTENDANCE_DETAIL("1004"),ATTENDANCE_CAUSE("1005"),//考勤
    CUSTOMER_MSG_LIST("2001"),CUSTOMER_MSG_SELECT_LIST("2002"),//综合信息
    REGISTER("710"),GETPSW("711"),GETSMSCODE("712"),GETREQUESTCODE("713"),GETATTENDANCERULE("714"),ATTENDANCE_RULE_LIST("715"),IS_EXEIST_USER("716"),GET_SMS_CODE("717"),MOBILE_EMAIL_REGISTER_CODE("718"),GETMOBILEEMAILREQUESTCODE("719"),
    COLLECT_RESULT_LIST("601"),
    TRACK_POSITION_INFO("700"),//获取客服目前的位置信息
    INVERSE_LOCATION("800"),
    TRACK_DETAIL("701"),
    TRACK_CONTACT("702"),
    TRACK_HISTORY("703"),
    TRY("704"),ALL_MEAL("705"),ORDER("706"),USER_ORDER_STATE("707"),USER_DELETE_ORDER_STATE("708"),ORDER_LIST_STATE("709"),
    USER_DAILIY("111"),
    LOGIN_ID("123"),GET_VERIFI_CODE("124"),GET_NEW_LOGIN("125"),
    SHARE_TRACK("126");//分享接口
    private String name;

    private InterfaceType(String name) {

        this.name = name;

    }

    /**
     * Returns the code, not the constant name. name() still gives the constant name and valueOf
     * expects that name, so this enum has no lookup from a code back to its constant.
     */
    @Override
    public String toString() {
        return name;
    }
	
}
