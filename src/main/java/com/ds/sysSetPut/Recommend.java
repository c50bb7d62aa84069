/*
 * Lets the user recommend the app by SMS, to a WeChat chat, or to the WeChat timeline. The SMS and
 * timeline paths act directly in their click listeners. The chat path shows a blocking progress
 * dialog and schedules a PostTimer task, which arms a 6-second TimerOut and calls get_tmp_id over
 * the network on the timer thread. get_tmp_id posts a result code to the static handler, which on
 * the main thread cancels the timers, dismisses the dialog and either sends the WeChat message or
 * shows an error. DevPostState is shared by these steps so that a share result (code 6) arriving
 * after the timeout is ignored.
 */
package com.ds.sysSetPut;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ds.activitylist.PublicWay;
import com.ds.suppot.OpenDialog;
import com.ds.suppot.httpService;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.SaveActivity;
import com.qualeno.cn.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class Recommend extends SaveActivity {

	private ImageView button_logoff;
	private LinearLayout friends;
	private LinearLayout wx;
	private LinearLayout sms;
	/**
	 * Created in onCreate and used by both WeChat paths; code 6 in the handler and friends_click
	 * each send through it.
	 */
	private IWXAPI api;
	Context context;

	Dialog deldialog;
	public static String did = new String();
	public static String ReState = "";
	String devName =new String();
	private AlertDialog mDialog;
	/**
	 * Set to 1 by showRoundProcessDialog; every dismiss in the handler checks it and resets it
	 * first, so the dialog is not dismissed twice.
	 */
	int mDialogStete = 0;
	byte[] par = new byte[2];
	int dialogState = 0;
	/**
	 * Static, so each onCreate replaces it; get_tmp_id and TimerOut post to whichever instance
	 * assigned it last.
	 */
	public static Handler handler;
	/**
	 * 1 from the moment PostTimer's task runs until a result or the timeout clears it; codes 0 to
	 * 6 act only while it is 1.
	 */
	int DevPostState = 0;
	int request = 0;
	/**
	 * This Timer field shares its name with the inner class PostTimer; the new PostTimer() call in
	 * wx_click creates the TimerTask, not a Timer.
	 */
	Timer PostTimer;
	Timer out;
	/**
	 * Written on the timer thread by get_tmp_id before it posts code 6, and read by the handler
	 * when building the chat message.
	 */
	String tmp_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recommend);
		findViews();
		setListensers();
		context = this;
		PublicWay.activityList.add(this);
		api=WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		getIntent().getExtras();
		// Maps result codes to UI: each branch stops the pending timers, closes the progress
		// dialog and shows a text or sends the share.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				// Codes 0 to 5 all follow one pattern: cancel both timers, clear DevPostState,
				// close the dialog, then show a fixed status message.
				if (msg.what == 0 && DevPostState==1) {
					PostTimer.cancel();
					DevPostState = 0;
					out.cancel();
					if (mDialogStete == 1) {
						mDialogStete = 0;
						mDialog.dismiss();
					}
					OpenDialog.opDialog(context, "升级设备失败");
				}
				if (msg.what == 1 && DevPostState==1) {
					PostTimer.cancel();
					DevPostState = 0;
					out.cancel();
					if (mDialogStete == 1) {
						mDialogStete = 0;
						mDialog.dismiss();
					}
					OpenDialog.opDialog(context, "升级设备成功");
				}
				if (msg.what == 2 && DevPostState==1) {
					PostTimer.cancel();
					DevPostState = 0;
					out.cancel();
					if (mDialogStete == 1) {
						mDialogStete = 0;
						mDialog.dismiss();
					}
					OpenDialog.opDialog(context, "设备未联网");
				}
				if (msg.what == 3 && DevPostState==1) {
					PostTimer.cancel();
					DevPostState = 0;
					out.cancel();
					if (mDialogStete == 1) {
						mDialogStete = 0;
						mDialog.dismiss();
					}
					OpenDialog.opDialog(context, "设备已联网");
				}
				if (msg.what == 4 && DevPostState==1) {
					PostTimer.cancel();
					DevPostState = 0;
					out.cancel();
					if (mDialogStete == 1) {
						mDialogStete = 0;
						mDialog.dismiss();
					}
					OpenDialog.opDialog(context, "设备恢复出厂设置失败");
				}
				if (msg.what == 5 && DevPostState==1) {
					PostTimer.cancel();
					DevPostState = 0;
					out.cancel();
					if (mDialogStete == 1) {
						mDialogStete = 0;
						mDialog.dismiss();
					}
					OpenDialog.opDialog(context, "设备恢复出厂设置成功");
				}
				
				
				// Sends the share only while DevPostState is still 1; if TimerOut has already
				// fired and reset it to 0, a late code 6 does nothing.
				if (msg.what == 6) {
					if (DevPostState==1) {
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						if(mDialogStete==1){
							mDialog.dismiss();
							mDialogStete = 0;
						}
												
						WXAppExtendObject appdata=new WXAppExtendObject();
			    		appdata.filePath="http://a.app.qq.com/o/simple.jsp?pkgname=com.qualeno.cn";
			    		// The id fetched by get_tmp_id travels to the receiver inside extInfo,
			    		// prefixed with "wx_pub_live:".
			    		appdata.extInfo="wx_pub_live:"+tmp_id;
			    		 
			    		WXMediaMessage wxmsg=new WXMediaMessage();
			    		wxmsg.title="我邀请你体验爱多客直播";
			    		wxmsg.description="\n"+" 随时关爱，随时分享";
			    		wxmsg.mediaObject=appdata;
			    		
			    		SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("appdata");
						req.message = wxmsg;
						// WXSceneSession sends to a single chat, whereas friends_click uses
						// WXSceneTimeline.
						req.scene = SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);
					}
				}else{
					// Code 7 only shows an error and closes the dialog; it leaves the timers and
					// DevPostState untouched.
					if(msg.what==7){
						OpenDialog.opDialog(context, "网络异常,请稍后再试");
						if (mDialogStete == 1) {
							mDialogStete = 0;
							mDialog.dismiss();
						}
					}else{
						if(msg.what==8){
							// stop the pending timeout so it does not report a network error afterwards
							DevPostState = 0;
							out.cancel();
							OpenDialog.opDialog(context, "无可用公共设备");
							if (mDialogStete == 1) {
								mDialogStete = 0;
								mDialog.dismiss();
							}
						}else{
							// Code 12 comes both from a JSON parse failure in get_tmp_id and from
							// TimerOut, so it does not check DevPostState.
							if(msg.what==12){
								PostTimer.cancel();
								DevPostState = 0;
								out.cancel();
								if (mDialogStete == 1) {
									mDialogStete = 0;
									mDialog.dismiss();
								}
								OpenDialog.opDialog(context, "网络异常,请稍后再试");
							}
						}
					}
				}
			}
		};
	}
	private void findViews() {
		button_logoff = (ImageView) findViewById(R.id.back);
		sms = (LinearLayout) findViewById(R.id.sms);
		wx = (LinearLayout) findViewById(R.id.wx);
		friends = (LinearLayout) findViewById(R.id.friends);		
	}
	private void setListensers() {
		button_logoff.setOnClickListener(logoff);
		sms.setOnClickListener(sms_click);
		wx.setOnClickListener(wx_click);
		friends.setOnClickListener(friends_click);
	}
	// 返回
	private OnClickListener logoff = new OnClickListener() {
		public void onClick(View v) {

			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	};
	// 短信
	private OnClickListener sms_click = new OnClickListener() {
		public void onClick(View v) {

			Uri smsToUri = Uri.parse("smsto:");
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
			sendIntent.putExtra("sms_body", "三步安装，实时观看，轻松分享，点击http://a.app.qq.com/o/simple.jsp?pkgname=com.qualeno.cn 下载“爱多客”客户端，快来使用吧");
			startActivity(sendIntent);
		}
	};
	
	// 微信好友
	private OnClickListener wx_click = new OnClickListener() {
		public void onClick(View v) {

			// Starts the chat share: the dialog blocks input until the handler receives a result
			// code.
			request = 1;
			showRoundProcessDialog(Recommend.this, R.layout.loading2);
			PostTimer = new Timer();
			// The 10 ms delay runs the task on the Timer's own thread, keeping the HTTP call in
			// get_tmp_id off the main thread.
			PostTimer.schedule(new PostTimer(), 10);			
		}
	};
	// 微信朋友圈
	private OnClickListener friends_click = new OnClickListener() {
		public void onClick(View v) {
			
			// Click throttle shared through LoadActivity's static timestamp; a second tap within
			// ClickIntervalTime of the last recorded click is ignored.
			if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {			
				LoadActivity.LastClickInterval = System.currentTimeMillis();			
				 WXWebpageObject webpage = new WXWebpageObject();
			     webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.qualeno.cn";
			     WXMediaMessage msg = new WXMediaMessage(webpage);			
			     
			     Bitmap bmp = BitmapFactory.decodeResource(Recommend.this.getResources(), R.drawable.icon);
					// Scales the app icon to a 150 by 150 thumbnail; the full-size bitmap is
					// recycled right after because only the scaled copy is sent.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
					bmp.recycle();
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
					msg.title = "爱多客";
					msg.description = "\n 随时关爱，随时分享";
					
			     SendMessageToWX.Req req = new SendMessageToWX.Req();
			     req.transaction = buildTransaction("webpage");
			     req.message = msg;
			     req.scene = SendMessageToWX.Req.WXSceneTimeline;
			     api.sendReq(req);
			}
		}
	};
	
	
	private OnTouchListener restarts = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_DOWN)
				v.setBackgroundResource(R.drawable.login_btn_select);
			else if (e.getAction() == MotionEvent.ACTION_UP)
				v.setBackgroundResource(R.drawable.login_btn);
			// Returning false lets the view still receive the click after the background swap.
			return false;
		}

	};
	private OnTouchListener updates = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_DOWN)
				v.setBackgroundResource(R.drawable.login_btn_select);
			else if (e.getAction() == MotionEvent.ACTION_UP)
				v.setBackgroundResource(R.drawable.login_btn);
			return false;
		}

	};
	 
	private OnTouchListener connets = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_DOWN)
				v.setBackgroundResource(R.drawable.login_btn_select);
			else if (e.getAction() == MotionEvent.ACTION_UP)
				v.setBackgroundResource(R.drawable.login_btn);
			return false;
		}

	};
	
	private OnTouchListener resets = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent e) {
			if (e.getAction() == MotionEvent.ACTION_DOWN)
				v.setBackgroundResource(R.drawable.login_btn_select);
			else if (e.getAction() == MotionEvent.ACTION_UP)
				v.setBackgroundResource(R.drawable.login_btn);
			return false;
		}

	};
	
	/**
	 * Handles only the first back press (repeat count 0) the same way as the back button; held-key
	 * repeats and other keys fall through to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Opens a dialog that the user cannot close; only the handler dismisses it.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consuming home, search and back keeps the dialog open until a result code
				// arrives.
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
		mDialogStete = 1;
		// 注意此处要放在show之后 否则会报异常
		mDialog.setContentView(layout);
		mDialog.setCanceledOnTouchOutside(false);
	}
	
	
	/**
	 * Runs on the timer thread and reports only through handler messages: 6 when tmp_id is ready,
	 * 8 when the server state is not 1, 12 when the reply cannot be parsed.
	 */
	public void get_tmp_id() {
		tmp_id = "";
		try {
			String resp = httpService.sendGet(LoadActivity.getupubwxdev, "");
			JSONObject jsonObject = new JSONObject(resp);
			// A reply such as {"state":1,"devid":"..."} takes the success path; tmp_id is derived
			// from devid with the public admin credentials via MakeLivePid.
			if (jsonObject.getInt("state") == 1) {
				String devid = (String) jsonObject.get("devid");
				tmp_id = LoadActivity.dsApi.MakeLivePid(LoadActivity.PubAdminUserName, LoadActivity.PubAdminPassWord,devid);
				handler.sendEmptyMessage(6);				
			} else {
				handler.sendEmptyMessage(8);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(12);
			e.printStackTrace();
		}

	}
	
	private String buildTransaction(final String type) {
		// Makes each request tag unique by appending the current millis, e.g. type "webpage" at
		// millis 1234 gives "webpage1234"; a null type yields just "1234".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	class PostTimer extends TimerTask {
		public void run() {
			// Marks the request in flight before arming the timeout, so the handler accepts a
			// result even if get_tmp_id finishes quickly.
			DevPostState = 1;	
			out = new Timer();
			out.schedule(new TimerOut(), 6000);
			get_tmp_id();
		}
	}
	
	class TimerOut extends TimerTask {
		public void run() {
			// Clears DevPostState before posting 12, so that a code 6 arriving later is dropped.
			DevPostState = 0;
			handler.sendEmptyMessage(12);
		}
	}
}
