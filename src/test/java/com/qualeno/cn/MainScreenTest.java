/*
 * Checks the main screen's four tabs and logging out, with the first test account logged in under
 * Robolectric before each test. Tab tests switch tabs through the TabHost and read the tab icons'
 * resource ids; the logout test goes through the settings tab's user info screen and then checks
 * the shared MyDevice statics.
 */
package com.qualeno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import com.ds.mainTab.UserLogin;
import com.ds.sysSetPut.UserInfo;
import com.ds.userTab.MyDevice;
import com.qualeno.host.AppHost;

/** The main screen's tabs, and logging out from the settings side. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private final AppHost host = new AppHost();
	private UserMainActivity main;

	@Before
	public void login() throws Exception {
		Session.server();
		main = Session.login(host, "13800000001", "123456");
	}

	/**
	 * Returns the drawable resource id of the icon inside tab widget child tab, read through
	 * Robolectric's shadow.
	 */
	private int icon(int tab) {
		ImageView icon = (ImageView) main.getTabHost().getTabWidget().getChildAt(tab).findViewById(R.id.icon);
		return Shadows.shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void eachTabOpensItsScreenAndLightsItsIcon() {
		TabHost tabs = main.getTabHost();
		String[] titles = { "我的设备", "公共设备", "云存储", "系统设置" };
		// Row t holds the four icons expected while tab t is selected: only tab t shows its _press
		// variant.
		int[][] icons = { { R.drawable.tab_mydevice_press, R.drawable.tab_public, R.drawable.tab_cloud, R.drawable.tab_setting },
				{ R.drawable.tab_mydevice, R.drawable.tab_public_press, R.drawable.tab_cloud, R.drawable.tab_setting },
				{ R.drawable.tab_mydevice, R.drawable.tab_public, R.drawable.tab_cloud_press, R.drawable.tab_setting },
				{ R.drawable.tab_mydevice, R.drawable.tab_public, R.drawable.tab_cloud, R.drawable.tab_setting_press } };
		// Tabs are visited as 1, 2, 3 and then 0, so the first tab is checked again after
		// switching away from it.
		for (int t : new int[] { 1, 2, 3, 0 }) {
			tabs.setCurrentTab(t);
			host.run(1500);
			assertTrue(titles[t], AppHost.text(main).contains(titles[t]));
			for (int i = 0; i < 4; i++) {
				assertEquals("tab " + t + " icon " + i, icons[t][i], icon(i));
			}
		}
	}

	@Test
	public void logoutReturnsToLoginAndStopsThePolling() {
		main.getTabHost().setCurrentTab(3);
		host.run(1500);
		assertTrue(AppHost.text(main).contains("张三"));
		// User info is opened from the view of the settings tab (index 3), which must show the
		// account's name.
		main.getTabHost().getCurrentView().findViewById(R.id.userinfo).performClick();
		UserInfo info = host.waitFor(UserInfo.class, 3000);
		info.findViewById(R.id.logoff).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.ok).performClick();
		host.waitFor(UserLogin.class, 3000);
		// After logout the static device list must be empty, and Session.cancelled must report the
		// static polling timer as cancelled.
		assertEquals(0, MyDevice.dataArray.size());
		assertTrue("the device list still polls", Session.cancelled(MyDevice.timer));
	}
}
