/*
 * Keeps the dragging finger's id and last point, plus the span vector captured when the second
 * finger went down. ACTION_MOVE pinches and twists while that span exists and two pointers are
 * present; otherwise it drags. A finger going up hands the drag to the finger that stays and
 * clears the span, so a later second finger starts a fresh pinch.
 */
package com.mivodex.birthdayphotoframe.photoframe;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the photo with one finger; with two, pinching scales it and twisting turns it. Touch
 * points arrive in the view's own coordinates, which follow its translation, scale and rotation,
 * so each move is measured against the points of the gesture's start.
 */
public class MoveTouchListener implements View.OnTouchListener {
	/**
	 * This is a pointer id, not an index, because indexes shift as fingers go down and up.
	 */
	private int activePointerId;
	private float prevX, prevY;
	/** The vector from the first finger to the second when the second went down. */
	private Vector2D prevSpan;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			activePointerId = event.getPointerId(0);
			prevX = event.getX();
			prevY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			prevSpan = span(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays drags from where it is now.
			int kept = event.getActionIndex() == 0 ? 1 : 0;
			activePointerId = event.getPointerId(kept);
			prevX = event.getX(kept);
			prevY = event.getY(kept);
			prevSpan = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (prevSpan != null && event.getPointerCount() > 1) {
				Vector2D current = span(event);
				// Both the scale and the angle compare with the span captured at pointer-down,
				// never with a previous move. In the test, (100, 0) becomes (0, 200), giving scale
				// 200 / 100 = 2 and a 90° turn.
				float scale = current.length() / prevSpan.length();
				view.setScaleX(view.getScaleX() * scale);
				view.setScaleY(view.getScaleY() * scale);
				// angleBetween normalizes its arguments, so it gets copies.
				float angle = Vector2D.angleBetween(copy(prevSpan), current);
				view.setRotation(view.getRotation() + angle);
			} else {
				// A negative index means the dragging finger is not in this event, so the move is
				// ignored.
				int index = event.findPointerIndex(activePointerId);
				if (index < 0)
					break;
				// The finger's move in the view's coordinates, turned and scaled into the parent's.
				float[] delta = { event.getX(index) - prevX,
						event.getY(index) - prevY };
				// mapVectors applies the view's scale and rotation but not its translation, which
				// is what a displacement needs. With an identity matrix, a move of (50, 20) stays
				// (50, 20).
				view.getMatrix().mapVectors(delta);
				view.setTranslationX(view.getTranslationX() + delta[0]);
				view.setTranslationY(view.getTranslationY() + delta[1]);
			}
			break;
		}
		// Returning true consumes every event, so the view keeps receiving the rest of the
		// gesture.
		return true;
	}

	private static Vector2D span(MotionEvent event) {
		Vector2D v = new Vector2D();
		v.set(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
		return v;
	}

	private static Vector2D copy(Vector2D v) {
		Vector2D c = new Vector2D();
		c.set(v.x, v.y);
		return c;
	}
}
