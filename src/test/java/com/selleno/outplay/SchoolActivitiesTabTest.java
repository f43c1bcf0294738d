/*
 * Robolectric tests of the activities tab in MainActivity, run against the stub server from
 * AppTestCase. openTab builds the main screen, switches to the tab and waits for its ten rows.
 * openLabels opens the filter dialog and waits for its label grid. rows reads the titles a list
 * shows, and find looks up a caption to click. Two tests replace the label route to record or
 * reshape its replies, and one calls DBManager.onUpgrade directly on a real database.
 */
package com.selleno.outplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selleno.outplay.util.DBManager;

import stubserver.StubServer;

/** The activities tab (job A25): label and sort filter, keyword search, "mine". */
public class SchoolActivitiesTabTest extends AppTestCase {

	/** The titles of a list's rows. */
	static List<String> rows(ListView list) {
		List<String> titles = new ArrayList<>();
		// Position 0 is never read; from 1 on, a negative view type marks a header or footer of a
		// HeaderViewListAdapter, so only data rows are kept.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItemViewType(i) >= 0) {
				titles.add(SchoolListTest.row(list, i));
			}
		}
		return titles;
	}

	/** The visible TextView showing this text under a view, or null. */
	static TextView find(View view, String text) {
		// Only the view's own visibility is checked, so a hidden copy of a caption is skipped; the
		// search is depth-first and returns the first match in child order.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Activity openTab() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_lly_navigation_active).performClick();
		// The null check comes first because rows would throw on a list not yet in the tree.
		waitFor("all activities", () -> main.findViewById(R.id.activities_list_ltv_choice) != null
				&& rows(main.findViewById(R.id.activities_list_ltv_choice)).size() == 10);
		return main;
	}

	private static Dialog openLabels(Activity main) {
		main.findViewById(R.id.activities_img_choice).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View labels = dialog.findViewById(R.id.activities_gridview_label);
		// The labels arrive from the server after the dialog opens, so clicking at once could find
		// nothing.
		waitFor("the labels", () -> find(labels, "篮球") != null);
		return dialog;
	}

	@Test
	public void filterSearchAndMine() throws Exception {
		loginAs("13800000001", "123456");
		Activity main = openTab();
		ListView all = main.findViewById(R.id.activities_list_ltv_choice);
		assertEquals("三对三斗牛", rows(all).get(0));

		// the type 娱乐 or the label 篮球, the most praised first
		Dialog dialog = openLabels(main);
		find(dialog.findViewById(R.id.activities_gridview_type), "娱乐").performClick();
		find(dialog.findViewById(R.id.activities_gridview_label), "篮球").performClick();
		find(dialog.findViewById(R.id.activities_gridview_data), "最多赞").performClick();
		dialog.findViewById(R.id.activities_btn_sure).performClick();
		// The server gives this order for the chosen type, label and sort; rows(all) must equal it
		// exactly, so both content and order are checked.
		List<String> filtered = List.of("周五电影之夜", "篮球友谊赛", "三对三斗牛", "卡拉OK比赛", "宿舍桌游局");
		waitFor("the filtered list", () -> rows(all).equals(filtered));

		// a keyword: names and places holding it, newest first
		((EditText) main.findViewById(R.id.item_search_edt)).setText("篮球");
		// No search button is pressed; the list is expected to follow the text change alone.
		waitFor("the search", () -> rows(all).equals(List.of("三对三斗牛", "篮球友谊赛")));

		// mine: the activities alice made or joined
		main.findViewById(R.id.activities_list_txt_self).performClick();
		ListView mine = main.findViewById(R.id.activities_list_ltv_self);
		// The "mine" rows live in a second list, apart from the one filtered above.
		waitFor("my activities", () -> rows(mine).size() == 6);
		assertEquals(View.VISIBLE, mine.getVisibility());
		assertEquals(List.of("三对三斗牛", "卡拉OK比赛", "人工智能讲座", "周五电影之夜", "晨跑小分队", "篮球友谊赛"), rows(mine));

		// the add button opens the create form
		main.findViewById(R.id.activities_img_add).performClick();
		assertEquals(ActivitiesCreateActivitiy.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void labelsComeFromTheCopyWhenUnchanged() {
		List<String> sent = new ArrayList<>();
		// The wrapper records each request's dk and then hands the request to the normal handler,
		// so replies are unchanged.
		server.route("/api/activities/label", request -> {
			sent.add(request.param("dk"));
			return server.activities.label(request);
		});
		// The first start fills the local copy; cancel closes the dialog without filtering.
		openLabels(openTab()).findViewById(R.id.activities_img_cancel).performClick();
		// a new start: the server has no newer labels and sends none; the kept ones show
		Dialog dialog = openLabels(openTab());
		assertEquals(2, sent.size());
		// The first request carries no dk, and the second carries one (presumably taken from the
		// first reply).
		assertEquals(null, sent.get(0));
		assertNotNull(sent.get(1));
		assertNotNull(find(dialog.findViewById(R.id.activities_gridview_type), "学习"));
		assertNotNull(find(dialog.findViewById(R.id.activities_gridview_label), "唱歌"));
	}

	/** Types and no labels yet: the filter shows the types over an empty label grid. */
	@Test
	public void labelsOfTypesAlone() {
		// One entry whose pid is 1; it shows in the type grid, and nothing is left for the label
		// grid.
		server.route("/api/activities/label", request -> StubServer.Reply.json(Map.of("code", StubServer.SUCCESS,
				"dk", "1", "data", List.of(Map.of("id", 1, "pid", 1, "value", "学习")))));
		Activity main = openTab();
		main.findViewById(R.id.activities_img_choice).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor("the types", () -> find(dialog.findViewById(R.id.activities_gridview_type), "学习") != null);
		ViewGroup labels = dialog.findViewById(R.id.activities_gridview_label);
		// The label grid's first child is a group; no children in it is taken as an empty grid.
		assertEquals(0, ((ViewGroup) labels.getChildAt(0)).getChildCount());
	}

	/** A new database version drops the kept activities, labels and their links, and builds the tables again. */
	@Test
	public void databaseUpgradeDropsTheActivitiesCache() {
		DBManager manager = new DBManager(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = manager.getWritableDatabase();
		// One row in each of two cached tables, so the upgrade has something to drop.
		db.execSQL("insert into activitiestag(aid,tid) values(1,2)");
		db.execSQL("insert into ActivitiesLabel(id,pid,value) values(3,1,'学习')");
		manager.onUpgrade(db, 3, 4);
		// queryNumEntries fails on a missing table, so these zero counts also show that the tables
		// were built again.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "activitiestag"));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "ActivitiesLabel"));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "ActivitiesInfo"));
		manager.close();
	}
}
