/*
 * Builds the home screen: a pull-to-refresh article list whose header holds an image carousel, its
 * row of dots and two featured items. init shows the cached articles and hot items, then fetches
 * article page 1 and the hot list. netSlidPageData splits the hot items into at most three
 * carousel slides, with the rest going to the featured slots. mHandler drives both the 5-second
 * carousel (message 0) and the hiding of the loading view (Frist), and onPageSelected keeps
 * mSelect, the dot states and the slide title in step with the pager. SlidAdapter and
 * DotGridAdapter both size themselves from mSlideData, so every change to it is followed by
 * notifying both.
 */
package com.lanvoria.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cache.FileCache;
import com.common.ImageUtil;
import com.common.Utils;
import com.database.ArticleSummaryResolve;
import com.database.HomeSlideResolve;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.http.HttpUtil;
import com.lanvoria.app.activity.ArticleDetailActivity;
import com.lanvoria.app.activity.MainActivity;
import com.lanvoria.app.activity.SettingActivity;
import com.lanvoria.app.adapter.ArticleSummaryAdapter;
import com.lanvoria.app.view.LoadErrorRelativeLayout;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.library.util.DensityUtil;
import com.jalretix.ArticleSummaryItem;
import com.jalretix.HomeSlideMode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

public class HomeFagment extends BaseFragment implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	// 有数据时隐藏加载视图的消息
	private static final int Frist = 1;
	private MainActivity mActivity;

	private SlidingMenu mSlidmenu;
	/**
	 * mPage is the last article page loaded and mCountPage the server's total; they decide whether
	 * pulling up is allowed.
	 */
	private int mPage = 1, mCountPage = 1;
	private ArrayList<ArticleSummaryItem> mData = new ArrayList<ArticleSummaryItem>();
	private ArticleSummaryAdapter mAdapter;
	private ListView mListView;
	private LoadErrorRelativeLayout mLoadingStateView;
	private PullToRefreshListView mRefresh;
	private ImageView mLeftBtn, mRightBtn;
	private FileCache mCache;
	private TextView title;

	private ViewPager mSlidPage;
	/**
	 * Carousel slides, at most three; read by SlidAdapter, DotGridAdapter and the carousel
	 * handler.
	 */
	private ArrayList<HomeSlideMode> mSlideData = new ArrayList<HomeSlideMode>();
	private TextView sild_title;

	private LinearLayout[] mChoiceLayout = new LinearLayout[2];
	private ImageView[] mChoiceImg = new ImageView[2];
	private TextView[] mChoiceTv = new TextView[2];
	private ImageLoader mImgLoad;
	/**
	 * Hot items after the first three; only the first two of them reach the featured slots.
	 */
	private ArrayList<HomeSlideMode> mChoiceData = new ArrayList<HomeSlideMode>();

	private GridView mDotGridView;
	private DotGridAdapter mDotAdapter;
	private DisplayImageOptions mImgDio = ImageUtil
			.getDefaultDio(R.drawable.article_default);
	private DisplayImageOptions mSlidDio = ImageUtil
			.getDefaultDio(R.drawable.article_default);

	/**
	 * The last ImageView made for each slide position. It is kept after its page is destroyed, so
	 * SlidAdapter.notifyDataSetChanged can reload its image.
	 */
	private ArrayList<ImageView> mImgSlid = new ArrayList<ImageView>();
	private SlidAdapter mSlidAdapter;
	private View mHeadView;
	/**
	 * Index of the current slide; the carousel advances from it, and the dot at this index is
	 * drawn disabled.
	 */
	private int mSelect = 0;

	/**
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
		// Message 0 starts the 5 second carousel. It reposts itself until onStop removes it; a chain
		// left by a pause without a stop is removed first, so that only one runs.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessageDelayed(0, 5000);
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	// 停止轮播
	public void onStop() {
		super.onStop();
		// Ends the carousel chain; message 0 is posted again only from onResume.
		mHandler.removeMessages(0);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	// 主线程更新UI
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// The next slide wraps back to 0. For example, 3 slides with mSelect 2 give page
				// 3, which becomes 0.
				int page = mSelect + 1;
				if (page >= mSlideData.size()) {
					page = 0;
				}
				// With no slides nothing moves, but the message is still reposted below, so the
				// carousel starts once data arrives.
				if (mSlideData.size() > 0) {
					mSlidPage.setCurrentItem(page);
					sild_title.setText(mSlideData.get(page).title);
				}
				synchronized (mActivity) {
					mHandler.sendEmptyMessageDelayed(0, 5000);
				}
				break;
			case Frist:
				if (mData.size() > 0) {
					mLoadingStateView.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
		// The host must be a MainActivity; its sliding menu is used by onPageSelected.
		mSlidmenu = mActivity.mSlidingMenu;
	}

	/**
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
	 *      android.view.ViewGroup, android.os.Bundle)
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mCache = new FileCache(mActivity, "lanvoria"); // 指定根目录
		mImgLoad = ImageLoader.getInstance();
		View v = inflater.inflate(R.layout.home, container, false);
		mRefresh = (PullToRefreshListView) v.findViewById(R.id.lv_list);
		mListView = mRefresh.getRefreshableView();
		mLeftBtn = (ImageView) v.findViewById(R.id.left_btn);
		mRightBtn = (ImageView) v.findViewById(R.id.right_btn);
		title = (TextView) v.findViewById(R.id.title);
		title.setText("雷锋网");
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mLoadingStateView = (LoadErrorRelativeLayout) v
				.findViewById(R.id.loading_layout);
		mLoadingStateView.loading();

		// Inflated without a parent and then added as a non-selectable list header, so the
		// carousel scrolls together with the articles.
		mHeadView = inflater.inflate(R.layout.top_viewpage_layout, null);
		mSlidPage = (ViewPager) mHeadView.findViewById(R.id.home_slid_page);
		sild_title= (TextView) mHeadView.findViewById(R.id.sild_title);
		mChoiceLayout[0] = (LinearLayout) mHeadView
				.findViewById(R.id.choice_one);
		mChoiceLayout[1] = (LinearLayout) mHeadView
				.findViewById(R.id.choice_two);
		mChoiceImg[0] = (ImageView) mHeadView.findViewById(R.id.choice_one_img);
		mChoiceImg[1] = (ImageView) mHeadView.findViewById(R.id.choice_two_img);
		mChoiceTv[0] = (TextView) mHeadView.findViewById(R.id.choice_one_txt);
		mChoiceTv[1] = (TextView) mHeadView.findViewById(R.id.choice_two_txt);
		mDotGridView = (GridView) mHeadView.findViewById(R.id.dot_grid);

		mListView.addHeaderView(mHeadView, null, false);
		mAdapter = new ArticleSummaryAdapter(mActivity, mData);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		mSlidAdapter = new SlidAdapter();
		mSlidPage.setAdapter(mSlidAdapter);
		mDotAdapter = new DotGridAdapter(mActivity);

		mDotGridView.setAdapter(mDotAdapter);
		mSlidPage.setOnPageChangeListener(this);

		mRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down reloads article page 1 and the hot list; a return of 1 from
				// netArticleList ends the indicator at once.
				if (network(1) == 1) {
					mRefresh.onRefreshComplete();
				}
				netSlidPageData();
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pulling up asks for the page after mPage; the list is notified here only when
				// netArticleList returns 1, and otherwise from the callback.
				if (network(mPage + 1) == 1) {
					mRefresh.onRefreshComplete();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		init();
		return v;
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Cached articles live under key "0", the key network saves page 1 under; they are added
		// to mData without clearing it first.
		ArrayList<ArticleSummaryItem> al = mCache.loadSummary("0");
		ArrayList<HomeSlideMode> hl = mCache.loadHotData();
		if (al != null) {
			mData.addAll(al);
			mAdapter.notifyDataSetChanged();
		}
		if (hl != null) {
			mSlideData.clear();
			int len = hl.size();
			// Same split as netSlidPageData: with more than three items, the first three become
			// slides and the rest featured items, so 5 items give 3 slides and 2 featured. With
			// three or fewer, all become slides and mChoiceData keeps its earlier items.
			if (len > 3) {
				mChoiceData.clear();
				for (int i = 0; i < len; i++) {
					if (i < 3) {
						mSlideData.add(hl.get(i));
					} else {
						mChoiceData.add(hl.get(i));
					}
				}
				loadChoiceLayout(); // 精选页面处理
			} else {
				mSlideData.addAll(hl);
			}
			mSlidAdapter.notifyDataSetChanged();
			// One dot column per slide, and the grid width follows the same count.
			mDotGridView.setNumColumns(mSlideData.size());
			mDotAdapter.notifyDataSetChanged();
			changeSlidGridWidth(mSlideData.size());
		}

		mHandler.sendEmptyMessageDelayed(Frist, 2000);

		// mPage is 1 at first creation, so this loads the first article page.
		network(mPage);
		netSlidPageData();
	}

	/**
	 * 加载精选页面
	 */
	private void loadChoiceLayout() {
		int len = mChoiceData.size();
		// Items past the two slots are not shown.
		for (int i = 0; i < len && i < mChoiceLayout.length; i++) {
			final HomeSlideMode mod = mChoiceData.get(i);
			mChoiceLayout[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!Utils.isFastDoubleClick()) { // 防止按钮多次点击
						Intent i = new Intent(mActivity,
								ArticleDetailActivity.class);
						i.putExtra("tid", mod.tid);
						mActivity.startActivity(i);
					}
				}
			});
			// Featured images use mImgDio, and each text shows the item's title.
			mImgLoad.displayImage(mod.img.big, mChoiceImg[i],mImgDio);
			mChoiceTv[i].setText(mod.title);
		}
	}

	/**
	 * 更新第page页数据
	 */
	private int network(final int page) {
		// The article list is requested with an empty channel id, while page 1 is cached under "0"
		// for init to read.
		return HttpUtil.netArticleList("", page,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						ArticleSummaryResolve resolve = new ArticleSummaryResolve(
								t);
						if (resolve.mStatus) {
							if (page == 1) {
								mCache.saveSummary("0", t);
								mData.clear();
							}
							mPage = page;
							mCountPage = resolve.lm.page_count;
							mData.addAll(mData.size(), resolve.mList);
							// At the last page only pull-down stays enabled. For example,
							// page_count 2 with page 2 loaded gives PULL_FROM_START.
							if (mPage >= mCountPage) {
								mRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}else{
								mRefresh.setMode(PullToRefreshBase.Mode.BOTH);
							}
						}
						mRefresh.onRefreshComplete();
						mAdapter.notifyDataSetChanged();
						mHandler.sendEmptyMessageDelayed(Frist, 1000);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A failure only ends the indicator; the list and the loading view are
						// unchanged.
						mRefresh.onRefreshComplete();
					}
				});
	}

	private void netSlidPageData() {
		HttpUtil.netGetHot(new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				HomeSlideResolve resolve = new HomeSlideResolve(t);
				// Only a true status with a non-null list is cached and applied. No failure
				// handler is given, so after an error the slides already shown stay.
				if (resolve.mStatus && resolve.mlist != null) {
					mCache.saveHomeHotData(t);
					mSlideData.clear();
					int len = resolve.mlist.size();
					if (len > 3) {
						mChoiceData.clear();
						for (int i = 0; i < len; i++) {
							if (i < 3) {
								mSlideData.add(resolve.mlist.get(i));
							} else {
								mChoiceData.add(resolve.mlist.get(i));
							}
						}
						loadChoiceLayout(); // 精选页面处理
					} else {
						mSlideData.addAll(resolve.mlist);
					}
					if (mSlideData.size() > 0) {
						// After a reload, the carousel's title label shows the first slide's
						// title.
						sild_title.setText(mSlideData.get(0).title);
					}
					mSlidAdapter.notifyDataSetChanged();
					mDotGridView.setNumColumns(mSlideData.size());
					mDotAdapter.notifyDataSetChanged();
					changeSlidGridWidth(mSlideData.size());
				}
			}
		});
	}

	/**
	 * 动态改变滑动图片GridView的宽度
	 * @param slideNum
	 */
	private void changeSlidGridWidth(int slideNum) {
		ViewGroup.LayoutParams laParams = mDotGridView.getLayoutParams(); // 取控件当前的布局参数
		// Each dot takes 15 dp, so 3 slides make the grid three times dp2px(15) pixels wide.
		laParams.width = DensityUtil.dp2px(mActivity, 15f) * slideNum; // 宽度
		mDotGridView.setLayoutParams(laParams); // 使设置好的布局参数应用到控件
	}

	@Override
	public void refresh() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			mActivity.changeSlidmenu();
			break;
		case R.id.right_btn:
			startActivity(new Intent(mActivity, SettingActivity.class));
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// On the first slide the header is removed from the sliding menu's ignored views, so a
		// swipe there can open the menu; on later slides it is ignored, so swipes turn pages
		// instead.
		switch (position) {
		case 0:
			mSlidmenu.removeIgnoredView(mHeadView);
			break;
		default:
			mSlidmenu.addIgnoredView(mHeadView);
		}
		if (sild_title != null && mSlideData != null && mSlideData.size() > 0) {
			// The title follows the selected slide.
			sild_title.setText(mSlideData.get(position).title);
		}
		// A disabled dot marks the current slide, the same rule getView applies. A dot not yet laid
		// out for a changed slide count is drawn by getView from mSelect.
		if (mDotGridView.getChildAt(position) != null) {
			mDotGridView.getChildAt(position).setEnabled(false);
		}
		if (mDotGridView.getChildAt(mSelect) != null) {
			mDotGridView.getChildAt(mSelect).setEnabled(true);
		}
		// Recorded only after the dot swap, so that the previous selection's dot is re-enabled
		// first.
		mSelect = position;
	}

	public class DotGridAdapter extends BaseAdapter {
		private Context context;

		public DotGridAdapter(Context c) {
			context = c;
		}
		@Override
		public int getCount() {
			// One dot per slide.
			return mSlideData.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.home_gridview_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// The state is set every time, since a recycled convertView may carry the disabled
			// state of another position.
			if (mSelect == position) {
				convertView.setEnabled(false);
			} else {
				convertView.setEnabled(true);
			}
			return convertView;
		}
	}

	/**
	 * Builds one ImageView per slide. The latest view made for each position is recorded in mImgSlid
	 * so later data changes can reload its image.
	 */
	public class SlidAdapter extends PagerAdapter {
		List<ImageView> mViewCache = new ArrayList<ImageView>();

		@Override
		public int getCount() {
			return mSlideData.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the ImageViews themselves, so the key returned by instantiateItem is the
			// view.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view leaves the pager but stays referenced in mImgSlid.
			container.removeView((View) object);
		}

		// Every page is made again on a data change, so that it shows and opens its new slide.
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(mActivity);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			// The default drawable shows until the loader sets the slide image.
			iv.setImageResource(R.drawable.article_default);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			final HomeSlideMode mod = mSlideData.get(position);

			mImgLoad.displayImage(mod.img.big, iv, mSlidDio);
			// mImgSlid holds one view per position; a gap below it holds this view until its own is
			// made.
			while (mImgSlid.size() <= position) {
				mImgSlid.add(iv);
			}
			mImgSlid.set(position, iv); // 记住处理好的图片
			// A click opens the article detail for this slide's tid; Utils.isFastDoubleClick drops
			// repeated taps.
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (!Utils.isFastDoubleClick()) { //防止按钮多次点击
						Intent i = new Intent(mActivity,
								ArticleDetailActivity.class);
						i.putExtra("tid", mod.tid);
						mActivity.startActivity(i);
					}
				}
			});
			container.addView(iv);
			return iv;
		}

		/**
		 * Reloads images for the first min(slides, recorded views) entries. For example, 2 slides
		 * and 3 recorded views update 2 images.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			int slen = mSlideData.size();
			int ilen = mImgSlid.size();
			int len = 0;
			len = slen > ilen ? ilen : slen;
			for (int i = 0; i < len; i++) {
				mImgLoad.displayImage(mSlideData.get(i).img.big, mImgSlid.get(i),mSlidDio);
			}
		}
	}
}
