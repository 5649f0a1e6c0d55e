package com.milelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.milelix.image.XImage;
import com.milelix.image.XXPImage;
import com.milelix.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import org.junit.Test;

/** The rules the photo jobs rest on: JPEG and XXP written and read back through XImage and the native library. */
public class ImageLibraryTest extends AppTestCase {
	static Bitmap picture() {
		Bitmap bmp = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.rgb(200, 40, 40));
		for (int x = 60; x < 120; x++)
			for (int y = 0; y < 80; y++)
				bmp.setPixel(x, y, Color.rgb(30, 90, 220));
		return bmp;
	}

	static void assertNear(int expected, int actual) {
		for (int shift = 0; shift <= 16; shift += 8)
			assertTrue(Integer.toHexString(actual) + " near " + Integer.toHexString(expected),
					Math.abs(((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF)) < 24);
	}

	@Test
	public void anXxpRoundTripKeepsSizeAndColours() throws Exception {
		startApp(false);
		String jpg = Util.getTempPath() + "/t.jpg", xxp = Util.getTempPath() + "/t.xxp";
		assertTrue(new XImage(picture()).saveImage(jpg));
		assertTrue(XXPImage.function098(jpg, xxp));
		assertTrue(XImage.isXXPType(xxp));

		XImage img = new XImage();
		img.LoadImage(xxp);
		Bitmap back = img.getBitmap();
		assertEquals(120, back.getWidth());
		assertEquals(80, back.getHeight());
		assertNear(Color.rgb(200, 40, 40), back.getPixel(20, 40));
		assertNear(Color.rgb(30, 90, 220), back.getPixel(100, 40));
	}

	@Test
	public void theAvatarIsSentAsBase64OfAnXxpFile() throws Exception {
		startApp(false);
		String base64 = Util.imageToBase64(new XImage(picture()));
		assertTrue(new String(Base64.getDecoder().decode(base64), "ISO-8859-1").startsWith("AT&TFORM"));
	}

	@Test
	public void aFileThatIsNoXxpLoadsAsThePlaceholder() throws Exception {
		startApp(false);
		File bad = new File(Util.getTempPath(), "bad.xxp");
		try (FileOutputStream out = new FileOutputStream(bad)) {
			out.write("AT&TFORM but nothing of a DjVu page follows".getBytes());
		}
		XImage img = new XImage();
		img.LoadImage(bad.getPath());
		Bitmap placeholder = img.getBitmap();
		assertEquals(10, placeholder.getWidth());
		assertEquals(128, Color.alpha(placeholder.getPixel(5, 5)));
	}
}
