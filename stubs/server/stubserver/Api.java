/*
 * Stand-in replacement of the app's backend, written from the client's wire protocol:
 * the request and reply shapes, the shared reply fragments (<media>,
 * <user>, comments, messages, photo grids), paging and the messages derived from the stored
 * actions. The endpoints are in Social and Content.
 */
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import stubserver.Store.Comment;
import stubserver.Store.Media;
import stubserver.Store.Stamp;
import stubserver.Store.User;

abstract class Api {
	/** One request: the raw query values (not decoded, "null" read as empty) and the raw body. */
	static final class Req {
		final Map<String, String> q = new HashMap<>();
		final byte[] body;

		Req(String rawQuery, byte[] body) {
			this.body = body;
			if (rawQuery != null)
				for (String kv : rawQuery.split("&")) {
					int eq = kv.indexOf('=');
					if (!kv.isEmpty())
						q.putIfAbsent(eq < 0 ? kv : kv.substring(0, eq), eq < 0 ? "" : kv.substring(eq + 1));
				}
		}

		String p(String k) {
			String v = q.getOrDefault(k, "").trim();
			return v.equals("null") ? "" : v;
		}

		/** A value the client URL-encodes. */
		String dec(String k) {
			try {
				return URLDecoder.decode(p(k), StandardCharsets.UTF_8).trim();
			} catch (IllegalArgumentException e) {
				return p(k);
			}
		}

		int i(String k, int def) {
			try {
				return Integer.parseInt(p(k));
			} catch (NumberFormatException e) {
				return def;
			}
		}

		String text() {
			return new String(body, StandardCharsets.UTF_8);
		}
	}

	/** A non-XML reply. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] data;

		Reply(int status, String type, byte[] data) {
			this.status = status;
			this.type = type;
			this.data = data;
		}

		static Reply html(String body) {
			return new Reply(200, "text/html; charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
					+ body + "</body></html>").getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Returns the XML text of the reply, or a Reply. */
	interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** A thing that happened, as the message lists show it (types 1 follow, 3 praise, 5 comment, 6 popular). */
	static final class Event {
		final int type;
		final String actor, target, media, content;
		final Stamp at;

		Event(int type, String actor, String target, String media, String content, Stamp at) {
			this.type = type;
			this.actor = actor;
			this.target = target;
			this.media = media;
			this.content = content;
			this.at = at;
		}
	}

	final Store s = new Store();
	final String base;
	final Map<String, Handler> routes = new HashMap<>();
	/** The update announcement of first connect; empty unless set (StubServer.setUpdate). */
	String updateVer = "", updateContent = "";
	byte[] updateFile;

	Api(String base) {
		this.base = base;
	}

	void on(String name, Handler h) {
		routes.put(name, h);
	}

