/*
 * Lets the user compose a text post with up to five attached images and send it to the server.
 * Images come from the gallery or the camera through a bottom popup and onActivityResult. addImage
 * then checks each one, addImgView shows a thumbnail with a spinning loader, and uploadImg sends
 * the file. mImgIds maps each local path to its server image id and holds an empty id while the
 * upload is pending. Tapping an uploaded thumbnail offers to insert an [image]id[/image] marker
 * into the text or to delete the image. release() sends only the text, prefixed with system info,
 * so images reach the post through those markers.
 */
package com.lanvoria.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.common.AppDirHelper;
import com.common.ImageUtil;
import com.common.ResultCallBack;
import com.common.Utils;
import com.database.ResolveBaseData;
import com.http.HttpUtil;
import com.lanvoria.app.MyApplication;
import com.lanvoria.app.R;
import com.library.util.Core;
import com.library.util.CustomToast;
import com.library.util.DensityUtil;
import com.library.view.LoadDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表新话题界面
 * */

public class ReleaseActivity extends Activity implements View.OnClickListener {

	//返回按钮
	private ImageView mCancle;
	//发表按钮
	private ImageView mRelease;
	//话题内容
	private EditText mContent;
	//发布时的提示框
	private LoadDialog mDialog;
	//添加图片按钮
	private ImageView mImgAdd;
	//动态添加图片的布局
	private LinearLayout mImgLayout;

	//处理发布内容的组件
	private RelativeLayout mReleaseLayout;
	
	//动态添加View的布局参数
	private LinearLayout.LayoutParams mImgParam;
	//动态添加View的高度
	private int mImgSize;

	//对话框
	private PopupWindow mPopupwindow;
	//相册
	private static final int GetImg = 1;
	//相机
	private static final int TakeImg = 2;
	//图片路径
	private String mImageFile;

	//用于存放上传的ImageBitmap
	private ArrayList<Bitmap> mBitmap = new ArrayList<Bitmap>();
	
	//存放已经上传的图片路径
	private HashMap<String, String> mImgIds = new HashMap<String, String>();
	
