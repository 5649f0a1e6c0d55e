package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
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
import com.milelix.ui.control.XMainPadView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.item.BaseItem;
import com.milelix.ui.item.CommentItem;
import com.milelix.ui.item.DBImageItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.UploadDataItem;
import com.milelix.ui.page.ActiveMediaPage;
import com.milelix.ui.page.CameraPage;
import com.milelix.ui.page.ImageClipPage;
import com.milelix.ui.page.ImageFilterPage;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.MyTravalPage;
import com.milelix.ui.page.TravalMediaPage;
import com.milelix.ui.page.UploadPage;
import com.milelix.util.XGlobalData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * Every photo enters through CameraPage (a shot or an album pick), is cropped on ImageClipPage and
 * filtered on ImageFilterPage, then is published, sent or made an avatar.
 */
@Config(shadows = { PhotoPipelineTest.PhotoCamera.class, PhotoPipelineTest.PlaceGeocoder.class })
public class PhotoPipelineTest extends AppTestCase {
	/** The host's camera, handing back a JPEG (Robolectric's own hands back no bytes). */
	@Implements(Camera.class)
	public static class PhotoCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			jpeg.onPictureTaken(jpeg(640, 480), null);
		}
	}

	/** The host's geocoder, knowing one place (Robolectric's knows none unless told per instance). */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address a = new Address(Locale.CHINA);
			a.setAddressLine(0, "浙江省杭州市西湖区");
			a.setLocality("杭州市");
			a.setAdminArea("浙江省");
			return List.of(a);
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
		shoot(camera(main));
		UploadPage upload = captioned("sunset j38");
		press(find(upload, XTitleBarView.class));

		XListView feed = main.getListView(7, 0);
		assertTrue(feed.getItem(0) instanceof UploadDataItem);
		assertTrue(describe(feed).startsWith("UploadDataItem mStateStr=上传中"));
		XData.XDataMedia shown = shownMedia(feed);
		assertEquals("sunset j38", shown.title);
		assertEquals("AT&TFORM", new String(get(shown.picUrl), 0, 8, StandardCharsets.ISO_8859_1));
	}

	@Test
	public void j42PickedPhotoIsUploadedWithTheCurrentPlace() throws Exception {
		MainPage main = signedIn("j42");
		pick(camera(main));
		UploadPage upload = cropAndFilter(UploadPage.class);
		OptionItem place = (OptionItem) field(upload, "mAreaOption");
		assertEquals("点击获取位置信息", place.getTitle());
		tapItem(upload, place);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(30.25);
		here.setLongitude(120.16);
		shadowOf((LocationManager) upload.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		waitFor("the address", () -> place.getTitle().equals("浙江省杭州市西湖区"));
		assertEquals("地址:浙江省杭州市西湖区", ShadowToast.getTextOfLatestToast());

		tapRight(upload);
		XData.XDataMedia shown = shownMedia(main.getListView(7, 0));
		assertEquals("浙江省杭州市西湖区", shown.address);
	}

	@Test
	public void j44FailedUploadIsRetriedOnceTheNetworkIsBack() throws Exception {
		MainPage main = signedIn("j44");
		UploadDataItem row = failedUpload(main, "retried j44");
		String service = server.url();
		draw(main);
		Rect retry = (Rect) field(row, "mRefreshRect");
		tap(main.getListView(7, 0), retry.centerX(), retry.centerY());
		assertEquals(service, XGlobalData.service);
		assertEquals("retried j44", shownMedia(main.getListView(7, 0)).title);
		assertTrue(XGlobalData.sUploadDataList.isEmpty());
	}

	@Test
	public void j44FailedUploadIsCancelled() throws Exception {
		MainPage main = signedIn("j44c");
		UploadDataItem row = failedUpload(main, "cancelled j44");
		draw(main);
		Rect close = (Rect) field(row, "mDeleteRect");
		tap(main.getListView(7, 0), close.centerX(), close.centerY());
		assertFalse(describe(main.getListView(7, 0)).contains("UploadDataItem"));
		assertTrue(XGlobalData.sUploadDataList.isEmpty());
	}

	@Test
	public void j45PhotoIsUploadedIntoATagPage() throws Exception {
		MainPage main = signedIn("j45");
		String tag = "tag" + System.nanoTime();
		call("browser/addcatcode.jsp", XGlobalData.uid, "&name=" + tag, null);
		XBottomView bottom = find(main, XBottomView.class);
		draw(main);
		tap(bottom, 10, bottom.getHeight() / 2f);
		XMainPadView pad = find(main, XMainPadView.class);
		draw(main);
		Rect tags = ((Rect[]) field(pad, "btnRects"))[2];
		tap(pad, tags.centerX(), tags.centerY());
		XListView list = main.getListView(2, 0);
		waitFor("the tags", () -> describe(list).contains("mTitle=" + tag));
		tapCell(main, list, tag);
		ActiveMediaPage tagPage = next(ActiveMediaPage.class);
		tapRight(tagPage);
		shoot(next(CameraPage.class));
		UploadPage upload = captioned("tagged j45");
		assertEquals(tag, ((OptionItem) field(upload, "mClassOption")).getTitle());
		tapRight(upload);
		assertEquals("tagged j45", shownMedia(tagPage.getListView(0)).title);
	}

	@Test
	public void j47PhotoIsAddedToMyJourney() throws Exception {
		MainPage main = signedIn("j47");
		String trip = "trip" + System.nanoTime();
		call("browser/addtravel.jsp", XGlobalData.uid, "", "<index><uid>" + XGlobalData.uid + "</uid><title>" + trip
				+ "</title><detail></detail></index>");
		XBottomView bottom = find(main, XBottomView.class);
		draw(main);
		tap(bottom, bottom.getWidth() - 10, bottom.getHeight() / 2f);
		MyTravalPage trips = next(MyTravalPage.class);
		XListView list = trips.getListView(0);
		waitFor("my journeys", () -> describe(list).contains(trip));
		tapCell(trips, list, trip);
		TravalMediaPage journey = next(TravalMediaPage.class);
		XBottomView plus = find(journey, XBottomView.class);
		draw(journey);
		tap(plus, plus.getWidth() / 2f, plus.getHeight() / 2f);
		pick(next(CameraPage.class));
		UploadPage upload = captioned("on the way j47");
		tapRight(upload);
		XData.XDataMedia shown = shownMedia(journey.getListView(0));
		assertEquals("on the way j47", shown.title);
		assertEquals(trip, shown.travelTitle);
	}

	// ---- the way there ----

	/** A shot uploaded from MainPage while the server cannot be reached: its row says it failed. */
	UploadDataItem failedUpload(MainPage main, String caption) throws Exception {
		shoot(camera(main));
		UploadPage upload = captioned(caption);
		XGlobalData.service = "http://127.0.0.1:1/service4/";
		tapRight(upload);
		UploadDataItem row = (UploadDataItem) main.getListView(7, 0).getItem(0);
		waitFor("the failure", () -> "上传失败".equals(field(row, "mStateStr")));
		XGlobalData.service = server.url();
		return row;
	}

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

	/** The album button, and the host's picker hands back a photo file. */
	void pick(CameraPage cam) throws Exception {
		cam.findViewById(R.id.camerafile_btn).performClick();
		Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), jpeg(1600, 1200));
		shadowOf(cam).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
	}

	static byte[] jpeg(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(200, 120, 40));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The camera in the middle of MainPage's bottom bar. */
	CameraPage camera(MainPage main) {
		XBottomView bottom = find(main, XBottomView.class);
		draw(main);
		tap(bottom, bottom.getWidth() / 2f, bottom.getHeight() / 2f);
		return next(CameraPage.class);
	}

	/** Crop and filter, then the caption typed on UploadPage. */
	UploadPage captioned(String caption) throws Exception {
		UploadPage upload = cropAndFilter(UploadPage.class);
		type(upload, (OptionItem) field(upload, "mOptionTitle"), caption);
		return upload;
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

	/** Taps a row of the page's list. */
	static void tapItem(Activity page, BaseItem item) {
		draw(page);
		tap(find(page, XListView.class), 100, item.getTop() + item.getHeight() / 2);
	}

	/** Taps the cell of a two-cell row (DBImageItem) that bears the title. */
	static void tapCell(Activity page, XListView list, String title) throws Exception {
		draw(page);
		for (int i = 0; i < list.getItemCount(); i++)
			for (String[] cell : new String[][] { { "mTitle", "mRect1" }, { "mTitle1", "mRect2" } })
				if (list.getItem(i) instanceof DBImageItem && title.equals(field(list.getItem(i), cell[0]))) {
					Rect r = (Rect) field(list.getItem(i), cell[1]);
					tap(list, r.centerX(), r.centerY());
					return;
				}
		fail("no cell " + title);
	}

	/** The title bar's right button, once its spinner has stopped. */
	static void tapRight(Activity page) throws Exception {
		XTitleBarView bar = find(page, XTitleBarView.class);
		waitFor("the title bar", () -> !bar.getLoadState());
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
