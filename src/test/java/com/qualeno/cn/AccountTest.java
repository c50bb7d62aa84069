/*
 * Drives the account screens end to end under Robolectric against the platform server from
 * Session.server(). Each test launches FirstActivity through AppHost, types into fields, clicks,
 * and advances the host before checking toasts, UserMainActivity's static fields, saved
 * preferences or the server's own answers. Console output is copied into a buffer so that
 * verification codes the server prints can be read back. Resumed and stopped activity events are
 * recorded to show which screens a flow passed through. start() prepares the server, the recording
 * and the preferences before any screen is launched.
 */
package com.qualeno.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.ds.mainTab.Aregistered_one;
import com.ds.mainTab.Aregistered_three;
import com.ds.mainTab.Aregistered_two;
import com.ds.mainTab.Front_login;
import com.ds.mainTab.NoLogin_PublicDevice;
import com.ds.mainTab.UserLogin;
import com.ds.mainTab.forgetpass_one;
import com.ds.mainTab.forgetpass_three;
import com.ds.mainTab.forgetpass_two;
import com.ds.suppot.MD5;
import com.ds.suppot.httpService;
import com.qualeno.host.AppHost;

/** Front_login, UserLogin, registration and password reset, through the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own host.
	 */
	private final AppHost host = new AppHost();
	/**
	 * Everything written to System.out during a test; vcode searches it.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream console;
	/** The lifecycle events the screens report, "resumed Aregistered_one" and so on. */
	private final List<String> seen = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		console = System.out;
		final PrintStream both = console;
		// Tees the output: each byte goes to the buffer and to the real console, with autoflush
		// on.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public synchronized void write(int b) {
				printed.write(b);
				both.write(b);
			}
		}, true));
		// The server comes up before the lifecycle hook and preferences, so it is running when a
		// test launches the app.
		Session.server();
		// Only resume and stop are recorded, because those are the events the tests assert on.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle state) {
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
				seen.add("resumed " + a.getClass().getSimpleName());
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
				seen.add("stopped " + a.getClass().getSimpleName());
			}

			public void onActivitySaveInstanceState(Activity a, Bundle state) {
			}

			public void onActivityDestroyed(Activity a) {
			}
		});
		// BankPortal is set to the loopback address so the app reaches the local server.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).edit()
				.putString("", "No").putString("BankPortal", "127.0.0.1").commit();
	}

	@After
	public void restoreConsole() {
		// Restores the real console so later tests stop writing into this instance's buffer.
		System.setOut(console);
	}

	/** Starts the app with no saved account: the loading screen ends on Front_login. */
	private Front_login startApp() {
		host.launch(new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
		return host.waitFor(Front_login.class, 8000);
	}

	private <T extends Activity> T clickTo(Activity a, int id, Class<T> next) {
		click(a, id);
		return host.waitFor(next, 3000);
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void click(Activity a, int id) {
		// Lets the host run for 250 first, so queued work settles before the click.
		host.run(250);
		a.findViewById(id).performClick();
	}

	private String toastAfter(long ms) {
		host.run(ms);
		// Robolectric keeps the latest toast shown; if the action shows no new one, an older text
		// comes back, so each check relies on its own action producing a toast.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The code the server's SMS gateway sent to the account, read from its output. */
	private String vcode(String account) {
		// Polls up to 100 times and runs the host 100 between tries, because the code is printed
		// only once the request has been handled.
		for (int i = 0; i < 100; i++) {
			// The account is quoted so that '+', '.' or '@' in an address match literally; the
			// group captures the six digits after it.
			Matcher m = Pattern.compile("VCODE " + Pattern.quote(account) + " (\\d{6})").matcher(printed.toString());
			String code = null;
			// Keeps the last match, so a code sent later wins over an earlier one.
			while (m.find()) {
				code = m.group(1);
			}
			if (code != null) {
				return code;
			}
			host.run(100);
		}
		throw new AssertionError("no code sent to " + account);
	}

	@Test
	public void frontLoginOpensExperienceRegistrationAndLogin() {
		// Each click starts the app afresh, so each of the three buttons is tried on a new
		// Front_login.
		clickTo(startApp(), R.id.experience, NoLogin_PublicDevice.class);
		clickTo(startApp(), R.id.create_user, Aregistered_one.class);
		clickTo(startApp(), R.id.login, UserLogin.class);
	}

	@Test
	public void userLoginChecksTheFieldsAndThePassword() {
		UserLogin login = clickTo(startApp(), R.id.login, UserLogin.class);
		// With both fields empty the account prompt comes first; later steps check the password
		// prompt and then the server's rejection, which needs a longer wait.
		click(login, R.id.login);
		assertEquals("请输入登录账号", toastAfter(100));
		type(login, R.id.lg_name, "13800000001");
		click(login, R.id.login);
		assertEquals("请输入登录密码", toastAfter(100));
		type(login, R.id.lg_pass, "wrong1");
		click(login, R.id.login);
		assertEquals("账号或密码错误", toastAfter(3000));
		type(login, R.id.lg_pass, "123456");
		click(login, R.id.login);
		host.waitFor(UserMainActivity.class, 8000);
		// The password is kept as its MD5 hash, both in UserMainActivity and in the preferences.
		assertEquals(MD5.Md5("123456"), UserMainActivity.password_c);
		assertEquals(MD5.Md5("123456"), RuntimeEnvironment.getApplication()
				.getSharedPreferences("SETTING_Infos", 0).getString("PASSWORD", ""));
	}

	@Test
	public void registrationRefusesBadAccountsAndPasswords() {
		Aregistered_one one = clickTo(startApp(), R.id.create_user, Aregistered_one.class);
		// Each row holds an account, a password and the expected toast: a malformed account, a
		// password that is too short, one of 17 characters (over 16), and one with a character
		// outside letters, digits and underscore.
		String[][] refused = { { "12345678", "abc123", "请输入正确的手机或邮箱" },
				{ "13900000009", "abc", "请输入6位以上密码" },
				{ "13900000009", "abcdefghijklmnopq", "密码长度不可超过16位" },
				{ "13900000009", "abc-123", "密码只允许输入大小写字母,数字及下划线" } };
		for (String[] r : refused) {
			type(one, R.id.rg_name, r[0]);
			type(one, R.id.rg_pass, r[1]);
			click(one, R.id.next);
			assertEquals(r[2], toastAfter(50));
		}
	}

	@Test
	public void registrationCreatesTheAccountWithTheSentCode() {
		Aregistered_one one = clickTo(startApp(), R.id.create_user, Aregistered_one.class);
		type(one, R.id.rg_name, "li+si@example.com");
		type(one, R.id.rg_pass, "abc123");
		click(one, R.id.next);
		Aregistered_two two = host.waitFor(Aregistered_two.class, 3000);
		click(two, R.id.get_captcha);
		String code = vcode("li+si@example.com");
		assertEquals("验证码已发送", toastAfter(300));
		// Picks a six-digit code that is surely different from the one sent.
		type(two, R.id.captcha, code.equals("000000") ? "111111" : "000000");
		click(two, R.id.next);
		assertEquals("验证失败，请重试", toastAfter(2000));
		type(two, R.id.captcha, code);
		click(two, R.id.next);
		Aregistered_three three = host.waitFor(Aregistered_three.class, 5000);
		click(three, R.id.next);
		host.waitFor(UserMainActivity.class, 8000);
		// Both the first and third registration screens must have been shown and then left.
		assertTrue(seen.toString(), seen.containsAll(Arrays.asList("resumed Aregistered_one", "stopped Aregistered_one",
				"resumed Aregistered_three", "stopped Aregistered_three")));
		assertEquals("li+si@example.com", UserMainActivity.username_c);
		// Logs in directly with the address URL-encoded ('+' as %2B, '@' as %40) to prove that the
		// server now holds the account.
		String login = httpService.sendGet(LoadActivity.loginUrl, "username=li%2Bsi%40example.com&password=" + MD5.Md5("abc123"));
		assertTrue(login, login.contains("\"1\""));
	}

	@Test
	public void passwordResetSetsTheNewPassword() {
		UserLogin login = clickTo(startApp(), R.id.login, UserLogin.class);
		forgetpass_one one = clickTo(login, R.id.wj, forgetpass_one.class);
		type(one, R.id.rg_name, "13800000001");
		type(one, R.id.rg_pass, "newpass1");
		click(one, R.id.next);
		forgetpass_two two = host.waitFor(forgetpass_two.class, 3000);
		click(two, R.id.get_captcha);
		type(two, R.id.captcha, vcode("13800000001"));
		// Lets the code request finish before the form is submitted.
		host.run(300);
		click(two, R.id.next);
		forgetpass_three three = host.waitFor(forgetpass_three.class, 5000);
		click(three, R.id.next);
		host.waitFor(UserMainActivity.class, 8000);
		assertTrue(seen.toString(), seen.containsAll(Arrays.asList("resumed forgetpass_two", "stopped forgetpass_two")));
		assertEquals(MD5.Md5("newpass1"), UserMainActivity.password_c);
		// The old password must no longer log in.
		String old = httpService.sendGet(LoadActivity.loginUrl, "username=13800000001&password=" + MD5.Md5("123456"));
		assertTrue(old, old.contains("\"-1\""));
	}

	/** A start after the app was reclaimed and its session lost goes to the login, which logs in with the saved account. */
	@Test
	public void aStartAfterTheSessionWasLostLogsInWithTheSavedAccount() {
		// A saved name and hashed password, with KillState.killstate set to 1, are expected to
		// carry FirstActivity on to UserMainActivity with nothing typed.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).edit()
				.putString("NAME", "13800000001").putString("PASSWORD", MD5.Md5("123456")).commit();
		KillState.killstate = 1;
		host.launch(new Intent(RuntimeEnvironment.getApplication(), FirstActivity.class));
		host.waitFor(UserMainActivity.class, 10000);
		assertEquals(MD5.Md5("123456"), UserMainActivity.password_c);
		assertEquals(MD5.Md5("123456"), RuntimeEnvironment.getApplication()
				.getSharedPreferences("SETTING_Infos", 0).getString("PASSWORD", ""));
	}
}