	//计数
	private int num = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.release_layout);
		// 软键盘弹出时调整布局，进入时隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// initView must follow setContentView because it looks up views from the release layout.
		initView();
		
		//自定义消息，应用启动、删除统计服务
		PushAgent.getInstance(this).onAppStart();
	}

	
	/**初始化布局*/
	
	public void initView() {
		// Each thumbnail row is 100dp high and full width, with a 9dp top margin; getBitmap
		// derives its decode limit from mImgSize, so this must run before any image is added.
		mImgSize = DensityUtil.dp2px(this,100);
		mImgParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,mImgSize);
		int margin = DensityUtil.dp2px(this, 9);
		mImgParam.setMargins(0, margin, 0, 0);

		// The dialog message is set on each send, in the release click handler, rather than here.
		mDialog = new LoadDialog(this, R.style.Theme_Dialog);
		mContent = (EditText) findViewById(R.id.release_content);
		mRelease = (ImageView) findViewById(R.id.release);
		mCancle = (ImageView) findViewById(R.id.cancle);
		mReleaseLayout = (RelativeLayout) findViewById(R.id.release_layout);
		mImgAdd = (ImageView) findViewById(R.id.add_img);
		mImgLayout = (LinearLayout) findViewById(R.id.img_list);
		mImgAdd.setOnClickListener(this);
		
		
		//edittext焦点监听
		mContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) {// 获取焦点后清空hint标签
					mContent.setHint("");
				} else {// 失去焦点后显示hint
					mContent.setHint(R.string.release_content_hint_label);
				}
			}
		});

		//发表的点击事件
		mRelease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown before release() runs; release and its callbacks then
				// dismiss it on every outcome.
				if (!Utils.isFastDoubleClick()) {
					if (mDialog != null && !mDialog.isShowing()) {
						mDialog.setMessage(getString(R.string.release_ing));
						mDialog.show();
					}
					int result = release();// 发表

					// release() returns netAddWebMsg's status, or 0 for empty text; 1 means the
					// request did not start, so the dialog closes here with a network error.
					if (result == 1) {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						CustomToast.showToast(ReleaseActivity.this,
								R.string.network_err,5000);
					}
					
				}

			}
		});
		

		// Cancel finishes straight away, discarding the text and thumbnails; onDestroy then
		// recycles the bitmaps.
		mCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	/**发表反馈内容*/
	public int release() {
		// result stays 0 when the text is empty, so the caller does not show a second toast on top
		// of the empty-text one.
		int result = 0;
		String content = mContent.getText().toString();
		// 发表信息不能为空
		if (!TextUtils.isEmpty(content)) {
			// The text from Core.getSystemInfo, built with the feedback header string, is put in
			// front of the user's text before sending.
			content = Core.getSystemInfo(this,
					getString(R.string.feedback_head_label))
					+ content;
			result = HttpUtil.netAddWebMsg(content, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}

					ResolveBaseData resolve = new ResolveBaseData(t);
					// Only errCode 200 counts as success and closes the screen; any other code
					// keeps the text so the user can send again.
					if (resolve.errCode == 200) {
						CustomToast.showToast(getApplicationContext(),
								R.string.feedback_ok,5000);
						finish();
					} else {
						CustomToast.showToast(getApplicationContext(),
								R.string.feedback_error,5000);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					CustomToast.showToast(getApplicationContext(),
							R.string.feedback_error,5000);
				}
			});

		} else {
			// The caller showed the dialog before calling release, so the empty-text branch must
			// close it.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}

			CustomToast.showToast(this,
					R.string.release_text_isnull_label,5000);
		}
		return result;
	}
	
	/**
	 * 上传图片
	 * @imgpaht 本地图片路径
	 * @ImageView 封装了仅限和加载等待的ImageView
	 * */
	public int uploadImg(final View v, final String imgpath) {
		// The result of netuploadImg is passed on unchanged. addImage treats 1 as "request not
		// started".
		return HttpUtil.netuploadImg(MyApplication.getToken(this),
				imgpath, new ResultCallBack(this) {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						// The loader animation is stopped on every server reply, whether or not
						// the upload was accepted.
						View load = v.findViewById(R.id.loading_init);
						load.clearAnimation();
						if (errCode == 200) {
							try {
								// If image_id is missing or not an int, the exception is printed
								// and the path keeps its empty placeholder id, while the view is
								// still marked selected and counted in num.
								JSONObject object = new JSONObject(alldata);
								//图片ID
								String img_id = String.valueOf(object.getInt("image_id"));
								//放进一个Map，键：本地的图片路径，值：图片上传之后的ID
								mImgIds.put(imgpath, img_id);
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// num counts finished uploads; operatingImg lowers it again when an
							// image is deleted.
							num++;
							load.setVisibility(View.GONE);
							v.setSelected(true);

						} else {
							//如果失败了，把数据删掉
							mImgIds.remove(imgpath);
							// Any non-200 reply drops the placeholder entry and the thumbnail,
							// which frees the slot for another image.
							mImgLayout.removeView(v);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A transport failure undoes the same state as a rejection and also shows
						// a toast.
						CustomToast.showToast(ReleaseActivity.this,
								R.string.upload_error,5000);
						v.findViewById(R.id.loading_init).clearAnimation();
						mImgIds.remove(imgpath);
						mImgLayout.removeView(v);
					}
				});
	}
	
	
	/**
	 * 上传图片
	 * @imgpaht 本地路径
	 * */
	public void addImage(String imgpaht) {
		// Checks run in this order: the same path already attached or pending, then the five-image
		// cap, then the size limit.
		if (mImgIds.containsKey(imgpaht)) {
			CustomToast.showToast(ReleaseActivity.this,
					R.string.upload_repeat_label,5000);
			return;
		}
		// 最多只能提交五张图片
		if (mImgIds.size() >= 5) {
			CustomToast.showToast(ReleaseActivity.this,
					R.string.upload_max_num_label,5000);
			return;
		}

		File imgFile = new File(imgpaht);
		// 2 * 1024 * 1024 is 2097152 bytes; File.length returns 0 for a path that does not exist,
		// so such a path passes this check.
		if (imgFile.length() > 2 * 1024 * 1024) {
			CustomToast.showToast(ReleaseActivity.this, R.string.img_too_big,5000);
			return;
		}

		// The empty placeholder is stored before the upload starts, so the duplicate check and the
		// cap already count images still uploading; for example, with four done and one pending, a
		// sixth pick is refused.
		mImgIds.put(imgpaht, "");
		View v = addImgView(imgpaht);
		// While a view is not selected, tapping it only shows the uploading toast; uploadImg
		// selects it after a 200 reply.
		v.setSelected(false);
        //上传图片
		if (1 == uploadImg(v, imgpaht)) {
			// When the request cannot start, the same cleanup as a failed upload runs here
			// synchronously.
			CustomToast.showToast(ReleaseActivity.this, R.string.network_err,5000);
			v.findViewById(R.id.loading_init).clearAnimation();
			mImgIds.remove(imgpaht);
			mImgLayout.removeView(v);
		}
	}

	/**
	 * 将上传的图片动态显示到发布界面上
	 * */
	public View addImgView(String path) {
		// Inflated with a null parent; the layout params are supplied when the view is added at
		// the end.
		final View v = LayoutInflater.from(this).inflate(R.layout.release_img_layout, null);
		ImageView img = (ImageView) v.findViewById(R.id.release_img);
		ImageView loadimg = (ImageView) v.findViewById(R.id.loading_init);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.upload_img);
		anim.setInterpolator(new LinearInterpolator());
		loadimg.startAnimation(anim);

		img.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The downsampled bitmap is also set as the inner image's tag, so the recycling step below
		// can find whether it is still on screen.
		Bitmap bit = getBitmap(path);
		img.setImageBitmap(bit);
		img.setTag(bit);
		//回收Bitmap对象，仍在列表中显示的不回收
		if(mBitmap.size() > 1){
			Bitmap b =mBitmap.get(mBitmap.size()-2);
			if (b != null && mImgLayout.findViewWithTag(b) == null)
				b.recycle();
		}
		mBitmap.add(bit);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (view.isSelected()) {
					operatingImg(view);
				} else {
					CustomToast.showToast(ReleaseActivity.this,
							R.string.release_img_uploading,5000);
				}
			}
		});
		// The tag holds the local path, which operatingImg uses as the key into mImgIds.
		v.setTag(path);
		// Index 0 puts the newest thumbnail at the top of the list.
		mImgLayout.addView(v, 0, mImgParam);
		return v;
	}
	
	
	/**
	 * 图片添加到EdiText中的对话框的各种操作
	 */
	private void operatingImg(final View v) {
		final AlertDialog.Builder b = new AlertDialog.Builder(this);
		ListView l = new ListView(this);
		l.setCacheColorHint(android.R.color.transparent);
		ArrayList<String> list = new ArrayList<String>();
		list.add(getString(R.string.release_insert_img));
		list.add(getString(R.string.release_delete_img));
		l.setBackgroundColor(Color.WHITE);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list);
		l.setAdapter(adapter);

		b.setView(l);
		b.setTitle(R.string.prompt);
		b.setNegativeButton(R.string.cancle, null);
		final Dialog d = b.create();
		// The id is looked up once, when the dialog opens, using the path stored as the view's
		// tag; the click handler opens this dialog only for selected views.
		final String imgid = mImgIds.get(v.getTag().toString());
		l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item,
					int position, long id) {
				d.dismiss();
				if (position == 0) {
					// Insert appends the marker at the end of the text, not at the cursor
					// position.
					mContent.getEditableText().append("[image]" + imgid + "[/image]");
		
				} else if (position == 1) {
					// Delete does not wait for the server: the reply is only logged, and the map
					// entry, thumbnail and text markers are removed at once.
					HttpUtil.netdeleteImg(MyApplication.getToken(ReleaseActivity.this), imgid, new AjaxCallBack<String>() {
						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							Log.e("TAG", t);
						}
					});
					mImgIds.remove(v.getTag().toString());
					mImgLayout.removeView(v);
					String txt = mContent.getText().toString();
					// Every marker for this id is stripped from the text; ids come from an int, so
					// they contain no regex special characters.
					txt = txt.replaceAll("\\[image\\]"+imgid+"\\[\\/image\\]",
							"");
					mContent.setText(txt);
					num--;
				}

			}
		});
		d.show();
	}

	public Bitmap getBitmap(String path){
		// The file is decoded twice: the first pass with inJustDecodeBounds reads only the size,
		// and the second decodes pixels with the chosen sample size.
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		option.inPurgeable = true; 
		BitmapFactory.decodeFile(path, option);
		// The limit is the row height less 18dp; for example, at density 2 it is 200 - 36 = 164
		// px, so a 3000x2000 photo is sampled down while a 150x150 one decodes at full size.
		int dim = mImgSize-DensityUtil.dp2px(this, 18);
		if(option.outHeight>dim||option.outWidth>dim){//如果图片的大小超过控件大小的时候才压缩。
			option.inSampleSize = ImageUtil.calculateWandHInSampleSize(option, dim, dim);
			
		}
		option.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, option);
	}
	
	/**
	 * Paired with onPause so the analytics agent sees when this screen is visible.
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
	
	/**
	 * 加载相册
	 * */
	public void loadFileImg() {
		// The output extra and temp file are prepared as for the camera, but onActivityResult
		// replaces mImageFile with the path read from the media store.
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		try {
			File path = AppDirHelper.getInstance(this).getAppDir();
			// createTempFile creates an empty file in the app directory; if it throws, the picker
			// still starts, without an output file.
			File file = File.createTempFile("image_", ".jpg", path);
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			mImageFile = file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		startActivityForResult(i, GetImg);
	}

	/**
	 * 处理相册选图和拍照返回的图片
	 * */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gallery reply carries a content uri, which is resolved to a file path through the
		// media store DATA column.
		if (requestCode == GetImg && resultCode == RESULT_OK) {
			if (null != data) {
				// 获得图片的uri
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// 从数据库中查询指定的一些数据
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				// 没有结果、没有路径列或路径为空时不添加图片
				if (cursor != null) {
					// 将指针移动到第一条数据哪儿
					int columnIndex = cursor.moveToFirst() ? cursor.getColumnIndex(filePathColumn[0]) : -1;
					// 返回查询这个字段对应的值
					mImageFile = columnIndex < 0 ? null : cursor.getString(columnIndex);
					// The cursor is closed before addImage runs; a null path is ignored without
					// any message.
					cursor.close();
					if (mImageFile != null)
						addImage(mImageFile);
				}
			}
		}
		if (requestCode == TakeImg && resultCode == RESULT_OK) {
			// The camera writes to the temp file whose path takePhoto stored in mImageFile, so
			// that path is added directly.
			addImage(mImageFile);
		}
	}

	/**
	 * 从底部弹出一个选择图片来源的弹出框
	 * */
	protected void createPopup() {
		// A fresh full-screen popup is built on each add-image tap; the tinted layer fills the
		// screen and the picker layout sits at its bottom.
		LinearLayout linear = new LinearLayout(this);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.gravity = Gravity.BOTTOM;
		linear.setBackgroundColor(0x3b000000);// 设置背景颜色
		View view = LayoutInflater.from(this).inflate(R.layout.take_pic_pop,
				null);
		// The picker layout reports clicks to this activity's onClick, which matches them against
		// the take_photo, select_pic and pop_cancel ids.
		view.setOnClickListener(this);
		linear.addView(view, param);
		// Taps on the tinted area around the picker close the popup.
		linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupwindow != null && mPopupwindow.isShowing()) {// 点其他地方退出
					mPopupwindow.dismiss();
				}
			}
		});
		mPopupwindow = new PopupWindow(linear, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, true);
		ColorDrawable cd = new ColorDrawable(0x85000000);
		mPopupwindow.setBackgroundDrawable(cd);
		mPopupwindow.update();
		mPopupwindow.setTouchable(true);
		mPopupwindow.setFocusable(true);
		mPopupwindow.setOutsideTouchable(true);
		// Touches outside the popup window also dismiss it, and those touches are consumed.
		mPopupwindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPopupwindow.dismiss();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_img:
			createPopup();
			// createPopup must run first because it assigns mPopupwindow, which the other cases
			// dismiss.
			mPopupwindow.showAtLocation(mReleaseLayout, Gravity.BOTTOM, 0, 0);
			break;

		case R.id.take_photo:
			mPopupwindow.dismiss();
			takePhoto();
			break;

		case R.id.select_pic:
			mPopupwindow.dismiss();
			loadFileImg();
			break;

		case R.id.pop_cancel:
			if (mPopupwindow != null && mPopupwindow.isShowing()) {
				mPopupwindow.dismiss();
			}
			break;
		}
	}

	/**
	 * 拍照
	 */
	public void takePhoto() {
		// The temp file path is saved in mImageFile before the camera starts, because the camera
		// result handler reads it back.
		Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File path = AppDirHelper.getInstance(this).getAppDir();
			File file = File.createTempFile("image_", ".jpg", path);
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			mImageFile = file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		startActivityForResult(i, TakeImg);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every bitmap still held is recycled when the screen is destroyed, skipping any that
		// addImgView already recycled.
		if(mBitmap != null && mBitmap.size() > 0){
			for (int i = 0, len = mBitmap.size(); i < len; i++) {
				Bitmap bit = mBitmap.get(i);
				if(bit != null && !bit.isRecycled()){
					bit.recycle();
				}
			}
		}
	}

}
