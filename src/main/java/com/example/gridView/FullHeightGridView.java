package com.example.gridView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView measured at its full height, so that a list row (a day in the cloud tab) shows all its items. */
public class FullHeightGridView extends GridView {

	public FullHeightGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
