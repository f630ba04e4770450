package com.baidu.cloudsdk.social.share;

import android.graphics.Bitmap;

/**
 * Stand-in for the Baidu social share SDK's ShareContent: what is shared.
 */
public class ShareContent {
	public final String title;
	public final String content;
	public final String linkUrl;
	public final Bitmap image;

	public ShareContent(String title, String content, String linkUrl, Bitmap image) {
		this.title = title;
		this.content = content;
		this.linkUrl = linkUrl;
		this.image = image;
	}
}
