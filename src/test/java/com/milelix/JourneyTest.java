package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.milelix.ui.control.XListView;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.page.CreateTravalPage;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.MyTravalPage;
import com.milelix.ui.page.PersonPage;
import com.milelix.ui.page.TravalMediaPage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Travel journeys: everybody's, a user's, create, view and delete. */
public class JourneyTest extends PageTestCase {
	/** Home "游迹" lists journeys; one opens with its photos; its owner's "游迹" lists all of theirs. */
	@Test
	public void allJourneysOpenAJourneyAndItsOwnersJourneys() throws Exception {
		String other = newUser(), tid = trip(other, "海岛行");
		upload(other, "沙滩", tid, "");
		trip(other, "雪山行");
		MainPage main = startAppAs(newUser());
		segment(main, 2);
		XListView list = main.getListView(7, 2);
		waitFor("the journeys", () -> describe(list).contains("海岛行"));
		tapRect(main, list, item(list, "海岛行"), "mRect1");
		TravalMediaPage page = next(TravalMediaPage.class);
		XListView media = page.getListView(0);
		waitFor("the journey's photos", () -> captions(media).equals("沙滩\n"));
		assertTrue(describe(media).startsWith("TravelHeaderItem mTitle=海岛行 mDetail=about 海岛行"));
		assertEquals("someone else's journey offers no delete", "刷新", ((TravalMediaPage.TabInfo) field(page, "mTab")).rightStr);

		tapRect(page, media, media.getItem(0), "mHeaderRect");
		PersonPage person = next(PersonPage.class);
		XListView plist = find(person, XListView.class);
		waitFor("the owner's page", () -> describe(plist).contains("查看Ta的游迹"));
		tapRect(person, plist, item(plist, "查看Ta的游迹"), "mBtnRect");
		MyTravalPage theirs = next(MyTravalPage.class);
		XListView tlist = theirs.getListView(0);
		waitFor("their journeys", () -> describe(tlist).contains("海岛行"));
		assertTrue(describe(tlist).startsWith("DBImageItem mTitle=雪山行"));
		assertEquals("Ta的游迹", field(field(theirs, "mTitleBar"), "strTitle"));
	}

	/** Starts the app signed in and opens my journeys with the bottom bar's right button. */
	MyTravalPage myJourneys(String me, String shown) throws Exception {
		bottom(startAppAs(me), "rightRect");
		MyTravalPage mine = next(MyTravalPage.class);
		waitFor("my journeys", () -> describe(mine.getListView(0)).contains(shown));
		return mine;
	}

	/**
	 * The journey button, "添加", a title and a description, "提交": my list shows the new journey. Without a
	 * title "提交" is refused.
	 */
	@Test
	public void createAJourney() throws Exception {
		String me = newUser();
		MyTravalPage mine = myJourneys(me, "添加");
		XListView list = mine.getListView(0);
		tapRect(mine, list, item(list, "添加"), "mRect1");
		CreateTravalPage create = next(CreateTravalPage.class);
		XListView form = (XListView) field(create, "mListView");
		type(create, form, (OptionItem) field(create, "mTravalContentItem"), "三天两夜");
		titleButton(create, true);
		assertEquals("游迹标题不能为空！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(create.isFinishing());
		type(create, form, (OptionItem) field(create, "mTravalTitleItem"), "古城游");
		titleButton(create, true);
		waitFor("the journey to be made", () -> create.isFinishing());
		returnResult(mine, create);
		waitFor("the new journey", () -> describe(list).contains("mTitle1=古城游"));
		assertTrue(call("browser/getusertravellist.jsp", me, "&pageindex=1&pagenum=20", null).contains("古城游"));
	}

	/** A journey named at length opens; its title bar draws the whole name on one line. */
	@Test
	public void aJourneyWithALongNameOpens() throws Exception {
		String me = newUser(), name = "长".repeat(300);
		trip(me, name);
		MyTravalPage mine = myJourneys(me, name);
		XListView list = mine.getListView(0);
		tapRect(mine, list, item(list, name), "mRect2");
		TravalMediaPage page = next(TravalMediaPage.class);
		draw(page);
		assertEquals(name, field(field(page, "mTitleBar"), "strTitle"));
	}

	/** My journey opens with its photos; "选项" → "删  除" → "是" closes it and my list reloads without it. */
	@Test
	public void viewAndDeleteMyJourney() throws Exception {
		String me = newUser(), tid = trip(me, "江南行");
		upload(me, "小桥", tid, "");
		MyTravalPage mine = myJourneys(me, "江南行");
		XListView list = mine.getListView(0);
		tapRect(mine, list, item(list, "江南行"), "mRect2");
		TravalMediaPage page = next(TravalMediaPage.class);
		XListView media = page.getListView(0);
		waitFor("the journey's photos", () -> captions(media).equals("小桥\n"));
		titleButton(page, true);
		pick("删  除");
		answer(true);
		waitFor("the journey to be deleted", () -> page.isFinishing());
		returnResult(mine, page);
		waitFor("my list without it", () -> describe(list).equals("DBImageItem mTitle=添加\nPageFooter\nButtonItem\n"));
		assertFalse(call("browser/getusertravellist.jsp", me, "&pageindex=1&pagenum=20", null).contains("江南行"));
	}
}
