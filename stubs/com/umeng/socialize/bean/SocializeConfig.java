package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Umeng social SDK's share configuration (the Umeng SDKs are not served by any
 * registry): the platforms the share panel offers, in order. It starts with SINA, TENCENT, QZONE,
 * RENREN and DOUBAN; QQ, WEIXIN and WEIXIN_CIRCLE are offered once added.
 */
public class SocializeConfig {
	private final List<SHARE_MEDIA> mPlatforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT,
			SHARE_MEDIA.QZONE, SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN));

	/**
	 * Adds the platforms not offered yet, at the end.
	 */
	public void addPlatform(SHARE_MEDIA... platforms) {
		for (SHARE_MEDIA platform : platforms) {
			if (!mPlatforms.contains(platform)) {
				mPlatforms.add(platform);
			}
		}
	}

	public void removePlatform(SHARE_MEDIA... platforms) {
		mPlatforms.removeAll(Arrays.asList(platforms));
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return new ArrayList<SHARE_MEDIA>(mPlatforms);
	}
}
