package com.milelix;

import static com.milelix.ImageLibraryTest.assertNear;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.milelix.ui.control.XImageListView;
import com.milelix.ui.control.XImageView;
import com.milelix.ui.control.XListView;
import com.milelix.ui.item.ImageBookItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.XButton;
import com.milelix.ui.page.ImageClipPage;
import com.milelix.ui.page.ImageFilterPage;
import com.milelix.ui.page.ImageGalleryPage;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.UploadPage;
import com.milelix.util.Util;
import com.milelix.util.XGlobalData;


import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A photo of the feed saved to the album or made the wallpaper; a photo cropped,
 * filtered, bordered, turned and saved; a photo the app uploads shown decoded in a follower's feed.
 */
@Config(shadows = PhotoEditTest.Wallpaper.class)
public class PhotoEditTest extends MediaTestCase {
	/** The host's wallpaper, keeping the picture set (Robolectric's own names a class of a later SDK and cannot load on 35). */
	@Implements(WallpaperManager.class)
	public static class Wallpaper {
		static Bitmap picture;

		@Implementation
		protected void setBitmap(Bitmap b) {
			picture = b.copy(Bitmap.Config.ARGB_8888, false);
		}

		@Resetter
		public static void reset() {
			picture = null;
		}
	}

	static final int BLUE = 0xff3070c0, ORANGE = 0xffc87828, NAVY = 0xff283c78, GREY = 0xff3c3c3c, LIGHT = 0xffbebebe;
	/** The dark frame of the border of filter X-proII. */
	static final int FRAME = 0xff141414;

	@Test
	public void galleryPhotoIsSavedAndMadeTheWallpaper() throws Exception {
		ImageBookItem book = friendsPhotoInMyFeed(BLUE, ORANGE);
		tap(feed, feed.getWidth() / 2, book.getTop() + book.getHeight() / 2);
		ImageGalleryPage gallery = next(ImageGalleryPage.class);
		XImageListView view = find(gallery, XImageListView.class);
		settle(gallery);
		slide(view, 260, 300, -200);
		settle(gallery);
		Rect menu = ((XButton) field(view, "xbtnRight")).getItemRect(0);
		tap(view, menu.exactCenterX(), menu.exactCenterY());
		pick("保　存");
		assertSavedToTheAlbum(ORANGE);
		tap(view, menu.exactCenterX(), menu.exactCenterY());
		pick("设为桌面");
		assertTheWallpaper(ORANGE);
	}

	@Test
	public void feedPhotoIsSavedAndMadeTheWallpaperFromItsCard() throws Exception {
		friendsPhotoInMyFeed(BLUE);
		tapRect(feed, feed.getItem(2), "rcBtnMore");
		pick("保　存");
		assertSavedToTheAlbum(BLUE);
		tapRect(feed, feed.getItem(2), "rcBtnMore");
		pick("设为桌面");
		assertTheWallpaper(BLUE);
	}

	@Test
	public void photoIsZoomedMovedAndCroppedSharpened() throws Exception {
		MainPage main = startApp(false);
		pick(camera(main), jpeg(halves(992, 744, GREY, LIGHT, true)));
		ImageClipPage clip = next(ImageClipPage.class);
		XImageView photo = (XImageView) field(clip, "mImageView");
		settle(clip);
		pinch(photo, 160, 360, 100, 180);
		settle(clip);
		slide(photo, 160, 360, -50);
		settle(clip);
		((Button) field(clip, "mBtnOk")).performClick();

		Bitmap crop = BitmapFactory.decodeFile(Util.getTempPath() + "/1.jpg");
		assertEquals(640, crop.getWidth());
		assertEquals(640, crop.getHeight());
		// zoomed by 1.8 about the middle and moved 50 px left, the edge (the photo's middle) stands at
		// 110 of the 320 px frame: 220 of the crop, which the photo fills from top to bottom
		for (int y : new int[] { 0, 320, 639 }) {
			assertNear(GREY, crop.getPixel(200, y));
			assertNear(LIGHT, crop.getPixel(240, y));
		}
		int darkest = 255, lightest = 0;
		for (int x = 200; x < 240; x++) {
			darkest = Math.min(darkest, crop.getPixel(x, 320) & 0xff);
			lightest = Math.max(lightest, crop.getPixel(x, 320) & 0xff);
		}
		assertTrue("sharpened: the edge is darker and lighter than both sides (" + darkest + ", " + lightest + ")",
				darkest < 0x3c - 5 && lightest > 0xbe + 5);
		assertEquals(Util.getTempPath() + "/1.jpg", next(ImageFilterPage.class).getIntent().getStringExtra("imgPath"));
	}

