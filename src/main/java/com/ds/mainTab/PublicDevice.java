/*
 * Shows the list of public devices fetched over HTTP, keeps it current, and opens a player screen
 * for a chosen live device. Network work runs on java.util.Timer threads (PostTimer, MyTask,
 * UpdateImageTask, TFset), which report back by sending numbered messages to the static handler;
 * the handler does all view changes on the main thread. A load sets DevPostState to 1 and arms a
 * six-second timeout, and whichever of success message 1 or timeout message 12 is handled first
 * while the flag is 1 resets it, so the later one skips its cleanup. The static dataArray backs
 * the adapter and is shared by the full load, the three-second merge, thumbnail downloads and vote
 * updates.
 */
package com.ds.mainTab;

import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.activitylist.PublicWay;
import com.ds.listView.ImageAndText;
import com.ds.listView.PubDevPullListView;
import com.ds.listView.PubDevPullListView.OnRefreshListener;
import com.ds.listView.PubDevPullListViewAdapter;
import com.ds.suppot.CharacterParser;
import com.ds.suppot.OpenDialog;
import com.ds.suppot.PinyinComparator;
import com.ds.suppot.ResJson;
import com.ds.suppot.ShowToast;
import com.ds.suppot.httpImage;
import com.ds.suppot.httpService;
import com.ds.userTab.MyDevice;
import com.ds.userTab.PubtestSuface;
import com.ds.xhome.playercore;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.UserMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicDevice extends Activity {
	
	Context context;
	LinearLayout noinfo,hasinfo;
	private Dialog mDialog;		
	Drawable drawable;
	/**
	 * Read from TelephonyManager in onCreate; imei is sent as the key parameter of vote requests.
	 */
	public static String imei;
	public static String imsi;        
	/**
	 * Backing list of the adapter; GetPubDev replaces it with a new list on each full load, while
	 * the periodic merge and the vote methods change it in place.
	 */
	public static List<ImageAndText> dataArray;	
	private PinyinComparator pinyinComparator;
	ImageView failres;
	public static PubDevPullListView list;	
	/**
	 * 1 while a pull-to-refresh load is pending; the refresh button and the retry image start no
	 * load while it is 1, and messages 1 and 12 set it back to 0.
	 */
	public int pullListState=0;
    public static Handler handler;
    public static Timer PullListTime;
    LinearLayout layMenu;  
    private static Thread PubnewThread;			    
	/**
	 * Time of the last accepted back press, used for the two-second double-press exit.
	 */
	long firstTime=0;	
	long resTime=0;
    private TextView refresh;
    private ImageView back;
    /**
     * Message 100 reads playDevIsLive, playDevName, playDevid and playPid to choose between the
     * offline dialog and opening the player.
     */
    public static int playDevIsLive;
    public static String playDevName;
    public static String playDevid;
    public static String playPid;
    /**
     * 0 until the first successful load is handled by message 1, then 1.
     */
    public static int frist=0;
    /**
     * 1 while the loading dialog is shown; several entry points start a load only when it is 0, so
     * no second dialog is stacked.
     */
    private int mDialogState=0;		
	/**
	 * 1 from the start of a load until its success or timeout message is handled.
	 */
	int DevPostState=0;
	public static Timer timer;  
	Timer PostTimer;
	PubDevPullListViewAdapter adapter=null;	
	int request=0;   
	/**
	 * Device id and vote kind (1 for top, 2 for foot) read by TFset.
	 */
	public static String TFDevid;    
	View PlayView;     
	playercore pc;        
	Timer TFsetTimer;
	Timer out;
	Timer TFout;
	public static int TFrequest=0;   
	Timer pubtimer;	
	String cur_dir_for_linux;
	Dialog savedialog;
	/**
	 * Timer running UpdateImageTask; a new one replaces it each time the thumbnail scan restarts.
	 */
	public static Timer UpDateImgae; 
	byte[] ServerImage=new byte[0];
	byte[] SdImage=new byte[0]; 	
	String pid="";
	int index=1;
	
	
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);	
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		    requestWindowFeature(Window.FEATURE_NO_TITLE);//取消标题
			setContentView(R.layout.public_device); 
			findViews();
			setListensers();
			// Clearing Pub_ResDid puts UpdateImageTask into full-scan mode, where it fetches
			// thumbnails of every online device.
			frist=0;
			LoadActivity.Pub_ResDid="";
			noinfo.setVisibility(View.GONE);
			hasinfo.setVisibility(View.VISIBLE);		
			LoadActivity.InActivity="PublicDevice";
			back.setVisibility(View.INVISIBLE);						
			context=this;		
			// Registering here lets a double back press finish every listed activity.
			PublicWay.activityList.add(this);
			pinyinComparator=new PinyinComparator();
			dataArray=new ArrayList<ImageAndText>(); 		     
			list=(PubDevPullListView)findViewById(R.id.list);
			TelephonyManager mTelephonyMgr = (TelephonyManager) this .getSystemService(Context.TELEPHONY_SERVICE);
            // Both ids can be null, for example without a SIM; they become "" so the string
            // concatenation in vote requests sends an empty key rather than the text "null".
            imsi = mTelephonyMgr.getSubscriberId();
            imei=mTelephonyMgr.getDeviceId();	
            if(imei==null){
    			imei="";
    		}
    		if(imsi==null){
    			imsi="";
    		}
			request=1;			
			// An empty adapter is bound at once so the list exists before the first load
			// completes.
			adapter = new PubDevPullListViewAdapter(PublicDevice.this, dataArray, list);
	    	list.setAdapter(adapter);  	 	    		
	    	// The dialog is shown before the load starts; the fetch runs at delay 0 on the timer
	    	// thread and ends with message 1 or 12.
	    	showRoundProcessDialog(this,R.layout.loading2);
	    	PostTimer=new Timer(); 
	    	PostTimer.schedule(new PostTimer(), 0);	   
			 //设置PullListView的下拉刷新监听器                  
		    list.setonRefreshListener(new OnRefreshListener()  {

		         @Override
		         public void onRefresh() {		        	 
		        	 //标记下拉刷新进行中，此时刷新按钮不再发起请求
		   			  new Thread(new Runnable() {
								@Override
								public void run() {
								    try {
									// Setting the flag first blocks button refreshes during the
									// 500 ms wait; message 1 or 12 later calls onRefreshComplete
									// and clears it.
									pullListState=1;
									Thread.sleep(500);								
								    request=1;		    
								    PostTimer=new Timer();
								    PostTimer.schedule(new PostTimer(), 0);
									} catch (InterruptedException e) {
								}
									
	}
}).start();}
});
		    handler=new Handler()
		    {
		      @Override
		      public void handleMessage(android.os.Message msg)
		      {
		      //更新视图
		        super.handleMessage(msg);
		        // Message 0 only dismisses a showing dialog and redraws.
		        if(msg.what==0){
		           if(mDialogState==1){
					   mDialog.dismiss();		        							       					  
					   mDialogState=0;								   
				   }	
		        	adapter.notifyDataSetChanged();
		        }
		        else if(msg.what==1){
		        	if(mDialogState==1){
						   mDialog.dismiss();		        							       					  
						   mDialogState=0;								   
					   }
		        	// Only a load that has not already timed out is applied; cancelling out keeps
		        	// message 12 from firing later for this load.
		        	if(DevPostState==1){						
						PostTimer.cancel();	
						DevPostState=0;
						out.cancel();
		        		if(pullListState==1){
		        	        list.onRefreshComplete();
		        	        pullListState=0;
		                }		        										   	
			        	// GetPubDev assigns a new list to dataArray, so every load binds the list to it.
			        	frist=1;
			        	adapter = new PubDevPullListViewAdapter(PublicDevice.this, dataArray, list);
			        	list.setAdapter(adapter);
			        	adapter.notifyDataSetChanged();
			        	noinfo.setVisibility(View.GONE);
						hasinfo.setVisibility(View.VISIBLE);		  
						// The thumbnail scan starts after the new list is bound, because it walks
						// dataArray and needs the list view to have children.
						UpDateImgae=new Timer();
						UpDateImgae.schedule(new UpdateImageTask(), 0);
					}		        			        	
		        }		        		        
		        else if(msg.what==2){
		        	adapter.notifyDataSetChanged();
		        }
		        else if(msg.what==3){
		        	// Message 3 abandons the pending load and its timeout and starts a fresh one.
		        	if(DevPostState==1){						
						PostTimer.cancel();	
						DevPostState=0;
						out.cancel();		  	
						request=1;		    
					    PostTimer=new Timer();
					    PostTimer.schedule(new PostTimer(), 0);
					}		            
		        }
		       else if(msg.what==5){	        	    	
		        	// Cancelling before scheduling means this timer holds only the fresh scan.
		        	UpDateImgae.cancel();
                    UpDateImgae=new Timer();
			    	UpDateImgae.schedule(new UpdateImageTask(),0);			
		        }	
		        else if(msg.what==6){
		        	// Message 6 follows each merge; devices the merge appends go to the end, so
		        	// sorting restores pinyin order.
		        	Collections.sort(dataArray, pinyinComparator);
		        	try{
		        	adapter.notifyDataSetChanged();
		        	}catch(Exception e){
		        		
		        	}
		        }		        		        
		        else if(msg.what==8){
		        	// Message 8 rebinds the current list and switches to the no-info view.
		        	adapter = new PubDevPullListViewAdapter(PublicDevice.this, dataArray, list);
		        	list.setAdapter(adapter);  
		        	adapter.notifyDataSetChanged();	  
			        noinfo.setVisibility(View.VISIBLE);
					hasinfo.setVisibility(View.GONE);
		        }
		        else if(msg.what==9){	  
		        	// Timer.cancel does not stop a task already running, so the scan goes on; the
		        	// redraw lets rows pick up the thumbnail file just written.
		        	UpDateImgae.cancel();
		        	adapter.notifyDataSetChanged();	      	      
		        }				    		       
		        else if(msg.what==10){  		           
		           // Message 10 starts a load without showing a dialog.
		           PostTimer=new Timer(); 
				   PostTimer.schedule(new PostTimer(), 0);	
		        }
		        else if(msg.what==11){    
		        	// Message 11 acts only when no dialog is showing: it reloads the list,
		        	// restarts the thumbnail scan and shows the dialog.
		        	if(mDialogState==0){
		        	   request=1;		    
					   PostTimer=new Timer();
					   PostTimer.schedule(new PostTimer(), 0);
					   UpDateImgae.cancel();
	                   UpDateImgae=new Timer();
				       UpDateImgae.schedule(new UpdateImageTask(),0);
					   showRoundProcessDialog(PublicDevice.this,R.layout.loading2);
		        	}
		        }		        
		        else if(msg.what==12){
		        	// Timeout path: the toast appears only if the dialog was still up, that is,
		        	// the user had not dismissed it with back.
		        	if(DevPostState==1){						
						PostTimer.cancel();	
						DevPostState=0;
						out.cancel();	
						if(mDialogState==1){
							   mDialog.dismiss();		        							       					  
							   mDialogState=0;	
			        	       ShowToast.Show(context, "网络异常，获取设备列表失败");
			        	       
						   }	
						if(pullListState==1){
			        	        list.onRefreshComplete();
			        	        pullListState=0;
			                }		        	
						
					}
		        	
		        	// Runs even when the load already finished; for example, a first load that
		        	// times out leaves the empty list from onCreate, so the no-info view shows.
		        	if(dataArray.size()==0){
		        		 noinfo.setVisibility(View.VISIBLE);
		      	         hasinfo.setVisibility(View.GONE);		        	
		        	}
		        	      
		        }  
		        else if(msg.what==13){
		        	try{
		 		 	// Message 13 ends a vote without a redraw; the try absorbs timers that were
		 		 	// never created.
		 		 	TFsetTimer.cancel();
		 		 	out.cancel();
		 		 	   }catch(Exception e){
	    	       }
		        }
		        else if(msg.what==14){
		        	try{
			    		// Message 14 redraws so the count raised by set_T or set_F shows.
			    		TFsetTimer.cancel(); 
			    		out.cancel();
			    		adapter.notifyDataSetChanged();
			    	}catch(Exception e){
	    	    	}
		        }
		        else if(msg.what==15){
		        	//不做处理
		        }
		        else if(msg.what==100){	        	
	   	    		 // A device whose live value is not 1 gets a dialog; otherwise the player
	   	    		 // opens with its devid, pid and from set to 2.
	   	    		 if(playDevIsLive!=1){	   	    			
	   	    			OpenDialog.opDialog(context, "设备"+playDevName+"离线,请稍后再试");
	   	    			
	   	    		 }
	   	    		 else{
	   	    			Intent intent =new Intent();	
					    intent.setClass(PublicDevice.this, PubtestSuface.class);	    	
							Bundle bundle=new Bundle();
							bundle.putString("devid", playDevid);
							bundle.putString("pid", playPid);
							bundle.putInt("from", 2);
							intent.putExtras(bundle);
							startActivity(intent);	
	   	    		 }						
	   	    	 }
		      }
		    };  
		    // Retry from the no-info view, with the same guards as the refresh button; it also
		    // restarts the thumbnail scan, cancelling the old timer only if one exists.
		    failres.setOnClickListener(new OnClickListener(){
			     public void onClick(View v){			    	
				    	long resecondTime=System.currentTimeMillis();	         				      
						if(mDialogState==0){
						  resTime=resecondTime;
	                      if(pullListState!=1){
	                    	  showRoundProcessDialog(PublicDevice.this,R.layout.loading2);
							  request=1;		    
							  PostTimer=new Timer();
							  PostTimer.schedule(new PostTimer(), 0);
							  if(UpDateImgae!=null){
								  UpDateImgae.cancel();
							  }
		                      UpDateImgae=new Timer();
					    	  UpDateImgae.schedule(new UpdateImageTask(),0);
	                      }
						  }
			        }}); 	
	          pubtimer=new Timer();
	          // MyTask polls the list every 3000 ms after a 3000 ms delay; onDestroy cancels it.
	          pubtimer.schedule(new MyTask(), 3000, 3000);	          
	}
		
	public static Thread getNewThread() {
		return PubnewThread;
	}

	public static void setNewThread(Thread newThread) {
       PubnewThread = newThread;
	}

	private void findViews() {	
			noinfo=(LinearLayout)findViewById(R.id.noInfo);
			hasinfo=(LinearLayout)findViewById(R.id.hasInfo);
			failres=(ImageView)findViewById(R.id.failres);
			refresh=(TextView)findViewById(R.id.refresh);
	        back=(ImageView)findViewById(R.id.back);	        
		}

	private void setListensers() {
			refresh.setOnClickListener(refreshDev);
		  }
		
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	        boolean ret=true;  
	        // The first press shows a toast and records its time; a second press within 2000 ms
	        // cancels MyDevice.timer, finishes every registered activity and exits the process.
	        // Presses at 0 and 1500 ms exit; presses at 0 and 2500 ms give a second toast. Because
	        // firstTime starts at 0, the first press always gets the toast.
	        if(keyCode == KeyEvent.KEYCODE_BACK  && event.getRepeatCount() == 0) { 
	        	long	secondTime=System.currentTimeMillis();	
				
				if (secondTime-firstTime>2000){                                         
			        Toast.makeText(this, "再按一次退出程序...", Toast.LENGTH_SHORT).show();                                   
			        firstTime=secondTime;                                     
			        ret=true;                                  
				} else{ 
					MyDevice.timer.cancel();
					for(int i=0;i<PublicWay.activityList.size();i++){
						if(PublicWay.activityList.get(i)!=null){
							PublicWay.activityList.get(i).finish();	
						}
			        }
				    System.exit(0);                                               
				}	   
	        } 
	        else{
	        	ret=super.onKeyDown(keyCode, event);
	        }
	        return ret;
	}
		
		//刷新设备列表
		private OnClickListener refreshDev = new OnClickListener() {
			public void onClick(View v) {
				long resecondTime=System.currentTimeMillis();	    
				// A load starts only with no dialog showing and no pull-to-refresh pending.
				if(mDialogState==0){	
					    resTime=resecondTime;
						if(pullListState!=1){
							showRoundProcessDialog(PublicDevice.this,R.layout.loading2);
							request=1;		    
							PostTimer=new Timer();
							PostTimer.schedule(new PostTimer(), 0);
							}
						}	
				
			}
		};			

		public void showRoundProcessDialog(Context mContext, int layout) {			
			OnKeyListener keyListener = new OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// Home and search are consumed so they do not close the dialog.
					if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					} 
				
					else
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Back during a load drops that load: the flag reset and cancelled timers
						// make its later message 1 or 12 skip its work.
						if(mDialogState==1){     
						    mDialogState=0;		    
						    mDialog.dismiss();	
						    DevPostState=0;
						    PostTimer.cancel();	
						    out.cancel();
						    }
					    else{
					    	mDialogState=0;
					    	mDialog.dismiss();					        							    	
						    }						
						 return true;
					} 
				   else {
						return false; 
					}		
				}		
			};
			mDialog = new AlertDialog.Builder(mContext).create();
			mDialog.setOnKeyListener(keyListener);
			mDialog.show();
			mDialogState=1;
			//注意此处要放在show之后 否则会报异常  
			mDialog.setContentView(layout);
			mDialog.setCanceledOnTouchOutside(false);
		}
		
