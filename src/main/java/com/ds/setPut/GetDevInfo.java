/*
 * Shows details for one device. The name, id and versions come from the starting intent's extras,
 * and the IP, SD card sizes, round-trip time and report time come from the static
 * MyDevice.devinfo. The activity registers itself in PublicWay.activityList. Tapping the name
 * opens ChangeDevName, but only when MyDevice.pop_dev_isbind is "1". The static devName and did
 * hold the current device, and the static handler redraws the name from devName when it receives
 * message 0, so other code can update the name shown on this screen.
 */
package com.ds.setPut;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.activitylist.PublicWay;
import com.ds.suppot.ShowToast;
import com.ds.userTab.MyDevice;
import com.qualeno.cn.R;
import com.qualeno.cn.SaveActivity;

public class GetDevInfo extends SaveActivity{
	private TextView devname,devid,softver,hwftver,devip,
	sd_size,sd_size_free,rtt_tcp,report_time;
	/**
	 * These are static so they can be read and updated outside this instance, but onCreate
	 * overwrites them each time the screen opens.
	 */
	public static String devName = new String();
	public static String did = new String();
	String Sver = "";
	String Hver = "";
	
	private LinearLayout devnameChange;
	private ImageView button_logoff;
	
	public static Handler handler;
	Context context;
	
	private AlertDialog mDialog;

	private OnClickListener logoff = new OnClickListener() {
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};

	/**
	 * Editing is allowed only when pop_dev_isbind equals "1"; any other value, including an empty
	 * string, shows a toast and does not navigate.
	 */
	private OnClickListener change_click = new OnClickListener() {
		public void onClick(View v) {
			if(MyDevice.pop_dev_isbind.equals("1"))
			{
				Intent intent = new Intent();
				intent.setClass(GetDevInfo.this, ChangeDevName.class);
				Bundle bundle = new Bundle();  
				bundle.putString("devName", devName);
				bundle.putString("devId", did);
				intent.putExtras(bundle);  
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
			else
			{
				ShowToast.Show(context, "\u65e0\u6b64\u6743\u9650");
			}
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dev_info);
		findViews();
		setListensers();
		
	    PublicWay.activityList.add(this);
	    context = this;
	    
		// The starting intent must carry extras; getExtras returns null otherwise, and the
		// getString calls below would then throw.
		Bundle bundle = getIntent().getExtras();
		devName = bundle.getString("devName");
		did = new String();
		did = bundle.getString("devId");
		Sver = bundle.getString("sver");
		Hver = bundle.getString("hver");
		devname.setText(devName);
		devid.setText(did);
		softver.setText(Sver);
		hwftver.setText(Hver);
		devip.setText(MyDevice.devinfo.getLan_ip());
		sd_size.setText(MyDevice.devinfo.getSd_size());
		sd_size_free.setText(MyDevice.devinfo.getSd_size_free());
		rtt_tcp.setText(MyDevice.devinfo.getRtt_tcp()+"ms");
		// report time comes as "yyyyMMdd HHmmss"
		try
		{
			// Reformatting needs exactly two space-separated parts; "12345678 123456" becomes
			// "1234/56/78 12:34:56". With any other part count the raw string is shown.
			String[] s = MyDevice.devinfo.getReport_time().split(" ");
			if(s.length==2)
			report_time.setText(s[0].substring(0,4)+"/"+
					s[0].substring(4,6)+"/"+s[0].substring(6,8)+" "+
					s[1].substring(0,2)+":"+s[1].substring(2,4)+":"+s[1].substring(4,6));
			else
			{
				report_time.setText(MyDevice.devinfo.getReport_time());
			}
		}
		catch(Exception e)
		{
			report_time.setText(MyDevice.devinfo.getReport_time());
		}
		

		// Message 0 only rewrites the name label from the static devName; other message codes are
		// ignored.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==0){
					devname.setText(devName);
				}
			}
	    };
	    
	}

	private void findViews() {
		button_logoff = (ImageView) findViewById(R.id.back);
		devnameChange = (LinearLayout) findViewById(R.id.devname_change);
		devname = (TextView) findViewById(R.id.devname);
		devid = (TextView) findViewById(R.id.devid);
		softver = (TextView) findViewById(R.id.softver);
		hwftver = (TextView) findViewById(R.id.hwftver);
		
		devip = (TextView) findViewById(R.id.devip);
		sd_size = (TextView) findViewById(R.id.sd_size);
		sd_size_free = (TextView) findViewById(R.id.sd_size_free);
		rtt_tcp = (TextView) findViewById(R.id.rtt_tcp);
		report_time = (TextView) findViewById(R.id.report_time);
	}

	private void setListensers() {
		button_logoff.setOnClickListener(logoff);
		devnameChange.setOnClickListener(change_click);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false; 
		// Only the first back press finishes with the slide-out animation; repeats and other keys
		// get the default behavior.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {		
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	
    /**
     * Shows the text in a dialog with one button whose listener does nothing, so pressing it only
     * closes the dialog.
     */
    private void openOptionsDialog(String info) { 
        new AlertDialog.Builder(GetDevInfo.this)
       .setMessage(info)
       .setPositiveButton("\u786e\u5b9a", 
        new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
        }) 
      .show();
    } 

    
	@Override
	protected void onResume() {
		super.onResume();
	}
	
}
