/*
 * Adapts two parallel lists to a GridView of ImageViews. getCount and getItem read links, while
 * getView loads the image location at the same index from paths.
 */
package com.mivodex.birthdayphotoframe.photoframe;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One cell per app: the image at paths.get(i), loaded with Picasso like the editor's online
 * frames, pulsing with the start screen's more-apps animation. links and paths share indices.
 */
public class MoreAppsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> links;
	private ArrayList<String> paths;

	public MoreAppsAdapter(Context context, ArrayList<String> links,
			ArrayList<String> paths) {
		this.context = context;
		this.links = links;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		// The count comes from links alone, so paths needs at least as many entries or getView
		// throws IndexOutOfBoundsException.
		return links.size();
	}

	@Override
	public Object getItem(int position) {
		return links.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		// A recycled cell is reused as it is; only a new one gets full width and a fixed 160-pixel
		// height.
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new GridView.LayoutParams(
					GridView.LayoutParams.MATCH_PARENT, 160));
		}
		Picasso.with(context).load(paths.get(position)).into(imageView);
		// The shared animation restarts every time the grid binds a cell.
		imageView.startAnimation(Start_Birthday_Photo_Frame.moreAppsAnimation);
		return imageView;
	}
}
