/*
 * Shows the user's own comments and favorites as two tabs that share one pull-to-refresh list by
 * swapping adapters. switchShowList sets the active tab in mSelect, resets the page to the first
 * one and starts a load. network sends the request for that tab and remembers which tab asked. Its
 * callback fills that tab's list, replacing the list for page 1 and appending for later pages.
 * Tapping a favorite opens a confirmation dialog. The item is deleted on the server and removed
 * locally only when the response reports success.
 */
package com.lanvoria.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.common.Utils;
import com.database.ArticleSummaryResolve;
import com.database.MyCommentListResolve;
import com.database.ResolveBaseData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.http.HttpUtil;
import com.lanvoria.app.activity.MainActivity;
import com.lanvoria.app.activity.SettingActivity;
import com.lanvoria.app.adapter.ArticleSummaryAdapter;
import com.lanvoria.app.adapter.MyCommentListAdapter;
import com.lanvoria.app.adapter.onChildClickListener;
import com.library.view.LoadDialog;
import com.jalretix.ArticleSummaryItem;
import com.jalretix.MyCommentItemMode;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class MyFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * ShowComment and ShowFav are the values of mSelect. Frist is the number of the first page.
	 */
	private static final int ShowComment = 0;
	private static final int ShowFav = 1;
	private static final int Frist = 1;
	
	/**
	 * Shown only while a favorite deletion is pending. Both deletion callbacks dismiss it.
	 */
	private LoadDialog mLoadDialog;
	private MainActivity mActivity;
	private ImageView mLeftBtn;
	private ImageView mRightBtn;
	private ListView mListView;
	private PullToRefreshListView mRefresh;
	private LinearLayout mCommentBtn;
	private LinearLayout mFavBtn;
	private ArticleSummaryAdapter mArticleAdapter;
	private MyCommentListAdapter mCommentAdapter;
	private TextView mCommentNum;
	private TextView mFavNum;
	/**
	 * Stays -1 until switchShowList(ShowComment) runs in onCreateView. With -1, network() sends
	 * nothing and returns 0.
	 */
	private int mSelect = -1;
	/**
	 * Last page loaded for the active tab. It advances only on a successful response, and a
	 * pull-up asks for the page after it.
	 */
	private int mPage = Frist;
	private int mCountPage = 1;
	
	/**
	 * Both lists are handed to their adapters and changed in place, so notifyDataSetChanged shows
	 * the new contents.
	 */
	private ArrayList<MyCommentItemMode> mCommentData = new ArrayList<MyCommentItemMode>();
	private ArrayList<ArticleSummaryItem> mArticledata = new ArrayList<ArticleSummaryItem>();

	@Override
	public void refresh() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity, or this cast throws ClassCastException.
		mActivity = (MainActivity)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLoadDialog = new LoadDialog(mActivity, R.style.Theme_Dialog);
		mLoadDialog.setMessage(getString(R.string.loading_label));
		View v = inflater.inflate(R.layout.my_fragment_layout, container, false);
		//list
		mRefresh = (PullToRefreshListView)v.findViewById(R.id.lv_list);
		mListView = mRefresh.getRefreshableView();
		//buttons
		mLeftBtn = (ImageView)v.findViewById(R.id.left_btn);
		mRightBtn = (ImageView)v.findViewById(R.id.right_btn);
		mCommentBtn = (LinearLayout)v.findViewById(R.id.my_comment_btn);
		mFavBtn = (LinearLayout)v.findViewById(R.id.my_fav_btn);
		mCommentNum = (TextView)v.findViewById(R.id.my_comment_num);
		mFavNum = (TextView)v.findViewById(R.id.my_fav_num);
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		mCommentBtn.setOnClickListener(this);
		mFavBtn.setOnClickListener(this);
		
		//adapter
		mArticleAdapter = new ArticleSummaryAdapter(mActivity, mArticledata);
		mCommentAdapter = new MyCommentListAdapter(mActivity, mCommentData);
		mRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A return of 1 closes the indicator right away. Other values leave closing it to
				// the callbacks.
				if(network(Frist) == 1){
					mRefresh.onRefreshComplete();
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// For example, after pages 1 and 2 have loaded, mPage is 2 and this requests page
				// 3.
				if(network(mPage + 1) == 1){
					mRefresh.onRefreshComplete();
				}
			}
		});
		// Must follow the adapter and listener setup, because it attaches an adapter and starts
		// the first load.
		switchShowList(ShowComment);
		mArticleAdapter.setmListener(new onChildClickListener() {
			
			@Override
			public void onItemClick(int position) {
				super.onItemClick(position);
				//取消收藏
				showDeldialog(position);
			}
		});
		return v;
	}

	private void showDeldialog(final int position) {
		AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
		b.setMessage(R.string.cancle_fav_label);
		b.setTitle(R.string.prompt);
		b.setNegativeButton(R.string.cancel, null);
		b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				// The loading dialog is shown only when the request call returns 0.
				if(deleteFav(position) == 0){
					mLoadDialog.show();
				}
			}
		});
		b.create().show();
	}

	/**
	 * Uses the position captured when the dialog opened, both to read the tid and to remove the
	 * row on success.
	 */
	private int deleteFav(final int position) {
		System.out.println("文章的数据信息："+mArticledata.get(position).tid);
		return HttpUtil.netDelFav(MyApplication.getToken(mActivity), mArticledata.get(position).tid, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				if(mLoadDialog.isShowing()){
					mLoadDialog.dismiss();
				}
				ResolveBaseData resolve = new ResolveBaseData(t);
				System.out.println("取消收藏数据："+t.toString()+"错误信息："+resolve.errMsg);
				if(resolve.mStatus){//服务器删除成功 
					mArticledata.remove(position);
					// The favorites count becomes the list size after removal. For example, 5
					// items leave a count of 4.
					mFavNum.setText("" + mArticledata.size());
					mArticleAdapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(mLoadDialog.isShowing()){
					mLoadDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Any value other than the two tab constants leaves mSelect unchanged, but the page is still
	 * reset and a reload is still sent.
	 */
	private void switchShowList(int show) {
		if(show == ShowComment){
			mSelect = show;
			mCommentBtn.setSelected(true);
			mFavBtn.setSelected(false);
			mListView.setAdapter(mCommentAdapter);
			mCommentAdapter.notifyDataSetChanged();
		}else if(show == ShowFav){
			mSelect = show;
			mFavBtn.setSelected(true);
			mCommentBtn.setSelected(false);
			mListView.setAdapter(mArticleAdapter);
			mArticleAdapter.notifyDataSetChanged();
		}
		// Resetting to the first page makes the response replace the list instead of appending to
		// it.
		mPage = Frist;
		mRefresh.setRefreshing();
		if(network(mPage) == 1){
			mRefresh.onRefreshComplete();
		}
	}
	
	private int network(final int page) {
		// The tab is captured when the request is sent, so the callback can tell whether the user
		// has switched tabs since.
		final int select = mSelect;
		AjaxCallBack<String> call = new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// A late answer for the tab left meanwhile is dropped; that tab reloads page 1 when
				// it is shown again.
				if(select != mSelect){
					return;
				}
				if(mSelect == ShowComment){
					resolveComment(page,t);
				}else if(mSelect == ShowFav){
					resolveFav(page,t);
				}
				mRefresh.onRefreshComplete();
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failure leaves the list and mPage unchanged.
				mRefresh.onRefreshComplete();
			}
			
		};
		// When mSelect is neither tab, no request is sent and 0 is returned.
		int ret = 0;
		if(mSelect == ShowComment){
			ret = HttpUtil.netGetMyCommentList(MyApplication.getToken(mActivity), page, call);
		}else if (mSelect == ShowFav){
			ret = HttpUtil.netFavList(MyApplication.getToken(mActivity) , page, call);
		}
		return ret;
	}

	/**
	 * Parses the response. On success, page 1 clears the list, then the new items are appended. If
	 * the status is false, the data stays as it was, but the adapter is still notified.
	 */
	private void resolveComment(int page, String t) {
		MyCommentListResolve resolve = new MyCommentListResolve(t);
		if(resolve.mStatus){
			if(page == Frist){
				mCommentData.clear();
			}
			mCommentData.addAll(mCommentData.size(),resolve.mList);
			mPage = page;
			// The count label shows the response's limit value, not the number of items in the
			// list.
			mCommentNum.setText(resolve.lm.limit + "");
			mCountPage = resolve.lm.page_count;
		}
		mCommentAdapter.notifyDataSetChanged();
	}
	
	private void resolveFav(int page, String t) {
		ArticleSummaryResolve resolve = new ArticleSummaryResolve(t);
		if(resolve.mStatus){
			if(page == Frist){
				mArticledata.clear();
			}
			mArticledata.addAll(mArticledata.size(),resolve.mList);
			mPage = page;
			mFavNum.setText(resolve.lm.limit + "");
			mCountPage = resolve.lm.page_count;
		}
		mArticleAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// isFastDoubleClick filters out rapid repeated taps on every button here.
			if(!Utils.isFastDoubleClick()){
				mActivity.changeSlidmenu();
			}
			break;
		case R.id.right_btn:
			if(!Utils.isFastDoubleClick()){
				startActivity(new Intent(mActivity, SettingActivity.class));
			}
			break;
		case R.id.my_comment_btn:
			if(!Utils.isFastDoubleClick()){
				// Tapping the tab already shown does nothing. Switching tabs always reloads from
				// page 1.
				if(mSelect != ShowComment){
					switchShowList(ShowComment);
				}
			}
			break;
		case R.id.my_fav_btn:
			if(!Utils.isFastDoubleClick()){
				if(mSelect != ShowFav){
					switchShowList(ShowFav);
				}
			}
			break;
		}
	}
	
	public void onResume() {
		super.onResume();
		// Analytics page tracking. The onPageStart here is paired with onPageEnd in onPause under
		// the same name that SpeedFagment uses.
		MobclickAgent.onPageStart("MainScreen"); 
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
}
