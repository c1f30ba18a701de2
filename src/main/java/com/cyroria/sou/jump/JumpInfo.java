/*
 * Holds one jump target, that is, an action, a package and class, and one string extra, which
 * JumpHelper.launchJump turns into an explicit Intent. parseList builds the array of targets from
 * a JSON object.
 */
package com.cyroria.sou.jump;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JumpInfo implements Serializable {
    public String id;
    public String name;
    public String action;
    public String packageName;
    public String className;
    public String extraKey;
    public String extraValue;
    private String version;

    private JumpInfo(String id, String name, String action, String packageName, String className, String extraKey, String extraValue, String version) {
        this.id = id;
        this.name = name;
        this.action = action;
        this.packageName = packageName;
        this.className = className;
        this.extraKey = extraKey;
        this.extraValue = extraValue;
        this.version = version;
    }

    /**
     * Returns null when "jumpInfo" is absent, or when any entry lacks one of its eight keys,
     * because one JSONException discards the whole array. An empty array gives a zero-length
     * result, which jumpTo treats like null.
     */
    public static JumpInfo[] parseList(JSONObject json) {
        try {
            if (json.has("jumpInfo")) {
                JSONArray array = json.getJSONArray("jumpInfo");
                JumpInfo[] jumpInfos = new JumpInfo[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    JumpInfo jumpInfo = new JumpInfo(obj.getString("i"), obj.getString("n"), obj.getString("t"), obj.getString("p"), obj.getString("c"), obj.getString("h"), obj.getString("b"), obj.getString("v"));
                    jumpInfos[i] = jumpInfo;
                }
                return jumpInfos;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
