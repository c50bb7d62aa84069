/*
 * Stand-in for the native playagent library, which can't be had here: it makes the play ids and
 * the authorisation strings from its arguments, as plain text the platform stand-in can read back.
 */
package com.qualeno.host;

import com.ds.xhome.playagent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(playagent.class)
public class ShadowPlayagent {

	@Implementation
	protected String MakeLiveUrl(String host, String streamid, String extendinfo) {
		return "live-" + extendinfo + "-" + Integer.toHexString((host + "|" + streamid).hashCode());
	}

	@Implementation
	protected String MakeVodUrl(String host, String streamid, String extendinfo, String playsession) {
		return "vod-" + extendinfo + "-" + playsession + "-" + Integer.toHexString((host + "|" + streamid).hashCode());
	}

	@Implementation
	protected String MakeAnyAuthInfo(int authType, String name) {
		return authType + ":" + name;
	}
}
