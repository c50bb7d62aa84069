/*
 * Plays back recorded video for one device on a full-screen landscape surface, with a pop-up menu
 * that holds a half-hour timeline, a volume bar and an optional list of alarm events. onCreate
 * reads the time window and device from the intent and prepares the native player surface through
 * LoadActivity.dsApi. It then either copies alarms from MyDevice (from == 2) or fetches them on a
 * timer thread (from == 1). Native callbacks forwarded by doMethod, button clicks and timer tasks
 * all become message numbers handled by VideoSurfacehandler on the UI thread: message 16
 * (re)starts playback at playNowPos and message 10 leaves the screen. Progress is tracked by int
 * flags such as playState, popState, backstate and mDialogState, and touches on the video pan and
 * zoom the picture through dsApi.
 */
package com.ds.Record;

import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.activitylist.PublicWay;
import com.ds.dto.DevAlarmReportDto;
import com.ds.dto.PlayDto;
import com.ds.dto.VideoCode;
import com.ds.openApi.DsApi;
import com.ds.suppot.AppState;
import com.ds.suppot.ResJson;
import com.ds.suppot.ShowToast;
import com.ds.suppot.httpService;
import com.ds.userTab.AlarmAdapter;
import com.ds.userTab.MyDevice;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.UserMainActivity;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Implements SurfaceHolder.Callback so surface size changes reach the player, and
 * DsApi.OnMethodCallback so native player events arrive through doMethod.
 */
