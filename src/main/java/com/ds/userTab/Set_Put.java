/*
 * Shows the settings screen for one device and sends its toggles, restart and unbind requests to
 * an HTTP control service. Each click is debounced, stores a code in request and schedules a
 * PostTimer task, which makes the blocking HTTP call on a timer thread while a progress dialog the
 * user cannot dismiss is on screen. The task also arms a six-second TimerOut. Results come back as
 * message codes to the static handler on the main thread, which updates the switch images, toasts
 * and dialogs. DevPostState gates the handler, so a reply that arrives after the timeout has
 * cleared it is ignored.
 */
package com.ds.userTab;

import android.net.Uri;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.dto.DevInfo;
import com.ds.dto.ctrl_id;
import com.ds.setPut.BindList;
import com.ds.setPut.ChannelChange;
import com.ds.setPut.Night;
import com.ds.setPut.wechat_share;
import com.ds.suppot.OpenDialog;
import com.ds.suppot.ShowToast;
import com.ds.suppot.httpService;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.SaveActivity;
import com.qualeno.cn.UserMainActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields are shared between the main thread, which runs the click listeners and the
 * handler, and the Timer threads that run PostTimer and TimerOut.
 */
public class Set_Put extends SaveActivity {
	private LinearLayout linear_bindlist,ds_set;   //报警通知人列表
	private LinearLayout linear_wechat;
	private LinearLayout channlechange;                     //通道切换
	private LinearLayout night;                             //夜视
	private ImageView move_switch,mirrorVertical_switch,mirrorHorizontal_switch;             //图像设置
	private ImageView audio_switch,video_switch,LED_switch;  //音视频、LED灯设置
	private ImageView channlechange_up,channlechange_down,night_up,night_down;   //切换、夜视
	private LinearLayout restart_dev,delete_dev;    //重启设备、删除设备
	private AlertDialog mDialog;                  // 进度条
	
	private ImageView btn_logoff;    //退出此页面
	/**
	 * Static so the worker methods can post results through it; onCreate replaces it, so it always
	 * targets the most recently created instance.
	 */
	public static Handler handler;    //threadHandler  主线程返回值
	private ListView list;
	
	Dialog deldialog;
	/*----传递参数。 1.当前主页的devName  2.当前主页的devId----*/
	public static String devName = ""; //全局设置名称   
	public static String DevParam=""; //全局设备param
	public static DevInfo devinfo = new DevInfo();
	 
	String devId = new String();//全局设备ID
	int DevPostState = 0;     // 设备标志位 0 -- 可以启动设备请求      1 -- 已启动设备请求
	
	/*---- 请求号 1.移动  2.垂直镜像 3.水平镜像 4.音频 5.视频 6.LED灯 7.重启设备 8.删除设备			 ----*/
	int request = -1; 
	/**
	 * Time of the last accepted click, in milliseconds; all debounced listeners share this one
	 * value.
	 */
	long firstTime = 0;
	int functions = -1;
	
	/*----部分参数设置----*/
	public static int nextState = 0;
	
	int extinfoTimeState = 0;
	Timer extinfoTime ; 
	
	/*--定时器--*/
	Timer PostTimer;   //设置提交属性
	/**
	 * Timeout timer armed by each PostTimer run; the handler cancels it once a result arrives.
	 */
	Timer out;
	
	/**
	 * Set to 1 while the progress dialog from showRoundProcessDialog is showing and reset when the
	 * handler dismisses it; the confirm dialog's buttons read it.
	 */
	private int mDialogState = 0;
	/**
	 * Debounce window in milliseconds for every click listener.
	 */
	int outTime = 1000;
	/*--状态---*/
	int move_State;             //移动
	int mirrorVertical_State;   //垂直镜像
	int mirrorHorizontal_State; //水平镜像
	int audio_State;  //音频
	int video_State;  //视频
	int LED_State;    //LED灯
	
