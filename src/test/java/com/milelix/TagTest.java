package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.milelix.ui.control.XListView;
import com.milelix.ui.page.ActiveMediaPage;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.item.BaseItem;
import com.milelix.ui.page.GetClassPage;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.SetClassNamePage;
import com.milelix.ui.page.UploadPage;
import com.milelix.ui.page.SearchClassPage;
import com.milelix.ui.page.SearchPage;

import java.net.URLEncoder;

import org.junit.Test;

/** Tags: browse tags and a tag's photos, search tags, tag an upload. */
public class TagTest extends PageTestCase {
	/** Side pad "标签" lists the tags; one opens with its photos, newest ("纵向") and as a grid ("横向"). */
	@Test
	public void tagsAndATagsPhotos() throws Exception {
		String other = newUser(), tag = "古镇" + users;
		upload(other, "石桥", "", tag);
		upload(other, "老街", "", tag);
		MainPage main = startAppAs(newUser());
		pad(main, 2);
		XListView list = main.getListView(2, 0);
		waitFor("the tags", () -> describe(list).contains(tag));
		tapRect(main, list, item(list, tag), "mRect1");
		ActiveMediaPage page = next(ActiveMediaPage.class);
		XListView media = page.getListView(0);
		waitFor("the tag's photos", () -> captions(media).equals("老街\n石桥\n"));
		segment(page, 1);
		XListView grid = page.getListView(1);
		waitFor("the grid", () -> describe(grid).contains("ImgListItem"));
		assertEquals(2, ((java.util.List<?>) field(grid.getItem(0), "mImgList")).size());
	}

	/** On "标签" the title bar's "搜索" → "搜索标签"; a name and "搜索" list the matching tags; one opens. */
	@Test
	public void searchTags() throws Exception {
		String other = newUser(), tag = "湖光" + users;
		upload(other, "湖面", "", tag);
		upload(other, "山色", "", "山色" + users);
		MainPage main = startAppAs(newUser());
		pad(main, 2);
		titleButton(main, false);
		SearchPage search = next(SearchPage.class);
		XListView slist = find(search, XListView.class);
		tapItem(search, slist, item(slist, "搜索标签"));
		SearchClassPage page = next(SearchClassPage.class);
		XListView list = find(page, XListView.class);
		OptionItem input = (OptionItem) field(page, "mItem");
		type(page, list, input, "湖光");
		tapRect(page, list, input, "mButtonRect");
		waitFor("the matching tags", () -> describe(list).contains("OptionItem mTitle="));
		assertEquals("WhiteSpaceItem\nOptionItem mDefault=输入标签名 mValue=湖光 mRightButton=搜索\nWhiteSpaceItem\nOptionItem mTitle="
				+ tag + "\nButtonItem\n", describe(list));
		tapItem(page, list, item(list, tag));
		ActiveMediaPage tagPage = next(ActiveMediaPage.class);
		XListView media = tagPage.getListView(0);
		waitFor("the tag's photos", () -> captions(media).equals("湖面\n"));
	}

	/**
	 * A photo on its way to upload: "加标签" → "自定义标签" → a new tag name, "添加": the tag row shows it, and
	 * the uploaded photo is in that tag.
	 */
	@Test
	public void tagAnUpload() throws Exception {
		PhotoPipelineTest photos = new PhotoPipelineTest();
		MainPage main = startAppAs(newUser());
		pick(camera(main));
		UploadPage upload = photos.captioned("渡口");
		XListView form = (XListView) field(upload, "mListView");
		OptionItem tagRow = (OptionItem) field(upload, "mClassOption");
		assertEquals("加标签", tagRow.getTitle());
		tapItem(upload, form, tagRow);
		GetClassPage picker = next(GetClassPage.class);
		XListView tags = find(picker, XListView.class);
		waitFor("the tags", () -> describe(tags).contains("ButtonItem"));
		tapItem(picker, tags, item(tags, "自定义标签"));
		SetClassNamePage naming = next(SetClassNamePage.class);
		XListView nform = find(naming, XListView.class);
		String tag = "新渡" + users;
		type(naming, nform, (OptionItem) field(naming, "mClassNameItem"), tag);
		tapRect(naming, nform, (BaseItem) field(naming, "mButtonItem"), "mBtnRect");
		waitFor("the new tag", () -> naming.isFinishing());
		returnResult(picker, naming);
		assertTrue(picker.isFinishing());
		returnResult(upload, picker);
		assertEquals(tag, tagRow.getTitle());
		titleButton(upload, true);
		waitFor("the photo in the tag", () -> call("browser/getclassmedialist.jsp", "", "&sort=1&class=" + URLEncoder.encode(tag, "UTF-8"), null)
				.contains("渡口"));
	}
}
