/*
 * Tests one device's alarm list. After logging in through Session, the event button on the
 * device's row opens RecordAlarm. The tests read the list by asking the adapter for every row view
 * directly, not by reading what is laid out on screen. days() collects the labels of rows whose
 * day header is visible, which is how grouping is checked. Collapsing and expanding a day is
 * checked by the change in row count.
 */
package com.qualeno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.ds.Record.RecordPlay;
import com.ds.userTab.RecordAlarm;
import com.qualeno.host.AppHost;

/** A device's alarms (RecordAlarm), opened from its row in my devices. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	private final AppHost host = new AppHost();

	@Before
	public void login() throws Exception {
		Session.server();
		Session.login(host, "13800000001", "123456");
	}

	private void events(String devid) {
		Session.click(host, Session.row(host, devid), R.id.dev_event);
	}

	private List<View> rows(RecordAlarm alarm) {
		ListView list = (ListView) alarm.findViewById(R.id.listView);
		ListAdapter adapter = list.getAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A fresh view with no convertView, so each row reflects the adapter's current data.
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	private List<String> days(List<View> rows) {
		List<String> days = new ArrayList<String>();
		for (View row : rows) {
			// A row counts as a day header when its R.id.one part is visible.
			if (row.findViewById(R.id.one).getVisibility() == View.VISIBLE) {
				days.add(((TextView) row.findViewById(R.id.time_ymd)).getText().toString());
			}
		}
		return days;
	}

	@Test
	public void alarmsAreGroupedByDayAndADayCollapses() {
		events("002000000001");
		RecordAlarm alarm = host.waitFor(RecordAlarm.class, 8000);
		assertEquals("事件-客厅", ((TextView) alarm.findViewById(R.id.title)).getText().toString());
		List<View> rows = rows(alarm);
		assertEquals("[今天, 昨天]", days(rows).toString());
		int all = rows.size();
		// Clicking the header part of row 1 hides one row; clicking it again restores the full
		// count.
		View today = rows.get(1);
		host.run(300);
		today.findViewById(R.id.one).performClick();
		host.run(300);
		assertEquals(all - 1, rows(alarm).size());
		assertEquals(View.INVISIBLE, rows(alarm).get(1).findViewById(R.id.play_ll).getVisibility());
		host.run(300);
		rows(alarm).get(1).findViewById(R.id.one).performClick();
		host.run(300);
		assertEquals(all, rows(alarm).size());
	}

	@Test
	public void aRecordedAlarmPlaysAndAnExpiredOneSaysSo() {
		events("002000000001");
		RecordAlarm alarm = host.waitFor(RecordAlarm.class, 8000);
		List<View> rows = rows(alarm);
		// The last row is the one whose recording is expected to have expired.
		View expired = rows.get(rows.size() - 1);
		expired.findViewById(R.id.play_ll).performClick();
		host.run(300);
		assertEquals("录像文件已失效", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, expired.findViewById(R.id.play).getVisibility());
		View recorded = rows.get(1);
		assertEquals(View.VISIBLE, recorded.findViewById(R.id.play).getVisibility());
		recorded.findViewById(R.id.play_ll).performClick();
		RecordPlay play = host.waitFor(RecordPlay.class, 8000);
		// The player is opened with the extra "from" set to 2 and a positive start time.
		assertEquals(2, play.getIntent().getIntExtra("from", 0));
		assertTrue(play.getIntent().getLongExtra("playTimet", 0) > 0);
	}

	@Test
	public void aDeviceWithoutSdCardSaysSo() {
		events("009000000002");
		host.run(3000);
		assertEquals("无可用录像文件,请确保SD卡正确插入", ShadowToast.getTextOfLatestToast());
	}
}
