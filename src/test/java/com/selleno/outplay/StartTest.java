/*
 * Launches the app through LoadingActivity into MainActivity and checks the start state, the tab
 * bar with its two headers, the login prompts, the app-wide events and the double Back exit.
 * launch is the shared entry that other test classes reuse, and each test runs after freshProcess
 * has emptied AbstractActivity's static screen list. Tab and header state are read through
 * mNavigation and view visibility, started screens through Robolectric's queue of started intents.
 * MainActivity takes events two ways: a broadcast carrying a TYPE_KEY extra, or a TYPE_KEY value
 * put in Common that is consumed on resume.
 */
package com.selleno.outplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.baseprojct.interf.AbstractActivity;
import com.selleno.outplay.fragment.BedRoomFragment;
import com.selleno.outplay.fragment.SchoolFragment;
import com.selleno.outplay.widget.DialogYesNo;

/** The start and the main screen (jobs A1, A3). */
public class StartTest extends AppTestCase {

	/**
	 * A new process starts with no recorded screens: the static list of AbstractActivity outlives a test
	 * under Robolectric (whose screens are never destroyed), so it is emptied here.
	 */
	@Before
	public void freshProcess() throws Exception {
		// setAccessible lets the test reach the field whatever its access; being static, it is
		// read with a null instance.
		java.lang.reflect.Field stack = AbstractActivity.class.getDeclaredField("STACK_ACTIVITY");
		stack.setAccessible(true);
		((java.util.List<?>) stack.get(null)).clear();
	}

