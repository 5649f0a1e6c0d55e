package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.milelix.activity.MainActivity;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XTitleBarView;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.page.FindFriendPage;
import com.milelix.ui.page.FindPwdPage;
import com.milelix.ui.page.LoginPage;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.RegistPage;
import com.milelix.util.XGlobalData;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Session and account: log in, register, find password, log out. */
public class AccountTest extends AppTestCase {

	void logInWith(LoginPage login, String name, String pwd) throws Exception {
		XListView list = (XListView) field(login, "mListView");
		type(login, list, (OptionItem) field(login, "mNickNameItem"), name);
		type(login, list, (OptionItem) field(login, "mPwdItem"), pwd);
		titleButton(login, true);
	}

	/** The guest declines the start-up prompt; "我的" on the side pad asks to log in first. */
	@Test
	public void logIn() throws Exception {
		String uid = register("acct_login", "pw1");
		MainPage main = startApp(false);
		answer(false);
		pad(main, 0);
		assertEquals("您需要登录以后才能使用此功能", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(true);
		LoginPage login = next(LoginPage.class);
		logInWith(login, "acct_login", "pw1");
		waitFor("the login", () -> XGlobalData.sRegistFlag);
		next(MainPage.class);
		assertEquals(uid, XGlobalData.uid);
		assertEquals("acct_login", XGlobalData.sUserName);
		assertEquals(uid, MainActivity.main.readUid());
		assertTrue(login.isFinishing());
	}

	@Test
	public void logInWithAWrongPasswordOrNoNameShowsADialogAndStaysSignedOut() throws Exception {
		register("acct_wrongpw", "right");
		LoginPage login = loginPage();
		logInWith(login, "", "right");
		assertEquals("用户名不能为空！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(false);
		logInWith(login, "acct_wrongpw", "wrong");
		waitFor("the reply", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("登录失败,请重新输入用户名和密码登录！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(XGlobalData.sRegistFlag);
		assertFalse(login.isFinishing());
	}

	@Test
	public void logOut() throws Exception {
		String uid = register("acct_logout", "pw");
		MainPage main = startAppAs(uid);
		assertTrue(XGlobalData.sRegistFlag);
		pad(main, 1);
		XListView list = main.getListView(1, 0);
		tapItem(main, list, item(list, "登出"));
		answer(true);
		next(MainPage.class);
		waitFor("a new guest session", () -> com.milelix.task.XTask.firsttaskstate == 2);
		assertFalse(XGlobalData.sRegistFlag);
		assertFalse(MainActivity.main.readRegist());
		assertNotEquals(uid, XGlobalData.uid);
		assertEquals("the login prompt", "登录", ShadowAlertDialog.getLatestAlertDialog().getButton(-1).getText().toString());
	}

	@Test
	public void logInAgainAfterTheServerCouldNotBeReached() throws Exception {
		String uid = register("acct_unreached", "pw");
		LoginPage login = loginPage();
		XGlobalData.service = "http://127.0.0.1:1/service4/";
		logInWith(login, "acct_unreached", "pw");
		waitFor("the failure", () -> "访问失败,请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
		XGlobalData.service = server.url();
		assertFalse("the title bar is still loading", find(login, XTitleBarView.class).getLoadState());
		titleButton(login, true);
		waitFor("the login", () -> XGlobalData.sRegistFlag);
		assertEquals(uid, XGlobalData.uid);
	}

	void registerWith(RegistPage reg, String name, String nick, String pwd, String mobile) throws Exception {
		XListView list = (XListView) field(reg, "mListView");
		type(reg, list, (OptionItem) field(reg, "mUserNameItem"), name);
		type(reg, list, (OptionItem) field(reg, "mNickItem"), nick);
		type(reg, list, (OptionItem) field(reg, "mPwdItem"), pwd);
		type(reg, list, (OptionItem) field(reg, "mMobileItem"), mobile);
		titleButton(reg, true);
	}

	@Test
	public void register() throws Exception {
		RegistPage reg = registPage();
		registerWith(reg, "acct_new@example.org", "Newbie", "secret", "13800000000");
		waitFor("the registration", () -> XGlobalData.sRegistFlag);
		next(FindFriendPage.class);
		assertEquals("Newbie", XGlobalData.sNickName);
		assertEquals(XGlobalData.uid, MainActivity.main.readUid());
		assertTrue(MainActivity.main.readRegist());
		String info = call("browser/viewuserinfo.jsp", XGlobalData.uid, "", null);
		assertTrue(info, info.contains("acct_new@example.org") && info.contains("13800000000"));
	}

	@Test
	public void registerWithATakenNameShowsTheServersReason() throws Exception {
		register("acct_taken", "pw");
		RegistPage reg = registPage();
		registerWith(reg, "acct_taken", "", "other", "");
		waitFor("the reply", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("该用户名已被注册", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(XGlobalData.sRegistFlag);
	}

	FindPwdPage findPassword(String mail) throws Exception {
		LoginPage login = loginPage();
		XListView list = (XListView) field(login, "mListView");
		tapItem(login, list, item(list, "找回密码"));
		FindPwdPage page = next(FindPwdPage.class);
		list = (XListView) field(page, "mListView");
		type(page, list, (OptionItem) field(page, "mEmailItem"), mail);
		tapItem(page, list, (ButtonItem) field(page, "mButtonItem"));
		return page;
	}

	@Test
	public void findPassword() throws Exception {
		register("acct_forgot@example.org", "pw");
		FindPwdPage page = findPassword("acct_forgot@example.org");
		waitFor("the reply", page::isFinishing);
		assertEquals("发送成功,请查收邮件.", ShadowToast.getTextOfLatestToast());
		assertTrue(server.records("password-mail").toString().contains("acct_forgot@example.org"));
	}

	@Test
	public void findPasswordWithAnUnknownMailShowsAFailure() throws Exception {
		FindPwdPage page = findPassword("nobody@example.org");
		waitFor("the reply", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("发送失败，请重新提交！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(page.isFinishing());
	}
}
