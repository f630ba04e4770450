/*
 * Helpers for loading pictures: display options for ImageLoader and the sample size for decoding a
 * large bitmap.
 */
package com.common;

import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageUtil {

	/**
	 * Options for ImageLoader: resId shows while loading, for an empty address and on failure;
	 * the picture is kept in the memory and disc caches.
	 */
	public static DisplayImageOptions getDefaultDio(int resId) {
		return new DisplayImageOptions.Builder().showStubImage(resId)
				.showImageForEmptyUri(resId).showImageOnFail(resId)
				.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * The largest power of 2 that, as inSampleSize, still leaves the decoded picture at least
	 * reqWidth x reqHeight. options must hold the bounds (outWidth/outHeight).
	 */
	public static int calculateWandHInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		int halfWidth = options.outWidth / 2;
		int halfHeight = options.outHeight / 2;
		// Example: a 1000x800 picture with 200x200 asked gives halves of 500x400, so 1 becomes 2;
		// 250x200 makes it 4; 125 is below 200 and stops the loop, so 4 decodes to 250x200. A
		// picture smaller than twice the asked size gives 1.
		while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
