// A small stand-in for the chat server that the client talks to: a plain XMPP stream (no TLS, no
// SASL) with the c2s part, rooms and the dating, profile and extra services the client asks for.
// It keeps everything in memory (users from stubs/users.txt, events from stubs/events.txt; the
// rest starts empty), and its expiry service always refuses.
// Run from the project root: java stubs/ChatServer.java [port] [domain]  (5222 and localhost)
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.util.*;

/**
 * Each accepted socket gets its own thread, but every stanza, and each session's end, is handled
 * under one lock on the ChatServer class, so only one thread at a time touches the shared maps of
 * users, rooms, photos and blogs. A session must log in with jabber:iq:auth, and its stanzas
 * before that are dropped. After login, iq goes to the service chosen by the to address and
 * namespace, presence goes to contacts or rooms, and messages go to users or rooms.
 */
public class ChatServer {
	static String domain;
	static final Map<String, User> users = new LinkedHashMap<>();
	static final Map<String, Room> rooms = new TreeMap<>();
	static final Map<Integer, Photo> photos = new HashMap<>();
	static final Map<Integer, Blog> blogs = new HashMap<>();
	static final List<String[]> events = new ArrayList<>();
	static final String MUCU = "http://jabber.org/protocol/muc#user", ROSTER = "jabber:iq:roster";
	/** profile fields (the first three are text, the rest numbers) and dating profile fields */
	static final String[] PROFILE_FIELDS = { "name", "hobby", "comment", "bday", "sex", "location", "marriage", "skin",
			"height", "job", "purpose", "hair", "build" },
			DATING_FIELDS = { "sex", "age", "location", "marriage", "skin", "purpose", "hair", "build", "job" };
	static final int MAXPHOTO = 5;
	static int seq, streams;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5222;
		domain = args.length > 1 ? args[1] : "localhost";
		for (String l : Files.readAllLines(Path.of("stubs/users.txt"))) {
			String[] f = l.trim().split("\\s+");
			if (f.length == 3 && !f[0].startsWith("#")) users.put(f[0], new User(f[0], f[1], f[2]));
		}
		for (String l : Files.readAllLines(Path.of("stubs/events.txt"))) {
			String[] f = l.split("\\|", 4);
			if (f.length == 4 && !l.startsWith("#")) events.add(f);
		}
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("ChatServer: domain " + domain + " on 127.0.0.1:" + port + ", " + users.size() + " users");
		while (true) {
			new Thread(new Session(server.accept())::run).start();
		}
	}

	// ---------- data

	static final class User {
		final String name;
		String pass;
		String status;
		final Map<String, String> p = new HashMap<>(), ros = new LinkedHashMap<>(), req = new LinkedHashMap<>();
		Map<String, String> dat; // dating profile, null until stored
		final Set<String> ask = new HashSet<>(); // names this user asked
		final List<Session> ss = new ArrayList<>();
		final List<Photo> ph = new ArrayList<>();
		final List<Blog> bl = new ArrayList<>();
		Photo def;

		User(String name, String pass, String sex) {
			this.name = name;
			this.pass = pass;
			for (int i = 0; i < PROFILE_FIELDS.length; i++) p.put(PROFILE_FIELDS[i], i < 3 ? "" : "0");
			p.put("sex", sex);
		}

		String bare() { return name + "@" + domain; }

		boolean on() { return ss.stream().anyMatch(s -> s.avail); }

		int n(String k) { return ni(p.get(k)); }

		String st() { return status == null ? "" : status; }
	}

	static final class Photo {
		int id, sum, cnt;
		User o;
		String title, desc, img;
	}

	static final class Blog {
		int id;
		User o;
		String title, text, date, img;
		final List<String[]> com = new ArrayList<>(); // from, date, text
	}

	static final class Room {
		final String name, owner;
		String pass, subject;
		int max;
		final Set<String> out = new LinkedHashSet<>();
		final Map<String, Session> occ = new LinkedHashMap<>();

		Room(String name, String owner) { this.name = name; this.owner = owner; }

		String jid() { return name + "@conference." + domain; }
	}

	// ---------- XML

	static final class Element {
		final String n;
		final Map<String, String> a = new LinkedHashMap<>();
		final List<Element> c = new ArrayList<>();
		String t = "";

		Element(String n) { this.n = n; }

		String at(String k) { return a.get(k); }

		Element ch(String k) {
			for (Element x : c) if (x.n.equals(k)) return x;
			return null;
		}

		String tx(String k) { Element x = ch(k); return x == null ? "" : x.t; }

		Element add(Element x) { c.add(x); return x; }

		Element txt(String s) { t = s == null ? "" : s; return this; }

		public String toString() {
			StringBuilder b = new StringBuilder("<").append(n);
			a.forEach((k, v) -> b.append(' ').append(k).append("='").append(esc(v)).append('\''));
			if (t.isEmpty() && c.isEmpty()) return b.append("/>").toString();
			b.append('>').append(esc(t));
			for (Element x : c) b.append(x);
			return b.append("</").append(n).append('>').toString();
		}
	}

	/** element with attributes given as name, value pairs (null values left out) */
	static Element e(String n, Object... kv) {
		Element x = new Element(n);
		for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) x.a.put((String) kv[i], String.valueOf(kv[i + 1]));
		return x;
	}

	static String esc(String s) {
		StringBuilder b = new StringBuilder();
		for (char ch : s.toCharArray()) {
			switch (ch) {
			case '&' -> b.append("&amp;");
			case '<' -> b.append("&lt;");
			case '>' -> b.append("&gt;");
			case '"' -> b.append("&quot;");
			case '\'' -> b.append("&apos;");
			default -> b.append(ch);
			}
		}
		return b.toString();
	}

	static String unesc(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = 0, j; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch != '&' || (j = s.indexOf(';', i)) < 0) {
				b.append(ch);
				continue;
			}
			String r = s.substring(i + 1, j);
			switch (r) {
			case "lt" -> b.append('<');
			case "gt" -> b.append('>');
			case "amp" -> b.append('&');
			case "quot" -> b.append('"');
			case "apos" -> b.append('\'');
			default -> {
				try {
					b.appendCodePoint(r.startsWith("#x") ? Integer.parseInt(r.substring(2), 16) : Integer.parseInt(r.substring(r.startsWith("#") ? 1 : r.length())));
				} catch (RuntimeException ex) {
					b.append('&').append(r).append(';');
				}
			}
			}
			i = j;
		}
		return b.toString();
	}

	/** tiny pull parser: elements, attributes and text of one stream */
	static final class Parser {
		final Reader r;
		int back = -1;

		Parser(InputStream in) { r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)); }

		int rd() throws IOException {
			int c = back;
			back = -1;
			if (c < 0 && (c = r.read()) < 0) throw new EOFException();
			return c;
		}

		void skip() throws IOException { while (rd() != '>'); }

		int ws() throws IOException {
			int c;
			while (Character.isWhitespace(c = rd()));
			return c;
		}

		String name(int c) throws IOException {
			StringBuilder b = new StringBuilder();
			for (; !Character.isWhitespace(c) && c != '/' && c != '>' && c != '='; c = rd()) b.append((char) c);
			back = c;
			return b.toString();
		}

		/** next top-level element (the stream header comes without children); null at the stream's end */
		Element next() throws IOException {
			while (true) {
				if (rd() != '<') continue;
				int c = rd();
				if (c == '/') {
					skip();
					return null;
				}
				if (c == '?' || c == '!') skip();
				else return elem(c);
			}
		}

		Element elem(int c) throws IOException {
			Element x = new Element(name(c));
			while ((c = ws()) != '>') {
				if (c == '/') {
					rd();
					return x;
				}
				String k = name(c);
				ws(); // '='
				int q = ws();
				StringBuilder v = new StringBuilder();
				for (int d; (d = rd()) != q;) v.append((char) d);
				x.a.put(k, unesc(v.toString()));
			}
			if (x.n.equals("stream:stream")) return x;
			StringBuilder t = new StringBuilder();
			while (true) {
				if ((c = rd()) != '<') {
					t.append((char) c);
					continue;
				}
				c = rd();
				if (c == '/') {
					skip();
					String s = unesc(t.toString());
					x.t = s.isBlank() ? "" : s;
					return x;
				}
				if (c == '?' || c == '!') skip();
				else x.c.add(elem(c));
			}
		}
	}

	// ---------- sessions

	static final class Session {
		final Socket so;
		Writer w;
		User u;
		String res;
		boolean avail, done;

		Session(Socket so) { this.so = so; }

		String jid() { return u.name + "@" + domain + "/" + res; }

		void run() {
			try {
				w = new OutputStreamWriter(so.getOutputStream(), StandardCharsets.UTF_8);
				Parser p = new Parser(so.getInputStream());
				p.next();
				synchronized (ChatServer.class) {
					raw(this, "<stream:stream from='" + esc(domain) + "' id='s" + (++streams)
							+ "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'>");
				}
				for (Element x; (x = p.next()) != null;) {
					synchronized (ChatServer.class) {
						handle(this, x);
					}
				}
			} catch (Exception ex) {
			}
			synchronized (ChatServer.class) {
				end(this);
				raw(this, "</stream:stream>");
				close(this);
			}
		}
	}

	static void raw(Session s, String t) {
		try {
			s.w.write(t);
			s.w.flush();
		} catch (IOException ex) {
			close(s);
		}
	}

	static void close(Session s) {
		try {
			s.so.close();
		} catch (IOException ex) {
		}
	}

	static void send(Session s, Element x) {
		x.a.put("to", s.jid());
		raw(s, x.toString());
	}

	/** to every session of the user */
	static void all(User u, Element x) {
		for (Session t : new ArrayList<>(u.ss)) send(t, x);
	}

	/** available sessions of the user's contacts (subscription both) */
	static List<Session> near(User u) {
		List<Session> l = new ArrayList<>();
		u.ros.forEach((k, v) -> {
			if (v.equals("both")) for (Session t : users.get(k).ss) if (t.avail) l.add(t);
		});
		return l;
	}

	/** leaves the rooms and tells the contacts, once the user has no other available session */
	static void offline(Session s) {
		for (Room r : rooms.values())
			for (Map.Entry<String, Session> en : new ArrayList<>(r.occ.entrySet())) if (en.getValue() == s) leave(r, en.getKey());
		if (!s.avail) return;
		s.avail = false;
		if (!s.u.on()) for (Session t : near(s.u)) send(t, e("presence", "type", "unavailable", "from", s.jid()));
	}

	static void end(Session s) {
		if (!s.done && s.u != null) {
			offline(s);
			s.u.ss.remove(s);
		}
		s.done = true;
	}

	static void handle(Session s, Element x) {
		String ty = x.at("type"), to = x.at("to");
		try {
			if (s.u == null) {
				// Before login only a set in jabber:iq:auth is acted on. A get asking for the
				// login fields gets no reply here, whereas a XEP-0078 server answers it with the
				// fields it needs.
				if (x.n.equals("iq") && "jabber:iq:auth".equals(ns(x)) && "set".equals(ty)) auth(s, x);
			} else if (x.n.equals("iq")) {
				if ("get".equals(ty) || "set".equals(ty)) iq(s, x, ty, to);
			} else if (x.n.equals("presence")) {
				presence(s, x, ty, to);
			} else if (x.n.equals("message") && to != null) {
				message(s, x, ty, to);
			}
		} catch (RuntimeException ex) {
			if (s.u != null && x.n.equals("iq") && ("get".equals(ty) || "set".equals(ty))) {
				Element r = reply(x);
				err(r, r.c.get(0), 400, "Bad request");
				send(s, r);
			}
		}
	}

	static void auth(Session s, Element x) {
		Element q = x.ch("query"), r = e("iq", "type", "result", "id", x.at("id"));
		User u = users.get(q.tx("username"));
		String res = q.tx("resource").isEmpty() ? "phone" : q.tx("resource");
		if (u == null || !u.pass.equals(q.tx("password"))) {
			r.a.put("type", "error");
			r.add(e("error", "code", 401)).txt("not-authorized");
			r.a.put("to", q.tx("username") + "@" + domain + "/" + res);
			raw(s, r.toString());
			return;
		}
		for (Session o : new ArrayList<>(u.ss)) {
			if (o.res.equals(res)) {
				end(o);
				close(o);
			}
		}
		s.u = u;
		s.res = res;
		u.ss.add(s);
		send(s, r);
	}

	// ---------- helpers

	static String ns(Element x) {
		Element q = x.ch("query");
		return q == null ? null : q.at("xmlns");
	}

	static Element reply(Element x) {
		Element r = e("iq", "type", "result", "id", x.at("id"), "from", x.at("to"));
		r.add(e("query", "xmlns", ns(x)));
		return r;
	}

	/** turns the reply into an error: text in the query, then an error child with the code */
	static void err(Element r, Element q, int code, String text) {
		r.a.put("type", "error");
		q.txt(text).add(e("error", "code", code)).txt(" (error " + code + ")");
	}

	static int ni(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException ex) {
			return 0;
		}
	}

	static String node(String jid) {
		int a = jid == null ? -1 : jid.indexOf('@');
		return a < 0 ? jid : jid.substring(0, a);
	}

	static User usr(String jid) { return jid == null ? null : users.get(node(jid)); }

	static String bareOf(String jid) {
		int sl = jid == null ? -1 : jid.indexOf('/');
		return sl < 0 ? jid : jid.substring(0, sl);
	}

	/** room name and nick (or null) of a conference JID; null for any other JID */
	static String[] rj(String j) {
		if (j == null) return null;
		int a = j.indexOf('@'), sl = j.indexOf('/', a + 1);
		if (a < 1 || !j.substring(a + 1, sl < 0 ? j.length() : sl).equals("conference." + domain)) return null;
		return new String[] { j.substring(0, a), sl < 0 ? null : j.substring(sl + 1) };
	}

	static <T> List<T> page(List<T> l, int p, int n) {
		int a = Math.min(l.size(), (p - 1) * n);
		return l.subList(a, Math.min(l.size(), a + n));
	}

	static int age(User o) {
		long b;
		try {
			b = Long.parseLong(o.p.get("bday").trim());
		} catch (RuntimeException ex) {
			return 0;
		}
		return b == 0 ? 0 : Period.between(Instant.ofEpochMilli(b).atZone(ZoneOffset.UTC).toLocalDate(), LocalDate.now(ZoneOffset.UTC)).getYears();
	}

	/** the day of a time in milliseconds, as blogs and comments show it */
	static String day(long millis) {
		return Instant.ofEpochMilli(millis).atZone(ZoneOffset.UTC).toLocalDate().toString();
	}

	static int score(User o) { return o.ph.stream().mapToInt(f -> f.sum).sum(); }

	static long both(User o) { return o.ros.values().stream().filter("both"::equals).count(); }

	static Element uitem(User o) { return e("item", "sex", o.n("sex"), "status", o.st()).txt(o.bare()); }

	static Element mitem(User o) { return e("item", "jid", o.bare(), "status", o.st(), "sex", o.n("sex")); }

	static Element item(User u, String k) {
		return e("item", "jid", k + "@" + domain, "subscription", u.ros.getOrDefault(k, "remove"), "ask", u.ask.contains(k) ? "subscribe" : null);
	}

	static void push(User u, Element it) {
		Element r = e("iq", "type", "set", "id", "push");
		r.add(e("query", "xmlns", ROSTER)).add(it);
		all(u, r);
	}

	static Element pres(Session t) {
		Element p = e("presence", "from", t.jid());
		if (t.u.status != null) p.add(e("status")).txt(t.u.status);
		return p;
	}

	static Element sub(String from, String status) {
		Element p = e("presence", "type", "subscribe", "from", from + "@" + domain);
		if (status != null) p.add(e("status")).txt(status);
		return p;
	}

	static void prof(Element q, User o, boolean info) {
		if (info) q.add(e("username")).txt(o.name);
		for (String k : PROFILE_FIELDS) q.add(e(k)).txt(info && k.equals("bday") ? "" + age(o) : o.p.get(k));
		if (o.def != null) q.add(e("image", "total", o.ph.size())).txt(o.def.img);
	}

	/** u asks o to be a contact */
	static void ask(User u, User o, String status) {
		if ("both".equals(u.ros.get(o.name)) && "both".equals(o.ros.get(u.name))) return;
		u.ros.putIfAbsent(o.name, "none");
		u.ask.add(o.name);
		o.req.put(u.name, status);
		for (Session t : new ArrayList<>(o.ss)) if (t.avail) send(t, sub(u.name, status));
	}

	// ---------- iq

	static void iq(Session s, Element x, String ty, String to) {
		User u = s.u;
		String ns = ns(x);
		String[] j = rj(to);
		Room rm = j == null ? null : rooms.get(j[0]);
		String svc = to == null || to.equals(domain) || to.equals(u.bare()) ? "" : j != null ? "room"
				: to.endsWith("." + domain) ? to.substring(0, to.length() - domain.length() - 1) : "?";
		Element r = reply(x), q = r.c.get(0), in = x.ch("query");
		if (svc.equals("expiry")) {
			r.a.put("type", "error");
			q.add(e("message")).txt("Sorry " + u.name + ", the expiry service of " + domain + " refuses every account: it grants no access.");
			send(s, r);
			return;
		}
		switch (svc + " " + ns) {
		case " jabber:iq:roster" -> {
			if (ty.equals("get")) {
				for (String k : u.ros.keySet()) q.add(item(u, k));
				break;
			}
			Element it = in.ch("item");
			User o = usr(it.at("jid"));
			if (o == null || o == u) {
				err(r, q, 404, "No user " + it.at("jid"));
			} else if ("remove".equals(it.at("subscription"))) {
				u.ros.remove(o.name);
				o.ros.remove(u.name);
				u.ask.remove(o.name);
				o.ask.remove(u.name);
				u.req.remove(o.name);
				o.req.remove(u.name);
				send(s, r);
				r = null;
				push(u, item(u, o.name));
				push(o, item(o, u.name));
				all(o, e("presence", "type", "unavailable", "from", u.bare()));
			} else {
				u.ros.putIfAbsent(o.name, "none");
				send(s, r);
				r = null;
				push(u, item(u, o.name));
			}
		}
		// dating.
		case "dating tykom:iq:sex" -> {
			for (Element it : in.c) q.add(e("item", "jid", it.at("jid"), "sex", usr(it.at("jid")) == null ? 0 : usr(it.at("jid")).n("sex")));
		}
		case "dating tykom:iq:online" -> {
			List<User> on = users.values().stream().filter(User::on).toList();
			q.a.put("total", "" + on.size());
			for (User o : on) q.add(uitem(o));
		}
		case "dating tykom:iq:dating:self" -> {
			if (u.dat != null) for (String k : DATING_FIELDS) q.add(e(k)).txt("" + ni(u.dat.get(k)));
		}
		case "dating tykom:iq:dating:profile" -> {
			u.dat = new HashMap<>();
			for (Element c : in.c) u.dat.put(c.n.equals("town") ? "location" : c.n.equals("mariage") ? "marriage" : c.n, c.t);
		}
		case "dating tykom:iq:dating" -> {
			for (User o : users.values()) {
				boolean ok = o != u;
				if (u.dat != null)
					for (Map.Entry<String, String> en : u.dat.entrySet()) {
						int want = ni(en.getValue());
						ok &= want == 0 || want == (en.getKey().equals("age") ? age(o) : o.n(en.getKey()));
					}
				if (ok) q.add(uitem(o));
			}
		}
		case "dating tykom:iq:topuser" -> {
			users.values().stream().sorted(Comparator.comparingInt((User o) -> -score(o)).thenComparing(o -> o.name)).forEach(o -> q.add(uitem(o)));
		}
		// profile.
		case "profile tykom:iq:profile:self" -> prof(q, u, false);
		case "profile tykom:iq:profile:update" -> {
			for (Element c : in.c) if (u.p.containsKey(c.n)) u.p.put(c.n, c.t);
			if (!in.tx("password").isEmpty()) u.pass = in.tx("password"); // an empty one keeps it
		}
		case "profile tykom:iq:profile:info" -> {
			User o = usr(in.t.trim());
			if (o == null) {
				err(r, q, 404, "User " + node(in.t.trim()) + " not found");
			} else {
				r.a.put("from", o.bare());
				prof(q, o, true);
			}
		}
		case "profile tykom:iq:photo:browse" -> {
			Element b = in.ch("photo");
			User o = usr(b.at("to"));
			int pg = Math.max(1, ni(b.at("page")));
			List<Photo> l = o == null ? List.of() : o.ph;
			r.a.put("from", bareOf(b.at("to")));
			Element op = q.add(e("photo", "div", MAXPHOTO, "total", l.size(), "page", pg));
			for (Photo f : page(l, pg, MAXPHOTO)) {
				Element it = op.add(e("item"));
				it.add(e("title")).txt(f.title);
				it.add(e("image", "id", f.id, "rate", f.cnt == 0 ? 0 : f.sum / f.cnt)).txt(f.img);
			}
		}
		case "profile tykom:iq:photo:view" -> {
			String id = in.ch("image").at("id");
			Photo f = photos.get(ni(id));
			if (f == null) {
				err(r, q, 404, "Photo " + id + " not found");
			} else {
				r.a.put("from", f.o.bare());
				Element op = q.add(e("photo"));
				op.add(e("title")).txt(f.title);
				op.add(e("desc")).txt(f.desc);
				op.add(e("image", "id", f.id, "rate", f.sum, "div", f.cnt)).txt(f.img);
			}
		}
		case "profile tykom:iq:photo:upload" -> {
			if (u.ph.size() >= MAXPHOTO) {
				err(r, q, 406, "You have " + u.ph.size() + " photos already, the most there may be");
			} else {
				Photo f = new Photo();
				f.id = ++seq;
				f.o = u;
				f.title = in.tx("title");
				f.desc = in.tx("desc");
				f.img = in.tx("image");
				u.ph.add(f);
				photos.put(f.id, f);
			}
		}
		case "profile tykom:iq:photo:rating" -> {
			Element b = in.ch("rating");
			Photo f = photos.get(ni(b.at("id")));
			if (f == null) {
				err(r, q, 404, "Photo " + b.at("id") + " not found");
			} else {
				f.sum += ni(b.at("rate"));
				f.cnt++;
			}
		}
		case "profile tykom:iq:photo:delete", "profile tykom:iq:photo:edit", "profile tykom:iq:photo:default" -> {
			Element b = in.c.get(0);
			Photo f = photos.get(ni(b.at("id")));
			if (f == null || f.o != u) {
				err(r, q, 403, "Photo " + b.at("id") + " is not yours");
			} else if (ns.endsWith("delete")) {
				u.ph.remove(f);
				photos.remove(f.id);
				if (u.def == f) u.def = null;
			} else if (ns.endsWith("edit")) {
				f.title = b.tx("title");
				f.desc = b.tx("desc");
			} else {
				u.def = f;
			}
		}
		// xtra.
		case "xtra tykom:iq:room:create" -> {
			String[] n = rj(in.ch("room").at("to"));
			if (n == null || rooms.containsKey(n[0])) {
				err(r, q, 409, "Room " + (n == null ? in.ch("room").at("to") : n[0]) + " cannot be created: it exists or is no room address");
			} else {
				rooms.put(n[0], new Room(n[0], u.name));
			}
		}
		case "xtra tykom:iq:room:search" -> {
			for (Room m : rooms.values())
				q.add(e("item", "name", m.name, "owner", m.owner, "pp", m.pass != null, "member", m.occ.values().stream().anyMatch(t -> t.u == u),
						"topic", m.subject == null ? "" : m.subject));
		}
		case "xtra tykom:iq:blog:list" -> {
			Element b = in.ch("blog");
			User o = usr(b.at("username"));
			int pg = Math.max(1, ni(b.at("page")));
			List<Blog> l = o == null ? new ArrayList<>() : new ArrayList<>(o.bl);
			Collections.reverse(l);
			Element ob = q.add(e("blog", "username", b.at("username"), "total", l.size(), "page", pg, "total_photo", o == null ? 0 : o.ph.size()));
			for (Blog g : page(l, pg, 10)) ob.add(e("item", "id", g.id, "tanggal", g.date, "photo", g.img != null)).add(e("title")).txt(g.title);
		}
		case "xtra tykom:iq:blog:detail" -> {
			String id = in.ch("blog").at("id");
			Blog g = blogs.get(ni(id));
			if (g == null) {
				err(r, q, 404, "Blog " + id + " not found");
			} else {
				Element ob = q.add(e("blog", "id", g.id, "username", g.o.name, "tanggal", g.date));
				ob.add(e("title")).txt(g.title);
				ob.add(e("desc")).txt(g.text);
				if (g.img != null) ob.add(e("image")).txt(g.img);
			}
		}
		case "xtra tykom:iq:blog:message" -> {
			Element b = in.ch("blog"), im = in.ch("image");
			Blog g = new Blog();
			g.id = ++seq;
			g.o = u;
			g.title = b.at("title") == null ? "" : b.at("title");
			g.date = day(b.at("tanggal") == null ? System.currentTimeMillis() : Long.parseLong(b.at("tanggal")));
			g.text = b.t;
			g.img = im == null ? null : im.t;
			u.bl.add(g);
			blogs.put(g.id, g);
		}
		case "xtra tykom:iq:blog:comment" -> {
			Element b = in.ch("blog");
			Blog g = blogs.get(ni(b.at("id")));
			if (g == null) {
				err(r, q, 404, "Blog " + b.at("id") + " not found");
			} else {
				g.com.add(new String[] { u.name, day(System.currentTimeMillis()), b.t });
				q.add(e("blog", "id", g.id));
			}
		}
		case "xtra tykom:iq:comment:list" -> {
			Element c = in.ch("comment");
			Blog g = blogs.get(ni(c.at("id")));
			List<String[]> l = g == null ? List.of() : g.com;
			int pg = Math.max(1, ni(c.at("page")));
			Element oc = q.add(e("comment", "count", l.size(), "page", pg));
			for (String[] m : page(l, pg, 10)) oc.add(e("item", "from", m[0], "tanggal", m[1])).add(e("desc")).txt(m[2]);
		}
		case "xtra tykom:iq:blog:delete", "xtra tykom:iq:blog:delphoto" -> {
			String id = in.ch("blog").at("id");
			Blog g = blogs.get(ni(id));
			if (g == null || g.o != u) {
				err(r, q, 403, "Blog " + id + " is not yours");
			} else if (ns.endsWith("delete")) {
				u.bl.remove(g);
				blogs.remove(g.id);
			} else {
				g.img = null;
			}
		}
		case "xtra tykom:iq:contact:add" -> {
			Element c = in.ch("contact");
			User o = usr(c.at("to"));
			r.a.put("from", bareOf(c.at("to")));
			if (o == null || o == u) {
				err(r, q, 404, o == null ? "User " + node(c.at("to")) + " not found" : "You cannot add yourself");
			} else {
				ask(u, o, c.t);
			}
		}
		case "xtra tykom:iq:contact:status" -> {
			u.status = in.t;
			Element m = e("iq", "type", "result", "id", "2003", "from", u.bare());
			m.add(e("query", "xmlns", ns)).add(e("status")).txt(u.status);
			all(u, m);
			for (Session t : near(u)) send(t, m);
			r = null;
		}
		case "xtra tykom:iq:event" -> {
			for (String[] ev : events) {
				Element it = q.add(e("item", "dcolor", ev[0], "tcolor", ev[1]));
				it.add(e("title")).txt(ev[2]);
				it.add(e("desc")).txt(ev[3]);
			}
		}
		case "xtra tykom:iq:newmember" -> {
			List<User> l = new ArrayList<>(users.values());
			Collections.reverse(l);
			for (User o : l) q.add(mitem(o));
		}
		case "xtra tykom:iq:popular" -> {
			users.values().stream().sorted(Comparator.comparingLong((User o) -> -both(o)).thenComparing(o -> o.name)).forEach(o -> q.add(mitem(o)));
		}
		case "xtra tykom:iq:invite" -> {
			Element iv = in.ch("invite");
			User o = usr(iv.at("to"));
			if (o != null) {
				r.a.put("type", "error");
				r.a.put("from", o.bare());
				q.add(e("message")).txt(o.name + " is already a member of " + domain);
			} else {
				q.add(e("message")).txt("Invitation sent to " + iv.at("to"));
			}
		}
		// conference. rooms
		case "room http://jabber.org/protocol/muc#admin", "room http://jabber.org/protocol/muc#owner" -> {
			Element it = in.ch("item");
			if (rm == null) {
				err(r, q, 404, "No room " + to);
			} else if (ns.endsWith("admin") && ty.equals("get")) {
				for (String b : rm.out) q.add(e("item", "jid", b, "affiliation", "outcast"));
			} else if (ty.equals("get") || !u.name.equals(rm.owner)) {
				err(r, q, 403, "Only the owner of room " + rm.name + " may change it");
			} else if (ns.endsWith("owner")) {
				Map<String, String> f = new HashMap<>();
				for (Element fl : in.ch("x").c) f.put(fl.at("var"), fl.tx("value"));
				rm.pass = "1".equals(f.get("muc#roomconfig_passwordprotectedroom")) ? f.get("muc#roomconfig_roomsecret") : null;
				rm.max = ni(f.get("muc#roomconfig_maxusers"));
			} else if (it.at("nick") != null) {
				if (rm.occ.containsKey(it.at("nick"))) kick(rm, it.at("nick"), u.bare(), it.tx("reason"), 307);
				else err(r, q, 404, it.at("nick") + " is not in room " + rm.name);
			} else if ("outcast".equals(it.at("affiliation"))) {
				String b = bareOf(it.at("jid"));
				rm.out.add(b);
				for (Map.Entry<String, Session> en : new ArrayList<>(rm.occ.entrySet()))
					if (en.getValue().u.bare().equals(b)) kick(rm, en.getKey(), u.bare(), it.tx("reason"), 301);
			} else {
				rm.out.remove(bareOf(it.at("jid")));
			}
		}
		default -> err(r, q, 501, "feature-not-implemented");
		}
		if (r != null) send(s, r);
	}

	// ---------- presence and messages

	static void presence(Session s, Element x, String ty, String to) {
		User u = s.u;
		String[] j = rj(to);
		if (j != null) {
			roomPresence(s, x, ty, j);
		} else if (to == null) {
			if ("unavailable".equals(ty)) offline(s);
			if (ty != null) return;
			boolean first = !s.avail;
			s.avail = true;
			Element p = pres(s);
			for (Session t : near(u)) {
				send(t, p);
				send(s, pres(t));
			}
			if (first) u.req.forEach((k, v) -> send(s, sub(k, v)));
		} else {
			User o = usr(to);
			if (o == null || o == u || ty == null) return;
			if (ty.equals("subscribe")) {
				ask(u, o, x.ch("status") == null ? null : x.tx("status"));
			} else if (ty.equals("subscribed") && u.req.containsKey(o.name)) {
				u.req.remove(o.name);
				o.req.remove(u.name);
				u.ask.remove(o.name);
				o.ask.remove(u.name);
				u.ros.put(o.name, "both");
				o.ros.put(u.name, "both");
				push(u, item(u, o.name));
				push(o, item(o, u.name));
				all(o, e("presence", "type", "subscribed", "from", u.bare()));
				for (Session a : u.ss) {
					for (Session b : o.ss) {
						if (a.avail && b.avail) {
							send(b, pres(a));
							send(a, pres(b));
						}
					}
				}
			} else if (ty.equals("unsubscribed")) {
				u.req.remove(o.name);
				o.ask.remove(u.name);
				all(o, e("presence", "type", "unsubscribed", "from", u.bare()));
				String v = o.ros.get(u.name);
				if (v != null && !v.equals("both")) {
					o.ros.remove(u.name);
					push(o, item(o, u.name));
				}
			}
		}
	}

	static String nick(Room r, Session s) {
		for (Map.Entry<String, Session> en : r.occ.entrySet()) if (en.getValue() == s) return en.getKey();
		return null;
	}

	static Element occupant(Room r, String nick, Session t) {
		boolean o = t.u.name.equals(r.owner);
		Element p = e("presence", "from", r.jid() + "/" + nick);
		p.add(e("x", "xmlns", MUCU)).add(e("item", "affiliation", o ? "owner" : "none", "role", o ? "moderator" : "participant"));
		return p;
	}

	static void roomPresence(Session s, Element x, String ty, String[] j) {
		Room r = rooms.get(j[0]);
		if ("unavailable".equals(ty)) {
			String n = r == null ? null : nick(r, s);
			if (n != null) leave(r, n);
			return;
		}
		if (ty != null) return;
		// A room comes into being on its first join, owned by the joiner and open at once.
		// XEP-0045 instead locks a new room and marks the owner's presence with status 201 until
		// the room is configured or accepted as instant.
		if (r == null) rooms.put(j[0], r = new Room(j[0], s.u.name));
		String nick = j[1] == null || j[1].isEmpty() ? s.u.name : j[1], pw = x.ch("x") == null ? null : x.ch("x").tx("password");
		Session held = r.occ.get(nick);
		int code = r.out.contains(s.u.bare()) ? 403 : r.pass != null && !r.pass.equals(pw) ? 401
				: held != null && held != s ? 409 : held == null && r.max > 0 && r.occ.size() >= r.max ? 503 : 0;
		if (code > 0) {
			Element p = e("presence", "type", "error", "from", r.jid() + "/" + nick);
			p.add(e("error", "code", code));
			send(s, p);
			return;
		}
		for (Map.Entry<String, Session> en : r.occ.entrySet()) if (en.getValue() != s) send(s, occupant(r, en.getKey(), en.getValue()));
		if (held == null) {
			r.occ.put(nick, s);
			// The joiner's own presence goes out without the status code 110 that XEP-0045 adds to
			// the copy sent to the joining user.
			for (Session t : r.occ.values()) send(t, occupant(r, nick, s));
		} else {
			send(s, occupant(r, nick, s));
		}
		if (r.subject != null) {
			Element m = e("message", "type", "groupchat", "from", r.jid() + "/" + r.owner);
			m.add(e("subject")).txt(r.subject);
			send(s, m);
		}
	}

	static void leave(Room r, String nick) {
		boolean o = r.occ.remove(nick).u.name.equals(r.owner);
		Element p = e("presence", "type", "unavailable", "from", r.jid() + "/" + nick);
		p.add(e("x", "xmlns", MUCU)).add(e("item", "affiliation", o ? "owner" : "none", "role", "none"));
		for (Session t : r.occ.values()) send(t, p);
	}

	/** kick (307) or ban (301): every occupant hears it, the removed one included */
	static void kick(Room r, String nick, String actor, String reason, int code) {
		Element p = e("presence", "type", "unavailable", "from", r.jid() + "/" + nick), mx = p.add(e("x", "xmlns", MUCU));
		Element it = mx.add(e("item", "affiliation", "none", "role", "none"));
		it.add(e("actor")).txt(actor);
		it.add(e("reason")).txt(reason);
		mx.add(e("status", "code", code));
		for (Session t : r.occ.values()) send(t, p);
		r.occ.remove(nick);
	}

	static void message(Session s, Element x, String ty, String to) {
		String[] j = rj(to);
		if (j != null) {
			Room r = rooms.get(j[0]);
			String nick = r == null ? null : nick(r, s);
			if (!"groupchat".equals(ty) || nick == null) return;
			x.a.put("from", r.jid() + "/" + nick);
			boolean subject = x.ch("subject") != null;
			if (subject) r.subject = x.tx("subject");
			// An ordinary groupchat message is not sent back to its sender here, while XEP-0045
			// reflects it to every occupant, the sender included. Only a subject change reaches
			// the sender too.
			for (Session t : new ArrayList<>(r.occ.values())) if (subject || t != s) send(t, x);
		} else if ("chat".equals(ty) && usr(to) != null) {
			x.a.put("from", s.jid());
			all(usr(to), x);
		}
	}
}
