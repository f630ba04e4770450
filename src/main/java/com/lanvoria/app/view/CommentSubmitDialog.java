/*
 * Shows a text box for an article comment and sends it with the user's token when send is tapped.
 * A null cid posts a new comment; any other cid posts a reply with type 2 that quotes that
 * comment. On a good answer the dialog closes and the listener from setFreshLintener is called
 * with the loading view.
 */
package com.lanvoria.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.database.ResolveBaseData;
import com.http.HttpUtil;
import com.lanvoria.app.MyApplication;
import com.lanvoria.app.R;
import com.library.util.CustomToast;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 评论输入框：发送成功后关闭并通知刷新
 */
public class CommentSubmitDialog extends Dialog {

	private Activity mActivity;
	private String mTid, mCid;
	private View mLoadingView;
	private EditText mInput;
	private View.OnClickListener mFreshListener;

	/** cid 不为空时作为引用回复发送，quote 显示在输入框提示里 */
	public CommentSubmitDialog(Activity activity, String tid, String cid, String quote, int theme,
			LoadErrorRelativeLayout loadingView) {
		super(activity, theme);
		mActivity = activity;
		mTid = tid;
		mCid = cid;
		mLoadingView = loadingView;
		setContentView(R.layout.comment_submit_dialog);
		mInput = (EditText) findViewById(R.id.submit_input);
		mInput.setHint(quote);
		findViewById(R.id.submit_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String detail = mInput.getText().toString();
				// Only empty text is refused; text made only of spaces is sent.
				if (TextUtils.isEmpty(detail)) {
					CustomToast.showToast(mActivity, "评论内容不能为空", 5000);
				} else {
					send(detail);
				}
			}
		});
	}

	/** 发送成功后以加载区域为参数调用 listener */
	public void setFreshLintener(View.OnClickListener listener) {
		mFreshListener = listener;
	}

	private void send(String detail) {
		AjaxCallBack<String> call = new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String str) {
				super.onSuccess(str);
				ResolveBaseData resolve = new ResolveBaseData(str);
				if (resolve.mStatus) {
					CustomToast.showToast(mActivity, "评论成功", 5000);
					dismiss();
					// setFreshLintener must have been called before a success, because
					// mFreshListener is used here without a null check.
					mFreshListener.onClick(mLoadingView);
				} else {
					// errMsg is the ErrorHashMap text for the code, or else the server's own
					// message.
					CustomToast.showToast(mActivity, resolve.errMsg, 5000);
				}
			}
		};
		String token = MyApplication.getToken(mActivity);
		if (mCid == null) {
			HttpUtil.netSubmitComment(token, mTid, detail, call);
		} else {
			HttpUtil.netSubmitComment(token, mTid, mCid, detail, "2", call);
		}
	}
}
