package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.webkit.WebView;

import com.milelix.ui.control.XListView;
import com.milelix.ui.item.BaseItem;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.CommentItem;
import com.milelix.ui.item.DBImageItem;
import com.milelix.ui.item.ImgListItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.StaticItem;
import com.milelix.ui.item.TravelHeaderItem;
import com.milelix.ui.item.UserItem;
import com.milelix.ui.page.LoginPage;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.MediaPage;
import com.milelix.ui.page.MyTravalPage;
import com.milelix.ui.page.PersonPage;
import com.milelix.ui.page.SearchClassPage;
import com.milelix.ui.page.SearchPage;
import com.milelix.ui.page.SearchUserPage;
import com.milelix.ui.page.SetBlogPage;
import com.milelix.ui.page.TravalMediaPage;
import com.milelix.util.XGlobalData;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Slips that give a wrong result: each test runs the job the slip breaks. */
public class SlipsTest extends PageTestCase {
	static final String RUN = "s" + System.nanoTime() % 100000;

	// ---- load more asks for the page size of the first page ----

	@Test
	public void searchingUsersLoadsTheNextTwentyOnMore() throws Exception {
		for (int i = 0; i < 25; i++)
			register(RUN + "su" + i, "pw");
		pagesShowAll(search(startApp(false), "搜索用户", RUN + "su"), UserItem.class, "mUserName", 20, 25);
	}

	@Test
	public void aUsersPortraitListLoadsTheRestOnMore() throws Exception {
		String owner = register(RUN + "pr", "pw");
		for (int i = 0; i < 29; i++)
			upload(owner, "p" + i, "", "");
		Activity search = search(startAppAs(register(RUN + "pv", "pw")), "搜索用户", RUN + "pr");
		XListView found = find(search, XListView.class);
		waitFor("the owner", () -> count(found, UserItem.class) == 1);
		tapRect(search, found, found.getItem(indexOf(found, UserItem.class)), "mHeaderRect");
		PersonPage person = next(PersonPage.class);
		segment(person, 1);
		XListView list = (XListView) field(((Object[]) field(field(person, "mTab"), "dataInfos"))[1], "listView");
		waitFor("the first page", () -> count(list, CommentItem.class) == 20);
		more(person, list, CommentItem.class, 20);
		assertEquals(29, count(list, CommentItem.class));
		removePhotos(owner);
	}

	// ---- tag search, load more ----

	@Test
	public void searchingTagsLoadsTheNextTwentyOnMore() throws Exception {
		String uid = register(RUN + "tg", "pw");
		for (int i = 0; i < 25; i++)
			call("browser/addcatcode.jsp", uid, "&province=&city=&parent=&name=" + RUN + "tag" + i, null);
		// the search row and the tags
		pagesShowAll(search(startApp(false), "搜索标签", RUN + "tag"), OptionItem.class, "mTitle", 21, 26);
	}

	// ---- a photo set's refresh ----

	@Test
	public void refreshingAPhotoSetShowsItOnce() throws Exception {
		upload(register(RUN + "ms", "pw"), "set", "", "");
		MainPage main = startApp(false);
		segment(main, 1);
		XListView grid = main.getListView(7, 1);
		waitFor("the hot photos", () -> count(grid, ImgListItem.class) > 0);
		ImgListItem cells = (ImgListItem) grid.getItem(indexOf(grid, ImgListItem.class));
		draw(main);
		Object cell = ((List<?>) field(cells, "mImgList")).get(0);
		Rect r = (Rect) field(cell, "rect");
		tap(grid, r.exactCenterX(), r.exactCenterY());
		MediaPage page = next(MediaPage.class);
		XListView list = find(page, XListView.class);
		waitFor("the photo set", () -> list.getItemCount() == 3);
		BaseItem first = list.getItem(0);
		titleButton(page, true);
		waitFor("the refresh", () -> list.getItem(0) != first || list.getItemCount() != 3);
		assertEquals(describe(list), 3, list.getItemCount());
	}

	// ---- sign-in with the first network ----

