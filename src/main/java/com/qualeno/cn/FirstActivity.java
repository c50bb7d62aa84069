/*
 * Start-up activity that sets its window to fullscreen, portrait, untitled, RGB_565 and dithered,
 * then at once starts LoadActivity in a new task and finishes itself, so it never shows content.
 */
package com.qualeno.cn;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

public class FirstActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 进入全屏
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);

		// 竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 像素格式 RGB_565
		getWindow().setFormat(PixelFormat.RGB_565);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		Intent home = new Intent(FirstActivity.this, LoadActivity.class);
		home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(home);

		// Finishing right after startActivity keeps this activity off the back stack, so Back from
		// LoadActivity does not return here.
		finish();
	}

}
