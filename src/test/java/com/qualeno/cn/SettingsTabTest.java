/*
 * Logs in through Session, opens the settings tab (index 3) and walks its screens: user info,
 * password change, feedback, recommend and about. Each screen is opened from a row of the tab, and
 * success is checked both in the app and by asking the server directly. The last test starts
 * without settingsTab, because a version offer appears before the main screen does.
 */
package com.qualeno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ds.suppot.MD5;
import com.ds.suppot.httpService;
import com.ds.sysSetPut.About;
import com.ds.sysSetPut.ChangePassWord;
import com.ds.sysSetPut.Feedback;
import com.ds.sysSetPut.InUseHelp;
import com.ds.sysSetPut.NewAbout;
import com.ds.sysSetPut.Recommend;
import com.ds.sysSetPut.UserInfo;
import com.ds.sysSetPut.welcome;
import com.qualeno.host.AppHost;
import com.qualeno.host.PlatformServer;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/** The settings tab (Sys_SetPut) and its screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

	private final AppHost host = new AppHost();
	private PlatformServer server;
	private UserMainActivity main;

	/**
	 * Only the server is started here. Each test logs in itself, through settingsTab or
	 * Session.start.
	 */
	@Before
	public void login() throws Exception {
		server = Session.server();
	}

	/**
	 * Also sets main, which open relies on, so settingsTab or an explicit assignment must come
	 * before open.
	 */
	private View settingsTab() {
		main = Session.login(host, "13800000001", "123456");
		main.getTabHost().setCurrentTab(3);
		host.run(1500);
		return main.getTabHost().getCurrentView();
	}

	private <T extends Activity> T open(int row, Class<T> screen) {
		Session.click(host, main.getTabHost().getCurrentView(), row);
		return host.waitFor(screen, 3000);
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Reads the toast right after the tap, so it only catches checks made before any request.
	 * Success messages come after the server replies, so tests run longer and read again.
	 */
	private String toastAfterTap(Activity a, int id) {
		Session.click(host, a.getWindow().getDecorView(), id);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * 1500 ms gives the dialog time to appear before its message is read.
	 */
	private String dialogAfterTap(Activity a, int id) {
		Session.click(host, a.getWindow().getDecorView(), id);
		host.run(1500);
		return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Asks the server directly with the current password_c, so the test proves the change was
	 * stored there, not just shown.
	 */
	private String userInfo() {
		return httpService.sendGet("http://127.0.0.1:" + server.apiPort() + "/ds_platform/user/getuserinfo",
				"username=13800000001&password=" + UserMainActivity.password_c);
	}

	@Test
	public void userInfoShowsAndSavesTheFieldsTheRulesAllow() {
		View tab = settingsTab();
		assertEquals("张三", ((TextView) tab.findViewById(R.id.realname)).getText().toString());
		UserInfo info = open(R.id.userinfo, UserInfo.class);
		assertEquals("zhangsan@example.com", ((EditText) info.findViewById(R.id.mail)).getText().toString());
		type(info, R.id.mail, "zhangsan");
		// A mail without @ and domain is refused. Ten characters of real name are too long, while
		// three pass.
		assertEquals("请输入正确的邮箱", toastAfterTap(info, R.id.change));
		type(info, R.id.mail, "zs@example.com");
		type(info, R.id.realname, "张三张三张三张三张三");
		assertEquals("真实姓名太长,请重新输入", toastAfterTap(info, R.id.change));
		type(info, R.id.realname, "张小三");
		// The immediate toast is ignored; the success message arrives only after the 1500 ms run.
		toastAfterTap(info, R.id.change);
		host.run(1500);
		assertEquals("用户信息修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("张小三", ((TextView) tab.findViewById(R.id.realname)).getText().toString());
		assertTrue(userInfo(), userInfo().contains("zs@example.com") && userInfo().contains("张小三"));
	}

	@Test
	public void changePasswordFollowsItsRulesAndTheNewOneLogsIn() {
		settingsTab();
		ChangePassWord change = open(R.id.cgPass, ChangePassWord.class);
		// Each row holds old password, new, confirmation and the expected toast. Each row breaks
		// one rule: for example "abc" is under six characters, and "abc-def" holds a hyphen.
		String[][] refused = { { "", "", "", "请输入原密码" }, { "123456", "", "", "请输入新密码" },
				{ "654321", "abcdef", "abcdef", "原密码错误" }, { "123456", "abcdef", "abcdeg", "两次密码输入不一致" },
				{ "123456", "123456", "123456", "新密码不可与原密码相同" }, { "123456", "abc", "abc", "请输入6位以上密码" },
				{ "123456", "abc-def", "abc-def", "密码只允许输入大小写字母,数字及下划线" } };
		for (String[] r : refused) {
			type(change, R.id.old_pass, r[0]);
			type(change, R.id.new_pass, r[1]);
			type(change, R.id.qr_pass, r[2]);
			assertEquals(r[3], toastAfterTap(change, R.id.changePass));
		}
		type(change, R.id.old_pass, "123456");
		type(change, R.id.new_pass, "abcdef");
		type(change, R.id.qr_pass, "abcdef");
		toastAfterTap(change, R.id.changePass);
		host.run(1500);
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		// password_c now holds the MD5 of the new password. At the login URL the new one must
		// answer "1" and the old one "-1".
		assertEquals(MD5.Md5("abcdef"), UserMainActivity.password_c);
		String login = LoadActivity.loginUrl;
		assertTrue(httpService.sendGet(login, "username=13800000001&password=" + MD5.Md5("abcdef")).contains("\"1\""));
		assertTrue(httpService.sendGet(login, "username=13800000001&password=" + MD5.Md5("123456")).contains("\"-1\""));
	}

	@Test
	public void feedbackIsSentAndEmptyFeedbackRefused() {
		settingsTab();
		Feedback feedback = open(R.id.feedback, Feedback.class);
		assertEquals("请输入您的建议", dialogAfterTap(feedback, R.id.send));
		type(feedback, R.id.info, "画面很清晰");
		toastAfterTap(feedback, R.id.send);
		host.run(1500);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// server.feedback records each message as "user: text".
		assertEquals("[13800000001: 画面很清晰]", server.feedback.toString());
	}

	@Test
	public void recommendBySmsAndWeChat() {
		settingsTab();
		Recommend recommend = open(R.id.recommend, Recommend.class);
		Session.click(host, recommend.getWindow().getDecorView(), R.id.sms);
		// The SMS button starts an activity with an smsto: address and a body holding a link.
		Intent sms = Shadows.shadowOf(recommend).getNextStartedActivity();
		assertTrue(sms.getDataString().startsWith("smsto:"));
		assertTrue(sms.getStringExtra("sms_body").contains("http://"));

		Session.click(host, recommend.getWindow().getDecorView(), R.id.wx);
		host.run(1500);
		// WXAPIFactory.lastRequest holds the last request handed to the WeChat API. The chat
		// button sends an app-extend object whose extInfo begins with the shown prefix, to the
		// session scene.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		assertEquals("wx_pub_live:", ((WXAppExtendObject) req.message.mediaObject).extInfo.substring(0, 12));
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);

		// The friends button sends a web page with a thumbnail to the timeline scene.
		Session.click(host, recommend.getWindow().getDecorView(), R.id.friends);
		req = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
		assertTrue(req.message.mediaObject instanceof WXWebpageObject);
		assertTrue(req.message.thumbData.length > 0);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
	}

	@Test
	public void aboutShowsTheVersionAndOpensItsPages() {
		settingsTab();
		NewAbout about = open(R.id.new_about, NewAbout.class);
		assertTrue(((TextView) about.findViewById(R.id.build)).getText().toString().endsWith("V1.0"));
		// newBtn stays invisible while the server offers no newer version.
		assertEquals(View.INVISIBLE, about.findViewById(R.id.newBtn).getVisibility());
		assertEquals("已是最新版本!", dialogAfterTap(about, R.id.update));
		Session.click(host, about.getWindow().getDecorView(), R.id.welcome1);
		welcome pages = host.waitFor(welcome.class, 3000);
		// The welcome screen holds four pages.
		assertEquals(4, ((android.view.ViewGroup) pages.findViewById(R.id.switchLayoutID)).getChildCount());
		pages.finish();
		Session.click(host, about.getWindow().getDecorView(), R.id.about);
		host.waitFor(About.class, 3000).finish();
		Session.click(host, about.getWindow().getDecorView(), R.id.userhelp);
		host.waitFor(InUseHelp.class, 3000).finish();
		Session.click(host, about.getWindow().getDecorView(), R.id.back);
		assertTrue(about.isFinishing());
	}

	/** A newer version is offered; a download not signed like the app is not kept, and can be started again. */
	@Test
	public void aNewerVersionIsOfferedAndADownloadWithAnotherSignatureIsNotKept() {
		// appcode 2 makes the server offer a newer version. The offer dialog appears during the
		// start, so the test waits up to 100 × 100 ms for it and declines with "no".
		server.appcode = 2;
		Session.start(host, "13800000001", "123456");
		for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
			host.run(100);
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		main = host.waitFor(UserMainActivity.class, 10000);
		main.getTabHost().setCurrentTab(3);
		host.run(1500);
		NewAbout about = open(R.id.new_about, NewAbout.class);
		assertEquals(View.VISIBLE, about.findViewById(R.id.newBtn).getVisibility());
		// Two attempts prove a refused download can be started again. After each one, no APK
		// install is launched, ds.apk is absent, DownloadIng is back to 0, and no network-error
		// toast was shown.
		for (int attempt = 0; attempt < 2; attempt++) {
			Session.click(host, about.getWindow().getDecorView(), R.id.update);
			Dialog offer = ShadowDialog.getLatestDialog();
			assertEquals("检测到新版本,是否升级", ((TextView) offer.findViewById(R.id.deltitle)).getText().toString());
			offer.findViewById(R.id.ok).performClick();
			host.run(1500);
			// Drains every activity started since the last read, so any install intent from this
			// attempt would be caught.
			for (Intent started; (started = Shadows.shadowOf(about).getNextStartedActivity()) != null;) {
				assertFalse(started.toString(), "application/vnd.android.package-archive".equals(started.getType()));
			}
			assertFalse(new File(Environment.getExternalStorageDirectory(), "ds.apk").exists());
			assertEquals(0, LoadActivity.DownloadIng);
			assertFalse("网络连接出错".equals(ShadowToast.getTextOfLatestToast()));
		}
	}
}
