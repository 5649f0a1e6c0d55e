package com.milelix;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.milelix.activity.MainActivity;
import com.milelix.activity.StartImageActivity;
import com.milelix.activity.wxapi.WXEntryActivity;
import com.milelix.ui.control.XListView;
import com.milelix.ui.page.MainPage;
import com.milelix.util.XGlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (README): the app from its launcher activity through the guide pages to MainPage, against the
 * replacement server; prints what MainPage shows and writes target/mainpage.png.
 */
public class StartTest extends AppTestCase {
	@Test
	public void firstRunReachesMainPageWithTheFirstConnectionAnswered() throws Exception {
		MainPage main = startApp(true);
		assertSame(main, MainActivity.main.getMainPage());
		assertTrue("a guest uid was handed out", XGlobalData.uid.matches("[0-9]+"));
		draw(main);
		XListView list = XListView.sCurrentListView;
		waitFor("the home feed", () -> list.getItemCount() > 0);
		screenshot(main, "mainpage");
		System.out.println("MainPage, guest uid " + XGlobalData.uid + ", shows:\n" + describe(list) + "and the dialog: "
				+ shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aRequestFromTheMessengerOpensTheApp() throws Exception {
		Intent fromMessenger = new Intent().putExtra("_wxapi_command_type", 4);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromMessenger).setup().get();
		assertTrue(entry.isFinishing());
		next(MainActivity.class);
		next(StartImageActivity.class);
	}
}
