/*
 * Binds a list of devices to rows that show a thumbnail, name, online icon and alarm badge, and
 * routes taps on each row's buttons to MyDevice. getView reuses recycled rows through ViewHolder,
 * loads thumbnails with AsyncImageLoader keyed by device id, and tags each image view with that id
 * so a thumbnail fetched later lands in the row that now shows that device. Each tap handler is
 * gated by a shared click timestamp in LoadActivity, copies the row's values into static fields of
 * MyDevice, and sends MyDevice.handler an empty message whose code picks the action.
 * updateListView replaces the whole data list.
 */
package com.ds.listView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.userTab.MyDevice;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;

import java.util.List;

public class DevPullListViewAdapter extends BaseAdapter {

	private Context mContext = null;
	private int mRightWidth = 0;

	/**
	 * Searched for the image view tagged with a device id when a background thumbnail load
	 * finishes.
	 */
	private DevPullListView devPullListView;
	private AsyncImageLoader asyncImageLoader;// 异步图片加载类

	private List<ImageAndText> data;// 数据源

	public DevPullListViewAdapter(Context ctx, List<ImageAndText> par,
			DevPullListView devPullListView) {
		mContext = ctx;
		this.devPullListView = devPullListView;
		data = par;
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() { // 返回数据源总个数

		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
		/**
		 * Swaps in the new list by reference and redraws; the adapter reads that list directly, so
		 * later changes to it show on the next redraw.
		 */
		public void updateListView(List<ImageAndText> userDevA) {
			this.data=userDevA;
			this.notifyDataSetChanged();
		}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// position comes from the ListView and indexes the same list whose size getCount reports.
		final ImageAndText imageAndText = data.get(position);
		ViewHolder holder;
		// 如果缓存convertView为空，则需要创建View
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item, parent, false);
			holder = new ViewHolder();
			holder.my_listBtn = (LinearLayout) convertView
					.findViewById(R.id.my_listBtn);
			holder.share_listBtn = (LinearLayout) convertView
					.findViewById(R.id.share_listBtn);
			holder.share = (ImageView) convertView.findViewById(R.id.share);
			holder.event = (ImageView) convertView.findViewById(R.id.event);
			holder.info = (ImageView) convertView.findViewById(R.id.info);
			holder.share_info = (ImageView) convertView.findViewById(R.id.share_info);
			holder.set = (ImageView) convertView.findViewById(R.id.set);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete);
			holder.event_text = (TextView) convertView.findViewById(R.id.Alarm_text);
			holder.dev_event = (FrameLayout) convertView.findViewById(R.id.dev_event);
			holder.dev_info = (LinearLayout) convertView.findViewById(R.id.dev_info);
			holder.dev_set = (LinearLayout) convertView.findViewById(R.id.dev_set);
			holder.dev_share = (LinearLayout) convertView.findViewById(R.id.dev_share);
			holder.dev_share_info = (LinearLayout) convertView.findViewById(R.id.dev_share_info);
			holder.dev_delete = (LinearLayout) convertView.findViewById(R.id.dev_delete);

