/*
 * Shows the public device list to a user who is not logged in. The list is fetched as JSON from
 * LoadActivity.pubDevListUrl and shown in a pull-to-refresh list with its own adapter. Network
 * work runs on java.util.Timer threads (PostTimer, MyTask, UpdateImageTask, TFset), which report
 * back by sending numbered messages to the static handler. The handler runs on the main thread and
 * does every view and adapter update. The shared list is the static dataArray: PostTimer rebuilds
 * it, MyTask merges server online states into it every three seconds, and UpdateImageTask saves
 * thumbnails of online devices into the external cache.
 */
package com.ds.mainTab;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ds.activitylist.PublicWay;
import com.ds.listView.ImageAndText;
import com.ds.listView.NoLoginPubDevPullListViewAdapter;
import com.ds.listView.PubDevPullListView;
import com.ds.suppot.CharacterParser;
import com.ds.suppot.OpenDialog;
import com.ds.suppot.PinyinComparator;
import com.ds.suppot.ResJson;
import com.ds.suppot.SDCardChace;
import com.ds.suppot.ShowToast;
import com.ds.suppot.httpImage;
import com.ds.suppot.httpService;
import com.ds.userTab.PubtestSuface;
import com.ds.xhome.playercore;
import com.qualeno.cn.GetAllServerAddress;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoLogin_PublicDevice extends Activity {

	public static Timer timer;
	private static Thread PubnewThread;
	public static List<ImageAndText> dataArray;
	public static PubDevPullListView list;
	public static Handler handler;
	/**
	 * Reset to 0 in onCreate and set to 1 when message 1 installs a freshly fetched list.
	 */
	public static int frist = 0;
	/**
	 * Selects the vote TFset sends: 1 sends a "top" click through set_T, 2 a "foot" click through
	 * set_F, and any other value sends nothing but still arms the timeout.
	 */
	public static int TFrequest = 0;
	Timer PostTimer, pubtimer, TFinfoTimer, TFout, TFsetTimer;

	private ImageView imageView;
	private TextView refresh;
	private Dialog mDialog;
	private PinyinComparator pinyinComparator;
	LinearLayout noinfo, hasinfo;
	ImageView failres;
	private ImageView back;
	/**
	 * 1 while a pull-to-refresh is pending, so message 1 or the give-up branch of message 12 can
	 * end the refresh animation; button refreshes are ignored while it is 1.
	 */
	public int pullListState = 0;
	long firstTime = 0;
	long resTime = 0;
	/**
	 * 1 while the loading dialog is open; handler branches dismiss mDialog only in that state, and
	 * both refresh clicks do nothing while it is 1.
	 */
	private int mDialogState = 0;
	public static Timer UpDateImgae = new Timer();
	int DevPostState = 0;
	/**
	 * 1 for an ordinary fetch, 3 for the single retry against LoadActivity.portal; PostTimer
	 * leaves GetPubState untouched only when this is 3, so a failed retry reaches the give-up
	 * branch of message 12.
	 */
	int request = 0;
	String pid = "";
	/**
	 * Timeout timer for the current list fetch; PostTimer replaces it on each run, and messages 1,
	 * 3 and 12 cancel it so no stale timeout follows.
	 */
	Timer out = new Timer();
	int TFinfoState = 0;
	View PlayView = null;
	PopupWindow popupWindow;
	playercore pc;
	/**
	 * Read by message 100, which opens PubtestSuface with playDevid and playPid only when
	 * playDevIsLive is 1, and otherwise shows an offline dialog naming playDevName.
	 */
	public static String playDevid, playPid, playDevName;
	public static int playDevIsLive;
	private SurfaceView surfaceView;
	Surface surface;
	Dialog savedialog;
	String cur_dir_for_linux;
	/**
	 * Device id sent by set_T and set_F and matched against dataArray to bump that device's local
	 * counter.
	 */
	public static String TFDevid;
	byte[] ServerImage = new byte[0]; // 服务器图片数据
	byte[] SdImage = new byte[0];

	Context context;
	/**
	 * Filled in onCreate; imei is sent as the key parameter of each vote.
	 */
	public static String imsi, imei;
	Drawable drawable;
	int index = 1;
	NoLoginPubDevPullListViewAdapter adapter = null;
	SharedPreferences settings = null;
	LinearLayout layMenu;
	/**
	 * -1 means the next timeout or failure may still retry once against LoadActivity.portal;
	 * message 12 sets it to 0 before that retry.
	 */
	int GetPubState = -1;

	public static Thread getNewThread() {
		return PubnewThread;
	}

	public static void setNewThread(Thread newThread) {
		NoLogin_PublicDevice.PubnewThread = newThread;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 手机屏幕方向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.public_device_nologin);

		findViews();
		setListensers();

		// 初始化标志位
		frist = 0;
		// An empty value makes UpdateImageTask fetch thumbnails for every online device instead of
		// the one device whose id is stored here.
		LoadActivity.Pub_ResDid = "";
		// 默认显示设备列表
		noinfo.setVisibility(View.GONE);
		hasinfo.setVisibility(View.VISIBLE);

		LoadActivity.InActivity = "NoLogin_PublicDevice";// 记录当前活动

		// 自动加到全局变量中
		context = this;
		PublicWay.activityList.add(this);
		pinyinComparator = new PinyinComparator();

		list = (PubDevPullListView) findViewById(R.id.list);

		// 帐号信息初始化
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		imsi = mTelephonyMgr.getSubscriberId(); // User info
		imei = mTelephonyMgr.getDeviceId(); // 唯一的设备ID：GSM手机的 IMEI 和 CDMA手机的
		// MEID(Mobile Equipment
		// Identifier)
		if (imei == null) {
			// A null id becomes empty so the vote queries send "key=" with nothing after it, not
			// the text "null".
			imei = "";
		}
		if (imsi == null) {
			imsi = "";
		}
		// 数据中心自动获取请求
		request = 1;

		settings = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
		// A non-empty stored BankPortal overrides LoadActivity.portal_ip; both refresh clicks
		// repeat this check before fetching.
		String portal_bak = settings.getString("BankPortal", "");
		if (!portal_bak.equals("")) {
			LoadActivity.portal_ip = portal_bak;
		}

		// 下拉设备列表
		list.setonRefreshListener(new PubDevPullListView.OnRefreshListener() {

			// pullListState is set before the fetch is scheduled, so the result message knows to
			// call onRefreshComplete; the 500 ms sleep runs on a worker thread, not the UI thread.
			public void onRefresh() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {

							pullListState = 1;
							Thread.sleep(500);
							request = 1;
							PostTimer = new Timer();
							PostTimer.schedule(new PostTimer(), 0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});

		// handler者
		handler = new Handler() {
			// Message codes: 1 installs a new list, 0, 2, 6 and 9 redraw, 3 and 11 restart a
			// fetch, 5 restarts thumbnails, 8 and 10 rebind the adapter, 12 handles timeout or
			// failure, 13 to 15 drive votes, and 100 opens playback.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 设备列表处理
				if (msg.what == 0) {

					// 刷新列表

					if (TFinfoState == 1) {
						TFinfoState = 0;
						TFinfoTimer.cancel();
					}

					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialog.cancel();
						mDialogState = 0;
					}
					adapter.notifyDataSetChanged();

				} else if (msg.what == 1) {

					// 刷新列表

					PostTimer.cancel();
					DevPostState = 0;
					out.cancel();// 停止超时计时
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialog.cancel();
						mDialogState = 0;
					}

					if (pullListState == 1) { // 判断是否下拉更新
						list.onRefreshComplete();
						pullListState = 0;
					}

					frist = 1;
					// GetPubDev assigns a new ArrayList to dataArray, so the adapter is rebuilt
					// around that new list.
					adapter = new NoLoginPubDevPullListViewAdapter(
							NoLogin_PublicDevice.this, dataArray, list);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					noinfo.setVisibility(View.GONE);
					hasinfo.setVisibility(View.VISIBLE);

					// Thumbnails start only after the list is bound, because UpdateImageTask needs
					// dataArray and visible list children.
					UpDateImgae = new Timer();
					UpDateImgae.schedule(new UpdateImageTask(), 0);

				} else if (msg.what == 2) {

					// 刷新列表
					adapter.notifyDataSetChanged();

				} else if (msg.what == 3) {
					// 刷新列表
					PostTimer.cancel();
					DevPostState = 0;
					out.cancel();// 停止超时计时
					request = 1;
					PostTimer = new Timer();
					PostTimer.schedule(new PostTimer(), 0);
				} else if (msg.what == 5) {

					// 启动图片更新
					UpDateImgae.cancel();
					UpDateImgae = new Timer();
					UpDateImgae.schedule(new UpdateImageTask(), 0);

				} else if (msg.what == 6) {

					// Sent after each merge from getDevOnlineState; adapter stays null until
					// message 1 runs, and the catch absorbs a redraw attempted before then.
					Collections.sort(dataArray, pinyinComparator);
					try {
						adapter.notifyDataSetChanged();
					} catch (Exception e) {

					}
				}

				else if (msg.what == 8) {
					// 清空后刷新初始化数据
					adapter = new NoLoginPubDevPullListViewAdapter(
							NoLogin_PublicDevice.this, dataArray, list);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					noinfo.setVisibility(View.VISIBLE);
					hasinfo.setVisibility(View.GONE);

				} else if (msg.what == 9) {

					// 更新图片
					try {
						UpDateImgae.cancel();

						adapter.notifyDataSetChanged();

					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (msg.what == 10) {

					// 刷新列表
					adapter = new NoLoginPubDevPullListViewAdapter(
							NoLogin_PublicDevice.this, dataArray, list);
					list.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				} else if (msg.what == 11) {

					request = 1;
					PostTimer = new Timer();
					PostTimer.schedule(new PostTimer(), 0);
					showRoundProcessDialog(NoLogin_PublicDevice.this,
							R.layout.loading2);
				} else if (msg.what == 12) {
					// Worked case: the first failure with GetPubState -1 sets it to 0, switches
					// portal_ip to LoadActivity.portal and refetches with request 3. PostTimer
					// keeps GetPubState 0 for request 3, so a second failure lands in the else
					// branch, which shows the toast and closes the dialog.
					if (GetPubState == -1) {
						GetPubState = 0;
						LoadActivity.portal_ip = LoadActivity.portal;
						DevPostState = 1;
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();// 停止超时计时

						request = 3;
						PostTimer = new Timer();
						PostTimer.schedule(new PostTimer(), 0);
					} else {

						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();// 停止超时计时
						if (mDialogState == 1) {
							ShowToast.Show(context, "网络异常，获取设备列表失败");
							mDialog.dismiss();
							mDialogState = 0;
						}

						if (pullListState == 1) { // 判断是否下拉更新
							list.onRefreshComplete();
							pullListState = 0;
						}
					}
					// 列表无数据处理
					try {
						// The "no devices" view replaces the list whenever the fetch ends with no
						// data, including after a successful retry that returned none.
						if (dataArray == null || dataArray.size() == 0) {
							noinfo.setVisibility(View.VISIBLE);
							hasinfo.setVisibility(View.GONE);
						}
					} catch (Exception e) {

					}

				} else if (msg.what == 13) {

					try {
						// Vote rejected or unparsable: stops the vote timer and the list timeout.
						TFsetTimer.cancel();
						out.cancel();
					} catch (Exception e1) {

					}
				} else if (msg.what == 14) {

					try {
						// Vote accepted: set_T or set_F has already incremented the local counter,
						// so a redraw shows the new count.
						adapter.notifyDataSetChanged();
						TFsetTimer.cancel();
						out.cancel();
					} catch (Exception e) {

					}
				} else if (msg.what == 15) {

					try {
						// Starts the vote chosen by TFrequest on a timer thread, off the UI
						// thread.
						TFsetTimer = new Timer();
						TFsetTimer.schedule(new TFset(), 0);
					} catch (Exception e) {
					}

				} else if (msg.what == 100) { // 公有设备播放处理

					if (playDevIsLive != 1) {
						OpenDialog.opDialog(context, "设备" + playDevName
								+ "离线,请稍后再试");
					} else {
						Intent intent = new Intent();
						intent.setClass(NoLogin_PublicDevice.this,
								PubtestSuface.class);
						Bundle bundle = new Bundle();
						bundle.putString("devid", playDevid);
						bundle.putString("pid", playPid);
						bundle.putInt("from", 1);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					}
				}
			}

		};

		// 首次获取公有设备列表
		GetPubState = -1;
		PostTimer = new Timer();
		PostTimer.schedule(new PostTimer(), 0);
		showRoundProcessDialog(context, R.layout.loading2);

		// 列表设备状态更新
		pubtimer = new Timer();
		// Polls online states every 3 seconds after a 3-second delay; onDestroy cancels it.
		pubtimer.schedule(new MyTask(), 3000, 3000);

		// Like the refresh button, but also restarts the thumbnail download; it is ignored while
		// the loading dialog is open or a pull-to-refresh is pending.
		failres.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GetPubState = -1;
				String portal_bak = settings.getString("BankPortal", "");
				if (!portal_bak.equals("")) {
					LoadActivity.portal_ip = portal_bak;
				}
				long resecondTime = System.currentTimeMillis();
				if (mDialogState == 0) {
					{
						resTime = resecondTime;

						if (pullListState != 1) {
							GetPubState = -1;
							request = 1;
							PostTimer.cancel();
							PostTimer = new Timer();
							PostTimer.schedule(new PostTimer(), 0);
							UpDateImgae.cancel();
							UpDateImgae = new Timer();
							UpDateImgae.schedule(new UpdateImageTask(), 0);
							showRoundProcessDialog(NoLogin_PublicDevice.this,
									R.layout.loading2);

						}

					}
				}
			}
		});

	}

	// 定时获取设备状态类
	class MyTask extends TimerTask {

		@Override
		public void run() {
			getDevOnlineState();
		}
	}

	/**
	 * Arms a 6-second TimerOut in TFout before sending the vote, so a vote that does not return in
	 * time produces message 12.
	 */
	class TFset extends TimerTask {

		@Override
		public void run() {
			TFout = new Timer();
			TFout.schedule(new TimerOut(), 6000);
			switch (TFrequest) {
			case 1:
				set_T();
				break;
			case 2:
				set_F();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Sends message 12 after its delay unless its Timer is cancelled first; the list fetch and the
	 * vote both use it.
	 */
	class TimerOut extends TimerTask {

		@Override
		public void run() {
			handler.sendEmptyMessage(12);
		}
	}

	// 更新设备缩略图
	class UpdateImageTask extends TimerTask {

		/**
		 * Walks dataArray, sleeping 100 ms per device. With Pub_ResDid empty it fetches and caches
		 * each online device's thumbnail while the list has children. Otherwise it fetches only
		 * the device whose id equals Pub_ResDid, clearing that id first so it is fetched once.
		 * Each cached file sends message 9; Timer.cancel from that message does not stop a pass
		 * already running.
		 */
		@Override
		public void run() {

			// 更新图片

			try {
				if (dataArray != null) {
					// 缓存类
					SDCardChace sdchace = new SDCardChace();
					String did = new String();

					for (int l = 0; l < dataArray.size(); l++) {
						did = dataArray.get(l).getDevid();
						int isLive = dataArray.get(l).getSs();

						Thread.sleep(100);
						list = (PubDevPullListView) findViewById(R.id.list);
						int i = list.getChildCount();
						// Example: with Pub_ResDid "abc", this branch is skipped for every device,
						// and only the device "abc" is fetched in the else branch.
						if (i > 0 && isLive == 1
								&& LoadActivity.Pub_ResDid.equals("")) {
							try {
								// 获取服务器图片数据及写入本地缓存

								byte[] s = httpImage.sendGet(
										LoadActivity.devThumbUrl, "username="
												+ LoadActivity.PubAdminUserName
												+ "&password="
												+ LoadActivity.PubAdminPassWord
												+ "&devid=" + did);

								// 写入本地缓存
								if (s.length > 0) {
									if (!getExternalCacheDir().exists())
										getExternalCacheDir().mkdir();
									// A null result means the device id resolved outside the cache
									// directory, and nothing is written.
									File file = cacheFile(did);
									if (file != null) {
										OutputStream os = new FileOutputStream(file);
										os.write(s);
										os.close();
										handler.sendEmptyMessage(9);
									}
								}
							} catch (Exception e) {
								// A failed download or write ends the whole pass, not just this
								// device.
								break;
							}
						} else {
							if (LoadActivity.Pub_ResDid.equals(did)) {
								LoadActivity.Pub_ResDid = "";
								try {
									// 获取服务器图片数据及写入本地缓存

									byte[] s = httpImage.sendGet(
											LoadActivity.devThumbUrl,
											"username="
													+ LoadActivity.PubAdminUserName
													+ "&password="
													+ LoadActivity.PubAdminPassWord
													+ "&devid=" + did);

									// 写入本地缓存
									if (s.length > 0) {
										if (!getExternalCacheDir().exists())
											getExternalCacheDir().mkdir();
										File file = cacheFile(did);
										if (file != null) {
											OutputStream os = new FileOutputStream(
													file);
											os.write(s);
											os.close();
											handler.sendEmptyMessage(9);
										}
									}
								} catch (Exception e) {
									break;
								}
							}
						}
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Resolves name inside the external cache directory and returns null when its canonical path
	 * does not start with that directory; for example, "../x" resolves to the parent and yields
	 * null.
	 */
	private File cacheFile(String name) throws IOException {
		File dir = getExternalCacheDir();
		File file = new File(dir, name);
		String base = dir.getCanonicalPath() + File.separator;
		if (!file.getCanonicalPath().startsWith(base)) {
			return null;
		}
		return file;
	}

	private void findViews() {
		noinfo = (LinearLayout) findViewById(R.id.noInfo); // 无设备信息
		hasinfo = (LinearLayout) findViewById(R.id.hasInfo); // 有设备信息
		failres = (ImageView) findViewById(R.id.failres); // 加载页面
		refresh = (TextView) findViewById(R.id.refresh);
		back = (ImageView) findViewById(R.id.back);
	}

	private void setListensers() {
		refresh.setOnClickListener(refreshDev);
		back.setOnClickListener(logoff);
	}

	/**
	 * Debounced by LoadActivity.ClickIntervalTime: a click inside the interval opens nothing,
	 * though InActivity is still set to "Front_login".
	 */
	private OnClickListener logoff = new OnClickListener() {
		public void onClick(View v) {
			if ((System.currentTimeMillis() - LoadActivity.LastClickInterval) > LoadActivity.ClickIntervalTime) {
				LoadActivity.LastClickInterval = System.currentTimeMillis();
				Intent intent = new Intent();
				intent.setClass(NoLogin_PublicDevice.this, Front_login.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				finish();

			}
			LoadActivity.InActivity = "Front_login";
		}
	};

	/**
	 * Refetches with a fresh fallback allowance (GetPubState -1) but leaves the thumbnail timer
	 * alone.
	 */
	private OnClickListener refreshDev = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String portal_bak = settings.getString("BankPortal", "");
			if (!portal_bak.equals("")) {
				LoadActivity.portal_ip = portal_bak;
			}
			long resecondTime = System.currentTimeMillis();

			if (mDialogState == 0) {
				{
					resTime = resecondTime;

					if (pullListState != 1) {
						GetPubState = -1;
						request = 1;
						PostTimer.cancel();
						PostTimer = new Timer();
						PostTimer.schedule(new PostTimer(), 0);
						showRoundProcessDialog(NoLogin_PublicDevice.this,
								R.layout.loading2);

					}

				}
			}
		}
	};

	/**
	 * The back key behaves like the back button, with the same debounce, before passing the event
	 * on to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if ((System.currentTimeMillis() - LoadActivity.LastClickInterval) > LoadActivity.ClickIntervalTime) {
				LoadActivity.LastClickInterval = System.currentTimeMillis();
				Intent intent = new Intent();
				intent.setClass(this, Front_login.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				finish();

			}
			LoadActivity.InActivity = "Front_login";
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each call replaces mDialog. HOME and SEARCH are swallowed; BACK closes the dialog and
	 * abandons the fetch by cancelling PostTimer and out, so no timeout message follows; other
	 * keys pass through.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (((keyCode == KeyEvent.KEYCODE_HOME))
						|| (keyCode == KeyEvent.KEYCODE_SEARCH)) {
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (mDialogState == 1) {

						mDialogState = 0;
						(mDialog).dismiss();
						DevPostState = 0;
						PostTimer.cancel();
						out.cancel();
					}
				} else {
					return false;
				}
				return true;
			}
		};

		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialogState = 1;
		mDialog.setContentView(layout);
		mDialog.setCanceledOnTouchOutside(false);

	}

	/**
	 * Arms the 6-second timeout before the request, so a fetch that hangs still reaches message
	 * 12. When no list URL is known yet, it calls GetAllServerAddress.getAllAddress instead of
	 * fetching.
	 */
	class PostTimer extends TimerTask {

		@Override
		public void run() {
			if (request != 3) {
				GetPubState = -1;
			}
			DevPostState = 1;
			out = new Timer();
			out.schedule(new TimerOut(), 6000);

			if (LoadActivity.pubDevListUrl != null
					&& !LoadActivity.pubDevListUrl.equals("")) {
				GetPubDev();
			} else {
				GetServerAddr();
			}
		}
	}

	/**
	 * Replaces dataArray with a freshly parsed list and sends message 1. Any network or JSON
	 * exception sends message 12 at once, which the handler treats like a timeout. Each entry gets
	 * isbind "2", a UTF-8 URL-decoded name, and a sort letter taken from the pinyin of the
	 * undecoded name.
	 */
	public void GetPubDev() {
		try {
			CharacterParser characterParser = new CharacterParser();

			String resp = httpService.sendGet(LoadActivity.pubDevListUrl,
					"");
			String respJsonArray = ResJson.ResJosnData(resp);
			JSONArray ja = new JSONArray(respJsonArray);
			dataArray = new ArrayList<ImageAndText>();

			for (int i = 0; i < ja.length(); i++) {
				ImageAndText iat = new ImageAndText();
				iat.setDevid(ja.getJSONObject(i).getString("devid"));
				iat.setIsbind("2");
				iat.setDs(ja.getJSONObject(i).getInt("ds"));
				iat.setSs(ja.getJSONObject(i).getInt("ss"));
				String devname = URLDecoder.decode(ja.getJSONObject(i)
						.getString("devname"), "utf-8");
				iat.setDevName(devname);
				iat.setFoot((ja.getJSONObject(i).getString("foot")));
				iat.setTop((ja.getJSONObject(i).getString("top")));
				iat.setDesc((ja.getJSONObject(i).getString("description")));

				// 汉字转拼音类
				String pinyin = characterParser.getSelling(ja.getJSONObject(i)
						.getString("devname"));
				String pinyin_sortLetters;
				if (pinyin.length() > 0) {
					// Example: pinyin "beijing" gives "B"; pinyin starting with a digit, or empty
					// pinyin, gives "#", so such names sort together.
					String sortString = pinyin.substring(0, 1).toUpperCase();
					if (sortString.matches("[A-Z]")) {
						pinyin_sortLetters = sortString.toUpperCase();
					} else {
						pinyin_sortLetters = "#";
					}
				} else {
					pinyin_sortLetters = "#";
				}

				iat.setSortLetters(pinyin_sortLetters);

				dataArray.add(iat);

			}

			System.out.println(dataArray.size());
			handler.sendEmptyMessage(1);
		} catch (Exception e) {

			handler.sendEmptyMessage(12);
			e.printStackTrace();
		}

	}

	public void GetServerAddr() {
		GetAllServerAddress.getAllAddress();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			LoadActivity.InActivity = "NoLogin_PublicDevice";
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a "top" click for TFDevid. State "1" increments that device's top count in place (for
	 * example "7" becomes "8") and sends 14; any other state or a JSON error sends 13.
	 */
	public void set_T() {

		String resp = httpService.sendGet(LoadActivity.pubdevpress,
				"devid=" + TFDevid + "&clickType=top&key=" + imei
						+ "&username=&password=");

		try {
			if (new JSONObject(resp).get("state").toString().equals("1")) {
				for (int i = 0; i < dataArray.size(); i++) {
					if (dataArray.get(i).getDevid().equals(TFDevid)) {

						dataArray
								.get(i)
								.setTop(
										String
												.valueOf(Integer
														.parseInt(dataArray
																.get(i)
																.getTop()) + 1));
						break;
					}
				}
				handler.sendEmptyMessage(14);

			} else {

				handler.sendEmptyMessage(13);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(13);
		}
	}

	/**
	 * Mirrors set_T for the "foot" count, with the same 14 and 13 outcomes.
	 */
	public void set_F() {

		String resp = httpService.sendGet(LoadActivity.pubdevpress,
				"devid=" + TFDevid + "&clickType=foot&key=" + imei
						+ "&username=&password=");

		try {
			if (new JSONObject(resp).get("state").toString().equals("1")) {
				for (int i = 0; i < dataArray.size(); i++) {
					if (dataArray.get(i).getDevid().equals(TFDevid)) {

						dataArray.get(i).setFoot(
								String.valueOf(Integer.parseInt(dataArray
										.get(i).getFoot()) + 1));
						break;
					}
				}
				handler.sendEmptyMessage(14);

			} else {

				handler.sendEmptyMessage(13);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(13);
		}

	}

	/**
	 * Runs on the pubtimer thread and builds a fresh list the same way as GetPubDev. Devices are
	 * added only when the server list is longer and removed only when it is shorter. Example:
	 * local A,B against server A,B,C appends C; local A,B against server A,C changes neither, and
	 * only A's state is copied.
	 */
	public void getDevOnlineState() {
		try {
			CharacterParser characterParser = new CharacterParser();

			String resp = httpService.sendGet(LoadActivity.pubDevListUrl,
					"");
			String respJsonArray = ResJson.ResJosnData(resp);
			JSONArray ja = new JSONArray(respJsonArray);

			List<ImageAndText> newdataArray = new ArrayList<ImageAndText>();

			for (int i = 0; i < ja.length(); i++) {
				ImageAndText iat = new ImageAndText();
				iat.setDevid(ja.getJSONObject(i).getString("devid"));
				iat.setDs(ja.getJSONObject(i).getInt("ds"));
				iat.setSs(ja.getJSONObject(i).getInt("ss"));
				iat.setIsbind("2");
				String devname = ja.getJSONObject(i).getString("devname");
				devname = URLDecoder.decode(devname, "utf-8");
				iat.setDevName(devname);
				iat.setFoot((ja.getJSONObject(i).getString("foot")));
				iat.setTop((ja.getJSONObject(i).getString("top")));
				iat.setDesc((ja.getJSONObject(i).getString("description")));

				// 汉字转拼音类
				String pinyin = characterParser.getSelling(ja.getJSONObject(i)
						.getString("devname"));
				String pinyin_sortLetters;
				if (pinyin.length() > 0) {
					String sortString = pinyin.substring(0, 1).toUpperCase();
					if (sortString.matches("[A-Z]")) {
						pinyin_sortLetters = sortString.toUpperCase();
					} else {
						pinyin_sortLetters = "#";
					}
				} else {
					pinyin_sortLetters = "#";
				}

				iat.setSortLetters(pinyin_sortLetters);

				newdataArray.add(iat);
			}

			// The merge runs on the main thread, where the adapter reads the list.
			handler.post(new Runnable() {
				public void run() {
					// dataArray is null before the first fetch and after onDestroy, and the merge
					// is then skipped.
					if (dataArray == null) {
						return;
					}
					// 新增设备加入列表，已删除设备移出列表
					if (newdataArray.size() > dataArray.size()) {
						List<ImageAndText> adddataArray = new ArrayList<ImageAndText>();
						for (int i = 0; i < newdataArray.size(); i++) {
							int change = 0;
							for (int j = 0; j < dataArray.size(); j++) {
								if (newdataArray.get(i).getDevid()
										.equals(dataArray.get(j).getDevid())) {
									change = 1;
								}
							}

							if (change == 0) {
								adddataArray.add(newdataArray.get(i));
							}

						}

						for (int k = 0; k < adddataArray.size(); k++) {
							dataArray.add(adddataArray.get(k));
						}
					} else if (newdataArray.size() < dataArray.size()) {
						List<ImageAndText> deldataArray = new ArrayList<ImageAndText>();

						for (int i = 0; i < dataArray.size(); i++) {
							int change = 0;
							for (int j = 0; j < newdataArray.size(); j++) {
								if (dataArray.get(i).getDevid()
										.equals(newdataArray.get(j).getDevid())) {
									change = 1;
								}
							}

							if (change == 0) {
								deldataArray.add(dataArray.get(i));
							}

						}

						for (int k = 0; k < deldataArray.size(); k++) {
							dataArray.remove(deldataArray.get(k));
						}
					}

					// Only the online state ss is copied from the server entry; names and vote
					// counts keep their local values.
					for (int i = 0; i < newdataArray.size(); i++) {
						for (int j = 0; j < dataArray.size(); j++) {
							if (newdataArray.get(i).getDevid().equals(dataArray.get(j).getDevid())) {
								dataArray.get(j).setSs(newdataArray.get(i).getSs());
							}
						}
					}
					// Message 6 re-sorts the list, because appended devices land at the end.
					handler.sendEmptyMessage(6);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks this screen as current again after returning from another activity.
		LoadActivity.InActivity = "NoLogin_PublicDevice";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static list makes any merge still queued on the handler return early; the
		// status timer is cancelled so polling stops with the activity.
		dataArray = null;
		mDialog = null;
		pubtimer.cancel();

	}
}
