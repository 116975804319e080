// Part of the stand-in for the app's own backend (the business node): the user's profile and delivery addresses.
// Remote methods FINDRECIEVERADDRESS, RECIEVERADDRESS, REMOVE, UPDATEUSER, UPDATEUSERPWD, EXIT; HTTP /avatar/<id>.jpg
// (the avatar kept by UPDATEUSER, whose URL GETUSER gives as hendUrl); control route /control/addresses.
package backend;

import static backend.BusinessNode.reply;
import static backend.BusinessNode.status;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.quavavex.tadpole.ws.WsConnection;

public class Profile implements BusinessNode.Area {

	@Override
	public void register(BusinessNode node) {
		Store s = node.store;
		node.methods.put(WsConnection.FINDRECIEVERADDRESS, (p, from) -> reply(200, new JSONArray(addresses(s, p.optInt("userId")))));
		// 带 objectId 为修改；def 为 1 时它成为该用户唯一的默认地址
		node.methods.put(WsConnection.RECIEVERADDRESS, (p, from) -> {
			JSONObject a = p.has("objectId") ? s.addresses.get(p.getInt("objectId")) : new JSONObject().put("id", s.nextId());
			if (a == null || p.has("objectId") && a.optInt("userId") != p.optInt("userId")) {
				return status(404, "no such address");
			}
			if (p.optInt("def") == 1) {
				for (JSONObject o : addresses(s, p.optInt("userId"))) {
					o.put("def", 0);
				}
			}
			for (String k : new String[] { "userId", "name", "region", "phone", "address", "def" }) {
				a.put(k, p.opt(k));
			}
			s.addresses.put(a.getInt("id"), a);
			return reply(200, null);
		});
		node.methods.put(WsConnection.REMOVE, (p, from) -> s.addresses.remove(p.optInt("objectId")) == null
				? status(404, "no such address") : reply(200, null));
		// 一次改一项：name、gender 或 hendUrl（base64 的 JPEG，存下后 hendUrl 为它的地址）
		node.methods.put(WsConnection.UPDATEUSER, (p, from) -> {
			JSONObject u = s.users.get(p.optInt("id"));
			if (u == null) {
				return status(404, "no such user");
			}
			for (String k : new String[] { "name", "gender" }) {
				if (p.has(k)) {
					u.put(k, p.getString(k));
				}
			}
			if (p.has("hendUrl")) {
				s.avatars.put(u.getInt("id"), Base64.getMimeDecoder().decode(p.getString("hendUrl")));
				u.put("hendUrl", "http://127.0.0.1:" + node.http.getAddress().getPort() + "/avatar/" + u.getInt("id")
						+ ".jpg?v=" + s.nextId());
			}
			return reply(200, u);
		});
		node.methods.put(WsConnection.UPDATEUSERPWD, (p, from) -> {
			JSONObject u = s.users.get(p.optInt("id"));
			if (u == null || !u.optString("password").equals(p.optString("oldPassword"))) {
				return reply(1005, null);
			}
			u.put("password", p.getString("password"));
			return reply(200, null);
		});
		// 退出登录：不应答（应用随即断开）
		node.methods.put(WsConnection.EXIT, (p, from) -> {
			JSONObject u = s.users.get(p.optInt("userId"));
			if (u != null) {
				u.put("loginIn", 0);
				s.channels.remove(u.getInt("id"));
			}
			return null;
		});
		node.files.put("/avatar/", ex -> {
			String name = ex.getRequestURI().getPath().substring("/avatar/".length());
			byte[] img;
			synchronized (s) {
				img = s.avatars.get(Integer.valueOf(name.replace(".jpg", "")));
			}
			ex.getResponseHeaders().set("Content-Type", "image/jpeg");
			ex.sendResponseHeaders(img == null ? 404 : 200, img == null ? -1 : img.length);
			if (img != null) {
				ex.getResponseBody().write(img);
			}
			ex.close();
		});
		// 查看某用户（userId）的地址
		node.routes.put("/control/addresses", (p, from) -> reply(200, new JSONArray(addresses(s, p.optInt("userId")))));
	}

	static List<JSONObject> addresses(Store s, int userId) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject a : s.addresses.values()) {
			if (a.optInt("userId") == userId) {
				list.add(a);
			}
		}
		return list;
	}
}
