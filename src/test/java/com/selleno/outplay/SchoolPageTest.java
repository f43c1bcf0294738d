/*
 * Drives the school tab of MainActivity against the stub server and checks what it shows, where
 * its "more" links lead and how it refreshes. The helpers read titles out of the screen's view
 * tree: titles walks every child of a section, tile reads one fixed slot, and text reads a plain
 * label. The first test compares a live load with one made after the stub server is stopped, so
 * the second screen's lists must come from what was kept on the device. The second test wraps the
 * index route to record the dk_waiting parameter of each request and compares it with the value
 * kept in shared preferences after each response.
 */
package com.selleno.outplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.baseprojct.widget.PullRefreshScrollView;

import stubserver.Store;

/** The school page (job A23): the index, its SQLite copy, its "more" links and its refreshes. */
public class SchoolPageTest extends AppTestCase {

	/** The titles shown in a section of the school page. */
	static List<String> titles(Activity screen, int section) {
		// Each child of the section must hold a title view; a child without one makes getText fail
		// with a NullPointerException.
		List<String> titles = new ArrayList<>();
		ViewGroup group = screen.findViewById(section);
		for (int i = 0; i < group.getChildCount(); i++) {
			TextView title = group.getChildAt(i).findViewById(R.id.school_activities_txt_title);
			titles.add(title.getText().toString());
		}
		return titles;
	}

	/**
	 * Reads the title inside one fixed tile of the hot section, found by the tile's own id rather
	 * than by its position.
	 */
	static String tile(Activity main, int id) {
		return ((TextView) main.findViewById(id).findViewById(R.id.school_activities_txt_title)).getText().toString();
	}

	/**
	 * The view must itself be a TextView; the cast fails on any other view.
	 */
	static String text(Activity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void schoolTabShowsIndexKeepsItAndLinksToLists() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Ten player rows show that the index response has been applied; the banner title is
		// waited for as well, so both are in place before the exact checks.
		waitFor("famous players", () -> titles(main, R.id.school_lly_knowing).size() == 10);
		waitFor("banner", () -> text(main, R.id.school_adv_txt_title).length() > 0);
		assertEquals("周五电影之夜", text(main, R.id.school_adv_txt_title));
		assertEquals(List.of("夜跑打卡", "足球新生杯", "考研自习室", "篮球友谊赛", "周五电影之夜", "三对三斗牛"),
				titles(main, R.id.school_lly_waiting));
		// Only the first three player titles are fixed; the order of the rest is not checked.
		assertEquals(List.of("alice", "bob", "player01"), titles(main, R.id.school_lly_knowing).subList(0, 3));
		// the busiest places first: 学生活动中心, 东区篮球场, 东区操场, 图书馆, 西区足球场
		assertEquals("卡拉OK比赛", tile(main, R.id.school_rly_hot_one));
		assertEquals("篮球友谊赛", tile(main, R.id.school_rly_hot_two));
		assertEquals("足球新生杯", tile(main, R.id.school_rly_hot_three_three));

		// "more" of the waiting and hot sections: the list screen in that mode
		main.findViewById(R.id.school_waiting_txt_more).performClick();
		// getNextStartedActivity takes the start off the queue, so the next check sees only the
		// following click's start; the list mode travels through Common's shared value, not
		// through the intent.
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivitiesListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(ActivitiesListActivity.TYPE_WAITING, Common.getValue());
		main.findViewById(R.id.school_hoting_txt_more).performClick();
		assertEquals(ActivitiesListActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(ActivitiesListActivity.TYPE_HOTING, Common.getValue());
		// the known players need a login first
		main.findViewById(R.id.school_knowing_txt_more).performClick();
		// Logged out, the known-players link starts nothing.
		assertEquals(null, shadowOf(main).getNextStartedActivity());

		// a new start of the app without the server shows the copy kept in SQLite
		stubserver.StubServer.stop();
		// With the stub server stopped this launch's refresh fails, and the toast of that failure
		// is the signal that loading has ended.
		Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the failed refresh", () -> ShadowToast.getLatestToast() != null);
		// The players must match the first screen exactly, while the waiting list is checked only
		// by size and one member, and the banner and hot tile only for being non-empty.
		assertEquals(titles(main, R.id.school_lly_knowing), titles(again, R.id.school_lly_knowing));
		assertEquals(6, titles(again, R.id.school_lly_waiting).size());
		assertTrue(titles(again, R.id.school_lly_waiting).contains("夜跑打卡"));
		assertTrue(text(again, R.id.school_adv_txt_title).length() > 0);
		assertTrue(tile(again, R.id.school_rly_hot_one).length() > 0);
	}

	@Test
	public void refreshSendsCurrentTokensOnceAndCopesWithEmptyLists() {
		// no activity waits for people at first: the index's waiting list is empty
		for (Store.Activity activity : server.store.activities.values()) {
			// Moving every begin time into the past leaves nothing waiting for people, so the
			// first index has an empty waiting list.
			activity.begin_time = "2014-01-01 10:00:00";
		}
		List<List<String>> sent = new ArrayList<>();
		// The wrapper records the dk_waiting values of each index request, then hands the request
		// to the stub's own handler, so the response is unchanged.
		server.route("/api/activities/index", request -> {
			sent.add(request.params("dk_waiting"));
			return server.activities.index(request);
		});
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		PullRefreshScrollView scroll = main.findViewById(R.id.scrollView);
		waitFor("famous players", () -> titles(main, R.id.school_lly_knowing).size() == 10);
		// dk_addr being stored shows the tokens of the first response were kept; dk_waiting is
		// then read as the first token.
		waitFor("the tokens kept", () -> Common.getShare(main).getString("dk_addr", null) != null);
		assertEquals(0, titles(main, R.id.school_lly_waiting).size());
		String first = Common.getShare(main).getString("dk_waiting", null);

		// Activity 3 gets a future begin time, so the next refresh must return it as the only
		// waiting activity.
		server.store.activities.get(3).begin_time = "2099-05-10 08:00:00";
		settle(100);
		scroll.enterRefresh();
		waitFor("the new waiting activity", () -> titles(main, R.id.school_lly_waiting).equals(List.of("考研自习室")));
		waitFor("the new token", () -> !first.equals(Common.getShare(main).getString("dk_waiting", null)));
		String second = Common.getShare(main).getString("dk_waiting", null);
		settle(100);
		scroll.enterRefresh();
		// Three index requests in all: the launch and two pull refreshes.
		waitFor("the third refresh", () -> sent.size() == 3);
		// The first request carries no token, and each later one carries exactly the token kept
		// from the response before it.
		assertEquals(List.of(List.of(), List.of(first), List.of(second)), sent);
	}
}
