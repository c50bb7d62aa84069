/*
 * Host part (Robolectric lacks it): starts a tab's activity as Android's LocalActivityManager
 * would, inside the tab activity, whose child it becomes (getParent()). The real one fails
 * inside ActivityThread under Robolectric. A tab started before gets its own window back. The tab
 * in front is paused, stopped, restarted and resumed with the tab activity, as Android does.
 */
package com.qualeno.host;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocalActivityManager.class)
public class TabContentStarter {

	@RealObject
	private LocalActivityManager realManager;
	private final Map<String, ActivityController<? extends Activity>> started = new HashMap<String, ActivityController<? extends Activity>>();
	/** The tab in front, and how far it has gone down with the tab activity. */
	private ActivityController<? extends Activity> current;
	private boolean paused;
	private boolean stopped;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> controller = started.get(id);
		if (controller == null) {
			Activity parent = ReflectionHelpers.getField(realManager, "mParent");
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) ReflectionHelpers.loadClass(
					getClass().getClassLoader(), intent.getComponent().getClassName());
			controller = Robolectric.buildActivity(type, intent);
			Shadows.shadowOf(controller.get()).setParent(parent);
			controller.create().start().postCreate(null).resume();
			started.put(id, controller);
		}
		current = controller;
		return controller.get().getWindow();
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (current != null && !paused) {
			current.pause();
			paused = true;
		}
	}

	@Implementation
	protected void dispatchStop() {
		if (current != null && !stopped) {
			current.stop();
			stopped = true;
		}
	}

	@Implementation
	protected void dispatchResume() {
		if (current != null && paused) {
			if (stopped) {
				current.restart();
			}
			current.resume();
			paused = false;
			stopped = false;
		}
	}
}
