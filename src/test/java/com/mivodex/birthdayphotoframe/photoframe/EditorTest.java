/*
 * Drives the photo editor under Robolectric. Each test starts the editor with a 200x150 blue photo
 * in the start screen's static selectedBitmap. It then taps buttons and grid cells and sends
 * synthetic touches through Host, checking the photo's transform, the frame and sticker panels,
 * the sticker handles, capture, back handling and ad timing. Host.idle advances the main looper so
 * that delayed posts run.
 */
package com.mivodex.birthdayphotoframe.photoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
	private Birtday_Photo_Frame_Editor editor;

	@Before
	public void open() throws Exception {
		// The editor reads the photo from this static field, so the field must be set before the
		// activity is built.
		Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		Start_Birthday_Photo_Frame.selectedBitmap = photo;
		editor = Robolectric.buildActivity(Birtday_Photo_Frame_Editor.class).setup().get();
		Host.idle(100);
	}

	private void click(int id) {
		editor.findViewById(id).performClick();
	}

	private int visibility(int id) {
		return editor.findViewById(id).getVisibility();
	}

	/**
	 * Returns the resource id Robolectric recorded for the drawable, so a test can name which
	 * image a view shows.
	 */
	private static int resIdOf(View imageView) {
		return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Opens the sticker panel, picks the cell at position and returns the canvas's last child,
	 * where the new ClipartView is added.
	 */
	private ClipartView addSticker(int position) throws Exception {
		click(R.id.select_sticker);
		GridView grid = editor.findViewById(R.id.sticker_grid);
		// With a null view this calls the grid's item click listener directly, passing position as
		// both index and id.
		grid.performItemClick(null, position, position);
		Host.idle(100);
		RelativeLayout canvas = editor.findViewById(R.id.rel_layout);
		return (ClipartView) canvas.getChildAt(canvas.getChildCount() - 1);
	}

	@Test
	public void oneFingerMovesThePhotoAndTwoScaleAndTurnIt() {
		View photo = editor.findViewById(R.id.move_img);
		assertSame(Start_Birthday_Photo_Frame.selectedBitmap, Host.bitmapOf(photo));
		// One finger moves from (100, 100) to (150, 120) on an unscaled, unturned view, so the
		// translation becomes (50, 20).
		Host.touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
		Host.touch(photo, MotionEvent.ACTION_MOVE, 150, 120);
		Host.touch(photo, MotionEvent.ACTION_UP, 150, 120);
		assertEquals(50, photo.getTranslationX(), 0.01);
		assertEquals(20, photo.getTranslationY(), 0.01);

		Host.touch(photo, MotionEvent.ACTION_DOWN, 100, 100);
		// The masked action with pointer index 1 adds a second finger at (200, 100), a span of
		// (100, 0) from the first.
		Host.touch(photo, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100);
		// The span becomes (0, 200): its length doubles and it turns 90°, while the translation
		// stays at 50.
		Host.touch(photo, MotionEvent.ACTION_MOVE, 100, 100, 100, 300);
		assertEquals(2, photo.getScaleX(), 0.01);
		assertEquals(2, photo.getScaleY(), 0.01);
		assertEquals(90, photo.getRotation(), 0.01);
		assertEquals(50, photo.getTranslationX(), 0.01);
	}

	@Test
	public void aBundledFrameFromTheGridGoesOverThePhoto() {
		// The frame slot starts out showing nf1.
		assertEquals(R.drawable.nf1, resIdOf(editor.findViewById(R.id.suit)));
		click(R.id.select_frame);
		assertEquals(View.VISIBLE, visibility(R.id.sticker_layout));
		assertEquals(View.VISIBLE, visibility(R.id.frame_grid));
		assertEquals(View.GONE, visibility(R.id.sticker_grid));

		GridView grid = editor.findViewById(R.id.frame_grid);
		// There are nine bundled frames. Cell 3 shows nf4, and tapping it puts the same drawable
		// in the frame slot and hides the panel.
		assertEquals(9, grid.getAdapter().getCount());
		assertEquals(R.drawable.nf4, resIdOf(grid.getAdapter().getView(3, null, grid)));
		grid.performItemClick(null, 3, 3);
		assertEquals(R.drawable.nf4, resIdOf(editor.findViewById(R.id.suit)));
		assertEquals(View.GONE, visibility(R.id.sticker_layout));
	}

	@Test
	public void theSelectButtonsSwitchOneSharedPanel() {
		// The frame and sticker grids share sticker_layout. Pressing the other button switches the
		// grid; pressing the same button again closes the panel.
		click(R.id.select_frame);
		click(R.id.select_sticker);
		assertEquals(View.VISIBLE, visibility(R.id.sticker_layout));
		assertEquals(View.VISIBLE, visibility(R.id.sticker_grid));
		assertEquals(View.GONE, visibility(R.id.frame_grid));
		click(R.id.select_sticker);
		assertEquals(View.GONE, visibility(R.id.sticker_layout));
	}

	@Test
	public void aStickerIsAddedAndItsHandlesDragScaleTurnAndDeleteIt() throws Exception {
		ClipartView sticker = addSticker(2);
		assertEquals(View.GONE, visibility(R.id.sticker_layout));
		assertEquals(R.drawable.s3, resIdOf(sticker.getImageView()));
		// A new sticker is laid out 250 px wide.
		assertEquals(250, sticker.getWidth());

		// Touches at the sticker's middle, clear of its handles, reach its own listener.
		Host.touch(sticker, MotionEvent.ACTION_DOWN, 125, 125);
		Host.touch(sticker, MotionEvent.ACTION_MOVE, 155, 145);
		// The drag of (30, 20) moves the sticker's margins by exactly that amount.
		assertEquals(30, sticker.layoutParams.leftMargin);
		assertEquals(20, sticker.layoutParams.topMargin);
		Host.idle(100);

		Host.touch(sticker.scaleButton, MotionEvent.ACTION_DOWN, 200, 200);
		Host.touch(sticker.scaleButton, MotionEvent.ACTION_MOVE, 230, 200);
		// Dragging the scale handle 30 px right grows the width by twice that, from 250 to 310. It
		// also moves the left margin from 30 to 0, so the centre stays put.
		assertEquals(310, sticker.layoutParams.width);
		assertEquals(0, sticker.layoutParams.leftMargin);
		Host.idle(100);

		// The sticker's centre on screen is the canvas origin plus the sticker's margin plus half
		// its size. The rotate handle is dragged from 100 px right of the centre to 100 px below
		// it, a quarter turn.
		int[] canvas = new int[2];
		((View) sticker.getParent()).getLocationOnScreen(canvas);
		int centerX = canvas[0] + sticker.layoutParams.leftMargin + sticker.getWidth() / 2;
		int centerY = canvas[1] + sticker.layoutParams.topMargin + sticker.getHeight() / 2;
		Host.touch(sticker.rotateButton, MotionEvent.ACTION_DOWN, centerX + 100, centerY);
		Host.touch(sticker.rotateButton, MotionEvent.ACTION_MOVE, centerX, centerY + 100);
		assertEquals(90, sticker.getRotation(), 1);
		// Turned by 90°, a drag to the left runs along the sticker's height.
		Host.touch(sticker.scaleButton, MotionEvent.ACTION_DOWN, 200, 200);
		Host.touch(sticker.scaleButton, MotionEvent.ACTION_MOVE, 160, 200);
		// The 40 px drag to the left grows the height by 80, from 250 to 330, and shifts the top
		// margin by 40, from 20 to -20.
		assertEquals(330, sticker.layoutParams.height);
		assertEquals(-20, sticker.layoutParams.topMargin);

		// Clicking the capture area hides the sticker's delete handle and border.
		click(R.id.capture_sc);
		assertEquals(View.INVISIBLE, sticker.deleteButton.getVisibility());
		assertEquals(View.INVISIBLE, sticker.borderImage.getVisibility());

		sticker.deleteButton.performClick();
		// Delete removes the sticker from the canvas.
		assertNull(sticker.getParent());
	}

	@Test
	public void aStickerKeepsItsSizeFloorAndDragBounds() throws Exception {
		ClipartView sticker = addSticker(0);
		Host.touch(sticker.scaleButton, MotionEvent.ACTION_DOWN, 200, 200);
		// A 30 px inward drag shrinks the width by 60, from 250 to 190. The next step, down to
		// 150, is not applied, so the width stays 190.
		Host.touch(sticker.scaleButton, MotionEvent.ACTION_MOVE, 170, 200);
		assertEquals(190, sticker.layoutParams.width);
		Host.touch(sticker.scaleButton, MotionEvent.ACTION_MOVE, 150, 200);
		assertEquals(190, sticker.layoutParams.width);
		Host.idle(100);

		// A move applies only while a third of the sticker (190 / 3 px) stays inside the canvas.
		int parentWidth = ((View) sticker.getParent()).getWidth();
		int start = sticker.layoutParams.leftMargin;
		Host.touch(sticker, MotionEvent.ACTION_DOWN, 100, 100);
		// Each x is offset by 100 - start so the new left margin lands exactly on the value
		// asserted. Each bound is reached once and then overstepped by one pixel.
		Host.touch(sticker, MotionEvent.ACTION_MOVE, 100 - start + parentWidth - 64, 100);
		assertEquals(parentWidth - 64, sticker.layoutParams.leftMargin);
		Host.touch(sticker, MotionEvent.ACTION_MOVE, 100 - start + parentWidth - 63, 100);
		assertEquals(parentWidth - 64, sticker.layoutParams.leftMargin);
		Host.touch(sticker, MotionEvent.ACTION_MOVE, 100 - start - 125, 100);
		assertEquals(-125, sticker.layoutParams.leftMargin);
		Host.touch(sticker, MotionEvent.ACTION_MOVE, 100 - start - 126, 100);
		assertEquals(-125, sticker.layoutParams.leftMargin);
	}

	@Test
	public void aStickerTintsAndAFrozenOneStaysPut() throws Exception {
		ClipartView sticker = addSticker(1);
		// setColor stores the colour in the image view's tag and puts a colour filter on its
		// drawable.
		sticker.setColor(Color.RED);
		assertEquals(Color.RED, sticker.getImageView().getTag());
		assertNotNull(sticker.getImageView().getDrawable().getColorFilter());

		// Once frozen, the sticker ignores both drags and its delete handle.
		sticker.setFreeze(true);
		Host.touch(sticker, MotionEvent.ACTION_DOWN, 125, 125);
		Host.touch(sticker, MotionEvent.ACTION_MOVE, 175, 175);
		assertEquals(0, sticker.layoutParams.leftMargin);
		sticker.deleteButton.performClick();
		assertNotNull(sticker.getParent());
	}

	@Test
	public void confirmingAnOnlineFrameBeforeTheListLoadsKeepsTheFrame() {
		click(R.id.select_online_frame);
		click(R.id.okk_frame);
		assertEquals(R.drawable.nf1, resIdOf(editor.findViewById(R.id.suit)));
		assertEquals(View.GONE, visibility(R.id.frame_layout));
	}

	@Test
	public void doneCapturesPhotoFrameAndStickersAndOpensTheSaveScreen() throws Exception {
		addSticker(4);
		click(R.id.okk);
		// Done stores the capture area as a bitmap in the editor's static capturedBitmap, the same
		// size as the view, and starts Save_Share_Photo.
		Bitmap shot = Birtday_Photo_Frame_Editor.capturedBitmap;
		View canvas = editor.findViewById(R.id.capture_sc);
		assertEquals(canvas.getWidth(), shot.getWidth());
		assertEquals(canvas.getHeight(), shot.getHeight());
		// A non-white corner pixel shows the capture holds more than a blank background.
		assertNotEquals(Color.WHITE, shot.getPixel(5, 5));
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(Save_Share_Photo.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void backClosesAnOpenPanelThenFinishes() {
		click(R.id.select_sticker);
		// The first back press only closes the open panel, and the activity is not finishing yet.
		editor.onBackPressed();
		assertEquals(View.GONE, visibility(R.id.sticker_layout));
		assertFalse(editor.isFinishing());
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void theBannerShowsFromTheSecondFrameTap() throws Exception {
		// The banner stays hidden after the first frame tap. After the second tap it is still
		// hidden at 3900 ms and shown at 4000 ms.
		assertEquals(View.GONE, visibility(R.id.b_adView));
		click(R.id.next_frame);
		Host.idle(1000);
		assertEquals(View.GONE, visibility(R.id.b_adView));
		click(R.id.pre_frame);
		Host.idle(3900);
		assertEquals(View.GONE, visibility(R.id.b_adView));
		Host.idle(100);
		assertEquals(View.VISIBLE, visibility(R.id.b_adView));
	}

	@Test
	public void anInterstitialLoadsAfterTheTenthPanelTapThenEveryFifteenth() throws Exception {
		// The tenth panel tap leads to an ad object 3000 ms later. After that, fourteen more taps
		// keep the same object, and only the fifteenth replaces it.
		for (int i = 0; i < 10; i++)
			click(R.id.select_sticker);
		Host.idle(2900);
		assertNull(editor.interstitialAd);
		Host.idle(100);
		assertNotNull(editor.interstitialAd);

		Object first = editor.interstitialAd;
		for (int i = 0; i < 14; i++)
			click(R.id.select_frame);
		Host.idle(3000);
		assertSame(first, editor.interstitialAd);
		click(R.id.select_frame);
		Host.idle(3000);
		assertNotSame(first, editor.interstitialAd);
	}
}
