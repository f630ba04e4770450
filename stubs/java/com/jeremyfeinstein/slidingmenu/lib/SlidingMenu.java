package com.jeremyfeinstein.slidingmenu.lib;

import java.util.ArrayList;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's SlidingMenu: a plain panel. The menu (behind view) lies
 * at the left under the content (above view); shown, the content moves right by the behind width
 * and the menu fades in from 1 - fadeDegree. A swipe to the right opens it (from the left margin,
 * anywhere, or never, as the touch mode says; not from an ignored view), and a touch on the moved
 * content closes it. The panel jumps: it does not follow the finger.
 */
public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View mAbove;
	private View mBehind;
	private int mBehindWidth;
	private float mFadeDegree;
	private int mTouchMode = TOUCHMODE_MARGIN;
	private final ArrayList<View> mIgnored = new ArrayList<View>();
	private final int mMargin;
	private final int mTouchSlop;
	private boolean mShowing;
	private boolean mCanOpen;
	private boolean mCloseOnUp;
	private float mDownX;
	private float mDownY;

	public SlidingMenu(Context context) {
		super(context);
		mBehindWidth = getResources().getDisplayMetrics().widthPixels * 4 / 5;
		mMargin = (int) (48 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setContent(View view) {
		if (mAbove != null) {
			removeView(mAbove);
		}
		mAbove = view;
		addView(view);
		update();
	}

	public void setMenu(View view) {
		if (mBehind != null) {
			removeView(mBehind);
		}
		mBehind = view;
		addView(view, 0, new LayoutParams(mBehindWidth, LayoutParams.MATCH_PARENT));
		update();
	}

	public void setBehindWidth(int width) {
		mBehindWidth = width;
		if (mBehind != null) {
			mBehind.getLayoutParams().width = width;
			mBehind.requestLayout();
		}
		update();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void addIgnoredView(View v) {
		mIgnored.add(v);
	}

	public void removeIgnoredView(View v) {
		mIgnored.remove(v);
	}

	/**
	 * toggle and showContent move the panel at once, where the library animates them; showMenu is
	 * private here, though public in the library, so other code can open this menu only through
	 * toggle or a swipe.
	 */
	public void toggle() {
		if (mShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	public void showContent() {
		mShowing = false;
		update();
	}

	private void showMenu() {
		mShowing = true;
		update();
		if (mBehind != null) {
			mBehind.setAlpha(1 - mFadeDegree);
			mBehind.animate().alpha(1f);
		}
	}

	private void update() {
		if (mAbove != null) {
			mAbove.setTranslationX(mShowing ? mBehindWidth : 0);
		}
		if (mBehind != null) {
			mBehind.setVisibility(mShowing ? VISIBLE : INVISIBLE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return slide(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		slide(ev);
		return true;
	}

	private boolean slide(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mCloseOnUp = mShowing && mDownX >= mBehindWidth;
			mCanOpen = !mShowing && (mTouchMode == TOUCHMODE_FULLSCREEN
					|| mTouchMode == TOUCHMODE_MARGIN && mDownX < mMargin) && !isIgnored(ev);
			return mCloseOnUp;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			if (mCanOpen && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mCanOpen = false;
				showMenu();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mCloseOnUp) {
				mCloseOnUp = false;
				showContent();
				return true;
			}
			break;
		}
		return false;
	}

	private boolean isIgnored(MotionEvent ev) {
		int[] loc = new int[2];
		for (View v : mIgnored) {
			v.getLocationOnScreen(loc);
			float x = ev.getRawX() - loc[0];
			float y = ev.getRawY() - loc[1];
			if (v.isShown() && x >= 0 && x < v.getWidth() && y >= 0 && y < v.getHeight()) {
				return true;
			}
		}
		return false;
	}
}
