package com.selleno.outplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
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

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The TextView showing a text somewhere under a view. */
	private static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A finger pulling the view down from its top-left corner (beside the avatar), as a pull-to-refresh is done. */
	private static void pull(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + 10, y = at[1] + 10;
		long time = SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 20; i++) {
			root.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 20, MotionEvent.ACTION_MOVE, x, y + i * 30, 0));
		}
		root.dispatchTouchEvent(MotionEvent.obtain(time, time + 500, MotionEvent.ACTION_UP, x, y + 600, 0));
		settle(0);
	}

	/** The main screen, logged in or not, as the user sees it after the start. */
	private static ActivityController<MainActivity> main() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		settle(300);
		return main;
	}

	/** The server's session of the app's PHPSESSID. */
	private Store.Session session() {
		return server.store.sessions.get(HttpKit.PHPSESSID);
	}

	/** A2: the saved account and password log in at start and the main screen opens logged in. */
	@Test
	public void autoLoginAtStartLandsOnMainLoggedIn() {
		share().edit().putString(Common.USER_SHARE_NAME_KEY, "13800000001")
				.putString(Common.USER_SHARE_PASS_KEY, saved("123456")).commit();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent intent = started(loading, MainActivity.class);
		assertEquals("alice", Common.getUser().name);
		assertEquals(Integer.valueOf(1), session().uid);
		assertEquals(saved("123456"), share().getString(Common.USER_SHARE_PASS_KEY, null));
		// The main screen shows the user's avatar (the queued login event).
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		ImageView head = main.findViewById(R.id.outplay_img_head);
		waitFor("the avatar", () -> shadowOf(head.getDrawable()).getCreatedFromResId() == -1);
		assertNull(Common.getValue(MainActivity.TYPE_KEY));
	}

	/** A2: a saved password the server rejects still leaves the splash for the main screen, logged out. */
	@Test
	public void rejectedSavedPasswordReachesMainLoggedOut() {
		share().edit().putString(Common.USER_SHARE_NAME_KEY, "13800000001")
				.putString(Common.USER_SHARE_PASS_KEY, saved("changed")).commit();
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
		ActivityController<MainActivity> main = main();
		click(main.get(), R.id.outplay_img_head);
		Intent intent = started(main.get(), UserLoginActivity.class);
		main.pause().stop();
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();
		assertEquals("登录", text(login, R.id.head_txt_title));
		type(login, R.id.login_edt_user_name, "13800000002");
		type(login, R.id.login_edt_user_pass, "123456");
		click(login, R.id.login_btn_login);
		intent = started(login, MainActivity.class);
		assertEquals("bob", Common.getUser().name);
		assertEquals(Integer.valueOf(2), session().uid);
		assertEquals("13800000002", share().getString(Common.USER_SHARE_NAME_KEY, null));
		assertEquals(saved("123456"), share().getString(Common.USER_SHARE_PASS_KEY, null));
		// Back on the main screen (singleTask): the queued login event shows bob's avatar.
		main.newIntent(intent).restart().resume();
		ImageView head = main.get().findViewById(R.id.outplay_img_head);
		waitFor("the avatar", () -> shadowOf(head.getDrawable()).getCreatedFromResId() == -1);
		// The next time the login screen opens, the account is filled in.
		login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		assertEquals("13800000002", text(login, R.id.login_edt_user_name));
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

	/** A6: a wrong SMS code is said at the last step and creates no account; a retry with the right one registers. */
	@Test
	public void wrongSmsCodeIsSaidThenARetryRegisters() {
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

		click(register, R.id.head_img_back);
		type(register, R.id.register_edt_check_code, code);
		click(register, R.id.register_btn_register);
		click(register, R.id.register_btn_register);
		started(register, MainActivity.class);
		assertEquals("erin", server.store.userByAccount("13900000008").name);
	}

	/** A7: the own profile opened from the main screen's avatar: shown, reloaded, edited (birthday, tags, avatar) and saved. */
	@Test
	public void profileShownReloadedEditedAndSaved() throws Exception {
		Store.User alice = server.store.user(1);
		alice.like_tag.addAll(Arrays.asList(20, 25));
		loginAs("13800000001", "123456");
		ActivityController<MainActivity> main = main();
		click(main.get(), R.id.outplay_img_head);
		Intent intent = started(main.get(), UserDataActivity.class);
		UserDataActivity data = Robolectric.buildActivity(UserDataActivity.class, intent).setup().get();
		settle(200);
		GridView tags = data.findViewById(R.id.data_gv_tag);
		assertEquals("alice-个人资料", text(data, R.id.head_txt_title));
		assertEquals("alice", text(data, R.id.data_edt_nickname));
		assertEquals("3号楼", text(data, R.id.data_edt_address));
		assertEquals("计算机1班", text(data, R.id.data_edt_class));
		assertEquals(R.id.data_rbt_girl, ((RadioGroup) data.findViewById(R.id.data_rgp_sex)).getCheckedRadioButtonId());
		assertEquals(3, tags.getCount());// two tags and "+"

		// Pull to reload, twice: the server's profile (changed meanwhile) shows, each tag once. Before
		// the second, the session runs out: the app logs in again silently (5401) and asks again.
		for (String addr : new String[] { "5号楼", "6号楼" }) {
			alice.addr = addr;
			if (addr.equals("6号楼")) {
				server.store.sessions.clear();
			}
			pull(data.findViewById(R.id.scrollView));
			waitFor("the reload", () -> addr.equals(text(data, R.id.data_edt_address)));
			assertEquals(3, tags.getCount());
		}
		assertEquals("篮球", ((TextView) tags.getAdapter().getView(0, null, tags)).getText().toString());

		// Edit: nickname, sex, birthday in the picker.
		type(data, R.id.data_edt_nickname, "alice2");
		data.findViewById(R.id.data_rbt_boy).performClick();
		click(data, R.id.data_edt_birthday);
		android.app.Dialog picker = ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(com.example.baseproject.R.id.date_picture_date)).updateDate(1995, 6, 15);
		picker.findViewById(com.example.baseproject.R.id.date_picture_sure).performClick();
		assertTrue(text(data, R.id.data_edt_birthday).startsWith("1995-7-15 "));

		// Tags: "+" opens the label dialog; a picked label joins the user's tags.
		find(tags, "+").performClick();
		android.app.Dialog labels = ShadowDialog.getLatestDialog();
		waitFor("the labels", () -> find(labels.getWindow().getDecorView(), "跑步") != null);
		find(labels.getWindow().getDecorView(), "跑步").performClick();
		labels.findViewById(R.id.activities_btn_sure).performClick();
		settle(0);
		assertEquals(4, tags.getCount());

		// Avatar: gallery, then the crop, as the system answers them.
		click(data, R.id.data_img_head);
		ShadowDialog.getLatestDialog().findViewById(com.example.baseproject.R.id.select_btn_gallery).performClick();
		Intent pick = shadowOf(data).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(data).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(data).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", ((Intent) crop.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		Bitmap cropped = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFF3366CC);
		shadowOf(data).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

		click(data, R.id.data_btn_save);
		waitFor("the save", data::isFinishing);
		assertEquals("alice2", alice.name);
		assertEquals(1, alice.gender);
		assertTrue(alice.birthday.startsWith("1995-7-15 "));
		assertEquals(Arrays.asList(21, 20, 25), alice.like_tag);
		assertEquals("6号楼", alice.addr);
		// The avatar was uploaded first and is served under img_url.
		assertTrue(alice.face_url, alice.face_url.startsWith("upload/"));
		assertEquals(alice.face_url, Common.getUser().face_url);
		byte[] served;
		try (InputStream in = new URL(data.getString(R.string.img_url) + alice.face_url).openStream()) {
			served = in.readAllBytes();
		}
		assertTrue(Arrays.equals(server.store.files.get(alice.face_url), served));
		assertTrue(served.length > 0);
	}

	/** A8: log out from the profile: the main screen is reset to logged out and the login screen opens. */
	@Test
	public void logOutFromProfileResetsMainScreen() throws Exception {
		loginAs("13800000001", "123456");
		ActivityController<MainActivity> main = main();
		ImageView head = main.get().findViewById(R.id.outplay_img_head);
		waitFor("the avatar", () -> shadowOf(head.getDrawable()).getCreatedFromResId() == -1);
		click(main.get(), R.id.outplay_img_head);
		Intent intent = started(main.get(), UserDataActivity.class);
		main.pause().stop();
		UserDataActivity data = Robolectric.buildActivity(UserDataActivity.class, intent).setup().get();
		click(data, R.id.data_btn_cancellation);
		started(data, UserLoginActivity.class);
		assertTrue(data.isFinishing());
		settle(100);
		assertTrue(Common.userIsNull());
		assertNull(HttpKit.PHPSESSID);
		assertEquals(R.drawable.icon_defualt_user_head, shadowOf(head.getDrawable()).getCreatedFromResId());
		// Logged out, the avatar leads to the login screen again.
		main.restart().resume();
		click(main.get(), R.id.outplay_img_head);
		started(main.get(), UserLoginActivity.class);
	}
}
