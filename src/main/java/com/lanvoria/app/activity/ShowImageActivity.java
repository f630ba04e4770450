/*
 * Full-screen viewer that pages through images passed in the launching intent, starting at the one
 * whose path matches the given image URL. A ViewPager backed by the inner adapter builds one
 * draggable image view per page and loads its picture asynchronously. onPageSelected keeps
 * mPosition and the "n/total" label in step, and the save and set-wallpaper buttons always act on
 * the image at mPosition. Saving downloads the image into the app directory under the MD5 of its
 * path plus its extension, and skips the download if that file already exists. Setting the
 * wallpaper downloads a bitmap sized to the screen and passes it to WallpaperManager. Each
 * download shows a loading dialog that its callback dismisses.
 */
package com.lanvoria.app.activity;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.AppDirHelper;
import com.common.ImageUtil;
import com.common.MD5;
import com.lanvoria.app.MyApplication;
import com.lanvoria.app.R;
import com.lanvoria.app.webview.DragImageView;
import com.library.image.DownImageUtil;
import com.library.image.ImageCallBack;
import com.library.image.ImageInfo;
import com.library.util.CustomToast;
import com.library.view.LoadDialog;
import com.jalretix.ArticleDetailMode;
import com.jalretix.ImageListMode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 显示图片的界面
 *
 */
