/*
 * Runs the signed-in user's main screen as four tabs, each hosting its own activity, and acts as
 * the hub that other screens post logout, relogin and tab-bar requests to through the static
 * handler. onCreate stores the login extras in static fields, builds the tabs with setTabs and
 * installs a tab-change listener. That listener swaps the pressed and plain icons, records the
 * active screen name in LoadActivity.InActivity and asks the public-device or cloud screen to
 * reload. The ConnectState flags and the static lists of MyDevice, PublicDevice and OSS are shared
 * with those tabs and are reset here on logout.
 */
package com.qualeno.cn;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabWidget;

import com.ds.activitylist.PublicWay;
import com.ds.mainTab.NoLogin_PublicDevice;
import com.ds.mainTab.PublicDevice;
import com.ds.mainTab.UserLogin;
import com.ds.suppot.ConnectState;
import com.ds.suppot.RestartApp;
import com.ds.userTab.MyDevice;
import com.ds.userTab.Sys_SetPut;
import com.example.colud.OSS;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class UserMainActivity extends TabActivity{
	
	TabWidget tabs;
	/**
	 * Assigned only in onCreate, so it stays null until the first instance is created; senders
	 * must not post before then.
	 */
	public static Handler handler = null;
	public static String username_c = "";
	public static String password_c = "";
	public static String Pid = "";	
	ImageView imageView0 ,imageView1,imageView2,imageView3;
	public static String is_bind;
	public static String devid;
	/**
	 * CloudHasBackState becomes 1 only through message 5 and returns to 0 on message 6 or on
	 * switching to the device, public or settings tab.
	 */
	public static String pid;public static int CloudHasBackState = 0;
	public static String devName;
	public static String vu;
	/**
	 * Created by restartapp and cancelled by message 4.
	 */
	public static Timer restart_app;  //重启app刷新界面循环   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_main);
		
		LoadActivity.LogOffState = 0;
		
		// Registering here lets logout messages 1 and 2 find this instance by class name and
		// finish it.
		PublicWay.activityList.add(UserMainActivity.this);
		
		Bundle bundle = this.getIntent().getExtras();
		// The starting intent must carry extras, because the bundle is read without a null check.
		username_c = bundle.getString("username");
		password_c = bundle.getString("password");
		
		 
		TabHost tabHost = getTabHost();       
		Bundle bunde = this.getIntent().getExtras();
		setTabs(bunde);  
		tabHost.setOnTabChangedListener(new OnTabChangeListener(){
			
        	@Override
        	public void onTabChanged(String tabId) {
        		 // The icons are fetched by child index 0 to 3 on every change, which relies on
        		 // setTabs having added exactly these four tabs in this order.
        		 TabHost tabHost = getTabHost();
        		View mView0 = tabHost.getTabWidget().getChildAt(0);
        		imageView0 = (ImageView) mView0.findViewById(R.id.icon);
        		
        		View mView1 = tabHost.getTabWidget().getChildAt(1);
        		imageView1 = (ImageView) mView1.findViewById(R.id.icon);  
        		
        		View mView2 = tabHost.getTabWidget().getChildAt(2);
        		imageView2 = (ImageView) mView2.findViewById(R.id.icon); 
        		
        		View mView3 = tabHost.getTabWidget().getChildAt(3);
        		imageView3 = (ImageView) mView3.findViewById(R.id.icon);  
        		
        		// Tab ids are "tab" plus the label, as built by newTabSpec in the addTab methods,
        		// so a label must be changed in both places.
        		if(tabId.equals("tab" + "我的设备")){
        			
        			CloudHasBackState = 0;
        			
        			LoadActivity.InActivity = "MyDevice";  
            		imageView0.setImageResource(R.drawable.tab_mydevice_press);    
            		imageView1.setImageResource(R.drawable.tab_public);    
            		imageView2.setImageResource(R.drawable.tab_cloud);     
            		imageView3.setImageResource(R.drawable.tab_setting);          
        		}else if(tabId.equals("tab" + "公共设备")){
				////////////////////////////////////////////////////////////////////////点击公共设备，列表为空时重新读取公共设备
        			
        			CloudHasBackState = 0;      
        			// Message 11 goes out only when the flag was already set and the list is null
        			// or empty. The flag is then set true either way, so the first visit after a
        			// logout cleared it sends nothing.
        			if(ConnectState.pubconnect )
        			{
        				if(PublicDevice.dataArray==null||PublicDevice.dataArray.size()==0)
        				{
        					if(PublicDevice.handler!=null){
        						PublicDevice.handler.sendEmptyMessage(11);
        					}
        				}
        					
        			}
        			
        			
        			ConnectState.pubconnect = true;          
        			
        			LoadActivity.InActivity = "PublicDevice";     
        			imageView0.setImageResource(R.drawable.tab_mydevice);      
            		imageView1.setImageResource(R.drawable.tab_public_press);      
            		imageView2.setImageResource(R.drawable.tab_cloud);       
            		imageView3.setImageResource(R.drawable.tab_setting);            	          
        		}else if(tabId.equals("tab" + "云存储")){
        			///////////////////////////////////////////////////////////////////////////////云存储文件读取
        			if(ConnectState.ossconnect){
        				// Asks the cloud screen to reload only on a repeat visit; OSS.handler is
        				// used without a null check. This branch leaves CloudHasBackState alone,
        				// so a 1 set by message 5 survives.
        				OSS.handler.sendEmptyMessage(8); 
        			}
        				ConnectState.ossconnect = true;
        				LoadActivity.InActivity = "Pic";      
            			imageView0.setImageResource(R.drawable.tab_mydevice);      
                		imageView1.setImageResource(R.drawable.tab_public);      
                		imageView2.setImageResource(R.drawable.tab_cloud_press);       
                		imageView3.setImageResource(R.drawable.tab_setting);            	          
        		
        		}else if(tabId.equals("tab" + "系统设置")){     
            		CloudHasBackState = 0;
        			LoadActivity.InActivity = "Sys_SetPut";    
        			imageView0.setImageResource(R.drawable.tab_mydevice);      
            		imageView1.setImageResource(R.drawable.tab_public);      
            		imageView2.setImageResource(R.drawable.tab_cloud);       
            		imageView3.setImageResource(R.drawable.tab_setting_press);            	          
        		}        		
        	}
		});

		
        
 //================================================================这里是重新登录===================================        
		
		handler = new Handler(){
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				if(msg.what == 1){////////////////////退出并打开登录界面
					
					// A pending relogin timer is cancelled first so its prompt cannot fire after
					// the user has left.
					if(MyDevice.ReloginState == 1){
						MyDevice.ReLogin.cancel();
						MyDevice.ReloginState = 0; //////取消重登提示
					}															
					UserLogin.LoginState = 0;     	                    
					Intent intent = new Intent();
                  	intent.setClass(UserMainActivity.this, UserLogin.class);
                  	startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);     
                    
					// The MyDevice list is always emptied; the public and cloud lists are emptied
					// only while their connect flag is set, and the flag is cleared together with
					// them.
					MyDevice.list.removeAllViewsInLayout();      
					if(ConnectState.pubconnect)
					{    
						ConnectState.pubconnect=false;
		    			PublicDevice.list.removeAllViewsInLayout();        			
					}		    				    		    				    			    				   
					if(ConnectState.ossconnect)
					{    
						ConnectState.ossconnect=false;
						OSS.listView.removeAllViewsInLayout();        			
					}
										
					// Finishes every registered activity whose default toString contains this
					// class name; the entries stay in activityList.
					for(int i=0;i< PublicWay.activityList.size();i++){      
		                if(PublicWay.activityList.get(i).toString().contains("UserMainActivity")){    
			                    PublicWay.activityList.get(i).finish();      		                
		                    }
		                }

					
				}else if(msg.what == 2){/////////////////////退出，回到已有的登录界面
					// Unlike message 1, no login screen is started; the existing one is told to
					// refresh with message 10 after the same cleanup.
					if(MyDevice.ReloginState == 1){
						MyDevice.ReLogin.cancel();
						MyDevice.ReloginState = 0; //////取消重登提示
					}															
					UserLogin.LoginState = 0;     	 

					
					MyDevice.list.removeAllViewsInLayout();      
					if(ConnectState.pubconnect)
					{    
						ConnectState.pubconnect=false;
		    			PublicDevice.list.removeAllViewsInLayout();        			
					}		    				    		    				    			    				   
					if(ConnectState.ossconnect)
					{    
						ConnectState.ossconnect=false;
						OSS.listView.removeAllViewsInLayout();        			
					}
					
									
					for(int i=0;i< PublicWay.activityList.size();i++){      
		                if(PublicWay.activityList.get(i).toString().contains("UserMainActivity")){     
			                    PublicWay.activityList.get(i).finish();      		                
		                    }
		                } 
					
					if(NoLogin_PublicDevice.handler != null){
						// The logged-out public list is replaced by an empty one before message 10
						// tells that screen to reload; UserLogin.handler below has no null check
						// and must already exist.
						NoLogin_PublicDevice.dataArray = new ArrayList<>();
    					NoLogin_PublicDevice.handler.sendEmptyMessage(10);
    				}										
									
					overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);      
					UserLogin.handler.sendEmptyMessage(10);

				}else if(msg.what == 3){/////////////////////重新打开登录界面并关闭当前界面
					
					

	                // Reloads the shared preferences and the screen size into LoadActivity before
	                // opening login, then finishes only this instance.
	                LoadActivity.settings = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);    
					DisplayMetrics dm = new DisplayMetrics();     
					getWindowManager().getDefaultDisplay().getMetrics(dm);     
					LoadActivity.width = dm.widthPixels;				
					LoadActivity.height = dm.heightPixels;				
					Intent intent = new Intent();
					intent.setClass(UserMainActivity.this, UserLogin.class);    
					Bundle mbundle = new Bundle(); 
                    intent.putExtras(mbundle);    
                    startActivity(intent);     
                    UserMainActivity.this.finish();
					
				}else if(msg.what == 4){
					// Requires restartapp to have run, since restart_app is otherwise null.
					restart_app.cancel();
				}else if(msg.what == 5){   
					// Clicking the third tab's indicator switches to the cloud screen through the
					// listener above, and the bar is then hidden.
					TabHost tabHost = getTabHost();        
					View mView2 = tabHost.getTabWidget().getChildAt(2); //获取Tab2对象    
					mView2.performClick();                         
					CloudHasBackState = 1;   //定义一个变量用来标记云存储界面返回是返回到装置界面	
					tabHost.getTabWidget().setVisibility(View.GONE);  //隐藏tab
					
				}else if(msg.what == 6){    //显示tab			
					TabHost tabHost = getTabHost();        
					// Despite the variable name this is the first tab, so the user lands on the
					// device list with the bar shown again.
					View mView2 = tabHost.getTabWidget().getChildAt(0); //获取Tab0对象    
					mView2.performClick();     
					CloudHasBackState = 0;   //定义一个变量用来标记云存储界面返回是返回到装置界面	
					tabHost.getTabWidget().setVisibility(View.VISIBLE);  //显示tab
				}  
				
			}
		};
	}
	
	/**
	 * The call order fixes the tab indices 0 to 3 that the listener and messages 5 and 6 use. The
	 * icons are then set by hand so the first tab, the default selection, starts out pressed.
	 */
	private void setTabs(Bundle bunde){
		addTab1("我的设备", R.drawable.tab_mydevice_press, MyDevice .class);     
		addTab2("公共设备", R.drawable.tab_public, PublicDevice.class);  
		addTab3("云存储", R.drawable.tab_cloud, OSS.class);
		addTab4("系统设置", R.drawable.tab_setting, Sys_SetPut.class);

		TabHost tabHost = getTabHost();
		
		View mView0 = tabHost.getTabWidget().getChildAt(0);
		imageView0 = (ImageView) mView0.findViewById(R.id.icon);
		imageView0.setImageResource(R.drawable.tab_mydevice_press);
		
		View mView1 = tabHost.getTabWidget().getChildAt(1);   
		imageView1 = (ImageView) mView1.findViewById(R.id.icon);      
		imageView1.setImageResource(R.drawable.tab_public);    
		
		View mView2 = tabHost.getTabWidget().getChildAt(2);      
		imageView2 = (ImageView) mView2.findViewById(R.id.icon);   
		imageView2.setImageResource(R.drawable.tab_cloud);  
		
		View mView3 = tabHost.getTabWidget().getChildAt(3);    
		imageView3 = (ImageView) mView3.findViewById(R.id.icon);       
		imageView3.setImageResource(R.drawable.tab_setting);  

	}
	/**
	 * 添加选项卡
	 * 
	 * @param labelId
	 * @param drawableId
	 * @param c
	 */
	private void addTab1(String labelId, int drawableId, Class<?> c) {
		// Each tab's content is an intent for class c with an empty extras bundle; the indicator
		// is inflated from tab_indicator with attachToRoot false so the TabHost can parent it.
		TabHost tabHost = getTabHost();
		Intent intent = new Intent(this, c);
		//传值到后面的Activity
		Bundle b = new Bundle();
		intent.putExtras(b);
		/*TabHost.TabSpec参数说明
		*1. tag:这个tab参数，并不是tab标签选项卡上的文本，而是用来对这个tab选项卡用编程的方式标记一个名字 
		*2. indicator:选项卡上显示的文本和图标。其中图标可有可无 
		*3. activity:当这个tab标签被点击时，转移到对应的activity（如果有的话） 
		*4. content:一般情况下是和setContent函数一起使用设置当前tab 
		*5. view:一般情况下作为setContent中的参数，来对当前的这个view进行处理（如果需要） */
		//TabHost.TabSpec:标签选项卡的一些属性设置，比如：标题，id，图标等
		TabHost.TabSpec spec = tabHost.newTabSpec("tab" +  labelId);

		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, getTabWidget(), false);   
		// 设置Tab“标签”的视图
		spec.setIndicator(tabIndicator);   
		 
		// 设置内容
		spec.setContent(intent);
		// 向TabHost中添加一个TabSpec对象
		tabHost.addTab(spec);   
	}
	
	/**
	 * Builds the tab exactly as addTab1 does.
	 */
	private void addTab2(String labelId, int drawableId, Class<?> c) {
		TabHost tabHost = getTabHost();
		Intent intent = new Intent(this, c);
		Bundle b = new Bundle();
		intent.putExtras(b);

		TabHost.TabSpec spec = tabHost.newTabSpec("tab" +  labelId);

		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, getTabWidget(), false);   

		spec.setIndicator(tabIndicator);   		 
		spec.setContent(intent);    
		tabHost.addTab(spec);   
	}
	
	/**
	 * Builds the tab exactly as addTab1 does.
	 */
	private void addTab3(String labelId, int drawableId, Class<?> c) {
		TabHost tabHost = getTabHost();
		Intent intent = new Intent(this, c);
		Bundle b = new Bundle();
		intent.putExtras(b);

		TabHost.TabSpec spec = tabHost.newTabSpec("tab" +  labelId);

		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, getTabWidget(), false);   

		spec.setIndicator(tabIndicator);   		 
		spec.setContent(intent);    
		tabHost.addTab(spec);   
	}
	
	/**
	 * Builds the tab exactly as addTab1 does.
	 */
	private void addTab4(String labelId, int drawableId, Class<?> c) {
		TabHost tabHost = getTabHost();
		Intent intent = new Intent(this, c);
		Bundle b = new Bundle();
		intent.putExtras(b);

		TabHost.TabSpec spec = tabHost.newTabSpec("tab" +  labelId);

		View tabIndicator = LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, getTabWidget(), false);   

		spec.setIndicator(tabIndicator);   		 
		spec.setContent(intent);    
		tabHost.addTab(spec);   
	}
		
 
	//====================拦截返回键，不退出当前界面=================
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returning true consumes the first back press, so back never leaves this screen; repeat
		// events from a held key pass to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//=========恢复时若数据已被清空，则重新启动应用===================
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// A null server address means the static state was lost while the activity was recreated,
		// so the app sets the kill flag, finishes and relaunches its launch activity with the task
		// above it cleared.
		if(LoadActivity.userserverAddr == null){
			KillState.killstate = 1;                     
			UserMainActivity.this.finish();
			Intent intent =getPackageManager().getLaunchIntentForPackage(getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//将新的activity之上的任务栈清空
			startActivity(intent);			
			}
	}   
			
	  //===========================定时重新获取地址以重启APP===============================================
		   public void restartapp(){   
			   // Each call creates a new timer whose task runs at once and then every 15000 ms,
			   // that is every 15 seconds, on the timer's own thread rather than the UI thread.
			   restart_app = new Timer();  
			   restart_app.schedule(new resPostTimer(), 0, 15000);   
		   }    
		   
		   class resPostTimer extends TimerTask   
		   {    
		   	public void run()   
		    {
			   // The restart state is reset before every address request, so each tick may trigger
			   // a fresh restart.
			   RestartApp.RestartAppState = 0; /////////////////////////////////设置重启状态为未重启           
			   RestartApp.GetAddress();   
		    }     
		   }   	
	 
	   /**
	     * 以最省内存的方式读取本地资源的图片
	     */
	    public static Bitmap readBitMap(Context context, int resId){
	        // inPurgeable and inInputShareable let the decoded pixels be dropped under memory
	        // pressure and rebuilt from the shared input.
	        BitmapFactory.Options opt = new BitmapFactory.Options();
	        opt.inPurgeable = true;
	        opt.inInputShareable = true;
	        //获取资源图片
	        InputStream is = context.getResources().openRawResource(resId);
	        // The stream is closed in finally even if decoding throws, and a failed close is
	        // ignored; decodeStream returns null when the data cannot be decoded.
	        try {
	            return BitmapFactory.decodeStream(is,null,opt);
	        } finally {
	            try {
	                is.close();
	            } catch (IOException e) {
	            }
	        }
	    }
	    
	    @Override 
	    public void onDestroy() {
	        
	        // The tab icons are cleared before the activity is torn down so they no longer hold
	        // their bitmaps.
	        imageView0.setImageBitmap(null);
	        imageView1.setImageBitmap(null);
	        imageView2.setImageBitmap(null);
	        imageView3.setImageBitmap(null);
	        
	        super.onDestroy();
	    }	    



	    /**
	     * 释放imageview显示的图片
	     * @param imageView
	     */
	    public static void releaseImageViewResouce(ImageView imageView) {
	        // A null view or a drawable that is not a BitmapDrawable leaves nothing to release.
	        if (imageView == null) return;
	        Drawable drawable = imageView.getDrawable();
	        if (drawable != null && drawable instanceof BitmapDrawable) {
	            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
	            Bitmap bitmap = bitmapDrawable.getBitmap();
	            // A bitmap that is already recycled is skipped; after recycling, the view still
	            // points at it, so the caller must give the view a new image before it draws
	            // again.
	            if (bitmap != null && !bitmap.isRecycled()) {
	                bitmap.recycle();
	            }
	        }
	    }
}
