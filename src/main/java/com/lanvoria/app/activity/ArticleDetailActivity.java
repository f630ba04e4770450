/*
 * Shows one article, chosen by the "tid" intent extra, first from a cached copy and then from the
 * network, and lets the user like, favourite or share it or open its comments. getContent loads
 * the cache and then calls network; both paths store the result in mDetail, then call initData,
 * which splits the HTML body into text and image rows in mData and mImgList for the list adapter,
 * and initView, which fills the header and the counters. The like, share and comment buttons
 * ignore taps until mDetail is set, and the favourite button also requires login. Network
 * callbacks update the counts in mDetail and their views directly, and hide the shared loading
 * dialog.
 */
package com.lanvoria.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class ArticleDetailActivity extends Activity {
	private ImageView mBack;
	private TextView mTitle;
	private LinearLayout mCommentBtn;
	private LinearLayout mZanBtn;
	private LinearLayout mLikeBtn;
	private LinearLayout mShareBtn;
	private TextView mZanNum;
	private TextView mCommentNum;
	private TextView mLikeNum;
	public ListView mListView;
	private View mHeadView;
	private TextView mArticleTitle;
	private TextView mTime;
	private TextView mSource;
	private LayoutInflater mInflater;
	private FileCache mCache;
	protected PopupWindow popupWindow;
	private ArticleDetailMode mDetail;
	public int getFloorNum;/* 楼层 */
	public String getPid;/* 评论PID */
	private ArticleDetailAdapter mAdapter;
	/**
	 * Values stored in each content row's type field to mark it as a text row or an image row.
	 */
	private static final int Text = 0;
	private static final int Image = 1;
	private static final String Reg = "\\[image\\][0-9]*\\[\\/image\\]";
	/**
	 * Rows shown by the adapter; initData clears and refills this same instance.
	 */
	private ArrayList<ArticleMode> mData = new ArrayList<ArticleMode>();
	/**
	 * Image sources in display order, handed to the adapter with mData and rebuilt alongside it.
	 */
	private ArrayList<ImageListMode> mImgList = new ArrayList<ImageListMode>();
	protected String onePid;
	protected boolean isPopToShow = true;
	private DisplayImageOptions mImgDio = ImageUtil
			.getDefaultDio(R.drawable.article_default);
	private ImageLoader mImgLoad;
	private LoadDialog mLoadDialog;
	private SharePopupView mPop;
	private String mTid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_detail_layout1);
		// Disk cache holding raw article-detail responses keyed by tid.
		mCache = new FileCache(this, "lanvoria");
		mInflater = LayoutInflater.from(this);
		mImgLoad = ImageLoader.getInstance();
		// The tid extra is the only input; it keys both the cache lookup and the network request.
		mTid = getIntent().getStringExtra("tid");
		mLoadDialog = new LoadDialog(this, R.style.Theme_Dialog);
		mLoadDialog.setMessage(this.getString(R.string.loading_label));
		findView();
		PushAgent.getInstance(this).onAppStart();
		// The adapter holds these exact list instances, so the lists must only be mutated, never
		// reassigned, or the adapter would keep showing the old ones.
		mAdapter = new ArticleDetailAdapter(this, mData, mImgList);
		mListView.setAdapter(mAdapter);
		// Runs last because initData calls mAdapter.notifyDataSetChanged and needs the adapter to
		// exist.
		getContent();
	}

	/**
	 * Requires mDetail to be non-null. Counts above 999 show as "999+", so 1500 shows "999+" and
	 * 42 shows "42". Negative reply and collect counts are reset to 0 inside mDetail itself, so
	 * later increments start from 0. Empty title, date or author leave the view's previous text in
	 * place.
	 */
	public void initView() {
		if (mDetail.title != null && !TextUtils.isEmpty(mDetail.title)) {
			mArticleTitle.setText(mDetail.title);
		}
		if (mDetail.reply >= 0)
			if (mDetail.reply > 999)
				mCommentNum.setText("999+");
			else
				mCommentNum.setText(mDetail.reply + "");
		else {
			mDetail.reply = 0;
			mCommentNum.setText(mDetail.reply + "");
		}
		if (mDetail.collect_num >= 0) {
			if (mDetail.collect_num > 999)
				mLikeNum.setText("999+");
			else
				mLikeNum.setText("" + mDetail.collect_num);
		} else {
			mDetail.collect_num = 0;
			mLikeNum.setText(mDetail.collect_num + "");
		}
		mZanNum.setText("");
		// Unlike the other counts this tests > 0, but a like count of 0 still ends up as 0 and
		// shows "0".
		if (mDetail.like > 0) {
			if (mDetail.like > 999) {
				mZanNum.setText("999+");
			} else
				mZanNum.setText(mDetail.like + "");
		} else {
			mDetail.like = 0;
			mZanNum.setText("0");
		}
		if (mDetail.date != null && !TextUtils.isEmpty(mDetail.date)) {
			mTime.setText(DateUtil.formatYMDDate(mDetail.date));
		}
		if (mDetail.author != null && !TextUtils.isEmpty(mDetail.author)) {
			mSource.setText(mDetail.author);
		}

	}

	/**
	 * Needs mInflater, so onCreate sets it before calling this.
	 */
	public void findView() {
		mListView = (ListView) findViewById(R.id.detail_list);
		mBack = (ImageView) findViewById(R.id.iv_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mShareBtn = (LinearLayout) findViewById(R.id.ll_share_btn);
		mCommentBtn = (LinearLayout) findViewById(R.id.ll_comment_btn);
		mLikeBtn = (LinearLayout) findViewById(R.id.ll_like_btn);
		mZanBtn = (LinearLayout) findViewById(R.id.ll_zan_btn);
		mZanNum = (TextView) findViewById(R.id.tv_zan);
		mCommentNum = (TextView) findViewById(R.id.tv_comment);
		mLikeNum = (TextView) findViewById(R.id.tv_like);
		mHeadView = mInflater.inflate(R.layout.content_head, null);
		mHeadView
				.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));
		mArticleTitle = (TextView) mHeadView.findViewById(R.id.head_title);
		mTime = (TextView) mHeadView.findViewById(R.id.head_time);
		mSource = (TextView) mHeadView.findViewById(R.id.head_source);
		// Added before onCreate calls setAdapter, which older Android versions require for header
		// views. Passing false makes the header unselectable.
		mListView.addHeaderView(mHeadView, null, false);
		mListView.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every button uses this guard to drop rapid repeated taps.
				if (!Utils.isFastDoubleClick())
					finish();
			}
		});
		mZanBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick() && mDetail != null)
					laud();
			}
		});
		mShareBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick() && mDetail != null)
					share();
			}
		});
		mCommentBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick() && mDetail != null)
					toCommentListPage();
			}
		});
		mLikeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					// Favouriting needs a logged-in user; otherwise the login screen opens
					// instead.
					if (AppContent.getInstance(ArticleDetailActivity.this)
							.getLoginState()) {
						// The dialog is shown only when the request call returns 0; the callbacks
						// dismiss it.
						if (mDetail != null && fav(mDetail.tid) == 0)
							mLoadDialog.show();

					} else
						startActivity(new Intent(ArticleDetailActivity.this,
								LoginActivity.class));
				}
			}
		});

	}

	/**
	 * Sends an add-favourite request with the user's token. When the parsed response has mStatus
	 * set, collect_num goes up by one, so 999 becomes 1000 and shows "999+". A count of 0 or less
	 * becomes 1. Otherwise the server's errMsg is shown.
	 */
	public int fav(final String tid) {
		return HttpUtil.netAddFav(MyApplication.getToken(this), tid,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (mLoadDialog.isShowing())
							mLoadDialog.dismiss();
						ResolveBaseData r = new ResolveBaseData(t);
						if (r.mStatus) {
							if (mDetail.collect_num > 0) {
								mDetail.collect_num = mDetail.collect_num + 1;
								if (mDetail.collect_num > 999) {
									mLikeNum.setText("999+");
								} else {
									mLikeNum.setText(mDetail.collect_num + "");
								}
							} else {
								mDetail.collect_num = 1;
								mLikeNum.setText(mDetail.collect_num + "");
							}
							CustomToast.showToast(ArticleDetailActivity.this,
									ArticleDetailActivity.this
											.getString(R.string.fav_ok), 5000);
						} else {
							CustomToast.showToast(ArticleDetailActivity.this,
									r.errMsg, 5000);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A failed request only hides the dialog and shows no message.
						if (mLoadDialog.isShowing())
							mLoadDialog.dismiss();
					}
				});
	}

	/**
	 * The local database of liked tids blocks a second like on this device. A tid is recorded only
	 * after the server answers with errCode 200, so a failed like can be retried.
	 */
	public void laud() {
		if (DBHelper.checkTid(mDetail.tid)) {
			CustomToast.showToast(this, R.string.has_laud, 5000);
		} else {
			AjaxCallBack<String> call = new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					if (mLoadDialog.isShowing())
						mLoadDialog.dismiss();
					ResolveBaseData r = new ResolveBaseData(t);
					// Success is judged by errCode 200 here, not by mStatus as in fav.
					if (r.errCode == 200) {
						CustomToast.showToast(ArticleDetailActivity.this,
								R.string.laud_ok, 5000);
						DBHelper.addTid(mDetail.tid);
						if (mDetail.like > 0) {
							mDetail.like += 1;
							if (mDetail.like > 999) {
								mZanNum.setText("999+");
							} else {
								mZanNum.setText(mDetail.like + "");
							}
						} else {
							mDetail.like = 1;
							mZanNum.setText(mDetail.like + "");
						}
					} else
						CustomToast.showToast(ArticleDetailActivity.this,
								R.string.laud_error, 5000);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (mLoadDialog.isShowing())
						mLoadDialog.dismiss();
					CustomToast.showToast(ArticleDetailActivity.this,
							R.string.laud_error, 5000);
				}

			};
			// Whether or not the user is logged in, the like is sent the same way, with only the
			// tid. A return of 1 means the request did not start, and an error toast is shown
			// instead of the dialog.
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
	 * Builds a new share popup on each call, anchored to the activity's content view. Its
	 * favourite button is hidden.
	 */
	public void share() {
		mPop = new SharePopupView(this, this.findViewById(android.R.id.content));
		mPop.goneFavBtn();
		mPop.setOnClickListener(new SharePopupView.OnShareItemClickListener() {

			@Override
			public void itemListener(final String target) {
				if (mPop != null && mPop.isShowing()) {
					mPop.dismiss();
				}
				// With a cover URL, the cover bitmap is downloaded at the screen size before
				// sharing, and the dialog covers the wait. Without one, the article is shared at
				// once with no image.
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
											bit, ArticleDetailActivity.this,
											new ShareListener(
													ArticleDetailActivity.this,
													bit));
								}
							}, info, ArticleDetailActivity.this);
					// Shown after the download is requested; the bitmap callback dismisses it
					// before sharing.
					mLoadDialog.show();
				} else {
					ShareUtil.share(mDetail.summary, mDetail.title, mDetail.url, target, null,
							ArticleDetailActivity.this,
							new ShareListener(ArticleDetailActivity.this, null));
				}

			}

			// Left empty because goneFavBtn hides the button that would call it.
			@Override
			public void favListener() {
			}
		});
		mPop.show();
	}

	/**
	 * Sends a remove-favourite request. It only reports server errors and leaves collect_num and
	 * its view unchanged.
	 */
	public int canclefav(String tid) {
		return HttpUtil.netDelFav(MyApplication.getToken(this), tid,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						if (mLoadDialog.isShowing())
							mLoadDialog.dismiss();
						ResolveBaseData r = new ResolveBaseData(t);
						if (!r.mStatus) {
							CustomToast.showToast(ArticleDetailActivity.this,
									r.errMsg, 5000);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (mLoadDialog.isShowing())
							mLoadDialog.dismiss();
					}
				});
	}

	public void toCommentListPage() {
		Intent i = new Intent(this, CommentListActivity.class);
		// The comment list receives the tid and the current reply count as "cnum".
		i.putExtra("tid", mDetail.tid);
		i.putExtra("cnum", mDetail.reply);
		startActivity(i);
	}

	/**
	 * Returns the request call's result. On a successful parse with a detail, it replaces mDetail,
	 * rebuilds the rows and the header, and saves the raw response so the next getContent can show
	 * it at once.
	 */
	public int network() {
		return HttpUtil.netArticleDetail(mTid, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				ArticleDetailMsgResolve resolve = new ArticleDetailMsgResolve(t);
				if (resolve.mStatus) {
					if (resolve.detail != null) {
						mDetail = resolve.detail;
						initData(mDetail.detail);
						initView();
						// The cache key comes from the response's tid rather than from mTid.
						mCache.saveArticleDetail(mDetail.tid, t);
						mAdapter.notifyDataSetChanged();
					}
				}
			}

			// On failure any cached content already shown stays on screen.
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});

	}

	/**
	 * Cached content is shown first for an immediate display, and a network refresh always
	 * follows, whether or not the cache hit.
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
	 * Splits the HTML content into text and image parts around each img tag.
	 */
	public void checkStringContent(String content,
			ArrayList<ArticleMode> modes) throws CloneNotSupportedException {
		// Example: "A<img src=x>B" gives a text row "A", an image row built by Core.resolveImgHtml
		// from the tag, and a final text row "B".
		String reg = "<img[^>]+>";
		ArrayList<String> list = new ArrayList<String>();
		Pattern pattern = Pattern.compile(reg);

		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			list.add(matcher.group());
		}
		int len = list.size();
		ArticleDetailContentMode mod = new ArticleDetailContentMode();
		for (int i = 0; i < len; i++) {
			String img = list.get(i);
			// Splitting with limit 2 cuts at the first tag left in content. Tags are consumed in
			// the order they were found, so s[0] is the text before the i-th tag and s[1] the
			// rest.
			String[] s = content.split(reg, 2);
			content = s[1];
			// Empty text between adjacent tags is skipped. The trailing text row after the loop is
			// added even when it is empty.
			if (!s[0].equals("")) {
				mod.message = s[0];
				mod.type = Text;
				modes.add(mod);
				// Each added row is cloned before reuse, so every row in modes is a distinct
				// object; without the clone all rows would be one object showing the last values.
				mod = (ArticleDetailContentMode) mod.clone();
			}
			mod.message = Core.resolveImgHtml(img);
			mod.type = Image;
			// Image sources enter mImgList in the same order as the image rows.
			mImgList.add(new ImageListMode(mod.message));
			modes.add(mod);
			mod = (ArticleDetailContentMode) mod.clone();
		}
		mod.message = content;
		mod.type = Text;
		modes.add(mod);
	}

	public void initData(String content) {
		// Cleared first because this runs twice per open, once for the cache and once for the
		// network, and the rows must not be duplicated.
		mData.clear();
		mImgList.clear();
		try {
			checkStringContent(content, mData);
		} catch (CloneNotSupportedException e1) {
			e1.printStackTrace();
		}
		// The detail's extra images are appended after the body rows, both to the rows and to
		// mImgList.
		if (mDetail.image != null && mDetail.image.size() > 0) {
			try {
				mImgList.addAll(mImgList.size(), mDetail.image);
				ArrayList<ImageListMode> imgmod = mDetail.image;
				ArticleDetailContentMode mod = new ArticleDetailContentMode();
				if (imgmod != null && imgmod.size() > 0) {
					int len = imgmod.size();
					for (int i = 0; i < len; i++) {
						mod.message = imgmod.get(i).path;
						mod.type = Image;
						// Each clone carries the previous position forward, so the positions rise
						// by one per extra image.
						mod.position = mod.position + 1;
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
	 * Appends five rows that share the object chain through clone, each with count 5 and positions
	 * 0 to 4.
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
	 * Appends five comment rows at positions 0 to 4, with a new object created on each pass.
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
		// Reports RESULT_OK to the activity that started this one.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the shared image loader's work when this screen is destroyed.
		mImgLoad.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking is paired here and in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