public class RecordPlay extends Activity implements SurfaceHolder.Callback,
		DsApi.OnMethodCallback {
	private static String TAG = "EglSample";
	public static Handler VideoSurfacehandler; // handler,处理视频回调函数
	private SurfaceView surfaceView;
	private View view, timet_view;
	private PopupWindow popupWindow, timet_pop;
	private TextView timet_text;
	Surface surface;
	ImageView play_logo, Play_Btn;
	Bitmap bm_play_logo;
	Bitmap play_, play_click;
	LinearLayout play_bg, foot, header_bg, time_bg, alarm_linearLayout;
	ListView alarm_list;
	private GestureDetector mGestureDetector;
	// 后退键状态 onKeyDown函数
	int backstate = 0;
	boolean timeThreadKeepState = false;
	boolean fals = true;

	int videotimerState = 0;
	int popupWindowState = 0;
	/**
	 * popState is 1 while the menu is meant to be on screen; showPopMenu sets it, and the Play
	 * button, message 16 and a single tap on the menu clear it. onRestart and first focus reopen
	 * the menu only when it is 0.
	 */
	int popState = 0;
	private AlertDialog mDialog;
	Dialog dialog;
	ImageView timeline_blue;
	ImageView sound, tab, back;
	private Toast mToast;
	private GestureDetector popGestureDetector;
	TextView netInfo;
	private TextView netinfo;
	SeekBar video_sb;

	String cur_dir_for_linux;
	String ss = "";
	List<PlayDto> lpd = new ArrayList<PlayDto>();
	boolean flag = false;
	String netTyep = new String();
	String ServerAddr = new String();
	/**
	 * Message 16 cancels and replaces this timer on every start, because a cancelled
	 * java.util.Timer cannot be scheduled again.
	 */
	Timer video_sk = new Timer();
	int videoState = 0;
	int timet_pop_State = 0, tabShowState = 0, fsState = 0;
	/**
	 * playNowPos is an absolute position in seconds, set from the timeline (message 0), an alarm
	 * entry or PlayTimet, and read by message 16.
	 */
	long playNowPos = 0, PlayTimet;
	/**
	 * playState is 1 from the moment a player is started until some path stops and destroys it;
	 * mDialogState is 1 while the loading dialog is showing.
	 */
	int changePlayTime = 0, mDialogState = 0, playState = 0;

	/**
	 * Timeline length in hours, tick_size / 3600, with tick_size already padded.
	 */
	public static double countTime = 0;
	public static int width = 0;// 屏幕宽度
	public static int height = 0;// 屏幕高度
	// ListWidth 跟屏幕宽所占的比例
	public static double ListWidth = 0;
	public static double Listheight = 0;// 高（item）
	/**
	 * Read as the timeline's scroll offset in pixels by message 0 and showPopMenu; this class
	 * itself never writes it.
	 */
	public static int currX = 0;
	public static int ListImg_wh = 40;
	/**
	 * Seconds timestamp one hour before the requested start, so start_time + 3600 is the requested
	 * start in every range check.
	 */
	public static long start_time;
	/**
	 * Total seconds covered by the timeline: the requested length plus 150 minutes.
	 */
	double tick_size;
	// 由 Intent 传入的结束时间
	String end_time;
	int CountState = 0;
	int StartYear = 0, StartMount = 0, StartDay = 0, StartHour = 0;
	String infos = "";
	LinearLayout layMenu;
	TextView info;
	int My_timet;
	public static HorizontalListView listView;// Listview控件
	private HorizontalListViewAdapter horizontalListViewAdapter;
	int res_timet;
	List<Map<String, Object>> list;
	// list是使用HorizontalListViewAdapter适配器的
	List<String> data;
	Timer de_scroll, getAlarmTimer;
	/**
	 * Alarm entries shown by the tab list. The list is static and is replaced wholesale by
	 * getAlarmList on its timer thread.
	 */
	public static List<DevAlarmReportDto> ldrd;
	float last_line = 0;
	int frist_point_x, frist_point_y;
	float lastX, lastY;

	/**
	 * "from"： 1 时从服务器获取报警列表；2 时使用 MyDevice 的报警列表，并从 PlayTimet 开始播放
	 * 
	 * ldrd 用于标签 播放
	 */
	boolean isFrist = false;
	Bitmap time_;
	int from = 0;
	String devid = "";
	String nvr_srever_addr;
	int nvr_srever_port;
	Context context;
	Timer playTimer = new Timer();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.recordsuface);

		PublicWay.activityList.add(this); // 加入公共数组，实现统一结束
		LoadActivity.dsApi.setOnMethodCallback(this); // 为了实现消息统一被调用
		// listView is static and outlives earlier instances, so it is cleared here; showPopMenu
		// builds the timeline adapter only when it is null.
		listView = null;
		ldrd = new ArrayList<DevAlarmReportDto>();
		LoadActivity.InActivity = "RecordPlay"; // 标记当前窗口
		findView();
		setListensers();
		// 播放组件的背景logo
		bm_play_logo = readBitMap(this, R.drawable.play_logo);
		play_logo.setImageBitmap(bm_play_logo);
		fsState = 0;
		playNowPos = 0;
		backstate = 0;
		popupWindowState = 0;

		// 首次获得焦点时弹出菜单
		isFrist = true;

		Bundle bundle = RecordPlay.this.getIntent().getExtras();
		from = bundle.getInt("from");
		// The window is widened one hour before and ninety minutes after the request. Message 0
		// treats only [start_time + 3600, start_time + tick_size - 5400] as playable, which is
		// exactly the requested window. Example: start 100000 and tick 7200 give start_time 96400
		// and tick_size 16200, so 100000 to 107200 is playable.
		start_time = Long.parseLong(bundle.getString("start_time")) - 3600;
		end_time = bundle.getString("end_time");
		tick_size = Double.parseDouble(bundle.getString("tick_size"));
		// 时长额外加 150 分钟
		tick_size = tick_size + 150 * 60;
		nvr_srever_addr = bundle.getString("nvr_srever_addr");
		nvr_srever_port = bundle.getInt("nvr_srever_port");
		bundle.getString("playUrl");
		devid = bundle.getString("devid");

		// For from == 2, only MyDevice alarms with a non-empty time at or after the requested
		// start are kept. The PlayTimet read here is acted on in onResume.
		if (from == 2) {
			PlayTimet = (long) bundle.getLong("playTimet");
			for (int i = 0; i < MyDevice.ldrd.size(); i++) {
				DevAlarmReportDto drr = new DevAlarmReportDto();
				if (MyDevice.ldrd.get(i).getTime() != null
						&& (!MyDevice.ldrd.get(i).getTime().equals(""))
						&& MyDevice.ldrd.get(i).getTimet() >= start_time + 3600) {

					ldrd.add(MyDevice.ldrd.get(i));
				}
			}
		} else {
			if (from == 1) {
				// The fetch runs on a Timer thread because getAlarmList makes a blocking HTTP
				// request; it reports back with message 21.
				getAlarmTimer = new Timer();
				getAlarmTimer.schedule(new getAlarmList(), 0);
			}
		}

		// 视频弹出布局
		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		view = inflater.inflate(R.layout.video_popup_menu, null, false);
		timet_view = inflater.inflate(R.layout.show_timet, null, false);
		layMenu = (LinearLayout) view.findViewById(R.id.ll_popup);

		// Both pop-ups are focusable, so while one is open it takes the key events. backButton,
		// called below, needs popupWindow and layMenu to exist already.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		timet_pop = new PopupWindow(timet_view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// 为添加返回键功能
		backButton();
		// 设置surfaceview
		surfaceView = (SurfaceView) findViewById(R.id.surfaceViewtest);
		// The callback routes later surface size changes to changePlayerSurface.
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);
		surface = surfaceView.getHolder().getSurface();

		context = this.getBaseContext();
		String sPackageName = context.getApplicationContext().getPackageName();
		// The library path depends on the package name: a name ending in "@wd" loses those three
		// characters and uses its files folder, any other uses its lib folder. That path and the
		// private "srvinfo" directory are handed to the player.
		if (sPackageName.endsWith("@wd")) {
			cur_dir_for_linux = "/data/data/"
					+ sPackageName.substring(0, sPackageName.length() - 3)
					+ "/files";
		} else {
			cur_dir_for_linux = "/data/data/" + sPackageName + "/lib";
		}
		LoadActivity.dsApi.createPlayerSurface(surface, cur_dir_for_linux,
				getDir("srvinfo", 0).getPath());

		VideoSurfacehandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 0 maps the timeline offset to a time. Total timeline width ListWidth ×
				// countTime × 2 pixels spans tick_size seconds, and 1.5 × ListWidth is added to
				// the offset. Example: ListWidth 480, countTime 4.5 and tick_size 16200 give 4320
				// px. currX 0 then yields 720 × 16200 / 4320 = 2700 s after start_time, which is
				// before start_time + 3600, so no recording is reported.
				if (msg.what == 0) {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy/MM/dd-HH:mm:ss");
					long NowTime = (long) ((ListWidth * 1.5 + (double) (int) currX)
							* (double) tick_size / ((ListWidth * countTime) * 2))
							+ Long.parseLong(start_time + "");
					playNowPos = NowTime;

					if (NowTime < start_time + 3600
							|| NowTime > (start_time + tick_size - 90 * 60)) {
						info.setText("当前位置无可用录像");

					} else {
						// 将时间转为时间戳
						while ((NowTime + "").length() < 13) {
							// Zeros are appended until the value has 13 digits, turning a 10-digit
							// seconds timestamp into milliseconds for Date.
							NowTime = Long.parseLong(String.valueOf(NowTime)
									+ "0");
						}
						// 创建一个Date实例
						Date curDate = new Date(NowTime);
						String str = formatter.format(curDate);
						// The formatted string is split on "-" so the date and the time show on
						// separate lines with a blank line between them.
						infos = str.split("-")[0] + "\n" + "\n"
								+ str.split("-")[1];
						info.setText(infos);

					}
				} else if (msg.what == 10) {

					// 标示 是否微信登陆
					if (LoadActivity.wechat_temp_id != null
							&& !LoadActivity.wechat_temp_id.equals("")) {
						// If LoadActivity.wechat_temp_id holds a value, leaving closes the player,
						// finishes every activity recorded in PublicWay.activityList and ends the
						// process. Otherwise only this screen closes, after its one-second timer
						// is cancelled.
						LoadActivity.wechat_temp_id = "";
						LoadActivity.dsApi.stopPlayer();
						LoadActivity.dsApi.destoryPlayer();
						for (int i = 0; i < PublicWay.activityList.size(); i++) {
							if (null != PublicWay.activityList.get(i)) {
								PublicWay.activityList.get(i).finish(); // 关闭已打开的界面
							}
						}
						System.exit(0); // 退出进程结束
					} else {
						LoadActivity.InActivity = "testSuface";
						video_sk.cancel();
						fals = false;
						RecordPlay.this.finish();
					}
				} else if (msg.what == 11) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					intent.putExtras(bundle);

					RecordPlay.this.finish();

				} else if (msg.what == 12) {
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy/MM/dd   HH:mm:ss");
					// start_time is added to playNowPos, and the sum is multiplied by 1000 until
					// it has 13 digits. The result is formatted into timet_text, which is assigned
					// only by show_timet_pop.
					long NowTime = playNowPos;
					NowTime = NowTime + start_time;
					while ((NowTime + "").length() < 13) {
						NowTime = NowTime * 1000;
					}
					// 创建一个Date实例
					Date curDate = new Date(NowTime);
					String str = formatter.format(curDate);
					timet_text.setText("位置:" + str);
				} else if (msg.what == 13) {
					popupWindow.dismiss();
				} else if (msg.what == 16) {
					// Message 16 restarts playback at playNowPos. If the menu is open, it is
					// closed and the timeline is scrolled by the inverse of message 0: total width
					// × (playNowPos − start_time) / tick_size − 1.5 × ListWidth. Example: a 4320
					// px total, tick_size 16200 and playNowPos 8100 s after start_time give 2160 −
					// 720 = 1440.
					if (popState == 1) {
						popState = 0;
						popupWindow.dismiss();
						My_timet = Integer.parseInt(new DecimalFormat("0")
								.format((ListWidth * countTime * 2)
										* (playNowPos - start_time)
										/ (double) tick_size - ListWidth * 1.5));
						listView.scrollTo(My_timet);
					}
					// On the first start the logo backdrop is hidden and its bitmap freed. On
					// later starts the running player is stopped and destroyed before a new one is
					// created.
					if (playState == 0) {
						play_bg.setVisibility(View.GONE);
						bm_play_logo.recycle();
					}
					if (playState == 1) {
						// 停止播放录像
						LoadActivity.dsApi.stopPlayer();
						LoadActivity.dsApi.destoryPlayer();
						playState = 0;
					}
					if (timet_pop_State == 1) {
						timet_pop.dismiss();
						timet_pop_State = 0;
					}
					surfaceView.setBackgroundDrawable(null);
					// The dialog is shown only if none is up, so repeated seeks do not stack
					// loading dialogs.
					if (mDialogState == 0)
						showRoundProcessDialog(RecordPlay.this,
								R.layout.loading2);
					// The device and start time travel as a "|"-separated key=value string passed
					// through MakeAnyAuth. The surface is recreated because destoryPlayer may have
					// released the previous one.
					String uri_pra = "username=" + UserMainActivity.username_c
							+ "|password=" + UserMainActivity.password_c
							+ "|devid=" + devid + "|timet=" + playNowPos;
					LoadActivity.dsApi.createPlayerSurface(surface,
							cur_dir_for_linux, getDir("srvinfo", 0).getPath());
					// This connects to the recorder address and port held in LoadActivity.
					LoadActivity.dsApi.startPlayerRecord(LoadActivity.nvr_Addr,
							LoadActivity.nvr_Port, LoadActivity.dsApi
									.MakeAnyAuth(9998, uri_pra));
					playState = 1;
					changePlayTime = 0;
					// The one-second addsk timer is restarted from zero with each new playback.
					video_sk.cancel();
					video_sk = new Timer();
					video_sk.schedule(new addsk(), 1000, 1000);

				} else if (msg.what == 21) {
					// Message 21 arrives from getAlarmList once ldrd is filled. The tab button
					// then shows the event icon and toggles the alarm list, and tapping an entry
					// seeks to its time unless that time is before the requested start.
					if (ldrd.size() > 0) {
						tab = (ImageView) view.findViewById(R.id.tab);
						tab.setImageResource(R.drawable.event_btn);
						tab.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								if (tabShowState == 0) {
									tabShowState = 1;
									alarm_linearLayout.setVisibility(View.VISIBLE);
									AlarmAdapter cla = new AlarmAdapter(
											RecordPlay.this, ldrd, alarm_list);
									alarm_list.setAdapter(cla);
									alarm_list
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view,
														int position, long id) {
													playNowPos = ldrd.get(
															position)
															.getTimet();

													if (playNowPos < start_time + 3600) {
														ShowToast
																.Show(context,
																		"该连接已失效");
													} else {
														VideoSurfacehandler
																.sendEmptyMessage(16);

														alarm_linearLayout
																.setVisibility(View.GONE);
													}
												}
											});

								} else if (tabShowState == 1) {
									alarm_linearLayout.setVisibility(View.GONE);
									tabShowState = 0;
								}
							}
						});

					}
				} else if (msg.what == VideoCode.getNOTIFY_MESSAGE_DISCONNECT()) {
					// Connection errors close the loading dialog and reuse one Toast, so each new
					// text replaces the previous one instead of queueing behind it.
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialogState = 0;
					}

					if (mToast == null) {
						mToast = Toast.makeText(RecordPlay.this, "连接断开,请重试",
								Toast.LENGTH_SHORT);
					} else {
						mToast.setText("连接断开,请重试");
						mToast.setDuration(Toast.LENGTH_SHORT);
					}
					mToast.show();
				} else if (msg.what == VideoCode.getNOTIFY_MESSAGE_CONNECT_FAIL()) {
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialogState = 0;
					}
					if (mToast == null) {
						mToast = Toast.makeText(RecordPlay.this, "加载录像失败，请重试",
								Toast.LENGTH_SHORT);
					} else {
						mToast.setText("加载录像失败，请重试");
						mToast.setDuration(Toast.LENGTH_SHORT);
					}
					mToast.show();
				} else if (msg.what == VideoCode.getNOTIFY_MESSAGE_STATS_FILEEND()) {
					// If LoadActivity.wechat_temp_id is set, the screen stays open and only a long
					// toast appears. Otherwise backstate is set so back and menu presses stop
					// acting, and the screen finishes with the player torn down.
					if (LoadActivity.wechat_temp_id != null
							&& !LoadActivity.wechat_temp_id.equals("")) {
						if (mToast == null) {
							mToast = Toast.makeText(RecordPlay.this,
									"播放结束", Toast.LENGTH_LONG);

						} else {
							mToast.setText("播放结束");
							mToast.setDuration(Toast.LENGTH_LONG);
						}
						mToast.show();
					} else {
						backstate = 1;
						if (mToast == null) {
							mToast = Toast.makeText(RecordPlay.this, "播放结束",
									Toast.LENGTH_SHORT);
						} else {
							mToast.setText("播放结束");
							mToast.setDuration(Toast.LENGTH_SHORT);
						}
						mToast.show();

						finish();
						LoadActivity.dsApi.stopPlayer();
						LoadActivity.dsApi.destoryPlayer();
						playState = 0;
					}

				} else if (msg.what == 50008) {
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialogState = 0;
					}
				} else if (msg.what == 50999) {
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialogState = 0;
					}
				} else if (msg.what == 9999) {
					// Message 9999 is sent at the end of showPopMenu. The runnable waits 800 ms on
					// the UI thread, scrolls once to res_timet and zeroes it, so later menu
					// openings do not scroll again until onResume sets it anew.
					listView.post(new Runnable() {
						public void run() {
							try {
								Thread.sleep(800);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							if (res_timet != 0) {
								listView.scrollTo(res_timet);
								res_timet = 0;
							}
						}
					});
				}

			}
		};
		mGestureDetector = new GestureDetector(this, new MyOnGestureListener());
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) // 触摸处理事件
			{

				// CountState records whether one or two fingers are down; an up event resets it to
				// 0.
				if (event.getPointerCount() == 1) {
					CountState = 1;

				}
				// /2指触摸模式
				if (event.getPointerCount() == 2) {
					// With two fingers, the first sample stores the finger gap and the midpoint
					// relative to the screen centre. Later samples turn gap / stored gap into a
					// value scaled to 2000. Example: a gap of 300 then 306 gives 2040, outside
					// 1980–2020, so the zoom is sent with the stored midpoint and both are stored
					// again; changes under 1 % are ignored.
					CountState = 2;
					float x = event.getX(0) - event.getX(1);
					float y = event.getY(0) - event.getY(1);
					// These locals hide the static width and height and hold half the display
					// size, so positions are measured from the centre.
					int width, height;
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					width = dm.widthPixels / 2;
					height = dm.heightPixels / 2;
					if (last_line == 0) {
						int posx = (int) ((event.getX(0) + event.getX(1)) / 2 - width);
						int posy = (int) ((event.getY(0) + event.getY(1)) / 2 - height);
						frist_point_x = posx;
						frist_point_y = posy;
						last_line = (float) Math.sqrt(x * x + y * y);
					} else {

						float distance = (float) Math.sqrt(x * x + y * y);
						float _resizeTime = distance / last_line;
						int resMesagewhat = (int) (2000 * _resizeTime);

						if (resMesagewhat < 1980 || resMesagewhat > 2020) {
							last_line = (float) Math.sqrt(x * x + y * y);
							LoadActivity.dsApi.GestureChangeZoom(resMesagewhat,
									frist_point_x, frist_point_y);
							int posx = (int) ((event.getX(0) + event.getX(1)) / 2 - width);
							int posy = (int) ((event.getY(0) + event.getY(1)) / 2 - height);

							frist_point_x = posx;
							frist_point_y = posy;
						}
					}
				}
				// Lifting a finger clears the pinch baseline, so the next pinch starts a fresh
				// measurement.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					CountState = 0;
					last_line = 0;
					frist_point_x = 0;
					frist_point_y = 0;
				}
				lastX = event.getX();
				lastY = event.getY();
				// The event always goes on to the gesture detector for pan, tap and double-tap.
				// Returning true keeps the move events coming.
				mGestureDetector.onTouchEvent(event);
				return true;
			}
		});

		// width and height are swapped when needed, so height always holds the longer side
		// whatever the current orientation.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		// 横宽竖窄的切换
		if (width > height) {
			int h = width;
			width = height;
			height = h;
		}

		// Icon size comes from the longer side: below 1000 it is 20, except 854 which gives 21;
		// 1196 gives 41; anything else keeps 40.
		if (height < 1000) {
			ListImg_wh = 20;

			if (height == 854) {
				ListImg_wh = 21;
			}
		}

		if (height == 1196) {
			ListImg_wh = 41;
		}// 公用高度
		Listheight = ListImg_wh;
		// This uses integer division, for example 1920 / 4 = 480. In the time formulas half an
		// hour corresponds to ListWidth pixels.
		ListWidth = Integer.parseInt(new DecimalFormat("0")
				.format(height / 4));

		// The hour-truncated start date is split into year, month, day and hour; getData labels
		// the timeline from StartHour.
		SimpleDateFormat formatters = new SimpleDateFormat("yyyy-MM-dd-HH");
		long Starts = start_time;
		while ((Starts + "").length() < 13) {
			Starts = Long.parseLong(String.valueOf(Starts) + "0");
		}
		// 补齐为毫秒时间戳
		Date curDates = new Date(Starts);
		// 创建一个Date实例
		String str = formatters.format(curDates);

		countTime = tick_size / 3600;
		String id[] = str.split("-");
		for (int i = 0; i < id.length; i++) {
			if (i == 0) {
				StartYear = Integer.parseInt(id[i]);
			} else if (i == 1) {
				StartMount = Integer.parseInt(id[i]);
			} else if (i == 2) {
				StartDay = Integer.parseInt(id[i]);
			} else if (i == 3) {
				StartHour = Integer.parseInt(id[i]);
			}
		}
		// The first scroll target is twice the full timeline width, ListWidth × countTime × 4.
		My_timet = Integer.parseInt(new DecimalFormat("0").format(ListWidth
				* countTime * 4));

	}

	private void findView() {
		surfaceView = (SurfaceView) findViewById(R.id.surfaceViewtest);
		play_logo = (ImageView) findViewById(R.id.play_logo);
		play_bg = (LinearLayout) findViewById(R.id.play_bg);
	}

	/**
	 * Installs a key listener on the menu layout, because key events go to the focusable pop-up
	 * while it is open. A first, non-repeated back press tears down the player and sends message
	 * 10.
	 */
	public void backButton() {
		// 设置弹框的按键事件，和音量调节。

		popupWindow.setFocusable(true);

		layMenu.setFocusable(true);
		layMenu.setFocusableInTouchMode(true);
		layMenu.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& (event.getRepeatCount() == 0)
							&& (backstate == 0)) {
						backstate = 1;

						popupWindow.dismiss();
						LoadActivity.dsApi.stopPlayer();
						LoadActivity.dsApi.destoryPlayer();
						playState = 0;
						VideoSurfacehandler.sendEmptyMessage(10);
					} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
						// 音量调节
						SeekBar sb = (SeekBar) view.findViewById(R.id.seekbar);
						// 为调节音量，获得AudioManager对象
						AudioManager audiomanage = (AudioManager) RecordPlay.this
								.getSystemService(AUDIO_SERVICE);
						// 调节音量，获得最大音量值
						int max = audiomanage
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						// Only the SeekBar moves here; the change listener set in showPopMenu
						// writes the new value to the music stream. SeekBar clamps progress to
						// 0..max.
						sb.setMax(max);
						// 获得当前音量值
						int current = audiomanage
								.getStreamVolume(AudioManager.STREAM_MUSIC);
						// 更新SeekBar
						sb.setProgress(current + 1);
						// 返回true表示不需要系统处理按键
						return true;

					} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
						SeekBar sb = (SeekBar) view.findViewById(R.id.seekbar);
						// 为调节音量，获得AudioManager对象
						AudioManager audiomanage = (AudioManager) RecordPlay.this
								.getSystemService(AUDIO_SERVICE);
						// 调节音量，获得最大音量值
						int max = audiomanage
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
						sb.setMax(max);
						// 获得当前音量值
						int current = audiomanage
								.getStreamVolume(AudioManager.STREAM_MUSIC);
						// 更新SeekBar
						sb.setProgress(current - 1);
						// 返回true表示不需要系统处理按键
						return true;
					}
				}
				// Other keys and key-up events are left to the system.
				return false;
			}
		});

	}

	private void setListensers() {
	}

	/**
	 * Key presses within 200 ms of the last recorded click are ignored. The timestamp is shared
	 * through LoadActivity.LastClickInterval with other debounced buttons.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((System.currentTimeMillis() - LoadActivity.LastClickInterval) > 200) {
			LoadActivity.LastClickInterval = System.currentTimeMillis();

			// 退出键点击事件
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getRepeatCount() == 0) && (backstate == 0)) {
				backstate = 1;
				LoadActivity.dsApi.stopPlayer();
				LoadActivity.dsApi.destoryPlayer();
				playState = 0;

				VideoSurfacehandler.sendEmptyMessage(10);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
					&& videotimerState == 0) {
				showPopMenu();
				return true;

			} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
				// Volume down also opens the menu but is not consumed, so it falls through to
				// super.onKeyDown.
				showPopMenu();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 系统回调函数
	 */
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/**
	 * Each size or format change hands the new surface to the player.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		LoadActivity.dsApi.changePlayerSurface(holder.getSurface());
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * When PlayTimet arrived with from == 2, playback starts there once, and from is cleared so
	 * later resumes take the other branch. Otherwise res_timet points near the end of the
	 * timeline. Example: ListWidth 480 and countTime 4.5 give 4320 − 2160 = 2160. Message 9999
	 * applies the value when the menu is shown.
	 */
	@Override
	protected void onResume() {
		res_timet = 0;
		if (from == 2) {
			from = 0;
			if (playState == 0) {
				res_timet = Integer
						.parseInt(new DecimalFormat("0")
								.format((ListWidth * countTime * 2)
										* (PlayTimet - start_time)
										/ (double) tick_size - ListWidth * 1.5));
				playNowPos = PlayTimet;
				VideoSurfacehandler.sendEmptyMessage(16);

			}
		} else {
			res_timet = Integer.parseInt(new DecimalFormat("0")
					.format(ListWidth * countTime * 2 - ListWidth * 4.5));
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (popState == 0) {

			showPopMenu();

		}
	}

	/**
	 * A running player is released whenever the screen is no longer visible; a later play request
	 * creates it again through message 16.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playState == 1) {
			LoadActivity.dsApi.stopPlayer();
			LoadActivity.dsApi.destoryPlayer();
			playState = 0;
		}
		if (mDialogState == 1) {
			mDialog.dismiss();
			mDialogState = 0;
		}

	}

	/**
	 * Builds and shows the full-screen menu. It binds the Play button to message 16 and, once per
	 * listView, creates the timeline. It also attaches the alarm tab, volume bar and home button,
	 * then asks message 9999 to apply any pending scroll.
	 */
	public void showPopMenu() {

		// 标志弹窗出来
		popState = 1;

		view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.fade_in));
		// 底部菜单布局
		final LinearLayout ll_popup = (LinearLayout) view
				.findViewById(R.id.ll_popup);
		// 小房子 Linearlayout
		LinearLayout newback = (LinearLayout) view.findViewById(R.id.logoff);
		sound = (ImageView) view.findViewById(R.id.sound);
		back = (ImageView) view.findViewById(R.id.back);
		timeline_blue = (ImageView) view.findViewById(R.id.timeline_blue);
		foot = (LinearLayout) view.findViewById(R.id.footer);
		header_bg = (LinearLayout) view.findViewById(R.id.header_bg);

		info = (TextView) view.findViewById(R.id.timeinfo);
		LinearLayout big_btn = (LinearLayout) view.findViewById(R.id.big_btn);
		ViewGroup.LayoutParams linearParams3 = big_btn.getLayoutParams();

		// The large button is 1.5 × ListImg_wh square, rounded by DecimalFormat's half-even mode.
		// For example, 40 gives 60 and 21 gives 31.5, which rounds to 32.
		linearParams3.height = Integer.parseInt(new DecimalFormat("0")
				.format(ListImg_wh * 1.5));
		linearParams3.width = Integer.parseInt(new DecimalFormat("0")
				.format(ListImg_wh * 1.5));
		big_btn.setLayoutParams(linearParams3);
		time_bg = (LinearLayout) view.findViewById(R.id.time_bg);
		Play_Btn = (ImageView) view.findViewById(R.id.PlayBtn);

		Play_Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click is debounced by LoadActivity.ClickIntervalTime against the shared
				// last-click time.
				if ((System.currentTimeMillis() - LoadActivity.LastClickInterval) > LoadActivity.ClickIntervalTime) {
					LoadActivity.LastClickInterval = System
							.currentTimeMillis();
					popState = 0;
					// 播放
					popupWindow.dismiss();
					VideoSurfacehandler.sendEmptyMessage(16);
				}
			}

		});
		// 获取焦点，按下，松开时变换图片
		Play_Btn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					Play_Btn.setImageResource(R.drawable.replay_start_press);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Play_Btn.setImageResource(R.drawable.replay_start);

				}
				// Returning false lets the click listener still receive the tap after the image
				// swap.
				return false;
			}
		});

		// The timeline adapter and its initial scroll are built only the first time, because
		// listView stays set until onDestroy.
		if (listView == null) {
			listView = (HorizontalListView) view.findViewById(R.id.listview);

			// 进行数据加载
			horizontalListViewAdapter = new HorizontalListViewAdapter(this,
					getData());
			listView.setAdapter(horizontalListViewAdapter);
			listView.scrollTo(My_timet);
			long NowTime = (long) ((ListWidth * 1.5 + (double) (int) currX)
					* (double) tick_size / ((ListWidth * countTime) * 2))
					+ Long.parseLong(start_time + "");
		}

		alarm_linearLayout = (LinearLayout) view
				.findViewById(R.id.alarm_linearLayout);
		alarm_list = (ListView) view.findViewById(R.id.alarm_list);

		tab = (ImageView) view.findViewById(R.id.tab);
		tab.setImageResource(R.drawable.record_btn);

		// The tab shows the plain record icon unless alarm entries exist, in which case it toggles
		// the alarm list.
		if (ldrd.size() > 0 && ldrd.size() > 0) {
			tab.setImageResource(R.drawable.event_btn);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (tabShowState == 0) {
						tabShowState = 1;
						alarm_linearLayout.setVisibility(View.VISIBLE);
						AlarmAdapter cla = new AlarmAdapter(RecordPlay.this,
								ldrd, alarm_list);
						alarm_list.setAdapter(cla);
						alarm_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								playNowPos = ldrd.get(position).getTimet();
								VideoSurfacehandler.sendEmptyMessage(16);
								alarm_linearLayout.setVisibility(View.GONE);
							}
						});

					} else if (tabShowState == 1) {
						alarm_linearLayout.setVisibility(View.GONE);
						tabShowState = 0;
					}
				}
			});

		}

		// onProgressChanged writes the progress to the music stream and then sets the bar to
		// whatever volume the system actually applied.
		final SeekBar sb = (SeekBar) view.findViewById(R.id.seekbar);
		// 调节音量
		final AudioManager audiomanage = (AudioManager) this
				.getSystemService(AUDIO_SERVICE);
		// 调节音量，获得最大音量值
		int max = audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		sb.setMax(max);
		// 获得当前音量值
		int current = audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC);
		// 更新SeekBar
		sb.setProgress(current);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int progress,
					boolean fromUser) {

				audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress, 0);
				int current = audiomanage
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				sb.setProgress(current);
			}
		});

		// The home button uses a longer 2000 ms debounce. backstate keeps a second exit from
		// stopping the player again.
		newback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if ((System.currentTimeMillis() - LoadActivity.LastClickInterval) > 2000) {
					LoadActivity.LastClickInterval = System
							.currentTimeMillis();

					if (backstate == 0) {
						backstate = 1;

						popupWindow.dismiss();
						LoadActivity.dsApi.stopPlayer();
						LoadActivity.dsApi.destoryPlayer();
						playState = 0;
						VideoSurfacehandler.sendEmptyMessage(10);
					}
				}
			}
		});

		popupWindow.showAtLocation((View) findViewById(R.id.surfaceViewtest),
				Gravity.CENTER, 20, 20);

		// 底部控制控件的动画
		ll_popup.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.push_bottom_in));

		LinearLayout popwhite = (LinearLayout) view
				.findViewById(R.id.popwhite);
		// 给弹出控件添加手势监听
		popGestureDetector = new GestureDetector(popupWindow.getContentView()
				.getContext(), new PopOnGestureListener());
		// Touches on the menu's blank area go to PopOnGestureListener: a single tap closes the
		// menu, while dragging and double tap still pan and zoom the video.
		popwhite.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				lastX = event.getX();
				lastY = event.getY();
				popGestureDetector.onTouchEvent(event);
				return true;
			}
		});
		VideoSurfacehandler.sendEmptyMessage(9999);

	}

	/**
	 * The menu opens automatically only on the first focus gain, and not when the app is already
	 * in the background.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isFrist) {
			if (popState == 0) {
				if (!AppState.isApplicationBroughtToBackground(RecordPlay.this)) {

					showPopMenu();
				}
			}
			isFrist = false;
		}
	}

	public void showRoundProcessDialog(Context mContext, int layout) {

		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Keys other than HOME, 84 and BACK pass through. BACK closes the dialog and stops
				// any running player; HOME and 84 are swallowed.
				if (keyCode != android.view.KeyEvent.KEYCODE_HOME
						&& keyCode != 84
						&& keyCode != android.view.KeyEvent.KEYCODE_BACK) {
					return false;
				} else if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialogState = 0;
					}
					if (playState == 1) {
						LoadActivity.dsApi.stopPlayer();
						LoadActivity.dsApi.destoryPlayer();
						playState = 0;
					}
					changePlayTime = 0;
					return true;
				} else {
					return true;
				}

			}
		};
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialogState = 1;
		// 注意此处要放在show之后 否则会报异常
		mDialog.setContentView(layout);
		mDialog.setCanceledOnTouchOutside(false);
		// Any dismissal, including the one made by the BACK key handler, resets mDialogState so
		// other paths do not dismiss it again.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				mDialogState = 0;
			}

		});

	}

	// 取得静态图片
	public static Bitmap readBitMap(Context context, int resId) {
		// The options mark the decoded pixels as purgeable and input-shareable, so the system may
		// drop them under memory pressure and decode them again.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * This is the only place timet_text is assigned, and message 12 writes to it.
	 */
	private void show_timet_pop() {
		timet_pop_State = 1;
		timet_text = (TextView) timet_view.findViewById(R.id.text);

		timet_pop.showAtLocation((View) findViewById(R.id.surfaceViewtest),
				Gravity.CENTER, 20, 20);
		timet_view.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_in));

	}

	/**
	 * Builds one "title" entry per half hour, countTime × 2 in all, starting at StartHour,
	 * alternating ":00" and ":30" and wrapping 24 to 0. Example: StartHour 22 and countTime 4.5
	 * give 22:00, 22:30, 23:00, 23:30, 00:00, 00:30, 01:00, then two "无录像" entries.
	 */
	private List<Map<String, Object>> getData() {
		list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map;
		int j = StartHour;
		int c = 0;
		String time;
		for (int i = 0; i < countTime * 2; i++)
		{

			if (j == 24)
				j = 0;
			map = new HashMap<String, Object>();

			if (j > 9) {
				if (c == 0)
					time = j + ":00";
				else
					time = j + ":30";
			} else {
				if (c == 0)
					time = "0" + j + ":00";
				else
					time = "0" + j + ":30";
			}

			// The last two slots match the 90 minutes of padding after the requested end. They are
			// relabelled only when countTime × 2 is a whole number.
			if (i == countTime * 2 - 2 || i == countTime * 2 - 1)
				time = "无录像";
			map.put("title", time);
			list.add(map);
			if (c == 1)
				j = j + 1;
			if (c == 0)
				c = 1;
			else
				c = 0;

		}
		return list;
	}

	/**
	 * Frees the logo bitmap, stops the one-second timer and drops references held by the static
	 * listView and the menu views.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bm_play_logo != null && !bm_play_logo.isRecycled()) {
			bm_play_logo.recycle();
		}

		video_sk.cancel();
		// the popup menu's views exist only once it was shown
		if (listView != null) {
			listView.removeAllViewsInLayout();
		}
		horizontalListViewAdapter = null;
		listView = null;
		list = null;
		// 清除控件资源的引用
		play_logo.setImageBitmap(null);
		// timeline_blue and time_bg are assigned together with the other menu views in
		// showPopMenu, so their null checks tell whether the menu was ever built.
		if (timeline_blue != null) {
			timeline_blue.setImageBitmap(null);
			foot.setBackgroundResource(0);
			header_bg.setBackgroundResource(0);
		}
		play_bg.setBackgroundResource(0);
		if (time_bg != null) {
			time_bg.setBackgroundResource(0);
			sound.setImageBitmap(null);
			tab.setImageBitmap(null);
			back.setImageBitmap(null);
			Play_Btn.setImageBitmap(null);
		}
		if (mDialog != null) {
			mDialog = null;
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}

	}

	/**
	 * Recycles the bitmap behind an ImageView's BitmapDrawable; any other drawable type is left
	 * alone.
	 */
	public static void releaseImageViewResouce(ImageView imageView) {
		if (imageView == null)
			return;
		Drawable drawable = imageView.getDrawable();
		if (drawable != null && drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			Bitmap bitmap = bitmapDrawable.getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	// 获取报警列表
	class getAlarmList extends TimerTask {

		/**
		 * Fetches the device's alarm list over HTTP and groups entries by day. It keeps only those
		 * from the requested start on, publishes the result to the static ldrd and posts message
		 * 21. If parsing fails or the array is empty, nothing is published.
		 */
		@Override
		public void run() {
			// Only the user name is URI-encoded in this query.
			String param = "username=" + Uri.encode(UserMainActivity.username_c)
					+ "&password=" + UserMainActivity.password_c + "&devid="
					+ devid;

			String resp = httpService.sendGet(LoadActivity.devalarmlistUrl,
					param);

			SimpleDateFormat formatters = new SimpleDateFormat(
					"yyyyMMdd-HH:mm:ss");

			List<DevAlarmReportDto> ldrd = new ArrayList<DevAlarmReportDto>();

			// 标记是否开始
			int index = 0;
			// 上一次的年月日期；
			String lastymd = "";
			// A leading entry with indexState -1 and an empty day is added before parsing.
			DevAlarmReportDto drr = new DevAlarmReportDto();
			drr.setTime_ymd("");
			drr.setIndexState(-1);
			ldrd.add(drr);
			String respJsonArray = ResJson.ResJosnData(resp);
			try {

				JSONArray ja = new JSONArray(respJsonArray);

				if (ja.length() > 0) {
					for (int i = 0; i < ja.length(); i++) {
						DevAlarmReportDto drd = new DevAlarmReportDto();

						long timet = Long.parseLong(ja.getJSONObject(i)
								.getString("timet"));
						drd.setTimet(timet);

						int type = Integer.parseInt(ja.getJSONObject(i)
								.getString("type"));
						drd.setType(type);
						int val = Integer.parseInt(ja.getJSONObject(i)
								.getString("val"));
						drd.setVal(val);

						// The server's seconds are multiplied by 1000 so Date gets milliseconds;
						// the formatted string splits into day "yyyyMMdd" and time "HH:mm:ss".
						timet = (long) timet * 1000;
						Date curDate = new Date(timet);
						// 创建一个Date实例
						String str = formatters.format(curDate);
						String time[] = str.split("-");

						// indexState marks position within a day: 1 first, 2 second, 3 later. When
						// the day changes, a closing marker for the previous day is inserted with
						// state 2 if it had one entry and 3 otherwise. Example: dates A, A, B give
						// A:1, A:2, marker(A,3), B:1.
						String ymd = time[0];
						String time_ = time[1];
						// 时间
						drd.setTime(time_);

						// 标签分类

						if (lastymd.equals("")) {
							lastymd = ymd;
							index = 1;
						} else if (lastymd.equals(ymd) && index == 1) {
							index = 2;
						} else if (lastymd.equals(ymd) && index != 1) {
							index = 3;
						} else {
							// 上一个日期的结束标记
							DevAlarmReportDto dr = new DevAlarmReportDto();

							if (index == 1) {
								dr.setTime_ymd(lastymd);
								dr.setIndexState(2);
								ldrd.add(dr);
							} else {
								dr.setTime_ymd(lastymd);
								dr.setIndexState(3);
								ldrd.add(dr);
							}
							lastymd = ymd;
							index = 1;

						}
						drd.setIndexState(index);
						drd.setTime_ymd(ymd);
						ldrd.add(drd);
					}
					// Walks backwards so removals do not shift unvisited indices. Entries without
					// a time or before start_time + 3600 are dropped; setTime is never called on
					// the leading entry or the day markers.
					for (int i = ldrd.size() - 1; i >= 0; i--) {
						if (ldrd.get(i).getTime() == null
								|| ldrd.get(i).getTime().equals("")
								|| ldrd.get(i).getTimet() < (start_time + 3600)) {

							ldrd.remove(i);
						}
					}

					// This replaces the static list; the local variable above hides that field.
					RecordPlay.ldrd = ldrd;
					VideoSurfacehandler.sendEmptyMessage(21);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Gestures on the video itself while the menu is closed.
	 */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// distanceX and distanceY are truncated to int before doubling, so 3.7 px becomes 6.
			LoadActivity.dsApi.moveVideo((int) distanceX * 2,
					(int) distanceY * 2);
			return false;
		}

		public void onShowPress(MotionEvent e) {

		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap opens the menu unless the screen is already exiting.
			if (backstate == 0) {
				showPopMenu();
			}

			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		public boolean onDoubleTapEvent(MotionEvent e) {

			// On the second tap's release, a zoom value of 0 is sent at the tap position relative
			// to the screen centre.
			if (e.getAction() == MotionEvent.ACTION_UP) {

				lastX = e.getX();
				lastY = e.getY();
				int width, height;
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				width = dm.widthPixels / 2;
				height = dm.heightPixels / 2;
				int posx = (int) lastX - width;
				int posy = (int) lastY - height;
				LoadActivity.dsApi.GestureChangeZoom(0, posx, posy);
			}
			return false;
		}

		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

	}

	/**
	 * Native player events become handler messages with the method id as the message number. This
	 * is how the VideoCode notifications and the dialog-closing codes reach the UI thread.
	 */
	@Override
	public void doMethod(int methodId, int arg1, int arg2) {
		VideoSurfacehandler.sendEmptyMessage(methodId);
	}

	/**
	 * Same pan and double-tap zoom as on the video, but a single tap closes the menu and any open
	 * alarm list.
	 */
	class PopOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			LoadActivity.dsApi.moveVideo((int) distanceX * 2,
					(int) distanceY * 2);
			return false;
		}

		public void onShowPress(MotionEvent e) {

		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		public boolean onSingleTapConfirmed(MotionEvent e) {
			popState = 0;
			popupWindow.dismiss();
			if (tabShowState == 1) {
				alarm_linearLayout.setVisibility(View.GONE);
				tabShowState = 0;
			}

			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}

		public boolean onDoubleTapEvent(MotionEvent e) {

			if (e.getAction() == MotionEvent.ACTION_UP) {

				lastX = e.getX();
				lastY = e.getY();
				int width, height;
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				width = dm.widthPixels / 2;
				height = dm.heightPixels / 2;
				int posx = (int) lastX - width;
				int posy = (int) lastY - height;
				LoadActivity.dsApi.GestureChangeZoom(0, posx, posy);
			}
			return false;
		}

		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

	}

	/**
	 * Posts message 15 once per second while playback runs.
	 */
	class addsk extends TimerTask {

		@Override
		public void run() {
			VideoSurfacehandler.sendEmptyMessage(15);
		}

	}

	/**
	 * Posts message 9 when run.
	 */
	class hidepop extends TimerTask {

		@Override
		public void run() {
			VideoSurfacehandler.sendEmptyMessage(9);
		}

	}

	/**
	 * Requests a restart at the current playNowPos through message 16. The string round trip
	 * leaves the value unchanged.
	 */
	class Play extends TimerTask {

		@Override
		public void run() {
			playNowPos = Long.parseLong("" + playNowPos);
			VideoSurfacehandler.sendEmptyMessage(16);
		}

	}

}
