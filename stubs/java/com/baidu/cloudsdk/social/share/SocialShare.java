package com.baidu.cloudsdk.social.share;

import android.content.Context;

import com.baidu.cloudsdk.IBaiduListener;

/**
 * Stand-in for the Baidu social share SDK's SocialShare. No share service is reached: the content
 * and the target (sinaweibo, tencentweibo, wechat, wechatmoments...) are kept in lastContent and
 * lastMediaType, and the listener is answered onComplete at once.
 */
public class SocialShare {
	public static ShareContent lastContent;
	public static String lastMediaType;

	public static void share(Context context, ShareContent content, String mediaType,
			IBaiduListener listener) {
		lastContent = content;
		lastMediaType = mediaType;
		listener.onComplete();
	}
}
