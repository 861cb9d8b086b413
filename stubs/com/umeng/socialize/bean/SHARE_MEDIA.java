package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK's SHARE_MEDIA (the Umeng SDKs are not served by any registry):
 * the platforms a share can go to, those the app's umeng_socialize resources name.
 */
public enum SHARE_MEDIA {
	SINA, TENCENT, QZONE, QQ, RENREN, DOUBAN, WEIXIN, WEIXIN_CIRCLE
}
