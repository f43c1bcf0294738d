package com.selleno.outplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import stubserver.Store;

/** Activity lists by tag, page by page, and the choose mode (job A24). */
public class SchoolListTest extends AppTestCase {

	/** The title of a row (list position, after the pull header). */
	static String row(ListView list, int position) {
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View view = rows.getView(position - 1, null, list);
		return ((TextView) view.findViewById(R.id.item_activities_txt_title)).getText().toString();
	}

	/** A tap on the row at a list position. */
	static void tap(ListView list, int position) {
		touch(list.getChildAt(position - list.getFirstVisiblePosition()));
	}

	/** The on-screen row of a list position. */
	private static TextView shown(ListView list, int position, int id) {
		return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id);
	}

	@Test
	public void waitingListPagesAndOpensAnActivity() {
		// 25 more activities wait for people, created after the seeded ones
		for (int i = 1; i <= 25; i++) {
			Store.Activity activity = new Store.Activity();
			activity.id = 500 + i;
			activity.creator = 2;
			activity.name = "等人活动" + i;
			activity.addr = "南区" + i;
			activity.begin_time = "2098-01-10 10:00:00";
			activity.create_time = String.format("2016-01-01 10:%02d:00", i);
			server.store.activities.put(activity.id, activity);
		}
		Common.putValue(ActivitiesListActivity.TYPE_WAITING);
		Activity screen = Robolectric.buildActivity(ActivitiesListActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.list);
		waitFor("the first page", () -> list.getAdapter().getCount() > 20);
		assertEquals("正在等人的活动", ((TextView) screen.findViewById(R.id.head_txt_title)).getText().toString());
		// header, 20 rows, footer: the newest first
		assertEquals(22, list.getAdapter().getCount());
		assertEquals("等人活动25", row(list, 1));
		assertEquals("南区25", shown(list, 1, R.id.item_activities_txt_address).getText().toString());
		assertEquals("98-01-10", shown(list, 1, R.id.item_activities_txt_time).getText().toString());

		// scrolling to the end loads page 2: the other 5 added and the 6 seeded waiting ones
		list.setSelection(20);
		waitFor("the second page", () -> list.getAdapter().getCount() == 32);
		assertEquals("三对三斗牛", row(list, 26));
		assertEquals("考研自习室", row(list, 31));

		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		tap(list, 1);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(ActivitiesDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(525, Common.getValue());
	}

	@Test
	public void hotPlacesListAndChooseMode() {
		Common.putValue(ActivitiesListActivity.TYPE_HOTING);
		Activity hot = Robolectric.buildActivity(ActivitiesListActivity.class).setup().get();
		ListView hotList = hot.findViewById(R.id.list);
		waitFor("hot places", () -> hotList.getAdapter().getCount() > 2);
		// the activities at the five busiest places, newest first (not the 3号楼 one)
		assertEquals(1 + 9, hotList.getAdapter().getCount());
		assertEquals("三对三斗牛", row(hotList, 1));

		// choose mode (a friend's "invite to an activity"): all activities, the chosen id goes back
		Common.putValue(ActivitiesListActivity.TYPE_SELF);
		Activity choose = Robolectric.buildActivity(ActivitiesListActivity.class).setup().get();
		ListView list = choose.findViewById(R.id.list);
		waitFor("all activities", () -> list.getAdapter().getCount() > 2);
		assertEquals("选择活动", ((TextView) choose.findViewById(R.id.head_txt_title)).getText().toString());
		assertEquals(1 + 10, list.getAdapter().getCount());
		assertEquals("宿舍桌游局", row(list, 10));
		tap(list, 3);
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		assertTrue(choose.isFinishing());
		assertEquals(6, Common.removeValue("aid"));
	}
}
