/*
 * Shows the home screen: a pull-to-refresh list of article summaries with a picture slider as a
 * list header. On view creation it first fills the list and slider from the file cache, then
 * requests article page one and the hot slide data over the network, and on a successful response
 * replaces the held data and writes the raw response back to the cache. Pull-down reloads page
 * one, while pull-up asks for the page after the last one loaded. A delayed handler message hides
 * the loading view once at least one article is held. onAttach must run before onCreateView,
 * because the cache and adapter are built with the activity it stores.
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
import com.database.HomeSlideResolve;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.http.HttpUtil;
import com.lanvoria.app.activity.MainActivity;
import com.lanvoria.app.activity.SettingActivity;
import com.lanvoria.app.adapter.ArticleSummaryAdapter;
import com.lanvoria.app.home.HomePictureHolder;
import com.lanvoria.app.view.LoadErrorRelativeLayout;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jalretix.ArticleSummaryItem;
import com.jalretix.HomeSlideMode;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 首页
 */
public class HomeFagment1 extends BaseFragment implements View.OnClickListener {

	/**
	 * Message code for the handler; the loading view is hidden only if mData holds at least one
	 * item, so with an empty cache and a failed request it stays visible.
	 */
	private static final int	HOME	= 0;
	private ArticleSummaryAdapter mAdapter;

	private MainActivity mActivity;

	/** 加载动效页面 **/
	private LoadErrorRelativeLayout mLoadingStateView;

	private ListView mListView;

	/** 刷新组件 **/
	private PullToRefreshListView mRefresh;
	/** 头部滚动 **/
	private HomePictureHolder mHolder;
	/** 图片网络加载 **/
	private ImageLoader				mImgLoad;
	
	
	// 左右QQ效果
	private SlidingMenu mSlidmenu;
	private ImageView mLeftBtn;
	private ImageView mRightBtn;
	
	
	
		/**
		 * mPage is the last page loaded successfully and mCountPage the server's total; both
		 * change only in the success callback of network.
		 */
		private int					mPage		= 1;
		private int					mCountPage	= 1;
		/**
		 * Page number of the first page, also compared with the value returned by network in the
		 * refresh listener.
		 */
		private static final int	Frist		= 1;
		/**
		 * The adapter is built on this list, so each change to it is followed by
		 * notifyDataSetChanged.
		 */
		private	ArrayList<ArticleSummaryItem>	mData=new ArrayList<ArticleSummaryItem>();
		private ArrayList<HomeSlideMode> mSlideData=new ArrayList<HomeSlideMode>();
		private ArrayList<HomeSlideMode>  mChoiceData=new ArrayList<HomeSlideMode>();

		private List<String>		mPicture;
		private List<String>		mTid;

		private FileCache mCache;
		
