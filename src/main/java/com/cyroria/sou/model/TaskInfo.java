/*
 * Plain record of a package's size, update flag, version name, base version code, description and
 * download URL.
 */
package com.cyroria.sou.model;

import java.io.Serializable;

public final class TaskInfo implements Serializable {
    public int fileSize;
    public boolean needUpdate;
    public String versionName;
    public String description;
    public int baseVersionCode;
    public String downloadUrl;
}
