/*
 * Runs the last registration screen: it shows the account from the "name" extra and leaves the
 * password label empty. Confirming or pressing back sets LoadActivity.LogOffState to 0, opens
 * UserLogin and finishes this screen. It then sends message 99 to the static handlers of
 * Aregistered_two and Aregistered_one so the earlier steps close as well. This relies on both of
 * those screens having been created, so that their handlers are not null.
 */
package com.ds.mainTab;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.activitylist.PublicWay;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;

public class Aregistered_three extends Activity {

	private LinearLayout next=null;
	private TextView username=null;
	private TextView password=null;
	private Toast mToast=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.a_registered_three);
		findViews();
		setListensers();
		PublicWay.activityList.add(this);
		LoadActivity.InActivity="Aregistered_three";
		Intent intent=getIntent();
	    Bundle bundle=intent.getExtras();
	    // If the extra is missing, string concatenation shows the text "null" after the label.
	    username.setText("账号:"+bundle.getString("name"));
	    password.setText("");
	    
	}

	private void findViews() {
		next=(LinearLayout) this.findViewById(R.id.next);
		username=(TextView) this.findViewById(R.id.rg_name);
		password=(TextView) this.findViewById(R.id.rg_pass);
		
	}

	private void setListensers() {
		next.setOnClickListener(cReg);
	}

	
	
	private OnClickListener cReg=new OnClickListener(){

		@Override
		public void onClick(View v) {
				// This uses the same shared rate limit as the other screens, so a tap soon after
				// any recorded tap or key press does nothing.
				if ((System.currentTimeMillis() - LoadActivity.LastClickInterval) > LoadActivity.ClickIntervalTime) {
					LoadActivity.LastClickInterval=System.currentTimeMillis();
					LoadActivity.LogOffState=0;
					Intent intent = new Intent();
					intent.setClass(Aregistered_three.this, UserLogin.class);
					Bundle bundle=new Bundle();
					// Only the confirm path passes "login" = "ok". The back-key path opens
					// UserLogin with an empty bundle.
					bundle.putString("login", "ok");
					intent.putExtras(bundle);
					startActivity(intent);
					Aregistered_three.this.finish();
					// Both messages go to handlers on the main thread. The earlier screens
					// therefore close after this click handler returns, not during it.
					Aregistered_two.handler.sendEmptyMessage(99);
					Aregistered_one.handler.sendEmptyMessage(99);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			
		}
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		 boolean b=true;  
		 // Unlike the first step, the back key is checked before the rate limit. A back press is
		 // always consumed, even when it comes too soon to act. Other keys go to the default
		 // handling.
		 if ( (keyCode == KeyEvent.KEYCODE_BACK ) && (event.getRepeatCount() == 0) ) { 
			  if((System.currentTimeMillis() - LoadActivity.LastClickInterval) > LoadActivity.ClickIntervalTime){
				   LoadActivity.LastClickInterval=System.currentTimeMillis();
				   LoadActivity.LogOffState=0;
				   Intent intent = new Intent();
				   intent.setClass(Aregistered_three.this, UserLogin.class);
				   Bundle bundle = new Bundle();
				   intent.putExtras(bundle);
				   startActivity(intent); 
				   Aregistered_three.this.finish();
				   Aregistered_two.handler.sendEmptyMessage(99);
				   Aregistered_one.handler.sendEmptyMessage(99);
				   overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		       }
			  return true; 
		}else{		
			b=super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	
    
    /**
     * Only hides the keyboard when the window's softInputMode is SOFT_INPUT_STATE_UNSPECIFIED.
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
	
	/**
	 * Keeps one Toast in mToast and updates its text and duration on later calls, so repeated
	 * messages reuse that one instance.
	 */
	public void showTs(final String ts){
		if(mToast==null){
			mToast=Toast.makeText(Aregistered_three.this, ts, Toast.LENGTH_SHORT);
		}else{
			mToast.setText(ts);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
			
}
