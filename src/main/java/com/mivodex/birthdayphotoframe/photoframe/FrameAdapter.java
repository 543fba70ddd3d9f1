/*
 * Reuses the sticker grid's cell views unchanged; only the list of frame drawables it is given
 * differs.
 */
package com.mivodex.birthdayphotoframe.photoframe;

import android.content.Context;

import java.util.ArrayList;

/**
 * The bundled frames' grid: cell i shows the drawable ids.get(i), as the sticker grid does.
 */
public class FrameAdapter extends StickerAdapter {

	public FrameAdapter(Context context, ArrayList<Integer> ids) {
		super(context, ids);
	}
}
