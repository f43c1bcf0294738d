/*
 * Drives another user's dorm screen with Robolectric against the stub server's in-memory store.
 * Each test seeds or changes server.store. It then opens BedroomFriendsPagerActivity in one of two
 * ways: from the intent a tapped roommate row started, or by putting the user id and follow flag
 * into Common first. waitFor polls until the asynchronous answers reach the views, and the checks
 * cover both the views and the store. The helpers read text by view id, reach the pager's current
 * page, and count list rows without header or footer views. Login, the main-screen path, row and
 * toast come from DormTest.
 */
package com.selleno.outplay;

import static com.selleno.outplay.DormTest.row;
import static com.selleno.outplay.DormTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selleno.outplay.fragment.FriendsFragment;

import stubserver.Store;

/** Another user's dorm (A19): home page, follow, invitation, and the pages by tabs and by swiping. */
@Config(qualifiers = "w360dp-h720dp")
public class DormFriendTest extends AppTestCase {

	/**
	 * Adds an activity to the stub store under the store's next id and returns it. Address, begin
	 * time and create time are fixed, so any order the screens show among activities made here
	 * cannot come from those times.
	 */
	private Store.Activity activity(int creator, String name, Integer... members) {
		Store.Activity activity = new Store.Activity();
		activity.id = server.store.nextId();
		activity.creator = creator;
		activity.name = name;
		activity.addr = "操场";
		activity.begin_time = "2014-10-20 15:00:00";
		activity.create_time = "2014-10-01 10:00:00";
		activity.members.addAll(java.util.Arrays.asList(members));
		server.store.activities.put(activity.id, activity);
		return activity;
	}

	/** Opens the dorm of uid as a caller that does not know whether it is followed (a famous user's face). */
	private static BedroomFriendsPagerActivity openAsCaller(int uid) {
		// Common is filled before the screen is built: the user id first, then the follow flag
		// under the key iscare. Both must be in place before setup runs the screen's creation.
		Common.putValue(Integer.valueOf(uid));
		Common.putValue("iscare", Boolean.FALSE);
		return Robolectric.buildActivity(BedroomFriendsPagerActivity.class).setup().get();
	}

