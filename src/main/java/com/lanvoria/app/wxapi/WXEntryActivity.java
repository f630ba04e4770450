/*
 * Activity extending the imported share activity; its handleIntent only returns the parent's
 * result.
 */
package com.lanvoria.app.wxapi;

import com.baidu.cloudsdk.social.share.handler.WeixinShareActivity;

public class WXEntryActivity extends WeixinShareActivity {

	@Override
	protected boolean handleIntent() {
		return super.handleIntent();
	}

}
