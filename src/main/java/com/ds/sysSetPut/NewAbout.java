/*
 * Runs the settings "about" screen: links to the welcome, About and help screens, and drives the
 * in-app update. Shared state lives in static LoadActivity fields: thisActivityFishState stops a
 * second instance from setting up, and DownloadIng marks the update as 0 (idle), 1 (downloading)
 * or 2 (downloaded). Confirming the update dialog builds a progress notification and starts
 * downloadTheFile on a new thread. doDownloadTheFile streams the file to external storage while
 * run, posted to the main-thread handler, refreshes the notification every 500 ms. If the file's
 * signature matches the app, openFile hands it to the installer.
 */
package com.ds.sysSetPut;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ds.activitylist.PublicWay;
import com.ds.suppot.OpenDialog;
import com.qualeno.cn.LoadActivity;
import com.qualeno.cn.R;
import com.qualeno.cn.SaveActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 关于Activity
 */

public class NewAbout extends SaveActivity {

    long firstTime = 0;
    //通知id
    int notification_id = 19172439;
    private ImageView logoff,newBtn;
    private TextView build;
    private LinearLayout linear_welcome, linear_about, linear_help,linear_update;
    private String currentFilePath = "";
    private String currentTempFilePath = "";
    NotificationManager nm;
    Notification notification;
    PendingIntent pendingIntent;
    /**
     * Bytes written so far by the download thread; run reads it on the main thread to compute the
     * percentage.
     */
    int count = 0;
    private static final String TAG = "AutoUpdate";

    public int versionCode = 0;

