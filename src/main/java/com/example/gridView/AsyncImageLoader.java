/*
 * Loads thumbnails by pid, using a file in the external cache dir named by MD5.Md5(pid) as a disk
 * cache. A cached file is decoded synchronously and returned. Otherwise the method returns null at
 * once and downloads on the supplied pool. The download writes the bytes to the cache file and
 * delivers the bitmap through a Handler to the ImageCallback, so later calls for the same pid hit
 * the file.
 */
package com.example.gridView;

import android.net.Uri;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.ds.suppot.MD5;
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
import java.util.concurrent.ExecutorService;

public class AsyncImageLoader{
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();	
	public Bitmap loadDrawable(final String pid,final Context context, final ExecutorService threadPool, final ImageCallback imageCallback){		
			Bitmap bitmap=null;		
			System.out.println("pid:"+pid);
			String FILE_NAME=MD5.Md5(pid);
			File file = new File(context.getExternalCacheDir(), FILE_NAME);
			// Any read or decode failure is swallowed and leaves bitmap null, and no download is
			// started when the file exists.
			if (file.exists()) {
				try {
					FileInputStream fis = new FileInputStream(file);
					byte b[] = new byte[fis.available()];
					fis.read(b);
					ByteArrayInputStream iso = new ByteArrayInputStream(b);
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = 1;
					// RGB_565 with sample size 1 decodes at full resolution but at two bytes per
					// pixel.
					options.inPreferredConfig= Bitmap.Config.RGB_565;
					bitmap = BitmapFactory.decodeStream(iso, null, options);					
					fis.close();
					iso.close();
		        } catch (FileNotFoundException e) {			
		        } catch (IOException e) {			
		        }
			}else{
				// The Handler binds to the calling thread's Looper, so the callback runs on the
				// thread that called loadDrawable. It receives the bitmap even when null, with pid
				// passed as imageUrl.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message message) {					
						imageCallback.imageLoaded((Bitmap) message.obj, pid);
					}
				};			
				threadPool.submit(new Runnable() {
					@Override
					public void run() {
						Bitmap bmp = loadImageFromUrl(pid, context);
						try {
							Message message = handler.obtainMessage(0, bmp);
							handler.sendMessage(message);
						} catch (Exception e) {						
						}
					}
				});	
			}			
			return bitmap;
		}
	
	public static Bitmap loadImageFromUrl(String pid,Context context) {
		byte[] buffer = null;
		Bitmap bitmap=null;
			try {
				// Username and pid are Uri-encoded into the query string, and the returned bytes
				// are decoded as the image.
				buffer = httpImage.sendGet(LoadActivity.OssThumbUrl, "username="+Uri.encode(UserMainActivity.username_c)+"&password="+UserMainActivity.password_c+"&uri="+Uri.encode(pid));
				if(buffer.length>0){
					ByteArrayInputStream iso = new ByteArrayInputStream(buffer);
					final BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = 1;
					options.inPreferredConfig= Bitmap.Config.RGB_565;
					bitmap = BitmapFactory.decodeStream(iso, null, options);
				    // The raw downloaded bytes are cached even if decoding produced null. Any
				    // exception, including a null buffer, returns whatever bitmap was decoded so
				    // far.
				    if(!context.getExternalCacheDir().exists()){
				    	context.getExternalCacheDir().mkdir();
					}
					File file = new File(context.getExternalCacheDir(), MD5.Md5(pid));
					OutputStream os = new FileOutputStream(file);
					os.write(buffer);
					os.close();
					iso.close();
				}
			} catch (Exception e) {
			}
		return bitmap;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}
}
