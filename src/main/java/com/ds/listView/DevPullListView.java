/*
 * A ListView with a header row that follows a downward pull at the top of the list. The
 * interceptor notes where a press starts and whether the list was at its top. onTouchEvent then
 * turns the pull into one of four states and moves the header through its top padding. A release
 * past the header's full height enters REFRESHING and calls the listener. The header stays open
 * until onRefreshComplete sets DONE, which hides it again with negative padding. Subclasses see
 * each move through onDrag.
 */
package com.ds.listView;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualeno.cn.R;

/**
 * A list with a pull-to-refresh header: pulled down at its top past the header's height and
 * released, it shows "refreshing" and calls the listener; onRefreshComplete() puts it back.
 */
public class DevPullListView extends ListView {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** The header moves a third of the finger's way. */
	private static final int RATIO = 3;

	private final LinearLayout headView;
	private final TextView tipsTextView;
	private final TextView lastUpdatedTextView;
	private final ImageView arrowImageView;
	private final ProgressBar progressBar;
	/**
	 * Measured once. A top padding of minus this value hides the header, and a pull of this size
	 * after RATIO is the refresh threshold.
	 */
	private final int headContentHeight;
	private int state = DONE;
	/**
	 * True while the current drag counts as a pull from the top; reset on each release or cancel.
	 */
	private boolean isRecored;
	/**
	 * The finger's y that the pull is measured from: the down position, or the first move after
	 * the list reached its top.
	 */
	private int startY;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public DevPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pulllist_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		headView.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// UNSPECIFIED specs give the header's natural height before any layout, which the padding
		// arithmetic needs right away.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headContentHeight = headView.getMeasuredHeight();
		// Added as not selectable, so taps on the header are not item clicks; changeHeaderView in
		// DONE then hides it.
		addHeaderView(headView, null, false);
		changeHeaderView();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** Puts the header back after the listener's reload. */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdatedTextView.setText(getContext().getString(R.string.updating)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeaderView();
	}

	/** Shows the header as refreshing without calling the listener. */
	public void clickToRefresh() {
		// onTouchEvent skips all pull handling while REFRESHING, so the header stays open until
		// onRefreshComplete.
		state = REFRESHING;
		changeHeaderView();
	}

	/** Called with the finger's vertical way since it went down, negative when it moves up. */
	protected void onDrag(int dy) {
	}

	/** Notes where a drag starts, also when a row's view (a grid of thumbnails) takes the touch first. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startY = (int) event.getY();
			// A press made while the first row shows can start a pull at once; otherwise the move
			// handler starts one if the list later reaches its top.
			isRecored = getFirstVisiblePosition() == 0;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// Gets the distance from startY before startY may be reset below.
			onDrag(y - startY);
			// A drag that began lower down counts from this point once the list reaches its top,
			// so the header doesn't jump by the distance already scrolled.
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = y;
			}
			if (isRecored && state != REFRESHING) {
				// With headContentHeight 60, a finger 90 px below startY gives pull 30, so
				// PULL_TO_REFRESH with padding -30 (half the header shows). At 180 px the pull is
				// 60, so RELEASE_TO_REFRESH with padding 0. Moving back above startY gives pull ≤
				// 0, so DONE.
				int pull = (y - startY) / RATIO;
				int newState = pull <= 0 ? DONE : pull >= headContentHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				// The header's text and arrow change only on a state change, not on every move.
				if (newState != state) {
					state = newState;
					changeHeaderView();
				}
				// While pulling, the event is consumed so the list does not scroll, and
				// setSelection(0) keeps the header in view.
				if (state != DONE) {
					headView.setPadding(0, pull - headContentHeight, 0, 0);
					setSelection(0);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release past the threshold starts the refresh. A shorter pull folds back without
			// calling the listener, and a release while REFRESHING changes nothing.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderView();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderView();
			}
			isRecored = false;
			break;
		default:
			break;
		}
		// Also reached on release and on moves that are not pulls, so the list scrolls and clicks
		// as usual.
		return super.onTouchEvent(event);
	}

	/**
	 * Only REFRESHING and DONE set the padding here; the two pulling states leave it to
	 * onTouchEvent's running value.
	 */
	private void changeHeaderView() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(180);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.release_to_refresh);
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh);
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			tipsTextView.setText(R.string.refreshing);
			break;
		default:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.setVisibility(View.VISIBLE);
			arrowImageView.setRotation(0);
			progressBar.setVisibility(View.GONE);
			tipsTextView.setText(R.string.pull_to_refresh);
			break;
		}
	}
}