	@Test
	public void filterBorderAndTurnAreSavedToTheAlbum() throws Exception {
		MainPage main = startApp(false);
		pick(camera(main), jpeg(halves(1000, 750, ORANGE, NAVY, false)));
		Activity filter = crop()[1];
		// the 4:3 photo fills the middle of the square, black bands above and below; X-proII (the
		// fifth thumbnail) changes its colours and frames it
		tapFilter(filter, 4);
		Bitmap shown = shown(filter);
		int orange = shown.getPixel(320, 200), navy = shown.getPixel(320, 440), band = shown.getPixel(320, 40);
		assertFalse("the filter changed the colours", near(ORANGE, orange));
		assertNear(FRAME, shown.getPixel(10, 200));

		segment(filter, 0);
		assertNear(orange, shown(filter).getPixel(10, 200));
		segment(filter, 0);
		assertNear(FRAME, shown(filter).getPixel(10, 200));
		segment(filter, 1);
		// turned a quarter clockwise: the top half at the right, the bands at the sides, still framed
		shown = shown(filter);
		for (int[] xyc : new int[][] { { 440, 320, orange }, { 200, 320, navy }, { 40, 320, band }, { 600, 320, band }, { 440, 10, FRAME } })
			assertNear(xyc[2], shown.getPixel(xyc[0], xyc[1]));

		tapRight(filter);
		assertEquals("图片成功保存到SDcard/PhotoBag,是否继续拍照", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Bitmap saved = BitmapFactory.decodeFile(album.rows.get(album.rows.size() - 1).getAsString("_data"));
		assertEquals(640, saved.getWidth());
		assertEquals(640, saved.getHeight());
		for (int x = 10; x < 640; x += 100)
			for (int y = 10; y < 640; y += 100)
				assertNear(shown.getPixel(x, y), saved.getPixel(x, y));
		answer(true);
		assertTrue(filter.isFinishing());
	}

	@Test
	public void anUploadedPhotoIsShownDecodedInAFollowersFeed() throws Exception {
		String me = newUser(), follower = newUser();
		follow(follower, me);
		MainPage main = startAppAs(me);
		pick(camera(main), jpeg(halves(1000, 750, ORANGE, NAVY, false)));
		Activity filter = crop()[1];
		Bitmap sent = shown(filter).copy(Bitmap.Config.ARGB_8888, false);
		tapRight(filter);
		assertEquals("图片成功保存到SDcard/PhotoBag", ShadowToast.getTextOfLatestToast());
		UploadPage upload = next(UploadPage.class);
		type(upload, (XListView) field(upload, "mListView"), (OptionItem) field(upload, "mOptionTitle"), "傍晚");
		tapRight(upload);
		waitFor("the upload", () -> XGlobalData.sUploadDataList.isEmpty());

		main = startAppAs(follower);
		XListView list = shown(main, main.getListView(7, 0), 3);
		Bitmap pic = picture(main, (ImageBookItem) list.getItem(1));
		assertEquals(320, pic.getWidth());
		assertEquals(320, pic.getHeight());
		for (int x = 20; x < 320; x += 50)
			for (int y = 20; y < 320; y += 50)
				assertNear(sent.getPixel(x * 2, y * 2), pic.getPixel(x, y));
	}

	// ---- the way there ----

	XListView feed;
	Bitmap shown;

	/** Setup: I follow a friend who has published a set of pictures; the app started as me shows it in my feed. */
	ImageBookItem friendsPhotoInMyFeed(int... colors) throws Exception {
		String me = newUser(), friend = newUser();
		follow(me, friend);
		upload(friend, "湖", colors);
		MainPage main = startAppAs(me);
		feed = shown(main, main.getListView(7, 0), 3);
		ImageBookItem book = (ImageBookItem) feed.getItem(1);
		shown = picture(main, book);
		return book;
	}

	/** The photo as shown was written to the album folder as a JPEG and registered in the media store. */
	void assertSavedToTheAlbum(int color) {
		assertEquals("图片保存到了SDcard/PhotoBag", ShadowToast.getTextOfLatestToast());
		String path = album.rows.get(album.rows.size() - 1).getAsString("_data");
		assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/PhotoBag/"));
		Bitmap saved = BitmapFactory.decodeFile(path);
		assertEquals(shown.getWidth(), saved.getWidth());
		assertEquals(shown.getHeight(), saved.getHeight());
		assertNear(color, centre(saved));
	}

	void assertTheWallpaper(int color) {
		assertEquals("成功设置桌面背景", ShadowToast.getTextOfLatestToast());
		assertEquals(shown.getWidth(), Wallpaper.picture.getWidth());
		assertNear(color, centre(Wallpaper.picture));
	}

	/** A photo in two colours, split down the middle (or across it). */
	static Bitmap halves(int w, int h, int first, int second, boolean sideBySide) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(first);
		Canvas c = new Canvas(b);
		c.clipRect(sideBySide ? w / 2 : 0, sideBySide ? 0 : h / 2, w, h);
		c.drawColor(second);
		return b;
	}

	/** The picture the filter page shows. */
	static Bitmap shown(Activity page) {
		return ((BitmapDrawable) find(page, ImageView.class).getDrawable()).getBitmap();
	}

	static boolean near(int a, int b) {
		for (int shift = 0; shift <= 16; shift += 8)
			if (Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) >= 24)
				return false;
		return true;
	}

	/** Two fingers at (x, y), apart by from, spread until apart by to, and lifted. */
	static void pinch(View v, float x, float y, float from, float to) {
		v.dispatchTouchEvent(fingers(MotionEvent.ACTION_DOWN, x, y, 0, 1));
		v.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, from, 2));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, x, y, from + (to - from) * i / 10, 2));
		v.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, to, 2));
		v.dispatchTouchEvent(fingers(MotionEvent.ACTION_UP, x, y, 0, 1));
	}

	static MotionEvent fingers(int action, float x, float y, float apart, int n) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x + (i == 0 ? -apart / 2 : apart / 2);
			coords[i].y = y;
		}
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** A finger put down at (x, y), moved slowly sideways by dx (the page drawn at each step) and lifted. */
	static void slide(View v, float x, float y, float dx) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
			draw((Activity) v.getContext());
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y, 0));
	}
}
