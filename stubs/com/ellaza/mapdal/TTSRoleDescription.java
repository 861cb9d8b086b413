/*
 * Stand-in for com.ellaza.mapdal.TTSRoleDescription of the maker's map SDK: one voice of the
 * speech engine, as TTSManager builds and selects it.
 */
package com.ellaza.mapdal;

public class TTSRoleDescription {
	public int id;
	public String name;
	/** Voice file of the role; null for the default voice. */
	public String fileName;
	public int type;

	public TTSRoleDescription(int id, String name, String fileName, int type) {
		this.id = id;
		this.name = name;
		this.fileName = fileName;
		this.type = type;
	}
}
