package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.milelix.ui.control.XListView;
import com.milelix.ui.item.ButtonItem;
import com.milelix.ui.item.CommentItem;
import com.milelix.ui.item.ImageBookItem;
import com.milelix.ui.item.ImgListItem;
import com.milelix.ui.item.PersonItem;
import com.milelix.ui.item.TitleItem;
import com.milelix.ui.page.GoodPhotoPage;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.MediaPage;
import com.milelix.ui.page.MsgPage;
import com.milelix.ui.page.PersonPage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The lists and pages that show photos. */
public class MediaTest extends MediaTestCase {
	static List<String> pids(ImgListItem grid) throws Exception {
		List<String> out = new ArrayList<>();
		for (Object cell : (List<?>) field(grid, "mImgList"))
			out.add((String) field(cell, "pid"));
		return out;
	}

	static Rect cell(ImgListItem grid, int i) throws Exception {
		return (Rect) field(((List<?>) field(grid, "mImgList")).get(i), "rect");
	}

	@Test
	public void followingFeedShowsTheSetsOfFollowedUsers() throws Exception {
		String me = newUser(), friend = newUser();
		follow(me, friend);
		upload(friend, "海边的日落", 0xffff0000, 0xff0000ff);
		MainPage main = startAppAs(me);
		XListView feed = shown(main, main.getListView(7, 0), 3);
		CommentItem card = (CommentItem) feed.getItem(2);
		assertEquals(friend, data(card).uid);
		assertEquals(data(card).nickName, field(feed.getItem(0), "mNickName"));
		assertEquals("海边的日落", data(card).mediacontent);
		ImageBookItem book = (ImageBookItem) feed.getItem(1);
		assertEquals(2, ((List<?>) field(book, "mImageList")).size());
		assertEquals("the first picture, red", 0xff, (centre(picture(main, book)) >> 16) & 0xff, 8);
	}

	@Test
	public void feedLoadsTheNextTwentyAfterTheLastShownAndRefreshStartsOver() throws Exception {
		String me = newUser(), friend = newUser();
		follow(me, friend);
		for (int i = 1; i <= 21; i++)
			upload(friend, "第" + i + "张", 0xff00ff00);
		MainPage main = startAppAs(me);
		XListView feed = shown(main, main.getListView(7, 0), 62);
		ButtonItem more = (ButtonItem) feed.getItem(61);
		assertEquals("加载更多...", text(more));
		Rect r = scrollTo(main, feed, () -> new Rect(0, more.getTop(), 1, more.getTop() + more.getHeight()));
		tap(feed, feed.getWidth() / 2, r.centerY());
		waitFor("the next page", () -> feed.getItemCount() == 66);
		assertEquals("第1张", data((CommentItem) feed.getItem(63)).mediacontent);
		assertEquals("已经加载全部", text((ButtonItem) feed.getItem(65)));

		pullToRefresh(main, feed);
		waitFor("the first page again", () -> feed.getItemCount() == 62);
		assertEquals("第21张", data((CommentItem) feed.getItem(2)).mediacontent);
		assertEquals("加载更多...", text((ButtonItem) feed.getItem(61)));
	}

	@Test
	public void hotGridRanksByPraiseAndRefreshAddsNewPhotosInNewRows() throws Exception {
		String me = newUser(), owner = newUser();
		String plain = upload(owner, "普通", 0xff00ff00), hot = upload(owner, "热门", 0xffff0000);
		for (int i = 0; i < 5; i++)
			praise(newUser(), hot);
		MainPage main = startAppAs(me);
		shown(main, main.getListView(7, 0), 1);
		segment(main, 1);
		XListView list = shown(main, main.getListView(7, 1), 1);
		ImgListItem grid = (ImgListItem) list.getItem(0);
		waitFor("the thumbnails", () -> grid.isAllCompleted() && pids(grid).size() > 0);
		int at = pids(grid).indexOf(hot), plainAt = pids(grid).indexOf(plain);
		assertTrue("the praised photo comes first", at >= 0 && (plainAt < 0 || at < plainAt));

		for (int i = 0; i < 3; i++)
			upload(owner, "新" + i, 0xff0000ff);
		String hotList = call("browser/v3_photomain.jsp", me, "", null);
		titleButton(main, true);
		waitFor("the refilled grid", () -> {
			draw(main);
			return pids(grid).size() == hotList.split("<img ").length - 1 && grid.isAllCompleted();
		});
		int last = pids(grid).size() - 1;
		assertEquals(hotList.replaceAll(".*pid=\"([0-9]+)\"/></imagelist>.*", "$1"), pids(grid).get(last));
		Rect r = scrollTo(main, list, () -> cell(grid, last));
		tap(list, r.exactCenterX(), r.exactCenterY());
		assertEquals(pids(grid).get(last), next(MediaPage.class).getIntent().getStringExtra("pid"));

		call("browser/v3_deletearticle.jsp", owner, "&pid=" + plain, null);
		int left = call("browser/v3_photomain.jsp", me, "", null).split("<img ").length - 1;
		titleButton(main, true);
		waitFor("the refresh", () -> {
			draw(main);
			return !main.getDataInfo(7, 1).refreshFlag && grid.isAllCompleted();
		});
		assertEquals("cells after a photo was deleted", left, pids(grid).size());
	}

