package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import com.milelix.activity.R;
import com.milelix.data.XData;
import com.milelix.ui.control.XBottomView;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.item.CommentItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.UploadDataItem;
import com.milelix.ui.page.CameraPage;
import com.milelix.ui.page.ImageClipPage;
import com.milelix.ui.page.ImageFilterPage;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.UploadPage;
import com.milelix.util.XGlobalData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Every photo enters through CameraPage (a shot or an album pick), is cropped on ImageClipPage and
 * filtered on ImageFilterPage, then is published, sent or made an avatar.
 */
@Config(shadows = PhotoPipelineTest.PhotoCamera.class)
public class PhotoPipelineTest extends AppTestCase {
	/** The host's camera, handing back a JPEG (Robolectric's own hands back no bytes). */
	@Implements(Camera.class)
	public static class PhotoCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.rgb(200, 120, 40));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	/**
	 * The host's media store, taking the _data path the app names as the devices it was written for
	 * do (Robolectric's refuses it): the album copies ImageFilterPage saves.
	 */
	public static class LegacyMediaStore extends ContentProvider {
		static final List<ContentValues> rows = new ArrayList<>();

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

	@Before
	public void legacyMediaStore() {
		LegacyMediaStore.rows.clear();
		Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
	}

	@Test
	public void j38ShotIsCroppedFilteredUploadedAndShownInTheFeed() throws Exception {
		MainPage main = signedIn("j38");
		XBottomView bottom = find(main, XBottomView.class);
		draw(main);
		tap(bottom, bottom.getWidth() / 2f, bottom.getHeight() / 2f);
		shoot(next(CameraPage.class));
		UploadPage upload = cropAndFilter(UploadPage.class);
		type(upload, (OptionItem) field(upload, "mOptionTitle"), "sunset j38");
		press(find(upload, XTitleBarView.class));

		XListView feed = main.getListView(7, 0);
		assertTrue(feed.getItem(0) instanceof UploadDataItem);
		assertTrue(describe(feed).startsWith("UploadDataItem mStateStr=上传中"));
		XData.XDataMedia shown = shownMedia(feed);
		assertEquals("sunset j38", shown.title);
		assertEquals("AT&TFORM", new String(get(shown.picUrl), 0, 8, StandardCharsets.ISO_8859_1));
	}

	// ---- the way there ----

	/** Waits for a list to show a photo from the server, and gives what it shows of it. */
	static XData.XDataMedia shownMedia(XListView list) throws Exception {
		waitFor("a photo in the list", () -> describe(list).contains("CommentItem"));
		for (int i = 0;; i++)
			if (list.getItem(i) instanceof CommentItem)
				return (XData.XDataMedia) field(list.getItem(i), "mMediaData");
	}

	/** A user registered on the server (setup), and the app started signed in as that user. */
	MainPage signedIn(String name) throws Exception {
		return startAppAs(register(name + System.nanoTime(), "pw"));
	}

	/** The surface appears, the shutter is tapped and the camera focuses. */
	void shoot(CameraPage cam) throws Exception {
		SurfaceView sv = cam.findViewById(R.id.camera_surfaceview);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(sv)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 800);
		cam.findViewById(R.id.camerashot_btn).performClick();
		Camera camera = (Camera) field(cam, "mCamera");
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
	}

	/** "确定" on the crop page, then the right title button on the filter page. */
	<T extends Activity> T cropAndFilter(Class<T> then) throws Exception {
		ImageClipPage clip = next(ImageClipPage.class);
		draw(clip);
		((Button) field(clip, "mBtnOk")).performClick();
		ImageFilterPage filter = next(ImageFilterPage.class);
		draw(filter);
		tapRight(filter);
		return then == null ? null : next(then);
	}

	/** Taps an input row and types into the editor it shows. */
	static void type(Activity page, OptionItem item, String text) {
		XListView list = find(page, XListView.class);
		draw(page);
		tap(list, item.getEditRect().centerX(), item.getEditRect().centerY());
		for (int i = 0; i < 50 && item.getEditor().getVisibility() != View.VISIBLE; i++)
			draw(page);
		item.getEditor().setText(text);
	}

	/** The title bar's right button. */
	static void tapRight(Activity page) {
		XTitleBarView bar = find(page, XTitleBarView.class);
		draw(page);
		tap(bar, bar.getWidth() - 30, bar.getHeight() / 2);
	}

	/** The title bar's right button, its effects looked at before the looper runs on. */
	static void press(XTitleBarView bar) {
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 30, 22, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() - 30, 22, 0));
	}

	static byte[] get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}
}
