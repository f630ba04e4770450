package com.lanvoria.app.webview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose pages hold GestureImageViews: while the shown picture is zoomed, a drag
 * pans the picture instead of turning the page.
 */
public class MyViewPager extends ViewPager {
	private GestureImageView[] mImages;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The picture of each page, in page order. */
	public void setGestureImages(GestureImageView[] images) {
		mImages = images;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int item = getCurrentItem();
		if (mImages != null && item < mImages.length && mImages[item].isZoomed()) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}
}
