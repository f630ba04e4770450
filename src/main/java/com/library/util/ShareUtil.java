package com.library.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;

/**
 * 分享: hands the content to the share service, which answers the listener.
 */
public class ShareUtil {

	/**
	 * @param target sinaweibo, tencentweibo, wechat or wechatmoments
	 */
	public static void share(String summary, String title, String url, String target,
			Bitmap bitmap, Activity activity, IBaiduListener listener) {
		SocialShare.share(activity, new ShareContent(title, summary, url, bitmap), target, listener);
	}
}
