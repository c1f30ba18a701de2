/*
 * Feeds the snapshot browser's gallery one full-size image per entry of the activity's drawables
 * array, with a cached placeholder for empty entries and reuse of views the gallery passes back.
 */
package com.cyroria.sou;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cyroria.sou.util.DrawableCache;

final class SnapshotAdapter extends BaseAdapter {
	private ActivitySnapshotBrowse activity;
	private Context context;
	
	public SnapshotAdapter(ActivitySnapshotBrowse activity, Context context) {
		this.activity = activity;

		this.context = context;
	}
	
	/**
	 * return the count of image
	 */
	public int getCount() {
		// A null array counts as empty, so the gallery shows nothing.
		return this.activity.drawables == null ? 0 : this.activity.drawables.length;
	}

	/**
	 * get the specified image
	 */
	public Object getItem(int position) {
		Drawable item = null;
		// Checked against count, not the array length, so positions at or past count give null and
		// the placeholder.
		if (position >= 0 && position < this.activity.count) {
			item = this.activity.drawables[position];
		}
		return item;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = null;
		if (convertView != null) {
			imageView = (ImageView) convertView;
		}else {
			imageView = new ImageView(this.context);
		}

		// set the thumbnail drawable
		Drawable drawable = (Drawable) getItem(position);
		if (drawable == null) {
			drawable = DrawableCache.getInstance().getPlaceholderIcon(this.context);
		}
		// Set as the background, which always stretches to the view's bounds; FIT_XY below applies
		// only to an image source.
		imageView.setBackgroundDrawable(drawable);
		// set scale type without ratio
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// set layout params
		imageView.setLayoutParams(new Gallery.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		return imageView;
	}
}
