/*
 * Image view for the photo being framed: after drawing the image it strokes a rectangle over its
 * whole bounds with a stroke width of 0, which Android draws as a one-pixel hairline. Every
 * constructor ends in the three-argument one, so the paint is always set before drawing.
 */
package com.mivodex.birthdayphotoframe.photoframe;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CollageView extends ImageView {
	private Paint paint;

	public CollageView(Context context) {
		this(context, null);
	}

	public CollageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		// Constructors that go through this two-argument one, including the one-argument one, also
		// clear the padding.
		setPadding(0, 0, 0, 0);
	}

	public CollageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(0F);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
	}
}
