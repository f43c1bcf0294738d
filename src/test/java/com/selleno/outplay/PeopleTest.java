package com.selleno.outplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;


import stubserver.Store;

/** People: search, known players, friends in the dorm tab, friend picker (jobs A9-A12). */
@Config(qualifiers = "h800dp")
public class PeopleTest extends AppTestCase {
	/** Alice logged in on the main screen. */
	MainActivity main() throws Exception {
		loginAs("13800000001", "123456");
		MainActivity main = start(MainActivity.class, new Intent());
		settle(200);
		return main;
	}

	/** The screen the last one started, as the system would open it. */
	<T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return start(type, next);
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

	static boolean chosen(View row) {
		return row.getBackground() instanceof ColorDrawable && ((ColorDrawable) row.getBackground())
				.getColor() == row.getResources().getColor(R.color.color_main_press, null);
	}



	/** The screen opened the dorm of that user (what BedroomFriendsPagerActivity reads). */
	static void assertOpensDorm(Activity from, int uid, boolean care) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(BedroomFriendsPagerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(uid, Common.getValue("data"));
		assertEquals(care, Common.getValue("iscare"));
	}


	/** A9: the search icon of the dorm tab; "player" gives 22 users in two pages; rows open dorms. */
	@Test
	public void searchPagesAndOpensDorms() throws Exception {
		MainActivity main = main();
		touch(main.findViewById(R.id.main_lly_navigation_bedroom));
		settle(200);
		touch(main.findViewById(R.id.outplay_img_search));
		UserSearchActivity search = follow(main, UserSearchActivity.class);
		ListView list = search.findViewById(R.id.list);
		EditText key = search.findViewById(R.id.user_search_edt_search);
		key.setText("player");
		tap(search.findViewById(R.id.user_search_img_search));
		waitFor("first page", () -> rows(list) == 20);
		list.setSelection(19);
		waitFor("second page", () -> rows(list) == 22);

		list.setSelection(0);
		settle(100);
		tap(row(list, "player02-体育1班"));
		assertOpensDorm(search, 102, false);
		key.setText("alice");
		tap(search.findViewById(R.id.user_search_img_search));
		waitFor("own row", () -> rows(list) == 1);
		tap(row(list, "alice-计算机1班"));
		assertEquals(MainActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		assertEquals(3, Common.getValue("mainActivity_key"));
	}

	/** A10: the school page's "more" of the known players: 24 in two pages; a row opens that dorm. */
	@Test
	public void knownPlayersFromSchoolPage() throws Exception {
		MainActivity main = main();
		touch(main.findViewById(R.id.school_knowing_txt_more));
		UserFriendsList known = follow(main, UserFriendsList.class);
		ListView list = known.findViewById(R.id.list);
		waitFor("first page", () -> rows(list) == 20);
		assertEquals("知名玩友", ((TextView) known.findViewById(R.id.head_txt_title)).getText().toString());
		list.setSelection(19);
		waitFor("second page", () -> rows(list) == 24);
		list.setSelection(0);
		settle(100);
		tap(row(list, "bob-计算机1班"));
		assertOpensDorm(known, 2, false);
	}

	/** A11: friends in the dorm tab; a row opens the friend's dorm; swiped buttons invite and chat. */
	@Test
	public void friendsInDormTab() throws Exception {
		MainActivity main = main();
		touch(main.findViewById(R.id.main_lly_navigation_bedroom));
		ListView list = main.findViewById(R.id.list);
		waitFor("friends", () -> rows(list) == 2 && list.getChildCount() > 2);
		tap(row(list, "carol-数学2班"));
		assertOpensDorm(main, 3, true);

		View bob = row(list, "bob-计算机1班");
		IntentForResult choose = invite(main, bob);
		assertEquals(0, bob.getScrollX());
		ActivitiesListActivity activities = chooseFirst(choose);
		int aid = (Integer) Common.getValue("aid");
		shadowOf(main).receiveResult(choose.intent, shadowOf(activities).getResultCode(), null);
		waitFor("invited", () -> "邀请成功".equals(ShadowToast.getTextOfLatestToast()));
		Store.Dynamic invitation = server.store.dynamics.get(server.store.dynamics.size() - 1);
		assertEquals(2, invitation.uid);
		assertEquals(1000, invitation.type);
		assertEquals(String.valueOf(aid), invitation.handle);

		drag(bob, 0.8f, 0.5f, -300, 0);
		waitFor("buttons shown again", () -> bob.getScrollX() == 160);
		tap(bob.findViewById(R.id.item_friends_txt_chat));
		assertEquals(UserChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent()
				.getClassName());
		assertEquals(2, Common.getValue(UserChatActivity.KEY_CHAT_FRIEND_ID));
		assertEquals("bob", Common.getValue(UserChatActivity.KEY_CHAT_FRIEND_NAME));

		// A friend made meanwhile shows after a pull.
		frames(bob, 600);
		server.store.user(1).friends.add(101);
		drag(list, 0.5f, 0.1f, 0, 300);
		waitFor("pulled", () -> rows(list) == 3);
	}

	/** Swipes a friend's row and taps its invite button: the activity list opens to choose from. */
	IntentForResult invite(MainActivity main, View friend) {
		drag(friend, 0.8f, 0.5f, -300, 0);
		waitFor("buttons shown", () -> friend.getScrollX() == 160);
		assertNull(shadowOf(main).getNextStartedActivity());
		tap(friend.findViewById(R.id.item_friends_txt_play));
		frames(friend, 600);
		IntentForResult choose = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ActivitiesListActivity.class.getName(), choose.intent.getComponent().getClassName());
		return choose;
	}

