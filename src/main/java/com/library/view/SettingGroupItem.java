package com.library.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.util.R;

/**
 * 设置项：左图、文字、说明、右图，均取自 XML 属性
 */
public class SettingGroupItem extends LinearLayout {

	public SettingGroupItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingGroupItem);
		ImageView left = new ImageView(context);
		left.setImageDrawable(a.getDrawable(R.styleable.SettingGroupItem_leftimg));
		TextView text = new TextView(context);
		text.setText(a.getText(R.styleable.SettingGroupItem_text));
		TextView desc = new TextView(context);
		desc.setText(a.getText(R.styleable.SettingGroupItem_desc));
		ImageView right = new ImageView(context);
		right.setImageDrawable(a.getDrawable(R.styleable.SettingGroupItem_rightimg));
		a.recycle();
		addView(left);
		addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(desc);
		addView(right);
	}
}
