package com.ellaza.filedwork.util;

import com.ellaza.filedwork.R;

/**
 * Pictures of the navigation engine's turn signs.
 */
public class MNaviElements {

	/**
	 * The turn icon for each RouteDescriptionItem.TurnIconID from 0 (none) to 48, indexed by the
	 * id itself; the left-hand rotary ids of 1000 and up have no entry.
	 */
	public static final int[] imgActions = {
			R.drawable.turn_icons0, R.drawable.turn_icons1, R.drawable.turn_icons2, R.drawable.turn_icons3, R.drawable.turn_icons4,
			R.drawable.turn_icons5, R.drawable.turn_icons6, R.drawable.turn_icons7, R.drawable.turn_icons8, R.drawable.turn_icons9,
			R.drawable.turn_icons10, R.drawable.turn_icons11, R.drawable.turn_icons12, R.drawable.turn_icons13, R.drawable.turn_icons14,
			R.drawable.turn_icons15, R.drawable.turn_icons16, R.drawable.turn_icons17, R.drawable.turn_icons18, R.drawable.turn_icons19,
			R.drawable.turn_icons20, R.drawable.turn_icons21, R.drawable.turn_icons22, R.drawable.turn_icons23, R.drawable.turn_icons24,
			R.drawable.turn_icons25, R.drawable.turn_icons26, R.drawable.turn_icons27, R.drawable.turn_icons28, R.drawable.turn_icons29,
			R.drawable.turn_icons30, R.drawable.turn_icons31, R.drawable.turn_icons32, R.drawable.turn_icons33, R.drawable.turn_icons34,
			R.drawable.turn_icons35, R.drawable.turn_icons36, R.drawable.turn_icons37, R.drawable.turn_icons38, R.drawable.turn_icons39,
			R.drawable.turn_icons40, R.drawable.turn_icons41, R.drawable.turn_icons42, R.drawable.turn_icons43, R.drawable.turn_icons44,
			R.drawable.turn_icons45, R.drawable.turn_icons46, R.drawable.turn_icons47, R.drawable.turn_icons48,
	};
}
