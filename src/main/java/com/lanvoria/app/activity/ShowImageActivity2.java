/*
 * Shows a full-screen, swipeable viewer over a list of images passed in the starting intent. The
 * images are the "imglist" parcelable list, or a single entry built from "imgurl". onCreate sets
 * up the pager and starts at the image matching "imgurl". getWebImageViews inflates every page up
 * front, and each page loads its image through the shared ImageLoader. onPageSelected keeps
 * mPosition in step with the visible page, and the save and set-wallpaper actions in onClick both
 * read the image at mPosition.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.AppDirHelper;
import com.common.ImageUtil;
import com.common.MD5;
import com.lanvoria.app.MyApplication;
import com.lanvoria.app.R;
import com.lanvoria.app.webview.GestureImageView;
import com.lanvoria.app.webview.MyViewPager;
import com.library.image.DownImageUtil;
import com.library.image.ImageCallBack;
import com.library.image.ImageInfo;
import com.library.util.CustomToast;
import com.library.view.LoadDialog;
import com.jalretix.ArticleDetailMode;
import com.jalretix.ImageListMode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 */
public class ShowImageActivity2 extends Activity implements View.OnClickListener,ViewPager.OnPageChangeListener{
	private MyViewPager viewPager;
	private ImageView[] mImgs = new ImageView[3];
	private TextView mPageNum;
	private ImageView mLeft,mRight;
	/**
	 * Extension for the single fallback entry built from "imgurl". It is also the suffix of the
	 * file name used when saving that entry.
	 */
	public static final String EXT = ".png";
  	private ImageView mBack,mSave;
  	private TextView mSetWall;
  	private String mImgId;
  	private LoadDialog mDialog;
  	private ArrayList<ImageListMode> mImgList;
  	/**
  	 * mPosition is the index of the visible image, set from the "imgurl" match in onCreate and
  	 * then by onPageSelected. mCount is the list size, fixed after onCreate.
  	 */
  	private int mPosition = 0,mCount;
  	private SamplePagerAdapter mAdapter;
  	/**
  	 * Holds one gesture view per page, filled by getWebImageViews and also handed to the pager; it
  	 * is released in onDestroy.
  	 */
  	private GestureImageView[] mImageViews;
  	private ArticleDetailMode mInfoMod;
  	private DisplayImageOptions mImgDio;
  	private ViewPager mImgPager;
  	private ImageLoader mImgLoad=ImageLoader.getInstance();
  	
  	/**
  	 * Display options are built at construction so they exist before any page starts loading;
  	 * article_default is the drawable passed to getDefaultDio.
  	 */
  	public ShowImageActivity2() {
  		mImgDio= ImageUtil.getDefaultDio(R.drawable.article_default);
  	}

