/*
 * Shows one channel's article list in a pull-to-refresh list, with the channel chosen by setPid;
 * init and network read that choice each time they run. onCreateView wires the header buttons and
 * the list, then init shows the cached list for the channel and fetches page 1. Pulling down
 * reloads page 1 and pulling up fetches the next page, both through network, whose callback
 * replaces or appends to mData and sets which pull directions are allowed. mHandler hides the
 * loading view after a delay once mData has items.
 */
package com.lanvoria.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cache.FileCache;
import com.database.ArticleSummaryResolve;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.http.HttpUtil;
import com.lanvoria.app.activity.MainActivity;
import com.lanvoria.app.activity.SettingActivity;
import com.lanvoria.app.adapter.ArticleSummaryAdapter;
import com.lanvoria.app.view.LoadErrorRelativeLayout;
import com.jalretix.ArticleSummaryItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class ChannelFagment extends BaseFragment implements View.OnClickListener {

	// 有数据时隐藏加载视图的消息
	private static final int Frist = 1;
	private MainActivity mActivity;
	/**
	 * mPage is the last page loaded and mCountPage the total reported by the server; together they
	 * decide whether pulling up is allowed.
	 */
	private int mPage = 1, mCountPage = 1;
	private ArrayList<ArticleSummaryItem> mData = new ArrayList<ArticleSummaryItem>();
	private ArticleSummaryAdapter mAdapter;
	private ListView mListView;
	private LoadErrorRelativeLayout mLoadingStateView;
	private PullToRefreshListView mRefresh;
	private ImageView mLeftBtn, mRightBtn;
	private String mPid = "0";
	private FileCache mCache;
	private TextView title;
	/**
	 * Parallel arrays indexed by setPid's position: mTitleLabel gives the title and mType the id
	 * stored in mPid. Index 0 gives empty strings for both.
	 */
	private String[] mTitleLabel = { "", "快讯", "评测", "搞机TV", "酷评", "美图" };
	private String[] mType = { "", "8", "4", "15", "10", "6" };
	private String mTitleText = "首页";

	@Override
	public void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	/**
	 * 列表显示主页的数据
	 * 
	 * @param position
	 */
	public void setPid(int position) {
		// position must be 0 to 5, or the array access throws ArrayIndexOutOfBoundsException. The
		// new values are used from the next init or network call.
		mPid = mType[position];
		mTitleText = mTitleLabel[position];
	}

	// 主线程更新UI
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Frist:
				// The check runs after a delay, so it sees items that a response may have added in
				// the meantime; with none, the loading view stays up.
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
		// The host must be a MainActivity, or the cast throws. onClick uses it to toggle the
		// sliding menu.
		mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mCache = new FileCache(mActivity, "lanvoria");
		View v = inflater.inflate(R.layout.home1, container, false);
		mRefresh = (PullToRefreshListView) v.findViewById(R.id.lv_list);
		mListView = mRefresh.getRefreshableView();
		mLeftBtn = (ImageView) v.findViewById(R.id.left_btn);

		mRightBtn = (ImageView) v.findViewById(R.id.right_btn);
		title = (TextView) v.findViewById(R.id.title);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mLoadingStateView = (LoadErrorRelativeLayout) v
				.findViewById(R.id.loading_layout);
		// The loading view stays visible until a Frist message finds items in mData.
		mLoadingStateView.loading();

		mAdapter = new ArticleSummaryAdapter(mActivity, mData);
		mListView.setAdapter(mAdapter);
		mRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A return of 1 from netArticleList ends the pull indicator at once; otherwise the
				// callback ends it.
				if (network(1) == 1) {
					mRefresh.onRefreshComplete();
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Asks for the page after the last one loaded; onSuccess moves mPage forward only
				// when that page parses with a true status.
				if (network(mPage + 1) == 1) {
					mRefresh.onRefreshComplete();
				}
				mAdapter.notifyDataSetChanged();
			}
		});

		init();
		return v;
	}

	/**
	 * 初始化
	 */
	private void init() {
		// The cached list for the current channel replaces mData, so a refresh after setPid does
		// not mix channels; a null result leaves mData as it was.
		ArrayList<ArticleSummaryItem> al = mCache.loadSummary(mPid);
		if (al != null) {
			mData.clear();
			mData.addAll(al);
			mAdapter.notifyDataSetChanged();
		}
		title.setText(mTitleText);

		// The return value is ignored here; the list and the loading view are updated from the
		// callback.
		network(1);
		mHandler.sendEmptyMessageDelayed(Frist, 2000);
	}

	@Override
	public void refresh() {
		// Needs onCreateView to have run first, since init uses mCache, mAdapter and title.
		init();
		mHandler.sendEmptyMessageDelayed(Frist, 1000);
	}

	/**
	 * 更新第page页数据
	 */
	private int network(final int page) {
		return HttpUtil.netArticleList(mPid, page,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						ArticleSummaryResolve resolve = new ArticleSummaryResolve(
								t);
						// A response with a false status changes no data, but the list is still
						// notified and the indicator ended.
						if (resolve.mStatus) {
							// Only page 1 is cached, under the channel id, and only page 1 clears
							// mData; later pages append to it.
							if (page == 1) {
								mCache.saveSummary(mPid, t);
								mData.clear();
							}
							mPage = page;
							mCountPage = resolve.lm.page_count;
							mData.addAll(mData.size(), resolve.mList);
							// Pulling up is turned off at the last page. For example, with
							// page_count 3, loading page 3 sets PULL_FROM_START, while page 2
							// keeps BOTH.
							if (mPage >= mCountPage) {
								mRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}else{
								mRefresh.setMode(PullToRefreshBase.Mode.BOTH);
							}
						}
						mAdapter.notifyDataSetChanged();
						mRefresh.onRefreshComplete();
						mHandler.sendEmptyMessageDelayed(Frist, 1000);
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A failure only ends the pull indicator; mData and the loading view are
						// left as they were.
						mRefresh.onRefreshComplete();
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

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

}
