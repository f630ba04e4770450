/*
 * Stores each raw JSON answer as one file in a folder under the app's cache dir, and turns it back
 * into models on load. Each saveX and loadX pair builds the same file name from a fixed prefix and
 * the id, so a load finds what the matching save wrote. save writes UTF-8 and load reads UTF-8. A
 * load parses the text with the same resolver used for a live answer.
 */
package com.cache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import android.content.Context;

import com.database.ArticleDetailMsgResolve;
import com.database.ArticleSummaryResolve;
import com.database.HomeSlideResolve;
import com.jalretix.ArticleDetailMode;
import com.jalretix.ArticleSummaryItem;
import com.jalretix.HomeSlideMode;

/**
 * Keeps raw server answers as files under the app's cache dir and parses them back with the
 * same resolvers as a live answer. A load gives null when nothing usable is stored.
 */
public class FileCache {
	private File mDir;

	public FileCache(Context context, String root) {
		// The folder is created here and again before every save, so a save still works after the
		// folder was removed.
		mDir = new File(context.getCacheDir(), root);
		mDir.mkdirs();
	}

	public String getCachePath() {
		return mDir.getAbsolutePath();
	}

	public void saveSummary(String pid, String json) {
		// pid goes into the file name as given, e.g. pid 5 gives the file summary_5.
		save("summary_" + pid, json);
	}

	public ArrayList<ArticleSummaryItem> loadSummary(String pid) {
		String json = load("summary_" + pid);
		if (json == null) {
			return null;
		}
		ArticleSummaryResolve resolve = new ArticleSummaryResolve(json);
		// A stored answer whose errCode was not 200, or that no longer parses, counts as nothing
		// stored.
		return resolve.mStatus ? resolve.mList : null;
	}

	public void saveHomeHotData(String json) {
		save("home_hot", json);
	}

	public ArrayList<HomeSlideMode> loadHotData() {
		String json = load("home_hot");
		if (json == null) {
			return null;
		}
		HomeSlideResolve resolve = new HomeSlideResolve(json);
		return resolve.mStatus ? resolve.mlist : null;
	}

	public void saveArticleDetail(String tid, String json) {
		save("detail_" + tid, json);
	}

	public ArticleDetailMode loadArticleDetail(String tid) {
		String json = load("detail_" + tid);
		if (json == null) {
			return null;
		}
		ArticleDetailMsgResolve resolve = new ArticleDetailMsgResolve(json);
		return resolve.mStatus ? resolve.detail : null;
	}

	private void save(String name, String data) {
		try {
			mDir.mkdirs();
			// FileOutputStream truncates the file, so a save replaces the whole earlier answer
			// under that name.
			FileOutputStream out = new FileOutputStream(new File(mDir, name));
			out.write(data.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private String load(String name) {
		File f = new File(mDir, name);
		// A missing file, or a folder under that name, gives null before any read is tried.
		if (!f.isFile()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