    public String versionName = "";
    /**
     * Content length of the download; it starts at 1 so run can divide by it before the download
     * thread sets the real length.
     */
    int size = 1;
    TextView textview;
    /**
     * Carries the run progress Runnable; its handleMessage acts on no message.
     */
    public static Handler handler;
    Context context;
    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.new_about);
        // 0 means no instance is set up, so this one claims the flag and builds the screen; any
        // other value finishes the new instance at once. The flag goes back to 0 only through the
        // back button or the Back key.
        if (LoadActivity.thisActivityFishState == 0) {
            LoadActivity.thisActivityFishState = 1;
            findViews();
            setListensers();
            context = this;
            PublicWay.activityList.add(this);
            // The update marker icon stays hidden unless a newer package was found.
            if (LoadActivity.hasNewApk == false) {
                newBtn.setVisibility(View.INVISIBLE);
            }
            // Fills the cached version name once from the PackageManager with a "V" prefix
            // (versionName 2.1 becomes "V2.1") and stores the version code; if the package is not
            // found both stay unset.
            if (LoadActivity.versionName == null
                    || LoadActivity.versionName.equals("")) {
                PackageManager manager = getPackageManager();
                PackageInfo info;
                try {
                    info = manager.getPackageInfo(getPackageName(), 0);
                    LoadActivity.versionName = "V" + info.versionName;
                    LoadActivity.nowversionCode = info.versionCode;
                } catch (NameNotFoundException e) {
                }
            }
            build.setText("爱多客" + LoadActivity.versionName);
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    int what = msg.what;
                    switch (what) {
                        case 0:
                            break;
                        default:
                            break;
                    }
                }

            };
        } else {
            finish();
        }
    }

    private void findViews() {
        build = (TextView) findViewById(R.id.build);
        linear_about = (LinearLayout) findViewById(R.id.about);
        linear_help = (LinearLayout) findViewById(R.id.userhelp);
        linear_welcome = (LinearLayout) findViewById(R.id.welcome1);
        linear_update = (LinearLayout) findViewById(R.id.update);
        newBtn = (ImageView) findViewById(R.id.newBtn);
        logoff = (ImageView) findViewById(R.id.back);
    }

    private void setListensers() {
        linear_help.setOnClickListener(help_click);
        linear_about.setOnClickListener(about_click);
        linear_welcome.setOnClickListener(welcome_click);
        linear_update.setOnClickListener(update_click);
        logoff.setOnClickListener(logoff_click);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every Back event, repeats included, clears the single-instance flag and points
        // InActivity back to the settings screen before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LoadActivity.thisActivityFishState = 0;
            LoadActivity.InActivity = "Sys_SetPut";
            finish();
        }
        return super.onKeyUp(keyCode, event);
    }

    private OnClickListener logoff_click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            LoadActivity.InActivity = "Sys_SetPut";
            LoadActivity.thisActivityFishState = 0;
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
    };

    private OnClickListener welcome_click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //跳转到welcome界面
            Intent intent = new Intent();
            intent.setClass(NewAbout.this, welcome.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);
            getParent();
            // Marks another screen as in front; onResume sets it back to "NewAbout" when this
            // screen returns.
            LoadActivity.InActivity = "OtherActivity";
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    };
    private OnClickListener about_click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //跳转到About界面
            Intent intent = new Intent();
            intent.setClass(NewAbout.this, About.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "关于");
            intent.putExtras(bundle);
            startActivity(intent);
            LoadActivity.InActivity = "OtherActivity";
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    };

    private OnClickListener help_click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //跳转到InUseHelp界面
            Intent intent = new Intent();
            intent.setClass(NewAbout.this, InUseHelp.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", "使用帮助");
            intent.putExtras(bundle);
            startActivity(intent);
            LoadActivity.InActivity = "OtherActivity";
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    };

    /**
     * Chooses by DownloadIng and hasNewApk. 0 with a new package opens the confirm dialog, and 1
     * with a new package shows a "downloading" notice. 2 reopens the downloaded file whatever
     * hasNewApk says. Every other case, such as 0 with no new package, shows "already latest".
     */
    private OnClickListener update_click = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (LoadActivity.DownloadIng == 0
                    && LoadActivity.hasNewApk == true) {
                openDelDialog();
            } else if (LoadActivity.DownloadIng == 1
                    && LoadActivity.hasNewApk == true) {
                OpenDialog.opDialog(context, "正在下载中!");
            } else if(LoadActivity.DownloadIng == 2){
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                try {
                    // Rebuilds the path the download used (external storage root plus "ds." and
                    // the saved extension) and takes the MIME type from that extension.
                    String type = getMIMEType(createSDFile(LoadActivity.fileNa
                            + "." + LoadActivity.fileEx));
                    intent.setDataAndType(
                            Uri.fromFile(createSDFile(LoadActivity.fileNa
                                    + "." + LoadActivity.fileEx)), type);
                } catch (IOException e1) {
                }
                startActivity(intent);
            }else {
                OpenDialog.opDialog(context, "已是最新版本!");
            }
        }
    };

    /**
     * Reposts under the fixed notification_id, so each update replaces the single progress
     * notification instead of adding another.
     */
    public void showNotification() {
        nm.notify(notification_id, notification);
    }

    /**
     * Takes the extension from the URL text after the last dot, lowercased, then names the file
     * "ds": a URL ending in "/app.APK" gives ds.apk. The download runs on a new thread so the
     * blocking network read stays off the main thread.
     */
    private void downloadTheFile(String strPath) {
        LoadActivity.fileEx = strPath.substring(strPath.lastIndexOf(".") + 1,
                strPath.length()).toLowerCase();
        LoadActivity.fileNa = strPath.substring(strPath.lastIndexOf("/") + 1,
                strPath.lastIndexOf("."));
        LoadActivity.fileNa = "ds";
        try {
            currentFilePath = strPath;

            final String strPaths = strPath;
            Runnable r = new Runnable() {
                public void run() {
                    try {
                        // Any exception, including the signature mismatch thrown at the end, lands
                        // in the catch below, which stops the progress loop and removes the
                        // notification.
                        doDownloadTheFile(strPaths);
                    } catch (Exception e) {
                        // a failed download can be started again
                        LoadActivity.DownloadIng = 0;
                        handler.removeCallbacks(run);
                        nm.cancel(notification_id);
                    }
                }
            };
            new Thread(r).start();
        } catch (Exception e) {
            Toast toast = Toast.makeText(this, "网络连接出错", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Does nothing unless the path is an http or https URL. Otherwise it opens the connection,
     * creates the target file, starts the progress loop and marks DownloadIng as 1. It then copies
     * the stream into the file 128 bytes at a time, checks the package signature and passes the
     * file to openFile.
     */
    private void doDownloadTheFile(String strPath) throws Exception {
        if (URLUtil.isNetworkUrl(strPath)) {
            URL myURL = new URL(strPath);
            URLConnection conn = myURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            if (is == null) {
                throw new RuntimeException("stream is null");
            }
            File myTempFile = createSDFile(LoadActivity.fileNa + "."
                    + LoadActivity.fileEx);
            currentTempFilePath = myTempFile.getAbsolutePath();
            FileOutputStream fos = new FileOutputStream(myTempFile);

            // Starts the progress loop on the main thread; run re-posts itself every 500 ms until
            // count reaches size.
            handler.post(run);
            size = conn.getContentLength();// 得到要下载的文件大小
            LoadActivity.DownloadIng = 1;
            byte buf[] = new byte[128];
            do {
                int numread = is.read(buf);
                // read returns -1 at the end of the stream, and 0 is treated the same way.
                if (numread <= 0) {
                    break;
                }
                count += numread;
                fos.write(buf, 0, numread);
            } while (true);
            fos.close();
            // a package not signed like this app is not kept nor offered for install
            if (!LoadActivity.hasMatchingSignature(this, myTempFile)) {
                // The thrown IOException reaches the Runnable's catch in downloadTheFile, which
                // resets DownloadIng to 0 and removes the notification.
                myTempFile.delete();
                throw new IOException("package signature does not match");
            }
            openFile(myTempFile);
            try {
                is.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Computes a whole-number percentage: with count 51200 and size 102400, 51200*100/102400 gives
     * 50%. Below 100% the text says downloading. At exactly 100% it switches to the finished text
     * and makes the notification cancel itself when tapped.
     */
    Runnable run = new Runnable() {
        public void run() {
            if (count * 100 / size != 100) {
                notification.setLatestEventInfo(getApplicationContext(),
                        "爱多客正在下载", "当前下载进度" + count * 100 / size + "%",
                        pendingIntent);
            } else if (count * 100 / size == 100) {
                notification.setLatestEventInfo(getApplicationContext(),
                        "爱多客已下载完成", "当前下载进度" + count * 100 / size + "%",
                        pendingIntent);
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            }
            // 更新通知中的下载进度

            showNotification();
            // Stops re-posting once the full length has arrived.
            if (count < size) {
                handler.postDelayed(run, 500);
            }

        }
    };

    /**
     * Deletes the file at the last download path if it exists.
     */
    public void delFile() {
        File myFile = new File(currentTempFilePath);
        if (myFile.exists()) {
            myFile.delete();
        }
    }

    /**
     * Clears the progress notification and starts an ACTION_VIEW intent on the file, typed by
     * getMIMEType; for an .apk this is the package-archive type that the system installer handles.
     */
    private void openFile(File f) {
        // Set to 2 before launching, so a later tap on update reopens this file instead of
        // downloading again.
        LoadActivity.DownloadIng = 2;
        nm.cancel(notification_id);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);

        String type = getMIMEType(f);
        intent.setDataAndType(Uri.fromFile(f), type);
        startActivity(intent);
        nm.cancel(notification_id);
    }

    /**
     * Builds the path at the root of external storage. createNewFile creates the file only if it
     * is absent and otherwise keeps the existing one, which the download overwrites when it opens
     * its FileOutputStream.
     */
    public File createSDFile(String fileName) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory() + "/"
                + fileName);
        if (file.exists()) {
            file.mkdirs();
        }
        file.createNewFile();
        return file;
    }

    private String getMIMEType(File f) {
        String type = "";
        String fName = f.getName();
        /* 取得扩展名 */
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
                .toLowerCase();

        /* 依扩展名的类型决定MimeType */
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
                || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) {
            type = "image";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*";
        }
        // 如果无法直接打开，跳出列表让用户选择
        if (!end.equals("apk")) {
            type += "/*";
        }
        return type;
    }

    /**
     * @param mContext 上下文
     * @param layout 对话框布局
     */
    public void showRoundProcessDialog(Context mContext, int layout) {

        // Consumes Home, Search and Back so these keys cannot close the dialog.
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
    }
    Dialog dialog;

    /**
     * Shows the update confirm dialog, sized from LoadActivity.width: two thirds wide and one
     * third tall, so a width of 720 gives 480 by 240.
     */
    public void openDelDialog() {

        dialog = new Dialog(NewAbout.this, R.style.dialog);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        // A transparent background lets the inflated layout supply the dialog's whole look.
        window.setBackgroundDrawable(new ColorDrawable(0));
        View view = getLayoutInflater().inflate(R.layout.delalert, null);
        window.setContentView(view, new ViewGroup.LayoutParams(
                LoadActivity.width / 3 * 2, LoadActivity.width / 3));
        TextView del_ok = (TextView) dialog.findViewById(R.id.ok);
        TextView del_back = (TextView) dialog.findViewById(R.id.back);
        TextView del_title = (TextView) dialog.findViewById(R.id.deltitle);
        del_title.setText("检测到新版本,是否升级");

        del_ok.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The manager, notification and PendingIntent are created before the download
                // starts because run and the failure path in downloadTheFile use them.
                nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notification = new Notification(R.drawable.icon, "爱多客开始下载",
                        System.currentTimeMillis());
                // Tapping the notification reopens this screen.
                Intent intent = new Intent(NewAbout.this, NewAbout.class);
                pendingIntent = PendingIntent.getActivity(NewAbout.this, 0,
                        intent, 0);
                notification.setLatestEventInfo(getApplicationContext(),
                        "爱多客正在下载", "当前下载进度" + 0 + "%", pendingIntent);
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                nm.notify(notification_id, notification);
                downloadTheFile(LoadActivity.updateurl);
                dialog.dismiss();
            }
        });
        del_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
	
    /*
	 * @see android.app.Activity#onResume()
	 */

    @Override
    protected void onResume() {
        super.onResume();
        // Records this screen as current each time it comes to the front, including on return from
        // the screens it opened.
        LoadActivity.InActivity = "NewAbout";
    }
	
    /*
	 * @see android.app.Activity#onPause()
	 */

    @Override
    protected void onPause() {
        super.onPause();
    }
	
    /*
	 * @see android.app.Activity#onStop()
	 */

    @Override
    protected void onStop() {
        super.onStop();
    }
}
