/*
 * Handles clicks on list rows of an ActivitySubCategory, reading the row position and an action
 * from the clicked view's string tag. An "itemClick" action opens ActivityScrollDetail, hands the
 * full list and chosen position to the application object, and logs the click. Any other action
 * goes to JumpHelper.handleItemAction.
 */
package com.cyroria.sou;

import android.content.Intent;
import android.view.View;

import com.cyroria.sou.jump.JumpHelper;
import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.log.StatLogger;
import com.cyroria.sou.util.NumberUtils;
import com.cyroria.sou.util.StringUtil;

final class ItemClickListener implements View.OnClickListener {

    private ActivitySubCategory activity;

    ItemClickListener(ActivitySubCategory activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The tag has the form "position-action"; for example, "3-itemClick" gives position 3 and
        // action "itemClick". Only the first two parts are read.
        String[] tag = ((String) v.getTag()).split("-");
        int position = NumberUtils.parseInt(tag[0]);
        String action = tag[1];
        AppInfo app = (AppInfo) activity.items.get(position);
        if (app == null) {
            return;
        }
        if (StringUtil.isSame(action, "itemClick")) {
            Intent intent = new Intent();
            intent.setClassName(activity.context,
                ActivityScrollDetail.class.getName());
            intent.putExtra("categoryId", activity.categoryId);
            intent.putExtra("fromPage", activity.pageName + "|C" + activity.categoryName);
            activity.context.startActivity(intent);
            // 将列表和点击的位置保存到application
            ((SouApplication) activity.getApplication())
                .setResults(activity.items);
            ((SouApplication) activity.getApplication())
                .setSelectedPosition(position);

            StatLogger
                .log(activity.pageName,
                    activity.fromPage,
                    "appItemClick",
                    "null|" + app.packageName
                        + "|" + app.name + "|"
                        + app.versionName);
        } else {
            JumpHelper.handleItemAction(activity.context,
                activity.handler, "null", app, action, position);
        }
    }
}
