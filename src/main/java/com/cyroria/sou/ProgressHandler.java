/*
 * Updates an ActivitySubCategory row on two message codes whose obj is the row index. Code 211
 * polls AppUtils.isDownloadFinished and re-posts itself every 300 ms while it returns false; once
 * it returns true, downloadState is set to 1. Code 212 sets downloadState to 0. After a state
 * change the row is redrawn through JumpHelper.bindItemState, but only if activity.holders has a
 * holder for the app id.
 */
package com.cyroria.sou;

import android.os.Handler;
import android.os.Message;

import com.cyroria.sou.jump.JumpHelper;
import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.util.AppUtils;

// 根据消息211、212刷新列表项的状态
final class ProgressHandler extends Handler {

    private ActivitySubCategory activity;

    ProgressHandler(ActivitySubCategory activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (activity.items == null) {
            return;
        }
        // msg.obj must be an Integer row index; an index past the end of the list drops the
        // message.
        int position = (Integer) msg.obj;
        if (position >= activity.items.size()) {
            return;
        }
        AppInfo app = (AppInfo) activity.items.get(position);
        if (app == null) {
            return;
        }
        switch (msg.what) {
            case 211: {
                if (AppUtils.isDownloadFinished(activity.context.getContentResolver(), app.id,
                    app.downloadUrl)) {
                    app.downloadState = 1;
                    if (activity.holders.get(app.id) != null) {
                        JumpHelper.bindItemState(activity.context, position, app,
                            ((ViewHolder) activity.holders.get(app.id)).container,
                            ((ViewHolder) activity.holders.get(app.id)).icon, false);
                    }
                } else {
                    // 条件尚未满足，300毫秒后再发送一次; other rows' polls stay queued
                    removeMessages(211, msg.obj);
                    // Example: a poll for row 4 that finds the download unfinished clears pending
                    // 211 messages carrying this same obj, then queues one new poll 300 ms later.
                    sendMessageDelayed(
                        Message.obtain(activity.handler,
                            211,
                            msg.obj), 300L);
                }
                break;
            }
            case 212: {
                app.downloadState = 0;
                if (activity.holders.get(app.id) != null) {
                    JumpHelper.bindItemState(activity.context, position, app,
                        ((ViewHolder) activity.holders.get(app.id)).container,
                        ((ViewHolder) activity.holders.get(app.id)).icon, false);
                }
                break;
            }
            default:
                break;
        }
    }
}
