/*
 * Tests My devices under Robolectric: the sorted list of own and shared devices, its refresh, pull
 * and polling reloads, and the actions of each row. Each test logs in one of three test accounts
 * through Session, then clicks views found in rows by device id. Tests change server state through
 * PlatformServer calls or direct HTTP requests and read the result back from the static
 * MyDevice.dataArray. The name comparator is also tested on its own.
 */
package com.qualeno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.ds.bindDev.NewWifiCode;
import com.ds.bindDev.bind_ds_m_one;
import com.ds.listView.ImageAndText;
import com.ds.setPut.GetDevInfo;
import com.ds.setPut.ShareToUser;
import com.ds.suppot.MD5;
import com.ds.suppot.PinyinComparator;
import com.ds.suppot.httpService;
import com.ds.userTab.MyDevice;
import com.ds.userTab.RecordAlarm;
import com.ds.userTab.Set_Put;
import com.ds.userTab.testSuface;
import com.qualeno.host.AppHost;
import com.qualeno.host.PlatformServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** My devices: the list, its reloads and each row's actions, through the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyDeviceTest {

	private PlatformServer server;
	private final AppHost host = new AppHost();

	@Before
	public void startServer() throws Exception {
		server = Session.server();
	}

	private MyDevice login(String name, String password) {
		Session.login(host, name, password);
		// The My devices activity is found through the context of its static list view.
		return (MyDevice) MyDevice.list.getContext();
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (ImageAndText d : MyDevice.dataArray) {
			names.add(d.getDevName());
		}
		return names;
	}

	private View row(String devid) {
		return Session.row(host, devid);
	}

	private void click(View row, int id) {
		Session.click(host, row, id);
	}

	@Test
	public void listShowsOwnAndSharedDevicesSortedWithStateAndAlarms() {
		login("13800000001", "123456");
		// Own and shared devices come in this sorted order.
		assertEquals("[客厅, 门口, 办公室, 卧室]", names().toString());
		View living = row("002000000001");
		assertEquals(R.drawable.on_line, Shadows.shadowOf(((ImageView) living.findViewById(R.id.liveState)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.off_line, Shadows.shadowOf(((ImageView) row("001000000003").findViewById(R.id.liveState)).getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, living.findViewById(R.id.showAlarm).getVisibility());
		// Waits before raising the alarm; the loop below then polls for the badge.
		host.run(3500);
		server.alarm("002000000001");
		// The row is looked up again on every pass, because reloads can rebuild row views; polling
		// stops after 50 passes of 100.
		for (int i = 0; i < 50 && living.findViewById(R.id.showAlarm).getVisibility() != View.VISIBLE; i++) {
			host.run(100);
			living = row("002000000001");
		}
		assertEquals(View.VISIBLE, living.findViewById(R.id.showAlarm).getVisibility());
		assertEquals("1", ((TextView) living.findViewById(R.id.Alarm_text)).getText().toString());
		// Only shared devices show the share-list button.
		assertEquals(View.VISIBLE, row("002000000004").findViewById(R.id.share_listBtn).getVisibility());
		host.run(2000);
		// After a while a non-empty file named after the device id must be in the external cache
		// directory.
		assertTrue(new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "002000000001").length() > 0);
	}

	@Test
	public void refreshPullAndPollingFollowTheServer() {
		MyDevice my = login("13800000001", "123456");
		// The second account shares one of its devices with the first; the reply must contain "1".
		String share = httpService.sendGet("http://127.0.0.1:" + server.apiPort() + "/ds_platform/device/share",
				"username=13800000002&password=" + MD5.Md5("654321") + "&devid=001000000005&touser=13800000001");
		assertTrue(share.contains("1"));
		host.run(300);
		// Shared devices only appear after a refresh, which the refresh button triggers.
		my.findViewById(R.id.refresh).performClick();
		host.run(2000);
		assertTrue(names().toString(), names().contains("阳台"));

		httpService.sendGet("http://127.0.0.1:" + server.apiPort() + "/ds_platform/device/deldevice",
				"username=13800000002&password=" + MD5.Md5("654321") + "&devid=001000000005&touser=13800000001");
		long t = SystemClock.uptimeMillis();
		// The pull gesture goes down at y 10, moves to y 100, 300, 500, 700 and 900 at times t
		// plus y/10, and goes up at y 900, a drag of 890 pixels that triggers a reload.
		MyDevice.list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 100; y <= 900; y += 200) {
			MyDevice.list.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		MyDevice.list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 900, 0));
		host.run(3000);
		assertTrue(names().toString(), !names().contains("阳台"));

		// The status icon must turn offline through polling alone, with no refresh or pull.
		server.setOnline("002000000001", 0);
		host.run(4000);
		assertEquals(R.drawable.off_line, Shadows.shadowOf(((ImageView) row("002000000001").findViewById(R.id.liveState)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void emptyAccountOffersToAddADevice() {
		// The third account has no devices, so the empty layout is shown.
		MyDevice my = login("13800000003", "111111");
		host.run(2000);
		assertEquals(View.VISIBLE, my.findViewById(R.id.no_dev).getVisibility());
		my.findViewById(R.id.add_dev).performClick();
		host.waitFor(bind_ds_m_one.class, 3000);
	}

	@Test
	public void anEmptyListShowsADeviceSharedLaterOnRefresh() {
		MyDevice my = login("13800000003", "111111");
		host.run(2000);
		httpService.sendGet("http://127.0.0.1:" + server.apiPort() + "/ds_platform/device/share",
				"username=13800000002&password=" + MD5.Md5("654321") + "&devid=001000000005&touser=13800000003");
		my.findViewById(R.id.refresh).performClick();
		host.run(2000);
		// After the refresh the list layout replaces the empty one.
		assertEquals(View.VISIBLE, my.findViewById(R.id.has_dev).getVisibility());
		// The result of looking up the row is unused; the lookup is the last step.
		row("001000000005");
	}

	@Test
	public void namesWithoutALetterSortByLengthAndEqualLengthsAreEqual() {
		ImageAndText[] d = new ImageAndText[3];
		String[] names = { "12", "34", "567" };
		for (int i = 0; i < 3; i++) {
			d[i] = new ImageAndText();
			// All three names sort under "#", so only their names tell them apart.
			d[i].setSs(1);
			d[i].setIsbind("1");
			d[i].setSortLetters("#");
			d[i].setDevName(names[i]);
		}
		PinyinComparator byName = new PinyinComparator();
		// Names of equal length compare as 0 in both directions.
		assertEquals(0, byName.compare(d[0], d[1]));
		assertEquals(0, byName.compare(d[1], d[0]));
		// A two-character name sorts before a three-character one.
		assertTrue(byName.compare(d[0], d[2]) < 0 && byName.compare(d[2], d[0]) > 0);
	}

	@Test
	public void addButtonOffersBothWaysOfBinding() {
		MyDevice my = login("13800000001", "123456");
		my.findViewById(R.id.add).performClick();
		host.run(300);
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// The add button opens a popup with a choice of binding methods, and ds_z leads to
		// NewWifiCode.
		pop.getContentView().findViewById(R.id.ds_z).performClick();
		host.waitFor(NewWifiCode.class, 3000);
	}

	@Test
	public void playOpensTheLiveViewOfAnOnlineDeviceOnly() {
		login("13800000001", "123456");
		// An offline device gives an alert naming the device instead of opening the live view.
		click(row("001000000003"), R.id.image);
		host.run(300);
		AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("设备卧室离线,请稍后再试", Shadows.shadowOf(offline).getMessage().toString());
		click(row("002000000001"), R.id.image);
		host.waitFor(testSuface.class, 3000);
	}

	@Test
	public void shareGoesToAUserOrToWeChat() {
		login("13800000001", "123456");
		click(row("002000000001"), R.id.dev_share);
		PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.wx).performClick();
		for (int i = 0; i < 50 && WXAPIFactory.lastRequest == null; i++) {
			host.run(100);
		}
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		assertTrue(((WXAppExtendObject) req.message.mediaObject).extInfo.startsWith("wx_live:"));
		// The WeChat message title names the device.
		assertEquals("点击观看直播'客厅'", req.message.title);
		click(row("002000000001"), R.id.dev_share);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ds).performClick();
		ShareToUser share = host.waitFor(ShareToUser.class, 3000);
		// ShareToUser receives the device id in the "devId" extra.
		assertEquals("002000000001", share.getIntent().getStringExtra("devId"));
	}

	@Test
	public void eventsInfoAndSettingsOpenTheirScreens() {
		login("13800000001", "123456");
		click(row("002000000001"), R.id.dev_event);
		host.waitFor(RecordAlarm.class, 8000);
		click(row("002000000001"), R.id.dev_info);
		GetDevInfo info = host.waitFor(GetDevInfo.class, 8000);
		// Device info must show the address the server reports.
		assertTrue(AppHost.text(info), AppHost.text(info).contains("192.0.2.10"));
		click(row("002000000001"), R.id.dev_set);
		host.waitFor(Set_Put.class, 8000);
	}

	@Test
	public void deletingASharedDeviceAsksThenRemovesIt() {
		login("13800000001", "123456");
		// Deleting a shared device asks with its own confirmation title before anything is
		// removed.
		click(row("002000000004"), R.id.dev_delete);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确认删除共享设备?", ((TextView) confirm.findViewById(R.id.deltitle)).getText().toString());
		confirm.findViewById(R.id.ok).performClick();
		host.run(2500);
		assertTrue(names().toString(), !names().contains("办公室"));
	}
}