	private static String text(Activity screen, int id) {
		// Searching from the decor view also finds ids inside fragments and pager pages, not only
		// in the activity's own layout.
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A view of the pager's current page. */
	private static View onPage(ViewPager pager, int id) {
		// Relies on getItem for the current index returning the fragment already attached there,
		// whose view exists once its page has been shown. The tests call this only after switching
		// to the page and letting frames run.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(id);
	}

	private static int rows(ListView list) {
		// Counts data rows only, since the adapter count includes header and footer views. For
		// example, one pull header, two items and no footer give a count of 3, and this returns 2.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void friendsDormHomeFollowInviteAndPages() throws Exception {
		// User 2 creates the first activity and is a member of the second. The third is user 3's
		// alone, so it must stay off user 2's activities page.
		Store.Activity run = activity(2, "晨跑");
		Store.Activity ball = activity(3, "篮球赛", 2);
		activity(3, "画展");

		// From the own dorm's roommates tab, a tap on bob opens his dorm.
		MainActivity main = DormTest.openDorm();
		ListView friends = (ListView) DormTest.inFragment(main, FriendsFragment.class, R.id.list);
		// row returns null for items not yet laid out, so the wait also requires the second row's
		// view to exist.
		waitFor("friends", () -> rows(friends) == 2 && row(friends, 1) != null);
		// The order of the two roommate rows is not relied on; the row whose title starts with bob
		// is the one tapped.
		int bobRow = text(row(friends, 0), R.id.item_friends_txt_title).startsWith("bob") ? 0 : 1;
		tap(row(friends, bobRow));
		// The tap only records the start in the shadow. The dorm is then built from that same
		// intent, so it receives what the list handed over.
		Intent started = shadowOf(main).getNextStartedActivity();
		BedroomFriendsPagerActivity dorm = Robolectric.buildActivity(BedroomFriendsPagerActivity.class, started)
				.setup().get();
		waitFor("bob's profile", () -> "bob的寝室".equals(text(dorm, R.id.head_txt_title)));
		assertEquals("301 快乐之家", text(dorm, R.id.bedroom_txt_doorplate));
		assertEquals("2", text(dorm, R.id.bedroom_txt_living));
		assertEquals("bob 3号楼", text(dorm, R.id.friends_home_txt_address));
		assertEquals("跑步", text(dorm, R.id.friend_home_txt_hint));
		assertEquals("暂无兴趣", text(dorm, R.id.friend_home_txt_hint_label));
		TextView care = (TextView) dorm.findViewById(R.id.friends_home_btn_care);
		assertEquals("取消关注", care.getText().toString());

		// Unfollow (the same request follows again, at the end).
		touch(care);
		waitFor("unfollowed", () -> "邀请入住".equals(care.getText().toString()));
		assertEquals("取消关注成功", toast());
		// The store is checked too, not only the label: user 1's friends set no longer holds 2.
		assertFalse(server.store.user(1).friends.contains(2));

		// Invite bob to an activity chosen in the activity list.
		touch(dorm.findViewById(R.id.friends_home_btn_play));
		// The play button starts the activity chooser for a result, and the chooser is then built
		// from that recorded intent.
		ShadowActivity.IntentForResult forResult = shadowOf(dorm).getNextStartedActivityForResult();
		assertEquals(ActivitiesListActivity.class.getName(), forResult.intent.getComponent().getClassName());
		ActivitiesListActivity choose = Robolectric.buildActivity(ActivitiesListActivity.class, forResult.intent)
				.setup().get();
		ListView activities = (ListView) choose.findViewById(R.id.list);
		waitFor("activities to choose", () -> rows(activities) > 0 && row(activities, 0) != null);
		String chosen = text(row(activities, 0), R.id.item_activities_txt_title);
		// The first stored activity carrying the chosen name gives the id, so this relies on the
		// seeded names being distinct.
		int chosenId = server.store.activities.values().stream().filter(a -> a.name.equals(chosen)).findFirst().get().id;
		tap(row(activities, 0));
		assertTrue(choose.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		// Robolectric does not deliver the chooser's result by itself. receiveResult passes its
		// code and intent back to the dorm, which then sends the invitation.
		shadowOf(dorm).receiveResult(forResult.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		waitFor("invited", () -> "邀请成功".equals(toast()));
		// The invitation is a dynamic for user 2 whose type lies in 1000–1999 (type / 1000 == 1,
		// e.g. 1000 or 1001) and whose handle is the chosen id as text.
		assertTrue(server.store.dynamics.stream().anyMatch(d -> d.uid == 2 && d.type / 1000 == 1
				&& String.valueOf(chosenId).equals(d.handle)));

		// Tabs and swipes go through the four pages; bob's activities come newest first.
		ViewPager pager = (ViewPager) dorm.findViewById(R.id.bedroom_pager_content);
		touch(dorm.findViewById(R.id.bedroom_navigation_two));
		// Gives the pager time to finish the switch before its current item is read.
		frames(pager, 1000);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(dorm.findViewById(R.id.bedroom_navigation_two).findViewById(R.id.navigation_txt_title).isSelected());
		ListView bobsActivities = (ListView) onPage(pager, R.id.list);
		// Activities user 2 created or belongs to, capped at 20, the first page's size. Of the
		// three added above, two qualify.
		long bobs = server.store.activities.values().stream().filter(a -> a.creator == 2 || a.members.contains(2)).count();
		waitFor("bob's activities", () -> rows(bobsActivities) == Math.min(bobs, 20) && row(bobsActivities, 1) != null);
		// ball was added after run and so carries the larger id, which puts it on top when the
		// newest come first.
		assertEquals(ball.name, text(row(bobsActivities, 0), R.id.item_activities_txt_title));
		assertEquals(run.name, text(row(bobsActivities, 1), R.id.item_activities_txt_title));
		tap(row(bobsActivities, 0));
		assertEquals(ActivitiesDetailActivity.class.getName(),
				shadowOf(dorm).getNextStartedActivity().getComponent().getClassName());
		// The detail screen gets the activity id through Common, not through the intent.
		assertEquals(Integer.valueOf(ball.id), Common.getValue());

		// A drag from 90% of the width leftwards by 80% of the width, which the pager takes as a
		// swipe to the next page.
		drag(pager, 0.9f, 0.5f, -pager.getWidth() * 0.8f, 0);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(dorm.findViewById(R.id.bedroom_navigation_three).findViewById(R.id.navigation_txt_title).isSelected());
		ListView roommates = (ListView) onPage(pager, R.id.list);
		// User 2's dorm has one other member, so the roommates page shows one row.
		waitFor("bob's roommates", () -> rows(roommates) == 1 && row(roommates, 0) != null);
		assertTrue(text(row(roommates, 0), R.id.item_friends_txt_title).startsWith("alice"));

		drag(pager, 0.9f, 0.5f, -pager.getWidth() * 0.8f, 0);
		assertEquals(3, pager.getCurrentItem());
		GridView equipment = (GridView) onPage(pager, R.id.grid);
		waitFor("equipment", () -> equipment.getChildCount() == 3);
		assertEquals("洗衣服务", ((TextView) equipment.getChildAt(0)).getText().toString());

		// Back on the home page, the button still tells the follow as it is now.
		touch(dorm.findViewById(R.id.bedroom_navigation_one));
		frames(pager, 1000);
		assertEquals(0, pager.getCurrentItem());
		// The unfollow made earlier still shows after the page changes, so the home page keeps the
		// button's state instead of resetting it.
		assertEquals("邀请入住", care.getText().toString());
		touch(care);
		waitFor("followed", () -> "取消关注".equals(care.getText().toString()));
		assertEquals("邀请入住成功", toast());
		assertTrue(server.store.user(1).friends.contains(2));
		touch(dorm.findViewById(R.id.head_img_back));
		assertTrue(dorm.isFinishing());
	}

	/** Turned, the dorm is built again from its saved state: the values it was opened with are gone by then. */
	@Test
	public void friendsDormTurned() throws Exception {
		// This test logs in by itself, since it does not go through DormTest.openDorm.
		loginAs("13800000001", "123456");
		Common.putValue(Integer.valueOf(2));
		Common.putValue("iscare", Boolean.TRUE);
		ActivityController<BedroomFriendsPagerActivity> dorm = Robolectric.buildActivity(BedroomFriendsPagerActivity.class)
				.setup();
		waitFor("bob's profile", () -> "bob的寝室".equals(text(dorm.get(), R.id.head_txt_title)));
		// recreate destroys the screen and builds a new one from its saved instance state. The
		// second wait passes only if the user id came back through that state.
		dorm.recreate();
		waitFor("bob's profile again", () -> "bob的寝室".equals(text(dorm.get(), R.id.head_txt_title)));
		assertTrue(dorm.get().mBlnIsCare);
	}

	@Test
	public void openedWithoutTheFollowAsksTheServerAndRefusalsAreSaid() throws Exception {
		loginAs("13800000001", "123456");
		// Integer.valueOf makes remove take the object 3, not index 3, so the server answers that
		// user 3 is not followed.
		server.store.user(1).friends.remove(Integer.valueOf(3));
		BedroomFriendsPagerActivity dorm = openAsCaller(3);
		waitFor("carol's profile", () -> "carol的寝室".equals(text(dorm, R.id.head_txt_title)));
		assertEquals("502", text(dorm, R.id.bedroom_txt_doorplate));
		assertEquals("1", text(dorm, R.id.bedroom_txt_living));
		TextView care = (TextView) dorm.findViewById(R.id.friends_home_btn_care);
		// The caller passed false, and the button matches the server's answer that user 3 is not
		// followed.
		assertEquals("邀请入住", care.getText().toString());
		// Her roommates' page is empty: she lives alone.
		ViewPager pager = (ViewPager) dorm.findViewById(R.id.bedroom_pager_content);
		touch(dorm.findViewById(R.id.bedroom_navigation_three));
		frames(pager, 1000);
		settle(300);
		// The page loads and shows an empty list rather than an error.
		assertEquals(0, rows((ListView) onPage(pager, R.id.list)));
		touch(dorm.findViewById(R.id.bedroom_navigation_one));
		frames(pager, 1000);

		// The user is gone from the server: following is refused and the button stays.
		server.store.users.remove(3);
		touch(care);
		waitFor("refusal", () -> "用户不存在".equals(toast()));
		assertEquals("邀请入住", care.getText().toString());
		assertFalse(server.store.user(1).friends.contains(3));

		// An invitation whose choice was cancelled sends nothing.
		int dynamics = server.store.dynamics.size();
		touch(dorm.findViewById(R.id.friends_home_btn_play));
		ShadowActivity.IntentForResult forResult = shadowOf(dorm).getNextStartedActivityForResult();
		// A cancelled result with no data intent, as a chooser closed without a choice returns.
		shadowOf(dorm).receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
		settle(300);
		assertEquals(dynamics, server.store.dynamics.size());

		// A dorm of nobody: the loading ends and the server's answer is said.
		BedroomFriendsPagerActivity nobody = openAsCaller(99);
		waitFor("refusal", () -> "用户不存在".equals(toast()));
		// The loading dialog is dismissed on the failed answer, and the title stays empty.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(nobody, R.id.head_txt_title));
	}
}
