/*
 * Runs the app under Robolectric while the local platform server offers app version 2, then checks
 * the update dialog and where each of its buttons leads. Each test gets the server from Session in
 * startServer, and updateDialog sets the offered version, starts a session with a fixed account
 * and runs the host until a dialog appears. The two tests then press different buttons and check
 * the next screen, the saved setting, the notification and the download file.
 */
package com.qualeno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import com.qualeno.host.AppHost;
import com.qualeno.host.PlatformServer;

/** The update notice at start, when the server offers a newer version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	private PlatformServer server;
	private final AppHost host = new AppHost();

	@Before
	public void startServer() throws Exception {
		server = Session.server();
	}

	private Dialog updateDialog() {
		// The server puts appcode into the appupdate block of getuserservice with appver "2.0" and
		// update title "新版本2.0", which is the message text asserted below.
		server.appcode = 2;
		Session.start(host, "13800000001", "123456");
		// Runs at most 100 rounds of 100 ms and stops as soon as any dialog exists; if none
		// appears, dialog below is null and the test fails there.
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
			host.run(100);
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("V2.0版本更新", ((TextView) dialog.findViewById(R.id.msgtit)).getText().toString());
		assertEquals("新版本2.0", ((TextView) dialog.findViewById(R.id.msg)).getText().toString());
		return dialog;
	}

	/** A newer version on the server: the notice; "don't remind" toggles; "no" goes on to the main screen. */
	@Test
	public void updateNoticeCanBeDeclined() {
		Dialog dialog = updateDialog();
		dialog.findViewById(R.id.notit).performClick();
		assertEquals(R.drawable.updatechecked,
				Shadows.shadowOf(((android.widget.ImageView) dialog.findViewById(R.id.notit)).getDrawable()).getCreatedFromResId());
		dialog.findViewById(R.id.no).performClick();
		host.waitFor(UserMainActivity.class, 10000);
		// Declining stores "no" under UPDATETIT in the SETTING_Infos preferences.
		assertEquals("no", RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).getString("UPDATETIT", ""));
	}

	/** "Yes" downloads with a notification; a file not signed like the app is not kept. */
	@Test
	public void updateDownloadKeepsNoFileWithAnotherSignature() {
		Dialog dialog = updateDialog();
		dialog.findViewById(R.id.yes).performClick();
		host.waitFor(UserMainActivity.class, 10000);
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		assertFalse(Shadows.shadowOf(nm).getAllNotifications().isEmpty());
		host.run(1500);
		// The server's ds.apk answer is the plain text "update 2", so after 1.5 s of running no
		// ds.apk may remain in external storage.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "ds.apk").exists());
	}

}
