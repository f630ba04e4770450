/*
 * Hosts the main screen as a sliding-menu activity, with a left menu fragment behind it and a
 * content area that switches between home, speed, channel and personal fragments. mContent tracks
 * the visible content fragment. switchFragment hides it, then shows, adds or refreshes the target,
 * and commits the transaction 200 ms later. The class also handles a double press of back to exit,
 * a server version check with an update dialog, and analytics calls in onResume and onPause.
 */
package com.lanvoria.app.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.database.VersionResolve;
import com.http.HttpUtil;
import com.lanvoria.app.BaseFragment;
import com.lanvoria.app.ChannelFagment;
import com.lanvoria.app.HomeFagment;
import com.lanvoria.app.HomeFagment1;
import com.lanvoria.app.LeftFragment;
import com.lanvoria.app.MyApplication;
import com.lanvoria.app.MyFragment;
import com.lanvoria.app.R;
import com.lanvoria.app.SpeedFagment;
import com.lanvoria.app.UpdateService;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.library.util.CustomToast;
import com.library.util.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

import net.tsz.afinal.http.AjaxCallBack;

public class MainActivity extends SlidingFragmentActivity {
public	SlidingMenu mSlidingMenu;
private HomeFagment1 mHomeFragment;
private SpeedFagment mSpeedFragment;
private ChannelFagment mChannelFagment;
private LeftFragment mLeftFragment;
private FragmentManager mFm ;
private String device_token;
/**
 * The fragment currently shown in the content area. Every switch hides it first, so it must always
 * refer to an added fragment; it starts as mHomeFragment.
 */
private BaseFragment mContent;
 private	MyFragment mMyFragment;
 /**
  * Main-thread handler used only to delay fragment commits.
  */
 private Handler mHandler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		/**
		 * 启动自动更新
		 */
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// Starts the Umeng update check on any network type, not only Wi-Fi.
		UmengUpdateAgent.update(this);
	
