/*
 * Lists a device's input channels by name and colours blue the one whose name equals
 * testSuface.devName, the rest white. The match is checked again on every getView, so redrawing
 * the rows after devName changes moves the mark.
 */
package com.ds.userTab;

import java.util.List;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.dto.InputChannelInfoDto;
import com.qualeno.cn.R;

/** The live view's channel list; the channel now shown (testSuface.devName) is marked. */
public class ChannleAdapter extends ArrayAdapter<InputChannelInfoDto> {

	public ChannleAdapter(Activity activity, List<InputChannelInfoDto> channels, ListView listView) {
		super(activity, 0, channels);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The cast holds because the constructor only accepts an Activity as the context.
			convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.channle_list, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.channle_title);
		String name = getItem(position).getChannelName();
		title.setText(name);
		// Each recycled row is coloured again, so a reused row that was blue doesn't stay blue. A
		// null channel name would throw here.
		title.setTextColor(getContext().getResources().getColor(
				name.equals(testSuface.devName) ? R.color.blue : R.color.white));
		return convertView;
	}
}
