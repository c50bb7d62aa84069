/*
 * Binds a list of share records to list rows and reuses recycled rows through a holder stored as
 * the row's tag, so child lookups happen only when a row is inflated. A row's delete button does
 * not delete anything itself. It puts the row's pid and share id into static fields of
 * wechat_share, sets that activity's request to 2 and posts message 2 to its handler, which opens
 * the confirm dialog.
 */
package com.ds.setPut;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.dto.wechatShareDto;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;

import java.util.List;

public  class wechatAdapter extends ArrayAdapter<wechatShareDto>{
	private Button button_sz;
	private ListView listView;
	public wechatAdapter(Activity activity, List<wechatShareDto> ws,
			ListView listView) {
		super(activity, 0, ws);
		this.listView = listView;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Activity activity = (Activity)getContext();
		View v = convertView;
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder attached; otherwise the holder stored on the recycled row is reused.
		if(v==null){
			// inflate a share list row
			v=activity.getLayoutInflater().inflate(R.layout.wechat_share_list, null);
			holder=new ViewHolder();
			holder.del=(Button) v.findViewById(R.id.del);
			holder.id = (TextView)v.findViewById(R.id.id);
			holder.time=(TextView) v.findViewById(R.id.time);
			v.setTag(holder);
		}else{
			holder= (ViewHolder) convertView.getTag();
		}
		wechatShareDto ws = getItem(position);
		holder.time.setText(ws.getDate());
		holder.id.setText(ws.getShareId());
		final String shareId = ws.getShareId();
		final String pid = ws.getPid();
		// The listener is set again on every bind because a recycled row still carries the
		// listener of the item it showed before; the final locals capture this item's ids.
		holder.del.setOnClickListener(new View.OnClickListener() {
			Activity activity = (Activity)getContext();
			@Override
			public void onClick(View view) {
				// ignore clicks that come too quickly after the previous one
				if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
					LoadActivity.LastClickInterval = System.currentTimeMillis();
					// Clicks are dropped while a delete dialog is already open or after the back
					// button has started leaving the screen.
					if(wechat_share.dialogState == 0&&wechat_share.backState == 0){
					wechat_share.request = 2;
					wechat_share.Delpid = pid;
					wechat_share.DelShareid = shareId;
					wechat_share.handler.sendEmptyMessage(2);
					}
				}
			}
			});
				
		
		return v;
	}
	static class ViewHolder{
		TextView time;
		TextView id;
		Button del;
	}
	

}
