/*
 * Checks the app's network behaviour against a local HttpServer from StubServer. The server is
 * started once for the class on the port in the http.proxyPort system property and serves files
 * under stubs/server/data. Tests launch real activities and use Host.until to wait for background
 * fetches to land. They then inspect the more-apps grid, the registration log the server appends
 * to, and the editor's private online frame list, read through reflection.
 */
package com.mivodex.birthdayphotoframe.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** What reaches the app's servers, here the stand-in server that the proxy setting names. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	/**
	 * The server appends registrations here, one line each; the file may not exist before the
	 * first registration.
	 */
	private static final File REGISTRATIONS = new File("stubs/server/data/GCM/registrations.txt");
	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(Integer.getInteger("http.proxyPort"), new File("stubs/server/data"));
	}

	@AfterClass
	public static void stopServer() {
		// stop(0) closes the server without waiting for open exchanges to finish.
		server.stop(0);
	}

	private static List<String> registrations() throws Exception {
		return REGISTRATIONS.exists() ? Files.readAllLines(REGISTRATIONS.toPath()) : Collections.emptyList();
	}

	private static int shownWidth(View imageView) {
		// Returns 0 while nothing is shown, so until can poll before Picasso delivers the image.
		return ((ImageView) imageView).getDrawable() == null ? 0 : Host.bitmapOf(imageView).getWidth();
	}

	@Test
	public void theServersAppsFillTheGridAndATapOpensThatAppsStorePage() throws Exception {
		Start_Birthday_Photo_Frame start = Host.launch();
		GridView grid = start.findViewById(R.id.app_grid);
		// The adapter is set only once the app list arrives, and the server lists two apps; the
		// second icon is 64 px wide.
		Host.until(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		Host.until(() -> grid.getChildCount() == 2 && shownWidth(grid.getChildAt(1)) == 64);
		assertSame(Start_Birthday_Photo_Frame.moreAppsAnimation, grid.getChildAt(1).getAnimation());

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent market = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.example.partycards", market.getDataString());

		// frame_back has a background at launch, which is cleared within 9000 ms.
		assertNotNull(start.findViewById(R.id.frame_back).getBackground());
		Host.idle(9000);
		assertNull(start.findViewById(R.id.frame_back).getBackground());
	}

	@Test
	public void theFirstOnlineLaunchRegistersTheDeviceAndLaterOnesDoNot() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The ANDROID_ID is fixed so the registration line can be matched exactly: the id, a tab,
		// then the preference key.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		int before = registrations().size();
		Host.launch();
		// The preference counter reaching 1 marks the registration as done, and the server's log
		// then has exactly one more line.
		Host.until(() -> prefs.getInt("Birthday_Photo_Frame(Mivodex)", 0) == 1);
		List<String> lines = registrations();
		assertEquals(before + 1, lines.size());
		assertEquals("device-42\tBirthday_Photo_Frame(Mivodex)", lines.get(before));

		// With the counter at 2, a relaunch must still load the app list but send no registration
		// and leave the counter unchanged.
		prefs.edit().putInt("Birthday_Photo_Frame(Mivodex)", 2).commit();
		GridView grid = Host.launch().findViewById(R.id.app_grid);
		Host.until(() -> grid.getAdapter() != null);
		// The extra second gives any late registration time to arrive before the lines are
		// counted.
		Host.idle(1000);
		assertEquals(before + 1, registrations().size());
		assertEquals(2, prefs.getInt("Birthday_Photo_Frame(Mivodex)", 0));
	}

	@Test
	public void onlineFramesLoadStepAndGoOverThePhotoButNotOffline() throws Exception {
		Start_Birthday_Photo_Frame.selectedBitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		Birtday_Photo_Frame_Editor editor = Robolectric.buildActivity(Birtday_Photo_Frame_Editor.class).setup().get();
		// framePaths is private, so reflection reads it; three entries mean the online list has
		// loaded.
		Field paths = Birtday_Photo_Frame_Editor.class.getDeclaredField("framePaths");
		paths.setAccessible(true);
		Host.until(() -> {
			try {
				return ((List<?>) paths.get(editor)).size() == 3;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});

		// The server's frames are 100, 110 and 120 px wide, by name.
		View shown = editor.findViewById(R.id.all_frame);
		editor.findViewById(R.id.select_online_frame).performClick();
		assertEquals(View.VISIBLE, editor.findViewById(R.id.frame_layout).getVisibility());
		Host.until(() -> shownWidth(shown) == 100);
		// Next and previous step through the list: 100 px, then 110 px, then back to 100 px.
		editor.findViewById(R.id.next_frame).performClick();
		Host.until(() -> shownWidth(shown) == 110);
		editor.findViewById(R.id.pre_frame).performClick();
		Host.until(() -> shownWidth(shown) == 100);
		editor.findViewById(R.id.next_frame).performClick();
		// Confirming after one step puts the 110 px frame into the suit slot.
		editor.findViewById(R.id.okk_frame).performClick();
		Host.until(() -> shownWidth(editor.findViewById(R.id.suit)) == 110);
		assertEquals(View.GONE, editor.findViewById(R.id.frame_layout).getVisibility());

		ConnectivityManager connectivity = (ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the online button only shows a toast and leaves the panel
		// closed.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		editor.findViewById(R.id.select_online_frame).performClick();
		assertEquals("Plz Connect To Internet", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, editor.findViewById(R.id.frame_layout).getVisibility());
	}
}
