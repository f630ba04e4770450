package com.lanvoria.app.webview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The picture view of ShowImageActivity: the same view as GestureImageView.
 */
public class DragImageView extends GestureImageView {

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
