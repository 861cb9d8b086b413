package com.ellaza.navi;

/**
 *在线路线的TMC设置参数。
 */
public class TmcOptions {
/** 是否启用TMC 重算*/
    public boolean enableTmcReroute;
/** TMC重算检测间隔， 单位：秒。*/
    public int rerouteCheckInterval;
/** 在线路线路况颜色更新间隔。*/
    public int routeColorUpdateInterval;
    /**
     * @param enableReroute    是否启用TMC重算
     * @param rerouteCheckInterval TMC重算检测间隔
     * @param colorUpdateInterval 在线路线路况颜色更新间隔
     */
    public TmcOptions(boolean enableReroute, int rerouteCheckInterval, int colorUpdateInterval) {
        // The values are stored as given, with no range check. rerouteCheckInterval is in seconds.
        this.enableTmcReroute = enableReroute;
        this.rerouteCheckInterval = rerouteCheckInterval;
        this.routeColorUpdateInterval = colorUpdateInterval;
    }
    

}