	@Test
	public void signingInWithTheFirstNetworkOpensMainPageOnce() throws Exception {
		SetBlogPage page = firstNetworkSignIn();
		callback(page, "");
		waitFor("the sign-in", () -> XGlobalData.sRegistFlag);
		idleFor(1500);
		Thread.sleep(500);
		idleFor(500);
		int opened = 0;
		for (Intent i; (i = shadowOf(RuntimeEnvironment()).getNextStartedActivity()) != null;)
			if (i.getComponent().getClassName().equals(MainPage.class.getName()))
				opened++;
		assertEquals(1, opened);
	}

	@Test
	public void aRefusedSignInShowsADialogThatCloses() throws Exception {
		SetBlogPage page = firstNetworkSignIn();
		callback(page, "&token=none");
		waitFor("the refusal", () -> page.isFinishing());
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("用户名或密码不正确，请重新登录！", shadowOf(dlg).getMessage().toString());
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(!dlg.isShowing());
	}

	// ---- journeys ----

	@Test
	public void myJourneysShowOneAddCellAndRefreshFromTheFirstPage() throws Exception {
		String uid = register(RUN + "mj", "pw");
		for (int i = 0; i < 22; i++)
			trip(uid, RUN + "j" + i);
		bottom(startAppAs(uid), "rightRect");
		MyTravalPage page = next(MyTravalPage.class);
		XListView list = find(page, XListView.class);
		waitFor("the first page", () -> count(list, DBImageItem.class) == 10);
		more(page, list, DBImageItem.class, 10);
		assertEquals(describe(list), 1, texts(list, DBImageItem.class, "mTitle").stream().filter("添加"::equals).count());
		assertTrue(describe(list), texts(list, DBImageItem.class, "mTitle").contains(RUN + "j2"));
		titleButton(page, true);
		waitFor("the refresh", () -> !page.getDataInfo(0).refreshFlag);
		assertEquals(describe(list), "添加", field(list.getItem(0), "mTitle"));
		assertEquals(RUN + "j21", field(list.getItem(0), "mTitle1"));
	}

	@Test
	public void aNewJourneyShowsItsHeaderAndHint() throws Exception {
		String uid = register(RUN + "nj", "pw");
		trip(uid, RUN + "new");
		bottom(startAppAs(uid), "rightRect");
		MyTravalPage mine = next(MyTravalPage.class);
		XListView trips = find(mine, XListView.class);
		waitFor("my journeys", () -> count(trips, DBImageItem.class) == 1);
		tapRect(mine, trips, trips.getItem(indexOf(trips, DBImageItem.class)), "mRect2");
		TravalMediaPage page = next(TravalMediaPage.class);
		XListView list = find(page, XListView.class);
		waitFor("the journey", () -> !page.getDataInfo(0).loadMoreFlag);
		assertEquals(1, count(list, TravelHeaderItem.class));
		assertEquals("目前还没有最新图片", field(list.getItem(indexOf(list, StaticItem.class)), "mText"));
	}

	@Test
	public void refreshingAJourneyShowsItsFirstPage() throws Exception {
		String uid = register(RUN + "rj", "pw");
		String tid = trip(uid, RUN + "long");
		for (int i = 0; i < 21; i++)
			upload(uid, "t" + i, tid, "");
		MainPage main = startApp(false);
		segment(main, 2);
		XListView trips = main.getListView(7, 2);
		waitFor("the journeys", () -> count(trips, DBImageItem.class) > 0);
		BaseItem row = item(trips, RUN + "long");
		tapRect(main, trips, row, (RUN + "long").equals(field(row, "mTitle")) ? "mRect1" : "mRect2");
		TravalMediaPage page = next(TravalMediaPage.class);
		XListView list = find(page, XListView.class);
		waitFor("the first page", () -> count(list, CommentItem.class) == 20);
		more(page, list, CommentItem.class, 20);
		titleButton(page, true);
		waitFor("the refresh", () -> count(list, ButtonItem.class) == 1 && count(list, CommentItem.class) < 21);
		assertEquals(1, count(list, TravelHeaderItem.class));
		assertEquals(20, count(list, CommentItem.class));
		removePhotos(uid);
	}

	// ---- taps on the app's controls ----

