/*
 * Stand-in replacement of the app's backend, written from the client's wire protocol:
 * the in-memory state every reply is computed from, and its small seed
 * (tags, activities, gallery categories, cities, partners, notices, the about/agreement texts).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Store {
	/** A moment: a global sequence number for ordering and the time text sent to the client. */
	static final class Stamp {
		final long seq;
		final String time;

		Stamp(long seq, String time) {
			this.seq = seq;
			this.time = time;
		}
	}

	static final class User {
		final String uid;
		boolean reg, recommended;
		String username = "", password = "", nickname = "", mobile = "", province = "", city = "",
				sex = "", birthday = "", email = "", homepage = "", intro = "";
		int avatar = -1;
		final Map<String, Stamp> following = new LinkedHashMap<>();
		final Set<String> shielded = new LinkedHashSet<>();
		/** provider code -> external account id */
		final Map<String, String> linked = new LinkedHashMap<>();
		final List<String[]> notices = new ArrayList<>();
		final List<String[]> addressBook = new ArrayList<>();

		User(String uid) {
			this.uid = uid;
		}
	}

	static final class Media {
		String id, uid, title = "", detail = "", province = "", city = "", lon = "", lat = "", address = "",
				tag = "", trip = "";
		boolean activity, recommended;
		Stamp at;
		final List<Integer> pics = new ArrayList<>();
		final Map<String, Stamp> praise = new LinkedHashMap<>();
		final List<Comment> comments = new ArrayList<>();
	}

	static final class Comment {
		String id, media, uid, replyTo, content;
		Stamp at;
	}

	static final class Trip {
		String id, uid, title, detail;
		int pic;
		Stamp at;
	}

	static final class Tag {
		String id, name, province = "", city = "";
		boolean activity;
		int uploadFlag, pic;
		Stamp at;
	}

	static final class Mail {
		String id, from, to, text;
		Stamp at;
		final List<Integer> pics = new ArrayList<>();
	}

	static final class Blob {
		final byte[] data;
		final String ext;

		Blob(byte[] data, String ext) {
			this.data = data;
			this.ext = ext;
		}
	}

	/** An OAuth-style token handed out by a "first" sign-in page. */
	static final class Token {
		final String provider, account;

		Token(String provider, String account) {
			this.provider = provider;
			this.account = account;
		}
	}

	/** Praise count from which a photo counts as popular (message type 6). */
	static final int POPULAR = 3;

	long nextUid = 10001, nextId = 1, seq;
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Media> media = new LinkedHashMap<>();
	final Map<String, Comment> comments = new LinkedHashMap<>();
	final Map<String, Trip> trips = new LinkedHashMap<>();
	final List<Tag> tags = new ArrayList<>();
	final Map<String, Mail> mails = new LinkedHashMap<>();
	final List<Blob> blobs = new ArrayList<>();
	final Map<String, Token> tokens = new LinkedHashMap<>();
	/** catcode, title, rule (recommend|new|hot), picture */
	final List<String[]> gallery = new ArrayList<>();
	/** province, city */
	final List<String[]> cities = new ArrayList<>();
	/** tab, name, introduce, picture */
	final List<String[]> partners = new ArrayList<>();
	/** title, content, time: notices everybody gets */
	final List<String[]> notices = new ArrayList<>();
	/** kind, uid, text: reports, feedback, shares, bookings, password mails ... */
	final List<String[]> records = new ArrayList<>();
	String about = "", agreement = "";
	int defaultAvatar;

	Store() {
		defaultAvatar = blob(png(0xB0B0B0), "png");
		for (String line : SEED.split("\n")) {
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "tag":
			case "activity":
				Tag t = new Tag();
				t.id = id();
				t.name = f[1];
				t.activity = f[0].equals("activity");
				t.province = t.activity ? "" : f[2];
				t.city = t.activity ? "" : f[3];
				t.uploadFlag = t.activity ? Integer.parseInt(f[2]) : 0;
				t.pic = blob(png(f[1].hashCode()), "png");
				t.at = now();
				tags.add(t);
				break;
			case "gallery":
				gallery.add(new String[] { f[1], f[2], f[3], "" + blob(png(f[2].hashCode()), "png") });
				break;
			case "city":
				cities.add(new String[] { f[1], f[2] });
				break;
			case "partner":
				partners.add(new String[] { f[1], f[2], f[3], "" + blob(png(f[2].hashCode()), "png") });
				break;
			case "notice":
				notices.add(new String[] { f[1], f[2], now().time });
				break;
			case "about":
				about = f[1].replace("\\n", "\n");
				break;
			case "agreement":
				agreement = f[1].replace("\\n", "\n");
				break;
			default:
			}
		}
	}

	String id() {
		return String.valueOf(nextId++);
	}

	Stamp now() {
		return new Stamp(++seq, new SimpleDateFormat("HH:mm").format(new Date()));
	}

	int blob(byte[] data, String ext) {
		blobs.add(new Blob(data, ext));
		return blobs.size() - 1;
	}

	User newUser() {
		User u = new User(String.valueOf(nextUid++));
		users.put(u.uid, u);
		return u;
	}

	/** The registered user whose user name or e-mail is the given one, or null. */
	User byAccount(String name) {
		for (User u : users.values())
			if (u.reg && !name.isEmpty() && (name.equalsIgnoreCase(u.username) || name.equalsIgnoreCase(u.email)))
				return u;
		return null;
	}

	Tag tag(String name, boolean activity) {
		for (Tag t : tags)
			if (t.activity == activity && t.name.equals(name))
				return t;
		return null;
	}

	/** A small solid PNG in a colour taken from the seed. */
	static byte[] png(int seed) {
		int w = 64, rgb = 0x303030 | (seed & 0xCFCFCF);
		byte[] raw = new byte[w * (1 + 3 * w)];
		for (int y = 0; y < w; y++)
			for (int x = 0; x < w; x++) {
				int o = y * (1 + 3 * w) + 1 + 3 * x;
				raw[o] = (byte) (rgb >> 16);
				raw[o + 1] = (byte) (rgb >> 8);
				raw[o + 2] = (byte) rgb;
			}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!d.finished())
			z.write(buf, 0, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/** Seed: tag|name|province|city, activity|name|upload_flag, gallery|catcode|title|rule, city|province|city, partner|tab|name|introduce, notice|title|content, about|text, agreement|text. */
	private static final String SEED = """
			tag|美食|北京|北京
			tag|古镇|浙江|杭州
			tag|海边|海南|三亚
			tag|雪山|四川|成都
			tag|街拍|上海|上海
			activity|春日出游|0
			activity|夏日摄影赛|1
			gallery|1|推荐|recommend
			gallery|2|最新|new
			gallery|3|热门|hot
			city|北京|北京
			city|上海|上海
			city|天津|天津
			city|重庆|重庆
			city|浙江|杭州
			city|浙江|宁波
			city|江苏|南京
			city|江苏|苏州
			city|四川|成都
			city|广东|广州
			city|广东|深圳
			city|海南|三亚
			city|云南|昆明
			city|云南|丽江
			city|陕西|西安
			partner|0|旅行日记|记录每一次出发的小工具
			partner|0|城市地图|离线查看城市地图
			partner|1|天气助手|出行前看看目的地天气
			notice|欢迎使用|在这里分享你旅途中的照片，关注朋友，看看大家去了哪里。
			about|旅行照片分享\\n拍下旅途中的风景，贴上标签，分享给关注你的朋友。\\n本服务为本地测试服务。
			agreement|用户协议\\n1. 请只上传你有权分享的照片。\\n2. 不得发布违法或侵犯他人权利的内容。\\n3. 被举报的内容会被审核。
			""";
}