	/** Starts the app from its launcher and follows LoadingActivity to the main screen. */
	static ActivityController<MainActivity> launch() {
		// A launcher intent, as the home screen sends it, so LoadingActivity takes its normal
		// start path.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
		// peek leaves the intent queued, so the same intent can be taken below to build
		// MainActivity with whatever extras LoadingActivity put in it.
		waitFor("MainActivity to be started", () -> {
			Intent next = shadowOf(loading).peekNextStartedActivity();
			return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
		});
		// LoadingActivity must have finished itself once it handed over.
		assertTrue(loading.isFinishing());
		ActivityController<MainActivity> main = Robolectric
				.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity()).setup();
		// Lets the main screen's first loads run before callers inspect it.
		settle(300);
		return main;
	}

	/**
	 * Takes the next started intent off the queue and fails the test if nothing was started;
	 * nextName gives its class name.
	 */
	static Intent next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull("a started screen", intent);
		return intent;
	}

	static String nextName(Activity activity) {
		return next(activity).getComponent().getClassName();
	}

	static TextView title(MainActivity main) {
		return (TextView) main.findViewById(R.id.outplay_txt_title);
	}

	static View search(MainActivity main) {
		return main.findViewById(R.id.outplay_img_search);
	}

	@Test
	public void launcherWithoutAccountStartsPushAndOpensSchoolTab() {
		MainActivity main = launch().get();

		SharedPreferences share = Common.getShare(main);
		// Even without an account the launch stores a push channel and a user id, but leaves the
		// bind flag false.
		assertNotNull("push channel stored", share.getString(Common.SHARE_KEY_CHANNEL_ID, null));
		assertNotNull(share.getString(Common.SHARE_KEY_USER_ID, null));
		assertFalse("no user: not bound", share.getBoolean(Common.SHARE_KEY_IS_BIND, false));

		// Index 0 is the school tab, selected by default with its fragment visible.
		assertEquals(0, main.mNavigation.getNowIndex());
		View school = main.findViewById(R.id.main_lly_navigation_school);
		assertTrue(school.findViewById(R.id.main_txt_navigation_title).isSelected());
		assertEquals("学校", ((TextView) school.findViewById(R.id.main_txt_navigation_title)).getText().toString());
		SchoolFragment fragment = (SchoolFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_lly_content);
		assertTrue(fragment.isVisible());
		assertEquals(main.getString(R.string.app_name), title(main).getText().toString());
		// On the school tab the search icon is invisible rather than gone, and the user header
		// shows while the activities header is gone.
		assertEquals(View.INVISIBLE, search(main).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_rly_head_user).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_rly_head_activities).getVisibility());
	}

	/**
	 * performClick returns true only when a click listener is set, so the assertion also proves
	 * the view is wired; settle lets the click's effects run.
	 */
	static void click(MainActivity main, int id) {
		assertTrue(main.findViewById(id).performClick());
		settle(100);
	}

	/**
	 * Tab 2 swaps the user header for the activities header; title and search icon live in the
	 * user header, so for tab 2 the title and search arguments are ignored.
	 */
	static void assertHeader(MainActivity main, int tab, String title, int search) {
		assertEquals(tab, main.mNavigation.getNowIndex());
		boolean activities = tab == 2;
		assertEquals(activities ? View.GONE : View.VISIBLE, main.findViewById(R.id.main_rly_head_user).getVisibility());
		assertEquals(activities ? View.VISIBLE : View.GONE, main.findViewById(R.id.main_rly_head_activities).getVisibility());
		if (!activities) {
			assertEquals(title, title(main).getText().toString());
			assertEquals(search, search(main).getVisibility());
		}
	}

	@Test
	public void loggedOutTabsAskForLoginOnDormAndSwapHeaders() {
		MainActivity main = launch().get();
		String app = main.getString(R.string.app_name);

		// Logged out, the dorm tab does not switch: a yes/no dialog asks about login and the
		// header stays on tab 0.
		click(main, R.id.main_lly_navigation_bedroom);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogYesNo && dialog.isShowing());
		assertEquals("是否前往登录", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
		assertHeader(main, 0, app, View.INVISIBLE);
		// Cancel closes the dialog and starts nothing; the second try confirms and must start
		// UserLoginActivity.
		dialog.findViewById(R.id.dialog_btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		click(main, R.id.main_lly_navigation_bedroom);
		dialog.findViewById(R.id.dialog_btn_sure).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(UserLoginActivity.class.getName(), nextName(main));

		// The activities tab opens without login; its fragment is in place with its choice label
		// selected.
		click(main, R.id.main_lly_navigation_active);
		assertHeader(main, 2, null, 0);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_lly_content) != null);
		assertTrue(main.findViewById(R.id.activities_list_txt_choice).isSelected());
		click(main, R.id.main_lly_navigation_school);
		assertHeader(main, 0, app, View.INVISIBLE);

		// Tapping the avatar while logged out also leads to login.
		click(main, R.id.outplay_img_head);
		assertEquals(UserLoginActivity.class.getName(), nextName(main));
	}

	@Test
	public void loggedInDormTabSearchAndOwnProfile() throws Exception {
		// Logged in before the launch, the dorm tab opens with no dialog and a visible search icon
		// that starts UserSearchActivity.
		loginAs("13800000001", "123456");
		MainActivity main = launch().get();

		click(main, R.id.main_lly_navigation_bedroom);
		assertNull(ShadowDialog.getLatestDialog());
		assertHeader(main, 1, "我的寝室", View.VISIBLE);
		click(main, R.id.outplay_img_search);
		assertEquals(UserSearchActivity.class.getName(), nextName(main));
		click(main, R.id.main_lly_navigation_active);
		assertHeader(main, 2, null, 0);
		click(main, R.id.main_lly_navigation_bedroom);
		assertHeader(main, 1, "我的寝室", View.VISIBLE);
		click(main, R.id.main_lly_navigation_school);
		assertHeader(main, 0, main.getString(R.string.app_name), View.INVISIBLE);

		click(main, R.id.outplay_img_head);
		// Logged in, the avatar opens the own profile, and the parent of the fling view is handed
		// over through Common under gropView, compared by identity.
		assertEquals(UserDataActivity.class.getName(), nextName(main));
		assertTrue(Common.getValue("gropView") == main.findViewById(R.id.fling).getParent());
	}

	/**
	 * Sends the app-wide broadcast with an event type and lets the receiver run.
	 */
	static void broadcast(MainActivity main, int type) {
		main.sendBroadcast(new Intent(MainActivity.BROADCAST_MAIN).putExtra(MainActivity.TYPE_KEY, type));
		settle(100);
	}

	/**
	 * Puts an event into Common, then pauses and resumes the screen so it reads it; the value must
	 * be gone afterwards, so it is handled only once.
	 */
	static void queue(ActivityController<MainActivity> controller, int type) {
		Common.putValue(MainActivity.TYPE_KEY, type);
		controller.pause().resume();
		settle(100);
		assertNull("read once", Common.getValue(MainActivity.TYPE_KEY));
	}

	/**
	 * The resource id the avatar drawable was created from, which tells the default image apart
	 * from a loaded one.
	 */
	static int avatar(MainActivity main) {
		return shadowOf(((ImageView) main.findViewById(R.id.outplay_img_head)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void appWideEventsByBroadcastAndQueuedValue() throws Exception {
		loginAs("13800000001", "123456");
		ActivityController<MainActivity> controller = launch();
		MainActivity main = controller.get();
		String app = main.getString(R.string.app_name);

		queue(controller, MainActivity.TYPE_GOING_BEDROOM);
		assertHeader(main, 1, "我的寝室", View.VISIBLE);
		BedRoomFragment dorm = (BedRoomFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_lly_content);
		TextView plate = (TextView) dorm.getView().findViewById(R.id.bedroom_txt_doorplate);
		// Going to the dorm by queued value loads the door plate from the server.
		waitFor("door plate", () -> "301 快乐之家".equals(plate.getText().toString()));

		// logout
		Common.getEditor(main).putBoolean(Common.SHARE_KEY_IS_BIND, true).commit();
		// The bind flag was set true just before, so its reset to false by the logout can be seen;
		// the logout also clears the user and session id, restores the default avatar and empties
		// the door plate.
		broadcast(main, MainActivity.TYPE_USER_CANCELLATION);
		assertTrue(Common.userIsNull());
		assertNull(com.example.baseprojct.util.HttpKit.PHPSESSID);
		assertFalse(Common.getShare(main).getBoolean(Common.SHARE_KEY_IS_BIND, true));
		assertEquals(R.drawable.icon_defualt_user_head, avatar(main));
		assertEquals("", plate.getText().toString());

		// back on the main screen logged out: the dorm tab falls back to the school tab, header too
		controller.pause().resume();
		settle(100);
		assertHeader(main, 0, app, View.INVISIBLE);

		// login: the dorm fragment reloads and the avatar is loaded
		loginAs("13800000001", "123456");
		// After a new login the queued login event makes the same dorm fragment reload its plate
		// and the avatar load.
		queue(controller, MainActivity.TYPE_USER_LOGIN);
		waitFor("door plate again", () -> "301 快乐之家".equals(plate.getText().toString()));
		waitFor("avatar", () -> avatar(main) != R.drawable.icon_defualt_user_head);

		// a new head image: reloaded on broadcast 0
		((ImageView) main.findViewById(R.id.outplay_img_head)).setImageResource(R.drawable.icon_defualt_user_head);
		// The avatar was reset by hand, so only the reload this broadcast triggers can change it
		// again.
		broadcast(main, MainActivity.TYPE_CHANGE_HEAD);
		waitFor("avatar reloaded", () -> avatar(main) != R.drawable.icon_defualt_user_head);

		// the dorm tab by broadcast from the school page
		broadcast(main, MainActivity.TYPE_GOING_BEDROOM);
		assertHeader(main, 1, "我的寝室", View.VISIBLE);
	}

	/** Thrown instead of ending the test JVM when the app calls System.exit. */
	static class Exit extends SecurityException {
		/**
		 * The status the app passed to System.exit, checked by the test.
		 */
		final int status;

		Exit(int status) {
			this.status = status;
		}
	}

	@Test
	public void backTwiceExits() {
		MainActivity main = launch().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first Back is consumed and only shows a toast; the screen stays open.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("请再点击一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// The second Back within 2 s closes every screen and ends the process: System.exit is stopped here.
		SecurityManager before = System.getSecurityManager();
		// Every other permission is allowed so the test keeps running; an exit throws Exit with
		// its status instead of stopping the JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
		// The finally block puts the previous manager back even when an assertion fails, so later
		// tests run without it.
		try {
			main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// Reaching this line means the second Back did not call System.exit.
			fail("no exit");
		} catch (Exit e) {
			assertEquals(0, e.status);
		} finally {
			System.setSecurityManager(before);
		}
		// The screen must also be finishing once exit has been called.
		assertTrue(main.isFinishing());
	}
}
