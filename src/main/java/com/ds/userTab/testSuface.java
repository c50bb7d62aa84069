/*
 * Plays one device's live video full screen in landscape through the shared LoadActivity.dsApi
 * player. Over the video it lays a control overlay, shown and hidden by taps, for recording,
 * snapshots, sharing, two-way talk, playback, channel switching and camera steering. Slow work
 * runs on java.util.Timer threads: a click handler sets the request field and schedules a
 * PostTimer task, which arms a 12 second TimerOut and then makes a blocking HTTP call. That call
 * posts its result as a numbered message to the static testSurfacehandler, which handles it on the
 * main thread. The branches for sharing, snapshot, recording and playback results act only while
 * DevPostState is 1, so a reply that comes after the timeout, or after its progress dialog was
 * dismissed, is dropped. The player is created once by Timerhp while creatState is 0, and the
 * surface callbacks rebind it whenever the SurfaceView's surface changes.
 */
package com.ds.userTab;

import android.net.Uri;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.Record.RecordPlay;
import com.ds.activitylist.PublicWay;
import com.ds.audiorecord.AudioRecordFunc;
import com.ds.dto.HttpServiceResCode;
import com.ds.dto.InputChannelInfoDto;
import com.ds.dto.MyPhoneInfo;
import com.ds.dto.NetWorkType;
import com.ds.dto.PlayRes;
import com.ds.dto.VideoInfo;
import com.ds.dto.caseInfo;
import com.ds.dto.resultCode;
import com.ds.openApi.DsApi;
import com.ds.setPut.ShareToUser;
import com.ds.suppot.AppState;
import com.ds.suppot.ResJson;
import com.ds.suppot.RoundProgressBar;
import com.ds.suppot.ShowToast;
import com.ds.suppot.httpService;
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
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SurfaceHolder.Callback so the player can follow the video surface as it is created,
 * resized or destroyed. Implements DsApi.OnMethodCallback so the player can report status codes
 * through doMethod; onCreate and onRestart register this instance with LoadActivity.dsApi.
 */
public class testSuface extends Activity implements SurfaceHolder.Callback, DsApi.OnMethodCallback {
    /**
     * 开始录像时间
     */
    public long startRecordTime;
    /**
     * 结束录像时间
     */
    public long endRecordTime;
    private SurfaceView surfaceView;
    /**
     * Progress dialog built by showRoundProcessDialog while a PostTimer request runs; mDialogState
     * says whether it is showing, and dismissing it clears DevPostState and cancels the timeout.
     */
    private AlertDialog mDialog;
    /**
     * Full-screen overlay inflated from share_popup_menu in onCreate; showPopMenu looks up its
     * child views, wires their listeners and shows it over the video.
     */
    private PopupWindow popupWindow;
    private PopupWindow Share_anyway;//主页弹出分享窗口

    PopupWindow ptz_pop;//云台控制
    View ptz_view;//云台控制

    private LinearLayout ShareMenu;
    /**
     * Set to 1 by showRoundProcessDialog and back to 0 by the dialog's dismiss listener. The
     * record and snapshot clicks check for 0 so that a second request cannot stack another dialog
     * on a running one.
     */
    private int mDialogState = 0;
    private Button back;
    private Button ok;
    String ServerAddr;
    public static int ResultCode;
    /**
     * Static so the timer tasks, doMethod and other activities can post to it. onCreate replaces
     * it, so messages always reach the newest instance of this screen.
     */
    public static Handler testSurfacehandler;
    /**
     * Picks the operation the next PostTimer task runs: 1 saves the recording, 2 takes a snapshot,
     * 4 shares to WeChat, 5 loads playback and 6 switches channel. It must be set before the task
     * is scheduled, because the task reads it on its own thread when it runs.
     */
    int request = 0;
    private EditText edit;
    String toUser;
    String tmp_id;
    /**
     * 1 from the moment a PostTimer task starts until its result is handled, it times out
     * (TimerOut) or the progress dialog is dismissed. The result branches check it so that each
     * request is answered at most once.
     */
    int DevPostState = 0;
    Timer PostTimer;
    /**
     * 12 second timeout for the current request. PostTimer cancels it and creates a new one each
     * time, because a cancelled java.util.Timer cannot schedule again.
     */
    Timer out = new Timer();
    public static long backTimeT = 0;
    int tabShowState = 0;
    int opendilog = 0;
    ListView channle;
    /**
     * Set to 1 once the user starts leaving the screen. onKeyDown then ignores further back
     * presses, and messages 19 and 20 go on to stop the player and send 10 after a pending save
     * ends.
     */
    int backstate = 0;//返回
    int popState = 0;
    /**
     * Time in milliseconds of the last accepted snapshot click; info3 refuses a new snapshot
     * within 1000 ms of it.
     */
    long resTime = 0;
    int tabState = 0;
    long firstTime = 0;
    /**
     * h, m and s form the elapsed recording clock that message 39 advances once a second and
     * formats as hh:mm:ss.
     */
    int h = 0;
    int m = 0;
    int s = 0;
    /**
     * Fires videoTimer once a second while recording; each tick posts message 39.
     */
    Timer videotimer = new Timer();
    /**
     * One-shot 6 second timer that posts message 9 to hide the header, channel list and footer.
     * Each interaction cancels it and creates a new one, so the panel stays until 6 s after the
     * last touch.
     */
    Timer poptimer = new Timer();
    /**
     * 1 while a recording is being timed. While it is 1, back and leave actions ask whether to
     * save, and the volume keys keep their system behaviour instead of opening the overlay.
     */
    int videotimerState = 0;
    /**
     * 1 while the header and footer are shown with the hide timer armed, 0 once they are hidden.
     * Taps, PTZ exit and onRestart read it to decide whether to show or hide the panel.
     */
    int poptimerState = 0;
    int timeState = 0;
    /**
     * Written by doMethod on every player callback. Recording, snapshots and talk mode start only
     * while it equals 50999.
     */
    int lastplaymsg;//视频播放状态
    /**
     * 0 when talk is off, 3 when talk mode is on and the button is up, 1 while the talk button is
     * held after a long press. It is static, so its value outlives this instance.
     */
    public static int speakState = 0;//对讲状态
    public static int pushState = 0;
    Timer hp;
    LinearLayout header;
    LinearLayout footer;
    int popupWindowState = 0;
    ImageView cloud;
    ImageView info1;
    ImageView info2;
    ImageView info3;
    ImageView info7;
    ImageView info8;
    ImageView ptz_set;//云台控制
    LinearLayout header_bg;
    ImageView tab;
    ImageView image_back;
    Button myspeak;
    FrameLayout ptz_bg;//云台控制
    LinearLayout channle_linearLayout;
    SeekBar sb;
    AudioManager audiomanage;
    int currentVolume;
    TextView recordshow;
    ImageView recordstate;
    LinearLayout record;
    LinearLayout speak;
    TextView netInfo;
    String netTyep;
    Thread timeThreadKeep;
    RoundProgressBar roundProgressBar;
    private View view;
    private View Shareview;
    String ss = "";
    LinearLayout layMenu;
    /**
     * Becomes 1 after a snapshot or recording is saved; the cloud icon only reacts to clicks after
     * that.
     */
    int hasNewcloud;
    /**
     * Taken from the launching intent. Only "1" shows the footer, the channel tab and the PTZ
     * button, and allows swipe steering.
     */
    public String is_bind;
    int videoState = 0;
    private Toast mToast;
    /**
     * Latest surface reported by the holder callbacks; ChangeSurfaceTimer passes it to the player
     * once the player exists.
     */
    Surface surface = null;
    /**
     * Static, so it keeps its last value across launches. onCreate takes the intent's name only
     * while it is empty, and message 99 overwrites it with the newly chosen channel's name.
     */
    public static String devName = new String();
    /**
     * Channel list filled by GetChannel on a timer thread. showPopMenu shows the channel tab only
     * when the list is non-empty at the time it runs.
     */
    public static List<InputChannelInfoDto> inputChannelInfoDto;
    String tick_size;
    String start_time;
    String end_time;
    public static String devid;
    boolean flag = false;
    String wechatPlayurl = "";
    String wechatPlayip = "";
    int wechatPlayport = 0;
    String cur_dir_for_linux;
    private IWXAPI api;
    /**
     * Live play token made in onCreate from the stored username, password and devid; Timerhp
     * passes it to startPlayerLive unless a WeChat temp id is present.
     */
    String pid;
    Dialog dialog;
    Dialog exitdialog;
    /**
     * Failure text shown by messages 18 and 19. get_tmp_id clears it. SaveVideo and SavePic
     * declare their own local resp, so they leave this field unchanged.
     */
    String resp = "";
    String vu;
    /**
     * Holds createPlayerSurface's return value. The code treats 1 as a player bound to a surface:
     * surfaceChanged, ChangeSurfaceTimer and onStop test for 1.
     */
    int creatState = 0;//是否初始化视频窗口
    LinearLayout dilogbg;
    /**
     * 1 while ChangeSurfaceTimer is polling for the player, so that repeated surfaceChanged calls
     * do not start a second poller.
     */
    int createTimerState = 0;
    Timer createTimer;
    AudioRecordFunc mRecord_1 = null;
    int shareState = 0;
    int zoom = 1;
    int lastzoom = 1;
    long zoomtime = 0;
    int ptzState = 0;//ptz状态
    /**
     * Number of fingers seen by the overlay touch listener (1 or 2), reset to 0 on ACTION_UP.
     * onFling skips camera steering while it is 2, so that a pinch is not also read as a swipe.
     */
    int CountState=0;
    Dialog savedialog;
    LinearLayout savebg;
    /**
     * JPEG thumbnail of at most about 30 KB made by get_tmp_id from the cached device image and
     * attached to the WeChat message in branch 43.
     */
    byte[] thumbByteData;
    /**
     * A fling that comes within this many milliseconds after the last two-finger touch is ignored,
     * so the end of a pinch does not steer the camera.
     */
    long touchTimeOut=500;
    long lastDoubleTouchTime=0;
    int zoomstate = 0;
    int movestate = 0;
    /**
     * Listener that opens the phone-number share dialog. The dialog tracks its open state in
     * opendilog; its OK button checks the number and, if it passes, starts a request on PostTimer
     * and shows the progress dialog.
     */
    public View.OnClickListener opendig = new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            timeState = 0;
            dialog = new Dialog(testSuface.this, R.style.dialog);
            dialog.show();
            opendilog = 1;
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View view_dialog_alert = getLayoutInflater()
                    .inflate(R.layout.dialog_alert, null);
            // The dialog size is a fraction of LoadActivity.height with integer division: a height
            // of 1080 gives 1080/5*2 = 432 wide and 1080/5 = 216 high.
            window.setContentView(view_dialog_alert, new LayoutParams(
                    LoadActivity.height / 5*2,
                    LoadActivity.height / 5));
            ok = (Button) dialog.findViewById(R.id.share);
            back = (Button) dialog.findViewById(R.id.back);
            edit = (EditText) dialog.findViewById(R.id.userToShare);
            dilogbg = (LinearLayout) dialog.findViewById(R.id.sh);
            dilogbg.setFocusable(true);
            dilogbg.setFocusableInTouchMode(true);

            dialog.setOnDismissListener(new OnDismissListener() {

                public void onDismiss(DialogInterface dialog) {
                    opendilog = 0;
                }
            });

