/*
 * Shows the users bound to one device and lets the current user remove a binding. onCreate reads
 * the device id and name from the intent, shows a blocking progress dialog and schedules a
 * PostTimer task. On a timer thread, that task runs the call chosen by the static request field
 * and arms a 6 second TimerOut. GetBindList and DelBind post their results to the static handler,
 * which runs on the main thread: it cancels both timers, closes the progress dialog and updates
 * the list. DevPostState is set to 1 by PostTimer and cleared by the first reply or the timeout,
 * so later replies are dropped. BindListAdapter's delete button fills request, delname and
 * delstatus, then sends message 2 to open the confirmation dialog.
 */
package com.ds.setPut;

import android.net.Uri;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ds.activitylist.PublicWay;
import com.ds.dto.UserBindInfo;
import com.ds.suppot.OpenDialog;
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

public class BindList extends SaveActivity {
	/**
	 * Set to 1 while the delete confirmation dialog is open. BindListAdapter reads it to refuse a
	 * second dialog, and both back paths read it to dismiss the dialog first.
	 */
	public static int dialogState=0;
	Dialog selectDialog;
	
	/**
	 * Set to 1 while the progress dialog is up. The retry, confirm and cancel handlers act only
	 * when it is 0, so no second request starts while one is pending.
	 */
	private int mDialogState = 0;
	private ImageView button_logoff;
	

	
	BindListAdapter adapter;
	
	/**
	 * Static and shared with BindListAdapter. GetBindList replaces it with a new list object
	 * rather than filling the old one.
	 */
	public static List<UserBindInfo> dataArray = new ArrayList<UserBindInfo>();
	public static String did = new String();
	public static String devname = new String();
	
	/**
	 * Picks the action PostTimer runs: 1 fetches the list, 2 deletes an admin binding, 3 deletes a
	 * shared binding.
	 */
	public static int request=0;
	public static String DevParam = "";
	public static int status = -1;
	private ListView list;
	/**
	 * The back image sets this to 1 once leaving starts, which stops a repeated finish. The
	 * adapter also ignores delete clicks while it is nonzero.
	 */
	public static int backState = 0;
	public static Handler handler;
	/**
	 * Username of the row picked for deletion, set by the adapter. It is sent as touser and
	 * matched when the row is removed locally.
	 */
	protected static String delname;
	/**
	 * Right (1 admin, 2 shared) of the row picked for deletion. It tells two rows of the same user
	 * apart.
	 */
	public static int delstatus;
	private AlertDialog mDialog;
	
	/**
	 * Set to 1 by PostTimer when a request starts. It returns to 0 on the first reply or timeout.
	 */
	int DevPostState = 0; 
	Timer PostTimer = new Timer();
	Timer out = new Timer();
	