	static android.app.Application RuntimeEnvironment() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	/** Side pad "标签" → title bar "搜索" → SearchPage's row → that search page, where the key is searched. */
	Activity search(MainPage main, String row, String key) throws Exception {
		pad(main, 2);
		titleButton(main, false);
		SearchPage search = next(SearchPage.class);
		XListView rows = find(search, XListView.class);
		tapItem(search, rows, item(rows, row));
		Class<? extends Activity> c = row.equals("搜索用户") ? SearchUserPage.class : SearchClassPage.class;
		Activity page = next(c);
		XListView list = find(page, XListView.class);
		OptionItem input = (OptionItem) field(page, "mItem");
		type(page, list, input, key);
		tapRect(page, list, input, "mButtonRect");
		return page;
	}

	/** After the first page (first rows of the class) the next is loaded: the list then shows all n rows, each once. */
	static void pagesShowAll(Activity page, Class<?> row, String name, int first, int n) throws Exception {
		XListView list = find(page, XListView.class);
		waitFor("the first page", () -> count(list, row) == first);
		more(page, list, row, first);
		List<String> names = texts(list, row, name);
		assertEquals(names.toString(), n, new HashSet<>(names).size());
		assertEquals(n, names.size());
	}

	/** Guest → start prompt "登录" → LoginPage → the first network's row → its web sign-in page. */
	SetBlogPage firstNetworkSignIn() throws Exception {
		startApp(false);
		answer(true);
		LoginPage login = next(LoginPage.class);
		XListView rows = find(login, XListView.class);
		tapItem(login, rows, item(rows, "新浪微博帐号直接登录"));
		return next(SetBlogPage.class);
	}

	/** The provider's page sends the web view on to the callback (its tail replaced when given), as a browser would. */
	static void callback(SetBlogPage page, String tail) throws Exception {
		WebView web = find(page, WebView.class);
		// from here on the web view starts (and finishes) loading what it is told to load
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		String html;
		try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		String to = html.replaceAll("(?s).*location.href=\"([^\"]*)\".*", "$1");
		if (!tail.isEmpty())
			to = to.substring(0, to.indexOf('&')) + tail;
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, to);
		idle();
	}

	/** Taps the list's trailing button and waits until rows beyond the given count arrived. */
	static void more(Activity page, XListView list, Class<?> row, int had) throws Exception {
		int last = list.getItemCount() - 1;
		ButtonItem button = (ButtonItem) list.getItem(last);
		Object x = field(button, "xBtn");
		settle(page);
		// the lists are long: scroll down to the button (it sits at the list's bottom edge until drawn)
		for (int n = 0; n < 100 && button.getTop() + button.getHeight() >= list.getHeight(); n++) {
			list.scroll(-list.getHeight() / 2);
			settle(page);
		}
		Rect r = (Rect) x.getClass().getMethod("getItemRect", int.class).invoke(x, 0);
		tap(list, r.exactCenterX(), r.exactCenterY());
		waitFor("the next page", () -> count(list, row) > had && list.getItem(list.getItemCount() - 1) instanceof ButtonItem
				&& list.getItem(list.getItemCount() - 1) != button);
	}

	static int indexOf(XListView list, Class<?> c) {
		for (int i = 0; i < list.getItemCount(); i++)
			if (list.getItem(i).getClass() == c)
				return i;
		return -1;
	}

	static int count(XListView list, Class<?> c) {
		int n = 0;
		for (int i = 0; i < list.getItemCount(); i++)
			if (list.getItem(i).getClass() == c)
				n++;
		return n;
	}

	static List<String> texts(XListView list, Class<?> c, String name) throws Exception {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getItemCount(); i++)
			if (list.getItem(i).getClass() == c && field(list.getItem(i), name) != null)
				out.add((String) field(list.getItem(i), name));
		return out;
	}

	// ---- setup on the server ----

	/** Takes the user's photos off the shared server again: other tests look at everybody's hot photos. */
	static void removePhotos(String uid) throws Exception {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("pid=\"([0-9]+)\"")
				.matcher(call("browser/v3_personalroom.jsp", uid, "&uid2=" + uid + "&pageindex=1&pagenum=100&method=2", null));
		while (m.find())
			call("browser/v3_deletearticle.jsp", uid, "&pid=" + m.group(1), null);
	}
}
