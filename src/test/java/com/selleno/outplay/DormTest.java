/*
 * Exercises the signed-in user's own dorm tab inside MainActivity with Robolectric and the stub
 * server. It covers the door plate and its rename dialog, the four sub-tabs, the dynamics list
 * with its taps, swipe-to-delete and paging, and the equipment grid's web links. openDorm logs in
 * and opens the tab. The helpers row, inFragment, selectSubTab and toast are package-visible, so
 * DormFriendTest and LaundryTest reuse them. Tests seed or change server.store and poll with
 * waitFor, because the screens answer asynchronously.
 */
package com.selleno.outplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.baseprojct.widget.PullRefreshListView;
import com.selleno.outplay.fragment.DynamicsFragment;
import com.selleno.outplay.fragment.MoreFragment;
import com.selleno.outplay.service.ProgressService;
import com.selleno.outplay.widget.DialogEdt;

import stubserver.Store;

/** The own dorm tab: door plate and members (A16), dynamics (A17), "more" links (A18). */
@Config(qualifiers = "w360dp-h720dp")
public class DormTest extends AppTestCase {

	/** Logs alice in, opens the main screen and taps its dorm tab. */
	static MainActivity openDorm() throws Exception {
		// Logs in with the account the tests later read as server.store.user(1).
		loginAs("13800000001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets the main screen finish its startup work before the tab is tapped.
		settle(200);
		touch(main.findViewById(R.id.main_lly_navigation_bedroom));
		// The plate view may exist before the tab is shown, so being shown is checked as well.
		waitFor("dorm tab", () -> main.findViewById(R.id.bedroom_txt_doorplate) != null
				&& main.findViewById(R.id.bedroom_txt_doorplate).isShown());
		return main;
	}




	/** The visible row of the list showing the item at index (the header row comes first). */
	static View row(ListView list, int index) {
		// Turns an item index into a child index by adding the header views and subtracting the
		// first visible position, because ListView only keeps children for visible rows. With one
		// header and first position 0, index 2 gives child 3. Scrolled so position 4 is first,
		// index 5 gives child 2. Items off screen give null.
		return list.getChildAt(index + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** A view of the screen's fragment of the given class (several fragments use the same ids). */
	static View inFragment(FragmentActivity screen, Class<? extends Fragment> type, int id) {
		// The fragment list can hold fragments with no view yet. Only one that has a view is
		// searched, and the first match wins.
		for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment) && fragment.getView() != null) {
				return fragment.getView().findViewById(id);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	static void selectSubTab(MainActivity main, int navigation) {
		touch(main.findViewById(navigation));
		// Lets the sub-tab switch happen before the caller looks at it.
		settle(100);
	}

	static String toast() {
		// Null when no toast has been shown; the blank-input check below depends on this.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void doorPlateShowsAndIsRenamedForTheWholeDorm() throws Exception {
		MainActivity main = openDorm();
		EditText plate = (EditText) main.findViewById(R.id.bedroom_txt_doorplate);
		TextView living = (TextView) main.findViewById(R.id.bedroom_txt_living);
		assertEquals("301 快乐之家", plate.getText().toString());
		assertEquals("2", living.getText().toString());

		touch(plate);
		DialogEdt dialog = (DialogEdt) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		EditText field = (EditText) dialog.findViewById(R.id.dialog_edt);
		assertEquals("301 快乐之家", field.getText().toString());
		// Leading and trailing spaces are typed in; the plate and both stored names come out
		// trimmed.
		field.setText("  301 新家 ");
		touch(dialog.findViewById(R.id.dialog_btn_sure));
		waitFor("rename answer", () -> "门牌号修改成功".equals(toast()));
		assertFalse(dialog.isShowing());
		assertEquals("301 新家", plate.getText().toString());
		// The plate is the dorm's: the roommate's changed too, another dorm's did not.
		assertEquals("301 新家", server.store.user(1).home_name);
		assertEquals("301 新家", server.store.user(2).home_name);
		assertEquals("502", server.store.user(3).home_name);

		// Shown again, the tab reloads the profile from the server.
		server.store.user(2).home = 0;
		touch(main.findViewById(R.id.main_lly_navigation_school));
		touch(main.findViewById(R.id.main_lly_navigation_bedroom));
		waitFor("profile reload", () -> "1".equals(living.getText().toString()));
		// The locally held user is replaced by the reloaded profile too.
		assertEquals("301 新家", Common.getUser().home_name);
	}

	@Test
	public void doorPlateDialogSendsOnlyANewNameAndAFailureBlanksThePlate() throws Exception {
		MainActivity main = openDorm();
		EditText plate = (EditText) main.findViewById(R.id.bedroom_txt_doorplate);
		// Cancel, an unchanged name and a blank one send nothing.
		for (String text : new String[] { "不要了", "301 快乐之家", "   " }) {
			touch(plate);
			DialogEdt dialog = (DialogEdt) ShadowDialog.getLatestDialog();
			((EditText) dialog.findViewById(R.id.dialog_edt)).setText(text);
			// Only the first text presses cancel. The unchanged and blank names press confirm and
			// must still close the dialog without a request.
			touch(dialog.findViewById(text.equals("不要了") ? R.id.dialog_btn_cancel : R.id.dialog_btn_sure));
			assertFalse(dialog.isShowing());
		}
		settle(300);
		// With no request answered there is no toast, and the stored name is unchanged.
		assertNull(toast());
		assertEquals("301 快乐之家", server.store.user(1).home_name);

		// The session is gone and the saved password no longer works: the server refuses.
		server.store.sessions.clear();
		server.store.user(1).password = "0";
		touch(plate);
		DialogEdt dialog = (DialogEdt) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.dialog_edt)).setText("302");
		touch(dialog.findViewById(R.id.dialog_btn_sure));
		waitFor("refusal", () -> "请先登录".equals(toast()));
		// On refusal the plate is left empty rather than set back to the old name, while the store
		// keeps the old one.
		assertEquals("", plate.getText().toString());
		assertEquals("301 快乐之家", server.store.user(1).home_name);
	}

	@Test
	public void subTabsShowOneFragmentAtATime() throws Exception {
		MainActivity main = openDorm();
		int[] tabs = { R.id.bedroom_navigation_one, R.id.bedroom_navigation_two, R.id.bedroom_navigation_three,
				R.id.bedroom_navigation_four };
		// Goes from the fourth tab down to the first, so each step has a different tab to
		// deselect.
		for (int shown = 3; shown >= 0; shown--) {
			selectSubTab(main, tabs[shown]);
			for (int tab = 0; tab < 4; tab++) {
				View title = main.findViewById(tabs[tab]).findViewById(R.id.navigation_txt_title);
				View line = main.findViewById(tabs[tab]).findViewById(R.id.navigation_img_line);
				// For every tab, exactly the shown one has a selected title and a visible
				// underline.
				assertEquals(tab == shown, title.isSelected());
				assertEquals(tab == shown, line.getVisibility() == View.VISIBLE);
			}
		}
		// Each sub-tab's fragment lives in the dorm's container; only the friends one is visible now.
		View content = main.findViewById(R.id.bedroom_lly_content);
		int visible = 0;
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			// Only fragments whose view sits directly in the dorm container are counted, which
			// leaves out the main screen's other fragments.
			if (fragment != null && fragment.getView() != null && fragment.getView().getParent() == content) {
				visible += fragment.isVisible() ? 1 : 0;
			}
		}
		// The loop ended on tab one, so only its fragment is visible.
		assertEquals(1, visible);
	}

