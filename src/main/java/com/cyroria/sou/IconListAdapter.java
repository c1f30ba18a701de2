/*
 * Renders AppEntry items as category rows and reuses inflated rows through a CategoryViewHolder
 * stored as each row's tag. In normal mode the first row gets its own background, and each row
 * shows an icon taken from the entry or loaded through the hosting ActivityCategoryList. In
 * compact mode every row shares one background, the icon is hidden, and the text block is placed
 * by layout params built once in the constructor. Title and description are filled the same way in
 * both modes.
 */
package com.cyroria.sou;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyroria.sou.model.AppEntry;
import com.cyroria.sou.util.DeviceUtil;
import com.cyroria.sou.util.StringUtil;

import java.util.ArrayList;

public class IconListAdapter extends ArrayAdapter<AppEntry> {
    private static final String TAG                 = IconListAdapter.class.getSimpleName();
    private Context             context;
    private LayoutInflater      inflater;
    /**
     * Set on each getView call to the current row's holder; it carries no state from one call to
     * the next.
     */
    private CategoryViewHolder  viewHolder;
    private Drawable            icon;
    /**
     * Fixed for the adapter's life, so every row goes through the same branch of getView.
     */
    private boolean             compact;
    /**
     * Built only in compact mode and null otherwise; the same instance is set on every compact
     * row's container.
     */
    private RelativeLayout.LayoutParams layoutParams;

    public IconListAdapter(Context context, ArrayList<AppEntry> data, boolean compact) {
        super(context, 0, data);

        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.compact = compact;
        if (compact) {
            float density = DeviceUtil.getDensity(context);
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.category_icon);
            // The margin is 15 dp converted to pixels and truncated; for example, density 1.5
            // gives 22 px and density 2.0 gives 30 px.
            int leftMargin = (int) (density * 15);
            layoutParams.setMargins(leftMargin, 0, 0, 0);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        AppEntry app = getItem(position);
        // A recycled view is reused only if its tag is a CategoryViewHolder. Any other view is
        // replaced by a fresh inflate.
        if (convertView != null && (convertView.getTag() instanceof CategoryViewHolder)) {
            viewHolder = (CategoryViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.category_list_item, parent, false);
            viewHolder = new CategoryViewHolder();
            viewHolder.root = (RelativeLayout) convertView.findViewById(R.id.root);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.category_icon);
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.main_container);
            viewHolder.title = (TextView) convertView.findViewById(R.id.category_title);
            viewHolder.subtitle = (TextView) convertView.findViewById(R.id.category_subtitle);
            convertView.setTag(viewHolder);
        }

        // 非compact模式：首行使用单独的背景，并显示icon
        if (!compact) {
            // Row 0 is picked by position, so a recycled view that was row 0 gets the middle
            // background back when it shows a later row.
            if (position == 0) {
                viewHolder.root.setBackgroundResource(R.drawable.chat_cell_bg);
            } else {
                viewHolder.root.setBackgroundResource(R.drawable.bubble_background_middle);
            }
            // An icon already on the entry wins. Otherwise one is loaded by iconUrl and id, but
            // only when the host is an ActivityCategoryList.
            if (app.icon != null) {
                icon = app.icon;
            } else if (context instanceof ActivityCategoryList) {
                icon = ((ActivityCategoryList) context).loadCategoryIcon(app.iconUrl, app.id);
            } else {
                icon = null;
            }
            if (icon != null) {
                viewHolder.icon.setImageDrawable(icon);
                // After the drawable is set, its callback is cleared, so it keeps no reference to
                // this row's ImageView.
                icon.setCallback(null);
            } else {
                viewHolder.icon.setImageResource(R.drawable.default_icon);
            }
        } else {
            // compact模式：统一背景，隐藏icon
            viewHolder.root.setBackgroundResource(R.drawable.bubble_background_middle);
            viewHolder.icon.setVisibility(View.GONE);
            // Setting the params on every bind also covers recycled rows.
            viewHolder.container.setLayoutParams(layoutParams);
        }
        // The row title is taken from app.name. The subtitle line shows app.description and is
        // hidden when the description is empty.
        viewHolder.title.setText(app.name);
        if (!StringUtil.isEmpty(app.description)) {
            viewHolder.subtitle.setVisibility(View.VISIBLE);
            viewHolder.subtitle.setText(app.description);
        } else {
            viewHolder.subtitle.setVisibility(View.GONE);
        }
        return convertView;
    }

}
