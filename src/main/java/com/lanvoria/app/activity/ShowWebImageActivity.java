/*
 * Turns the picture addresses of a web article into the extras that ShowImageActivity2 takes, then
 * lets it run.
 */
package com.lanvoria.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jalretix.ImageListMode;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The pictures of an article page (assets/imageload.js): extra image_urls is a JSON array of
 * their addresses, position the tapped one. Shown by ShowImageActivity2, as its imglist and
 * imgurl.
 */
public class ShowWebImageActivity extends ShowImageActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		ArrayList<ImageListMode> list = new ArrayList<ImageListMode>();
		// On bad JSON the list keeps the addresses added before the error.
		try {
			JSONArray urls = new JSONArray(intent.getStringExtra("image_urls"));
			for (int i = 0; i < urls.length(); i++) {
				list.add(new ImageListMode(urls.getString(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent.putParcelableArrayListExtra("imglist", list);
		int position = intent.getIntExtra("position", 0);
		// A position at or past the end of the list leaves imgurl unset and passes only imglist.
		if (position < list.size()) {
			intent.putExtra("imgurl", list.get(position).path);
		}
		// super.onCreate comes last so that the rewritten extras are already in the intent when
		// the parent's onCreate runs.
		super.onCreate(savedInstanceState);
	}
}
