/*
 * Host part (Robolectric lacks it): lets the framework's own TabHost run instead of
 * Robolectric's default shadow, which keeps the tabs aside and starts no tab activity.
 */
package com.qualeno.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class CallThroughTabHost extends ShadowViewGroup {
}
