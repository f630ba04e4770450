/*
 * Registers a new account from name, password and email, or hands off to other sign-in screens.
 * onClick routes each button, after a fast-double-click guard, to regist(), to LoginActivity or
 * SinaAuthActivity, or to a TxLogin authorization whose token is then sent to the server. Both
 * registration paths parse the reply with LoginRegistResolve. On success they save the user's id,
 * face, name and token in AppContent and MyApplication, set RESULT_OK and finish, so a caller that
 * started this screen for a result learns the user is signed in. mLoadDialog is shown while a
 * request runs, and every callback dismisses it.
 */
package com.lanvoria.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.AppContent;
import com.common.ThridLoginInfor;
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

/**
 * 注册界面
 * */
public class RegistActivity extends Activity implements View.OnClickListener{
	//返回按钮
	private ImageView mBack;
	//用户名
	private EditText mNameEt;
	//用户密码
	private EditText mPwdEt;
	//用户邮箱
	private EditText mEmailEt;
	//注册按钮
	private Button mRegistBtn;
	//转向登陆
	private TextView mToLoginBtn;
	//转向微博登陆
	private Button mSinaLoginBtn;
	//转向腾讯
	private Button mTxLoginBtn;
	//注册loading
	private LoadDialog mLoadDialog;
	/**
	 * findView must run after setContentView because it looks views up in the regist layout; the
	 * push agent call then records this launch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		findView();
		//开启推送并统计应用的启动情况
		PushAgent.getInstance(this).onAppStart();

	}

	/**
	 * 获取组件
	 * */

	private void findView() {
		// The loading dialog is built once here and reused by both registration paths, which only
		// show and dismiss it.
		mLoadDialog = new LoadDialog(this, R.style.Theme_Dialog);
		mLoadDialog.setMessage(getString(R.string.loading_label));
		mBack = (ImageView) findViewById(R.id.left_btn);
		mNameEt = (EditText) findViewById(R.id.user_name);
		mPwdEt = (EditText) findViewById(R.id.user_pwd);
		mEmailEt = (EditText) findViewById(R.id.user_email);
		mRegistBtn = (Button) findViewById(R.id.regist_btn);
		mToLoginBtn = (TextView) findViewById(R.id.has_account_regist);
		mSinaLoginBtn = (Button) findViewById(R.id.sina_login_btn);
		mTxLoginBtn = (Button) findViewById(R.id.tx_login_btn);

		// Every clickable view shares this activity as its listener, so onClick tells them apart
		// by view id.
		mBack.setOnClickListener(this);
		mRegistBtn.setOnClickListener(this);
		mToLoginBtn.setOnClickListener(this);
		mSinaLoginBtn.setOnClickListener(this);
		mTxLoginBtn.setOnClickListener(this);
	}
	
