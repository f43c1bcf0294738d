/*
 * Tests drive the activity list, the activity detail screen and the comment-list screen under
 * Robolectric, against the stub server's in-memory store. activity() and comment() write records
 * straight into server.store. open() reaches the detail the way a user would: it builds the list
 * screen, touches the row and builds the detail from the intent that touch started. Each test then
 * taps views, writes into the latest dialog with send(), and checks both what the screen shows and
 * the store's members, praises and comments lists. Values handed between screens go through
 * Common's value slots: a test puts one before a screen opens, or reads or removes one after a
 * tap.
 */
package com.selleno.outplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import stubserver.StubServer;
import stubserver.Store;

/** Activity detail (jobs A26-A29): the detail screen, joining, praise, comments and their lists. */
public class ActivityDetailTest extends AppTestCase {

	/** An activity of carol's, the next to begin, that bob joined, with comments of bob's (the last one newest). */
	private Store.Activity activity(String introduce, int comments) {
		// The activity is put into server.store.activities only after its comments are added.
		Store.Activity activity = new Store.Activity();
		activity.id = server.store.nextId();
		// Creator 3 is the user the detail screen shows as "carol".
		activity.creator = 3;
		activity.name = "周末篮球赛";
		activity.introduce = introduce;
		activity.addr = "东区球场";
		// open() expects this activity at row position 1 of the waiting list.
		activity.begin_time = "2099-01-01 09:00:00";
		activity.create_time = "2015-06-01 10:00:00";
		// Bob (uid 2) is the only member at first, so the join counter starts at "1" and shows "2"
		// once another user joins.
		activity.members.add(2);
		// Comments are numbered from 1 and appended in order, so the last is the newest. For
		// example, comments = 10 gives 评论1 to 评论10, and comments.get(9) is 评论10.
		for (int i = 1; i <= comments; i++) {
			comment(activity, 2, "评论" + i, 0);
		}
		server.store.activities.put(activity.id, activity);
		return activity;
	}

	/**
	 * Every comment has the same create_time, and pid and top_id both equal topId. The helper can
	 * therefore build only top-level comments (topId 0) or direct replies to a top comment. Tests
	 * index activity.comments by insertion order.
	 */
	private Store.Comment comment(Store.Activity activity, int uid, String content, int topId) {
		Store.Comment comment = new Store.Comment();
		comment.id = server.store.nextId();
		comment.uid = uid;
		comment.content = content;
		comment.create_time = "2015-06-02 10:00:00";
		comment.pid = topId;
		comment.top_id = topId;
		activity.comments.add(comment);
		return comment;
	}

	/** Opens the detail from its row (the first: it begins soonest) of the "waiting" list, and waits for it. */
	private ActivitiesDetailActivity open(Store.Activity activity) {
		Common.putValue(Integer.valueOf(5));// as the school page's "more" does
		Activity list = Robolectric.buildActivity(ActivitiesListActivity.class).setup().get();
		ListView rows = list.findViewById(R.id.list);
		// Row 1 is read only once the adapter holds more than two entries.
		waitFor("list", () -> rows.getAdapter().getCount() > 2);
		// The row's title is checked before the touch, so picking the wrong row fails here and not
		// on the detail screen.
		assertEquals(activity.name, text(row(rows, 1), R.id.item_activities_txt_title));
		touch(row(rows, 1));
		// Robolectric only records the started intent; the detail screen has to be built from it
		// explicitly.
		Intent next = shadowOf(list).getNextStartedActivity();
		ActivitiesDetailActivity screen = Robolectric.buildActivity(ActivitiesDetailActivity.class, next).setup().get();
		// The wait also covers the comment counter, so the detail's load must be fully applied.
		// With four seeded comments plus one more, the counter must read "5".
		waitFor("detail", () -> text(screen, R.id.activities_detail_txt_title).equals(activity.name)
				&& text(screen, R.id.comment_txt_comment).equals(String.valueOf(activity.comments.size())));
		return screen;
	}