	LinearLayout noinfo;
	LinearLayout hasinfo;
	Context context;
	ImageView failres;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bind_list);

		backState = 0;
		
		findViews();
		setListensers();

		noinfo.setVisibility(View.GONE);
		hasinfo.setVisibility(View.VISIBLE);
		
		context = this;
		PublicWay.activityList.add(this);
		LoadActivity.InActivity="BindList";
		
		// Requires the devId and devName extras; both are copied to the static fields used to
		// build requests and rows.
		Bundle bundle = this.getIntent().getExtras();
		did = new String();
		did = bundle.getString("devId");
		devname = bundle.getString("devName");
		list = (ListView) findViewById(R.id.bindlist);
		// This adapter is not attached to the list; the list only gets an adapter when message 1
		// arrives.
		adapter = new BindListAdapter(BindList.this,dataArray,list);
		// 1: list loaded, 2: confirm deletion, 6: deletion failed, 7: deletion done, 12: request timed out
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 0){
				}else if(msg.what == 1){
					// A reply is applied only while DevPostState is 1. A result arriving after
					// TimerOut has already reported a timeout is therefore ignored.
					if(DevPostState==1){
						PostTimer.cancel();
						DevPostState=0;
						out.cancel();
						
						if(mDialogState==1){
							mDialog.dismiss();
							mDialog=null;
							mDialogState=0;
						}
						
						// A new adapter is needed because GetBindList assigned a new list object
						// to dataArray, while the old adapter still wraps the previous one.
						adapter=new BindListAdapter(BindList.this,dataArray,list);
						list.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						
						noinfo.setVisibility(View.GONE);
						hasinfo.setVisibility(View.VISIBLE);
					}
				}else if(msg.what == 2){
					openSelectDialog();
				}else if(msg.what == 6){
						if(DevPostState==1){
							DevPostState=0;
							out.cancel();
							PostTimer.cancel();
							if(mDialogState==1){
								mDialog.dismiss();
								mDialogState=0;
									}
							ShowToast.Show(context,"删除失败"); 
					 }
				}else if(msg.what == 7){
					if(DevPostState==1){
						MyDevice.DelBindDevid = did;
						ShowToast.Show(context,"删除成功,正在刷新"); 
						request = 1;
						DevPostState=0;
						out.cancel();
						PostTimer.cancel();
						// Removes only the first matching row. For another user, the name alone
						// decides. For the current user, who can hold both an admin and a shared
						// row, the right must also match: with delstatus 2, the shared row goes
						// and the admin row stays.
						for(int i=0;i<dataArray.size();i++){
							if((dataArray.get(i).getUsername()).equals(delname)&&(!delname.equals(UserMainActivity.username_c))){
								dataArray.remove(i);
								break;
							}else if((dataArray.get(i).getUsername()).equals(delname)&&(delname.equals(UserMainActivity.username_c))){
								if(dataArray.get(i).getRigth() == delstatus){
									dataArray.remove(i);
									break;
								}
							}
						}
						adapter.notifyDataSetChanged();
						if(mDialogState==1){
							mDialog.dismiss();
							mDialogState=0;
								}
						// the current user removed their own admin binding: leave this screen
						if((delname!=null)&&(delname.equals(UserMainActivity.username_c))&&(delstatus==1)){
							finish();
						// Notifies the device screen (code 11) and the settings screen (code 0)
						// through their static handlers after this activity finishes.
						MyDevice.handler.sendEmptyMessage(11);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						Set_Put.handler.sendEmptyMessage(0);
					}
						return;
			   }
				}else if(msg.what == 12){
					// On timeout with nothing loaded, the no-info layout is shown; its failres
					// image starts a new fetch.
					DevPostState=0;
					if(mDialogState==1){
						mDialog.dismiss();
						mDialogState=0;
			}
					out.cancel();
					PostTimer.cancel();
					
					ShowToast.Show(context,"网络异常,请稍后再试");
					if(dataArray.size()==0){
						noinfo.setVisibility(View.VISIBLE);
						hasinfo.setVisibility(View.GONE);
					}
				}
			}
		};
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
			}
		});
		
		// The first fetch runs as soon as the screen opens.
		request=1;
		showRoundProcessDialog(this, R.layout.loading2);

		// A cancelled Timer cannot be scheduled again, so each request creates a fresh Timer
		// before scheduling.
		PostTimer = new Timer();
		PostTimer.schedule(new PostTimer(),0); 
		
		failres.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mDialogState == 0){
					request=1;
					showRoundProcessDialog(BindList.this, R.layout.loading2);
					PostTimer = new Timer();
					PostTimer.schedule(new PostTimer(),0); 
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
	
	private View.OnClickListener logoff = new View.OnClickListener() {

		public void onClick(View v) {
			// The debounce timestamp lives in LoadActivity, so a click here is ignored if any
			// screen took a click within ClickIntervalTime.
			if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
				LoadActivity.LastClickInterval = System.currentTimeMillis(); 
			if(backState==0){
				backState=1;
				if(dialogState == 1){
					selectDialog.dismiss();
					dialogState=0;
				}
			LoadActivity.InActivity="Set_Put";
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);}
		}
	}
	};

	// Runs the pending request and arms a 6 second timeout
	class PostTimer extends TimerTask{
		/**
		 * Runs on the Timer's background thread, so the blocking HTTP call stays off the UI
		 * thread. Results return only through handler messages. If no reply arrives within 6000
		 * ms, TimerOut fires.
		 */
		public void run() {
			DevPostState = 1;
			out = new Timer();
			out.schedule(new TimerOut(),6000); 
			switch (request) {
			case 1:
				GetBindList();
				break;
			// Requests 2 and 3 send the same call. They differ only in the check before
			// confirmation.
			case 2:
				DelBind();
				break;
			case 3:
				DelBind();
				break;
			}
		}
	}
	
	class TimerOut extends TimerTask{
		public void run() {
				// If a reply is handled first, this timer is cancelled and never runs.
				DevPostState = 0;
				handler.sendEmptyMessage(12);
			}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The debounce covers every key, so any key pressed within the interval goes straight to
		// the default handling.
		if (System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime) {
			LoadActivity.LastClickInterval = System.currentTimeMillis();
		// A first back press is always consumed. It finishes the screen only when backState is
		// still 0.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
				if(backState==0){
					if(dialogState == 1){
						selectDialog.dismiss();
						dialogState=0;
					}
				LoadActivity.InActivity="Set_Put";
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);}
			return true;	
		}else{
			return super.onKeyDown(keyCode, event);
		}
	  }else{
			return super.onKeyDown(keyCode, event);
		}
	}

	public void showRoundProcessDialog(Context mContext, int layout) {
	   // Home, search and back are swallowed while the progress dialog is up, so only a handler
	   // message can close it.
	   DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
		   @Override 
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) { 
			if (keyCode == KeyEvent.KEYCODE_HOME|| keyCode ==KeyEvent.KEYCODE_SEARCH|| keyCode ==KeyEvent.KEYCODE_BACK) { 
					return true; 
			} 
			return false; } }; 
			mDialog = new AlertDialog.Builder(mContext).create(); 
			mDialog.setOnKeyListener(keyListener); 
			mDialog.show(); 
			mDialogState = 1;
			mDialog.setContentView(layout); 
			mDialog.setCanceledOnTouchOutside(false); 
}
		
	public void GetBindList(){
		// A blocking GET; username and devid identify the list. The body is unwrapped by
		// ResJson.ResJosnData and parsed as an array of objects with userright and username.
		String resp = httpService.sendGet(LoadActivity.getdevbindlist,
				"username=" + Uri.encode(UserMainActivity.username_c) + "&"
						+ "password=" + UserMainActivity.password_c +"&"
						 + "devid=" + did);
		try {
			String respJsonArray = ResJson.ResJosnData(resp);
			JSONArray ja = new JSONArray(respJsonArray);
			// On a JSONException, no message is sent, so the pending TimerOut reports a network
			// error after 6 seconds.
			dataArray = new ArrayList<UserBindInfo>();
			for(int i=0;i<ja.length();i++){
				UserBindInfo userbindinfo = new UserBindInfo();
				userbindinfo.setDid(did);
				userbindinfo.setRigth(Integer.parseInt(ja.getJSONObject(i).getString("userright")));
				userbindinfo.setUsername(ja.getJSONObject(i).getString("username"));
				userbindinfo.setDevname(devname);
				dataArray.add(userbindinfo);
			}
			handler.sendEmptyMessage(1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
	public void DelBind(){
		String resp = httpService.sendGet(LoadActivity.deldevice,
				"username=" + Uri.encode(UserMainActivity.username_c)  + "&"
						+ "password=" + UserMainActivity.password_c    + "&"
						+ "devid=" + did   + "&"
						+ "touser=" + Uri.encode(delname));

		try {
			// A state of 1 sends message 7 (deleted); any other value sends 6. A parse failure
			// sends nothing and leaves the timeout to report.
			JSONObject resJosn = new JSONObject(resp);
			int state = resJosn.getInt("state");
			if(state==1){
				handler.sendEmptyMessage(7);
			}else{
				handler.sendEmptyMessage(6);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		}
	public void openSelectDialog() {
		
		selectDialog = new Dialog(BindList.this, R.style.dialog);
		selectDialog.show();
		dialogState = 1;
		selectDialog.setCanceledOnTouchOutside(false);
		Window window = selectDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		
		View view = getLayoutInflater().inflate(R.layout.delalert, null);
		// The dialog is two thirds of LoadActivity.width wide and one third tall. For example, a
		// width of 1080 gives 720 by 360.
		window.setContentView(view, new ViewGroup.LayoutParams(LoadActivity.width / 3 * 2, LoadActivity.width / 3));
	                                               
		TextView del_ok = (TextView) selectDialog.findViewById(R.id.ok);
		TextView del_back = (TextView) selectDialog.findViewById(R.id.back);
		TextView de_title = (TextView) selectDialog.findViewById(R.id.deltitle);
		
		de_title.setText("是否删除用户"+delname+"？删除后用户将无法访问设备");
		

		del_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mDialogState == 0){
					// count admin (1) and shared (2) bindings
					int bind = 0;
					int share = 0;
					for(int i=0;i<dataArray.size();i++){
						if(dataArray.get(i).getRigth()==1){
							bind++;
						}else if(dataArray.get(i).getRigth()==2){
							share++;
						}
					}
					// Counts cover the whole list, not just the target. Deleting a shared binding
					// always proceeds. Deleting an admin proceeds only if another admin exists or
					// no shared users remain. For example, 1 admin plus 1 shared with request 2
					// gives bind 1 and share 1, so the prompt is shown instead.
					if((bind==1&&share==0)||(bind>1)||(request == 3)){
						// The progress dialog opens before the task is scheduled, so mDialogState
						// is already 1 when replies check it.
						showRoundProcessDialog(BindList.this, R.layout.loading2);
						PostTimer = new Timer();
						PostTimer.schedule(new PostTimer(),0); 
			   			selectDialog.dismiss();
			   			dialogState=0;
					}
					else{
						OpenDialog.opDialog(context,"请删除其他共享用户后重试");
			   			selectDialog.dismiss();
			   			dialogState=0;
					}
		}
	}
		});

		del_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(mDialogState == 0){
					selectDialog.dismiss();
					dialogState=0;
				}
			}
		});
		
		// Clears dialogState however the dialog closes, including dismissals from the back paths.
		selectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				dialogState=0;
			}
		});
	}
}
