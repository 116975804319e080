// Part of the stand-in for the app's own backend (the business node): paying an order online. PAYMENT{orderId, payType}
// goes to the billing service (Alipay 1 / WeChat 2), which stands in here: it answers unpaid (status 402) unless the
// billing service was told to accept that order's next payment, which only a test's call to the control route
// /control/billing?orderId does (it sets billing 1 on the order record). A payment accepted: the order earns points
// (integral, one point per whole yuan of its money), gets payState 2, the user's integralAccount grows by them, a
// points record {userId, content, createTime, integral} and a message are added; PAYMENT answers 200 with {integral}.
package backend;

import static backend.BusinessNode.reply;
import static backend.BusinessNode.status;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import com.quavavex.tadpole.ws.WsConnection;

public class Payment implements BusinessNode.Area {

	@Override
	public void register(BusinessNode node) {
		Store s = node.store;
		node.methods.put(WsConnection.PAYMENT, (p, from) -> {
			JSONObject o = s.orders.get(p.optInt("orderId"));
			if (o == null || o.optInt("payState") != 1 || o.optInt("billing") != 1) {
				return status(402, "未支付");
			}
			// 一元一分，不足一元的零头不计
			int integral = (int) o.optDouble("money", 0);
			int userId = o.getInt("buyUserId");
			JSONObject u = s.users.get(userId);
			o.put("payState", 2).put("integral", integral).remove("billing");
			u.put("integralAccount", u.optInt("integralAccount") + integral);
			s.points.add(new JSONObject().put("userId", userId).put("content", "订单" + o.optString("code") + "支付")
					.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).put("integral", integral));
			s.message(userId, "订单已支付");
			return reply(200, new JSONObject().put("integral", integral));
		});
		// 计费服务收下该订单的下一次支付
		node.routes.put("/control/billing", (p, from) -> {
			JSONObject o = s.orders.get(p.optInt("orderId"));
			return o == null ? status(404, "no such order") : reply(200, o.put("billing", 1));
		});
	}
}
