/*
 * Handles the action buttons of app list items. bindItemState and bindItemIcon map
 * AppInfo.downloadState to an icon and a tag string, and handleItemAction branches on that same
 * action string to start or cancel a download, launch or install the app, offer jump targets or
 * open a snapshot page. Jumps go through jumpTo, which launches directly when there is one target
 * and otherwise shows a chooser whose JumpClickListener calls launchJump. Every branch logs
 * through StatLogger using the page recorded at the start of the call.
 */
package com.cyroria.sou.jump;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.cyroria.sou.ActivityScrollDetail;
import com.cyroria.sou.ActivitySearchResult;
import com.cyroria.sou.ActivitySnapshotBrowse;
import com.cyroria.sou.ActivitySubCategory;
import com.cyroria.sou.R;
import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.util.AppUtils;
import com.cyroria.sou.util.StringUtil;
import com.cyroria.sou.downloads.DownloadManagerHelper;
import com.cyroria.sou.log.StatLogger;

import java.io.File;

/**
 * Helpers for list item actions and jumps. pageName and fromPage are shared static fields,
 * overwritten by every recordPage call and read by later log calls, including dialog clicks.
 */
public final class JumpHelper {
    /**
     * Package-private so JumpClickListener can read these when it logs a choice made in the
     * dialog.
     */
    static String pageName;
    static String fromPage;

    // Remembers the calling page so that the stat log entries can name it.
    private static void recordPage(Context context) {
        // Contexts of any other type leave pageName and fromPage as they were, so logs then name
        // the page recorded before.
        if (context instanceof ActivitySearchResult) {
            pageName = ((ActivitySearchResult) context).getPageName();
            fromPage = ((ActivitySearchResult) context).getFromPage();
        } else if (context instanceof ActivitySubCategory) {
            pageName = ((ActivitySubCategory) context).getPageName();
            fromPage = ((ActivitySubCategory) context).getFromPage();
        } else if (context instanceof ActivityScrollDetail) {
            pageName = ((ActivityScrollDetail) context).getPageName();
            fromPage = ((ActivityScrollDetail) context).getFromPage();
        }
    }

