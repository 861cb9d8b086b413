/*
 * Builds the HTTP addresses the client calls: string constants for market-server registration
 * endpoints, and static getters for everything else. Most getters join the package-visible field
 * baseUrl with a fixed path each time they are called, so any class in this package can reassign
 * baseUrl and every URL built afterward follows it. The constants and the getters built on
 * BASE_MARKET_URL are fixed when the class loads and ignore baseUrl. No getter takes arguments or
 * checks baseUrl, so a null baseUrl yields strings beginning with "null".
 */
package com.ellaza.filedwork;

/**
 * Holds only static members, so callers never need an instance.
 */
public class MBHttpURL {
	/**
	 * Default value of baseUrl. It has no trailing slash, so each getter path, which starts with
	 * '/', adds exactly one separator.
	 */
	public static final String BASE_URL = "http://field.fieldwork.example/fieldwork-mobile";
	/**
	 * Has the same /fieldwork-mobile path as BASE_URL. Code in this package can assign it to
	 * baseUrl to send every baseUrl getter to this host instead.
	 */
	public static final String BASE_DEMO_URL = "http://fielddemo.fieldwork.example/fieldwork-mobile";
	/**
	 * Root for registration, trial and order endpoints. COMPANY_APPLY_URL below ends with an
	 * invitationCode= parameter that has no value, so callers append the code themselves.
	 */
	public static final String BASE_MARKET_URL = "http://field.fieldwork.example/fieldwork-market";

	// Enterprise registration endpoints on the market server
	public static final String COMPANY_APPLY_URL = BASE_MARKET_URL
			+ "/regenterprise/!gomregEnterprise.action?invitationCode=";
	/**
	 * Uses the same action name as getVerifyPhoneCodeUrl, but that getter targets the pwdfind path
	 * on baseUrl, so the two addresses differ.
	 */
	public static final String GET_SMS_CODE = BASE_MARKET_URL
			+ "/regenterprise/!getVerifyPhoneinfo.action";
	public static final String MOBILE_EMAIL_REGISTER_URL = BASE_MARKET_URL
			+ "/regenterprise/!regtration.action";
	public static final String REGISTER_CODE_URL = BASE_MARKET_URL
			+ "/regenterprise/!getYzm.action";
	public static final String REGISTER_URL = BASE_MARKET_URL
			+ "/regenterprise/!register.action";
	/**
	 * Uses the same action name as getLoginIdUrl, which targets pwdfind on baseUrl instead of
	 * regenterprise on the market server.
	 */
	public static final String USER_JUDGE_URL = BASE_MARKET_URL
			+ "/regenterprise/!getVerifyMessage.action";

	// Server address that all mobile API URLs are built on
	static String baseUrl = BASE_URL;
	
	// ------------------------------------------------------------
	public static String getLoginUrl() {
		// With the default root this returns a string ending in /fieldwork-mobile/login. Like
		// /clear and /getPermission, it is a plain path without the .action suffix most endpoints
		// here use.
		return baseUrl + "/login";
	}

	public static String getRegistorCodeUrl() {
		return baseUrl
				+ "/employerRegister/employerRegister/employer-register!uiEmployerRegister.action";
	}
	
	public static String getMobileRegistorCodeUrl() {
		// Lives under a different controller path than getRegistorCodeUrl, although both point at
		// employer registration pages.
		return baseUrl
				+ "/employerInvitePhone/employer-invite-phone!uiGetInvitePage.action";
	}
	
	public static String getLoginOutUrl() {
		return baseUrl + "/clear";
	}

	public static String getTaskNewUrl() {
		// Points at the current-task count, while getTaskListUrl points at the current-task list
		// itself.
		return baseUrl + "/task/task!getCurrentTaskCount.action";
	}

	public static String getPermissionUrl() {
		return baseUrl + "/getPermission";
	}

	public static String getLeaderListUrl() {
		return baseUrl + "/report/report!getLeaderList.action";
	}

	public static String getClassifyUrl() {
		return baseUrl + "/geom/geom!getClassifyMate.action";
	}
	
	public static String getClassifyOnceUrl() {
		// A by-id form of the classify-mate query returned by getClassifyUrl.
		return baseUrl + "/geom/geom!getClassifyMateById.action";
	}

	public static String getTaskListUrl() {
		return baseUrl + "/task/task!getCurrentTask.action";
	}

	public static String getCustomerMsgSelectListUrl() {
		return baseUrl + "/geom/geom!getClassify.action";
	}

	public static String getCustomerMsgTaskListUrl() {
		return baseUrl + "/task/task!getTasksByClientId.action";
	}

