/*
 * Runs the account login screen: it fills the name and password fields from the "SETTING_Infos"
 * preferences and starts login attempts on background Timer tasks. A PostTimer task either
 * resolves server addresses (request 1) or sends the login GET and posts message 7 or 6 to the
 * static handler (request 2), after arming a 6-second TimerOut that posts 12. The handler runs on
 * the main thread and owns the shared flags: DevPostState marks a request in flight, mDialogState
 * tracks the progress dialog, and LoginState blocks a second success or exit. On success it opens
 * UserMainActivity with the name and password and saves them back to preferences.
 */
package com.ds.mainTab;

import android.net.Uri;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.activitylist.PublicWay;
import com.ds.dto.UserDevInfo;
import com.ds.suppot.MD5;
import com.ds.suppot.httpService;
import com.qualeno.cn.GetAllServerAddress;
import com.qualeno.cn.KillState;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.SaveActivity;
import com.qualeno.cn.UserMainActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class UserLogin extends SaveActivity {
	private LinearLayout reg, button_login;
	private ImageView back, login_btn, access_image, access_edit_text,
			pass_image, pass_edit_text;
	/**
	 * Set to 1 when a saved password is shown and 0 when it is cleared or a name is saved without
	 * one; the checks listener flips it.
	 */
	public int check_ps = 0;// 判断是否记住密码
	private TextView wj;
	public static boolean Logend = false;
	private EditText lg_name, lg_pass;
	private PopupWindow sel_pop;
	private LinearLayout sel_LinearLayout;
	private View sel_view;
	/**
	 * Once 1, a further success message (7) and the back-key exit no longer act; onCreate resets
	 * it to 0.
	 */
	public static int LoginState = 0;// 退出程序
	/**
	 * Static and reassigned on each onCreate, so the timer tasks post to the handler of the newest
	 * instance.
	 */
	public static Handler handler;
	// http
	private int DevPostState = 0;
	/**
	 * Tells PostTimer what to run: 1 resolves server addresses, 2 sends the login request, any
	 * other value does nothing.
	 */
	int request = 0;
	/**
	 * A cancelled java.util.Timer cannot schedule again, so each attempt creates a new PostTimer
	 * before scheduling.
	 */
	Timer PostTimer = new Timer();
	/**
	 * Holds the 6-second TimerOut for the request in flight; every result branch cancels it.
	 */
	Timer out = new Timer();
	Timer NologinKeepAlive = new Timer();
	private Toast mToast;
	private Dialog mDialog;
	/**
	 * 1 while the progress dialog from showRoundProcessDialog is shown; login clicks and message 2
	 * are ignored meanwhile.
	 */
	private int mDialogState = 0;
	int KeepAliveTaskState = 0;
	String password;
	/**
	 * Password as read from preferences; Login compares password against it to decide whether to
	 * hash.
	 */
	String lastpassword;
	private LinearLayout linearLayout;
	/**
	 * -1 means an address lookup has not been retried yet; the first timeout of request 1 sets it
	 * to 0 and retries once.
	 */
	int ReLoingState = -1;
	int showState = 0;
	protected static final List<UserDevInfo> ArrayList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userlogin);
		findViews();
		setListensers();
		PublicWay.activityList.add(this);
		LoadActivity.InActivity = "UserLogin";
		LoginState = 0;
		SharedPreferences settings = getSharedPreferences(
				"SETTING_Infos", MODE_PRIVATE);
		Logend = true;
		lastpassword = new String();
		String lastname = settings.getString("NAME", "");
		if (lastname != null && !lastname.equals("")) {
			lg_name.setText(lastname);
		}
		// Overwrites the empty String assigned above with the stored value, or "" when nothing is
		// stored.
		lastpassword = settings.getString("PASSWORD", "");
		check_ps = 1;

		if (lastpassword != null && !lastpassword.equals("")) {
			lg_pass.setText(lastpassword);
		}
		handler = new Handler() {
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				// Message 0 has no action.
				if (msg.what == 0) {

				}
				else if (msg.what == 1) {
					// Acts only while a request is in flight: stops the current attempt and its
					// timeout, then restarts after 10 ms as request 2's predecessor step, the
					// address lookup.
					if (DevPostState == 1) {
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						request = 1;
						PostTimer = new Timer();
						PostTimer.schedule(new PostTimer(), 10);
					}
				}
				else if (msg.what == 2) {

					// Message 2 re-reads the saved name, password and backup portal, then logs in
					// automatically unless a progress dialog is already open.
					if (mDialogState == 0) {
						LoadActivity.InActivity = "UserLogin";
						SharedPreferences settings = getSharedPreferences(
								"SETTING_Infos", MODE_PRIVATE);
						String portal_bak = settings.getString("BankPortal", "");
						if (!portal_bak.equals("")) {
							LoadActivity.portal_ip = portal_bak;
						}
						String lastname = settings.getString("NAME", "");
						if (lastname != null && !lastname.equals("")) {
							lg_name.setText(lastname);
						}
						String lastpassword = settings
								.getString("PASSWORD", "");

						if (lastpassword != null && !lastpassword.equals("")) {
							lg_pass.setText(lastpassword);
							check_ps = 1;
						}
						// A saved name with an empty saved password means nothing is remembered,
						// so check_ps goes back to 0.
						if (!lastname.equals("") && lastpassword.equals("")) {
							check_ps = 0;
						}

						lg_name.getText().toString();
						lg_pass.getText().toString();
						// the saved password is sent as it is stored
						password = lastpassword;
						saveInfo();
						// Without a known login URL the attempt starts with the address lookup
						// (1); otherwise it logs in directly (2).
						request = LoadActivity.loginUrl == null ? 1 : 2;
						PostTimer = new Timer();
						PostTimer.schedule(new PostTimer(), 0);
						showRoundProcessDialog(UserLogin.this,
								R.layout.loading2);
					}
				}
				else if (msg.what == 5) {
					// Same as message 1 but restarts the attempt as the login request (2).
					if (DevPostState == 1) {
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						request = 2;
						PostTimer = new Timer();
						PostTimer.schedule(new PostTimer(), 10);
					}
				}
				// 登录失败
				else if (msg.what == 6) {
					// Ignored when nothing is in flight, for example after TimerOut has already
					// cleared DevPostState, so a late failure reply shows no toast.
					if (DevPostState == 1) {

						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						if (mDialogState == 1) {

							mDialog.dismiss();
							mDialogState = 0;
						}
						showTs("账号或密码错误");
					}
				}
				// 登陆成功
				else if (msg.what == 7) {
					// LoginState stops a duplicate success from starting UserMainActivity twice.
					if (DevPostState == 1 && LoginState == 0) {
						LoginState = 1;
						Intent intent = new Intent();
						String name = lg_name.getText().toString();
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						if (mDialogState == 1) {
							mDialog.dismiss();
							mDialogState = 0;
						}
						intent.setClass(UserLogin.this, UserMainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("username", name);
						//将用户名和密码发送过去
						bundle.putString("password", password);
						intent.putExtras(bundle);
						startActivity(intent);
						// Stores password as sent; when Login hashed it, the stored value is the
						// hash, which becomes lastpassword on the next start.
						saveInfo();
						finish();
					}
				}

				// 清空保存的密码
				else if (msg.what == 10) {
					SharedPreferences settings = getSharedPreferences(
							"SETTING_Infos", MODE_PRIVATE);
					// Message 10 forgets the saved password and sets the LOGIN flag to "0",
					// leaving the saved name in place.
					settings.edit().putString("PASSWORD", "").commit();
					settings.edit().putString("LOGIN", "0").commit();
					check_ps = 0;
					lg_pass.setText("");
				}
				// 重新读取保存的账号和密码
				else if (msg.what == 11) {

					SharedPreferences settings = getSharedPreferences(
							"SETTING_Infos", MODE_PRIVATE);
					// Message 11 repeats the field restore from onCreate without starting a login.
					String lastname = settings.getString("NAME", "");
					if (lastname != null && !lastname.equals("")) {
						lg_name.setText(lastname);
					}
					String lastpassword = settings.getString("PASSWORD", "");

					if (lastpassword != null && !lastpassword.equals("")) {
						lg_pass.setText(lastpassword);
						check_ps = 1;
					}
					if (!lastname.equals("") && lastpassword.equals("")) {
						check_ps = 0;
					}
				}
				// 服务器请求超时
				else if (msg.what == 12) {

					getSharedPreferences("SETTING_Infos", MODE_PRIVATE);

					// Timeout handling: the first timeout of an address lookup switches portal_ip
					// to LoadActivity.portal and retries once; a second timeout, or any login
					// timeout, ends the attempt. Example: request 1 with ReLoingState -1 retries
					// and sets 0; the next timeout takes the else branch and resets it to -1.
					if (request == 1 && ReLoingState == -1) {
						ReLoingState = 0;
						LoadActivity.portal_ip = LoadActivity.portal;
						DevPostState = 1;
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						request = 1;
						PostTimer = new Timer();
						PostTimer.schedule(new PostTimer(), 0);
					} else {
						ReLoingState = -1;
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						if (mDialogState == 1) {
							mDialog.dismiss();
							mDialogState = 0;
						}
						showTs("网络异常，请稍后再试");
					}
				}
				// 无可用服务器
				else if (msg.what == 13) {
					// Message 13 ends the attempt the same way as a failed one but with a
					// different toast.
					PostTimer.cancel();
					DevPostState = 0;
					out.cancel();
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialogState = 0;
					}
					showTs("无可用服务器");
				}
			};
		};
		// Automatic login when KillState.killstate is 1 and both name and password are saved;
		// resetting killstate to 0 makes it run only once.
		if (KillState.killstate == 1 && lastpassword != null
				&& !lastpassword.equals("") && lastname != null
				&& !lastname.equals("")) {

			password = lastpassword;
			request = LoadActivity.loginUrl == null ? 1 : 2;
			PostTimer = new Timer();
			PostTimer.schedule(new PostTimer(), 0);
			showRoundProcessDialog(this, R.layout.loading2);
			KillState.killstate = 0;
		}
		// A log-off state of 1 clears the saved password and LOGIN flag on entry, as message 10
		// does.
		if (LoadActivity.LogOffState == 1) {
			settings.edit().putString("PASSWORD", "").commit();
			settings.edit().putString("LOGIN", "0").commit();
			check_ps = 0;
			lg_pass.setText("");
		}
		try {
			// getExtras returns null when the intent carries no extras; the NullPointerException
			// from the next line is caught by the empty catch, so no login starts.
			Bundle bundle = getIntent().getExtras();
			String data = bundle.getString("login");
			if (data != null && data.equals("ok")) {
				lg_name.getText().toString();
				// Takes the password from the field, which holds the saved value, so Login sends
				// it unchanged when it equals lastpassword.
				password = lg_pass.getText().toString();
				if (LoadActivity.loginUrl == null) {
					request = 1;
				} else {
					request = 2;
				}
				PostTimer = new Timer();
				PostTimer.schedule(new PostTimer(), 0);
				showRoundProcessDialog(this, R.layout.loading2);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 获取组件ID
	 */
	private void findViews() {
		back = (ImageView) findViewById(R.id.back);
		button_login = (LinearLayout) findViewById(R.id.login);
		lg_name = (EditText) findViewById(R.id.lg_name);
		lg_pass = (EditText) findViewById(R.id.lg_pass);
		wj = (TextView) findViewById(R.id.wj);
		reg = (LinearLayout) findViewById(R.id.a_reg);
		login_btn = (ImageView) findViewById(R.id.login_btn);
		access_image = (ImageView) findViewById(R.id.access_image);
		pass_image = (ImageView) findViewById(R.id.pass_image);
		pass_edit_text = (ImageView) findViewById(R.id.pass_edit_text);
		access_edit_text = (ImageView) findViewById(R.id.access_edit_text);

		linearLayout = (LinearLayout) findViewById(R.id.Login_LinearLayout);
	}

	/**
	 * 为组件添加监听事件
	 */
	private void setListensers() {
		// The imms listener on the root layout returns true, so it consumes touches on the
		// background.
		back.setOnClickListener(logoff);
		button_login.setOnClickListener(login);
		button_login.setOnTouchListener(logins);
		wj.setOnClickListener(wjmm);
		reg.setOnClickListener(regs);
		linearLayout.setOnTouchListener(imms);
	}

	/**
	 * 忘记密码点击事件
	 */
	private OnClickListener wjmm = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(UserLogin.this, forgetpass_one.class);
			Bundle bundle = new Bundle();
			// The "from" value 2 is passed to forgetpass_one; the register listener sends the same
			// value.
			bundle.putInt("from", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	};

	/**
	 * 快速点击判断跳转
	 */
	private OnClickListener logoff = new OnClickListener() {
		public void onClick(View v) {
			// Debounce shared through LoadActivity: the tap acts only when more than
			// ClickIntervalTime ms have passed since the last accepted one.
			if ((System.currentTimeMillis() - LoadActivity.LastClickInterval) > LoadActivity.ClickIntervalTime) {
				LoadActivity.LastClickInterval = System.currentTimeMillis();
				Intent intent = new Intent();
				intent.setClass(UserLogin.this, Front_login.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				finish();
			}
		}
	};
	/**
	 * 注册点击事件
	 */
	private OnClickListener regs = new OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(UserLogin.this, Aregistered_one.class);
			Bundle bundle = new Bundle();
			bundle.putInt("from", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	};
	/**
	 * 注册触摸事件
	 */
	private OnTouchListener regss = new OnTouchListener() {
		// Swaps the background on press and release and returns false so click handling still
		// runs.
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.register_btn_select);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setBackgroundResource(R.drawable.register_btn);

			}
			return false;
		}
	};
	/**
	 * 登录按钮点击事件
	 */
	private OnClickListener login = new OnClickListener() {
		public void onClick(View v) {
			LoadActivity.InActivity = "UserLogin";
			// A showing progress dialog means an attempt is running, so further taps are ignored.
			if (mDialogState == 0) {
				String name = lg_name.getText().toString();
				password = lg_pass.getText().toString();
				Pattern pattern = Pattern
						.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
				pattern.matcher(name);
				// The account name is saved before validation, so it is kept even when the
				// password field is empty.
				saveName();
				if (lg_name.getText().toString() == null
						|| lg_name.getText().toString().equals("")) {
					showTs("请输入登录账号");
				} else {
					if (lg_pass.getText().toString() == null
							|| lg_pass.getText().toString().equals("")) {
						showTs("请输入登录密码");
					} else {
						if (LoadActivity.loginUrl == null) {
							request = 1;
							// Resetting to -1 gives a fresh address lookup its one timeout retry.
							ReLoingState = -1;
						} else {
							request = 2;
						}
						PostTimer = new Timer();
						PostTimer.schedule(new PostTimer(), 0);
						showRoundProcessDialog(UserLogin.this,
								R.layout.loading2);
					}
				}
			}
		}
	};
	/**
	 * 隐藏软键盘
	 */
	private OnTouchListener imms = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Hides the keyboard for any touch on the background layout and returns true to
			// consume it.
			HidKeyBord(lg_name);
			return true;
		}
	};
	/**
	 * 登录判断是否记住密码
	 */
	private OnClickListener checks = new OnClickListener() {
		public void onClick(View v) {
			// Toggles the remember flag and saves the current name and password either way.
			if (check_ps == 0) {
				check_ps = 1;
				saveInfo();
			} else {
				check_ps = 0;
				saveInfo();
			}
		}
	};
	/**
	 * 登录按钮触摸事件
	 */
	private OnTouchListener logins = new OnTouchListener() {
		// Returns false so the click listener on the same view still receives the tap.
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				login_btn.setImageResource(R.drawable.login_btn_press);

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				login_btn.setImageResource(R.drawable.login_btn);
			}
			return false;
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// First back press without repeat finishes every non-null activity in
		// PublicWay.activityList and ends the process; LoginState = 1 keeps it from running twice.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (LoginState == 0) {
				LoginState = 1;
				for (int i = 0; i < PublicWay.activityList.size(); i++) {
					if (null != PublicWay.activityList.get(i)) {
						PublicWay.activityList.get(i).finish();
					}
				}
				System.exit(0);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 保存用户信息
	 */
	public void saveInfo() {
		// Writes NAME, PASSWORD and LOGIN = "1", each through its own editor with a synchronous
		// commit; PASSWORD comes from the password field, not from the text box.
		SharedPreferences settings = getSharedPreferences(
				"SETTING_Infos", MODE_PRIVATE);
		settings.edit().putString("NAME", lg_name.getText().toString())
				.commit();
		settings.edit().putString("PASSWORD", password).commit();
		settings.edit().putString("LOGIN", "1").commit();
		settings.edit().apply();
	}

	/**
	 * 保存账号
	 */
	public void saveName() {
		SharedPreferences settings = getSharedPreferences(
				"SETTING_Infos", MODE_PRIVATE);
		settings.edit().putString("NAME", lg_name.getText().toString())
				.commit();
		settings.edit().apply();
	}

	/**
	 * 点击隐藏软键盘代码
	 */
	public void HidKeyBord(EditText et) {
		// Hides the keyboard only when the window's soft input mode is unspecified.
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}

	/**
	 * 请求用户登录是显示圆形进度条
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Swallows the search key and key code 3 (home) so the dialog stays up; back ends
				// the app exactly as onKeyDown does.
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == 3) {
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					for (int i = 0; i < PublicWay.activityList.size(); i++) {
						if (null != PublicWay.activityList.get(i)) {
							PublicWay.activityList.get(i).finish();
						}
					}
					System.exit(0);
					return true;
				} else {
					return false;
				}
			}
		};
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialogState = 1;
		// Set after show() so this layout replaces the content AlertDialog installs when it is
		// first shown.
		mDialog.setContentView(layout);
		mDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Shows info in a dialog whose single button only closes it.
	 */
	public void openOptionsDialog(String info) {
		new AlertDialog.Builder(this)
				.setMessage(info)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialoginterface,
									int i) {
							}
						}).show();
	}

	/**
	 * 用户登录
	 */
	public void Login() {

		// Runs on the PostTimer thread, so the GET below blocks that thread and never the UI.
		getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
		// A password that differs from the stored one is treated as newly typed and hashed.
		// Example: stored "" and typed text "abc" gives password = MD5 of "abc"; on the next start
		// lastpassword is that hash, the field shows it, and it is sent unchanged.
		if (!password.equals(lastpassword)) {
			password = MD5.Md5(lg_pass.getText().toString());
		}
		// Only the name is URL-encoded; the password is appended as it stands.
		String postData = "username=" + Uri.encode(lg_name.getText().toString())+ "&password=" + password;

		String resp = httpService.sendGet(LoadActivity.loginUrl, postData);

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(resp);
			if (jsonObject.getString("state").equals("1")) {
				handler.sendEmptyMessage(7);
			} else {
				handler.sendEmptyMessage(6);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 获取服务器地址
	 */
	public void GetServerAddr() {
		// No result comes back from here; if nothing cancels the out timer within 6 s, TimerOut
		// posts 12.
		GetAllServerAddress.getAllAddress();
	}

	/**
	 * 设置Toast显示时间
	 */
	public void showTs(String ts) {
		// Reuses one Toast so quick successive messages replace its text instead of queueing.
		if (mToast == null) {
			mToast = Toast.makeText(this, ts, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(ts);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/**
	 * Runs on the Timer's background thread; the timeout is armed before the blocking call, so a
	 * call that hangs is still reported.
	 */
	class PostTimer extends TimerTask {
		@Override
		public void run() {
			if (request == 1) {
				DevPostState = 1;
				out = new Timer();
				out.schedule(new TimerOut(), 6000);
				GetServerAddr();
			} else if (request == 2) {
				DevPostState = 1;
				out = new Timer();
				out.schedule(new TimerOut(), 6000);
				Login();
			}
		}
	}

	class TimerOut extends TimerTask {
		@Override
		public void run() {

			// Clearing the in-flight flag before posting 12 makes late 6 or 7 replies fall through
			// their DevPostState checks.
			DevPostState = 0;
			handler.sendEmptyMessage(12);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Clears the ImageView bitmaps; an exception such as a null view is ignored, and mDialog
		// is dropped.
		super.onDestroy();
		try {
			back.setImageBitmap(null);

			login_btn.setImageBitmap(null);
			access_image.setImageBitmap(null);
			access_edit_text.setImageBitmap(null);

			pass_image.setImageBitmap(null);
			pass_edit_text.setImageBitmap(null);

		} catch (Exception e) {
		}
		mDialog = null;
	}

	/**
	 * Recycles the bitmap of a BitmapDrawable shown in imageView unless it is already recycled;
	 * null views and other drawables are left alone. The view must not draw that bitmap
	 * afterwards.
	 */
	public static void releaseImageViewResouce(ImageView imageView) {
		if (imageView == null)
			return;
		Drawable drawable = imageView.getDrawable();
		if (drawable != null && drawable instanceof BitmapDrawable) {
			BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
			Bitmap bmp = bmpDrawable.getBitmap();
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
	}
}