public class ShowImageActivity extends Activity implements
		View.OnClickListener,  ViewPager.OnPageChangeListener {


	private ViewPager mImgPager; //实现左右滑动的
    private ArticleDetailMode mInfoMod;
	/**
	 * Number of images in mImgList and the adapter's page count; it is fixed once onCreate has
	 * run.
	 */
	private int mCount; //总数量记录条数的意思
	private ImageView[] mImgs = new ImageView[3];
    /**
     * Index into mImgList of the page on screen, used by the save and wallpaper actions.
     */
    private int mPosition = 0; //当前显示的页面的位置
    private ArrayList<ImageListMode> mImgList; //图片集的列表对象
    private ImageView mBack; //左侧返回键
    private TextView mSetWall; //设置墙纸实现功能
    private ImageView mSave; //保存本地相册实现保存图片到本地
    private SamplePagerAdapter mAdapter; //图片分页的adapter
    private ImageView mLeft; //左边切换
    private ImageView mRight; //右边切换
	/**
	 * Shows the article_default placeholder while a page image loads.
	 */
	private DisplayImageOptions mImgDio = ImageUtil.getDefaultDio(R.drawable.article_default);
	private TextView mPageNum; //显示图片数量
	private LoadDialog mDialog;
	private ImageLoader mImgLoad;
	private String mImgId;
    /**
     * Extension given to the single fallback entry, which becomes the suffix of its saved file
     * name.
     */
    public static final String EXT=".png";

	@Override
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPause(this);
		 PushAgent.getInstance(this).onAppStart();
	}
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mImgLoad = ImageLoader.getInstance();
		setContentView(R.layout.show_img_layout);		
		for (int i = 0; i < mImgs.length; i++) {
			mImgs[i] = new ImageView(ShowImageActivity.this);
		}
		mDialog=new LoadDialog(this, R.style.Theme_Dialog);
        mBack=(ImageView) findViewById(R.id.img_back);
        mSave=(ImageView) findViewById(R.id.save_img);
        mSetWall=(TextView) findViewById(R.id.setting_wall);
        mImgPager = (ViewPager) findViewById(R.id.show_img_page);
        mPageNum=(TextView) findViewById(R.id.img_page);
        mLeft=(ImageView) findViewById(R.id.left);
        mRight=(ImageView) findViewById(R.id.right);
        
        mBack.setOnClickListener(this);      
        mSetWall.setOnClickListener(this);
        mSave.setOnClickListener(this);
        mImgList=getIntent().getParcelableArrayListExtra("imglist"); //取得图片list
        mImgId=getIntent().getStringExtra("imgurl"); //获取图片的ID
        // Without a list, a one-entry list is built from imgurl so the pager still shows that
        // single image.
        if(mImgList==null)
        {
        	mImgList=new ArrayList<ImageListMode>();
        	ImageListMode mod=new ImageListMode();
        	mod.path=mImgId;
        	mod.ext=EXT;
        	mImgList.add(mod);
        }
        mCount=mImgList.size();
        // For example, paths a, b, c with imgurl b give mPosition 1 and the label "2/3"; if
        // nothing matches, the viewer opens on the first image.
        if(mCount>=1 && !TextUtils.isEmpty(mImgId))
        {
        	for(int i=0;i<mCount;i++)
        	{
        		ImageListMode mod=mImgList.get(i);
        		if(mod.path.equals(mImgId))
        		{
        			mPosition=i;
        			break;
        		}
        	}
        }
        mAdapter = new SamplePagerAdapter();
    	mImgPager.setAdapter(mAdapter);
		mImgPager.setCurrentItem(mPosition);
		
		String count = String.valueOf(mPosition+1).concat("/"+mCount);
		mPageNum.setText(count);
		// The listener is attached after setCurrentItem, so the first position does not trigger
		// onPageSelected, which is why the label is set by hand just above.
		mImgPager.setOnPageChangeListener(ShowImageActivity.this);
        
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.save_img: {
			ImageListMode mod=mImgList.get(mPosition);		
			// The same image path always maps to the same file name, which lets the exists check
			// below find an earlier save.
			String path=AppDirHelper.getInstance(this).getAppDir().getAbsolutePath()+File.separator+MD5.getMD5Str(mod.path)+mod.ext;
			final File file=new File(path);
			// An image already saved is only reported with its location and is not downloaded
			// again.
			if(file.exists()){
				CustomToast.showToast(this,getString(R.string.save_to)+file.getAbsolutePath() , 5000);
			}
			else{
				mDialog.setMessage(getString(R.string.save_ing));
				mDialog.show();
				ImageInfo imageInfo=new ImageInfo();
				// The target path tells the downloader where to write, and the outcome arrives in
				// saveBitmap as a boolean.
				imageInfo.setPath(file.getAbsolutePath());
				DownImageUtil.getInstance().getBitmap(mod.path, new ImageCallBack()
				{
					@Override
					public void saveBitmap(boolean res) {
						super.saveBitmap(res);
						if(mDialog.isShowing())
						{
							mDialog.dismiss();
						}
						if(res){
							CustomToast.showToast(ShowImageActivity.this,getString(R.string.save_to)+file.getAbsolutePath() , 5000);
						}
						else
						{
							CustomToast.showToast(ShowImageActivity.this, R.string.save_error, 5000);
						}
					}
				}, imageInfo, this);
			}
			break;
		}
		case R.id.setting_wall:
			ImageListMode mod=mImgList.get(mPosition);
			if(mDialog!=null && !mDialog.isShowing())
			{
				mDialog.setMessage(getString(R.string.setting_wall_ing));
				mDialog.show();
			}
			ImageInfo info=new ImageInfo();
			// The bitmap is requested at the screen size, and the decoded result, or null, arrives
			// in getBitMap.
			info.setRect(MyApplication.WIDTH, MyApplication.HEIGHT);
			DownImageUtil.getInstance().getBitmap(mod.path, new ImageCallBack()
			{
				@Override
				public void getBitMap(Bitmap bit) {
					super.getBitMap(bit);
					if(mDialog.isShowing())
					{
						mDialog.dismiss();
					}
					try {
						if(bit==null)
						{
							CustomToast.showToast(ShowImageActivity.this, R.string.setting_error, 5000);
						}
						else
						{
							WallpaperManager mWallManager = WallpaperManager.getInstance(ShowImageActivity.this);							
							// Asking for screen-sized wallpaper dimensions before setBitmap keeps
							// the system from scaling the image to a wider default.
							mWallManager.suggestDesiredDimensions(MyApplication.WIDTH, MyApplication.HEIGHT);						
							mWallManager.setBitmap(bit);						
							CustomToast.showToast(ShowImageActivity.this, R.string.setting_ok, 5000);
						}
					} catch (IOException e) {
						CustomToast.showToast(ShowImageActivity.this, R.string.setting_error, 5000);
					}
				}
				
			}, info, this);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 实现图片大小的处理
	 * @param bitmap
	 * @param newWidth
	 * @param newHeight 
	 * 
	 */
	public static Bitmap sBitmap(Bitmap bitmap, int newWidth, int newHeight) {

		// Scales the width and height separately to the exact target size, so the aspect ratio can
		// change; for example, 200x100 to 100x100 gives scaleWidth 0.5 and scaleHeight 1.0, and
		// the final true argument asks for filtered, smoother scaling.
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
        //计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();

		matrix.postScale(scaleWidth, scaleHeight);
		
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
	
	
   /**
    * Pages are built on demand for positions 0 to mCount minus 1.
    */
   class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mCount;
		}
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page gets a new view, which destroyItem later removes from the container.
			DragImageView photo = new DragImageView(container.getContext());
			photo.setBackgroundColor(Color.BLACK);
			// The placeholder stays on screen until displayImage finishes loading the real image.
			photo.setImageResource(R.drawable.article_default);
			photo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageListMode mod=mImgList.get(position);
			mImgLoad.displayImage(mod.path, photo, mImgDio);
			container.addView(photo);
			return photo;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity comparison is
			// enough.
			return view == object;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int position) {
		// Updating mPosition here makes save and set-wallpaper act on the page now on screen.
		mPosition = position;
		// Both arrow buttons become visible after any page change, including on the first and last
		// pages.
		mRight.setVisibility(View.VISIBLE);
		mLeft.setVisibility(View.VISIBLE);
		String count = String.valueOf(position+1).concat("/"+mCount);
		mPageNum.setText(count);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is resumed here and paused in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending image loads once the viewer is gone; on pause they go on, so a page
		// still loading is shown on return.
		mImgLoad.stop(); //停止图片加载
	}
	
}
