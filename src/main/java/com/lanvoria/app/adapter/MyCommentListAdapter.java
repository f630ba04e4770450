/*
 * Lists MyCommentItemMode entries as rows showing the article title, comment text, time and the
 * avatar URL kept in MyApplication. Each row also has a delete button, shown only while delete
 * mode is on. The owner switches delete mode with setHasDelete and replaces the data with setData;
 * both take effect at the next bind, for example after notifyDataSetChanged. A tap, filtered
 * against fast double taps, goes to the onChildClickListener as onItemClick(position).
 */
package com.lanvoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.ImageUtil;
import com.common.Utils;
import com.lanvoria.app.MyApplication;
import com.lanvoria.app.R;
import com.jalretix.MyCommentItemMode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyCommentListAdapter extends BaseAdapter {

	private ArrayList<MyCommentItemMode> mList;
	private onChildClickListener mListener;
	private LayoutInflater mInflater;
	private Context mContext;
	private ImageLoader mImgLoad;
	private DisplayImageOptions mImgDio = ImageUtil
			.getDefaultDio(R.drawable.user);
	private int mPage = 1;
	/**
	 * Read in every getView to show or hide each row's delete button.
	 */
	private boolean hasDelete = false;

	public MyCommentListAdapter(Context mContext,
			ArrayList<MyCommentItemMode> mList) {
		super();
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		this.mList = mList;
		mImgLoad = ImageLoader.getInstance();
	}
	
	public void setHasDelete(boolean hasDelete) {
		this.hasDelete = hasDelete;
	}
	
	
	/**
	 * Optional; while it is null, taps on rows do nothing here.
	 */
	public void setOnItemClickListener(onChildClickListener l) {
		mListener = l;
	}

	/**
	 * Only the reference changes; rows redraw after notifyDataSetChanged.
	 */
	public void setData(ArrayList<MyCommentItemMode> mList) {
		this.mList = mList;
	}

	public void setmPage(int mPage) {
		this.mPage = mPage;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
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
			v = mInflater.inflate(R.layout.my_comment_item, null);
			holde.avatar = (ImageView) v.findViewById(R.id.iv_icon);
			holde.time = (TextView) v.findViewById(R.id.tv_time);
			holde.content = (TextView) v.findViewById(R.id.tv_comment_content);
			holde.title = (TextView) v.findViewById(R.id.tv_title);
			holde.source = (TextView) v.findViewById(R.id.tv_source);
			holde.layout = (RelativeLayout) v.findViewById(R.id.rl_item_content);
			holde.delete = (Button) v.findViewById(R.id.delete);

			v.setTag(holde);
		} else {
			holde = (Viewholde) v.getTag();
		}
		
		v.setBackgroundResource(R.drawable.selector_article_item);
		
		// The cast requires the parent of rl_item_content to be a LinearLayout; that content area
		// gets MyApplication.WIDTH as its width on every bind.
		LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holde.layout.getLayoutParams();
		param.width = MyApplication.WIDTH;
		holde.layout.setLayoutParams(param);
		
		if (hasDelete) {
			holde.delete.setVisibility(View.VISIBLE);
		} else {
			holde.delete.setVisibility(View.GONE);
		}

		MyCommentItemMode mod = mList.get(position);

		// Every row uses the same face URL from MyApplication, not a value from the comment item.
		String face = MyApplication.getFace(mContext);
		if (face != null && face.length() > 0) {
			mImgLoad.displayImage(face, holde.avatar, mImgDio);
		}

		String content = mod.comment;
		if (content != null && content.length() > 0) {
			holde.content.setText(content);
		}

		String time = mod.date;
		if (time != null && time.length() > 0) {
			holde.time.setText(time);
		}

		String title = mod.title;
		if (title != null && title.length() > 0) {
			holde.title.setText(title);
		}

		// Rebound on each bind so that the captured position matches the row currently shown.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!Utils.isFastDoubleClick()) {
					if (mListener != null) {
						mListener.onItemClick(position);
					}
					
				}
			}
		});

		return v;
	}

	/**
	 * Looked-up child views of one my_comment_item row, stored as the view's tag.
	 */
	class Viewholde {

		ImageView avatar;
		TextView time;
		TextView title;
		TextView source;
		TextView content;
		RelativeLayout layout;
		Button delete;

	}

}