	public static String getCustomerMsgFileListUrl() {
		return baseUrl + "/geom/geom!searchPoi.action";
	}

	public static String getCustomerMsgFileLisAlltUrl() {
		return baseUrl + "/geom/geom!get.action";
	}

	public static String getCustomerMsgListUrl() {
		return baseUrl + "/geom/geom!searchPoiByAttr.action";
	}
	
	public static String getCustomerMsgDistanceListUrl() {
		// A nearby-POI search, alongside the keyword search (searchPoi) and attribute search
		// (searchPoiByAttr) above.
		return baseUrl + "/geom/geom!searchNearPoi.action";
	}

	public static String getCustomerClientListUrl() {
		return baseUrl + "/geom/geom!list.action";
	}

	public static String getCustomerFenceListUrl() {
		return baseUrl + "/lbs/lbs!fenceList.action";
	}

	public static String getTaskListHistoryUrl() {
		return baseUrl + "/task/task!getHistoryTask.action";
	}

	public static String getCheckOutUrl() {
		return baseUrl + "/task/task!checkOut.action";
	}

	public static String getCheckInUrl() {
		return baseUrl + "/task/task!checkIn.action";
	}

	public static String getCollectSaveUrl() {
		return baseUrl + "/geom/geom!collect.action";
	}

	public static String getCustomerEditUpdateUrl() {
		return baseUrl + "/geom/geom!update.action";
	}

	public static String getCustomerShenheUpdateUrl() {
		// Uses the reSave action, whereas getCustomerEditUpdateUrl uses update on the same geom
		// controller.
		return baseUrl + "/geom/geom!reSave.action";
	}

	public static String getGeoInfoUrl() {
		// Returns the same address as getCustomerMsgFileListUrl, since both append the searchPoi
		// path.
		return baseUrl + "/geom/geom!searchPoi.action";
	}

	public static String getFeedbackStateUrl() {
		return baseUrl + "/feedback/feedback!getFeedBackByTask.action";
	}

	public static String getFeedbackTempletListUrl() {
		return baseUrl + "/feedback/feedback!modelList.action";
	}

	public static String getTaskAddUrl() {
		return baseUrl + "/task/task!createAssigned.action";
	}

	public static String getFeedBackFinishedListUrl() {
		return baseUrl + "/feedback/feedback!getHistoryFeedBacks.action";
	}

	public static String getFeedBackFieldUrl() {
		return baseUrl + "/feedback/feedback!getFeedBackModelFields.action";
	}

	public static String getFeedBackSubmitUrl() {
		return baseUrl + "/feedback/feedback!feedBack.action";
	}

	public static String getGetContactUrl() {
		return baseUrl + "/lbs/lbs!searchContact.action";
	}

	public static String getGetPartnerUrl() {
		return baseUrl + "/lbs/lbs!searchMonitor.action";
	}

	public static String getModifyUserInfoUrl() {
		return baseUrl + "/lbs/lbs!clientUpdate.action";
	}

	public static String getFenceUrl() {
		return baseUrl + "/lbs/lbs!searchFence.action";
	}

	public static String getVersionUrl() {
		return baseUrl + "/version/version!getVersion.action";
	}

	public static String getUploadMonitorUrl() {
		// The three monitor upload paths are plain REST-style segments under /lbs/monitor, not
		// .action endpoints.
		return baseUrl + "/lbs/monitor/update";
	}
	
	public static String getUploadMuitiMonitorUrl() {
		return baseUrl + "/lbs/monitor/testupdates";
	}
	
	public static String getUploadTrackUrl() {
		return baseUrl + "/lbs/monitor/updatesPoint";
	}

	public static String getCalendarListUrl() {
		return baseUrl + "/task/task!getTasksCountBySE.action";
	}

	public static String getCalendarTaskUrl() {
		return baseUrl + "/task/task!getTasksByCalendar.action";
	}

	public static String getAttendanceCheckInUrl() {
		return baseUrl + "/attendance/checkrecord!checkin.action";
	}
	
	public static String getAttendanceTakePhotoInUrl() {
		// The photo check-in and check-out actions sit beside the plain checkin and checkout
		// actions on the same checkrecord controller.
		return baseUrl + "/attendance/checkrecord!checkinTakePhoto.action";
	}
	
	public static String getAttendanceTakePhotoOutUrl() {
		return baseUrl + "/attendance/checkrecord!checkoutTakePhoto.action";
	}

	public static String getAttendanceCheckOutUrl() {
		return baseUrl + "/attendance/checkrecord!checkout.action";
	}

	public static String getAttendanceListUrl() {
		return baseUrl + "/attendance/checkrecord!recordList.action";
	}

