/*
 * Drives the public-camera tab after a saved-account login, and the public list reached without
 * logging in, against the server that Session starts from its data file. Between host.run calls
 * each test changes server fields (down, setPublic, setOnline), so the app's next load sees the
 * change. Assertions then read PublicDevice's static list and data array, the row views, toasts,
 * dialogs and the player shadow. The server must be started in @Before before any login, and
 * publicTab sets server.down only after the login has finished.
 */
package com.qualeno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.ds.listView.ImageAndText;
import com.ds.mainTab.Front_login;
import com.ds.mainTab.NoLogin_PublicDevice;
import com.ds.mainTab.PublicDevice;
import com.ds.suppot.RoundProgressBar;
import com.ds.userTab.PubtestSuface;
import com.qualeno.host.ShadowPlayercore;
import com.qualeno.host.AppHost;
import com.qualeno.host.PlatformServer;

/** Public cameras: the tab, the list without login, and playing one (PubtestSuface). */
@RunWith(RobolectricTestRunner.class)
public class PublicCameraTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own host and its own
	 * activities.
	 */
	private final AppHost host = new AppHost();
	private PlatformServer server;

	@Before
	public void startServer() throws Exception {
		// Session.server() also clears ShowToast's toast, the video state and both connect flags,
		// so statics left by an earlier test don't carry into this one.
		server = Session.server();
	}

	/**
	 * Logs in while the server answers and only then applies serverDown, so only the public tab's
	 * loads see the failure. Tab index 1 is the public tab, and the 2000 ms run lets its first
	 * load finish.
	 */
	private UserMainActivity publicTab(boolean serverDown) {
		UserMainActivity main = Session.login(host, "13800000001", "123456");
		server.down = serverDown;
		main.getTabHost().setCurrentTab(1);
		host.run(2000);
		return main;
	}

	/**
	 * PublicDevice.dataArray is static and replaced on each load, so this is called again after
	 * every run rather than kept.
	 */
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (ImageAndText d : PublicDevice.dataArray) {
			names.add(d.getDevName());
		}
		return names;
	}

	private View row(String devid) {
		return Session.row(host, PublicDevice.list, PublicDevice.dataArray, devid);
	}

	/**
	 * Gives the resource id the row's liveState drawable was created from, so it can be compared
	 * directly with R.drawable.on_line or R.drawable.off_line.
	 */
	private int liveState(String devid) {
		return Shadows.shadowOf(((ImageView) row(devid).findViewById(R.id.liveState)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void publicTabListsTheCamerasAndFollowsTheServer() {
		UserMainActivity main = publicTab(false);
		// The two names and their order come from the server's data file.
		assertEquals("[广场, 公园]", names().toString());
		assertEquals("城市广场实景", ((TextView) row("002000000101").findViewById(R.id.pub_dev_info)).getText().toString());
		assertEquals(R.drawable.on_line, liveState("002000000101"));
		assertEquals(R.drawable.off_line, liveState("002000000102"));

		// Adds a third, online camera on the server. The refresh button reloads the tab, and the
		// new name must show in the data array and in the visible text.
		server.setPublic("002000000103", "车站", 1);
		Session.click(host, main.getTabHost().getCurrentView(), R.id.refresh);
		host.run(1500);
		assertTrue(names().toString(), names().contains("车站"));
		assertTrue(AppHost.text(main).contains("车站"));

		// Removing the camera (null name, state 0) is picked up by a drag on the list. The list is
		// first set to its top, then one gesture is sent: down at y=10, moves at y=100, 300, 500,
		// 700, 900 stamped t+y/10, and up at 900.
		server.setPublic("002000000103", null, 0);
		long t = SystemClock.uptimeMillis();
		PublicDevice.list.setSelection(0);
		host.run(300);
		PublicDevice.list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 100; y <= 900; y += 200) {
			PublicDevice.list.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		PublicDevice.list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 900, 0));
		host.run(2500);
		assertFalse(names().toString(), names().contains("车站"));

		// Nothing is tapped here; the row must turn to on_line within the 4000 ms run through the
		// tab's own later update.
		server.setOnline("002000000102", 1);
		host.run(4000);
		assertEquals(R.drawable.on_line, liveState("002000000102"));
	}

	@Test
	public void aFailedLoadShowsRetryAndRetryWorks() {
		// The server goes down right after login, so the tab's first load fails; 6000 ms gives it
		// time to give up and show the noInfo layout.
		UserMainActivity main = publicTab(true);
		host.run(6000);
		View tab = main.getTabHost().getCurrentView();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.noInfo).getVisibility());
		server.down = false;
		// failres is the retry control inside noInfo; with the server back, a successful load
		// swaps in hasInfo with both cameras.
		Session.click(host, tab, R.id.failres);
		host.run(2000);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.hasInfo).getVisibility());
		assertEquals(2, names().size());
	}

	@Test
	public void anOnlineCameraPlaysAndAnOfflineOneSaysSo() {
		publicTab(false);
		// Tapping the offline camera only brings up an alert naming it; tapping the online one
		// opens the PubtestSuface player.
		Session.click(host, row("002000000102"), R.id.image);
		assertEquals("设备公园离线,请稍后再试", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		Session.click(host, row("002000000101"), R.id.image);
		PubtestSuface play = host.waitFor(PubtestSuface.class, 3000);
		RoundProgressBar ring = (RoundProgressBar) play.findViewById(R.id.roundProgressBar);
		// The ring shows while connecting and must be gone after 1500 ms.
		// ShadowPlayercore.lastStart keeps the last address given to the player, which must be an
		// xudp one for this device.
		assertEquals(View.VISIBLE, ring.getVisibility());
		host.run(1500);
		assertEquals(View.GONE, ring.getVisibility());
		assertTrue(ShadowPlayercore.lastStart, ShadowPlayercore.lastStart.startsWith("xudp") && ShadowPlayercore.lastStart.contains("002000000101"));

		host.run(300);
		// After 300 ms more the player's control overlay is the latest popup.
		PopupWindow overlay = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(overlay.isShowing());
		SeekBar volume = (SeekBar) overlay.getContentView().findViewById(R.id.seekbar);
		// The volume bar writes straight into STREAM_MUSIC, so progress 3 reads back as volume 3.
		volume.setProgress(3);
		AudioManager audio = (AudioManager) play.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		View picture = overlay.getContentView().findViewById(R.id.popwhite);
		long t = SystemClock.uptimeMillis();
		// Two down/up pairs 100 ms apart at the same point (150,150) make a double tap, which must
		// set the zoom flag to 1.
		for (int i = 0; i < 2; i++) {
			picture.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100, MotionEvent.ACTION_DOWN, 150, 150, 0));
			picture.dispatchTouchEvent(MotionEvent.obtain(t + i * 100, t + i * 100 + 20, MotionEvent.ACTION_UP, 150, 150, 0));
		}
		host.run(300);
		assertEquals(1, LoadActivity.dsApi.zoomFlag());

		overlay.getContentView().findViewById(R.id.logoff).performClick();
		host.run(500);
		assertTrue(play.isFinishing());
	}

	@Test
	public void withoutLoginTheListRetriesOpensFromFrontLoginAndGoesBack() {
		// Only the portal is saved, with no NAME or PASSWORD, so the start has no account to use
		// and stops at Front_login.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).edit()
				.putString("", "No").putString("BankPortal", "127.0.0.1").commit();
		host.launch(new android.content.Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
		Front_login front = host.waitFor(Front_login.class, 8000);
		// The server goes down before the experience button is tapped, so the list's first load
		// already fails.
		server.down = true;
		Session.click(host, front.getWindow().getDecorView(), R.id.experience);
		NoLogin_PublicDevice list = host.waitFor(NoLogin_PublicDevice.class, 3000);
		// 13000 ms covers the list's failed attempts until it shows noInfo with its failure toast.
		host.run(13000);
		assertEquals(View.VISIBLE, list.findViewById(R.id.noInfo).getVisibility());
		assertEquals("网络异常，获取设备列表失败", ShadowToast.getTextOfLatestToast());
		server.down = false;
		// After the server is back, the 4000 ms run passes before the retry button is tapped.
		host.run(4000);
		Session.click(host, list.getWindow().getDecorView(), R.id.failres);
		host.run(2000);
		assertTrue(AppHost.text(list), AppHost.text(list).contains("广场") && AppHost.text(list).contains("城市广场实景"));
		Session.click(host, list.getWindow().getDecorView(), R.id.back);
		host.waitFor(Front_login.class, 3000);
	}
}
