package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;

import com.milelix.activity.MainActivity;
import com.milelix.ui.control.XBottomView;
import com.milelix.ui.control.XListView;
import com.milelix.ui.control.XMainPadView;
import com.milelix.ui.control.XTitleBarView;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Lists of users: recommended (J15), followers and followings (J20), praisers (J26), found friends (J37), after registration (J5). */
public class UserListTest extends AppTestCase {
	/** Slides the side pad in and taps its entry. */
	static void pad(MainPage main, int index) throws Exception {
		draw(main);
		XBottomView bottom = find(main, XBottomView.class);
		Rect left = (Rect) field(bottom, "leftRect");
		tap(bottom, left.exactCenterX(), left.exactCenterY());
		XMainPadView pad = find(main, XMainPadView.class);
		draw(main);
		Rect r = ((Rect[]) field(pad, "btnRects"))[index];
		tap(pad, r.exactCenterX(), r.exactCenterY());
	}

	/** The row showing the user of that nickname, once the list has it. */
	static UserItem row(XListView list, String nick) throws Exception {
		waitFor(nick + " in the list", () -> user(list, nick) != null);
		draw((Activity) list.getContext());
		return user(list, nick);
	}

	static UserItem user(XListView list, String nick) throws Exception {
		for (int i = 0; i < list.getItemCount(); i++)
			if (list.getItem(i) instanceof UserItem && nick.equals(field(list.getItem(i), "mNickName")))
				return (UserItem) list.getItem(i);
		return null;
	}

	static void tapButton(XListView list, UserItem item) {
		Rect r = item.getButton().getItemRect(0);
		tap(list, r.exactCenterX(), r.exactCenterY());
	}

	@Test
	public void recommendedUsersAreListedAndFollowed() throws Exception {
		String me = register("rec_me", "pw"), star = register("rec_star", "pw");
		call("browser/recommenduser.jsp", me, "&uid2=" + star, null);
		MainPage main = startAppAs(me);
		pad(main, 6);
		XListView list = main.getListView(6, 0);
		assertEquals("关注", row(list, "rec_star").getText());
	}

	/** Taps one of a PersonItem's hit areas (0 header, 1 photos, 2 fans, 3 followings) once its list shows it. */
	static void tapPerson(XListView list, int area) throws Exception {
		waitFor("the person row", () -> list.getItemCount() > 0 && list.getItem(0) instanceof PersonItem);
		draw((Activity) list.getContext());
		Rect r = ((java.util.List<Rect>) field(list.getItem(0), "mListRect")).get(area);
		tap(list, r.exactCenterX(), r.exactCenterY());
	}

	@Test
	public void followersAndFollowingsOfAUser() throws Exception {
		String me = register("fans_me", "pw"), fan = register("fans_fan", "pw"), other = register("fans_other", "pw");
		call("browser/recordgoodfriend", fan, "&uid2=" + me + "&action=1", null);
		call("browser/recordgoodfriend", fan, "&uid2=" + other + "&action=1", null);
		MainPage main = startAppAs(me);
		pad(main, 0);
		tapPerson(main.getListView(0, 0), 2);
		UserListPage fans = next(UserListPage.class);
		XListView list = find(fans, XListView.class);
		UserItem item = row(list, "fans_fan");
		Rect header = (Rect) field(item, "mHeaderRect");
		waitFor("the avatar", () -> draw(fans) != null && !header.isEmpty());
		tap(list, header.exactCenterX(), header.exactCenterY());
		PersonPage person = next(PersonPage.class);
		tapPerson(find(person, XListView.class), 3);
		UserListPage followings = next(UserListPage.class);
		list = find(followings, XListView.class);
		row(list, "fans_me");
		row(list, "fans_other");
	}

