/*
 * Runs the first forgot-password step: it collects an account (mobile number or email) and a new
 * password, checks them on the device, and passes both to forgetpass_two in extras. onCreate
 * builds the view, wires the listeners, adds the activity to PublicWay.activityList and writes its
 * name to LoadActivity.InActivity. It reads "from" to decide whether leaving goes to Front_login
 * (1) or UserLogin (any other value). The back button and the back key use LoadActivity's static
 * click timestamp, so a press too soon after another timed press elsewhere in the app does
 * nothing. A static handler lets a later screen close this one by sending message 99.
 */
package com.ds.mainTab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ds.activitylist.PublicWay;
import com.ds.suppot.ShowToast;
import com.ds.sysSetPut.UserInfo;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class forgetpass_one extends Activity{
	private ImageView back;
	private LinearLayout next;
	private EditText rg_name,rg_pass;
	private String username,password;
	Context context;
	private Toast mToast;
	private LinearLayout linearLayout;
	/**
	 * Static so other activities can reach it; each onCreate replaces it, so it points at the most
	 * recently created instance.
	 */
	public static Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.forgetpass);
	    findViews();
	    setListensers();
	    PublicWay.activityList.add(this);
	    LoadActivity.InActivity="forgetpass_one";

	    context=getApplicationContext();
		Bundle bundle;
		Intent intent ;
		intent = getIntent();
		bundle = intent.getExtras();
		// getInt gives 0 when "from" is absent, but the starting intent must carry an extras
		// bundle, since getExtras is dereferenced here.
		from = bundle.getInt("from");
		
		username=new String();
		password=new String();
		// Message 99 finishes this screen; any other code goes only to the base handler.
		handler=new Handler(){
    		public void handleMessage(Message msg){
    			super.handleMessage(msg);
    			if(msg.what==99){
    				forgetpass_one.this.finish();
    	    	}
    			}
    		};
	}
	/**
	 * 1 means opened from Front_login; any other value, including the default 0, returns to
	 * UserLogin.
	 */
	int from=0;
    private void findViews()  
    {  
		
		back = (ImageView)findViewById(R.id.back);
		next = (LinearLayout)findViewById(R.id.next);
		rg_name=(EditText)findViewById(R.id.rg_name);
		rg_pass=(EditText)findViewById(R.id.rg_pass);	
		linearLayout= (LinearLayout) findViewById(R.id.regRl);
    }  
  
    private void setListensers()  
    {
    	back.setOnClickListener(logoff);
    	next.setOnClickListener(cReg);
    	// Touches on the root layout hide the soft keyboard through HidKeyBord.
    	linearLayout.setOnTouchListener(imms);
    }  
    
    
    private OnClickListener logoff=new OnClickListener(){
		@Override
		public void onClick(View v) {
			  // Debounce in milliseconds: with ClickIntervalTime 500 and a last click at t=1000, a
			  // tap at t=1300 is ignored, while one at t=1600 proceeds and stores 1600.
			  if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
	  			  	LoadActivity.LastClickInterval = System.currentTimeMillis();
					Intent intent = new Intent();  
		            if(from==1)
		            	intent.setClass(forgetpass_one.this,Front_login.class);
		            else
		            	intent.setClass(forgetpass_one.this,UserLogin.class);
		            // Empty bundle, so the login screens get no extras from this path.
		            Bundle bundle = new Bundle();
		            
		            intent.putExtras(bundle);
		            startActivity(intent);
		            finish();
		            // Comes after startActivity and finish so the slide-right animation applies to
		            // this transition.
		            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);  
		      }
		}
    	
    };  
    private OnClickListener cReg=new OnClickListener(){
		@Override
		public void onClick(View arg0) {
			username = rg_name.getText().toString();
			password = rg_pass.getText().toString();
			
			// The password must be one or more letters, digits or underscores, with nothing else
			// from start to end.
			Pattern regex_pass = Pattern.compile("^[0-9a-zA-Z_]+$"); 
			Matcher matcherpass = regex_pass.matcher(password); 
			
			// Mobile form is 11 digits: 13, 14, 15, 17 or 18, then any digit, then eight more; for
			// example 13812345678 matches as "138" plus "12345678". The email form needs a local
			// part, one or more dot-ended labels and a 2–4 letter ending.
			Pattern regex_name = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$");
			Pattern pattern = Pattern.compile("^[A-Z0-9a-z\\._%+-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,4}$");
			Matcher matcherMail = pattern.matcher(username); 
			Matcher matcherName = regex_name.matcher(username); 
			// Checks run in order and stop at the first failure, so only one toast shows. With a
			// valid account and the password "abc", the length rule is reported even though its
			// characters are allowed.
			if(!matcherMail.find()&&!matcherName.find()){
				ShowToast.Show(context, "请输入正确的手机或邮箱");
			}else if(password.length()<6){
	  	        	ShowToast.Show(context,"请输入6位以上密码");
	  	        }else if(UserInfo.length(password)>16){
	  	        	ShowToast.Show(context, "密码长度不可超过16位");
	  	        }
				else if(!matcherpass.find()){
					ShowToast.Show(context, "密码只允许输入大小写字母,数字及下划线");
				}
				else if(password.contains(" ")){
	  	        	ShowToast.Show(context, "密码不可有空格");
	  	        }
				else{
            Intent intent = new Intent();  
            Bundle bundle = new Bundle();
            bundle.putString("name",username);
            bundle.putString("pass_word",password);
            intent.putExtras(bundle);
            // This screen is not finished here; it stays underneath until a later step sends
            // message 99.
            intent.setClass(forgetpass_one.this,forgetpass_two.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				}  
		}};
		
		//按返回键
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
        // 间隔已过时按键被消费,否则交给系统处理
        boolean handled = true;
        // Only back, once the interval has passed, resets the timestamp and is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
  			  	LoadActivity.LastClickInterval = System.currentTimeMillis();
        // A held back key (repeat count above 0) past the interval still updates the timestamp and
        // is consumed, but it opens nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK  
                && event.getRepeatCount() == 0)  
        {  					
            Intent intent = new Intent();  
            if(from==1)
            	intent.setClass(forgetpass_one.this,Front_login.class);
            else
            	intent.setClass(forgetpass_one.this,UserLogin.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);  
          }  
      } else {
            handled = super.onKeyDown(keyCode, event);
      }
		return handled; 
   } 
    public void HidKeyBord(EditText et) {
		// Hides only when the window's whole softInputMode equals SOFT_INPUT_STATE_UNSPECIFIED, so
		// any state or adjust flag set on the window skips hiding.
		int i = getWindow().getAttributes().softInputMode;
		if (i == LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}
private OnTouchListener imms=new OnTouchListener(){

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			HidKeyBord(rg_name);
			// Returning true consumes the touch, so the layout's own touch handling does not run.
			return true;
		}};
    
    @Override  
    protected void onPause()  
    {  
        super.onPause();  
    }  
      
    @Override  
    protected void onStop()  
    {  
        super.onStop();  
    }  
      
    @Override  
    protected void onResume()  
    {  
        super.onResume();  
    }    
    
  
  
}
