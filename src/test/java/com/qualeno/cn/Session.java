package com.qualeno.cn;

import static org.junit.Assert.assertNotNull;

import java.io.File;

import android.content.Intent;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import android.view.View;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.ds.dto.VideoInfo;
import com.ds.listView.ImageAndText;
import com.ds.suppot.ConnectState;
import com.ds.suppot.MD5;
import com.ds.suppot.ShowToast;
import com.ds.userTab.MyDevice;
import com.qualeno.host.AppHost;
import com.qualeno.host.PlatformServer;

/** What the job tests share: the server, a start with a saved login, and the device rows. */
class Session {

	/** The platform stand-in, from its data file; ShowToast's toast, the player and tab states as in a new process. */
	static PlatformServer server() throws Exception {
		ReflectionHelpers.setStaticField(ShowToast.class, "mToast", null);
		VideoInfo.videoState = 0;
		ConnectState.ossconnect = ConnectState.pubconnect = false;
		return PlatformServer.start(new File("stubs/data/platform.json"), 80);
	}

	/** Saves the account as a former login did and starts the app. */
	static void start(AppHost host, String name, String password) {
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).edit()
				.putString("", "No").putString("BankPortal", "127.0.0.1")
				.putString("NAME", name).putString("PASSWORD", MD5.Md5(password)).commit();
		host.launch(new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
	}

	/** Starts logged in and waits until my devices shows its list. */
	static UserMainActivity login(AppHost host, String name, String password) {
		start(host, name, password);
		UserMainActivity main = host.waitFor(UserMainActivity.class, 15000);
		for (int i = 0; i < 100 && (MyDevice.list == null || MyDevice.list.getChildCount() < 2); i++) {
			host.run(100);
		}
		return main;
	}

	/** The row of a device in my devices, scrolled into view. */
	static View row(AppHost host, String devid) {
		return row(host, MyDevice.list, MyDevice.dataArray, devid);
	}

	/** The row of a device in a device list, scrolled into view; the app's own refreshes may rebuild the list meanwhile. */
	static View row(AppHost host, ListView list, List<ImageAndText> devices, String devid) {
		View v = null;
		for (int t = 0; t < 20 && v == null; t++) {
			for (int i = 0; i < devices.size(); i++) {
				if (devices.get(i).getDevid().equals(devid)) {
					list.setSelection(i + 1);
				}
			}
			host.run(300);
			v = list.findViewWithTag(devid);
		}
		assertNotNull(devid, v);
		while (v.getParent() != list) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Whether the timer was cancelled: a cancelled Timer takes no more tasks. */
	static boolean cancelled(Timer timer) {
		try {
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 0);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}

	/** Taps a view as a user would: not within the app's click interval of the last tap. */
	static void click(AppHost host, View parent, int id) {
		host.run(300);
		parent.findViewById(id).performClick();
		host.run(300);
	}
}
