/*
 * Loads device thumbnails, first from a file in the app's external cache directory named after the
 * key, otherwise by an HTTP request on a background thread. loadDrawable returns a cached bitmap
 * at once, or null while a fetch runs, and the fetched bitmap later reaches the ImageCallback
 * through a Handler. loadImageFromUrl makes the request and writes the raw response bytes to the
 * same cache file, so a later loadDrawable call for that key finds them.
 */
package com.ds.listView;

import android.net.Uri;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.ds.suppot.httpImage;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.UserMainActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncImageLoader {

	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * Call this on a thread with a Looper, such as the UI thread, because the Handler created
	 * below binds to the calling thread and delivers the callback there.
	 */
	public Bitmap loadDrawable(final String imageUrl,final Context context,final ImageCallback imageCallback) {
		Bitmap bmp = null;
		File cacheFile = new File(context.getExternalCacheDir(),imageUrl);
		if(cacheFile.exists()){
			try {
				FileInputStream fis = new FileInputStream(cacheFile);
				byte[] b = new byte[fis.available()];
				fis.read(b);
				ByteArrayInputStream iso = new ByteArrayInputStream(b);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				// RGB_565 uses two bytes per pixel instead of four, halving the memory each
				// thumbnail takes.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bmp = BitmapFactory.decodeStream(iso,null, options);
				fis.close();
				iso.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
		// A missing cache file, or one that holds no picture, is fetched again.
		if(bmp == null){
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message message) {
					// Runs on the thread that called loadDrawable; message.obj is null when the
					// fetch or decode failed.
					imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
				}
			};
			new Thread() {
				@Override
				public void run() {
					Bitmap bmp = loadImageFromUrl(imageUrl,context);
					Message message = handler.obtainMessage(0, bmp);
					handler.sendMessage(message);
				}
			}.start();
		}
		return bmp;
	}

	public static Bitmap loadImageFromUrl(String url,Context context) {
		Bitmap bmp = null;
		try {
            // The key passed as url is sent as the devid parameter, and the request always goes to
            // LoadActivity.devThumbUrl.
            byte[] s = httpImage.sendGet(LoadActivity.devThumbUrl,"username="+Uri.encode(UserMainActivity.username_c)
                            +"&password="+UserMainActivity.password_c+"&devid="+url);
            if(s.length > 0){
                ByteArrayInputStream iso = new ByteArrayInputStream(s);
    			BitmapFactory.Options options = new BitmapFactory.Options();
    			options.inJustDecodeBounds = false;
    			options.inSampleSize = 1;
    			options.inPreferredConfig = Bitmap.Config.RGB_565;
    			bmp = BitmapFactory.decodeStream(iso,null, options);
    			if(!context.getExternalCacheDir().exists()){
    				context.getExternalCacheDir().mkdir();
    			}
    			File cacheFile = new File(context.getExternalCacheDir(),url);
    			// The bytes are written even when decoding returned null, and loadDrawable then
    			// treats that file like a missing one.
    			OutputStream os = new FileOutputStream(cacheFile);
    			try {
    				os.write(s);
    			} finally {
    				os.close();
    			}
    			iso.close();
            }
        } catch (Exception e) {
        }
		// Any exception, from the network or from writing the file, leaves bmp null, and nothing
		// here retries.
		return bmp;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}
