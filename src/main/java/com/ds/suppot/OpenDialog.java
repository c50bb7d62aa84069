/*
 * Shows a modal message box whose single confirm button only closes it, and touching outside the
 * box does not dismiss it.
 */
package com.ds.suppot;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class OpenDialog {

	public static void opDialog(Context context, String hint) {
		
		new AlertDialog.Builder(context)
		.setMessage(hint)
		.setPositiveButton(
				"确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
					}
				}).show().setCanceledOnTouchOutside(false);
	}
}
