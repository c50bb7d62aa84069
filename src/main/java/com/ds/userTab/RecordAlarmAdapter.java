/*
 * Binds each DevAlarmReportDto in RecordAlarm's shared list to a row, choosing one of three
 * layouts by index state. Index state 1 gives a day header labelled today, yesterday or month and
 * day. Index state 2 gives a header with an expand/collapse icon. Any other state gives a detail
 * row. Show state 1 marks a collapsed day: headers hide their play area and detail rows vanish.
 * Taps post to the static RecordAlarm.handler: header taps send 5 with the row's day, and play
 * taps send 2 or 3 depending on MyDevice.start_time.
 */
package com.ds.userTab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.dto.DevAlarmReportDto;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class RecordAlarmAdapter extends BaseAdapter {

	List<DevAlarmReportDto> ldrd;
	LayoutInflater inflater;
	private Context mContext = null;

	public RecordAlarmAdapter(Context context, List<DevAlarmReportDto> ldrd,
			ListView list) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		// Keeps the caller's list by reference, so RecordAlarm's edits appear after
		// notifyDataSetChanged.
		this.ldrd = ldrd;
	}

	@Override
	public int getCount() {
		return ldrd.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the DTO.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int playPosition=position;
		final String change_ymd=ldrd.get(playPosition).getTime_ymd();
		// A new row is inflated on every call, ignoring convertView, so visibility set for one
		// item never carries over to another.
		convertView = inflater.inflate(R.layout.list_item_alarm, null);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView time_ymd = (TextView) convertView.findViewById(R.id.time_ymd);
		LinearLayout item = (LinearLayout)convertView.findViewById(R.id.item);
		LinearLayout one = (LinearLayout)convertView.findViewById(R.id.one);
		LinearLayout two = (LinearLayout)convertView.findViewById(R.id.two);
		LinearLayout three = (LinearLayout)convertView.findViewById(R.id.three);
		ImageView line = (ImageView) convertView.findViewById(R.id.line);
		ImageView play=(ImageView) convertView.findViewById(R.id.play);
		ImageView add_sub=(ImageView) convertView.findViewById(R.id.add_sub);
		LinearLayout play_ll=(LinearLayout)convertView.findViewById(R.id.play_ll);
		
		if(ldrd.get(position).getTime()!=null && (ldrd.get(position).getTime().equals("")==false))
		{
			time.setText(ldrd.get(position).getTime());
		}
		else
		{
			// With no time text, the cell shows the record background colour instead.
			time.setBackgroundColor(this.mContext.getResources().getColor(R.color.record_bg));
		}

				
		if (ldrd.get(position).getIndexState()==1)
		{
			// yesterday in the same yyyyMMdd form as RecordAlarm.getDate()
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DAY_OF_MONTH, -1);
			String yesterday_ymd = new SimpleDateFormat("yyyyMMdd").format(yesterday.getTime());
			if (RecordAlarm.getDate().equals(ldrd.get(position).getTime_ymd()))// 当前事件是今天
			{
				time_ymd.setText("今天");
			} else if (yesterday_ymd.equals(
					ldrd.get(position).getTime_ymd()))//昨天
			{
				time_ymd.setText("昨天");
			} else {
				// Assumes getTime_ymd is at least eight characters in yyyyMMdd form: characters
				// 4–6 are the month and 6–8 the day.
				time_ymd.setText(ldrd.get(position).getTime_ymd().substring(4, 6) + "月"
						+ ldrd.get(position).getTime_ymd().substring(6, 8) + "日");
			}	
			one.setVisibility(View.VISIBLE);
			two.setVisibility(View.GONE);
			three.setVisibility(View.GONE);
		}
		else if (ldrd.get(position).getIndexState()==2)
		{
			one.setVisibility(View.GONE);
			two.setVisibility(View.VISIBLE);
			three.setVisibility(View.GONE);		
			
			// A collapsed day (show state 1) shows the add icon; an expanded one shows the
			// subtract icon.
			if (ldrd.get(playPosition).getShowState()==1) {
				add_sub.setImageResource(R.drawable.alarm_add);
			}
			else {
				add_sub.setImageResource(R.drawable.alarm_sub);
			}
		}
		else if (ldrd.get(position).getIndexState()==3)
		{
			one.setVisibility(View.GONE);
			two.setVisibility(View.GONE);
			three.setVisibility(View.VISIBLE);
		}
		else
		{
			one.setVisibility(View.GONE);
			two.setVisibility(View.GONE);
			three.setVisibility(View.VISIBLE);
		}
		
		// The play icon needs timet greater than start_time, and both must be nonzero. The tap
		// handler below uses >=, so a row whose timet is older than start_time still answers a tap
		// with code 3.
		if ((ldrd.get(position).getTimet()!=0)&&((ldrd.get(position).getTimet()>MyDevice.start_time)&&(MyDevice.start_time!=0))) {
			play.setVisibility(View.VISIBLE);
		}
		else
		{
			play.setVisibility(View.GONE);
		}
		
		
		// Collapsed headers keep their space (INVISIBLE), while collapsed detail rows take none
		// (GONE).
		if (ldrd.get(position).getShowState()==1) 
		{
			if (ldrd.get(position).getIndexState()==1 || ldrd.get(position).getIndexState()==2) 
			{
				play_ll.setVisibility(View.INVISIBLE);
				line.setVisibility(View.INVISIBLE);
			}
			else if (ldrd.get(position).getIndexState()==3) 
			{
				item.setVisibility(View.GONE);
			}
		}
		else
		{
			
			if (ldrd.get(position).getIndexState()==1 || ldrd.get(position).getIndexState()==2) 
			{
				play_ll.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
			}
			else if (ldrd.get(position).getIndexState()==3) 
			{
				item.setVisibility(View.VISIBLE);
			}
		}	
		
		// The divider below a row follows the next row's show state. It stays hidden when the next
		// row is collapsed, and the last row keeps the state set above.
		if (position+1!=ldrd.size()) {
			if (ldrd.get(position+1).getShowState()==1) {
				line.setVisibility(View.INVISIBLE);
			}
			else if (ldrd.get(position+1).getShowState()==0) {
				line.setVisibility(View.VISIBLE);
			}
		}
		
		play_ll.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				if ((ldrd.get(playPosition).getTimet() != 0) && (ldrd.get(playPosition).getTimet() >= MyDevice.start_time)) {
					// Set before posting 2, because the handler's playback launch reads this
					// static value.
					RecordAlarm.playTimet = ldrd.get(playPosition).getTimet();
					RecordAlarm.handler.sendEmptyMessage(2);
				} else if ((ldrd.get(playPosition).getTimet() != 0) ){						
					RecordAlarm.handler.sendEmptyMessage(3);
				}								
			}
		});
		
		one.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				// 200 ms debounce shared through LoadActivity.LastClickInterval; a tap within that
				// window of the previous stamped tap is dropped.
				if ((System.currentTimeMillis() - LoadActivity.LastClickInterval) > 200) {
					LoadActivity.LastClickInterval = System.currentTimeMillis();
				} else {
					return;
				}
				
				if (ldrd.get(playPosition).getIndexState()==1 || ldrd.get(playPosition).getIndexState()==2)
				{
					RecordAlarm.playTimet = ldrd.get(playPosition).getTimet();
					// change_ymd was captured when the row was bound; the handler toggles every
					// entry of that day.
					RecordAlarm.ChangeMy_Ymd=change_ymd;
					RecordAlarm.handler.sendEmptyMessage(5);
				}						
			}
		});
		
		// Same action as the first layout's click, for rows shown with the second layout.
		two.setOnClickListener(new View.OnClickListener() {				
			public void onClick(View v) {
				if ((System.currentTimeMillis() - LoadActivity.LastClickInterval) > 200) {
					LoadActivity.LastClickInterval = System.currentTimeMillis();
				} else {
					return;
				}
				
				if (ldrd.get(playPosition).getIndexState()==1 || ldrd.get(playPosition).getIndexState()==2)
				{
					RecordAlarm.playTimet = ldrd.get(playPosition).getTimet();
					RecordAlarm.ChangeMy_Ymd=change_ymd;
					RecordAlarm.handler.sendEmptyMessage(5);
				}			
			}
		});
		
		return convertView;
	}

}
