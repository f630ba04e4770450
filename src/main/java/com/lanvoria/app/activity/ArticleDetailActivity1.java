/*
 * Shows one article: a cached copy first, then a network copy that replaces it. The server
 * response fills mDetail, and the article HTML is split into text and image entries in mData and
 * mImgList, which ArticleDetailAdapter shares. The same response also sets the page URL loaded
 * into the WebView and the header and toolbar counters. The toolbar buttons drive liking,
 * favoriting, sharing and the comment list; each needs mDetail to be set, and the like and
 * favorite actions update the shown counts from the server reply.
 */
package com.lanvoria.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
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

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxCallBack;

public class ArticleDetailActivity1 extends Activity {

	private ImageView mBack;

	private LinearLayout mCommentBtn;
	private LinearLayout mLikeBtn;
	private LinearLayout mZanBtn;
	private TextView mZanNum;
	private TextView mCommentNum;
	private TextView mLikeNum;

	private View mHeadView;
	private TextView mTitle;
	private TextView mTime;

	private TextView mArticleTitle;
	private TextView mSource;
	private TextView mHeadCommentNum;
	private TextView mHeadLikeNum;

	/**
	 * Mixed list of article entries (text, image, related and comment items), shared by reference
	 * with mAdapter, so it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<ArticleMode> mData = new ArrayList<ArticleMode>();
	/**
	 * Image entries handed to the adapter together with mData; initData rebuilds it on every load,
	 * first from inline img tags and then from the detail's own image list.
	 */
	private ArrayList<ImageListMode> mImgList = new ArrayList<ImageListMode>();

	private ImageLoader mImgLoad;
	private DisplayImageOptions mImgDio = ImageUtil
			.getDefaultDio(R.drawable.article_default);

	private FileCache mCache;
	private LayoutInflater mInflater;

	private LoadDialog mLoadDialog;

	/**
	 * Article id read from the "tid" intent extra; it keys both the file cache lookup and the
	 * detail request.
	 */
	private String mTid;

	private SharePopupView mPop;

	private ArticleDetailAdapter mAdapter;

	private WebView detatil_wv;
	private WebSettings webseting;
	private LinearLayout parent;

	/**
	 * Stays null until the cache or the network supplies a detail, which is why the click handlers
	 * check it before acting.
	 */
	private ArticleDetailMode mDetail;
	private ProgressBar pd_loading;

	private static final String Reg = "\\[image\\][0-9]*\\[\\/image\\]";
	private static final int Text = 0;
	private static final int Image = 1;

	private LinearLayout mShareBtn;

	public int getFloorNum;
	public String getPid;
	protected String onePid;
	protected PopupWindow popupWindow;
	protected boolean isPopToShow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mInflater must be created before findView, because findView inflates the header layout
		// with it.
		setContentView(R.layout.article_detail_layout2);
		mCache = new FileCache(this, "lanvoria");
		mInflater = LayoutInflater.from(this);
		mImgLoad = ImageLoader.getInstance();
		mTid = getIntent().getStringExtra("tid");
		mLoadDialog = new LoadDialog(this, R.style.Theme_Dialog);
		mLoadDialog.setMessage(getString(R.string.loading_label));
		findView();
		PushAgent.getInstance(this).onAppStart();

