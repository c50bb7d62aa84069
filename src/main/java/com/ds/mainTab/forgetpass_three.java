/*
 * Shows the last forgot-password step: it displays the account passed in "name" and, on confirm or
 * back, returns to UserLogin and closes the whole flow. onCreate adds the activity to PublicWay
 * and LoadActivity.InActivity, then fills the account label and clears the password label. Both
 * exits set LoadActivity.LogOffState to 0, update the shared click timestamp, finish this screen
 * and send message 99 to the forgetpass_two and forgetpass_one handlers so the earlier steps
 * finish too. showTs keeps one reusable toast, and saveInfo writes the labels to the SETTING_Infos
 * preferences.
 */
package com.ds.mainTab;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.activitylist.PublicWay;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;

public class forgetpass_three extends Activity{
	private LinearLayout next;
	private TextView username,password;
	private Toast mToast;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.forgetpass_three);
	    findViews();
	    setListensers();
	    
	    PublicWay.activityList.add(this);
	    LoadActivity.InActivity="forgetpass_three";
		Bundle bundle;
		Intent intent ;
		intent = getIntent();
		bundle = intent.getExtras();
		// The intent must carry extras; if "name" is absent, getString returns null and the label
		// reads the prefix followed by "null".
		username.setText("账号:"+bundle.getString("name"));
		password.setText("");
	}
    
    private void findViews()  
    {  
		
		next = (LinearLayout)findViewById(R.id.next);
		username=(TextView)findViewById(R.id.rg_name);
		password=(TextView)findViewById(R.id.rg_pass);
		
    }  
    private void setListensers()  
    {
    	next.setOnClickListener(cReg);
    }  
    private OnClickListener cReg=new OnClickListener(){
		@Override
		public void onClick(View arg0) {
			  // Same millisecond debounce as the other screens, through LoadActivity's static
			  // timestamp.
			  if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
		  			  	LoadActivity.LastClickInterval = System.currentTimeMillis();
					LoadActivity.LogOffState = 0;					
					Intent intent = new Intent();  
		            intent.setClass(forgetpass_three.this,UserLogin.class);
		            Bundle bundle = new Bundle();
		            // Only this button passes "login"="ok"; the back key path sends an empty
		            // bundle.
		            bundle.putString("login", "ok");
		            intent.putExtras(bundle);
		            startActivity(intent);
		            finish();
		            // Assumes both earlier screens ran onCreate in this process so their static
		            // handlers are set; each finishes itself when it gets 99.
		            forgetpass_two.handler.sendEmptyMessage(99);
		            forgetpass_one.handler.sendEmptyMessage(99);
		            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);  
		      }
		}
    	
    };  
  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  
    {  
        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK  
                && event.getRepeatCount() == 0)  
        {  
    		  if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
		  			  	LoadActivity.LastClickInterval = System.currentTimeMillis();
    			LoadActivity.LogOffState = 0;
				Intent intent = new Intent();  
	            intent.setClass(forgetpass_three.this,UserLogin.class);
	            Bundle bundle = new Bundle();
	            intent.putExtras(bundle);
	            startActivity(intent);
	            finish();
	            forgetpass_two.handler.sendEmptyMessage(99);
	            forgetpass_one.handler.sendEmptyMessage(99);
	            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);  
          }  
            // A back press with repeat count 0 is always consumed, even inside the debounce window
            // where it does nothing; repeats and other keys go to the default handling.
            handled = true;
      } else {
            handled = super.onKeyDown(keyCode, event);
      }
		return handled;  

    }
    public void HidKeyBord(EditText et) {
		int i = getWindow().getAttributes().softInputMode;
		// Hides only when the whole softInputMode equals SOFT_INPUT_STATE_UNSPECIFIED, so any
		// state or adjust flag set on the window skips hiding.
		if (i == LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}
    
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
 
    public void showTs(String ts){  
        // One Toast is reused, so later calls replace its text and show it again instead of
        // queueing new toasts.
        if (mToast == null) {  
            mToast = Toast.makeText(this, ts,  
                    Toast.LENGTH_SHORT);  
        } else {  
            mToast.setText(ts);  
            mToast.setDuration(Toast.LENGTH_SHORT);  
        }  
        mToast.show();  
    }  
    public void saveInfo(){
        /* 创建或打开私有配置文件 SETTING_Infos */ 
        SharedPreferences settings=getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
        /* 将获取过来的值放入文件 */ 
        Editor editor = settings.edit();
        // Stores the label texts as shown, so NAME keeps the "账号:" prefix and PASSWORD holds
        // whatever the label has, empty after onCreate; LOGIN is set to "1".
        editor.putString("NAME",username.getText().toString()).commit();
        editor.putString("PASSWORD",password.getText().toString()).commit();
        editor.putString("LOGIN","1").commit(); 
        /* 保存 */ 
        editor.apply();
     }
   
}
