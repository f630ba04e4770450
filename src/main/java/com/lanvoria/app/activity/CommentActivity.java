/*
 * Lets the user type a comment and submit it as one of three requests, chosen by the integer
 * "ctype" extra: a plain comment on the "tid" item, a reply to comment "cid" that shows the quoted
 * text passed as "qoute", or a message sent through netAddWebMsg. The send button calls sendMsg,
 * which builds one callback and hands it to HttpUtil. When HttpUtil returns 0, the click handler
 * shows mDialog, and the callback later dismisses it. On a success status the activity sets
 * RESULT_OK and closes; otherwise it stays open so the text can be sent again.
 */
package com.lanvoria.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.Utils;
import com.database.ResolveBaseData;
import com.http.HttpUtil;
import com.lanvoria.app.MyApplication;
import com.lanvoria.app.R;
import com.library.util.CustomToast;
import com.library.view.LoadDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import net.tsz.afinal.http.AjaxCallBack;

public class CommentActivity extends Activity
{
    private ImageView mBack, mSend, mImgBtn;
    private TextView mTitle, mQouteContent;
    private EditText mInput;
    private LinearLayout mQoutelayout;
    /**
     * Filled from the intent inside sendMsg on each send, not in onCreate.
     */
    private String mTid, mCid;
    // 0: comment, 1: reply with quote, 2: web message
    private int mFlag = 0;
    private LoadDialog mDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_layout);
        mBack = (ImageView) findViewById(R.id.comment_back);
        mSend = (ImageView) findViewById(R.id.comment_send);
        mTitle = (TextView) findViewById(R.id.comment_title);
        mInput = (EditText) findViewById(R.id.comment_input);
        mQoutelayout = (LinearLayout) findViewById(R.id.qoute_layout);
        mQouteContent = (TextView) findViewById(R.id.qoute_content);
        
        // A value other than 0, 1 or 2 leaves the quote area untouched below and matches no case
        // in sendMsg, so no request is made.
        mFlag = getIntent().getIntExtra("ctype", 0);
        mDialog = new LoadDialog(this, R.style.Theme_Dialog);
        mDialog.setMessage(getString(R.string.loading_label));
        
        PushAgent.getInstance(this).onAppStart();
        
        mBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) 
            {
                finish();
            }
        });
        
        mSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) 
            {
                // Skips taps that Utils.isFastDoubleClick flags, so a double tap does not submit
                // the same text twice.
                if (!Utils.isFastDoubleClick())
                {
                    String detail = mInput.getText().toString();
                    if (!TextUtils.isEmpty(detail)) {
                        // The dialog is shown only when sendMsg returns 0; any other code leaves
                        // the screen as it is and shows no message.
                        if (sendMsg(detail) == 0) {
                            mDialog.show();
                        }
                    }
                    else {
                        CustomToast.showToast(CommentActivity.this, "评论内容不能为空", 5000);
                    }
                }
            }
            
        });
        
        mTitle.setText("评论");
        
        if (mFlag == 0 || mFlag == 2) 
        {
            mQoutelayout.setVisibility(View.GONE);
        }
        else if (mFlag == 1)
        {
            String qoute = getIntent().getStringExtra("qoute");
            // An absent or empty quote leaves the text view with its layout content, but the quote
            // area is still made visible.
            if (qoute != null && qoute.length() > 0)
            {
                mQouteContent.setText(qoute);
            }
            mQoutelayout.setVisibility(View.VISIBLE);
        }
    }
    
    private int sendMsg(String detail)
    {
        int result = 0;
        AjaxCallBack<String> call = new AjaxCallBack<String>()
        {
            @Override
            public void onSuccess(String str)
            {
                super.onSuccess(str);
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // ResolveBaseData parses the response body; mStatus decides between closing with
                // RESULT_OK and toasting errMsg while the screen stays open for another try.
                ResolveBaseData resolve = new ResolveBaseData(str);
                if(resolve.mStatus)
                {
                    CustomToast.showToast(CommentActivity.this, "评论成功", 5000);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                else {
                    CustomToast.showToast(CommentActivity.this, resolve.errMsg, 5000);
                }
            }
            
            @Override  
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {  
                    super.onFailure(t, errorNo, strMsg); 
                    // A transport failure only closes the dialog; no toast is shown and the typed
                    // text remains.
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
            }
        };
        
        switch (mFlag)
        {
            case 0:
                mTid = getIntent().getStringExtra("tid");
                result = HttpUtil.netSubmitComment(MyApplication.getToken(this), mTid, detail, call);
                break;
            case 1:
                mTid = getIntent().getStringExtra("tid");
                mCid = getIntent().getStringExtra("cid");
                // The reply request passes the cid and a fixed extra argument "2" in addition to
                // the thread id.
                result = HttpUtil.netSubmitComment(MyApplication.getToken(this), mTid, mCid, detail, "2", call);
                break;
            case 2:
                result = HttpUtil.netAddWebMsg(detail, call);
                break;
        }
        return result;
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();
        // The analytics agent is told of resume here and of pause in onPause, so the two calls
        // stay paired with the lifecycle.
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() 
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
