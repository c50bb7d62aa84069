/*
 * Caches image bytes as .jpg files on external storage. saveFile writes one image under the
 * Prevideo folder, and useTheImage reads one back from the cache path. saveListFile drains the
 * shared thumbImg queue into the cache path. WriteState is 1 while a drain runs, so a second call
 * returns at once, and it goes back to 0 when the queue empties or a write throws.
 */
package com.ds.suppot;

import android.os.Environment;

import com.ds.dto.SDimgList;
import com.qualeno.cn.LoadActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SDCardChace {

	private final static String path = Environment.getExternalStorageDirectory().getPath()+"/Prevideo";
	/**
	 * Names are appended to this path with no separator added, so callers supply their own leading
	 * one.
	 */
	private final static String Cachepath = Environment.getExternalStorageDirectory().getPath()+"/data/data/"+LoadActivity.packageName+"/cache";
	public static List<SDimgList> thumbImg = new ArrayList<SDimgList>();
	public static int WriteState = 0;//0--空闲，1--写   
	public SDCardChace() {
		
	}
	/**
	 * Writes bm to Prevideo/<url>.jpg, replacing any old content; every error is swallowed, so the
	 * caller gets no sign of failure.
	 */
	public void saveFile(byte[] bm, String url) {
		// 创建文件夹和文件
		try{

		String fileNa = url + ".jpg";
		File file = new File(path + "/" + fileNa);

		try {
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED);
			if (sdCardExist) {
				File maiduo = new File(path);
				File ad = new File(path);
				if (!maiduo.exists()) {
					maiduo.mkdir();// 创建文件夹
				} else if (!ad.exists()) {
					ad.mkdir();
				}
				if (!file.exists()) {
					file.createNewFile();// 创建文件
				}
			}
			FileOutputStream os = new FileOutputStream(file,false);
			os.write(bm,0,bm.length);
			Thread.sleep(500);
			os.flush();
			os.close();
		} catch (Exception e) {

		}
		}catch(Exception ex){
			
		}

	}
	
	/**
	 * When the file exists, returns an array sized by available() and filled by a single read; a
	 * failed open returns an empty array, and a missing file returns null.
	 */
	public byte[] useTheImage(String ImageUrl){ // 从路径中获取
		byte[] img=null;
		byte[] bit=new byte[0];
		String imageSDCardPath = Cachepath + ImageUrl + ".jpg";
		File file = new File(imageSDCardPath);
		 if(file.exists()){
    	     InputStream is = null;
			    try {
			        is = new FileInputStream(imageSDCardPath);
			        bit = new byte[is.available()];
			        is.read(bit, 0, bit.length);
			        
			    } catch (FileNotFoundException e) {
			    } catch (IOException e) {
			    } finally {
			        try {
			            if (is != null) {
			                is.close();
			            }
			        } catch (IOException e) {
			        }
			    }
			    if(bit!=null){
			    	if(bit.toString().length()>0){
			    		img = bit;
			    	}
			    }
			    
		}
					
		return img;
	}
	
	/**
	 * Writes queued entries in order to Cachepath + name + ".jpg"; does nothing if a drain is
	 * already running or the queue is empty.
	 */
	public static void saveListFile() { 
		if(WriteState==0&&thumbImg.size()>0){
			// 创建文件夹和文件
			boolean ss = true;
			try {
				while(ss){
					if(thumbImg.size()>0){
						WriteState = 1;
						byte[] bm = thumbImg.get(0).getImg();
						String url = thumbImg.get(0).getName();
						// The head is removed before it is written, so an entry whose write throws
						// is lost and the loop stops with the rest still queued.
						thumbImg.remove(0);
						String fileNa = url + ".jpg";
						File file = new File(Cachepath + fileNa);
						// 创建文件夹和文件
						boolean sdCardExist = Environment.getExternalStorageState().equals(
								android.os.Environment.MEDIA_MOUNTED);
						if (sdCardExist) {
							
							// mkdirs creates every missing parent folder, so names containing
							// subfolders still work.
							File maiduo = file.getParentFile();
							File ad = new File(path + "/image");
							if (!maiduo.exists()) {
									maiduo.mkdirs();// 创建文件夹
								} else if (!ad.exists()) {
										ad.mkdir();
								}
									if (!file.exists()) {
										file.createNewFile();// 创建文件
									}
								}
						FileOutputStream os = new FileOutputStream(file,false);
						os.write(bm,0,bm.length);
						os.flush();
						os.close();
					}else{
						WriteState = 0;
						ss = false;
					}
				}
				
			}catch(Exception e){
				WriteState = 0;
			}
			
		}
		
	}
}
