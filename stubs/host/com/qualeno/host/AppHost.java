/*
 * Host part: does what Android does for the app under Robolectric. It starts each activity the
 * app asks for (Robolectric only records the intents), moves the screens through their lifecycle
 * (a covered screen is paused, loses window focus and is stopped; the screen in front gains window
 * focus once shown; when the front one finishes, the one below is restarted, resumed and gains
 * focus again and the finished one destroyed), runs the main looper while the app's timers answer,
 * and shows what is on screen as text and as a PNG.
 */
package com.qualeno.host;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class AppHost {

	private final List<ActivityController<? extends Activity>> started = new ArrayList<ActivityController<? extends Activity>>();
	/** The screen that is resumed, in front. */
	private ActivityController<? extends Activity> shown;
	/** Screens started for a result: the screen, the one waiting for it and its request code. */
	private final List<Object[]> forResult = new ArrayList<Object[]>();

	/** Starts the activity as the launcher would. */
	public Activity launch(Intent intent) {
		return show(intent);
	}

	private Activity show(Intent intent) {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) ReflectionHelpers.loadClass(
				getClass().getClassLoader(), intent.getComponent().getClassName());
		ActivityController<? extends Activity> below = shown;
		if (below != null) {
			below.pause();
		}
		shown = Robolectric.buildActivity(type, intent).setup();
		started.add(shown);
		if (below != null) {
			below.windowFocusChanged(false).stop();
		}
		shown.windowFocusChanged(true);
		return shown.get();
	}

	/** The activity in front: the last one started that is not finished, else the last one started. */
	public Activity front() {
		return frontController().get();
	}

	private ActivityController<? extends Activity> frontController() {
		for (int i = started.size() - 1; i >= 0; i--) {
			if (!started.get(i).get().isFinishing()) {
				return started.get(i);
			}
		}
		return started.get(started.size() - 1);
	}

	/** Runs the app for up to ms, starting what it asks for, until the front screen is a type. */
	public <T extends Activity> T waitFor(Class<T> type, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			step();
			if (type.isInstance(front())) {
				return type.cast(front());
			}
		}
		throw new AssertionError("waited " + ms + " ms for " + type.getSimpleName() + ", front is "
				+ front().getClass().getSimpleName() + ": " + text(front()));
	}

	/** Runs the app for ms, starting what it asks for. */
	public Activity run(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
		} while (System.currentTimeMillis() < end);
		return front();
	}

	private void step() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult next;
		// Robolectric keeps one queue of the intents all activities started
		while (!started.isEmpty() && (next = Shadows.shadowOf(started.get(0).get()).getNextStartedActivityForResult()) != null) {
			if (next.intent.getComponent() != null) {
				// the screen in front asked for it; a result goes back there
				Activity asker = front();
				Activity child = show(next.intent);
				if (next.requestCode >= 0) {
					forResult.add(new Object[] { child, asker, next.requestCode });
				}
			}
		}
		for (Object[] r : new ArrayList<Object[]>(forResult)) {
			Activity child = (Activity) r[0];
			if (child.isFinishing()) {
				forResult.remove(r);
				Shadows.shadowOf((Activity) r[1]).callOnActivityResult((Integer) r[2],
						Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
			}
		}
		if (shown != null && shown.get().isFinishing()) {
			ActivityController<? extends Activity> gone = shown;
			gone.pause();
			ActivityController<? extends Activity> below = frontController();
			shown = below.get().isFinishing() ? null : below.restart().resume().windowFocusChanged(true);
			gone.stop();
		}
		for (ActivityController<? extends Activity> c : started) {
			if (c != shown && c.get().isFinishing() && !c.get().isDestroyed()) {
				c.destroy();
			}
		}
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The texts that the screen shows, in order. */
	public static String text(Activity activity) {
		StringBuilder out = new StringBuilder();
		collect(activity.getWindow().getDecorView(), out);
		return out.toString().trim();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence t = ((TextView) view).getText();
			if (t != null && t.length() > 0) {
				out.append(t).append(" | ");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Draws the screen into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth() > 0 ? root.getWidth() : 480;
		int h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
