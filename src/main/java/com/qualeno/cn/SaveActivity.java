/*
 * Activity whose static handler lets other code move it to the login screen (3), cancel its
 * restart timer (4) or close it (5). When restored after LoadActivity.userserverAddr is gone, it
 * sets KillState.killstate and relaunches the app from its launch intent. restartapp starts a
 * timer that calls RestartApp.GetAddress repeatedly.
 */
package com.qualeno.cn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.ds.mainTab.UserLogin;
import com.ds.suppot.RestartApp;

import java.util.Timer;
import java.util.TimerTask;

public class SaveActivity extends Activity {

	/**
	 * Static and replaced in every onCreate, so messages reach the most recently created instance.
	 */
	public static Handler handler;// 为了切换，切换到登录活动
	public static Timer restart_app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 3) {
					LoadActivity.settings = getSharedPreferences(
							"SETTING_Infos", MODE_PRIVATE);
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					LoadActivity.width = dm.widthPixels;
					LoadActivity.height = dm.heightPixels;

					Intent intent = new Intent();
					intent.setClass(SaveActivity.this, UserLogin.class);
					Bundle bundle = new Bundle();

					intent.putExtras(bundle);
					startActivity(intent);
					finish();
				}else if (msg.what == 4) {
					restart_app.cancel();
				}else if (msg.what == 5) {
					finish();
				}
			}
		};
	}

	/**
	 * Not calling super means no view state is written to the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// A null userserverAddr on restore means LoadActivity's static server data is gone, as
		// after the process was recreated.
		if (LoadActivity.userserverAddr == null) {
			KillState.killstate = 1;// 进入了内存回收
			finish();
			Intent intent = getPackageManager()
					.getLaunchIntentForPackage(getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);// 重启，就是回收内存后重启
		}
	}

	public void restartapp() {
		restart_app = new Timer();
		// Each call creates a new Timer. Runs start at once and repeat every 15000 ms on the
		// timer's thread, each resetting RestartAppState to 0 before GetAddress.
		restart_app.schedule(new resPostTimer(), 0, 15000);// 立即开始，每15秒执行一次
	}

	class resPostTimer extends TimerTask {
		public void run() {
			RestartApp.RestartAppState = 0;
			RestartApp.GetAddress();
		}
	}
}
