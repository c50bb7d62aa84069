package com.qualeno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ds.playVideo.PlayVideoSuface;
import com.ds.suppot.MD5;
import com.ds.suppot.httpService;
import com.ds.userTab.testSuface;
import com.example.imageviewpage.wx_phone;
import com.qualeno.host.AppHost;
import com.qualeno.host.PlatformServer;

/** Starts from a WeChat link: live view, cloud video, picture, or the dead-link message. */
@RunWith(RobolectricTestRunner.class)
public class WeChatLinkTest {

	private PlatformServer server;
	private final AppHost host = new AppHost();

	@Before
	public void startServer() throws Exception {
		server = Session.server();
	}

	private LoadActivity link(String tempId) {
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).edit()
				.putString("", "No").putString("BankPortal", "127.0.0.1").commit();
		return (LoadActivity) host.launch(new Intent(RuntimeEnvironment.getApplication(), LoadActivity.class)
				.putExtra("temp_id", tempId));
	}

	private String call(String path, String params) {
		return httpService.sendGet("http://127.0.0.1:" + server.apiPort() + "/ds_platform/device/" + path,
				"username=13800000001&password=" + MD5.Md5("123456") + "&" + params);
	}

	/** A WeChat live link opens the live view; a dead one says so. */
	@Test
	public void weChatLiveLinkOpensTheLiveView() {
		assertTrue(call("sharelivetowx", "devid=002000000001&pid=live-link-1").contains("1"));
		link("wx_live:live-link-1");
		host.waitFor(testSuface.class, 8000);
	}

	@Test
	public void deadWeChatLinkSaysSo() {
		LoadActivity load = link("wx_live:no-such-link");
		for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
			host.run(50);
		}
		load.wxexit.cancel();
		assertEquals("分享链接失效，3秒后返回微信", ShadowToast.getTextOfLatestToast());
	}

	/** A WeChat video link opens the cloud video; leaving it ends the app, so a picture link is a start of its own. */
	@Test
	public void weChatVideoLinkOpensTheVideo() {
		String list = call("getrecordoss", "read_pos=-10001&read_num=32");
		link("wx_flv:" + list.replaceAll("(?s).*\\[2,\"([^\"]+)\".*", "$1"));
		host.waitFor(PlayVideoSuface.class, 8000);
	}

	@Test
	public void weChatPictureLinkOpensThePicture() {
		String list = call("getrecordoss", "read_pos=-10001&read_num=32");
		link("wx_jpg:" + list.replaceAll("(?s).*\\[1,\"([^\"]+)\".*", "$1"));
		host.waitFor(wx_phone.class, 8000);
		assertTrue(LoadActivity.wxbmp.getWidth() > 0);
	}
}
