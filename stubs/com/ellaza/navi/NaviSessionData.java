/*
 * Stand-in for com.ellaza.navi.NaviSessionData of the maker's map SDK: the guidance state the
 * engine sends with its position-update event. The engine is not part of this build, so nothing
 * fills one; the fields are those the map screen reads.
 */
package com.ellaza.navi;

import android.graphics.Point;

public class NaviSessionData {
	/** Car position in world units (degrees x 100000). */
	public Point carPos;
	/** Car heading in degrees. */
	public int carOri;
	public String roadName;
	public String nextRoadName;
	public boolean hasTurn;
	/** Index of the turn icon, as in RouteDescriptionItem.TurnIconID. */
	public int turnIcon;
	/** Progress towards the turn, 0 to 128. */
	public int turnIconProgress;
	/** Metres to the next turn. */
	public int distanceToTurn;
	/** Metres driven along the route. */
	public int travelledDistance;
	/** Seconds to the destination. */
	public int remainingTime;
}
