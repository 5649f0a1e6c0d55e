/*
 * Stand-in replacement of the app's backend, written from the client's wire protocol:
 * compact XML writing for the replies and a lenient reader for the
 * XML fragments the client posts.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Writes one compact reply (no whitespace between elements, free text as one CDATA section). */
final class Xml {
	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

	Xml open(String tag) {
		sb.append('<').append(tag).append('>');
		return this;
	}

	/** Opens a tag with attributes given as name, value pairs; the caller closes it. */
	Xml open(String tag, String... attrs) {
		sb.append('<').append(tag);
		for (int i = 0; i + 1 < attrs.length; i += 2)
			sb.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
		sb.append('>');
		return this;
	}

	Xml close(String tag) {
		sb.append("</").append(tag).append('>');
		return this;
	}

	/** An empty element with attributes, e.g. {@code <img url=".." pid=".."/>}. */
	Xml empty(String tag, String... attrs) {
		open(tag, attrs);
		sb.setLength(sb.length() - 1);
		sb.append("/>");
		return this;
	}

	/** A plain value (number, id, URL); left out when empty, as the client reads empty as absent. */
	Xml leaf(String tag, Object value) {
		String v = value == null ? "" : value.toString();
		if (!v.isEmpty())
			open(tag).sb.append(esc(v)).append("</").append(tag).append('>');
		return this;
	}

	/** Free text as one CDATA section (escaped text when it holds "]]>"); left out when empty. */
	Xml text(String tag, String value) {
		String v = clean(value);
		if (v.isEmpty())
			return this;
		open(tag);
		if (v.contains("]]>"))
			sb.append(esc(v));
		else
			sb.append("<![CDATA[").append(v).append("]]>");
		return close(tag);
	}

	/** A root {@code <xxtd>} whose body the caller writes between root() and done(). */
	static Xml root(String... attrs) {
		return new Xml().open("xxtd", attrs);
	}

	String done() {
		close("xxtd");
		return sb.toString();
	}

	static String result(Object value) {
		return root().leaf("result", value).done();
	}

	static String esc(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : clean(s).toCharArray()) {
			switch (c) {
			case '<': b.append("&lt;"); break;
			case '>': b.append("&gt;"); break;
			case '&': b.append("&amp;"); break;
			case '"': b.append("&quot;"); break;
			default: b.append(c);
			}
		}
		return b.toString();
	}

	/** Drops the characters XML 1.0 cannot carry. */
	private static String clean(String s) {
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray())
			if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
				b.append(c);
		return b.toString();
	}

	// ---- lenient reading of the posted fragments ----

	/** Text of the first {@code <tag>} (CDATA parts joined, markup skipped), or null. */
	static String get(String xml, String tag) {
		List<String> all = all(xml, tag);
		return all.isEmpty() ? null : all.get(0);
	}

	/** Texts of every {@code <tag>} element, in order. */
	static List<String> all(String xml, String tag) {
		List<String> out = new ArrayList<>();
		Matcher m = Pattern.compile("<" + Pattern.quote(tag) + "(\\s[^>]*)?(/?)>").matcher(xml == null ? "" : xml);
		int from = 0;
		while (m.find(from)) {
			if (!m.group(2).isEmpty()) {
				out.add("");
				from = m.end();
				continue;
			}
			int[] end = new int[1];
			out.add(content(xml, m.end(), "</" + tag, end));
			from = end[0];
		}
		return out;
	}

	/** The {@code <item id="..">} values of an update form. */
	static Map<String, String> items(String xml) {
		Map<String, String> out = new LinkedHashMap<>();
		Matcher m = Pattern.compile("<item\\s+id\\s*=\\s*\"([^\"]*)\"\\s*>").matcher(xml == null ? "" : xml);
		int from = 0;
		while (m.find(from)) {
			int[] end = new int[1];
			out.put(m.group(1), content(xml, m.end(), "</item", end));
			from = end[0];
		}
		return out;
	}

	/** Reads text from i up to the closing tag: CDATA taken as is, entities resolved, tags skipped. */
	private static String content(String xml, int i, String closing, int[] end) {
		StringBuilder b = new StringBuilder();
		while (i < xml.length()) {
			if (xml.startsWith("<![CDATA[", i)) {
				int j = xml.indexOf("]]>", i + 9);
				if (j < 0)
					j = xml.length();
				b.append(xml, i + 9, j);
				i = j + 3;
			} else if (xml.startsWith(closing, i)) {
				break;
			} else if (xml.charAt(i) == '<') {
				int j = xml.indexOf('>', i);
				i = j < 0 ? xml.length() : j + 1;
			} else if (xml.charAt(i) == '&') {
				int j = xml.indexOf(';', i);
				String ent = j < 0 || j - i > 8 ? null : xml.substring(i + 1, j);
				String r = ent == null ? null : entity(ent);
				b.append(r == null ? "&" : r);
				i = r == null ? i + 1 : j + 1;
			} else {
				b.append(xml.charAt(i++));
			}
		}
		end[0] = Math.min(i + 1, xml.length());
		String v = b.toString().trim();
		return v.equals("null") ? "" : v;
	}

	private static String entity(String e) {
		switch (e) {
		case "lt": return "<";
		case "gt": return ">";
		case "amp": return "&";
		case "quot": return "\"";
		case "apos": return "'";
		}
		try {
			int cp = e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16)
					: e.startsWith("#") ? Integer.parseInt(e.substring(1)) : -1;
			return cp < 0 ? null : new String(Character.toChars(cp));
		} catch (RuntimeException ex) {
			return null;
		}
	}
}
