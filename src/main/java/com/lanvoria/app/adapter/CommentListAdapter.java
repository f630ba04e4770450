/*
 * Binds a list of comments to rows that show the commenter's name, avatar, text and formatted
 * time. getView reuses rows through the Viewholde tag. Name and text are cleared when empty, and
 * the avatar is reset to the default before any load, so a recycled row does not keep the previous
 * comment's values. setData swaps in a new list, which appears after notifyDataSetChanged.
 */
package com.lanvoria.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.ImageUtil;
import com.lanvoria.app.R;
import com.library.util.DateUtil;
import com.jalretix.CommentItemMode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CommentListAdapter extends BaseAdapter {
	
	private ArrayList<CommentItemMode> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	private ImageLoader mImgLoad;
	private DisplayImageOptions mImgDio;
	
	public CommentListAdapter(Context mContext,
			ArrayList<CommentItemMode> mList) {
		super();
		this.mContext = mContext;
		mInflater = LayoutInflater.from(mContext);
		// Must not be null, since getCount calls size() on it.
		this.mList = mList;
		mImgLoad = ImageLoader.getInstance();
		// The default user image serves as the loader's placeholder and as the image getView
		// resets to.
		mImgDio = ImageUtil.getDefaultDio(R.drawable.user);
	}
	
	/**
	 * Only the reference changes; the list redraws after notifyDataSetChanged.
	 */
	public void setData(ArrayList<CommentItemMode> mList) {
		this.mList = mList;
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
	public View getView(int position, View v, ViewGroup parent) {
		Viewholde holde;
		if (v == null) {
			holde = new Viewholde();
			v = mInflater.inflate(R.layout.comment_list_item, null);

			holde.userImg = (ImageView) v.findViewById(R.id.user_img);
			holde.userName = (TextView) v.findViewById(R.id.comment_username);
			holde.time = (TextView) v.findViewById(R.id.comment_time);
			holde.content = (TextView) v.findViewById(R.id.comment_content);

			v.setTag(holde);
		} else {
			holde = (Viewholde) v.getTag();
		}
		
		String uname = mList.get(position).uname;
		if (uname != null && uname.length() > 0) {
			holde.userName.setText(uname);
		} else {
			holde.userName.setText("");
		}
		
		// Reset on every bind, and a remote avatar is requested only for a non-empty URL.
		holde.userImg.setImageResource(R.drawable.user);
		String url = mList.get(position).avatar;
		if (url != null && url.length() > 0) {
			mImgLoad.displayImage(url, holde.userImg, mImgDio);
		}
		
		String content = mList.get(position).detail;
		if (content != null && content.length() > 0) {
			holde.content.setText(content);
		} else {
			holde.content.setText("");
		}
		
		String time = mList.get(position).date;
		if (time != null && time.length() > 0) {
			// Only a non-empty date is shown, after DateUtil.formatYMDHMSDate reformats the raw
			// string.
			holde.time.setText(DateUtil.formatYMDHMSDate(time));
		}

		return v;
	}

	class Viewholde {
		
		ImageView userImg;
		TextView userName;
		TextView time;
		TextView content;
		
	}

}
