/*
 * Tests the cloud tab and the record viewer against the local platform server. Helpers call the
 * server's device API directly to make snapshots and to share or delete records. A test then logs
 * in, switches to tab 2 and reads OSS's static list, adapter and load state. pull() fakes a finger
 * drag from one down event, five moves and an up event; this drives both refresh at the top and
 * loading the next page at the end. open() clicks a record in the first day's grid to start
 * ProImagePagerActivity, whose save, share and delete buttons are checked against the saved file,
 * the captured WeChat request and the server's record list.
 */
package com.qualeno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ds.playVideo.PlayVideoSuface;
import com.ds.suppot.MD5;
import com.ds.suppot.httpService;
import com.example.colud.OSS;
import com.example.imageviewpage.ProImagePagerActivity;
import com.qualeno.host.AppHost;
import com.qualeno.host.PlatformServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** The cloud tab (OSS) and the record viewer (ProImagePagerActivity). */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

	private final AppHost host = new AppHost();
	private PlatformServer server;
	private UserMainActivity main;

	@Before
	public void startServer() throws Exception {
		server = Session.server();
	}

	/**
	 * The password is sent as its MD5 hash, and the extra params follow the credentials.
	 */
	private String api(String user, String password, String path, String params) {
		return httpService.sendGet("http://127.0.0.1:" + server.apiPort() + "/ds_platform/device/" + path,
				"username=" + user + "&password=" + MD5.Md5(password) + "&" + params);
	}

	private void snapshot(String user, String password, String devid) {
		// timet is the current Unix time in seconds.
		api(user, password, "snapshot", "devid=" + devid + "&timet=" + System.currentTimeMillis() / 1000);
	}

	private View cloudTab(String user, String password) {
		main = Session.login(host, user, password);
		// Tab index 2 is the cloud tab; running the host for 2000 lets the first page load.
		main.getTabHost().setCurrentTab(2);
		host.run(2000);
		return main.getTabHost().getCurrentView();
	}

	private String day(int row) {
		// A fresh view from the adapter, not the one laid out, so it shows the data even when the
		// row is scrolled away.
		ViewGroup dayRow = (ViewGroup) OSS.adapter.getView(row, null, OSS.listView);
		return ((TextView) dayRow.findViewById(R.id.date)).getText().toString();
	}

	/** Waits while the list loads, behind the thumbnails the list asked for first, until it holds n records. */
	private void records(int n) {
		// Up to 100 steps of 100 before the exact count is asserted.
		for (int i = 0; i < 100 && OSS.lca.size() < n; i++) {
			host.run(100);
		}
		assertEquals(n, OSS.lca.size());
	}

	/** The day's row as the list shows it. */
	private ViewGroup shownDay(String label) {
		// Searches only the rows currently laid out, so the day must be on screen.
		for (int i = 0; i < OSS.listView.getChildCount(); i++) {
			View row = OSS.listView.getChildAt(i);
			View date = row.findViewById(R.id.date);
			if (date != null && ((TextView) date).getText().toString().equals(label)) {
				return (ViewGroup) row;
			}
		}
		throw new AssertionError(label + " is not shown");
	}

	private void pull(View list, int fromY, int toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Five equal steps 20 ms apart, ending at toY on the up event 150 ms after the down event.
		int step = (toY - fromY) / 5;
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, fromY + step * i, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	private ProImagePagerActivity open(int record) {
		ViewGroup dayRow = (ViewGroup) OSS.adapter.getView(0, null, OSS.listView);
		GridView grid = (GridView) dayRow.findViewById(R.id.GridView);
		host.run(300);
		// Both the position and the id are the record's index within the first day.
		grid.performItemClick(grid.getAdapter().getView(record, null, grid), record, record);
		return host.waitFor(ProImagePagerActivity.class, 3000);
	}

	@Test
	public void recordsAreGroupedByDayAndSharedOnesMarked() {
		snapshot("13800000002", "654321", "002000000004");
		// Keeps the quoted pid that follows '[1,' in the one-record reply.
		String pid = api("13800000002", "654321", "getrecordoss", "read_pos=-10001&read_num=1").replaceAll("(?s).*\\[1,\"([^\"]+)\".*", "$1");
		api("13800000002", "654321", "sharerecordoss", "uri=" + pid + "&datatype=1&touser=13800000001");
		cloudTab("13800000001", "123456");
		assertEquals(4, OSS.lca.size());
		assertEquals("今天", day(0));
		assertEquals("昨天", day(1));
		// The shared record sorts first and carries the share value "2".
		assertEquals("2", OSS.lca.get(0).getShare());
	}

	@Test
	public void pullLoadsNewRecordsAndScrollingLoadsTheNextPage() {
		// 34 new snapshots, but the first load stops at 32, the size of one page.
		for (int i = 0; i < 34; i++) {
			snapshot("13800000001", "123456", "002000000001");
		}
		cloudTab("13800000001", "123456");
		assertEquals(32, OSS.lca.size());
		snapshot("13800000001", "123456", "002000000001");
		OSS.listView.setSelection(0);
		host.run(300);
		// Dragging down from the top refreshes and picks up the one new snapshot, giving 33.
		pull(OSS.listView, 10, 900);
		records(33);

		OSS.listView.setSelection(OSS.listView.getCount() - 1);
		host.run(300);
		View last = OSS.listView.getChildAt(OSS.listView.getChildCount() - 1);
		pull(OSS.listView, last.getBottom() - 5, last.getBottom() - 200);
		// Dragging up at the end loads the next page, bringing the list to 38.
		records(38);
		assertEquals(-9999, OSS.next_pos);
	}

	/** The rest of the records goes before the list is scrolled to its end: the empty next page ends the load. */
	@Test
	public void scrollingToTheEndWhenTheRestIsGoneEndsTheLoad() {
		for (int i = 0; i < 30; i++) {
			snapshot("13800000001", "123456", "002000000001");
		}
		View tab = cloudTab("13800000001", "123456");
		assertEquals(32, OSS.lca.size());
		// Lists 33 records and keeps the last pid matched, which is then deleted as the oldest.
		Matcher pids = Pattern.compile("\\[\\d,\"([^\"]+)\"").matcher(api("13800000001", "123456", "getrecordoss", "read_pos=-10001&read_num=33"));
		String oldest = null;
		while (pids.find()) {
			oldest = pids.group(1);
		}
		api("13800000001", "123456", "deleterecordoss", "uri=" + oldest);

		OSS.listView.setSelection(OSS.listView.getCount() - 1);
		host.run(300);
		View last = OSS.listView.getChildAt(OSS.listView.getChildCount() - 1);
		pull(OSS.listView, last.getBottom() - 5, last.getBottom() - 200);
		host.run(1500);
		// The empty page must reset the load state and hide the footer rather than append
		// anything.
		assertEquals(0, OSS.loadMoreState);
		assertEquals(View.GONE, tab.findViewById(R.id.loadviewfoot).getVisibility());
		assertEquals(32, OSS.lca.size());
	}

	/** 20 records today and 20 yesterday: each day shows all its thumbnails, and a drag over them at the end loads the next page. */
	@Test
	public void eachDayShowsAllItsThumbnailsAndADragOverThemLoadsMore() {
		long now = System.currentTimeMillis() / 1000;
		for (int i = 0; i < 37; i++) {
			// 18 snapshots timed within the last 18 seconds and 19 more a day earlier, each a
			// second apart so no two times are equal.
			api("13800000001", "123456", "snapshot", "devid=002000000001&timet=" + (i < 18 ? now - i : now - 86400 - i));
		}
		cloudTab("13800000001", "123456");
		assertEquals(32, OSS.lca.size());
		ViewGroup today = shownDay("今天");
		GridView grid = (GridView) today.findViewById(R.id.GridView);
		assertEquals(20, grid.getChildCount());
		// The grid is tall enough for its last item, so it does not scroll inside the list.
		assertTrue(grid.getChildAt(19).getBottom() <= grid.getHeight());
		// Rows are evenly spaced with four items per row, so item 16 starts four row heights below
		// item 0.
		assertEquals(grid.getChildAt(0).getTop() + 4 * (grid.getChildAt(4).getTop() - grid.getChildAt(0).getTop()), grid.getChildAt(16).getTop());

		OSS.listView.setSelection(OSS.listView.getCount() - 1);
		host.run(300);
		ViewGroup yesterday = shownDay("昨天");
		View thumbnails = yesterday.findViewById(R.id.GridView);
		// A point in the middle of yesterday's grid, in list coordinates, so the drag starts over
		// the thumbnails.
		int y = yesterday.getTop() + thumbnails.getTop() + thumbnails.getHeight() / 2;
		pull(OSS.listView, y, y - 200);
		records(40);
	}

	@Test
	public void anEmptyAccountShowsNoInfoAndRetryReloads() {
		View tab = cloudTab("13800000003", "111111");
		assertEquals(View.VISIBLE, tab.findViewById(R.id.noInfo).getVisibility());
		// Shares another account's newest record to the empty account, so the retry button has
		// something to load.
		String pid = api("13800000001", "123456", "getrecordoss", "read_pos=-10001&read_num=1").replaceAll("(?s).*\\[\\d,\"([^\"]+)\".*", "$1");
		api("13800000001", "123456", "sharerecordoss", "uri=" + pid + "&datatype=1&touser=13800000003");
		Session.click(host, tab, R.id.failres);
		host.run(2500);
		assertEquals(View.VISIBLE, tab.findViewById(R.id.hasInfo).getVisibility());
	}

	@Test
	public void theViewerSavesSharesAndDeletesAPicture() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Environment.getExternalStorageDirectory().mkdirs();
		cloudTab("13800000001", "123456");
		// Picks whichever of the first two records has type "1".
		int index = OSS.lca.get(0).getType().equals("1") ? 0 : 1;
		String pid = OSS.lca.get(index).getPid();
		ProImagePagerActivity viewer = open(index);
		// The title is position/count, and the first day is expected to hold 3 records.
		assertEquals((index + 1) + "/3", ((TextView) viewer.findViewById(R.id.tit)).getText().toString());

		Session.click(host, viewer.getWindow().getDecorView(), R.id.saveimg);
		host.run(1500);
		assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast());
		// The picture is saved under Prevideo/ with the MD5 of its pid as the file name.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Prevideo/" + MD5.Md5(pid) + ".jpg").length() > 0);

		Session.click(host, viewer.getWindow().getDecorView(), R.id.sharebtn);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wx).performClick();
		host.run(1500);
		// WXAPIFactory.lastRequest holds the last request sent; its extInfo carries "wx_jpg:" and
		// then the pid.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		assertEquals("wx_jpg:" + pid, ((WXAppExtendObject) req.message.mediaObject).extInfo);

		Session.click(host, viewer.getWindow().getDecorView(), R.id.sharebtn);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ds).performClick();
		host.run(300);
		Dialog toUser = ShadowDialog.getLatestDialog();
		((EditText) toUser.findViewById(R.id.userToShare)).setText("13800000002");
		toUser.findViewById(R.id.share).performClick();
		host.run(1500);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(api("13800000002", "654321", "getrecordoss", "read_pos=-10001&read_num=32").contains(pid));

		Session.click(host, viewer.getWindow().getDecorView(), R.id.delbtn);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		host.run(1500);
		assertEquals(" 删除成功", ShadowToast.getTextOfLatestToast());
		// Deleting also removes the record from the local list, not only on the server.
		assertEquals(2, OSS.lca.size());
		assertFalse(api("13800000001", "123456", "getrecordoss", "read_pos=-10001&read_num=32").contains("\"" + pid + "\""));
	}

	@Test
	public void aRecordingPlaysToItsEnd() {
		cloudTab("13800000001", "123456");
		int index = OSS.lca.get(0).getType().equals("2") ? 0 : 1;
		ProImagePagerActivity viewer = open(index);
		host.run(500);
		View page = ((ViewGroup) viewer.findViewById(R.id.pager)).getChildAt(0);
		// Takes the page whose video button is visible, which is the recording.
		for (int i = 0; i < ((ViewGroup) viewer.findViewById(R.id.pager)).getChildCount(); i++) {
			View v = ((ViewGroup) viewer.findViewById(R.id.pager)).getChildAt(i);
			if (v.findViewById(R.id.video).getVisibility() == View.VISIBLE) {
				page = v;
			}
		}
		page.findViewById(R.id.video).performClick();
		PlayVideoSuface video = host.waitFor(PlayVideoSuface.class, 3000);
		// Runs until the player closes itself, up to 80 steps of 100.
		for (int i = 0; i < 80 && !video.isFinishing(); i++) {
			host.run(100);
		}
		assertTrue(video.isFinishing());
		assertEquals("播放结束", ShadowToast.getTextOfLatestToast());
	}
}
