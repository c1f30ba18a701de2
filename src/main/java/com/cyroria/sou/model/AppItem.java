package com.cyroria.sou.model;

import java.io.Serializable;

/**
 * Its packageName field hides AppInfo.packageName, so an AppInfo reference reads the other field.
 */
public final class AppItem extends AppInfo implements Serializable {
    public String iconUrl;
    public String name;
    public String packageName;
    public int state;
}