	Message msg;
	byte[] set_post = {2, 0};
	
	
	
	Context context; //上下文
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    
	    setContentView(R.layout.user_setput);
	    findViews();
	    setListensers();	
	    context = this;
	    /*------接收上个页面传递的参数------*/
	    Bundle bundle = getIntent().getExtras();
	    // devName is static, so it stays readable by other code after this screen finishes.
	    devName=bundle.getString("devName");
	    devId=bundle.getString("devId");
	    int ds = bundle.getInt("ds"); //获取dsi点击返回的参数
	    // Only devices whose id starts with "009" keep the channel-change row; devId must be at
	    // least three characters, since substring(0, 3) throws otherwise.
	    if(!devId.substring(0, 3).equals("009")) {  //非009开头的设备隐藏通道切换
	    	channlechange.setVisibility(View.GONE);
	    	channlechange_down.setVisibility(View.GONE);
	    	channlechange_up.setVisibility(View.GONE);
	    }
		// With ds 0 the whole ds_set block is hidden and the six state fields keep their default
		// 0.
		if(ds==0) 
		{
			ds_set.setVisibility(View.GONE);   //dsi界面不显示这些
		}
		else      //初始化按钮状态
		{
			// Seeds the local states from the shared MyDevice.dsi snapshot, so the first toggle
			// sends the opposite of what that snapshot held.
			move_State = MyDevice.dsi.getMove();
			mirrorVertical_State = MyDevice.dsi.getIsmirrorVertical();
			mirrorHorizontal_State = MyDevice.dsi.getIsmirrorHorizontal();
			audio_State = MyDevice.dsi.getAudio();
			video_State = MyDevice.dsi.getVideo();
			LED_State = MyDevice.dsi.getLED();
						
			if(move_State==0)
				move_switch.setImageResource(R.drawable.off);
			else
				move_switch.setImageResource(R.drawable.on);
			
			if(mirrorVertical_State==0)
				mirrorVertical_switch.setImageResource(R.drawable.off);
			else
				mirrorVertical_switch.setImageResource(R.drawable.on);
			
			if(mirrorHorizontal_State==0)
				mirrorHorizontal_switch.setImageResource(R.drawable.off);
			else
				mirrorHorizontal_switch.setImageResource(R.drawable.on);
			
			// Audio, video and LED use 1 for off, so their image choice is inverted compared with
			// the three switches above.
			if(audio_State==1)
				audio_switch.setImageResource(R.drawable.off);
			else
				audio_switch.setImageResource(R.drawable.on);
			
			if(video_State==1)
				video_switch.setImageResource(R.drawable.off);
			else
				video_switch.setImageResource(R.drawable.on);		
			
			if(LED_State==1)
				LED_switch.setImageResource(R.drawable.off);
			else
				LED_switch.setImageResource(R.drawable.on);	
		} 
		// Created on the main thread, so the no-argument Handler binds to the main looper and UI
		// calls here are made on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes 0 and 1 both just close the screen.
				if(msg.what==0)
					finish();
				else if(msg.what==1)
				{	
					finish();
				}
				else if(msg.what==2)//请求设备操作结果
				{
					// Only acts while a request is in flight; if TimerOut already reset
					// DevPostState, a late success message is dropped.
					if(DevPostState==1)
					{
						DevPostState = 0;
						if(mDialogState == 1){
							mDialog.dismiss();
				   		   	mDialogState = 0;
				   		}

						// Cancelling out stops the six-second timeout from reporting a failure
						// after a success; these calls need both timers to have been created by a
						// click and a PostTimer run.
						out.cancel();
						PostTimer.cancel();
						// Each case flips the state the request was built from. Example:
						// move_State 0 makes change_move send "1"; on success it becomes 1 and the
						// on image is shown.
						switch(request){
						case 1: //move
							if(move_State==1)
							{
								move_State=0;
								ShowToast.Show(context, "运动侦测已关闭");
								move_switch.setImageResource(R.drawable.off);
							}
							else if(move_State==0)
							{
								move_State=1;
								ShowToast.Show(context, "运动侦测已开启");
								move_switch.setImageResource(R.drawable.on);
							}
							break;
						case 2: //mirrorVertical
							if(mirrorVertical_State==1)
							{
								mirrorVertical_State=0;
								ShowToast.Show(context, "垂直镜像已关闭");
								mirrorVertical_switch.setImageResource(R.drawable.off);
							}
							else if(mirrorVertical_State==0)
							{
								mirrorVertical_State=1;
								ShowToast.Show(context, "垂直镜像已开启");
								mirrorVertical_switch.setImageResource(R.drawable.on);
							}
							break;
						case 3: //mirrorHorizontal
							if(mirrorHorizontal_State==1)
							{
								mirrorHorizontal_State=0;
								ShowToast.Show(context, "水平镜像已关闭");
								mirrorHorizontal_switch.setImageResource(R.drawable.off);
							}
							else if(mirrorHorizontal_State==0)
							{
								mirrorHorizontal_State=1;
								ShowToast.Show(context, "水平镜像已开启");
								mirrorHorizontal_switch.setImageResource(R.drawable.on);
							}
							break;
						// For audio, 1 means off, so moving from 1 to 0 is reported as turned on.
						case 4: //audio
							if(audio_State==1)
							{
								audio_State=0;
								ShowToast.Show(context, "音频发送已开启");
								audio_switch.setImageResource(R.drawable.on);
							}
							else if(audio_State==0)
							{
								audio_State=1;
								ShowToast.Show(context, "音频发送已关闭");
								audio_switch.setImageResource(R.drawable.off);
							}
							break;
						case 5: //video
							if(video_State==1)
							{
								video_State=0;
								ShowToast.Show(context, "视频发送已开启");
								video_switch.setImageResource(R.drawable.on);
							}
							else if(video_State==0)
							{
								video_State=1;
								ShowToast.Show(context, "视频发送已关闭");
								video_switch.setImageResource(R.drawable.off);
							}
							break;
						case 6: //LED
							if(LED_State==1)
							{
								LED_State=0;
								ShowToast.Show(context, "指示灯已开启");
								LED_switch.setImageResource(R.drawable.on);
							}
							else if(LED_State==0)
							{
								LED_State=1;
								ShowToast.Show(context, "指示灯已关闭");
								LED_switch.setImageResource(R.drawable.off);
							}
							break;
						// Restart has no switch to flip, so only a toast is shown.
						case 7: //重启设备
							ShowToast.Show(context, "设备重启成功");
							break;
						}	
					}
			 	}
				else if(msg.what==6)   //删除设备失败
				{
					// Sent by DelBind when the server's state is anything other than 1; the local
					// settings are left as they were.
					if(DevPostState==1)
					{
						DevPostState = 0;
						out.cancel();
						PostTimer.cancel();
							if(mDialogState == 1){
								mDialog.dismiss();
					   		   	mDialogState = 0;
					   		}
							ShowToast.Show(context, "删除设备失败");
					}
				}
				else if(msg.what==7) //删除设备成功
				{
					if(DevPostState==1)
					{
						// Records the unbound id on MyDevice before code 11 is sent to
						// MyDevice.handler, so that screen can read which device to drop.
						MyDevice.DelBindDevid=devId;
						request=1;
						DevPostState = 0;
						out.cancel();
						PostTimer.cancel();
						
							if(mDialogState == 1){
								mDialog.dismiss();
					   		   	mDialogState = 0;
					   		}
							
							
							finish();
							MyDevice.handler.sendEmptyMessage(11);
							overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					}		
				}
				else if(msg.what==12) //http超时
				{
					// Sent by TimerOut. It is not gated on DevPostState, because TimerOut has
					// already cleared that flag before sending.
					DevPostState = 0;
					
					if(mDialogState == 1){
						mDialog.dismiss();
			   		   	mDialogState = 0;
			   		}
					out.cancel();
					PostTimer.cancel();
					OpenDialog.opDialog(context, "网络异常,请稍后再试");
				}	
			}
		};
		
	}
	/**
	 * Must run before setListensers and before onCreate sets the switch images, because both
	 * dereference these views.
	 */
	private void findViews() {
		ds_set=(LinearLayout) findViewById(R.id.ds_set);
		linear_bindlist=(LinearLayout) findViewById(R.id.bindlist);
		linear_wechat=(LinearLayout) findViewById(R.id.wechat);
		channlechange = (LinearLayout) findViewById(R.id.channlechange);
		channlechange_down  =(ImageView) findViewById(R.id.channlechange_down);
		channlechange_up  =(ImageView) findViewById(R.id.channlechange_up);
		night = (LinearLayout) findViewById(R.id.night);
		night_down  =(ImageView) findViewById(R.id.night_down);
		night_up  =(ImageView) findViewById(R.id.night_up);
		move_switch  =(ImageView) findViewById(R.id.move_switch);
		mirrorVertical_switch  =(ImageView) findViewById(R.id.mirrorVertical_switch);
		mirrorHorizontal_switch  =(ImageView) findViewById(R.id.mirrorHorizontal_switch);
		audio_switch  =(ImageView) findViewById(R.id.audio_switch);
		video_switch  =(ImageView) findViewById(R.id.video_switch);
		LED_switch  =(ImageView) findViewById(R.id.LED_switch);
		restart_dev = (LinearLayout) findViewById(R.id.restart);
		delete_dev = (LinearLayout) findViewById(R.id.deleteDev);
		btn_logoff = (ImageView)findViewById(R.id.back);
	}
	private void setListensers() {
		linear_bindlist.setOnClickListener(bindlist);
		linear_wechat.setOnClickListener(wechat);
		
		channlechange.setOnClickListener(channlechange_set);
		night.setOnClickListener(night_set);
		
		btn_logoff .setOnClickListener(logoff);
		move_switch.setOnClickListener(move_click);
		mirrorVertical_switch.setOnClickListener(mirrorVertical_click);
		mirrorHorizontal_switch.setOnClickListener(mirrorHorizontal_click);
		audio_switch.setOnClickListener(audio_click);
		video_switch.setOnClickListener(video_click);
		restart_dev.setOnClickListener(restart_click);
		delete_dev.setOnClickListener(delete_click);
		LED_switch.setOnClickListener(LED_click);
	}
	
	/**
	 * Same exit path as the hardware back key in onKeyDown.
	 */
	private OnClickListener logoff = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			LoadActivity.InActivity = "MyDevice";
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
	};
	/**
	 * Opens the bind list for this device, passing devName and devId; like the other navigation
	 * rows it shares the one-second debounce.
	 */
	private OnClickListener bindlist = new OnClickListener() {
		@Override
		public void onClick(View v) {
			long secondTime = System.currentTimeMillis();   //获取当前时间	
			// Example: an accepted click at 5000 ms sets firstTime to 5000; a click at 5600 gives
			// a gap of 600, below 1000, and is ignored; a click at 6200 is accepted. The first
			// click always passes because firstTime starts at 0.
			if(secondTime-firstTime>=outTime){  //判断时间差
				firstTime=secondTime;
		    	request=3;
	    		Intent intent = new Intent();  
	    		intent.setClass(Set_Put.this, BindList.class);
				Bundle bundle = new Bundle();
				bundle.putString("devName", devName);
				bundle.putString("devId", devId);
				intent.putExtras(bundle);
	    		startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);  	    		
			}
		}
	};
	private OnClickListener wechat = new OnClickListener() {
		@Override
		public void onClick(View v) {
			long secondTime = System.currentTimeMillis();   //获取当前时间	
			if(secondTime-firstTime>=outTime){  //判断时间差
				firstTime=secondTime;
		    	request=3;
	    		Intent intent = new Intent();  
	    		intent.setClass(Set_Put.this, wechat_share.class); 
				Bundle bundle = new Bundle();
				bundle.putString("devName", devName);
				bundle.putString("devId", devId);
				intent.putExtras(bundle);
	    		startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);  	    		
			}
		}
	};
	
	private OnClickListener night_set = new OnClickListener() {
		@Override
		public void onClick(View v) {
			long secondTime = System.currentTimeMillis();   //获取当前时间	
			if(secondTime-firstTime>=outTime){  //判断时间差
				firstTime=secondTime;
	    		Intent intent = new Intent();  
	    		intent.setClass(Set_Put.this, Night.class); 
				Bundle bundle = new Bundle();
				bundle.putString("devName", devName);
				bundle.putString("devId", devId);
				intent.putExtras(bundle);
	    		startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);  	    		
			}
		}
	};
	private OnClickListener channlechange_set = new OnClickListener() {
		@Override
		public void onClick(View v) {
			long secondTime = System.currentTimeMillis();   //获取当前时间	
			if(secondTime-firstTime>=outTime){  //判断时间差
				firstTime=secondTime;
	    		Intent intent = new Intent();  
	    		intent.setClass(Set_Put.this, ChannelChange.class); 
				Bundle bundle = new Bundle();
				bundle.putString("devName", devName);
				bundle.putString("devId", devId);
				intent.putExtras(bundle);
	    		startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);  	    		
			}
		}
	};
	/**
	 * Delay 0 makes the HTTP work start on the Timer's own thread straight away, keeping the
	 * blocking call off the main thread while the progress dialog shows.
	 */
	private OnClickListener move_click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			long secondTime = System.currentTimeMillis();   //获取当前时间	
			if(secondTime-firstTime>=outTime){  //判断时间差
				firstTime=secondTime;
		    	request=1;
	    		PostTimer = new Timer();
	    		PostTimer.schedule(new PostTimer(), 0);
	    		showRoundProcessDialog(Set_Put.this, R.layout.loading2); 
			}
	   }
	};
	private OnClickListener mirrorVertical_click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			long secondTime = System.currentTimeMillis();   //获取当前时间	
			if(secondTime-firstTime>=outTime){  //判断时间差
				firstTime=secondTime;
		    	request=2;
	    		PostTimer = new Timer();
	    		PostTimer.schedule(new PostTimer(), 0);
	    		showRoundProcessDialog(Set_Put.this, R.layout.loading2); 
			}
	   }
	};
	private OnClickListener mirrorHorizontal_click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			long secondTime = System.currentTimeMillis();   //获取当前时间	
			if(secondTime-firstTime>=outTime){  //判断时间差
				firstTime=secondTime;
		    	request=3;
	    		PostTimer = new Timer();
	    		PostTimer.schedule(new PostTimer(), 0);
	    		showRoundProcessDialog(Set_Put.this, R.layout.loading2); 
			}
	   }
	};
	private OnClickListener audio_click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			long secondTime = System.currentTimeMillis();   //获取当前时间	
			if(secondTime-firstTime>=outTime){  //判断时间差
				firstTime=secondTime;
		    	request=4;
	    		PostTimer = new Timer();
	    		PostTimer.schedule(new PostTimer(), 0);
	    		showRoundProcessDialog(Set_Put.this, R.layout.loading2); 
			}
	   }
	};
	private OnClickListener video_click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			long secondTime = System.currentTimeMillis();   //获取当前时间	
			if(secondTime-firstTime>=outTime){  //判断时间差
				firstTime=secondTime;
		    	request=5;
	    		PostTimer = new Timer();
	    		PostTimer.schedule(new PostTimer(), 0);
	    		showRoundProcessDialog(Set_Put.this, R.layout.loading2); 
			}
	   }
	};
	private OnClickListener LED_click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			long secondTime = System.currentTimeMillis();   //获取当前时间	
			if(secondTime-firstTime>=outTime){  //判断时间差
				firstTime=secondTime;
		    	request=6;
	    		PostTimer = new Timer();
	    		PostTimer.schedule(new PostTimer(), 0);
	    		showRoundProcessDialog(Set_Put.this, R.layout.loading2); 
			}
	   }
	};
	/**
	 * Only asks for confirmation; the request code 7 stored here is what PostTimer reads when OK
	 * is pressed.
	 */
	private OnClickListener restart_click = new OnClickListener() {   //重启设备
		@Override
		public void onClick(View v) {
			long secondTime = System.currentTimeMillis();   //获取当前时间	
			if(secondTime-firstTime>=outTime){  //判断时间差
				firstTime=secondTime;
		    	request=7;
	    		openDelDialog("是否重启设备?");
			}
	   }
	};
	
	/**
	 * Code 8 makes PostTimer call DelBind once the user confirms.
	 */
	private OnClickListener delete_click = new OnClickListener() {     //删除设备
		@Override
		public void onClick(View v) {
			long secondTime = System.currentTimeMillis();   //获取当前时间	
			if(secondTime-firstTime>=outTime){  //判断时间差
				firstTime=secondTime;
		    	request=8;
	    		openDelDialog("是否删除设备？删除后将无法访问!");
			}
	   }
	}; 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first key-down of a press, so a held key does not
		// trigger the exit again.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			LoadActivity.InActivity = "MyDevice";
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Shows the progress dialog used while a request is pending and marks it with mDialogState;
	 * only the handler's result branches dismiss it.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consuming home, search and back keeps the user from closing the dialog while the
				// worker is still running.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		};
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialogState = 1;
		// The loading layout is set after show() so that it replaces the AlertDialog's default
		// content.
		mDialog.setContentView(layout);
		mDialog.setCanceledOnTouchOutside(false);
	}
	/**
	 * Runs on the PostTimer thread. It sends the opposite of move_State, reports only a server
	 * state of "1" as code 2, and otherwise leaves the outcome to TimerOut.
	 */
	public void change_move() {
		String send = "";
		// State 0 sends "1" and state 1 sends "0"; any other value leaves send as an empty string.
		if(move_State==0)
			send = "1";
		else if(move_State==1)
			send = "0";
		String resp = httpService.sendGet(LoadActivity.devSetCtrUrl, "username="+Uri.encode(UserMainActivity.username_c)+"&password="+UserMainActivity.password_c+"&devid="+devId+"&type="+ctrl_id.move+"&value="+send);
		
		try {
			JSONObject jsonObject = new JSONObject(resp);
			String state = jsonObject.getString("state");
			// A non-"1" state or an unparsable response sends no message, so the user sees the
			// timeout dialog after six seconds.
			if(state.equals("1"))//控制成功
			{
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same flow as change_move, using the vertical-mirror control type.
	 */
	public void change_mirrorVertical() {
		String send = "";
		if(mirrorVertical_State==0)
			send = "1";
		else if(mirrorVertical_State==1)
			send = "0";
		String resp = httpService.sendGet(LoadActivity.devSetCtrUrl, "username="+Uri.encode(UserMainActivity.username_c)+"&password="+UserMainActivity.password_c+"&devid="+devId+"&type="+ctrl_id.vmi+"&value="+send);
		
		try {
			JSONObject jsonObject = new JSONObject(resp);
			String state = jsonObject.getString("state");
			if(state.equals("1"))//控制成功
			{
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
				e.printStackTrace();
		}
	}
	/**
	 * Same flow as change_move, using the horizontal-mirror control type.
	 */
	public void change_mirrorHorizontal() {
		String send = "";
		if(mirrorHorizontal_State==0)
			send = "1";
		else if(mirrorHorizontal_State==1)
			send = "0";
		String resp = httpService.sendGet(LoadActivity.devSetCtrUrl, "username="+Uri.encode(UserMainActivity.username_c)+"&password="+UserMainActivity.password_c+"&devid="+devId+"&type="+ctrl_id.hmi+"&value="+send);
		
		try {
			JSONObject jsonObject = new JSONObject(resp);
			String state = jsonObject.getString("state");
			if(state.equals("1"))//控制成功
			{
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same flow as change_move; with audio's inverted meaning, a state of 1 (off) sends "1".
	 */
	public void change_audio() {
		String send = "";
		if(audio_State==0)
			send = "1";
		else if(audio_State==1)
			send = "0";
		String resp = httpService.sendGet(LoadActivity.devSetCtrUrl, "username="+Uri.encode(UserMainActivity.username_c)+"&password="+UserMainActivity.password_c+"&devid="+devId+"&type="+ctrl_id.audio+"&value="+send);
		
		try {
			JSONObject jsonObject = new JSONObject(resp);
			String state = jsonObject.getString("state");
			if(state.equals("1"))//控制成功
			{
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
				e.printStackTrace();
		}
	}
	/**
	 * Same flow as change_audio, using the video control type and video_State.
	 */
	public void change_video() {
		String send = "";
		if(video_State==0)
			send = "1";
		else if(video_State==1)
			send = "0";
		String resp = httpService.sendGet(LoadActivity.devSetCtrUrl, "username="+Uri.encode(UserMainActivity.username_c)+"&password="+UserMainActivity.password_c+"&devid="+devId+"&type="+ctrl_id.video+"&value="+send);
		
		try {
			JSONObject jsonObject = new JSONObject(resp);
			String state = jsonObject.getString("state");
			if(state.equals("1"))//控制成功
			{
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same flow as change_audio, using the LED control type and LED_State.
	 */
	public void change_LED() {
		String send = "";
		if(LED_State==0)
			send = "1";
		else if(LED_State==1)
			send = "0";
		String resp = httpService.sendGet(LoadActivity.devSetCtrUrl, "username="+Uri.encode(UserMainActivity.username_c)+"&password="+UserMainActivity.password_c+"&devid="+devId+"&type="+ctrl_id.LED+"&value="+send);
		
		try {
			JSONObject jsonObject = new JSONObject(resp);
			String state = jsonObject.getString("state");
			if(state.equals("1"))//控制成功
			{
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Asks the server to restart the device; success comes back as code 2, which case 7 of the
	 * handler turns into a toast.
	 */
	public void restart() {
		String send = "";
		if(LED_State==0)
			send = "1";
		else if(LED_State==1)
			send = "1";
		// The request always carries value 1, whatever the LED state is.
		String resp = httpService.sendGet(LoadActivity.devSetCtrUrl, "username="+Uri.encode(UserMainActivity.username_c)+"&password="+UserMainActivity.password_c+"&devid="+devId+"&type="+ctrl_id.restart+"&value="+"1");
		
		try {
			JSONObject jsonObject = new JSONObject(resp);
			String state = jsonObject.getString("state");
			if(state.equals("1"))//控制成功
			{
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Unbinds the device from the logged-in user by sending the same username as touser; the
	 * outcome is code 7 on success and code 6 on any other state.
	 */
	public void DelBind() {
		String resp = httpService.sendGet(LoadActivity.deldevice, "username="+Uri.encode(UserMainActivity.username_c)+"&password="+UserMainActivity.password_c+"&devid="+devId+"&touser="+Uri.encode(UserMainActivity.username_c));	
		try{
			JSONObject jsonObject=new JSONObject(resp);			
			int state=jsonObject.getInt("state");
			// The state is read as an int here, while the control calls compare it as a string.
			if(state==1)//删除设备成功
			{
				handler.sendEmptyMessage(7);
			}
			else
			{
				handler.sendEmptyMessage(6);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Publishes this screen's name in LoadActivity.InActivity; the exit paths set it back to
	 * "MyDevice".
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LoadActivity.InActivity = "Set_Put";
	}
	@Override
	protected void onPause() {		
		super.onPause();
	}
	/*-------确认对话框-----*/
	int dialogState = 0;
	/**
	 * Builds the confirm dialog used for restart and delete; the action it runs is whichever code
	 * the opening click stored in request.
	 */
	public void openDelDialog(String tit){
		deldialog = new Dialog(Set_Put.this,R.style.dialog);
		deldialog.show();
		dialogState = 1;
		deldialog.setCanceledOnTouchOutside(false); //点击外部不消失 
		Window window = deldialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		View view = getLayoutInflater().inflate(R.layout.delalert, null);
		// Sized from LoadActivity.width with integer division: a width of 1080 gives 1080/3*2 =
		// 720 wide by 360 high.
		window.setContentView(view, new ViewGroup.LayoutParams(LoadActivity.width/3*2, LoadActivity.width/3));
			
		TextView del_ok = (TextView) deldialog.findViewById(R.id.ok);
		TextView del_back = (TextView) deldialog.findViewById(R.id.back);
		TextView de_title  = (TextView) deldialog.findViewById(R.id.deltitle);
		de_title.setText(tit);
		
		del_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the request only if no progress dialog is already showing, so repeated
				// taps cannot launch a second request while one is pending.
				if(mDialogState == 0){
		    		PostTimer = new Timer();
		    		PostTimer.schedule(new PostTimer(), 0);
		    	
					deldialog.dismiss();
					dialogState = 0;
					showRoundProcessDialog(Set_Put.this, R.layout.loading2);
				}
			}
		});
		// Cancelling just closes the dialog; request keeps its value but nothing runs until
		// another PostTimer is scheduled.
		del_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDialogState == 0){
					deldialog.dismiss();
					dialogState = 0;
				}
			}
		});
		// Resets dialogState however the dialog closes, including dismissals not made by the two
		// buttons.
		deldialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogState = 0;
			}
		});
	}
	/**
	 * Worker task, run once per click on its own Timer thread. It marks the request as in flight,
	 * arms the timeout and dispatches on request to the matching blocking HTTP method.
	 */
	class PostTimer extends TimerTask {  	//设备提交定时器
	    @Override
		public void run() {	
	    	// Set before the HTTP call so the handler accepts the result that call posts back.
	    	DevPostState = 1;   //已启动设备请求
			out = new Timer();
		    // Armed before the blocking call, so the six seconds also cover the time sendGet
		    // itself takes.
		    out.schedule(new TimerOut(), 6000);
		    // Codes outside 1 to 8 do nothing here, but the timeout still fires and shows the
		    // network error dialog.
		    switch(request){
		    case 1: 
		    	change_move();
		    	break;
		    case 2:
		    	change_mirrorVertical();	
		    	break;
		    case 3:
		    	change_mirrorHorizontal();	
		    	break;
		    case 4:
		    	change_audio();	
		    	break;
		    case 5:
		    	change_video();	
		    	break;
		    case 6:
		    	change_LED();	
		    	break;
		    case 7:
		    	restart();	
		    	break;
		    case 8:
		    	DelBind();	
		    	break;
		    default:
		    	break;
	    	 }	    	
	    }
	} 
	/**
	 * Fires six seconds after a PostTimer run unless the handler cancels it first. It clears
	 * DevPostState before posting code 12, so any reply that arrives later is ignored.
	 */
	class TimerOut extends TimerTask {
	    @Override
		public void run() {	
		    	DevPostState = 0;   //可以启动设备状态
		    	handler.sendEmptyMessage(12);	
		    }
		 } 
}
