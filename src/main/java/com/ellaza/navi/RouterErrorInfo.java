/*
 * Carries the result of a route computation as an integer code from Type plus an optional text
 * message. Type.None (0) means success, with additionalMessage left empty. The other codes name
 * what failed, such as setting the origin, destination or a waypoint, missing data, authorization
 * or a mismatched guid.
 */
package com.ellaza.navi;

/** 路线错误信息。
 */
public class RouterErrorInfo {
    
    /** 为外部提供的 ErrType 常量池。 */
    public class Type {
        /** 正确，错误信息为空。 */
        public static final int None = 0;
        /** 起终点距离太近，提示起终点距离太近 */
        public static final int OriDestTooNear = 1;
        /** 设置起点失败，提示底层内部错误 */
        public static final int SetOriFailed = 2;
        /** 设置终点失败，提示底层内部错误 */
        public static final int SetDestFailed = 3;
        /** 算路失败，提示底层内部错误 */
        public static final int ComputeFailed = 4;
        /** 缺少文件，提示底层内部错误 */
        public static final int MissingSubfiles = 5;
        /** 内存不足 */
        public static final int NotEnoughMemory = 6;
        /** 网络错误 */
        public static final int NetworkError = 7;
        /** 设置起点无数据 */
        public static final int oriNoData = 8;
        /** 设置终点无数据 */
        public static final int destNoData = 9;
        /** 设置通过点无数据 */
        public static final int waypointNoData = 10;
        /** 起点授权错误 */
        public static final int oriAuthError = 11;
        /** 终点授权错误 */
        public static final int destAuthError = 12;
        /** 通过点授权错误 */
        public static final int waypointAuthError = 13;
        /** 非法调用 */
        public static final int illegalCall = 14;
        /** 起点guid不匹配 */
        public static final int oriGuidMismatch = 15;
        /** 终点guid不匹配 */
        public static final int destGuidMismatch = 16;
        /** 通过点guid不匹配 */
        public static final int waypointGuidMismatch = 17;
        /** 基础数据数据无效或者缺少*/
        public static final int baseDataInvalidOrMissing = 18;
    }
    /** 错误码第一个字段，See {@link Type} */
    public int errCode = 0;
    /** 错误码的第二个字段，附加信息。
     */
    public String additionalMessage = null;
    /**
     * Private, so no other Java class can create one. Both fields are set directly from the
     * arguments, with errType stored as errCode.
     */
    private RouterErrorInfo(final int errType, final String errString) {
        this.errCode = errType;
        this.additionalMessage = errString;
    }
}
