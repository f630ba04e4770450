package com.lanvoria.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 列表和详情上的加载区域：加载中、加载出错、无数据三种状态
 */
public class LoadErrorRelativeLayout extends RelativeLayout {

	private ProgressBar mProgress;
	private ImageView mImage;
	private TextView mText;

	public LoadErrorRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context);
		mImage = new ImageView(context);
		mText = new TextView(context);
		box.addView(mProgress);
		box.addView(mImage);
		box.addView(mText);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(box, lp);
	}

	public void loading() {
		setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.GONE);
		mText.setVisibility(View.GONE);
	}

	public void loadDataNull(int textId, int imageId) {
		loadError(textId, imageId);
	}

	public void loadError(int textId, int imageId) {
		setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		mImage.setImageResource(imageId);
		mImage.setVisibility(View.VISIBLE);
		mText.setText(textId);
		mText.setVisibility(View.VISIBLE);
	}
}
