/*
 * Stands in for the camera cloud HTTP server (the server behind InterfaceToCloud's IP_PORT):
 * a small working replacement on 127.0.0.1 with the JDK's own HTTP server, keeping its data in
 * memory per user (the customer id in the client's token=<customerId>:<token>). start() sets the
 * system property cloud.url that InterfaceToCloud reads. reportAlarm adds an alarm in a camera's
 * place (the tests call it). FAQ and newest versions come from cloud-data.json.
 */
package com.zalmevik.snap.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudServer {

	public static final String PROPERTY = "cloud.url";

	/** Endpoints whose query the client builds with URLEncodedUtils / URLEncoder ('+' is a space). */
	private static final Set<String> FORM_ENCODED = new LinkedHashSet<String>(Arrays.asList(
			"wap/bindmultidev", "wap/getstartimg", "getalarminfo", "delalarminfo", "getfileinfo",
			"wap/accredit", "wap/bindaccredit", "wap/getaccreditusers", "wap/hostcancelaccredit",
			"wap/guestcancelaccredit", "updatealarmsettings"));

	static class Device {
		String devid, name, owner;
		Set<String> guests = new LinkedHashSet<String>();
		JSONArray mobile = new JSONArray(), email = new JSONArray();
		List<JSONObject> files = new ArrayList<JSONObject>();
	}

	private static HttpServer server;
	private static String base;
	private static int port = Integer.getInteger("cloud.port", 0);
	private static int nextId = 1;
	private static final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private static final Map<String, List<JSONObject>> alarms = new HashMap<String, List<JSONObject>>();
	private static final Map<String, String[]> accredits = new HashMap<String, String[]>();
	private static final Map<String, List<String>> feedback = new HashMap<String, List<String>>();
	private static final Map<String, byte[]> downloads = new HashMap<String, byte[]>();
	private static JSONObject data;

	/** Starts the server (once) and returns its base URL, also set as system property cloud.url. */
	public static synchronized String start() throws Exception {
		if (server == null) {
			InputStream in = CloudServer.class.getResourceAsStream("cloud-data.json");
			data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", CloudServer::handle);
			server.start();
			port = server.getAddress().getPort(); // a restart keeps the address InterfaceToCloud read
			base = "http://127.0.0.1:" + port + "/camera/";
			System.setProperty(PROPERTY, base);
		}
		return base;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** A camera reports an alarm; every user holding the device gets it. Returns its id, or null. */
	public static synchronized String reportAlarm(String devid, int level, String title) throws Exception {
		Device d = devices.get(devid);
		if (d == null || d.owner == null) {
			return null;
		}
		String id = String.valueOf(nextId++);
		JSONObject a = new JSONObject();
		a.put("id", id);
		a.put("devid", devid);
		a.put("devname", d.name);
		a.put("eventtime", String.valueOf(System.currentTimeMillis() / 1000));
		a.put("title", title);
		a.put("level", String.valueOf(level));
		a.put("imgurl", new JSONArray().put(base + "alarmimg/" + id + "_0.png").put(base + "alarmimg/" + id + "_1.png"));
		a.put("alarmvideoinfo", "");
		for (String user : usersOf(d)) {
			userAlarms(user).add(new JSONObject(a.toString()));
		}
		return id;
	}

	/** The feedback a user sent (title, contact person, phone and text, one per line), oldest first. */
	public static synchronized List<String> feedbackOf(String user) {
		List<String> list = feedback.get(user);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	private static synchronized void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (!path.startsWith("/camera/")) {
				reply(ex, 404, "text/plain", new byte[0]);
				return;
			}
			String name = path.substring("/camera/".length()).replaceAll("^/+", "");
			if (name.startsWith("alarmimg/") || name.startsWith("startimg/") || name.startsWith("img/")) {
				int c = name.hashCode();
				reply(ex, 200, "image/png", png(name.startsWith("startimg/") ? 360 : 160,
						name.startsWith("startimg/") ? 640 : 120, new Color((c & 0x7f7f7f) | 0x404040)));
			} else if (name.startsWith("download/") && downloads.containsKey(name)) {
				reply(ex, 200, "application/octet-stream", downloads.get(name));
			} else if (name.equals("share")) {
				reply(ex, 200, "text/html; charset=UTF-8", "<html><body>请用客户端打开此分享链接</body></html>".getBytes(StandardCharsets.UTF_8));
			} else {
				Map<String, String> q = query(ex.getRequestURI().getRawQuery(), FORM_ENCODED.contains(name));
				JSONObject js = api(name, q);
				if (js == null) {
					reply(ex, 404, "text/plain", new byte[0]);
				} else {
					reply(ex, 200, "application/json; charset=UTF-8", js.toString().getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				reply(ex, 500, "text/plain", new byte[0]);
			} catch (Exception ignored) {
			}
		}
	}

	private static JSONObject api(String name, Map<String, String> q) throws Exception {
		JSONObject r = new JSONObject();
		if (name.equals("connectiontest")) {
			return r.put("resultcode", 0);
		}
		if (name.equals("mobilecheckversion") || name.equals("camcheckversion")) {
			return version(data.getJSONObject(name.equals("camcheckversion") ? "firmware" : "app"),
					q.get("packagename"), q.get("currentversion"));
		}
		if (name.equals("wap/getstartimg")) {
			return r.put("code", 0).put("data", new JSONObject().put("downloadurl",
					new JSONArray().put(base + "startimg/start_1.png")));
		}
		String token = q.get("token");
		String user = token == null ? "" : token.split(":", 2)[0];
		boolean wap = name.startsWith("wap/");
		String key = wap || name.equals("mobiledatareport") ? "code" : "resultcode";
		if (user.length() == 0) {
			return r.put(key, 1);
		}
		Device d = devices.get(wap ? q.get("devid") : q.get("deviceid"));
		boolean mine = d != null && user.equals(d.owner);
		boolean held = d != null && (mine || d.guests.contains(user));
		if (name.equals("wap/bindmultidev")) {
			JSONArray in = new JSONArray(q.get("data")), out = new JSONArray();
			for (int i = 0; i < in.length(); i++) {
				JSONObject o = in.getJSONObject(i);
				String id = o.getString("devid");
				Device dev = devices.get(id);
				int code = 3;
				if (dev == null || dev.owner == null) {
					dev = new Device();
					dev.devid = id;
					dev.name = o.optString("name", id);
					dev.owner = user;
					devices.put(id, dev);
					code = 0;
				}
				out.put(new JSONObject().put("devid", id).put("code", code));
			}
			return r.put("code", 0).put("data", out);
		} else if (name.equals("wap/unbinddev")) {
			if (!mine) {
				return r.put("code", 3);
			}
			devices.remove(d.devid);
			accredits.values().removeIf(a -> a[1].equals(d.devid));
			return r.put("code", 0);
		} else if (name.equals("wap/modifydevinfo")) {
			if (!mine) {
				return r.put("code", 3);
			}
			d.name = q.get("devname");
			return r.put("code", 0);
		} else if (name.equals("wap/getdevlist")) {
			JSONArray arr = new JSONArray();
			for (Device dev : devices.values()) {
				boolean own = user.equals(dev.owner);
				if (own || dev.guests.contains(user)) {
					arr.put(new JSONObject().put("devid", dev.devid).put("name", dev.name).put("ukey", dev.devid)
							.put("host", own ? "" : dev.owner).put("image", own ? "" : base + "img/user_" + dev.owner + ".png")
							.put("share", dev.guests.isEmpty() ? "no" : "yes").put("owner", own ? "mine" : dev.owner)
							.put("accimageurl", own ? "" : base + "img/user_" + dev.owner + ".png").put("online", ""));
				}
			}
			return r.put("code", 0).put("data", arr);
		} else if (name.equals("getFAQ")) {
			JSONArray faq = data.getJSONArray("faq"), qs = new JSONArray(), as = new JSONArray();
			for (int i = 0; i < faq.length(); i++) {
				qs.put(faq.getJSONObject(i).getString("question"));
				as.put(faq.getJSONObject(i).getString("answer"));
			}
			return r.put("resultcode", 0).put("question", qs).put("answer", as);
		} else if (name.equals("updatealarmsettings") || name.equals("getalarmsettings")) {
			if (!held) {
				return r.put("resultcode", 3);
			}
			if (name.startsWith("update")) {
				d.email = new JSONArray(q.get("email"));
				d.mobile = new JSONArray(q.get("mobile"));
			}
			return r.put("resultcode", 0).put("mobile", d.mobile).put("email", d.email);
		} else if (name.equals("getalarminfo")) {
			JSONArray arr = new JSONArray();
			String want = q.get("deviceid");
			for (JSONObject a : userAlarms(user)) {
				if (want == null || want.length() == 0 || want.equals(a.getString("devid"))) {
					arr.put(a);
				}
			}
			return r.put("resultcode", 0).put("alarminfo", arr);
		} else if (name.equals("delalarminfo")) {
			List<String> ids = Arrays.asList(String.valueOf(q.get("deleteid")).split(","));
			userAlarms(user).removeIf(a -> ids.contains(a.optString("id")));
			if (held) {
				d.files.removeIf(f -> ids.contains(f.optString("id")));
			}
			return r.put("resultcode", 0);
		} else if (name.equals("getfileinfo")) {
			JSONArray arr = new JSONArray();
			if (held) {
				long from = Long.parseLong(q.get("stime")), to = Long.parseLong(q.get("etime"));
				for (JSONObject f : d.files) {
					if (f.getLong("createtime") >= from && f.getLong("createtime") <= to) {
						arr.put(f);
					}
				}
			}
			return r.put("resultcode", 0).put("filelist", arr);
		} else if (name.equals("wap/accredit")) {
			if (!mine) {
				return r.put("code", 3);
			}
			String code = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
			accredits.put(code, new String[] { user, d.devid });
			return r.put("code", 0).put("user", user).put("accredit", code).put("token", token)
					.put("url", base + "share?user=" + user + "&accredit=" + code);
		} else if (name.equals("wap/bindaccredit")) {
			String[] a = accredits.get(q.get("accredit"));
			Device dev = a == null ? null : devices.get(a[1]);
			if (dev == null || !a[0].equals(q.get("user")) || !a[0].equals(dev.owner) || user.equals(dev.owner)) {
				return r.put("code", 3);
			}
			dev.guests.add(user);
			return r.put("code", 0);
		} else if (name.equals("wap/getaccreditusers")) {
			if (!mine) {
				return r.put("code", 3);
			}
			JSONArray arr = new JSONArray();
			for (String g : d.guests) {
				arr.put(new JSONObject().put("userid", g).put("name", g).put("nickname", g)
						.put("accimageurl", base + "img/user_" + g + ".png"));
			}
			return r.put("code", 0).put("data", arr);
		} else if (name.equals("wap/hostcancelaccredit")) {
			if (!mine) {
				return r.put("code", 3);
			}
			JSONArray arr = new JSONArray();
			int num = Integer.parseInt(q.get("num"));
			for (int i = 0; i < num; i++) {
				String cid = q.get("cid" + i);
				arr.put(new JSONObject().put("cid", cid).put("code", d.guests.remove(cid) ? 0 : 3));
			}
			return r.put("code", 0).put("data", arr);
		} else if (name.equals("wap/guestcancelaccredit")) {
			return r.put("code", d != null && d.guests.remove(user) ? 0 : 3);
		} else if (name.equals("wap/comitfeedback")) {
			List<String> list = feedback.get(user);
			if (list == null) {
				feedback.put(user, list = new ArrayList<String>());
			}
			list.add(q.get("title") + "\n" + q.get("conactperson") + "\n" + q.get("phone") + "\n" + q.get("desp"));
			return r.put("code", 0);
		} else if (name.equals("mobiledatareport")) {
			return r.put("code", 0);
		}
		return null;
	}

	private static JSONObject version(JSONObject v, String pkg, String current) throws Exception {
		String latest = v.getString("version");
		String file = "download/" + latest + "/" + pkg + (pkg.endsWith(".bin") ? "" : ".apk");
		byte[] bytes = (pkg + " " + latest + "\n").getBytes(StandardCharsets.UTF_8);
		downloads.put(file, bytes);
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
			md5.append(String.format("%02x", b));
		}
		return new JSONObject().put("resultcode", 0).put("updateflag", newer(latest, current) ? 1 : 0)
				.put("latestversionname", latest).put("versiondesp", v.getString("desp")).put("forceflag", 0)
				.put("downloadurl", new JSONArray().put(base + file)).put("filesize", new JSONArray().put(bytes.length))
				.put("md5", new JSONArray().put(md5.toString()));
	}

	/** Compares the numbers in two version names, e.g. 1.0.2 is newer than V1.00.001. */
	private static boolean newer(String latest, String current) {
		String[] a = latest.replaceAll("^\\D+", "").split("\\D+");
		String[] b = current == null ? new String[0] : current.replaceAll("^\\D+", "").split("\\D+");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			long x = i < a.length && a[i].length() > 0 ? Long.parseLong(a[i]) : 0;
			long y = i < b.length && b[i].length() > 0 ? Long.parseLong(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	private static List<String> usersOf(Device d) {
		List<String> users = new ArrayList<String>(d.guests);
		users.add(0, d.owner);
		return users;
	}

	private static List<JSONObject> userAlarms(String user) {
		List<JSONObject> list = alarms.get(user);
		if (list == null) {
			alarms.put(user, list = new ArrayList<JSONObject>());
		}
		return list;
	}

	/** Values pasted raw into the URL keep their '+'; form-encoded ones turn it into a space. */
	private static Map<String, String> query(String raw, boolean form) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
				if (!form) {
					v = v.replace("+", "%2B");
				}
				q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		}
		return q;
	}

	private static byte[] png(int w, int h, Color color) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.setColor(Color.WHITE);
		g.drawRect(w / 4, h / 4, w / 2, h / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
