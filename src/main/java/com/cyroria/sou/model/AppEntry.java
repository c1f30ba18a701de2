package com.cyroria.sou.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * Display entry holder with public mutable fields and no validation.
 */
public final class AppEntry implements Serializable {
    public Drawable icon;
    public int height;
    public boolean selected;
    public String subtitle;
    public String title;
    public String url;
    public int width;
}
