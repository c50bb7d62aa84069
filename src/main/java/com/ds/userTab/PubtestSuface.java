/*
 * Plays a live stream from a public device in a full-screen landscape activity, drawing into a
 * SurfaceView through the shared LoadActivity.dsApi player. onCreate reads the device id and
 * caller code from the intent, builds a live pid, registers this activity as the player callback
 * and creates a static Handler that applies every UI change on the main thread. onResume on first
 * launch, or onRestart later, runs Timerhp on a Timer thread to create the player surface and
 * start playback, and doMethod relays player progress back as message 50008. A popup overlay holds
 * a volume bar, an exit button and a touch area that turns pinches, scrolls and double taps into
 * zoom and move calls; its header hides after 6 seconds through hidepop and message 9. The back
 * key and the exit button stop the player and send message 10, which finishes the activity and
 * notifies the calling list screen; creatState, VideoInfo.videoState and poptimerState are shared
 * between UI callbacks and timer threads.
 */
package com.ds.userTab;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.dto.MyPhoneInfo;
import com.ds.dto.NetWorkType;
import com.ds.dto.PlayRes;
import com.ds.dto.VideoInfo;
import com.ds.dto.caseInfo;
import com.ds.mainTab.NoLogin_PublicDevice;
import com.ds.mainTab.PublicDevice;
import com.ds.openApi.DsApi;
import com.ds.suppot.AppState;
import com.ds.suppot.RoundProgressBar;
import com.qualeno.cn.R;

import java.util.Timer;
import java.util.TimerTask;

