package com.example.colud;

import android.content.Context;
import android.util.AttributeSet;

import com.ds.listView.DevPullListView;

/** The cloud records' pull-to-refresh list; a drag also tells OSS (ScY) how far the list was pulled. */
public class RTPullListView extends DevPullListView {

	public interface OnRefreshListener extends DevPullListView.OnRefreshListener {
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDrag(int dy) {
		OSS.ScY = dy;
	}
}
