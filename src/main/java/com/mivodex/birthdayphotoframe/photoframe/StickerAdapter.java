/*
 * Adapts a list of drawable resource ids to a GridView of fixed-height ImageViews, reusing
 * recycled cells; FrameAdapter inherits it unchanged.
 */
package com.mivodex.birthdayphotoframe.photoframe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Grid cell i shows the drawable ids.get(i); the editor's click handler indexes the same list.
 */
public class StickerAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Integer> ids;

	public StickerAdapter(Context context, ArrayList<Integer> ids) {
		this.context = context;
		this.ids = ids;
	}

	@Override
	public int getCount() {
		return ids.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is the boxed resource id, and the item id is just the position.
		return ids.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		// Layout and scale type are set once, only when no recycled view is passed in.
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new GridView.LayoutParams(
					GridView.LayoutParams.MATCH_PARENT, 120));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// The image is set on every bind because a recycled cell still shows its previous
		// drawable.
		imageView.setImageResource(ids.get(position));
		return imageView;
	}
}
