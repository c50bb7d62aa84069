/*
 * Lets the user pick one of three night modes (0, 1 or 2) for a device and sends the choice to the
 * server, with a modal loading dialog and a timeout. A row tap sets ysState and request, shows the
 * dialog and schedules PostTimer on a Timer thread. PostTimer marks the request in flight, arms a
 * 6-second TimerOut and calls night(), which does a blocking GET and posts message 7 or 6. The
 * handler, created in onCreate on the main thread, cancels both timers, closes the dialog and
 * shows the outcome; on success it saves the mode to MyDevice.dsi and moves the check mark.
 * DevPostState is shared by the timer threads and the handler so that a reply arriving after the
 * timeout is ignored.
 */
package com.ds.setPut;

import android.net.Uri;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ds.activitylist.PublicWay;
import com.ds.dto.ctrl_id;
import com.ds.suppot.OpenDialog;
import com.ds.suppot.httpService;
import com.ds.userTab.MyDevice;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.SaveActivity;
import com.qualeno.cn.UserMainActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Night extends SaveActivity{

	private ImageView button_logoff;
	private LinearLayout nig1;
	private LinearLayout nig2;
	private LinearLayout nig3;
	private ImageView imgnig1;
	private ImageView imgnig2;
	private ImageView imgnig3;
	/**
	 * Static so the timer threads and night() can post to it; each onCreate replaces it with a
	 * handler bound to that instance.
	 */
	public static  Handler handler;
	/**
	 * Selected night mode, 0, 1 or 2; a row tap sets it before the request, and it is written to
	 * MyDevice.dsi only after the server confirms it.
	 */
	int ysState = 2;
	private AlertDialog mDialog;

	/**
	 * 1 while the loading dialog is showing; row taps are ignored then, and each handler branch
	 * dismisses the dialog only when it is 1.
	 */
	private int mDialogStete=0;
	/**
	 *夜视模式
	 */
	byte yspost[] = { 0x03, 0x00 };
	byte colpost[] = { 0x03, 0x00 };
	Context context;
	/**
	 * 夜视模式
	 */
	public static String col_ys = "";
	String devName = new String();
	/**
	 * Set to 1 by PostTimer when a request starts and back to 0 by the handler or TimerOut;
	 * messages 4 to 7 are acted on only while it is 1, so a reply after the timeout is dropped.
	 */
	int DevPostState=0;
	/**
	 * Which request PostTimer runs: 1 is the night-mode request; any other value arms the timeout
	 * but sends nothing.
	 */
	int request=0;
	Timer PostTimer;
	/**
	 * Runs on the Timer's own thread, so the blocking network call in night() stays off the main
	 * thread.
	 */
	class PostTimer extends TimerTask {
		@Override
		public void run() {
			DevPostState=1;
			out = new Timer();
			// The 6-second timeout is armed before the request, so a call that hangs or fails to
			// parse still ends in message 12.
			out.schedule(new TimerOut(), 6000);
			switch (request){
			case 1:
				night();
				break;
			default:
				break;
			}
		}
	}
	Timer out;
	/**
	 * 设置超时监听
	 */
	class TimerOut extends TimerTask {
		@Override
		public void run() {
			// Clearing the flag first makes the handler ignore any reply that arrives later.
			DevPostState=0;
			handler.sendEmptyMessage(12);
		}
	}
	/**
	 * 设备ID
	 */
	public static String did = new String();
	private View.OnClickListener logoff = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Leaving the screen clears the shared col_ys marker that night() sets.
			col_ys="";
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
	};

	/**
	 * 
	 * 夜视模式设置提交
	 */
	private View.OnClickListener yssv = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			request=1;
			showRoundProcessDialog(Night.this, R.layout.loading2);
			PostTimer = new Timer();
			PostTimer.schedule(new PostTimer(), 10);
		}
	};
	/**
	 * 
	 * 图像设置提交
	 */
	private View.OnClickListener colsv = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A tap while a request is running is ignored.
			if (mDialogStete == 1) {
			} else {
				request=2;
				showRoundProcessDialog(Night.this, R.layout.loading2);
				PostTimer = new Timer();
				PostTimer.schedule(new PostTimer(), 10);
			}
		}
	};
	/**
	 * 
	 * 夜视模式选择
	 */
	private View.OnClickListener nig1sel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// LastClickInterval is shared through LoadActivity, so a tap within ClickIntervalTime
			// of any accepted tap, even on another screen, is dropped.
			if(System.currentTimeMillis()-LoadActivity.LastClickInterval>LoadActivity.ClickIntervalTime){
				LoadActivity.LastClickInterval=System.currentTimeMillis();
			if (mDialogStete == 1) {
			} else {
			// The mode is set before sending because night() and the success branch of the handler
			// both read it; rows nig1, nig2 and nig3 map to 0, 1 and 2.
			ysState = 0;
			request=1;
			showRoundProcessDialog(Night.this, R.layout.loading2);
			PostTimer = new Timer();
			PostTimer.schedule(new PostTimer(), 10);
			}}
		}
	};
	/**
	 * 
	 * 夜视模式选择
	 */
	private View.OnClickListener nig2sel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(System.currentTimeMillis()-LoadActivity.LastClickInterval>LoadActivity.ClickIntervalTime){
				LoadActivity.LastClickInterval=System.currentTimeMillis();
			if (mDialogStete == 1) {
			} else {
			ysState = 1;
			request=1;
			showRoundProcessDialog(Night.this, R.layout.loading2);
			PostTimer = new Timer();
			PostTimer.schedule(new PostTimer(), 10);
			}}
		}
	};
	/**
	 * 
	 * 夜视模式选择
	 */
	private View.OnClickListener nig3sel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(System.currentTimeMillis()-LoadActivity.LastClickInterval>LoadActivity.ClickIntervalTime){
				LoadActivity.LastClickInterval=System.currentTimeMillis();
			if (mDialogStete == 1) {
			} else {
			ysState = 2;
			request=1;
			showRoundProcessDialog(Night.this, R.layout.loading2);
			PostTimer = new Timer();
			PostTimer.schedule(new PostTimer(), 10);
			}}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.night);
		context = this;
		// 找控件
		findViews();
		// 初始化事件
		setListensers();
		// Registers this screen in the shared activity list held by PublicWay.
		PublicWay.activityList.add(this);
		Bundle bundle = getIntent().getExtras();
		did = new String();
		did = bundle.getString("devId");
		// The stored mode decides which two check images to hide; any value other than 0 or 1 is
		// shown as mode 2.
		ysState = MyDevice.dsi.getNightmode();
		if (ysState == 0) {
			imgnig2.setVisibility(View.INVISIBLE);
			imgnig3.setVisibility(View.INVISIBLE);
		} else if (ysState == 1) {
			imgnig1.setVisibility(View.INVISIBLE);
			imgnig3.setVisibility(View.INVISIBLE);
		} else {
			imgnig1.setVisibility(View.INVISIBLE);
			imgnig2.setVisibility(View.INVISIBLE);
		}
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 4) {
					// Messages 4 and 5 report the image color result and 6 and 7 the night-mode
					// result; each acts only while a request is in flight.
					if (DevPostState==1) {
						PostTimer.cancel();
						DevPostState=0;
						out.cancel();
						if(mDialogStete==1){
						mDialog.dismiss();
						mDialogStete=0;}
						OpenDialog.opDialog(context,"图像色彩设置请求发送失败") ;
					}
				}else if (msg.what == 5) {
					if (DevPostState==1) {
						PostTimer.cancel();
						DevPostState=0;
						out.cancel();
						if(mDialogStete==1){
						mDialog.dismiss();
						mDialogStete=0;}
						OpenDialog.opDialog(context, "图像色彩设置请求发送成功");
					}
				}else if (msg.what == 6) {
					if (DevPostState==1) {
						PostTimer.cancel();
						DevPostState=0;
						out.cancel();
						if(mDialogStete==1){
						mDialog.dismiss();
						mDialogStete=0;}
						OpenDialog.opDialog(context, "夜视模式设置失败");;
					}
				}else if (msg.what == 7) {
					if (DevPostState==1) {
						PostTimer.cancel();
						DevPostState=0;
						out.cancel();
						if(mDialogStete==1){
						mDialog.dismiss();
						mDialogStete=0;}
						OpenDialog.opDialog(context, "夜视模式设置成功");
						// Only on success is the new mode stored and the check mark moved, e.g.
						// ysState 1 shows imgnig2 and hides imgnig1 and imgnig3.
						MyDevice.dsi.setNightmode(ysState);
						switch (ysState) {
						case 0:
							imgnig1.setVisibility(View.VISIBLE);
							imgnig2.setVisibility(View.INVISIBLE);
							imgnig3.setVisibility(View.INVISIBLE);
							break;
						case 1:
							imgnig1.setVisibility(View.INVISIBLE);
							imgnig2.setVisibility(View.VISIBLE);
							imgnig3.setVisibility(View.INVISIBLE);
							break;
						case 2:
							imgnig1.setVisibility(View.INVISIBLE);
							imgnig2.setVisibility(View.INVISIBLE);
							imgnig3.setVisibility(View.VISIBLE);
							break;
						}
					}
				}else if (msg.what == 12) {
					// The timeout path runs without checking DevPostState and always shows the
					// network error.
					PostTimer.cancel();
					DevPostState=0;
					out.cancel();
					if(mDialogStete==1){
					mDialog.dismiss();
					mDialogStete=0;}
					OpenDialog.opDialog(context, "网络异常，请稍后再试");;
				}
			}
		};
	}

	private void findViews() {
		button_logoff = (ImageView) findViewById(R.id.back);
		nig1 = (LinearLayout) findViewById(R.id.nig1);
		nig2 = (LinearLayout) findViewById(R.id.nig2);
		nig3 = (LinearLayout) findViewById(R.id.nig3);
		imgnig1 = (ImageView) findViewById(R.id.imgnig1);
		imgnig2 = (ImageView) findViewById(R.id.imgnig2);
		imgnig3 = (ImageView) findViewById(R.id.imgnig3);
	}

	/**
	 * 初始化事件
	 */
	private void setListensers() {
		button_logoff.setOnClickListener(logoff);
		nig1.setOnClickListener(nig1sel);
		nig2.setOnClickListener(nig2sel);
		nig3.setOnClickListener(nig3sel);
	}

	/**
	 * 返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			col_ys="";
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	// 创建等待提示框
		/**
		 * 创建等待提示框
		 * 
		 * @param mContext
		 * @param layout
		 */
		public void showRoundProcessDialog(Context mContext, int layout) {
			// Home, Search and Back are consumed so the dialog cannot be closed by keys; only the
			// handler dismisses it.
			DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					// 这些按键被拦截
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
			// show() comes before setContentView because an AlertDialog installs its own layout
			// when first shown and would replace one set earlier; mDialogStete is set here so row
			// taps are blocked from now on.
			mDialog.show();
			mDialogStete = 1;
			mDialog.setContentView(layout);
			mDialog.setCanceledOnTouchOutside(false);
		}
	/**
	 * Sends the mode in ysState with a blocking GET carrying the account, device id, control type
	 * ctrl_id.night and a value of 0, 1 or 2, then posts message 7 when the JSON reply has state
	 * "1" and 6 otherwise. Any ysState other than 0 or 1 is sent as 2. It runs on the PostTimer
	 * thread.
	 */
	public void night() {
		// Marks col_ys while a night-mode request is made; leaving the screen resets it to empty.
		col_ys = "ys";
		if (ysState == 0) {
			yspost[0] = 0x30;
			String result = httpService.sendGet(LoadActivity.devSetCtrUrl,
					"username=" + Uri.encode(UserMainActivity.username_c) + "&password="
							+ UserMainActivity.password_c + "&devid="
							+ did + "&type=" + ctrl_id.night + "&value=0");
			try {
				if (new JSONObject(result).getString("state").equals("1")) {
					handler.sendEmptyMessage(7);
				} else {
					handler.sendEmptyMessage(6);
				}
			} catch (JSONException e1) {
				// On a parse error no message is posted, so the 6-second TimerOut reports it as a
				// network error.
				e1.printStackTrace();
			}
		} else if (ysState == 1) {
			yspost[0] = 0x31;
			String result = httpService.sendGet(LoadActivity.devSetCtrUrl,
					"username=" + Uri.encode(UserMainActivity.username_c) + "&password="
							+ UserMainActivity.password_c + "&devid="
							+ did + "&type=" + ctrl_id.night + "&value=1");
			try {
				if (new JSONObject(result).getString("state").equals("1")) {
					handler.sendEmptyMessage(7);
				} else {
					handler.sendEmptyMessage(6);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			yspost[0] = 0x32;
			String result = httpService.sendGet(LoadActivity.devSetCtrUrl,
					"username=" + Uri.encode(UserMainActivity.username_c) + "&password="
							+ UserMainActivity.password_c + "&devid="
							+ did + "&type=" + ctrl_id.night + "&value=2");
			try {
				if (new JSONObject(result).getString("state").equals("1")) {
					handler.sendEmptyMessage(7);
				} else {
					handler.sendEmptyMessage(6);
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records this screen as the current one in LoadActivity each time it comes to the front.
		LoadActivity.InActivity="Night";
	}
}
