package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.milelix.task.XTask;
import com.milelix.ui.control.XListView;
import com.milelix.ui.item.BaseItem;
import com.milelix.ui.item.OptionItem;
import com.milelix.ui.page.AboutPage;
import com.milelix.ui.page.MainPage;
import com.milelix.ui.page.RecordFeedBackPage;
import com.milelix.ui.page.UserAgreemnetPage;
import com.milelix.util.XGlobalData;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings tab's own pages and links, the booking tab and the update offer. */
public class MiscPagesTest extends AppTestCase {
	/** Taps a row of the settings tab (side pad "设置"). */
	static void settingsRow(MainPage main, String row) throws Exception {
		pad(main, 1);
		tapItem(main, main.getListView(1, 0), item(main.getListView(1, 0), row));
	}

	/** Taps a settings row as a new signed-in user; returns what the app started. */
	Intent settingsRow(String user, String row) throws Exception {
		settingsRow(startAppAs(register(user, "pw")), row);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void assertShowsTheServersText(Activity page, String endpoint) throws Exception {
		XListView list = (XListView) field(page, "mListView");
		waitFor("the text", () -> list.getItemCount() > 0);
		String text = call(endpoint, XGlobalData.uid, "", null).replaceAll("(?s).*<content>(?:<!\\[CDATA\\[)?(.{10}).*", "$1");
		assertTrue(describe(list), describe(list).contains(text));
	}

	@Test
	public void aboutPageShowsTheServersText() throws Exception {
		MainPage main = startAppAs(register("misc_about", "pw"));
		pad(main, 1);
		titleButton(main, true);
		assertShowsTheServersText(next(AboutPage.class), "browser/about.jsp");
	}

	@Test
	public void agreementPageShowsTheServersText() throws Exception {
		MainPage main = startAppAs(register("misc_agree", "pw"));
		settingsRow(main, "用户协议");
		assertShowsTheServersText(next(UserAgreemnetPage.class), "browser/agreement.jsp");
	}

	@Test
	public void feedbackIsSentOnceWritten() throws Exception {
		String uid = register("misc_feedback", "pw");
		MainPage main = startAppAs(uid);
		settingsRow(main, "意见反馈");
		RecordFeedBackPage page = next(RecordFeedBackPage.class);
		XListView list = (XListView) field(page, "mListView");
		BaseItem send = (BaseItem) field(page, "mButtonItem");
		tapItem(page, list, send);
		AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请填写内容后发送！", shadowOf(empty).getMessage().toString());
		answer(false);
		type(page, list, (OptionItem) item(list, "意见"), "请加上夜景滤镜");
		tapItem(page, list, send);
		waitFor("the reply", () -> ShadowAlertDialog.getLatestAlertDialog() != empty);
		assertEquals("发送成功！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(Arrays.asList(uid + " 请加上夜景滤镜"),
				server.records("feedback").stream().filter(r -> r.startsWith(uid + " ")).collect(java.util.stream.Collectors.toList()));
	}

	@Test
	public void inviteOpensTheSmsComposerWithTheUserName() throws Exception {
		Intent sms = settingsRow("misc_invite", "邀请好友");
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains("我的用户名:misc_invite"));
	}

	@Test
	public void marketRowOpensTheBrowser() throws Exception {
		Intent view = settingsRow("misc_market", "腾讯应用宝");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString(), view.getDataString().startsWith("http://a.wap.myapp.com/"));
	}

	@Test
	public void bookingTabLoadsTheServersPage() throws Exception {
		MainPage main = startApp(false);
		pad(main, 3);
		String url = shadowOf(main.getListView(3, 0)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.url() + "browser/getthirdservice.jsp?") && url.contains("uid=" + XGlobalData.uid));
		String page = new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("酒店/机票预订"));
	}

	@Test
	public void acceptedUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
		byte[] apk = "PK\3\4 new version".getBytes();
		server.setUpdate("9.9", "夜景滤镜", apk);
		Intent install;
		try {
			startApp(false);
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现新版本,新增功能:夜景滤镜,是否升级?", shadowOf(offer).getMessage().toString());
			install = exitsWith(() -> answer(true));
		} finally {
			server.setUpdate(null, null, null);
		}
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	@Test
	public void anUpdateThatFailedToDownloadIsNotOfferedAgain() throws Exception {
		byte[] apk = "PK\3\4 new version".getBytes();
		server.setUpdate("9.9", "夜景滤镜", apk);
		try {
			MainPage main = startApp(false);
			// the file is gone by the time the app asks for it
			server.setUpdate(null, null, null);
			answer(true);
			waitFor("the failed download", () -> "访问失败,请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
			server.setUpdate("9.9", "夜景滤镜", apk);
			titleButton(main, true);
			assertEquals("the first connection is not redone", 2, XTask.firsttaskstate);
			waitFor("the refresh", () -> !main.getDataInfo(7, 0).refreshFlag);
			assertFalse("no second offer", ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			server.setUpdate(null, null, null);
		}
	}
}
