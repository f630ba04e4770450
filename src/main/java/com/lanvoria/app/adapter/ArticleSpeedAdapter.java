/*
 * Shows article summaries as text-only rows and opens the article detail screen on tap. Each bind
 * reads the row's read flag from SharedPreferences under the article's tid and colours the title
 * by it. It also shows the comment and like counts, capped at "999+". A tap marks the article
 * read, saves that flag under the same key and starts ArticleDetailActivity2 with the tid; a long
 * press goes to the optional onChildClickListener.
 */
package com.lanvoria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.ImageUtil;
import com.common.SharedPreferencesUtils;
import com.common.Utils;
import com.lanvoria.app.R;
import com.lanvoria.app.activity.ArticleDetailActivity2;
import com.jalretix.ArticleSummaryItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ArticleSpeedAdapter extends BaseAdapter {

	private ArrayList<ArticleSummaryItem> mData = new ArrayList<ArticleSummaryItem>();
	private LayoutInflater mInflater;
	private Context mContext;
	private ImageLoader mImgLoad;
	private DisplayImageOptions mImgDio = ImageUtil
			.getDefaultDio(R.drawable.article_default);
	private onChildClickListener mListener;

	public ArticleSpeedAdapter(Context c, ArrayList<ArticleSummaryItem> l) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		// The caller's list is held by reference, so changes made to it appear after
		// notifyDataSetChanged.
		mData = l;
		mImgLoad = ImageLoader.getInstance();
	}
	
	/**
	 * Optional; while it is null, long presses do nothing here and are not consumed.
	 */
	public void setmListener(onChildClickListener mListener) {
		this.mListener = mListener;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ArticleSummaryItem getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		Viewholde holde;
		if (v == null) {
			holde = new Viewholde();
			v = mInflater.inflate(R.layout.speed_item, null);

			holde.title = (TextView) v.findViewById(R.id.item_title);
			holde.time = (TextView) v.findViewById(R.id.item_time);
			holde.desc = (TextView) v.findViewById(R.id.item_desc);
			holde.source = (TextView) v.findViewById(R.id.item_source);
			holde.comment = (TextView) v.findViewById(R.id.item_comments);
			holde.like = (TextView) v.findViewById(R.id.item_likes);

			v.setTag(holde);
		} else {
			holde = (Viewholde) v.getTag();
		}

		final ArticleSummaryItem mod = mData.get(position);
		// The stored flag overwrites the in-memory one on every bind, so SharedPreferences decides
		// the read state; a tid with no saved flag reads as false, meaning unread.
		mData.get(position).is_read = SharedPreferencesUtils.getBoolean(mContext, mData.get(position).tid, false);
		if (mData.get(position).is_read) {
			holde.title.setTextColor(mContext.getResources().getColor(R.color.news_item_has_read_textcolor));
		} else {
			holde.title.setTextColor(mContext.getResources().getColor(R.color.news_item_no_read_textcolor));
		}

		if (mod.title != null && mod.title.length() > 0) {
			holde.title.setText(Html.fromHtml(mod.title));
		}

		// Counts are capped for display: 1000 shows "999+" and 999 shows "999". A negative value
		// such as -3 is written back to the item as 0 and shows "0".
		if (mod.repay >= 0) {
			if (mod.repay > 999) {
				holde.comment.setText("999+");
			} else {
				holde.comment.setText("" + mod.repay);
			}
		} else {
			mod.repay = 0;
			holde.comment.setText("" + mod.repay);
		}

		// The like count follows the same display rule as the comment count above.
		if (mod.collect_num >= 0) {
			if (mod.collect_num > 999) {
				holde.like.setText("999+");
			} else {
				holde.like.setText("" + mod.collect_num);
			}
		} else {
			mod.collect_num = 0;
			holde.like.setText("" + mod.collect_num);
		}

		if (mod.date != null && mod.date.length() > 0) {
			holde.time.setText(mod.date);
		}

		if (mod.uname != null && mod.uname.length() > 0) {
			holde.source.setText(mod.uname);
		}

		if (mod.summary != null && mod.summary.length() > 0) {
			holde.desc.setText(Html.fromHtml(mod.summary));
		}
		v.setBackgroundResource(R.drawable.selector_article_item);

		// Listeners are rebound on every call because the view may be recycled for another
		// position; position and mod are captured for this row.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Utils.isFastDoubleClick filters out a second tap in quick succession, so the
				// detail screen is not started twice.
				if (!Utils.isFastDoubleClick()) {
					if (!mData.get(position).is_read) {
						mData.get(position).is_read = true;
					}

					// 保存文章阅读状态
					SharedPreferencesUtils.saveBoolean(mContext, mData.get(position).tid,
							mData.get(position).is_read);

					// 进入文章详情页
					Intent i = new Intent(mContext, ArticleDetailActivity2.class);
					System.out.println("文章打开的ID:" + mod.tid);
					// ArticleDetailActivity2 receives the article id under the "tid" extra.
					i.putExtra("tid", mod.tid);
					mContext.startActivity(i);

				}
			}
		});

		v.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				if (mListener != null) {
					mListener.onItemClick(position);
				}
				// A long press that a listener handles is consumed, so releasing does not also tap the row.
				return mListener != null;
			}
		});

		return v;
	}

	/**
	 * Looked-up child views of one speed_item row, stored as the view's tag.
	 */
	class Viewholde {

		TextView title;
		TextView time;
		TextView desc;
		TextView source;
		TextView comment;
		TextView like;

	}

}
