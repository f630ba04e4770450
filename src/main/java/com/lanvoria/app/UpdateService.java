/*
 * Downloads the file at the updateurl extra on a background thread into update.apk in the app
 * folder, then opens the system installer for it on the main thread. The service stops itself
 * after each attempt, whether the download worked or not.
 */
package com.lanvoria.app;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;

import com.common.AppDirHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 版本更新：下载 "updateurl" 指向的安装包到应用目录，然后交给系统安装
 */
public class UpdateService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new AsyncTask<String, Void, File>() {
			@Override
			protected File doInBackground(String... url) {
				File file = new File(AppDirHelper.getInstance(UpdateService.this).getAppDir(), "update.apk");
				try {
					// A missing updateurl makes new URL throw MalformedURLException, which is an
					// IOException, so the attempt ends quietly with null.
					InputStream in = new URL(url[0]).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					out.close();
					in.close();
					return file;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(File file) {
				if (file != null) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					// A Service is not an activity, so a new task is needed to start the
					// installer.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				}
				stopSelf();
			}
		}.execute(intent.getStringExtra("updateurl"));
		return START_NOT_STICKY;
	}
}
