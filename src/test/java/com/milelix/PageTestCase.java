package com.milelix;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import com.milelix.ui.control.XListView;
import com.milelix.ui.item.BaseItem;
import com.milelix.ui.item.CommentItem;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Setup of journeys, tagged photos and mail through the server, and taps on list cells and the bottom bar. */
public abstract class PageTestCase extends MediaTestCase {
	/** Setup only: publishes a photo (an xxp made from a plain colour) with the given text, into a trip and/or tag. */
	static void upload(String uid, String text, String tid, String tag) throws Exception {
		post("uploadmedia", uid, "", "<index><uid>" + uid + "</uid><title><![CDATA[" + text + "]]></title><detail><![CDATA[" + text
				+ "]]></detail><activityflag>0</activityflag><lifecatcode><![CDATA[" + tag + "]]></lifecatcode><tid>" + tid + "</tid>", 1);
	}

	/** Setup only: a private message from one user to another, with the given number of photos. */
	static void mail(String from, String to, String text, int photos) throws Exception {
		post("uploadcommon", from, "&type=2&uid2=" + to, "<index><uid>" + from + "</uid><title><![CDATA[" + text
				+ "]]></title><detail><![CDATA[" + text + "]]></detail>", photos);
	}

	/** An upload in the app's binary framing: the XML header, then each photo as an xxp file. */
	static void post(String page, String uid, String query, String header, int photos) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		byte[] h = (header + "<item><title></title><fileext>xxp</fileext><fee>0</fee></item>".repeat(photos) + "</index>")
				.getBytes(StandardCharsets.UTF_8);
		out.writeInt(h.length);
		out.write(h);
		for (int i = 0; i < photos; i++) {
			out.writeInt(picture(0xff000000 | header.hashCode()).length);
			out.write(picture(0xff000000 | header.hashCode()));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "browser/" + page + "?sid=20000001&ver=v3&uid=" + uid
				+ "&cid=1025&vid=5.8" + query).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toByteArray());
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<result>0</result>"));
	}

	/** Setup only: creates a trip of the user; returns its id. */
	static String trip(String uid, String title) throws Exception {
		return call("browser/addtravel.jsp", uid, "", "<index><uid>" + uid + "</uid><servicecode>20000001</servicecode><title><![CDATA["
				+ title + "]]></title><detail><![CDATA[about " + title + "]]></detail></index>").replaceAll("(?s).*<tid>([0-9]+)</tid>.*", "$1");
	}

	/** Taps the middle of a rect field (a cell, a button) of an item, first dragging the item into view. */
	protected static void tapRect(Activity page, XListView list, BaseItem it, String rect) throws Exception {
		show(page, list, it);
		tapRect(list, it, rect);
	}

	/** Taps a button (its rect field, e.g. "leftRect") of the page's bottom bar. */
	protected static void bottom(Activity page, String rect) throws Exception {
		draw(page);
		View bar = (View) field(page, "mBottomView");
		Rect r = (Rect) field(bar, rect);
		tap(bar, r.exactCenterX(), r.exactCenterY());
	}

	/** What a list shows, without the colour switches ("\\FC:rrggbb") its texts carry. */
	protected static String texts(XListView list) throws Exception {
		return describe(list).replaceAll("\\\\FC:\\w{6} ?| mOldColorStr=\\S*", "");
	}

	/** The captions of the photo sets a list shows, one per line. */
	protected static String captions(XListView list) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getItemCount(); i++)
			if (list.getItem(i) instanceof CommentItem)
				sb.append(data((CommentItem) list.getItem(i)).title).append("\n");
		return sb.toString();
	}
}