public class PubtestSuface extends Activity implements
		SurfaceHolder.Callback, DsApi.OnMethodCallback {
	private SurfaceView surfaceView;
	private View view;
	private PopupWindow popupWindow;
	private String devid;
	/**
	 * Created in onCreate on the main thread, so messages posted from timer threads and from
	 * doMethod are handled on the UI thread.
	 */
	public static Handler PubtestSurfacehandler;
	private AlertDialog mDialog;
	LinearLayout layMenu;
	/**
	 * Midpoint of the current pinch, measured from the screen center, passed as the zoom anchor.
	 */
	int frist_point_x, frist_point_y;
	/**
	 * Finger distance at the last applied zoom step; 0 means no pinch is in progress, which is
	 * also what lets onScroll move the video.
	 */
	float last_line = 0;
	float lastX, lastY;
	LinearLayout header;
	LinearLayout header_bg;
	ImageView back;
	RoundProgressBar roundProgressBar;
	private Timer checkTimer;
	private GestureDetector popGestureDetector;
	boolean isFrist = false;
	Surface surface;
	String ss = "";
	boolean flag;
	String netTyep;
	TextView netInfo;
	/**
	 * Caller code from the intent: 1 notifies NoLogin_PublicDevice and 2 notifies PublicDevice
	 * when the screen closes.
	 */
	int from;
	Timer hp;
	private Toast mToast;
	String ServerAddr;
	int videotimerState;
	int popState = 0;
	int videoState = 0;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// requestWindowFeature has to run before setContentView or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.test_suface);
		com.qualeno.cn.LoadActivity.InActivity = "PubtestSuface";
		findView();
		setListensers();
		// Each timer is created here because later code always cancels before rescheduling, and a
		// cancelled Timer accepts no new tasks, so every reschedule builds a fresh Timer.
		popupWindowState = 0;
		load = new Timer();
		poptimer = new Timer();
		checkTimer = new Timer();
		flag = false;
		// True until the first window focus, so onResume starts playback and onWindowFocusChanged
		// shows the popup only on the first launch.
		isFrist = true;
		Bundle myBundle = this.getIntent().getExtras();
		devid = myBundle.getString("devid");
		// Kept in the pid field for Timerhp, which passes it to startPlayerLive.
		pid = com.qualeno.cn.LoadActivity.dsApi.MakeLivePid("pubadmin",
				"pubadmin", devid);
		from = myBundle.getInt("from");
		com.qualeno.cn.LoadActivity.Pub_ResDid = devid;
		// After this, player events arrive in doMethod.
		com.qualeno.cn.LoadActivity.dsApi.setOnMethodCallback(this);
		PubtestSurfacehandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Sent by doMethod with arg1 as the player code and arg2 as progress. A negative
				// code shows its caseInfo text in one reused Toast, so repeated errors replace the
				// text instead of stacking, and hides the ring; otherwise the ring hides once
				// progress reaches 100.
				if (msg.what == 50008) {
					try {
						roundProgressBar.setProgress(msg.arg2);
						if (msg.arg1 < 0) {
							if (mToast == null) {
								mToast = Toast.makeText(PubtestSuface.this,
										caseInfo.catchInfo(msg.arg1),
										Toast.LENGTH_SHORT);
							} else {
								mToast.setText(caseInfo.catchInfo(msg.arg1));
								mToast.setDuration(Toast.LENGTH_SHORT);
							}
							mToast.show();
							roundProgressBar.setVisibility(View.GONE);
						} else {
							if (msg.arg2 == 100) {
								roundProgressBar.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
					}
				} else if (msg.what == 9) {
					// Posted by hidepop after 6 seconds; poptimerState 0 lets the next single tap
					// show the header again.
					poptimerState = 0;
					poptimer.cancel();
					header.setVisibility(View.GONE);

				} else if (msg.what == 10) {
					// Exit path shared by the back key and the exit button: the popup timer is
					// cancelled only if one is running, the activity finishes with a slide
					// animation, and message 5 goes to the list screen chosen by from.
					if (poptimerState == 1) {
						poptimer.cancel();
					}
					VideoInfo.videoState = 0;
					finish();

					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
					if (from == 1) {
						NoLogin_PublicDevice.handler.sendEmptyMessage(5);
					} else if (from == 2) {
						PublicDevice.handler.sendEmptyMessage(5);
					}

				}
			}
		};
		surfaceView = (SurfaceView) findViewById(R.id.surfaceViewtest);
		surface = null;
		surfaceView.getHolder().addCallback(this); // 设置Surface生命周期回调
		// Captured early so ChangeSurfaceTimer has a surface even before surfaceChanged replaces
		// it.
		surface = surfaceView.getHolder().getSurface();
		LayoutInflater li = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		view = li.inflate(R.layout.pubshare_popup_menu, null, false);
		layMenu = (LinearLayout) view.findViewById(R.id.ll_popup);
		// A focusable full-screen popup takes key events while shown, which is why backButton
		// repeats the back and volume handling on its root layout.
		popupWindow = new PopupWindow(view, ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, true);
		backButton();

	}

	private void findView() {
		surfaceView = (SurfaceView) findViewById(R.id.surfaceViewtest);
	}

	/**
	 * Key listener for the popup root. The first non-repeated back press behaves like onKeyDown.
	 * The volume keys move the seek bar one step from the current stream volume, and that change
	 * reaches onProgressChanged, which sets the volume; for example volume 7 of 15 becomes
	 * progress 8. Values past the ends are clamped by the SeekBar. Returning true keeps the system
	 * from changing the volume a second time, and the hide timer restarts.
	 */
	public void backButton() {
		popupWindow.setFocusable(true);
		layMenu.setFocusable(true);
		layMenu.setFocusableInTouchMode(true);

		layMenu.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0 && backstate == 0) {
						backstate = 1;
						if (VideoInfo.videoState == 1) {
							com.qualeno.cn.LoadActivity.dsApi.stopPlayer();// 停止播放
							com.qualeno.cn.LoadActivity.dsApi.destoryPlayer();// 逆初始化播放器代理
							VideoInfo.videoState = 0;
						}
						PubtestSurfacehandler.sendEmptyMessage(10);
					} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
						SeekBar sb = (SeekBar) view.findViewById(R.id.seekbar);
						AudioManager audiomanage = (AudioManager) getSystemService(PubtestSuface.this.AUDIO_SERVICE);
						int maxVolume = audiomanage
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						sb.setMax(maxVolume);// 滑动条最大值
						int currentVolume = audiomanage
								.getStreamVolume(AudioManager.STREAM_MUSIC);
						sb.setProgress(currentVolume + 1);
						poptimer.cancel();
						poptimer = new Timer();
						poptimer.schedule(new hidepop(), 6000);
						poptimerState = 1;
						return true;
					} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
						SeekBar sb = (SeekBar) view.findViewById(R.id.seekbar);
						AudioManager audiomanage = (AudioManager) getSystemService(PubtestSuface.this.AUDIO_SERVICE);
						int maxVolume = audiomanage
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						sb.setMax(maxVolume);// 滑动条最大值
						int currentVolume = audiomanage
								.getStreamVolume(AudioManager.STREAM_MUSIC);
						sb.setProgress(currentVolume - 1);
						poptimer.cancel();
						poptimer = new Timer();
						poptimer.schedule(new hidepop(), 6000);
						poptimerState = 1;
						return true;
					}
				}
				return false;
			}

		});
	}

	private void setListensers() {

	}

	// 监听手机返回按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// backstate is never reset here, so only the first back press stops playback, if it plays,
		// and leaves.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& backstate == 0) {
			backstate = 1;

			if (VideoInfo.videoState == 1) {
				com.qualeno.cn.LoadActivity.dsApi.stopPlayer();// 停止播放
				com.qualeno.cn.LoadActivity.dsApi.destoryPlayer();// 逆初始化播放器代理
				VideoInfo.videoState = 0;
			}
			PubtestSurfacehandler.sendEmptyMessage(10);

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
				&& videotimerState == 0) {
			showPopMenu();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			showPopMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

	String pid;

	/**
	 * When the player exists (creatState 1) the new surface is handed over directly; otherwise one
	 * ChangeSurfaceTimer polls every 500 ms, with createTimerState keeping a second poller from
	 * starting.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		surface = holder.getSurface();
		if (creatState == 1) {
			com.qualeno.cn.LoadActivity.dsApi.changePlayerSurface(holder
					.getSurface());
		} else {
			if (createTimerState == 0) {
				createTimerState = 1;
				createTimer = new Timer();
				createTimer.schedule(new ChangeSurfaceTimer(), 500, 500);
			}
		}

	}

	Timer createTimer;
	int createTimerState;

	public void surfaceCreated(SurfaceHolder holder) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The player is left without a surface while the view is gone, until surfaceChanged hands
		// it the new one.
		com.qualeno.cn.LoadActivity.dsApi.changePlayerSurface(null);
	}

	int backstate = 0;

	@Override
	protected void onStart() {

		super.onStart();

	}

	protected void onRestart() {
		super.onRestart();
		// onResume runs after this but starts playback only while isFrist is set, so a return from
		// the background restarts playback here.
		if (!AppState.isApplicationBroughtToBackground(PubtestSuface.this)) {
			if (VideoInfo.videoState == 0) {

				com.qualeno.cn.LoadActivity.InActivity = "PubtestSuface";
				hp = new Timer();
				hp.schedule(new Timerhp(), 0);

			}
		}
		// Shows the popup if it is hidden, or gives a visible one a fresh 6-second timer;
		// backButton then rewires the key listener.
		if (poptimerState == 0) {
			showPopMenu();
		} else {
			poptimer.cancel();
			poptimer = new Timer();
			poptimer.schedule(new hidepop(), 6000);
			poptimerState = 1;
		}
		backButton();
	}

	protected void onResume() {
		super.onResume();
		// The progress ring is reset on each resume and hidden again by message 50008.
		roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
		roundProgressBar.setProgress(0);
		roundProgressBar.setVisibility(View.VISIBLE);
		if (!AppState.isApplicationBroughtToBackground(PubtestSuface.this)) {
			if (VideoInfo.videoState == 0) {
				hp = new Timer();
				if (isFrist) {
					hp.schedule(new Timerhp(), 0);
				}
			}

		}
	}

	protected void onPause() {
		super.onPause();
		// Clearing creatState makes the next Timerhp create the player surface again instead of
		// reusing the destroyed one.
		if (VideoInfo.videoState == 1) {
			com.qualeno.cn.LoadActivity.dsApi.stopPlayer();// 停止播放
			com.qualeno.cn.LoadActivity.dsApi.destoryPlayer();// 逆初始化播放器代理
			VideoInfo.videoState = 0;
			creatState = 0;

		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// onPause normally clears both flags first, so this stops the player only if they were set
		// again in between.
		if (creatState == 1) {
			if (VideoInfo.videoState == 1) {
				com.qualeno.cn.LoadActivity.dsApi.stopPlayer();// 停止播放
				com.qualeno.cn.LoadActivity.dsApi.destoryPlayer();// 逆初始化播放器代理
				VideoInfo.videoState = 0;
				creatState = 0;
			}
		}
	}

	Timer poptimer;
	int poptimerState;

	public void showPopMenu() {
		// The hide timer is restarted before anything else, so every call gives the popup a full 6
		// seconds.
		poptimer.cancel();
		poptimer = new Timer();
		poptimer.schedule(new hidepop(), 6000);
		poptimerState = 1;
		view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in));
		LinearLayout ll_popup = (LinearLayout) view
				.findViewById(R.id.ll_popup);
		LinearLayout newback = (LinearLayout) view.findViewById(R.id.logoff);
		header = (LinearLayout) view.findViewById(R.id.header);
		header_bg = (LinearLayout) view.findViewById(R.id.header_bg);
		back = (ImageView) view.findViewById(R.id.back);
		final SeekBar sb = (SeekBar) view.findViewById(R.id.seekbar);
		final AudioManager audiomanage = (AudioManager) getSystemService(PubtestSuface.this.AUDIO_SERVICE);
		int maxVolume = audiomanage
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		sb.setMax(maxVolume);// 滑动条最大值
		int currentVolume = audiomanage
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		sb.setProgress(currentVolume);

		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Sets the volume, then reads it back so the bar shows the value the stream
				// accepted, and restarts the hide timer so adjusting keeps the popup open.
				poptimer.cancel();
				audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
				int currentVolume = audiomanage
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				sb.setProgress(currentVolume);
				poptimer.cancel();
				poptimer = new Timer();
				poptimer.schedule(new hidepop(), 6000);
				poptimerState = 1;
			}
		});
		newback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// backstate 1 makes later back presses do nothing while the exit runs; the player
				// is stopped here whatever its state.
				backstate = 1;
				popupWindow.dismiss();

				VideoInfo.videoState = 0;
				com.qualeno.cn.LoadActivity.dsApi.stopPlayer();// 停止播放
				com.qualeno.cn.LoadActivity.dsApi.destoryPlayer();// 逆初始化播放器代理
				VideoInfo.videoState = 0;
				creatState = 0;
				PubtestSurfacehandler.sendEmptyMessage(10);

			}
		});

		popupWindow.showAtLocation(
				(View) this.findViewById(R.id.surfaceViewtest), Gravity.CENTER, 20, 20);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.push_bottom_in));
		LinearLayout popwhite = (LinearLayout) view
				.findViewById(R.id.popwhite);
		popGestureDetector = new GestureDetector(popupWindow
				.getContentView().getContext(), new PopOnGestureListener());

		popwhite.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				// Zoom factor is 2000 times the new finger distance over the last one. Example:
				// 200 px apart at the start, then 230 px gives 2000*230/200 = 2300, which is
				// applied, and last_line becomes 230; a move to 231 px gives 2008, inside
				// 1980..2020, so nothing is sent. The anchor passed is the previous midpoint, then
				// updated; on a 1920x1080 screen a midpoint at (1000,600) becomes (40,60).
				if (event.getPointerCount() == 2) {
					float x = event.getX(0) - event.getX(1);
					float y = event.getY(0) - event.getY(1);
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					int width = dm.widthPixels / 2;
					int height = dm.heightPixels / 2;

					if (last_line == 0) {

						int posx = (int) ((event.getX(0) + event.getX(1)) / 2 - width);
						int posy = (int) ((event.getY(0) + event.getY(1)) / 2 - height);

						frist_point_x = posx;
						frist_point_y = posy;

						last_line = (float) Math.sqrt(x * x + y * y);
					} else {
						int zoomSize = (int) (2000 * (float) Math
								.sqrt(x * x + y * y) / last_line);
						// only zoom when the pinch distance changed by more than 1%
						if (zoomSize < 1980 || zoomSize > 2020) {
							last_line = (float) Math.sqrt(x * x + y * y);

							com.qualeno.cn.LoadActivity.dsApi
									.GestureChangeZoom(zoomSize, frist_point_x,
											frist_point_y);
							int posx = (int) ((event.getX(0) + event.getX(1)) / 2 - width);
							int posy = (int) ((event.getY(0) + event.getY(1)) / 2 - height);
							frist_point_x = posx;
							frist_point_y = posy;
						}
					}
				}
				// Action 1 is ACTION_UP: clearing the pinch state makes the next pinch start from
				// a new base distance and lets scrolling move the video again.
				if (event.getAction() == 1) {
					last_line = 0;
					frist_point_x = 0;
					frist_point_y = 0;
				}

				lastX = event.getX();
				lastY = event.getY();
				// Every event goes to the gesture detector, and returning true keeps this view
				// receiving the rest of the gesture.
				popGestureDetector.onTouchEvent(event);
				return true;
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The popup is shown once, on the first focus, when the window is ready to anchor it.
		if (hasFocus && isFrist) {
			if (poptimerState == 0) {
				showPopMenu();
			}
			isFrist = false;
		}

	}

	/**
	 * Runs on the Timer thread every 500 ms until the player exists, then gives it the latest
	 * surface and stops its own timer.
	 */
	class ChangeSurfaceTimer extends TimerTask {

		@Override
		public void run() {
			if (creatState == 1) {
				com.qualeno.cn.LoadActivity.dsApi
						.changePlayerSurface(surface);
				createTimerState = 0;
				createTimer.cancel();
			}

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the popup's header and back images; these views are looked up in showPopMenu.
		header.setBackgroundResource(0);
		header_bg.setBackgroundResource(0);
		back.setImageBitmap(null);
	}

	class PopOnGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		public boolean onDoubleTapEvent(MotionEvent event) {

			// On the second tap's release, zoom factor 0 is sent with the tap position measured
			// from the screen center.
			if (event.getAction() == 1) {
				lastX = event.getX();
				lastY = event.getY();
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels / 2;
				int height = dm.heightPixels / 2;
				int posx = (int) lastX - width;
				int posy = (int) lastY - height;
				com.qualeno.cn.LoadActivity.dsApi.GestureChangeZoom(0, posx,
						posy);
			}
			return false;
		}

		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Only one-finger drags move the video; the distance is cut to an int before doubling,
			// so 3.7 px becomes 6.
			if (last_line == 0) {
				com.qualeno.cn.LoadActivity.dsApi.moveVideo(
						(int) distanceX * 2, (int) distanceY * 2);
			}
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap toggles the header: it hides it and cancels the timer, or
			// shows it with a new 6-second hide timer.
			if (poptimerState == 1) {
				poptimerState = 0;
				poptimer.cancel();
				header.setVisibility(View.GONE);

			} else if (poptimerState == 0) {
				poptimer = new Timer();
				poptimer.schedule(new hidepop(), 6000);
				poptimerState = 1;
				header.setVisibility(View.VISIBLE);
			}
			return false;
		}
	}

	int popupWindowState;

	@Override
	public void doMethod(int type, int code, int progress) {
		try {
			Thread.sleep(100);
			Message m = new Message();
			PlayRes.playCode = caseInfo.catchInfo(code);
			m.what = 50008;
			m.arg1 = code;
			m.arg2 = progress;
			PubtestSurfacehandler.sendMessage(m);
		} catch (InterruptedException e) {
		}
	}

	class Timerhp extends java.util.TimerTask {
		public void run() {
			Context ctx = getBaseContext();
			String packageName = ctx.getApplicationContext().getPackageName();
			// A package name ending in "@wd" loses those three characters and uses its files
			// directory; any other name uses its lib directory.
			if (packageName.endsWith("@wd")) {
				cur_dir_for_linux = "/data/data/"
						+ packageName.substring(0, packageName.length() - 3)
						+ "/files";
			} else {
				cur_dir_for_linux = "/data/data/" + packageName + "/lib";
			}
			// creatState takes the value returned by createPlayerSurface, and other code treats 1
			// as created.
			if (creatState == 0) {
				creatState = com.qualeno.cn.LoadActivity.dsApi.createPlayerSurface(surfaceView
						.getHolder().getSurface(), cur_dir_for_linux,
						getDir("srvinfo", MODE_PRIVATE).getPath());
				ConnectivityManager cm;
				String is2G = "";
				cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo anInfo = cm.getActiveNetworkInfo();
				if (anInfo != null) {
					if (anInfo != null
							&& anInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						// is2G stays empty unless the mobile subtype is 1 or 2 and NetWorkType
						// classifies the network as 2.
						if (anInfo.getSubtype() == 1 || anInfo.getSubtype() == 2) {
							TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
							int netType = NetWorkType.getNetworkClass(tm
									.getNetworkType());
							if (netType == 2) {
								is2G = "&nettype=edge";
							}
						}
					}
				}
				// If the app went to the background while the surface was being created,
				// creatState is reset so a later Timerhp tries again instead of starting playback.
				if (AppState.isApplicationBroughtToBackground(PubtestSuface.this)) {

					creatState = 0;

				} else {
					String info = "&os=android:" + MyPhoneInfo.VERSION_RELEASE
							+ "&mobi=" + MyPhoneInfo.MODEL;
					com.qualeno.cn.LoadActivity.dsApi.startPlayerLive(
							com.qualeno.cn.LoadActivity.ssAddr,
							com.qualeno.cn.LoadActivity.ssPort, pid, is2G,
							"android:" + MyPhoneInfo.VERSION_RELEASE,
							MyPhoneInfo.MODEL);
					VideoInfo.videoState = 1;
				}

			}
			// Ends this one-shot timer's thread once the task has run.
			hp.cancel();
		}
	}

	Timer load;

	class disDilog extends TimerTask {

		public void run() {
			PubtestSurfacehandler.sendEmptyMessage(0);
		}
	}

	class hidepop extends TimerTask {
		public void run() {
			// Posts to the handler so hiding the header happens on the UI thread.
			PubtestSurfacehandler.sendEmptyMessage(9);
		}
	}

	Dialog dialog;
	String cur_dir_for_linux;
	int creatState;
}
