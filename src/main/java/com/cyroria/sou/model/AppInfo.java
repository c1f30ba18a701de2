package com.cyroria.sou.model;

import com.cyroria.sou.jump.JumpInfo;

import java.io.Serializable;

/**
 * One app as the server lists it, with its local download state (0 none, 1 downloading, 2
 * downloaded, 3 installed with jump targets) and downloaded apk path.
 */
public class AppInfo implements Serializable {
    public int rawApplicationId;
    public int index;
    public int id;
    public String name;
    public String packageName;
    public int versionCode;
    public String versionName;
    public String market;
    public long size;
    public int downloadCount;
    public String iconUrl;
    public String downloadUrl;
    public String apkPath;
    public int downloadState;
    public JumpInfo[] jumpInfos;
    public String summary;
    public String description;
    public String[] snapshotUrls;
    public String updateTime;
    public String updateFrequency;
    public String statInfo;
    public String label;
    public int rank;
    public int sourceIndex;
}
