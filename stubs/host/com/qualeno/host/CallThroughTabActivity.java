/* Host part (Robolectric lacks it): lets the framework's own TabActivity run. */
package com.qualeno.host;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

@Implements(TabActivity.class)
public class CallThroughTabActivity extends ShadowActivityGroup {
}
