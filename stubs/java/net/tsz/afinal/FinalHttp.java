package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Stand-in for afinal's FinalHttp: each request runs with HttpURLConnection on its own background
 * thread, and its answer (the body as text) or failure reaches the callback on the main thread.
 */
public class FinalHttp {

	public void get(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		String q = params == null ? "" : params.toString();
		send(q.length() == 0 ? url : url + (url.indexOf('?') < 0 ? "?" : "&") + q, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		send(url, params == null ? new AjaxParams() : params, callBack);
	}

	private void send(final String url, final AjaxParams body, final AjaxCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		Thread t = new Thread() {
			public void run() {
				String text = null;
				Throwable error = null;
				int code = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					if (body != null) {
						conn.setRequestMethod("POST");
						body.writeTo(conn);
					}
					code = conn.getResponseCode();
					if (code != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + code);
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					in.close();
					text = out.toString("UTF-8");
				} catch (Throwable e) {
					error = e;
				}
				final String result = text;
				final Throwable failure = error;
				final int errorNo = code;
				main.post(new Runnable() {
					public void run() {
						if (failure == null) {
							callBack.onSuccess(result);
						} else {
							callBack.onFailure(failure, errorNo, String.valueOf(failure.getMessage()));
						}
					}
				});
			}
		};
		t.setDaemon(true);
		t.start();
	}
}
