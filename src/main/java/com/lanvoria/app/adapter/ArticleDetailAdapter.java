/*
 * Turns an article's content entries into list rows: getView inflates a row or reuses one, then
 * shows a content entry either as HTML text or as a remotely loaded image. Tapping an image opens
 * ShowImageActivity. Rows are recycled through the ViewHolde kept as each view's tag, so every
 * bind has to reset visibility and image state itself. The image list given to the constructor
 * goes unchanged to the image viewer, together with the tapped image's URL.
 */
package com.lanvoria.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.ImageUtil;
import com.lanvoria.app.R;
import com.lanvoria.app.activity.ShowImageActivity;
import com.jalretix.ArticleDetailContentMode;
import com.jalretix.ArticleMode;
import com.jalretix.ImageListMode;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ArticleDetailAdapter extends BaseAdapter {

	/**
	 * Starts empty and is replaced only by a non-null list, so a null list gives zero rows; a
	 * non-null list is held by reference.
	 */
	private ArrayList<ArticleMode> mData = new ArrayList<ArticleMode>();
	private ArrayList<ImageListMode> mPost = new ArrayList<ImageListMode>();
	private LayoutInflater mInflater;
	private Context mContext;
	private ImageLoader mImgLoad;
	private DisplayImageOptions mImgDio = ImageUtil
			.getDefaultDio(R.drawable.article_default);

	/**
	 * Values of a content entry's type, compared with mod.type in getView; only Text and Image
	 * have a case there.
	 */
	public static final int Text = 0;
	public static final int Image = 1;
	public static final int Quote = 2;// 引用文字
	public static final int ImageAndQuote = 3;// 引用图片

	public ArticleDetailAdapter(Context c, ArrayList<ArticleMode> l,
			ArrayList<ImageListMode> imgl) {
		if (l != null) {
			mData = l;
		}
		mPost = imgl;
		mContext = c;
		mInflater = LayoutInflater.from(c);
		mImgLoad = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View child, ViewGroup parent) {

		final ViewHolde holde;
		// Only entries with modeview 0 are drawn, and such an entry must be an
		// ArticleDetailContentMode or the cast below throws ClassCastException.
		int mode = mData.get(position).modeview;

		if (mode == 0) {
			// 文章内容
			final ArticleDetailContentMode mod = (ArticleDetailContentMode) mData
					.get(position);

			if (child == null) {
				// 第一次加载，保存当前试图到holde
				holde = new ViewHolde();

				child = mInflater.inflate(R.layout.article_detail_item_layout,
						null);

				holde.type = mod.type;
				holde.img = (ImageView) child.findViewById(R.id.item_img);
				holde.content = (TextView) child.findViewById(R.id.item_txt);
				holde.source = (TextView) child.findViewById(R.id.head_source);

				child.setTag(holde);
			} else {
				holde = (ViewHolde) child.getTag();

			}

			switch (mod.type) {
			// For example "<p>a  b</p>" becomes "<p>a&nbsp;&nbsp;b</p>" and shows both spaces.
			case Text:
				// Both visibilities are set on every bind because a recycled view may last have
				// shown an image.
				holde.img.setVisibility(View.GONE);
				holde.content.setVisibility(View.VISIBLE);
				// Spaces outside tags become &nbsp; because Html.fromHtml collapses runs of plain spaces;
				// those inside a tag stay, so its attributes still parse. The paragraph-to-blockquote
				// sequence is removed before parsing, so that break is not rendered.
				holde.content.setText(Html.fromHtml(mod.message.replaceAll(" (?![^<>]*>)",
						"&nbsp;").replace("</p><blockquote><p>", "")));

				break;

			case Image:
				holde.content.setVisibility(View.GONE);
				holde.img.setVisibility(View.VISIBLE);

				// The placeholder goes in first, so a recycled row does not show the previous
				// image while the new one loads.
				holde.img.setImageResource(R.drawable.article_default);

				mImgLoad.displayImage(mod.message, holde.img, mImgDio);
				// A new listener is bound on each call so that a tap opens this row's image, not
				// the image of the row the view was first used for.
				holde.img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// 进入查看大图页面
						Intent i = new Intent(mContext, ShowImageActivity.class);
						// The viewer receives every image under "imglist" and the tapped URL under
						// "imgurl".
						i.putExtra("imglist", mPost);
						i.putExtra("imgurl", mod.message);
						mContext.startActivity(i);
					}
				});
				break;

			}
		}

		// Only content rows have a layout here; another row gets an empty view, as a list takes no null.
		return child != null ? child : new View(mContext);
	}

	/**
	 * Holds the looked-up child views of one row; it is stored as the row view's tag so that a
	 * reused row skips findViewById.
	 */
	class ViewHolde {

		// 详细资料
		int type;// 0是文本 1是图片 2是引用文字 3是引用图片

		ImageView img;
		TextView content;
		TextView source;

		TextView nickname;
		ImageView face;
		TextView city;
		TextView time;

		LinearLayout quote;
		TextView commenthead;

		LinearLayout relevantlayout;
		TextView relevanthead;
		Button relevantfooter;

		TextView count;

	}

}
