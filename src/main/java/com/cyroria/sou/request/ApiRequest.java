/*
 * Builds the form parameter lists for the search server's calls and hands them to the shared
 * RequestManager, which runs them on worker threads and reports back through the caller's Handler.
 * Most calls start from a common block of name/value pairs (api, apiVersion, guid, channel, plus
 * clientVersion or resolution) and end with one "param" entry encoded by ParamEncoder. The integer
 * passed with each call becomes the task code that the callback later sees. Calls differ mainly in
 * which RequestManager method they use: postSearch, postSearchBackup, postDetail, get or
 * postReport, which choose the target URL and task type. Two builders return the list to the
 * caller instead of sending it.
 */
package com.cyroria.sou.request;

import android.content.Context;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.cyroria.sou.AppConstants;
import com.cyroria.sou.log.JsonBuilder;
import com.cyroria.sou.parser.ParamEncoder;
import com.cyroria.sou.util.AppUtils;
import com.cyroria.sou.util.DeviceUtil;
import com.cyroria.sou.util.FileUtil;
import com.cyroria.sou.util.NetworkUtil;
import com.cyroria.sou.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * One instance per process: the Context from the first getInstance call is kept for every later
 * call, and building it also builds the RequestManager, whose constructor starts the worker and
 * dispatcher threads.
 */
public class ApiRequest {
    private static final String TAG = ApiRequest.class.getSimpleName();

    private static ApiRequest instance;
    private Context context;
    private RequestManager manager;

    private ApiRequest(Context context) {
        this.context = context;
        manager = RequestManager.getInstance(context);
    }

    /**
     * Lazy singleton; once an instance exists, the context argument of later calls is ignored.
     */
    public static ApiRequest getInstance(Context context) {
        if (instance == null) {
            instance = new ApiRequest(context);
        }
        return instance;
    }

    /**
     * Appends the five fields most calls share; callers size their lists at 6 so these five plus
     * the trailing param entry fit without the list growing.
     */
    private void addBaseParams(List listParams) {
        listParams.add(new BasicNameValuePair("api", "search"));
        listParams.add(new BasicNameValuePair("apiVersion", "1"));
        listParams.add(new BasicNameValuePair("guid", AppUtils.getDeviceUuid(context)));
        listParams.add(new BasicNameValuePair("channel", AppUtils.getChannel(context)));
        listParams.add(new BasicNameValuePair("clientVersion", AppUtils.getAppVersion(context)));
    }

    /**
     * Same opening block as addBaseParams, except that screen resolution takes the place of
     * clientVersion; only the snapshot and native-detail calls use it.
     */
    private void addParamsWithResolution(List listParams) {
        listParams.add(new BasicNameValuePair("api", "search"));
        listParams.add(new BasicNameValuePair("apiVersion", "1"));
        listParams.add(new BasicNameValuePair("guid", AppUtils.getDeviceUuid(context)));
        listParams.add(new BasicNameValuePair("channel", AppUtils.getChannel(context)));
        listParams.add(new BasicNameValuePair("resolution", getResolution()));
    }

