/*
 * Runs the sliding-menu panel: a user header, six channel buttons and a logout row. A channel
 * click highlights its button and asks MainActivity to switch to fragment 0 to 5, with mSelect
 * holding the highlighted index. The header shows the stored nickname and avatar when logged in,
 * else defaults; onResume draws it and is called again after logout and after login returns
 * successfully.
 */
package com.lanvoria.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.AppContent;
import com.common.ImageUtil;
import com.common.Utils;
import com.lanvoria.app.activity.LoginActivity;
import com.lanvoria.app.activity.MainActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.Tencent;

public class LeftFragment extends BaseFragment implements View.OnClickListener {

	private MainActivity mActivity;
	/**
	 * Array index equals the fragment index passed to switchFragment; the order at onCreateView
	 * must match the cases in onClick.
	 */
	private RelativeLayout[] mChannelBtn = new RelativeLayout[6];
	private RelativeLayout mHomeBtn, mSofaBtn, mTestBtn, mProBtn, mIndBtn, mDriveBtn;
	private RelativeLayout mInfoLayout;
	private RelativeLayout mLogoutBtn;
	private ImageLoader mImgLoad;
	private ImageView mAvatarIv;
	private TextView mNameTv;
	private WebView mWv;
	private DisplayImageOptions mImgDio = ImageUtil.getDefaultDio(R.drawable.user);

	/**
	 * mPressColor is opaque; mNormalColor has a zero alpha byte, so an unselected button's
	 * background is fully transparent.
	 */
	private int mPressColor = 0xFFDBB14B;
	private int mNormalColor = 0xFFFFFF;

	/**
	 * Kept in a field, so a recreated view highlights the same button in onCreateView.
	 */
	private int mSelect = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mImgLoad = ImageLoader.getInstance();

		View v = inflater.inflate(R.layout.left_frame, container, false);
		mInfoLayout = (RelativeLayout) v.findViewById(R.id.login_layout);
		mChannelBtn[0] = (RelativeLayout) v.findViewById(R.id.home_btn);
		mChannelBtn[1] = (RelativeLayout) v.findViewById(R.id.sofa_btn);
		mChannelBtn[2] = (RelativeLayout) v.findViewById(R.id.product_btn);
		mChannelBtn[3] = (RelativeLayout) v.findViewById(R.id.test_btn);
		mChannelBtn[4] = (RelativeLayout) v.findViewById(R.id.industry_btn);
		mChannelBtn[5] = (RelativeLayout) v.findViewById(R.id.drive_btn);
		mLogoutBtn = (RelativeLayout) v.findViewById(R.id.logout_layout);
		mAvatarIv = (ImageView) v.findViewById(R.id.user_avatar);
		mNameTv = (TextView) v.findViewById(R.id.user_name);

		mInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					// A logged-in user goes to fragment -1. Otherwise login opens with request
					// code ToReg, which onActivityResult matches.
					if (AppContent.getInstance(mActivity).getLoginState()) {
						mActivity.switchFragment(-1);
					} else {
						// The result comes back to onActivityResult below, which refreshes the
						// header.
						startActivityForResult(new Intent(mActivity, LoginActivity.class), ToReg);
					}
				}
			}
		});

		for (int i = 0; i < mChannelBtn.length; i++) {
			mChannelBtn[i].setOnClickListener(this);
		}
		mChannelBtn[mSelect].setBackgroundColor(mPressColor);
		mLogoutBtn.setOnClickListener(this);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		AppContent app = AppContent.getInstance(mActivity);
		if (app.getLoginState()) {
			String name = MyApplication.getNickname(mActivity);
			String img = MyApplication.getFace(mActivity);
			// Each value is applied only when non-empty, so a missing nickname or avatar leaves
			// what the view already shows.
			if (name != null && !TextUtils.isEmpty(name)) {
				mNameTv.setText(name);
			}
			if (img != null && !TextUtils.isEmpty(img)) {
				mImgLoad.displayImage(img, mAvatarIv, mImgDio);
			}
			mLogoutBtn.setVisibility(View.VISIBLE);
		} else {
			mNameTv.setText("爱搞机");
			mAvatarIv.setImageResource(R.drawable.user);
			mLogoutBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 改变栏目数据
	 * 
	 * @param position
	 */
	private void changeData(int position) {
		// Rapid repeated clicks are dropped, so neither highlight nor fragment changes.
		if (!Utils.isFastDoubleClick()) {
			updateBtnColor(position);
			mActivity.switchFragment(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_btn:
			changeData(0);
			break;
		case R.id.sofa_btn:
			changeData(1);
			break;
		case R.id.product_btn:
			changeData(2);
			break;
		case R.id.test_btn:
			changeData(3);
			break;
		case R.id.industry_btn:
			changeData(4);
			break;
		case R.id.drive_btn:
			changeData(5);
			break;
		case R.id.logout_layout:
			logout();
			break;
		}
	}

	/**
	 * 更新栏目按钮的颜色及选中状态
	 * 
	 * @param position
	 */
	private void updateBtnColor(int position) {
		// Does nothing when the same button is chosen again. Example: from 0 to 3, button 0 turns
		// transparent, button 3 gets mPressColor and mSelect becomes 3.
		if (position != mSelect) {
			mChannelBtn[mSelect].setBackgroundColor(mNormalColor);
			mChannelBtn[position].setBackgroundColor(mPressColor);
			mSelect = position;
		}
	}

	/**
	 * 退出登录
	 */
	private void logout() {
		new AlertDialog.Builder(mActivity).setTitle("确认退出吗？").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The login state is cleared first so the following onResume draws the logged-out
				// header; then the home button is highlighted and fragment 0 shown.
				AppContent.getInstance(mActivity).putLoginState(false);
				onResume();
				Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", mActivity);
				tencent.logout(mActivity);
				updateBtnColor(0);
				mActivity.switchFragment(0);
			}
		}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the login screen started with ToReg redraws the header.
		if (requestCode == ToReg && resultCode == Activity.RESULT_OK)
			onResume();
	}

	private static final int ToReg = 0;

	@Override
	public void refresh() {
	}

}
