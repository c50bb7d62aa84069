/*
 * Screen for changing the account password. The button checks the three fields locally, hashes the
 * new password with MD5, shows a progress dialog that cannot be cancelled and starts PostTimer.
 * PostTimer sends the HTTP request on a timer thread and arms a 6-second TimerOut. Results come
 * back to the static handler as messages 7 (success), 6 (failure) and 12 (timeout). DevPostState
 * is 1 while a request is pending, so 6 and 7 are ignored once the timeout has fired.
 */
package com.ds.sysSetPut;

import android.net.Uri;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import android.widget.TextView;
import android.widget.Toast;

import com.ds.activitylist.PublicWay;
import com.ds.dto.resultCode;
import com.ds.suppot.ConnectState;
import com.ds.suppot.MD5;
import com.ds.suppot.OpenDialog;
import com.ds.suppot.httpService;
import com.example.colud.OSS;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.SaveActivity;
import com.qualeno.cn.UserMainActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassWord extends SaveActivity {

	private ImageView button_logoff,info;
	private TextView title;
	private Button changePass;
	private AlertDialog mDialog;
	/**
	 * 1 while the progress dialog is showing and 0 otherwise; checked so dismiss is called only on
	 * a shown dialog.
	 */
	private int mDialogStete=0;
	private EditText old_pass,new_pass,qr_pass;
	int DevPostState = 0;
	int request = 0;
	Timer PostTimer = new Timer();
	Timer out = new Timer();
	/**
	 * Holds the raw text at first and its MD5 hash once checks pass; the request and the saved
	 * setting both use the hash.
	 */
	String newpassword="";
	Context context;
	/**
	 * Static so the timer tasks can post to it, and reassigned in every onCreate. It is created on
	 * the UI thread, so handleMessage runs there even when timer threads send.
	 */
	public static Handler handler;
	private LinearLayout linearLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_password);
		findViews();
		setListensers();
		context = this;
		PublicWay.activityList.add(this);
