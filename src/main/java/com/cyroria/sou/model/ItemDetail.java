package com.cyroria.sou.model;

/**
 * Detail of one app, adding author, rating, tags and a title to AppInfo.
 */
public final class ItemDetail extends AppInfo {
    public String author;
    public double rating;
    public String[] tags;
    public String title;
}
