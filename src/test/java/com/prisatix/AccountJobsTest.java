/*
 * Robolectric tests that drive the account screens against a stub server through the ShopTestBase
 * helpers. The @Before hook records the URL of every finished Volley request in answered, so
 * answer() can block until the reply to a given request has been handled and then forget it. Each
 * test types into fields, clicks, and checks toasts, stored preferences and the stub server's
 * state.
 */
package com.prisatix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.prisatix.help.SharePreferenceUtil;
import com.prisatix.net.AppController;
import com.prisatix.stubserver.State;
import com.prisatix.zzgchaoshiwang.cyx.*;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10-14: log in, register, the agreement, reset the password, log out. */
public class AccountJobsTest extends ShopTestBase {
	/**
	 * A concurrent set, so the queue's finish listener and the waiting test can use it together.
	 */
	final Set<String> answered = ConcurrentHashMap.newKeySet();

	@Before
	public void track() {
		// Volley calls finish after delivering the response, so a recorded URL means the app's
		// listener has already run.
		AppController.mRequestQueue.addRequestFinishedListener(r -> answered.add(r.getUrl()));
	}

	/** Waits until the app has handled the answer to a request whose address holds the given part. */
	void answer(String part) {
		waitFor(() -> answered.stream().anyMatch(u -> u.contains(part)));
		// Removing the matches lets a later call wait for a second request to the same address.
		answered.removeIf(u -> u.contains(part));
	}

