/*
 * Runs a first start from FirstActivity to LoadActivity's welcome pager, turns pages by swiping
 * and by tapping the dots, and enters the app from the last page. It then checks that a second
 * LoadActivity start on the same host skips the pager. The test reads the current page from which
 * dot is disabled.
 */
package com.qualeno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.ds.mainTab.Front_login;
import com.qualeno.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	/** First start: four welcome pages; the dots change the page; page 4 enters the app, once. */
	@Test
	public void firstStartShowsTheWelcomePagesOnce() {
		AppHost host = new AppHost();
		host.launch(new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
		LoadActivity load = host.waitFor(LoadActivity.class, 5000);
		SwitchLayout pages = (SwitchLayout) load.findViewById(R.id.switchLayoutID);
		LinearLayout dots = (LinearLayout) load.findViewById(R.id.linerLayoutID);
		View inApp = load.findViewById(R.id.in_app);
		assertEquals(4, pages.getChildCount());
		// A disabled dot marks the current page, so page 1 is current here.
		assertFalse(dots.getChildAt(0).isEnabled());
		assertEquals(View.INVISIBLE, inApp.getVisibility());

		long t = SystemClock.uptimeMillis();
		int w = pages.getWidth();
		// A left swipe: down at 80% of the width, a move to 50%, and up at 20%, all within 40 ms,
		// which should turn to page 2.
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, w * 0.5f, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, w * 0.2f, 100, 0));
		assertFalse(dots.getChildAt(1).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());

		dots.getChildAt(2).performClick();
		assertFalse(dots.getChildAt(2).isEnabled());
		assertTrue(dots.getChildAt(1).isEnabled());
		assertEquals(View.INVISIBLE, inApp.getVisibility());

		dots.getChildAt(3).performClick();
		assertEquals(View.VISIBLE, inApp.getVisibility());
		inApp.performClick();
		host.waitFor(Front_login.class, 5000);
		// Entering the app stores "No" under the empty key of SETTING_Infos, the same value link()
		// in WeChatLinkTest stores before it launches LoadActivity.
		assertEquals("No", RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).getString("", ""));

		LoadActivity again = (LoadActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class));
		// When LoadActivity is launched again, it shows its loading view instead of the pager.
		assertNull(again.findViewById(R.id.switchLayoutID));
		assertNotNull(again.findViewById(R.id.loading));
	}
}
