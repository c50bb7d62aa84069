package com.ds.listView;

import android.content.Context;
import android.util.AttributeSet;

/** The public devices' list: the same pull-to-refresh list as DevPullListView. */
public class PubDevPullListView extends DevPullListView {

	public interface OnRefreshListener extends DevPullListView.OnRefreshListener {
	}

	public PubDevPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
