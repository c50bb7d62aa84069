/*
 * Binds one list row per day of images. It shows a date header and fills the row's nested GridView
 * with thumbnails built from that day's parallel lists. Tapping a thumbnail opens
 * ProImagePagerActivity at the image's own index. Taps are gated by the shared click-interval
 * timestamp in LoadActivity.
 */
package com.example.colud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.gridView.ImageAndText;
import com.example.gridView.ImageAndTextListAdapter;
import com.example.gridView.ViewCache;
import com.example.imageviewpage.ProImagePagerActivity;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Image extends ArrayAdapter<ImageDate> {
	private ListView listView;

	public Image(Activity activity, List<ImageDate> ImageDate,ListView listView) {
		super(activity, 0, ImageDate);
		this.listView=listView;
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Activity activity = (Activity) getContext();
		View rowView = convertView;
		ViewCache viewCache;
		if (rowView == null) {
			LayoutInflater lif = activity.getLayoutInflater();
			rowView = lif.inflate(R.layout.piclist, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) rowView.getTag();
		}
		final ImageDate ImageDate = getItem(position);
		final GridView gridview=(GridView)rowView.findViewById(R.id.GridView);	
	    final TextView date=(TextView)rowView.findViewById(R.id.date);
	    // Yesterday comes from the device clock and is formatted as yyyyMMdd below, so the title
	    // must use that same eight-digit form to match.
	    Calendar yesterday = Calendar.getInstance();
	    yesterday.add(Calendar.DAY_OF_MONTH, -1);
	    if(OSS.getDate().equals(ImageDate.getDateTitle())){
	    	date.setText("今天");			    		
	    }else if(new SimpleDateFormat("yyyyMMdd").format(yesterday.getTime()).equals(ImageDate.getDateTitle())){
	    	date.setText("昨天");
	    }else{
	    	// Older titles are split by character positions 0–3, 4–5 and 6–7 into year, month and
	    	// day, each followed by its unit suffix, so a title shorter than eight characters
	    	// throws here.
	    	date.setText(ImageDate.getDateTitle().substring(0,4)+"年"+ImageDate.getDateTitle().substring(4,6)+"月"+ImageDate.getDateTitle().substring(6,8)+"日");
	    }  
	    final List<ImageAndText> ls=new ArrayList<ImageAndText>();
	    // pid drives the loop, while type, date, time, index and share are read at the same i.
	    // Each of those lists must therefore be at least as long as pid, and date, time and share
	    // must parse as integers.
	    for(int i=0;i<ImageDate.pid.size();i++){
	    		ImageAndText ImageAndText=new ImageAndText(ImageDate.type.get(i),ImageDate.pid.get(i),Integer.parseInt(ImageDate.date.get(i)),Integer.parseInt(ImageDate.time.get(i)),ImageDate.index.get(i),Integer.parseInt(ImageDate.share.get(i)));
	    		ls.add(ImageAndText);
	    }	   
	    ImageAndTextListAdapter ImageAndTextListAdapter = new ImageAndTextListAdapter(activity,ls,gridview);
        gridview.setAdapter(ImageAndTextListAdapter);
	    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v, int position,long id) {	        	  
	        	// LastClickInterval and ClickIntervalTime are static, so a tap in any grid resets
	        	// the gate for all of them; taps closer together than the interval are ignored.
	        	if ((System.currentTimeMillis() - LoadActivity.LastClickInterval) > LoadActivity.ClickIntervalTime) {
	    				LoadActivity.LastClickInterval = System.currentTimeMillis();
	    				LoadActivity.InActivity="ProImagePagerActivity";
	    				 if(OSS.loadMoreState==1){
			        			OSS.handler.sendEmptyMessage(12);
			        	}
	    				Intent intent = new Intent(activity, ProImagePagerActivity.class);
	    				Bundle bundle = new Bundle();
		        		// The extra is the item's stored index rather than the tapped grid
		        		// position, so the pager receives the value kept with the image itself.
		        		bundle.putInt("pos",ls.get(position).getIndex());	
		        		intent.putExtras(bundle);
		        		activity.startActivity(intent);	
		             }	        	
	        }
	    });
		return rowView;
	}
}
