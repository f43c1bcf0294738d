package com.selleno.outplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selleno.outplay.fragment.ActiveFragment;
import com.selleno.outplay.fragment.BedRoomFragment;
import com.selleno.outplay.fragment.SchoolFragment;
import com.selleno.outplay.widget.DialogYesNo;

/** The start and the main screen (jobs A1, A3). */
public class StartTest extends AppTestCase {

	/** Starts the app from its launcher and follows LoadingActivity to the main screen. */
	static ActivityController<MainActivity> launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
		waitFor("MainActivity to be started", () -> {
			Intent next = shadowOf(loading).peekNextStartedActivity();
			return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
		});
		assertTrue(loading.isFinishing());
		ActivityController<MainActivity> main = Robolectric
				.buildActivity(MainActivity.class, shadowOf(loading).getNextStartedActivity()).setup();
		settle(300);
		return main;
	}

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
		assertNotNull("push channel stored", share.getString(Common.SHARE_KEY_CHANNEL_ID, null));
		assertNotNull(share.getString(Common.SHARE_KEY_USER_ID, null));
		assertFalse("no user: not bound", share.getBoolean(Common.SHARE_KEY_IS_BIND, false));

		assertEquals(0, main.mNavigation.getNowIndex());
		View school = main.findViewById(R.id.main_lly_navigation_school);
		assertTrue(school.findViewById(R.id.main_txt_navigation_title).isSelected());
		assertEquals("学校", ((TextView) school.findViewById(R.id.main_txt_navigation_title)).getText().toString());
		SchoolFragment fragment = (SchoolFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_lly_content);
		assertTrue(fragment.isVisible());
		assertEquals(main.getString(R.string.app_name), title(main).getText().toString());
		assertEquals(View.INVISIBLE, search(main).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_rly_head_user).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.main_rly_head_activities).getVisibility());
	}
}
