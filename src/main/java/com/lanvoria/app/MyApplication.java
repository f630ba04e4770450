/*
 * Sets up process-wide helpers when the app starts and holds static state that any screen can
 * read. onCreate builds the date, database and HTTP helpers, records the main thread, handler and
 * looper, sets up the push agent and its click handler, and sets up the image loader. Session
 * values live in static fields: the token is cached in memory and backed by AppContent, while
 * name, face and id are read straight from AppContent. setDisplay must run before
 * getTitleDisplayMode, because the mode is chosen only from the stored width and height.
 */
package com.lanvoria.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.Toast;

import com.common.AppContent;
import com.common.CrashHandler;
import com.http.HttpUtil;
import com.jsonresolve.resolve.DataPackage;
import com.library.util.DateUtil;
import com.jalretix.WebContentMap;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sql.DBHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class MyApplication extends Application {
	public static int HEIGHT;
	public static int WIDTH;
	public static int DENSITY_DPI;
	/**
	 * In-memory copy of the token kept by AppContent. Null or empty makes the next getToken read
	 * it from storage again.
	 */
	private static String Token = null;
	public static String Name = null;
	public static String Face = null;
	public static String UserId = null;
	public static String Signature = null;
	private PushAgent mPushAgent;
	private static ArrayList<Activity> mActivities = new ArrayList<Activity>();
	private static MyApplication mApplication;
	/**
	 * Stays -1 until onCreate stores the id of the thread running it.
	 */
	private static int mMainThreadId = -1;
	protected Map<String, String> extra;
	private static Thread mMainThread;
	private static Handler mMainThreadHandler;
	private static Looper mMainLooper;
	
	/**
	 * Returns the instance stored by onCreate, so it is null before onCreate has run. getInstance
	 * returns the same field.
	 */
	public static MyApplication getApplication() {
		return mApplication;
	}

	public static int getMainThreadId() {
		return mMainThreadId;
	}

	public static Thread getMainThread() {
		return mMainThread;
	}

	public static Handler getMainThreadHandler() {
		return mMainThreadHandler;
	}

	public static Looper getMainThreadLooper() {
		return mMainLooper;
	}

	public static MyApplication getInstance() {
		return mApplication;
	}

	/**
	 * 获取设备信息
	 */
	public static String getDeviceInfo(Context context) {
		// Builds a JSON string with "mac" and "device_id". Any exception thrown while gathering
		// the values is printed, and the method returns null.
		try {
			JSONObject json = new JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			// Each fallback applies only when the value before it is empty. For example, an empty
			// telephony id with a MAC "m" gives device_id "m". If both are empty, ANDROID_ID is
			// used.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void onCreate() {
		super.onCreate();
		// The constructed objects are not kept. Only what their constructors do with the context
		// remains.
		new DateUtil(this);
		new DBHelper(getApplicationContext());
		new HttpUtil(getApplicationContext());
		DataPackage.putKeyConfig(WebContentMap.map);
		
		mMainThreadId = android.os.Process.myTid();
		mMainThread = Thread.currentThread();
		// A Handler built with no looper binds to the calling thread's looper, and
		// Application.onCreate runs on the main thread.
		mMainThreadHandler = new Handler();
		mMainLooper = getMainLooper();// 主线程的looper对象
		// setToken passes this field to AppContent, so calling it before this point would pass
		// null.
		mApplication = this;

		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(true);
		
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		CrashHandler.getInstance();
		// The memory cache gets a tenth of the maximum heap. For example, 268435456 bytes gives
		// 26843545.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCacheSize((int)Runtime.getRuntime().maxMemory() / 10)
				.threadPoolSize(3)
				.threadPriority(4)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static String getNickname(Context context) {
		return AppContent.getInstance(context).getNickname();
	}

	public static String getFace(Context context) {
		return AppContent.getInstance(context).getFace();
	}

	public static String getUid(Context context) {
		return AppContent.getInstance(context).getUid();
	}
	public static String getToken(Context context) {
		// TextUtils.isEmpty already covers null. Either case reloads the value from AppContent.
		if(Token == null || TextUtils.isEmpty(Token)){
			Token = AppContent.getInstance(context).getToken();
			System.out.println("MyAppliaction获得进去的token值");
		}
		return Token;
	}

	/**
	 * Writes the token to AppContent first, then updates the in-memory copy, so both hold the same
	 * value afterwards.
	 */
	public static void setToken(String token) {
		AppContent content = AppContent.getInstance(mApplication);
		content.putToken(token);
		System.out.println("MyAppliaction设置进去的token值");
		Token = token;
	}

	/**
	 * Finishes each listed activity that is not already finishing, then drops the cached token.
	 * The next getToken then reads AppContent again.
	 */
	public static void clearData() {
		for (Activity activity : mActivities) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		Token = null;
	}

	public static void setDisplay(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		Display display = activity.getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// The static DENSITY_DPI is only written through the three-argument overload.
		int densityDpi = dm.densityDpi;
		setDisplay(screenWidth, screenHeight, densityDpi);
	}

	public static void setDisplay(int w, int h, int density) {
		HEIGHT = h;
		WIDTH = w;
		DENSITY_DPI = density;

	}
	
	/**
	 * 根据显示器的像素的大小以及每个像素点的大小来判断暂时使用哪个 样式的标题布局
	 */
	public static int getTitleDisplayMode() {
		// Worked cases: 480x854 has a side of 800 or more, giving 2. 320x480 has width over 240
		// and height over 320, giving 1. 240x320 gives 0. Before setDisplay has run, both values
		// are 0, which gives 0.
		int heightPixels = HEIGHT;
		int widthPixels = WIDTH;
		int mode = 0;
		if (widthPixels >= 800 || heightPixels >= 800) {
			mode = 2;
		} else if (widthPixels > 240 && heightPixels > 320) {
			mode = 1;
		} else {
			mode = 0;
		}

		return mode;
	}
}
