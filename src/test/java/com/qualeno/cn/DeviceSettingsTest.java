/*
 * Drives a device's settings screens through the running app under Robolectric, with the first
 * test account logged in before each test. Each test reaches a screen by clicking through My
 * devices and acts on its views. It then lets host time pass with host.run so that replies and UI
 * updates land, and checks toasts, dialogs, drawables and the static MyDevice.dataArray list.
 * Server state is checked separately through direct HTTP calls to the local platform API, so a
 * test sees both what the screen shows and what the server stored.
 */
package com.qualeno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ds.listView.ImageAndText;
import com.ds.setPut.BindList;
import com.ds.setPut.ChangeDevName;
import com.ds.setPut.ChannelChange;
import com.ds.setPut.ContactsActivity;
import com.ds.setPut.GetDevInfo;
import com.ds.setPut.Night;
import com.ds.setPut.ShareToUser;
import com.ds.setPut.wechat_share;
import com.ds.suppot.MD5;
import com.ds.suppot.httpService;
import com.ds.userTab.MyDevice;
import com.ds.userTab.Set_Put;
import com.qualeno.host.AppHost;
import com.qualeno.host.PlatformServer;

/** A device's settings (Set_Put) and the screens it opens, and sharing a device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

	/**
	 * Drives the app's activities and its clock; every helper here passes it to Session so that
	 * all steps run against the same app.
	 */
	private final AppHost host = new AppHost();
	/**
	 * Set before each test from Session.server(); only its API port is read here, to build direct
	 * request URLs.
	 */
	private PlatformServer server;

	@Before
	public void login() throws Exception {
		// The server is fetched before logging in, so the login goes to the local platform.
		server = Session.server();
		Session.login(host, "13800000001", "123456");
	}

	/**
	 * Clicks the settings button on the device's row in My devices, then returns the Set_Put
	 * screen once host.waitFor sees it, with a limit of 8000.
	 */
	private Set_Put settings(String devid) {
		Session.click(host, Session.row(host, devid), R.id.dev_set);
		return host.waitFor(Set_Put.class, 8000);
	}

	/** Opens one of a device's settings screens from Set_Put and lets it load. */
	private <T extends Activity> T fromSettings(String devid, int row, Class<T> screen) {
		// A fresh Set_Put is opened on each call, and the click is looked up from its decor view,
		// so row must be a view id inside the settings layout.
		Session.click(host, settings(devid).getWindow().getDecorView(), row);
		T opened = host.waitFor(screen, 3000);
		// The extra host time lets the opened screen finish its first load before the caller reads
		// its views.
		host.run(1500);
		return opened;
	}

	/**
	 * Reads back the drawable resource id through Robolectric's shadow, so tests can compare a
	 * switch icon with R.drawable.on or R.drawable.off; the view must be an ImageView whose
	 * drawable came from a resource.
	 */
	private int image(Activity a, int id) {
		return Shadows.shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Assumes the confirm dialog is the latest dialog shown, so call it only after the click that
	 * opens it; the host time afterwards lets the confirmed request and its UI update finish.
	 */
	private void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.ok).performClick();
		host.run(1500);
	}

	/**
	 * Calls the platform's device API directly as the first account, with the password hashed by
	 * MD5.Md5 as the app sends it, and appends the caller's params after an ampersand; this lets
	 * tests set up or inspect server state without going through the UI.
	 */
	private String api(String path, String params) {
		return httpService.sendGet("http://127.0.0.1:" + server.apiPort() + "/ds_platform/device/" + path,
				"username=13800000001&password=" + MD5.Md5("123456") + "&" + params);
	}

	/**
	 * Reads the static list that My devices shows, so it reflects the latest reload, including
	 * reloads triggered from other screens.
	 */
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (ImageAndText d : MyDevice.dataArray) {
			names.add(d.getDevName());
		}
		return names;
	}

	@Test
	public void switchesShowAndChangeTheDeviceSettings() {
		Set_Put set = settings("002000000001");
		// This device has no channel-change row, while the channel device in the later test shows
		// it.
		assertEquals(View.GONE, set.findViewById(R.id.channlechange).getVisibility());
		assertEquals(R.drawable.off, image(set, R.id.move_switch));
		assertEquals(R.drawable.on, image(set, R.id.audio_switch));
		// Each row holds a switch id, the toast expected after one tap, the icon expected after
		// that tap, and a fragment the server's control info must contain afterwards.
		Object[][] switches = { { R.id.move_switch, "运动侦测已开启", R.drawable.on, "\"move\":1" },
				{ R.id.mirrorVertical_switch, "垂直镜像已开启", R.drawable.on, "\"ismirrorVertical\":1" },
				{ R.id.mirrorHorizontal_switch, "水平镜像已开启", R.drawable.on, "\"ismirrorHorizontal\":1" },
				{ R.id.audio_switch, "音频发送已关闭", R.drawable.off, "\"audio\":1" },
				{ R.id.video_switch, "视频发送已关闭", R.drawable.off, "\"video\":1" },
				{ R.id.LED_switch, "指示灯已关闭", R.drawable.off, "\"led\":1" } };
		for (Object[] s : switches) {
			Session.click(host, set.getWindow().getDecorView(), (Integer) s[0]);
			host.run(1500);
			assertEquals(s[1], toast());
			// The toast text is used as the failure message, so a failing assertion names the
			// switch it belongs to.
			assertEquals(s[1].toString(), s[2], image(set, (Integer) s[0]));
			// The control info is fetched again after each tap, so each fragment is checked
			// against the server state left by the taps before it.
			String info = api("getctrlinfo", "devid=002000000001");
			assertTrue(info, info.contains((String) s[3]));
		}
		// Restart asks for confirmation, so confirm() clicks the dialog's ok button before the
		// toast is checked.
		Session.click(host, set.getWindow().getDecorView(), R.id.restart);
		confirm();
		assertEquals("设备重启成功", toast());
	}

	@Test
	public void aQuickSecondTapOnASwitchLeavesNoDialogOpen() {
		Set_Put set = settings("002000000001");
		host.run(1100);
		View move = set.findViewById(R.id.move_switch);
		move.performClick();
		// The two clicks come with no host time between them, so the second arrives while the
		// first change is still in flight.
		move.performClick();
		host.run(1500);
		// Every dialog shown during the test must be closed, and the switch ends on, the state
		// that a single tap produces.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
		assertEquals(R.drawable.on, image(set, R.id.move_switch));
	}

	@Test
	public void deletingTheDeviceDropsItFromMyDevices() {
		Set_Put set = settings("002000000001");
		Session.click(host, set.getWindow().getDecorView(), R.id.deleteDev);
		confirm();
		// Extra host time lets My devices reload before its list is read.
		host.run(1000);
		// The settings screen must close itself once the device is deleted.
		assertTrue(set.isFinishing());
		assertFalse(names().toString(), names().contains("客厅"));
	}

	@Test
	public void bindListDeletesUsersByTheLastAdminRule() {
		// Shares the device with the second account first, so the bind list holds two users: the
		// admin at position 0 and the shared user at position 1.
		api("share", "devid=002000000001&touser=13800000002");
		BindList bind = fromSettings("002000000001", R.id.bindlist, BindList.class);
		ListView list = (ListView) bind.findViewById(R.id.bindlist);
		ListAdapter a = list.getAdapter();
		assertEquals(2, a.getCount());
		View admin = a.getView(0, null, list);
		assertEquals("管理员", ((TextView) admin.findViewById(R.id.sts)).getText().toString());
		// Deleting the admin while another user is still bound must be refused with an alert
		// message.
		admin.findViewById(R.id.del).performClick();
		// The short runs between the delete click and confirm() let the confirm dialog appear
		// first.
		host.run(300);
		confirm();
		assertEquals("请删除其他共享用户后重试", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		host.run(300);
		// Deleting the shared user succeeds and shrinks the list from 2 to 1.
		a.getView(1, null, list).findViewById(R.id.del).performClick();
		host.run(300);
		confirm();
		assertEquals("删除成功,正在刷新", toast());
		assertEquals(1, list.getAdapter().getCount());
		host.run(300);
		// With the admin left alone, deleting it closes BindList and removes the device from My
		// devices.
		list.getAdapter().getView(0, null, list).findViewById(R.id.del).performClick();
		host.run(300);
		confirm();
		assertTrue(bind.isFinishing());
		host.run(500);
		assertFalse(names().contains("客厅"));
	}

	@Test
	public void nightModeShowsAndSetsTheMode() {
		Night night = fromSettings("002000000001", R.id.night, Night.class);
		// The device starts in the first night mode, so only the first mode's check image is
		// visible.
		assertEquals(View.VISIBLE, night.findViewById(R.id.imgnig1).getVisibility());
		assertEquals(View.INVISIBLE, night.findViewById(R.id.imgnig3).getVisibility());
		Session.click(host, night.getWindow().getDecorView(), R.id.nig3);
		host.run(1500);
		// The result arrives as an alert dialog rather than a toast.
		assertEquals("夜视模式设置成功", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(View.VISIBLE, night.findViewById(R.id.imgnig3).getVisibility());
		// Choosing the third option must store nightmode 2 in the control info, so the screen's
		// option order and the server's values differ by one.
		assertTrue(api("getctrlinfo", "devid=002000000001").contains("\"nightmode\":2"));
	}

	@Test
	public void channelChangeRenamesTheDeviceToTheChannel() {
		// A channel device, so its settings show the channel-change row.
		Set_Put set = settings("009000000002");
		assertEquals(View.VISIBLE, set.findViewById(R.id.channlechange).getVisibility());
		Session.click(host, set.getWindow().getDecorView(), R.id.channlechange);
		ChannelChange change = host.waitFor(ChannelChange.class, 3000);
		host.run(1500);
		ListView list = (ListView) change.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		View current = list.getAdapter().getView(0, null, list);
		// The first channel is the current one and carries the checked icon.
		assertEquals(R.drawable.nightchecked, Shadows.shadowOf(((ImageView) current.findViewById(R.id.selectState)).getDrawable()).getCreatedFromResId());
		// Clicking the second channel switches to it, and My devices then lists the name checked
		// on the next line.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		host.run(1500);
		assertEquals("通道切换成功", toast());
		assertTrue(names().toString(), names().contains("车库&后院"));
	}

	@Test
	public void deviceInfoShowsDetailsAndRenamesForTheAdmin() {
		// Device info is opened straight from the row's info button, not from Set_Put.
		Session.click(host, Session.row(host, "002000000001"), R.id.dev_info);
		GetDevInfo info = host.waitFor(GetDevInfo.class, 8000);
		String text = AppHost.text(info);
		// The info text must carry the device id, firmware version, address and latency that the
		// server reports.
		assertTrue(text, text.contains("002000000001") && text.contains("V2.1.0") && text.contains("192.0.2.10") && text.contains("35ms"));
		Session.click(host, info.getWindow().getDecorView(), R.id.devname_change);
		ChangeDevName rename = host.waitFor(ChangeDevName.class, 3000);
		// Each pair is a refused name and the toast it must raise: an empty name, the current
		// name, and a seven-character name, which is too long.
		String[][] refused = { { "", "请输入新设备名称" }, { "客厅", "新设备名称不可与旧名称相同" }, { "一二三四五六七", "设备名称过长，请重新输入" } };
		// The same rename screen stays open through all refusals, so each case only resets the
		// text and clicks again.
		for (String[] r : refused) {
			((EditText) rename.findViewById(R.id.dev_name)).setText(r[0]);
			Session.click(host, rename.getWindow().getDecorView(), R.id.change);
			assertEquals(r[1], toast());
		}
		((EditText) rename.findViewById(R.id.dev_name)).setText("大厅");
		Session.click(host, rename.getWindow().getDecorView(), R.id.change);
		host.run(1500);
		assertEquals("修改设备名称成功", toast());
		// A two-character name is accepted, and both the open info screen and My devices show it.
		assertEquals("大厅", ((TextView) info.findViewById(R.id.devname)).getText().toString());
		assertTrue(names().contains("大厅"));
	}

	@Test
	public void shareToUserChecksTheAccountAndOffersAnInvite() {
		// Answers any contacts query with one row, whatever the URI, selection or sort order.
		ContentProvider contacts = new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
				// The cursor takes its columns from the caller's projection, and
				// MatrixCursor.addRow throws IllegalArgumentException unless the row has as many
				// values as the projection has columns, so the picker must ask for exactly four
				// columns.
				MatrixCursor c = new MatrixCursor(projection);
				c.addRow(new Object[] { "李四", "+86 138-0000-0002", 0, 1 });
				return c;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		// Registering under the contacts authority makes the app's contact queries reach the
		// provider above.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, contacts);
		Session.click(host, Session.row(host, "002000000001"), R.id.dev_share);
		// The share button opens a popup, and its ds entry leads to ShareToUser.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ds).performClick();
		ShareToUser share = host.waitFor(ShareToUser.class, 3000);
		EditText to = (EditText) share.findViewById(R.id.touser);
		// Five digits are neither a phone number nor an e-mail address, so sending is refused with
		// a toast.
		to.setText("12345");
		Session.click(host, share.getWindow().getDecorView(), R.id.send);
		assertEquals("请输入正确的手机号或邮箱", toast());

		Session.click(host, share.getWindow().getDecorView(), R.id.maillist);
		ContactsActivity picker = host.waitFor(ContactsActivity.class, 3000);
		ListView people = (ListView) picker.findViewById(R.id.conlist);
		// Adding the only contact fills the recipient field: the formatted number in the
		// provider's row arrives as plain digits, without the country prefix, spaces or dashes.
		people.getAdapter().getView(0, null, people).findViewById(R.id.add).performClick();
		host.run(500);
		assertEquals("13800000002", to.getText().toString());

		Session.click(host, share.getWindow().getDecorView(), R.id.send);
		host.run(1500);
		assertEquals("分享成功，是否告诉你的好友", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.deltitle)).getText().toString());
		// Accepting the offer must start an SMS intent addressed to the shared number, and the
		// server's bind list must now hold that account.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		Intent sms = Shadows.shadowOf(share).getNextStartedActivity();
		assertEquals("smsto:13800000002", sms.getDataString());
		assertTrue(api("getdevbindlist", "devid=002000000001").contains("13800000002"));

		// Sending again to the same account must fail, because it is already bound.
		Session.click(host, share.getWindow().getDecorView(), R.id.send);
		host.run(1500);
		assertEquals("分享失败", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void weChatShareListsTheLinksAndRevokesOne() {
		// Creates a WeChat share link on the server first, so the list has exactly one entry.
		api("sharelivetowx", "devid=002000000001&pid=live-abcdefghij1234");
		wechat_share wx = fromSettings("002000000001", R.id.wechat, wechat_share.class);
		ListView list = (ListView) wx.findViewById(R.id.wechat_share_list);
		assertEquals(1, list.getAdapter().getCount());
		View link = list.getAdapter().getView(0, null, list);
		// The id column shows "wx" followed by the last ten characters of the pid:
		// "live-abcdefghij1234" shows as "wxefghij1234".
		assertEquals("wxefghij1234", ((TextView) link.findViewById(R.id.id)).getText().toString());
		link.findViewById(R.id.del).performClick();
		host.run(300);
		confirm();
		// Revoking the link must empty both the on-screen list and the server's share list.
		assertEquals("删除成功", toast());
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(api("wxsharelist", "devid=002000000001").contains("live-abcdefghij1234"));
	}
}
