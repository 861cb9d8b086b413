/*
 * Holds one driving-description entry of a route: road name, display text, distance still left to
 * the destination, turn icon code, position and whether it is a child entry. The constructor is
 * private, so other Java classes cannot build instances; RouteBase.getDescriptionItem returns
 * them. TurnIconID lists the codes that iconId takes.
 */
package com.ellaza.navi;

import android.graphics.Point;

/**详细描述信息*/

public class RouteDescriptionItem {

    /**距离，描述距离路线终点还有多远。
    即 getLength-distance得到的是实际已行驶路线的长度*/

    public int distance;
    /**道路名称*/
    public String title;
    /**
     * 对路线的显示描述：
     * 点描述格式：
     * 进入<”某路”> 
     * 一般道路描述格式：
     * 沿xxx道路xx米-> 
     * 在<”下一点（可能为一般道路、立交或渡轮），下下点（可能是一般道路）”>处
     */
    public String subtitle;
    /**路线拐点类型，0表示无效值，1表示到达，DR表示当前正沿着道路方向，其余值的意义请参考TurnIconID*/
    public int iconId;
    /**拐点或IC（立交）等的位置*/
    public Point position;
    /**该描述项是否是子描述项*/
    public boolean isChild;

    /**
     * Takes the position as separate x and y values and builds a new Point, so each item owns its
     * own position object. The id argument is stored as iconId.
     */
    private RouteDescriptionItem(String title, String subtitle, int distance, int id, int x, int y, boolean isChild) {
        this.title = title;
        this.subtitle = subtitle;
        // Example: on a route whose getLength is 12000 and an item whose distance is 3500, 12000 -
        // 3500 = 8500 has already been driven.
        this.distance = distance;
        this.iconId = id;
        this.position = new Point(x, y);
        this.isChild = isChild;
    }

    /**
     * 路线拐点类型
     */
    public class TurnIconID {
        /** 无 */
        public static final int None = 0;
        /** 到达 */
        public static final int Arrival = 1;
        /** 调头 */
        public static final int TurnAround = 2;
        /**并入主干道*/
        public static final int EnterMainRoute = 3;
        /**进入环岛*/
        public static final int EnterRotary = 4;
        /** 直行*/
        public static final int GoStraight = 5;
        /** 离开主干道*/
        public static final int LeaveMainRoute = 6;
        /** 离开环岛*/
        public static final int LeaveRotary = 7;
        /**左转*/
        public static final int TurnLeft = 8;
        /** 右转 */
        public static final int TurnRight = 9;
        /** 左前方*/
        public static final int TurnSlightlyLeft = 10;
        /** 右前方*/
        public static final int TurnSlightlyRight = 11;
        /**
         * The rotary codes are consecutive: RotaryN equals 11 + N, so Rotary3 is 14 and Rotary9 is
         * 20.
         */
        public static final int Rotary1 = 12;
        public static final int Rotary2 = 13;
        public static final int Rotary3 = 14;
        public static final int Rotary4 = 15;
        public static final int Rotary5 = 16;
        public static final int Rotary6 = 17;
        public static final int Rotary7 = 18;
        public static final int Rotary8 = 19;
        public static final int Rotary9 = 20;
        public static final int KeepLeft = 21;
        public static final int KeepRight = 22;
        public static final int TurnHardLeft = 23;
        public static final int TurnHardRight = 24;
        public static final int TurnLeftKeepLeft = 25;
        public static final int TurnLeftKeepRight = 26;
        public static final int TurnRightKeepLeft = 27;
        public static final int TurnRightKeepRight = 28;
        public static final int EnterTunnel = 29;
        public static final int TakeFerry = 30;
        public static final int Start = 31;
        public static final int WayPoints1 = 32;
        public static final int WayPoints2 = 33;
        public static final int WayPoints3 = 34;
        public static final int IC = 35;
        public static final int DR = 36;
        public static final int Overpass = 37;
        public static final int WindOverpass = 38;
        public static final int StraightKeepLeft = 39;
        public static final int StraightKeepRight = 40;
        /**
         * No codes are defined for 41 or 42, so a value there matches no constant in this class.
         */
        public static final int Stair = 43;
        public static final int Underpass = 44;
        public static final int Footbridge = 45;
        public static final int Square = 46;
        public static final int Bridge = 47;
        public static final int Park = 48;
        
        /**左侧行驶进入环形路时的图标*/
        public static final int EnterRotaryOnLeftHand = 1004;
        /**左侧行驶驶出环形路时的图标*/
        public static final int LeaveRotaryOnLeftHand = 1007;
        /**左侧行驶环形路第1条路时的图标*/
        public static final int Rotary1OnLeftHand = 1012;
        /**
         * Each left-hand code is the matching right-hand code plus 1000. Rotary2 is 13 and
         * Rotary2OnLeftHand is 1013, and the same holds for EnterRotary, LeaveRotary and
         * TurnAround.
         */
        public static final int Rotary2OnLeftHand = 1013;
        public static final int Rotary3OnLeftHand = 1014;
        public static final int Rotary4OnLeftHand = 1015;
        public static final int Rotary5OnLeftHand = 1016;
        public static final int Rotary6OnLeftHand = 1017;
        public static final int Rotary7OnLeftHand = 1018;
        public static final int Rotary8OnLeftHand = 1019;
        public static final int Rotary9OnLeftHand = 1020;
        /**左侧行驶调头时的图标*/
        public static final int TurnAroundOnLeftHand = 1002;
    }
    ;
}
