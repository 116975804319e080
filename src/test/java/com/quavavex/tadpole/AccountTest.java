/*
 * Robolectric tests that drive the account screens. They set EditText text, click buttons and wait
 * for the expected toast. Results are then checked directly against the business node's HTTP
 * control endpoints and the XMPP server. Each test uses fresh numbers from Device.newPhone so that
 * runs do not meet earlier accounts. TadpoleApplication's static lists are cleared wherever a test
 * checks that they get loaded again.
 */
package com.quavavex.tadpole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quavavex.tadpole.activity.BusinessCallActivity;
import com.quavavex.tadpole.activity.FindPasswordActivity;
import com.quavavex.tadpole.activity.MainmActivity;
import com.quavavex.tadpole.activity.RegisterActivity;
import com.quavavex.tadpole.activity.ZhuceActivity;
import com.quavavex.tadpole.bean.BusinessListBean;
import com.quavavex.tadpole.ws.WsConnection;
import com.quavavex.xmpp.XmppConnectionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Register, log in, auto-login and password reset through the app's screens against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * JUnit creates a new instance for every test method, so each test gets its own Device.
	 */
	final Device d = new Device();

	@Test
	public void registerOnZhuce() throws Exception {
		String phone = Device.newPhone();
		ZhuceActivity z = openZhuce(phone);
		// 验证码由节点核对：回复里没有码，输错（再长也是）由节点拒绝
		type(z, R.id.et_code, "99999999999");
		// The code is wrong and the passwords differ, yet the expected toast is the mismatch one.
		// So the screen checks the passwords before the code is verified.
		type(z, R.id.et_reg_pass, "abc123");
		type(z, R.id.et_again_pass, "abc124");
		((CheckBox) z.findViewById(R.id.cb_protocol)).setChecked(true);
		click(z, R.id.btn_land, "两次输入的密码不一致");
		type(z, R.id.et_again_pass, "abc123");
		// Passwords now match, so only the code can fail.
		click(z, R.id.btn_land, "验证码错误,请重新获取!");
		// code(phone) returns the code sent when openZhuce requested it.
		type(z, R.id.et_code, String.valueOf(code(phone)));
		click(z, R.id.btn_land, "用户注册成功");
		d.await(MainmActivity.class, 10);
		// The node keeps the user's chosen password. The XMPP account below is logged into with
		// the shared app password instead.
		assertEquals("abc123", user(phone).getString("password"));
		assertTrue("prosody holds the account", XmppConnectionManager.getInstance().login(phone, WsConnection.LOGIN_OPENFIRE_PASSWORD));
		// Closed so the second attempt starts without this connection.
		XmppConnectionManager.getInstance().closeConnection();

		// Same phone again, with the right code and matching passwords; this must now be refused
		// as a duplicate.
		z = openZhuce(phone);
		type(z, R.id.et_code, String.valueOf(code(phone)));
		type(z, R.id.et_reg_pass, "abc123");
		type(z, R.id.et_again_pass, "abc123");
		((CheckBox) z.findViewById(R.id.cb_protocol)).setChecked(true);
		// Reset so only toasts from this click count. click() is not used here because the text is
		// matched by prefix, not exactly.
		ShadowToast.reset();
		z.findViewById(R.id.btn_land).performClick();
		// prosody refuses the account first ("…已注册"); the node's refusal would add "!"
		d.until("refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("用户注册失败,此手机号已注册"), 30);
	}

	@Test
	public void loginOnMainm() throws Exception {
		String phone = Device.newPhone();
		d.register(phone, "abc123");
		// Cleared so the final assertions prove that logging in loads both lists again.
		TadpoleApplication.mListClass = TadpoleApplication.mListTip = null;
		d.start(new Intent(RuntimeEnvironment.getApplication(), MainmActivity.class));
		// A wrong password first, then the right one, on the same login screen.
		login(phone, "abc124", "登录失败,用户名或密码错误！");
		login(phone, "abc123", "登录成功！");
		d.await(BusinessCallActivity.class, 10);
		// The expected category and tip names come from the backend's data file, read relative to
		// the working directory.
		JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), "UTF-8"));
		// Compared as ordered lists, so order matters as well as content.
		assertEquals(names(data.getJSONArray("categories")), names(TadpoleApplication.mListClass));
		assertEquals(names(data.getJSONArray("tips")), names(TadpoleApplication.mListTip));
	}

	@Test
	public void welcomeLogsInTheSavedUser() throws Exception {
		// Leaves a signed-in user with password abc123 behind for the relaunch.
		d.signIn("abc123");
		// the app's process ends: its connection and the services it was still starting go with it
		XmppConnectionManager.getInstance().closeConnection();
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		TadpoleApplication.mListClass = TadpoleApplication.mListTip = null;
		// A second Device stands for the new process. Launching must reach BusinessCallActivity
		// with no typing.
		Device again = new Device();
		again.launch();
		again.await(BusinessCallActivity.class, 30);
		// Both lists were cleared above, so non-empty lists show that the automatic login loaded
		// them.
		assertTrue(TadpoleApplication.mListClass.size() > 0 && TadpoleApplication.mListTip.size() > 0);
	}

	@Test
	public void resetPasswordOnFindPassword() throws Exception {
		String phone = Device.newPhone();
		d.register(phone, "abc123");
		MainmActivity m = d.start(new Intent(RuntimeEnvironment.getApplication(), MainmActivity.class));
		// The forgotten-password screen is reached through the login screen's button.
		m.findViewById(R.id.btn_forget).performClick();
		FindPasswordActivity f = d.await(FindPasswordActivity.class, 10);
		// 没有注册的手机：节点不发验证码
		type(f, R.id.et_number, Device.newPhone());
		click(f, R.id.f_button, "验证码发送失败,请稍后再试!");
		// A registered phone on the same screen, so this time the code is sent.
		type(f, R.id.et_number, phone);
		click(f, R.id.f_button, "验证码发送成功,请等待!");
		// The code is wrong but the new passwords match, so only the code check can fail.
		type(f, R.id.et_repass_code, "99999999999");
		type(f, R.id.repass_new, "xyz789");
		type(f, R.id.again_pass, "xyz789");
		click(f, R.id.btn_ok, "验证码错误!");
		type(f, R.id.et_repass_code, String.valueOf(code(phone)));
		click(f, R.id.btn_ok, "密码修改成功!");
		d.await(MainmActivity.class, 10);
		// Back on the login screen, the old password is refused and the new one accepted.
		login(phone, "abc123", "登录失败,用户名或密码错误！");
		login(phone, "xyz789", "登录成功！");
	}

	// the test screen registers with the app's XMPP password too, so its user can log in on the login screen
	@Test
	public void registerActivityUserLogsIn() throws Exception {
		// a phone the node already holds (registered from another account) but prosody doesn't: the node refuses
		String taken = Device.newPhone();
		d.register(Device.newPhone(), taken, "abc123");
		RegisterActivity r = d.start(new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class));
		type(r, R.id.register_et_phone, taken);
		type(r, R.id.register_et_pwd, "abc123");
		click(r, R.id.register_btn_ok, "用户注册失败");
		// The failure toast must not come with a success toast from the same click.
		assertFalse(ShadowToast.showedToast("用户注册成功"));
		d.loaded();
		XmppConnectionManager.getInstance().closeConnection();
		String phone = Device.newPhone();
		type(r, R.id.register_et_phone, phone);
		type(r, R.id.register_et_pwd, "abc123");
		click(r, R.id.register_btn_ok, "用户注册成功");
		// The toast alone does not show that the node stored the user, so its record is polled as
		// well.
		d.until("the node holds the user", () -> user(phone) != null, 20);
		XmppConnectionManager.getInstance().closeConnection();
		d.start(new Intent(RuntimeEnvironment.getApplication(), MainmActivity.class));
		login(phone, "abc123", "登录成功！");
	}

	/**
	 * Opens registration from the login screen and requests a code, so callers start with a code
	 * already sent. The phone number goes into the et_pass field.
	 */
	ZhuceActivity openZhuce(String phone) throws Exception {
		MainmActivity m = d.start(new Intent(RuntimeEnvironment.getApplication(), MainmActivity.class));
		m.findViewById(R.id.btn_register).performClick();
		ZhuceActivity z = d.await(ZhuceActivity.class, 10);
		type(z, R.id.et_pass, phone);
		click(z, R.id.f_button, "验证码发送成功,请等待!");
		return z;
	}

	/**
	 * Waits for the login screen first, so this also works right after another screen returns to
	 * it.
	 */
	void login(String phone, String password, String toast) throws Exception {
		Activity m = d.await(MainmActivity.class, 10);
		type(m, R.id.et_userName, phone);
		type(m, R.id.et_PWD, password);
		click(m, R.id.login, toast);
	}

	void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Clears recorded toasts, clicks, then waits until this exact text is shown. A toast from
	 * before the click cannot satisfy the wait.
	 */
	void click(Activity a, int id, String toast) throws Exception {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		d.until(toast, () -> ShadowToast.showedToast(toast), 30);
	}

	/** The code last sent to the phone, read from the node as the phone would read the SMS. */
	static long code(String phone) throws Exception {
		// The reply must carry a numeric "code". If it is missing, getLong throws.
		return new JSONObject(Device.http("GET", "control/code?phone=" + phone)).getLong("code");
	}

	static JSONObject user(String phone) {
		try {
			// optJSONObject gives null when the node has no such user, which the polling in
			// registerActivityUserLogsIn waits on. Request errors are rethrown as AssertionError,
			// so this method declares no checked exception.
			return new JSONObject(Device.http("GET", "control/user?phone=" + phone)).optJSONObject("result");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Names from the JSON data file, in array order.
	 */
	static List<String> names(JSONArray a) throws Exception {
		List<String> n = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) n.add(a.getJSONObject(i).getString("name"));
		return n;
	}

	/**
	 * Names from the loaded beans, for comparison with the JSON list.
	 */
	static List<String> names(List<BusinessListBean> l) {
		List<String> n = new ArrayList<>();
		for (BusinessListBean b : l) n.add(b.getName());
		return n;
	}
}
