package com.cyroria.sou.model;

import java.io.Serializable;

/**
 * A fresh app: an AppInfo with the time, freshness and scenario of its listing.
 */
public final class AppItem extends AppInfo implements Serializable {
    public String time;
    public int freshness;
    public String scenario;
}
