/*
 * Adapter for one day's thumbnail grid: each cell gets a height derived from the screen width, a
 * placeholder or cached bitmap, and a share badge. Each instance owns a single-thread pool, so its
 * downloads run one at a time. Results are matched back to cells through the pid stored as the
 * ImageView tag.
 */
package com.example.gridView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageAndTextListAdapter extends ArrayAdapter<ImageAndText> {
	private GridView gridView;
	private AsyncImageLoader asyncImageLoader;
	private ExecutorService threadPool;
	public ImageAndTextListAdapter(Activity activity,List<ImageAndText> imageAndTexts,GridView gridView) {
		super(activity, 0,imageAndTexts);
		this.gridView=gridView;
		asyncImageLoader=new AsyncImageLoader();
		threadPool=Executors.newFixedThreadPool(1);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Activity activity = (Activity) getContext();
		View rowView = convertView;
		ViewCache viewCache;
		if (rowView == null) {
			LayoutInflater lif = activity.getLayoutInflater();
			rowView = lif.inflate(R.layout.item, null);
			viewCache = new ViewCache(rowView);
			rowView.setTag(viewCache);		
		} else {
			viewCache = (ViewCache) rowView.getTag();		
		}
        final ImageView imageView = viewCache.getImageView();
        final ImageView shareimage = viewCache.getshareImage();
        final ViewGroup.LayoutParams linearParams = imageView.getLayoutParams();
        // The height is a quarter of LoadActivity.width less 3 pixels, e.g. a width of 1080 gives
        // 267.
        linearParams.height=LoadActivity.width/4-3;
        imageView.setLayoutParams(linearParams);	
        // Content is bound only when position equals the parent's current child count, e.g.
        // position 0 while the grid is still empty. Other calls return the view with only its
        // height set.
        if(parent.getChildCount()==position){
        	ImageAndText ImageAndText = getItem(position);		     
		    String pid = ImageAndText.getPid();
		    imageView.setTag(pid);
		    Bitmap bmp=asyncImageLoader.loadDrawable(pid, activity, threadPool, new AsyncImageLoader.ImageCallback() {
		    				    	
			@Override
			public void imageLoaded(Bitmap bmp, String imageUrl) {
				if (bmp !=null){
					// Looking the view up by tag drops the result if the cell was recycled for
					// another pid in the meantime.
					ImageView imageViewByTag =(ImageView)gridView.findViewWithTag(imageUrl);
					if(imageViewByTag !=null){
						imageViewByTag.setImageBitmap(bmp);
					}
				}
			}
		});
      if(bmp==null){
    	  imageView.setImageResource(R.drawable.loadimg);
      }else{
    	  imageView.setImageBitmap(bmp);
      }
      // A share value of 1 hides the badge with INVISIBLE, which keeps its layout space.
      if(ImageAndText.getShare()==1){
    	  shareimage.setVisibility(View.INVISIBLE);
      }else{
    	  shareimage.setVisibility(View.VISIBLE);
      }
    }
	return rowView;

 }

}
