/*
 * Stand-in replacement of the app's backend, written from the client's wire protocol:
 * trips, mail and messages, tags/cities/activities, the binary
 * uploads, third-party accounts, and the misc pages (about, agreement, feedback, partners,
 * update download, booking page, share page).
 */
package stubserver;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import stubserver.Store.Mail;
import stubserver.Store.Media;
import stubserver.Store.Tag;
import stubserver.Store.Trip;
import stubserver.Store.User;

final class Content extends Social {
	Content(String base) {
		super(base);
		// ---- trips ----
		on("addtravel.jsp", r -> {
			String b = r.text(), title = str(Xml.get(b, "title"));
			User u = r.p("uid").isEmpty() ? user(Xml.get(b, "uid")) : viewer(r);
			if (u == null || title.isEmpty())
				return Xml.root().leaf("tid", 0).done();
			Trip t = new Trip();
			t.id = s.id();
			t.uid = u.uid;
			t.title = title;
			t.detail = str(Xml.get(b, "detail"));
			t.at = s.now();
			t.pic = s.blob(Store.png(title.hashCode()), "png");
			s.trips.put(t.id, t);
			return Xml.root().leaf("tid", t.id).done();
		});
		on("uploadtravelphoto.jsp", r -> Xml.result(upload(r, r.p("tid")) ? 0 : -1));
		on("getusertravellist.jsp", r -> trips(t -> t.uid.equals(r.p("uid")), r));
		on("getalltravellist.jsp", r -> trips(t -> !tripMedia(t).isEmpty(), r));
		on("gettravelcontent.jsp", r -> {
			Trip t = s.trips.get(r.p("tid"));
			if (t == null)
				return Xml.root().done();
			Xml x = Xml.root().open("travel").leaf("uid", t.uid).text("nickname", name(user(t.uid)))
					.text("title", t.title).text("detail", t.detail).leaf("workdate", t.at.time).close("travel");
			for (Media m : pageAfter(tripMedia(t), r))
				media(x, m, r.p("uid"), null);
			return x.done();
		});
		on("deltravel.jsp", r -> {
			Trip t = s.trips.get(r.p("tid"));
			if (t == null || !t.uid.equals(r.p("uid")))
				return Xml.result(-1);
			s.trips.remove(t.id);
			for (Media m : tripMedia(t))
				m.trip = "";
			return Xml.result(0);
		});

		// ---- mail, notices, messages ----
		on("sys_mail_recv.jsp", r -> {
			List<Mail> all = reversed(filter(s.mails.values(), m -> m.to.equals(r.p("uid"))));
			Xml x = Xml.root().leaf("pagecount", pages(all.size(), r));
			for (Mail m : page(all, r)) {
				User f = user(m.from);
				x.open("mail").leaf("userid", f.uid).text("nickname", name(f)).leaf("time", m.at.time)
						.leaf("tid", m.id).text("content", m.text).leaf("picurl2", avatar(f));
				if (!m.pics.isEmpty()) {
					x.leaf("picurl", pic(m.pics.get(0))).open("picurls");
					for (int p : m.pics)
						x.empty("pic", "url", pic(p));
					x.close("picurls");
				}
				x.close("mail");
			}
			return x.done();
		});
		on("sys_delmail.jsp", r -> {
			Mail m = s.mails.get(r.p("tid"));
			String v = r.p("uid");
			if (m == null || !(m.to.equals(v) || m.from.equals(v)))
				return Xml.result(-1);
			s.mails.remove(m.id);
			return Xml.result(0);
		});
		on("v3_dynamicmain.jsp", r -> {
			String v = r.p("uid");
			return messages(filter(events(), e -> e.target.equals(v) && (e.type == 6 || !e.actor.equals(v))), r);
		});
		on("getcaring.jsp", r -> messages(caring(r.p("uid")), r));
		on("getcaringto.jsp", r -> multiMessages(r.p("uid")));
		on("getsystemnotify.jsp", r -> {
			User u = viewer(r);
			List<String[]> all = new ArrayList<>(s.notices);
			if (u != null)
				all.addAll(u.notices);
			reversed(all);
			Xml x = Xml.root().leaf("pagecount", pages(all.size(), r));
			for (String[] n : page(all, r))
				x.open("notify").text("title", n[0]).text("content", n[1]).leaf("time", n[2]).close("notify");
			return x.done();
		});

		// ---- tags, cities, activities ----
		on("getallshowclass.jsp", r -> classes(t -> !t.activity, r));
		on("getcityclass.jsp", r -> classes(t -> !t.activity && inPlace(t, r.dec("province"), r.dec("city")), r));
		on("searchclass.jsp", r -> {
			String name = r.dec("name");
			return classes(t -> !t.activity && t.name.contains(name)
					&& (!r.p("type").equals("1") || inPlace(t, r.dec("province"), r.dec("city"))), r);
		});
		on("getclassmedialist.jsp", r -> tagMedia(r, false));
		on("getactivitymedialist.jsp", r -> tagMedia(r, true));
		on("addcatcode.jsp", r -> {
			String name = r.dec("name");
			if (name.isEmpty())
				return Xml.result(-1);
			Tag t = s.tag(name, false);
			if (t == null)
				t = newTag(name, r.dec("province"), r.dec("city"));
			return Xml.root().leaf("result", 0).leaf("catcode", t.id).done();
		});
		on("catcodemorelist.jsp", r -> {
			Xml x = Xml.root();
			for (String[] g : s.gallery)
				x.open("class").leaf("catcode", g[0]).text("title", g[1]).leaf("pic", galleryPic(g)).close("class");
			return x.done();
		});
		on("getcitylist.jsp", r -> cities("", r));
		on("getbynamecitylist.jsp", r -> cities(r.dec("name"), r));
		on("getactivitylist.jsp", r -> {
			List<Tag> all = sortedTags(t -> t.activity);
			Xml x = Xml.root().leaf("pagecount", pages(all.size(), r));
			for (Tag t : page(all, r))
				x.open("activity").leaf("id", t.id).text("name", t.name).leaf("imgurl", tagPic(t))
						.leaf("upload_flag", t.uploadFlag).close("activity");
			return x.done();
		});

		// ---- uploads ----
		on("uploadmedia", r -> Xml.result(upload(r, null) ? 0 : -1));
		on("uploadcommon", r -> {
			List<byte[]> f = frames(r.body);
			User u = viewer(r), to = user(r.p("uid2"));
			if (f == null || u == null || to == null)
				return Xml.result(-1);
			String h = new String(f.get(0), StandardCharsets.UTF_8), text = str(Xml.get(h, "title"));
			if (text.isEmpty() && f.size() == 1)
				return Xml.result(-1);
			Mail m = new Mail();
			m.id = s.id();
			m.from = u.uid;
			m.to = to.uid;
			m.text = text;
			m.at = s.now();
			for (byte[] p : f.subList(1, f.size()))
				m.pics.add(s.blob(p, ext(p)));
			s.mails.put(m.id, m);
			return Xml.result(0);
		});

		// ---- third-party accounts ----
		for (String[] p : new String[][] { { "sina", "v3_sinaauthfirst.jsp", "v3_sinaweiboauthsecond.jsp" },
				{ "qq", "v3_qqweiboauthfirst.jsp", "v3_qqweiboauthsecond.jsp" },
				{ "kx", "v3_kxweiboauthfirst.jsp", "v3_kxweiboauthsecond.jsp" },
				{ "rr", "v3_rrweiboauthfirst.jsp", "v3_rrweiboauthsecond.jsp" },
				{ "kj", "v3_qqkjauthfirst.jsp", "v3_qqkjauthsecond.jsp" } }) {
			on(p[1], r -> authFirst(p[0], r));
			on(p[2], r -> authSecond(p[0], r));
		}
		on("v3_weiboauth.jsp", r -> {
			String b = r.text(), acc = str(Xml.get(b, "username"));
			User u = viewer(r);
			boolean ok = u != null && !acc.isEmpty() && !str(Xml.get(b, "password")).isEmpty()
					&& bind(u, r.p("type").isEmpty() ? "sina" : r.p("type"), acc);
			return Xml.result(ok ? 0 : -1);
		});
		on("weibologin.jsp", r -> {
			String b = r.text(), acc = str(Xml.get(b, "username"));
			if (acc.isEmpty() || str(Xml.get(b, "password")).isEmpty())
				return fail("用户名或密码不正确");
			return loginReply(providerLogin(null, "sina", acc));
		});
		on("cancelweibo.jsp", r -> {
			User u = viewer(r);
			if (u == null || r.p("type").isEmpty())
				return Xml.result(-1);
			u.linked.remove(r.p("type"));
			return Xml.result(0);
		});
		on("v3_weibocomment.jsp", r -> {
			User u = viewer(r);
			if (u == null || !u.linked.containsKey(r.p("type")))
				return Xml.result(-1);
			record("weibo-comment", u.uid, r.p("type") + " " + r.p("username"));
			return Xml.result(0);
		});

		// ---- misc ----
		on("about.jsp", r -> Xml.root().text("content", s.about).done());
		on("agreement.jsp", r -> Xml.root().text("content", s.agreement).done());
		on("recordfeedback", r -> {
			String text = str(Xml.get(r.text(), "content"));
			if (text.isEmpty())
				return Xml.result(-1);
			record("feedback", r.p("uid"), text);
			return Xml.result(0);
		});
		on("getpartner.jsp", r -> {
			List<String[]> all = filter(s.partners, p -> p[0].equals(r.p("typetwo").isEmpty() ? "0" : r.p("typetwo")));
			Xml x = Xml.root().leaf("pagecount", pages(all.size(), r));
			for (String[] p : page(all, r))
				x.open("class").text("name", p[1]).leaf("logurl", pic(Integer.parseInt(p[3]))).text("introduce", p[2])
						.leaf("partnerurl", base + "partner.jsp?id=" + s.partners.indexOf(p)).close("class");
			return x.done();
		});
		on("partner.jsp", r -> {
			int i = r.i("id", -1);
			String[] p = i >= 0 && i < s.partners.size() ? s.partners.get(i) : new String[] { "", "?", "", "" };
			return Reply.html("<title>" + Xml.esc(p[1]) + "</title></head><body><h1>" + Xml.esc(p[1]) + "</h1><p>"
					+ Xml.esc(p[2]) + "</p>");
		});
		on("getthirdservice.jsp", r -> {
			User u = viewer(r);
			String city = r.dec("city"), date = r.dec("date"), kind = r.dec("kind");
			if (u != null && !city.isEmpty())
				record("booking", u.uid, (kind.equals("flight") ? "flight" : "hotel") + " " + city + " " + date);
			StringBuilder b = new StringBuilder("<title>酒店/机票</title></head><body><h1>酒店/机票预订</h1>"
					+ "<form method=\"get\"><input type=\"hidden\" name=\"uid\" value=\"" + Xml.esc(r.p("uid")) + "\">"
					+ "<select name=\"kind\"><option value=\"hotel\">酒店</option><option value=\"flight\">机票</option></select>"
					+ "<input name=\"city\" placeholder=\"城市\"><input name=\"date\" type=\"date\">"
					+ "<button type=\"submit\">预订</button></form><ul>");
			for (String[] rec : s.records)
				if (rec[0].equals("booking") && u != null && rec[1].equals(u.uid))
					b.append("<li>").append(Xml.esc(rec[2])).append("</li>");
			return Reply.html(b.append("</ul>").toString());
		});
		on("selectmedia.jsp", r -> {
			Media m = s.media.get(r.p("meid"));
			if (m == null)
				return Reply.html("<title>照片</title></head><body><p>照片不存在或已删除</p>");
			StringBuilder b = new StringBuilder("<title>" + Xml.esc(m.title) + "</title></head><body><h1>")
					.append(Xml.esc(name(user(m.uid)))).append("</h1><p>").append(Xml.esc(m.detail)).append("</p>");
			for (int p : m.pics)
				b.append("<p><a href=\"").append(pic(p)).append("\">").append(pic(p)).append("</a></p>");
			b.append("<p>").append(m.at.time).append(" · 赞 ").append(m.praise.size()).append(" · 评论 ")
					.append(m.comments.size()).append("</p><ul>");
			for (Store.Comment c : m.comments)
				b.append("<li>").append(Xml.esc(name(user(c.uid)) + ": " + c.content)).append("</li>");
			return Reply.html(b.append("</ul>").toString());
		});
	}

