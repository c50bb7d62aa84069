/*
 * Shows a fixed help page by decoding five help images from raw drawable resources into the five
 * ImageViews of the in_user_help layout, and adds itself to PublicWay.activityList. The back
 * button and the Back key both close the screen with a slide-out animation.
 */
package com.ds.sysSetPut;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.ds.activitylist.PublicWay;
import com.qualeno.cn.R;

/**
 * 使用帮助Activity
 */
public class InUseHelp extends Activity {

    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.in_user_help);

        findViews();
        setListensers();
        PublicWay.activityList.add(this);

        //获取图片控件
        ImageView iv1 = (ImageView) findViewById(R.id.help1);
        ImageView iv2 = (ImageView) findViewById(R.id.help2);
        ImageView iv3 = (ImageView) findViewById(R.id.help3);
        ImageView iv4 = (ImageView) findViewById(R.id.help4);
        ImageView iv5 = (ImageView) findViewById(R.id.help5);

        //设置内存回收
        Options opt = new Options();
        // One Options object is shared by all five decodes, so these flags apply to every image.
        opt.inPurgeable = true;
        opt.inInputShareable = true;

        //读取流
        iv1.setImageBitmap(BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.help1),null, opt));
        // Each image is decoded from its raw resource stream, which skips the density scaling that
        // decoding by resource id would apply, so the bitmaps keep their stored pixel size.
        iv2.setImageBitmap(BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.help2),null, opt));
        iv3.setImageBitmap(BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.help3),null, opt));
        iv4.setImageBitmap(BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.help4),null, opt));
        iv5.setImageBitmap(BitmapFactory.decodeStream(this.getResources().openRawResource(R.drawable.help5),null, opt));

    }

    private void findViews() {
        back = (ImageView) findViewById(R.id.back);
    }

    private void setListensers() {
        back.setOnClickListener(logoff);
    }

    // 返回按钮点击后退出当前Activity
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
        // Only the first event of a held Back key finishes the screen; returning true consumes it,
        // so the default Back handling does not finish it again without the slide animation.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            //back按键被点击
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
