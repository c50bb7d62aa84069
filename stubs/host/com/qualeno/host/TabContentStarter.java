/*
 * Host part (Robolectric lacks it): starts a tab's activity as Android's LocalActivityManager
 * would, inside the tab activity, whose child it becomes (getParent()). The real one fails
 * inside ActivityThread under Robolectric. A tab started before gets its own window back.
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
	private final Map<String, Activity> started = new HashMap<String, Activity>();

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		Activity activity = started.get(id);
		if (activity == null) {
			Activity parent = ReflectionHelpers.getField(realManager, "mParent");
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) ReflectionHelpers.loadClass(
					getClass().getClassLoader(), intent.getComponent().getClassName());
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			Shadows.shadowOf(controller.get()).setParent(parent);
			controller.create().start().postCreate(null).resume();
			activity = controller.get();
			started.put(id, activity);
		}
		return activity.getWindow();
	}
}
