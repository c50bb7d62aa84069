/*
 * Exercises the live view of an owned camera under Robolectric, opened by tapping a row in My
 * devices with the first test account logged in. Each test waits until play starts and the overlay
 * popup is showing, then taps overlay controls and checks toasts, visibility, and records kept by
 * ShadowPlayercore and WXAPIFactory. Recording and snapshot effects are checked by counting the
 * account's cloud records through the platform API before and after. Tests share static state such
 * as testSuface.speakState, so each waits for the overlay timer in the @After step.
 */
package com.qualeno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.ds.Record.RecordPlay;
import com.ds.setPut.ShareToUser;
import com.ds.suppot.MD5;
import com.ds.suppot.RoundProgressBar;
import com.ds.suppot.httpService;
import com.ds.userTab.MyDevice;
import com.ds.userTab.testSuface;
import com.qualeno.host.ShadowPlayercore;
import com.qualeno.host.AppHost;
import com.qualeno.host.PlatformServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** The live view of one's own camera (testSuface), opened from my devices. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

	/**
	 * Each test gets a new host, but statics in the app and its shadows persist between tests.
	 */
	private final AppHost host = new AppHost();
	private PlatformServer server;
	/**
	 * Kept so that tests can check which tab the main screen shows and whether it is in front
	 * after leaving the live view.
	 */
	private UserMainActivity main;
	/**
	 * Set by play() and reused by playing() after returning from another screen.
	 */
	private testSuface live;
	/**
	 * The content view of the live view's popup; tap() looks up every control inside it.
	 */
	private View overlay;

	@Before
	public void login() throws Exception {
		server = Session.server();
		main = Session.login(host, "13800000001", "123456");
	}

	/** The overlay's hide timer outlives its screen and posts to the live views' shared handler; no timer outlives a process, so it runs out before the next test. */
	@After
	public void overlayTimerRunsOut() {
		host.run(6000);
	}

	/** Opens the live view of a device and waits until it plays, with its overlay shown. */
	private void play(String devid) {
		Session.click(host, Session.row(host, devid), R.id.image);
		live = host.waitFor(testSuface.class, 3000);
		playing();
	}

	/** Waits until the live view plays: its ring gone and its overlay shown. */
	private void playing() {
		RoundProgressBar ring = (RoundProgressBar) live.findViewById(R.id.roundProgressBar);
		assertEquals(View.VISIBLE, ring.getVisibility());
		// Polls at most 30 times, 100 apart, so playback has up to 3000 of host time to hide the
		// loading ring before the next assertion fails.
		for (int i = 0; i < 30 && ring.getVisibility() == View.VISIBLE; i++) {
			host.run(100);
		}
		assertEquals(View.GONE, ring.getVisibility());
		host.run(500);
		// The overlay popup is a private field of testSuface, so it is read by reflection;
		// renaming that field breaks these tests.
		PopupWindow pop = ReflectionHelpers.getField(live, "popupWindow");
		assertTrue(pop.isShowing());
		overlay = pop.getContentView();
		assertEquals(View.VISIBLE, overlay.findViewById(R.id.header).getVisibility());
	}

	private void tap(int id) {
		Session.click(host, overlay, id);
	}

	/**
	 * Fetches up to 100 cloud records starting at read_pos -10001 and counts them by splitting on
	 * "],[": for example "[a],[b],[c]" gives 3.
	 */
	private int records() {
		String list = httpService.sendGet("http://127.0.0.1:" + server.apiPort() + "/ds_platform/device/getrecordoss",
				"username=13800000001&password=" + MD5.Md5("123456") + "&read_pos=-10001&read_num=100");
		// A list with no separator still splits into one piece, so the count is only meaningful as
		// a difference before and after an action.
		return list.split("\\],\\[").length;
	}

	@Test
	public void playsWithVolumeZoomAndPanTilt() {
		play("002000000001");
		// The player must be started with a stream address that begins with xudp and names the
		// device.
		assertTrue(ShadowPlayercore.lastStart, ShadowPlayercore.lastStart.startsWith("xudp") && ShadowPlayercore.lastStart.contains("002000000001"));
		assertEquals(View.VISIBLE, overlay.findViewById(R.id.footer).getVisibility());

		View picture = overlay.findViewById(R.id.popwhite);
		long t = SystemClock.uptimeMillis();
		// A drag from x 400 to x 100 at constant height is a horizontal swipe over the picture,
		// and it must send camera command "2002,3".
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 150, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 250, 150, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 150, 0));
		host.run(300);
		assertTrue(ShadowPlayercore.cameraCommands.toString(), ShadowPlayercore.cameraCommands.contains("2002,3"));

		tap(R.id.ptz_set);
		View ptz = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Each pan-tilt button sends its own command at once: up gives "1000,3" and left gives
		// "1000,1".
		ptz.findViewById(R.id.ptz_up).performClick();
		ptz.findViewById(R.id.ptz_left).performClick();
		assertTrue(ShadowPlayercore.cameraCommands.toString(), ShadowPlayercore.cameraCommands.contains("1000,3"));
		assertTrue(ShadowPlayercore.cameraCommands.contains("1000,1"));
		ptz.findViewById(R.id.ptz_exit).performClick();
		host.run(300);

		// The double tap's timestamps start well after the earlier swipe, and the two taps are 100
		// apart.
		t = SystemClock.uptimeMillis() + 1000;
		for (int i = 0; i < 2; i++) {
			picture.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100, MotionEvent.ACTION_DOWN, 150, 150, 0));
			picture.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100 + 20, MotionEvent.ACTION_UP, 150, 150, 0));
		}
		host.run(300);
		// The double tap must switch the player's zoom flag to 1.
		assertEquals(1, LoadActivity.dsApi.zoomFlag());
	}

	@Test
	public void snapshotAndRecordingGoToTheCloud() {
		play("002000000001");
		int before = records();
		// The snapshot must reveal the cloud button and add exactly one cloud record.
		tap(R.id.netinfo3);
		host.run(1500);
		assertEquals("抓拍成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, overlay.findViewById(R.id.cloud).getVisibility());
		assertEquals(before + 1, records());

		tap(R.id.netinfo2);
		assertEquals("开始录像", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, overlay.findViewById(R.id.recordshow).getVisibility());
		// Records for a while before the second tap stops and saves, which adds the second record.
		host.run(3500);
		tap(R.id.netinfo2);
		host.run(1500);
		assertEquals("录像保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 2, records());

		// The cloud button leaves the live view for the main screen's third tab (index 2), with
		// the tab bar hidden.
		tap(R.id.cloud);
		host.run(1000);
		assertTrue(live.isFinishing());
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertEquals(View.GONE, main.getTabHost().getTabWidget().getVisibility());
	}

	@Test
	public void intercomGoesOnAndOffTwice() {
		play("002000000001");
		View talk = overlay.findViewById(R.id.myspeak);
		// Done twice to check that voice mode can be entered again after it has been left.
		for (int i = 0; i < 2; i++) {
			tap(R.id.netinfo8);
			assertEquals("进入语音模式,请长按左侧按钮进行对讲", ShadowToast.getTextOfLatestToast());
			assertEquals(View.VISIBLE, talk.getVisibility());
			talk.performLongClick();
			// A long press starts talking (state 1), and releasing the touch ends it (state 3).
			assertEquals(1, testSuface.speakState);
			long t = SystemClock.uptimeMillis();
			talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
			assertEquals(3, testSuface.speakState);
			tap(R.id.netinfo8);
			assertEquals("退出对讲模式", ShadowToast.getTextOfLatestToast());
			assertEquals(View.GONE, talk.getVisibility());
		}
	}

	@Test
	public void shareSendsAWeChatLinkOrOpensShareToUser() {
		play("002000000001");
		tap(R.id.netinfo1);
		View share = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		share.findViewById(R.id.wx).performClick();
		// The WeChat request is sent asynchronously, so this polls up to 50 times, 100 apart.
		for (int i = 0; i < 50 && WXAPIFactory.lastRequest == null; i++) {
			host.run(100);
		}
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		assertTrue(((WXAppExtendObject) req.message.mediaObject).extInfo.startsWith("wx_live:"));
		tap(R.id.netinfo1);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ds).performClick();
		host.waitFor(ShareToUser.class, 3000);
	}

	@Test
	public void backFromSdCardPlaybackPlaysAgainAndLeavingResumesMyDevices() {
		// My devices is found through the context of its static list view.
		final Activity devices = (Activity) MyDevice.list.getContext();
		final List<String> seen = new ArrayList<String>();
		// A dynamic proxy implements every lifecycle callback at once; it records only stopped and
		// resumed calls for My devices, and returning null suits these callbacks, all of which
		// return void.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				ActivityLifecycleCallbacks.class.getClassLoader(), new Class<?>[] { ActivityLifecycleCallbacks.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (args[0] == devices && method.getName().matches("onActivity(Stopped|Resumed)")) {
							seen.add(method.getName());
						}
						return null;
					}
				}));
		play("002000000001");
		tap(R.id.netinfo7);
		RecordPlay record = host.waitFor(RecordPlay.class, 5000);
		// The playback screen is told it was opened from the live view through the "from" extra of
		// 1.
		assertEquals(1, record.getIntent().getIntExtra("from", 0));
		host.run(1500);
		record.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back must return to the same live view instance, which then has to start playing again.
		assertEquals(live, host.waitFor(testSuface.class, 3000));
		playing();
		// While the live view and playback screens were open, My devices was stopped once and
		// never resumed.
		assertEquals(Arrays.asList("onActivityStopped"), seen);
		tap(R.id.logoff);
		host.run(1000);
		assertEquals(main, host.front());
		// Leaving the live view resumes My devices, so the recorded calls end in that order.
		assertEquals(Arrays.asList("onActivityStopped", "onActivityResumed"), seen);
	}

	@Test
	public void channelDevicesSwitchChannel() {
		play("009000000002");
		// On a channel device the overlay's tab button shows a channel list with two entries.
		tap(R.id.tab);
		ListView channels = (ListView) overlay.findViewById(R.id.channle);
		assertEquals(2, channels.getAdapter().getCount());
		channels.performItemClick(channels.getAdapter().getView(1, null, channels), 1, 1);
		host.run(1500);
		assertEquals("通道切换成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingWhileRecordingAsksToSaveAndReturnsToMyDevices() {
		play("002000000001");
		int before = records();
		tap(R.id.netinfo2);
		host.run(3500);
		// Leaving while recording asks whether to save, and accepting saves exactly one record.
		tap(R.id.logoff);
		Dialog save = ShadowDialog.getLatestDialog();
		save.findViewById(R.id.ok).performClick();
		host.run(2000);
		assertTrue(live.isFinishing());
		assertEquals(before + 1, records());
		assertEquals(main, host.front());
		// Unlike the cloud button, leaving this way lands on the first tab.
		assertEquals(0, main.getTabHost().getCurrentTab());
	}
}
