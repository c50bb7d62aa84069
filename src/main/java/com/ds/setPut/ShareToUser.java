/*
 * Shares a device with another user named by a mobile number or email address, then offers to tell
 * that person by SMS. The Send button checks the input against a phone pattern and an email
 * pattern, shows a modal loading dialog and schedules PostTimer. On the Timer thread it marks the
 * request in flight, arms a 6-second TimerOut and calls ShareToUser(), which does the GET and
 * posts message 7 with arg1 set to 1 on success. The handler, built in onCreate on the main
 * thread, cancels the timers, closes the dialog and either opens the confirmation dialog or shows
 * an error. The contacts button fills the field from the result of ContactsActivity.
 */
package com.ds.setPut;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds.activitylist.PublicWay;
import com.ds.dto.HttpServiceResCode;
import com.ds.dto.resultCode;
import com.ds.suppot.OpenDialog;
import com.ds.suppot.ShowToast;
import com.ds.suppot.httpService;
import com.ds.userTab.testSuface;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.SaveActivity;
import com.qualeno.cn.UserMainActivity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareToUser extends SaveActivity {

	private TextView devname;
	private ImageView button_logoff;
	private Button change;
	private EditText share_user;
	private ImageView maillist;
	private AlertDialog mDialog;
	/**
	 * Static so the timer threads can post to it; each onCreate replaces it with this instance's
	 * handler.
	 */
	public static Handler handler;
	Context context;
	String did ;
	String devName;
	/**
	 * 1 from PostTimer start until the handler or TimerOut clears it; messages 6 and 7 are handled
	 * only while it is 1, so a reply arriving after a timeout is dropped.
	 */
	int DevPostState=0;
	int request=0;
	Timer PostTimer = new Timer();
	Timer out = new Timer();
	/**
	 * Turned into a title by resultCode.resultCodeToTit when message 6 is handled.
	 */
	public static int ResultCode;
	private int mDialogState = 0;
	private View.OnClickListener logoff = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Leaving resets testSuface.pushState to 0 before finishing.
			testSuface.pushState=0;
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
		}
	};
	private View.OnClickListener maillistClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(System.currentTimeMillis()-LoadActivity.LastClickInterval>LoadActivity.ClickIntervalTime){
				LoadActivity.LastClickInterval=System.currentTimeMillis();
			Intent intent = new Intent();
			intent.setClass(ShareToUser.this, ContactsActivity.class);
			// The chosen contact comes back through onActivityResult.
			startActivityForResult(intent,0);
		}}
	};
	private View.OnClickListener send = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String toUser = share_user.getText().toString();
			// Phone pattern: 11 digits, a 1, then 3 to 9, then eight more, e.g. 13812345678
			// matches while 12812345678 does not.
			Pattern p1 = Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
			Matcher m1 = p1.matcher(toUser);
			// Email pattern: a name, @, one or more dotted domain labels and a 2 to 4 letter
			// ending; the anchors make find() test the whole string.
			Pattern p_email = Pattern
					.compile("^[A-Z0-9a-z\\._%+-]+@([A-Za-z0-9-]+\\.)+[A-Za-z]{2,4}$");
			Matcher m_email = p_email.matcher(toUser);
			// The request is sent only if at least one of the two patterns matches.
			if (!m_email.find() && !m1.find()) {
				ShowToast.Show(context, "请输入正确的手机号或邮箱");
				;
			} else {
			showRoundProcessDialog(ShareToUser.this, R.layout.loading2);
			PostTimer = new Timer();
			// Scheduled with no delay, but still on the Timer thread so the GET does not block the
			// main thread.
			PostTimer.schedule(new PostTimer(), 0);
			}
		}
	};
	class PostTimer extends TimerTask {
		@Override
		public void run() {
			DevPostState=1;
			out = new Timer();
			// The timeout is armed before the call, so a request that hangs still ends in message
			// 12.
			out.schedule(new TimerOut(), 6000);
			ShareToUser();
		}
	}
	class TimerOut extends TimerTask {
		@Override
		public void run() {
			DevPostState=0;
			handler.sendEmptyMessage(12);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_to_user);
		findViews();
		setListensers();
		context = this;
		PublicWay.activityList.add(this);
		Bundle bundle = this.getIntent().getExtras();
		devName = bundle.getString("devName");
		devname.setText(devName);
		did = bundle.getString("devId");
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 5 is accepted and ignored.
				if (msg.what == 5) {
					// 不做处理
				}else if (msg.what == 6) {
					if (DevPostState==1) {
					PostTimer.cancel();
					DevPostState=0;
					out.cancel();
					mDialog.dismiss();
					OpenDialog.opDialog(context,resultCode.resultCodeToTit(ResultCode));
					}
				}else if (msg.what == 7) {
					if (DevPostState==1) {
					PostTimer.cancel();
					DevPostState=0;
					out.cancel();
					mDialog.dismiss();
					// arg1 is 1 only when the reply's state is "1"; an empty text from
					// HttpServiceResCode.resInfo falls back to a generic failure message.
					if(msg.arg1==1){
					openDelDialog();
					}else if(msg.arg1==0){
						String resInfo =HttpServiceResCode.resInfo(msg.arg2);
						if(resInfo.equals("")){
							OpenDialog.opDialog(context, "分享失败");
						}else{
						OpenDialog.opDialog(context, HttpServiceResCode.resInfo(msg.arg2));
						}
					}
					}
				}else if (msg.what == 12) {
					// The timeout path runs without checking DevPostState.
					PostTimer.cancel();
					DevPostState=0;
					out.cancel();
					mDialog.dismiss();
					OpenDialog.opDialog(context, "网络异常,请稍后再试");
				}
			}
		};
	}
	private void findViews() {
		button_logoff = (ImageView) findViewById(R.id.back);
		devname = (TextView) findViewById(R.id.dev_name);
		share_user = (EditText) findViewById(R.id.touser);
		change = (Button) findViewById(R.id.send);
		maillist = (ImageView) findViewById(R.id.maillist);
	}
	private void setListensers() {
		button_logoff.setOnClickListener(logoff);
		change.setOnClickListener(send);
		maillist.setOnClickListener(maillistClick);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			testSuface.pushState=0;
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Same modal loading dialog as on the night-mode screen: Home, Search and Back are consumed so
	 * only the handler closes it, and the layout is set after show() so the AlertDialog does not
	 * replace it.
	 */
	public void showRoundProcessDialog(Context mContext, int layout) {
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 这些按键被拦截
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
		mDialog.setOnKeyListener(keyListener);
		mDialog.show();
		mDialog.setContentView(layout);
		mDialog.setCanceledOnTouchOutside(false);
	}
	/**
	 * Sends the share request with the account, device id and the encoded target user, then always
	 * posts message 7. The target is read from the EditText on the Timer thread.
	 */
	public void ShareToUser() {
		String result = httpService.sendGet(LoadActivity.devShareUrl,
				"username=" + Uri.encode(UserMainActivity.username_c) + "&password="
						+ UserMainActivity.password_c + "&devid="
						+ did+"&touser="+Uri.encode(share_user.getText().toString()));
		
		System.out.println(result);
		// arg1 starts at 0, so a reply that fails to parse is reported as a failure, the same as a
		// state other than "1".
		Message message = new Message();
		message.what=7;
		JSONObject jobject;
		try {
			jobject = new JSONObject(result);
			if(jobject.getString("state").equals("1")){
				message.arg1 =1;
			}else{
				message.arg1 =0;
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		handler.sendMessage(message);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, whatever the request code; the returned phone fills the field
		// only if it has exactly 11 characters.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = data.getExtras();
			String phone = bundle.getString("phone");
			if (phone.length() == 11) {
				share_user.setText(phone);
			}
			break;

		}
	}
	Dialog deldialog;
	/**
	 * Shows a custom-styled dialog after a successful share asking whether to text the friend; OK
	 * opens a messaging app addressed to the entered user with a prefilled invitation, and Back
	 * just closes it.
	 */
	public void openDelDialog() {
		deldialog = new Dialog(context, R.style.dialog);// 创建自定义样式dialog
		deldialog.show();
		dialogState=1;
		deldialog.setCanceledOnTouchOutside(false);
		Window window = deldialog.getWindow();
		// A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible.
		window.setBackgroundDrawable(new ColorDrawable(0));
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.delalert, null);
		// Size comes from the screen width in LoadActivity, e.g. a width of 1080 gives 720 by 360
		// pixels.
		window.setContentView(layout, new ViewGroup.LayoutParams(
		LoadActivity.width / 3 * 2,
		LoadActivity.width / 3)); // 设置窗口大小及背景

		// 获取控件，用代码设置监听
		TextView del_ok = (TextView) deldialog.findViewById(R.id.ok);
		TextView del_back = (TextView) deldialog.findViewById(R.id.back);
		TextView title = (TextView) deldialog.findViewById(R.id.deltitle);
		title.setText("分享成功，是否告诉你的好友");
		del_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			if(mDialogState==0){
				// An smsto: URI with ACTION_VIEW opens a messaging app with the entered user as
				// recipient.
				Uri smsToUri = Uri.parse("smsto:" + share_user.getText().toString());
				// 建立 Intent mIntent, 动作 ACTION_VIEW 设定讯息收件人 Uri 资讯 smsToUri
			    Intent mIntent = new Intent( android.content.Intent.ACTION_VIEW, smsToUri );
			    // 设定讯息内容为 sms_body 
			    mIntent.putExtra( "sms_body", "爱生活，爱分享，点击http://a.app.qq.com/o/simple.jsp?pkgname=com.qualeno.cn 下载“爱多客”客户端，和我一起共享快乐生活吧");
			    // 叫 Android 开启对应讯息的元件，例如内建的「讯息」应用程式。
			    startActivity(mIntent); 
			    deldialog.dismiss();
				dialogState=0;
			}}
		});
		del_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDialogState==0){
				deldialog.dismiss();
				dialogState=0;}
			}
		});
		// Resets dialogState however the dialog closes, not only through the two buttons.
		deldialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialogState=0;
			}
		
		
		});
	}
	/**
	 * 1 while the share confirmation dialog is open, 0 otherwise.
	 */
	public int dialogState=0;
}
