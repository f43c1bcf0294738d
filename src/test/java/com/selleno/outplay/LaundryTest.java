package com.selleno.outplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.baseprojct.util.HttpKit;
import com.example.baseprojct.widget.PullRefreshListView;
import com.example.baseprojct.widget.PullRefreshScrollView;
import com.selleno.outplay.fragment.DynamicsFragment;
import com.selleno.outplay.model.UserDetail;
import com.selleno.outplay.service.WasherService;

import stubserver.ApiWasher;
import stubserver.Store;

/** Laundry: a new order (A20), the orders (A21), an order's detail (A22); on a phone-sized screen. */
@Config(qualifiers = "w360dp-h720dp")
public class LaundryTest extends AppTestCase {

	// ---- helpers: screens, rows, gestures ----

	static <T extends Activity> T start(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen))
				.setup().get();
		settle(100);
		return activity;
	}

	/** Alice's dorm tab in the main screen, on its washer sub-tab (WasherFragment). */
	static MainActivity washerTab() throws Exception {
		MainActivity main = DormTest.openDorm();
		DormTest.selectSubTab(main, R.id.bedroom_navigation_three);
		return main;
	}

	/** The screen a screen started last, started as the host starts it. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, next).setup().get();
		settle(100);
		return activity;
	}

	static final String CATALOG_TIME = "2015-03-05 15:00:00";// the newest change of the seeded catalog

	/** The add screen once the catalog it asked for is stored up to that change time, and shown. */
	static BedRoomWasherAddActivity synced(BedRoomWasherAddActivity add, String lastTime) {
		waitFor("the catalog", () -> lastTime.equals(new WasherService(add).selectCommodityLastTime()));
		settle(200);
		return add;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The row of a list (shown on screen) whose text view id reads text, or null. */
	static View row(ViewGroup list, int id, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			View label = child.findViewById(id);
			if (label instanceof TextView && ((TextView) label).getText().toString().equals(text)) {
				return child;
			}
		}
		return null;
	}

	static List<String> texts(ViewGroup list, int id) {
		List<String> all = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View label = list.getChildAt(i).findViewById(id);
			if (label instanceof TextView && label.getVisibility() == View.VISIBLE) {
				all.add(((TextView) label).getText().toString());
			}
		}
		return all;
	}

	/** The number of data rows a list holds (shown or not). */
	static int rows(View list) {
		return ((HeaderViewListAdapter) ((ListView) list).getAdapter()).getWrappedAdapter().getCount();
	}

	/** Picks counts in the clothes dialog (name, count, ...) and confirms. */
	static void choose(BedRoomWasherAddActivity add, Object... namesAndCounts) {
		add.findViewById(R.id.washer_btn_add_clothes).performClick();
		settle(100);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView clothes = (ListView) dialog.findViewById(R.id.list_choice_ltv_content);
		for (int i = 0; i < namesAndCounts.length; i += 2) {
			View row = row(clothes, R.id.washer_choice_txt_titile, (String) namesAndCounts[i]);
			assertNotNull("row " + namesAndCounts[i], row);
			for (int n = 0; n < (Integer) namesAndCounts[i + 1]; n++) {
				row.findViewById(R.id.choice_img_add).performClick();
			}
		}
		dialog.findViewById(R.id.list_choice_btn_sure).performClick();
		settle(100);
	}

	ApiWasher.Order newestOrderOf(int uid) {
		ApiWasher.Order newest = null;
		for (ApiWasher.Order order : server.washer.orders.values()) {
			if (order.userid == uid && (newest == null || order.orderid > newest.orderid)) {
				newest = order;
			}
		}
		return newest;
	}

	// ---- A20: a new order ----

	@Test
	public void placeOrderFromTheAddScreen() throws Exception {
		MainActivity main = washerTab();
		touch(main.findViewById(R.id.washer_btn_start_wash));
		BedRoomWasherAddActivity add = synced(follow(main, BedRoomWasherAddActivity.class), CATALOG_TIME);
		assertEquals("小数点洗衣机", text(add, R.id.head_txt_title));

		// the catalog was synced into SQLite; the withdrawn item is stored but not offered
		add.findViewById(R.id.washer_btn_add_clothes).performClick();
		settle(100);
		ListView clothes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_choice_ltv_content);
		assertEquals(List.of("衬衫", "裤子", "外套", "床单"), texts(clothes, R.id.washer_choice_txt_titile));
		assertEquals("(12.50)", text(row(clothes, R.id.washer_choice_txt_titile, "外套"), R.id.washer_choice_txt_single_price));
		ShadowDialog.getLatestDialog().findViewById(R.id.list_choice_btn_cancel).performClick();

		choose(add, "衬衫", 2, "外套", 1, "床单", 1);
		ListView chosen = (ListView) add.findViewById(R.id.washer_ltv_add_some);
		assertEquals(List.of("¥ 10.00 (2件)", "¥ 12.50 (1件)", "¥ 8.00 (1条)"), texts(chosen, R.id.washer_choice_txt_number));
		assertEquals("总价30.50元", text(add, R.id.washer_txt_max_price));

		// swipe the sheet away: its delete button shows, a tap removes it and its price
		View sheet = row(chosen, R.id.washer_choice_txt_titile, "床单");
		drag(sheet, 0.8f, 0.5f, -300, 0);
		assertEquals(sheet.findViewById(R.id.delete_txt_delete).getWidth(), sheet.getScrollX());
		touch(sheet.findViewById(R.id.delete_txt_delete));
		settle(100);
		assertEquals(List.of("衬衫", "外套"), texts(chosen, R.id.washer_choice_txt_titile));
		assertEquals("总价22.50元", text(add, R.id.washer_txt_max_price));

		add.findViewById(R.id.washer_btn_start_wash).performClick();
		waitFor("the order", () -> "下单成功".equals(ShadowToast.getTextOfLatestToast()));
		ApiWasher.Order order = newestOrderOf(1);
		assertTrue(order.orderid > 104);
		assertEquals(1, order.orderstate);
		assertEquals(22.5f, order.priceestimation, 0.001);
		assertEquals(2, order.Ordercontent.size());
		assertEquals(1, order.Ordercontent.get(0).commodityinid);
		assertEquals(2, order.Ordercontent.get(0).count);
		assertEquals(3, order.Ordercontent.get(1).commodityinid);
		assertEquals(1, order.Ordercontent.get(1).count);
		Store.Dynamic dynamic = server.store.dynamics.get(server.store.dynamics.size() - 1);
		assertEquals(2000, dynamic.type);
		assertEquals(1, dynamic.uid);
		assertEquals(String.valueOf(order.orderid), dynamic.handle);

		// the form gives way to the success view, whose link opens the orders
		assertEquals(View.GONE, add.findViewById(R.id.washer_add_rly_edt).getVisibility());
		add.findViewById(R.id.washer_add_txt_detail).performClick();
		assertEquals(BedRoomWasherListActivity.class.getName(),
				shadowOf(add).getNextStartedActivity().getComponent().getClassName());
		assertTrue(add.isFinishing());
	}

	@Test
	public void catalogSyncedByChangeTime() throws Exception {
		loginAs("13800000002", "123456");
		synced(start(BedRoomWasherAddActivity.class), CATALOG_TIME).finish();
		// later on the server: a new price, a withdrawn item, and an edit that kept its old time
		ApiWasher.Commodity shirt = server.washer.commodities.get(1);
		shirt.price = 5.5f;
		shirt.lastedttime = "2015-04-01 08:00:00";
		server.washer.commodities.get(2).edtstate = 0;
		server.washer.commodities.get(2).lastedttime = "2015-04-01 08:00:00";
		server.washer.commodities.get(3).name = "大衣";

		// the next add screen asks only for what changed after its newest stored time
		BedRoomWasherAddActivity add = synced(start(BedRoomWasherAddActivity.class), "2015-04-01 08:00:00");
		add.findViewById(R.id.washer_btn_add_clothes).performClick();
		settle(100);
		ListView clothes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_choice_ltv_content);
		assertEquals(List.of("衬衫", "外套", "床单"), texts(clothes, R.id.washer_choice_txt_titile));
		assertEquals("(5.50)", text(row(clothes, R.id.washer_choice_txt_titile, "衬衫"), R.id.washer_choice_txt_single_price));
	}

	@Test
	public void orderNotSentOrRefused() throws Exception {
		UserDetail bob = loginAs("13800000002", "123456");
		BedRoomWasherAddActivity add = synced(start(BedRoomWasherAddActivity.class), CATALOG_TIME);
		int orders = server.washer.orders.size(), dynamics = server.store.dynamics.size();

		// nothing chosen: nothing is sent
		add.findViewById(R.id.washer_btn_start_wash).performClick();
		settle(500);
		assertEquals(orders, server.washer.orders.size());

		// withdrawn on the server after this screen got the catalog: the server refuses the order
		server.washer.commodities.get(3).edtstate = 0;
		choose(add, "外套", 1);
		assertEquals("总价12.50元", text(add, R.id.washer_txt_max_price));
		add.findViewById(R.id.washer_btn_start_wash).performClick();
		waitFor("the answer", () -> "衣物不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(orders, server.washer.orders.size());
		assertEquals(dynamics, server.store.dynamics.size());
		assertEquals(View.VISIBLE, add.findViewById(R.id.washer_add_rly_edt).getVisibility());
		assertEquals(104, newestOrderOf(bob.uid).orderid);
	}

	// ---- A21: the orders ----

	/** An order placed for uid as the add screen places it (ids and counts of the catalog). */
	ApiWasher.Order placeOrder(int uid, String ids, String counts) throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		HttpKit request = HttpKit.post(context.getString(R.string.api_service) + context.getString(R.string.http_washer_creat))
				.selfRequest();
		request.putParmater("orderType", 1);
		request.putParmater("userid", uid);
		request.putParmater("ids", ids);
		request.putParmater("counts", counts);
		assertTrue(request.requestService().contains("5200"));
		return newestOrderOf(uid);
	}

	/** A widget's own boolean state (such as whether it waits for a refresh). */
	static boolean flag(Class<?> widget, String name, View view) {
		try {
			java.lang.reflect.Field field = widget.getDeclaredField(name);
			field.setAccessible(true);
			return field.getBoolean(view);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean refreshing(View list) {
		return flag(PullRefreshListView.class, "mBlnRefreshIng", list);
	}

	static BedRoomWasherListActivity startList() {
		return loaded(start(BedRoomWasherListActivity.class));
	}

	static BedRoomWasherListActivity loaded(BedRoomWasherListActivity list) {
		waitFor("the lists", () -> !refreshing(list.findViewById(R.id.washer_list_ing))
				&& !refreshing(list.findViewById(R.id.washer_list_finish)));
		settle(200);
		return list;
	}

	@Test
	public void ordersListedCancelledAndFinished() throws Exception {
		server.washer.commodities.get(2).price = 9.9f;// 3 at 9.9: kept to cents
		ApiWasher.Order placed = placeOrder(1, "2", "3");
		MainActivity main = washerTab();
		touch(main.findViewById(R.id.washer_btn_see_clothes));
		BedRoomWasherListActivity screen = loaded(follow(main, BedRoomWasherListActivity.class));
		assertEquals("服务订单列表", text(screen, R.id.head_txt_title));

		// ongoing: her orders not finished, newest first (not bob's, not the finished one)
		ListView ing = (ListView) screen.findViewById(R.id.washer_list_ing);
		assertEquals(List.of("订单编号:" + placed.ordernumber, "订单编号:201503250103", "订单编号:201503200102"),
				texts(ing, R.id.service_txt_order_number));
		assertEquals(List.of("已提交订单", "已提交订单", "正在送往干洗店"), texts(ing, R.id.service_txt_state));
		assertEquals("$29.7", text(row(ing, R.id.service_txt_order_number, "订单编号:" + placed.ordernumber), R.id.service_txt_money));

		// an order in the staff's hands can't be swiped; a submitted one is cancelled by swipe + tap
		View taken = row(ing, R.id.service_txt_order_number, "订单编号:201503200102");
		drag(taken, 0.8f, 0.5f, -300, 0);
		assertEquals(0, taken.getScrollX());
		View submitted = row(ing, R.id.service_txt_order_number, "订单编号:201503250103");
		drag(submitted, 0.8f, 0.5f, -300, 0);
		TextView cancel = (TextView) submitted.findViewById(R.id.detele);
		assertEquals("取消", cancel.getText().toString());
		assertEquals(cancel.getWidth(), submitted.getScrollX());
		touch(cancel);
		waitFor("the cancel", () -> server.washer.orders.get(103).removed);
		settle(100);
		assertEquals(List.of("订单编号:" + placed.ordernumber, "订单编号:201503200102"), texts(ing, R.id.service_txt_order_number));
		assertEquals(false, server.washer.orders.get(102).removed);

		// the finished tab: her finished order, to delete (on this screen only)
		touch(screen.findViewById(R.id.washer_list_lly_history));
		settle(700);
		ListView finish = (ListView) screen.findViewById(R.id.washer_list_finish);
		assertEquals(View.VISIBLE, finish.getVisibility());
		assertEquals(View.GONE, ing.getVisibility());
		assertEquals(List.of("订单编号:201503100101"), texts(finish, R.id.service_txt_order_number));
		assertEquals(List.of("订单完成"), texts(finish, R.id.service_txt_state));
		View done = finish.getChildAt(1);
		drag(done, 0.8f, 0.5f, -300, 0);
		TextView delete = (TextView) done.findViewById(R.id.detele);
		assertEquals("删除", delete.getText().toString());
		touch(delete);
		settle(100);
		assertEquals(List.of(), texts(finish, R.id.service_txt_order_number));

		// a new screen asks again: the cancelled order is gone, the finished one still there
		BedRoomWasherListActivity again = startList();
		assertEquals(2, rows(again.findViewById(R.id.washer_list_ing)));
		assertEquals(1, rows(again.findViewById(R.id.washer_list_finish)));
	}

	// ---- A22: an order's detail ----

	static List<String> lines(Activity screen, int container, int id) {
		return texts((ViewGroup) screen.findViewById(container), id);
	}

	@Test
	public void orderDetailFromTheListRefreshed() throws Exception {
		loginAs("13800000001", "123456");
		BedRoomWasherListActivity list = startList();
		ListView ing = (ListView) list.findViewById(R.id.washer_list_ing);
		tap(row(ing, R.id.service_txt_order_number, "订单编号:201503200102"));
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(BedRoomWasherDetailActivity.class.getName(), next.getComponent().getClassName());
		BedRoomWasherDetailActivity detail = Robolectric.buildActivity(BedRoomWasherDetailActivity.class, next).setup().get();

		// the row's order at once; its clothes from the catalog, fetched as this phone has none stored yet
		assertEquals("服务订单详情", text(detail, R.id.head_txt_title));
		assertEquals("服务名称: 洗衣机", text(detail, R.id.service_detail_txt_service_type));
		assertEquals("订单号:201503200102", text(detail, R.id.service_detail_txt_order_number));
		assertEquals("15-03-20", text(detail, R.id.service_detail_txt_time));
		assertEquals("当前状态:正在送往干洗店", text(detail, R.id.service_detail_txt_state));
		assertEquals(List.of("正在送往干洗店", "工作人员上门取货中", "已提交订单"),
				lines(detail, R.id.service_detail_lly_state, R.id.item_service_state_txt_description));
		ViewGroup states = (ViewGroup) detail.findViewById(R.id.service_detail_lly_state);
		assertTrue(states.getChildAt(0).findViewById(R.id.item_service_state_img).isSelected());
		waitFor("the clothes", () -> lines(detail, R.id.service_detail_lly_content, R.id.item_service_content_txt_title)
				.equals(List.of("外套1件")));
		assertEquals(List.of("12.5"), lines(detail, R.id.service_detail_lly_content, R.id.item_service_content_txt_price));
		assertEquals(4, new WasherService(detail).selectCommodity().size());

		// a pull with nothing new since the row's update time leaves the page as it is
		drag(detail.findViewById(R.id.scrollView), 0.5f, 0.05f, 0, 400);
		waitFor("the unchanged answer", () -> !detailRefreshing(detail));
		assertEquals(3, states.getChildCount());

		// the staff take it on; a pull shows the new state on top
		server.washer.setState(server.washer.orders.get(102), 4);
		drag(detail.findViewById(R.id.scrollView), 0.5f, 0.05f, 0, 400);
		waitFor("the refresh", () -> text(detail, R.id.service_detail_txt_state).equals("当前状态:正在干洗"));
		assertEquals(List.of("正在干洗", "正在送往干洗店", "工作人员上门取货中", "已提交订单"),
				lines(detail, R.id.service_detail_lly_state, R.id.item_service_state_txt_description));
		assertTrue(states.getChildAt(0).findViewById(R.id.item_service_state_img).isSelected());
		assertEquals(false, states.getChildAt(1).findViewById(R.id.item_service_state_img).isSelected());
	}

	/** An order holding clothes the catalog no longer offers: the clothes it knows show, the other row stays empty. */
	@Test
	public void detailOfClothesNoLongerOffered() throws Exception {
		loginAs("13800000001", "123456");
		ApiWasher.Order order = placeOrder(1, "4,1", "2,1");
		server.washer.commodities.remove(1);
		BedRoomWasherListActivity list = startList();
		tap(row((ListView) list.findViewById(R.id.washer_list_ing), R.id.service_txt_order_number,
				"订单编号:" + order.ordernumber));
		BedRoomWasherDetailActivity detail = follow(list, BedRoomWasherDetailActivity.class);
		waitFor("the clothes", () -> lines(detail, R.id.service_detail_lly_content, R.id.item_service_content_txt_title)
				.equals(List.of("床单2条", "")));
	}

	@Test
	public void ordersNoneOrPageByPage() throws Exception {
		UserDetail carol = loginAs("13800000003", "123456");
		BedRoomWasherListActivity none = startList();
		assertEquals(0, rows(none.findViewById(R.id.washer_list_ing)));
		assertEquals(0, rows(none.findViewById(R.id.washer_list_finish)));

		// 23 ongoing orders: 20, then the next page as the list is scrolled to its end
		for (int i = 0; i < 23; i++) {
			placeOrder(carol.uid, "1", "1");
		}
		BedRoomWasherListActivity list = startList();
		ListView ing = (ListView) list.findViewById(R.id.washer_list_ing);
		assertEquals(20, rows(ing));
		ing.setSelection(20);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		waitFor("the next page", () -> rows(ing) == 23);
	}

	static boolean detailRefreshing(BedRoomWasherDetailActivity detail) {
		return !flag(PullRefreshScrollView.class, "mBlnUnRefreshIng", detail.findViewById(R.id.scrollView));
	}

	@Test
	public void detailFromALaundryDynamic() throws Exception {
		ApiWasher.Order gone = placeOrder(1, "3", "1");
		ApiWasher.Order placed = placeOrder(1, "4,1", "2,1");
		gone.removed = true;
		MainActivity main = DormTest.openDorm();
		DormTest.selectSubTab(main, R.id.bedroom_navigation_two);
		ListView list = (ListView) DormTest.inFragment(main, DynamicsFragment.class, R.id.list);
		waitFor("the dynamics", () -> rows(list) == 3 && DormTest.row(list, 2) != null);

		// a dynamic hands the order id alone: the page loads at once
		tap(DormTest.row(list, 0));
		BedRoomWasherDetailActivity detail = follow(main, BedRoomWasherDetailActivity.class);
		waitFor("the order", () -> text(detail, R.id.service_detail_txt_order_number).equals("订单号:" + placed.ordernumber));
		waitFor("the clothes", () -> lines(detail, R.id.service_detail_lly_content, R.id.item_service_content_txt_title)
				.equals(List.of("床单2条", "衬衫1件")));
		assertEquals(List.of("已提交订单"), lines(detail, R.id.service_detail_lly_state, R.id.item_service_state_txt_description));

		// the order cancelled meanwhile: the page stays as it was, the pull ends
		placed.removed = true;
		drag(detail.findViewById(R.id.scrollView), 0.5f, 0.05f, 0, 400);
		waitFor("the refusal", () -> !detailRefreshing(detail));
		assertEquals("当前状态:已提交订单", text(detail, R.id.service_detail_txt_state));

		// the dynamic of an order cancelled before: an empty page
		tap(DormTest.row(list, 1));
		BedRoomWasherDetailActivity empty = follow(main, BedRoomWasherDetailActivity.class);
		waitFor("the refusal", () -> !detailRefreshing(empty));
		assertEquals("", text(empty, R.id.service_detail_txt_order_number));
	}
}
