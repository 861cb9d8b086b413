/*
 * Defines the string keys used to read fields from server responses, grouped by topic: general
 * result fields, attendance rules, collection points and custom fences, schedule and feedback
 * entries, and the ids of customer, competitive and store records. Some values are written as
 * dotted or indexed paths, such as "geobaseinfo.geoName" or "geometrys[0].geoText", and the rest
 * are plain names. The class holds only constants and has no state or behaviour.
 */
package com.ellaza.filedwork.model;

/**
 * Description : 服务器返回字段key.
 * PackageName : com.ellaza.filedwork.model
 */
public class MBResponseKeyCode {

    /**
     * RESULT and MESSAGE are the same names as the result and message fields that each response
     * bean in the parser package carries next to its data.
     */
    public static final String RESULT = "result";
    public static final String MESSAGE = "message";
    public static final String NAME = "name";
    public static final String ID = "id";
    public static final String PHONE = "phone";

    public static final String STATUS = "status";
    public static final String TASKS = "tasks";
    public static final String CREATE_TIME = "createTime";

    //考勤规则
    public static final String LON_LAT = "lonlat";
    public static final String POINT = "POINT";


    //采集点
    public static final String GEONAME = "geoName";
    //自定义围栏名称
    public static final String FENCE_NAME = "fenceName";
    //自定义围栏地理几何描述
    public static final String FENCE_GEO_DEC = "geoText";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    public static final String TASK_TYPE = "taskType";
    public static final String CHECKIN_TIME = "checkinTime";
    public static final String CHECKOUT_TIME = "checkoutTime";
    //客户端Id
    public static final String CLIENT_ID = "clientId";
    //工单Id
    public static final String FEEDBACK_MODEL_ID = "feedbackModelId";
    public static final String EXECUTOR_ID = "executorId";
    public static final String DURATION_TIME = "durationTime";


    //日程，如日历
    public static final String IS_TOP = "isTop";
    public static final String CHILD_MODULE = "childModule";
    public static final String DESCRIPTION = "description";
    /**
     * These values use snake case, unlike the camel-case keys around them, so each must be copied
     * exactly as written when matching a response.
     */
    public static final String FEEDBACK_CHECKIN = "feedback_checkin";
    public static final String FEEDBACK_WRITE = "feedback_write";
    public static final String FEEDBACK_CHECKOUT = "feedback_checkout";
    public static final String FEEDBACK_DETAIL = "detail";
    public static final String TASK_FINISH = "task_finish";
    public static final String CLIENT_NAME = "clientName";
    public static final String CLASSIFY_ID = "classifyId";
    public static final String CLASSIFY_NAME = "classifyName";
    /**
     * GEO_TEXT ("geo_text") and FENCE_GEO_DEC ("geoText") are different strings, as are GEO_NAME
     * ("geo_name") and GEONAME ("geoName"), so one cannot stand in for the other.
     */
    public static final String GEO_TEXT = "geo_text";
    /**
     * The "geobaseinfo." prefix places these keys under one nested object, while the "geo_" keys
     * nearby are flat names.
     */
    public static final String GEO_STATUS = "geobaseinfo.geoStatus";
    public static final String GEO_CUSTOMER_TYPE = "geo_customer_type";
    public static final String GEO_PROPERTY_CONTENT = "proterty_content";
    public static final String GEO_PHONE = "geo_phone";
    public static final String GEO_ADDRESS = "geo_address";
    public static final String GEO_COLLECT_NAME = "geobaseinfo.geoName";
    public static final String GEO_NAME = "geo_name";
    public static final String GEO_BASE_ID = "geobaseinfo.geoId";
    public static final String GEO_CLASSIFY_ID = "geobaseinfo.classify.classifyId";
    public static final String GEO_CITY_ID = "geobaseinfo.city.cityId";
    /**
     * The "[0]" index selects the first entry of the geometrys list, so these two keys reach only
     * the first geometry's name and text.
     */
    public static final String GEO_METRY_NAME = "geometrys[0].metryName";//地理元素名称
    public static final String GEO_METRYS = "geometrys[0].geoText";//地理元素描述
    public static final String GEO_DEFINITION_Name = "definitionName";//生成区域名称
    public static final String GEO_DISTANCE = "geo_distance";//当前位置距离目标点

    /**
     * The customer, competitive and store groups repeat the same three sub-keys, geoId, executorId
     * and taskId, under a different prefix each.
     */
    public static final String CUSTOMER_ID = "customer.geoId";
    public static final String CUSTOMER_EXECUTOR_ID = "customer.executorId";
    public static final String CUSTOMER_TASK_ID = "customer.taskId";

    public static final String COMPETITIVE_ID = "competitive.geoId";
    public static final String COMPETITIVE_EXECUTOR_ID = "competitive.executorId";
    public static final String COMPETITIVE_TASK_ID = "competitive.taskId";
    public static final String STORE_ID = "store.geoId";
    public static final String STORE_EXECUTOR_ID = "store.executorId";
    public static final String STORE_TASK_ID = "store.taskId";
}
