/*
 * Lets the user pick one of a device's input channels. On open, the screen fetches the channel
 * list (request 1) and shows it in a ListView. Tapping a channel whose name differs from the
 * current devName sends a switch request (request 2). Each request shows a modal dialog and runs
 * on a Timer thread, where PostTimer picks GetChannel or ChangeChannel from the shared request
 * field, while TimerOut posts code 12 after 6 s. The handler turns the codes into UI changes: 1
 * means the list has loaded, 99 and 100 mean the switch succeeded or failed, 12 is the timeout,
 * and 6 and 7 handle the result of a delete.
 */
package com.ds.setPut;

import android.net.Uri;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ds.activitylist.PublicWay;
import com.ds.dto.InputChannelInfoDto;
import com.ds.suppot.ResJson;
import com.ds.suppot.ShowToast;
import com.ds.suppot.httpService;
import com.ds.userTab.MyDevice;
import com.ds.userTab.Set_Put;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.SaveActivity;
import com.qualeno.cn.UserMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelChange extends SaveActivity {

	private ImageView button_logoff;
	public static Handler handler;
	ImageView failres;
	Context context;
	LinearLayout noinfo, hasinfo;
	/**
	 * Set to 1 while deldialog is showing; both back paths dismiss the dialog before leaving.
	 */
	public static int dialogState = 0;
	private ListView list;
	ChannleSetAdapter adapter;
	/**
	 * GetChannel replaces this static list with a new ArrayList, so the code-1 branch builds a new
	 * adapter around it instead of only notifying the old one.
	 */
	public static List<InputChannelInfoDto> inputChannelInfoDto = new ArrayList<InputChannelInfoDto>();
	public static String devid = new String();
	public static String devName = new String();
	/**
	 * Selects the work PostTimer does: 1 fetches the channels and 2 switches the channel. It is
	 * read when the task runs, so it must be set before scheduling.
	 */
	public static int request = 0;
	private AlertDialog mDialog;
	/**
	 * Set to 1 while mDialog is showing. It guards every dismiss and blocks the retry button
	 * during a request.
	 */
	private int mDialogState = 0;
	int DevPostState = 0;
	Timer PostTimer = new Timer();
	Timer out = new Timer();
	Dialog deldialog;
	public static String DevParam = "";
	public static int status = -1;
	/**
	 * Set by the back button so that a second tap cannot call finish again; onCreate resets it
	 * because it is static.
	 */
	public static int backState = 0;
	/**
	 * These hold the tapped channel from the click until ChangeChannel sends it, and on success
	 * the name becomes the new devName.
	 */
	String changechannelname = "";
	int channelnum = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.channelchange);
		backState = 0;
		findViews();
		setListensers();
		noinfo.setVisibility(View.GONE);
		hasinfo.setVisibility(View.VISIBLE);
		context = this;
		PublicWay.activityList.add(this);
		// Marks this screen as current in LoadActivity.InActivity; both back paths set it back to
		// "Set_Put".
		LoadActivity.InActivity = "ChannelChange";

		Bundle bundle = this.getIntent().getExtras();
		devid = new String();
		devid = bundle.getString("devId");
		devName = bundle.getString("devName");
		list = (ListView) findViewById(R.id.list);
		// This adapter is not attached to the list until the first code-1 message.
		adapter = new ChannleSetAdapter(ChannelChange.this, inputChannelInfoDto, list);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {

				} else if (msg.what == 1) {
					// Only results that arrive while the request is still in flight are applied,
					// so a list that arrives after the timeout is dropped.
					if (DevPostState == 1) {
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						if (mDialogState == 1) {
							mDialog.dismiss();
							mDialog = null;
							mDialogState = 0;
						}
						adapter = new ChannleSetAdapter(ChannelChange.this, inputChannelInfoDto, list);
						list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						noinfo.setVisibility(View.GONE);
						hasinfo.setVisibility(View.VISIBLE);
					}
				} else if (msg.what == 6) {
					if (DevPostState == 1) {
						DevPostState = 0;
						out.cancel();
						PostTimer.cancel();
						if (mDialogState == 1) {
							mDialog.dismiss();
							mDialogState = 0;
						}
						ShowToast.Show(context, "删除失败");
					}
				} else if (msg.what == 7) {
					// The delete succeeded. If delname is the logged-in user and delstatus is 1,
					// the screen closes and notifies MyDevice (11) and Set_Put (0); otherwise it
					// reloads the channel list with request 1.
					if (DevPostState == 1) {
						MyDevice.DelBindDevid = devid;
						ShowToast.Show(context, "删除成功,正在刷新");
						request = 1;
						DevPostState = 0;
						out.cancel();
						PostTimer.cancel();
						adapter.notifyDataSetChanged();
						if (mDialogState == 1) {
							mDialog.dismiss();
							mDialogState = 0;
						}
						if (delname != null && delname.equals(UserMainActivity.username_c) && delstatus == 1) {
							finish();
							MyDevice.handler.sendEmptyMessage(11);
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							Set_Put.handler.sendEmptyMessage(0);
						} else {
							request = 1;
							showRoundProcessDialog(ChannelChange.this, R.layout.loading2);
							PostTimer = new Timer();
							PostTimer.schedule(new PostTimer(), 0);
						}
					}
				} else if (msg.what == 12) {

					{
						DevPostState = 0;
						if (mDialogState == 1) {
							mDialog.dismiss();
							mDialogState = 0;
						}
						ShowToast.Show(context, "网络异常,请稍后再试");
						out.cancel();
						PostTimer.cancel();
						if (inputChannelInfoDto.size() == 0) {
							noinfo.setVisibility(View.VISIBLE);
							hasinfo.setVisibility(View.GONE);
						}
					}
				} else if (msg.what == 99) {
					PostTimer.cancel();
					DevPostState = 0;
					out.cancel();
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialogState = 0;
					}
					// For example, if devName is "A" and the user taps "B", devName becomes "B",
					// and a later tap on "B" is ignored by the name check in the click listener.
					devName = changechannelname;
					adapter.notifyDataSetChanged();
					ShowToast.Show(context, "通道切换成功");
					Set_Put.devName=devName;
					// The new name is copied to Set_Put and to the matching MyDevice entry, and
					// MyDevice then receives code 6.
					for (int i = 0; i < MyDevice.dataArray.size(); i++) {
						if (devid.equals(MyDevice.dataArray.get(i).getDevid())) {
							MyDevice.dataArray.get(i).setDevName(devName);
							MyDevice.handler.sendEmptyMessage(6);
							break;
						}
					}
				} else if (msg.what == 100) {
					PostTimer.cancel();
					DevPostState = 0;
					out.cancel();
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialogState = 0;
					}
					ShowToast.Show(context, "通道切换失败");
				}
			}
		};
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A click is accepted only if more than ClickIntervalTime ms have passed since the
				// last accepted click. That timestamp is static on LoadActivity, so it is shared
				// with other screens.
				if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
					LoadActivity.LastClickInterval = System.currentTimeMillis();
					if (!devName.equals(inputChannelInfoDto.get(position).getChannelName())) {
						changechannelname = inputChannelInfoDto.get(position).getChannelName();
						channelnum = inputChannelInfoDto.get(position).getChannelNum();
						request = 2;
						showRoundProcessDialog(ChannelChange.this, R.layout.loading2);
						PostTimer = new Timer();
						PostTimer.schedule(new PostTimer(), 0);
					}
				}
			}
		});
		// Starts the first channel fetch as soon as the screen opens.
		request = 1;
		showRoundProcessDialog(this, R.layout.loading2);
		PostTimer = new Timer();
		PostTimer.schedule(new PostTimer(), 0);
		failres.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The retry icon starts a new fetch only when no loading dialog is showing.
				if (mDialogState == 0) {
					request = 1;
					showRoundProcessDialog(ChannelChange.this, R.layout.loading2);
					PostTimer = new Timer();
					PostTimer.schedule(new PostTimer(), 0);
				}

			}
		});
	}

	private void findViews() {
		noinfo = (LinearLayout) findViewById(R.id.noInfo);
		hasinfo = (LinearLayout) findViewById(R.id.hasInfo);
		failres = (ImageView) findViewById(R.id.failres);
		button_logoff = (ImageView) findViewById(R.id.back);
	}

	private void setListensers() {
		button_logoff.setOnClickListener(logoff);
	}

	private OnClickListener logoff = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
				LoadActivity.LastClickInterval = System.currentTimeMillis();
				if (backState == 0) {
					backState = 1;
					if (dialogState == 1) {
						deldialog.dismiss();
						dialogState = 0;
					}
					LoadActivity.InActivity = "Set_Put";
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key pressed within the click interval skips this block and goes to the default key
		// handling.
		if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
			LoadActivity.LastClickInterval = System.currentTimeMillis();
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) // 返回键
			{
				// Unlike the back button, this path reads backState but never sets it.
				if (backState == 0) {
					if (dialogState == 1) {
						deldialog.dismiss();
						dialogState = 0;
					}
					LoadActivity.InActivity = "Set_Put";
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showRoundProcessDialog(Context mContext, int layout) {
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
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
		mDialog.setContentView(layout);
		mDialog.setCanceledOnTouchOutside(false);
	}

	class PostTimer extends TimerTask {
		@Override
		public void run() {
			DevPostState = 1;
			out = new Timer();
			out.schedule(new TimerOut(), 6000);
			// A request value other than 1 or 2 sends nothing, but the timeout still fires after 6
			// s.
			switch (request) {
			case 1:
				GetChannel();
				break;
			case 2:
				ChangeChannel();
				break;
			}
		}
	}

	class TimerOut extends TimerTask {
		@Override
		public void run() {
			DevPostState = 0;
			handler.sendEmptyMessage(12);
		}
	}

	public void GetChannel() {
		String postStr;
		String response;
		// The username is Uri-encoded, while password and devid are appended as they are.
		postStr = "username=" + Uri.encode(UserMainActivity.username_c) + "&password=" + UserMainActivity.password_c + "&devid=" + devid;
		response = httpService.sendGet(LoadActivity.devGetChannel, postStr);
		try {
			// The string from ResJson.ResJosnData is parsed as a JSON array of objects. Each
			// object gives channelname, and channelnum is read as a string and parsed as an int.
			String s = ResJson.ResJosnData(response);
			JSONArray ja = new JSONArray(s);
			inputChannelInfoDto = new ArrayList<InputChannelInfoDto>();
			for (int i = 0; i < ja.length(); i++) {
				InputChannelInfoDto ii = new InputChannelInfoDto();
				ii.setChannelName(ja.getJSONObject(i).getString("channelname"));
				ii.setChannelNum(Integer.parseInt(ja.getJSONObject(i).getString("channelnum")));
				inputChannelInfoDto.add(ii);
			}
			// An empty array still sends code 1 and shows an empty list. A JSONException sends
			// nothing, so the timeout's code 12 is what ends the dialog.
			handler.sendEmptyMessage(1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void ChangeChannel() {
		String postStr;
		String response;
		postStr = "username=" + Uri.encode(UserMainActivity.username_c) + "&password=" + UserMainActivity.password_c + "&devid="
				+ devid + "&channelname=" + Uri.encode(changechannelname) + "&channelnum=" + channelnum;
		response = httpService.sendGet(LoadActivity.devSetChannel, postStr);
		try {
			JSONObject jsob = new JSONObject(response);
			// A "state" of 1 sends code 99 and any other value sends 100. A parse error sends
			// nothing and leaves the dialog to the timeout.
			if (jsob.getInt("state") == 1) {
				handler.sendEmptyMessage(99);
			} else {
				handler.sendEmptyMessage(100);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * These are read only by the code-7 branch, to decide whether the screen closes or reloads
	 * after a delete.
	 */
	protected static String delname;
	public static int delstatus;
}