	/** Serves one request: stored pictures, the update file, or an endpoint (with or without "browser/", any "//"). */
	Reply dispatch(String rawPath, String rawQuery, byte[] body) throws Exception {
		String p = rawPath.replaceAll("/+", "/");
		p = p.startsWith("/service4/") ? p.substring(10) : "";
		Handler h = routes.get(p.startsWith("browser/") ? p.substring(8) : p);
		Object o = h == null ? null : h.handle(new Req(rawQuery, body));
		if (p.matches("pic/\\d{1,9}\\.\\w+") && Integer.parseInt(p.substring(4, p.indexOf('.'))) < s.blobs.size())
			o = blob(s.blobs.get(Integer.parseInt(p.substring(4, p.indexOf('.')))));
		else if (p.startsWith("download/") && updateFile != null)
			o = new Reply(200, "application/vnd.android.package-archive", updateFile);
		if (o == null)
			return new Reply(404, "text/plain; charset=UTF-8", ("no such page: " + rawPath).getBytes(StandardCharsets.UTF_8));
		return o instanceof Reply ? (Reply) o
				: new Reply(200, "text/xml; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Reply blob(Store.Blob b) {
		return new Reply(200, b.ext.equals("png") ? "image/png" : b.ext.equals("jpg") ? "image/jpeg"
				: "application/octet-stream", b.data);
	}

	// ---- users and URLs ----

	User user(String uid) {
		return uid == null ? null : s.users.get(uid);
	}

	User viewer(Req r) {
		return user(r.p("uid"));
	}

	static String name(User u) {
		return !u.nickname.isEmpty() ? u.nickname : !u.username.isEmpty() ? u.username : "游客" + u.uid;
	}

	String pic(int blob) {
		return base + "pic/" + blob + "." + s.blobs.get(blob).ext;
	}

	String avatar(User u) {
		return u.avatar >= 0 ? pic(u.avatar) : base + "browser/getuserphoto.jsp?uid=" + u.uid;
	}

	String thumb(Media m) {
		return m.pics.isEmpty() ? pic(s.defaultAvatar) : pic(m.pics.get(0));
	}

	boolean follows(String who, String whom) {
		User u = user(who);
		return u != null && u.following.containsKey(whom);
	}

	List<User> followers(String uid) {
		return s.users.values().stream().filter(u -> u.following.containsKey(uid)).collect(Collectors.toList());
	}

	// ---- fragments ----

	void media(Xml x, Media m, String viewer, String dis) {
		User o = user(m.uid);
		x.open("media").leaf("mediaid", m.id).leaf("userid", m.uid).text("username", o.username)
				.text("nickname", name(o)).leaf("headerurl", avatar(o)).leaf("time", m.at.time)
				.text("address", m.address).leaf("dis", dis).text("title", m.title).text("mediacontent", m.detail)
				.leaf("picurl", thumb(m));
		if (m.pics.size() > 1) {
			x.open("picurls");
			for (int p : m.pics.subList(1, m.pics.size()))
				x.empty("pic", "url", pic(p));
			x.close("picurls");
		}
		Store.Trip t = s.trips.get(m.trip);
		if (t != null)
			x.leaf("travelid", t.id).text("traveltitle", t.title);
		// the client shows zanflag 0 as "already praised"
		x.leaf("zancount", m.praise.size()).leaf("pingluncount", m.comments.size())
				.leaf("zanflag", m.praise.containsKey(viewer) ? 0 : 1);
		if (!m.comments.isEmpty()) {
			x.open("commentlist");
			for (Comment c : m.comments.subList(Math.max(0, m.comments.size() - 5), m.comments.size()))
				comment(x, "item", c);
			x.close("commentlist");
		}
		x.close("media");
	}

	void comment(Xml x, String tag, Comment c) {
		x.open(tag).leaf("tid", c.id).leaf("userid", c.uid).text("nickname", name(user(c.uid)))
				.text("content", c.content).leaf("time", c.at.time).close(tag);
	}

	void user(Xml x, User u, String viewer, String weiboid) {
		x.open("user").leaf("userid", u.uid).text("nickname", name(u)).text("username", u.username)
				.leaf("guanzhu", follows(viewer, u.uid) ? 1 : 0).leaf("headerurl", avatar(u)).leaf("weiboid", weiboid)
				.close("user");
	}

	String users(List<User> list, String viewer) {
		Xml x = Xml.root();
		for (User u : list)
			user(x, u, viewer, null);
		return x.done();
	}

	/** A photo grid. */
	String grid(List<Media> list) {
		Xml x = Xml.root().open("imagelist");
		for (Media m : list)
			x.empty("img", "url", thumb(m), "pid", m.id);
		return x.close("imagelist").done();
	}

	/** Root media list: pagecount and the page's <media> directly under <xxtd>. */
	String mediaList(List<Media> all, Req r, String viewer) {
		Xml x = Xml.root().leaf("pagecount", pages(all.size(), r));
		for (Media m : pageAfter(all, r))
			media(x, m, viewer, null);
		return x.done();
	}

	// ---- lists and paging ----

	/** Media matching the filter, newest first. */
	List<Media> newest(Predicate<Media> keep) {
		return reversed(filter(s.media.values(), keep));
	}

	/** Most praised first, then newest. */
	List<Media> hot(Predicate<Media> keep) {
		List<Media> out = newest(keep);
		out.sort(Comparator.comparingInt((Media m) -> -m.praise.size()));
		return out;
	}

	static int pageNum(Req r) {
		int n = r.i("pagenum", 20);
		return n > 0 ? n : 20;
	}

	static int pages(int total, Req r) {
		return Math.max(1, (total + pageNum(r) - 1) / pageNum(r));
	}

	/** Page pageindex (1-based) of pagenum items. */
	static <T> List<T> page(List<T> all, int index, int num) {
		int from = Math.max(0, index - 1) * num;
		return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + num)));
	}

	static <T> List<T> page(List<T> all, Req r) {
		return page(all, r.i("pageindex", 1), pageNum(r));
	}

	/** Media paging: after page 1 the items following the cursor pid (the last one shown), else by index. */
	static List<Media> pageAfter(List<Media> all, Req r) {
		String pid = r.p("pid");
		if (r.i("pageindex", 1) > 1 && !pid.isEmpty())
			for (int i = 0; i < all.size(); i++)
				if (all.get(i).id.equals(pid))
					return new ArrayList<>(all.subList(i + 1, Math.min(all.size(), i + 1 + pageNum(r))));
		return page(all, r);
	}

	// ---- messages derived from the stored actions ----

	List<Event> events() {
		List<Event> out = new ArrayList<>();
		for (User a : s.users.values())
			a.following.forEach((b, at) -> out.add(new Event(1, a.uid, b, null, "", at)));
		for (Media m : s.media.values()) {
			m.praise.forEach((p, at) -> out.add(new Event(3, p, m.uid, m.id, "", at)));
			for (Comment c : m.comments) {
				out.add(new Event(5, c.uid, m.uid, m.id, c.content, c.at));
				if (!c.replyTo.isEmpty() && !c.replyTo.equals(m.uid))
					out.add(new Event(5, c.uid, c.replyTo, m.id, c.content, c.at));
			}
			if (m.praise.size() >= Store.POPULAR)
				out.add(new Event(6, m.uid, m.uid, m.id, "", new ArrayList<>(m.praise.values()).get(Store.POPULAR - 1)));
		}
		out.sort(Comparator.comparingLong((Event e) -> -e.at.seq));
		return out;
	}

	/** What the users the viewer follows did, newest first. */
	List<Event> caring(String viewer) {
		User v = user(viewer);
		return events().stream().filter(e -> v != null && v.following.containsKey(e.actor) && !e.actor.equals(viewer))
				.collect(Collectors.toList());
	}

	/** One <message>; a multi message carries its photos as <medias>. */
	void message(Xml x, Event e, String viewer, List<Media> medias) {
		User a = user(e.actor), t = user(e.target);
		x.open("message").leaf("userid", a.uid).text("nickname", name(a)).text("username", a.username);
		if (medias != null || !e.target.equals(viewer))
			x.leaf("userid2", t.uid).text("nickname2", name(t)).text("username2", t.username)
					.leaf("picurl2", avatar(t));
		x.leaf("type", e.type).leaf("time", e.at.time).text("content", e.content);
		Media m = s.media.get(e.media);
		if (medias == null)
			x.leaf("mediaid", e.media).leaf("picurl", m == null ? avatar(a) : thumb(m));
		else {
			x.open("medias");
			for (Media p : medias)
				x.open("media").leaf("mediaid", p.id).leaf("picurl", thumb(p)).close("media");
			x.close("medias");
		}
		x.close("message");
	}

	/** The caring feed grouped as getcaringto.jsp shows it: one follow per message, photos grouped by who and what. */
	String multiMessages(String viewer) {
		Map<String, List<Event>> groups = new LinkedHashMap<>();
		for (Event e : caring(viewer))
			groups.computeIfAbsent(e.type == 1 ? "f" + e.at.seq : e.type + "/" + e.actor, k -> new ArrayList<>()).add(e);
		Xml x = Xml.root();
		groups.values().stream().limit(50).forEach(g -> {
			List<Media> medias = g.stream().map(e -> s.media.get(e.media)).filter(m -> m != null).distinct().limit(9)
					.collect(Collectors.toList());
			message(x, g.get(0), viewer, medias);
		});
		return x.done();
	}

	static <T> List<T> filter(Collection<T> list, Predicate<T> keep) {
		return list.stream().filter(keep).collect(Collectors.toList());
	}

	/** Newest first: the stores keep insertion order. */
	static <T> List<T> reversed(List<T> list) {
		Collections.reverse(list);
		return list;
	}

	static <T, R> List<R> map(List<T> list, Function<T, R> f) {
		return list.stream().map(f).collect(Collectors.toList());
	}
}
