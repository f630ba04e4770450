/*
 * Runs a home screen: a pull-to-refresh list of article summaries under a header that holds an
 * auto-rotating image carousel, a row of indicator dots and two tiles. When the view is built,
 * cached summaries and hot items fill the screen first, and network responses then replace them
 * and overwrite the cache. A Timer thread raises mTimerNum every 4 s and posts message 0 to a
 * main-thread Handler, which moves the ViewPager. onPageSelected then updates the slide title, the
 * dot states and whether the sliding menu ignores drags on the header. Message 1 hides the loading
 * view once the list holds data, and mPage against mCountPage decides whether pull-up paging stays
 * enabled.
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
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;

public class HomeFagment2 extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	/**
	 * Set in onAttach, which runs before onCreateView, where it is needed for the cache, the
	 * adapters and the image views.
	 */
	private MainActivity mActivity;
	private SlidingMenu mSlidmenu;
	private PullToRefreshListView mRefresh;
	private LoadErrorRelativeLayout mLoadingStateView;
	private ListView mListView;
	private ArticleSummaryAdapter mAdapter;
	private TextView title;
	private ImageView mLeftBtn, mRightBtn;
	private ImageLoader mImgLoad;
	/**
	 * mPage is the last page that loaded successfully and mCountPage the total page count reported
	 * by the server; both start at 1.
	 */
	private int mPage = 1, mCountPage = 1;
	private ArrayList<ArticleSummaryItem> mData = new ArrayList<ArticleSummaryItem>();
	private ArrayList<HomeSlideMode> mSlideData = new ArrayList<HomeSlideMode>();
	private SlidAdapter mSlidAdapter;
	private DotGridAdapter mDotAdapter;
	private GridView mDotGridView;
	private LinearLayout[] mChoiceLayout = new LinearLayout[2];
	private ImageView[] mChoiceImg = new ImageView[2];
	private TextView[] mChoiceTv = new TextView[2];
	private ArrayList<HomeSlideMode> mChoiceData = new ArrayList<HomeSlideMode>();
	/**
	 * mImgDio is used for the two tiles and mSlidDio for the carousel; both show article_default
	 * until the image arrives.
	 */
	private DisplayImageOptions mImgDio = ImageUtil.getDefaultDio(R.drawable.article_default);
	private DisplayImageOptions mSlidDio = ImageUtil.getDefaultDio(R.drawable.article_default);
	private ViewPager mSlidPage;
	private View mHeadView;
	/**
	 * Holds one carousel ImageView per slide position, filled by SlidAdapter.instantiateItem and
	 * read by SlidAdapter.notifyDataSetChanged.
	 */
	private ArrayList<ImageView> mImgSlid = new ArrayList<ImageView>();
	private TextView sild_title;
	/**
	 * Index of the dot shown as current (disabled); onPageSelected and DotGridAdapter.getView both
	 * rely on it.
	 */
	private int mSelect = 0;
	/**
	 * When a network call returns this value, the pull gesture is closed at once instead of
	 * waiting for the callback.
	 */
	private static final int Frist = 1;
	private FileCache mCache;

	@Override
	public void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
		// Message 0 moves the carousel to mTimerNum after 5 s; onStop removes any such pending
		// message.
		mHandler.sendEmptyMessageDelayed(0, 5000);
		MobclickAgent.onPageStart("MainScreen");
	}
	// 页面轮换的定时器
	public Timer mTimer;
	public TimerTask mTimerTask;

	public void startTimer() {// 开启页面轮换的定时器
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The index is raised on the timer thread; wrapping back to the first slide
				// happens later on the main thread in setmyPagerIndex, both under this fragment's
				// lock.
				synchronized (HomeFagment2.this) {
					mTimerNum++;
				}
				mHandler.sendEmptyMessage(0);
			}
		};
		// First tick after 4 s, then every 4 s. Example with 3 slides: mTimerNum goes 1, 2, 3, and
		// setmyPagerIndex turns 3 back into 0, showing the first slide.
		mTimer.schedule(mTimerTask, 4000, 4000);
	}

	public final int PICTURE = 1;
	/**
	 * Created when the fragment is constructed, so handleMessage runs on that thread and may touch
	 * views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				setmyPagerIndex();// 定时器控制轮换
				break;
			case 1:
				if (mData.size() > 0) {
					// Message 1 is posted 2 s after init and 1 s after each successful list
					// response; while mData stays empty the loading view remains.
					mLoadingStateView.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	public int mTimerNum = 0;// 页面切换的页数

	/**
	 * Synchronized on the fragment, the same lock the timer task takes. With zero slides,
	 * mTimerNum is reset to 0 on every call.
	 */
	public synchronized void setmyPagerIndex() {
		try {
			if (mTimerNum >= mSlideData.size()) {
				mTimerNum = 0;
			}
			mSlidPage.setCurrentItem(mTimerNum, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only pending messages are dropped; the Timer is cancelled in onDestroyView, so ticks
		// after onStop still post message 0.
		mHandler.removeMessages(0);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The timer started with this view ends with it.
		mTimer.cancel();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, or this cast throws; the sliding menu read here is used
		// by onPageSelected.
		mActivity = (MainActivity) activity;
		mSlidmenu = mActivity.mSlidingMenu;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cache is read by init and written by the success callbacks of network and
		// netSlidPageData.
		mCache = new FileCache(mActivity, "lanvoria");
		mImgLoad = ImageLoader.getInstance();
		View v = inflater.inflate(R.layout.home, container, false);
		mRefresh = (PullToRefreshListView) v.findViewById(R.id.lv_list);
		mListView = mRefresh.getRefreshableView();
		mLeftBtn = (ImageView) v.findViewById(R.id.left_btn);
		mRightBtn = (ImageView) v.findViewById(R.id.right_btn);
		title = (TextView) v.findViewById(R.id.title);
		title.setText("爱搞机");
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);

		mLoadingStateView = (LoadErrorRelativeLayout) v.findViewById(R.id.loading_layout);
		mLoadingStateView.loading();

		// 轮播view
		mHeadView = inflater.inflate(R.layout.top_viewpage_layout, null);
		mSlidPage = (ViewPager) mHeadView.findViewById(R.id.home_slid_page);
		sild_title = (TextView) mHeadView.findViewById(R.id.sild_title);
		// 初始化点击栏目
		mChoiceLayout[0] = (LinearLayout) mHeadView.findViewById(R.id.choice_one);
		mChoiceLayout[1] = (LinearLayout) mHeadView.findViewById(R.id.choice_two);
		mChoiceImg[0] = (ImageView) mHeadView.findViewById(R.id.choice_one_img);
		mChoiceImg[1] = (ImageView) mHeadView.findViewById(R.id.choice_two_img);
		mChoiceTv[0] = (TextView) mHeadView.findViewById(R.id.choice_one_txt);
		mChoiceTv[1] = (TextView) mHeadView.findViewById(R.id.choice_two_txt);

		mDotGridView = (GridView) mHeadView.findViewById(R.id.dot_grid);

		// The header is added before setAdapter, which older Android versions require, and is
		// passed as not selectable so list clicks skip it.
		mListView.addHeaderView(mHeadView, null, false);
		mAdapter = new ArticleSummaryAdapter(mActivity, mData);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		// Both adapters read mSlideData directly, so each change to it must be followed by
		// notifying both of them.
		mSlidAdapter = new SlidAdapter();
		mSlidPage.setAdapter(mSlidAdapter);
		mDotAdapter = new DotGridAdapter(mActivity);
		mDotGridView.setAdapter(mDotAdapter);
		// 轮播
		mSlidPage.setOnPageChangeListener(this);

		mRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 刷新
				if (network(1) == Frist) {
					mRefresh.onRefreshComplete();
				}
				netSlidPageData();
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 获取下一页
				if (network(mPage + 1) == Frist) {
					mRefresh.onRefreshComplete();
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		// init shows cached data and starts both requests before the carousel timer begins.
		init();
		startTimer();
		return v;
	}

	/**
	 * 初始化页面模块
	 */
	private void init() {
		// Key "0" is the same key the page-1 response is saved under in network.
		ArrayList<ArticleSummaryItem> al = mCache.loadSummary("0");
		ArrayList<HomeSlideMode> hl = mCache.loadHotData();
		if (al != null) {
			mData.addAll(al);
			mAdapter.notifyDataSetChanged();
		}
		if (hl != null) {
			mSlideData.clear();
			int len = hl.size();
			// Example: 5 items give slides 0 to 2 and tiles from items 3 and 4; 3 items all become
			// slides, and mChoiceData and the tiles keep their earlier contents.
			if (len > 3) {
				mChoiceData.clear();
				for (int i = 0; i < len; i++) {
					if (i < 3) {
						mSlideData.add(hl.get(i));
					} else {
						mChoiceData.add(hl.get(i));
					}
				}
				loadChoiceLayout();
			} else {
				mSlideData.addAll(hl);
			}
			mSlidAdapter.notifyDataSetChanged();
			// One column per slide keeps all dots in a single row, whose width changeSlidGridWidth
			// then sets.
			mDotGridView.setNumColumns(mSlideData.size());
			mDotAdapter.notifyDataSetChanged();
			changeSlidGridWidth(mSlideData.size());
		}
		mHandler.sendEmptyMessageDelayed(1, 2000);
		network(mPage);
		netSlidPageData();
	}

	/**
	 * 加载第一行栏目模块
	 */
	private void loadChoiceLayout() {
		int len = mChoiceData.size();
		// Choice item i is bound to tile i; there are only two tile slots, and items past them are
		// not shown.
		for (int i = 0; i < len && i < mChoiceLayout.length; i++) {
			final HomeSlideMode mod = mChoiceData.get(i);
			mChoiceLayout[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!Utils.isFastDoubleClick()) {
						Intent i = new Intent(mActivity, ArticleDetailActivity.class);
						i.putExtra("tid", mod.tid);
						mActivity.startActivity(i);
					}
				}
			});
			// mod is final so that the click listener above opens the article of this tile.
			mImgLoad.displayImage(mod.img.big, mChoiceImg[i], mImgDio);
			mChoiceTv[i].setText(mod.title);
		}
	}

	/**
	 * 网络请求
	 * 
	 * @param page
	 *            请求的页数
	 */
	private int network(final int page) {
		// Returns the value of HttpUtil.netArticleList, which callers compare with Frist. On
		// success, page 1 saves the raw response under key "0" and clears mData before appending;
		// later pages only append.
		return HttpUtil.netArticleList("", page, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				ArticleSummaryResolve resolve = new ArticleSummaryResolve(t);
				if (resolve.mStatus) {
					if (page == 1) {
						mCache.saveSummary("0", t);
						mData.clear();
					}
					mPage = page;
					mCountPage = resolve.lm.page_count;
					mData.addAll(mData.size(), resolve.mList);
					// Once the last page is loaded, pull-up is turned off. Example: page_count 3,
					// after page 3 the mode becomes PULL_FROM_START; after page 2 it stays BOTH.
					if (mPage >= mCountPage)
						mRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					else
						mRefresh.setMode(PullToRefreshBase.Mode.BOTH);
				}
				// Runs even when the response status is false, so the refresh indicator always
				// stops.
				mRefresh.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
				mHandler.sendEmptyMessageDelayed(1, 1000);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failure leaves mData and mPage unchanged and only stops the indicator.
				mRefresh.onRefreshComplete();
			}
		});
	}

	/**
	 * 请求轮播页的数据
	 */
	private void netSlidPageData() {
		HttpUtil.netGetHot(new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				HomeSlideResolve resolve = new HomeSlideResolve(t);
				// Only a successful response with a list replaces the slides; the raw text is
				// saved for loadHotData at the next start.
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
						loadChoiceLayout();
					} else {
						mSlideData.addAll(resolve.mlist);
					}
					// The first slide's title is set here; onPageSelected sets it on later page
					// changes.
					if (mSlideData.size() > 0) {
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
	 * 改变轮播图标的画廊长度
	 * 
	 * @param slideNum
	 *            轮播图张数
	 */
	private void changeSlidGridWidth(int slideNum) {
		ViewGroup.LayoutParams laParams = mDotGridView.getLayoutParams();
		// Each dot gets 15 dp. Example: at density 2.0, 15 dp is 30 px, so 3 slides give a 90 px
		// wide grid.
		laParams.width = DensityUtil.dp2px(mActivity, 15) * slideNum;
		mDotGridView.setLayoutParams(laParams);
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

	/**
	 * One dot per slide, read from mSlideData; the dot at mSelect is drawn disabled to mark the
	 * current slide.
	 */
	public class DotGridAdapter extends BaseAdapter {

		public DotGridAdapter(Context c) {
			context = c;
		}

		private Context context;

		@Override
		public int getCount() {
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
				convertView = LayoutInflater.from(context).inflate(R.layout.home_gridview_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// Recycled views are reset both ways, so no old disabled state is carried over to
			// another position.
			if (mSelect == position) {
				convertView.setEnabled(false);
			} else {
				convertView.setEnabled(true);
			}
			return convertView;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// On the first slide the header is removed from the menu's ignored views, so a drag there
		// can open the sliding menu; on any other slide the drag is left to the ViewPager.
		switch (position) {
		case 0:
			mSlidmenu.removeIgnoredView(mHeadView);
			break;

		default:
			mSlidmenu.addIgnoredView(mHeadView);
			break;
		}
		if (sild_title != null && mSlideData != null && mSlideData.size() > 0) {
			sild_title.setText(mSlideData.get(position).title);
		}
		// The new dot is marked before the old one is unmarked, then mSelect records the new
		// position. A dot not yet laid out for a changed slide count is drawn by getView from
		// mSelect.
		if (mDotGridView.getChildAt(position) != null) {
			mDotGridView.getChildAt(position).setEnabled(false);
		}
		if (mDotGridView.getChildAt(mSelect) != null) {
			mDotGridView.getChildAt(mSelect).setEnabled(true);
		}
		mSelect = position;
	}

	/**
	 * Pages are plain ImageViews built from mSlideData, with one per slide; a click opens that
	 * slide's article.
	 */
	public class SlidAdapter extends PagerAdapter {

		List<ImageView> mViewCache = new ArrayList<ImageView>();

		@Override
		public int getCount() {
			return mSlideData.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		// Every page is made again on a data change, so that it shows and opens its new slide.
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Each call builds a new view showing article_default until the loaded image replaces
			// it.
			ImageView iv = new ImageView(mActivity);
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setImageResource(R.drawable.article_default);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			// mod is final so the click listener below opens the article for this position.
			final HomeSlideMode mod = mSlideData.get(position);
			mImgLoad.displayImage(mod.img.big, iv, mSlidDio);
			// The latest page made for each position is kept, so that notifyDataSetChanged can
			// reload images into pages that already exist; a gap below it holds this page until its
			// own is made.
			while (mImgSlid.size() <= position) {
				mImgSlid.add(iv);
			}
			mImgSlid.set(position, iv);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!Utils.isFastDoubleClick()) {
						Intent i = new Intent(mActivity, ArticleDetailActivity.class);
						i.putExtra("tid", mod.tid);
						mActivity.startActivity(i);
					}
				}
			});
			// The view is both added to the container and returned as its key, which
			// isViewFromObject matches by identity.
			container.addView(iv);
			return iv;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			int slen = mSlideData.size();
			int ilen = mImgSlid.size();
			int len = 0;
			if (slen > ilen) {
				len = ilen;
			} else {
				len = slen;
			}
			for (int i = 0; i < len; i++) {
				mImgLoad.displayImage(mSlideData.get(i).img.big, mImgSlid.get(i), mSlidDio);
			}
		}

	}

	@Override
	public void refresh() {
	}

}
