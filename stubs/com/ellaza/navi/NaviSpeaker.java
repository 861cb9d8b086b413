/*
 * Stand-in for com.ellaza.navi.NaviSpeaker of the maker's map SDK, which queues prompts for the
 * engine's native speech synthesis. That engine is not part of this build: nothing is spoken.
 */
package com.ellaza.navi;

public class NaviSpeaker {
	public static void enqueue(String text) {
	}
}
