/*
 * Reacts to four broadcast actions. A connectivity change that reports a connected network, or a
 * wakeup broadcast, starts DownloadService; the connectivity case also calls
 * AppUtils.ensureLogService. The install action and the completed action pass the intent's data
 * URI to notifyCompletion. notifyCompletion reads the download row only when the URI belongs to a
 * provider of this package, then either installs the APK and broadcasts "download_complete", or
 * shows an error toast and broadcasts "download_error".
 */
package com.cyroria.sou.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.cyroria.sou.AppConstants;
import com.cyroria.sou.R;
import com.cyroria.sou.util.AppUtils;

import java.io.File;

public class DownloadExtraReceiver extends BroadcastReceiver {
    private static final String TAG = DownloadExtraReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            if (DownloadConfig.verbose) {
                Log.v("DownloadManager", "Receiver onConnectivity");
            }
            // A missing networkInfo extra, or a network that is not connected, falls through and
            // does nothing.
            NetworkInfo mNetworkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                context.startService(new Intent(context, DownloadService.class));
                context.getPackageManager();
                AppUtils.ensureLogService(context);
            }
        } else if (intent.getAction().equals("android.intent.action.DOWNLOAD_WAKEUP")) {
            if (DownloadConfig.verbose) {
                Log.v("DownloadManager", "Receiver retry");
            }
            context.startService(new Intent(context, DownloadService.class));
        } else if (intent.getAction().equals(AppConstants.sysInstallAction)) {
            Uri uri = intent.getData();
            if (uri == null) {
                // A missing URI on the install action throws, while the completed action below
                // ignores one.
                throw new IllegalArgumentException();
            }
            notifyCompletion(context, uri);
        } else if (intent.getAction().equals("android.intent.action.DOWNLOAD_COMPLETED")) {
            Uri uri = intent.getData();
            if (uri != null) {
                notifyCompletion(context, uri);
            }
        }
    }

    /**
     * Returns true only for a content URI whose authority resolves to a provider declared by this
     * app's own package, so file, http or other apps' URIs are never queried.
     */
    private static boolean isOwnProvider(Context context, Uri uri) {
        if (!"content".equals(uri.getScheme()) || uri.getAuthority() == null) {
            return false;
        }
        ProviderInfo info = context.getPackageManager().resolveContentProvider(uri.getAuthority(), 0);
        return info != null && context.getPackageName().equals(info.packageName);
    }

    private static void notifyCompletion(Context context, Uri uri) {
        if (!isOwnProvider(context, uri)) {
            return;
        }
        // Columns are read back by position 0 to 3, so this projection order must match the getInt
        // and getString indices below.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{"app_id", "title", "notificationextras", "_data"}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int appId = cursor.getInt(0);
            cursor.getString(1);
            // The "notificationextras" column value is what goes out as the packageName extra.
            String packageName = cursor.getString(2);
            String filePath = cursor.getString(3);
            cursor.close();
            Intent intent;
            // A null _data path counts as a failed download, so the error toast and
            // "download_error" are used instead of installing.
            if (filePath != null) {
                AppUtils.installApk(context, new File(filePath));
                intent = new Intent("download_complete");
            } else {
                AppUtils.showToast(context, R.string.downlod_error_msg);
                intent = new Intent("download_error");
            }
            intent.putExtra("appId", appId);
            intent.putExtra("packageName", packageName);
            context.sendBroadcast(intent);
        } else if (cursor != null) {
            cursor.close();
        }
    }
}
