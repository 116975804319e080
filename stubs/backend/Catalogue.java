// Part of the stand-in for the app's own backend (the business node): categories, tips and merchants. Remote
// methods FINDSORT, FINDTIP, FINDKMBUSINESS, GETORGINFO, MYCOMMENLIST.
package backend;

import static backend.BusinessNode.page;
import static backend.BusinessNode.reply;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.quavavex.tadpole.ws.WsConnection;

public class Catalogue implements BusinessNode.Area {

	static final double RADIUS_KM = 5;
	static final String[] LIST_FIELDS = { "id", "name", "address", "url", "basic", "latitude", "longitude", "sortId" };
	static final String[] INFO_FIELDS = { "name", "url", "basic", "exists", "robSingular", "positiveRatio", "billboard" };

	@Override
	public void register(BusinessNode node) {
		Store s = node.store;
		node.methods.put(WsConnection.FINDSORT, (p, from) -> reply(3001, new JSONArray(s.categories)));
		node.methods.put(WsConnection.FINDTIP, (p, from) -> reply(3000, new JSONArray(s.tips)));
		// 方圆 RADIUS_KM 内的商家，由近及远；一个也没有：该地区未开通（2001）
		node.methods.put(WsConnection.FINDKMBUSINESS, (p, from) -> {
			List<JSONObject> near = new ArrayList<>();
			for (JSONObject m : s.merchants.values()) {
				double km = km(p.getDouble("latitude"), p.getDouble("longitude"), m.getDouble("latitude"),
						m.getDouble("longitude"));
				if (km <= RADIUS_KM) {
					near.add(new JSONObject(m, LIST_FIELDS).put("km", Math.round(km * 100) / 100.0));
				}
			}
			near.sort(Comparator.comparingDouble(m -> m.optDouble("km")));
			return near.isEmpty() ? reply(2001, null) : reply(2003, new JSONArray(near));
		});
		node.methods.put(WsConnection.GETORGINFO, (p, from) -> {
			JSONObject m = s.merchants.get(p.optInt("orgId"));
			return reply(200, m == null ? null : new JSONObject(m, INFO_FIELDS).put("orgId", m.getInt("id")));
		});
		// 新的评价在前
		node.methods.put(WsConnection.MYCOMMENLIST, (p, from) -> {
			List<JSONObject> list = new ArrayList<>();
			for (int i = s.comments.size() - 1; i >= 0; i--) {
				if (s.comments.get(i).optInt("orgId") == p.optInt("orgId")) {
					list.add(s.comments.get(i));
				}
			}
			return reply(200, page(list, p));
		});
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}
}