	@Test
	public void onePhotoSetShowsItsPicturesAndLeadsToItsOwner() throws Exception {
		String me = newUser(), owner = newUser();
		String pid = upload(owner, "山顶", 0xff00ff00, 0xffff0000);
		for (int i = 0; i < 5; i++)
			praise(newUser(), pid);
		comment(owner, pid, "早上六点");
		MainPage main = startAppAs(me);
		shown(main, main.getListView(7, 0), 1);
		segment(main, 1);
		XListView list = shown(main, main.getListView(7, 1), 1);
		ImgListItem grid = (ImgListItem) list.getItem(0);
		Rect r = scrollTo(main, list, () -> cell(grid, pids(grid).indexOf(pid)));
		tap(list, r.exactCenterX(), r.exactCenterY());

		MediaPage page = next(MediaPage.class);
		XListView rows = shown(page, find(page, XListView.class), 3);
		TitleItem title = (TitleItem) rows.getItem(0);
		CommentItem card = (CommentItem) rows.getItem(2);
		assertEquals("山顶", data(card).mediacontent);
		assertEquals(5, data(card).zanCount);
		assertEquals("早上六点", data(card).commItemList.get(0).commContent);
		assertEquals(2, ((List<?>) field(rows.getItem(1), "mImageList")).size());
		assertEquals("the first picture, green", 0xff, (centre(picture(page, (ImageBookItem) rows.getItem(1))) >> 8) & 0xff, 8);

		tapRect(rows, title, "mHeaderRect");
		PersonPage person = next(PersonPage.class);
		assertEquals(owner, person.getIntent().getStringExtra("uid"));
		XListView room = shown(person, person.getListView(0), 5);
		assertEquals(data(card).nickName, field(room.getItem(0), "mNickName"));
		assertEquals("您还没有关注该用户", field(room.getItem(1), "mTipStr"));
		assertEquals(List.of(pid), pids((ImgListItem) room.getItem(4)));
	}

	@Test
	public void myPageShowsMyPhotosAsAGridAndAsSets() throws Exception {
		String me = newUser();
		String first = upload(me, "一", 0xff00ff00), second = upload(me, "二", 0xff0000ff);
		MainPage main = startAppAs(me);
		shown(main, main.getListView(7, 0), 1);
		pad(main, 0);
		XListView grid = shown(main, main.getListView(0, 0), 2);
		assertEquals(2, field(grid.getItem(0), "mPicCount"));
		assertEquals(List.of(second, first), pids((ImgListItem) grid.getItem(1)));

		segment(main, 1);
		XListView sets = shown(main, main.getListView(0, 1), 7);
		assertTrue(sets.getItem(0) instanceof PersonItem);
		assertEquals("二", data((CommentItem) sets.getItem(3)).mediacontent);
		assertEquals("一", data((CommentItem) sets.getItem(6)).mediacontent);
	}

	@Test
	public void photosIPraisedAndPhotosICommentedOn() throws Exception {
		String me = newUser(), other = newUser();
		String praised = upload(other, "赞过的", 0xffff0000), commented = upload(other, "留过言的", 0xff00ffff);
		praise(me, praised);
		comment(me, commented, "不错");
		MainPage main = startAppAs(me);
		shown(main, main.getListView(7, 0), 1);
		pad(main, 1);
		XListView menu = main.getListView(1, 0);
		tapItem(main, menu, item(menu, "您称赞过的照片"));
		GoodPhotoPage good = next(GoodPhotoPage.class);
		assertEquals(List.of(praised), pids((ImgListItem) shown(good, good.getListView(0), 1).getItem(0)));
		segment(good, 1);
		XListView sets = shown(good, good.getListView(1), 3);
		assertEquals("赞过的", data((CommentItem) sets.getItem(2)).mediacontent);
		assertTrue("shown as praised", data((CommentItem) sets.getItem(2)).zhanFlag);
		back(good);

		tapItem(main, menu, item(menu, "您留言过的照片"));
		MsgPage msg = next(MsgPage.class);
		assertEquals(List.of(commented), pids((ImgListItem) shown(msg, find(msg, XListView.class), 1).getItem(0)));
	}
}
