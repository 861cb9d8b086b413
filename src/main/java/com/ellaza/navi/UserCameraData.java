package com.ellaza.navi;

import android.graphics.Point;

/**
 * 用户自定义电子眼数据.
 */
public class UserCameraData extends CameraData {
    
    //用户电子眼名称最大值(汉字最多31个) 
    /**　用户自定义电子眼名称长度 */
    public static final int MAX_USER_CAMERA_NAME_LENGTH = 31;
    
    //用户电子眼自定义数据最大值(汉字最多255个)
    /**　用户自定义电子眼userdata最大长度 */
    public static final int MAX_USER_CAMERA_USERDATA_LENGTH = 255;
    
    /** 用户自定义电子眼名称 */
    public String  name;

    /** 用户自定义的电子眼id */
    public int     id;

    /** 用户自定义数据 */
    public String  userData;

    /**
     * 处理用户自定义电子眼构造函数.
     * @param position 电子眼坐标
     * @param type 电子眼类别
     * @param scale 电子眼有效范围
     * @param name 电子眼名称
     */
    public UserCameraData(final Point position, int type, short scale,
            String name) {
        // Fields this constructor does not take (angle, range, flags and the last argument) are
        // passed to CameraData as 0. id starts as 0, and position must not be null.
        super(position.x, position.y, type, 0, (short)0, scale, 0, 0);
        this.name = name;
        this.id = 0;
        this.userData = null;
    }
    
    /**
     * 处理用户自定义电子眼构造函数.
     * @param position 电子眼坐标
     * @param type 电子眼类别
     * @param scale 电子眼有效范围
     * @param name 电子眼名称
     * @param data 用户自定义数据
     */
    public UserCameraData(final Point position, int type, short scale, final String name, final String data) {
        // This is the same as the constructor above, except userData is kept as given; here an
        // empty string is not turned into null.
        super(position.x, position.y, type, 0, (short) 0, scale, 0, 0);
        this.name = name;
        this.id = 0;
        this.userData = data;
    }
    
    /**
     * 用户自定义电子眼构造函数，空的userdata视为null。
     * @param x 电子眼X坐标
     * @param y 电子眼Y坐标
     * @param type  电子眼类型
     * @param angle 摄像机方向角
     * @param range 范围
     * @param scale 电子眼有效范围
     * @param flags 附加信息
     * @param name 电子眼名称
     * @param id    用户自定义电子眼id
     * @param userdata 用户自定义数据
     */
    private UserCameraData(int x, int y, int type, int angle, short range,
            short scale, int flags, String name, int id, String userdata) {
        super(x, y, type, angle, range, scale, flags, 0);
        this.name = name;
        this.id = id;
        // An empty userdata is stored as null. A null userdata throws NullPointerException here.
        this.userData = (userdata.length() == 0) ? null : userdata;
    }
}
