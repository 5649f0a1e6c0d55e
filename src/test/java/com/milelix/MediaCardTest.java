package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.milelix.data.XData;
import com.milelix.ui.control.XListView;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.CommentItem;
import com.milelix.ui.item.ImageBookItem;
import com.milelix.ui.item.MailItem;
import com.milelix.ui.item.XButton;
import com.milelix.ui.page.CommentListPage;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.SetBlogsPage;
import com.milelix.util.XGlobalData;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The media card's buttons and menus, on the following feed. */
public class MediaCardTest extends MediaTestCase {
	MainPage main;
	XListView feed;
	String me, friend, pid;

	/** Setup: I follow a friend who has just published a set. */
	void friendsPhoto(String caption) throws Exception {
		me = newUser();
		friend = newUser();
		follow(me, friend);
		pid = upload(friend, caption, 0xffffff00);
	}

	/** Starts the app as the user and returns the card of the newest set in the following feed. */
	CommentItem card(String uid) throws Exception {
		main = startAppAs(uid);
		feed = shown(main, main.getListView(7, 0), 3);
		return (CommentItem) feed.getItem(2);
	}

	/** Waits for the answer of a card's request (its toast, or its effect on the card), then draws. */
	void await(String what, Callable<Boolean> done) throws Exception {
		waitFor(what, () -> {
			draw(main);
			return done.call();
		});
		draw(main);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void praiseAndTakeThePraiseBack() throws Exception {
		friendsPhoto("花");
		CommentItem card = card(me);
		tapRect(feed, card, "rcBtnZan");
		await("the praise", () -> data(card).zhanFlag);
		assertEquals(1, data(card).zanCount);
		assertTrue(media(pid).contains("<zancount>1</zancount>"));
		assertFalse("the 说赞 row is shown", ((Rect) field(card, "rcZan")).isEmpty());

		tapRect(feed, card, "rcBtnZan");
		await("the praise taken back", () -> !data(card).zhanFlag);
		assertEquals(0, data(card).zanCount);
		assertTrue(media(pid).contains("<zancount>0</zancount>"));
	}

	@Test
	public void commentAndReplyToAComment() throws Exception {
		friendsPhoto("花");
		comment(friend, pid, "先来");
		CommentItem card = card(me);
		List<XData.XDataCommentItem> lines = data(card).commItemList;
		tapRect(feed, card, "rcBtnComment");
		type("好看");
		await("the comment", () -> lines.size() == 2);
		assertEquals(XGlobalData.sNickName, lines.get(1).commNick);
		assertEquals("好看", lines.get(1).commContent);
		assertEquals(2, data(card).pingLunCount);
		assertTrue(media(pid).contains("好看"));

		String nick = lines.get(0).commNick;
		Rect first = (Rect) ((List<?>) field(card, "commentRect")).get(0);
		tap(feed, first.exactCenterX(), first.exactCenterY());
		pick("回复 " + nick);
		type("谢谢");
		await("the reply", () -> lines.size() == 3);
		assertEquals("回复@" + nick + ":谢谢", lines.get(2).commContent);
		assertTrue("the friend is told", call("browser/v3_dynamicmain.jsp", friend, "&pageindex=1&pagenum=20", null)
				.contains("回复@" + nick + ":谢谢"));

		for (String text : new String[] { "第四", "第五" }) {
			tapRect(feed, card, "rcBtnComment");
			type(text);
			await("the comment " + text, () -> text.equals(lines.get(lines.size() - 1).commContent));
		}
		assertEquals("five comments show, none behind a \"view all\" row", 5, ((List<?>) field(card, "commentRect")).size());
		assertEquals("先来", lines.get(0).commContent);
	}

	@Test
	public void readAllCommentsAndDeleteOneOnMyPhoto() throws Exception {
		me = newUser();
		friend = newUser();
		pid = upload(me, "我的", 0xff0000ff);
		for (int i = 1; i <= 6; i++)
			comment(friend, pid, "留言" + i);
		CommentItem card = card(me);
		tapRect(feed, card, "rcAllComment");
		CommentListPage all = next(CommentListPage.class);
		XListView list = shown(all, find(all, XListView.class), 7);
		for (int i = 0; i < 6; i++)
			assertEquals("留言" + (i + 1), field(list.getItem(i), "mContent"));
		assertEquals(MailItem.enMsgItemType.MIT_MSG, field(list.getItem(0), "mType"));
		back(all);

		draw(main);
		tapRect(feed, card, "rcBtnMore");
		pick("管理留言");
		CommentListPage manage = next(CommentListPage.class);
		XListView rows = shown(manage, find(manage, XListView.class), 7);
		MailItem first = (MailItem) rows.getItem(0);
		Rect delete = ((XButton) field(first, "xBtnDelete")).getItemRect(0);
		tap(rows, delete.exactCenterX(), delete.exactCenterY());
		waitFor("the row removed", () -> rows.indexOfItem(first) < 0);
		assertEquals("留言2", field(rows.getItem(0), "mContent"));
		String left = call("browser/v3_articlecommentlist.jsp", me, "&pid=" + pid + "&pageindex=1&pagenum=20", null);
		assertFalse(left.contains("留言1"));
		assertTrue(left.contains("留言6"));
	}

	@Test
	public void allCommentsComeInPagesOfTwentyEachLoadedOnce() throws Exception {
		me = newUser();
		pid = upload(me, "热闹", 0xff0000ff);
		for (int i = 1; i <= 23; i++)
			comment(newUser(), pid, "留言" + i);
		CommentItem card = card(me);
		tapRect(feed, card, "rcAllComment");
		CommentListPage all = next(CommentListPage.class);
		XListView list = shown(all, find(all, XListView.class), 21);
		assertEquals("加载更多...", text((ButtonItem) list.getItem(20)));
		tapItem(all, list, list.getItem(20));
		waitFor("the rest", () -> list.getItemCount() == 24);
		ButtonItem end = (ButtonItem) list.getItem(23);
		assertEquals("已经加载全部", text(end));
		tapItem(all, list, end);
		waitFor("the answer", () -> list.indexOfItem(end) < 0);
		assertEquals(24, list.getItemCount());
		assertEquals("留言23", field(list.getItem(22), "mContent"));
	}

	@Test
	public void reportSomeoneElsesPhoto() throws Exception {
		friendsPhoto("广告");
		CommentItem card = card(me);
		tapRect(feed, card, "rcBtnMore");
		assertFalse("no delete on someone else's photo", menu().contains("删　除") || menu().contains("管理留言"));
		pick("举　报");
		type("垃圾广告");
		await("the report", () -> "举报成功!".equals(toast()));
		assertTrue(server.records("report").contains(me + " " + pid + " 垃圾广告"));
	}

	@Test
	public void deleteMyPhoto() throws Exception {
		me = newUser();
		pid = upload(me, "删掉", 0xff0000ff);
		CommentItem card = card(me);
		int rows = feed.getItemCount();
		tapRect(feed, card, "rcBtnMore");
		assertFalse("no report on my own photo", menu().contains("举　报"));
		pick("删　除");
		assertEquals("您确定要删除这套图片吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		answer(true);
		await("the set removed", () -> feed.indexOfItem(card) < 0);
		assertEquals(rows - 3, feed.getItemCount());
		assertFalse(media(pid).contains("<media>"));
	}

	@Test
	public void shareBySmsToLinkedNetworksAndToTheMessenger() throws Exception {
		friendsPhoto("分享");
		String first = call("browser/v3_sinaauthfirst.jsp", me, "&callbackurl=http%3A%2F%2Fcb.example%2F%3Fs%3D1", null);
		call("browser/v3_sinaweiboauthsecond.jsp", me, "&type=0&token=" + first.replaceAll("(?s).*?token=(\\w+).*", "$1"), null);
		CommentItem card = card(me);
		String link = XGlobalData.service + "selectmedia.jsp?meid=" + pid;

		tapRect(feed, card, "rcBtnMore");
		pick("短信给好友");
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").endsWith(link));

		tapRect(feed, card, "rcBtnMore");
		pick("分享到微博");
		await("the share", () -> "照片已经分享到微博!".equals(toast()));
		assertTrue(server.records("share").stream().anyMatch(r -> r.startsWith(me + " sina ") && r.endsWith(" " + pid)));

		picture(main, (ImageBookItem) feed.getItem(1));
		tapRect(feed, card, "rcBtnMore");
		pick("分享到微信");
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(WXAPIFactory.sentReqs.size() - 1);
		assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("分享一张图兜的照片", req.message.title);
		Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
		assertEquals(150, thumb.getWidth());
		assertEquals("the thumbnail is the photo, yellow", 0xff, (centre(thumb) >> 8) & 0xff, 8);
	}

	@Test
	public void sharingToLinkedNetworksWithNoneLinkedOpensTheSettings() throws Exception {
		friendsPhoto("分享");
		CommentItem card = card(me);
		int shares = server.records("share").size();
		tapRect(feed, card, "rcBtnMore");
		pick("分享到微博");
		assertEquals(SetBlogsPage.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals(shares, server.records("share").size());
	}

	@Test
	public void actionsOnAPhotoDeletedMeanwhileFailVisibly() throws Exception {
		friendsPhoto("马上删除");
		CommentItem card = card(me);
		call("browser/v3_deletearticle.jsp", friend, "&pid=" + pid, null);

		tapRect(feed, card, "rcBtnZan");
		await("the praise failing", () -> "赞失败".equals(toast()));
		assertFalse(data(card).zhanFlag);
		assertEquals(0, data(card).zanCount);

		tapRect(feed, card, "rcBtnComment");
		type("好看");
		await("the comment failing", () -> "评论失败".equals(toast()));
		assertEquals(0, data(card).commItemList.size());

		tapRect(feed, card, "rcBtnMore");
		pick("举　报");
		type("广告");
		await("the report failing", () -> "举报失败".equals(toast()));
	}
}
