/*
 * Runs the launch screen. onCreate reads saved preferences, fixes the screen to portrait, and
 * picks a layout: a four-page welcome pager on first run, or a loading image for normal launches
 * and for launches carrying a shared-link "temp_id" extra. A main-thread Handler acts as a state
 * machine keyed on message codes. Background work runs on java.util.Timer tasks: PostTimer
 * performs either the server-address fetch (request 3) or auto-login (request 2), while TimerOut
 * arms a timeout that posts message 12. Handler branches cancel those timers and then open the
 * next screen, show the update dialog, start the package download, or exit the process. Many
 * public static fields hold state that other classes read.
 */
package com.qualeno.cn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.activitylist.PublicWay;
import com.ds.mainTab.Front_login;
import com.ds.mainTab.UserLogin;
import com.ds.openApi.DsApi;
import com.ds.playVideo.PlayVideoSuface;
import com.ds.suppot.HomeKey;
import com.ds.suppot.ShowToast;
import com.ds.suppot.httpService;
import com.ds.sysSetPut.NewAbout;
import com.ds.userTab.testSuface;
import com.example.imageviewpage.wx_phone;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadActivity extends Activity{
	public static int thisActivityFishState = 0;
	public static String PubAddr = "";
	public static long ClickIntervalTime = 200;
	/**
	 * Reset to 0 on every onCreate.
	 */
	public static long LastClickInterval = 0;//记录上一次点击事件

	public static String  portal = "www.service.example";
	/**
	 * Filled in onCreate from the BankPortal preference. When that preference is empty,
	 * mySetCachePortal is used instead and is also written back to the preference.
	 */
	public static String portal_ip="";
	public static  String mySetCachePortal ="203.0.113.10";
	public static String WHOS = "Ds";
	public static String fileEx = "",fileNa = "";
	public static String userserverAddr = new String();
	public static String ssAddr= new String();
	public static int ssPort,cRecordPort,userserverPort,nvr_Port;
	private static final String TAG = "AutoUpdate";
	private static final int LOAD_DISPLAY_TIME = 1500;
	public static String cRecordAddr= new String();
	public static String nvr_Addr = new String();
	/**
	 * Loaded from the UPDATETIT preference and set to "yes" when that preference is empty. The
	 * update dialog's checkbox flips it between "yes" and "no", and the dialog saves it when
	 * dismissed.
	 */
	public static String updateState = "yes";
	public static int updateCacheCode = 0;
	public static boolean hasNewApk = false;
	/**
	 * Set to 1 by the update dialog's OK button and to 2 by openFile. The download thread's catch
	 * sets it back to 0.
	 */
	public static int DownloadIng = 0;//0:此时没下载，1：正在下载，2：下载完成
	public static String InActivity = "LoadActivity";
	public static String versionName = new String();
	public static String UpdateVersionName = new String();
	 public static int versionCode = 0;
	public static String updatetitle = new String();
	public static String  appversion; 
	/**
	 * Installed package's versionCode, filled by getVersion.
	 */
	public static int forceupdate,nowversionCode;
	public static  int reLoginfrom  = 0;
	/**
	 * Screen size in pixels, swapped in onCreate so that width is never larger than height.
	 */
	public static int width,height;
	public static String updateurl;//软件更新地址
	public static final String LOGINDTATE = "LOGIN";
	public static final String BankPortal = "BankPortal";
	public static final String SETTING_INFOS = "SETTING_Infos";
	public static final String UPDATETIT = "UPDATETIT";
	public static final String IsFirst = "";
	public static final String NAME = "NAME";
	public static final String PASSWORD = "PASSWORD";
	public static final String UpdateCacheCode = "UpdateCacheCode";
	/**
	 * Assigned in onCreate. Login and the dialog listeners read it, so they depend on onCreate
	 * having run.
	 */
	public static SharedPreferences settings;
	public static String Arg;
	public static String devListUrl, loginUrl, recordOss,devThumbUrl,devTFRrcordUrl,devReportInfoUrl,checkwxpid;
	public static String devGetCtrUrl, devSetCtrUrl, devOnlieUrl, devalarmconuttUrl, devalarmlistUrl,OssThumbUrl,wxsharelist,checkwxoss;
	public static String setUserInfo,getupubwxdev,getBindState,getBindid,  deleterecordoss;
	public static String setFeedBack,getUserInfo,sharerecordoss,delwxshare,pubDevListUrl,getdevbindlist;
	public static String  ChangePassWord,ChangeDevName;
	public static String devShareUrl,devMakeRecVideoUrl,devMakeSnapshotUrl,devGetChannel,devSetChannel,OssjpegUrl,sharelivetowx;
	public static String pubdevpress,deldevice;
	public static String getVcode;
	/**
	 * Created at the end of onCreate. Timer threads and dialog listeners post their results to it,
	 * so no PostTimer may be scheduled before it exists.
	 */
	public static Handler handler;
	private Bitmap bm_a, bm_b, bm_c, bm_d, welcome_bg,bm_bg;
	private ImageView imageA, imageB, imageC, imageD;
	public ImageView bg;
	public static DsApi dsApi ;
	int WIFITITSTATE = 0;
	/**
	 * Absolute path of the downloaded package. delFile removes the file at this path.
	 */
	private String currentFilePath = "",currentTempFilePath = "";
	/**
	 * One id is used to post, update and cancel the download notification, so every call replaces
	 * the same entry.
	 */
	int notification_id =19172439;
	/**
	 * Bytes read so far and the content length. size starts at 1, so a progress computation made
	 * before the length is known does not divide by zero.
	 */
	int count=0,size = 1;
	private AlertDialog mDialog;
	private String username ="",password ="";
	/**
	 * DevPostState is 1 while a PostTimer request is in flight; messages 1, 6 and 7 act only in
	 * that state. request selects the job PostTimer runs: 2 for login, 3 for the server-address
	 * fetch.
	 */
	int  DevPostState = 0,request=0;
	/**
	 * A cancelled java.util.Timer throws if it is scheduled again. For that reason, every path
	 * that reschedules creates a new Timer first.
	 */
	Timer PostTimer = new Timer(),out = new Timer();
	int  clearState = 0;
	public Timer wxexit = new Timer();
	/**
	 * 1 while wxexit holds a pending exit task, so the back key and message 50 know to cancel it.
	 */
	int wxexitState = 0;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	public static String packageName;//APP包名
	public HomeKey receiverHome = new HomeKey();
	/**
	 * Registered in onCreate and unregistered in onStop.
	 */
	public IntentFilter filterHome = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	/**
	 * Saved user name. A length over 1 sends the user to UserLogin; otherwise the user goes to
	 * Front_login.
	 */
	String lastname = "";
	String frist;
	TextView textview;
	
	public static File ImgCache;
	public static Context context;
	private IWXAPI api;
	/**
	 * The "temp_id" extra. Its prefix decides whether onCreate takes the shared-link loading path.
	 */
	public static String wechat_temp_id = "";
	/**
	 * Messages 20, 21 and 22 treat a pid longer than one character as a usable link.
	 */
	public static String  pid = "";
	public static int LogOffState = 0 ;
	public static String Pub_ResDid = "";
	public static String  PubAdminPassWord ="PUB_ADMIN_PASSWORD";
	public static String PubAdminUserName = "pubadmin";
	/**
	 * Message 22 opens the image screen only when this is non-null.
	 */
	public static Bitmap wxbmp= null;
	
	/**
	 * Window features are set first, then preferences and extras are read, then one of four
	 * branches runs: kill state, shared link, first run, or normal launch. The handler is created
	 * last, and the server-address fetch is scheduled only after it exists.
	 */
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);	
		 		 
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	     // requestWindowFeature must be called before any content is set, which is why every
	     // setContentView comes later.
	     this.requestWindowFeature(Window.FEATURE_NO_TITLE);     
	     this.getWindow().setFormat(PixelFormat.RGB_565);     
	     this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER); 
	     // Fills versionName and nowversionCode before anything else runs.
	     getVersion();//获取版本信息
	     dsApi = DsApi.getInstance();
	    LastClickInterval = 0;
	    settings = this.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
 		String portal_bak = settings.getString(BankPortal, "");
 		// 注册home键监听广播
 		registerReceiver(receiverHome, filterHome);
 		lastname = settings.getString(NAME, "");
 		InActivity = "LoadActivity";	
 		// Creates the WeChat SDK handle and registers the app id with it.
 		api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID",false);
 		api.registerApp("WECHAT_APP_ID");
 		wxexitState = 0;
 		// Each activity added to this list is finished by the back key and by message 50 before
 		// System.exit.
 		PublicWay.activityList.add(this);
    // Example: on first launch the preference is empty, so the default portal is saved and used.
    // Later launches read the saved value back.
    if(!portal_bak.equals("")){
    	portal_ip = portal_bak;
    }else{
    	 settings.edit().putString(BankPortal,mySetCachePortal).commit();
		 settings.edit().apply();
		 portal_ip = mySetCachePortal;
    }
    packageName = getPackageName();
	ImgCache = getExternalCacheDir();
	context = this;
	settings = this.getSharedPreferences(SETTING_INFOS, Context.MODE_PRIVATE);
	updateState = settings.getString(UPDATETIT, "");
	updateCacheCode = settings.getInt(UpdateCacheCode, 0);
	// A missing UPDATETIT value, as on a fresh install, reads as "" and becomes "yes".
	if (updateState.equals("")) updateState = "yes";
	frist = settings.getString(IsFirst, "");
	DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    width = dm.widthPixels;
    height = dm.heightPixels;
    // Example: a landscape reading of 1920x1080 becomes width 1080 and height 1920.
    if(width>height){
    int s = width;
    width = height;
    height = s;
    }
    getPackageName();
	 Bundle bundle =getIntent().getExtras();
     if(bundle!=null){
     	wechat_temp_id=bundle.getString("temp_id");
     	if(wechat_temp_id==null) wechat_temp_id = "";
     }
	 // KillState goes straight to UserLogin. request stays 0 here, so no PostTimer is scheduled
	 // below.
	 if(KillState.killstate == 1){
		 Intent intent = new Intent(); 
		intent.setClass(LoadActivity.this, UserLogin.class); 	 
		 overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); 
		startActivity(intent); 
	 }else if(wechat_temp_id!=null && !wechat_temp_id.equals("")&&
				(wechat_temp_id.startsWith("wx_live:") || wechat_temp_id.startsWith("wx_pub_live:") 
				|| wechat_temp_id.startsWith("wx_flv:")) || wechat_temp_id.startsWith("wx_jpg:")) {
		 // Taken when temp_id is non-empty and starts with wx_live:, wx_pub_live: or wx_flv:, or
		 // when it starts with wx_jpg:. The loading image is shown, and request 3 queues the
		 // server-address fetch.
		 setContentView(R.layout.load);
		 bg = (ImageView) findViewById(R.id.loading);
		 bg.setBackgroundDrawable(new BitmapDrawable(readBitMap(LoadActivity.this, R.drawable.loading)));
		 request = 3;
		 PostTimer = new Timer();
	 }else if(frist.equals("")){
		clearState = 1;
 		setContentView(R.layout.first_main);
		imageA = (ImageView) findViewById(R.id.a);
		imageB = (ImageView) findViewById(R.id.b);
		imageC = (ImageView) findViewById(R.id.c);
		imageD = (ImageView) findViewById(R.id.d);
		init();
		bm_a = readBitMap(LoadActivity.this, R.drawable.a);
		bm_b = readBitMap(LoadActivity.this, R.drawable.b);
		bm_c = readBitMap(LoadActivity.this, R.drawable.c);
		bm_d = readBitMap(LoadActivity.this, R.drawable.d);	
		welcome_bg = readBitMap(LoadActivity.this, R.drawable.welcome_bg);
		imageA.setImageBitmap(bm_a);
		imageB.setImageBitmap(bm_b);
		imageC.setImageBitmap(bm_c);
		imageD.setImageBitmap(bm_d);
		switchLayout.setBackgroundDrawable(new BitmapDrawable(welcome_bg));
 		}else{
 			// Normal launch: the loading image is shown, and request 3 queues the server-address
 			// fetch.
 			System.out.println("Login-----------------1");
 			clearState = 0;
			setContentView(R.layout.load);
			bg = (ImageView) findViewById(R.id.loading);
			Bitmap bm_bg = readBitMap(LoadActivity.this, R.drawable.loading);
			bg.setBackgroundDrawable(new BitmapDrawable(bm_bg));
			request = 3;
			PostTimer = new Timer();
 		}
	 // Most branches cancel PostTimer and out first, so a late timeout cannot post message 12
	 // after the screen has moved on. Messages 1, 6 and 7 also require DevPostState 1, so a reply
	 // that arrives after TimerOut has fired is ignored.
	 handler = new Handler(){ 
			public void handleMessage(Message msg){//更新界面		
				super.handleMessage(msg);
		      // Message 0 starts the update download. downloadTheFile returns as soon as its
		      // thread starts, and message 5 then lets login proceed while the download continues.
		      if(msg.what == 0){//下载文件	      		   	  
		    	nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				/*实例化Notification*/			
		    	 notification = new Notification(R.drawable.icon,"爱多客开始下载",System.currentTimeMillis());
		    	/*跳转到下载软件页面*/
		    	Intent intent = new Intent(LoadActivity.this,NewAbout.class);
		    	/*设置PendingIntent，这样当其他用户点击了notification状态栏后就能直接到该软件界面*/
		    	pendingIntent = PendingIntent.getActivity(LoadActivity.this,0,intent, 0);		
		    	// Initial 0% entry. Tapping it opens NewAbout through pendingIntent.
		    	notification.setLatestEventInfo(getApplicationContext(), "爱多客正在下载","当前下载进度0%",pendingIntent);				
				// FLAG_AUTO_CANCEL removes the entry when it is tapped.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				nm.notify(notification_id, notification);   
				downloadTheFile(updateurl);
				handler.sendEmptyMessage(5);
		      }else if(msg.what == 1){
		    	  if(DevPostState==1){
		    		  PostTimer.cancel();
		    		  DevPostState = 0;
		    		  out.cancel();
		    		  request = 2;
			    	  PostTimer = new Timer();
		         	  PostTimer.schedule(new PostTimer(), 0);
		    	  }
		      }else if(msg.what == 2){//跳转到用户登陆界面	  
		    	// Message 2 means no saved credentials. An empty or one-character lastname leads
		    	// to Front_login; anything longer leads to UserLogin.
		    	PostTimer.cancel();
				out.cancel();
				Intent intent;
				if(lastname.length()>1){
					intent = new Intent(LoadActivity.this, UserLogin.class);
				}else{
					intent = new Intent(LoadActivity.this, Front_login.class);
				}
				 startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); 
		      }else if(msg.what == 4){//更新提示  
		    	  // Message 4 stops both timers and shows the update dialog. The dialog's buttons
		    	  // continue the flow with message 0 or message 5.
		    	  PostTimer.cancel();
					out.cancel();
		    	 openUpdateDialog();
		      }else if(msg.what == 5){//发起登录请求
		    	// Message 5 starts login as request 2, with zero delay on a new Timer.
		    	PostTimer.cancel();
		    	DevPostState = 0;
				out.cancel();
		    	request = 2;
		    	PostTimer = new Timer();
    	         PostTimer.schedule(new PostTimer(), 0);
		      }else if(msg.what == 6){//跳转到用户登陆界面	
		    	  // Message 6 is a rejected login. The user returns to UserLogin and sees an error
		    	  // toast.
		    	  if(DevPostState==1){
		    		  PostTimer.cancel();
			   	      DevPostState = 0;
					  out.cancel();
					  Intent intent = new Intent(); 
					  intent.setClass(LoadActivity.this, UserLogin.class); 	 
					  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); 
					  startActivity(intent); 
					  Toast.makeText(LoadActivity.this, "用户名或密码错误", Toast.LENGTH_LONG).show();	
		    	 }
		      }else if(msg.what == 7){//跳转到主界面
		    	// Message 7 is a successful login. The saved username and password are passed to
		    	// UserMainActivity in the bundle.
		    	if(DevPostState==1){
		    	  PostTimer.cancel();
			   	  DevPostState = 0;
				  out.cancel();
				  settings = getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
				  Intent intent = new Intent(LoadActivity.this, UserMainActivity.class);				  
				  Bundle bundle = new Bundle();
				  bundle.putString("username",username);
				  bundle.putString("password",password);
				  intent.putExtras(bundle);	
				  startActivity(intent);
				  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); 
		    	}
		      }else if(msg.what == 12){//请求超时
			   		 // Message 12 is the timeout. For a shared link, the app exits 3000 ms later
			   		 // through exit and message 50. Otherwise UPDATETIT is saved as a non-empty
			   		 // value, so the next launch does not default updateState to "yes", and the
			   		 // user goes to UserLogin.
			   		 LoadActivity.this.getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
			   		 if( wechat_temp_id!=null&&!wechat_temp_id.equals("")){
			   			PostTimer.cancel();
			 			DevPostState = 0;
			 			out.cancel();
			 			ShowToast.Show( context, "网络异常，3秒后返回微信");
			 			wxexit = new Timer();
			 			wxexitState = 1;
			 			wxexit.schedule(new exit(),3000);
			   		 }else{
			   			 SharedPreferences settings = LoadActivity.this.getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
			   			 settings.edit().putString(UPDATETIT,UPDATETIT).commit();
					 	 settings.edit().apply();
			   			 PostTimer.cancel();
					   	 DevPostState = 0;
						 out.cancel();
			    		 Intent intent = new Intent(); 
			    		 intent.setClass(LoadActivity.this, UserLogin.class);
			   			 overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); 
			    		 startActivity(intent); 
			    		 Toast.makeText(LoadActivity.this, "网络异常,请稍后再试", Toast.LENGTH_LONG).show();
			   		 }
				}else if(msg.what == 13){//跳转到用户登陆界面
			      // Message 13 is no server available. It saves the same UPDATETIT value as a
			      // timeout and goes to UserLogin.
			      settings = LoadActivity.this.getSharedPreferences(SETTING_INFOS, MODE_PRIVATE);
			      settings.edit().putString(UPDATETIT,UPDATETIT).commit();
				  settings.edit().apply();
				  PostTimer.cancel();
				  DevPostState = 0;
				  out.cancel();
				  Intent intent = new Intent(); 
				  intent.setClass(LoadActivity.this, UserLogin.class); 	 
				  overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right); 
				  startActivity(intent); 
				  Toast.makeText(LoadActivity.this, "无可用服务器", Toast.LENGTH_SHORT).show();
				}else  if(msg.what == 20){
			    	// Message 20 opens testSuface with pid and is_bind "2". Without a usable pid,
			    	// the app exits after 3 seconds.
			    	PostTimer.cancel();
			    	DevPostState = 0;
			    	out.cancel();
			    	if(LoadActivity.pid.length()>1){
						Intent intent = new Intent(LoadActivity.this, testSuface.class);
						Bundle bundle = new Bundle();
						bundle.putString("devName", "");
						bundle.putString("devid", "");
						bundle.putString("pid", LoadActivity.pid);
						bundle.putString("vu", "");
						bundle.putString("is_bind", "2");
						intent.putExtras(bundle);
						LoadActivity.this.startActivity(intent);
			    	}else{
			    		ShowToast.Show( context, "分享链接失效，3秒后返回微信");
			    		wxexit = new Timer();
			    		wxexitState = 1;
			    		wxexit.schedule(new exit(),3000);
			    	}
			    }else  if(msg.what == 21){
			    	// Message 21 plays pid as the video URL. Without a usable pid, the app exits
			    	// after 3 seconds.
			    	PostTimer.cancel();
			    	DevPostState = 0;
			    	out.cancel();
			    	if(LoadActivity.pid.length()>1){
						Intent intent = new Intent(LoadActivity.this, PlayVideoSuface.class);					  
						Bundle bundle = new Bundle();
						bundle.putString("playUrl", LoadActivity.pid);
						intent.putExtras(bundle);	
						LoadActivity.this.startActivity(intent);
			    	}else{
			    		ShowToast.Show( context, "分享链接失效，3秒后返回微信");
			    		wxexit = new Timer();
			    		wxexitState = 1;
			    		wxexit.schedule(new exit(),3000);
			    	}
			    }else  if(msg.what == 22){
			    	// Message 22 has three outcomes: a usable pid with a bitmap opens wx_phone. A
			    	// usable pid without a bitmap, or no usable pid, shows a toast, clears temp_id
			    	// and exits after 3 seconds.
			    	PostTimer.cancel();
			    	DevPostState = 0;
			    	out.cancel();
			    	if(LoadActivity.pid.length()>1 && wxbmp!=null){
						Intent intent = new Intent(LoadActivity.this, wx_phone.class);					  
						Bundle bundle = new Bundle();
						intent.putExtras(bundle);	
						LoadActivity.this.startActivity(intent);
			    	}else if(LoadActivity.pid.length()>1 && wxbmp==null){
			    		ShowToast.Show( context, "加载失败,将在3秒后返回");
			    		wechat_temp_id = "";
			    		wxexit = new Timer();
			    		wxexitState = 1;
			    		wxexit.schedule(new exit(),3000);
			    		
			    	}else{
			    		ShowToast.Show( context, "分享链接失效,将在3秒后返回");
			    		wechat_temp_id = "";
			    		wxexit = new Timer();
			    		wxexitState = 1;
			    		wxexit.schedule(new exit(),3000);
			    	}
			    }else  if(msg.what == 50){
					// Message 50 is a full exit: it cancels any pending exit timer and both
					// request timers, finishes every listed activity, then ends the process.
					if(wxexitState ==1){
						wxexit.cancel();		
						wxexitState = 0;
					}
					DevPostState = 0;
					PostTimer.cancel();
					out.cancel();
					for(int i = 0 ;  i < PublicWay.activityList.size(); i++){
						if(null != PublicWay.activityList.get(i)){
							PublicWay.activityList.get(i).finish();
						}
					}	
					System.exit(0);
					return;
				}
  		};
	 };
	 // request is 3 only on the two loading-image branches. The first-run and kill branches leave
	 // it at 0.
	 if(request == 3){//handler就绪后获取服务器地址
		 PostTimer.schedule(new PostTimer(), 0);
	 }
	};
	
	/**
	 * The key listener returns true for home, search and back. This consumes those keys, so none
	 * of them can close the dialog.
	 */
	public void showRoundProcessDialog(Context mContext, int layout){
		OnKeyListener keyListener = new OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {			
				if (keyCode == KeyEvent.KEYCODE_HOME||keyCode == KeyEvent.KEYCODE_SEARCH||keyCode == KeyEvent.KEYCODE_BACK)
					return true;
				else
					return false;
				}
		};
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialog.setContentView(layout);
	}
	
    public void openOptionsDialog(String s){
		new AlertDialog.Builder(this).setMessage(s)
		 .setPositiveButton("确定",new DialogInterface.OnClickListener()
		 { 
		  // The click handler does nothing; the button's default dismissal closes the dialog.
		  public void onClick(DialogInterface dialoginterface, int i){		  
		 } })
		 .show(); 
    }

	/**
	 * Called from PostTimer.run, so the blocking sendGet runs on the timer thread. It posts 2 when
	 * either credential is missing, 7 when "state" is "1", and 6 otherwise. On a JSONException
	 * nothing is posted, so the out timer later posts 12.
	 */
	public void Login() {
		String lastpassword = settings.getString(PASSWORD,"");// 获取保存的密码
		System.out.println("Login--------1-----" + lastname);
		if (lastname.equals("") || lastpassword.equals("")) {
			handler.sendEmptyMessage(2);
		} else {
			username = lastname;
			password = lastpassword;
			System.out.println("Login--------2");
			// Only the user name is URI-encoded before it is placed in the query.
			String resp = httpService.sendGet(loginUrl, "username=" + Uri.encode(username)
					+ "&password=" + password);
			try {
				JSONObject recResponse = new JSONObject(resp);
				String s = recResponse.getString("state");
				System.out.println("Login--------3-----" + s);
				if (s.equals("1")) {
					handler.sendEmptyMessage(7);
				} else {
					handler.sendEmptyMessage(6);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs on the PostTimer thread as request 3.
	 */
	public void GetServerAddr(){
		GetAllServerAddress.getAllAddress();
	}
	
	/**
	 * Example: installed versionName "1.2" is stored as "V1.2". Any exception is ignored and
	 * leaves the earlier values in place.
	 */
	public void getVersion(){
		try{
		PackageManager manager = this.getPackageManager();
		PackageInfo info = manager.getPackageInfo(this.getPackageName(),0);
		versionName = "V"+info.versionName;
		nowversionCode = info.versionCode;
		}catch( Exception e){}
	}	
   
	Dialog dialog;
	  public void openUpdateDialog(){
		   // Sized with integer math. Example: width 1080 and height 1920 give 1080/4*3 = 810 by
		   // 960. Touches outside the dialog do not close it.
		   dialog = new  Dialog(LoadActivity.this, R.style.dialog);
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
			Window window = dialog.getWindow();
		    // A ColorDrawable with colour 0 is fully transparent, so only the inflated layout is
		    // visible.
		    window.setBackgroundDrawable(new ColorDrawable(0));
			View viewdig  = getLayoutInflater().inflate(R.layout.update_dialog_alert,null);	
			window.setContentView(viewdig, new ViewGroup.LayoutParams(width/4*3,height/2));
			dialog.setCanceledOnTouchOutside(false);
			Button ok = (Button) dialog.findViewById(R.id.yes);
			Button back = (Button) dialog.findViewById(R.id.no);
			TextView msgtit = (TextView) dialog.findViewById(R.id.msgtit);
			TextView msg = (TextView) dialog.findViewById(R.id.msg);
			msgtit.setText("V"+UpdateVersionName+"版本更新");
			msg.setText(updatetitle);
			final  ImageView notit = (ImageView) dialog.findViewById(R.id.notit);
			// Both buttons call dismiss, so this listener saves updateState and versionCode
			// whichever button is pressed.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	    	  public void onDismiss(DialogInterface dialog) {	    		  
	    		  LoadActivity.this.getSharedPreferences(SETTING_INFOS, MODE_PRIVATE).edit().putString(UPDATETIT,updateState).commit();
	    		  LoadActivity.this.getSharedPreferences(SETTING_INFOS, MODE_PRIVATE).edit().putInt(UpdateCacheCode, versionCode).commit();
	    		  settings.edit().apply();
	    		}
	    	  });
			// OK queues the download as message 0 and marks DownloadIng as 1.
			ok.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					dialog.dismiss();
					handler.sendEmptyMessage(0);
				    DownloadIng = 1;				
				}});
			// Back skips the update, queues login as message 5, and saves the checkbox choice.
			back.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					dialog.dismiss();
					handler.sendEmptyMessage(5);
					settings.edit().putString(UPDATETIT,updateState).commit();
				    settings.edit().apply();
				}});
			 // Example: with updateState "yes", a tap shows the checked image and stores "no"; a
			 // second tap reverses it.
			 notit.setOnClickListener(new OnClickListener(){
					public void onClick(View v) {
						if(updateState.equals("yes")) {notit.setImageResource(R.drawable.updatechecked);updateState = "no";}
						else	if(updateState.equals("no")) {notit.setImageResource(R.drawable.updatecheckbox);updateState = "yes";}
					}});
	  }
	 
	  public void showNotification(){ 
		  // Reposting under the same id updates the existing entry rather than adding a new one.
		  nm.notify(notification_id, notification);   
	    }

	/**
	 * Set by message 0. The progress runnable and openFile use these three fields, so message 0
	 * must run before either of them.
	 */
	NotificationManager nm;
	Notification notification;   
	PendingIntent pendingIntent;   
	/**
	 * @param strPath
	 * 设置currentFilePath
	 * 并启动一个线程来下载文件
	 */
	private void downloadTheFile(String strPath)
	{
		// Example: a path ending in "/files/app.APK" gives fileEx "apk". fileNa is then forced to
		// "ds", so the file is saved as ds.apk.
		final String strPaths = strPath;
		fileEx = strPaths.substring(strPaths.lastIndexOf(".")+1,
                strPaths.length()).toLowerCase();
		fileNa = strPaths.substring(strPaths.lastIndexOf("/")+1,
                strPaths.lastIndexOf("."));
		fileNa = "ds";
		try
		{
			currentFilePath = strPath;

	        //启动新线程下载软件
	        Runnable r = new Runnable()
	        {
	            public void run()
	            {
	                try
	                {
	                    // Any exception from the download, including a signature mismatch, lands
	                    // in this catch and sets DownloadIng to 0 without a message.
	                    doDownloadTheFile(strPaths);
	                }catch (Exception e1){ DownloadIng = 0;}
	            }
	        };
	        new Thread(r).start();
		}
		catch (Exception e)
		{
			DownloadIng = 0;
			Toast.makeText(this, "网络连接出错", Toast.LENGTH_SHORT).show();;
		}		
	}
	
	/** 
	 * @param strPath 
	 * @throws Exception 
	 * 如果下载的不是文件（URLUtil.isNetworkUrl(strPath)=false），直接返回 
	 * 链接有效，则获取URL的内容（使用URLConnection的API），如果返回null，抛出exception 
	 * 创建临时文件用来保存下载的内容（FileOutPutStream） 
	 * 如果打开文件失败，抛出异常 
	 */ 
	private void doDownloadTheFile(String strPath) throws Exception 
	{ 
	    // A non-network URL returns at once; nothing is downloaded and no notification is updated.
	    if (!URLUtil.isNetworkUrl(strPath)) 
	    { 
	        return; 
	    } 
	    else 
	    { 
	        URL myURL = new URL(strPath); 
	        URLConnection conn = myURL.openConnection(); 
	        conn.connect(); 
	        InputStream is = conn.getInputStream(); 
	         if (is == null){ 
	             throw new RuntimeException("stream is null");} 
	         // Created in the external storage root under the fixed name chosen by
	         // downloadTheFile.
	         final File myTempFile = createSDFile(fileNa + "." +fileEx); 
	         currentTempFilePath = myTempFile.getAbsolutePath(); 
	         FileOutputStream fos = new FileOutputStream(myTempFile); 
	         // Starts the progress loop on the main thread. The runnable re-posts itself every 500
	         // ms while count is below size.
	         handler.post(run);
	         size = conn.getContentLength(); 
	         // Reads in 128-byte chunks until read returns 0 or -1 at end of stream. count is
	         // shared with the progress runnable.
	         byte buf[] = new byte[128]; 
	         do 
	         { 
	            final int numread = is.read(buf); 
	            if (numread <= 0){ 
	                break; 
	            } 
	            
	            count += numread;
	            fos.write(buf, 0, numread);
	        } while (true); 
	       fos.close();
	       // The package is opened only if its signature matches the installed app. A mismatched
	       // file is deleted, and the IOException reaches the thread's catch.
	       if (!hasMatchingSignature(this, myTempFile)) {
	           myTempFile.delete();
	           throw new IOException("package signature does not match");
	       }
	       openFile(myTempFile);
	       try { 
	        	is.close(); 
	        } catch (Exception ex) { 
	        } 
	    } 
	 
	  } 
	  
	  
	/** Whether the package file is this app, signed as the installed one; NewAbout checks its download too. */
	public static boolean hasMatchingSignature(Context context, File apk) {
		// Returns false when the archive cannot be parsed, carries no signatures, or names another
		// package. Otherwise Arrays.equals requires the same count and order of equal signatures;
		// for example, installed [A] against archive [A, B] is false.
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	* 在SD卡上创建一个文件
	*/
	public File createSDFile(String fileName) throws IOException{
		// If a file already exists at this path it is kept, and the FileOutputStream that opens it
		// later truncates it.
		File file = new File(Environment.getExternalStorageDirectory() + "/"+fileName);
		if(file.exists())
			file.mkdirs();
		file.createNewFile();
		return file;
	}
	

	/**
	 * Percent is count*100/size. Example: 512000 of 2048000 bytes gives 25. At exactly 100 the
	 * title switches to the finished text, and once count reaches size the runnable stops
	 * re-posting.
	 */
	Runnable run = new Runnable() {

		@Override
		public void run() { 
			if(count*100/size!=100){
				notification.setLatestEventInfo(getApplicationContext(), "爱多客正在下载","当前下载进度"+(count*100/size)+"%",pendingIntent);	
			}else if(count*100/size== 100){
				notification.setLatestEventInfo(getApplicationContext(), "爱多客已经下载完成","当前下载进度"+(count*100/size)+"%",pendingIntent);	
				notification.flags = Notification.FLAG_AUTO_CANCEL;	
			}
			
			showNotification(); 
			if(count < size){
		      handler.postDelayed(run, 500);
			 }
			
		}
	};
	
	private void openFile(File f) 
	{   
		// Marks the download as complete, then hands the file to whatever app handles its MIME
		// type, in a new task.
		DownloadIng = 2;
		nm.cancel(notification_id);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);        
		intent.setAction(Intent.ACTION_VIEW);
		String type = getMIMEType(f); 
		intent.setDataAndType(Uri.fromFile(f), type);  
		startActivity(intent);
		nm.cancel(notification_id);
	} 
	
	public void delFile(){
		// With no download yet the path is empty, so no file exists at it and nothing is deleted.
		File myFile = new File(currentTempFilePath);
		if ( myFile.exists() ) { 
            myFile.delete(); 
		}
	}
	
	private String getMIMEType(File f) 
	{   
		String type="";
		String fName=f.getName();
		
		String end=fName.substring(fName.lastIndexOf(".")+1,fName.length()).toLowerCase(); 
		if(end.equals("m4a")||end.equals("mp3")||end.equals("mid")||
			end.equals("xmf")||end.equals("ogg")||end.equals("wav")) {
			type = "audio";   
	    } else if(end.equals("3gp")||end.equals("mp4")) { 
	    	type = "video"; 
	    } else if(end.equals("jpg")||end.equals("gif")||end.equals("png")||
	    		end.equals("jpeg")||end.equals("bmp")){ 
	    	type = "image"; 
	    }else if(end.equals("apk")) { 
	    	type = "application/vnd.android.package-archive";
	    }else{ 
	    	type="*"; 
	    } 
		if(end.equals("apk")) { 
		} else{ 
			type+="/*";
		} 
		return type; 
	 }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	 }

	/**
	 * Decodes the stream as GBK line by line and appends "\n" after each line. Example: "a\r\nb"
	 * becomes "a\nb\n". An IOException stops reading and returns the text gathered so far.
	 */
	public static String getUser(InputStream inputStream) {

		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(inputStream,"gbk");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}	
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {
		}	
		return sb.toString();
	}
	