		private TextView title;

		
		private Handler mHandler=new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case HOME:
					if(mData.size()>0){
						mLoadingStateView.setVisibility(View.GONE);
					}
					break;
				}
			}
		};
		
		
		
		@Override
		public void onResume() {
			super.onResume();
			// Redraws rows on return to the screen, since the list may have changed while paused.
			mAdapter.notifyDataSetChanged();
		}
	
	
	 @Override 
	    public void onAttach(Activity activity) { 
	        super.onAttach(activity); 
	        // Throws ClassCastException if the host is not a MainActivity; the sliding menu is
	        // read here for the left button.
	        mActivity = (MainActivity)activity;
	        mSlidmenu = mActivity.mSlidingMenu;
	    }


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		mCache=new FileCache(mActivity, "lanvoria");
		mImgLoad = ImageLoader.getInstance();
		View view = inflater.inflate(R.layout.home, container,false);
		mRefresh = (PullToRefreshListView) view.findViewById(R.id.lv_list);
		mListView = mRefresh.getRefreshableView();
		mLeftBtn = (ImageView)view.findViewById(R.id.left_btn);
		mRightBtn = (ImageView)view.findViewById(R.id.right_btn);
		title=(TextView)view.findViewById(R.id.title);
		title.setText("爱搞机");
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mLoadingStateView=(LoadErrorRelativeLayout)view.findViewById(R.id.loading_layout);
		// The loading animation stays up until the HOME message finds data.
		mLoadingStateView.loading();
		
		mHolder = new HomePictureHolder();
		mAdapter = new ArticleSummaryAdapter(mActivity,mData);
		mListView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		
		// 刷新监听
		mRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				
				// If the call returns the same value as Frist (1), the refresh indicator is ended
				// at once instead of waiting for the callback.
				if(network(Frist)==Frist)
				{
					mRefresh.onRefreshComplete();
				}
				mAdapter.notifyDataSetChanged();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				
				// Asks for the next page, e.g. page 3 after page 2 loaded; mPage itself only
				// advances when that response succeeds.
				if(network(mPage+1)==Frist)
				{
					// 停止刷新
					mRefresh.onRefreshComplete();
					mAdapter.notifyDataSetChanged();
				}
				
			}

		});
		
		
		init();
		
		return view;
	}
	
	
	private void init()
	{
		// Key "0" is the same key under which network saves page one.
		ArrayList<ArticleSummaryItem> summaries=mCache.loadSummary("0");
		ArrayList<HomeSlideMode> hotList=mCache.loadHotData();
		mPicture = new ArrayList<String>();
		mTid =  new ArrayList<String>();
		if(summaries!=null)
		{
			mData.addAll(summaries);
			mAdapter.notifyDataSetChanged();
		}
		if(hotList!=null)
		{
			mSlideData.clear();
			int len=hotList.size();
			mChoiceData.clear();
			mPicture.clear();
			mTid.clear();
			for(int i=0;i<len;i++)
			{
				mSlideData.add(hotList.get(i));
				mPicture.add(hotList.get(i).img.big);
				mTid.add(hotList.get(i).tid);
			}
			mHolder.setTid(mTid);
			mHolder.setData(mPicture);
			// When more than one header is already attached, the slider header is removed before
			// being added again; otherwise it is simply added.
			if(mListView.getHeaderViewsCount()>1){
				mListView.removeHeaderView(mHolder.getRootView());
				mListView.addHeaderView(mHolder.getRootView());
			}else{
				mListView.addHeaderView(mHolder.getRootView());
			}
			
		}
		
		// Cached data is hidden behind the loading view for up to two seconds, and the network
		// requests start after the cache is shown.
		mHandler.sendEmptyMessageDelayed(HOME, 2*1000);
		network(mPage);
		netSlidPageData();
	}
	
	
	private void netSlidPageData()
	{
		HttpUtil.netGetHot(new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				HomeSlideResolve homes = new HomeSlideResolve(t);
				if (homes.mStatus)
				{
					// 更新数据
					if(homes.mlist!=null)
					{
						// The raw response is cached only when its status is true and the list
						// exists, so init can rebuild the slider from it later.
						mCache.saveHomeHotData(t);
						mSlideData.clear();
						mSlideData.addAll(homes.mlist);
						mPicture.clear();
						mTid.clear();
						int len=homes.mlist.size();
						for(int i=0;i<len;i++)
						{
							mPicture.add(homes.mlist.get(i).img.big); // 标题图片
							mTid.add(homes.mlist.get(i).tid);
						}
						mHolder.setTid(mTid);
						mHolder.setData(mPicture);
						if(mListView.getHeaderViewsCount()>1){
							mListView.removeHeaderView(mHolder.getRootView());
							mListView.addHeaderView(mHolder.getRootView());
						}else{
							mListView.addHeaderView(mHolder.getRootView());
						}
					}
				}
			}
		});
	}
	


	private int network(final int page) {
		return HttpUtil.netArticleList("", page, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);

				ArticleSummaryResolve articles = new ArticleSummaryResolve(t);
				if (articles.mStatus) 
				{	// 第一页需要清空数据
					// Only page one clears the list and is cached, so pull-down replaces content
					// while pull-up appends.
					if (page == Frist)
					{
						mCache.saveSummary("0", t);
						mData.clear();
					}
					// 更新页号
					mPage = page;
					// 更新总页数
					mCountPage = articles.lm.page_count;
					// 更新数据
					mData.addAll(mData.size(), articles.mList);
					// Example: with page_count 3 and page 3 loaded, only pull-down stays enabled;
					// with page 2 loaded, both directions are allowed.
					if (mPage >= mCountPage)
					{	// 控制不能上拉加载
						mRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					else
					{
						mRefresh.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}
				// Runs even when the status is false, so the indicator never stays spinning after
				// a response.
				mRefresh.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
				mHandler.sendEmptyMessageDelayed(HOME, 1*1000);
				
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failure leaves mData, mPage and the refresh mode unchanged.
				mRefresh.onRefreshComplete();

			}
		});
	}

	
	// 左右QQ效果
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			mActivity.changeSlidmenu();
			break;
		case R.id.right_btn:
			startActivity(new Intent(mActivity, SettingActivity.class));
			break;
			default:
				break;
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Frees the image loader's memory cache whenever the screen is paused.
		mImgLoad.clearMemoryCache();
	}
	
	@Override
	public void refresh() {
		
	}
}
