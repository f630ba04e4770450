package com.library.image;

import android.graphics.Bitmap;

/**
 * Answers of DownImageUtil, on the main thread.
 */
public class ImageCallBack {

	/** The decoded picture, or null when it could not be fetched or decoded. */
	public void getBitMap(Bitmap bitmap) {
	}

	/** Whether the picture was saved to the path of the ImageInfo. */
	public void saveBitmap(boolean ok) {
	}
}
