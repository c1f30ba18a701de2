package com.cyroria.sou;

import android.graphics.drawable.Drawable;

/**
 * Receives a drawable once it has been produced.
 */
public interface DrawableCallback2 {
    void onDrawableReady(Drawable drawable);
}