	/** The activity list opened to choose, with its first activity chosen. */
	ActivitiesListActivity chooseFirst(IntentForResult choose) {
		ActivitiesListActivity activities = start(ActivitiesListActivity.class, choose.intent);
		ListView list = activities.findViewById(R.id.list);
		waitFor("activities", () -> rows(list) > 0 && list.getChildCount() > 1);
		tap(list.getChildAt(1));
		assertTrue(activities.isFinishing());
		return activities;
	}

	/** An invitation to an activity gone meanwhile is refused, and the refusal is said. */
	@Test
	public void invitationRefused() throws Exception {
		MainActivity main = main();
		touch(main.findViewById(R.id.main_lly_navigation_bedroom));
		ListView list = main.findViewById(R.id.list);
		waitFor("friends", () -> rows(list) == 2 && list.getChildCount() > 2);
		IntentForResult choose = invite(main, row(list, "carol-数学2班"));
		ActivitiesListActivity activities = chooseFirst(choose);
		server.store.activities.remove(Common.getValue("aid"));
		int dynamics = server.store.dynamics.size();
		shadowOf(main).receiveResult(choose.intent, shadowOf(activities).getResultCode(), null);
		waitFor("refused", () -> "活动不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(dynamics, server.store.dynamics.size());
	}

	/** A key nobody's name holds empties the list. */
	@Test
	public void searchWithoutMatches() throws Exception {
		loginAs("13800000001", "123456");
		UserSearchActivity search = start(UserSearchActivity.class, new Intent());
		ListView list = search.findViewById(R.id.list);
		EditText key = search.findViewById(R.id.user_search_edt_search);
		key.setText("bo");
		tap(search.findViewById(R.id.user_search_img_search));
		waitFor("bob", () -> rows(list) == 1);
		key.setText("nobody");
		tap(search.findViewById(R.id.user_search_img_search));
		waitFor("none", () -> rows(list) == 0);
	}

	/** A12: the friend picker of a new activity shows the current choice, toggles it and hands it back, closed by its back button or its swipe. */
	@Test
	public void friendPicker() throws Exception {
		loginAs("13800000001", "123456");
		ActivitiesCreateActivitiy create = start(ActivitiesCreateActivitiy.class, new Intent());
		for (int round = 0; round < 2; round++) {
			touch(create.findViewById(R.id.activities_create_img_add_friends));
			IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
			UserFriendsList picker = start(UserFriendsList.class, pick.intent);
			ListView list = picker.findViewById(R.id.list);
			waitFor("friends", () -> rows(list) == 2 && list.getChildCount() > 2);
			if (round == 0) {
				tap(row(list, "bob-计算机1班"));
			} else {
				assertTrue(chosen(row(list, "bob-计算机1班")));
				assertFalse(chosen(row(list, "carol-数学2班")));
				tap(row(list, "carol-数学2班"));
				tap(row(list, "bob-计算机1班"));
				assertTrue(chosen(row(list, "carol-数学2班")));
				assertFalse(chosen(row(list, "bob-计算机1班")));
			}
			if (round == 0) {
				touch(picker.findViewById(R.id.head_img_back));
			} else {
				drag(list, 0.05f, 0.5f, list.getWidth() * 0.9f, 20);
			}
			assertTrue(picker.isFinishing());
			shadowOf(create).receiveResult(pick.intent, shadowOf(picker).getResultCode(), null);
			settle(100);
		}
		LinearLayout friends = create.findViewById(R.id.activities_create_lly_friend);
		assertEquals(1, friends.getChildCount());
		assertEquals("carol", ((TextView) friends.getChildAt(0).findViewById(R.id.school_activities_txt_title))
				.getText().toString());
	}

	/** One's own face among the school page's famous players goes to one's own dorm tab, whatever the id. */
	@Test
	public void ownFaceOnSchoolPage() throws Exception {
		Store.User eve = new Store.User();
		eve.uid = 300;
		eve.account = "13800000300";
		eve.password = server.store.user(1).password;
		eve.name = "eve";
		eve.home = 700;
		server.store.users.values().forEach(user -> user.famous = false);
		eve.famous = true;
		server.store.users.put(eve.uid, eve);
		loginAs("13800000300", "123456");
		MainActivity main = start(MainActivity.class, new Intent());
		LinearLayout famous = main.findViewById(R.id.school_lly_knowing);
		waitFor("famous players", () -> famous.getChildCount() == 1);
		tap(famous.getChildAt(0).findViewById(R.id.school_activities_img));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("我的寝室", ((TextView) main.findViewById(R.id.outplay_txt_title)).getText().toString());
	}
}
