/*
 * Stands in for the news server that com.alnedex.se.config.URLS names (feed, detail, config, interests,
 * comments, favourites, stats, version, push, account). JDK com.sun.net.httpserver only, bound to
 * 127.0.0.1. It answers every URL the app requests from a news file (sample: stubs/server/news.json)
 * and from what the app has posted since start, kept in memory. It also serves the pictures (solid
 * colour PNGs of the size in their path), the H5 pages and the apk download that its answers point at.
 * Alone: java stubs/server/NewsServer.java PORT [NEWSFILE]
 */
package newsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class NewsServer {

	private final HttpServer http;
	private final Map<String, Object> file;
	/** 新闻条目，按文件顺序 */
	private final List<Map<String, Object>> news = new ArrayList<>();
	private final Map<String, List<Map<String, String>>> received = new LinkedHashMap<>();

	private NewsServer(int port, Map<String, Object> file) throws IOException {
		this.file = file;
		for (Object o : list(file.get("news"))) {
			news.add(map(o));
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		for (Map<String, Object> one : news) {
			comments(String.valueOf(one.get("id")));
		}
		http.start();
	}

	/** port 0 takes any free port; newsFile null takes stubs/server/news.json */
	public static NewsServer start(int port, String newsFile) throws IOException {
		Path p = Paths.get(newsFile != null ? newsFile : "stubs/server/news.json");
		return new NewsServer(port, map(new Json(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).value()));
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public String getHost() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	/** 某个路径（如 "ucomm"、"img/600x400/a.png"）收到的请求参数，按到达顺序 */
	public synchronized List<Map<String, String>> getRequests(String path) {
		List<Map<String, String>> l = received.get(path);
		return l == null ? new ArrayList<>() : new ArrayList<>(l);
	}

	public static void main(String[] args) throws IOException {
		NewsServer s = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
		System.out.println("news server at " + s.getHost());
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, String> p = new LinkedHashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			parseForm(new String(body, StandardCharsets.UTF_8), p);
			synchronized (this) {
				received.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
			}
			if (path.startsWith("img/")) {
				send(ex, 200, "image/png", png(path));
			} else if (path.startsWith("apk/")) {
				send(ex, 200, "application/vnd.android.package-archive", apk(path));
			} else if (path.startsWith("web/")) {
				byte[] page = web(path, p);
				send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? new byte[0] : page);
			} else {
				String answer;
				synchronized (this) {
					Object o = api(path, p);
					answer = o == null ? null : toJson(o, getHost());
				}
				if (answer == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	private static void parseForm(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	// ---------------------------------------------------------------- API

	/** 每个用户（uid）的状态 */
	private static class User {
		final Set<String> interests = new LinkedHashSet<>();
		/** 收藏：id -> type，按收藏先后 */
		final Map<String, Object> favs = new LinkedHashMap<>();
		final Set<String> unliked = new LinkedHashSet<>();
		final Set<String> pushed = new LinkedHashSet<>();
		Map<String, String> account;
	}

	private final Map<String, User> users = new LinkedHashMap<>();
	/** 新闻id -> 评论（线上字段 id content tm like nick headurl） */
	private final Map<String, List<Map<String, Object>>> comments = new LinkedHashMap<>();
	private final Map<Object, Set<String>> praised = new LinkedHashMap<>();
	private final long startSec = System.currentTimeMillis() / 1000;
	private int commentIds = 1000;

	private Object api(String path, Map<String, String> p) {
		User u = users.computeIfAbsent(p.getOrDefault("uid", ""), k -> new User());
		String id = p.get("id");
		Map<String, Object> item = item(id);
		Map<String, Object> r = ok();
		switch (path) {
		case "q":
			int size = num(p.get("num"), 10);
			if (size < 1 || size > 30) {
				return fail(400, "num only 1 to 30");
			}
			r.put("data", feed(u, size, Math.max(1, num(p.get("plan"), 1)), id));
			return r;
		case "i":
			return item == null ? fail(404, "no such news") : detail(item);
		case "getcfg":
			return config(u, p.get("ver"));
		case "geti":
			r.put("types", new ArrayList<>(u.interests));
			return r;
		case "ui":
			u.interests.clear();
			for (Object name : list(parse(p.get("types")))) {
				if (interest(String.valueOf(name)) != null) {
					u.interests.add(String.valueOf(name));
				}
			}
			return r;
		case "getit":
			r.put("types", interests(u, 0));
			r.put("typesm", interests(u, 1));
			r.put("typesw", interests(u, 2));
			return r;
		case "unlike":
			if (item == null) {
				return fail(404, "no such news");
			}
			if (num(p.get("type"), 0) == 1) {
				u.unliked.add(id);
			} else {
				u.unliked.remove(id);
			}
			return r;
		case "uirep":
			// 评论举报带 commid：那条评论须存在
			if (item == null || p.containsKey("commid") && comment(id, p.get("commid")) == null) {
				return fail(404, item == null ? "no such news" : "no such comment");
			}
			return r;
		case "ucomm":
			return comment(u, p.get("uid"), item, p.get("content"));
		case "upr":
			Map<String, Object> c = item == null ? null : comment(id, p.get("commid"));
			if (c == null) {
				return fail(404, "no such comment");
			}
			if (praised.computeIfAbsent(c.get("id"), k -> new LinkedHashSet<>()).add(p.get("uid"))) {
				c.put("like", ((Number) c.get("like")).intValue() + 1);
			}
			return r;
		case "qcomm":
		case "qcommh":
			if (item == null) {
				return fail(404, "no such news");
			}
			List<Map<String, Object>> all = new ArrayList<>(comments(id));
			all.sort(Comparator.comparing((Map<String, Object> one) -> (Long) one.get("tm"))
					.thenComparing(one -> (Integer) one.get("id")).reversed());
			if (path.equals("qcommh")) {
				all.removeIf(one -> ((Number) one.get("like")).intValue() <= 0);
				all.sort((a, b) -> ((Number) b.get("like")).intValue() - ((Number) a.get("like")).intValue());
				r.put("info", all.subList(0, Math.min(3, all.size())));
			} else {
				int from = Math.min(all.size(), (num(p.get("page"), 1) - 1) * 10);
				r.put("info", all.subList(Math.max(0, from), Math.min(all.size(), Math.max(0, from) + 10)));
			}
			return r;
		case "ucoll":
		case "dcoll":
			List<Object> infos = list(parse(p.get("data")));
			if (infos.isEmpty()) {
				return fail(400, "no data");
			}
			for (Object o : infos) {
				String fid = String.valueOf(map(o).get("id"));
				u.favs.remove(fid);
				if (path.equals("ucoll") && item(fid) != null) {
					u.favs.put(fid, map(o).get("type"));
				}
			}
			return r;
		case "qcoll":
			// 客户端翻页时 num 为到这一页为止的条数（10、20、30…，删掉几条就少几），每页10条，所以这一页是 [num - 10, num)
			List<String> ids = new ArrayList<>(u.favs.keySet());
			Collections.reverse(ids);
			int n = num(p.get("num"), 10);
			List<Object> data = new ArrayList<>();
			for (int k = Math.max(0, n - 10); k < Math.min(n, ids.size()); k++) {
				data.add(wire(item(ids.get(k))));
			}
			r.put("data", data);
			return r;
		case "feedback":
			return blank(p.get("problem")) ? fail(400, "empty problem") : r;
		case "cv":
			Map<String, Object> v = map(file.get("version"));
			boolean newer = newer(String.valueOf(v.get("ver")), p.get("ver"));
			r.put("url", newer ? "apk/" + file.getOrDefault("app", "app") + "-" + v.get("vname") + ".apk" : "");
			r.put("size", newer ? String.valueOf(apkSize()) : "");
			r.put("desc", newer ? v.getOrDefault("desc", "") : "");
			r.put("vname", v.getOrDefault("vname", ""));
			return r;
		case "uac":
			if (blank(p.get("openid")) || blank(p.get("token"))) {
				return fail(400, "no openid or token");
			}
			u.account = p;
			r.put("ltk", md5(p.get("uid") + ":" + p.get("openid") + ":" + p.get("token")));
			return r;
		case "heart":
			List<Object> push = new ArrayList<>();
			for (Map<String, Object> one : news) {
				if (Boolean.TRUE.equals(one.get("push")) && u.pushed.add(String.valueOf(one.get("id")))) {
					push.add(wire(one));
					break; // 通知栏一次只显示一条推送（NotificationBiz 只用一个 ID）：每次心跳只发一条新的
				}
			}
			r.put("data", push);
			return r;
		case "ucltm":
			return durations(p);
		case "uper":
			return blank(p.get("crash")) && parse(p.get("data")) == null ? fail(400, "no crash or data") : r;
		case "ucl":
		case "upfun":
		case "uad":
		case "ulau":
			String need = STATS.get(path);
			for (String key : need.split(",")) {
				if (blank(p.get(key))) {
					return fail(400, "no " + key);
				}
			}
			return r;
		default:
			return null;
		}
	}

	private Map<String, Object> comment(String id, String commId) {
		for (Map<String, Object> one : comments(id)) {
			if (String.valueOf(one.get("id")).equals(commId)) {
				return one;
			}
		}
		return null;
	}

	private Object durations(Map<String, String> p) {
		List<Object> l = list(parse(p.get("data")));
		for (Object o : l) {
			if (item(String.valueOf(map(o).get("id"))) == null || !(map(o).get("duration") instanceof Long)) {
				return fail(400, "bad duration " + toJson(o));
			}
		}
		return l.isEmpty() ? fail(400, "no data") : ok();
	}

	/** 统计类接口必带的参数；收到的内容由 getRequests 查看 */
	private static final Map<String, String> STATS = Map.of("ucl", "id,rtm", "upfun", "page,item,ftm",
			"uad", "id,action", "ulau", "type,ltm");

	/** 服务端自用、不发给客户端的条目字段 */
	private static final Set<String> SERVER_KEYS = Set.of("age", "cat", "content", "comments", "push", "h5", "iscomm", "apk");

	private Map<String, Object> item(String id) {
		for (Map<String, Object> one : news) {
			if (String.valueOf(one.get("id")).equals(id)) {
				return one;
			}
		}
		return null;
	}

	/** 发给客户端的条目：去掉服务端字段，age（分钟前）换成 tm（秒） */
	private Map<String, Object> wire(Map<String, Object> one) {
		Map<String, Object> w = new LinkedHashMap<>(one);
		w.keySet().removeAll(SERVER_KEYS);
		if (one.get("age") instanceof Number) {
			w.put("tm", startSec - ((Number) one.get("age")).longValue() * 60);
		}
		return w;
	}

	/**
	 * 第 plan 页的 num 条（循环取，新闻流不会取完）；带 id 时从该条之后接着取。
	 * 用户标为不喜欢的不再出现，选过的兴趣分类（cat）排在前面。
	 */
	private List<Object> feed(User u, int num, int plan, String after) {
		List<Map<String, Object>> order = new ArrayList<>();
		for (Map<String, Object> one : news) {
			if (!u.unliked.contains(String.valueOf(one.get("id")))) {
				order.add(one);
			}
		}
		order.sort(Comparator.comparingInt(one -> u.interests.contains(one.get("cat")) ? 0 : 1));
		int start = (plan - 1) * num;
		for (int k = 0; k < order.size(); k++) {
			if (String.valueOf(order.get(k).get("id")).equals(after)) {
				start = k + 1;
			}
		}
		List<Object> data = new ArrayList<>();
		for (int k = 0; k < Math.min(num, order.size()); k++) {
			data.add(wire(order.get(Math.floorMod(start + k, order.size()))));
		}
		return data;
	}

	private Map<String, Object> detail(Map<String, Object> item) {
		String id = String.valueOf(item.get("id"));
		Map<String, Object> r = ok();
		r.put("url", "web/" + id + ".html");
		r.put("surl", "web/" + id + ".html?share=1");
		r.put("commnum", comments(id).size());
		r.put("iscomm", item.getOrDefault("iscomm", 1L));
		if (item.get("h5") != null) {
			r.put("hurl", "web/h5/" + id + ".html");
		}
		r.put("content", item.getOrDefault("content", new ArrayList<>()));
		r.put("recommend", recommend(item));
		return r;
	}

	/** 推荐：打开详情的条目里同分类的在前，再按文件顺序接在它后面的，最多3条 */
	private List<Object> recommend(Map<String, Object> item) {
		List<Map<String, Object>> order = new ArrayList<>();
		int at = news.indexOf(item);
		for (int k = 1; k < news.size(); k++) {
			Map<String, Object> one = news.get((at + k) % news.size());
			if (num(String.valueOf(one.get("action")), 0) != 1) {
				order.add(one);
			}
		}
		order.sort(Comparator.comparingInt(one -> Objects.equals(one.get("cat"), item.get("cat")) ? 0 : 1));
		List<Object> l = new ArrayList<>();
		for (Map<String, Object> one : order.subList(0, Math.min(3, order.size()))) {
			Map<String, Object> rec = new LinkedHashMap<>();
			for (String key : new String[] { "id", "title", "src", "type", "action" }) {
				rec.put(key, one.get(key));
			}
			rec.put("imgurl", firstImage(one));
			l.add(rec);
		}
		return l;
	}

	private static String firstImage(Map<String, Object> one) {
		List<Object> imgs = list(one.get("imgs"));
		return imgs.isEmpty() ? "" : String.valueOf(map(imgs.get(0)).get("url"));
	}

	private Map<String, Object> config(User u, String ver) {
		Map<String, Object> r = ok();
		List<Object> types = new ArrayList<>();
		for (Object o : list(file.get("interests"))) {
			Map<String, Object> t = new LinkedHashMap<>();
			t.put("name", map(o).get("name"));
			t.put("on", u.interests.contains(map(o).get("name")) ? 1 : 0);
			types.add(t);
		}
		r.put("typelist", types);
		r.put("tm", file.getOrDefault("interval", 180000L));
		r.put("hash", Integer.toHexString(toJson(types).hashCode()));
		r.put("htm", file.getOrDefault("htm", 3600L));
		r.put("nver", newer(String.valueOf(map(file.get("version")).get("ver")), ver) ? 1 : 0);
		List<Object> ips = new ArrayList<>();
		for (String op : new String[] { "CMCC", "CTCC", "CUCC" }) {
			Map<String, Object> ip = new LinkedHashMap<>();
			ip.put("op", op);
			ip.put("host", getHost());
			ips.add(ip);
		}
		r.put("ip", ips);
		r.put("fun", file.getOrDefault("fun", new ArrayList<>()));
		return r;
	}

	/** 兴趣目录里给该性别（0 不限，1 男，2 女）的，on 为用户是否选过 */
	private List<Object> interests(User u, long gender) {
		List<Object> l = new ArrayList<>();
		for (Object o : list(file.get("interests"))) {
			long g = ((Number) map(o).getOrDefault("g", 0L)).longValue();
			if (gender == 0 || g == 0 || g == gender) {
				Map<String, Object> t = new LinkedHashMap<>(map(o));
				t.remove("g");
				t.put("on", u.interests.contains(t.get("name")) ? 1 : 0);
				l.add(t);
			}
		}
		return l;
	}

	private Map<String, Object> interest(String name) {
		for (Object o : list(file.get("interests"))) {
			if (name.equals(map(o).get("name"))) {
				return map(o);
			}
		}
		return null;
	}

	/** 某条新闻的评论，开始时放入新闻文件里该条的 comments（nick content like age） */
	private List<Map<String, Object>> comments(String id) {
		return comments.computeIfAbsent(id, k -> {
			List<Map<String, Object>> l = new ArrayList<>();
			for (Object o : list(item(id).get("comments"))) {
				Map<String, Object> seed = map(o);
				l.add(newComment(String.valueOf(seed.get("content")), startSec - num(String.valueOf(seed.get("age")), 0) * 60L,
						num(String.valueOf(seed.get("like")), 0), String.valueOf(seed.get("nick")), avatar(String.valueOf(seed.get("nick")))));
			}
			return l;
		});
	}

	private String avatar(String who) {
		return getHost() + "img/80x80/u" + Integer.toHexString(String.valueOf(who).hashCode()) + ".png";
	}

	private Map<String, Object> newComment(String content, long tm, int like, String nick, String headurl) {
		Map<String, Object> c = new LinkedHashMap<>();
		c.put("id", ++commentIds);
		c.put("content", content);
		c.put("tm", tm);
		c.put("like", like);
		c.put("nick", URLEncoder.encode(nick, StandardCharsets.UTF_8));
		c.put("headurl", URLEncoder.encode(headurl, StandardCharsets.UTF_8));
		return c;
	}

	/** 发评论：昵称头像用登录时（uac）传的，未登录为"网友"加 uid 尾号 */
	private Map<String, Object> comment(User u, String uid, Map<String, Object> item, String content) {
		if (item == null) {
			return fail(404, "no such news");
		}
		if (blank(content)) {
			return fail(400, "empty comment");
		}
		Map<String, String> a = u.account != null ? u.account : new LinkedHashMap<>();
		String tail = uid == null ? "" : uid.substring(Math.max(0, uid.length() - 4));
		Map<String, Object> c = newComment(content, System.currentTimeMillis() / 1000, 0,
				blank(a.get("nick")) ? "网友" + tail : a.get("nick"),
				blank(a.get("headurl")) ? avatar(uid) : a.get("headurl"));
		comments(String.valueOf(item.get("id"))).add(c);
		Map<String, Object> r = ok();
		r.put("id", c.get("id"));
		r.put("nick", c.get("nick"));
		r.put("headurl", c.get("headurl"));
		return r;
	}

	private static int num(String v, int def) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static boolean blank(String v) {
		return v == null || v.trim().isEmpty();
	}

	/** 表单里的JSON文字；缺失或不是JSON时为 null */
	private static Object parse(String v) {
		try {
			return blank(v) ? null : new Json(v).value();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** 版本号 a 是否比 b 新（按点分的数字逐段比较；b 缺失算旧） */
	private static boolean newer(String a, String b) {
		if (b == null) {
			return true;
		}
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			int d = num(k < x.length ? x[k] : "0", 0) - num(k < y.length ? y[k] : "0", 0);
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}

	private static String md5(String v) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(v.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, Object> ok() {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", 200);
		m.put("msg", "ok");
		return m;
	}

	private static Map<String, Object> fail(int code, String msg) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", code);
		m.put("msg", msg);
		return m;
	}

	// ---------------------------------------------------------------- files it generates

	/** img/WxH/name.png：该尺寸的纯色PNG，颜色由名字定 */
	private static byte[] png(String path) {
		String[] parts = path.split("/");
		int w = 100, h = 100;
		if (parts.length > 2 && parts[1].matches("\\d{1,4}x\\d{1,4}")) {
			w = Math.max(1, Integer.parseInt(parts[1].substring(0, parts[1].indexOf('x'))));
			h = Math.max(1, Integer.parseInt(parts[1].substring(parts[1].indexOf('x') + 1)));
		}
		int rgb = parts[parts.length - 1].hashCode() & 0x7f7f7f | 0x404040;
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				byte[] row = new byte[1 + w * 3];
				for (int x = 0; x < w; x++) {
					row[1 + x * 3] = (byte) (rgb >> 16);
					row[2 + x * 3] = (byte) (rgb >> 8);
					row[3 + x * 3] = (byte) rgb;
				}
				for (int y = 0; y < h; y++) {
					z.write(row);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			int32(ihdr, w);
			int32(ihdr, h);
			ihdr.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int32(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(out, (int) crc.getValue());
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	private int apkSize() {
		return num(String.valueOf(file.get("apksize")), 262144);
	}

	/** apk/name.apk：按名字生成的字节，长度为新闻文件的 apksize */
	private byte[] apk(String path) {
		byte[] data = new byte[apkSize()];
		int seed = path.hashCode();
		for (int k = 0; k < data.length; k++) {
			data[k] = (byte) (seed + k * 31);
		}
		return data;
	}

	/**
	 * web/ID.html：条目的网页（标题、正文段落和图片，翻到第2页的链接，有 apk 的广告带下载链接），
	 * ?p=2 为第2页；web/h5/ID.html：详情里的H5部分（h5 文字和推荐条目的链接）
	 */
	private byte[] web(String path, Map<String, String> p) {
		String id = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
		Map<String, Object> item;
		List<Object> recs;
		synchronized (this) {
			item = item(id);
			recs = item == null ? null : recommend(item);
		}
		if (item == null) {
			return null;
		}
		String title = esc(String.valueOf(item.get("title")));
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body>");
		if (path.startsWith("web/h5/")) {
			h.append("<h3>").append(esc(String.valueOf(item.get("h5")))).append("</h3><ul>");
			for (Object o : recs) {
				h.append("<li><a href=\"/web/").append(map(o).get("id")).append(".html\">")
						.append(esc(String.valueOf(map(o).get("title")))).append("</a></li>");
			}
			h.append("</ul>");
		} else if ("2".equals(p.get("p"))) {
			h.append("<h1>").append(title).append("</h1><p>第2页</p><a href=\"/web/").append(id).append(".html\">第1页</a>");
		} else {
			h.append("<h1>").append(title).append("</h1><p>").append(esc(String.valueOf(item.get("src")))).append("</p>");
			for (Object o : list(item.get("content"))) {
				Map<String, Object> part = map(o);
				if (part.get("txt") != null) {
					h.append("<p>").append(esc(String.valueOf(part.get("txt")))).append("</p>");
				} else if (part.get("img") != null) {
					h.append("<img src=\"/").append(map(part.get("img")).get("url")).append("\" width=\"100%\">");
				}
			}
			if (item.get("apk") != null) {
				h.append("<p><a href=\"/").append(item.get("apk")).append("\">下载</a></p>");
			}
			h.append("<a href=\"/web/").append(id).append(".html?p=2\">下一页</a>");
		}
		return h.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- JSON

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<>();
	}

	static String toJson(Object o) {
		return toJson(o, "");
	}

	/** 以 img/ web/ apk/ 开头的相对地址前面加上 host */
	static String toJson(Object o, String host) {
		StringBuilder sb = new StringBuilder();
		write(sb, o, host);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o, String host) {
		if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : map(o).entrySet()) {
				sb.append(first ? "" : ",");
				first = false;
				write(sb, e.getKey(), "");
				sb.append(':');
				write(sb, e.getValue(), host);
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object v : list(o)) {
				sb.append(first ? "" : ",");
				first = false;
				write(sb, v, host);
			}
			sb.append(']');
		} else if (o instanceof String) {
			String v = ((String) o).matches("(img|web|apk)/.*") ? host + o : (String) o;
			sb.append('"');
			for (char c : v.toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		} else if (o instanceof Double && ((Double) o) == Math.rint((Double) o) && !Double.isInfinite((Double) o)) {
			sb.append(((Double) o).longValue());
		} else {
			sb.append(o);
		}
	}

	/** 够读新闻文件和客户端所发JSON的解析器 */
	static class Json {
		private final String s;
		private int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			skip();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				skip();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				do {
					skip();
					String k = (String) value();
					skip();
					expect(':');
					m.put(k, value());
					skip();
				} while (s.charAt(i++) == ',');
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				skip();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				do {
					l.add(value());
					skip();
				} while (s.charAt(i++) == ',');
				return l;
			}
			if (c == '"') {
				StringBuilder sb = new StringBuilder();
				i++;
				while ((c = s.charAt(i++)) != '"') {
					if (c == '\\') {
						c = s.charAt(i++);
						if (c == 'u') {
							c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
							i += 4;
						} else if (c == 'n') {
							c = '\n';
						} else if (c == 't') {
							c = '\t';
						} else if (c == 'r') {
							c = '\r';
						} else if (c == 'b') {
							c = '\b';
						} else if (c == 'f') {
							c = '\f';
						}
					}
					sb.append(c);
				}
				return sb.toString();
			}
			int start = i;
			while (i < s.length() && "{}[],: \t\r\n".indexOf(s.charAt(i)) < 0) {
				i++;
			}
			String word = s.substring(start, i);
			switch (word) {
			case "true":
				return Boolean.TRUE;
			case "false":
				return Boolean.FALSE;
			case "null":
				return null;
			default:
				return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
			}
		}

		private void skip() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private void expect(char c) {
			if (s.charAt(i++) != c) {
				throw new IllegalArgumentException("JSON: '" + c + "' expected at " + (i - 1));
			}
		}
	}
}
