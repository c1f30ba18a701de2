/*
 * Listens for download broadcasts and redraws the matching row of an ActivitySubCategory list.
 * Error and complete broadcasts find the row through AppUtils.findAndUpdateTask. Start and cancel
 * broadcasts carry the row index in the "position" extra and set its downloadState directly. Rows
 * are looked up in activity.holders by app id, and the state is redrawn through
 * JumpHelper.bindItemState only when a holder for that id exists.
 */
package com.cyroria.sou;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyroria.sou.jump.JumpHelper;
import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.util.AppUtils;

// 根据下载相关的广播刷新列表项的状态
final class DownloadReceiver extends BroadcastReceiver {

    private ActivitySubCategory activity;
    DownloadReceiver(ActivitySubCategory activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("download_error")
            || intent.getAction().equals("download_complete")) {
            if (activity.items != null) {
                int position = AppUtils.findAndUpdateTask(intent, activity.items,
                    null);
                // The returned position is used only when it falls inside the list; any other
                // value leaves every row as it is.
                if (position >= 0 && position < activity.items.size()) {
                    AppInfo app = (AppInfo) activity.items.get(position);
                    if (activity.holders.get(app.id) != null) {
                        JumpHelper.bindItemState(activity.context, position, app,
                            ((ViewHolder) activity.holders.get(app.id)).container,
                            ((ViewHolder) activity.holders.get(app.id)).icon, false);
                    }
                }
            }
        } else if (intent.getAction().equals("download_start")
            || intent.getAction().equals("download_cancel")) {
            // A missing extra yields -1, which the next check skips.
            int position = intent.getIntExtra("position", -1);
            if (position >= 0 && activity.items != null) {
                AppInfo app = (AppInfo) activity.items.get(position);
                // Start sets state 1 and cancel sets 0; for example, a "download_cancel" for row 2
                // sets the downloadState of item 2 to 0.
                app.downloadState = intent.getAction().equals("download_start") ? 1 : 0;
                if (activity.holders.get(app.id) != null) {
                    JumpHelper.bindItemState(activity.context, position, app,
                        ((ViewHolder) activity.holders.get(app.id)).container,
                        ((ViewHolder) activity.holders.get(app.id)).icon, false);
                }
            }
        }
    }

}
