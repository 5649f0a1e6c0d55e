package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.milelix.image.XXPImage;
import com.milelix.ui.control.XListView;
import com.milelix.data.XData;
import com.milelix.ui.item.BaseItem;
import com.milelix.ui.item.CommentItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.page.MainPage;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Taps on the app's drawn controls (side pad, title bar, list rows) and setup uploads, for the page tests. */
public abstract class PageTestCase extends AppTestCase {
	static int users;

	/** Setup only: a new registered user; returns the uid. */
	static String newUser() throws Exception {
		return register("u" + (++users) + "_" + System.nanoTime() % 1000000, "pw");
	}

	/** Setup only: publishes a photo (an xxp made from a plain colour) with the given text, into a trip and/or tag. */
	static void upload(String uid, String text, String tid, String tag) throws Exception {
		byte[] h = ("<index><uid>" + uid + "</uid><title><![CDATA[" + text + "]]></title><detail><![CDATA[" + text
				+ "]]></detail><activityflag>0</activityflag><lifecatcode><![CDATA[" + tag + "]]></lifecatcode><tid>" + tid
				+ "</tid><item><title></title><fileext>xxp</fileext><fee>0</fee></item></index>").getBytes(StandardCharsets.UTF_8);
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff000000 | text.hashCode());
		File jpg = File.createTempFile("pic", ".jpg"), xxp = new File(jpg.getPath() + ".xxp");
		try (FileOutputStream f = new FileOutputStream(jpg)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, f);
		}
		assertTrue(XXPImage.function098(jpg.getPath(), xxp.getPath()));
		byte[] pic = Files.readAllBytes(xxp.toPath());
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		out.writeInt(h.length);
		out.write(h);
		out.writeInt(pic.length);
		out.write(pic);
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "browser/uploadmedia?sid=20000001&ver=v3&uid=" + uid
				+ "&cid=1025&vid=5.8").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toByteArray());
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<result>0</result>"));
	}

	/** Setup only: a private message (text only) from one user to another. */
	static void mail(String from, String to, String text) throws Exception {
		byte[] h = ("<index><uid>" + from + "</uid><title><![CDATA[" + text + "]]></title><detail><![CDATA[" + text
				+ "]]></detail></index>").getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		out.writeInt(h.length);
		out.write(h);
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "browser/uploadcommon?sid=20000001&ver=v3&uid=" + from
				+ "&cid=1025&vid=5.8&type=2&uid2=" + to).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.toByteArray());
		assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<result>0</result>"));
	}

	/** Setup only: creates a trip of the user; returns its id. */
	static String trip(String uid, String title) throws Exception {
		return call("browser/addtravel.jsp", uid, "", "<index><uid>" + uid + "</uid><servicecode>20000001</servicecode><title><![CDATA["
				+ title + "]]></title><detail><![CDATA[about " + title + "]]></detail></index>").replaceAll("(?s).*<tid>([0-9]+)</tid>.*", "$1");
	}

	/** Opens the side pad with the bottom bar's left button and taps its button i (0 "我的" … 7 "首页"). */
	protected static void pad(MainPage main, int i) throws Exception {
		draw(main);
		View bottom = (View) field(main, "mBottomView");
		Rect left = (Rect) field(bottom, "leftRect");
		tap(bottom, left.exactCenterX(), left.exactCenterY());
		draw(main);
		View pad = (View) field(main, "mMainPadView");
		Rect r = ((Rect[]) field(pad, "btnRects"))[i];
		tap(pad, r.exactCenterX(), r.exactCenterY());
		draw(main);
	}

	/** Taps segment i (0, 1, ...), or -1 the left and -2 the right button, of the page's title bar. */
	protected static void title(Activity page, int i) throws Exception {
		draw(page);
		View bar = (View) field(page, "mTitleBar");
		if (i < 0) {
			tap(bar, i == -1 ? 30 : bar.getWidth() - 30, bar.getHeight() / 2);
			return;
		}
		// the segments' hit rects come from drawing the bar, and a reset of its items clears them
		bar.draw(new android.graphics.Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
		Object center = field(bar, "xbtnCenter");
		Rect r = (Rect) center.getClass().getMethod("getItemRect", int.class).invoke(center, i);
		tap(bar, r.exactCenterX(), bar.getHeight() / 2);
	}

	/** The first item of the list with a string field holding this text. */
	protected static BaseItem item(XListView list, String text) throws Exception {
		for (int i = 0; i < list.getItemCount(); i++)
			for (Class<?> c = list.getItem(i).getClass(); c != Object.class; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
					if (f.getType() == String.class) {
						f.setAccessible(true);
						if (text.equals(f.get(list.getItem(i))))
							return list.getItem(i);
					}
		throw new AssertionError("no item " + text + " in\n" + describe(list));
	}

	/** Taps the item at x (-1: the middle) and y from its top (-1: the middle), first dragging it into view. */
	protected static void tapItem(Activity page, XListView list, BaseItem it, float x, float y) {
		show(page, list, it);
		tap(list, x < 0 ? list.getWidth() / 2 : x, it.getTop() + (y < 0 ? it.getHeight() / 2 : y));
	}

	/** Taps the middle of a rect field (a cell, a button) of an item, first dragging the item into view. */
	protected static void tapRect(Activity page, XListView list, BaseItem it, String rect) throws Exception {
		show(page, list, it);
		Rect r = (Rect) field(it, rect);
		tap(list, r.exactCenterX(), r.exactCenterY());
	}

	/** Taps a button (its rect field, e.g. "leftRect") of the page's bottom bar. */
	protected static void bottom(Activity page, String rect) throws Exception {
		draw(page);
		View bar = (View) field(page, "mBottomView");
		Rect r = (Rect) field(bar, rect);
		tap(bar, r.exactCenterX(), r.exactCenterY());
	}

	/** Types text into an input row: a tap on its edit area brings the page's editor over it. */
	protected static void type(Activity page, XListView list, OptionItem it, String text) {
		show(page, list, it);
		Rect r = it.getEditRect();
		tap(list, r.exactCenterX(), r.exactCenterY());
		for (int i = 0; i < 60 && it.getEditor().getVisibility() != View.VISIBLE; i++)
			draw(page);
		assertEquals("the editor came up", View.VISIBLE, it.getEditor().getVisibility());
		it.getEditor().setText(text);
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
				sb.append(((XData.XDataMedia) field(list.getItem(i), "mMediaData")).title).append("\n");
		return sb.toString();
	}

	/** Picks a row of the menu dialog shown last (an XListDialog, its list laid out as the dialog asks). */
	protected static void choose(String row) throws Exception {
		XListView list = (XListView) field(ShadowDialog.getLatestDialog(), "mListView");
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getItemCount() * 40, View.MeasureSpec.EXACTLY));
		list.setRight(300); // the host's WebView takes no frame from layout()
		list.setBottom(list.getItemCount() * 40);
		list.setWillNotDraw(false);
		for (int i = 0; i < 2; i++) // the first frame measures the rows, the second places them
			list.draw(new android.graphics.Canvas(Bitmap.createBitmap(300, list.getItemCount() * 40, Bitmap.Config.ARGB_8888)));
		BaseItem it = item(list, row);
		tap(list, 150, it.getTop() + it.getHeight() / 2);
	}

	/** Answers the dialog shown last with its positive (true) or negative (false) button. */
	protected static void answer(boolean yes) {
		android.app.AlertDialog dlg = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		dlg.getButton(yes ? android.content.DialogInterface.BUTTON_POSITIVE : android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	/** Draws until the lists' scrolling has come to rest (each draw is one frame). */
	protected static void settle(Activity page) {
		for (int i = 0; i < 40; i++)
			draw(page);
	}

	/** Drags the list up in slow steps until the item shows whole. */
	protected static void show(Activity page, XListView list, BaseItem it) {
		settle(page);
		for (int n = 0; n < 20 && it.getTop() + it.getHeight() > list.getHeight(); n++) {
			long t = SystemClock.uptimeMillis();
			float y = list.getHeight() * 3 / 4;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
			for (int i = 1; i <= 20; i++)
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 5, y - i * 5, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 5, y - 100, 0));
			settle(page);
		}
	}
}
