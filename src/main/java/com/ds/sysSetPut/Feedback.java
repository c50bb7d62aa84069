/*
 * Sends free-text feedback to a server and closes the screen on success. A send click shows a
 * modal loading dialog and schedules PostTimer on a new Timer thread. That task sets DevPostState
 * to 1, arms a 6-second TimerOut and calls sendpost, which makes a blocking GET and posts message
 * 0 (success) or 12 (failure) to handler. The handler runs on the main thread: message 0 only acts
 * while DevPostState is still 1, and message 12 resets it and shows an error dialog.
 */
package com.ds.sysSetPut;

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

import com.ds.suppot.OpenDialog;
import com.ds.suppot.ShowToast;
import com.ds.suppot.httpService;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.SaveActivity;
import com.qualeno.cn.UserMainActivity;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Feedback extends SaveActivity {
    Context context;
    /**
     * Set to 1 when PostTimer starts; a timeout, a failed reply or an exception sets it back to 0.
     * Message 0 is acted on only while it is 1, so a success that arrives after the timeout is
     * ignored.
     */
    int DevPostState = 0;
    Timer PostTimer;
    Timer out;
    public static Handler handler;
    private ImageView back;
    private EditText info;
    private TextView send;
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.feedback);
        findViews();
        setListensers();
        context = this;
        // Created in onCreate with no Looper argument, so it is bound to the main thread and
        // handles messages sent from the Timer threads there, where the views and dialog may be
        // touched.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0: {
                        // Example: the server answers at 7 s, but TimerOut already set the state
                        // to 0 at 6 s and sent 12, so this late 0 does nothing.
                        if(DevPostState == 1) {
                            mDialog.dismiss();
                            out.cancel();
                            PostTimer.cancel();
                            info.setText("");
                            finish();
                            ShowToast.Show(context, "发送成功");
                        }
                    }
                    break;
                    case 12: {
                        DevPostState = 0;
                        // An exception from dismissing is swallowed, so both timers are still
                        // cancelled and the failure dialog is still shown.
                        try {
                            mDialog.dismiss();
                        }
                        catch (Exception e) {

                        }
                        out.cancel();
                        PostTimer.cancel();
                        OpenDialog.opDialog(context, "发送失败,请稍后再试");
                    }
                    break;
                    default:
                        break;

                }

            }
        };
    }

    private void findViews() {
        back = (ImageView) findViewById(R.id.back);
        send = (TextView) findViewById(R.id.send);
        info = (EditText) findViewById(R.id.info);
    }

    private void setListensers() {
        back.setOnClickListener(logoff);
        send.setOnClickListener(post);
    }

    private OnClickListener logoff = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //返回按钮点击退出Activity
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            //back按键被点击
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private OnClickListener post = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only an empty box is rejected; text made only of spaces is still sent.
            if(info.getText().toString().length() > 0) {
                showRoundProcessDialog(Feedback.this, R.layout.loading2);
                PostTimer = new Timer();
                // A zero delay runs the task at once but on the Timer's own thread, which keeps
                // the blocking request in sendpost off the main thread.
                PostTimer.schedule(new PostTimer(), 0);
            }
            else {
                OpenDialog.opDialog(context, "请输入您的建议");
            }
        }
    };

    /**
     * The dialog consumes Home, Search and Back and ignores touches outside it, so it stays up
     * until the handler dismisses it on message 0 or 12.
     */
    public void showRoundProcessDialog(Context mContext, int layout) {
        OnKeyListener keyListener = new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // 拦截HOME，search和back按键
                return (keyCode == KeyEvent.KEYCODE_HOME
                        || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK);
            }
        };

        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.setOnKeyListener(keyListener);
        mDialog.show();
        mDialog.setContentView(layout);
        mDialog.setCanceledOnTouchOutside(false);
    }

    class PostTimer extends TimerTask {
        public void run() {
            DevPostState = 1;
            out = new Timer();
            // The timeout is armed before the request starts, so it also covers a sendpost call
            // that never returns.
            out.schedule(new TimerOut(), 6000);
            sendpost();
        }
    }

    class TimerOut extends TimerTask {
        public void run() {
            DevPostState = 0;
            handler.sendEmptyMessage(12);
        }
    }

    /**
     * Sends the URL-encoded user name and text with httpService.sendGet and parses the reply as
     * JSON. A "state" of 1 sends 0 and any other value sends 12; any exception (network error,
     * non-JSON reply, missing key) resets DevPostState and sends 12.
     */
    public void sendpost() {

        String httpUrl = LoadActivity.setFeedBack;
        String httpArg = "";
        try {
            httpArg = "username=" + Uri.encode(UserMainActivity.username_c) + "&backinfo=" + URLEncoder.encode(info.getText().toString(), "utf-8");
        }
        catch(Exception e) {

        }
        try {
            String jsonResult = httpService.sendGet(httpUrl, httpArg);
            JSONObject obj = new JSONObject(jsonResult);
            if (obj.getInt("state") == 1) {
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(12);
            }

        } catch (Exception e) {
            DevPostState = 0;
            handler.sendEmptyMessage(12);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
