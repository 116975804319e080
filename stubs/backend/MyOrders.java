// Part of the stand-in for the app's own backend (the business node): the user's orders once out of the live flow
// (Orders.java: step 0, state 1 not shipped, 2 shipped, 3 received, 4 rejected, 5 cancelled). Remote methods MYORDER,
// ORDERSTATE, ORDEREJECTION, GETREFUNDACCOUNT, UPDATEREFUNDACCOUNT (kept on the user), COMMENT, GETORDER, COMPLAIN;
// control routes /control/ship?orderId (the merchant ships) and /control/complaints?orderId.
// An order here also gets signTime, shipmentsTime, rejectionContent, refundName/refundAccount/refundType and comment
// (Comment fields), cId (its id).
package backend;

import static backend.BusinessNode.page;
import static backend.BusinessNode.reply;
import static backend.BusinessNode.status;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.quavavex.tadpole.ws.WsConnection;

public class MyOrders implements BusinessNode.Area {

	static final String[] ACCOUNT = { "refundName", "refundAccount", "refundType" };
	private Store s;

	@Override
	public void register(BusinessNode node) {
		s = node.store;
		// stage 1 未完成（未发货、已发货），2 已完成；新的在前
		node.methods.put(WsConnection.MYORDER, (p, from) -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject o : s.orders.values()) {
				if (o.getInt("buyUserId") == p.optInt("userId") && o.getInt("step") == 0 && (o.getInt("state") <= 2) == (p.optInt("stage") == 1)) {
					list.add(0, view(o));
				}
			}
			return reply(200, page(list, p));
		});
		// 3 确认收货（已发货的），5 取消（未发货的）；已发货的不能取消：2020
		node.methods.put(WsConnection.ORDERSTATE, (p, from) -> {
			JSONObject o = order(p);
			int to = p.optInt("state");
			if (o != null && to == 5 && o.getInt("state") == 2) {
				return reply(2020, null).put("message", "此订单已发货，不能取消！");
			}
			if (o == null || o.getInt("state") != (to == 3 ? 2 : 1) || to != 3 && to != 5) {
				return status(409, "no such order in that state");
			}
			change(to == 3 ? o.put("signTime", now()) : o, to, to == 3 ? "订单已确认收货" : "订单已取消");
			return reply(200, null).put("message", to == 3 ? "确认收货成功！" : "订单取消成功！");
		});
		// 4 拒收（已发货的），5 取消（已付款、未发货的）；付过款的记一笔退款
		node.methods.put(WsConnection.ORDEREJECTION, (p, from) -> {
			JSONObject o = order(p);
			int to = p.optInt("state");
			if (o != null && to == 5 && o.getInt("state") == 2) {
				return reply(2020, null);
			}
			if (o == null || o.getInt("state") != (to == 4 ? 2 : 1) || to != 4 && to != 5) {
				return status(409, "no such order in that state");
			}
			o.put("rejectionContent", p.optString("content"));
			for (String k : ACCOUNT) {
				o.put(k, p.opt(k));
			}
			if (o.optInt("payWay") == 1 && o.optInt("payState") == 2) {
				s.refunds.add(new JSONObject(o, new String[] { "code", "money", "payWay", "refundType", "refundAccount", "refundName" })
						.put("id", s.nextId()).put("userId", o.getInt("buyUserId")).put("orderId", o.getInt("id")).put("state", 1).put("createDate", now()));
			}
			change(o, to, to == 4 ? "订单已拒收" : "订单已取消");
			return reply(200, new JSONObject().put("integral", o.optInt("integral")));
		});
		node.methods.put(WsConnection.GETREFUNDACCOUNT, (p, from) -> {
			JSONObject u = s.users.get(p.optInt("id"));
			return u == null ? status(404, "no such user") : reply(200, new JSONObject(u, ACCOUNT));
		});
		node.methods.put(WsConnection.UPDATEREFUNDACCOUNT, (p, from) -> {
			JSONObject u = s.users.get(p.optInt("id"));
			if (u == null) {
				return status(404, "no such user");
			}
			for (String k : ACCOUNT) {
				u.put(k, p.opt(k));
			}
			return reply(200, new JSONObject(u, ACCOUNT));
		});
		// 评价记在订单上，也进商家的评价列表（评价人显示为打码的手机号）
		node.methods.put(WsConnection.COMMENT, (p, from) -> {
			JSONObject o = s.orders.get(p.optInt("objectId")), u = s.users.get(p.optInt("userId"));
			if (o == null || u == null || o.optInt("cId") != 0) {
				return status(409, "no such order or already rated");
			}
			String phone = u.optString("phone");
			JSONObject c = new JSONObject().put("id", s.nextId()).put("orgId", o.opt("orgId")).put("userId", u.getInt("id"))
					.put("orderId", o.getInt("id")).put("name", phone.substring(0, 3) + "****" + phone.substring(7))
					.put("content", p.optString("content")).put("merchantService", p.optInt("merchantService"))
					.put("logisticsService", p.optInt("logisticsService")).put("merchantQuality", p.optInt("merchantQuality"))
					.put("createTime", now());
			s.comments.add(c);
			o.put("comment", c).put("cId", c.getInt("id"));
			return reply(200, null);
		});
		node.methods.put(WsConnection.GETORDER, (p, from) -> {
			JSONObject o = s.orders.get(p.optInt("orderId"));
			return o == null ? status(404, "no such order") : reply(200, view(o));
		});
		node.methods.put(WsConnection.COMPLAIN, (p, from) -> {
			s.complaints.add(new JSONObject(p.toString()).put("id", s.nextId()).put("createDate", now()));
			return reply(200, null);
		});

		node.routes.put("/control/ship", (p, from) -> {
			JSONObject o = s.orders.get(p.optInt("orderId"));
			if (o == null || o.getInt("step") != 0 || o.getInt("state") != 1) {
				return status(409, "no order to ship");
			}
			change(o.put("shipmentsTime", now()), 2, "订单已发货");
			return reply(200, o);
		});
		node.routes.put("/control/complaints", (p, from) -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : s.complaints) {
				if (c.optInt("objectId") == p.optInt("orderId")) {
					a.put(c);
				}
			}
			return reply(200, a);
		});
	}

	private JSONObject order(JSONObject p) throws Exception {
		JSONObject o = s.orders.get(p.optInt("orderId"));
		return o != null && o.getInt("step") == 0 ? o : null;
	}

	private void change(JSONObject o, int state, String title) throws Exception {
		o.put("state", state);
		s.message(o.getInt("buyUserId"), title);
	}

	// 订单的应答形式：MyOrderRequest 与 OrderDetial 读的名字
	private static JSONObject view(JSONObject o) throws Exception {
		return new JSONObject(o.toString()).put("name", o.opt("orgName")).put("busPhone", o.opt("phone")).put("invId", o.getInt("id"));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
