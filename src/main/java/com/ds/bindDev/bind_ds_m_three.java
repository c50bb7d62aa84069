/*
 * Activity for the final device-binding step, driven by timer threads that post message codes to
 * one handler on the UI thread. GetBindid runs once and asks the server for a bind ID. If it gets
 * one, it starts the wifieasyconfig sender with the Wi-Fi name, password and that ID. It also
 * starts Post, which polls the server every second until the bind state reports a device id. The
 * sendState and postState flags record whether the sender and the poll timer are live, so each
 * exit path stops them exactly once. A 120-second timeout and any loss of Wi-Fi end in the failure
 * popup instead.
 */
package com.ds.bindDev;

import android.net.Uri;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.suppot.httpService;
import com.ds.userTab.MyDevice;
import com.ds.xhome.wifieasyconfig;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.SaveActivity;
import com.qualeno.cn.UserMainActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class bind_ds_m_three extends SaveActivity{

	private TextView back;
	private ImageView m_1,m_dev;
	/**
	 * Animation frames and the two light images; they are loaded in onResume and recycled in
	 * onDestroy, so they are null before the first onResume.
	 */
	Bitmap bind_m_1,bind_m_2,bind_m_3,bind_m_4,bind_m_5,m_dev_,m_dev_light;//图片
	/**
	 * MyImageState cycles 1→2→3→4→5→1 to pick the next animation frame; LightState alternates 0/1
	 * for the blinking device image.
	 */
	int MyImageState=0,LightState;//图片状态
	/**
	 * Static so other screens can reach them; each is re-created in this activity because a
	 * cancelled Timer cannot be scheduled again.
	 */
	public static Timer PostTimer,outTimer,Sendwifipackage,BindidTimer,PostBindStateTimer; //定时器
	Timer lightTimer;//闪烁灯定时器
	String ssid="",wifipassword="",bindid="",servicebindid="";//wifi名、密码和绑定ID
	/**
	 * 1 means the config sender (sendState) or the poll timer (postState) is running; every stop
	 * path checks the flag and resets it to 0 so nothing is cancelled twice.
	 */
	int sendState=0,postState=0;
	private PopupWindow bind_dev_pop;
	private View bind_dev_pop_view;
	Context context;
	wifieasyconfig wy ;
	/**
	 * Handle returned by wifieasyconfig.createwificonfig; it must be passed to stop and destroy
	 * for the same sender.
	 */
	long sendLong;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bind_ds_m_three);
		findViews();
		setListensers();
		wy=new wifieasyconfig();
		bindid="";
		LoadActivity.InActivity="bind_ds_m_three";
		sendState=0;
		// The starting intent must carry "ssid" and "password" extras; without a bundle, getString
		// here throws.
		Bundle bundle = this.getIntent().getExtras();
		ssid=bundle.getString("ssid");
		wifipassword=bundle.getString("password");
		context=this;
		bind_dev_pop_view=((LayoutInflater)this.getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.bind_alret, null);
		bind_dev_pop=new PopupWindow(bind_dev_pop_view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		MyImageState=1;
		PostTimer=new Timer();
		outTimer=new Timer();
		PostTimer.schedule(new gif(), 250, 250);
		// Fires once after 120 s and reports failure through message 12, unless onDestroy cancels
		// it first.
		outTimer.schedule(new timeOut(),120*1000);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Success: stop polling and sending, then mark the device as bound in
				// MyDevice.dataArray if it is already listed there.
				if(msg.what == 0){ //服务器获取绑定ID
					if(postState==1){
						postState=0;
						PostBindStateTimer.cancel();
					}
					if(sendState==1){//设备获取绑定ID
						wy.stopsendwificonfig(sendLong);
						wy.destorywificonfig(sendLong);
						sendState=0;
					}
					Toast.makeText(bind_ds_m_three.this, "设备绑定成功:"+MyDevice.bindDevid, Toast.LENGTH_LONG).show();
					//在已绑定列表中增加MyDevice.bindDevid这个设备
					boolean hasDev=false;
					for(int i=0;i<MyDevice.dataArray.size();i++){
						if(MyDevice.dataArray.get(i).getDevid().equals(MyDevice.bindDevid)){
							MyDevice.dataArray.get(i).setIsbind("1");
							hasDev=true;
							break;
						}
					}
					if(postState==1){
						postState=0;
						PostBindStateTimer.cancel();
					}
					// A device not yet in the list sets WIFIconnet and sends message 4 to
					// MyDevice, leaving this screen open; a listed device notifies the earlier
					// binding screen and MyDevice (message 3), then closes.
					if(!hasDev){
						MyDevice.WIFIconnet=1;
						MyDevice.handler.sendEmptyMessage(4);
					}
					else{
						bind_ds_m_one.bind_ds_m_two_handler.sendEmptyMessage(0);
						MyDevice.handler.sendEmptyMessage(3);
						finish();

						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				}
				else if(msg.what==1){//绑定动画
					if(MyImageState==1){
						MyImageState=2;
						m_1.setImageBitmap(bind_m_5);
					}else if(MyImageState==2){
						MyImageState=3;
						m_1.setImageBitmap(bind_m_4);
					}else if(MyImageState==3){
						MyImageState=4;
						m_1.setImageBitmap(bind_m_3);
					}else if(MyImageState==4){
						MyImageState=5;
						m_1.setImageBitmap(bind_m_2);
					}else if(MyImageState==5){
						MyImageState=1;
						m_1.setImageBitmap(bind_m_1);
					}
				}
				else if(msg.what==2){//灯泡闪烁
					if(LightState==1){
						LightState=0;
						m_dev.setImageBitmap(m_dev_);
					}else if(LightState==0){
						LightState=1;
						m_dev.setImageBitmap(m_dev_light);
					}
				}
				// Failure from timeout, lost Wi-Fi or a missing bind ID: stop the sender but leave
				// the poll timer to the exit paths, then show the retry popup.
				if(msg.what == 12){	//绑定失败
					if(sendState==1){
						wy.stopsendwificonfig(sendLong);
						wy.destorywificonfig(sendLong);
						sendState=0;
					}
					show_bind_dev_pop(2);
				}
				if(msg.what == 13){
					bind_ds_m_one.bind_ds_m_two_handler.sendEmptyMessage(0);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		};
		BindidTimer=new Timer();
		// Bind ID lookup runs once, right away, on the timer thread, because the HTTP call must
		// stay off the UI thread.
		BindidTimer.schedule(new GetBindid(), 0);
	}

	
	private void findViews() {
		back = (TextView)findViewById(R.id.back);
		m_1=(ImageView)findViewById(R.id.m_1);
		m_dev=(ImageView)findViewById(R.id.m_dev);
	}
	
	
	private void setListensers() {
		back.setOnClickListener(logoff);
	}
	//return事件
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	  // keyCode 4 is the back key; only the first press, not auto-repeat, stops polling and closes
	  // with the slide animation.
	  boolean result = true;
	  if ((keyCode == 4)
	    && (event.getRepeatCount() == 0))
	  {
		if(postState==1){
			postState=0;
			PostBindStateTimer.cancel();
		}
	    finish();
	    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	  }
	  else
	  {
	    result = super.onKeyDown(keyCode, event);
	  }
	  return result;
	}
	
	private View.OnClickListener logoff = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(postState==1){
				postState=0;
				PostBindStateTimer.cancel();
			}
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	
	/**
	 * Reloads the bitmaps and starts a fresh 500 ms blink timer on every resume, since onStop
	 * cancels the previous one.
	 */
	protected void onResume() {
		super.onResume();
		bind_m_1 = LoadActivity.readBitMap(context, R.drawable.bind_m_one);
		bind_m_2 = LoadActivity.readBitMap(context, R.drawable.bind_m_two);
		bind_m_3 = LoadActivity.readBitMap(context, R.drawable.bind_m_three);
		bind_m_4 = LoadActivity.readBitMap(context, R.drawable.bind_m_four);
		bind_m_5 = LoadActivity.readBitMap(context, R.drawable.bind_m_five);
		m_dev_ = LoadActivity.readBitMap(context, R.drawable.m_dev2);
		m_dev_light = LoadActivity.readBitMap(context, R.drawable.m_dev2_light);
		LightState=0;
		lightTimer=new Timer();
		lightTimer.schedule(new ChangeLight(), 500,500);
	}
	
	class ChangeLight extends TimerTask{
		public void run() {
			handler.sendEmptyMessage(2);
		}
	}
	
	protected void onStop() {
		// Wrapped in try because lightTimer or the bitmaps may not be set if onStop runs before
		// onResume finished.
		try {
			lightTimer.cancel();
			LightState=0;
			m_dev.setImageBitmap(m_dev_);
		} catch (Exception e) {
		}
		super.onStop();
	}

	/*界面销毁时执行的方法*/
	protected void onDestroy() {
		// Cancels every timer and stops the sender before recycling bitmaps, so no queued message
		// draws a recycled bitmap.
		PostTimer.cancel();
		outTimer.cancel();
		BindidTimer.cancel();
		if(sendState==1){
			wy.stopsendwificonfig(sendLong);
			wy.destorywificonfig(sendLong);
			sendState=0;
		}
		if(postState==1){
			postState=0;
			PostBindStateTimer.cancel();
		}
		if(!m_dev_.isRecycled()){
			m_dev_.recycle();
			m_dev.setImageBitmap(null);
		}
		if(!m_dev_light.isRecycled()){
			m_dev_light.recycle();
			m_dev.setImageBitmap(null);
		}
		if(!bind_m_1.isRecycled()){
			bind_m_1.recycle();
		}
		if(!bind_m_2.isRecycled()){
			bind_m_2.recycle();
		}
		if(!bind_m_3.isRecycled()){
			bind_m_3.recycle();
		}
		if(!bind_m_4.isRecycled()){
			bind_m_4.recycle();
		}
		if(!bind_m_5.isRecycled()){
			bind_m_5.recycle();
		}
		m_1.setImageBitmap(null);
		super.onDestroy();
	}
	
	/**
	 * state 2 shows the failure layout, whose button just closes this screen; state 1 shows
	 * success, whose button also tells the earlier binding screen to finish. The popup is reused,
	 * so listeners are replaced on each call.
	 */
	public void show_bind_dev_pop(int state){
		ImageView bind_state=(ImageView)bind_dev_pop_view.findViewById(R.id.bind_state);
		ImageView btn=(ImageView)bind_dev_pop_view.findViewById(R.id.btn);
		TextView tit_text=(TextView)bind_dev_pop_view.findViewById(R.id.bind_text);
		LinearLayout bind_bg=(LinearLayout)bind_dev_pop_view.findViewById(R.id.bind_bg);
		bind_bg.getBackground().setAlpha(190);
		bind_dev_pop_view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in));
		try {
			// showAtLocation can throw if the window is not attached yet; the popup text is still
			// set below.
			bind_dev_pop.showAtLocation((View) findViewById(R.id.bind_three_bg), Gravity.CENTER, 0, 0);
		} catch (Exception e) {
		}
		if(state==2){
			tit_text.setText("配置失败");
			bind_state.setImageResource(R.drawable.bind_fail);
			btn.setImageResource(R.drawable.rebind);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					bind_dev_pop.dismiss();
					finish();
				}
			});
		}
		else if(state==1){
			tit_text.setText("配置成功");
			bind_state.setImageResource(R.drawable.bind_ok);
			btn.setImageResource(R.drawable.start_use);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					bind_dev_pop.dismiss();
					bind_ds_m_one.bind_ds_m_two_handler.sendEmptyMessage(0);
					finish();
				}
			});
		}
	}
	
	//绑定动画
	class gif extends TimerTask {
	public void run() {
				handler.sendEmptyMessage(1);
			}
	}
	
	//轮询绑定状态
	class Post extends TimerTask {
		/**
		 * Runs every second while postState is 1; state 1 in the JSON reply carries the bound
		 * device id, which is stored in MyDevice.bindDevid before success is posted.
		 */
		public void run() {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);		
			if (mWifi.isConnected()) {
				String params="bindid="+bindid;
				String resp = httpService.sendGet(LoadActivity.getBindState,
						params);
				try {
					// An empty or non-JSON reply throws JSONException, is logged, and the next
					// tick simply retries.
					JSONObject jsonObject = new JSONObject(resp);
					int state = jsonObject.getInt("state");
					if (state == 1) {
						MyDevice.bindDevid=jsonObject.getString("devid");
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} 
			else {
				// off Wi-Fi the binding fails; the popup is shown on the main thread
				handler.sendEmptyMessage(12);
			}
		}
	}
	
	//用于获取绑定ID
	class GetBindid extends TimerTask {
	public void run() {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			if (mWifi.isConnected()) {
				String params="username="+Uri.encode(UserMainActivity.username_c)+"&"
								+"password="+UserMainActivity.password_c;
				String resp = httpService.sendGet(LoadActivity.getBindid,
						params);
				try {
					// On a JSON error bindid keeps its previous value, which is "" from onCreate,
					// so no sender is started.
					JSONObject jsonObject = new JSONObject(resp);
					int state = jsonObject.getInt("state");
					if (state == 1) {
						bindid = jsonObject.getString("bindid");
					}
					else{
						bindid = "";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Starts the sender only once per bind ID, then the poll timer guarded by
				// postState so a second run cannot create a second timer.
				if (bindid.length()>0&&sendState==0) {
					if(sendState==1){
						wy.stopsendwificonfig(sendLong);
						wy.destorywificonfig(sendLong);
						sendState=0;
					}
					sendLong=wy.createwificonfig(ssid, wifipassword, bindid);
					wy.startsendwificonfig(sendLong);
					sendState=1;
					if(postState==0){//防止计时器重复创建
						postState=1;
						PostBindStateTimer=new Timer();
						PostBindStateTimer.schedule(new Post(), 0,1000);
					}
				}
			}
			else{
				handler.sendEmptyMessage(12);
			}
		}		
	}
	
	//设备端口配网
	class sendpackage extends TimerTask {
	public void run() {
		try {
			int port=6789;
			// Buffer layout is length-prefixed: [ssid length][ssid][password
			// length][password][bindid length][bindid]. For ssid "ab", password "c" and bindid "d"
			// that gives 7 bytes: 2,'a','b',1,'c',1,'d'. Each length and char keeps only its low 8
			// bits.
			int s=ssid.length()+1+wifipassword.length()+1+bindid.length()+1;
			byte[] b=new byte[s];
			b[0]=(byte) ssid.length();
			int start=1;
			char ssid_c[]=ssid.toCharArray();
			for(int i=0;i<ssid_c.length;i++){
				b[start]=(byte)ssid_c[i];
				start++;
			}
			b[start]=(byte) wifipassword.length();
			start++;
			char wifipass_c[]=wifipassword.toCharArray();
			for(int i=0;i<wifipass_c.length;i++){
				b[start]=(byte)wifipass_c[i];
				start++;
			}
			b[start]=(byte) bindid.length();
			start++;
			char bindid_c[]=bindid.toCharArray();
			for(int i=0;i<bindid_c.length;i++){
				b[start]=(byte)bindid_c[i];
				start++;
			}
			for(int i=0;i<b.length;i++){
				// The data travels in the multicast address, not the payload: byte i of b goes out
				// as 239.<total length>.<i>.<b[i]>. For the 7-byte example, the second packet goes
				// to 239.7.1.'a'. The payload is only the first byte of b.
				byte[] ip=new byte[]{(byte)239,(byte)b.length,(byte)i,(byte)b[i]};
				InetAddress inetAddress = InetAddress.getByAddress(ip);
				DatagramPacket datagramPacket = new DatagramPacket(b, 1,
						inetAddress, port);
				MulticastSocket multicastSocket = new MulticastSocket();
				multicastSocket.send(datagramPacket);
				try {
					// 5 ms between packets paces the sequence, so one pass of n bytes takes about
					// 5n ms.
					Thread.sleep(5);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// After the last byte, the whole sequence is rescheduled on a fresh timer while
				// sendState is still 1, so it repeats until sending stops.
				if(i==b.length-1){
					if(sendState==1){
						Sendwifipackage.cancel();
						Sendwifipackage=new Timer();
						Sendwifipackage.schedule(new sendpackage(), 0);
					}
				}
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	}
	//绑定超时
		class timeOut extends TimerTask {
		public void run() {
				// Timeout goes through the same failure path, 12, as a lost Wi-Fi connection.
				handler.sendEmptyMessage(12);
			}
		}
	
}
