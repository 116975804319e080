// Part of the stand-in for the app's own backend (the business node): accounts. Remote methods LOGIN, REGISTER,
// GETUSER, FINDRECIEVERADDRESSDEF; HTTP /sendCode and /verifyCode (SMS codes); control routes /control/user, /control/code.
package backend;

import static backend.BusinessNode.reply;
import static backend.BusinessNode.status;

import java.util.Random;

import org.json.JSONObject;

import com.quavavex.tadpole.ws.WsConnection;

public class Accounts implements BusinessNode.Area {

	static final long CODE_LIFE = 5 * 60 * 1000;
	private final Random random = new Random();

	@Override
	public void register(BusinessNode node) {
		Store s = node.store;
		node.methods.put(WsConnection.LOGIN, (p, from) -> {
			JSONObject u = s.userByPhone(p.optString("phone"));
			if (u == null || !u.optString("password").equals(p.optString("password"))) {
				return reply(1001, null);
			}
			s.channels.put(u.getInt("id"), p.optString("channelId", null));
			return reply(1000, u.put("loginIn", 1));
		});
		node.methods.put(WsConnection.REGISTER, (p, from) -> {
			if (s.userByPhone(p.optString("phone")) != null) {
				return reply(1002, null);
			}
			int id = s.nextId();
			JSONObject u = new JSONObject().put("id", id).put("phone", p.optString("phone"))
					.put("password", p.optString("password")).put("plainCode", "").put("kfTell", s.kfTell)
					.put("useType", 1).put("loginIn", 0).put("hendUrl", "").put("name", "").put("gender", "")
					.put("integralAccount", 0);
			s.users.put(id, u);
			return reply(1003, u);
		});
		// channelId 与最后一次登录的不同：已在其他设备登录（1）
		node.methods.put(WsConnection.GETUSER, (p, from) -> {
			JSONObject u = s.users.get(p.optInt("id"));
			if (u != null && p.has("channelId") && !p.getString("channelId").equals(s.channels.get(u.getInt("id")))) {
				return reply(1, null);
			}
			return reply(200, u);
		});
		// 没有默认地址时也是 3003，只是没有 result
		node.methods.put(WsConnection.FINDRECIEVERADDRESSDEF, (p, from) -> {
			for (JSONObject a : s.addresses.values()) {
				if (a.optInt("userId") == p.optInt("userId") && a.optInt("def") == 1) {
					return reply(3003, a);
				}
			}
			return reply(3003, null);
		});

		// type=2（找回密码）只发给已注册的手机
		node.routes.put("/sendCode", (p, from) -> {
			if (p.optInt("type") == 2 && s.userByPhone(p.optString("phone")) == null) {
				return status(404, "no such user");
			}
			int code = 1000 + random.nextInt(9000);
			s.codes.put(p.getString("phone"), new long[] { code, System.currentTimeMillis() });
			return status(200, "").put("businessCode", 2000); // 码只到手机上（/control/code），回复里没有
		});
		// 带 pwd 时同时改密码
		node.routes.put("/verifyCode", (p, from) -> {
			long[] code = s.codes.get(p.optString("phone"));
			if (code == null || code[0] != p.optLong("code", -1)) {
				return status(700, "验证码错误");
			}
			if (System.currentTimeMillis() - code[1] > CODE_LIFE) {
				return status(600, "验证码已过期");
			}
			JSONObject u = s.userByPhone(p.optString("phone"));
			if (u != null && p.has("pwd")) {
				u.put("password", p.getString("pwd"));
			}
			return status(200, "");
		});
		// 最后发到该手机的验证码（手机收到的短信）
		node.routes.put("/control/code", (p, from) -> {
			long[] code = s.codes.get(p.optString("phone"));
			return code == null ? status(404, "no code sent") : status(200, "").put("code", code[0]);
		});
		// 查看用户（phone 或 id），带 useType 时改之（2 = 禁用）
		node.routes.put("/control/user", (p, from) -> {
			JSONObject u = p.has("id") ? s.users.get(p.optInt("id")) : s.userByPhone(p.optString("phone"));
			if (u == null) {
				return status(404, "no such user");
			}
			if (p.has("useType")) {
				u.put("useType", p.getInt("useType"));
			}
			int id = u.getInt("id");
			return reply(200, u).put("channelId", s.channels.get(id)).put("jid", s.jids.get(id));
		});
	}
}
