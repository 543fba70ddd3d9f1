/*
 * Starts the server on the http.proxyPort port, launches the start screen and lets 3000 ms pass.
 * It then prints the visible view tree, one line per view with its class, resource name, text or
 * image flag and size, indented two spaces per level.
 */
package com.mivodex.birthdayphotoframe.photoframe;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * Starts the app as Android would launch it, with Robolectric as the host: the stand-in server,
 * then the launcher activity; prints what its first screen shows. Run by the README's start
 * command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpServer server = StubServer.start(Integer.getInteger("http.proxyPort"), new File("stubs/server/data"));
		Activity activity = Host.launch();
		Host.idle(3000);
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
		server.stop(0);
	}

	private static void print(View view, String indent) {
		// A hidden view's whole subtree is skipped too.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Only ids whose top byte is 0x7f, the app package's resource id space, are looked up by
		// name; other ids print without a name.
		String id = (view.getId() >>> 24) == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		// A TextView's text is quoted, and an ImageView with a drawable is flagged rather than
		// described.
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\""
				: view instanceof ImageView && ((ImageView) view).getDrawable() != null ? " (shows an image)" : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