	// ---- trips ----

	List<Media> tripMedia(Trip t) {
		return newest(m -> m.trip.equals(t.id));
	}

	String trips(Predicate<Trip> keep, Req r) {
		List<Trip> all = reversed(filter(s.trips.values(), keep));
		Xml x = Xml.root();
		for (Trip t : page(all, r)) {
			List<Media> ms = tripMedia(t);
			x.open("travel").leaf("id", t.id).text("name", t.title).leaf("imgurl", ms.isEmpty() ? pic(t.pic) : thumb(ms.get(0)))
					.leaf("time", t.at.time).close("travel");
		}
		return x.done();
	}

	// ---- messages ----

	String messages(List<Event> all, Req r) {
		Xml x = Xml.root().leaf("pagecount", pages(all.size(), r));
		for (Event e : page(all, r))
			message(x, e, r.p("uid"), null);
		return x.done();
	}

	// ---- tags ----

	Tag newTag(String name, String province, String city) {
		Tag t = new Tag();
		t.id = s.id();
		t.name = name;
		t.province = province;
		t.city = city;
		t.pic = s.blob(Store.png(name.hashCode()), "png");
		t.at = s.now();
		s.tags.add(t);
		return t;
	}

	List<Media> taggedMedia(Tag t) {
		return newest(m -> m.activity == t.activity && m.tag.equals(t.name));
	}

