// Part of the stand-in for the app's own backend (the business node): app updates, push registration, uploads.
// Remote method VERSION; HTTP /checkVersion, /pushCommit, the offered APK under /apk/, multipart /upload; control
// routes /control/version (versionName sets the version on offer, empty offers none), /control/push, /control/uploads.
package backend;

import static backend.BusinessNode.reply;
import static backend.BusinessNode.status;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.quavavex.tadpole.ws.WsConnection;
import com.sun.net.httpserver.HttpExchange;

public class Updates implements BusinessNode.Area {

	static final Pattern PART = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");
	private String version; // 提供的版本，null：不提供
	private Path apk;

	@Override
	public void register(BusinessNode node) {
		Store s = node.store;
		// 提供版本时 "<versionName>,<APK 地址>"，否则 "1"（app 只送 type=1，自己和装着的版本比）
		node.routes.put("/checkVersion", (p, from) -> status(200,
				version == null ? "1" : version + "," + url()));
		node.methods.put(WsConnection.VERSION, (p, from) -> reply(200,
				version == null ? null : new JSONObject().put("code", version).put("url", url())));
		node.routes.put("/pushCommit", (p, from) -> {
			if (!s.users.containsKey(p.optInt("userId"))) {
				return status(404, "no such user");
			}
			s.pushChannels.put(p.getInt("userId"), p.getString("channelId"));
			return status(200, "");
		});
		node.routes.put("/control/version", (p, from) -> {
			if (p.has("versionName")) {
				version = p.getString("versionName").isEmpty() ? null : p.getString("versionName");
				if (version != null) {
					apk = Files.createTempFile("tadpole-", ".apk");
					apk.toFile().deleteOnExit();
					Files.write(apk, ("Tadpole " + version + "\n").repeat(8000).getBytes(StandardCharsets.UTF_8));
				}
			}
			return reply(200, version == null ? null : new JSONObject().put("code", version).put("url", url()));
		});
		node.routes.put("/control/push", (p, from) -> reply(200, s.pushChannels.get(p.optInt("userId"))));
		node.routes.put("/control/uploads", (p, from) -> reply(200, new JSONArray(s.uploads)));
		node.files.put("/apk/", ex -> {
			byte[] out = null;
			synchronized (s) {
				if (version != null && ex.getRequestURI().getPath().equals("/apk/tadpole-" + version + ".apk")) {
					out = Files.readAllBytes(apk);
				}
			}
			send(ex, out == null ? 404 : 200, out == null ? new byte[0] : out);
		});
		// multipart/form-data：字段和文件（Base64）都留下
		node.files.put("/upload", ex -> {
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			JSONObject fields = new JSONObject(), files = new JSONObject();
			try {
				for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
					int head = part.indexOf("\r\n\r\n");
					Matcher m = PART.matcher(part);
					if (head > 0 && m.find() && m.start() < head) {
						byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
						if (m.group(3) == null) {
							fields.put(m.group(1), new String(value, StandardCharsets.UTF_8));
						} else {
							files.put(new String(m.group(3).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8),
									Base64.getEncoder().encodeToString(value));
						}
					}
				}
				synchronized (s) {
					s.uploads.add(new JSONObject().put("fields", fields).put("files", files));
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			send(ex, 200, status(200, "").toString().getBytes(StandardCharsets.UTF_8));
		});
	}

	private String url() {
		return "http://127.0.0.1:" + Integer.getInteger("tadpole.http.port", 8099) + "/apk/tadpole-" + version + ".apk";
	}

	private static void send(HttpExchange ex, int code, byte[] out) throws java.io.IOException {
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code + ", " + out.length + " bytes");
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}
}