    /**
     * Formats the default display size as width "x" height, so a 1080 by 1920 screen gives
     * "1080x1920"; the Rect starts at 0,0, so its right and bottom equal the width and height.
     */
    private String getResolution() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        Rect localRect = new Rect(0, 0, screenWidth, screenHeight);
        return localRect.right + "x" + localRect.bottom;
    }

    /**
     * Re-dispatches every task parked in the failure queue and opens a ten-second window; see
     * RequestManager.flushQueue.
     */
    public final void flush() {
        manager.flushQueue();
    }

    /**
     * Sends a full device profile plus an update-check param built from the app version code.
     * Unlike the other calls it fills its own list rather than using addBaseParams: api,
     * apiVersion, guid, imei, hardware, density, sdkVersion, clientVersion, resolution,
     * networkInfo, channel, cpuAbi, macAddress and param, which is the fourteen entries the list
     * is sized for.
     */
    public final void postDeviceInfo(Handler callback) {
        List listParams = new ArrayList(14);
        listParams.add(new BasicNameValuePair("api", "search"));
        listParams.add(new BasicNameValuePair("apiVersion", "1"));

        String guid = AppUtils.getDeviceUuid(context);
        listParams.add(new BasicNameValuePair("guid", guid));

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imei = telephonyManager.getDeviceId();
        listParams.add(new BasicNameValuePair("imei", imei));

        String hardware = StringUtil.normalize(Build.MODEL);
        listParams.add(new BasicNameValuePair("hardware", hardware));

        String density = String.valueOf(DeviceUtil.getDensity(context));
        listParams.add(new BasicNameValuePair("density", density));

        String sdkVersion = Build.VERSION.SDK;
        listParams.add(new BasicNameValuePair("sdkVersion", sdkVersion));

        String clientVersion = AppUtils.getAppVersion(context);
        listParams.add(new BasicNameValuePair("clientVersion", clientVersion));

        String resolution = getResolution();
        listParams.add(new BasicNameValuePair("resolution", resolution));

        // The joined value below reads indexes 0 to 2, so any non-null array from
        // getNetworkDetails needs at least three entries.
        String[] networkDetail = NetworkUtil.getNetworkDetails(context);
        String wifiSid = NetworkUtil.getNetworkExtra();
        // A missing extra becomes empty so the joined string ends with "|" rather than the text
        // "null".
        if (wifiSid == null) {
            wifiSid = "";
        }

        // With details a, b, c and an empty extra the value is "a|b|c|"; when no details are
        // available the literal string "null" is sent instead.
        String networkInfo = "null";
        if (networkDetail != null) {
            networkInfo = networkDetail[0] + "|" + networkDetail[1] + "|" + networkDetail[2]
                    + "|" + wifiSid;
        }
        listParams.add(new BasicNameValuePair("networkInfo", networkInfo));

        String channel = AppUtils.getChannel(context);
        listParams.add(new BasicNameValuePair("channel", channel));

        String cpuAbi = DeviceUtil.getCpuAbi();
        listParams.add(new BasicNameValuePair("cpuAbi", cpuAbi));

        String macAddress = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE))
                .getConnectionInfo().getMacAddress();
        listParams.add(new BasicNameValuePair("macAddress", macAddress));

        String param = ParamEncoder.buildCheckUpdate(AppUtils.getAppVersionCode(context));

        listParams.add(new BasicNameValuePair("param", param));

        // Goes to the primary URL; the reply reaches the callback under task code 103.
        manager.postSearch(listParams, 103, callback);
    }

    public final void postGetEmotion(Handler callback) {
        List listParams = new ArrayList(6);
        addBaseParams(listParams);

        String param = ParamEncoder.buildGetEmotion();
        listParams.add(new BasicNameValuePair("param", param));

        // postSearchBackup differs from postSearch only in targeting the backup URL; the reply
        // arrives under code 104.
        manager.postSearchBackup(listParams, 104, callback);
    }

    /**
     * The paging values and ids go unchanged into the encoded param; the reply arrives under code
     * 507.
     */
    public final void postItemsByTagId(int start, int size, int blockId, int tagId,
                                       Handler callback) {
        List listParams = new ArrayList(6);
        addBaseParams(listParams);

        String param = ParamEncoder.buildItemsByTagId(start, size, blockId, tagId);

        listParams.add(new BasicNameValuePair("param", param));

        manager.postSearch(listParams, 507, callback);
    }

    public final void postSearchHint(Handler callback) {
        List listParams = new ArrayList(6);
        addBaseParams(listParams);

        String param = ParamEncoder.buildSearchHint();
        listParams.add(new BasicNameValuePair("param", param));

        manager.postSearch(listParams, 109, callback);
    }

    /**
     * With isLocal set, categories 30, 40 and 60 are read from their cache files. A missing file
     * falls back to a server request, and an unreadable file falls back to a call with isLocal
     * false. Any other category id with isLocal set sends nothing and never calls the callback.
     * With isLocal false the request always goes to the server.
     */
    public final void loadLocalOrRemote(boolean isLocal, int categoryId, Handler callback) {
        if (isLocal) {
            String cacheStr = null;
            if (categoryId == 30) {
                cacheStr = AppConstants.categoryAppCache;
            } else if (categoryId == 40) {
                cacheStr = AppConstants.categoryGameCache;
            } else if (categoryId == 60) {
                cacheStr = AppConstants.categoryEbookCache;
            }
            if (cacheStr != null) {
                File cacheFile = new File(cacheStr);
                if (cacheFile.exists()) {
                    String content = FileUtil.readFile(cacheFile);
                    if (content != null) {
                        // Mirrors what WorkerHandler sends on success, with what 1 and a task
                        // carrying code 602 and the result string, so one callback path handles
                        // both disk and network replies.
                        RequestTask task = new RequestTask();
                        task.type = 1;
                        task.code = 602;
                        task.callback = callback;
                        task.result = content;
                        // Sent synchronously from the calling thread's point of view; the callback
                        // runs later on the Handler's own Looper.
                        callback.sendMessage(callback.obtainMessage(1, task));
                    } else {
                        // an unreadable copy is asked for again
                        loadLocalOrRemote(false, categoryId, callback);
                    }
                } else {
                    // No cached file, so the categories are fetched from the server under the same
                    // code 602.
                    List listParams = new ArrayList(6);
                    addBaseParams(listParams);
                    String param = ParamEncoder.buildCategoriesById(categoryId);
                    listParams.add(new BasicNameValuePair("param", param));
                    manager.postSearch(listParams, 602, callback);
                }
            }
        } else {
            // Same request as the missing-file branch above.
            List listParams = new ArrayList(6);
            addBaseParams(listParams);
            String param = ParamEncoder.buildCategoriesById(categoryId);
            listParams.add(new BasicNameValuePair("param", param));
            manager.postSearch(listParams, 602, callback);
        }

    }

    /**
     * Replies arrive under code 602, the same code the category loads use.
     */
    public final void postResultByCategoryId(int categoryId, Handler callback) {
        List listParams = new ArrayList(6);
        addBaseParams(listParams);
        String param = ParamEncoder.buildResultByCategoryId(categoryId);
        listParams.add(new BasicNameValuePair("param", param));
        manager.postSearch(listParams, 602, callback);
    }

    /**
     * The caller chooses the request code, so several pages or lists can share one callback and
     * still be told apart.
     */
    public final void postItemsByCategoryId(int categoryId, int start, int size, int requestCode,
                                 Handler callback) {
        List listParams = new ArrayList(6);
        addBaseParams(listParams);

        String param = ParamEncoder.buildItemsByCategoryId(categoryId, start, size);

        listParams.add(new BasicNameValuePair("param", param));

        manager.postSearch(listParams, requestCode, callback);
    }

    /**
     * type, keyword and size are all encoded into the single param value; the caller supplies the
     * reply code.
     */
    public final void postKeywordQuery(int type, String keyword, int size, int requestCode,
                                Handler callback) {
        List listParams = new ArrayList(6);
        addBaseParams(listParams);

        String param = ParamEncoder.buildKeywordQuery(type, keyword, size);

        listParams.add(new BasicNameValuePair("param", param));

        manager.postSearch(listParams, requestCode, callback);
    }

    /**
     * Same parameters as postKeywordQuery with type fixed at 12, but the list is returned to the
     * caller instead of being queued.
     */
    public final List buildParams(String keyword, int size) {
        List listParams = new ArrayList(6);
        addBaseParams(listParams);

        String param = ParamEncoder.buildKeywordQuery(12, keyword, size);

        listParams.add(new BasicNameValuePair("param", param));
        return listParams;
    }

    /**
     * The query string and paging values are encoded into param; the caller supplies the reply
     * code.
     */
    public final void postSearchResult(String query, int start, int size, int requestCode,
                                Handler callback) {
        List listParams = new ArrayList(6);
        addBaseParams(listParams);

        String param = ParamEncoder.buildSearchResult(query, start, size);

        listParams.add(new BasicNameValuePair("param", param));

        manager.postSearch(listParams, requestCode, callback);
    }

    /**
     * Sent to the backup URL; the reply arrives under code 206.
     */
    public final void postEmotionalResult(int emotionalId, int start, int size, Handler callback) {
        List listParams = new ArrayList(6);
        addBaseParams(listParams);

        String param = ParamEncoder.buildEmotionalResult(emotionalId, start, size);

        listParams.add(new BasicNameValuePair("param", param));

        manager.postSearchBackup(listParams, 206, callback);
    }

    /**
     * Sent to the backup URL; the reply arrives under code 401.
     */
    public final void postQiuFresh(int start, int size, Handler callback) {
        List listParams = new ArrayList(6);
        addBaseParams(listParams);

        String param = ParamEncoder.buildQiuFresh(start, size);

        listParams.add(new BasicNameValuePair("param", param));

        manager.postSearchBackup(listParams, 401, callback);
    }

    /**
     * Sent to the backup URL; the reply arrives under code 120.
     */
    public final void postChangeLogo(int start, int size, Handler callback) {
        List listParams = new ArrayList(6);
        addBaseParams(listParams);
        String param = ParamEncoder.buildChangeLogo(start, size);
        listParams.add(new BasicNameValuePair("param", param));
        manager.postSearchBackup(listParams, 120, callback);
    }

    /**
     * Sends resolution in place of clientVersion; the reply arrives under code 301.
     */
    public final void postSnapshotsUrl(int appId, Handler callback) {
        List listParams = new ArrayList(6);
        addParamsWithResolution(listParams);

        String param = ParamEncoder.buildSnapshotsUrl(appId);

        listParams.add(new BasicNameValuePair("param", param));

        manager.postSearch(listParams, 301, callback);
    }

    /**
     * postDetail fixes the task code at 501 and stores appId in the task's extra field, so a
     * callback receiving several detail replies can match each one to its app.
     */
    public final void postNativeDetail(int appId, Handler callback) {
        List listParams = new ArrayList(6);
        addParamsWithResolution(listParams);

        String param = ParamEncoder.buildNativeDetail(appId);

        listParams.add(new BasicNameValuePair("param", param));

        manager.postDetail(listParams, appId, callback);
    }

    /**
     * A plain GET with no form params; extra travels through the task unchanged, and WorkerHandler
     * serves type 2 tasks through the CacheStore.
     */
    public final void requestImage(String url, int extra, int requestCode, Handler callback) {
        manager.get(url, requestCode, extra, callback);
    }

    /**
     * postReport creates a type 3 task with no callback, so neither success nor final failure is
     * reported to anyone.
     */
    public final void postSetPackageNames(String[] packageNames) {
        List listParams = new ArrayList(6);
        addBaseParams(listParams);

        String param = ParamEncoder.buildSetPackageNames(packageNames);

        listParams.add(new BasicNameValuePair("param", param));

        manager.postReport(listParams);
    }

    /**
     * Sent to the backup URL; the reply arrives under code 107.
     */
    public final void postSetAddress(String location, Handler callback) {
        List listParams = new ArrayList(6);
        addBaseParams(listParams);

        String param = ParamEncoder.buildSetAddress(location);

        listParams.add(new BasicNameValuePair("param", param));

        manager.postSearchBackup(listParams, 107, callback);
    }

    /**
     * Builds, but does not send, a log upload: the param value is the JSON text of an object given
     * type, logContent and index entries through JsonBuilder.
     */
    public final List buildLog(String log, long index) {
        List listParams = new ArrayList(6);
        addBaseParams(listParams);
        JSONObject json;
        json = JsonBuilder.put(new JSONObject(), "type", "cyroriaLog");
        json = JsonBuilder.put(json, "logContent", log);
        json = JsonBuilder.put(json, "index", Long.valueOf(index));
        String param = json.toString();
        listParams.add(new BasicNameValuePair("param", param));
        return listParams;
    }
}