	@Test
	public void followersComeTwentyAPageAndLoadMoreAddsTheRest() throws Exception {
		String me = register("page_me", "pw");
		for (int i = 1; i <= 21; i++)
			call("browser/recordgoodfriend", register("page_fan" + i, "pw"), "&uid2=" + me + "&action=1", null);
		MainPage main = startAppAs(me);
		pad(main, 0);
		tapPerson(main.getListView(0, 0), 2);
		UserListPage fans = next(UserListPage.class);
		XListView list = find(fans, XListView.class);
		waitFor("the first page", () -> list.getItemCount() == 21);
		XButton more = (XButton) field(list.getItem(20), "xBtn");
		assertEquals("加载更多...", more.getItemTitle(0));
		list.scroll(-2000);
		waitFor("the button in sight", () -> draw(fans) != null && more.getItemRect(0).bottom > 0 && more.getItemRect(0).bottom < list.getHeight());
		tap(list, more.getItemRect(0).exactCenterX(), more.getItemRect(0).exactCenterY());
		waitFor("the second page", () -> list.getItemCount() == 22);
		assertTrue(list.getItem(20) instanceof UserItem);
		assertEquals("已经加载全部", ((XButton) field(list.getItem(21), "xBtn")).getItemTitle(0));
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
		String pid = publish(me, "zan photo");
		call("browser/v3_articlepraise.jsp", fan, "&pid=" + pid + "&action=1", null);
		MainPage main = startAppAs(me);
		XListView feed = main.getListView(7, 0);
		waitFor("the feed", () -> feed.getItemCount() > 2);
		draw(main);
		CommentItem comment = null;
		for (int i = 0; i < feed.getItemCount(); i++)
			if (feed.getItem(i) instanceof CommentItem)
				comment = (CommentItem) feed.getItem(i);
		Rect zan = (Rect) field(comment, "rcZan");
		tap(feed, zan.exactCenterX(), zan.exactCenterY());
		UserListPage praisers = next(UserListPage.class);
		XListView list = find(praisers, XListView.class);
		row(list, "zan_fan");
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

	/** The option row of that title, the list drawn. */
	static OptionItem option(XListView list, String title) throws Exception {
		draw((Activity) list.getContext());
		for (int i = 0; i < list.getItemCount(); i++)
			if (list.getItem(i) instanceof OptionItem && title.equals(field(list.getItem(i), "mTitle")))
				return (OptionItem) list.getItem(i);
		throw new AssertionError("no row " + title);
	}

	static void tapItem(XListView list, String title) throws Exception {
		OptionItem item = option(list, title);
		tap(list, list.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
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
		tapItem(main.getListView(1, 0), "寻找好友");
		FriendPage friends = next(FriendPage.class);
		XListView options = find(friends, XListView.class);
		tapItem(options, "通讯录好友");
		waitFor("the consent dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		UserListPage found = next(UserListPage.class);
		XListView list = find(found, XListView.class);
		row(list, "ff_phone");
		back(found);
		tapItem(options, "腾讯微博好友");
		found = next(UserListPage.class);
		list = find(found, XListView.class);
		row(list, "ff_qq");
	}

	/** Types the text into the input row of that title. */
	static void type(XListView list, String title, String text) throws Exception {
		OptionItem item = option(list, title);
		Rect edit = (Rect) field(item, "mEditRect");
		tap(list, edit.exactCenterX(), edit.exactCenterY());
		EditText editor = (EditText) field(item, "mEditor");
		waitFor("the editor", () -> draw((Activity) list.getContext()) != null && editor.isShown());
		editor.setText(text);
	}

	/** Taps the right button of the page's title bar. */
	static void titleRight(android.app.Activity a) {
		XTitleBarView bar = find(a, XTitleBarView.class);
		tap(bar, bar.getWidth() - 20, bar.getHeight() / 2f);
	}

	@Test
	public void afterRegistrationUsersToFollowThenMainPage() throws Exception {
		String star = register("reg_star", "pw");
		call("browser/recommenduser.jsp", star, "&uid2=" + star, null);
		MainPage guest = startApp(false);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LoginPage login = next(LoginPage.class);
		tapItem(find(login, XListView.class), "新用户注册");
		RegistPage regist = next(RegistPage.class);
		XListView form = find(regist, XListView.class);
		type(form, "用户名:", "reg_new");
		type(form, "密码:", "pw");
		titleRight(regist);
		waitFor("the registration", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		FindFriendPage findFriend = next(FindFriendPage.class);
		draw(findFriend);
		titleRight(findFriend);
		UserListPage users = next(UserListPage.class);
		XListView list = find(users, XListView.class);
		UserItem item = row(list, "reg_star");
		tapButton(list, item);
		waitFor("the follow", () -> "关注中".equals(item.getText()));
		titleRight(users);
		assertSame(next(MainPage.class), MainActivity.main.getMainPage());
		assertTrue(guest.isFinishing() && login.isFinishing() && regist.isFinishing() && findFriend.isFinishing() && users.isFinishing());
		assertTrue(XGlobalData.sRegistFlag);
	}
}
