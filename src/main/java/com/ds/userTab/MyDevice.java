/*
 * Shows the signed-in user's device list and runs the actions on it through one main-thread
 * Handler, whose message codes link background work to UI updates. A repeating Timer task loads
 * the full list once and then, every three seconds, polls online state and alarm counts. Other
 * TimerTasks make one-off HTTP calls for refresh, pull-to-refresh, alarm records, device info,
 * control state, live-share ids and deletion, and most of them are paired with a six-second
 * timeout task that posts its own message. Replies are parsed off the main thread and merged into
 * the static dataArray, which is sorted by first pinyin letter and shown through a
 * DevPullListViewAdapter. Public static fields such as pop_post_devid, pop_post_state and the
 * play* values carry the chosen device into the handler and the worker tasks, so they must hold
 * the target device before messages 101, 102 or 200 are handled.
 */
package com.ds.userTab;

import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.Record.RecordPlay;
import com.ds.activitylist.PublicWay;
import com.ds.bindDev.NewWifiCode;
import com.ds.bindDev.bind_ds_m_one;
import com.ds.bindDev.bind_ds_m_three;
import com.ds.dto.DevAlarmReportDto;
import com.ds.dto.DevInfo;
import com.ds.dto.DevStateInfo;
import com.ds.listView.DevPullListView;
import com.ds.listView.DevPullListViewAdapter;
import com.ds.listView.ImageAndText;
import com.ds.setPut.GetDevInfo;
import com.ds.setPut.ShareToUser;
import com.ds.suppot.CharacterParser;
import com.ds.suppot.OpenDialog;
import com.ds.suppot.PinyinComparator;
import com.ds.suppot.ResJson;
import com.ds.suppot.ShowToast;
import com.ds.suppot.httpImage;
import com.ds.suppot.httpService;
import com.qualeno.cn.GetAllServerAddress;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.UserMainActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state is static, so the worker TimerTasks, the handler and other classes reading MyDevice
 * fields share one copy. Each onCreate reassigns handler, list, dataArray and ldrd, so the newest
 * instance replaces them.
 */
public class MyDevice extends Activity {
	long resTime = 0;
	/**
	 * Set to 1 by the pull-to-refresh thread and back to 0 by messages 1 and 12. While it is 1, a
	 * tap on the refresh button starts no second load.
	 */
	public int pullListState = 0;
	/**
	 * Set to 1 when the refresh button or message 103 starts LoadDev on PostTimer. Message 1
	 * cancels PostTimer and clears the flag, so a finished load does not leave that timer thread
	 * running.
	 */
	public int restate = 0;

	/**
	 * Holds 1 while the loading dialog from showRoundProcessDialog is on screen. Each dismissal
	 * path checks the flag before it calls dismiss and then resets it. The refresh button and the
	 * delete dialog's back button do nothing while it is 1.
	 */
	private int mDialogState = 0;
	private ImageView add;
	private TextView refresh;
	private LinearLayout no_dev, has_dev;

	/**
	 * Set to 1 by pop_PostTimer when a popup-menu request starts, and to 0 by its result or its
	 * timeout. Messages 21, 22 and 43 act only while it is 1, so a reply that arrives after
	 * pop_TimerOut has cleared it changes nothing.
	 */
	int DevPostState = 0;

	/**
	 * Timeout timer for device-list loads. LoadDev and pull_List cancel it and build a new one
	 * before they schedule TimerOut, because a cancelled java.util.Timer throws
	 * IllegalStateException on any later schedule call. Only the latest load's timeout stays
	 * armed.
	 */
	Timer out = new Timer();
	public static Timer ReLogin;
	public static Timer ReLoginOut;
	/**
	 * Holds 0 when no re-login is running. Message 2 starts a re-login only from 0. Message 20
	 * sets it back to 0 before it retries through message 19, and reLogin sets it to 1 on its own
	 * timer thread.
	 */
	public static int ReloginState = 0;
	public static Timer removeLoadbg;
	/**
	 * Alarm records for the popup's device. paly_record replaces it with an empty list, and
	 * getDevAlarmReportList then replaces it with the built list. Messages 21 and 22 choose their
	 * toast from its size.
	 */
	public static List<DevAlarmReportDto> ldrd;
	public static Timer timer;
	long firstTime = 0;
	int loadstate = 0;
	public static DevPullListView list;
	/**
	 * Device entries shown by devPullListViewAdapter. The merges in getDevList and UpdateListTask
	 * change this list on the main thread. getDevOnlineState, getDevAlarmCount and UpdateImageTask
	 * read or update its entries from timer threads.
	 */
	public static List<ImageAndText> dataArray;
	private AlertDialog mDialog;
	Drawable drawable;
	NetworkInfo mWifi;
	byte[] ServerImage = new byte[0];
	byte[] SdImage = new byte[0];

	int dialogState = 0;
	private ImageView add_dev;

	public static Handler handler;
	private PinyinComparator pinyinComparator;
	private PopupWindow popupWindow;
	private View dev_share;

	private PopupWindow add_dev_pop;
	private View add_dev_view;

