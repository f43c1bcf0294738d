/*
 * Part of the stand-in server (see StubServer): laundry (clothes catalog, orders and their states), under api_service.
 * No session: the user is the Userid/userid the app sends. Seeded from washer.json (the catalog and some orders).
 * Orders move through states 1-6 by the laundry staff's work, outside this program: setState stands for it.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

import stubserver.StubServer.Reply;

public class ApiWasher {
	public static final int STATE_CREATED = 1, STATE_FINISHED = 6;

	/** A laundry item of the catalog (the app's CommodityInfo). */
	public static class Commodity {
		public int infoid;
		public int typeid;
		public String unit = "";
		public String name = "";
		public float price;
		public int edtstate;// 1 offered, else withdrawn
		public String lastedttime = "";
	}

	/** A line of an order: count of one commodity. */
	public static class Content {
		public int contentid;
		public int Orderid;
		public int commodityinid;
		public int count;
	}

	/** A state an order reached, at a time. */
	public static class State {
		public int stateid;
		public int orderid;
		public String updatetime = "";
		public int typeid;
	}

	/** An order (the app's OrderClothes), its lines and its states newest first. */
	public static class Order {
		public int orderid;
		public int ordertype;
		public int orderstate;
		public String ordernumber = "";
		public String createtime = "";
		public String updatetime = "";
		public int edtstate;
		public float priceactual;
		public float priceestimation;
		public int userid;
		public List<Content> Ordercontent = new ArrayList<>();
		public List<State> Orderstates = new ArrayList<>();
		/** Cancelled or hidden by its user: no longer counted, listed or shown. */
		public transient boolean removed;
	}

	static class Seed {
		List<Commodity> commodities = new ArrayList<>();
		List<Order> orders = new ArrayList<>();
	}

	final StubServer server;
	final Store store;
	public final Map<Integer, Commodity> commodities = new LinkedHashMap<>();
	public final Map<Integer, Order> orders = new LinkedHashMap<>();

	ApiWasher(StubServer server) {
		this.server = server;
		this.store = server.store;
		try {
			Seed seed = store.read("washer.json", new TypeToken<Seed>() {
			}.getType());
			seed.commodities.forEach(c -> commodities.put(c.infoid, c));
			seed.orders.forEach(o -> orders.put(o.orderid, o));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		server.route("/service/washer/commodity", this::commodity);
		server.route("/service/washer/create", this::create);
		server.route("/service/washer/count", this::count);
		server.route("/service/washer/list", this::list);
		server.route("/service/washer/detail", this::detail);
		server.route("/service/washer/cancel", this::cancel);
	}

	/** The catalog of a type (typeID), all of it or only what changed after time. */
	private Reply commodity(Request request) {
		int type = request.intParam("typeID", 0);
		String time = request.param("time");
		List<Commodity> changed = new ArrayList<>();
		for (Commodity c : commodities.values()) {
			if ((type == 0 || c.typeid == type) && (time == null || c.lastedttime.compareTo(time) > 0)) {
				changed.add(c);
			}
		}
		return changed.isEmpty() && time != null ? Reply.code(StubServer.NO_CHANGE, "没有更新", changed)
				: Reply.ok(changed);
	}

	/** A new order of userid: ids and counts (comma separated) of offered commodities. */
	private Reply create(Request request) {
		Store.User user = store.user(request.intParam("userid", 0));
		if (user == null) {
			return Reply.fail("用户不存在");
		}
		String[] ids = request.param("ids") == null ? new String[0] : request.param("ids").split(",");
		String[] counts = request.param("counts") == null ? new String[0] : request.param("counts").split(",");
		if (ids.length == 0 || ids[0].isEmpty() || ids.length != counts.length) {
			return Reply.fail("请选择衣物");
		}
		Order order = new Order();
		order.orderid = store.nextId();
		order.ordertype = request.intParam("orderType", 1);
		order.userid = user.uid;
		long cents = 0;// money is kept to cents, as a money column keeps it
		for (int i = 0; i < ids.length; i++) {
			Commodity commodity;
			int count;
			try {
				commodity = commodities.get(Integer.parseInt(ids[i].trim()));
				count = Integer.parseInt(counts[i].trim());
			} catch (NumberFormatException e) {
				return Reply.fail("参数错误");
			}
			if (commodity == null || commodity.edtstate != 1 || commodity.typeid != order.ordertype) {
				return Reply.fail("衣物不存在");
			}
			if (count <= 0) {
				return Reply.fail("数量错误");
			}
			Content content = new Content();
			content.contentid = store.nextId();
			content.Orderid = order.orderid;
			content.commodityinid = commodity.infoid;
			content.count = count;
			order.Ordercontent.add(content);
			cents += Math.round(commodity.price * 100) * count;
		}
		order.priceestimation = cents / 100f;
		order.createtime = Store.now();
		order.ordernumber = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.orderid;
		setState(order, STATE_CREATED);
		orders.put(order.orderid, order);
		store.addDynamic(user.uid, 2000, "洗衣订单", "订单" + order.ordernumber + "已提交，等待工作人员上门取衣", 0,
				String.valueOf(order.orderid));
		return Reply.code(StubServer.SUCCESS, "下单成功", order);
	}

	/** The user's orders (Userid): ongoing ones (state 1-5), or those of the state orderstate. */
	private List<Order> ordersOf(Request request) {
		int uid = request.intParam("Userid", 0);
		int state = request.intParam("orderstate", 0);
		List<Order> mine = new ArrayList<>();
		for (Order order : orders.values()) {
			if (order.userid == uid && !order.removed
					&& (state == 0 ? order.orderstate != STATE_FINISHED : order.orderstate == state)) {
				mine.add(0, order);
			}
		}
		mine.sort((a, b) -> b.createtime.compareTo(a.createtime));
		return mine;
	}

	private Reply count(Request request) {
		if (store.user(request.intParam("Userid", 0)) == null) {
			return Reply.fail("用户不存在");
		}
		return Reply.ok(ordersOf(request).size());
	}

	/** A page (page, pagesize) of the user's orders, newest first. */
	private Reply list(Request request) {
		if (store.user(request.intParam("Userid", 0)) == null) {
			return Reply.fail("用户不存在");
		}
		return Reply.ok(request.page(ordersOf(request), "pagesize"));
	}

	/** [the order] of orderID, or [] when it has not changed since updatetime. */
	private Reply detail(Request request) {
		Order order = orders.get(request.intParam("orderID", 0));
		if (order == null || order.removed) {
			return Reply.fail("订单不存在");
		}
		String since = request.param("updatetime");
		List<Order> answer = new ArrayList<>();
		if (since == null || order.updatetime.compareTo(since) > 0) {
			answer.add(order);
		}
		return answer.isEmpty() ? Reply.code(StubServer.NO_CHANGE, "没有更新", answer) : Reply.ok(answer);
	}

	/** Cancels a submitted order (state 1) or hides a finished one; orders in the staff's hands stay. */
	private Reply cancel(Request request) {
		Order order = orders.get(request.intParam("orderID", 0));
		if (order == null || order.removed) {
			return Reply.fail("订单不存在");
		}
		if (order.orderstate != STATE_CREATED && order.orderstate != STATE_FINISHED) {
			return Reply.fail("订单正在处理，不能取消");
		}
		order.removed = true;
		return Reply.code(StubServer.SUCCESS, order.orderstate == STATE_CREATED ? "订单已取消" : "订单已删除", null);
	}

	/** The staff's work: the order reaches a state now (also its first state, when created). */
	public void setState(Order order, int state) {
		State row = new State();
		row.stateid = store.nextId();
		row.orderid = order.orderid;
		row.updatetime = Store.now();
		row.typeid = state;
		order.Orderstates.add(0, row);
		order.orderstate = state;
		// to the millisecond, so that a change within the same second still reads as newer
		order.updatetime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}
}
