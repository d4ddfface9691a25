// Stand-in for the dingCMS server that the app talks to: a small working replacement serving the app's
// calls from in-memory state seeded from dingcms.json.
package dingcms;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class DingCms {

	public static class Module {
		public int id;
		public String title;
		public List<Idea> ideas = new ArrayList<Idea>();
	}

	public static class Idea {
		public int id;
		public String title;
		public String content;
	}

	static class Config {
		int warning_count;
		int hate_count;
	}

	static class Seed {
		Config config;
		List<String> tips;
		List<Module> modules;
	}

	static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;

		Refusal(String msg) {
			super(msg);
		}
	}

	static final int PAGE_SIZE = 10;

	public final List<Module> modules;
	private final Config config;
	private final List<String> tips;
	private final Map<String, Long> uids = new HashMap<String, Long>();
	private final Map<Long, List<Integer>> collections = new HashMap<Long, List<Integer>>();
	private final Map<Integer, Integer> views = new HashMap<Integer, Integer>();
	private HttpServer server;

	private DingCms(Seed seed) {
		modules = new ArrayList<Module>(seed.modules);
		config = seed.config;
		tips = seed.tips;
	}

	public static DingCms start() throws IOException {
		InputStream in = DingCms.class.getResourceAsStream("/dingcms.json");
		if (in == null) {
			throw new IOException("dingcms.json not on the class path");
		}
		Seed seed;
		try {
			seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		} finally {
			in.close();
		}
		DingCms cms = new DingCms(seed);
		cms.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		cms.server.createContext("/", cms::handle);
		cms.server.start();
		return cms;
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized int views(int ideaId) {
		Integer n = views.get(ideaId);
		return n == null ? 0 : n;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if ("GET".equals(method) && path.startsWith("/dingCMS/thumb/") && path.endsWith(".png")) {
				thumb(ex, path.substring("/dingCMS/thumb/".length(), path.length() - 4));
				return;
			}
			Map<String, String> p = params(ex);
			JsonObject data;
			try {
				data = route(method + " " + path, p, host(ex));
			} catch (Refusal r) {
				JsonObject o = new JsonObject();
				o.addProperty("error", 1);
				o.addProperty("msg", r.getMessage());
				send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (data == null) {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				return;
			}
			JsonObject o = new JsonObject();
			o.addProperty("error", 0);
			o.addProperty("msg", "ok");
			o.add("data", data);
			send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private synchronized JsonObject route(String route, Map<String, String> p, String host) throws Refusal {
		switch (route) {
		case "GET /dingCMS/api/module/lists":
			return moduleLists();
		case "POST /dingCMS/api/user/uid":
			return userUid(p);
		case "GET /dingCMS/api/common/config":
			return commonConfig();
		case "GET /dingCMS/api/idea/pick":
			return ideaPick(p, host);
		case "GET /dingCMS/api/idea/info":
			return ideaInfo(p, host);
		case "POST /dingCMS/api/idea/record":
			return ideaRecord(p);
		case "POST /dingCMS/api/collect/add":
			return collectAdd(p);
		case "POST /dingCMS/api/collect/delete":
			return collectDelete(p);
		case "GET /dingCMS/api/collect/lists":
			return collectLists(p, host);
		default:
			return null;
		}
	}

	private JsonObject moduleLists() throws Refusal {
		if (modules.isEmpty()) {
			throw new Refusal("no modules");
		}
		JsonArray list = new JsonArray();
		for (Module m : modules) {
			JsonObject o = new JsonObject();
			o.addProperty("id", m.id);
			o.addProperty("title", m.title);
			list.add(o);
		}
		JsonObject data = new JsonObject();
		data.add("list", list);
		return data;
	}

	private JsonObject userUid(Map<String, String> p) throws Refusal {
		String token = p.get("device_token");
		if (token == null || token.isEmpty()) {
			throw new Refusal("missing device_token");
		}
		Long uid = uids.get(token);
		if (uid == null) {
			uid = (long) uids.size() + 1;
			uids.put(token, uid);
		}
		JsonObject data = new JsonObject();
		data.addProperty("uid", uid);
		return data;
	}

	private JsonObject commonConfig() {
		JsonObject data = new JsonObject();
		data.addProperty("warning_count", config.warning_count);
		data.addProperty("hate_count", config.hate_count);
		return data;
	}

	private JsonObject ideaPick(Map<String, String> p, String host) throws Refusal {
		int moduleId = integer(p, "module_id");
		int clicks = integer(p, "clicks");
		long uid = number(p, "uid");
		decimal(p, "latitude");
		decimal(p, "longitude");
		if (clicks < 0) {
			throw new Refusal("bad clicks");
		}
		Module module = null;
		for (Module m : modules) {
			if (m.id == moduleId) {
				module = m;
			}
		}
		if (module == null) {
			throw new Refusal("unknown module");
		}
		if (module.ideas == null || module.ideas.isEmpty()) {
			throw new Refusal("no ideas in this module");
		}
		Idea idea = module.ideas.get(clicks % module.ideas.size());
		String text = tips.get(clicks < config.warning_count ? 0 : clicks < config.hate_count ? 1 : 2);
		JsonObject tip = new JsonObject();
		tip.addProperty("text", text);
		JsonObject data = brief(idea, host);
		data.addProperty("is_collected", collected(uid).contains(idea.id) ? 1 : 0);
		data.add("tip", tip);
		return data;
	}

	private JsonObject ideaInfo(Map<String, String> p, String host) throws Refusal {
		Idea idea = idea(p);
		number(p, "uid");
		JsonObject o = brief(idea, host);
		o.addProperty("content", idea.content);
		JsonObject data = new JsonObject();
		data.add("idea", o);
		return data;
	}

	private JsonObject ideaRecord(Map<String, String> p) throws Refusal {
		Idea idea = idea(p);
		number(p, "uid");
		int n = views(idea.id) + 1;
		views.put(idea.id, n);
		JsonObject data = new JsonObject();
		data.addProperty("views", n);
		return data;
	}

	private JsonObject collectAdd(Map<String, String> p) throws Refusal {
		Idea idea = idea(p);
		List<Integer> list = collected(number(p, "uid"));
		if (list.contains(idea.id)) {
			throw new Refusal("already collected");
		}
		list.add(idea.id);
		return new JsonObject();
	}

	private JsonObject collectDelete(Map<String, String> p) throws Refusal {
		int ideaId = integer(p, "idea_id");
		List<Integer> list = collected(number(p, "uid"));
		if (!list.remove(Integer.valueOf(ideaId))) {
			throw new Refusal("not collected");
		}
		return new JsonObject();
	}

	private JsonObject collectLists(Map<String, String> p, String host) throws Refusal {
		int moduleId = integer(p, "module_id");
		int page = integer(p, "page");
		List<Integer> list = collected(number(p, "uid"));
		if (page < 1) {
			throw new Refusal("bad page");
		}
		List<Idea> mine = new ArrayList<Idea>();
		for (int i = list.size() - 1; i >= 0; i--) {
			for (Module m : modules) {
				if (m.id != moduleId || m.ideas == null) {
					continue;
				}
				for (Idea idea : m.ideas) {
					if (idea.id == list.get(i)) {
						mine.add(idea);
					}
				}
			}
		}
		int from = Math.min((page - 1) * PAGE_SIZE, mine.size());
		int to = Math.min(from + PAGE_SIZE, mine.size());
		JsonArray items = new JsonArray();
		for (Idea idea : mine.subList(from, to)) {
			items.add(brief(idea, host));
		}
		JsonObject data = new JsonObject();
		data.add("list", items);
		data.addProperty("has_more", to < mine.size() ? 1 : 0);
		return data;
	}

	private void thumb(HttpExchange ex, String id) throws IOException {
		Idea idea;
		synchronized (this) {
			try {
				idea = find(Integer.parseInt(id));
			} catch (NumberFormatException e) {
				idea = null;
			}
		}
		if (idea == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((idea.id * 0.137f) % 1f, 0.5f, 0.9f);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		send(ex, 200, "image/png", out.toByteArray());
	}

	private JsonObject brief(Idea idea, String host) {
		JsonObject o = new JsonObject();
		o.addProperty("id", idea.id);
		o.addProperty("title", idea.title);
		o.addProperty("thumb", "http://" + host + "/dingCMS/thumb/" + idea.id + ".png");
		return o;
	}

	private List<Integer> collected(long uid) {
		List<Integer> list = collections.get(uid);
		if (list == null) {
			list = new ArrayList<Integer>();
			collections.put(uid, list);
		}
		return list;
	}

	private Idea idea(Map<String, String> p) throws Refusal {
		Idea idea = find(integer(p, "idea_id"));
		if (idea == null) {
			throw new Refusal("unknown idea");
		}
		return idea;
	}

	private Idea find(int id) {
		for (Module m : modules) {
			if (m.ideas == null) {
				continue;
			}
			for (Idea idea : m.ideas) {
				if (idea.id == id) {
					return idea;
				}
			}
		}
		return null;
	}

	private static long number(Map<String, String> p, String name) throws Refusal {
		try {
			return Long.parseLong(p.get(name));
		} catch (NumberFormatException e) {
			throw new Refusal("bad " + name);
		}
	}

	private static int integer(Map<String, String> p, String name) throws Refusal {
		try {
			return Integer.parseInt(p.get(name));
		} catch (NumberFormatException e) {
			throw new Refusal("bad " + name);
		}
	}

	private static double decimal(Map<String, String> p, String name) throws Refusal {
		try {
			return Double.parseDouble(p.get(name));
		} catch (NumberFormatException | NullPointerException e) {
			throw new Refusal("bad " + name);
		}
	}

	private static String host(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || host.isEmpty()) {
			InetSocketAddress a = ex.getLocalAddress();
			host = a.getHostString() + ":" + a.getPort();
		}
		return host;
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		if ("POST".equals(ex.getRequestMethod())) {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				body.write(buf, 0, n);
			}
			parse(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void parse(String query, Map<String, String> p) throws UnsupportedEncodingException {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (IllegalArgumentException e) {
				// a malformed pair is skipped, so the parameter counts as missing
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
