/*
 * Shows one device's alarm events, taken from MyDevice.ldrd and grouped by day, and opens recorded
 * playback for a chosen event. The adapter and two background timer tasks report back through the
 * static handler using message codes. Code 5 expands or collapses a day by moving that day's
 * detail entries between showldrd and hideldrd. Code 2 shows a blocking loading dialog and runs
 * the record query on a Timer thread, with a 12-second timeout that posts 20. A result of 51
 * launches RecordPlay with the returned time range, and 52 reports that no recording is available.
 */
package com.ds.userTab;

import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.Record.RecordPlay;
import com.ds.dto.DevAlarmReportDto;
import com.ds.suppot.ShowToast;
import com.ds.suppot.httpService;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.UserMainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RecordAlarm extends Activity {
	public List<DevAlarmReportDto> Allldrd;
	public List<DevAlarmReportDto> showldrd;
	public List<DevAlarmReportDto> hideldrd;
	
	private AlertDialog mDialog;
	/**
	 * Set to 1 while the loading dialog is shown; each result branch checks it so dismiss runs
	 * only once, on a shown dialog.
	 */
	private int mDialogState = 0;
	String devid;

	private TextView title;
	private WifiManager wifiManager;
	public static String last_sel_wifi = "";
	private ImageView button_logoff;
	List<ScanResult> list;
	String devName;

	RecordAlarmAdapter recordAlarmAdapter;
	/**
	 * Static so RecordAlarmAdapter can post to it without a reference to this activity; each
	 * onCreate replaces it.
	 */
	public static Handler handler;
	Context context;
	int request = 0;
	/**
	 * Set to 1 when a query starts and cleared on result or timeout; codes 51 and 52 are ignored
	 * unless it is 1, so a reply arriving after the timeout does nothing.
	 */
	int DevPostState = 0;
	/**
	 * Written by the adapter just before it sends code 2 or 5; the handler reads them when that
	 * message arrives.
	 */
	static long playTimet;
	static String ChangeMy_Ymd;
	/**
	 * Scratch list for the entries of one day being re-shown; replaced by a fresh list after each
	 * insert.
	 */
	public List<DevAlarmReportDto> hideitemldrd = new ArrayList<DevAlarmReportDto>();
	/**
	 * Position in showldrd of the header that was just expanded; its day's entries are reinserted
	 * directly after it.
	 */
	int lastAddItem=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.alarm);
		context = this;

		// The intent must carry devId and devName extras.
		Bundle bundle = this.getIntent().getExtras();
		devid = bundle.getString("devId");
		devName = bundle.getString("devName");

		findViews();
		setListensers();
		
		// All three names refer to the same list object, so removing from showldrd also changes
		// MyDevice.ldrd and Allldrd.
		Allldrd=MyDevice.ldrd;
		showldrd=MyDevice.ldrd;
		hideldrd=new ArrayList<DevAlarmReportDto>();
		
		// Must run after showldrd is assigned, because the adapter keeps this list reference and
		// later edits show up through notifyDataSetChanged.
		init();

		title.setText("事件-" + devName);

		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 1) {
					RecordAlarm.this.finish();
					RecordAlarm.this.overridePendingTransition(
							R.anim.push_right_in, R.anim.push_right_out);
				}
				else if(msg.what == 2)
				{
					showRoundProcessDialog(RecordAlarm.this,
							R.layout.loading2);
					PostTimer = new Timer();
					PostTimer.schedule(new PostTimer(), 0);
				}
				else if(msg.what == 3)
				{
					ShowToast.Show(context, "录像文件已失效");
				}
				else if (msg.what == 5) {
					// Ends as 1 only if the last matching header was expanded. Example: [H(A,show
					// 0), E1(A), E2(A), H(B)] with day A clicked becomes [H(A,show 1), H(B)]. A
					// second click sets show 0, lastAddItem 0, and puts E1 and E2 back at index 1.
					int Add_Sub=0;
					for (int i = 0; i < showldrd.size(); i++) {
						if (showldrd.get(i).getIndexState()==-1)
						{
							continue;
						}
						// Only entries of the day that was clicked are touched; rows with index
						// state -1 are skipped entirely.
						if (showldrd.get(i).getTime_ymd().equals(ChangeMy_Ymd) == false) {
							continue;
						}

						if (showldrd.get(i).getIndexState()==1 || showldrd.get(i).getIndexState()==2) {	
							if (showldrd.get(i).getShowState()==0) {
								showldrd.get(i).setShowState(1);
								Add_Sub=0;
							}
							else
							{
								showldrd.get(i).setShowState(0);
								Add_Sub=1;
								lastAddItem=i;
							}
						} else {								
							hideldrd.add(showldrd.get(i));
							showldrd.remove(i);
							// Step back because remove shifts the next entry into index i.
							i--;
						}
					}
					
					if(Add_Sub==1)
					{
						for (int i = 0; i < hideldrd.size(); i++) {
							if (hideldrd.get(i).getTime_ymd().equals(
									ChangeMy_Ymd)) {
								hideitemldrd.add(hideldrd.get(i));
								hideldrd.remove(i);
								i--;
							}
						}
						// Insert in their hidden order, right below the expanded header.
						showldrd.addAll(lastAddItem+1, hideitemldrd);
						hideitemldrd=new ArrayList<DevAlarmReportDto>();
					}
					
					recordAlarmAdapter.notifyDataSetChanged();
				}
				else if(msg.what == 20)
				{
					// Timeout from TimerOut: stop both timers, reset the state, and close the
					// dialog.
					PostTimer.cancel();
					DevPostState = 0;
					out.cancel();
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialogState=0;
					}
					ShowToast.Show(context, "获取录像文件信息失败，请稍后再试");
				}
				else if(msg.what == 51)
				{

					// Sent by paly_record when state is "1" and ticksize is not "0"; start_time,
					// end_time and tick_size were filled just before.
					if (DevPostState==1) {
						PostTimer.cancel();
						DevPostState = 0;
						out.cancel();
						if (mDialogState == 1) {
							mDialog.dismiss();
							mDialogState=0;
						}
						
						Intent intent=new Intent();
						intent.setClass(RecordAlarm.this, RecordPlay.class);
						Bundle bundle2=new Bundle();
						bundle2.putInt("from", 2);
						bundle2.putLong("playTimet", playTimet);
						bundle2.putString("start_time", start_time);
						bundle2.putString("end_time", end_time);
						bundle2.putString("tick_size", tick_size);
						bundle2.putString("nvr_srever_addr", nvr_srever_addr);
						bundle2.putInt("nvr_srever_port", nvr_srever_port);
						bundle2.putString("devid", devid);
						intent.putExtras(bundle2);
						startActivity(intent);
						RecordAlarm.this.overridePendingTransition(
								R.anim.slide_in_left, R.anim.slide_out_right);
						// Stamps the shared click time so the adapter's 200 ms tap guard ignores
						// taps right after the launch.
						LoadActivity.LastClickInterval=System.currentTimeMillis();
					}
				}
				else if(msg.what == 52)
				{
					// Sent when ticksize is "0" or state is "-1".
					if (DevPostState==1) {
					PostTimer.cancel();
					DevPostState = 0;
					out.cancel();
					if (mDialogState == 1) {
						mDialog.dismiss();
						mDialogState=0;
					}
					ShowToast.Show(context, "无可用录像文件,请确保SD卡正确插入");
					}
				}
			}
		};
	}
	
	private void init()
    {
        ListView ll=(ListView) findViewById(R.id.listView);
        recordAlarmAdapter = new RecordAlarmAdapter(this, showldrd, ll);
        ll.setAdapter(recordAlarmAdapter);
    }

	private void findViews() {
		button_logoff = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
	}

	private void setListensers() {
		button_logoff.setOnClickListener(logoff);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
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
		// mDialogState is set only after show, so later dismiss calls act on a shown dialog.
		mDialog = new AlertDialog.Builder(mContext).create();
		mDialog.show();
		mDialogState = 1;
		mDialog.setContentView(layout);
		mDialog.setCanceledOnTouchOutside(false);
	}
	String start_time;
	String end_time;
	String tick_size;
	String nvr_srever_addr;
	int nvr_srever_port;
	/**
	 * Runs on the PostTimer thread, not the UI thread, and reports only by handler messages. A
	 * state other than "1" or "-1" sends nothing, which leaves the 12-second TimerOut to report
	 * failure. Any parse or cast exception posts 50.
	 */
	public void paly_record() {
		String result = httpService.sendGet(LoadActivity.devTFRrcordUrl, "username="
				+ Uri.encode(UserMainActivity.username_c) + "&" + "password="
				+ UserMainActivity.password_c + "&" + "devid=" + devid);
		try {		
			JSONObject jsonObj = new JSONObject(result);
				if(((String)jsonObj.get("state")).equals("1"))
				{
					start_time = (String) jsonObj.get("start_time");
					end_time = (String) jsonObj.get("end_time");
					tick_size = (String) jsonObj.get("ticksize");
					
					if(tick_size.equals("0"))
					{	
						handler.sendEmptyMessage(52);
					}
					else
					{
						handler.sendEmptyMessage(51);
					}
				}
				else if(((String)jsonObj.get("state")).equals("-1"))
				{
					handler.sendEmptyMessage(52);
				}
				
		} catch (Exception e) {
			handler.sendEmptyMessage(50);
		}
	}
	
	/**
	 * Today's date as eight digits, year, month and day, matching the getTime_ymd form that the
	 * adapter compares against.
	 */
	public static String getDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		return formatter.format(new Date());
	}
	
	private View.OnClickListener logoff=new View.OnClickListener() {
		public void onClick(View v) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	};
	
	
	
	Timer PostTimer;
	Timer out = new Timer();
	/**
	 * Starts a fresh 12 s timeout, since a cancelled Timer cannot be scheduled again, then blocks
	 * on the HTTP query. Whichever of the result and the timeout arrives first clears
	 * DevPostState.
	 */
	class PostTimer extends TimerTask {
		public void run() {
			DevPostState = 1;
			out.cancel();
			out = new Timer();
			out.schedule(new TimerOut(), 12000);

			paly_record();
		}
	}
	class TimerOut extends TimerTask {
		/**
		 * Clearing the state first makes a later 51 or 52 reply a no-op.
		 */
		public void run() {
			DevPostState = 0;
			handler.sendEmptyMessage(20);
		}
	}

}