//BEGIN-----------欢迎页面支持------------------------
	SwitchLayout switchLayout;
	int mViewCount;// 视图数量
	int mCurSel;// 当前视图ID
	ImageView[] mImageView;// 小圆点ImageView组
	LinearLayout linearLayout;// 小圆点的LinearLayout
	/**
	 * Entry button, visible only on page index 3.
	 */
	private ImageView in_app;


	/**
	 * Hides the entry button until the last page. Tapping it saves IsFirst as "No", so later
	 * launches skip the pager, then opens the login screen chosen by lastname.
	 */
	private void init() {
		// 初始化控件和相应事件
		switchLayout = (SwitchLayout) findViewById(R.id.switchLayoutID);
		linearLayout = (LinearLayout) findViewById(R.id.linerLayoutID);
		in_app = (ImageView)findViewById(R.id.in_app);
		in_app.setVisibility(View.INVISIBLE);
		in_app.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				settings.edit().putString(IsFirst,"No").commit();
				settings.edit().apply();
				Intent intent;
				if(lastname.length()>1){
					intent = new Intent(LoadActivity.this, UserLogin.class);
				}else{
					intent = new Intent(LoadActivity.this, Front_login.class);
				}
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				LoadActivity.this.startActivity(intent);
			}
		});
		// One dot per page. linearLayout must hold at least this many ImageView children.
		mViewCount = switchLayout.getChildCount();
		mImageView = new ImageView[mViewCount];
		for (int i = 0; i < mViewCount; i++) {
			// Each dot's tag is its page index, which MOnClickListener reads back.
			mImageView[i] = (ImageView) linearLayout.getChildAt(i);
			mImageView[i].setEnabled(true);
			mImageView[i].setOnClickListener(new MOnClickListener());
			mImageView[i].setTag(i);
		}

		mCurSel = 0;
		// A disabled dot marks the current page.
		mImageView[mCurSel].setEnabled(false);
		switchLayout.setOnViewChangeListener(new MOnViewChangeListener());
	}

	/**
	* 实现OnViewChangeListener的内部类
	*/
	private class MOnViewChangeListener implements  OnViewChangeListener
	{
		@Override
		public void onViewChange(int view) {
			if(view < 0)
				return ;
			if(mCurSel == view)
				return ;
			if(view >mViewCount-1 )
				LoadActivity.this.finish();
			setCurPoint(view);
		}
	}

	/**
	* 在点击小圆点时，切换屏幕视图
	*/
	private class MOnClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			// Moves the dots first, then scrolls the pager to the same page.
			int pos = (Integer)(v.getTag());
			setCurPoint(pos);
			switchLayout.snapToScreen(pos);
		}
	}

	private void setCurPoint(int pos) {
		// Example: moving from page 2 to page 3 re-enables dot 2, disables dot 3 and shows the
		// entry button.
		if (pos < 0 || pos > mViewCount - 1 || mCurSel == pos)
			return;
		mImageView[mCurSel].setEnabled(true);
		mImageView[pos].setEnabled(false);

		mCurSel = pos;
		if(pos==3){
			in_app.setVisibility(View.VISIBLE);
		}else{
			in_app.setVisibility(View.INVISIBLE);
		}
	}
	