	long lastSeq(Tag t) {
		List<Media> l = taggedMedia(t);
		return l.isEmpty() ? t.at.seq : l.get(0).at.seq;
	}

	String tagPic(Tag t) {
		List<Media> l = taggedMedia(t);
		return l.isEmpty() ? pic(t.pic) : thumb(l.get(0));
	}

	/** Tags with the most recent activity (creation or upload) first. */
	List<Tag> sortedTags(Predicate<Tag> keep) {
		List<Tag> all = filter(s.tags, keep);
		all.sort(Comparator.comparingLong((Tag t) -> -lastSeq(t)));
		return all;
	}

	/** A tag belongs to a place when it was made there or holds a photo taken there; no place means all. */
	boolean inPlace(Tag t, String province, String city) {
		if (city.isEmpty() || city.equals("所有"))
			return true;
		return t.city.equals(city) || taggedMedia(t).stream().anyMatch(m -> m.city.equals(city)
				&& (province.isEmpty() || province.equals(city) || m.province.equals(province)));
	}

	String classes(Predicate<Tag> keep, Req r) {
		List<Tag> all = sortedTags(keep);
		Xml x = Xml.root().leaf("pagecount", pages(all.size(), r));
		for (Tag t : page(all, r)) {
			List<Media> l = taggedMedia(t);
			x.open("class").leaf("id", t.id).text("name", t.name).leaf("imgurl", tagPic(t))
					.leaf("time", l.isEmpty() ? t.at.time : l.get(0).at.time).leaf("upload_flag", t.uploadFlag)
					.close("class");
		}
		return x.done();
	}

