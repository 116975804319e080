// Part of the stand-in for the app's own backend (the business node): orders. Remote methods SUBMITORDER (first order
// and re-call), CANCELORDER1/2/3, CONFIRMORDER, LOGINSTATE, FINDBUYERSORDERSETP; pushes ACCEPTORDER, INPUTPRICE and,
// when their time runs out, SUBMITORDERTIMEOUT and CONFIRMORDERTIMEOUT. A merchant acts through the control routes
// /control/accept?orderId&orgId and /control/price?orderId&money; /control/order?orderId shows an order (with
// timeOut=s it sets the seconds left on the order's clock). Each change of state leaves the user a message (Store.message).
//
// An order in store.orders (key orderId), keyed as the beans name the fields:
//   orderId = id, code (order number shown), buyUserId, createTime, type 1 text | 2 voice, content | voice_url (Base64
//   AMR), sortId, tip (yuan), latitude, longitude, address (where the user stood), notificationCount (merchants told),
//   recalls (re-calls made), payState 1 (unpaid); once grabbed: orgId, orgName, phone, url, basic, grabTime
//   (MyOrderRequest's name and OrderDetial's busPhone are orgName and phone); once priced: money; once confirmed:
//   recieverAddressId, recieverAddress, payWay (1 online, 2 cash on delivery), confirmTime.
//   step 1 waiting, 2 grabbed, 3 priced: the live order, state as OrderRequest reads it (0 waiting, 1 no response,
//   -1 grabbed); step 0: out of the live flow, state as My Orders reads it (1 not shipped, 5 cancelled).
//   deadline: when the live order's clock runs out (ms, 0 none).
package backend;

import static backend.BusinessNode.reply;
import static backend.BusinessNode.status;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import com.quavavex.tadpole.ws.WsConnection;

public class Orders implements BusinessNode.Area {

	// 等待商家与确认订单的时限：与等待页的倒计时（3分钟）一致
	static final long WAIT = 180 * 1000;
	private Store s;
	private BusinessNode node;