	@Test
	public void dynamicsOpenWhatTheyReferToAndSwipeAway() throws Exception {
		// Type 2000 with handle 7 is a laundry order and type 1000 with handle 5 an activity
		// invitation; the taps below open screens for those ids.
		Store.Dynamic order = server.store.addDynamic(1, 2000, "洗衣订单", "订单已提交", 0, "7");
		Store.Dynamic invite = server.store.addDynamic(1, 1000, "bob 邀请你参加活动", "篮球赛", 2, "5");
		MainActivity main = openDorm();
		selectSubTab(main, R.id.bedroom_navigation_two);
		PullRefreshListView list = (PullRefreshListView) inFragment(main, DynamicsFragment.class, R.id.list);
		// Three rows: the two added here plus the one seeded dynamic.
		waitFor("dynamics", () -> list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount() == 3 && row(list, 2) != null);
		// Newest first: the invitation, the laundry order, then the seeded update notice.
		assertEquals("bob 邀请你参加活动", ((TextView) row(list, 0).findViewById(R.id.item_dynamics_title)).getText());
		assertEquals("订单已提交", ((TextView) row(list, 1).findViewById(R.id.item_dynamics_hint)).getText());

		tap(row(list, 0));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivitiesDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Integer.valueOf(5), Common.getValue());

