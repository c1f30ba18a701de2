package com.cyroria.sou;

import android.graphics.drawable.Drawable;

/**
 * Implemented by MainImageSetter; receives a drawable once it is ready.
 */
public interface DrawableCallback {
	
	void onDrawableReady(Drawable drawable);
}
