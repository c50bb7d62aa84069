/*
 * Runs the second sign-up step: it shows the phone number passed in, requests an SMS verification
 * code, then submits the username, hashed password and code to register. Each network call runs on
 * a one-shot PostTimer task, whose kind is picked by the request field, while a separate 15-second
 * out timer posts a timeout. Results reach the static handler on the main thread. The handler
 * cancels both timers, closes the loading dialog and updates the UI, and DevPostState decides
 * whether a reply still counts. On successful registration it saves the credentials and opens
 * Aregistered_three.
 */
package com.ds.mainTab;

import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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

public class Aregistered_two extends Activity {

	private ImageView back;
	private LinearLayout next;
	private EditText captcha;
	private LinearLayout linearLayout;
	private Dialog mDialog;
	/**
	 * Set to 1 on creation and to 2 when a type-3 reply reports success.
	 */
	int regState = -1;
	String priKey = "PRIVATE_KEY_PLACEHOLDER";
	String getVcode = "http://" + LoadActivity.portal + "/ds_platform/user/getvcode";
	String username = "";
	String password = "";
	private Toast mToast;
	Context context;
	private TextView phone_text;
	public static Handler handler;
	/**
	 * Captcha text read when registering; Arg sends it unencoded as vcode.
	 */
	String cc = "";
	/**
	 * Seconds left in the resend countdown; reset to 60 whenever capTime is cancelled.
	 */
	int startTime = 60;
	Timer capTime;
	int sex = 1;
	public int check_info = 1;
	/**
	 * 1 while a request is in flight. Replies 1, 3 and 4 are acted on only while it is 1, so a
	 * reply arriving after TimerOut has cleared it is dropped.
	 */
	int DevPostState = 0;
	/**
	 * Selects the call PostTimer makes: 1 fetches the code, 2 fetches server addresses, 3
	 * registers; any other value still arms the timeout but calls nothing.
	 */
	int request = 0;
	Timer PostTimer = new Timer();
	Timer out = new Timer();
	private LinearLayout get_captcha;
	private ImageView get_captcha_image;
	private TextView get_captcha_text;
	/**
	 * 1 while capTime is running; guards every capTime.cancel because capTime stays null until the
	 * first code is sent.
	 */
	int capTimeState = 0;
	/**
	 * 1 blocks further code requests. It is cleared on a network error, on a timeout or when the
	 * countdown ends, but not on a successful send, so the button stays locked through the
	 * countdown.
	 */
	int get_captchaState = 0;
	/**
	 * -1 marks a first server-address fetch so that one timeout can retry it.
	 */
	int getState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.a_registered_two);
		findViews();
		setListensers();
		context = this;
		PublicWay.activityList.add(this);
		LoadActivity.InActivity = "Aregistered_two";
		regState = 1;
		// The extras must carry "name" and "pass_word"; with no extras, getExtras returns null and
		// the next line throws.
		Bundle bundle = this.getIntent().getExtras();
		username = bundle.getString("name");
		password = bundle.getString("pass_word");
		phone_text.setText(username);
		cc = "";

		// Built on the main thread, so every message runs on the UI thread; the static field is
		// replaced each time this screen is created.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {// 网络异常
					showTs("网络异常,请稍后再试");
					PostTimer.cancel();
					DevPostState = 0;
					out.cancel();
					mDialog.dismiss();
					// Unlocks the code button; a running countdown is left as it is.
					get_captchaState = 0;
				} else if (msg.what == 1) {// 验证码发送成功
					// Starts one-second ticks with no initial delay.
					if (DevPostState == 1) {
						showTs("验证码已发送");
						get_captcha_image.setImageResource(R.drawable.capt_no);
						get_captcha.setFocusable(false);
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						mDialog.dismiss();
						capTime = new Timer();
						capTimeState = 1;
						capTime.schedule(new Tim(), 0, 1000);
					}
				} else if (msg.what == 2) {// 重新获取定时器
					// Trace: the first tick shows "60s…" and drops startTime to 59; the 60th shows
					// 1 and drops it to 0, which restores the button and resets the counter to 60.
					get_captcha_text.setTextColor(context.getResources()
							.getColor(R.color.black));
					get_captcha_text.setText(startTime + "s" + "后重新获取");
					if (startTime > 0) {
						startTime--;
					}
					if (startTime <= 0) {
						get_captchaState = 0;
						get_captcha_image
								.setImageResource(R.drawable.capt_yes);
						get_captcha.setFocusable(true);
						get_captcha_text.setText("获取验证码");
						get_captcha_text.setTextColor(context.getResources()
								.getColor(R.color.white));
						if (capTimeState == 1) {
							capTime.cancel();
							capTimeState = 0;
							startTime = 60;
						}
					}

				} else if (msg.what == 3) {
					if (DevPostState == 1) {
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						mDialog.dismiss();
						// arg1 1 stops the countdown and sets regState to 2; anything else
						// re-enables the captcha field.
						if (msg.arg1 == 1) {
							if (capTimeState == 1) {
								capTime.cancel();
								capTimeState = 0;
								startTime = 60;
							}
							regState = 2;
						} else {
							captcha.setEnabled(true);
							showTs("验证失败");
						}
					}
				} else if (msg.what == 4) {
					if (DevPostState == 1) {
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						mDialog.dismiss();
						// Arg sets arg1 to 1 only when the server's state is 1.
						if (msg.arg1 == 1) {
							if (capTimeState == 1) {
								capTime.cancel();
								capTimeState = 0;
								startTime = 60;
							}
							showTs("注册成功");
							saveInfo();
							PostTimer.cancel();
							DevPostState = 0;
							LoadActivity.InActivity = "UserLogin";
							Intent intent = new Intent();
							intent.setClass(Aregistered_two.this,
									Aregistered_three.class);
							Bundle bundle = new Bundle();
							bundle.putString("name", username);
							bundle.putString("pass_word", password);
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
						} else {
							showTs("验证失败，请重试");
						}
					}

				} else if (msg.what == 5) {
					// Restarts the code request from scratch, cancelling any pending timers first.
					PostTimer.cancel();
					DevPostState = 0;
					out.cancel();
					request = 1;
					PostTimer = new Timer();
					PostTimer.schedule(new PostTimer(), 0);
				} else if (msg.what == 12) {// 超时
					if (get_captchaState == 1) {
						get_captchaState = 0;
					}

					// Trace: a first code tap without a known code URL sets request 2 and getState
					// -1. The first timeout clears getState, copies portal into portal_ip and
					// reruns request 2. A second timeout finds getState 0 and takes the error
					// branch, so the address fetch runs at most twice.
					if (request == 2 && getState == -1) {
						getState = 0;
						LoadActivity.portal_ip = LoadActivity.portal;
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						request = 2;
						PostTimer = new Timer();
						PostTimer.schedule(new PostTimer(), 0);
					} else {
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						mDialog.dismiss();
						showTs("网络异常,请稍后再试");

					}

				} else if (msg.what == 99) {
					finish();
				}
			}
		};

	}

	private void findViews() {
		back = (ImageView) findViewById(R.id.back);
		next = (LinearLayout) findViewById(R.id.next);
		captcha = (EditText) findViewById(R.id.captcha);
		linearLayout = (LinearLayout) findViewById(R.id.regRl);
		get_captcha = (LinearLayout) findViewById(R.id.get_captcha);
		get_captcha_image = (ImageView) findViewById(R.id.get_capt_image);
		get_captcha_text = (TextView) findViewById(R.id.get_capt_text);
		phone_text = (TextView) findViewById(R.id.phone_text);
	}

	private void setListensers() {
		back.setOnClickListener(logoff);
		linearLayout.setOnTouchListener(imms);
		next.setOnClickListener(cReg);
		get_captcha.setOnClickListener(get_p);
	}

	private OnClickListener get_p = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// LastClickInterval is static on LoadActivity, so a tap on any screen within
			// ClickIntervalTime also blocks this one.
			if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
				LoadActivity.LastClickInterval = System.currentTimeMillis();
				if (get_captchaState == 0) {
					get_captchaState = 1;
					// The code request needs a non-empty code URL; without one, request 2 fetches
					// server addresses instead.
					if (LoadActivity.getVcode != null
							&& !LoadActivity.getVcode.equals("")) {
						request = 1;
						PostTimer = new Timer();
						PostTimer.schedule(new PostTimer(), 0);
						showRoundProcessDialog(Aregistered_two.this,
								R.layout.loading2);
					} else { // 先获取服务器地址
						getState = -1;
						request = 2;
						PostTimer = new Timer();
						PostTimer.schedule(new PostTimer(), 0);
						showRoundProcessDialog(Aregistered_two.this,
								R.layout.loading2);
					}
				}
			}
		}
	};

	private OnClickListener logoff = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
				LoadActivity.LastClickInterval = System.currentTimeMillis();
				// Stops the countdown before leaving, so Tim stops posting ticks to the static
				// handler.
				if (capTimeState == 1) {
					capTime.cancel();
					capTimeState = 0;
					startTime = 60;
				}
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				LoadActivity.InActivity = "UserLogin";
			}
		}
	};

	private OnClickListener cReg = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// No debounce here: each tap with a non-empty code schedules a new PostTimer and opens
			// another dialog.
			cc = captcha.getText().toString();

			if (cc != null && !cc.equals("")) {
				request = 3;
				PostTimer = new Timer();
				PostTimer.schedule(new PostTimer(), 0);
				showRoundProcessDialog(Aregistered_two.this, R.layout.loading2);
			} else {
				showTs("请输入验证码");
			}
		}
	};

	private OnTouchListener imms = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch on the background hides the keyboard, and returning true consumes the
			// touch.
			HidKeyBord(captcha);
			return true;
		}
	};

	/* 退出 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The debounce applies to every key; within the interval the key falls through to default
		// handling.
		if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
			LoadActivity.LastClickInterval = System.currentTimeMillis();
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				if (capTimeState == 1) {
					capTime.cancel();
					capTimeState = 0;
					startTime = 60;
				}
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				LoadActivity.InActivity = "UserLogin";
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	public void HidKeyBord(EditText et) {
		// Hides the keyboard only when the window's softInputMode is unspecified; otherwise
		// nothing happens.
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}

	public void saveInfo() {
		SharedPreferences settings = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
		// Each put commits its own editor synchronously. The password is stored as its MD5.Md5
		// digest, and the final apply on an empty editor writes nothing.
		settings.edit().putString("NAME", username).commit();
		settings.edit().putString("PASSWORD", MD5.Md5(password)).commit();
		settings.edit().putString("LOGIN", "1").commit();
		settings.edit().apply();
	}

	public void showRoundProcessDialog(Context mContext, int layout) {
		android.content.DialogInterface.OnKeyListener keyListener = new android.content.DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Swallowing Home, Search and Back keeps the loading dialog up until the handler
				// dismisses it.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		};

		// Overwritten on each call, so the handler dismisses only the latest dialog.
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();

		// Set after show because AlertDialog installs its own content when first shown, which
		// would replace a layout set earlier.
		mDialog.setContentView(layout);
	}

	public void openOptionsDialog(String s) {
		new AlertDialog.Builder(this)
				.setMessage(s)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface,
									int i) {
							}
						}).show();
	}

	public void GetServerAddr() {
		GetAllServerAddress.getAllAddress();
	}

	public void Arg() {
		// The username is URL-encoded, the password is sent as its MD5.Md5 digest, and the code is
		// appended as typed.
		String uri_param = "username=" + Uri.encode(username) + "&password="
				+ MD5.Md5(password) + "&vcode=" + cc;
		// Built before the try, so exactly one message 4 is sent: arg1 is 0 for a non-1 state, a
		// missing "state" key, bad JSON or a failed request.
		Message msg = new Message();
		msg.what = 4;
		try {
			String resp = httpService.sendGet(LoadActivity.Arg, uri_param);
			JSONObject result = new JSONObject(resp);
			int state = result.getInt("state");
			if (state == 1) { // 成功
				msg.arg1 = 1;
			} else {
				msg.arg1 = 0;
			}
			handler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			msg.arg1 = 0;
			handler.sendMessage(msg);
		}
	}

	public void Get_captcha() {
		// A state other than 1, an unparsable body or any exception yields message 0.
		String uri_param = "username=" + Uri.encode(username);
		try {
			String resp = httpService
					.sendGet(LoadActivity.getVcode, uri_param);
			JSONObject result = new JSONObject(resp);
			int state = result.getInt("state");
			if (state == 1) { // 成功
				handler.sendEmptyMessage(1);
			} else {
				handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(0);
		}
	}

	public static byte[] aes_encrypt(String plainText, String encryptionKey)
			throws Exception {
		// Key bytes are zero-filled to 16 (AES-128); a key longer than 16 UTF-8 bytes makes
		// arraycopy throw.
		byte[] key_bytes = new byte[16];
		System.arraycopy(encryptionKey.getBytes("UTF-8"), 0, key_bytes, 0,
				encryptionKey.getBytes("UTF-8").length);
		SecretKeySpec sAesKey = new SecretKeySpec(key_bytes, "AES");
		Cipher cipher;
		cipher = Cipher.getInstance("AES/ECB/NoPadding");
		// lengths in bytes, so text in more than one byte a character is kept whole
		byte[] plain = plainText.getBytes("UTF-8");
		// Rounded up to a multiple of 16 as NoPadding requires, e.g. 20 bytes becomes 32 with 12
		// trailing zeros; empty text gives an empty block array.
		byte[] txt_bytes = new byte[((plain.length + 15) / 16) * 16];
		for (int i = plain.length; i < txt_bytes.length; i++) {
			txt_bytes[i] = 0;
		}
		System.arraycopy(plain, 0, txt_bytes, 0,
				plain.length);
		cipher.init(Cipher.ENCRYPT_MODE, sAesKey);
		return cipher.doFinal(txt_bytes);
	}

	public static String aes_decrypt(byte[] cipherText, String encryptionKey)
			throws Exception {
		byte[] key_bytes = new byte[16];
		System.arraycopy(encryptionKey.getBytes("UTF-8"), 0, key_bytes, 0,
				encryptionKey.getBytes("UTF-8").length);
		SecretKeySpec sAesKey = new SecretKeySpec(key_bytes, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, sAesKey);
		// Input must be a multiple of 16 bytes; zero padding from aes_encrypt is not stripped and
		// remains as trailing NUL characters.
		return new String(cipher.doFinal(cipherText), "UTF-8");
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

	public void showTs(String ts) {
		// Reuses one Toast, so new text replaces the one on screen instead of queueing.
		if (mToast == null) {
			mToast = Toast.makeText(this, ts, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(ts);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	class Tim extends TimerTask {
		public void run() {
			// Runs on the capTime thread; the handler does the UI work.
			handler.sendEmptyMessage(2);
		}
	}

	class TimerOut extends TimerTask {
		public void run() {
			// Clears the flag on the timer thread before posting, so a reply processed after this
			// is ignored.
			DevPostState = 0;
			handler.sendEmptyMessage(12);
		}
	}

	class PostTimer extends TimerTask {
		public void run() {

			// Marks the request in flight and arms a fresh 15-second timeout before the call. The
			// call blocks this timer thread, and the handler must cancel out when a reply arrives.
			DevPostState = 1;
			out = new Timer();
			out.schedule(new TimerOut(), 15000);

			switch (request) {
			case 1:
				Get_captcha();
				break;
			case 3:
				Arg();
				break;
			case 2:
				GetServerAddr();
				break;
			}
		}
	}

}
