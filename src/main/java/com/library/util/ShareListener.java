package com.library.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.baidu.cloudsdk.IBaiduListener;

/**
 * Toasts how a share ended and recycles the shared bitmap, if any, once it is done.
 */
public class ShareListener implements IBaiduListener {
	private Context mContext;
	private Bitmap mBitmap;

	public ShareListener(Context context, Bitmap bitmap) {
		mContext = context;
		mBitmap = bitmap;
	}

	@Override
	public void onComplete() {
		done(R.string.share_ok);
	}

	@Override
	public void onError(Exception e) {
		done(R.string.share_error);
	}

	@Override
	public void onCancel() {
		done(R.string.share_cancle);
	}

	private void done(int resId) {
		CustomToast.showToast(mContext, resId, 5000);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}
}
