/*
 * Lets the logged-in user edit their real name, phone and email, and offers a logout. onCreate
 * fills the fields from the launching intent's extras. A save click checks the name length and the
 * email, shows a loading dialog that keys cannot close, and starts a Timer task that calls the
 * server off the main thread and arms a 6-second timeout. Results arrive as message 6, 7 or 12 on
 * the static handler, which runs on the main thread, cancels both timers, closes the loading
 * dialog and reports. DevPostState lets a reply (6 or 7) act only while the request is still
 * pending.
 */
package com.ds.sysSetPut;

import android.net.Uri;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.activitylist.PublicWay;
import com.ds.suppot.OpenDialog;
import com.ds.suppot.ShowToast;
import com.ds.suppot.httpService;
import com.ds.userTab.MyDevice;
import com.ds.userTab.Sys_SetPut;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.SaveActivity;
import com.qualeno.cn.UserMainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends SaveActivity {
	private ImageView button_logoff;
	private Button logoff;
	private TextView change;
	private TextView rg_name;
	private EditText realname;
	private EditText tel;
	private EditText mail;
	Context context;
	private LinearLayout linearLayout;
	private LinearLayout linearLayoutTel;
	/**
	 * 1 while a save request is in flight, 0 otherwise. PostTimer.run sets it; the handler or
	 * TimerOut clears it, so a reply that arrives after the timeout is ignored.
	 */
	int DevPostState = 0;
	int request = 0;
	/**
	 * Runs the save request. A new Timer is built on each save, because a cancelled Timer cannot
	 * schedule again.
	 */
	Timer PostTimer = new Timer();
	/**
	 * Timer for the 6-second timeout, created anew in PostTimer.run for the same reason.
	 */
	Timer out = new Timer();
	/**
	 * Public static, so the timer tasks can post to it without holding this instance. It is
	 * reassigned in each onCreate and so points at the most recently created screen.
	 */
	public  static Handler handler = null;
	/**
	 * Once set to 1, later save clicks do nothing.
	 */
	int backState = 0;//用来记录返回的状态
    private int mDialogState = 0;
    
    /**
     * 1 while the logout dialog is open and reset to 0 on every dismissal. Being public static, it
     * can be read without an instance.
     */
    public static int dialogState = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;
		setContentView(R.layout.user_info);
		backState = 0;
		findViews();
		setListensers();
		PublicWay.activityList.add(this);
		Bundle bundle = getIntent().getExtras();
		// The username is shown read-only. The phone row is hidden, but its value from the extras
		// is still sent on save.
		rg_name.setText(UserMainActivity.username_c);
		rg_name.setEnabled(false);
		// The launching intent must carry extras, since bundle is used without a null check.
		realname.setText(bundle.getString("realname"));
		tel.setText(bundle.getString("tel"));
		linearLayoutTel.setVisibility(View.GONE);
		mail.setText(bundle.getString("mail"));
		
		// Built on the main thread, so messages sent from the timer threads are handled where
		// views and dialogs may be touched.
		handler = new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what ==1){

					}else if(msg.what ==6){
						// Failure reply. It acts only if the request is still pending, meaning the
						// timeout has not fired yet.
						if(DevPostState==1){
							PostTimer.cancel();
							DevPostState = 0;
							out.cancel();
							mDialog.dismiss();
							OpenDialog.opDialog(context, "修改用户信息失败");
						}
						
					}else if(msg.what ==7){	
						if(DevPostState==1){
							PostTimer.cancel();
							DevPostState = 0;
							out.cancel();
							mDialog.dismiss();
							// Success: copies the edited values into the shared Sys_SetPut record
							// and sends that screen message 2 before closing this one.
							Sys_SetPut.userinfoDto.setMail(mail.getText().toString());
							Sys_SetPut.userinfoDto.setRealname(realname.getText().toString());
							Sys_SetPut.userinfoDto.setTel(tel.getText().toString());
							Sys_SetPut.handler.sendEmptyMessage(2);
							finish();
							ShowToast.Show(context, "用户信息修改成功");
						}
					}else if(msg.what ==12){
						// The timeout case has no pending check, because TimerOut clears
						// DevPostState just before sending 12.
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						mDialog.dismiss();
						OpenDialog.opDialog(context,"网络异常,请稍后再试");
					}
				}
			};
	}
	/**
	 * 初始化控件
	 */
	private void findViews() {
		button_logoff = (ImageView)findViewById(R.id.back);
		rg_name=(TextView) findViewById(R.id.rg_name);
		realname=(EditText) findViewById(R.id.realname);
		tel=(EditText) findViewById(R.id.tel);
		mail=(EditText) findViewById(R.id.mail);
		change=(TextView) findViewById(R.id.change);
		linearLayout = (LinearLayout)findViewById(R.id.userinfoRl);
		linearLayoutTel = (LinearLayout)findViewById(R.id.regText2);
		logoff =(Button) findViewById(R.id.logoff);
	}
	/**
	 * 设置监听
	 */
	private void setListensers() {
		button_logoff.setOnClickListener(logoff_back);
		logoff.setOnClickListener(logoff_click);
		change.setOnClickListener(changes);
		linearLayout.setOnTouchListener(imms);
	}
	
	private OnClickListener logoff_click = new OnClickListener() {
		public void onClick(View v) {
			// Shared debounce: a click counts only if more than ClickIntervalTime ms have passed
			// since the last accepted click recorded in LoadActivity.LastClickInterval.
			if(System.currentTimeMillis()-LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime){
				LoadActivity.LastClickInterval = System.currentTimeMillis();
				openSelectDialog();
			}
		}
	};
	private OnClickListener logoff_back = new OnClickListener() {
		public void onClick(View v) {
			if(System.currentTimeMillis()-LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime){
				LoadActivity.LastClickInterval = System.currentTimeMillis();
				backState = 1;
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
	};

	private OnClickListener changes =new OnClickListener(){
		public void onClick(View v) {
			if(System.currentTimeMillis()-LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime){
				LoadActivity.LastClickInterval = System.currentTimeMillis();
				if(backState ==0){
				          Pattern emailer = Pattern
				          .compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
				          // 邮箱
				          Matcher mail1 = emailer.matcher(mail.getText().toString());
				          // Uses the weighted length(). Nine double-width characters (18) are
				          // rejected, and eight (16) pass, as do up to 16 other characters.
				          if(UserInfo.length(realname.getText().toString())>16){
				        	  ShowToast.Show(context, "真实姓名太长,请重新输入");
				          }else if(! (mail1.find())){
				        	  ShowToast.Show(context, "请输入正确的邮箱");
				          }else{
				        	  showRoundProcessDialog(UserInfo.this, R.layout.loading2);
				        	  // new PostTimer() builds the inner TimerTask class, not the Timer
				        	  // field of the same name. The task runs after 10 ms on that Timer's
				        	  // own thread.
				        	  PostTimer = new Timer();
								PostTimer.schedule(new PostTimer(), 10);
				          }				
			}
			}
		}
	};

	private OnTouchListener changepasss = new OnTouchListener(){
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			v.setBackgroundResource(R.drawable.login_btn_select);
		}else if(event.getAction() == MotionEvent.ACTION_UP){
			v.setBackgroundResource(R.drawable.login_btn);
		}
		
		return false;
		}
		
	};

	private OnTouchListener imms = new OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touching the background hides the soft keyboard and consumes the touch by returning
			// true.
			HidKeyBord(realname);
			return true;
		}
		
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The debounce comes first, so a back press inside the interval falls through to default
		// handling. Any key pressed past the interval resets the shared timestamp.
		if(System.currentTimeMillis()-LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime){
			LoadActivity.LastClickInterval = System.currentTimeMillis();
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
				backState = 1;
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 点击屏幕键盘开启与关闭
	 * @param et
	 */
	public void  HidKeyBord(EditText et){
		// Hides the keyboard only when softInputMode is SOFT_INPUT_STATE_UNSPECIFIED. The field's
		// window token identifies the window to hide it from.
		if(getWindow().getAttributes().softInputMode ==WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);         
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);}//隐藏软键盘
	}
	
	
	private AlertDialog mDialog;
	public void showRoundProcessDialog(Context mContext, int layout)     //指定Context上下文  
    {  
    	// Swallows home, search and back, so the loading dialog stays until the handler dismisses
    	// it.
    	OnKeyListener keyListener = new OnKeyListener()  
        {  
            @Override  
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)  
            {  
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH|| keyCode == KeyEvent.KEYCODE_BACK){  
                    return true;    
                }else{  
                    return false;   
                }  
            }  
        };  
        
        mDialog = new AlertDialog.Builder(mContext).create();  
        mDialog.setOnKeyListener(keyListener);  
        mDialog.show();  
        
        // The layout is set after show() so that it replaces the AlertDialog's default content,
        // which is built when the dialog is first shown.
        mDialog.setContentView(layout);  
        mDialog.setCanceledOnTouchOutside(false); 
    } 
	

	/**
	 * Runs on the PostTimer thread and blocks on the GET request. The JSON reply's state 1 posts
	 * message 7; any other value posts message 6.
	 */
	public void ChangeUserInfo(){
		String resp = "";
		try{
			// The real name is encoded as UTF-8 by URLEncoder, while the username and email go
			// through Uri.encode. sex is always sent as 1.
			resp = httpService.sendGet(LoadActivity.setUserInfo, "username="+Uri.encode(UserMainActivity.username_c)
					+"&password="+UserMainActivity.password_c+"&email="+Uri.encode(mail.getText().toString())+"&realname="+URLEncoder.encode(realname.getText().toString(),"utf-8")+"&tel="+tel.getText().toString()+"&sex=1");
			JSONObject js =new JSONObject(resp);
			int states = js.getInt("state");
			if(states ==1){
				handler.sendEmptyMessage(7);
			}else{
				handler.sendEmptyMessage(6);
			}
		}catch(JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	}
	class PostTimer extends TimerTask {
		public void run() {
			// Marks the request pending and arms the timeout before the blocking call, so the
			// timeout still fires if the call hangs.
			DevPostState = 1;
			out = new Timer();
			out.schedule(new TimerOut(), 6000);
			ChangeUserInfo();
		}
   }
	/**
	 * Fires 6 s after the request starts unless the handler cancels out first.
	 */
	class TimerOut extends TimerTask {
	public void run() {
		DevPostState = 0;
		handler.sendEmptyMessage(12);
	}
}
	@Override 
	protected void onResume() {
		super.onResume();
	}
	
	public static int length(String value) {  
	      int valueLength = 0;  
	      String chinese = "[\u0391-\uFFE5]";  
	       /* 获取字段值的长度，如果含中文字符，则每个中文字符长度为2，否则为1 */    
	          for (int i = 0; i < value.length(); i++) {  
	              /* 获取一个字符 */   
	              String temp = value.substring(i, i + 1);  
	             /* 判断是否为中文字符 */   
	            if (temp.matches(chinese)) {  
	                 /* 中文字符长度为2 */   
	               valueLength += 2;  
	           } else {  
	                  /* 其他字符长度为1 */   
	               valueLength += 1;  
	           }  
	        }  
	    return valueLength;  
    } 
	/**
	 * Shows the logout confirmation. Its window size comes from LoadActivity.width with integer
	 * division; a width of 1080 gives 720 by 360.
	 */
	public void openSelectDialog() {
		selectDialog = new Dialog(
				this,
				R.style.dialog);
		selectDialog.show();
		dialogState = 1;
		selectDialog.setCanceledOnTouchOutside(false);
		Window window = this.selectDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		View view = getLayoutInflater().inflate(R.layout.delalert, null);
		window.setContentView(view, new ViewGroup.LayoutParams(LoadActivity.width/3*2,LoadActivity.width/3));


		TextView del_ok = (TextView) selectDialog.findViewById(R.id.ok);
		TextView del_back = (TextView) selectDialog.findViewById(R.id.back);
		TextView del_title = (TextView) selectDialog.findViewById(R.id.deltitle);
		del_title.setText("是否注销当前用户?");
		del_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 if (mDialogState == 0) {
					 // Confirming sets LogOffState to 1, closes this screen and sends message 0 to
					 // MyDevice's handler.
					 LoadActivity.LogOffState = 1;
					 finish();
					 MyDevice.handler.sendEmptyMessage(0);
					 selectDialog.dismiss();
					 dialogState = 0;
				 }
			}
		});
		del_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 if (mDialogState == 0) {
				 selectDialog.dismiss();
				dialogState = 0;
				 }
			}
		});
		// Clears dialogState however the dialog is dismissed, not only through the two buttons.
		this.selectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogState = 0;
			}
		});
	}
	 /**注销对话框*/
    Dialog selectDialog;
	
}