	/**
	 * Looks the id up under an Activity, a Dialog or, in any other case, a View. The view found
	 * must be a TextView, or the cast throws.
	 */
	private static String text(Object in, int id) {
		View view = in instanceof Activity ? ((Activity) in).findViewById(id)
				: in instanceof Dialog ? ((Dialog) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/** Scrolls a view into sight, as a user does, then touches it. */
	private static void tapInSight(View view) {
		// Walks up the parents and stops at the first one whose parent is a ScrollView. Only that
		// nearest ScrollView is scrolled; with none, the view is touched where it lies.
		for (View parent = view; parent.getParent() instanceof View; parent = (View) parent.getParent()) {
			if (parent.getParent() instanceof ScrollView) {
				ScrollView scroll = (ScrollView) parent.getParent();
				Rect rect = new Rect();
				// The view's rect is mapped into the scroll view's coordinates, and the scroll
				// puts its top 40 px below the upper edge, clamped at 0. For example, a top of 500
				// scrolls to 460, and a top of 25 scrolls to 0.
				view.getDrawingRect(rect);
				scroll.offsetDescendantRectToMyCoords(view, rect);
				scroll.scrollTo(0, Math.max(0, rect.top - 40));
				// Lets the scroll and the layout it causes run before the touch lands.
				settle(50);
				break;
			}
		}
		touch(view);
	}

	/** Writes into the comment dialog the last tap opened and sends it. */
	private static void send(String content) {
		// The dialog must already be showing. After the dialog's own send control is touched, it
		// must be closed at once. That control shares its id with the detail's comment counter but
		// is looked up in the dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.comment_edt_comment)).setText(content);
		touch(dialog.findViewById(R.id.comment_txt_comment));
		assertFalse(dialog.isShowing());
	}

	private static View row(ViewGroup rows, int index) {
		if (rows instanceof ListView) {
			// getChildAt counts only the children laid out, so a list position becomes a child
			// index. For example, position 3 with position 1 first visible gives child 2. For
			// other ViewGroups the index is used as given, and the result can be null if nothing
			// is laid out there yet.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));// the next frame lays it out
			index -= ((ListView) rows).getFirstVisiblePosition();
		}
		return rows.getChildAt(index);
	}

	private static LinearLayout comments(Activity screen) {
		return screen.findViewById(R.id.activities_detail_lly_comment_list);
	}

	@Test
	public void detailShowsTheActivityAndItsPeople() throws Exception {
		// A uid of 200 lies outside the -128 to 127 range Integer.valueOf caches, so the app's uid
		// comparisons must go by value to find this user's own rows.
		Store.User dan = new Store.User();// a user whose uid is no small cached Integer
		dan.uid = 200;
		dan.account = "13800000200";
		// The store keeps the password in the same uppercase MD5 form that saved() produces.
		dan.password = Store.md5Upper("123456");
		dan.name = "dan";
		server.store.users.put(dan.uid, dan);
		// Four of bob's comments plus dan's at the next step make five, and dan's is the newest.
		Store.Activity activity = activity("带好球鞋", 4);
		activity.imgs.add("face/alice.png");
		activity.imgs.add("face/bob.png");
		// Members become bob then dan, so the join counter reads "2" and the players row lists
		// them in that order.
		activity.members.add(200);
		comment(activity, 200, "我带球", 0);
		loginAs("13800000200", "123456");
		ActivitiesDetailActivity screen = open(activity);

		assertEquals("carol", text(screen, R.id.activities_detail_txt_user));
		assertEquals("东区球场", text(screen, R.id.activities_detail_txt_address));
		// A begin_time of 2099-01-01 09:00:00 is shown as a two-digit-year date with no time.
		assertEquals("99-01-01", text(screen, R.id.activities_detail_txt_time));
		assertEquals("带好球鞋", text(screen, R.id.activities_detail_txt_content));
		assertEquals("2", text(screen, R.id.comment_txt_join));
		assertEquals("0", text(screen, R.id.comment_txt_praise));
		// Two image paths give two photo pages.
		assertEquals(2, ((ViewPager) screen.findViewById(R.id.activities_detail_photo)).getAdapter().getCount());
		LinearLayout players = screen.findViewById(R.id.activities_detail_lly_already_registration);
		assertEquals(2, players.getChildCount());
		assertEquals("dan", text(players.getChildAt(1), R.id.school_activities_txt_title));
		// the newest 3 comments, one's own deletable; "more" shows the rest in place (8 or fewer)
		assertEquals(3, comments(screen).getChildCount());
		// Dan's comment is the newest, so it sits in the first row, the only one with a visible
		// delete.
		assertEquals(":我带球", text(row(comments(screen), 0), R.id.item_comment_txt_content));
		assertEquals(View.VISIBLE, row(comments(screen), 0).findViewById(R.id.item_comment_txt_content_delete).getVisibility());
		assertEquals(View.GONE, row(comments(screen), 1).findViewById(R.id.item_comment_txt_content_delete).getVisibility());
		tapInSight(screen.findViewById(R.id.activities_detail_btn_comment_more));
		// After "more", all five comments show in place, with the oldest, 评论1, last at index 4.
		assertEquals(5, comments(screen).getChildCount());
		assertEquals(":评论1", text(row(comments(screen), 4), R.id.item_comment_txt_content));
		tapInSight(screen.findViewById(R.id.comment_txt_join));// in already: asked before leaving
		assertEquals("即将退出该活动", text(ShadowDialog.getLatestDialog(), R.id.dialog_title));
		// Dismissing the dialog leaves the membership as it was.
		ShadowDialog.getLatestDialog().dismiss();

		// a joined user opens their dorm; one's own avatar goes to one's own dorm tab
		tapInSight(players.getChildAt(0).findViewById(R.id.school_activities_img));
		// Bob's avatar starts the dorm pager and leaves bob's uid, 2, in Common's value slot.
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(BedroomFriendsPagerActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, Common.getValue());
		// The viewer's own avatar starts MainActivity instead, leaves 3 under "mainActivity_key",
		// and finishes the detail.
		tapInSight(players.getChildAt(1).findViewById(R.id.school_activities_img));
		next = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, Common.removeValue("mainActivity_key"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void withoutTextTheDescriptionIsAWebPage() throws Exception {
		// An empty introduce and no comments.
		Store.Activity activity = activity("", 0);
		ActivitiesDetailActivity screen = open(activity);
		LinearLayout content = screen.findViewById(R.id.activities_detail_lly_content);
		// The web view is the third child of the content layout.
		WebView web = (WebView) content.getChildAt(2);
		// The URL is the web_url string followed by the activity's id.
		String url = screen.getString(R.string.web_url) + activity.id;
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, screen.findViewById(R.id.activities_detail_txt_content).getVisibility());
		// The introduce is changed after the screen opened, so the fetched page reflects the store
		// at the time of the request. The angle brackets must come back escaped.
		activity.introduce = "下午 <3 点> 集合";
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("<h3>周末篮球赛</h3>") && page.contains("下午 &lt;3 点&gt; 集合"));
		}
	}

	@Test
	public void joinLeaveAndPraise() throws Exception {
		Store.Activity activity = activity("带好球鞋", 0);
		// The user logged in here has uid 1 and the name "alice", as the members and players
		// checks below show.
		loginAs("13800000001", "123456");
		ActivitiesDetailActivity screen = open(activity);
		LinearLayout players = screen.findViewById(R.id.activities_detail_lly_already_registration);

		tapInSight(screen.findViewById(R.id.comment_txt_join));
		waitFor("joined", () -> text(screen, R.id.comment_txt_join).equals("2"));
		// Joining appends to the member list after bob.
		assertEquals("[2, 1]", activity.members.toString());
		assertEquals(2, players.getChildCount());
		assertEquals("alice", text(players.getChildAt(1), R.id.school_activities_txt_title));

		// joined: the same button asks first; "not now" keeps the place
		tapInSight(screen.findViewById(R.id.comment_txt_join));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("即将退出该活动", text(ask, R.id.dialog_title));
		// Cancel keeps the place. The settle gives any stray request time to reach the store
		// before the members are checked.
		touch(ask.findViewById(R.id.dialog_btn_cancel));
		settle(300);
		assertFalse(ask.isShowing());
		assertEquals("[2, 1]", activity.members.toString());
		tapInSight(screen.findViewById(R.id.comment_txt_join));
		// The second ask is confirmed this time, so alice leaves.
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure));
		waitFor("left", () -> text(screen, R.id.comment_txt_join).equals("1"));
		assertEquals("[2]", activity.members.toString());
		assertEquals(1, players.getChildCount());

