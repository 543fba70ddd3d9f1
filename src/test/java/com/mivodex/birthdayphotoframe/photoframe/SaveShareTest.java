/*
 * Opens the save-and-share screen with a 120x80 red bitmap in the editor's static capturedBitmap.
 * It checks the delayed preview, the PNG written to the Birthday Photo Frame folder on external
 * storage with its media-scanner entry, and the share chooser.
 */
package com.mivodex.birthdayphotoframe.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveShareTest {
	private Save_Share_Photo screen;

	@Before
	public void open() {
		Bitmap captured = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		captured.eraseColor(Color.RED);
		// The screen reads the capture from this static field, so the field is set before the
		// screen is built.
		Birtday_Photo_Frame_Editor.capturedBitmap = captured;
		screen = Robolectric.buildActivity(Save_Share_Photo.class).setup().get();
	}

	private static File[] saved() {
		File[] files = new File(Environment.getExternalStorageDirectory(), "Birthday Photo Frame").listFiles();
		// listFiles returns null when the folder does not exist yet; returning an empty array
		// keeps the length checks simple.
		return files == null ? new File[0] : files;
	}

	@Test
	public void thePreviewShowsOneSecondAfterOpening() throws Exception {
		Host.idle(900);
		// At 900 ms the static preview view is still empty; by 1000 ms it shows the very same
		// bitmap object.
		assertNull(Save_Share_Photo.previewImageView.getDrawable());
		Host.idle(100);
		assertSame(Birtday_Photo_Frame_Editor.capturedBitmap, Host.bitmapOf(Save_Share_Photo.previewImageView));
	}

	@Test
	public void saveWritesAPngThatTheMediaScannerLists() throws Exception {
		screen.findViewById(R.id.save_preview).performClick();
		File[] files = saved();
		assertEquals(1, files.length);
		// The name is "background" followed by digits, and the PNG keeps the capture's width and
		// its red pixels.
		assertTrue(files[0].getName().matches("background\\d+\\.png"));
		BufferedImage png = ImageIO.read(files[0]);
		assertEquals(120, png.getWidth());
		assertEquals(0xFFFF0000, png.getRGB(60, 40));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getPath()));
		assertEquals("Downloading..", ShadowToast.getTextOfLatestToast());
		// Saving alone starts no activity.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void shareSavesThenOffersTheFileOnce() {
		screen.findViewById(R.id.share_img).performClick();
		File[] files = saved();
		assertEquals(1, files.length);
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(Uri.fromFile(files[0]), share.getParcelableExtra(Intent.EXTRA_STREAM));

		// A later plain save does not share again.
		screen.findViewById(R.id.save_preview).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
