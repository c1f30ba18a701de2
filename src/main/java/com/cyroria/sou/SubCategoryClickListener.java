/*
 * Handles taps on the sub-category list by building an Intent from the tapped AppEntry, starting
 * it, and logging a "categoryClick" event.
 */
package com.cyroria.sou;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyroria.sou.model.AppEntry;
import com.cyroria.sou.log.StatLogger;

/**
 * Opens the chosen category, using app.id as the category id and app.name as its name.
 */
final class SubCategoryClickListener implements AdapterView.OnItemClickListener {

    private ActivitySubCategory activity;

    SubCategoryClickListener(ActivitySubCategory activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
        int position, long id) {
        // A null item at the tapped position does nothing.
        AppEntry app = (AppEntry) parent
            .getItemAtPosition(position);
        if (app != null) {

            Intent intent = new Intent();
            intent.putExtra("categoryId", app.id);
            intent.putExtra("categoryName", app.name);
            // fromPage chains the current page and the tapped name; for example, pageName "home"
            // and name "Games" give "home|CGames". parentCategory records the current category's
            // name.
            intent.putExtra("fromPage", activity.pageName + "|C" + app.name);
            intent.putExtra("parentCategory", activity.categoryName);
            // A leaf opens ActivitySearchResult, and any other entry opens another
            // ActivitySubCategory one level down. The "isLeaf" extra records which branch was
            // taken.
            if (app.isLeaf) { // 点击的是末级分类，跳到搜索页
                intent.setClassName(activity.context,
                    ActivitySearchResult.class.getName());
                intent.putExtra("isLeaf", true);
            } else {
                intent.setClassName(activity.context,
                    ActivitySubCategory.class.getName());
                intent.putExtra("isLeaf", false);
            }
            // The log payload is "id|name", matching the extras above.
            activity.startActivity(intent);

            StatLogger.log(activity.pageName, activity.fromPage,
                "categoryClick", app.id + "|" + app.name);
        }
    }
}