	/**
	 * Sets the text directly, without key events.
	 */
	static void type(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

	/**
	 * Reads through the app's own helper, so it sees exactly what the screens saved.
	 */
	static String sp(String key) { return SharePreferenceUtil.getFromSP(RuntimeEnvironment.getApplication(), key); }

	/** Clicks and expects this toast (a validation message or an answer's message). */
	static void toast(Activity a, int id, String text) {
		// Reset first so that an earlier identical toast cannot satisfy the wait.
		ShadowToast.reset();
		click(a, id);
		waitForToast(text);
	}

	LoginActivity loginScreen() {
		MainActivity m = open(MainActivity.class, new Intent());
		click(m, R.id.centerLin);
		// next(m) is the intent the main screen started from centerLin, opened here as the login
		// screen.
		return open(LoginActivity.class, next(m));
	}

	@Test
	public void job10_logIn() {
		LoginActivity a = loginScreen();
		type(a, R.id.userNameET, "13800000002");
		type(a, R.id.userpassET, "123456");
		click(a, R.id.loginBtn);
		// A successful login finishes the screen; the asserts then read what it stored.
		waitFor(a::isFinishing);
		assertEquals("2", sp("memberId"));
		assertEquals("13800000002", sp("name"));
		assertEquals("123456", sp("password")); // the push client id goes to the server too: ShellJobsTest job 8
	}

	@Test
	public void job10_loginValidationAndAnswers() {
		LoginActivity a = open(LoginActivity.class, new Intent());
		// The checks run in order: empty phone, empty password, format, then the server's answers.
		toast(a, R.id.loginBtn, "手机号不能为空");
		type(a, R.id.userNameET, "13800000002");
		toast(a, R.id.loginBtn, "密码不能为空");
		type(a, R.id.userpassET, "123456");
		// A 10-digit number and four 11-digit numbers with rejected prefixes must all fail the
		// format check.
		for (String bad : new String[] { "1380000000", "14800000002", "15400000002", "17500000002", "19800000002" }) {
			type(a, R.id.userNameET, bad);
			toast(a, R.id.loginBtn, "手机号码格式错误");
		}
		type(a, R.id.userNameET, "17700000009");
		// A number the server does not know gets the not-registered toast.
		toast(a, R.id.loginBtn, "手机号码未注册");
		type(a, R.id.userNameET, "13800000002");
		type(a, R.id.userpassET, "654321");
		toast(a, R.id.loginBtn, "失  败");
		// After a wrong password nothing is stored and the screen stays open.
		assertNull(sp("memberId"));
		assertFalse(a.isFinishing());
	}

	RegisterActivity registerScreen() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.registerBtn);
		return open(RegisterActivity.class, next(login));
	}

	/** Asks for the SMS code for the phone typed in and returns the code the server sent. */
	String code(Activity a, String phone) {
		type(a, R.id.userNameET, phone);
		click(a, R.id.codeBtn);
		answer("Yzm.aspx?phone=" + phone);
		// The code is taken from the stub server's state, where the server keeps what it would
		// have sent.
		return server.state.codes.get(phone);
	}

	@Test
	public void job11_registerWithSmsCodeLogsIn() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.registerBtn);
		RegisterActivity a = open(RegisterActivity.class, next(login));
		String yzm = code(a, "13900000009");
		// Once a code is sent, the code button counts down in seconds.
		assertTrue(text(a, R.id.codeBtn).endsWith("秒"));
		String pwd = "a+b&c#1% x"; // S1: kept as typed
		type(a, R.id.codeET, yzm);
		type(a, R.id.userpassET, pwd);
		type(a, R.id.surepassET, pwd);
		// Characters such as +, &, # and % in the password and invite code would break a form or
		// query if sent unencoded; the stored values show they arrived intact.
		type(a, R.id.inviteET, "A1 & 2");
		click(a, R.id.registerBtn);
		waitForToast("注册成功");
		// Registration closes both the register screen and the login screen under it.
		assertTrue(a.isFinishing() && login.isFinishing());
		// The newest member is taken to be the one just registered.
		State.Member m = server.state.members.get(server.state.members.size() - 1);
		assertEquals("13900000009", m.phone);
		assertEquals(pwd, m.pwd);
		assertEquals("A1 & 2", m.yqm);
		// Registering also logs the new member in.
		assertEquals(m.id, sp("memberId"));

		LoginActivity again = open(LoginActivity.class, new Intent()); // the same password logs in
		type(again, R.id.userNameET, "13900000009");
		type(again, R.id.userpassET, pwd);
		click(again, R.id.loginBtn);
		waitFor(again::isFinishing);
	}

	@Test
	public void job11_registerValidationAndAnswers() throws Exception {
		RegisterActivity a = registerScreen();
		// Each check fires from both the code button and the register button, in the screen's
		// order.
		toast(a, R.id.codeBtn, "手机号不能为空");
		toast(a, R.id.registerBtn, "手机号不能为空");
		type(a, R.id.userNameET, "12345678901");
		toast(a, R.id.codeBtn, "手机号码格式错误");
		toast(a, R.id.registerBtn, "手机号码格式错误");
		type(a, R.id.userNameET, "13800000002");
		// A registered number is refused by the code button before any code is sent.
		toast(a, R.id.codeBtn, "手机号码已注册");
		toast(a, R.id.registerBtn, "验证码不能为空");
		type(a, R.id.codeET, "1234");
		toast(a, R.id.registerBtn, "验证码输入错误"); // no code was sent

		String yzm = code(a, "18600000007");
		// A code with one extra digit is rejected.
		type(a, R.id.codeET, yzm + "1");
		toast(a, R.id.registerBtn, "验证码输入错误");
		type(a, R.id.codeET, yzm);
		toast(a, R.id.registerBtn, "密码不能为空");
		type(a, R.id.userpassET, "123456");
		toast(a, R.id.registerBtn, "确认密码不能为空");
		type(a, R.id.surepassET, "123457");
		toast(a, R.id.registerBtn, "两次密码不相同");
		type(a, R.id.surepassET, "123456");
		// The agreement box starts checked: one click clears it and the next restores it.
		a.findViewById(R.id.checkBox).performClick();
		toast(a, R.id.registerBtn, "请勾选用户协议");
		a.findViewById(R.id.checkBox).performClick();
		State.Member other = new State.Member(); // the number was registered meanwhile
		other.id = "99";
		other.phone = "18600000007";
		server.state.members.add(other);
		toast(a, R.id.registerBtn, "手机号码已注册");
		goOffline();
		// Offline, the attempt ends with the network-error toast.
		toast(a, R.id.registerBtn, "网络错误");
		// The loading dialog must also be closed on the error path.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(sp("memberId"));
	}

	@Test
	public void job12_agreementPage() throws Exception {
		RegisterActivity r = registerScreen();
		click(r, R.id.agreementBtn);
		WebViewActivity a = open(WebViewActivity.class, next(r));
		assertEquals("注册协议", text(a, R.id.titleTV));
		String url = shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
		// The agreement is the stub server's content.aspx page with id 1.
		assertEquals(server.url() + "/Json/content.aspx?id=1", url);
		// The same URL is fetched outside the WebView, because Robolectric's WebView does not load
		// pages; the body must contain the stored page text.
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page.contains(server.state.pages.get("1").body));
	}

	ForgetActivity forgetScreen() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login, R.id.forgetBtn);
		return open(ForgetActivity.class, next(login));
	}

	@Test
	public void job13_resetPasswordWithSmsCode() {
		ForgetActivity a = forgetScreen();
		type(a, R.id.codeET, code(a, "13800000002"));
		type(a, R.id.userpassET, "n&w 9");
		type(a, R.id.surepassET, "n&w 9");
		click(a, R.id.sureBtn);
		waitForToast("找回成功");
		assertTrue(a.isFinishing());
		// On the server, member 2's password is now the new one, with its special characters kept.
		assertEquals("n&w 9", server.state.member("2").pwd);
	}

	@Test
	public void job13_resetValidationAndAnswers() throws Exception {
		ForgetActivity a = forgetScreen();
		toast(a, R.id.codeBtn, "手机号不能为空");
		toast(a, R.id.sureBtn, "手机号不能为空");
		type(a, R.id.userNameET, "1380000000a");
		toast(a, R.id.codeBtn, "手机号码格式错误");
		toast(a, R.id.sureBtn, "手机号码格式错误");
		type(a, R.id.userNameET, "13900000009");
		// The reset screen refuses an unregistered number as early as the code step.
		toast(a, R.id.codeBtn, "手机号码不存在，未注册");
		toast(a, R.id.sureBtn, "验证码不能为空");
		type(a, R.id.codeET, "1234");
		toast(a, R.id.sureBtn, "验证码输入错误");
		// A valid code for member 1's number, used for the refusals that follow.
		String yzm = code(a, "13800000001");
		type(a, R.id.codeET, yzm);
		toast(a, R.id.sureBtn, "密码不能为空");
		type(a, R.id.userpassET, "abc");
		toast(a, R.id.sureBtn, "确认密码不能为空");
		type(a, R.id.surepassET, "abd");
		toast(a, R.id.sureBtn, "两次密码不相同");
		type(a, R.id.surepassET, "abc");
		type(a, R.id.userNameET, "13900000009"); // the code is checked on the phone only
		toast(a, R.id.sureBtn, "手机号码不存在，未注册");
		goOffline();
		toast(a, R.id.sureBtn, "网络错误");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Member 1's password is still 123456 after every refused attempt.
		assertEquals("123456", server.state.member("1").pwd);
	}

	@Test
	public void job14_logOutFromSettings() {
		// Stores member 2 as the logged-in user before the main screen opens.
		loginAs("2");
		MainActivity m = open(MainActivity.class, new Intent());
		click(m, R.id.centerLin);
		click(m, R.id.eightRel);
		SetUpActivity a = open(SetUpActivity.class, next(m));
		click(a, R.id.outlogBtn);
		// Logging out closes settings, clears memberId and returns the main screen to its home
		// list.
		assertTrue(a.isFinishing());
		assertNull(sp("memberId"));
		assertTrue(m.findViewById(R.id.hotList).isShown());
		click(m, R.id.cartLin);
		// With no member stored, the cart tab now opens the login screen.
		assertEquals(LoginActivity.class.getName(), next(m).getComponent().getClassName());
	}
}
