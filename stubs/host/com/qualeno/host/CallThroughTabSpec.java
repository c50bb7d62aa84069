/* Host part (Robolectric lacks it): lets the framework's own TabHost.TabSpec run. */
package com.qualeno.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class CallThroughTabSpec {
}
