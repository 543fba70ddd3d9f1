/*
 * Test helpers shared by the Robolectric tests. They launch the start screen with a launcher
 * intent, advance the main looper's clock in 100 ms steps, poll a condition, read an ImageView's
 * bitmap, and build multi-pointer MotionEvents delivered through dispatchTouchEvent.
 */
package com.mivodex.birthdayphotoframe.photoframe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** The host's part in the tests: the launch, the main looper's clock and touches. */
class Host {

	/** Starts the launcher activity as Android launches the app. */
	static Start_Birthday_Photo_Frame launch() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(Start_Birthday_Photo_Frame.class, launch).setup().get();
	}

	/** Lets millis pass on the main looper, giving other threads time to post their results. */
	static void idle(long millis) throws InterruptedException {
		// The clock advances in 100 ms steps, so a millis that is not a multiple of 100 rounds up.
		// The 20 ms real sleep gives background threads time to finish and post.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until done holds, for at most a minute of its clock. */
	static void until(BooleanSupplier done) throws InterruptedException {
		// 600 steps of 100 ms make the minute; the final assert fails the test if done never held.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++)
			idle(100);
		assertTrue(done.getAsBoolean());
	}

	/** The bitmap an ImageView shows. */
	static Bitmap bitmapOf(View imageView) {
		// This cast fails unless the view shows a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
	}

	/** Sends view a touch event with one pointer per x, y pair. */
	static void touch(View view, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal their indexes, so pointer 0 is the first x, y pair.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Both event times are 0, and the action keeps any pointer index bits the caller packed
		// into it.
		MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