	/** Photos of a tag (city class) or an activity: sort 5 popular grid, 2 nearest first, else newest. */
	String tagMedia(Req r, boolean activity) {
		String name = r.dec("class"), v = r.p("uid");
		List<Media> all = newest(m -> m.activity == activity && m.tag.equals(name));
		if (r.p("sort").equals("5"))
			return grid(page(hot(m -> m.activity == activity && m.tag.equals(name)), r));
		double lon = coord(r.p("lon")), lat = coord(r.p("lat"));
		boolean near = r.p("sort").equals("2") && !Double.isNaN(lon) && !Double.isNaN(lat);
		if (near)
			all.sort(Comparator.comparingDouble(m -> km(m, lon, lat)));
		Xml x = Xml.root().leaf("pagecount", pages(all.size(), r));
		for (Media m : pageAfter(all, r)) {
			double d = near ? km(m, lon, lat) : Double.NaN;
			media(x, m, v, Double.isNaN(d) || Double.isInfinite(d) ? null : String.format(Locale.ROOT, "%.1f", d));
		}
		return x.done();
	}

	static double coord(String s) {
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** Great-circle distance in km; infinite when the photo has no place. */
	static double km(Media m, double lon, double lat) {
		double mlon = coord(m.lon), mlat = coord(m.lat);
		if (Double.isNaN(mlon) || Double.isNaN(mlat))
			return Double.POSITIVE_INFINITY;
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(mlat);
		double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(mlon - lon) / 2), 2);
		return 2 * 6371 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	String cities(String name, Req r) {
		List<String[]> all = filter(s.cities, c -> c[0].contains(name) || c[1].contains(name));
		Xml x = Xml.root().leaf("pagecount", pages(all.size(), r));
		for (String[] c : page(all, r))
			x.open("city").text("province_name", c[0]).text("city_name", c[1]).close("city");
		return x.done();
	}

	// ---- uploads ----

	/**
	 * Splits the upload body: int32 header length, the UTF-8 XML header, then per <item> an int32
	 * length and the file. Null when a length runs past the body, the body ends early or bytes are
	 * left over. Element 0 is the header.
	 */
	static List<byte[]> frames(byte[] body) {
		ByteBuffer b = ByteBuffer.wrap(body);
		List<byte[]> out = new ArrayList<>();
		int files = 0;
		do {
			if (b.remaining() < 4)
				return null;
			int n = b.getInt();
			if (n < 0 || n > b.remaining())
				return null;
			byte[] part = new byte[n];
			b.get(part);
			out.add(part);
			if (out.size() == 1)
				files = new String(part, StandardCharsets.UTF_8).split("<item>", -1).length - 1;
		} while (out.size() <= files);
		return b.hasRemaining() ? null : out;
	}

