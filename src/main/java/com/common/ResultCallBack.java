/*
 * Gives afinal HTTP callbacks the parsed errCode and data of a server answer.
 */
package com.common;

import android.content.Context;

import com.database.ResolveBaseData;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * Reads a server answer into errCode and alldata (the data part as JSON text) in onSuccess, so an
 * override reads them after calling super.onSuccess.
 */
public class ResultCallBack extends AjaxCallBack<String> {
	public int errCode;
	public String alldata;

	public ResultCallBack(Context context) {
	}

	@Override
	public void onSuccess(String t) {
		super.onSuccess(t);
		ResolveBaseData resolve = new ResolveBaseData(t);
		errCode = resolve.errCode;
		// data is turned back into compact JSON text for callers to parse with their own resolver;
		// errCode stays 0 when the answer lacks it or is not JSON.
		alldata = resolve.data == null ? null : resolve.data.toString();
	}
}
