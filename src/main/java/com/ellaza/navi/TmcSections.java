package com.ellaza.navi;

/**
 * TMC分段信息。
 */
public class TmcSections{
    
    /** 端点位置，范围 [0.0, 1.0]。*/
    public float[] ends;
    /** 端点位置，距离起点的像素数。*/
    public int[] pixels;
    /** 路况状态{@link State} */
    public int[] states;
    /** 路况数组的长度{@link #states} */
    public int length;
    /** 数据类型，表示该结构体有效的数据范围，参见{@link Mode} */
    public int mode;
    
    /** 数据类型，表示该结构体有效的数据范围
    */
    public class Mode {
        /** 0 表示该结构体有效的数据范围为none，即无效数据或者没有TMC数据 */
        public static final int none = 0;

        /** 1 表示该结构体有效的数据范围为 percent，即该结构体参考 {@link TmcSections#ends} */
        public static final int percent = 1;
        /** 2表示该结构体有效的数据范围为 pixel，即该结构体参考 {@link TmcSections#pixels} */
        public static final int pixel = 2;       
    };

    /** 路况状态。 */
    public class State{
        /** 未知 */
        public static final int unknown = 0;
        /** 畅通 */
        public static final int light = 1;
        /** 缓行 */
        public static final int medium = 2;
        /** 拥挤 */
        public static final int heavy = 3;
        /** 堵塞 */
        public static final int blocked = 4;
        /** 无路况。 */
        public static final int none = 5;
    };
    
    /** TmcSections构造函数。
     * @param ends 范围 [0.0, 1.0]。
     * @param pixels 距离起点的像素数。
     * @param states 路况
     */
    private TmcSections(float[] ends, int[] pixels, int[] states){
        // The mode is chosen from the array lengths. An empty states array gives none; if pixels
        // is empty it is percent, using ends; otherwise it is pixel. states and pixels must not be
        // null, or this throws NullPointerException.
        this.ends = ends;
        this.pixels = pixels;
        this.states = states;
        this.length = states.length;
        if(states.length == 0){
            mode = Mode.none;
        }else if(pixels.length == 0){
            mode = Mode.percent;
        }else{
            mode = Mode.pixel;
        }
    }
}
