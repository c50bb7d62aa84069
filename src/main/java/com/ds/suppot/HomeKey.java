package com.ds.suppot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.imageviewpage.wx_phone;
import com.qualeno.cn.LoadActivity;

/**
 * Told when the system dialogs close; reason "homekey" is the home key. A picture opened from a
 * WeChat link (wx_phone) then closes the app, as the other WeChat screens do when left.
 */
public class HomeKey extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("homekey".equals(intent.getStringExtra("reason"))
				&& LoadActivity.wechat_temp_id != null && !LoadActivity.wechat_temp_id.equals("")
				&& "wx_phone".equals(LoadActivity.InActivity) && wx_phone.handler != null) {
			wx_phone.handler.sendEmptyMessage(50);
		}
	}
}
