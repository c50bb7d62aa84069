/*
 * Lays its children side by side and pages between them by scrolling its own content. Touch moves
 * drag the scroll position directly. On release, a velocity check picks the previous page, the
 * next page or the nearest one, and snapToScreen animates there through the Scroller and reports
 * the page to the listener. computeScroll advances that animation frame by frame. mCurScreen is
 * the page index that measuring, snapping and the fling checks all read, and it is set only in
 * snapToScreen.
 */
package com.qualeno.cn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager over its children, one screen wide each. Reports the page reached to its
 * OnViewChangeListener; a fling past the last page reports getChildCount().
 */
public class SwitchLayout extends ViewGroup {

	/**
	 * Fling speed in pixels per second (the units come from computeCurrentVelocity(1000)); above
	 * it, a release turns a page instead of snapping to the nearest one.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private int mCurScreen = 0;
	private float mLastMotionX;
	private float mDownX;
	private OnViewChangeListener mOnViewChangeListener;

	public SwitchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Re-applies the current page's offset after measuring, so a width change keeps the same
		// page in view; page 2 at width 480 scrolls to 960.
		scrollTo(mCurScreen * MeasureSpec.getSize(widthMeasureSpec), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	/** Scrolls to the page and reports it. */
	public void snapToScreen(int whichScreen) {
		// Clamps to a valid page; with no children the upper bound is -1, and the max then gives
		// 0.
		int target = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = target * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration equals the distance in pixels, so a 480-pixel move animates over 480
			// ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
			invalidate();
		}
		mCurScreen = target;
		// The listener is told even when no scroll was needed, for example on a snap to the page
		// already shown.
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.onViewChange(mCurScreen);
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		// Rounds to the nearest page: scrollX 250 at width 480 gives (250 + 240) / 480 = 1; a zero
		// width keeps the current page and avoids dividing by zero.
		snapToScreen(width == 0 ? mCurScreen : (getScrollX() + width / 2) / width);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastMotionX = mDownX;
			break;
		case MotionEvent.ACTION_MOVE:
			// Takes over the gesture once the finger is farther than the touch slop from where it
			// went down; until then the children get the events.
			return Math.abs(ev.getX() - mDownX) > mTouchSlop;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left gives a positive delta, which scrolls the content toward later
			// pages; the result is clamped between the first and last page.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxX = (getChildCount() - 1) * getWidth();
			int newX = Math.max(0, Math.min(maxX, getScrollX() + deltaX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Positive velocity means the finger moved right, toward the previous page.
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else if (velocityX < -SNAP_VELOCITY && mOnViewChangeListener != null) {
				mOnViewChangeListener.onViewChange(getChildCount());
			} else {
				snapToDestination();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
