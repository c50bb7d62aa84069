/*
 * Starts the app with a saved account while no server is started in this test, and checks that the
 * start gives up, opens the login screen and shows the network-error toast.
 */
package com.qualeno.cn;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ds.mainTab.UserLogin;
import com.ds.suppot.MD5;
import com.qualeno.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class NoServerTest {

	/** With no server answering, the start falls back to the login screen after its timeout. */
	@Test
	public void laterStartWithoutServerOpensLoginAfterTheTimeout() {
		// Saves the account the way Session.start does, but nothing calls Session.server() first,
		// so none of the app's requests get an answer.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).edit()
				.putString("", "No").putString("BankPortal", "127.0.0.1")
				.putString("NAME", "13800000001").putString("PASSWORD", MD5.Md5("123456")).commit();
		AppHost host = new AppHost();
		host.launch(new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
		// The 16000 ms wait has to outlast the start's timeout, or waitFor stops before the login
		// screen has had its chance to open.
		host.waitFor(UserLogin.class, 16000);
		assertEquals("网络异常,请稍后再试", ShadowToast.getTextOfLatestToast());
	}
}
