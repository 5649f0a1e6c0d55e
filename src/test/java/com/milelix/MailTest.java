package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milelix.ui.control.XListView;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.PersonPage;
import com.milelix.ui.page.UploadPage;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Messages: read them, send a private message, delete one. */
public class MailTest extends PageTestCase {
	/** Side pad "消息": "关注中" what those I follow did, "我的" what was done to me, "私信" my private mail. */
	@Test
	public void readMessages() throws Exception {
		String me = newUser(), friend = newUser(), third = newUser();
		String pid = upload(me, "我的照片", 0xff336699);
		follow(me, friend);
		follow(friend, third);
		follow(friend, me);
		praise(friend, pid);
		comment(friend, pid, "拍得真好");
		mail(friend, me, "你好呀", 1);
		MainPage main = startAppAs(me);
		pad(main, 4);
		XListView caring = main.getListView(4, 0);
		waitFor("what those I follow did", () -> caring.getItemCount() > 0);
		String did = texts(caring);
		assertTrue(did, did.contains("给1套相册留言了") && did.contains("称赞了1套相册") && did.contains("关注了 p" + users + "_"));
		segment(main, 1);
		XListView mine = main.getListView(4, 1);
		waitFor("what was done to me", () -> describe(mine).contains("ButtonItem"));
		String done = texts(mine);
		assertTrue(done, done.contains("给照片留言了 mContent=拍得真好") && done.contains("称赞了照片") && done.contains("关注了你"));
		segment(main, 2);
		XListView mails = main.getListView(4, 2);
		waitFor("my mail", () -> describe(mails).contains("你好呀"));
		assertTrue(texts(mails), texts(mails).contains("mContent=[1张图]你好呀"));
	}

	/** On a user's page "发私信", a text, "发送": "发送成功", and the message is in their mail; no text, no message. */
	@Test
	public void sendAPrivateMessage() throws Exception {
		String me = newUser(), friend = newUser();
		follow(friend, me);
		MainPage main = startAppAs(me);
		pad(main, 4);
		segment(main, 1);
		XListView mine = main.getListView(4, 1);
		waitFor("what was done to me", () -> describe(mine).contains("关注了你"));
		tapItem(main, mine, mine.getItem(0));
		PersonPage person = next(PersonPage.class);
		XListView plist = find(person, XListView.class);
		waitFor("their page", () -> describe(plist).contains("给该用户发私信"));
		tapRect(person, plist, item(plist, "给该用户发私信"), "mBtnRect");
		UploadPage send = next(UploadPage.class);
		titleButton(send, true);
		assertEquals("请输入私信内容", ShadowToast.getTextOfLatestToast());
		assertFalse(send.isFinishing());
		XListView form = (XListView) field(send, "mListView");
		type(send, form, (OptionItem) field(send, "mOptionTitle"), "周末一起去爬山吗");
		titleButton(send, true);
		waitFor("the message to be sent", () -> send.isFinishing());
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(call("browser/sys_mail_recv.jsp", friend, "&pageindex=1&pagenum=20", null).contains("周末一起去爬山吗"));
	}

	/** "私信", a message, "删除": the row goes, the empty inbox says so, and the server no longer has it. */
	@Test
	public void deleteAPrivateMessage() throws Exception {
		String me = newUser(), friend = newUser();
		mail(friend, me, "第一封", 0);
		MainPage main = startAppAs(me);
		pad(main, 4);
		segment(main, 2);
		XListView mails = main.getListView(4, 2);
		waitFor("my mail", () -> describe(mails).contains("第一封"));
		tapItem(main, mails, item(mails, "第一封"));
		pick("删除");
		waitFor("the row to go", () -> !describe(mails).contains("第一封"));
		assertEquals("StaticItem mText=目前你还没有邮件\nButtonItem\n", texts(mails));
		assertFalse(call("browser/sys_mail_recv.jsp", me, "&pageindex=1&pagenum=20", null).contains("<mail>"));
	}
}
