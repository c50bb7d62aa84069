/*
 * Tests adding a camera through the two binding flows, with Robolectric shadows making the phone
 * appear connected to the Wi-Fi network HomeNet with a second network in scan range. Each flow
 * starts from MyDevice's add button and picks an entry from its popup. It then fills the network
 * password and ends by checking the success toast, the Wi-Fi config recorded by
 * ShadowWifieasyconfig, and that a fifth device with the new default name appears in MyDevice's
 * static list and on screen. Further tests cover Wi-Fi dropping, the server being down, and
 * leaving the form before Wi-Fi connects.
 */
package com.qualeno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Timer;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import com.ds.bindDev.NewWifiCode;
import com.ds.bindDev.Sel_WIFI;
import com.ds.bindDev.bind_ds_m_one;
import com.ds.bindDev.bind_ds_m_three;
import com.ds.userTab.MyDevice;
import com.qualeno.host.AppHost;
import com.qualeno.host.PlatformServer;
import com.qualeno.host.ShadowWifieasyconfig;

/** Binding a new camera: by Wi-Fi (bind_ds_m_one, bind_ds_m_three) and by sound (NewWifiCode). */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {

	private final AppHost host = new AppHost();
	/**
	 * Kept so that a test can mark the server down.
	 */
	private PlatformServer server;
	private MyDevice my;

	/** The phone is on the Wi-Fi network "HomeNet", with another network in reach. */
	@Before
	public void onWifi() throws Exception {
		server = Session.server();
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi network info in the CONNECTED state, so screens that check connectivity see Wi-Fi.
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		Shadows.shadowOf(info).setSSID("HomeNet");
		Shadows.shadowOf(wifi).setConnectionInfo(info);
		ScanResult other = new ScanResult();
		other.SSID = "Office";
		// Signal strength in dBm for the scanned network.
		other.level = -50;
		Shadows.shadowOf(wifi).setScanResults(Arrays.asList(other));
		Session.login(host, "13800000001", "123456");
		// The MyDevice instance is taken from the context its static list view was built with.
		my = (MyDevice) MyDevice.list.getContext();
	}

	private void assertNewCameraInMyDevices() {
		// Waits up to 60 steps of 100 for the static device list to reach five entries, then lets
		// the list view draw before the checks.
		for (int i = 0; i < 60 && MyDevice.dataArray.size() < 5; i++) {
			host.run(100);
		}
		assertEquals(5, MyDevice.dataArray.size());
		host.run(1500);
		String devid = MyDevice.bindDevid;
		boolean listed = false;
		for (int i = 0; i < MyDevice.dataArray.size(); i++) {
			// ORs over all entries, so the bound id with the default name counts wherever it
			// lands.
			listed |= MyDevice.dataArray.get(i).getDevid().equals(devid) && MyDevice.dataArray.get(i).getDevName().equals("新设备");
		}
		assertTrue(listed);
		// Rows are tagged with their device id, so a non-null lookup means the row is in the list
		// view.
		assertTrue(MyDevice.list.findViewWithTag(devid) != null);
	}

	@Test
	public void wifiBindingSendsTheNetworkAndTheCameraAppears() {
		Session.click(host, my.getWindow().getDecorView(), R.id.add);
		// The add button opens a popup, and its R.id.ds_m entry starts the Wi-Fi form.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ds_m).performClick();
		bind_ds_m_one form = host.waitFor(bind_ds_m_one.class, 3000);
		host.run(1000);
		assertEquals("HomeNet", ((EditText) form.findViewById(R.id.wifiname)).getText().toString());
		assertEquals("下一步", ((TextView) form.findViewById(R.id.next)).getText().toString());
		((EditText) form.findViewById(R.id.wifipass)).setText("secret88");
		Session.click(host, form.getWindow().getDecorView(), R.id.next);
		bind_ds_m_three binding = host.waitFor(bind_ds_m_three.class, 3000);
		// Waits up to 50 steps for the binding screen to finish itself.
		for (int i = 0; i < 50 && !binding.isFinishing(); i++) {
			host.run(100);
		}
		// The recorded config starts with the SSID and the password, separated by '|', followed by
		// a field beginning with 'B'.
		assertTrue(ShadowWifieasyconfig.lastConfig, ShadowWifieasyconfig.lastConfig.startsWith("HomeNet|secret88|B"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("设备绑定成功:"));
		assertNewCameraInMyDevices();
		assertTrue(binding.isFinishing());
		assertTrue(form.isFinishing());
	}

	private bind_ds_m_one wifiForm() {
		Session.click(host, my.getWindow().getDecorView(), R.id.add);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ds_m).performClick();
		bind_ds_m_one form = host.waitFor(bind_ds_m_one.class, 3000);
		host.run(1000);
		return form;
	}

	private void wifiOff() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
	}

	@Test
	public void wifiBindingOffWifiSaysItFailed() {
		bind_ds_m_one form = wifiForm();
		// Wi-Fi drops after the form is filled, so the send step fails.
		wifiOff();
		Session.click(host, form.getWindow().getDecorView(), R.id.next);
		host.waitFor(bind_ds_m_three.class, 3000);
		host.run(1000);
		// The failure is shown in a popup, not a toast.
		PopupWindow result = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(result.isShowing());
		assertEquals("配置失败", ((TextView) result.getContentView().findViewById(R.id.bind_text)).getText().toString());
	}

	@Test
	public void aWifiFormLeftBeforeTheWifiConnectsStopsWatchingIt() {
		// Wi-Fi is off before the form opens, so the next button shows the connect-first prompt
		// instead of its normal label.
		wifiOff();
		bind_ds_m_one form = wifiForm();
		assertEquals("请先将手机连接至WIFI网络", ((TextView) form.findViewById(R.id.next)).getText().toString());
		Session.click(host, form.getWindow().getDecorView(), R.id.back);
		host.run(500);
		assertTrue(form.isDestroyed());
		// The form's private WifiStateTimer, read by reflection, must be cancelled once the form
		// is destroyed.
		assertTrue("the form still watches the Wi-Fi", Session.cancelled(ReflectionHelpers.<Timer>getField(form, "WifiStateTimer")));
	}

	@Test
	public void soundBindingPicksTheNetworkFollowsTheHeadsetAndTheCameraAppears() {
		Session.click(host, my.getWindow().getDecorView(), R.id.add);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ds_z).performClick();
		NewWifiCode code = host.waitFor(NewWifiCode.class, 3000);
		host.run(1500);
		TextView bind = (TextView) code.findViewById(R.id.bindev);
		assertEquals("设备绑定", bind.getText().toString());

		Session.click(host, code.getWindow().getDecorView(), R.id.sel_wifi);
		Sel_WIFI picker = host.waitFor(Sel_WIFI.class, 3000);
		ListView networks = (ListView) picker.findViewById(R.id.listView);
		// Item 0 is the scanned network, the only entry in the scan results.
		networks.performItemClick(networks.getAdapter().getView(0, null, networks), 0, 0);
		host.run(300);
		assertEquals("Office", ((EditText) code.findViewById(R.id.wifiname)).getText().toString());

		// Sticky headset-plug broadcasts with state 1 and then state 0 move imgState from 3 to 2.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		host.run(300);
		ImageView icon = (ImageView) code.findViewById(R.id.wifigif);
		assertTrue(Shadows.shadowOf(icon.getDrawable()) != null);
		assertEquals(3, (int) org.robolectric.util.ReflectionHelpers.<Integer>getField(code, "imgState"));
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		host.run(300);
		assertEquals(2, (int) org.robolectric.util.ReflectionHelpers.<Integer>getField(code, "imgState"));

		((EditText) code.findViewById(R.id.wifipass)).setText("office99");
		Session.click(host, code.getWindow().getDecorView(), R.id.conn_wifi);
		// Lets the sound transmission run before the bind button is pressed.
		host.run(2500);
		Session.click(host, code.getWindow().getDecorView(), R.id.bindev);
		for (int i = 0; i < 60 && !code.isFinishing() && MyDevice.dataArray.size() < 5; i++) {
			host.run(100);
		}
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("设备绑定成功:"));
		assertNewCameraInMyDevices();
	}

	@Test
	public void soundBindingWithoutServerSaysSo() {
		// With the server refusing requests, the bind button shows the network-error text.
		server.down = true;
		Session.click(host, my.getWindow().getDecorView(), R.id.add);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ds_z).performClick();
		NewWifiCode code = host.waitFor(NewWifiCode.class, 3000);
		host.run(1500);
		assertEquals("网络异常", ((TextView) code.findViewById(R.id.bindev)).getText().toString());
	}
}
