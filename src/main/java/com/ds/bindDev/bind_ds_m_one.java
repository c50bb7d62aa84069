/*
 * Shows the name of the Wi-Fi network the phone is joined to, lets the user enter its password,
 * and passes both to bind_ds_m_three. A Timer checks Wi-Fi state every 500 ms on a background
 * thread. It posts message 1 (connected) or 2 (not connected) to the static handler, which updates
 * the fields and the next button on the main thread. Message 0 closes the screen and message 99
 * loads Sel_WIFI.last_sel_wifi instead. Passwords are kept in the "SETTING_Infos" preferences
 * keyed by SSID, so a network typed in before gets its password filled back in.
 */
package com.ds.bindDev;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ds.suppot.ShowToast;
import com.qualeno.cn.R;
import com.qualeno.cn.SaveActivity;

import java.util.Timer;
import java.util.TimerTask;

public class bind_ds_m_one extends SaveActivity {
	private TextView back;
	private Button next;
	private ImageView eye;
	private EditText wifiname;
	private EditText wifipassword;
	private LinearLayout edit_text_bg;
	int eyeState;
	Bitmap edit_bg;
	SharedPreferences settings;
	Context context;
	WifiInfo info;
	String SSID;
	/**
	 * Public static so other classes can post to it; each onCreate replaces it, so it always
	 * refers to the newest instance of this screen.
	 */
	public static Handler bind_ds_m_two_handler;
	/**
	 * Started in onCreate and cancelled either once an SSID has been shown or in onDestroy.
	 */
	Timer WifiStateTimer;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bind_ds_m_two);
		findViews();
		setListensers();
		// 1 means the password is masked, 0 means it is shown; eye_click flips between the two.
		eyeState = 1;
		context = bind_ds_m_one.this;
		settings = this.getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
		// The name is display only; it is filled only by message 1 or 99, never typed.
		wifiname.setEnabled(false);// 不可编辑
		bind_ds_m_two_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {// 外面可以调用到里面
				super.handleMessage(msg); 
				if (msg.what == 0) {
					finish();

				} else if (msg.what == 1) {
					// Fills only an empty name field, so a name already set by message 99 is not
					// overwritten; a saved password for that SSID is restored and the cursor put
					// at its end.
					if (wifiname.getText().length() < 1) {
						wifiname.setText(SSID);
						String WIFIPASS = settings.getString(SSID, "");
						wifipassword.requestFocus();
						if (WIFIPASS != null && !WIFIPASS.equals("")) {
							wifipassword.setText(WIFIPASS);
							wifipassword.setSelection(wifipassword.length());// 光标位置
						}
						// 关闭timer
						WifiStateTimer.cancel();
						next.setText("下一步");
						next.setTextColor(context.getResources().getColor(R.color.white));// 白色文字
						next.setClickable(true);
						next.setBackgroundResource(R.drawable.arg_btn);
					}
				} else if (msg.what == 2) {
					// The timer keeps running here, and since both fields are cleared, a later
					// connection makes message 1 fill them again.
					next.setText("请先将手机连接至WIFI网络");
					next.setTextColor(context.getResources().getColor(R.color.red));
					next.setClickable(false);
					next.setBackgroundResource(R.drawable.login_btn);
					wifiname.setText("");
					wifipassword.setText("");
				}

				else if (msg.what == 99) {

					// Cleared first so a network with no saved password shows an empty field
					// rather than the previous network's password.
					wifipassword.setText("");
					SSID = Sel_WIFI.last_sel_wifi;
					wifiname.setText(SSID);
					String WIFIPASS = settings.getString(SSID, "");
					if (WIFIPASS != null && !WIFIPASS.equals("")) {
						wifipassword.setText(WIFIPASS);
					}

				}

			}
		};
		// No delay, then every 500 ms.
		WifiStateTimer = new Timer();
		WifiStateTimer.schedule(new GetWifi(), 0, 500);
	}

	private void findViews() {
		back = (TextView) findViewById(R.id.back);

		next = (Button) findViewById(R.id.next);
		eye = (ImageView) findViewById(R.id.eye);
		wifiname = (EditText) findViewById(R.id.wifiname);
		wifipassword = (EditText) findViewById(R.id.wifipass);
		edit_text_bg = (LinearLayout) findViewById(R.id.edit_bg);

	}

	private void setListensers() {
		back.setOnClickListener(logoff);
		next.setOnClickListener(next_click);
		eye.setOnClickListener(eye_click);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here; repeated key events fall through to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

			finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {//当前Activity显示时调用
		super.onResume();

	}
																	
	private WifiInfo getInfo() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info;
	}

	/**
	 * Runs on the Timer thread, so it changes no views and reports only through the handler.
	 */
	class GetWifi extends TimerTask {
		public void run() {
			info = getInfo();

			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (mWifi.isConnected()) {
				// getSSID returns the name wrapped in double quotes when it is valid UTF-8; the
				// two checks below strip a leading and a trailing quote, e.g. "\"Home\"" becomes
				// "Home".
				SSID = info.getSSID();
				if (info != null && !info.equals("")) {
					SSID = info.getSSID();
					if (SSID != null) {
						if (SSID.toString().substring(0, 1).equals("\"")) {
							SSID = SSID.substring(1, SSID.length());

						}
						if (SSID
								.toString()
								.substring(SSID.length() - 1, SSID.length())
								.equals("\"")) {
							SSID = SSID.substring(0, SSID.length() - 1);
						}
					}
				}
				bind_ds_m_two_handler.sendEmptyMessage(1);
			} else {
				bind_ds_m_two_handler.sendEmptyMessage(2);
			}

		}

	}

	/**
	 * True if any network of any type is connected, unlike GetWifi, which looks only at Wi-Fi;
	 * false when there is no ConnectivityManager or no networks at all.
	 */
	public boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			NetworkInfo[] networkInfo = connectivityManager
					.getAllNetworkInfo();
			if (networkInfo != null && networkInfo.length > 0) {
				for (int i = 0; i < networkInfo.length; i++) {
					// 判断当前网络状态是否为连接状态
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private View.OnClickListener next_click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The password is saved under the current SSID before moving on, so returning to this
			// screen with the same network fills it in again.
			if (isNetworkAvailable(bind_ds_m_one.this) == true) {
				
			// 保存密码
			settings.edit()
					.putString(SSID, wifipassword.getText().toString())
					.commit();
			settings.edit().apply();
			Intent intent = new Intent();
			intent.setClass(bind_ds_m_one.this, bind_ds_m_three.class);
			Bundle bundle = new Bundle();
			bundle.putString("ssid", SSID);
			bundle.putString("password", wifipassword.getText().toString());
			intent.putExtras(bundle);
		
			// Request code 0; this screen itself does not read the result.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			}else{
				ShowToast.Show(context, "当前网络不可用,请检查网络后重试");
			}
		}
	};
	private View.OnClickListener logoff = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
			bind_ds_m_one.this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);

		}
	};
	private View.OnClickListener eye_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The else branch tests for 0 explicitly, so any other value leaves the field
			// unchanged.
			if (eyeState == 1) {
				eyeState = 0;
				wifipassword.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				eye.setImageResource(R.drawable.eye);

			} else {
				if (eyeState == 0) {
					eyeState = 1;
					wifipassword
							.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
					eye.setImageResource(R.drawable.eye_blue);
				}
			}
		}
	};

	protected void onDestroy() {
		// Stopping the timer first means no further messages are posted to the handler while the
		// views are torn down.
		WifiStateTimer.cancel();
		try {
			// Dropping the backgrounds and the bitmap releases the views' references to their
			// images; any exception is ignored so super.onDestroy still runs.
			edit_text_bg.setBackgroundResource(0);
			next.setBackgroundResource(0);
			eye.setImageBitmap(null);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

}
