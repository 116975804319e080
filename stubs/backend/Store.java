// Part of the stand-in for the app's own backend (the business node): its whole state, in memory. Each record is
// a JSONObject keyed by the app's bean field names (plus the keys that tie it to its owner: userId, orgId...).
// Callers hold the Store's lock (synchronized (store)): the node and its HTTP server do so around every handler.
package backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {

	public final String kfTell;
	// 分类 {id, name}；小费 {id, name, value, tip}
	public final List<JSONObject> categories = new ArrayList<>();
	public final List<JSONObject> tips = new ArrayList<>();
	// 商家 {id, name, address, url, basic, latitude, longitude, sortId, exists, robSingular, positiveRatio, billboard}
	public final Map<Integer, JSONObject> merchants = new LinkedHashMap<>();
	// 评价 Comment 字段 + orgId（商家）
	public final List<JSONObject> comments = new ArrayList<>();
	// 用户 LoginResult 字段
	public final Map<Integer, JSONObject> users = new LinkedHashMap<>();
	public final Map<Integer, String> channels = new LinkedHashMap<>(); // 用户 -> 最后一次登录的 channelId
	public final Map<Integer, String> jids = new LinkedHashMap<>(); // 用户 -> 最后一条消息的完整 JID
	public final Map<String, long[]> codes = new LinkedHashMap<>(); // 手机号 -> {验证码, 发送时间}
	// 以下由各业务区填写，记录都带 userId
	public final Map<Integer, JSONObject> addresses = new LinkedHashMap<>(); // BeanAddress 字段
	public final Map<Integer, byte[]> avatars = new LinkedHashMap<>(); // 用户 -> 头像 JPEG
	public final Map<Integer, JSONObject> orders = new LinkedHashMap<>();
	public final List<JSONObject> points = new ArrayList<>(); // 积分记录
	public final List<JSONObject> redemptions = new ArrayList<>(); // 积分兑换
	public final List<JSONObject> messages = new ArrayList<>();
	public final List<JSONObject> refunds = new ArrayList<>();
	public final List<JSONObject> feedback = new ArrayList<>();
	public final List<JSONObject> complaints = new ArrayList<>();
	public final Map<Integer, String> pushChannels = new LinkedHashMap<>(); // 用户 -> PUSH_COMMIT 报上的推送别名
	public final List<JSONObject> uploads = new ArrayList<>(); // 上传 {fields, files: 文件名 -> Base64}
	private int seq = 1000;

	public Store(Path data) throws Exception {
		JSONObject d = new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
		kfTell = d.getString("kfTell");
		addAll(categories, d.getJSONArray("categories"));
		addAll(tips, d.getJSONArray("tips"));
		addAll(comments, d.getJSONArray("comments"));
		JSONArray m = d.getJSONArray("merchants");
		for (int i = 0; i < m.length(); i++) {
			merchants.put(m.getJSONObject(i).getInt("id"), m.getJSONObject(i));
		}
	}

	private static void addAll(List<JSONObject> to, JSONArray from) throws Exception {
		for (int i = 0; i < from.length(); i++) {
			to.add(from.getJSONObject(i));
		}
	}

	/** 给用户的一条消息（MyMessRequeslt 字段）：订单状态每变一次，记一条 */
	public void message(int userId, String title) throws Exception {
		messages.add(new JSONObject().put("id", nextId()).put("userId", userId).put("title", title)
				.put("createDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
	}

	public int nextId() {
		return ++seq;
	}

	public JSONObject userByPhone(String phone) {
		for (JSONObject u : users.values()) {
			if (u.optString("phone").equals(phone)) {
				return u;
			}
		}
		return null;
	}
}
