package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milelix.activity.MainActivity;
import com.milelix.ui.control.XListView;
import com.milelix.ui.page.LoginPage;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.SetBlogPage;
import com.milelix.ui.page.SetBlogsPage;
import com.milelix.ui.page.UploadPage;
import com.milelix.util.XGlobalData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Linked accounts: web sign-in, sharing accounts, sharing targets while uploading. */
public class LinkedAccountsTest extends AppTestCase {
	/**
	 * Does what the page's WebView would: loads the server's "first" page the app asked for and follows its
	 * redirect, handing the target URL to the page's WebViewClient (with the given token, if any).
	 */
	static void signIn(SetBlogPage page, String token) throws Exception {
		WebView web = (WebView) field(page, "mWebView");
		String first = shadowOf(web).getLastLoadedUrl();
		HttpURLConnection c = (HttpURLConnection) new URL(first).openConnection();
		String html = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		String target = html.replaceAll("(?s).*content=\"0;url=([^\"]*)\".*", "$1").replace("&amp;", "&");
		if (token != null)
			target = target.replaceAll("token=.*", "token=" + token);
		WebViewClient client = (WebViewClient) field(page, "mWebViewClient");
		client.onPageStarted(web, first, null);
		client.onPageFinished(web, first);
		// a URL the client does not take over, or loads itself, starts loading in the WebView
		if (!client.shouldOverrideUrlLoading(web, target) || target.equals(shadowOf(web).getLastLoadedUrl()))
			client.onPageStarted(web, target, null);
	}

	/** Taps the row of an unlinked network, signs in on the page it opens and hands the result back. */
	void link(Activity parent, XListView rows, String unlinked, String linked) throws Exception {
		tapItem(parent, rows, item(rows, unlinked));
		SetBlogPage page = next(SetBlogPage.class);
		signIn(page, null);
		waitFor("the link", () -> page.isFinishing());
		returnResult(parent, page);
		item(rows, linked); // the row now says linked
	}

	/** Taps the row of a linked network and picks "取消关联". */
	static void unlink(Activity parent, XListView rows, String linked, String unlinked) throws Exception {
		tapItem(parent, rows, item(rows, linked));
		pick("取消关联");
		waitFor("the unlink", () -> describe(rows).contains(unlinked));
	}

	@Test
	public void logInWithALinkedAccount() throws Exception {
		LoginPage login = loginPage();
		MainPage guest = MainActivity.main.getMainPage();
		XListView rows = (XListView) field(login, "mListView");
		tapItem(login, rows, item(rows, "腾讯微博帐号直接登录"));
		SetBlogPage page = next(SetBlogPage.class);
		signIn(page, null);
		waitFor("the login", () -> XGlobalData.sRegistFlag);
		next(MainPage.class);
		assertTrue(XGlobalData.sSetBlogNames.contains("qq"));
		assertTrue(guest.isFinishing() && login.isFinishing() && page.isFinishing());
	}

	@Test
	public void refusedSignInLeavesTheUserAGuest() throws Exception {
		LoginPage login = loginPage();
		XListView rows = (XListView) field(login, "mListView");
		tapItem(login, rows, item(rows, "人人网帐号直接登录"));
		SetBlogPage page = next(SetBlogPage.class);
		String guest = XGlobalData.uid;
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		signIn(page, "forged");
		waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != prompt);
		assertEquals("用户名或密码不正确，请重新登录！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(XGlobalData.sRegistFlag);
		assertEquals(guest, XGlobalData.uid);
	}

	@Test
	public void sharingAccountsAreLinkedAndUnlinked() throws Exception {
		String uid = register("la_share", "pw");
		MainPage main = startAppAs(uid);
		pad(main, 1);
		tapItem(main, main.getListView(1, 0), item(main.getListView(1, 0), "修改分享设置"));
		SetBlogsPage blogs = next(SetBlogsPage.class);
		XListView rows = (XListView) field(blogs, "mListView");
		link(blogs, rows, "qq帐号(未设置)", "qq帐号(已设置)");
		link(blogs, rows, "新浪微博(未设置)", "新浪微博(已设置)");
		link(blogs, rows, "腾讯微博(未设置)", "腾讯微博(已设置)");
		link(blogs, rows, "开心网帐号(未设置)", "开心网(已设置)");
		link(blogs, rows, "人人网(未设置)", "人人网(已设置)");
		assertEquals("[kj, sina, qq, kx, rr]", XGlobalData.sSetBlogNames.toString());
		assertTrue(call("browser/firstconnect.jsp", uid, "", null).contains(
				"<blogs><blog name=\"kj\"/><blog name=\"sina\"/><blog name=\"qq\"/><blog name=\"kx\"/><blog name=\"rr\"/></blogs>"));

		unlink(blogs, rows, "腾讯微博(已设置)", "腾讯微博(未设置)");
		assertEquals("[kj, sina, kx, rr]", XGlobalData.sSetBlogNames.toString());
		assertTrue(call("browser/firstconnect.jsp", uid, "", null).contains(
				"<blogs><blog name=\"kj\"/><blog name=\"sina\"/><blog name=\"kx\"/><blog name=\"rr\"/></blogs>"));
	}

	@Test
	public void sharingTargetsAreLinkedWhileUploading() throws Exception {
		String uid = register("la_upload", "pw");
		MainPage main = startAppAs(uid);
		// to UploadPage the way a photo goes: camera, album pick, crop, filter
		pick(camera(main));
		cropAndFilter();
		UploadPage upload = next(UploadPage.class);
		XListView rows = (XListView) field(upload, "mListView");

		link(upload, rows, "开心网帐号(未设置)", "开心网帐号(已设置)");
		assertTrue(call("browser/firstconnect.jsp", uid, "", null).contains("<blogs><blog name=\"kx\"/></blogs>"));
		unlink(upload, rows, "开心网帐号(已设置)", "开心网帐号(未设置)");
		assertEquals("[]", XGlobalData.sSetBlogNames.toString());
		assertTrue(call("browser/firstconnect.jsp", uid, "", null).contains("<blogs></blogs>"));
	}
}