	/**
	 * Pairs with MobclickAgent.onResume in onResume so the analytics session spans the time this
	 * screen is visible.
	 */
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		PushAgent.getInstance(this).onAppStart();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_img_layout2);
		for (int i = 0; i < mImgs.length; i++) {
			mImgs[i] = new ImageView(this);
		}
		mDialog = new LoadDialog(this, R.style.Theme_Dialog);
		mBack = (ImageView) findViewById(R.id.img_back);
		mSave = (ImageView) findViewById(R.id.save_img);
		mSetWall = (TextView) findViewById(R.id.setting_wall);
		viewPager = (MyViewPager) findViewById(R.id.show_img_page);
		mPageNum = (TextView) findViewById(R.id.img_page);
		
		
		mLeft = (ImageView) findViewById(R.id.left);
		mRight = (ImageView) findViewById(R.id.right);
		mBack.setOnClickListener(this);
		mSetWall.setOnClickListener(this);
		mSave.setOnClickListener(this);
		// Without "imglist", a one-element list is built from "imgurl", so mCount is at least 1 on
		// that path.
		mImgList = getIntent().getParcelableArrayListExtra("imglist");
		mImgId = getIntent().getStringExtra("imgurl");
		if (null == mImgList) {
			mImgList = new ArrayList<ImageListMode>();
			ImageListMode mod = new ImageListMode();
			mod.path = mImgId;
			mod.ext = EXT;
			mImgList.add(mod);
		}
		mCount = mImgList.size();
		// Picks the start page by matching paths against "imgurl". For example, paths a, b, c with
		// imgurl b give mPosition 1 and the label "2/3". With no match, or an empty "imgurl",
		// mPosition stays 0.
		if (mCount >= 1) {
			if (!TextUtils.isEmpty(mImgId)) {
				for(int i=0;i<mCount;i++){
					ImageListMode imgs=mImgList.get(i);
					if(imgs.path.equals(mImgId)){
						mPosition=i;
						break;	
					}	
				}
			}	
		}
		mAdapter = new SamplePagerAdapter();
		viewPager.setPageMargin(20);
		// All mCount pages are inflated and their image loads started here, not lazily per page.
		viewPager.setAdapter(new ImagePagerAdapter(getWebImageViews()));
		viewPager.setCurrentItem(mPosition);
		// The label is 1-based. It is set by hand here because the page-change listener is only
		// attached on the next line, after setCurrentItem.
		String pos=String.valueOf(mPosition+1).concat("/"+ mCount);
		mPageNum.setText(pos);
		viewPager.setOnPageChangeListener(this);
	}

	/**
	 * Inflates one web_image_item page per image, each with a gesture image view and a progress
	 * bar. It starts each load, fills mImageViews in list order and gives that array to the pager.
	 * The returned views are in the same order, so page i shows mImgList.get(i).
	 */
	private List<View> getWebImageViews() { 
		//创建ImageView列表 
		mImageViews = new GestureImageView[mCount];
	
        LayoutInflater layoutInflater = LayoutInflater.from(this);  
        View view; 
        List<View> views=new ArrayList<View>();
        for(int i=0;i<mCount;i++){
	         view = layoutInflater.inflate(R.layout.web_image_item, null);
	   
	         final GestureImageView imageView = (GestureImageView)view.findViewById(R.id.image);  
	         final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.loading);  
	         mImageViews[i] = imageView;
	         // The listener shows the page's own progress bar when loading starts and hides it on
	         // both success and failure, so a failed page does not keep spinning.
	         mImgLoad.displayImage(mImgList.get(i).path, imageView, mImgDio,new SimpleImageLoadingListener(){

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						progressBar.setVisibility(View.VISIBLE);
					}
	        	 
	         });
	         // A tap on the image closes the viewer, the same as the back button.
	         imageView.setOnClickListener(new View.OnClickListener(){
	        	public void onClick(View v){
	        		finish();
	        	}
	         });
	         views.add(view);
        } 
        
        viewPager.setGestureImages(mImageViews);
        return views;  
    } 
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.save_img: {
			// Saves the visible image under the app directory as MD5(source path) plus the entry's
			// extension. The same source therefore always maps to the same file, and an existing
			// file is reported instead of downloaded again.
			final ImageListMode mod = mImgList.get(mPosition);
			final String path = AppDirHelper.getInstance(this).getAppDir().getAbsolutePath() + File.separator
					+ MD5.getMD5Str(mod.path) + mod.ext;
			final File file = new File(path);
			if (file.exists()) {
				CustomToast.showToast(this,getString(R.string.save_to) + file.getAbsolutePath(),5000);
				return;
			}
			mDialog.setMessage(getString(R.string.save_ing));
			mDialog.show();
			ImageInfo ii = new ImageInfo();
			ii.setPath(file.getAbsolutePath());
			// The ImageInfo carries the target path. The callback's saveBitmap(state) closes the
			// progress dialog and reports the saved location or save_error.
			DownImageUtil.getInstance().getBitmap(mod.path, new ImageCallBack() {
				
				@Override
				public void saveBitmap(boolean state) {
					super.saveBitmap(state);
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					if (state) {
						CustomToast.showToast(ShowImageActivity2.this,
								getString(R.string.save_to) + file.getAbsolutePath(),5000);
					} else {
						CustomToast.showToast(ShowImageActivity2.this, R.string.save_error,5000);
					}
				}
			},ii,this);
		}
			break;
		case R.id.setting_wall: {
			final ImageListMode mod = mImgList.get(mPosition);// 获取当前图片
			if (null != mDialog) {
				if (!mDialog.isShowing()) {
					mDialog.setMessage(getString(R.string.setting_wall_ing));
					mDialog.show();
				}
			}
			ImageInfo info = new ImageInfo();
			// Requests the bitmap sized to MyApplication.WIDTH by HEIGHT, the same dimensions
			// suggested to WallpaperManager below.
			info.setRect(MyApplication.WIDTH, MyApplication.HEIGHT);
			DownImageUtil.getInstance().getBitmap(mod.path, new ImageCallBack() {
				@Override
				public void getBitMap(Bitmap bitmap) {
					super.getBitMap(bitmap);
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					// A null bitmap and an IOException from setBitmap both end in the
					// setting_error toast; the dialog is already dismissed in either case.
					try {
						if (null == bitmap) {
							CustomToast.showToast(ShowImageActivity2.this, R.string.setting_error,5000);
						}else{
							WallpaperManager wallpaperManager =WallpaperManager.getInstance(ShowImageActivity2.this);
							wallpaperManager.suggestDesiredDimensions(MyApplication.WIDTH,MyApplication.HEIGHT);
							wallpaperManager.setBitmap(bitmap);
							CustomToast.showToast(ShowImageActivity2.this, R.string.setting_ok,5000);
						}
					} catch (IOException e) {
						CustomToast.showToast(ShowImageActivity2.this, R.string.setting_error,5000);
					}
				}
			},info,this);
		}
			break;
		default:
			break;
		}
	}
	
	 /**
	  * Scales each axis on its own, so the aspect ratio is not kept. For example, a 200x100 bitmap
	  * scaled to 100x100 gets factors 0.5 and 1.0. Filtering is on, and bm must be non-null with
	  * non-zero width and height.
	  */
	 public static Bitmap sBitmap(Bitmap bm, int newWidth,int newHeight){  
         //  获得图片的宽高.    
         int width = bm.getWidth();    
         int height = bm.getHeight();    
          
         //  计算缩放比例.    
         float scaleWidth = ((float)newWidth) / width;    
         float scaleHeight = ((float)newHeight) / height;    
          
         //  取得想要缩放的matrix参数.    
         Matrix matrix = new Matrix();    
         matrix.postScale(scaleWidth, scaleHeight);    
          
         //  得到新的图片.    
         return Bitmap.createBitmap(bm, 0, 0, width, height,  
               matrix, true);    
    }    
	 
	
	/**
	 * Builds a fresh gesture view per position on demand, with a black background and the default
	 * drawable until the loader replaces it.
	 */
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mCount;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			GestureImageView photo = new GestureImageView(container.getContext());
			photo.setBackgroundColor(Color.BLACK);
			photo.setImageResource(R.drawable.article_default);
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			photo.setLayoutParams(param);
			mImgLoad.displayImage(mImgList.get(position).path, photo, mImgDio);
			container.addView(photo);
			return photo;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are created per call and removed on destroy, so nothing is cached between
			// visits to a position.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * Updating mPosition here is what makes save and set-wallpaper act on the page now on screen;
	 * the label again shows position + 1 over mCount.
	 */
	@Override
	public void onPageSelected(int position) {
		mPosition = position;
		mRight.setVisibility(ImageView.VISIBLE);
		mLeft.setVisibility(ImageView.VISIBLE);
		
		String pos=String.valueOf(position+1).concat("/"+mCount);
		mPageNum.setText(pos);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	

    /** 
     * ViewPager适配器 
     */  
    private class ImagePagerAdapter extends PagerAdapter{  
          
        /**
         * The page list from getWebImageViews, passed in once and indexed by pager position.
         */
        private List<View> views;  
      
        public ImagePagerAdapter(List<View> views) {  
            super();  
            this.views = views;  
        }  
      
        @Override 
        public void destroyItem(ViewGroup container, int position, Object object) {  
            container.removeView((View) object);  
        }  
      
        @Override  
        public int getCount() {  
            return views.size();  
        }  
  
        @Override  
        public Object instantiateItem(View container, int position) {  
            ((ViewPager)container).addView(views.get(position),0);  
            return views.get(position);
        }  
  
        @Override  
        public boolean isViewFromObject(View arg0, Object arg1) {  
            return arg0 == arg1;  
        }  
  
        /** 
         * viewPager重绘 
         */  
        @Override  
        public int getItemPosition(Object object) {  
            // Reporting every page as changed makes the pager drop and re-instantiate all pages
            // whenever the adapter's data set is notified as changed.
            return POSITION_NONE;  
        }  
    }  
    
    @Override  
    protected void onDestroy() {  
        // Drops this screen's references to the page views.
        if (mImageViews != null) {  
        	mImageViews = null;  
        }  
        // ImageLoader is a process-wide singleton, so this also empties the memory cache other
        // screens rely on. stop() halts its pending tasks once the viewer is gone; on pause they
        // go on, so pages still loading are shown on return.
        mImgLoad.stop();
        mImgLoad.clearMemoryCache();
        super.onDestroy();  
    } 

}
