package com.library.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.library.util.R;

/**
 * 加载对话框：转动的图片加一行文字
 */
public class LoadDialog extends Dialog {

	private TextView mMsg;

	public LoadDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.progress_dialog);
		mMsg = (TextView) findViewById(R.id.dialog_msg);
		RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(1000);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setInterpolator(new LinearInterpolator());
		findViewById(R.id.progress_img).startAnimation(anim);
	}

	public void setMessage(String text) {
		mMsg.setText(text);
	}
}
