/*
 * Feeds RecordPlay's timeline row. Each map in the list becomes one slot whose text is the map's
 * "title" value and whose width is RecordPlay.ListWidth cut down to an int.
 * HorizontalListView.setAdapter asks for every position once and passes no view to reuse.
 */
package com.ds.Record;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualeno.cn.R;

/** The timeline's half-hour slots, each RecordPlay.ListWidth wide, labelled with its "title". */
public class HorizontalListViewAdapter extends BaseAdapter {

	private final Context context;
	private final List<Map<String, Object>> list;

	public HorizontalListViewAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so every call inflates a new slot.
		View item = LayoutInflater.from(context).inflate(R.layout.listview, parent, false);
		((TextView) item.findViewById(R.id.show_time)).setText((String) list.get(position).get("title"));
		// The width is read when the slot is built, so later changes to RecordPlay.ListWidth only
		// reach the row when setAdapter builds it again.
		item.setLayoutParams(new LinearLayout.LayoutParams((int) RecordPlay.ListWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return item;
	}
}
