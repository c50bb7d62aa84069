/*
 * Stand-in for the native player library (dsplayercore and its decoders), which can't be had
 * here: a plain model of the camera stream and its decoder. create() gives 1; start() answers
 * later, from its own thread, through playercore.eventcallback: 50008 with rising progress, then
 * 50999 (playing); a recorded ("nvr") or cloud ("flv") file ends with 50006. While playing,
 * getcurrenttimestamp() is the time now (epoch seconds). Zoom is kept so that getzoomflag() says
 * whether the picture is zoomed. The rest answers 0.
 */
package com.qualeno.host;

import android.view.Surface;

import com.ds.xhome.playercore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(playercore.class)
public class ShadowPlayercore {

	/** How long a recorded or cloud file plays before it ends, in ms. */
	private static final long FILE_MILLIS = 4000;
	/** The last stream start() was given: mode, address, port and request. */
	public static volatile String lastStart = "";
	/** Each camera command sent, as "command,para". */
	public static final java.util.List<String> cameraCommands = new java.util.concurrent.CopyOnWriteArrayList<String>();

	private static volatile boolean playing;
	private static volatile int session;
	private static volatile float zoom = 1f;

	@Implementation
	protected int create(Surface surface, String euid, int flag, int milliseconds, int peertype, int channelnumber, String voipkey) {
		return 1;
	}

	@Implementation
	protected int start(final String streamid, String userinfo, int playmode, String user, int videoquility) {
		lastStart = streamid + " " + userinfo + " " + playmode + " " + user;
		final int mine = ++session;
		zoom = 1f;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int progress = 20; progress <= 100 && mine == session; progress += 40) {
					pause(150);
					if (mine == session) {
						playercore.eventcallback(50008, 6, Math.min(progress, 100));
					}
				}
				pause(150);
				if (mine != session) {
					return;
				}
				playing = true;
				playercore.eventcallback(50999, 0, 0);
				if (!"xudp".equals(streamid)) {
					pause(FILE_MILLIS);
					if (mine == session) {
						playing = false;
						playercore.eventcallback(50006, 0, 0);
					}
				}
			}
		}, "player-stand-in");
		t.setDaemon(true);
		t.start();
		return 0;
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Implementation
	protected int stop() {
		session++;
		playing = false;
		return 0;
	}

	@Implementation
	protected void destory() {
		stop();
	}

	@Implementation
	protected long getcurrenttimestamp() {
		return playing ? System.currentTimeMillis() / 1000 : 0;
	}

	@Implementation
	protected int changevideozoomwithpos(int rate, int posx, int posy) {
		if (rate == 0) {
			zoom = zoom > 1f ? 1f : 2f;
		} else {
			zoom = Math.max(1f, Math.min(4f, zoom * rate / 2000f));
		}
		return 0;
	}

	@Implementation
	protected int getzoomflag() {
		return zoom > 1f ? 1 : 0;
	}

	@Implementation
	protected int cameracontrolcmd(int command, int para) {
		cameraCommands.add(command + "," + para);
		return 0;
	}
}
