/*
 * Acts as the entry screen shown before login: it loads the logo and offers three buttons that
 * open NoLogin_PublicDevice, Aregistered_one or UserLogin, each finishing this activity after
 * starting the next. The Back key finishes every activity registered in PublicWay.activityList and
 * ends the process. onDestroy unregisters this screen and releases its bitmaps and backgrounds.
 */
package com.ds.mainTab;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ds.activitylist.PublicWay;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;

import java.util.Timer;

public class Front_login extends Activity {
	private LinearLayout font_bg;
	private ImageView logo;
	private RelativeLayout experience;
	private RelativeLayout create_user;
	private LinearLayout login;
	Bitmap logo_img;
	private ImageView create_user_image;
	private ImageView experience_image;
	
	public static Timer KeepAlive = new Timer();
	public static Timer restart_app;
	public static Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.front_login);
		LoadActivity.InActivity = "Front_login";
		PublicWay.activityList.add(this);
		findViews();
		setListensers();
		// Kept in a field so onDestroy can recycle it.
		logo_img = LoadActivity.readBitMap(this, R.drawable.logo);
		logo.setImageBitmap(logo_img);
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Finishes each registered activity, skipping null entries; System.exit then ends the
			// process, so the return below is never reached.
			for (int i = 0; i < PublicWay.activityList.size(); i++) {
				if (null != PublicWay.activityList.get(i)) {
					PublicWay.activityList.get(i).finish();
				}
			}
			System.exit(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void findViews() {
		logo = (ImageView) findViewById(R.id.logo);
		experience = (RelativeLayout) findViewById(R.id.experience);
		create_user = (RelativeLayout) findViewById(R.id.create_user);
		login = (LinearLayout) findViewById(R.id.login);
		create_user_image = (ImageView) findViewById(R.id.create_user_image);
		experience_image = (ImageView) findViewById(R.id.experience_image);
		font_bg = (LinearLayout) findViewById(R.id.font_bg);
	}

	private void setListensers() {
		experience.setOnClickListener(experience_press);
		create_user.setOnClickListener(create_user_press);
		login.setOnClickListener(login_press);
	}

	private OnClickListener experience_press = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Front_login.this, NoLogin_PublicDevice.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			finish();
		}
	};

	private OnClickListener create_user_press = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Front_login.this, Aregistered_one.class);
			Bundle bundle = new Bundle();
			// Passes from=1 as the only extra; the other two buttons send an empty bundle.
			bundle.putInt("from", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			finish();
		}
	};
	private OnClickListener login_press = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(Front_login.this, UserLogin.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			finish();
		}
	};

	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removed first so the list no longer holds a destroyed activity even if the cleanup below
		// fails.
		PublicWay.activityList.remove(this);

		// The whole cleanup is in one try, so a failure such as a null logo_img only logs. The
		// bitmap is recycled only once, and the views drop their images and background so the
		// drawables can be freed.
		try {
			if (!logo_img.isRecycled()) {
				logo_img.recycle();
				logo.setImageBitmap(null);
			}
			create_user_image.setImageBitmap(null);
			experience_image.setImageBitmap(null);
			font_bg.setBackgroundResource(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
