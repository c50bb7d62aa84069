/*
 * Portrait screen with no title bar that shows the about layout. The back image and the hardware
 * back key both close it with the same slide-right animation.
 */
package com.ds.sysSetPut;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.qualeno.cn.R;
import com.qualeno.cn.SaveActivity;

public class About extends SaveActivity {

	private ImageView back;

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		findViews();
		setListensers();
	}

	private void findViews() {
		back = (ImageView) findViewById(R.id.back);
	}

	private void setListensers() {
		back.setOnClickListener(logoff);
	}

	private View.OnClickListener logoff = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			About.this.finish();
			// Called right after finish so that the exit uses the slide-right animation pair.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	};
	

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back-key event is handled here; repeats from a held key fall through to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			this.finish();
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
