/*
 * Shows each drawable delivered through DrawableCallback directly in the main activity's logo
 * image.
 */
package com.cyroria.sou;

import android.graphics.drawable.Drawable;

final class MainImageSetter implements DrawableCallback {
	private ActivityMainNative activity;
	
	MainImageSetter(ActivityMainNative activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onDrawableReady(Drawable drawable) {
		activity.logoImage.setImageDrawable(drawable);
	}
}
