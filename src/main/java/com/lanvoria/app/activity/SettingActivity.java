/*
 * Settings screen that empties caches, checks for a newer app version, opens the feedback screen
 * and logs the user out. onCreate finds the views and attaches one click listener to each item.
 * Clearing asks for confirmation, then deletes the image loader's disk cache and the app cache
 * directory on a background thread. The version check fetches version data over HTTP, compares its
 * version code with the installed versionCode, and on a newer one offers to start the update
 * service with the download URL. Two boolean flags keep a second clear or check from starting
 * while one is still running.
 */
package com.lanvoria.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cache.FileCache;
import com.common.AppContent;
import com.common.FileUtil;
import com.database.VersionResolve;
import com.http.HttpUtil;
import com.lanvoria.app.R;
import com.lanvoria.app.UpdateService;
import com.library.util.CustomToast;
import com.library.view.LoadDialog;
import com.library.view.SettingGroupItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 设置 界面 包括 清理缓存 ，版本检查 ，意见反馈
 */
public class SettingActivity extends Activity {


	private SettingGroupItem mClearCache; //清除缓存信息
	private SettingGroupItem mCheckVersion; //版本更新信息
	private SettingGroupItem mFeedBack; //意见反馈信息
	private ImageView mLeftBtn; //左侧的返回
	private TextView mLogout; //退出登录
    private FileCache mCache;
    private AppContent mAppContent;
    
    /**
     * True while no version check is pending; the click handler clears it and both the success and
     * failure callbacks set it back.
     */
    private boolean mCheckState=true;
    /**
     * True while no cache-clearing thread is running; that thread sets it back itself once the
     * deletion has finished.
     */
    private boolean mClearState=true;
    private LoadDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		mAppContent=AppContent.getInstance(this);
		mDialog=new LoadDialog(this, R.style.Theme_Dialog);
		mDialog.setMessage(getString(R.string.loading));
		mClearCache=(SettingGroupItem) findViewById(R.id.item_cache);
		mCheckVersion=(SettingGroupItem) findViewById(R.id.item_check);
		mFeedBack=(SettingGroupItem) findViewById(R.id.item_feedback);
		mLeftBtn=(ImageView) findViewById(R.id.cancle);
		mLogout=(TextView) findViewById(R.id.logout);
		// The directory from getCachePath() is the one emptied by the clear-cache action below.
		mCache =new FileCache(this, "lanvoria"); //创建缓存目录
		mLeftBtn.setImageResource(R.drawable.back);
		PushAgent.getInstance(this).onAppStart();
		mLeftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
               finish();				
			}
		});
		mClearCache.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder=new AlertDialog.Builder(SettingActivity.this);
				builder.setTitle(R.string.prompt);
				builder.setMessage(R.string.clear_cache_tv);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					     // A second confirmation while the thread is still running starts no new
					     // thread, but the toast below is still shown.
					     if(mClearState)
					     {
					    	 mClearState=false;
					    	 // The files are deleted off the UI thread so a large cache cannot
					    	 // block the screen.
					    	 new Thread(new Runnable() {
									
									@Override
									public void run() {
										ImageLoader.getInstance().clearDiscCache();
										//清除缓存文件
										FileUtil.clearDir(mCache.getCachePath());
										mClearState=true;
									}
								}).start();		    	 
					     }
						CustomToast.showToast(SettingActivity.this, R.string.clear_cache_ok, 5000);
					}
				});
				builder.setNegativeButton(R.string.cancle, null);
				builder.create().show();
			}
		});
		
		mCheckVersion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			   // Repeated taps during a pending request are ignored until a callback resets the
			   // flag.
			   if(mCheckState)
			   {
				   mCheckState=false;
				  checkVersion();
			   }
			}
		});
		
		mFeedBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			  startActivity(new Intent(SettingActivity.this, ReleaseActivity.class));
			}
		});
		
		    mLogout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppContent mContent=AppContent.getInstance(SettingActivity.this);
				// Logging out clears both the login flag and the test-account flag in the shared
				// settings.
				mContent.putLoginState(false);
				mContent.putTestAccount(false);
				CustomToast.showToast(SettingActivity.this, R.string.login_out_succeed, 5000);
				// GONE here removes the button from the layout, while onStart hides it with
				// INVISIBLE, which keeps its space.
				mLogout.setVisibility(View.GONE);
			}
		});
	}
    
    @Override
	public void onStart() {
		super.onStart();
		// This runs every time the screen becomes visible, so a login or logout made on another
		// screen shows up on return.
		if(AppContent.getInstance(this).getLoginState())
		{
			mLogout.setVisibility(View.VISIBLE);
		}
		else
		{
			mLogout.setVisibility(View.INVISIBLE);
		}
	}


	/**
     * 检查版本信息
     */
    public void checkVersion() {
    	// The dialog is shown only if it is not already up, so repeated checks do not stack it.
    	if(mDialog!=null && !mDialog.isShowing())
    	{
    		mDialog.show();
    	}
    	 HttpUtil.netAppVersion(new AjaxCallBack<String>() {
    		 
    		@Override
    		public void onSuccess(String t) {
    			super.onSuccess(t);
    			if(mDialog!=null&&mDialog.isShowing())
    			{
    				mDialog.dismiss();
    			}     		

    			
    			// The response text is parsed into version_code and download_url.
    			VersionResolve resolve = new VersionResolve(t);
    			try {
    				// For example, a server version_code of 12 against an installed versionCode of
    				// 11 opens the update dialog, while 11 or lower shows the check_new_version
    				// toast.
    				if (resolve.version_code > getPackageManager().getPackageInfo(getPackageName(), 0).versionCode)
    				{
    					showUpdateDialog(resolve.download_url);
    				} else {
    					CustomToast.showToast(SettingActivity.this, R.string.check_new_version, 5000);
    				}
    				mCheckState=true;
    			} catch (PackageManager.NameNotFoundException e) {
    				e.printStackTrace();
    			}
    		}
    		
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(mDialog!=null && mDialog.isShowing())
				{
					mDialog.dismiss();
				}
				// Resetting the flag on failure lets the user retry the check.
				mCheckState=true;
				CustomToast.showToast(SettingActivity.this, R.string.network_err, 5000);
			}
    	});
    }
    
    /**
	 * 更新提示
	 */
	private void showUpdateDialog(final String url) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.update_version_lable);
		builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//启动版本更新服务
				Intent intent = new Intent(SettingActivity.this, UpdateService.class);
				// The download URL is passed to the service under the extra key updateurl.
				intent.putExtra("updateurl", url);
				startService(intent);
			}
		});
		builder.setNegativeButton(R.string.cancle, null);
		// The response can arrive after the user has left the screen, so no dialog is shown on an
		// activity that is finishing.
		if(!isFinishing()){
			builder.create().show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is started here and ended in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}	
}
