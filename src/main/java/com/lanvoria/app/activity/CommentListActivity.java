/*
 * Shows a paged list of comments for the thread id passed as "tid", with pull-to-refresh, loading
 * at the end of a scroll, a compose dialog that requires login, and tap-to-reply. Every load goes
 * through getCommentData, which requests one page. Its callback merges the rows into mList,
 * records curPage and countPages and switches the pull modes; curPage changes only there, so a
 * failed request leaves the paging position as it was. mLoadingStateView serves as the loading,
 * error and empty-state overlay and is hidden once any rows exist.
 */
package com.lanvoria.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.AppContent;
import com.database.CommentListResolve;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.http.HttpUtil;
import com.lanvoria.app.R;
import com.lanvoria.app.adapter.CommentListAdapter;
import com.lanvoria.app.view.CommentSubmitDialog;
import com.lanvoria.app.view.LoadErrorRelativeLayout;
import com.jalretix.CommentItemMode;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;

public class CommentListActivity extends Activity
{
    private ImageView mLeftBtn;
    private PullToRefreshListView mCommentRefresh;
    private ListView mCommentListView;
    private TextView mCommentEdit; 
    private LoadErrorRelativeLayout mLoadingStateView;
    /**
     * Backs the adapter directly, so it is changed in place and followed by notifyDataSetChanged
     * rather than replaced.
     */
    private ArrayList<CommentItemMode> mList;
    private CommentListAdapter mListAdapter;
    private String tid;
    /**
     * Page number of the first page; loading it clears mList instead of appending.
     */
    private final int Frist = 1;
    
