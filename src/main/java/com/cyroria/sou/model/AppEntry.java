/*
 * Mutable record of one list entry: name, description, icon URL and loaded Drawable, index, id and
 * a leaf flag.
 */
package com.cyroria.sou.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public final class AppEntry implements Serializable {
    public Drawable icon;
    public int index;
    public boolean isLeaf;
    public String name;
    public String iconUrl;
    public String description;
    public int id;
}
