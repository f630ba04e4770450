/*
 * Builds the sliding picture header from a ViewPager whose pages come from two lists kept side by
 * side: mUrls gives each page's picture and mTids the article a tap opens. setData swaps the
 * pictures and rebuilds the pages. setTid only swaps the ids, which a tap reads at the moment it
 * happens.
 */
package com.lanvoria.app.home;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.ImageUtil;
import com.lanvoria.app.MyApplication;
import com.lanvoria.app.R;
import com.lanvoria.app.activity.ArticleDetailActivity2;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页列表头部的图片轮播，点击打开对应文章
 */
public class HomePictureHolder {

	private MyApplication mApp = MyApplication.getApplication();
	/**
	 * The field initializers inflate the layout with the application context as soon as the holder
	 * is built.
	 */
	private View mRootView = View.inflate(mApp, R.layout.home_picture, null);
	private List<String> mUrls = new ArrayList<String>();
	private List<String> mTids = new ArrayList<String>();
	private PagerAdapter mAdapter = new PagerAdapter() {

		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager drop and rebuild every page after
			// notifyDataSetChanged, so new addresses show at once.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView img = new ImageView(mApp);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(mUrls.get(position), img,
					ImageUtil.getDefaultDio(R.drawable.article_default));
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mApp, ArticleDetailActivity2.class);
					// mTids needs an entry at each picture's position, or a tap throws
					// IndexOutOfBoundsException.
					intent.putExtra("tid", mTids.get(position));
					// Starting an activity from the application context needs a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mApp.startActivity(intent);
				}
			});
			container.addView(img);
			return img;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	public HomePictureHolder() {
		((ViewPager) mRootView.findViewById(R.id.home_pager)).setAdapter(mAdapter);
	}

	public View getRootView() {
		return mRootView;
	}

	public void setData(List<String> urls) {
		mUrls = urls;
		mAdapter.notifyDataSetChanged();
	}

	public void setTid(List<String> tids) {
		mTids = tids;
	}
}
