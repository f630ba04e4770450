/*
 * Asks the server to send a password-recovery email to an address the user types. The activity is
 * its own click listener: the back image finishes it, and the send button checks the trimmed
 * address and calls sendEmail. sendEmail hands a callback to HttpUtil.netFindPwd and returns its
 * code. The callback closes the loading dialog and toasts the outcome, and the screen stays open
 * after both success and failure.
 */
package com.lanvoria.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.database.ResolveBaseData;
import com.http.HttpUtil;
import com.lanvoria.app.R;
import com.library.util.CustomToast;
import com.library.view.LoadDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import net.tsz.afinal.http.AjaxCallBack;

public class FindPwdActivity extends Activity implements View.OnClickListener
{
    private EditText email;
    private Button sendEmail;
    private ImageView mBack;
    private LoadDialog mLoadDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_pwd);
        mLoadDialog = new LoadDialog(this, R.style.Theme_Dialog);
        mLoadDialog.setMessage(getString(R.string.loading_label));
        
        email = (EditText)findViewById(R.id.user_email);
        sendEmail = (Button)findViewById(R.id.find_pwd_btn);
        mBack = (ImageView)findViewById(R.id.left_btn);
        
        sendEmail.setOnClickListener(this);
        mBack.setOnClickListener(this);
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    public void onClick(View v) 
    {
        // Dispatches on view id; only the two views registered in onCreate use this listener.
        switch (v.getId()) 
        {
        case R.id.left_btn:
            finish();
            break;
        case R.id.find_pwd_btn:
            // Trimming makes an address of only spaces count as empty, so it gets the empty-field
            // toast and no request.
            String emails = email.getText().toString().trim();
            if (TextUtils.isEmpty(emails) || emails.length() == 0) {
                CustomToast.showToast(this, "邮箱地址不能为空", 3000);
                return;
            }
            else if (sendEmail(emails) == 0) {
                mLoadDialog.show();
            }
            break;
        }
    }
    
    /**
     * Returns HttpUtil's code; onClick shows the loading dialog when it is 0.
     */
    private int sendEmail(String email)
    {
        AjaxCallBack<String> call = new AjaxCallBack<String>()
        {
            @Override
            public void onSuccess(String str)
            {
                super.onSuccess(str);
                // The dialog is dismissed only if it is showing, since onClick shows it only when
                // the request code was 0.
                if (mLoadDialog.isShowing()) {
                    mLoadDialog.dismiss();
                }
                // A success status gives a confirmation toast; otherwise the server's errMsg is
                // shown. In neither case is the activity closed, so the user can send again.
                ResolveBaseData resolve = new ResolveBaseData(str);
                if(resolve.mStatus)
                {
                    CustomToast.showToast(FindPwdActivity.this, "邮箱发送成功，请查收", 5000);
                }
                else {
                    CustomToast.showToast(FindPwdActivity.this, resolve.errMsg, 5000);
                }
            }
            
            @Override  
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {  
                    super.onFailure(t, errorNo, strMsg); 
                    if (mLoadDialog.isShowing()) {
                        mLoadDialog.dismiss();
                    }
                    // On a transport failure, the library's strMsg is used as the toast text.
                    CustomToast.showToast(FindPwdActivity.this, strMsg, 5000);
            }
        };
        
        return HttpUtil.netFindPwd(email, call);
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