			holder.item_bg = (LinearLayout) convertView
					.findViewById(R.id.item_bg);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.image);
					
			holder.showAlarm = (LinearLayout) convertView.findViewById(R.id.showAlarm);
			holder.liveState = (ImageView) convertView.findViewById(R.id.liveState);
			holder.devname = (TextView) convertView.findViewById(R.id.devname);


			// Storing the holder in the tag lets a recycled row skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置内容
		if((imageAndText.getIsbind()).equals("1")){
			holder.my_listBtn.setVisibility(View.VISIBLE);
			holder.share_listBtn.setVisibility(View.GONE);
		}else{
			holder.share_listBtn.setVisibility(View.VISIBLE);
			holder.my_listBtn.setVisibility(View.GONE);
		}
		final String devid = imageAndText.getDevid();
		
		FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) holder.imageView.getLayoutParams();
		// 宽度铺满屏幕，高度按 16:9 计算
		linearParams.width = LoadActivity.width;
		// For a width of 1080 this gives 1080 * 9 / 16 = 607, with integer division dropping the
		// fraction.
		linearParams.height = linearParams.width * 9 / 16;
		holder.imageView.setLayoutParams(linearParams);
		// 异步加载完成后按 devid 找回对应的图片控件
		holder.imageView.setTag(devid);
		
		// If this row is recycled for another device before the fetch ends, its tag changes, so
		// findViewWithTag no longer finds it under the old id and the old picture is not put
		// there.
		Bitmap bmp = asyncImageLoader.loadDrawable(devid, mContext,
				new AsyncImageLoader.ImageCallback() {
	
					@Override
					public void imageLoaded(Bitmap bmp, String imageUrl) {
						// A failed fetch leaves the default image that was set below.
						if (bmp != null) {
							ImageView imageViewByTag = (ImageView) devPullListView
									.findViewWithTag(imageUrl);
	
							if (imageViewByTag != null) {
								imageViewByTag.setImageBitmap(bmp);
							}
						}
					}
				});
					
		// Null means there was no usable cached file, so the default image stays until the
		// callback fires.
		if (bmp == null) {
			holder.imageView.setImageResource(R.drawable.default_image);
		} else {
			holder.imageView.setImageBitmap(bmp);
		}
		holder.devname.setText(imageAndText.getDevName());

		final String devName=imageAndText.getDevName();
		final String devId = imageAndText.getDevid();
		final String pid = imageAndText.getPid();
		// The click listeners capture these finals; each bind installs new listeners, so a
		// recycled row acts on the device it now shows.
		final int ss = imageAndText.getSs();
		final int ds = imageAndText.getDs();
		final String is_bind=imageAndText.getIsbind();
		final String addr = imageAndText.getPlayAddr();
		final String Hver = imageAndText.getHardver();
		final String Sver = imageAndText.getSoftver();
		final int port =imageAndText.getPlayPort();
		final int AlrmConut = imageAndText.getShowAlarmConut();
		// Reset to "99" on each bind; the text only matters while the badge is visible.
		holder.event_text.setText("99");	
		// An ss of 1 means online, with online icons and the name at alpha 205; any other value
		// shows offline icons and dims the name to alpha 128.
		if(ss == 1)
		{
			holder.liveState.setImageResource(R.drawable.on_line);
			holder.event.setImageResource(R.drawable.event);
			holder.share_info.setImageResource(R.drawable.info);
			holder.devname.setTextColor(Color.argb(205, 000, 000, 000));
		}
		else
		{
			holder.liveState.setImageResource(R.drawable.off_line);
			holder.event.setImageResource(R.drawable.event_off);
			holder.share_info.setImageResource(R.drawable.info);
			holder.devname.setTextColor(Color.argb(128, 000, 000, 000));
		}
		
		if(ss == 1){
			// The badge shows only for an online, bound device with a positive count; for example
			// a count of 7 shows "7" and 150 is capped at "99".
			if(AlrmConut > 0&&is_bind.equals("1")){
				holder.showAlarm.setVisibility(View.VISIBLE);
				if(AlrmConut >=99){
					holder.event_text.setText("99");
				}
				else{
					holder.event_text.setText(AlrmConut+"");
				}
			}
			else
			{
				holder.showAlarm.setVisibility(View.GONE);
			}
		}else {
			holder.showAlarm.setVisibility(View.GONE);
		}

		// Each button here checks and updates the same LoadActivity.LastClickInterval, so a tap on
		// any row blocks taps on every row until ClickIntervalTime has passed.
		holder.dev_share.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				long currentTime=System.currentTimeMillis();
				if((currentTime - LoadActivity.LastClickInterval)>LoadActivity.ClickIntervalTime){
					LoadActivity.LastClickInterval=currentTime;
					
					// sendEmptyMessage carries only a code, so the row's values reach the handler
					// only through these static fields, which are set before the send.
					MyDevice.pop_post_devid=devId;
					MyDevice.pop_post_state=0;
					MyDevice.pop_dev_isbind=is_bind;
					MyDevice.pop_post_devname=devName;
					
					// Code 100 is share; 101 is event, info and settings with pop_post_state 1, 2
					// and 3; 102 is delete with state 5.
					MyDevice.handler.sendEmptyMessage(100);
				}				
			}
		});
		holder.dev_event.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				long currentTime=System.currentTimeMillis();
				if((currentTime - LoadActivity.LastClickInterval)>LoadActivity.ClickIntervalTime){ 
					// A tap on an offline device is ignored and leaves the timestamp unchanged, so
					// it does not delay other taps.
					if(ss==1){
						LoadActivity.LastClickInterval=currentTime;
						MyDevice.pop_post_devid=devId;
						MyDevice.pop_post_state=1;
						MyDevice.pop_dev_isbind=is_bind;
						MyDevice.pop_dev_is_live=ss;
						MyDevice.pop_post_devname=devName;
						
						MyDevice.handler.sendEmptyMessage(101);
					}
				}
			}
			
		});
		holder.dev_set.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				long currentTime=System.currentTimeMillis();
				if((currentTime - LoadActivity.LastClickInterval)>LoadActivity.ClickIntervalTime){ 
					LoadActivity.LastClickInterval=currentTime;
					MyDevice.pop_post_devid=devId;
					MyDevice.pop_post_state=3;
					MyDevice.pop_dev_is_live=ss;
					MyDevice.pop_dev_ds=ds;
					MyDevice.pop_dev_isbind=is_bind;
					MyDevice.pop_post_devname=devName;
					
					MyDevice.handler.sendEmptyMessage(101);
				}
			}
		});
		holder.dev_info.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				long currentTime=System.currentTimeMillis();
				if((currentTime - LoadActivity.LastClickInterval)>LoadActivity.ClickIntervalTime){ 
					LoadActivity.LastClickInterval=currentTime;
					MyDevice.pop_post_devid=devId;
					MyDevice.pop_post_state=2;
					MyDevice.pop_dev_ds=ds;
					MyDevice.pop_dev_isbind=is_bind;
					MyDevice.pop_post_devname=devName;
					MyDevice.pop_dev_Hver=Hver;
					MyDevice.pop_dev_Sver=Sver;
					
					MyDevice.handler.sendEmptyMessage(101);
				}
			}
		});
		// Sets the same fields and sends the same message as the info button above, for the
		// shared-device button set.
		holder.dev_share_info.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				long currentTime=System.currentTimeMillis();
				if((currentTime - LoadActivity.LastClickInterval)>LoadActivity.ClickIntervalTime){ 
					LoadActivity.LastClickInterval=currentTime;
					MyDevice.pop_post_devid=devId;
					MyDevice.pop_post_state=2;
					MyDevice.pop_dev_ds=ds;
					MyDevice.pop_dev_isbind=is_bind;
					MyDevice.pop_post_devname=devName;
					MyDevice.pop_dev_Hver=Hver;
					MyDevice.pop_dev_Sver=Sver;
					
					MyDevice.handler.sendEmptyMessage(101);
				}
			}
		});
		holder.dev_delete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				long currentTime=System.currentTimeMillis();
				if((currentTime - LoadActivity.LastClickInterval)>LoadActivity.ClickIntervalTime){ 
					LoadActivity.LastClickInterval=currentTime;
					MyDevice.pop_post_devid=devId;
					MyDevice.pop_post_state=5;
					MyDevice.pop_dev_isbind=is_bind;
					MyDevice.pop_post_devname=devName;
					
					MyDevice.handler.sendEmptyMessage(102);
				}
			}
		});
		
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long currentTime = System.currentTimeMillis();
				// The image tap uses a fixed 500 ms gap instead of ClickIntervalTime, but it
				// shares the same timestamp.
				if((currentTime - LoadActivity.LastClickInterval) > 500){
					LoadActivity.LastClickInterval = currentTime;
					MyDevice.playPid=pid;
					MyDevice.playDevName=devName;
					MyDevice.playDevid=devId;
					MyDevice.playDevIsLive=ss;
					MyDevice.playDevIsbind=is_bind;
					MyDevice.playAddr=addr;
					MyDevice.playPort=port;
					// Code 200 starts playback from the pid, address and port copied into
					// MyDevice's play fields.
					MyDevice.handler.sendEmptyMessage(200);
				}
			}
		});
		return convertView;
	}

	/**
	 * 列表项控件缓存
	 * 
	 */
	static class ViewHolder {
		TextView devname;
		LinearLayout my_listBtn;
		LinearLayout share_listBtn;
		ImageView share;
		ImageView event;
		ImageView info;
		ImageView share_info;
		ImageView set;
		ImageView delete;
		TextView event_text;
		LinearLayout item_bg;
		ImageView imageView;
		ImageView liveState;
		LinearLayout showAlarm;
		FrameLayout dev_event;
		LinearLayout dev_info;
		LinearLayout dev_set;
		LinearLayout dev_share;
		LinearLayout dev_share_info;
		LinearLayout dev_delete;
				
	}

}