	@Override
	public void register(BusinessNode node) {
		this.node = node;
		s = node.store;
		node.methods.put(WsConnection.SUBMITORDER, (p, from) -> {
			JSONObject o = p.has("invId") ? s.orders.get(p.getInt("invId")) : null;
			if (p.has("invId") && (o == null || o.getInt("step") != 1)) {
				return status(404, "no waiting order");
			}
			int told = near(p.getDouble("latitude"), p.getDouble("longitude"), o == null ? p.optInt("sortId") : o.getInt("sortId"));
			if (told < 0) {
				return reply(2001, null);
			}
			if (o == null) {
				int id = s.nextId();
				o = new JSONObject(p, new String[] { "content", "voice_url", "sortId", "tip" }).put("orderId", id).put("id", id)
						.put("code", new SimpleDateFormat("yyyyMMdd").format(new Date()) + id).put("buyUserId", p.getInt("invUserId"))
						.put("createTime", now()).put("type", p.has("voice_url") ? 2 : 1).put("recalls", 0).put("payState", 1);
				s.orders.put(id, o);
			} else {
				// 重新呼叫：tip 是所选小费的 id
				int tip = 0;
				for (JSONObject t : s.tips) {
					tip = t.getInt("id") == p.optInt("tip") ? t.getInt("value") : tip;
				}
				o.put("tip", tip).put("recalls", o.getInt("recalls") + 1);
			}
			o.put("latitude", p.getDouble("latitude")).put("longitude", p.getDouble("longitude")).put("address", p.opt("address"))
					.put("notificationCount", told).put("step", 1).put("state", 0).put("deadline", System.currentTimeMillis() + WAIT);
			return reply(2000, o);
		});
		node.methods.put(WsConnection.CANCELORDER1, (p, from) -> cancel(p.optInt("invId")));
		node.methods.put(WsConnection.CANCELORDER2, (p, from) -> cancel(p.optInt("invId")));
		node.methods.put(WsConnection.CANCELORDER3, (p, from) -> cancel(p.optInt("orderId")));
		// 已不在确认这一步（超时、已取消）：订单结束（2017）
		node.methods.put(WsConnection.CONFIRMORDER, (p, from) -> {
			JSONObject o = s.orders.get(p.optInt("orderId"));
			if (o == null || o.getInt("step") != 3) {
				return reply(2017, o);
			}
			JSONObject a = s.addresses.get(p.optInt("recieverAddressId"));
			o.put("recieverAddressId", p.optInt("recieverAddressId")).put("recieverAddress", a == null ? null : a.opt("address"))
					.put("payWay", p.optInt("payWay")).put("confirmTime", now()).put("step", 0).put("state", 1).put("deadline", 0);
			s.message(o.getInt("buyUserId"), "订单已确认");
			return reply(2012, o);
		});
		// 只记下登录状态，不应答
		node.methods.put(WsConnection.LOGINSTATE, (p, from) -> {
			JSONObject u = s.users.get(p.optInt("id"));
			if (u != null) {
				u.put("loginState", p.optInt("loginState"));
			}
			return null;
		});
		// 最近一笔进行中的订单及其剩余秒数；没有：2015（也带 result，OrderService 读它的 timeOut）
		node.methods.put(WsConnection.FINDBUYERSORDERSETP, (p, from) -> {
			JSONObject live = null;
			for (JSONObject o : s.orders.values()) {
				live = o.getInt("buyUserId") == p.optInt("userId") && o.getInt("step") > 0 ? o : live;
			}
			if (live == null) {
				return reply(2015, new JSONObject());
			}
			long d = live.getLong("deadline");
			return reply(200, new JSONObject(live.toString()).put("timeOut", d == 0 ? 0 : Math.max(0, (d - System.currentTimeMillis()) / 1000)));
		});

		node.routes.put("/control/accept", (p, from) -> {
			JSONObject o = s.orders.get(p.optInt("orderId")), m = s.merchants.get(p.optInt("orgId"));
			if (o == null || m == null || o.getInt("step") != 1) {
				return status(409, "no such merchant or waiting order");
			}
			o.put("orgId", m.getInt("id")).put("orgName", m.getString("name")).put("phone", m.optString("phone"))
					.put("url", m.optString("url")).put("basic", m.optDouble("basic")).put("grabTime", now())
					.put("step", 2).put("state", -1).put("deadline", 0);
			s.message(o.getInt("buyUserId"), "商家已接单");
			return push(o, WsConnection.ACCEPTORDER, 2007);
		});
		node.routes.put("/control/price", (p, from) -> {
			JSONObject o = s.orders.get(p.optInt("orderId"));
			if (o == null || o.getInt("step") != 2 || !p.has("money")) {
				return status(409, "no grabbed order or no money");
			}
			o.put("money", p.getDouble("money")).put("step", 3).put("state", 0).put("deadline", System.currentTimeMillis() + WAIT);
			s.message(o.getInt("buyUserId"), "商家已报价");
			return push(o, WsConnection.INPUTPRICE, 2010);
		});
		node.routes.put("/control/order", (p, from) -> {
			JSONObject o = s.orders.get(p.optInt("orderId"));
			if (o != null && p.has("timeOut") && o.getLong("deadline") > 0) {
				o.put("deadline", System.currentTimeMillis() + p.getLong("timeOut") * 1000);
			}
			return o == null ? status(404, "no such order") : reply(200, o);
		});
		Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay(this::tick, 1, 1, TimeUnit.SECONDS);
	}

	// 方圆内同类的商家数（被通知的）；方圆内一个商家也没有：-1（该地区未开通）
	private int near(double lat, double lng, int sortId) throws Exception {
		int all = 0, told = 0;
		for (JSONObject m : s.merchants.values()) {
			if (Catalogue.km(lat, lng, m.getDouble("latitude"), m.getDouble("longitude")) <= Catalogue.RADIUS_KM) {
				all++;
				told += m.getInt("sortId") == sortId ? 1 : 0;
			}
		}
		return all == 0 ? -1 : told;
	}

	private JSONObject cancel(int orderId) throws Exception {
		JSONObject o = s.orders.get(orderId);
		if (o == null || o.getInt("step") == 0) {
			return status(404, "no live order");
		}
		s.message(o.getInt("buyUserId"), "订单已取消");
		return reply(2004, o.put("step", 0).put("state", 5).put("deadline", 0));
	}

	// 时间到：等待商家时第一次只标为无响应（可重新呼叫），重新呼叫后再到时与确认超时都结束订单
	private void tick() {
		synchronized (s) {
			try {
				for (JSONObject o : s.orders.values()) {
					long d = o.getLong("deadline");
					if (o.getInt("step") == 0 || d == 0 || d > System.currentTimeMillis()) {
						continue;
					}
					boolean waiting = o.getInt("step") == 1;
					s.message(o.getInt("buyUserId"), "订单已超时");
					if (waiting && o.getInt("recalls") == 0 && o.getInt("state") == 0) {
						o.put("state", 1).put("deadline", 0);
					} else {
						o.put("step", 0).put("state", 5).put("deadline", 0);
					}
					push(o, waiting ? WsConnection.SUBMITORDERTIMEOUT : WsConnection.CONFIRMORDERTIMEOUT, 2014);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private JSONObject push(JSONObject o, String method, int code) throws Exception {
		JSONObject r = reply(code, o);
		node.push(o.getInt("buyUserId"), method, r);
		return r;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
