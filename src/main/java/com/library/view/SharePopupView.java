package com.library.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.library.util.R;

/**
 * 分享弹出框：各分享平台和收藏按钮，点击交给 OnShareItemClickListener
 */
public class SharePopupView extends PopupWindow implements View.OnClickListener {

	public interface OnShareItemClickListener {
		/** target 为平台名：sinaweibo, tencentweibo, wechat 或 wechatmoments */
		void itemListener(String target);

		void favListener();
	}

	private static final int[] NAMES = { R.string.sinaweibo, R.string.tencentweibo, R.string.wechat,
			R.string.wechatmoments };
	private static final String[] TARGETS = { "sinaweibo", "tencentweibo", "wechat", "wechatmoments" };
	private static final int[] ICONS = { R.drawable.icon_sina, R.drawable.icon_tencent, R.drawable.icon_wechat,
			R.drawable.icon_wechat_friend };
	private View mParent;
	private TextView mFav;
	private OnShareItemClickListener mListener;

	public SharePopupView(Activity activity, View parent) {
		super(activity);
		mParent = parent;
		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.VERTICAL);
		LinearLayout row = new LinearLayout(activity);
		for (int i = 0; i < NAMES.length; i++) {
			TextView item = new TextView(activity);
			item.setText(NAMES[i]);
			item.setGravity(Gravity.CENTER);
			item.setCompoundDrawablesWithIntrinsicBounds(0, ICONS[i], 0, 0);
			item.setTag(TARGETS[i]);
			item.setOnClickListener(this);
			row.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		box.addView(row);
		mFav = new TextView(activity);
		mFav.setText("收藏");
		mFav.setGravity(Gravity.CENTER);
		mFav.setPadding(0, 16, 0, 16);
		mFav.setOnClickListener(this);
		box.addView(mFav);
		setContentView(box);
		setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	public void goneFavBtn() {
		mFav.setVisibility(View.GONE);
	}

	public void setOnClickListener(OnShareItemClickListener listener) {
		mListener = listener;
	}

	public void show() {
		showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		if (v == mFav) {
			mListener.favListener();
		} else {
			mListener.itemListener((String) v.getTag());
		}
	}
}