	private IWXAPI api;
	/**
	 * JPEG bytes of the cached thumbnail, set by get_tmp_id and attached to the share message in
	 * message 43. When the device has no cached file, it keeps whatever an earlier share stored,
	 * or null.
	 */
	byte[] thumbByteData;
	/**
	 * The header add button opens the popup that offers the two binding flows.
	 */
	private View.OnClickListener addDev = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			show_add_dev_pop();
		}
	};

	/**
	 * The empty-state add button skips the popup and opens bind_ds_m_one for a result. The slide
	 * animation is applied through getParent(), which returns null for an activity that is not
	 * embedded in a parent.
	 */
	private View.OnClickListener addDev2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(MyDevice.this, bind_ds_m_one.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			getParent().overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
	};

	/**
	 * Manual refresh. A tap is ignored while the loading dialog is up. Otherwise it records the
	 * tap time and, unless a pull-to-refresh is already loading, starts LoadDev and shows the
	 * dialog. Message 1, or the timeout in message 12, closes the dialog again.
	 */
	private View.OnClickListener refreshDev = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			long resecondTime = System.currentTimeMillis();
			if (mDialogState == 0) {
				resTime = resecondTime;
				if (pullListState == 1) {
				} else {
					restate = 1;
					PostTimer = new Timer();
					// A delay of 0 on a new Timer runs LoadDev's network call at once on that
					// timer's thread. PostTimer is kept so that message 1 can cancel it.
					PostTimer.schedule(new LoadDev(), 0);
					showRoundProcessDialog(MyDevice.this, R.layout.loading2);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// requestWindowFeature must be called before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.user_device);
		findViews();
		setListensers();

		// Starting at 0 makes the first MyTask run fetch the full list, before later runs poll
		// only online state.
		DevOnlineState = 0;

		// context must be set before the polling timer starts, because the worker methods and
		// handler branches use it for toasts, dialogs and the cache directory.
		context = this;
		LoadActivity.InActivity = "MyDevice";
		// Registered here so that a double back press in onKeyDown can finish the activities
		// listed in PublicWay.activityList.
		PublicWay.activityList.add(this);

		ldrd = new ArrayList<DevAlarmReportDto>();
		pinyinComparator = new PinyinComparator();

		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

		LayoutInflater inflater = (LayoutInflater) getBaseContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		dev_share = inflater.inflate(R.layout.pop_view_devshare, null);
		// Both popups fill the parent and are created focusable (last argument true), so their
		// root layouts can receive the back key handled below.
		popupWindow = new PopupWindow(dev_share, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);

		add_dev_view = inflater.inflate(R.layout.pop_add_dev, null);
		add_dev_pop = new PopupWindow(add_dev_view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);

		pop_out = new Timer();
		list = (DevPullListView) findViewById(R.id.list);
		dataArray = new ArrayList<ImageAndText>();

		// The list pane starts visible. Messages 1, 3 and 11 switch to the empty pane when the
		// list ends up empty.
		has_dev.setVisibility(View.VISIBLE);
		no_dev.setVisibility(View.GONE);

		share_bg = (LinearLayout) dev_share.findViewById(R.id.share_popup);
		share_bg.setFocusable(true);
		// Focusable in touch mode lets the popup root take key focus when it is touched, which the
		// key listener below needs in order to see BACK.
		share_bg.setFocusableInTouchMode(true);

		share_bg.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacts only to the first ACTION_DOWN of BACK (repeat count 0), so holding the
				// key does not dismiss again. It returns false, so the event is not consumed.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					popupWindow.dismiss();
				}
				return false;
			}
		});

		// A tap anywhere on the dimmed background closes the share popup. The icons inside it get
		// their own listeners in show_share_pop.
		share_bg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		add_bg = (LinearLayout) add_dev_view.findViewById(R.id.add_dev_bg);
		add_bg.setFocusable(true);
		add_bg.setFocusableInTouchMode(true);

		add_bg.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					add_dev_pop.dismiss();
				}
				return false;
			}
		});

		add_bg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				add_dev_pop.dismiss();
			}
		});

		// 异步下拉刷新
		list.setonRefreshListener(new DevPullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The refresh listener runs on the main thread, so the 500 ms pause happens on a
				// new thread. That thread then hands pull_List to PullListTime, which message 1 or
				// 12 cancels when the load ends or times out.
				new Thread(new Runnable() {
					public void run() {
						try {
							pullListState = 1;
							Thread.sleep(500);
							PullListTime = new Timer();
							PullListTime.schedule(new pull_List(), 0);
						} catch (InterruptedException e) {
						}
					}
				}).start();
			}
		});

		// Main-thread dispatcher for this screen. Timer tasks and other activities post message
		// codes to it. Most branches below finish one step of a load or popup request: they close
		// dialogs, stop the step's timers, and either update the list or start the next screen.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 0 logs out locally. LOGIN becomes "0" in SETTING_Infos, the three-second
				// poll stops, the list is emptied, and UserMainActivity is told with message 1.
				if (msg.what == 0) {
					SharedPreferences settings = getSharedPreferences(
							"SETTING_Infos", 0);
					settings.edit().putString("LOGIN", "0").commit();
					settings.edit().apply();
					timer.cancel();
					dataArray = new ArrayList<ImageAndText>();
					UserMainActivity.handler.sendEmptyMessage(1);
				} else if (msg.what == 1) {

					// Message 1 ends a list load from getDevList. It closes the loading dialog and
					// stops whichever timer started the load, pull-to-refresh or button refresh.
					// It then shows either the empty pane or the list pane.
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialogState = 0;
					}
					if (pullListState == 1) {
						list.onRefreshComplete();
						pullListState = 0;
						try {
							PullListTime.cancel();
						} catch (Exception e) {
						}
					}
					if (restate == 1) {
						PostTimer.cancel();
						restate = 0;
					}

					if (dataArray.size() == 0) {
						devState = 0;
						has_dev.setVisibility(View.GONE);
						no_dev.setVisibility(View.VISIBLE);
					} else {
						devState = 1;
						has_dev.setVisibility(View.VISIBLE);
						no_dev.setVisibility(View.GONE);
					}

					pinyinComparator = new PinyinComparator();
					Collections.sort(dataArray, pinyinComparator);// 首字母排序

					try {
						Thread.sleep(500);
					} catch (Exception e) {
					}

					// frist is 0 only until the first message 1, so the adapter is created and
					// UpdateImageTask started just once. Later loads only notify the existing
					// adapter, which still holds the same dataArray object because getDevList
					// merges into that list in place.
					if (frist == 0) {
						devPullListViewAdapter = new DevPullListViewAdapter(
								MyDevice.this, dataArray, list);
						list.setAdapter(devPullListViewAdapter);
						frist = 1;
						UpDateImgae = new Timer();
						UpDateImgae.schedule(new UpdateImageTask(), 0);
					}
					devPullListViewAdapter.notifyDataSetChanged();

				} else if (msg.what == 2) {
					// Message 2 starts a re-login once; while ReloginState is 1, further message
					// 2s are ignored. When LoadActivity.portal is not empty, portal_ip is switched
					// to the BankPortal value saved in SETTING_Infos before message 19 starts the
					// request.
					if (ReloginState == 0) {
						ReloginState = 1;
						SharedPreferences settings = getSharedPreferences(
								"SETTING_Infos", 0);
						String portal_bak = settings.getString("BankPortal", "");
						if (!LoadActivity.portal.equals("")) {
							LoadActivity.portal_ip = portal_bak;
						}
						devPullListViewAdapter.notifyDataSetChanged();
						handler.sendEmptyMessage(19);// 重新登录
					}
				} else if (msg.what == 3) {
					// Message 3 follows UpdateListTask. When bindDevid names a listed device, the
					// list scrolls to it, and the binding screen named in LoadActivity.InActivity
					// gets its message: 12 for NewWifiCode, 13 for bind_ds_m_three. The search
					// stops at the first match.
					devPullListViewAdapter.notifyDataSetChanged();
					if (bindDevid != null && !bindDevid.equals("")) {
						for (int i = 0; i < dataArray.size(); i++) {
							boolean show = dataArray.get(i).getDevid()
									.equals(bindDevid);
							try {
								if (show) {
									selectedPosition = i;
									// setSelection is posted so that it runs after the current
									// message, once the list has taken in the changed data. The
									// position passed is the dataArray index plus one.
									list.post(new Runnable() {
										@Override
										public void run() {
											list.setSelection(selectedPosition + 1);
										}
									});
									if (LoadActivity.InActivity
											.equals("NewWifiCode"))
										NewWifiCode.handler
												.sendEmptyMessage(12);
									else if (LoadActivity.InActivity
											.equals("bind_ds_m_three"))
										bind_ds_m_three.handler
												.sendEmptyMessage(13);
									break;
								}
							} catch (Exception e) {

							}
						}
					}
					// The adapter is rebuilt here because UpdateListTask may have replaced
					// dataArray with a new list object, which the old adapter would not see.
					list = (DevPullListView) findViewById(R.id.list);
					devPullListViewAdapter = new DevPullListViewAdapter(
							MyDevice.this, dataArray, list);
					list.setAdapter(devPullListViewAdapter);
					DelState = 1;
					devPullListViewAdapter.notifyDataSetChanged();
					if (dataArray.size() == 0) {
						devState = 0;
						has_dev.setVisibility(View.GONE);
						no_dev.setVisibility(View.VISIBLE);
					} else {
						devState = 1;
						has_dev.setVisibility(View.VISIBLE);
						no_dev.setVisibility(View.GONE);
					}
				} else if (msg.what == 4) {
					// Message 4 reloads the list on a new Devtimer, which leads to message 3.
					Devtimer = new Timer();
					Devtimer.schedule(new UpdateListTask(), 0);

				} else if (msg.what == 5) {
					// Message 5 restarts the thumbnail pass. A new Timer is needed because a
					// cancelled one cannot schedule again.
					UpDateImgae.cancel();
					UpDateImgae = new Timer();
					UpDateImgae.schedule(new UpdateImageTask(), 0);
				} else if (msg.what == 6) {

					// Message 6 follows the online-state and alarm-count polls. The try covers
					// polls that finish before the first message 1 has created the adapter, while
					// devPullListViewAdapter is still null.
					Collections.sort(dataArray, pinyinComparator);// 首字母排序
					try {
						devPullListViewAdapter.notifyDataSetChanged();
					} catch (Exception e) {
					}
				} else if (msg.what == 7) {
					devPullListViewAdapter.notifyDataSetChanged();
				} else if (msg.what == 8) {
					devPullListViewAdapter = new DevPullListViewAdapter(
							MyDevice.this, dataArray, list);
					devPullListViewAdapter.notifyDataSetChanged();
				} else if (msg.what == 9) {
					// Message 9 is sent after each thumbnail file is written. Timer.cancel does
					// not stop a task that is already running, so the current UpdateImageTask pass
					// still finishes its loop; only later scheduled runs are dropped.
					UpDateImgae.cancel();
					devPullListViewAdapter.notifyDataSetChanged();
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialogState = 0;
					}
				} else if (msg.what == 7) {
					devPullListViewAdapter.notifyDataSetChanged();
				} else if (msg.what == 8) {
					devPullListViewAdapter = new DevPullListViewAdapter(
							MyDevice.this, dataArray, list);
					devPullListViewAdapter.notifyDataSetChanged();
				} else if (msg.what == 9) {
					UpDateImgae.cancel();
					devPullListViewAdapter.notifyDataSetChanged();
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialogState = 0;
					}
				} else if (msg.what == 11) {
					// Message 11 removes the first entry whose devid equals DelBindDevid, then
					// switches panes if the list has become empty.
					for (int i = 0; i < dataArray.size(); i++) {
						if (dataArray.get(i).getDevid().equals(DelBindDevid)) {
							dataArray.remove(i);
							devPullListViewAdapter.notifyDataSetChanged();
							break;
						}
					}
					if (dataArray.size() == 0) {
						devState = 0;
						has_dev.setVisibility(View.GONE);
						no_dev.setVisibility(View.VISIBLE);
					} else {
						devState = 1;
						has_dev.setVisibility(View.VISIBLE);
						no_dev.setVisibility(View.GONE);
					}
				} else if (msg.what == 12) {
					// Message 12 comes from TimerOut six seconds after a list load started. It
					// stops the load's timers, ends pull-to-refresh and closes the loading dialog.
					// A getDevList call already running is not interrupted and can still post
					// message 1 later.
					DevPostState = 0;
					out.cancel();
					try {
					PostTimer.cancel();
					} catch (Exception e) {
					}
					if (pullListState == 1) {
						list.onRefreshComplete();
						pullListState = 0;
						PullListTime.cancel();
					}
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialogState = 0;
					}
				} else if (msg.what == 13) {

					// Message 13 opens Set_Put with the static devname, devid and devisLive, which
					// must be filled before the message is sent.
					Intent intent = new Intent();
					intent.setClass(MyDevice.this, Set_Put.class);
					Bundle bundle = new Bundle();
					bundle.putString("devName", devname);
					bundle.putString("devId", devid);
					bundle.putInt("islive", devisLive);
					intent.putExtras(bundle);
					startActivity(intent);
					getParent().overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				} else if (msg.what == 14) {
					OpenDialog.opDialog(context, "网络异常,请稍后再试");
				} else if (msg.what == 19) {
					// Message 19 runs reLogin at once and arms ReLoginOut for six seconds. If
					// ReLoginOut is not cancelled in time, message 20 stops both timers, resets
					// ReloginState and sends 19 again, so the attempt repeats every six seconds.
					ReLogin = new Timer();
					ReLogin.schedule(new reLogin(), 0);
					ReLoginOut = new Timer();
					ReLoginOut.schedule(new ReLoginTimerOut(), 6000);
				} else if (msg.what == 20) {
					ReLogin.cancel();
					ReLoginOut.cancel();
					ReloginState = 0;
					handler.sendEmptyMessage(19);
				} else if (msg.what == 21) {// 获取最近报警文件成功
					// Message 21 means getDevAlarmReportList has stored an alarm list. Unless the
					// request already timed out, it closes the dialog and both popup timers and
					// opens RecordAlarm for the device. The toasts handle an empty list, and
					// tick_size "0" selects the first toast.
					if (DevPostState == 1) {
						if (mDialogState == 1) {
							mDialog.dismiss();
							mDialogState = 0;
						}
						DevPostState = 0;
						pop_out.cancel();
						pop_post.cancel();
						if (ldrd.size() == 0 && tick_size.equals("0")) {
							ShowToast.Show(context, "无可用录像文件,请确保SD卡正确插入");
						} else if (ldrd.size() == 0 && !tick_size.equals("0")) {
							ShowToast.Show(context, "无可用报警记录");
						} else {
							Intent intent = new Intent();
							intent.setClass(MyDevice.this, RecordAlarm.class);
							Bundle bundle = new Bundle();
							bundle.putString("devId", pop_post_devid);
							bundle.putString("devName", pop_post_devname);
							intent.putExtras(bundle);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
							// Opening the records counts as reading the alarms: the badge is
							// zeroed and the latest server count is saved under the device id.
							// Example: a saved count of 12 and a next poll of 12 make
							// getDevAlarmCount show 12 - 12 = 0 until new alarms arrive.
							for (int i = 0; i < dataArray.size(); i++) {
								if (dataArray.get(i).getDevid()
										.equals(pop_post_devid)) {
									dataArray.get(i).setShowAlarmConut(0);
									LoadActivity.settings
											.edit()
											.putInt(pop_post_devid,
													dataArray.get(i)
															.getLastAlarmConut())
											.commit();
									LoadActivity.settings.edit().apply();
									break;
								}
							}
							handler.sendEmptyMessage(6);
						}
					}
				} else if (msg.what == 22) {// 获取最近报警文件失败
					// Message 22 means the alarm array came back empty. Example: paly_record gets
					// state "-1" and sets tick_size to "0". ldrd is still the empty list
					// paly_record created, so the first toast is shown.
					if (DevPostState == 1) {
						if (mDialogState == 1) {
							mDialog.dismiss();
							mDialogState = 0;
						}
						DevPostState = 0;
						pop_out.cancel();
						pop_post.cancel();
						if (ldrd.size() == 0 && tick_size.equals("0")) {
							ShowToast.Show(context, "无可用录像文件,请确保SD卡正确插入");
						} else if (ldrd.size() == 0 && !tick_size.equals("0")) {
							ShowToast.Show(context, "无可用报警记录");
						}
					}
				} else if (msg.what == 43) {

					// Message 43 means get_tmp_id has registered the live id. A WXAppExtendObject
					// carrying "wx_live:" plus tmp_id, together with the cached thumbnail, is sent
					// to a chat session through IWXAPI.
					if (DevPostState == 1) {
						if (mDialogState == 1) {
							mDialog.dismiss();
							mDialogState = 0;
						}
						DevPostState = 0;
						pop_out.cancel();
						pop_post.cancel();
						WXAppExtendObject appdata = new WXAppExtendObject();
						appdata.filePath = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ds.openDsplayer&g_f=994182";
						appdata.extInfo = "wx_live:" + tmp_id;
						WXMediaMessage wxmsg = new WXMediaMessage();
						wxmsg.title = "点击观看直播'" + pop_post_devname + "'";
						wxmsg.description = "\n "
								+ "随时关爱，随时分享";
						wxmsg.thumbData = thumbByteData;
						wxmsg.mediaObject = appdata;
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("appdata");
						req.message = wxmsg;
						req.scene = SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);
					}
				} else if (msg.what == 100) {
					show_share_pop();
				} else if (msg.what == 101) {
					// Message 101 runs the popup choice held in pop_post_state. A device with
					// pop_dev_ds 1, or choice 1, goes through pop_PostTimer behind the loading
					// dialog. Otherwise choice 2 opens GetDevInfo with the versions already
					// stored, and choice 3 opens Set_Put. Example: choice 2 with pop_dev_ds 1 runs
					// DevInfo first, and GetDevInfo opens from message 1002.
					if (pop_dev_ds == 1 || pop_post_state == 1) {
						pop_post = new Timer();
						pop_post.schedule(new pop_PostTimer(), 0);
						showRoundProcessDialog(MyDevice.this,R.layout.loading2);
					} else if (pop_post_state == 2) {
						devinfo = new DevInfo();
						Intent intent = new Intent();
						intent.setClass(MyDevice.this, GetDevInfo.class);
						Bundle bundle = new Bundle();
						bundle.putString("devId", pop_post_devid);
						bundle.putString("devName", pop_post_devname);
						bundle.putString("sver", pop_dev_Sver);
						bundle.putString("hver", pop_dev_Hver);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
					} else if (pop_post_state == 3) {
						Intent intent = new Intent();
						intent.setClass(MyDevice.this, Set_Put.class);
						Bundle bundle = new Bundle();
						bundle.putString("devId", pop_post_devid);
						bundle.putString("devName", pop_post_devname);
						bundle.putInt("ds", pop_dev_ds);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
					}
				} else if (msg.what == 102) {
					// Message 102 asks for confirmation. The dialog's OK button runs pop_PostTimer
					// with the current pop_post_state, which must be 5 for Del_ShareDev to run.
					show_del_pop("确认删除共享设备?");
				} else if (msg.what == 103) {
					// Message 103 means the deletion succeeded. The list is reloaded through
					// LoadDev on a new PostTimer while the dialog closes.
					pop_out.cancel();
					pop_post.cancel();
					restate = 1;
					PostTimer = new Timer();
					PostTimer.schedule(new LoadDev(), 0);
					ShowToast.Show(context, "删除设备成功");
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialogState = 0;
					}
				} else if (msg.what == 104) {
					// Message 104 means the deletion failed or its reply was not JSON. The list is
					// left unchanged.
					pop_out.cancel();
					pop_post.cancel();
					ShowToast.Show(context, "删除设备失败,请重试");
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialogState = 0;
					}
				} else if (msg.what == 1002) {// 获取设备信息
					// DevInfo sends this for choice 2 whatever the reply was. pop_dev_Sver and
					// pop_dev_Hver keep their earlier values when the reply could not be parsed.
					if (pop_post_state == 2) {
						if (mDialogState == 1) {
							mDialog.dismiss();
							mDialogState = 0;
						}
						DevPostState = 0;
						pop_out.cancel();
						pop_post.cancel();
						Intent intent = new Intent();
						intent.setClass(MyDevice.this, GetDevInfo.class);
						Bundle bundle = new Bundle();
						bundle.putString("devId", pop_post_devid);
						bundle.putString("devName", pop_post_devname);
						bundle.putString("sver", pop_dev_Sver);
						bundle.putString("hver", pop_dev_Hver);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
					}
				} else if (msg.what == 1003) {// 获取设备开关状态成功
					// Message 1003 arrives only when the control reply was longer than 20
					// characters. Set_Put then receives the live flag and pop_dev_ds.
					if (pop_post_state == 3) {
						if (mDialogState == 1) {
							mDialog.dismiss();
							mDialogState = 0;
						}
						DevPostState = 0;
						pop_out.cancel();
						pop_post.cancel();
						Intent intent = new Intent();
						intent.setClass(MyDevice.this, Set_Put.class);
						Bundle bundle = new Bundle();
						bundle.putString("devId", pop_post_devid);
						bundle.putString("devName", pop_post_devname);
						bundle.putInt("islive", pop_dev_is_live);
						bundle.putInt("ds", pop_dev_ds);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					}
				} else if (msg.what == 112) {
					// Message 112 comes from pop_TimerOut six seconds after a popup request began.
					// DevPostState goes to 0, so a late 21, 22 or 43 is ignored. The try covers
					// pop_post, which is still null before any request has run.
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialogState = 0;
					}
					DevPostState = 0;
					try {
					pop_out.cancel();
					pop_post.cancel();
					} catch (Exception e) {
					}
					Toast.makeText(MyDevice.this, "网络异常,请稍后再试",
							Toast.LENGTH_LONG).show();
				} else if (msg.what == 200) {
					// Message 200 plays the device described by the play* fields. An offline
					// device (playDevIsLive not 1) gets a dialog. Otherwise the same values are
					// copied to UserMainActivity's static fields and testSuface is started.
					if (playDevIsLive != 1) {
						OpenDialog.opDialog(context, "设备" + playDevName
								+ "离线,请稍后再试");
					} else {
						Intent intent = new Intent();
						intent.setClass(MyDevice.this, testSuface.class);
						Bundle bundle = new Bundle();
						bundle.putString("devName", playDevName);
						bundle.putString("devid", playDevid);
						bundle.putString("pid", playPid);
						bundle.putString("vu", "");
						bundle.putInt("playPort", playPort);
						bundle.putString("playAddr", playAddr);
						bundle.putString("is_bind", playDevIsbind);

						intent.putExtras(bundle);
						UserMainActivity.devName = playDevName;
						UserMainActivity.devid = playDevid;
						UserMainActivity.pid = playPid;
						UserMainActivity.vu = "";

						UserMainActivity.is_bind = playDevIsbind;
						testSuface.devName = "";
						startActivity(intent);
					}
				}
			}
		};
		// 启动定时器
		timer = new Timer();
		// The first run happens at once, then one every 3000 ms. onDestroy and message 0 cancel
		// it.
		timer.schedule(new MyTask(), 0, 3000);
	}

	/**
	 * 通过id查找控件
	 */
	private void findViews() {
		refresh = (TextView) findViewById(R.id.refresh);
		add = (ImageView) findViewById(R.id.add);
		no_dev = (LinearLayout) findViewById(R.id.no_dev);
		has_dev = (LinearLayout) findViewById(R.id.has_dev);
		add_dev = (ImageView) findViewById(R.id.add_dev);
	}

	/**
	 * 为控件添加监听器
	 */
	private void setListensers() {
		refresh.setOnClickListener(refreshDev);
		add.setOnClickListener(addDev);
		add_dev.setOnClickListener(addDev2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two BACK presses within 2000 ms exit. The first press shows a toast and is consumed; the
		// second finishes the activities in PublicWay.activityList and ends the process. Example:
		// presses 1500 ms apart exit, while presses 2500 ms apart only show the toast twice.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				Toast.makeText(this, "再按一次退出程序...", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;// 更新firstTime
				return true;
			} else {
				handler.sendEmptyMessage(15);
				for (int i = 0; i < PublicWay.activityList.size(); i++) {
					if (null != PublicWay.activityList.get(i)) {
						PublicWay.activityList.get(i).finish();
					}
				}
				System.exit(0);
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Shows a plain AlertDialog with the given layout as a blocking loading indicator and sets
	 * mDialogState to 1. setContentView comes after show(), once the dialog window exists. Tapping
	 * outside the dialog does not close it.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		View.OnKeyListener keyListener = new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode,
					KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else {
					return false;
				}
			}
		};

		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.show();
		mDialogState = 1;
		mDialog.setContentView(layout);
		mDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LoadActivity.InActivity = "MyDevice";
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	public void Start() {
		super.onStart();
	}

	/**
	 * Saves the credentials and the device list. dataArray is cast to Serializable, so the list
	 * and its ImageAndText entries must be serializable for the save to succeed.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("username", UserMainActivity.username_c);
		outState.putString("password", UserMainActivity.password_c);
		outState.putSerializable("ds", (Serializable) dataArray);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle outState) {
	}

	Dialog deldialog;

	/**
	 * Confirmation dialog for deleting the entry at delposition. Its size comes from
	 * LoadActivity.width: a width of 1080 gives 1080 / 3 * 2 = 720 by 360 pixels, and integer
	 * division makes 1000 give 666 by 333.
	 */
	public void openDelDialog(final int delposition) {
		deldialog = new Dialog(MyDevice.this, R.style.dialog);
		deldialog.show();
		deldialog.setCanceledOnTouchOutside(false);
		Window window = deldialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.delalert, null);
		window.setContentView(view, new LayoutParams(LoadActivity.width / 3 * 2,
				LoadActivity.width / 3));
		TextView del_ok = (TextView) deldialog.findViewById(R.id.ok);
		TextView del_back = (TextView) deldialog.findViewById(R.id.back);
		TextView de_title = (TextView) deldialog.findViewById(R.id.deltitle);
		final String DevName = dataArray.get(delposition).getDevName();
		final int positions = delposition;
		de_title.setText("是否删除设备" + DevName + "？");
		// 确定
		del_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The request runs off the main thread; its answer is handled on it.
				final String delDevid = dataArray.get(positions).getDevid();
				new Thread() {
					public void run() {
						// 删除设备请求
						final String resp = httpService.sendGet(
								LoadActivity.deldevice,
								"username=" + Uri.encode(UserMainActivity.username_c)
										+ "&password=" + UserMainActivity.password_c
										+ "&devid="
										+ delDevid
										+ "&touser=" + Uri.encode(UserMainActivity.username_c));
						// A reply that is not JSON, or a state other than 1, shows the failure
						// toast and leaves the dialog open so the user can retry or go back.
						runOnUiThread(new Runnable() {
							public void run() {
								try {
									JSONObject jsonObject = new JSONObject(resp);
									int state = jsonObject.getInt("state");
									if (state == 1) {
										dataArray.remove(positions);
										DelState = 1;
										devPullListViewAdapter.notifyDataSetChanged();
										ShowToast.Show(context, "删除设备  " + DevName + " 成功");
										deldialog.dismiss();
									} else {
										ShowToast.Show(context, "删除设备  " + DevName + " 失败");
									}
								} catch (JSONException e) {
									ShowToast.Show(context, "删除设备  " + DevName + " 失败");
									e.printStackTrace();
								}
							}
						});
					}
				}.start();
			}
		});

		del_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deldialog.dismiss();
			}
		});
	}

	/**
	 * Builds the grouped alarm list for pop_post_devid. Entry 0 is a header with indexState -1.
	 * Each record gets 1, 2 or 3 as the first, second or later record of its day. When the day
	 * changes, a separator for the previous day is inserted, with 2 if that day had one record and
	 * 3 otherwise. Example: records on days A, A, B give header, A/1, A/2, separator A/3, B/1, and
	 * the last day gets no separator.
	 */
	public void getDevAlarmReportList() {
		String resp = httpService.sendGet(LoadActivity.devalarmlistUrl,
				"username=" + Uri.encode(UserMainActivity.username_c) + "&password="
						+ UserMainActivity.password_c + "&devid="
						+ pop_post_devid);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HH:mm:ss");
		List<DevAlarmReportDto> ldrd = new ArrayList<DevAlarmReportDto>();
		int index = 0;
		String lastymd = "";
		DevAlarmReportDto drr = new DevAlarmReportDto();
		drr.setTime_ymd("");
		drr.setIndexState(-1);
		ldrd.add(drr);

		// 解析Json数组
		String respJsonArray = ResJson.ResJosnData(resp);
		try {
			JSONArray ja = new JSONArray(respJsonArray);
			if (ja.length() > 0) {
				for (int i = 0; i < ja.length(); i++) {
					DevAlarmReportDto drd = new DevAlarmReportDto();
					// timet arrives in seconds. It is scaled to milliseconds, formatted in the
					// default time zone, and split at the dash into the yyyyMMdd part and the
					// HH:mm:ss part.
					long timet = Long.parseLong(ja.getJSONObject(i).getString(
							"timet"));
					drd.setTimet(timet);
					drd.setType(Integer.parseInt(ja.getJSONObject(i).getString(
							"type")));
					drd.setVal(Integer.parseInt(ja.getJSONObject(i).getString(
							"val")));

					timet = timet * 1000;

					Date curDate = new Date(timet);
					String str = formatter.format(curDate);
					String[] time = str.split("-");
					String ymd = time[0];
					String time_ = time[1];

					drd.setTime(time_);
					if (lastymd.equals("")) {
						lastymd = ymd;
						index = 1;
					} else if (lastymd.equals(ymd) && index == 1) {
						index = 2;
					} else if (lastymd.equals(ymd) && index != 1) {
						index = 3;
					} else {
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
				// For RecordPlay, entries with a null or empty time are dropped. This removes the
				// header and the separators, since only records get setTime. What remains goes to
				// RecordPlay's handler as message 21.
				if (LoadActivity.InActivity.equals("RecordPlay")) {
					for (int i = ldrd.size() - 1; i >= 0; i--) {
						if (ldrd.get(i).getTime() == null) {
							ldrd.remove(i);
							continue;
						} else {
							if (ldrd.get(i).getTime().equals("")) {
								ldrd.remove(i);
								continue;
							}
						}
					}
					RecordPlay.ldrd = ldrd;
					RecordPlay.VideoSurfacehandler.sendEmptyMessage(21);
				} else {
					MyDevice.ldrd = ldrd;
					handler.sendEmptyMessage(21);
				}
			} else {
				// An empty array sends 22 here but sends nothing to RecordPlay. A parse failure
				// sends nothing at all, so only pop_TimerOut's message 112 ends the wait.
				if (!LoadActivity.InActivity.equals("RecordPlay")) {
					handler.sendEmptyMessage(22);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Fetches extra data for the popup device: report info for choice 2, control switches for
	 * choice 3. A reply of 20 characters or fewer is treated as no data and is not parsed.
	 */
	public void DevInfo() {

		// 通过Get方式获取HTTP服务器数据
		String resp1 = "";
		String resp2 = "";
		devinfo = new DevInfo();
		if (pop_post_state == 2) {
			resp1 = httpService.sendGet(LoadActivity.devReportInfoUrl,
					"username=" + Uri.encode(UserMainActivity.username_c) + "&password="
							+ UserMainActivity.password_c
							+ "&devid=" + pop_post_devid);
		} else if (pop_post_state == 3) {
			resp2 = httpService.sendGet(LoadActivity.devGetCtrUrl, "username="
					+ Uri.encode(UserMainActivity.username_c) + "&password="
					+ UserMainActivity.password_c + "&devid="
					+ pop_post_devid);
		}

		if (resp1.length() > 20) {
			try {
				devinfo = new DevInfo();
				JSONObject js = new JSONObject(resp1);
				dsi = new DevStateInfo();
				pop_dev_Sver = js.getString("softver");
				pop_dev_Hver = js.getString("hardver");
				devinfo.setSoftver(js.getString("softver"));
				devinfo.setHwver(js.getString("hardver"));
				int sd_size = Integer.parseInt(js.getString("sdcardsize"));
				int sd_size_free = Integer.parseInt(js
						.getString("sdcardfreesize"));

				String sd_ds, sd_fs = "";
				// Sizes arrive in megabytes. Values under 1000 are shown with M. Larger values are
				// divided by 1024 and cut to five characters. Examples: 512 gives 512M; 15000
				// gives 14.6484375 and then 14.64G; 1000 gives 0.976G; 2048 gives 2.0G, kept whole
				// because it is only three characters.
				if (sd_size < 1000) {
					sd_ds = String.valueOf(sd_size) + "M";
				} else {
					double sd_d = sd_size / 1024.0;
					sd_ds = String.valueOf(sd_d);
					if (sd_ds.length() > 4) {
						sd_ds = String.valueOf(sd_ds.substring(0, 5)) + "G";
					} else {
						sd_ds = String.valueOf(sd_ds) + "G";
					}

				}

				if (sd_size_free < 1000) {
					sd_fs = String.valueOf(sd_size_free) + "M";
				} else {
					double sd_f = sd_size_free / 1024.0;
					sd_fs = String.valueOf(sd_f);
					if (sd_fs.length() > 4) {
						sd_fs = String.valueOf(sd_fs.substring(0, 5)) + "G";
					} else {
						sd_fs = String.valueOf(sd_fs) + "G";
					}
				}
				devinfo.setSd_size(sd_ds);
				devinfo.setSd_size_free(sd_fs);

				devinfo.setLan_ip(js.getString("lanaddr"));
				devinfo.setRtt_tcp(Integer.parseInt(js.getString("tcprtt")));
				devinfo.setReport_time(js.getString("reporttime"));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (resp2.length() > 20) {
			try {
				JSONObject js = new JSONObject(resp2);
				dsi = new DevStateInfo();
				dsi.setDevid(devid);
				dsi.setNightmode(js.getInt("nightmode"));
				dsi.setIsmirrorHorizontal(js.getInt("ismirrorHorizontal"));
				dsi.setIsmirrorVertical(js.getInt("ismirrorVertical"));
				dsi.setIsblackandwhite(js.getInt("nightmode"));
				dsi.setLED(js.getInt("led"));
				dsi.setAudio(js.getInt("audio"));
				dsi.setVideo(js.getInt("video"));
				dsi.setMove(js.getInt("move"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Choice 2 reports back with 1002 whether or not parsing succeeded. Choice 3 reports 1003
		// only for a usable reply; otherwise the request waits for the timeout.
		if (pop_post_state == 2) {
			handler.sendEmptyMessage(1002);
		} else if (pop_post_state == 3) {
			if (resp2.length() > 20) {
				handler.sendEmptyMessage(1003);
			}
		}
	}

	/**
	 * Removes the shared device for the current user by sending the user's own name as touser.
	 * State 1 leads to message 103; any other state, or a reply that is not JSON, leads to 104.
	 */
	public void Del_ShareDev() {
		String resp = httpService.sendGet(LoadActivity.deldevice,
				"username=" + Uri.encode(UserMainActivity.username_c) + "&password="
						+ UserMainActivity.password_c + "&devid="
						+ pop_post_devid + "&touser="
						+ Uri.encode(UserMainActivity.username_c));
		try {
			JSONObject jsonObject = new JSONObject(resp);
			int state = jsonObject.getInt("state");
			if (state == 1) {
				handler.sendEmptyMessage(103);
			} else {
				handler.sendEmptyMessage(104);
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(104);
			e.printStackTrace();
		}

	}

	/**
	 * Timer for UpdateImageTask. Messages 5 and 9 cancel it, and message 5 replaces it.
	 */
	public static Timer UpDateImgae = new Timer();
	public static Timer KeepAlive = new Timer();

	public static Timer PullListTime;
	public static int WIFIconnet = 0;

	/**
	 * Created by the first message 1 and rebuilt by messages 3 and 8. It stays null until then,
	 * which is why message 6 wraps its call in a try.
	 */
	public static DevPullListViewAdapter devPullListViewAdapter = null;
	int frist = 0;
	public static Timer Devtimer;
	public static int DelState = 0;

	/**
	 * Device id whose thumbnail UpdateImageTask fetches on its next pass even when the normal
	 * conditions fail. While it is non-empty, the normal fetches are skipped; it is cleared once
	 * its entry is reached.
	 */
	public static String ResDid = "";

	/**
	 * Device id that message 3 scrolls to after a binding flow. A null or empty value skips the
	 * search.
	 */
	public static String bindDevid;

	/**
	 * Device id that message 11 removes from the list.
	 */
	public static String DelBindDevid;

	/**
	 * The ticksize value from the recording reply. In messages 21 and 22, "0" selects the first
	 * toast.
	 */
	String tick_size;

	/**
	 * Index of the bound device found by message 3. It is kept in a field so that the posted
	 * Runnable can read it.
	 */
	public static int selectedPosition = -1;

	// 弹出菜单开始
	public static int pop_post_state = 0;
	/**
	 * Device chosen in the popup menu. The popup request tasks read these two values, and so do
	 * the screens those requests open.
	 */
	public static String pop_post_devid = "";

	public static String pop_post_devname = "";

	public static String pop_dev_isbind = "";
	public static int pop_dev_is_live = 0;
	/**
	 * The popup device's ds value. A value of 1 makes message 101 go through a server request
	 * whatever the choice is.
	 */
	public static int pop_dev_ds = 0;
	LinearLayout share_bg, add_bg;
	/**
	 * Timer for LoadDev, started by the refresh button and by message 103. Message 1 cancels it
	 * when restate is 1, and message 12 cancels it in any case.
	 */
	public static Timer PostTimer;
	/**
	 * pop_post runs one pop_PostTimer request, and pop_out holds its six-second pop_TimerOut.
	 * Whichever result message arrives first cancels both.
	 */
	Timer pop_post, pop_out;
	public static Timer CheckTimer;
	/**
	 * Set by paly_record from the recording reply, and 0 when there are no recordings.
	 */
	public static long start_time;

	public static int pop_post_AlarmCount;

	/**
	 * Filled by DevInfo for choice 2. Message 101 resets it to an empty DevInfo before it opens
	 * GetDevInfo directly.
	 */
	public static DevInfo devinfo = new DevInfo();
	public static int devisLive;
	public static String devname;
	public static String devid;
	public static String pop_dev_Hver;
	public static String pop_dev_Sver;
	/**
	 * Control-switch state parsed by DevInfo for choice 3.
	 */
	public static DevStateInfo dsi;
	int devState = 0;

	/**
	 * The play target read by message 200.
	 */
	public static String playAddr;
	public static int playDevIsLive;
	public static String playDevIsbind;
	public static String playDevName;
	public static String playDevid;
	public static String playPid;
	public static int playPort;

	/**
	 * Prepares a live share. It builds a pid with LoadActivity.dsApi, registers it through the
	 * sharelivetowx request, and loads the device's cached thumbnail. Message 43 is sent only when
	 * the pid is non-empty and the reply's state is 1; in any other case pop_TimerOut ends the
	 * wait.
	 */
	public void get_tmp_id() {
		resp = "";
		tmp_id = LoadActivity.dsApi.MakeLivePid(UserMainActivity.username_c,
				UserMainActivity.password_c, pop_post_devid);
		String resp = httpService.sendGet(
				LoadActivity.sharelivetowx,
				"username=" + Uri.encode(UserMainActivity.username_c) + "&password="
						+ UserMainActivity.password_c + "&devid="
						+ pop_post_devid + "&pid=" + tmp_id);
		try {
			JSONObject jsonObject = new JSONObject(resp);
			// This is the same path UpdateImageTask writes to: the external cache directory plus
			// the device id.
			File file = new File(context.getExternalCacheDir(), pop_post_devid);
			if (file.exists()) {
				try {
					FileInputStream fis = new FileInputStream(file);
					// available() is used as the file length, so the whole cached file is read
					// with one call.
					byte[] b = new byte[fis.available()];
					fis.read(b);
					ByteArrayInputStream iso = new ByteArrayInputStream(b);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = false;
					options.inSampleSize = 1;
					// RGB_565 uses half the memory per pixel of ARGB_8888 and keeps no alpha
					// channel, which the thumbnail does not need.
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					Bitmap bitmap = BitmapFactory
							.decodeStream(iso, null, options);
					fis.close();
					iso.close();
					thumbByteData = compressImage(bitmap);
				} catch (MalformedURLException e) {
				} catch (IOException e) {

				}
			}

			if (!tmp_id.equals("")) {
				if (jsonObject.getInt("state") == 1) {
					handler.sendEmptyMessage(43);
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Shows the share popup centred over dev_bg. The listeners are set again each time the popup
	 * is shown, replacing the previous ones.
	 */
	public void show_share_pop() {
		ImageView wx_share = (ImageView) dev_share.findViewById(R.id.wx);
		ImageView ds_share = (ImageView) dev_share.findViewById(R.id.ds);

		dev_share.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_in));
		popupWindow.showAtLocation((View) findViewById(R.id.dev_bg), Gravity.CENTER,
				0, 0);
		ds_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				Intent intent = new Intent();
				intent.setClass(MyDevice.this, ShareToUser.class);
				Bundle bundle = new Bundle();
				bundle.putString("devName", pop_post_devname);
				bundle.putString("devId", pop_post_devid);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		wx_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Choice 4 must be set before pop_PostTimer runs, because it is what selects
				// get_tmp_id.
				pop_post_state = 4;
				pop_post = new Timer();
				pop_post.schedule(new pop_PostTimer(), 0);
				showRoundProcessDialog(MyDevice.this, R.layout.loading2);
			}
		});

	}

	/**
	 * Confirmation dialog for message 102. dialogState tracks whether the dialog is on screen and
	 * is reset both by the buttons and by the dismiss listener. OK closes the dialog, starts
	 * pop_PostTimer and shows the loading dialog. Back works only while no loading dialog is
	 * shown.
	 */
	public void show_del_pop(String tit) {
		deldialog = new Dialog(MyDevice.this, R.style.dialog);
		deldialog.show();
		dialogState = 1;
		deldialog.setCanceledOnTouchOutside(false);
		Window window = deldialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.delalert, null);
		window.setContentView(view, new LayoutParams(LoadActivity.width / 3 * 2,
				LoadActivity.width / 3));
		TextView del_ok = (TextView) deldialog.findViewById(R.id.ok);
		TextView del_back = (TextView) deldialog.findViewById(R.id.back);
		TextView de_title = (TextView) deldialog.findViewById(R.id.deltitle);
		de_title.setText(tit);
		del_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop_post = new Timer();
				pop_post.schedule(new pop_PostTimer(), 0);
				deldialog.dismiss();
				dialogState = 0;
				showRoundProcessDialog(MyDevice.this, R.layout.loading2);
			}
		});

		del_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mDialogState == 0) {
					deldialog.dismiss();
					dialogState = 0;
				}
			}
		});

		deldialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogState = 0;
			}
		});
	}

	Bitmap z_map, m_map;
	ImageView ds_z, ds_m;

	/**
	 * Shows the add-device popup with its two binding choices. Each choice starts its flow for a
	 * result with request code 0.
	 */
	public void show_add_dev_pop() {
		z_map = LoadActivity.readBitMap(context, R.drawable.ds_z);
		m_map = LoadActivity.readBitMap(context, R.drawable.ds_m);
		ds_z = (ImageView) add_dev_view.findViewById(R.id.ds_z);
		ds_m = (ImageView) add_dev_view.findViewById(R.id.ds_m);
		TextView exit_add = (TextView) add_dev_view.findViewById(R.id.exit_add);
		LinearLayout add_dev_bg = (LinearLayout) add_dev_view
				.findViewById(R.id.add_dev_bg);
		// An alpha of 190 out of 255 makes the popup background about 75 percent opaque over the
		// screen behind it.
		add_dev_bg.getBackground().setAlpha(190);

		add_dev_view.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fade_in));
		add_dev_pop.showAtLocation((View) findViewById(R.id.dev_bg), Gravity.CENTER,
				0, 0);

		ds_z.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add_dev_pop.dismiss();
				Intent intent = new Intent();
				intent.setClass(MyDevice.this, NewWifiCode.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
				getParent().overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		ds_m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add_dev_pop.dismiss();
				Intent intent = new Intent();
				intent.setClass(MyDevice.this, bind_ds_m_one.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
				getParent().overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

		exit_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				add_dev_pop.dismiss();
			}
		});
	}

	String resp = new String();
	/**
	 * Tags a share request with the type prefix followed by the current time in milliseconds, e.g.
	 * appdata plus the millisecond count. A null type gives the number alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	Context context;

	/**
	 * Live id built by get_tmp_id and sent in the share message's extInfo.
	 */
	String tmp_id = new String();

	/**
	 * Asks the server about recordings for the popup device, then builds the alarm list. State "1"
	 * keeps start_time and ticksize, and forces start_time to 0 when ticksize is "0". State "-1"
	 * is handled as no recordings. The state must be a JSON string: a number fails the cast, the
	 * exception is caught, and only the timeout answers.
	 */
	public void paly_record() {
		ldrd = new ArrayList<DevAlarmReportDto>();
		// 通过Get方式获取HTTP服务器数据
		String resp = httpService.sendGet(
				LoadActivity.devTFRrcordUrl,
				"username=" + Uri.encode(UserMainActivity.username_c) + "&password="
						+ UserMainActivity.password_c + "&devid="
						+ pop_post_devid);

		try {
			JSONObject jsonObj = new JSONObject(resp);
			if (((String) jsonObj.get("state")).equals("1")) {
				start_time = Long.parseLong(jsonObj.getString("start_time"));
				tick_size = jsonObj.getString("ticksize");
				getDevAlarmReportList();

				if (tick_size.equals("0")) {
					start_time = 0;
				}
			} else if (((String) jsonObj.get("state")).equals("-1")) {
				tick_size = "0";
				start_time = 0;
				getDevAlarmReportList();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the full device list on a timer thread and builds new entries, each with a sort
	 * letter. The merge into dataArray is then posted to the main thread. A parse or network error
	 * is only printed, so no message 1 follows, and an armed timeout closes the dialog.
	 */
	public void getDevList() {
		try {
			// 建立拼音解析器
			CharacterParser characterParser = new CharacterParser();
			// 通过Get方式获取HTTP服务器数据
			String resp = httpService.sendGet(LoadActivity.devListUrl,
					"username=" + Uri.encode(UserMainActivity.username_c) + "&password="
							+ UserMainActivity.password_c);
			// 解析Json数组
			String respJsonArray = ResJson.ResJosnData(resp);
			JSONArray ja = new JSONArray(respJsonArray);
			List<ImageAndText> respdataArray = new ArrayList<ImageAndText>();

			for (int i = 0; i < ja.length(); i++) {

				ImageAndText iat = new ImageAndText();
				iat.setDevid(ja.getJSONObject(i).getString("devid"));
				iat.setDs(ja.getJSONObject(i).getInt("ds"));
				iat.setSs(ja.getJSONObject(i).getInt("ss"));
				iat.setSoftver(ja.getJSONObject(i).getString("softver"));
				iat.setHardver(ja.getJSONObject(i).getString("hardver"));
				iat.setIsbind(ja.getJSONObject(i).getString("userright"));

				String devname = ja.getJSONObject(i).getString("devname");
				// 将后台json字符串的汉字进行转化
				devname = URLDecoder.decode(devname, "utf-8");

				iat.setDevName(devname);

				// 汉字转换成拼音

				String pinyin = characterParser.getSelling(devname);
				// The sort letter is the upper-cased first pinyin letter when it is A to Z, and #
				// otherwise. Examples: pinyin starting with b gives B, pinyin starting with 1
				// gives #, and empty pinyin gives #.
				String pinyin_sortLetters = "";
				if (pinyin.length() > 0) {
					String sortString = pinyin.substring(0, 1).toUpperCase();
					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						pinyin_sortLetters = sortString.toUpperCase();
					} else {
						pinyin_sortLetters = "#";
					}
				} else {
					pinyin_sortLetters = "#";

				}
				iat.setSortLetters(pinyin_sortLetters);
				respdataArray.add(iat);
			}

			// The merge and sort run on the main thread, where the adapter reads the list.
			handler.post(new Runnable() {
				public void run() {
					// The reply is merged into dataArray keyed on devid plus userright, so one device
					// listed with two rights counts as two entries. An empty local list takes the reply
					// into the same list, which the adapter holds. Equal sizes: fields are copied onto
					// each matching entry. Local list longer: entries whose pair is gone are dropped, or
					// everything is cleared on an empty reply. Local list shorter: reply entries with a
					// new pair are appended.
					if (dataArray == null) {
						dataArray = respdataArray;
					} else if (dataArray.size() == 0) {
						dataArray.addAll(respdataArray);
					} else {
						if (dataArray.size() == respdataArray.size()) {
							for (int i = 0; i < respdataArray.size(); i++) {
								for (int j = 0; j < respdataArray.size(); j++) {
									if (respdataArray.get(i).getDevid()
											.equals(dataArray.get(j).getDevid())
											&& respdataArray.get(i).getIsbind()
													.equals(dataArray.get(j).getIsbind())) {
										dataArray.get(j).setPid(
												respdataArray.get(i).getPid());
										dataArray.get(j).setIsbind(
												respdataArray.get(i).getIsbind());
										dataArray.get(j).setIsLive(
												respdataArray.get(i).getIsLive());
										dataArray.get(j).setDevName(
												respdataArray.get(i).getDevName());
										dataArray.get(j).setVisitUser(
												respdataArray.get(i).getVisitUser());
										dataArray.get(j).setSoftver(
												respdataArray.get(i).getSoftver());
										dataArray.get(j).setHardver(
												respdataArray.get(i).getHardver());
									}
								}
							}
						} else if (dataArray.size() > respdataArray.size()) {
							if (respdataArray.size() == 0) {
								dataArray.removeAll(dataArray);
							} else {
								List<ImageAndText> deldataArray = new ArrayList<ImageAndText>();
								for (int i = 0; i < dataArray.size(); i++) {
									boolean change = false;
									for (int j = 0; j < respdataArray.size(); j++) {
										if (dataArray.get(i).getDevid()
												.equals(respdataArray.get(j).getDevid())
												&& dataArray.get(i).getIsbind()
														.equals(respdataArray.get(j)
																.getIsbind())) {
											change = true;
										}
									}
									if (!change) {
										deldataArray.add(dataArray.get(i));
									}
								}

								for (int k = 0; k < deldataArray.size(); k++) {
									dataArray.remove(deldataArray.get(k));
								}
							}
						} else if (dataArray.size() < respdataArray.size()) {
							List<ImageAndText> adddataArray = new ArrayList<ImageAndText>();
							for (int i = 0; i < respdataArray.size(); i++) {
								boolean change = false;
								for (int j = 0; j < dataArray.size(); j++) {
									if (respdataArray.get(i).getDevid()
											.equals(dataArray.get(j).getDevid())
											&& respdataArray.get(i).getIsbind()
													.equals(dataArray.get(j).getIsbind())) {
										change = true;
									}
								}
								if (!change) {
									adddataArray.add(respdataArray.get(i));
								}
							}

							for (int k = 0; k < adddataArray.size(); k++) {
								dataArray.add(adddataArray.get(k));
							}
						} else if (dataArray.size() == respdataArray.size()) {
							for (int i = 0; i < respdataArray.size(); i++) {
								for (int j = 0; j < dataArray.size(); j++) {
									if (respdataArray.get(i).getDevid()
											.equals(dataArray.get(j).getDevid())
											&& respdataArray.get(i).getIsbind()
													.equals(dataArray.get(j).getIsbind())) {
										dataArray.get(j).setPid(
												respdataArray.get(i).getPid());
										dataArray.get(j).setIsbind(
												respdataArray.get(i).getIsbind());
										dataArray.get(j).setIsLive(
												respdataArray.get(i).getIsLive());
										dataArray.get(j).setDevName(
												respdataArray.get(i).getDevName());
										dataArray.get(j).setVisitUser(
												respdataArray.get(i).getVisitUser());
										dataArray.get(j).setSoftver(
												respdataArray.get(i).getSoftver());
										dataArray.get(j).setHardver(
												respdataArray.get(i).getHardver());
									}
								}
							}
						}
					}
					// The list is sorted here, then again in message 1 before the view is refreshed.
					Collections.sort(dataArray, pinyinComparator);// 首字母排序
					// Message 1 closes the load's dialog and timers and shows the result.
					handler.sendEmptyMessage(1);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	int DevOnlineState = 0;

	/**
	 * Updates ss and ds in place for each list entry whose devid appears in the online-state
	 * reply. Entries missing from the reply keep their old values. Message 6 then re-sorts and
	 * redraws the list.
	 */
	public void getDevOnlineState() {
		try {
			CharacterParser characterParser = new CharacterParser();
			// 通过Get方式获取HTTP服务器数据
			String resp = httpService.sendGet(LoadActivity.devOnlieUrl,
					"username=" + Uri.encode(UserMainActivity.username_c) + "&password="
							+ UserMainActivity.password_c);
			// 解析Json数组
			String respJsonArray = ResJson.ResJosnData(resp);
			JSONArray ja = new JSONArray(respJsonArray);
			for (int i = 0; i < ja.length(); i++) {
				for (int j = 0; j < dataArray.size(); j++) {
					if (ja.getJSONObject(i).getString("devid")
							.equals(dataArray.get(j).getDevid())) {
						dataArray.get(j).setSs(
								ja.getJSONObject(i).getInt("ss"));
						dataArray.get(j).setDs(
								ja.getJSONObject(i).getInt("ds"));
					}
				}
			}

			handler.sendEmptyMessage(6);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Alarm badges for online devices (ss 1). The first count seen for a device is saved in
	 * LoadActivity.settings as its baseline and shows 0. Later polls show the count minus that
	 * baseline. Example: a baseline of 10 and a reply of 14 show 4 and record 14 as the latest
	 * count. Message 6 is sent once per reply entry.
	 */
	public void getDevAlarmCount() {
		// 通过Get方式获取HTTP服务器数据
		String resp = httpService.sendGet(LoadActivity.devalarmconuttUrl, "username="
				+ Uri.encode(UserMainActivity.username_c) + "&password="
				+ UserMainActivity.password_c);

		try {
			// 解析Json数组
			String respJsonArray = ResJson.ResJosnData(resp);
			JSONArray ja = new JSONArray(respJsonArray);
			for (int i = 0; i < ja.length(); i++) {
				for (int j = 0; j < dataArray.size(); j++) {
					if (ja.getJSONObject(i).getString("devid")
							.equals(dataArray.get(j).getDevid())
							&& dataArray.get(j).getSs() == 1) {
						int count = Integer.parseInt(ja.getJSONObject(i)
								.getString("count"));
						int outCount = LoadActivity.settings.getInt(dataArray
								.get(j).getDevid(), -1);
						if (outCount == -1) {
							dataArray.get(j).setShowAlarmConut(0);
							dataArray.get(j).setLastAlarmConut(0);
							LoadActivity.settings
									.edit()
									.putInt(dataArray.get(j).getDevid(), count)
									.commit();
							LoadActivity.settings.edit().apply();
						} else {
							dataArray.get(j).setShowAlarmConut(count - outCount);
							dataArray.get(j).setLastAlarmConut(count);
						}
					}
				}
				handler.sendEmptyMessage(6);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// -------------压缩图片开始------------------
	private byte[] compressImage(Bitmap image) {
		// 获取bitmap
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Starting at quality 100, each pass recompresses at the current quality and lowers it by
		// 10 while the result is over 30 KB, stopping at the latest after quality 0. The size test
		// uses whole kilobytes, so up to 31743 bytes counts as 30 and stops the loop. Example: a
		// 40 KB image is redone at 100, then at 90, 80 and so on until it fits.
		int options = 100;
		// 循环判断图片压缩之后是否大于30K,不大于就不进行下面操作了
		while (baos.toByteArray().length / 1024 > 30 && options >= 0) {
			// 重置类，用于下次压缩
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		// 将压缩之后的bos转换成输入流操作
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// Copies the final buffer into the array that is returned.
		byte[] s = new byte[isBm.available()];
		isBm.read(s, 0, s.length);
		return s;
	}

	// -------------压缩图片结束--------------------

	/**
	 * 释放资源
	 */
	@Override
	public void onDestroy() {
		// Clears the button images and the window background, then stops the three-second poll.
		add.setImageBitmap(null);
		add_dev.setImageBitmap(null);
		this.getWindow().setBackgroundDrawable(null);
		mDialog = null;
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * 释放图片资源
	 * 
	 * @param imageView
	 */
	public static void releaseImageViewResouce(ImageView imageView) {
		// Recycles the bitmap behind a BitmapDrawable, once only. The ImageView must not draw it
		// afterwards, because drawing a recycled bitmap throws.
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
				Bitmap bitmap = bitmapDrawable.getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}

	class MyTask extends TimerTask {

		@Override
		public void run() {

			// Polling step, run every three seconds. The first run loads the full list, and later
			// runs only refresh online state; alarm counts are refreshed on each run.
			// DevOnlineState becomes 1 whether or not getDevList succeeded, because getDevList
			// catches its own errors.
			if (DevOnlineState == 0) {
				getDevList();
				DevOnlineState = 1;
			} else if (DevOnlineState == 1) {
				getDevOnlineState();
			}
			getDevAlarmCount();
		}

	}

	// 加载设备列表超时
	class TimerOut extends TimerTask {

		/**
		 * Fires six seconds after LoadDev or pull_List started, unless a newer load has replaced
		 * the timer. Message 12 then closes the dialog and the refresh spinner.
		 */
		@Override
		public void run() {
			DevPostState = 0;
			handler.sendEmptyMessage(12);
		}

	}

	class LoadDev extends TimerTask {

		@Override
		public void run() {
			// A fresh timeout is armed before the blocking request, so even a hung call ends the
			// wait.
			out.cancel();
			out = new Timer();
			out.schedule(new TimerOut(), 6000);
			getDevList();
		}
	}

	class pop_PostTimer extends TimerTask {

		/**
		 * Runs the popup request chosen by pop_post_state: 1 for recordings and alarms, 2 and 3
		 * for DevInfo, 4 for the live share id, 5 for removing a shared device. Any other value
		 * runs nothing, and only the timeout follows. The six-second pop_TimerOut is armed before
		 * the blocking call.
		 */
		@Override
		public void run() {
			DevPostState = 1;
			pop_out = new Timer();
			pop_out.schedule(new pop_TimerOut(), 6000);

			switch (pop_post_state) {
			case 1:
				paly_record();
				break;
			case 2:
				DevInfo();
				break;
			case 3:
				DevInfo();
				break;
			case 4:
				get_tmp_id();
				break;
			case 5:
				Del_ShareDev();
				break;
			}

		}

	}

	// 弹出菜单项超时
	class pop_TimerOut extends TimerTask {

		@Override
		public void run() {
			// Ends a popup request that has not answered within six seconds. Message 112 closes
			// the dialog and shows a toast.
			DevPostState = 0;
			handler.sendEmptyMessage(112);
		}

	}

	class UpdateImageTask extends TimerTask {
		@Override
		public void run() {
			// One pass over the list that fetches thumbnails into the external cache directory,
			// one file per devid, for get_tmp_id to read later. An entry is fetched when the list
			// has child views, its ss is 1 and no ResDid is pending, or when it is the ResDid
			// device. A 100 ms sleep separates entries, and each written file sends message 9.
			try {
				String resp = new String();
				for (int l = 0; l < dataArray.size(); l++) {
					String did = dataArray.get(l).getDevid();
					int isLive = dataArray.get(l).getSs();
					Thread.sleep(100);
					int i = list.getChildCount();
					if (i > 0 && isLive == 1 && ResDid.equals("")) {
						try {
							byte[] s = httpImage
									.sendGet(LoadActivity.devThumbUrl,
											"username="
													+ Uri.encode(UserMainActivity.username_c)
													+ "&password="
													+ UserMainActivity.password_c
													+ "&devid=" + did);
							if (s.length > 0) {
								if (!getExternalCacheDir().exists()) {
									getExternalCacheDir().mkdir();
								}
								File file = new File(getExternalCacheDir(),
										did);
								OutputStream os = new FileOutputStream(file);
								os.write(s);
								os.close();
								handler.sendEmptyMessage(9);
							}

						} catch (Exception e) {

						}
					} else if (ResDid.equals(did)) {
						ResDid = "";
						try {
							byte[] s = httpImage.sendGet(
									LoadActivity.devThumbUrl,
									"username="
											+ Uri.encode(UserMainActivity.username_c)
											+ "&password="
											+ UserMainActivity.password_c
											+ "&devid=" + did);
							if (s.length > 0) {
								if (!getExternalCacheDir().exists()) {
									getExternalCacheDir().mkdir();
								}
								File file = new File(
										getExternalCacheDir(), did);
								OutputStream os = new FileOutputStream(
										file);
								os.write(s);
								os.close();
								handler.sendEmptyMessage(9);
							}

						} catch (Exception e) {
							// A failed ResDid fetch ends the whole pass, while a failed normal
							// fetch only skips that entry.
							return;
						}
					}
				}
			} catch (InterruptedException e) {

			}
		}
	}

	class reLogin extends TimerTask {

		@Override
		public void run() {
			// Marks the re-login as running, then calls GetAllServerAddress.getAllAddress on this
			// timer thread.
			ReloginState = 1;

			GetAllServerAddress.getAllAddress();
		}
	}

	class ReLoginTimerOut extends TimerTask {

		@Override
		public void run() {
			// Runs six seconds after message 19 unless it was cancelled first. Message 20 then
			// restarts the attempt.
			handler.sendEmptyMessage(20);
		}
	}

	class UpdateListTask extends TimerTask {
		@Override
		public void run() {
			// Uses the same fetch and sort letters as getDevList and is started by message 4. The
			// merge differs: an empty local list is replaced by the reply list object instead of
			// being filled, which is why message 3, sent at the end, builds a new adapter.
			try {
				// 建立拼音解析器
				CharacterParser characterParser = new CharacterParser();
				// 通过Get方式获取HTTP服务器数据
				String resp = httpService.sendGet(
						LoadActivity.devListUrl,
						"username=" + Uri.encode(UserMainActivity.username_c)
								+ "&password="
								+ UserMainActivity.password_c);
				// 解析Json数组
				String respJsonArray = ResJson.ResJosnData(resp);
				JSONArray ja = new JSONArray(respJsonArray);

				List<ImageAndText> respdataArray = new ArrayList<ImageAndText>();
				for (int i = 0; i < ja.length(); i++) {
					ImageAndText iat = new ImageAndText();
					iat.setDevid(ja.getJSONObject(i).getString("devid"));
					iat.setDs(ja.getJSONObject(i).getInt("ds"));
					iat.setSs(ja.getJSONObject(i).getInt("ss"));

					iat.setSoftver(ja.getJSONObject(i).getString("softver"));
					iat.setHardver(ja.getJSONObject(i).getString("hardver"));
					iat.setIsbind(ja.getJSONObject(i).getString("userright"));

					String devname = ja.getJSONObject(i).getString("devname");
					// 将后台json字符串的汉字进行转化
					devname = URLDecoder.decode(devname, "utf-8");

					iat.setDevName(devname);
					// 汉字转换成拼音
					String pinyin = characterParser.getSelling(devname);
					// An empty pinyin leaves sortString empty, which fails the A-to-Z test and
					// gives #, the same result getDevList produces.
					String sortString = "";
					if (pinyin.length() > 0) {
						sortString = pinyin.substring(0, 1).toUpperCase();
					}
					// 正则表达式，判断首字母是否是英文字母
					String pinyin_sortLetters = "";
					if (sortString.matches("[A-Z]")) {
						pinyin_sortLetters = sortString.toUpperCase();
					} else {
						pinyin_sortLetters = "#";
					}
					iat.setSortLetters(pinyin_sortLetters);
					respdataArray.add(iat);
				}

				// The merge and sort run on the main thread, where the adapter reads the list.
				handler.post(new Runnable() {
					public void run() {
						// Entries are matched on devid plus userright. Matched entries have their
						// fields copied, entries whose pair is gone are dropped, and new pairs are
						// appended.
						if (dataArray == null || dataArray.size() == 0) {
							dataArray = respdataArray;
						} else {
							if (dataArray.size() == respdataArray.size()) {
								for (int i = 0; i < respdataArray.size(); i++) {
									for (int j = 0; j < respdataArray.size(); j++) {
										if (respdataArray.get(i).getDevid()
												.equals(dataArray.get(j).getDevid())
												&& respdataArray.get(i).getIsbind()
														.equals(dataArray.get(j)
																.getIsbind())) {
											dataArray.get(j).setPid(
													respdataArray.get(i).getPid());
											dataArray.get(j).setIsbind(
													respdataArray.get(i).getIsbind());
											dataArray.get(j).setIsLive(
													respdataArray.get(i).getIsLive());
											dataArray.get(j).setDevName(
													respdataArray.get(i).getDevName());
											dataArray.get(j).setVisitUser(
													respdataArray.get(i).getVisitUser());
											dataArray.get(j).setSoftver(
													respdataArray.get(i).getSoftver());
											dataArray.get(j).setHardver(
													respdataArray.get(i).getHardver());
										}
									}
								}
							} else if (dataArray.size() > respdataArray.size()) {
								if (respdataArray.size() == 0) {
									dataArray.removeAll(dataArray);
								} else {
									List<ImageAndText> deldataArray = new ArrayList<ImageAndText>();
									for (int i = 0; i < dataArray.size(); i++) {
										boolean change = false;
										for (int j = 0; j < respdataArray.size(); j++) {
											if (dataArray.get(i).getDevid()
													.equals(respdataArray.get(j)
															.getDevid())
													&& dataArray
															.get(i)
															.getIsbind()
															.equals(respdataArray
																	.get(j).getIsbind())) {
												change = true;
											}
										}
										if (!change) {
											deldataArray.add(dataArray.get(i));
										}
									}

									for (int k = 0; k < deldataArray.size(); k++) {
										dataArray.remove(deldataArray.get(k));
									}
								}
							} else if (dataArray.size() < respdataArray.size()) {
								List<ImageAndText> adddataArray = new ArrayList<ImageAndText>();
								for (int i = 0; i < respdataArray.size(); i++) {
									boolean change = false;
									for (int j = 0; j < dataArray.size(); j++) {
										if (respdataArray.get(i).getDevid()
												.equals(dataArray.get(j).getDevid())
												&& respdataArray
														.get(i)
														.getIsbind()
														.equals(dataArray.get(j)
																.getIsbind())) {
											change = true;
										}
									}
									if (!change) {
										adddataArray.add(respdataArray.get(i));
									}
								}

								for (int k = 0; k < adddataArray.size(); k++) {
									dataArray.add(adddataArray.get(k));
								}
							} else if (dataArray.size() == respdataArray.size()) {
								for (int i = 0; i < respdataArray.size(); i++) {
									for (int j = 0; j < dataArray.size(); j++) {
										if (respdataArray.get(i).getDevid()
												.equals(dataArray.get(j).getDevid())
												&& respdataArray.get(i).getIsbind()
														.equals(dataArray.get(j)
																.getIsbind())) {
											dataArray.get(j).setPid(
													respdataArray.get(i).getPid());
											dataArray.get(j).setIsbind(
													respdataArray.get(i).getIsbind());
											dataArray.get(j).setIsLive(
													respdataArray.get(i).getIsLive());
											dataArray.get(j).setDevName(
													respdataArray.get(i).getDevName());
											dataArray.get(j).setVisitUser(
													respdataArray.get(i).getVisitUser());
											dataArray.get(j).setSoftver(
													respdataArray.get(i).getSoftver());
											dataArray.get(j).setHardver(
													respdataArray.get(i).getHardver());
										}
									}
								}
							}
						}
						Collections.sort(dataArray, pinyinComparator);// 首字母排序
						handler.sendEmptyMessage(3);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class pull_List extends TimerTask {

		@Override
		public void run() {
			// Pull-to-refresh load, run from PullListTime with the same steps as LoadDev. Message
			// 1 then calls onRefreshComplete.
			out.cancel();
			out = new Timer();
			out.schedule(new TimerOut(), 6000);
			getDevList();
		}

	}

	/**
	 * Sends message 14 to LoadActivity's handler, then cancels removeLoadbg.
	 */
	class reMoveLoadbg extends TimerTask {

		@Override
		public void run() {
			// Failures are ignored, e.g. when removeLoadbg was never created.
			try {
				LoadActivity.handler.sendEmptyMessage(14);
				removeLoadbg.cancel();
			} catch (Exception e) {
			}

		}
	}
}
