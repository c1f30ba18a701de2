package com.cyroria.sou.model;

import java.io.Serializable;

/**
 * Plain serializable data holder with public mutable fields and no validation.
 */
public final class TaskInfo implements Serializable {
    public int count;
    public boolean enabled;
    public String key;
    public String label;
    public int level;
    public String value;
}
