package com.baidu.cloudsdk;

/**
 * Stand-in for the Baidu cloud SDK's listener: how a share ends.
 */
public interface IBaiduListener {

	void onComplete();

	void onError(Exception e);

	void onCancel();
}