    /**
     * Builds an explicit intent from the target's action, package and class, plus one string
     * extra. Any exception from startActivity, such as a missing target app, returns false after a
     * failure toast instead of propagating.
     */
    public static boolean launchJump(Context context, JumpInfo jumpInfo) {
        Intent intent = new Intent(jumpInfo.action);
        intent.setClassName(jumpInfo.packageName, jumpInfo.className);
        intent.putExtra(jumpInfo.extraKey, jumpInfo.extraValue);
        boolean success = true;
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
            AppUtils.showToast(context, "跳转失败，请尝试更新软件");
        }
        return success;
    }

    private static void jumpTo(Context context, String query, JumpInfo[] jumpInfos) {
        recordPage(context);
        // A null or empty list both log "jumpFailed" and stop; no dialog is shown.
        if (jumpInfos == null || jumpInfos.length == 0) {
            StatLogger.log(pageName, fromPage, "jumpFailed", query);
            AppUtils.showToast(context, "不可跳转");
            return;
        }
        StatLogger.log(pageName, fromPage, "jumpInit", query);
        int jumpCount = jumpInfos.length;
        // A single target skips the chooser and logs its result at once.
        if (jumpInfos.length == 1) {
            boolean jumpSuccess = launchJump(context, jumpInfos[0]);
            StatLogger.log(pageName, fromPage, "jumpQuery", jumpInfos[0].id + "|" + query + "|" + jumpInfos[0].extraValue + "|" + jumpSuccess);
            return;
        }
        // Names keep the order of jumpInfos; for targets A, B and C, tapping the second row gives
        // which 1 and so jumpInfos[1].
        String[] names = new String[jumpInfos.length];
        for (int i = 0; i < jumpCount; i++) {
            names[i] = jumpInfos[i].name;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("跳转到");
        builder.setItems(names, new JumpClickListener(context, jumpInfos, query));
        builder.create().show();
    }

    /**
     * action is the tag string that bindItemState writes, such as "download" or "searchjump".
     * position goes back to the caller only through the handler messages in the two download
     * branches.
     */
    public static void handleItemAction(Context context, Handler handler, String query, AppInfo appInfo, String action, int position) {
        recordPage(context);
        if (StringUtil.matches(action, "download")) {
            DownloadManagerHelper.getInstance(context).startDownload(appInfo.downloadUrl, appInfo.id, appInfo.packageName, appInfo.name);
            Message m = Message.obtain();
            // The caller's handler receives what 211 with the list position after a 300 ms delay.
            m.what = 211;
            m.obj = Integer.valueOf(position);
            handler.sendMessageDelayed(m, 300);
            StatLogger.log(pageName, fromPage, "itemDownloadClick", query + "|" + appInfo.id + "|" + appInfo.name + "|" + appInfo.statInfo);
        } else if (StringUtil.matches(action, "downloading")) {
            DownloadManagerHelper.getInstance(context).cancelDownload(appInfo.id);
            Message m = Message.obtain();
            // what 212 with the position is sent right away, after the cancel request.
            m.what = 212;
            m.obj = Integer.valueOf(position);
            handler.sendMessage(m);
            StatLogger.log(pageName, fromPage, "downloadCancel", query + "|" + appInfo.id + "|" + appInfo.name + "|" + appInfo.statInfo);
        } else if (StringUtil.matches(action, "downloaded")) {
            // An installed app is launched. Otherwise a stored APK path is installed, and with no
            // path the app is downloaded again; both of those log "appInstall".
            boolean installed = AppUtils.isPackageInstalled(context, appInfo.packageName);
            if (installed) {
                try {
                    Intent launchIntent = AppUtils.getLaunchIntent(context.getPackageManager(), appInfo.packageName);
                    if (launchIntent != null) {
                        context.startActivity(launchIntent);
                        StatLogger.log(pageName, fromPage, "appLaunch", query + "|" + appInfo.id + "|" + appInfo.name + "|" + appInfo.statInfo);
                    } else {
                        AppUtils.showToast(context, R.string.launch_error_msg);
                    }
                } catch (Throwable th) {
                    AppUtils.showToast(context, R.string.launch_error_msg);
                }
            } else if (appInfo.apkPath != null) {
                AppUtils.installApk(context, new File(appInfo.apkPath));
                StatLogger.log(pageName, fromPage, "appInstall", query + "|" + appInfo.id + "|" + appInfo.name + "|" + appInfo.statInfo);
            } else {
                DownloadManagerHelper.getInstance(context).startDownload(appInfo.downloadUrl, appInfo.id, appInfo.packageName, appInfo.name);
                StatLogger.log(pageName, fromPage, "appInstall", query + "|" + appInfo.id + "|" + appInfo.name + "|" + appInfo.statInfo);
            }
        } else if (StringUtil.matches(action, "searchjump")) {
            jumpTo(context, query, appInfo.jumpInfos);
        } else if (StringUtil.matches(action, "snapshot")) {
            Intent intent = new Intent();
            intent.setClassName(context, ActivitySnapshotBrowse.class.getName());
            // The AppInfo travels whole in the "app" extra to ActivitySnapshotBrowse.
            intent.putExtra("app", appInfo);
            // Joins pageName, "|A" and the title. For example, tag "list" and title "Maps" give
            // "list|AMaps".
            intent.putExtra("fromPage", pageName + "|A" + appInfo.name);
            context.startActivity(intent);
            StatLogger.log(pageName, fromPage, "snapshotClick", query + "|" + appInfo.id + "|" + appInfo.name + "|" + appInfo.statInfo);
        }
    }

    /**
     * State 1 means downloading, 2 downloaded and 3 searchjump, and any other value means
     * download. A non-negative position is prefixed with a dash, so position 4 with state 2 gives
     * tag "4-downloaded", while position -1 gives "downloaded".
     */
    public static void bindItemState(Context context, int position, AppInfo appInfo, View tagContainer, ImageView button, boolean large) {
        String pos = position < 0 ? "" : position + "-";
        if (tagContainer == null) {
            // With no separate container the tag goes on the button itself.
            tagContainer = button;
        }
        if (appInfo.downloadState == 1) {
            tagContainer.setTag(pos + "downloading");
            if (large) {
                button.setImageResource(R.drawable.state_downloading_large);
            } else {
                button.setImageResource(R.drawable.state_downloading);
            }
            // Only the downloading state pulses; every other branch clears the animation, so a
            // reused view stops pulsing when its state changes.
            button.startAnimation(AnimationUtils.loadAnimation(context, R.anim.downloading_pulse));
        } else if (appInfo.downloadState == 2) {
            tagContainer.setTag(pos + "downloaded");
            if (large) {
                button.setImageResource(R.drawable.state_downloaded_large);
            } else {
                button.setImageResource(R.drawable.state_downloaded);
            }
            button.clearAnimation();
        } else if (appInfo.downloadState == 3) {
            tagContainer.setTag(pos + "searchjump");
            if (large) {
                button.setImageResource(R.drawable.state_searchjump_large);
            } else {
                button.setImageResource(R.drawable.state_searchjump);
            }
            button.clearAnimation();
        } else {
            tagContainer.setTag(pos + "download");
            if (large) {
                button.setImageResource(R.drawable.state_download_large);
            } else {
                button.setImageResource(R.drawable.state_download);
            }
            button.clearAnimation();
        }
    }

    /**
     * Uses the same state mapping as bindItemState with large true. The tag always goes on the
     * button and never has a position prefix.
     */
    public static void bindItemIcon(AppInfo appInfo, ImageView button) {
        // No animation is started or cleared here, unlike bindItemState.
        if (appInfo.downloadState == 1) {
            button.setTag("downloading");
            button.setImageResource(R.drawable.state_downloading_large);
        } else if (appInfo.downloadState == 2) {
            button.setTag("downloaded");
            button.setImageResource(R.drawable.state_downloaded_large);
        } else if (appInfo.downloadState == 3) {
            button.setTag("searchjump");
            button.setImageResource(R.drawable.state_searchjump_large);
        } else {
            button.setTag("download");
            button.setImageResource(R.drawable.state_download_large);
        }
    }
}
