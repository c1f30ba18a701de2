/*
 * Hands each drawable delivered through DrawableCallback to the main activity's updateLogo.
 */
package com.cyroria.sou;

import android.graphics.drawable.Drawable;

final class MainDrawableForwarder implements DrawableCallback {
	private ActivityMainNative activity;
	
	MainDrawableForwarder(ActivityMainNative activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onDrawableReady(Drawable drawable) {
		activity.updateLogo(drawable);    
	}
}
