/*
 * Stand-in replacement of the app's backend, written from the client's wire protocol:
 * session, accounts, media feeds and photo pages, praise and
 * comments, follows and friends, avatars.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.Store.Comment;
import stubserver.Store.Media;
import stubserver.Store.User;

class Social extends Api {
	Social(String base) {
		super(base);
		// ---- session and account ----
		on("firstconnect.jsp", r -> {
			User u = viewer(r);
			String uid = r.p("uid");
			if (u == null && uid.matches("\\d{1,15}")) {
				// a uid this server never minted (e.g. kept by the app across a server restart) stays a guest
				u = new User(uid);
				s.users.put(uid, u);
				s.nextUid = Math.max(s.nextUid, Long.parseLong(uid) + 1);
			} else if (u == null)
				u = s.newUser();
			Xml x = Xml.root("uid", u.uid, "reg", u.reg ? "1" : "0").text("username", u.username)
					.text("nickname", u.nickname);
			if (updateFile != null)
				x.empty("update", "url", updateUrl(), "ver", updateVer, "filesize", "" + updateFile.length)
						.text("updatecontent", updateContent);
			else
				x.empty("update", "url", "", "ver", "");
			for (String[] g : s.gallery)
				x.open("class").leaf("catcode", g[0]).text("title", g[1]).leaf("pic", galleryPic(g)).close("class");
			return blogs(x, u).done();
		});
		on("userregister", r -> {
			String b = r.text(), name = str(Xml.get(b, "username")), pwd = str(Xml.get(b, "password"));
			if (name.isEmpty() || pwd.isEmpty())
				return fail("用户名和密码不能为空");
			if (s.byAccount(name) != null)
				return fail("该用户名已被注册");
			byte[] head = base64(Xml.get(b, "headpic"));
			if (head != null && head.length == 0)
				return fail("头像数据无效");
			User u = viewer(r);
			if (u == null || u.reg)
				u = s.newUser();
			u.reg = true;
			u.username = name;
			u.password = pwd;
			u.nickname = str(Xml.get(b, "nickname"));
			u.mobile = str(Xml.get(b, "phone"));
			if (name.contains("@"))
				u.email = name;
			if (head != null)
				u.avatar = s.blob(head, ext(head));
			u.notices.add(new String[] { "注册成功", "欢迎你，" + name(u) + "！", s.now().time });
			return loginReply(u);
		});
		on("login", r -> {
			String b = r.text(), pwd = str(Xml.get(b, "password"));
			User u = s.byAccount(str(Xml.get(b, "username")));
			return u == null || pwd.isEmpty() || !pwd.equals(u.password) ? fail("用户名或密码错误") : loginReply(u);
		});
		on("findpassword.jsp", r -> {
			User u = s.byAccount(r.p("mail"));
			String to = u == null ? "" : u.email.isEmpty() ? u.username : u.email;
			if (!to.contains("@"))
				return Xml.result(-1);
			record("password-mail", u.uid, to);
			return Xml.result(0);
		});
		on("viewuserinfo.jsp", r -> {
			User u = viewer(r);
			Xml x = Xml.root();
			if (u != null)
				x.text("username", u.username).text("nickname", u.nickname).text("mobile", u.mobile)
						.text("province", u.province).text("city", u.city).text("sex", u.sex)
						.text("birthday", u.birthday).text("email", u.email).text("factorydetail", u.intro)
						.text("homepage", u.homepage);
			return x.done();
		});
		on("updateuserinfo", r -> {
			User u = viewer(r);
			Map<String, String> f = Xml.items(r.text());
			if (u == null || f.isEmpty())
				return Xml.result(-1);
			String email = f.get("email");
			if (email != null && !email.isEmpty())
				for (User o : s.users.values())
					if (o != u && (email.equalsIgnoreCase(o.email) || email.equalsIgnoreCase(o.username)))
						return Xml.result(-2);
			byte[] head = base64(f.get("headpic"));
			if (head != null && head.length == 0)
				return Xml.result(-1);
			if (head != null)
				u.avatar = s.blob(head, ext(head));
			u.nickname = f.getOrDefault("nickname", u.nickname);
			u.mobile = f.getOrDefault("mobile", u.mobile);
			u.sex = f.getOrDefault("sex", u.sex);
			u.birthday = f.getOrDefault("birthday", u.birthday);
			u.email = f.getOrDefault("email", u.email);
			u.homepage = f.getOrDefault("homepage", u.homepage);
			u.intro = f.getOrDefault("factory", u.intro);
			if (!f.getOrDefault("password", "").isEmpty())
				u.password = f.get("password");
			if (f.containsKey("area")) {
				String[] a = (f.get("area") + " ").split("\\s+", 2);
				u.province = a[0].equals("null") ? "" : a[0];
				u.city = a[1].trim().equals("null") ? "" : a[1].trim();
			}
			return Xml.result(0);
		});

		// ---- feeds and photo pages ----
		on("v3_photomain.jsp", r -> grid(page(hot(m -> true), 1, 60)));
		on("v3_showmedia.jsp", r -> {
			Media m = s.media.get(r.p("pid"));
			Xml x = Xml.root();
			if (m != null)
				media(x, m, r.p("uid"), null);
			return x.done();
		});
		on("v3_subscibemain.jsp", r -> {
			String v = r.p("uid");
			return mediaList(newest(m -> m.uid.equals(v) || follows(v, m.uid)), r, v);
		});
		on("v3_usermedialist.jsp", r -> {
			String v = r.p("uid");
			return mediaList(newest(m -> r.p("super").equals("1") || m.uid.equals(v)), r, v);
		});
		on("v3_sysmedialist.jsp", r -> {
			List<Media> all = gallery(r.p("catcode"));
			Xml x = Xml.root().leaf("pagecount", pages(all.size(), r)).open("medias");
			for (Media m : page(all, r))
				media(x, m, r.p("uid"), null);
			return x.close("medias").done();
		});
		on("v3_sysmedialisth.jsp", r -> grid(page(gallery(r.p("catcode")), r)));
		on("getpraiselist.jsp", r -> {
			String v = r.p("uid");
			List<Media> all = newest(m -> m.praise.containsKey(v));
			all.sort(Comparator.comparingLong((Media m) -> -m.praise.get(v).seq));
			return r.p("type").equals("1") ? grid(page(all, r)) : mediaList(all, r, v);
		});
		on("getarticlelist.jsp", r -> {
			String v = r.p("uid");
			List<Media> all = newest(m -> lastComment(m, v) > 0);
			all.sort(Comparator.comparingLong((Media m) -> -lastComment(m, v)));
			return r.p("type").equals("1") ? grid(page(all, r)) : mediaList(all, r, v);
		});
		on("v3_personalroom.jsp", r -> {
			User o = user(r.p("uid2"));
			String v = r.p("uid");
			if (o == null)
				return Xml.root().done();
			List<Media> all = newest(m -> m.uid.equals(o.uid));
			User vu = user(v);
			Xml x = Xml.root().leaf("userid", o.uid).text("nickname", name(o)).text("username", o.username)
					.text("homepage", o.homepage).text("factorydetail", o.intro).leaf("photo", avatar(o))
					.leaf("fensicount", followers(o.uid).size()).leaf("guanzhucount", o.following.size())
					.leaf("piccount", all.size()).leaf("userlevel", 1 + all.size() / 10)
					.leaf("guanzhuflag", follows(v, o.uid) ? 1 : 0)
					.leaf("shield", vu != null && vu.shielded.contains(o.uid) ? 1 : 0).leaf("showpicflag", 1);
			List<Media> pg = pageAfter(all, r);
			if (r.p("method").equals("2")) {
				x.open("imagelist");
				for (Media m : pg)
					x.empty("img", "url", thumb(m), "pid", m.id);
				return x.close("imagelist").done();
			}
			x.open("medias");
			for (Media m : pg)
				media(x, m, v, null);
			return x.close("medias").done();
		});
		on("v3_showgroupimage.jsp", r -> {
			Media m = s.media.get(r.p("pid"));
			Xml x = Xml.root();
			if (m != null)
				for (int p : m.pics)
					x.leaf("picurl", pic(p));
			return x.done();
		});

		// ---- media actions ----
		on("v3_deletearticle.jsp", r -> {
			Media m = s.media.get(r.p("pid"));
			if (m == null || !m.uid.equals(r.p("uid")))
				return Xml.result(-1);
			s.media.remove(m.id);
			for (Comment c : m.comments)
				s.comments.remove(c.id);
			return Xml.result(0);
		});
		on("v3_uploadweibo.jsp", r -> {
			Media m = s.media.get(r.p("pid"));
			User u = viewer(r);
			if (m == null || u == null || u.linked.isEmpty())
				return Xml.result(-1);
			u.linked.forEach((p, acc) -> record("share", u.uid, p + " " + acc + " " + m.id));
			return Xml.result(0);
		});
		on("v3_recommendmedia.jsp", r -> {
			Media m = s.media.get(r.p("pid"));
			if (m == null)
				return Xml.result(-1);
			m.recommended = true;
			return Xml.result(0);
		});
		on("recommenduser.jsp", r -> {
			User o = user(r.p("uid2"));
			if (o == null)
				return Xml.result(-1);
			o.recommended = true;
			return Xml.result(0);
		});
		on("shielduser.jsp", r -> {
			User u = viewer(r), o = user(r.p("uid2"));
			if (u == null || o == null || u == o)
				return Xml.result(-1);
			u.shielded.add(o.uid);
			return Xml.result(0);
		});

		// ---- praise and comments ----
		on("v3_articlepraise.jsp", r -> {
			Media m = s.media.get(r.p("pid"));
			User u = viewer(r);
			if (m == null || u == null)
				return Xml.result(-1);
			if (r.p("action").equals("2"))
				m.praise.remove(u.uid);
			else
				m.praise.putIfAbsent(u.uid, s.now());
			return Xml.result(0);
		});
		on("v3_articlepraiselist.jsp", r -> {
			Media m = s.media.get(r.p("pid"));
			List<User> all = new ArrayList<>();
			if (m != null)
				m.praise.keySet().forEach(p -> all.add(0, user(p)));
			return users(page(all, r), r.p("uid"));
		});
		on("v3_articlecomment.jsp", r -> {
			Media m = s.media.get(r.p("pid"));
			User u = viewer(r);
			String text = r.text().trim();
			if (m == null || u == null || text.isEmpty())
				return Xml.result(-1);
			Comment c = new Comment();
			c.id = s.id();
			c.media = m.id;
			c.uid = u.uid;
			c.replyTo = user(r.p("uid3")) == null ? "" : r.p("uid3");
			c.content = text;
			c.at = s.now();
			m.comments.add(c);
			s.comments.put(c.id, c);
			return Xml.result(c.id);
		});
		on("v3_articlecommentlist.jsp", r -> {
			Media m = s.media.get(r.p("pid"));
			Xml x = Xml.root();
			for (Comment c : page(m == null ? new ArrayList<Comment>() : m.comments, r))
				comment(x, "comment", c);
			return x.done();
		});
		on("v3_deletearticlecomment.jsp", r -> {
			Comment c = s.comments.get(r.p("tid"));
			Media m = c == null ? null : s.media.get(c.media);
			String v = r.p("uid");
			if (m == null || !(v.equals(c.uid) || v.equals(m.uid)))
				return Xml.result(-1);
			m.comments.remove(c);
			s.comments.remove(c.id);
			return Xml.result(0);
		});
		on("v3_reportillegal.jsp", r -> {
			Media m = s.media.get(r.p("tid"));
			if (m == null || viewer(r) == null)
				return Xml.result(-1);
			record("report", r.p("uid"), m.id + " " + r.text().trim());
			return Xml.result(0);
		});

		// ---- users, follows, friends ----
		on("recordgoodfriend", r -> Xml.result(follow(viewer(r), user(r.p("uid2")), !r.p("action").equals("2")) ? 0 : -1));
		on("guanzhumoreuser.jsp", r -> {
			String b = r.text();
			List<String> ids = new ArrayList<>(Xml.all(b, "userid"));
			ids.addAll(Xml.all(b, "uid2"));
			ids.addAll(Xml.all(b, "uid"));
			boolean any = false;
			for (String id : ids)
				any |= follow(viewer(r), user(id), true);
			return Xml.result(any ? 0 : -1);
		});
		on("v3_randrecommenduser.jsp", r -> {
			String v = r.p("uid");
			List<User> all = filter(s.users.values(), u -> u.reg && !u.uid.equals(v));
			all.sort(Comparator.comparing((User u) -> !u.recommended).thenComparingInt(u -> -followers(u.uid).size()));
			return users(page(all, 1, 20), v);
		});
		on("searchuser", r -> {
			String b = r.text(), key = str(Xml.get(b, "username")).toLowerCase();
			List<User> all = filter(s.users.values(), u -> u.reg && !key.isEmpty()
					&& (u.nickname.toLowerCase().contains(key) || u.username.toLowerCase().contains(key)));
			return users(page(all, num(Xml.get(b, "pageindex"), 1), num(Xml.get(b, "pagenum"), 20)), r.p("uid"));
		});
		on("v3_personalfensilist.jsp", r -> userCount(followers(r.p("uid2")), r));
		on("v3_personalguanzhulist.jsp", r -> {
			User o = user(r.p("uid2"));
			return userCount(o == null ? new ArrayList<>() : map(new ArrayList<>(o.following.keySet()), this::user), r);
		});
		on("uploadaddressbook.jsp", r -> {
			User u = viewer(r);
			List<String> phones = Xml.all(r.text(), "phone"), names = Xml.all(r.text(), "username");
			if (u == null || phones.isEmpty())
				return Xml.result(-1);
			for (int i = 0; i < phones.size(); i++)
				u.addressBook.add(new String[] { i < names.size() ? names.get(i) : "", phones.get(i) });
			return Xml.result(0);
		});
		on("showaddressbook.jsp", r -> {
			User u = viewer(r);
			Xml x = Xml.root();
			for (String[] e : page(u == null ? new ArrayList<String[]>() : u.addressBook, r))
				x.open("user").text("username", e[0]).leaf("phone", e[1]).close("user");
			return x.done();
		});
		on("showphoneuser.jsp", r -> {
			List<String> phones = map(Xml.all(r.text(), "phone"), Social::digits);
			String v = r.p("uid");
			return users(filter(s.users.values(), u -> u.reg && !u.uid.equals(v)
					&& phones.stream().anyMatch(p -> samePhone(p, digits(u.mobile)))), v);
		});
		on("getweibofriends.jsp", r -> {
			User u = viewer(r);
			String type = r.p("type"), v = r.p("uid");
			Xml x = Xml.root();
			if (u != null && u.linked.containsKey(type))
				for (User o : page(filter(s.users.values(), o -> o != u && o.linked.containsKey(type)), r))
					user(x, o, v, o.linked.get(type));
			return x.done();
		});
		on("getuserphoto.jsp", r -> {
			User u = viewer(r);
			return blob(s.blobs.get(u == null || u.avatar < 0 ? s.defaultAvatar : u.avatar));
		});
	}

	// ---- helpers of this part ----

	String updateUrl() {
		return base + "download/app_" + updateVer.replaceAll("[^0-9A-Za-z._-]", "") + ".apk";
	}

	Xml blogs(Xml x, User u) {
		x.open("blogs");
		for (String p : u.linked.keySet())
			x.empty("blog", "name", p);
		return x.close("blogs");
	}

	String loginReply(User u) {
		return blogs(Xml.root().leaf("result", u.uid).text("username", u.username).text("nickname", name(u)), u).done();
	}

	static String fail(String why) {
		return Xml.root().leaf("result", -1).text("desc", why).done();
	}

	String galleryPic(String[] g) {
		List<Media> l = gallery(g[0]);
		return l.isEmpty() ? pic(Integer.parseInt(g[3])) : thumb(l.get(0));
	}

	List<Media> gallery(String catcode) {
		for (String[] g : s.gallery)
			if (g[0].equals(catcode))
				return g[2].equals("hot") ? hot(m -> true) : newest(m -> g[2].equals("new") || m.recommended);
		return new ArrayList<>();
	}

	long lastComment(Media m, String uid) {
		long last = 0;
		for (Comment c : m.comments)
			if (c.uid.equals(uid))
				last = c.at.seq;
		return last;
	}

	boolean follow(User u, User o, boolean on) {
		if (u == null || o == null || u == o)
			return false;
		if (on)
			u.following.putIfAbsent(o.uid, s.now());
		else
			u.following.remove(o.uid);
		return true;
	}

	String userCount(List<User> list, Req r) {
		Xml x = Xml.root().leaf("pagecount", pages(list.size(), r)).open("userlist");
		for (User u : page(list, r))
			user(x, u, r.p("uid"), null);
		return x.close("userlist").done();
	}

	void record(String kind, String uid, String text) {
		s.records.add(new String[] { kind, uid, text });
	}

	static String str(String s) {
		return s == null ? "" : s;
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(str(s).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Decoded Base64 (whitespace ignored); null when absent, empty when not Base64. */
	static byte[] base64(String s) {
		if (s == null || s.isEmpty())
			return null;
		try {
			return Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			return new byte[0];
		}
	}

	static String ext(byte[] b) {
		if (b.length > 7 && new String(b, 0, 7, java.nio.charset.StandardCharsets.ISO_8859_1).equals("AT&TFOR"))
			return "xxp";
		if (b.length > 3 && (b[0] & 0xFF) == 0x89 && b[1] == 'P')
			return "png";
		if (b.length > 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8)
			return "jpg";
		return "bin";
	}

	static String digits(String s) {
		return str(s).replaceAll("\\D", "");
	}

	/** Same number when equal, or when one ends with the other (a country or trunk prefix) and 7+ digits match. */
	static boolean samePhone(String a, String b) {
		if (a.isEmpty() || b.isEmpty())
			return false;
		String shorter = a.length() < b.length() ? a : b, longer = shorter == a ? b : a;
		return a.equals(b) || (shorter.length() >= 7 && longer.endsWith(shorter));
	}
}
