/*
 * A sticker for a RelativeLayout canvas that can be moved, resized and rotated: it inflates an
 * image with delete, rotate and scale handles and a border, then edits its own margins, size and
 * rotation as it is touched. Dragging the body moves it, and dragging the scale handle resizes it
 * equally on both sides of its centre. Dragging the rotate handle turns it about its centre, and
 * the delete handle removes it from its parent. All gestures share layoutParams and the touch
 * fields, and each casts getParent() to RelativeLayout. setFreeze turns every edit off, while
 * touches still reveal the controls.
 */
package com.mivodex.birthdayphotoframe.photoframe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ClipartView extends RelativeLayout {

    public LayoutInflater inflater;
    ImageButton deleteButton, rotateButton, scaleButton;
    ImageView borderImage;
    RelativeLayout parentLayout, container;
    /**
     * This is the view's own layout params object, so changing its margins or size and calling
     * setLayoutParams moves or resizes the view.
     */
    LayoutParams layoutParams;
    ImageView clipartImage;
    Context context;
    /**
     * touchOffsetX and touchOffsetY mean something different in each gesture: the finger's offset
     * from the margins while dragging, the raw start point while scaling, and the start vector
     * from the centre while rotating. Each gesture resets them on its own ACTION_DOWN.
     */
    int touchOffsetX, touchOffsetY, centerX, centerY, initialWidth, initialHeight, initialLeftMargin, initialTopMargin;
    float initialRotation;
    /**
     * When true, drag, scale, rotate and delete do nothing.
     */
    boolean frozen = false;
    float scale = 1f;

    public ClipartView(Context context, Drawable clipart) {
        super(context);

        this.context = context;

        container =this;

        touchOffsetX = 0;
        touchOffsetY = 0;
        centerX = 0;
        centerY = 0;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.clipart, this, true);

        deleteButton = (ImageButton) findViewById(R.id.del);
        rotateButton = (ImageButton) findViewById(R.id.rotate);
        scaleButton = (ImageButton) findViewById(R.id.sacle);
        borderImage = (ImageView) findViewById(R.id.image);

        // Every sticker starts at 250 by 250 pixels with zero margins.
        layoutParams = new LayoutParams(250, 250);
        container.setLayoutParams(layoutParams);

        clipartImage = (ImageView) this.findViewById(R.id.clipart);
        clipartImage.setImageDrawable(clipart);
        // The tag starts at 0 until setColor stores the colour it applied.
        clipartImage.setTag(0);

        this.setOnTouchListener(new OnTouchListener() {
            final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                public boolean onDoubleTap(final MotionEvent e) {

                    return false;
                }
            });

            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch, even on a frozen sticker, makes the handles and border visible.
                showControls();

                if (!frozen) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            container.invalidate();

                            gestureDetector.onTouchEvent(event);
                            container.bringToFront();
                            container.performClick();

                            // Stores the finger's offset from the view's top-left corner, so the
                            // same point of the sticker stays under the finger while dragging.
                            touchOffsetX = (int) (event.getRawX() - layoutParams.leftMargin);
                            touchOffsetY = (int) (event.getRawY() - layoutParams.topMargin);

                            break;

                        case MotionEvent.ACTION_MOVE:
                            int x_cord = (int) event.getRawX();
                            int y_cord = (int) event.getRawY();

                            parentLayout = (RelativeLayout) getParent();

                            // A move is accepted only while at least a third of the sticker stays
                            // inside the parent. With width 250 and parent width 1080, leftMargin
                            // may range from -165 to 996; a move past a limit stops that axis
                            // only.
                            if (x_cord - touchOffsetX > -(container.getWidth() * 2 / 3)
                                    && x_cord - touchOffsetX < parentLayout.getWidth() - (container.getWidth() / 3))
                                layoutParams.leftMargin = x_cord - touchOffsetX;

                            if (y_cord - touchOffsetY > -(container.getHeight() * 2 / 3)
                                    && y_cord - touchOffsetY < parentLayout.getHeight() - (container.getHeight() / 3))
                                layoutParams.topMargin = y_cord - touchOffsetY;

                            // Very large negative right and bottom margins keep the RelativeLayout
                            // from shrinking the sticker when it is pushed past the parent's right
                            // or bottom edge.
                            layoutParams.rightMargin = -9999999;
                            layoutParams.bottomMargin = -9999999;

                            container.setLayoutParams(layoutParams);
                            break;
                    }
                }

                // Returning true keeps this view receiving the rest of the gesture.
                return true;
            }
        });

        scaleButton.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("NewApi")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean result = true;
                if (!frozen) {
                    int touchX = (int) motionEvent.getRawX();
                    int touchY = (int) motionEvent.getRawY();

                    layoutParams = (LayoutParams) container.getLayoutParams();

                    switch (motionEvent.getAction()) {

                        case MotionEvent.ACTION_DOWN:

                            container.invalidate();

                            // Raw screen coordinates are used, so the resize is measured from
                            // where the finger first touched the handle.
                            touchOffsetX = touchX;
                            touchOffsetY = touchY;

                            initialWidth = container.getWidth();
                            initialHeight = container.getHeight();

                            initialLeftMargin = layoutParams.leftMargin;
                            initialTopMargin = layoutParams.topMargin;
                            break;

                        case MotionEvent.ACTION_MOVE:
                            // The drag is split along the sticker's rotated axes: angle is the
                            // drag direction in 0 to 360 degrees, and subtracting the view's
                            // rotation gives the part along its width (cos) and along its height
                            // (sin). At rotation 0, a drag of 30 right and 40 down has length 50
                            // and angle 53.13, so newDif is 30 and newDifh is 40.
                            float angle = (float) Math.toDegrees(Math.atan2(touchY - touchOffsetY, touchX - touchOffsetX));
                            if (angle < 0)
                                angle += 360f;

                            int xDif = touchX - touchOffsetX;
                            int yDif = touchY - touchOffsetY;

                            int newDif = (int) (Math.sqrt(xDif * xDif + yDif * yDif) * Math.cos(Math.toRadians(angle - container.getRotation())));
                            int newDifh = (int) (Math.sqrt(xDif * xDif + yDif * yDif) * Math.sin(Math.toRadians(angle - container.getRotation())));

                            int newWidth, newHeight;
                            // Each side grows by twice the projected drag while the margin moves
                            // back by one drag, so the centre stays put. In the example, 250 by
                            // 250 becomes 310 by 330, with the left margin reduced by 30 and the
                            // top margin by 40.
                            newWidth = newDif * 2 + initialWidth;
                            newHeight = newDifh * 2 + initialHeight;

                            // A size of 150 or less is ignored for that axis only, so the sticker
                            // keeps its last accepted size.
                            if (newWidth > 150) {
                                layoutParams.width = newWidth;
                                layoutParams.leftMargin = initialLeftMargin - newDif;
                            }

                            if (newHeight > 150) {
                                layoutParams.height = newHeight;
                                layoutParams.topMargin = initialTopMargin - newDifh;
                            }

                            container.setLayoutParams(layoutParams);

                            // Fires this view's long-click listeners on every resize step.
                            container.performLongClick();
                            break;

                    }
                } else
                    result = frozen;

                // When frozen, result takes frozen's value, true, so the handle still consumes the
                // touch without resizing.
                return result;

            }

        });

        rotateButton.setOnTouchListener(new OnTouchListener() {

            @SuppressLint("NewApi")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean result = true;
                if (!frozen) {

                    layoutParams = (LayoutParams) container.getLayoutParams();
                    parentLayout = (RelativeLayout) getParent();

                    int[] location = new int[2];
                    // Subtracting the parent's screen position puts the touch in the parent's
                    // coordinates, the same space as the margins used for the centre.
                    parentLayout.getLocationOnScreen(location);

                    int touchX = (int) motionEvent.getRawX() - location[0];
                    int touchY = (int) motionEvent.getRawY() - location[1];

                    switch (motionEvent.getAction()) {

                        case MotionEvent.ACTION_DOWN:

                            container.invalidate();

                            initialRotation = container.getRotation();
                            // The centre is the margins plus half the current size. setRotation
                            // leaves the margins and size unchanged, so this stays valid while the
                            // sticker is turned.
                            centerX = layoutParams.leftMargin + getWidth() / 2;
                            centerY = layoutParams.topMargin
                                    + getHeight() / 2;
                            // The y axis is flipped so angles follow the counter-clockwise
                            // convention of atan2.
                            touchOffsetX = touchX - centerX;
                            touchOffsetY = centerY - touchY;

                            break;

                        case MotionEvent.ACTION_MOVE:

                            int cx = touchX - centerX;
                            int cy = centerY - touchY;
                            // Start angle minus current angle: with y flipped, a clockwise drag on
                            // screen gives a positive value, matching setRotation's clockwise
                            // direction. Starting right of the centre (0 degrees) and moving
                            // straight below it (-90) gives 90, a quarter turn clockwise. The
                            // value is truncated to whole degrees.
                            int angle = (int) (Math.toDegrees(Math
                                    .atan2(touchOffsetY, touchOffsetX)) - Math
                                    .toDegrees(Math.atan2(cy, cx)));

                            if (angle < 0)
                                angle = angle + 360;

                            // The sum is reduced modulo 360, so a start of 350 plus a drag of 30
                            // gives 20.
                            container.setRotation((angle + initialRotation) % 360);

                            break;
                    }

                } else
                    result = frozen;

                return result;

            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!frozen) {
                    parentLayout = (RelativeLayout) getParent();
                    // The parent receives a click before the sticker is removed from it.
                    parentLayout.performClick();
                    parentLayout.removeView(container);
                }

            }
        });

    }

    /**
     * Leaves only the clipart visible; the next touch on the sticker calls showControls again.
     */
    public void hideControls() {
        deleteButton.setVisibility(INVISIBLE);
        rotateButton.setVisibility(INVISIBLE);
        scaleButton.setVisibility(INVISIBLE);
        borderImage.setVisibility(INVISIBLE);
    }

    public void showControls() {
        deleteButton.setVisibility(VISIBLE);
        rotateButton.setVisibility(VISIBLE);
        scaleButton.setVisibility(VISIBLE);
        borderImage.setVisibility(VISIBLE);
    }

    public ImageView getImageView() {
        return clipartImage;
    }

    /**
     * Returns the ImageView's alpha, from 0 to 1, not the drawable's.
     */
    public float getOpacity() {
        return clipartImage.getAlpha();
    }

    public void setColor(int col) {
        clipartImage.getDrawable().setColorFilter(null);

        ColorMatrix matrixA = new ColorMatrix();
        // Each RGB channel becomes the average of the source's red, green and blue (0.33 each)
        // plus the matching channel of col, clamped to 0 to 255, while alpha passes through. A
        // black pixel becomes exactly col, and a white one, about 252 plus the offset, saturates
        // toward white.
        matrixA.set(new float[]{
                0.33f, 0.33f, 0.33f, 0, Color.red(col),
                0.33f, 0.33f, 0.33f, 0, Color.green(col),
                0.33f, 0.33f, 0.33f, 0, Color.blue(col),
                0, 0, 0, 1f, 0
        });


        ColorFilter filter = new ColorMatrixColorFilter(matrixA);
        clipartImage.getDrawable().setColorFilter(filter);
        // The tag records the applied colour, then long-click listeners are fired.
        clipartImage.setTag(col);
        container.performLongClick();

    }

    /**
     * Freezing blocks edits only; touching still calls showControls.
     */
    public void setFreeze(boolean freeze) {
        frozen = freeze;
    }
}
