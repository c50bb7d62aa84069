/*
 * Renames one device: the screen pre-fills the current name, checks the typed name on tap, then
 * shows a modal loading dialog while a Timer thread sends the rename request, with a second Timer
 * as a 6-second timeout. The background code reports back through the static handler with message
 * codes: 7 for success, 6 for a refused change and 12 for the timeout. The handler runs on the
 * main thread. It cancels both timers and dismisses the dialog. On success it writes the new name
 * into GetDevInfo and into the matching entry of the shared MyDevice list, then closes the screen.
 */
package com.ds.setPut;

import android.net.Uri;
import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.activitylist.PublicWay;
import com.ds.suppot.CharacterParser;
import com.ds.suppot.OpenDialog;
import com.ds.suppot.ShowToast;
import com.ds.sysSetPut.UserInfo;
import com.ds.suppot.httpService;
import com.ds.userTab.MyDevice;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.SaveActivity;
import com.qualeno.cn.UserMainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDevName extends SaveActivity {

	private ImageView button_logoff;
	private EditText dev_name;
	private TextView change;
	/**
	 * Static and replaced on every onCreate, so the Timer tasks always post to the handler of the
	 * newest instance.
	 */
	public static Handler handler;
	String newname;
	Context context;
	String devName=new String();
	public static String did=new String();
	/**
	 * Set to 1 by PostTimer while a request is in flight and reset to 0 by every outcome or by the
	 * timeout, so codes 6 and 7 are ignored once TimerOut has fired.
	 */
	int DevPostState = 0;
	int request = 0;
	/**
	 * Both timers are recreated for each attempt because a cancelled java.util.Timer cannot
	 * schedule new tasks.
	 */
	Timer PostTimer = new Timer();
	Timer out = new Timer();
	private AlertDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_devname);
		findViews();
		setListensers();
		context = this;
		PublicWay.activityList.add(this);
		// The launching intent must carry the devName and devId extras.
		Bundle bundle = this.getIntent().getExtras();
		devName=bundle.getString("devName");
		dev_name.setText(devName);
		did = new String();
		did=bundle.getString("devId");
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {

				} else if (msg.what == 6) {

					if (DevPostState == 1) {
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						mDialog.dismiss();
						OpenDialog.opDialog(context, "修改设备名称失败");
					}
				} else if (msg.what == 7) {

					if (DevPostState == 1) {
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						GetDevInfo.devName=dev_name.getText().toString();
						GetDevInfo.handler.sendEmptyMessage(0);
						for (int i = 0; i < MyDevice.dataArray.size(); i++) {
							if (did.equals(MyDevice.dataArray.get(i).getDevid())) {
								MyDevice.dataArray.get(i).setDevName(newname);
								// The sort letter is the first character of getSelling's result,
								// uppercased. It is kept if it falls in A–Z, and anything else
								// becomes "#"; for example, a result starting with "3" gives "#".
								CharacterParser characterParser = new CharacterParser();
								String pinyin = characterParser.getSelling(newname);
								String sortString = pinyin.substring(0, 1).toUpperCase();
								String sortLetters = "";
								if (sortString.matches("[A-Z]")) {
									sortLetters = sortString.toUpperCase();
								} else {
									sortLetters = "#";
								}
								MyDevice.dataArray.get(i).setSortLetters(sortLetters);
								MyDevice.handler.sendEmptyMessage(6);
								// Device ids are matched one at a time, so the loop stops at the
								// first hit.
								break;
							}
						}
						mDialog.dismiss();
						ShowToast.Show(context, "修改设备名称成功");
					}
					// This closes the screen for every code-7 message, whatever DevPostState is.
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				} else if (msg.what == 12) {
					PostTimer.cancel();
					DevPostState = 0;
					out.cancel();
					mDialog.dismiss();
					OpenDialog.opDialog(context, "网络异常,请稍后再试");
				}
			}
		};
	}

	private void findViews() {
		button_logoff = (ImageView) findViewById(R.id.back);
		dev_name = (EditText) findViewById(R.id.dev_name);
		change = (TextView) findViewById(R.id.change);
	}

	private void setListensers() {
		button_logoff.setOnClickListener(logoff);
		change.setOnClickListener(chg);
	}

	private OnClickListener logoff = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	private OnClickListener chg = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			newname = dev_name.getText().toString();
			// getText().toString() does not return null here, so in practice this only rejects an
			// empty field.
			if (newname != null&&!newname.equals("")) {
				if(newname.equals(devName)){
					ShowToast.Show(context, "新设备名称不可与旧名称相同");
				}else{
					// The limit of 12 is measured by UserInfo.length, not by String.length.
					if(UserInfo.length(newname)>12){
						ShowToast.Show(context, "设备名称过长，请重新输入");
					}else{
						showRoundProcessDialog(ChangeDevName.this, R.layout.loading2);
						PostTimer = new Timer();
						// The 10 ms delay only moves the blocking HTTP call off the main thread.
						PostTimer.schedule(new PostTimer(), 10);
					}
				}
			}else{
				ShowToast.Show(context, "请输入新设备名称");
			}
		}
	};
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) // 返回键
		{
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	public void showRoundProcessDialog(Context mContext, int layout) {
		OnKeyListener keyListener = new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The dialog consumes Home, Search and Back, and outside touches are disabled, so
				// the user cannot close it while a request runs.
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
		mDialog.setContentView(layout);
		mDialog.setCanceledOnTouchOutside(false);
	}
	/**
	 * Marks the request as in flight and starts the 6000 ms timeout before the blocking call, so
	 * the timeout also covers a call that never returns.
	 */
	class PostTimer extends TimerTask {
		@Override
		public void run() {
			DevPostState = 1;
			out = new Timer();
			out.schedule(new TimerOut(), 6000);
			ChangeDevName();
		}
	}
	class TimerOut extends TimerTask {
		@Override
		public void run() {
			DevPostState = 0;
			handler.sendEmptyMessage(12);
		}
	}
	public void ChangeDevName() {
		try {
			String postStr;
			// The username is Uri-encoded and the new name is URL-encoded as UTF-8, while devid
			// and password are appended as they are.
			postStr = "username=" + Uri.encode(UserMainActivity.username_c) + "&password=" + UserMainActivity.password_c+"&devid="+did+"&devname="+URLEncoder.encode(dev_name.getText().toString(), "utf-8");
			String response = httpService.sendGet(LoadActivity.ChangeDevName, postStr);
			System.out.println(response);
			JSONObject jsob = new JSONObject(response);
			// The server's "state" field decides the outcome: 1 means success and sends code 7,
			// and any other value sends code 6.
			if (jsob.getInt("state") == 1) {
				handler.sendEmptyMessage(7);
			} else {
				handler.sendEmptyMessage(6);
			}
		} catch (JSONException e) {
			// A parse error posts no message, so the loading dialog stays until TimerOut posts 12
			// after 6 s.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
