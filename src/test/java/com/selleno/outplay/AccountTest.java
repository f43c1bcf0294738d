package com.selleno.outplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.baseprojct.util.HttpKit;

import stubserver.Store;

/** The account: auto-login, log in (with captcha), register, own profile, log out (jobs A2, A4-A8). */
public class AccountTest extends AppTestCase {

	private static SharedPreferences share() {
		return Common.getShare(RuntimeEnvironment.getApplication());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
		settle(0);
	}

	/** Waits until the activity starts another one, and returns that Intent. */
	private static Intent started(Activity activity, Class<?> screen) {
		waitFor(screen.getSimpleName() + " started", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The server's session of the app's PHPSESSID. */
	private Store.Session session() {
		return server.store.sessions.get(HttpKit.PHPSESSID);
	}

	/** A2: the saved account and password log in at start and the main screen opens logged in. */
	@Test
	public void autoLoginAtStartLandsOnMainLoggedIn() {
		share().edit().putString(Common.USER_SHARE_NAME_KEY, "13800000001")
				.putString(Common.USER_SHARE_PASS_KEY, "123456").commit();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		started(loading, MainActivity.class);
		assertEquals("alice", Common.getUser().name);
		assertEquals(Integer.valueOf(1), session().uid);
		assertEquals("123456", share().getString(Common.USER_SHARE_PASS_KEY, null));
	}

	/** A2: a saved password the server rejects still leaves the splash for the main screen, logged out. */
	@Test
	public void rejectedSavedPasswordReachesMainLoggedOut() {
		share().edit().putString(Common.USER_SHARE_NAME_KEY, "13800000001")
				.putString(Common.USER_SHARE_PASS_KEY, "changed").commit();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		started(loading, MainActivity.class);
		assertTrue(loading.isFinishing());
		assertTrue(Common.userIsNull());
		assertEquals("密码错误", toast());
		assertNull(share().getString(Common.USER_SHARE_PASS_KEY, null));
		assertEquals("13800000001", share().getString(Common.USER_SHARE_NAME_KEY, null));
	}

	/** A4: log in with account and password; both are remembered and the main screen opens logged in. */
	@Test
	public void logInRemembersAccountAndPassword() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		assertEquals("登录", ((TextView) login.findViewById(R.id.head_txt_title)).getText().toString());
		type(login, R.id.login_edt_user_name, "13800000002");
		type(login, R.id.login_edt_user_pass, "123456");
		click(login, R.id.login_btn_login);
		started(login, MainActivity.class);
		assertEquals("bob", Common.getUser().name);
		assertEquals(Integer.valueOf(2), session().uid);
		assertEquals("13800000002", share().getString(Common.USER_SHARE_NAME_KEY, null));
		assertEquals("123456", share().getString(Common.USER_SHARE_PASS_KEY, null));
		assertEquals(Integer.valueOf(MainActivity.TYPE_USER_LOGIN), Common.removeValue(MainActivity.TYPE_KEY));
	}

	/** A4: empty fields are said without a request; a wrong password is said and logs nobody in. */
	@Test
	public void emptyFieldsAndWrongPasswordAreSaid() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.login_edt_user_name, "13800000001");
		type(login, R.id.login_edt_user_pass, "  ");
		click(login, R.id.login_btn_login);
		assertEquals(login.getString(R.string.str_login_error_no_name_or_pass), toast());
		assertTrue(server.store.sessions.isEmpty());

