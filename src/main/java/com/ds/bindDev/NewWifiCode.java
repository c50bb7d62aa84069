/*
 * Lets the user send Wi-Fi credentials and then a server-issued bind code to a device as sound,
 * and waits for the server to confirm that a device was bound. onCreate fills in the connected
 * SSID and its saved password, then fetches the bind code once on a timer thread. Each button
 * starts a chain of TimerTasks that set the music volume and play the sound through
 * LoadActivity.dsApi: a speaker chain, or a headset chain that plays an extra pass first. Worker
 * threads report back only through the static handler, using integer message codes. The shared
 * flags PlayState, backState, postState and the per-timer state ints decide which actions and
 * cancellations are allowed.
 */
package com.ds.bindDev;

import android.net.Uri;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.suppot.HeadsetPlugReceiver;
import com.ds.suppot.ShowToast;
import com.ds.suppot.httpService;
import com.ds.userTab.MyDevice;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.UserMainActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Many timers and flags are static, so a second instance of this screen shares and overwrites
 * them; every cancel in this class is guarded by its matching state int being 1.
 */
public class NewWifiCode extends Activity{
	private TextView button_logoff;
	private EditText wifiname;
	private EditText wifipassword;
	private LinearLayout linearLayout;
	private Button conn_wifi;
	private Button bindDev;
	private ImageView wifigif;
	private ImageView bindgif;
	private ImageView sel_wifi;
	private LinearLayout edit_text_bg;
	/**
	 * Created by showRoundProcessDialog; mDialogState is 1 only while it has not yet been
	 * dismissed by message 4.
	 */
	private Dialog mDialog = null;
	private int mDialogState = 0;
	Bitmap wifi_sig;
	Bitmap line_sig;	
	Context context;
	Dialog titdialog;
	/**
	 * Static so the TimerTask threads can post to it; all view changes they cause run here on the
	 * main thread.
	 */
	public static Handler handler;
	/**
	 * Set to 1 by the first run of Post, not when PostTimer is created, and reset to 0 wherever
	 * PostTimer is cancelled.
	 */
	public int postState = 0;
	public static Timer PostTimer; 
	long firstTime = 0;
	public static Timer BindidTimer;
	WifiInfo info;
	SharedPreferences settings;
	String sp_wifiname;
	String[] m;
	int i = 0;
	int wifiState = 0;
	String bindid = "";
	public static boolean BindState = false;
	public static String BindDevID = "";
	public static Timer timer = new Timer();
	String servicebindid = "";
	int imgState = 0;
	public static Timer wifigifTimer;
	public static Timer linegifTimer;
	int sigState = 0;
	int lineState = 0;
	public static Timer wifiBtn;
	int wifibtnState = 0;
	public static Timer playbind; //放绑定码
	public static int playbindState = 0; //线程是否开启
	public static Timer playwifi;  //放WIFI码
	public static int playwifiState = 0;  
	public static Timer playbindam; //放绑定码
	public static int playbindamState = 0; //线程是否开启
	public static Timer playwifiam;  //放WIFI码
	public static int playwifiamState = 0; 
	public static Timer bindBtn; 
	int bindbtnState = 0; 
	int wifisleepsize = 0;
	int bindsleepsize = 0;
	AudioManager mAudioManager;
	/**
	 * Fraction of the maximum music volume that PlayBind and PlayWifi use while a wired headset is
	 * plugged in.
	 */
	double music = 0.5;
	/**
	 * 1 while a sound sequence is playing; back navigation is ignored until message 9 or 12 resets
	 * it to 0.
	 */
	int PlayState = 0;
	String SSID;
	/**
	 * 1 only after GetBindid has obtained a non-empty bind code; message 9 re-enables the bind
	 * button only in that case.
	 */
	int bindconn = 0;
	/**
	 * Set to 1 once the user leaves, so the click handlers do nothing while the activity is
	 * finishing.
	 */
	int backState = 0; 
	HeadsetPlugReceiver headsetPlugReceiver;
	 public RadioButton mRadiotext, mRadiourl, mRadiosms, mRadioemail, mRadioname;
	 public RadioGroup mRadioGroup1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_wificode);
		context = this;
		
		// Registered here and unregistered in onDestroy, so the two must stay paired.
		registerHeadsetPlugReceiver();
		
		
		LoadActivity.InActivity = "NewWifiCode";
		LoadActivity.dsApi.createAudio();
		mAudioManager = (AudioManager) getSystemService(
                Context.AUDIO_SERVICE);
		
		
		// Resets per-screen state, including the bind result shared through MyDevice, before any
		// timer can run.
		PlayState = 0;
		backState = 0;
		bindid = "";
		servicebindid = "";
		MyDevice.bindDevid = "";
		
		findViews();
		setListensers();
		
		// The bind button stays disabled with a "checking network" label until message 0 reports
		// the GetBindid result.
		bindDev.setBackgroundResource(R.drawable.arg_btn_no);
		bindDev.setText("正在检查网络,请稍后");
		
		
		i = 1;
		
		// Maps each SSID to the last password entered for it; conn_wifi_click writes these
		// entries.
		settings = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
		info = getInfo();
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);   
        	NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
         
			wifipassword.requestFocus();
			
        	// The name and password are filled in only when Wi-Fi is connected; otherwise both
        	// fields stay as the layout defines them.
        	if (mWifi.isConnected()) {
        		SSID = info.getSSID();
        		wifiname.setText(SSID);
    			// Strips one leading and one trailing quote that the platform puts around UTF-8
    			// SSIDs, e.g. "\"Home\"" becomes "Home"; an unquoted name is left alone.
    			if (info != null && !info.equals("")) {
    		   	    SSID = info.getSSID();
    		   	    if (SSID != null) {
    		   	    	 // 去掉SSID两端的引号
    		   	    	 if (SSID.toString().substring(0, 1).equals("\"")) {
    		   	    		 SSID = SSID.substring(1, SSID.length());
    		   	    	 }
    		   	    	if (SSID.toString().substring(SSID.length() - 1,SSID.length()).equals("\"")) {
    		   	    		SSID = SSID.substring(0,SSID.length()-1);
     		   	    	}
    		   	    }
    	   	    }
    	   	    
        		wifiname.setText(SSID);
        		String 	WIFIPASS = settings.getString(SSID, "");
         	    if (WIFIPASS==null || WIFIPASS.equals("")){
         	    
         	    }else{
         	    	wifipassword.setText(WIFIPASS);
         	    	wifipassword.setSelection(wifipassword.length());
         	    }
         	    
        	}
        	
		
		
		handler = new Handler() {
			public void handleMessage(Message message) {
				super.handleMessage(message);
				// Result of GetBindid: an empty bindid, whether from a state other than 1 or from
				// a parse failure, shows a network error and keeps binding disabled.
				if (message.what == 0) { //检查服务器获取绑定码线程
					if (bindid.length()<1){
						bindDev.setBackgroundResource(R.drawable.arg_btn_no);
						bindDev.setClickable(false);
						bindDev.setText("网络异常");
						bindconn = 0;
					}else{
						bindDev.setBackgroundResource(R.drawable.arg_btn);
						bindDev.setClickable(true);
						bindDev.setText("设备绑定");
						bindconn = 1;
					}
				}else if (message.what == 1){ //绑定设备成功
					Toast.makeText(NewWifiCode.this, "设备绑定成功:"+MyDevice.bindDevid,Toast.LENGTH_LONG).show();
					  int hasDev = 0;   //判断是已绑定还是未绑定
					  for(int i=0;i < MyDevice.dataArray.size();i++){
						  if (MyDevice.dataArray.get(i).getDevid().equals(MyDevice.bindDevid)){
							  MyDevice.dataArray.get(i).setIsbind("1");
								 hasDev = 1;
							 	break;
					    	}	
					   }
			
					  // Device not in the list: MyDevice gets message 4 and polling stops, but
					  // this screen stays open; a listed device instead closes the screen after
					  // sending MyDevice message 3.
					  if (hasDev == 0){
						  MyDevice.WIFIconnet = 1;
						  MyDevice.handler.sendEmptyMessage(4);
						  if (postState == 1) { //停止获取绑定的线程
							 postState = 0;
							 PostTimer.cancel();
						 }
						  
						  return;
					 }

					 PlayState = 0;
					 BindidTimer.cancel();
					 LoadActivity.dsApi.destoryAudio();
					 MyDevice.handler.sendEmptyMessage(3);
					 finish();
					 overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					
				}else if (message.what == 2){ // 设置音量为最大音量的70%
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							(int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.7),
							AudioManager.FLAG_PLAY_SOUND);
					sigState = 0;
					imgState = 2;
					lineState = 0;
					
					wifigif.setImageBitmap(wifi_sig);
					bindgif.setImageBitmap(wifi_sig);			
				}else if (message.what == 3){ // 设置音量，最高
					
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 1,
								AudioManager.FLAG_PLAY_SOUND);
					
					
					sigState = 0;
					lineState = 0;
					imgState = 3;
					
					wifigif.setImageBitmap(line_sig);
					bindgif.setImageBitmap(line_sig);		
				}else if (message.what == 4){ // 复位按钮状态
					  try{
						  
						  if (mDialogState == 1) {
				             	mDialog.dismiss(); 
				             	mDialogState = 0;
				             }
						  
						  
							  wifigifTimer.cancel();
								  conn_wifi.setBackgroundResource(R.drawable.arg_btn);
								  conn_wifi.setClickable(true);
								  bindDev.setBackgroundResource(R.drawable.arg_btn);
								  bindDev.setClickable(true);
							  
						  } catch (Exception e) {
						                
						 }
					} else if(message.what == 9){
						if (bindconn==1){
						bindDev.setBackgroundResource(R.drawable.arg_btn);
						bindDev.setClickable(true);
						}
						conn_wifi.setBackgroundResource(R.drawable.arg_btn);
						conn_wifi.setClickable(true);
						PlayState = 0;
					}
					else if(message.what == 12){	
					if (postState == 1) { //停止获取绑定的线程
						 postState = 0;
						 PostTimer.cancel();
					 }
					 
						 PlayState = 0;
						 BindidTimer.cancel();
						 LoadActivity.dsApi.destoryAudio();
					     finish();
					     overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
					else if(message.what == 99){	
						wifipassword.setText("");
						SSID = Sel_WIFI.last_sel_wifi;
						wifiname.setText(SSID);
						
						String 	WIFIPASS = settings.getString(SSID, "");
	         	    	if (WIFIPASS==null || WIFIPASS.equals("")){
	         	    
	         	    	}else{
	         	    		wifipassword.setText(WIFIPASS);
	         	    	}	
						
					}
			}
		
		};
		// Runs GetBindid once, immediately, off the main thread, because it performs a blocking
		// HTTP request.
		BindidTimer = new Timer();
		BindidTimer.schedule(new GetBindid(), 0);
		
		wifi_sig = readBitMap(context, R.drawable.wifi_sig); 
		line_sig = readBitMap(context, R.drawable.line_sig); 
		if (mAudioManager.isWiredHeadsetOn()){
			wifigif.setImageBitmap(line_sig);
			bindgif.setImageBitmap(line_sig);				
		}else{
			wifigif.setImageBitmap(wifi_sig);
			bindgif.setImageBitmap(wifi_sig);		
		}
	}
	
	
	/**
	 * Asks the server for a bind code with the logged-in user's credentials; a reply with state 1
	 * stores it in bindid, any other state clears it.
	 */
	class GetBindid extends java.util.TimerTask {		
		public void run() {
			
			  String resp=httpService.sendGet(LoadActivity.getBindid,"username=" + Uri.encode(UserMainActivity.username_c) +
  					  "&password=" + UserMainActivity.password_c);
			
			    try {
			    	JSONObject jsonObject = new JSONObject(resp);
			    	if (jsonObject.getInt("state") == 1){
			    		bindid = jsonObject.getString("bindid");
			    	}else{
			    		bindid = "";
			    	}		    	
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			    
			    try{
			    	handler.sendEmptyMessage(0);
	       	  }catch(Exception e){
	       		  
	       	  }
			
		}
	}
	
	
	
	/**
	 * Returns the current connection info from WifiManager; onCreate reads its SSID.
	 */
	private WifiInfo getInfo() {
      WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
      WifiInfo info = wifi.getConnectionInfo();
      return info;
      
		}
	
  private void findViews() {
	    
	    linearLayout = (LinearLayout) findViewById(R.id.wificode);
	    
	    button_logoff = (TextView) findViewById(R.id.back);
	    wifiname = (EditText) findViewById(R.id.wifiname);
	    wifipassword = (EditText) findViewById(R.id.wifipass);
	    conn_wifi = (Button) findViewById(R.id.conn_wifi);
	    bindDev = (Button) findViewById(R.id.bindev);
	    wifigif = (ImageView)findViewById(R.id.wifigif);
	    bindgif = (ImageView)findViewById(R.id.bindgif);
	    sel_wifi = (ImageView)findViewById(R.id.sel_wifi); 
	    
	    edit_text_bg = (LinearLayout) findViewById(R.id.edit_bg);
	}

	/**
	 * The layout's root view takes a touch listener so that tapping outside the fields hides the
	 * keyboard.
	 */
	private void setListensers() {
		
		button_logoff.setOnClickListener(logoff);
		conn_wifi.setOnClickListener(conn_wifi_click);
		bindDev.setOnClickListener(bindDev_click);
		linearLayout.setOnTouchListener(imms); //隐藏键盘
		sel_wifi.setOnClickListener(sel_wifi_click);
	}
	
	/**
	 * Opens the Wi-Fi picker only when Wi-Fi is connected; the chosen name is later read from
	 * Sel_WIFI.last_sel_wifi by message 99.
	 */
	private View.OnClickListener sel_wifi_click = new View.OnClickListener() {
		public void onClick(View v) {		
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (mWifi.isConnected()) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("from", 1); 
				intent.putExtras(bundle);
				intent.setClass(NewWifiCode.this,com.ds.bindDev.Sel_WIFI.class);
				startActivityForResult(intent, 0);
		
			} else {
				ShowToast.Show(context, "请打开WIFI后重试");
				return;
			}

		}
	
	};

	/**
	 * Leaving is refused while a sound plays; otherwise it stops the poll and bind timers and
	 * releases the audio created in onCreate.
	 */
	private View.OnClickListener logoff = new View.OnClickListener() {
		public void onClick(View v) {
			   if (PlayState == 0){
			       backState = 1;
			       if (postState == 1) { //停止获取绑定的线程
					 postState = 0;
					 PostTimer.cancel();
				 }
				 BindidTimer.cancel();
				 LoadActivity.dsApi.destoryAudio();
				 finish();	
				 overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			   }
		}
	};
	
	
	
	private View.OnClickListener conn_wifi_click = new View.OnClickListener() {
		
		@SuppressLint("CommitPrefEdits")
		public void onClick(View v) {
			// Saves the typed password under the current SSID, so the next visit to the same
			// network pre-fills it.
			if (backState == 0){
		
			settings.edit().putString( SSID,wifipassword.getText().toString()).commit();
		    settings.edit().apply();
			// Both buttons are disabled until message 4 re-enables them 2 s later, or message 9
			// does so when playback ends.
			conn_wifi.setBackgroundResource(R.drawable.arg_btn_no);
			conn_wifi.setClickable(false);
			bindDev.setBackgroundResource(R.drawable.arg_btn_no);
			bindDev.setClickable(false);
			
			
			wifigifTimer = new Timer();
		    wifigifTimer.schedule(new wifigif(), 2000);	
		    
			showRoundProcessDialog(NewWifiCode.this, R.layout.wifi_code_gif);
			
			PlayState = 1;
			// With a headset, PlayWifiam plays first and then starts PlayWifi; without one,
			// PlayWifi plays alone.
			if (mAudioManager.isWiredHeadsetOn()){
				playwifiam = new Timer();
				playwifiamState = 1;	
				playwifiam.schedule(new PlayWifiam(), 0);							
			}else{
				playwifi = new Timer();
				playwifiState = 1;	
				playwifi.schedule(new PlayWifi(), 0);
			}
			
			}
		}
	};
		
	/**
	 * Plays the bind code the same way conn_wifi_click plays the credentials, and also starts
	 * polling the server for the bind result.
	 */
	private View.OnClickListener bindDev_click = new View.OnClickListener() {
		
		public void onClick(View v) {
			if (backState == 0){
			conn_wifi.setBackgroundResource(R.drawable.arg_btn_no);
			conn_wifi.setClickable(false);
			bindDev.setBackgroundResource(R.drawable.arg_btn_no);
			bindDev.setClickable(false);
		    
			wifigifTimer = new Timer();
		    wifigifTimer.schedule(new wifigif(), 2000);	
		    
			showRoundProcessDialog(NewWifiCode.this, R.layout.wifi_code_gif);
			
			PlayState = 1;
			if (mAudioManager.isWiredHeadsetOn()){
				playbindam = new Timer();
				playbindamState = 1;	
				playbindam.schedule(new PlayBindam(), 0);						
			}else{
				playbind = new Timer();
				playbindState = 1;	
				playbind.schedule(new PlayBind(), 0);	
			}
			
			// The guard only checks postState, which Post sets on its first run; PostTimer then
			// asks every 1000 ms until it is cancelled.
			if (postState == 0) { //开始每秒查询绑定状态
				 PostTimer = new Timer();
				 PostTimer.schedule(new Post(), 0, 1000);
			 }
	
			}
		}
	};
	
	/**
	 * Returning true consumes the touch after hiding the keyboard.
	 */
	private View.OnTouchListener imms = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			HidKeyBord(wifipassword);
			return true;
		} 

	};
	
	/**
	 * Returns true for every key, so the default back handling never runs; the screen closes only
	 * when the first back press arrives while nothing is playing.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK && event.getRepeatCount() == 0) {	
			if (PlayState == 0){
				 backState = 1;
			       if (postState == 1) { //停止获取绑定的线程
					 postState = 0;
					 PostTimer.cancel();
				 }
				 BindidTimer.cancel();
				 LoadActivity.dsApi.destoryAudio();
				 finish();	
				 overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			   }
		}
		return true;
	}
	
	 /**
	  * The key listener swallows Home, Search and Back, so the user cannot dismiss the dialog; it
	  * is closed only by message 4.
	  */
	 public void showRoundProcessDialog(Context mContext, int layout) {
		  DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			   public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			    if (keyCode == KeyEvent.KEYCODE_HOME
			    	|| keyCode == KeyEvent.KEYCODE_SEARCH 
			    	|| keyCode == KeyEvent.KEYCODE_BACK) {
			     return true;
			    }
			    return false;
			   }
			  };
		  mDialog = new AlertDialog.Builder(mContext).create(); 
		  mDialog.setOnKeyListener(keyListener);
		  mDialog.show();
		  mDialogState = 1;
		  // The custom layout is set after show(), once the dialog window exists.
		  mDialog.setContentView(layout);	 	 	
  	  }	 
	 public void show_gif_pop() {
		
	    
		} 
	 
	 /**
	  * Hides the keyboard only when the window's soft input mode is unspecified; any other mode
	  * leaves it as is.
	  */
	 public void HidKeyBord(EditText et) {
			int mode = getWindow().getAttributes().softInputMode;
			if (mode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			}
		}
	 
	 /**
	  * Cancels every playback timer whose state flag is 1 and the poll timer, then drops drawables
	  * and bitmaps so the views release their images.
	  */
	 public void onDestroy() {
			
		 PlayState = 0;
		 
		 if (playwifiamState == 1) {
			 playwifiamState = 0;
			 playwifiam.cancel();
		 }
		 
		 if (playbindState == 1){
			 playbind.cancel();
			 playbindState = 0;
		 }
		 if (playbindamState == 1) {
			  playbindam.cancel();
			  playbindamState = 0;
		 }
		if (playwifiState == 1) {
			 playwifiState = 0;
			 playwifi.cancel();
		}
		if (postState == 1) { //停止获取绑定的线程
			postState = 0;
			PostTimer.cancel();
		}
		 
		 edit_text_bg.setBackgroundResource(0);
		 conn_wifi.setBackgroundResource(0);
		 bindDev.setBackgroundResource(0);
		 wifigif.setImageBitmap(null);
		 bindgif.setImageBitmap(null);
		 sel_wifi.setImageBitmap(null);
		 unregisterReceiver(headsetPlugReceiver);
		 
		 
		 super.onDestroy();
		}
	 
	 /**
	  * Sets the music volume, plays the bind code through the speaker path, waits for it to finish
	  * and then reports through message 9.
	  */
	 class PlayBind extends TimerTask {		
			public void run() {
				// With a headset the target is max * music, e.g. 15 * 0.5 gives 7; otherwise max *
				// 0.7 gives 10. The 2 s wait happens only when the volume had to change.
				if (mAudioManager.isWiredHeadsetOn()){
					int a = mAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					int b = (int) (mAudioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * music);
					if (a!=b){
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								(int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * music),
								AudioManager.FLAG_PLAY_SOUND);		
						try{
							Thread.sleep(2000);
			  		       }catch(InterruptedException e){
			  		      }
					}	
				}else{
					int a = mAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					int b = (int) (mAudioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.7);
					if (a!=b){
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								(int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.7),
								AudioManager.FLAG_PLAY_SOUND);		
						try{
							Thread.sleep(2000);
			  		       }catch(InterruptedException e){
			  		      }
					}	
				}
				// If playback was stopped meanwhile, bindsleepsize keeps its previous value, so
				// the wait below uses the last duration, 0 on the first run, plus 500 ms.
				if (PlayState == 1){
					bindsleepsize = LoadActivity.dsApi.send_bind_ap(bindid);
				}
				 try{
						// The value returned by send_bind_ap is used as a duration in
						// milliseconds, extended by 500 ms before playback counts as done.
						Thread.sleep(bindsleepsize+500);
		  		 }catch(InterruptedException e){			     
		  		}  
				// Each playback uses its own one-shot Timer, cancelled here after the task
				// finishes so its thread ends.
				if (playbindState == 1){
					playbind.cancel();
					playbindState = 0;
				}
			    if (PlayState == 1){
			    	handler.sendEmptyMessage(9);
			    }
				
			}
	 }
	 
	 /**
	  * Same sequence as PlayBind, but plays the Wi-Fi name and password read from the fields on
	  * this worker thread.
	  */
	 class PlayWifi extends TimerTask {		
			public void run() {
				if (mAudioManager.isWiredHeadsetOn()){
					int a = mAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					int b = (int) (mAudioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * music);
					if (a!=b){
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								(int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * music),
								AudioManager.FLAG_PLAY_SOUND);		
						try{
							Thread.sleep(2000);
			  		       }catch(InterruptedException e){
			  		      }
					}	
				}else{
					int a = mAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					int b = (int) (mAudioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.7);
					if (a!=b){
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								(int) (mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.7),
								AudioManager.FLAG_PLAY_SOUND);		
						try{
							Thread.sleep(2000);
			  		       }catch(InterruptedException e){
			  		      }
					}	
				}
				if (PlayState == 1){
					wifisleepsize = LoadActivity.dsApi.send_wifi_ap(wifiname.getText().toString(), wifipassword.getText().toString());
				}	
				try{
						Thread.sleep(wifisleepsize+500);
		  		    }catch(InterruptedException e){			     
		  		}  
				if (playwifiState == 1) {
					playwifiState = 0;
					playwifi.cancel();
				}
				if (PlayState == 1){
			    	handler.sendEmptyMessage(9);
			    }
			}
	 }
	 
	 /**
	  * Headset path: full volume, then send_bind_am, then chains a new PlayBind, which adjusts the
	  * volume again and plays the send_bind_ap pass.
	  */
	 class PlayBindam extends TimerTask {		
			public void run() {
				
					int a = mAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					int b =  mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 1;
					if (a!=b){
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 1,
								AudioManager.FLAG_PLAY_SOUND);		
						try{
							Thread.sleep(2000);
			  		       }catch(InterruptedException e){
			  		      }
					}	
				
			
				if (PlayState == 1){
					bindsleepsize = LoadActivity.dsApi.send_bind_am(bindid);
				}
				 try{
					 	
						Thread.sleep(bindsleepsize+500);
					
		  		 }catch(InterruptedException e){			     
		  		}  
				// Message 9 is never posted from here; it comes from the chained PlayBind once the
				// second pass ends.
				if (PlayState == 1){
					playbind = new Timer();
					playbindState = 1;	
					playbind.schedule(new PlayBind(), 0);	
				}
				if (playbindamState == 1) {
				  playbindam.cancel();
				  playbindamState = 0;
				}
			}
	 }
	 
	 /**
	  * Headset path for the credentials: plays send_wifi_am at full volume, then chains PlayWifi
	  * for the second pass and its message 9.
	  */
	 class PlayWifiam extends TimerTask {		
			public void run() {
				
					int a = mAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					int b = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 1;
					if (a!=b){
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
								mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 1,
								AudioManager.FLAG_PLAY_SOUND);		
						try{
							Thread.sleep(2000);
			  		       }catch(InterruptedException e){
			  		      }
					}	
				
				if (PlayState == 1){
					wifisleepsize = LoadActivity.dsApi.send_wifi_am(wifiname.getText().toString(), wifipassword.getText().toString());
				}	
				try{
						Thread.sleep(wifisleepsize+500);
		  		    }catch(InterruptedException e){			     
		  		}  
				if (PlayState == 1){
					playwifi = new Timer();
					playwifiState = 1;	
					playwifi.schedule(new PlayWifi(), 0);
				}
				if (playwifiamState == 1) {
					playwifiamState = 0;
					playwifiam.cancel();
				}
				
			}
	 }
	 

	 
	 /**
	  * Asks the server each second whether the current bind code has been used; on state 1 it
	  * stores the device id in MyDevice.bindDevid and posts message 1.
	  */
	 class Post extends TimerTask {
			public void run() {
				postState = 1;
				String resp=httpService.sendGet(LoadActivity.getBindState,"bindid=" + bindid);			
			    try {
			    	JSONObject jsonObject = new JSONObject(resp);
			    	if (jsonObject.getInt("state") == 1){ 
			    		 MyDevice.bindDevid = jsonObject.getString("devid");
	    		    	 handler.sendEmptyMessage(1);
				    }
			    	
			     } catch (JSONException e) {
					e.printStackTrace();
				} 
					
			}
		}
		
		class linegif extends TimerTask {	
			public void run() {
				handler.sendEmptyMessage(5);			
			}
		}
		/**
		 * Scheduled 2000 ms after each button press to post message 4, which closes the dialog and
		 * re-enables the buttons.
		 */
		class wifigif extends TimerTask {	
			public void run() {
				handler.sendEmptyMessage(4);			
			}
		}

		/**
		 * RGB_565 uses 2 bytes per pixel instead of 4, and the purgeable flags allow the decoded
		 * pixels to be released under memory pressure.
		 */
		public static Bitmap readBitMap(Context context, int resId) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			return BitmapFactory.decodeStream(
					context.getResources().openRawResource(resId), null, opt);
		}
			    	
		private String intToIp(int i) {
			return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "."
					+ ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
		}
		
		/**
		 * Listens for headset plug and unplug broadcasts; the playback tasks check
		 * isWiredHeadsetOn themselves each time they start.
		 */
		private void registerHeadsetPlugReceiver() {
			headsetPlugReceiver = new HeadsetPlugReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
			registerReceiver(headsetPlugReceiver, intentFilter);
		}
}
