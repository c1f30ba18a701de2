package com.cyroria.sou;

import android.graphics.drawable.Drawable;

/**
 * Implemented by MainImageSetter and MainDrawableForwarder.
 * Receives a drawable once it has been produced.
 */
public interface DrawableCallback {
	
	void onDrawableReady(Drawable drawable);
}