handler= new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
			}else if(msg.what==6){

				// A failure reply is shown only while the request is pending, so a reply that
				// arrives after the timeout stays silent.
				if(DevPostState==1){
					PostTimer.cancel();
					DevPostState=0;
					out.cancel();
					
					if(mDialogStete==1){
						mDialog.dismiss();	
						mDialogStete=0;
					}
					// Shows the text resultCodeToTit gives for arg1, or a generic failure message
					// when that text is empty; messages from ChangePassWord() carry arg1 0.
					String tit = resultCode.resultCodeToTit(msg.arg1);
					if(!tit.equals("")){
						OpenDialog.opDialog(context,tit);
						
					}else{
						OpenDialog.opDialog(context,"修改密码失败");	
						
					}							
				}
			}else if(msg.what==7){
				if(DevPostState==1){
					PostTimer.cancel();
					DevPostState=0;
					out.cancel();
					// The MD5 of the field text equals newpassword, so the cache now matches the
					// hash the server accepted.
					UserMainActivity.password_c = MD5.Md5(new_pass.getText().toString());
					SharedPreferences settings = getSharedPreferences(
							"SETTING_Infos", MODE_PRIVATE);
					// Saves the hashed password under PASSWORD in SETTING_Infos.
					settings.edit()
							.putString("PASSWORD",newpassword)
							.commit();
					settings.edit().apply();
					old_pass.setText("");
					new_pass.setText("");
					qr_pass.setText("");
					if(mDialogStete==1){
						mDialog.dismiss();	
						mDialogStete=0;
					}
					showTs("修改密码成功");
					// Sends message 9 to OSS only when it holds devices and the OSS connection is
					// up.
					if(OSS.dataArray.size()>0){
						if(ConnectState.ossconnect){
							OSS.handler.sendEmptyMessage(9);
						}
					}
					ChangePassWord.this.finish();
				}
			}else if(msg.what==12){
				// Timeout path: unlike 6 and 7 it does not check DevPostState, which TimerOut has
				// already cleared.
				PostTimer.cancel();
				DevPostState=0;
				out.cancel();
				if(mDialogStete==1){
					mDialog.dismiss();	
					mDialogStete=0;
				}
				OpenDialog.opDialog(context,"网络异常,请稍后再试");
			}
		}
	};
	}
	private void findViews() {
		button_logoff = (ImageView) findViewById(R.id.back);
		old_pass=(EditText)findViewById(R.id.old_pass);
		new_pass=(EditText)findViewById(R.id.new_pass);
		qr_pass=(EditText)findViewById(R.id.qr_pass);
		changePass=(Button)findViewById(R.id.changePass);
		linearLayout = (LinearLayout) findViewById(R.id.changepassRl);
	}

	private void setListensers() {
		button_logoff.setOnClickListener(logoff);
		changePass.setOnClickListener(changepass);
		linearLayout.setOnTouchListener(imms);
	}

	
	private View.OnClickListener logoff = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			ChangePassWord.this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	};
	private View.OnClickListener changepass = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			String oldpassword = old_pass.getText().toString();
			newpassword= new_pass.getText().toString();
			String qrpassword = qr_pass.getText().toString();
			Matcher matcher;          
			// Anchored by ^ and $, so find() succeeds only when the whole password is letters,
			// digits or underscores.
			Pattern pass = Pattern.compile("^[0-9a-zA-Z_]+$");
			matcher=pass.matcher(newpassword);
			// Checks run in this order, and only the first failure is shown: old password missing,
			// new missing, wrong old password, mismatch, unchanged, fewer than 6 characters, bad
			// characters.
			if(oldpassword!=null&&!oldpassword.equals("")){
				if(newpassword==null||newpassword.equals("")){
					showTs("请输入新密码");
				}else{	
			// The old password is checked only against the cached hash, with no server call.
			if(!MD5.Md5(oldpassword).equals(UserMainActivity.password_c)){
				showTs("原密码错误");
			}else if(!newpassword.equals(qrpassword)){
				showTs("两次密码输入不一致");
				
			}else if(oldpassword.equals(newpassword)){
				showTs("新密码不可与原密码相同");	
				
			}else if(newpassword.length()<6){
				showTs("请输入6位以上密码");
				
			}else if(!matcher.find()){
				showTs("密码只允许输入大小写字母,数字及下划线");
			}else if(newpassword.contains(" ")){
				showTs("密码不可有空格");
			}else{
				// From here newpassword holds the hash, which ChangePassWord() sends as
				// newpassword.
				newpassword = MD5.Md5(newpassword);
				showRoundProcessDialog(ChangePassWord.this,R.layout.loading2);
				PostTimer=new Timer();
				// Runs the blocking request 10 ms later on the timer thread, keeping it off the UI
				// thread.
				PostTimer.schedule(new PostTimer(), 10);					
			}
			
				}
			}else{
				showTs("请输入原密码");
			}
			
				
			
		}
	};
	
	private View.OnTouchListener imms = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// Any touch on the layout hides the keyboard and is consumed.
			HidKeyBord(old_pass);
			return true;
		}
	
	};
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			this.finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void HidKeyBord(EditText et){

		// Hides the keyboard only when the window's soft input mode is unspecified, using the
		// token of the given field's window.
		if(this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
	       
			   InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
			   imm.hideSoftInputFromWindow(et.getWindowToken(), 0);	
	       }
		
	}

	public void showRoundProcessDialog(Context mContext, int layout) {
        // Consumes home, search and back keys, so the progress dialog cannot be closed by key
        // while a request runs.
        OnKeyListener keyListener = new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH||keyCode ==KeyEvent.KEYCODE_BACK) {
                    return true;
                }else {
                    return false;
                }
            }
        }; 
       mDialog = new AlertDialog.Builder(mContext).create();
       mDialog.setOnKeyListener(keyListener);
       mDialog.show();
       mDialogStete=1;
       // The layout is set after show() so that it replaces the dialog's own content.
       mDialog.setContentView(layout);
       mDialog.setCanceledOnTouchOutside(false);
       
    }

	public void openOptionsDialog(String s) {
		new AlertDialog.Builder(this).setMessage(s).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialoginterface, int i) {
						
					}
				}).show();
	}
	
	/**
	 * Runs on the PostTimer thread and sends the username, the current cached hash and the new
	 * hash. A reply with state 1 posts 7 and any other state posts 6. A reply that cannot be
	 * parsed posts nothing, which leaves TimerOut to report the failure.
	 */
	public void ChangePassWord(){
		String resp = "";
		resp = httpService.sendGet(LoadActivity.ChangePassWord, "username="+Uri.encode(UserMainActivity.username_c)+"&"+"password="+UserMainActivity.password_c+"&"+"newpassword="+newpassword);
		try {
			JSONObject jsonObj = new JSONObject(resp);			
			if(jsonObj.getInt("state")==1){
				handler.sendEmptyMessage(7);
			}else {
				handler.sendEmptyMessage(6);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * One toast per screen, so quick repeated validation errors replace each other's text.
	 */
	private Toast mToast;

	public void showTs(String Ts) {
		if (mToast == null) {
			mToast = Toast.makeText(this, Ts, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(Ts);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	
	/**
	 * Sets DevPostState before arming the timeout and sending the request, so a reply counts only
	 * inside the 6-second window; the handler cancels both timers on every outcome.
	 */
	class PostTimer extends TimerTask  
	{        
		@Override  
		public void run() { 			
			DevPostState = 1;		
			out= new Timer();				
			out.schedule(new TimerOut(), 6000);
			ChangePassWord();
		}  

	}
	
	/**
	 * Fires 6000 ms after the request starts unless the handler cancels it on 6, 7 or 12; it
	 * clears DevPostState before reporting.
	 */
	class TimerOut extends TimerTask  
	{        
		@Override  
		public void run() { 			
			DevPostState = 0;
			handler.sendEmptyMessage(12);	
		}  

	}

}
