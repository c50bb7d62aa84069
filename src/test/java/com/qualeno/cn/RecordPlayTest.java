/*
 * Opens SD-card playback from the live view of device 002000000001 and checks the timeline and the
 * alarm list. The @Before chain logs in, taps the device's image, waits for testSuface and its
 * overlay, taps netinfo7 in that overlay to open RecordPlay, then keeps RecordPlay's own popup as
 * overlay. Both tests start playback, check the address recorded by the player shadow, and then
 * play to the end. At the end the screen must finish and be destroyed, and its video_sk timer must
 * be cancelled.
 */
package com.qualeno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Timer;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.ds.Record.RecordPlay;
import com.ds.dto.DevAlarmReportDto;
import com.ds.userTab.testSuface;
import com.qualeno.host.AppHost;
import com.qualeno.host.ShadowPlayercore;

/** SD-card playback (RecordPlay), opened from the live view. */
@RunWith(RobolectricTestRunner.class)
public class RecordPlayTest {

	private final AppHost host = new AppHost();
	private RecordPlay record;
	private View overlay;

	@Before
	public void openRecords() throws Exception {
		Session.server();
		Session.login(host, "13800000001", "123456");
		Session.click(host, Session.row(host, "002000000001"), R.id.image);
		host.waitFor(testSuface.class, 3000);
		// 1800 ms lets the live view's popup appear before its netinfo7 is looked up.
		host.run(1800);
		Session.click(host, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.netinfo7);
		record = host.waitFor(RecordPlay.class, 5000);
		// The 3000 ms run lets RecordPlay show its own popup. Taking the latest popup earlier
		// could still give the live view's one.
		host.run(3000);
		overlay = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private String cursorTime() {
		return ((TextView) overlay.findViewById(R.id.timeinfo)).getText().toString();
	}

	/** Plays to the end, which closes the screen and stops its playback clock. */
	private void playAndWaitForTheEnd() {
		// Polls at most 80 × 100 ms, about 8 s, and stops as soon as the screen is finishing.
		for (int i = 0; i < 80 && !record.isFinishing(); i++) {
			host.run(100);
		}
		assertTrue(record.isFinishing());
		assertEquals("播放结束", ShadowToast.getTextOfLatestToast());
		host.run(300);
		assertTrue(record.isDestroyed());
		// Session.cancelled tries to schedule a task on the Timer and treats the
		// IllegalStateException as cancelled.
		assertTrue("the playback clock still runs", Session.cancelled(ReflectionHelpers.<Timer>getField(record, "video_sk")));
	}

	@Test
	public void scrollingTheTimelineShowsTheTimeAndPlayPlaysFromThere() {
		View timeline = overlay.findViewById(R.id.listview);
		long t = SystemClock.uptimeMillis();
		// A horizontal drag along the timeline: down at x=100, moves at x=110, 140, … 290 (steps
		// of 30), and up at 300, all at y=10.
		timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int x = 110; x <= 300; x += 30) {
			timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 10, 0));
		}
		timeline.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 300, 10, 0));
		host.run(500);
		String shown = cursorTime();
		// The cursor shows either a date-time in the yyyy/MM/dd HH:mm:ss shape or the no-recording
		// message, depending on where the drag left it.
		assertTrue(shown, shown.matches("\\d{4}/\\d{2}/\\d{2}\\s+\\d{2}:\\d{2}:\\d{2}") || shown.equals("当前位置无可用录像"));
		// playNowPos is read before Play is tapped, so the start address must carry exactly that
		// value as timet.
		long cursor = ReflectionHelpers.<Long>getField(record, "playNowPos");
		Session.click(host, overlay, R.id.PlayBtn);
		assertTrue(ShadowPlayercore.lastStart, ShadowPlayercore.lastStart.startsWith("nvr") && ShadowPlayercore.lastStart.contains("timet=" + cursor));
		playAndWaitForTheEnd();
	}

	@Test
	public void theAlarmListPlaysAnAlarmsTime() {
		// The two alarms come from the server's data file. The tab control switches the overlay to
		// the alarm list.
		assertEquals(2, RecordPlay.ldrd.size());
		Session.click(host, overlay, R.id.tab);
		ListView alarms = (ListView) overlay.findViewById(R.id.alarm_list);
		assertEquals(View.VISIBLE, overlay.findViewById(R.id.alarm_linearLayout).getVisibility());
		DevAlarmReportDto first = RecordPlay.ldrd.get(0);
		// Clicks row 0 with a view taken from the adapter itself. Playback must start at that
		// alarm's timet.
		alarms.performItemClick(alarms.getAdapter().getView(0, null, alarms), 0, 0);
		host.run(500);
		assertTrue(ShadowPlayercore.lastStart, ShadowPlayercore.lastStart.contains("timet=" + first.getTimet()));
		playAndWaitForTheEnd();
	}
}
