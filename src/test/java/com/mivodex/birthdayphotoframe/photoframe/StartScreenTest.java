/*
 * Tests the start screen's photo intake and its startup side effects. These are the permission
 * request, the gallery chooser and camera capture with their results, the hand-off to the editor
 * through static fields, ads and the app list depending on connectivity, and the rate dialog on
 * back. Each test first clears the static photo and the editor's collage, so state left by an
 * earlier test cannot end a wait early.
 */
package com.mivodex.birthdayphotoframe.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
	/**
	 * These are the permissions granted to the app so that the camera and gallery paths go ahead.
	 */
	private static final String[] PERMISSIONS = { Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };

	@Before
	public void reset() {
		Start_Birthday_Photo_Frame.selectedBitmap = null;
		Birtday_Photo_Frame_Editor.collageView = null;
	}

	private static File jpeg(File file, int width, int height) throws Exception {
		// Writes a black JPEG of the given size with ImageIO, so the app decodes a real file.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/**
	 * Waits for the picked photo, then opens the editor from the intent the start screen sent, as a
	 * slow device does, more than a second later.
	 */
	private static Birtday_Photo_Frame_Editor editorOpenedBy(Activity start) throws Exception {
		// selectedBitmap turns non-null once the picked file is decoded; only after that is the
		// next started activity read.
		Host.until(() -> Start_Birthday_Photo_Frame.selectedBitmap != null);
		Host.idle(1100);
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(Birtday_Photo_Frame_Editor.class.getName(), intent.getComponent().getClassName());
		Birtday_Photo_Frame_Editor editor = Robolectric.buildActivity(Birtday_Photo_Frame_Editor.class, intent).setup().get();
		Host.idle(1000);
		return editor;
	}

	@Test
	public void galleryAsksForPermissionsThenOpensThePickedPhotoInTheEditor() throws Exception {
		Start_Birthday_Photo_Frame start = Host.launch();
		start.findViewById(R.id.select_gallery).performClick();

		// Tapping gallery first requests all three permissions with request code 1.
		PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
		assertEquals(1, request.requestCode);
		assertEquals(3, request.requestedPermissions.length);
		// The request itself is the only activity started so far.
		assertEquals(1, shadowOf(start).getNextStartedActivityForResult().requestCode);
		assertNull(shadowOf(start).getNextStartedActivityForResult());

		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(PERMISSIONS);
		int[] granted = new int[3];
		Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
		// The result is fed back by hand. With everything granted, the start screen sends a
		// chooser with request code 222 that wraps ACTION_PICK.
		start.onRequestPermissionsResult(1, request.requestedPermissions, granted);
		IntentForResult pick = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(222, pick.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// The gallery answers with a content Uri whose _data column names the file.
		File photo = jpeg(new File(app.getCacheDir(), "picked.jpg"), 640, 480);
		Uri picked = Uri.parse("content://com.example.gallery/images/7");
		// The test cursor answers FileUtils.getPathFromUri: one row, with the _data column at
		// index 0 holding the JPEG's path.
		shadowOf(app.getContentResolver()).setCursor(picked, new BaseCursor() {
			public boolean moveToFirst() {
				return true;
			}

			public int getColumnIndexOrThrow(String column) {
				assertEquals(MediaStore.Images.Media.DATA, column);
				return 0;
			}

			public String getString(int column) {
				return photo.getPath();
			}

			public void close() {
			}
		});
		// The picked Uri comes back as the result's data.
		shadowOf(start).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		Birtday_Photo_Frame_Editor editor = editorOpenedBy(start);
		// The 640x480 file is decoded at full size and shown as the editor's movable photo.
		assertEquals(640, Start_Birthday_Photo_Frame.selectedBitmap.getWidth());
		assertEquals(480, Start_Birthday_Photo_Frame.selectedBitmap.getHeight());
		assertEquals(Start_Birthday_Photo_Frame.selectedBitmap, Host.bitmapOf(editor.findViewById(R.id.move_img)));
	}

	@Test
	public void deniedPermissionsOpenNothing() {
		Start_Birthday_Photo_Frame start = Host.launch();
		start.findViewById(R.id.select_camera).performClick();
		PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
		// Drops the permission request's own entry so that only later starts are checked.
		shadowOf(start).getNextStartedActivityForResult();
		start.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {
				PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
		// With everything denied, nothing is started.
		assertNull(shadowOf(start).getNextStartedActivityForResult());

		// Storage granted but the camera denied: still no capture.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		start.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {
				PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED });
		assertNull(shadowOf(start).getNextStartedActivityForResult());
	}

	@Test
	public void cameraPhotoIsScaledTurnedByItsExifAndOpensTheEditor() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(PERMISSIONS);
		Start_Birthday_Photo_Frame start = Host.launch();
		start.findViewById(R.id.select_camera).performClick();

		// With permissions already granted, the camera starts at once with code 111, writing to
		// temp.jpg through a content Uri on the app's own provider authority.
		IntentForResult capture = shadowOf(start).getNextStartedActivityForResult();
		assertEquals(111, capture.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals("content", output.getScheme());
		assertEquals("com.mivodex.birthdayphotoframe.photoframe.provider", output.getAuthority());
		assertTrue(output.getPath().endsWith("/temp.jpg"));

		// Writes the camera's output as a 1600x1200 JPEG at temp.jpg on external storage, tagged
		// with a 90° EXIF orientation.
		File photo = jpeg(new File(Environment.getExternalStorageDirectory(), "temp.jpg"), 1600, 1200);
		ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		shadowOf(start).receiveResult(capture.intent, Activity.RESULT_OK, null);
		editorOpenedBy(start);
		// The 1600x1200 photo ends up halved to 800x600, and the 90° orientation swaps the sides,
		// giving 600x800.
		assertEquals(600, Start_Birthday_Photo_Frame.selectedBitmap.getWidth());
		assertEquals(800, Start_Birthday_Photo_Frame.selectedBitmap.getHeight());
	}

	@Test
	public void adsLoadWhenOnline() throws Exception {
		Start_Birthday_Photo_Frame start = Host.launch();
		// After 100 ms online, both ad bars are visible and their AdViews, like the banner, have a
		// background.
		Host.idle(100);
		for (int id : new int[] { R.id.addbar1, R.id.addbar2 }) {
			FrameLayout bar = start.findViewById(id);
			assertEquals(View.VISIBLE, bar.getVisibility());
			assertNotNull(((AdView) bar.getChildAt(0)).getBackground());
		}
		assertNotNull(start.findViewById(R.id.adView).getBackground());
	}

	@Test
	public void offlineStartLoadsNoAdsAndNoAppList() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the start screen hides addbar1, leaves the banner without a
		// background and never sets the app grid's adapter.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Start_Birthday_Photo_Frame start = Host.launch();
		Host.idle(1000);
		assertEquals(View.GONE, start.findViewById(R.id.addbar1).getVisibility());
		assertNull(start.findViewById(R.id.adView).getBackground());
		assertNull(start.appGrid.getAdapter());
	}

	@Test
	public void backShowsTheRateDialogWhoseButtonOpensThisAppsStorePage() {
		Start_Birthday_Photo_Frame start = Host.launch();
		start.onBackPressed();
		// Back shows a dialog instead of finishing; the dialog's rat_us1 button opens this app's
		// market page and dismisses the dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(start.isFinishing());

		dialog.findViewById(R.id.rat_us1).performClick();
		Intent market = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.mivodex.birthdayphotoframe.photoframe", market.getDataString());
		assertFalse(dialog.isShowing());
	}
}
