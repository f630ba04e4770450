package com.lanvoria.app.webview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Shows its picture fitted in the view; two fingers pinch-zoom it, one finger pans a zoomed
 * picture and a fling goes on through FlingAnimation. All of it goes through the image matrix.
 * A tap without movement stays a click.
 */
public class GestureImageView extends ImageView implements MoveAnimationListener,
		ZoomAnimationListener, FlingAnimationListener {

	private static final float MAX_ZOOM = 4f;

	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private float mDownX, mDownY, mLastX, mLastY, mLastSpan;
	private boolean mMoved;
	private int mTouchSlop;
	private VelocityTracker mTracker;
	private FlingAnimation mFling = new FlingAnimation();
	private long mLastFrame;

	private final Runnable mAnimator = new Runnable() {
		public void run() {
			long now = SystemClock.uptimeMillis();
			if (mFling.update(GestureImageView.this, now - mLastFrame)) {
				mLastFrame = now;
				postDelayed(this, 16);
			}
		}
	};

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mFling.setListener(this);
		fit();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Whether the picture is shown larger than its fitted size. */
	public boolean isZoomed() {
		return getScale() > fitScale() * 1.01f;
	}

	/** Lets a pager turn the page only once a zoomed picture has been panned to that edge. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		Drawable d = getDrawable();
		if (d == null) {
			return false;
		}
		mMatrix.getValues(mValues);
		float left = mValues[Matrix.MTRANS_X];
		if (direction < 0) {
			return left < -1;
		}
		return left + d.getIntrinsicWidth() * mValues[Matrix.MSCALE_X] > getWidth() + 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTracker == null) {
			mTracker = VelocityTracker.obtain();
		}
		mTracker.addMovement(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(mAnimator);
			mDownX = mLastX = event.getX();
			mDownY = mLastY = event.getY();
			mMoved = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A pinch belongs to the picture, not to the pager around it.
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			mMoved = true;
			mLastSpan = span(event);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() > 1) {
				float span = span(event);
				if (mLastSpan > 0 && span > 0) {
					onZoom(span / mLastSpan, (event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
				}
				mLastSpan = span;
			} else {
				float x = event.getX(), y = event.getY();
				if (!mMoved && Math.abs(x - mDownX) < mTouchSlop && Math.abs(y - mDownY) < mTouchSlop) {
					break;
				}
				mMoved = true;
				onMove(x - mLastX, y - mLastY);
				mLastX = x;
				mLastY = y;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP: {
			// Panning goes on with a finger that stays down.
			int index = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(index);
			mLastY = event.getY(index);
			mLastSpan = 0;
			break;
		}
		case MotionEvent.ACTION_UP:
			if (!mMoved) {
				performClick();
			} else if (isZoomed()) {
				mTracker.computeCurrentVelocity(1000);
				mFling.setVelocityX(mTracker.getXVelocity());
				mFling.setVelocityY(mTracker.getYVelocity());
				mLastFrame = SystemClock.uptimeMillis();
				postDelayed(mAnimator, 16);
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mTracker.recycle();
			mTracker = null;
			break;
		}
		return true;
	}

	/** Pans by the offset, kept so that the picture covers the view where it can. */
	public void onMove(float deltaMoveX, float deltaMoveY) {
		mMatrix.postTranslate(deltaMoveX, deltaMoveY);
		apply();
	}

	/** Zooms by deltaZoom around the pivot, between the fitted size and MAX_ZOOM times it. */
	public void onZoom(float deltaZoom, float pivotX, float pivotY) {
		float fit = fitScale();
		float scale = getScale();
		float target = Math.max(fit, Math.min(scale * deltaZoom, fit * MAX_ZOOM));
		mMatrix.postScale(target / scale, target / scale, pivotX, pivotY);
		apply();
	}

	public void onComplete() {
	}

	private float getScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	private float fitScale() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0
				|| getWidth() == 0 || getHeight() == 0) {
			return 1f;
		}
		return Math.min((float) getWidth() / d.getIntrinsicWidth(),
				(float) getHeight() / d.getIntrinsicHeight());
	}

	private static float span(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/** Back to the whole picture, centred. */
	private void fit() {
		// ImageView's constructor sets a src drawable before this class's fields exist.
		if (mMatrix == null) {
			return;
		}
		removeCallbacks(mAnimator);
		float scale = fitScale();
		mMatrix.setScale(scale, scale);
		apply();
	}

	/** Centres the picture on an axis where it is smaller than the view, else keeps the view covered. */
	private void apply() {
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			mMatrix.getValues(mValues);
			float scale = mValues[Matrix.MSCALE_X];
			mMatrix.postTranslate(
					offset(getWidth(), d.getIntrinsicWidth() * scale, mValues[Matrix.MTRANS_X]),
					offset(getHeight(), d.getIntrinsicHeight() * scale, mValues[Matrix.MTRANS_Y]));
		}
		setImageMatrix(mMatrix);
	}

	private static float offset(float view, float image, float pos) {
		if (image <= view) {
			return (view - image) / 2 - pos;
		}
		if (pos > 0) {
			return -pos;
		}
		return pos < view - image ? view - image - pos : 0;
	}
}
