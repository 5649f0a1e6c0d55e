package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milelix.activity.MainActivity;
import com.milelix.ui.control.XListView;
import com.milelix.ui.dialog.XListDialog;
import com.milelix.ui.page.LoginPage;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.SetBlogPage;
import com.milelix.ui.page.SetBlogsPage;
import com.milelix.util.XGlobalData;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Linked accounts: web sign-in (J4), sharing accounts (J51), sharing targets while uploading (J43). */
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

	/** Whether the row of the network shows it linked. */
	static boolean linked(XListView rows, String row) throws Exception {
		return describe(rows).matches("(?s).*" + row + "[^\n]*已设置.*");
	}

	/** Taps an unlinked network's row, signs in on the page it opens and hands the result back. */
	void link(Activity parent, XListView rows, String row) throws Exception {
		tapItem(rows, row);
		SetBlogPage page = next(SetBlogPage.class);
		signIn(page, null);
		waitFor("the link", () -> page.isFinishing());
		returnResult(parent, page);
		assertTrue(describe(rows), linked(rows, row));
	}

	/** Taps a linked network's row and picks "取消关联". */
	static void unlink(XListView rows, String row) throws Exception {
		tapItem(rows, row);
		XListDialog menu = (XListDialog) ShadowDialog.getLatestDialog();
		tapItem((XListView) field(menu, "mListView"), "取消关联");
		waitFor("the unlink", () -> !linked(rows, row));
	}

	/** A guest's start: the login prompt's "登录". */
	LoginPage loginPage() throws Exception {
		startApp(false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return next(LoginPage.class);
	}

	@Test
	public void logInWithALinkedAccount() throws Exception {
		LoginPage login = loginPage();
		MainPage guest = MainActivity.main.getMainPage();
		tapItem((XListView) field(login, "mListView"), "腾讯微博帐号直接登录");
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
		tapItem((XListView) field(login, "mListView"), "人人网帐号直接登录");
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
		openPadTab(main, 1);
		tapItem(main.getListView(1, 0), "修改分享设置");
		SetBlogsPage blogs = next(SetBlogsPage.class);
		XListView rows = (XListView) field(blogs, "mListView");
		for (String row : new String[] { "qq帐号", "新浪微博", "腾讯微博", "开心网", "人人网" })
			link(blogs, rows, row);
		assertEquals("[kj, sina, qq, kx, rr]", XGlobalData.sSetBlogNames.toString());
		assertTrue(call("browser/firstconnect.jsp", uid, "", null).contains(
				"<blogs><blog name=\"kj\"/><blog name=\"sina\"/><blog name=\"qq\"/><blog name=\"kx\"/><blog name=\"rr\"/></blogs>"));

		unlink(rows, "腾讯微博");
		assertEquals("[kj, sina, kx, rr]", XGlobalData.sSetBlogNames.toString());
		assertTrue(call("browser/firstconnect.jsp", uid, "", null).contains(
				"<blogs><blog name=\"kj\"/><blog name=\"sina\"/><blog name=\"kx\"/><blog name=\"rr\"/></blogs>"));
	}
}
