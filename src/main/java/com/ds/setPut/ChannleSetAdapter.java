/*
 * Binds each channel entry to a list row that shows its name, a check mark when that name equals
 * the static ChannelChange.devName, and one of two divider images. The divider choice comes from
 * the size of the static ChannelChange.inputChannelInfoDto list, so the adapter relies on that
 * shared state being filled before the list is drawn. Rows are recycled through a ViewHolder kept
 * in the view tag.
 */
package com.ds.setPut;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.dto.InputChannelInfoDto;
import com.qualeno.cn.R;

import java.util.List;

public class ChannleSetAdapter extends ArrayAdapter<InputChannelInfoDto> {

	private ListView listView;
	
	public ChannleSetAdapter(Activity context, List<InputChannelInfoDto> inputChannelInfoDto, ListView listView) {
		super(context, 0, inputChannelInfoDto);
		this.listView = listView;
	}

	// view lookup cache stored in tag
	static class ViewHolder {
		TextView devname;
		ImageView selectState,no_f_line,f_line;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final Activity activity = (Activity) getContext();

		// view lookup cache stored in tag
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.list_item_channel, null);

			viewHolder.devname = (TextView) convertView.findViewById(R.id.devname);
			viewHolder.selectState = (ImageView) convertView.findViewById(R.id.selectState);
			viewHolder.no_f_line = (ImageView) convertView.findViewById(R.id.no_f_line);
			viewHolder.f_line = (ImageView) convertView.findViewById(R.id.f_line);


			// The holder is stored in the tag so the else branch can get it back when Android
			// passes this view in again as convertView.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// View binding
		InputChannelInfoDto inputChannelInfoDto = getItem(position);
		String Name = inputChannelInfoDto.getChannelName();
		viewHolder.devname.setText(Name);
		if(ChannelChange.devName.equals(Name))
		{
			viewHolder.selectState.setImageResource(R.drawable.nightchecked);
		}
		else
		{
			// Resource 0 clears the image, so a recycled row that once held the selected channel
			// does not keep a stale check mark.
			viewHolder.selectState.setImageResource(0);
		}
		
		// Only the last position of ChannelChange's list shows f_line; with 5 entries, position 4
		// shows f_line and positions 0 to 3 show no_f_line. Both visibilities are set in each
		// branch because recycled rows keep the previous row's state.
		if (position == ChannelChange.inputChannelInfoDto.size()-1) {
			viewHolder.f_line.setVisibility(View.VISIBLE);
			viewHolder.no_f_line.setVisibility(View.GONE);
		}else{
			viewHolder.f_line.setVisibility(View.GONE);
			viewHolder.no_f_line.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}



}
