package com.library.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class Core {
	private static final Pattern SRC = Pattern.compile("\\ssrc\\s*=\\s*[\"']?([^\"'\\s>]+)",
			Pattern.CASE_INSENSITIVE);

	/** The src of an img tag, or "" when it has none. */
	public static String resolveImgHtml(String imgTag) {
		Matcher m = SRC.matcher(imgTag);
		return m.find() ? m.group(1) : "";
	}

	/** head followed by the device model, Android version and app version. */
	public static String getSystemInfo(Context context, String head) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return head + "[" + Build.MODEL + ", Android " + Build.VERSION.RELEASE + ", v" + version + "]\n";
	}
}
