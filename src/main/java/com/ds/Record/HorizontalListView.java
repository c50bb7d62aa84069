package com.ds.Record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * RecordPlay's timeline: the adapter's items in one scrolling row. Its scroll offset is
 * RecordPlay.currX; while the user scrolls it, RecordPlay is told (message 0) so that it shows
 * the time under the cursor.
 */
public class HorizontalListView extends HorizontalScrollView {

	private final LinearLayout row;
	private int pendingX = -1;
	private boolean userScrolling;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row);
	}

	public void setAdapter(ListAdapter adapter) {
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			row.addView(adapter.getView(i, null, row));
		}
	}

	/** Scrolls to offset x, at once or, before the first layout, right after it. */
	public void scrollTo(int x) {
		userScrolling = false;
		pendingX = x;
		scrollTo(x, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pendingX >= 0) {
			scrollTo(pendingX, 0);
			pendingX = -1;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		userScrolling = true;
		pendingX = -1;
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		RecordPlay.currX = l;
		if (userScrolling && RecordPlay.VideoSurfacehandler != null) {
			RecordPlay.VideoSurfacehandler.sendEmptyMessage(0);
		}
	}
}
