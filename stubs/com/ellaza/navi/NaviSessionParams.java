/*
 * Stand-in for com.ellaza.navi.NaviSessionParams of the maker's map SDK: the settings
 * NaviSession.init is given.
 */
package com.ellaza.navi;

public class NaviSessionParams {
	/** Bit set of the engine modules to start. */
	public int modules;
	public int expandViewWidth;
	public int expandViewHeight;
	public int expandViewSmallFontSize;
	public int expandViewBigFontSize;
	public boolean useNaviCoreGPS;
	public boolean autoTakeRoute;
	public boolean autoReroute;
	public boolean allowManualStartMode;
	public boolean debugGPSMode;
}
