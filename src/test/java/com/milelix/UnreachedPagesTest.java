package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.milelix.task.XTask;
import com.milelix.ui.control.XListView;
import com.milelix.ui.item.BaseItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.page.CityClassPage;
import com.milelix.ui.page.GetCityPage;
import com.milelix.ui.page.ImageListPage;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.MediaPage;
import com.milelix.ui.page.OptionMoreAppPage;
import com.milelix.ui.page.OptionPage;
import com.milelix.ui.page.RegistMainPage;
import com.milelix.ui.page.RegistPage;
import com.milelix.ui.page.StartPage;
import com.milelix.ui.page.TukuPage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The pages nothing in the app starts, each started by the host with the extras its code reads. */
public class UnreachedPagesTest extends PageTestCase {
	static <T extends Activity> T host(Class<T> cls, Bundle extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (extras != null)
			i.putExtras(extras);
		T page = Robolectric.buildActivity(cls, i).setup().get();
		idle();
		return page;
	}

	/** RegistMainPage: the guest landing page shows the hot photos; a photo opens; "注　册" opens registration. */
	@Test
	public void guestLandingPage() throws Exception {
		upload(newUser(), "落日", "", "");
		startApp(false);
		RegistMainPage page = host(RegistMainPage.class, null);
		XListView list = find(page, XListView.class);
		waitFor("the hot photos", () -> describe(list).contains("ImgListItem"));
		assertEquals("欢迎来到图兜-通过照片分享您的生活。\n想分享您的照片？点击“注册”按钮吧！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		show(page, list, list.getItem(0));
		Rect first = (Rect) field(((java.util.List<?>) field(list.getItem(0), "mImgList")).get(0), "rect");
		tap(list, first.exactCenterX(), first.exactCenterY());
		MediaPage photo = next(MediaPage.class);
		assertTrue(call("browser/v3_photomain.jsp", "", "", null).contains("pid=\"" + photo.getIntent().getStringExtra("pid") + "\""));
		View regist = ((android.view.ViewGroup) field(page, "mButtonsLayout")).getChildAt(0);
		tap(regist, regist.getWidth() / 2, regist.getHeight() / 2);
		next(RegistPage.class);
	}

	/** TukuPage → ImageListPage: the gallery categories; one lists its photos, "横向" as a grid. */
	@Test
	public void galleryCategoriesAndTheirPhotos() throws Exception {
		upload(newUser(), "湖畔", "", "");
		startApp(false);
		TukuPage page = host(TukuPage.class, null);
		XListView list = find(page, XListView.class);
		waitFor("the categories", () -> describe(list).contains("最新"));
		tapItem(page, list, item(list, "最新"));
		ImageListPage photos = next(ImageListPage.class);
		XListView plist = find(photos, XListView.class);
		waitFor("the photos", () -> captions(plist).startsWith("湖畔\n"));
		titleButton(photos, true);
		waitFor("the grid", () -> describe(plist).contains("ImgListItem"));
	}

	/**
	 * GetCityPage → CityClassPage: a place name finds cities, "加载更多..." pages on through that search; a
	 * city lists its tags.
	 */
	@Test
	public void citiesAndACitysTags() throws Exception {
		startApp(false);
		GetCityPage page = host(GetCityPage.class, null);
		XListView list = find(page, XListView.class);
		OptionItem input = (OptionItem) field(page, "mItem");
		type(page, list, input, "江");
		tapRect(page, list, input, "mButtonRect");
		waitFor("the cities", () -> describe(list).contains("杭州"));
		String found = "OptionItem mTitle=杭州\nOptionItem mTitle=宁波\nOptionItem mTitle=南京\nOptionItem mTitle=苏州\nOptionItem mTitle=丽江\n";
		assertTrue(describe(list), describe(list).endsWith(found + "ButtonItem\n"));
		BaseItem more = list.getItem(list.getItemCount() - 1);
		tapRect(page, list, more, "mBtnRect");
		waitFor("the next page", () -> list.getItem(list.getItemCount() - 1) != more);
		assertTrue(describe(list), describe(list).endsWith(found + "ButtonItem\n"));
		tapItem(page, list, item(list, "杭州"));
		CityClassPage city = next(CityClassPage.class);
		XListView tags = find(city, XListView.class);
		waitFor("the city's tags", () -> describe(tags).contains("ButtonItem"));
		assertTrue(describe(tags), describe(tags).contains("OptionItem mTitle=古镇\n") && !describe(tags).contains("美食"));
	}

	/** OptionMoreAppPage: two tabs of partner apps; a row opens its page in the browser. */
	@Test
	public void partnerApps() throws Exception {
		startApp(false);
		OptionMoreAppPage page = host(OptionMoreAppPage.class, null);
		XListView list = page.getListView(0);
		waitFor("the partners", () -> describe(list).contains("ButtonItem"));
		assertTrue(texts(list).startsWith("MailItem mTitle=旅行日记 mContent=记录每一次出发的小工具\nMailItem mTitle=城市地图"));
		segment(page, 1);
		XListView list1 = page.getListView(1);
		waitFor("the other tab", () -> describe(list1).contains("ButtonItem"));
		assertTrue(texts(list1).startsWith("MailItem mTitle=天气助手"));
		tapItem(page, list1, list1.getItem(0));
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		try (java.io.InputStream in = new java.net.URL(browser.getDataString()).openStream()) {
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<h1>天气助手</h1>"));
		}
	}

	/**
	 * OptionPage: "升级更新" with no update out says the version is the latest; an announced update
	 * is downloaded, and a file not signed as this app is refused.
	 */
	@Test
	public void manualUpdateRefusesAFileNotSignedAsThisApp() throws Exception {
		startApp(false);
		OptionPage page = host(OptionPage.class, null);
		XListView list = find(page, XListView.class);
		tapItem(page, list, item(list, "升级更新"));
		assertEquals("您目前的版本已经是最新版本！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		server.setUpdate("9.9", "更快", "not an apk".getBytes());
		try {
			XTask.firsttaskstate = 0;
			startApp(false);
			page = host(OptionPage.class, null);
			list = find(page, XListView.class);
			tapItem(page, list, item(list, "升级更新"));
			waitFor("the download", () -> "升级失败！".equals(ShadowToast.getTextOfLatestToast()));
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertTrue("no installer", started == null || !"application/vnd.android.package-archive".equals(started.getType()));
		} finally {
			server.setUpdate(null, null, null);
		}
	}

	/** StartPage: the splash opens MainPage after its animation and closes. */
	@Test
	public void splashOpensMainPage() throws Exception {
		startApp(false);
		StartPage page = host(StartPage.class, null);
		for (int i = 0; i < 40; i++) {
			draw(page);
			idleFor(100);
		}
		next(MainPage.class);
		assertTrue(page.isFinishing());
	}
}
