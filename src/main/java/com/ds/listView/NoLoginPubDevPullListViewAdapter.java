/*
 * Binds a list of ImageAndText entries to list_item_pub rows for the screen reached without login.
 * Each row shows the device name, its desc text, a 16:9 thumbnail fetched through AsyncImageLoader
 * under the devid key, and an online or offline icon chosen from getSs. Rows are recycled through
 * a ViewHolder stored in the view tag, so getView rewrites every field on every bind. A debounced
 * tap on the thumbnail copies the row's values into static fields of NoLogin_PublicDevice and
 * sends message 100 to its handler, which shares LoadActivity.LastClickInterval with every other
 * place that stamps it.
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

import com.ds.mainTab.NoLogin_PublicDevice;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;

import java.util.List;

public class NoLoginPubDevPullListViewAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; getCount reads its size on each call.
     */
    private List<ImageAndText> data;
    private Context mContext = null;
    private onRightItemClickListener mListener = null;
    private AsyncImageLoader asyncImageLoader;
    private PubDevPullListView pubDevPullListView;
    public NoLoginPubDevPullListViewAdapter(Context ctx, List<ImageAndText> data, PubDevPullListView pubDevPullListView){
        mContext = ctx;
        this.pubDevPullListView=pubDevPullListView;
        this.data=data;
        asyncImageLoader=new AsyncImageLoader();
    }


    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an id moves with its row whenever the list is
        // reordered.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        final ImageAndText imageAndText=data.get(position);
        // First use inflates without attaching, leaving the parent to add the row, and caches the
        // child views in the tag; a recycled view still shows the previous row's content until
        // everything below overwrites it.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_pub, arg2, false);
            holder = new ViewHolder();
            holder.item_bg= (LinearLayout) convertView.findViewById(R.id.item_bg);
            holder.imageView = (ImageView)convertView.findViewById(R.id.image);
            holder.liveState = (ImageView)convertView.findViewById(R.id.liveState);
            holder.devname = (TextView)convertView.findViewById(R.id.devname);
            holder.pub_dev_info = (TextView)convertView.findViewById(R.id.pub_dev_info);
            holder.share = (LinearLayout)convertView.findViewById(R.id.dev_share);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.pub_dev_info.setText(imageAndText.getDesc());
        // These finals freeze this row's values for the click listener; the listener is replaced
        // on each bind, so a recycled view never fires for its old row.
        final String devid=imageAndText.getDevid();
        final String devName=imageAndText.getDevName();
        final String pid=imageAndText.getPid();
        final int isLives=imageAndText.getSs();
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Debounce on a shared static stamp: with the stamp at 1000 ms, a tap at 1400
                // gives 400, not over 500, and is ignored; a tap at 1600 gives 600, passes, and
                // moves the stamp to 1600.
                if((System.currentTimeMillis()-LoadActivity.LastClickInterval)>500) {
                    LoadActivity.LastClickInterval=System.currentTimeMillis();
                    // The static fields are written before the message goes out, so the handler
                    // for message 100 finds this row's values already in place.
                    NoLogin_PublicDevice.playPid = pid;
                    NoLogin_PublicDevice.playDevName = devName;
                    NoLogin_PublicDevice.playDevid = devid;
                    NoLogin_PublicDevice.playDevIsLive = isLives;
                    NoLogin_PublicDevice.handler.sendEmptyMessage(100);
                }
            }
        });
        // The cast needs the image's parent to be a FrameLayout. Height is width*9/16 in integer
        // math, so a width of 1080 gives 607.
        FrameLayout.LayoutParams linearParams  = (FrameLayout.LayoutParams ) holder.imageView.getLayoutParams();
        linearParams.width = LoadActivity.width;
        linearParams.height=linearParams.width*9/16;
        holder.imageView.setLayoutParams(linearParams);
        // The tag is the lookup key used later by the callback; a recycled view gets the new
        // devid, so a late bitmap for an old devid no longer matches it.
        holder.imageView.setTag(devid);
        Bitmap bmp = asyncImageLoader.loadDrawable(devid, mContext, new AsyncImageLoader.ImageCallback() {

            @Override
            public void imageLoaded(Bitmap bmp, String imageUrl) {
                // A null bitmap is dropped, leaving the default image shown.
                if (bmp!=null) {
                    ImageView imageViewByTag = (ImageView) pubDevPullListView.findViewWithTag(imageUrl);
                    if (imageViewByTag != null) {
                        imageViewByTag.setImageBitmap(bmp);
                    }
                }
            }
        });


        // One of the two images must be set on every bind; otherwise a recycled row would keep the
        // previous device's picture.
        if (bmp == null){
            holder.imageView.setImageResource(R.drawable.default_image);  //  加载默认图片
        }else {
            holder.imageView.setImageBitmap(bmp);
        }
        holder.devname.setText(imageAndText.getDevName());

        // Only ss equal to 1 counts as online, with text alpha 205; 0 or any other value shows
        // offline, with alpha 128.
        if (imageAndText.getSs() == 1) {
            holder.liveState.setImageResource(R.drawable.on_line);
            holder.devname.setTextColor(Color.argb(205,0,0,0));
        }else{
            holder.liveState.setImageResource(R.drawable.off_line);
            holder.devname.setTextColor(Color.argb(128,0,0,0));
        }

        return convertView;
    }

    public void setOnRightItemClickListener(onRightItemClickListener listener){
        mListener = listener;
    }

    /**
     * Holds the row's child views so a rebind skips the findViewById lookups.
     */
    static class ViewHolder {
        LinearLayout item_bg;
        ImageView imageView;
        TextView devname;
        ImageView liveState;
        TextView pub_dev_info;
        LinearLayout share;
    }

    public interface onRightItemClickListener{
         void onRightItemClick(View v , int i);
    }

}
