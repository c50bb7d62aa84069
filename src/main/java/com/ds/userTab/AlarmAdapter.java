/*
 * Fills each alarm row's one text view with the report's date, rebuilt from eight characters into
 * year/month/day, followed by its time string. Rows are recycled through convertView, and the
 * ListView passed in is not kept.
 */
package com.ds.userTab;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.dto.DevAlarmReportDto;
import com.qualeno.cn.R;

/** RecordPlay's alarm list: one row per alarm, its date and time. */
public class AlarmAdapter extends ArrayAdapter<DevAlarmReportDto> {

	public AlarmAdapter(Context context, List<DevAlarmReportDto> alarms, ListView listView) {
		super(context, 0, alarms);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.alarm_list, parent, false);
		}
		DevAlarmReportDto alarm = getItem(position);
		String ymd = alarm.getTime_ymd();
		// yyyyMMdd becomes yyyy/MM/dd followed by two spaces. A null value or any other length
		// shows the time alone.
		String day = ymd != null && ymd.length() == 8
				? ymd.substring(0, 4) + "/" + ymd.substring(4, 6) + "/" + ymd.substring(6, 8) + "  " : "";
		((TextView) convertView.findViewById(R.id.alarm_title)).setText(day + alarm.getTime());
		return convertView;
	}
}
