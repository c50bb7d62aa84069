/*
 * Reuses one static Toast for all messages, so a new message replaces the text on screen instead
 * of queueing another toast.
 */
package com.ds.suppot;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {

	private static Toast mToast;

	public static void Show(Context context, String Toast_) {
		if (mToast == null) {
			mToast = Toast.makeText(context, Toast_, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(Toast_);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

}