		tapInSight(screen.findViewById(R.id.comment_txt_praise));
		waitFor("praised", () -> text(screen, R.id.comment_txt_praise).equals("1"));
		assertEquals("[1]", activity.praises.toString());
		tapInSight(screen.findViewById(R.id.comment_txt_praise));// a second praise counts once
		// The wait gives a second praise request time to land; the counter and the praise list
		// must still hold one entry.
		settle(500);
		assertEquals("1", text(screen, R.id.comment_txt_praise));
		assertEquals("[1]", activity.praises.toString());
	}

	@Test
	public void commentReplyAndDeleteOnTheDetail() throws Exception {
		// Two of bob's comments, with 评论2 the newest.
		Store.Activity activity = activity("带好球鞋", 2);
		loginAs("13800000001", "123456");
		ActivitiesDetailActivity screen = open(activity);

		tapInSight(screen.findViewById(R.id.comment_txt_comment));
		send("我也来");
		waitFor("comment", () -> text(screen, R.id.comment_txt_comment).equals("3"));
		// The new comment is the third stored and a top-level one (top_id 0).
		Store.Comment mine = activity.comments.get(2);
		assertEquals(1, mine.uid);
		assertEquals("我也来", mine.content);
		assertEquals(0, mine.top_id);
		// Alice's comment becomes the first row and, being her own, the deletable one.
		View first = row(comments(screen), 0);
		assertEquals(":我也来", text(first, R.id.item_comment_txt_content));
		assertEquals("alice", text(first, R.id.item_comment_txt_name));
		assertEquals(View.VISIBLE, first.findViewById(R.id.item_comment_txt_content_delete).getVisibility());

		// reply to bob's newest comment
		Store.Comment bobs = activity.comments.get(1);
		// Row 1 is now bob's newest comment, 评论2, just under alice's.
		TextView reply = row(comments(screen), 1).findViewById(R.id.item_comment_txt_content_comment);
		tapInSight(reply);
		send("几点？");
		waitFor("reply", () -> reply.getText().toString().equals("回复(1)"));
		Store.Comment answer = activity.comments.get(3);
		assertEquals("几点？", answer.content);
		// A reply to a top comment carries that comment's id as both pid and top_id.
		assertEquals(bobs.id, answer.pid);
		assertEquals(bobs.id, answer.top_id);
		// The counter counts replies as well: 2 seeded, plus 1 comment, plus 1 reply, gives 4.
		assertEquals("4", text(screen, R.id.comment_txt_comment));

		// the row of a comment with replies opens its thread
		tapInSight(row(comments(screen), 1));
		// A comment with replies opens the comment-list screen. Bob's id goes in the value slot,
		// "top_id" under "type_comment", and the comment itself under "comment_obj".
		Intent thread = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivitiesCommentListActivity.class.getName(), thread.getComponent().getClassName());
		assertEquals(bobs.id, Common.getValue());
		assertEquals("top_id", Common.removeValue("type_comment"));
		assertEquals(bobs.id, ((com.selleno.outplay.model.UserComment) Common.removeValue("comment_obj")).id);

		// a reply dialog opened and cancelled, then a delete: read as a delete
		tapInSight(reply);
		// The reply dialog is cancelled first, so the delete that follows must be handled as a
		// delete and not as a reply.
		ShadowDialog.getLatestDialog().cancel();
		// first still refers to alice's row, captured before the reply.
		tapInSight(first.findViewById(R.id.item_comment_txt_content_delete));
		waitFor("delete", () -> text(screen, R.id.comment_txt_comment).equals("3"));
		assertFalse(activity.comments.contains(mine));
		// The reply is not a row of its own, so two rows remain, with 评论2 first and showing its
		// one reply.
		assertEquals(2, comments(screen).getChildCount());
		assertEquals(":评论2", text(row(comments(screen), 0), R.id.item_comment_txt_content));
		assertEquals("回复(1)", text(row(comments(screen), 0), R.id.item_comment_txt_content_comment));

		// a blank comment is not sent
		tapInSight(screen.findViewById(R.id.comment_txt_comment));
		// send() still expects the dialog to close. The check that follows shows nothing reached
		// the store: three comments remain.
		send("   ");
		settle(300);
		assertEquals(3, activity.comments.size());
	}

	@Test
	public void allCommentsAndAReplyThread() throws Exception {
		// Ten comments, more than the detail shows in place, so "more" opens a separate list.
		Store.Activity activity = activity("带好球鞋", 10);
		Store.Comment top = activity.comments.get(9);// the newest: first row
		// Carol's reply to the newest comment becomes comments.get(10).
		comment(activity, 3, "我也去", top.id);
		loginAs("13800000001", "123456");
		ActivitiesDetailActivity screen = open(activity);
		tapInSight(screen.findViewById(R.id.activities_detail_btn_comment_more));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivitiesCommentListActivity.class.getName(), next.getComponent().getClassName());

		// every comment of the activity, no head row
		Activity all = Robolectric.buildActivity(ActivitiesCommentListActivity.class, next).setup().get();
		ListView list = all.findViewById(R.id.list);
		// Row 1 is the newest comment, 评论10, and it shows carol's reply.
		waitFor("all comments", () -> list.getAdapter().getCount() >= 10);
		assertEquals("评论列表", text(all, R.id.head_txt_title));
		assertEquals(":评论10", text(row(list, 1), R.id.item_comment_txt_content));
		assertEquals("回复(1)", text(row(list, 1), R.id.item_comment_txt_content_comment));
		// Row 2 is 评论9, that is comments.get(8). Its reply is stored at index 11 with top_id set
		// to 评论9's id.
		TextView reply = row(list, 2).findViewById(R.id.item_comment_txt_content_comment);
		tapInSight(reply);
		send("算我一个");
		waitFor("reply", () -> reply.getText().toString().equals("回复(1)"));
		Store.Comment answer = activity.comments.get(11);
		assertEquals(activity.comments.get(8).id, answer.top_id);

		// a row opens its thread: the comment, then its replies
		touch(row(list, 1));
		// The thread shows the top comment at row 1 and carol's reply at row 2.
		next = shadowOf(all).getNextStartedActivity();
		Activity thread = Robolectric.buildActivity(ActivitiesCommentListActivity.class, next).setup().get();
		ListView replies = thread.findViewById(R.id.list);
		waitFor("thread", () -> replies.getAdapter().getCount() >= 3);
		assertEquals(":评论10", text(row(replies, 1), R.id.item_comment_txt_content));
		assertEquals(":我也去", text(row(replies, 2), R.id.item_comment_txt_content));
		// Replying to carol's reply stores a 13th comment. Its pid is carol's comment, but its
		// top_id stays the top comment's id.
		tapInSight(row(replies, 2).findViewById(R.id.item_comment_txt_content_comment));
		send("好的");
		waitFor("thread reply", () -> activity.comments.size() == 13);
		waitFor("the reply shown without a pull", () -> replies.getAdapter().getCount() == 4);
		assertEquals(":好的", text(row(replies, 3), R.id.item_comment_txt_content));
		Store.Comment mine = activity.comments.get(12);
		assertEquals(top.id, mine.top_id);
		assertEquals(activity.comments.get(10).id, mine.pid);
		assertEquals(1, mine.uid);

		// opened again, the thread has the reply, which its writer deletes
		touch(row(list, 1));
		// A new thread screen is opened from the same row, so the count of 4 comes from the store
		// and not from the earlier screen.
		Activity again = Robolectric.buildActivity(ActivitiesCommentListActivity.class,
				shadowOf(all).getNextStartedActivity()).setup().get();
		ListView rows = again.findViewById(R.id.list);
		waitFor("thread again", () -> rows.getAdapter().getCount() == 4);
		View own = row(rows, 3);
		assertEquals(":好的", text(own, R.id.item_comment_txt_content));
		tapInSight(own.findViewById(R.id.item_comment_txt_content_delete));
		// Both the list and the store must drop the reply.
		waitFor("deleted", () -> rows.getAdapter().getCount() == 3 && activity.comments.size() == 12);
		assertFalse(activity.comments.contains(mine));
		settle(300);// the list's reload
	}

	/** Turned, the list and the detail are built again from their saved state: the values they were opened with are gone. */
	@Test
	public void turnedListAndDetail() throws Exception {
		Store.Activity activity = activity("带好球鞋", 0);
		// The value slot is filled only for the first creation; recreate() builds the screen again
		// from its saved state.
		Common.putValue(Integer.valueOf(5));
		ActivityController<ActivitiesListActivity> list = Robolectric.buildActivity(ActivitiesListActivity.class).setup();
		list.recreate();
		ListView rows = list.get().findViewById(R.id.list);
		// After recreation, row 1 may not be laid out yet, so the wait also needs it to exist.
		waitFor("list", () -> rows.getAdapter().getCount() > 2 && row(rows, 1) != null);
		assertEquals(activity.name, text(row(rows, 1), R.id.item_activities_txt_title));
		touch(row(rows, 1));
		Intent next = shadowOf(list.get()).getNextStartedActivity();
		ActivityController<ActivitiesDetailActivity> detail = Robolectric.buildActivity(ActivitiesDetailActivity.class, next)
				.setup();
		detail.recreate();
		waitFor("detail", () -> text(detail.get(), R.id.activities_detail_txt_title).equals(activity.name));
	}

	@Test
	public void errorsOnTheWay() throws Exception {
		// No login here, so Common's user is still the null that startServer set.
		Store.Activity activity = activity("带好球鞋", 1);
		ActivitiesDetailActivity screen = open(activity);
		// logged out: join, praise and comment ask to log in
		for (int id : new int[] { R.id.comment_txt_join, R.id.comment_txt_praise, R.id.comment_txt_comment }) {
			// Each of the three controls opens the same login prompt, which is dismissed without
			// logging in.
			tapInSight(screen.findViewById(id));
			Dialog ask = ShadowDialog.getLatestDialog();
			assertEquals("是否前往登录", text(ask, R.id.dialog_title));
			ask.dismiss();
		}
		settle(300);
		// After settling, the store is unchanged: bob alone in members, no praises and the one
		// seeded comment.
		assertTrue(activity.members.size() == 1 && activity.praises.isEmpty() && activity.comments.size() == 1);

		// an expired session logs in again and the praise goes through
		loginAs("13800000001", "123456");
		// Clearing sessions makes the server forget the login. The praise still landing shows the
		// app logs in again on its own.
		server.store.sessions.clear();
		tapInSight(screen.findViewById(R.id.comment_txt_praise));
		waitFor("praise", () -> text(screen, R.id.comment_txt_praise).equals("1"));
		assertEquals("[1]", activity.praises.toString());

		// an empty answer to a pull keeps the detail shown, says nothing, and joining still works
		server.route("/api/activities/detail", request -> StubServer.Reply.bytes("application/json", new byte[0]));
		ShadowToast.reset();
		// A downward drag from near the top of the scroll view triggers the pull.
		drag(screen.findViewById(R.id.scrollView), 0.5f, 0.05f, 0, 400);
		settle(500);
		assertNull(ShadowToast.getLatestToast());
		assertEquals(activity.name, text(screen, R.id.activities_detail_txt_title));
		// The screen must still work against the store after the empty answer.
		tapInSight(screen.findViewById(R.id.comment_txt_join));
		waitFor("joined", () -> text(screen, R.id.comment_txt_join).equals("2"));

		// the server gone: the screen says so and keeps its counters
		StubServer.stop();
		ShadowToast.reset();
		tapInSight(screen.findViewById(R.id.comment_txt_join));
		touch(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure));
		waitFor("toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals("2", text(screen, R.id.comment_txt_join));
	}
}
