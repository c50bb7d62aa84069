/*
 * Full-screen viewer for the bitmap held in LoadActivity.wxbmp, with a header whose height is a
 * tenth of the screen. The back button, the Back key and message 50 each finish every activity in
 * PublicWay.activityList and end the process. Message 15 toggles the header.
 */
package com.example.imageviewpage;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ds.activitylist.PublicWay;
import com.ds.suppot.HomeKey;
import uk.co.senab.photoview.PhotoView;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;

public class wx_phone extends Activity {  
	LinearLayout header;
 	/**
 	 * 1 means the next message 15 shows the header; 0 means it hides it.
 	 */
 	int header_fooot_state=1;
 	
    /**
     * The handler is static, so each onCreate replaces it and senders reach the latest instance.
     */
    public static Handler handler;
    public HomeKey receiverHome=new HomeKey();
    public IntentFilter filterHome=new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    @Override 
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wx_phone); 
        // Registering here lets the exit paths below finish this activity along with the others.
        PublicWay.activityList.add(this);
		registerReceiver(receiverHome, filterHome);
		LoadActivity.InActivity="wx_phone";
    	PhotoView photoView = (PhotoView) findViewById(R.id.image);
		photoView.setImageBitmap(LoadActivity.wxbmp);		
        header=(LinearLayout)findViewById(R.id.header);
        ViewGroup.LayoutParams linearParamsheader = header.getLayoutParams();
        linearParamsheader.height= LoadActivity.height/10;
        header.setLayoutParams(linearParamsheader);
		 ImageView back=(ImageView)findViewById(R.id.back);
		   	back.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					for(int i=0;i<PublicWay.activityList.size();i++){
						if(PublicWay.activityList.get(i)!=null){
							PublicWay.activityList.get(i).finish();
						}
					}
					System.exit(0);
			}
		});
		handler=new Handler(){
			   @Override
			   public void handleMessage(Message msg) {
			   super.handleMessage(msg);
				// Any other what value is ignored.
				if(msg.what==15){
					if(header_fooot_state==1){
						header.setVisibility(View.VISIBLE);
						header_fooot_state=0;
					}else{
						if(header_fooot_state==0){
							header.setVisibility(View.INVISIBLE);
							header_fooot_state=1;							
						}	
				   } 			
	          }else if(msg.what==50){
					for(int i=0;i<PublicWay.activityList.size();i++){
						if(PublicWay.activityList.get(i)!=null){
							PublicWay.activityList.get(i).finish();
						}
					}
					System.exit(0);
				   return;

				}
			}
		};
    } 
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		   // A repeat count of 0 ignores auto-repeat events from a held key. The event is then
		   // consumed, and other keys fall through to the default handling.
		   if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				for(int i=0;i<PublicWay.activityList.size();i++){
					if(PublicWay.activityList.get(i)!=null){
						PublicWay.activityList.get(i).finish();
					}
				}
				System.exit(0);
		        return true;
		    }		 
	       return super.onKeyDown(keyCode, event);
	}
}
