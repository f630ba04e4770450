/*
 * Shows one article: a cached copy, if there is one, is drawn at once, and then a fresh copy is
 * fetched from the network and replaces it. The article's HTML body goes into a WebView with extra
 * styling, and a script bridge lets taps on images open a full-screen viewer. The header text and
 * the like, favourite and comment counters are all read from the shared mDetail object, and the
 * request callbacks change it in place. Layout lookup must run before content loading, because
 * cached content is rendered straight away and writes into those views.
 */
package com.lanvoria.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cache.FileCache;
import com.common.AppContent;
import com.common.ImageUtil;
import com.common.Utils;
import com.database.ArticleDetailMsgResolve;
import com.database.ResolveBaseData;
import com.http.HttpUtil;
import com.lanvoria.app.MyApplication;
import com.lanvoria.app.R;
import com.lanvoria.app.adapter.ArticleDetailAdapter;
import com.lanvoria.app.view.LoadErrorRelativeLayout;
import com.library.image.DownImageUtil;
import com.library.image.ImageCallBack;
import com.library.image.ImageInfo;
import com.library.util.Core;
import com.library.util.CustomToast;
import com.library.util.DateUtil;
import com.library.util.ShareListener;
import com.library.util.ShareUtil;
import com.library.view.LoadDialog;
import com.library.view.SharePopupView;
import com.jalretix.ArticleCommentItemMode;
import com.jalretix.ArticleDetailContentMode;
import com.jalretix.ArticleDetailMode;
import com.jalretix.ArticleMode;
import com.jalretix.ArticleRelevantItemMode;
import com.jalretix.ImageListMode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sql.DBHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 
 * @ClassName: ArticleDetailActivity2
 * @Description: (Using WebView4.4)
 */
public class ArticleDetailActivity2 extends Activity {

	private TextView mTitle, mZanNum, mCommentNum, mLikeNum;
	private LinearLayout mZanBtn, mCommentBtn, mLikeBtn, mShareBtn;
	private ImageView mBack;
	private WebView mWebView;
	private WebSettings settings;
	/**
	 * Article id from the launching intent's "tid" extra; it is the key for both the cache lookup
	 * and the detail request.
	 */
	private String mTid;
	/**
	 * Null until the cache or the network supplies an article, so every button handler checks it
	 * before use.
	 */
	private ArticleDetailMode mDetail;
	private ArticleDetailAdapter mAdapter;
	private LayoutInflater mInflater;
	private View mHeadView;
	private TextView mArticleTitle, mTime, mSource, mHeadLikeNum,
			mHeadCommentNum;
	private ImageLoader mImgLoad;

