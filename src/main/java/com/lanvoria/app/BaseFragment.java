package com.lanvoria.app;

import android.support.v4.app.Fragment;

/**
 * 可刷新的fragment
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * 刷新自己
	 */
	public abstract void refresh();

}
