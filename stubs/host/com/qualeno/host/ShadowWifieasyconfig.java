/*
 * Stand-in for the native wifieasyconfig library, which can't be had here: it hands out a handle
 * for the Wi-Fi and bind id to send, and keeps the last ones for a run to read.
 */
package com.qualeno.host;

import com.ds.xhome.wifieasyconfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(wifieasyconfig.class)
public class ShadowWifieasyconfig {

	/** The last Wi-Fi name, password and bind id handed to createwificonfig. */
	public static volatile String lastConfig = "";
	private static long handles;

	@Implementation
	protected long createwificonfig(String ssid, String password, String randomnumberstring) {
		lastConfig = ssid + "|" + password + "|" + randomnumberstring;
		return ++handles;
	}
}
