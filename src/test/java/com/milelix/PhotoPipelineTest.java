package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.os.Environment;
import com.milelix.ui.page.ImageFilterPage;
import com.milelix.ui.page.ImageClipPage;
import java.io.File;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.milelix.activity.MainActivity;
import com.milelix.activity.R;
import com.milelix.data.XData;
import com.milelix.ui.control.XBottomView;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.CommentItem;
import com.milelix.ui.item.DBImageItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.UploadDataItem;
import com.milelix.ui.item.UploadImgListItem;
import com.milelix.ui.page.ActiveMediaPage;
import com.milelix.ui.page.CameraPage;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.MyTravalPage;
import com.milelix.ui.page.PersonPage;
import com.milelix.ui.page.RegistPage;
import com.milelix.ui.page.TravalMediaPage;
import com.milelix.ui.page.UploadPage;
import com.milelix.util.XGlobalData;
import com.milelix.util.Util;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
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

	@Test
	public void shotIsCroppedFilteredUploadedAndShownInTheFeed() throws Exception {
		MainPage main = signedIn("shooter");
		shoot(camera(main));
		UploadPage upload = captioned("sunset");
		press(find(upload, XTitleBarView.class));

		XListView feed = main.getListView(7, 0);
		assertTrue(describe(feed).startsWith("UploadDataItem mStateStr=上传中"));
		XData.XDataMedia shown = shownMedia(feed);
		assertEquals("sunset", shown.title);
		assertXxp(shown.picUrl);
	}

	@Test
	public void pickedPhotoIsUploadedWithTheCurrentPlace() throws Exception {
		MainPage main = signedIn("picker");
		pick(camera(main));
		UploadPage upload = captioned("here");
		OptionItem place = (OptionItem) field(upload, "mAreaOption");
		assertEquals("点击获取位置信息", place.getTitle());
		tapItem(upload, (XListView) field(upload, "mListView"), place);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(30.25);
		here.setLongitude(120.16);
		shadowOf((LocationManager) upload.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		waitFor("the address", () -> place.getTitle().equals("浙江省杭州市西湖区"));
		assertEquals("地址:浙江省杭州市西湖区", ShadowToast.getTextOfLatestToast());

		tapRight(upload);
		assertEquals("浙江省杭州市西湖区", shownMedia(main.getListView(7, 0)).address);
	}

	@Test
	public void failedUploadIsRetriedOnceTheNetworkIsBack() throws Exception {
		MainPage main = signedIn("retry");
		UploadDataItem row = failedUpload(main, "retried");
		Rect retry = (Rect) field(row, "mRefreshRect");
		tap(main.getListView(7, 0), retry.centerX(), retry.centerY());
		assertEquals("retried", shownMedia(main.getListView(7, 0)).title);
		assertTrue(XGlobalData.sUploadDataList.isEmpty());
	}

	@Test
	public void failedUploadIsCancelled() throws Exception {
		MainPage main = signedIn("cancel");
		UploadDataItem row = failedUpload(main, "cancelled");
		Rect close = (Rect) field(row, "mDeleteRect");
		tap(main.getListView(7, 0), close.centerX(), close.centerY());
		assertFalse(describe(main.getListView(7, 0)).contains("UploadDataItem"));
		assertTrue(XGlobalData.sUploadDataList.isEmpty());
	}

	@Test
	public void failedUploadStaysThroughARefreshOfTheFeed() throws Exception {
		MainPage main = signedIn("feedkeep");
		UploadDataItem row = failedUpload(main, "kept in the feed");
		titleButton(main, true);
		waitFor("the refresh", () -> !main.getDataInfo(7, 0).refreshFlag);
		assertSame(row, main.getListView(7, 0).getItem(0));
	}

	@Test
	public void albumCopyIsThePictureUploadedAfterAFilterAndBackToTheOriginal() throws Exception {
		shoot(camera(signedIn("album")));
		ImageClipPage clip = next(ImageClipPage.class);
		draw(clip);
		((Button) field(clip, "mBtnOk")).performClick();
		ImageFilterPage filter = next(ImageFilterPage.class);
		tapFilter(filter, 1);
		tapFilter(filter, 0);
		tapRight(filter);
		next(UploadPage.class);
		File[] album = new File(Environment.getExternalStorageDirectory(), "PhotoBag").listFiles((d, n) -> n.endsWith(".jpg"));
		// "原图" uploads the crop itself (ImageClipPage's 1.jpg, made into the .xxp sent)
		double d = difference(BitmapFactory.decodeFile(album[0].getPath()), BitmapFactory.decodeFile(Util.getTempPath() + "/1.jpg"));
		assertTrue("the album copy differs by " + d, d < 4);
	}

	@Test
	public void photoIsUploadedIntoATagPage() throws Exception {
		ActiveMediaPage tagPage = tagPage(signedIn("tagger"));
		tapRight(tagPage);
		shoot(next(CameraPage.class));
		UploadPage upload = captioned("tagged");
		assertEquals(field(tagPage, "mClassName"), ((OptionItem) field(upload, "mClassOption")).getTitle());
		tapRight(upload);
		assertEquals("tagged", shownMedia(tagPage.getListView(0)).title);
	}

	@Test
	public void failedUploadStaysThroughARefreshOfTheTagPage() throws Exception {
		ActiveMediaPage tagPage = tagPage(signedIn("tagkeep"));
		tapRight(tagPage);
		shoot(next(CameraPage.class));
		XListView list = tagPage.getListView(0);
		UploadDataItem row = failedUpload(tagPage, list, "kept on the tag");
		assertSame(row, refreshed(tagPage, list).getItem(0));
	}

	/** The list pulled to refresh, once it is filled anew (its last item, the button, is another one). */
	static XListView refreshed(Activity page, XListView list) throws Exception {
		Object button = list.getItem(list.getItemCount() - 1);
		MediaTestCase.pullToRefresh(page, list);
		waitFor("the refresh", () -> list.getItem(list.getItemCount() - 1) != button);
		return list;
	}

	/** A new tag's page, opened from the side pad's tags. */
	ActiveMediaPage tagPage(MainPage main) throws Exception {
		String tag = "tag" + System.nanoTime();
		call("browser/addcatcode.jsp", XGlobalData.uid, "&name=" + tag, null);
		pad(main, 2);
		XListView tags = main.getListView(2, 0);
		waitFor("the tags", () -> describe(tags).contains("mTitle=" + tag));
		tapCell(main, tags, tag);
		return next(ActiveMediaPage.class);
	}

	@Test
	public void photoIsAddedToMyJourney() throws Exception {
		TravalMediaPage journey = myJourney(signedIn("traveller"));
		pick(next(CameraPage.class));
		tapRight(captioned("on the way"));
		XData.XDataMedia shown = shownMedia(journey.getListView(0));
		assertEquals("on the way", shown.title);
		assertEquals(field(journey, "mClassName"), shown.travelTitle);
	}

	@Test
	public void failedUploadStaysThroughARefreshOfTheJourney() throws Exception {
		TravalMediaPage journey = myJourney(signedIn("journeykeep"));
		pick(next(CameraPage.class));
		XListView list = journey.getListView(0);
		UploadDataItem row = failedUpload(journey, list, "kept in the journey");
		assertSame(row, refreshed(journey, list).getItem(0));
	}

	/** A new journey of mine, opened from the bottom bar's journeys; its "+" taken to the camera. */
	TravalMediaPage myJourney(MainPage main) throws Exception {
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
		return journey;
	}

	@Test
	public void avatarIsChangedFromTheSettings() throws Exception {
		MainPage main = signedIn("avatar");
		pad(main, 1);
		XListView list = main.getListView(1, 0);
		tapItem(main, list, item(list, "更改头像"));
		CameraPage cam = next(CameraPage.class);
		pick(cam);
		cropFilterAndReturn(main, cam);
		waitFor("the reply", () -> "头像更改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertXxp(avatar(XGlobalData.uid));
	}

	@Test
	public void registerWithAnAvatar() throws Exception {
		RegistPage reg = registPage();
		XListView list = (XListView) field(reg, "mListView");
		OptionItem head = (OptionItem) field(reg, "mHeadUrlItem");
		show(reg, list, head);
		Rect pic = (Rect) field(head, "mHeaderPicRect");
		tap(list, pic.centerX(), pic.centerY());
		CameraPage cam = next(CameraPage.class);
		shoot(cam);
		cropFilterAndReturn(reg, cam);
		assertEquals(120, head.getImage().getWidth());
		type(reg, list, (OptionItem) field(reg, "mUserNameItem"), "newcomer" + System.nanoTime());
		type(reg, list, (OptionItem) field(reg, "mPwdItem"), "pw");
		titleButton(reg, true);
		waitFor("the registration", () -> XGlobalData.sRegistFlag);
		assertXxp(avatar(XGlobalData.uid));
	}

	@Test
	public void privateMessageWithAPhoto() throws Exception {
		String to = "mailto" + System.nanoTime();
		String toUid = register(to, "pw");
		MainPage main = signedIn("mailer");
		XListView users = searchUsers(main, to);
		show(main, users, item(users, to));
		Rect face = (Rect) field(item(users, to), "mHeaderRect");
		tap(users, face.centerX(), face.centerY());
		PersonPage person = next(PersonPage.class);
		XListView profile = person.getListView(0);
		waitFor("the profile", () -> describe(profile).contains("发私信"));
		tapButton(person, profile, (ButtonItem) item(profile, "给该用户发私信"));

		UploadPage mail = next(UploadPage.class);
		XListView form = (XListView) field(mail, "mListView");
		type(mail, form, (OptionItem) field(mail, "mOptionTitle"), "a photo for you");
		UploadImgListItem strip = (UploadImgListItem) field(mail, "mUilItem");
		draw(mail);
		Rect add = strip.getItem(strip.getItemCount() - 1).rect;
		tap(form, add.centerX(), add.centerY());
		CameraPage cam = next(CameraPage.class);
		shoot(cam);
		cropFilterAndReturn(mail, cam);
		assertEquals(2, strip.getItemCount());
		tapRight(mail);
		waitFor("the reply", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		String inbox = call("browser/sys_mail_recv.jsp", toUid, "&pageindex=1&pagenum=20", null);
		assertTrue(inbox, inbox.contains("a photo for you"));
		assertXxp(inbox.replaceAll("(?s).*<picurl>(?:<!\\[CDATA\\[)?([^<\\]]*).*", "$1"));
	}

	@Test
	public void backLeavesTheCamera() throws Exception {
		MainPage main = startApp(false);
		CameraPage cam = camera(main);
		back(cam);
		assertTrue(cam.isFinishing());
		assertSame(main, MainActivity.main.getLastPage());
	}

	// ---- the way there ----

	/** A user registered on the server (setup), and the app started signed in as that user. */
	MainPage signedIn(String name) throws Exception {
		return startAppAs(register(name + System.nanoTime(), "pw"));
	}

	/** The surface appears, the shutter is tapped and the camera focuses. */
	static void shoot(CameraPage cam) throws Exception {
		SurfaceView sv = cam.findViewById(R.id.camera_surfaceview);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(sv)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback cb : holder.getCallbacks())
			cb.surfaceCreated(holder);
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 800);
		cam.findViewById(R.id.camerashot_btn).performClick();
		Camera camera = (Camera) field(cam, "mCamera");
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
	}

	/** Crop and filter, then the caption typed on UploadPage. */
	UploadPage captioned(String caption) throws Exception {
		cropAndFilter();
		UploadPage upload = next(UploadPage.class);
		type(upload, (XListView) field(upload, "mListView"), (OptionItem) field(upload, "mOptionTitle"), caption);
		return upload;
	}

	/** Modes 1 and 2: crop and filter, each page's result handed back to the page that started it. */
	void cropFilterAndReturn(Activity caller, CameraPage cam) throws Exception {
		Activity[] pages = cropAndFilter();
		returnResult(pages[0], pages[1]);
		returnResult(cam, pages[0]);
		returnResult(caller, cam);
	}

	/** A shot uploaded from MainPage while the server cannot be reached: its row says it failed. */
	UploadDataItem failedUpload(MainPage main, String caption) throws Exception {
		shoot(camera(main));
		return failedUpload(main, main.getListView(7, 0), caption);
	}

	/** The picture on its way uploaded while the server cannot be reached: its row on the page says it failed. */
	UploadDataItem failedUpload(Activity page, XListView list, String caption) throws Exception {
		UploadPage upload = captioned(caption);
		XGlobalData.service = "http://127.0.0.1:1/service4/";
		tapRight(upload);
		UploadDataItem row = (UploadDataItem) list.getItem(0);
		waitFor("the failure", () -> "上传失败".equals(field(row, "mStateStr")));
		XGlobalData.service = server.url();
		draw(page);
		return row;
	}

	/** Waits for a list to show a photo from the server, and gives what it shows of it. */
	static XData.XDataMedia shownMedia(XListView list) throws Exception {
		waitFor("a photo in the list", () -> describe(list).contains("CommentItem"));
		for (int i = 0;; i++)
			if (list.getItem(i) instanceof CommentItem)
				return (XData.XDataMedia) field(list.getItem(i), "mMediaData");
	}

	/** The avatar the server shows for the user. */
	static String avatar(String uid) throws Exception {
		return call("browser/v3_personalroom.jsp", uid, "&uid2=" + uid, null).replaceAll("(?s).*<photo>([^<]*).*", "$1");
	}

	/** The file at the URL is a picture in the app's XXP format (a DjVu page). */
	static void assertXxp(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			assertEquals(url, "AT&TFORM", new String(in.readNBytes(8), StandardCharsets.ISO_8859_1));
		}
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

	/** Taps the button of a button row. */
	static void tapButton(Activity page, XListView list, ButtonItem row) {
		show(page, list, row);
		Rect r = row.getButton().getItemRect(0);
		tap(list, r.centerX(), r.centerY());
	}

	/** The mean difference of the colour channels of two pictures of one size. */
	static double difference(Bitmap a, Bitmap b) {
		long sum = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				for (int s = 0; s < 24; s += 8)
					sum += Math.abs((a.getPixel(x, y) >> s & 0xff) - (b.getPixel(x, y) >> s & 0xff));
		return sum / (3.0 * b.getWidth() * b.getHeight());
	}

	/** The title bar's right button, its effects looked at before the looper runs on. */
	static void press(XTitleBarView bar) {
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() - 30, 22, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bar.getWidth() - 30, 22, 0));
	}
}
