package com.qualeno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ds.mainTab.UserLogin;
import com.qualeno.host.AppHost;

/** Later starts with a saved login, through the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final AppHost host = new AppHost();

	@Before
	public void startServer() throws Exception {
		Session.server();
	}

	/** Later start: addresses fetched, saved login used, main screen with its four tabs and my devices. */
	@Test
	public void laterStartLogsInWithTheSavedAccount() {
		Session.start(host, "13800000001", "123456");
		UserMainActivity main = host.waitFor(UserMainActivity.class, 15000);
		TabHost tabs = main.getTabHost();
		assertEquals(4, tabs.getTabWidget().getChildCount());
		assertEquals("13800000001", UserMainActivity.username_c);
		host.run(500);
		assertTrue(AppHost.text(main).contains("我的设备"));
	}

	/** A wrong saved password opens the login screen with its message. */
	@Test
	public void laterStartWithAWrongPasswordOpensLogin() {
		Session.start(host, "13800000001", "wrong");
		host.waitFor(UserLogin.class, 15000);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

}
