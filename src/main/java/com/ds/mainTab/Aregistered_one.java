/*
 * Runs the first registration step: it reads an account (a mobile number or an email) and a
 * password, checks them, and opens Aregistered_two with them in the extras "name" and "pass_word".
 * This screen stays open underneath the later steps. A later step closes it by sending message 99
 * to the static handler. The back arrow and the hardware back key both leave for Front_login or
 * UserLogin, chosen by the "from" extra. Taps and key presses are rate-limited through the
 * LoadActivity.LastClickInterval timestamp, which other screens also read and write.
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
import android.view.WindowManager;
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

@SuppressWarnings("unused")
public class Aregistered_one extends Activity {

	private ImageView back=null;
	private LinearLayout next=null;
	private EditText rg_name=null;
	private EditText rg_pass=null;
	private String username=null;
	private String password=null;
	private LinearLayout linearLayout=null;
	Context context=null;
	private Toast mToast=null;
	int from=0;
	/**
	 * Static and replaced on every onCreate, so it points at the newest instance.
	 * Aregistered_three calls sendEmptyMessage(99) on it without a null check, so this screen must
	 * have been created first.
	 */
	public  static Handler handler=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.a_registered);
		findViews();
		setListensers();
		PublicWay.activityList.add(this);
		LoadActivity.InActivity="Aregistered_one";
		context=this.getApplicationContext();
		Intent intent=getIntent();
	    Bundle bundle=intent.getExtras();
	    // The launching intent must carry extras. A value of 1 sends back navigation to
	    // Front_login. Any other value, including 0 when the key is missing, sends it to
	    // UserLogin.
	    from=bundle.getInt("from");
	    username=new String();
	    password=new String();
	    // Message 99 closes this screen once a later registration step finishes
	    handler = new Handler() {
	        public void handleMessage(Message msg) {  
	            super.handleMessage(msg);  
	            if(msg.what==99){
	            	Aregistered_one.this.finish();
	            }  
	        }  
	    };
		
	}

	private void findViews() {
		back=(ImageView) this.findViewById(R.id.back);
		next=(LinearLayout) this.findViewById(R.id.next);
		rg_name=(EditText) this.findViewById(R.id.rg_name);
		rg_pass=(EditText) this.findViewById(R.id.rg_pass);
		linearLayout=(LinearLayout) this.findViewById(R.id.regRl);
		
	}

	private void setListensers() {
		back.setOnClickListener(logoff);
		next.setOnClickListener(cReg);
		linearLayout.setOnTouchListener(imms);
	}

	
	private OnClickListener logoff=new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The tap is ignored if it comes within ClickIntervalTime of the last recorded tap or
			// key press. Because the timestamp is shared through LoadActivity, a tap on a previous
			// screen also counts.
			if ((System.currentTimeMillis() - LoadActivity.LastClickInterval) > LoadActivity.ClickIntervalTime) {
				LoadActivity.LastClickInterval=System.currentTimeMillis();
				Intent intent = new Intent();
			    if(from==1){
			        intent.setClass(Aregistered_one.this, Front_login.class);
			    }else{
			        intent.setClass(Aregistered_one.this, UserLogin.class);
			    }
			    Bundle bundle = new Bundle();
			    intent.putExtras(bundle);
			    startActivity(intent);     
			    Aregistered_one.this.finish();
			    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
	};
	
	
	private OnClickListener cReg=new OnClickListener(){

		@Override
		public void onClick(View v) {
			
			// The checks below run in order, and only the first failure shows its toast. Example:
			// account "13812345678" with password "abc12" passes the account check but fails the
			// minimum length of 6.
			username=rg_name.getText().toString();
			password=rg_pass.getText().toString();
			
			//关于密码的增加
			Pattern  pass = Pattern.compile("^[0-9a-zA-Z_]+$");
			Matcher   matcherpass = pass.matcher(password);
			
			//关于用户名的增加
			Pattern name=Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$"); 
			Pattern email=Pattern.compile("^[A-Z0-9a-z\\._%+-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,4}$"); 
			Matcher matchermail=email.matcher(username);
			Matcher matchername=name.matcher(username);
			
			// Both patterns are anchored with ^ and $, so find() succeeds only when the whole
			// input matches.
			if(!(matchermail.find()||matchername.find())){
				ShowToast.Show(context, "请输入正确的手机或邮箱");
			}else if(password.length()<6){
				ShowToast.Show(context, "请输入6位以上密码");
			}else if(UserInfo.length(password)>16){
				ShowToast.Show(context, "密码长度不可超过16位");
			}else if(!(matcherpass.find())){
				ShowToast.Show(context, "密码只允许输入大小写字母,数字及下划线");
			}else if(password.contains(" ")){
				ShowToast.Show(context, "密码不可有空格");
			}else{
				// This screen is not finished here. It remains on the stack until message 99
				// arrives, so going back from step two returns here.
				Intent intent = new Intent();
				intent.setClass(Aregistered_one.this, Aregistered_two.class);
				Bundle bundle=new Bundle();
				bundle.putString("name", username);
				bundle.putString("pass_word", password);
				intent.putExtras(bundle);
				startActivity(intent);
				 overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		    
			}	
			
		}};
		
		/**
		 * Touching the background hides the keyboard. Returning true consumes the touch.
		 */
		private OnTouchListener imms=new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				HidKeyBord(rg_name);
				return true;
			}
		};
		
		
		/**
		 * The rate-limit check comes before the key check. Within the interval, every key goes to
		 * the default handling. Outside it, every key updates the shared timestamp and is
		 * consumed, but only a non-repeated back press navigates away.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {		
			boolean b=true;
			if((System.currentTimeMillis() - LoadActivity.LastClickInterval) > LoadActivity.ClickIntervalTime){
				 LoadActivity.LastClickInterval=System.currentTimeMillis();
			if ( (keyCode == KeyEvent.KEYCODE_BACK ) && (event.getRepeatCount() == 0) ) { 
				    Intent intent = new Intent();
				    if(from==1){
				        intent.setClass(Aregistered_one.this, Front_login.class);
				    }else{
				        intent.setClass(Aregistered_one.this, UserLogin.class);
				    }
				    Bundle bundle = new Bundle();
				    intent.putExtras(bundle);
				    startActivity(intent);     
				    Aregistered_one.this.finish();
				    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			  
			}
		   }else{		
				b=super.onKeyDown(keyCode, event);
			}
			return b;
		}
		
		
		/**
		 * The keyboard is hidden only when the window's softInputMode equals
		 * SOFT_INPUT_STATE_UNSPECIFIED. Any other mode leaves it as it is.
		 */
		public void HidKeyBord(EditText et){
			WindowManager.LayoutParams params = getWindow().getAttributes();  
		    int mode = params.softInputMode;      
		    if(mode == params.SOFT_INPUT_STATE_UNSPECIFIED){          
		        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);  
		    }
	}
			
	@Override
	protected void onPause() {
			super.onPause();
		}
		
		
		@Override
		protected void onStop() {
			super.onStop();
		}
		
		@Override
		protected void onResume() {
			super.onResume();
		}
}