//		获取设备列表
	public void GetPubDev(){
		    try{	       	        	
		    	CharacterParser characterParser = new CharacterParser();
		    	String resp=httpService.sendGet(LoadActivity.pubDevListUrl, ""); 	            			            
		    	String respJsonArray=ResJson.ResJosnData(resp);
				JSONArray ja;						
				ja = new JSONArray(respJsonArray);
				// A new list is assigned instead of clearing the old one, so the adapter keeps
				// showing the old rows until message 1 rebinds it.
				dataArray=new ArrayList<ImageAndText>();								
				for(int i=0;i<ja.length();i++){
					ImageAndText iat=new ImageAndText();
		        	iat.setDevid(ja.getJSONObject(i).getString("devid")); 
		        	iat.setDs(ja.getJSONObject(i).getInt("ds"));
		        	iat.setSs(ja.getJSONObject(i).getInt("ss"));
		        	iat.setIsbind("2");
		        	String devname= ja.getJSONObject(i).getString("devname");
		        	devname=java.net.URLDecoder.decode(devname,"utf-8");
		        	iat.setDevName(devname);
		        	iat.setFoot(ja.getJSONObject(i).getString("foot"));
		        	iat.setTop(ja.getJSONObject(i).getString("top"));
		        	iat.setDesc(ja.getJSONObject(i).getString("description"));
		        	//得到转换后的拼音首字母
		        	String pinyin=characterParser.getSelling(ja.getJSONObject(i).getString("devname"));					
					// 正则表达式，判断首字母是否是英文字母
					String pinyin_sortLetters;
					// The first pinyin letter, uppercased, becomes the section letter: "keting"
					// gives "K", while an empty pinyin or a first character outside A–Z, such as a
					// digit, gives "#".
					if (pinyin.length() > 0) {
						String sortString = pinyin.substring(0, 1).toUpperCase();
							if (sortString.matches("[A-Z]"))  // 正则表达式
								pinyin_sortLetters = sortString.toUpperCase();
							else {
								pinyin_sortLetters = "#";
				       }
				    } 
					else {
						pinyin_sortLetters = "#"; 
					}
					iat.setSortLetters(pinyin_sortLetters);	
					dataArray.add(iat);	
			        
				}
		    	 
		    	// Sorted here, before message 1, so the adapter is bound to an already ordered
		    	// list.
		    	Collections.sort(dataArray, pinyinComparator);
		    	
			    handler.sendEmptyMessage(1);				

		    }catch(Exception e){
		    	e.printStackTrace();
		    }
		}
	//获取设备列表，并启动6秒超时计时
	class PostTimer extends java.util.TimerTask {  
		public void run() { 
			 // The flag and the six-second timeout are set before the blocking fetch, so a request
			 // that hangs still produces message 12.
			 DevPostState=1;			        	
		     out=new Timer();
		     out.schedule(new TimerOut(), 6000);
		     GetPubDev();
		    }
		} 
	
	class TFTimerOut extends java.util.TimerTask {  
		public void run() { 			 		  	
		     // Message 13 ends a vote.
		     handler.sendEmptyMessage(13);
		    }
		} 
	
	class TimerOut extends java.util.TimerTask {  
		public void run() { 			 		  	
		     // Message 12 is the load timeout.
		     handler.sendEmptyMessage(12);
		    }
		} 
	
	//更新在线设备的缩略图
	class UpdateImageTask extends TimerTask {    				
		/**
		 * For each device, after a 100 ms pause, the scan works in one of two modes. With
		 * Pub_ResDid empty it downloads the thumbnail of every online (ss 1) device once the list
		 * has rows; otherwise it downloads only the device whose id equals Pub_ResDid. Each image
		 * is written to the external cache directory under the devid and announced with message 9,
		 * and any exception during a download ends the whole scan.
		 */
		public void  run() {            	           			                                    	   
			   try {
			String did=new String();			
			for(int l=0;l<dataArray.size();l++){
			     did=dataArray.get(l).getDevid();
			     int isLive=dataArray.get(l).getSs();
			     Thread.sleep(100);			     
			     list=(PubDevPullListView)findViewById(R.id.list);
			     // A child count of 0 means no rows are laid out yet, so that device is skipped in
			     // full-scan mode.
			     int i = list.getChildCount();   
			    	    if(i>0&&isLive==1&&LoadActivity.Pub_ResDid.equals("")){
			    	    	try{	
							 byte[] s=httpImage.sendGet(LoadActivity.devThumbUrl, "username="+LoadActivity.PubAdminUserName+"&password="+
									LoadActivity.PubAdminPassWord+"&devid="+did);
			    	         if(s.length>0){
			    	           if(!getExternalCacheDir().exists()){//判断文件目录是否存在    
		                              getExternalCacheDir().mkdir();    
		                       }
			    	           File file = new File(getExternalCacheDir(), did); 
		                    
		                       OutputStream os=new FileOutputStream(file);    
		                       os.write(s,0,s.length); 
			    	           os.close();
			    	           handler.sendEmptyMessage(9);							    					    
			    	       }
			    	    	} catch(Exception e){
			    	    		return;
			    	    	}
			    	    }
			    	    else if(LoadActivity.Pub_ResDid.equals(did)){			
			    	    	// Cleared before downloading, so the devices after this one are
			    	    	// handled in full-scan mode.
			    	    	LoadActivity.Pub_ResDid="";
			    	    	try{	
							byte[] s=httpImage.sendGet(LoadActivity.devThumbUrl, "username="+LoadActivity.PubAdminUserName+"&password="+
									LoadActivity.PubAdminPassWord+"&devid="+did);
			    	        if(s.length>0){
			    	          if(!getExternalCacheDir().exists()){//判断文件目录是否存在    
		                          getExternalCacheDir().mkdir();    
		                       }
			    	          File file = new File(getExternalCacheDir(), did); 
		                    
		                      OutputStream os=new FileOutputStream(file);    
		                      os.write(s,0,s.length); 
			    	          os.close();
			    	          handler.sendEmptyMessage(9);							    					    
			    	        }	    		
			    	  } catch(Exception e)
			    	  {
			    		return;
			    	  }								    	
				}
	}		        		
			}catch (InterruptedException e) { 	    
			}			
       }
	}
	
	
	
	
	
