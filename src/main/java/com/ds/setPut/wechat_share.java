/*
 * Activity that lists the WeChat shares of one device and deletes them on request. onCreate reads
 * the device id and name, builds the handler and starts a PostTimer, which runs on a timer thread,
 * arms a 6-second timeout and either fetches the list or deletes one share, as chosen by the
 * static request field. Results come back to the UI thread as handler messages: 1 for list loaded,
 * 6 for delete failed, 7 for delete done and 12 for timeout or parse error. These messages reset
 * the busy flag, cancel both timers and close the loading dialog. The adapter talks to this screen
 * only through the static fields and message 2.
 */
package com.ds.setPut;

import android.net.Uri;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.activitylist.PublicWay;
import com.ds.dto.wechatShareDto;
import com.ds.suppot.ResJson;
import com.ds.suppot.ShowToast;
import com.ds.suppot.httpService;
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

public class wechat_share extends SaveActivity {
	private ListView list;
	Context context;
	LinearLayout noinfo;
	LinearLayout hasinfo;
	ImageView failres;
	Dialog deldialog;
	wechatAdapter adapter;
	private ImageView button_logoff;
	private AlertDialog mDialog;
	/**
	 * Set to 1 while the loading dialog is shown; the retry and confirm buttons check it so a
	 * second request can't start during one.
	 */
	private int mDialogState = 0;
	/**
	 * Set to 1 from the start of a request until its result is handled. Messages 1, 6 and 7 are
	 * ignored while it is 0, so a reply that arrives after message 12 has reset it is dropped.
	 */
	int DevPostState = 0;
	/**
	 * Both timers are replaced for each request, because a cancelled Timer cannot schedule new
	 * tasks.
	 */
	Timer PostTimer = new Timer();
	Timer out = new Timer();
	public static String Delpid;
	public static String DelShareid;
	public static List<wechatShareDto> dataArray;
	public static Handler handler;
	public static int dialogState = 0;
	public static String did = new String();
	public static String devname = new String();
	public static int request = 0;// 1.get 2.del
	public static String DevParam = "";
	public static int status = -1;
	public static int backState = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wechat_share);
		// GetwechatList later replaces this list with a new one, which is why message 1 builds a
		// new adapter.
		dataArray = new ArrayList<wechatShareDto>();
		backState = 0;
		findViews();
		setListensers();
		noinfo.setVisibility(View.GONE);
		hasinfo.setVisibility(View.VISIBLE);
		context = this;

		PublicWay.activityList.add(this);
		LoadActivity.InActivity = "wechat_share";
		Bundle bundle = getIntent().getExtras();
		did = new String();
		did = bundle.getString("devId");
		devname = bundle.getString("devName");
		list = (ListView) findViewById(R.id.wechat_share_list);
		// The adapter is built here but only attached to the list when message 1 arrives.
		adapter = new wechatAdapter(this, dataArray, list);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				
				
			
				case 1:
					// share list loaded
					if (DevPostState == 1) {
					PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						if (mDialogState == 1) {
							mDialog.dismiss();
							mDialog = null;
						mDialogState = 0;
					}
						// The old adapter still holds the list that was replaced, so a new adapter
						// over the current dataArray is attached.
						adapter = new wechatAdapter(wechat_share.this, dataArray, list);
						list.setAdapter(adapter);
						noinfo.setVisibility(View.GONE);
						hasinfo.setVisibility(View.VISIBLE);
					}
				
					break;
				
				case 2:
					openDelDialog();
					break;
				case 6:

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
					break;
				case 7:

					if (DevPostState == 1) {
						ShowToast.Show(context, "删除成功");
						// A later retry from the failure image starts a fresh PostTimer, and this
						// makes that run fetch the list instead of repeating the delete.
						request = 1;
						DevPostState = 0;
						out.cancel();
						PostTimer.cancel();
						// Only the first entry with the deleted share id is removed before the
						// list is refreshed.
						for(int i = 0;i<dataArray.size();i++){
							if(dataArray.get(i).getShareId().equals(DelShareid)){
							dataArray.remove(i);
							break;
							}
						}
						adapter.notifyDataSetChanged();
						if (mDialogState == 1) {
							mDialog.dismiss();
							mDialogState = 0;
						}
					}
					break;
				// Sent by TimerOut after 6 seconds or at once on a parse error. Unlike the other
				// results it acts whether or not a request is pending, and it shows the
				// empty-state layout only when nothing has been loaded.
				case 12:
					DevPostState = 0;
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialogState = 0;
					}
					out.cancel();
					PostTimer.cancel();
					ShowToast.Show(context, "网络异常,请稍后再试");
					if(dataArray.size() ==0){
					noinfo.setVisibility(View.VISIBLE);
					hasinfo.setVisibility(View.GONE);
					}
					break;
				}
			}
		};

		request = 1;
		PostTimer = new Timer();
		// A delay of 0 still runs the task on the Timer's own thread, which keeps the blocking
		// HTTP call off the UI thread.
		PostTimer.schedule(new PostTimer(), 0);
		showRoundProcessDialog(this, R.layout.loading2);
		failres.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDialogState == 0) {
					request = 1;
					showRoundProcessDialog(wechat_share.this,
							R.layout.loading2);
					PostTimer = new Timer();
					PostTimer.schedule(new PostTimer(), 0);
				}

			}
		});
	}
	private void findViews() {

		noinfo = (LinearLayout) findViewById(R.id.noInfo);
		hasinfo =(LinearLayout) findViewById(R.id.hasInfo);
		failres = (ImageView) findViewById(R.id.failres);
		button_logoff = (ImageView) findViewById(R.id.back);
	}
	private void setListensers() {
		button_logoff.setOnClickListener(logoff);
	}
	private OnClickListener logoff = new OnClickListener() {
		public void onClick(View v) {
			// backState lets only the first tap leave the screen; the adapter also ignores delete
			// clicks once it is 1.
			if(backState == 0){
				backState = 1;
			if(dialogState == 1){
				deldialog.dismiss();
				dialogState = 0;
			}
			wechat_share.this.finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Repeated back events from a held key fall through to the else branch and reach the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (backState == 0) {
				if(dialogState == 1){
					deldialog.dismiss();
					dialogState = 0;
				}
				wechat_share.this.finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;

	}
	public void showRoundProcessDialog(Context mContext, int layout) {

		OnKeyListener keyListener = new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Swallowing these keys keeps the loading dialog from being closed by the user, so
				// only the handler's result messages dismiss it.
				if (keyCode == KeyEvent.KEYCODE_HOME
						|| keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				} else
					return false;
			}
		};
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialogState = 1;

		// The layout is set after show() because AlertDialog builds its default content when first
		// shown, which would replace content set earlier.
		mDialog.setContentView(layout);
		mDialog.setCanceledOnTouchOutside(false);
	}
	
	class PostTimer extends TimerTask {

		public void run() {
			DevPostState = 1;
			out = new Timer();
			// If no result message cancels this timer within 6000 ms, message 12 ends the request.
			out.schedule(new TimerOut(), 6000);

			// For any request value other than 1 or 2, only the timeout ends the request.
			switch (request) {

			case 1:
				GetwechatList();
				break;

			

			case 2:
				DelShare();
				break;

			}
		}
	}

	class TimerOut extends TimerTask {

		public void run() {
			handler.sendEmptyMessage(12);
		}
	}
	public void GetwechatList() {
		String resp = httpService.sendGet(LoadActivity.wxsharelist,
				"username=" + Uri.encode(UserMainActivity.username_c) + "&password="
						+ UserMainActivity.password_c + "&devid=" + did);
		dataArray = new ArrayList<wechatShareDto>();
		try {

			String respJsonArray = ResJson.ResJosnData(resp);

			// An empty result sends no message, so the loading dialog stays up until the 6-second
			// timeout posts 12.
			if (respJsonArray.length() > 0) {
				JSONArray ja = new JSONArray(respJsonArray);
				for (int i = 0; i < ja.length(); i++) {
					wechatShareDto wsd = new wechatShareDto();
					String pid = ja.getJSONObject(i).getString("pid");
					// The share id is "wx" plus the last 10 characters of pid; for example pid
					// "ABCDEFGHIJKL" gives "wxCDEFGHIJKL". pid must be at least 10 characters
					// long.
					wsd.setShareId("wx"+pid.substring(pid.length()-10, pid.length()));
					wsd.setPid(pid);
					// The date string must have at least 12 characters; "abcdefghijkl" becomes
					// "abcdefgh ij:kl".
					wsd.setDate(ja.getJSONObject(i).getString("date")
							.substring(0, 8)
							+ " "
							+ ja.getJSONObject(i).getString("date")
									.substring(8, 10)
							+ ":"
							+ ja.getJSONObject(i).getString("date")
									.substring(10, 12));
					dataArray.add(wsd);
				}

				handler.sendEmptyMessage(1);
			}
			
		} catch (JSONException e) {
			// A parse error ends the request at once with the network-error message instead of
			// waiting for the timeout.
			handler.sendEmptyMessage(12);
			e.printStackTrace();
		}
	}
	public void DelShare() {
		String resp = httpService.sendGet(LoadActivity.delwxshare,
				"username=" + Uri.encode(UserMainActivity.username_c) + "&password="
						+ UserMainActivity.password_c + "&pid=" + Delpid);

		try {
			JSONObject ResJson = new JSONObject(resp);
			// A state of 1 means the delete worked, so message 7 is sent; any other state sends 6.
			// A parse error sends nothing, and the timeout then posts 12.
			if (ResJson.getInt("state") == 1) {
				handler.sendEmptyMessage(7);
			} else {
				handler.sendEmptyMessage(6);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public void openDelDialog() {
		deldialog = new Dialog(this, R.style.dialog);
		deldialog.show();
		dialogState = 1;
		deldialog.setCanceledOnTouchOutside(false);
		Window window = deldialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.delalert, null);

		// The dialog is two thirds of LoadActivity.width wide and one third high; a width of 1080
		// gives 720 by 360.
		window.setContentView(view, new LayoutParams(LoadActivity.width / 3 * 2,
				LoadActivity.width / 3));

		TextView del_ok = (TextView) deldialog.findViewById(R.id.ok);
		TextView del_back = (TextView) deldialog.findViewById(R.id.back);
		TextView de_title = (TextView) deldialog.findViewById(R.id.deltitle);
		de_title.setText("是否删除"+DelShareid+"？删除后用户将无法观看直播");

		del_ok.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The adapter has already set request to 2, so this PostTimer runs DelShare for
				// the stored pid.
				if (mDialogState == 0) {
					showRoundProcessDialog(wechat_share.this,
							R.layout.loading2);
					PostTimer = new Timer();
					PostTimer.schedule(new PostTimer(), 0);
					deldialog.dismiss();
					dialogState = 0;
				}

			}
		});
		del_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mDialogState == 0) {
					deldialog.dismiss();
					dialogState = 0;
				}
			}
		});
		deldialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clears the flag however the dialog is closed, so the adapter accepts delete
				// clicks again.
				dialogState = 0;
			}
		});
	}
}