    private int curPage = 1;
    /**
     * Page total from the last successful response; it starts at 1, so the scroll listener asks
     * for nothing more before data arrives.
     */
    private int countPages = 1;
    private CommentSubmitDialog commentSubmit;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_list_layout);
        tid = getIntent().getStringExtra("tid");
       
        findView();
        PushAgent.getInstance(this).onAppStart();
        
        mLoadingStateView.loading();
        // Code 1 is shown as a network error and code 3 as an exception. getCommentData also
        // returns 3 when tid is missing, and in that case it makes no request.
        int result = getCommentData(curPage);
        if (result == 1) {
            mLoadingStateView.loadError(R.string.load_error_net, R.drawable.data_error_img);
        }
        else if (result == 3) {
            mLoadingStateView.loadError(R.string.load_exception_tv, R.drawable.exception_img);
        }
    }
    
    private void findView()
    {
        mList = new ArrayList<CommentItemMode>();
        
        mLeftBtn = (ImageView)findViewById(R.id.iv_back);
        mCommentRefresh = (PullToRefreshListView)findViewById(R.id.lv_list);
        mCommentListView = mCommentRefresh.getRefreshableView();
        mCommentEdit = (TextView)findViewById(R.id.comment_edit);
        
        mLoadingStateView = (LoadErrorRelativeLayout)findViewById(R.id.loading_layout);
        
        mListAdapter = new CommentListAdapter(this, mList);
        mCommentListView.setAdapter(mListAdapter);
        
        mLeftBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        
        mCommentEdit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When the user is not logged in, isLogin opens LoginActivity instead and the
                // dialog is not shown on this tap.
                if (isLogin())
                {
                    // Only tid is passed, with the two other arguments null; listener is handed
                    // over so the dialog can trigger a reload from page 1.
                    commentSubmit = new CommentSubmitDialog(CommentListActivity.this,
                            tid, null, null, R.style.CommentSubmitDialog, mLoadingStateView);
                    commentSubmit.setFreshLintener(listener);
                    commentSubmit.show();
                }
            }
        });
        
        mCommentRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // On code 1 the pull indicator is stopped here at once; otherwise onSuccess or
                // onFailure stops it.
                if (getCommentData(Frist) == 1) {
                    mCommentRefresh.onRefreshComplete();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Asks for the page after curPage; pull-up is offered only while onSuccess has set
                // mode BOTH, that is while curPage < countPages.
                if (getCommentData(curPage + 1) == 1) {
                    mCommentRefresh.onRefreshComplete();
                }
            }
        });
        
        mCommentListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount)
            {
            }
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Loads more only when scrolling stops with the last row visible and pages remain.
                // As with pull-up, curPage itself only moves in the success callback.
                if (mCommentListView.getLastVisiblePosition() == (mCommentListView
                        .getCount() - 1)) {
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        if (curPage < countPages) {
                            getCommentData(curPage + 1);
                        }
                    }
                }
            }
        });
        
        mCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // Reply quoting the tapped comment; the position counts the list's header rows.
                CommentItemMode item = mList.get(position - mCommentListView.getHeaderViewsCount());
                Intent intent = new Intent(CommentListActivity.this, CommentActivity.class);
                intent.putExtra("ctype", 1).putExtra("tid", tid).putExtra("cid", item.cid)
                        .putExtra("qoute", item.detail);
                startActivity(intent);
            }
        });
        
        mLoadingStateView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
               mLoadingStateView.loading();
               // A retry from the overlay always restarts at page 1. Only code 1 is shown as an
               // error here; other nonzero codes leave the loading state in place.
               if (getCommentData(Frist) == 1) {
                   mLoadingStateView.loadError(R.string.load_error_net, R.drawable.data_error_img);
               }
            }
        });
    }
    
    /**
     * Created as a field, so it exists before onCreate runs and hands it to the compose dialog; a
     * click reloads page 1, which replaces the list.
     */
    View.OnClickListener listener = new View.OnClickListener()
    {

        @Override
        public void onClick(View arg0)
        {
            getCommentData(Frist);
        }
    };
    
    /**
     * Returns true when AppContent reports a login; otherwise starts LoginActivity with request
     * code 1 and returns false.
     */
    private boolean isLogin()
    {
        boolean result = true;
        AppContent appContent = AppContent.getInstance(this);
        if (!appContent.getLoginState()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 1);
            result = false;
        }
        return result;
    }
    
    private int getCommentData(final int page)
    {
        // 3 is returned unchanged when tid is null or empty, without any request; otherwise the
        // result is whatever netGetCommentList returns.
        int result = 3;
        if (tid != null && tid.length() > 0)
        {
            AjaxCallBack<String> back = new AjaxCallBack<String>()
            {
                @Override
                public void onSuccess(String str)
                {
                    final CommentListResolve resolve = new CommentListResolve(str);
                    if (resolve.mStatus) 
                    {
                        // page is the captured argument, not curPage. A page-1 response clears the
                        // list even if a later page was shown, while other pages append at the
                        // end.
                        if (page == Frist) {
                            mList.clear();
                        }
                        mList.addAll(mList.size(), resolve.mList);
                            
                        if (mList.size() > 0) {
                            mLoadingStateView.setVisibility(View.GONE);
                        }
                        else {
                            mLoadingStateView.loadDataNull(R.string.load_error_nodata_tv, 
                                    R.drawable.data_null_img);
                        }
                        
                        // Example: with page_count 3, loading page 2 leaves mode BOTH, so pull-up
                        // asks for page 3. Once page 3 loads, curPage 3 >= 3 and only pull-down
                        // remains.
                        curPage = page;
                        countPages = resolve.lm.page_count;
                        if (curPage >= countPages) {
                            mCommentRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        else {
                            mCommentRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        mListAdapter.notifyDataSetChanged();
                    }
                    // Runs for both status outcomes; a false mStatus changes neither the list nor
                    // the overlay and only stops the refresh indicator.
                    mCommentRefresh.onRefreshComplete();
                }
                
                @Override  
                public void onFailure(Throwable t, int errorNo, String strMsg)
                {  
                        super.onFailure(t, errorNo, strMsg); 
                        // Rows already shown are kept after a failed request; the exception
                        // overlay appears only when there is nothing to show.
                        if (mList.size() > 0) {
                            mLoadingStateView.setVisibility(View.GONE);
                        }
                        else {
                            mLoadingStateView.loadError(R.string.load_exception_tv, R.drawable.exception_img);
                        }
                        mCommentRefresh.onRefreshComplete();
                }
            };
            result = HttpUtil.netGetCommentList(tid, page, back);
        }
        return result;
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() 
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
