package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.milelix.activity.MainActivity;
import com.milelix.activity.R;
import com.milelix.activity.StartImageActivity;
import com.milelix.task.XTask;
import com.milelix.ui.control.XBottomView;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XStartImageView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.page.CameraPage;
import com.milelix.ui.page.ImageClipPage;
import com.milelix.ui.page.ImageFilterPage;
import com.milelix.ui.page.LoginPage;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.RegistPage;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * Runs the app as a user would: from MainActivity, against the replacement server (stubs/server), which
 * XGlobalData.service is pointed at. Activities the app starts are created by next(), in the order started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static StubServer server;

	@Before
	public void resetApp() throws Exception {
		if (server == null)
			server = StubServer.start(0);
		XGlobalData.service = server.url();
		XTask.firsttaskstate = 0;
		XGlobalData.uid = "";
		XGlobalData.sRegistFlag = false;
		XGlobalData.sSetBlogNames.clear();
		XGlobalData.sUploadDataList.clear();
		setStatic(Util.class, "strSDCardPath", "");
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Starts the app from its launcher activity and follows it to MainPage. */
	protected MainPage startApp(boolean firstRun) throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		if (!firstRun)
			MainActivity.main.writeVersion(XGlobalData.sVersionStr);
		StartImageActivity start = next(StartImageActivity.class);
		if (firstRun) {
			// the guide pages: swipe to the last one and tap its start band
			android.widget.Gallery gallery = (android.widget.Gallery) field(start, "mGallery");
			gallery.setSelection(2);
			draw(start);
			XStartImageView last = (XStartImageView) gallery.getSelectedView();
			android.graphics.Rect band = (android.graphics.Rect) field(last, "startRect");
			tap(last, band.exactCenterX(), band.exactCenterY());
		} else {
			idleFor(2100);
		}
		MainPage main = next(MainPage.class);
		waitFor("the first connection", () -> XTask.firsttaskstate == 2);
		return main;
	}

	/** Starts the app signed in as the given user: uid and registered flag stored the way the app stores them. */
	protected MainPage startAppAs(String uid) throws Exception {
		File dir = new File(android.os.Environment.getExternalStorageDirectory(), "PhotoBag");
		dir.mkdirs();
		Files.write(new File(dir, "backup.dat").toPath(), uid.getBytes());
		Files.write(new File(dir, "regist.dat").toPath(), "true".getBytes());
		return startApp(false);
	}

	/** Setup only: a request to the replacement server, with the common parameters; returns the reply. */
	protected static String call(String page, String uid, String query, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + page + "?sid=20000001&ver=v3&uid=" + uid
				+ "&cid=1025&vid=5.8" + query).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Setup only: registers a user on the server from a new guest uid; returns the user's uid. */
	protected static String register(String name, String password) throws Exception {
		String guest = call("browser/firstconnect.jsp", "", "", null).replaceAll("(?s).*uid=\"([0-9]*)\".*", "$1");
		String reply = call("browser/userregister", guest, "", "<regist><username><![CDATA[" + name
				+ "]]></username><password><![CDATA[" + password + "]]></password><nickname><![CDATA[" + name
				+ "]]></nickname></regist>");
		return reply.replaceAll("(?s).*<result>(?:<!\\[CDATA\\[)?([0-9]+).*", "$1");
	}

	/** The guest's start-up prompt "登录" opens LoginPage. */
	protected LoginPage loginPage() throws Exception {
		startApp(false);
		answer(true);
		return next(LoginPage.class);
	}

	/** LoginPage's "新用户注册" opens RegistPage. */
	protected RegistPage registPage() throws Exception {
		LoginPage login = loginPage();
		XListView list = (XListView) field(login, "mListView");
		tapItem(login, list, item(list, "新用户注册"));
		return next(RegistPage.class);
	}

	/** Creates the next activity the app started, which must be of the given class. */
	protected <T extends Activity> T next(Class<T> cls) {
		idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands a finished child's result back to the activity that started it for a result. */
	protected void returnResult(Activity parent, Activity child) {
		// the request is found by the child's own intent, so results of nested pages go back in any order
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long ms) {
		ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper until the condition holds; background tasks talk to the server meanwhile. */
	protected static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(10);
			idleFor(50);
		}
	}

	/** Draws the activity's window into a bitmap, which also lays out the app's drawn lists. */
	protected static Bitmap draw(Activity a) {
		View root = a.getWindow().getDecorView();
		int w = a.getResources().getDisplayMetrics().widthPixels, h = a.getResources().getDisplayMetrics().heightPixels;
		forceLayout(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		layoutWebViews(root);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		idle();
		return bmp;
	}

	static void forceLayout(View v) {
		v.forceLayout();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				forceLayout(((ViewGroup) v).getChildAt(i));
	}

	/**
	 * The host's WebView takes no frame from layout() and skips onDraw, so the app's lists (WebViews) get the bounds
	 * their AbsoluteLayout asks for, and draw. */
	static void layoutWebViews(View v) {
		if (v instanceof android.webkit.WebView && v.getLayoutParams() instanceof android.widget.AbsoluteLayout.LayoutParams) {
			android.widget.AbsoluteLayout.LayoutParams p = (android.widget.AbsoluteLayout.LayoutParams) v.getLayoutParams();
			int w = p.width < 0 ? ((View) v.getParent()).getWidth() - p.x : p.width;
			int h = p.height < 0 ? ((View) v.getParent()).getHeight() - p.y : p.height;
			v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			v.setLeft(p.x);
			v.setTop(p.y);
			v.setRight(p.x + w);
			v.setBottom(p.y + h);
			v.setWillNotDraw(false);
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				layoutWebViews(((ViewGroup) v).getChildAt(i));
	}

	protected static void screenshot(Activity a, String name) throws Exception {
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			draw(a).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A press and release at (x, y) in the view's own coordinates. */
	protected static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	protected static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** The first view of the given class in the activity's window. */
	protected static <V extends View> V find(Activity a, Class<V> cls) {
		return find(a.getWindow().getDecorView(), cls);
	}

	static <V extends View> V find(View v, Class<V> cls) {
		if (cls.isInstance(v))
			return cls.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V found = find(((ViewGroup) v).getChildAt(i), cls);
				if (found != null)
					return found;
			}
		return null;
	}

	/** What a list shows: a line per item, its class and the texts it holds. */
	protected static String describe(XListView list) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getItemCount(); i++) {
			Object item = list.getItem(i);
			sb.append(item.getClass().getSimpleName());
			for (Class<?> c = item.getClass(); c != Object.class; c = c.getSuperclass())
				for (Field f : c.getDeclaredFields())
					if (f.getType() == String.class && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
						f.setAccessible(true);
						Object v = f.get(item);
						if (v != null && !"".equals(v))
							sb.append(" ").append(f.getName()).append("=").append(v);
					}
			sb.append("\n");
		}
		return sb.toString();
	}

	// ---- taps on the app's own controls ----

	/** Draws until the lists' scrolling has come to rest (each draw is one frame of their animation). */
	protected static void settle(Object page) {
		for (int i = 0; i < 40; i++)
			frame(page);
	}

	/** Draws an activity, or lays out and draws a dialog of the app (its list gets the size it asks for). */
	protected static void frame(Object page) {
		if (page instanceof Activity) {
			draw((Activity) page);
			return;
		}
		View root = ((android.app.Dialog) page).getWindow().getDecorView();
		int w = root.getResources().getDisplayMetrics().widthPixels, h = root.getResources().getDisplayMetrics().heightPixels;
		forceLayout(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, w, root.getMeasuredHeight());
		XListView list = find(root, XListView.class);
		if (list != null && list.getWidth() == 0) {
			list.setRight(((View) list.getParent()).getWidth());
			list.setBottom(list.getLayoutParams().height);
			list.setWillNotDraw(false);
		}
		root.draw(new Canvas(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)));
		idle();
	}

	/** Taps the row with this text in the list dialog shown last (XListDialog). */
	protected static void pick(String text) throws Exception {
		android.app.Dialog dlg = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		XListView list = (XListView) field(dlg, "mListView");
		tapItem(dlg, list, item(list, text));
	}

	/** Taps the left (false) or right (true) button of the page's title bar. */
	protected static void titleButton(Activity page, boolean right) throws Exception {
		View bar = (View) field(page, "mTitleBar");
		tap(bar, right ? bar.getWidth() - 30 : 30, bar.getHeight() / 2);
	}

	/** Answers the dialog shown last with its positive (true) or negative (false) button. */
	protected static void answer(boolean yes) {
		android.app.AlertDialog dlg = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		dlg.getButton(yes ? android.content.DialogInterface.BUTTON_POSITIVE : android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	/** Opens the side pad with the bottom bar's left button and taps its button of the given index. */
	protected static void pad(MainPage main, int index) throws Exception {
		draw(main);
		View bottom = (View) field(main, "mBottomView");
		android.graphics.Rect left = (android.graphics.Rect) field(bottom, "leftRect");
		tap(bottom, left.exactCenterX(), left.exactCenterY());
		draw(main);
		View pad = (View) field(main, "mMainPadView");
		android.graphics.Rect btn = ((android.graphics.Rect[]) field(pad, "btnRects"))[index];
		tap(pad, btn.exactCenterX(), btn.exactCenterY());
	}

	/** Side pad "搜索用户", the key typed into the search row, its "搜索" button. */
	protected static XListView searchUsers(MainPage main, String key) throws Exception {
		pad(main, 5);
		XListView list = main.getListView(5, 0);
		com.milelix.ui.item.OptionItem row = (com.milelix.ui.item.OptionItem) list.getItem(1);
		type(main, list, row, key);
		android.graphics.Rect btn = (android.graphics.Rect) field(row, "mButtonRect");
		tap(list, btn.exactCenterX(), btn.exactCenterY());
		waitFor("the search results", () -> list.getItem(list.getItemCount() - 1) instanceof com.milelix.ui.item.ButtonItem);
		return list;
	}

	/** The first item of the list holding a string field with this text (a row's title, a user's name...). */
	protected static com.milelix.ui.item.BaseItem item(XListView list, String text) throws Exception {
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

	/** Taps the middle of the item, first dragging the list until it shows whole. */
	protected static void tapItem(Object page, XListView list, com.milelix.ui.item.BaseItem it) {
		show(page, list, it);
		tap(list, list.getWidth() / 2, it.getTop() + it.getHeight() / 2);
	}

	/** Drags the list up in slow steps (no fling) until the item shows whole. */
	protected static void show(Object page, XListView list, com.milelix.ui.item.BaseItem it) {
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

	/** Types text into an input row: a tap on its edit area brings the page's editor over it. */
	protected static void type(Object page, XListView list, com.milelix.ui.item.OptionItem it, String text) {
		show(page, list, it);
		android.graphics.Rect r = it.getEditRect();
		tap(list, r.exactCenterX(), r.exactCenterY());
		// the editor comes up (with the row's value) once the list has scrolled the row into place
		settle(page);
		assertEquals("the editor came up", View.VISIBLE, it.getEditor().getVisibility());
		it.getEditor().setText(text);
	}

	/** Runs the action, then the looper, until the app calls System.exit; returns the last activity it started. */
	protected static Intent exitsWith(Runnable action) throws Exception {
		class Exit extends SecurityException {
		}
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(java.security.Permission perm) {
			}

			public void checkExit(int status) {
				throw new Exit();
			}
		});
		try {
			action.run();
			waitFor("the exit", () -> false);
		} catch (Exit e) {
		} finally {
			System.setSecurityManager(null);
		}
		Intent last = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			last = i;
		return last;
	}

	// ---- the camera and the album, for the photo tests ----

	/**
	 * The host's media store, taking the _data path the app names as the devices it was written for
	 * do (Robolectric's refuses it): the album copies of saved photos are registered there.
	 */
	public static class LegacyMediaStore extends ContentProvider {
		final List<ContentValues> rows = new ArrayList<>();

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	protected LegacyMediaStore album;

	@Before
	public void legacyMediaStore() {
		album = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
	}

	/** The camera in the middle of MainPage's bottom bar. */
	protected CameraPage camera(MainPage main) {
		XBottomView bottom = find(main, XBottomView.class);
		draw(main);
		tap(bottom, bottom.getWidth() / 2f, bottom.getHeight() / 2f);
		return next(CameraPage.class);
	}

	/** The album button, and the host's picker hands back a photo file. */
	protected static void pick(CameraPage cam) throws Exception {
		pick(cam, jpeg(1600, 1200));
	}

	protected static void pick(CameraPage cam, byte[] jpeg) throws Exception {
		cam.findViewById(R.id.camerafile_btn).performClick();
		Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		File photo = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/picked.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), jpeg);
		shadowOf(cam).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	protected static byte[] jpeg(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 120, 40));
		return jpeg(b);
	}

	protected static byte[] jpeg(Bitmap b) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** "确定" on the crop page, then the right title button on the filter page; gives both pages. */
	protected Activity[] cropAndFilter() throws Exception {
		Activity[] pages = crop();
		tapRight(pages[1]);
		return pages;
	}

	/** "确定" on the crop page as it comes (the whole photo in its frame); gives it and the filter page. */
	protected Activity[] crop() throws Exception {
		ImageClipPage clip = next(ImageClipPage.class);
		draw(clip);
		((Button) field(clip, "mBtnOk")).performClick();
		return new Activity[] { clip, next(ImageFilterPage.class) };
	}

	/** Taps a thumbnail of the filter strip. */
	protected static void tapFilter(Activity page, int i) throws Exception {
		draw(page);
		com.milelix.ui.control.XImageListPreview strip = find(page, com.milelix.ui.control.XImageListPreview.class);
		android.graphics.Rect cell = (android.graphics.Rect) field(((List<?>) field(strip, "mImgItemList")).get(i), "rect");
		tap(strip, Math.min(cell.exactCenterX(), strip.getWidth() - 5), cell.exactCenterY());
	}

	/** The title bar's right button, once its spinner has stopped. */
	protected static void tapRight(Activity page) throws Exception {
		XTitleBarView bar = find(page, XTitleBarView.class);
		waitFor("the title bar's right button", () -> !bar.getLoadState() && (boolean) field(bar, "mRightButtonVisible"));
		draw(page);
		tap(bar, bar.getWidth() - 30, bar.getHeight() / 2);
	}
}
