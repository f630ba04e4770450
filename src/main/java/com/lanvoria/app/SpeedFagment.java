/*
 * Lists the articles of one channel, chosen by setPid, in a pull-to-refresh list. init first shows
 * the page-1 list saved in FileCache for that channel, then requests page 1 from the server. A
 * successful page-1 response is saved back to the cache and replaces the list. Later pages are
 * appended, and pull-up is turned off once the last page has loaded. Delayed handler messages hide
 * the loading overlay, but only once the list has items.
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
import com.lanvoria.app.adapter.ArticleSpeedAdapter;
import com.lanvoria.app.view.LoadErrorRelativeLayout;
import com.jalretix.ArticleSummaryItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class SpeedFagment extends BaseFragment implements View.OnClickListener  {
	private PullToRefreshListView mRefresh;
	private ListView mListView;
	private ArticleSpeedAdapter mAdapter ;
	private MainActivity mActivity;
	private LoadErrorRelativeLayout mLoadingStateView;
	private ImageView mLeftBtn;
	private ImageView mRightBtn;
	private int mPage = 1;
	private int mCountPage = 1;
	private ArrayList<ArticleSummaryItem> mData = new ArrayList<ArticleSummaryItem>();
	/**
	 * The channel is "8" with the title "首页" until setPid is called.
	 */
	private String mPid = "8";
	private TextView title;
	/**
	 * The two arrays are parallel. setPid reads both at the same position.
	 */
	private String[] mTitleLabel = { "", "快讯", "评测", "搞机TV", "酷评", "美图" };
	private String[] mType = { "", "8", "4", "15", "10", "6" };
	private String mTitleText = "首页";
	//快讯：8 评测：4 搞机TV：15 酷评：10 美图：6
	private static final int Frist = 1;
	private FileCache mCache;
	/**
	 * The handler binds to the thread that creates the fragment. Each message hides the loading
	 * view only if the list is non-empty; otherwise the view stays as it is.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Frist:
				if(mData.size() > 0){
					mLoadingStateView.setVisibility(View.GONE);
				}
				break;
			}
		}
	};
	@Override
	public void refresh() {
		// init already schedules a check after 2 seconds. This adds another after 1 second.
		init();
		mHandler.sendEmptyMessageDelayed(Frist, 1000);
	}

	/**
	 * Sets the channel and its title for the menu position. Positions outside 0 to 5 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setPid(int position){
		mPid = mType[position];
		mTitleText = mTitleLabel[position];
	}



	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainActivity)activity;

	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// init reads from this cache, so the cache must exist before init runs.
		mCache = new FileCache(mActivity, "lanvoria");
		View v = inflater.inflate(R.layout.home1, container,false);
		mRefresh = (PullToRefreshListView) v.findViewById(R.id.lv_list);
		mListView = mRefresh.getRefreshableView();
		mLeftBtn = (ImageView) v.findViewById(R.id.left_btn);
		mRightBtn = (ImageView) v.findViewById(R.id.right_btn);
		title = (TextView) v.findViewById(R.id.title);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mLoadingStateView = (LoadErrorRelativeLayout) v.findViewById(R.id.loading_layout);
		// The loading state stays visible until a handler message finds data in the list.
		mLoadingStateView.loading();
		mAdapter = new ArticleSpeedAdapter(mActivity , mData);
		mListView.setAdapter(mAdapter);
		mRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(network(1)==1){
					mRefresh.onRefreshComplete();
				}
				// Notifying here only redraws the current data. New items arrive later in the
				// network callback.
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(network(mPage + 1) == 1){
					mRefresh.onRefreshComplete();
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		// Must follow the adapter and title setup, because init notifies mAdapter and sets the
		// title text.
		init();
		return v;
	}
	


	private void init(){
		// A null cache leaves whatever the list already holds. The request that follows asks for
		// page 1, which replaces it.
		ArrayList<ArticleSummaryItem> cache = mCache.loadSummary(mPid);
		if(cache != null){
			mData.clear();
			mData.addAll(cache);
			mAdapter.notifyDataSetChanged();
		}
		title.setText(mTitleText);
		// The return value is ignored here, so the refresh indicator is not closed based on it.
		network(1);
		//2秒后见布局消失
		mHandler.sendEmptyMessageDelayed(Frist, 2000);
	}

	@Override
	public void onResume() {
		super.onResume();
		mAdapter.notifyDataSetChanged();
		MobclickAgent.onPageStart("MainScreen");  
	}

	private int network(final int page){
		return HttpUtil.netArticleList(mPid, page, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				ArticleSummaryResolve resolve = new ArticleSummaryResolve(t);
				if (resolve.mStatus) {
					// Only page 1 is cached, as the raw response text under the channel id, so the
					// next init can show it at once.
					if (page == 1) {
						mCache.saveSummary(mPid, t);
						mData.clear();
					}
					mPage = page;
					mCountPage = resolve.lm.page_count;
					mData.addAll(mData.size(),resolve.mList);
					// Worked cases: page 3 of 3 allows only pull-down, while page 2 of 3 allows
					// both directions.
					if(mPage >= mCountPage){
						mRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}else{
						mRefresh.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}
				mAdapter.notifyDataSetChanged();
				mRefresh.onRefreshComplete();
				// Every response, successful or not, schedules another check to hide the loading
				// view.
				mHandler.sendEmptyMessageDelayed(Frist, 1000);
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failure leaves the list, the page and the pull mode unchanged.
				mRefresh.onRefreshComplete();
			}
		});
	}


	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen"); 
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// Unlike MyFragment, these taps have no fast-double-click check.
			mActivity.changeSlidmenu();
			break;
		case R.id.right_btn:
			startActivity(new Intent(mActivity,SettingActivity.class));
			break;
		}
	}
}