	private LinearLayout parent;
	/**
	 * These lists are handed to the adapter when it is built, so initData clears and refills them
	 * in place rather than replacing them; the adapter keeps the same references.
	 */
	private ArrayList<ArticleMode> mData = new ArrayList<ArticleMode>();
	private ArrayList<ImageListMode> mImgList = new ArrayList<ImageListMode>();
	/**
	 * Appended after the body so every image is capped at the page width; images with class
	 * alignleft float left at no more than 120px wide.
	 */
	public static final String WEB_STYLE = "<style>* img {max-width:100%;} img.alignleft {float:left;max-width:120px;margin:0 10px 5px 0;border:1px solid #ccc;background:#fff;padding:2px;} </style>";
	private LoadErrorRelativeLayout mLoadingStateView;
	private static final String Reg = "\\[image\\][0-9]*\\[\\/image\\]";
	private FileCache mCache;
	public int getFloorNum;
	public String getPid;
	protected String onePid;
	/**
	 * Type tags for the content entries built in checkStringContent and initData: Text for HTML
	 * text runs, Image for image paths.
	 */
	private static final int Text = 0;
	private static final int Image = 1;
	protected PopupWindow popupWindow;
	protected boolean isPopToShow = true;
	private LoadDialog mLoadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_detail_layout);
		mCache = new FileCache(this, "lanvoria");// 缓存器
		mInflater = LayoutInflater.from(this);
		mImgLoad = ImageLoader.getInstance();
		mTid = getIntent().getStringExtra("tid");
		mLoadDialog = new LoadDialog(ArticleDetailActivity2.this,
				R.style.Theme_Dialog);
		mLoadDialog.setMessage(getString(R.string.loading_label));
		// Views must exist before getContent, because a cached article calls initView
		// synchronously and writes into them.
		findView();
		PushAgent.getInstance(this).onAppStart();
		// The adapter must be created before getContent, because initData calls
		// notifyDataSetChanged on it.
		mAdapter = new ArticleDetailAdapter(this, mData, mImgList);
		getContent();
	}

	public void initView() {
		// 设置文章标题
		if (mDetail.title != null && !TextUtils.isEmpty(mDetail.title)) {
			mArticleTitle.setText(mDetail.title);
		}
	
		// 设置评论数
		if (mDetail.reply >= 0) {
			if (mDetail.reply > 999) {
				mCommentNum.setText(999 + "+");
			} else {
				mCommentNum.setText("" + mDetail.reply);
			}
		} else {
			mDetail.reply = 0;
			mCommentNum.setText("" + mDetail.reply);
		}
		// 设置收藏数
		if (mDetail.collect_num >= 0) {
			if (mDetail.collect_num > 999) {
				mLikeNum.setText(999 + "+");
			} else {
				mLikeNum.setText("" + mDetail.collect_num);
			}
		} else {
			mDetail.collect_num = 0;
			mLikeNum.setText("" + mDetail.collect_num);
		}
		// 设置赞数
		mZanNum.setText("");
		// Unlike the other counters this test is > 0, but 0 and negatives end up the same way,
		// stored and shown as 0.
		if (mDetail.like > 0) {// 正常赞数返回的数据是大于0得。
			if (mDetail.like > 999) {// 说明超过一千，需要改用特殊字符表示
				mZanNum.setText(999 + "+");
			} else {
				mZanNum.setText(mDetail.like + "");
			}
		} else {
			mDetail.like = 0;
			mZanNum.setText("" + 0);
		}

		// 设置时间
		if (mDetail.date != null && !TextUtils.isEmpty(mDetail.date)) {
			mTime.setText(DateUtil.formatYMDDate(mDetail.date));
		}
		// 设置作者
		if (mDetail.author != null && !TextUtils.isEmpty(mDetail.author)) {
			mSource.setText(mDetail.author);
		}

		// Width and height attributes are stripped from img tags so the CSS max-width controls
		// image size. For example, <img width="600" src="a.png"> becomes <img src="a.png">.
		String str = mDetail.detail + WEB_STYLE;
		str = str.replaceAll("(<img[^>]*?)\\s+width\\s*=\\s*\\S+", "$1");
		str = str.replaceAll("(<img[^>]*?)\\s+height\\s*=\\s*\\S+", "$1");
		// Every literal "href" in the body is removed, so anchors keep only ="..." with no
		// attribute name and cannot navigate.
		str = str.replaceAll("href", "");
		mWebView.loadDataWithBaseURL(null, str, "text/html", "utf-8", null);

	}

	public void findView() {
		mBack = (ImageView) findViewById(R.id.iv_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		parent = (LinearLayout) findViewById(R.id.parent);
		mShareBtn = (LinearLayout) findViewById(R.id.ll_share_btn);
		mCommentBtn = (LinearLayout) findViewById(R.id.ll_comment_btn);
		mLikeBtn = (LinearLayout) findViewById(R.id.ll_like_btn);
		mZanBtn = (LinearLayout) findViewById(R.id.ll_zan_btn);
		mZanNum = (TextView) findViewById(R.id.tv_zan);
		mCommentNum = (TextView) findViewById(R.id.tv_comment);
		mLikeNum = (TextView) findViewById(R.id.tv_like);
		mLoadingStateView = (LoadErrorRelativeLayout) findViewById(R.id.loading_layout);
		// The loading overlay stays until the delayed success message or the failure callback
		// hides it.
		mLoadingStateView.loading();
		mArticleTitle = (TextView) findViewById(R.id.head_title);
		mTime = (TextView) findViewById(R.id.head_time);
		mSource = (TextView) findViewById(R.id.head_source);
		mWebView = (WebView) findViewById(R.id.my_web);
		// JavaScript must be on for the injected image script and the "imagelistener" bridge.
		// Network images are blocked during the load and unblocked in onPageFinished, so the text
		// appears first.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBlockNetworkImage(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mWebView.addJavascriptInterface(new JavascriptInterface(this),
				"imagelistener");
		mWebView.setWebViewClient(new WebViewClient() {
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				// onLoadResource fires once for each resource, so the image script is injected
				// again every time a resource loads.
				addImageClickListener();
			}

			public void onPageFinished(WebView view, String url) {
				mWebView.getSettings().setBlockNetworkImage(false);
				super.onPageFinished(view, url);
			}
		});
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!Utils.isFastDoubleClick()) {
					finish();
				}
			}
		});
		mZanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Buttons are live before any content arrives, so the null check stops laud, share
				// and the comment page from reading a missing article.
				if (!Utils.isFastDoubleClick() && mDetail != null) {
					laud();
				}
			}
		});
		mShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!Utils.isFastDoubleClick() && mDetail != null) {
					share();
				}
			}
		});
		mCommentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!Utils.isFastDoubleClick() && mDetail != null) {
					toCommentListPage();
				}
			}
		});
		mLikeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!Utils.isFastDoubleClick()) {
					if (AppContent.getInstance(ArticleDetailActivity2.this)
							.getLoginState()) {
						// The loading dialog is shown only when fav returns 0; any other return
						// value leaves it hidden. Users who are not logged in go to LoginActivity
						// instead.
						if (mDetail != null && fav(mDetail.tid) == 0) {
							mLoadDialog.show();
						}
					} else {
						startActivity(new Intent(ArticleDetailActivity2.this,
								LoginActivity.class));
					}
				}
			}
		});
	}

	/**
	 * The asset text is passed to loadUrl as-is; a missing or unreadable asset gives empty text,
	 * and the call is skipped.
	 */
	private void addImageClickListener() {
		String js = getFromAssets("imageload.js");
		if (!TextUtils.isEmpty(js))
			mWebView.loadUrl(js);
	}

	/**
	 * 读取assets中的文件内容，失败时返回空字符串
	 */
	private String getFromAssets(String fileName) {
		// Lines are joined with no separator, so the asset must not depend on line breaks. A //
		// comment, for example, would swallow everything after it. Any failure returns an empty
		// string.
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open(fileName));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;
			bufReader.close();
			return Result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 返回键：网页可后退时先后退，否则关闭页面
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down event (repeat count 0) is handled, so holding back does not step
		// through several pages. The WebView's own history is walked back before the activity
		// closes.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()
				&& (event.getRepeatCount() == 0)) {
			mWebView.goBack();
			return true;
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Requests adding the article to favourites and returns HttpUtil's status code. On success the
	 * count goes up by one, or becomes 1 if it was 0 or less. A count of 999 goes to 1000 and
	 * shows "999+".
	 */
	public int fav(String tid) {
		return HttpUtil.netAddFav(MyApplication.getToken(this), tid,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);

						if (mLoadDialog.isShowing()) {
							mLoadDialog.dismiss();
						}

						ResolveBaseData resolve = new ResolveBaseData(t);
						// A false status shows the server's errMsg instead of updating the count.
						if (resolve.mStatus) {
							// 添加成功,更新相应收藏数
							if (mDetail.collect_num > 0) {
								mDetail.collect_num++;
								if (mDetail.collect_num > 999) {
									mLikeNum.setText(999 + "+");
								} else {
									mLikeNum.setText("" + mDetail.collect_num);
								}
							} else {
								mDetail.collect_num = 1;
								mLikeNum.setText("" + mDetail.collect_num);
							}
							CustomToast.showToast(ArticleDetailActivity2.this,
									getString(R.string.fav_ok),
									5000);
						} else {
							CustomToast.showToast(ArticleDetailActivity2.this,
									resolve.errMsg, 5000);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (mLoadDialog.isShowing()) {
							mLoadDialog.dismiss();
						}
					}
				});
	}

	public void laud() {
		// A local table of liked ids blocks repeat likes; the id is recorded only after the server
		// confirms, at addTid below.
		if (DBHelper.checkTid(mDetail.tid)) {
			CustomToast.showToast(ArticleDetailActivity2.this,
					R.string.has_laud, 5000);
		} else {
			int state = 0;
			AjaxCallBack<String> call = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (mLoadDialog.isShowing()) {
						mLoadDialog.dismiss();
					}
					ResolveBaseData resolve = new ResolveBaseData(t);

					// Success here is errCode 200, whereas fav and canclefav test mStatus.
					if (resolve.errCode == 200) {
						CustomToast.showToast(ArticleDetailActivity2.this,
								R.string.laud_ok, 5000);
						DBHelper.addTid(mDetail.tid);
						if (mDetail.like > 0) {
							mDetail.like++;
							if (mDetail.like > 999) {
								mZanNum.setText(999 + "+");
							} else {
								mZanNum.setText("" + mDetail.like);
							}
						} else {
							mDetail.like = 1;
							mZanNum.setText("" + mDetail.like);
						}
					} else {
						CustomToast.showToast(ArticleDetailActivity2.this,
								R.string.laud_error, 5000);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (mLoadDialog.isShowing()) {
						mLoadDialog.dismiss();
					}
					CustomToast.showToast(ArticleDetailActivity2.this,
							R.string.laud_error, 5000);
				}
			};
			// Both branches make the same call, so login state does not change how a like is sent.
			// A return of 1 shows an error toast without the dialog; any other value shows the
			// dialog until a callback dismisses it.
			if (AppContent.getInstance(ArticleDetailActivity2.this)
					.getLoginState()) {
				state = HttpUtil.netLaud(mDetail.tid, call);
				if (state == 1) {
					CustomToast.showToast(ArticleDetailActivity2.this,
							R.string.laud_error, 5000);
				} else {
					mLoadDialog.show();
				}
			} else {
				state = HttpUtil.netLaud(mDetail.tid, call);
				if (state == 1) {
					CustomToast.showToast(ArticleDetailActivity2.this,
							R.string.laud_error, 5000);
				} else {
					mLoadDialog.show();
				}
			}
		}
	}

	private SharePopupView mPop;

	/**
	 * 调用分享框
	 */
	public void share() {
		// The popup is anchored on the content root. Its favourite button is hidden, which is why
		// favListener does nothing.
		mPop = new SharePopupView(ArticleDetailActivity2.this,
				findViewById(android.R.id.content));
		mPop.goneFavBtn();
		mPop.setOnClickListener(new SharePopupView.OnShareItemClickListener() {

			@Override
			public void itemListener(final String target) {
				if (mPop != null && mPop.isShowing()) {
					mPop.dismiss();
				}
				// With a cover URL, the cover is downloaded at the stored screen size, the dialog
				// shows until the bitmap callback arrives, and then the share runs with that
				// image. Without a cover the share runs at once with no image.
				if (mDetail.cover != null
						&& !TextUtils.isEmpty(mDetail.cover)) {
					// 添加网络图片
					ImageInfo imginfo = new ImageInfo();
					imginfo.setRect(MyApplication.WIDTH, MyApplication.HEIGHT);

					DownImageUtil.getInstance().getBitmap(mDetail.cover,
							new ImageCallBack() {

								@Override
								public void getBitMap(Bitmap bit) {
									super.getBitMap(bit);
									if (mLoadDialog.isShowing()) {
										mLoadDialog.dismiss();
									}
									ShareUtil.share(mDetail.summary,
											mDetail.title, mDetail.url, target,
											bit, ArticleDetailActivity2.this,
											new ShareListener(
													ArticleDetailActivity2.this,
													bit));

								}

							}, imginfo, ArticleDetailActivity2.this);
					mLoadDialog.show();
				} else {
					ShareUtil.share(mDetail.summary, mDetail.title,
							mDetail.url, target, null,
							ArticleDetailActivity2.this, new ShareListener(
									ArticleDetailActivity2.this, null));
				}

			}

			@Override
			public void favListener() {

			}

		});
		mPop.show();
	}

	/**
	 * Removes a favourite; it only reports failures and leaves the displayed count as it is.
	 */
	public int canclefav(String tid) {
		return HttpUtil.netDelFav(MyApplication.getToken(this), tid,
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (mLoadDialog.isShowing()) {
							mLoadDialog.dismiss();
						}
						ResolveBaseData resolve = new ResolveBaseData(t);
						if (!resolve.mStatus) {
							CustomToast
							.showToast(ArticleDetailActivity2.this,
									resolve.errMsg, 5000);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (mLoadDialog.isShowing()) {
							mLoadDialog.dismiss();
						}
					}
				});
	}

	/**
	 * 跳转到评论列表
	 */
	public void toCommentListPage() {
		Intent i = new Intent(ArticleDetailActivity2.this,
				CommentListActivity.class);
		i.putExtra("tid", mDetail.tid);
		// The current reply count goes along as "cnum" with the article id.
		i.putExtra("cnum", mDetail.reply);
		startActivity(i);
	}

	/**
	 * On success the new article replaces mDetail and the header and WebView are redrawn. initData
	 * is not called here, so mData and mImgList keep what the cached copy produced. A false status
	 * or null detail changes nothing, and the loading overlay stays.
	 */
	public int network() {
		return HttpUtil.netArticleDetail(mTid, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println(t.toString());
				ArticleDetailMsgResolve mResolve = new ArticleDetailMsgResolve(
						t);
				if (mResolve.mStatus && (mResolve.detail != null)) {// 不为null
					mDetail = mResolve.detail;
					initView();
					// The raw response is stored under the article id; on the next open,
					// getContent reads it back through loadArticleDetail.
					mCache.saveArticleDetail(mDetail.tid, t);
					Message msg = Message.obtain();
					msg.what = LOADING_SUCESSS;
					// The overlay is hidden 1.6 seconds after a successful response, through
					// mHandler.
					mHandler.sendMessageDelayed(msg, 1600);

				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// 请求失败：有缓存的文章则隐藏加载动画，没有则显示出错
				if (mDetail != null) {
					mLoadingStateView.setVisibility(View.GONE);
				} else {
					mLoadingStateView.loadError(R.string.network_err, R.drawable.data_error_img);
				}
			}

		});
	}

	private DisplayImageOptions mImgDio = ImageUtil
			.getDefaultDio(R.drawable.article_default);

	protected static final int LOADING_SUCESSS = 23;
	/**
	 * Created in a field initializer during activity construction on the main thread, so
	 * handleMessage runs on the UI thread and may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOADING_SUCESSS:// 网络请求成功,隐藏加载动画
				if (mDetail != null) {
					mLoadingStateView.setVisibility(View.GONE);// 网络请求成功的话隐藏
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * 先显示缓存中的文章，再请求网络更新
	 */
	public void getContent() {
		// Cache first for an immediate display; the network request is always made afterwards,
		// whether or not the cache hit.
		mDetail = mCache.loadArticleDetail(mTid);
		if (mDetail != null) {
			initData(mDetail.detail);
			initView();
		}

		network();

	}

	/**
	 * 
	 * @MethodName: checkStringContent
	 * @Description 用正则把正文按<img>标签拆分成文字段和图片段
	 */
	public void checkStringContent(String str, ArrayList<ArticleMode> l)
			throws CloneNotSupportedException {
		// Every img tag is collected first. The remaining string is then split once at its next
		// tag: non-empty text before it becomes a Text entry and the tag becomes an Image entry.
		// The tail is always added as Text, even when empty. For "a<img src=x>b", the result is
		// Text "a", Image, Text "b". With no tags, the whole string becomes one Text entry.
		String reg = "<img[^>]+>";
		ArrayList<String> imgTag = new ArrayList<String>();
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(str);
		while (m.find()) {
			imgTag.add(m.group());
		}
		int len = imgTag.size();
		ArticleDetailContentMode mod = new ArticleDetailContentMode();
		for (int pos = 0; pos < len; pos++) {
			String imgHtml = imgTag.get(pos);
			String[] value = str.split(reg, 2);
			str = value[1];
			// 非图片判断是否为空,并处理
			if (!value[0].equals("")) {
				mod.message = value[0];
				mod.type = Text;
				l.add(mod);
				// Each added entry is followed by a clone, so later writes never change an entry
				// already in the list.
				mod = (ArticleDetailContentMode) mod.clone();
			}
			mod.message = Core.resolveImgHtml(imgHtml);
			mod.type = Image;
			// Body image paths are recorded in order, so their positions in mImgList follow their
			// order in the text.
			mImgList.add(new ImageListMode(mod.message));
			l.add(mod);
			mod = (ArticleDetailContentMode) mod.clone();
		}
		mod.message = str;
		mod.type = Text;
		l.add(mod);
	}

	public void initData(String c) {
		mData.clear();
		mImgList.clear();
		try {
			checkStringContent(c, mData);
		} catch (CloneNotSupportedException e2) {
			e2.printStackTrace();
		}
		// Gallery images from mDetail.image go after the body ones, both into mImgList and as
		// Image entries in mData. position goes up by one per entry and carries over through
		// clone. A null or empty gallery adds nothing.
		if (mDetail.image == null || (mDetail.image.size() <= 0)) {

		} else {
			try {
				mImgList.addAll(mImgList.size(), mDetail.image);
				ArrayList<ImageListMode> imgmod = mDetail.image;
				ArticleDetailContentMode mod = new ArticleDetailContentMode();
				if (imgmod != null && imgmod.size() > 0) {
					int len = imgmod.size();
					for (int i = 0; i < len; i++) {
						mod.message = imgmod.get(i).path;
						mod.type = Image;
						mod.position++;
						mData.add(mod);
						mod = (ArticleDetailContentMode) mod.clone();
					}
				}
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * @MethodName: addRelevantList
	 * @Description 每次添加后克隆出新对象继续使用
	 */
	public void addRelevantList() {
		// Adds five related-article entries with count 5 and positions 0 to 4, cloning after each
		// add so that each entry is a separate object.
		ArticleRelevantItemMode mod = new ArticleRelevantItemMode();
		for (int i = 0; i < 5; i++) {
			mod.count = 5;
			mod.position = i;
			mData.add(mod);
			try {
				mod = (ArticleRelevantItemMode) mod.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	public void addCommentList() {
		for (int i = 0; i < 5; i++) {
			// Adds five comment entries with positions 0 to 4, a new object each time.
			ArticleCommentItemMode mod = new ArticleCommentItemMode();
			mod.position = i;
			mData.add(mod);
			try {
				mod = (ArticleCommentItemMode) mod.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImgLoad.stop();
		if (mWebView != null) {
			// The WebView is detached from its parent before destroy.
			parent.removeView(mWebView);
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 用户统计
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// 使用有限缓存策略(如LRU)，则可以安全地清除Memory缓存中全部的图片
		ImageLoader.getInstance().clearMemoryCache();
		System.gc();
	}

	public class JavascriptInterface {

		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void openImage(String object, int position) {
			Intent intent = new Intent();
			intent.putExtra("image_urls", object);
			intent.putExtra("position", position);
			intent.setClass(context, ShowWebImageActivity.class);
			context.startActivity(intent);
		}

	}
}
