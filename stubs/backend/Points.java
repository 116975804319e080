// Part of the stand-in for the app's own backend (the business node): points, messages, refunds and feedback.
// Remote methods GETMYINTE (the user's integralAccount), MYINTEGRAL (points records), MYINTEGRALCON (redemptions),
// MESSAGE (newest first), FINDMYREFUND, all paged, and FEEDBACK. The records are written elsewhere: points by payment,
// messages by Store.message, refunds by rejection; a redemption only by the control route /control/redeem?userId&
// commodityName&integral&type[&content] (the app makes none), which takes its points from the user's balance.
// /control/feedback?userId shows what the user sent.
package backend;

import static backend.BusinessNode.page;
import static backend.BusinessNode.reply;
import static backend.BusinessNode.status;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.quavavex.tadpole.ws.WsConnection;

public class Points implements BusinessNode.Area {

	@Override
	public void register(BusinessNode node) {
		Store s = node.store;
		node.methods.put(WsConnection.GETMYINTE, (p, from) -> {
			JSONObject u = s.users.get(p.optInt("userId"));
			return u == null ? status(404, "no such user") : reply(200, new JSONObject().put("account", u.optInt("integralAccount")));
		});
		node.methods.put(WsConnection.MYINTEGRAL, (p, from) -> reply(200, page(of(s.points, p), p)));
		node.methods.put(WsConnection.MYINTEGRALCON, (p, from) -> reply(200, page(of(s.redemptions, p), p)));
		node.methods.put(WsConnection.MESSAGE, (p, from) -> {
			List<JSONObject> l = of(s.messages, p);
			Collections.reverse(l);
			return reply(200, page(l, p));
		});
		node.methods.put(WsConnection.FINDMYREFUND, (p, from) -> reply(200, page(of(s.refunds, p), p)));
		node.methods.put(WsConnection.FEEDBACK, (p, from) -> {
			s.feedback.add(new JSONObject().put("userId", p.optInt("userId")).put("feedback", p.optString("feedback")).put("createTime", now()));
			return reply(200, null);
		});
		// 兑换从用户的积分里扣去 integral；不够时拒绝
		node.routes.put("/control/redeem", (p, from) -> {
			JSONObject u = s.users.get(p.optInt("userId"));
			if (u == null || u.optInt("integralAccount") < p.optInt("integral")) {
				return status(400, "not enough points");
			}
			u.put("integralAccount", u.optInt("integralAccount") - p.optInt("integral"));
			JSONObject r = new JSONObject(p, new String[] { "commodityName", "content" }).put("userId", p.optInt("userId"))
					.put("integral", p.optInt("integral")).put("type", p.optInt("type", 1)).put("createTime", now());
			s.redemptions.add(r);
			return reply(200, r);
		});
		node.routes.put("/control/feedback", (p, from) -> reply(200, new JSONArray(of(s.feedback, p))));
	}

	// 该用户（userId）的记录，按写入的先后
	private static List<JSONObject> of(List<JSONObject> all, JSONObject p) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : all) {
			if (o.optInt("userId") == p.optInt("userId")) {
				l.add(o);
			}
		}
		return l;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
