// Stand-in for the app's own backend, the business node (WsConnection.SEVERNAME): it logs into the XMPP server as
// business@service.example, answers each orderBuniess message with the same method and a JSON reply from its
// Store, pushes to users, and serves the HTTP endpoints (SystemConfig.HOST) on 127.0.0.1:8099.
// Each class of package backend that implements Area is found at start and registers its methods and routes.
package backend;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.json.JSONArray;
import org.json.JSONObject;

import com.quavavex.xmpp.provider.RequestPacketExtension;
import com.quavavex.xmpp.provider.ResponsePacketExtension;
import com.quavavex.xmpp.provider.ResponseProvider;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BusinessNode {

	// 一个远程方法或 HTTP 路径：参数 + 发送者（HTTP 为 null）-> 应答（null 不应答）
	public interface Handler {
		JSONObject handle(JSONObject params, String from) throws Exception;
	}

	// 一个业务区：在 register 里登记自己的方法和路径
	public interface Area {
		void register(BusinessNode node) throws Exception;
	}

	static final String USER = "business", PASSWORD = "tadpole-business-node";
	public final Store store;
	public final Map<String, Handler> methods = new HashMap<>();
	public final Map<String, Handler> routes = new HashMap<>();
	public final Map<String, HttpHandler> files = new HashMap<>(); // 路径前缀 -> 自己读写请求和应答的处理（文件下载、上传、图片）
	public HttpServer http;
	private AbstractXMPPConnection con;

	BusinessNode(Store store) {
		this.store = store;
	}

	public static void main(String[] args) throws Exception {
		BusinessNode node = new BusinessNode(new Store(Paths.get(args[0])));
		File dir = new File(BusinessNode.class.getResource("BusinessNode.class").toURI()).getParentFile();
		String[] names = dir.list();
		Arrays.sort(names);
		for (String name : names) {
			Class<?> c = Class.forName("backend." + name.replace(".class", ""));
			if (Area.class.isAssignableFrom(c) && !c.isInterface()) {
				((Area) c.getDeclaredConstructor().newInstance()).register(node);
			}
		}
		node.login();
		node.serve();
		System.out.println("ready: methods " + node.methods.keySet() + ", routes " + node.routes.keySet());
	}

	// ---- XMPP ----

	void login() throws Exception {
		ProviderManager.addExtensionProvider("orderBuniess", "http://order.td.com", new ResponseProvider());
		try {
			con = connect();
			con.login(USER, PASSWORD);
		} catch (SASLErrorException e) {
			con.disconnect();
			con = connect();
			AccountManager.getInstance(con).createAccount(USER, PASSWORD);
			con.login(USER, PASSWORD);
		}
		con.addAsyncStanzaListener(this::onStanza, new StanzaTypeFilter(Message.class));
		con.sendStanza(new Presence(Presence.Type.available));
		System.out.println("logged in as " + con.getUser());
	}

	private static AbstractXMPPConnection connect() throws Exception {
		AbstractXMPPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setServiceName("service.example").setHost("127.0.0.1").setPort(Integer.getInteger("tadpole.xmpp.port", 5222)).setSendPresence(false)
				.setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
		c.connect();
		return c;
	}

	private void onStanza(Stanza st) {
		String from = st.getFrom();
		if (((Message) st).getType() == Message.Type.error) {
			return;
		}
		for (ExtensionElement e : st.getExtensions()) {
			if (e instanceof ResponsePacketExtension) {
				Map<String, Object> p = ((ResponsePacketExtension) e).getProperties();
				String method = (String) p.get("method"), json = (String) p.get("json");
				JSONObject reply = call(methods.get(method), json, from, method);
				synchronized (store) {
					// 用户的 XMPP 账号就是手机号
					JSONObject user = store.userByPhone(from.substring(0, from.indexOf('@')));
					if (user != null) {
						store.jids.put(user.optInt("id"), from);
					}
				}
				if (reply != null) {
					send(from, method, reply);
				}
			}
		}
	}

	private JSONObject call(Handler h, String json, String from, String what) {
		JSONObject reply;
		synchronized (store) {
			try {
				JSONObject params = json == null || json.isEmpty() ? new JSONObject() : new JSONObject(json);
				reply = h == null ? status(404, "no such method") : h.handle(params, from);
			} catch (Exception e) {
				e.printStackTrace();
				reply = status(500, e.toString());
			}
		}
		System.out.println(what + " " + json + " (" + from + ") -> " + reply);
		return reply;
	}

	void send(String to, String method, JSONObject reply) {
		RequestPacketExtension rpe = new RequestPacketExtension();
		rpe.setElementName("orderBuniess");
		rpe.setNamespace("http://order.td.com");
		Map<String, Object> p = new HashMap<>();
		p.put("method", method);
		p.put("json", reply.toString());
		rpe.setProperties(p);
		Message m = new Message(to, Message.Type.chat);
		m.setBody(" ");
		m.addExtension(rpe);
		try {
			con.sendStanza(m);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 推送给用户最后所在的 JID；用户从未来过时返回 false
	public boolean push(int userId, String method, JSONObject reply) {
		String to;
		synchronized (store) {
			to = store.jids.get(userId);
		}
		if (to != null) {
			System.out.println("push " + method + " to " + to + ": " + reply);
			send(to, method, reply);
		}
		return to != null;
	}

	// ---- HTTP：GET 的查询串和 POST 的表单都进 params ----

	void serve() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("tadpole.http.port", 8099)), 0);
		http.createContext("/", ex -> {
			Handler h = routes.get(ex.getRequestURI().getPath());
			JSONObject reply = null;
			if (h != null) {
				String q = ex.getRequestURI().getRawQuery();
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Map<String, String> params = new HashMap<>();
				for (String kv : ((q == null ? "" : q) + "&" + body).split("&")) {
					String[] p = kv.split("=", 2);
					if (p.length == 2) {
						params.put(URLDecoder.decode(p[0], "UTF-8"), URLDecoder.decode(p[1], "UTF-8"));
					}
				}
				reply = call(h, new JSONObject(params).toString(), null, ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
			}
			byte[] out = (reply == null ? "" : reply.toString()).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(h == null ? 404 : 200, out.length == 0 ? -1 : out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		files.forEach(http::createContext);
		http.start();
	}

	// ---- 应答的外壳 {status, businessCode, message, result} ----

	public static JSONObject status(int status, String message) {
		try {
			return new JSONObject().put("status", status).put("message", message);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONObject reply(int businessCode, Object result) throws Exception {
		return status(200, "").put("businessCode", businessCode).put("result", result);
	}

	// 分页 {list, totalCount}，pageNo 从 1 开始
	public static JSONObject page(List<JSONObject> all, JSONObject params) throws Exception {
		int size = params.optInt("pageSize", 10), from = (params.optInt("pageNo", 1) - 1) * size;
		return new JSONObject().put("list", new JSONArray(all.subList(Math.min(from, all.size()),
				Math.min(from + size, all.size())))).put("totalCount", all.size());
	}
}
