/*
 * Runs the second step of a password reset. It shows the user name passed in, requests a
 * verification code for it, and submits the code with the new password, opening forgetpass_three
 * when the server accepts. Each network call runs on a Timer thread through PostTimer, which reads
 * the request field to pick Get_captcha, GetServerAddr or Arg and arms a 15-second TimerOut.
 * Results come back as numbered messages to the static handler built in onCreate, which updates
 * views on the main thread. DevPostState gates replies 1, 3 and 4, so a reply that arrives after
 * TimerOut has fired is ignored.
 */
package com.ds.mainTab;

import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.activitylist.PublicWay;
import com.ds.suppot.MD5;
import com.ds.suppot.httpService;
import com.qualeno.cn.GetAllServerAddress;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;

import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class forgetpass_two extends Activity {
	
    private LinearLayout next;
    private EditText captcha;
    private LinearLayout linearLayout,get_captcha;
	/**
	 * Set to 1 in onCreate and to 2 when message 3 reports success.
	 */
	int regState=-1;
	String priKey = "PRIVATE_KEY_PLACEHOLDER";
	String username="";
	String password="";
	String cc="";
	String getVcode="http://"+LoadActivity.portal+"/ds_platform/user/getvcode";
    Context context ;
    int startTime=60;
    private Toast mToast;
    private ImageView back,get_captcha_image;
    /**
     * DevPostState is 1 while a request is in flight, from PostTimer.run until the timeout or a
     * handled reply. request picks the call PostTimer makes: 1 for the code, 2 for server
     * addresses, 3 for the reset.
     */
    int sex=1,DevPostState=0,request=0;
    Timer PostTimer = new Timer(),out = new Timer();
	public int check_info = 1;
	private Dialog mDialog;
	private TextView get_captcha_text,phone_text;
	/**
	 * capTimeState is 1 while the capTime countdown is scheduled, so it is cancelled at most once.
	 */
	int capTimeState=0;
	Timer capTime;
	/**
	 * get_captchaState is 1 while a code request or its failure handling is pending, which blocks
	 * repeated taps on get_captcha.
	 */
	int get_captchaState=0;
	/**
	 * A value of -1 marks that one timeout retry of the server-address fetch is still allowed.
	 */
	int getState=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgetpass_two);
		findViews();
		setListensers();
		context=this;
		PublicWay.activityList.add(this);
		LoadActivity.InActivity ="forgetpass_two";
		regState=1;
		// The launching intent must carry extras; "name" is both shown and sent as the username,
		// and "pass_word" is the new password.
		Bundle bundle = getIntent().getExtras();
		username=bundle.getString("name");
		password=bundle.getString("pass_word");
		phone_text.setText(username);
		cc="";
		// Created on the main thread, so messages sent from Timer threads are handled on the UI
		// thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
                super.handleMessage(msg);
				
				// Code request failed or errored. Clearing get_captchaState lets the user tap for
				// a code again.
				if(msg.what==0){
					
					showTs("\u7f51\u7edc\u5f02\u5e38,\u8bf7\u7a0d\u540e\u518d\u8bd5");
					PostTimer.cancel();
					DevPostState=0;
					out.cancel();
					mDialog.dismiss();
					get_captchaState=0;
			      }else if(msg.what==1){
			    	   if(DevPostState==1){
			    		    showTs("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001");
			    		    get_captcha_image.setImageResource(R.drawable.capt_no);
    						get_captcha.setFocusable(false);
    						PostTimer.cancel();
    						DevPostState=0;
    						out.cancel();
    						mDialog.dismiss();
    						capTime = new Timer();
    						capTimeState=1;
    						capTime.schedule(new Tim(), 0,1000);
			    	   }
			    	   
			      }else if(msg.what==2){
			    	  
			    	  get_captcha_text.setTextColor(context.getResources().getColor(R.color.black));
			    	  get_captcha_text.setText(startTime+"s"+"\u540e\u91cd\u65b0\u83b7\u53d6");
			    	  if(startTime>0){
			    		  startTime--;
			    	  }
  			        
			          if(startTime<=0){
			        	  get_captchaState=0;
			        	  get_captcha_image.setImageResource(R.drawable.capt_yes);
          				  get_captcha.setFocusable(true);
			        	  get_captcha_text.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
			        	  get_captcha_text.setTextColor(context.getResources().getColor(R.color.white));
              				if(capTimeState==1){
        						capTime.cancel();
        						capTimeState=0;
        						startTime=60;
        					}
			          }
			    	  
			      }else if(msg.what==3){
			    	   if(DevPostState==1){
			    		    PostTimer.cancel();
							DevPostState=0;
							out.cancel();
							mDialog.dismiss();
    						// arg1 of 1 means the server accepted; anything else re-enables the
    						// captcha field.
    						if(msg.arg1==1){			
        						if(capTimeState==1){
        						   capTime.cancel();
        						   capTimeState=0;
        						   startTime=60;
        					    }
        						regState=2;
		    		  }else{						
    						captcha.setEnabled(true);
    						showTs("\u9a8c\u8bc1\u5931\u8d25");
    					}
			    	   }
			      }else if(msg.what==4){
			    	   
			    	  // Reply from Arg. On success the countdown stops, the credentials are stored
			    	  // by saveInfo, and forgetpass_three receives the same name and pass_word
			    	  // extras this screen got.
			    	  if(DevPostState==1){			    		   
				    		    PostTimer.cancel();
								DevPostState=0;
								out.cancel();
								mDialog.dismiss();
	    						if(msg.arg1==1){			
	        						if(capTimeState==1){
	        						   capTime.cancel();
	        						   capTimeState=0;
	        						   startTime=60;
	        					    }
	        						 showTs("\u91cd\u7f6e\u5bc6\u7801\u6210\u529f");
	        						 saveInfo();
	        						 PostTimer.cancel();
	        					     DevPostState=0;
	        					     LoadActivity.InActivity ="UserLogin";
	              				     Intent intent = new Intent();
	              				     intent.setClass(forgetpass_two.this, forgetpass_three.class);
	              				     Bundle bundle = new Bundle();

	              					 bundle.putString("name", username);
	              					 bundle.putString("pass_word", password);								
	              					intent.putExtras(bundle);
	              				    startActivity(intent);
	              				    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);   
	        						 
			    		    }else{	
			    		    	
			    		    	showTs("\u9a8c\u8bc1\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
			    		    }
		      }
				  
			      }else if(msg.what==5){
			    	  
			    	  PostTimer.cancel();
					  DevPostState=0;
					  out.cancel();
					  request=1;
					  PostTimer = new Timer();
					  PostTimer.schedule(new PostTimer(), 0);
					  
			      }else if(msg.what==12){
			    	  
                      if(get_captchaState==1)
                    	  get_captchaState=0;
                      
                      // The server-address fetch gets one retry: getState goes from -1 to 0, so a
                      // second timeout falls through to the error toast.
                      if(request==2&&getState==-1){
                    	  getState=0;
                    	  LoadActivity.portal_ip=LoadActivity.portal;
      				      PostTimer.cancel();
      					  DevPostState=0; 
      					  out.cancel();
      					  request=2;
      					  PostTimer = new Timer();
      					  PostTimer.schedule(new PostTimer(), 0);  
					  }else{
						  
		    			  PostTimer.cancel();
		  				  DevPostState=0;
		  				  out.cancel();
		            	  mDialog.dismiss();    			  
		            	  showTs("\u7f51\u7edc\u5f02\u5e38,\u8bf7\u7a0d\u540e\u518d\u8bd5");
			    	  }
				   }else if(msg.what==99){
					    finish(); 
				   }
				     					
					
			}         
		};

	}
	private void findViews(){
		back=(ImageView) findViewById(R.id.back);
		next = (LinearLayout) findViewById(R.id.next);
		captcha = (EditText) findViewById(R.id.captcha);
		linearLayout = (LinearLayout) findViewById(R.id.regRl);
		get_captcha = (LinearLayout) findViewById(R.id.get_captcha);
		get_captcha_image = (ImageView) findViewById(R.id.get_capt_image);
		get_captcha_text = (TextView) findViewById(R.id.get_capt_text);
		phone_text = (TextView) findViewById(R.id.phone_text);
	}
	private void setListensers(){
		back.setOnClickListener(logoff);
		linearLayout.setOnTouchListener(imms);
		next.setOnClickListener(cReg);
		get_captcha.setOnClickListener(get_p);
	}
	private View.OnClickListener get_p=new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Taps are ignored until ClickIntervalTime has passed since the last accepted tap,
			// shared through LoadActivity across screens.
			if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
    			LoadActivity.LastClickInterval = System.currentTimeMillis();
            if(get_captchaState==0){
    		    get_captchaState=1;
    	    // Without a known code URL, the server addresses are fetched first (request 2) instead
    	    // of the code itself.
    	    if(LoadActivity.getVcode==null||LoadActivity.getVcode.equals("")){
    	    	getState=-1;
    			request=2;
    			PostTimer = new Timer();
    			PostTimer.schedule(new PostTimer(), 0); 
    		    showRoundProcessDialog(forgetpass_two.this,R.layout.loading2);
    		   
            }else{
    			request=1;
    			PostTimer = new Timer();
    			PostTimer.schedule(new PostTimer(), 0); 
    		   showRoundProcessDialog(forgetpass_two.this,R.layout.loading2);
    		   
        }
            }
		}
	}
	};
    private View.OnClickListener logoff=new View.OnClickListener() {
    	
		@Override
		public void onClick(View arg0) {
			if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
    			LoadActivity.LastClickInterval = System.currentTimeMillis();
				
			// Stops the countdown so Tim no longer posts message 2 after the screen closes.
			if(capTimeState==1){
				capTime.cancel();
				capTimeState=0;
				startTime=60;
			}
			finish(); 
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);				 
			LoadActivity.InActivity ="UserLogin";
			}
		}
	}; 

    private View.OnClickListener cReg=new View.OnClickListener() {
    	
		@Override
		public void onClick(View arg0) {
			
			// Unlike get_p, this listener has no click-interval check, and it only tests that the
			// field is non-empty.
			cc = captcha.getText().toString();
			if (cc!=null&&!cc.equals("")) {
					
				request=3;
    			PostTimer = new Timer();
    			PostTimer.schedule(new PostTimer(), 0); 
    		    showRoundProcessDialog(forgetpass_two.this,R.layout.loading2);
				
			}else{
				showTs("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
			}
		}
	};
	private View.OnTouchListener imms=new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// Returning true consumes every touch on the layout, so the only effect of touching it
			// is hiding the keyboard.
			HidKeyBord(captcha);
			return true;
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){    
    	// Inside the click interval, every key, including back, goes to the default handling.
    	if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
			LoadActivity.LastClickInterval = System.currentTimeMillis();
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)){  
        	if(capTimeState==1){
				capTime.cancel();
				capTimeState=0;
				startTime=60;
			}
        	finish(); 
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);				 
			LoadActivity.InActivity ="UserLogin";
            return true;  
        } else {  
            return super.onKeyDown(keyCode, event);  
        }
    	}else {
    	 return super.onKeyDown(keyCode, event);
      }
    }  

    
    public void HidKeyBord(EditText et){
 	   // The keyboard is hidden only when the window's soft input mode is unspecified.
 	   if (super.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
 	    InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
 	    imm.hideSoftInputFromWindow(et.getWindowToken(), 0);   
 	    
 	  }
     }

     class Tim extends  TimerTask{
			
			@Override
			public void run() {
				// Runs on the capTime thread and only posts message 2; all view changes happen in
				// the handler.
				forgetpass_two.handler.sendEmptyMessage(2);
		   }
	}
	
	public static Handler handler;
	
    public void saveInfo(){  	
    	// Each putString is committed in its own edit. The password is stored as its MD5 hash, and
    	// LOGIN is set to "1".
    	SharedPreferences settings = getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
    	settings.edit().putString("NAME", username).commit();    	
    	settings.edit().putString("PASSWORD", MD5.Md5(password)).commit();    	
    	settings.edit().putString("LOGIN", "1").commit(); 	
    	settings.edit().apply();        
   }

    class TimerOut extends TimerTask {

		@Override
		public void run() {
			// Clearing DevPostState before posting 12 makes the handler ignore any reply of type
			// 1, 3 or 4 that arrives later.
			DevPostState=0;
			forgetpass_two.handler.sendEmptyMessage(12);	
         }			
    }	

	public void showRoundProcessDialog(Context mContext, int layout) {
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Home, search and back are consumed, so the loading dialog stays until the
				// handler dismisses it.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		};
		// Each call replaces mDialog, so the handler only dismisses the most recent dialog.
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialog.setContentView(layout);

	}

	class PostTimer extends TimerTask{
		@Override
		public void run() {
			// DevPostState is set before the request starts, so a fast reply is not dropped; each
			// request gets its own 15 s timeout.
			DevPostState=1;
			out=new Timer();
			out.schedule(new TimerOut(), 15000);
			switch(request){
			case 1:
				Get_captcha();
				break;
			case 2:
				GetServerAddr();
				break;
			case 3:
				Arg();
				break;
			}
		}		
	}

   public void GetServerAddr() {
		
		// Only starts the address fetch; this class shows no message sent from it.
		GetAllServerAddress.getAllAddress();

	}
	public void openOptionsDialog(String info) {  
		new AlertDialog.Builder(this)  
				.setMessage(info)
		.setPositiveButton("\u786e\u5b9a",
		
			new DialogInterface.OnClickListener() {
			// The button has no action of its own; pressing it just closes the dialog.
			public void onClick(DialogInterface dialoginterface, int i) {

				   }
		
					}).show();
    }

    public  void Arg() {
		// The username is URI-encoded, the password is sent as its MD5 hash, and the code is
		// appended as typed.
		String uri_param = ""
				+ "username=" + Uri.encode(username)
				+ "&password=" + MD5.Md5(password)
				+ "&vcode=" + cc;
		Message msga = new Message();
		msga.what = 4;
		try {
			String s = httpService.sendGet(LoadActivity.Arg,
					uri_param);
			JSONObject obj = new JSONObject(s);
			int c= obj.getInt("state");
			if (c== 1) {
				msga.arg1=1;
				handler.sendMessage(msga);				
			}else{
				msga.arg1=0;
				handler.sendMessage(msga);
			}
		} catch (Exception e) {
			e.printStackTrace();
			msga.arg1=0;
			handler.sendMessage(msga);
		}
	}
    
    public void Get_captcha() {
		String uri_param = ""
				+ "username=" + Uri.encode(username);

		try {
			String s = httpService.sendGet(
					LoadActivity.getVcode, uri_param);
			JSONObject obj = new JSONObject(s);
			int d_state = obj.getInt("state");
			// Only a state of 1 counts as sent; every other value and every exception post message
			// 0.
			if (d_state == 1) {				
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);	
		}

	}
	
	public static byte[] aes_encrypt(String s, String key) throws Exception{
        byte[] key_bytes = new byte[16];
        // Key bytes fill a 16-byte AES-128 key: a shorter key is zero-filled, and one over 16
        // bytes makes arraycopy throw.
        System.arraycopy(key.getBytes("UTF-8"),0,key_bytes,0,key.getBytes("UTF-8").length);
        SecretKeySpec sAesKey = new SecretKeySpec(key_bytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        // lengths in bytes, so text in more than one byte a character is kept whole
        byte[] plain = s.getBytes("UTF-8");
        // Rounds up to whole 16-byte blocks, as NoPadding needs; for example, 17 bytes give
        // (17+15)/16*16 = 32, with 15 zero bytes after the text.
        byte[] input = new byte[(plain.length+15)/16*16];
        for(int i = plain.length;i<input.length;i++) input[i] = 0;
        System.arraycopy(plain,0,input,0,plain.length);
        cipher.init(Cipher.ENCRYPT_MODE, sAesKey);
        byte[] crypted = cipher.doFinal(input);        
        return crypted;
    }
	
	public static String aes_decrypt(byte[] encrypted, String key) throws Exception{
        byte[] key_bytes = new byte[16];
        System.arraycopy(key.getBytes("UTF-8"),0,key_bytes,0,key.getBytes("UTF-8").length);
        SecretKeySpec sAesKey = new SecretKeySpec(key_bytes, "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE,sAesKey);
        // The input must be a multiple of 16 bytes. Zero bytes added by aes_encrypt stay in the
        // result as trailing NUL characters.
        return new String(cipher.doFinal(encrypted),"UTF-8");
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
	
	   public void showTs(String ts){
	        // One Toast is reused, so a new message replaces the text on screen instead of queuing
	        // behind the last one.
	        if(mToast==null){
	            mToast = Toast.makeText(this, ts, Toast.LENGTH_SHORT);
	        }else{
	        	mToast.setText(ts);
	        	mToast.setDuration(Toast.LENGTH_SHORT);
	        }
	        mToast.show();
	    }
}
