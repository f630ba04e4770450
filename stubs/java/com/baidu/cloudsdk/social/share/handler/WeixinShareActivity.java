package com.baidu.cloudsdk.social.share.handler;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Baidu social share SDK's WeChat callback screen. No WeChat answer is read:
 * onCreate hands the intent to handleIntent() and closes.
 */
public class WeixinShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
		finish();
	}

	/**
	 * Returns whether there was an intent to handle.
	 */
	protected boolean handleIntent() {
		return getIntent() != null;
	}
}
