package com.qualeno.cn;

import java.io.File;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.qualeno.host.AppHost;
import com.qualeno.host.PlatformServer;

/**
 * The start: runs the platform server stand-in, launches the app as Android would, with the portal setting pointed at this machine,
 * lets it run until it rests and shows the screen reached (text, and target/start.png).
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).edit()
				.putString("BankPortal", "127.0.0.1").commit();
		PlatformServer server = PlatformServer.start(new File("stubs/data/platform.json"), 80);
		AppHost host = new AppHost();
		host.launch(new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
		Activity screen = host.run(Long.getLong("start.millis", 5000));
		System.out.println("SCREEN " + screen.getClass().getName());
		System.out.println("TEXT " + AppHost.text(screen));
		File png = new File("target/start.png");
		AppHost.screenshot(screen, png);
		System.out.println("PNG " + png.getAbsolutePath());
	}
}
