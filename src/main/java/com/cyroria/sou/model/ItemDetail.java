package com.cyroria.sou.model;

/**
 * Its title field hides AppInfo.title, so an AppInfo reference reads the other field.
 */
public final class ItemDetail extends AppInfo {
    public String author;
    public double rating;
    public String size;
    public String[] tags;
    public String title;
}
