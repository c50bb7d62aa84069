/*
 * Runs the settings tab: it shows UserMainActivity.username_c, fetches the user's profile from the
 * server on a background Timer, and opens the password, profile, about, recommend and feedback
 * screens from row clicks. The timer thread calls UserInfo, which stores the reply in the shared
 * static userinfoDto and posts message 7 to the static handler. That handler is built on the main
 * thread; it cancels polling and shows the real name. A separate timeout timer posts message 12 to
 * stop polling when no usable reply arrives. Pressing back twice within two seconds finishes every
 * registered activity and exits the process.
 */
package com.ds.userTab;

import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.activitylist.PublicWay;
import com.ds.dto.UserinfoDto;
import com.ds.mainTab.PublicDevice;
import com.ds.suppot.ConnectState;
import com.ds.suppot.httpService;
import com.ds.sysSetPut.ChangePassWord;
import com.ds.sysSetPut.Feedback;
import com.ds.sysSetPut.NewAbout;
import com.ds.sysSetPut.Recommend;
import com.ds.sysSetPut.UserInfo;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.UserMainActivity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Sys_SetPut extends Activity{
	private LinearLayout linear_changePass;
	private LinearLayout linear_userInfo;
	private LinearLayout linear_new_about;
	private LinearLayout linear_recommend;
	private LinearLayout linear_feedback;
	private ImageView avatar;
	/**
	 * Shared static profile: UserInfo fills it on the timer thread, and the handler and info_click
	 * read it.
	 */
	public static UserinfoDto userinfoDto=new UserinfoDto();
	private TextView realname;
	private TextView username;
	private static final String TAG = "AutoUpdate";
	/**
	 * Static, so the timer threads and other classes reach the latest instance's handler; each
	 * onCreate replaces it.
	 */
	public static Handler handler;
	Context context;
	private AlertDialog mDialog;
	Dialog dialog;
	 TextView textview;
	 /**
	  * Time of the last back press that only showed the exit toast; starting at 0 makes the first
	  * press always just warn.
	  */
	 long firstTime=0;
	 NotificationManager nm;
	 Notification notification;
	 int notification_id=19172439;
	 int count=0;
	 public int versionCode = 0;
	 public String versionName = "";
	 
	 int size=1;
	 /**
	  * 1 while a PostTimer run waits for a reply or its timeout, 0 otherwise; messages 6 and 7 act
	  * only when it is 1.
	  */
	 int DevPostState=0;
	 /**
	  * Selects what PostTimer runs; only 1 (UserInfo) is handled, and message 12 sends 3 only when
	  * it is 1.
	  */
	 int request=0;
	 Timer PostTimer=new Timer();
	 /**
	  * Per-run timeout timer; PostTimer.run replaces it each time, so cancel() on this field
	  * reaches only the newest one.
	  */
	 Timer out=new Timer();
	 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.sys_setput);
		
		findViews();
		setListensers();
		
		context=this;
		// Registered so the double-back exit in onKeyDown finishes this activity along with the
		// others.
		PublicWay.activityList.add(this);
		LoadActivity.InActivity="Sys_SetPut";
		this.username.setText(UserMainActivity.username_c);
		// Created here on the main thread, so handleMessage runs there and may touch views even
		// when messages come from timer threads. A cancelled java.util.Timer cannot take new
		// tasks, so once polling stops this instance does not fetch the profile again.
		handler=new Handler(){
			 @Override
		     public void handleMessage(Message msg) {
				 super.handleMessage(msg);
				 if(msg.what==1){
					 // Closes the dialog stored by showRoundProcessDialog.
					 mDialog.dismiss();
				 }else if(msg.what==2){
					 realname.setText(userinfoDto.getRealname());
				 }else if(msg.what==3){
				 }else if(msg.what==6){
					 // Message 6 stops polling without touching the view; the DevPostState check
					 // skips it when no run is in flight.
					 if(DevPostState==1){
						 PostTimer.cancel();
						 DevPostState=0;	
						out.cancel();
					 }
				 }else if(msg.what==7){
					 if(DevPostState==1){
						 PostTimer.cancel();
						 DevPostState=0;	
						 out.cancel();	
						 // A state-1 reply has already filled userinfoDto in UserInfo before this
						 // message was posted.
						 realname.setText(userinfoDto.getRealname());
					 }
				 }else if(msg.what==12){
					
					 // Timeout: cancels unconditionally because TimerOut has already reset
					 // DevPostState to 0; the follow-up message 3 lands in the empty branch above.
					 PostTimer.cancel();
					 DevPostState=0;
					 out.cancel();	
					 if(request==1){
						 handler.sendEmptyMessage(3);
					 }
				 }
			 }
		};
		
		// Set after the handler exists and before scheduling, because the first run starts at once
		// (delay 0) and both reads request and posts to handler.
		request=1;
		PostTimer.schedule(new PostTimer(), 0, 5000);
    }
    
	private void findViews(){
		this.avatar=(ImageView)findViewById(R.id.avatar);
		this.linear_changePass=(LinearLayout)findViewById(R.id.cgPass);
		this.linear_userInfo=(LinearLayout)findViewById(R.id.userinfo);
		this.linear_new_about=(LinearLayout)findViewById(R.id.new_about);
		this.linear_recommend=(LinearLayout)findViewById(R.id.recommend);
		this.linear_feedback=(LinearLayout)findViewById(R.id.feedback);
		this.realname=(TextView)findViewById(R.id.realname);
		this.username=(TextView)findViewById(R.id.username);
	}
	
	private void setListensers(){
		this.linear_changePass.setOnClickListener(cg_pass_click);
		this.linear_userInfo.setOnClickListener(info_click);
		this.linear_new_about.setOnClickListener(new_about_click);
		this.linear_recommend.setOnClickListener(recommend_click);
		this.linear_feedback.setOnClickListener(feedback_click);
	}
        
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
    	// Example: a press at 10000 ms with firstTime 0 only toasts and sets firstTime to 10000; a
    	// press at 11500 ms is 1500 ms later, so the else branch shuts down. Other keys fall
    	// through to default handling.
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    	   long secondTime=System.currentTimeMillis();
    	   if(secondTime-firstTime>2000){
    		   Toast.makeText(this, "再按一次退出程序...", Toast.LENGTH_SHORT).show();
    		   firstTime=secondTime;
    		   return true;
    	   }else{
    		   // PublicDevice's handler gets message 5 only when ConnectState.pubconnect is set;
    		   // MyDevice's handler gets 15 on every exit, before the activities are finished.
    		   if(ConnectState.pubconnect){
        			PublicDevice.handler.sendEmptyMessage(5);
    		   }
    		    MyDevice.handler.sendEmptyMessage(15);
    		    for (int i = 0; i < PublicWay.activityList.size(); i++) {
    				if (null != PublicWay.activityList.get(i)) {
    					PublicWay.activityList.get(i).finish();
    				}
    			}
    		   // Ends the process after finishing the activities, so nothing after this runs.
    		   System.exit(0);
    	   }
    	}
    	return super.onKeyDown(keyCode,event);	
    }
	    
	public void showRoundProcessDialog(Context mContext, int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning true consumes home, search and back, so the dialog stays up until
				// mDialog is dismissed, as handler message 1 does.
				if (keyCode == KeyEvent.KEYCODE_HOME||keyCode == KeyEvent.KEYCODE_SEARCH||keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		};
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialog.setContentView(layout);
	}
	
	/**
	 * Each row listener starts a screen with a "title" extra and a slide animation; most apply the
	 * animation through getParent(), the activity embedding this one.
	 */
	private View.OnClickListener recommend_click=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Sys_SetPut.this, Recommend.class);
			Bundle bundle=new Bundle();
			bundle.putString("title", "推荐好友");
			intent.putExtras(bundle);	
			startActivity(intent);
			getParent().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	};
	
	private View.OnClickListener feedback_click=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Sys_SetPut.this, Feedback.class);
			Bundle bundle=new Bundle();
			bundle.putString("title", "意见反馈");
			intent.putExtras(bundle);
			startActivity(intent);
			// Unlike the other rows, this one marks LoadActivity.InActivity as "OtherActivity" and
			// animates through this activity rather than its parent.
			LoadActivity.InActivity="OtherActivity";
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	};
	
	private View.OnClickListener cg_pass_click=new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(Sys_SetPut.this, ChangePassWord.class);
			Bundle bundle=new Bundle();
			bundle.putString("title", "修改密码");
			intent.putExtras(bundle);
			startActivity(intent);
			getParent().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	};
	
	private View.OnClickListener info_click=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(Sys_SetPut.this, UserInfo.class);
			// Only realname is tested: when it is null the screen gets empty strings for all three
			// fields; otherwise tel and mail are passed as stored.
			if(userinfoDto.getRealname()!=null){
				Bundle bundle=new Bundle();
				bundle.putString("title", "用户信息");
				bundle.putString("realname", userinfoDto.getRealname());
				bundle.putString("tel", userinfoDto.getTel());
				bundle.putString("mail", userinfoDto.getMail());
				intent.putExtras(bundle);
				startActivity(intent);
				Activity ac = getParent();
				ac.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}else{
				Bundle bundle=new Bundle();
				bundle.putString("title", "用户信息");
				bundle.putString("realname", "");
				bundle.putString("tel", "");
				bundle.putString("mail", "");
				intent.putExtras(bundle);
				startActivity(intent);
				Activity ac = getParent();
				ac.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}
	};
	
	
	private View.OnClickListener new_about_click=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(Sys_SetPut.this, NewAbout.class);
			Bundle bundle=new Bundle();
			bundle.putString("title", "关于");
			intent.putExtras(bundle);
			startActivity(intent);
			getParent().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	};
	
	public void UserInfo(){
		// Blocking GET on the caller's thread, which is PostTimer's; the username is URL-encoded
		// with Uri.encode while the password is appended as it is.
		String resp=httpService.sendGet(LoadActivity.getUserInfo, "username="+Uri.encode(UserMainActivity.username_c)+"&password="+UserMainActivity.password_c);
		int state=0;	
		JSONObject jsonObject=null;
		try {
			jsonObject = new JSONObject(resp);
			state=jsonObject.getInt("state");
			// Any other state leaves userinfoDto unchanged and posts nothing, so the pending
			// timeout ends polling.
			if(state==1){
				userinfoDto.setRealname(jsonObject.getString("realname"));
				userinfoDto.setMail(jsonObject.getString("email"));
				userinfoDto.setTel(jsonObject.getString("tel"));
				userinfoDto.setSex(jsonObject.getInt("sex"));
				
				handler.sendEmptyMessage(7);
			}
		} catch (JSONException e) {
			// A malformed reply is only logged; polling continues until the timeout.
			e.printStackTrace();
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    /**
     * super is not called, so nothing is written to outState.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
    
    @Override 
    public void onDestroy() {
    	// Drops the avatar's bitmap reference before the activity is torn down.
    	avatar.setImageBitmap(null);
    	super.onDestroy();
    }
    
    /**
     * Runs on PostTimer's thread, first at once and then every 5000 ms. Each run arms a fresh 6000
     * ms timeout before calling, so a run at 0 ms times out at 6000 ms. If requests return
     * promptly and no state-1 reply comes, that message 12 stops polling after the retry at 5000
     * ms.
     */
    class PostTimer extends TimerTask{
  		public void run(){
  			DevPostState=1;
  			out=new Timer();
  			out.schedule(new TimerOut(), 6000);
  			switch(request){
  				case 1:
  					UserInfo();
  					break;
  			}
  		}
  	}
  	/**
  	 * Fires on its own timer thread and clears DevPostState, so messages 6 and 7 arriving before
  	 * another run are ignored; it then reports the timeout as message 12.
  	 */
  	class TimerOut extends TimerTask{
  		public void run(){
  			DevPostState=0;
  			handler.sendEmptyMessage(12);
  		}
  	}
    
}
