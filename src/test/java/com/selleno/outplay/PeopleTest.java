package com.selleno.outplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** People: search, known players, friends, friend picker (jobs A9-A12). */
public class PeopleTest extends AppTestCase {
	private final List<ActivityController<?>> started = new ArrayList<>();

	@After
	public void closeScreens() {
		for (ActivityController<?> controller : started) {
			controller.pause().stop().destroy();
		}
	}

	<T extends Activity> T start(Class<T> type) {
		ActivityController<T> controller = Robolectric.buildActivity(type, new Intent()).setup();
		started.add(controller);
		return controller.get();
	}

	static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The shown row whose title is the given text. */
	static View row(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.item_friends_txt_title);
			if (text != null && text.getText().toString().equals(title)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + title);
	}

	/** A finger's tap, and the time the list takes to see it as a click. */
	static void tap(View view) {
		touch(view);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	@Test
	public void searchPagesAndOpensDorms() throws Exception {
		loginAs("13800000001", "123456");
		UserSearchActivity search = start(UserSearchActivity.class);
		ListView list = search.findViewById(R.id.list);
		((EditText) search.findViewById(R.id.user_search_edt_search)).setText("player");
		tap(search.findViewById(R.id.user_search_img_search));
		waitFor("first page", () -> rows(list) == 20);
		list.setSelection(19);
		waitFor("second page", () -> rows(list) == 22);

		list.setSelection(0);
		settle(100);
		tap(row(list, "player02-体育1班"));
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(BedroomFriendsPagerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(102, Common.getValue("data"));
		assertEquals(false, Common.getValue("iscare"));
	}
}
