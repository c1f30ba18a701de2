/*
 * Cache slot for an icon: drawable, loaded flag and timestamp.
 */
package com.cyroria.sou.model;

import android.graphics.drawable.Drawable;

public final class CachedIcon {
    public Drawable thumbnail;
    public boolean loaded;
    public long timestamp;
}
