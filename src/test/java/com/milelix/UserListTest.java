package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;

import com.milelix.activity.MainActivity;
import com.milelix.ui.control.XListView;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.CommentItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.PersonItem;
import com.milelix.ui.item.UserItem;
import com.milelix.ui.item.XButton;
import com.milelix.ui.page.FindFriendPage;
import com.milelix.ui.page.FriendPage;
import com.milelix.ui.page.LoginPage;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.PersonPage;
import com.milelix.ui.page.RegistPage;
import com.milelix.ui.page.UserListPage;
import com.milelix.util.XGlobalData;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Lists of users: recommended, followers and followings, who praised a photo, friends
 * from the address book and a linked account, users to follow after registration; paging.
 */
public class UserListTest extends AppTestCase {
	/** The row of the user of that nickname, once the list shows it. */
	static UserItem row(Activity page, XListView list, String nick) throws Exception {
		waitFor(nick + " in the list", () -> describe(list).contains("UserItem mNickName=" + nick + "\n"));
		settle(page);
		return (UserItem) item(list, nick);
	}

	/** The list of the UserListPage the app opened. */
	XListView users(Activity page) throws Exception {
		return (XListView) field(page, "mListView");
	}

	/** Taps one of the PersonItem's areas (2 fans, 3 followings) once the list shows it. */
	static void tapPerson(Activity page, XListView list, int area) throws Exception {
		waitFor("the person row", () -> list.getItemCount() > 0 && list.getItem(0) instanceof PersonItem);
		settle(page);
		Rect r = ((List<Rect>) field(list.getItem(0), "mListRect")).get(area);
		tap(list, r.exactCenterX(), r.exactCenterY());
	}

	@Test
	public void recommendedUsers() throws Exception {
		String me = register("rec_me", "pw"), star = register("rec_star", "pw");
		call("browser/recommenduser.jsp", me, "&uid2=" + star, null);
		MainPage main = startAppAs(me);
		pad(main, 6);
		assertEquals("关注", row(main, main.getListView(6, 0), "rec_star").getText());
	}

	@Test
	public void followersOfMeThenFollowingsOfOneOfThem() throws Exception {
		String me = register("fans_me", "pw"), fan = register("fans_fan", "pw"), other = register("fans_other", "pw");
		call("browser/recordgoodfriend", fan, "&uid2=" + me + "&action=1", null);
		call("browser/recordgoodfriend", fan, "&uid2=" + other + "&action=1", null);
		MainPage main = startAppAs(me);
		pad(main, 0);
		tapPerson(main, main.getListView(0, 0), 2);
		UserListPage fans = next(UserListPage.class);
		UserItem item = row(fans, users(fans), "fans_fan");
		Rect header = (Rect) field(item, "mHeaderRect");
		waitFor("the avatar", () -> draw(fans) != null && !header.isEmpty());
		tap(users(fans), header.exactCenterX(), header.exactCenterY());
		PersonPage person = next(PersonPage.class);
		tapPerson(person, find(person, XListView.class), 3);
		UserListPage followings = next(UserListPage.class);
		row(followings, users(followings), "fans_me");
		row(followings, users(followings), "fans_other");
	}

	@Test
	public void followersComeTwentyAPageAndLoadMoreAddsTheRest() throws Exception {
		String me = register("page_me", "pw");
		for (int i = 1; i <= 21; i++)
			call("browser/recordgoodfriend", register("page_fan" + i, "pw"), "&uid2=" + me + "&action=1", null);
		MainPage main = startAppAs(me);
		pad(main, 0);
		tapPerson(main, main.getListView(0, 0), 2);
		UserListPage fans = next(UserListPage.class);
		XListView list = users(fans);
		waitFor("the first page", () -> list.getItemCount() == 21);
		ButtonItem more = (ButtonItem) list.getItem(20);
		assertEquals("加载更多...", more.getButton().getItemTitle(0));
		show(fans, list, more);
		Rect r = more.getButton().getItemRect(0);
		tap(list, r.exactCenterX(), r.exactCenterY());
		waitFor("the second page", () -> list.getItemCount() == 22);
		assertTrue(list.getItem(20) instanceof UserItem);
		assertEquals("已经加载全部", ((ButtonItem) list.getItem(21)).getButton().getItemTitle(0));
	}