	//注册
	private void regist() {
		// An empty field aborts with a toast before any request, but whitespace-only text counts
		// as filled because TextUtils.isEmpty checks only for null or zero length.
		String email = mEmailEt.getText().toString();
		String name = mNameEt.getText().toString();
		String pwd = mPwdEt.getText().toString();
		//邮箱,用户名密码都不能为空
		if (!isEmpty(name) && !isEmpty(pwd) && !isEmpty(email)) {
			// netRegister returns a status; only 0 shows the loading dialog, and any other value
			// shows nothing at all.
			int result = HttpUtil.netRegister(name, pwd, email,
					new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							// The dialog is dismissed before parsing so it closes whether the
							// server accepts or rejects the registration.
							if (mLoadDialog.isShowing()) {
								mLoadDialog.dismiss();
							}
							LoginRegistResolve resolve = new LoginRegistResolve(
									t);
							if (resolve.mStatus) {
								UserInfoMode mod = resolve.user;
								AppContent app = AppContent
										.getInstance(RegistActivity.this);
								// The signature slot is stored as an empty string; the token goes
								// both to AppContent and to MyApplication so both hold the same
								// value.
								app.putUserInfo(mod.uid, mod.face, "", mod.uname);
								app.putToken(mod.token);
								MyApplication.setToken(mod.token);
								setResult(Activity.RESULT_OK);
								finish();
							} else {
								// A rejected registration keeps the form open and shows the
								// server's errMsg.
								CustomToast.showToast(RegistActivity.this,
										resolve.errMsg, 3000);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// A transport failure is only logged and closes the dialog; the user
							// stays on the form and can retry.
							Log.e("TAG", "" + strMsg);
							if (mLoadDialog.isShowing()) {
								mLoadDialog.dismiss();
							}
						}

					});
			if (result == 0) {
				mLoadDialog.show();
			}
		} else {
			CustomToast.showToast(this,
					"\u7528\u6237\u540d\uff0c\u5bc6\u7801\u4ee5\u53ca\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a", 5000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// isFastDoubleClick drops a second tap that comes too soon, so one press cannot finish
			// twice or send two registrations.
			if (!com.common.Utils.isFastDoubleClick()) {
				finish();
			}
			break;
			
		case R.id.regist_btn://注册
			if (!com.common.Utils.isFastDoubleClick()) {
				regist();
			}
			break;
			
		case R.id.has_account_regist://转向登陆
			if (!com.common.Utils.isFastDoubleClick()) {
				// The login and SinaAuthActivity screens are started and this one is finished, so
				// going back does not return here.
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
			break;
			
		case R.id.sina_login_btn://转向微博登陆
			if (!com.common.Utils.isFastDoubleClick()) {
				startActivity(new Intent(this, SinaAuthActivity.class));
				finish();
			}
			break;

		case R.id.tx_login_btn://转向腾讯登陆
			if (!com.common.Utils.isFastDoubleClick()) {
				// TxLogin reports through this listener; every outcome shows a toast, and only
				// onComplete goes on to contact the server.
				ThridLoginInfor.TxLogin(this, new IUiListener() {
					@Override
					public void onError(UiError error) {
						CustomToast.showToast(RegistActivity.this,
								"\u6388\u6743\u5931\u8d25", 5000);
					}

					@Override
					public void onComplete(Object response) {
						CustomToast.showToast(RegistActivity.this,
								"\u6388\u6743\u6210\u529f", 5000);
						// The authorization response is mapped to TxMode; if that yields null the
						// flow stops after the success toast, with no request and no dialog.
						TxMode mod = DataPackage.data2Object(
								TxMode.class, response.toString());
						if (mod != null) {
							// Unlike regist(), the dialog is shown before the request and
							// regardless of what netRegThirdParty returns.
							mLoadDialog.show();
							HttpUtil.netRegThirdParty("qq", mod.access_token,
									mod.openid, new AjaxCallBack<String>() {
										@Override
										public void onSuccess(String t) {
											super.onSuccess(t);
											LoginRegistResolve resolve = new LoginRegistResolve(
													t);
											if (mLoadDialog != null
													&& mLoadDialog.isShowing()) {
												mLoadDialog.dismiss();
											}
											if (resolve.mStatus) {
												AppContent app = AppContent
														.getInstance(RegistActivity.this);
												app.putToken(resolve.user.token);
												UserInfoMode info = resolve.user;

												MyApplication
														.setToken(resolve.user.token);
												// Face, name and id are copied into MyApplication's
												// static fields first and then written to AppContent
												// from those fields, so both hold the same values.
												MyApplication.Face = info.face;
												MyApplication.Name = info.uname;
												MyApplication.UserId = info.uid;
												MyApplication.Face = info.face;
												app.putUserInfo(
														MyApplication.UserId,
														MyApplication.Face,
														MyApplication.Signature,
														MyApplication.Name);
												setResult(Activity.RESULT_OK);
												finish();
											} else {
												if (mLoadDialog != null
														&& mLoadDialog
																.isShowing()) {
													mLoadDialog.dismiss();
												}

												// A server rejection shows a generic login error
												// rather than the server's message.
												CustomToast
														.showToast(
																RegistActivity.this,
																R.string.login_error,
																5000);
											}
										}

										@Override
										public void onFailure(Throwable t,
												int errorNo, String strMsg) {
											super.onFailure(t, errorNo, strMsg);
											if (mLoadDialog != null
													&& mLoadDialog.isShowing()) {
												mLoadDialog.dismiss();
											}
										}
									});
						}
					}

					@Override
					public void onCancel() {
						CustomToast.showToast(RegistActivity.this,
								"\u53d6\u6d88\u6388\u6743", 5000);
					}
				});
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Null and zero-length strings count as empty.
	 */
	private boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}
	
	
	/**
	 * The analytics agent's resume and pause calls are paired across the period in which this
	 * screen is visible.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

}
