/*
 * Stand-in for the platform server (ds_platform), which commands the cameras and can't be had
 * here. A small HTTP server on this machine that answers every path the app calls, in the format
 * each caller parses, computed from the request and a small in-memory state loaded from
 * stubs/data/platform.json: users, devices and their bindings, settings, channels, alarms, SD-card
 * records, cloud records, WeChat links and public devices. The cameras are part of it: a bind id
 * handed out becomes a new device of that user after a few polls. Verification codes are made up
 * per request and printed ("VCODE <account> <code>") as an SMS gateway would send them.
 */
package com.qualeno.host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class PlatformServer {

	public static class User {
		String password, realname = "", email = "", tel = "";
		int sex = 1;
	}

	public static class Device {
		String devid, name;
		int online, ds;
		final Map<String, Integer> bind = new LinkedHashMap<String, Integer>();
		final Map<String, Integer> ctrl = new HashMap<String, Integer>();
		final List<String> channels = new ArrayList<String>();
		final List<Long> alarms = new ArrayList<Long>();
		long recordStart, recordEnd;
		String description = "";
	}

	public static class Record {
		String user, devid, pid, date, time, share = "1";
		int type, no;
		long timet;
	}

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	final Map<String, Device> pub = new LinkedHashMap<String, Device>();
	final List<Record> records = new ArrayList<Record>();
	final Map<String, String[]> wxShares = new LinkedHashMap<String, String[]>();
	final Map<String, String> vcodes = new HashMap<String, String>();
	final Map<String, String[]> bindids = new HashMap<String, String[]>();
	/** The feedback received, "user: text", for a run to read. */
	public final List<String> feedback = new ArrayList<String>();
	/** The app version the server offers; not newer than the app's unless a run sets it. */
	public volatile int appcode;
	private final SecureRandom random = new SecureRandom();
	private HttpServer portal, api;
	private int seq = 1000;

	private static PlatformServer running;

	/**
	 * Listens on 127.0.0.1:portalPort (the portal) and a free port for the rest, once per JVM, and
	 * starts again from the state in the data file at each call.
	 */
	public static synchronized PlatformServer start(File data, int portalPort) throws Exception {
		if (running == null) {
			running = new PlatformServer();
			running.api = running.listen(0);
			running.portal = running.listen(portalPort);
		}
		running.reset(new JSONObject(new String(Files.readAllBytes(data.toPath()), "UTF-8")));
		return running;
	}

	/** A camera reporting an alarm now. */
	public synchronized void alarm(String devid) {
		devices.get(devid).alarms.add(System.currentTimeMillis() / 1000);
	}

	/** A camera going on or off line. */
	public synchronized void setOnline(String devid, int online) {
		(devices.containsKey(devid) ? devices : pub).get(devid).online = online;
	}

	/** A public camera added, or taken away when name is null. */
	public synchronized void setPublic(String devid, String name, int online) {
		if (name == null) {
			pub.remove(devid);
		} else {
			pub.put(devid, device(devid, name, online));
		}
	}

	/** While true, the server answers every request with an error, as when it is down. */
	public volatile boolean down;

	public int apiPort() {
		return api.getAddress().getPort();
	}

	private HttpServer listen(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				send(exchange, 500, e.toString().getBytes("UTF-8"), "text/plain");
			}
		});
		server.start();
		return server;
	}

	private synchronized void reset(JSONObject d) throws Exception {
		users.clear();
		devices.clear();
		pub.clear();
		records.clear();
		wxShares.clear();
		vcodes.clear();
		bindids.clear();
		feedback.clear();
		down = false;
		appcode = d.getInt("appcode");
		JSONArray us = d.getJSONArray("users");
		for (int i = 0; i < us.length(); i++) {
			JSONObject o = us.getJSONObject(i);
			User u = new User();
			u.password = md5(o.getString("password"));
			u.realname = o.getString("realname");
			u.email = o.getString("email");
			u.tel = o.getString("tel");
			users.put(o.getString("name"), u);
		}
		long now = System.currentTimeMillis() / 1000;
		int hours = d.getInt("recordHours");
		JSONArray ds = d.getJSONArray("devices");
		for (int i = 0; i < ds.length(); i++) {
			JSONObject o = ds.getJSONObject(i);
			Device dev = device(o.getString("devid"), o.getString("name"), o.getInt("online"));
			dev.ds = o.getInt("ds");
			dev.bind.put(o.getString("admin"), 1);
			JSONArray shared = o.optJSONArray("shared");
			for (int j = 0; shared != null && j < shared.length(); j++) {
				dev.bind.put(shared.getString(j), 2);
			}
			JSONArray ch = o.optJSONArray("channels");
			for (int j = 0; ch != null && j < ch.length(); j++) {
				dev.channels.add(ch.getString(j));
			}
			// records run from six hours before today began; the alarms fall half today, inside
			// them, and half at noon yesterday, before them
			long today = todayStart();
			dev.recordStart = o.optBoolean("sdcard", true) ? today - hours * 3600L : 0;
			dev.recordEnd = o.optBoolean("sdcard", true) ? now : 0;
			int alarms = o.optInt("alarms", d.getInt("alarmsPerDevice"));
			for (int j = 0; j < alarms; j++) {
				dev.alarms.add(j % 2 == 0 ? today + 30 + 60L * j : today - 12 * 3600L + 60L * j);
			}
			devices.put(dev.devid, dev);
		}
		JSONArray ps = d.getJSONArray("public");
		for (int i = 0; i < ps.length(); i++) {
			JSONObject o = ps.getJSONObject(i);
			Device dev = device(o.getString("devid"), o.getString("name"), o.getInt("online"));
			dev.description = o.getString("description");
			pub.put(dev.devid, dev);
		}
		JSONArray cs = d.getJSONArray("cloud");
		for (int i = 0; i < cs.length(); i++) {
			JSONObject o = cs.getJSONObject(i);
			addRecord(o.getString("user"), o.getString("devid"), o.getInt("type"), now - 86400L * o.getInt("daysAgo") - i * 60);
		}
	}

	private static long todayStart() {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	private Device device(String devid, String name, int online) {
		Device dev = new Device();
		dev.devid = devid;
		dev.name = name;
		dev.online = online;
		dev.ds = 1;
		for (int type : new int[] { 1016, 1001, 1000, 1013, 1012, 1014, 1002 }) {
			dev.ctrl.put(type + "", 0);
		}
		return dev;
	}

	private Record addRecord(String user, String devid, int type, long timet) {
		Record r = new Record();
		r.user = user;
		r.devid = devid;
		r.type = type;
		r.no = ++seq;
		r.pid = (type == 2 ? "v" : "p") + devid + "_" + timet + "_" + r.no;
		r.timet = timet;
		r.date = new SimpleDateFormat("yyyyMMdd").format(new Date(timet * 1000));
		r.time = new SimpleDateFormat("HHmmss").format(new Date(timet * 1000));
		// newest first
		int at = 0;
		while (at < records.size() && records.get(at).timet > timet) {
			at++;
		}
		records.add(at, r);
		return r;
	}

	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}

	private static Map<String, String> query(HttpExchange ex) throws Exception {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int eq = kv.indexOf('=');
				if (eq > 0) {
					q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static JSONObject state(Object s) throws Exception {
		return new JSONObject().put("state", s);
	}

	private static JSONObject ok() throws Exception {
		return state("1");
	}

	private static JSONObject fail() throws Exception {
		return state("-1");
	}

	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	private synchronized void handle(HttpExchange ex) throws Exception {
		if (down) {
			send(ex, 503, new byte[0], "text/plain");
			return;
		}
		String path = ex.getRequestURI().getPath().replace("/ds_platform/", "");
		Map<String, String> q = query(ex);
		Object answer = answer(path, q, ex.getLocalAddress().getPort());
		if (answer instanceof byte[]) {
			send(ex, 200, (byte[]) answer, "image/jpeg");
		} else if (answer == null) {
			send(ex, 404, new byte[0], "text/plain");
		} else {
			send(ex, 200, answer.toString().getBytes("UTF-8"), "application/json");
		}
	}

	/** The user the request's username and password name, or null. */
	private String login(Map<String, String> q) {
		User u = users.get(q.get("username"));
		return u != null && u.password.equals(q.get("password")) ? q.get("username") : null;
	}

	private Device mine(String user, Map<String, String> q) {
		Device d = devices.get(q.get("devid"));
		return user != null && d != null && d.bind.containsKey(user) ? d : null;
	}

	private Object answer(String path, Map<String, String> q, int port) throws Exception {
		long now = System.currentTimeMillis() / 1000;
		if (path.equals("device/getuserservice")) {
			int p = apiPort();
			return new JSONObject().put("server", new JSONObject()
					.put("userserver", new JSONObject().put("userAddr", "127.0.0.1").put("userPort", p))
					.put("ssserver", new JSONObject().put("ssAddr", "127.0.0.1").put("ssPort", p))
					.put("nvrserver", new JSONObject().put("nvrAddr", "127.0.0.1").put("nvrPort", p))
					.put("cRecordserver", new JSONObject().put("cRecordAddr", "127.0.0.1").put("cRecordPort", p))
					.put("appupdate", new JSONObject().put("appcode", appcode).put("appver", appcode + ".0")
							.put("updatetitle", "新版本" + appcode + ".0").put("forceupdate", 2)
							.put("url", new JSONArray().put("http://127.0.0.1:" + p + "/ds_platform/app/ds.apk"))));
		}
		String user = login(q);
		switch (path) {
		case "user/login":
			return user != null ? ok() : fail();
		case "user/getvcode": {
			String code = String.format("%06d", random.nextInt(1000000));
			vcodes.put(q.get("username"), code);
			System.out.println("VCODE " + q.get("username") + " " + code);
			return state(1);
		}
		case "user/arg": {
			String code = vcodes.get(q.get("username"));
			if (code == null || !code.equals(q.get("vcode"))) {
				return fail();
			}
			vcodes.remove(q.get("username"));
			User u = users.get(q.get("username"));
			if (u == null) {
				u = new User();
				users.put(q.get("username"), u);
			}
			u.password = q.get("password");
			return state(1);
		}
		case "user/getuserinfo": {
			if (user == null) {
				return fail();
			}
			User u = users.get(user);
			return state(1).put("realname", u.realname).put("email", u.email).put("tel", u.tel).put("sex", u.sex);
		}
		case "user/setuserinfo": {
			if (user == null) {
				return fail();
			}
			User u = users.get(user);
			u.realname = q.get("realname");
			u.email = q.get("email");
			u.tel = q.get("tel");
			u.sex = Integer.parseInt(q.get("sex"));
			return state(1);
		}
		case "user/changepassword":
			if (user == null) {
				return fail();
			}
			users.get(user).password = q.get("newpassword");
			return state(1);
		case "user/feedback":
			if (!users.containsKey(q.get("username")) || q.get("backinfo").isEmpty()) {
				return fail();
			}
			feedback.add(q.get("username") + ": " + q.get("backinfo"));
			return state(1);
		case "user/getbindid": {
			if (user == null) {
				return fail();
			}
			String bindid = "B" + (++seq);
			bindids.put(bindid, new String[] { user, "0" });
			return state(1).put("bindid", bindid);
		}
		case "user/getbindstate": {
			String[] b = bindids.get(q.get("bindid"));
			if (b == null) {
				return fail();
			}
			if (b.length == 2) {
				int polls = Integer.parseInt(b[1]) + 1;
				b[1] = polls + "";
				if (polls < 3) {
					return state(0);
				}
				Device d = device("002" + String.format("%09d", ++seq), "新设备", 1);
				d.bind.put(b[0], 1);
				d.recordStart = todayStart() - 3600 * 6;
				d.recordEnd = now;
				devices.put(d.devid, d);
				b = new String[] { b[0], b[1], d.devid };
				bindids.put(q.get("bindid"), b);
			}
			return state(1).put("devid", b[2]);
		}
		case "device/devlist": {
			if (user == null) {
				return fail();
			}
			JSONArray a = new JSONArray();
			for (Device d : devices.values()) {
				if (d.bind.containsKey(user)) {
					a.put(new JSONObject().put("devid", d.devid).put("ds", d.ds).put("ss", d.online).put("softver", "V2.1.0")
							.put("hardver", "H1.0").put("userright", d.bind.get(user) + "").put("devname", enc(d.name)));
				}
			}
			return ok().put("data", a);
		}
		case "device/devonline": {
			JSONArray a = new JSONArray();
			for (Device d : devices.values()) {
				if (user != null && d.bind.containsKey(user)) {
					a.put(new JSONObject().put("devid", d.devid).put("ss", d.online).put("ds", d.ds));
				}
			}
			return user == null ? fail() : ok().put("data", a);
		}
		case "device/getdevalarmcount": {
			JSONArray a = new JSONArray();
			for (Device d : devices.values()) {
				if (user != null && d.bind.containsKey(user)) {
					a.put(new JSONObject().put("devid", d.devid).put("count", d.alarms.size()));
				}
			}
			return user == null ? fail() : ok().put("data", a);
		}
		case "device/getdevalarmlist": {
			Device d = mine(user, q);
			if (d == null) {
				return fail();
			}
			JSONArray a = new JSONArray();
			List<Long> sorted = new ArrayList<Long>(d.alarms);
			java.util.Collections.sort(sorted, java.util.Collections.reverseOrder());
			for (long t : sorted) {
				a.put(new JSONObject().put("timet", t + "").put("type", "1").put("val", "1"));
			}
			return ok().put("data", a);
		}
		case "device/tfrecord": {
			Device d = mine(user, q);
			if (d == null) {
				return fail();
			}
			return ok().put("start_time", d.recordStart + "").put("end_time", d.recordEnd + "")
					.put("ticksize", d.online == 1 ? (d.recordEnd - d.recordStart) + "" : "0");
		}
		case "device/pubdevlist": {
			JSONArray a = new JSONArray();
			for (Device d : pub.values()) {
				a.put(new JSONObject().put("devid", d.devid).put("ds", 1).put("ss", d.online).put("devname", enc(d.name))
						.put("top", "0").put("foot", "0").put("description", d.description));
			}
			return ok().put("data", a);
		}
		case "device/pubdevpress":
			return pub.containsKey(q.get("devid")) ? ok() : fail();
		case "device/thumb": {
			Device d = devices.containsKey(q.get("devid")) ? devices.get(q.get("devid")) : pub.get(q.get("devid"));
			return d == null ? new byte[0] : jpeg(d.devid, 160, 90);
		}
		case "device/devinfo": {
			Device d = mine(user, q);
			if (d == null) {
				return fail();
			}
			return new JSONObject().put("softver", "V2.1.0").put("hardver", "H1.0").put("sdcardsize", "7580")
					.put("sdcardfreesize", "3120").put("lanaddr", "192.0.2.10").put("tcprtt", "35")
					.put("reporttime", new SimpleDateFormat("yyyyMMdd HHmmss").format(new Date()));
		}
		case "device/getctrlinfo": {
			Device d = mine(user, q);
			if (d == null) {
				return fail();
			}
			return new JSONObject().put("nightmode", d.ctrl.get("1002")).put("ismirrorHorizontal", d.ctrl.get("1000"))
					.put("ismirrorVertical", d.ctrl.get("1001")).put("led", d.ctrl.get("1014")).put("audio", d.ctrl.get("1013"))
					.put("video", d.ctrl.get("1012")).put("move", d.ctrl.get("1016"));
		}
		case "device/setctrlinfo": {
			Device d = mine(user, q);
			if (d == null || d.online != 1) {
				return fail();
			}
			if (!q.get("type").equals("1004")) {
				d.ctrl.put(q.get("type"), Integer.parseInt(q.get("value")));
			}
			return ok();
		}
		case "device/getchannel": {
			Device d = mine(user, q);
			if (d == null) {
				return fail();
			}
			JSONArray a = new JSONArray();
			for (int i = 0; i < d.channels.size(); i++) {
				a.put(new JSONObject().put("channelname", d.channels.get(i)).put("channelnum", i + 1 + ""));
			}
			return ok().put("data", a);
		}
		case "device/setchannel": {
			Device d = mine(user, q);
			int num = Integer.parseInt(q.get("channelnum"));
			if (d == null || num < 1 || num > d.channels.size() || !d.channels.get(num - 1).equals(q.get("channelname"))) {
				return fail();
			}
			d.name = q.get("channelname");
			return state(1);
		}
		case "device/changedevname": {
			Device d = mine(user, q);
			if (d == null || d.bind.get(user) != 1) {
				return fail();
			}
			d.name = q.get("devname");
			return state(1);
		}
		case "device/share": {
			Device d = mine(user, q);
			String to = q.get("touser");
			if (d == null || d.bind.get(user) != 1 || !users.containsKey(to) || d.bind.containsKey(to)) {
				return fail();
			}
			d.bind.put(to, 2);
			return ok();
		}
		case "device/getdevbindlist": {
			Device d = mine(user, q);
			if (d == null) {
				return fail();
			}
			JSONArray a = new JSONArray();
			for (Map.Entry<String, Integer> b : d.bind.entrySet()) {
				a.put(new JSONObject().put("userright", b.getValue() + "").put("username", b.getKey()));
			}
			return ok().put("data", a);
		}
		case "device/deldevice": {
			Device d = mine(user, q);
			String to = q.get("touser");
			if (d == null || !d.bind.containsKey(to) || (!to.equals(user) && d.bind.get(user) != 1)) {
				return fail();
			}
			d.bind.remove(to);
			return state(1);
		}
		case "device/snapshot":
		case "device/recvideo": {
			Device d = mine(user, q);
			if (d == null || d.online != 1) {
				return fail();
			}
			boolean video = path.endsWith("recvideo");
			addRecord(user, d.devid, video ? 2 : 1, Long.parseLong(q.get(video ? "timet1" : "timet")));
			return state(1);
		}
		case "device/getrecordoss": {
			if (user == null) {
				return fail();
			}
			List<Record> mineRecords = new ArrayList<Record>();
			for (Record r : records) {
				if (r.user.equals(user)) {
					mineRecords.add(r);
				}
			}
			// read_pos -10001 reads from the newest; next_page names the record to go on
			// after (records added meanwhile don't shift it), -9999 when none is left
			int pos = Integer.parseInt(q.get("read_pos"));
			int from = pos < 0 ? 0 : mineRecords.size();
			for (int i = 0; pos >= 0 && i < mineRecords.size(); i++) {
				if (mineRecords.get(i).no == pos) {
					from = i + 1;
				}
			}
			int num = Integer.parseInt(q.get("read_num"));
			JSONArray list = new JSONArray();
			for (int i = from; i < Math.min(mineRecords.size(), from + num); i++) {
				Record r = mineRecords.get(i);
				list.put(new JSONArray().put(r.type).put(r.pid).put(r.date).put(r.time).put(r.share));
			}
			int next = from + num < mineRecords.size() ? mineRecords.get(from + num - 1).no : -9999;
			return new JSONObject().put("cur_pos", from + "").put("ans_num", list.length() + "").put("first_page", "0")
					.put("next_page", next + "").put("list", list);
		}
		case "device/ossjpegthumb":
		case "device/ossjpeg": {
			Record r = record(q.get("uri"));
			boolean wx = "weixin".equals(q.get("username"));
			if (r == null || (!wx && !r.user.equals(user))) {
				return new byte[0];
			}
			return path.endsWith("thumb") ? jpeg(r.pid, 80, 60) : jpeg(r.pid, 320, 180);
		}
		case "device/deleterecordoss": {
			Record r = record(q.get("uri"));
			if (r == null || !r.user.equals(user)) {
				return fail();
			}
			records.remove(r);
			return state(1);
		}
		case "device/sharerecordoss": {
			Record r = record(q.get("uri"));
			String to = q.get("touser");
			if (r == null || !r.user.equals(user) || !users.containsKey(to) || to.equals(user)) {
				return fail();
			}
			Record copy = addRecord(to, r.devid, r.type, now);
			copy.pid = r.pid + "_" + to;
			copy.share = "2";
			return state(1);
		}
		case "device/sharelivetowx": {
			Device d = mine(user, q);
			if (d == null || q.get("pid") == null || q.get("pid").isEmpty()) {
				return fail();
			}
			wxShares.put(q.get("pid"), new String[] { user, d.devid, new SimpleDateFormat("yyyyMMddHHmm").format(new Date()) });
			return state(1);
		}
		case "device/checkpid":
			return wxShares.containsKey(q.get("pid")) ? ok() : fail();
		case "device/checkoss":
			return record(q.get("pid")) != null ? ok() : fail();
		case "device/wxsharelist": {
			Device d = mine(user, q);
			if (d == null) {
				return fail();
			}
			JSONArray a = new JSONArray();
			for (Map.Entry<String, String[]> w : wxShares.entrySet()) {
				if (w.getValue()[1].equals(d.devid)) {
					a.put(new JSONObject().put("pid", w.getKey()).put("date", w.getValue()[2]));
				}
			}
			return ok().put("data", a);
		}
		case "device/delwxshare": {
			String[] w = wxShares.get(q.get("pid"));
			if (user == null || w == null || !w[0].equals(user)) {
				return fail();
			}
			wxShares.remove(q.get("pid"));
			return state(1);
		}
		case "device/getupubwxdev":
			for (Device d : pub.values()) {
				if (d.online == 1) {
					return state(1).put("devid", d.devid);
				}
			}
			return state(0);
		case "app/ds.apk":
			return ("update " + appcode).getBytes("UTF-8");
		default:
			return null;
		}
	}

	private Record record(String pid) {
		for (Record r : records) {
			if (r.pid.equals(pid)) {
				return r;
			}
		}
		return null;
	}

	/** A small picture of the thing it stands for: a colour made from its id. */
	private static byte[] jpeg(String id, int w, int h) throws IOException {
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		int rgb = 0x404040 | (id.hashCode() & 0xbfbfbf);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, y < h / 5 ? 0x202020 : rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}
}
