package com.milelix;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import com.milelix.data.XData;
import com.milelix.image.XXPImage;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.item.BaseItem;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.CommentItem;
import com.milelix.ui.item.ImageBookItem;
import com.milelix.ui.item.XButton;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Setup and taps shared by the photo tests: photos published through the server's upload endpoint, the
 * app's edit dialog, the title bar segments, scrolling to a place inside an item, pulling a list to refresh.
 * A tall screen keeps a whole media card (title, picture, praise/comment/more buttons) in view.
 */
@Config(qualifiers = "w320dp-h800dp")
public abstract class MediaTestCase extends AppTestCase {
	static int users;
	static final Map<Integer, byte[]> pictures = new HashMap<>();

	static String newUser() throws Exception {
		return register("p" + (++users) + "_" + System.nanoTime() % 1000000, "pw");
	}

	/** An XXP picture of one colour, made as the app makes them: a JPEG turned into XXP by the native encoder. */
	static byte[] picture(int color) throws Exception {
		if (!pictures.containsKey(color)) {
			Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			bmp.eraseColor(color);
			File jpg = File.createTempFile("pic", ".jpg"), xxp = new File(jpg.getPath() + ".xxp");
			try (FileOutputStream f = new FileOutputStream(jpg)) {
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, f);
			}
			assertTrue(XXPImage.function098(jpg.getPath(), xxp.getPath()));
			pictures.put(color, Files.readAllBytes(xxp.toPath()));
		}
		return pictures.get(color);
	}

	/** Setup only: publishes a photo set through browser/uploadmedia in the app's binary upload framing; returns its media id. */
	static String upload(String uid, String caption, int... colors) throws Exception {
		StringBuilder head = new StringBuilder("<index><uid>" + uid + "</uid><title><![CDATA[" + caption
				+ "]]></title><detail><![CDATA[" + caption + "]]></detail><activityflag>0</activityflag>");
		for (int i = 0; i < colors.length; i++)
			head.append("<item><title></title><fileext>xxp</fileext><fee>0</fee></item>");
		byte[] h = head.append("</index>").toString().getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(body);
		out.writeInt(h.length);
		out.write(h);
		for (int c : colors) {
			out.writeInt(picture(c).length);
			out.write(picture(c));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(server.url() + "browser/uploadmedia?sid=20000001&ver=v3&uid="
				+ uid + "&cid=1025&vid=5.8").openConnection();
		conn.setDoOutput(true);
		conn.getOutputStream().write(body.toByteArray());
		assertTrue(new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("<result>0</result>"));
		return call("browser/v3_personalroom.jsp", uid, "&uid2=" + uid + "&method=2", null)
				.replaceAll("(?s).*?pid=\"([0-9]+)\".*", "$1");
	}

	static void follow(String uid, String whom) throws Exception {
		call("browser/recordgoodfriend", uid, "&uid2=" + whom + "&action=1", null);
	}

	static void praise(String uid, String pid) throws Exception {
		call("browser/v3_articlepraise.jsp", uid, "&pid=" + pid + "&action=1", null);
	}

	static void comment(String uid, String pid, String text) throws Exception {
		call("browser/v3_articlecomment.jsp", uid, "&pid=" + pid + "&uid3=", text);
	}

	/** What the server tells about the photo now. */
	static String media(String pid) throws Exception {
		return call("browser/v3_showmedia.jsp", "", "&pid=" + pid, null);
	}

	/** Waits for the first rows of a list (drawing meanwhile, which also downloads pictures). */
	static XListView shown(Activity a, XListView list, int rows) throws Exception {
		waitFor("the list", () -> {
			draw(a);
			return list.getItemCount() >= rows;
		});
		draw(a);
		return list;
	}

	/** Waits until the current picture of the set has come from the server and been decoded. */
	static Bitmap picture(Activity a, ImageBookItem book) throws Exception {
		waitFor("the picture", () -> {
			draw(a);
			return field(book.getCurImage(), "task") == null;
		});
		return book.getCurImage().getBitmap();
	}

	static String text(ButtonItem button) {
		return button.getButton().getItemTitle(0);
	}

	static XData.XDataMedia data(CommentItem card) throws Exception {
		return (XData.XDataMedia) field(card, "mMediaData");
	}

	/** Taps the centre of a rect the item keeps for hit tests (e.g. CommentItem's rcBtnZan). */
	static void tapRect(XListView list, BaseItem item, String rect) throws Exception {
		Rect r = (Rect) field(item, rect);
		tap(list, r.exactCenterX(), r.exactCenterY());
	}

	/** Taps segment i of the page's title bar. */
	static void segment(Activity page, int i) throws Exception {
		draw(page);
		XTitleBarView bar = find(page, XTitleBarView.class);
		// the hit rects come from drawing the bar, and a reset of its items (as replies arriving meanwhile do) clears them
		bar.draw(new android.graphics.Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
		Rect r = ((XButton) field(bar, "xbtnCenter")).getItemRect(i);
		tap(bar, r.exactCenterX(), r.exactCenterY());
	}

	/** The rows of the list dialog shown last (XListDialog), as describe() gives them. */
	static String menu() throws Exception {
		return describe((XListView) field(ShadowDialog.getLatestDialog(), "mListView"));
	}

	/** Types into the edit dialog (XEditDialog) shown last and taps its OK button. */
	static void type(String text) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		find(d.getWindow().getDecorView(), EditText.class).setText(text);
		((Button) field(d, "mOKButton")).performClick();
		idle();
	}

	/** Drags the list content by dy, ending slowly so that it does not fling. */
	static void drag(XListView list, int y, int dy) {
		long t = SystemClock.uptimeMillis();
		int x = list.getWidth() - 20;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy - 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
		idle();
	}

	/** Scrolls the list up until the rect (as the last drawing placed it) is in view; returns it. */
	static Rect scrollTo(Activity a, XListView list, Callable<Rect> where) throws Exception {
		for (int i = 0; i < 40 && where.call().bottom > list.getHeight() - 20; i++) {
			drag(list, list.getHeight() - 100, -Math.min(400, where.call().bottom - list.getHeight() / 2));
			draw(a);
		}
		assertTrue("scrolled to " + where.call(), where.call().bottom <= list.getHeight());
		return where.call();
	}

	/** Pulls the list down from its top and lets go: the list's refresh. */
	static void pullToRefresh(Activity a, XListView list) throws Exception {
		for (int i = 0; i < 40 && (Integer) field(list, "mMemTop") < 0; i++) {
			drag(list, 100, 500);
			draw(a);
		}
		drag(list, 100, 300);
	}

	/** The colour at the centre of a picture. */
	static int centre(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}
}