class MyTask extends TimerTask {   					
	/**
	 * Runs every three seconds on the pubtimer thread; a failed poll is only printed and leaves
	 * dataArray unchanged.
	 */
	public void run() {           			                                    	   
			   
		getDevOnlineState();
				
	}
	public void getDevOnlineState(){
	    try{	       	        	
	    	CharacterParser characterParser = new CharacterParser();
	    	String resp=httpService.sendGet(LoadActivity.pubDevListUrl, ""); 	            			            
	    	String respJsonArray=ResJson.ResJosnData(resp);
			JSONArray ja;						
			ja = new JSONArray(respJsonArray);
			// Built off the main thread with the same parsing as GetPubDev, then handed to the
			// main thread for merging.
			List<ImageAndText> newdataArray=new ArrayList<ImageAndText>();								
			for(int i=0;i<ja.length();i++){
				ImageAndText iat=new ImageAndText();
	        	iat.setDevid(ja.getJSONObject(i).getString("devid")); 
	        	iat.setDs(ja.getJSONObject(i).getInt("ds"));
	        	iat.setSs(ja.getJSONObject(i).getInt("ss"));
	        	iat.setIsbind("2");
	        	String devname= ja.getJSONObject(i).getString("devname"); 
	        	devname=java.net.URLDecoder.decode(devname,"utf-8");
	        	iat.setDevName(devname);
	        	iat.setFoot(ja.getJSONObject(i).getString("foot"));
	        	iat.setTop(ja.getJSONObject(i).getString("top"));
	        	iat.setDesc(ja.getJSONObject(i).getString("description"));
	        	//得到转换后的拼音首字母
	        	String pinyin=characterParser.getSelling(ja.getJSONObject(i).getString("devname"));					
				// 正则表达式，判断首字母是否是英文字母
				String pinyin_sortLetters;
				if (pinyin.length() > 0) {
					String sortString = pinyin.substring(0, 1).toUpperCase();
						if (sortString.matches("[A-Z]"))  // 正则表达式
							pinyin_sortLetters = sortString.toUpperCase();
						else {
							pinyin_sortLetters = "#";
			       }
			    } 
				else {
					pinyin_sortLetters = "#"; 
				}
				iat.setSortLetters(pinyin_sortLetters);	
				newdataArray.add(iat);	
		        
			}
			 // The merge runs on the main thread, where the adapter reads the list.
			 handler.post(new Runnable() {
			 	public void run() {
					 // Devices are merged by devid, not replaced. If the count grows, ids not yet present
					 // are appended; if it shrinks, absent ids are removed; then each device takes its
					 // new online state. For example, old [A,B] and new [A,B,C] appends C, and old
					 // [A,B,C] and new [A,C] removes B.
					 if(newdataArray.size()>dataArray.size()){
						 List<ImageAndText> adddataArray=new ArrayList<ImageAndText>();		
						 for(int i=0;i<newdataArray.size();i++){
							 int change=0;
							 for(int j=0;j<dataArray.size();j++){
								 // The continue does not end the inner loop; change only records
								 // that the id was found.
								 if(newdataArray.get(i).getDevid().equals(dataArray.get(j).getDevid())){
									 change=1;  
								     continue;
								 }	
							}
							 if(change==0){
								 adddataArray.add(newdataArray.get(i));
								 continue;
							 }	
						}
						 for(int k=0;k<adddataArray.size();k++){
							 dataArray.add(adddataArray.get(k));
						 }
						 adddataArray=null;
					}
				        else if(newdataArray.size()<dataArray.size()){
					    List<ImageAndText> deldataArray=new ArrayList<ImageAndText>();	
					    for(int i=0;i<dataArray.size();i++){
					    	int change=0;
				        	for(int j=0;j<newdataArray.size();j++){ 
				        		if(dataArray.get(i).getDevid().equals(newdataArray.get(j).getDevid())){
									 change=1;
									 continue;
						        }	
							}							 
								 if(change==0) {	
								deldataArray.add(dataArray.get(i));
								continue;
						}
					}	
							for(int k=0;k<deldataArray.size();k++){
								// Removes by object, so the rows found absent in the previous loop
								// are the ones taken out.
								dataArray.remove(deldataArray.get(k));
							}
							deldataArray=null;
						}
					     // When both lists have the same size, no device is added or removed and
					     // only the ss values are copied.
					     for(int i=0;i<newdataArray.size();i++){
					    	 for(int j=0;j<dataArray.size();j++){
					    		 if(newdataArray.get(i).getDevid().equals(dataArray.get(j).getDevid())){
					    			 dataArray.get(j).setSs(newdataArray.get(i).getSs());
					    		 }
					    	 }
					     }
					     // Message 6 re-sorts and redraws.
					     handler.sendEmptyMessage(6);
			 	}
			 });
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}
	class TFset extends java.util.TimerTask {  
		/**
		 * Arms TFout with a TimerOut, which posts message 12 after six seconds, then sends the
		 * vote; a TFrequest other than 1 or 2 sends nothing.
		 */
		public void run() { 	

            TFout=new Timer();
            TFout.schedule(new TimerOut(), 6000);
		    switch(TFrequest)
		    {		
		    	case 1:
		    		set_T();            		
		    		break;		    	
		    	case 2:
		    		set_F();
		    		break;		    	
		    }		   		
		    }
		} 
	public void set_T(){
		// Blocking GET with clickType top. On state "1" the first row with the same devid has its
		// top count raised by one, for example "7" to "8", followed by message 14; any other state
		// or unparseable JSON gives message 13.
		String resp=httpService.sendGet(LoadActivity.pubdevpress, "devid="+TFDevid+"&clickType=top"+"&key="+imei+"&username="
	    		+Uri.encode(UserMainActivity.username_c)+"&password="+UserMainActivity.password_c); 
		try {
			JSONObject jsonObject=new JSONObject(resp);	
			if(jsonObject.get("state").toString().equals("1")){
				for(int i=0;i<dataArray.size();i++){
					if(dataArray.get(i).getDevid().equals(TFDevid)){
						dataArray.get(i).setTop(Integer.parseInt(dataArray.get(i).getTop())+1+"");
						break;
					}
				}
				 handler.sendEmptyMessage(14);
					}
				else{
					handler.sendEmptyMessage(13);	
				}
		} catch (JSONException e) {
			handler.sendEmptyMessage(13); 
		}
	}
	public void set_F(){
		// Same request with clickType foot; on success it raises the foot count of the matching
		// row, otherwise it sends message 13.
		String resp=httpService.sendGet(LoadActivity.pubdevpress, "devid="+TFDevid+"&clickType=foot"+"&key="+imei+"&username="
	    		+Uri.encode(UserMainActivity.username_c)+"&password="+UserMainActivity.password_c); 			
		try {
			JSONObject jsonObject=new JSONObject(resp);	
			if(jsonObject.get("state").toString().equals("1")){			   
				for(int i=0;i<dataArray.size();i++){
					if(dataArray.get(i).getDevid().equals(TFDevid)){
			    		dataArray.get(i).setFoot(Integer.parseInt(dataArray.get(i).getFoot())+1+"");
			    		break;
			    	}
			    }				
				handler.sendEmptyMessage(14);	
				}
				else{
					handler.sendEmptyMessage(13);
				}
		} catch (JSONException e) {
			handler.sendEmptyMessage(13);
		}
}
}

	protected void onResume() {
		super.onResume();
		// Marks this screen as the current one again each time it returns to the foreground.
		LoadActivity.InActivity="PublicDevice";		
	}
    protected void onDestroy() {
    	super.onDestroy();
    	// Stops the three-second poll so it no longer posts to the handler after this screen is
    	// gone.
    	pubtimer.cancel();
    }
}