	/** Publishes a new media from an upload body; trip is the trip id when given in the query. */
	boolean upload(Req r, String trip) {
		List<byte[]> f = frames(r.body);
		if (f == null || f.size() < 2)
			return false;
		String h = new String(f.get(0), StandardCharsets.UTF_8);
		User u = r.p("uid").isEmpty() ? user(Xml.get(h, "uid")) : viewer(r);
		String tid = trip != null ? trip : str(Xml.get(h, "tid"));
		Trip t = s.trips.get(tid);
		if (u == null || (!tid.isEmpty() && (t == null || !t.uid.equals(u.uid))))
			return false;
		Media m = new Media();
		m.id = s.id();
		m.uid = u.uid;
		m.title = str(Xml.get(h, "title"));
		m.detail = str(Xml.get(h, "detail"));
		m.province = str(Xml.get(h, "province"));
		m.city = str(Xml.get(h, "city"));
		m.lon = str(Xml.get(h, "lon"));
		m.lat = str(Xml.get(h, "lat"));
		m.address = str(Xml.get(h, "address"));
		m.tag = str(Xml.get(h, "lifecatcode"));
		m.activity = !str(Xml.get(h, "activityflag")).equals("0") && !str(Xml.get(h, "activityflag")).isEmpty();
		m.trip = tid;
		m.at = s.now();
		for (byte[] p : f.subList(1, f.size()))
			m.pics.add(s.blob(p, ext(p)));
		if (!m.tag.isEmpty() && !m.activity && s.tag(m.tag, false) == null)
			newTag(m.tag, m.province, m.city);
		s.media.put(m.id, m);
		return true;
	}

	// ---- third-party accounts ----

	/** The stand-in provider's sign-in: mints a token for the account and sends the web view to the callback. */
	Object authFirst(String provider, Req r) {
		String cb = r.dec("callbackurl");
		if (cb.isEmpty())
			return Reply.html("<title>error</title></head><body><p>missing callbackurl</p>");
		User u = viewer(r);
		String acc = r.dec("account");
		if (acc.isEmpty())
			acc = u != null && u.linked.containsKey(provider) ? u.linked.get(provider) : provider + "_" + s.id();
		String token = "t" + s.id() + Long.toHexString(Double.doubleToLongBits(Math.random()));
		s.tokens.put(token, new Store.Token(provider, acc));
		// the tail starts with '&': for qq, rr and kx the client glues it straight onto "type=N"
		String to = cb + "&token=" + token;
		return Reply.html("<meta http-equiv=\"refresh\" content=\"0;url=" + Xml.esc(to) + "\"><script>location.href=\""
				+ to.replace("\\", "\\\\").replace("\"", "\\\"").replace("<", "\\x3c") + "\";</script></head><body><a href=\""
				+ Xml.esc(to) + "\">继续</a>");
	}

	/** type=0 binds the token's account to the session user, type=1 logs in with it; repeating a call changes nothing. */
	Object authSecond(String provider, Req r) {
		String type = r.p("type"), token = r.p("token");
		String digits = type.replaceAll("^(\\d*).*$", "$1");
		if (token.isEmpty() && type.contains("token="))
			token = type.substring(type.indexOf("token=") + 6);
		Store.Token t = s.tokens.get(token);
		if (t == null || !t.provider.equals(provider))
			return fail("认证失败");
		User u = viewer(r);
		if (digits.equals("0")) {
			if (u == null || !bind(u, provider, t.account))
				return fail("该帐号已绑定其他用户");
			return loginReply(u);
		}
		return loginReply(providerLogin(u, provider, t.account));
	}

	boolean bind(User u, String provider, String account) {
		User owner = linkedTo(provider, account);
		if (owner != null && owner != u)
			return false;
		u.linked.put(provider, account);
		return true;
	}

	User linkedTo(String provider, String account) {
		for (User o : s.users.values())
			if (account.equals(o.linked.get(provider)))
				return o;
		return null;
	}

	/** The user the account is linked to; else the guest becomes (or a new user is) that account's user. */
	User providerLogin(User guest, String provider, String account) {
		User u = linkedTo(provider, account);
		if (u != null)
			return u;
		u = guest != null && !guest.reg && !guest.linked.containsKey(provider) ? guest : s.newUser();
		u.reg = true;
		if (u.nickname.isEmpty())
			u.nickname = account;
		u.linked.put(provider, account);
		return u;
	}
}