		// The adapter is built before getContent, since initData calls notifyDataSetChanged on it
		// and shares these two list instances.
		mAdapter = new ArticleDetailAdapter(this, mData, mImgList);
		getContent();
	}

	/**
	 * Copies mDetail into the header and toolbar views; counts above 999 show as "999+", for
	 * example reply 1500 shows "999+" and reply 42 shows "42". Negative reply and favorite counts,
	 * and like counts of zero or below, are stored back as 0 so later increments start from a sane
	 * value.
	 */
	public void initView() {
		if (mDetail.title != null && !TextUtils.isEmpty(mDetail.title)) {
			mArticleTitle.setText(mDetail.title);
		}
		if (mDetail.reply >= 0) {
			if (mDetail.reply > 999) {
				mCommentNum.setText("999+");
				mHeadCommentNum.setText("999+");
			} else {
				mCommentNum.setText(mDetail.reply + "");
				mHeadCommentNum.setText(mDetail.reply + "");
			}
		} else {
			mDetail.reply = 0;
			mCommentNum.setText(mDetail.reply + "");
			mHeadCommentNum.setText(mDetail.reply + "");
		}
		if (mDetail.collect_num >= 0) {
			if (mDetail.collect_num > 999) {
				mLikeNum.setText("999+");
				mHeadLikeNum.setText("999+");
			} else {
				mLikeNum.setText(mDetail.collect_num + "");
				mHeadLikeNum.setText(mDetail.collect_num + "");
			}
		} else {
			mDetail.collect_num = 0;
			mLikeNum.setText(mDetail.collect_num + "");
			mHeadLikeNum.setText(mDetail.collect_num + "");
		}

		mZanNum.setText("");
		if (mDetail.like > 0) {

			if (mDetail.like > 999) {
				mZanNum.setText("999+");
			} else {
				mZanNum.setText(mDetail.like + "");
			}
		} else {
			mDetail.like = 0;
			mZanNum.setText(0 + "");
		}

		if (mDetail.date != null && !TextUtils.isEmpty(mDetail.date)) {
			mTime.setText(DateUtil.formatYMDDate(mDetail.date));
		}

		if (mDetail.author != null && !TextUtils.isEmpty(mDetail.author)) {
			mSource.setText(mDetail.author);
		}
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

		// Inflated without a parent, so the root layout params from the XML are dropped;
		// AbsListView params are set by hand to make it usable as a list row.
		mHeadView = mInflater.inflate(R.layout.content_head, null);
		mHeadView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mArticleTitle = (TextView) mHeadView.findViewById(R.id.head_title);
		mTime = (TextView) mHeadView.findViewById(R.id.head_time);
		mSource = (TextView) mHeadView.findViewById(R.id.head_source);
		mHeadCommentNum = (TextView) mHeadView.findViewById(R.id.head_comment);
		mHeadLikeNum = (TextView) mHeadView.findViewById(R.id.head_like);

		detatil_wv = (WebView) findViewById(R.id.detail_wv);
		webseting = detatil_wv.getSettings();
		// 序章后缩放网页到适配大小
		webseting.setUseWideViewPort(true);
		webseting.setLoadWithOverviewMode(true);
		// DOM storage and a 16 MB application cache in the app-private "cache" directory let pages
		// keep their data; the size limit is raised on demand by m_chromeClient.
		webseting.setDomStorageEnabled(true);
		webseting.setAppCacheMaxSize(16 * 1024 * 1024);
		String appCachePath = getApplicationContext().getDir("cache",
				Context.MODE_PRIVATE).getPath();
		webseting.setAppCachePath(appCachePath);
		webseting.setAllowFileAccess(true);
		webseting.setAppCacheEnabled(true);
		webseting.setCacheMode(WebSettings.LOAD_DEFAULT);
		detatil_wv.setWebViewClient(new MyWebviewClient());

		detatil_wv.setWebChromeClient(m_chromeClient);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastDoubleClick filters rapid repeat taps so one action does not fire twice.
				if (!Utils.isFastDoubleClick()) {
					finish();
				}
			}
		});

		mZanBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick() && mDetail != null) {
					laud();
				}
			}
		});

		mShareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick() && mDetail != null) {
					share();
				}
			}
		});

		mCommentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick() && mDetail != null) {
					toCommentListPage();
				}
			}
		});

		mLikeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Favoriting needs a logged-in user; otherwise the login screen opens instead. The
				// loading dialog is shown only when fav returns 0, which is treated as the request
				// having started.
				if (!Utils.isFastDoubleClick()) {
					if (AppContent.getInstance(ArticleDetailActivity1.this)
							.getLoginState()) {
						if (mDetail != null && fav(mDetail.tid) == 0) {
							mLoadDialog.show();
						}
					} else {
						startActivity(new Intent(ArticleDetailActivity1.this,
								LoginActivity.class));
					}
				}
			}
		});

	}

	/**
	 * Sends an add-favorite request for tid with the stored token and returns HttpUtil's code. On
	 * success the favorite count goes up by one, or becomes 1 if it was 0 or less, and the display
	 * keeps the "999+" cap.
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
						if (resolve.mStatus) {
							if (mDetail.collect_num > 0) {
								mDetail.collect_num++;
								if (mDetail.collect_num > 999) {
									mLikeNum.setText("999+");
									mHeadLikeNum.setText("999+");
								} else {
									mLikeNum.setText(mDetail.collect_num + "");
									mHeadLikeNum.setText(mDetail.collect_num
											+ "");
								}
							} else {
								mDetail.collect_num = 1;
								mLikeNum.setText(mDetail.collect_num + "");
								mHeadLikeNum.setText(mDetail.collect_num + "");
							}
							CustomToast.showToast(ArticleDetailActivity1.this,
									getString(R.string.fav_ok), 5000);
						} else {
							CustomToast.showToast(ArticleDetailActivity1.this,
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
	 * A tid already recorded in DBHelper gets a "has laud" toast and no request. Otherwise the
	 * like request is sent; a return of 1 is treated as not sent and shows an error, any other
	 * value shows the loading dialog.
	 */
	public void laud() {
		if (DBHelper.checkTid(mDetail.tid)) {
			CustomToast.showToast(this, R.string.has_laud, 5000);
		} else {
			AjaxCallBack<String> call = new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (mLoadDialog.isShowing()) {
						mLoadDialog.dismiss();
					}
					ResolveBaseData resolve = new ResolveBaseData(t);
					// Only errCode 200 counts as success; then the tid is recorded locally to
					// block repeat likes and the like count is raised, e.g. 999 becomes 1000 and
					// shows "999+".
					if (resolve.errCode == 200) {
						CustomToast.showToast(ArticleDetailActivity1.this,
								R.string.laud_ok, 5000);
						DBHelper.addTid(mDetail.tid);
						if (mDetail.like > 0) {
							mDetail.like++;
							if (mDetail.like > 999) {
								mZanNum.setText("999+");
							} else {
								mZanNum.setText(mDetail.like + "");
							}
						} else {
							mDetail.like = 1;
							mZanNum.setText(mDetail.like + "");
						}

					} else {
						CustomToast.showToast(ArticleDetailActivity1.this,
								R.string.laud_error, 5000);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (mLoadDialog.isShowing()) {
						mLoadDialog.dismiss();
					}
					CustomToast.showToast(ArticleDetailActivity1.this,
							R.string.laud_error, 5000);
				}
			};

			if (AppContent.getInstance(this).getLoginState()) {
				if (HttpUtil.netLaud(mDetail.tid, call) == 1) {
					CustomToast.showToast(this, R.string.laud_error, 5000);
				} else {
					mLoadDialog.show();
				}
			} else {
				if (HttpUtil.netLaud(mDetail.tid, call) == 1) {
					CustomToast.showToast(this, R.string.laud_error, 5000);
				} else {
					mLoadDialog.show();
				}
			}
		}
	}

	/**
	 * Builds a fresh share popup each time. The favorite button is hidden in the popup, so
	 * favListener is left empty. The chosen target is passed through to ShareUtil.
	 */
	public void share() {
		mPop = new SharePopupView(this, findViewById(android.R.id.content));
		mPop.goneFavBtn();
		mPop.setOnClickListener(new SharePopupView.OnShareItemClickListener() {
			@Override
			public void itemListener(final String target) {

				if (mPop != null && mPop.isShowing()) {
					mPop.dismiss();
				}
				// With a cover URL the image is downloaded at screen size first and the share
				// happens in the callback. The loading dialog covers the download and is dismissed
				// there. Without a cover the share goes out at once with a null bitmap.
				if (mDetail.cover != null
						&& !TextUtils.isEmpty(mDetail.cover)) {
					ImageInfo info = new ImageInfo();
					info.setRect(MyApplication.WIDTH, MyApplication.HEIGHT);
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
											bit, ArticleDetailActivity1.this,
											new ShareListener(
													ArticleDetailActivity1.this,
													bit));
								}
							}, info, ArticleDetailActivity1.this);

					mLoadDialog.show();
				} else {
					ShareUtil.share(mDetail.summary, mDetail.title,
							mDetail.url, target, null,
							ArticleDetailActivity1.this,
							new ShareListener(ArticleDetailActivity1.this, null));
				}
			}

			@Override
			public void favListener() {
			}
		});
		mPop.show();
	}

	/**
	 * Sends a remove-favorite request and returns HttpUtil's code; only a failed status is
	 * reported, the displayed favorite count is left unchanged.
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
							CustomToast.showToast(ArticleDetailActivity1.this,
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
	 * Opens the comment list with the article id and the current reply count as "cnum".
	 */
	public void toCommentListPage() {
		Intent i = new Intent(this, CommentListActivity.class);
		i.putExtra("tid", mDetail.tid);
		i.putExtra("cnum", mDetail.reply);
		startActivity(i);
	}

	/**
	 * Requests the article detail. On a good response it replaces mDetail, rebuilds the content
	 * lists, loads htmlUrl into the WebView, refreshes the views, and saves the raw response text
	 * in the file cache under the tid for the next getContent. A failed request changes nothing on
	 * screen.
	 */
	public int network() {
		return HttpUtil.netArticleDetail(mTid,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						ArticleDetailMsgResolve resolve = new ArticleDetailMsgResolve(
								t);
						if (resolve.mStatus && resolve.detail != null) {
							mDetail = resolve.detail;
							initData(mDetail.detail);
							detatil_wv.loadUrl(mDetail.htmlUrl);
							initView();

							mCache.saveArticleDetail(mDetail.tid, t);

							mAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	/**
	 * Shows the cached detail immediately if there is one, then always asks the network for a
	 * fresh copy. Only the network path loads the WebView page.
	 */
	public void getContent() {
		mDetail = mCache.loadArticleDetail(mTid);
		if (mDetail != null) {
			initData(mDetail.detail);
			initView();
		}
		network();
	}

	/**
	 * Splits HTML into alternating text and image entries appended to l; str must not be null.
	 * Example: "a<img src=x>b" yields Text "a", an Image entry from Core.resolveImgHtml, then Text
	 * "b". Leading text before the first tag is skipped when empty, but the trailing text is
	 * always added, even if empty.
	 */
	public void checkStringContent(String str, ArrayList<ArticleMode> l)
			throws CloneNotSupportedException {
		String reg = "<img[^>]+>";
		ArrayList<String> list = new ArrayList<String>();
		Pattern p = Pattern.compile(reg); // 定位html图片的正则表达式
		Matcher m = p.matcher(str);
		while (m.find()) {
			list.add(m.group());
		}
		int len = list.size();
		ArticleDetailContentMode mode = new ArticleDetailContentMode();
		for (int pos = 0; pos < len; pos++) {
			String imgHtml = list.get(pos);
			// Splitting with limit 2 cuts off only the text before the next img tag. The rest is
			// kept in str for the next tag, so the tags found above are consumed in order.
			String[] value = str.split(reg, 2);
			str = value[1];
			if (!value[0].equals("")) {
				mode.message = value[0];
				mode.type = Text;
				l.add(mode);
				// The added entry is cloned before being reused, so the object already in the list
				// is not overwritten by the next assignment.
				mode = (ArticleDetailContentMode) mode.clone();
			}
			mode.message = Core.resolveImgHtml(imgHtml);
			mode.type = Image;
			// Each inline image is also registered in mImgList, in document order.
			mImgList.add(new ImageListMode(mode.message));
			l.add(mode);
			mode = (ArticleDetailContentMode) mode.clone();
		}
		mode.message = str;
		mode.type = Text;
		l.add(mode);
	}

	/**
	 * Rebuilds both shared lists from scratch, so a network load after a cached load replaces the
	 * entries instead of appending to them. The inline content comes first, then the images listed
	 * in mDetail.image.
	 */
	public void initData(String c) {
		mData.clear();
		mImgList.clear();

		try {
			checkStringContent(c, mData);
		} catch (CloneNotSupportedException e1) {
			e1.printStackTrace();
		}

		if (mDetail.image != null && mDetail.image.size() > 0) {
			try {
				// Detail images are appended after the inline ones, so mImgList keeps inline
				// images first.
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
	 * Appends five related-article entries with positions 0 to 4, each told the group count is 5.
	 */
	public void addRelevantList() {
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

	/**
	 * Appends five comment entries with positions 0 to 4.
	 */
	public void addCommentList() {
		for (int i = 0; i < 5; i++) {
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
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives RESULT_OK.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImgLoad.stop();
		if (detatil_wv != null) {
			// The WebView is detached from its parent before destroy so it is no longer in the
			// view hierarchy when it is torn down.
			parent.removeView(detatil_wv);
			detatil_wv.removeAllViews();
			detatil_wv.destroy();
		}
	}

	/**
	 * Returning true consumes every link the page tries to open, so the WebView stays on the
	 * article page.
	 */
	class MyWebviewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must stay paired with the onResume call so the analytics session is closed when the
		// screen leaves the foreground.
		MobclickAgent.onPause(this);

	}

	/**
	 * When the application cache fills, the quota is raised to twice the space asked for, e.g. a
	 * request for 4 MB sets the quota to 8 MB.
	 */
	private WebChromeClient m_chromeClient = new WebChromeClient() {
		public void onReachedMaxAppCacheSize(long spaceNeeded,
				long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			quotaUpdater.updateQuota(spaceNeeded * 2);
		}
	};

}