	public static String getAttendanceDetailUrl() {
		return baseUrl + "/attendance/checkrecord!record.action";
	}

	public static String getAttendanceCauseUrl() {
		return baseUrl + "/attendance/checkrecord!update.action";
	}

	public static String getAttachmentUpdateUrl() {
		return baseUrl + "/geom/geom!updateAttachments.action";
	}

	public static String getUploadReportFileUrl() {
		// The only endpoint here with an .upload suffix; it hangs directly off baseUrl with no
		// controller folder.
		return baseUrl + "/attachmentUpload.upload";
	}

	public static String getCreateReportUrl() {
		return baseUrl + "/report/report!saveReport.action";
	}

	public static String getReportHistoryUrl() {
		return baseUrl + "/report/report!listReports.action";
	}

	public static String getReportDetailUrl() {
		return baseUrl + "/report/report!showcomment.action";
	}

	public static String getShowReportDetailUrl() {
		return baseUrl + "/report/report!showReportComment.action";
	}

	public static String getRelationTaskUrl() {
		return baseUrl + "/report/report!getTaskByReporId.action";
	}

	public static String getPswCodeUrl() {
		return baseUrl + "/pwdfind/!getVerifyCode.action";
	}

	public static String getPswUrl() {
		return baseUrl + "/pwdfind/!getVerifyInfo.action";
	}

	public static String getSmsCodeUrl() {
		// Uses the experience controller, unlike the pwdfind and regenterprise code endpoints.
		return baseUrl + "/experience/experience!getSMVcode.action";
	}

	public static String getRequestCodeUrl() {
		return baseUrl
				+ "/employerRegister/securityCode/securityCode!getSecurityCode.action";
	}
	
	public static String getEmailMobileRequestCodeUrl() {
		return baseUrl
				+ "/employerInviteSendInfo/employer-invite-send-info!createTemplateTableData.action";
	}

	public static String getAttendanceRuleUrl() {
		return baseUrl + "/attendance/checkrecord!getCurrentCheckRule.action";
	}

	public static String getListAttendanceUrl() {
		return baseUrl + "/attendance/checkrecord!getOrganizeRecord.action";
	}

	public static String getTrackPosInfoUrl() {
		return baseUrl + "/locus/locus!searchMonitor.action";
	}

	public static String getTrackDetailUrl() {
		return baseUrl + "/locus/locus!queryLocus.action";
	}

	public static String getTrackContactUrl() {
		return baseUrl + "/locus/locus!searchContact.action";
	}

	public static String getTrackHistoryUrl() {
		return baseUrl + "/locus/locus!searchIsHaveData.action";
	}

	/** Trial and order endpoints live on the market server, not on baseUrl */
	public static String getTryUrl() {
		// The path starts with '/', which matches BASE_MARKET_URL having no trailing slash.
		return BASE_MARKET_URL+"/enterprise/tryout!doTryout.action";
	}

	public static String getAllMealUrl() {
		return BASE_MARKET_URL+"/order/!getAllMeal.action";
	}

	public static String getCurrentUserUrl() {
		// The duty-state query goes to baseUrl, even though its name resembles the market-server
		// account getters around it.
		return baseUrl + "/attendance/checkrecord!dutyState.action";
	}
	
	public static String getInverseLocationUrl() {
		return baseUrl + "/locus/locus!inverseLocation.action";
	}
	
	public static String getSaveOrderUrl(){
		// The order getters (save, list, delete) share the /order/ path on the market server and
		// never change with baseUrl.
		return BASE_MARKET_URL+"/order/!saveOrder.action";
	}
	
	public static String getOrderListUrl(){
		return BASE_MARKET_URL+"/order/!dataOrderList.action";
	}
	
	public static String getDeleteOrderUrl(){
		return BASE_MARKET_URL+"/order/!deleteOrder.action";
	}
	
	public static String getUserOrderStateUrl(){
		// Reads enterprise payment status from the market server's payment controller.
		return BASE_MARKET_URL+"/enterprise/payment!getEnterpriseStatus.action";
	}

	public static String getLoginIdUrl(){
		// This getter and the two after it all use the pwdfind path on baseUrl.
		return baseUrl + "/pwdfind/!getVerifyMessage.action";
	}
	
	public static String getVerifyPhoneCodeUrl(){
		return baseUrl + "/pwdfind/!getVerifyPhoneinfo.action";
	}
	
	public static String getNewLoginUrl(){
		return baseUrl + "/pwdfind/!getPhoneMessage.action";
	}
	
	public static String getShareTrackUrl() {
		// Share action on the locus controller, next to the track queries above.
		return baseUrl + "/locus/locus!shareLocus.action";
	}
	
}
