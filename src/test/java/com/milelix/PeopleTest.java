package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;

import com.milelix.ui.control.XListView;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.UserItem;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.ModifyPersonInfoPage;
import com.milelix.ui.page.PersonPage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** People: search users, follow / unfollow, a user's profile details, edit my profile. */
public class PeopleTest extends AppTestCase {

	@Test
	public void searchUsers() throws Exception {
		String me = register("ppl_searcher", "pw");
		register("ppl_sought_one", "pw");
		register("ppl_sought_two", "pw");
		MainPage main = startAppAs(me);
		XListView list = searchUsers(main, "ppl_sought");
		String shown = describe(list);
		assertTrue(shown, shown.contains("mNickName=ppl_sought_one mUserName=ppl_sought_one"));
		assertTrue(shown, shown.contains("mNickName=ppl_sought_two mUserName=ppl_sought_two"));
		assertEquals("已经加载全部", ((ButtonItem) list.getItem(list.getItemCount() - 1)).getButton().getItemTitle(0));
	}

	static String button(UserItem u) {
		return u.getButton().getItemTitle(0);
	}

	@Test
	public void followFromTheSearchAndUnfollowOnTheProfile() throws Exception {
		String me = register("ppl_fan", "pw");
		String star = register("ppl_star", "pw");
		MainPage main = startAppAs(me);
		XListView list = searchUsers(main, "ppl_star");
		UserItem user = (UserItem) item(list, "ppl_star");
		assertEquals("关注", button(user));
		show(main, list, user);
		Rect btn = user.getButton().getItemRect(0);
		tap(list, btn.exactCenterX(), btn.exactCenterY());
		waitFor("the follow", () -> "关注中".equals(button(user)));
		assertTrue(call("browser/v3_personalguanzhulist.jsp", me, "&pageindex=1&pagenum=20&uid2=" + me, null).contains(star));

		Rect head = (Rect) field(user, "mHeaderRect");
		tap(list, head.exactCenterX(), head.exactCenterY());
		PersonPage person = next(PersonPage.class);
		XListView plist = person.getListView(0);
		waitFor("the profile", () -> plist.getItemCount() > 1);
		ButtonItem follow = (ButtonItem) plist.getItem(1);
		assertEquals("关注中", follow.getButton().getItemTitle(0));
		show(person, plist, follow);
		btn = follow.getButton().getItemRect(0);
		tap(plist, btn.exactCenterX(), btn.exactCenterY());
		waitFor("the unfollow", () -> "关注".equals(follow.getButton().getItemTitle(0)));
		assertFalse(call("browser/v3_personalguanzhulist.jsp", me, "&pageindex=1&pagenum=20&uid2=" + me, null).contains(star));
	}

	@Test
	public void profileDetailsOfAnotherUser() throws Exception {
		String me = register("ppl_viewer", "pw");
		String other = register("ppl_shown", "pw");
		call("browser/updateuserinfo", other, "", "<form><item id=\"nickname\"><![CDATA[Shown]]></item><item id=\"area\"><![CDATA[浙江 杭州]]></item>"
				+ "<item id=\"sex\"><![CDATA[女]]></item><item id=\"birthday\"><![CDATA[1990-05-06]]></item><item id=\"email\"><![CDATA[shown@example.org]]></item></form>");
		MainPage main = startAppAs(me);
		XListView list = searchUsers(main, "ppl_shown");
		UserItem user = (UserItem) item(list, "Shown");
		show(main, list, user);
		Rect head = (Rect) field(user, "mHeaderRect");
		tap(list, head.exactCenterX(), head.exactCenterY());
		PersonPage person = next(PersonPage.class);
		waitFor("the profile", () -> person.getListView(0).getItemCount() > 1);
		draw(person);
		titleButton(person, true);
		pick("查看资料");
		ModifyPersonInfoPage info = next(ModifyPersonInfoPage.class);
		XListView ilist = (XListView) field(info, "mListView");
		waitFor("the details", () -> ilist.getItemCount() > 2);
		String shown = describe(ilist);
		for (String row : new String[] { "mTitle=昵称: mValue=Shown", "mTitle=省份: mValue=浙江", "mTitle=城市: mValue=杭州",
				"mTitle=性别: mValue=女", "mTitle=出生日期: mValue=1990-05-06", "mTitle=邮箱: mValue=shown@example.org" })
			assertTrue(shown, shown.contains(row));
		assertEquals("read-only: no submit button", null, field(info, "mButtonItem"));
	}

	ModifyPersonInfoPage editProfile(MainPage main) throws Exception {
		pad(main, 1);
		XListView list = main.getListView(1, 0);
		tapItem(main, list, item(list, "编辑个人资料"));
		ModifyPersonInfoPage page = next(ModifyPersonInfoPage.class);
		XListView plist = (XListView) field(page, "mListView");
		waitFor("my details", () -> plist.getItemCount() > 2);
		return page;
	}

	/** Taps the edit area of a picker row (province, city, sex, birthday). */
	static void openPicker(ModifyPersonInfoPage page, XListView list, String row) throws Exception {
		OptionItem it = (OptionItem) item(list, row);
		show(page, list, it);
		tap(list, it.getEditRect().exactCenterX(), it.getEditRect().exactCenterY());
	}

	@Test
	public void editMyProfile() throws Exception {
		String me = register("ppl_editor", "pw");
		MainPage main = startAppAs(me);
		ModifyPersonInfoPage page = editProfile(main);
		XListView list = (XListView) field(page, "mListView");
		type(page, list, (OptionItem) item(list, "昵称:"), "Editor");
		openPicker(page, list, "省份:");
		pick("浙江");
		openPicker(page, list, "城市:");
		pick("杭州");
		openPicker(page, list, "性别:");
		pick("男");
		openPicker(page, list, "出生日期:");
		android.app.DatePickerDialog date = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		date.updateDate(1988, 1, 29);
		date.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		type(page, list, (OptionItem) item(list, "邮箱:"), "editor@example.org");
		tapItem(page, list, (ButtonItem) field(page, "mButtonItem"));
		waitFor("the reply", page::isFinishing);
		assertEquals("提交成功！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		String info = call("browser/viewuserinfo.jsp", me, "", null);
		for (String v : new String[] { "Editor", "浙江", "杭州", "男", "1988-02-29", "editor@example.org" })
			assertTrue(info, info.contains(v));
	}

	@Test
	public void editMyProfileWithAnEmailOfAnotherUserIsRefused() throws Exception {
		register("ppl_owner@example.org", "pw");
		String me = register("ppl_taker", "pw");
		ModifyPersonInfoPage page = editProfile(startAppAs(me));
		XListView list = (XListView) field(page, "mListView");
		type(page, list, (OptionItem) item(list, "邮箱:"), "ppl_owner@example.org");
		ButtonItem submit = (ButtonItem) field(page, "mButtonItem");
		tapItem(page, list, submit);
		waitFor("the reply", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("邮箱名称已被其他用户使用,请重新提交！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(false);
		assertFalse("the form can be sent again", submit.getLoadState());
		assertFalse(page.isFinishing());
		assertFalse(call("browser/viewuserinfo.jsp", me, "", null).contains("ppl_owner@example.org"));
	}
}
