/*
 * Plays a recorded video full-screen in landscape on this activity's SurfaceView, using the shared
 * player object LoadActivity.dsApi. onCreate builds the player on the surface, starts FLV playback
 * with the logged-in or public credentials and registers this activity as the player callback.
 * doMethod forwards each player code to the static VideoSurfacehandler, which also receives the
 * codes 9, 10, 11 and 13 sent from timers and key handlers. A popup overlay, first shown when the
 * window gains focus, holds a volume bar, an exit button, a header that hides itself after 6
 * seconds, and a touch area for pinch zoom, pan and double tap. Exit paths stop and destroy the
 * player and finish the activity; when LoadActivity.wechat_temp_id is set, they instead finish
 * every listed activity and end the process.
 */
package com.ds.playVideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.activitylist.PublicWay;
import com.ds.dto.PlayDto;
import com.ds.dto.VideoCode;
import com.ds.dto.VideoInfo;
import com.ds.openApi.DsApi;
import com.ds.suppot.AppState;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.UserMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayVideoSuface extends Activity implements SurfaceHolder.Callback ,DsApi.OnMethodCallback{
	private SurfaceView surfaceView;
	Surface surface;
	String cur_dir_for_linux;
	private static String TAG = "EglSample";  //视频播放接口的logtag;
	LinearLayout header;
	TextView netInfo;
	ImageView tab;
	private View view;  //弹出菜单布局
	private PopupWindow popupWindow; //弹出菜单
	private TextView netinfo;
	/**
	 * Pinch midpoint relative to the screen centre, saved before each zoom step and passed with
	 * the next zoom call.
	 */
	int frist_point_x,frist_point_y;
	/**
	 * Zero means no pinch is in progress; onScroll only pans while it is zero, so panning and
	 * zooming do not mix.
	 */
	float last_line = 0;							//上一次两指间的距离
	//布尔变量，判断弹出菜单是否第一次弹出
	boolean isFrist = false;
	//退出的标志位，只允许触发一次
	int backstate=0;
	/**
	 * 1 while the popup header is visible and an auto-hide task is scheduled on poptimer, 0 once
	 * it is hidden.
	 */
	int popState = 0;
	boolean timeThreadKeepState = false;
	
	boolean fals = true;
	//无操作时自动隐藏菜单头部的定时器
	Timer poptimer = new Timer();
	/**
	 * A cancelled java.util.Timer cannot schedule again, so the code replaces poptimer with a new
	 * Timer each time it reschedules.
	 */
	Timer hidepoptimer = new Timer();
	
	//处理播放器状态消息的handler
	public static Handler VideoSurfacehandler;
	int videotimerState = 0;
	//定时器状态
	int poptimerState = 0;
	//弹出菜单状态
	int popupWindowState = 0;
	String ss = "";
	int videoState = 0;
	Dialog dialog;
	List<PlayDto> lpd = new ArrayList<PlayDto>();
	boolean flag = false;
	private GestureDetector popGestureDetector;
	float lastX;
	float lastY;
	private GestureDetector mGestureDetector;
	private Toast mToast;

	LinearLayout layMenu;

	String netTyep = new String();
	String ServerAddr = new String();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Landscape is fixed and the title is removed before setContentView, because
		// requestWindowFeature must be called before content is added.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// 播放视频时保持屏幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videosuface);
		LoadActivity.InActivity = "PlayVideoSuface";

		findView();
		setListensers();  //设置监听器
		// Registered before playback starts, so that status codes sent from the start onward reach
		// doMethod.
		LoadActivity.dsApi.setOnMethodCallback(this);  //注册播放器回调
		popupWindowState = 0;
		isFrist = true;
		// 获取界面传过来的播放地址
		Bundle extras = getIntent().getExtras();

		String playUrl = extras.getString("playUrl");

		//实例化弹出菜单
		LayoutInflater inflater = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.pubshare_popup_menu, null,false);
		layMenu = (LinearLayout)view.findViewById(R.id.ll_popup);
		// A focusable, full-size popup receives key events while shown, which is why backButton
		// attaches its own key listener to layMenu.
		popupWindow = new PopupWindow(view,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, true);
		backButton();

		surfaceView = (SurfaceView) findViewById(R.id.surfaceViewtest);
		surfaceView.getHolder().addCallback(this);

		surface = surfaceView.getHolder().getSurface();
		//路径判断
		Context c = getBaseContext();
		String packageName = c.getApplicationContext().getPackageName();
		// A package name ending in "@wd" has those 3 characters removed and uses the files folder,
		// e.g. "a.b@wd" gives "/data/data/a.b/files"; other names use the lib folder.
		if(packageName.endsWith("@wd")){
			cur_dir_for_linux = "/data/data/" + (packageName.substring(0,packageName.length() - 3)) + "/files";
		}else{
			cur_dir_for_linux = "/data/data/"+ packageName + "/lib" ;
		}

		// The player is created on the holder's surface before startPlayerFlv is called, and the
		// surface callbacks later swap or clear that surface.
		LoadActivity.dsApi.createPlayerSurface(surface, cur_dir_for_linux,getDir("srvinfo", MODE_PRIVATE).getPath());
		// Credentials of the logged-in user are used when a user name is stored; otherwise the
		// public admin account is used.
		if(UserMainActivity.username_c != null && !UserMainActivity.username_c.isEmpty()){
			LoadActivity.dsApi.startPlayerFlv(LoadActivity.cRecordAddr, LoadActivity.cRecordPort, playUrl, UserMainActivity.username_c, UserMainActivity.password_c);
		}else {
			LoadActivity.dsApi.startPlayerFlv(LoadActivity.cRecordAddr, LoadActivity.cRecordPort, playUrl, LoadActivity.PubAdminUserName, LoadActivity.PubAdminPassWord);
		}
		VideoSurfacehandler= new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes 9 to 13 come from inside this class; any other value is a player code
				// forwarded by doMethod, so both share one range of what values.
				if(msg.what==0){
				}else if(msg.what==9){
					// Code 9 comes from the hidepop timer: it hides the header and marks the popup
					// hidden so that the next single tap shows it again.
					poptimerState=0;
					poptimer.cancel();
					header.setVisibility(View.GONE);
				}else if(msg.what==10){
					// With no wechat_temp_id only this activity is closed; otherwise every
					// activity in PublicWay.activityList is finished and the process exits.
					if(LoadActivity.wechat_temp_id == null || LoadActivity.wechat_temp_id.equals("")){
						Intent intent = new Intent();

						fals = false;
						VideoInfo.videoState = 0;
						Bundle bundle=new Bundle();
						intent.putExtras(bundle);

						finish();
					}else{
						LoadActivity.wechat_temp_id = "";
						LoadActivity.dsApi.stopPlayer();
						LoadActivity.dsApi.destoryPlayer();
						for (int i = 0; i < PublicWay.activityList.size(); i++) {
							if (null != PublicWay.activityList.get(i)) {
								PublicWay.activityList.get(i).finish();
							}
						}
						System.exit(0);
					}

				}else if(msg.what==11){
					Intent intent = new Intent();

					Bundle bundle=new Bundle();
					intent.putExtras(bundle);
					finish();
				}else if(msg.what==13){
					popupWindow.dismiss();
				}else if(msg.what==VideoCode.getNOTIFY_MESSAGE_CONNECT_FAIL()){
					if(mToast == null){
						mToast = Toast.makeText(PlayVideoSuface.this, "录像播放失败，请稍后再试", Toast.LENGTH_SHORT);
					}else{
						mToast.setText("录像播放失败，请稍后再试");
						mToast.setDuration(Toast.LENGTH_SHORT);
					}
					mToast.show();
				}else if(msg.what==VideoCode.getNOTIFY_MESSAGE_STATS_FILEEND()){
					// At the end of the file, normal use closes the screen and tears down the
					// player; with wechat_temp_id set, only the toast is shown and the popup
					// closed.
					if(LoadActivity.wechat_temp_id == null || LoadActivity.wechat_temp_id.equals("")){
						backstate = 1 ;
						if(mToast == null){
							mToast = Toast.makeText(PlayVideoSuface.this, "播放结束", Toast.LENGTH_SHORT);
						}else{
							mToast.setText("播放结束");
							mToast.setDuration(Toast.LENGTH_SHORT);
						}
						mToast.show();

						if(poptimerState == 1){
							poptimerState = 0 ;
							popupWindow.dismiss();
						}

						finish() ;

						LoadActivity.dsApi.stopPlayer() ;
						LoadActivity.dsApi.destoryPlayer() ;
					}else{
						if(mToast == null){
							mToast = Toast.makeText(PlayVideoSuface.this, "播放结束", Toast.LENGTH_LONG);
						}else{
							mToast.setText("播放结束");
							mToast.setDuration(Toast.LENGTH_LONG);
						}
						mToast.show();
						if(poptimerState == 1){
							poptimerState = 0 ;
							popupWindow.dismiss();
						}
					}
				}else if(msg.what==50999){
					// Only acts when AppState reports the app in the background; it tears down
					// like onStop, finishing all activities and exiting when wechat_temp_id is
					// set.
					if(AppState.isApplicationBroughtToBackground(PlayVideoSuface.this)){
						if(LoadActivity.wechat_temp_id == null || LoadActivity.wechat_temp_id.equals("")){
							backstate =1 ;
							if(poptimerState == 1){
								poptimerState = 0 ;
								popupWindow.dismiss();
							}
							finish() ;
							LoadActivity.dsApi.stopPlayer() ;
							LoadActivity.dsApi.destoryPlayer() ;
						}else{
							backstate =1 ;
							if(poptimerState == 1){
								poptimerState = 0 ;
								popupWindow.dismiss();
							}
							for (int i = 0; i < PublicWay.activityList.size(); i++) {
								if (null != PublicWay.activityList.get(i)) {
									PublicWay.activityList.get(i).finish();
								}
							}
							System.exit(0);
						}
					}
				}
			}
		};
		// If the app is already in the background when created, the player that was just started
		// is stopped and destroyed at once.
		if(AppState.isApplicationBroughtToBackground(PlayVideoSuface.this)){
			backstate =1 ;
			if(poptimerState == 1){
				poptimerState = 0 ;
				popupWindow.dismiss();
			}
			finish() ;
			LoadActivity.dsApi.stopPlayer() ;
			LoadActivity.dsApi.destoryPlayer() ;
		}
	}

	/**
	 * 初始化组件
	 */
	private void findView() {
		surfaceView = (SurfaceView) findViewById(R.id.surfaceViewtest);
	}
	public void backButton(){
		popupWindow.setFocusable(true);
		layMenu.setFocusable(true);
		layMenu.setFocusableInTouchMode(true);
		layMenu.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction()==KeyEvent.ACTION_DOWN){
					// The check on backstate lets the back key stop and destroy the player only
					// once; returning false after that lets the key go on.
					if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0&&backstate==0){  //返回退出
						backstate = 1;
						popupWindow.dismiss();
						LoadActivity.dsApi.stopPlayer() ;
						LoadActivity.dsApi.destoryPlayer() ;
						VideoSurfacehandler.sendEmptyMessage(10);
						return false;
					}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
						// Volume keys arrive here while the popup has focus; moving the bar by one
						// step fires onProgressChanged, which sets the stream volume, and the
						// auto-hide timer restarts.
						SeekBar sb = (SeekBar)view.findViewById(R.id.seekbar);
						AudioManager audiomanage;
						audiomanage = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
						int maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						sb.setMax(maxVolume);
						int currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
						// SeekBar keeps progress between 0 and max, so pressing up at full volume,
						// or down at zero, leaves it where it is.
						sb.setProgress(currentVolume + 1);
						poptimer.cancel();
						poptimer = new Timer();
						poptimer.schedule(new hidepop(), 6000);
						poptimerState = 1;
						return true;
					}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
						SeekBar sb = (SeekBar)view.findViewById(R.id.seekbar);
						AudioManager audiomanage;
						audiomanage = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
						int maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						sb.setMax(maxVolume);
						int currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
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
	/**
	 * 初始化listnerer
	 */
	private void setListensers() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Used when the popup is not showing; message 10 then decides whether to close only this
		// screen or the whole app.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0 && backstate==0) {
			backstate = 1;
			LoadActivity.dsApi.stopPlayer() ;
			LoadActivity.dsApi.destoryPlayer() ;
			VideoSurfacehandler.sendEmptyMessage(10);
			return true;

		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP && videotimerState == 0){
			showPopMenu();
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			showPopMenu();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Each new surface is handed to the player so that it draws onto the current one.
		LoadActivity.dsApi.changePlayerSurface(holder.getSurface());
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the surface means the player stops using one that is being destroyed.
		LoadActivity.dsApi.changePlayerSurface(null);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving the foreground always ends playback: the screen finishes and the player is
		// stopped, or with wechat_temp_id set the whole app exits.
		if(LoadActivity.wechat_temp_id == null || LoadActivity.wechat_temp_id.equals("")){
			VideoInfo.videoState = 0 ;
			backstate = 1 ;
			if(poptimerState == 1){
				poptimerState = 0 ;
				popupWindow.dismiss();
			}

			finish() ;

			LoadActivity.dsApi.stopPlayer() ;
			LoadActivity.dsApi.destoryPlayer() ;
		}else{
			LoadActivity.wechat_temp_id = "";
			LoadActivity.dsApi.stopPlayer();
			LoadActivity.dsApi.destoryPlayer();
			for (int i = 0; i < PublicWay.activityList.size(); i++) {
				if (null != PublicWay.activityList.get(i)) {
					PublicWay.activityList.get(i).finish();
				}
			}
			System.exit(0);
		}

	}
	/**
	 * 显示退出对话框，确定后停止播放并退出
	 * @param info
	 */
	private void openOptionsDialog(String info){
		//创建一个对话框，并设置事件触发
		new AlertDialog.Builder(PlayVideoSuface.this)
				.setMessage(info)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialoginterface,
												int i){
								// Same exit path as the back key: the guard flag is set, the
								// player is torn down, and message 10 closes the screen.
								backstate = 1;
								LoadActivity.dsApi.stopPlayer() ;
								LoadActivity.dsApi.destoryPlayer() ;
								VideoSurfacehandler.sendEmptyMessage(10);
							}
						}
				).show();
	}
	//弹出菜单
	public void showPopMenu(){
		// Any pending hide task is cancelled and a fresh one is scheduled, so the header hides 6
		// seconds after the last interaction.
		poptimer.cancel();
		poptimer = new Timer();
		poptimer.schedule(new hidepop(), 6000);
		poptimerState = 1;
		view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_in));
		LinearLayout ll_popup = (LinearLayout)view.findViewById(R.id.ll_popup);
		LinearLayout newback = (LinearLayout)view.findViewById(R.id.logoff);
		tab = (ImageView)view.findViewById(R.id.tab);
		tab.setImageResource(R.drawable.record_btn);
		header = (LinearLayout)view.findViewById(R.id.header);
		final SeekBar sb = (SeekBar)view.findViewById(R.id.seekbar);
		final AudioManager audiomanage;
		audiomanage = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		sb.setMax(maxVolume);
		int currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The bar starts from the current music-stream volume, on a scale running from 0 to that
		// stream's maximum.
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
				poptimer.cancel();
				// The new volume is read back and written to the bar, and the hide timer restarts
				// so the popup stays up while the volume changes.
				audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, progress,0);
				int currentVolume = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
				sb.setProgress(currentVolume);
				poptimer.cancel();
				poptimer = new Timer();
				poptimer.schedule(new hidepop(), 6000);
				poptimerState = 1;
			}
		});
		newback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// backstate keeps the exit button from stopping the player twice.
				if(backstate==0){
					backstate = 1;
					popupWindow.dismiss();
					LoadActivity.dsApi.stopPlayer() ;
					LoadActivity.dsApi.destoryPlayer() ;
					VideoSurfacehandler.sendEmptyMessage(10);

				}
			}
		});
		popupWindow.showAtLocation((View) findViewById(R.id.surfaceViewtest), Gravity.CENTER, 20, 20);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.push_bottom_in));
		LinearLayout popwhite = (LinearLayout)view.findViewById(R.id.popwhite);
		popGestureDetector = new GestureDetector(popupWindow.getContentView().getContext(), new PopOnGestureListener());
		popwhite.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Two fingers give a pinch: the first event records the spread and midpoint, and
				// later events compare against that spread.
				if(event.getPointerCount() ==2){
					float x = event.getX(0) - event.getX(1);
					float y = event.getY(0) - event.getY(1);
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);

					// Half the screen size, so positions sent to the player are measured from the
					// centre; on a 1920-pixel-wide screen a midpoint at x 1000 gives posx 40.
					int width = dm.widthPixels / 2;
					int height = dm.heightPixels / 2;
					int posx;
					int posy;
					if(last_line == 0){
						posx = (int) ((event.getX(0) + event.getX(1))/2 - width);
						posy = (int) ((event.getY(0) + event.getY(1))/2 - height);
						frist_point_x = posx;
						frist_point_y = posy;
						last_line = (float) Math.sqrt(x * x + y * y);
					}else{
						// The zoom ratio is scaled by 2000: a spread of 200 that grows to 220
						// gives 2200 and is sent, while 201 gives 2010 and is skipped.
						int zoomSize = (int) (2000 * (float) Math.sqrt(x * x + y * y) / last_line);
						// Changes of 1% or less are ignored without resetting last_line, so small
						// moves add up until they pass the threshold.
						if(zoomSize < 1980 || zoomSize > 2020){
							last_line = (float) Math.sqrt(x * x + y * y);
							LoadActivity.dsApi.GestureChangeZoom(zoomSize, frist_point_x, frist_point_y);
							posx = (int) ((event.getX(0) + event.getX(1))/2 - width);
							posy = (int) ((event.getY(0) + event.getY(1))/2 - height);
							frist_point_x = posx;
							frist_point_y = posy;
						}
					}
				}
				// Lifting a finger clears the pinch state so that the next two-finger touch starts
				// a new measurement and panning works again.
				if(event.getAction() == MotionEvent.ACTION_UP){
					last_line = 0;
					frist_point_x = 0;
					frist_point_y = 0;
				}
				lastX = event.getX();
				lastY = event.getY();
				// Every event also goes to the gesture detector, which handles taps, double taps
				// and scrolls; returning true keeps this view receiving the touch stream.
				popGestureDetector.onTouchEvent(event);
				return true;
			}
		});

	}
	/**
	 * 重载窗口焦点改变事件，首次获得焦点时显示弹出菜单
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The popup is shown on the first focus, when the activity window is attached and
		// showAtLocation has a window to anchor to; isFrist stops it from reopening on later focus
		// changes.
		if(hasFocus && isFrist){
			if(poptimerState == 0){
				showPopMenu();
			}
			isFrist = false;
		}

	}

	@Override
	public void doMethod(int code, int extra1, int extra2) {
		// Every player code, whatever its extras, becomes a message what on the handler's thread,
		// where the UI can be updated.
		VideoSurfacehandler.sendEmptyMessage(code);
	}
	class PopOnGestureListener extends GestureDetector.SimpleOnGestureListener{

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							   float velocityY) {

			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			return false;
		}
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			// On the up event of a double tap, the tap point is taken from the screen centre and
			// sent with a zoom value of 0.
			if(e.getAction() == MotionEvent.ACTION_UP){
				lastX = e.getX();
				lastY = e.getY();
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels / 2;
				int height = dm.heightPixels / 2;
				int posx =  (int)lastX - width;
				int posy = (int)lastY - height;
				LoadActivity.dsApi.GestureChangeZoom(0, posx, posy);
			}
			return false;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {

			// A single tap toggles the header: hiding it cancels the timer, and showing it
			// schedules a new 6-second hide.
			if(poptimerState == 1){
				poptimerState=0;
				poptimer.cancel();
				header.setVisibility(View.GONE);
			}else if(poptimerState == 0){
				poptimer = new Timer();
				poptimer.schedule(new hidepop(), 6000);
				poptimerState=1;
				header.setVisibility(View.VISIBLE);
			}
			return false;
		}
		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
			if(last_line == 0){
				// Only pans when no pinch is active; each distance is cut to int before doubling,
				// so 1.7 pixels becomes 1 and then 2.
				LoadActivity.dsApi.moveVideo((int)distanceX * 2, (int)distanceY * 2);
			}
			return false;
		}

	}
	class hidepop extends TimerTask{

		@Override
		public void run() {
			// Runs on the Timer thread, so it posts code 9 rather than hiding the header view
			// itself.
			VideoSurfacehandler.sendEmptyMessage(9);
		}

	}
}
