/*
 * Plain record of a result flag, background image URL and city.
 */
package com.cyroria.sou.model;

import java.io.Serializable;

public final class Notice implements Serializable {
    public boolean result;
    public String bgUrl;
    public String city;
}
