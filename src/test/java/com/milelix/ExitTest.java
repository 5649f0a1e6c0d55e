package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.milelix.ui.page.MainPage;
import com.milelix.util.Util;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Back on MainPage asks whether to exit; with the box ticked the cache folder is emptied first. */
public class ExitTest extends AppTestCase {
	@Test
	public void exitWithTheBoxTickedEmptiesTheCacheFolder() throws Exception {
		MainPage main = startApp(false);
		File cached = new File(Util.getTempPath(), "cached.dat");
		assertTrue(cached.createNewFile());
		back(main);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否退出图兜?", shadowOf(dlg).getMessage().toString());
		find(dlg.getWindow().getDecorView(), CheckBox.class).setChecked(true);
		exitsWith(() -> dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		assertFalse("the cache folder was emptied", cached.exists());
		assertTrue(main.isFinishing());
	}
}