//END-----------欢迎页面支持------------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back performs the same teardown as message 50 and ends the process. Other keys use the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if ( wxexitState==1 ) {	
				wxexit.cancel();
				wxexitState = 0;
			}
			DevPostState = 0;
			PostTimer.cancel();
			out.cancel();
			for (int i = 0 ;  i < PublicWay.activityList.size(); i++) {
				if (null != PublicWay.activityList.get(i)) {
					PublicWay.activityList.get(i).finish();
				}
			}
			System.exit(0);		
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Restarts the server-address fetch on a new Timer, because the previous one may already
		 // be cancelled.
		 request = 3;
		 PostTimer = new Timer();
		 PostTimer.schedule(new PostTimer(), 0);
	}
	
	public static   Bitmap readBitMap(Context context, int resId){
		  BitmapFactory.Options opt = new BitmapFactory.Options();
		  // inPurgeable and inInputShareable let the system reclaim the decoded pixels and decode
		  // them again from the kept input.
		  opt.inPurgeable = true;
		  opt.inInputShareable = true;
		  //获取资源图片
		  InputStream is = context.getResources().openRawResource(resId);
		  return BitmapFactory.decodeStream(is,null,opt);
	}

	/**
	 * Runs on the Timer thread. The timeout is armed before the blocking request, so a request
	 * that hangs still ends in message 12: 15000 ms for a shared link, 12000 ms otherwise.
	 */
	class PostTimer extends TimerTask {
		public void run() {
			DevPostState = 1;
			out = new Timer();
			if( wechat_temp_id!=null&&!wechat_temp_id.equals("")){
				out.schedule(new TimerOut(), 15000);
			}else{
				out.schedule(new TimerOut(), 12000);
			}
			// Any request value other than 2 or 3 does nothing.
			switch (request) {
			case 2:
				Login();
				break;
			case 3:
				GetServerAddr();				
				break;
			}
		}
	}
	
	class TimerOut extends TimerTask {
		public void run() {
			// Clearing DevPostState makes the handler ignore a later reply carrying message 1, 6
			// or 7.
			DevPostState = 0;
			handler.sendEmptyMessage(12);
		}
	}
	
	class exit extends TimerTask {
		public void run() {
			// Posts message 50, the full exit, from the Timer thread.
			handler.sendEmptyMessage(50);
		}
	}
	
	/**
	 * Performs a blocking name lookup and returns the textual address, or "" when the host cannot
	 * be resolved.
	 */
	public static String GetInetAddress(String host) {
		String IPAddress = "";
		InetAddress address;
		try {
			address = InetAddress.getByName(host);
			IPAddress = address.getHostAddress();
		} catch (UnknownHostException e) {
			IPAddress = "";
		}
		return IPAddress;
	}
	
	public void onPause() {	
		super.onPause();
	}
	
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		try {
			// The receiver is unregistered first. On the loading-image path the welcome bitmaps
			// were never decoded, so the first isRecycled check throws and the empty catch ends
			// the cleanup at that point.
			unregisterReceiver(receiverHome);
			// 释放图片资源
			if (!bm_a.isRecycled()) {
				bm_a.recycle();
				imageA.setImageBitmap(null);
			}
			if (!bm_b.isRecycled()) {
				bm_b.recycle();
				imageB.setImageBitmap(null);
			}
			if (!bm_c.isRecycled()) {
				bm_c.recycle();
				imageC.setImageBitmap(null);
			}
			if (!bm_d.isRecycled()) {
				bm_d.recycle();
				imageD.setImageBitmap(null);
			}
			if (!welcome_bg.isRecycled()) {
				switchLayout.setBackgroundDrawable(null);
				welcome_bg.recycle();
			}
			if (!bm_bg.isRecycled()) {
				bm_bg.recycle();
				bg.setImageBitmap(null);
			}
		} catch (Exception e) {
			
		}
	}
}