		tap(row(list, 1));
		started = shadowOf(main).getNextStartedActivity();
		assertEquals(BedRoomWasherDetailActivity.class.getName(), started.getComponent().getClassName());
		// A laundry detail reads its id under the key id, while an activity detail uses the plain
		// value slot.
		assertEquals(Integer.valueOf(7), Common.removeValue("id"));

		// Drains services already recorded, so the next check sees only the one the third row's
		// tap starts.
		while (shadowOf(main).getNextStartedService() != null) {
		}
		tap(row(list, 2));
		assertEquals(ProgressService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

		// Swiped left, the row shows its delete button; a tap deletes the dynamic on the server.
		View first = row(list, 0);
		View delete = first.findViewById(R.id.delete_txt_delete);
		drag(first, 0.8f, 0.5f, -300, 0);
		// The row scrolls by exactly the delete button's width, so the button is fully revealed.
		assertEquals(delete.getLayoutParams().width, first.getScrollX());
		assertTrue(delete.getWidth() > 0);
		touch(delete);
		waitFor("deleted on the server", () -> !server.store.dynamics.contains(invite));
		assertTrue(server.store.dynamics.contains(order));
		assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// The row that moves up is not left scrolled open.
		assertEquals(0, row(list, 0).getScrollX());
		assertEquals("洗衣订单", ((TextView) row(list, 0).findViewById(R.id.item_dynamics_title)).getText());
		assertNull(shadowOf(main).getNextStartedActivity());

		// An activity dynamic with no activity id opens the detail of id 0, as a laundry one does.
		server.store.addDynamic(1, 1001, "活动已结束", "篮球赛", 2, "");
		// A pull down from near the top by 400 px refreshes the list, which fetches the new
		// dynamic.
		drag(list, 0.5f, 0.05f, 0, 400);
		waitFor("the new dynamic", () -> list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount() == 3 && row(list, 2) != null);
		tap(row(list, 0));
		assertEquals(ActivitiesDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Integer.valueOf(0), Common.getValue());
	}

	@Test
	public void dynamicsComePageByPageAndAreTheUsersOwn() throws Exception {
		// 24 dynamics for user 1 plus one for user 2. The first page holds 20. With the seeded
		// one, user 1 has 25 in all, and user 2's never appears.
		for (int i = 1; i <= 24; i++) {
			server.store.addDynamic(1, 3001, "通知 " + i, "", 0, "");
		}
		server.store.addDynamic(2, 3001, "bob 的通知", "", 0, "");
		MainActivity main = openDorm();
		selectSubTab(main, R.id.bedroom_navigation_two);
		PullRefreshListView list = (PullRefreshListView) inFragment(main, DynamicsFragment.class, R.id.list);
		// The adapter count includes header and footer views, so more than 20 means the first page
		// is in.
		waitFor("first page", () -> list.getAdapter().getCount() > 20);
		assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		// Scrolled towards its end, the list asks for the next page.
		for (int i = 0; i < 6; i++) {
			// Six upward drags of 360 px reach the last rows and set off the next page's load.
			drag(list, 0.5f, 0.95f, 0, -360);
		}
		waitFor("second page", () -> list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount() == 25);
		// No footer remains once the last page is in, and isLastPage confirms that no further
		// request follows.
		assertEquals(0, list.getFooterViewsCount());
		assertTrue(list.isLastPage());
	}

	@Test
	public void moreOpensAnEquipmentPageInTheWebScreen() throws Exception {
		MainActivity main = openDorm();
		selectSubTab(main, R.id.bedroom_navigation_four);
		GridView grid = (GridView) inFragment(main, MoreFragment.class, R.id.grid);
		waitFor("equipment", () -> grid.getChildCount() == 3);
		// The second grid entry is the repair link.
		TextView repair = (TextView) grid.getChildAt(1);
		assertEquals("报修", repair.getText().toString());
		touch(repair);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivities.class.getName(), started.getComponent().getClassName());

		WebActivities web = Robolectric.buildActivity(WebActivities.class, started).setup().get();
		String url = shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
		// The page address is the image base URL followed by the equipment page path.
		assertEquals(main.getString(R.string.img_url) + "equipment/repair.html", url);
		// The address is opened and its body read, so the test also checks that it serves a page
		// with the repair heading.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>报修</h1>"));
		}
	}
}
