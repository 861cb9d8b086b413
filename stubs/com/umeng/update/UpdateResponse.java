package com.umeng.update;

import java.io.Serializable;

/**
 * Stand-in for the Umeng update SDK's UpdateResponse (the Umeng SDKs are not served by any
 * registry): the newest version as the version service reports it. The fields carry the names of
 * the keys of the service's JSON reply.
 */
public class UpdateResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Version code of the newest build, compared with the installed versionCode. */
	public int versionCode;
	/** Version name shown to the user. */
	public String version;
	/** What the new version changes. */
	public String updateLog;
	/** Download address of the apk. */
	public String path;
	/** Size of the apk in bytes. */
	public String target_size;
}
