/*
 * Keeps decoded icons as CachedIcon entries in a static map keyed by string, while lruKeys holds
 * the keys in most-recent-first order. get creates an empty entry for an unknown key, and put
 * fills an entry's thumbnail and trims the oldest keys. Both static methods lock the map. The
 * singleton instance only serves two lazily loaded shared drawables under its own lock.
 */
package com.cyroria.sou.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cyroria.sou.R;
import com.cyroria.sou.model.CachedIcon;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 缓存icon，并通过一个LinkedList来保存访问的序列，将最近访问的key放在最前端的第0位，
 * 当缓存的icon的个数超过80时，从尾端清除，直到剩下50个
 */
public class DrawableCache {
    private static final String      TAG = DrawableCache.class.getSimpleName();
    private static DrawableCache     instance;
    private static final HashMap     cache = new HashMap();
    private static final LinkedList<String> lruKeys = new LinkedList<String>();
    private static Drawable          defaultIcon;
    private static Drawable          placeholderIcon;

    public static synchronized DrawableCache getInstance() {
        if (instance == null) {
            instance = new DrawableCache();
        }

        return instance;
    }

    private DrawableCache() {
    }

    /**
     * The drawable is loaded once from the first context passed in and returned for every later
     * call.
     */
    public final synchronized Drawable getDefaultIcon(final Context context) {
        if (defaultIcon == null) {
            defaultIcon = context.getResources().getDrawable(R.drawable.default_icon);
        }

        return defaultIcon;
    }

    public final synchronized Drawable getPlaceholderIcon(final Context context) {
        if (placeholderIcon == null) {
            placeholderIcon = context.getResources().getDrawable(R.drawable.preview_placeholder);
        }

        return placeholderIcon;
    }

    /**
     * An unknown key gets a new empty CachedIcon, which is stored and put at the front of the
     * order. A known key moves to the front only once it has a thumbnail.
     */
    public static CachedIcon get(String pkg) {
        CachedIcon cachedIcon;
        synchronized (cache) {
            Object cache2 = DrawableCache.cache.get(pkg);
            if (cache2 != null) {
                cachedIcon = (CachedIcon) cache2;
                if (cachedIcon.thumbnail != null) {
                    final int index = lruKeys.indexOf(pkg);
                    if (index == -1) {
                        lruKeys.add(0, pkg);
                    } else if (index > 0) {
                        lruKeys.remove(index);
                        lruKeys.add(0, pkg);
                    }
                }
            } else {
                cachedIcon = new CachedIcon();
                DrawableCache.cache.put(pkg, cachedIcon);
                lruKeys.add(0, pkg);
            }
        }
        return cachedIcon;
    }

    public static void put(final String pkg, final Drawable thumbnail) {
        if (pkg == null || thumbnail == null) {
            return;
        }
        synchronized (cache) {
            // 存入缓存
            CachedIcon cachedIcon = (CachedIcon) DrawableCache.cache.get(pkg);
            // A thumbnail already present is kept and the new one is dropped, and loaded is reset
            // to false when one is stored. No entry is created here for an unknown key.
            if (cachedIcon != null && cachedIcon.thumbnail == null) {
                cachedIcon.thumbnail = thumbnail;
                cachedIcon.loaded = false;
                DrawableCache.cache.put(pkg, cachedIcon);
            }
            // The key is added or moved to the front even when no entry exists for it, so lruKeys
            // can hold keys the map lacks.
            final int index = lruKeys.indexOf(pkg);
            if (index == -1) {
                lruKeys.add(0, pkg);
            } else if (index > 0) {
                lruKeys.remove(index);
                lruKeys.add(0, pkg);
            }
            
            // 控制缓存上限
            if (lruKeys.size() > 80) {
                try {
                    int cacheSize = lruKeys.size();
                    String key;
                    // Keys are removed from the tail, each also dropping its map entry; for
                    // example, 81 keys leave 50 after 31 removals.
                    while (cacheSize > 50) {
                        key = (String) lruKeys.get(cacheSize - 1);
                        DrawableCache.cache.remove(key);
                        lruKeys.remove(cacheSize - 1);
                        cacheSize = lruKeys.size();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