	/** Setup only: publishes a media of one (placeholder) picture for the user; returns its id. */
	static String publish(String uid, String title) throws Exception {
		String head = "<xxtd><title><![CDATA[" + title + "]]></title><item><title></title><fileext>xxp</fileext><fee>0</fee></item></xxtd>";
		// frames of a 4-byte length and the bytes; all ASCII and under 128 long, so the text carries them unchanged
		call("browser/uploadmedia", uid, "", "\0\0\0" + (char) head.length() + head + "\0\0\0\3pic");
		return call("browser/v3_usermedialist.jsp", uid, "", null).replaceAll("(?s).*?<mediaid>(?:<!\\[CDATA\\[)?([0-9]+).*", "$1");
	}

	@Test
	public void whoPraisedAPhoto() throws Exception {
		String me = register("zan_me", "pw"), fan = register("zan_fan", "pw");
		call("browser/v3_articlepraise.jsp", fan, "&pid=" + publish(me, "zan photo") + "&action=1", null);
		MainPage main = startAppAs(me);
		XListView feed = main.getListView(7, 0);
		waitFor("the feed", () -> feed.getItemCount() > 2 && feed.getItem(2) instanceof CommentItem);
		settle(main);
		Rect zan = (Rect) field(feed.getItem(2), "rcZan");
		tap(feed, zan.exactCenterX(), zan.exactCenterY());
		UserListPage praisers = next(UserListPage.class);
		row(praisers, users(praisers), "zan_fan");
	}

	/** The phone's address book: the numbers of its contacts. */
	public static class Contacts extends ContentProvider {
		static String[] numbers = {};

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String n : numbers)
				c.addRow(new Object[] { n });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Setup only: links the user to an account of the provider, as its sign-in page and callback do. */
	static void link(String uid, String provider) throws Exception {
		String page = call("browser/v3_" + provider + "weiboauthfirst.jsp", uid, "&callbackurl=cb", null);
		call("browser/v3_" + provider + "weiboauthsecond.jsp", uid, "&type=0&token=" + page.replaceAll("(?s).*?token=(t\\w+).*", "$1"), null);
	}

	@Test
	public void findFriendsFromTheAddressBookAndALinkedAccount() throws Exception {
		String me = register("ff_me", "pw"), phone = register("ff_phone", "pw"), qq = register("ff_qq", "pw");
		call("browser/updateuserinfo", me, "", "<xxtd><item id=\"mobile\">13700000071</item></xxtd>");
		call("browser/updateuserinfo", phone, "", "<xxtd><item id=\"mobile\">13700000072</item></xxtd>");
		link(me, "qq");
		link(qq, "qq");
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		Contacts.numbers = new String[] { "137-0000-0072", "010 5555 0000" };
		MainPage main = startAppAs(me);
		pad(main, 1);
		tapItem(main, main.getListView(1, 0), item(main.getListView(1, 0), "寻找好友"));
		FriendPage friends = next(FriendPage.class);
		XListView options = (XListView) field(friends, "mListView");
		tapItem(friends, options, item(options, "通讯录好友"));
		waitFor("the consent dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		answer(true);
		UserListPage found = next(UserListPage.class);
		row(found, users(found), "ff_phone");
		back(found);
		tapItem(friends, options, item(options, "腾讯微博好友"));
		found = next(UserListPage.class);
		row(found, users(found), "ff_qq");
	}

	@Test
	public void afterRegistrationUsersToFollowThenMainPage() throws Exception {
		String star = register("reg_star", "pw");
		call("browser/recommenduser.jsp", star, "&uid2=" + star, null);
		MainPage guest = startApp(false);
		answer(true);
		LoginPage login = next(LoginPage.class);
		XListView list = (XListView) field(login, "mListView");
		tapItem(login, list, item(list, "新用户注册"));
		RegistPage regist = next(RegistPage.class);
		list = (XListView) field(regist, "mListView");
		type(regist, list, (OptionItem) field(regist, "mUserNameItem"), "reg_new");
		type(regist, list, (OptionItem) field(regist, "mPwdItem"), "pw");
		titleButton(regist, true);
		waitFor("the registration", () -> XGlobalData.sRegistFlag);
		FindFriendPage findFriend = next(FindFriendPage.class);
		draw(findFriend);
		titleButton(findFriend, true);
		UserListPage users = next(UserListPage.class);
		UserItem item = row(users, users(users), "reg_star");
		Rect r = item.getButton().getItemRect(0);
		tap(users(users), r.exactCenterX(), r.exactCenterY());
		waitFor("the follow", () -> "关注中".equals(item.getText()));
		titleButton(users, true);
		assertSame(next(MainPage.class), MainActivity.main.getMainPage());
		assertTrue(guest.isFinishing() && login.isFinishing() && regist.isFinishing() && findFriend.isFinishing() && users.isFinishing());
	}
}
