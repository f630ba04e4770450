/*
 * Shows the login screen and signs the user in, either with a name and password or through QQ
 * authorization followed by a third-party registration request. When the auto-login box was ticked
 * last time, the saved name and password are filled in. Both sign-in paths parse the server reply
 * with LoginRegistResolve, store the token and user info in AppContent and MyApplication, then
 * return RESULT_OK and close. The shared load dialog is shown while a request runs and is
 * dismissed in every callback. Every click ignores rapid repeats through Utils.isFastDoubleClick.
 */
package com.lanvoria.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.AppContent;
import com.common.SharedPreferencesUtils;
import com.common.ThridLoginInfor;
import com.common.Utils;
import com.database.LoginRegistResolve;
import com.http.HttpUtil;
import com.lanvoria.app.MyApplication;
import com.lanvoria.app.R;
import com.jsonresolve.resolve.DataPackage;
import com.library.util.CustomToast;
import com.library.view.LoadDialog;
import com.jalretix.TxMode;
import com.jalretix.UserInfoMode;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import net.tsz.afinal.http.AjaxCallBack;

public class LoginActivity extends Activity implements View.OnClickListener{
	private ImageView mBack;
	private EditText mNameEt,mPwdEt;
	private Button mLoginBtn,mSinaLoginBtn,mTxLoginBtn;
	private TextView mRegistBtn,mForgetPwdBtn;
	private String name,pwd;
	/**
	 * Request code for registration; it equals the 0 used for the other child screens, so the
	 * requestCode check in onActivityResult covers all of them alike.
	 */
	private static final int ToReg = 0;
	private CheckBox auto_loagin;
	/**
	 * Created in findView before any request can start, so login() and the network callbacks can
	 * always use it.
	 */
	private LoadDialog mLoadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findView();
		PushAgent.getInstance(this).onAppStart();//友盟推送统计启动
	}

	private void findView(){
		mLoadDialog = new LoadDialog(this, R.style.Theme_Dialog);
		mLoadDialog.setMessage(getString(R.string.loading_label));
		mBack = (ImageView) findViewById(R.id.left_btn);
		mNameEt = (EditText) findViewById(R.id.user_email);
		mPwdEt = (EditText) findViewById(R.id.user_pwd);
		mLoginBtn = (Button) findViewById(R.id.login_btn);
		mRegistBtn = (TextView) findViewById(R.id.no_account_regist);
		mForgetPwdBtn = (TextView) findViewById(R.id.forget_pwd);
		mForgetPwdBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
		mSinaLoginBtn = (Button) findViewById(R.id.sina_login_btn);
		mTxLoginBtn = (Button) findViewById(R.id.tx_login_btn);
		auto_loagin = (CheckBox) findViewById(R.id.auto_loagin);
		mBack.setOnClickListener(this);
		mRegistBtn.setOnClickListener(this);
		mForgetPwdBtn.setOnClickListener(this);
		mSinaLoginBtn.setOnClickListener(this);
		mTxLoginBtn.setOnClickListener(this);
		// The fields are prefilled only when the box was ticked on the last visit; otherwise they
		// stay empty.
		boolean checked = SharedPreferencesUtils.getBoolean(this, "auto_loagin", false);
		if(checked){
			auto_loagin.setChecked(true);
			String username = SharedPreferencesUtils.getString(this, "user_name", "");
			String password = SharedPreferencesUtils.getString(this, "user_pwd", "");
			mNameEt.setText(username);
			mPwdEt.setText(password);
		}
		// Registered after setChecked(true) above, so restoring the saved state does not trigger a
		// save. Each toggle writes the flag at once, whether or not a login later succeeds.
		auto_loagin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(auto_loagin.isChecked()){
					SharedPreferencesUtils.saveBoolean(LoginActivity.this, "auto_loagin", true);
				}else{
					SharedPreferencesUtils.saveBoolean(LoginActivity.this, "auto_loagin", false);
				}
				
			}
		
		});
		
		mLoginBtn.setOnClickListener(this);

	}


	/**
	 * Reads both fields and sends a login request only when neither is empty; an empty field just
	 * shows a toast and sends nothing.
	 */
	private void login(){
		name = mNameEt.getText().toString();
		pwd = mPwdEt.getText().toString();
		if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(pwd)){
			// The name is saved before the request, so it is kept even if the login fails.
			SharedPreferencesUtils.saveString(this, "user_name", name);
			// 只在勾选自动登录时保存密码，供下次填入
			SharedPreferencesUtils.saveString(this, "user_pwd", auto_loagin.isChecked() ? pwd : "");
			// netLogin returns a status, and only 0 shows the dialog. Both callbacks check
			// isShowing before dismissing, so they work whether or not the dialog appeared.
			int result = HttpUtil.netLogin(name, pwd, new AjaxCallBack<String>(){
				
				public void onSuccess(String t) {
					super.onSuccess(t);
					if(mLoadDialog.isShowing()){
						mLoadDialog.dismiss();
					}
					LoginRegistResolve resolve = new LoginRegistResolve(t);
					// On success the user info is stored with an empty signature, and the token
					// goes to both AppContent and MyApplication before the caller gets RESULT_OK.
					if(resolve.mStatus){
						UserInfoMode mod = resolve.user;
						AppContent app = AppContent.getInstance(LoginActivity.this);
						app.putUserInfo(mod.uid, mod.face, "", mod.uname);
						app.putToken(mod.token);
						MyApplication.setToken(mod.token);
						setResult(RESULT_OK);
						finish();
					}else{
						CustomToast.showToast(LoginActivity.this, "授权失败"+resolve.errMsg, 4000);
						// Appending "" turns a null error message into the text "null" for the log
						// call.
						Log.e("tag", resolve.errMsg+"");
					}
				}

				
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if(mLoadDialog.isShowing()){
						mLoadDialog.dismiss();
					}
					CustomToast.showToast(LoginActivity.this, strMsg, 5000);
				}

			});
			if(result== 0 ){//网络正常
				mLoadDialog.show(); //显示dialog
			}
		}else{
			CustomToast.showToast(this, "1用户名和密码不能为空", 5000);
		}
	}


	public void onClick(View v) {
		switch (v.getId()) {
		//左上角返回按钮
		case R.id.left_btn:
			if(!Utils.isFastDoubleClick())
				finish();
			break;
		//忘记密码
		case R.id.forget_pwd:
			if(!Utils.isFastDoubleClick())
				startActivityForResult(new Intent(this,FindPwdActivity.class), 0);
			break;
		//登录按钮
		case R.id.login_btn:
			if(!Utils.isFastDoubleClick())
				login();
			break;
		//跳转到注册
		case R.id.no_account_regist:
			if(!Utils.isFastDoubleClick()){
				// This screen finishes right after starting the child, so it never receives that
				// child's result.
				startActivityForResult(new Intent(this,RegistActivity.class), ToReg);
				finish();
			}
			break;
		//点击新浪微博
		case R.id.sina_login_btn:
			if(!Utils.isFastDoubleClick()){
				startActivityForResult(new Intent(this,SinaAuthActivity.class), 0);
				finish();
			}
			break;
			//点击QQ登录
		case R.id.tx_login_btn:
			if(!Utils.isFastDoubleClick()){
				// The QQ path runs in two steps: ThridLoginInfor.TxLogin authorizes first, and on
				// completion the response is parsed into a TxMode whose access token and openid go
				// to netRegThirdParty with the type "qq".
				ThridLoginInfor.TxLogin(this, new IUiListener(){

					public void onCancel() {
						CustomToast.showToast(LoginActivity.this, "取消授权", 5000);
					}

					public void onComplete(Object response) {
						CustomToast.showToast(LoginActivity.this, "授权成功", 5000);
						TxMode mod = DataPackage.data2Object(TxMode.class, response.toString());
						// Without an access token no request is sent, and only the earlier success
						// toast is seen.
						if(mod!=null && mod.access_token!=null){
							mLoadDialog.show();
							//第三方登录
							HttpUtil.netRegThirdParty("qq", mod.access_token, mod.openid, new AjaxCallBack<String>(){

								public void onSuccess(String t) {
									super.onSuccess(t);
									LoginRegistResolve resolve = new LoginRegistResolve(t);
									if(mLoadDialog!=null && mLoadDialog.isShowing())
										mLoadDialog.dismiss();
									if(resolve.mStatus){ //授权成功，并且登录成功
										AppContent app = AppContent.getInstance(LoginActivity.this);
										app.putToken(resolve.user.token);
										UserInfoMode info = resolve.user;
										MyApplication.setToken(info.token);
										MyApplication.Face = info.face;
										MyApplication.Name = info.uname;
										MyApplication.UserId = info.uid;
										MyApplication.Face = info.face;
										// The signature comes from MyApplication.Signature, which
										// this code does not set, so whatever value it already
										// holds is stored.
										app.putUserInfo(MyApplication.UserId, MyApplication.Face, MyApplication.Signature, MyApplication.Name);
										setResult(RESULT_OK);
										finish();
									}else{
										if(mLoadDialog!=null && mLoadDialog.isShowing())
											mLoadDialog.dismiss();
										CustomToast.showToast(LoginActivity.this, R.string.login_error, 5000);
									}
								}
								
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									if(mLoadDialog!=null && mLoadDialog.isShowing())
										mLoadDialog.dismiss();
									CustomToast.showToast(LoginActivity.this, strMsg, 5000);
								}
								
							});
						}
					}

					public void onError(UiError error) {
						CustomToast.showToast(LoginActivity.this, "授权失败"+error.errorMessage, 5000);
					}
					
				});
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child started with request code 0 that returns RESULT_OK also closes this screen,
		// for example after the forgot-password flow.
		if(requestCode == 0 && resultCode==RESULT_OK){
			finish();
		}
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