		type(login, R.id.login_edt_user_pass, "654321");
		click(login, R.id.login_btn_login);
		waitFor("the refusal", () -> "密码错误".equals(toast()));
		settle(100);
		assertTrue(Common.userIsNull());
		assertNull(session().uid);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(share().getString(Common.USER_SHARE_PASS_KEY, null));
	}

	/** A5: after repeated wrong passwords the server asks for a captcha: its image shows and the typed code is sent. */
	@Test
	public void captchaShownAndSent() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		View panel = login.findViewById(R.id.login_rly_verification);
		ImageView image = login.findViewById(R.id.login_img_verification_code);
		type(login, R.id.login_edt_user_name, "13800000003");
		for (int i = 0; i < stubserver.ApiUser.WRONG_BEFORE_CAPTCHA; i++) {
			ShadowToast.reset();
			type(login, R.id.login_edt_user_pass, "wrong" + i);
			click(login, R.id.login_btn_login);
			waitFor("refusal " + i, () -> "密码错误".equals(toast()));
			assertEquals(View.GONE, panel.getVisibility());
		}
		// The next try is held back for the captcha, whose image the screen fetches and shows.
		type(login, R.id.login_edt_user_pass, "123456");
		click(login, R.id.login_btn_login);
		waitFor("the captcha", () -> panel.getVisibility() == View.VISIBLE);
		assertNotNull(image.getDrawable());
		assertEquals(100, image.getDrawable().getIntrinsicWidth());
		String first = (String) session().values.get("captcha");
		assertNotNull(first);

		// A wrong code is said and a new image comes.
		ShadowToast.reset();
		type(login, R.id.login_edt_verificaton_code, first.equals("0000") ? "1111" : "0000");
		click(login, R.id.login_btn_login);
		waitFor("the captcha refusal", () -> "验证码错误".equals(toast()));
		waitFor("a new code", () -> session().values.get("captcha") != null);
		assertTrue(Common.userIsNull());

		// The right code (as the image shows it) with the password logs in.
		type(login, R.id.login_edt_verificaton_code, (String) session().values.get("captcha"));
		click(login, R.id.login_btn_login);
		started(login, MainActivity.class);
		assertEquals("carol", Common.getUser().name);
		assertEquals(Integer.valueOf(3), session().uid);
	}

	/** A6: register in three steps from the login screen: phone, SMS code (resent), nickname and password. */
	@Test
	public void registerInThreeSteps() throws Exception {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		click(login, R.id.login_txt_register);
		Intent intent = started(login, UserRegisterActivity.class);
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class, intent).setup().get();
		TextView title = register.findViewById(R.id.head_txt_title);
		View codeStep = register.findViewById(R.id.register_rly_check_code);
		View dataStep = register.findViewById(R.id.register_lly_data);

		type(register, R.id.register_edt_user_phone, "13900000009");
		click(register, R.id.register_btn_register);
		waitFor("the code step", () -> codeStep.getVisibility() == View.VISIBLE);
		assertEquals("填写验证码", title.getText().toString());
		String firstCode = server.user.sms.get("13900000009");
		assertNotNull(firstCode);
		String firstSession = HttpKit.PHPSESSID;

		// Resend: a new registration session with a new code.
		click(register, R.id.register_txt_once);
		waitFor("a resent code", () -> !firstSession.equals(HttpKit.PHPSESSID));
		String code = server.user.sms.get("13900000009");

		type(register, R.id.register_edt_check_code, code);
		click(register, R.id.register_btn_register);
		assertEquals(View.VISIBLE, dataStep.getVisibility());
		assertEquals("填写基本资料", title.getText().toString());
		type(register, R.id.register_edt_user_name, "dave");
		type(register, R.id.register_edt_user_pass, "secret9");
		click(register, R.id.register_btn_register);
		started(register, MainActivity.class);
		assertEquals("注册成功", toast());
		assertEquals("dave", Common.getUser().name);

		Store.User dave = server.store.userByAccount("13900000009");
		assertEquals("dave", dave.name);
		assertEquals(Integer.valueOf(dave.uid), session().uid);
		// The new account logs in as the app logs in (the password is kept for login step 2).
		HttpKit.PHPSESSID = null;
		assertEquals("dave", loginAs("13900000009", "secret9").name);
	}

	/** A6: a wrong SMS code is said at the last step and creates no account. */
	@Test
	public void wrongSmsCodeIsSaid() {
		UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		type(register, R.id.register_edt_user_phone, "13900000008");
		click(register, R.id.register_btn_register);
		waitFor("the code step", () -> register.findViewById(R.id.register_rly_check_code).getVisibility() == View.VISIBLE);
		String code = server.user.sms.get("13900000008");
		type(register, R.id.register_edt_check_code, code.equals("000000") ? "111111" : "000000");
		click(register, R.id.register_btn_register);
		type(register, R.id.register_edt_user_name, "erin");
		type(register, R.id.register_edt_user_pass, "secret8");
		click(register, R.id.register_btn_register);
		waitFor("the refusal", () -> "验证码错误".equals(toast()));
		assertNull(server.store.userByAccount("13900000008"));
		assertNull(shadowOf(register).getNextStartedActivity());
		assertTrue(Common.userIsNull());
	}
}
