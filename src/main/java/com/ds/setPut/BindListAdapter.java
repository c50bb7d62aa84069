/*
 * Builds one row per UserBindInfo, showing the username, a role label and a delete button. Rows
 * are recycled, and the text view is cached in a TestView stored as the row tag. A delete click
 * hands its work to BindList through static fields and sends message 2 to BindList.handler.
 * BindList must therefore have set up its handler before any click.
 */
package com.ds.setPut;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.dto.UserBindInfo;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;

import java.util.List;

public class BindListAdapter extends ArrayAdapter<UserBindInfo> {
	private Button button_sz;
	private ListView listView;
	public BindListAdapter(Activity activity, List<UserBindInfo> ubi, ListView listView) {
		super(activity, 0, ubi);
		this.listView = listView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Activity activity = (Activity) getContext();
		TestView viewCache;
		View rowView = convertView;

		// A new row is inflated only when there is no recycled view to reuse; otherwise the cached
		// TestView is taken from the tag.
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.bindlistview, null);
			viewCache = new TestView(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (TestView) rowView.getTag();
		}
		
		final UserBindInfo userBindInfo = getItem(position);
		final Button btn = (Button) rowView.findViewById(R.id.del);

		final String username = userBindInfo.getUsername();
		final int rights = userBindInfo.getRigth();
		
		btn.setTag(position);

		btn.setOnClickListener(new View.OnClickListener() {
			Activity activity = (Activity) getContext();
			@Override
			public void onClick(View v) {
				// Uses the debounce shared with BindList. The click is ignored while the
				// confirmation dialog is open or the screen is closing.
				if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
					LoadActivity.LastClickInterval = System.currentTimeMillis(); 
					if((BindList.dialogState==0)&&(BindList.backState==0)){
						BindList.delstatus = rights;
						// A right other than 1 or 2 leaves request at its previous value.
						if(rights==1){
							BindList.request=2;
						}else if(rights==2){
							BindList.request=3;
						}
						BindList.delname = username;
					BindList.handler.sendEmptyMessage(2);
					}
				}
			}
		});

		TextView textView = viewCache.getTextView();
		textView.setText(userBindInfo.getUsername());

		TextView status = (TextView) rowView.findViewById(R.id.sts);
		// Only rights 1 and 2 set a label; any other value leaves the text as it was.
		if(rights==1){
			status.setText("管理员");
		}
		else if(rights==2){
			status.setText("共享");
		}
		return rowView;
	}

}