            ok.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    toUser = new String();
                    toUser = edit.getText().toString();
                    // Accepts 11 digits that start with 1 followed by a digit from 3 to 9;
                    // "13812345678" passes and "12812345678" fails. The anchors make find() match
                    // the whole input.
                    Pattern name = Pattern
                            .compile("^((13[0-9])|(14[0-9])|(15[0-9])|(16[0-9])|(17[0-9])|(18[0-9])|(19[0-9]))\\d{8}$");
                    Matcher m = name.matcher(toUser);
                    if (m.find() && toUser.length() == 11 ) {
                        dialog.dismiss();
                        request = 3;
                        PostTimer = new Timer();
                        PostTimer.schedule(new PostTimer(), 0);
                        showRoundProcessDialog(testSuface.this,
                                R.layout.loading2);
                    } else {
                        Toast.makeText(testSuface.this, "请输入用户正确的手机号码", Toast.LENGTH_LONG).show();
                    }

                }
            });

            back.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dilogbg.setOnKeyListener(new View.OnKeyListener() {

                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Handles only key-down events that are not the first press of back. Volume
                    // keys move the seek bar by one step, and the bar's listener sets the real
                    // stream volume; the 6 second hide timer is then restarted and the key
                    // consumed.
                    if ((event.getAction() == KeyEvent.ACTION_DOWN)
                            && !((keyCode == KeyEvent.KEYCODE_BACK)
                            && (event.getRepeatCount() == 0))) {
                        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {// 增大音量
                            currentVolume = audiomanage
                                    .getStreamVolume(AudioManager.STREAM_MUSIC);
                            sb.setProgress(currentVolume + 1);
                            poptimer.cancel();
                            poptimer = new Timer();
                            poptimer.schedule(new hidepop(), 6000);
                            poptimerState = 1;
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {// 减小音量
                            currentVolume = audiomanage
                                    .getStreamVolume(AudioManager.STREAM_MUSIC);
                            sb.setProgress(currentVolume - 1);
                            poptimer.cancel();
                            poptimer = new Timer();
                            poptimer.schedule(new hidepop(), 6000);
                            poptimerState = 1;
                            return true;
                        }
                    }
                    return false;
                }
            });

        }
    };
    /**
     * beforeLenght and afterLenght are the two-finger distances at pinch start and now; the fields
     * below hold drag offsets and start points for the touch helpers.
     */
    private float beforeLenght;
    private float afterLenght;
    private float dx;
    private float dy;
    private int start_x;
    private int start_y;
    private int current_x;
    private int current_y;

    float last_line = 0;
    private float mFirstX;
    private float mFirstY;
    float lastX;
    float lastY;
    float gapLenght;
    private float OldgapLenght = 0;
    int frist_point_x, frist_point_y;

    /**
     * Touch state for onTouchDown, onPointerDown and onTouchMove: DRAG after one finger goes down,
     * ZOOM once a second finger is down.
     */
    private enum MODE {
        NONE, DRAG, ZOOM
    }

    private MODE mode = MODE.NONE;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, so the window flags and the
        // no-title request all come before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //wechat分享
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        //录音
        mRecord_1 = AudioRecordFunc.getInstance();
        setContentView(R.layout.test_suface);
        // Adding this instance lets message 10, in WeChat mode, finish every registered activity
        // before the process exits.
        PublicWay.activityList.add(testSuface.this);
        hasNewcloud = 0;
        context = this;
        creatState=0;
        speakState=0;
        tabShowState=0;
        isFrist = true;
        // Registers this instance so that player status codes reach doMethod. onRestart does it
        // again, since another screen may have taken the callback.
        LoadActivity.dsApi.setOnMethodCallback(testSuface.this);
        LoadActivity.InActivity = "testSuface";
        findView();
        setListensers();
        audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);// 音频的管理器
        popupWindowState = 0;
        Bundle bundle = this.getIntent().getExtras();
        // devName is static, so a name left by an earlier launch or channel switch wins over the
        // intent extra.
        if(devName.equals(""))
        {
            devName = bundle.getString("devName");
        }
        devid = bundle.getString("devid");
        // A 15 zero default keeps the substring(0, 3) prefix checks here and in showPopMenu and
        // onFling from throwing on a missing or empty id.
        if (devid == null || devid.equals(""))
        {
            devid="000000000000000";
        }
        inputChannelInfoDto = new ArrayList<InputChannelInfoDto>();
        // Only ids with prefix "009" load a channel list. The fetch runs on a timer thread because
        // GetChannel makes a blocking HTTP call.
        if(devid.substring(0, 3).equals("009"))
        {
            ChannelTimer = new Timer();
            ChannelTimer.schedule(new getChannel(), 0);
        }
        //生成直播pid
        LoadActivity.dsApi.AgentInit();
        // 播放令牌
        pid = LoadActivity.dsApi.MakeLivePid(
                UserMainActivity.username_c,
                UserMainActivity.password_c,
                devid);
        LoadActivity.dsApi.AgentExit();
        vu = bundle.getString("vu");
        is_bind = bundle.getString("is_bind");
        wechatPlayurl = bundle.getString("wechatPlayurl");
        wechatPlayip = bundle.getString("wechatPlayip");
        wechatPlayport = bundle.getInt("wechatPlayport");

        surfaceView = (SurfaceView) findViewById(R.id.surfaceViewtest);
        surface = null;
        // Registering the callback first means later surfaceChanged and surfaceDestroyed events
        // reach this activity; the surface read here may not be valid yet, so surfaceCreated and
        // surfaceChanged overwrite it.
        surfaceView.getHolder().addCallback(this);
        surface = surfaceView.getHolder().getSurface();

        // Runs on the main thread and is the single place where background results touch views.
        // Each msg.what code is one event type, and most codes are posted by this class's timer
        // tasks or by doMethod.
        testSurfacehandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {

                } else if (msg.what == 50008)
                {
                    try {
                        roundProgressBar.setProgress(msg.arg2);
                        if (msg.arg1 < 0) {
                            if (mToast == null) {
                                mToast = Toast.makeText(testSuface.this,
                                        caseInfo.catchInfo(msg.arg1),
                                        Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(caseInfo.catchInfo(msg.arg1));
                                mToast.setDuration(Toast.LENGTH_SHORT);
                            }
                            mToast.show();
                            roundProgressBar.setVisibility(View.GONE);
                        } else if (msg.arg2 == 100) {
                            roundProgressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception drawDispose) {
                    }
                }
                int PlayState = msg.what;
                if (msg.what == 6) {
                    Toast.makeText(testSuface.this,
                            resultCode.resultCodeToTit(ResultCode), Toast.LENGTH_LONG).show();
                }

                // Share result: arg1 1 is success; arg1 0 shows HttpServiceResCode's text for
                // arg2, or a generic failure when that text is empty. The result is ignored unless
                // DevPostState is still 1.
                if(msg.what == 7) {
                    if (DevPostState == 1) {
                        PostTimer.cancel();
                        DevPostState = 0;
                        out.cancel();// 注销超时定时器
                        mDialog.dismiss();
                        if (msg.arg1 == 1) {
                            if (mToast == null) {
                                mToast = Toast.makeText(testSuface.this,
                                        "分享成功", Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText("分享成功");
                                mToast.setDuration(Toast.LENGTH_SHORT);
                            }
                            mToast.show();
                        } else if (msg.arg1 == 0) {
                            if (HttpServiceResCode.resInfo(msg.arg2).equals(
                                    "")) {
                                if (mToast == null) {
                                    mToast = Toast.makeText(testSuface.this,
                                            "分享失败", Toast.LENGTH_SHORT);
                                } else {
                                    mToast.setText("分享失败");
                                    mToast.setDuration(Toast.LENGTH_SHORT);
                                }
                                mToast.show();
                            } else {
                                if (mToast == null) {
                                    mToast = Toast
                                            .makeText(
                                                    testSuface.this,
                                                    HttpServiceResCode
                                                            .resInfo(msg.arg2),
                                                    Toast.LENGTH_SHORT);
                                } else {
                                    mToast.setText(HttpServiceResCode
                                            .resInfo(msg.arg2));
                                    mToast.setDuration(Toast.LENGTH_SHORT);
                                }

                                mToast.show();
                            }

                        }
                    }
                } else if (msg.what == 9) {
                    try {
                        header.setVisibility(View.GONE);
                        channle_linearLayout.setVisibility(View.GONE);
                        if(is_bind.equals("1"))
                        {
                            footer.setVisibility(View.GONE);
                        }

                    poptimerState=0;
                    poptimer.cancel();
                    } catch (Exception e) {

                    }
                } else if (msg.what == 10) {
                    if (poptimerState == 1) {
                        poptimer.cancel();
                    }
                    if (LoadActivity.wechat_temp_id == null
                            || LoadActivity.wechat_temp_id.equals("")) {
                        LoadActivity.InActivity = "MyDevice";
                        MyDevice.ResDid = testSuface.devid;
                        MyDevice.handler.sendEmptyMessage(5);
                        Intent intent=new Intent();
                        VideoInfo.videoState=0;
                        Bundle b = new Bundle();
                        intent.putExtras(b);
                        testSuface.this.finish();
                        testSuface.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    } else {
                        LoadActivity.wechat_temp_id = "";
                        LoadActivity.dsApi.stopPlayer();
                        LoadActivity.dsApi.destoryPlayer();
                        // The loop skips null entries; each listed activity is finished before
                        // System.exit.
                        for (int i = 0; i < PublicWay.activityList.size(); i++) {
                            if (null != PublicWay.activityList.get(i)) {
                                PublicWay.activityList.get(i).finish();
                            }
                        }
                        System.exit(0);

                    }
                } else if (msg.what == 12) {
                    if (videotimerState == 1) {
                        videotimer.cancel();
                        h = 0;
                        m = 0;
                        s = 0;
                        recordshow.setText("");
                    }
                    popupWindow.dismiss();
                    LoadActivity.dsApi.stopPlayer();
                    LoadActivity.dsApi.destoryPlayer();
                    Intent intent=new Intent();
                    VideoInfo.videoState = 0;
                    Bundle b = new Bundle();
                    intent.putExtras(b);
                    testSuface.this.setResult(RESULT_OK, intent);
                    testSuface.this.finish();
                    LoadActivity.InActivity = "MyDevice";
                    testSuface.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

                } else if (msg.what == 13) {
                    popupWindow.dismiss();
                } else if (msg.what == 18) {// 抓拍结果
                    if (DevPostState == 1) {
                        DevPostState = 0;
                        out.cancel();
                        if (mDialogState == 1) {
                            mDialog.dismiss();
                            mDialogState = 0;
                        }
                        if (msg.arg1 == 1) {
                            if (mToast == null) {
                                mToast = Toast.makeText(testSuface.this,
                                        "抓拍成功", Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText("抓拍成功");
                                mToast.setDuration(Toast.LENGTH_SHORT);
                            }
                            mToast.show();
                            cloud.setVisibility(View.VISIBLE);
                            hasNewcloud = 1;
                        } else {
                            if (mToast == null) {
                                mToast = Toast.makeText(testSuface.this, resp,
                                        Toast.LENGTH_SHORT);
                            } else {
                                if (resp.length() > 0) {
                                    mToast.setText(resp);
                                    mToast.setDuration(Toast.LENGTH_SHORT);
                                } else {
                                    mToast.setText("抓拍失败");
                                    mToast.setDuration(Toast.LENGTH_SHORT);
                                }

                            }
                            mToast.show();
                        }
                    }

                } else if (msg.what == 19) {// 录像
                    if (DevPostState == 1) {
                        DevPostState = 0;
                        out.cancel();
                        if (mDialogState == 1) {
                            mDialog.dismiss();
                            mDialogState = 0;
                        }
                        info2.setImageResource(R.drawable.teds2);
                        if (msg.arg1 == 1) {
                            if (mToast == null) {
                                mToast = Toast.makeText(testSuface.this,
                                        "录像保存成功", Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText("录像保存成功");
                                mToast.setDuration(Toast.LENGTH_SHORT);
                            }
                            mToast.show();
                            cloud.setVisibility(View.VISIBLE);
                            hasNewcloud = 1;
                        } else {
                            if (resp.equals("") || resp == null) {
                                resp = "保存失败";
                            }
                            if (mToast == null) {
                                mToast = Toast.makeText(testSuface.this, resp,
                                        Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText(resp);
                                mToast.setDuration(Toast.LENGTH_SHORT);
                            }
                            mToast.show();

                        }

                    }
                    // If the save was started by a back or leave action, leaving goes on now that
                    // the save has answered.
                    if (backstate == 1) {
                        LoadActivity.dsApi.stopPlayer();
                        LoadActivity.dsApi.destoryPlayer();
                        testSuface.testSurfacehandler.sendEmptyMessage(10);
                    }
                } else if (msg.what == 20) {
                    DevPostState = 0;
                    out.cancel();// 注销超时定时器
                    if (mToast == null) {
                        mToast = Toast.makeText(testSuface.this, "网络异常",
                                Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText("网络异常");
                        mToast.setDuration(Toast.LENGTH_SHORT);
                    }
                    mToast.show();
                    if (mDialogState == 1) {
                        mDialog.dismiss();
                        mDialogState = 0;
                    }
                    if (backstate == 1) {
                        LoadActivity.dsApi.stopPlayer();
                        LoadActivity.dsApi.destoryPlayer();
                        testSuface.testSurfacehandler.sendEmptyMessage(10);
                    }
                    switch (request) {
                        case 1:
                            info2.setImageResource(R.drawable.teds2);
                            break;
                        default:
                            break;
                    }
                } else if (msg.what == 39) {
                    if (LoadActivity.wechat_temp_id == null
                            || LoadActivity.wechat_temp_id.equals("")) {
                        recordshow.setVisibility(View.VISIBLE);
                        record.setVisibility(View.VISIBLE);
                        String videos;
                        // Trace: after the display of 00:00:59, s is 60; the next tick sees "60",
                        // sets m to 1 and s to 0, shows 00:01:00 and leaves s at 1. Hours have no
                        // upper limit.
                        if ((s + "").equals("60")) {
                            m++;
                            s = 0;
                            videos = "00";
                        } else if ((s + "").length() > 1) {
                            videos = s + "";
                        } else {
                            videos = "0" + s;
                        }

                        String videom;
                        if ((m + "").equals("60")) {
                            h++;
                            m = 0;
                            videom = "00";
                        } else if ((m + "").length() > 1) {
                            videom = m + "";
                        } else {
                            videom = "0" + m;
                        }
                        String videoh;
                        if ((h + "").length() > 1) {
                            videoh = h + "";
                        } else {
                            videoh = "0" + h;
                        }
                        // The red dot is shown on even seconds and hidden on odd ones, so it
                        // blinks once per two ticks.
                        if ((Integer.parseInt(videos) % 2) == 0) {
                            recordstate.setVisibility(View.VISIBLE);
                        } else {
                            recordstate.setVisibility(View.GONE);
                        }
                        recordshow.setText(videoh + ":" + videom + ":"
                                + videos);
                        s++;
                    } else {
                        videotimer.cancel();
                        videotimerState = 0;
                        h = 0;
                        m = 0;
                        s = 0;
                        recordshow.setText("");
                        record.setVisibility(View.GONE);
                        recordstate.setVisibility(View.GONE);
                        recordshow.setVisibility(View.GONE);

                    }

                } else if (msg.what == 40) {
                    h = 0;
                    m = 0;
                    s = 0;
                    recordshow.setText("");
                    record.setVisibility(View.GONE);
                    recordstate.setVisibility(View.GONE);
                    recordshow.setVisibility(View.GONE);

                }else if (msg.what == 41) {
                    popState = 0;
                    header.setVisibility(View.GONE);
                    channle_linearLayout.setVisibility(View.GONE);
                    footer.setVisibility(View.GONE);

                }else if (msg.what == 42) {
                    ShowToast.Show(context, "获取分享信息失败，请稍后再试");
                } else if (msg.what == 43) {
                    if (DevPostState == 1) {
                        DevPostState = 0;
                        out.cancel();// 注销超时定时器
                        if (mDialogState == 1) {
                            mDialog.dismiss();
                            mDialogState = 0;
                        }
                        WXAppExtendObject appdata = new WXAppExtendObject();
                        appdata.filePath = "http://a.app.qq.com/o/simple.jsp?pkgname=com.ds.openDsplayer&g_f=994182";
                        appdata.extInfo = "wx_live:" + tmp_id;

                        WXMediaMessage wxmsg = new WXMediaMessage();
                        wxmsg.title = "点击观看直播'" + devName + "'";
                        wxmsg.description = "\n" + " 随时关爱，随时分享";
                        wxmsg.thumbData=thumbByteData;

                        wxmsg.mediaObject = appdata;

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.transaction = buildTransaction("appdata");
                        req.message = wxmsg;
                        // Scene 0 is the SDK's chat-session target, so the user picks a chat to
                        // send the message to.
                        req.scene = 0;
                        api.sendReq(req);

                    }
                }else if (msg.what == 50) {
                    try{
                    PostTimer.cancel();
                    DevPostState = 0;
                    out.cancel();// 注销超时定时器
                    if (mDialogState == 1) {
                        mDialog.dismiss();
                        mDialogState = 0;
                    }
                        ShowToast.Show(context, "加载录像失败，请稍后再试");
                    } catch (Exception e) {

                }
                }else if (msg.what == 51) {
                    if (DevPostState == 1) {
                        PostTimer.cancel();
                        DevPostState = 0;
                        out.cancel();// 注销超时定时器
                        if (mDialogState == 1) {
                            mDialog.dismiss();
                            mDialogState = 0;
                        }
                        // Skipped while the PTZ overlay is open (ptzState 1).
                        if(ptzState==0)
                        {
                            if (videotimerState==1)
                            {
                                videotimerState=0;
                                endRecordTime = LoadActivity.dsApi
                                        .getTimet();
                                request=1;
                                PostTimer = new Timer();
                                PostTimer.schedule(new PostTimer(), 0);
                            }

                        }
                        // Releasing the live player here keeps it from running alongside
                        // RecordPlay's player; resetting creatState lets Timerhp create a new one
                        // after returning.
                        if(creatState==1&&VideoInfo.videoState==1)
                        {
                            LoadActivity.dsApi.stopPlayer();
                            LoadActivity.dsApi.destoryPlayer();
                            VideoInfo.videoState = 0;
                            creatState=0;
                        }
                        Intent intent = new Intent();
                        intent.setClass(testSuface.this, RecordPlay.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", 1);
                        bundle.putString("start_time", start_time);
                        bundle.putString("end_time", end_time);
                        bundle.putString("tick_size", tick_size);
                        bundle.putString("nvr_srever_addr", nvr_srever_addr);
                        bundle.putInt("nvr_srever_port", nvr_srever_port);
                        bundle.putString("devid", devid);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        testSuface.this
                                .overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                        LoadActivity.LastClickInterval = System.currentTimeMillis();
                    }
                }else if (msg.what == 52) {
                    if (DevPostState == 1) {
                        PostTimer.cancel();
                        DevPostState = 0;
                        out.cancel();// 注销超时定时器
                        if (mDialogState == 1) {
                            mDialog.dismiss();
                            mDialogState = 0;
                        }
                        ShowToast.Show(context, "无可用录像文件,请确保SD卡正确插入");
                    }
                }else if (msg.what == 66) {
                    LoadActivity.dsApi.changePlayerSurface(surfaceView.getHolder().getSurface());
                }else if (msg.what == 99) {
                    PostTimer.cancel();
                    DevPostState = 0;
                    out.cancel();// 注销超时定时器
                    if (mDialogState == 1) {
                        mDialog.dismiss();
                        mDialogState = 0;
                    }
                    devName = ChangeChannelName;
                    ShowToast.Show(context, "通道切换成功");
                }else if (msg.what == 100) {
                    PostTimer.cancel();
                    DevPostState = 0;
                    out.cancel();// 注销超时定时器
                    if (mDialogState == 1) {
                        mDialog.dismiss();
                        mDialogState = 0;
                    }
                    ShowToast.Show(context, "通道切换失败");
                }
            }
        };


        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //云台控制
        ptz_view = inflater.inflate(R.layout.ptz_set, null);
        ptz_pop = new PopupWindow(ptz_view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        ptz_bg = (FrameLayout) ptz_view.findViewById(R.id.ptz_bg);
        ptz_bg.setFocusable(true);
        ptz_bg.setFocusableInTouchMode(true);
        // Back on the PTZ overlay closes it. If the panel was hidden, the header (and the footer
        // for bound devices) is shown with a fresh 6 s hide timer. It returns false so the key
        // still goes on to other handlers.
        ptz_bg.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getRepeatCount() == 0)) {
                    ptz_pop.dismiss();
                    ptzState = 0;
                    if (poptimerState == 0) {
                        header.setVisibility(View.VISIBLE);
                        channle_linearLayout.setVisibility(View.GONE);
                        if(is_bind.equals("1"))
                        {
                            footer.setVisibility(View.VISIBLE);
                        }

                        poptimer = new Timer();
                        poptimer.schedule(new hidepop(), 6000);
                        poptimerState = 1;
                    }
                }
                return false;
            }
        });
        // Inflated once here; showPopMenu reuses this view and popupWindow each time the overlay
        // opens.
        view = inflater.inflate(R.layout.share_popup_menu, null, false);
        layMenu = (LinearLayout) view.findViewById(R.id.ll_popup);
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);

        backButton();
        //主页弹出分享窗口
        Shareview = inflater.inflate(R.layout.pop_view_devshare, null, false);
        Share_anyway = new PopupWindow(Shareview, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        ShareMenu = (LinearLayout) Shareview.findViewById(R.id.share_popup);
        ShareMenu.setFocusable(true);
        ShareMenu.setFocusableInTouchMode(true);
        // The share menu takes focus so it receives back, which closes it and clears shareState; a
        // tap anywhere on the menu background does the same.
        ShareMenu.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getRepeatCount() == 0)) {
                    Share_anyway.dismiss();
                    shareState=0;

                }
                return false;
            }
        });

        ShareMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Share_anyway.dismiss();
                shareState=0;
            }
        });

    }

    private void findView() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceViewtest);

    }

    private void setListensers() {

    }

    /**
     * Gives the overlay's root layout focus and a key listener, because while the focusable popup
     * is showing it receives the keys instead of the activity's onKeyDown. onRestart calls it
     * again after returning to the screen.
     */
    public void backButton() {
        popupWindow.setFocusable(true);
        layMenu.setFocusable(true);
        layMenu.setFocusableInTouchMode(true);
        layMenu.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK)
                            && (event.getRepeatCount() == 0)) {
                        // The end time is captured at the key press, before the save dialog opens,
                        // so a saved clip ends when the user chose to leave.
                        endRecordTime = LoadActivity.dsApi
                                .getTimet();
                        backstate = 1;
                        popupWindow.dismiss();
                        if (videotimerState == 1) {
                            openDelDialog();
                        } else {
                            LoadActivity.dsApi.stopPlayer();
                            LoadActivity.dsApi.destoryPlayer();

                            testSurfacehandler.sendEmptyMessage(10);
                        }

                    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {// 增大音量
                        currentVolume = audiomanage
                                .getStreamVolume(AudioManager.STREAM_MUSIC);
                        sb.setProgress(currentVolume + 1);
                        poptimer.cancel();
                        poptimer = new Timer();
                        poptimer.schedule(new hidepop(), 6000);
                        poptimerState = 1;
                        return true;
                    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {// 减小音量
                        currentVolume = audiomanage
                                .getStreamVolume(AudioManager.STREAM_MUSIC);
                        sb.setProgress(currentVolume - 1);
                        poptimer.cancel();
                        poptimer = new Timer();
                        poptimer.schedule(new hidepop(), 6000);
                        poptimerState = 1;
                        return true;
                    }

                }
                return false;
            }
        });
    }

    /**
     * Starts a drag: stores the touch point in view and raw coordinates and sets mode to DRAG for
     * onTouchMove.
     */
    void onTouchDown(MotionEvent event) {
        mode = MODE.DRAG;
        mFirstX = (int) event.getX();
        mFirstY = (int) event.getY();
        current_x = (int) event.getRawX();
        current_y = (int) event.getRawY();
        start_x = (int) event.getX();
        start_y = current_y - surfaceView.getTop();
    }

    /**
     * In DRAG mode the video is moved by the negated offset from the first touch, and only while
     * zoom is above 1. In ZOOM mode gapLenght is the change in finger distance since the pinch
     * began.
     */
    void onTouchMove(MotionEvent event, float mx, float my) {
        if (mode == MODE.DRAG) {

            if (zoom > 1) {
                dx = mx - mFirstX;
                dy = my - mFirstY;
                LoadActivity.dsApi.moveVideo(-(int) dx, -(int) dy);
            }
        } else if (mode == MODE.ZOOM) {
            zoomstate = 1;
            afterLenght = getDistance(event);
            gapLenght = afterLenght - beforeLenght;

            // A sudden reversal larger than 150 px, or a zero distance, is treated as noise and
            // the previous gap is kept. For example, OldgapLenght 40 followed by a new gap of -200
            // keeps 40.
            if (((OldgapLenght > 0 && gapLenght < 0)
                    || (OldgapLenght < 0 && gapLenght > 0))
                    && Math.abs(afterLenght - beforeLenght) > 150
                    || afterLenght == 0) {
                gapLenght = OldgapLenght;
            } else {
                OldgapLenght = gapLenght;
            }
        }
    }

    /**
     * Pinch mode starts only when exactly two pointers are down, and the distance at that moment
     * becomes the baseline.
     */
    void onPointerDown(MotionEvent event) {
        if (event.getPointerCount() == 2) {
            mode = MODE.ZOOM;
            beforeLenght = getDistance(event);
        }
    }

    // 计算两点的距离
    float getDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Back is acted on once (backstate guards it). While recording it asks whether to save; while
     * playing it stops the player and leaves through message 10; otherwise it only sets backstate.
     * The key is always consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0 && backstate == 0) { // back键
            backstate = 1;
            if (videotimerState == 1) {

                openDelDialog();
            } else if (VideoInfo.videoState == 1) {
                VideoInfo.videoState = 0;
                LoadActivity.dsApi.stopPlayer();
                LoadActivity.dsApi.destoryPlayer();
                VideoInfo.videoState = 0;
                testSurfacehandler.sendEmptyMessage(10);
            }

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                && videotimerState == 0) {// 增大音量
            // Without a recording, volume keys open the control overlay instead of changing
            // volume. While recording, neither branch matches and the key goes to super, which
            // keeps the normal volume behaviour.
            if (videotimerState == 0) {

                showPopMenu();// 底部弹出菜单

            }

        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                && videotimerState == 0) {
            if (videotimerState == 0) {
                showPopMenu();// 底部弹出菜单
            }

        } else {
            consumed = super.onKeyDown(keyCode, event);
        }

        return consumed;
    }

    /**
     * Moves GetChannel's blocking HTTP call off the main thread.
     */
    class getChannel extends TimerTask {

        public void run() {
            GetChannel();

        }
    }
    /**
     * If the player already exists, it is switched to the new surface at once. Otherwise a single
     * ChangeSurfaceTimer polls every 500 ms and binds the surface once Timerhp has created the
     * player.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        surface = holder.getSurface();
        if (creatState == 1) {
            LoadActivity.dsApi.changePlayerSurface(holder.getSurface());
        }else {
            if (createTimerState == 0) {
                createTimerState = 1;
                createTimer = new Timer();
                createTimer.schedule(new ChangeSurfaceTimer(), 500, 500);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surface = holder.getSurface();
    }

    /**
     * Detaches the player so it no longer draws into a surface that is being released.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LoadActivity.dsApi.changePlayerSurface(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Refreshes the volume bar from the system and re-registers the key listener. When the app is
     * in the foreground and no video is playing, it also restarts the stream and restores the
     * panel.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        sb.setProgress(audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Setting VideoInfo.videoState to 2 before onResume runs keeps onResume from scheduling a
        // second Timerhp, since onResume starts one only while the state is 0.
        if(!AppState.isApplicationBroughtToBackground(this)&&VideoInfo.videoState==0)
        {
            if (VideoInfo.videoState == 0) {
                VideoInfo.videoState = 2;
                LoadActivity.InActivity = "testSuface";
                LoadActivity.dsApi.setOnMethodCallback(testSuface.this);
                hp = new Timer();
                hp.schedule(new Timerhp(), 0);
            }
        // If the panel was hidden, it is shown with a new hide timer; if it was showing, only the
        // timer is restarted.
        if(ptzState==0)
        {
            if (poptimerState == 0) {
                header.setVisibility(View.VISIBLE);
                if(is_bind.equals("1"))
                {
                    footer.setVisibility(View.VISIBLE);
                }

                poptimer = new Timer();
                poptimer.schedule(new hidepop(), 6000);
                poptimerState = 1;
            } else {
                poptimer.cancel();
                poptimer = new Timer();
                poptimer.schedule(new hidepop(), 6000);
                poptimerState= 1;
            }
        }
            if (videotimerState == 0) {
                info2.setImageResource(R.drawable.teds2);
            } else {
                info2.setImageResource(R.drawable.save_video);
            }


    }
        backButton();
    }

    /**
     * Resets the loading ring that message 50008 advances, and starts the player with Timerhp when
     * the app is in the foreground and VideoInfo.videoState is 0. That covers the first launch;
     * after onRestart the state is already 2.
     */
    @Override
    protected void onResume() {
        super.onResume();
        roundProgressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        roundProgressBar.setProgress(0);
        roundProgressBar.setVisibility(View.VISIBLE);
        LoadActivity.InActivity = "testSuface";


        // Asks UserMainActivity to react through its handler message 6 when its CloudHasBackState
        // flag is 1.
        if (UserMainActivity.CloudHasBackState==1)
        {
            UserMainActivity.handler.sendEmptyMessage(6);
        }
        if(AppState.isApplicationBroughtToBackground(this)||VideoInfo.videoState==1)
        {

        }else {
            if (VideoInfo.videoState == 0) {
                hp = new Timer();
                if (isFrist) {
                    hp.schedule(new Timerhp(), 0);
                } else {
                    hp.schedule(new Timerhp(), 0);
                }
            }
        }
    }

    /**
     * Leaving the screen while recording saves the clip up to this moment; the request runs on
     * PostTimer so onPause does not block.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(videotimerState==1)
        {
            videotimerState=0;
            endRecordTime = LoadActivity.dsApi.getTimet();
            request=1;
            PostTimer = new Timer();
            PostTimer.schedule(new PostTimer(), 0);
        }
    }

    /**
     * Stopping the activity undoes the modes that need the screen: the share menu, talk mode with
     * its microphone recording, the live player, the PTZ overlay and the channel list. Each is
     * reset so that onRestart or onResume starts again from a clean state.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(shareState==1)
        {
            Share_anyway.dismiss();
            shareState=0;
        }
        if(speakState!=0)
        {
            speakState=0;
            mRecord_1.stopRecordAndFile();
            myspeak.setBackgroundResource(R.drawable.speak_off);
            info8.setImageResource(R.drawable.speak);
            myspeak.setVisibility(View.GONE);
            poptimerState=0;
            ShowToast.Show(context, "退出对讲模式");
        }
        // The player is released only when it was both created and reported playing; creatState is
        // reset so Timerhp will create it again.
        if(creatState==1&&VideoInfo.videoState==1)
        {
            LoadActivity.dsApi.stopPlayer();
            LoadActivity.dsApi.destoryPlayer();
            VideoInfo.videoState = 0;
            creatState=0;
        }
        if(ptzState==1)
        {
            ptz_pop.dismiss();
            ptzState=0;
        }
        if(tabShowState==1)
        {
            tabShowState=0;
            channle_linearLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Hides the soft keyboard for the given field, but only when the window's soft input mode is
     * unspecified.
     */
    public void HidKeyBord(EditText mEtSearch) {
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
        }
    }
   
    /**
     * Opens the control overlay. Every call looks up the overlay's child views again into the
     * fields, attaches fresh listeners, resets the volume bar and restarts the 6 s hide timer.
     * Many other methods and handler branches use these view fields, so they are valid only after
     * the first call.
     */
    public void showPopMenu() {
        poptimerState = 1;
        poptimer.cancel();
        poptimer = new Timer();
        poptimer.schedule(new hidepop(), 6000);
        view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in));
        LinearLayout ll_popup = (LinearLayout) view
                .findViewById(R.id.ll_popup);

        // These lookups are the only place these view fields are assigned; message branches and
        // lifecycle methods depend on them.
        cloud = (ImageView) view.findViewById(R.id.cloud);
        info1 = (ImageView) view.findViewById(R.id.netinfo1);
        info2 = (ImageView) view.findViewById(R.id.netinfo2);
        info3 = (ImageView) view.findViewById(R.id.netinfo3);
        info7 = (ImageView) view.findViewById(R.id.netinfo7);
        info8 = (ImageView) view.findViewById(R.id.netinfo8);
        ptz_set = (ImageView) view.findViewById(R.id.ptz_set); //云台控制
        header_bg = (LinearLayout) view.findViewById(R.id.header_bg);
        image_back = (ImageView) view.findViewById(R.id.back);
        try
        {
            // PTZ control appears only for bound devices whose id starts with "002". Opening it
            // hides the panel first, so the two overlays do not show together.
            if (is_bind.equals("1")) {
                if (devid.substring(0, 3).equals("002")) {
                    ptz_set.setVisibility(View.VISIBLE);
                    ptz_set.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (poptimerState == 1) {

                                header.setVisibility(View.GONE);
                                channle_linearLayout.setVisibility(View.GONE);
                                if(is_bind.equals("1"))
                                {
                                    footer.setVisibility(View.GONE);
                                }

                                poptimerState=0;
                                poptimer.cancel();
                            }
                            show_ptz_set();
                        }
                    });
                }
            }
        }catch (Exception e){}
        final LinearLayout newback = (LinearLayout) view.findViewById(R.id.logoff);
        recordshow = (TextView) view.findViewById(R.id.recordshow);
        recordstate = (ImageView) view.findViewById(R.id.recordstate);
        record = (LinearLayout) view.findViewById(R.id.record);
        myspeak = (Button) view.findViewById(R.id.myspeak);
        header = (LinearLayout) view.findViewById(R.id.header);
        footer = (LinearLayout) view.findViewById(R.id.footer);
        tab = (ImageView) view.findViewById(R.id.tab);
        channle = (ListView) view.findViewById(R.id.channle);
        channle_linearLayout = (LinearLayout) view
                .findViewById(R.id.channle_linearLayout);
        // The channel tab works only when a channel list was loaded and the device is bound. The
        // first tap shows the list and stops the hide timer; a second tap hides it and restarts
        // the timer.
        if(inputChannelInfoDto.size()>0&&is_bind.equals("1"))
        {
            tabState=2;
            tab.setImageResource(R.drawable.channle_btn);
            tab.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    if (tabShowState == 0) {
                        tabShowState = 1;
                        channle_linearLayout.setVisibility(View.VISIBLE);
                        channle_linearLayout.setFocusable(false);
                        channle.setFocusable(true);
                        channle.setFocusableInTouchMode(true);
                        ChannleAdapter channleAdapter = new ChannleAdapter(testSuface.this, inputChannelInfoDto,channle);
                        channle.setAdapter(channleAdapter);
                        poptimerState=0;
                        poptimer.cancel();
                        channle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Tapping the channel already named in devName does nothing. Any
                                // other channel hides the panel, remembers the choice and sends
                                // request 6, whose result arrives as message 99 or 100.
                                if(!inputChannelInfoDto.get(position).getChannelName().equals(devName))
                                {
                                    if (poptimerState == 1) {

                                        header.setVisibility(View.GONE);
                                        channle_linearLayout.setVisibility(View.GONE);
                                        tabShowState=0;
                                        if(is_bind.equals("1"))
                                        {
                                            footer.setVisibility(View.GONE);
                                        }
                                        poptimerState=0;
                                        poptimer.cancel();
                                    }
                                    ChangeChannelName=inputChannelInfoDto.get(position).getChannelName();
                                    ChangeChannelNum=inputChannelInfoDto.get(position).getChannelNum();
                                    // The progress dialog is opened only when none is showing.
                                    if (mDialogState == 0) {
                                        showRoundProcessDialog(testSuface.this,
                                                R.layout.loading2);
                                    }
                                    request=6;
                                    PostTimer = new Timer();
                                    PostTimer.schedule(new PostTimer(), 0);
                                }
                            }
                        });
                    } else if (tabShowState == 1) {
                        tabShowState = 0;
                        channle_linearLayout.setVisibility(View.GONE);
                        poptimerState = 1;
                        poptimer.cancel();
                        poptimer = new Timer();
                        poptimer.schedule(new hidepop(), 6000);

                    }
                }
            });
        }else if(tabState==4)
        {
            tab.setImageResource(R.drawable.live_lan);

        }

        // A long press starts transmitting: speakState becomes 1, the player flag is set to 1 and
        // AudioRecordFunc.delaypacket to 10. It returns false so the touch listener below still
        // sees the release.
        myspeak.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                myspeak.setBackgroundResource(R.drawable.speak_on);
                AudioRecordFunc.delaypacket=10;
                speakState=1;
                LoadActivity.dsApi.setplayflag(1);
                return false;
            }
        });
        // Releasing the talk button stops transmitting but stays in talk mode, speakState 3. It
        // returns false so long-press detection keeps working.
        myspeak.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        myspeak.setBackgroundResource(R.drawable.speak_off);
                        speakState = 3;
                        LoadActivity.dsApi.setplayflag(0);
                        break;

                }

                return false;
            }
        });
        if (videotimerState != 1) {
            record.setVisibility(View.GONE);
            recordshow.setVisibility(View.GONE);
            recordstate.setVisibility(View.GONE);
        }

        if (speakState == 0) {
            myspeak.setVisibility(View.GONE);
        }
        // The bar's range is the music stream's 0..max, and it starts at the current volume.
        sb = (SeekBar) view.findViewById(R.id.seekbar);
        // 获取系统中的最大音量
        int maxVolume = audiomanage
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        sb.setMax(maxVolume);
        currentVolume = audiomanage
                .getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
        sb.setProgress(currentVolume);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Sets the music volume to the bar's value, then moves the bar to the volume the
            // system actually applied, and keeps the panel visible for another 6 s.
            public void onProgressChanged(SeekBar arg0, int progress,
                                          boolean fromUser) {
                audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                        0);
                currentVolume = audiomanage
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                sb.setProgress(currentVolume);

                poptimer.cancel();
                poptimer = new Timer();
                poptimer.schedule(new hidepop(), 6000);
                poptimerState = 1;

            }

        });

        // Leave button. LoadActivity.ClickIntervalTime debounces it across screens through the
        // shared LastClickInterval. While recording it asks whether to save; otherwise it stops
        // the player and posts message 10.
        newback.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if(System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime)
                {
                    LoadActivity.LastClickInterval = System.currentTimeMillis();
                    backstate = 1;
                    popupWindow.dismiss();
                    if (videotimerState == 1) {
                        openDelDialog();
                    } else {
                        backTimeT=System.currentTimeMillis();
                        VideoInfo.videoState = 0;
                        LoadActivity.dsApi.stopPlayer();
                        LoadActivity.dsApi.destoryPlayer();
                        testSurfacehandler.sendEmptyMessage(10);
                    }
                }
            }
        });

        // After a snapshot or recording has been saved, the cloud icon closes this screen and
        // sends UserMainActivity's handler message 5.
        cloud.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                if (hasNewcloud == 1) {
                    finish();
                    UserMainActivity.handler.sendEmptyMessage(5);

                }

            }
        });

        info1.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                showShare_anyway();
            }
        });

        // Record toggle, ignored while a request dialog is open. Recording starts only when the
        // player reports a non-zero time and status 50999.
        info2.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if (mDialogState==0)
                {
                      // Starting records the player time as startRecordTime and begins the
                      // one-second clock; its first tick comes at once.
                      if (videotimerState == 0 && LoadActivity.dsApi.getTimet() != 0&&lastplaymsg == 50999
                                ) {
                            videotimerState = 1;
                            if (mToast == null) {
                                mToast = Toast
                                        .makeText(testSuface.this, "开始录像",
                                                Toast.LENGTH_SHORT);
                            } else {
                                mToast.setText("开始录像");
                                mToast.setDuration(Toast.LENGTH_SHORT);
                            }
                            mToast.show();
                            record.setVisibility(View.VISIBLE);
                            recordstate.setVisibility(View.VISIBLE);
                            recordshow.setVisibility(View.VISIBLE);
                            startRecordTime = LoadActivity.dsApi
                                    .getTimet();
                            videotimer = new Timer();
                            videotimer.schedule(new videoTimer(), 0, 1000);
                            poptimerState = 1;
                            popState = 1;
                            info2.setImageResource(R.drawable.save_video);

                        } else if (videotimerState == 1 && (s > 1 || h > 1 || m > 1)) {

                            // Stopping is accepted once s, m or h is above 1. The first tick
                            // leaves s at 1 and the one after a second leaves it at 2, so about
                            // one second must pass. The end time is taken from the player before
                            // the save request.
                            endRecordTime = LoadActivity.dsApi
                                    .getTimet();
                            info2.setImageResource(R.drawable.teds2);
                            request=1;
                            PostTimer = new Timer();
                            PostTimer.schedule(new PostTimer(), 0);
                            showRoundProcessDialog(testSuface.this,
                                    R.layout.loading2);
                info2.setImageResource(R.drawable.teds2);
                }

                        poptimer.cancel();
                          poptimer = new Timer();
                        poptimer.schedule(new hidepop(), 6000);
                        poptimerState = 1;
                }
            }
        });

        info3.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {

                // Snapshot, accepted only with no dialog open and a playing stream (non-zero time,
                // status 50999). The hide timer is restarted first.
                if (mDialogState==0&&LoadActivity.dsApi.getTimet() != 0&&lastplaymsg == 50999
                        ) {
                    poptimer.cancel();
                    poptimer = new Timer();
                    poptimer.schedule(new hidepop(), 6000);
                    poptimerState = 1;
                    long resecondTime = System.currentTimeMillis();
                    // The 1000 ms check against resTime drops taps that come too close together.
                    if ((resecondTime - resTime > 1000)&&mDialogState==0) {
                                    showRoundProcessDialog(testSuface.this, R.layout.loading2);
                                    resTime = resecondTime;
                                    request=2;
                                    PostTimer = new Timer();
                                    PostTimer.schedule(new PostTimer(), 0);
                                }
                }
            }
        });

        // Entering talk mode needs status 50999. It unmutes the microphone, starts AudioRecordFunc
        // recording, hides the panel and shows the hold-to-talk button with speakState 3.
        info8.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (0 == speakState && lastplaymsg == 50999) {
                    audioManager.setMicrophoneMute(false);
                    mRecord_1.startRecordAndFile();
                    info8.setImageResource(R.drawable.speaking);
                    ShowToast.Show(context, "进入语音模式,请长按左侧按钮进行对讲");
                    header.setVisibility(View.GONE);
                    channle_linearLayout.setVisibility(View.GONE);
                    if(is_bind.equals("1"))
                    {
                        footer.setVisibility(View.GONE);
                    }

                    speakState = 3;
                    poptimerState = 0;
                    poptimer.cancel();
                    myspeak.setVisibility(View.VISIBLE);
                } else if (speakState == 3) {
                    // Talk mode ends only from state 3. While the talk button is held (state 1)
                    // this tap does nothing.
                    speakState = 0;
                    mRecord_1.stopRecordAndFile();
                    info8.setImageResource(R.drawable.speak);
                    ShowToast.Show(context, "退出对讲模式");
                    myspeak.setVisibility(View.GONE);
                }
            }
        });

        // Playback request 5, debounced by the shared click interval. paly_record's answer arrives
        // as message 50, 51 or 52.
        info7.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                if(System.currentTimeMillis() - LoadActivity.LastClickInterval > LoadActivity.ClickIntervalTime)
                {
                    LoadActivity.LastClickInterval = System.currentTimeMillis();
                    showRoundProcessDialog(testSuface.this, R.layout.loading2);
                    request=5;
                    PostTimer = new Timer();
                    PostTimer.schedule(new PostTimer(), 0);
                }

            }
        });

        // Shows the overlay centred over the video view with a 20 px offset.
        popupWindow.showAtLocation((View) findViewById(R.id.surfaceViewtest), Gravity.CENTER, 20, 20);
        ll_popup.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.push_bottom_in));
        // INVISIBLE, not GONE, keeps the footer's space so the layout does not shift for unbound
        // devices.
        if(!is_bind.equals("1")){
            footer.setVisibility(View.INVISIBLE);
        }
        LinearLayout popwhite = (LinearLayout) view.findViewById(R.id.popwhite);
        popGestureDetector = new GestureDetector(popupWindow.getContentView().getContext(),
                new PopOnGestureListener());
        // Handles pinch zoom on the overlay itself, then passes every event to the gesture
        // detector for scroll, fling and tap handling.
        popwhite.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getPointerCount() == 1) {
                    CountState=1;
                    }
                if (event.getPointerCount() == 2) {
                    lastDoubleTouchTime=System.currentTimeMillis();
                    CountState=2;
                    float x = event.getX(0) - event.getX(1);
                    float y = event.getY(0) - event.getY(1);
                    DisplayMetrics dm = new DisplayMetrics();
                    // 取得窗口属性
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // 窗口的宽度
                    int true_half_screen_width = dm.widthPixels / 2;
                    int true_half_screen_heigth = dm.heightPixels / 2;
                    int zoomSize;
                    int posx, posy;
                    // The first two-finger event of a pinch only records the baseline distance and
                    // the pinch centre relative to the screen centre. On a 1920x1080 screen, a
                    // midpoint at (1000, 600) gives (40, 60).
                    if (last_line == 0) {
                        posx = (int) ((event.getX(0) + event.getX(1)) / 2 - true_half_screen_width);
                        posy = (int) ((event.getY(0) + event.getY(1)) / 2 - true_half_screen_heigth);
                        frist_point_x = posx;
                        frist_point_y = posy;
                        last_line = (float) Math.sqrt(x * x + y * y);
                    } else {
                        // The zoom factor is scaled by 2000, so equal distances give 2000. A
                        // baseline of 200 px and a new distance of 220 px give 2200.
                        zoomSize = (int) (2000 * (float) Math.sqrt(x * x + y * y) / last_line);
                        // Changes within 1 percent (1980..2020) are ignored. Larger ones send the
                        // zoom with the previous centre, then make the current distance and centre
                        // the new baseline.
                        if(!(zoomSize>=1980&&zoomSize<=2020))
                        {
                            last_line = (float) Math.sqrt(x * x + y * y);
                            LoadActivity.dsApi.GestureChangeZoom(zoomSize,
                                    frist_point_x, frist_point_y);
                            posx = (int) ((event.getX(0) + event.getX(1)) / 2 - true_half_screen_width);
                            posy = (int) ((event.getY(0) + event.getY(1)) / 2 - true_half_screen_heigth);
                            frist_point_x = posx;
                            frist_point_y = posy;
                        }
                    }



                }
                // Lifting the last finger clears the pinch state; last_line 0 also lets onScroll
                // and onFling act again.
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    CountState=0;
                    last_line = 0;
                    frist_point_x = 0;
                    frist_point_y = 0;


                }
                lastX = event.getX(); // 当前按下的位置x
                lastY = event.getY(); // 当前按下的位置y
                // Returning true on ACTION_DOWN is what makes Android deliver the rest of the
                // gesture to this listener; false would cut off both the pinch and the detector.
                popGestureDetector.onTouchEvent(event);
                return true;// 不能是false!!!
            }
        });
    }
    /**
     * Shows a modal progress dialog with the given layout. It cannot be closed by touching outside
     * it. Its dismiss listener clears mDialogState and abandons any pending request, so a late
     * reply is ignored.
     */
    public void showRoundProcessDialog(Context mContext, int layout) {

        View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode,
                                 KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_HOME
                        || keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK)) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        // The content is set after show(), when the AlertDialog's window has been created.
        mDialog = new AlertDialog.Builder(mContext).create();
        mDialog.show();
        mDialogState = 1;
        mDialog.setContentView(layout);
        mDialog.setCanceledOnTouchOutside(false);

        mDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                mDialogState = 0;
                if (DevPostState == 1) {
                    DevPostState = 0;
                    out.cancel();
                }
            }
        });

    }
    /**
     * Runs on a PostTimer thread. It asks the server to switch devid to the given channel and
     * posts 99 when the JSON state is 1, 100 otherwise. If the reply cannot be parsed, nothing is
     * posted and the 12 s timeout reports message 20.
     */
    public void changeChannel(String ChangeChannelName,int ChangeChannelNum)
    {
        String resp2 = httpService.sendGet(LoadActivity.devSetChannel,
                "username="
                        + Uri.encode(UserMainActivity.username_c)
                        + "&password="
                        + UserMainActivity.password_c
                        + "&devid="
                        + devid
                        + "&channelname="
                        + Uri.encode(ChangeChannelName)
                 + "&channelnum="
                        + ChangeChannelNum
        );

        try
        {
            JSONObject object = new JSONObject(resp2);
            if (object.getInt("state") == 1)
            {
                testSurfacehandler.sendEmptyMessage(99);
            }else
            {
                testSurfacehandler.sendEmptyMessage(100);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

    }
    /**
     * Runs on a PostTimer thread. It stops the recording clock, asks the server to cut a clip
     * between startRecordTime and endRecordTime, and posts message 19 with arg1 1 on state 1 or -1
     * otherwise. A reply that cannot be parsed is left to the timeout.
     */
    public void SaveVideo() {
        videotimer.cancel();
        videotimerState = 0;
        testSurfacehandler.sendEmptyMessage(40);// 重置录像计时显示
        long endtime = LoadActivity.dsApi.getTimet();
        // endRecordTime must already be set by the caller; the local endtime read above is not
        // sent.
        String resp = httpService.sendGet(LoadActivity.devMakeRecVideoUrl, "username="
                + Uri.encode(UserMainActivity.username_c) + "&password="
                + UserMainActivity.password_c + "&devid="
                + devid
                + "&timet1=" + startRecordTime+ "&timet2=" + endRecordTime);
        Message msg = new Message();
        msg.what = 19;
        try {
            JSONObject object = new JSONObject(resp);
            if (object.getInt("state") == 1) {
                msg.arg1 = 1;
            } else {
                msg.arg1 = -1;
            }
            testSurfacehandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs on a PostTimer thread. It makes a new live token, registers it with the share service,
     * and loads the cached device image for a thumbnail. It posts message 43 only when the token
     * is non-empty and the service returns state 1; any other result leaves the dialog to the 12 s
     * timeout.
     */
    public void get_tmp_id() {
        resp = "";
        tmp_id = LoadActivity.dsApi.MakeLivePid(
                UserMainActivity.username_c,
                UserMainActivity.password_c,
                devid);
        String resp2 = httpService.sendGet(LoadActivity.sharelivetowx,
                "username="
                        + Uri.encode(UserMainActivity.username_c)
                        + "&password="
                        + UserMainActivity.password_c
                        + "&devid="
                        + devid
                        + "&pid=" + tmp_id
        );

        try {
            JSONObject j_resp = new JSONObject(resp2);
            // The thumbnail comes from a file named after devid in the external cache directory.
            // If the file is missing, the message is sent with whatever thumbnail was made before.
            File oxfile = new File(context.getExternalCacheDir(), devid);
            if (oxfile.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(oxfile);
                    byte[] b = new byte[fis.available()];
                    fis.read(b);
                    ByteArrayInputStream iso = new ByteArrayInputStream(b);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = 1;
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    Bitmap bitmap = BitmapFactory.decodeStream(iso, null, options);
                    fis.close();
                    iso.close();
                    thumbByteData=compressImage(bitmap);
                } catch (MalformedURLException e) {
                } catch (IOException e) {
                }
            }


            // JSON errors from the reply, and any other exception, are caught below without
            // posting, so the timeout handles them.
            if(!tmp_id.equals("")){
                if (j_resp.getInt("state") == 1) {
                    testSurfacehandler.sendEmptyMessage(43);
                }
            }
        } catch (Exception e) {
        }
    }
    /**
     * Runs on a PostTimer thread and asks the server for the device card's recording range. State
     * "1" with tick size "0", or state "error", posts 52. State "1" with another tick size stores
     * the times and posts 51. Any other state posts nothing.
     */
    public void paly_record()
    {
        String result2 = httpService.sendGet(LoadActivity.devTFRrcordUrl,
                "devid="+devid+"&username="+Uri.encode(UserMainActivity.username_c)+"&password="+UserMainActivity.password_c);
        try {
            JSONObject jsonObj = new JSONObject(result2);

            // Fields are cast to String, so a numeric JSON value throws ClassCastException and
            // ends in message 50 like a parse failure.
            if(((String) jsonObj.get("state")).equals("1"))
            {
                start_time=(String) jsonObj.get("start_time");
                end_time=(String) jsonObj.get("end_time");
                tick_size=(String) jsonObj.get("ticksize");
                if(tick_size.equals("0"))
                {
                    testSurfacehandler.sendEmptyMessage(52);
                }else
                {
                    testSurfacehandler.sendEmptyMessage(51);
                }
            }else if(((String) jsonObj.get("state")).equals("error"))
            {
                testSurfacehandler.sendEmptyMessage(52);
            }

        }catch (Exception e)
        {
            // Any exception, including a missing field or an unparseable reply, reports failure as
            // message 50.
            testSurfacehandler.sendEmptyMessage(50);
        }

    }
    /**
     * Runs on a PostTimer thread. It asks the server for a snapshot at the player's current time
     * and posts message 18 with arg1 1 on state 1 or -1 otherwise.
     */
    public void SavePic() {
        long time = LoadActivity.dsApi.getTimet();
        String resp = httpService.sendGet(LoadActivity.devMakeSnapshotUrl, "username="
                + Uri.encode(UserMainActivity.username_c) + "&password="
                + UserMainActivity.password_c + "&devid="
                + devid
                + "&timet=" + time);
        Message msg = new Message();
        msg.what = 18;
        try {
            JSONObject object = new JSONObject(resp);
            if (object.getInt("state") == 1) {
                msg.arg1 = 1;
            } else {
                msg.arg1 = -1;
            }
            testSurfacehandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    class getvideocachetime extends TimerTask {

        public void run() {

        }

    }
    /**
     * Fires 12 s after a request starts. Clearing DevPostState first makes any later reply be
     * ignored by the result branches.
     */
    class TimerOut extends TimerTask {

        public void run() {
            DevPostState = 0;// 已经过期，
            testSurfacehandler.sendEmptyMessage(20);

        }
    }
    /**
     * Ticks on the Timer thread and hands the clock update to the handler, since views may only
     * change on the main thread.
     */
    class videoTimer extends TimerTask {

        public void run() {
            testSurfacehandler.sendEmptyMessage(39);

        }

    }

    /**
     * Polled every 500 ms by surfaceChanged until Timerhp has created the player. It then binds
     * the latest surface and stops its own timer.
     */
    class ChangeSurfaceTimer extends TimerTask {
        public void run() {
            if(creatState==1) {
                LoadActivity.dsApi.changePlayerSurface(surface);
                createTimerState = 0;
                createTimer.cancel();
            }

        }

    }
    /**
     * Posts message 41, which hides the panel and clears popState.
     */
    class hidePopTimer extends TimerTask {

        public void run() {
            testSurfacehandler.sendEmptyMessage(41);

        }

    }

    /**
     * Posts message 9, which hides the panel; it is the task behind every 6 s poptimer.
     */
    class hidepop extends TimerTask {

        public void run() {
            testSurfacehandler.sendEmptyMessage(9);

        }

    }
    /**
     * Posts message 0, which the handler ignores.
     */
    class disDilog extends TimerTask {

        public void run() {
            testSurfacehandler.sendEmptyMessage(0);
        }
    }
    /**
     * Creates and starts the live player off the main thread, then cancels its own timer. If the
     * player already exists (creatState 1), only the path setup runs.
     */
    class Timerhp extends TimerTask {

        public void run() {
            Context context = getBaseContext();
            String pkgName = context.getApplicationContext().getPackageName();
            // Chooses the directory passed to the player. A package name ending in "@wd" drops
            // those three characters and uses files, so "com.x@wd" gives "/data/data/com.x/files";
            // any other name gives "/data/data/<name>/lib".
            if (pkgName.endsWith("@wd")) {
                cur_dir_for_linux = "/data/data/"
                        + pkgName.substring(0, pkgName.length() - 3)
                        + "/files";
            } else
                cur_dir_for_linux = "/data/data/" + pkgName
                        + "/lib";
            if (!getCacheDir().exists()) {
                getCacheDir().mkdir();
            }

            if (creatState == 0) {

                creatState = LoadActivity.dsApi.createPlayerSurface(
                        surfaceView.getHolder().getSurface(),
                        cur_dir_for_linux,
                        getDir("srvinfo", Context.MODE_PRIVATE).getPath());
                // The stream URL gets "&nettype=edge" only on a mobile network whose subtype is
                // EDGE or GPRS and whose class from NetWorkType is 2.
                String is2G = "";
                ConnectivityManager connectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = connectMgr.getActiveNetworkInfo();
                if (info != null && info != null&& info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    if(info.getSubtype()==TelephonyManager.NETWORK_TYPE_EDGE ||info.getSubtype()==TelephonyManager.NETWORK_TYPE_GPRS) {
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        int MobiNetType = NetWorkType.getNetworkClass(tm.getNetworkType());
                        if (MobiNetType == 2)
                        {
                            is2G = "&nettype=edge";
                        }
                    }
                }
                // If the app went to the background meanwhile, creatState is reset so a later
                // onResume or onRestart creates the player again.
                if(AppState.isApplicationBroughtToBackground(testSuface.this)){
                    creatState=0;
                }else{
                    try {
                        String tok = "&os=android:" + MyPhoneInfo.VERSION_RELEASE + "&mobi=" + MyPhoneInfo.MODEL;
                        // A WeChat temp id, when present, replaces the account's own pid, so a
                        // shared live link plays that stream.
                        if (LoadActivity.wechat_temp_id != null && !LoadActivity.wechat_temp_id.equals("")) {
                            LoadActivity.dsApi.startPlayerLive(LoadActivity.ssAddr,
                                    LoadActivity.ssPort,
                                    LoadActivity.wechat_temp_id,
                                    is2G,
                                    "android:" + MyPhoneInfo.VERSION_RELEASE, MyPhoneInfo.MODEL
                            );
                        }else {
                            LoadActivity.dsApi.startPlayerLive(LoadActivity.ssAddr,
                                    LoadActivity.ssPort,
                                    pid,
                                    is2G,
                                    "android:" + MyPhoneInfo.VERSION_RELEASE, MyPhoneInfo.MODEL

                            );
                        }
                        if (is2G.length() > 1) {
                            tabState=1;
                        }else {
                            tabState=1;
                        }
                        // The state is set to playing right after startPlayerLive returns. If the
                        // call throws, the screen closes instead.
                        VideoInfo.videoState = 1;
                    } catch (Exception e) {
                        VideoInfo.videoState = 0;
                        finish();
                    }

                }
            }
            // Ends the Timer thread; each start schedules a new Timerhp on a new Timer.
            hp.cancel();
        }

    }
    /**
     * Clears images and backgrounds on the overlay views and dismisses the popups so they do not
     * outlive the activity's window. It also drops the references to the dialogs and popups.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        cloud.setImageBitmap(null);
        info1.setImageBitmap(null);
        info2.setImageBitmap(null);
        info3.setImageBitmap(null);
        info7.setImageBitmap(null);
        info8.setImageBitmap(null);
        ptz_set.setImageBitmap(null);
        myspeak.setBackgroundResource(0);
        header.setBackgroundResource(0);
        header_bg.setBackgroundResource(0);
        tab.setImageBitmap(null);
        image_back.setImageBitmap(null);
        ptz_view=null;
        ptz_pop.dismiss();
        ptz_pop=null;
        view = null;
        if(mDialog!=null)
        {
            mDialog=null;
        }
        if(popupWindow!=null)
        {
            popupWindow.dismiss();
            popupWindow=null;
        }
        if(Share_anyway!=null)
        {
            Share_anyway.dismiss();
            Share_anyway=null;
        }
        if(ptz_pop!=null)
        {
            ptz_pop.dismiss();
            ptz_pop=null;
        }
        if(mDialog!=null)
        {
            mDialog=null;
        }
        if(dialog!=null)
        {
            dialog=null;
        }
        if(savedialog!=null)
        {
            savedialog=null;
        }
    }
    /**
     * Asks whether to save the running recording before leaving. It is not cancelable and swallows
     * the search key, so one of its two buttons must be used. Its size is a fraction of
     * LoadActivity.width: a width of 1920 gives 1280 by 640.
     */
    public void openDelDialog() {
        exitdialog = new Dialog(testSuface.this, R.style.dialog);
        exitdialog.show();
        exitdialog.setCanceledOnTouchOutside(false);
        Window window = exitdialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Save runs request 1 with the end time taken at the tap, and the handler finishes leaving
        // in message 19 if backstate is set.
        exitdialog.setCancelable(false);
        View view = getLayoutInflater().inflate(R.layout.delalert, null);
        window.setContentView(view, new LayoutParams(
                LoadActivity.width / 3 * 2, LoadActivity.width / 3));
        TextView del_ok = (TextView) exitdialog.findViewById(R.id.ok);
        TextView del_back = (TextView) exitdialog.findViewById(R.id.back);
        TextView deltitle = (TextView) exitdialog.findViewById(R.id.deltitle);
        deltitle.setText("是否保存录像");
        del_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRoundProcessDialog(testSuface.this, R.layout.loading2);
                endRecordTime = LoadActivity.dsApi.getTimet();
                request=1;
                PostTimer = new Timer();
                PostTimer.schedule(new PostTimer(), 0);
                exitdialog.dismiss();
            }
        });

        // Discarding stops the clock without sending a save, resets the display through message
        // 40, and leaves at once if the dialog came from a back action.
        del_back.setOnClickListener(new View.OnClickListener() { // 取消
            @Override
            public void onClick(View v) {
                videotimer.cancel();
                videotimerState = 0;
                videotimer.cancel();
                testSurfacehandler.sendEmptyMessage(40);
                exitdialog.dismiss();
                if (backstate == 1) {
                    LoadActivity.dsApi.stopPlayer();
                    LoadActivity.dsApi.destoryPlayer();
                    testSurfacehandler.sendEmptyMessage(10);
                }

            }
        });

        exitdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Runs cat on cpu0's cpuinfo_max_freq and returns the trimmed output, or "N/A" if the process
     * cannot be started or read.
     */
    public static String getMaxCpuFreq() {
        String result = "";
        ProcessBuilder cmd;
        try {
            String[] args = {
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
            cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            byte[] re = new byte[24];
            // The output is read in 24-byte chunks, and each chunk is decoded with the platform
            // charset and appended.
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            result = "N/A";
        }
        return result.trim();
    }

    /**
     * Counts the entries in /sys/devices/system/cpu whose whole name matches cpu followed by one
     * digit. A directory with cpu0..cpu3, cpufreq and cpuidle gives 4. Any exception returns 1.
     */
    private int getNumCores() {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }
            File[] files = dir.listFiles(new CpuFilter());
            return files.length;
        }
        catch(Exception e){
            return 1;
        }
    }
    Timer ChannelTimer;
    String ChangeChannelName;
    int ChangeChannelNum;
    Context context;
    private GestureDetector popGestureDetector;
    /**
     * The first time the window gains focus after onCreate sets isFrist, the overlay is opened
     * once unless the panel is already showing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus&&isFrist) {
            if(poptimerState==0) {
                showPopMenu();
            }
            isFrist=false;
        }
    }

    /**
     * Gives each WeChat request a unique transaction tag: the type followed by the current
     * milliseconds, or the milliseconds alone when the type is null.
     */
    private String buildTransaction(final String type)
    {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }
    /**
     * Decodes a raw resource as RGB_565, which uses 2 bytes per pixel instead of ARGB_8888's 4.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        final BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.outHeight = 150;
        opt.outWidth = 150;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        return BitmapFactory.decodeStream(context.getResources().openRawResource(resId), null, opt);
    }

    boolean isFrist = false;
    /**
     * Opens the share chooser. The first target starts ShareToUser with the device name and id.
     * The second runs request 4, which makes a new token and sends the WeChat message through
     * message 43.
     */
    public void showShare_anyway() {
        shareState=1;
        Shareview.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in));
        ImageView ds = (ImageView) Shareview.findViewById(R.id.ds);
        ImageView wx = (ImageView) Shareview.findViewById(R.id.wx);

        ds.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                shareState=0;
                Share_anyway.dismiss();
                Intent intent = new Intent();
                intent.setClass(testSuface.this, ShareToUser.class);
                Bundle bundle = new Bundle();
                bundle.putString("devName", devName);
                bundle.putString("devId", devid);
                intent.putExtras(bundle);
                startActivity(intent);
                testSuface.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            }
        });

        // The popup is dismissed before the progress dialog opens, so the two do not overlap.
        wx.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                Share_anyway.dismiss();
                shareState=0;
                request=4;
                PostTimer = new Timer();
                PostTimer.schedule(new PostTimer(), 0);
                showRoundProcessDialog(testSuface.this, R.layout.loading2);
            }
        });

        Share_anyway.showAtLocation((View) findViewById(R.id.surfaceViewtest), Gravity.CENTER, 0, 0);

    }

    String nvr_srever_addr;
    int nvr_srever_port;
    /**
     * Runs on ChannelTimer's thread. It fetches the device's channels, unwraps the payload with
     * ResJson, and rebuilds inputChannelInfoDto from each entry's channelname and channelnum.
     * ChannelTimer is cancelled on success and on a JSON error.
     */
    public void GetChannel()
    {
        String respcon = httpService.sendGet(LoadActivity.devGetChannel,
                "username=" +Uri.encode(UserMainActivity.username_c) + "&password="+ UserMainActivity.password_c + "&devid=" + devid);
        try {
            String respJsonDate = ResJson.ResJosnData(respcon);
            JSONArray ja = new JSONArray(respJsonDate);
            // The static list is replaced, not cleared, so a reader holding the old list keeps its
            // contents.
            inputChannelInfoDto = new ArrayList<InputChannelInfoDto>();
            for (int i = 0; i < ja.length(); i++) {
                InputChannelInfoDto ii = new InputChannelInfoDto();
                ii.setChannelName(ja.getJSONObject(i).getString("channelname"));
                ii.setChannelNum(Integer.parseInt(ja.getJSONObject(i).getString("channelnum")));
                inputChannelInfoDto.add(ii);
            }
            ChannelTimer.cancel();
        } catch (JSONException e) {
            ChannelTimer.cancel();
            e.printStackTrace();
        }
    }


    /**
     * Shows the PTZ overlay and sets ptzState. Each arrow's click sends cameracontrol with code
     * 1000 and the arrow's own second value (1 to 4), and its touch listener swaps the pressed
     * image. The listeners are attached again on every call.
     */
    public void show_ptz_set()
    {
        ptzState = 1;
        ImageView ptz_up = (ImageView)ptz_view.findViewById(R.id.ptz_up);
        ImageView ptz_down = (ImageView)ptz_view.findViewById(R.id.ptz_down);
        ImageView ptz_left = (ImageView)ptz_view.findViewById(R.id.ptz_left);
        ImageView ptz_right = (ImageView)ptz_view.findViewById(R.id.ptz_right);
        ImageView ptz_exit = (ImageView)ptz_view.findViewById(R.id.ptz_exit);
        ptz_view.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in));
        ptz_pop.showAtLocation((View) findViewById(R.id.surfaceViewtest), Gravity.CENTER, 0, 0);

        // Touch listeners return false, so the image swap does not stop the click from firing.
        ptz_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadActivity.dsApi.cameracontrol(1000, 3);
            }
        });
        ptz_up.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    ptz_up.setImageResource(R.drawable.ptz_up_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    ptz_up.setImageResource(R.drawable.ptz_up);

                }
                return false;
            }
        });
        ptz_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadActivity.dsApi.cameracontrol(1000, 4);
            }
        });
        ptz_down.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    ptz_down.setImageResource(R.drawable.ptz_down_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    ptz_down.setImageResource(R.drawable.ptz_down);

                }
                return false;
            }
        });
        ptz_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadActivity.dsApi.cameracontrol(1000, 1);
            }
        });
        ptz_left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    ptz_left.setImageResource(R.drawable.ptz_left_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    ptz_left.setImageResource(R.drawable.ptz_left);

                }
                return false;
            }
        });
        ptz_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadActivity.dsApi.cameracontrol(1000, 2);
            }
        });
        ptz_right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    ptz_right.setImageResource(R.drawable.ptz_right_press);
                } else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    ptz_right.setImageResource(R.drawable.ptz_right);

                }
                return false;
            }
        });

        ptz_exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ptz_pop.dismiss();
                ptzState = 0;
                if (poptimerState == 0) {
                    header.setVisibility(View.VISIBLE);
                    channle_linearLayout.setVisibility(View.GONE);
                    if(is_bind.equals("1"))
                    {
                        footer.setVisibility(View.VISIBLE);
                    }

                    poptimer = new Timer();
                    poptimer.schedule(new hidepop(), 6000);
                    poptimerState = 1;
                }

            }
        });
    }
    /**
     * Gesture handling for the overlay. Scroll pans the video, fling steers the camera, double tap
     * zooms at the tap point, and a confirmed single tap toggles the panel.
     */
    class PopOnGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;

        }

        @Override
        public void onLongPress(MotionEvent e) {
        }
        /**
         * Panning is skipped during a pinch (last_line not 0). The move is twice the scroll
         * distance, so a 10 px drag moves the video by 20.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if (last_line==0) {
                LoadActivity.dsApi.moveVideo((int) distanceX * 2, (int) distanceY * 2);
            }
            return false;
        }
        /**
         * Turns a swipe into a camera command for bound devices with prefix "002". The direction
         * sets the command code and the length sets a speed step from 1 to 5. The try catches
         * errors from is_bind or devid.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            try{
                if(is_bind.equals("1")){
                    if (devid.substring(0, 3).equals("002")) {
                        int verticalMinDistance = 100;
                        int minVelocity = 0;
                        // Steering happens only when the player reports zoomFlag 0, no pinch is
                        // active or counted, and more than touchTimeOut ms have passed since the
                        // last two-finger touch.
                        if (LoadActivity.dsApi.zoomFlag() == 0&&last_line == 0&&CountState!=2&&System.currentTimeMillis()-lastDoubleTouchTime>touchTimeOut) {
                            // The axis with the larger velocity decides the direction. A swipe
                            // must be longer than 100 px; minVelocity 0 accepts any non-zero speed
                            // on that axis.
                            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                                // 向左滑
                                if (e1.getX() - e2.getX() > verticalMinDistance

                                        && Math.abs(velocityX) > minVelocity) {
                            // Horizontal steps use 100 px bands: a left swipe of 250 px falls in
                            // 200..300 and sends cameracontrol(2002, 2); 500 px or more sends step
                            // 5. Right swipes use 2001 with the same bands.
                            if (e1.getX() - e2.getX() >= 100
                                    && e1.getX() - e2.getX() < 200) {
                                LoadActivity.dsApi.cameracontrol(2002, 1);

                            } else if (e1.getX() - e2.getX() >= 200
                                    && e1.getX() - e2.getX() < 300) {
                                LoadActivity.dsApi.cameracontrol(2002, 2);

                            } else if (e1.getX() - e2.getX() >= 300
                                    && e1.getX() - e2.getX() < 400) {
                                LoadActivity.dsApi.cameracontrol(2002, 3);

                            } else if (e1.getX() - e2.getX() >= 400
                                    && e1.getX() - e2.getX() < 500) {
                                LoadActivity.dsApi.cameracontrol(2002, 4);

                            } else if (e1.getX() - e2.getX() >= 500) {
                                LoadActivity.dsApi.cameracontrol(2002, 5);

                            }

                        } else if (e2.getX() - e1.getX() > verticalMinDistance

                                && Math.abs(velocityX) > minVelocity) {
                            // 向右滑
                            if (e2.getX() - e1.getX() >= 100
                                    && e2.getX() - e1.getX() < 200) {
                                LoadActivity.dsApi.cameracontrol(2001, 1);

                            } else if (e2.getX() - e1.getX() >= 200
                                    && e2.getX() - e1.getX() < 300) {
                                LoadActivity.dsApi.cameracontrol(2001, 2);

                            } else if (e2.getX() - e1.getX() >= 300
                                    && e2.getX() - e1.getX() < 400) {
                                LoadActivity.dsApi.cameracontrol(2001, 3);

                            } else if (e2.getX() - e1.getX() >= 400
                                    && e2.getX() - e1.getX() < 500) {
                                LoadActivity.dsApi.cameracontrol(2001, 4);

                            } else if (e2.getX() - e1.getX() >= 500) {
                                LoadActivity.dsApi.cameracontrol(2001, 5);

                            }

                        }
                    } else if (Math.abs(velocityY) > Math.abs(velocityX)) {
                        // Vertical bands are wider: 100..400, 400..600, 600..800, 800..1000 and
                        // 1000 or more give steps 1 to 5. An upward swipe of 650 px sends
                        // cameracontrol(2004, 3); downward swipes use 2003.
                        if (e1.getY() - e2.getY() > verticalMinDistance
                                && Math.abs(velocityY) > minVelocity) {
                            // 向上滑
                            if (e1.getY() - e2.getY() >= 100
                                    && e1.getY() - e2.getY() < 400) {
                                LoadActivity.dsApi.cameracontrol(2004, 1);

                            } else if (e1.getY() - e2.getY() >= 400
                                    && e1.getY() - e2.getY() < 600) {
                                LoadActivity.dsApi.cameracontrol(2004, 2);

                            } else if (e1.getY() - e2.getY() >= 600
                                    && e1.getY() - e2.getY() < 800) {
                                LoadActivity.dsApi.cameracontrol(2004, 3);

                            } else if (e1.getY() - e2.getY() >= 800
                                    && e1.getY() - e2.getY() < 1000) {
                                LoadActivity.dsApi.cameracontrol(2004, 4);

                            } else if (e1.getY() - e2.getY() >= 1000) {
                                LoadActivity.dsApi.cameracontrol(2004, 5);

                            }

                        } else if (e2.getY() - e1.getY() > verticalMinDistance
                                && Math.abs(velocityY) > minVelocity) {
                            // 向下滑
                            if (e2.getY() - e1.getY() >= 100
                                    && e2.getY() - e1.getY() < 400) {
                                LoadActivity.dsApi.cameracontrol(2003, 1);

                            } else if (e2.getY() - e1.getY() >= 400
                                    && e2.getY() - e1.getY() < 600) {
                                LoadActivity.dsApi.cameracontrol(2003, 2);

                            } else if (e2.getY() - e1.getY() >= 600
                                    && e2.getY() - e1.getY() < 800) {
                                LoadActivity.dsApi.cameracontrol(2003, 3);

                            } else if (e2.getY() - e1.getY() >= 800
                                    && e2.getY() - e1.getY() < 1000) {
                                LoadActivity.dsApi.cameracontrol(2003, 4);

                            } else if (e2.getY() - e1.getY() >= 1000) {
                                LoadActivity.dsApi.cameracontrol(2003, 5);

                            }

                        }
                    }

                        }

                    }
                }
            }catch (Exception e){

            }
            return false;

        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            return false;
        }
        /**
         * On the release of a double tap, it asks the player to zoom with size 0 at the tap point
         * relative to the screen centre. On a 1920x1080 screen, a tap at (1200, 300) gives (240,
         * -240).
         */
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            if (e.getAction() == MotionEvent.ACTION_UP)
            {
                lastX = e.getX();
                lastY = e.getY();
                int posx, posy;
                DisplayMetrics dm = new DisplayMetrics();
                // 取得窗口属性
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // 窗口的宽度
                int true_half_screen_width = dm.widthPixels / 2;
                int true_half_screen_heigth =dm.heightPixels / 2;
                int zoomSize;
                zoomSize=0;
                posx = (int) lastX - true_half_screen_width;
                posy = (int) lastY - true_half_screen_heigth;
                LoadActivity.dsApi.GestureChangeZoom(zoomSize,
                        posx, posy);
            }
            return false;
        }

        /**
         * Toggles the panel: hidden becomes shown with a 6 s hide timer, and shown becomes hidden
         * with the timer cancelled.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
                if (poptimerState == 0) {
                    header.setVisibility(View.VISIBLE);
                    channle_linearLayout.setVisibility(View.GONE);
                    if(is_bind.equals("1"))
                    {
                        footer.setVisibility(View.VISIBLE);
                    }

                    poptimer = new Timer();
                    poptimer.schedule(new hidepop(), 6000);
                    poptimerState = 1;
                }
                else if(poptimerState==1) {
                    header.setVisibility(View.GONE);
                    channle_linearLayout.setVisibility(View.GONE);
                    if(is_bind.equals("1"))
                    {
                        footer.setVisibility(View.GONE);
                    }

                    poptimerState=0;
                    poptimer.cancel();
                }

            return false;
        }
    }
    /**
     * Runs the request selected by the request field on a Timer thread, so the blocking HTTP calls
     * stay off the main thread.
     */
    class PostTimer extends TimerTask {

        public void run() {
            DevPostState = 1;
            // The timeout is re-armed before dispatch, so even a call that never returns leads to
            // message 20 after 12 s.
            out.cancel();
            out = new Timer();
            out.schedule(new TimerOut(),
                    12000);
            // Values other than 1, 2, 4, 5 and 6 run no call; only the timeout stays armed.
            switch(request)
            {
                case 1://保存录像
                    SaveVideo();
                    break;
                case 2://抓拍
                    SavePic();
                    break;
                case 4://分享到微信
                    get_tmp_id();
                    break;
                case 5://回看
                    paly_record();
                    break;
                case 6://通道切换
                    changeChannel(ChangeChannelName, ChangeChannelNum);
                    break;
                default:
                    break;}
        }

    }

    /**
     * Compresses the bitmap to JPEG until it is at most 30 KB. The loop tries qualities 100, 90,
     * ... down to 0 and keeps the first result that fits; if none fits, the quality-0 result is
     * returned.
     */
    private byte[] compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // Sizes are compared in whole kilobytes, so 30.9 KB (30 after integer division) already
        // passes.
        while (baos.toByteArray().length / 1024 > 30 && options >= 0) { // 循环判断如果压缩后图片是否大于30kb,大于继续压缩
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        byte [] s = new byte[isBm.available()];
        isBm.read(s, 0, s.length);
        return s;

    }

    /**
     * Recycles the bitmap behind an ImageView when it is a BitmapDrawable that is not yet
     * recycled. After that the view must not draw it again.
     */
    public static void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }


    /**
     * Called by the player with a status code and two arguments. Every code updates lastplaymsg,
     * which gates recording, snapshots and talk.
     */
    @Override
    public void doMethod(int msg2, int arg1, int arg2) {
        lastplaymsg = msg2;
        try {
            // Status 50008 is forwarded to the handler after a 100 ms pause on the caller's
            // thread, with arg1 as the result code and arg2 as the progress percentage; the code's
            // caseInfo text is also stored in PlayRes.playCode.
            if (lastplaymsg == 50008) {// 如果播放状态为 50008
                Thread.sleep(100);
                Message msg = new Message();
                PlayRes.playCode = caseInfo.catchInfo(arg1);
                msg.what = 50008;
                msg.arg1 = arg1;
                msg.arg2 = arg2;
                testSurfacehandler.sendMessage(msg);
            }
        } catch (InterruptedException paidMessage) {}
    }


}
