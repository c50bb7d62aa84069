package com.ds.suppot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ds.bindDev.NewWifiCode;

/** Tells NewWifiCode whether the sound goes out of the speaker (2) or a plugged-in cable (3). */
public class HeadsetPlugReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("state") && NewWifiCode.handler != null) {
			NewWifiCode.handler.sendEmptyMessage(intent.getIntExtra("state", 0) == 0 ? 2 : 3);
		}
	}
}
