package com.tencent.tauth;

/**
 * Stand-in for the Tencent (QQ) open SDK's UiError: the reason a sign-in failed.
 */
public class UiError {
	/**
	 * Only errorMessage here; the real UiError also carries errorCode and errorDetail.
	 */
	public String errorMessage;
}