		MyApplication.setDisplay(this);
		mSlidingMenu = getSlidingMenu();
		mFm = getSupportFragmentManager();
		setBehindContentView(R.layout.menu_frame);// 设置左菜单
		// The 270 dp menu width is converted to pixels for the current screen density.
		mSlidingMenu.setBehindWidth(DensityUtil.dp2px(this, 270));
		mSlidingMenu.setFadeDegree(0.5f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		
		
		mHomeFragment = new HomeFagment1();
		mSpeedFragment = new SpeedFagment();
		mLeftFragment = new LeftFragment();
		mChannelFagment = new ChannelFagment();
		mMyFragment = new MyFragment();
		
		
		// The menu uses replace, but the content uses add, so later switches can hide and show
		// fragments instead of recreating them.
		mFm.beginTransaction().replace(R.id.menu_frame, mLeftFragment).commit();
		
		mFm.beginTransaction().add(R.id.content_fragment, mHomeFragment).commit();
		// Only home is added at start; the other content fragments are added the first time they
		// are selected.
		mContent = mHomeFragment;
		//友盟接入
		PushAgent.getInstance(this).enable();
		PushAgent.getInstance(this).onAppStart();//开启统计
		device_token = UmengRegistrar.getRegistrationId(this);
	}
	
	
	/**
	 * 转换不同的主界面
	 * @param fid
	 */
	public void switchFragment(int fid) {
     	final FragmentTransaction ft = mFm.beginTransaction();
		 // fid 0 is home, 1 is speed, 2 to 5 are channels keyed by fid, and -1 is the personal
		 // page. Any other value adds no operations, but the menu still closes and an empty commit
		 // runs.
		 switch (fid) {
		 case 0:   //在首页界面
			 ft.hide(mContent);
			 mContent = mHomeFragment;
			 ft.show(mHomeFragment);
			break;
		case 1:
			// The pid is set before the check, so selecting speed while it is already visible just
			// reloads it with the new pid.
			mSpeedFragment.setPid(fid);
			if(mContent instanceof SpeedFagment){
        			mSpeedFragment.refresh();
			}else{
				ft.hide(mContent);
				mContent = mSpeedFragment;
				
				if(mSpeedFragment.isAdded()){
					ft.show(mSpeedFragment);
					mSpeedFragment.refresh();
	        	}else{
        			ft.add(R.id.content_fragment, mSpeedFragment);
        			 ft.show(mSpeedFragment);
				}
			}
    			
			break;
		case 2:
		case 3:
		case 4:
		case 5:
			// Example: with the channel fragment showing, fid 3 calls setPid(3) and then
			// refresh(), and the transaction stays empty.
			mChannelFagment.setPid(fid);
		 if(mContent instanceof ChannelFagment){
			 mChannelFagment.refresh();
		 }else{
			 ft.hide(mContent);
	    	 mContent = mChannelFagment;
	    	 // A fragment that was added before keeps its old data while hidden, so it is
	    	 // refreshed when shown again; a first add does not call refresh.
	    	 if(mChannelFagment.isAdded()){
	    		 ft.show(mChannelFagment);
	    		 mChannelFagment.refresh();
	         	}else{
	         		ft.add(R.id.content_fragment, mChannelFagment);
	         		ft.show(mChannelFagment);
	 		}
		 }
			break;
		case -1:
			ft.hide(mContent);
			mContent = mMyFragment;
			 if(mMyFragment.isAdded()){
         		ft.show(mMyFragment);
         	}else{
         		// A newly added fragment is visible by default, so no show call is needed here.
         		ft.add(R.id.content_fragment, mMyFragment);
         	}
			break;
		 }
		 // The menu closes at once, while the fragment change is committed 200 ms later.
		 mSlidingMenu.showContent();
		 mHandler.postDelayed(new Runnable(){
				public void run() {
					// 延时期间界面可能已保存状态（用户离开），此时普通提交会抛异常
					ft.commitAllowingStateLoss();
				}}, 200);
	}
	private long mExitTime; //退出程序的时间
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag ;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Example: a press at 10000 ms shows the toast and records 10000. A press at 11500
			// (1500 ≤ 2000) finishes; one at 12500 (2500 > 2000) shows the toast again.
			if((System.currentTimeMillis()-mExitTime)>2000){
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			}else{
				finish();
			}
			// Back is reported as handled and is not passed to super.
			flag = true;
		}else{
			flag =  super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	public void changeSlidmenu(){
		mSlidingMenu.toggle();
	}
	
	@Override
	public void onBackPressed() {
		// Any content that is not a HomeFagment switches to the home view; otherwise default back
		// handling runs.
		if(!(mContent instanceof  HomeFagment)){
			switchFragment(0);
		}else{
			super.onBackPressed();
		}
 	}
	
	/**
	   * 进行解析checkversion的json
	   *
	   */
  public void checkVersion(){
		    // Compares the server's version_code with the installed versionCode and offers the
		    // download URL only when the server's is greater; an equal or lower code does nothing.
		    HttpUtil.netAppVersion(new AjaxCallBack<String>(){
              public void onSuccess(String t) {
            	 super.onSuccess(t);
            	 VersionResolve resolve = new  VersionResolve(t);
            	 int currentCode;
				try {
					currentCode = getPackageManager().getPackageInfo(MainActivity.this.getPackageName(),0).versionCode;
					if(resolve.version_code>currentCode){
						showUpdateDialog(resolve.download_url);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
              }
              public void onFailure(Throwable t, int errorNo, String strMsg) {
              	 super.onFailure(t, errorNo, strMsg);
              	CustomToast.showToast(MainActivity.this, R.string.network_err, 5000);
              }
           });
	    }
  
  /**
   * 显示升级对话框
   *
   */
  private void showUpdateDialog(final String url){
 	 AlertDialog.Builder builder  = new AlertDialog.Builder(this);
 	    builder.setTitle(R.string.prompt);
 	    builder.setMessage(R.string.update_version_lable);
 	    builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
 			@Override
 			public void onClick(DialogInterface dialog, int which) {
 				Intent it = new Intent(MainActivity.this, UpdateService.class);
 				// The update service reads the download URL from the "updateurl" extra.
 				it.putExtra("updateurl", url);
				startService(it);
 			}
		});
 	   builder.setNegativeButton(R.string.cancle, null);
 	  // The reply arrives asynchronously, so the dialog is skipped if the activity is already
 	  // finishing.
 	  if(!MainActivity.this.isFinishing()){
			builder.create().show();
		}
   }
  
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// On every pause the image loader's memory cache is cleared and a garbage collection is
		// requested.
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}
}
